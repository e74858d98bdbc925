/*
 * Builds the auto-reply settings dialog: a left-hand TabFolder with a system tab and, when the
 * robot service flags allow it, a robot tab, each listing SetItem entries created by addItem from
 * a label and a page class, beside a content area on the right. The constructor's mode picks which
 * item and tab start selected, using the item fields that createBody fills. Saving goes through
 * the auto-response controller's saveAll, whose callback turns off the apply state and optionally
 * closes the window. A close with pending changes asks for confirmation first, and any close that
 * is not cancelled clears that controller's caches.
 */
package cn.jalsavel.cs.setup.hiccup;

import widgets.custom.nav.tab.folder.TabFolder;
import widgets.custom.nav.tab.folder.TabFolderRenderer;
import widgets.custom.nav.tab.folder.TabItem;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetDialog;
import cn.jalsavel.cs.setup.SetItem;
import cn.jalsavel.cs.setup.hiccup.autoreply.Conclusion;
import cn.jalsavel.cs.setup.hiccup.autoreply.TimeOutReply;
import cn.jalsavel.cs.setup.hiccup.autoreply.WaitingForReply;
import cn.jalsavel.cs.setup.hiccup.autoreply.WaitingForReply2;
import cn.jalsavel.cs.setup.hiccup.autoreply.WaitingNoFollow;
import cn.jalsavel.cs.setup.hiccup.autoreply.WaitingNoFollow2;
import cn.jalsavel.cs.setup.hiccup.robot.AutDeposit;
import cn.jalsavel.cs.setup.hiccup.robot.ContentFiltering;
import cn.jalsavel.cs.setup.hiccup.robot.RobotName;
import cn.jalsavel.cs.setup.hiccup.robot.RobotReply;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 关于提示自动回复的设置
 */
public class HiccupShell extends SetDialog {

	/**
	 * Mode values for the constructor; MODE_DEFAULT matches neither special branch there, so it
	 * gets the default selection.
	 */
	public static int MODE_DEFAULT = 1;
	public static int MODE_REPLY = 2;
	public static int MODE_ROBOT = 3;

	/**
	 * Filled in createBody; robotTab, robotNameItem and replyItem stay null whenever the robot tab
	 * is not built.
	 */
	private TabFolder tabFolder;
	private TabItem systemTab;
	private SetItem firstItem;
	private SetItem requestItem;
	private TabItem robotTab;
	private SetItem robotNameItem;
	private SetItem replyItem;

	private Integer pageId;

	public HiccupShell(Composite parent, int mode) {
		this(parent, mode, null);
	}

	/**
	 * pageId is stored only after initWindow returns, so getPageId yields null until then.
	 */
	public HiccupShell(Composite parent, int mode, Integer pageId) {
		super(parent);
		minButtonVisible = false;
		maxButtonVisible = false;
		resizable = true;
		initWindow(Messages.mysetup_hiccup);
		this.pageId = pageId;
		// Each special mode is honoured only if its item or tab exists, because the robot tab can
		// be absent; otherwise control falls through to the default selection.
		if (mode == HiccupShell.MODE_REPLY && replyItem != null) {
			selectItem(replyItem);
			tabFolder.setSelection(robotTab);
		} else if (mode == HiccupShell.MODE_ROBOT && robotTab != null) {
			selectItem(robotNameItem);
			tabFolder.setSelection(robotTab);
		} else if (firstItem == null) {
			selectItem(requestItem);
			tabFolder.setSelection(systemTab);
		} else {
			selectItem(firstItem);
		}
	}

	/**
	 * 创建内容区
	 */
	@Override
	public void createBody(Composite parent) {
		// A 30-pixel strip across the top of the dialog.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 30;
		bodyCanvas.setLayoutData(data);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// 内容区容器
		Composite contentContainer = new Composite(parent, SWT.NONE);
		// Three columns: a 160-pixel navigation column, a 2-pixel separator and the content area
		// that takes the remaining space.
		contentContainer.setLayout(frameUtil.createGridLayout(3));
		contentContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// 左区
		Composite leftPart = new Composite(contentContainer, SWT.NONE);
		data = new GridData(GridData.FILL_VERTICAL);
		data.widthHint = 160;
		leftPart.setLayoutData(data);
		leftPart.setLayout(frameUtil.createGridLayout(1));
		leftPart.setBackground(swtResources.getColor(R.color_grayf0));
		leftPart.setBackgroundMode(SWT.INHERIT_FORCE);
		Composite tabPanel=new Composite(leftPart, SWT.NONE);
		data = new GridData(GridData.FILL_VERTICAL);
		data.widthHint = 160;
		tabPanel.setLayoutData(data);
		tabPanel.setLayout(defaultLayout);
		// 留白
		Composite temp = new Composite(leftPart, SWT.NONE);
		data = new GridData();
		data.heightHint = 34;
		temp.setLayoutData(data);

		// 分隔线
		Label label = projectGuiUtil.createLabel(contentContainer, 262144);
		data = new GridData(GridData.FILL_VERTICAL);
		data.widthHint = 2;
		label.setLayoutData(data);
		label.setBackgroundImage(swtResources.getImage(R.person_vertical));
		contentArea = new Composite(contentContainer, SWT.NONE);
		contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contentArea.setLayout(stackLayout);

		tabFolder = new TabFolder(tabPanel, 2);
		tabFolder.setRenderer(new TabFolderRenderer());
		systemTab = new TabItem(tabFolder, 16777282);
		systemTab.setText(Messages.system_cs);
		systemTab.getBody().setLayout(new FillLayout());
		systemTab.setImage(swtResources.getImage(R.hiccup_ponse));
		// 创建系统层
		Composite systemPanel = new Composite(systemTab.getBody(), SWT.NONE);
		systemPanel.setLayout(frameUtil.createGridLayout(2));
		// 请求接入提示语
		if (!localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_JBZDFP.name()) || localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTODISTRIBUTE.name())) {
			requestItem = addItem(systemPanel, Messages.ar_request, TimeOutReply.class);
		}
		
		SetItem setItem = addItem(systemPanel, Messages.ar_wait1, WaitingForReply.class);
		// Without the TimeOutReply page, the first waiting-reply item becomes the request item, so
		// the default selection always has a target.
		if (requestItem == null) {
			requestItem = setItem;
		}
		addItem(systemPanel, Messages.ar_wait2, WaitingForReply2.class);
		addItem(systemPanel, Messages.ar_noanswer1, WaitingNoFollow.class);
		addItem(systemPanel, Messages.ar_nowait2, WaitingNoFollow2.class);
		addItem(systemPanel, Messages.ar_conclusion, Conclusion.class);
		boolean isRobot = localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTOTG.name());
		boolean isWisdomRobot = localMemoryService.isVisitorBlocked(IncrementServices.AF_WISDOMROBOT.name());
		// The robot tab and its items are built only when AF_OC_AUTOTG is flagged and
		// AF_WISDOMROBOT is not.
		if (isRobot && !isWisdomRobot) {
			robotTab = new TabItem(tabFolder, 16777282);
			robotTab.setText(Messages.system_robot);
			robotTab.getBody().setLayout(new FillLayout());
			robotTab.setImage(swtResources.getImage(R.hiccup_robot));
			// 创建机器人层
			Composite robotPanel = new Composite(robotTab.getBody(), SWT.NONE);
			robotPanel.setLayout(frameUtil.createGridLayout(2));
			String robot_name = Messages.robot_name;
			if (isWisdomRobot) {
				robot_name = Messages.robot_capacity;
			}
			robotNameItem = addItem(robotPanel, robot_name, RobotName.class);
			if (!isWisdomRobot) {
				replyItem = addItem(robotPanel, Messages.bar_hiccup, RobotReply.class);
			}
			String robot_autdeposit = Messages.robot_autdeposit;
			if (isWisdomRobot) {
				robot_autdeposit = Messages.robot_reply;
			}
			addItem(robotPanel, robot_autdeposit, AutDeposit.class);
			addItem(robotPanel, Messages.robot_sendcontent, ContentFiltering.class);
		}
		// OK, cancel and apply buttons go under the whole body.
		addThreeButtons(parent, Messages.base_ok, Messages.base_cancel, Messages.base_app);
	}

	@Override
	protected void doSave(final boolean closeWindow) {
		// Nothing is sent when apply is disabled; the window just closes if asked.
		if (isApplyEnabled()) {
			setProgressVisible(true);
			MainCtrl.getInstance().getAutoResponseCtrl().saveAll(new KsCommCommandImpl(this) {
				@Override
				public void execute(Object obj) {
					// Runs from the command handed to saveAll, so the apply button is disabled and
					// the window closed only at that point, not when saveAll is called.
					HiccupShell.this.setApplyEnabled(false);
					if (closeWindow) {
						HiccupShell.this.close();
					}
				}
			});
		} else {
			if (closeWindow) {
				this.close();
			}
		}

	}

	@Override
	public void onShellClose(ShellEvent e) {
		try {
			// Nothing is checked when isConfirmed() is false; the close goes ahead.
			if (!isConfirmed()) {
			} else {
				if (isApplyEnabled()) {
					// The close is vetoed first, so the window stays open while the user answers
					// the prompt.
					e.doit = false;
					KSConfirmDialog ksfdialog = new KSConfirmDialog(this.getShell(), Messages.base_changeinfo, Messages.base_changecontent);
					ksfdialog.open();
					if (ksfdialog.isConfirmed()) {
						// Returning here leaves doit false, so this close attempt is cancelled and
						// the caches are not cleared.
						saveOrUpate();
						return;
					}
				}
			}
		} catch (Throwable t) {
			// Errors are logged and shown in a dialog only when KS.isconoleShow is set; the close
			// still goes ahead below.
			PrintInfoUtil.print("关闭自动回复设置", t);
			if (KS.isconoleShow) KSPromptDialog.showExceptionDefault(this.getShell(), t);
		}
		// Reached when there is nothing to save, when the user declines saving, or after an error.
		MainCtrl.getInstance().getAutoResponseCtrl().clearCaches();
		super.onShellClose(e);
		// Forces the close through even though the unsaved-changes branch set doit to false.
		e.doit = true;
	}

	public Integer getPageId() {
		return pageId;
	}

	public void setPageId(Integer pageId) {
		this.pageId = pageId;
	}
}
