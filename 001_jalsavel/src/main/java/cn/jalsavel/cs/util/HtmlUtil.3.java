package cn.jalsavel.cs.util;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcRobotRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.RandomUtils;

public class HtmlUtil implements ResourceInterface{

	
	private static LocalDBMicroImpl localMicroIml;
	/**
	 * 解析html消息
	 */
	@SuppressWarnings("unchecked")
	public static String parseHtmlMessage2Div(Object o,Integer dialogType,String boundCsId,BaseVisitorInfoForm visitor){
		if(o == null){return "";}
		if(dialogType == null){dialogType = 0;}
		StringBuilder html = new StringBuilder();
		html.append("");
		String dialogName  ="";
		String timeString  = "";
		Date sendTime = null;
		String content = "";
		String recordId = "";
		
		//为0表示内容已转译，不再转义其中的html标签
		int IsNeedClearFonts = 1;
		//为1时问题标题不添加查看答案的点击事件
		int isQuestion=0;
		Long online_recId =null;
		Long msgRecId = null;
		Long begTime=null;
		Integer customerId=null;
		String contentType=null;
		Integer msg_type = null;
		Long chatRecId = null;
		int status = 13;
		if(o instanceof OcColleagueDialogRecordForm){
			OcColleagueDialogRecordForm record = (OcColleagueDialogRecordForm) o;
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName =setLinkman(dialogType,record.getSenderName());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			timeString = KSUtil.dateToTimestampString(record.getSendTime());
			sendTime = record.getSendTime();
			content = KSUtil.getString(record.getRecContent());
		}else if(o instanceof TdDialogRecordForm){//转移记录
			TdDialogRecordForm record = (TdDialogRecordForm) o;
			msg_type = record.getMsgType();
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName =setLinkman(dialogType,record.getSender());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			msgRecId = record.getRecId();
			timeString = KSUtil.dateToTimestampString(record.getAddTime());
			sendTime = record.getAddTime();
			content = KSUtil.getString(record.getRecContent());
			recordId = (record.getLocalId() != null) ? String.valueOf(NumberUtils.object2long(record.getLocalId())) : "";
			status = (record.getLocalStatus() != null) ? record.getLocalStatus() : 13 ;
			
			if(dialogType==2 || dialogType==9){
				online_recId=record.getRecId();
				begTime=record.getAddTime().getTime();
				customerId=record.getCustomerId();
				if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(record.getSubType())){
					content = showGreetings(online_recId,content);
				}
			}else if(dialogType==5){
				begTime=record.getAddTime().getTime();
				customerId=record.getCustomerId();
				online_recId=record.getRecId();
			}else if(dialogType==11){
				customerId=record.getCustomerId();
			}
			chatRecId = record.getRecId();
			String src="";
			if(null!=visitor){
				src = setPhoneLink(visitor.getBaseRecId(),dialogType,content,null);
			}else{
				src = setPhoneLink(record.getRecId(),dialogType,content,null);
			}
			content = parseJRTTEmotionsMap(src);
		}else if(o instanceof OcHdDialogRecordForm){
			OcHdDialogRecordForm record = (OcHdDialogRecordForm) o;
			msg_type = record.getMsgType();
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName =setLinkman(dialogType,record.getSender());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			recordId = KSUtil.getString(record.getId());
			msgRecId = record.getRecId();
			timeString = KSUtil.dateToTimestampString(record.getAddTime());
			sendTime = record.getAddTime();
			content = KSUtil.getString(record.getRecContent());
			String src="";
			if(null!=visitor){
				src = setPhoneLink(visitor.getBaseRecId(),dialogType,content,boundCsId);
			}else{
				src = setPhoneLink(record.getRecId(),dialogType,content,boundCsId);
			}
			if(dialogType == 2){
				online_recId=record.getRecId();
				begTime=record.getAddTime().getTime();
				customerId=record.getCustomerId();
				if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(record.getSubType())){
					src = showGreetings(online_recId,src);
				}
			}else if(dialogType == 5){
				begTime=record.getAddTime().getTime();
				customerId=record.getCustomerId();
				online_recId=record.getRecId();
			}else if(dialogType == 11){
				customerId=record.getCustomerId();
			}
			chatRecId = record.getRecId();
			content = parseJRTTEmotionsMap(src);
		}else if (o instanceof MessageBean) {//手机端 的消息
			MessageBean msg = (MessageBean) o;
			msg_type =msg.getMsgType();
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName = setLinkman(dialogType,msg.getSenderName());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			timeString = KSUtil.dateToTimestampString(msg.getSendTime());
			sendTime=msg.getSendTime();
			content = KSUtil.getString(msg.getMsgContent());
			if(KSUtil.isEmpty(msg.getMsgId())){
				recordId = msg.getLanguageType();
			}else{
				recordId = msg.getMsgId();
			}
			status = 12;
			if(dialogType == 1){//坐席设置电话链接
				content = setPhoneLink(NumberUtils.object2Long(msg.getSenderId()),dialogType,content,null); 
				msgRecId = getMsgRecId(msg,msg.getReceiverIds());
			}else if(dialogType == 4){
				Long msgId = NumberUtils.object2Long(msg.getMsgId());
				if(msgId!=null){
					recordId = String.valueOf(msgId);
				}
			}else if(dialogType == 2 || dialogType == 9){
				online_recId=getMsgRecId(msg,msg.getReceiverIds());
				msgRecId = online_recId;
				customerId=NumberUtils.object2Integer(msg.getSenderId());
				begTime= msg.getSendTime().getTime();
				if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(msg.getSubType())){
					content = showGreetings(online_recId,content);
				}
			}else if(dialogType == 5){
				begTime= msg.getSendTime().getTime();
				customerId=NumberUtils.object2Integer(msg.getSenderId());
				online_recId=getMsgRecId(msg,msg.getReceiverIds());
			}else if(dialogType == 11){
				customerId=NumberUtils.object2Integer(msg.getSenderId());
			}
			content = parseJRTTEmotionsMap(content);
			chatRecId = getMsgRecId(msg,msg.getReceiverIds());
		}else if(o instanceof OcRobotRecordForm){//机器人问答记录
			OcRobotRecordForm record = (OcRobotRecordForm) o;
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName = setLinkman(dialogType,record.getSender());
			}else{
				dialogName = KSUtil.getString(record.getSender());
			}
			timeString = KSUtil.dateToTimestampString(record.getAddTime());
			sendTime=record.getAddTime();
			content = KSUtil.getString(record.getContent());
			dialogType = KSUtil.isTrue(record.getIsRobot())?5:1;
			isQuestion=1;
			msgRecId = record.getRecId();
		}else if(o instanceof SdkTdDialogRecordForm){
			SdkTdDialogRecordForm record = (SdkTdDialogRecordForm) o;
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName = setLinkman(dialogType, record.getSenderName());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			if(dialogType==2 || dialogType == 9){
				online_recId=record.getRecId();
				begTime=record.getAddTime().getTime();
				customerId=NumberUtils.object2Integer(record.getSenderId());
			}else if(dialogType == 5){
				begTime=record.getAddTime().getTime();
				online_recId=record.getRecId();
				customerId=NumberUtils.object2Integer(record.getSenderId());
			}else if(dialogType == 11){
				customerId=NumberUtils.object2Integer(record.getSenderId());
			}

			timeString = KSUtil.dateToTimestampString(record.getAddTime());
			sendTime = record.getAddTime();
			content = KSUtil.getString(record.getRecContent());
			recordId = (record.getLocalId() != null) ? String.valueOf(NumberUtils.object2long(record.getLocalId())) : "";
			status = (record.getLocalStatus() != null) ? record.getLocalStatus() : 13 ;
			content = resolveSDKMessage(record, content);
			chatRecId = record.getRecId();
			content=checkWxEmotions(content).replace("\n", "<br/>");
			if(dialogType == 1){//坐席设置电话链接
				content = setPhoneLink(null!=visitor?visitor.getBaseRecId():record.getRecId(),dialogType,content,null); 
			}
			msgRecId = record.getRecId();
		}else if(o instanceof WxDialogRecordForm){//微信 消息
			if(null==localMicroIml){
				localMicroIml = LocalDBMicroImpl.getInstance();
			}
			WxDialogRecordForm record = (WxDialogRecordForm) o;
			dialogType = record.getRecType();
			Long current_rec = record.getRecId();
			msgRecId = current_rec;
			recordId = KSUtil.getString(record.getLocalId());
			if(visitor==null){
				visitor = localMicroIml.findVisitorByRecId(current_rec);
			}
			
			if(dialogType == 1){//坐席设置电话链接
				if(null!=visitor && !NumberUtils.isEqualsInt(visitor.getIsRoom(), 1)){
					String nick_name =visitor.getBaseVisitorName();
					dialogName = KSUtil.isNotEmpty(nick_name)?nick_name:dialogName;
				}else{
					dialogName = record.getSender(); 
				}
				dialogName = setLinkman(dialogType,dialogName);
			}else{
				if(dialogType==3){
					dialogName = KSUtil.getString(record.getSender());
				}else{
					dialogName = getSenderName(o, dialogType);
				}
			}
			chatRecId = record.getRecId();
			timeString = KSUtil.dateToTimestampString(record.getSendTime());
			sendTime = record.getSendTime();
			content = KSUtil.getString(record.getContent());
			
			//自动回复(微客服图文、图片、文字回复等)
			if(NumberUtils.isEqualsInt(dialogType, 12) && content.startsWith("{") && content.endsWith("}")){
				try{
					JSONObject json = JSONObject.fromObject(content);
					content = KSMicroCtrl.getInstance().buildMessageHtml(json,record.getRecId(),record.getSendTime());
					dialogName = "自动发送【"+json.getString("replyType")+"】";
				}catch(Exception e){
					PrintInfoUtil.print("自动回复(微客服图文、图片、文字回复等)",e);
				}
			}
			
			String channel = "";
			boolean isText_Msg = false;
			Date time = record.getSendTime();
			if(content.startsWith("<xml>")){
				Map<String,String> map = analyzeWxXml2Map(content);
				String msgType = map.get("MsgType");
				if("text".equals(msgType)){
					content = map.get("Content");
					isText_Msg = true;
					if(dialogType == 1){//坐席设置电话链接
						//颜色化标签
						String taliog_content=KSStringUtil.colorTagTialogue(current_rec,content);
						//不为null则表示有转译，则不需要二次转译
						if(taliog_content!=null){
							IsNeedClearFonts = 0;
							content=taliog_content;
						}
					}
				}else if("image".equalsIgnoreCase(msgType)){
					String url = map.get("PicUrl");
					String picUrl = url;
					String fileName = map.get("MediaId")+".jpg";
					if(checkWxTimeOver(time)){
						url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+fileName;
					}else{
						url = loadMicroimg(url, time,map.get("MediaId"),recordId);
					}
					StringBuffer bf = new StringBuffer();
					bf.append("<a href=\"javascript:void(0);\" \"target=\"_blank\" > ");
					//给img标签增加下载失败时触发的reloadImg()事件
					bf.append("<img  onerror=\"reloadImg(this);\" "+" style=\"width:360px;\"  onload=\"imgRefreshSize(this);\"  src=\"").append(StringEscapeUtils.escapeHtml(url));
					bf.append("\"/> </a>");
					content = bf.toString();
				}else if("voice".equalsIgnoreCase(msgType)){
					String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+map.get("MediaId")+".mp3";
					String str_voice = Httptools.getBsHost()+"/images/weixin/voice.jpg";
					content = "<img src=\""+str_voice+"\" onclick=\"playVoice(this,'"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url))+"');return;\" id=\""+StringEscapeUtils.escapeHtml(map.get("MediaId"))+"\" onmouseover=\"playOver(this)\" onmouseout=\"playOut(this)\" onmousedown=\"playDown(this)\" style=\"margin-top:5px;\"/>";
					//如果为语音且语音转换不为空，则显示语音转换后的内容
					String text = org.apache.commons.lang.StringUtils.trimToNull(map.get("Recognition"));
					if(text!=null){
						content = content + StringEscapeUtils.escapeHtml(text);						
					}
				}else if("video".equalsIgnoreCase(msgType)){
					String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+map.get("MediaId")+".mp4";
					String thumbMediaId = org.apache.commons.lang.StringUtils.trimToNull(map.get("ThumbMediaId"));
					String str_video = Httptools.getBsHost()+"/images/weixin/video.jpg";
					if(thumbMediaId!=null){
						str_video = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+map.get("ThumbMediaId")+".jpg";
					}
					content = "<img src=\""+StringEscapeUtils.escapeHtml(str_video)+"\" onclick=\"playVideo(this,'"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url))+"')\" id=\""+StringEscapeUtils.escapeHtml(map.get("MediaId"))+"\"/>";
					contentType = "video";
				}
			}else{
				//JSON格式的回复内容
				if(content.startsWith("{") && content.endsWith("}")){//这里有可能不为json格式 而导致报错
					JSONObject jsonObj = JSONObject.fromObject(content);
					try{
						channel = KSUtil.getString(jsonObj.get("channel"));
						boolean isMsgType = jsonObj.containsKey("msgtype");
						// 微博消息回复解析
						if ("microblog".equals(channel)) {
							String resolve = resolveWeiboMessage(record, jsonObj);
							if (KSUtil.isNotEmpty(resolve)) {
								content = resolve;
							}
						} else if ("qywx".equals(channel)) {
							// 企业微信消息回复解析
							String resolve = resolveQywxMessage(record, jsonObj);
							if (KSUtil.isNotEmpty(resolve)) {
								content = resolve;
							}
						} else if (isMsgType) {
							// 处理msgtype
							String msgtype = jsonObj.getString("msgtype");
							isText_Msg = "text".equals(msgtype);
							if("image".equalsIgnoreCase(msgtype)){
								JSONObject jsonObj1 = jsonObj.getJSONObject("image");
								String mediaId = StringEscapeUtils.escapeHtml(jsonObj1.getString("media_id"));
								String fileName = mediaId+".jpg";
								String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+fileName;
								StringBuffer bf = new StringBuffer();
								bf.append("<a href=\"javascript:void(0);\" \"target=\"_blank\" > ");
								bf.append("<img  onerror=\"reloadImg(this);\"   onload=\"imgRefreshSize(this);\"  src=\"").append(url);
								bf.append("\"  /> </a>");
								content = bf.toString();
							}else if("miniprogrampage".equalsIgnoreCase(msgtype)){
								JSONObject jsonObj1 = JSONObject.fromObject(jsonObj.getString("miniprogrampage"));
								String mediaId = StringEscapeUtils.escapeHtml(KSUtil.getString(jsonObj1.get("url")));
								StringBuffer bf = new StringBuffer();
								bf.append(" <div >");
								bf.append("<div style=\"font-size:14px;border:1px #E8E8E8 solid;position:relative;word-break:break-all;word-wrap:break-word;display:inline-block;padding:8px 12px;word-break:break-all;min-height:14px;width:204px;text-align:left;color:#232323;background-color:#fff;box-sizing:border-box;\"> ");
								bf.append("<div style=\"margin-bottom:6px;white-space:nowrap;text-overflow:ellipsis;-o-text-overflow:ellipsis;overflow: hidden;\">").append(StringEscapeUtils.escapeHtml(KSUtil.getString(jsonObj1.get("title")))).append("</div>");
								bf.append("<div> ");
								bf.append("<a href=\"").append(mediaId).append("\"  target=\"_blank\" ><img style=\"max-width: 100%;margin-bottom: 6px;\" src=\"").append(mediaId);
								bf.append("\" alt=\"\"/> </a>");
								bf.append("</div> ");
								bf.append(" <div style=\"font-size: 12px;color:#B2B2B2;padding-top:5px;border-top:1px solid #EBEBEB;\"><img style=\"vertical-align: middle;margin-right: 4px;\" src=\"http://static.example/images/weixin/miniicon.png\" alt=\"\"/><span style=\"vertical-align: middle; cursor: pointer;\">小程序</span></div>");
								bf.append("</div> ");
								bf.append("</div> ");
								bf.append("</div> ");
								content = bf.toString();
							}else if("voice".equalsIgnoreCase(msgtype)){
								JSONObject jsonObj1 = jsonObj.getJSONObject("voice");
								String mediaId = jsonObj1.getString("media_id");
								String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+mediaId+".mp3";
								String str_voice = Httptools.getBsHost()+"/images/weixin/voice.jpg";
								content = "<img src=\""+str_voice+"\" onclick=\"playVoice(this,'"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url))+"');return;\" id=\""+StringEscapeUtils.escapeHtml(mediaId)+"\" style=\"margin-top:5px;\"/>";
							}else if("video".equalsIgnoreCase(msgtype)){
								JSONObject jsonObj1 = jsonObj.getJSONObject("video");
								String mediaId = jsonObj1.getString("media_id");
								String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+mediaId+".mp4";
								String str_video = Httptools.getBsHost()+"/images/weixin/video.jpg";
								content = "<img src=\""+str_video+"\" onclick=\"playVideo(this,'"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url))+"')\" id=\""+StringEscapeUtils.escapeHtml(mediaId)+"\"/>";
								contentType = "video";
							}
						}else if (jsonObj.containsKey("fileType")){ // 小程序客户消息回复收到图片/语音/文件时 消息体解析，返回文件消息体
							isText_Msg=false;
							String resolve = resolveMiniAppMessage(record, jsonObj);
							if (KSUtil.isNotEmpty(resolve)) {
								content = resolve;
							}
						}else{
							content = Messages.err_1608;
						}
					}catch(Exception e){
							// 解析json错误不作处理
					}
				}
				if(dialogType == 1){//坐席设置电话链接
					//颜色化标签
					String taliog_content=KSStringUtil.colorTagTialogue(current_rec,content);
					//不为null则表示有转译，则不需要二次转译
					if(taliog_content!=null){
						IsNeedClearFonts = 0;
						content=taliog_content;
					}
				}
			}
			if(null!=content && content.length()>0){
				Integer type = record.getRecType();
				if(type==null){
					type = dialogType;
				}
				if(isText_Msg && type!=3 && IsNeedClearFonts!=0){
					content = content.replaceAll("(?ims)<([^<]+>)","&lt;$1");
				}
				content = judgeEmotions(visitor, content,channel).replace("\n", "<br/>");
			}
			
			if(dialogType == 1){//坐席设置电话链接
				Long baseRecId = null;
				if(null!=visitor){
					baseRecId = visitor.getBaseRecId();
					if(KSUtil.isEmpty(boundCsId)){
						boundCsId = KSUtil.getString(visitor.getBaseLastCsIds());
					}
				}else{
					baseRecId = record.getRecId();
				}
				content = setPhoneLink(baseRecId,dialogType,content, boundCsId); 
			}
			if(record.getRecType()!=null){
				dialogType = record.getRecType();
			}
		}
		content=content.replaceAll("src='//", "src='http://");
		content=content.replaceAll("src=\"//", "src=\"http://");
		Pattern p1=Pattern.compile ("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
		Matcher m1=p1.matcher(content);
		
		//当时客服聊天时，如果有图片,而且图片还没有onerror事件的时候需要手动加上，防止图片加载不出导致文本框内聊天不连贯
		if(dialogType == 1 && m1.find() && !content.contains("reloadImg(this)")){
			content = content.replaceAll("(?ims)(<img)([^<>]*?)(>)", "$1 onerror=\"reloadImg(this);\" $2$3");
		}
		
		if(m1.find() && !content.contains("bs/images/emote") &&  !content.contains("imgRefreshSize(this)") && !content.contains("onclick=\"playVoice")){
			content = content.replaceAll("(?ims)(<img)([^<>]*?)(>)", "$1$2 border=\"0\" onload=\"imgRefreshSize(this);\" $3 ");
		}
		String new_content = clearFonts(content);
		String color = "";
		if(dialogType == 5){
			html.append("<div class=\"msg_out\" id=\"out_"+recordId+"\" >");
			html.append("<div>");
			html.append("<span class=\""+getNameColor(2)+"\">").append(dialogName).append("</span>");
			html.append(" <span class=\"time\">");
			html.append("("+timeString+")");
			html.append("</span>");
			
			dealUnReadMsg(visitor, recordId, online_recId,html);

			//=====================  提问前端展示  ==================
			String reg = "^\\[\\{.*\\}\\]$";
			if(new_content.matches(reg)){
				html.append("<div class=\"answer\">");
				html.append(Messages.base_isquestion+"<ul>");
				JSONArray jsonA = JSONArray.fromObject(new_content);
				long temp = RandomUtils.nextInt()+RandomUtils.nextInt();
				for(Iterator<JSONObject> iter = jsonA.iterator();iter.hasNext();){
					JSONObject jsonB = iter.next();
					if(jsonB.has("isNew") && jsonB.getBoolean("isNew")){
						isQuestion=1;
					}
					html.append("<li><DIV class=\"ansTitle\"><div class=\"robot\"").append(isQuestion==0 ? " onclick=KS.viewAnswer(" + temp + ")" : "").append(">").append(jsonB.getString("title")).append("</div></DIV>");
					html.append("<DIV id=\"answerC"+(temp++)+"\"").append(" style=\"DISPLAY:none\">");
					if(jsonB.containsKey("answerContent")){
						html.append(jsonB.getString("answerContent"));
					}else if(jsonB.containsKey("content")){
						html.append(jsonB.getString("content"));
					}
					html.append("</DIV></li>");	
				}
				html.append("</ul></div>");
			}else{
				html.append("<div class=\"msg\" ");
				String recordId1 = org.apache.commons.lang.StringUtils.trimToNull(recordId);
				if(recordId1!=null){
					html.append("  id=\"out_"+recordId+"\" ");
				}
				if(null !=online_recId && null != begTime){
					String str =getUnreCalled(online_recId, recordId, begTime, customerId);
					if(KSUtil.isNotEmpty(str)){
						html.append(str);
					}
				}
				html.append(" >");
				html.append("<span class=\""+getContentsColor(2)+"\">");
				String message = getMessage(new_content,o,2);
				if(KSUtil.isEmpty(message)){
					return "";
				}
				html.append(message);
				html.append("</span>");
				html.append("</div>");
			}
			html.append("</div>" );
			html.append("</div>" ); //这两个</div>成对
		} else if(dialogType == 4){//客服的轨迹与转移记录
			html.append("<div class=\"track\" ");
			String recordId1 = org.apache.commons.lang.StringUtils.trimToNull(recordId);
			if(recordId1!=null){
				html.append("  id=\"msg_"+recordId+"\" ");
			}
			html.append(" > ");
			String message = getMessage(new_content,o,4);
			if(KSUtil.isEmpty(message)){
				return "";
			}
			html.append(message);
			html.append("</div>");
		} else if(dialogType == 6){//访客的轨迹
			html.append("<div class=\"track\">");
			html.append(timeString+" ");
			String message = getMessage(new_content,4);
			if(KSUtil.isEmpty(message)){
				return "";
			}
			html.append(message);
			html.append("</div>");
		} else if(dialogType == 8){//正文内容自带颜色
			if(KSUtil.isEmpty(new_content)){
				return "";
			}
			html.append("<div class=\"msg_remark\" style=\"margin-top:3px;margin-bottom:3px;\">");
			if(new_content.startsWith("[]<br/>") && new_content.length()>7){
				new_content = new_content.substring(7);
			}else{
				html.append("<span class=\"remarkTitle\">");
				if(NumberUtils.isEqualsInt(msg_type, 204)){
					html.append("广告信息");
				}else{
					html.append("[").append(Messages.tdvi_diainlet).append("] ");
				}
				html.append("：</span>");
			}
			html.append("<span style=\"color: #666;\">").append(new_content).append("</span>");
			html.append("</div>");
		}  else if(dialogType == 11 && customerId!=null){//撤销消息
			html.append(getRevokeStr(customerId));
		}else {
			if(dialogType == 3){
				html.append("<div class=\"msg_out\">");
				html.append("<span class=\""+getContentsColor(dialogType)+"\">");
				html.append(timeString+" ");
				String message = getMessage(new_content,o,3);
				if(KSUtil.isEmpty(message)){
					return "";
				}
				html.append(message);
				html.append("</span>");
			}else if(dialogType == 7){//转接前发送消息重发
				html.append("<div class=\"msg_out\">");
				html.append("<span class=\"reSendMsg\">");
				html.append(timeString+" ");
				String message = getMessage(new_content,3);
				if(KSUtil.isEmpty(message)){
					return "";
				}
				html.append(message);
				html.append("</span>");
				if(status == 12){
					html.append("<span class=\"reSend\" onclick=\"reSendMsg(&#39;" + recordId + "&#39;,this)\">" + Messages.message_send_resend + "</span>");
				}else{
					html.append("<span class=\"reSended\">" + Messages.message_send_resend + "</span>");
				}
				html.append("</div>");
			}else{
				html.append(showCount(o,visitor,recordId,online_recId,begTime,customerId,dialogType,dialogName,msg_type,timeString,msgRecId,sendTime,new_content,contentType)) ;
			}
			html.append("</div>");
		}
		//显示chatGpt按钮
		if (null != chatRecId && KSUtil.isNotEmpty(recordId)) {
			String showChatGpt = showChatGpt(chatRecId, recordId);
			if (KSUtil.isNotEmpty(showChatGpt)) {
				html.append(showChatGpt);
			}
		}
		return html.toString();
	}

}
