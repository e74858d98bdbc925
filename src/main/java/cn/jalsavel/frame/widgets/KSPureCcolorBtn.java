/*
 * A flat, custom-painted button: a double-buffered Composite that fills its area with a colour
 * chosen from colors by the current state and draws its text centred. The state values are 0
 * normal, 1 hover or focused, 2 pressed and 3 disabled. Mouse, key and focus listeners change the
 * state and redraw, and every mouse handler ignores input while the state is 3. init or
 * initWithColors must be called before the button works, because that is where the listeners are
 * installed. A release by mouse, Space, Enter or keypad Enter ends in callback.handleEvent with a
 * new Event of type SWT.NONE.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class KSPureCcolorBtn extends Composite implements ResourceInterface, MouseListener, MouseTrackListener,MouseMoveListener{
	private int state=0;//0 默认 1 鼠标浮动 2 鼠标按下 不可用：3
	private Listener callback;
	private String text = "";
	private String textColor;

	private String[] colors;

	public KSPureCcolorBtn(Composite parent,int style) {
		super(parent, style|SWT.DOUBLE_BUFFERED);
	}

	public void init(String[] colors,Rectangle r,Listener callback){
		initWithColors(colors, 4, r, callback);
		
	}

	/**
	 * Stores colors and callback, and uses only the width and height of r as GridData size hints,
	 * which apply under a GridLayout parent. Each call adds another full set of listeners, so call
	 * it once per button.
	 */
	public void initWithColors(String[] colors,int type,Rectangle r,Listener callback) {
		this.colors = colors;
		this.callback = callback;
		GridData gd=new GridData();
		gd.widthHint=r.width;
		gd.heightHint=r.height;
		this.setLayoutData(gd);
		installListeners();
	}

	private void installListeners() {
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				try{
				Composite comp = (Composite) e.widget;
				GC gc = e.gc;
				// The font is fetched from swtResources on every paint.
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10,SWT.NONE));
				Rectangle r = comp.getClientArea();
				// colors needs an entry for each state used. With two colours, for example,
				// pressed state 2 is painted with colors[0] and state is reset to 0, which also
				// clears a disabled state 3.
				if(state>=colors.length){
					state=0;
				}
				Color fillcolor = swtResources.getColor(colors[state]);
				// If the colour lookup returns null, the fill uses the GC's current background.
				if(fillcolor!=null){
					gc.setBackground(fillcolor);
				}
				gc.fillRectangle(r);
				
				if(textColor!=null){
					gc.setForeground(swtResources.getColor(textColor));
				}
				
				if(!"".equals(text)){
					Point p = gc.textExtent(text);
					// Centres the text: a 100-pixel-wide button with 40-pixel text gives x = 30.
					int x = (r.width-p.x)/2;
					int y = (r.height-p.y)/2;
					gc.drawString(text, x, y, true);
				}
				}catch(Throwable e1){
					PrintInfoUtil.print("纯色按钮",e1);
				}
			}
		});
		addMouseListener(this);
		addMouseTrackListener(this);
		addMouseMoveListener(this);
		this.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == ' ') {
					// Space, Enter (13) and keypad Enter fire MouseUp on this widget, so the
					// release reaches mouseUp and the callback just as a click does.
					notifyListeners(SWT.MouseUp, null);
				}else if(e.keyCode== 13){
					notifyListeners(SWT.MouseUp, null);
				}else if(e.keyCode == SWT.KEYPAD_CR){
					notifyListeners(SWT.MouseUp, null);
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == ' ') {
					// The matching key press fires MouseDown, which shows the pressed colour
					// through mouseDown.
					notifyListeners(SWT.MouseDown, null);
				}else if(e.keyCode== 13){
					notifyListeners(SWT.MouseDown, null);
				}else if(e.keyCode == SWT.KEYPAD_CR){
					notifyListeners(SWT.MouseDown, null);
				}
			}
		});
		this.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus clears only the hover state; a pressed or disabled state is kept.
				if (state == 1){
					state = 0;
					redraw();
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
				// Gaining focus shows the hover colour unless the button is disabled or already
				// hovered.
				if (state != 1 && state != 3) {
					state = 1;
					redraw();
				}
			}
		});
	}



	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}
	@Override
	public void mouseMove(MouseEvent e) {
		if(state!=3){
			// Any movement sets hover, so moving while pressed switches back from the pressed
			// colour.
			state = 1;
			redraw();
		}
	}
	@Override
	public void mouseDown(MouseEvent e) {
		if(state!=3){
			// Taking focus here lets the key listener work after a click.
			forceFocus();
			state=2;
			redraw();
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if(state!=3){
			Event event=new Event();
			event.widget=e.widget;
			event.button=e.button;
			event.count=e.count;
			event.data=e.data;
			event.display=e.display;
			// Without a callback the state stays 2 until the mouse leaves.
			if(callback!=null){
				// The state is reset before the callback runs, so a callback that calls
				// setState(3) leaves the button disabled.
				state=0;
				event.type=SWT.NONE;
				callback.handleEvent(event);
				redraw();
			}
		}
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		if(state!=3){
			// No redraw here; the next mouseMove repaints the hover colour.
			state=1;
		}
	}

	@Override
	public void mouseExit(MouseEvent e) {
		if(state!=3){
			state=0;
			redraw();
		}
	}

	@Override
	public void mouseHover(MouseEvent e) {

	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setTextColor(String textColor) {
		// No redraw: the colour shows on the next paint.
		this.textColor = textColor;
	}
	public void setState(int state){
		PrintInfoUtil.print(" state: "+state);
		// Any value is stored; at paint time, values outside the colors range fall back to 0.
		this.state=state;
		redraw();
	}
	
}
