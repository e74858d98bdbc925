package cn.jalsavel.web.form.ec;

import java.io.Serializable;

public class EcSysMessageForm implements Serializable {

	private static final long serialVersionUID = 2533968080251338692L;

	private String msgContent;

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

}
