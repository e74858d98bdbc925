package cn.jalsavel.web.form.individual;

import java.io.Serializable;

public class PcCustomInviteForm implements Serializable {

	private static final long serialVersionUID = 488041543919174680L;

	private String content;
	private Integer id;
	private String title;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

}
