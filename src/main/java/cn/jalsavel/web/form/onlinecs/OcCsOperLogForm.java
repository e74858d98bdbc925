package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcCsOperLogForm implements Serializable {

	private static final long serialVersionUID = -720929797766892114L;

	private Integer id;
	private Date logDate;
	private String logNote;
	private Integer logType;
	private String loginName;
	private Integer compId;
	private int curPage;
	private String orderDesc;
	private String orderName;
	private int pageSize;
	private String logStartDate;
	private String logEndDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getLogDate() {
		return logDate;
	}

	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	public String getLogNote() {
		return logNote;
	}

	public void setLogNote(String logNote) {
		this.logNote = logNote;
	}

	public Integer getLogType() {
		return logType;
	}

	public void setLogType(Integer logType) {
		this.logType = logType;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getLogStartDate() {
		return logStartDate;
	}

	public void setLogStartDate(String logStartDate) {
		this.logStartDate = logStartDate;
	}

	public String getLogEndDate() {
		return logEndDate;
	}

	public void setLogEndDate(String logEndDate) {
		this.logEndDate = logEndDate;
	}

}
