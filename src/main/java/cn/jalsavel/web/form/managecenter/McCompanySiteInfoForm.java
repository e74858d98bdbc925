package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McCompanySiteInfoForm implements Serializable {

	private static final long serialVersionUID = -4074964047798878301L;

	private String domainBind;
	private Integer indexNo;
	private Boolean isDefault;
	private String shortName;
	private Integer siteId;
	private String siteName;

	public String getDomainBind() {
		return domainBind;
	}

	public void setDomainBind(String domainBind) {
		this.domainBind = domainBind;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

}
