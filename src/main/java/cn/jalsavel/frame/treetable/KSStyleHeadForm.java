package cn.jalsavel.frame.treetable;

public class KSStyleHeadForm {

	private String title;
	private int width;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
