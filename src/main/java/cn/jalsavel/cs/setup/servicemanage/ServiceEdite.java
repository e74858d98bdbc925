/*
 * Builds a settings dialog for adding or editing one customer-service agent, with a left
 * navigation list that switches between a basic page and an advanced page inside a StackLayout.
 * Each page is built lazily the first time it is shown and then filled from the agent form held by
 * the dialog. Input controls are tagged with field names so frameUtil can fill them from, and
 * collect them back into, maps keyed by the agent form's property names. On save, the dialog
 * validates the fields, copies the collected values into the same agent form and passes it to the
 * manage controller, whose callbacks run asynchronously.
 */
package cn.jalsavel.cs.setup.servicemanage;

import widgets.custom.nav.tab.folder.TabFolderRenderer;
import widgets.custom.nav.tab.folder.TabFolder;
import widgets.custom.nav.tab.folder.TabItem;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.ConnectType;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McCustomerInfoManagerForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps one agent form for its whole life: fillData reads from it, and saveOrUpate writes the
 * edited values back into that same object before sending it.
 */
public class ServiceEdite extends ServiceSmallPublic implements SetData {
/**客服form*/
private McCustomerInfoManagerForm customerForm;
/**
 * Supplies the current logged-in agent, the memory service used for privilege checks, and the
 * asynchronous site loading and saving calls.
 */
private ServiceManageCtrl manageCtrl;
/**部门列表*/
private List<McDepartmentInfoForm> departments;

/**登录名*/
private String originalLoginName;

/**
 * Stacks the two page composites in pageContainer; showPage swaps the visible one by setting
 * topControl and laying out again.
 */
private StackLayout pageLayout;
private Composite pageContainer;//容器
/*****基础设置页面板：nav*******/
/**基础设置nav*/
private Composite basicNavItem;
/**高级设置nav*/
private Composite highNavItem;
/**selected nav*/
private Composite selectedNavItem;

/**
 * Kept together with selectedNavItem so that the previous label and icon can be reset to the
 * unselected look when another item is chosen.
 */
private CLabel selectedNavLabel;

/**基础设置表单form*/
private Composite basicForm;
/**姓名*/
private Text nameText;
/**昵称*/
private Text nicknameText;
/**登录名*/
private Text loginNameText;
/**新密码*/
private Text newPasswordText;
/**确认密码*/
private Text passwordText;
/**电子邮件*/
private Text emailText;
/**联系地址*/
private Text addressText;
/**电话*/
private Text phoneText;

/*****************高级设置页面板********************/
/**高级设置表单panel*/
private Composite highForm;
/**接待部门*/
private Combo deptCombo;
/**
 * Null until the advanced page is built; fillData checks for this before refreshing the scroll
 * layout.
 */
private KSScrollComposite scrollComposite;


/**坐席编辑页面*/
protected ServiceEdite(Shell shell, McCustomerInfoManagerForm customerForm, ServiceManageCtrl manageCtrl, List<McDepartmentInfoForm> departments) {
	super(shell);
	this.customerForm = customerForm;
	// Captured before any editing, so saveOrUpate can tell whether the login name changed even
	// though the form's own value gets overwritten.
	this.originalLoginName = customerForm.getLoginName();
	this.manageCtrl = manageCtrl;
	this.departments = departments;
}

@Override
public void initShellLayout(Shell shell) {
	// Fixed dialog size in pixels (width 600, height 450).
	shell.setSize(600, 450);
}

@Override
public void createInnerContent(Composite parent) {
	// Created before createNavigation runs, because selecting the default nav item calls showPage,
	// which sets pageLayout.topControl right away.
	pageLayout = new StackLayout();
	Composite contentPanel = new Composite(parent, SWT.NONE);
	contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
	// Three columns from left to right: the navigation panel, a one-pixel separator label, and the
	// page container.
	contentPanel.setLayout(frameUtil.createGridLayout(3));
	
	//nav
	Composite leftPanel = new Composite(contentPanel, SWT.NONE);
	leftPanel.setLayout(new FillLayout());
	GridData gdLeft = new GridData(GridData.FILL_VERTICAL);
	gdLeft.widthHint = 160;
	leftPanel.setLayoutData(gdLeft);
	leftPanel.setBackground(swtResources.getColor(R.color_grayf1));
	leftPanel.setBackgroundMode(SWT.INHERIT_FORCE);
	
	// The 1-pixel-wide label that fills vertically acts as a divider line between the navigation
	// panel and the pages.
	GridData gdCenter = new GridData(GridData.FILL_VERTICAL);
	gdCenter.widthHint = 1;
	projectGuiUtil.createLabel(contentPanel).setLayoutData(gdCenter);
	
	//page
	pageContainer = new Composite(contentPanel, SWT.NONE);
	pageContainer.setLayout(pageLayout);
	pageContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
	
	// Must run after pageContainer exists, since each nav item creates its page composite inside
	// it and selecting the first item shows that page.
	createNavigation(leftPanel, pageContainer);

	createEmptyPage(pageContainer);
	
	createButtonBar(parent);
}

/**Tab导航容器*/
private void createNavigation(Composite parent, Composite pageContainer) {
	// A single tab item whose body hosts the vertical list of navigation entries.
	TabFolder tabFolder = new TabFolder(parent, 2);
	tabFolder.setRenderer(new TabFolderRenderer());
	TabItem tabItem = new TabItem(tabFolder, 16777282);
	tabItem.setText(Messages.service_addservice_title);
	tabItem.getBody().setLayout(new FillLayout());
	tabItem.setImage(swtResources.getImage(R.cm_listWin));
	
	Composite leftPanel = new Composite(tabItem.getBody(), SWT.NONE);
	leftPanel.setLayout(frameUtil.createGridLayout(1));
	
	//默认选中基础设置
	basicNavItem = createNavItem(leftPanel, pageContainer, Messages.bar_basesetup);
	// The item keeps its label under the "value" data key; the label is needed so that selection
	// can recolour it.
	CLabel navLabel = (CLabel) basicNavItem.getData("value");
	selectNavItem(basicNavItem, navLabel);
	// Created after the basic item has been selected, so only the basic page is built at startup;
	// the advanced page waits for its first click.
	highNavItem = createNavItem(leftPanel, pageContainer, Messages.bar_highsetup);
}

/**添加导航项*/
private Composite createNavItem(Composite parent, Composite pageContainer, String name) {
	//nav菜单项
	final Composite navItem = new Composite(parent, SWT.NONE);
	GridData navItemGd = new GridData(GridData.FILL_HORIZONTAL);
	navItemGd.heightHint = 26;
	navItem.setLayoutData(navItemGd);
	GridLayout navItemGl = new GridLayout(3, false);
	navItemGl.marginLeft = 15;
	navItem.setLayout(navItemGl);
	navItem.setBackgroundMode(SWT.INHERIT_FORCE);
	
	Label navIconLabel = projectGuiUtil.createLabel(navItem, SWT.RIGHT);
	GridData ngd = new GridData(SWT.BEGINNING, GridData.CENTER, false, true);
	ngd.widthHint = 12;
	navIconLabel.setLayoutData(ngd);
	navIconLabel.setImage(swtResources.getImage(R.code_circle));
	
	final CLabel navLabel = projectGuiUtil.createCLabel(navItem, SWT.NONE, name);
	navLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, true));
	// The label keeps its icon under the "name" key so that selectNavItem can swap the circle
	// image when the selection changes.
	navLabel.setData("name", navIconLabel);
	
	// The same listener goes on both the row composite and its label, so a click anywhere on the
	// row selects it.
	final MouseClickListener navClickListener = new MouseClickListener() {
		public void mouseDown(MouseEvent e) {
			selectNavItem(navItem, navLabel);
		}
	};
	navItem.addMouseListener(navClickListener);
	navLabel.addMouseListener(navClickListener);
	navItem.setData("value", navLabel);
	
	//添加面板
	if(pageContainer != null){
		Composite content = new Composite(pageContainer, SWT.NONE);
		content.setLayout(frameUtil.createGridLayout(1));
		// On the nav item, "name" holds its own page composite; showPage reads it back to decide
		// what to build and display.
		navItem.setData("name", content);
	}
	
	return navItem;
}

private void selectNavItem(Composite navItem, CLabel navLabel){
	// Clicking the item that is already selected does nothing, so its page is not laid out again.
	if(navItem == null || navItem.equals(selectedNavItem)) return ;
	// Puts the previously selected row back to no background image, black text and the plain
	// circle icon.
	if(selectedNavItem != null && !selectedNavItem.isDisposed()){
		selectedNavItem.setBackgroundImage(null);
		Label navIconLabel = (Label) selectedNavLabel.getData("name");
		selectedNavLabel.setForeground(swtResources.getColor(R.color_black));
		navIconLabel.setImage(swtResources.getImage(R.code_circle));
	}
	
	selectedNavItem = navItem;
	selectedNavLabel = navLabel;
	
	// Gives the new selection the highlighted background, the selected icon and white text before
	// its page is shown.
	Label navIconLabel = (Label) navLabel.getData("name");
	navItem.setBackgroundImage(swtResources.getImage(R.code_sel));
	navIconLabel.setImage(swtResources.getImage(R.code_circleSel));
	navLabel.setForeground(swtResources.getColor(R.color_white));
	
	showPage(navItem);
}

/**显示页面*/
private void showPage(Composite navItem){
	if(navItem == null) return ;
	// An empty page means this item has not been shown before; each page is built and filled only
	// once, and later visits just bring it to the top.
	Composite page = (Composite) navItem.getData("name");
	Control[] children = page.getChildren();
	PrintInfoUtil.print("-------------children: "+children.length);
	if(children == null || children.length < 1){
		if(basicNavItem == navItem){
			createBasicForm(page);
			page.layout();
			// Only the basic page is filled here; the advanced page is filled later, from the
			// site-loading callback in createHighSetupForm.
			fillData(navItem);
		}else if(highNavItem == navItem){
			createHighSetupForm(page);
			page.layout();
		}
	}
	// Switches the stack to this page; pageContainer.layout() is needed for the StackLayout to
	// show the new top control.
	pageLayout.topControl = page;
	pageContainer.layout();
}

/**创建基本设置panel*/
private void createBasicForm(Composite parent){
	basicForm = new Composite(parent, SWT.NONE);
	basicForm.setLayout(createFormLayout(2));
	basicForm.setLayoutData(new GridData(GridData.FILL_BOTH));
	basicForm.setBackground(swtResources.getColor(R.color_white));
	basicForm.setBackgroundMode(SWT.INHERIT_FORCE);
	
	boolean isEdite = true;
	// Login name and password fields are locked only for an agent marked as default or with role
	// id 1. For such an agent they stay editable if the RE_UPADMINPWD privilege check passes or
	// the logged-in agent is editing their own record; any other agent is always editable.
	if(customerForm != null && (NumberUtils.object2boolean(customerForm.getIsDefault()) || NumberUtils.isEqualsInt(1, customerForm.getRoleId()))){
		BaseCustInfoForm curCustomer = manageCtrl.getCurrentCustomer();
		isEdite = manageCtrl.memoryService.isVisitorOnline(Privileges.RE_UPADMINPWD.name()) || NumberUtils.isEqualsInt(curCustomer.getBaseCustomerId(), customerForm.getCustomerId());
	}

	//登录名
	loginNameText = createTextFieldWithMargin(Messages.base_loginname, SWT.NONE, 30, 1, "*", true, Messages.bar_loginname_tooltip);
	// The field names given here are the map keys that fillData fills from and saveOrUpate
	// collects into, so each one must match a property of the agent form.
	this.setFieldName(loginNameText, "loginName");
	loginNameText.setEnabled(isEdite);
	if(!isEdite) loginNameText.setBackground(swtResources.getColor(R.color_grayd3));
	
	//新密码
	newPasswordText = this.createTextFieldWithMargin(Messages.base_newpassword, SWT.PASSWORD, 15, 1, " ", true, Messages.base_newpassword_tip);
	// The new-password field is bound to the form's password property; fillData nulls that
	// property, so this field always starts empty.
	this.setFieldName(newPasswordText, "password");
	newPasswordText.setEnabled(isEdite);
	if(!isEdite) newPasswordText.setBackground(swtResources.getColor(R.color_grayd3));
	
	//确认密码
	passwordText = this.createTextFieldWithMargin(Messages.base_password, SWT.PASSWORD, 15, 1, null, true, Messages.base_password_tip);
	// The confirm-password field gets no field name, so it is neither filled nor collected; it is
	// only compared with the new password in getValidationError.
	passwordText.setEnabled(isEdite);
	if(!isEdite) passwordText.setBackground(swtResources.getColor(R.color_grayd3));
	
	//对外昵称
	nicknameText = this.createTextField(Messages.base_nickname, SWT.NONE, 1000, "*", true, Messages.bar_nickname_tooltip);
	this.setFieldName(nicknameText, "tagNickName");
	
	//姓名
	nameText = this.createTextField(Messages.base_name, SWT.NONE, 20, "*", false, null);
	this.setFieldName(nameText, "userName");
	
	//电子邮件
	emailText = this.createPlainTextField(Messages.base_email, SWT.NONE, 100);
	this.setFieldName(emailText, "email");
	
	//联系地址
	addressText = this.createPlainTextField(Messages.base_address, SWT.NONE, 200);
	this.setFieldName(addressText, "linkAddress");
	
	//电话
	phoneText = this.createPlainTextField(Messages.base_phone, SWT.NONE, 15);
	this.setFieldName(phoneText, "phone");
	
	//手机
	Text mobileText = this.createPlainTextField(Messages.base_mobile, SWT.NONE, 15);
	this.setFieldName(mobileText, "mobile");
	// Limits the mobile field to digits, at most 15.
	SWTUtil.setTextDigitsListener(mobileText, 15);
	
	// 签名
	projectGuiUtil.createRightLabel(basicForm, Messages.base_signature + "：");
	Text signatureText = projectGuiUtil.createText(basicForm, SWT.BORDER | SWT.MULTI | SWT.WRAP);
	signatureText.setBackground(swtResources.getColor(R.color_white));
	this.setFieldName(signatureText, "signature");
	signatureText.setTextLimit(100);
	// Fixed size for the multi-line signature box, 311 by 49 pixels, with its text capped at 100
	// characters.
	GridData signatureTextGd = new GridData(311, 49);
	signatureText.setLayoutData(signatureTextGd);
	
	// Attached after every field exists so that the recursive walk reaches all of the page's
	// controls.
	addKeyListenerRecursive(basicForm);
}

/**创建输入框*/
private Text createTextField(String label, int type, int textLimit, String star, boolean containsHelp, String tip){
	// Same as createTextFieldWithMargin but with a fixed left margin of 13 instead of the 1 used
	// by the login and password rows.
	return createTextFieldWithMargin(label, type, textLimit, 13, star, containsHelp, tip);
}

/**创建输入框*/
private Text createTextFieldWithMargin(String label, int type, int textLimit, int marginLeft, String star, boolean containsHelp, String tip){
	// Each call adds exactly two cells to the two-column basicForm: a right-aligned container with
	// the required marker and the caption, and a container with the input and a trailing help
	// widget. This keeps these rows aligned with the plain label/text pairs.
	Composite fieldContainer = new Composite(basicForm, SWT.NONE);
	GridLayout fieldGl = frameUtil.createGridLayout(2);
	fieldGl.verticalSpacing = 10;
	fieldGl.horizontalSpacing = 5;
	fieldGl.marginLeft = marginLeft;
	fieldContainer.setLayout(fieldGl);
	
	fieldContainer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	
	// A star value of "*" is drawn in red as a required marker; the " " passed for the new
	// password leaves the column width without showing a mark.
	Label star_lb = projectGuiUtil.createRightLabel(fieldContainer, KSUtil.getString(star));//必填标记
	if(KSUtil.isNotEmpty(star)) star_lb.setForeground(swtResources.getColor(R.color_red));
	projectGuiUtil.createRightLabel(fieldContainer, label+"：");
	
	Composite labelContainer = new Composite(basicForm, SWT.NONE);
	GridLayout fieldlabelGl = frameUtil.createGridLayout(2);
	fieldlabelGl.horizontalSpacing = 5;
	labelContainer.setLayout(fieldlabelGl);
	
	Text text = projectGuiUtil.createText(labelContainer, type | SWT.BORDER, textLimit, null);
	text.setLayoutData(createInputLayoutData());
	// The nickname row gets a clickable link that opens the preview for CM_LS_NICKNAME instead of
	// a help icon.
	if(Messages.base_nickname.equals(label)){
		CLabel tipLb = projectGuiUtil.createCLabelLink(labelContainer, SWT.RIGHT, Messages.service_consultchat, null);
		tipLb.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e){
				CLabel label = (CLabel) e.widget;
				MainCtrl.getInstance().openPreviewUrl(PreviewKeys.CM_LS_NICKNAME.name(), label);
			}
		});
	}else {
		// Without help, an empty label still fills the second cell so that the two-column grid
		// inside the container stays aligned.
		if(containsHelp){
			Label helpLb = projectGuiUtil.createLabel(labelContainer);
			helpLb.setImage(swtResources.getImage(R.base_help));
			helpLb.setToolTipText(tip);
		}else projectGuiUtil.createLabel(labelContainer);//占位符
	}
	
	return text;
}

/**创建输入框*/
private Text createPlainTextField(String label, int type, int textLimit){
	// Adds a caption and a text box straight into basicForm, using both of its columns with no
	// marker or help cell.
	projectGuiUtil.createRightLabel(basicForm, label + "：");
	Text text = projectGuiUtil.createText(basicForm, type | SWT.BORDER, textLimit, null);
	text.setLayoutData(this.createInputLayoutData());
	return text;
}

/**标识输入控件属性名*/
private void setFieldName(Control control, String fieldName){
	// Disposed controls are skipped because setData on a disposed widget would throw.
	if(control == null || control.isDisposed()) return ;
	control.setData("name", fieldName);
}

public GridData createInputLayoutData(){
	// Fixed 170 by 15 pixel input size shared by the text fields of the basic page.
	GridData inputGd = new GridData();
	inputGd.widthHint = 170;
	inputGd.heightHint = 15;
	return inputGd;
}

public GridLayout createFormLayout(int numColumns){
	GridLayout gl = new GridLayout(numColumns, false);
	gl.marginTop = 10;
	gl.marginLeft = 25;
	gl.marginRight = 15;
	gl.verticalSpacing = 10;
	return gl;
}

/**创建高级设置panel*/
private void createHighSetupForm(Composite parent){
	// A FillLayout lets the scroll composite take the whole page; highForm is its scrollable
	// content.
	parent.setLayout(new FillLayout());
	scrollComposite = new KSScrollComposite(parent, false, SWT.V_SCROLL);
	highForm = scrollComposite.getContent();
	highForm.setLayout(frameUtil.createGridLayout(1));
	highForm.setBackground(swtResources.getColor(R.color_white));
	highForm.setBackgroundMode(SWT.INHERIT_FORCE);
	
	LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
	// The reception block with the numeric limit field (at most 3 digits) is added only when the
	// AF_OC_JBZDFP check is true and AF_OC_AUTODISTRIBUTE is false.
	boolean isAutoAccept = memoryService.isVisitorBlocked(IncrementServices.AF_OC_JBZDFP.name());
	boolean autoDistribute = memoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTODISTRIBUTE.name());
	
	//接待设置
	if(isAutoAccept && !autoDistribute){
		this.createTitleLabel(highForm, Messages.service_setreceive);
		Composite receivePanel = new Composite(highForm, SWT.NONE);
		receivePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout receivePanelGl = new GridLayout(2, false);
		receivePanelGl.marginLeft = 30;
		receivePanel.setLayout(receivePanelGl);
		
		projectGuiUtil.createRightLabel(receivePanel, Messages.service_automode + "：");
		Text limitNumText = projectGuiUtil.createText(receivePanel, SWT.BORDER);
		SWTUtil.setTextDigitsListener(limitNumText, 3);
		this.setFieldName(limitNumText, "limitNum");
		projectGuiUtil.createStyledText(receivePanel, Messages.service_automodeti, SWT.NONE, 2);
	}
	
	//接入设置
	boolean canSellData = memoryService.isVisitorBlocked(IncrementServices.AF_OC_CONNTYPE.name()) || IncrementServices.AF_OC_CONNTYPE.getIsSell();
	// The connection-type block appears when the AF_OC_CONNTYPE check is true or that service is
	// marked as sold.
	if(canSellData){
		this.createTitleLabel(highForm, Messages.service_connectway);
		
		Composite connectPanel = new Composite(highForm, SWT.NONE);
		connectPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout receivePanelGl = new GridLayout(2, false);
		receivePanelGl.marginLeft = 30;
		connectPanel.setLayout(receivePanelGl);
		
		// The ROBOT connect type is offered in both combos only when either the AF_WISDOMROBOT or
		// the AF_OC_AUTOTG check is true; SHORTMSG is never offered.
		boolean offlineRobot = memoryService.isVisitorBlocked(IncrementServices.AF_WISDOMROBOT.name()) || memoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTOTG.name());
		
		projectGuiUtil.createRightLabel(connectPanel, Messages.service_offline + "：");
		Combo offlineCombo = projectGuiUtil.createCombo(connectPanel);
		this.setFieldName(offlineCombo, "offlineConnectType");
		// Items are added in enum order but with some types skipped, so combo positions differ
		// from enum ordinals.
		int off_index = 0;
		for(ConnectType connect : ConnectType.values()){
			if((offlineRobot || !ConnectType.ROBOT.name().equals(connect.name())) && !ConnectType.SHORTMSG.name().equals(connect.name())){
				offlineCombo.add(KSUtil.getString(connect.getName()));
				// Maps the combo position as a string ("0", "1", ...) to the enum constant name.
				// Skipped constants do not use up an index, so kept entries always have
				// consecutive keys.
				offlineCombo.setData(off_index+"", KSUtil.getString(connect.name()));
				off_index++;
			}
		}
		
		projectGuiUtil.createRightLabel(connectPanel, Messages.service_leavebusy + "：");
		Combo busyCombo = projectGuiUtil.createCombo(connectPanel);
		this.setFieldName(busyCombo, "busyConnectType");
		int busy_index = 0;
		for(ConnectType connect : ConnectType.values()){
			if((offlineRobot || !ConnectType.ROBOT.name().equals(connect.name())) && !ConnectType.SHORTMSG.name().equals(connect.name())){
				busyCombo.add(KSUtil.getString(connect.getName()));
				busyCombo.setData(busy_index+"", KSUtil.getString(connect.name()));
				busy_index++;
			}
		}
	}
	
	//所在部门
	this.createTitleLabel(highForm, Messages.service_department);
	Composite departmentPanel = new Composite(highForm, SWT.NONE);
	departmentPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	GridLayout departmentPanelGl = new GridLayout(2, false);
	departmentPanelGl.marginLeft = 30;
	departmentPanel.setLayout(departmentPanelGl);
	
	projectGuiUtil.createRightLabel(departmentPanel, Messages.service_servicedepartment + "：");
	deptCombo = projectGuiUtil.createCombo(departmentPanel);
	GridData ddgl = new GridData();
	ddgl.widthHint = 100;
	deptCombo.setLayoutData(ddgl);
	this.setFieldName(deptCombo, "deptId");
	
	//所属网站
	this.createTitleLabel(highForm, Messages.service_website);
	final Composite in_sitePanel = new Composite(highForm, SWT.NONE);
	in_sitePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
	GridLayout sitePanelGl = new GridLayout(3, true);
	sitePanelGl.marginLeft = 30;
	sitePanelGl.horizontalSpacing = 12;
	in_sitePanel.setLayout(sitePanelGl);
	
	//请求网站数据
	setProgressVisible(true);
	// Site checkboxes depend on data fetched asynchronously, so this page is filled from the
	// callback rather than from showPage.
	manageCtrl.loadCompanySites(new KsCommCommandImpl(this) {
		@Override
		public void onSuccess(Object out) {
			List<McCompanySiteInfoForm> companySites = (List<McCompanySiteInfoForm>) out;
			// One checkbox per site, all sharing the "siteIds" field name and each holding its
			// site id under "value", so that collecting the page yields the list of checked ids.
			for(McCompanySiteInfoForm site : companySites){
				final String siteName = site.getSiteName();
				final Button chekbutton = ResourceUiInterface.projectGuiUtil.createButton(in_sitePanel, SWT.CHECK, siteName, null);
				setFieldName(chekbutton, "siteIds");
				chekbutton.setToolTipText(siteName);
				GridData chekGd = new GridData(GridData.FILL_HORIZONTAL);
				chekbutton.setLayoutData(chekGd);
				chekbutton.setData("value", site.getSiteId());
			}
			// Fills only after the checkboxes exist so that the agent's saved site ids can tick
			// them; the department combo is also filled in this call.
			fillData(highNavItem);
			in_sitePanel.layout();
			highForm.layout();
		}
		
		@Override
		public void doException(Throwable exp) {
			KSPromptDialog.showExceptionDefault(getFrameShell(), exp);
			// Even when loading fails, the loading state is cleared and the page is still filled
			// on the UI thread, so the department combo and other fields get their values without
			// any site checkboxes.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					setLoading(false);
					fillData(highNavItem);
				}
			});
		}
	});
	
	addKeyListenerRecursive(highForm);
}

/**
 * Does nothing; the pages are created lazily by showPage.
 */
private void createEmptyPage(Composite parent){
}

public void fillData(Composite navItem) {
	try {
		// With no agent form there is nothing to show, and both pages keep their defaults.
		if (customerForm == null) return;
		// Clearing the stored password keeps the password boxes empty, so a save without typing
		// one leaves the new-password value empty.
		customerForm.setPassword(null);
		// A null customer id means a new agent, which picks the add title; otherwise the update
		// title is used.
		if(customerForm.getCustomerId() == null) setCompactTitle(Messages.service_addservice);
		else setCompactTitle(Messages.service_updateservice);
		
		// When the external nickname is empty, it falls back to the internal nickname, so the
		// required nickname field starts with a value.
		if(KSUtil.isEmpty(customerForm.getTagNickName())) customerForm.setTagNickName(customerForm.getNickName());
		
		// Built fresh on each call from the current agent form, keyed by property name to match
		// the field names set on the controls.
		Map<String, Object> vMap = KSUtil.setBean2Map(customerForm);
	
		String siteIds = customerForm.getSiteIds();
		if(KSUtil.isNotEmpty(siteIds)){
			// The stored site-id string is turned into a list of integers so that the site
			// checkboxes can be matched against it; an empty string leaves the map value
			// untouched.
			vMap.put("siteIds", KSUtil.String2ListInteger(siteIds));
		}
	
		// Only the page for the given nav item is filled; each page calls this once, right after
		// it is built.
		if(basicNavItem == navItem){
			if(basicForm != null) frameUtil.fillControls(basicForm, vMap);
		}else if(highNavItem == navItem && highForm != null){
			// Department items are added here instead of when the combo is created, because this
			// runs only once per advanced page. Each position key maps to a department id, for
			// example "0" to the first department's id.
			if(departments != null){
				int index = 0;
				for (McDepartmentInfoForm w : departments) {
					deptCombo.add(KSUtil.getString(w.getDeptName()));
					deptCombo.setData(index + "", w.getDeptId());
					index++;
				}
			}
			
			// Runs after the combo items exist so that the saved deptId can pick the matching
			// entry.
			frameUtil.fillControls(highForm, vMap);
		}

		if (highForm != null) highForm.layout();
		if(scrollComposite != null) scrollComposite.refreshLayout();
	} catch (Throwable e) {
		// Any failure while filling is printed and swallowed, so a bad value leaves fields empty
		// instead of breaking the dialog.
		PrintInfoUtil.print(e);
	}
}

@Override
public void reset() {
	
}

/**
 * Always returns true. When validation fails it only hides the progress and shows the messages;
 * otherwise it writes the edited values into the agent form and starts an asynchronous save.
 */
@Override
public boolean saveOrUpate() {
	setProgressVisible(true);
	//数据校验
	String msg = this.getValidationError();
	// A non-null result holds every failed check, so all problems are shown in one prompt.
	if (msg != null) {
		setProgressVisible(false);
		KSValidateDialog.showPrompt(getShell(), msg);
	} else {
		// Captured before the collected values overwrite the form, so the success callback can
		// tell whether the site list changed.
		final String oldSiteIds = this.customerForm.getSiteIds();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only pages that were built are collected, so fields on a page never opened keep their
		// original values in the agent form.
		if(basicForm != null) frameUtil.collectValues(basicForm, map);
		SWTUtil.map2Bean(map,this.customerForm);
		
		// Collects into the same map that already holds the basic values. The second map2Bean uses
		// a translator that turns collected lists, such as the checked site ids, back into the
		// form's string form.
		if(highForm != null) frameUtil.collectValues(highForm, map);
		SWTUtil.map2Bean(map,this.customerForm,new SWTUtil.Map2BeanListTranslate() {
			@Override
			public Object translate(Collection result) {
				return KSUtil.list2String((List) result);
			}
		});
		
		final String newSiteIds = this.customerForm.getSiteIds();
		// getValidationError returns null when every check passes, and otherwise all failure
		// messages joined together.
		PrintInfoUtil.print("LimitNum===: "+customerForm.getLimitNum());
		// Compares the collected login name with the value captured in the constructor; the flag
		// is passed to the save call together with the form.
		final boolean isModifiedLogin = !KSUtil.getString(this.originalLoginName).equals(KSUtil.getString(customerForm.getLoginName()));
		manageCtrl.saveCustomerInfo(new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object out) {
			//修改了当前坐席自己的所属网站时关闭窗口
			if(newSiteIds != null && !"".equals(newSiteIds) && !newSiteIds.equals(oldSiteIds) && manageCtrl.getCurrentCustomer().getBaseCustomerId().equals(customerForm.getCustomerId())){
				close();
			}else KSPromptDialog.showPrompt(getFrameShell(), Messages.service_partthe, true);
		  }
		}, this.customerForm, isModifiedLogin);
	}
	return true;
}

/**
 * Reads the basic page's text fields directly, and the advanced page only when it has been built.
 * Every failed check appends its own message, so one call reports all problems.
 */
@Override
@SuppressWarnings("unchecked")
public String getValidationError() {
	StringBuffer sBuffer = new StringBuffer();
	// These fields all exist by the time this runs because the basic page is built when the dialog
	// opens.
	String name = KSUtil.getString(nameText.getText().trim());
	String nickname = KSUtil.getString(nicknameText.getText().trim());
	String loginName = KSUtil.getString(loginNameText.getText().trim());
	String newPassword = KSUtil.getString(newPasswordText.getText().trim());
	String password = KSUtil.getString(passwordText.getText().trim());
	String email = KSUtil.getString(emailText.getText().trim());
	String phone = phoneText.getText().trim();
	
	// 校验长度
	if (loginName.length() < 1 || loginName.length() > 30) {
		// Length is counted in characters: an empty login name or one of 31 characters fails here,
		// and the word-character check runs only when the length is 1 to 30.
		sBuffer.append(KSValidateDialog.lengthRangeMessage(Messages.base_loginname, 1, 30));
	} else if(!KSValidateUtil.isWordChars(loginName)){
		sBuffer.append("【" + Messages.base_loginname + "】" + Messages.bar_loginname_valid + "\n");
	}

	
	// A nickname that is not empty but becomes blank once Html2Text strips the markup is rejected,
	// and the length check is then skipped.
	String validStr = HtmlUtil.Html2Text(nickname).trim();
	// Length is measured in UTF-8 bytes, so a character outside ASCII counts as several bytes; 334
	// characters of 3 bytes each make 1002 bytes, which exceeds the 1000 limit.
	int nicknameLength = EncodingUtil.getBytes(nickname, "UTF-8").length;
	if(KSUtil.isEmpty(validStr) && KSUtil.isNotEmpty(nickname)) sBuffer.append("【").append(Messages.base_nickname).append("】").append("值不能设置为纯标签");
	else if (nicknameLength < 1 || nicknameLength > 1000) {
		sBuffer.append(KSValidateDialog.lengthRangeMessage(Messages.base_nickname, 1, 1000));
	}

	if (name.length() < 1 || name.length() > 20) {
		sBuffer.append(KSValidateDialog.lengthRangeMessage(Messages.base_name, 1, 20));
	}

	// An empty new password skips this check; otherwise 6 to 15 characters are needed, so "abc"
	// (3) fails and "abcdef" (6) passes.
	if (newPassword.length() != 0 && (newPassword.length() < 6 || newPassword.length() > 15)) {
		sBuffer.append("【"+Messages.base_newpassword + "】：").append(Messages.base_newpawdtip).append("\n");
	}
	
	// An empty phone passes. Otherwise it must be runs of digits, each optionally followed by one
	// "+" and any number of "-": "86+010-1234" matches, while "+86" fails because it starts with
	// "+", and "010 1234" fails on the space.
	if(KSUtil.isNotEmpty(phone) && !phone.matches("(\\d+[\\+]?[\\-]*)*")){
		sBuffer.append(KSValidateDialog.invalidFormatMessage(Messages.base_phone));
	}

	// Compares the trimmed new and confirm passwords; two empty fields are equal and pass.
	if (!newPassword.equals(password)) {
		sBuffer.append(KSUtil.getPromptingString(Messages.base_different,"【" + Messages.base_newpassword + "】", "【" + Messages.base_password + "】")+"\n");
	}
			
	if(KSUtil.getServiceSpechars(name)){
		sBuffer.append("【"+Messages.base_name+"】" + Messages.service_nosign + "\n");
	}
	
	if(KSUtil.isNotEmpty(email) && !KSValidateUtil.isEmail(email)){
		sBuffer.append(KSValidateDialog.invalidEmailMessage(Messages.base_email));
	}

	Map<String, Object> map = new HashMap<String, Object>();
	//新增坐席时校验网站和密码
	if(this.customerForm.getCustomerId() == null) {
		// A new agent needs at least one site. If the advanced page was built, the checkboxes are
		// collected; if it was never opened, the form's stored site ids are checked instead. A
		// password is also required.
		if(highForm != null && highForm.getChildren().length != 0){
			frameUtil.collectValues(highForm, map);
			if(map.get("siteIds")==null){
				sBuffer.append(KSValidateDialog.notEmptyMessage(Messages.service_website));
			}
		}else if(KSUtil.isEmpty(this.customerForm.getSiteIds())){
			sBuffer.append(KSValidateDialog.notEmptyMessage(Messages.service_website));
		}
		
		// A new agent cannot be created with an empty password, although an existing agent may
		// leave it empty.
		if("".equals(newPassword)){
			sBuffer.append(Messages.service_addcustomernopwd+"\n");
		}
		
	}else {
		//修改坐席信息
		if(highForm != null && highForm.getChildren().length > 0){
			// When an existing agent is edited, the site check applies only when the advanced page
			// was opened; if it never was, the stored sites are kept untouched.
			frameUtil.collectValues(highForm, map);
			if(map.get("siteIds")==null){
				sBuffer.append(KSValidateDialog.notEmptyMessage(Messages.service_website));
			}
		}
	}
	

	// An empty buffer means every check passed.
	if (sBuffer.length() == 0) return null;
	else return sBuffer.toString();
}

@Override
public void initData() {
	
}
}
