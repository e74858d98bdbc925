package cn.jalsavel.web.form.base;

import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.Serializable;
import java.util.List;

/** 客服登录信息（登录时返回的第一部分），由 CsLoginNewForm1、N6CsLoginNewForm1 实现 */
public abstract class BaseCsLoginForm1 implements Serializable {

	private static final long serialVersionUID = -2061718239571935082L;

	/**登录IP*/
	public abstract String getLoginIp();

	/**使用期限剩余天数*/
	public abstract Integer getRemainDay();

	/**到期提示*/
	public abstract String getEndInfo();

	/**在线客服升级版本配置*/
	public abstract OnlineCsVersionForm getOnlineCsVersionForm();

	/**监控客服*/
	public abstract List<McMonitorCustomerForm> getMcMonitorCustomerForms();

	/**所有的部门*/
	public abstract List<McDepartmentInfoForm> getDepts();

	public abstract void setDepts(List<McDepartmentInfoForm> depts);

}
