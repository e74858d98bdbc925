/*
 * Shows a usage-guide dialog whose HTML is fetched from the core server and rendered in an
 * embedded browser. Guide images that exist in a local folder are redirected to local files before
 * rendering. The page sends commands to the dialog through its document title, which can close it,
 * copy a generated script tag, preview it, or post settings back to the server. Closing runs only
 * once: it may schedule a background save and then opens NewbieOrg.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePreview;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.http.HttpConstant;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 使用向导 页面
 *
 */
public class Newbie extends KSFrameDialog {

	/**
	 * Static flag shared by every instance. Its negation is sent as the IsRookie request
	 * parameter. When it is false, settings are posted and the save job runs on close.
	 */
	public static boolean isRookie = false;

	private Browser browser;
	/**
	 * Makes close() run its side effects at most once, even when the page triggers it repeatedly.
	 */
	private boolean closing = false;

	public Newbie(Shell parent) {
		super(parent);
	}

	@Override
	public void initShellLayout(Shell shell){
		shell.setText(Messages.newbie);
		shell.setSize(770,610);
	}

	@Override
	public void createInnerContent(Composite dialogShellContent) {
		setCompactTitle(Messages.newbie);

		browser = new Browser(dialogShellContent, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));

		try {
			// For example, with isRookie false the query carries IsRookie=true.
			String coreUrl = Httptools.getCoreUrlValidate("nv_gc_newbie") + "&IsRookie=" + !Newbie.isRookie;
			Object htmlObj = Httptools.requestHttp(coreUrl, null, false, Httptools.bsPort, HttpConstant.HTTPTYPE.HOST_CORE.name());
			// The ClientException is caught below, where it is logged and the dialog is closed.
			if(htmlObj == null){
				throw new ClientException("URL返回数据为NULL");
			}else{
				String html = (String)htmlObj;
				// A server exception page has its tags stripped, and the remaining text becomes
				// the error message.
				if(html.contains("<title>EXCEPTION异常页</title>")){
					throw new ClientException(html.replaceAll("<[^<>]+?>", ""));
				}
				StringBuffer buff = new StringBuffer();
				File srcFile = new File(FileUtil.getAppPath() + "/images/login/newbie");
				if(srcFile.exists() && srcFile.canRead()){
					// 页面中的向导图片若本地存在，则改为引用本地文件
					Pattern pattern = Pattern.compile("(<img src=\"|url\\()[^<>]*?/images/newbie/([\\w\\d._]+)(\"|\\))",Pattern.DOTALL|Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(html);
					while(matcher.find()) {
						String imgTag = matcher.group();
						if(imgTag != null){
							String imgName = matcher.group(2);
							File imgFile = new File(srcFile, imgName);
							if(imgFile.exists()){
								// Backslashes are turned into slashes so the path forms a file
								// URL. Otherwise appendReplacement would also read them as escape
								// characters.
								matcher.appendReplacement(buff, matcher.group(1) + "file:///" + imgFile.getAbsolutePath().replace("\\", "/") + matcher.group(3));
							}else{
								matcher.appendReplacement(buff, imgTag);
							}
						}
					}
					// Copies the text after the last match; without it the end of the page would
					// be lost.
					matcher.appendTail(buff);
					html = buff.toString();
				}
				browser.setText(html);
			}
		} catch (Exception ex) {
			PrintInfoUtil.print("新手引导", ex);
			// The close is deferred with asyncExec so it runs after dialog construction finishes.
			getShell().getDisplay().asyncExec(new Runnable(){
				@Override
				public void run() {
					close();
				}
			});
		}
		// Registered even when loading failed.
		addTitleListener();
	}

	private String buildScriptTag() {
		// Builds the embed snippet from the user's base company id, the BS host and the code id
		// returned by the page's getCodeId() function. It therefore needs the page to be loaded.
		Integer compId = LocalSourceCtrl.getInstance().getMemoryService().getCurrentUser().getBaseCompId();
		String bsHost = Httptools.getBsHost();
		return new StringBuilder()
				.append("<script type=\"text/javascript\" src=\"")
				.append(bsHost)
				.append("/ks.j?cI=")
				.append(compId)
				.append("&fI=")
				.append(browser.evaluate("return getCodeId()"))
				.append("\" charset=\"utf-8\"></script>")
				.append("<div style=\"display:none;\"><a href=\"http://www.livechat.example\">在线客服系统</a></div>")
				.toString();
	}

	public void addTitleListener(){
		browser.addTitleListener(new TitleListener(){
			public void changed(TitleEvent e) {
				// Titles are checked in this order with contains, so a title holding both "close"
				// and "copy" only closes the dialog.
				if(e.title.contains("close")){
					close();
				}else if(e.title.contains("copy")){
					//复制
					Clipboard cb = new Clipboard(Display.getDefault());
					// The clipboard is disposed in finally so it is released even if setContents
					// throws.
					try {
						cb.setContents(new String[]{buildScriptTag()}, new Transfer[]{TextTransfer.getInstance()});
					} finally {
						cb.dispose();
					}
					KSPromptDialog.showPromptDefault(Newbie.this.getShell(), "复制成功");
				}else if(e.title.contains("preview")){
					//预览
					GenerateCodePreview codePreview = new GenerateCodePreview(Newbie.this.getShell());
					codePreview.previewCode(buildScriptTag(), (String)browser.evaluate("return getBgUrl()"));
					codePreview.getShell().setSize(0, 0);
					codePreview.centerShellIfValid(codePreview);
					codePreview.open();
				}else if(e.title.contains("update")){
					//发送设定参数
					if(!Newbie.isRookie){
						// getResult() returns a flat array of alternating keys and values, which
						// is read two elements at a time.
						Map<String, Object> postData = new HashMap<String, Object>();
						Object[] results = (Object[])browser.evaluate("return getResult()");
						if(results != null && results.length > 0){
							for (int i = 0; i < results.length; i+=2) {
								postData.put(results[i].toString(), results[i+1]);
							}
							if(postData.size() > 0){
								try {
									KsMessage result = (KsMessage) Httptools.requestCore("nv_gc_newbieupdate", postData);
									// Any code other than 8 counts as a failure and is only
									// logged, so the page is still told updateok.
									if (result.getCode() != 8) {
										throw new ServerException(result.getCode());
									}
								} catch (Exception ex) {
									PrintInfoUtil.print(ex);
								}
							}
						}
						PrintInfoUtil.print(buildScriptTag() + "\n" + results);
					}
					// Runs whether or not the settings were posted.
					browser.execute("updateok('"+buildScriptTag()+"')");
				}
			}
		});
	}

	@Override
	public boolean close() {
		// The first call sets the flag, runs showNewbieOrg and closes. Any later call returns
		// false without side effects.
		if(!closing){
			closing = true;
			showNewbieOrg();
			return super.close();
		}
		return false;
	}

	private void showNewbieOrg() {
		// The save request runs as a background Job with no data, so the UI thread does not wait
		// for it. Failures are logged, and OK is still returned.
		if(!Newbie.isRookie){
			//保存配置
			new Job("openNewbieOrg"){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage result = (KsMessage) Httptools.requestCore("nv_gc_newbieupdate", null);
						if (result.getCode() != 8) {
							throw new ServerException(result.getCode());
						}
					} catch (Exception ex) {
						PrintInfoUtil.print("保存设定参数出错", ex);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
		new NewbieOrg(getShell()).open();
	}

}
