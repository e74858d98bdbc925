package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcFileManagerForm implements Serializable {

	private static final long serialVersionUID = -808978188303084411L;

	private String fileName;
	private Integer id;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

}
