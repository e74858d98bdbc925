package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2MobileIconForm implements Serializable {

	private static final long serialVersionUID = 3775508143099931228L;

	private String iconColor;

	public String getIconColor() {
		return iconColor;
	}

	public void setIconColor(String iconColor) {
		this.iconColor = iconColor;
	}

}
