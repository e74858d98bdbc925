package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2FloatAdvancedIconForm extends BaseAdvIcon implements Serializable {

	private static final long serialVersionUID = 1612147820994708965L;

	private Boolean isTemplate;
	private String offLineIcon;
	private String onLineIcon;
	private Integer codeId;
	private Integer templateIcon;

	public Boolean getIsTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(Boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	public String getOffLineIcon() {
		return offLineIcon;
	}

	public void setOffLineIcon(String offLineIcon) {
		this.offLineIcon = offLineIcon;
	}

	public String getOnLineIcon() {
		return onLineIcon;
	}

	public void setOnLineIcon(String onLineIcon) {
		this.onLineIcon = onLineIcon;
	}

	public Integer getCodeId() {
		return codeId;
	}

	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}

	public Integer getTemplateIcon() {
		return templateIcon;
	}

	public void setTemplateIcon(Integer templateIcon) {
		this.templateIcon = templateIcon;
	}

}
