/*
 * Draws a search box: a composite holding an icon label and a single-line text field, painted
 * behind with a skin image chosen by queryType and stretched to the box's width. The image is a
 * horizontal strip of equal frames, and mouseState picks the frame, so hover and press listeners
 * on all three widgets switch the look and redraw. Every text edit, and every press on the icon or
 * the right area, passes the current text to the listener given to initialize. initialize reads
 * the left and right areas for its layout margins, so setLeftArea and setRightArea take effect
 * there only when called first.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class LemonQuery extends Composite implements ResourceInterface {

	private DirsirShortcutCtrl shortcutCtrl;

	private Label searchIcon;
	private Text inputText;

	private Listener changeListener;

	int spacing = 5;

	/**
	 * Frame drawn from the strip: 0 normal, 1 hover or press, 2 press when queryType is
	 * R.dirsir_query.
	 */
	private int mouseState = 0;
	/**
	 * Optional region at the right end; paint moves it to the right edge, and mouseDown treats
	 * presses inside it as a search.
	 */
	private Rectangle rightArea;
	private Rectangle leftArea;
	private String queryType;

	/**
	 * Create the composite.
	 */
	public LemonQuery(Composite parent, int style, DirsirShortcutCtrl shortcutCtrl) {
		super(parent, style);
		this.shortcutCtrl = shortcutCtrl;
	}

	/**
	 * Runs once after construction; the text field copies READ_ONLY and two more style bits from
	 * the given style, while the composite keeps its constructor style.
	 */
	public void initialize(int style, String queryType, Listener changeListener) {

		this.queryType = queryType;
		this.changeListener = changeListener;
		int inputStyle = SWT.SINGLE;
		if((style & SWT.READ_ONLY)!=0){
			inputStyle = inputStyle | SWT.READ_ONLY;
		}
		if((style & 0x800000)!=0){
			inputStyle = inputStyle | 0x800000;
		}
		if((style & 0x400000)!=0){
			inputStyle = inputStyle | 0x400000;
		}
		// Only the R.main_query skin gives the composite a white background.
		if(R.main_query.equals(queryType)){
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		GridLayout gl_parent = frameUtil.createGridLayout(2);
		gl_parent.marginTop = 3;
		int l = 0, r = 0;
		if(leftArea != null){
			l = leftArea.width;
		}
		if(rightArea != null){
			r = rightArea.width;
		}
		// Margins equal the side area widths, e.g. a left area 12 wide gives a 12-pixel left
		// margin.
		gl_parent.marginLeft = l;
		gl_parent.marginRight = r;
		setLayout(gl_parent);

		searchIcon = new Label(this, SWT.NONE);
		searchIcon.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		searchIcon.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		searchIcon.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, true));
		inputText = new Text(this, inputStyle);
		inputText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		inputText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		inputText.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		SWTUtil.addTipFocusListener(inputText, "请输入商品名称");
		addListeners();
	}

	private void addListeners() {
		addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e){
				GC gc = e.gc;
				Rectangle clientArea = getClientArea();
				// The painted strip stops 10 pixels short of the right edge.
				Rectangle rect = new Rectangle(0, 0, clientArea.width-10, clientArea.height);

				Rectangle area = drawImageStrip(gc, queryType,  mouseState, rect);
				// The right area is moved flush with the right edge and given the strip's height,
				// so mouseDown hit-tests against its position as of the last paint.
				if(rightArea != null){
					int w = clientArea.width-rightArea.width;
					area.width = w;
					rightArea.x = w;
					rightArea.height = area.height;
				}
				if(leftArea != null){
					area.width -= leftArea.width;
					area.x = leftArea.width;
				}
			}
			private Rectangle drawImageStrip(GC gc, String queryType,
					int mouseState, Rectangle rect) {
				Image im = swtResources.getImage(queryType);
				// Two frames, or three for R.dirsir_query; each frame is the image width divided
				// by that count.
				int n = 2;
				if(R.dirsir_query.equals(LemonQuery.this.queryType)){
					n = 3;
				}
				int w = im == null ? 0 : im.getBounds().width/n;
				int h = im == null ? 0 : im.getBounds().height;

				// The strip sits at the bottom of the rectangle at its natural height; without an
				// image, w and h are 0 and nothing is drawn.
				Rectangle area = new Rectangle(rect.x, rect.height - h, w, h);

				int l = 0, r = 0;
				if(leftArea != null){
					l = leftArea.width;
				}
				if(rightArea != null){
					r = rightArea.width;
				}
				int areaX = area.x;
				int left_right = l + r;
				int centerW = rect.width - left_right;
				// Source x of the current frame, e.g. 80-wide frames and mouseState 2 start at
				// 160.
				int imX = w * mouseState;

				// The left cap copies the frame's first l pixels and the right cap its last r
				// pixels, both unscaled.
				if(im != null){
					// 左边
					gc.drawImage(im, imX, 0, l, h, area.x, area.y, l, h);
					areaX += l;
					// 中间平铺
					int ww = w - left_right;
					// The middle is tiled from a slice of width ww: with w 40 and l and r 10 each,
					// ww is 20, so a centre of 90 takes four tiles plus a 10-pixel remainder.
					if(centerW > ww){
						int m = centerW / ww;
						if(m > 0){
							for(int i = 0; i < m; i++){
								gc.drawImage(im, imX + l, 0, ww, h, areaX, area.y, ww, h);
								areaX += ww;
							}
						}
						int n1 = centerW % ww;
						if(n1 > 0){
							gc.drawImage(im, imX + l, 0, n1, h, areaX, area.y, n1, h);
							areaX += n1;
						}
					}else{
						// When the centre is no wider than one slice, a single unscaled copy of
						// centerW pixels is drawn.
						gc.drawImage(im, imX + l, 0, centerW, h, areaX, area.y, centerW, h);
						areaX += centerW;
					}
					// 右边
					gc.drawImage(im, imX + w - r, 0, r, h, areaX, area.y, r, h);
				}

				return area;

			}
		});

		MouseAdapter mouseAd=new MouseAdapter(){

			// A press shows the press frame; on the right area or the icon it also focuses the
			// text and fires the change listener as if the text had been edited.
			public void mouseDown(MouseEvent arg0) {
				Point point = new Point(arg0.x, arg0.y);
				if(R.dirsir_query.equals(queryType)){
					mouseState = 2;
				}else{
					mouseState = 1;
				}
				Widget wdg = arg0.widget;
				if((rightArea != null && rightArea.contains(point)) || wdg.equals(searchIcon)){
					if(inputText != null){
						inputText.setFocus();
					}
					if(changeListener != null){
						Event event2 = new Event();
						event2.text = inputText.getText().toString();
						changeListener.handleEvent(event2);
					}
				}
				redraw();
			}

			// Release returns to frame 0 even while the pointer is still over the box.
			public void mouseUp(MouseEvent arg0) {
				mouseState = 0;
				redraw();
			}

		};
		// Registered on the composite and both children, so pointer activity anywhere in the box
		// updates the look.
		this.addMouseListener(mouseAd);
		searchIcon.addMouseListener(mouseAd);
		inputText.addMouseListener(mouseAd);

		MouseTrackAdapter mouseTd=new MouseTrackAdapter(){

			public void mouseEnter(MouseEvent arg0) {
				mouseState = 1;
				redraw();
			}

			public void mouseExit(MouseEvent arg0) {
				mouseState = 0;
				redraw();
			}

		};
		this.addMouseTrackListener(mouseTd);
		searchIcon.addMouseTrackListener(mouseTd);
		inputText.addMouseTrackListener(mouseTd);

		addFocusListener(new FocusAdapter(){

			// Focus given to the composite is passed on to the text field.
			public void focusGained(FocusEvent arg0) {
				inputText.setFocus();
			}

		});

		// An editable field selects all of its text on focus, so typing replaces the previous
		// query.
		if((getStyle() & SWT.READ_ONLY) != 0){
			inputText.addMouseListener(mouseAd);
		}else{
			inputText.addFocusListener(new FocusAdapter(){

				public void focusLost(FocusEvent arg0) {
				}

				public void focusGained(FocusEvent arg0) {
					inputText.selectAll();
				}

			});
		}

		inputText.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent arg0) {
				// Each change, including setText calls, sends the full current text to the change
				// listener.
				if(changeListener != null){
					Event event = new Event();
					event.text = inputText.getText().toString();
					changeListener.handleEvent(event);
				}
			}

		});

	}

	public void setRightArea(Rectangle rightArea) {
		this.rightArea = rightArea;
	}

	public void setLeftArea(Rectangle leftArea) {
		this.leftArea = leftArea;
	}

}
