package cn.jalsavel.web.form.sdk;

import java.io.Serializable;

public class SdkAppCfgForm implements Serializable {

	private static final long serialVersionUID = -3321078357667123743L;

	private String appIcon;
	private String appId;
	private String appName;

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

}
