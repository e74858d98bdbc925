package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McCompanyInfoForm implements Serializable {

	private static final long serialVersionUID = 635077392396242570L;

	private Integer baseCompId;
	private String city;
	private Integer compId;
	private String compMapNid;
	private String compName;
	private String country;
	private Integer onlineType;
	private String province;

	public Integer getBaseCompId() {
		return baseCompId;
	}

	public void setBaseCompId(Integer baseCompId) {
		this.baseCompId = baseCompId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public String getCompMapNid() {
		return compMapNid;
	}

	public void setCompMapNid(String compMapNid) {
		this.compMapNid = compMapNid;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Integer getOnlineType() {
		return onlineType;
	}

	public void setOnlineType(Integer onlineType) {
		this.onlineType = onlineType;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

}
