/*
 * Reports an outcome: onSuccess, or onError with a code and message.
 */
package cn.jalsavel.callback;

public interface Callback {
	
	public void onSuccess();

	public void onError(int errCode, String msg);

}
