/*
 * Holds one appointment record linked to a chat: appointment ID and time, patient details,
 * department and doctor, visit flag and time, the visitor, chat, site, service staff, queue index,
 * channel and template ID. Appointment and visit times are kept as Strings while add and update
 * times are Dates. The one accessor with logic is getId, which turns a negative ID into null, so a
 * form carrying a negative ID is read as having none.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcAppointRecordForm implements Serializable {

	/**
	 * Fixed serialization version; changing it breaks deserialization of existing serialized
	 * instances.
	 */
	private static final long serialVersionUID = -1865486329026832303L;

	/** 预约记录ID */
	private Long id;
	/** 预约ID */
	private String appId;
	/** 预约时间 */
	private String apptime;
	/** 患者姓名 */
	private String patient;
	/** 性别 */
	private String sex;
	/** 年龄*/
	private String age; 
	
	/** 科室 */
	private String office;
	
	/** 医师 */
	private String doctor;
	
	/** 是否就诊 */
	private Boolean ifSee;
	
	/** 预约原因 */
	private String remark;
	
	/** 就诊时间 */
	private String seetime;
	
	private Integer siteId;
	
	/** 访客ID */
	private String visitorId;
	
	/** 会话对话ID */
	private Long recId;
	
	/** 访客添加预约记录的时间  */
	private Date addtime;
	
	/** 客服ID */
    private Integer customerId;
    
    /** 访客更新预约记录的时间 */
    private Date updatetime;
    
    private Integer updateCsId;
    
    /** 排号列表序号 */
    private Integer indexNo;
    
    /**预约途径*/
    private String connectWay;
	private Long tempId;//名片模板ID

	/** 负数的ID视为未设置 */
	public Long getId() {
		// Clears the field as well as the return value: with id = -1 this call stores null and
		// returns null, so later getId calls and serialization also see null. With id = 0 or 5 the
		// value is kept and returned unchanged.
		if( id == null || id.longValue() < 0 ){
			id = null;
		}
		return id;
	}

	/**
	 * Stores any value including negatives; the negative-to-null mapping happens only when getId
	 * is next called.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Kept as a String, so no date parsing or format check happens here; the same applies to
	 * getSeetime and getAge.
	 */
	public String getApptime() {
		return apptime;
	}

	public void setApptime(String apptime) {
		this.apptime = apptime;
	}

	public String getPatient() {
		return patient;
	}

	public void setPatient(String patient) {
		this.patient = patient;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public Boolean getIfSee() {
		return ifSee;
	}

	public void setIfSee(Boolean ifSee) {
		this.ifSee = ifSee;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSeetime() {
		return seetime;
	}

	public void setSeetime(String seetime) {
		this.seetime = seetime;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Date getAddtime() {
		return addtime;
	}

	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public Integer getUpdateCsId() {
		return updateCsId;
	}

	public void setUpdateCsId(Integer updateCsId) {
		this.updateCsId = updateCsId;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	public String getConnectWay() {
		return connectWay;
	}

	public void setConnectWay(String connectWay) {
		this.connectWay = connectWay;
	}

	public Long getTempId() {
		return tempId;
	}

	public void setTempId(Long tempId) {
		this.tempId = tempId;
	}

}
