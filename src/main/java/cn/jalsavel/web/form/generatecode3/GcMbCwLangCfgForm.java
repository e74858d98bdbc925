package cn.jalsavel.web.form.generatecode3;

import java.io.Serializable;

public class GcMbCwLangCfgForm implements Serializable {

	private static final long serialVersionUID = 2105035034400414208L;

	private Integer backUpGroup;
	private String languageType;
	private String respCs;
	private String respGroup;
	private Integer respType;

	public Integer getBackUpGroup() {
		return backUpGroup;
	}

	public void setBackUpGroup(Integer backUpGroup) {
		this.backUpGroup = backUpGroup;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public String getRespCs() {
		return respCs;
	}

	public void setRespCs(String respCs) {
		this.respCs = respCs;
	}

	public String getRespGroup() {
		return respGroup;
	}

	public void setRespGroup(String respGroup) {
		this.respGroup = respGroup;
	}

	public Integer getRespType() {
		return respType;
	}

	public void setRespType(Integer respType) {
		this.respType = respType;
	}

}
