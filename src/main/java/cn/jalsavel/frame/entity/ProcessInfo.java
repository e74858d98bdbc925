package cn.jalsavel.frame.entity;

import java.io.Serializable;

public class ProcessInfo implements Serializable {

	private static final long serialVersionUID = 1113502249841850548L;

	private int pid;
	private Integer sessionId;
	private String token;
	private String baseCsId;
	private String validateString;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getBaseCsId() {
		return baseCsId;
	}

	public void setBaseCsId(String baseCsId) {
		this.baseCsId = baseCsId;
	}

	public String getValidateString() {
		return validateString;
	}

	public void setValidateString(String validateString) {
		this.validateString = validateString;
	}

}
