/*
 * Pairs a visitor id with the ids of the first and previous agents that served that visitor, in a
 * serializable bean with plain accessors.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcHdVisitorAdmitForm implements Serializable{

	private static final long serialVersionUID = -6842327696685863902L;
	
	/** 访客id. */
	private String visitorId;
	/** 首次接待客服. */
	private Integer firstCsId;
	/** 上次接待客服. */
	private Integer preCsId;

	/**
	 * The visitor id is a String while the agent ids are Integers, so the two kinds of id are
	 * never interchangeable.
	 */
	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public Integer getFirstCsId() {
		return firstCsId;
	}

	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}

	public Integer getPreCsId() {
		return preCsId;
	}

	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}
}
