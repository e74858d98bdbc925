package cn.jalsavel.frame.from;

import java.io.Serializable;

public class LoginInitFrom implements Serializable {

	private static final long serialVersionUID = -4064799026566854546L;

	private String cslogs;
	private String loadCsLang;
	private String[] photo;
	private String regUrl;
	private String repwdUrl;
	private String statInsUrl;

	public String getCslogs() {
		return cslogs;
	}

	public void setCslogs(String cslogs) {
		this.cslogs = cslogs;
	}

	public String getLoadCsLang() {
		return loadCsLang;
	}

	public void setLoadCsLang(String loadCsLang) {
		this.loadCsLang = loadCsLang;
	}

	public String[] getPhoto() {
		return photo;
	}

	public void setPhoto(String[] photo) {
		this.photo = photo;
	}

	public String getRegUrl() {
		return regUrl;
	}

	public void setRegUrl(String regUrl) {
		this.regUrl = regUrl;
	}

	public String getRepwdUrl() {
		return repwdUrl;
	}

	public void setRepwdUrl(String repwdUrl) {
		this.repwdUrl = repwdUrl;
	}

	public String getStatInsUrl() {
		return statInsUrl;
	}

	public void setStatInsUrl(String statInsUrl) {
		this.statInsUrl = statInsUrl;
	}

}
