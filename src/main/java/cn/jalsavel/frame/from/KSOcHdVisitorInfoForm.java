package cn.jalsavel.frame.from;

import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

import java.io.Serializable;

public class KSOcHdVisitorInfoForm extends OcHdVisitorInfoForm implements Serializable {

	private static final long serialVersionUID = -3770592090738088986L;

	private Integer isCard;
	private Long recId;
	private String visitorId;

	public Integer getIsCard() {
		return isCard;
	}

	public void setIsCard(Integer isCard) {
		this.isCard = isCard;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

}
