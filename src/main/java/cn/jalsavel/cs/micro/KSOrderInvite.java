/*
 * Shows a visitor's scheduled appointment invites inside an embedded browser page and lets the
 * agent create or delete them. onRefresh builds a button above a Browser that loads the local
 * orderInvite.html page. loadForVisitor picks the visitor form, falling back to the recent-contact
 * cache, and schedules the shared refresh task. That task posts the list request, clears the page
 * and renders one HTML card per invite through appendHtml. The page talks back by changing its
 * document title: a create prefix opens the edit dialog, a delete prefix asks for confirmation and
 * posts a delete, and each successful change schedules the refresh task again.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.constant.WechatConstant;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class KSOrderInvite extends KSPanel{

	private ShortcutCtrl shortcutCtrl;

	private Browser browser;
	/**
	 * Visitor whose invites are shown. It is set by loadForVisitor, read at run time by the
	 * refresh task, and handed to each edit dialog in whatever state it has when that dialog is
	 * opened.
	 */
	private WxVisitorDialogForm visitorForm;

	/**
	 * Created lazily by getRefreshTask and then reused, so every timerExec call refers to one
	 * instance and timerExec(-1, ...) can cancel a pending run of it.
	 */
	private Runnable refreshTask;

	public KSOrderInvite(Composite parent, int style, ShortcutCtrl shortcutCtrl) {
		super(parent, style);
		this.shortcutCtrl = shortcutCtrl;
	}

	@Override
	public void onRefresh() {
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		setLayout(gl);
		setBackground(swtResources.getColor(R.color_white));

		// The new-invite button opens the edit dialog, and a reload is scheduled one millisecond
		// later only when the dialog reports a save after open() returns.
		GridData gd = (GridData)projectGuiUtil.createFocusButton(this, "新建邀请", new Listener() {
			public void handleEvent(Event event) {
				KSOrderInviteEdite dialog = new KSOrderInviteEdite(getShell(), shortcutCtrl, visitorForm);
				dialog.open();
				if(dialog.isSaved()){
					Display.getDefault().timerExec(1, getRefreshTask());
				}
			}
		}).getLayoutData();
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.horizontalIndent = 10;

		browser = new Browser(this,SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The page is loaded from the application's plugins folder; the script functions
		// appendHtml and clearMessageHistory are called on this page later.
		String url = "file://" + FileUtil.getAppPath() + "/plugins/orderInvite.html";
		browser.setUrl(url);
		SWTUtil.appendContextMenuJs(browser);

		addBrowserTitleListener();
	}

	private void addBrowserTitleListener(){
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				String title = event.title;
				// Titles act as commands from the page. The title is reset to empty at once, so
				// the same command sent again counts as a fresh title change.
				if(title != null && title.startsWith("SENDADDRESS=§")){
					browser.execute("document.title=''");
					KSOrderInviteEdite dialog = new KSOrderInviteEdite(getShell(), shortcutCtrl, visitorForm);
					dialog.open();
					if(dialog.isSaved()){
						Display.getDefault().timerExec(1, getRefreshTask());
					}
				}else if(title != null && title.startsWith("DELETEORDER=§")){//用户删除Invite
					browser.execute("document.title=''");
					// The task id is whatever follows the prefix, e.g. the title DELETEORDER=§42
					// gives taskId 42.
					String taskId = title.substring("DELETEORDER=§".length(), title.length());
					// Nothing is sent unless the agent confirms. The delete request carries the
					// same company, account and visitor keys as the list request, plus the task
					// id.
					if(KSConfirmDialog.confirmMessage(getShell())){
						Map<String,Object> delParams = new HashMap<>();
						delParams.put("compId", shortcutCtrl.getCurrentCustomer().getBaseCompId());
						delParams.put("accountId", visitorForm.getAccountId());
						delParams.put("wxId", visitorForm.getBaseVisitorId());
						delParams.put("taskId", taskId);
						shortcutCtrl.saveOrderInviteQuiet(Httptools.getWebchatProperty("wechat_invite_appointment_delete"), delParams, new KsCommCommand(){
							@Override
							public void doException(Throwable e) {//删除失败，用户提示
								SWTUtil.show3SecondErrorTip(browser.getParent(), KSPromptDialog.resolveErrorMessage(e));
							}
							@Override
							public void doCallback(Object obj) {//删除成功
								// After a successful delete the whole list is fetched again,
								// instead of removing the one card.
								Display.getDefault().timerExec(1, getRefreshTask());
							}
						});
					}
				}

			}
		});
	}

	/**
	 * The visitorForm parameter shadows the field. When it is null the cache is searched by
	 * visitorKey first, and by visitorId only if that key is empty.
	 */
	public void loadForVisitor(ShortcutCtrl shortcutCtrl, WxVisitorDialogForm visitorForm, String visitorKey, Long visitorId){
		//初始化的时候，先查看本地缓存
		if(visitorForm == null){
			KSDialogList ksDialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
			if(ksDialogList != null){
				KSRecentContact recentContact = ksDialogList.getRecentContact();
				if(recentContact != null){
					if(KSUtil.isNotEmpty(visitorKey))	visitorForm =  (WxVisitorDialogForm)recentContact.findVisitorForm(visitorKey);
					else if(visitorId != null) visitorForm = (WxVisitorDialogForm)recentContact.getVisitorForm(visitorId);
				}
			}
		}
		// The field is set even when no form was found, so a later run of the refresh task returns
		// without sending a request.
		this.visitorForm = visitorForm;
		if(visitorForm == null) return ;
		// Clears the previous visitor's cards before the new list arrives.
		browser.execute("clearMessageHistory();");
		// A negative delay cancels any pending run of the shared task, so switching visitors
		// quickly leaves only the run scheduled 200 ms from now.
		Display.getDefault().timerExec(-1, getRefreshTask());
		Display.getDefault().timerExec(200, getRefreshTask());
	}

	/**获取刷新邀请的任务*/
	private Runnable getRefreshTask(){
		if(refreshTask == null){
			refreshTask = new Runnable() {
				@Override
				public void run() {
					// Read at run time, so the run uses whichever visitor was loaded last.
					if(visitorForm == null) return;

					try {
						Map<String,Object> params = new HashMap<>();
						params.put("wxId", visitorForm.getBaseVisitorId());
						params.put("compId", shortcutCtrl.getCurrentCustomer().getBaseCompId());
						params.put("accountId", visitorForm.getAccountId());

						// The callback clears the page before rendering, so repeated refreshes
						// replace the cards rather than adding to them, and a null result leaves
						// the page empty.
						shortcutCtrl.saveOrderInviteQuiet(Httptools.getWebchatProperty("wechat_invite_appointment_list"), params, new KsCommCommand() {
							@Override
							public void doException(Throwable e) {
								SWTUtil.show3SecondErrorTip(browser.getParent(), KSPromptDialog.resolveErrorMessage(e));
							}
							@Override
							public void doCallback(Object obj) {
								browser.execute("clearMessageHistory();");
								if(obj == null) return ;
								renderInvites(obj);
							}
						});
					} catch (Exception e) {
						// Failures while building or sending the request are only logged; errors
						// reported through the callback appear as a three-second tip instead.
						PrintInfoUtil.print("查询微客服邀请记录" ,e);
					}
				}
			};
		}
		return refreshTask;
	}

	/**
	 * Each element of the JSON array becomes one card and is pushed to the page with its own
	 * appendHtml call.
	 */
	private void renderInvites(Object result){
		StringBuffer orderHTML = new StringBuffer();
		for (Iterator<?> iter = JSONArray.fromObject(result).iterator(); iter.hasNext();) {
			JSONObject orders = (JSONObject) iter.next();

			// The agent name is looked up from customerId, and the same name fills both the
			// inviting and the receiving rows.
			String acceptName = frameUtil.getCustomerName(NumberUtils.object2Integer(orders.get("customerId")));
			String inviteName = acceptName;
			// The buffer is cleared before each card, so each appendHtml call receives only one
			// invite's markup. The \' sequences in the id attribute become plain quotes once
			// appendHtml('...') reads the string.
			orderHTML.setLength(0);

			//开始div
			orderHTML.append("<div  id=\\'EC_").append(escapeHtml(((JSONObject)orders).getString("taskId"))).append("\\' class=\"tb-bar\";   style=\"display:block; word-break:break-all; margin-left: 10px;\" >");
			orderHTML.append(" \t<div  style=\" height:10px;\">").append("").append(" </div> ");
			orderHTML.append("  <img  id =\"top_").append("id").append("\"  src=\"images/sanj.png\" style=\" position:absolute; display:none; left:160px; top:2px;\"/> <div class=\"tb\">");
			// The title span is cut to 109 px wide. The delete icon appears only for waiting
			// invites, and the status label is shown in green.
			orderHTML.append("<div class=\"tb-f\">").append("  <span style=\"width:109px;display:inline-block;overflow:hidden;height:30px\"  >").append(escapeHtml(orders.get("title"))).append(" </span> ").append(getDeleteLink(orders)).append(" <span style=\"color: green; display:inline-block;vertical-align:text-bottom\" >").append(getStatusText(orders.get("status"))).append("</span></div>");

			orderHTML.append("\t<table width=\"100%\" border=\"0\">");

			orderHTML.append("<tr><td width=\"55\" class=\"tb-l\" >").append("邀请客服").append(":</td><td class=\"tb-r\">").append(escapeHtml(inviteName)).append("</td></tr>");
			orderHTML.append("<tr><td width=\"55\" class=\"tb-l\" >").append("接待客服").append(":</td><td class=\"tb-r\">").append(escapeHtml(acceptName)).append("</td></tr>");
			orderHTML.append("<tr><td width=\"55\" class=\"tb-l\" >").append("创建时间").append(":</td><td class=\"tb-r\">").append(escapeHtml(orders.get("createTime"))).append("</td></tr>");
			orderHTML.append("<tr><td width=\"55\" class=\"tb-l\" >").append("邀请时间").append(":</td><td class=\"tb-r\">").append(escapeHtml(orders.get("sendTime"))).append("</td></tr>");
			orderHTML.append("<tr><td width=\"55\" class=\"tb-l\" >").append("邀请内容").append(":</td><td class=\"tb-r\">").append(escapeHtml(orders.get("content"))).append("</td></tr>");
			orderHTML.append("</table></div>");


			appendBrowserHtml(browser, orderHTML.toString());
		}
	}

	/**转义显示到页面中的文本，避免破坏HTML和脚本字符串*/
	private String escapeHtml(Object value){
		// String.valueOf turns a missing JSON value (null) into the text null. Backslash and
		// single quote become entities because the markup later sits inside a single-quoted script
		// literal. CR is dropped and LF becomes <br/>, e.g. a'b CRLF c becomes a&#39;b<br/>c.
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			case '\\': escaped.append("&#92;"); break;
			case '\r': break;
			case '\n': escaped.append("<br/>"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private Object getDeleteLink(JSONObject record){
		Object status = record.get("status");
		// Only invites still waiting to be sent get a delete icon. For any other status, or no
		// status, an empty string is inserted.
		if(WechatConstant.InviteTaskStatus.WAITING.name().equals(status)){
			StringBuffer linkHtml = new StringBuffer();
			// The \' around the argument become plain quotes after the outer appendHtml literal is
			// read, so the page sees onclick=deleteOrder('...') holding the escaped task id.
			linkHtml.append("<img   style=\"cursor:pointer; width:32px;height:32px; vertical-align:top \"  onclick=\"deleteOrder(\\'").append(escapeScriptArgument(((JSONObject)record).getString("taskId"))).append("\\'); \"  src=\"images/orderInvite_del.png\";  />");
			return linkHtml.toString();
		}
		return "";
	}

	/**转义放入页面事件脚本字符串参数中的文本（外层还会作为appendHtml的脚本字符串参数）*/
	private String escapeScriptArgument(String text){
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
				escaped.append(c);
			} else {
				escaped.append("\\\\").append('u').append(String.format("%04x", (int) c));
			}
		}
		return escaped.toString();
	}

	private String getStatusText(Object status){
		// Maps the three known status names to labels; any other value, including null, gives an
		// empty label.
		if(WechatConstant.InviteTaskStatus.WAITING.name().equals(status)){
			return "等待发送";
		}else if(WechatConstant.InviteTaskStatus.SUCCESS.name().equals(status)){
			return "发送成功";
		}else if(WechatConstant.InviteTaskStatus.FAILURE.name().equals(status)){
			return "发送失败";
		}
		return "";
	}


	@Override
	protected void appendBrowserHtml(final Browser browser,final String html){
		// Returns silently once the browser is gone.
		if((browser == null) || (browser.isDisposed())) return ;
		// execute returns false when the script could not run, for example before the page has
		// finished loading. In that case one retry is made about 100 ms later, and its result is
		// only logged.
		boolean success = browser.execute("appendHtml('"+html+"')");

		if(!success){
			//如果页面还没初始化完毕，需要发送另外一次线程
			new Job ( "addBrowser" ) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The job runs off the UI thread, so the browser call is moved back onto the
					// display thread with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								Object obj = browser.evaluate("appendHtml('"+html+"')");
								PrintInfoUtil.print(" 添加浏览器的内容  browser:"+ browser +"  html:"+html + "obj :" + obj );
							} catch ( Exception e ) {
								PrintInfoUtil.print("添加浏览器的内容失败", e);
							}
						}
					}) ;
					return Status.OK_STATUS ;
				}
			}.schedule ( 100 );
		};
	}
}
