/*
 * Shows a chat's message history in an embedded Chromium browser inside an SWT composite, and
 * links that page to the desktop client. Java pushes content by building JavaScript calls such as
 * appendHtml, setPreDialog and refreshMsg, which mostly run on the SWT display thread. The page
 * talks back in two ways. It sets document.title to a PREFIX=§payload string, caught in
 * onTitleChange, or it sends a message-router query, caught in onQuery. The shared static busy
 * flag, cleared about 1.1 s after initContent, makes record rendering and appends return early
 * until then, and a failed append rebuilds the page from buildRecordHtml and retries 100 ms later.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.callback.SdkGotoDialogCallBack;
import cn.jalsavel.callback.SdkRobotFormFeedBackCallback;
import cn.jalsavel.callback.SdkSendMessageCallback;
import cn.jalsavel.callback.SelfHelpFunctionRelationCallback;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSPictureToViewCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.ui.KSTJcefBrowserShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSEmojiUtils;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.DisplayHandler;
import cn.jalsavel.frame.widgets.jcef.KSMessageMenu;
import cn.jalsavel.frame.widgets.jcef.LifeSpanHandler;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSHtmlPlayerJcef;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.config.ModelVisitorInfo;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 对话记录区
 */
public class KSMessageRecord extends KSMessageRecordAbstract{
	/**
	 * Given by the creator. The refresh check calls it with null once the browser has been
	 * refreshed two or more times.
	 */
	private KsCommCommand commandCallback;
	private Composite hiddenPanel;
	private KSTCefBrowser browser;
	/**
	 * Counts callbacks from scheduleRefreshCheck and is never reset, so once it reaches 2, every
	 * later callback repeats the switch to the advIE setting.
	 */
	private int loadCount=0;
	private KSMessageMenu messageMenu;
	private KSHtmlPlayerJcef htmlPlayer;
	/**
	 * Stored by a DEFAULTOPIMG title command in handleBrowserCommand. It is read later, when the
	 * router's DEFAULTOPIMG request opens the picture preview with this address as the current
	 * image.
	 */
	private String showImageUrl;
	/**
	 * The last message kept by the record-rendering loops, used to skip a record equal to the one
	 * just before it. Each of those loops resets it to null before walking its list.
	 */
	private KSMessageFrom lastMessage;
	/**
	 * Only keeps the callback; the widgets are built in initContent, not here.
	 */
	public KSMessageRecord(Composite parent, int style,KsCommCommand callback) {
		super(parent, style);
		this.commandCallback=callback;
	}
	
	@Override
	public void initContent() {
		// Children are created in grid order, so the header bar sits above the hidden panel and
		// the browser fills the remaining space.
		setLayout(frameUtil.createGridLayout(1));
		initHeaderBar();//初始化 头部工具条 
		hiddenPanel=new Composite(this, 0);
		GridData gridData2=new GridData(GridData.FILL_HORIZONTAL);
		hiddenPanel.setLayoutData(gridData2);
		hiddenPanel.setVisible(false);
		browser = new KSTCefBrowser(this,SWT.CENTER);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The page loads from the plugins folder under the application path. buildRecordHtml
		// produces an in-memory page that replaces it only when a later script call fails.
		String url = "file://"+FileUtil.getAppPath()+"/plugins/KSMessageRecord202209.html";
		browser.initBrowser(url,false);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Passing false makes the delayed job clear busy rather than recolor the body, which lets
		// the record methods work from about 1.1 s later.
		initBrowserHtml(false);
		
		initBrowserHandlers();
		
		// A null url makes setFontSize use the configured a_dr_fzall size each time a load
		// finishes.
		addLoadHandler(null);
		initMessageMenu();
		
		scheduleRefreshCheck();
	}
	
	/**
	 * 定时刷新谷歌浏览器，刷新两次以上时改用IE
	 */
	@Override
	public void scheduleRefreshCheck() {
		// Each callback clears the selected visitor in the dialog list. From the second callback
		// on, it also saves advIE=true and calls commandCallback with null. Example: the first
		// callback gives loadCount 1 and only deselects; the second gives 2 and triggers the
		// switch. Exceptions are logged and not rethrown, and 20000 is passed as scheduleRefresh's
		// delay argument.
		browser.scheduleRefresh(new KsCommCommand(){
			@Override
			public void doException(Throwable t) {
				
			}

			@Override
			public void doCallback(Object t) {
				try {
					loadCount++;
					KSDialogList dialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
					if(dialogList!=null){
						dialogList.clearSelectedVisitor();
					}
					if(loadCount>=2){
						MySetupDao.newInstance().saveBaseConfigValue("advIE","true");
						KSIssueLogUtil.getInstance().print(" repaint createContent  谷歌浏览器重新刷新 换IE");
						if(commandCallback!=null){
							commandCallback.doCallback(null);
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("谷歌浏览器重新刷新，选择访客",e);
				}
			}
		}, 20000);
	}
	/**
	 * The menu keeps a reference to the browser, and its entries are filled later by RC= title
	 * commands, which set options by index.
	 */
	private void initMessageMenu() {
		this.messageMenu = new KSMessageMenu() ;
		this.messageMenu.setBrowser(this.browser) ;
		this.browser.addContextMenuHandler( this.messageMenu ) ;	
	}

	/**
	 * The url argument is forwarded to setFontSize as a font-size value, not a page address; null
	 * means the configured size is used.
	 */
	public void addLoadHandler(final String url){
		browser.addLoadHandler(new CefLoadHandlerAdapter() {
			@Override
			public void onLoadError(CefBrowser cefBrowser, CefFrame frame,
					CefLoadHandler.ErrorCode errorCode, String errorText, String failedUrl) {
				// Load errors are only logged; the page is not reloaded here.
				KSIssueLogUtil.getInstance().print("  比如重新启动浏览器等 errorCode :  "+errorCode+" errorText: "+errorText);
			}
			@Override
			public void onLoadEnd(CefBrowser cefBrowser, CefFrame frame, int httpStatusCode) {
				KSIssueLogUtil.getInstance().print(" process has exited with status : "+httpStatusCode);
			}
			@Override
			public void onLoadingStateChange(CefBrowser cefBrowser, boolean isLoading, boolean canGoBack,
					boolean canGoForward) {		
					try {
						// Acts only when loading has stopped, so the page's functions exist. It
						// then sets the font size, scrolls to the bottom, calls getSaveJson only
						// if the page defines it, and reapplies the colors and background.
						if( !isLoading ){
							setFontSize(url) ;
							browser.executeScript("scrollContent()") ;
							browser.executeScriptBoolean("if(typeof getSaveJson=='function')getSaveJson()");
							applyFontStyle(browser);
						}
					} catch (Exception e) {
						PrintInfoUtil.print(" 设置字体大小",e);
					}
				
			}
		});
	}
	@Override
	public void setFontSize(String url) {
		try {
			Integer tfzValue = Integer.valueOf(14) ;
			if( KSUtil.isEmpty(url) )
				tfzValue = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"),14) ;
			else
				tfzValue = NumberUtils.object2Integer(url) ;
			browser.executeScriptObject("kstfontSizeAll('"+tfzValue+"px')") ; // 设置全局的字体大小
		} catch (Exception e) {
			PrintInfoUtil.print(" kstfontSizeAll 设置字体大小",e);
		}
	}
	/**
	 * Registers the two channels from page to Java: title changes carry short commands, and the
	 * message router carries menu and media actions. The player object handles play_id and stop_id
	 * titles.
	 */
	private void initBrowserHandlers(){
		htmlPlayer=new KSHtmlPlayerJcef(browser);
		//生命周期监听器
		browser.addLifeSpanHandler(new LifeSpanHandler(browser));
		//监听title,JS动作
		browser.addDisplayHandler(new DisplayHandler(browser){
			@Override
			public void onTitleChange(CefBrowser cefBrowser, final String msg) {
				try {
					// Handled first, with an early return, so this text never reaches the other
					// handlers. The title is cleared before the text replaces the page content.
					if(msg!=null && msg.startsWith("JCEFOUTERTEXT=§")){
						browser.executeScriptBoolean("document.title='';");
						String txt = msg.substring( "JCEFOUTERTEXT=§".length() );
						browser.setHtmlText(txt);
						return ;
					}
					// Every other title passes through handleBrowserCommand and handleGptMessage
					// before the prefix chain below. None of their prefixes overlaps a prefix in
					// the chain, so at most one handler acts on a given title.
					handleBrowserCommand(msg);
					handleGptMessage(msg);
					// Posted by the failed-send icon or the resend link in the page. Example:
					// LOCALID=42 resends local message 42. The 8-character prefix is cut off, and
					// the title is cleared only after a non-empty id has been handled.
					if(msg!=null && msg.startsWith("LOCALID=")){//重新发送客户端消息
						String localId=msg.substring(8,msg.length());
						PrintInfoUtil.print("点击重新发送的localId："+localId);
						if(KSUtil.isNotEmpty(localId)){
							MainCtrl.getInstance().getMessageCtrl().resendMessageToVisitor(Long.parseLong(localId));
							browser.executeScriptBoolean("document.title='';");
						}
					}else if(msg!=null && msg.startsWith("QHIS=")){//查看前一次对话记录
						String preRecId=msg.substring(5,msg.length());
						PrintInfoUtil.print("前一次对话记录preRecId："+preRecId);
						if(KSUtil.isNotEmpty(preRecId)){
							browser.executeScriptBoolean("document.title='';");
							MainCtrl.getInstance().getMessageCtrl().showPreDialogRecords(null, Long.valueOf(preRecId), false);	
						}
						
					}else if(msg!=null && msg.startsWith("showEteDialog_recId=")){//ETE前一次对话记录
						String recId = msg.substring("showEteDialog_recId=".length());
						recId = StringUtils.trimToNull(recId);
						if(recId!=null){
							browser.executeScriptBoolean("document.title='';");
							Long eteRecId = NumberUtils.object2Long(recId);
							EteSysCtrl.getInstance().loadHdRecords(eteRecId);
						}
					}else if(msg!=null && msg.startsWith("showPreDialog_recId=")){//微客服前一次对话记录
						String recId = msg.substring("showPreDialog_recId=".length());
						recId = StringUtils.trimToNull(recId);
						if(recId!=null){
							browser.executeScriptBoolean("document.title='';");
							queryPreviousDialog(recId) ;
						}
					}else if(msg!=null && msg.startsWith("showSDKDialog_recId=")){//SDK对话记录
						String recId = msg.substring("showSDKDialog_recId=".length());
						recId = StringUtils.trimToNull(recId);
						if(recId!=null){
							browser.executeScriptBoolean("document.title='';");
							Long eteRecId = Long.valueOf(recId);
							querySdkPreviousDialog(eteRecId);
						}
					}else if(msg!=null && msg.startsWith("EQID=")){//为您提供相关词
						String keyword = msg.substring("EQID=".length());
						keyword = StringUtils.trimToNull(keyword);
						if(keyword!=null){
							browser.executeScriptBoolean("document.title='';");
							MainCtrl.getInstance().getMessageCtrl().queryVisitorKeyword(browser,keyword);
						}
					}else if(msg!=null && msg.startsWith("VOICE2WORDS=")){//语音转换
						String voiceUrl = msg.substring("VOICE2WORDS=§".length());
						voiceUrl = StringUtils.trimToNull(voiceUrl);
						if(voiceUrl!=null){
							browser.executeScriptBoolean("document.title='';");
							MainCtrl.getInstance().getMessageCtrl().voiceToWords(voiceUrl, new KsCommCommand(){

								@Override
								public void doException(Throwable t) {
									String errMsg = KSPromptDialog.resolveErrorMessage(t);
									SWTUtil.show3SecondErrorTip(browser, "语音转换失败 " + errMsg) ;
								}

								@Override
								public void doCallback(Object t) {
									appendVoiceWords(t);
								}
							});
						}
					}else if(msg!=null && msg.startsWith("AUXILIATYBOBOT=")){//快速客服回复问题的友好bobot回复
						browser.executeScriptBoolean("document.title='';");
						String robotValue = KSUtil.getString((Object) browser.executeScriptObject("return getRobotValue() ;"));
						try {
							robotValue = URLDecoder.decode(robotValue,"utf-8");
						} catch (Exception e) {
						}
						MainCtrl.getInstance().getMessageCtrl().queryAssistantRobot(robotValue, new KsCommCommand(){

							@Override
							public void doException(Throwable t) {
								
							}

							@Override
							public void doCallback(Object t) {
								appendRobotReply(t);
							}
							
						});
					}else if(msg!=null && msg.startsWith("REPLYROBOTMESSAGE=§")){//点击了自动回复后，自动把内容发到工具栏
						browser.executeScriptBoolean("document.title='';");//快速回复问题
						String replyRobotValue = KSUtil.getString((Object) browser.executeScriptObject("return getReplyRobotMsg() ;"));
						String[] values = replyRobotValue.split("§");
						MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
						messageCtrl.focusEditorDefault();
						messageCtrl.setEditorContent(values[0]);
						messageCtrl.setLastKeyword(replyRobotValue);
						if(KSUtil.getString(values[2]).equals("1")){
							messageCtrl.sendMessage2();
						}
					}else if(msg!=null && msg.startsWith("CLOSEDIALOGUE=§")){//结束会话
						browser.executeScriptBoolean("document.title='';");
						final Long recId = NumberUtils.object2Long(msg.substring("CLOSEDIALOGUE=§".length()));
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								KSConfirmDialog confirmDialog = new KSConfirmDialog(KSMessageRecord.this.getShell(),Messages.dialog_enddialog);
								confirmDialog.open();
								if(confirmDialog.isConfirmed()){
									SocketCtrl.getInstance().endChat(recId) ;
								}
							}
						});
					}else if(msg!=null && msg.startsWith("TRANSFERDIALOGUE=§")){//转接会话
						browser.executeScriptBoolean("document.title='';");
						final Long recId = NumberUtils.object2Long(msg.substring("TRANSFERDIALOGUE=§".length()));
						MainCtrl.getInstance().getMessageCtrl().assignRobotVisitor(recId) ;
					}else if(msg!=null && msg.startsWith("VISITORS2SAME=§")){//同一个访客
						browser.executeScriptBoolean("document.title='';");
						final Long visitorId = NumberUtils.object2Long(msg.substring("VISITORS2SAME=§".length()));
						if(visitorId != null){
							MainCtrl.getInstance().getMainShell().getKsDialogList().selectVisitorById(visitorId);
						}
					}else if(msg!=null && msg.startsWith("PARSEIMGNEWS=§")){
						// 参数是图文信息生成的网址
						browser.executeScriptBoolean("document.title='';");
					}else if(msg!=null && msg.startsWith("PLAYVIDEO=§")){
						browser.executeScriptBoolean("document.title='';");
						String videoUrl = KSUtil.getString((Object) browser.executeScriptObject("return getVideoUrl() ;"));
						if(KSUtil.isNotEmpty(videoUrl) && isWebUrl(videoUrl)){
							SWTUtil.programLaunchByIE(videoUrl);
						}
					}else if(msg!=null && msg.startsWith("RELATE_VALUE=§")){
						String content = msg.substring("RELATE_VALUE=§".length());
						EteSysCtrl.getInstance().getHttpUtils().sendMessage(content, new SdkSendMessageCallback(){

							public void onSuccess() {
								
							}

							@Override
							public void onError(int errorCode, String msg) {
								
							}

							@Override
							public void onSuccess(SdkTdDialogRecordForm dialogRecord) {
								EteSysCtrl.getInstance().showRecord(dialogRecord);
								//----放入本地-----
								LocalDBSDKImpl.getInstance().saveRecordWithCallback(
										EteSysCtrl.getInstance().getSdkData().getVisitorInfo().getVisitorId(), dialogRecord,null);
								//—------save RECORD ------
								EteSysCtrl.getInstance().saveRecordAsync(dialogRecord);
							}

							@Override
							public void againGotoDialog(String visitorId) {
								// 重新请求服务器获取会话，
								gotoDialogAndSend() ;
							}
							
						});
					}else if (msg != null && msg.startsWith("MSG_HAS_HELP_VALUE=§")) {
						String values = msg.substring("MSG_HAS_HELP_VALUE=§".length());
						String[] arrays = values.split("§");
						String recId = arrays[0];
						String localId = arrays[1];
						String relaseId = arrays[2];
						EteSysCtrl.getInstance().getHttpUtils().answerFeedback(localId, recId, relaseId, new SdkRobotFormFeedBackCallback(){

							public void onSuccess() {
								
							}

							@Override
							public void onError(int errorCode, String msg) {
								
							}

							@Override
							public void againGotoDialog() {
								gotoDialogAndSend() ;
							}

							@Override
							public void onSuccess(String localId, String recId, String relaseId) {
								SdkTdDialogRecordForm sdkdialogRecord = LocalDBSDKImpl.getInstance().queryLocalRecord(localId, relaseId, recId);
								if (sdkdialogRecord != null) {
									Document doc = Jsoup.parse(sdkdialogRecord.getRecContent());
									// Pretty printing is turned off, so the body HTML keeps its
									// compact form. Every double quote is then turned into a
									// single quote before the content reaches refreshMessage.
									doc.outputSettings().prettyPrint(false);
									if(CollectionUtils.isNotEmpty(doc.select("div.msg_hashelp"))){
										doc.select("div.msg_hashelp").first().html("<span class=\"ksform_robot_feedback\">已反馈</span>");
									}
									String recContent = doc.body().html();
									recContent = recContent.replaceAll("\\\"", "'");
									refreshMessage(relaseId, recContent);
								}
							}
							
						});
					}else if(msg!=null && msg.startsWith("SELF_SERVICE_QUESTION=§")){//sdk自助服务的热点问题的点击
						String content = msg.substring("SELF_SERVICE_QUESTION=§".length());
						if(KSUtil.isNotEmpty(content)){
							//sdk的自助服务的热点问题的点击
							EteSysCtrl.getInstance().getHttpUtils().sendSelfHelpMessage(content, new SdkSendMessageCallback(){
								public void onSuccess() {
									
								}
								@Override
								public void onError(int errorCode, String msg) {
									
								}
								@Override
								public void onSuccess(SdkTdDialogRecordForm dialogRecord) {
									EteSysCtrl.getInstance().showRecord(dialogRecord);
									//----放入本地-----
									LocalDBSDKImpl.getInstance().saveRecordWithCallback(
											EteSysCtrl.getInstance().getSdkData().getVisitorInfo().getVisitorId(), dialogRecord,null);
									//—------save RECORD ------
									EteSysCtrl.getInstance().saveRecordAsync(dialogRecord);
								}
								@Override
								public void againGotoDialog(String visitorId) {
									// 重新请求服务器获取会话，
									gotoDialogAndSend() ;
								}
							});
						}
					}else if (msg != null && msg.startsWith("SELF_SERVICE_FUNCTIONS=§")) {
						String values = msg.substring("SELF_SERVICE_FUNCTIONS=§".length());
						String[] arrays = values.split("§");
						//自助服务 之功能的打开,功能id
						String key = arrays[0] ;
						String url = arrays[1] ;
						String hrefUrl = arrays[2] ;
						String functionId = arrays[3] ;
						if("online".equals(key)){
							saveConfigValue("webVersion2016_cslogin",url);
						}else if("account".equals(key)){
							saveConfigValue("webVersion2016_cslogin",url);
						}
						//自助服务 功能和关联功能的点击统计
						EteSysCtrl.getInstance().getHttpUtils().clickSelfServiceFunction(functionId, new SelfHelpFunctionRelationCallback(){
							@Override
							public void onSuccess() {
								PrintInfoUtil.print("自助服务-功能和关联功能的点击统计 functionId: "+functionId);
							}
							@Override
							public void onError(int errorCode, String msg) {
								
							}
							@Override
							public void againGotoDialog() {
								// 重新请求服务器获取会话，
								gotoDialogAndSend() ;
							}
						});
					}else if (msg != null && msg.startsWith("SELF_SERVICE_FUNCTIONS_RELATION=§")) {
						String values = msg.substring("SELF_SERVICE_FUNCTIONS_RELATION=§".length());
						String[] arrays = values.split("§");
						//自助服务 之关联的功能,功能id,关联功能id
						String key = arrays[0] ;
						String url = arrays[1] ;
						String hrefUrl = arrays[2] ;
						String functionId = arrays[3] ;
						String functionRelationId = arrays[4] ;
						if("online".equals(key)){
							saveConfigValue("webVersion2016_cslogin",url);
						}else if("account".equals(key)){
							saveConfigValue("webVersion2016_cslogin",url);
						}
						//自助服务 功能和关联功能的点击统计
						EteSysCtrl.getInstance().getHttpUtils().clickSelfServiceFunctionRelation(functionId,functionRelationId, new SelfHelpFunctionRelationCallback(){
							@Override
							public void onSuccess() {
								PrintInfoUtil.print("自助服务-功能和关联功能的点击统计 functionId: "+functionId);
							}
							@Override
							public void onError(int errorCode, String msg) {
								
							}
							@Override
							public void againGotoDialog() {
								// 重新请求服务器获取会话，
								gotoDialogAndSend() ;
							}
						});
					}else if (msg != null && msg.startsWith("SELF_SERVICE_MSGHAS_HELP=§")) {
						String values = msg.substring("SELF_SERVICE_MSGHAS_HELP=§".length());
						String[] arrays = values.split("§");
						//自助服务的机器人反馈,recId，localId，relaseId
						String recId = arrays[0] ;
						String localId = arrays[1] ;
						String relaseId = arrays[2] ;
						EteSysCtrl.getInstance().getHttpUtils().feedbackSelfServiceFunction(recId, localId, relaseId, new SdkRobotFormFeedBackCallback(){

							public void onSuccess() {
								
							}

							@Override
							public void onError(int errorCode, String msg) {
								
							}

							@Override
							public void againGotoDialog() {
								gotoDialogAndSend() ;
							}

							@Override
							public void onSuccess(String localId, String recId, String relaseId) {
								SdkTdDialogRecordForm sdkdialogRecord = LocalDBSDKImpl.getInstance().queryLocalRecord(localId, relaseId, recId);
								if (sdkdialogRecord != null) {
									Document doc = Jsoup.parse(sdkdialogRecord.getRecContent());
									doc.outputSettings().prettyPrint(false);
									if(CollectionUtils.isNotEmpty(doc.select("div.ks_self_service_feedback"))){
										doc.select("div.ks_self_service_feedback").first().html(
												"<div class=\"ks_self_service_had_feedback\"><br><img src=\"https://cdn.example/release/center_images/online_client/thanks_feedback.png\"><br><span>感谢反馈</span><br></div>");
									}
									String recContent = doc.body().html();
									recContent = recContent.replaceAll("\\\"", "'");
									refreshMessage(relaseId, recContent);
								}
							}
							
						});
					}
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
			}});
		// Requests containing "error" are logged. Other non-empty requests are handled on the
		// display thread through handleChatWindowAction. Every query is answered with success and
		// reported as handled by returning true, so the page never receives a failure.
		browser.addMessageRouterHandler(new CefMessageRouterHandlerAdapter(){
			@Override
			public boolean onQuery(CefBrowser cefBrowser, CefFrame frame, long queryId, String request, boolean persistent,
					CefQueryCallback cefQueryCallback) {
                if( request.contains( "error" ) ){
                    KSIssueLogUtil.getInstance().print( " js回调 addJsActive error " + request ); ;
                }else if(KSUtil.isNotEmpty( request )){
                    Display.getDefault().asyncExec(new Runnable(){
    					@Override
    					public void run() {
    						handleChatWindowAction(request);
    					}
        			});
                }
                cefQueryCallback.success("Java后台处理了数据");
                return true;
			}
			
		});
	}
	/**
	 * SENDPROMPTLY fills the editor and sends at once; MODIFYSEND only fills the editor so the
	 * user can edit first. Exceptions are logged.
	 */
	private void handleGptMessage(String msg) {
		try {
			if (msg.startsWith("SENDPROMPTLY=§")) {
				// 立即发送的消息
				browser.executeScriptBoolean("document.title='';");
				String newSubStr = msg.substring("SENDPROMPTLY=§".length());
				sendGptMessage(newSubStr,true) ;
			}else if (msg.startsWith("MODIFYSEND=§")) {
				// 修改后发送的消息
				browser.executeScriptBoolean("document.title='';");
				String newSubStr = msg.substring("MODIFYSEND=§".length());
				sendGptMessage(newSubStr,false) ;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("处理gpt 的消息", e);
		}
	}
	/**
	 * Runs on the display thread. The shell's getMessagesl class picks the target: KSMessage or
	 * DirSirMessage use the main editor, and any other class uses the micro editor. sendImm
	 * decides whether the text is also sent.
	 */
	private void sendGptMessage(String newSubStr,boolean sendImm) {
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				try {
					KSVerShell verShell = (KSVerShell) getShell() ;
					Class messagesl = verShell.getMessagesl() ;
					if(KSMessage.class.equals(messagesl) || DirSirMessage.class.equals(messagesl)){
						MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
						messageCtrl.setEditorContent(newSubStr) ;
						if(sendImm){
							messageCtrl.sendMessage2();
						}
					}else{
						KSMicroMessage microMessage = verShell.getMicroMessage() ;
						BaseVisitorInfoForm baseVisitorInfoForm = null ;
						if(microMessage != null){
							baseVisitorInfoForm = microMessage.getVisitorForm() ;
						}
						// wxNeedPool is false only when the micro window's visitor is an
						// SdkTdVisitorInfoForm. It stays true when there is no micro window or it
						// has no visitor.
						boolean wxNeedPool = true ;
						if(baseVisitorInfoForm instanceof SdkTdVisitorInfoForm){
							wxNeedPool = false ;
						}
						MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
						messageCtrl.setMicroEditorContent(newSubStr,wxNeedPool) ;
						if(sendImm){
							messageCtrl.sendMessage(microMessage.getVisitorForm());
						}
					}
					
				}catch (Exception e) {
					PrintInfoUtil.print("发送 ChatGpt 消息", e);
				}
				
			}});
		
	}

	// 点击新闻媒体内容等
	private void handleChatWindowAction(final String msg){
		try {
			if(msg.startsWith("DEFAULTOPIMG=§")){ // 查看图片
				String newSubStr = msg.substring("DEFAULTOPIMG=§".length());
				// The image sources arrive comma-separated and are shown together with
				// showImageUrl, which an earlier DEFAULTOPIMG title command stored.
				String[] imgs = newSubStr.split(",");
				Display.getDefault().asyncExec(new Runnable(){
					public void run() {
						// 图片预览
						KSPictureToViewCtrl.getInstance().showPictureToView( browser , showImageUrl , (Object) imgs ) ;
					}			
				});
			}else if(msg.startsWith("PARSEIMGNEWS=§")){ //  图文信息生成
				String temp = msg.substring("PARSEIMGNEWS=§".length());
				if(KSUtil.isNotEmpty(temp) && isWebUrl(temp)){
					SWTUtil.programLaunchByIE(temp);
				}
			}else if(msg.startsWith("COPYLINK=§")){ //  复制链接
				String url = msg.substring("COPYLINK=§".length());
				SWTUtil.copyToClipboard(url);
			}else if(msg.startsWith("DSAVEPIC=§")){ //保存图片
				String imgSrc = msg.substring("DSAVEPIC=§".length());
				SWTUtil.savePic(getShell(), imgSrc) ;
			}else if(msg.startsWith("COPYPIC=§")){ //复制图片
				String imgSrc = msg.substring("COPYPIC=§".length());
				if(imgSrc.startsWith("file:///")){
					SWTUtil.copyImgToClipboard(imgSrc,imgSrc);
				}else{
					String base64Data = imgSrc ;
					// 保存图片
					String tempImgPath = SWTUtil.saveImgpath(base64Data,null);
					SWTUtil.copyImgToClipboard(tempImgPath,base64Data);
				}
			}//根据外部的内联样式更新
			else if(msg.startsWith("JCEFOUTERTEXT=§")){
				String txt = msg.substring( "JCEFOUTERTEXT=§".length() );
				browser.setHtmlText(txt);
			}else{
				Display.getDefault().asyncExec(new Runnable(){
					@Override
					public void run() {
						KSTJcefBrowserShell.openWithDefaultTitle(getShell(), msg);
					}
				});
			}
		} catch (Exception e) {
			PrintInfoUtil.print("聊天窗口右键操作",e);
		}
	}
	
	
	/**
	 * 处理浏览器中发来的命令.
	 * @param msg
	 */
	private void handleBrowserCommand( String msg ) {
		// RC= carries menu options separated by §, each set by position. Example: "RC=copy§save"
		// sets option 0 to "copy" and option 1 to "save". The popover is then closed on the
		// display thread.
		if( !"".equals(msg) && msg.startsWith("RC=") ) {
			String valueString = msg.substring( msg.indexOf("RC=") + 3 );
			String[] ds = valueString.split("§");
			for( int i = 0; i < ds.length; i++ ) {
				String s = ds[i];
				messageMenu.setOption( i, s );
			}
			closePopoverAsync();//延迟关闭
		} else if( msg != null && msg.startsWith("DEFAULTOPENTACK=§") ) {
			browser.executeScriptBoolean("document.title=''");
			browser.executeScriptObject("getDefaultUrl()");
		} else if( msg != null && msg.startsWith("F=§MOUSECLICK") ) {
			browser.executeScriptBoolean("document.title=''");
			closePopoverAsync();
		} else if( msg != null && msg.startsWith("DEFAULTOPIMG=§") ) {
			browser.executeScriptBoolean("document.title=''");
			// Splitting on the prefix gives an empty first part and the address second. Example:
			// "DEFAULTOPIMG=§a.png" stores "a.png" before the page's getShowImg runs.
			String[] ds = msg.split("DEFAULTOPIMG=§");
			if( ds != null && ds.length > 0 ) {
				showImageUrl = ds[1];
				browser.executeScriptObject("getShowImg()");
			}
			closePopoverAsync();
		} else if( msg != null && msg.startsWith("play_id=") ) {
			htmlPlayer.handlePlayRequest(msg);
		} else if( msg != null && msg.startsWith("stop_id=") ) {
			htmlPlayer.stopPlayer();
		}
	} 
	private static boolean isWebUrl(String url){
		return url != null && (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
	}
	/**
	 * Posted to the display thread, so the popover closes after the current event finishes. It
	 * assumes the shell is a KSVerShell.
	 */
	private void closePopoverAsync(){
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				((KSVerShell)getShell()).closePopover();
			}
		});
	}
	
	/**
	 * Despite its name, nothing is stored here: the key and value are handed to openCoreBrowser.
	 */
	private void saveConfigValue(final String key,final String val){
		MainCtrl.getInstance().openCoreBrowser(key, val);
	}
	// 去请求会话 ，然后去完成打开框，然后发送
			private void gotoDialogAndSend() {
				Job job = new Job("openWinAndSend"){
					protected IStatus run(IProgressMonitor monitor) {
						SdkGotoDialogCallBack callBack = new SdkGotoDialogCallBack(){
	
							public void onSuccess() {
								
							}
	
							@Override
							public void onSuccess(ModelVisitorInfo jsonString) {
								//重新连接会话
								EteSysCtrl.getInstance().pushVisitorInfo(jsonString);
								EteSysCtrl.getInstance().setRecordToolBarVisible(true) ;
								EteSysCtrl.getInstance().setDialogReady(true);
								List<SdkTdDialogRecordForm> recordForms = new ArrayList<SdkTdDialogRecordForm>() ;
								Long recId = EteSysCtrl.getInstance().getSdkData().getVisitorInfo().getPreRecId() ;
								EteSysCtrl.getInstance().showRecords(recordForms,recId);
							}
	
							@Override
							public void onError(int errorCode, String msg) {
								
							}
							
						};
						EteSysCtrl.getInstance().getHttpUtils().gotoDialog(callBack);
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}

	//机器人回复
	private void appendRobotReply(final Object o){
		if(o instanceof Map){
			Map<String, Object> map = (Map<String, Object>) o;
			String xmlid = KSUtil.getString(map.get("localId"));
			String content = KSUtil.getString(map.get("content"));
			content = escapeForJs(content);
			String style = KSUtil.getString(map.get("style"));
			String js = "appendRobotHtml('" + xmlid + "','" + style + "','" + content + "')";
			executeScript(js);
		}
	}
	//语音转换文字回复
	private void appendVoiceWords(final Object o){
		if(o instanceof Map){
			Map<String, Object> map = (Map<String, Object>) o;
			String xmlid = KSUtil.getString(map.get("localId"));
			String content = KSUtil.getString(map.get("content"));
			content = escapeForJs(content);
			String js = "appendvoice2wordsHtml('" + xmlid + "','" + content + "')";
			executeScript(js);
		}
	}
	@Override
	public void showPreDialog(String recId) {
		// A null id becomes "", which makes the page hide an existing earlier-dialog link, or do
		// nothing if none exists. The id sits in a double-quoted JS string without escaping.
		if(recId==null)recId="";
		final String fRecId=recId;
		executeScript("showPreDialog(\""+fRecId+"\")");
	}
	@Override
	public void showSdkPreDialog(Long recId) {
		String fRecId=KSUtil.getString(recId);
		executeScript("showSDKPreDialog(\""+fRecId+"\")");
	}
	@Override
	public void showEtePreDialog(Long recId) {
		String fRecId=KSUtil.getString(recId);
		executeScript("showEtePreDialog(\""+fRecId+"\")");
	}
	/**
	 * The argument has the form recordId§wxId. The visitor is looked up locally by wxId, falling
	 * back to getLastVListInfo. A WxDialogInfoHisForm result updates the earlier-dialog link, or
	 * hides it when there is no earlier record. A list result is rendered and scrolled to the top,
	 * and anything else hides the link.
	 */
	private void queryPreviousDialog(String recId) {
		try {
			String[] tempArray = recId.split("§") ;
			Long parseInt = NumberUtils.object2Long(tempArray[0]) ;
			String _wxId = KSUtil.getString(tempArray[1]) ;
			KSMicroCtrl microCtrl = KSMicroCtrl.getInstance() ;
			BaseVisitorInfoForm baseVisitorForm = microCtrl.localMicroIml.findVisitorByWxId(_wxId);
			if(baseVisitorForm == null){
				baseVisitorForm = microCtrl.getLastVListInfo(_wxId) ;
			}
			final BaseVisitorInfoForm finalBaseVisitorForm = baseVisitorForm ;
			microCtrl.loadHistoryRecord(parseInt,baseVisitorForm, new KsCommCommandImpl(){

				@SuppressWarnings("unchecked")
				@Override
				public void handleResult(Object t) {
					if(t instanceof WxDialogInfoHisForm){
						WxDialogInfoHisForm dialogInfoHisForm  =  (WxDialogInfoHisForm)t ;
						Long _recId = dialogInfoHisForm.getPreRecid() ;
						String sendStr = "" ;
						// Example: preRecid 77 with wxId w1 gives "77§w1", the same form this
						// method splits when the link is clicked again.
						if(_recId != null) {
							sendStr = dialogInfoHisForm.getPreRecid() + "§" + dialogInfoHisForm.getWxId() ;
						}
						showPreDialog(sendStr);
					}else if(t instanceof List<?>){
						List<WxDialogRecordForm> list = (List<WxDialogRecordForm>)t ;
						showWxRecordsHtml(finalBaseVisitorForm,list,true) ;
					}else{
						showPreDialog(null);
					}
				}

				@Override
				public void doException(Throwable t) {
					setLoading(false);
					PrintInfoUtil.print(t) ;
					showPreDialog(null);
				}
				
			},true);
		} catch (Exception e) {
			PrintInfoUtil.print("查询上一次对话记录" ,e);
		}
	}
	
	/**
	 * Posted to the display thread. A SdkHdVisitorInfoForm result updates the SDK earlier-dialog
	 * link, and a list is rendered at the top; other results are ignored. An exception clears
	 * loading and hides the link.
	 */
	private void querySdkPreviousDialog(final Long recId) {
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				try {
					KSSDKCtrl.getInstance().queryHistoryRecords(recId, null, new KsCommCommandImpl((Shell)browser.getShell()){
						@SuppressWarnings("unchecked")
						@Override
						public void handleResult(Object t) {
							if(t instanceof SdkHdVisitorInfoForm){
								SdkHdVisitorInfoForm dialogInfoHisForm=(SdkHdVisitorInfoForm)t;
								showSdkPreDialog(dialogInfoHisForm.getPreRecId());
							}else if(t instanceof List<?>){
								List<SdkTdDialogRecordForm> list=(List<SdkTdDialogRecordForm>)t;
								showSdkRecordsHtml(list,true);
							}
						}
						@Override
						public void doException(Throwable t) {
							setLoading(false);
							PrintInfoUtil.print(t);
							showSdkPreDialog(null);
						}
						
					});
				} catch (Exception e) {
					PrintInfoUtil.print("sdk 查询上一次对话记录" ,e);
				}
			}});
		
	}
	
	
	@Override
	public void showWxRecords(BaseVisitorInfoForm visitorForm,List<WxDialogRecordForm> list) {
		showWxRecordsHtml(visitorForm,list,false);
	}
	/**
	 * 显示微信的多条消息，并且可以选择是否滚动到顶部,
	 * @param visitorForm
	 * @param list
	 * @param scrollTop true 显示后滚动到顶部
	 */
	public void showWxRecordsHtml(BaseVisitorInfoForm visitorForm,List<WxDialogRecordForm> list,boolean scrollTop) {
		// Does nothing for a null list or while busy. The first record supplies both the timestamp
		// title and the record id used for every entry. Example: records A (recId 5), then B equal
		// to A, then C: A and C are rendered under recId 5, and setPreDialog inserts or extends
		// div dialog5 after preDialogDiv. An empty list leaves recId null, and the page's
		// setPreDialog returns without change.
		if(list==null)return;
		if(busy)return;
		try {
			lastMessage=null;
			StringBuilder sb=new StringBuilder();
			MessageCtrl messageCtrl=MainCtrl.getInstance().getMessageCtrl();
			// The header row is built from visitorForm's base record id, so visitorForm must not
			// be null.
			sb.append(messageCtrl.buildWxSameVisitorHtml(visitorForm, visitorForm.getBaseRecId()));
			String timeTitle="";
			Long recId=null;
			for(WxDialogRecordForm record:list){
				if(recId==null){
					timeTitle=Messages.micro_inserttime+"："+KSUtil.dateToTimestampString(record.getSendTime());
					recId=record.getRecId();
				}
				KSMessageFrom tmpMessage=new KSMessageFrom();
				tmpMessage.setRecId(recId);
				tmpMessage.setSenderName("");
				tmpMessage.setMsgContent(record.getContent());
				tmpMessage.setSendTime(record.getSendTime());
				tmpMessage.setLocalId(record.getLocalId());
				if(lastMessage!=null){
					// Compares only with the previous kept record, so duplicates that are not next
					// to each other are both rendered.
					boolean isEqual=lastMessage.compare(tmpMessage);
					PrintInfoUtil.print("  收到消息 - 显示sdk多条对话记录 222 isEqual : "+ isEqual  );
					if(isEqual){
						continue;
					}
				}
				lastMessage=tmpMessage;
				// The joined staff ids come from three visitor form types; for any other type,
				// fromCsId stays empty.
				String fromCsId="";
				if(visitorForm instanceof TdVisitorInfoForm)
					fromCsId=KSUtil.getString(((TdVisitorInfoForm)visitorForm).getJoinCsIds());
				else if(visitorForm instanceof WxVisitorDialogForm)
					fromCsId=KSUtil.getString(((WxVisitorDialogForm)visitorForm).getJoinCsIds());
				else if(visitorForm instanceof SdkTdVisitorInfoForm)
					fromCsId=KSUtil.getString(((SdkTdVisitorInfoForm)visitorForm).getJoinCsIds());
				String html=HtmlUtil.parseHtmlMessage2Div(record,record.getRecType(),fromCsId,visitorForm);
				sb.append(html);
			}
			// Emoji are converted before escaping, so the markup they produce is escaped too.
			String _html=KSEmojiUtils.emojiConverter2Html(sb.toString());
			executeScript("setPreDialog("+recId+",'"+escapeForJs(_html)+"','"+timeTitle+"')");
			if( scrollTop ){
				// The Job only queues the scroll; executeScript itself posts the script to the
				// display thread.
				Job job=new Job("scrollTopwx"){
					protected IStatus run(IProgressMonitor monitor) {
						KSMessageRecord.this.executeScript("document.body.scrollTop=0;");
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		} catch (Exception t) {
			PrintInfoUtil.print("showWxMessageHtml 临时消息",t);
		}
		
	}
	@Override
	public void showSdkRecords(List<SdkTdDialogRecordForm> list) {
		showSdkRecordsHtml(list,false);
		
	}
	/**
	 * 显示SDK的多条消息，并且可以选择是否滚动到顶部,
	 * @param list
	 * @param scrollTop true 显示后滚动到顶部
	 */
	public void showSdkRecordsHtml(List<SdkTdDialogRecordForm> list,boolean scrollTop) {
		// Same flow as showWxRecordsHtml, but without the same-visitor header row and with addTime
		// as the timestamp.
		if(list==null)return;
		if(busy)return;
		try {
			lastMessage=null;
			StringBuilder sb=new StringBuilder();
			String timeTitle="";
			Long recId=null;
			for(SdkTdDialogRecordForm record:list){
				if(recId==null){
					timeTitle=Messages.micro_inserttime+"："+KSUtil.dateToTimestampString(record.getAddTime());
					recId=record.getRecId();
				}
				KSMessageFrom tmpMessage=new KSMessageFrom();
				tmpMessage.setRecId(recId);
				tmpMessage.setSenderName("");
				tmpMessage.setMsgContent(record.getRecContent());
				tmpMessage.setSendTime(record.getAddTime());
				tmpMessage.setLocalId(record.getLocalId());
				if(lastMessage!=null){
					boolean isEqual=lastMessage.compare(tmpMessage);
					PrintInfoUtil.print("  收到消息 - 显示微客服对话记录 222 isEqual : "+ isEqual  );
					if(isEqual){
						continue;
					}
				}
				lastMessage=tmpMessage;
				String html=HtmlUtil.parseHtmlMessage2Div(record,record.getRecType());
				sb.append(html);
			}
			String _html=KSEmojiUtils.emojiConverter2Html(sb.toString());
			executeScript("setPreDialog("+recId+",'"+escapeForJs(_html)+"','"+timeTitle+"')");
			if( scrollTop ){
				Job job=new Job("scrollTopwx"){
					protected IStatus run(IProgressMonitor monitor) {
						KSMessageRecord.this.executeScript("document.body.scrollTop=0;");
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		} catch (Exception t) {
			PrintInfoUtil.print(t);
		}
		
	}

	@Override
	public void showSdkRecordsWithRevoke(List<SdkTdDialogRecordForm> list) {
		if(list==null)return;
		if(busy)return;
		try {
			lastMessage=null;
			StringBuilder sb=new StringBuilder();
			String timeTitle="";
			Long recId=null;
			for(SdkTdDialogRecordForm record:list){
				if(recId==null){
					timeTitle=Messages.micro_inserttime+"："+KSUtil.dateToTimestampString(record.getAddTime());
					recId=record.getRecId();
				}
				KSMessageFrom tmpMessage=new KSMessageFrom();
				tmpMessage.setRecId(recId);
				tmpMessage.setSenderName("");
				tmpMessage.setMsgContent(record.getRecContent());
				tmpMessage.setSendTime(record.getAddTime());
				tmpMessage.setLocalId(record.getLocalId());
				if(lastMessage!=null){
					boolean isEqual=lastMessage.compare(tmpMessage);
					PrintInfoUtil.print("  收到消息 - 显示微客服对话记录 222 isEqual : "+ isEqual  );
					if(isEqual){
						continue;
					}
				}
				lastMessage=tmpMessage;
				String html = "";
				// 11 为撤回的消息
				if(11 == record.getRecType().intValue()){
					html = HtmlUtil.parseHtmlMessage2RevokeDiv(record, record.getRecType());
				}else{
					html = HtmlUtil.parseHtmlMessage2Div(record, record.getRecType());
				}
				sb.append(html);
			}
			String _html=KSEmojiUtils.emojiConverter2Html(sb.toString());
			executeScript("setPreDialog("+recId+",'"+escapeForJs(_html)+"','"+timeTitle+"')");
		} catch (Exception t) {
			PrintInfoUtil.print(t);
		}
		
	}
	
	public Composite getHeaderBar(){
		return headerBar;
	}
	/**
	 * Strip above the browser holding the title label and the "more" link; shown only for showType
	 * 2.
	 */
	private Composite headerBar;
	/**
	 * Set by showRecord when showType is 2, and passed to openColleagueHistory when "more" is
	 * clicked.
	 */
	private Integer currentRecId;
	/**
	 * A two-column grid with a left label that stretches and a right-aligned "more" label, both on
	 * the same background color. The hand cursor shows only while the pointer is over the link.
	 */
	private void initHeaderBar() {
		headerBar=new Composite(this, 0);
		headerBar.setBackground(swtResources.getColor(R.color_bluee8));
		GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
		headerBar.setLayoutData(gridData);
		GridLayout headerBarLayout=frameUtil.createGridLayout(2);
		headerBarLayout.marginLeft=5;
		headerBarLayout.marginRight=5;
		headerBar.setLayout(headerBarLayout);
		
		Label label=projectGuiUtil.createLabel(headerBar,SWT.NONE);
		label.setText(Messages.dl_colleague_record);
		GridData gridData2=new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gridData2);
		label.setBackground(swtResources.getColor(R.color_bluee8));
		
		final CLabel rightCLabel =projectGuiUtil.createCLabel(headerBar,SWT.RIGHT);
		rightCLabel.setText(Messages.base_more);
		rightCLabel.setImage(swtResources.getImage(R.base_more));
		rightCLabel.setToolTipText(Messages.base_more);
		rightCLabel.setBackground(swtResources.getColor(R.color_bluee8));
		GridData gridData3=new GridData(GridData.FILL_HORIZONTAL);
		gridData3.horizontalAlignment=SWT.RIGHT;
		rightCLabel.setLayoutData(gridData3);
		rightCLabel.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				// Only the primary button (1) opens the history.
				if(e.button==1){//对话记录历史
					MainCtrl.getInstance().openColleagueHistory(currentRecId);
				}
			}
		});
		rightCLabel.addMouseTrackListener(new MouseTrackAdapter(){
			@Override
			public void mouseEnter(MouseEvent e){
				rightCLabel.setCursor(ResourceUiInterface.swtResources.getCursor(KS.HAND));
			}
			@Override
			public void mouseExit(MouseEvent e) {
				rightCLabel.setCursor(null);
			}
		});
	}
	@Override
	public void refreshBrowserHtml(){
		initBrowserHtml(true);
	}
	@Override
	public void initBrowserHtml(final boolean moditly){
		Job job=new Job("initBrowserHtml"){
			protected IStatus run(IProgressMonitor monitor) {
				Display.getDefault().asyncExec(new Runnable(){
					@Override
					public void run() {
						if(moditly){//修改背景色
							String backColor=HtmlUtil.getDialogRecordBackColor();
							String script ="moditlyBody('"+backColor+"')" ;
							browser.executeScriptBoolean(script);
						} else {
							busy=false;
						} 
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule(1100);
	}
	/**
	 * Clears the selected visitor in the dialog list when both the main shell and the list exist;
	 * exceptions are logged.
	 */
	private void notifyDialogListLoaded() {
		try {
			KSVerShell mainShell = MainCtrl.getInstance().getMainShell();
			if(mainShell != null){
				KSDialogList dialogList = mainShell.getKsDialogList();
				if(dialogList!=null){
					 dialogList.clearSelectedVisitor();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("显示界面加载完成显示当前选中的访客信息",e);
		}
	}
	/**
	 * Builds the in-memory page loaded whenever an appendHtml or appendPreHtml call fails. It
	 * holds the styles, the messageHistory container, and the JS functions that Java calls by name
	 * or that post title commands back.
	 */
	public String buildRecordHtml(){
		StringBuilder sb=new StringBuilder();
		sb.append("<html>");
		sb.append("<head>");
		// The base target _blank makes links in the history open in a new window rather than
		// replacing the page.
		sb.append( "<BASE target=_blank >" ) ;
		sb.append("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		sb.append(HtmlUtil.loadMessageRecordStyle(LocalSourceCtrl.getInstance().getMemoryService().getFontColorForm()));
		sb.append(HtmlUtil.loadPreRecAreaStyle());
		sb.append("<style type=\"text/css\">");
		sb.append(".pre_dia_icon{background:url(file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.microImg_predialog)+") no-repeat;}");
		sb.append(".msg_status_fail{background:url(file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_err)+") center 2px no-repeat;padding:0px;width:16px;height:16px;float:left;cursor:pointer;}");
		sb.append(".msg_remark{margin:7px 0px 0px 3px; padding-left: 1px;}");
		sb.append(".remarkTitle{font-weight:bold;font-size: 13px;color: #008000;}");
		sb.append(".remarkContent{color: #666;font-size: 13px;padding-left: 15px;}");
		sb.append("</style>");
		sb.append("</head>");
		sb.append("<body id='ksHistoryBody'  style='width:100%; height:100%;' >");
		
		sb.append("\n");
		sb.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; overflow-x:hidden;padding:0px 0px 0px 0px; '></div>");

		sb.append("<div style=\"display:none\"><script language='javascript'>");
		sb.append("\n");
		sb.append("ksBody=document.getElementById('ksHistoryBody'); ");
		sb.append("\n");
		sb.append("mh=document.getElementById('messageHistory'); ");
		sb.append("\n");
		// Besides emptying the history, this sets the title to stop_id=, which
		// handleBrowserCommand forwards to the player to stop playback.
		sb.append("function clearMessageHistory(){mh.innerHTML=''; document.title='stop_id=';}");
		sb.append("\n");
		sb.append(" function redirect(url) {").append("\n")
			.append("location.href = url; ")
			.append(" alert(document.referrer) ;")
			.append("  } ").append("\n");
		
		// Inserts HTML at one of four positions relative to an element and returns the inserted
		// node. It uses insertAdjacentHTML when available, otherwise a Range fragment; an unknown
		// position throws.
		sb.append("var insertHtml = function(where, el, html){");
		sb.append("\twhere = where.toLowerCase();   ");
		sb.append("\tif(el.insertAdjacentHTML){   ");
		sb.append("\t     switch(where){   ");
		sb.append("\t         case 'beforebegin':   ");
		sb.append("\t             el.insertAdjacentHTML('BeforeBegin', html);   ");
		sb.append("\t             return el.previousSibling;   ");
		sb.append("\t         case 'afterbegin':   ");
		sb.append("\t             el.insertAdjacentHTML('AfterBegin', html);   ");
		sb.append("\t             return el.firstChild;   ");
		sb.append("\t         case 'beforeend':   ");
		sb.append("\t             el.insertAdjacentHTML('BeforeEnd', html);   ");
		sb.append("\t             return el.lastChild;   ");
		sb.append("\t         case 'afterend':   ");
		sb.append("\t             el.insertAdjacentHTML('AfterEnd', html);   ");
		sb.append("\t             return el.nextSibling;   ");
		sb.append("\t     }");
		sb.append("\t     throw 'Illegal insertion point -> \"' + where + '\"';   ");
		sb.append("\t}");
		sb.append("\tvar range = el.ownerDocument.createRange();  ");
		sb.append("   var frag;   ");
		sb.append("   switch(where){   ");
		sb.append("     case 'beforebegin':   ");
		sb.append("        range.setStartBefore(el);   ");
		sb.append("        frag = range.createContextualFragment(html);   ");
		sb.append("        el.parentNode.insertBefore(frag, el);   ");
		sb.append("        return el.previousSibling;   ");
		sb.append("     case 'afterbegin':   ");
		sb.append("        if(el.firstChild){   ");
		sb.append("            range.setStartBefore(el.firstChild);   ");
		sb.append("            frag = range.createContextualFragment(html);   ");
		sb.append("            el.insertBefore(frag, el.firstChild);   ");
		sb.append("            return el.firstChild;   ");
		sb.append("        }else{   ");
		sb.append("            el.innerHTML = html;   ");
		sb.append("            return el.firstChild;   ");
		sb.append("        }   ");
		sb.append("    case 'beforeend':   ");
		sb.append("        if(el.lastChild){   ");
		sb.append("            range.setStartAfter(el.lastChild); ");
		sb.append("\t\t\t frag = range.createContextualFragment(html);   ");
		sb.append("            el.appendChild(frag);   ");
		sb.append("            return el.lastChild;   ");
		sb.append("        }else{   ");
		sb.append("            el.innerHTML = html;   ");
		sb.append("            return el.lastChild;   ");
		sb.append("        }");
		sb.append("    case 'afterend':   ");
		sb.append("       range.setStartAfter(el);   ");
		sb.append("        frag = range.createContextualFragment(html);   ");
		sb.append("        el.parentNode.insertBefore(frag, el.nextSibling);   ");
		sb.append("        return el.nextSibling;   ");
		sb.append("    }   ");
		sb.append("    throw 'Illegal insertion point -> \"' + where + '\"';   ");
		sb.append("};");
		
		// 刷新回收信息 
		sb.append("function refreshMsg(id,value){ ");
		// refreshMsg looks up the element by the raw id, then msg_ plus the id, then out_ plus the
		// id. It fixes the current height before replacing the content so that later messages do
		// not jump; a missing id or element does nothing.
		sb.append("\tif(!id)return;"); 
		sb.append("\tvar div=document.getElementById(id)||document.getElementById('msg_'+id) || document.getElementById('out_'+id);");
		sb.append("\tif(div){");
		sb.append("\t\tdiv.style.height=div.offsetHeight+'px';"); // 维护高度
		sb.append("\t\tdiv.innerHTML=value?value:'';");
		sb.append("}}");
		
		// 取消撤回的消息
		sb.append("function unrecalledMsg(id, value) {");
		// unrecalledMsg finds out_ plus the id, clears its ksunrecalled marker and its id so it is
		// not matched again, replaces its content, and scrolls to the bottom.
		sb.append(" if (!id) return;");
		sb.append("var div = document.getElementById('out_' + id);");
		sb.append("   if (div) {");
		sb.append(" div.ksunrecalled = \"\";");
		sb.append(" div.id = \"\";");
		sb.append(" div.innerHTML = value ? value : '';");
		sb.append(" scrollContent();");
		sb.append("}}");
		
		// 手机端警示
		sb.append("function alerphone(){ alert(\""+Messages.phone_look+"\"); }");
		
		// 追加内容
		sb.append("function appendHtml(value){ ");
		// appendHtml adds the HTML at the end of messageHistory and scrolls to the bottom.
		sb.append("\tinsertHtml('beforeend',mh,value);");
		sb.append("\tscrollContent();");
		sb.append("}");
		
		// 添加失败图标
		sb.append("function addReSendIcon(id){ ");
		// addReSendIcon treats status 14 as failed. If the out_ element is already 14 and an icon
		// exists, it returns; otherwise it marks 14 and inserts a clickable icon that posts
		// LOCALID plus the id.
		sb.append("\tvar o=document.getElementById('msg_'+id); ");
		sb.append("\tif(o){ ");
		sb.append("\t\tvar p=o.parentNode; ");
		sb.append("\t\tvar out=document.getElementById('out_'+id); ");
		sb.append("\t\tif(out.getAttribute('status')==14){");
		sb.append("\t\t\tif(p.innerHTML.indexOf('msg_status_fail')!=-1){return;}");
		sb.append("\t\t}else{");
		sb.append("\t\t\tout.setAttribute('status','").append(14).append("'); ");
		sb.append("\t\t}");
		sb.append("\t\tvar msg_status = document.createElement('div'); ");
		sb.append("\t\tmsg_status.title='"+Messages.message_send_clkresend+"'; ");
		sb.append("\t\tp.style.paddingLeft='0px'; ");
		sb.append("\t\tp.insertBefore(msg_status,o); ");
		sb.append("\t\tmsg_status.onclick=function(){");
		sb.append("\t\t\tdocument.title='LOCALID='+id; ");
		sb.append("\t\t}; ");
		sb.append("\t\tmsg_status.className='msg_status_fail'; ");
		sb.append("\t} ");
		sb.append("}");
		// 重新发送
		sb.append("function reSendMsg(id,obj){ ");
		// The class changes from reSend to reSended after the first click, so each link posts
		// LOCALID only once.
		sb.append("\tif(obj.className=='reSend'){");
		sb.append("\t\tdocument.title='LOCALID='+id;");
		sb.append("\t\tobj.className='reSended';");
		sb.append("\t};");
		sb.append("}");
		sb.append("function delReSendMsg(id){ ");
		sb.append("\tvar out = document.getElementById('out_'+id); ");
		sb.append("\tif(out)out.parentNode.removeChild(out); ");
		sb.append("}");
		// Re-adds failed-send icons after a reload. Any top-level div with status '14' has its
		// out_ prefix cut off, e.g. 'out_123' gives '123'.
		sb.append("function loadReSendIcon(){ ");
		sb.append("\tvar nodes=document.getElementById('messageHistory').childNodes;");
		sb.append("\tfor(i=0;i<nodes.length;i++){");
		sb.append("\t\tif(nodes[i]&&nodes[i].tagName=='DIV'&&nodes[i].getAttribute('status')=='14'){");
		sb.append("\t\t\tvar outid=nodes[i].id;");
		sb.append("\t\t\tif(outid){");
		sb.append("\t\t\t\t\taddReSendIcon(outid.substring(4,outid.length));");
		sb.append("\t\t\t}");
		sb.append("\t\t}");
		sb.append("\t}");
		sb.append("}");
		// Fills and shows ksPreRecArea, which appendPreHtml creates; it fails if appendPreHtml has
		// not run.
		sb.append("function appendTopHtml(value){ ");
		sb.append("\tvar o = document.getElementById('ksPreRecArea');");
		sb.append("\to.style.display='';");
		sb.append("\to.innerHTML=value;");
		sb.append("}");
		// 装载之前的对话
		sb.append("function appendPreHtml(time,pid){ ");
		// appendPreHtml prepends the earlier-dialog panel, with its time and a link that calls
		// qHisRec with the record id, ahead of the existing history.
		sb.append("\tmh.innerHTML='<div id=ksPreRecArea></div><div id=\"ksPreRecPanel\"><div id=ksPreRecAreaLeft><span id=ksPreRecAreaTitle>").append(Messages.dialog_record_predis).append("：").append("</span><span class=\"ksPreRecAreaTime\">'+time+'</span></div><DIV id=\"ksPreRecAreaRight\"><DIV class=\"ksPreRecAreaLink\" onclick=qHisRec('+pid+');>").append(Messages.dialog_record_show).append("</DIV></DIV></DIV>'+mh.innerHTML;");
		sb.append("}");
		// 对话查询函数
		sb.append("function qHisRec(pid){");
		// Posts QHIS plus the id to Java and swaps the link for a loading image until qHisSucc or
		// qHisErr replaces it.
		sb.append("\tif(pid)document.title='QHIS='+pid;");
		sb.append("\tdocument.getElementById('ksPreRecAreaRight').innerHTML='<img src=\"file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_loading)+"\" width=\"30\" height=\"30\">';");
		sb.append("}");
		// 隐藏之前的对话
		sb.append("function hHisRec(pid){");
		// Collapses the shown earlier records and restores the original title and the show link.
		sb.append("\tdocument.getElementById('ksPreRecArea').innerHTML='';");
		sb.append("\tdocument.getElementById('ksPreRecArea').style.display='none';");
		sb.append("\tdocument.getElementById('ksPreRecAreaTitle').innerHTML='").append(Messages.dialog_record_predis).append("：").append("';");
		sb.append("\tdocument.getElementById('ksPreRecAreaRight').innerHTML='<DIV class=\"ksPreRecAreaLink\" onclick=qHisRec('+pid+');>").append(Messages.dialog_record_show).append("</DIV>';");
		sb.append("}");
		// 成功之后的对话 添加隐藏按钮
		sb.append("function qHisSucc(pid,link){");
		// Called by loadRecords after a successful query; turns the link into a hide link.
		sb.append("\tdocument.getElementById('ksPreRecAreaTitle').innerHTML='").append(Messages.dialog_record_succ).append("：").append("';");
		sb.append("\tdocument.getElementById('ksPreRecAreaRight').innerHTML='<DIV class=\"ksPreRecAreaLink\" onclick=hHisRec('+pid+');>").append(Messages.dialog_record_hide).append("</DIV>';");
		sb.append("}");
		// Called by loadRecords when no earlier records come back; shows the error text and
		// removes the link.
		sb.append("function qHisErr(str){");
		sb.append("\tdocument.getElementById('ksPreRecAreaLeft').innerHTML='<div class=\"ksPreRecAreaNoRec\">").append(Messages.dialog_record_err).append("</div>';");
		sb.append("\tdocument.getElementById('ksPreRecAreaRight').innerHTML='';");
		sb.append("}");
		//滚动条至底部
		sb.append("function scrollContent(){ ");
		// Scrolls body, document element and messageHistory to the largest of their three scroll
		// heights, so whichever one actually scrolls reaches the bottom. Errors are swallowed.
		sb.append("\ttry{");
		sb.append("\t\tvar bsh=document.body.scrollHeight;");
		sb.append("\t\tvar esh=document.documentElement?document.documentElement.scrollHeight:0;");
		sb.append("\t\tvar msh=document.getElementById('messageHistory').scrollHeight;");
		sb.append("\t\tvar max_sh=Math.max(bsh,esh,msh);");		
		sb.append("\t\tdocument.body.scrollTop=max_sh;");
		sb.append("\t\tdocument.getElementById('messageHistory').scrollTop=max_sh;");
		sb.append("\t\tif(document.documentElement)document.documentElement.scrollTop=max_sh;");
		
		sb.append("\t}catch(e){}");
		sb.append("}");
		//追加之前的记录内容
		sb.append("function appendPreRecHtml(recStr){ ");
		// Puts earlier records into ksPreRecPanel, replacing its content, then scrolls to the
		// bottom.
		sb.append("\tdocument.getElementById('ksPreRecPanel').innerHTML=recStr;");
		sb.append("\tscrollContent();");
		sb.append("}");
		// 默认状态打开的链接
		sb.append(" var defaultUrl ='' ;  \n ");
		//收到消息或者点击图文信息 /视频信息，链接时创建设置默认的打开链接
		sb.append("function defaultOpenTack(value){ ");
		// Stores the address and posts DEFAULTOPENTACK, after which handleBrowserCommand calls
		// getDefaultUrl in the page.
		sb.append("\tdefaultUrl = value ;");
		sb.append("\tdocument.title=\"DEFAULTOPENTACK=§\"+value;");
		sb.append("}\n");
		sb.append("function getDefaultUrl(){ ");
		sb.append("\treturn defaultUrl;");
		sb.append("}");
		sb.append("function setDefaultUrl(value){ ");
		sb.append("\tdefaultUrl  = '' ;");
		sb.append("}");
		//获取对话记录的文本
		sb.append(" function getRecordText(e){");
		// Returns the plain text of messageHistory; Java reads it through getRecordText.
		sb.append("  var text = mh.innerText;  return text;");
		sb.append(" }");
		// Posts NEWSUNRECALLED plus the value as a title.
		sb.append(" function newsUnreCalled(value){");
		sb.append("   document.title=\"NEWSUNRECALLED=§\"+value;  \n");
		sb.append(" } ");
		
		// robotValue holds the text for an assistant query until Java reads it through
		// getRobotValue after the AUXILIATYBOBOT title.
		sb.append(" var robotValue = '';");
		//查询快速回复问题
		sb.append(" function queryRobot(value){");
		sb.append("\trobotValue = value;");
		sb.append("   document.title = 'AUXILIATYBOBOT=§'; \n");
		sb.append("\t} ").append("\n");
		// 快速回复获取值
		sb.append(" function getRobotValue(){");
		sb.append("\treturn robotValue;\n");
		sb.append("\t}\n");
		//显示快速回复问题
		sb.append("function appendRobotHtml(id,style,value) { \n");
		// Style 1 uses the unRobot_ prefix and style 2 uses robot_. An existing element has its
		// display toggled; otherwise the value is inserted into out_ plus the id.
		sb.append("var robot; \n");
		sb.append("if(style == 1){ \n");
		sb.append("robot = document.getElementById('unRobot_'+id); \n");
		sb.append("}else if(style == 2){ \n");
		sb.append("\trobot = document.getElementById('robot_'+id); \n");
		sb.append("\t} \n");
		sb.append("if(robot){ \n");// 如果id存在
		sb.append("\tvar dis = robot.style.display; \n");
		sb.append("\tif(dis && dis == 'none'){ \n");
		sb.append("\trobot.style.display= 'block'; \n");
		sb.append("\t}else{ \n");
		sb.append("\t\trobot.style.display= 'none'; \n");
		sb.append("\t} \n");
		sb.append("\t}else{ \n");
		sb.append("\tvar parent = document.getElementById('out_'+id); \n");
		sb.append("insertHtml('beforeend', parent, value); \n");
		sb.append("\t}\t \n");
		sb.append("} \n");
		
		//语音转字体展示
		sb.append(" \tfunction voice2words(id,value){   \n");
		// voice2words toggles an existing voice_ element, and otherwise posts VOICE2WORDS with the
		// value. appendvoice2wordsHtml returns true only when it toggled, and inserts the text
		// under out_ plus the id when given a value.
		sb.append(" \t var isVoice = appendvoice2wordsHtml(id);   \n");
		sb.append(" \t\tif(!isVoice){  \n");
		sb.append(" \tdocument.title ='VOICE2WORDS=§'+value;   \n");
		sb.append(" \t}\t  \n");
		sb.append(" \t}  \n");
		sb.append(" \t\tfunction appendvoice2wordsHtml(id,value) {  \n");
		sb.append(" \t\tvar voice = document.getElementById('voice_'+id); \n");
		sb.append(" \t\tif(voice){  \n");
		sb.append(" \t\t\tvar dis = voice.style.display;  \n");
		sb.append(" \t\tif(dis && dis == 'none'){  \n");
		sb.append(" \t\tvoice.style.display= 'block';  \n");
		sb.append(" \t}else{  \n");
		sb.append(" \t\tvoice.style.display= 'none';  \n");
		sb.append(" \t\t}  \n");
		sb.append(" \treturn true;  \n");
		sb.append(" \t}else if(value){  \n");
		sb.append(" \t\tvar parent = document.getElementById('out_'+id);  \n");
		sb.append(" \t\tinsertHtml('beforeend', parent, value);  \n");
		sb.append(" \t\t}  \n");
		sb.append(" \treturn false;  \n");
		sb.append(" \t  }  \n");
		sb.append("  \n");
		// playVideo keeps the address in videoUrl before posting PLAYVIDEO, because the Java side
		// reads it back through getVideoUrl.
		sb.append("\tvar videoUrl ; ");
		sb.append("\tfunction playVideo(obj,vUrl){ ");
		sb.append("\t   videoUrl = vUrl; ");
		sb.append("\t\tdocument.title ='PLAYVIDEO=§'+vUrl; ");
		sb.append("\t} ");
		sb.append("\tfunction getVideoUrl(){ ");
		sb.append("\t\treturn videoUrl; ");
		sb.append("\t} ");
		sb.append(" var videoUrl ;");
		sb.append(" function playVideo(obj,vUrl){");
		sb.append("  videoUrl = vUrl; document.title ='PLAYVIDEO=§'+vUrl;");
		sb.append(" }");
		//在聊天区域展示图片的js
		sb.append( buildImageJs() ) ;
		// Adds the context-menu script, the robot helper functions and the earlier-dialog link
		// templates that follow.
		HtmlUtil.appendContextMenuJs(sb) ; // 右键菜单js 
		// 依赖js
		sb.append( HtmlUtil.loadMessageRecordRobotFunction() ) ;
		//添加微信预览对话记录
		sb.append("var preWxHTML='<span class=\"pre_dia_icon\" style=\"color:#0661E3;padding-left:16px;font-size:13px;cursor: pointer;\" onclick=\"showDialog(this)\">" + Messages.micro_predialog+ "</span>';");

		// showPreDialog creates preDialogDiv at the top of the history only when given an id. A
		// falsy id hides it. Otherwise the Wx link is shown, and the id is stored in the recId
		// attribute for showDialog to post.
		sb.append("function showPreDialog(recId){var pd=document.getElementById('preDialogDiv');if(!pd){if(!recId)return;pd=document.createElement('div');pd.id='preDialogDiv';pd.style.cssText='padding:4px 0px 0px;width:100%;text-align:center;';mh.insertBefore(pd,mh.firstChild);}if(!recId){pd.style.display='none';}else{pd.innerHTML=preWxHTML;pd.style.display='';pd.setAttribute('recId',recId);}}");

		// Posts showPreDialog_recId with the stored attribute, then shows a loading image in place
		// of the link.
		sb.append("function showDialog(obj){document.title='showPreDialog_recId='+obj.parentNode.getAttribute('recId');obj.className='';obj.innerHTML='<img src=\"file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_loading)+"\" width=\"30\" height=\"30\">';}");
		//添加SDK预览对话记录
		sb.append("var preSdkHTML='<span class=\"pre_dia_icon\" style=\"color:#0661E3;padding-left:16px;font-size:13px;cursor: pointer;\" onclick=\"showSDKDialog(this)\">" + Messages.micro_predialog + "</span>';");
		// Same as the Wx pair, but the link posts showSDKDialog_recId.
		sb.append("function showSDKPreDialog(recId){var pd=document.getElementById('preDialogDiv');if(!pd){if(!recId)return;pd=document.createElement('div');pd.id='preDialogDiv';pd.style.cssText='padding:4px 0px 0px;width:100%;text-align:center;';mh.insertBefore(pd,mh.firstChild);}if(!recId){pd.style.display='none';}else{pd.innerHTML=preSdkHTML;pd.style.display='';pd.setAttribute('recId',recId);}}");
		sb.append("function showSDKDialog(obj){document.title='showSDKDialog_recId='+obj.parentNode.getAttribute('recId');obj.className='';obj.innerHTML='<img src=\"file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_loading)+"\" width=\"30\" height=\"30\">';}");
		//添加ETE预览对话记录
		sb.append("var preEteHTML='<span class=\"pre_dia_icon\" style=\"color:#0661E3;padding-left:16px;font-size:13px;cursor: pointer;\" onclick=\"showEteDialog(this)\">" + Messages.micro_predialog + "</span>';");
		// Same again for ETE records, posting showEteDialog_recId.
		sb.append("function showEtePreDialog(recId){var pd=document.getElementById('preDialogDiv');if(!pd){if(!recId)return;pd=document.createElement('div');pd.id='preDialogDiv';pd.style.cssText='padding:4px 0px 0px;width:100%;text-align:center;';mh.insertBefore(pd,mh.firstChild);}if(!recId){pd.style.display='none';}else{pd.innerHTML=preEteHTML;pd.style.display='';pd.setAttribute('recId',recId);}}");
		sb.append("function showEteDialog(obj){document.title='showEteDialog_recId='+obj.parentNode.getAttribute('recId');obj.className='';obj.innerHTML='<img src=\"file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_loading)+"\" width=\"30\" height=\"30\">';}");
		

		//添加最近预览对话记录
		sb.append("function setPreDialog(recId,content,title){if(!recId || !content)return;var pd=document.getElementById('dialog'+recId);if(!pd){pd=document.createElement('div');pd.id='dialog'+recId;if(title){var tdiv=document.createElement('div');tdiv.style.cssText='padding:8px 0px 2px 2px;text-align:left;border-bottom:1px dashed #999;';tdiv.innerHTML='<span style=\"color:#555;padding-left:16px;background:url(file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.microImg_time)+") no-repeat 2px center;\">'+title+'</span>';pd.appendChild(tdiv);}var f=document.getElementById('preDialogDiv');if(f){mh.insertBefore(pd,f.nextSibling);}else{mh.insertBefore(pd,mh.firstChild);}}pd.innerHTML+=content;}");
		
		// 创建语音消息的js
		sb.append( HtmlUtil.createVoiceJS() );
		sb.append("</script></div>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * For each image in the history, walks up from its parent's parent. It stops at an element
	 * with a user or videoType attribute, or after seven ancestors. When an ancestor has class
	 * visMsg or custMsg, the href of the image's parent is collected, so the result lists linked
	 * message images.
	 */
	private String buildImageJs() {
		StringBuffer  sb=new StringBuffer () ;
		sb.append("  function getShowImg() { ").append("\n");
	    sb.append("  var  values = []; ").append("\n");
	    sb.append(" var msgHists = document.getElementById('messageHistory'); ").append("\n");
	    sb.append(" var imgs = msgHists.getElementsByTagName('img'); ").append("\n");
	    sb.append(" for (var i = 0; i < imgs.length; i++) { ").append("\n");
	    sb.append("  var pNode = imgs[i].parentNode; ").append("\n");
	    sb.append(" var isImg = false; ").append("\n");
	    sb.append(" var index = 0; ").append("\n");
	    sb.append(" while (pNode && !isImg) { ").append("\n");
	    sb.append(" pNode = pNode.parentNode; ").append("\n");
	    sb.append(" var ordrKs = pNode.getAttribute('user'); ").append("\n");
	    sb.append("if( ordrKs ){ ").append("\n");
	    sb.append("\tbreak; ").append("\n");
	    sb.append("\t} ").append("\n");
	    sb.append(" var videoType = pNode.getAttribute('videoType'); ").append("\n");
	    sb.append(" if( videoType ){ ").append("\n");
	    sb.append(" break; ").append("\n");
	    sb.append(" } ").append("\n");
	    sb.append("  name = pNode.className; ").append("\n");
	    sb.append(" isImg = (name == 'visMsg') || (name == 'custMsg'); ").append("\n");
	    sb.append(" if (isImg) { ").append("\n");
	    sb.append("   var href = imgs[i].parentNode.href; ").append("\n");
	    sb.append("   if( href){ ").append("\n");
	    sb.append("    imgurl = href ").append("\n");
	    sb.append("   } ").append("\n");
	    sb.append("      values.push(imgs[i].parentNode.href); ").append("\n");
	    sb.append("           break; ").append("\n");
	    sb.append("     } ").append("\n");
	    sb.append("  if (index > 5) { ").append("\n");
	    sb.append("       break; ").append("\n");
	    sb.append("     } ").append("\n");
	    sb.append("   index++; ").append("\n");
	    sb.append("  } ").append("\n");
	    sb.append("   } ").append("\n");
	    sb.append("   return values; ").append("\n");
	    sb.append(" } ").append("\n");
	    return sb.toString() ;
	}
	@Override
	public void showRecord(final Long recId,int showType,final boolean  needQuery,final String fsocre) {
		PrintInfoUtil.print("显示 showType :"+showType+" recId : "+recId + " socre: "+ fsocre );
		if(browser==null || browser.isDisposed())return;
		//清空当前的对话记录
		boolean bol = browser.executeScriptBoolean("if(typeof clearMessageHistory=='function')clearMessageHistory()");
		PrintInfoUtil.print(" 显示 showType bol : "+bol);
		if(showType == 2 ){
			String _recId = recId+"" ;
			currentRecId = KSUtil.getInteger(_recId);
			headerBar.setVisible(true); 
		}else{
			if(recId==null){

				String mainver=myDao.getBaseConfigValue("mainver");
				if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)){
					appendHtml(HtmlUtil.getNoDirsirHtml(Messages.base_isnotvisitor));
				}else{
					appendHtml(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
				}
			}
			headerBar.setVisible(false); 
		}
		layout();
	}
	
	@Override
	public void clearMessageHistory() {
		if(browser==null) return;
		browser.executeScriptBoolean("if(typeof clearMessageHistory=='function')clearMessageHistory()");
	}
	@Override
	public String getRecordText() {
		// Returns "" without a browser, otherwise the text of messageHistory from the page.
		if(browser == null) return "" ;
		return KSUtil.getString(browser.executeScriptObject(" return getRecordText()"));
	}
	@Override
	public void markUnrecalled(String ksId, String status) {
		// Runs on the display thread. The status is escaped for the JS string, the id is not.
		browser.getDisplay().asyncExec(() -> {
			browser.executeScriptBoolean("unrecalledMsg('" + ksId + "','" + escapeForJs(status) + "')");
		});
	}
	@Override
	public void refreshMessage(final String msgId, final String recContent) {
		browser.getDisplay().asyncExec(new Runnable(){
			public void run() {
				try {
					browser.executeScriptObject("refreshMsg('"+msgId+"','"+escapeForJs(recContent)+"')");
				} catch (Exception e) {
					PrintInfoUtil.print("刷新对应撤回消息的网页内容",e);
				}
			}			
		});
	}
	
	@Override
	public boolean appendHtml(String _html) {
		return appendMessage(_html,"",null);
	}
	@Override
	public boolean appendMessage(final String _html, final String msgIds, Long prevRecId) {
		if(browser==null || busy )return false;
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				appendMessageInternal(_html,msgIds,prevRecId);
			}			
		});
		return true;
	}
	/**
	 * Converts emoji, escapes, and calls appendHtml in the page. If the call fails, the page is
	 * rebuilt from buildRecordHtml and the append is retried 100 ms later without the message ids,
	 * then styles are reapplied. On success, styles are applied and a job scrolls to the bottom
	 * after 100 ms.
	 */
	private boolean appendMessageInternal(String _html, final String msgIds, final Long recId) {
		String htmlTemp = KSEmojiUtils.emojiConverter2Html(_html);
		final String html = escapeForJs(htmlTemp);
		boolean b=browser.executeScriptBoolean("appendHtml('"+html+"','"+msgIds+"')");
		if(!b){
			// 追加失败时重新装载页面后再追加
			KSIssueLogUtil.getInstance().print("添加界面消息 recId： "+recId+" _html: "+html+" msgIds: "+msgIds);
			browser.setHtmlText(buildRecordHtml());
			Job job=new Job("reloadRecordBrowser"){
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								try {
									boolean b=browser.executeScriptBoolean("appendHtml('"+html+"')");
									KSIssueLogUtil.getInstance().print("添加界面消息 22 recId： "+recId+" _html: "+html+" msgIds: "+msgIds +" b： "+b);
									PrintInfoUtil.print("recordBrowser 添加内容  222 b: "+b+"  "+html);
									applyFontStyle(browser) ;
								} catch (Throwable t) {
									PrintInfoUtil.print("recordBrowser 添加内容 ",new ClientException(9600, t));
								}
							}
						});
					} catch (Throwable t) {
						PrintInfoUtil.print("添加内容",new ClientException(9600, t));
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule(100);
		}else{
			applyFontStyle(browser) ;
			Job job=new Job("scrollToBottom"){
				protected IStatus run(IProgressMonitor monitor) {
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							try {
								browser.executeScriptBoolean("document.body.scrollTop=document.body.scrollHeight;");
							} catch (Throwable t) {
								PrintInfoUtil.print("滚动条 ",new ClientException(9600, t));
							}
						}
					});
					return Status.OK_STATUS;
				}
			};
			job.schedule(100);
		}
		
		return b;
	}
	
	@Override
	public void applyFontStyle(Composite browser) {
		try {
			if(browser instanceof KSTCefBrowser){
				KSTCefBrowser kstBrowser = (KSTCefBrowser)browser ;
				McChatWinFontColorForm fontColorForm = LocalSourceCtrl.getInstance().getMemoryService().getFontColorForm(); // 加载设置的颜色值
				if(fontColorForm==null){// 如果没有则加载默认的
					fontColorForm = new McChatWinFontColorForm();
					fontColorForm.setCustomerName("#008000");
					fontColorForm.setCustomerMsg("#000000");
					fontColorForm.setVisitorName("#0000FF");
					fontColorForm.setVisitorMsg("#000000");
					fontColorForm.setOther("#FF8000");
				}
				String fontSize = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"),14)+"px";
				StringBuffer sb = new StringBuffer() ;
				sb.append(fontColorForm.getVisitorName()).append(",").append(fontColorForm.getVisitorMsg()).append(",") ;
				sb.append(fontColorForm.getCustomerName()).append(",") ;
				sb.append(fontColorForm.getCustomerMsg()).append(",").append(fontColorForm.getOther()) ;
				kstBrowser.executeScriptBoolean("modifyCssStyle('"+sb.toString()+"','"+fontSize+"')");
				
				//--------更新背景色----------
				String backColor=HtmlUtil.getDialogRecordBackColor();
				String script ="moditlyBody('"+backColor+"')" ;
				// The background script runs on this instance's browser field, not on the
				// parameter.
				this.browser.executeScriptBoolean(script);
			}
		} catch(Exception e){
			PrintInfoUtil.print(" 设置访客颜色",e) ;
		}
	}
	
	/**
	 * Returns false without running any script when either argument is null or the memory service
	 * is not initialized. Otherwise it returns the result of appendPreHtml with the formatted time
	 * and id.
	 */
	public boolean appendPreDialogRecord(Long preRecId, Date preTime) {
		boolean c = LocalSourceCtrl.getInstance().getMemoryService().isInitialized() ;
		if(preTime==null || preRecId==null || !c)return false;
		String timeString = KSUtil.dateToString(preTime) ;
		String recId = preRecId+"" ;
		return browser.executeScriptBoolean("appendPreHtml('"+timeString+"','"+recId+"')");
	}
	@Override
	public boolean showRecentDialog(final Long preRecId, final Date preTime) {
		if(preTime==null || preRecId==null)return false;
		boolean b=appendPreDialogRecord(preRecId, preTime) ;
		if(!b){
			browser.setHtmlText(buildRecordHtml());
			Job job=new Job("reloadRecordBrowser"){
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								try {
									appendPreDialogRecord(preRecId,preTime);
								} catch (Throwable t) {
									PrintInfoUtil.print("appendPreHtml 显示最近一次对话记录 ",new ClientException(9600, t));
								}
							}
						});
					} catch (Throwable t) {
						PrintInfoUtil.print("显示最近一次对话记录",new ClientException(9600, t));
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule(100);
		}
		return b;
	}
	
	@Override
	public void loadRecords(List<OcHdDialogRecordForm> records,Long recId,boolean isLoadHis) {
		if(records==null || records.size()==0){ //没有记录
			browser.executeScriptBoolean("qHisErr();");
			return;
		}
		PrintInfoUtil.print("查询回来的对话记录:"+records.size());
		StringBuffer sb=new StringBuffer();
		for(OcHdDialogRecordForm record:records){
			if(isLoadHis){
				BaseCustInfoForm myInfo = MainCtrl.getInstance().myInfo() ;
	        	sb.append(HtmlUtil.parseHtmlMessage2Div(record,Integer.valueOf(KSUtil.getInt(record.getRecType())),String.valueOf(myInfo.getBaseCustomerId())));
			}else{
				sb.append(HtmlUtil.parseHtmlMessage2Div(record,Integer.valueOf(KSUtil.getInt(record.getRecType()))));
			}
		}
		//成功之后的对话 添加隐藏按钮
		browser.executeScriptBoolean("qHisSucc('"+recId+"');");
		if(isLoadHis){
			appendHtml(sb.toString());
			browser.executeScriptBoolean("scrollContent();");
		}else{
			appendTopHtml2(sb.toString());
		}
	}
	
	/**
	 * Emoji are converted and the text is escaped before appendTopHtml runs. It always returns
	 * true; failures are only logged.
	 */
	public boolean appendTopHtml2(String value){
		String _html=KSEmojiUtils.emojiConverter2Html(value);
		String html=escapeForJs(_html);
		try {
			browser.executeScriptObject("appendTopHtml('"+html+"')");
			afterScriptRun();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return true;
	}
	/**
	 * Doubles backslashes, escapes single quotes, and replaces CR and LF with spaces, so the text
	 * fits inside a single-quoted JS literal. Example: "it's" followed by a newline becomes it\'s
	 * plus a space. Null or empty input is returned unchanged.
	 */
	public String escapeForJs( String param )  {
		if( param == null || param.isEmpty() ) {
			return param;
		}
		String content=param.replaceAll("\\\\","\\\\\\\\");
		content=content.replaceAll("'", "\\\\'");
		content=content.replaceAll("\r", " ");
		content=content.replaceAll("\n", " ");
		return HtmlUtil.trimnull(content);
	}
	
	@Override
	public void executeScript(String script)  {
		if(browser==null) return;
		if(script==null) return;
		script=StringUtils.trimToNull(script);
		final String scriptTemp=script;
		browser.getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				browser.executeScriptBoolean(scriptTemp);
				afterScriptRun();
			}});
	}
	
	private void afterScriptRun(){
	}
	
	@Override
	public KSMessageFrom getLastMessage() {
		return lastMessage;
	}
	@Override
	public void setLastMessage(KSMessageFrom lMessage) {
		this.lastMessage = lMessage;
	}

	public KSTCefBrowser getBrowser() {
		return browser;
	}
	
	/**
	 * busy is static in the parent class, so this blocks or releases rendering for every instance
	 * at once.
	 */
	public static void setBusy(boolean busy){
		KSMessageRecordAbstract.busy = busy;
	}

	@Override
	public void refreshBaiduUnread(Long recId, String content) throws Exception {
		browser.executeScriptObject("baiduUnredRefreshMsg('"+String.valueOf(recId)+"','"+escapeForJs(content)+"')");
		afterScriptRun();
	}
	@Override
	public Composite getBrowserComposite() {
		return getBrowser();
	}
	
}
