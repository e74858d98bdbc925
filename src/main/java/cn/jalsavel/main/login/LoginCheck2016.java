/*
 * Paints a checkbox as a skin image followed by a gray label, both centered vertically, and flips
 * its checked flag on each mouse release. checkImage holds the image to show and is swapped
 * between the plain and hover versions of the checked and unchecked images as the mouse enters and
 * leaves. After each toggle the change listener receives an Event whose doit field carries the new
 * checked value. initialize must be called before the control paints anything or reacts to the
 * mouse.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 选择框控件
 */
public class LoginCheck2016 extends Composite implements PaintListener, MouseListener, MouseTrackListener, MouseMoveListener,ResourceUiInterface{

	/**
	 * check的标签
	 */
	private String labelText;
	
	/**
	 * check的图片
	 */
	private String checkImage;
	
	/**
	 * 皮肤类型
	 */
	private String skinImage;

	/**
	 * 是否选中，默认false
	 */
	private boolean checked;
	
	/**
	 * 选中变换监听器
	 */
	private Listener changeListener;
	
	/**
	 * @param parent
	 * @param style
	 */
	public LoginCheck2016(Composite parent, int style, Listener changeListener) {
		// The style argument is not passed on; the composite is always double-buffered, so hover
		// and toggle redraws do not flicker.
		super(parent, SWT.DOUBLE_BUFFERED);
		this.changeListener = changeListener;
	}

	public void initialize() {
		// Starts unchecked, and the listeners are added here rather than in the constructor.
		this.checked = false;
		this.addPaintListener(this);
		this.addMouseListener(this);
		this.addMouseMoveListener(this);
		this.addMouseTrackListener(this);
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Rectangle clientArea = ((Composite)e.widget).getClientArea();
		int x = 0;
		int y = 0;
		//label
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		gc.setForeground(swtResources.getColor(R.color_gray72));
		//check
		if(checkImage != null){
			Rectangle place = swtResources.getLoginGcFrom(this.checkImage,this.skinImage).getPlace();
			// The box is centered by its own height, e.g. a 30-pixel area and a 14-pixel image
			// give y 8, and the label starts 3 pixels past the image's width.
			int y_ = (clientArea.height - place.height)/2;
			Rectangle bounds = new Rectangle(x,y_,0,0);
			swtResources.drawLoginImage(gc, bounds ,checkImage,this.skinImage);
			x += place.width + 3;	
		}
		//label
		if(labelText != null){
			Point etSize = gc.textExtent(labelText);
			y = (clientArea.height - etSize.y)/2;
			gc.drawString(labelText, x, y, true);
		}
		
	}
	
	@Override
	public void mouseMove(MouseEvent e) {
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		if(checked){
			this.checkImage = R.login_checkslEnter;
		}else{
			this.checkImage = R.login_checkEnter;
		}
		this.redraw();
	}

	@Override
	public void mouseExit(MouseEvent e) {
		if(checked){
			this.checkImage = R.login_checksl;
		}else{
			this.checkImage = R.login_check;
		}
		this.redraw();
	}

	@Override
	public void mouseHover(MouseEvent e) {
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
	}

	@Override
	public void mouseUp(MouseEvent e) {
		//设置
		checked = !checked;
		if(checked){
			this.checkImage = R.login_checksl;
		}else{
			this.checkImage = R.login_check;
		}
		if(changeListener != null){
			Event event = new Event();
			// doit is used to carry the new state, so listeners read it rather than setting it.
			event.doit = checked;
			changeListener.handleEvent(event);
		}
		this.redraw();
	}

	@Override
	public void refreshSkin() {
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	
	//get/set
	public String getLabelText() {
		return labelText;
	}

	/**
	 * Unlike setChecked, this requests no redraw, so the new text appears on the next paint.
	 */
	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public String getCheckImage() {
		return checkImage;
	}

	/**
	 * This requests no redraw either, and the next mouse enter, exit or release replaces the
	 * value.
	 */
	public void setCheckImage(String checkImage) {
		this.checkImage = checkImage;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Changes the state and the image without notifying changeListener.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		if(checked){
			this.checkImage = R.login_checksl;
		}else{
			this.checkImage = R.login_check;
		}
		this.redraw();
	}
	
	public void setSkinImage(String skinImage){
		this.skinImage = skinImage;
	}
}
