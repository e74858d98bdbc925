package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

public class WxTagsForm implements Serializable {

	private static final long serialVersionUID = -864832804520929911L;

	private String tagColor;
	private Long tagId;
	private String tagName;

	public String getTagColor() {
		return tagColor;
	}

	public void setTagColor(String tagColor) {
		this.tagColor = tagColor;
	}

	public Long getTagId() {
		return tagId;
	}

	public void setTagId(Long tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

}
