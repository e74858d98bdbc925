package cn.jalsavel.web.form.individual;

import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.io.Serializable;

/**
 * 客服个人信息。客服ID、公司ID、账户、姓名、昵称、状态、用户类型存于 BaseCustInfoForm，
 * customerId、compId 等同名访问方法读写的是同一份数据
 */
public class PcCustomerInfo extends BaseCustInfoForm implements Serializable {

	private static final long serialVersionUID = -8176512044957735372L;

	private Integer deptId;//部门ID
	private String deptName;//部门名称
	private Integer mobileStatus;//手机端状态
	private String signature;//个性签名
	private String password;//密码
	private String loginCode;//登录码
	private String headPortrait;//头像
	private String email;//邮箱
	private String mobile;//手机
	private String phone;//电话
	private String qq;//QQ
	private String weixin;//微信
	private String wxQrCore;//微信二维码
	private String linkAddress;//联系地址
	private Integer PCCustomerStatus;//PC端客服状态
	private Boolean isMonitored;//是否被监控
	private String yongHeUserID;//第三方用户ID

	public Integer getCustomerId() {
		return getBaseCustomerId();
	}

	public void setCustomerId(Integer customerId) {
		setBaseCustomerId(customerId);
	}

	public Integer getCompId() {
		return getBaseCompId();
	}

	public void setCompId(Integer compId) {
		setBaseCompId(compId);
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

	public Integer getUserType() {
		return getBaseUserType();
	}

	public void setUserType(Integer userType) {
		setBaseUserType(userType);
	}

	@Override
	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	@Override
	public Integer getMobileStatus() {
		return mobileStatus;
	}

	public void setMobileStatus(Integer mobileStatus) {
		this.mobileStatus = mobileStatus;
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
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getWxQrCore() {
		return wxQrCore;
	}

	public void setWxQrCore(String wxQrCore) {
		this.wxQrCore = wxQrCore;
	}

	public String getLinkAddress() {
		return linkAddress;
	}

	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}

	/** PC端客服状态：即客服的状态，同事的状态通知(setVisitorStatus)更新的也是它 */
	public Integer getPCCustomerStatus() {
		return getBaseStatus();
	}

	public void setPCCustomerStatus(Integer PCCustomerStatus) {
		this.PCCustomerStatus = PCCustomerStatus;
		setBaseStatus(PCCustomerStatus);
	}

	public Boolean getIsMonitored() {
		return isMonitored;
	}

	public void setIsMonitored(Boolean isMonitored) {
		this.isMonitored = isMonitored;
	}

	public String getYongHeUserID() {
		return yongHeUserID;
	}

	public void setYongHeUserID(String yongHeUserID) {
		this.yongHeUserID = yongHeUserID;
	}

}
