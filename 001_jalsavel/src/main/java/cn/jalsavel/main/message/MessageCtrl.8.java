package cn.jalsavel.main.message;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.HttpRequestor;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Shell;

/**
 * 消息界面控制层
 * 
 */
public class MessageCtrl extends MessagePantCtrl {
 
	private KSDialogList dialogList;
	private int flitterMode = 1;
	private int viewMode = 5;
	private String keyword2;
	/**
	 * 最后一次点击的访客，快捷键只针对点击的同一个访客操作
	 */
	private Long lastVisitorId;
	
	/**推荐的敏感词**/
	private OcRecommendSensitiveWordsForm pendingRecommendForm;
	/**
	 * 发送快速邀请
	 */
	public void sendChatContent(String content){
		if(currentRecId==null){
			return ;
		}
		// The payload is a JSON object holding the agent's login name ("ln") and the content.
		// Nothing is sent without a current visitor.
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put("ln", myInfo().getBaseLoginName());
		keyMap.put("content", content);
		String paramter =JSONObject.fromObject(keyMap).toString();
		SocketCtrl.getInstance().sendQuickInviteMessage(currentRecId,paramter);
	}
	
	/**
	 * 发送网址给访客触发
	 * @param pushType 推送类型
	 * @param url 跳转网址
	 * @param alertContent 推送内容
	 * 
	 */
	public void pushUrlToVisitor(final Integer pushType,final String url,final String alertContent){

		if(currentRecId==null) return;
		
		final TdVisitorInfoForm visitor = localMemoryService.getVisitorInfo(currentRecId);
		if(visitor==null){
			return ;
		}
		final Integer siteId = visitor.getSiteId();
		// Returns silently unless the visitor's current status is 1 and a site id is known. All
		// checks run on the caller's thread before the job is scheduled.
		if(!NumberUtils.isEqualsInt(visitor.getCurStatus(),1)){
			return;
		}
		if(siteId==null) {
			return ;
		}
		Job thread = new Job("pushUrlToVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					BaseCustInfoForm custInfoForm = myInfo();
					Map<String,Object> keyMap = new HashMap<String, Object>();
					keyMap.put("pushType", pushType);
					keyMap.put("alertContent", alertContent);
					keyMap.put("url", url);
					keyMap.put("customerId", custInfoForm.getBaseCustomerId());
					keyMap.put("siteId", siteId);
					keyMap.put("nickName", custInfoForm.getBaseNickName());
					keyMap.put("recId", currentRecId);
					keyMap.put("languageType", visitor.getLanguage());
					keyMap.put("compId", myInfo().getBaseCompId());
					keyMap.put("isNewMsgType", true);
					
					//调用后台接口通知访客
					Httptools.requestBs("oc_vc_pushurl", keyMap);
					
				}catch(Throwable t){
					PrintInfoUtil.print("\u53d1\u9001\u6d88\u606f - \u63a8\u9001\u7f51\u5740\u7ed9\u8bbf\u5ba2", new ClientException(9600,t));
				}
				//返回状态
				return Status.OK_STATUS;
			}	

		};
		
		thread.schedule();
		
	}

	/**
	 * 翻译
	 * @param shell
	 * @param button
	 * @param from
	 * @param to
	 */
	public synchronized void translateEditorText(final Shell shell,final Button button,final Language from,final Language to){
		String text = "";
		final Class clazz = verShell.getMessagesl();
		if(KSMessage.class.equals(clazz) || DirSirMessage.class.equals(clazz)){
			if(!messagePanel.isEnabledState()){
				IMessageEditor editor = messagePanel.getEditor();
				try{
					editor.requestContent(new KsCommCommand(){
						@Override
						public void doCallback(Object obj) {
							String html = KSUtil.getString(obj);
							String str = HtmlUtil.Html2Text(html);
							// The editor's placeholder prompt counts as empty input.
							if(Messages.word_auxiliary.equals(str)){
								str = "";
							}
							runTranslateJob(shell, button, from, to,clazz, str);
						}
						@Override
						public void doException(Throwable t) {}
					});
					// The rich editor hands over its content asynchronously, so the job is started
					// from the callback. If requestContent throws, control falls through with text
					// still "", which re-enables the button.
					return;
				}catch(Exception e){}
			}else{
				text = messagePanel.getInputText().getText().trim();
				text =HtmlUtil.Html2Text(text);
			}	
		}else if(KSMicroMessage.class.equals(clazz)){
			try{
				text = getMicroMessage().getStyleText().getText().trim();
				text = HtmlUtil.Html2Text(text);
			}catch(Exception e){}
		}
		if(Messages.word_auxiliary.equals(text)){
			text = "";
		}
		runTranslateJob(shell, button, from, to, clazz, text);
	}

	/**
	 * 执行翻译任务，并将翻译结果写回编辑器
	 * @param shell
	 * @param button
	 * @param from
	 * @param to
	 * @param clazz
	 * @param text
	 */
	private void runTranslateJob(final Shell shell,final Button button,final Language from,final Language to,final Class clazz,String text){
		Job translate = new Job("translate") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try{
					
					// keyword2 is a field cleared at the start of each run, so the empty checks
					// below see only this run's result. Youdao signals failure with null and Baidu
					// with "", and both count as empty.
					keyword2 = null;
					PrintInfoUtil.print("\u7ffb\u8bd1\u5185\u5bb9 text\uff1a"+text);
					//中英-》用有道
					if(((Language.CHINESE_SIMPLIFIED.equals(from) && Language.ENGLISH.equals(to))
							|| (Language.CHINESE_SIMPLIFIED.equals(to)&&Language.ENGLISH.equals(from))
							|| (Language.AUTO_DETECT.equals(from) && Language.ENGLISH.equals(to)))
							&& text.length()<200 ){ 

						// Line breaks become § so they survive the request; the result is split on
						// § again and the pieces rejoined with </br>, dropping blank ones. For
						// example "hi\r\nthere" is sent as "hi§§there" and comes back as
						// "hi</br>there".
						String text1 = text.replaceAll("\n|\r", "\u00a7");
						String translate1 =translateByYoudao(text1,from,to);
						if (KSUtil.isNotEmpty(translate1)) {
							StringBuilder sb = new StringBuilder();
							String[] arr = translate1.split("\u00a7");
							for (String string : arr) {
								string = string.trim();
								if(!"".equals(string)){
									sb.append(string)
									.append("</br>");
								}
							}
							// Drops the last 5 characters, which are the trailing "</br>" appended
							// after the final piece.
							keyword2=sb.substring(0, sb.length()-5);
						}
					}
					
					//非繁体-》用百度
					if(("".equals(keyword2) || keyword2==null) 
							&& !Language.CHINESE_TRADITIONAL.equals(to) && !Language.CHINESE_TRADITIONAL.equals(from)){
						
						// Same round trip as above, with "||||" as the break marker because that
						// is what the Baidu result is split on.
						String text2 = text.replaceAll("\n|\r", "||||");
						String translate2 =translateByBaidu(text2,from,to);
						if (KSUtil.isNotEmpty(translate2)) {
							StringBuilder sb2 = new StringBuilder();
							String[] arr2 = translate2.split("\\|\\|\\|\\|");
							for (String string : arr2) {
								string = string.trim();
								if(!"".equals(string)){
									sb2.append(string)
									.append("</br>");
								}
							}
							keyword2=sb2.substring(0, sb2.length()-5);
						}
					}
					
					//其余情况-》用微软翻译
					if("".equals(keyword2) || keyword2==null){ 
						Translate.setHttpReferrer("http://www.study.com");
						Translate.setKey("YOUR_MICROSOFT_TRANSLATOR_KEY");
						keyword2 = Translate.execute(text, from, to);
					}
					
					if(keyword2!=null){
						// The job runs off the UI thread, so the editor and button are touched
						// only inside asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if(KSMessage.class.equals(clazz)){
									if(messagePanel.isEnabledState()){
										KSStyleText styleText = messagePanel.getInputText();
										styleText.setText(keyword2);
										styleText.setFocus();
									}else{
										messagePanel.getEditor().setContent(keyword2, false);
									}
								}else if(KSMicroMessage.class.equals(clazz)){
									KSStyleText styleText = getMicroMessage().getStyleText();
									styleText.setText(keyword2);
									styleText.setFocus();
									SWTUtil.setTextFocusToLast(styleText);
								}
								if(button!=null && !button.isDisposed()){
									try{
										// This sleep runs on the UI thread and blocks it for 200
										// ms before the button comes back.
										Thread.sleep(200);
									}catch(InterruptedException e){}
									button.setEnabled(true);
								}
							}
						});
					}
				}catch(Throwable t){
					PrintInfoUtil.print("\u7ffb\u8bd1", new ClientException(9600,t));
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(button!=null && !button.isDisposed()){
								button.setEnabled(true);
							}
						}
					});
				}
				return Status.OK_STATUS;
			}

			// The job is neither scheduled nor run once the shell is null or disposed.
			@Override
			public boolean shouldRun() {
				if(shell==null || shell.isDisposed()){
					return false;
				}
				return true;
			}
			@Override
			public boolean shouldSchedule() {
				if(shell==null || shell.isDisposed()){
					return false;
				}
				return true;
			}
		};
		
		// The button is re-enabled right away when there is nothing to translate: null text, a
		// null language, or empty text. In those cases no job is scheduled.
		if(text==null || from==null || to==null){
			if(button!=null && !button.isDisposed()){
				button.setEnabled(true);
			}
		}else{
			if(text.length()>0){
				translate.schedule();
			}else{
				if(button!=null && !button.isDisposed()){
					button.setEnabled(true);
				}
			}
		}
	}

	/**
	 * 有道翻译 中文简体和英文互译
	 * @param q
	 * @param fromLanguage
	 * @param toLanguage
	 * @return 
	 */
	private String translateByYoudao(String q,Language fromLanguage,Language toLanguage){
		try{
			StringBuffer url=new StringBuffer();
		    url.append("http://fanyi.youdao.com/openapi.do?keyfrom=");
		    url.append("YOUR_YOUDAO_KEYFROM").append("&key=").append("YOUR_YOUDAO_KEY").append("&type=data");
		    url.append("&doctype=").append("json").append("&version=1.1&q=").append(URLEncoder.encode( q, "utf-8"));
		    
		    String requestURL = url.toString();
		    // The key value is masked before the URL is logged.
		    PrintInfoUtil.print(" url: "+requestURL.replaceAll("&key=[^&]*", "&key=***"));
		    //返回的是json字串
		    Object obj = HttpRequestor.newInstance().doGet(requestURL);
		    PrintInfoUtil.print(" obj: "+obj);
		    JSONObject resultJson =  JSONObject.fromObject( obj );
		    // String.valueOf turns a missing errorCode into "null", which fails the "0" check, so
		    // a reply without the field is treated as an error.
		    String error = String.valueOf(resultJson.get("errorCode"));
		    PrintInfoUtil.print(" error: "+error);
		    if( !"0".equals(error) ){
		    	PrintInfoUtil.print(" \u7ffb\u8bd1\u51fa\u9519\uff01error: "+error);
		    	return null;
		    }
		    
		    String resultObj = String.valueOf(resultJson.get("translation"));
		    PrintInfoUtil.print("  result: "+resultObj);
		    if(resultObj==null || "".equals(resultObj)  || "null".equals(resultObj) ){
		    	PrintInfoUtil.print(" \u7ffb\u8bd1\u51fa\u9519\uff01 resultObj: "+resultObj);
		    	return null;
		    }
		    
		    // The translation field stringifies as a JSON array, so cutting two characters from
		    // each end strips the brackets and quotes; for example ["hello"] becomes hello.
		    resultObj=resultObj.substring(2,resultObj.length()-2);
		    
		    PrintInfoUtil.print( " \u4fee\u6539\u540e  resultObj:  "+ resultObj);
		    return resultObj;

		}catch (Throwable e) {
			PrintInfoUtil.print("\u6709\u9053\u7ffb\u8bd1", e);
		}
		return null;
	}
	
	/**
	 * 百度翻译 
	 * @param q
	 * @param fromLanguage
	 * @param toLanguage
	 * @return
	 */
	private String translateByBaidu(String q,Language fromLanguage,Language toLanguage){
		String resultObj = null;
		try{
			 String from = languageToCode(fromLanguage);
			 String to = languageToCode(toLanguage);
			 if("".equals(from))from="auto";
			 if("".equals(to))to="auto";
			 
		    String appId="YOUR_BAIDU_APP_ID";
		    String key="YOUR_BAIDU_SECRET_KEY";
		    
		    long timeInSecond = System.currentTimeMillis()/1000;
		    // The sign is MD5 over the URL-encoded appId + q + salt + key. The same seconds
		    // timestamp must be sent as salt, or the server cannot recompute it.
		    String sign = MD5.MD5Encode(URLEncoder.encode( (appId+q+timeInSecond+key), "utf-8"));
		    
	    	StringBuffer url=new StringBuffer("http://api.fanyi.baidu.com/api/trans/vip/translate?");
		    url.append("from=").append(from).append("&to=").append(to); 
		    url.append("&appid=").append(appId).append("&q=").append(URLEncoder.encode( q, "utf-8"));
		    url.append("&salt=").append(timeInSecond).append("&sign=").append(sign);
		    
		    String requestURL = url.toString();
		    PrintInfoUtil.print(" url: "+requestURL);
		    //返回的是json字串
		    Object obj = HttpRequestor.newInstance().doGet(requestURL);
		    PrintInfoUtil.print(" obj: "+obj);
		    JSONObject resultJson =  JSONObject.fromObject( obj );
		    // Unlike the Youdao check, a missing error_code becomes "null" and means success here.
		    String error = String.valueOf(resultJson.get("error_code"));
		    PrintInfoUtil.print(" error: "+error);
		    if( error!=null && (!"".equals(error)) && !"null".equals(error)  ){
		    	PrintInfoUtil.print(" \u7ffb\u8bd1\u51fa\u9519\uff01error: "+error);
		    	return "";
		    }
		    
		    resultObj = String.valueOf(resultJson.get("trans_result"));
		    PrintInfoUtil.print("  result: "+resultObj);
		    if(resultObj==null || "".equals(resultObj)  || "null".equals(resultObj) ){
		    	PrintInfoUtil.print(" \u7ffb\u8bd1\u51fa\u9519\uff01 resultObj: "+resultObj);
		    	return "";
		    }
		    
		    //去掉首尾的中括号
		    resultObj=resultObj.substring(1,resultObj.length()-1);
		    PrintInfoUtil.print( " \u4fee\u6539\u540e  resultObj:  "+ resultObj);
		    
		    JSONObject json=JSONObject.fromObject(resultObj);
		    Object src = json.get("src");
		    Object dst = json.get("dst");
		    PrintInfoUtil.print(" src: "+ src);
		    PrintInfoUtil.print(" dst: "+ dst);
		    // A result identical to the source counts as not translated, so "" is returned and the
		    // next translator is tried.
		    if(src.equals(dst)){
		    	return "";
		    }else{
		    	return String.valueOf(dst);
		    }
		}catch(Exception e){
			PrintInfoUtil.print("\u767e\u5ea6\u7ffb\u8bd1", e);
			return "";
		}

	}
	
	/**
	 * 语言转代码
	 * @param language
	 */
	private String languageToCode(Language language){
		// Unmapped languages fall back to "auto". Traditional Chinese shares "zh" with simplified
		// Chinese.
		String result="auto";
		if( language==null || "".equals(language)){
			result="auto";
		}else if( Language.CHINESE_SIMPLIFIED.equals(language) ){
			result="zh";
		}else if( Language.CHINESE_TRADITIONAL.equals(language) ){
			result="zh";
		}else if( Language.ENGLISH.equals(language) ){
			result="en";
		}else if( Language.JAPANESE.equals(language) ){
			result="jp";
		}else if( Language.KOREAN.equals(language) ){
			result="kor";
		}
		return result;
	}
	/**
	 * 发送客服输入状态通知给访客
	 * @param action 62：正在输入 65：停止输入
	 */
	public void sendWriteOrStop(final Integer action){
		Long lastV = null;
		// "Typing" (62) records the current visitor, and "stop" (65) goes to that recorded
		// visitor, so the stop notice reaches the same visitor even if the selection has changed
		// since. Any other action value sends nothing.
		if(action == 62){
			lastV = lastVisitorId = currentRecId;
		}else if (action == 65){
			lastV = lastVisitorId;
		}

		if(lastV==null){
			return;
		}
		
		final TdVisitorInfoForm visitor = localMemoryService.findVisitorInfo(lastV,false);
		if(visitor==null){
			return;
		}
		
		// Nothing is sent while flitterMode is 2.
		if(flitterMode == 2 ){
			return;
		}
		
		// Sent only when the visitor's status is 1 and the visitor is currently assigned to this
		// agent.
		if(!NumberUtils.isEqualsInt(visitor.getCurStatus(), 1) ||!(NumberUtils.isEqualsInt(visitor.getCurCsId(), myInfo().getBaseCustomerId()))){
			return;
		}
		Job job = new Job("sendWriteOrStopToVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//发送正在输入输入状态
				SocketCtrl.getInstance().sendTypingStatus(visitor, action.intValue());
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	//设置推荐的敏感词
	public void setRecommendSensitiveWords(OcRecommendSensitiveWordsForm form){
		pendingRecommendForm = form;
	}
	/**
	 * 设置到编辑器（覆盖原内容）
	 * @param keyword2 消息内容
	 */
	public void setEditorContent(String keyword2){
		IMessageEditor editor = messagePanel.getEditor();
		boolean enabled = editor.getEnabled();
		// A disabled editor is left untouched. Because isOverrideContent is true, existing content
		// is replaced in both editor modes.
		if(!enabled){
			return;
		}
		boolean isOverrideContent = true;// true:覆盖 false:追加
		if(messagePanel.isEnabledState()){
			if(isOverrideContent){
				messagePanel.getInputText().setText(keyword2);
			}else{
				messagePanel.getInputText().append(keyword2);
			}
		}else{
			editor.setContent(keyword2, !isOverrideContent);
		}
	}

	/**
	 * 插入到编辑器
	 * @param keyword2 消息内容
	 */
	public void insertIntoEditor(String keyword2){
		IMessageEditor editor = messagePanel.getEditor();
		boolean enabled = editor.getEnabled();
		if(!enabled){
			return;
		}
		editor.insertText(keyword2);
	}
	
	/**
	 * 常用语查询
	 * @param ruleCode
	 * @param keywords
	 */
	public CcCommonLangForm findCommonLang(String ruleCode,String keywords){
		// Returns null when either argument is empty, without querying.
		if(KSUtil.isEmpty(ruleCode)||KSUtil.isEmpty(keywords)){
			return null;
		}
		String shField = myDao.getStringConfigValue("a_cl_f");
		BaseCustInfoForm baseCustInfoForm=myInfo();
		Integer compId = baseCustInfoForm.getBaseCompId();
		Integer customerId = baseCustInfoForm.getBaseCustomerId();
		return LocalDBCommonLangImpl.getInstance().findByRuleCode(compId, customerId, shField,verShell.getKsShortcut().getCommonLangPanel().getLanguageType(),ruleCode, keywords);
	}
	
	/**
	 * 常用语查询
	 * @param ruleCode
	 */
	public List<CcCommonLangForm> listCommonLangs(String ruleCode){
		
		// Never returns null; any failure is logged and yields an empty list.
		List<CcCommonLangForm> list = new ArrayList<CcCommonLangForm>();
		try{
			String shField = myDao.getStringConfigValue("a_cl_f");
			BaseCustInfoForm baseCustInfoForm=myInfo();
			Integer compId = baseCustInfoForm.getBaseCompId();
			Integer customerId = baseCustInfoForm.getBaseCustomerId();
			list = LocalDBCommonLangImpl.getInstance().listByRuleCode(compId, customerId, shField,verShell.getKsShortcut().getCommonLangPanel().getLanguageType(),ruleCode);	
		}catch(Throwable t){
			PrintInfoUtil.print("\u83b7\u53d6\u5e38\u7528\u8bed\u5feb\u6377\u952e\u53d1\u9001 list\u51fa\u9519\uff01", t);
		}
		return list;
	}
	
	/**
	 * 刷新消息窗口
	 */
	public void refreshPanels(Class osclass){
		if(messagePanel != null){
			
			KSPanel ksPanel = verShell.getKsMessage();
			if(ksPanel != null){
				ksPanel.openWindow(osclass);
			}
			
			KSPanel microMessage = verShell.getMicroMessage();
			if(microMessage != null){
				microMessage.openWindow(osclass);
			}
		}
		
	}
	
	/**
	 * 获取MessagePanel
	 * @return
	 */
	public KSPanel getEditorPanel(){
		return messagePanel;
	}
	
	/**
	 * 获取ReId
	 * @return
	 */
	public Long getRecId(){
		return currentRecId;
	}
	
	/**
	 * 插入表情
	 * @param englishName  表情名称对应英文名称
	 */
	public void insertEmoticon(String englishName){
		
		// The emoticon file is the English name plus ".gif".
		String imagePath = Httptools.getEmoticonUrl(englishName +".gif");//图片相对路径
		//根据不同的情况插入不同类型的编辑器
		if(messagePanel.isEnabledState()){
			StringBuffer contentBuf = new StringBuffer();
			contentBuf.append("<img ");//表情
			contentBuf.append(" src=\"").append(imagePath);
			contentBuf.append("\"/>");
			KSStyleText ksStyleText = messagePanel.getInputText();
			// The plain-text input takes the image as <img> markup, then the caret moves to the
			// end.
			ksStyleText.append(contentBuf.toString());
			ksStyleText.setSelection(KSUtil.getString(ksStyleText.getText()).length());
		}else{
			IMessageEditor editor = messagePanel.getEditor();
			boolean flag = editor.insertImage(imagePath,"face");
			PrintInfoUtil.print("\u6dfb\u52a0\u8868\u60c5URL\uff1a"+ imagePath+ " "+flag);
		}
		
	}
	

	
	// 按企业文件夹+地址
	/**
	 * 插入自定义表情
	 * @param imageName  表情名称
	 */
	public void insertCustomEmoticon(String imageName){
		// The folder path is formatted from the company id and the customer id plus 1100. For
		// example, compId 5 and customerId 20 give "5" and "1120".
		String floderPath = KSUtil.getPromptingString(Messages.sf_menu_address, myInfo().getBaseCompId() + "",(myInfo().getBaseCustomerId()+1100)+"");
		String imagePath = Httptools.getUploadFileUrl()+floderPath+imageName;
		if(messagePanel.isEnabledState()){
			
			StringBuffer contentBuf = new StringBuffer();
			contentBuf.append("<img");//表情
			contentBuf.append(" src=\"").append(imagePath);
			contentBuf.append("\"/>");
			KSStyleText ksStyleText = messagePanel.getInputText();
			ksStyleText.append(contentBuf.toString());
			ksStyleText.setSelection(KSUtil.getString(ksStyleText.getText()).length());//设置光标
			
		}else{
			IMessageEditor editor = messagePanel.getEditor();
			boolean flag = editor.insertImageUrl(imagePath);
			PrintInfoUtil.print("\u81ea\u5b9a\u4e49\u8868\u60c5URL\uff1a"+ imagePath+ "  execute\uff1a"+flag);
		}
	}
	

	
	/**
	 * 编辑器获取焦点及光标移至末尾
	 */
	public void focusEditorDefault(){
		focusEditor(true);
	}

	/**
	 * 编辑器获取焦点
	 */
	public void focusEditor(boolean moveToLast){
		if(messagePanel.isEnabledState()){
			messagePanel.getInputText().setFocus();
		}else{
			IMessageEditor editor = messagePanel.getEditor();
			editor.forceFocus();//编辑器获取焦点，使光标继续在编辑器光标位置闪烁
			if(moveToLast){
				editor.moveCaretToEnd();
			}
		}
	}

	/**
	 * 编辑器获取焦点及光标移至末尾
	 */
	public void scheduleFocus(){
		// A negative delay cancels any pending run of this same Runnable, and the next call
		// schedules it again 50 ms later. Repeated calls therefore collapse into one focus.
		Display.getDefault().timerExec(-1, getFocusRunnable());
		Display.getDefault().timerExec(50, getFocusRunnable());
	}

	/**
	 * 获取编辑器聚焦Runnable
	 * @return
	 */
	private Runnable focusRunnable;
	/**
	 * The instance is cached because the cancel in scheduleFocus only matches the identical
	 * Runnable.
	 */
	private Runnable getFocusRunnable(){
		if(focusRunnable==null){
			focusRunnable=new Runnable() {
				public void run() {
					IMessageEditor editor = messagePanel.getEditor();
					if(null != dialogList) {
						dialogList.forceFocus();
					}
					editor.focusToEnd();// 编辑器获取焦点及光标移至末尾
				}
			};
		}
		return focusRunnable;
	}
	
	/**
	 * 获取会话展示模式
	 * @return
	 */
	public int getDisplayCount(){
		return this.viewMode;
	}
		
	/**
	 * 发送震屏
	 */
	public void sendFlitterWindows(){
		
		if(currentRecId==null){
			return;
		}
		
		Job sendFlitter=new Job("sendFlitterWindows") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//发送震屏
				SocketCtrl.getInstance().sendShake(currentRecId, flitterMode);
				return Status.OK_STATUS;
			}
		};
		
		sendFlitter.schedule();
		
	}
	
	/**
	 * 发送服务值
	 */
	public void sendServiceValue(){
		
		if(currentRecId==null){
			return;
		}
		
		Job sendServiceValue=new Job("sendServiceValue") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//发送服务评价
				SocketCtrl.getInstance().sendServiceEvaluation(currentRecId);
				return Status.OK_STATUS;
			}
		};
		
		sendServiceValue.schedule();
		
	}
}
