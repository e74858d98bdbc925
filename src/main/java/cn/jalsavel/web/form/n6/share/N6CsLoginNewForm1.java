package cn.jalsavel.web.form.n6.share;

import cn.jalsavel.web.form.base.BaseCsLoginForm1;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsCustomeForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * 客服登录信息（N6），与 CsLoginNewForm1 相同，客服信息为 McCustInfoForm
 */
public class N6CsLoginNewForm1 extends BaseCsLoginForm1 implements Serializable {

	private static final long serialVersionUID = 5807329153871626039L;
	private String loginIp;//登录IP
	private Integer remainDay;//使用期限剩余天数
	private String endInfo;//到期提示
	private Properties csServerPaths;//在线客服相关链接配置信息
	private McCustInfoForm mcCustInfoForm;//当前客服
	private OnlineCsVersionForm onlineCsVersionForm;//在线客服升级版本配置表
	private OnlineCsCustomeForm onlineCsCustomeForm;//在线客服响应配置表
	private List<McDepartmentInfoForm> depts;//所有的部门
	private List<McCustInfoForm> colleagues;//同事列表
	private List<McMonitorCustomerForm> mcMonitorCustomerForms;//监控客服表单list
	private String [] privileges;//权限
	private String [] features;//功能

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public Integer getRemainDay() {
		return remainDay;
	}

	public void setRemainDay(Integer remainDay) {
		this.remainDay = remainDay;
	}

	public String getEndInfo() {
		return endInfo;
	}

	public void setEndInfo(String endInfo) {
		this.endInfo = endInfo;
	}

	public Properties getCsServerPaths() {
		return csServerPaths;
	}

	public void setCsServerPaths(Properties csServerPaths) {
		this.csServerPaths = csServerPaths;
	}

	public McCustInfoForm getMcCustInfoForm() {
		return mcCustInfoForm;
	}

	public void setMcCustInfoForm(McCustInfoForm mcCustInfoForm) {
		this.mcCustInfoForm = mcCustInfoForm;
	}

	public OnlineCsVersionForm getOnlineCsVersionForm() {
		return onlineCsVersionForm;
	}

	public void setOnlineCsVersionForm(OnlineCsVersionForm onlineCsVersionForm) {
		this.onlineCsVersionForm = onlineCsVersionForm;
	}

	public OnlineCsCustomeForm getOnlineCsCustomeForm() {
		return onlineCsCustomeForm;
	}

	public void setOnlineCsCustomeForm(OnlineCsCustomeForm onlineCsCustomeForm) {
		this.onlineCsCustomeForm = onlineCsCustomeForm;
	}

	public List<McDepartmentInfoForm> getDepts() {
		return depts;
	}

	public void setDepts(List<McDepartmentInfoForm> depts) {
		this.depts = depts;
	}

	public List<McCustInfoForm> getColleagues() {
		return colleagues;
	}

	public void setColleagues(List<McCustInfoForm> colleagues) {
		this.colleagues = colleagues;
	}

	public List<McMonitorCustomerForm> getMcMonitorCustomerForms() {
		return mcMonitorCustomerForms;
	}

	public void setMcMonitorCustomerForms(List<McMonitorCustomerForm> mcMonitorCustomerForms) {
		this.mcMonitorCustomerForms = mcMonitorCustomerForms;
	}

	public String[] getPrivileges() {
		return privileges;
	}

	public void setPrivileges(String[] privileges) {
		this.privileges = privileges;
	}

	public String[] getFeatures() {
		return features;
	}

	public void setFeatures(String[] features) {
		this.features = features;
	}

}
