/*
 * Renders a chat history panel inside an SWT Browser, with a two-column header bar above it, and
 * links the page's JavaScript to the Java controllers. Java drives the page by calling page
 * functions through executeScript, execute and evaluate. The page calls back by setting
 * document.title to a command prefix plus values split by §, which addTitleHandler parses and
 * routes to the message, SDK, micro and socket controllers. The shared static busy flag blocks
 * appends and history rendering while initBrowserHtml is loading a page. lastMessage drops
 * consecutive duplicate records during history rendering, and currentRecId feeds the header's
 * "more" link. If a script call fails, buildPageHtml supplies a self-contained page with the same
 * function names, and the call is retried once 100 ms later.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.callback.SdkGotoDialogCallBack;
import cn.jalsavel.callback.SdkRobotFormFeedBackCallback;
import cn.jalsavel.callback.SdkSendMessageCallback;
import cn.jalsavel.callback.SelfHelpFunctionRelationCallback;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSHtmlPlayer;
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

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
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
import org.jsoup.nodes.Element;

/**
 * Implements the record-area contract of KSMessageRecordAbstract with a Browser. Each page-facing
 * call checks whether the browser exists or the page is busy before it touches the page.
 */
public class KSMessageRecordIE extends KSMessageRecordAbstract {
		
	/**
	 * Created invisible in initContent, between the header bar and the browser. It has no exclude
	 * flag in its GridData, so it still takes a row in the parent's grid.
	 */
	private Composite hiddenComposite;
	private Browser browser;
	/**
	 * Last record rendered by the show*Records loops. Each record is compared with it so that
	 * consecutive equal records are skipped. Each loop resets it to null before it starts.
	 */
	private KSMessageFrom lastMessage;
	private Composite headerBar;
	/**
	 * Set only when showRecord runs with showType 2, and passed to openColleagueHistory when the
	 * header's "more" label is left-clicked.
	 */
	private Integer currentRecId;   //当前选中的对话记录ID
	
	/**
	 * Widgets are created in initContent, not in this constructor.
	 */
	public KSMessageRecordIE(Composite parent, int style ){
		super(parent, style);
	}
	
	@Override
	public void initContent() {
		// One-column grid. Creation order sets row order: header bar first, then the hidden
		// composite, then the browser, which fills the rest.
		setLayout(frameUtil.createGridLayout(1));
		createHeaderBar();
		this.hiddenComposite = new Composite(this, SWT.NONE);
		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		hiddenComposite.setLayoutData(gData);
		hiddenComposite.setVisible(false);
		this.browser = new Browser(this, SWT.NONE);
		GridData _gData = new GridData(GridData.FILL_BOTH);
		browser.setLayoutData(_gData);
		SWTUtil.appendContextMenuJs(browser,true);
		// Loading runs through a Job and then asyncExec. Because initContent itself runs on the UI
		// thread, the title listener below is registered before the page can load or change its
		// title.
		initBrowserHtml(false);
		addTitleHandler();
		// With null, the size comes from the "a_dr_fzall" configuration value, or 14 if it is
		// absent.
		setFontSize(null);
	}
	
	/**
	 * Sets the font size of the whole page, 100 ms later on the UI thread, so the page has time to
	 * define its functions. An empty or null argument reads "a_dr_fzall" from configuration with
	 * 14 as the default. Any other value is parsed as a number. For example, "16" runs
	 * kstfontSizeAll('16px') and then scrolls to the bottom. Parse and script errors are only
	 * logged.
	 */
	public void setFontSize(final String fontSizeString){
		// Display.timerExec must be called on the display thread, so callers of setFontSize must
		// be on the UI thread.
		Display.getDefault().timerExec(100, new Runnable() {
			public void run() {
				try{
					Integer fontSize = 14;
					if(KSUtil.isEmpty(fontSizeString)){
						fontSize = NumberUtils.defaultValue(ResourceUiInterface.myDao.getIntegerConfigValue("a_dr_fzall"), 14);
					}else{
						fontSize = NumberUtils.object2Integer(fontSizeString);
					}
					browser.evaluate("kstfontSizeAll('"+fontSize+"px')");
					browser.execute("scrollContent()");//滚动到底部
				}catch(Exception e){
					PrintInfoUtil.print(" 设置字体大小",e);
				}
			}
		});
	}
	
	/**
	 * Decodes the page's title commands. Each branch matches one prefix and takes its payload from
	 * the text after that prefix. Most branches reset the title to an empty string, because the
	 * listener fires only when the title changes, and a repeated identical command would otherwise
	 * go unseen. Some commands carry no payload in the title; for those, Java reads the value back
	 * with evaluate, calling a page getter. Multi-field payloads are split on §, and fields are
	 * read by position.
	 */
	private void addTitleHandler() {
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				try {
					String str = (String) event.title;
					// Comes from the page's fail icon or reSendMsg. Eight is the length of
					// "LOCALID=", so "LOCALID=42" resends local message 42. A non-numeric id
					// throws, and the catch at the end logs it.
					if (str != null && str.startsWith("LOCALID=")) {
						String newLoaclId = str.substring(8, str.length());
						PrintInfoUtil.print("点击重新发送的localId："+ newLoaclId);
						if(KSUtil.isNotEmpty(newLoaclId)){
							MainCtrl.getInstance().getMessageCtrl().resendMessageToVisitor(Long.parseLong(newLoaclId));
							// The title is cleared only after the resend call. If the resend
							// throws, the title keeps its value.
							browser.execute("document.title='';");
						}
					} else if (str != null && str.startsWith("QHIS=")) {
						// Five is the length of "QHIS=". The page sends this from qHisRec, and the
						// result comes back through loadRecords.
						String preRecId= str.substring(5, str.length());
						PrintInfoUtil.print("前一次对话记录preRecId："+ preRecId);
						if(KSUtil.isNotEmpty(preRecId)){
							browser.execute("document.title='';");
							MainCtrl.getInstance().getMessageCtrl().showPreDialogRecords(null,Long.valueOf(preRecId),false);
						}
					} else if (str != null && str.startsWith("showEteDialog_recId=")) {
						// trimToNull makes a blank id a no-op. Otherwise the id is converted to a
						// Long and passed to the ETE controller's history loader.
						String recId = StringUtils.trimToNull(str.substring("showEteDialog_recId=".length()));
						if(recId!=null){
							browser.execute("document.title='';");
							Long pid= NumberUtils.object2Long(recId);
							EteSysCtrl.getInstance().loadHdRecords(pid);
						}
					} else if (str != null && str.startsWith("showPreDialog_recId=")) {
						// The payload is "recId§wxId", as set by showPreDialog. queryPreRecord
						// splits it.
						String recId = StringUtils.trimToNull(str.substring("showPreDialog_recId=".length()));
						if(recId!=null){
							browser.execute("document.title='';");
							queryPreRecord(recId);
						}
					}else if (str != null && str.startsWith("showSDKDialog_recId=")) {
						String recId = StringUtils.trimToNull(str.substring("showSDKDialog_recId=".length()));
						if(recId!=null){
							browser.execute("document.title='';");
							// Long.valueOf throws on a non-numeric id, and the outer catch logs
							// it.
							Long  prerecId = Long.valueOf(recId);
							querySdkPreRecord(prerecId);
						}
					} else if (str != null && str.startsWith("EQID=")) {
						// Passes the browser itself, so the message controller can write the
						// keyword result back into this page.
						String vistorId= StringUtils.trimToNull(str.substring("EQID=".length()));
						if(vistorId!=null){
							browser.execute("document.title='';");
							MainCtrl.getInstance().getMessageCtrl().queryVisitorKeyword(browser,vistorId);
						}
					} else if (str != null && str.startsWith("VOICE2WORDS=")) {
						// Skips the separator too. The page sends 'VOICE2WORDS=§' plus the value,
						// so "VOICE2WORDS=§abc" yields "abc".
						String voice2words = StringUtils.trimToNull(str.substring(( "VOICE2WORDS=§" ).length()));
						if( voice2words != null ){
							browser.execute("document.title='';");
							// On failure, shows a three-second error tip over the browser. On
							// success, onVoiceToWords inserts the converted text under the voice
							// message.
							MainCtrl.getInstance().getMessageCtrl().voiceToWords(voice2words,new KsCommCommand() {
								
								@Override
								public void doException(Throwable e) {
									String msg = KSPromptDialog.resolveErrorMessage( e );
									SWTUtil.show3SecondErrorTip(browser, "语音转换失败 "+msg);
								}
								
								@Override
								public void doCallback(Object callback) {
									onVoiceToWords( callback );
								}
							});
						}
					} else if (str != null && str.startsWith("AUXILIATYBOBOT=")) {
						// The title holds only the prefix. queryRobot has already stored the
						// question in the page's robotValue, which is read back here.
						browser.execute("document.title='';");
						String robotValue = KSUtil.getString(browser.evaluate("return getRobotValue() ;"));
						try {
							// If decoding fails, the raw value is used unchanged.
							robotValue = URLDecoder.decode( robotValue, "utf-8" );
						} catch (Exception e) {
						}
						// Errors are ignored. A reply goes to onRobotReply, which shows or inserts
						// the robot answer under the matching message.
						MainCtrl.getInstance().getMessageCtrl().queryAssistantRobot(robotValue, new KsCommCommand() {
							
							@Override
							public void doException(Throwable e) {
							}
							
							@Override
							public void doCallback(Object callback) {
								onRobotReply( callback );
							}
						});
					} else if (str!=null && str.startsWith("REPLYROBOTMESSAGE=§")) {
						browser.execute("document.title='';");
						String replyRobotMsg = KSUtil.getString(browser.evaluate("return getReplyRobotMsg() ;"));
						// Fields: 0 is the editor text, and 2 is the auto-send flag. For example,
						// "hi§x§1" fills the editor with "hi" and sends it at once. String.split
						// drops trailing empty fields, so "hi§x§" has only two entries; reading
						// field 2 then throws, and the outer catch logs it.
						String[] replyMessages = replyRobotMsg.split( "§" );
						MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
						messageCtrl.focusEditorDefault();
						messageCtrl.setEditorContent( replyMessages[ 0 ] );
						// Stores the whole unsplit reply string as the last keyword, not just
						// field 0.
						messageCtrl.setLastKeyword( replyRobotMsg );
						if( KSUtil.getString( replyMessages[2] ).equals( "1" ) ){
							messageCtrl.sendMessage2();
						}
					} else if (str != null && str.startsWith("CLOSEDIALOGUE=§")) {
						browser.execute("document.title='';");
						// The visitor id follows the separator. The chat is ended only if the
						// confirmation dialog reports that the user confirmed.
						Long visitorId = NumberUtils.object2Long(str.substring(("CLOSEDIALOGUE=§").length()));
						KSConfirmDialog dialog = new KSConfirmDialog( getShell(), Messages.dialog_enddialog );
						dialog.open();
						if( dialog.isConfirmed() ){
							SocketCtrl.getInstance().endChat(visitorId);
						}
					} else if (str != null && str.startsWith("TRANSFERDIALOGUE=§")) {
						browser.execute("document.title='';");
						Long visitorId = NumberUtils.object2Long(str.substring(("TRANSFERDIALOGUE=§").length()));
						MainCtrl.getInstance().getMessageCtrl().assignRobotVisitor(visitorId);
					} else if (str != null && str.startsWith("VISITORS2SAME=§")) {
						browser.execute("document.title='';");
						// A payload that does not convert to a Long gives null and is ignored.
						Long visitorId = NumberUtils.object2Long(str.substring(("VISITORS2SAME=§").length()));
						if( visitorId != null ){
							MainCtrl.getInstance().getMainShell().getKsDialogList().selectVisitorById( visitorId );
						}
					} else if (str != null && str.startsWith("PARSEIMGNEWS=§")) {
						browser.execute("document.title='';");
						String newsImgUrl = KSUtil.getString(browser.evaluate("return getImgnews() ;"));
						// Only absolute http or https URLs with a host are opened externally. The
						// URL comes from the page getter, not from the title.
						if( KSUtil.isNotEmpty( newsImgUrl ) && isWebUrl( newsImgUrl ) ){
							SWTUtil.programLaunchByIE(newsImgUrl);
						}
					} else if (str != null && str.startsWith("PLAYVIDEO=§")) {
						browser.execute("document.title='';");
						String videoUrl = KSUtil.getString(browser.evaluate("return getVideoUrl() ;"));
						if( KSUtil.isNotEmpty( videoUrl ) && isWebUrl( videoUrl ) ){
							SWTUtil.programLaunchByIE( videoUrl );
						}
					} else if (str != null && str.startsWith("RELATE_VALUE=§")) {
						// The payload after the prefix is sent as a message unchanged. This branch
						// and the self-service branches below do not reset the title.
						String relatedValue = str.substring("RELATE_VALUE=§".length());
						EteSysCtrl.getInstance().getHttpUtils().sendMessage(relatedValue, new SdkSendMessageCallback() {

							@Override
							public void onError(int errCode, String content) {

							}

							public void onSuccess() {

							}

							@Override
							public void onSuccess(final SdkTdDialogRecordForm msgForm) {
								EteSysCtrl.getInstance().showRecord(msgForm);
								/** 存储本地记录 异步存储数据到本地数据库*/
								LocalDBSDKImpl.getInstance().saveRecordWithCallback(EteSysCtrl.getInstance().getSdkData().getVisitorInfo().getVisitorId(),msgForm, null);
								EteSysCtrl.getInstance().saveRecordAsync(msgForm);
							}

							@Override
							public void againGotoDialog( String visitorId) {
								// When the server asks to enter a dialog first, the dialog is
								// opened in the background.
								gotoDialogAndSend();
							};
						});
					} else if (str != null && str.startsWith("MSG_HAS_HELP_VALUE=§")) {
						// The title's field order is isOK, localId, preTargetId. answerFeedback
						// takes them in a different order: localId, isOK, preTargetId.
						String [] valueStr = str.substring("MSG_HAS_HELP_VALUE=§".length()).split("§");
						String isOK = valueStr[0];
						String localId = valueStr[1];
						String preTargetId = valueStr[2];
						EteSysCtrl.getInstance().getHttpUtils().answerFeedback( localId,isOK,preTargetId, new SdkRobotFormFeedBackCallback() {
							
							public void onSuccess() {}
							
							@Override
							public void onError(int errCode, String errMsg) {}
							
							@Override
							public void againGotoDialog() {
								gotoDialogAndSend();
							}

							@Override
							public void onSuccess(String localId, String content, String preTargetId) {
								// After feedback succeeds, the locally stored record is
								// re-rendered with its first div.msg_hashelp replaced by a
								// "feedback given" span. Only the displayed copy changes; the
								// stored record text is not rewritten here.
								SdkTdDialogRecordForm sdkTdDialogRecordForm = LocalDBSDKImpl.getInstance().queryLocalRecord(localId,preTargetId,content);
								if( sdkTdDialogRecordForm != null ){
									Document document = Jsoup.parse(sdkTdDialogRecordForm.getRecContent());
									//  去掉换行
									document.outputSettings().prettyPrint(false);
									if(CollectionUtils.isNotEmpty(document.select("div.msg_hashelp"))) {
										Element msgHashelpDom = document.select("div.msg_hashelp").first();
										msgHashelpDom.html("<span class=\"ksform_robot_feedback\">已反馈</span>");
									}
									// Every double quote becomes a single quote. For example,
									// class="a" becomes class='a'. refreshMessage's escapeJs then
									// backslash-escapes those single quotes for the JS string.
									String html = document.body().html().replaceAll("\\\"", "'");
									refreshMessage(preTargetId,html);
								}
							}
						});
					} else if (str != null && str.startsWith("SELF_SERVICE_QUESTION=§")) {
						String selfHelpQuestionValue = str.substring("SELF_SERVICE_QUESTION=§".length());
						// An empty question sends nothing.
						if (KSUtil.isNotEmpty(selfHelpQuestionValue)) {
							EteSysCtrl.getInstance().getHttpUtils().sendSelfHelpMessage(selfHelpQuestionValue, new SdkSendMessageCallback() {

								@Override
								public void onSuccess(final SdkTdDialogRecordForm msgForm) {
									EteSysCtrl.getInstance().showRecord(msgForm);
									/** 存储本地记录 异步存储数据到本地数据库*/
									LocalDBSDKImpl.getInstance().saveRecordWithCallback(EteSysCtrl.getInstance().getSdkData().getVisitorInfo().getVisitorId(),msgForm, null);
									EteSysCtrl.getInstance().saveRecordAsync(msgForm);
								}

								public void onSuccess() {

								}

								@Override
								public void onError(int errCode, String content) {
								}

								@Override
								public void againGotoDialog( String content) {
									gotoDialogAndSend();
								}
							});
						}
					}else if (str != null && str.startsWith("SELF_SERVICE_FUNCTIONS=§")) {
						String selfHelpQuestionValue = str.substring("SELF_SERVICE_FUNCTIONS=§".length());
						// Expects four §-separated fields: source, target code, function id and
						// the id string used for click statistics. Fewer fields throw, and the
						// outer catch logs it.
						String [] valueStrs = selfHelpQuestionValue.split("§");
						String source = valueStrs[0];
						String functionCodeTarget = valueStrs[1];
						String functionId = valueStrs[2];
						String functionIdString = valueStrs[3];
						// Both "online" and "account" store the target code under the same
						// configuration key. Any other source leaves configuration unchanged.
						if ("online".equals(source)) {
							saveSetting("webVersion2016_cslogin", functionCodeTarget);
						}else if ("account".equals(source)) {
							saveSetting("webVersion2016_cslogin", functionCodeTarget);
						}
						EteSysCtrl.getInstance().getHttpUtils().clickSelfServiceFunction( functionIdString,new SelfHelpFunctionRelationCallback() {

							@Override
							public void onSuccess() {
								PrintInfoUtil.print("自助服务-功能和关联功能的点击统计 functionId: "+functionIdString);
							}

							@Override
							public void onError(int errCode, String content) {}

							@Override
							public void againGotoDialog() {
								gotoDialogAndSend();
							}
						});
					}else if (str != null && str.startsWith("SELF_SERVICE_FUNCTIONS_RELATION=§")) {
						String selfHelpQuestionValue = str.substring("SELF_SERVICE_FUNCTIONS_RELATION=§".length());
						// Same as the branch above, with a fifth field. The real function id and
						// the id string are both sent to the relation statistics call.
						String [] valueStrs = selfHelpQuestionValue.split("§");
						String source = valueStrs[0];
						String functionCodeTarget = valueStrs[1];
						String functionId = valueStrs[2];
						String realFunctionId = valueStrs[3];
						String functionIdString = valueStrs[4];
						if ("online".equals(source)) {
							saveSetting("webVersion2016_cslogin", functionCodeTarget);
						}else if ("account".equals(source)) {
							saveSetting("webVersion2016_cslogin", functionCodeTarget);
						}
						EteSysCtrl.getInstance().getHttpUtils().clickSelfServiceFunctionRelation( realFunctionId,functionIdString, new SelfHelpFunctionRelationCallback() {

							@Override
							public void onSuccess() {
								PrintInfoUtil.print("自助服务-功能和关联功能的点击统计 functionId: "+realFunctionId);
							}

							@Override
							public void onError(int errCode, String content) {}

							@Override
							public void againGotoDialog() {
								gotoDialogAndSend();
							}
						});
					}
					else if (str != null && str.startsWith("SELF_SERVICE_MSGHAS_HELP=§")) {
						String msgHashelpValue = str.substring("SELF_SERVICE_MSGHAS_HELP=§".length());
						// Fields are function id, localId and preTargetId. On success, the stored
						// record's first div.ks_self_service_feedback is replaced with a thank-you
						// block, using the same quote rewriting and refresh as the robot feedback
						// branch.
						String [] valueStrs = msgHashelpValue.split("§");
						String functionId = valueStrs[0];
						String localId= valueStrs[1];
						String preTargetId= valueStrs[2];
						EteSysCtrl.getInstance().getHttpUtils().feedbackSelfServiceFunction( functionId,localId,preTargetId, new SdkRobotFormFeedBackCallback() {

							public void onSuccess() {}

							@Override
							public void onError(int errCode, String content) {}

							@Override
							public void againGotoDialog() {
								gotoDialogAndSend();
							}

							@Override
							public void onSuccess(String localId, String content,String preTargetId) {
								SdkTdDialogRecordForm sdkTdDialogRecordForm = LocalDBSDKImpl.getInstance().queryLocalRecord(localId,preTargetId,content);
								if( sdkTdDialogRecordForm != null ){
									Document document = Jsoup.parse(sdkTdDialogRecordForm.getRecContent());
									// 去掉换行
									document.outputSettings().prettyPrint(false);
									if(CollectionUtils.isNotEmpty(document.select("div.ks_self_service_feedback"))){
										Element msgHashelpDom = document.select("div.ks_self_service_feedback").first();
										msgHashelpDom.html("<div class=\"ks_self_service_had_feedback\"><br><img src=\"https://cdn.example/release/center_images/online_client/thanks_feedback.png\"><br><span>感谢反馈</span><br></div>");
									}
									String html = document.body().html().replaceAll("\\\"", "'");
									refreshMessage(preTargetId,html);
								}
							}
						});
					}
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
			}
		});
		// Constructed with the browser only; the instance is not kept in a field.
		new KSHtmlPlayer(browser);
	}

	/**
	 * Writes straight to the configuration store; there is no validation of key or value.
	 */
	private void saveSetting( String key, String value ) {
		myDao.updateConfigValue(key,value);
	}

	private boolean isWebUrl( String url ) {
		try {
			URI uri = new URI( url.trim() );
			String scheme = uri.getScheme();
			return uri.getHost() != null
					&& ( "http".equalsIgnoreCase( scheme ) || "https".equalsIgnoreCase( scheme ) );
		} catch (Exception e) {
			return false;
		}
	}

	/**转移对话并发消息
	*/
	private void gotoDialogAndSend(){
		// Runs the remote gotoDialog call in a background Job, so the network call stays off the
		// UI thread. The Job always reports OK; errors reach only the callback, whose error
		// handler does nothing.
		new Job("openWinAndSend"){
			protected IStatus run(IProgressMonitor monitor) {//转移对话并发消息
				SdkGotoDialogCallBack gotoDialogCallBack = new SdkGotoDialogCallBack() {
					@Override
					public void onError(int errCode,String errMsg) {
					}
					
					@Override
					public void onSuccess(ModelVisitorInfo modelVisitorInfo) {
						// After a dialog is entered, the visitor info is stored, the record
						// toolbar is shown and the dialog is marked ready. An empty record list is
						// then shown with the visitor's previous record id, so only the link to
						// the previous dialog can appear.
						EteSysCtrl.getInstance().pushVisitorInfo(modelVisitorInfo);
						EteSysCtrl.getInstance().setRecordToolBarVisible(true);
						EteSysCtrl.getInstance().setDialogReady(true);
						List<SdkTdDialogRecordForm> recordList = new ArrayList<SdkTdDialogRecordForm>();
						Long pRecId = EteSysCtrl.getInstance().getSdkData().getVisitorInfo().getPreRecId();
						EteSysCtrl.getInstance().showRecords(recordList,pRecId);
					}

					public void onSuccess() {

					}
				};
				EteSysCtrl.getInstance().getHttpUtils().gotoDialog(gotoDialogCallBack);
				return Status.OK_STATUS;
			}
			
		}.schedule();
	}
	
	
	
	/**
	 * Only a Map result is handled. style 1 toggles the 'unRobot_' element and style 2 the
	 * 'robot_' element with that id. If neither exists, the escaped content is appended inside
	 * 'out_'+localId.
	 */
	private void onRobotReply( Object callback ){
		if( callback instanceof Map ){
			Map<?,?> dataMap = (Map<?,?>)callback;
			String localId = KSUtil.getString( dataMap.get( "localId" ) );
			String content = escapeJs( KSUtil.getString( dataMap.get( "content" ) ) );
			String style = KSUtil.getString( dataMap.get( "style" ) );
			executeScript("appendRobotHtml('"+ localId +"','" + style +"','"  + content + "')" );
		}
	}
	
	/**
	 * Reaches the page's appendvoice2wordsHtml. If a 'voice_'+id element exists, its visibility
	 * toggles; otherwise the escaped text is appended inside 'out_'+id.
	 */
	private void onVoiceToWords( Object callback ){
		if( callback instanceof Map ){
			Map<?,?> dataMap = (Map<?,?>)callback;
			String localId = KSUtil.getString( dataMap.get( "localId" ) );
			String content = escapeJs( KSUtil.getString( dataMap.get( "content" ) ) );
			executeScript("appendvoice2wordsHtml('"+ localId +"','" + content +"')" );
		}
	}
	
	@Override
	public void showPreDialog( String recIdString ){
		if( recIdString == null ){
			recIdString = "";
		}
		executeScript("showPreDialog(\""+recIdString+"\")");
	}
	
	@Override
	public void showSdkPreDialog( Long prerecId ){
		String recIdString = KSUtil.getString( prerecId );
		executeScript("showSDKPreDialog(\""+recIdString+"\")");
	}
	
	@Override
	public void showEtePreDialog( Long pRecId ){
		String recIdString = KSUtil.getString( pRecId );
		executeScript("showEtePreDialog(\""+recIdString+"\")");
	}
	
	/**
	 * Expects "recId§wxId". The visitor is looked up first in the local file cache by wxId, then
	 * from the last stored visitor list entry. A WxDialogInfoHisForm result refreshes the link
	 * with "preRecid§wxId", or hides it when there is no previous id. A List result is rendered as
	 * history, and any other result hides the link. A payload without §wxId throws and is logged.
	 */
	private void queryPreRecord( String recIdString ){
		try {
			String[] recIdStrings = recIdString.split("§");
			final Long recId = NumberUtils.object2Long( recIdStrings[0] );
				final String wxId = KSUtil.getString( recIdStrings[1] );
				KSMicroCtrl ksMicroCtrl = KSMicroCtrl.getInstance();
				BaseVisitorInfoForm currVisitor = null;
				//先从文件缓存中查找
				currVisitor = ksMicroCtrl.localMicroIml.findVisitorByWxId(wxId);
				if(currVisitor == null){
					//从数据库里查询   最后一次
					currVisitor = ksMicroCtrl.getLastVListInfo(wxId);
				}
				
				final BaseVisitorInfoForm visitor = currVisitor;
				ksMicroCtrl.loadHistoryRecords(recId, visitor,new KsCommCommandImpl( (Shell)browser.getShell() ){
					@Override
					public void handleResult(Object callback) {
						if(callback instanceof WxDialogInfoHisForm){
							WxDialogInfoHisForm hisForm = (WxDialogInfoHisForm)callback;
							Long preRecId = hisForm.getPreRecid();
							String preRecIdString = "";
							if(preRecId!=null){
								preRecIdString = hisForm.getPreRecid()+"§"+hisForm.getWxId();
							}
							showPreDialog( preRecIdString );
						}else if(callback instanceof List){
							List<WxDialogRecordForm> wxRecords = (List<WxDialogRecordForm>)callback;
							showWxRecords(visitor, wxRecords);
						}else{
							showPreDialog( null );
						}
					}
					@Override
					public void doException(Throwable e) {
						// Clears the command's loading state before hiding the link, so the page
						// does not keep showing the spinner state.
						super.setLoading( false );
						PrintInfoUtil.print( e );
						showPreDialog( null );
					}
				});
		} catch (Exception e) {
			PrintInfoUtil.print("查询上一次对话记录", e);
		}
	}
	
	/**
	 * The SDK counterpart of queryPreRecord. Visitor info updates the link, a record list is
	 * rendered, and other results are ignored rather than hiding the link.
	 */
	private void querySdkPreRecord( final Long prerecId) {
		try {
			KSSDKCtrl ksSdkCtrl = KSSDKCtrl.getInstance();
			ksSdkCtrl.queryHistoryRecords( prerecId,null,new KsCommCommandImpl( (Shell)browser.getShell() ){
				@Override
				public void handleResult(Object callback) {
					if(callback instanceof SdkHdVisitorInfoForm){
						SdkHdVisitorInfoForm hisForm = (SdkHdVisitorInfoForm)callback;
						Long preRecId = hisForm.getPreRecId();
						showSdkPreDialog( preRecId );
					}else if(callback instanceof List){
						List<SdkTdDialogRecordForm> sdkRecords = (List<SdkTdDialogRecordForm>)callback;
						showSdkRecords( sdkRecords );
					}
				}
				@Override
				public void doException(Throwable e) {
					super.setLoading( false );
					PrintInfoUtil.print( e );
					showSdkPreDialog( null );
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("sdk 查询上一次对话记录", e);
		}
	}
	

	@Override
	public void showWxRecords( BaseVisitorInfoForm vlistCary,List<WxDialogRecordForm> records ){
		if(records!=null && !busy){
			try {
				this.lastMessage = null;
				StringBuilder builder = new StringBuilder();
				Long lastPreRecId = null;
				String preDate = "";
				builder.append( MainCtrl.getInstance().getMessageCtrl().buildWxSameVisitorHtml(vlistCary, vlistCary.getBaseRecId()) );
				for (WxDialogRecordForm wxRecord : records) {
					if(lastPreRecId==null){
						preDate = Messages.micro_inserttime+"："+KSUtil.dateToTimestampString(wxRecord.getSendTime());
						lastPreRecId = wxRecord.getRecId();
					}
					
					KSMessageFrom currentMessage = new KSMessageFrom();
					// Every KSMessageFrom gets the first record's id, so the dedup comparison is
					// never told apart by record id.
					currentMessage.setRecId( lastPreRecId );
					currentMessage.setSenderName("");	
					currentMessage.setMsgContent( wxRecord.getContent() );
					currentMessage.setSendTime( wxRecord.getSendTime() );
					currentMessage.setLocalId( wxRecord.getLocalId() );
					if(this.lastMessage!=null){
						boolean isEqual = this.lastMessage.compare(currentMessage);
						PrintInfoUtil.print("  收到消息 - 显示sdk多条对话记录 222 isEqual : "+isEqual);
						if(isEqual){
							continue;
						}
					}
					this.lastMessage = currentMessage;
					String joinCsIds = "";
					if(vlistCary instanceof TdVisitorInfoForm){
						joinCsIds = KSUtil.getString(((TdVisitorInfoForm)vlistCary).getJoinCsIds());
					}else if(vlistCary instanceof WxVisitorDialogForm){
						joinCsIds = KSUtil.getString(((WxVisitorDialogForm)vlistCary).getJoinCsIds());
					}else if(vlistCary instanceof SdkTdVisitorInfoForm){
						joinCsIds = KSUtil.getString(((SdkTdVisitorInfoForm)vlistCary).getJoinCsIds());
					}
					builder.append(HtmlUtil.parseHtmlMessage2Div(wxRecord, wxRecord.getRecType(),joinCsIds,vlistCary));
				}
				// For example, a first record with id 7 creates or extends the page element
				// 'dialog7', titled with its date. It is placed just below the previous-dialog
				// link, so older dialogs stack above the current one.
				executeScript("setPreDialog(" + lastPreRecId + ",'" + escapeJs(builder.toString()) + "','"+preDate+"')");
			} catch (Exception e) {
				PrintInfoUtil.print("showWxMessageHtml 临时消息", e);
			}
		}
	}
	
	@Override
	public void showSdkRecords( List<SdkTdDialogRecordForm> records ){
		if(records!=null && !busy){
			try {
				this.lastMessage = null;
				StringBuilder builder = new StringBuilder();
				Long lastPreRecId = null;
				String preDate = "";
				for (SdkTdDialogRecordForm sdkRecord : records) {
					if(lastPreRecId==null){
						preDate = Messages.micro_inserttime+"："+KSUtil.dateToTimestampString(sdkRecord.getAddTime());
						lastPreRecId = sdkRecord.getRecId();
					}
					KSMessageFrom currentMessage = new KSMessageFrom();
					currentMessage.setRecId( lastPreRecId );
					currentMessage.setSenderName("");	
					currentMessage.setMsgContent( sdkRecord.getRecContent() );
					currentMessage.setSendTime( sdkRecord.getAddTime() );
					currentMessage.setLocalId( sdkRecord.getLocalId() );
					if(this.lastMessage!=null){
						boolean isEqual = this.lastMessage.compare(currentMessage);
						PrintInfoUtil.print("  收到消息 - 显示微客服对话记录 222 isEqual : "+isEqual);
						if(isEqual){
							continue;
						}
					}
					this.lastMessage = currentMessage;
					builder.append(HtmlUtil.parseHtmlMessage2Div(sdkRecord, sdkRecord.getRecType()));
				}
				executeScript("setPreDialog(" + lastPreRecId + ",'" + escapeJs(builder.toString()) + "','"+preDate+"')");
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		}
	}
	
	@Override
	public void showSdkRecordsWithRevoke( List<SdkTdDialogRecordForm> records ){
		if(records != null && !busy){
			try {
				this.lastMessage = null;
				StringBuilder builder = new StringBuilder();
				Long lastPreRecId = null;
				String preDate = "";
				for(SdkTdDialogRecordForm sdkRecord : records){
					if(lastPreRecId==null){
						preDate = Messages.micro_inserttime+"："+KSUtil.dateToTimestampString(sdkRecord.getAddTime());
						lastPreRecId = sdkRecord.getRecId();
					}
					KSMessageFrom currentMessage = new KSMessageFrom();
					currentMessage.setRecId( lastPreRecId );
					currentMessage.setSenderName("");
					currentMessage.setMsgContent( sdkRecord.getRecContent() );
					currentMessage.setSendTime( sdkRecord.getAddTime() );
					currentMessage.setLocalId( sdkRecord.getLocalId() );
					if(this.lastMessage!=null){
						boolean isEqual = this.lastMessage.compare(currentMessage);
						PrintInfoUtil.print("  收到消息 - 显示微客服对话记录 222 isEqual : "+isEqual);
						if(isEqual){
							continue;
						}
					}
					this.lastMessage = currentMessage;
					// Type 11 records are rendered with the revoke layout; all other types use the
					// normal layout.
					if(11 == sdkRecord.getRecType().intValue()){
						builder.append(HtmlUtil.parseHtmlMessage2RevokeDiv(sdkRecord, sdkRecord.getRecType()));
					}else{
						builder.append(HtmlUtil.parseHtmlMessage2Div(sdkRecord, sdkRecord.getRecType()));
					}
				}
				executeScript("setPreDialog(" + lastPreRecId + ",'" + escapeJs(builder.toString()) + "','"+preDate+"')");
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		}
	}
	
	public Composite getHeaderBar() {
		return headerBar;
	}
	
	/**
	 * A bar with the title label on the left and a right-aligned "more" label. A left click
	 * (button 1) opens colleague history for currentRecId. The cursor becomes a hand on hover and
	 * resets on exit. showRecord controls the bar's visibility.
	 */
	private void createHeaderBar(){
		headerBar = new Composite(this,SWT.NONE);
		headerBar.setBackground(swtResources.getColor(R.color_bluee8));
		headerBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headerBar.setLayout(frameUtil.createGridLayout(2));

		GridLayout layout = (GridLayout) headerBar.getLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		Label titleLabel = projectGuiUtil.createLabel(headerBar, SWT.NONE);
		titleLabel.setText(Messages.dl_colleague_record);
		titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleLabel.setBackground(swtResources.getColor(R.color_bluee8));

		final CLabel more = projectGuiUtil.createCLabel(headerBar, SWT.RIGHT);//查看更多对话记录
		more.setText(Messages.base_more);
		more.setImage(swtResources.getImage(R.base_more));
		more.setToolTipText(Messages.base_more);
		more.setBackground(swtResources.getColor(R.color_bluee8));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.RIGHT;
		more.setLayoutData(gd);
		more.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				if(e.button==1){
					MainCtrl.getInstance().openColleagueHistory(currentRecId);
				}
			}
		});
		more.addMouseTrackListener(new MouseTrackAdapter() {	
			@Override
			public void mouseEnter(MouseEvent e) {
				more.setCursor(ResourceUiInterface.swtResources.getCursor(KS.HAND));
			}

			@Override
			public void mouseExit(MouseEvent e) {
				more.setCursor(null);
			}
		});
	}

	@Override
	public void refreshBrowserHtml() {
		initBrowserHtml(true);//刷新浏览器背景颜色
	}


	@Override
	public void initBrowserHtml( final boolean fromCache ){
		new Job("initBrowserHtml"){
			protected IStatus run(IProgressMonitor monitor) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(fromCache){
							String jsString="moditlyBody('"+HtmlUtil.getDialogRecordBackColor()+"')";
							browser.execute(jsString );
						}else{
							browser.setText("");
							String url = "file://"+FileUtil.getAppPath()+"/plugins/KSMessageRecordIE.html";
							browser.setUrl(url);
							browser.addProgressListener(new ProgressAdapter() {
								// Setup runs only while busy is set. The flag is cleared first, so
								// later completions, such as the fallback setText page, skip
								// setup. The history is cleared, the dialog list's selected
								// visitor is cleared, and fonts and colors are applied. If setup
								// throws, the generated page replaces the file. finally always
								// leaves busy false.
								public void completed(ProgressEvent event) {
									try{
										if(busy){
											busy = false;
											Browser thisBrowser = (Browser)event.widget;
											clearMessageHistory();
											showSelectedVisitor();
											applyFontStyle(thisBrowser);
											setFontSize(null);
										}
									}catch(Exception e){
										PrintInfoUtil.print("远程html 设置错误",e);
										String buildString = buildPageHtml();
										browser.setText(buildString, true);
									}finally{
										busy = false;
									}
								}
							});
						}
					}
				});
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Clears the dialog list's selected visitor when the main shell and the list exist. Errors are
	 * only logged.
	 */
	private void showSelectedVisitor(){
		try{
			KSVerShell mainShell = MainCtrl.getInstance().getMainShell();
			if(mainShell!=null){
				KSDialogList ksDialogList = mainShell.getKsDialogList();
				if( ksDialogList != null ){
					ksDialogList.clearSelectedVisitor();
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("显示界面加载完成显示当前选中的访客信息", e);
		}
	}
	

	public String buildPageHtml(){
		StringBuilder builder=new StringBuilder();
		builder.append("<html>");
		builder.append("<head>");
		// Makes links open in a new window rather than replacing this page.
		builder.append("<BASE target=_blank >");
		builder.append("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		builder.append(HtmlUtil.loadMessageRecordStyle( LocalSourceCtrl.getInstance().getMemoryService().getChatWinFontColor() ));
		builder.append( HtmlUtil.loadPreRecAreaStyle() );
		builder.append("<style type=\"text/css\">");
		builder.append(".pre_dia_icon{background:url(file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.microImg_predialog)+") no-repeat;}");
		builder.append(".msg_status_fail{background:url(file:///"+SWTResourceManager.getDir().replace("\\", "/")+ swtResources.getImagePath(R.base_err) +") center 2px no-repeat;padding:0px;width:16px;height:16px;float:left;cursor:pointer;}");
		builder.append(".msg_remark{margin:7px 0px 0px 3px; padding-left: 1px;}");
		builder.append(".remarkTitle{font-weight:bold;font-size: 13px;color: #008000;}");
		builder.append(".remarkContent{color: #666;font-size: 13px;padding-left: 15px;}");
		builder.append("</style>");
		builder.append("</head>");
		builder.append("<body id='ksHistoryBody'  style='width:100%; height:100%;' >");
		builder.append("\n");
		builder.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; overflow-x:hidden;padding:0px 0px 0px 0px; '></div>");
		builder.append("<div style=\"display:none\"><script language='javascript'>");
		builder.append("\n");
		builder.append("ksBody=document.getElementById('ksHistoryBody'); ");
		builder.append("\n");
		builder.append("mh=document.getElementById('messageHistory'); ");
		builder.append("\n");
		// Setting the title to 'stop_id=' matches no Java branch. It changes the title, though, so
		// the next identical command still counts as a change.
		builder.append("function clearMessageHistory(){mh.innerHTML=''; document.title='stop_id=';}");
		builder.append("\n");
		builder.append(" function redirect(url) {").append("\n");
		builder.append("location.href = url; ");
		builder.append(" alert(document.referrer) ;");
		builder.append("  } ").append("\n");
		// Inserts HTML relative to an element and returns the inserted node. It uses
		// insertAdjacentHTML when the engine has it, otherwise a Range fragment. For example,
		// insertHtml('beforeend', mh, html) appends to the history. Any other position throws.
		builder.append("var insertHtml = function(where, el, html){");
		builder.append("\twhere = where.toLowerCase();   ");
		builder.append("\tif(el.insertAdjacentHTML){   ");
		builder.append("\t     switch(where){   ");
		builder.append("\t         case 'beforebegin':   ");
		builder.append("\t             el.insertAdjacentHTML('BeforeBegin', html);   ");
		builder.append("\t             return el.previousSibling;   ");
		builder.append("\t         case 'afterbegin':   ");
		builder.append("\t             el.insertAdjacentHTML('AfterBegin', html);   ");
		builder.append("\t             return el.firstChild;   ");
		builder.append("\t         case 'beforeend':   ");
		builder.append("\t             el.insertAdjacentHTML('BeforeEnd', html);   ");
		builder.append("\t             return el.lastChild;   ");
		builder.append("\t         case 'afterend':   ");
		builder.append("\t             el.insertAdjacentHTML('AfterEnd', html);   ");
		builder.append("\t             return el.nextSibling;   ");
		builder.append("\t     }");
		builder.append("\t     throw 'Illegal insertion point -> \"' + where + '\"';   ");
		builder.append("\t}");
		builder.append("\tvar range = el.ownerDocument.createRange();  ");
		builder.append("   var frag;   ");
		builder.append("   switch(where){   ");
		builder.append("     case 'beforebegin':   ");
		builder.append("        range.setStartBefore(el);   ");
		builder.append("        frag = range.createContextualFragment(html);   ");
		builder.append("        el.parentNode.insertBefore(frag, el);   ");
		builder.append("        return el.previousSibling;   ");
		builder.append("     case 'afterbegin':   ");
		builder.append("        if(el.firstChild){   ");
		builder.append("            range.setStartBefore(el.firstChild);   ");
		builder.append("            frag = range.createContextualFragment(html);   ");
		builder.append("            el.insertBefore(frag, el.firstChild);   ");
		builder.append("            return el.firstChild;   ");
		builder.append("        }else{   ");
		builder.append("            el.innerHTML = html;   ");
		builder.append("            return el.firstChild;   ");
		builder.append("        }   ");
		builder.append("    case 'beforeend':   ");
		builder.append("        if(el.lastChild){   ");
		builder.append("            range.setStartAfter(el.lastChild); ");
		builder.append("\t\t\t frag = range.createContextualFragment(html);   ");
		builder.append("            el.appendChild(frag);   ");
		builder.append("            return el.lastChild;   ");
		builder.append("        }else{   ");
		builder.append("            el.innerHTML = html;   ");
		builder.append("            return el.lastChild;   ");
		builder.append("        }");
		builder.append("    case 'afterend':   ");
		builder.append("       range.setStartAfter(el);   ");
		builder.append("        frag = range.createContextualFragment(html);   ");
		builder.append("        el.parentNode.insertBefore(frag, el.nextSibling);   ");
		builder.append("        return el.nextSibling;   ");
		builder.append("    }   ");
		builder.append("    throw 'Illegal insertion point -> \"' + where + '\"';   ");
		builder.append("};");
		
		// Looks up the element by the raw id, then 'msg_'+id, then 'out_'+id. It pins the
		// element's height to its current rendered height before swapping in the new content. A
		// falsy value empties the element.
		builder.append("function refreshMsg(id,value){ ");
		builder.append("\tif(!id)return;");
		builder.append("\tvar div=document.getElementById(id)||document.getElementById('msg_'+id) || document.getElementById('out_'+id);");
		builder.append("\tif(div){");
		builder.append("\t\tdiv.style.height=div.offsetHeight+'px';");
		builder.append("\t\tdiv.innerHTML=value?value:'';");
		builder.append("}}");  
		// Works only on 'out_'+id. It blanks the element's id, so later lookups by that id no
		// longer find it, replaces the content and scrolls to the bottom.
		builder.append("function unrecalledMsg(id, value) {");
		builder.append(" if (!id) return;");
		builder.append("var div = document.getElementById('out_' + id);");
		builder.append("   if (div) {");
		builder.append(" div.ksunrecalled = \"\";");
		builder.append(" div.id = \"\";");
		builder.append(" div.innerHTML = value ? value : '';");
		builder.append(" scrollContent();");
		builder.append("}}");
		builder.append("function alerphone(){ alert(\""+Messages.phone_look+"\"); }");
		// Takes a single argument. appendMessage passes a second one, and the script ignores it.
		builder.append("function appendHtml(value){ ");
		builder.append("\tinsertHtml('beforeend',mh,value);");
		builder.append("\tscrollContent();");
		builder.append("}");
		// Status 14 marks a failed send. An element that is already marked and already shows a
		// fail icon is left alone, so no duplicate icon appears. Otherwise the element is marked,
		// and a clickable icon is inserted before 'msg_'+id; clicking it raises the resend
		// command.
		builder.append("function addReSendIcon(id){ ");
		builder.append("\tvar o=document.getElementById('msg_'+id); ");
		builder.append("\tif(o){ ");
		builder.append("\t\tvar p=o.parentNode; ");
		builder.append("\t\tvar out=document.getElementById('out_'+id); ");
		builder.append("\t\tif(out.getAttribute('status')=="+14+"){");
		builder.append("\t\t\tif(p.innerHTML.indexOf('msg_status_fail')!=-1){return;}");
		builder.append("\t\t}else{");
		builder.append("\t\t\tout.setAttribute('status','"+14+"'); ");
		builder.append("\t\t}");
		builder.append("\t\tvar msg_status = document.createElement('div'); ");
		builder.append("\t\tmsg_status.title='"+Messages.message_send_clkresend+"'; ");
		builder.append("\t\tp.style.paddingLeft='0px'; ");
		builder.append("\t\tp.insertBefore(msg_status,o); ");
		builder.append("\t\tmsg_status.onclick=function(){");
		builder.append("\t\t\tdocument.title='LOCALID='+id; ");
		builder.append("\t\t}; ");
		builder.append("\t\tmsg_status.className='msg_status_fail'; ");
		builder.append("\t} ");
		builder.append("}");
		// Fires the resend command only once per element, because the class changes to 'reSended'
		// afterwards.
		builder.append("function reSendMsg(id,obj){ ");
		builder.append("\tif(obj.className=='reSend'){");
		builder.append("\t\tdocument.title='LOCALID='+id;");
		builder.append("\t\tobj.className='reSended';");
		builder.append("\t};");
		builder.append("}");
		builder.append("function delReSendMsg(id){ ");
		builder.append("\tvar out = document.getElementById('out_'+id); ");
		builder.append("\tif(out)out.parentNode.removeChild(out); ");
		builder.append("}");
		// Re-adds fail icons after the history is rebuilt. Only direct children of the history
		// with status '14' are checked, and the four-character 'out_' prefix is removed: 'out_123'
		// becomes addReSendIcon('123').
		builder.append("function loadReSendIcon(){ ");
		builder.append("\tvar nodes=document.getElementById('messageHistory').childNodes;");
		builder.append("\tfor(i=0;i<nodes.length;i++){");
		builder.append("\t\tif(nodes[i]&&nodes[i].tagName=='DIV'&&nodes[i].getAttribute('status')=='14'){");
		builder.append("\t\t\tvar outid=nodes[i].id;");
		builder.append("\t\t\tif(outid){");
		builder.append("\t\t\t\t\taddReSendIcon(outid.substring(4,outid.length));");
		builder.append("\t\t\t}");
		builder.append("\t\t}");
		builder.append("\t}");
		builder.append("}");
		// Needs the 'ksPreRecArea' element that appendPreHtml creates; it fills and shows that
		// element.
		builder.append("function appendTopHtml(value){ ");
		builder.append("\tvar o = document.getElementById('ksPreRecArea');");
		builder.append("\to.style.display='';");
		builder.append("\to.innerHTML=value;");
		builder.append("}");
		// Prepends the previous-dialog panel: an empty, initially unstyled content area, plus a
		// row with the time and a link that calls qHisRec(pid).
		builder.append("function appendPreHtml(time,pid){ ");
		builder.append("\tmh.innerHTML='<div id=ksPreRecArea></div><div id=\"ksPreRecPanel\"><div id=ksPreRecAreaLeft><span id=ksPreRecAreaTitle>"+Messages.dialog_record_predis+"："+"</span><span class=\"ksPreRecAreaTime\">'+time+'</span></div><DIV id=\"ksPreRecAreaRight\"><DIV class=\"ksPreRecAreaLink\" onclick=qHisRec('+pid+');>"+Messages.dialog_record_show+"</DIV></DIV></DIV>'+mh.innerHTML;");
		builder.append("}");
		// Raises QHIS only for a truthy pid, and swaps the link for a loading image until qHisSucc
		// or qHisErr replaces it.
		builder.append("function qHisRec(pid){");
		builder.append("\tif(pid)document.title='QHIS='+pid;");
		builder.append("\tdocument.getElementById('ksPreRecAreaRight').innerHTML='<img src=\"file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_loading)+"\" width=\"30\" height=\"30\">';");
		builder.append("}");
		// Collapses the loaded previous records, and restores the title and the link that loads
		// them again.
		builder.append("function hHisRec(pid){");
		builder.append("\tdocument.getElementById('ksPreRecArea').innerHTML='';");
		builder.append("\tdocument.getElementById('ksPreRecArea').style.display='none';");
		builder.append("\tdocument.getElementById('ksPreRecAreaTitle').innerHTML='"+Messages.dialog_record_predis+"："+"';");
		builder.append("\tdocument.getElementById('ksPreRecAreaRight').innerHTML='<DIV class=\"ksPreRecAreaLink\" onclick=qHisRec('+pid+');>"+Messages.dialog_record_show+"</DIV>';");
		builder.append("}");
		builder.append("function qHisSucc(pid,link){");
		builder.append("\tdocument.getElementById('ksPreRecAreaTitle').innerHTML='"+Messages.dialog_record_succ+"："+"';");
		builder.append("\tdocument.getElementById('ksPreRecAreaRight').innerHTML='<DIV class=\"ksPreRecAreaLink\" onclick=hHisRec('+pid+');>"+Messages.dialog_record_hide+"</DIV>';");
		builder.append("}");
		// Replaces the panel's left side with the no-record message and removes the link.
		builder.append("function qHisErr(str){");
		builder.append("\tdocument.getElementById('ksPreRecAreaLeft').innerHTML='<div class=\"ksPreRecAreaNoRec\">"+Messages.dialog_record_err+"</div>';");
		builder.append("\tdocument.getElementById('ksPreRecAreaRight').innerHTML='';");
		builder.append("}");
		// Uses the largest of the three scroll heights and sets scrollTop on body, history and
		// documentElement, so whichever element actually scrolls in the engine reaches the bottom.
		// Errors are swallowed.
		builder.append("function scrollContent(){ ");
		builder.append("\ttry{");
		builder.append("\t\tvar bsh=document.body.scrollHeight;");
		builder.append("\t\tvar esh=document.documentElement?document.documentElement.scrollHeight:0;");
		builder.append("\t\tvar msh=document.getElementById('messageHistory').scrollHeight;");
		builder.append("\t\tvar max_sh=Math.max(bsh,esh,msh);");
		builder.append("\t\tdocument.body.scrollTop=max_sh;");
		builder.append("\t\tdocument.getElementById('messageHistory').scrollTop=max_sh;");
		builder.append("\t\tif(document.documentElement)document.documentElement.scrollTop=max_sh;");
		builder.append("\t}catch(e){}");
		builder.append("}");
		builder.append("function appendPreRecHtml(recStr){ ");
		builder.append("\tdocument.getElementById('ksPreRecPanel').innerHTML=recStr;");
		builder.append("\tscrollContent();");
		builder.append("}");

		// defaultOpenTack stores the URL and raises DEFAULTOPENTACK; the listener above has no
		// branch for that prefix. setDefaultUrl ignores its argument and only clears the stored
		// URL.
		builder.append(" var defaultUrl ='' ;  \n ");
		builder.append("function defaultOpenTack(value){ ");
		builder.append("\tdefaultUrl = value ;");
		builder.append("\tdocument.title=\"DEFAULTOPENTACK=§\"+value;");
		builder.append("}\n");
		builder.append("function getDefaultUrl(){ ");
		builder.append("\treturn defaultUrl;");
		builder.append("}");
		builder.append("function setDefaultUrl(value){ ");
		builder.append("\tdefaultUrl  = '' ;");
		builder.append("}");
		// Returns the plain text of the history container; Java's getRecordText reads it through
		// evaluate.
		builder.append(" function getRecordText(e){");
		builder.append("  var text = mh.innerText;  return text;");
		builder.append(" }");
		builder.append(" function newsUnreCalled(value){");
		builder.append("   document.title=\"NEWSUNRECALLED=§\"+value;  \n");
		builder.append(" } ");
		
		// The question is kept in the page. The title carries only the prefix, and Java pulls the
		// value back with getRobotValue.
		builder.append(" var robotValue = '';");
		builder.append(" function queryRobot(value){");
		builder.append("\trobotValue = value;");
		builder.append("   document.title = 'AUXILIATYBOBOT=§'; \n");
		builder.append("\t} \n");
		builder.append(" function getRobotValue(){");
		builder.append("\treturn robotValue;\n");
		builder.append("\t}\n");
		// Toggles an already inserted robot answer between shown and hidden. An answer is inserted
		// at the end of 'out_'+id only when no element for that style exists yet.
		builder.append("function appendRobotHtml(id,style,value) { \n");
		builder.append("var robot; \n");
		builder.append("if(style == 1){ \n");
		builder.append("robot = document.getElementById('unRobot_'+id); \n");
		builder.append("}else if(style == 2){ \n");
		builder.append("\trobot = document.getElementById('robot_'+id); \n");
		builder.append("\t} \n");
		builder.append("if(robot){ \n");
		builder.append("\tvar dis = robot.style.display; \n");
		builder.append("\tif(dis && dis == 'none'){ \n");
		builder.append("\trobot.style.display= 'block'; \n");
		builder.append("\t}else{ \n");
		builder.append("\t\trobot.style.display= 'none'; \n");
		builder.append("\t} \n");
		builder.append("\t}else{ \n");
		builder.append("\tvar parent = document.getElementById('out_'+id); \n");
		builder.append("insertHtml('beforeend', parent, value); \n");
		builder.append("\t}\t \n");
		builder.append("} \n");
		// Tries to toggle an existing 'voice_'+id element first. It is called without a value, so
		// it never inserts. Java is asked to convert only when no such element exists. If the
		// converted HTML contains 'voice_'+id, later clicks just toggle it.
		builder.append(" \tfunction voice2words(id,value){   \n");
		builder.append(" \t var isVoice = appendvoice2wordsHtml(id);   \n");
		builder.append(" \t\tif(!isVoice){  \n");
		builder.append(" \tdocument.title ='VOICE2WORDS=§'+value;   \n");
		builder.append(" \t}\t  \n");
		builder.append(" \t}  \n");
		builder.append(" \t\tfunction appendvoice2wordsHtml(id,value) {  \n");
		builder.append(" \t\tvar voice = document.getElementById('voice_'+id); \n");
		builder.append(" \t\tif(voice){  \n");
		builder.append(" \t\t\tvar dis = voice.style.display;  \n");
		builder.append(" \t\tif(dis && dis == 'none'){  \n");
		builder.append(" \t\tvoice.style.display= 'block';  \n");
		builder.append(" \t}else{  \n");
		builder.append(" \t\tvoice.style.display= 'none';  \n");
		builder.append(" \t\t}  \n");
		builder.append(" \treturn true;  \n");
		builder.append(" \t}else if(value){  \n");
		builder.append(" \t\tvar parent = document.getElementById('out_'+id);  \n");
		builder.append(" \t\tinsertHtml('beforeend', parent, value);  \n");
		builder.append(" \t\t}  \n");
		builder.append(" \treturn false;  \n");
		builder.append(" \t  }  \n");
		
		
		// playVideo is declared again below. In JavaScript the later declaration of the same name
		// is the one in effect; both store the URL for getVideoUrl and raise PLAYVIDEO.
		builder.append("\tvar videoUrl ; ");
		builder.append("\tfunction playVideo(obj,vUrl){ ");
		builder.append("\t   videoUrl = vUrl; ");
		builder.append("\t\tdocument.title ='PLAYVIDEO=§'+vUrl; ");
		builder.append("\t} ");
		builder.append("\tfunction getVideoUrl(){ ");
		builder.append("\t\treturn videoUrl; ");
		builder.append("\t} ");
		
		builder.append(" var videoUrl ;");
		builder.append(" function playVideo(obj,vUrl){");
		builder.append("  videoUrl = vUrl; document.title ='PLAYVIDEO=§'+vUrl;");
		builder.append(" }");
		
		// Adds the image-collection script, the shared context-menu script and the robot functions
		// from HtmlUtil.
		builder.append(buildShowImgScript());
		HtmlUtil.appendContextMenuJs(builder);
		builder.append(HtmlUtil.loadMessageRecordRobotFunction());
		builder.append("var preWxHTML='<span class=\"pre_dia_icon\" style=\"color:#0661E3;padding-left:16px;font-size:13px;cursor: pointer;\" onclick=\"showDialog(this)\">"+Messages.micro_predialog+"</span>';");
		// Creates 'preDialogDiv' at the top of the history only for a truthy recId. A falsy recId
		// hides an existing div. A truthy one sets the link and stores recId as an attribute,
		// which showDialog reads back.
		builder.append("function showPreDialog(recId){");//显示查看前一次对话记录
		builder.append("var pd=document.getElementById('preDialogDiv');");
		builder.append("if(!pd){");
		builder.append("if(!recId)return;");
		builder.append("pd=document.createElement('div');");
		builder.append("pd.id='preDialogDiv';");
		builder.append("pd.style.cssText='padding:4px 0px 0px;width:100%;text-align:center;';");
		builder.append("mh.insertBefore(pd,mh.firstChild);");
		builder.append("}");
		builder.append("if(!recId){");
		builder.append("pd.style.display='none';");
		builder.append("}else{");
		builder.append("pd.innerHTML=preWxHTML;");
		builder.append("pd.style.display='';");
		builder.append("pd.setAttribute('recId',recId);");
		builder.append("}}");
		// Sends the parent's stored recId back to Java and replaces the link text with a loading
		// image.
		builder.append("function showDialog(obj){");
		builder.append("document.title='showPreDialog_recId='+obj.parentNode.getAttribute('recId');");
		builder.append("obj.className='';");
		builder.append("obj.innerHTML='<img src=\"file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_loading)+"\" width=\"30\" height=\"30\">';");
		builder.append("}");
		// sdk 查看前一次对话记录
		builder.append("var preSdkHTML='<span class=\"pre_dia_icon\" style=\"color:#0661E3;padding-left:16px;font-size:13px;cursor: pointer;\" onclick=\"showSDKDialog(this)\">"+Messages.micro_predialog+"</span>';");
		builder.append("function showSDKPreDialog(recId){");//显示查看前一次对话记录
		builder.append("var pd=document.getElementById('preDialogDiv');");
		builder.append("if(!pd){");
		builder.append("if(!recId)return;");
		builder.append("pd=document.createElement('div');");
		builder.append("pd.id='preDialogDiv';");
		builder.append("pd.style.cssText='padding:4px 0px 0px;width:100%;text-align:center;';");
		builder.append("mh.insertBefore(pd,mh.firstChild);");
		builder.append("}");
		builder.append("if(!recId){");
		builder.append("pd.style.display='none';");
		builder.append("}else{");
		builder.append("pd.innerHTML=preSdkHTML;");
		builder.append("pd.style.display='';");
		builder.append("pd.setAttribute('recId',recId);");
		builder.append("}}");
		builder.append("function showSDKDialog(obj){");
		builder.append("document.title='showSDKDialog_recId='+obj.parentNode.getAttribute('recId');");
		builder.append("obj.className='';");
		builder.append("obj.innerHTML='<img src=\"file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_loading)+"\" width=\"30\" height=\"30\">';");
		builder.append("}");

		// ete 查看前一次对话记录
		builder.append("var preEteHTML='<span class=\"pre_dia_icon\" style=\"color:#0661E3;padding-left:16px;font-size:13px;cursor: pointer;\" onclick=\"showEteDialog(this)\">"+Messages.micro_predialog+"</span>';");
		builder.append("function showEtePreDialog(recId){");//显示查看前一次对话记录
		builder.append("var pd=document.getElementById('preDialogDiv');");
		builder.append("if(!pd){");
		builder.append("if(!recId)return;");
		builder.append("pd=document.createElement('div');");
		builder.append("pd.id='preDialogDiv';");
		builder.append("pd.style.cssText='padding:4px 0px 0px;width:100%;text-align:center;';");
		builder.append("mh.insertBefore(pd,mh.firstChild);");
		builder.append("}");
		builder.append("if(!recId){");
		builder.append("pd.style.display='none';");
		builder.append("}else{");
		builder.append("pd.innerHTML=preEteHTML;");
		builder.append("pd.style.display='';");
		builder.append("pd.setAttribute('recId',recId);");
		builder.append("}}");
		builder.append("function showEteDialog(obj){");
		builder.append("document.title='showEteDialog_recId='+obj.parentNode.getAttribute('recId');");
		builder.append("obj.className='';");
		builder.append("obj.innerHTML='<img src=\"file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.base_loading)+"\" width=\"30\" height=\"30\">';");
		builder.append("}");
		
		// Skips calls without a recId or content. Each recId gets one container, 'dialog'+recId. A
		// new container gets a dashed separator with the title when a title is given, and is
		// inserted right after 'preDialogDiv', or first in the history. A repeated call for the
		// same recId appends content to the existing container without another separator.
		builder.append("function setPreDialog(recId,content,title){");
		builder.append("if(!recId || !content)return;");
		builder.append("var pd=document.getElementById('dialog'+recId);");
		builder.append("if(!pd){");
		builder.append("pd=document.createElement('div');");
		builder.append("pd.id='dialog'+recId;");
		builder.append("if(title){");//如果有标题 则说明是新的一条对话记录  显示一条分割线
		builder.append("var tdiv=document.createElement('div');");
		builder.append("tdiv.style.cssText='padding:8px 0px 2px 2px;text-align:left;border-bottom:1px dashed #999;';");
		builder.append("tdiv.innerHTML='<span style=\"color:#555;padding-left:16px;background:url(file:///"+SWTResourceManager.getDir().replace("\\", "/")+swtResources.getImagePath(R.microImg_time)+") no-repeat 2px center;\">'+title+'</span>';");
		builder.append("pd.appendChild(tdiv);");
		builder.append("}");
		builder.append("var f=document.getElementById('preDialogDiv');");
		builder.append("if(f){");
		builder.append("mh.insertBefore(pd,f.nextSibling);");
		builder.append("}else{");
		builder.append("mh.insertBefore(pd,mh.firstChild);");
		builder.append("}}");
		builder.append("pd.innerHTML+=content;");
		builder.append("}");
		builder.append(HtmlUtil.createVoiceJS());
		builder.append("</script></div>");
		builder.append("</body>");
		builder.append("</html>");
		return builder.toString();
	}
	
	/**
	 * getShowImg collects link targets of images inside message blocks. For each image it walks up
	 * the ancestors. It stops at an element with a 'user' or 'videoType' attribute, pushes the
	 * link when it reaches class visMsg or custMsg, and otherwise gives up once index passes 5,
	 * which is on the seventh ancestor.
	 */
	private String buildShowImgScript() {
		StringBuffer sb=new StringBuffer();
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
		return sb.toString();
	}

	/**
	 * Clears the page first, guarded so that a page without clearMessageHistory raises no error.
	 * showType 2 stores recId in currentRecId and shows the header bar. Any other type hides the
	 * bar; when recId is null, it also shows a placeholder, choosing the variant by the "mainver"
	 * configuration value.
	 */
	@Override
	public void showRecord( Long recId,int showType, boolean showFirstAndLastRecord,String recContent ){
		PrintInfoUtil.print("显示 showType :"+showType+" recId : "+recId+" socre: "+recContent);
		if( this.browser == null ){
			return; 
		}
		boolean bol = browser.execute( "if(typeof clearMessageHistory=='function')clearMessageHistory()" );
		PrintInfoUtil.print(" 显示 showType bol : "+bol);
		if(showType==2){
			this.currentRecId = KSUtil.getInteger(recId+"");
			headerBar.setVisible( true );
		}else{
			if(recId==null){
				String ksMainver = myDao.getBaseConfigValue("mainver");
				if(PcConstant.KSMIANVER.DIRSIR.name().equals(ksMainver)){//是直达寻呼对话记录显示暂无
					appendHtml(HtmlUtil.getNoDirsirHtml(Messages.base_isnotvisitor));//暂无相关对话记录
				}else{
					appendHtml(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));//暂无相关对话记录
				}
			}
			headerBar.setVisible( false );
		}
		// Lays out the composite again so the header bar's visibility change takes effect.
		layout();
	}

	/**
	 * Passes the string as given, so it must include the unit, for example "16px". setFontSize
	 * adds "px" itself.
	 */
	public void applyFontSize( String fontSizeString ){
		if( this.browser == null ){
			return; 
		}
		browser.execute("kstfontSizeAll('"+fontSizeString+"')");
	}

	@Override
	public void clearMessageHistory( ){
		if( this.browser == null ){
			return; 
		}
		// The typeof guard makes this a no-op before the page has defined the function.
		browser.execute( "if(typeof clearMessageHistory=='function')clearMessageHistory()" );
	}

	@Override
	public String getRecordText( ){
		if( this.browser == null ){
			return ""; 
		}
		// SWT's evaluate runs the script as a function body, so the value must be returned
		// explicitly.
		return KSUtil.getString( browser.evaluate( " return getRecordText()") );
	}

	@Override
	public void markUnrecalled( String localId,String content ){
		// Runs asynchronously on the UI thread. Only the content is escaped; localId is inserted
		// as given.
		browser.getDisplay().asyncExec(()->browser.execute("unrecalledMsg('"+localId+"','"+ escapeJs(content) +"')"));
	}

	@Override
	public void refreshMessage( final String msgId,final String value ){
		browser.getDisplay().asyncExec(new Runnable(){
			public void run() {
				try{
					browser.evaluate("refreshMsg('"+msgId+"','"+escapeJs(value)+"')");
				}catch(Exception e){
					PrintInfoUtil.print("刷新对应撤回消息的网页内容",e);
				}
			}
		});
	}

	@Override
	public boolean appendHtml( String _html ){
		// An empty msgId and a null recId only affect the log text if the append fails.
		return this.appendMessage( _html,"",null );
	}

	@Override
	public boolean appendMessage( String _html,String msgId,final Long recId ){
		if( browser == null || busy ){
			return false; 
		}
		String html=escapeJs( _html );
		// The HTML has gone through escapeJs for the single-quoted literal; msgId is inserted
		// unescaped.
		boolean b = browser.execute( "appendHtml('"+ html +"','"+ msgId +"')" );
		if( !b ){
			KSIssueLogUtil.getInstance().print( "添加界面消息 recId： " + recId +" _html: "+ html + " msgIds: "+msgId );
			browser.setText( buildPageHtml() );
			new Job("reloadRecordBrowser"){
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								try {
									boolean b = browser.execute( "appendHtml('"+ html +"')" );
									KSIssueLogUtil.getInstance().print( "添加界面消息 22 recId： " + recId +" _html: "+ html + " msgIds: "+msgId +" b： "+ b);
									PrintInfoUtil.print( "recordBrowser 添加内容  222 b: " + b + "  " +html);
									applyFontStyle(browser);
								} catch (Throwable e) {
									PrintInfoUtil.print("recordBrowser 添加内容 ", new ClientException(9600,e));
								}
							}
						});
					} catch (Throwable e) {
						PrintInfoUtil.print("添加内容", new ClientException(9600,e));
					}
					return Status.OK_STATUS;
				}
			}.schedule( 100 );
		}else{
			// Colors and font size are reapplied after every successful append, so newly added
			// content takes the current style.
			applyFontStyle(browser);
		}
		return b;
	}

	@Override
	public void applyFontStyle( Composite composite ){
		try {
			if( composite instanceof Browser ){
				Browser browser= (Browser) composite;
				McChatWinFontColorForm colorForm = LocalSourceCtrl.getInstance().getMemoryService().getChatWinFontColor();
				if(colorForm==null){
					colorForm = new McChatWinFontColorForm();
					colorForm.setCustomerName("#008000");
					colorForm.setCustomerMsg("#000000");
					colorForm.setVisitorName("#0000FF");
					colorForm.setVisitorMsg("#000000");
					colorForm.setOther("#FF8000");
				}
				
				String fontSize = NumberUtils.defaultValue( myDao.getIntegerConfigValue("a_dr_fzall"), 14 )+"px";
				StringBuffer colorString = new StringBuffer();
				colorString.append(colorForm.getVisitorName()).append(",")
				.append(colorForm.getVisitorMsg()).append(",")
				.append(colorForm.getCustomerName()).append(",");
				colorString.append(colorForm.getCustomerMsg()).append(",")
				.append(colorForm.getOther());
				browser.execute("modifyCssStyle('"+colorString.toString()+"','"+ fontSize +"')");
				String backColor = "moditlyBody('"+HtmlUtil.getDialogRecordBackColor()+"')";
				browser.execute(backColor);
				setFontSize(null);
				//修改字体大小 和  颜色
			}
		} catch (Exception e) {
			PrintInfoUtil.print( " 设置访客颜色", e );
		}
	}
	
	/**
	 * Returns false without touching the page when the time or id is null, or while the memory
	 * service is not initialized. Otherwise it returns whether appendPreHtml ran.
	 */
	public boolean appendPreRecordHtml( final Long recId, Date time ){
		boolean bol = LocalSourceCtrl.getInstance().getMemoryService().isInitialized();
		if( time == null || recId ==null || !bol ){
			return false;
		}
		String _time = KSUtil.dateToString( time );
		String _recId = recId +"";
		return  browser.execute( "appendPreHtml('"+_time+"','"+_recId+"')" );
	}
	
	@Override
	public boolean showRecentDialog( final Long recId,final Date time ){
		if( time == null || recId ==null ){
			return false;
		}
		boolean b = appendPreRecordHtml( recId, time );
		if( !b ){
			browser.setText( buildPageHtml() );
			new Job("reloadRecordBrowser"){
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								try {
									appendPreRecordHtml( recId, time );
								} catch (Throwable e) {
									PrintInfoUtil.print("appendPreHtml 显示最近一次对话记录 ", new ClientException(9600,e));
								}
							}
						});
					} catch (Throwable e) {
						PrintInfoUtil.print("显示最近一次对话记录", new ClientException(9600,e));
					}
					return Status.OK_STATUS;
				}
			}.schedule( 100 );
			
		}
		return b;
	}

	@Override
	public void loadRecords( List<OcHdDialogRecordForm> dialogRecords, Long recId, boolean append ){
		if( dialogRecords == null || dialogRecords.size() ==0 ){
			browser.execute("qHisErr();");
			return;
		}
		PrintInfoUtil.print("查询回来的对话记录:"+dialogRecords.size());
		StringBuffer buffer = new StringBuffer();
		for (OcHdDialogRecordForm dialogRecord : dialogRecords ) {
			if(append){
				BaseCustInfoForm myInfo = MainCtrl.getInstance().myInfo();
				String htmlValue = HtmlUtil.parseHtmlMessage2Div(dialogRecord, KSUtil.getInt(dialogRecord.getRecType()), String.valueOf(myInfo.getBaseCustomerId()));
				buffer.append(htmlValue);
			}else{
				buffer.append(HtmlUtil.parseHtmlMessage2Div(dialogRecord, KSUtil.getInt( dialogRecord.getRecType() )));
			}
		}
		browser.execute( "qHisSucc('"+recId+"');" );
		if(append){
			appendHtml(buffer.toString());
		}else{
			showTopHtml(buffer.toString());
		}
	}

	/**
	 * Always returns true. An error from the script is only logged.
	 */
	public boolean showTopHtml( String html ){
		String _html = escapeJs( html );
		try {
			browser.evaluate("appendTopHtml('"+_html+"')");
			afterScriptRun();
		} catch (Exception e) {
			PrintInfoUtil.print( e );
		}
		return true;
	}

	/**
	 * Prepares text for a single-quoted JavaScript literal. Backslashes are doubled first, so the
	 * backslashes added before quotes are not doubled again. Single quotes then get a backslash,
	 * and CR and LF become spaces, since a raw line break would end the literal. For example, It's
	 * a\b becomes It\'s a\\b. Null or empty input is returned unchanged, and double quotes are
	 * left alone.
	 */
	public String escapeJs( String html ){
		if( html != null && !html.isEmpty() ){
			String replaceAll = html.replaceAll("\\\\", "\\\\\\\\");
			replaceAll = replaceAll.replaceAll("'","\\\\'");
			replaceAll = replaceAll.replaceAll("\r", " ");
			replaceAll = replaceAll.replaceAll("\n", " ");
			replaceAll = HtmlUtil.trimnull( replaceAll );
			return replaceAll;
		}
		return html;
	}
	
	@Override
	public void refreshSkin() {
	}

	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		// Always reports false.
		return false;
	}

	@Override
	public void executeScript( String script ){
		if( browser == null || script == null ){
			return;
		}
		final String _script = StringUtils.trimToNull( script );
		browser.getDisplay().asyncExec(new Runnable() {
			public void run() {
				browser.execute(_script);
				// afterScriptRun is an empty hook, called after each script run.
				afterScriptRun();
			}
		});
	}

	@Override
	public KSMessageFrom getLastMessage() {
		return lastMessage;
	}

	@Override
	public void setLastMessage(KSMessageFrom lastMessage) {
		this.lastMessage = lastMessage;
	}

	public Browser getBrowser() {
		return browser;
	}
	
	/**
	 * busy is assigned through the class name, so one flag is shared by every instance. Setting it
	 * true makes the next page-load completion run setup and blocks appends until then.
	 */
	public static void setLoading(boolean loading) {
		KSMessageRecordIE.busy = loading;
	}
	
	@Override
	public void refreshBaiduUnread( Long localId, String content) throws Exception {
		browser.evaluate("baiduUnredRefreshMsg('"+String.valueOf(localId)+"','"+escapeJs(content)+"')");
		afterScriptRun();
	}
	
	private void afterScriptRun() {
	}

	@Override
	public Composite getBrowserComposite() {
		return getBrowser();
	}
}
