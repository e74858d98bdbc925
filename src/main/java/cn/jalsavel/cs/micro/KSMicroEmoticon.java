/*
 * Shows an emoticon picker shell with two tabs. The default tab is painted directly: a single
 * smiley grid image. The custom tab is a child panel, created the first time it is needed. The
 * paint listener draws the stretched background, both tab headers and the grid, and stores the tab
 * rectangles and the grid origin in fields that the mouse listeners read later. Clicking a tab
 * flips the two active flags, refreshes the panels and redraws. Releasing the mouse over a grid
 * cell appends that cell's text to the message pane's styled text and closes the picker.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.frame.listener.MouseClickListener;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Shell;

/*
 * 表情选择窗口
 */
public class KSMicroEmoticon extends KSEmoticonBase{

	/**
	 * Message pane whose styled text receives the chosen emoticon text; it is also handed to the
	 * custom panel each time that panel is shown.
	 */
	private KSMessagePant messagePant;
	/**
	 * Tab header rectangles in client coordinates, assigned during painting; the click listener
	 * checks them for null because nothing sets them before the first paint.
	 */
	private Rectangle defaultTabBounds, customTabBounds;
	/**
	 * The tab flags use 1 for active and 0 for inactive, and the click handler always sets one to
	 * 1 and the other to 0.
	 */
	private int defaultTabActive = 1;//默认选项卡激活
	private int customTabActive = 0;//自定义选项卡是否激活
	/**
	 * Created on the first switch to the custom tab, then reused and only hidden when the default
	 * tab is selected.
	 */
	private KSCustomizeEmoticon customEmoticon;
	/**
	 * Top-left corner of the smiley grid, rewritten on every paint; mouse coordinates are shifted
	 * by it before the cell lookup.
	 */
	Point gridOrigin;
	
	public KSMicroEmoticon(Shell parentShell, KSMessagePant messagePant) {
		super(parentShell, SWT.DOUBLE_BUFFERED | SWT.NO_TRIM | SWT.TOOL);
		this.messagePant = messagePant;
		initialize();
		
	}

	/**
	 * Initialize the shell
	 */
	private void initialize() {
		// Height is taken from the background image so the painted background fills the shell
		// vertically; width is fixed at 451.
		Image image = swtResources.getImage(R.main_emBack);
		setSize(451, image.getBounds().height);
		GridLayout gridLayout = new GridLayout(1, false);
		// The top margin pushes the custom panel below the painted area where the tab headers are
		// drawn.
		gridLayout.marginTop = 30;
		gridLayout.marginBottom = 1;
		setLayout(gridLayout);
		
		// Must run after setSize, because the corner region is computed from the current bounds.
		this.applyRoundedCorners();//设置圆角
		
		//设置监听
		this.setupListeners();
	}
	
	/**
	 * Shows or hides the custom panel to match the active tab, then calls layout() so the grid
	 * layout places a newly created or re-shown panel.
	 */
	private void refreshPanels() {
		if (this.customTabActive == 1) {
			if (this.customEmoticon == null) {
				this.customEmoticon = new KSCustomizeEmoticon(this, SWT.NONE);
				GridData gridData = new GridData(GridData.FILL_BOTH);
				this.customEmoticon.setLayoutData(gridData);
			}
			this.customEmoticon.setMessagePant(this.messagePant);
			this.customEmoticon.setVisible(true);
		}else{
			//隐藏自定义表情
			if(this.customEmoticon != null) this.customEmoticon.setVisible(false);
		}
		this.layout();
	}
	
	/**
	 * 添加设置圆角
	 */
	private void applyRoundedCorners() {
		// Starts from a region covering the whole shell and subtracts small stepped blocks at each
		// corner, for example 3, 2 and 1 pixels from the first three rows at the top-left, so the
		// corners look rounded.
		Region shellRgn = new Region(getDisplay());
		int width = this.getBounds().width;
		int height = this.getBounds().height;
		shellRgn.add(0, 0, width, height); // base shape of the shell
		/* Now for the bounding rectangles at four corners.
		 * A bounding rectangle is created at corner and then 
		 * subtracted from base shell to carve out a round corner. */
		// top-left corner
		shellRgn.subtract(0, 0, 3, 1);
		shellRgn.subtract(0, 1, 2, 1);
		shellRgn.subtract(0, 2, 1, 1);
		// bottom-right corner
		shellRgn.subtract(width - 1, height - 4, 1, 4);
		shellRgn.subtract(width - 2, height - 2, 1, 2);
		// bottom-left corner
		shellRgn.subtract(0, height - 4, 1, 4);
		shellRgn.subtract(1, height - 2, 1, 2);
		// top-right corner
		shellRgn.subtract(width - 4, 0, 4, 1);
		shellRgn.subtract(width - 2, 1, 2, 1);
		setRegion(shellRgn);
		shellRgn.dispose();
		shellRgn = null;
	}
	
	private void setupListeners() {
		// The grid image is resolved once, through the path of the smile resource entry, and
		// captured by the paint listener.
		final String path = swtResources.getKSGcFrom(R.microSmilies_smile).getPath();
		final Image smileImage = swtResources.getImage(path);
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				//绘制背景图
				Image bgImage = swtResources.getImage(R.main_emBack);
				Rectangle rect = KSMicroEmoticon.this.getClientArea();
				GC gc = e.gc;
				int x = 0, y = 0;
				int width = rect.width;
				int height = rect.height;
				// Draws the background in three slices: a 10 px left cap, a tiled middle strip and
				// a 10 px right cap. For a 451 px client area and a 120 px image, conWidth is 431
				// and stretchWidth is 100, giving 4 tiles plus a 31 px remainder, so the right cap
				// starts at x = 441.
				int capStripe = 10;
				gc.drawImage(bgImage, 0, 0, capStripe, height, x, y, capStripe, height);
				int conWidth = width - 2 * capStripe;
				int stretchWidth = bgImage.getBounds().width - 2 * capStripe;
				int nRectangles = conWidth / stretchWidth; //可以容纳几个stretchWidth
				x = x + capStripe;
				for(int i = 0; i < nRectangles; i++){
					gc.drawImage(bgImage, capStripe, 0, stretchWidth, height, x, y, stretchWidth, height);
					x = x + stretchWidth;
				}
				int remains = conWidth % stretchWidth; //剩余距离
				if (remains > 0) {
					gc.drawImage(bgImage, capStripe, 0, remains, height, x, y, remains, height);
					x = x + remains;
				}
				gc.drawImage(bgImage, bgImage.getBounds().width - capStripe, 0, capStripe, height, x, y, capStripe, height);

				//绘制选项卡
				Image emSelBg = swtResources.getImage(R.main_emSel);
				
				// w is the x and l the y of the current tab header; the second tab is drawn 10 px
				// to the right of the first.
				int w = 10, l = 10;
				Rectangle emSelRect = emSelBg.getBounds();
				gc.drawImage(emSelBg, w, l);
				KSMicroEmoticon.this.defaultTabBounds = new Rectangle(w, l, emSelRect.width, emSelRect.height);
				String defaultTipText = Messages.base_defaultexpression;
				// The label is centred inside the tab image and then nudged 2 px up.
				Point defaultTextPoint = gc.textExtent(defaultTipText);
				int defaultTextX = (emSelRect.width - defaultTextPoint.x) / 2;
				int defaultTextY = (emSelRect.height - defaultTextPoint.y) / 2;

				// Active tabs draw their label in white; the original foreground is restored after
				// each label so later drawing is unaffected.
				Color oldForeground = gc.getForeground();
				if (KSMicroEmoticon.this.defaultTabActive == 1) {
					gc.setForeground(swtResources.getColor(R.color_white));
				}
				
				gc.drawString(defaultTipText, defaultTextX + w, defaultTextY + l-2, true);
				gc.setForeground(oldForeground);

				w += emSelRect.width + 10;
				gc.drawImage(emSelBg, w, l);
				if (KSMicroEmoticon.this.customTabActive == 1) {
					gc.setForeground(swtResources.getColor(R.color_white));
				}
				KSMicroEmoticon.this.customTabBounds = new Rectangle(w, l, emSelRect.width, emSelRect.height);
				// The custom label uses a fixed 6 px x offset and reuses the default label's
				// vertical offset.
				gc.drawString("自定义表情", 6 + w, defaultTextY + l -2, true);
				gc.setForeground(oldForeground);
		
				//绘制默认表情图
				l += emSelBg.getBounds().height + 5;
				int gridOriginX = 8;
				int gridOriginY = l;
				KSMicroEmoticon.this.gridOrigin = new Point( gridOriginX, gridOriginY);
				
				if (KSMicroEmoticon.this.defaultTabActive == 1) {
					gc.drawImage(smileImage, gridOriginX, l);
				}
			}
		});

		this.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Converts the event to grid-relative coordinates and asks the resources for the
				// cell at that point; null means no cell. On a hit the text is appended, the caret
				// is moved to the end and the picker closes.
				Point point = new Point(e.x - KSMicroEmoticon.this.gridOrigin.x, e.y - KSMicroEmoticon.this.gridOrigin.y);
				KSGcFrom faceEntry = swtResources.getKSGcFrom(point);
				if (faceEntry != null) {
					KSStyleText textControl = KSMicroEmoticon.this.messagePant.getStyleText();
					textControl.setFocus();
					textControl.append(KSUtil.getString(faceEntry.getText()));
					SWTUtil.setTextFocusToLast(textControl);
					KSMicroEmoticon.this.close();
				}
			}
		});

		this.addMouseListener(new MouseClickListener() {

			// A click outside both tabs leaves the flags as they are but still refreshes the
			// panels and redraws.
			public void mouseClick(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				if (KSMicroEmoticon.this.defaultTabBounds != null && KSMicroEmoticon.this.defaultTabBounds.contains(point)) {
					KSMicroEmoticon.this.customTabActive = 0;
					KSMicroEmoticon.this.defaultTabActive = 1;
				}else if (KSMicroEmoticon.this.customTabBounds != null && KSMicroEmoticon.this.customTabBounds.contains(point)) {
					KSMicroEmoticon.this.defaultTabActive = 0;
					KSMicroEmoticon.this.customTabActive = 1;
				}
				KSMicroEmoticon.this.refreshPanels();
				KSMicroEmoticon.this.redraw();
			}
			
		});

		this.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				// Uses the same grid-relative lookup as mouse-up to show a hand cursor over cells
				// and the default cursor elsewhere.
				Point point = new Point(e.x - KSMicroEmoticon.this.gridOrigin.x, e.y - KSMicroEmoticon.this.gridOrigin.y);
				if (swtResources.getKSGcFrom(point) != null) {
					KSMicroEmoticon.this.setCursor(swtResources.getCursor(KS.HAND));
				}else{
					KSMicroEmoticon.this.setCursor(null);
				}
			}
		});
		
		this.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				KSMicroEmoticon.this.setCursor(null);
			}
		});
	}
	
	//显示在指定的位置
	public void showAt(boolean isShow, int x, int y) {
		if(isShow){
			this.setLocation(x, y - this.getClientArea().height);
		}
		if (this != null && !this.isDisposed()) this.setVisible(isShow);
		if (this != null && !this.isDisposed()) this.setActive();
	}

	@Override
	public void emptyHook() {
		// Passes the upload-done notification on to the custom panel.
		this.customEmoticon.onUploadDone();
	}

	@Override
	public Shell asShell() {
		return this;
	}
}
