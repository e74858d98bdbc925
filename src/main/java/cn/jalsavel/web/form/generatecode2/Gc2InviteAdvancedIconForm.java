package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2InviteAdvancedIconForm extends BaseAdvIcon implements Serializable {

	private static final long serialVersionUID = 165559290095855671L;

	private Integer codeId;
	private String iconContent;
	private Integer iconType;
	private Boolean isTemplate;
	private Integer templateIcon;

	public Integer getCodeId() {
		return codeId;
	}

	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}

	public String getIconContent() {
		return iconContent;
	}

	public void setIconContent(String iconContent) {
		this.iconContent = iconContent;
	}

	public Integer getIconType() {
		return iconType;
	}

	public void setIconType(Integer iconType) {
		this.iconType = iconType;
	}

	public Boolean getIsTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(Boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	public Integer getTemplateIcon() {
		return templateIcon;
	}

	public void setTemplateIcon(Integer templateIcon) {
		this.templateIcon = templateIcon;
	}

}
