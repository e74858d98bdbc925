/*
 * Pre-reception model of one visitor's session: client app and device details, source IP and
 * province, current and past visit and dialog times, the agents involved (first, current, previous
 * and joined), status, and the current and previous reception record ids. It is a plain bean with
 * nothing that keeps related fields consistent. Status and status time, current and previous
 * agent, and current and previous record id are each set on their own, so callers must update them
 * together.
 */
package cn.jalsavel.web.form.sdk.config;

import java.util.Date;

/**
 * 模型：客户预接待信息
 **/
public class ModelVisitorInfo {
    /**
     * APP版本
     */
    private String appVersion;
    /**
     * APP系统，如IOS/ANDROID
     */
    private String appSys;
    /**
     * 当前状态
     */
    private Integer curStatus;
    /**
     * 当前会话类型
     */
    private String dialogType;
    /**
     * 访客姓名
     */
    private String visitorName;
    /**
     * 上一次访问时间
     */
    private Date preVisitTime;
    /**
     * 上一次会话时间
     */
    private Date preDialogTime;
    /**
     * 应用appId
     */
    private String appId;
    /**
     * 第一个客服ID
     */
    private Integer firstCsId;
    /**
     * 当前客服ID
     */
    private Integer curCsId;
    /**
     * 第三方信息回跳地址
     */
    private String thirdBackUrl;
    /**
     * 首次访问时间
     */
    private String firstVisitTime;
    /**
     * 加入的客服ID，多值间用,分割
     */
    private String joinCsIds;
    /**
     * 上一个客服ID
     */
    private Integer preCsId;
    /**
     * 请求类型
     */
    private String requestType;
    /**
     * APP版次
     */
    private String appEdition;
    /**
     * APP应用名称
     */
    private String appName;
    /**
     * 用户代理UA
     */
    private String userAgent;
    /**
     * APP设备
     */
    private String appDevice;
    /**
     * 来访当前时间
     */
    private Date curVisitTime;
    /**
     * 当前状态修改时间
     */
    private Date curStatusTime;
    /**
     * 访问来源IP
     */
    private String sourceIp;
    /**
     * 企业ID
     */
    private Integer compId;
    /**
     * 访问来源省份信息
     */
    private String sourceProvince;
    /**
     * 总访问时长
     */
    private Integer totalVisitTime;
    /**
     * 游客(客户)唯一标识
     */
    private String visitorId;
    /**
     * 预接待ID
     */
    private Long recId;
    /**
     * 上一次预接待ID
     */
    private Long preRecId;

    /**
     * setCurStatus does not touch curStatusTime, so a caller changing the status must also set
     * this time if the two are to stay in step.
     */
    public Date getCurStatusTime() {
        return curStatusTime;
    }

    public void setCurStatusTime(Date curStatusTime) {
        this.curStatusTime = curStatusTime;
    }


    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppSys() {
        return appSys;
    }

    public void setAppSys(String appSys) {
        this.appSys = appSys;
    }

    /**
     * curStatus is a raw Integer code; this class defines no allowed values or transitions between
     * them.
     */
    public Integer getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(Integer curStatus) {
        this.curStatus = curStatus;
    }

    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * firstCsId, curCsId and preCsId are independent fields: setting curCsId does not move the old
     * agent into preCsId or fill firstCsId.
     */
    public Integer getFirstCsId() {
        return firstCsId;
    }

    public void setFirstCsId(Integer firstCsId) {
        this.firstCsId = firstCsId;
    }

    public Integer getCurCsId() {
        return curCsId;
    }

    public void setCurCsId(Integer curCsId) {
        this.curCsId = curCsId;
    }

    public String getThirdBackUrl() {
        return thirdBackUrl;
    }

    public void setThirdBackUrl(String thirdBackUrl) {
        this.thirdBackUrl = thirdBackUrl;
    }

    /**
     * firstVisitTime is a String while the other visit times are Date, so it holds whatever text
     * the producer formatted and must be parsed before being compared with curVisitTime or
     * preVisitTime.
     */
    public String getFirstVisitTime() {
        return firstVisitTime;
    }

    public void setFirstVisitTime(String firstVisitTime) {
        this.firstVisitTime = firstVisitTime;
    }

    /**
     * The joined agents come back as one raw comma-separated String; splitting "3,8" gives agent
     * ids 3 and 8. There is no trimming, de-duplication or null-to-empty handling here.
     */
    public String getJoinCsIds() {
        return joinCsIds;
    }

    public void setJoinCsIds(String joinCsIds) {
        this.joinCsIds = joinCsIds;
    }

    public Integer getPreCsId() {
        return preCsId;
    }

    public void setPreCsId(Integer preCsId) {
        this.preCsId = preCsId;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getAppEdition() {
        return appEdition;
    }

    public void setAppEdition(String appEdition) {
        this.appEdition = appEdition;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAppDevice() {
        return appDevice;
    }

    public void setAppDevice(String appDevice) {
        this.appDevice = appDevice;
    }

    /**
     * sourceIp is stored as free text with no address format check.
     */
    public String getSourceIp() {
        return sourceIp;
    }

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    /**
     * compId is an Integer here, as in ModelAppInfo, but a String in ModelAppConfigStyle and
     * ModelCompany.
     */
    public Integer getCompId() {
        return compId;
    }

    public void setCompId(Integer compId) {
        this.compId = compId;
    }

    public String getSourceProvince() {
        return sourceProvince;
    }

    public void setSourceProvince(String sourceProvince) {
        this.sourceProvince = sourceProvince;
    }

    /**
     * totalVisitTime is an Integer wrapper, so null means not recorded rather than zero time.
     */
    public Integer getTotalVisitTime() {
        return totalVisitTime;
    }

    public void setTotalVisitTime(Integer totalVisitTime) {
        this.totalVisitTime = totalVisitTime;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    /**
     * The Date getters return the stored instance itself, so changing a returned Date changes this
     * object's value.
     */
    public Date getPreVisitTime() {
        return preVisitTime;
    }

    public void setPreVisitTime(Date preVisitTime) {
        this.preVisitTime = preVisitTime;
    }

    public Date getPreDialogTime() {
        return preDialogTime;
    }

    public void setPreDialogTime(Date preDialogTime) {
        this.preDialogTime = preDialogTime;
    }

    public Date getCurVisitTime() {
        return curVisitTime;
    }

    public void setCurVisitTime(Date curVisitTime) {
        this.curVisitTime = curVisitTime;
    }

    /**
     * recId and preRecId are Long, matching SdkTdVisitorInfoSubForm and SdkVisitorCookieForm, but
     * ModelAppInfo holds them as Integer, so copying into it can lose large ids.
     */
    public Long getRecId() {
        return recId;
    }

    public void setRecId(Long recId) {
        this.recId = recId;
    }

    public Long getPreRecId() {
        return preRecId;
    }

    /**
     * Setting recId does not shift the old value into preRecId; callers must set the previous id
     * themselves before replacing the current one.
     */
    public void setPreRecId(Long preRecId) {
        this.preRecId = preRecId;
    }

}
