package cn.jalsavel.callback;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

/**
 * SDK发送消息回调方法
 *
 */
public interface SdkSendMessageCallback extends Callback {
	//如果转人工，挂队列中返回当前记录，其他返回null
	public void onSuccess(SdkTdDialogRecordForm record);

	//再次进入会话
	public void againGotoDialog(String msg);
}
