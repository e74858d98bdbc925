package cn.jalsavel.web.form.auth;

import java.io.Serializable;

public class ClientJwt implements Serializable {

	private static final long serialVersionUID = 1454262751716799655L;

	private int expire;
	private String token;

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
