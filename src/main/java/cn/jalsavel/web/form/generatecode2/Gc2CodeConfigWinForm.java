package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2CodeConfigWinForm implements Serializable {

	private static final long serialVersionUID = 2873454529939644868L;

	private String cardContent1;
	private String cardContent2;
	private String cardName1;
	private String cardName2;
	private String themeColor;

	public String getCardContent1() {
		return cardContent1;
	}

	public void setCardContent1(String cardContent1) {
		this.cardContent1 = cardContent1;
	}

	public String getCardContent2() {
		return cardContent2;
	}

	public void setCardContent2(String cardContent2) {
		this.cardContent2 = cardContent2;
	}

	public String getCardName1() {
		return cardName1;
	}

	public void setCardName1(String cardName1) {
		this.cardName1 = cardName1;
	}

	public String getCardName2() {
		return cardName2;
	}

	public void setCardName2(String cardName2) {
		this.cardName2 = cardName2;
	}

	public String getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}

}
