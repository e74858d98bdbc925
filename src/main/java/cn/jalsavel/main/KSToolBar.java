/*
 * Draws a horizontal toolbar straight onto an SWT panel and turns mouse events over it into button
 * highlights and actions. setupToolBar reads privilege and increment-service flags from the local
 * memory service, then installs a paint listener that lays out, left to right, the logo, the
 * status sprite, the customer text and a row of sprite buttons, storing each drawn button's
 * rectangle in a field. The mouse handlers hit-test those stored rectangles: move sets state 1,
 * down sets state 2, up resets and then calls a controller, and each ends with redraw so the
 * painter draws the matching sprite frame. Public setters change status, customer text, leave
 * count and the manual-call marker and repaint. setMainShell must be called before setCustomerInfo
 * or a mouse-up on the return or manual buttons, since those paths dereference mainShell.
 */
package cn.jalsavel.main;

import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.statistics.KSStatistics2016;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.manual.ManaulMessageRecord;
import cn.jalsavel.main.manual.ManaulSendDialogue;
import cn.jalsavel.main.manual.ManualCustomer;
import cn.jalsavel.main.status.SystemTray;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 横向工具栏，用于承载与当前客户相关的功能按钮，包括：个人头像、客户信息、客户loco、功能区：返回、咨询记录、名片、历史记录、留言、市场、核心功能
 */
public class KSToolBar extends KSPanel implements ResourceUiInterface, MouseListener, MouseTrackListener, MouseMoveListener{


	/**
	 * Taken from the singleton when the toolbar is built; setupToolBar, the painter and mouseUp
	 * all query privileges and services through this one reference.
	 */
	LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
	/**
	 * Every button image is a horizontal strip of this many equal frames, and the button's 0/1/2
	 * state picks the frame, so a 180 px wide strip gives 60 px buttons.
	 */
	public static final int SPRITE_FRAME_COUNT = 3;

	/**
	 * Stays empty until setCustomerInfo runs; the painter draws a shortened copy, while mouseMove
	 * shows the full text in a tooltip.
	 */
	private String customerInfoText = "";
	/**
	 * Assigned only when the customer text is actually drawn, so it keeps the rectangle of the
	 * last paint that drew it.
	 */
	private Rectangle customerInfoBounds;

	/**
	 * Frame index into the four-frame status icon strip; setStatus keeps it in 0..3 in step with
	 * statusText.
	 */
	private int statusIndex = 0;
	private Rectangle statusIconBounds;
	private Rectangle logoBounds;
	private Rectangle statusButtonBounds;
	private int statusButtonState = 0; // 0:normal,1:hover,2:click
	/**
	 * Starts as the online label and changes only through setStatus.
	 */
	private String statusText = Messages.statustype_online;

	private String signatureText = "";
	private Rectangle signatureBounds;

	private Rectangle visitorButtonBounds;
	private Rectangle visitorMenuArrowBounds;
	private boolean visitorHovered;
	/**
	 * Uses the same 0/1/2 codes as statusButtonState; every other *ButtonState field below follows
	 * this convention too.
	 */
	private int visitorButtonState = 0;
	private String visitorStatusText = Messages.vistor_treading;

	/** 返回按钮 */
	private Rectangle returnButtonBounds;
	/**
	 * Each bounds field in this block stays null until the painter first draws that button, and
	 * every hit test checks for null before calling contains.
	 */
	private int returnButtonState = 0;
	/** 咨询记录 */
	private Rectangle messageButtonBounds;
	private int messageButtonState = 0;
	/** 名片 */
	private Rectangle cardButtonBounds;
	private int cardButtonState = 0;
	private Rectangle historyButtonBounds;
	private int historyButtonState = 0;
	/** 留言 */
	private Rectangle leaveButtonBounds;
	private int leaveButtonState = 0;
	/**
	 * The painter shows a red bubble only when this is above zero; mouseUp sets it to -1 on a
	 * leave click, which hides the bubble until setLeaveCount is called again.
	 */
	private int leaveCount;
	/** 工单 */
	private Rectangle jobOrderButtonBounds;
	private int jobOrderButtonState = 0;
	/** 客服市场 */
	private Rectangle analysisButtonBounds;
	private int analysisButtonState = 0;
	/** 数据分析 */
	private Rectangle dataButtonBounds;
	private int dataButtonState = 0;
	/** 质检 */
	private Rectangle qualityButtonBounds;
	private int qualityButtonState = 0;
	/** 功能按钮 */
	private Rectangle functionButtonBounds;
	private int functionButtonState = 0;
	/** 核心功能按钮 */
	private Rectangle coreButtonBounds;
	private int coreButtonState = 0;
	/** 手动外呼 */
	private Rectangle manualButtonBounds;
	private int manualButtonState = 0;


	/** 是否有新的手动外呼记录 */
	private boolean manualHasNew;
	/**
	 * Static, so every toolbar shares it and each setupToolBar call overwrites it; it is true
	 * unless all six permission checks pass, and the painter uses it to decide on the channel
	 * button.
	 */
	public static boolean limitedFeatures = false;

	/** 渠道按钮 */
	private Rectangle sdkNewsButtonBounds;
	private int sdkNewsButtonState = 0;

	private MainShell mainShell;

	/** 工具栏的绘制，setupToolBar 每次调用时换新 */
	private PaintListener toolBarPainter;

	/**
	 * Kept as fields rather than locals because mouseUp uses them again to choose where the data
	 * button leads.
	 */
	private boolean marketStandardEnabled;
	private boolean cfsMarketEnabled;
	private boolean cfsMarketJxEnabled;

	/**
	 * SWT.DOUBLE_BUFFERED is OR-ed into the caller's style so the full repaint that follows every
	 * mouse move is drawn off screen first; no painter exists until onRefresh runs setupToolBar.
	 */
	public KSToolBar(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
	}

	/**
	 * Must run at least once before the toolbar paints anything or reacts to the mouse, since only
	 * setupToolBar registers the painter and the mouse listeners.
	 */
	@Override
	public void onRefresh() {
		initData();
		setupToolBar();
	}

	/**
	 * Left empty, so onRefresh relies on setupToolBar alone to read the current state.
	 */
	@Override
	public void initData() {

	}

	/**
	 * Reads the permission flags, replaces the paint listener with one that captures them, and
	 * registers this panel as its own mouse listener.
	 */
	private void setupToolBar() {
		// 判断各功能权限和模块权限
		boolean v2016_crm = localMemoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_QUERY.name())
				&& localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name())
				&& localMemoryService.hasIncrementService(IncrementServices.AF_VHDDIA.name())
				&& !localMemoryService.hasIncrementService(IncrementServices.AF_NEWDIA_2016.name());
		// Gates the leave button in the painter and is one of the six conditions behind
		// limitedFeatures.
		boolean v2016_leave = localMemoryService.hasPrivilege(Privileges.RE_OCLEAVEWORD_QUERY.name());
		// Gates the market button; both the privilege and the CFS dialogue service are required.
		boolean v2016_market = localMemoryService.hasPrivilege(Privileges.RE_DIA.name()) && localMemoryService.hasIncrementService(IncrementServices.AF_CFS_DIA.name());
		marketStandardEnabled = localMemoryService.hasIncrementService(IncrementServices.AF_MARKET_STANDARD.name());
		cfsMarketEnabled = localMemoryService.hasIncrementService(IncrementServices.AF_CFS_MARKET.name());
		cfsMarketJxEnabled = localMemoryService.hasIncrementService(IncrementServices.AF_CFS_MARKET_JX.name());
		boolean v2016_msg_module = localMemoryService.hasPrivilege(Privileges.RE_STAT.name());
		boolean v2016_crm_module = localMemoryService.hasPrivilege(Privileges.RE_CRM.name()) && localMemoryService.hasIncrementService(IncrementServices.AF_CFS_CRM.name());
		// All six must hold for full features; for example, a user with every other grant but
		// neither AF_CFS_MARKET nor AF_CFS_MARKET_JX ends up with limitedFeatures true.
		limitedFeatures = !(v2016_crm && v2016_leave && v2016_market && v2016_msg_module && (cfsMarketEnabled||cfsMarketJxEnabled) && v2016_crm_module);

		// 是否允许工单模块
		boolean merge_jobshelt = localMemoryService.hasIncrementService(IncrementServices.AF_JOBSHEET.name());
		// 是否允许工单管理权限
		boolean rigth_jobshetQueqry = localMemoryService.hasPrivilege(Privileges.RE_JOBSHEET.name());
		// Matters only when the job-sheet service is off, because the painter shows either the job
		// button or the card button, never both.
		boolean jxbj = localMemoryService.hasPrivilege(Privileges.RE_OCVISITORCARD.name());

		// 智能质检
		boolean intellectualQualityInspect = localMemoryService.hasPrivilege(Privileges.RE_INTELLIGENT_QUALITY_INSPECTION.name());

		// The flags above are read once per setupToolBar call, so privilege changes only show
		// after onRefresh. hasCusinfo and the channel checks are re-read on every paint. The
		// painter and the mouse listeners of an earlier call are taken off first.
		if (toolBarPainter != null) {
			// Removing the old painter keeps repeated onRefresh calls from stacking painters that
			// would draw the bar twice.
			removePaintListener(toolBarPainter);
		}
		// The assignment inside the call keeps a handle on the new painter so the next
		// setupToolBar can remove it.
		addPaintListener(toolBarPainter = new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				// The painter reuses one GC, so each section that changes color or font restores
				// it before the next section draws.
				GC gc = e.gc;
				Rectangle bounds = getClientArea();
				// Left gap before the logo in pixels.
				int margin = 24;

				// All status and customer text is measured and drawn in this 9 pt normal font,
				// which the leave bubble later restores after switching to bold.
				gc.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));

				// 绘制LOGO
				Image ksImg = swtResources.getImage(R.main_ksImg);
				int x = margin;
				// Centers the logo vertically in the client area, so a 60 px tall area and a 40 px
				// image give y 10.
				int y = ((bounds.height - ksImg.getBounds().height) / 2);
				gc.drawImage(ksImg, x, y);
				// Stored so mouseMove shows a hand cursor over the logo and mouseUp opens personal
				// settings.
				logoBounds = new Rectangle(x, y, ksImg.getBounds().width, ksImg.getBounds().height);

				// 绘制状态图标（4帧：在线、忙碌、离开、离线）
				x += ksImg.getBounds().width + 5;
				// Top of the status row; later sections position themselves relative to y and to
				// the moving rectangle temp.
				y = bounds.y + 15;
				// Remembers where the status icon starts so the status hit area can later reach
				// back to it.
				int temp_x = x;
				// Acts as a moving cursor: drawLabeledItemParts reads only its x and y, and each
				// drawn item advances temp.x by its own width.
				Rectangle temp = new Rectangle(x, y, bounds.width - x, bounds.height);
				// The status strip has four frames, indexed by statusIndex.
				statusIconBounds = drawLabeledItemParts(gc, null, R.status_menuReul, statusIndex, 4, temp);

				// 绘制状态
				temp.x += statusIconBounds.width + 5;
				Color oldForegroundcolor = gc.getForeground();
				gc.setForeground(swtResources.getSkinColor(SKINR.myColor_status));
				// Drawn transparently, 3 px above the icon's top edge.
				gc.drawString(statusText, temp.x, temp.y - 3, true);
				Point strSize = gc.textExtent(statusText);
				// Steps past the text plus a 5 px gap to reach the drop-down arrow.
				temp.x += strSize.x + 5;
				temp.y -= 2;
				// The arrow is a three-frame sprite whose frame follows statusButtonState.
				statusButtonBounds = drawItemImage(gc, R.status_menuBtn, statusButtonState, temp);
				// The hit area is moved back to start at the status icon, so icon, text and arrow
				// all open the status menu.
				statusButtonBounds.x = temp_x;
				// Width gains the distance from the icon to the arrow, so the hit area ends with the
				// arrow. For example, icon at 100, arrow at 160 and 12 px wide gives x 100 and
				// width 72, covering 100 to 172.
				statusButtonBounds.width += temp.x - temp_x;

				// 绘制客户资料
				gc.setForeground(swtResources.getSkinColor(SKINR.myColor_sign));
				// Both customer text and signature are cut to this width, and the same 140 px
				// column is later skipped before the buttons whatever the text's real width.
				int maxCustomerInfoWidth = 140;
				if (customerInfoText != null && !"".equals(customerInfoText)) {
					String ctmstr = frameUtil.shortenText(gc, customerInfoText, maxCustomerInfoWidth);
					// Customer text sits under the status line, 5 px right of the icon, with y
					// taken from the height of the status text measured above.
					temp.x = x + 5;
					temp.y = y + strSize.y + 5;
					gc.drawString(ctmstr, temp.x, temp.y, true);
					// strSize now holds the drawn customer text's size, which the signature uses
					// to place itself one line lower.
					strSize = gc.textExtent(ctmstr);
					customerInfoBounds = new Rectangle(temp.x, temp.y, strSize.x, strSize.y);
				}

				// 绘制个性签名
				if (signatureText != null && !"".equals(signatureText)) {
					String signtureStr = frameUtil.shortenText(gc, signatureText, maxCustomerInfoWidth);
					// The signature goes 5 px below the line stored in temp.y and strSize.
					temp.y = temp.y + strSize.y + 5;
					strSize = gc.textExtent(signtureStr);
					signatureBounds = new Rectangle(temp.x, temp.y, strSize.x, strSize.y);
					gc.drawString(signtureStr, temp.x, temp.y, true);
				}

				gc.setForeground(oldForegroundcolor);

				// Skips the fixed text column and puts the button row's top 5 px below the panel
				// edge.
				temp.x += maxCustomerInfoWidth;
				temp.y = 5;

				// The return button is drawn on every paint, whatever the permissions.
				returnButtonBounds = drawLabeledItem(gc, Messages.main_return, R.main_return, returnButtonState, temp);

				temp.x += returnButtonBounds.width;

				// Re-read on every paint, so buttons that depend on a current customer appear and
				// disappear without another onRefresh.
				boolean hasCusinfo = localMemoryService.hasCustomerInfo();

				// 咨询记录：由AF_NEWDIA_2016增值服务和RE_OCREC_QUERY权限控制
				if (localMemoryService.isNewVersion()) {
					// Cleared in the new version so bounds left from an earlier paint no longer
					// catch clicks.
					messageButtonBounds = null;
				} else if (localMemoryService.hasIncrementService(IncrementServices.AF_NEWDIA_2016.name())) {
					if (hasCusinfo && localMemoryService.hasPrivilege(Privileges.RE_OCREC_QUERY.name())) {
						messageButtonBounds = drawLabeledItem(gc, Messages.main_news, R.main_news, messageButtonState, temp);
						temp.x += messageButtonBounds.width;
					}
				} else {
					if (hasCusinfo && localMemoryService.hasPrivilege(Privileges.RE_OCREC_QUERY.name())) {
						messageButtonBounds = drawLabeledItem(gc, Messages.main_news, R.main_news, messageButtonState, temp);
						temp.x += messageButtonBounds.width;
					}
				}

				// With the job-sheet service on, the job button can take the slot and the card
				// button is never drawn; with it off, only the card permission matters.
				if (merge_jobshelt) {// 工单是否开启
					if (rigth_jobshetQueqry) {// 工单管理权限
						jobOrderButtonBounds = drawLabeledItem(gc, Messages.job_center, R.main_workOrder, jobOrderButtonState, temp);
						temp.x += jobOrderButtonBounds.width;
					}
				} else {
					if (jxbj) {// 名片权限
						cardButtonBounds = drawLabeledItem(gc, Messages.main_card, R.main_card, cardButtonState, temp);
						temp.x += cardButtonBounds.width;
					}
				}

				// 历史记录
				if (v2016_crm && hasCusinfo) {
					historyButtonBounds = drawLabeledItem(gc, Messages.main_history, R.main_history, historyButtonState, temp);
					temp.x += historyButtonBounds.width;
				}

				// 绘制留言
				if (v2016_leave) {
					leaveButtonBounds = drawLabeledItem(gc, Messages.main_leave, R.main_leave, leaveButtonState, temp);

					// The count is drawn over the button's top right; 1 to 99 show as digits and
					// anything larger shows as the three characters 99+.
					if (leaveCount > 0) {// 绘制红色泡泡
						String numberStr = String.valueOf(leaveCount);
						if (leaveCount > 99) {
							numberStr = "99+";
						}

						// The bubble sits 10 px below the top of the button row.
						int bubble_y = temp.y + 10;
						Image bubble = null;
						// Under the flat default skin a wider oval holds 99+ and a circle holds
						// shorter numbers; every other skin uses a single image.
						if (KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
							if (leaveCount > 99) {
								bubble = swtResources.getImage(R.leave_oval);
							} else {
								bubble = swtResources.getImage(R.leave_circle);
							}
						} else {
							bubble = swtResources.getImage(R.leave_num);
						}
						Rectangle bubble_bounds = bubble.getBounds();
						// Right-aligns the bubble 10 px inside the button's right edge, so a 60 px
						// button and a 16 px bubble put it at temp.x + 34.
						int bubble_x = temp.x + (leaveButtonBounds.width - bubble_bounds.width) - 10;
						gc.drawImage(bubble, bubble_x, bubble_y);

						// 绘制数字
						Color old_foregroundcolor = gc.getForeground();
						gc.setForeground(swtResources.getColor(R.color_white));
						Font font = gc.getFont();
						gc.setFont(swtResources.getBoldFont(FontResources.f9));
						Point point = gc.textExtent(numberStr);
						// Centers the number in the bubble, nudged 1 px right and 1 px up.
						gc.drawString(numberStr, bubble_x + (bubble_bounds.width - point.x) / 2 + 1,
								bubble_y + (bubble_bounds.height - point.y) / 2 - 1, true);
						// Restores the normal font and color so labels of later buttons are not
						// bold and white.
						gc.setFont(font);
						gc.setForeground(old_foregroundcolor);
					}

					// temp.x advances only after the bubble, because the bubble's position is
					// computed from the button's left edge.
					temp.x += leaveButtonBounds.width;
				}

				if(v2016_market){//客服市场
					analysisButtonBounds = drawLabeledItem(gc, Messages.main_market, R.main_market, analysisButtonState, temp);
					temp.x += analysisButtonBounds.width;
				}

				// Needs the statistics privilege, one of the three market services and a current
				// customer; the label reads main_data when AF_CFS_MARKET is present and
				// main_result otherwise.
				if (v2016_msg_module && (cfsMarketEnabled || cfsMarketJxEnabled || marketStandardEnabled) && hasCusinfo){//客服数据分析
					dataButtonBounds = drawLabeledItem(gc,cfsMarketEnabled ? Messages.main_data :Messages.main_result, R.main_data, dataButtonState, temp);
					temp.x += dataButtonBounds.width;
				}

				// Because limitedFeatures is part of this test, the channel button can appear only
				// when at least one full-feature check has failed.
				boolean hasCrm = limitedFeatures && v2016_crm_module && hasCusinfo;

				// The quality button reuses the main_crm sprite.
				if(intellectualQualityInspect){//智能质检功能
					qualityButtonBounds = drawLabeledItem(gc, Messages.main_qualityInspect, R.main_crm, qualityButtonState, temp);
					temp.x += qualityButtonBounds.width;
				}

				// 渠道
				boolean hasSDK = localMemoryService.hasPrivilege(Privileges.RE_OCREC_QUERY_WEIBO.name())
						&& localMemoryService.hasIncrementService(IncrementServices.AF_MICROBLOG.name())
						|| localMemoryService.hasPrivilege(Privileges.RE_OCREC_QUERY_WEIXIN.name())
								&& localMemoryService.hasIncrementService(IncrementServices.AF_MXCS.name())
						|| localMemoryService.hasPrivilege(Privileges.RE_OCREC_QUERY_SDK.name())
								&& localMemoryService.hasIncrementService(IncrementServices.AF_SDK.name())
						|| localMemoryService.hasPrivilege(Privileges.RE_WXKF.name()) && localMemoryService.hasIncrementService(IncrementServices.AF_WXKF.name())
						||
						//抖音
						localMemoryService.hasPrivilege(Privileges.RE_DOUYIN.name()) && localMemoryService.hasIncrementService(IncrementServices.AF_DOUYIN.name())
						|| localMemoryService.hasPrivilege(Privileges.RE_OCREC_QUERY_MINIAPP.name())
								&& localMemoryService.hasIncrementService(IncrementServices.AF_WECHAT_MINIAPP.name());

				// Also needs hasCrm, which already includes hasCusinfo.
				if (hasSDK && hasCusinfo && hasCrm) {// SDK 渠道按扭
					sdkNewsButtonBounds = drawLabeledItem(gc, Messages.main_sdknews, R.main_sdk, sdkNewsButtonState, temp);
					temp.x += sdkNewsButtonBounds.width;
				}

				// Under KS.KST168168 the manual button also gets a small marker when manualHasNew
				// is set; otherwise only the plain button is drawn.
				if (KS.KST168168) {//是否集成到168168
					// 手动外呼
					manualButtonBounds = drawLabeledItem(gc, Messages.main_manual, R.main_manual, manualButtonState, temp);
					if (manualHasNew) {
						// 绘制记录
						int bubble_y = temp.y + 10;
						Image newImg = null;
						if (KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
							newImg = swtResources.getImage(R.leave_circlemin);
						} else {
							newImg = swtResources.getImage(R.leave_circlemin);
						}
						Rectangle bubble_bounds = newImg.getBounds();
						// Placed 10 px inside the button's right edge, like the leave bubble.
						gc.drawImage(newImg, temp.x + (manualButtonBounds.width - bubble_bounds.width) - 10, bubble_y);
					}
					temp.x += manualButtonBounds.width;
				} else {// 手动外呼
					manualButtonBounds = drawLabeledItem(gc, Messages.main_manual, R.main_manual, manualButtonState, temp);
					temp.x += manualButtonBounds.width;
				}

				// 功能按钮
				functionButtonBounds = drawLabeledItem(gc, Messages.main_function, R.main_function, functionButtonState, temp);
				temp.x += functionButtonBounds.width;

				// 核心功能
				coreButtonBounds = drawLabeledItem(gc, Messages.main_core, R.main_core, coreButtonState, temp);
				temp.x += coreButtonBounds.width;
			}

			// Draws a three-frame sprite without a label; used only for the status arrow.
			private Rectangle drawItemImage(GC gc, String imgKey, int index, Rectangle bounds) {
				return drawLabeledItemParts(gc, null, imgKey, index, SPRITE_FRAME_COUNT, bounds);
			}

			// Same as drawItemImage plus a label centered under the frame.
			private Rectangle drawLabeledItem(GC gc, String label, String imgKey, int index, Rectangle bounds) {
				return drawLabeledItemParts(gc, label, imgKey, index, SPRITE_FRAME_COUNT, bounds);
			}

			// Crops frame index out of a strip split into parts equal slices; a 180x50 strip with
			// parts 3 and index 1 draws source x 60 to 120 at bounds' x and y. Returns the frame's
			// rectangle without the label, or null when the image key is not found. The label's y
			// comes from the image height alone, not offset by bounds.y, so it sits over the lower
			// part of the frame.
			private Rectangle drawLabeledItemParts(GC gc, String label, String imgKey, int index, int parts, Rectangle bounds) {
				Image img = swtResources.getImage(imgKey);
				if (img != null) {
					int width = img.getBounds().width / parts;
					int height = img.getBounds().height;
					int x = bounds.x;
					int y = bounds.y;
					Rectangle re = new Rectangle(x, y, width, height);
					gc.drawImage(img, width * index, 0, width, height, x, bounds.y, width, height);
					if (label != null) {
						Point ftSize = gc.textExtent(label);
						Color foregroundcolor = gc.getForeground();
						gc.setForeground(swtResources.getSkinColor(SKINR.myColor_sign));
						// Centers the label on the frame's width in the sign color and then
						// restores the caller's color.
						gc.drawString(label, x + (width - ftSize.x) / 2, height - ftSize.y - 2, true);
						gc.setForeground(foregroundcolor);
					}
					return re;
				}
				return null;
			}
		});

		// Removing first keeps each listener registered once when setupToolBar runs again; SWT
		// ignores the removal of a listener that was never added.
		removeMouseListener(this);
		removeMouseTrackListener(this);
		removeMouseMoveListener(this);
		addMouseListener(this);
		addMouseTrackListener(this);
		addMouseMoveListener(this);
	}

	@Override
	public void mouseHover(MouseEvent e) {}

	@Override
	public void mouseEnter(MouseEvent e) {
		// Repaints on entry so states cleared while the pointer was outside show at once.
		redraw();
	}

	@Override
	public void mouseExit(MouseEvent e) {
		// 重置按钮状态为普通
		resetStates();
		visitorHovered = false;
		setCursor(null);
		frameUtil.hideToolTip();
		redraw();
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {}

	/**
	 * Tests the rectangles in a fixed order and marks only the first one that contains the point
	 * as pressed (2), then repaints so the pressed frame shows.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		if (statusButtonBounds != null && statusButtonBounds.contains(point)) { // 用户状态
			statusButtonState = 2;
		} else if (returnButtonBounds != null && returnButtonBounds.contains(point)) { // 返回
			returnButtonState = 2;
		} else if (messageButtonBounds != null && messageButtonBounds.contains(point)) { // 消息盒子
			messageButtonState = 2;
		} else if (visitorButtonBounds != null && visitorButtonBounds.contains(point)) { // 访客状态
			visitorButtonState = 2;
			visitorHovered = true;
		} else if (cardButtonBounds != null && cardButtonBounds.contains(point)) { // 名片
			cardButtonState = 2;
		} else if (jobOrderButtonBounds != null && jobOrderButtonBounds.contains(point)) { // 工单
			jobOrderButtonState = 2;
		} else if (historyButtonBounds != null && historyButtonBounds.contains(point)) { // 历史
			historyButtonState = 2;
		} else if (leaveButtonBounds != null && leaveButtonBounds.contains(point)) { // 留言
			leaveButtonState = 2;
		} else if (analysisButtonBounds != null && analysisButtonBounds.contains(point)) { // 客源市场
			analysisButtonState = 2;
		} else if (dataButtonBounds != null && dataButtonBounds.contains(point)) { // 数据分析
			dataButtonState = 2;
		} else if (qualityButtonBounds != null && qualityButtonBounds.contains(point)) { // 质检
			qualityButtonState = 2;
		} else if (manualButtonBounds != null && manualButtonBounds.contains(point)) { // 手动外呼
			manualButtonState = 2;
		} else if (sdkNewsButtonBounds != null && sdkNewsButtonBounds.contains(point)) { // 渠道按钮
			sdkNewsButtonState = 2;
		} else if (functionButtonBounds != null && functionButtonBounds.contains(point)) { // 功能
			// The function branch clears core's pressed state but does not set function's own
			// state.
			coreButtonState = 0;
		} else if (coreButtonBounds != null && coreButtonBounds.contains(point)) { // 核心功能
			functionButtonState = 0;
			// Core stays at 2 after release, because resetStates keeps 2 for core and function,
			// until the return button or resetCoreAndFunction clears it.
			coreButtonState = 2;
		}
		redraw();
	}

	@Override
	public void mouseUp(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		// Resetting first drops the pressed frames set by mouseDown before the action runs.
		resetStates();

		// Tested on its own, outside the button chain below, so a logo click opens settings and
		// logs the event whatever else is hit.
		if (logoBounds != null && logoBounds.contains(point)) {// 个人设置
			MainCtrl ctrl = MainCtrl.getInstance();
			ctrl.openPersonSetup();
			setCursor(null);
			// 记录打开个人设置次数
			LocalStatisticsImpl.getInstance()
					.recordEventWithCustomer(PCBuryDotKeys.PERSON_KSSET.name(), PCBuryDotKeys.PERSON_KSSET.label(), "1", ctrl.myInfo());
		}

		// Only the first matching rectangle in this chain acts, so order decides which button wins
		// if two rectangles overlap.
		if (statusButtonBounds != null && statusButtonBounds.contains(point)) {// 用户状态
			showStatusMenu(statusButtonBounds);
		} else if (returnButtonBounds != null && returnButtonBounds.contains(point)) {// 返回
			functionButtonState = 0;
			coreButtonState = 0;
			// With no selected dialogue, or when the manual page is already showing, return goes
			// to the manual page; otherwise it goes back to the chat page.
			Long dialogId = mainShell.getKsDialogList().getSelectedId();
			if (ManualCustomer.class.equals(mainShell.getSlClass()) || dialogId == null) { // 在营销里面，切回上一个营销页面
				mainShell.selectedItem(ManualCustomer.class);
			} else { // 在咨询页面未完成，切回之前的咨询页面
				mainShell.selectedItem(CSashForm.class);
			}
		} else if (visitorMenuArrowBounds != null && visitorMenuArrowBounds.contains(point)) { // 访客状态选择
			visitorHovered = true;
			showVisitorMenu(visitorButtonBounds);
		} else if (visitorButtonBounds != null && visitorButtonBounds.contains(point)) { // 访客状态选择
			visitorHovered = true;
		} else if (messageButtonBounds != null && messageButtonBounds.contains(point)) { // 消息盒子
			// Sites with the 2016 dialogue service open the message-record statistics view; others
			// get the recent-visitors window.
			if (localMemoryService.hasIncrementService(IncrementServices.AF_NEWDIA_2016.name())) {
				KSStatistics2016.openStatistics(getDisplay(), "messageRecord");
			} else {
				MainCtrl.getInstance().openRecentVisitors();
			}
		} else if (cardButtonBounds != null && cardButtonBounds.contains(point)) { // 名片
			if (localMemoryService.isNewVersion()) {
				// Enum name() gives the constants' names, so the target is the path
				// cfgmgr/namecard.
				String targetUrl = JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.namecard.name();
				MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", targetUrl);
			} else {
				openCard();
			}
		} else if (jobOrderButtonBounds != null && jobOrderButtonBounds.contains(point)) { // 工单
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.jobmgr.name());
		} else if (historyButtonBounds != null && historyButtonBounds.contains(point)) { // 历史
			openHistory();
		} else if (leaveButtonBounds != null && leaveButtonBounds.contains(point)) { // 留言
			// -1 hides the unread bubble right away, before the new count arrives through
			// setLeaveCount.
			leaveCount = -1;
			if (localMemoryService.isNewVersion()) {
				MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("leaveMessages");
			} else {
				openLeave();
			}
		} else if (analysisButtonBounds != null && analysisButtonBounds.contains(point)) { // 市场-客源管理
			KSStatistics2016.openStatistics(getDisplay(), "analysis");
		} else if (dataButtonBounds != null && dataButtonBounds.contains(point)) { // 数据分析
			if (localMemoryService.isNewVersion()) {
				MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("dataAnalysis");
			} else {
				// Standard market together with either CFS market opens the statistics window;
				// standard alone opens the statis page in the core browser and records an event;
				// everything else opens the semresult view.
				if (marketStandardEnabled && (cfsMarketEnabled || cfsMarketJxEnabled)) {
					MainCtrl.getInstance().openStatistics();
				} else if (marketStandardEnabled) {
					MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin",JobConstant.KSTabButton.statis.name());
					//数据分析点开
					LocalStatisticsImpl
							.getInstance().recordEvent(PCNewBuryDotkeys.OLD_VERSION_WEBCORE_DATA_STAT_OPEN.name(),
									PCNewBuryDotkeys.OLD_VERSION_WEBCORE_DATA_STAT_OPEN.label(),
									"1");

				} else{
					KSStatistics2016.openStatistics(getDisplay(), "semresult");
				}
			}
		} else if (qualityButtonBounds != null && qualityButtonBounds.contains(point)) { // 质检
			MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("qualityInspect");
		} else if (manualButtonBounds != null && manualButtonBounds.contains(point)) { // 外呼
			// Under KS.KST168168 the manual page is shown with its message record bound and the
			// visitor selection cleared; otherwise a send dialog opens over mainShell.
			if (KS.KST168168) {
				mainShell.selectedItem(ManualCustomer.class); // 选中手动外呼
				ManaulMessageRecord mrd = mainShell.getManualCustomer().getMessageRecord();
				mainShell.getManualCustomer().showPanel(ManaulMessageRecord.class);
				EteSysCtrl.getInstance().bindRecordView(mrd); // 设置绑定记录
				mainShell.getKsDialogList().clearSelectedVisitor();
			} else {
				new ManaulSendDialogue(mainShell).open();
			}
		} else if (sdkNewsButtonBounds != null && sdkNewsButtonBounds.contains(point)) { // 渠道
			MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("channelRecord");
		} else if (functionButtonBounds != null && functionButtonBounds.contains(point)) { // 功能菜单
			KSFunction2016.showWindow(mainShell, null);
		} else if (coreButtonBounds != null && coreButtonBounds.contains(point)) { // 核心功能
			// Only switches the main shell's page; core's pressed state was set in mouseDown.
			mainShell.selectedItem(KSInstallCore.class);
		}
		// Repaints so states cleared by resetStates show even when no button was hit.
		redraw();
	}

	/** 打开名片 */
	private void openCard() {
		MainCtrl.getInstance().getVisitorCardCtrl().showCardWindow();
	}

	/** 打开历史记录 */
	private void openHistory() {
		MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openHistory();
	}

	/** 打开留言 */
	private void openLeave() {
		MainCtrl.getInstance().getVisitorLeaveWordCtrl().openWindow();
	}

	/**
	 * Every move clears all states and the cursor, then marks at most one rectangle as hovered (1)
	 * and repaints.
	 */
	@Override
	public void mouseMove(MouseEvent e) {
		Point point = new Point(e.x, e.y);

		resetStates();
		setCursor(null);

		// 个人头像处理
		if (logoBounds != null && logoBounds.contains(point)) {
			setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
		}

		// 客户信息处理
		if (customerInfoBounds != null && customerInfoBounds.contains(point)) {
			// The tooltip shows the full, unshortened text, anchored at the pointer with zero
			// width and the drawn text's height.
			frameUtil.showToolTip(this, customerInfoText, new Rectangle(point.x, point.y, 0, customerInfoBounds.height));
		} else if (signatureBounds != null && signatureBounds.contains(point)) {
			frameUtil.showToolTip(this, signatureText, new Rectangle(point.x, point.y, 0, signatureBounds.height));
		} else {
			// 移动到客户信息不时则取消提示框
			frameUtil.hideToolTip();
		}

		// 处理用户状态
		if (statusButtonBounds != null && statusButtonBounds.contains(point)) {
			statusButtonState = 1;
			setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
		} else if (returnButtonBounds != null && returnButtonBounds.contains(point)) {
			returnButtonState = 1;
		} else if (visitorButtonBounds != null && visitorButtonBounds.contains(point)) {
			visitorButtonState = 1;
			visitorHovered = true;
		} else if (messageButtonBounds != null && messageButtonBounds.contains(point)) {
			messageButtonState = 1;
		} else if (cardButtonBounds != null && cardButtonBounds.contains(point)) {
			cardButtonState = 1;
		} else if (jobOrderButtonBounds != null && jobOrderButtonBounds.contains(point)) {
			jobOrderButtonState = 1;
		} else if (historyButtonBounds != null && historyButtonBounds.contains(point)) {
			historyButtonState = 1;
		} else if (leaveButtonBounds != null && leaveButtonBounds.contains(point)) {
			leaveButtonState = 1;
		} else if (analysisButtonBounds != null && analysisButtonBounds.contains(point)) {
			analysisButtonState = 1;
		} else if (dataButtonBounds != null && dataButtonBounds.contains(point)) {
			dataButtonState = 1;
		} else if (qualityButtonBounds != null && qualityButtonBounds.contains(point)) {
			qualityButtonState = 1;
		} else if (manualButtonBounds != null && manualButtonBounds.contains(point)) {
			manualButtonState = 1;
		} else if (sdkNewsButtonBounds != null && sdkNewsButtonBounds.contains(point)) {
			sdkNewsButtonState = 1;
		} else if (functionButtonBounds != null && functionButtonBounds.contains(point) && functionButtonState != 2) {
			functionButtonState = 1;
		} else if (coreButtonBounds != null && coreButtonBounds.contains(point) && coreButtonState != 2) {
			coreButtonState = 1;
		}

		redraw();
	}

	// 重置按钮状态
	private void resetStates() {
		setCursor(null);
		statusButtonState = 0;
		returnButtonState = 0;
		messageButtonState = 0;
		cardButtonState = 0;
		historyButtonState = 0;
		leaveButtonState = 0;
		analysisButtonState = 0;
		dataButtonState = 0;
		qualityButtonState = 0;
		visitorButtonState = 0;
		manualButtonState = 0;
		sdkNewsButtonState = 0;
		jobOrderButtonState = 0;
		visitorHovered = false;
		if (functionButtonState != 2) {
			functionButtonState = 0;
		}
		if (coreButtonState != 2) {
			coreButtonState = 0;
		}
	}

	/**
	 * 显示访客状态的选择menu
	 */
	private void showVisitorMenu(Rectangle bounds) {
		if (visitorMenu == null || visitorMenu.isDisposed()) {
			visitorMenu = new Menu(getShell());
			final MenuItem item1 = createMenuItem(visitorMenu, Messages.vistor_twaiting, null);
			final MenuItem item2 = createMenuItem(visitorMenu, Messages.vistor_tdialoging, null);
			final MenuItem item3 = createMenuItem(visitorMenu, Messages.vistor_tturnning, null);
			final MenuItem item4 = createMenuItem(visitorMenu, Messages.vistor_tinviting, null);
			final MenuItem item5 = createMenuItem(visitorMenu, Messages.vistor_treading, null);

			SelectionAdapter adapter = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent se) {
					Widget w = se.widget;
					if (w instanceof MenuItem) {
						MenuItem item = (MenuItem) w;
						String text = item.getText();
						int testingStatus = 5; // 0:暂无访客,1:正接待访客,2:访客被转接，3:等待访客被邀请，4：等待访客，5:正在阅读
						if (Messages.vistor_twaiting.equals(text)) {
							testingStatus = 4;
						} else if (Messages.vistor_tdialoging.equals(text)) {
							testingStatus = 1;
						} else if (Messages.vistor_tturnning.equals(text)) {
							testingStatus = 2;
						} else if (Messages.vistor_tinviting.equals(text)) {
							testingStatus = 3;
						} else if (Messages.vistor_treading.equals(text)) {
							testingStatus = 5;
						} else if (Messages.vistor_tleave.equals(text)) {
							testingStatus = 6;
						}
						// Only the chosen text is stored; the numeric code worked out above is not
						// stored anywhere.
						visitorStatusText = text;
						redraw();
					}
				}
			};
			item1.addSelectionListener(adapter);
			item2.addSelectionListener(adapter);
			item3.addSelectionListener(adapter);
			item4.addSelectionListener(adapter);
			item5.addSelectionListener(adapter);
		}

		if (visitorMenu != null && !visitorMenu.isDisposed()) {
			// Menu.setLocation takes display coordinates, so the panel-relative corner is
			// converted first.
			Point point = toDisplay(new Point(bounds.x, bounds.y));
			visitorMenu.setLocation(point.x, point.y + bounds.height);
			visitorMenu.setVisible(true);
		}
	}

	private Menu visitorMenu; // 访客状态
	private Menu statusMenu; // 用户状态
	private MenuItem onlineItem;
	private MenuItem busyItem;
	private MenuItem leaveItem;

	/** 用户状态菜单 */
	public void showStatusMenu(Rectangle bounds) {
		if (statusMenu == null || statusMenu.isDisposed()) {
			createStatusMenu();
		}
		if (statusMenu != null && !statusMenu.isDisposed()) {
			Point point = toDisplay(new Point(bounds.x, bounds.y));
			statusMenu.setLocation(point.x, point.y + bounds.height);
			statusMenu.setVisible(true);
		}
	}

	/**
	 * The guard lets setStatus and showStatusMenu share one menu. Online, busy and leave are check
	 * items that setStatus keeps mutually exclusive, and the adapter tells items apart by
	 * identity.
	 */
	private void createStatusMenu() {
		if (statusMenu != null && !statusMenu.isDisposed()) {
			return;
		}
		statusMenu = new Menu(getShell());

		onlineItem = createMenuItemWithStyle(statusMenu, SWT.CHECK, Messages.statustype_online + Messages.statustype_online_desc,
				R.status_meunOnline);
		busyItem = createMenuItemWithStyle(statusMenu, SWT.CHECK, Messages.statustype_busy + Messages.statustype_busy_desc,
				R.status_menuBusy);
		leaveItem = createMenuItemWithStyle(statusMenu, SWT.CHECK, Messages.statustype_leave + Messages.statustype_leave_desc,
				R.status_mennLeave);
		final MenuItem logoutItem = createMenuItem(statusMenu, Messages.statustype_logout + Messages.statustype_logout_desc,
				R.status_menuOffline);
		new MenuItem(statusMenu, SWT.SEPARATOR);
		final MenuItem exitItem = createMenuItem(statusMenu, Messages.statustype_exit + Messages.statustype_exit_desc,
				R.status_menuExit);
		new MenuItem(statusMenu, SWT.SEPARATOR);
		final MenuItem personSetItem = createMenuItem(statusMenu, Messages.statustype_personset, R.status_menuSet);

		SelectionAdapter statusMenuAdapter = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent se) {
				Widget widget = se.widget;
				MainCtrl ctrl = MainCtrl.getInstance();
				if (widget == onlineItem) {
					// The toolbar's own state changes first, then the same code, 1 to 3, is sent
					// through SocketCtrl.
					setStatus(1);
					SocketCtrl.getInstance().requestManualStatus(1);
				} else if (widget == busyItem) {
					setStatus(2);
					SocketCtrl.getInstance().requestManualStatus(2);
				} else if (widget == leaveItem) {
					setStatus(3);
					SocketCtrl.getInstance().requestManualStatus(3);
				} else if (widget == logoutItem) {
					ctrl.confirmLogout();
				} else if (widget == exitItem) {
					ctrl.confirmExit("KSToolBar 退出系统");
				} else if (widget == personSetItem) {
					MainCtrl.getInstance().openPersonSetup();
					//记录打开个人设置次数
					LocalStatisticsImpl.getInstance().recordEventWithCustomer(PCBuryDotKeys.PERSON_STATESET.name(), PCBuryDotKeys.PERSON_STATESET.label(), "1", ctrl.myInfo());
				}
			}
		};
		onlineItem.addSelectionListener(statusMenuAdapter);
		busyItem.addSelectionListener(statusMenuAdapter);
		leaveItem.addSelectionListener(statusMenuAdapter);
		logoutItem.addSelectionListener(statusMenuAdapter);
		exitItem.addSelectionListener(statusMenuAdapter);
		personSetItem.addSelectionListener(statusMenuAdapter);
	}

	/**
	 * Plain push item; a null icon leaves the item without an image.
	 */
	private MenuItem createMenuItem(Menu menu, String text, String icon) {
		return createMenuItemWithStyle(menu, SWT.PUSH, text, icon);
	}

	/**
	 * The style lets the same helper make the SWT.CHECK items of the status menu.
	 */
	private MenuItem createMenuItemWithStyle(Menu menu, int style, String text, String icon) {
		MenuItem item = new MenuItem(menu, style);
		item.setText(text);
		if (icon != null) {
			item.setImage(swtResources.getImage(icon));
		}
		return item;
	}

	/**
	 * 设置当前用户状态
	 * @param status
	 *            1=online,2=busy,3=leave,4=offline
	 */
	public void setStatus(Integer status) {
		if (status == null) {return;}
		if (statusMenu == null) {
			createStatusMenu();
		}
		switch (status) {
		case 1:
			onlineItem.setSelection(true);
			busyItem.setSelection(false);
			leaveItem.setSelection(false);
			statusText = Messages.statustype_online;
			statusIndex = 0;
			redraw();
			break;
		case 2:
			onlineItem.setSelection(false);
			busyItem.setSelection(true);
			leaveItem.setSelection(false);
			statusText = Messages.statustype_busy;
			statusIndex = 1;
			redraw();
			break;
		case 3:
			onlineItem.setSelection(false);
			busyItem.setSelection(false);
			leaveItem.setSelection(true);
			statusText = Messages.statustype_leave;
			statusIndex = 2;
			redraw();
			break;
		case 4: // 断开连接
			statusText = Messages.statustype_offline;
			statusIndex = 3;
			redraw();
			break;
		}
	}

	public void setMainShell(MainShell mainShell) {
		this.mainShell = mainShell;
	}

	/**
	 * Stores HTML-stripped display text and a one-line signature, then builds a multi-line tray
	 * tooltip from nickname, company, login and user name. It calls mainShell.refreshTitle, so
	 * setMainShell must have run first.
	 */
	public void setCustomerInfo(BaseCustInfoForm customer) {
		customerInfoText = HtmlUtil.Html2Text(frameUtil.getCustomerDisplayName(customer));
		if (KS.isconoleShow) {
			// Only when the console flag is set, a bracketed value derived from the customer id is
			// appended after the name.
			customerInfoText += " [" + KSUtil.getString(customer.getBaseCustomerId() + 1100) + "]";
		}
		String ymSignStr = "";
		if (customer instanceof PcCustomerInfo) {
			ymSignStr = KSUtil.getString(((PcCustomerInfo) customer).getSignature());
		} else if (customer instanceof McCustInfoForm) {
			ymSignStr = KSUtil.getString(((McCustInfoForm) customer).getSignature());
		}
		// The regex removes every CR and LF, so a two-line signature draws as one line.
		ymSignStr = ymSignStr.replaceAll("\n|\r", "");
		PrintInfoUtil.print("==ymSignStr: " + ymSignStr);
		signatureText = ymSignStr;
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.main_title);
		sb.append('\n').append(Messages.pc_nickname).append('：');
		sb.append(customer.getBaseNickName());
		sb.append('\n').append(Messages.pc_companyid).append('：');
		// PcCustomerInfo shows the company id and McCustInfoForm the company domain; any other
		// type leaves the value after the label empty.
		if (customer instanceof PcCustomerInfo) {
			sb.append(customer.getBaseCompId());
		} else if (customer instanceof McCustInfoForm) {
			sb.append(((McCustInfoForm) customer).getCompDomain());
		}
		sb.append('\n').append(Messages.pc_loginname).append('：');
		sb.append(customer.getBaseLoginName());
		sb.append('\n').append(Messages.pc_name).append('：');
		sb.append(customer.getBaseUserName());
		mainShell.refreshTitle(customer);
		SystemTray systemTray = mainShell.getSystemTray();
		if (systemTray != null) {
			systemTray.setToolTip(sb.toString());
		}
		redraw();
	}

	/** 设置留言数量 */
	public void setLeaveCount(int leaveCount) {
		this.leaveCount = leaveCount;
		redraw();
	}

	/**
	 * Besides the return button, this is the only path that clears the pressed state that core
	 * keeps after a click.
	 */
	public void resetCoreAndFunction() {
		coreButtonState = 0;
		functionButtonState = 0;
		redraw();
	}

	/**
	 * The marker is drawn only when KS.KST168168 is set, so outside that mode this flag has no
	 * visible effect.
	 */
	public void setManualHasNew(boolean manualHasNew) {
		this.manualHasNew = manualHasNew;
		redraw();
	}

}
