package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcHdTalkGradeForm implements Serializable {

	private static final long serialVersionUID = 786580887876463019L;

	private Long recId;
	private Integer talkGrade;
	private Date talkGradeDate;
	private String talkGradeRemarks;
	private String talkGradeUser;

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Integer getTalkGrade() {
		return talkGrade;
	}

	public void setTalkGrade(Integer talkGrade) {
		this.talkGrade = talkGrade;
	}

	public Date getTalkGradeDate() {
		return talkGradeDate;
	}

	public void setTalkGradeDate(Date talkGradeDate) {
		this.talkGradeDate = talkGradeDate;
	}

	public String getTalkGradeRemarks() {
		return talkGradeRemarks;
	}

	public void setTalkGradeRemarks(String talkGradeRemarks) {
		this.talkGradeRemarks = talkGradeRemarks;
	}

	public String getTalkGradeUser() {
		return talkGradeUser;
	}

	public void setTalkGradeUser(String talkGradeUser) {
		this.talkGradeUser = talkGradeUser;
	}

}
