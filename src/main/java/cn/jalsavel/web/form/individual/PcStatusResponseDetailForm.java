package cn.jalsavel.web.form.individual;

import java.io.Serializable;

public class PcStatusResponseDetailForm implements Serializable {

	private static final long serialVersionUID = 3121977352192435148L;

	private String languageType;
	private String replyContent;
	private Integer replyId;

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public Integer getReplyId() {
		return replyId;
	}

	public void setReplyId(Integer replyId) {
		this.replyId = replyId;
	}

}
