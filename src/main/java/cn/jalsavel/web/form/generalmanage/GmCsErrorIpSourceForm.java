package cn.jalsavel.web.form.generalmanage;

import java.io.Serializable;

public class GmCsErrorIpSourceForm implements Serializable {

	private static final long serialVersionUID = 2766911068734817534L;

	private String ip;
	private String province;
	private String subProvince;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSubProvince() {
		return subProvince;
	}

	public void setSubProvince(String subProvince) {
		this.subProvince = subProvince;
	}

}
