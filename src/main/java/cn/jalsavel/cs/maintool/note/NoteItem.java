/*
 * Paints a one-line item that shows a text with an optional bracketed tag, followed by a small
 * clickable icon. paintControl draws the text, truncated to leave room for the icon, and records
 * the icon's rectangle in hitArea. The mouse handlers compare pointer positions against that
 * rectangle to set hoverState, which picks one of three frames from the icon sprite. Releasing the
 * mouse over the icon sends the listener an Event carrying the values array.
 */
package cn.jalsavel.cs.maintool.note;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceInterface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 短信模板
 */
public class NoteItem extends Composite implements PaintListener, MouseListener, MouseMoveListener, MouseTrackListener, ResourceInterface{
	private String[] values;
	private Listener listener;
	/**
	 * Frame index into the icon sprite: 0 normal, 1 pointer over the icon, 2 pressed on it.
	 */
	private int hoverState = 0;
	/**
	 * Set on every paint. It is null until the first paint, so mouse events before then do
	 * nothing.
	 */
	private Rectangle hitArea;
	
	public NoteItem(Composite composite, String[] values, Listener listener){
		super(composite, SWT.NONE);
		this.values = values;
		this.listener = listener;
		
		setupItem();
	}
	
	private void setupItem(){
		// With null values the item gets no layout data and no listeners, so it neither paints its
		// text nor reacts to the mouse.
		if(values == null || values.length < 0){
			return;
		}
		hoverState = 0;
		
		//布局
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 20;
		setLayoutData(gridData);
		setBackground(swtResources.getColor(R.color_white));
		
		//注册事件
		addPaintListener(this);
		addMouseListener(this);
		addMouseTrackListener(this);
		addMouseMoveListener(this);
	}


	@Override
	public void paintControl(PaintEvent event) {
		Composite composite = (Composite) event.widget;
		Rectangle rect = composite.getClientArea();

		GC gc = event.gc;
		
		int offsetX = 0;
		int offsetY = 0;
		Color oldColor = gc.getForeground();
		gc.setForeground(swtResources.getColor(R.color_blue));
		StringBuilder builder = new StringBuilder();
		// Shows values[0] followed by values[1] in brackets when that is non-empty; e.g.
		// {"Hello","VIP"} gives "Hello[VIP]". An array with fewer than two entries leaves the text
		// empty.
		if(values != null && values.length > 1){
			String value = values[1];
			String tmp = "";
			if(KSUtil.isNotEmpty(value)){
				tmp = "["+value+"]";
			}
			builder.append(KSUtil.getString(values[0]) + tmp);
		}
		
		Image image = swtResources.getImage(R.message_notedel);
		// The sprite holds three equal frames side by side. For example, a 48-pixel-wide image
		// gives 16-pixel frames and limits the text to the client width minus 21, and hover state
		// 1 draws from source x 16.
		int region = image.getBounds().width / 3;
		int height = image.getBounds().height;
		
		int imageRegion = region + 5;
		
		String text = frameUtil.truncateText(gc, builder.toString(), rect.width - imageRegion);
		Point point = gc.textExtent(text);
		gc.drawString(text, 0, (rect.height - point.y) / 2, true);
		
		// The icon starts 3 pixels after the end of the text and is centred vertically.
		offsetX += point.x + 3;
		offsetY = (rect.height - height) / 2;
		
		hitArea = new Rectangle(offsetX, offsetY, region, height);
		gc.drawImage(image, hoverState * region, 0, region, height, offsetX, offsetY, region, height);
		gc.setForeground(oldColor);
	}

	@Override
	public void mouseEnter(MouseEvent event) {
	}

	@Override
	public void mouseExit(MouseEvent event) {
		if(hoverState != 0){
			hoverState = 0;
			redraw();
		}
	}

	@Override
	public void mouseHover(MouseEvent event) {
	}
	
	@Override
	public void mouseMove(MouseEvent event) {
		Point point = new Point(event.x, event.y);
		// Every move redraws the item, choosing the hover frame only while the pointer is inside
		// the icon.
		if(hitArea != null && hitArea.contains(point)){
			hoverState = 1;
			redraw();
		}else{
			hoverState = 0;
			redraw();
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {
	}

	@Override
	public void mouseDown(MouseEvent event) {
		Point point = new Point(event.x, event.y);
		if(hitArea != null && hitArea.contains(point)){
			hoverState = 2;
			redraw();
		}
	}

	@Override
	public void mouseUp(MouseEvent event) {
		Point point = new Point(event.x, event.y);
		// Fires only on a release inside the icon; the state returns to normal before the listener
		// runs.
		if(hitArea != null && hitArea.contains(point)){
			hoverState = 0;
			redraw();

			Event e = new Event();
			e.button = event.button;
			e.widget = this;
			e.data = values;
			listener.handleEvent(e);
		}
	}
}
