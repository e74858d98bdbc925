package cn.jalsavel.frame.from;

import cn.jalsavel.constant.OcConstant;

import java.io.Serializable;

public class KSFilterForm implements Serializable {

	private static final long serialVersionUID = -902987634780380952L;

	private String content;
	private OcConstant.FILTERINFOTYPE infoStyle;
	private String termStyle;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public OcConstant.FILTERINFOTYPE getInfoStyle() {
		return infoStyle;
	}

	public void setInfoStyle(OcConstant.FILTERINFOTYPE infoStyle) {
		this.infoStyle = infoStyle;
	}

	public String getTermStyle() {
		return termStyle;
	}

	public void setTermStyle(String termStyle) {
		this.termStyle = termStyle;
	}

}
