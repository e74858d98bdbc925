package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

/**
 * 系统提醒
 */
public class OcSystemAlertForm implements Serializable {

	private static final long serialVersionUID = 3560873394518270491L;

	/** 提醒种类，getName() 为服务端按种类分组的键 */
	public enum SystemAlertType {
		ALERT, HOLIDAY;

		public String getName() {
			return name().toLowerCase();
		}
	}

	private String msgContent;//提醒内容

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

}
