/*
 * Query form that builds on CcShieldVisitorForm with paging, a begin and end time, a site id and
 * an advanced-search flag, and turns the set values into a parameter map through getMap. getMap
 * adds a key only when its value is non-null, so unset fields are absent from the map rather than
 * mapped to null. The four inherited visitor filters join the map only when isAdv is true.
 */
package cn.jalsavel.web.form.query;

import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

//扩展CcShieldVisitorForm  追加查询条件 
public class CcShieldVisitorAdvQuerForm extends CcShieldVisitorForm implements Serializable{
	
	private static final long serialVersionUID = -5467134837844030222L;
	
	
	private Integer maxSize;
	private Integer pageNo;
	
	private Boolean isAdv;									// 是否是高级查询
	private String beginTime;
	private String endTime;
	
	private Integer siteId;											//站点id
	
	
	public Integer getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(Integer maxSize) {
		this.maxSize = maxSize;
	}
	public Integer getPageNo() {
		return pageNo;
	}
	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}
	public Boolean getIsAdv() {
		return isAdv;
	}
	public void setIsAdv(Boolean isAdv) {
		this.isAdv = isAdv;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * Overrides the inherited accessor pair so siteId is read from and written to this class's own
	 * field, which getMap then puts under the key siteId.
	 */
	@Override
	public Integer getSiteId() {
		return siteId;
	}
	@Override
	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}
	
	
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Several keys differ from the getter names: customer id goes under cusId, begin IP under ip
	 * and shield reason under reason. For example, maxSize=20, pageNo=2 and isAdv=null give a map
	 * with maxSize and pageNo plus any other set basic fields, but none of the advanced filters.
	 */
	public Map<String,Object> getMap(){
		Map<String,Object> map = new HashMap<String,Object>();
		if(this.getMaxSize()!=null){
			map.put("maxSize", this.getMaxSize());
		}
		if(this.getPageNo()!=null){
			map.put("pageNo", this.getPageNo());
		}
		if(this.getBeginTime()!=null){
			map.put("beginTime",this.getBeginTime());
		}
		if(this.getEndTime()!=null){
			map.put("endTime",this.getEndTime());
		}
		if(this.getCustomerId()!=null){
			map.put("cusId", this.getCustomerId());
		}
		if(this.getSiteId()!=null){
			map.put("siteId", this.getSiteId());
		}
		//排序字段 
		if(this.getOrderName()!=null){
			map.put("orderName",this.getOrderName());
		}
		//排序
		if(this.getOrderDesc()!=null){
			map.put("orderDesc",this.getOrderDesc());
		}
		// Boolean.TRUE.equals treats a null isAdv as false without unboxing, so an unset flag
		// leaves out the advanced filters instead of throwing.
		if(Boolean.TRUE.equals(this.getIsAdv())){
			if(this.getBeginIp() != null){
				map.put("ip", this.getBeginIp());
			}
			if(this.getShieldReason()!=null){
				map.put("reason", this.getShieldReason());
			}
			if(this.getVisitorId() != null){
				map.put("visitorId", this.getVisitorId());
			}
			if(this.getMaskStyle()!=null){
				map.put("maskStyle", this.getMaskStyle());
			}
		}
		return map;
	}
}
