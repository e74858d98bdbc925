/*
 * Holds five nullable client-series values as a serializable bean. Each field is read and written
 * only through its getter and setter, with no checks, and the two-argument constructor fills just
 * the id and the name.
 */
package cn.jalsavel.web.form.crm;

import java.io.Serializable;

/**
 * crm客户系列form
 *
 */
public class CrmClientTypeForm implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5232063987966562862L;

	/**
	 * 系列id
	 */
	private Integer typeid;
	
	/**
	 * 客户id
	 */
	private Integer customerid;
	
	/**
	 * 坐席id
	 */
	private Integer compid;
	
	/**
	 * 系列名
	 */
	private String typename;
	
	/**
	 * 应答图片
	 */
	private Integer signPic;
	
	/**
	 * Leaves every field null. It is needed for no-argument creation now that a second constructor
	 * exists.
	 */
	public CrmClientTypeForm(){}
	
	/**
	 * Sets only typeid and typename, so customerid, compid and signPic stay null until their
	 * setters run.
	 */
	public CrmClientTypeForm(Integer typeid, String typename) {
		super();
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
	
	
}
