package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class WxLastLinkQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 2166761947025278870L;

	private Integer cusId;
	private String queryName;

	public Integer getCusId() {
		return cusId;
	}

	public void setCusId(Integer cusId) {
		this.cusId = cusId;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

}
