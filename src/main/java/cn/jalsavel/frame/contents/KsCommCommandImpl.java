package cn.jalsavel.frame.contents;

import cn.jalsavel.cs.ui.KSCommonShell;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Callback bound to the window or panel that started the call. The result and the error are
 * handed over on the UI thread, the owner's progress bar is hidden first, and an error is shown
 * in a prompt on the owner's shell unless a subclass handles it.
 * Subclasses override one of the result hooks; each hook that is not overridden passes the result
 * on to the next, in the order onResult, onSuccess, execute, doSuccess, doResult, handleResult,
 * onResponse, onCallback, onComplete, onFinished, handleSuccess, onCommandResult, callback.
 * Errors go the same way through onFailure, onError and handleError. Whichever hook a caller
 * enters, the chain starts at its top.
 */
public abstract class KsCommCommandImpl implements KsCommCommand {

	/**
	 * 发起调用的窗口或面板（Shell、KSFrameDialog、KSCommonShell、Composite）
	 */
	private Object owner;
	protected Object context;
	protected Object parentContext;
	/** a result or an error is passing down the hooks (UI thread) */
	private boolean passing;

	public KsCommCommandImpl() {
	}

	public KsCommCommandImpl(Object owner) {
		this.owner = owner;
	}

	@Override
	public void doCallback(final Object result) {
		start(false, null, result);
	}

	@Override
	public void doException(final Throwable t) {
		start(true, t, null);
	}

	/**
	 * 服务器返回错误码，bean为随错误返回的内容
	 */
	public void doFailure(final ServerException e, final Object bean) {
		start(true, e, bean);
	}

	/**
	 * On the UI thread, the progress bar hidden: the result (obj) down the hooks from onResult, or
	 * the error (t, with the bean obj) from onFailure.
	 */
	private void start(final boolean error, final Throwable t, final Object obj) {
		runInUi(new Runnable() {
			@Override
			public void run() {
				setLoading(false);
				boolean was = passing;
				passing = true;
				try {
					if (error) {
						onFailure(t, obj);
					} else {
						onResult(obj);
					}
				} finally {
					passing = was;
				}
			}
		});
	}

	public void onResult(Object obj) {
		if (passing(false, null, obj)) {
			onSuccess(obj);
		}
	}

	public void onSuccess(Object obj) {
		if (passing(false, null, obj)) {
			execute(obj);
		}
	}

	public void execute(Object obj) {
		if (passing(false, null, obj)) {
			doSuccess(obj);
		}
	}

	public void doSuccess(Object obj) {
		if (passing(false, null, obj)) {
			doResult(obj);
		}
	}

	public void doResult(Object obj) {
		if (passing(false, null, obj)) {
			handleResult(obj);
		}
	}

	public void handleResult(Object obj) {
		if (passing(false, null, obj)) {
			onResponse(obj);
		}
	}

	public void onResponse(Object obj) {
		if (passing(false, null, obj)) {
			onCallback(obj);
		}
	}

	public void onCallback(Object obj) {
		if (passing(false, null, obj)) {
			onComplete(obj);
		}
	}

	public void onComplete(Object obj) {
		if (passing(false, null, obj)) {
			onFinished(obj);
		}
	}

	public void onFinished(Object obj) {
		if (passing(false, null, obj)) {
			handleSuccess(obj);
		}
	}

	public void handleSuccess(Object obj) {
		if (passing(false, null, obj)) {
			onCommandResult(obj);
		}
	}

	public void onCommandResult(Object obj) {
		if (passing(false, null, obj)) {
			callback(obj);
		}
	}

	/**
	 * 最后一个结果回调，默认不处理结果
	 */
	public void callback(Object obj) {
		passing(false, null, obj);
	}

	public void onFailure(Throwable t, Object bean) {
		if (passing(true, t, bean)) {
			onError(t, bean);
		}
	}

	public void onError(Throwable t, Object bean) {
		if (passing(true, t, bean)) {
			handleError(t, bean);
		}
	}

	/**
	 * 默认在发起窗口上提示错误信息
	 */
	public void handleError(Throwable t, Object bean) {
		if (!passing(true, t, bean)) {
			return;
		}
		Shell shell = getOwner();
		if (shell != null && !shell.isDisposed()) {
			KSPromptDialog.showExceptionDefault(shell, t);
		}
		doError(bean);
	}

	/**
	 * 提示错误之后的处理，默认不处理
	 */
	public void doError(Object bean) {
	}

	/**
	 * 显示/隐藏发起窗口的进度条
	 */
	public void setLoading(boolean loading) {
		if (owner instanceof KSFrame2015) {
			((KSFrame2015) owner).setProgressVisible(loading);
		} else if (owner instanceof KSFrameDialog) {
			((KSFrameDialog) owner).setProgressVisible(loading);
		} else if (owner instanceof KSCommonShell) {
			((KSCommonShell) owner).setProgressVisible(loading);
		}
	}

	/**
	 * 发起窗口的Shell
	 */
	public Shell getOwner() {
		if (owner instanceof Shell) {
			return (Shell) owner;
		} else if (owner instanceof Control) {
			return ((Control) owner).getShell();
		} else if (owner instanceof Window) {
			return ((Window) owner).getShell();
		} else if (owner instanceof KSCommonShell) {
			return ((KSCommonShell) owner).getShell();
		}
		return null;
	}

	public Shell getCommandShell() {
		return getOwner();
	}

	public Object getContext() {
		return context;
	}

	public Object getParentContext() {
		return parentContext;
	}

	/**
	 * True inside the chain that start begins. A hook that a caller enters itself (onSuccess from a
	 * job, say) hands the result or the error to start instead, so that the subclass's own hook
	 * runs, whichever it is.
	 */
	private boolean passing(boolean error, Throwable t, Object obj) {
		if (!passing) {
			start(error, t, obj);
		}
		return passing;
	}

	/**
	 * 在UI线程中执行，已在UI线程时直接执行
	 */
	private void runInUi(Runnable task) {
		if (Display.getCurrent() != null) {
			task.run();
		} else {
			Display.getDefault().asyncExec(task);
		}
	}

}
