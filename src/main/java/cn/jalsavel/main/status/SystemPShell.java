/*
 * Provides an abstract borderless, double-buffered pop-up shell that paints its own header,
 * rounded frame, title and three-state close button, and leaves the body to a subclass through
 * createContent. initShell, or init, must run once after construction. It reads the stored main
 * version and skin to choose a dark compact style or a gradient style, sets up a one-column grid
 * whose top margin leaves room for the painted header, builds the content composite and installs
 * paint, resize and mouse listeners. The paint listener records the close button bounds that the
 * mouse listeners hit-test, and hoverState links them so each redraw picks the matching close
 * image frame. refreshSkin reapplies colors, layout and window shape after a skin change.
 */
package cn.jalsavel.main.status;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.main.dialoglist.KSSDKTip;
import cn.jalsavel.main.dialoglist.KSVistorTip;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * 弹出窗口，圆角边框
 * 
 */
public abstract class SystemPShell extends org.eclipse.swt.widgets.Shell implements ResourceUiInterface {

	/** 关闭按钮位置 */
	private Rectangle closeButtonBounds;

	/** 按钮状态 0：正常， 1：悬浮， 2：点击 */
	private int hoverState = 0;
	/** 顶部板块高度 */
	int topHeight = 29;

	/** 内容控件 */
	private org.eclipse.swt.widgets.Composite contentComposite;

	/** 标题 */
	private String title = Messages.system_alert_message;

	/** 副标题 */
	private String subTitle = null;

	/** 版本 */
	protected String mainVersion;

	/** 深色皮肤 */ 
	protected boolean dirsirMode = false;
	
	/**
	 * Dialog class given to initShell; it is compared with KSVistorTip, KSSDKTip and
	 * SystemAlertDialog to pick the top margin, background, header image and close image. It is
	 * null when init() is used, so none of those special cases apply.
	 */
	private Class tipClass;

	public SystemPShell(org.eclipse.swt.widgets.Display display) {
		this(display, org.eclipse.swt.SWT.NONE);
	}

	public SystemPShell(org.eclipse.swt.widgets.Display display, int style) {
		// NO_TRIM removes the native title bar and border, which is why the header, frame and
		// close button are painted by hand; DOUBLE_BUFFERED limits flicker from the many redraws
		// that mouse moves trigger.
		super(display, org.eclipse.swt.SWT.DOUBLE_BUFFERED | org.eclipse.swt.SWT.NO_TRIM | style);
	}

	public SystemPShell(org.eclipse.swt.widgets.Shell parent) {
		this(parent, org.eclipse.swt.SWT.NONE);
	}

	public SystemPShell(org.eclipse.swt.widgets.Shell parent, int style) {
		super(parent, org.eclipse.swt.SWT.DOUBLE_BUFFERED | org.eclipse.swt.SWT.NO_TRIM | style);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT
		// components
	}

	/**
	 * Shorthand for initShell with no dialog class, which gives the default layout for the current
	 * skin.
	 */
	public void init() {
		initShell(null);
	}

	/**
	 * Must run before showAt or refreshSkin, which dereference contentComposite. dirsirMode and
	 * tipClass are set before applyLayout and createContent, so the layout, the subclass content
	 * and createFormLabel all see the final mode.
	 */
	public void initShell(Class tipClass) {
		this.tipClass = tipClass;
		
		mainVersion = myDao.getBaseConfigValue("mainver");
		// Either condition alone turns on dark compact mode: the stored main version is DIRSIR, or
		// the active skin name equals the flat default skin type.
		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainVersion)||KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
			dirsirMode = true;
		}

		org.eclipse.swt.graphics.Color topBack = swtResources.getColor(SKINR.system_topBback);
		applyLayout();

		// INHERIT_FORCE makes children take the parent's background, so content widgets match the
		// header color.
		setBackgroundMode(org.eclipse.swt.SWT.INHERIT_FORCE);
		contentComposite = new Composite(this, org.eclipse.swt.SWT.NONE);

		org.eclipse.swt.layout.GridData gridData = new org.eclipse.swt.layout.GridData();
		gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		contentComposite.setLayoutData(gridData);
		contentComposite.setBackground(topBack);
		contentComposite.setBackgroundMode(org.eclipse.swt.SWT.INHERIT_FORCE);

		// The subclass fills the composite only after its grid data and background are set, so its
		// widgets inherit that background.
		createContent(contentComposite);
		this.addListeners();
	}

	/**
	 * 主面板的布局
	 */
	private  void applyLayout() {
		// The top margin keeps content below the painted header: the height of the dark header
		// image for visitor and SDK tips, otherwise 30, one more than the default topHeight of 29.
		// Side margins of 1 and a bottom margin of 1 or 3 keep content off the one-pixel frame.
		org.eclipse.swt.graphics.Color topBack = swtResources.getColor(SKINR.system_topBback);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		if(dirsirMode){
			if(KSVistorTip.class.equals(tipClass)||KSSDKTip.class.equals(tipClass)){
				gridLayout.marginTop = swtResources.getImage(DirSkinRName.getInstance().dirsir_visback).getBounds().height;
			}else{
				gridLayout.marginTop = 30;
			}
			if(SystemAlertDialog.class.equals(tipClass)){
				// In dark mode only the system alert dialog gets its own shell background; other
				// dark dialogs keep their current background.
				setBackground(swtResources.getColor(R.color_blue7a));
			}
			gridLayout.marginBottom = 1;
		}else{
			setBackground(topBack);
			gridLayout.marginTop = 30;
			gridLayout.marginBottom = 3;
		}
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;

		setLayout(gridLayout);
	}

	/** 将需要的控件交给子类处理，并设置好容器属性为GridLayout布局 */
	public abstract void createContent(Composite parent);

	/**
	 * 监听器
	 */
	private void addListeners() {

		// 绘制边框
		this.addPaintListener(new org.eclipse.swt.events.PaintListener() {
			// Runs on every redraw and, as a side effect, refreshes closeButtonBounds for the
			// mouse listeners.
			public void paintControl(org.eclipse.swt.events.PaintEvent e) {
				GC gc = e.gc;
				gc.setFont(swtResources.getFont(FontResources.f9, 0));
				Rectangle rect = getClientArea();
				// The GC colors are saved so they can be restored before the title is drawn.
				Color oldFore = gc.getForeground();
				Color oldBack = gc.getBackground();
				Color topF = swtResources.getColor(SKINR.system_topFback);
				Color topBack = swtResources.getColor(SKINR.system_topBback);
				gc.setForeground(topF);
				gc.setBackground(topBack);
				int width = rect.width;

				if(dirsirMode){
					if(!SystemAlertDialog.class.equals(tipClass)){
						gc.drawImage(swtResources.getImage(DirSkinRName.getInstance().dirsir_visback), 1, 1);
					}
				}else{
					// Vertical gradient from system_topFback to system_topBback over the header
					// band, starting at 1,1 so the frame pixels stay untouched.
					gc.fillGradientRectangle(1, 1, width, topHeight, true);
				}

				// 绘制圆角矩形
				gc.setForeground(swtResources.getColor(SKINR.system_frame));
				// Width and height are reduced by one because the outline reaches x+width; the 5
				// by 5 arc rounds the corners.
				gc.drawRoundRectangle(0, 0, rect.width - 1, rect.height - 1, 5, 5);
				// 绘制四角圆点
				if (!PcConstant.KSMIANVER.DIRSIR.name().equals(mainVersion)) {
					// Outside the DIRSIR version, these single pixels in the frame color thicken
					// each corner curve next to the pixels cut away by the window region.
					gc.drawLine(1, 1, 2, 1);
					gc.drawLine(0, 2, 1, 2);
					gc.drawLine(0, 3, 0, 3);

					gc.drawLine(rect.width - 3, 1, rect.width - 2, 1);
					gc.drawLine(rect.width - 2, 2, rect.width - 1, 2);
					gc.drawLine(rect.width - 1, 3, rect.width - 1, 3);

					gc.drawLine(0, 4, 0, 4);
					gc.drawLine(rect.width - 4, 1, rect.width - 4, 1);
					gc.drawLine(rect.width - 1, 4, rect.width - 1, 4);

					gc.drawLine(1, rect.height - 4, 1, rect.height - 4);
					gc.drawLine(1, rect.height - 3, 2, rect.height - 3);
					gc.drawLine(2, rect.height - 2, 3, rect.height - 2);

					gc.drawLine(rect.width - 4, rect.height - 2, rect.width - 3, rect.height - 2);
					gc.drawLine(rect.width - 3, rect.height - 3, rect.width - 2, rect.height - 3);
					gc.drawLine(rect.width - 2, rect.height - 4, rect.width - 2, rect.height - 4);
				}

				gc.setBackground(oldBack);
				gc.setForeground(oldFore);

				int x = 15;
				if(dirsirMode){
					// 标题
					Font oldFont = gc.getFont();

					// The alert title is white and regular, after a logo centred in a 30-pixel
					// band. For example, a 16 by 16 logo is drawn at x = 10, y = 7, and the title
					// then starts at 10 + 16 + 2 = 28.
					if(SystemAlertDialog.class.equals(tipClass)){
						gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
						gc.setForeground(swtResources.getColor(R.color_white));
						Image image_logo = swtResources.getImage(R.main_ksAnti);
						x -= 5;
						if (image_logo != null) {
							gc.drawImage(image_logo,x,(30-image_logo.getBounds().height)/2);
							x += image_logo.getBounds().width + 2;
						}
					}else{
						gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));	
					}
					Point extent = gc.textExtent(title);
					String tmpTitle = title;
					int y;
					// With a subtitle the title moves to y = 12 and is shortened to the width
					// minus 60 minus the subtitle width. For example, width 400 and a 100-pixel
					// subtitle leave 240 pixels for the title.
					if(subTitle!=null && !"".equals(subTitle)){
						int maxW = 60;
						y = 12;
						gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
						extent = gc.textExtent(subTitle);
						maxW += extent.x;
						maxW =width-maxW;
						tmpTitle = frameUtil.shortenText(gc, tmpTitle, maxW);
					}else{
						// Without a subtitle the title is centred in topHeight; for example 29 and
						// a 17-pixel-high text give y = 6.
						y = (topHeight - extent.y) / 2;
					}
					gc.drawString(tmpTitle, x, y, true);

					// The fixed visitor_tiInfo label sits 14 pixels below the title. The subtitle
					// is then drawn in green at y = 12, ending 40 pixels from the right edge.
					y = y + extent.y + 14;
					if(subTitle!=null && !"".equals(subTitle)){
						String gjz = Messages.visitor_tiInfo;
						gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));
						extent = gc.textExtent(gjz);
						gc.drawString(gjz, x, y, true);

						y = 12;
						gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
						gc.setForeground(swtResources.getColor(R.color_green0));
						extent = gc.textExtent(subTitle);
						x = width - 40 - extent.x;
						gc.drawString(subTitle, x, y, true);
						gc.setForeground(oldFore);
					}
					gc.setFont(oldFont);
					y = (topHeight - extent.y) / 2;
				}else{
					// 标题
					Point extent = gc.textExtent(title);
					// Gradient style: the title is centred vertically in topHeight at x = 15.
					int y = (topHeight - extent.y) / 2;
					gc.drawString(title, x, y, true);
					x = x + extent.x + 20;
				}

				// 关闭按钮图片
				Image mainImage = null;
				if(dirsirMode){
					if(SystemAlertDialog.class.equals(tipClass)){
						mainImage = swtResources.getImage(SKINR.mainImg_systemCls);
					}else{
						mainImage = swtResources.getImage(DirSkinRName.getInstance().mainImg_tipcls);
					}
				}else{
					mainImage = swtResources.getImage(SKINR.mainImg_systemCls);
				}

				// The close image is a strip of three equal frames: normal, hover and pressed.
				// hoverState (0 to 2) selects the source x; for example a 60-pixel strip has
				// 20-pixel frames, and hover copies from x = 20. The button sits 10 pixels from
				// the right edge and 5 from the top.
				int gridWidth = mainImage.getBounds().width / 3;
				int gridHeight = mainImage.getBounds().height;

				int left = width - gridWidth - 10;
				int top = 5;
				// Rebuilt on each paint so it follows resizes; it stays null until the first
				// paint, which the mouse listeners check for.
				closeButtonBounds = new Rectangle(left, top, gridWidth, gridHeight);
				gc.drawImage(mainImage, gridWidth * hoverState, 0, gridWidth, gridHeight, left, top, gridWidth, gridHeight);
			}
		});

		// 添加尺寸改变事件监听器
		this.addControlListener(new org.eclipse.swt.events.ControlAdapter() {
			@Override
			public void controlResized(org.eclipse.swt.events.ControlEvent e) {
				// The shape is built from the current bounds, so it must be rebuilt on every
				// resize; dark mode cuts smaller corners.
				if(dirsirMode){
					applyCompactRegion();
				}else{
					applyCornerRegion();
				}
			}
		});

		// 添加鼠标事件监听器，用于检测悬浮和点击
		this.addMouseTrackListener(new org.eclipse.swt.events.MouseTrackAdapter() {
			// Leaving the shell resets the button to normal, redrawing only when the state
			// actually changes.
			public void mouseExit(org.eclipse.swt.events.MouseEvent e) {
				if (hoverState != 0) {
					hoverState = 0;
					redraw();
				}
			}

			public void mouseHover(org.eclipse.swt.events.MouseEvent e) {
			}
		});

		this.addMouseMoveListener(new org.eclipse.swt.events.MouseMoveListener() {
			// Any move inside the button sets the hover state, even while pressed, so the pressed
			// frame turns back to hover on the next move.
			public void mouseMove(org.eclipse.swt.events.MouseEvent e) {
				org.eclipse.swt.graphics.Point point = new org.eclipse.swt.graphics.Point(e.x, e.y);
				if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
					hoverState = 1;
					redraw();
				} else if (hoverState != 0) {
					hoverState = 0;
					redraw();
				}
			}
		});

		this.addMouseListener(new org.eclipse.swt.events.MouseAdapter() {
			public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
				org.eclipse.swt.graphics.Point point = new org.eclipse.swt.graphics.Point(e.x, e.y);
				if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
					hoverState = 2;
					redraw();
				}
			}

			// The shell closes only when the button is released inside it, so pressing inside and
			// releasing outside leaves the shell open.
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				org.eclipse.swt.graphics.Point point = new org.eclipse.swt.graphics.Point(e.x, e.y);
				if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
					hoverState = 0;
					redraw();
					close();
				}
			}
		});
	}

	/**
	 * 应用圆角区域到Shell
	 */
	private void applyCornerRegion() {
		// 创建和组件大小一样的区域
		Region region = new Region(getDisplay());
		// Each corner loses a stair step of 4, 2, 1 and 1 pixels over its first four rows; for
		// example the top-left loses columns 0 to 3 of row 0, columns 0 and 1 of row 1, and column
		// 0 of rows 2 and 3.
		int width = getBounds().width;
		int height = getBounds().height;
		region.add(0, 0, width, height);

		// 左上角
		region.subtract(0, 0, 4, 1);
		region.subtract(0, 1, 2, 1);
		region.subtract(0, 2, 1, 1);
		region.subtract(0, 3, 1, 1);

		// 右下角
		region.subtract(width - 1, height - 4, 1, 4);
		region.subtract(width - 2, height - 2, 1, 2);
		region.subtract(width - 3, height - 1, 1, 1);
		region.subtract(width - 4, height - 1, 1, 1);

		// 左下角
		region.subtract(0, height - 4, 1, 4);
		region.subtract(1, height - 2, 1, 2);
		region.subtract(2, height - 1, 1, 1);
		region.subtract(3, height - 1, 1, 1);

		// 右上
		region.subtract(width - 4, 0, 4, 1);
		region.subtract(width - 2, 1, 2, 1);
		region.subtract(width - 1, 2, 1, 1);
		region.subtract(width - 1, 3, 1, 1);

		this.setRegion(region);
		// A fresh region is built and disposed on every call, so none is kept between resizes.
		region.dispose();
		region = null;
	}
	
	/** 深色皮肤下的小圆角区域 */
	public  void applyCompactRegion()
	{
	      // 创建和组件大小一样的区域
	      Region region = new Region(getDisplay());
	      // Each corner loses only three pixels here, two in the outer row and one in the next,
	      // for a tighter rounding than applyCornerRegion.
	      Rectangle rect = getBounds();
	      int width = rect.width;
	      int height = rect.height;
	      region.add( 0, 0, width, height);

	      region.subtract( 0, 0, 2, 1);
	      region.subtract( 0, 1, 1, 1);

	      region.subtract( width-1, height-2, 2, 2);
	      region.subtract( width-2, height-1, 1, 1);

	      region.subtract( 0, height-2, 1, 2);
	      region.subtract( 1, height-1, 1, 1);

	      region.subtract( width-2, 0, 2, 1);
	      region.subtract( width-1, 1, 1, 1);

	      setRegion( region);
	      region.dispose();
	      region = null;
	}

	/**
	 * 指定位置显示
	 * 
	 * @param p
	 * @param trayRect
	 */
	public void showAt(org.eclipse.swt.graphics.Point p, Rectangle trayRect) {
		// The height is the content's preferred height plus topHeight. If the shell would pass the
		// bottom of the show area, y is raised to meet it; for example area height 800, p.y 700
		// and height 200 give y = 600.
		org.eclipse.swt.graphics.Point computeSize = contentComposite.computeSize(-1, -1);
		int height = computeSize.y + topHeight;

		// -------------计算弹出窗口的显示区域
		Rectangle area = SWTUtil.getShowArea(this);
		int y = p.y;

		if ((p.y + height) > area.height) {
			y = area.height - height;
		}

		org.eclipse.swt.graphics.Rectangle bounds = this.getBounds();
		this.setBounds(p.x, y, bounds.width, height);

		this.pack();
		this.setVisible(true);
	}

	/**
	 * 显示窗口到右下角
	 */
	public void showAtBottomRight() {
		// Places the shell 15 pixels left of and 25 above the bottom-right corner of the show
		// area, clamped to 0; for example a 1920 by 1040 area and a 300 by 200 shell give 1605,
		// 815.
		Rectangle area = SWTUtil.getShowArea(this);
		int ww = area.width;
		int hh = area.height;
		// 获取窗口宽高
		org.eclipse.swt.graphics.Point shellSize = this.computeSize(-1, -1);
		int shellWidth = shellSize.x;
		int shellHeight = shellSize.y;

		int x = ww - shellWidth - 15;
		int y = hh - shellHeight - 25;

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		// 设置窗口大小
		this.setSize(shellWidth, shellHeight);
		// 设置窗口位置
		this.setLocation(x, y);
		this.layout();
	}

	@Override
	public void initData() {

	}

	/**
	 * The default returns false; subclasses that save data override it.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	@Override
	public void refreshSkin() {
		// dirsirMode is worked out again from scratch, so a switch away from the flat skin can
		// turn dark mode off; layout, shape and paint then follow the new mode. mainVersion keeps
		// its value from initShell, and contentComposite must already exist.
		org.eclipse.swt.graphics.Color topBack = swtResources.getSkinColor(SKINR.system_topBback);
		this.setBackground(swtResources.getSkinColor(SKINR.system_topBback));
		contentComposite.setBackground(topBack);
		this.setBackgroundMode(org.eclipse.swt.SWT.INHERIT_FORCE);
		
		dirsirMode = false;
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainVersion)||KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
			dirsirMode = true;
		}
		applyLayout();
		layout();
		if(dirsirMode){
			applyCompactRegion();
		}else{
			applyCornerRegion();
		}
		redraw();
	}

	/**
	 * 创建默认的标签
	 */
	protected CLabel createLabel(Composite parent, String labelValue, String text) {
		return createFormLabel(parent,labelValue,text,null);
	}

	/**
	 * Without layoutData, builds a caption and a value: the caption ends in a full-width colon,
	 * the value fills horizontally and shows an empty string for empty text, and the caption is
	 * stored on the value under the key "title" before the value is returned. With layoutData, a
	 * single label with the raw labelValue is returned and text is not used.
	 */
	protected CLabel createFormLabel(Composite parent, String labelValue, String text,GridData layoutData) {
		CLabel label = projectGuiUtil.createCLabel(parent);
		if(layoutData == null){
			if(dirsirMode){
				label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
				label.setMargins(0, 0, 0, 0);
			}else
				label.setFont(swtResources.getBoldFont(FontResources.f9));
			label.setText(labelValue+"：");
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			text=KSUtil.isEmpty(text) ? "":text;
			CLabel text_1 = projectGuiUtil.createCLabel(parent,SWT.NONE,text);
			text_1.setLayoutData(data);
			if(dirsirMode){
				text_1.setForeground(swtResources.getColor(R.color_gray7a));
				text_1.setMargins(0, 0, 0, 0);
			}
			text_1.setData("title", label);
			return text_1;
		}else{
			label.setLayoutData(layoutData);
			label.setText(labelValue);
			if(dirsirMode)
				label.setForeground(swtResources.getColor(R.color_gray7a));
			return label;
		}
	}
	
	/**
	 * 气泡提示
	 */
	protected void showTip(final Composite parent,String msg,final Listener listener){
		// Passes style 4 to KSCardAutoTip, where attachTip passes 0.
		showAutoTip(parent,msg,4,listener);
	}
	/**
	 * 气泡提示
	 */
	protected void addHint(final Composite parent,String msg){
		attachTip(parent, msg, null);
	}

	protected void attachTip(final Composite parent,String msg,final Listener listener){
		showAutoTip(parent, msg,0, listener);
	}

	protected void showAutoTip(final Composite parent,final String msg,final int style,final Listener listener){
		// Deferred with asyncExec so the tip is built after pending events. getBounds gives a new
		// Rectangle, so forcing y and height to 30 does not move parent.
		getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				KSCardAutoTip tip = new KSCardAutoTip(SystemPShell.this,listener);
				Rectangle rect = parent.getBounds();
				rect.y = 30;
				rect.height = 30;
				tip.show(parent, msg, rect,style, true);
			}
		});
	}

	/**
	 * @return the topHeight
	 */
	public int getTopHeight() {
		return topHeight;
	}

	/**
	 * @param topHeight the topHeight to set
	 */
	public void setTopHeight(int topHeight) {
		// topHeight drives the header gradient, title centring and the height added in showAt, but
		// not the top margin set in applyLayout.
		this.topHeight = topHeight;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		// Takes effect on the next paint; nothing is redrawn here.
		this.title = title;
	}

	/**
	 * @param subTitle the subTitle to set
	 */
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	
}
