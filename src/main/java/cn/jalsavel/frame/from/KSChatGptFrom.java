package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSChatGptFrom implements Serializable {

	private static final long serialVersionUID = 3612204358923426389L;

	private String message;
	private String visitorMsgId;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getVisitorMsgId() {
		return visitorMsgId;
	}

	public void setVisitorMsgId(String visitorMsgId) {
		this.visitorMsgId = visitorMsgId;
	}

}
