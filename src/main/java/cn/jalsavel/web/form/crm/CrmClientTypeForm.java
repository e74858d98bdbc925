/*
 * Holds one client category as a serializable bean whose accessors only read or assign their
 * fields, with a shortcut constructor that fills just the key and name.
 */
package cn.jalsavel.web.form.crm;

import java.io.Serializable;

/**
 * @功能：客户分类实体
 */
public class CrmClientTypeForm implements Serializable {

	/**
	 * Pinned so that earlier serialized instances remain readable; altering it makes them fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 5232063987966562862L;

	private Integer typeid;//主键
	
	private Integer customerid;//客服id
	
	private Integer compid;//公司id
	
	private String typename;//分类名称
	
	private Integer signPic;//0关闭1默认2自定义
	
	private Integer indexNo;
	
	private Integer parentId;
	
	private String parentIds;
	
	private Integer delStatus;
	
	/**
	 * Declaring the two-argument constructor removes Java's implicit no-argument one, so this one
	 * is written out for code that creates the bean empty and fills it through setters.
	 */
	public CrmClientTypeForm() {

	}

	/**
	 * Sets only typeid and typename; every other field stays null.
	 */
	public CrmClientTypeForm(Integer typeid, String typename) {
		this.typeid = typeid;
		this.typename = typename;
	}

	public Integer getTypeid() {
		return typeid;
	}

	public void setTypeid(Integer typeid) {
		this.typeid = typeid;
	}

	public Integer getCustomerid() {
		return customerid;
	}

	public void setCustomerid(Integer customerid) {
		this.customerid = customerid;
	}

	public Integer getCompid() {
		return compid;
	}

	public void setCompid(Integer compid) {
		this.compid = compid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public Integer getSignPic() {
		return signPic;
	}

	public void setSignPic(Integer signPic) {
		this.signPic = signPic;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getParentIds() {
		return parentIds;
	}

	public void setParentIds(String parentIds) {
		this.parentIds = parentIds;
	}

	public Integer getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(Integer delStatus) {
		this.delStatus = delStatus;
	}

	
	
}
