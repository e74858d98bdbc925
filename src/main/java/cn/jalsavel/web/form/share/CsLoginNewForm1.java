/*
 * Serializable result bean for a customer-service login, extending BaseCsLoginForm1 with the login
 * IP, seat limit, remaining days, server path properties, upgrade details, departments,
 * colleagues, monitor forms, privilege and feature arrays, an access token and a third-party key.
 * Each accessor simply stores or returns the given reference, with no defaults, copies or checks,
 * so any field left unset reads back as null and callers must handle that.
 */
package cn.jalsavel.web.form.share;

import cn.jalsavel.web.form.auth.ClientJwt;
import cn.jalsavel.web.form.base.BaseCsLoginForm1;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsCustomeForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

public class CsLoginNewForm1 extends BaseCsLoginForm1 implements Serializable {

	/**
	 * Fixed serialVersionUID: changing it makes instances serialized with the current value fail
	 * to deserialize with InvalidClassException, so keep it unless breaking that compatibility is
	 * acceptable.
	 */
	private static final long serialVersionUID = -3469233398525851642L;
	private String loginIp;//登录IP
	/**
	 * Nullable Integer, as are remainDay and versionRespType; unboxing an unset value into an int
	 * throws NullPointerException, so read these with a null check.
	 */
	private Integer onlineSeatNo;//最大在线人数
	private Integer remainDay;//使用期限剩余天数 
	/**
	 * Properties.getProperty returns only String values, so a path entry stored as any other type
	 * reads back as null through getProperty.
	 */
	private Properties csServerPaths;//在线客服相关链接配置信息
	
	private PcCustomerInfo pcCustomerInfo;
	private Integer versionRespType;//升级响应方式
	private String updateLink;//升级地址
	private String newVersionName;//新版本号
	
	private OnlineCsVersionForm onlineCsVersionForm;//在线客服升级版本配置表
	private OnlineCsCustomeForm onlineCsCustomeForm;//在线客服响应配置表
	
	private List<McDepartmentInfoForm> depts;//所有的部门
	
	private List<PcCustomerInfo> colleagues;//同事列表	
	
	private List<McMonitorCustomerForm> mcMonitorCustomerForms;//监控客服表单list
	
	/**
	 * Both arrays are stored and returned as the same array object, so a caller that changes an
	 * element after setPrivileges or getPrivileges changes this form's contents too.
	 */
	private String [] privileges;//权限 
	private String [] features;//功能
	private String endInfo;//到期提示
	private ClientJwt clientJwt;//接口访问令牌
	private String thirdLemonKey;//第三方接口key
	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public Integer getOnlineSeatNo() {
		return onlineSeatNo;
	}

	public void setOnlineSeatNo(Integer onlineSeatNo) {
		this.onlineSeatNo = onlineSeatNo;
	}

	public Integer getRemainDay() {
		return remainDay;
	}

	public void setRemainDay(Integer remainDay) {
		this.remainDay = remainDay;
	}

	/**
	 * Returns the stored Properties object itself; entries a caller adds or removes show up in
	 * this form.
	 */
	public Properties getCsServerPaths() {
		return csServerPaths;
	}

	public void setCsServerPaths(Properties csServerPaths) {
		this.csServerPaths = csServerPaths;
	}

	public PcCustomerInfo getPcCustomerInfo() {
		return pcCustomerInfo;
	}

	public void setPcCustomerInfo(PcCustomerInfo pcCustomerInfo) {
		this.pcCustomerInfo = pcCustomerInfo;
	}

	public Integer getVersionRespType() {
		return versionRespType;
	}

	public void setVersionRespType(Integer versionRespType) {
		this.versionRespType = versionRespType;
	}

	public String getUpdateLink() {
		return updateLink;
	}

	public void setUpdateLink(String updateLink) {
		this.updateLink = updateLink;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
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
	public List<McMonitorCustomerForm> getMcMonitorCustomerForms() {
		return mcMonitorCustomerForms;
	}

	public void setMcMonitorCustomerForms(
			List<McMonitorCustomerForm> mcMonitorCustomerForms) {
		this.mcMonitorCustomerForms = mcMonitorCustomerForms;
	}
	
	public List<McDepartmentInfoForm> getDepts() {
		return depts;
	}

	public void setDepts(List<McDepartmentInfoForm> depts) {
		this.depts = depts;
	}

	public List<PcCustomerInfo> getColleagues() {
		return colleagues;
	}

	public void setColleagues(List<PcCustomerInfo> colleagues) {
		this.colleagues = colleagues;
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

	public String getEndInfo() {
		return endInfo;
	}

	public void setEndInfo(String endInfo) {
		this.endInfo = endInfo;
	}

	/**
	 * Null until setClientJwt runs; nothing here checks, copies or refreshes the token.
	 */
	public ClientJwt getClientJwt() {
		return clientJwt;
	}

	public void setClientJwt(ClientJwt clientJwt) {
		this.clientJwt = clientJwt;
	}

	public String getThirdLemonKey() {
		return thirdLemonKey;
	}

	public void setThirdLemonKey(String thirdLemonKey) {
		this.thirdLemonKey = thirdLemonKey;
	}

}
