package cn.jalsavel.dirsir;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.micro.KSMicroDatum;
import cn.jalsavel.cs.micro.KSMicroTransfer;
import cn.jalsavel.cs.micro.KSMicromAddBlack;
import cn.jalsavel.cs.micro.KSOrderInvite;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSFunction2014;
import cn.jalsavel.main.KSInstallCore;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSFellowList;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.message.KSMessageVisitorInfo;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * 党政版(DIRSIR)主窗口的基类：无边框窗口，左侧为功能菜单(前四项，其余在“更多”弹出框中)，
 * 右侧顶部为自绘的标题栏(客服名称、在线状态、签名、最小化/最大化/关闭)和操作栏
 * (右侧面板选项卡、当前访客或同事的操作按钮)，其下为子类的主面板。
 * 按钮状态：0-正常，1-悬浮，2-按下/选中，3-禁用。
 */
public abstract class DirsirShell extends KSVerShell {

	protected DirSkinRName skinNames = DirSkinRName.getInstance();

	/** 左侧功能菜单 */
	protected Composite leftPanel;
	/** 右侧区域：标题栏、操作栏和主面板 */
	protected Composite rightPanel;
	/** 标题栏和操作栏 */
	public Composite contentPanel;
	/** 主面板 */
	protected Composite innerPanel;
	/** “更多”功能的弹出框 */
	protected DirsirleftTol leftTol;
	/** 未处理留言数 */
	protected int leaveCount;
	/** 手动发送消息的提醒标志 */
	protected boolean manualFlag;

	/** 客服显示名称 */
	protected String versionText = "";
	/** 客服签名 */
	protected String infoText = "";
	/** 企业id */
	protected Integer customerId;
	/** 企业域名 */
	protected String compDomain;
	/** 在线状态文字 */
	protected String statusText = Messages.statustype_online;
	/** 在线状态：0在线 1忙碌 2离开 3离线 */
	protected int menuState = 0;

	/** 当前访客 */
	protected BaseVisitorInfoForm visitorForm;
	/** 当前微信、SDK、小程序访客 */
	protected BaseVisitorInfoForm microVisitor;
	/** 当前同事 */
	protected BaseCustInfoForm custInfoForm;
	/** 当前的列表 */
	protected Class listClass = KSDialogList.class;
	/** 最近显示名片的对话 */
	protected Long lastCardRecId;
	/** 是否已有名片 */
	protected boolean cardDetected;

	// 右侧面板选项卡状态
	protected int shortcutWordState = 2;// 快捷短语
	protected int shorthinfoState = 0;// 访客资料
	protected int shorthTailState = 0;// 轨迹
	protected int microDatumState = 0;// 采集
	protected int recordState = 0;// 聊天记录
	protected int cardState = 0;// 名片
	protected int orderInviteState = 0;// 订单邀请
	protected int medicalState = 0;// 医疗订单
	protected int lemonState = 0;// 柠檬

	// 网页访客操作按钮状态
	protected int acceptState = 3;// 接入
	protected int transferState = 3;// 转接
	protected int orderState = 3;// 下单邀请
	protected int sendNoteState = 3;// 短信
	protected int classifyState = 3;// 分类
	protected int infoCollectState = 3;// 采集
	protected int endState = 3;// 结束
	protected int shieldState = 3;// 屏蔽
	protected int sdkState = 3;// SDK访客

	// 微信访客操作按钮状态
	protected int microAcceptState = 3;// 转接
	protected int microRobState = 3;// 机器人
	protected int microRecvState = 3;// 接收
	protected int microInitState = 3;// 发起对话
	protected int closeMicroState = 3;// 结束
	protected int microSendState = 3;// 短信
	protected int microNeglectState = 3;// 忽略
	protected int classifyMicroState = 3;// 分类
	protected int microCloseEnabled = 3;// 屏蔽

	// 按钮种类
	private static final int BTN_MIN = 1, BTN_MAX = 2, BTN_CLOSE = 3, BTN_STATUS = 4, BTN_SWITCH = 5;
	private static final int BTN_ACCEPT = 10, BTN_TRANSFER = 11, BTN_ORDER = 12, BTN_NOTE = 13, BTN_CLASSIFY = 14, BTN_COLLECT = 15, BTN_END = 16, BTN_SHIELD = 17;
	private static final int BTN_M_TRANSFER = 20, BTN_M_RECEIVE = 21, BTN_M_INIT = 22, BTN_M_END = 23, BTN_M_NOTE = 24, BTN_M_CLASSIFY = 25, BTN_M_SHIELD = 26;
	private static final int BTN_MAIL = 30, BTN_F_NOTE = 31;
	private static final int BTN_TAB = 40;

	/** 标题栏、操作栏上绘制的按钮，每次绘制时重建 */
	private List<ShellButton> buttons = new ArrayList<ShellButton>();
	private ShellButton hoverButton;
	private ShellButton pressedButton;
	/** 拖动窗口的起点 */
	private Point dragOrigin;

	/** 左侧功能菜单项 */
	private List<KSGcFrom> menuItems;
	/** “更多”的位置和状态 */
	private Rectangle moreBounds;
	private int leftPanelState = 0;
	/** 底部的返回、功能、设置：位置和悬浮状态 */
	private Rectangle returnBounds;
	private Rectangle functionBounds;
	private Rectangle setBounds;
	private Point leftHover;

	private int headerHeight = 32;
	private int barHeight = 34;
	/** 操作栏的行数：操作按钮放不下时在选项卡下面占第二行 */
	private int barRows = 1;
	private int menuWidth = 64;
	private int rowHeight = 64;

	public DirsirShell(Display display, int style) {
		super(display, style);
	}

	public DirsirShell(Shell shell, int style) {
		super(shell, style);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * 建立窗口：左侧功能菜单、标题栏和操作栏，再由子类建立主面板
	 */
	@Override
	public void init(String hint) {
		setText(Messages.main_title);
		setToolTipText(Messages.main_title);
		setImage(swtResources.getImage(R.main_kslogo));
		setImages(new Image[] { swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32) });
		setBackgroundMode(SWT.INHERIT_FORCE);
		setLayout(frameUtil.createGridLayout(2));

		leftPanel = new Composite(this, SWT.DOUBLE_BUFFERED);
		GridData leftData = new GridData(GridData.FILL_VERTICAL);
		leftData.widthHint = menuWidth;
		leftPanel.setLayoutData(leftData);
		leftPanel.setBackground(swtResources.getSkinColor(skinNames.mainColor_left));
		addLeftPanelListeners();

		rightPanel = new Composite(this, SWT.NONE);
		rightPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		rightPanel.setLayout(frameUtil.createGridLayout(1));

		contentPanel = new Composite(rightPanel, SWT.DOUBLE_BUFFERED);
		GridData contentData = new GridData(GridData.FILL_HORIZONTAL);
		contentData.heightHint = headerHeight + barHeight;
		contentPanel.setLayoutData(contentData);
		contentPanel.setBackground(swtResources.getSkinColor(skinNames.mainColor_top));
		addContentPanelListeners();

		innerPanel = new Composite(rightPanel, SWT.NONE);
		innerPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		menuItems = getShortcutCtrl().buildMenuItems();
		buildMainPanel(innerPanel);
		addVerListener();
		layout(true, true);
	}

	/**
	 * 建立主面板
	 */
	public abstract void buildMainPanel(Composite parent);

	/**
	 * 打开右侧面板
	 */
	public abstract void openPanel(Class cl);

	/**
	 * 点击在线状态，在bounds下方显示状态菜单
	 */
	public abstract void onLayoutChanged(Rectangle bounds);

	/**
	 * 点击转接，在bounds下方显示转接菜单
	 */
	protected abstract void onTransferClick(Rectangle bounds);

	/**
	 * 点击同事邮件，在bounds下方显示邮件菜单
	 */
	public abstract void onFellowMailClick(Rectangle bounds);

	/**
	 * 点击同事短信，在bounds下方显示短信菜单
	 */
	protected abstract void onFellowNoteClick(Rectangle bounds);

	public DirsirShortcutCtrl getShortcutCtrl() {
		return DirsirShortcutCtrl.getInstance();
	}

	/**
	 * 弹出对话框时使用的窗口
	 */
	public Shell getDialogShell() {
		return getShell();
	}

	/**
	 * 把窗口放在主显示器的中间
	 */
	public void centerOnPrimary(Shell shell) {
		Monitor primary = shell.getDisplay().getPrimaryMonitor();
		Rectangle area = primary.getClientArea();
		Rectangle bounds = shell.getBounds();
		int x = area.x + Math.max(0, (area.width - bounds.width) / 2);
		int y = area.y + Math.max(0, (area.height - bounds.height) / 2);
		shell.setLocation(x, y);
	}

	@Override
	public void doMaximize() {
		setMaximized(!getMaximized());
		layout(true, true);
	}

	public BaseVisitorInfoForm getVisitor() {
		return visitorForm;
	}

	public void setCurrentVisitor(BaseVisitorInfoForm visitor) {
		this.visitorForm = visitor;
	}

	/**
	 * 重置右侧面板选项卡的状态
	 */
	public void resetShortcutStates(int state) {
		shortcutWordState = state;
		shorthinfoState = state;
		shorthTailState = state;
		microDatumState = state;
		recordState = state;
		cardState = state;
		orderInviteState = state;
		medicalState = state;
		lemonState = state;
		if (contentPanel != null) {
			contentPanel.redraw();
		}
	}

	/**
	 * 设置“更多”功能的状态，弹出框关闭时恢复为0
	 */
	public void setLeftPanelState(int state) {
		this.leftPanelState = state;
		if (state == SWT.NONE) {
			leftTol = null;
		}
		if (leftPanel != null && !leftPanel.isDisposed()) {
			leftPanel.redraw();
		}
	}

	// ------------------------------------------------ 左侧功能菜单

	private void addLeftPanelListeners() {
		leftPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintLeftPanel(e.gc);
			}
		});
		leftPanel.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				getShortcutCtrl().clickMenuItem(menuItems, leftPanel, null, SWT.NONE);
				getShortcutCtrl().clickMenuItem(menuItems, leftPanel, point, 1);
				if (leftTol == null) {
					leftPanelState = moreBounds != null && moreBounds.contains(point) ? 1 : 0;
				}
				leftHover = point;
				leftPanel.redraw();
			}
		});
		leftPanel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				getShortcutCtrl().clickMenuItem(menuItems, leftPanel, null, SWT.NONE);
				if (leftTol == null) {
					leftPanelState = 0;
				}
				leftHover = null;
				leftPanel.redraw();
			}
		});
		leftPanel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				getShortcutCtrl().clickMenuItem(menuItems, leftPanel, new Point(e.x, e.y), 2);
				leftPanel.redraw();
			}

			public void mouseUp(MouseEvent e) {
				if (e.button != 1) {
					return;
				}
				Point point = new Point(e.x, e.y);
				if (moreBounds != null && moreBounds.contains(point)) {
					openMoreMenu();
					return;
				}
				// 功能页、设置页在右侧主面板中打开，返回回到对话
				Class page = null;
				if (returnBounds != null && returnBounds.contains(point)) {
					page = CSashForm.class;
				} else if (functionBounds != null && functionBounds.contains(point)) {
					page = KSFunction2014.class;
				} else if (setBounds != null && setBounds.contains(point)) {
					page = KSInstallCore.class;
				}
				if (page != null) {
					selectedItem(page);
					leftPanel.redraw();
					return;
				}
				getShortcutCtrl().clickMenuItemWithListener(menuItems, leftPanel, point, 0, 0, new Listener() {
					public void handleEvent(Event event) {
					}
				});
				leftPanel.redraw();
			}
		});
	}

	/**
	 * 显示第五项以后的功能
	 */
	private void openMoreMenu() {
		if (leftTol != null && !leftTol.isDisposed()) {
			leftTol.close();
			return;
		}
		leftTol = new DirsirleftTol(this, leaveCount);
		leftPanelState = 2;
		leftPanel.redraw();
		leftTol.showAt(leftPanel, moreBounds, menuItems);
		leftTol.setManualOn(manualFlag);
	}

	private void paintLeftPanel(GC gc) {
		try {
			gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
			Rectangle area = leftPanel.getClientArea();
			int y = 0;
			// 顶部标志
			Rectangle logo = swtResources.drawImage(gc, new Rectangle((area.width - 32) / 2, 16, 0, 0), R.dirsir_logo);
			y = logo == null ? rowHeight : Math.max(rowHeight, logo.y + logo.height + 16);
			moreBounds = null;
			// 底部：设置、功能，功能页或设置页打开时还有返回
			setBounds = drawBottomItem(gc, Messages.main_core, R.dirleft_set, area.height - rowHeight, area.width);
			functionBounds = drawBottomItem(gc, Messages.main_function, R.dirleft_function, setBounds.y - rowHeight, area.width);
			returnBounds = null;
			if (getSlClass() != null && !CSashForm.class.equals(getSlClass())) {
				returnBounds = drawBottomItem(gc, Messages.main_return, R.dirleft_return, functionBounds.y - rowHeight, area.width);
			}
			if (menuItems == null) {
				return;
			}
			int shown = 0;
			for (KSGcFrom item : menuItems) {
				if (shown >= 4) {
					break;
				}
				shown++;
				if (!item.isShow()) {
					continue;
				}
				Rectangle bounds = drawMenuItem(gc, item.getText(), item.getPath(), item.getState(), y, area.width);
				item.setPlace(bounds);
				item.setPant(leftPanel);
				if (Messages.main_leave.equals(item.getText()) && leaveCount > 0) {
					drawBadge(gc, bounds, leaveCount);
				} else if (Messages.main_manual.equals(item.getText()) && manualFlag) {
					drawBadge(gc, bounds, 0);
				}
				y += bounds.height;
			}
			if (menuItems.size() > 4) {
				moreBounds = drawMenuItem(gc, Messages.base_more, R.dirleft_more, leftPanelState, y, area.width);
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("绘制左侧功能菜单", t);
		}
	}

	/**
	 * 绘制一项功能：状态1填充悬浮色，2填充按下色，图标在上文字在下
	 */
	private Rectangle drawMenuItem(GC gc, String text, String imagePath, int state, int y, int width) {
		Rectangle bounds = new Rectangle(0, y, width, rowHeight);
		String color = null;
		if (state == 1) {
			color = skinNames.mainColor_leftmove;
		} else if (state == 2) {
			color = skinNames.mainColor_leftdown;
		}
		if (color != null) {
			Color bg = gc.getBackground();
			gc.setBackground(swtResources.getSkinColor(color));
			gc.fillRectangle(bounds);
			gc.setBackground(bg);
		}
		text = KSUtil.getString(text);
		Point textSize = gc.textExtent(text);
		int iconSize = 32;
		int imageY = y + (rowHeight - iconSize - textSize.y) / 2;
		Rectangle imageBounds = swtResources.drawImage(gc, new Rectangle((width - iconSize) / 2, imageY, 0, 0), imagePath);
		int imageHeight = imageBounds == null ? iconSize : imageBounds.height;
		Color fg = gc.getForeground();
		gc.setForeground(swtResources.getColor(R.color_white));
		gc.drawString(text, (width - textSize.x) / 2, imageY + imageHeight, true);
		gc.setForeground(fg);
		return bounds;
	}

	private Rectangle drawBottomItem(GC gc, String text, String imagePath, int y, int width) {
		boolean hover = leftHover != null && leftHover.y >= y && leftHover.y < y + rowHeight;
		return drawMenuItem(gc, text, imagePath, hover ? 1 : 0, y, width);
	}

	/**
	 * 未读数角标，count为0时只画圆点
	 */
	private void drawBadge(GC gc, Rectangle itemBounds, int count) {
		Image image = swtResources.getImage(count > 99 ? R.leave_oval : R.leave_circle);
		Rectangle imageBounds = image.getBounds();
		int x = itemBounds.x + itemBounds.width - imageBounds.width - 10;
		int y = itemBounds.y + 5;
		gc.drawImage(image, x, y);
		if (count > 0) {
			String text = count > 99 ? "99+" : String.valueOf(count);
			Color fg = gc.getForeground();
			gc.setForeground(swtResources.getColor(R.color_white));
			Point size = gc.textExtent(text);
			gc.drawString(text, x + (imageBounds.width - size.x) / 2, y + (imageBounds.height - size.y) / 2, true);
			gc.setForeground(fg);
		}
	}

	// ------------------------------------------------ 标题栏和操作栏

	private void addContentPanelListeners() {
		contentPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintContentPanel(e.gc);
			}
		});
		contentPanel.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				if (dragOrigin != null && !getMaximized()) {
					Point location = getLocation();
					setLocation(location.x + e.x - dragOrigin.x, location.y + e.y - dragOrigin.y);
					return;
				}
				ShellButton button = findButton(e.x, e.y);
				if (button != hoverButton) {
					hoverButton = button;
					contentPanel.setCursor(button == null ? null : swtResources.getCursor(SWT.CURSOR_HAND));
					contentPanel.setToolTipText(button != null && button.kind == BTN_SWITCH ? "切换到医疗风格" : null);
					contentPanel.redraw();
				}
			}
		});
		contentPanel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				hoverButton = null;
				contentPanel.setCursor(null);
				contentPanel.redraw();
			}
		});
		contentPanel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (e.button != 1) {
					return;
				}
				pressedButton = findButton(e.x, e.y);
				if (pressedButton == null && e.y < headerHeight) {
					dragOrigin = new Point(e.x, e.y);
				}
				contentPanel.redraw();
			}

			public void mouseUp(MouseEvent e) {
				dragOrigin = null;
				ShellButton button = findButton(e.x, e.y);
				ShellButton pressed = pressedButton;
				pressedButton = null;
				contentPanel.redraw();
				if (e.button == 1 && button != null && button == pressed) {
					onButtonClick(button);
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
				if (e.y < headerHeight && findButton(e.x, e.y) == null) {
					doMaximize();
				}
			}
		});
	}

	private ShellButton findButton(int x, int y) {
		for (ShellButton button : buttons) {
			if (button.state != 3 && button.bounds != null && button.bounds.contains(x, y)) {
				return button;
			}
		}
		return null;
	}

	/**
	 * 绘制状态：禁用3，按下2，悬浮1，选中的选项卡2，否则0
	 */
	private int paintState(ShellButton button) {
		if (button.state == 3) {
			return 3;
		}
		if (button == pressedButton) {
			return 2;
		}
		if (button == hoverButton) {
			return 1;
		}
		return button.state == 2 ? 2 : 0;
	}

	private void paintContentPanel(GC gc) {
		try {
			buttons.clear();
			Rectangle area = contentPanel.getClientArea();
			gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
			Color fg = gc.getForeground();
			gc.setForeground(swtResources.getColor(R.color_white));

			// 标题栏：客服名称、在线状态、签名、企业
			int x = 10;
			Font bold = swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD);
			gc.setFont(bold);
			String name = KSUtil.getString(versionText);
			Point size = gc.textExtent(name);
			gc.drawString(name, x, (headerHeight - size.y) / 2, true);
			x += size.x + 10;
			gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));

			String[] statusIcons = { R.status_meunOnline, R.status_menuBusy, R.status_mennLeave, R.status_menuOffline };
			Image statusImage = swtResources.getImage(statusIcons[Math.max(0, Math.min(3, menuState))]);
			String status = KSUtil.getString(statusText);
			size = gc.textExtent(status);
			int statusWidth = statusImage.getBounds().width + 4 + size.x + 6;
			ShellButton statusButton = addButton(BTN_STATUS, new Rectangle(x, 4, statusWidth, headerHeight - 8), 0, null);
			if (paintState(statusButton) != 0) {
				Color bg = gc.getBackground();
				gc.setBackground(swtResources.getSkinColor(skinNames.mainColor_leftmove));
				gc.fillRectangle(statusButton.bounds);
				gc.setBackground(bg);
			}
			gc.drawImage(statusImage, x + 3, (headerHeight - statusImage.getBounds().height) / 2);
			gc.drawString(status, x + 3 + statusImage.getBounds().width + 4, (headerHeight - size.y) / 2, true);
			x += statusWidth + 10;

			// 右上角：最小化、最大化/还原、关闭
			int right = area.width - 4;
			right = drawWindowButton(gc, BTN_CLOSE, R.dirsir_close, right);
			right = drawWindowButton(gc, BTN_MAX, getMaximized() ? R.dirsir_restore : R.dirsir_max, right);
			right = drawWindowButton(gc, BTN_MIN, R.dirsir_min, right);
			// 切换回医疗版(标准窗口)，同标准窗口标题栏的切换按钮
			right = drawWindowButton(gc, BTN_SWITCH, R.dirsir_switch, right);

			String company = KSUtil.isNotEmpty(compDomain) ? compDomain : (customerId == null ? "" : String.valueOf(customerId));
			if (KSUtil.isNotEmpty(company)) {
				size = gc.textExtent(company);
				right = right - size.x - 10;
				gc.drawString(company, right, (headerHeight - size.y) / 2, true);
			}
			String sign = KSUtil.getString(infoText);
			if (KSUtil.isNotEmpty(sign) && right - x > 20) {
				gc.setForeground(swtResources.getSkinColor(skinNames.myColor_sign));
				sign = frameUtil.shortenText(gc, sign, right - x - 10);
				size = gc.textExtent(sign);
				gc.drawString(sign, x, (headerHeight - size.y) / 2, true);
				gc.setForeground(swtResources.getColor(R.color_white));
			}

			// 操作栏：左侧选项卡，右侧操作按钮
			int barY = headerHeight;
			x = 6;
			for (Object[] tab : getTabs()) {
				Class cls = (Class) tab[0];
				ShellButton button = addButton(BTN_TAB, null, (Integer) tab[2], cls);
				size = gc.textExtent((String) tab[1]);
				button.bounds = new Rectangle(x, barY + 4, size.x + 16, barHeight - 8);
				int state = paintState(button);
				if (state == 1 || state == 2) {
					Color bg = gc.getBackground();
					gc.setBackground(swtResources.getSkinColor(state == 2 ? skinNames.mainColor_leftdown : skinNames.mainColor_leftmove));
					gc.fillRectangle(button.bounds);
					gc.setBackground(bg);
				}
				gc.drawString((String) tab[1], x + 8, barY + (barHeight - size.y) / 2, true);
				x += button.bounds.width + 2;
			}

			right = area.width - 6;
			List<Object[]> actions = getActions();
			int actionsWidth = 0;
			for (Object[] action : actions) {
				actionsWidth += 24 + gc.textExtent((String) action[1]).x + 6 + 4;
			}
			setBarRows(x + actionsWidth > right ? 2 : 1);
			barY += (barRows - 1) * barHeight;
			for (int i = actions.size() - 1; i >= 0; i--) {
				Object[] action = actions.get(i);
				ShellButton button = addButton((Integer) action[0], null, (Integer) action[3], null);
				String text = (String) action[1];
				size = gc.textExtent(text);
				int width = 24 + size.x + 6;
				right -= width;
				button.bounds = new Rectangle(right, barY + 4, width, barHeight - 8);
				Rectangle image = frameUtil.drawToolItem(gc, (String) action[2], paintState(button), new Rectangle(right, barY + (barHeight - 20) / 2, 20, 20));
				int textX = right + (image == null ? 0 : image.width) + 4;
				if (button.state == 3) {
					gc.setForeground(swtResources.getColor(R.color_gray7a));
				}
				gc.drawString(text, textX, barY + (barHeight - size.y) / 2, true);
				gc.setForeground(swtResources.getColor(R.color_white));
				right -= 4;
			}
			gc.setForeground(fg);
		} catch (Throwable t) {
			PrintInfoUtil.print("绘制党政版标题栏", t);
		}
	}

	private void setBarRows(int rows) {
		if (rows == barRows) {
			return;
		}
		barRows = rows;
		((GridData) contentPanel.getLayoutData()).heightHint = headerHeight + barHeight * rows;
		// 在绘制之外重新布局
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!rightPanel.isDisposed()) {
					rightPanel.layout(true);
				}
			}
		});
	}

	private int drawWindowButton(GC gc, int kind, String imageKey, int right) {
		Rectangle imageBounds = swtResources.getImage(imageKey).getBounds();
		// 按钮图片为4帧横向排列，每帧一个状态
		int width = imageBounds.width / 4;
		Rectangle bounds = new Rectangle(right - width, 0, width, imageBounds.height);
		ShellButton button = addButton(kind, bounds, 0, null);
		frameUtil.drawToolItem(gc, imageKey, paintState(button), bounds);
		return right - width;
	}

	private ShellButton addButton(int kind, Rectangle bounds, int state, Class panelClass) {
		ShellButton button = new ShellButton();
		button.kind = kind;
		button.bounds = bounds;
		button.state = state;
		button.panelClass = panelClass;
		// 重建后沿用同一位置的悬浮和按下状态
		if (hoverButton != null && hoverButton.kind == kind && hoverButton.panelClass == panelClass) {
			hoverButton = button;
		}
		if (pressedButton != null && pressedButton.kind == kind && pressedButton.panelClass == panelClass) {
			pressedButton = button;
		}
		buttons.add(button);
		return button;
	}

	/**
	 * 当前列表对应的右侧面板选项卡：{面板Class, 名称, 状态}
	 */
	private List<Object[]> getTabs() {
		List<Object[]> tabs = new ArrayList<Object[]>();
		tabs.add(new Object[] { KSShortcut.class, "快捷短语", shortcutWordState });
		if (KSMicroList.class.equals(listClass)) {
			tabs.add(new Object[] { KSMicroDatum.class, "采集", microDatumState });
			tabs.add(new Object[] { KSMessageVisitorInfo.class, "访客资料", shorthinfoState });
			tabs.add(new Object[] { KSOrderInvite.class, "订单邀请", orderInviteState });
		} else if (!KSFellowList.class.equals(listClass)) {
			// 开通电商服务时，访客资料带 VIP 信息 (DirsirInfo)
			boolean vip = getShortcutCtrl().memoryService.hasService(IncrementServices.AF_EC.name());
			tabs.add(new Object[] { vip ? DirsirInfo.class : DirsirVisitorInfo.class, "访客资料", shorthinfoState });
			tabs.add(new Object[] { DirsirTrack.class, "轨迹", shorthTailState });
			if (getShortcutCtrl().memoryService.hasService(IncrementServices.AF_LEMON_GOODS.name()) && KS.thirdLemonKey) {
				tabs.add(new Object[] { LemonLove.class, "柠檬", lemonState });
			}
			tabs.add(new Object[] { DirsirHistoryRecrod.class, "聊天记录", recordState });
			tabs.add(new Object[] { KSVisitorCard.class, "名片", cardState });
		}
		return tabs;
	}

	/**
	 * 当前访客或同事的操作按钮：{种类, 名称, 图标, 状态}，状态为3的按钮禁用
	 */
	private List<Object[]> getActions() {
		List<Object[]> actions = new ArrayList<Object[]>();
		if (KSFellowList.class.equals(listClass)) {
			if (custInfoForm != null) {
				actions.add(new Object[] { BTN_MAIL, Messages.email_send, skinNames.dirsir_mail, 0 });
				actions.add(new Object[] { BTN_F_NOTE, Messages.note_sendnote, skinNames.dirsir_sendNote, 0 });
			}
		} else if (KSMicroList.class.equals(listClass) && microVisitor instanceof WxVisitorDialogForm) {
			actions.add(new Object[] { BTN_M_RECEIVE, Messages.dialog_receive, skinNames.dirsir_my, microRecvState });
			actions.add(new Object[] { BTN_M_INIT, Messages.micro_dialog, skinNames.dirsir_news, microInitState });
			actions.add(new Object[] { BTN_M_TRANSFER, Messages.micro_transfer, skinNames.dirsir_through, microAcceptState });
			actions.add(new Object[] { BTN_M_NOTE, Messages.note_sendnote, skinNames.dirsir_sendNote, microSendState });
			actions.add(new Object[] { BTN_M_CLASSIFY, Messages.dialog_classif, skinNames.dirsir_classify, classifyMicroState });
			actions.add(new Object[] { BTN_M_END, Messages.dialog_end, skinNames.dirsir_collect, closeMicroState });
			actions.add(new Object[] { BTN_M_SHIELD, Messages.dialog_shield, skinNames.dirsir_shield, microCloseEnabled });
		} else if (visitorForm != null) {
			actions.add(new Object[] { BTN_ACCEPT, Messages.dialog_accept, skinNames.dirsir_my, acceptState });
			actions.add(new Object[] { BTN_TRANSFER, Messages.dialog_changeover, skinNames.dirsir_through, transferState });
			actions.add(new Object[] { BTN_ORDER, Messages.dialog_sendorderbblock, skinNames.dirsir_order, orderState });
			actions.add(new Object[] { BTN_NOTE, Messages.note_sendnote, skinNames.dirsir_sendNote, sendNoteState });
			actions.add(new Object[] { BTN_CLASSIFY, Messages.dialog_classif, skinNames.dirsir_classify, classifyState });
			actions.add(new Object[] { BTN_COLLECT, "采集", skinNames.dirsir_infoCollect, infoCollectState });
			actions.add(new Object[] { BTN_END, Messages.dialog_end, skinNames.dirsir_collect, endState });
			actions.add(new Object[] { BTN_SHIELD, Messages.dialog_shield, skinNames.dirsir_shield, shieldState });
		}
		return actions;
	}

	/**
	 * 按钮点击
	 */
	private void onButtonClick(ShellButton button) {
		try {
			Long recId = visitorForm == null ? null : visitorForm.getBaseRecId();
			switch (button.kind) {
			case BTN_MIN:
				setMinimized(true);
				break;
			case BTN_MAX:
				doMaximize();
				break;
			case BTN_CLOSE:
				close();
				break;
			case BTN_STATUS:
				onLayoutChanged(button.bounds);
				break;
			case BTN_SWITCH: {
				KSConfirmDialog dialog = new KSConfirmDialog(getShell(), "确定要切换到医疗风格吗？");
				dialog.open();
				if (dialog.isConfirmed()) {
					MainCtrl ctrl = MainCtrl.getInstance();
					ctrl.toggleMainVer();
					ctrl.restartApp("true");
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_DIRSIR2MEDICAL.name(), PCBuryDotKeys.MAIN_DIRSIR2MEDICAL.label(), "1");
				}
				break;
			}
			case BTN_TAB:
				openPanel(button.panelClass);
				break;
			case BTN_ACCEPT:
				SocketCtrl.getInstance().acceptChat(recId);
				break;
			case BTN_TRANSFER:
				onTransferClick(button.bounds);
				break;
			case BTN_ORDER:
				MainCtrl.getInstance().getDialogListCtrl().openOrderCard(getShell(), recId, null);
				break;
			case BTN_NOTE:
			case BTN_M_NOTE:
				NoteSendNoteShell.show(getShell(), null);
				break;
			case BTN_CLASSIFY:
			case BTN_M_CLASSIFY: {
				BaseVisitorInfoForm visitor = button.kind == BTN_CLASSIFY ? visitorForm : microVisitor;
				MainCtrl.getInstance().getMessageCtrl().openDialogueClassify(getShell(), visitor);
				break;
			}
			case BTN_COLLECT:
				openPanel(KSVisitorCard.class);
				break;
			case BTN_END: {
				KSConfirmDialog dialog = new KSConfirmDialog(getShell(), Messages.dialog_enddialog);
				dialog.open();
				if (dialog.isConfirmed()) {
					SocketCtrl.getInstance().endChat(recId);
				}
				break;
			}
			case BTN_SHIELD:
				MainCtrl.getInstance().getDialogListCtrl().openChat(recId, visitorForm);
				break;
			case BTN_M_TRANSFER:
				new KSMicroTransfer(getShell(), microVisitor).open();
				break;
			case BTN_M_RECEIVE:
				KSMicroCtrl.getInstance().handleVisitorDoubleClick(microVisitor, getShell());
				break;
			case BTN_M_INIT:
				KSMicroCtrl.getInstance().sendMicroDialog((WxVisitorDialogForm) microVisitor);
				break;
			case BTN_M_END: {
				KSConfirmDialog dialog = new KSConfirmDialog(getShell(), Messages.micro_closetip);
				dialog.open();
				if (dialog.isConfirmed() && microMessage != null) {
					microMessage.closeDialog((WxVisitorDialogForm) microVisitor);
				}
				break;
			}
			case BTN_M_SHIELD:
				new KSMicromAddBlack(getShell(), KSMicroCtrl.getInstance(), (WxVisitorDialogForm) microVisitor).open();
				break;
			case BTN_MAIL:
				onFellowMailClick(button.bounds);
				break;
			case BTN_F_NOTE:
				onFellowNoteClick(button.bounds);
				break;
			default:
				break;
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("党政版标题栏按钮", t);
		}
	}

	/**
	 * 标题栏、操作栏上的一个按钮
	 */
	private static class ShellButton {
		int kind;
		Rectangle bounds;
		int state;
		Class panelClass;
	}
}
