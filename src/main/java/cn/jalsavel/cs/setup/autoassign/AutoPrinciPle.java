/*
 * Panel for the auto-assign principle settings: a header, a priority checkbox and four
 * distribution-type radio options, plus save and default buttons. Controls are tagged with name
 * and value data, and settingsArea is handed to frameUtil to fill from a map and to collect into
 * one. initData and the default button load a McAutoDistributeForm through ctrl asynchronously,
 * and populateForm fills the controls from it. saveForm collects the map, adds the form's id and
 * compId, and sends it through ctrl, copying the saved values back into the held form on success.
 * isFormChanged lets the owning shell check for unsaved edits.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.managecenter.McAutoDistributeForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * 自动分配原则
 */
public class AutoPrinciPle extends PublicAutoAssign {

	/** 保存按钮 */
	private CLabel saveLabel;

	/** 默认按钮 */
	private CLabel defaultLabel;
	
	/** 设置区域 */
	private Composite settingsArea;
	

	/** 自动分配原则表单 */
	private McAutoDistributeForm distributeForm;
	

	public AutoPrinciPle(Composite parent) {
		super(parent);
	}

	@Override
	public void buildLayout(Composite parent) {

		Composite header = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		Image headerBack = swtResources.getImage(R.auto_barback);
		// The header is given exactly the height of its background image.
		layoutData.heightHint = headerBack.getBounds().height;
		header.setLayoutData(layoutData);
		header.setBackgroundImage(headerBack);
		header.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 20;
		header.setLayout(gridLayout);
		createHeader(header);

		Composite bodyArea = new Composite(parent, SWT.NONE);
		bodyArea.setLayout(new FillLayout());
		bodyArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The settings body scrolls vertically only.
		KSScrollComposite scrollComposite = new KSScrollComposite(bodyArea, SWT.NONE, SWT.V_SCROLL);
		Composite bodyComp = scrollComposite.getContent();
		GridLayout gl = frameUtil.createGridLayout(1);
		bodyComp.setLayout(gl);
		createRuleSection(bodyComp);
		// Listeners are bound after createRuleSection because they attach to saveLabel and
		// defaultLabel, which that method creates.
		bindListeners();
	}

	/**绑定监听*/
	private void bindListeners() {
		
		/**
		 * 鼠标按下|抬起 鼠标事件监听*/
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent event) {
				Widget widget = event.widget;
				// Both labels share this listener; the source widget is compared by identity to
				// choose between save and reload.
				if (widget == saveLabel) {
					saveOrUpate();
				}else if (widget == defaultLabel) {
					// The default button reloads from ctrl with isShowSuc true, replacing any
					// unsaved edits in the controls.
					reloadData();
				}
			}

			public void mouseDown(MouseEvent event) {
				Widget widget = event.widget;
				if (widget == saveLabel) {
					// Shows the pressed image on mouse down; the hover listener below restores the
					// enter and normal images.
					saveLabel.setBackgroundImage(swtResources.getImage(R.invite_previewDown));
				}else if (widget == defaultLabel) {
					defaultLabel.setBackgroundImage(swtResources.getImage(R.invite_previewDown));
				}
			}
		};

		saveLabel.addMouseListener(mouseClickListener);
		defaultLabel.addMouseListener(mouseClickListener);

		/**
		 * 鼠标悬浮事件 */
		final MouseTrackAdapter mouseHoverListener = new MouseTrackAdapter() {

			public void mouseEnter(MouseEvent event) {
				Widget widget = event.widget;
				if (widget == saveLabel) {
					saveLabel.setBackgroundImage(swtResources.getImage(R.invite_previewEnter));
				}else if (widget == defaultLabel) {
					defaultLabel.setBackgroundImage(swtResources.getImage(R.invite_previewEnter));
				}
			}
			public void mouseExit(MouseEvent event) {
				Widget widget = event.widget;
				if (widget == saveLabel) {
					saveLabel.setBackgroundImage(swtResources.getImage(R.invite_preview));
				}else if (widget == defaultLabel) {
					defaultLabel.setBackgroundImage(swtResources.getImage(R.invite_preview));
				}
			}

		};

		saveLabel.addMouseTrackListener(mouseHoverListener);
		defaultLabel.addMouseTrackListener(mouseHoverListener);
	}

	/**
	 * 分配规则设置区域
	 * @param comp
	 */
	private void createRuleSection(Composite comp) {

		GridData gd;

		// settingsArea is the root that fillControls, collectFormData and validateControls are
		// given, so every form control must be created inside it.
		settingsArea = new Composite(comp, SWT.NONE);
		settingsArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout ml = new GridLayout(2, false);
		ml.marginTop = 15;
		ml.marginLeft = 15;
		settingsArea.setLayout(ml);
		settingsArea.setBackground(swtResources.getColor(R.color_white));
		settingsArea.setBackgroundMode(SWT.INHERIT_FORCE);

		//优先分配
		createTitleLabel(settingsArea, Messages.auto_priorallot);

		Composite priorEntitie = new Composite(settingsArea, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		priorEntitie.setLayoutData(gd);
		GridLayout gl = new GridLayout(1, false);
		gl.marginLeft = 15;
		gl.marginBottom = 15;
		priorEntitie.setLayout(gl);

		Button okButton = projectGuiUtil.createButton(priorEntitie, SWT.CHECK, Messages.auto_priorallotcrew, null);
		// The checkbox carries the name autoLast.
		setButtonName(okButton, "autoLast");
		projectGuiUtil.createLabel(priorEntitie, SWT.NONE, Messages.auto_priorallotcrewtitle);

		//分配规则
		createTitleLabel(settingsArea, Messages.auto_allocationrule);

		Composite ruleEntitie = new Composite(settingsArea, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		ruleEntitie.setLayoutData(gd);
		gl = frameUtil.createGridLayout(1);
		gl.marginLeft = 15;
		gl.verticalSpacing = 5;
		ruleEntitie.setLayout(gl);

		projectGuiUtil.createLabel(ruleEntitie, SWT.NONE, Messages.auto_allocationruleti);

		// The first option uses a 5px spacer after the intro label; the rest use
		// createRadioOption's default of 15.
		Button alternateButton = createRadioOptionWithSpacing(ruleEntitie,Messages.auto_alternateallocating, Messages.auto_alternateallocatingti, 5);
		// All four radios share the name distType and each carries its own value: 2 alternate, 3
		// random, 1 order, 0 for the last option.
		setButtonName(alternateButton, "distType");
		setButtonValue(alternateButton, "2");

		Button randomButton = createRadioOption(ruleEntitie, Messages.auto_randomassortment, Messages.auto_randomassortmentti);
		setButtonName(randomButton, "distType");
		setButtonValue(randomButton, "3");

		Button orderButton = createRadioOption(ruleEntitie, Messages.auto_ordertment, Messages.auto_ordertmentti);
		setButtonName(orderButton, "distType");
		setButtonValue(orderButton, "1");

		String musicRateTipText = Messages.auto_freetmentti;
		// Checked once while building, so the tip text does not follow later changes in service
		// state.
		if (isFreeAllocationEnabled()) {
			musicRateTipText = Messages.auto_freetmentti2;	//自动分配免费版功能分配
		}
		Button jlhsButton = createRadioOption(ruleEntitie, Messages.auto_ordertmenfree, musicRateTipText);
		setButtonName(jlhsButton, "distType");
		setButtonValue(jlhsButton, "0");


		//按钮区
		Composite btnBarComp = new Composite(settingsArea, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		btnBarComp.setLayoutData(gd);
		// Filler labels that take horizontal space on both sides keep the two 63x25 buttons
		// centred.
		GridLayout bl = new GridLayout(5, false);
		bl.horizontalSpacing = 30;
		bl.marginTop = 15;
		btnBarComp.setLayout(bl);
		btnBarComp.setBackground(swtResources.getColor(R.color_white));
		btnBarComp.setBackgroundMode(SWT.INHERIT_FORCE);

		Label compent = projectGuiUtil.createLabel(btnBarComp);
		compent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData layoutData = new GridData();
		layoutData.widthHint = 63;
		layoutData.heightHint = 25;
		saveLabel = projectGuiUtil.createCLabel(btnBarComp, SWT.CENTER, Messages.base_save, R.invite_preview, null);
		saveLabel.setLayoutData(layoutData);
		saveLabel.setBackgroundImage(swtResources.getImage(R.invite_preview));
		saveLabel.setForeground(swtResources.getColor(R.color_white));
		defaultLabel = projectGuiUtil.createCLabel(btnBarComp, SWT.CENTER, Messages.base_default, R.invite_preview, null);
		// Gets the same 63x25 size as the save button.
		defaultLabel.setLayoutData(new GridData(layoutData.widthHint, layoutData.heightHint));
		defaultLabel.setBackgroundImage(swtResources.getImage(R.invite_preview));
		defaultLabel.setForeground(swtResources.getColor(R.color_white));
		compent = projectGuiUtil.createLabel(btnBarComp);
		compent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnBarComp.layout();
	}
	
	/**
	 * 设置按钮名称
	 * @param button
	 * @param name
	 */
	private void setButtonName(Button button,String name){
		// Null or disposed buttons are silently ignored; otherwise the name is stored under the
		// "name" data key, which is what groups the radios.
		if(button == null || button.isDisposed()) return;
		button.setData("name", name);
	}
	
	/**
	 * 设置按钮值
	 * @param button
	 * @param value
	 */
	private void setButtonValue(Button button,String value){
		if(button == null || button.isDisposed()) return;
		button.setData("value", value);
	}
	
	/**
	 * 新建选择选项
	 * @param comp	父容器
	 * @param buttonText	按钮文本
	 * @param labelText	标签文本
	 * @return
	 */
	private Button createRadioOption(Composite comp, String buttonText, String labelText) {
		// Uses a 15px spacer above each option by default.
		return createRadioOptionWithSpacing(comp,buttonText,labelText,15);
	}


	/**
	 * 新建选择选项
	 * @param comp 父容器
	 * @param buttonText 按钮文本
	 * @param labelText 标签文本
	 * @param spacing 按钮前的间距
	 * @return
	 */
	private Button createRadioOptionWithSpacing(Composite comp, String buttonText, String labelText, int spacing) {
		// The spacer, the radio button and its description label each take one row of the
		// single-column parent.
		frameUtil.addSpacer(comp, spacing);
		Button button = projectGuiUtil.createButton(comp, SWT.RADIO, buttonText, null);
		projectGuiUtil.createLabel(comp, SWT.NONE, labelText);
		return button;
	}
	
	

	/**
	 * 加载面板头信息
	 * @param comp 面板头
	 */
	private void createHeader(Composite comp) {
		CLabel iconLabel = projectGuiUtil.createCLabel(comp);
		GridData gd = new GridData();
		// The icon spans both rows, so the title sits at the bottom of row one and the description
		// at the top of row two, beside it.
		gd.verticalSpan = 2;
		iconLabel.setLayoutData(gd);
		iconLabel.setImage(swtResources.getImage(R.auto_principle));
		Label headerText = projectGuiUtil.createLabel(comp, SWT.NONE, Messages.auto_principle);
		headerText.setFont(swtResources.getBoldFont(FontResources.f11));
		headerText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		Label infoText = projectGuiUtil.createLabel(comp, SWT.NONE, Messages.auto_principleti);
		infoText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true));
	}

	@Override
	public void initData() {
		// The first load passes false; only the default button's reload passes true.
		loadData(false);
	}
	
	/**
	 * 重新加载数据
	 */
	private void reloadData(){
		loadData(true);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(boolean isShowSuc){
		// Progress is shown here; the command is given the shell and handles the reply, and its
		// onResult hands the returned form to populateForm.
		shell.setProgressVisible(true);
		KsCommCommandImpl command = new KsCommCommandImpl(shell){
			@Override
			public void onResult(Object returnObj) {
				// The reply is cast to McAutoDistributeForm; populateForm ignores a null reply.
				McAutoDistributeForm _distributeForm = (McAutoDistributeForm)returnObj;
				populateForm(_distributeForm);
			}
		};
		ctrl.loadPrincipleData(command,isShowSuc);
	}

	
	@Override
	public boolean saveOrUpate() {
		// The normal save path passes isShowSuc false; the shell's close prompt calls
		// saveForm(true) instead.
		return saveForm(false);
	}
	
	/**
	 * 保存表单
	 */
	public boolean saveForm(boolean isShowSuc){
		
		// Nothing is sent before the first load has set distributeForm; the method returns false.
		if(distributeForm == null) return false;
		Map formMap = new HashMap();
		frameUtil.collectFormData(settingsArea, formMap);
		
		//补充主键信息
		formMap.put("id", distributeForm.getId());
		// id and compId come from the loaded form, not from controls, so the save targets the
		// record that was loaded.
		formMap.put("compId", distributeForm.getCompId());
		
		shell.setProgressVisible(true);
		KsCommCommandImpl command = new KsCommCommandImpl(shell){
			@Override
			public void onResult(Object returnObj) {
				// On success the sent map is copied into distributeForm, so isFormChanged then
				// compares against the saved values rather than the earlier load.
				SWTUtil.map2Bean(formMap, distributeForm);
				KSPromptDialog.showSaveSuccess(shell.getShell(),isShowSuc);
			}
		};
		
		ctrl.savePrincipleData(command,formMap,isShowSuc);
		// Returns true as soon as the request is handed to ctrl, before the reply arrives.
		return true;
	}
	

	/**
	 * 表单显示
	 * @param _distributeForm
	 */
	public void populateForm(McAutoDistributeForm _distributeForm) {
		// A null form leaves both the controls and the held form unchanged.
		if(_distributeForm == null) return;
		this.distributeForm = _distributeForm;
		// The form is turned into a map and pushed into the controls under settingsArea, the same
		// tree saveForm later collects from.
		Map formMap = KSUtil.setBean2Map(distributeForm);
		frameUtil.fillControls(settingsArea,formMap);
	}

	
	public boolean isFormChanged(){
		Map newFormMap = new HashMap();
		// Reads the current control values into a fresh map. The result is whatever
		// KSUtil.compareMapAndBean returns for that map against distributeForm; AutoAssignShell
		// prompts to save when it is true.
		frameUtil.validateControls(settingsArea, newFormMap,false);
		return KSUtil.compareMapAndBean(newFormMap, distributeForm);
	}
	
	/**
	 * 是否开启自动分配免费版
	 * @return
	 */
	private boolean isFreeAllocationEnabled() {
		String autoAssignFree = IncrementServices.AF_OC_JBZDFP.name();
		String autoAssignPro = IncrementServices.AF_OC_AUTODISTRIBUTE.name();
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// True only when isVisitorBlocked reports the first service name and not the second. The
		// result picks which tip text the last radio option shows.
		return memoryService.isVisitorBlocked(autoAssignFree)	//开启自动分配免费版
				&& !memoryService.isVisitorBlocked(autoAssignPro);	//没有开启自动分配专业版
	}


	
}
