/*
 * Shows a borderless popup with the weibo emoticon sheet and inserts the chosen emoticon's text
 * into a message box. Each paint stretches a background image across the width, draws a "default
 * expression" tab and, while that tab is selected, the emoticon sheet below it. The paint handler
 * records the sheet's top-left in contentOrigin. The mouse handlers subtract contentOrigin to get
 * sheet-relative points, so they depend on a paint having set it. A hit changes the cursor on
 * move; on click it appends the emoticon's text and closes the popup.
 */
package cn.jalsavel.cs.weibo;

import cn.jalsavel.cs.micro.KSMessagePant;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.main.message.KSCustomizeEmoticon;
import cn.jalsavel.main.message.KSEmoticonBase;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Shell;

public class KSWeiboEmoticon extends KSEmoticonBase {

	/**
	 * Its styled text receives the selected emoticon's text.
	 */
	private KSMessagePant messagePant;

	/** 默认表情标签所在的矩形块 **/
	private Rectangle selectionRect;
	
	/** 分组是否选择变量 **/
	private int selectedState = 1;
	
	private Rectangle  hoverRect;
	
	private int selectedIndex= 0;
	
	/**
	 * Top-left of the emoticon sheet inside the popup, reset on every paint: x 8, y 5 below the
	 * tab image.
	 */
	Point contentOrigin;
	
	//当前处于选择状态的客户表情组
	private KSCustomizeEmoticon customEmoticon;
	
	public KSWeiboEmoticon(Shell parentShell, KSMessagePant messagePant) {
		// TOOL with NO_TRIM gives a frameless popup; DOUBLE_BUFFERED avoids flicker from the
		// layered drawing.
		super(parentShell, SWT.TOOL|SWT.NO_TRIM|SWT.DOUBLE_BUFFERED);
		this.messagePant = messagePant;
		initUi();
	}
	
	/**
	 * SWT's Shell rejects subclasses by default; the empty override allows this one.
	 */
	@Override
	protected void checkSubclass() {
		
	}
	
	private void initUi() {
		// Width is fixed at 451; height follows the background image so it is never stretched
		// vertically.
		setSize(451, swtResources.getImage(R.main_emBack).getBounds().height);

		GridLayout layout = new GridLayout(1, false);
		// The 30-pixel top margin leaves room for the painted tab above any laid-out children.
		layout.marginTop = 30;
		layout.marginBottom = 1;
		this.setLayout(layout);
		
		// Must follow setSize, because the shape is cut from the current bounds.
		applyShapeRegion();
		addListeners();
	}
	
	
	private void addListeners() {
		// The sheet image is looked up once and reused by every paint.
		final String path=swtResources.getKSGcWeiboFrom(R.weibo_2018new_aini_org).getPath();
		final Image weiboImage=swtResources.getImage(path);
		
		
		addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				Image emBack = swtResources.getImage(R.main_emBack);
				Rectangle bounds = getClientArea();
				
				GC gc = e.gc;
				int startx = 0;
				int starty = 0;
				int width = bounds.width;
				int height = bounds.height;
				int baseWidth = 10;
				// Three-slice drawing: a 10-pixel left cap, tiled middle slices, then a 10-pixel
				// right cap. With a 451-pixel image and a 451-pixel client width, remainWidth and
				// availWidth are both 431, so one full slice is drawn, remain is 0, and the right
				// cap lands at x 441.
				gc.drawImage(emBack, 0, 0, baseWidth, height, startx, starty, baseWidth, height);
				int remainWidth = width - baseWidth * 2;
				int round = remainWidth / (emBack.getBounds().width - baseWidth * 2);
				int dx = startx + baseWidth;
				int availWidth = emBack.getBounds().width - baseWidth * 2;
				for (int i = 0; i < round; i++) {
					gc.drawImage(emBack, baseWidth, 0, availWidth, height, dx, starty, availWidth, height);
					dx += availWidth;
				}
				// Covers the width left over after whole slices with a partial slice.
				int remain = remainWidth % availWidth;
				if (remain > 0) {
					gc.drawImage(emBack, baseWidth, 0, remain, height, dx, starty, remain, height);
					dx += remain;
				}
				gc.drawImage(emBack, emBack.getBounds().width - baseWidth, 0, baseWidth, height, dx, starty, baseWidth, height);
				
				//默认表情标签
				Image selBack = swtResources.getImage(R.main_emSel);
				int sx=10,sy=10;
				Rectangle rect = selBack.getBounds();
				// Stores the tab's bounds from this paint.
				selectionRect = new Rectangle(sx, sy, rect.width, rect.height);
				gc.drawImage(selBack, sx, sy);
				
				String str = Messages.base_defaultexpression;
				Point selSize = gc.textExtent(str);
				// Centers the label text inside the tab image; the -2 below lifts it slightly.
				int ticketX = (rect.width - selSize.x) / 2;
				int ticketY = (rect.height - selSize.y) / 2;
				Color oldColor = gc.getForeground();
				// selectedState starts at 1, so the tab text is white and the sheet is drawn.
				if(selectedState == 1) {
					gc.setForeground(swtResources.getColor(R.color_white));
				}
				gc.drawString(str, ticketX + sx, ticketY + sy - 2, true);
				gc.setForeground(oldColor);
				
				int y0 = sy + selBack.getBounds().height + 5;
				int x0 = 8;
				contentOrigin = new Point(x0, y0);
				if(selectedState == 1) {
					gc.drawImage(weiboImage, x0,y0);
				}
			}
		});
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point p = new Point(e.x - contentOrigin.x, e.y - contentOrigin.y);
				KSGcFrom fromWeibo = swtResources.getWeiBoFrom(p);
				if(fromWeibo != null) {
					KSStyleText messageText = messagePant.getStyleText();
					messageText.setFocus();
					// Appends the text at the end, then moves the caret there before the popup
					// closes.
					messageText.append(KSUtil.getString(fromWeibo.getText()));
					SWTUtil.setTextFocusToLast(messageText);
					close();
				}
			}
		});
		
		addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				Point p = new Point(e.x - contentOrigin.x, e.y - contentOrigin.y);
				KSGcFrom fromWeibo = swtResources.getWeiBoFrom(p);
				if(fromWeibo != null) {
					setCursor(swtResources.getCursor(KS.HAND));
				} else {
					// A null cursor restores the default cursor outside any emoticon.
					setCursor(null);
				}
			}
		});
		
		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				setCursor(null);
			}
		});
	}
	
	/**
	 * Cuts single pixels from each corner to round the window: 3, 2 and 1 pixels on the first rows
	 * at top-left, 4 and 2 at the other corners.
	 */
	private void applyShapeRegion() {
		Region region = new Region(getDisplay());
		int width = getBounds().width;
		int height = getBounds().height;
		region.add(0, 0, width, height);
		region.subtract(0, 0, 3, 1);
		region.subtract(0, 1, 2, 1);
		region.subtract(0, 2, 1, 1);
		region.subtract(width - 1, height - 4, 1, 4);
		region.subtract(width - 2, height - 2, 1, 2);
		region.subtract(0, height - 4, 1, 4);
		region.subtract(1, height - 2, 1, 2);
		region.subtract(width - 4, 0, 4, 1);
		region.subtract(width - 2, 1, 2, 1);
		
		setRegion(region);
		region.dispose();
		region = null;
	}
	
	public Shell asShell() {
		return this;
	}

	/** 根据坐标显示表情框 **/
	public void showAt(boolean show, int x, int y){
		// Places the popup so its bottom edge sits at y; for y 600 and a 300-pixel client height,
		// the top goes to 300. When hiding, the location is left unchanged.
		if(show){
			this.setLocation(x, y - this.getClientArea().height);
		}
		// The disposed checks keep a closed popup from being shown or activated.
		if(this!=null && !this.isDisposed()) setVisible(show);
		if(this!=null && !this.isDisposed()) setActive();
	}
	
}
