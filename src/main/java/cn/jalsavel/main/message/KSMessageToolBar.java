/*
 * Draws a one-row message toolbar by hand on a double-buffered panel and turns mouse events on it
 * into editor commands, dialogs and statistics events. onRefresh reads the feature flags and the
 * skin, then registers one paint listener and this object as the mouse, track and move listener.
 * The paint listener lays the buttons out from left to right and stores each painted rectangle in
 * a *Bounds field. mouseMove, mouseDown and mouseUp hit-test those rectangles in a fixed order,
 * change the matching *State field and call redraw. Hover sets state 1 and press sets state 2,
 * while state 3 locks a button against hover looks, press and click; outside code changes states
 * through the public setters.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.visCard.WorkOrderAdd;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.dirsir.DirsirHistoryRecrod;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.dirsir.LemonDiscount;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds one rectangle and one int state per button. A rectangle stays null until its button has
 * been painted once, so every hit test checks for null before calling contains.
 */
public class KSMessageToolBar extends KSPanel implements MouseListener,
		MouseTrackListener, MouseMoveListener {
	/**
	 * Set only through setMessagePanel when the panel is a KSMessage. dispatchCommand, the
	 * screenshot path and the clear-style and editor-switch clicks call into it only when it is
	 * not null.
	 */
	private KSMessage chatMessage;// 聊天界面
	/**
	 * Set through setMessagePanel when the panel is a DirSirMessage. A direct screenshot click
	 * prefers this panel over chatMessage.
	 */
	private DirSirMessage dirSirMessage;// 鸽哨界面

	private Rectangle fontBounds;// 字体
	/**
	 * Button state read by the paint listener: 0 after a reset, 1 while hovered, 2 while pressed
	 * and 3 when locked. Every other *State field in this class follows the same scheme.
	 */
	private int fontState;

	private Rectangle feelingBounds;// 表情
	private int feelingState;

	private Rectangle flitterBounds;// 抖动
	private int flitterState;

	private Rectangle sendFileBounds;// 发送文件
	private int sendFileState;

	private Rectangle screenshotBounds;// 截屏
	/**
	 * Given from outside through setScreenshotMenuBounds. On each paint it is moved to the right
	 * end of the screenshot button and takes that button's y and height, so a click inside it
	 * opens the capture menu instead of cutting the screen.
	 */
	private Rectangle screenshotMenuBounds;// 截屏菜单区域
	private int screenshotState;

	private Rectangle soundBounds;// 语音
	private int soundState;

	private Rectangle assessBounds;// 评价
	private int assessState;

	private Rectangle translateBounds;// 翻译
	private int translateState;

	private Rectangle pushUrlBounds;// 推送链接
	private int pushUrlState;

	private Rectangle writeBounds;// 预思考按钮
	private int writeState;
	/**
	 * Filled in onRefresh. When it is false the write button is not painted, so writeBounds stays
	 * null unless the button was painted on an earlier pass.
	 */
	private boolean foreseeEnabled;// 默认不允许使用预思考

	private Rectangle qrCodeBounds;// 二维码
	private int qrCodeState = 0;

	private Rectangle noteBounds;// 发送短信
	private int noteState;

	private Rectangle calcBounds;// 计算器
	private int calcState = 0;

	private Rectangle discountBounds;// 折扣
	private int discountState = 0;

	private Rectangle clearStyleBounds;
	private int clearStyleState = 0;

	private Rectangle chatRecordBounds;
	/**
	 * Public, and it is also the frame index into the four-frame chat-record image. The value 2
	 * marks the history panel as open and survives resetStates and setChatRecordState until the
	 * next click.
	 */
	public int chatRecordState = 0;// 记录当前状态
	/**
	 * true means the next chat-record click opens the history panel and false means it opens the
	 * shortcut panel. mouseUp flips it after each click inside a DirsirMainShell.
	 */
	private boolean historyToggle = true;

	private Rectangle workOrderBounds;// 工单管理
	private int workOrderState = 0;

	private Rectangle classifyBounds;// 会话标签
	private int classifyState = 0;

	/**
	 * 鸽哨皮肤对应使用的button
	 */
	private boolean noteEnabled;
	/**
	 * Together with noteEnabled, decides whether the SMS button is painted in the layout used when
	 * the dirSirSkin branch does not run.
	 */
	private boolean sendSmsAllowed;
	/**
	 * Chosen in onRefresh from the shell type and the skin name. It selects the skinResources
	 * images instead of the R images and chooses between the two layouts in the paint listener.
	 */
	private boolean dirSirSkin = false;

	/*
	 * 编辑器切换
	 */
	private Rectangle editorSwitchBounds;
	private int editorSwitchState;

	/*
	 * 皮肤
	 */
	private DirSkinRName skinResources;

	/**
	 * When true, the work-order button is painted in both layouts.
	 */
	private boolean workOrderEnabled;

	private Shell parentShell;
	/**
	 * onRefresh always sets this to true. The classify button is still hidden whenever the shell
	 * is a DirsirMainShell.
	 */
	private boolean classifyEnabled;
	/**
	 * Needs both the memory-service flag and KS.thirdLemonKey. The paint listener draws the
	 * discount button in one of two places, depending on the layout.
	 */
	private boolean discountEnabled = false;
	/**
	 * Only affects the dirSirSkin, non-flat layout, where the chat-record icon is pinned to the
	 * right edge of the toolbar.
	 */
	private boolean chatRecordEnabled;

	/**
	 * Fixed list of source-type ids. getFlitterDesc switches over these same ids to pick its
	 * per-source text.
	 */
	private final static List<Integer> shakeSourceTypes = // 不支持抖动的来源
	Arrays.asList(new Integer[] { 14, 15, 151, 152, 153, 154, 155, 156, 157,
			24, 27, 19, 22, 16, 26 }); // 来源通路类型ID

	/**
	 * SWT.DOUBLE_BUFFERED is OR-ed into the caller's style so the frequent redraws on hover and
	 * press do not flicker.
	 */
	public KSMessageToolBar(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
	}

	/**
	 * Must run before the toolbar can paint or react. skinResources is loaded here, and
	 * initListeners, called at the end, registers the paint and mouse listeners.
	 */
	@Override
	public void onRefresh() {
		skinResources = DirSkinRName.getInstance();
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance()
				.getMemoryService();
		// Each flag below is read once per refresh. A change in memoryService shows only after the
		// next onRefresh and redraw.
		foreseeEnabled = memoryService
				.isVisitorBlocked(IncrementServices.AF_OC_MSGFOREKNOW.name()); // 是否允许使用预思考
		noteEnabled = true; // 是否允许显示发短信图标
		// 使用发短信按钮
		this.sendSmsAllowed = memoryService
				.isVisitorOnline(Privileges.RE_SENDSMS.name());
		this.parentShell = this.getShell();// 当前快捷工具条的父shell
		// MainShell is tested first, so a MainShell under the flat skin still gets dirSirSkin
		// false. A shell that matches neither test keeps the previous value, which starts as
		// false.
		if (this.parentShell instanceof MainShell) {// 如果父shell为MainShell（则该工具条属于快商通）
			dirSirSkin = false;
		} else if (this.parentShell instanceof DirsirMainShell
				|| KSKey.FLATSKIN.ksDefault.getType().equals(
						SWTResourceManager.SKIN_NAME)) {// 如果当前属于鸽哨皮肤，或者是扁平皮肤，则按照鸽哨工作台处理
			dirSirSkin = true;
		}
		workOrderEnabled = memoryService.isVisitorBlocked(IncrementServices.AF_JOBSHEET
				.name());
		classifyEnabled = true; // 是否允许对话分类
		 discountEnabled = memoryService.isVisitorBlocked(
		 IncrementServices.AF_LEMON_GOODS.name()) && KS.thirdLemonKey ;// 是否允许使用柠檬红包
		chatRecordEnabled = memoryService.isActive();
		initListeners();
	}

	/**
	 * Registers the paint listener that computes every button rectangle, and registers this object
	 * for mouse, track and move events. Hit tests only find buttons after the first paint has
	 * filled the rectangles.
	 */
	private void initListeners() {
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Rectangle rect = getClientArea();

				// Gap in pixels, applied at the left and top edges and after every button.
				// Example: with rect.x 0 and a 24-pixel font icon, the font button starts at x 5
				// and the emoticon button at 5 + 24 + 5 = 34.
				int space = 5;
				Rectangle bounds = new Rectangle(rect.x + space, rect.y + space,
						rect.width, rect.height);

				fontBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						dirSirSkin ? skinResources.dirsir_font
								: R.message_font, fontState, bounds);
				bounds.x += fontBounds.width + space;// 移动出绘画区域

				feelingBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						dirSirSkin ? skinResources.dirsir_feeling
								: R.message_feeling, feelingState, bounds);
				bounds.x += feelingBounds.width + space;// 移动出绘画区域

				flitterBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						dirSirSkin ? skinResources.dirsir_flitter
								: R.message_flitter, flitterState, bounds);
				bounds.x += flitterBounds.width + space;// 移动出绘画区域

				// 发送文件按钮绘制
				sendFileBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						dirSirSkin ? skinResources.dirsir_sendFile
								: R.message_sendFile, sendFileState, bounds);
				bounds.x += sendFileBounds.width + space;// 移动出绘画区域

				// 截屏按钮绘制
				screenshotBounds = ResourceUiInterface.frameUtil.drawToolItem(
						gc,
						dirSirSkin ? skinResources.dirsir_prtscr
								: R.message_prtscr, screenshotState, bounds);

				// Right-aligns the menu area inside the screenshot button; at this point bounds.x
				// still holds that button's left edge. Example: with bounds.x 100, a button width
				// of 30 and a menu width of 10, the menu spans x 120 to 130.
				if (screenshotMenuBounds != null) {
					int space2 = screenshotBounds.width
							- screenshotMenuBounds.width;
					screenshotMenuBounds.x = bounds.x + space2;// 修改菜单宽带
					screenshotMenuBounds.y = screenshotBounds.y;
					screenshotMenuBounds.height = screenshotBounds.height;
				}

				bounds.x += screenshotBounds.width + space;// 移动出绘画区域

				// 声音区域绘画
				soundBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						dirSirSkin ? skinResources.dirsir_sound
								: R.message_sound, soundState, bounds);

				bounds.x += soundBounds.width + space;// 移动出绘画区域

				// Draws a grey vertical separator from y 6 to y 26 after the sound button. The old
				// foreground colour is restored so later drawing is not affected.
				Color oldForeground = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_grayca));
				gc.drawLine(bounds.x, 6, bounds.x, 26);
				gc.setForeground(oldForeground);

				bounds.x += space;// 线性移动区域
				assessBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						dirSirSkin ? skinResources.dirsir_assess
								: R.message_assess, assessState, bounds);
				bounds.x += assessBounds.width + space;// 移动出绘画区域

				translateBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						dirSirSkin ? skinResources.dirsir_translate
								: R.message_translate, translateState, bounds);// 绘制翻译按钮
				bounds.x += translateBounds.width + space;// 移动出绘画区域
				
				// 非鸽哨皮肤或扁平皮肤下显示交换链接按钮
				boolean isFlatSkin = KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME);
				if(!dirSirSkin || isFlatSkin ){
				pushUrlBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						R.message_pushUrl, pushUrlState, bounds);// 绘制交换链接按钮
				bounds.x += pushUrlBounds.width + space;// 移动出绘画区域
				}

				if (foreseeEnabled) {// 如果允许使用预思考，显示按钮，否则不显示
					writeBounds = ResourceUiInterface.frameUtil
							.drawToolItem(gc, dirSirSkin ? skinResources.dirsir_write
									: R.message_write, writeState, bounds);// 绘制预思考按钮
					bounds.x += writeBounds.width + space;// 移动出绘画区域
				}

				// dirSirSkin without the flat skin draws the calculator, the optional discount
				// button, clear-style and the chat-record icon. Every other case goes to the SMS
				// branch below.
				if (dirSirSkin && !isFlatSkin) {
					// 鸽哨工作台工具栏计算器
					calcBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
							skinResources.dirsir_cal, calcState, bounds);// 绘制计算器按钮
					bounds.x += calcBounds.width + space;// 移动出绘画区域

					// 鸽哨工作台工具栏柠檬红包
					if (discountEnabled) {
						discountBounds = ResourceUiInterface.frameUtil
								.drawToolItem(gc, skinResources.dirsir_discount,
										discountState, bounds);// 绘制红包按钮
						bounds.x += discountBounds.width + space;// 移动出绘画区域
					}

					clearStyleBounds = ResourceUiInterface.frameUtil
							.drawToolItem(gc, skinResources.dirsir_clearstyle,
									clearStyleState, bounds);// 绘制去除格式按钮
					bounds.x += clearStyleBounds.width + space;// 移动出绘画区域

					if (chatRecordEnabled) {// 聊天记录开通网络版权限
						int ty = 0;
						String text = "";
						Point textSize = gc.textExtent(text);// 得到文字的宽度和高度
						Color oldForeground2 = gc.getForeground();

						Image cImage = swtResources
								.getImage(R.message_chatRecd);// 获得聊天记录图标
						Rectangle cImageBounds = cImage.getBounds();
						cImageBounds.width = cImageBounds.width / 4;// 有四种状态的
																	// 用宽度/4获得每个状态的宽度

						int lx = rect.width - cImageBounds.width - 10;// 图标左边x坐标
						int ly = (rect.height - cImageBounds.height) / 2;// 图标上边y坐标

						// The source x is the frame width times chatRecordState, so states 0 to 3
						// select frames 0 to 3. chatRecordState must stay within that range.
						gc.drawImage(cImage, cImageBounds.width
								* chatRecordState, 0, cImageBounds.width,
								cImageBounds.height, // 修改X值，绘画不同的图片--直接修改需要绘画的区域
								lx, ly, cImageBounds.width, cImageBounds.height);
						// State 3 uses the grey text colour and any other state uses the blue one.
						if (chatRecordState == 3) {
							gc.setForeground(swtResources
									.getColor(R.color_gray72));
						} else {
							gc.setForeground(swtResources
									.getColor(R.color_blue0e));
						}
						ty = (rect.height - textSize.y) / 2;// toolbar的高度减去字体高度除以2，左右平分
						// Pressed look: the text and lx move one pixel right and down after the
						// image has been drawn, and chatRecordBounds is then built from the
						// shifted lx.
						if (chatRecordState == 2) {// 选中状态向下向右各平移一个像素
							ty++;
							lx++;

						}
						gc.drawString(text, lx + 22, ty, true);// 绘制文字
						chatRecordBounds = new Rectangle(lx, ly,
								cImageBounds.width, cImageBounds.height);
						gc.setForeground(oldForeground2);
					}
				} else {// 非鸽哨工作台（有短信按钮）
					// noteEnabled is always true after onRefresh, so sendSmsAllowed alone decides
					// whether this button appears.
					if (noteEnabled && sendSmsAllowed) {// 允许使用发短信
						noteBounds = ResourceUiInterface.frameUtil
								.drawToolItem(gc, R.message_notesem, noteState,
										bounds);// 绘制短信按钮
						bounds.x += noteBounds.width + space;// 移动出绘画区域
					}
				}
				// 工单管理
				if (workOrderEnabled) {
					workOrderBounds = ResourceUiInterface.frameUtil
							.drawToolItem(gc, dirSirSkin ? skinResources.dirsir_workOrder
									: R.message_workOrder, workOrderState,
									bounds);
					bounds.x += workOrderBounds.width + space;// 移动出绘画区域
				}

				// 对话分类 鸽哨版没有
				if (!(parentShell instanceof DirsirMainShell)) {
					if (classifyEnabled) {
						classifyBounds = ResourceUiInterface.frameUtil
								.drawToolItem(gc, dirSirSkin ? skinResources.dirsir_classify
										: R.message_classify, classifyState,
										bounds);
						bounds.x += classifyBounds.width + space;// 移动出绘画区域
					}
				}

				// 柠檬红包
				if (discountEnabled && (!dirSirSkin || isFlatSkin)) {
					discountBounds = ResourceUiInterface.frameUtil
							.drawToolItem(gc, dirSirSkin ? skinResources.dirsir_discount
							: R.message_discount, discountState,
									bounds);// 绘制红包按钮
					bounds.x += discountBounds.width + space;// 移动出绘画区域
				}  

				// 去除格式
				if(!dirSirSkin || isFlatSkin ){
				clearStyleBounds = ResourceUiInterface.frameUtil.drawToolItem(
						gc,
						dirSirSkin ? skinResources.dirsir_clearstyle
								: R.message_clearstyle,
						clearStyleState, bounds);// 绘制去除格式按钮
				bounds.x += clearStyleBounds.width + space;// 移动出绘画区域
				}

				// Painted in every layout, and always last in the row.
				qrCodeBounds = ResourceUiInterface.frameUtil.drawToolItem(gc,
						dirSirSkin ? skinResources.dirsir_qwqrcode
								: R.message_qwqrcode, qrCodeState, bounds);// 绘制企微短码按钮
				bounds.x += qrCodeBounds.width + space;// 移动出绘画区域

			}
		});
		this.addMouseListener(this);
		this.addMouseTrackListener(this);
		this.addMouseMoveListener(this);
	}

	@Override
	public void mouseEnter(MouseEvent event) {

	}

	/**
	 * Clears hover and press looks when the pointer leaves the toolbar and hides any tip. Locked
	 * buttons (3) stay locked, and chatRecordState 2 is kept.
	 */
	@Override
	public void mouseExit(MouseEvent event) {
		resetStates(0);
		redraw();
		ResourceUiInterface.frameUtil.hideTip();
	}

	/**
	 * Runs on every move. resetStates(0) first clears the previous hover, then the first rectangle
	 * in this chain that contains the pointer wins. A locked button still shows its tip but keeps
	 * its locked look.
	 */
	@Override
	public void mouseMove(MouseEvent event) {
		Rectangle tipBounds = null;
		String tipText = null;
		Point p = new Point(event.x, event.y);

		resetStates(0);// 先将所有状态置为0，然后再根据鼠标点的区域进行相应

		if (fontBounds != null && fontBounds.contains(p)) {// 字体
			if (fontState != 3) {
				fontState = 1;
				redraw();
			}
			tipText = Messages.base_font;// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, fontBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (feelingBounds != null && feelingBounds.contains(p)) {// 表情
			if (feelingState != 3) {
				feelingState = 1;
				redraw();
			}
			tipText = Messages.base_feeling;
			tipBounds = new Rectangle(p.x, p.y, 0, feelingBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (flitterBounds != null && flitterBounds.contains(p)) {// 抖动
			if (flitterState != 3) {
				flitterState = 1;
				redraw();
			}
			// 判断当前聊天对象是否支持闪格
			BaseVisitorInfoForm form = getCurrentVisitorForm();
			tipText = getFlitterDesc(form);
			tipBounds = new Rectangle(p.x, p.y, 0, flitterBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (sendFileBounds != null && sendFileBounds.contains(p)) {// 发送文件
			if (sendFileState != 3) {
				sendFileState = 1;
				redraw();
			}
			tipText = Messages.base_sendfile_desc;// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, sendFileBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (screenshotBounds != null && screenshotBounds.contains(p)) {// 截屏
			if (screenshotState != 3) {
				screenshotState = 1;
				redraw();
			}
			// The shortcut letter comes from the integer config key a_cs_kd, cast to a char and
			// upper-cased. For example, a stored 97 becomes 'a', and the tip ends in Ctrl+Alt+A.
			char a = (char) myDao.getIntConfigValue("a_cs_kd");
			String b = String.valueOf(a).toUpperCase();
			tipText = Messages.base_cutscreen_desc + "Ctrl+Alt+" + b;

			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, screenshotBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (soundBounds != null && soundBounds.contains(p)) {// 声音区域
			if (soundState != 3) {
				soundState = 1;
				redraw();
			}
			tipText = Messages.micro_sound;
			tipBounds = new Rectangle(p.x, p.y, 0, soundBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (assessBounds != null && assessBounds.contains(p)) {// 评价
			if (assessState != 3) {
				assessState = 1;
				redraw();
			}
			tipText = Messages.base_assess_desc;// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, assessBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (translateBounds != null && translateBounds.contains(p)) {// 翻译
			if (translateState != 3) {
				translateState = 1;
				redraw();
			}
			tipText = Messages.base_translate_desc;// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, translateBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (pushUrlBounds != null && pushUrlBounds.contains(p)) {// 交换链接
			if (pushUrlState != 3) {
				pushUrlState = 1;
				redraw();
			}
			tipText = Messages.push_url_desc;// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, pushUrlBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (writeBounds != null && writeBounds.contains(p)) {// 预思考按钮
			if (writeState != 3) {
				writeState = 1;
				redraw();
			}
			tipText = Messages.base_visitorwrite_desc;// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, writeBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (noteBounds != null && noteBounds.contains(p)) {// 发短信
			if (noteState != 3) {
				noteState = 1;
				redraw();
			}
			tipText = Messages.note_sendnote;// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, noteBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (chatRecordBounds != null && chatRecordBounds.contains(p)) {
			// A chat-record button in state 2 keeps its selected look instead of switching to
			// hover.
			if (chatRecordState != 3 && chatRecordState != 2) {
				chatRecordState = 1;
				redraw();
			}
			tipText = "聊天记录";// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, chatRecordBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (workOrderBounds != null && workOrderBounds.contains(p)) {
			if (workOrderState != 3 && workOrderState != 2) {
				workOrderState = 1;
				redraw();
			}
			tipText = "添加工单";// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, workOrderBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);

		} else if (qrCodeBounds != null && qrCodeBounds.contains(p)) {
			if (qrCodeState != 3) {
				qrCodeState = 1;
				redraw();
			}
			tipText = "发送企微员工二维码/短链 ";// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, qrCodeBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);
		} else if (classifyBounds != null && classifyBounds.contains(p)) {
			if (classifyState != 3) {
				classifyState = 1;
				redraw();
			}
			tipText = "对话标签 ";// 根据不同的按钮显示不同的文字
			// 显示提示
			tipBounds = new Rectangle(p.x, p.y, 0, classifyBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);
		} else if (calcBounds != null && calcBounds.contains(p)) {
			if (calcState != 3) {
				calcState = 1;
				redraw();
			}
			tipText = Messages.base_cal;
			tipBounds = new Rectangle(p.x, p.y, 0, calcBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);
		} else if (discountBounds != null && discountBounds.contains(p)) {
			if (discountState != 3) {
				discountState = 1;
				redraw();
			}
			tipText = "柠檬红包";
			tipBounds = new Rectangle(p.x, p.y, 0, discountBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);
		} else if (clearStyleBounds != null && clearStyleBounds.contains(p)) {
			if (clearStyleState != 3 ) {
				clearStyleState = 1;
				redraw();
			}
			tipText = "去除格式";
			tipBounds = new Rectangle(p.x, p.y, 0, clearStyleBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);
			
		}else if (editorSwitchBounds != null && editorSwitchBounds.contains(p)) {
			if (editorSwitchState != 3 ) {
				editorSwitchState = 1;
				redraw();
			}
			tipText = "编辑器切换";
			tipBounds = new Rectangle(p.x, p.y, 0, editorSwitchBounds.height);
			ResourceUiInterface.frameUtil.showTip(this, tipText, tipBounds);
		} else {// 其他不需要提示事件
			ResourceUiInterface.frameUtil.hideTip();
			tipBounds = null;
		}

	}

	/**
	 * 描述闪窗的功能
	 */
	private String getFlitterDesc(BaseVisitorInfoForm form) {
		// Returns the generic shake text unless the form is a TdVisitorInfoForm whose source type
		// is one of the listed ids. In that case it returns a text saying that source's window
		// does not support shaking. A null form, other form types, a null source type and unlisted
		// ids all fall back to the generic text.
		String desc = Messages.base_flitter_desc;
		if (form == null || !(form instanceof TdVisitorInfoForm))
			return desc;
		// 获取当前客户访问来源类型
		Integer ssType = ((TdVisitorInfoForm) form).getSourceType();
		if (ssType == null)
			return desc;
		// 各搜索引擎
		switch (ssType) {
		case 14:
		case 15:
		case 151:
		case 152:
		case 153:
		case 154:
		case 155:
		case 156:
		case 157:
			desc = "\"百度\"提供的咨询窗口不支持抖动";
			break;
		case 24:
			desc = "\"搜狗\"提供的咨询窗口不支持抖动";
			break;
		case 16:
			desc = "\"字节跳动\"提供的咨询窗口不支持抖动";
			break;
		case 26:
			desc = "\"快手\"提供的咨询窗口不支持抖动";
			break;
		case 27:
			desc = "\"360\"提供的咨询窗口不支持抖动";
			break;
		case 19:
		case 22:
			desc = "\"腾讯\"提供的咨询窗口不支持抖动";
			break;
		}

		return desc;
	}

	@Override
	public void mouseHover(MouseEvent event) {

	}

	/**
	 * Marks only the pressed button with state 2 after clearing the other looks; the action itself
	 * waits for mouseUp. Locked buttons fail the state-3 test, so pressing one only clears the
	 * other hover looks.
	 */
	@Override
	public void mouseDown(MouseEvent event) {
		Point p = new Point(event.x, event.y);
		resetStates(0);
		if (fontBounds != null && fontBounds.contains(p) && fontState != 3) {// 字体
			fontState = 2;
			redraw();
		} else if (feelingBounds != null && feelingBounds.contains(p) && feelingState != 3) {// 表情
			feelingState = 2;
			redraw();
		} else if (flitterBounds != null && flitterBounds.contains(p) && flitterState != 3) {// 抖动
			flitterState = 2;
			redraw();
		} else if (sendFileBounds != null && sendFileBounds.contains(p) && sendFileState != 3) {// 发送文件
			sendFileState = 2;
			redraw();
		} else if (screenshotBounds != null && screenshotBounds.contains(p) && screenshotState != 3) {// 截屏
			screenshotState = 2;
			redraw();
		} else if (soundBounds != null && soundBounds.contains(p) && soundState != 3) {// 声音
			soundState = 2;
			redraw();
		} else if (assessBounds != null && assessBounds.contains(p) && assessState != 3) {// 评价
			assessState = 2;
			redraw();
		} else if (translateBounds != null && translateBounds.contains(p) && translateState != 3) {// 翻译
			translateState = 2;
			redraw();
		} else if (pushUrlBounds != null && pushUrlBounds.contains(p) && pushUrlState != 3) {// 交换链接
			pushUrlState = 2;
			redraw();
		} else if (writeBounds != null && writeBounds.contains(p) && writeState != 3) {// 预思考
			writeState = 2;
			redraw();
		} else if (noteBounds != null && noteBounds.contains(p) && noteState != 3) {// 短信
			noteState = 2;
			redraw();
		} else if (chatRecordBounds != null && chatRecordBounds.contains(p) && chatRecordState != 3) {
			chatRecordState = 2;
			redraw();
		} else if (workOrderBounds != null && workOrderBounds.contains(p) && workOrderState != 3) {
			workOrderState = 2;
			redraw();
		} else if (qrCodeBounds != null && qrCodeBounds.contains(p) && qrCodeState != 3) {
			qrCodeState = 2;
			redraw();
		} else if (classifyBounds != null && classifyBounds.contains(p) && classifyState != 3) {
			classifyState = 2;
			redraw();
		} else if (calcBounds != null && calcBounds.contains(p) && calcState != 3) {
			calcState = 2;
			redraw();
		} else if (discountBounds != null && discountBounds.contains(p) && discountState != 3) {
			discountState = 2;
			redraw();
		} else if (clearStyleBounds != null && clearStyleBounds.contains(p) && clearStyleState != 3) {
			clearStyleState = 2;
			redraw();
		}else if (editorSwitchBounds != null && editorSwitchBounds.contains(p) && editorSwitchState != 3) {
			editorSwitchState = 2;
			redraw();
		}

	}

	/**
	 * Acts on the button under the release point, not the press point, after resetStates(0). Most
	 * branches put their own state back to 0, redraw and record a statistics event with the count
	 * "1". A locked button does nothing.
	 */
	@Override
	public void mouseUp(MouseEvent event) {
		Point p = new Point(event.x, event.y);
		resetStates(0);
		if (fontBounds != null && fontBounds.contains(p) && fontState != 3) {// 字体
			fontState = 0;
			// Both branches send the same command. dispatchCommand itself forwards to every panel
			// that is set, so when both are set, each receives 'f'.
			if (chatMessage != null) {
				this.dispatchCommand('f');
			} else if (dirSirMessage != null) {
				this.dispatchCommand('f');
			}
			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_FONT.name(),
					PCBuryDotKeys.TOOLBAR_FONT.label(), "1");
		} else if (feelingBounds != null && feelingBounds.contains(p) && feelingState != 3) {// 表情
			feelingState = 0;
			redraw();
			// Passes the button rectangle so the emoticon window opens at the button's top-left
			// corner in display coordinates.
			toggleEmoticon(feelingBounds);
			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_FACE.name(),
					PCBuryDotKeys.TOOLBAR_FACE.label(), "1");
		} else if (flitterBounds != null && flitterBounds.contains(p) && flitterState != 3) {// 抖动
			flitterState = 0;
			redraw();
			// 发送闪格.
			MainCtrl.getInstance().getMessageCtrl().sendFlitterWindows();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_SHAKE.name(),
					PCBuryDotKeys.TOOLBAR_SHAKE.label(), "1");
		} else if (sendFileBounds != null && sendFileBounds.contains(p) && sendFileState != 3) {// 发送文件
			sendFileState = 0;
			if (chatMessage != null) {
				this.dispatchCommand('S');
			} else if (dirSirMessage != null) {
				this.dispatchCommand('S');
			}
			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_FILE.name(),
					PCBuryDotKeys.TOOLBAR_FILE.label(), "1");
		} else if (screenshotBounds != null && screenshotBounds.contains(p) && screenshotState != 3) {// 截屏
			// The menu area lies inside the screenshot rectangle, so it is checked first. Clicks
			// elsewhere on the button cut the screen directly, preferring dirSirMessage over
			// chatMessage.
			if (screenshotMenuBounds != null
					&& screenshotMenuBounds.contains(p)) {
				showCaptureMenu(screenshotMenuBounds);
			} else {
				// 截屏
				if (dirSirMessage != null) {
					dirSirMessage.cutScreen();
				} else {
					chatMessage.cutScreen();
				}
			}

			screenshotState = 0;
			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_CAPTURE.name(),
					PCBuryDotKeys.TOOLBAR_CAPTURE.label(), "1");
		} else if (soundBounds != null && soundBounds.contains(p) && soundState != 3) {// 声音
			soundState = 0;
			if (chatMessage != null) {
				this.dispatchCommand('D');
			} else if (dirSirMessage != null) {
				this.dispatchCommand('D');
			}
			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_VOICE.name(),
					PCBuryDotKeys.TOOLBAR_VOICE.label(), "1");
		} else if (assessBounds != null && assessBounds.contains(p) && assessState != 3) {// 评价
			assessState = 0;
			// 评价
			MainCtrl.getInstance().getMessageCtrl().sendServiceValue();
			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_EVALUATE.name(),
					PCBuryDotKeys.TOOLBAR_EVALUATE.label(), "1");
		} else if (translateBounds != null && translateBounds.contains(p) && translateState != 3) {// 翻译
			translateState = 0;
			if (chatMessage != null) {
				this.dispatchCommand('t');
			} else if (dirSirMessage != null) {
				this.dispatchCommand('t');
			}
			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_TRANSLATE.name(),
					PCBuryDotKeys.TOOLBAR_TRANSLATE.label(), "1");
		} else if (pushUrlBounds != null && pushUrlBounds.contains(p) && pushUrlState != 3) {// 交换链接
			pushUrlState = 0;
			redraw();
			// 交换链接
			MainCtrl.getInstance().getPushUrlCtrl().showPushUrl();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_FAVORITE.name(),
					PCBuryDotKeys.TOOLBAR_FAVORITE.label(), "1");
		} else if (writeBounds != null && writeBounds.contains(p) && writeState != 3) {// 预思考按钮
			writeState = 0;
			// 开启预思考触发事件
			dispatchCommand('w');
			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_FORESEE.name(),
					PCBuryDotKeys.TOOLBAR_FORESEE.label(), "1");
		} else if (noteBounds != null && noteBounds.contains(p) && noteState != 3) {// 短信
			noteState = 0;
			// 触发短信窗口
			MainCtrl.getInstance().getMessageCtrl().openNoteSender();
			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.SENDSMS_TOOLBAR.name(),
					PCBuryDotKeys.SENDSMS_TOOLBAR.label(), "1");
		} else if (chatRecordBounds != null && chatRecordBounds.contains(p) && chatRecordState != 3) {// 聊天记录

			redraw();
			// Only a DirsirMainShell reacts. Clicks alternate between opening the history panel
			// with state 2 held and opening the shortcut panel with state 0, resetting the shell's
			// shortcut states each time.
			Shell shell = getShell();
			if (shell instanceof DirsirMainShell) {
				DirsirMainShell dshell = (DirsirMainShell) shell;
				if (historyToggle) {// 聊天记录

					chatRecordState = 2;

					dshell.resetShortcutStates(0);
					dshell.openPanel(DirsirHistoryRecrod.class);

				} else {// 消息快捷
					chatRecordState = 0;
					dshell.resetShortcutStates(0);
					dshell.openPanel(KSShortcut.class);
				}
				historyToggle = !historyToggle;
			}
		} else if (workOrderBounds != null && workOrderBounds.contains(p) && workOrderState != 3) {// 工单管理
			workOrderState = 0;

			// Needs a current recId and a visitor form, taken from memory or else from the last
			// visitor list. Without either one, no window opens.
			MessageCtrl messageCtrl = MainCtrl.getInstance()
					.getMessageCtrl();
			Long recId = messageCtrl.getRecId2();
			if(recId != null) {
			BaseVisitorInfoForm newVinfo = messageCtrl.localMemoryService
					.findBaseVisitorInfo(recId);
			if (newVinfo == null) {
				newVinfo = messageCtrl.getLastVListInfo(recId);
			}
			if (newVinfo != null) {
				// Source code passed to WorkOrderAdd: 11 by default, 15 for an
				// SdkTdVisitorInfoForm and 12 for a WxVisitorDialogForm. The SDK test runs first.
				int source = 11;
				Map<String, Object> paramap = new HashMap<String, Object>();
				paramap.put("visitorId", newVinfo.getBaseVisitorId());
				paramap.put("recId", newVinfo.getBaseRecId());
				
				//SDK对话
				if (newVinfo instanceof SdkTdVisitorInfoForm) {
					source = 15;
					//微信公众号对话
				}else if ( newVinfo instanceof WxVisitorDialogForm ) {
					source = 12;
				}
				
				paramap.put("siteId", newVinfo.getBaseSiteId());
				paramap.put("curStatus", newVinfo.getBaseCurStatus());
				// 打开工单添加界面
				WorkOrderAdd.showWindow(getShell(), paramap,source);
			}
			}
		} else if (qrCodeBounds != null && qrCodeBounds.contains(p) && qrCodeState != 3) {// 企业微信二维码按钮
			qrCodeState = 0;
			// Opens the QR-code window on the main shell, not on this toolbar's shell, with the
			// current recId.
			Long recId = MainCtrl.getInstance().getMessageCtrl().getRecId2();
			new KSQwQRcode(MainCtrl.getInstance().getMainShell(),recId).open();
		} else if (classifyBounds != null && classifyBounds.contains(p) && classifyState != 3) {// 对话分类
			classifyState = 0;

			MessageCtrl messageCtrl = MainCtrl.getInstance()
					.getMessageCtrl();
			// Falls back to KSMicroCtrl's current recId, and for the form to localMicroIml.
			// openDialogueClassify receives the form even when both form lookups return null.
			Long recId = messageCtrl.getRecId2();
			if (recId == null) {
				recId = KSMicroCtrl.getInstance().getCurrentRecId();
			}
			if (recId != null) {
				BaseVisitorInfoForm vInfo = messageCtrl.localMemoryService
						.findBaseVisitorInfo(recId);
				if (vInfo == null) {
					vInfo = messageCtrl.localMicroIml
							.findVisitorByRecId(recId);
				}

				// 会话分类
				messageCtrl.openDialogueClassify(getShell(), vInfo);
			}
		} else if (calcBounds != null && calcBounds.contains(p) && calcState != 3) {// 客户/坐席端 计算器
			calcState = 0;
			// A failure to launch the calculator is shown in an exception dialog instead of
			// escaping the mouse handler.
			try {
				runCommand("start calc");
			} catch (Exception ex) {
				KSPromptDialog.showException(this.getShell(), ex, false);
			}

			redraw();

			// 导航事件配置
			LocalStatisticsImpl.getInstance().recordEvent(
					PCBuryDotKeys.TOOLBAR_COUNTER.name(),
					PCBuryDotKeys.TOOLBAR_COUNTER.label(), "1");
		} else if (discountBounds != null && discountBounds.contains(p) && discountState != 3) {// 柠檬红包
			discountState = 0;

			redraw();

			// 柠檬红包
			new LemonDiscount(getShell(), MainCtrl.getInstance()
					.getMessageCtrl()).open();
		} else if (clearStyleBounds != null && clearStyleBounds.contains(p) && clearStyleState != 3) {// 去除格式
			clearStyleState = 0;

			// The call differs by panel type: toggleEditorMode on chatMessage and fetchEditorText
			// on dirSirMessage.
			if (chatMessage != null) {
				chatMessage.toggleEditorMode();
			} else if (dirSirMessage != null) {
				dirSirMessage.fetchEditorText();
			}

			redraw();
		}else if (editorSwitchBounds != null && editorSwitchBounds.contains(p) && editorSwitchState != 3) {// 编辑器切换
			editorSwitchState = 0;
			// The call differs by panel type: pasteHtmlAsText on chatMessage and doNothing on
			// dirSirMessage.
			if (chatMessage != null) {
				chatMessage.pasteHtmlAsText();
			} else if (dirSirMessage != null) {
				dirSirMessage.doNothing();
			}
			redraw();
		}
	}

	/**
	 * Uses the same lookup as the work-order click. It returns null without a recId; otherwise it
	 * returns the memory-service form, falling back to getLastVListInfo.
	 */
	private BaseVisitorInfoForm getCurrentVisitorForm() {
		BaseVisitorInfoForm form = null;
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		Long recId = messageCtrl.getRecId2();
		if (recId == null) {
			return null;
		}
		form = messageCtrl.localMemoryService.findBaseVisitorInfo(recId);
		if (form == null) {
			form = messageCtrl.getLastVListInfo(recId);
		}
		return form;
	}

	/**
	 * Created lazily and recreated once its owner shell is gone or disposed.
	 */
	private KSEmoticon emoticonWindow;
	private boolean emoticonVisible = false;

	/**
	 * Reuses the window while its owner shell exists and is not disposed; otherwise it builds a
	 * new one on this shell. It then converts the button's top-left corner to display coordinates
	 * and shows the window there. Any Throwable is printed and swallowed, so a failure cannot
	 * break the mouse handler.
	 */
	private void toggleEmoticon(Rectangle bound) {
		try {
			emoticonVisible = !emoticonVisible;
			if (emoticonWindow == null) {
				emoticonWindow = new KSEmoticon(getShell());
			} else {
				Shell emoticonShell = emoticonWindow.getOwnerShell();
				if (emoticonShell == null || emoticonShell.isDisposed()) {
					emoticonWindow = new KSEmoticon(getShell());
				}
			}
			Point p = this.toDisplay(new Point(bound.x, bound.y));
			emoticonWindow.showAt(true, p.x, p.y);
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {

	}

	/**
	 * 根据用户选择的快捷工具按钮，通知快捷工具条的父面板对象分别触发不同的命令
	 */
	private void dispatchCommand(char commandId) {
		// These are two separate ifs, not an else-if. When both panels are set, both receive the
		// same char.
		if (chatMessage != null) {
			chatMessage.handleCharInput(commandId);
		}
		if (dirSirMessage != null) {
			dirSirMessage.handleCharInput(commandId);
		}

	}

	/**
	 * Moves every button to newState but leaves locked ones (3) alone, with three exceptions.
	 * chatRecordState also keeps 2, calcState always becomes 0, and clearStyleState is set
	 * whenever newState is not 3, whatever its current value. So resetStates(3) locks every button
	 * except the calculator and clear-style, and resetStates(0) unlocks only clear-style.
	 */
	private void resetStates(int newState) {
		if (fontState != 3) {
			fontState = newState;// 字体
		}
		if (feelingState != 3) {
			feelingState = newState;// 表情
		}
		if (workOrderState != 3) {
			workOrderState = newState;// 工单管理
		}
		if (flitterState != 3) {
			flitterState = newState;// 抖动
		}
		if (sendFileState != 3) {
			sendFileState = newState;// 发送文件
		}
		if (soundState != 3) {
			soundState = newState;// 声音
		}
		if (screenshotState != 3) {
			screenshotState = newState;// 截屏
		}
		if (assessState != 3) {
			assessState = newState;// 评价
		}
		if (translateState != 3) {
			translateState = newState;// 翻译
		}
		if (pushUrlState != 3) {
			pushUrlState = newState;// 交换链接
		}
		if (writeState != 3) {
			writeState = newState;// 预思考
		}
		if (qrCodeState != 3) {
			qrCodeState = newState;// 企微短码
		}
		if (noteState != 3) {
			noteState = newState; // 短信
		}
		if (discountState != 3) {
			discountState = newState;// 柠檬红包
		}

		// 点击后的选中状态(2)不随鼠标移动重置
		if (chatRecordState != 3 && chatRecordState != 2) {
			chatRecordState = newState;// 聊天记录
		}
		
		calcState = 0;// 恢复计算器按钮默认状态

		if (editorSwitchState != 3) {
			editorSwitchState = newState;// 编辑器切换
		}
		
		
		//会话分类
		if( classifyState != 3 ){
			classifyState = newState;
		}
		
		if (newState != 3) {
			clearStyleState = newState ;// 去除格式
		}
	}

	public void setSendStates(int newState) {
		// Writes the state straight into the sound, send-file, assess, write and QR buttons,
		// overriding a lock or a press. Nothing is redrawn here, so the caller must redraw.
		this.soundState = newState;
		this.sendFileState = newState;
		this.assessState = newState;
		this.writeState = newState;
		qrCodeState = newState;
	}

	/**
	 * 设置语音、评价和预思考按钮的状态
	 * 
	 * @param newState 按钮状态
	 */
	public void setAssessStates(int newState) {
		// A direct assignment that overrides locks. The caller must redraw to show the new state.
		this.soundState = newState;
		this.assessState = newState;
		this.writeState = newState;
	}

	/**
	 * 设置发送文件、评价和语音按钮的状态
	 * 
	 * @param newState 按钮状态
	 */
	public void setSendAssessSound(int newState) {
		this.soundState = newState;
		this.assessState = newState;
		this.sendFileState = newState;

	}

	/**
	 * 设置发送文件和评价按钮的状态
	 * 
	 * @param newState 按钮状态
	 */
	public void setSendAssess(int newState) {
		this.assessState = newState;
		this.sendFileState = newState;

	}

	public void setAllDisplayStates(int newState) {
		// Like setSendStates but also covers the screenshot button. No redraw is requested here.
		this.sendFileState = newState;
		this.assessState = newState;
		this.soundState = newState;
		this.screenshotState = newState;
		this.writeState = newState;
		qrCodeState = newState;
	}

	// 设置消息框
	public void setMessagePanel(KSPanel messagePanel) {
		// Any other panel type is ignored. A later call with the other type leaves the earlier
		// field set, so both fields can end up set.
		if (messagePanel instanceof KSMessage) {
			this.chatMessage = (KSMessage) messagePanel;
		} else if (messagePanel instanceof DirSirMessage) {
			this.dirSirMessage = (DirSirMessage) messagePanel;
		}
	}

	@Override
	public void setEditable(boolean visible) {
		// false locks the buttons through resetStates(3). true clears hover and press looks but
		// leaves locked buttons locked, except clear-style.
		resetStates(visible ? 0 : 3);
		redraw();
	}

	/**
	 * 重置快捷条各按钮的状态
	 */
	public void resetToolbar() {
		// Order matters here. setTranslateState(0) further down also writes qrCodeState, so the QR
		// button ends at 0, not 3. setChatRecordState(3) has no effect while the history button is
		// selected (2), and setFlitterState stores 0 whatever it is given.
		setNoteState(0);
		this.setWriteState(3);
		qrCodeState = 3;
		this.setPushUrlState(3);
		this.setAssessState(3);
		this.setDiscountState(3);
		this.setScreenshotState(3);
		this.setSendFileState(3);
		this.setSoundState(3);
		this.setChatRecordState(3);
		this.setWorkOrderAndClassifyState(3);

		this.setFontState(0);
		this.setFeelingState(0);
		this.setFlitterState(0);
		this.setTranslateState(0);
		this.setEditorSwitchState(0);
		redraw();
	}

	public void showCaptureMenu(Rectangle bounds) {
		// Builds the menu lazily and rebuilds it after disposal. It then opens the menu just below
		// the given rectangle, in display coordinates.
		if (captureMenu == null || this.captureMenu.isDisposed()) {
			createCaptureMenu();
		}
		if (captureMenu == null || this.captureMenu.isDisposed())
			return;
		Point p = this.toDisplay(new Point(bounds.x, bounds.y));
		captureMenu.setLocation(p.x, p.y + bounds.height);
		captureMenu.setVisible(true);
	}

	private Menu captureMenu;
	private MenuItem captureMenuItem;

	private void createCaptureMenu() {
		// Returns early while a live menu exists, so at most one menu is kept at a time.
		if (this.captureMenu != null && !this.captureMenu.isDisposed())
			return;
		// The menu hangs on this shell. Its single item is a check item whose selection also cuts
		// the screen, preferring chatMessage here, while the direct screenshot click prefers
		// dirSirMessage.
		captureMenu = new Menu(this.getShell());
		captureMenuItem = new MenuItem(captureMenu, SWT.CHECK);
		captureMenuItem.setText(Messages.capture_screen_hideshell); // 截屏时是否隐藏当前快速回复窗口
		captureMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (chatMessage != null) {
					chatMessage.cutScreen();
				} else if (dirSirMessage != null) {
					dirSirMessage.cutScreen();
				}
			}
		});
	}

	public MenuItem getCaptureMenuItem() {
		// Null until showCaptureMenu has run at least once.
		return captureMenuItem;
	}

	/**
	 * Nothing is released here; the listeners and the capture menu stay attached.
	 */
	public void onHide() {

	}

	public void setFontState(int fontState) {
		this.fontState = fontState;
	}

	public void setChatRecordState(int chatRecdState) {
		// Ignored while chatRecordState is 2, so a selected history button cannot be locked or
		// cleared through this setter.
		if (chatRecordState != 2)
			this.chatRecordState = chatRecdState;
	}

	public void setFeelingState(int feelingState) {
		this.feelingState = feelingState;
	}

	public void setFlitterState(int flitterState) {
		// Stores 0 whatever argument is given.
		this.flitterState = 0;
	}

	public void setSendFileState(int sendFileState) {
		this.sendFileState = sendFileState;
	}

	public void setScreenshotState(int screenshotState) {
		this.screenshotState = screenshotState;
	}

	public void setAssessState(int screenshotState) {
		this.assessState = screenshotState;
	}
	public void setDiscountState(int state){
		this.discountState = state;
	}

	public void setTranslateState(int translateState) {
		this.translateState = translateState;
		this.qrCodeState = translateState;// 企微短码按钮跟随翻译按钮的状态
	}

	public void setPushUrlState(int pushUrlState) {
		this.pushUrlState = pushUrlState;
	}

	public void setWriteState(int writeState) {
		this.writeState = writeState;
	}

	public void setScreenshotMenuBounds(Rectangle screenshotMenuBounds) {
		// Stores the caller's Rectangle object itself. The paint listener then rewrites its x, y
		// and height on every paint, so the caller sees those changes too.
		this.screenshotMenuBounds = screenshotMenuBounds;
	}

	public int getScreenshotState() {
		return screenshotState;
	}

	public void setNoteState(int noteState) {
		this.noteState = noteState;
	}

	public void setCalcState(int calcState) {
		// The value lasts only until the next resetStates call, which always puts the calculator
		// back to 0.
		this.calcState = calcState;
	}

	public void setSoundState(int soundState) {
		this.soundState = soundState;
	}

	public void setEditorSwitchState(int editorSwitchState){
		this.editorSwitchState = editorSwitchState;
	}

	/**
	 * 执行系统指令
	 */
	public void runCommand(String cmd) throws Exception {
		// The os.name test accepts any name that contains "Windows" or "windows". Such systems run
		// the command through cmd /c and all others through cmd -c. exec returns without waiting
		// for the process, and launch failures reach the caller as exceptions.
		if (System.getProperty("os.name").matches(".*[Ww]indows.*")) {
			// Windows系统通过cmd执行指令
			Runtime.getRuntime().exec("cmd /c " + cmd); // cmd 指令
		} else {
			// 其他系统
			Runtime.getRuntime().exec("cmd -c " + cmd); // cmd 指令
		}
	}
	
	//设置工单管理和会话分类状态
	public void setWorkOrderAndClassifyState( int i ){
		// Sets both buttons together without redrawing. resetToolbar uses it to lock both.
		workOrderState = i;
		classifyState = i;
	}
	

}
