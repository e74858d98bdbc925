/*
 * Serializable record of one visitor's history within a company: visit and dialog counts, first
 * and last visit and dialog times, and the last reception record id, dialog id and agent. It is a
 * plain bean of nullable wrapper and Date fields, with no logic beyond getters and setters.
 */
package cn.jalsavel.web.form.sdk;

import java.io.Serializable;
import java.util.Date;

/**
 * SDK 获取游客记录的返回结果
 */
public class SdkVisitorCookieForm implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized instances compatible across recompiles; changing
	 * it breaks reading data serialized before.
	 */
	private static final long serialVersionUID = 7975572593289514094L;

	private String visitorId;        //游客(客户)唯一标识
	private Integer compId;          //公司ID
	private Integer visitTime;       //访问次数
	private Integer dialogTime;      //对话次数
	private Date firstVisitTime;     //第一次访问时间
	private Date firstDialogTime;    //第一次对话时间
	private Long lastRecId;          //上一次的预接待ID
	private String lastDialogId;     //上一次的会话ID
	private Date lastVisitTime;      //最后一次访问时间
	private Date lastDialogTime;     //最后一次对话时间
	private Integer lastCsId;        //最后一次接待人


	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	/**
	 * Per the field comment, visitTime holds a count of visits, not a timestamp, despite its name;
	 * the Date fields hold the times.
	 */
	public Integer getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(Integer visitTime) {
		this.visitTime = visitTime;
	}

	/**
	 * dialogTime is likewise a count of dialogs held as an Integer, so null means not set rather
	 * than zero dialogs.
	 */
	public Integer getDialogTime() {
		return dialogTime;
	}

	public void setDialogTime(Integer dialogTime) {
		this.dialogTime = dialogTime;
	}

	/**
	 * Date is mutable and the getters and setters pass the same instance through, so changing a
	 * returned Date changes the value stored in this object.
	 */
	public Date getFirstVisitTime() {
		return firstVisitTime;
	}

	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}

	public Date getFirstDialogTime() {
		return firstDialogTime;
	}

	public void setFirstDialogTime(Date firstDialogTime) {
		this.firstDialogTime = firstDialogTime;
	}

	/**
	 * lastRecId is a Long, matching recId in SdkTdVisitorInfoSubForm and ModelVisitorInfo, so
	 * values copy between them without narrowing.
	 */
	public Long getLastRecId() {
		return lastRecId;
	}

	public void setLastRecId(Long lastRecId) {
		this.lastRecId = lastRecId;
	}

	public String getLastDialogId() {
		return lastDialogId;
	}

	public void setLastDialogId(String lastDialogId) {
		this.lastDialogId = lastDialogId;
	}

	public Date getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(Date lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public Date getLastDialogTime() {
		return lastDialogTime;
	}

	public void setLastDialogTime(Date lastDialogTime) {
		this.lastDialogTime = lastDialogTime;
	}

	public Integer getLastCsId() {
		return lastCsId;
	}

	public void setLastCsId(Integer lastCsId) {
		this.lastCsId = lastCsId;
	}
}
