/*
 * Builds the service-management window: a toolbar of tabs above a content area whose StackLayout
 * shows one page at a time. Tabs are added according to the visitor's privileges and services.
 * Every tab click goes through showPage. showPage either opens a browser view or dialog, or lazily
 * builds a ServicePublic page inside the tab's container and raises it. Pages share one
 * ServiceManageCtrl created on first use by getManageCtrl, and closing the window asks that
 * controller to reload the customer list.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
public class ServiceManageShell extends KSFrame2015 {

	// Data keys under which each toolbar item is expected to carry its page class and its page
	// container; showPage reads both through these keys.
	private String classKey = "class";
	private String componentKey = "com";
	private ServiceManageCtrl manageCtrl;
	private StackLayout stackLayout;
	private Composite contentComposite;

	public ServiceManageShell(Composite parentFrame) {
		super(parentFrame.getShell(), 0);
		titleCentered = true;
		initWindow(Messages.bar_servicemanage);
	}

	@Override
	public void createBody(Composite bw) {

		GridData tempGridData = new GridData(GridData.FILL_HORIZONTAL);
		tempGridData.heightHint = 30;
		bodyCanvas.setLayoutData(tempGridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		// 各页面叠放，只显示当前选中的一个
		stackLayout = new StackLayout();

		bw.setData(KS.NAME, 10);
		// Every toolbar click is routed to showPage with the clicked item.
		KSToolBar toolBarComposite = new KSToolBar(bw) {
			@Override
			public void onItemClicked(Composite item) {
				showPage(item);
			}
		};

		contentComposite = new Composite(bw, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Each page container passed to the toolbar is a child of this composite; only the
		// StackLayout's topControl is drawn.
		contentComposite.setLayout(stackLayout);

		final LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();

		Composite tabItem1 = toolBarComposite.addItemWithClass(Messages.service_list, R.cm_list, contentComposite, ServiceList.class);
		toolBarComposite.addItemWithClass(Messages.group, R.cm_group, contentComposite, ServiceGroup.class);
		// The permission tab is added only when the memory service exists and reports the
		// privilege as online.
		if (LocalSourceCtrl.getInstance().getMemoryService() != null && LocalSourceCtrl.getInstance().getMemoryService().isVisitorOnline(Privileges.RE_MCUPCSPRI.toString()))
			toolBarComposite.addItemWithClass(Messages.service_permission, R.cm_permission, contentComposite, ServicePermission.class);

		// 增值服务：操作日志
		if (memoryService.isVisitorBlocked(IncrementServices.AF_OC_CSOPER.name()) || IncrementServices.AF_OC_CSOPER.getIsSell()) {
			// The operation-log tab appears when the service is reported blocked or is marked as
			// sold; either condition is enough.
			toolBarComposite.addItemWithClass(Messages.service_operationdiary, R.cm_diary, contentComposite, ServiceOperationDiary.class);
		}
		// 增值服务：客服登录日志，需有查询该功能的权限
		boolean isLoginlog = memoryService.isVisitorOnline(Privileges.RE_OCCONLOG.name()) && memoryService.isVisitorBlocked(IncrementServices.AF_OCCONLOG.name());
		// The login-log tab needs both the query privilege and the service check.
		if (isLoginlog) {
			// Nulls go where the other tabs pass a container and class, so a click on this item
			// reaches showPage's browser branch.
			toolBarComposite.addItemWithClassFlag(Messages.service_loginlog, R.cm_oclogin, null, null, true);
		}
		// Sends a synthetic mouse press to the service-list tab so the first page is selected when
		// the window opens.
		SWTUtil.doSwtEvent(tabItem1, SWT.MouseDown);

		addTwoButtons(bw, null, null);

	}

	public void showPage(Composite item) {
		if (item == null)
			return;
		// Items without a container open something outside the stack: the web login log when no
		// class is set, otherwise a dialog chosen by class; any failure is only printed.
		Class pageClass = (Class) item.getData(classKey);
		Composite stackComposite = (Composite) item.getData(componentKey);
		if (stackComposite == null) {// 没有页面容器的项：打开网页或对话框
			try {
				if (pageClass == null) {// 客服登录日志（网页）
					MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.loginlogweb.name());
				} else if (ServiceLoginAstrict.class.equals(pageClass)) {// 客服登录限制
					// Built reflectively on this window's shell, whereas the other two dialogs
					// take the parent shell.
					ServiceLoginAstrict serviceLoginAstrict = (ServiceLoginAstrict) pageClass.getConstructor(Shell.class, ServiceManageCtrl.class).newInstance(getShell(), getManageCtrl());
					serviceLoginAstrict.open();
				} else if (ServiceInvitationLimit.class.equals(pageClass)) {// 邀请限制
					ServiceInvitationLimit invitationLimit = new ServiceInvitationLimit(getParentShell(), getManageCtrl());
					invitationLimit.open();
				} else if (ServiceAccountSafety.class.equals(pageClass))  {
					ServiceAccountSafety serviceAccountSafety = new ServiceAccountSafety(getParentShell(), getManageCtrl());
					serviceAccountSafety.open();
				}
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		} else {// 切换到页面容器中的页面
			if (pageClass != null) {

				Control[] children = stackComposite.getChildren();
				// 埋点统计
				if (ServiceGroup.class.equals(pageClass)) {
					// Usage events are recorded for the group, permission and operation-log pages
					// each time they are shown; the service list records nothing.
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.SERVICEMANAGE_GROUPS.name(), PCBuryDotKeys.SERVICEMANAGE_GROUPS.label(), "1");
				} else if (ServicePermission.class.equals(pageClass)) {
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.SERVICEMANAGE_PRIVILEGE.name(), PCBuryDotKeys.SERVICEMANAGE_PRIVILEGE.label(), "1");
				} else if (ServiceOperationDiary.class.equals(pageClass)) {
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.SERVICEMANAGE_OPERATELOG.name(), PCBuryDotKeys.SERVICEMANAGE_OPERATELOG.label(), "1");
				}

				// A page is built on the first visit, or whenever the container holds no stored
				// page object; leftover children are disposed first so the new page is the
				// container's only content.
				if (children == null || children.length == 0 || stackComposite.getData("obj") == null) {
					try {
						if (children != null)
							for (Control child : children)
								child.dispose();
						// Each page class needs a public constructor taking the container, and
						// must extend ServicePublic for the cast.
						ServicePublic pageComponent = (ServicePublic) pageClass.getConstructor(Composite.class).newInstance(stackComposite);
						pageComponent.setManageCtrl(getManageCtrl());
						pageComponent.setManageShell(this);
						// Stored before initData, so a page whose loading throws is still reused
						// on the next visit rather than rebuilt.
						stackComposite.setData("obj", pageComponent);
						pageComponent.initData();
						stackComposite.layout();

					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				} else {
					// Revisiting a tab reuses the page but reloads its data through initData every
					// time.
					ServicePublic pageComponent = (ServicePublic) stackComposite.getData("obj");
					pageComponent.initData();
				}
				// The container is raised and the content area re-laid out only after the page is
				// ready.
				stackLayout.topControl = stackComposite;
				contentComposite.layout();
			}
		}
	}

	public void setManageCtrl(ServiceManageCtrl manageCtrl) {
		this.manageCtrl = manageCtrl;
	}

	public ServiceManageCtrl getManageCtrl() {
		// Created lazily with this window as owner, so all pages and dialogs share one controller
		// unless setManageCtrl replaces it.
		if (manageCtrl == null)
			manageCtrl = new ServiceManageCtrl(this);
		return manageCtrl;
	}
	
	public ServicePublic getCurrentPage(){
		// Valid only after showPage has raised a page; until then topControl is null.
		Composite composite = (Composite) stackLayout.topControl;
		return (ServicePublic) composite.getData("obj");
	}

	@Override
	public void onShellClose(ShellEvent event) {
		// Reloads the customer list before the base class handles the close; calling getManageCtrl
		// here creates a controller if none existed yet.
		getManageCtrl().reloadCustomerList();
		super.onShellClose(event);
	}

}
