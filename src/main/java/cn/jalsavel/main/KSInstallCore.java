/*
 * Paints a scrollable settings panel of tile buttons laid out two per row, showing each tile only
 * when the local memory service reports the needed privileges or increment services. Every paint
 * recomputes the tile rectangles and the total content height. The mouse handlers hit-test against
 * the rectangles from the last paint, keep a per-tile visual state, and on release open the
 * matching window, dialog, browser page or background job. The vertical scroll bar and resize
 * events feed scrollOffset, which the paint subtracts from every y coordinate, so drawing and
 * hit-testing share one scrolled coordinate space.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.maintool.RobotKnowShell;
import cn.jalsavel.cs.maintool.visCard.VisitorCardField;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.autoassign.AntiHarass2015;
import cn.jalsavel.cs.setup.autoassign.AutoAreaDialog;
import cn.jalsavel.cs.setup.autoassign.AutoAssign2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPc2015;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.setup.hiccup.HiccupShell;
import cn.jalsavel.cs.setup.servicemanage.ServiceManageShell;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * The class is its own mouse, track and move listener; installCore registers it, so none of these
 * callbacks fire before installCore runs.
 */
public class KSInstallCore extends KSInstallCoreAbstract implements MouseListener,MouseTrackListener,MouseMoveListener,ResourceUiInterface{

	/**
	 * Queried on every paint to decide which tiles appear, so privilege or increment changes show
	 * up at the next redraw.
	 */
	LocalMemoryService localMemory;

	/**
	 * Pixel spacing between tiles in both directions, and also between a tile's title and its
	 * description line.
	 */
	private int gap = 10;

	/**
	 * Only the widths of these two rectangles are used: they are the fixed left and right cap
	 * widths when a tile background is stitched from the sprite.
	 */
	private Rectangle rightSlotRect;
	private Rectangle leftSlotRect;

	/**
	 * Each tile has a rectangle, assigned only when the tile is painted and null before that, and
	 * a state field that the hit-tests and drawButton read.
	 */
	private Rectangle personSetRect;		//个人设置
	/**
	 * State codes used by every tile: 0 is hover, 1 is pressed and 3 draws no background. Each
	 * state field starts at 3 and resetHoverStates sets it back to 3.
	 */
	private int personSetState = 3;

	private Rectangle filterRect;		//拒绝访客
	private int filterState = 3;

	private Rectangle autoReplayRect;		//快捷回复
	private int autoReplayState = 3;

	private Rectangle shieldListRect;	//屏蔽列表

	private int shieldListState = 3;

	private Rectangle generateCodeRect;		//代码生成
	private int generateCodeState = 3;

	private Rectangle monitorRect;		//客户监控
	private int monitorState = 3;

	private Rectangle autoAssignRect;		//自动分配
	private int autoAssignState = 3;

	private Rectangle autoAreaRect;		//区域分配
	private int autoAreaState = 3;

	private Rectangle antiHarassRect;		//访客分区
	private int antiHarassState = 3;

	private Rectangle industryRect;		//公司行业
	private int industryState = 3;

	private Rectangle knowledgeRect;		//知识库
	private int knowledgeState = 3;

	private Rectangle robotKnowRect;		//智慧机器人
	private int robotKnowState = 3;

	private Rectangle serviceMgrRect;		//客服管理
	private int serviceMgrState = 3;

	private Rectangle visitorCardRect;		//访客卡片
	private int visitorCardState = 3;

	private Rectangle chatWindowRect;		//聊天窗口
	private int chatWindowState = 3;

	private Rectangle marketRect;		//市场营销
	private int marketState = 3;

	/**
	 * Height of the unscrolled layout in pixels. Only the paint listener sets it, and the scroll
	 * code reads it as the scroll bar maximum.
	 */
	protected int contentHeight;		//内容高度
	/**
	 * Current vertical scroll in pixels. It stays within 0 and contentHeight minus the thumb,
	 * clamped by updateScroll.
	 */
	protected int scrollOffset = 0;
	/**
	 * Cached client-area height. Only onResize updates it; updateScroll reads the client area
	 * again on its own.
	 */
	protected int clientHeight;			//可视区域高度

	/**
	 * Windows opened from tiles are cached here and reused while they are still open, so repeated
	 * clicks do not stack duplicates.
	 */
	private ServiceManageShell serviceManageShell;
	private VisitorCardField visitorCardField;
	private AutoAreaDialog autoAreaDialog;
	private GenerateCodeShell generateCodeShell;

	public KSInstallCore(Composite parent, int style) {
		// Double buffering is added to the caller's style because mouse moves trigger a full
		// repaint, and drawing off-screen avoids visible flicker.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		localMemory = LocalSourceCtrl.getInstance().getMemoryService();
	}

	@Override
	public void installCore() {

		// Sets up the panel: the cap widths, the paint listener that lays out and draws every
		// tile, scroll and resize hooks, mouse listeners and a deferred first scroll refresh.
		this.setBackground(swtResources.getColor(R.color_white));
		// Both caps are 10 pixels wide; drawButton subtracts their combined 20 pixels from the
		// tile width to get the stretched middle part.
		this.rightSlotRect= new Rectangle(0,0,10,0);
		this.leftSlotRect = new Rectangle(0,0,10,0);
		this.addPaintListener(new PaintListener(){
			// Number of tiles placed so far in the current paint; placeSlot uses its parity to
			// choose the left or right column.
			int count = 0;
			public void paintControl(PaintEvent e) {

				try {
					GC gc = e.gc;
					int slotX = 10;
					// The count must restart at zero on every paint, or the column parity and the
					// first-row height step in placeSlot would drift between repaints.
					this.count = 0;
					gc.setFont(swtResources.getFont(FontResources.f9, 0));

					Image promptImage = swtResources.getImage(R.base_promptGif);
					Image barImage = swtResources.getImage(SKINR.mainImg_centerBar);

					//绘制提示信息
					int slotY = 0;
					// The header bar scrolls with the content; shifting it by scrollOffset makes
					// it move off the top as the user scrolls down.
					if(scrollOffset >0){
						slotY -= scrollOffset;
					}
					gc.drawImage(barImage, 0, slotY);
					// Vertically centres the prompt icon in the bar. For example, a 40-pixel bar
					// and a 16-pixel icon give an offset of 12.
					slotY += (barImage.getBounds().height - promptImage.getBounds().height)/2;
					gc.drawImage(promptImage, slotX, slotY);
					gc.drawText(Messages.base_prompt +"："+Messages.functionunibitti, slotX + promptImage.getBounds().width + 5, slotY +3, true);

					Image btnImage = swtResources.getImage(R.base_btnReul);

					// contentHeight starts from the unscrolled position below the bar, while slotY
					// then has the scroll subtracted, so layout height and drawing position stay
					// independent.
					slotY = barImage.getBounds().height + gap;
					contentHeight = slotY;
					if(scrollOffset >0){
						slotY -= scrollOffset;
					}
					slotX = 10;
					// rect is a moving cursor for the next tile: x and y are advanced by
					// placeSlot, and the 333-pixel width is the tile width passed to drawButton.
					Rectangle rect = new Rectangle(slotX,slotY,333,0);
					//绘制 个人设置
					personSetRect = drawButton(gc,btnImage,R.core_pc,Messages.bar_personset,Messages.setcenter_pc,personSetState,rect);
					placeSlot(personSetRect,slotX,rect);

					// Each tile below is drawn only under its own condition, so the grid packs
					// whichever tiles are present with no empty gaps.
					if( localMemory.hasPrivilege(Privileges.RE_VIFILTER.toString()) ){
						//绘制 拒绝访客
						filterRect = drawButton(gc,btnImage,R.core_filter,Messages.bar_screeningvisitors,Messages.setcenter_filter,filterState,rect);
						placeSlot(filterRect,slotX,rect);
					}

					//绘制 快捷回复
					autoReplayRect = drawButton(gc,btnImage,R.core_autoreplay,Messages.bar_hiccup,Messages.setcenter_autoreplay,autoReplayState,rect);
					placeSlot(autoReplayRect,slotX,rect);

					if( localMemory.hasPrivilege(Privileges.RE_SHIELDVI.name()) ){
						//绘制 屏蔽列表
						shieldListRect = drawButton(gc,btnImage,R.core_shieldlist,Messages.bar_shiledlist,Messages.setcenter_shieldlist,shieldListState,rect);
						placeSlot(shieldListRect,slotX,rect);
					}


					//代码生成
					if(localMemory.hasPrivilege(Privileges.RE_CCGENERATECODEMGR_LIST.toString())){
						generateCodeRect = drawButton(gc,btnImage,R.core_gc,Messages.bar_generatecode,Messages.setcenter_gc,generateCodeState,rect);
						placeSlot(generateCodeRect,slotX,rect);
					}
					// Customer monitoring needs both the privilege and the increment service,
					// checked through hasService.
					if(localMemory.hasPrivilege(Privileges.RE_MCMONITORCUSTOMER_LOAD.toString()) && hasService(IncrementServices.AF_OC_MONITORDIA.name()) ){
						//客户监控
						monitorRect = drawButton(gc,btnImage,R.core_monitor,Messages.dl_monitor,Messages.setcenter_monitor,monitorState,rect);
						placeSlot(monitorRect,slotX,rect);
					}

					boolean hasAutoDs = localMemory.hasIncrement(IncrementServices.AF_WISDOMROBOT.name());
					// The plain auto-assign privilege is only evaluated when the wisdom-robot
					// increment is absent. The same rectangle then shows either the wisdom label
					// or the auto-assign label, never both.
					boolean hasAutoDsPri = hasAutoDs ?false: ( localMemory.hasPrivilege(Privileges.RE_MCSYSDISTRIBUTE.toString()) && hasService(IncrementServices.AF_OC_AUTODISTRIBUTE.name()) );
					if(hasAutoDs || hasAutoDsPri ){
						//自动分配
						if(hasAutoDs){	//智慧分配
							autoAssignRect = drawButton(gc,btnImage,R.core_autoassign,Messages.bar_wisdom,Messages.bar_wisdomtip,autoAssignState,rect);
						}else{
							autoAssignRect = drawButton(gc,btnImage,R.core_autoassign,Messages.bar_autoassign,Messages.setcenter_autoassign,autoAssignState,rect);
						}
						placeSlot(autoAssignRect,slotX,rect);
					}

					boolean hasDefCode = localMemory.hasIncrement(IncrementServices.AF_DEFCODE.name());
					boolean hasDefCodePri = localMemory.hasPrivilege(Privileges.RE_DEFCODE.name());
					// The visitor-zoning tile needs the increment and the privilege together.
					if(hasDefCode && hasDefCodePri){
						//访客分区
						antiHarassRect = drawButton(gc,btnImage,R.core_harasset,Messages.anti_harasset,Messages.anti_harassettitle,antiHarassState,rect);
						placeSlot(antiHarassRect,slotX,rect);
					}

					//公司行业
					if(localMemory.hasPrivilege(Privileges.RE_MCCOMPANDSITEMGR.toString())){
						industryRect = drawButton(gc,btnImage,R.core_entinfo,Messages.bar_industrial,Messages.setcenter_entinfo,industryState,rect);
						placeSlot(industryRect,slotX,rect);
					}

					// With the wisdom-robot increment plus the privilege, the robot knowledge tile
					// is drawn and knowledgeRect is left untouched; with only the privilege, the
					// plain knowledge tile is drawn instead.
					if(localMemory.hasIncrement(IncrementServices.AF_WISDOMROBOT.name()) && localMemory.hasPrivilege(Privileges.RE_CCROBOTKNOW.name())){
						//智慧机器人-》知识库
						robotKnowRect = drawButton(gc,btnImage,R.core_knownledge,Messages.robot_wisdom,Messages.robot_wisdomtip,robotKnowState,rect);
						placeSlot(robotKnowRect,slotX,rect);
					}else if(localMemory.hasPrivilege(Privileges.RE_CCROBOTKNOW.toString())){
						//知识库
						knowledgeRect = drawButton(gc,btnImage,R.core_knownledge,Messages.common_rk,Messages.setcenter_knownledge,knowledgeState,rect);
						placeSlot(knowledgeRect,slotX,rect);
					}

					//客服管理
					if( localMemory.hasPrivilege(Privileges.RE_MCCUSTOMERMGR.toString())){
						serviceMgrRect = drawButton(gc,btnImage,R.core_csmgr,Messages.bar_servicemanage,Messages.setcenter_csmgr,serviceMgrState,rect);
						placeSlot(serviceMgrRect,slotX,rect);
					}

					//非个人版专用
					if(!localMemory.hasIncrement(IncrementServices.AF_EC_NOCARD.name())){
						//访客卡片
						if(  localMemory.hasPrivilege(Privileges.RE_OCVISITORCARD.toString()) ){
							visitorCardRect = drawButton(gc,btnImage,R.core_visitorcolumn,Messages.bar_cardconfiguration,Messages.setcenter_visitorcolumn,visitorCardState,rect);
							placeSlot(visitorCardRect,slotX,rect);
						}
					}
					//绘制 聊天窗口
					if(  localMemory.hasPrivilege(Privileges.RE_MCCHATWINSET.toString()) ){
						chatWindowRect = drawButton(gc,btnImage,R.core_chatwin,Messages.bar_chatwindow,Messages.setcenter_chatwindow,chatWindowState,rect);
						placeSlot(chatWindowRect,slotX,rect);
					}


					//市场预测
					if(localMemory.hasPrivilege(Privileges.RE_CCMARKETSET.name()) && localMemory.hasIncrement(IncrementServices.AF_OC_MARKETSET.name())){
						// This tile is drawn at the current cursor without placeSlot, so neither
						// the cursor nor contentHeight is advanced for it.
						marketRect = drawButton(gc,btnImage,R.core_market,Messages.market_number,"客户意向度值越大,表示访客越有意向",marketState,rect);
					}

				} catch (Exception e2) {
					// Any failure while painting is logged and the rest of the paint is abandoned,
					// so tiles after the failing one are not drawn in that pass.
					PrintInfoUtil.print(" 设置中心 ", e2);
				}
			}

			// Advances the cursor after a tile. On an even count the next tile goes to the right;
			// on an odd count it wraps to the next row at slotX. Height is added on the first tile
			// and on every odd one, so after n tiles contentHeight has grown by (1 + n/2) × (gap +
			// height) with integer division; for example, three tiles add two rows.
			private void placeSlot(Rectangle btnRect,int slotX,Rectangle rect){

				if(count % 2 == 0){
					if(count == 0 ){
						contentHeight += gap + btnRect.height;
					}
					rect.x = btnRect.x + gap + btnRect.width;
				}else{
					contentHeight += gap + btnRect.height;
					rect.y = btnRect.y + gap + btnRect.height;
					rect.x = slotX;
				}
				count ++;
			}

		});

		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					onScroll(e);
				}
			});
		}
		this.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				onResize(e);
			}
		});

		this.addMouseListener(this);
		this.addMouseTrackListener(this);
		this.addMouseMoveListener(this);


		final Display display = getDisplay();
		// refreshScroll depends on contentHeight, which only a paint sets, so it is run later on
		// the UI thread instead of directly during setup.
		display.timerExec(1, new Runnable() {
			public void run() {
				refreshScroll();
			}
		});
	}

	/**
	 * 绘制按钮
	 * @param state 0:悬停 1:按下 3:不绘制按钮背景
	 */
	private Rectangle drawButton(GC gc,Image image,String iconName,String title,String content,int state,Rectangle rect) {
		// The button image is a sprite holding two frames side by side, each w pixels wide, and h
		// is the full sprite height, which is also used as the tile and icon height.
		int w = image.getBounds().width / 2;
		int h = image.getBounds().height;
		Rectangle btnRect = new Rectangle(rect.x, rect.y, rect.width, h);
		int leftWidth = 0, rightWidth = 0;
		if (leftSlotRect != null)
			leftWidth = leftSlotRect.width;
		if (rightSlotRect != null)
			rightWidth = rightSlotRect.width;

		int x = btnRect.x;
		int xLeftRight = leftWidth + rightWidth;
		int max = rect.width - xLeftRight;
		// Picks the frame by state: hover (0) reads from x = 0 and pressed (1) from x = w. State 3
		// skips the background entirely, so the out-of-range offset is never used.
		int srcX = w * state;
		if (image != null && 3 != state) {
			// 左
			gc.drawImage(image, srcX, 0, leftWidth, h, btnRect.x, btnRect.y, leftWidth, h);
			// 中
			x += leftWidth;
			// The middle part repeats the frame's inner strip to fill the width. Example: a
			// 200-pixel sprite gives w = 100, wView = 80 and max = 313 for a 333-pixel tile; three
			// copies fill 240 pixels, the remainder of 73 fills the rest, and 10 + 240 + 73 + 10 =
			// 333.
			int wView = w - xLeftRight;
			if (max > wView) {
				int count = max / wView;
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						gc.drawImage(image, srcX + leftWidth, 0, wView, h, x, btnRect.y, wView, h);
						x += wView;
					}
				}
				int remainder = max % wView;// 余数
				if (remainder > 0) {
					gc.drawImage(image, srcX + leftWidth, 0, remainder, h, x, btnRect.y, remainder, h);
					x += remainder;
				}
			} else {
				gc.drawImage(image, srcX + leftWidth, 0, max, h, x, btnRect.y, max, h);
				x += max;
			}

			//右
			gc.drawImage(image, srcX + w - rightWidth, 0, rightWidth, h, x, btnRect.y, rightWidth, h);
		}

		Rectangle iconRect = null;
		if (iconName != null) {
			// The icon occupies a square h pixels wide at the left of the tile, and the title text
			// is shifted right by that width.
			iconRect = new Rectangle(rect.x,btnRect.y,h,0);
			swtResources.drawImage(gc, iconRect, iconName);
		}

		if (title != null && !"".equals(title)) {
			int txtX = rect.x;
			int txtY = rect.y + 10;

			if(iconRect != null){
				txtX += iconRect.width;
			}

			Font font = gc.getFont();
			gc.setFont(swtResources.getBoldFont(FontResources.f11));
			// The title is drawn bold at 10 pixels below the tile top, and the previous font is
			// restored right after.
			gc.drawString(title, txtX, rect.y + 10, true);
			gc.setFont(font);

			gc.setFont(swtResources.getFont(FontResources.f9, 0));
			Point p = gc.textExtent(title);
			Color color = gc.getForeground();
			gc.setForeground( swtResources.getColor(R.color_gray72) );
			// The description sits below the title by the title's height measured in the 9-point
			// font plus gap, in gray. It is drawn only when the title is non-empty.
			gc.drawString(content, txtX, txtY + p.y + gap, true);
			gc.setForeground(color);
		}

		return btnRect;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	@Override
	public void mouseDown(MouseEvent e) {

		// All states are cleared first, so only the first tile in this chain that contains the
		// point shows as pressed.
		Point point = new Point(e.x, e.y);
		resetHoverStates();
		if ( personSetRect != null && personSetRect.contains(point) ){
			personSetState = 1;
			redraw();
		}else if ( filterRect != null && filterRect.contains(point) ){
			filterState = 1;
			redraw();
		}else if ( autoReplayRect != null && autoReplayRect.contains(point) ){
			autoReplayState = 1;
			redraw();
		}else if ( shieldListRect != null && shieldListRect.contains(point) ){
			shieldListState = 1;
			redraw();
		}else if ( generateCodeRect != null && generateCodeRect.contains(point) ){
			generateCodeState = 1;
			redraw();
		}else if ( monitorRect != null && monitorRect.contains(point) ){
			monitorState = 1;
			redraw();
		}else if ( autoAssignRect != null && autoAssignRect.contains(point) ){
			autoAssignState = 1;
			redraw();
		}else if ( autoAreaRect != null && autoAreaRect.contains(point) ){
			autoAreaState = 1;
			redraw();
		}else if ( antiHarassRect != null && antiHarassRect.contains(point) ){
			antiHarassState = 1;
			redraw();
		}else if ( industryRect != null && industryRect.contains(point) ){
			industryState = 1;
			redraw();
		}else if ( knowledgeRect != null && knowledgeRect.contains(point) ){
			knowledgeState = 1;
			redraw();
		}else if ( robotKnowRect != null && robotKnowRect.contains(point) ){
			robotKnowState = 1;
			redraw();
		}else if ( serviceMgrRect != null && serviceMgrRect.contains(point) ){
			serviceMgrState = 1;
			redraw();
		}else if ( visitorCardRect != null && visitorCardRect.contains(point) ){
			visitorCardState = 1;
			redraw();
		}else if ( chatWindowRect != null && chatWindowRect.contains(point) ){
			chatWindowState = 1;
			redraw();
		}else if ( marketRect != null && marketRect.contains(point) ){
			marketState = 1;
			redraw();
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {

		Point point = new Point(e.x, e.y);
		// The action fires on release, and only if the release point lies inside a tile rectangle
		// from the last paint.
		resetHoverStates();
		if ( personSetRect != null && personSetRect.contains(point) ){
			MainCtrl.getInstance().openPersonSetup();
			//--客服：个人设置
			LocalStatisticsImpl.getInstance().recordEventWithCustomer(PCBuryDotKeys.PERSON_CENTERSET.name(), PCBuryDotKeys.PERSON_CENTERSET.label() ,"1", MainCtrl.getInstance().myInfo() );
		}else if ( filterRect != null && filterRect.contains(point) ){
			DialogListCtrl dialogListCtrl = MainCtrl.getInstance().getDialogListCtrl();
			if(dialogListCtrl != null){
				dialogListCtrl.showFilterShell();
			}
			//--客服：拒绝访客
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_FILTER.name(), PCBuryDotKeys.INSTALLCORE_FILTER.label() ,"1");
		}else if ( autoReplayRect != null && autoReplayRect.contains(point) ){
			// Auto-reply and monitoring need an initialised socket connection; otherwise a prompt
			// dialog is shown instead of the window.
			if(SocketCtrl.getInstance().initState){
				MainCtrl.getInstance().getAutoResponseCtrl().openShell(HiccupShell.MODE_DEFAULT);
			}else{
				KSPromptDialog.showPrompt(getShell(), Messages.setcenter_title);
			}
		}else if ( shieldListRect != null && shieldListRect.contains(point) ){
			//屏蔽列表点击无操作
		}else if ( generateCodeRect != null && generateCodeRect.contains(point) ){
			openGenerateCode();
		}else if ( monitorRect != null && monitorRect.contains(point) ){
			if(SocketCtrl.getInstance().initState){
				MainCtrl.getInstance().getMonitorCtrl().openSetMonitorWindow();
			}else{
				KSPromptDialog.showPrompt(getShell(), Messages.setcenter_title);
			}
		}else if ( autoAssignRect != null && autoAssignRect.contains(point) ){
			AntiClientSet2015.openPanel( getShell(), AutoAssign2015.class);
		}else if ( autoAreaRect != null && autoAreaRect.contains(point) ){
			openAutoArea();
		}else if ( antiHarassRect != null && antiHarassRect.contains(point) ){
			AntiClientSet2015.openPanel( getShell(), AntiHarass2015.class);
		}else if ( industryRect != null && industryRect.contains(point) ){
			MainCtrl.getInstance().openIndustrial(false);
		}else if ( knowledgeRect != null && knowledgeRect.contains(point) ){
			RobotKnowShell.show(this);
		}else if ( robotKnowRect != null && robotKnowRect.contains(point) ){
			// The robot login request runs as a background Job so the HTTP call does not block the
			// UI thread.
			Job job = new Job("VCALOGIN") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage rsKsMessage = (KsMessage)Httptools.requestCore("cc_no_vcalogin");
						int code = rsKsMessage.getCode();
						// Only response code 8 is treated as success. Any other code is raised as
						// a ServerException and ends up logged by the catch below.
						if(code != 8){
							throw new ServerException(code);
						}
						String key = KSUtil.getString(rsKsMessage.getBean());
						SWTUtil.programLaunchByIE(key);

					} catch (Throwable e) {
						PrintInfoUtil.print("智慧机器人 ", e);
					}
					// The job always reports OK, so failures appear only in the log and never as a
					// job error status.
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}else if ( serviceMgrRect != null && serviceMgrRect.contains(point) ){
			openCsLogin();
		}else if ( visitorCardRect != null && visitorCardRect.contains(point) ){
			openVisitorCard();
		}else if ( chatWindowRect != null && chatWindowRect.contains(point) ){
			AntiClientSet2015.openPanel( getShell(), ChatWindowPc2015.class);
		}else if ( marketRect != null && marketRect.contains(point) ){
			MainCtrl.getInstance().showMarketingSet();
		}

		// Repaints after every release so the pressed look set in mouseDown is cleared, whether or
		// not a tile was hit.
		redraw();
	}

	private void openCsLogin(){
		//客户系统：配置管理 | 客户管理
		MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.cusmgr.name());
	}

	private void openVisitorCard() {
		VisitorCardCtrl visitorCardCtrl = MainCtrl.getInstance().getVisitorCardCtrl();
		// Builds a new visitor-card window only when none exists or its frame was disposed, then
		// wires the shared controller into it.
		if (visitorCardField == null || visitorCardField.isFrameDisposed()) {
			visitorCardField = new VisitorCardField(getShell());
			visitorCardField.setCtrl(visitorCardCtrl);
		}
		visitorCardField.open();

		//刷新访客面板
		visitorCardCtrl.refreshShortcut();
	}

	private void openAutoArea() {
		// Reuses the area dialog until it is closed. It is resized and opened every time, and its
		// data loads only after open.
		if (autoAreaDialog == null || autoAreaDialog.isClosed()) {
			autoAreaDialog = new AutoAreaDialog(this);
		}
		autoAreaDialog.resizeShell(980, 700);
		autoAreaDialog.open();
		autoAreaDialog.initData();
	}

	private void openGenerateCode() {
		// A new shell is wired to its controller before loading style data and opening; if the
		// shell is still open, the click toggles its minimized state instead.
		if (generateCodeShell == null || generateCodeShell.isClosed()) {
			generateCodeShell = new GenerateCodeShell(this);
			GenerateCodeCtrl ctrl = new GenerateCodeCtrl(generateCodeShell);
			generateCodeShell.setController(ctrl);
			ctrl.loadStyleData();
			generateCodeShell.setSize(865, 659);
			generateCodeShell.centerShellIfValid(generateCodeShell);
			generateCodeShell.open();
		}else{
			generateCodeShell.toggleMinimized();
		}
	}

	@Override
	public void mouseEnter(MouseEvent e) {
	}

	@Override
	public void mouseExit(MouseEvent e) {
		// Clears every state on exit so no tile stays highlighted once the pointer leaves the
		// panel.
		resetHoverStates();
		redraw();
	}

	@Override
	public void mouseMove(MouseEvent e) {

		Point point = new Point(e.x, e.y);
		// Every move clears all states and then marks at most one tile as hovered, so moving from
		// one tile to another never leaves two highlighted.
		resetHoverStates();
		if ( personSetRect != null && personSetRect.contains(point) ){
			personSetState = 0;
			redraw();
		}else if ( filterRect != null && filterRect.contains(point) ){
			filterState = 0;
			redraw();
		}else if ( autoReplayRect != null && autoReplayRect.contains(point) ){
			autoReplayState = 0;
			redraw();
		}else if ( shieldListRect != null && shieldListRect.contains(point) ){
			shieldListState = 0;
			redraw();
		}else if ( generateCodeRect != null && generateCodeRect.contains(point) ){
			generateCodeState = 0;
			redraw();
		}else if ( monitorRect != null && monitorRect.contains(point) ){
			monitorState = 0;
			redraw();
		}else if ( autoAssignRect != null && autoAssignRect.contains(point) ){
			autoAssignState = 0;
			redraw();
		}else if ( autoAreaRect != null && autoAreaRect.contains(point) ){
			autoAreaState = 0;
			redraw();
		}else if ( antiHarassRect != null && antiHarassRect.contains(point) ){
			antiHarassState = 0;
			redraw();
		}else if ( industryRect != null && industryRect.contains(point) ){
			industryState = 0;
			redraw();
		}else if ( knowledgeRect != null && knowledgeRect.contains(point) ){
			knowledgeState = 0;
			redraw();
		}else if ( robotKnowRect != null && robotKnowRect.contains(point) ){
			robotKnowState = 0;
			redraw();
		}else if ( serviceMgrRect != null && serviceMgrRect.contains(point) ){
			serviceMgrState = 0;
			redraw();
		}else if ( visitorCardRect != null && visitorCardRect.contains(point) ){
			visitorCardState = 0;
			redraw();
		}else if ( chatWindowRect != null && chatWindowRect.contains(point) ){
			chatWindowState = 0;
			redraw();
		}else if ( marketRect != null && marketRect.contains(point) ){
			marketState = 0;
			redraw();
		}else{
			// The repaint also happens when no tile is hit, so a hover left behind after leaving a
			// tile gets cleared.
			redraw();
		}
	}

	@Override
	public void mouseHover(MouseEvent e) {
	}

	/**
	 * Sets all sixteen tile states back to 3, so no tile background is drawn.
	 */
	private void resetHoverStates() {
		personSetState = 3;
		filterState = 3;
		autoReplayState = 3;
		shieldListState = 3;
		generateCodeState = 3;
		monitorState = 3;
		autoAssignState = 3;
		autoAreaState = 3;
		antiHarassState = 3;
		industryState = 3;
		knowledgeState = 3;
		robotKnowState = 3;
		serviceMgrState = 3;
		visitorCardState = 3;
		chatWindowState = 3;
		marketState = 3;
	}

	//====================================================
	// SCROLLING

	private void onScroll(Event e) {
		// The scroll bar may not exist if the control was created without vertical scrolling.
		ScrollBar bar = getVerticalBar();
		if (bar == null)
			return;

		int sel = bar.getSelection();
		// Selections equal to the current offset are ignored to avoid redundant repaints.
		if (sel == scrollOffset)
			return;

		updateScroll(sel, false);
	}

	protected void updateScroll(int newOffset, boolean refreshScrollBar) {
		ScrollBar bar = getVerticalBar();
		// Reads the current client area on its own rather than the cached field, so a height
		// change not yet seen by onResize is still honoured.
		int clientHeight = getClientArea().height;
		if (contentHeight > clientHeight) {

			// Thumb and page size are set only when the bar turns visible; later calls change only
			// the maximum.
			if (!bar.getVisible()) {
				bar.setPageIncrement(clientHeight);
				bar.setThumb(clientHeight);
				bar.setVisible(true);
			}
			bar.setMaximum(contentHeight);

			//check if there's extra empty space, try to reduce it
			if (newOffset > bar.getMaximum() - bar.getThumb()) {
				newOffset = bar.getMaximum() - bar.getThumb();
			}

			if (newOffset < 0)
				newOffset = 0;

			//only update if offset differs, or if forced
			if (newOffset != scrollOffset || refreshScrollBar) {
				if (newOffset != scrollOffset) {
					scrollOffset = newOffset;
					bar.setSelection(scrollOffset);
				}
				redraw();
			}
		} else {
			// When the content fits again, the bar is hidden and the offset is reset to 0, so the
			// paint draws from the top.
			if (bar.getVisible()) {
				//all items now fit in client area, reset scrolling
				bar.setVisible(false);
				scrollOffset = 0;
				bar.setThumb(clientHeight);
				redraw();
			} else {
				if (refreshScrollBar) {
					redraw();
				}
			}
		}
	}

	private void onResize(ControlEvent e) {

		// Only height changes matter, because the tile width is fixed and a change in width leaves
		// the layout untouched.
		Rectangle rect = getClientArea();
		int oldHeight = clientHeight;
		clientHeight = rect.height;
		if (oldHeight != clientHeight) {
			refreshScroll();
		}
	}

	public void refreshScroll() {
		ScrollBar bar = getVerticalBar();
		if (bar != null) {

			// The bar also stays visible while scrollOffset is positive, so shrinking content does
			// not strand the view; updateScroll then clamps the offset or hides the bar. When this
			// is false, the offset is already 0.
			boolean showScroll = clientHeight < contentHeight || scrollOffset > 0;
			bar.setVisible(showScroll);
			if (bar.getVisible()) {
				// Sets selection, maximum contentHeight, thumb and page size to the visible
				// height, and an arrow increment of 10 pixels.
				bar.setValues(scrollOffset, bar.getMinimum(), contentHeight, clientHeight, 10, clientHeight);
				updateScroll(scrollOffset, true);
			} else {
				//make sure the bar has no space to scroll
				bar.setMaximum(clientHeight);
				bar.setThumb(1);
				updateScroll(0, true);
			}
		}
	}

	private boolean hasService(String key){

		// Checks increments through MainCtrl's memory service rather than the localMemory field.
		if( MainCtrl.getInstance().localMemoryService.hasIncrement(key) ){
			return true;
		}
		return false;
	}

	@Override
	public void refreshSkin() {
		// A redraw is enough to apply a new skin, because the paint listener fetches all its
		// images and colours from swtResources on every pass.
		redraw();
	}

	@Override
	public void initData() {

	}

	@Override
	public boolean saveOrUpate() {
		// Always returns false; this panel has nothing to save.
		return false;
	}



}
