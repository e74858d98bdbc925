/*
 * Draws and handles a custom title bar: an icon and the shell title on the left, then close,
 * minimize and settings buttons placed from the right edge, plus a link that starts a desktop
 * executable when that file exists. Button and link bounds are computed only in the paint
 * listener, so the mouse handlers see null bounds, and skip them, until a paint has run. Mouse
 * handlers switch each button between normal, highlighted and pressed frames and redraw; the
 * button's action runs on release. The settings button opens a lazily built menu for proxy
 * settings, log export and, when enabled, a network switch.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.main.KSReduceSchedule;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.swt.widgets.Widget;

/**
 * 登录工具面板,用于绘制标题栏,工具条等
 */
public class LoginToolPanel2016 extends Composite implements MouseListener, MouseTrackListener, MouseMoveListener, ResourceUiInterface
{
	
	// 关闭按钮边界
	private Rectangle closeButtonBounds;
	// 关闭按钮状态：0- normal, 1- highlight, 2- down
	private int closeButtonState;
	// 是否显示关闭按钮
	private boolean showCloseButton = true;
	
	// 最小化按钮边界
	private Rectangle minButtonBounds;
	// 最小化按钮状态：0- normal, 1- highlight, 2- down
	private int minButtonState;
	// 是否显示最小化按钮
	private boolean showMinButton = true;
	
	// 设置按钮边界
	private Rectangle setButtonBounds;
	// 设置按钮状态：0- normal, 1- highlight, 2- down
	private int setButtonState;
	// 是否显示设置按钮
	private boolean showSetButton = true;
	
	// 新版登录链接边界
	private Rectangle loginLinkBounds;
	// 新版登录链接状态
	private int loginLinkState;
	
	// 拖动窗口的起始位置
	private Point dragStartPoint;
	// 拖动区域边界
	private Rectangle dragAreaBounds;
	// 是否显示拖动区域
	private boolean showDragArea = true;
	// 开始拖动的阈值，单位为像素
	private int dragThreshold = 8;
	
	// 拖动起始点
	private Point trackerStartPoint;
	/**
	 * Holds one of the EDGE_* values; the tracker's Move listener reshapes the rectangle only when
	 * it is not EDGE_NONE.
	 */
	private int trackerEdge = 0;

	// 边缘常量
	private static final int EDGE_NONE = 0;
	private static final int EDGE_TOP_LEFT = 1;
	private static final int EDGE_LEFT = 2;
	private static final int EDGE_BOTTOM_LEFT = 3;
	private static final int EDGE_BOTTOM = 4;
	private static final int EDGE_BOTTOM_RIGHT = 5;
	private static final int EDGE_RIGHT = 6;
	private static final int EDGE_TOP_RIGHT = 7;
	private static final int EDGE_TOP = 8;
	
	/**
	 * Built on first use by createMenu and reused while it is not disposed.
	 */
	private Menu contextMenu;
	
	private MenuItem insideNetworkItem;
	
	private MenuItem outsideNetworkItem;
	/**
	 * Exists only while trackResize runs; it is disposed and set to null before that method
	 * returns.
	 */
	Tracker tracker;
	private LoginUserInfo userInfo;
	
	public LoginToolPanel2016(Composite parent, int style)
	{
		super(parent, style);
	}
	
	/**
	 * 设置监听器
	 */
	public void setupListeners()
	{
		// The constructor attaches nothing, so this must be called once after construction for the
		// panel to paint or react to the mouse.
		setupPaintListener();
		addMouseListener(this);
		addMouseTrackListener(this);
        addMouseMoveListener(this);
	}
	
	/**
	 * 设置PaintListener
	 */
	private void setupPaintListener()
	{
		addPaintListener(new PaintListener()
		{
			// 绘制事件处理
			@Override
			public void paintControl(PaintEvent pe)
			{
				// Assumes the paint event comes from this composite, the only widget this listener
				// is added to.
				Composite widget = (Composite) pe.widget;
				Rectangle bounds = widget.getClientArea();
				GC gc = pe.gc;

				// 图标
				int imgX = 6;
				int imgY = 5;
				Image titleIcon = swtResources.getImage(R.long_ksicon);
				Rectangle iconBounds = titleIcon.getBounds();
				gc.drawImage(titleIcon, imgX, imgY);

				// 标题
				int textX = imgX + iconBounds.width + 5;
				String title = getShell().getText().trim();
				gc.setForeground(swtResources.getColor(R.color_white));
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
				if (title != null)
				{
					gc.drawString(title, textX, imgY + 1, true);
				}

				// buttonBounds starts as the whole client area; after each button is drawn its
				// width is cut to that button's x, so the next button sits flush to its left. E.g.
				// in a 400-pixel panel, a 90-pixel close strip gives a 30-pixel button at x 370,
				// and the next one ends at 370.
				int buttonWidth = bounds.width;
				Rectangle buttonBounds = new Rectangle(bounds.x, bounds.y, buttonWidth, bounds.height);
				
				// 关闭按钮
				if (showCloseButton)
				{
					closeButtonBounds = drawButton(gc, R.long_Close, closeButtonState, buttonBounds);
					buttonBounds.width = closeButtonBounds.x;
				}
				
				// 最小化按钮
				if (showMinButton)
				{
					minButtonBounds = drawButton(gc, R.long_Min, minButtonState, buttonBounds);
					buttonBounds.width = minButtonBounds.x;
				}

				// 设置按钮
				if (showSetButton)
				{
					setButtonBounds = drawButton(gc, R.long_Set, setButtonState, buttonBounds);
					buttonBounds.width = setButtonBounds.x;
				}
				
				// 进入登录界面
				File file = FileUtil.existsKSTChat();
				if (file != null && file.exists())
				{
					// Text is right-aligned two pixels left of the leftmost button drawn; the icon
					// goes three pixels further left and the link height is fixed at 20.
					Point buttonTextSize = gc.textExtent("新版登录");
					int buttonTextX = buttonBounds.width - buttonTextSize.x - 2;
					loginLinkBounds = new Rectangle(buttonTextX,imgY,buttonTextSize.x, 20);
					gc.drawString("新版登录", buttonTextX, imgY, true);
					
					Image loginImg = swtResources.getImage(R.long_denglu);
					Rectangle loginImgBounds = loginImg.getBounds();
					int imgStartX = buttonTextX - loginImgBounds.width - 3;
					gc.drawImage(loginImg, imgStartX, imgY+1);
					
					// Widens the hit box leftwards over the icon and gap: text 48 wide at x 280
					// with a 16-wide icon puts the icon at 261, so the bounds become x 261, width
					// 67.
					loginLinkBounds.width = loginLinkBounds.width + loginImgBounds.width + 3;
					loginLinkBounds.x = imgStartX;
				}

				// 拖动区域
				if (showDragArea)
				{
					// The drag area, inset 5 pixels, overlaps the buttons, so every mouse handler
					// tests the buttons before it.
					dragAreaBounds = new Rectangle(5, 5, bounds.width - 10, bounds.height - 5);
				}
			}
		});
		// When the panel is disposed, the entries under the two main keys are removed from the
		// shared image registry; a null registry is skipped.
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				ImageRegistry imgRegistry = swtResources.getImgRegistry();
				if (imgRegistry != null)
				{
					imgRegistry.remove(R.main_close);
					imgRegistry.remove(R.main_min);
				}
			}
		});
	}

	@Override
	public void mouseMove(MouseEvent e)
	{
		Point localMousePoint = new Point(e.x, e.y);
		
		// 重置按钮状态
		resetButtonStates();
		// The cursor goes back to default on every move; only the login link sets the hand cursor.
		setCursor(null);
		// 处理关闭按钮
		if (closeButtonBounds != null && closeButtonBounds.contains(localMousePoint))
		{
			closeButtonState = 1;
		}
		// 处理最小化按钮
		else if (minButtonBounds != null && minButtonBounds.contains(localMousePoint))
		{
			minButtonState = 1;
		}
		// 处理设置按钮
		else if (setButtonBounds != null && setButtonBounds.contains(localMousePoint))
		{
			setButtonState = 1;
		}
		// 处理新版登录链接
		else if (loginLinkBounds != null && loginLinkBounds.contains(localMousePoint))
		{
			setCursor(swtResources.getCursor(KS.HAND));
		}
		// 处理拖动窗口
		else if (dragAreaBounds != null && dragStartPoint != null && dragAreaBounds.contains(localMousePoint))
		{
			// Offsets run from the start point to the pointer; if both are under dragThreshold (8
			// pixels), the method returns before redrawing and the shell stays put.
			int deltaX = dragStartPoint.x - e.x;
			int deltaY = dragStartPoint.y - e.y;
			// 如果偏移量小于阈值，不拖动窗口
			if (Math.abs(deltaX) < dragThreshold && Math.abs(deltaY) < dragThreshold)
			{
				return;
			}
			// 拖动窗口
			frameUtil.dragShell(getShell(), dragStartPoint, deltaX, deltaY);
			// Clearing the start point limits this to one dragShell call until a new start point
			// is set.
			dragStartPoint = null;
		}
		// 重绘
		redraw();
		localMousePoint = null;
	}

	public void mouseEnter(MouseEvent e)
	{
	}

	public void mouseExit(MouseEvent e)
	{
		// Without this, a button highlighted just before the pointer left would stay lit.
		resetButtonStates();
		redraw();
	}

	public void mouseHover(MouseEvent e)
	{
	}

	public void mouseDoubleClick(MouseEvent e)
	{
		Point localMousePoint = new Point(e.x, e.y);
		setCursor(null);
		// 处理关闭按钮
		if (closeButtonBounds == null || !closeButtonBounds.contains(localMousePoint))
		{
			if (dragAreaBounds != null && dragAreaBounds.contains(localMousePoint))
			{
				// 清空拖动窗口的起始位置
				dragStartPoint = null;
			}
		}
		localMousePoint = null;
	}

	public void mouseDown(MouseEvent e)
	{
		Point localMousePoint = new Point(e.x, e.y);
		// A press only shows the pressed frame; actions wait for mouseUp. Pressing the link
		// changes nothing until release.
		if (closeButtonBounds != null && closeButtonBounds.contains(localMousePoint))
		{
			closeButtonState = 2;
			redraw();
		}
		else if (minButtonBounds != null && minButtonBounds.contains(localMousePoint))
		{
			minButtonState = 2;
			redraw();
		}
		else if (loginLinkBounds != null && loginLinkBounds.contains(localMousePoint))
		{
		}
		else if (setButtonBounds != null && setButtonBounds.contains(localMousePoint))
		{
			setButtonState = 2;
			redraw();
		}
		else if (dragAreaBounds != null && dragAreaBounds.contains(localMousePoint))
		{
			// Only the primary button starts the tracker, and trackResize blocks until that button
			// is released or the tracker is cancelled.
			if (e.button == 1)
			{
				trackResize();
			}
		}
	}

	public void mouseUp(MouseEvent e)
	{
		Point localMousePoint = new Point(e.x, e.y);
		// 处理关闭按钮
		if (closeButtonBounds != null && closeButtonBounds.contains(localMousePoint))
		{
			// The action depends only on where the button is released, not where it was pressed;
			// the state goes back to normal before the window closes.
			closeButtonState = 0;
			redraw();
			// 关闭窗口
			closeWindow();
		}
		// 处理最小化按钮
		else if (minButtonBounds != null && minButtonBounds.contains(localMousePoint))
		{
			minButtonState = 0;
			getShell().setMinimized(true);
		}
		// 处理设置按钮
		else if (setButtonBounds != null && setButtonBounds.contains(localMousePoint))
		{
			setButtonState = 0;
			// The settings menu opens directly below the settings button.
			showMenuAt(setButtonBounds);
		}
		// 打开桌面版
		else if (loginLinkBounds != null && loginLinkBounds.contains(localMousePoint))
		{
			openDesktopClient();
		}
		// 处理拖动区域
		else if (dragAreaBounds != null && dragAreaBounds.contains(localMousePoint))
		{
		}
		// Reset on every release, whatever was hit.
		dragStartPoint = null;
		localMousePoint = null;
		// closeWindow may already have disposed this panel through shell.close, so the cursor is
		// reset only while it still exists.
		if (!isDisposed())
		{
			setCursor(null);
		}
	}

	/**
	 * 在指定边界的下方显示菜单
	 * 
	 * @param anchorBounds 定位边界
	 */
	public void showMenuAt(Rectangle anchorBounds)
	{
		if (contextMenu == null || contextMenu.isDisposed())
		{
			createMenu();
		}
		// Checked again after createMenu so that a missing or disposed menu is never shown.
		if (contextMenu == null || contextMenu.isDisposed())
		{
			return;
		}
		// Anchor coordinates are panel-local; e.g. an anchor at (340,0) 24 high on a panel at
		// display (100,200) puts the menu at (440,224).
		Point menuLocation = toDisplay(new Point(anchorBounds.x, anchorBounds.y));
		contextMenu.setLocation(menuLocation.x, menuLocation.y + anchorBounds.height);
		contextMenu.setVisible(true);
	}

	/**
	 * 创建上下文菜单
	 */
	private void createMenu()
	{
		// Guards against adding a second set of items to a menu that already exists.
		if (contextMenu != null && !contextMenu.isDisposed())
		{
			return;
		}
		// 创建父菜单
		contextMenu = new Menu(getShell());

		// 代理设置项
		MenuItem proxySettingItem = createMenuItem(contextMenu, "代理设置", null);
		// 导出日志项
		MenuItem exportLogItem = createMenuItem(contextMenu, "导出日志", null);
		
		// 切换内网/外网菜单项
		if (KS.isconoleShow)
		{
			// A stored value of exactly "local" checks the inside item; any other value, empty or
			// absent, checks the outside item.
			String passInfo = myDao.getBaseConfigValue("a_lci");
			// These items are created only when KS.isconoleShow is true; the null checks further
			// down skip their listener registration otherwise.
			insideNetworkItem = createMenuItemWithStyle(contextMenu, SWT.CHECK, "切内网", null);
			outsideNetworkItem = createMenuItemWithStyle(contextMenu, SWT.CHECK, "切外网", null);
			if (KSUtil.isNotEmpty(passInfo) && "local".equals(passInfo))
			{
				insideNetworkItem.setSelection(true);
				outsideNetworkItem.setSelection(false);
			}
			else
			{
				insideNetworkItem.setSelection(false);
				outsideNetworkItem.setSelection(true);
			}
			
		}
		
		// 创建选择监听器
		SelectionAdapter selectionListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// One listener serves every item and picks the action by comparing the widget that
				// fired with each item.
				Widget casted = (Widget) e.widget;
				// 进入代理设置界面
				if (casted.equals(proxySettingItem))
				{
					LoginSetDialog setDialog = new LoginSetDialog(getShell());
					setDialog.open();
				}
				// 导出日志
				else if (casted.equals(exportLogItem))
				{
					// 文件选择框
					FileDialog dlg = new FileDialog(getShell(),SWT.SAVE);
					dlg.setFilterExtensions(new String[]{"*.zip"});
					
					// File name is main_ksfilelog, then _company id and _user name when userInfo
					// is set, then _ and the formatted current date.
					StringBuilder sb = new StringBuilder();
					sb.append(Messages.main_ksfilelog);
					if (userInfo != null)
					{
						sb.append("_").append(userInfo.getBaseCompId());
						sb.append("_").append(userInfo.getUserName());
					}
					sb.append("_").append(KSUtil.getNewDateFormat(new Date(), Messages.dialog_record_export_date));
					dlg.setFileName(sb.toString());
					// 用户点击了确定按钮
					final String filterPath = dlg.open();
					if (filterPath != null)
					{
						// 打开导出日志进度窗口
						KSReduceSchedule reduceSchedule = new KSReduceSchedule(getShell());
						reduceSchedule.setSize(300, 160);
						reduceSchedule.centerShellIfValid(reduceSchedule);
						reduceSchedule.open();
						// The progress window is opened before archiving starts; the log folder
						// goes to the chosen path, labelled with this item's text.
						reduceSchedule.deriveArchive(FileUtil.getLogsPath(), filterPath, exportLogItem.getText());
					}
				}
				else if (casted.equals(insideNetworkItem))
				{
					// Saves "local" for inside and an empty value for outside, then restarts
					// through MainCtrl.
					myDao.saveBaseConfigValue("a_lci", "local");
					MainCtrl.getInstance().restartAuto();
				}
				else if (casted.equals(outsideNetworkItem))
				{
					myDao.saveBaseConfigValue("a_lci", "");
					MainCtrl.getInstance().restartAuto();
				}
			}
		};

		// 添加选择监听器
		proxySettingItem.addSelectionListener(selectionListener);
		exportLogItem.addSelectionListener(selectionListener);

		//注册切内切外点击事件
		if (insideNetworkItem != null)
		{
			insideNetworkItem.addSelectionListener(selectionListener);
		}
		if (outsideNetworkItem != null)
		{
			outsideNetworkItem.addSelectionListener(selectionListener);
		}
	}

	/**
	 * 创建菜单按钮
	 * 
	 * @param parent 父菜单
	 * @param text 菜单文字
	 * @param img 菜单图标
	 * @return 创建的菜单
	 */
	private MenuItem createMenuItem(Menu parent, String text, String img)
	{
		// Plain items use PUSH style; only the network items use CHECK.
		return createMenuItemWithStyle(parent, SWT.PUSH, text, img);

	}

	/**
	 * img is a resource key; passing null leaves the item without an image.
	 */
	private MenuItem createMenuItemWithStyle(Menu parent, int style, String text, String img)
	{
		MenuItem menuItem = new MenuItem(parent, style);
		menuItem.setText(text);
		if (img != null)
		{
			menuItem.setImage(swtResources.getImage(img));
		}
		return menuItem;
	}

	/**
	 * 打开桌面版登录界面
	 */
	private void openDesktopClient()
	{
		// The file is checked again at click time, apart from whatever the last paint found.
		File file = FileUtil.existsKSTChat();
		
		if (file != null && file.exists())
		{
			String path = file.getAbsolutePath();
			try
			{
				List<String> command = new ArrayList<String>();
				command.add(path);
				ProcessBuilder builder = new ProcessBuilder(command);
				Process process = builder.start();
				// All three pipes to the child are closed, since this process neither reads nor
				// writes them.
				process.getErrorStream().close();
				process.getInputStream().close();
				process.getOutputStream().close();
				// The window closes only after the process has started; on IOException the error
				// is logged and the login window stays open.
				closeWindow();
			}
			catch (IOException e)
			{
				PrintInfoUtil.print("打开桌面端登录界面", e);
			}
		}
	}
	/**
	 * 下载配置文件并且打开登录窗口
	 */
	public void downloadAndLaunch()
	{
		// The updater path is built from the app folder with a backslash separator.
		String appPath = FileUtil.getAppPath() +"\\OnlineUpdate01.exe";
		
		PrintInfoUtil.print("-----------------appPath: "+appPath);
		// The current process id is passed as an argument after the fixed literals.
		int pid = ProcessUtil.getPid();
		String pidStr = KSUtil.getString(pid);
		ProcessBuilder builder = null;
		List<String> command = new ArrayList<String>();
		command.add(appPath);
		
		String target1 ="http://download.example:88/KSTChat/KSTChat-WinCS.zip";
		String target2 ="http://download.example:88/KSTChat/KSTChat-Win.zip";
		// The two archive addresses and the literal flags after the updater path are passed
		// positionally in this fixed order.
		String url = target1;
		command.add(url);
		command.add(target2);
		command.add("false");
		command.add("end/>");
		command.add("KSTChat\\KSTChat.exe");
		command.add(pidStr);
		command.add("_ks");
		command.add("noquer");
		
		builder = new ProcessBuilder(command);
		try
		{
			// The started process is not waited on; the window closes as soon as start succeeds.
			builder.start();
			this.closeWindow();
		}
		catch (IOException e)
		{
			PrintInfoUtil.print("下载并打开桌面端登录界面", e);
		}
	}

	/**
	 * 关闭窗口
	 */
	private void closeWindow()
	{
		// Hides the shell first, then calls exitApp, and closes the shell last.
		Shell shell = getShell();
		shell.setVisible(false);
		MainCtrl.getInstance().exitApp("LoginToolPanel2016");
		shell.close();
	}

	/**
	 * 绘制按钮区域,从右到左排列
	 * 
	 * @param gc 画布
	 * @param buttonResName 资源中按钮图标名称
	 * @param buttonState 按钮状态：0- normal, 1- highlight, 2- down
	 * @param clientArea 用于绘制和空白区域
	 * @return 按钮边界
	 */
	private Rectangle drawButton(GC gc, String buttonResName, int buttonState, Rectangle clientArea)
	{

		// The button image is a horizontal strip of three equal frames; the state picks which
		// frame to copy, e.g. state 2 on a 90-pixel strip copies from x 60. The button sits at y
		// 0, flush with clientArea's right edge.
		Image btnImg = swtResources.getImage(buttonResName);
		int btnWidth = btnImg.getBounds().width / 3;
		int btnHeight = btnImg.getBounds().height;
		int x = clientArea.width - btnWidth;
		Rectangle buttonBounds = new Rectangle(x, 0, btnWidth, btnHeight);
		gc.drawImage(btnImg, btnWidth * buttonState, 0, btnWidth, btnHeight, x, 0, btnWidth, btnHeight);
		return buttonBounds;
	}
	
	/**
	 * 重置按钮状态
	 */
	private void resetButtonStates()
	{
		// Only the three button states are cleared; the link state and the cursor are left alone.
		closeButtonState = 0;
		minButtonState = 0;
		setButtonState = 0;
	}
	
	/**
	 * 调整窗口的大小
	 */
	private void trackResize()
	{
		// A new tracker is made when none exists, or when a disposed one remains while an edge is
		// set.
		if ((tracker == null || (tracker.isDisposed() && trackerEdge != EDGE_NONE)))
		{
			tracker = new Tracker(Display.getCurrent(), SWT.NONE);
			tracker.addListener(SWT.Move, new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					// With EDGE_NONE the listener leaves the rectangle alone, so the tracker just
					// moves it.
					if (trackerEdge != EDGE_NONE)
					{
						Rectangle r = getShell().getBounds();
						Rectangle n = new Rectangle(r.x, r.y, r.width, r.height);
						// Offsets are taken from trackerStartPoint, not from the previous Move
						// event.
						int diffX = (event.x - trackerStartPoint.x);
						int diffY = (event.y - trackerStartPoint.y);

						// Left and top edges move the origin and shrink the size by the same
						// amount: EDGE_LEFT with diffX -20 on x 100, width 300 gives x 80, width
						// 320.
						switch (trackerEdge)
						{
							case EDGE_TOP_LEFT:
								n.x = r.x + diffX;
								n.y = r.y + diffY;
								n.width = r.width - diffX;
								n.height = r.height - diffY;
								break;
							case EDGE_LEFT:
								n.x = r.x + diffX;
								n.width = r.width - diffX;
								break;
							case EDGE_BOTTOM_LEFT:
								n.x = r.x + diffX;
								n.width = r.width - diffX;
								n.height = r.height + diffY;
								break;
							case EDGE_BOTTOM:
								n.height = r.height + diffY;
								break;
							case EDGE_BOTTOM_RIGHT:
								n.width = r.width + diffX;
								n.height = r.height + diffY;
								break;
							case EDGE_RIGHT:
								n.width = r.width + diffX;
								break;
							case EDGE_TOP_RIGHT:
								n.y = r.y + diffY;
								n.width = r.width + diffX;
								n.height = r.height - diffY;
								break;
							case EDGE_TOP:
								n.y = r.y + diffY;
								// Dragging the top edge can never place the shell above screen y
								// 0.
								if (n.y < 0)
									n.y = 0;
								n.height = r.height - diffY;
								break;
						}
						tracker.setRectangles(new Rectangle[] { n });
					}
				}
			});

			// - draw the tracker rectangle stippled
			if (tracker != null && !tracker.isDisposed())
			{
				tracker.setStippled(true);
			}

			// - pass the current window size to the tracker
			Shell shell = getShell();
			if (shell != null && !shell.isDisposed())
			{
				Rectangle b = shell.getBounds();
				if (tracker != null && !tracker.isDisposed())
				{
					// The tracker starts from the current shell bounds; open blocks until release
					// or Escape and returns true only when accepted, and then the shell takes the
					// final rectangle.
					tracker.setRectangles(new Rectangle[] { b });

					// - open tracker
					if (tracker.open())
					{

						// - if tracker not cancelled then set new window size
						Rectangle r = tracker.getRectangles()[0];
						if (shell != null && !shell.isDisposed())
						{
							shell.setBounds(r);
						}
					}
					else
					{
						// When cancelled, the tracker is disposed and the method returns early,
						// before the state clearing below.
						tracker.dispose();
						tracker = null;
						return;
					}
				}
			}

			// clear move state
			if (tracker != null && !tracker.isDisposed())
			{
				// After a completed track, the tracker, start point, edge and cursor are all reset
				// so the next press starts fresh.
				tracker.dispose();
				tracker = null;
				trackerStartPoint = null;
				trackerEdge = EDGE_NONE;
				if (!isDisposed())
				{
					setCursor(null);
				}
			}

		}

	}
	
	@Override
	public void refreshSkin()
	{
		
	}
	@Override
	public void initData()
	{
		
	}
	@Override
	public boolean saveOrUpate()
	{
		return false;
	}

	/**
	 * userInfo is read only when the log export names its file; null leaves out the company and
	 * user parts.
	 */
	public void setUserInfo(LoginUserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	
}
