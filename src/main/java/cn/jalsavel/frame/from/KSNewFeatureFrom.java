package cn.jalsavel.frame.from;

import org.eclipse.swt.graphics.Rectangle;

public class KSNewFeatureFrom {

	private Rectangle btnRect;
	private String path;
	private Rectangle rect;

	public Rectangle getBtnRect() {
		return btnRect;
	}

	public void setBtnRect(Rectangle btnRect) {
		this.btnRect = btnRect;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Rectangle getRect() {
		return rect;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
	}

}
