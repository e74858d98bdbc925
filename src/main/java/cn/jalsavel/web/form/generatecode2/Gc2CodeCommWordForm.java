package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2CodeCommWordForm implements Serializable {

	private static final long serialVersionUID = 2777071847837756035L;

	private int indexNo;
	private String QContent;
	private String QId;
	private String QTitle;
	private Integer codeId;

	public int getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(int indexNo) {
		this.indexNo = indexNo;
	}

	public String getQContent() {
		return QContent;
	}

	public void setQContent(String QContent) {
		this.QContent = QContent;
	}

	public String getQId() {
		return QId;
	}

	public void setQId(String QId) {
		this.QId = QId;
	}

	public String getQTitle() {
		return QTitle;
	}

	public void setQTitle(String QTitle) {
		this.QTitle = QTitle;
	}

	public Integer getCodeId() {
		return codeId;
	}

	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}

}
