package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McWebTitleMgrForm implements Serializable {

	private static final long serialVersionUID = -2920563276363743499L;

	private Integer id;
	private String title;
	private String url;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
