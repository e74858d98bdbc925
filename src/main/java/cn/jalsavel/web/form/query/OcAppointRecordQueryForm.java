package cn.jalsavel.web.form.query;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OcAppointRecordQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 31699688945015653L;

	private String age;
	private String appId;
	private String apptime;
	private String doctor;
	private Boolean ifSee;
	private String office;
	private String patient;
	private String remark;
	private String seetime;
	private String sex;
	private Integer customerId;
	private boolean isAdv;
	private Long recId;
	private Integer siteId;
	private String visitorId;
	private Date beginDate;
	private Date endDate;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getApptime() {
		return apptime;
	}

	public void setApptime(String apptime) {
		this.apptime = apptime;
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

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getPatient() {
		return patient;
	}

	public void setPatient(String patient) {
		this.patient = patient;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public boolean getIsAdv() {
		return isAdv;
	}

	public void setIsAdv(boolean isAdv) {
		this.isAdv = isAdv;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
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

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * 查询参数，只放非空的值；预约人、医生、科室等条件只在高级查询时提交
	 */
	public Map<String,Object> getMap() {
		Map<String,Object> map = new HashMap<String,Object>();
		if(this.getCurPage()!=null) map.put("curPage", this.getCurPage());
		if(this.getPageSize()!=null) map.put("pageSize", this.getPageSize());
		if(this.getOrderName()!=null) map.put("orderName", this.getOrderName());
		if(this.getOrderDesc()!=null) map.put("orderDesc", this.getOrderDesc());
		if(recId!=null) map.put("recId", recId);
		if(siteId!=null) map.put("siteId", siteId);
		if(customerId!=null) map.put("customerId", customerId);
		if(visitorId!=null) map.put("visitorId", visitorId);
		if(beginDate!=null) map.put("beginDate", beginDate);
		if(endDate!=null) map.put("endDate", endDate);
		if(isAdv){
			if(appId!=null) map.put("appId", appId);
			if(patient!=null) map.put("patient", patient);
			if(sex!=null) map.put("sex", sex);
			if(age!=null) map.put("age", age);
			if(doctor!=null) map.put("doctor", doctor);
			if(office!=null) map.put("office", office);
			if(apptime!=null) map.put("apptime", apptime);
			if(seetime!=null) map.put("seetime", seetime);
			if(remark!=null) map.put("remark", remark);
			if(ifSee!=null) map.put("ifSee", ifSee);
		}
		return map;
	}

}
