/*
 * Extends OcNewChatConfigForm with per-conversation details: the first and previous serving agent
 * ids, dialog and request types, and source info, area and keyword. It also holds the last visit
 * time, the status before a transfer and a mobile flag. Each field is a nullable wrapper read and
 * written by plain accessors, so the subclass adds state but no behavior on top of what it
 * inherits.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcChatConfigForm extends OcNewChatConfigForm implements Serializable{

	private static final long serialVersionUID = 7131184068378814487L;
	
	/** 首次接待客服. */
	private Integer firstCsId;
	/** 上次接待客服. */
	private Integer preCsId;
	/** 会话类型. */
	private String dialogType;
	/** 请求类型. */
	private String requestType;
	/** 来源信息. */
	private String info;
	/** 访客最后访问时间. */
	private Long lastVisitTime;
	/** 来源页面. */
	private String sourceArea;
	/** 来源关键词. */
	private String sourceKeyword;
	/** 会话转移时,记录之前的会话状态. */
	private Integer preStatus;
	/** 是否是移动端访客. */
	private Boolean isMobile;
	
	public Integer getFirstCsId() {
		return firstCsId;
	}
	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}
	public Integer getPreCsId() {
		return preCsId;
	}
	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}
	public String getDialogType() {
		return dialogType;
	}
	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	/**
	 * A Long wrapper with no unit conversion here; the value is returned exactly as the caller set
	 * it.
	 */
	public Long getLastVisitTime() {
		return lastVisitTime;
	}
	public void setLastVisitTime(Long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}
	public String getSourceArea() {
		return sourceArea;
	}
	public void setSourceArea(String sourceArea) {
		this.sourceArea = sourceArea;
	}
	public String getSourceKeyword() {
		return sourceKeyword;
	}
	public void setSourceKeyword(String sourceKeyword) {
		this.sourceKeyword = sourceKeyword;
	}
	public Integer getPreStatus() {
		return preStatus;
	}
	public void setPreStatus(Integer preStatus) {
		this.preStatus = preStatus;
	}
	/**
	 * Named getIsMobile with a Boolean return, so bean introspection exposes the property as
	 * isMobile, and the result can be null.
	 */
	public Boolean getIsMobile() {
		return isMobile;
	}
	public void setIsMobile(Boolean isMobile) {
		this.isMobile = isMobile;
	}
}
