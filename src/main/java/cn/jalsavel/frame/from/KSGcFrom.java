package cn.jalsavel.frame.from;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class KSGcFrom {

	private Composite pant;
	private String path;
	private Rectangle place;
	private int state;
	private String text;
	private boolean show;

	public Composite getPant() {
		return pant;
	}

	public void setPant(Composite pant) {
		this.pant = pant;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Rectangle getPlace() {
		return place;
	}

	public void setPlace(Rectangle place) {
		this.place = place;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

}
