package cn.jalsavel.main.dialoglist;

import org.eclipse.swt.graphics.Rectangle;

/**
 * 列表项上的小图标：图片、提示文字、位置。
 * 各列表用不同的名字读写同一项：icon/iconPath/iconKey/imagePath/imageKey 为图片，
 * name/hint/tipText/toolTipText 为提示，type/sourceType/iconType 为类型（7 为资源图片），
 * bounds/iconBounds/frame 为位置
 */
public class KSIconsFrom {

	private String icon;//图片

	private String hint;//提示文字

	private Integer type;//类型

	private Rectangle bounds;//位置

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconPath() {
		return icon;
	}

	public void setIconPath(String iconPath) {
		this.icon = iconPath;
	}

	public String getIconKey() {
		return icon;
	}

	public void setIconKey(String iconKey) {
		this.icon = iconKey;
	}

	public String getImagePath() {
		return icon;
	}

	public String getImageKey() {
		return icon;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setName(String name) {
		this.hint = name;
	}

	public String getTipText() {
		return hint;
	}

	public String getToolTipText() {
		return hint;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setSourceType(int sourceType) {
		this.type = sourceType;
	}

	public Integer getSourceType() {
		return type;
	}

	public Integer getIconType() {
		return type;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public void setIconBounds(Rectangle iconBounds) {
		this.bounds = iconBounds;
	}

	public Rectangle getFrame() {
		return bounds;
	}

}
