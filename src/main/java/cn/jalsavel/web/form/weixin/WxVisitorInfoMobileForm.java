/*
 * Adds two free-text fields, groupName and tagsName, to the inherited visitor profile form; both
 * are stored and returned unchanged.
 */
package cn.jalsavel.web.form.weixin;

/**
 * 微信访客信息
 *
 */
public class WxVisitorInfoMobileForm extends WxVisitorInfoForm {

	private static final long serialVersionUID = -2467153553919886185L;
	private String groupName;
	private String tagsName;
	
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getTagsName() {
		return tagsName;
	}
	public void setTagsName(String tagsName) {
		this.tagsName = tagsName;
	}
}
