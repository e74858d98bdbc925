package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McFreePhoneGroupLinkForm implements Serializable {

	private static final long serialVersionUID = -2762008400208451842L;

	private String groupName;
	private Integer id;
	private String remark;
	private Integer siteId;
	private String url;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
