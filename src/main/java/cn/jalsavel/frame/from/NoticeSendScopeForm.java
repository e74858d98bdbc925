package cn.jalsavel.frame.from;

import java.io.Serializable;

public class NoticeSendScopeForm implements Serializable {

	private static final long serialVersionUID = 957078911806260325L;

	private String noticeContent;

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

}
