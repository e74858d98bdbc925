/*
 * Adds an onSuccess overload passing a Long total plus a list of dialog record forms.
 */
package cn.jalsavel.callback;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

import java.util.List;

/**
 * 分页记录查询回调
 *
 */
public interface SdkQueryRecordCallback extends Callback {

	public void onSuccess(Long total, List<SdkTdDialogRecordForm> records);
}
