package cn.jalsavel.frame.from;

import java.io.Serializable;

public class RecordByMonth implements Serializable {

	private static final long serialVersionUID = 593716518868410751L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
