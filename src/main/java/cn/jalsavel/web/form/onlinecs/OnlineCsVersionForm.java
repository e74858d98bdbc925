package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OnlineCsVersionForm implements Serializable {

	private static final long serialVersionUID = 4567904272941166475L;

	private Date expireDate;
	private Boolean ifUpdateAll;
	private String installLink;
	private String updateExeLink;
	private String updateInfo;
	private String updateLink;
	private String versionName;
	private Integer versionRespType;

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public Boolean getIfUpdateAll() {
		return ifUpdateAll;
	}

	public void setIfUpdateAll(Boolean ifUpdateAll) {
		this.ifUpdateAll = ifUpdateAll;
	}

	public String getInstallLink() {
		return installLink;
	}

	public void setInstallLink(String installLink) {
		this.installLink = installLink;
	}

	public String getUpdateExeLink() {
		return updateExeLink;
	}

	public void setUpdateExeLink(String updateExeLink) {
		this.updateExeLink = updateExeLink;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getUpdateLink() {
		return updateLink;
	}

	public void setUpdateLink(String updateLink) {
		this.updateLink = updateLink;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public Integer getVersionRespType() {
		return versionRespType;
	}

	public void setVersionRespType(Integer versionRespType) {
		this.versionRespType = versionRespType;
	}

}
