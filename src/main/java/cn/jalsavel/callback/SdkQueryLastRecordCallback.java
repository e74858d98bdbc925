/*
 * Adds an onSuccess overload delivering a list of dialog record forms to implementers.
 */
package cn.jalsavel.callback;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

import java.util.List;

/**
 * 分页记录查询（跳转到上次中断会话）回调
 *
 */
public interface SdkQueryLastRecordCallback extends Callback {

	public void onSuccess(List<SdkTdDialogRecordForm> records);
	
}
