package cn.jalsavel.cs.bean;

import java.io.Serializable;

public class EmailAccount implements Serializable {

	private static final long serialVersionUID = 2449997438899326941L;

	private String loginName;
	private String passWord;
	private int port;
	private String senderAddress;
	private String senderName;
	private String smtp;
	private boolean SSL;
	private boolean savePwd;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSmtp() {
		return smtp;
	}

	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}

	public boolean isSSL() {
		return SSL;
	}

	public void setSSL(boolean SSL) {
		this.SSL = SSL;
	}

	public boolean isSavePwd() {
		return savePwd;
	}

	public void setSavePwd(boolean savePwd) {
		this.savePwd = savePwd;
	}

}
