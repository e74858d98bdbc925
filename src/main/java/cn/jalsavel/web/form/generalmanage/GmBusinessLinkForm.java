package cn.jalsavel.web.form.generalmanage;

import java.io.Serializable;

public class GmBusinessLinkForm implements Serializable {

	private static final long serialVersionUID = 1842995026097078279L;

	private String busLink;
	private Integer linkType;

	public String getBusLink() {
		return busLink;
	}

	public void setBusLink(String busLink) {
		this.busLink = busLink;
	}

	public Integer getLinkType() {
		return linkType;
	}

	public void setLinkType(Integer linkType) {
		this.linkType = linkType;
	}

}
