package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2MiniAdvancedIconForm extends BaseAdvIcon implements Serializable {

	private static final long serialVersionUID = 4469881080694019444L;

	private String iconSrc;

	public String getIconSrc() {
		return iconSrc;
	}

	public void setIconSrc(String iconSrc) {
		this.iconSrc = iconSrc;
	}

}
