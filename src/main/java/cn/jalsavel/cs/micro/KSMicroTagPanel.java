/*
 * Shows a visitor's tags as colored labels by matching a comma-separated tag id string against a
 * tag catalog that the server returns asynchronously. A row of links on top opens a dialog for
 * editing the visitor's tag ids and another for managing the catalog. The visitor form, the id
 * string and the catalog are each kept in fields, and each setter calls refreshTags. refreshTags
 * filters the catalog, rebuilds the labels and lays out the parent again.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.web.form.weixin.WxTagsForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class KSMicroTagPanel extends Composite implements ResourceUiInterface {
	private KSMicroDatum datum;
	
	private Composite tagContainer;
	
	private WxVisitorInfoForm visitorInfo;
	private List<WxTagsForm> tagList;
	private String tags;
	
	public KSMicroTagPanel(Composite parent, KSMicroDatum datum, int style) {
		// Double buffering is added to whatever style the caller passes, so repainting while
		// labels are disposed and recreated is buffered.
		super(parent, style|SWT.DOUBLE_BUFFERED);
		this.datum = datum;
		initView();
	}
	
	private void initView(){
		this.setLayout(frameUtil.createGridLayout(1));
		
		Composite operContainer = new Composite(this, SWT.NONE);
		RowLayout rlayout = new RowLayout();
		rlayout.marginLeft = 0;
		rlayout.marginRight = 0;
		operContainer.setLayout(rlayout);
		operContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createTagLinks(operContainer);
		
		tagContainer = new Composite(this, SWT.NONE);
		tagContainer.setLayout(new RowLayout());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		tagContainer.setLayoutData(gridData);
		
		initData();
	}
	
	private void createTagLinks(Composite operContainer){
		// One listener serves both links and tells them apart by comparing the clicked widget.
		final CLabel editLabel = projectGuiUtil.createCLabelLink(operContainer, SWT.NONE, Messages.micro_tagmodify, R.base_edit);
		final CLabel manageLabel = projectGuiUtil.createCLabelLink(operContainer, SWT.NONE, Messages.micro_tagmanage, R.microImg_tagset);
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Widget widget = e.widget;
				if(widget.equals(editLabel)){
					// The edit dialog gets this panel and the current id string, which may be null
					// if no visitor with tags has been set.
					KSMicroTagModify modify = new KSMicroTagModify(KSMicroTagPanel.this, tags);
					modify.setDatum(datum);
					modify.open();
				}else if(widget.equals(manageLabel)){
					new KSMicroTagManage(getShell()).open();
					// The catalog is queried again after the manage dialog's open returns, so
					// label names and colors follow any catalog changes.
					initData();
				}
			}
		};
		editLabel.addMouseListener(mouseClickListener);
		manageLabel.addMouseListener(mouseClickListener);
	}
	
	@Override
	public void initData() {
		// The catalog is loaded asynchronously. When it arrives, the stored tags are drawn
		// again, so whichever of the two arrives last draws the tags.
		KSMicroTagCtrl.getInstance().queryTagsAsync("wx_queryTags", null, new KsCommCommandImpl((Shell)getShell()){
			@Override
			public void doSuccess(Object data) {
				tagList = (List<WxTagsForm>)data;
				refreshTags();
			}
		});
	}
	
	public void setVisitorInfo(WxVisitorInfoForm visitorInfo){
		this.visitorInfo = visitorInfo;
		// A null visitor keeps the previous id string, but refreshTags then draws no labels
		// because visitorInfo is null.
		if(visitorInfo!=null){
			this.tags = visitorInfo.getTags();
		}
		refreshTags();
	}
	
	/**
	 * Labels are drawn only when both a visitor and a catalog are present; otherwise the list
	 * stays empty and all labels are cleared. Example: tags "3,7" with catalog ids 3, 5, 7 gives
	 * labels for 3 and 7, in catalog order.
	 */
	private void refreshTags(){
		List<WxTagsForm> tagCondList = new ArrayList<WxTagsForm>();
		if(visitorInfo!=null && tagList!=null){
			if(this.tags!=null){
				String[] tagIds = this.tags.split(",");
				for (WxTagsForm mt : tagList) {
					Long tagId = mt.getTagId();
					for (String tagIdTmp : tagIds) {
						// Catalog entries with a null id never match, and break stops one entry
						// from being added twice when its id repeats in the string.
						if(tagId!=null && tagId.equals(KSUtil.getLong(tagIdTmp))){
							tagCondList.add(mt);
							break;
						}
					}
				}
			}
		}
		showTags(tagCondList);
		// Packing and re-laying out the parent lets the panel grow or shrink with the new number
		// of labels.
		this.pack();
		this.getParent().layout();
	}
	
	public void setTags(String tags){
		this.tags = tags;
		// The given tags are drawn as they are; the visitor form is not read again.
		this.refreshTags();
	}
	
	/**
	 * All existing labels are disposed first, so each call replaces the display rather than
	 * appending to it.
	 */
	public void showTags(List<WxTagsForm> tagLabelList){
		Control[] tagLabels = tagContainer.getChildren();
		if(tagLabels!=null){
			for (Control tagLabel : tagLabels) {
				if(tagLabel!=null && !tagLabel.isDisposed()){
					tagLabel.dispose();
				}
			}
		}
		if(tagLabelList != null){
			for (WxTagsForm tagLabel : tagLabelList) {
				String tagName = tagLabel.getTagName();
				CLabel clabel = projectGuiUtil.createCLabel(tagContainer, SWT.NONE, KSUtil.getString(tagName));
				// The tag's stored color is converted by value16ToRgb for the background, and the
				// text is always white.
				clabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(tagLabel.getTagColor())));
				clabel.setForeground(swtResources.getColor(R.color_white));
			}
		}
	}
	
	@Override
	public void refreshSkin() {
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	public void setTagList(List<WxTagsForm> tagList) {
		this.tagList = tagList;
		this.refreshTags();
	}

	/**
	 * Returns the id string last set by setVisitorInfo or setTags.
	 */
	public String getTags() {
		return tags;
	}
}
