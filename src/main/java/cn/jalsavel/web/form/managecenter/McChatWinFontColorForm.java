package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McChatWinFontColorForm implements Serializable {

	private static final long serialVersionUID = 2606016132093074563L;

	private String customerMsg;
	private String customerName;
	private String other;
	private String visitorMsg;
	private String visitorName;

	public String getCustomerMsg() {
		return customerMsg;
	}

	public void setCustomerMsg(String customerMsg) {
		this.customerMsg = customerMsg;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getVisitorMsg() {
		return visitorMsg;
	}

	public void setVisitorMsg(String visitorMsg) {
		this.visitorMsg = visitorMsg;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

}
