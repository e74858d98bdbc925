/*
 * A modal prompt dialog built on KSHintDialog, plus a family of static helpers that open it on the
 * SWT display thread. Every show and open helper ends in showAsync or showSync. These build the
 * dialog from a title, a message, an icon index and an owner-dispose flag, open it, and then reset
 * the shared dialogCount to 0. The icon indices used are 0 for plain prompts and save or delete
 * notices, 1 for info, 3 for warnings and 4 for errors. resolveErrorMessage turns a Throwable into
 * display text in up to three steps: Messages, then the local language config, then a server
 * request whose non-empty answer is cached in that config.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.http.HttpConstant;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.resource.I18nUtil;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 用户自定义弹窗
 * 
 */
public class KSPromptDialog extends KSHintDialog{

	private String title = "";
	private String message = "";

	/**
	 * Static and shared by every caller of resolveErrorMessage. When empty, the lookup goes
	 * through Httptools.requestCore. Otherwise it is a direct HTTP request to this host on
	 * Httptools.bsPort.
	 */
	private static String serverHost = "";
	/**
	 * 标识弹出窗口数量
	 */
	public static Integer dialogCount = 0;

	// 指定主窗口
	public KSPromptDialog(Shell parentShell, String title, String message, int icon, boolean isEnd) {
		super(parentShell);
		// isEnd is kept in the inherited disposeOwnerOnClose flag, and icon in the inherited
		// iconIndex; setupContent and the base dialog read these later.
		this.disposeOwnerOnClose = isEnd;
		this.title = title;
		this.message = message;
		this.iconIndex = icon;
	}

	public KSPromptDialog(Shell parentShell, String title, String message, boolean isError, boolean isEnd) {
		// isError selects icon 4, the one the error helpers use; otherwise it selects the info
		// icon 1.
		this(parentShell, title, message, (isError ? 4 : 1), isEnd);
	}

	public KSPromptDialog(Shell parentShell, String title, String message) {
		// Defaults to the info icon 1, and the owner is not disposed on close.
		this(parentShell, title, message, 1, false);
	}

	/**
	 * Fills the widgets the base dialog created. The title goes to the compact title bar while
	 * titleLabel is hidden, so the title is not shown twice.
	 */
	@Override
	public void setupContent() {
		iconLabel.redraw();
		// 设置标题
		setCompactTitle(KSUtil.getString(title));

		// 不显示第一行文字标题
		titleLabel.setVisible(false);
		// 设置文本，去掉末尾的换行
		message = KSUtil.getString(message);
		// Strips only one trailing newline, so "a\n\n" becomes "a\n". lastIndexOf is the final
		// index here because endsWith has just matched.
		if (message.endsWith("\n")) {
			message = message.substring(0, message.lastIndexOf("\n"));
		}

		messageText.setText(message);
		// 设置布局信息
		Composite parentComp = titleLabel.getParent();
		// Text longer than 15 characters gets a fixed 270-pixel width hint, so a 20-character
		// message wraps at 270. Shorter text only gets a 150-pixel minimum, so a 10-character
		// message can still grow.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// 较长的文本固定宽度，较短的文本只限定最小宽度
		if (message.length() > 15) {
			gd.widthHint = 270;
		} else {
			gd.minimumWidth = 150;
		}

		// The layout data goes on the composite that holds the labels, so the whole text area is
		// sized, not just one label.
		parentComp.setLayoutData(gd);
		// 刷新布局
		parentComp.layout();
	}

	/**
	 * 自定义信息弹窗
	 * @param shell
	 * @param title
	 * @param message
	 * @param iconIndex
	 * @param disposeOwner
	 */
	public static void showAsync(final Shell shell, final String title, final String message, final int iconIndex,
			final boolean disposeOwner) {
		// A null or disposed shell makes this a silent no-op, and no dialog is queued.
		if (shell != null && (!shell.isDisposed())) {
			// asyncExec returns at once, so the caller continues before the dialog appears.
			// Anything thrown while building or opening it is caught and logged inside the
			// runnable, and never reaches the caller.
			shell.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						KSPromptDialog dia = new KSPromptDialog(shell, title, message, iconIndex, disposeOwner);
						dia.open();
						// The counter is cleared only after open() returns normally; on an
						// exception the catch skips it.
						KSPromptDialog.dialogCount = 0;
					} catch (Throwable e) {
						PrintInfoUtil.print("自定义弹窗", e);
					}
				}
			});
		}
	}

	/**
	 * 自定义信息弹窗（同步模式）
	 * @param shell
	 * @param title
	 * @param message
	 * @param iconIndex
	 * @param disposeOwner
	 */
	public static void showSync(final Shell shell, final String title, final String message, final int iconIndex,
			final boolean disposeOwner) {
		if (shell != null && (!shell.isDisposed())) {
			// Unlike showAsync, syncExec blocks the calling thread until this runnable has
			// finished on the UI thread.
			shell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						KSPromptDialog dia = new KSPromptDialog(shell, title, message, iconIndex, disposeOwner);
						dia.open();
						KSPromptDialog.dialogCount = 0;
					} catch (Throwable e) {
						PrintInfoUtil.print("自定义弹窗", e);
					}
				}
			});
		}
	}

	/**
	 * 操作提示窗
	 * @param shell 窗口
	 * @param message 信息文本
	 * @param disposeOwner 是否终止主线程
	 */
	public static void showPrompt(Shell shell, String message, boolean disposeOwner) {
		// Icon 0 is shared by plain prompts and the save and delete success notices.
		showAsync(shell, Messages.base_ksprompt, message, 0, disposeOwner);
	}

	/**
	 * 信息窗后不终止主窗口
	 * @param shell
	 * @param message
	 */
	public static void showPromptDefault(Shell shell, String message) {
		showPrompt(shell, message, false);
	}

	public static void showPrompt(Shell shell, String message) {
		showPromptDefault(shell, message);
	}

	/**
	 * 信息保存成功
	 * @param shell
	 * @param disposeOwner
	 */
	public static void showSaveSuccess(Shell shell, boolean disposeOwner) {
		// Same path as showPrompt, with the fixed Messages.ok_save text.
		showAsync(shell, Messages.base_ksprompt, Messages.ok_save, 0, disposeOwner);
	}

	/**
	 * 信息保存成功后不终止主窗口
	 * @param shell
	 */
	public static void showSaveSuccessDefault(Shell shell) {
		showSaveSuccess(shell, false);
	}

	/**
	 * 信息删除成功
	 * @param shell
	 * @param disposeOwner
	 */
	public static void showDeleteSuccess(Shell shell, boolean disposeOwner) {
		showAsync(shell, Messages.base_ksprompt, Messages.ok_del, 0, disposeOwner);
	}

	/**
	 * 信息删除成功后不终止主窗口
	 * @param shell
	 */
	public static void showDeleteSuccessDefault(Shell shell) {
		showDeleteSuccess(shell, false);
	}

	/**
	 * 提示信息
	 * @param shell 窗口
	 * @param title 主题
	 * @param message 信息文本
	 * @param disposeOwner 是否终止主线程
	 */
	public static void showInfoWithTitle(Shell shell, String title, String message, boolean disposeOwner) {
		// Icon 1 marks information dialogs.
		showAsync(shell, title, message, 1, disposeOwner);
	}

	/**
	 * 提示信息（默认主题）
	 * @param shell
	 * @param message
	 * @param disposeOwner
	 */
	public static void showInfoDefaultTitle(Shell shell, String message, boolean disposeOwner) {
		showInfoWithTitle(shell, Messages.base_ksprompt, message, disposeOwner);
	}

	/**
	 * 提示信息（默认主题,默认信息窗后不终止主窗口）
	 * @param shell
	 * @param message
	 */
	public static void showInfoShort(Shell shell, String message) {
		showInfoDefaultTitle(shell, message, false);
	}

	/**
	 * 警告信息
	 * @param shell 窗口
	 * @param title 主题
	 * @param message 信息文本
	 * @param disposeOwner 是否终止主线程
	 */
	public static void showWarningWithTitle(Shell shell, String title, String message, boolean disposeOwner) {
		// Icon 3 marks warning dialogs, titled Messages.base_kswarning by the default-title
		// variant.
		showAsync(shell, title, message, 3, disposeOwner);
	}

	/**
	 * 警告提示
	 * @param shell
	 * @param message
	 * @param disposeOwner
	 */
	public static void showWarningDefaultTitle(Shell shell, String message, boolean disposeOwner) {
		showWarningWithTitle(shell, Messages.base_kswarning, message, disposeOwner);
	}

	public static void showWarningShort(Shell shell, String message) {
		showWarningDefaultTitle(shell, message, false);
	}

	/**
	 * 状态错误信息
	 * @param shell 窗口
	 * @param title 主题
	 * @param message 信息文本
	 * @param disposeOwner 是否终止主线程
	 */
	public static void showErrorWithTitle(Shell shell, String title, String message, boolean disposeOwner) {
		// Icon 4 marks error dialogs; every error helper except showErrorDetail reaches showAsync
		// through here.
		showAsync(shell, title, message, 4, disposeOwner);
	}

	/**
	 * 错误信息提示
	 * @param shell
	 * @param message
	 * @param disposeOwner
	 */
	public static void showErrorDefaultTitle(Shell shell, String message, boolean disposeOwner) {
		showErrorWithTitle(shell, Messages.err_title, message, disposeOwner);
	}

	public static void showErrorShort(Shell shell, String message) {
		// Gives the same result as showErrorDefaultTitle(shell, message, false).
		showErrorWithTitle(shell, Messages.err_title, message, false);
	}

	/**
	 * 异常错误信息
	 * @param shell 视窗
	 * @param e 异常信息类
	 * @param disposeOwner 是否终止提示窗口
	 */
	public static void showException(Shell shell, Throwable e, boolean disposeOwner) {
		// 获取错误信息[编号]
		String message = resolveErrorMessage(e);
		// The message is resolved on the caller's thread before anything is queued. A server
		// lookup in resolveErrorMessage therefore delays the caller, not the UI thread.
		showErrorDefaultTitle(shell, message, disposeOwner);
	}

	/**
	 * 错误码信息转换（多语言）
	 * @param e
	 * @return
	 */
	public static String resolveErrorMessage(Throwable e) {
		// The error code drives all three lookup steps below.
		String errCode = ErrorUtil.getExceptionCode(e);

		// 获取错误信息[编号]
		String message = Messages.getErrString(errCode);
		// A result equal to the code is treated as "no entry in Messages" and starts the fallback.
		// A null code skips it, and whatever getErrString returned is used.
		if (errCode != null && errCode.equals(message)) {
			// 说明前台没有找到指定错误编码信息，尝试读取本地多语言配置
			String language_ = myDao.getLanguage();
			String key_ = "err_" + errCode;
			// For code "1001" and language "en" this builds key "err_1001" and config key
			// "err_1001_en".
			String langKey_ = key_ + "_" + language_;
			message = I18nUtil.newInstance().getStringConfigValue(langKey_);
			// Only a null or empty local value goes on to the server.
			if(message == null || "".equals(message)){//未找到对应多语言的提示信息
				//加载当前语言错误提示信息资源
				try {
					Map<String, Object> kpMap = new HashMap<String, Object>();
					kpMap.put("key", key_);
					kpMap.put("lang", language_);
					KsMessage message_ = null;
					// The request sends "key" and "lang". With no host set it is routed through
					// the core request "manage_loadCsLang"; otherwise it goes straight to
					// serverHost.
					if(KSUtil.isEmpty(serverHost)){
						message_ = (KsMessage) Httptools.requestCore("manage_loadCsLang", kpMap);
					}else{
						message_ = (KsMessage) Httptools.requestHttp(serverHost, kpMap, Httptools.bsPort, HttpConstant.HTTPTYPE.HOST_CORE
								.name());
					}
					// A null reply fails here as well, and ends in the same catch as a non-8 code.
					Integer msgcode_ = message_.getCode();
					// Any code other than 8 is turned into a ServerException, which the catch
					// below logs. message then falls back to the bracketed error code.
					if (msgcode_ != 8) {
						throw new ServerException(msgcode_);
					}
					String content_ = KSUtil.getString((Object) message_.getBean());
					// The server text is shown with the code appended, e.g. "Timeout[1001]". Empty
					// text yields just "[1001]", which is returned but not cached.
					message = content_ + "["+ errCode+"]";
					if(!"".equals(content_)){
						// Caches the composed text, code included, under the language key, so the
						// next call for this code stops at the local config.
						I18nUtil.newInstance().updateConfigValue(langKey_,message);
					}
				} catch (Throwable err_) {
					PrintInfoUtil.print(" 远程云服务器多语言",err_);
					// If the failure came from updateConfigValue, message already holds the server
					// text and is kept. Only a null or empty value is replaced.
					if (message == null || "".equals(message)) {
						message = "[" + errCode + "]";
					}
				}
			}
		}
		return message;
	}


	public static void showExceptionDefault(Shell shell, Throwable e) {
		showException(shell, e, false);
	}

	public static void showException(Shell shell, Throwable e) {
		showExceptionDefault(shell, e);
	}

	/**
	 * 异常错误信息（同步模式）
	 * @param shell
	 * @param title
	 * @param message
	 * @param disposeOwner
	 */
	public static void showErrorDetail(Shell shell, String title, String message, boolean disposeOwner) {
		// The only helper that opens its dialog through showSync, so the caller waits for the UI
		// thread.
		showSync(shell, title, message, 4, disposeOwner);
	}

	/**
	 * 异常提示
	 * @param shell
	 * @param message
	 */
	public static void showErrorMessageDefault(Shell shell, String message) {
		showErrorDetail(shell, Messages.err_title, message, false);
	}

	/**
	 * 错误状态提示
	 * @param shell
	 */
	public static void showNoSelectionError(Shell shell) {
		if (null == shell) {
			return;
		}
		showErrorShort(shell, Messages.err_noselect);
	}

	/**
	 * Affects every later resolveErrorMessage call in the process, because the field is static.
	 */
	public static void setServerHost(String serverHost) {
		KSPromptDialog.serverHost = serverHost;
	}

	/*
	 * 以下为常用提示方法的其他名称，调用处使用这些名称
	 */

	public static void showError(Shell shell, Throwable e) {
		showExceptionDefault(shell, e);
	}

	public static void showError(Shell shell, Throwable e, boolean disposeOwner) {
		showException(shell, e, disposeOwner);
	}

	public static void showError(Shell shell, String message) {
		showErrorShort(shell, message);
	}

	public static void showError(Shell shell, String message, boolean disposeOwner) {
		showErrorDefaultTitle(shell, message, disposeOwner);
	}

	public static void openError(Shell shell, Throwable e) {
		showExceptionDefault(shell, e);
	}

	public static void showInfo(Shell shell, String message) {
		showInfoShort(shell, message);
	}

	public static void showWarning(Shell shell, String message) {
		showWarningShort(shell, message);
	}

	public static void showMessage(Shell shell, String message) {
		showPromptDefault(shell, message);
	}

	public static void showMessage(Shell shell, String message, boolean disposeOwner) {
		showPrompt(shell, message, disposeOwner);
	}

	public static void openNoSelectionDialog(Shell shell) {
		showNoSelectionError(shell);
	}

	/**
	 * Opens no dialog and only returns the resolved text. It may still make a network request on
	 * the calling thread.
	 */
	public static String getErrorMessage(Throwable e) {
		return resolveErrorMessage(e);
	}
}
