package cn.jalsavel.web.form.sdk;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.util.Date;

public class SdkTdVisitorInfoForm extends BaseVisitorInfoForm implements Serializable 
{
	
	/**
	 * Fixed value, so serialized instances still match the class after compatible edits. Changing
	 * it makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -2767125474130944724L;
	
	/**
	 * Null until set. getBaseRecId returns it unchanged, so base-type callers must handle a
	 * missing record id.
	 */
	private Long recId;// 会话记录Id主键
	private String visitorId; // 访客Id
	private String visitorName; // 访客名称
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
	private Date curVisitTime; // 本次访问开始时间
	private Date curEndTime; // 本次访问结束时间
	private Integer firstCsId; // 首次分配到的客服ID
	private Integer curCsId; // 当前分配到的客服ID
	/**
	 * Base-type callers see this field under the name lastCsIds. Both names read and write this
	 * one string.
	 */
	private String joinCsIds; // 参与服务的客服ID(如:1,2,3)
	private String sourceProvince; // 访客来源省份
	private String sourceIp; // 来源IP
	private Integer totalVisitTime; // 累计访问时间（秒）
	private String questionId; // 首次提问问题Id (用于智能流程引导)
	private String groupId; // 分组Id
	private Long preRecId; // 上次接待会话记录Id
	private String preDialogId; // 上此接待会话Id
	private Date preVisitTime; // 上次接待访问时间
	private Date preDialogTime; // 上此接待会话时间
	private Integer preCsId; // 上此接待客服Id
	private String serviceEvaluate; // 客服评价(好评/中评/差评)
	private Integer cusTypeId; //客户类型id
	private String appSys; // 访问终端系统
	private String appDevice; // 访问终端设备制造商(苹果、华为、小米等)
	private String remark;//备注
	/**
	 * Also read and written by getBaseStatusTime and setBaseStatusTime.
	 */
	private Date curStatusTime;//状态改变时间
	private String userAgent;//USER_AGENT
	private Long vipId;
	/**
	 * Public, so it can be written directly as well as through setRobotId or setBaseRobotId; all
	 * three paths reach this same field.
	 */
	public String robotId;
	
	/**
	 * Boxed Boolean, so null means "not set" and differs from false. getBaseIsRobotReceive passes
	 * null through unchanged.
	 */
	private Boolean isRobotReceive;
	private String aiTags;//标签
	
	/**
	 * Plain counts with no increment logic; callers set the full value each time.
	 */
	private Integer visitorSendNum;//访客发件数
	private Integer csSendNum;//客服发件数
	
	public Integer getVisitorSendNum() {
		return visitorSendNum;
	}

	public void setVisitorSendNum(Integer visitorSendNum) {
		this.visitorSendNum = visitorSendNum;
	}

	public Integer getCsSendNum() {
		return csSendNum;
	}

	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}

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

	public Date getCurStatusTime() {
		return curStatusTime;
	}

	public void setCurStatusTime(Date curStatusTime) {
		this.curStatusTime = curStatusTime;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * The Base accessors below, except getBaseRobotId, forward through the concrete getters and
	 * setters. So a subclass that overrides, for example, getRecId also changes what base-type
	 * callers see.
	 */
	@Override
	public Long getBaseRecId() {
		return getRecId();
	}

	@Override
	public void setBaseRecId(Long recId) {
		setRecId(recId);
	}

	@Override
	public String getBaseVisitorId() {
		return getVisitorId();
	}

	@Override
	public void setBaseVisitorId(String visitorId) {
		setVisitorId(visitorId);
	}

	@Override
	public String getBaseVisitorName() {
		// Turns null into "" so base-type callers can use the name without a null check.
		// getVisitorName itself still returns null.
		String visitorName = getVisitorName();
		if(visitorName==null)visitorName="";
		return visitorName;
	}

	@Override
	public void setBaseVisitorName(String visitorName) {
		setVisitorName(visitorName);
	}

	@Override
	public Integer getBaseCurStatus() {
		Integer curStatus=getCurStatus();
		// 未设置状态时默认为 6
		if(curStatus==null)curStatus=6;
		return curStatus;
	}

	@Override
	public void setBaseCurStatus(Integer curStatus) {
		setCurStatus(curStatus);
	}

	@Override
	public Integer getBaseCurCsId() {
		return getCurCsId();
	}

	@Override
	public void setBaseCurCsId(Integer curCsId) {
		setCurCsId(curCsId);
	}

	@Override
	public Date getBaseStatusTime() {
		return getCurStatusTime();
	}

	@Override
	public void setBaseStatusTime(Date statusTime) {
		setCurStatusTime(statusTime);
	}

	@Override
	public Long getBasePreRecId() {
		return getPreRecId();
	}

	@Override
	public void setBasePreRecId(Long preRecId) {
		setPreRecId(preRecId);
	}

	@Override
	public String getBaseLastCsIds() {
		return getJoinCsIds();
	}

	@Override
	public void setBaseLastCsIds(String lastCsIds) {
		setJoinCsIds(lastCsIds);
	}

	/**
	 * Readable through the base type but settable only through setVipId, because no base setter
	 * for it is overridden here.
	 */
	@Override
	public Long getVipId() {
		return vipId;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	@Override
	public Boolean getBaseIsRobotReceive() {
		return getIsRobotReceive();
	}

	@Override
	public void setBaseIsRobotReceive(Boolean isRobotReceive) {
		setIsRobotReceive(isRobotReceive);
	}

	/**
	 * Named with "get" rather than "is", which keeps the JavaBeans property name isRobotReceive
	 * for the Boolean wrapper.
	 */
	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

	@Override
	public String getBaseRobotId() {
		// Reads the public field directly rather than calling getRobotId, so a subclass overriding
		// getRobotId does not affect this result.
		return robotId;
	}

	@Override
	public void setBaseRobotId(String robotId) {
		setRobotId(robotId);
	}

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}
	
}
