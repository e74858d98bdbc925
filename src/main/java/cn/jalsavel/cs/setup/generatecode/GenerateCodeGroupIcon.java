/*
 * Builds and drives a dialog that edits grouping-icon settings for each language of the selected
 * generated-code item. fillContent builds every panel, then bindListeners wires the two mode
 * radios, marks the dialog initialized and loads data. initData uses the controller's cached forms
 * or queries them in a background job; refreshItems attaches one form per language to the language
 * combo, and reset copies the selected language's form into the widgets. currentForm is the form
 * being edited: collectForm writes the widgets back into it before a language switch and before
 * saveOrUpate sends every language's form. switchIconMode flips two stack layouts together so the
 * left configuration area and the right tips area always show the same mode.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2GroupingIconForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 分组图标设置页面
 */
@SuppressWarnings("unchecked")
public class GenerateCodeGroupIcon extends GenerateCodePopup implements SetData {

	/**
	 * Right-hand stack in contentArea, showing defaultPanel (preview and tips) or customPanel
	 * (custom-code tips); switchIconMode always changes it together with modePageLayout.
	 */
	private StackLayout stackLayout;
	private Composite contentArea;

	private Button defaultIconButton;//标准图标
	private Button customIconButton;//自定义图标

	private GenerateCodeServiceGroup customServiceGroup;//自定义分组
	private GenerateCodeServiceGroup defaultServiceGroup;//默认分组

	private Composite customPanel;

	private Composite defaultPanel;

	//---内容部分变量--------------------------------start
	private KsEnableVisiblePanel groupingPanel;

	/**
	 * Left-hand stack in modeContainer, showing defaultModePanel or customModePanel.
	 */
	private StackLayout modePageLayout;
	private Composite modeContainer;

	// 标准图标模式
	private Composite defaultModePanel;
	
	//自定义图片模式
	private Composite customModePanel;

	/**
	 * Only read in reset, where it is enabled when the form's hasClose is true; every use checks
	 * it for null first.
	 */
	private Text closeText;
	private Composite groupingModelPanel;
	//---内容部分变量--------------------------------end

	//当前选择的语言表单
	private Gc2GroupingIconForm currentForm;

	/**
	 * Stays false while fillContent builds the widgets and is set in bindListeners just before
	 * initData, so reset and the form branch in buildCustomCodePanel do nothing during
	 * construction.
	 */
	private boolean initialized;

	//待绑定数据的容器
	private Composite pendingBindComposite;

	public GenerateCodeGroupIcon(Shell shell) {
		super(shell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_setgroupicons);
		shell.setSize(800, 580);
		this.languageSelectable = true;
	}

	/**
	 * 窗体内容区域
	 */
	@Override
	public void fillContent(Composite parent) {
		// Order matters: buildTypeSelector creates the radios and every panel, and bindListeners
		// needs them and also starts data loading, so it must run last.
		this.setCompactTitle(Messages.code_setgroupicons);
		this.showMaxButton = true;
		//创建标题
		this.createTitleBar(parent);
		//创建类型选择占位容器
		this.buildTypeSelector(parent);
		//绑定事件
		this.bindListeners();
	}

	/**
	 * 构建类型选择器
	 * 		会根据用户选择的类型变化，来切换 “具体设置项”的页面
	 * @param parent
	 */
	private void buildTypeSelector(Composite parent){
		// Created before contentArea uses it as its layout; switchIconMode at the end of this
		// method also reads it.
		stackLayout = new StackLayout();
		//title容器及内部内容，包括类型选择器
		Composite selectContainer = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 36;
		selectContainer.setLayoutData(gd);
		selectContainer.setBackgroundImage(swtResources.getImage(R.invite_style));
		selectContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 10;
		selectContainer.setLayout(layout);
		this.projectGuiUtil.createCLabel(selectContainer, Messages.code_groupiconstype+"：", R.invite_select).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		//标准图标
		defaultIconButton = this.projectGuiUtil.createButton(selectContainer, SWT.RADIO, Messages.code_defaulticon, null);
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, false, true);
		defaultIconButton.setLayoutData(gridData);
		// Both radios carry the field name hasCustom with values false and true; they sit in
		// selectContainer, outside groupingPanel, so reset and collectForm set and read their
		// selection by hand.
		defaultIconButton.setData("name", "hasCustom");
		defaultIconButton.setData("value", false);
		defaultIconButton.setSelection(true);
		//自定义图标
		customIconButton = this.projectGuiUtil.createButton(selectContainer, SWT.RADIO, Messages.code_customicon, null);
		GridData gridData_1 = new GridData(SWT.FILL, GridData.CENTER, false, true);
		customIconButton.setLayoutData(gridData_1);
		customIconButton.setData("name", "hasCustom");
		customIconButton.setData("value", true);
		//设置购买专属分组才能启用
		boolean enable = this.checkPurchased(selectContainer, Messages.code_customicon, IncrementServices.AF_PC_GROUPING.name());
		customIconButton.setEnabled(enable);
		// Three columns: seat panel, one-pixel separator and contentArea; this panel is the root
		// that fillControls and collectFormData walk.
		groupingPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		groupingPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		groupingPanel.setLayout(this.frameUtil.createGridLayout(3));
		//直接使用 分组列表
		this.buildSeatPanel(groupingPanel);
		//分隔线
		GridData gridData_2 = new GridData(GridData.FILL_VERTICAL);
		gridData_2.widthHint = 1;
		this.projectGuiUtil.createLabel(groupingPanel).setLayoutData(gridData_2);
		//右侧占位容器
		contentArea = new Composite(groupingPanel, SWT.NONE);
		GridData gd_contentArea = new GridData(GridData.FILL_BOTH);
		contentArea.setLayoutData(gd_contentArea);
		contentArea.setLayout(stackLayout);

		//  直接使用标准图标时的居右内容面板
		defaultPanel = new Composite(contentArea, SWT.NONE);
		GridLayout gl_selectCodePanel = this.frameUtil.createGridLayout(1);
		gl_selectCodePanel.marginBottom = 15;//距离底部15个像素
		defaultPanel.setLayout(gl_selectCodePanel);
		//创建预览区域
		this.buildPreviewPanel(defaultPanel);
		//自定义图标模式时的居右内容面板
		customPanel = new Composite(contentArea, SWT.NONE);
		GridLayout gl_selectTechPanel = this.frameUtil.createGridLayout(1);
		customPanel.setLayout(gl_selectTechPanel);
		//设置自定义模式时的【温馨提示】内容
		this.buildCustomTipsPanel(customPanel);
		//默认直接使用标准图标模式
		this.switchIconMode(defaultIconButton);
	}

	/**
	 * 切换显示 图标模式，标准图标模式（以及标准图标下的分组配置与提示界面）/自定义图标模式（以及自定义图标模式下的分组配置与温馨提示界面）
	 * @param button 是取自【直接使用】RadioButton 或【自定义】 RadioButton
	 */
	private void switchIconMode(Button button){
		//配置界面容器
		Composite configComposite = null;
		//温馨提示界面容器
		Composite tipsComposite = null;
		// Compared by identity, so any button other than defaultIconButton selects custom mode.
		if(button==this.defaultIconButton){
			configComposite = defaultModePanel;
			tipsComposite = defaultPanel;
		}else{
			configComposite = customModePanel;
			tipsComposite = customPanel;
		}
		//①修改配置面板的展示（如果是自定义图标模式就显示自定义配置内容，如果是标准图标模式就显示缺省配置内容）
		this.modePageLayout.topControl = configComposite;
		// A StackLayout only shows the new topControl after a layout pass, so both the composite
		// and its parent are laid out again.
		configComposite.layout();
		configComposite.getParent().layout();
		//②修改温馨提示面板的展示（如果是自定义图标模式就显示自定义配置内容的提示，如果是标准图标模式就显示缺省配置内容的提示）
		this.stackLayout.topControl = tipsComposite;
		tipsComposite.layout();
		tipsComposite.getParent().layout();
	}

	/**
	 * 构建直接使用分组列表
	 * @param parent
	 */
	private void buildSeatPanel(Composite parent) {
		Composite buildComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 560;
		buildComposite.setLayoutData(gridData);
		buildComposite.setBackground(this.swtResources.getColor(R.color_blueef));
		buildComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginLeft = 25;
		buildComposite.setLayout(gl_composite);

		//分组位置一级标题
		this.createSectionHeader(buildComposite, Messages.code_seticonseat);

		//横向 水平方向
		Control[] controls = this.createDistanceRow(buildComposite, Messages.code_leveldirection);
		templateCombo = (Combo)controls[0];
		templateCombo.setData("name", "hAlign");
		templateCombo.add(Messages.code_align_left);
		templateCombo.add(Messages.code_align_center);
		templateCombo.add(Messages.code_align_right);
		int index = 0;
		// Each item index is keyed as a string to its value, so picking the second entry, centre,
		// maps to 1.
		templateCombo.setData((index++)+"", 0);
		templateCombo.setData((index++)+"", 1);
		templateCombo.setData((index++)+"", 2);
		this.bindComboToText(templateCombo, (Text)controls[1]);
		// The name data tags the distance text with the field key used when the panel is filled
		// from or collected into a form map.
		controls[1].setData("name", "hSize");

		//纵向 竖直方向
		Control[] controls_1 = this.createDistanceRow(buildComposite, Messages.code_verticaldirection);
		typeCombo = (Combo)controls_1[0];
		typeCombo.setData("name", "vAlign");
		typeCombo.add(Messages.code_align_top);
		typeCombo.add(Messages.code_align_center);
		typeCombo.add(Messages.code_align_bottom);
		int index_1 = 0;
		typeCombo.setData((index_1++)+"", 0);
		typeCombo.setData((index_1++)+"", 1);
		typeCombo.setData((index_1++)+"", 2);
		this.bindComboToText(typeCombo, (Text)controls_1[1]);
		controls_1[1].setData("name", "vSize");

		//样式通过模式切换显示
		modePageLayout = new StackLayout();
		modeContainer = new Composite(buildComposite, SWT.NONE);
		GridData gridData_2 = new GridData(GridData.FILL_BOTH);
		gridData_2.horizontalSpan = 2;
		modeContainer.setLayoutData(gridData_2);
		modeContainer.setLayout(modePageLayout);


		//----------------------默认样式----------------------------
		defaultModePanel = new Composite(modeContainer, SWT.NONE);
		GridLayout gl_composite_styleone = new GridLayout(2, false);
		gl_composite_styleone.marginHeight = 0;
		defaultModePanel.setLayout(gl_composite_styleone);
		//默认【设置分组样式】
		this.createSectionHeader(defaultModePanel, Messages.code_setgroupmode);
		//【分组样式】
		Control[] controls_styleone = this.createIconRow(defaultModePanel, Messages.code_groupingmodel);
		bindTextControls(controls_styleone,"advIconId","nv_gc_group_adv");
		// Kept so reset can pass the style row to updateTemplatePreview.
		groupingModelPanel = controls_styleone[0].getParent();
		//默认不显示
		controls_styleone[2].setVisible(false);

		//默认【选择设置客服分组】
		this.createSectionHeader(defaultModePanel, Messages.auto_selectservice);
		//默认-级客服分组
		defaultServiceGroup = new GenerateCodeServiceGroup(defaultModePanel).setController(getCodeCtrl());

		//----------------------自定义样式----------------------------
		customModePanel = new Composite(modeContainer, SWT.NONE);
		GridLayout gl_composite_styletwo = new GridLayout(1, false);
		gl_composite_styletwo.marginHeight = 0;
		customModePanel.setLayout(gl_composite_styletwo);
		//自定义源码的对应界面
		this.buildCustomCodePanel(customModePanel);
	}


	/**
	 * 构建标准图标模式时对应面板预览
	 * @param parent
	 */
	private void buildPreviewPanel(Composite parent){
		// The result is read by position: 0 the scroll composite, 1 the image viewer, 2 a
		// composite disposed here, 3 the hints container filled below.
		Object[] createPreviewArea = this.createPreviewArea(parent);
		scrollComposite = (KSScrollComposite) createPreviewArea[0];
		previewViewer = (ImageViewer) createPreviewArea[1];
		//对预览区域进行微调
		((Composite)createPreviewArea[2]).dispose();
		Composite hintsContainer = (Composite) createPreviewArea[3];
		GridLayout layout = this.frameUtil.createGridLayout(1);
		layout.marginTop = 15;
		hintsContainer.setLayout(layout);
		//温馨提示
		//title容器及内部内容
		Composite titleContainer = new Composite(hintsContainer, SWT.NONE);
		GridData gd = new GridData();
		Image titleImage = this.swtResources.getImage(R.industrial_hishu);
		gd.widthHint = titleImage.getBounds().width;
		gd.heightHint = titleImage.getBounds().height;
		titleContainer.setLayoutData(gd);
		// The title container is shaped to the outline of its image, and its size hints equal the
		// image bounds so shape and layout agree.
		Region region = KSUtil.getRegion(titleImage);
		titleContainer.setRegion(region);
		region.dispose();
		titleContainer.setBackgroundImage(titleImage);
		titleContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gd_titleContainer = frameUtil.createGridLayout(1);
		gd_titleContainer.marginLeft = 10;
		titleContainer.setLayout(gd_titleContainer);
		CLabel titleLabel = this.projectGuiUtil.createCLabel(titleContainer, SWT.NONE, Messages.code_preview_tips);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		titleLabel.setForeground(swtResources.getColor(R.color_white));
		titleLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		//介绍容器及内部内容
		Composite introductionContainer = new Composite(hintsContainer, SWT.NONE);
		introductionContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		introductionContainer.setLayout(new GridLayout());
		this.projectGuiUtil.createStyledText(introductionContainer, Messages.code_group_tips, 23, 1);
	}

	/**
	 * 构建自定义图标模式样式
	 * @param parent
	 */
	private void buildCustomCodePanel(Composite parent) {
		Composite buildComposite = new Composite(parent, SWT.NONE);
		buildComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		buildComposite.setBackground(this.swtResources.getColor(R.color_blueef));
		buildComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		buildComposite.setLayout(gl_composite);
		this.createSectionHeader(buildComposite, Messages.code_customcode);
		Composite composite_codestyle = new Composite(buildComposite, SWT.NONE);
		GridData gd_composite_codestyle = new GridData(GridData.FILL_HORIZONTAL);
		gd_composite_codestyle.horizontalSpan = 2;
		gd_composite_codestyle.heightHint = 90;
		composite_codestyle.setLayoutData(gd_composite_codestyle);
		GridLayout gl_composite_codestyle = this.frameUtil.createGridLayout(1);
		gl_composite_codestyle.marginLeft = 25;
		composite_codestyle.setLayout(gl_composite_codestyle);
		//源码文本框
		GridData gd_text_1 = new GridData(GridData.FILL_BOTH);
		Text text = projectGuiUtil.createText(composite_codestyle, SWT.BORDER|SWT.WRAP|SWT.V_SCROLL, null, null, null, true);
		text.setBackground(swtResources.getColor(R.color_white));
		text.setLayoutData(gd_text_1);
		//绑定字段名
		text.setData("name", "groupCode");
		//选择设置客服分组
		this.createSectionHeader(buildComposite, Messages.auto_selectservice);
		//指定-级客服分组
		customServiceGroup = new GenerateCodeServiceGroup(buildComposite).setController(getCodeCtrl());
		PrintInfoUtil.printTask("-----------showCustomGroup-----");
		// During the first build initialized is still false, so this runs only if the panel is
		// built after loading; otherwise reset fills the group.
		if(initialized && currentForm!=null){
			customServiceGroup.setSelectedGroups(currentForm.getCustomGroupIds()).setLanguageType(currentForm.getLanguageType()).reset();
		}
	}

	/**
	 * 构建自定义图标模式时对应面板预览（即温馨提示内容窗口）
	 * @param parent
	 */
	private void buildCustomTipsPanel(Composite parent){
		parent.setBackground(this.swtResources.getColor(R.color_white));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		//title容器及内部内容
		Composite titleContainer = new Composite(parent, SWT.NONE);
		titleContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleContainer.setBackgroundImage(swtResources.getImage(R.code_rightbak));
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 15;
		titleContainer.setLayout(layout);
		//温馨提示
		GridData gd = new GridData();
		Composite tipsTitleContainer = new Composite(titleContainer, SWT.NONE);
		Image titleImage = this.swtResources.getImage(R.industrial_hishu);
		gd.widthHint = titleImage.getBounds().width;
		gd.heightHint = titleImage.getBounds().height;
		tipsTitleContainer.setLayoutData(gd);
		Region region = KSUtil.getRegion(titleImage);
		tipsTitleContainer.setRegion(region);
		region.dispose();
		tipsTitleContainer.setBackgroundImage(titleImage);
		tipsTitleContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gd_titleContainer = frameUtil.createGridLayout(1);
		gd_titleContainer.marginLeft = 10;
		tipsTitleContainer.setLayout(gd_titleContainer);
		CLabel titleLabel = this.projectGuiUtil.createCLabel(tipsTitleContainer, SWT.NONE, Messages.code_group_tips_custom_title);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		titleLabel.setForeground(swtResources.getColor(R.color_white));
		titleLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		//介绍容器及内部内容
		Composite introductionContainer = new Composite(titleContainer, SWT.NONE);
		introductionContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		introductionContainer.setLayout(new GridLayout());
		this.projectGuiUtil.createStyledText(introductionContainer, Messages.code_group_tips_custom, 23, 1);
		//textarea文本框
		StyledText tipText = this.projectGuiUtil.createStyledText(parent, SWT.MULTI|SWT.READ_ONLY|SWT.H_SCROLL|SWT.V_SCROLL);
		tipText.setText(Messages.code_group_tips_custom_remark);
		tipText.setLeftMargin(5);
		tipText.setForeground(this.swtResources.getColor(R.color_gray72));
		tipText.setLayoutData(gd);
		tipText.setLineSpacing(5);
		GridData gd_tip_1 = new GridData(GridData.FILL_BOTH);
		gd_tip_1.horizontalIndent = 5;
		tipText.setLayoutData(gd_tip_1);
		//绑定右键复制数据功能
		Menu menu = new Menu(tipText);
		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(Messages.code_compycode);
		// Selects all text first so the copy places the whole remark on the clipboard, whatever
		// the user had selected.
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				tipText.selectAll();
				tipText.copy();
			}
		});
		tipText.setMenu(menu);
	}

	/*------------------------------------------------
	 * 事件处理代码部分
	 * -----------------------------------------------*/
	public void bindListeners(){
		// SWT also sends Selection to the radio losing its selection, so only the newly selected
		// button switches the mode.
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if(event.getSource() instanceof Button){
					Button button = (Button)event.getSource();
					if(button.getSelection()){
						switchIconMode(button);
					}
				}
			}
		};
		this.defaultIconButton.addSelectionListener(listener);
		this.customIconButton.addSelectionListener(listener);
		PrintInfoUtil.printTask("-----------hasInit-----");
		// Must be set before initData, because reset, reached at the end of refreshItems, returns
		// early while this is false.
		initialized = true;
		Composite composite = this.getCodeShell().getSelectedCodeItem();
		// The breadcrumb is updated only when a code item with its basic config exists; initData
		// repeats these checks and reports an error otherwise.
		if(composite!=null){
			Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm)composite.getData("value");
			if(basicCfg!=null){
				this.updateNavigation(new String[]{basicCfg.getCodeName(),Messages.code_guiset,Messages.code_groupicons});
			}
		}
		this.initData();
	}

	@Override
	public void initData() {
		try{
			Composite composite = this.getCodeShell().getSelectedCodeItem();
			if(composite==null) {
				KSPromptDialog.showErrorDefaultTitle(this.getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm)composite.getData("value");
			if(basicCfg==null){
				KSPromptDialog.showErrorDefaultTitle(this.getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			// A null cache means nothing is loaded yet and starts the background query; an empty
			// list goes straight to refreshItems, which then removes every language.
			List<Gc2GroupingIconForm> items = this.getCodeCtrl().getCachedGroupIcons();
			if(items!=null){
				this.refreshItems(items);
			}else{
				this.setProgressVisible(true);
				// The query runs on the job thread and widgets are touched only inside asyncExec.
				// A null or empty result skips the refresh; finally still hides the progress
				// unless the combo was disposed because the dialog closed meanwhile.
				new Job("initDatagroupicon"){
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try{
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("codeId", basicCfg.getCodeId());
							final List<Gc2GroupingIconForm> items = getCodeCtrl().queryGroupIcons(params);
							if(items!=null && items.size()>0){
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {refreshItems(items);}
								});
							}
						}catch (Exception e) {
							PrintInfoUtil.print(e);
							KSPromptDialog.showException(getFrameShell(), e, true);
						}finally{
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {if(languageCombo!=null && !languageCombo.isDisposed()) setProgressVisible(false);}
							});
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}

	private void refreshItems(List<Gc2GroupingIconForm> items){
		// Guards against a late async call after the dialog's widgets are disposed.
		if(items==null || languageCombo==null || languageCombo.isDisposed()) {return;}
		setProgressVisible(false);
		int i=0;
		// A removed item lets the next item take index i, so i only advances on a match. Example:
		// languages a, b, c with forms for a and c: a matches, i=1; b is removed and c moves to
		// index 1, matches, i=2, and the loop ends.
		while(i<languageCombo.getItemCount()){
			String languageType = (String)languageCombo.getData(i+"");
			if(languageType==null) {i++; continue;}
			boolean hasFound = false;
			for(Gc2GroupingIconForm item : items){
				if(languageType.equals(item.getLanguageType())){
					languageCombo.setData(languageType, item);
					hasFound = true;
					break;
				}
			}
			//未找到对应数据的语言从下拉框中移除，下标不变
			if(hasFound){
				i++;
			}else{
				SWTUtil.removeComboItem(languageCombo, i);
			}
		}
		// The hasInit flag on the combo makes sure the language listener is added once, even when
		// refreshItems runs again.
		if(languageCombo.getData("hasInit")==null){
			this.languageCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					reset();
				}
			});
			this.languageCombo.setData("hasInit", true);
		}
		this.reset();
	}

	@Override
	public void reset(){
		if(!this.initialized){ return;}
		// getSelectionIndex gives -1 when nothing is selected; a missing language type leaves the
		// widgets unchanged.
		String languageType = (String)languageCombo.getData(languageCombo.getSelectionIndex()+"");
		if(languageType==null){return;}
		Gc2GroupingIconForm form = (Gc2GroupingIconForm)languageCombo.getData(languageType);
		// No form for this language means the data is not loaded, so initData fetches it and calls
		// back into reset.
		if(form==null) {this.initData(); return;}

		if(pendingBindComposite!=null){
			// A pending container is filled once from the form and then cleared.
			this.frameUtil.fillControls(pendingBindComposite, KSUtil.setBean2Map(form));
			pendingBindComposite = null;
		}
		// Reselecting the same language returns here so unsaved edits in the widgets are not
		// overwritten with stored values.
		if(form!=null && currentForm==form) {return;}
		if(currentForm!=null && form!=currentForm){
			// collectForm writes the widgets into the previous currentForm, the same object stored
			// in the combo under its language, so those edits survive the switch.
			this.collectForm();
		}
		boolean showCustom = KSUtil.isTrue(form.getHasCustom());
		// The mode is switched before filling so the matching stack pages are shown when the
		// values arrive.
		this.switchIconMode(showCustom?customIconButton:defaultIconButton);

		this.frameUtil.fillControls(groupingPanel, KSUtil.setBean2Map(form));
		this.customIconButton.setSelection(showCustom);
		this.defaultIconButton.setSelection(!showCustom);

		Boolean hasClose = (Boolean)form.getHasClose();
		if(closeText!=null)closeText.setEnabled(KSUtil.isTrue(hasClose));

		currentForm = form;

		// Programmatic filling does not fire Selection, so the combos are notified to run their
		// selection listeners for the values just set.
		if(this.templateCombo!=null) this.templateCombo.notifyListeners(SWT.Selection, null);
		if(this.typeCombo!=null) this.typeCombo.notifyListeners(SWT.Selection, null);

		if(this.defaultServiceGroup!=null){
			// Both service groups are reloaded with this language's group id strings.
			this.defaultServiceGroup.setMemberPanelVisible(true).setSelectedGroups(form.getDefaultGroupIds()).setLanguageType(languageType).reset();
		}
		if(this.customServiceGroup!=null){
			this.customServiceGroup.setMemberPanelVisible(true).setSelectedGroups(form.getCustomGroupIds()).setLanguageType(languageType).reset();
		}

		//更新预览
		this.updateTemplatePreview(groupingModelPanel);
	}

	@Override
	public boolean saveOrUpate() {
		// Flushes the visible language's edits into its form before every language's form is
		// gathered.
		this.collectForm();

		List<Gc2GroupingIconForm> items = new ArrayList<Gc2GroupingIconForm>();
		for(int i=0;i<languageCombo.getItemCount();i++){
			String languageType = (String)languageCombo.getData(i+"");
			// Index keys with no language type are skipped, and so are languages with no form
			// attached.
			if(languageType==null) {continue;}
			Gc2GroupingIconForm form = (Gc2GroupingIconForm)languageCombo.getData(languageType);
			if(form!=null){
				items.add(form);
			}
		}
		// Returns true in all cases; with no forms nothing is sent and the dialog stays open,
		// otherwise the callback closes it after the update.
		if(items.size()>0){
			this.getCodeCtrl().updateGroupIcons(items, this, new KsCommCommandImpl(this) {
				@Override
				public void execute(Object obj) {
					GenerateCodeGroupIcon.this.close();
				}
			});
		}
		return true;
	}

	/**
	 * 收集当前表单数据
	 */
	private void collectForm(){
		// Creates a form when none was loaded yet, so the collected values always have a target.
		if(this.currentForm==null){
			this.currentForm = new Gc2GroupingIconForm();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		this.frameUtil.collectFormData(this.groupingPanel, map);

		// When a field is collected as a list of values, the translator keeps element 0 if the
		// standard radio is selected and element 1 otherwise, so the active mode decides the
		// single stored value.
		SWTUtil.map2Bean(map, currentForm, new SWTUtil.Map2BeanListTranslate() {
			@Override
			public Object translate(Collection list) {
				List<Object> newList = (List<Object>)list;
				return defaultIconButton.getSelection()?newList.get(0):newList.get(1);
			}
		});
		if(this.defaultServiceGroup!=null){
			// Selected service groups are stored as one ':'-joined string, the form reset passes
			// back to setSelectedGroups.
			currentForm.setDefaultGroupIds(defaultServiceGroup.buildGroupString(":"));
		}
		if(this.customServiceGroup!=null){
			currentForm.setCustomGroupIds(customServiceGroup.buildGroupString(":"));
		}
		// Set last from the radio, so it overrides any hasCustom value that map2Bean wrote.
		currentForm.setHasCustom(customIconButton.getSelection());
	}

	@Override
	public String getValidationError() {
		// No validation: this page never reports an error.
		return null;
	}

}
