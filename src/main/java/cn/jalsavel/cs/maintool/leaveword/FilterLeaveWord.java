/*
 * Shows and edits the leave-word filter settings: a list of keyword labels plus two multi-line
 * fields for visitor IDs and IP ranges. loadFilters fills the keyword list and both fields. The
 * add, modify and delete tool buttons change filterForms through the EditKeyword dialog, which
 * calls back into addOrUpdateFilter. saveOrUpate validates the IP lines and sends the keyword list
 * plus up to two filter2 entries to the controller. onDisposed compares filterForms with the
 * loaded copy in originalForms and may offer to save before closing.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.cs.controller.maintool.VisitorLeaveWordCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcLeavewordFilter2Form;
import cn.jalsavel.web.form.commoncfg.CcLeavewordFilterForm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 过滤设置
 */
public class FilterLeaveWord extends LeaveWordDialog{

	private VisitorLeaveWordCtrl leaveWordCtrl;
	
	private Composite filterList;
	private KSScrollComposite scrollComposite;
	
	private Composite filterPanel;
	private Text visitorIdText;
	private Text ipSegmentText;

	/**
	 * Its KS.VALUE data holds the CcLeavewordFilterForm that the modify and delete buttons act on.
	 */
	private CLabel selectedLabel; //选中的关键字标签
	/**
	 * Set only when the modify button creates a new EditKeyword dialog; addOrUpdateFilter writes
	 * an edited form back into this label.
	 */
	private CLabel editingLabel; //正在修改的关键字标签
	
	protected static Color   selectedColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    protected static Color   normalColor   = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	
	
	/**
	 * Kept between clicks so that an edit dialog that is still open is reopened rather than
	 * duplicated.
	 */
	private EditKeyword editKeywordDialog;
	
	/**
	 * Working list that the dialog edits and saves; originalForms keeps the clones made at load
	 * time, so the close check can compare the two.
	 */
	private List<CcLeavewordFilterForm> filterForms = new ArrayList<CcLeavewordFilterForm>();
	private List<CcLeavewordFilterForm> originalForms = new ArrayList<CcLeavewordFilterForm>();
	
	/**
	 * Never reassigned here, so every keyword added in this dialog gets id -1.
	 */
	private Integer newFormId = -1;
	
	/**
	 * Cleared only by the save callback, so closing after a successful save skips the
	 * unsaved-changes prompt.
	 */
	private boolean confirmOnClose = true;
	public FilterLeaveWord(Shell parentShell, VisitorLeaveWordCtrl leaveWordCtrl) {
		super(parentShell);
		this.leaveWordCtrl = leaveWordCtrl;
	}
	

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(600, 560);
	}

	@Override
	public void createContent(Composite panel) {

		this.setCompactTitle(Messages.leaveword_setleaveword);
		
		//标题
		Composite titleComp = new Composite(panel, SWT.NONE);
		// The title strip is sized to the height of its background image.
		Image bgImage = swtResources.getImage(R.history_hTitle2);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = bgImage.getBounds().height;
		titleComp.setLayoutData(gd);
		titleComp.setBackgroundImage(swtResources.getImage(R.history_hTitle2));
		titleComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 10;
		titleComp.setLayout(gridLayout);
	
		CLabel titleLabel = projectGuiUtil.createCLabel(titleComp, Messages.base_prompt+"："+Messages.leaveword_setfiltertitle , R.base_promptGif);
		titleLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		
		projectGuiUtil.createLabel(titleComp);
		
		//内容
		filterPanel = new Composite(panel, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Small height hint; the true/true grab flags let the keyword area take the remaining
		// vertical space.
		gd.heightHint = 100;
		filterPanel.setLayoutData(gd);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 30;
		gridLayout.marginBottom = 10;
		gridLayout.marginRight = 15;
		filterPanel.setLayout(gridLayout);
		
		Label filterLabel = projectGuiUtil.createLabel(filterPanel, SWT.NONE , Messages.email_contentfiltering);
		gd =new GridData();
		gd.horizontalSpan =2;
		filterLabel.setLayoutData(gd);
		
		Composite scContainer = new Composite(filterPanel, SWT.NONE);
		scContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scContainer.setLayout(new FillLayout());
		
		scrollComposite = new KSScrollComposite(scContainer, SWT.BORDER);
		// Keyword labels go into the scroll composite's content, so refreshLayout must update both
		// that content and the scroller.
		filterList = scrollComposite.getContent();
		filterList.setLayout(frameUtil.createGridLayout(1));
		filterList.setBackground(swtResources.getColor(R.color_white));
		
		Composite controlPanel = new Composite(filterPanel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		gd.widthHint = 70;
		controlPanel.setLayoutData(gd);
		// Each row is an empty label, a tool button and another empty label, which keeps the
		// buttons centred in the 70-pixel column.
		controlPanel.setLayout(new GridLayout(3, false));
		
		projectGuiUtil.createLabel(controlPanel);
		createToolButton(controlPanel, Messages.base_add);
		projectGuiUtil.createLabel(controlPanel);
		
		projectGuiUtil.createLabel(controlPanel);
		createToolButton(controlPanel, Messages.base_modify);
		projectGuiUtil.createLabel(controlPanel);

		projectGuiUtil.createLabel(controlPanel);
		createToolButton(controlPanel, Messages.base_del);
		projectGuiUtil.createLabel(controlPanel);
		
		Label tipLabel = projectGuiUtil.createLabel(controlPanel,SWT.NONE);
		gd =new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		tipLabel.setLayoutData(gd);
		
		createIpFilterArea(panel);
		
		this.createDefaultButtonBar(panel);
		
	}

	/**
	 * 建立访客ID及IP段过滤面板
	 */
	private void createIpFilterArea(Composite panel) {
		
		Composite contentPanel = new Composite(panel, SWT.NONE);
		GridData containerGd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		contentPanel.setLayoutData(containerGd);
		
		GridLayout gl = new GridLayout(1, false);
		gl.marginLeft = 30;
		gl.marginBottom = 10;
		gl.marginRight = 85;
		gl.verticalSpacing = 2;
		contentPanel.setLayout(gl);
		
		projectGuiUtil.createLabel(contentPanel, SWT.NONE, "按访客ID过滤");
		projectGuiUtil.createStyledText(contentPanel, "多个ID之间换行隔开");
		visitorIdText = projectGuiUtil.createText(contentPanel, SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL, "");
		visitorIdText.setBackground(swtResources.getColor(R.color_white));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = 85;
		gd.widthHint = 400;
		visitorIdText.setLayoutData(gd);
		// Both text fields are capped at 4000 characters.
		visitorIdText.setTextLimit(4000);
		
		Label ipSegmentLabel =  projectGuiUtil.createLabel(contentPanel, SWT.NONE, "按IP/IP段过滤");
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.verticalIndent = 10;
		ipSegmentLabel.setLayoutData(gd);
		
		projectGuiUtil.createStyledText(contentPanel, "支持最后两位的IP段过滤，用“*”表示，如：168.168.*.*，多个值之间换行隔开");
		ipSegmentText = projectGuiUtil.createText(contentPanel, SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL, "");
		ipSegmentText.setBackground(swtResources.getColor(R.color_white));
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = 85;
		gd.widthHint = 400;
		ipSegmentText.setLayoutData(gd);
		ipSegmentText.setTextLimit(4000);
		
		// Hooks the dialog's change tracking onto the visitor ID and IP fields.
		watchModifications(contentPanel);
	}

	/**
	 * 生成过滤关键字标签
	 */
	private CLabel createFilterLabel(Composite parent, String text) {
		final CLabel label = projectGuiUtil.createCLabel(parent, SWT.NONE);
		label.setText(text);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.heightHint = 23;
		label.setLayoutData(gd);
		// A click selects the label; mouseDown is overridden with an empty body.
		label.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				selectLabel(label);
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}
		});
		
		return label;
	}
	
	public void selectLabel(CLabel currentLabel){
		
		// Clicking the label that is already selected does nothing. Otherwise the old label's
		// highlight is removed, unless it has been disposed by a delete, and the new label gets
		// the highlight image and white text.
		if(selectedLabel == null || !selectedLabel.equals(currentLabel)){
			if(selectedLabel != null && ! selectedLabel.isDisposed()){
				selectedLabel.setBackgroundImage(null);
				selectedLabel.setForeground(normalColor);
			}
			selectedLabel = currentLabel;
			currentLabel.setForeground(selectedColor);
			currentLabel.setBackgroundImage(swtResources.getImage(R.leave_filterSl));
		}
		
	}
	
	
	/**
	 * The action is chosen by comparing the label text with the add, modify and delete message
	 * strings, so each button's text must match one of them exactly.
	 */
	private CLabel createToolButton(Composite parent, final String text) {
		final CLabel label = projectGuiUtil.createCLabel(parent, SWT.CENTER );
		Image img = swtResources.getImage(R.leave_warnigShow);
		GridData gd = new GridData(img.getBounds().width, img.getBounds().height);
		gd.horizontalAlignment = SWT.CENTER;
		gd.grabExcessHorizontalSpace = true;
		label.setLayoutData(gd);
		label.setBackgroundImage(img);
		label.setText(text);
		
		MouseClickListener mouseClickListener = new MouseClickListener(){

			@Override
			public void mouseClick(MouseEvent e) {
				try{
					if(Messages.base_add.equals(text)){
						// Add passes a null form to EditKeyword, so the keyword it returns has no
						// id and addOrUpdateFilter treats it as new.
						if(editKeywordDialog == null || editKeywordDialog.isFrameDisposed()){
							editKeywordDialog = new EditKeyword(getShell(), FilterLeaveWord.this, null);
							
						}
						editKeywordDialog.open();
						
					}
					else if(Messages.base_modify.equals(text)){
						
						CcLeavewordFilterForm leaveForm = null;
						if(selectedLabel != null && !selectedLabel.isDisposed()){
							leaveForm = (CcLeavewordFilterForm)selectedLabel.getData(KS.VALUE);
						}
						if(leaveForm == null){
							KSPromptDialog.showNoSelectionError(getShell());
						}
						else{
							
							// Same object as leaveForm above; EditKeyword receives the form stored
							// on the selected label.
							CcLeavewordFilterForm baseForm = (CcLeavewordFilterForm)selectedLabel.getData(KS.VALUE);
							
							if(editKeywordDialog == null || editKeywordDialog.isFrameDisposed()){
								
								editKeywordDialog = new EditKeyword(getShell(), FilterLeaveWord.this, baseForm);
								// If an edit dialog is already open, it is reopened and
								// editingLabel is left as it was, so it still points to the label
								// that dialog was created for.
								editingLabel = selectedLabel;
								
							}
							
							editKeywordDialog.open();
							
						}
					}
					else if(Messages.base_del.equals(text)){
						CcLeavewordFilterForm leaveForm = null;
						if(selectedLabel != null && !selectedLabel.isDisposed()){
							leaveForm = (CcLeavewordFilterForm)selectedLabel.getData(KS.VALUE);
						}
						if(leaveForm == null){
							KSPromptDialog.showNoSelectionError(getShell());
						}else{
							// After confirmation the label is disposed and its form is removed
							// from filterForms with List.remove, which matches by equals.
							if(KSConfirmDialog.confirmMessage(getShell())){
								selectedLabel.dispose();
								filterForms.remove(leaveForm);
								refreshLayout();
							}
						}
					}
				}catch (Throwable e1) {
					PrintInfoUtil.print(e1);
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The button uses three images: pressed while the mouse is down, hover on enter,
				// and normal on exit.
				label.setBackgroundImage(swtResources.getImage(R.leave_warnigDown));
			}
		};
		
		label.addMouseListener(mouseClickListener);
		
		MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter(){

			@Override
			public void mouseExit(MouseEvent e) {
				label.setBackgroundImage(swtResources.getImage(R.leave_warnigShow));
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				label.setBackgroundImage(swtResources.getImage(R.leave_warnigEnter));
			}
			
		};
		label.addMouseTrackListener(mouseTrackAdapter);
		
		return label;
		
	}
	
	/**
	 * 加载现有过滤数据
	 */
	@SuppressWarnings("unchecked")
	public void loadFilters(List<CcLeavewordFilterForm> filterForms, List<CcLeavewordFilter2Form> filter2Forms){
		
		// Returns early only when both lists are null; either list alone is still applied.
		if(filterForms == null && filter2Forms == null){
			return;
		}
		try{
			CLabel keywordLabel = null;
			if(filterForms != null){
				for(CcLeavewordFilterForm f : filterForms){
					// Each form is cloned twice, so editing the working list changes neither the
					// caller's objects nor the originalForms baseline.
					this.filterForms.add((CcLeavewordFilterForm)BeanUtils.cloneBean(f));
					this.originalForms.add((CcLeavewordFilterForm)BeanUtils.cloneBean(f));
				}
				
				for(CcLeavewordFilterForm f : this.filterForms){
					keywordLabel  = createFilterLabel(filterList, KSUtil.getString(f.getKeyword()));
					keywordLabel.setData(KS.VALUE, f);
				}
			}
			
			if(filter2Forms != null){
				for(CcLeavewordFilter2Form f : filter2Forms){
					// A filterField of 1 holds the visitor IDs and 0 holds the IP ranges; any
					// other value is ignored. A later entry for the same field overwrites an
					// earlier one.
					if(NumberUtils.isEqualsInt(1, (Integer) f.getFilterField())){
						this.visitorIdText.setText(KSUtil.getString(f.getFilterContent()));
					}
					else if(NumberUtils.isEqualsInt(0, (Integer) f.getFilterField())){
						this.ipSegmentText.setText(KSUtil.getString(f.getFilterContent()));
					}
				}
			}
			refreshLayout();
		}catch (Exception e) {
			PrintInfoUtil.print("设置过滤-设置数据", e);
		}
		
	}
	
	/**
	 * 添加或更新过滤设置
	 */
	public void addOrUpdateFilter(CcLeavewordFilterForm filterForm){
		
		// Called back by EditKeyword; a null form does nothing.
		if(filterForm == null){
			return;
		}
		// A null id marks a new keyword. Otherwise the row that the edit dialog was opened for is
		// rewritten.
		if(filterForm.getId() ==null ){
			CLabel keywordLabel = createFilterLabel(filterList, KSUtil.getString(filterForm.getKeyword()));
			// The id is set to -1, so if this form is edited again it takes the update branch
			// below.
			filterForm.setId(newFormId);
			keywordLabel.setData(KS.VALUE, filterForm);
			this.filterForms.add(filterForm);
		}
		else{
			// The update is dropped if the label being edited was deleted while the dialog was
			// open.
			if(editingLabel == null || editingLabel.isDisposed()){
				return;
			}
			editingLabel.setText( KSUtil.getString(filterForm.getKeyword()) );
			editingLabel.setData(KS.VALUE, filterForm);
			
		}
		refreshLayout();
	}
	
	@Override
	public boolean saveOrUpate() {
		// Visitor IDs are sent exactly as typed, trimmed, without validation; an empty field sends
		// no filterField 1 entry.
		String visitorIds = this.visitorIdText.getText().trim();
		
		Integer compId =leaveWordCtrl.getCurrentCustomer().getBaseCompId();
		
		List<CcLeavewordFilter2Form> filter2Forms = new ArrayList<CcLeavewordFilter2Form>();
		if(!"".equals(visitorIds)){
			CcLeavewordFilter2Form form1 = new CcLeavewordFilter2Form();
			form1.setFilterContent(visitorIds);
			form1.setFilterField(1);
			form1.setCompId(compId);
			filter2Forms.add(form1);
		}
		
		String ips = this.ipSegmentText.getText().trim();
		if(!"".equals(ips)){
			
			String[] ipsArr = ips.split("\n|\r");
			if(ipsArr != null){
				for(String ip : ipsArr){
					if(!KSUtil.isEmpty(ip) && KSValidateUtil.isInvalidIp(ip)){
						addHintTip(filterPanel, KSValidateDialog.invalidIpMessage(ip));
						// The first invalid line shows a hint on filterPanel and stops the save,
						// with nothing sent to the controller.
						return false;
					}
				}
			}
			
			CcLeavewordFilter2Form form2 = new CcLeavewordFilter2Form();
			// The whole trimmed text is stored, not the split lines.
			form2.setFilterContent(ips);
			form2.setFilterField(0);
			form2.setCompId(compId);
			filter2Forms.add(form2);
		}
		
		setProgressVisible(true);
		
		// The save runs through the controller, so this method returns true before it finishes.
		// Only the callback clears confirmOnClose and closes the dialog.
		leaveWordCtrl.saveFilterConfig(filterForms, filter2Forms, new KsCommCommandImpl(this){

			@Override
			public void execute(Object object) {
				confirmOnClose = false;
				FilterLeaveWord.this.close();
			}
			
		});
		
		return true;
	}
	

	@Override
	public void onDisposed() {
		
		try{
			//如果资料有更改，提示用户操作
			if(KSUtil.compareList(originalForms,filterForms) && confirmOnClose){
				
				KSConfirmDialog dialog = new KSConfirmDialog(getShell(), Messages.base_changeinfo, Messages.base_changecontent);
				dialog.open();
				if(dialog.isConfirmed()){
					//保存
					saveOrUpate();
				}
				
			}
		}catch (Throwable e) {
			PrintInfoUtil.print("关闭设置过滤出错", e);
			// The exception is shown in a dialog only when KS.isconoleShow is set; otherwise it is
			// only printed.
			if(KS.isconoleShow){
				KSPromptDialog.showExceptionDefault(this.getShell(), e);
			}
		}

		// Runs whether or not the check above threw, before the parent cleanup.
		MainCtrl.getInstance().getAutoResponseCtrl().clearCaches();
		
		super.onDisposed();
	}
	
	
	private void refreshLayout() {
		filterList.layout();
		scrollComposite.refreshLayout();
	}
}
