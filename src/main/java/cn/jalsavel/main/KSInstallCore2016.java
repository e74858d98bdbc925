/*
 * Draws a scrollable settings center as a grid of image buttons and turns clicks on them into
 * settings screens. Each button appears only when the in-memory account service reports the
 * matching privilege and increment service. paintControl lays the buttons out in rows inside
 * titled sections, wrapping rows as it goes, and stores each drawn button's rectangle in a field.
 * The mouse handlers hit-test those rectangles in a fixed order: they set a per-button visual
 * state for the next paint and, on release, open a web page through MainCtrl, open a native
 * window, or switch to the older settings center. Each paint also measures the total content
 * height, which updateScrollBar and scrollTo turn into vertical scroll-bar settings and a scroll
 * offset for later paints.
 */
package cn.jalsavel.main;

import cn.jalsavel.constant.JobConstant.KSTabButton;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.maintool.RobotKnowShell;
import cn.jalsavel.cs.maintool.visCard.VisitorCardField;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.autoassign.AutoAssign2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPc2015;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.setup.hiccup.HiccupShell;
import cn.jalsavel.cs.setup.industrial.IndustrialWebShell;
import cn.jalsavel.cs.ui.HolidayNotice;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirsirInstallCoreShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 管理中心界面
 * 
 */
public class KSInstallCore2016 extends KSInstallCoreAbstract implements PaintListener, MouseListener, MouseTrackListener,
		MouseMoveListener, ResourceUiInterface {

	/**
	 * Source of every privilege and service check in this class, fetched once in the constructor.
	 * paintControl queries it on each paint, so a change in what it reports appears at the next
	 * redraw.
	 */
	LocalMemoryService localMemoryService;

	/** Shell **/
	private Shell shell;
	/** 企业信息 *****/
	private Rectangle firmInfoBounds;
	/**
	 * Each xxxState field pairs with the Rectangle declared just above it. The state is 0
	 * normally, 1 while mouseMove finds the pointer inside the rectangle, and 2 after mouseDown
	 * inside it, and drawButton uses it as the slice index of the background strip. A Rectangle
	 * stays null until its button is first drawn, and keeps its last value afterwards even on
	 * paints that skip the button.
	 */
	private int firmInfoState = 0;
	/** 站点管理 *****/
	private Rectangle siteManageBounds;
	private int siteManageState = 0;
	/** 员工管理 *****/
	private Rectangle serviceManageBounds;
	private int serviceManageState = 0;

	/**
	 * Computed once in installCore. It only controls whether the section header is drawn; each
	 * button in the section still tests its own privilege and service pair in paintControl.
	 */
	private boolean showServiceSection = false;

	/** 登录日志 **/
	private Rectangle loginLogBounds;
	private int loginLogState = 0;

	/** 登录限制 **/
	private Rectangle loginLimitBounds;
	private int loginLimitState = 0;
	/** 同时接待限制 **/
	private Rectangle inviteLimitBounds;
	private int inviteLimitState = 0;
	/** 账号安全 **/
	private Rectangle securityBounds;
	private int securityState = 0;
	/** 监控 **/
	private Rectangle monitorBounds;
	private int monitorState = 0;
	/** 引导语 **/
	private Rectangle autoResponseBounds;
	private int autoResponseState = 0;
	/** PC引导语 **/
	private Rectangle pcAutoBounds;
	private int pcAutoState = 0;

	/** 聊天设置 *****/
	private boolean showChatSection = false;
	/** 生成代码 **/
	private Rectangle generateCodeBounds;
	private int generateCodeState = 0;
	/** 聊天窗口 *****/
	private Rectangle chatWindowBounds;
	private int chatWindowState = 0;
	/** 防骚扰 **/
	private Rectangle harassBounds;
	private int harassState = 0;
	/** 智能分配 **/
	private Rectangle allotBounds;
	private int allotState = 0;
	/** 机器人 **/
	private Rectangle robotBounds;
	private int robotState = 0;
	/** 停顿设置 **/
	private Rectangle hiccupBounds;
	private int hiccupState = 0;
	/** 名片设置 **/
	private Rectangle cardBounds;
	private int cardState = 0;
	/** 智能客服 **/
	private Rectangle rootManageBounds;
	private int rootManageState = 0;
	/** 屏蔽名单 **/
	private Rectangle blockListBounds;
	private int blockListState = 0;
	/** 营销号码 **/
	private Rectangle marketBounds;
	private int marketState = 0;
	/** 网站称呼 **/
	private Rectangle webTitleBounds;
	private int webTitleState = 0;

	/**
	 * Set in installCore from the card, robot, block-list, marketing, site-title and IP-revision
	 * checks; paintControl decides each of those buttons on its own conditions rather than through
	 * this flag.
	 */
	private boolean showCustomerSection;
	/** IP修订 **/
	private Rectangle ipAmendBounds;
	private int ipAmendState = 0;
	/** UKEY **/
	private Rectangle ukeyBounds;
	private int ukeyState = 0;
	/** SDK **/
	private Rectangle sdkBounds;
	private int sdkState = 0;
	/** 敏感词管理 **/
	private Rectangle sensitiveBounds;
	private int sensitiveState = 0;
	/** 搜索词 **/
	private Rectangle searchWordBounds;
	private int searchWordState = 0;
	/** 设置对话 **/
	private Rectangle dialogSetBounds;
	private int dialogSetState = 0;
	/** 新排名 **/
	private Rectangle newRankBounds;
	private int newRankState = 0;
	
	/** 信息采集 **/
	private Rectangle collectBounds ;
	private int collectState = 0 ;
	
	/** 拨打记录 **/
	private Rectangle callRecordBounds;
	private int callRecordState = 0;
	/** 筛选访客 **/
	private Rectangle screeningBounds ;
	private int screeningState = 0 ;
	/** 微博 **/
	private Rectangle weiboBounds;
	private int weiboState = 0;
	/** 自定义来源 **/
	private Rectangle customSourceBounds;
	private int customSourceState = 0;
	
	
	/** 按网址回复引导语 **/
	private Rectangle urlReplyBounds;
	private int urlReplyState = 0;

	/** 总高度 **/
	private int contentHeight;
	/** 纵向滚动偏移 ***/
	private int scrollOffset = 0;

	/**
	 * Last known client-area height, starting at 0 and refreshed only by onControlResized.
	 * updateScrollBar compares it with contentHeight to decide whether the bar is shown.
	 */
	private int clientHeight;

	/**
	 * 打开详情的层
	 */
	private Rectangle detailBounds ;
	
	/**
	 * 切换至老版管理中心
	 */
	private Rectangle switchBounds ;
	
	
	/**
	 * 行业web设置界面
	 */
	private IndustrialWebShell industrialWebShell ;
	

	/**
	 * Kept between clicks so openGenerateCode can reuse an open window: while it is open, another
	 * click toggles its minimized state instead of creating a second window.
	 */
	private GenerateCodeShell generateCodeShell ;
	
	
	/**
	 * 名片的界面
	 */
	private VisitorCardField visitorCardField ;
	
	
	/**
	 * Created lazily by getServiceManageCtrl on first request and then reused.
	 */
	private ServiceManageCtrl serviceManageCtrl ;
	
	/**
	 * The style argument is ignored: the composite is always built with a vertical scroll bar and
	 * double buffering. Double buffering matters because every mouse move triggers a full redraw
	 * of all buttons.
	 */
	public KSInstallCore2016(Composite parent, int style, Shell shell) {
		super(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		this.localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// The hosting shell is kept so mouseUp can decide how to switch back to the older center
		// and can parent the detail notice to it.
		this.shell = shell;
		
		// One usage event is recorded each time a center is constructed, before installCore runs.
		LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_CENTER.name(),PCBuryDotKeys.INSTALLCORE_CENTER.label(), "1");
	}
	

	/**
	 * Sets up the center and must run before the first useful paint. It computes the three section
	 * flags, registers this object as its own paint and mouse listener, and hooks up scrolling and
	 * resizing. In showChatSection, && binds tighter than ||, so the last clause reads (AF_DEFCODE
	 * or AF_DEFCODE_THIRD) and RE_DEFCODE, which is the same test paintControl uses for the
	 * anti-harassment button.
	 */
	@Override
	public void installCore() {
		setBackground(swtResources.getColor(R.color_white));

		/** 判断服务权限是否有 ***/
		showServiceSection =
				localMemoryService.hasPrivilege(Privileges.RE_MCCUSTOMERMGR.name())
						|| (localMemoryService.hasService(IncrementServices.AF_OC_CSLOGINSET.name()) && localMemoryService.hasPrivilege(Privileges.RE_MCLOGINSET.name()))
						|| (localMemoryService.hasService(IncrementServices.AF_OC_CSIVLIMIT.name()) && localMemoryService.hasPrivilege(Privileges.RE_MCINVITELM.name()))
						|| localMemoryService.hasPrivilege(Privileges.RE_MCACCOUNTSF.name())
						|| (localMemoryService.hasPrivilege(Privileges.RE_MCMONITORCUSTOMER_LOAD.name()) && localMemoryService.hasService(IncrementServices.AF_OC_MONITORDIA.name()))
						|| (localMemoryService.hasPrivilege(Privileges.RE_OCCONLOG.name()) && localMemoryService.hasService(IncrementServices.AF_OCCONLOG.name()))
						|| localMemoryService.hasPrivilege(Privileges.RE_MCAUTORESPONSEMGR.name())
						|| localMemoryService.hasPrivilege(Privileges.RE_PCAUTORESPONSEMGR.name());

		/** 判断自定义客户字段权限 ***/
		showCustomerSection = !localMemoryService.hasService(IncrementServices.AF_EC_NOCARD.name()) && localMemoryService.hasPrivilege(Privileges.RE_OCVISITORCARD.name())
				|| localMemoryService.hasPrivilege(Privileges.RE_CCROBOTKNOW.name())
				|| localMemoryService.hasPrivilege(Privileges.RE_SHIELDVI.name())
				|| (localMemoryService.hasPrivilege(Privileges.RE_CCMARKETSET.name()) && localMemoryService.hasService(IncrementServices.AF_OC_MARKETSET.name()))
				|| (localMemoryService.hasService(IncrementServices.AF_OC_WEBTITLE.name()) && localMemoryService.hasPrivilege(Privileges.RE_MCCOMPANDSITEMGR.toString()))
				|| ((localMemoryService.hasService(IncrementServices.AF_IPREVISE.name()) || localMemoryService.hasService(IncrementServices.AF_TENCENTIP.name())) && localMemoryService.hasPrivilege(Privileges.RE_IPREVISE.name()));

		/** 判断h5聊天配置权限 ***/
		showChatSection =
				(localMemoryService.hasPrivilege(Privileges.RE_CCGENERATECODEMGR_LIST.name()) && !localMemoryService.hasService(IncrementServices.AF_GRNERATECODE_DISABLE.name()))
						|| localMemoryService.hasPrivilege(Privileges.RE_MCCHATWINSET.name())
						|| (localMemoryService.hasService(IncrementServices.AF_NEWBASIC_DISTRIBUTE.name()) && localMemoryService.hasPrivilege(Privileges.RE_NEWDISTRIBUTE.name()))
						|| (localMemoryService.hasPrivilege(Privileges.RE_MCSYSDISTRIBUTE.name()) && localMemoryService.hasService(IncrementServices.AF_OC_AUTODISTRIBUTE.name()))
						|| localMemoryService.hasPrivilege(Privileges.RE_SYSTEMHICCUP.name())
						|| (localMemoryService.hasService(IncrementServices.AF_OC_VISCOLLECTION.name()) && localMemoryService.hasPrivilege(Privileges.RE_OC_VISCOLLECTION.name()))	
						|| (localMemoryService.hasService(IncrementServices.AF_WISDOMROBOT.name()) && localMemoryService.hasPrivilege(Privileges.RE_CCROBOTKNOW.name()))
						|| (localMemoryService.hasService(IncrementServices.AF_DEFCODE.name()) || localMemoryService.hasService(IncrementServices.AF_DEFCODE_THIRD.name()))
						&& localMemoryService.hasPrivilege(Privileges.RE_DEFCODE.name());

		// Every handler registered here reads or writes the bounds and state fields, and only
		// paintControl fills in the bounds, so clicks do nothing until at least one paint has
		// completed.
		addPaintListener(this);
		addMouseListener(this);
		addMouseTrackListener(this);
		addMouseMoveListener(this);

		// SWT returns null from getVerticalBar when a control has no vertical bar. The null check
		// keeps installCore from failing in that case, and no scroll listener is attached then.
		ScrollBar verticalBar = getVerticalBar();
		if (verticalBar != null) {
			verticalBar.addListener(SWT.Selection, this::onVerticalScroll);
		}
		// The resize hook passes every control event to onControlResized, which only acts when the
		// height changes, because the layout width is recomputed on every paint anyway.
		this.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				onControlResized(e);
			}
		});
		
		// Deferring the first scroll-bar update until after the current UI event returns gives the
		// composite a chance to be laid out and painted first, so clientHeight and contentHeight
		// hold real values when the bar is configured.
		getDisplay().timerExec(1, this::updateScrollBar);
	}

	/**
	 * Lays out and draws the whole center on each paint. A cursor rectangle moves down through the
	 * top bar and up to four sections. Within a section, every drawn button advances the x
	 * position by its width plus span, and wraps to a new row when the next button would cross the
	 * right edge. At the end it derives the content height and refreshes the scroll bar if that
	 * height changed.
	 */
	@Override
	public void paintControl(PaintEvent e) {
		try {

			GC gc = e.gc;
			Rectangle clientArea = this.getClientArea();

			// Left margin of every row; each wrap resets x to this same 20.
			int beginLeftX = 20;
			int beginY = 0;
			// Gap in pixels between neighbouring buttons and between wrapped rows.
			int span = 10;

			// Extra vertical space added after the last row of a section, on top of one row
			// height.
			int sumHThint = 18;

			// Scrolling works by starting the layout above the visible area: with scrollOffset
			// 120, drawing begins at y = -120, so the first 120 pixels of content fall off the
			// top.
			if (scrollOffset > 0) {
				beginY -= this.scrollOffset;
			}

			// paintTopBar returns the height it used, which is 0 when it draws nothing, and a
			// fixed 15-pixel gap always follows.
			beginY += paintTopBar(gc, clientArea, beginY);
			beginY += 15;

			// Shared layout cursor for all sections. Its y only grows, by header heights, wrapped
			// rows and section trailers, and its width is the full client width used for wrap
			// checks.
			Rectangle bounds = new Rectangle(beginLeftX, beginY, clientArea.width, 0);

			/** 按钮的区域块 ***/
			Rectangle buttonBounds1 = null;
			Rectangle tipBounds = null;
			// The background strip's full size supplies the row height added at the end of each
			// section; its width covers all three state slices.
			Rectangle tBounds = swtResources.getImage(SKINR.mainImg_coresl).getBounds();

			/**
			 * 1.基础配置
			 * 
			 */
			if (localMemoryService.hasPrivilege(Privileges.RE_MCCOMPANDSITEMGR.name()) || localMemoryService.hasPrivilege(Privileges.RE_MCSITEMGR.name())) {
				// The header is shown when either of the section's two buttons will be, and it
				// pushes the cursor down by its 18-pixel height plus 5.
				tipBounds = drawSectionHeader(gc, Messages.core_firmInfotip, bounds);
				bounds.y += (tipBounds.height + 5);
			}

			/** 第一行 ***/
			if (localMemoryService.hasPrivilege(Privileges.RE_MCCOMPANDSITEMGR.name())) {
				// Company info is always the section's first button, so it creates the row
				// rectangle directly rather than checking for null like the later buttons.
				buttonBounds1 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				firmInfoBounds = drawButton(gc, buttonBounds1, SKINR.core16_firmInfo, "企业信息", firmInfoState);
				buttonBounds1.x += (firmInfoBounds.width + span);

				// Wrap rule used by nearly every button: after drawing, x has advanced by width +
				// 10, and the row wraps if the next button of the same width would cross the edge.
				// With client width 500 and 100-pixel buttons, buttons land at x 20, 130, 240 and
				// 350; x then becomes 460, 460 + 100 = 560 > 500, so y drops by height + 10 and x
				// returns to 20. That gives four buttons per row.
				if (buttonBounds1.x + firmInfoBounds.width > clientArea.width) {
					bounds.y += (firmInfoBounds.height + span);
					buttonBounds1.y = bounds.y;

					bounds.x = 20;
					buttonBounds1.x = bounds.x;
				}

			}

			if (localMemoryService.hasPrivilege(Privileges.RE_MCSITEMGR.name())) {
				if (buttonBounds1 == null) {
					buttonBounds1 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				siteManageBounds = drawButton(gc, buttonBounds1, SKINR.core16_siteManage, Messages.core_sitetip, siteManageState);
				buttonBounds1.x += (siteManageBounds.width + span);

				if (buttonBounds1.x + siteManageBounds.width > clientArea.width) {
					bounds.y += (siteManageBounds.height + span);
					buttonBounds1.y = bounds.y;

					bounds.x = 20;
					buttonBounds1.x = bounds.x;
				}

			}

			// Until the section ends, bounds.y stays at the top of its current row. A non-null row
			// rectangle means at least one button was drawn, and only then is the last row's
			// height plus 18 added; an empty section adds no space.
			if (buttonBounds1 != null) {
				bounds.y += tBounds.height + sumHThint;
			}

			/**
			 * 2.客户和员工管理
			 */
			Rectangle buttonBounds2 = null;
			// The header depends on showServiceSection from installCore, while the buttons below
			// re-test their own conditions, so the header and the buttons agree only while both
			// sets of expressions match.
			if (showServiceSection) {
				tipBounds = drawSectionHeader(gc, Messages.core_servicetip, bounds);
				bounds.y += (tipBounds.height + 5);
			}
			boolean showLoginLog = localMemoryService.hasPrivilege(Privileges.RE_OCCONLOG.name()) && localMemoryService.hasService(IncrementServices.AF_OCCONLOG.name());

			/** 第一行 ***/
			if (localMemoryService.hasPrivilege(Privileges.RE_MCCUSTOMERMGR.name())) {
				buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);

				serviceManageBounds = drawButton(gc, buttonBounds2, SKINR.core16_serviceManage, "员工管理", serviceManageState);
				buttonBounds2.x += (serviceManageBounds.width + span);

				if (buttonBounds2.x + serviceManageBounds.width > clientArea.width) {
					bounds.y += (serviceManageBounds.height + span);
					buttonBounds2.y = bounds.y;
					bounds.x = 20;
					buttonBounds2.x = bounds.x;
				}
			} else if (showLoginLog) {
				// The login log button takes the first slot only when the staff-management
				// privilege is missing; with that privilege this branch is skipped and
				// loginLogBounds is not updated.
				buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				loginLogBounds = drawButton(gc, buttonBounds2, SKINR.core16_serviceManage, Messages.service_loginlog, loginLogState);
				
				buttonBounds2.x += (loginLogBounds.width + span);
				if (buttonBounds2.x + loginLogBounds.width > clientArea.width) {
					bounds.y += (loginLogBounds.height + span);
					buttonBounds2.y = bounds.y;

					bounds.x = 20;
					buttonBounds2.x = bounds.x;
				}
			}
			
			/** 登录限制 **/
			boolean loginLimit = (localMemoryService.hasService(IncrementServices.AF_OC_CSLOGINSET.name()) && localMemoryService.hasPrivilege(Privileges.RE_MCLOGINSET.name()));
			if (loginLimit) {
				if (buttonBounds2 == null) {
					buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				loginLimitBounds = drawButton(gc, buttonBounds2, SKINR.core16_loginLimit, Messages.service_loginastrict, loginLimitState);
				buttonBounds2.x += (loginLimitBounds.width + span);

				if (buttonBounds2.x + loginLimitBounds.width > clientArea.width) {
					bounds.y += (loginLimitBounds.height + span);
					buttonBounds2.y = bounds.y;

					bounds.x = 20;
					buttonBounds2.x = bounds.x;
				}
			}

			/** 同时接待人数限制 ***/
			boolean inviteLimit = (localMemoryService.hasService(IncrementServices.AF_OC_CSIVLIMIT.name()) && localMemoryService.hasPrivilege(Privileges.RE_MCINVITELM.name()));
			if (inviteLimit) {
				if (buttonBounds2 == null) {
					buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				inviteLimitBounds = drawButton(gc, buttonBounds2, SKINR.core16_invitLmit, Messages.service_invitelimit, inviteLimitState);
				buttonBounds2.x += (inviteLimitBounds.width + span);

				if (buttonBounds2.x + inviteLimitBounds.width > clientArea.width) {
					bounds.y += (inviteLimitBounds.height + span);
					buttonBounds2.y = bounds.y;

					bounds.x = 20;
					buttonBounds2.x = bounds.x;
				}
			}

			/** 账号安全 **/
			boolean accountSecurity = localMemoryService.hasPrivilege(Privileges.RE_MCACCOUNTSF.name());
			if (accountSecurity) {
				if (buttonBounds2 == null) {
					buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				String buttonLabel = Messages.core_securityset;
				securityBounds = drawButton(gc, buttonBounds2, SKINR.core16_accountSecurity, buttonLabel, securityState);
				buttonBounds2.x += (securityBounds.width + span);

				if (buttonBounds2.x + securityBounds.width > clientArea.width) {
					bounds.y += (securityBounds.height + span);
					buttonBounds2.y = bounds.y;

					bounds.x = 20;
					buttonBounds2.x = bounds.x;
				}
			}
			
		
			/** 监控 ***/
			boolean showMonitor = localMemoryService.hasPrivilege(Privileges.RE_MCMONITORCUSTOMER_LOAD.name()) && localMemoryService.hasService(IncrementServices.AF_OC_MONITORDIA.name());
			if (showMonitor) {
				if (buttonBounds2 == null) {
					buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				monitorBounds = drawButton(gc, buttonBounds2, SKINR.core16_monitoring, Messages.core_monitoringtip, monitorState);
				buttonBounds2.x += (monitorBounds.width + span);

				if (buttonBounds2.x + monitorBounds.width > clientArea.width) {
					bounds.y += (monitorBounds.height + span);
					buttonBounds2.y = bounds.y;

					bounds.x = 20;
					buttonBounds2.x = bounds.x;
				}
			}
			
			/** 引导语 ***/
			boolean showAutoResponse = localMemoryService.hasPrivilege(Privileges.RE_MCAUTORESPONSEMGR.name());
			if (showAutoResponse) {
				if (buttonBounds2 == null) {
					buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				autoResponseBounds = drawButton(gc, buttonBounds2, SKINR.core16_mcAuto, "引导语", autoResponseState);
				buttonBounds2.x += (autoResponseBounds.width + span);

				if (buttonBounds2.x + autoResponseBounds.width > clientArea.width) {
					bounds.y += (autoResponseBounds.height + span);
					buttonBounds2.y = bounds.y;

					bounds.x = 20;
					buttonBounds2.x = bounds.x;
				}
			}

			// UKEY visibility is computed early because the PC auto-response and per-URL reply
			// buttons look ahead at it when deciding whether to wrap.
			boolean showUkey = localMemoryService.hasService(IncrementServices.AF_ET99.name()) && localMemoryService.hasPrivilege(Privileges.RE_ET99.name());
			
			/** 按网址回复引导语 ***/
			boolean showPcAutoDomain = localMemoryService.hasService(IncrementServices.AF_PCAUTORESPONSE_DOMAIN.name()) && localMemoryService.hasPrivilege(Privileges.RE_PCAUTORESPONSE_DOMAIN.name());
			
			/** pc引导语 **/
			boolean showPCAutoResponseMgr = localMemoryService.hasPrivilege(Privileges.RE_PCAUTORESPONSEMGR.name());
			if (showPCAutoResponseMgr) {
				if (buttonBounds2 == null) {
					buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				pcAutoBounds = drawButton(gc, buttonBounds2, SKINR.core16_pcAuto, Messages.core_pcauto, pcAutoState);
				buttonBounds2.x += (pcAutoBounds.width + span);

				if (buttonBounds2.x + pcAutoBounds.width > clientArea.width) {
					// This button wraps only if another button follows in this section (per-URL
					// reply or UKEY). Otherwise the section ends here, and the trailer below
					// already moves the cursor past this row, so no empty row is added.
					if(showPcAutoDomain || showUkey){
						bounds.y += (pcAutoBounds.height + span);
						buttonBounds2.y = bounds.y;
	
						bounds.x = 20;
						buttonBounds2.x = bounds.x;
					}
				}
			}
			
			/** 按网址回复引导语 ***/
			if(showPcAutoDomain){
				if (buttonBounds2 == null) {
					buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				urlReplyBounds = drawButton(gc, buttonBounds2, SKINR.core16_pcAuto, "按网址回复", urlReplyState);
				buttonBounds2.x += (urlReplyBounds.width + span);
				if (buttonBounds2.x + urlReplyBounds.width > clientArea.width) {
					// Same look-ahead: the row wraps only when the UKEY button will follow.
					if(showUkey){
						bounds.y += (urlReplyBounds.height + span);
						buttonBounds2.y = bounds.y;
	
						bounds.x = 20;
						buttonBounds2.x = bounds.x;
					}
				}
			}
			
			
			/** UKEY证书领取 ***/
			if (showUkey) {
				if (buttonBounds2 == null) {
					buttonBounds2 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				// UKEY is the last button of this section, so no wrap check follows; the section
				// trailer moves the cursor past its row.
				ukeyBounds = drawButton(gc, buttonBounds2, SKINR.core16_Ukey, Messages.core_ukey, ukeyState);
				buttonBounds2.x += (ukeyBounds.width + span);
			}

			if (buttonBounds2 != null) {
				bounds.y += tBounds.height + sumHThint;
			}

			/**
			 * 3.聊天设置
			 */
			Rectangle buttonBounds3 = null;

			// The chat section header follows showChatSection, whose clauses mirror the individual
			// button checks below.
			if (showChatSection) {
				tipBounds = drawSectionHeader(gc, Messages.core_webchattip, bounds);
				bounds.y += (tipBounds.height + 5);
			}

			/** 第一行 ***/
			/** 生成代码 ***/
			boolean showGenerateCodeDis =
					localMemoryService.hasPrivilege(Privileges.RE_CCGENERATECODEMGR_LIST.name()) && !localMemoryService.hasService(IncrementServices.AF_GRNERATECODE_DISABLE.name());

			// Code generation is the first button of the chat section, so it starts a fresh row
			// rectangle; it is hidden whenever AF_GRNERATECODE_DISABLE is present.
			if (showGenerateCodeDis) {
				buttonBounds3 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				generateCodeBounds = drawButton(gc, buttonBounds3, SKINR.core16_generateCode, Messages.bar_generatecode, generateCodeState);
				buttonBounds3.x += generateCodeBounds.width + span;

				if (buttonBounds3.x + generateCodeBounds.width > clientArea.width) {
					bounds.y += (generateCodeBounds.height + span);
					buttonBounds3.y = bounds.y;

					bounds.x = 20;
					buttonBounds3.x = bounds.x;
				}
			}

			/** 聊天窗口 ***/
			boolean showChatCfg = localMemoryService.hasPrivilege(Privileges.RE_MCCHATWINSET.name());
			if (showChatCfg) {
				if (buttonBounds3 == null) {
					buttonBounds3 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				chatWindowBounds = drawButton(gc, buttonBounds3, SKINR.core16_chatWindow, Messages.bar_chatwindow, chatWindowState);
				buttonBounds3.x += (chatWindowBounds.width + span);

				if (buttonBounds3.x + chatWindowBounds.width > clientArea.width) {
					bounds.y += (chatWindowBounds.height + span);
					buttonBounds3.y = bounds.y;

					bounds.x = 20;
					buttonBounds3.x = bounds.x;
				}
			}

			/** 智能分配 ***/
			boolean showDistribute =
					localMemoryService.hasPrivilege(Privileges.RE_MCSYSDISTRIBUTE.name()) && localMemoryService.hasService(IncrementServices.AF_OC_AUTODISTRIBUTE.name());
			// Two ways to show smart allocation: with AF_NEWBASIC_DISTRIBUTE, only
			// RE_NEWDISTRIBUTE counts and the older pair is ignored; without it, the older
			// privilege and service pair decides. For example, an account with the new service but
			// lacking RE_NEWDISTRIBUTE gets no button even if showDistribute is true.
			boolean newDistribute = localMemoryService.hasService(IncrementServices.AF_NEWBASIC_DISTRIBUTE.name());
			boolean hasNewDistribute = localMemoryService.hasPrivilege(Privileges.RE_NEWDISTRIBUTE.name());

			// 是否符合老版KS或者新版都行，但是拥有新版权限
			if (newDistribute) {
				if (hasNewDistribute) {
					if (buttonBounds3 == null) {
						buttonBounds3 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
					}
					allotBounds = drawButton(gc, buttonBounds3, SKINR.core16_allocations, Messages.bar_wisdom, allotState);
					buttonBounds3.x += (allotBounds.width + span);

					if (buttonBounds3.x + allotBounds.width > clientArea.width) {
						bounds.y += (allotBounds.height + span);
						buttonBounds3.y = bounds.y;

						bounds.x = 20;
						buttonBounds3.x = bounds.x;
					}
				}
			} else if (showDistribute) {
				// 老的KS只能拥有老的服务权限
				if (buttonBounds3 == null) {
					buttonBounds3 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				allotBounds = drawButton(gc, buttonBounds3, SKINR.core16_allocations, Messages.bar_wisdom, allotState);
				buttonBounds3.x += (allotBounds.width + span);

				if (buttonBounds3.x + allotBounds.width > clientArea.width) {
					bounds.y += (allotBounds.height + span);
					buttonBounds3.y = bounds.y;

					bounds.x = 20;
					buttonBounds3.x = bounds.x;
				}
			}

			/** 机器人 ***/
			boolean showRobot = (localMemoryService.hasService(IncrementServices.AF_WISDOMROBOT.name()) && localMemoryService.hasPrivilege(Privileges.RE_CCROBOTKNOW.name()));
			// The robot button needs both the robot service and the robot-knowledge privilege; the
			// same privilege alone drives the separate knowledge button in the last section.
			if (showRobot) {
				if (buttonBounds3 == null) {
					buttonBounds3 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				robotBounds = drawButton(gc, buttonBounds3, SKINR.core16_wisdom, Messages.core_wisdomtip, robotState);
				buttonBounds3.x += (robotBounds.width + span);

				if (buttonBounds3.x + robotBounds.width > clientArea.width) {
					bounds.y += (robotBounds.height + span);
					buttonBounds3.y = bounds.y;

					bounds.x = 20;
					buttonBounds3.x = bounds.x;
				}
			}

			/** 防骚扰 ***/
			boolean showDefcode =
					(localMemoryService.hasService(IncrementServices.AF_DEFCODE.name()) || localMemoryService.hasService(IncrementServices.AF_DEFCODE_THIRD.name()))
							&& localMemoryService.hasPrivilege(Privileges.RE_DEFCODE.name());
			// Either of the two anti-harassment services qualifies; mouseUp later picks the page
			// by which service is present.
			if (showDefcode) {
				if (buttonBounds3 == null) {
					buttonBounds3 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				harassBounds = drawButton(gc, buttonBounds3, SKINR.core16_harassment, "智能过滤/防刷", harassState);
				buttonBounds3.x += (harassBounds.width + span);

				if (buttonBounds3.x + harassBounds.width > clientArea.width) {
					bounds.y += (harassBounds.height + span);
					buttonBounds3.y = bounds.y;

					bounds.x = 20;
					buttonBounds3.x = bounds.x;
				}
			}

			/** 停顿设置 ***/
			boolean showHiccup = localMemoryService.hasPrivilege(Privileges.RE_SYSTEMHICCUP.name());
			if (showHiccup) {
				if (buttonBounds3 == null) {
					buttonBounds3 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				hiccupBounds = drawButton(gc, buttonBounds3, SKINR.core16_autoreply, Messages.mysetup_hiccup, hiccupState);
				buttonBounds3.x += (hiccupBounds.width + span);

				if (buttonBounds3.x + hiccupBounds.width > clientArea.width) {
					bounds.y += (hiccupBounds.height + span);
					buttonBounds3.y = bounds.y;

					bounds.x = 20;
					buttonBounds3.x = bounds.x;
				}
			}
			
			/**信息采集 **/
			boolean collectValue = localMemoryService.hasService(IncrementServices.AF_OC_VISCOLLECTION.name())&&localMemoryService.hasPrivilege(Privileges.RE_OC_VISCOLLECTION.name());
			// Information collection is the last button of the chat section and has no wrap check.
			if (collectValue) {
				if (buttonBounds3 == null) {
					buttonBounds3 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				collectBounds = drawButton(gc, buttonBounds3, SKINR.core16_infoCollect, Messages.chat_pccollectti, collectState);
				buttonBounds3.x += (collectBounds.width + span);

			}
			
			
			if (buttonBounds3 != null) {
				bounds.y += tBounds.height + sumHThint;
			}

			/**
			 * 4.其他设置
			 */
			Rectangle buttonBounds4 = null;

			// The last section's header is drawn unconditionally, so its title and 23 pixels of
			// height appear even if none of its buttons qualify.
			tipBounds = drawSectionHeader(gc, Messages.core_othertip, bounds);
			bounds.y += (tipBounds.height + 5);

			/** 第一行 ***/
			boolean onlyJobSheet = !localMemoryService.hasService(IncrementServices.AF_JOBSHEET.name());// 新工单

			/** 名片设置 **/
			if (!localMemoryService.hasService(IncrementServices.AF_EC_NOCARD.name()) && localMemoryService.hasPrivilege(Privileges.RE_OCVISITORCARD.name()) && onlyJobSheet) {
				// Card settings is the first button of this section and starts a fresh row
				// rectangle.
				buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				cardBounds = drawButton(gc, buttonBounds4, SKINR.core16_cardDeploy, Messages.bar_cardconfiguration, cardState);
				buttonBounds4.x += cardBounds.width + span;
				if (buttonBounds4.x + cardBounds.width > clientArea.width) {
					bounds.y += (cardBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}

			}

			/** 智能客服 ***/
			boolean showCcrobotknow = localMemoryService.hasPrivilege(Privileges.RE_CCROBOTKNOW.name()) && !localMemoryService.isWebMode();
			// Robot knowledge management is hidden in web mode even with the privilege, because
			// its click handler opens a native window through RobotKnowShell.
			if (showCcrobotknow) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				rootManageBounds = drawButton(gc, buttonBounds4, SKINR.core16_rootManage, Messages.common_rk, rootManageState);
				buttonBounds4.x += (rootManageBounds.width + span);

				if (buttonBounds4.x + rootManageBounds.width > clientArea.width) {
					bounds.y += (rootManageBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			/** 屏蔽名单 **/
			boolean removeDefense = localMemoryService.hasPrivilege(Privileges.RE_REMOVE_DEFENSE.name());
			// The block-list button is gated by RE_REMOVE_DEFENSE alone, with no service
			// requirement.
			if (removeDefense) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				blockListBounds = drawButton(gc, buttonBounds4, SKINR.core16_blockList, Messages.bar_shiledlist, blockListState);
				buttonBounds4.x += (blockListBounds.width + span);

				if (buttonBounds4.x + blockListBounds.width > clientArea.width) {
					bounds.y += (blockListBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			/** 营销号码 ***/
			boolean showMarketSet = localMemoryService.hasPrivilege(Privileges.RE_CCMARKETSET.name()) && localMemoryService.hasService(IncrementServices.AF_OC_MARKETSET.name());
			if (showMarketSet) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				marketBounds = drawButton(gc, buttonBounds4, SKINR.core16_customer, Messages.market_number, marketState);
				buttonBounds4.x += (marketBounds.width + span);

				if (buttonBounds4.x + marketBounds.width > clientArea.width) {
					bounds.y += (marketBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			/** 网站称呼 ***/
			boolean showWebTitle = localMemoryService.hasService(IncrementServices.AF_OC_WEBTITLE.name()) && localMemoryService.hasPrivilege(Privileges.RE_MCCOMPANDSITEMGR.toString());
			if (showWebTitle) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				webTitleBounds = drawButton(gc, buttonBounds4, SKINR.core16_webTitle, Messages.industrial_web, webTitleState);
				buttonBounds4.x += (webTitleBounds.width + span);

				if (buttonBounds4.x + webTitleBounds.width > clientArea.width) {
					bounds.y += (webTitleBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			/** IP修订 ***/
			boolean showIPRevise =
					(localMemoryService.hasService(IncrementServices.AF_IPREVISE.name()) || localMemoryService.hasService(IncrementServices.AF_TENCENTIP.name()))
							&& localMemoryService.hasPrivilege(Privileges.RE_IPREVISE.name());
			if (showIPRevise) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				ipAmendBounds = drawButton(gc, buttonBounds4, SKINR.core16_ipamend, Messages.chat_ipamend, ipAmendState);
				buttonBounds4.x += (ipAmendBounds.width + span);

				if (buttonBounds4.x + ipAmendBounds.width > clientArea.width) {
					bounds.y += (ipAmendBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			/** SDK ***/
			boolean showSDK = localMemoryService.hasService(IncrementServices.AF_SDK.name()) && localMemoryService.hasPrivilege(Privileges.RE_SDK.name());
			if (showSDK) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				sdkBounds = drawButton(gc, buttonBounds4, SKINR.core16_sdkset, "移动SDK", sdkState);
				buttonBounds4.x += (sdkBounds.width + span);

				if (buttonBounds4.x + sdkBounds.width > clientArea.width) {
					bounds.y += (sdkBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			/** 敏感词管理 ***/
			boolean showSensitiveWords =
					(localMemoryService.hasService(IncrementServices.AF_SENSITIVE_WORDS.name()) || localMemoryService
							.hasService(IncrementServices.AF_SENSITIVE_RECOMMEND.name()))
							&& localMemoryService.hasPrivilege(Privileges.RE_SENSITIVE_WORDS.name());
			if (showSensitiveWords) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				sensitiveBounds = drawButton(gc, buttonBounds4, SKINR.core16_Sensitive, "敏感词管理", sensitiveState);
				buttonBounds4.x += (sensitiveBounds.width + span);

				if (buttonBounds4.x + sensitiveBounds.width > clientArea.width) {
					bounds.y += (sensitiveBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			/** 搜索词 ***/
			boolean showSearchWords = localMemoryService.hasService(IncrementServices.AF_SEARCH_WORDS.name()) && localMemoryService.hasPrivilege(Privileges.RE_SEARCH_WORDS.name());
			if (showSearchWords) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				searchWordBounds = drawButton(gc, buttonBounds4, SKINR.core16_SearchWord, "搜索关键词", searchWordState);
				buttonBounds4.x += (searchWordBounds.width + span);

				if (buttonBounds4.x + searchWordBounds.width > clientArea.width) {
					bounds.y += (searchWordBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			/** 设置对话 **/
			boolean showSetDialog = localMemoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_DIALOGUE.name());
			if (showSetDialog) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				dialogSetBounds = drawButton(gc, buttonBounds4, SKINR.core16_setdialogue, "设置对话", dialogSetState);
				buttonBounds4.x += (dialogSetBounds.width + span);
				if (buttonBounds4.x + dialogSetBounds.width > clientArea.width) {
					bounds.y += (dialogSetBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}
			/** 拨打记录 **/
			boolean showCallLog = localMemoryService.hasPrivilege(Privileges.RE_CALLRECORD.name());
			if (showCallLog) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				callRecordBounds = drawButton(gc, buttonBounds4, SKINR.core16_IphonError, "拨打记录", callRecordState);
				buttonBounds4.x += (callRecordBounds.width + span);
				if (buttonBounds4.x + callRecordBounds.width > clientArea.width) {
					bounds.y += (callRecordBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}
			
			/**
			 * 微博
			 */
			boolean weibo = localMemoryService.hasPrivilege(Privileges.RE_MICROBLOG.name()) && localMemoryService.hasService(IncrementServices.AF_MICROBLOG.name());
			/** 新建以及编辑来源 **/
			boolean editSource = localMemoryService.hasPrivilege(Privileges.RE_OC_SOURCETYPE.name());
			
			// 筛选访客
			if (localMemoryService.hasPrivilege(Privileges.RE_FILTERCONFIG.name())) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				// Visitor filtering wraps only when a weibo or custom-source button will follow;
				// otherwise the section trailer handles the vertical advance.
				screeningBounds = drawButton(gc, buttonBounds4, SKINR.core16_screening, "筛选访客", screeningState);
				buttonBounds4.x += (screeningBounds.width + span);
				if (buttonBounds4.x + screeningBounds.width > clientArea.width) {
					if (weibo || editSource) {
						bounds.y += (screeningBounds.height + span);
						buttonBounds4.y = bounds.y;

						bounds.x = 20;
						buttonBounds4.x = bounds.x;
					}
				}
			}

			/** 微博 **/
			if (weibo) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				weiboBounds = drawButton(gc, buttonBounds4, SKINR.core16_weibo, "微博", weiboState);
				buttonBounds4.x += (weiboBounds.width + span);
				if (buttonBounds4.x + weiboBounds.width > clientArea.width) {
					bounds.y += (weiboBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}

			// 新建以及编辑来源
			if (editSource) {
				if (buttonBounds4 == null) {
					buttonBounds4 = new Rectangle(bounds.x, bounds.y, clientArea.width, 0);
				}
				customSourceBounds = drawButton(gc, buttonBounds4, SKINR.core16_customSource, "自定义来源", customSourceState);
				buttonBounds4.x += (customSourceBounds.width + span);
				if (buttonBounds4.x + customSourceBounds.width > clientArea.width) {
					bounds.y += (customSourceBounds.height + span);
					buttonBounds4.y = bounds.y;

					bounds.x = 20;
					buttonBounds4.x = bounds.x;
				}
			}
			
			/**最后一个区域**/
			int sumTHint = bounds.y + tBounds.height + sumHThint + span + 210;

			/**高度变化时更新滚动条**/
			if (contentHeight != sumTHint) {
				// Total height is the cursor's final y plus one row height, the 18 trailer, a 10
				// gap and 210 more pixels. For example, a cursor ending at 400 with a 90-pixel
				// strip gives 400 + 90 + 18 + 10 + 210 = 728. Because the cursor started at
				// -scrollOffset, this value is measured from the scrolled origin.
				contentHeight = sumTHint;
				PrintInfoUtil.print(" 设置中心的 高度 sumTHint： " + contentHeight + " verticalOffset : " + scrollOffset + "   : " + bounds.y);
				// The update runs only when the height changed. updateScrollBar forces scrollTo,
				// which calls redraw, so running it on every paint would make each paint schedule
				// another one without end.
				updateScrollBar();
			}

		} catch (Throwable t) {
			// Any failure while painting is logged and swallowed, so the buttons drawn before it
			// stay visible, contentHeight keeps its previous value, and the rest of the layout is
			// skipped for this paint.
			PrintInfoUtil.print("设置中心界面", t);
		}
	}

	/**
	 * 绘制最上面的一行
	 * 
	 * @param gc
	 */
	private int paintTopBar(GC gc, Rectangle clientArea, int beginY) {
		// Returns the vertical space used: 0 when the ErrorUtil check fails, otherwise 16 plus the
		// background image height. On that path it also sets switchBounds and detailBounds, the
		// only click areas of the top bar.
		int sumHThint = 0;
		try {

			// When this check fails nothing is drawn and switchBounds and detailBounds are not
			// assigned, so the switch and detail areas stay null (or keep earlier values) and
			// cannot be hit.
			if (!ErrorUtil.isGoogleChrome()) {
				return sumHThint;
			}

			// 绘制背景色
			int beginLeftX = 16;
			int rightY = 30;
			Rectangle bounds = swtResources.getImage(R.main_setbg).getBounds();
			sumHThint = beginLeftX + bounds.height;
			// The condition reduces to beginLeftX <= client width, so tiling stops only after a
			// tile starts past the right edge and the last tile may overhang. With 100-pixel tiles
			// and a 350-pixel client, tiles start at 16, 116, 216 and 316, and the next start of
			// 416 ends the loop.
			while (beginLeftX + bounds.width <= clientArea.width + bounds.width) {
				gc.drawImage(swtResources.getImage(R.main_setbg), beginLeftX, beginY + 16);
				beginLeftX += bounds.width;
			}

			Color colorOld = gc.getForeground();
			gc.setForeground(swtResources.getColor(R.color_white));
			gc.setBackground(swtResources.getColor(R.color_white));
			// Paints a white 16-pixel strip at the right edge over the tiles, mirroring the
			// 16-pixel left inset of the first tile.
			gc.fillRectangle(clientArea.width - 16, beginY + 16, 16, 60);

			// 绘制逻辑
			int left = (clientArea.width - 720) / 2;
			Image image = swtResources.getImage(R.main_setoffice);
			gc.drawImage(swtResources.getImage(R.main_setoffice), left, beginY + 36);
			left += (image.getBounds().width + 40);
			Image switchImg = swtResources.getImage(R.main_setswitch);
			gc.drawImage(swtResources.getImage(R.main_setswitch), left, beginY + 30);
			// The switch hit area is a fixed 80 x 32 at the image's position, independent of the
			// image's real size, while the advance below does use the image width.
			switchBounds = new Rectangle(left, beginY + 30, 80, 32);
			left += (switchImg.getBounds().width + 14);

			gc.drawImage(swtResources.getImage(R.main_setdetail), left, beginY + 30);
			// The detail hit area is likewise fixed at 82 x 32 from where its image is drawn.
			detailBounds = new Rectangle(left, beginY + 30, 82, 32);

			gc.setForeground(colorOld);

		} catch (Exception e) {

		}
		// Exceptions in the drawing above are swallowed. The value returned is whatever sumHThint
		// held at the failure, so a failure after the height was computed still reserves the full
		// top-bar height.
		return sumHThint;
	}

	/**
	 * Clears every highlight, then marks at most one button as hovered (state 1); the first
	 * rectangle in the else-if chain containing the point wins. The two top-bar areas only switch
	 * the cursor to a hand. A redraw follows every move, even when nothing changed.
	 */
	@Override
	public void mouseMove(MouseEvent e) {
		Point p = new Point(e.x, e.y);

		// resetHoverStates also clears the cursor, so the hand cursor lasts only while the pointer
		// stays over the switch or detail area.
		resetHoverStates();

		if (firmInfoBounds != null && firmInfoBounds.contains(p)) {
			firmInfoState = 1;
		} else if(detailBounds!= null && detailBounds.contains(p)){
			this.setCursor(swtResources.getCursor(KS.HAND));
		} else if(switchBounds!=null && switchBounds.contains(p)){
			this.setCursor(swtResources.getCursor(KS.HAND));
		} else if (siteManageBounds != null && siteManageBounds.contains(p)) {
			siteManageState = 1;
		} else if (serviceManageBounds != null && serviceManageBounds.contains(p)) {
			serviceManageState = 1;
		} else if (loginLogBounds != null && loginLogBounds.contains(p)) {
			loginLogState = 1;
		} else if (loginLimitBounds != null && loginLimitBounds.contains(p)) {
			loginLimitState = 1;
		} else if (ukeyBounds != null && ukeyBounds.contains(p)) {
			ukeyState = 1;
		} else if (inviteLimitBounds != null && inviteLimitBounds.contains(p)) {
			inviteLimitState = 1;
		} else if (securityBounds != null && securityBounds.contains(p)) {
			securityState = 1;
		} else if (monitorBounds != null && monitorBounds.contains(p)) {
			monitorState = 1;
		} else if (autoResponseBounds != null && autoResponseBounds.contains(p)) {
			autoResponseState = 1;
		} else if (pcAutoBounds != null && pcAutoBounds.contains(p)) {
			pcAutoState = 1;
		} else if (urlReplyBounds != null && urlReplyBounds.contains(p)) {
			urlReplyState = 1;
		} else if (generateCodeBounds != null && generateCodeBounds.contains(p)) {
			generateCodeState = 1;
		} else if (chatWindowBounds != null && chatWindowBounds.contains(p)) {
			chatWindowState = 1;
		} else if (harassBounds != null && harassBounds.contains(p)) {
			harassState = 1;
		} else if (allotBounds != null && allotBounds.contains(p)) {
			allotState = 1;
		} else if (robotBounds != null && robotBounds.contains(p)) {
			robotState = 1;
		} else if (hiccupBounds != null && hiccupBounds.contains(p)) {
			hiccupState = 1;
		} else if(collectBounds != null && collectBounds.contains(p)){
			collectState = 1 ;
		} else if (cardBounds != null && cardBounds.contains(p)) {
			cardState = 1;
		} else if (rootManageBounds != null && rootManageBounds.contains(p)) {
			rootManageState = 1;
		} else if (blockListBounds != null && blockListBounds.contains(p)) {
			blockListState = 1;
		} else if (newRankBounds != null && newRankBounds.contains(p)) {
			newRankState = 1;
		} else if (marketBounds != null && marketBounds.contains(p)) {
			marketState = 1;
		} else if (webTitleBounds != null && webTitleBounds.contains(p)) {
			webTitleState = 1;
		} else if (ipAmendBounds != null && ipAmendBounds.contains(p)) {
			ipAmendState = 1;
		} else if (sdkBounds != null && sdkBounds.contains(p)) {
			sdkState = 1;
		} else if (sensitiveBounds != null && sensitiveBounds.contains(p)) {
			sensitiveState = 1;
		} else if (searchWordBounds != null && searchWordBounds.contains(p)) {
			searchWordState = 1;
		} else if (dialogSetBounds != null && dialogSetBounds.contains(p)) {
			dialogSetState = 1;
		} else if (callRecordBounds != null && callRecordBounds.contains(p)) {
			callRecordState = 1;
		} else if (screeningBounds != null && screeningBounds.contains(p)) {
			screeningState = 1;
		} else if (weiboBounds != null && weiboBounds.contains(p)) {
			weiboState = 1;
		} else if (customSourceBounds != null && customSourceBounds.contains(p)) {
			customSourceState = 1;
		}
		// The redraw is unconditional: each mouse move repaints all sections with the new states.
		redraw();
	}

	@Override
	public void mouseEnter(MouseEvent e) {
	}

	/**
	 * Leaving the control clears every highlight and the cursor, so no button stays lit after the
	 * pointer exits.
	 */
	@Override
	public void mouseExit(MouseEvent e) {
		resetHoverStates();
		redraw();
	}

	@Override
	public void mouseHover(MouseEvent e) {
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * Uses the same hit-test order as mouseMove but sets state 2. mouseUp resets all states before
	 * acting, so state 2 lasts only from press to release.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		Point p = new Point(e.x, e.y);

		resetHoverStates();

		if (firmInfoBounds != null && firmInfoBounds.contains(p)) {
			firmInfoState = 2;
		} else if(detailBounds!= null && detailBounds.contains(p)){
			this.setCursor(swtResources.getCursor(KS.HAND));
		} else if(switchBounds!=null && switchBounds.contains(p)){
			this.setCursor(swtResources.getCursor(KS.HAND));
		} else if (siteManageBounds != null && siteManageBounds.contains(p)) {
			siteManageState = 2;
		} else if (serviceManageBounds != null && serviceManageBounds.contains(p)) {
			serviceManageState = 2;
		} else if (loginLogBounds != null && loginLogBounds.contains(p)) {
			loginLogState = 2;
		} else if (loginLimitBounds != null && loginLimitBounds.contains(p)) {
			loginLimitState = 2;
		} else if (ukeyBounds != null && ukeyBounds.contains(p)) {
			ukeyState = 2;
		} else if (inviteLimitBounds != null && inviteLimitBounds.contains(p)) {
			inviteLimitState = 2;
		} else if (securityBounds != null && securityBounds.contains(p)) {
			securityState = 2;
		} else if (monitorBounds != null && monitorBounds.contains(p)) {
			monitorState = 2;
		} else if (autoResponseBounds != null && autoResponseBounds.contains(p)) {
			autoResponseState = 2;
		} else if (pcAutoBounds != null && pcAutoBounds.contains(p)) {
			pcAutoState = 2;
		} else if (urlReplyBounds != null && urlReplyBounds.contains(p)) {
			urlReplyState = 2;
		} else if (generateCodeBounds != null && generateCodeBounds.contains(p)) {
			generateCodeState = 2;
		} else if (chatWindowBounds != null && chatWindowBounds.contains(p)) {
			chatWindowState = 2;
		} else if (harassBounds != null && harassBounds.contains(p)) {
			harassState = 2;
		} else if (allotBounds != null && allotBounds.contains(p)) {
			allotState = 2;
		} else if (robotBounds != null && robotBounds.contains(p)) {
			robotState = 2;
		} else if (hiccupBounds != null && hiccupBounds.contains(p)) {
			hiccupState = 2;
		}  else if(collectBounds != null && collectBounds.contains(p)){
			collectState = 2 ;
		}else if (cardBounds != null && cardBounds.contains(p)) {
			cardState = 2;
		} else if (rootManageBounds != null && rootManageBounds.contains(p)) {
			rootManageState = 2;
		} else if (blockListBounds != null && blockListBounds.contains(p)) {
			blockListState = 2;
		} else if (newRankBounds != null && newRankBounds.contains(p)) {
			newRankState = 2;
		} else if (marketBounds != null && marketBounds.contains(p)) {
			marketState = 2;
		} else if (webTitleBounds != null && webTitleBounds.contains(p)) {
			webTitleState = 2;
		} else if (ipAmendBounds != null && ipAmendBounds.contains(p)) {
			ipAmendState = 2;
		} else if (sdkBounds != null && sdkBounds.contains(p)) {
			sdkState = 2;
		} else if (sensitiveBounds != null && sensitiveBounds.contains(p)) {
			sensitiveState = 2;
		} else if (searchWordBounds != null && searchWordBounds.contains(p)) {
			searchWordState = 2;
		} else if (dialogSetBounds != null && dialogSetBounds.contains(p)) {
			dialogSetState = 2;
		} else if (callRecordBounds != null && callRecordBounds.contains(p)) {
			callRecordState = 2;
		}else if (screeningBounds != null && screeningBounds.contains(p)) {
			screeningState = 2;
		}else if (weiboBounds != null && weiboBounds.contains(p)) {
			weiboState = 2;
		}else if (customSourceBounds != null && customSourceBounds.contains(p)) {
			customSourceState = 2;
		}
		redraw();
	}

	/**
	 * Acts on the release point, not the press point: pressing one button and releasing over
	 * another opens the second. States are cleared first, and then the first matching rectangle
	 * selects the action. Most actions open cfgmgr/<tab> in the core browser with the same
	 * template name, often after recording a usage event.
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		Point p = new Point(e.x, e.y);

		resetHoverStates();

		if (firmInfoBounds != null && firmInfoBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.enterprise.name());
			
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_FIRMINFO.name(),PCBuryDotKeys.INSTALLCORE_FIRMINFO.label(), "1");
			 
			
		} else if (detailBounds != null && detailBounds.contains(p)) {
				// Builds the path of the detail image under the application's images/icon folder
				// and shows it in a HolidayNotice attached to the stored shell.
				String senbg = FileUtil.getAppPath() + "/" + "images" + "/" + "icon" + "/" + "icon_setdetails.png";
				HolidayNotice notice = new HolidayNotice(shell,senbg);
				notice.open();
		} else if (switchBounds != null && switchBounds.contains(p)) {
			
			// Switching to the older center stores the same key value locally and sends it through
			// SocketCtrl before changing views. With a MainShell, its cached views are cleared and
			// the KSInstallCore tab is selected; with a DirsirInstallCoreShell, that shell closes
			// and a new one opens from the main shell. With any other shell type only the key
			// changes.
			localMemoryService.setCustomKey("2");
			SocketCtrl.getInstance().refreshCustomerConfig("2");
			
			if(shell instanceof MainShell){
				MainShell mainShell = (MainShell)shell ;
				mainShell.setSlClass(null);
				mainShell.setInstallCore(null);
				mainShell.selectedItem(KSInstallCore.class);
			} else if(shell instanceof DirsirInstallCoreShell){
				DirsirInstallCoreShell parentShell = (DirsirInstallCoreShell)shell ;
				parentShell.close();
				DirsirInstallCoreShell.showShell(MainCtrl.getInstance().getMainShell(), null);
			}

		} else if (siteManageBounds != null && siteManageBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.sitesmana.name());
			
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_SITE.name(),
					PCBuryDotKeys.INSTALLCORE_SITE.label(), "1");
			 
		} else if (serviceManageBounds != null && serviceManageBounds.contains(p)) {
			
			openCustomerManage();

			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.SERVICEMANAGE_ROSTER.name(),
					 PCBuryDotKeys.SERVICEMANAGE_ROSTER.label(), "1");
		
		} else if (loginLogBounds != null && loginLogBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.loginlog.name());
		} else if (loginLimitBounds != null && loginLimitBounds.contains(p)) {
				
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_LOGINLIMIT.name(),
					 PCBuryDotKeys.INSTALLCORE_LOGINLIMIT.label(), "1");
				
				
			openWebPage("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.loginlimit.name());
		} else if (ukeyBounds != null && ukeyBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.ukeycfg.name());
		} else if (inviteLimitBounds != null && inviteLimitBounds.contains(p)) {
			
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_INVITLIMIT.name(),
					 PCBuryDotKeys.INSTALLCORE_INVITLIMIT.label(), "1");
				
			
			
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.invitelimit.name());
		} else if (securityBounds != null && securityBounds.contains(p)) {
			
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_SECURITY.name(),
					 PCBuryDotKeys.INSTALLCORE_SECURITY.label(), "1");
			
			
			
			MainCtrl mainCtrl = MainCtrl.getInstance();
			// Chooses the security page in order: dynamic password service gives dtcommand,
			// otherwise the WeChat login service gives wechatlogin, otherwise reminder.
			String actionName =
					localMemoryService.hasService(IncrementServices.AF_OC_DYPSW.name()) ? KSTabButton.dtcommand.name() : localMemoryService
							.hasService(IncrementServices.AF_WECHATLOGIN.name()) ? KSTabButton.wechatlogin.name() : KSTabButton.reminder.name();
			String url = KSTabButton.cfgmgr.name();
			if (KSUtil.isNotEmpty(actionName)) {
				url += "/" + actionName;
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin", url);
		} else if (monitorBounds != null && monitorBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.monitor.name());
			
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_MONITORING.name(),
					 PCBuryDotKeys.INSTALLCORE_MONITORING.label(), "1");
			 
			 
		} else if (autoResponseBounds != null && autoResponseBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.sending.name());
		} else if(pcAutoBounds!=null && pcAutoBounds.contains(p)){
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.greet.name());
		} else if(urlReplyBounds!=null && urlReplyBounds.contains(p)){
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.domain.name());
		} else if (generateCodeBounds != null && generateCodeBounds.contains(p)) {
			
			MainCtrl ctrl = MainCtrl.getInstance();
			
			// This check reads the memory service held by MainCtrl. With the new code-generation
			// service a web page opens; otherwise the native generate-code window opens or
			// toggles.
			if(ctrl.localMemoryService.hasService(IncrementServices.AF_GRNERATECODE_NEW.name())){
				ctrl.openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.getcode.name());
			}else{
				openGenerateCode() ;
			}
				
			
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_CODE.name(),
					PCBuryDotKeys.INSTALLCORE_CODE.label(), "1");
		} else if (chatWindowBounds != null && chatWindowBounds.contains(p)) {
			
			// In web mode the dialog settings page opens in the browser; otherwise the native
			// chat-window panel opens.
			if(localMemoryService.isWebMode()){
				String url = KSTabButton.cfgmgr.name() + "/" + KSTabButton.dialogset.name();
				MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", url);
			} else{
				AntiClientSet2015.openPanel(getShell(), ChatWindowPc2015.class); 
			}

			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_CHATWINDOW.name(),
					PCBuryDotKeys.INSTALLCORE_CHATWINDOW.label(), "1");
		} else if (harassBounds != null && harassBounds.contains(p)) {
			MainCtrl mainCtrl = MainCtrl.getInstance();
			// The URL starts empty but the button is drawn only when one of the two services
			// exists, so one branch applies; AF_DEFCODE wins when both are present.
			String url = "";
			if (localMemoryService.hasService(IncrementServices.AF_DEFCODE.name())) {
				url = KSTabButton.cfgmgr.name() + "/" + KSTabButton.harass.name();
			} else if (localMemoryService.hasService(IncrementServices.AF_DEFCODE_THIRD.name())) {
				url = KSTabButton.cfgmgr.name() + "/" + KSTabButton.harassmedical.name();
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin", url);

			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_HARASS.name(),
					PCBuryDotKeys.INSTALLCORE_HARASS.label(), "1");
		} else if (allotBounds != null && allotBounds.contains(p)) {
			// Accounts with the new allocation service go to the web page; older accounts get the
			// native AutoAssign2015 panel, matching the two drawing paths in paintControl.
			if (localMemoryService.hasService(IncrementServices.AF_NEWBASIC_DISTRIBUTE.name())) {
				MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.dialogheal.name());
			} else {
				AntiClientSet2015.openPanel(getShell(), AutoAssign2015.class);
			}

			
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_ALLOTDIALOGUE.name(),
					PCBuryDotKeys.INSTALLCORE_ALLOTDIALOGUE.label(), "1");
		} else if (robotBounds != null && robotBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.robot.name());
		
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_WISDOM.name(),
					 PCBuryDotKeys.INSTALLCORE_WISDOM.label(), "1");
				
			
			
		} else if (hiccupBounds != null && hiccupBounds.contains(p)) {
			
		
			SocketCtrl socketCtrl = SocketCtrl.getInstance();
			// Before the socket layer reports initState, only a prompt is shown, though the usage
			// event below is still recorded.
			if (socketCtrl.initState) {
				if (localMemoryService.isWebMode()) {
					openWebPage("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.system.name());
					// 网页版直接返回，不记录统计
					redraw();
					// The web-mode path redraws itself and returns early, skipping both the usage
					// event and the trailing redraw.
					return;
				} else {
					// The robot check uses this center's memory service, while the three
					// auto-reply checks go through socketCtrl's memory service.
					boolean showWisdomRobot = localMemoryService.hasService(IncrementServices.AF_WISDOMROBOT.name());
					boolean showAutoReply = socketCtrl.localMemoryService.hasService(IncrementServices.AF_OC_AUTOTG.name())
							|| socketCtrl.localMemoryService.hasService(IncrementServices.AF_OC_SBROBOTLIST.name())
							|| socketCtrl.localMemoryService.hasService(IncrementServices.AF_OC_SBROBOTPHONE.name());
					if (showAutoReply || showWisdomRobot) {
						openWebPage("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.system.name());
					} else {
						// The default hiccup window opens only when none of the robot or
						// auto-reply services are present; any one of them sends the user to the
						// web page instead.
						MainCtrl.getInstance().getAutoResponseCtrl().openShell(HiccupShell.MODE_DEFAULT);
					}
				}
			} else {
				KSPromptDialog.showPromptDefault(getShell(), Messages.setcenter_title);
			}
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_AUTOREPLY.name(),
					 PCBuryDotKeys.INSTALLCORE_AUTOREPLY.label(), "1");
				
			
			
		} else if(collectBounds!=null && collectBounds.contains(p)){
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" +KSTabButton.collected.name());
		} else if (cardBounds != null && cardBounds.contains(p)) {
			
			// Web mode opens the card settings page; the client opens or reuses the native card
			// window.
			if(localMemoryService.isWebMode()){
				openWebPage("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.namecardcfg.name());
			} else{
				openVisitorCard() ;
			}
			

			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_CARDSET.name(),
					PCBuryDotKeys.INSTALLCORE_CARDSET.label(), "1");
		} else if (rootManageBounds != null && rootManageBounds.contains(p)) {
			// Robot knowledge opens natively, with this composite passed to RobotKnowShell.show;
			// no usage event is recorded for it.
			RobotKnowShell.show(this);
		} else if (blockListBounds != null && blockListBounds.contains(p)) {
			openWebPage("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.screen.name());
			
			
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_BLOCKLIST.name(),
					 PCBuryDotKeys.INSTALLCORE_BLOCKLIST.label(), "1");

		} else if (newRankBounds != null && newRankBounds.contains(p)) {
			openWebPage("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.newrank.name());
		} else if (marketBounds != null && marketBounds.contains(p)) {
			MainCtrl.getInstance().showMarketingSet();
			
			
			 LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_MARKET.name(),
					 PCBuryDotKeys.INSTALLCORE_MARKET.label(), "1");
			
			
		} else if (webTitleBounds != null && webTitleBounds.contains(p)) {
			
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_WEBTITLE.name(),
					PCBuryDotKeys.INSTALLCORE_WEBTITLE.label(), "1");
			
			
			openWebPage("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.webtitle.name());
		} else if (ipAmendBounds != null && ipAmendBounds.contains(p)) {
			// 腾讯修订
			boolean tencenIP = localMemoryService.hasService(IncrementServices.AF_TENCENTIP.name());
			
			MainCtrl ctrl = MainCtrl.getInstance();
			
			String url = KSTabButton.cfgmgr.name() + "/";
			if(tencenIP){
				url += KSTabButton.tencentip.name();
			} else{
				url += KSTabButton.recognize.name();
			}
			
			ctrl.openCoreBrowser("webVersion2016_cslogin", url);
		} else if (sdkBounds != null && sdkBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.sdkmgr.name());
		} else if (sensitiveBounds != null && sensitiveBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.sensitive.name());
		} else if (searchWordBounds != null && searchWordBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.keywordman.name());
		} else if (dialogSetBounds != null && dialogSetBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.settingsdialog.name());
		} else if (callRecordBounds != null && callRecordBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() +"/"+KSTabButton.freephonecallrecord.name());
		} else if (screeningBounds != null && screeningBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" +KSTabButton.global.name());
		} else if (weiboBounds != null && weiboBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.microblogmana.name());
		}else if (customSourceBounds != null && customSourceBounds.contains(p)) {
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.source.name());
		}
		
		// Repaints with every state already reset to 0, so no button stays pressed after its
		// action starts.
		redraw();
	}

	/**
	 * Thin wrapper that sends a template name and a cfgmgr path to MainCtrl's core browser.
	 */
	private void openWebPage(String templateName, String url) {
		MainCtrl.getInstance().openCoreBrowser(templateName, url);
	}

	/**
	 * 行业营销
	 */
	private void openIndustrialWeb() {

		// Reuses the industrial window while it is open and recreates it after it has closed,
		// giving the new one a fixed 1000 x 740 size and its title. It is re-centered and opened
		// on every call.
		if (industrialWebShell == null || industrialWebShell.isClosed()) {
			industrialWebShell = new IndustrialWebShell(getShell(), SWT.NONE);
			industrialWebShell.setSize(1000, 740);
			industrialWebShell.initWindow(Messages.industrial_web);
		}
		frameUtil.centerShell(industrialWebShell);
		industrialWebShell.open();
	}
	
	
	/**
	 * 员工管理
	 */
	private void openCustomerManage(){
		// Staff management always opens in the core browser on the cusmgr tab.
		MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name() + "/" + KSTabButton.cusmgr.name());
	}
	
	/**
	 * 生成代码
	 */
	private void openGenerateCode(){
		// A second request while the window is open only toggles its minimized state and returns
		// without re-centering or reloading data.
		if(generateCodeShell!=null && !generateCodeShell.isClosed()){
			generateCodeShell.toggleMinimized() ;
			return ;
		}
		
		// The order matters: the controller needs the shell, the shell gets the controller, and
		// style data loads before the window is sized, centered and shown.
		generateCodeShell = new GenerateCodeShell(this);
		GenerateCodeCtrl generateCodeCtrl = new GenerateCodeCtrl(generateCodeShell);
		generateCodeShell.setController(generateCodeCtrl);
		generateCodeCtrl.loadStyleData();

		generateCodeShell.setSize(865, 659);
		generateCodeShell.centerShellIfValid(generateCodeShell);
		generateCodeShell.open();
		
	}
	/**
	 * 名片设置
	 */
	private void openVisitorCard(){
		VisitorCardCtrl ctrl = MainCtrl.getInstance().getVisitorCardCtrl() ;
		
		// A card window is built only when none exists or its frame was disposed; its controller
		// comes from MainCtrl. The window is opened and the controller's shortcuts refreshed on
		// every call, including reuse.
		if(this.visitorCardField == null || this.visitorCardField.isFrameDisposed()){
			this.visitorCardField = new VisitorCardField(this.getShell()) ;
			this.visitorCardField.setCtrl(ctrl);
		}
		this.visitorCardField.open();
		ctrl.refreshShortcut() ;
	}
	
	
	private ServiceManageCtrl getServiceManageCtrl(){
		// Creates the controller on first call with a null argument and returns the same instance
		// afterwards.
		if(this.serviceManageCtrl == null){
			this.serviceManageCtrl = new ServiceManageCtrl(null) ;
		}
		return this.serviceManageCtrl ;
	}
	

	/**
	 * Must list every state field. A field missing here would keep its last value across mouse
	 * events and stay highlighted until overwritten. The null cursor restores the default pointer
	 * after the hand cursor.
	 */
	private void resetHoverStates() {
		firmInfoState = 0;
		siteManageState = 0;
		serviceManageState = 0;
		loginLogState = 0;
		loginLimitState = 0;
		ukeyState = 0;
		inviteLimitState = 0;
		securityState = 0;
		monitorState = 0;
		generateCodeState = 0;
		chatWindowState = 0;
		harassState = 0;
		allotState = 0;
		hiccupState = 0;
		collectState = 0 ;
		robotState = 0;
		cardState = 0;
		rootManageState = 0;
		blockListState = 0;
		marketState = 0;
		webTitleState = 0;
		ipAmendState = 0;
		sdkState = 0;
		sensitiveState = 0;
		searchWordState = 0;
		dialogSetState = 0;
		autoResponseState = 0;
		pcAutoState = 0 ;
		callRecordState = 0;
		screeningState = 0;
		weiboState = 0;
		customSourceState = 0;
		urlReplyState = 0;
		
		newRankState = 0;
		this.setCursor(null);
	}

	/**
	 * 绘制上面的按钮
	 * 
	 * @param gc
	 * @param bounds
	 * @param imgName
	 * @param buttonLabel
	 * @return
	 */
	private Rectangle drawButton(GC gc, Rectangle bounds, String imgName, String buttonLabel, int imageIndex) {
		// Draws one button at the cursor: an optional state background, the icon, and a gray
		// caption. It returns the icon's rectangle, which callers use both as the hit area and as
		// the width to advance by. The font is left changed for later drawing, and the foreground
		// color is restored.
		Color colorOld = gc.getForeground();

		Image backImg = swtResources.getImage(SKINR.mainImg_coresl);
		Rectangle backBounds = backImg.getBounds();
		// The background strip holds three equal slices, one per state: a 270-pixel strip gives
		// 90-pixel slices.
		int drawItemWidth = backBounds.width / 3;

		/** 绘制背景 ***/
		if (imageIndex != 0) {
			// State 0 draws no background. State n copies the slice starting at n * sliceWidth;
			// with 90-pixel slices, state 2 copies x 180 to 270 of the strip to the button
			// position, unscaled.
			gc.drawImage(backImg, imageIndex * drawItemWidth, 0, drawItemWidth, backBounds.height, bounds.x, bounds.y, drawItemWidth, backBounds.height);
		}

		Rectangle imgBounds = swtResources.drawImage(gc, bounds, imgName);
		// The caption overlaps the lower part of the icon: a 60-pixel icon puts the text 43 pixels
		// below the button top.
		int textY = bounds.y + (imgBounds.height * 2 / 3) + 3;
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));

		Point p = gc.textExtent(buttonLabel);
		// Centers the caption on the icon width: a 60-pixel icon and a 40-pixel label give x + 10.
		// A label wider than the icon gets a negative offset and extends to the left.
		int textX = bounds.x + (imgBounds.width - p.x) / 2;
		gc.setForeground(swtResources.getColor(R.color_gray72));
		gc.drawString(buttonLabel, textX, textY, true);
		gc.setForeground(colorOld);
		return imgBounds;
	}

	/**
	 * 绘制最左边的一行
	 * 
	 * @param gc
	 * @param tipString
	 * @param bounds
	 */
	private Rectangle drawSectionHeader(GC gc, String tipString, Rectangle bounds) {
		// Draws a 4 x 18 colored bar at the cursor and a bold 12-point title 9 pixels to its
		// right. It returns a rectangle at x 0 with height 18, and callers use only its height to
		// advance the cursor. The background color is left set to the bar color.
		int x = bounds.x;
		int y = bounds.y;
		int w = 4;
		int h = 18;
		int bigGap = 5;
		Color color = gc.getForeground();

		Rectangle newBounds = new Rectangle(0, y, bounds.width, h);

		gc.setBackground(swtResources.getColor(SKINR.mainColor_coreLine));
		gc.fillRectangle(x, y, w, h);
		x += (w + bigGap);

		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f12, SWT.BOLD));
		Point p = gc.textExtent(tipString);
		// Vertically centers the title in the 18-pixel band: a 16-pixel text height gives a
		// 1-pixel offset.
		gc.drawString(tipString, x, y + (h - p.y) / 2, true);

		x += (p.x + bigGap);
		gc.setForeground(color);
		return newBounds;
	}

	/**
	 * 移动的事件
	 * 
	 * @param e
	 */
	private void onVerticalScroll(Event e) {
		// Reads the scroll bar's new selection and ignores events that do not change the offset.
		// Otherwise it lets scrollTo clamp the value and repaint, without forcing a redraw when
		// nothing changed.
		ScrollBar verticalBar = getVerticalBar();
		if (verticalBar == null) {
			return;
		}
		int scrollOffset = verticalBar.getSelection();
		if (scrollOffset == this.scrollOffset) {
			return;
		}
		scrollTo(scrollOffset, false);
	}

	/**
	 * Applies a requested offset. When the content is taller than the client area, the offset is
	 * clamped to [0, max - thumb]; with content 1200 and a 500-pixel client, a request of 900
	 * becomes 700. When the content fits, the bar is hidden and the offset returns to 0. A null
	 * bar here would throw, unlike in the other scroll methods.
	 */
	protected void scrollTo(int scrollOffset, boolean force) {
		ScrollBar verticalBar = getVerticalBar();
		int clientHeight = this.getClientArea().height;

		if (this.contentHeight > clientHeight) {

			// The first time the bar becomes visible, its page increment and thumb are both set to
			// one client height, so the thumb shows the visible fraction of the content.
			if (!verticalBar.getVisible()) {
				verticalBar.setPageIncrement(clientHeight);
				verticalBar.setThumb(clientHeight);
				verticalBar.setVisible(true);
			}

			verticalBar.setMaximum(contentHeight);
			if (scrollOffset > verticalBar.getMaximum() - verticalBar.getThumb()) {
				scrollOffset = verticalBar.getMaximum() - verticalBar.getThumb();
			}
			if (scrollOffset < 0)
				scrollOffset = 0;
			// Redraws only when the offset actually changed or the caller forces it. The selection
			// is written back so the bar matches the clamped value.
			if (scrollOffset != this.scrollOffset || force) {
				if (scrollOffset != this.scrollOffset) {
					this.scrollOffset = scrollOffset;
					verticalBar.setSelection(this.scrollOffset);
				}
				this.redraw();
			}

		} else if (verticalBar.getVisible()) {
			// Hiding the bar also resets the offset, so content that now fits is not left shifted
			// upward.
			verticalBar.setVisible(false);
			this.scrollOffset = 0;
			verticalBar.setThumb(clientHeight);
			this.redraw();
		} else if (force) {
			this.redraw();
		}
	}

	/**
	 * 尺寸的界面的变化
	 * 
	 * @param e
	 */
	private void onControlResized(ControlEvent e) {
		// Only height changes matter here; width changes are handled by the next paint, which
		// rewraps the rows and updates the bar if contentHeight changes.
		Rectangle rect = getClientArea();
		int oldClientHeight = clientHeight;
		clientHeight = rect.height;
		if (oldClientHeight != clientHeight) {
			updateScrollBar();
		}
	}

	/**
	 * 更新滚动条
	 */
	public void updateScrollBar() {
		// Shows the bar when the content overflows or an offset is still applied, so a shrinking
		// layout can scroll back to 0 before the bar hides. Example: offset 50 with content that
		// now fits keeps the bar visible, and scrollTo then hides it and resets the offset. When
		// hidden, the bar gets a maximum of the client height and a thumb of 1.
		ScrollBar verticalBar = getVerticalBar();
		if (verticalBar != null) {
			verticalBar.setVisible(clientHeight < contentHeight || scrollOffset > 0);
			if (verticalBar.getVisible()) {
				// Sets selection, minimum, maximum = content height, thumb = client height, line
				// step 10 and page step = client height in one call, then forces scrollTo to clamp
				// and repaint.
				verticalBar.setValues(scrollOffset, verticalBar.getMinimum(), contentHeight, clientHeight, 10, clientHeight);
				scrollTo(scrollOffset, true);
			} else {
				verticalBar.setMaximum(clientHeight);
				verticalBar.setThumb(1);
				scrollTo(0, true);
			}
		}
	}

	/**
	 * No data to load; everything is read from the memory service while painting.
	 */
	@Override
	public void initData() {
	}

	/**
	 * Skin changes take effect by repainting, since drawButton and the section headers fetch
	 * images and colors from swtResources on each paint.
	 */
	@Override
	public void refreshSkin() {
		this.redraw();
	}

	/**
	 * Nothing in this center is saved here, and false is always returned.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}

}
