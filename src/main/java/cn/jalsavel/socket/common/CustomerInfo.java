package cn.jalsavel.socket.common;

import java.io.Serializable;

/**
 * socket 登录（1/6）与重新登录（1/59）时发送的客服信息
 */
public class CustomerInfo implements Serializable {

	private static final long serialVersionUID = 6619305785233791154L;

	private Integer compId;//公司ID

	private String loginName;//登录名

	private String loginCode;//登录码

	private String password;//密码

	private String mac;//MAC地址

	private String sessionToken;//会话标识（重新登录时为客户端IP）

	private String curJdkVer;//JDK版本

	private String os;//操作系统

	public CustomerInfo(Integer compId, String loginName, String loginCode, String password, String mac, String sessionToken) {
		this.compId = compId;
		this.loginName = loginName;
		this.loginCode = loginCode;
		this.password = password;
		this.mac = mac;
		this.sessionToken = sessionToken;
	}

	public Integer getCompId() {
		return compId;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public String getPassword() {
		return password;
	}

	public String getMac() {
		return mac;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getCurJdkVer() {
		return curJdkVer;
	}

	public void setCurJdkVer(String curJdkVer) {
		this.curJdkVer = curJdkVer;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

}
