/*
 * Rebuilds a row of labels that shows either a visitor's client types or dialog classification
 * tags. Each show method disposes the current children, builds an id-keyed map from a list held by
 * LocalMemoryService, and adds one CLabel per id found in that map. When nothing matches, it adds
 * a single gray placeholder label instead. It then relayouts this panel, its parent and the
 * optional scroll composite. Both show methods write to the same children, so whichever ran last
 * decides what is displayed.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class VisitorTagShowPanel extends Composite implements ResourceUiInterface{

    private LocalMemoryService localMemoryService;
    /**
     * May be null, in which case relayout skips the scroll refresh.
     */
    private KSScrollComposite scrollComposite;

    /**
     * Kept as a field rather than a local because the lambda in showClassificationTags cannot
     * assign a local variable; it is reset to true at the start of each call.
     */
    boolean emptyTagFlag = true;

    public VisitorTagShowPanel(Composite parent, int style, KSScrollComposite scrollComposite) {
        super(parent, style);
        // Fetched once here, although showClassificationTags fetches the service again through
        // LocalSourceCtrl to build descriptions.
        localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
        this.scrollComposite = scrollComposite;
    }


    public void showClientTypes(List<Integer> typeIds){
        clearChildren();
        // A null or empty list shows the placeholder and returns before the client type list is
        // read.
        if(CollectionUtils.isEmpty(typeIds)){
            CLabel clabel = projectGuiUtil.createCLabel(this , SWT.NONE , "暂无数据");
            clabel.setForeground(swtResources.getColor(R.color_gray8));
            relayout();
            return;
        }

        List<CrmClientTypeForm> clientTypes = localMemoryService.getClientTypes();
        boolean emptyTag = true;
        // Collectors.toMap throws IllegalStateException if two client types share a typeid; the
        // map is rebuilt on every call.
        Map<Integer, CrmClientTypeForm> typeMap = clientTypes.stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid,(form) -> form));
        // 循环数据进行显示分类标签
        for (Integer typeId : typeIds) {
            // Ids with no matching client type are skipped silently, and only a matched id clears
            // emptyTag.
            CrmClientTypeForm clientTypeForm = typeMap.getOrDefault(NumberUtils.object2Integer(typeId) , null);
            if(clientTypeForm == null){
                continue;
            }
            emptyTag = false;

            String typeName = clientTypeForm.getTypename();
            // Parent names are prefixed in the listed order, each followed by a dash, skipping
            // unknown or unnamed parents; parentIds "3,5" with names A and B turns type C into
            // "A-B-C".
            if(!StringUtils.isEmpty(clientTypeForm.getParentIds())){
                String[] parentIds = StringUtils.split(clientTypeForm.getParentIds(), ",");
                StringBuffer parentsName = new StringBuffer();
                for (String parentId : parentIds) {
                    CrmClientTypeForm parentTypeForm = typeMap.getOrDefault(NumberUtils.object2Integer(parentId) , null);
                    if(parentTypeForm == null || StringUtils.isEmpty(parentTypeForm.getTypename())){
                        continue;
                    }
                    parentsName.append(parentTypeForm.getTypename()).append("-");
                }

                if(!StringUtils.isEmpty(parentsName.toString())){
                    typeName = parentsName.toString() + typeName;
                }
            }

            CLabel label = projectGuiUtil.createCLabel(this , SWT.NONE ,  KSUtil.getString(typeName));
            String clientTypePath = KSUtil.getClientTypeIcon(clientTypeForm.getSignPic());
            // The icon is set only when a non-empty path is resolved from the sign picture.
            if(KSUtil.isNotEmpty(clientTypePath)){
                label.setImage(swtResources.getImage(clientTypePath));
            }

            label.setBackground(swtResources.getColor(R.color_grayf4));
            label.setForeground(swtResources.getColor(R.color_black));

        }

        // Reached when every id was unmatched, so the panel still shows the placeholder.
        if(emptyTag){
            CLabel clabel = projectGuiUtil.createCLabel(this , SWT.NONE , "暂无数据");
            clabel.setForeground(swtResources.getColor(R.color_gray8));
        }
        relayout();
    }

    /**
     * Unlike showClientTypes, an empty list does not return early; it matches nothing and ends
     * with the placeholder.
     */
    public void showClassificationTags(List<Long> tagIds){
        clearChildren();

        List<OcDialogClassificationCfgForm> dialogClassifications = localMemoryService.getDialogClassifications();
        Map<Long, OcDialogClassificationCfgForm> dialogClassificationMap = dialogClassifications.stream().collect(Collectors.toMap(OcDialogClassificationCfgForm::getId,(form) -> form));

        emptyTagFlag = true;
        if(dialogClassificationMap == null || tagIds == null){
            if(emptyTagFlag){
                CLabel clabel = projectGuiUtil.createCLabel(this , SWT.NONE , "暂无数据");
                clabel.setForeground(swtResources.getColor(R.color_gray8));
            }
            relayout();
            return;
        }
        // 循环数据进行显示分类标签
        tagIds.stream().filter(tagId->dialogClassificationMap.containsKey(tagId)).forEach(tagId->{
            emptyTagFlag = false;
            OcDialogClassificationCfgForm form = dialogClassificationMap.get(tagId);
            String fullDesc = LocalSourceCtrl.getInstance().getMemoryService().describeDialogClassification(dialogClassificationMap , form);

            CLabel label = projectGuiUtil.createCLabel(VisitorTagShowPanel.this , SWT.NONE ,  KSUtil.getString(fullDesc));
            // Here signPic is converted through KSUtil.getInteger before the icon lookup, while
            // client types pass it directly.
            String clientTypePath = KSUtil.getClientTypeIcon(KSUtil.getInteger(form.getSignPic()));
            if(KSUtil.isNotEmpty(clientTypePath)){
                label.setImage(swtResources.getImage(clientTypePath));
            }
            // Fixes label height at 16; SWT applies RowData only when this panel's layout is a
            // RowLayout.
            RowData rowData = new RowData();
            rowData.height = 16;
            label.setLayoutData(rowData);

            label.setBackground(swtResources.getColor(R.color_grayf4));
            label.setForeground(swtResources.getColor(R.color_black));
        });

        if(emptyTagFlag){
            CLabel clabel = projectGuiUtil.createCLabel(this , SWT.NONE , "暂无数据");
            clabel.setForeground(swtResources.getColor(R.color_gray8));
        }
        relayout();
    }

    /**
     * Lays out this panel first so its size is current, then the parent that positions it, then
     * refreshes the scroll composite.
     */
    private void relayout(){
        layout();
        getParent().layout();
        if(scrollComposite != null){
            scrollComposite.refreshLayout();
        }
    }

    private void clearChildren(){
        // getChildren returns a new array, so disposing children during the loop does not change
        // what is iterated.
        Control[] children = getChildren();
        if(children != null){
            for (Control child : children) {
                if(child != null && !child.isDisposed()){
                    child.dispose();
                }
            }
        }
    }


    /**
     * The ResourceUiInterface hooks do nothing here, and saveOrUpate always returns false.
     */
    @Override
    public void initData() {

    }

    @Override
    public boolean saveOrUpate() {
        return false;
    }


    @Override
    public void refreshSkin() {

    }

}
