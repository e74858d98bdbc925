/*
 * Loads tag data from the server in a background Eclipse Job and delivers the result to a callback
 * on the SWT UI thread. A reply code of 8 is the only one accepted, and its bean goes to
 * doCallback. Any other code, or any exception, reaches doException, also on the UI thread.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * 控制端
 * 
 *
 */
public class KSMicroTagCtrl {
	/**
	 * Created eagerly when the class loads, and shared by every caller of getInstance.
	 */
	private static KSMicroTagCtrl instance = new KSMicroTagCtrl();

	public static KSMicroTagCtrl getInstance() {
		return instance;
	}

	/**
	 * 异步请求标签数据
	 * 
	 * @param url
	 *            查询url地址
	 * @param param
	 *            查询参数
	 * @param callback
	 *            响应处理
	 */
	public void queryTagsAsync(final String url, final Map param, final KsCommCommandImpl callback) {
		Job job = new Job("requestTagData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					try {
						KsMessage message = (KsMessage) Httptools.requestCore(url, param);
						final Object bean;

						// Any code other than 8 is turned into a ServerException, so it takes the
						// same error path as a failed request.
						if (message.getCode() == 8) {
							bean = message.getBean();
						} else {
							throw new ServerException(message.getCode());
						}

						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callback.doCallback(bean);
							}
						});

					} catch (final Exception e) {
						// The callback runs on the UI thread whether or not the request succeeded,
						// so callers may touch widgets in either method.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callback.doException(e);
							}
						});
						PrintInfoUtil.print("查询等待的访客url：" + url, e);
					}

				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}

				// Returns OK even after a failure, because errors are reported only through the
				// callback.
				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}
}
