package cn.jalsavel.frame.contents;

/**
 * Callback of an asynchronous call (usually a server request run in a Job): doCallback with the
 * result when it succeeds, doException with the cause when it fails.
 */
public interface KsCommCommand {

	/**
	 * 执行成功后的回调
	 * @param obj 返回的结果
	 */
	void doCallback(Object obj);

	/**
	 * 执行出错后的回调
	 * @param t 异常
	 */
	void doException(Throwable t);

}
