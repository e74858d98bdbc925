/*
 * Shows a borderless renewal notice dialog with three stacked panels. The top panel is a red
 * header that paints an icon, a language-dependent text image and a hand-drawn close button. The
 * middle panel is an embedded browser that shows caller-supplied HTML, with its placeholders
 * filled from the remaining-day count. The bottom panel is a footer whose OK button closes the
 * dialog. The header's paint and mouse listeners share closeButtonBounds and closeButtonState:
 * mouse handlers set the state and request a redraw, and painting draws the matching frame and
 * stores the bounds for the next hit test.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class SystemRenewMessage extends Dialog implements ResourceUiInterface {
	private int remainDays;
	private String content;
	/**
	 * Null until the header's first paint, which is why every mouse handler checks for null before
	 * hit-testing; it is in header coordinates.
	 */
	protected Rectangle closeButtonBounds;
	/**
	 * 0 is normal, 1 is hover and 2 is pressed; drawCloseButton uses it directly as the frame
	 * index into the three-frame close image.
	 */
	protected int closeButtonState = 0;
	/**
	 * Leaves content null; createContents skips placeholder replacement when KSUtil.isNotEmpty
	 * rejects it.
	 */
	public SystemRenewMessage(Shell parentShell, int remainDays) {
		super(parentShell);
		this.remainDays = remainDays;
	}
	public SystemRenewMessage(Shell parentShell, int remainDays, String content) {
		super(parentShell);
		this.remainDays = remainDays;
		this.content = content;
	}
	@Override
	protected void setShellStyle(int newShellStyle) {
        // NO_TRIM removes the native title bar and border, so the header supplies its own close
        // button and roundCorners shapes the window edge.
        super.setShellStyle(SWT.NO_TRIM | newShellStyle);
    }
	protected Control createContents(Composite parent){
		final Shell shell = parent.getShell();
		// The fixed size must be set before roundCorners runs at the end, because it builds the
		// clip region from the shell's current bounds.
		shell.setSize(588,407);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(frameUtil.createGridLayout(1));
		parent.setBackgroundMode(SWT.INHERIT_FORCE );
		//最上面提示面板
		Composite topComp = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayout _GridLayout = frameUtil.createGridLayout(2);
		_GridLayout.marginRight = 5;
		_GridLayout.marginLeft = 15;
		topComp.setLayout(_GridLayout);
		GridData topCompGridData = new GridData(GridData.FILL_HORIZONTAL);
		topCompGridData.heightHint = 91;
		topComp.setLayoutData(topCompGridData);
		topComp.setBackground(swtResources.getColor(R.color_redc8));
		topComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent arg0) {
				Composite topComp = (Composite)arg0.widget;
				Rectangle clientArea = topComp.getClientArea();
				GC gc = arg0.gc;
				gc.setFont(swtResources.getFont("微软雅黑",FontResources.f11, SWT.BOLD));
				gc.setForeground(swtResources.getColor(R.color_white));
				//左边图片
				int _x = 23;
				Image leftImg = swtResources.getImage(R.system_tipcircle);
				Rectangle leftImgBounds = leftImg.getBounds();
				// The image is centred vertically with integer division: with a 91-pixel client
				// area and a 40-pixel image, y = (91-40)/2 = 25.
				gc.drawImage(leftImg, _x, (clientArea.height-leftImgBounds.height)/2);
				// Advances past the icon plus a 10-pixel gap, so the text image starts right after
				// it.
				_x += leftImgBounds.width+10;
				//文字图片
				Image textImg = null;
				// Only traditional Chinese picks the Tw image; every other language value falls to
				// the Zn image.
				if(myDao.getLanguage().equals(LanguageType.CHINESETRADITIONAL.getValue())){
					textImg = swtResources.getImage(R.system_renewTw);
				}else{
					textImg = swtResources.getImage(R.system_renewZn);
				}
				Rectangle textImgBounds = textImg.getBounds();
				gc.drawImage(textImg, _x, (clientArea.height-textImgBounds.height)/2);
				//关闭按钮
				int _w = clientArea.width-5;
				Rectangle area = new Rectangle(clientArea.x,clientArea.y,_w,clientArea.height);
				// Bounds are recomputed on every paint, so hit tests follow any change in header
				// width.
				closeButtonBounds = drawCloseButton(gc, R.main_close, closeButtonState, area);
			}
		});
		//鼠标点击事件
		topComp.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDown(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				if(closeButtonBounds!=null && closeButtonBounds.contains(point)){
					Composite topComp = (Composite)e.widget;
					// Pressing only changes the look; the dialog closes in mouseUp, and only if
					// the release is still inside the button.
					closeButtonState = 2;
					topComp.redraw();
				}
			}
			@Override
			public void mouseUp(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				if(closeButtonBounds!=null && closeButtonBounds.contains(point)){
					Composite topComp = (Composite)e.widget;
					closeButtonState = 0;
					topComp.redraw();
					shell.close();
				}
			}
		});
		//鼠标移动事件
		topComp.addMouseMoveListener(new MouseMoveListener(){
			@Override
			public void mouseMove(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				Composite topComp = (Composite)e.widget;
				// The header redraws on every move, even when the state does not change.
				if(closeButtonBounds!=null && closeButtonBounds.contains(point)){
					closeButtonState = 1;
				}else{
					closeButtonState = 0;
				}
				topComp.redraw();
			}
		});
		//鼠标离开事件
		topComp.addMouseTrackListener(new MouseTrackAdapter(){
			@Override
			public void mouseExit(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				// The state is reset whenever the pointer leaves the header with the button
				// not in its normal frame.
				if(closeButtonState != 0){
					Composite topComp = (Composite)e.widget;
					closeButtonState = 0;
					topComp.redraw();
				}
			}
		});
		
		//浏览器面板
		Composite browserComp = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayout browserGridLayout = new GridLayout(1, false);
		browserGridLayout.marginWidth = 0;
		browserGridLayout.marginHeight = 0;
		browserGridLayout.marginLeft = 1;
		browserGridLayout.marginRight = 1;
		browserGridLayout.marginBottom = 1;
		browserComp.setBackground(swtResources.getColor(R.color_grayba));
		browserComp.setLayout(browserGridLayout);
		GridData browserCompGridData = new GridData(GridData.FILL_BOTH);
		browserComp.setLayoutData(browserCompGridData);
		browserComp.setBackground(swtResources.getColor(R.color_white));
		browserComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent arg0) {
				GC gc = arg0.gc;
				Composite browserComp = (Composite)arg0.widget;
				Rectangle clientArea = browserComp.getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_grayba) );
				// The height is clientArea.height rather than height-1, so the bottom edge lands
				// one pixel outside the panel and is not drawn. This leaves the border open where
				// the footer, which uses height-1, draws its own frame.
				gc.drawRectangle(0,0,clientArea.width-1,clientArea.height);
				// Short 3-pixel vertical strokes (y 0 to 2) at both top corners.
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(clientArea.width-1, 0, clientArea.width-1, 2);
			}
		});
		Browser browser = new Browser(browserComp,SWT.NONE);
		GridData browserGridData = new GridData(GridData.FILL_BOTH);
		browser.setLayoutData(browserGridData);
		content = KSUtil.getString(content);
		// Example: with remainDays 7, "{remainDays}" becomes "7" and "{expireTime}" becomes
		// whatever KSUtil.getDate(7) returns.
		if(KSUtil.isNotEmpty(content)){
			content = content.replace("{remainDays}", String.valueOf(remainDays));
			content = content.replace("{expireTime}", KSUtil.getDate(remainDays));
		}
		
		// The body wrapper is applied even when content is empty, so the browser always gets zero
		// margins, hidden scrollbars and the fixed background.
		content = "<body  style=\"overflow:hidden; padding:0px; margin:0px; background:#fcfbfb; \">"+content+"</body>";
		// Attaches a new Menu with no items as the browser's pop-up menu.
		browser.setMenu(new Menu(browser));
		browser.setText(KSUtil.getString(content));
		
		//按钮面板
		Composite bottomComp = new Composite(parent, SWT.NONE);
		GridData bottomCompGridData = new GridData(GridData.FILL_HORIZONTAL);
		bottomCompGridData.heightHint = 36;
		bottomComp.setLayoutData(bottomCompGridData);
		bottomComp.setBackground(swtResources.getColor(R.color_grayf2));
		bottomComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent arg0) {
				GC gc = arg0.gc;
				Composite bottomComp = (Composite)arg0.widget;
				Rectangle clientArea = bottomComp.getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_grayba) );
				gc.drawRectangle(0,0,clientArea.width-1,clientArea.height-1);
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(clientArea.width-1, 0, clientArea.width-1, 2);
			}
		});
		GridLayout bottomCompGridLayout = new GridLayout(2, false);
		bottomCompGridLayout.marginRight = 10;
		bottomComp.setLayout(bottomCompGridLayout);
		// The empty label fills the spare width of the two-column layout, pushing the OK button to
		// the right.
		Label l = projectGuiUtil.createLabel(bottomComp);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		KSArrowBtn okBtn = new KSArrowBtn(bottomComp, SWT.NONE);
		okBtn.setLabel(Messages.base_ok);
		okBtn.setHitArea(null);
		okBtn.setForeground(swtResources.getColor(R.color_black) );
		okBtn.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Dialog.close, whereas the header's close button calls shell.close.
				close();
			}
		});
		// 提示
		String versions_rebeco = Messages.versions_rebeco;
		
		// Called after the layout and the fixed shell size are set, so the region matches the
		// final bounds.
		roundCorners();
		frameUtil.centerShell(shell);

		return parent;
	}
	
	/**
	 * The close image holds three equal frames side by side. For a 60-pixel-wide image each frame
	 * is 20 pixels, and state 1 copies source x 20..39. The returned rectangle is the drawn frame
	 * at y 0.
	 */
	private Rectangle drawCloseButton(GC gc,String imgPath,int state,Rectangle area){
		Image closeButtonImg = swtResources.getImage(imgPath);
		int _imgWidth = closeButtonImg.getBounds().width/3;
		int imgHeight = closeButtonImg.getBounds().height;
		int _x = area.width-_imgWidth;
		Rectangle rect = new Rectangle(_x,0,_imgWidth,imgHeight);
		gc.drawImage(
				closeButtonImg, 
				_imgWidth*state, 0, _imgWidth, imgHeight,
				_x, 0, _imgWidth, imgHeight);
		return rect;
	}
	
	/**
	 * Starts from the full shell rectangle and removes three pixels in an L shape at each corner.
	 * For the top-left, that is (0,0), (1,0) and (0,1). Subtracted rectangles that reach past the
	 * bounds have no effect beyond them.
	 */
	public void roundCorners(){
		Region region = new Region(getShell().getDisplay());
		Rectangle bounds = getShell().getBounds();
		int w = bounds.width;
		int h = bounds.height;
		region.add(0, 0, w, h);
		// 切除各个圆角
		region.subtract(0, 0, 2, 1);
		region.subtract(0, 1, 1, 1);
		region.subtract(w-1, h-2, 2, 2);
		region.subtract(w-2, h-1, 1, 1);
		region.subtract(0, h-2, 1, 2);
		region.subtract(1, h-1, 1, 1);
		region.subtract(w-2, 0, 2, 1);
		region.subtract(w-1, 1, 1, 1);
		getShell().setRegion(region);
		region.dispose();
		region = null;
	}
	
	
	@Override
	public void initData() {
		
	}
	
	@Override
	public void refreshSkin() {
		
	}
	@Override
	public boolean saveOrUpate() {
		return false;
	}
}
