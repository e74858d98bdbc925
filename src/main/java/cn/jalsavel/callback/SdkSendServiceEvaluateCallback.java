/*
 * Adds an onSuccess overload that receives a single dialog record form.
 */
package cn.jalsavel.callback;

import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

/**
 * 服务评价回调
 *
 */
public interface SdkSendServiceEvaluateCallback extends Callback {

    public void onSuccess(SdkTdDialogRecordForm record);

}
