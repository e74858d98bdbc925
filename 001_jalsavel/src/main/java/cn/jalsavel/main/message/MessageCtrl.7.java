package cn.jalsavel.main.message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class MessageCtrl extends MessagePantCtrl{
	
	private KSDialogList dialogList;
	
	/**
	 * 为1时同步更新聊天记录面板
	 */
	private int viewMode = 5;
	
	/**
	 * 所有客服的离线状态
	 */
	private Map<Integer,Integer> customerOffLineMap = new ConcurrentHashMap<Integer,Integer>();
	/**
	 * 重新发送消息至访客
	 * @param localId 本地消息编号
	 */
	public void resendMessageToVisitor(final Long localId){
		if(localId==null||"".equals(localId)) return;
		Job job = new Job("reSendMessageToVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					SocketCtrl.getInstance().setIdleSeconds(1);
					final Integer baseCustomerId = myInfo().getBaseCustomerId();
					final String baseNickName = myInfo().getBaseNickName();
					String differSeconds = ResourceInterface.myDao.getDifferSeconds();
					// Send time is local time shifted by the stored second offset, e.g. "30" gives
					// now plus 30000 ms. A non-numeric value throws, lands in the catch below, and
					// nothing is sent.
					final Date date = new Date(new Date().getTime() + Long.parseLong(differSeconds) * 1000);
					// currentRecId is read when the job runs, not when it was scheduled, so this
					// lookup and the update below use whatever conversation is current at that
					// moment.
					final TdDialogRecordForm rec = localDBService.getDialogRecord(currentRecId,localId,2);
					if (rec==null) {
						return Status.OK_STATUS; 
					}
					Long recId = rec.getRecId();
					if (recId==null) {
						return Status.OK_STATUS;
					}
					final TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(recId);
					if(visitorInfo!=null&&NumberUtils.isEqualsInt(visitorInfo.getCurStatus(), 1)){
						//修改本次回话消息数据
						localDBService.updateResendRecord(currentRecId,localId);
						// viewMode starts at 5, so these panel updates and the error prompt run
						// only where it has been set to 1.
						if(viewMode==1){
							Display.getDefault().syncExec(new Runnable(){
								public void run() {
									//控制页面的消息状态图标
									messagePanel.getRecordPanel().executeScript("delReSendMsg('"+localId+"')");
								}
							});
						}
						String reSendContent = rec.getRecContent();
						HashMap<String, Object> msgContents = new HashMap<String, Object>();
						msgContents.put("content",reSendContent);
						msgContents.put("addLocalId",localId);
						msgContents.put("checkLocalId",localId);
						
						final MessageBean msgBean = new MessageBean();
						msgBean.setActionType(1);
						msgBean.setSenderId(baseCustomerId);
						msgBean.setSenderName(baseNickName);
						msgBean.setSiteId(visitorInfo.getSiteId());
						msgBean.setReceiverIds(new String[]{recId.toString()});
						msgBean.setSendTime(date);
						msgBean.setLanguageType(KSUtil.getNowTimeString());
						/**
						 * 重新发送消息="发送消息+本地编号"
						 */
						msgBean.setMsgType(69);
						// The map goes out with the socket send; the bean is then switched to the
						// plain text so the local save and the chat HTML below see the text, not
						// the map.
						msgBean.setMsgContent(msgContents);
						MainClient.getInstance().sendMessage(msgBean);
						msgBean.setMsgContent(reSendContent);
						SocketCtrl.getInstance().saveLocalToVisitor(recId,msgBean,false);
						if(viewMode==1){
							Display.getDefault().syncExec(new Runnable(){
								public void run() {
									//向聊天记录中添加消息
									String html = HtmlUtil.parseHtmlMessage2Div(msgBean,2);
									messagePanel.getRecordPanel().appendMessage(html);
								}
							});
						}
					}else{
						if(viewMode==1){
							Display.getDefault().syncExec(new Runnable(){
								public void run() {
									KSPromptDialog.showInfoShort(verShell , Messages.message_send_resend_err);
								}
							});
						}
					}
				} catch (Throwable e) {
					// The job always returns OK; failures are only logged.
					PrintInfoUtil.print("重新发送消息给访客",new ClientException(9600,e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 发送截图
	 * @param screenshotMsg 截图消息
	 * @param allSelectedFileName 要发送的图片全名
	 */
	public void sendScreenshot(final MessageBean screenshotMsg, final List<String> allSelectedFileName) {
		if(currentRecId==null) return;
		//判断当前visitor是否在访客列表中
		TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(currentRecId);
		if(visitorInfo==null){
			//判断当前visitor是否在最近访客列表中
			BaseVisitorInfoForm reVisitor = getLastVListInfo(currentRecId);
			if(reVisitor==null) return;
		}
		KSArrowBtn sendBtn = messagePanel.getSendArrow();
		// A disabled send button blocks sending; a missing one does not.
		if(sendBtn!=null&&!sendBtn.getEnabled()) return;
		Job job = new Job("sendFile") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					// Receiver ids are cleared before the bean's properties are copied, so they
					// are not posted. The puts after putAll override bean values with the same
					// keys.
					screenshotMsg.setReceiverIds(null);
					paramMap.putAll(new BeanMap(screenshotMsg));
					paramMap.put("msgType", 10);
					paramMap.put("recId",currentRecId);
					paramMap.put("isNewMsgType",true);
					Object sendFileLog = Httptools.sendFileToBS("oc_vc_sendimg", allSelectedFileName, paramMap);
					//检查返回信息
					if(allSelectedFileName!=null&&allSelectedFileName.size()>0&&sendFileLog instanceof KsMessage){
						KsMessage ksMessage  = (KsMessage)sendFileLog;
						// Code 8 carries a JSON array string whose entries hold "md5" and
						// "filePath".
						if(ksMessage.getCode()==8){
							String sendFileInfo = (String)ksMessage.getBean();
							if(!cn.jalsavel.utils.StringUtils.isEmpty(sendFileInfo)){
								JSONArray array = JSONArray.fromObject(sendFileInfo);
								Set<File> files = new HashSet<File>();
								for (String fileName : allSelectedFileName) {
									files.add(new File(fileName));
								}
								for (Iterator it = array.iterator(); it.hasNext();) {
									JSONObject json = (JSONObject)it.next(); 
									Object md5 = json.get("md5");
									if(md5!=null){
										List<UploadFile> uls = uploadCache.get(md5);
										if(uls!=null){
											for (UploadFile uf : uls) {
												
												// Removing from the set lets each selected file
												// stamp at most one cached entry across all md5
												// keys. File equality is by path.
												if(files.remove(uf.file)){
													uf.uploadTime = new Date();
													uf.filePath = (String)json.get("filePath");
												}
											}
										}
									}
								}
								// Above 500 md5 keys, entries stamped over an hour ago (3600000
								// ms) are dropped. Entries never stamped keep their place. Keys
								// left with empty lists are removed.
								if(uploadCache.size()>500){
									Set<String> md5s = new HashSet<String>(uploadCache.keySet());
									long tm = System.currentTimeMillis()-3600000;
									for(String md5:md5s){
										List<UploadFile> uls = uploadCache.get(md5);
										if(uls!=null&&uls.size()>0){
											// The index advances only when nothing was removed,
											// since removal shifts the next entry into place.
											for(int i=0;i<uls.size();){
												UploadFile uf = uls.get(i);
												if(uf.uploadTime!=null&&uf.uploadTime.getTime()<tm){
													uls.remove(i);
												}else{
													i++;
												}
											}
										}
										if(uls==null||uls.size()==0){
											uploadCache.remove(md5);
										}
									}
									
								}
							}
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("发送消息 - 发送截图",new ClientException(9600,e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	private static class UploadFile{
		private File file;
		private String fileName;
		private String filePath;
		private Date uploadTime;
	}
	/** 按md5缓存的上传文件 */
	private static Map<String,List<UploadFile>> uploadCache = new ConcurrentHashMap<String, List<UploadFile>>();
	/**
	 * 发送消息给同事
	 * @param content 消息内容
	 * @param colleagueIds 接收消息的同事编号
	 */
	public void sendMessageToColleague(final String content,final List<Integer> colleagueIds) {
		// The current record id doubles as the colleague id; it is used only when no id list is
		// given.
		final Integer colleagueId = KSUtil.getInteger(currentRecId+"");
		PrintInfoUtil.print("发送消息 - 发送消息给同事(只需发送) colleagueId:"+colleagueId+"  customerOffLineMap:"+customerOffLineMap);
		Job job = new Job("sendMessageToColleager") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<Integer,Integer> customerStatus = new HashMap<Integer, Integer>();
					if(colleagueIds==null&&colleagueId!=null){
						if(customerOffLineMap.containsKey(colleagueId)){
							// Colleagues in customerOffLineMap and those with no cached info both
							// get status 4; the rest get their cached base status.
							customerStatus.put(colleagueId, 4);
						}else{
							Integer status =4;
							BaseCustInfoForm cust = localMemoryService.getCustomerInfo(colleagueId);
							if(cust!=null){
								status = cust.getBaseStatus();
							}
							customerStatus.put(colleagueId, status);
						}
					}else if(colleagueIds!=null){
						for (Integer colleagueId : colleagueIds) {
							if(customerOffLineMap.containsKey(colleagueId)){
								customerStatus.put(colleagueId, 4);
							}else{
								Integer status =4;
								BaseCustInfoForm cust = localMemoryService.getCustomerInfo(colleagueId);
								if(cust!=null){
									status = cust.getBaseStatus();
								}
								customerStatus.put(colleagueId, status);
							}
						}
					}
					SocketCtrl.getInstance().sendColleagueMessage(content,customerStatus);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							//刷新聊天页面
							refreshRecordView();
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print("发送消息 - 发送消息给同事(只需发送)",new ClientException(9600,e));
				}
				
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 发送文件消息服务器端
	 * @param baseVisitor 访客信息
	 * @param filePath 文件路径
	 * @param fileType 文件类型
	 */
	public void sendFileMessage(BaseVisitorInfoForm baseVisitor,final String filePath,final String fileType) {
		if(currentRecId==null) return;
		if (baseVisitor == null) {
			baseVisitor = localMemoryService.getVisitorInfo(currentRecId);
		}
		if(baseVisitor==null) {
			//不在访客名单中时取最近访客列表中的信息
				baseVisitor = getLastVListInfo(currentRecId);
				if(baseVisitor==null){ return ;}
				localFileService.saveVisitorRecord(myInfo().getBaseCompId(), baseVisitor.getBaseRecId());
		}
		final Map<String, Object> params =  new HashMap<String, Object>();
		// siteId and languageType go only with a TdVisitorInfoForm. A null siteId is posted as the
		// text "null".
		if(baseVisitor instanceof TdVisitorInfoForm){
			TdVisitorInfoForm visitorInfo = (TdVisitorInfoForm)baseVisitor;
			Integer siteId = visitorInfo.getSiteId();
			String languageType = visitorInfo.getLanguage();
			params.put("siteId", siteId+"");
			params.put("languageType", languageType);
		}
		final Long recId = baseVisitor.getBaseRecId();
		params.put("recId", recId + "");
		
		Job job = new Job("sendFile") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					params.put("senderName", myInfo().getBaseNickName());
					//设置是否是新消息类型
					params.put("isNewMsgType", true);
					// A fresh time string per send serves as the local message id.
					params.put("localId", KSUtil.getNowTimeString());
					// Only "voice" picks the voice endpoint; any other type, null included, goes
					// as a file.
					if("voice".equals(fileType)){
						Httptools.sendFileToBS("oc_vc_sendvoice", filePath, params);
					}else{
						Httptools.sendFileToBS("oc_vc_sendfile", filePath, params);
					}
				} catch (final Throwable e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							KSPromptDialog.showExceptionDefault(verShell, e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 按配置追加字体样式的span标签
	 * @param builder 内容
	 */
	private void appendFontStyle(StringBuilder builder) {
		String fontFamily = myDao.getStringConfigValue("e_ts_f");
		Integer sizeIndex = myDao.getIntegerConfigValue("e_ts_s");
		String fontColor = myDao.getStringConfigValue("e_ts_c");
		boolean bold = myDao.getBooleanConfigValue("e_ts_b");
		boolean italic = myDao.getBooleanConfigValue("e_ts_i");
		boolean underline = myDao.getBooleanConfigValue("e_ts_u");
		//字号序号对应的像素大小
		int fontSize = 14;
		if (sizeIndex != null && sizeIndex.intValue() > -1) {
			if (sizeIndex.intValue() == 0) {
				fontSize = 9;
			} else if (sizeIndex.intValue() == 1) {
				fontSize = 10;
			} else if (sizeIndex.intValue() == 2) {
				fontSize = 12;
			} else if (sizeIndex.intValue() == 3) {
				fontSize = 14;
			} else if (sizeIndex.intValue() == 4) {
				fontSize = 16;
			} else if (sizeIndex.intValue() == 5) {
				fontSize = 18;
			} else if (sizeIndex.intValue() == 6) {
				fontSize = 24;
			} else if (sizeIndex.intValue() == 7) {
				fontSize = 36;
			}
		}
		builder.append(" <span style=\"");
		// Only an empty string skips the rule; a null value is appended as the text null.
		if (!"".equals(fontFamily)) {
			builder.append(" font-family:").append(fontFamily).append(";");
		}
		builder.append(" font-size:").append(fontSize).append("px ;");
		if (!"".equals(fontColor)) {
			builder.append(" color:").append(fontColor).append(";");
		}
		if (bold) {
			builder.append(" font-weight:bold").append(";");
		}
		if (italic) {
			builder.append(" font-style:italic").append(";");
		}
		if (underline) {
			builder.append(" text-decoration:underline").append(";");
		}
		// E.g. index 2 with bold only gives ` <span style=" font-size:12px ; font-weight:bold; "
		// />`.
		builder.append(" \" />");
	}
	
	/**
	 * 获取编辑器内容对象
	 * @param cmd 命令
	 * @return 编辑器内容
	 */
	public String getEditorContent(KsCommCommand cmd){
		//Chrome下只执行编辑器命令,不返回内容
		if(ErrorUtil.isGoogleChrome()){
			messagePanel.getEditor().getContent(cmd);
			return "";
		}
		String editContent = "";
		boolean enabledState = messagePanel.isEnabledState();
		// When enabled, the plain input box is the source; otherwise the editor's result is cast
		// to String.
		if(enabledState) {
			editContent = messagePanel.getInputText().getText();
		}else{
			Object content = messagePanel.getEditor().getContent(cmd);
			return (String)content;
		}
		return editContent;
	}
	
	/**
	 * 清空输入编辑器里面的内容 */
	public boolean clearInput(){
		if(messagePanel.isEnabledState()){
			messagePanel.getInputText().setText("");
			return true;
		}else{
			return messagePanel.getEditor().clearContent();
		}
	}
	/**
	 * 编辑按钮键监听
	 * @param keyCode
	 */
	public boolean handleEditorKey(int keyCode){
		// Only key codes 13 and 17 reach the editor; every other key reports false.
		if((keyCode==13)||(keyCode==17)){
			return messagePanel.getEditor().handleKey(keyCode);
		}
		return false;
	}
	
	/**
	 * 插入文本,例如插入快捷短语等
	 */
	public void insertText(String content) {
		messagePanel.getEditor().insertText(content);
		focusEditor();
	}
	
	/**编辑器获取焦点*/
	private void focusEditor() {
		IMessageEditor editor = messagePanel.getEditor();
		editor.setFocus();
		editor.forceFocus();
	}
	
	/**
	 * 编辑器字体大小
	 * @param sizeIndex
	 */
	public void setFontSizeIndex(int sizeIndex) {
		messagePanel.getEditor().setFontSizeIndex(sizeIndex);
		focusEditor();
	}
	
	/**应用默认字体大小*/
	public void applyDefaultFontSize() {
		// With no configured value the size is 14.
		String size = KSUtil.getString(NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"), 14));
		setFontSize(size);
	}
	
	/**设置编辑器及聊天记录的字号*/
	public void setFontSize(String fontSize) {
		messagePanel.getEditor().setFontSize(fontSize);
		messagePanel.getRecordPanel().setFontSize(fontSize);
	}
	
	/**设置字体颜色*/
	public void setFontColor(RGB color) {
		messagePanel.getEditor().setFontColor(color);
		// Focus goes to the dialog list, not the editor as in the other style setters.
		dialogList.setFocus();
	}
	
	/**
	 * 打印编辑器内容
	 */
	public void logEditorHtml(){
		if(KS.isconoleShow){
			Object context = messagePanel.getEditor().evaluate(" return editor.outerHTML;");
			KSIssueLogUtil.getInstance().print(" editor.outerHTML:"+context);
		}
		
	}

	/**设置黑体*/
	public void setBold(boolean state) {
		messagePanel.getEditor().setBold(state);
		focusEditor();
	}

	/**设置斜体*/
	public void setItalic(boolean state) {
		messagePanel.getEditor().setItalic(state);
		focusEditor();
	}

	/**设置下滑线*/
	public void setUnderline(boolean state) {
		messagePanel.getEditor().setUnderline(state);
		focusEditor();
	}
	/**
	 * 将文本中类似于http:url转换为html中的超链接<br>
	 * 1. 不替换链接内容<br>
	 * 2. 不验证url的正确性 
	 * @param content
	 */
	private String wrapUrlsInAnchors(String content){
		StringBuilder message = new StringBuilder(content);
		try {
			// Text under 7 characters is returned unchanged.
			if(content==null||content.length()<7) return content;

			int i=0;//当前字符索引号
			int noAhref=0;//大于0表示当前字符在<a></a>之间
			char c;//当前处理的字符
			StringBuffer sb = new StringBuffer();//当前字符串
			// Plain text is scanned for links only when a '<' follows it; text after the last tag
			// stays as it is.
			while(i<message.length()){
				c=message.charAt(i);
				if(c=='<'){
					if(sb.length()>0){
						//在找到'<'之前如果已经累积到一定数量的字符串，有可能是'http://'等超链接
						Pattern httpPattern = Pattern.compile("(?ims)(((http|ftp|https)://)|www\\.)+([\\w/.?&#+-]+)"); //超链接的正则式
						Matcher link = httpPattern.matcher(sb.toString());//是否超链接

						int oldSbLen = sb.length();
						sb.setLength(0);
						String ascs = sb.toString();
						while(link.find()){//如果匹配超链接
							if(link.group(2)!=null){
								link.appendReplacement(sb,"<a href=\"$0\" target=\"_blank\">$0</a>");
							}else{
								link.appendReplacement(sb,"<a href=\"http://$0\" target=\"_blank\">$0</a>");
							}
						}
						link.appendTail(sb);
						message.replace(i-oldSbLen, i, sb.toString());//替换
						// E.g. 13 buffered characters replaced by 60 move the index forward by 47,
						// so it lands on the '<'.
						i=i-oldSbLen+sb.length(); //此时需要重新调整索引位置
					}
					sb.setLength(0);
					sb.append(c);//将‘<’追加
					int tagEnd = i+1;
					//找到tag结束
					while((c=message.charAt(tagEnd++))!='>'){
						sb.append(c);
					}
					sb.append(c);//将‘>’追加
					String tag = sb.toString();
					//检查是不是标签<a   或 </a>
					if(tag.matches("(?ims)<\\s*a\\s.*>")){
						//匹配<a
						noAhref++;
						Pattern aPattern = Pattern.compile("(?ims) target=(.*?)([ >])");
						Matcher aMatcher = aPattern.matcher(tag);
						if(aMatcher.find()){
							sb.setLength(0);
							aMatcher.appendReplacement(sb," target=\"_blank\"");
							sb.append( aMatcher.group(2));
							aMatcher.appendTail(sb);
							String ret = sb.toString();
						}else{
							sb.deleteCharAt(sb.length()-1).append(" target=\"_blank\">");
						}
					}else if(tag.matches("(?ims)<\\s*/\\s*a\\s*>")){
						//匹配</a>
						noAhref--;
					}
					message.replace(i, tagEnd, sb.toString());//替换
					// The tag is written back and the index skips past it.
					i+= sb.length();
					sb.setLength(0);
				}else{
					// Characters inside an anchor are skipped without buffering.
					if(noAhref>0){
						//如果大于0即noAhref<a>中
						++i;
					}else{
						sb.append(c);
						++i;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("转换链接地址",e);
		}
		return message.toString();
	}
	
	/**
	 * 将文本中类似于http:url转换为html中的超链接(逐字符处理)<br>
	 * 1. 不替换链接内容<br>
	 * 2. 不验证url的正确性 
	 * @param content
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private String wrapUrlsInAnchorsByChar(String content){
		if(content==null||content.length()<7) return content;
		StringBuilder message = new StringBuilder(content);

		int noAhref=0;//大于0表示当前字符在<a></a>之间
		char c;//当前处理的字符
		char tagChar;//标签中的字符
		StringBuffer sb = new StringBuffer();//当前字符串
		for (int i = 0; i < message.length(); i++) {
			c=message.charAt(i);
			Pattern httpPattern = Pattern.compile("(?ims)(((http|ftp|https)://)|www\\.)+([\\w/.?&#+-]+)"); //超链接的正则式
			Matcher link = httpPattern.matcher(sb.toString());//是否超链接

			int oldSbLen = sb.length();
			sb.setLength(0);
			String ascs = sb.toString();
			while(link.find()){//如果匹配超链接
				if(link.group(2)!=null){
					link.appendReplacement(sb,"<a href=\"$0\" target=\"_blank\">$0</a>");
				}else{
					link.appendReplacement(sb,"<a href=\"http://$0\" target=\"_blank\">$0</a>");
				}
			}
			link.appendTail(sb);
			message.replace(i-oldSbLen, i, sb.toString());//替换
			i=i-oldSbLen+sb.length(); //此时需要重新调整索引位置
			sb.setLength(0);
			sb.append(c);//将当前字符追加
			int tagEnd = i+1;
			//找到tag结束
			while((tagChar=message.charAt(tagEnd++))!='>'){
				sb.append(tagChar);
			}
			sb.append(tagChar);//将‘>’追加
			String tag = sb.toString();
			//检查是不是标签<a   或 </a>
			if(tag.matches("(?ims)<\\s*a\\s.*>")){
				//匹配<a
				noAhref++;
				Pattern aPattern = Pattern.compile("(?ims) target=(.*?)([ >])");
				Matcher aMatcher = aPattern.matcher(tag);
				if(aMatcher.find()){
					sb.setLength(0);
					aMatcher.appendReplacement(sb," target=\"_blank\"");
					sb.append( aMatcher.group(2));
					aMatcher.appendTail(sb);
					String ret = sb.toString();
			}else{
				sb.deleteCharAt(sb.length()-1).append(" target=\"_blank\">");
			}
			}else if(tag.matches("(?ims)<\\s*/\\s*a\\s*>")){
				//匹配</a>
				noAhref--;
			}
		
			message.replace(i, tagEnd, sb.toString());//替换
			i+= sb.length();
			sb.setLength(0);
			sb.append(c);
		}
		return message.toString();
	}	
	
}
