/*
 * Draws a custom login button as a skin image with centered white text, choosing one of four
 * images by state: 0 normal, 1 hover, 2 pressed, 3 disabled. Mouse enter, exit, press and release
 * move it between states 0 to 2, each followed by a redraw, and a release calls the click
 * listener. When the text equals Messages.base_okblank the confirm images are used in place of the
 * login ones. The button paints and reacts to the mouse only after setClickListener is called.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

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
import org.eclipse.swt.widgets.Listener;

public class LoginBtn2016 extends Composite implements PaintListener, MouseMoveListener, MouseListener, MouseTrackListener, ResourceUiInterface {

	/**************************************标准窗口 begin*********************************************/
	
	/**
	 * 按钮文字 登陆/确定
	 */
	private String text = Messages.login_login;
	
	/**
	 * 按钮状态 0起始 1经过 2按下 3禁用
	 */
	private int state = 0;
	
	/**
	 * 监听器
	 */
	private Listener clickListener;
	
	/**
	 * 皮肤类型
	 * 如 default1 :表示 default1_
	 */
	private String skinImage;
	
	/**
	 * @param parent
	 * @param style
	 */
	public LoginBtn2016(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * 设置监听器
	 * @param clickListener
	 */
	public void setClickListener(Listener clickListener){
		// The control is registered as its own paint and mouse listener here, so before this call
		// it draws nothing and ignores clicks.
		this.clickListener = clickListener;
		this.addPaintListener(this);
		this.addMouseMoveListener(this);
		this.addMouseTrackListener(this);
		this.addMouseListener(this);
	}

	/**
	 * 重绘按钮
	 */
	@Override
	public void paintControl(PaintEvent e) {
		Rectangle clientArea = this.getClientArea();
		GC gc = e.gc;
		Rectangle bounds = new Rectangle(0,0,clientArea.width,clientArea.height);
		//图片
		String iamgeName = null;
		// State 3 uses a single disabled image whatever the text says; any state outside 0 to 3
		// leaves the image name null.
		if(state == 0){//静态
			if(Messages.base_okblank.equals(text)){
				iamgeName = R.login_ok;
			}else{
				iamgeName = R.login_btn;
			}
		}else if(state == 1){
			if(Messages.base_okblank.equals(text)){
				iamgeName = R.login_okEnter;
			}else{
				iamgeName = R.login_btnEnter;
			}
		}else if(state == 2){//按下
			if(Messages.base_okblank.equals(text)){
				iamgeName = R.login_okDown;
			}else{
				iamgeName = R.login_btnDown;
			}
		}else if(state == 3){//禁用
			iamgeName = R.login_btnAsh;
		}
		swtResources.drawLoginImage(gc, bounds,iamgeName,skinImage);
		//文字
		Point size = gc.textExtent(text);
		// Centers the text, then shifts it 2 pixels left; e.g. a width of 120 and a text width of
		// 40 give x = 38.
		int x = (clientArea.width - size.x)/2 -2;
		int y = (clientArea.height - size.y)/2;
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		gc.setForeground(swtResources.getColor(R.color_white));
		gc.drawString(text, x,y, true);
	}

	@Override
	public void mouseMove(MouseEvent e) {
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		if(state!=3){
			state = 1;
			redraw();
		}
	}

	@Override
	public void mouseExit(MouseEvent e) {
		if(state!=3){
			state = 0;
			redraw();
		}
	}

	@Override
	public void mouseHover(MouseEvent e) {
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if(state!=3){
			state = 2;
			redraw();
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Only a release with a listener set counts as a click. The listener receives a null
		// event, so it must not read it. Without a listener the pressed look stays until the mouse
		// leaves.
		if(state!=3 && clickListener!=null){
			state = 1;
			redraw();
			clickListener.handleEvent(null);
		}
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
	
	public void setText(String text){
		this.text = text;
		redraw();
	}
	
	/**
	 * No redraw is requested, so e.g. setting 3 shows the disabled image only on the next paint;
	 * while the state is 3 the mouse handlers leave it as it is.
	 */
	public void setState(int state){
		this.state = state;
	}
	
	public String getText(){
		return text;
	}
	
	public void setSkinImage(String skinImage){
		this.skinImage = skinImage;
	}
	
	/**************************************标准窗口 end*********************************************/
}
