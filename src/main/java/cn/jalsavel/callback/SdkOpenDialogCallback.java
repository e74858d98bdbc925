package cn.jalsavel.callback;

/**
 * SDK打开会话回调接口
 *
 */
public interface SdkOpenDialogCallback extends Callback {
	
	
}
