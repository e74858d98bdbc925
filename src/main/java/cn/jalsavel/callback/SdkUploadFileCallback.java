/*
 * Adds an onSuccess overload for the resulting dialog record and an againGotoDialog notification
 * carrying a message.
 */
package cn.jalsavel.callback;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

/**
 * SDK上传文件回调方法
 *
 */
public interface SdkUploadFileCallback extends Callback {
	public void onSuccess(SdkTdDialogRecordForm tdDialogRecord);
	//再次进入会话
	public void againGotoDialog(String msg);
}
