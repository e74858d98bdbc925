/*
 * Serializable result bean that carries a visitor record's existence flag, id, name and status
 * back to its caller. It also holds the outcome of adding a new visitor, group and agent lists at
 * two levels, online and dialog flags, visit statistics and two settings. Each private field has a
 * plain getter and setter that store and return the value as given, with no checks, copying or
 * field-to-field logic. Apart from isShiled, every field is a wrapper or reference type and reads
 * null until set.
 */
package cn.jalsavel.web.form.onlinecs;

import cn.jalsavel.web.form.generatecode.GcCustomerForm;
import cn.jalsavel.web.form.generatecode.GcGroupForm;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TdVisitorInWebResultForm implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old one fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1124202700373069269L;

	/**
	 * Boxed flag, so null means it was never set, which differs from false.
	 */
	private Boolean isExist;
	
	private String visitorName;	    //访客姓名
	
	private Integer viewFlag;		//浏览标记
	
	private Long   recId;	        //主键id
	
	private Integer   status; //接待状态
	
	//========= 查看系统是否存在访客成功，但还需要添加新访客,就把添加新访客作为访客信息添加成功还是失败的依据 start ==========
	private boolean isShiled;
	/**
	 * Kept as String text rather than a Throwable. A null here does not by itself show success,
	 * since nothing in this class ties it to isShiled.
	 */
	private String addNewVisitorException;
	//========= 查看系统是否存在访客成功，但还需要添加新访客,就把添加新访客作为访客信息添加成功还是失败的依据 end ==========
	
	//========= 添加新访客成功与否，将分组信息返回 start ====================
	
	private List<GcGroupForm> gcGrouping1GroupForms;			//1级分组
	
	/**
	 * The list setters keep the caller's List and the getters return that same List, so later
	 * edits to it show through this form. Java serialization of the form also needs each list
	 * instance and its elements to be Serializable.
	 */
	private List<GcCustomerForm> gcGrouping1CustomerForms;		//1级客服
	
	private List<GcGroupForm> gcGrouping2GroupForms;			//2级分组
	
	private List<GcCustomerForm> gcGrouping2CustomerForms;		//2级客服
	
	//========= 添加新访客成功与否，将分组信息返回 end =====================
	
	//========= 标记访客当前接待客服是否在线 ============================
	private Boolean isOnline;
	
	//========= 标记访客最后一次发送轨迹请求时间 ============================
	private Date lastTrackSendTime;
	
	//========= 标识访客是否已经开启了会话 =================================
	private Boolean hasDialog;
	
	//========= 首次、上次访问时间，访问总时长，总访问页面次数 =============
	private Date firstVisitTime;
	/**
	 * Set independently; nothing here derives totalVisitTime or the page counts from each other or
	 * from the Date fields.
	 */
	private Date preVisitTime;
	private Integer totalVisitTime;
	private Integer preVisitPages; 
	private Integer curVisitorPages;
	
	//========= 电商后端配置信息 =========================================
	private Boolean hasEkt;

	/**
	 * Integer id that stays null when not set; no default agent is chosen here.
	 */
	private Integer autoInviteCsId;

	public Integer getAutoInviteCsId() {
		return autoInviteCsId;
	}

	public void setAutoInviteCsId(Integer autoInviteCsId) {
		this.autoInviteCsId = autoInviteCsId;
	}

	public String getAddNewVisitorException() {
		return addNewVisitorException;
	}

	/**
	 * Returns a primitive boolean, so unlike the other flags it reads false, never null, before
	 * setIsShiled is called. The get prefix gives it the JavaBeans property name isShiled.
	 */
	public boolean getIsShiled() {
		return isShiled;
	}

	public Boolean getHasEkt() {
		return hasEkt;
	}

	public void setHasEkt(Boolean hasEkt) {
		this.hasEkt = hasEkt;
	}

	public void setIsShiled(boolean isShiled) {
		this.isShiled = isShiled;
	}

	public void setAddNewVisitorException(String addNewVisitorException) {
		this.addNewVisitorException = addNewVisitorException;
	}

	public Boolean getIsExist() {
		return isExist;
	}

	public void setIsExist(Boolean isExist) {
		this.isExist = isExist;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public Integer getViewFlag() {
		return viewFlag;
	}

	public void setViewFlag(Integer viewFlag) {
		this.viewFlag = viewFlag;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public List<GcGroupForm> getGcGrouping1GroupForms() {
		return gcGrouping1GroupForms;
	}

	public void setGcGrouping1GroupForms( List<GcGroupForm> gcGrouping1GroupForms) {
		this.gcGrouping1GroupForms = gcGrouping1GroupForms;
	}

	public List<GcCustomerForm> getGcGrouping1CustomerForms() {
		return gcGrouping1CustomerForms;
	}

	public void setGcGrouping1CustomerForms( List<GcCustomerForm> gcGrouping1CustomerForms) {
		this.gcGrouping1CustomerForms = gcGrouping1CustomerForms;
	}

	public List<GcGroupForm> getGcGrouping2GroupForms() {
		return gcGrouping2GroupForms;
	}

	public void setGcGrouping2GroupForms( List<GcGroupForm> gcGrouping2GroupForms) {
		this.gcGrouping2GroupForms = gcGrouping2GroupForms;
	}

	public List<GcCustomerForm> getGcGrouping2CustomerForms() {
		return gcGrouping2CustomerForms;
	}

	public void setGcGrouping2CustomerForms( List<GcCustomerForm> gcGrouping2CustomerForms) {
		this.gcGrouping2CustomerForms = gcGrouping2CustomerForms;
	}

	public Boolean getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(Boolean isOnline) {
		this.isOnline = isOnline;
	}

	public Date getLastTrackSendTime() {
		return lastTrackSendTime;
	}

	public void setLastTrackSendTime(Date lastTrackSendTime) {
		this.lastTrackSendTime = lastTrackSendTime;
	}

	public Boolean getHasDialog() {
		return hasDialog;
	}

	public void setHasDialog(Boolean hasDialog) {
		this.hasDialog = hasDialog;
	}

	public Date getFirstVisitTime() {
		return firstVisitTime;
	}

	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}

	public Date getPreVisitTime() {
		return preVisitTime;
	}

	public void setPreVisitTime(Date preVisitTime) {
		this.preVisitTime = preVisitTime;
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

	public Integer getCurVisitorPages() {
		return curVisitorPages;
	}

	public void setCurVisitorPages(Integer curVisitorPages) {
		this.curVisitorPages = curVisitorPages;
	}
}
