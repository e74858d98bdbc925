package cn.jalsavel.frame.ktable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * 表格单元格内容：文字、图片、颜色，可作为链接响应点击
 */
public class ContentForm {

	private String name;//名称

	private String text;//显示文字

	private Image image;//图片

	private boolean link;//是否链接

	private boolean underlined;//是否下划线

	private KSTableClickListener listener;//点击监听

	private Color foreground;//文字颜色

	private Color backgroundColor;//背景色块

	private Rectangle bounds;//绘制位置

	private Control control;//单元格内的控件

	private Rectangle size;//控件大小

	private String rawValue;//原始值

	public ContentForm() {

	}

	public ContentForm(String text, Color foreground) {
		this.text = text;
		this.foreground = foreground;
	}

	public ContentForm(String text, Image image) {
		this.text = text;
		this.image = image;
	}

	public ContentForm(String text, Image image, boolean link, KSTableClickListener listener) {
		this.text = text;
		this.image = image;
		this.link = link;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Image getImage() {
		return image;
	}

	/** 图片（同 image） */
	public void setIcon(Image icon) {
		this.image = icon;
	}

	public boolean isLink() {
		return link;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public KSTableClickListener getListener() {
		return listener;
	}

	public Color getForeground() {
		return foreground;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/** 色块颜色（同 backgroundColor） */
	public void setColor(Color color) {
		this.backgroundColor = color;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public Control getControl() {
		return control;
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public Rectangle getSize() {
		return size;
	}

	public void setSize(Rectangle size) {
		this.size = size;
	}

	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

}
