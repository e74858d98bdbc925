package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2InviteIconForm implements Serializable {

	private static final long serialVersionUID = 2985222873494188813L;

	private Boolean enableDefinedPosition;
	private Integer iconType;
	private Integer id;
	private String inviteContent;
	private String inviteTitle;
	private String languageType;

	public Boolean getEnableDefinedPosition() {
		return enableDefinedPosition;
	}

	public void setEnableDefinedPosition(Boolean enableDefinedPosition) {
		this.enableDefinedPosition = enableDefinedPosition;
	}

	public Integer getIconType() {
		return iconType;
	}

	public void setIconType(Integer iconType) {
		this.iconType = iconType;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getInviteContent() {
		return inviteContent;
	}

	public void setInviteContent(String inviteContent) {
		this.inviteContent = inviteContent;
	}

	public String getInviteTitle() {
		return inviteTitle;
	}

	public void setInviteTitle(String inviteTitle) {
		this.inviteTitle = inviteTitle;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

}
