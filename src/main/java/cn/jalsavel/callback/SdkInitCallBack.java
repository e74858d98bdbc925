package cn.jalsavel.callback;

/**
 * SDK初始化回调
 *
 */
public interface SdkInitCallBack extends Callback {

}
