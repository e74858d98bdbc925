package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSAddressForm implements Serializable {

	private static final long serialVersionUID = 1099543118818148726L;

	private String ipStr;
	private String port;
	private long time;

	public String getIpStr() {
		return ipStr;
	}

	public void setIpStr(String ipStr) {
		this.ipStr = ipStr;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
