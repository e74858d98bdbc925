/*
 * Serializable bean carrying visitor details for a chat: record id, visitor id and name, agent
 * ids, keyword, visit times, page counts, request and dialog types, and a page string. Every field
 * is a wrapper or reference type with a plain getter and setter, so each reads null until set and
 * values pass through unchanged.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class TdVisitorInfoForChatForm implements Serializable {

	private static final long serialVersionUID = 1437563462707283337L;
	
	/**
	 * Boxed flag that is null when unset, which differs from false. Unboxing it directly throws
	 * NullPointerException.
	 */
	private Boolean isExist;
	
	private Long recId;
	
	private String visitorId;	//访客ID
	
	private String visitorName;		//访客昵称，即备注姓名
	
	private Integer firstCsId;		//最初接待客服ID
	
	private String sourceKeyword;			//来自(外部)搜索引擎的关键字
	
	/**
	 * Held as a Long, unlike the Date used for firstVisitTime. This class fixes no unit or epoch
	 * for it, so converting between the two is left to callers.
	 */
	private Long lastVisitTime;				//上次来访时间
	
	private Integer preCsId;        //之前接待客服ID

	/**
	 * The setter and getter share the caller's Date object, so mutating it afterwards changes this
	 * form.
	 */
	private Date firstVisitTime;	//最初来访时间
	
	private Integer curVisitorPages;//当前会话访客页面访问次数
	
	private Integer totalVisitTime; //访问总时长(单位为秒）
	
	private Integer preVisitPages;  //总访问页面次数
	
	private String requestType;			//请求方式(直接发送/ip改变/网站不在线/请求超时/同网站正在接待等)

    private String dialogType;		//在线会话类型(在线/留言)

	/**
	 * A single String holds only one value, and each setInfo call replaces the previous one.
	 */
	private String info; //最近访问的页面

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Integer getTotalVisitTime() {
		return totalVisitTime;
	}

	public void setTotalVisitTime(Integer totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
	}

	public Integer getPreVisitPages() {
		return preVisitPages;
	}

	public void setPreVisitPages(Integer preVisitPages) {
		this.preVisitPages = preVisitPages;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getDialogType() {
		return dialogType;
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	public Integer getCurVisitorPages() {
		return curVisitorPages;
	}

	public void setCurVisitorPages(Integer curVisitorPages) {
		this.curVisitorPages = curVisitorPages;
	}

	public Integer getPreCsId() {
		return preCsId;
	}

	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}

	public Date getFirstVisitTime() {
		return firstVisitTime;
	}

	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}

	public Boolean getIsExist() {
		return isExist;
	}

	public void setIsExist(Boolean isExist) {
		this.isExist = isExist;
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

	public Integer getFirstCsId() {
		return firstCsId;
	}

	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}

	public String getSourceKeyword() {
		return sourceKeyword;
	}

	public void setSourceKeyword(String sourceKeyword) {
		this.sourceKeyword = sourceKeyword;
	}

	public Long getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(Long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

}
