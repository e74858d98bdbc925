package cn.jalsavel.frame.from;

import java.io.Serializable;
import java.util.Date;

public class KSAuxiliatyForm implements Serializable {

	private static final long serialVersionUID = 161775838034127607L;

	private Date addTime;
	private String content;
	private Long localId;
	private String question;
	private Long recId;

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

}
