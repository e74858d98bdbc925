package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class CcSfStatisticsQueryForm implements Serializable {

	private static final long serialVersionUID = 800303558767400024L;

	private String beginDate;
	private String endDate;

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

}
