package cn.jalsavel.callback;

/**
 * 绑定会员回调
 *
 */
public interface SdkBindVipCallBack extends Callback {

}
