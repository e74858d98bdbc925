/*
 * Holds one WeChat visitor's dialog row and exposes it again through Base* accessors, so generic
 * visitor code can read a WeChat dialog without knowing its field names. Each Base* getter or
 * setter forwards to the matching WeChat-specific accessor. Any normalisation in those accessors
 * therefore also applies to Base* calls: trimming in setWxId, the default status in
 * getDialogStatus, and the transfer override in getCurCusId. Real name and the last
 * customer-service ids are written both here and to the superclass. getLastEndStatus and
 * getBaseVisitorName build display text from the stored fields each time they are read.
 */
package cn.jalsavel.web.form.weixin;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WxVisitorDialogForm extends BaseVisitorInfoForm implements Serializable {

	private static final long serialVersionUID = -646183905015513899L;
	private String wxId;	//微信编号
	private String wxNick;	//微信昵称
	private String wxCity;	//所在城市
	private Integer wxSex;	//性别
	private String wxIcon;	//头像
	private String realName;	//关联系统用户的真实姓名
	private Long lastRecId;	//最后一次对话编号
	private String joinCsIds;	//加入过对话的客服列表

	/**
	 * Read by getLastEndStatus, where only an explicit false yields the ongoing-dialog label; null
	 * is treated the same as true.
	 */
	private Boolean hasInHis;	//是否有历史对话（用于显示微信对话有无留言）
	private Date lastEndDialogTime;	//最后一次对话结束时间 
	private Integer curCusId;	//当前客服编号
	private Long preRecid;	//上一次对话编号
	private Date tranTime;	//转接时间
	/**
	 * When non-null, this takes precedence over curCusId in getCurCusId and so also in
	 * getBaseCurCsId.
	 */
	private Integer tranCsId;	//转接的客服编号
	private Integer dialogStatus;	//对话状态
	private Date curStatusTime;	//当前状态开始时间
	private String accountName;	//所属微信客服帐号名称
	private String lastCsIds;	//之前有交流过的客服ID
	private Long accountId;	//所属微信公众号ID
	private Integer visitorSendNum;	//访客消息总数
	private Integer csSendNum;	//客服消息总数
	private Integer accountType; //微信账号类型（1:服务号、2:订阅号、3:小程序 4:企业微信）
	private Date touchTime;	//有无回复信息的时间

	private Boolean isRobotReceive;
	/**
	 * getBaseRobotId reads this field directly, while setBaseRobotId writes it through setRobotId.
	 */
	public String robotId;

	private String cusTypeTag; //外部联系人类型

	private String aiTags; //AI会话标签

	public String getAiTags() {
		return aiTags;
	}

	public void setAiTags(String aiTags) {
		this.aiTags = aiTags;
	}

	/**
	 * 取得微信编号
	 */
	public String getWxId() {
		return wxId;
	}
	/**
	 * 设置微信编号,自动去空格(null,前,后)
	 * @param wxId 微信编号
	 */
	public void setWxId(String wxId) {
		// Trims surrounding whitespace and stores null for a blank result, so both "  " and ""
		// become null; setBaseVisitorId goes through here too.
		if(wxId!=null){
			wxId=wxId.trim();
			if(wxId.length()<1){
				wxId=null;
			}
		}
		this.wxId = wxId;
	}
	/**
	 * 取得微信昵称
	 */
	public String getWxNick() {
		return wxNick;
	}
	/**
	 * 设置微信昵称
	 * @param wxNick 微信昵称
	 */
	public void setWxNick(String wxNick) {
		this.wxNick = wxNick;
	}
	/**
	 * 取得所在城市
	 */
	public String getWxCity() {
		return wxCity;
	}
	/**
	 * 设置所在城市
	 * @param wxCity 所在城市
	 */
	public void setWxCity(String wxCity) {
		this.wxCity = wxCity;
	}
	/**
	 * 取得性别
	 */
	public Integer getWxSex() {
		return wxSex;
	}
	/**
	 *  设置性别
	 * @param wxSex 性别
	 */
	public void setWxSex(Integer wxSex) {
		this.wxSex = wxSex;
	}
	/**
	 * 取得头像
	 */
	public String getWxIcon() {
		return wxIcon;
	}
	/**
	 * 设置头像
	 * @param wxIcon 头像
	 */
	public void setWxIcon(String wxIcon) {
		this.wxIcon = wxIcon;
	}
	/**
	 * 取得关联系统用户的真实姓名
	 */
	public String getRealName() {
		return realName;
	}
	/**
	 * 设置关联系统用户的真实姓名
	 * @param realName 关联系统用户的真实姓名
	 */
	public void setRealName(String realName) {
		// Writes the local field and then, through setBaseRealName, hands the same value to the
		// superclass, so both copies stay equal.
		this.realName = realName;
		setBaseRealName(realName);
	}
	/**
	 * Updates the local realName before forwarding to the superclass, so calling this alone also
	 * keeps both copies in step.
	 */
	public void setBaseRealName(String realName) {
		this.realName = realName;
		super.setBaseRealName(realName);
	}
	public String getBaseRealName() {
		// Returns the local copy, not the one held by the superclass.
		return realName;
	}
	public Long getLastRecId() {
		return lastRecId;
	}
	public void setLastRecId(Long lastRecId) {
		this.lastRecId = lastRecId;
	}
	public Integer getCurCusId() {
		// A transfer target wins: with tranCsId 12 and curCusId 5 this returns 12, and it falls
		// back to curCusId only when tranCsId is null.
		if(this.tranCsId != null){
			return tranCsId;
		}
		return curCusId;
	}
	public void setCurCusId(Integer curCusId) {
		this.curCusId = curCusId;
	}
	public Long getPreRecid() {
		return preRecid;
	}
	public void setPreRecid(Long preRecid) {
		this.preRecid = preRecid;
	}
	public Date getTranTime() {
		return tranTime;
	}
	public void setTranTime(Date tranTime) {
		this.tranTime = tranTime;
	}
	
	public Integer getTranCsId() {
		return tranCsId;
	}
	public void setTranCsId(Integer tranCsId) {
		this.tranCsId = tranCsId;
	}
	
	public Integer getDialogStatus() {
		// A null status is replaced by 6 and stored, so after the first read the field stays 6
		// until setDialogStatus changes it; getBaseCurStatus sees the same default.
		dialogStatus = dialogStatus == null ? 6 : dialogStatus;
		return dialogStatus;
	}
	public void setDialogStatus(Integer dialogStatus) {
		this.dialogStatus = dialogStatus;
	}
	/**
	 * 取得当前状态开始时间
	 */
	public Date getCurStatusTime() {
		return curStatusTime;
	}
	/**
	 * 设置当前状态开始时间
	 * @param curStatusTime 当前状态开始时间
	 */
	public void setCurStatusTime(Date curStatusTime) {
		this.curStatusTime = curStatusTime;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getJoinCsIds() {
		return joinCsIds;
	}
	public void setJoinCsIds(String joinCsIds) {
		this.joinCsIds = joinCsIds;
	}
	public Boolean getHasInHis() {
		return hasInHis;
	}
	public void setHasInHis(Boolean hasInHis) {
		this.hasInHis = hasInHis;
	}

	public String getCusTypeTag() {
		return cusTypeTag;
	}

	public void setCusTypeTag(String cusTypeTag) {
		this.cusTypeTag = cusTypeTag;
	}

	/**取得最后一次对话结束时间*/
	public Date getLastEndDialogTime() {
		return lastEndDialogTime;
	}
	/**
	 * 设置最后一次对话结束时间
	 * @param lastEndDialogTime 最后一次对话结束时间
	 */
	public void setLastEndDialogTime(Date lastEndDialogTime) {
		this.lastEndDialogTime = lastEndDialogTime;
	}
	
	/**取得最后一次对话结束状态*/
	public String getLastEndStatus(){
		// Builds a relative label for when the last dialog ended. An empty string is returned when
		// the end time is missing and hasInHis is not explicitly false.
		String lastDate = "";
		if(!Boolean.FALSE.equals(getHasInHis())){
			if(lastEndDialogTime == null) return lastDate;
			Calendar c = Calendar.getInstance();	//现在的时间
			Calendar c2 = Calendar.getInstance();
			c2.setTime(lastEndDialogTime);	//最后消息时间
			// In this pattern, index 10 is the space and index 11 the first hour digit; the
			// substring calls below depend on that layout.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	//时间格式
			lastDate = format.format(lastEndDialogTime);	//格式化最后消息时间
			// The year is checked first because day-of-year numbers are compared next, and those
			// only line up within the same calendar year.
			if(c.get(Calendar.YEAR) != c2.get(Calendar.YEAR)){	//是否不是同一年
				return lastDate;
			}
			// Example: the dialog ended yesterday at 14:05:09, so a is 1 and the result is "昨天
			// 14:05:09", with substring(10) keeping the leading space.
			int a = c.get(Calendar.DAY_OF_YEAR) - c2.get(Calendar.DAY_OF_YEAR);	//相差天数
			if(a > 1){
				return lastDate;	//显示原日期
			}else if(a == 1){
				return "昨天" + lastDate.substring(10);	//显示原时间
			}else{
				// Same-day case with minutes truncated: an end at 09:00 read at 09:30 gives 30 and
				// the label "30分钟前".
				long minuteA = ((c.getTimeInMillis() - c2.getTimeInMillis()) / 1000) / 60;	//差几分钟
				if(minuteA > 60){	//是否在一个小时之内
					// substring(11) drops the date and the space and leaves only "HH:mm:ss".
					return lastDate.substring(11);	//显示原时间
				}else{
					// Any gap under 60 seconds truncates to 0, so this branch turns it into 1.
					if(minuteA == 0) minuteA = 1;	//至少显示1分钟前
					return minuteA +"分钟前";
				}
			}
		}else{
			return "正在会话";	//表示正在对话
		}
	}
	public Long getBaseRecId() {
		return getLastRecId();
	}
	public void setBaseRecId(Long recId) {
		setLastRecId(recId);
	}
	public String getBaseVisitorId() {
		return getWxId();
	}
	public void setBaseVisitorId(String visitorId) {
		setWxId(visitorId);
	}
	public String getBaseVisitorName() {
		// A null or empty realName falls back to the nickname. Account types 3 to 7 show the real
		// name alone. Any other type, including null, shows both, for example "张三(zs)".
		String visitorName;
		// 显示为realName(wxNick)
		String realName = getRealName();
		if (realName == null || "".equals(realName))
			visitorName = getWxNick();
		else if(accountType != null && (accountType==3||accountType==4||accountType==5||accountType==6||accountType==7)){
			visitorName = realName;
		}else {
			visitorName = realName + "(" + getWxNick() + ")";
		}
		
		return visitorName;
	}
	public Integer getBaseCurStatus() {
		// Goes through getDialogStatus, so a null status comes back as 6.
		return getDialogStatus();
	}
	public void setBaseCurStatus(Integer curStatus) {
		setDialogStatus(curStatus);
	}
	public Integer getBaseCurCsId() {
		// Goes through getCurCusId, so a set tranCsId is reported here instead of curCusId.
		return getCurCusId();
	}
	public void setBaseCurCsId(Integer curCsId) {
		setCurCusId(curCsId);
	}
	public Date getBaseStatusTime() {
		return getCurStatusTime();
	}
	public void setBaseStatusTime(Date statusTime) {
		setCurStatusTime(statusTime);
	}
	public Long getBasePreRecId() {
		return getPreRecid();
	}
	public void setBasePreRecId(Long preRecId) {
		setPreRecid(preRecId);
	}
	public Boolean getBaseIsRobotReceive() {
		return getIsRobotReceive();
	}
	public void setBaseIsRobotReceive(Boolean isRobotReceive) {
		setIsRobotReceive(isRobotReceive);
	}
	public String getLastCsIds() {
		return lastCsIds;
	}
	public void setLastCsIds(String lastCsIds) {
		// Stored locally and also passed on through setBaseLastCsIds, so readers of either copy
		// see the same value.
		this.lastCsIds = lastCsIds;
		setBaseLastCsIds(lastCsIds);
	}
	public Long getAccountId() {
		return accountId;
	}
	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}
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
	public Integer getAccountType() {
		return accountType;
	}
	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}
	public Date getTouchTime() {
		return touchTime;
	}
	public void setTouchTime(Date touchTime) {
		this.touchTime = touchTime;
	}
	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}
	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}
	public String getBaseRobotId() {
		return robotId;
	}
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
