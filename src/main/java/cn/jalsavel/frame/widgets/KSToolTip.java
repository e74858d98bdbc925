/*
 * Builds a tooltip window with a painted title strip, a custom-drawn close button, trimmed corners
 * and a body that subclasses fill through fillContent. When the tooltip opens,
 * createToolTipContentArea reads the version setting to choose between a plain gradient style and
 * an image-based style, stored in dirsirMode. It then lays out the header and body and attaches
 * the paint, mouse and resize listeners. The paint listener records where the close button was
 * drawn, and the mouse listeners use that rectangle and closeButtonState to redraw hover and press
 * states and to close the content. showAtAnchor places the window near the lower-right of the
 * display.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.main.dialoglist.KSVistorTip;
import cn.jalsavel.main.status.SystemAlertDialog;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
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
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public abstract class KSToolTip extends DefaultToolTip implements ResourceUiInterface {

	/**
	 * Layout data for the header; when null, a full-width default with a height hint of 30 is
	 * created when the content is built.
	 */
	private GridData headerLayoutData;
	/**
	 * Only the four-argument constructor sets this; showAtAnchor falls back to showing at (0, 0)
	 * while it is null.
	 */
	private Control anchorControl;
	/** 区分工号模式系统版本*/
	protected String mainVersion;
	/** 工号模式提示框样式*/
	protected boolean dirsirMode = false;

	/**
	 * Header composite: all of its visuals (strip, title text, close button) are drawn by the
	 * paint listener, not by child widgets.
	 */
	private Composite headerArea;//顶部装饰元素容器
	private Composite topBar; //顶部之外的内容容器

	private Rectangle closeButtonBounds;//关闭按钮的位置
	/**
	 * Also picks the frame of the close image strip: 0, 1 or 2 times the frame width is the source
	 * x offset.
	 */
	private int closeButtonState = 0;//按钮状态 : 0正常 1鼠标经过 2鼠标按下
	/**
	 * Height of the gradient fill and the band used to vertically centre the title text; the
	 * header itself is hinted to 30.
	 */
	int headerHeight = 29;//顶部背景条高度

	private String message = Messages.system_alert_message;
	/**
	 * When non-empty, the image-based style draws it on the right and adds a second line of
	 * visitor text.
	 */
	private String extraInfo = null;

	/**
	 * Set to the composite JFace passes in, so disposing it closes the visible tip and
	 * isContentGone reports it.
	 */
	protected Composite contentArea;//内容区域

	/**
	 * Compared by equality with specific dialog classes to vary the header background, title font,
	 * icon and close image.
	 */
	private Class tipClass;

	/**
	 * Assumed tooltip size, used only by showAtAnchor for positioning; it does not size the
	 * window.
	 */
	private int tipWidth = 320;
	private int tipHeight = 200;


	
	/**
	 * Leaves the layout data and tip class null, so the default header layout and the generic
	 * style branches apply.
	 */
	public KSToolTip(Control control,int style) {
		this(control, style, null, null);
	}
	
	/**
	 * Calls the manual-activation constructor with false, then stores the anchor, header layout
	 * data and tip class.
	 */
	public KSToolTip(Control control,int style,
			GridData layoutData,Class tipClass) {
		this(control,style,false);
		this.anchorControl = control;
		this.headerLayoutData = layoutData;
		this.tipClass = tipClass;
	}
	/**
	 * 
	 * @param control
	 * @param style
	 * @param manualActivation 是否手动激活提示框
	 */
	public KSToolTip(Control control,int style,boolean manualActivation) {
		// Passes the style argument to the parent. The
		// anchor and tip class stay null with this constructor.
		super(control,style,manualActivation);
	}

	/**
	 * Called by JFace each time the tip opens, and it rebuilds everything inside the given
	 * composite. The style flag must be settled first, because initHeaderLayout, the painter and
	 * the region choice all read it.
	 */
	@Override
	protected Composite createToolTipContentArea(Event event, Composite composite) {
		contentArea = composite;
		this.setBackgroundColor(swtResources.getColor(R.color_white));
		/** 1 加载系统版本信息*/
		mainVersion = myDao.getBaseConfigValue("mainver");
		// Either the version setting or the active skin name switches on the image-based style.
		// The flag is only ever set to true here and never reset.
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainVersion) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
			dirsirMode = true;
		}
		composite.setLayout(frameUtil.createGridLayout(1));
		// Double buffering avoids flicker, since the header is fully repainted on every hover and
		// press change.
		headerArea = new Composite(composite, SWT.DOUBLE_BUFFERED);
		if (headerLayoutData == null) {
			headerLayoutData = new GridData(GridData.FILL_HORIZONTAL);
			headerLayoutData.heightHint = 30;
		}
		headerArea.setLayoutData(headerLayoutData);
		Color topBarBackground = swtResources.getColor(SKINR.system_topBback);
		// Must run after headerArea exists, because it sets that composite's background and
		// layout.
		initHeaderLayout(topBarBackground);
		topBar = new Composite(composite, SWT.NONE);
		topBar.setBackground(topBarBackground);
		GridData topLayData = new GridData(SWT.FILL,SWT.FILL,true,true);
		topBar.setLayoutData(topLayData);
		// The body composite gets the top-bar background and fills the remaining space before the
		// subclass adds its widgets.
		fillContent(topBar);
		bindListeners(composite);
		// The first clipping region is applied here; the resize listener reapplies it whenever the
		// bounds change.
		if(dirsirMode){
			applyDirsirRegion();
		}else {
			applyDefaultRegion();
		}
		return composite;
	}

	/**
	 * 填充顶部之外区域的内容
	 */
	public abstract void fillContent(Composite parent);

	/**
	 * The top margin pushes any header children below the painted strip. The visitor tip uses the
	 * height of its background image, and every other case uses 30.
	 */
	private void initHeaderLayout(Color topBackground){
		GridLayout headGl = frameUtil.createGridLayout(1);
		if(dirsirMode){
			if(KSVistorTip.class.equals(tipClass)){
				headGl.marginTop = swtResources.getImage(DirSkinRName.getInstance().dirsir_visback).getBounds().height;
			}else {
				headGl.marginTop = 30;
			}
			// Only the system alert variant gets a blue header in the image-based style; other
			// tips keep the composite's default.
			if(SystemAlertDialog.class.equals(tipClass)){
				headerArea.setBackground(swtResources.getColor(R.color_blue7a));
			}
			headGl.marginBottom = 1;
		}else {
			headerArea.setBackground(topBackground);
			headGl.marginTop = 30;
			headGl.marginBottom = 3;
		}
		headGl.marginLeft = 1;
		headGl.marginRight = 1;
		headerArea.setLayout(headGl);
	}

	private void bindListeners(final Composite parent){
		// Repaints the whole header on each request: background, corner pixels, text and the close
		// button in its current state.
		this.headerArea.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setFont(ResourceUiInterface.swtResources.getFont(FontResources.f9, SWT.NORMAL));
				Rectangle client = headerArea.getClientArea();
				
				// The original colours are saved so they can be restored before the text drawing,
				// which relies on the GC's starting foreground.
				Color oldForeground = e.gc.getForeground();
				Color oldBackground = gc.getBackground();
				
				Color borderColor = swtResources.getColor(SKINR.system_topFback);
				Color gradColor = swtResources.getColor(SKINR.system_topBback);
				gc.setForeground(borderColor);
				gc.setBackground(gradColor);
				int w = client.width ;

				// In the image-based style the system alert gets no background image and relies on
				// the blue header background.
				if(dirsirMode){
					if(!SystemAlertDialog.class.equals(tipClass)){
						//非系统警告框
						gc.drawImage(swtResources.getImage(DirSkinRName.getInstance().dirsir_visback),1,1);
					}
				}else {
					gc.fillGradientRectangle(1, 1, w, headerHeight, true);
				}

				gc.setForeground(swtResources.getColor(SKINR.system_frame));
				// Draws single pixels in the frame colour at each corner to outline the rounded
				// edges, except in the version where mainVersion names that mode.
				if(!PcConstant.KSMIANVER.DIRSIR.name().equals(mainVersion)) {
					gc.drawLine(1, 1, 2, 1);
					gc.drawLine(0, 2, 1, 2);
					gc.drawLine(0, 3, 0, 3);
					gc.drawLine(client.width - 3, 1, client.width - 2, 1);
					gc.drawLine(client.width - 2, 2, client.width - 1, 2);
					gc.drawLine(client.width - 1, 3, client.width - 1, 3);
					gc.drawLine(0, 4, 0, 4);
					gc.drawLine(client.width - 4, 1, client.width - 4, 1);
					gc.drawLine(client.width - 1, 4, client.width - 1, 4);
					gc.drawLine(1, client.height - 4, 1,client.height - 4);
					gc.drawLine(1, client.height - 3, 2,	client.height - 3);
					gc.drawLine(2, client.height - 2, 3,	client.height - 2);
					gc.drawLine(client.width - 4, client.height - 2,	client.width - 3,	client.height - 2);
					gc.drawLine(client.width - 3, client.height - 3,	client.width - 2,	client.height - 3);
					gc.drawLine(client.width - 2, client.height - 4,	client.width - 2,	client.height - 4);
				}

				gc.setBackground(oldBackground);
				gc.setForeground(oldForeground);

				int messageX = 15;//文字的坐标X
				int messageY = 0;
				if(dirsirMode){
					Font oldFont = gc.getFont();
					// The alert variant draws white text after an optional icon. The icon is
					// centred in 30 px, and the text starts 2 px after it.
					if(SystemAlertDialog.class.equals(tipClass)){
						gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1", FontResources.f9, SWT.NORMAL));
						gc.setForeground(swtResources.getColor(R.color_white));
						Image messageImage = swtResources.getImage(R.main_ksAnti);
						messageX -= 5;
						if(messageImage != null){
							Rectangle boundImg = messageImage.getBounds();
							gc.drawImage(messageImage, messageX, (30 - boundImg.height) / 2);
							messageX += boundImg.width + 2;//后面的文字前面就空两个像素
						}
					}else{
						gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1",FontResources.f10, SWT.BOLD));
					}
					//绘制浮窗第一行的状态信息
					Point ppt = gc.textExtent(message);
					String currentMessage = message;
					// With extra info, the main message is shortened to fit beside it. For
					// example, with w=320 and extra info 80 px wide, avWidth = 320-30-30-80 = 180.
					if(extraInfo!=null && !"".equals(extraInfo)){
						gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1",FontResources.f9, SWT.NORMAL));
						ppt = gc.textExtent(extraInfo);
						int avWidth = w - 30 - 30 - ppt.x;
						currentMessage = frameUtil.shortenText(gc, currentMessage, avWidth);
						messageY = 12;
					}else{
						messageY = (headerHeight - ppt.y)/2;
					}
					gc.drawString(currentMessage, messageX, messageY,true);
					// The second line starts 14 px below the first; ppt here is the extent of
					// whichever text was measured last.
					messageY += ppt.y + 14;
					
					if(extraInfo!=null && !"".equals(extraInfo)){
						String visitorInfo = Messages.visitor_tiInfo;
						gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1",FontResources.f9, SWT.BOLD));
						Point visPpt = gc.textExtent(visitorInfo);
						gc.drawString(visitorInfo, messageX, messageY,true);
						//绘制右侧的附加信息
						gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1",FontResources.f9, SWT.NORMAL));
						messageY = 12;
						gc.setForeground(swtResources.getColor(R.color_green0));
						ppt = gc.textExtent(extraInfo);
						// Right-aligns the extra info 40 px from the right edge; at w=320 with an
						// 80 px width it starts at x=200.
						messageX = w - 40 - ppt.x;
						gc.drawString(extraInfo, messageX, messageY,true);
						gc.setForeground(oldForeground);
					}
					gc.setFont(oldFont);
					messageY = (headerHeight - ppt.y)/2;
				}else{
					//绘制浮窗顶部标题
					Point tipMsgPpt = gc.textExtent(message);
					messageY = (headerHeight - tipMsgPpt.y)/2;
					gc.drawString(message, messageX, messageY,true);
					messageX += tipMsgPpt.x + 20;
				}
				/** 绘制右侧关闭按钮 */
				Image newCloseImage = null;
				if(dirsirMode){
					if(SystemAlertDialog.class.equals(tipClass)){
						newCloseImage = swtResources.getImage(SKINR.mainImg_systemCls);
					}else {
						newCloseImage = swtResources.getImage(DirSkinRName.getInstance().mainImg_tipcls);
					}
				}else {
					newCloseImage = swtResources.getImage(SKINR.mainImg_systemCls);
				}
				// The close image is treated as three equal frames side by side (normal, hover,
				// pressed). A 45 px wide image gives closeW=15, and the hover state draws source x
				// 15.
				int closeW = newCloseImage.getBounds().width / 3;
				int closeH = newCloseImage.getBounds().height;
				int closeX = w - closeW - 10;
				int closeY = 5;
				
				// Records the hit rectangle used by the mouse listeners; it stays null until the
				// first paint.
				closeButtonBounds = new Rectangle(closeX, closeY, closeW, closeH);
				gc.drawImage(newCloseImage,closeW*closeButtonState,0,closeW,closeH,closeX,closeY, closeW, closeH);
			}
		});
		// Regions are built from the current bounds, so they must be rebuilt after each resize or
		// the trimmed corners would be misplaced.
		parent.addControlListener(new ControlAdapter(){
			@Override
			public void controlResized(ControlEvent e) {
				if(dirsirMode){
					applyDirsirRegion();
				}else {
					applyDefaultRegion();
				}
			}
		});

		// Leaving the header clears any hover or pressed look; the redraw happens only when the
		// state actually changes.
		this.headerArea.addMouseTrackListener(new MouseTrackAdapter(){
			public void mouseExit(MouseEvent e) {
				if(closeButtonState!=0){
					closeButtonState = 0;
					headerArea.redraw();
				}
			}
			public void mouseHover(MouseEvent e) {
			}
		});

		// Every move inside the button sets state 1 and redraws, so a pressed state switches back
		// to hover when the mouse moves.
		this.headerArea.addMouseMoveListener(new MouseMoveListener(){
			@Override
			public void mouseMove(MouseEvent e) {
				Point targetPt = new Point(e.x,e.y);
				if(closeButtonBounds!=null && closeButtonBounds.contains(targetPt)){
					closeButtonState = 1;
					headerArea.redraw();
				}else if(closeButtonState!=0){
					closeButtonState = 0;
					headerArea.redraw();
				}
			}
		});

		this.headerArea.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e) {
				Point targetPt = new Point(e.x,e.y);
				if(closeButtonBounds!=null && closeButtonBounds.contains(targetPt)){
					closeButtonState = 2;
					headerArea.redraw();
				}
			}
			// Releasing inside the button closes the tip by disposing the content composite.
			// Releasing outside leaves the state for the next move or exit to reset.
			public void mouseUp(MouseEvent e) {
				Point targetPt = new Point(e.x,e.y);
				if(closeButtonBounds!=null && closeButtonBounds.contains(targetPt)){
					closeButtonState = 0;
					contentArea.dispose();
				}
			}
		});

	}
	
	/**
	 * Clips the content composite to its bounds minus a 2-pixel notch at each corner, giving
	 * slightly rounded edges.
	 */
	public void applyDirsirRegion() {
		Region gmRegion = new Region(contentArea.getDisplay());
		Rectangle dBound = contentArea.getBounds(); 
		int w = dBound.width;
		int h = dBound.height;
		gmRegion.add(0, 0, w, h);
		gmRegion.subtract(0, 0, 2, 1);
		gmRegion.subtract(0, 1, 1, 1);
		
		gmRegion.subtract(w - 1, h - 2, 2, 2);
		gmRegion.subtract(w - 2, h - 1, 1, 1);
		

		gmRegion.subtract(0, h - 2, 1, 2);
		gmRegion.subtract(1, h - 1, 1, 1);

		

		gmRegion.subtract(w - 2, 0, 2, 1);
		gmRegion.subtract(w - 1, 1, 1, 1);
		
		// The region object is disposed right after it is assigned.
		contentArea.setRegion(gmRegion);
		gmRegion.dispose();
		gmRegion = null;
	}


	/**
	 * Same as the image-based version but with a deeper notch of 4, 2, 1 and 1 pixels per row,
	 * matching the corner pixels drawn in the header.
	 */
	private void applyDefaultRegion() {
		Region gmRegion = new Region(contentArea.getDisplay());
		Rectangle dBound = contentArea.getBounds(); 
		int w = dBound.width;
		int h = dBound.height;
		gmRegion.add(0, 0, w, h);
		gmRegion.subtract(0, 0, 4, 1);
		gmRegion.subtract(0, 1, 2, 1);
		gmRegion.subtract(0, 2, 1, 1);
		gmRegion.subtract(0, 3, 1, 1);
		
		gmRegion.subtract(w - 1, h - 4, 1, 4);
		gmRegion.subtract(w - 2, h - 2, 1, 2);
		gmRegion.subtract(w - 3, h - 1, 1, 1);
		gmRegion.subtract(w - 4, h - 1, 1, 1);
		

		gmRegion.subtract(0, h - 4, 1, 4);
		gmRegion.subtract(1, h - 2, 1, 2);
		gmRegion.subtract(2, h - 1, 1, 1);
		gmRegion.subtract(3, h - 1, 1, 1);

		

		gmRegion.subtract(w - 4, 0, 4, 1);
		gmRegion.subtract(w - 2, 1, 2, 1);
		gmRegion.subtract(w - 1, 2, 1, 1);
		gmRegion.subtract(w - 1, 3, 1, 1);
		
		contentArea.setRegion(gmRegion);
		gmRegion.dispose();
		gmRegion = null;
	}

	/**
	 * 显示在屏幕右下角的位置
	 */
	public void showAtAnchor() {
		// Without an anchor, the tip is shown at (0, 0) relative to its control.
		if (anchorControl == null) {
			this.show(new Point(0, 0));
			return;
		}
		// Uses the display's client area. For example, 1920x1080 gives offsets 1920-320-15=1585
		// and 1080-200-20=860, clamped to zero on tiny screens.
		Rectangle dBound = anchorControl.getDisplay().getClientArea();
		
		int screenW = dBound.width;
		int screenH = dBound.height;
		
		int offsetX = screenW - tipWidth - 15;
		int offsetY = screenH - tipHeight - 20;
		if(offsetX<0){
			offsetX = 0;
		}
		if(offsetY<0){
			offsetY = 0;
		}
		
		// JFace's show takes a point relative to the control. Converting display (0, 0) into
		// control coordinates and adding the offsets places the tip at that screen position.
		Point location = anchorControl.toControl(0, 0);
		location.x+=offsetX;
		location.y+=offsetY;
		this.show(location);
	}

	/**
	 * The resource lifecycle hooks are empty, and saveOrUpate always returns false.
	 */
	@Override
	public void refreshSkin() {}

	@Override
	public void initData() {}

	@Override
	public boolean saveOrUpate() {return false;}
	
	/**
	 * True both before the content has been created and after it has been closed.
	 */
	public boolean isContentGone(){
		if(contentArea==null){
			return true;
		}
		return contentArea.isDisposed();
	}
	
	/**
	 * Closes an open tip from outside; does nothing if the content was never created.
	 */
	public void disposeContent(){
		if(contentArea!=null){
			contentArea.dispose();
		}
	}
	
	/**
	 * Returns null once the content is gone, so callers must check before using the display.
	 */
	public Display getContentDisplay(){
		if(contentArea!=null && !contentArea.isDisposed()){
			return contentArea.getDisplay();
		}
		return null;
	}
	

}
