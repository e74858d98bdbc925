/*
 * Assigns several dialog classification tags and a summary note to a conversation. The dialog is
 * opened either from a live chat, with a MessagePantCtrl and visitor form, or from history, with a
 * VisitorHistoryRecordCtrl, history form and optional batch ids. Which controller is non-null
 * decides every branch. initData queries "dialogClassify_v2_query", fills the summary box, caches
 * the classification list in that controller's memory service and passes it to
 * showClassifications, which preselects the current tag ids. saveOrUpate encodes the selection as
 * a brace-wrapped tag string plus readable paths from buildClassifyPath, sends them to the same
 * controller, and closes in the success callback.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.visCard.VisitorTagPanel;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessagePantCtrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 多选标签修改
 */
public class DialogueClassify extends KSFrameDialog{

    /**
     * The two constructors fill different subsets: messageCtrl and visitorForm for live chat, or
     * historyCtrl, hdVisitorForm and visitorIds for history.
     */
    private MessagePantCtrl messageCtrl;
    private BaseVisitorInfoForm visitorForm;
    private VisitorHistoryRecordCtrl historyCtrl;
    private OcHdVisitorInfoForm hdVisitorForm;
    private List<Object> visitorIds;
    
    private VisitorTagPanel tagPanel;
    private KSScrollComposite scrollComposite;
    private Text remarkText;
    /**
     * 分类
     */
    private List<OcDialogClassificationCfgForm> classificationCfgs;
    
    /**
     * Live-chat entry point; the history fields stay null.
     */
    public DialogueClassify(Shell parentShell,MessagePantCtrl messageCtrl,BaseVisitorInfoForm visitorForm) {
        super(parentShell);
        this.messageCtrl = messageCtrl;
        this.visitorForm = visitorForm;
    }
    
    /**
     * History entry point; messageCtrl and visitorForm stay null.
     */
    public DialogueClassify(Shell parentShell,VisitorHistoryRecordCtrl historyCtrl,OcHdVisitorInfoForm visitorForm,List<Object> visitorIds) {
        super(parentShell);
        this.historyCtrl = historyCtrl;
        this.hdVisitorForm = visitorForm;
        this.visitorIds = visitorIds;
    }
    
    @Override
    public void createInnerContent(Composite comp) {
        this.setCompactTitle("对话标签");

        Composite mpComposite = new Composite(comp, SWT.NULL);
        mpComposite.setLayout(new FillLayout());
        GridData data = new GridData(GridData.FILL_BOTH);
        // The scroll area spans both columns of the parent grid.
        data.horizontalSpan = 2;
        mpComposite.setLayoutData(data);
        //滚动条
        scrollComposite = new KSScrollComposite(mpComposite, true, SWT.V_SCROLL);
        
        Composite composite = scrollComposite.getContent();
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setBackground(swtResources.getColor(R.color_white));
        
        GridLayout layout = new GridLayout(2,false);
        composite.setLayout(layout);

        data = (GridData)projectGuiUtil.createStyledText(composite, "提示：您可批量设置对话标签，提高工作效率", SWT.COLOR_GREEN, 2).getLayoutData();
        data.verticalIndent = 5;
        
        projectGuiUtil.createLabel(composite, SWT.NULL, " 对话标签：");
        data = new GridData(SWT.FILL, GridData.CENTER, false, true);
        data.widthHint = 280;
        // The panel is given the scroll composite alongside its parent, with null as the third
        // argument.
        tagPanel = new VisitorTagPanel(composite, SWT.NONE, null, scrollComposite);
        tagPanel.setLayoutData(data);  
        
        projectGuiUtil.createRightLabel(composite, " 对话小记：", SWT.NULL);
        
        remarkText = projectGuiUtil.createText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        data = new GridData(SWT.FILL, GridData.CENTER, false, true);
        data.widthHint = 250;
        data.heightHint = 60;
        remarkText.setLayoutData(data);

        // The summary box accepts at most 1200 characters.
        remarkText.setTextLimit(1200);
        
        this.createDefaultButtonBar(comp);
        this.addKeyListenerRecursive(comp);
        
        // The query callbacks write into remarkText and tagPanel, so initData must follow their
        // creation.
        initData();
    }

    @Override
    public void initData() {
        List<OcDialogClassificationCfgForm> classifications = null;
        if(classifications != null && classifications.size() >= 1){
            showClassifications(classifications);
        }else{
            // The progress indicator is shown while the query is outstanding.
            setProgressVisible(true);
            if(messageCtrl != null){
                String commandCode = "dialogClassify_v2_query";
                // Site, channel and record id come from the concrete visitor form type, as worked
                // out in buildBaseParams.
                Map<String, Object> params = buildBaseParams();
                this.messageCtrl.queryData(commandCode, params, new KsCommCommandImpl(this){
                    @SuppressWarnings("unchecked")
                    @Override
                    public void execute(Object data) {
                        @SuppressWarnings("rawtypes")
						Map map = (Map)data;//dialogSummary dialogClassifications
                        
                        // The reply map carries the summary under "dialogSummary" and the
                        // classification list under "dialogClassifications".
                        String dialogSummary = KSUtil.getString(map.get("dialogSummary"));
                        remarkText.setText(dialogSummary);
                        
                        List<OcDialogClassificationCfgForm> classifications = (List<OcDialogClassificationCfgForm>)map.get("dialogClassifications");
                        // The list is cached in the live controller's local memory service before
                        // being displayed.
                        messageCtrl.localMemoryService.setDialogClassifications(classifications);
                        
                        showClassifications(classifications);
                    }
                }
                );
            }else if(historyCtrl != null){
                String commandCode = "dialogClassify_v2_query";
                Map<String, Object> params = new HashMap<String, Object>();
                // History records always query the "online" channel, using the history form's site
                // and record ids.
                params.put("siteId", this.hdVisitorForm.getSiteId());
                params.put("channelId", "online");
                params.put("recId", this.hdVisitorForm.getRecId());

                historyCtrl.queryData(commandCode,params,new KsCommCommandImpl(DialogueClassify.this){
                    @SuppressWarnings("unchecked")
                    @Override
                    public void execute(Object data) {
                        @SuppressWarnings("rawtypes")
						Map map = (Map)data;//dialogSummary dialogClassifications
                        
                        String dialogSummary = KSUtil.getString(map.get("dialogSummary"));
                        remarkText.setText(dialogSummary);
                        
                        List<OcDialogClassificationCfgForm> classifications = (List<OcDialogClassificationCfgForm>)map.get("dialogClassifications");
                        historyCtrl.memoryService.setDialogClassifications(classifications);
                        
                        showClassifications(classifications);
                    }
                }
                );
            }
        }
    }

    private void showClassifications(List<OcDialogClassificationCfgForm> classifications) {
        // A null list becomes an empty one, so classificationCfgs and the tag panel never receive
        // null.
        if(classifications == null){
            classifications = new ArrayList<OcDialogClassificationCfgForm>();
        }
        this.classificationCfgs = classifications;
        Long dialogClassification = null;
        String classifyTag = "";
        // Each visitor form type supplies a single classification id and a tag string. The tag
        // string is preferred below, and the single id is the fallback.
        if (visitorForm instanceof TdVisitorInfoForm) {
            TdVisitorInfoForm tdVisitorForm = (TdVisitorInfoForm) visitorForm;
            dialogClassification = tdVisitorForm.getDialogClassification();
            classifyTag = visitorForm.getDialogClassificationTag();
        }else if(visitorForm instanceof WxVisitorDialogForm){
            Long recId = visitorForm.getBaseRecId();
            // For this form type, the in-memory dialog record from MainCtrl is checked first. The
            // form's own value is used only when that record or its value is missing.
            WxVisitorDialogForm memoryVistorInfo = ((MainCtrl)MainCtrl.getInstance()).localMicroIml.getVisitorDialog(recId);
            if (memoryVistorInfo != null) {
                dialogClassification = memoryVistorInfo.getDialogClassification();
            }
            if (dialogClassification == null) {
                dialogClassification = ((WxVisitorDialogForm) visitorForm).getDialogClassification();
            }
            classifyTag = visitorForm.getDialogClassificationTag();
        }else if(visitorForm instanceof SdkTdVisitorInfoForm){
            SdkTdVisitorInfoForm sdkTdVisitorForm = (SdkTdVisitorInfoForm) visitorForm;
            dialogClassification = sdkTdVisitorForm.getDialogClassification();
            classifyTag = visitorForm.getDialogClassificationTag();
        }else if(hdVisitorForm instanceof OcHdVisitorInfoForm){
            dialogClassification = hdVisitorForm.getDialogClassification();
            classifyTag = hdVisitorForm.getClassifyTag();
        }

        List<Long> typeIds = new ArrayList<Long>();
        // An empty tag falls back to the single id; for example, an empty tag with
        // dialogClassification 12 gives [12].
        if(KSUtil.isEmpty(classifyTag)){
            Long classifyId = NumberUtils.object2Long(dialogClassification);
            if(classifyId != null){
                typeIds.add(classifyId);
            }
        }else{
            // Otherwise every value of the JSON object becomes an id; for example,
            // {"12":"12","34":"34"} gives [12, 34]. A parse failure keeps whatever ids were added
            // before it.
            try {
                JSONObject oldJona = JSONObject.fromObject(classifyTag);
                Set<Map.Entry<Object,Object>> entrys = oldJona.entrySet();
                for (Map.Entry<Object, Object> entry : entrys) {
                    typeIds.add(NumberUtils.object2Long(entry.getValue()));
                }
            } catch (Exception e) {
                // 标签数据格式错误时忽略
            }
        }

        // The panel gets both the ids to preselect and the full list to display.
        tagPanel.displayClassifications(typeIds,classifications);
    }

    @Override
    public boolean saveOrUpate() {
        List<?> typeIdList = tagPanel.getSelectedTypeIds();
        StringBuffer dialogClassifications = new StringBuffer();
        StringBuffer dialogClassificationNames = new StringBuffer();
        // Stays an empty form when nothing is selected, and its id is then sent as the primary
        // classification.
        OcDialogClassificationCfgForm parent = new OcDialogClassificationCfgForm();
        Map<Long, OcDialogClassificationCfgForm> map = new HashMap<Long, OcDialogClassificationCfgForm>();
        if(CollectionUtils.isNotEmpty(classificationCfgs)) {
        	// Builds an id-to-form map for path building. Ids must be unique, since
        	// Collectors.toMap throws on duplicate keys.
        	map=classificationCfgs.stream().collect(Collectors.toMap(o->o.getId(),o->o));
        }
        if(typeIdList != null && typeIdList.size() > 0){
            // The first selected id becomes the primary classification sent as "classifyid" and
            // "classify".
            parent = findClassification((Long) typeIdList.get(0));
      
            dialogClassifications.append("{");
            for (Object typeId : typeIdList) {
                // The length check skips the comma right after the opening brace. For example, ids
                // 12 and 34 yield {"12":"12","34":"34"}, the same shape showClassifications parses
                // back.
                if(dialogClassifications.length() > 1){
                    dialogClassifications.append(",");
                }
                dialogClassifications.append("\"").append(typeId).append("\":\"").append(typeId).append("\"");

                if(dialogClassificationNames.length() > 0){
                    dialogClassificationNames.append(",");
                }
                // Names are the full paths of every selected tag joined by commas, such as
                // "Sales-Refund,Support".
                dialogClassificationNames.append(buildClassifyPath(map,findClassification((Long) typeId)));
            }
            dialogClassifications.append("}");
        }
        // With nothing selected, both the tag string and the names are empty.
        String classifyTag = dialogClassifications.toString();
        String dClassificationNames = dialogClassificationNames.toString();

        if(messageCtrl != null){
            String commandCode = "dialogClassify_classified";
            Map<String, Object> params = buildBaseParams();
            params.put("classifyid", parent.getId());
            params.put("classify", parent.getId());
            params.put("classifyTag", classifyTag);
            
            String remark = remarkText.getText().trim();
            params.put("remark", remark);
            // The trimmed note is sent under both "remark" and "dialogSummary".
            params.put("dialogSummary", remark);

            // "classifyname" describes only the primary classification, while "classifyNames"
            // lists every selected path. A non-empty note is appended to both.
            StringBuffer classifyName = new StringBuffer(buildClassifyPath(map,parent));
            if(KSUtil.isNotEmpty(remark)){
                classifyName.append(" ; 对话小记：").append(remark);
                dClassificationNames = dClassificationNames + " ; 对话小记：" + remark;
            }

            params.put("classifyNames", dClassificationNames);
            params.put("classifyname", classifyName.toString());

            this.setProgressVisible(true);
            messageCtrl.saveClassifyData(commandCode, params, new KsCommCommandImpl(DialogueClassify.this){
                @Override
                public void execute(Object data) {
                    // On success, the live visitor form keeps the new tag string and summary, so
                    // reopening the dialog preselects them.
                    visitorForm.setDialogClassificationTag(classifyTag);
                    visitorForm.setDialogSummary(remark);
                    
                    close();
                }
            });
        }else if(historyCtrl != null){
            // The history branch uses the batch command and sends no base params; the site and
            // channel are added from the history form below.
            String commandCode = "his_dialogClassify_updateBatch";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("classifyid", parent.getId());
            params.put("classify", parent.getId());
            
            String remark = remarkText.getText().trim();
            StringBuffer classifyName = new StringBuffer(buildClassifyPath(map,parent));
            if(KSUtil.isNotEmpty(remark)){
                classifyName.append(" ; 对话小记：").append(remark);
                dClassificationNames = dClassificationNames + " ; 对话小记：" + remark;
            }

            if(visitorIds != null && visitorIds.size() >= 1){
                // A non-empty id list is joined into one string by KSUtil.list2String; otherwise
                // the single record id is sent.
                params.put("recIds", KSUtil.list2String(visitorIds));
            }else{
                params.put("recIds", this.hdVisitorForm.getRecId());
            }
            params.put("dialogSummary", remark);
            params.put("classifyname", classifyName.toString());
            params.put("classifyNames", dClassificationNames);
            params.put("classifyTag", classifyTag);

            params.put("channelId","online");
            params.put("siteId",hdVisitorForm.getSiteId());
            
            this.setProgressVisible(true);
            // The history form's enter time goes to the controller along with the params.
            historyCtrl.saveClassifyRecords(commandCode,params,this.hdVisitorForm.getCurEnterTime(),new KsCommCommandImpl(DialogueClassify.this){
                @Override
                public void execute(Object data) {
                    historyCtrl.refreshHistory();
                    close();
                }
            });
        }
        // Returns true at once; closing happens only in the success callbacks.
        return true;
    }

    /**
     * Chooses the channel from the visitor form type. Td forms add their siteId and "online",
     * while Sdk forms send "sdk" with no site. The Wx form's account type picks the channel: 3
     * miniapp, 4 microblog, 5 douyin, 6 wxkf, 7 qywx, and anything else weixin. Any other type
     * yields an empty map.
     */
    private Map<String, Object> buildBaseParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        if(visitorForm instanceof TdVisitorInfoForm){
            params.put("siteId",((TdVisitorInfoForm) visitorForm).getSiteId());
            params.put("channelId", "online");
            params.put("recId", visitorForm.getBaseRecId());
        }else if(visitorForm instanceof SdkTdVisitorInfoForm){
            params.put("channelId", "sdk");
            params.put("recId", visitorForm.getBaseRecId());
        }else if(visitorForm instanceof WxVisitorDialogForm){
            Integer thirdType = ((WxVisitorDialogForm) visitorForm).getAccountType();
            if(NumberUtils.isEqualsInt(thirdType, 3)){
                params.put("channelId", "miniapp");
            }else if(NumberUtils.isEqualsInt(thirdType, 4)){
                params.put("channelId", "microblog");
            }else if(NumberUtils.isEqualsInt(thirdType, 5)){
                params.put("channelId", "douyin");
            }else if(NumberUtils.isEqualsInt(thirdType, 6)){
                params.put("channelId", "wxkf");
            }else if(NumberUtils.isEqualsInt(thirdType, 7)){
                params.put("channelId", "qywx");
            }else{
                params.put("channelId", "weixin");
            }
            params.put("recId", visitorForm.getBaseRecId());
        }
        return params;
    }

    /**
     * Prefixes the classification name with its ancestors' names, each followed by a dash. For
     * example, parentIds "1,5" where 1 is "Sales" and 5 is "Refund", with the name "Late", gives
     * "Sales-Refund-Late".
     */
    public String buildClassifyPath(Map<Long,OcDialogClassificationCfgForm> map,OcDialogClassificationCfgForm classification){
    	if( classification == null) {
    		return "";
    	}
    	String result=KSUtil.getString(classification.getClassificationName());
    	// Without a map, no parent can be resolved, so only the bare name is returned.
    	if(MapUtils.isEmpty(map)) {
    		return result;
    	}
    	if(!StringUtils.isEmpty(classification.getParentIds())) {
    		String[] split = StringUtils.split(classification.getParentIds(),",");
    		StringBuffer buffer=new StringBuffer();
    		for(String temp:split) {
    			OcDialogClassificationCfgForm form = 
    					map.getOrDefault(NumberUtils.object2Long(temp), null);
    			// Parent ids missing from the map, or with empty names, are skipped rather than
    			// leaving empty segments.
    			if(form==null|| StringUtils.isEmpty(form.getClassificationName()) ) {
    				continue;
    			}
    			buffer.append(form.getClassificationName()).append("-");
    		}
    		if(!StringUtils.isEmpty(buffer.toString())) {
    			result=buffer.toString()+result;
    		}
    	}
    	return result;
    }
    
    /**
     * Linear scan of the cached list; a null id, or no list yet, returns null.
     */
    private OcDialogClassificationCfgForm findClassification(Long classificationId){
        if(classificationId == null || classificationCfgs == null){
            return null;
        }
        for (OcDialogClassificationCfgForm classificattion : classificationCfgs) {
            if(NumberUtils.isEqualsLong(classificattion.getId(), classificationId)){
                return classificattion;
            }
        }
        return null;
    }
    
    @Override
    public void initShellLayout(Shell shell) {
        shell.setText("对话标签");
        // Fixed dialog size, taller than the single-tag dialog to fit the tag panel and the note
        // box.
        shell.setSize(390, 260);
    }
    
}
