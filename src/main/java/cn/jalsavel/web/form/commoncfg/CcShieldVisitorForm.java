/*
 * Carries one visitor-blocking rule together with display values such as site, staff and visitor
 * details, and adds these fields to whatever BaseDateQueryForm holds. Most accessors only read or
 * assign a field. The setters for beginIp, endIp and visitorId instead test the whole incoming
 * value against a character pattern and store null in place of any value that fails, without
 * throwing. After those setters run, the three fields hold either null or a string made only of
 * the allowed characters.
 */
package cn.jalsavel.web.form.commoncfg;

import cn.jalsavel.web.form.query.BaseDateQueryForm;

import java.io.Serializable;
import java.util.Date;

/**
 * 屏蔽访客规则form
 */
public class CcShieldVisitorForm extends BaseDateQueryForm implements
		Serializable {

	/**
	 * Pinned so that serialized instances of this class stay compatible across recompiles; a new
	 * value breaks reading older streams.
	 */
	private static final long serialVersionUID = 629863402364501976L;

	/**
	 * id
	 */
	private Integer id;

	/**
	 * 屏蔽类型， 1：ip黑名单 2：网民id黑名单
	 */
	private Integer maskStyle;

	/**
	 * 开始ip
	 */
	private String beginIp;

	/**
	 * 结束ip
	 */
	private String endIp;

	/**
	 * 网民id
	 */
	private String visitorId;

	/**
	 * 到期时间
	 */
	private Date expireTime;

	/**
	 * 是否在访客等待台隐藏对话窗口， true：是 false：否
	 */
	private boolean visible;

	/**
	 * 屏蔽原因
	 */
	private String shieldReason;

	/**
	 * 添加时间
	 */
	private Date addDate;

	/**
	 * 企业id
	 */
	private Integer compId;

	/**
	 * 客服id
	 */
	private Integer customerId;

	/**
	 * 站点id
	 */
	private Integer siteId;

	/**
	 * 站点名称
	 */
	private String siteName;

	/**
	 * 访客ip
	 */
	private String visitorIp;

	/**
	 * 会话id
	 */
	private Long recId;

	/**
	 * 屏蔽类型 ’屏蔽IP‘或者‘屏蔽访客’
	 */
	private String type;

	/**
	 * 联系方式
	 */
	private String linkMan;

	/**
	 * 所在地区
	 */
	private String area;

	/**
	 * 客服姓名
	 */
	private String customerName;

	/**
	 * 访客地区
	 */
	private String visitorArea;

	/**
	 * 屏蔽规则
	 */
	private String shieldRule;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMaskStyle() {
		return maskStyle;
	}

	public void setMaskStyle(Integer maskStyle) {
		this.maskStyle = maskStyle;
	}

	public String getBeginIp() {
		return beginIp;
	}

	public void setBeginIp(String beginIp) {
		if (beginIp != null && !beginIp.matches("(?ism)[.\\d]+")) {
			beginIp = null;
		}
		this.beginIp = beginIp;
	}

	public String getEndIp() {
		return endIp;
	}

	public void setEndIp(String endIp) {
		// Same rule as setBeginIp, so each bound is checked on its own and one can end up null
		// while the other is kept.
		if (endIp != null && !endIp.matches("(?ism)[.\\d]+")) {
			endIp = null;
		}
		this.endIp = endIp;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		// Unless Unicode classes are enabled, \w matches only ASCII letters, digits and
		// underscore, and the hyphen is added to these. So "v_12-ab" is kept, while "" or a value
		// holding a space, a dot or a non-ASCII letter becomes null.
		if (visitorId != null && !visitorId.matches("(?ism)[\\w_-]+")) {
			visitorId = null;
		}
		this.visitorId = visitorId;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * isVisible is the JavaBeans getter form for a primitive boolean, and the field reads false
	 * until setVisible is called.
	 */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getShieldReason() {
		return shieldReason;
	}

	public void setShieldReason(String shieldReason) {
		this.shieldReason = shieldReason;
	}

	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getVisitorIp() {
		return visitorIp;
	}

	public void setVisitorIp(String visitorIp) {
		this.visitorIp = visitorIp;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getVisitorArea() {
		return visitorArea;
	}

	public void setVisitorArea(String visitorArea) {
		this.visitorArea = visitorArea;
	}

	public String getShieldRule() {
		return shieldRule;
	}

	public void setShieldRule(String shieldRule) {
		this.shieldRule = shieldRule;
	}

}
