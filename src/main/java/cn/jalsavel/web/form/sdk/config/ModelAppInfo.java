/*
 * Serializable app model that joins identity and credentials (app id, key and secret, company,
 * group and tenant), tenant display data, a summary of the latest message, per-app display
 * switches, and the current and previous reception record ids. Equality and hashing use only
 * appId, appKey, compId, blocInfoId and tenantInfoId. So two instances that differ only in message
 * state, names or switches are equal, and instances can act as keys in hash collections as long as
 * those five fields are not changed while stored. toString prints only compId, appName and a
 * masked secret, keeping the secret out of log output.
 */
package cn.jalsavel.web.form.sdk.config;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 模型：APP信息
 **/
public class ModelAppInfo implements Serializable {

    //应用名称
    private String appName;
    //应用图标
    private String appIcon;
    //应用Id
    private String appId;
    //应用Key
    private String appKey;
    //AppSecret
    private String appSecret;
    //企业ID
    private Integer compId;
    //群组id
    private String blocInfoId;
    //群组Key
    private String blocAppKey;
    //租户id
    private String tenantInfoId;
    //租户名称
    private String tenantName;
    //租户头像
    private String tenantHeadPortrait;
    //最近一次读取时间
    private Date lastReadTime;
    //最近一条消息内容
    private String lastMessageContent;
    //最近一条消息添加时间
    private Date lastAddTime;
    //是否置顶
    private Integer sticky;
    //应用统一对外信息开关
    private Boolean unifiedExternalInformationEnable;
    //应用统一昵称
    private String unifiedExternalNickname;
    //应用统一头像
    private String unifiedExternalAvatar;
    //应用隐藏客服昵称
    private Boolean hideMonitorNicknameEnable;
    //应用展示电话开关
    private Boolean phoneNumberDisplayEnable;
    //应用展示电话类型
    private Integer phoneNumberDisplayType;
    //应用统一电话号码
    private String unifiedPhoneNumber;
    //允许复制联系方式
    private Boolean copyContractDetailEnable;
    //高亮最新客户消息
    private Boolean highlightLatestCustomerMessageEnable;
    //接待记录ID
    private Integer recId;
    //上一次接待记录ID
    private Integer preRecId;
	//是否有新消息
    private Boolean hadNewMessage;
    
    /**
     * appId is one of the five fields used by equals and hashCode; changing it on an instance held
     * in a HashMap or HashSet makes later lookups miss that entry.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * appKey also takes part in equals and hashCode, so the same rule holds for it: don't change
     * it while the instance sits in a hash-based collection.
     */
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The getter returns the secret in plain text; only toString masks it, so any other code that
     * logs or serializes this object exposes the value.
     */
    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * compId is an Integer here but a String in ModelAppConfigStyle and ModelCompany, so values
     * must be converted when moving between those models.
     */
    public Integer getCompId() {
        return compId;
    }

    public void setCompId(Integer compId) {
        this.compId = compId;
    }

    /**
     * blocInfoId is part of the equality key, so two apps with the same id, key and company but
     * different groups are unequal.
     */
    public String getBlocInfoId() {
        return blocInfoId;
    }

    public void setBlocInfoId(String blocInfoId) {
        this.blocInfoId = blocInfoId;
    }

    /**
     * tenantInfoId is the last of the five key fields; tenantName and tenantHeadPortrait are
     * display data outside the key.
     */
    public String getTenantInfoId() {
        return tenantInfoId;
    }

    public void setTenantInfoId(String tenantInfoId) {
        this.tenantInfoId = tenantInfoId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantHeadPortrait() {
        return tenantHeadPortrait;
    }

    public void setTenantHeadPortrait(String tenantHeadPortrait) {
        this.tenantHeadPortrait = tenantHeadPortrait;
    }

    /**
     * Each display switch is a Boolean wrapper, so null means "not configured" and must be checked
     * before unboxing in a condition.
     */
    public Boolean getUnifiedExternalInformationEnable() {
        return unifiedExternalInformationEnable;
    }

    public void setUnifiedExternalInformationEnable(Boolean unifiedExternalInformationEnable) {
        this.unifiedExternalInformationEnable = unifiedExternalInformationEnable;
    }

    public String getUnifiedExternalNickname() {
        return unifiedExternalNickname;
    }

    public void setUnifiedExternalNickname(String unifiedExternalNickname) {
        this.unifiedExternalNickname = unifiedExternalNickname;
    }

    public String getUnifiedExternalAvatar() {
        return unifiedExternalAvatar;
    }

    public void setUnifiedExternalAvatar(String unifiedExternalAvatar) {
        this.unifiedExternalAvatar = unifiedExternalAvatar;
    }

    public Boolean getHideMonitorNicknameEnable() {
        return hideMonitorNicknameEnable;
    }

    public void setHideMonitorNicknameEnable(Boolean hideMonitorNicknameEnable) {
        this.hideMonitorNicknameEnable = hideMonitorNicknameEnable;
    }

    public Boolean getPhoneNumberDisplayEnable() {
        return phoneNumberDisplayEnable;
    }

    public void setPhoneNumberDisplayEnable(Boolean phoneNumberDisplayEnable) {
        this.phoneNumberDisplayEnable = phoneNumberDisplayEnable;
    }

    /**
     * phoneNumberDisplayType is a raw Integer code; this class defines no allowed values or link
     * to unifiedPhoneNumber.
     */
    public Integer getPhoneNumberDisplayType() {
        return phoneNumberDisplayType;
    }

    public void setPhoneNumberDisplayType(Integer phoneNumberDisplayType) {
        this.phoneNumberDisplayType = phoneNumberDisplayType;
    }

    public String getUnifiedPhoneNumber() {
        return unifiedPhoneNumber;
    }

    public void setUnifiedPhoneNumber(String unifiedPhoneNumber) {
        this.unifiedPhoneNumber = unifiedPhoneNumber;
    }

    public Boolean getCopyContractDetailEnable() {
        return copyContractDetailEnable;
    }

    public void setCopyContractDetailEnable(Boolean copyContractDetailEnable) {
        this.copyContractDetailEnable = copyContractDetailEnable;
    }

    public Boolean getHighlightLatestCustomerMessageEnable() {
        return highlightLatestCustomerMessageEnable;
    }

    public void setHighlightLatestCustomerMessageEnable(Boolean highlightLatestCustomerMessageEnable) {
        this.highlightLatestCustomerMessageEnable = highlightLatestCustomerMessageEnable;
    }

    public String getBlocAppKey() {
        return blocAppKey;
    }

    public void setBlocAppKey(String blocAppKey) {
        this.blocAppKey = blocAppKey;
    }

    /**
     * lastReadTime and lastAddTime are mutable Date objects passed through by reference, and
     * neither takes part in equals.
     */
    public Date getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Date lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getLastMessageContent() {
        return lastMessageContent;
    }

    public void setLastMessageContent(String lastMessageContent) {
        this.lastMessageContent = lastMessageContent;
    }

    public Date getLastAddTime() {
        return lastAddTime;
    }

    public void setLastAddTime(Date lastAddTime) {
        this.lastAddTime = lastAddTime;
    }

    /**
     * sticky is an Integer flag, not a Boolean, so callers compare it with numeric values; this
     * class fixes none.
     */
    public Integer getSticky() {
        return sticky;
    }

    public void setSticky(Integer sticky) {
        this.sticky = sticky;
    }

    /**
     * preRecId and recId are Integer here, while ModelVisitorInfo and the SDK forms hold reception
     * ids as Long, so a Long id above Integer.MAX_VALUE cannot be copied into this model.
     */
    public Integer getPreRecId() {
        return preRecId;
    }

    public void setPreRecId(Integer preRecId) {
        this.preRecId = preRecId;
    }

    /**
     * The secret is masked by a ternary: a non-null secret prints as six asterisks and a null one
     * prints as null. For example, compId 7, appName "demo" and secret "abc" give 【compId:7
     * appSecret:******  appName:demo】.
     */
    @Override
    public String toString() {
        // 密钥不输出明文
        return "【compId:" + compId + "  appSecret:" + (appSecret == null ? null : "******") + "  appName:" + appName + "】";
    }

    @Override
    public boolean equals(Object o) {
        // A reference to the same object is equal at once, without comparing fields.
        if (this == o) return true;
        // Comparing getClass() instead of using instanceof means a subclass instance never equals
        // a ModelAppInfo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        ModelAppInfo modelAppInfo = (ModelAppInfo) o;
        // Objects.equals treats two nulls as equal, so two instances with all five key fields null
        // compare equal; no other field affects the result.
        return Objects.equals(appId, modelAppInfo.appId)
                && Objects.equals(appKey, modelAppInfo.appKey)
                && Objects.equals(compId, modelAppInfo.compId)
                && Objects.equals(blocInfoId, modelAppInfo.blocInfoId)
                && Objects.equals(tenantInfoId, modelAppInfo.tenantInfoId);
    }

    @Override
    public int hashCode() {
        // The hash covers exactly the five fields equals compares, so equal objects get equal
        // hashes; adding a field to one method without the other breaks hash-based collections.
        return Objects.hash(appId, appKey, compId, blocInfoId, tenantInfoId);
    }

	/**
	 * recId sits outside the equality key, so updating it does not disturb an instance stored in a
	 * hash-based collection.
	 */
	public Integer getRecId() {
		return recId;
	}

	public void setRecId(Integer recId) {
		this.recId = recId;
	}

	/**
	 * hadNewMessage is a Boolean wrapper left null until set, so callers must handle null before
	 * treating it as false.
	 */
	public Boolean getHadNewMessage() {
		return hadNewMessage;
	}

	public void setHadNewMessage(Boolean hadNewMessage) {
		this.hadNewMessage = hadNewMessage;
	}
}
