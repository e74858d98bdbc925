package cn.jalsavel.web.form.crm;

import java.io.Serializable;
import java.util.Date;

public class CrmContactForm implements Serializable {

	private static final long serialVersionUID = 4191884919263535107L;

	private Date contactadddate;
	private String contactcontent;
	private Integer contactid;
	private Integer crmid;
	private Integer customerid;
	private String visitorId;

	public Date getContactadddate() {
		return contactadddate;
	}

	public void setContactadddate(Date contactadddate) {
		this.contactadddate = contactadddate;
	}

	public String getContactcontent() {
		return contactcontent;
	}

	public void setContactcontent(String contactcontent) {
		this.contactcontent = contactcontent;
	}

	public Integer getContactid() {
		return contactid;
	}

	public void setContactid(Integer contactid) {
		this.contactid = contactid;
	}

	public Integer getCrmid() {
		return crmid;
	}

	public void setCrmid(Integer crmid) {
		this.crmid = crmid;
	}

	public Integer getCustomerid() {
		return customerid;
	}

	public void setCustomerid(Integer customerid) {
		this.customerid = customerid;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

}
