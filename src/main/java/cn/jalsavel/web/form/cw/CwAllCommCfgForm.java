package cn.jalsavel.web.form.cw;

import java.io.Serializable;
import java.util.List;

public class CwAllCommCfgForm implements Serializable {

	private static final long serialVersionUID = 578799540009223601L;

	private List<CwAllCommSiteLangCfgForm> cwAllCommSiteLangCfgForms;
	private String cwFcCustomerMsg;
	private String cwFcCustomerName;
	private String cwFcOther;
	private String cwFcVisitorMsg;
	private String cwFcVisitorName;
	private String cwLeaveEndTime;
	private String cwLeaveStartTime;

	public List<CwAllCommSiteLangCfgForm> getCwAllCommSiteLangCfgForms() {
		return cwAllCommSiteLangCfgForms;
	}

	public void setCwAllCommSiteLangCfgForms(List<CwAllCommSiteLangCfgForm> cwAllCommSiteLangCfgForms) {
		this.cwAllCommSiteLangCfgForms = cwAllCommSiteLangCfgForms;
	}

	public String getCwFcCustomerMsg() {
		return cwFcCustomerMsg;
	}

	public void setCwFcCustomerMsg(String cwFcCustomerMsg) {
		this.cwFcCustomerMsg = cwFcCustomerMsg;
	}

	public String getCwFcCustomerName() {
		return cwFcCustomerName;
	}

	public void setCwFcCustomerName(String cwFcCustomerName) {
		this.cwFcCustomerName = cwFcCustomerName;
	}

	public String getCwFcOther() {
		return cwFcOther;
	}

	public void setCwFcOther(String cwFcOther) {
		this.cwFcOther = cwFcOther;
	}

	public String getCwFcVisitorMsg() {
		return cwFcVisitorMsg;
	}

	public void setCwFcVisitorMsg(String cwFcVisitorMsg) {
		this.cwFcVisitorMsg = cwFcVisitorMsg;
	}

	public String getCwFcVisitorName() {
		return cwFcVisitorName;
	}

	public void setCwFcVisitorName(String cwFcVisitorName) {
		this.cwFcVisitorName = cwFcVisitorName;
	}

	public String getCwLeaveEndTime() {
		return cwLeaveEndTime;
	}

	public void setCwLeaveEndTime(String cwLeaveEndTime) {
		this.cwLeaveEndTime = cwLeaveEndTime;
	}

	public String getCwLeaveStartTime() {
		return cwLeaveStartTime;
	}

	public void setCwLeaveStartTime(String cwLeaveStartTime) {
		this.cwLeaveStartTime = cwLeaveStartTime;
	}

}
