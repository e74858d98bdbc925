/*
 * Carries one visitor session record for the web form layer: identifiers, app and channel data,
 * visit timings, agent assignment, message counts and evaluation. It only stores and returns
 * values, with no conversion, defaults or validation. Every field starts as null, and each getter
 * returns exactly what its setter last received. It extends BaseVisitorInfoForm but overrides none
 * of its methods in this class.
 */
package cn.jalsavel.web.form.sdk;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.util.Date;

public class SdkHdVisitorInfoForm extends BaseVisitorInfoForm {

	/**
	 * Boxed, so null means a record id that has not been set; the same holds for every numeric
	 * field below.
	 */
	private Long recId;// 会话记录Id
	private String visitorId; // 访客Id
	private String visitorName; // 访客名称
	/**
	 * Stored as given with no default. SdkData treats status 6 as a reset of its visitor object,
	 * but this form gives no meaning to any value.
	 */
	private Integer curStatus;// 访客当前状态
	private Integer compId;// 公司Id
	private String appId;// 应用Id
	private String appEdition; // 对应KSCompApp中的appEdition分组id(即渠道号)
	private String appName; // 对应KSCompApp中的appName(即应用名称)
	private String appVersion;// 应用软件版本
	private String requestType; // 请求类型（软件端/web端）
	private String endType; // 结束类型（客服结束、访客结束、客服转接、系统结束）
	private String dialogType; // 对话类型（信息、咨询、建议、投诉、其他）
	private Date firstVisitTime; // 首次访问时间
	/**
	 * Neither responseTime nor diaLong is converted here, so their unit is whatever the caller
	 * passes in.
	 */
	private Integer responseTime; //客户端响应时长
	private Integer visitorSendNum;//访客发件数
	private Integer csSendNum;//客服发件数
	private Date curVisitTime; // 本次访问开始时间
	private Date curEndTime; // 本次访问结束时间
	private Integer diaLong; //会话时长
	private Integer firstCsId; // 首次分配到的客服ID
	private Integer curCsId; // 当前分配到的客服ID
	/**
	 * Kept as the raw comma-separated string. Nothing here splits or checks it, so duplicates or
	 * spaces pass through unchanged.
	 */
	private String joinCsIds; // 参与服务的客服ID(如:1,2,3)
	private String sourceProvince; // 访客来源省份
	private String sourceIp; // 来源IP
	/**
	 * Not computed from curVisitTime and curEndTime; callers must set it themselves.
	 */
	private Integer totalVisitTime; // 累计访问时间（秒）
	private String questionId; // 首次提问问题Id (用于智能流程引导)
	private String groupId; // 分组Id
	private Long preRecId; // 上次接待会话记录Id
	private String preDialogId; // 上此接待会话Id
	private Date preVisitTime; // 上次接待访问时间
	private Date preDialogTime; // 上此接待会话时间
	private Integer preCsId; // 上此接待客服Id
	/**
	 * Free text; nothing here limits it to the three ratings.
	 */
	private String serviceEvaluate; // 客服评价(好评/中评/差评)
	private Integer cusTypeId; //客户类型id
	private String appSys; // 访问终端系统
	private String appDevice; // 访问终端设备制造商(苹果、华为、小米等)
	private String remark;//备注
	private String userAgent;//USER_AGENT
	private String aiTags;//标签
	
	/**
	 * Stored as a single string; how tags are separated is up to the caller.
	 */
	public String getAiTags() {
		return aiTags;
	}

	public void setAiTags(String aiTags) {
		this.aiTags = aiTags;
	}

	public Long getRecId() {
		return recId;
	}
	public void setRecId(Long recId) {
		this.recId = recId;
	}
	public String getVisitorId() {
		return visitorId;
	}
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
	public String getVisitorName() {
		return visitorName;
	}
	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}
	public Integer getCurStatus() {
		return curStatus;
	}
	public void setCurStatus(Integer curStatus) {
		this.curStatus = curStatus;
	}
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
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
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public String getEndType() {
		return endType;
	}
	public void setEndType(String endType) {
		this.endType = endType;
	}
	public String getDialogType() {
		return dialogType;
	}
	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}
	/**
	 * The Date getters return the stored reference itself, so changing the returned Date also
	 * changes this form's value.
	 */
	public Date getFirstVisitTime() {
		return firstVisitTime;
	}
	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}
	public Date getCurVisitTime() {
		return curVisitTime;
	}
	public void setCurVisitTime(Date curVisitTime) {
		this.curVisitTime = curVisitTime;
	}
	public Date getCurEndTime() {
		return curEndTime;
	}
	public void setCurEndTime(Date curEndTime) {
		this.curEndTime = curEndTime;
	}
	public Integer getFirstCsId() {
		return firstCsId;
	}
	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}
	/**
	 * Independent of firstCsId and joinCsIds: setting a new current agent does not update either
	 * of them here.
	 */
	public Integer getCurCsId() {
		return curCsId;
	}
	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}
	public String getJoinCsIds() {
		return joinCsIds;
	}
	public void setJoinCsIds(String joinCsIds) {
		this.joinCsIds = joinCsIds;
	}
	public String getSourceProvince() {
		return sourceProvince;
	}
	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}
	public String getSourceIp() {
		return sourceIp;
	}
	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}
	public Integer getTotalVisitTime() {
		return totalVisitTime;
	}
	public void setTotalVisitTime(Integer totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
	}
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	/**
	 * The pre* fields describe the previous reception and are set separately. Nothing copies the
	 * current values into them.
	 */
	public Long getPreRecId() {
		return preRecId;
	}
	public void setPreRecId(Long preRecId) {
		this.preRecId = preRecId;
	}
	public String getPreDialogId() {
		return preDialogId;
	}
	public void setPreDialogId(String preDialogId) {
		this.preDialogId = preDialogId;
	}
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
	public Integer getPreCsId() {
		return preCsId;
	}
	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}
	public String getServiceEvaluate() {
		return serviceEvaluate;
	}
	public void setServiceEvaluate(String serviceEvaluate) {
		this.serviceEvaluate = serviceEvaluate;
	}
	public Integer getCusTypeId() {
		return cusTypeId;
	}
	public void setCusTypeId(Integer cusTypeId) {
		this.cusTypeId = cusTypeId;
	}
	public String getAppSys() {
		return appSys;
	}
	public void setAppSys(String appSys) {
		this.appSys = appSys;
	}
	public String getAppDevice() {
		return appDevice;
	}
	public void setAppDevice(String appDevice) {
		this.appDevice = appDevice;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Integer getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(Integer responseTime) {
		this.responseTime = responseTime;
	}
	public Integer getVisitorSendNum() {
		return visitorSendNum;
	}

	/**
	 * The message counts are plain setters, not increments. To add a message, a caller must read
	 * the count, add to it and set it back.
	 */
	public void setVisitorSendNum(Integer visitorSendNum) {
		this.visitorSendNum = visitorSendNum;
	}

	public Integer getCsSendNum() {
		return csSendNum;
	}

	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}

	public Integer getDiaLong() {
		return diaLong;
	}
	public void setDiaLong(Integer diaLong) {
		this.diaLong = diaLong;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Stored exactly as received, with no parsing here.
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
