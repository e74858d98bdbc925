/*
 * Adds an onSuccess overload that hands implementers a list of SDK messages.
 */
package cn.jalsavel.callback;

import cn.jalsavel.web.form.sdk.SdkMessage;

import java.util.List;

/**
 * 通过历史消息取下一条消息回调
 */
public interface SdkRequestMessageCallback extends Callback {
	public void onSuccess(List<SdkMessage> messages);
}
