/*
 * Paints a custom title bar for its shell and turns mouse input on it into window actions. Each
 * paint draws a right-to-left row of three-state button images, an optional update banner, the
 * shell icon, the title and subtitle, and a top border line. The same paint records every hit
 * rectangle. The mouse handlers test those rectangles in a fixed order: a move sets hover state 1
 * with a tooltip, a press sets state 2, and a release resets to 0 and runs the button's action.
 * Title presses start a Tracker drag, double-clicks toggle maximize, and top-edge presses resize
 * through frameUtil. Until the first paint every rectangle is null, so input is ignored.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.maintool.job.JobMessage;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSSkin;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;

/**
 * Acts as its own mouse, track and move listener; initListeners registers this instance for all
 * three.
 */
public class NorthPanel extends KSPanel implements ResourceUiInterface,MouseListener,MouseTrackListener,MouseMoveListener{

	/**
	 * Taken from flag index 0; when false, paint leaves the three top-edge rectangles null, so no
	 * resize cursor or resize can occur.
	 */
	private boolean resizeEnabled = true;//是否启用可大小化窗口
	/**标题栏字体*/
	private Font customFont;
	/**关闭按钮区域*/
	private Rectangle closeRect;
	/**关闭按钮状态*/
	private int closeState ;
	/**
	 * Every button below uses the same pattern: its rectangle is rewritten on each paint, its
	 * state (0 normal, 1 hover, 2 pressed) selects the image column, and its show flag decides
	 * whether it is drawn at all.
	 */
	private boolean showClose = true;
	
	/**最大化按钮区域*/
	private Rectangle maxRect;
	/**最大化按钮状态*/
	private int maxState ;
	private boolean showMax = true;
	
	/**最小化按钮区域*/
	private Rectangle minRect;
	/**最小化按钮状态*/
	private int minState ;
	private boolean showMin = true;
	
	/**菜单按钮区域*/
	private Rectangle menuRect;
	/**菜单按钮状态*/
	private int menuState ;
	private boolean showMenu = true;
	
	/**建议意见区域*/
	private Rectangle ideaRect;
	/**建议意见状态*/
	private int ideaState ;
	private boolean showIdea = true;
	
	/**分割比例*/
	private Rectangle ratioRect;
	/**分割状态*/
	private int ratioState ;
	private boolean showRatio = true;
	
	/**皮肤切换区域*/
	private Rectangle skinRect;
	/**皮肤状态*/
	private int skinState ;
	/**
	 * Paint guards both the switch button and the skin button with this one flag.
	 */
	private boolean showSwitch = true;
	
	/**切换主版本*/
	protected Rectangle switchRect;
	/**切换状态*/
	protected int switchState ;
	
	/**隐藏区域*/
	private Rectangle hideRect;
	/**隐藏状态*/
	private int hideState ;
	private boolean showHide = true;
	
	/**上边框区域*/
	private Rectangle leftEdgeRect;
	/**左上边框区域 */
	private Rectangle topLeftEdgeRect;
	/**右上边框区域*/
	private Rectangle topRightEdgeRect;
	/**拖动开始的地方 */
	private Point dragStartPoint;
	/**拖动区域*/
	private Rectangle titleRect;
	/**是否启用拖动区域*/
	private boolean showTitle = true;
	/**拖动标题的状态*/
	private int hoverState = 1;
	/**边框按下的位置*/
	private Point pressPoint = null;
	/**副标题*/
	private String subTitle;
	/**拖动起点*/
	private Point dragOrigin;
	/**拖动模式*/
	private int dragMode = 0;
	/**边框状态*/
	private static final int RESIZE_NONE        = 0;
	/**
	 * Modes compared with dragMode in the tracker Move listener; RESIZE_NONE makes the listener
	 * return early so the tracker moves its rectangle itself.
	 */
	private static final int RESIZE_TOP_LEFT    = 1;
	private static final int RESIZE_LEFT        = 2;
	private static final int RESIZE_BOTTOM_LEFT = 3;
	private static final int RESIZE_BOTTOM      = 4;
	private static final int RESIZE_BOTTOM_RIGHT= 5;
	private static final int RESIZE_RIGHT		= 6;
	private static final int RESIZE_TOP_RIGHT 	= 7;
	private static final int RESIZE_TOP 	 	= 8;
	/**边框颜色1*/
	private String frameColor1;
	/**边框颜色2*/
	private String frameColor2;

	/**是否展示下载横幅*/
	private boolean showUpdateBanner;
	/**下载横幅区域*/
	private Rectangle updateBannerRect;
	/**是否最大化*/
	private boolean maximized = false;
	/**还原时的窗口区域*/
	private Rectangle restoreBounds;
	/**拖动窗口的跟踪器*/
	Tracker tracker;

	/**
	 * Passes four false flags, and applyButtonFlags pads the rest with false, so this bar shows no
	 * buttons and has no drag or resize regions.
	 */
	public NorthPanel(Composite parent,int style){
		this(parent,style,new boolean[]{false,false,false,false},false);
	}
	
	/**
	 * Same as the full constructor with the update banner off.
	 */
	public NorthPanel(Composite parent,int style,boolean[] btnLayouts){
		this(parent,style,btnLayouts,false);
	}

	public NorthPanel(Composite parent,int style, boolean[] btnLayouts, boolean showUpdateBanner){
		// Double buffering matters because every hover change calls redraw and the whole bar is
		// repainted.
		super(parent,style | SWT.DOUBLE_BUFFERED);
		this.showUpdateBanner = showUpdateBanner;
		// Flags must be applied before listeners are added so the first paint already honours
		// them; resetStates also triggers that first redraw.
		applyButtonFlags(btnLayouts);
		this.resetStates();
		this.initListeners();
	}

	private void initListeners(){
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;  
				// Cleared on every paint so that a disabled flag leaves them null and the mouse
				// handlers skip them.
				topLeftEdgeRect = null;
				topRightEdgeRect = null;
				leftEdgeRect = null;
				titleRect = null;
				gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
				Rectangle _rect = getClientArea();
				// Buttons are packed right to left, starting 5 px in from the right edge.
				int _right = _rect.width - 5;
				//顶边框区域
				Rectangle _frameRect = new Rectangle(_rect.x,_rect.y,_right,_rect.height);
				//关闭按钮
				if(showClose){
					// drawButton right-aligns the button at _frameRect.width, and the width then
					// shrinks to the button's x so the next button sits to its left. Example:
					// client width 800 gives 795; a 90 px wide close image gives a 30 px button at
					// x 765, and the max button then ends at 765.
					closeRect = drawButton(gc,ResourceUiInterface.R.main_close,closeState,_frameRect);
					_frameRect.width = closeRect.x;
				}
				//最大化按钮
				if(showMax){
					// The image key follows maximized, so the button shows restore while
					// maximized.
					maxRect = drawButton(gc,maximized ? ResourceUiInterface.R.main_restore : ResourceUiInterface.R.main_max,maxState,_frameRect);
					_frameRect.width = maxRect.x;
				}
				//最小化按钮
				if(showMin){
					minRect = drawButton(gc,ResourceUiInterface.R.main_min,minState,_frameRect);
					_frameRect.width = minRect.x;
				}
				//菜单按钮
				if(showMenu){
					menuRect = drawButton(gc,ResourceUiInterface.R.main_menu,menuState,_frameRect);
					_frameRect.width = menuRect.x;
				}
				//建议按钮
				if(showIdea){
					ideaRect = drawButton(gc,ResourceUiInterface.R.main_idea,ideaState,_frameRect);
					_frameRect.width = ideaRect.x;
				}
				
				//分割
				if(showRatio){
					ratioRect = drawButton(gc,ResourceUiInterface.R.main_ratio,ratioState,_frameRect);
					_frameRect.width = ratioRect.x;
				}
				
				//切换主版本
				if(showSwitch){
					switchRect = drawButton(gc,ResourceUiInterface.R.main_switchr,switchState,_frameRect);
					_frameRect.width = switchRect.x;
				}
				
				//皮肤按钮
				if(showSwitch){
					skinRect = drawButton(gc,ResourceUiInterface.R.main_skin,skinState,_frameRect);
					_frameRect.width = skinRect.x;
				}
				
				//隐藏按钮
				if(showHide){
					hideRect= drawButton(gc,ResourceUiInterface.R.main_hide,hideState,_frameRect);
					_frameRect.width = hideRect.x;
				}

				// 文字
				if (showUpdateBanner) {
					// The banner text is right-aligned 6 px left of the leftmost button at y 5,
					// with a fixed hit height of 20. The icon goes 3 px further left and the hit
					// rectangle is widened over it. Example: text 90 wide and leftmost button x
					// 600 give x 504; a 16 px icon gives iconX 485, rect x 485, width 109.
					Point msgSize = gc.textExtent("下载6.0全新版本");
					int x = _frameRect.width - msgSize.x - 6;
					int y = 5;
					updateBannerRect = new Rectangle(x, y, msgSize.x, 20);
					gc.setForeground(swtResources.getColor(ResourceUiInterface.R.color_white));
					gc.drawString("下载6.0全新版本", x, y, true);
					Image updateIcon = swtResources.getImage(ResourceUiInterface.R.main_jiemian);

					int iconX = x - updateIcon.getBounds().width - 3;
					gc.drawImage(updateIcon, iconX, y - 1);
					updateBannerRect.width = updateBannerRect.width + (x - iconX);
					updateBannerRect.x = iconX;
				}

				// 图标
				Shell _shell = getShell();
				String _shellText = _shell.getText().trim();
				// The icon is drawn 5 px from the left and centred vertically; lastX and lastWidth
				// then move past it so the title starts after the icon.
				int lastX = 5;
				int lastWidth = _frameRect.width;
				Image icon = _shell.getImage();
				if(icon!=null){
					gc.drawImage(icon, lastX, (_rect.height - icon.getBounds().height) / 2);
					lastX += icon.getBounds().width;
					lastWidth -= icon.getBounds().width;
				}

				// 文字
				if (_shellText != null && !"".equals(_shellText)) {
					// The current foreground and font are saved so the later border drawing is not
					// affected by the title's font and colour.
					Color back = gc.getForeground();
					Font sysFont = gc.getFont();
					if (customFont != null) {
						gc.setFont(customFont);
					}
					Point msgSize = gc.textExtent(_shellText);
					gc.setForeground(swtResources.getColor(ResourceUiInterface.R.color_white));
					// Vertically centred, then raised by 1 px; the subtitle below uses y+1.
					int y = (_rect.height - msgSize.y) / 2 - 1;
					// The title is truncated to the width left of the buttons minus the icon and a
					// 16 px margin.
					gc.drawString(frameUtil.truncateText(gc, _shellText,
							lastWidth - 16), lastX + 3, y, true);
					if (subTitle != null && !"".equals(subTitle)) {
						gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
						gc.setForeground(swtResources.getColor(SKINR.mainColor_service));
						// The subtitle starts 10 px after the measured full title width.
						int subx = lastX + msgSize.x + 10;
						gc.drawString(subTitle, subx, y+1, true);
					}
					gc.setFont(sysFont);
					gc.setForeground(back);
				}
				
				// 画边框
				if(frameColor1==null){
					frameColor1 = SKINR.mainColor_frame1;
				}
				if(frameColor2==null){
					frameColor2 = SKINR.mainColor_frame2;
				}
				
				gc.setForeground(swtResources.getSkinColor(frameColor2));
				// A one-pixel line across the top, inset 1 px at each end.
				gc.drawLine(1, 0, _rect.width - 2, 0);
				
				if(resizeEnabled){
					// Two 5x5 corner squares plus a 5 px strip along the top between them;
					// mouseMove maps each one to a resize direction.
					topLeftEdgeRect = new Rectangle(0, 0, 5, 5);
					topRightEdgeRect = new Rectangle(_rect.width - 5, 0, 5, 5);
					leftEdgeRect = new Rectangle(5, 0, _rect.width - 10, 5);
				}
				if(showTitle){
					// The 30 px drag strip overlaps the buttons; the handlers test buttons first,
					// so buttons take precedence over dragging.
					titleRect = new Rectangle(5, 0, _rect.width - 10, 30);
				}
			}
			
			/**
			 * 画按钮图标，图片横向分为三种状态
			 * @param gc
			 * @param btnKey
			 * @param position
			 * @param _click_content
			 * @return
			 */
			private  Rectangle drawButton(GC gc, String btnKey, int position,Rectangle _click_content) {
				// The image holds three equal-width columns for normal, hover and pressed, and
				// position selects one. Example: a 90 px image gives 30 px columns, and state 1
				// copies pixels 30..59.
				Image btnImage = swtResources.getImage(btnKey);
				int btnWidth = btnImage.getBounds().width / 3;

				int btnHeight = btnImage.getBounds().height;
				int x = _click_content.width - btnWidth;
				Rectangle _rect = new Rectangle(x, 0, btnWidth, btnHeight);
				gc.drawImage(btnImage, btnWidth * position, 0, btnWidth, btnHeight, x, 0, btnWidth, btnHeight);
				return _rect;
			}

			
		});
		
		// Registering this instance routes all mouse traffic to the handler methods below.
		this.addMouseListener(this);

		this.addMouseTrackListener(this);
		
		this.addMouseMoveListener(this);
	}
	
	public void mouseEnter(MouseEvent e) {
	}
	
	public void mouseExit(MouseEvent e) {
		// Leaving the bar cancels any pending edge press or drag start, clears hover images and
		// hides the tooltip.
		pressPoint = null;
		dragOrigin = null;
		this.resetStates();
		frameUtil.hideShellTip();
	}

	public void mouseMove(MouseEvent e) {
		Point evtPoint = new Point(e.x, e.y);
		// Each move first clears all states and the cursor, then sets at most one hover. Because
		// of the else-if order, the first match wins: buttons, then banner, then edges, then
		// title.
		this.resetStates();
		this.setCursor(null);
		if (closeRect != null && closeRect.contains(evtPoint)) {
			closeState = 1;
			this.redraw();
			// The tooltip is anchored at the pointer, with the button's height as its extent.
			frameUtil.showTooltip(this, Messages.base_close, new Rectangle(evtPoint.x, evtPoint.y, 0, closeRect.height));
		} else if (maxRect != null && maxRect.contains(evtPoint)) {
			maxState = 1;
			this.redraw();
			frameUtil.showTooltip(this, maximized?Messages.versions_restore:Messages.versions_lblmax, new Rectangle(evtPoint.x, evtPoint.y, 0, maxRect.height));
		}else if (minRect != null && minRect.contains(evtPoint)) {
			minState = 1;
			this.redraw();
			frameUtil.showTooltip(this, Messages.versions_min, new Rectangle(evtPoint.x, evtPoint.y, 0, minRect.height));
		}else if (menuRect != null && menuRect.contains(evtPoint)) {
			menuState = 1;
			this.redraw();
			frameUtil.showTooltip(this, Messages.versions_menu, new Rectangle(evtPoint.x, evtPoint.y, 0, menuRect.height));
		}else if (ideaRect != null && ideaRect.contains(evtPoint)) {
			ideaState = 1;
			this.redraw();
			frameUtil.showTooltip(this, "服务记录", new Rectangle(evtPoint.x, evtPoint.y, 0, ideaRect.height));
		}else if (ratioRect != null && ratioRect.contains(evtPoint)) {
			ratioState = 1;
			this.redraw();
			frameUtil.showTooltip(this, Messages.versions_ratio, new Rectangle(evtPoint.x, evtPoint.y, 0, ratioRect.height));
		}else if (skinRect != null && skinRect.contains(evtPoint)) {
			skinState = 1;
			this.redraw();
			frameUtil.showTooltip(this, Messages.versions_skin, new Rectangle(evtPoint.x, evtPoint.y, 0, skinRect.height));
		}else if (switchRect != null && switchRect.contains(evtPoint)) {
			switchState = 1;
			this.redraw();
			frameUtil.showTooltip(this, "切换到简约风格", new Rectangle(evtPoint.x, evtPoint.y, 0, switchRect.height));
		}else if (hideRect != null && hideRect.contains(evtPoint)) {
			hideState = 1;
			this.redraw();
			frameUtil.showTooltip(this, Messages.versions_hide, new Rectangle(evtPoint.x, evtPoint.y, 0, hideRect.height));
		} else if (updateBannerRect != null && updateBannerRect.contains(evtPoint)) {
			// The banner shows a hand cursor and no tooltip.
			setCursor(swtResources.getCursor(KS.HAND));
			frameUtil.hideShellTip();
			redraw();
		} else if (topLeftEdgeRect != null && topLeftEdgeRect.contains(evtPoint) && !maximized) {
			//左上
			boolean[] _points={true,true,true,true,false,false};
			// Skipped while maximized; beginResize sets the diagonal cursor but resizes only if
			// mouseDown stored pressPoint on one of the edges.
			beginResize(e, _points,SWT.CURSOR_SIZENWSE);
		} else if (topRightEdgeRect != null && topRightEdgeRect.contains(evtPoint) && !maximized) {
			//右上
			boolean[] _points={false,true,true,true,true,false};
			beginResize(e, _points,SWT.CURSOR_SIZENESW);
		} else if (leftEdgeRect != null && leftEdgeRect.contains(evtPoint) && !maximized) {
			//上
			boolean[] _points={false,true,false,true,false,false};
			beginResize(e, _points,SWT.CURSOR_SIZENS);
		} else if (titleRect != null && dragStartPoint != null && titleRect.contains(evtPoint)) {
		}
		e = null;
	}
	
	public void mouseHover(MouseEvent e) {
	}
	
	public void mouseDoubleClick(MouseEvent e) {
		// Double-clicks on buttons, the banner or the top strip are ignored; anywhere else in the
		// drag strip toggles maximize.
		Point evtPoint = new Point(e.x, e.y);
		//设置鼠标移动样式
		setCursor(null);
		if ((closeRect != null && closeRect.contains(evtPoint))
				|| (maxRect != null && maxRect.contains(evtPoint))
				|| (minRect != null && minRect.contains(evtPoint))
				|| (menuRect != null && menuRect.contains(evtPoint))
				|| (ideaRect != null && ideaRect.contains(evtPoint))
				|| (ratioRect != null && ratioRect.contains(evtPoint))
				|| (skinRect != null && skinRect.contains(evtPoint))
				|| (switchRect != null && switchRect.contains(evtPoint))
				|| (hideRect != null && hideRect.contains(evtPoint))
				|| (updateBannerRect != null && updateBannerRect.contains(evtPoint))
				|| (leftEdgeRect != null && leftEdgeRect.contains(evtPoint))) {
		} else if (titleRect != null && titleRect.contains(evtPoint)) {
			// Pending press state is cleared so the trailing events of the double-click do not
			// start a resize.
			dragStartPoint = null;
			pressPoint = null;
			toggleMaximize();
		}
		e = null;
	}
	
	public void mouseDown(MouseEvent e) {
		Point evtPoint = new Point(e.x, e.y);
		// Pressing only shows the pressed image; each action runs on release in mouseUp.
		if (closeRect != null && closeRect.contains(evtPoint)) {
			closeState = 2;
			this.redraw();
		} else if (maxRect != null && maxRect.contains(evtPoint)) {
			maxState = 2;
			this.redraw();
		}else if (minRect != null && minRect.contains(evtPoint)) {
			minState = 2;
			this.redraw();
		}else if (menuRect != null && menuRect.contains(evtPoint)) {
			menuState = 2;
			this.redraw();
		}else if (ideaRect != null && ideaRect.contains(evtPoint)) {
			ideaState = 2;
			this.redraw();
		}else if (ratioRect != null && ratioRect.contains(evtPoint)) {
			ratioState = 2;
			this.redraw();
		}else if (skinRect != null && skinRect.contains(evtPoint)) {
			skinState = 2;
			this.redraw();
		}else if (switchRect != null && switchRect.contains(evtPoint)) {
			switchState = 2;
			this.redraw();
		}else if (hideRect != null && hideRect.contains(evtPoint)) {
			hideState= 2;
			this.redraw();
		} else if (updateBannerRect != null && updateBannerRect.contains(evtPoint)) {
		}else if ((topLeftEdgeRect != null && topLeftEdgeRect.contains(evtPoint))
				|| (topRightEdgeRect != null && topRightEdgeRect.contains(evtPoint))
				|| (leftEdgeRect != null && leftEdgeRect.contains(evtPoint))) {
			//设置拖动区域
			pressPoint = evtPoint;
			//拖动
		} else if (titleRect != null && titleRect.contains(evtPoint) && !maximized) {
			// dragOrigin is in display coordinates to match Tracker events. Only the left button
			// starts the drag, and startTrackerDrag blocks until the drag ends.
			dragOrigin = Display.getDefault().map(getShell(), null, e.x, e.y);
			if(e.button == 1){
				startTrackerDrag();
			}
		}
	}
	
	public void mouseUp(MouseEvent e) {
		Point evtPoint = new Point(e.x, e.y);
		// An action runs only if the release lands inside the same button's rectangle; releasing
		// elsewhere just clears press state.
		if (closeRect != null && closeRect.contains(evtPoint)) {
			closeState = 0;
			this.redraw();
			// Closing can dispose this panel, which is why the cursor reset at the end checks
			// isDisposed.
			getShell().close();
		} else if (maxRect != null && maxRect.contains(evtPoint)) {
			maxState = 0;
			this.toggleMaximize();
		} else if (minRect != null && minRect.contains(evtPoint)) {
			minState = 0;
			getShell().setMinimized(true);
		}else if (menuRect != null && menuRect.contains(evtPoint)) {
			menuState = 0;
			this.onMenuClick(menuRect);
		}else if (ideaRect != null && ideaRect.contains(evtPoint)) {
			ideaState = 0;
			// The button's top-left corner is converted to display coordinates so the popup opens
			// at the button.
			Point _btnPoint = toDisplay(new Point(ideaRect.x,ideaRect.y));
			JobMessage.show(this.getShell(), _btnPoint);
		}else if (ratioRect != null && ratioRect.contains(evtPoint)) {
			ratioState = 0;
			MainCtrl.getInstance().getMainShell().restoreRatio();
		}else if (skinRect != null && skinRect.contains(evtPoint)) {
			skinState = 0;
			new KSSkin(getShell()).init(this,skinRect);
		}else if (switchRect != null && switchRect.contains(evtPoint)) {
			switchState= 0;
			// The version toggle, restart and statistics event happen only after the dialog
			// reports confirmation.
			KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(),"确定要切换到简约风格吗？");
			confirmDialog.open();
			if(confirmDialog.isConfirmed()){
				MainCtrl ctrl = MainCtrl.getInstance();
				ctrl.toggleMainVer();
				ctrl.restartApp("true");
				LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_MEDICAL2DIRSIR.name(), PCBuryDotKeys.MAIN_MEDICAL2DIRSIR.label(), "1");
			}
		}else if (hideRect != null && hideRect.contains(evtPoint)) {
			hideState= 0;
			MainCtrl.getInstance().getMainShell().restoreHide();
		}else if (updateBannerRect != null && updateBannerRect.contains(evtPoint)) {
			// The banner click opens the download address through SWTUtil.
			SWTUtil.programLaunchByIE("https://download.example/cs/client-win.zip");
		}
		// Press state is cleared on every release, whatever was hit.
		dragStartPoint = null;
		pressPoint = null;
		e = null;

		if (!isDisposed()) {
			setCursor(null);
		}
	}

	
	/**
	 * 菜单点击后的事件
	 * 参考@Override定制
	 * @param menuRect
	 */
	protected void onMenuClick(Rectangle menuRect) {
	}
	
	/**
	 * 重置状态
	 */
	public void resetStates(){
		// Called from the constructor, mouseExit and every mouseMove; the redraw returns every
		// button to image column 0.
		this.setCursor(null);
		closeState = 0;
		maxState = 0;
		minState = 0;
		ideaState = 0;
		ratioState = 0;
		menuState = 0;
		skinState = 0;
		hideState = 0;
		switchState = 0;
		this.redraw();
	}
	
	/**
	 * 切换窗体最大化或者还原
	 */
	public void toggleMaximize() {
		// restoreBounds is saved only when maximizing, and maximized starts false, so the first
		// call always maximizes and later calls alternate. Maximizing fills SWTUtil.getShowArea
		// instead of using the shell's native maximize.
		Shell _shell = getShell();
		if (maximized) {//还原
			_shell.setBounds(restoreBounds);
			_shell.setLocation(restoreBounds.x,restoreBounds.y);
		} else {//最大化
			restoreBounds = _shell.getBounds();
			_shell.setBounds(SWTUtil.getShowArea(_shell));
		}
		// This flag, not the shell's own state, is what paint, mouseMove and isMaximized read.
		maximized = !maximized;
	}

	/**
	 * Copies the input into a 10-slot array, so a shorter input is padded with false and a longer
	 * one is cut. Example: a 4-element input leaves indices 4..9 false. Index 8 drives both hide
	 * and ratio, and index 9 is never read.
	 */
	private void applyButtonFlags(boolean[]btnLayouts){
		//0为边框缩放,1为标题拖动,2为关闭,3为最大化,4为最小化,5为菜单,6为切换与皮肤,7为建议,8为隐藏与分割
		boolean[] f = new boolean[10];
		for(int i=0;i<f.length && i<btnLayouts.length;i++){
			f[i]=btnLayouts[i];
		}
		resizeEnabled = f[0];
		showTitle = f[1];
		showClose = f[2];
		showMax = f[3];
		showMin = f[4];
		showMenu = f[5];
		showSwitch = f[6];
		showIdea = f[7];
		showHide = f[8];
		showRatio = f[8];
		f = null;		
	}
	
	/**
	 * The cursor is set on every call, but the resize runs only when a press on an edge is
	 * pending. pressPoint is mapped from the event widget to display coordinates, then cleared so
	 * each press resizes at most once.
	 */
	private void beginResize(MouseEvent e,boolean[] edges,int _sysType){
		setCursor(Display.getCurrent().getSystemCursor(_sysType));
		if (pressPoint == null)
			return;
		pressPoint = Display.getCurrent().map((Control)e.widget, null, pressPoint);
		frameUtil.resizeShell(this.getShell(), this, pressPoint, edges);
		pressPoint = null;
	}
	
	private void startTrackerDrag() {
		// The tracker starts with the shell bounds; open blocks until the mouse is released and
		// returns false if the drag is cancelled.
		tracker = new Tracker(Display.getCurrent(), SWT.NONE);

		tracker.addListener(SWT.Move, new Listener() {
			public void handleEvent(Event evt) {
				if (dragMode == RESIZE_NONE) return;
				Rectangle shBounds = getShell().getBounds();
				Rectangle bRect = new Rectangle(shBounds.x, shBounds.y, shBounds.width, shBounds.height);
				// Deltas are measured from the press point in display coordinates. Example: a
				// top-left drag of (+10,+5) moves the origin by that amount and shrinks the size
				// by 10 and 5.
				int deltaX = evt.x - dragOrigin.x;
				int deltaY = evt.y - dragOrigin.y;
				switch (dragMode) {
					case RESIZE_TOP_LEFT :
						bRect.x = shBounds.x + deltaX;
						bRect.y = shBounds.y + deltaY;
						bRect.width = shBounds.width - deltaX;
						bRect.height = shBounds.height - deltaY;
						break;
					case RESIZE_TOP :
						bRect.y = shBounds.y + deltaY;
						if (bRect.y < 0)
							bRect.y = 0;
						bRect.height = shBounds.height - deltaY;
						break;
					case RESIZE_RIGHT :
						bRect.width = shBounds.width + deltaX;
						break;
					case RESIZE_TOP_RIGHT :
						bRect.y = shBounds.y + deltaY;
						bRect.width = shBounds.width + deltaX;
						bRect.height = shBounds.height - deltaY;
						break;
					case RESIZE_BOTTOM_LEFT :
						bRect.x = shBounds.x + deltaX;
						bRect.width = shBounds.width - deltaX;
						bRect.height = shBounds.height + deltaY;
						break;
					case RESIZE_LEFT :
						bRect.x = shBounds.x + deltaX;
						bRect.width = shBounds.width - deltaX;
						break;
					case RESIZE_BOTTOM :
						bRect.height = shBounds.height + deltaY;
						break;
					case RESIZE_BOTTOM_RIGHT :
						bRect.width = shBounds.width + deltaX;
						bRect.height = shBounds.height + deltaY;
						break;
				}
				if (bRect.y < 0)
					bRect.y = 0;
				tracker.setRectangles(new Rectangle[] { bRect });
			}
		});
		tracker.setStippled(true);
		Rectangle bounds = getShell().getBounds();
		tracker.setRectangles(new Rectangle[] { bounds });

		// On cancel the shell is left unchanged and all drag state is reset.
		if (!tracker.open()) {
			tracker.dispose();
			tracker = null;
			dragOrigin = null;
			dragMode = 0;
			this.setCursor(null);
			return;
		}

		// The result is clamped so the top stays at or below 0, at least 100 px stays above the
		// bottom of the client area, at least 200 px stays right of the left edge, and the left
		// edge stays at least 125 px from the right. Example: width 1000 on a 1920x1040 area at x
		// 0 gives x between -800 and 1795, and y at most 940.
		bounds = tracker.getRectangles()[0];
		if (bounds.y < 0) {
			bounds.y = 0;
		}
		Rectangle maxBounds = getDisplay().getClientArea();
		if (maxBounds.height - bounds.y < 100) {
			bounds.y = maxBounds.height - 100;
		}
		int minX = -(getShell().getBounds().width - 200 - maxBounds.x);
		int maxX = maxBounds.x + maxBounds.width - 125;
		if (bounds.x < minX) {
			bounds.x = minX;
		}
		if (bounds.x > maxX) {
			bounds.x = maxX;
		}
		getShell().setBounds(bounds);

		// Cleanup after a completed drag, mirroring the cancel path.
		if ((tracker != null) && !tracker.isDisposed()) {
			tracker.dispose();
			tracker = null;
			dragOrigin = null;
			dragMode = 0;
			this.setCursor(null);
		}
	}
	
	@Override
	public void refreshSkin() {}

	@Override
	public void initData() {}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void setFont(Font font) {
		// The font is kept only for the title text in paint; it is not passed to super, so the
		// control's own font is unchanged.
		this.customFont = font;
	}
	
	public void setSubTitle(String title){
		// HTML markup is converted to plain text before storing, and the redraw shows it at once.
		this.subTitle = HtmlUtil.Html2Text(title);
		this.redraw();
	}
	
	/**
	 * 设置切分按钮是否可见
	 * @param visible
	 */
	public void setToolButtonsVisible(boolean visible){
		// The rectangles must be nulled because paint only rewrites rectangles for shown buttons;
		// otherwise the old rectangles would still catch hovers and clicks.
		showRatio = visible;
		showIdea = visible;
		showMenu = visible;
		showMax = visible;
		if(!visible){
			ratioRect = null;
			ideaRect = null;
			menuRect = null;
			maxRect = null;
		}
		this.redraw();
	}
	
	/**
	 * 设置边框颜色1
	 * @param _color1
	 */
	public void setFrameColor1(String _color1){
		// There is no redraw here, so the colour applies on the next paint.
		this.frameColor1 = _color1;
	}
	
	/**
	 * 设置边框颜色2
	 * @param _color2
	 */
	public void setFrameColor2(String _color2){
		this.frameColor2 = _color2;
	}

	public boolean isMaximized() {
		// Reports this panel's own toggle state, which only toggleMaximize changes.
		return maximized;
	}
}
