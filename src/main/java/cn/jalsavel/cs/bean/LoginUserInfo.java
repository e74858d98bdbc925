package cn.jalsavel.cs.bean;

import java.io.Serializable;

public class LoginUserInfo implements Serializable {

	private static final long serialVersionUID = 348529653279016111L;

	private String dynamic;
	private String loginCompId;
	private String passWord;
	private String userName;
	private String veriCode;
	private boolean autoLogin;
	private boolean is3Des;
	private Boolean savePsw;
	private Integer compId;

	public String getDynamic() {
		return dynamic;
	}

	public void setDynamic(String dynamic) {
		this.dynamic = dynamic;
	}

	public String getLoginCompId() {
		return loginCompId;
	}

	public void setLoginCompId(String loginCompId) {
		this.loginCompId = loginCompId;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVeriCode() {
		return veriCode;
	}

	public void setVeriCode(String veriCode) {
		this.veriCode = veriCode;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isIs3Des() {
		return is3Des;
	}

	public void setIs3Des(boolean is3Des) {
		this.is3Des = is3Des;
	}

	public Boolean isSavePsw() {
		return savePsw;
	}

	public Boolean getSavePsw() {
		return savePsw;
	}

	public void setSavePsw(Boolean savePsw) {
		this.savePsw = savePsw;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	/** 公司ID（即 compId） */
	public Integer getBaseCompId() {
		return compId;
	}

	/** 登录时输入的公司ID（即 loginCompId） */
	public String getCompIdStr() {
		return loginCompId;
	}

}
