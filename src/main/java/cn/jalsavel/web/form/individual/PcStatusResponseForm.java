package cn.jalsavel.web.form.individual;

import java.io.Serializable;

public class PcStatusResponseForm implements Serializable {

	private static final long serialVersionUID = -2625238677255999672L;

	private Integer replyId;
	private String replyTitle;

	public Integer getReplyId() {
		return replyId;
	}

	public void setReplyId(Integer replyId) {
		this.replyId = replyId;
	}

	public String getReplyTitle() {
		return replyTitle;
	}

	public void setReplyTitle(String replyTitle) {
		this.replyTitle = replyTitle;
	}

}
