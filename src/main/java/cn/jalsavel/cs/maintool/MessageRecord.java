/*
 * Shows a window whose embedded browser displays a message-record page from a configured URL. A
 * single static instance is reused: showRecordWindow either restores the open window or builds a
 * new one, then sizes, centers and opens it. loadPage first shows a local loading image, then
 * fetches the page in a background Job and hands the result to the UI thread. An empty or failed
 * fetch shows a retry link that sets the document title to a marker. The title listener catches
 * that marker and calls loadPage again.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.resource.Messages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MessageRecord extends KSFrame2015 {

	private String recordUrl;
	private Browser browser;
	
	public MessageRecord(Shell parentShell, int style) {
		super(parentShell, style);
		// The open event is recorded only when a new window is constructed; restoring a reused
		// instance records nothing.
		LocalStatisticsImpl.getInstance().recordEvent(PCNewBuryDotkeys.OLD_VERSION_MESSAGE_RECORD_OPEN.name(), PCNewBuryDotkeys.OLD_VERSION_MESSAGE_RECORD_OPEN.label(), "1");
	}
	
	@Override
	public void createBody(Composite parent) {
		GridData gd=new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint=30;
		bodyCanvas.setLayoutData(gd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		//显示browser 
		browser = new Browser(parent, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// This must be set before loadPage, because the background job reads recordUrl.
		recordUrl = Httptools.getCfsUrlValidate("newdia_record_query");//消息记录查询地址
		loadPage();
		bindTitleListener();
	}
	
	private void bindTitleListener(){
		browser.addTitleListener(new TitleListener(){
			public void changed(TitleEvent arg0) {
				String title = StringUtils.trimToNull(arg0.title);
				// "RELOADERR" is the title set by the retry link's onclick in showReloadError.
				if(title!=null && title!=null && title.equals("RELOADERR")){
					if(browser!=null && !browser.isDisposed()){
						// Blanking the title lets a later retry click set the marker again.
						browser.execute("document.title=''");
					}
					loadPage();
				}
			}
		});
	}
	
	/**
	 * Holds the open window so repeated calls reuse it instead of opening duplicates.
	 */
	private static MessageRecord instance=null;
 	
	@Override
	public void initWindow(String bodyTitle) {
		this.titleCentered = true;
		super.initWindow(bodyTitle);
	}

	private void showReloadError(){
		// This runs from the background job, so the browser update is posted to the UI thread.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				String html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><span style=\"font-size:13px;color:#4BB4E7;cursor:pointer;text-decoration:underline;\" onclick=\"document.title='RELOADERR';\">" + Messages.err_base_reloadpage + "</span></td></tr></table>";
				if(browser!=null && !browser.isDisposed()){
					browser.setText(html);
				}
			}
		});
	}
	
	private void loadPage(){
		String html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///" + FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";
		if(browser!=null && !browser.isDisposed()){
			browser.setText(html);
		}
		// Every browser access inside the job goes through asyncExec and checks disposal, since
		// the window may close while the request is in flight.
		Job job = new Job("ManualServiceJob"){
			protected IStatus run(IProgressMonitor monitor) {
 				try {
					String content = Httptools.getStringInputStream(recordUrl, null);
					if(StringUtils.isNotEmpty(content)){
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								if(browser!=null && !browser.isDisposed()){
									browser.setText(content);
									// The fetched text is shown first, then the browser navigates
									// to the same URL itself, so the page is requested twice.
									browser.setUrl(recordUrl);
								}
							}
						});
					}else{
						showReloadError();
					}
				} catch (Throwable e) {
					showReloadError();
					PrintInfoUtil.print("人工客服加载网页出错", e);
				}
				// OK is returned even on failure; errors surface only as the retry page and the
				// log entry.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	public static void showRecordWindow(Shell shell, Class parent){
		if(instance!=null && !instance.isClosed()){
			instance.toggleMinimized();
		}else{
			instance = new MessageRecord(shell, SWT.NONE);
			instance.initWindow(Messages.main_news);
			instance.initData();
		}
		// Marking the window topmost before open and not-topmost afterwards raises it above other
		// windows without keeping it on top; this uses Win32 calls.
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
        instance.setMinimized(false);
		// The size is reset to 1000x700 on every call, even for a restored window.
		instance.setSize(1000, 700);
		frameUtil.centerShell(instance);
        instance.open();
        OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
	}

}
