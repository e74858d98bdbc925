package cn.jalsavel.web.form.n6.mc;

import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.io.Serializable;

/**
 * 客服信息（N6）。客服ID、账户、姓名、昵称、状态存于 BaseCustInfoForm，
 * custId、loginName 等同名访问方法读写的是同一份数据
 */
public class McCustInfoForm extends BaseCustInfoForm implements Serializable {

	private static final long serialVersionUID = 1904625637185226917L;

	private String compDomain;//公司域
	private String signature;//个性签名
	private String loginCode;//登录码
	private Integer mobileStatus;//手机端状态

	public Integer getCustId() {
		return getBaseCustomerId();
	}

	public void setCustId(Integer custId) {
		setBaseCustomerId(custId);
	}

	public String getLoginName() {
		return getBaseLoginName();
	}

	public void setLoginName(String loginName) {
		setBaseLoginName(loginName);
	}

	public String getUserName() {
		return getBaseUserName();
	}

	public void setUserName(String userName) {
		setBaseUserName(userName);
	}

	public String getNickName() {
		return getBaseNickName();
	}

	public void setNickName(String nickName) {
		setBaseNickName(nickName);
	}

	public Integer getStatus() {
		return getBaseStatus();
	}

	public void setStatus(Integer status) {
		setBaseStatus(status);
	}

	public String getCompDomain() {
		return compDomain;
	}

	public void setCompDomain(String compDomain) {
		this.compDomain = compDomain;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	@Override
	public Integer getMobileStatus() {
		return mobileStatus;
	}

	public void setMobileStatus(Integer mobileStatus) {
		this.mobileStatus = mobileStatus;
	}

}
