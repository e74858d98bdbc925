package cn.jalsavel.cs.bean;

import cn.jalsavel.web.form.generatecode2.Gc2MobileIconForm;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneIconForm implements Serializable {

	private static final long serialVersionUID = -2774834020460573463L;

	private String color;
	private ArrayList<Gc2MobileIconForm> icons;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public ArrayList<Gc2MobileIconForm> getIcons() {
		return icons;
	}

	public void setIcons(ArrayList<Gc2MobileIconForm> icons) {
		this.icons = icons;
	}

}
