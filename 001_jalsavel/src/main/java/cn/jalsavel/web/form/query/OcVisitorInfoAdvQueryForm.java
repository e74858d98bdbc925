package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class OcVisitorInfoAdvQueryForm implements Serializable {

	private static final long serialVersionUID = 3007618756963222595L;

	private String beginTime;
	private String browser;
	private Integer csSendNum;

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public Integer getCsSendNum() {
		return csSendNum;
	}

	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}

}
