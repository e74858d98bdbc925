package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2MobileNewChatCfgFrom implements Serializable {

	private static final long serialVersionUID = -614726566040925606L;

	private Integer chatWinStyle;
	private String textColor;
	private String themeColor;

	public Integer getChatWinStyle() {
		return chatWinStyle;
	}

	public void setChatWinStyle(Integer chatWinStyle) {
		this.chatWinStyle = chatWinStyle;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}

}
