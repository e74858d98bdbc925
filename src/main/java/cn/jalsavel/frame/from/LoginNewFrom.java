package cn.jalsavel.frame.from;

import java.io.Serializable;
import java.util.Map;

public class LoginNewFrom implements Serializable {

	private static final long serialVersionUID = -1777171392694910028L;

	private Map<String,String> data;
	private Boolean isN6;
	private Object loginForm;

	public Map<String,String> getData() {
		return data;
	}

	public void setData(Map<String,String> data) {
		this.data = data;
	}

	public Boolean getIsN6() {
		return isN6;
	}

	public void setIsN6(Boolean isN6) {
		this.isN6 = isN6;
	}

	public Object getLoginForm() {
		return loginForm;
	}

	public void setLoginForm(Object loginForm) {
		this.loginForm = loginForm;
	}

}
