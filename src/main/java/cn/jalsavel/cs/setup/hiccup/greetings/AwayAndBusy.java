/*
 * Builds the settings panel for automatic away and busy replies: a scrollable list of reply titles
 * with add, modify and delete buttons beside it. loadItems reads the replies and their
 * per-language details through autoResponseCtrl. Each list entry is a CLabel that carries its
 * reply ID under componentKey and its form under "form". The buttons open AwayAndBusyEdit, which
 * calls saveEditedReply to update the list and the controller's cached forms. saveOrUpate stores
 * only the filter flag and the selected reply ID in config.
 */
package cn.jalsavel.cs.setup.hiccup.greetings;

import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AwayAndBusy extends PublicHiccup{
	
	/**
	 * These are shared by every instance. White marks the selected entry's text and black marks
	 * the others.
	 */
	protected static Color selectedColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	protected static Color unselectedColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	
	private Composite itemsComposite; //选项panel
	private KSScrollComposite scrollComposite; //滚动条
	private Composite scrollContent; //滚动条面板
	private CLabel selectedLabel; //当前选中对象
	private List<CLabel> itemLabels; //组件集合
	/**
	 * Keyed by reply ID, then by language type. It is filled by loadItems and by saveEditedReply
	 * for new replies, and read when the modify dialog opens.
	 */
	private Map<Integer,Map<String,PcStatusResponseDetailForm>> replyDetails = new HashMap<Integer, Map<String,PcStatusResponseDetailForm>>();//回复详情
	private Integer newReplyId = 0; //新增自动回复的ID，负数按-1，-2等顺序生成。保存时以此为判断是否新增的标志
	
	/**
	 * The dialog is reused across clicks while its frame is open. A new one is built only when
	 * none exists or the last one's frame is disposed.
	 */
	private AwayAndBusyEdit editDialog;
	
	public AwayAndBusy(Composite parent) {
		super(parent,true,false);
		loadItems();
	}
	@Override
	public void buildContent() {
		this.title = Messages.mysetup_setautoanswer;
		useSubPanel = true;
	}
	@Override
	protected void createPanelContent(Composite parent) {
		//隐藏语言下拉框
	    Composite languageComposite = languageCombo.getParent();
	    if(languageComposite != null && !languageComposite.isDisposed()){
	    	languageComposite.dispose();
	    }
		setHint(Messages.mysetup_autoanswer, Messages.mysetup_robottitle);
		
		Composite compositeMain = new Composite(parent, SWT.NONE);
		compositeMain.setLayout(frameUtil.createGridLayout(2));
		compositeMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	
		
		//列表区域
		Composite compositeTypeTree = new Composite(compositeMain,SWT.BORDER);
		compositeTypeTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		compositeTypeTree.setLayout(new FillLayout());
		scrollComposite = new KSScrollComposite(compositeTypeTree);
		scrollContent = scrollComposite.getContent();
		scrollContent.setLayout(new FillLayout());		
		itemsComposite = new Composite(scrollContent, SWT.NONE);
		itemsComposite.setLayout(frameUtil.createGridLayout(1));		
		
		//按钮区域
		Composite compositeBtns = new Composite(compositeMain, SWT.NONE);
		GridData btnsGridData = new GridData(GridData.FILL_VERTICAL);
    	btnsGridData.widthHint = 90;
    	compositeBtns.setLayoutData(btnsGridData);
    	// Three columns, with an empty label on each side of every button, keep one button per row
    	// centred in the 90-pixel column.
    	compositeBtns.setLayout(new GridLayout(3, false));
    	
    	frameUtil.createEmptyLabel(compositeBtns);
    	createActionButton(compositeBtns, Messages.base_add);
    	frameUtil.createEmptyLabel(compositeBtns);
    	frameUtil.createEmptyLabel(compositeBtns);
    	createActionButton(compositeBtns, Messages.base_modify);
    	frameUtil.createEmptyLabel(compositeBtns);
    	frameUtil.createEmptyLabel(compositeBtns);
    	createActionButton(compositeBtns, Messages.base_del);
    	frameUtil.createEmptyLabel(compositeBtns);
		
    	frameUtil.createSpacer(compositeBtns, 8);

		frameUtil.createSpannedLabel(compositeMain, 1, 60);
		
		afterCreate();
	}
	private void afterCreate(){
		
	}
	/**
	 * The button's text also picks its action: the click handler compares it with the add, modify
	 * and delete messages. A button with any other text does nothing when clicked.
	 */
	private CLabel createActionButton(final Composite parent,final String text){
		CLabel label = projectGuiUtil.createCLabel(parent, SWT.CENTER);
		Image image = swtResources.getImage(R.leave_warnigShow);
		GridData g = new GridData(image.getBounds().width, image.getBounds().height);
		g.horizontalAlignment = SWT.CENTER;
        g.grabExcessHorizontalSpace = true;
        label.setLayoutData(g);
        label.setBackgroundImage(image);
        Region region = KSUtil.getRegion(image);
	    label.setRegion(region);
	    region.dispose();
		label.setText(text);
	
		MouseClickListener listener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				try{
					if(Messages.base_add.equals(text)){
						
						
						// The ID is decremented before the dialog opens, so the first new reply
						// gets -1, the next -2, and so on.
						newReplyId--;
						if (editDialog == null || editDialog.isFrameDisposed()) {
							editDialog = new AwayAndBusyEdit(AwayAndBusy.this, scrollContent.getShell(), null,null,newReplyId,true);
						}
						editDialog.open();
						// If the list holds exactly one entry at this point, it becomes the
						// selection so that modify and delete have a target.
						if(itemLabels != null && itemLabels.size() == 1){
							selectLabel(itemLabels.get(0));
						}
						
						itemsComposite.layout();
						scrollContent.layout();
						scrollComposite.refreshLayout();
						
					}else if(Messages.base_modify.equals(text)){
						if(selectedLabel == null || selectedLabel.isDisposed()){
							KSPromptDialog.showNoSelectionError(scrollContent.getShell());
						}else{
							// The label's reply ID looks up its per-language details. If the reply
							// has none, this is null and the dialog starts with an empty editor.
							Integer replyId = NumberUtils.object2Integer(selectedLabel.getData(componentKey));
							Map<String, PcStatusResponseDetailForm> detailObjs = replyDetails.get(replyId);
							
							String titleStr = selectedLabel.getText().trim();
							
							if (editDialog == null || editDialog.isFrameDisposed()) {
								editDialog = new AwayAndBusyEdit(AwayAndBusy.this, scrollContent.getShell(), titleStr,detailObjs,replyId,false);
							}
							editDialog.open();
						}
						
					}else if(Messages.base_del.equals(text)){
						if(selectedLabel == null || selectedLabel.isDisposed()){
							KSPromptDialog.showNoSelectionError(scrollContent.getShell());
						}else{
							// The position is read before removal so that a neighbour can be
							// selected afterwards. For example, deleting index 2 of three entries
							// leaves two, so the index is clamped to 1. Deleting the only entry
							// gives -1, and nothing is selected.
							int index = itemLabels.indexOf(selectedLabel);
							itemLabels.remove(index);
							PcStatusResponseForm form = (PcStatusResponseForm)selectedLabel.getData("form");
							Integer replyId = NumberUtils.object2Integer(selectedLabel.getData(componentKey));
							selectedLabel.dispose();
							// Only positive IDs are queued for deletion. Negative IDs come from
							// the add button and are only dropped from the cached forms.
							if(replyId != null && replyId > 0){
								autoResponseCtrl.getDeletedIds().add(replyId);
							}
							if(form != null){
								autoResponseCtrl.getStatusResponses().remove(form);
							}
							itemsComposite.layout();
							scrollContent.layout();
							scrollComposite.refreshLayout();
							if(index >= itemLabels.size()){
								index = itemLabels.size() - 1;
							}
							if(index >= 0){
								selectLabel(itemLabels.get(index));
							}
							
							updateDialogFilter(true);
							refreshDialogState();
						}
					}
				}catch(Throwable e1){
					PrintInfoUtil.print(e1);
				}
			}
			// Mouse down, enter and exit swap the pressed, hover and normal images.
			public void mouseDown(MouseEvent e) {
				((CLabel)e.getSource()).setBackgroundImage(swtResources.getImage(R.leave_warnigDown));
			}
	    };
	    MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
	    	public void mouseExit(MouseEvent e) {
	    		((CLabel)e.getSource()).setBackgroundImage(swtResources.getImage(R.leave_warnigShow));
	    	}
	    	public void mouseEnter(MouseEvent e) {
	    		((CLabel)e.getSource()).setBackgroundImage(swtResources.getImage(R.leave_warnigEnter));
	    	}
		};
		label.addMouseListener(listener);
		label.addMouseTrackListener(mouseTrackAdapter);
		return label;
	}
	/**
	 * Restyles only when a different label is chosen. The old label loses its highlight and turns
	 * black unless it is already disposed, as after a delete. The new label gets white text and
	 * the highlight image.
	 */
	public void selectLabel(CLabel label){
		if(selectedLabel == null || !selectedLabel.equals(label)){
			if(selectedLabel != null && !selectedLabel.isDisposed()){
				selectedLabel.setBackgroundImage(null);
				selectedLabel.setForeground(unselectedColor);
			}
			selectedLabel = label;
			label.setForeground(selectedColor); 
			label.setBackgroundImage(swtResources.getImage(R.base_hSclel));
		}
	}
	//加载数据
	public void loadItems(){
		updateDialogFilter(false);
		
		itemLabels = new ArrayList<CLabel>();
		itemLabels.clear();
		// The forms and details come from autoResponseCtrl. The "sr_e" and "sr_s" config keys hold
		// the filter flag and selected ID that saveOrUpate writes.
		List<PcStatusResponseForm> formList = autoResponseCtrl.loadStatusResponses();
		List<PcStatusResponseDetailForm> detailList = autoResponseCtrl.loadStatusResponseDetails();
   	    boolean filterOn = myDao.getBooleanConfigValue("sr_e");
		int savedSelectId = myDao.getIntConfigValue("sr_s");
   	    
   	    setFilterOn(filterOn);
		
		if(formList != null){
			for(PcStatusResponseForm form : formList){
				AwayAndBusyItem item = new AwayAndBusyItem(itemsComposite, this, KSUtil.getString(form.getReplyTitle()));
				CLabel label = item.getLabel();
				// The entry whose ID matches the stored selection is highlighted as it is created.
				// If no ID matches, nothing is selected.
				if(savedSelectId == form.getReplyId()){
					selectLabel(label);
				}
				Integer replyId = form.getReplyId();
				label.setData(componentKey, replyId);
				label.setData("form", form);
				itemLabels.add(label);
			}
		}
		if(detailList != null){
			for(PcStatusResponseDetailForm detailForm : detailList){
				Integer replyId = detailForm.getReplyId();
				// Details with no reply ID or no language type cannot be placed in the two-level
				// map, so they are skipped. A later detail with the same ID and language replaces
				// an earlier one.
				if(replyId == null){
					continue;
				}
				String replyLanguageType = detailForm.getLanguageType();
				if(replyLanguageType == null || "".equals(replyLanguageType)){
					continue;
				}
				Map<String,PcStatusResponseDetailForm> replyDetailsMap = replyDetails.get(replyId);
				if(replyDetailsMap == null){
					replyDetailsMap = new HashMap<String,PcStatusResponseDetailForm>();
					replyDetails.put(replyId, replyDetailsMap);
				}
				replyDetailsMap.put(replyLanguageType, detailForm);
			}
		}
		updateDialogFilter(true);
	}
	//保存或新增对话框修改后的回复
	public void saveEditedReply(String titleStr,Map<String,PcStatusResponseDetailForm> detailObjs,Integer replyId, boolean isNewItem){
		PrintInfoUtil.print("保存离开忙碌时回复编辑窗口 replyId:" + replyId + "  titleStr:" + titleStr + "  details:" + detailObjs);
		autoResponseCtrl.replaceStatusResponseDetails(replyId, detailObjs);
		// Any non-negative ID, or any edit, renames the currently selected label and the first
		// cached form with that ID. Only a new reply with a negative ID reaches the else branch.
		if(replyId >= 0 || !isNewItem){
			selectedLabel.setText(titleStr);

			List<PcStatusResponseForm> formList = autoResponseCtrl.getStatusResponses();
			for(PcStatusResponseForm form : formList){
				if(NumberUtils.isEqualsInt(form.getReplyId(), replyId)){
					form.setReplyTitle(titleStr);
					break;
				}
			}
		}else{
			// A new reply gets its own form and its details are stored under its negative ID so
			// that modify can find them. The new entry is tagged with the ID and form that the
			// delete path reads back.
			PcStatusResponseForm form = new PcStatusResponseForm();
			if(replyId != null){
				form.setReplyId(replyId);
			}
			form.setReplyTitle(titleStr);
			
			
			replyDetails.put(replyId, detailObjs);
			
			AwayAndBusyItem item = new AwayAndBusyItem(itemsComposite, this, KSUtil.getString(titleStr));
			CLabel label = item.getLabel();
			if(replyId != null){
				label.setData(componentKey, replyId);
			}
			
			label.setData("form", form);
			autoResponseCtrl.getStatusResponses().add(form);
			itemsComposite.layout();		
			itemLabels.add(label);
		}
		
 		updateDialogFilter(true);
		refreshDialogState();
	}
	
	@Override
	public boolean saveOrUpate() {
    	try{
	   		// The flag is stored as "true" or "false". The selected ID is read only if the
	   		// selected label still exists.
	   		boolean filterOn = isFilterOn();
	   		myDao.updateConfigValue("sr_e", filterOn+"");
	   		Integer selectId = null;
			if(selectedLabel != null && !selectedLabel.isDisposed()){
				selectId = NumberUtils.object2Integer(selectedLabel.getData(componentKey));
			}
			myDao.updateConfigValue("sr_s", KSUtil.getString(selectId));
    	}catch(Throwable e){
    		PrintInfoUtil.print("保存离开忙碌时回复",e);
    	}
		
		// Returns true even when writing config fails; the failure is only logged.
		return true;
	}
}
