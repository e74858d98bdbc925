package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcSourceTypeForm implements Serializable {

	private static final long serialVersionUID = -3158807666957360475L;

	private String logoUrl;
	private String name;

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
