/*
 * Adds an onSuccess overload that receives visitor info alongside the inherited methods.
 */
package cn.jalsavel.callback;

import cn.jalsavel.web.form.sdk.config.ModelVisitorInfo;

/**
 * SDK进入会话回调
 *
 */
public interface SdkGotoDialogCallBack extends Callback {
	
	public void onSuccess(ModelVisitorInfo vistorInfo);

}
