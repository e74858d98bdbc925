package cn.jalsavel.cs.bean;

import java.io.Serializable;
import java.util.Date;

public class OcVersion implements Serializable {

	private static final long serialVersionUID = 1746613769938301867L;

	private Date downClassify;
	private String downMonth;
	private Date downTime;
	private Date downTime2;
	private Date downTime3;
	private Date downTime4;
	private Date downTime5;
	private Integer siteId;
	private Integer status;
	private Integer status2;
	private Integer status3;

	public Date getDownClassify() {
		return downClassify;
	}

	public void setDownClassify(Date downClassify) {
		this.downClassify = downClassify;
	}

	public String getDownMonth() {
		return downMonth;
	}

	public void setDownMonth(String downMonth) {
		this.downMonth = downMonth;
	}

	public Date getDownTime() {
		return downTime;
	}

	public void setDownTime(Date downTime) {
		this.downTime = downTime;
	}

	public Date getDownTime2() {
		return downTime2;
	}

	public void setDownTime2(Date downTime2) {
		this.downTime2 = downTime2;
	}

	public Date getDownTime3() {
		return downTime3;
	}

	public void setDownTime3(Date downTime3) {
		this.downTime3 = downTime3;
	}

	public Date getDownTime4() {
		return downTime4;
	}

	public void setDownTime4(Date downTime4) {
		this.downTime4 = downTime4;
	}

	public Date getDownTime5() {
		return downTime5;
	}

	public void setDownTime5(Date downTime5) {
		this.downTime5 = downTime5;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus2() {
		return status2;
	}

	public void setStatus2(Integer status2) {
		this.status2 = status2;
	}

	public Integer getStatus3() {
		return status3;
	}

	public void setStatus3(Integer status3) {
		this.status3 = status3;
	}

}
