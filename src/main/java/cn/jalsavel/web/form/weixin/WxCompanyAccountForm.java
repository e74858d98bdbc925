/*
 * Holds the editable settings of one messaging account as a serializable form bean: keys and URLs,
 * encoding options, tip and auto-reply toggles with their wait times and texts, and counters and
 * timestamps. Ten setters (account, token, postUrl, appId, appSecret, defToken, accessTokenUrl,
 * ccToken, ccUrl, encodingAESKey) pass their input through StringUtils.trimToNull before storing
 * it, while every other setter keeps the argument exactly as given. Callers should therefore read
 * values back through the getters rather than assume the stored text equals what they passed. No
 * setter checks ranges or consistency between fields.
 */
package cn.jalsavel.web.form.weixin;

import cn.jalsavel.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field starts null, including the Boolean flags and Integer counts, so code that unboxes
 * them must handle the unset case.
 */
public class WxCompanyAccountForm implements Serializable {
	/**
	 * Kept constant so previously serialized forms still deserialize; getSerialversionuid at the
	 * end exposes the same value.
	 */
	private static final long serialVersionUID = -7306305872350747916L;

	private Long              accountId;
	private Integer           compId;
	private String            account;
	private String            token;
	private String            postUrl;
	private String            appId;
	private String            appSecret;
	private Integer           status;

	/**
	 * hasEncoding and encodingAESKey are set separately; nothing here clears the key when the flag
	 * is false or requires one when it is true.
	 */
	private Boolean           hasEncoding;
	private String            encodingAESKey;

	private Integer           urlType;
	private String            defToken;
	private Integer           appType;
	private String            accessTokenUrl;
	private String            acceptUrl;
	private String            ccToken;
	private String            ccUrl;
	private String            skipKeys;
	private Boolean           openAdvConfig;
	private Integer           accountType;       //账号类型
	private String            accountName;

	/**
	 * Date getters in this class hand back the stored object itself, so a caller that mutates the
	 * returned Date also changes this form.
	 */
	private Date              addTime;
	private Boolean           subscribeTip;
	private Boolean           unsubscribeTip;
	private Boolean           menuTip;
	private Boolean           firstSrb;
	private Boolean           offLineSrb;
	/**
	 * visitorWait, cusWait and endReply each come as an enable flag, an Integer time and a text;
	 * the three are independent fields, so a disabled flag can still carry a time and a text.
	 */
	private Boolean           visitorWaitEnable;
	private Integer           visitorWaitTime;
	private String            visitorWaitContent;

	private Boolean           cusWaitEnable;
	private Integer           cusWaitTime;
	private String            cusWaitContent;

	private Boolean           endReplyEnable;
	private Integer           endReplyTime;
	private String            endReplyContent;

	private Date              touchTime;

	private Integer           visitorNum;
	private Integer           monthVisitorMsgNum;
	private String            refreshToken;        //认证的刷新tonken
	private String            funcInfo;            //授权权限集合
	private String            headImg;             //头像

	private String            jsapiTicket;         //企业号jsapiticket
	private Date              jsticketTime;
	private String            customerIds;

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public String getAccount() {
		return account;
	}

	/**
	 * Stored after StringUtils.trimToNull, the same step used by the other key and URL setters
	 * listed above, so comparisons should use the getter's value rather than the raw argument.
	 */
	public void setAccount(String value) {
		this.account = StringUtils.trimToNull(value);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		this.token = StringUtils.trimToNull(value);
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String value) {
		this.postUrl = StringUtils.trimToNull(value);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String value) {
		this.appId = StringUtils.trimToNull(value);
	}

	public String getAppSecret() {
		return appSecret;
	}

	/**
	 * Goes through the same trimToNull step as appId, so both values of the app pair are stored in
	 * one consistent form.
	 */
	public void setAppSecret(String value) {
		this.appSecret = StringUtils.trimToNull(value);
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getUrlType() {
		return urlType;
	}

	public void setUrlType(Integer urlType) {
		this.urlType = urlType;
	}

	public String getDefToken() {
		return defToken;
	}

	public void setDefToken(String value) {
		this.defToken = StringUtils.trimToNull(value);
	}

	public Integer getAppType() {
		return appType;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

	public String getAccessTokenUrl() {
		return accessTokenUrl;
	}

	public void setAccessTokenUrl(String value) {
		this.accessTokenUrl = StringUtils.trimToNull(value);
	}

	public String getAcceptUrl() {
		return acceptUrl;
	}

	/**
	 * Unlike postUrl and ccUrl, acceptUrl is stored untouched, so any surrounding whitespace in
	 * the argument is kept.
	 */
	public void setAcceptUrl(String acceptUrl) {
		this.acceptUrl = acceptUrl;
	}

	public String getCcToken() {
		return ccToken;
	}

	public void setCcToken(String value) {
		this.ccToken = StringUtils.trimToNull(value);
	}

	public String getCcUrl() {
		return ccUrl;
	}

	public void setCcUrl(String value) {
		this.ccUrl = StringUtils.trimToNull(value);
	}

	public String getSkipKeys() {
		return skipKeys;
	}

	/**
	 * skipKeys is stored as given here, whereas WxPcAutoResponseForm.setSkipKeys runs its
	 * same-named value through trimToNull; keep this in mind when copying between the two forms.
	 */
	public void setSkipKeys(String skipKeys) {
		this.skipKeys = skipKeys;
	}

	public Boolean getHasEncoding() {
		return hasEncoding;
	}

	public void setHasEncoding(Boolean hasEncoding) {
		this.hasEncoding = hasEncoding;
	}

	public String getEncodingAESKey() {
		return encodingAESKey;
	}

	public void setEncodingAESKey(String value) {
		this.encodingAESKey = StringUtils.trimToNull(value);
	}

	public Boolean getOpenAdvConfig() {
		return openAdvConfig;
	}

	public void setOpenAdvConfig(Boolean openAdvConfig) {
		this.openAdvConfig = openAdvConfig;
	}

	public Integer getAccountType() {
		return accountType;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}

	public String getAccountName() {
		return accountName;
	}

	/**
	 * accountName is stored raw, unlike account, which is normalised by its setter.
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public Boolean getSubscribeTip() {
		return subscribeTip;
	}

	public void setSubscribeTip(Boolean subscribeTip) {
		this.subscribeTip = subscribeTip;
	}

	public Boolean getUnsubscribeTip() {
		return unsubscribeTip;
	}

	public void setUnsubscribeTip(Boolean unsubscribeTip) {
		this.unsubscribeTip = unsubscribeTip;
	}

	public Boolean getMenuTip() {
		return menuTip;
	}

	public void setMenuTip(Boolean menuTip) {
		this.menuTip = menuTip;
	}

	public Boolean getFirstSrb() {
		return firstSrb;
	}

	public void setFirstSrb(Boolean firstSrb) {
		this.firstSrb = firstSrb;
	}

	public Boolean getOffLineSrb() {
		return offLineSrb;
	}

	public void setOffLineSrb(Boolean offLineSrb) {
		this.offLineSrb = offLineSrb;
	}

	public Boolean getVisitorWaitEnable() {
		return visitorWaitEnable;
	}

	public void setVisitorWaitEnable(Boolean visitorWaitEnable) {
		this.visitorWaitEnable = visitorWaitEnable;
	}

	public Integer getVisitorWaitTime() {
		return visitorWaitTime;
	}

	/**
	 * Any Integer is accepted, including null, zero or negative values; no unit or range is
	 * enforced here.
	 */
	public void setVisitorWaitTime(Integer visitorWaitTime) {
		this.visitorWaitTime = visitorWaitTime;
	}

	public String getVisitorWaitContent() {
		return visitorWaitContent;
	}

	public void setVisitorWaitContent(String visitorWaitContent) {
		this.visitorWaitContent = visitorWaitContent;
	}

	public Boolean getCusWaitEnable() {
		return cusWaitEnable;
	}

	public void setCusWaitEnable(Boolean cusWaitEnable) {
		this.cusWaitEnable = cusWaitEnable;
	}

	public Integer getCusWaitTime() {
		return cusWaitTime;
	}

	public void setCusWaitTime(Integer cusWaitTime) {
		this.cusWaitTime = cusWaitTime;
	}

	public String getCusWaitContent() {
		return cusWaitContent;
	}

	public void setCusWaitContent(String cusWaitContent) {
		this.cusWaitContent = cusWaitContent;
	}

	public Boolean getEndReplyEnable() {
		return endReplyEnable;
	}

	public void setEndReplyEnable(Boolean endReplyEnable) {
		this.endReplyEnable = endReplyEnable;
	}

	public Integer getEndReplyTime() {
		return endReplyTime;
	}

	public void setEndReplyTime(Integer endReplyTime) {
		this.endReplyTime = endReplyTime;
	}

	public String getEndReplyContent() {
		return endReplyContent;
	}

	public void setEndReplyContent(String endReplyContent) {
		this.endReplyContent = endReplyContent;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	/**
	 * Counter fields are plain Integers with no increment logic in this class; whoever fills the
	 * form decides their values.
	 */
	public Integer getVisitorNum() {
		return visitorNum;
	}

	public void setVisitorNum(Integer visitorNum) {
		this.visitorNum = visitorNum;
	}

	public Integer getMonthVisitorMsgNum() {
		return monthVisitorMsgNum;
	}

	public void setMonthVisitorMsgNum(Integer monthVisitorMsgNum) {
		this.monthVisitorMsgNum = monthVisitorMsgNum;
	}

	public Date getTouchTime() {
		return touchTime;
	}

	public void setTouchTime(Date touchTime) {
		this.touchTime = touchTime;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * refreshToken is stored as passed, unlike token, which goes through trimToNull.
	 */
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getFuncInfo() {
		return funcInfo;
	}

	public void setFuncInfo(String funcInfo) {
		this.funcInfo = funcInfo;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getJsapiTicket() {
		return jsapiTicket;
	}

	/**
	 * jsapiTicket and jsticketTime are set independently; nothing here updates the time when the
	 * ticket changes.
	 */
	public void setJsapiTicket(String jsapiTicket) {
		this.jsapiTicket = jsapiTicket;
	}

	public Date getJsticketTime() {
		return jsticketTime;
	}

	public void setJsticketTime(Date jsticketTime) {
		this.jsticketTime = jsticketTime;
	}

	public String getCustomerIds() {
		return customerIds;
	}

	/**
	 * customerIds is one String; any list format is left to the caller, and nothing here splits or
	 * checks it.
	 */
	public void setCustomerIds(String customerIds) {
		this.customerIds = customerIds;
	}

	/**
	 * Static accessor for the serialization constant; it needs no instance and returns the same
	 * value for every form.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
