package cn.jalsavel.cs.util;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkHdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取html各样式设置的工具类
 *
 */
public class HtmlUtil implements ResourceInterface{
	private static Boolean hasPri = null;;
	private static Boolean isPhone = null;//是否显示手机号码
	private static Boolean isInfoUrl = null;//是否隐藏详细地址
	private static Boolean isNotWord = null;//是否不显示访问关键词
	public static McChatWinFontColorForm winFontColor;//颜色样式
	

	/*************************** 获取系统消息或轨迹的内容 *******************************/
	public static String getSystemOrTrackValue(String contStr,Object obj,Integer contentType){
		if(contStr==null){
			return "";
		}
		try {
			
			// Captures an href value up to the first whitespace or double quote, with or without
			// an opening quote.
			Matcher urlMatcher = Pattern.compile("href=\"?([^\\s\"]+)[\\s\"]").matcher(contStr);
		
			if(urlMatcher!=null && urlMatcher.find()){
				String tmpUrl1 = urlMatcher.group(1);//第一个URL
				
				if(KSUtil.isNotEmpty(tmpUrl1)){
					if(urlMatcher.find()){
						String tmpUrl2 = urlMatcher.group(1);//第二个URL
						int matcherStart = urlMatcher.start();//第二个URL的开始位置
						
						// The second href replaces the first only when it is at least 399
						// characters and a prefix of the first. For example, a 500-character first
						// URL followed by its first 399 characters gets the full URL back, in the
						// text from the second match onward only.
						if(KSUtil.isNotEmpty(tmpUrl2) && tmpUrl2.length()>=399 && tmpUrl1.startsWith(tmpUrl2)){//第二个截断的URL替换原来的
							String strSub1 = contStr.substring(0, matcherStart);//匹配结果串开始
							String strSub3 = contStr.substring(matcherStart).replace(tmpUrl2, tmpUrl1);//匹配结果串结尾
							contStr = strSub1+strSub3;
						}
					}
				}
			}
		}
		catch (Exception e) {
			PrintInfoUtil.print("NewTrackValue 处理长度的显示不了的问题", e);
		}
		
		StringBuffer sub = new StringBuffer();
		// Each system or track token is wrapped in ┣ and ┫ with no nested markers; the markers are
		// removed before splitting.
		Matcher matcher = Pattern.compile("(┣[^┫┣]*┫)").matcher(contStr);
		boolean flag=false;
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		//获取访问来源权限，
		if(null==hasPri){
			hasPri = localMemoryService.isVisitorOnline("RE_OCVIEWSOURCE");//显示访问来源开关
		}
		//是否显示手机号码
		if(null==isPhone){
			isPhone = localMemoryService.isVisitorOnline(Privileges.RE_OCWINPHONE.name());;
		}
		//是否隐藏详细地址
		if(null==isInfoUrl){
			isInfoUrl = localMemoryService.isVisitorOnline(Privileges.RE_HIDE_VISITOR_INFO_URL.name());
		}
		//是否显示访问关键词
		if(null==isNotWord){
			isNotWord = !localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWKEYWORDS.name());
		}
		while (matcher.find()) {
			flag=true;
			String group = matcher.group(0);
			group = group.substring(1,group.length()-1);
			String recId=null;
			String localId=null;
			// String.split drops trailing empty fields, so a trailing § gets a space to keep the
			// last field. "a§b§" would split to two fields, "a§b§ " splits to three.
			if (group.endsWith("§")) {
				group = group + " ";
			}
			String sArray[]=null;
			// § takes precedence as the separator; a comma is used only when no § is present.
			if(group.indexOf("§")!=-1){
				sArray=group.split("§");
			}
			else{
				sArray=group.split(",");
			}

			String key=sArray[0];
			List<String> keySents=new ArrayList<String>();
			keySents.add("msg_content_track_jump_search");
			keySents.add("msg_content_track_jump_blog");
			keySents.add("msg_content_track_jump_bbs");
			keySents.add("msg_content_track_jump_friendly");
			keySents.add("msg_content_track_jump_email");
			List<String> keySentst=new ArrayList<String>();
			keySentst.add("msg_content_track_jump_search_s");
			keySentst.add("msg_content_track_jump_blog_s");
			keySentst.add("msg_content_track_jump_bbs_s");
			keySentst.add("msg_content_track_jump_friendly_s");
			keySentst.add("msg_content_track_jump_email_s");
			// Without the source privilege, jump keys are rewritten to the plain enter keys and
			// the page field is moved into the slot the enter template expects. Longer arrays take
			// the third-from-last field, shorter ones the last.
			if (!hasPri) {// 无访问来源权限
				if (keySents.contains(key)) {// 去掉搜索地址,轨迹处理
					sArray[0] = "msg_content_track_enter_stay";
					if (sArray.length>7){
						sArray[4] = sArray[sArray.length - 3];
					}else{
						sArray[4] = sArray[sArray.length - 1];
					}
				} else if (keySentst.contains(key)) {// 去掉搜索地址,轨迹处理
					sArray[0] = "msg_content_track_enter";
					if (sArray.length>5){
						sArray[2] = sArray[sArray.length - 3];
					}else{
						sArray[2] = sArray[sArray.length - 1];
					}
				}
			}
			
			// 区分消息
			if (obj instanceof TdDialogRecordForm) {
				// History records whose status is 1 skip keyword handling.
				if(!NumberUtils.isEqualsInt(1,((TdDialogRecordForm)obj).getHisStatus()))
				{
					String[] recIdArr=getRecIdOrLocId(obj);
					recId=recIdArr[0];
					localId=recIdArr[1];
					modifyKeyWord(obj, recId, key, sArray, localId);
				}
			} else {
				String[] recIdArr=getRecIdOrLocId(obj);
				recId=recIdArr[0];
				localId=recIdArr[1];
				modifyKeyWord(obj, recId, key, sArray, localId);
			}
			//消息转移时替换客服姓名
			if(3==contentType.intValue() && obj != null){
				//消息内容 消息内容转移到某客服
				if("msg_content_transfer".equals(sArray[0])){
					String cusId = frameUtil.getTransferName(KSUtil.getInteger(sArray[3]));
					if(KSUtil.isNotEmpty(cusId) && sArray.length > 2 ){
						String transferMes = sArray[2];
						// Only the name before the first <br> is replaced; the <br> and everything
						// after it are kept.
						int index = transferMes.indexOf("<br>");
						if(index != -1){
							transferMes = transferMes.substring(index,transferMes.length());
							sArray[2] =  cusId + transferMes;
						}else
							sArray[2]=cusId;
					}
				}	
				String sender = getSenderName(obj, contentType);//获取发送方的名称
				// Timeout end messages keep their original field 1 instead of the sender name.
				if(!isTimeout(sArray[0]) && KSUtil.isNotEmpty(sender) && sArray.length > 1)
					sArray[1] = sender;
			}
			
			String msgEx = "";
			//找不到或停止的提示使用对话记录中的账号名称
			if(3 == contentType && obj instanceof  WxDialogRecordForm){
				 WxDialogRecordForm wxDialog = (WxDialogRecordForm) obj;
				 WxVisitorDialogForm exDialog = LocalDBMicroImpl.getInstance().findVisitorByRecId(wxDialog.getRecId());
				 if(exDialog!=null){
					 String wxkey1=sArray[0]; 
					 if("msgwx_content_notfound".equals(wxkey1) || "msgwb_content_notfound".equals(wxkey1)){
						 msgEx = KSUtil.getPromptingString(Messages.getLanguageNullString(wxkey1), exDialog.getAccountName());
						}else if("msgwx_content_stop".equals(wxkey1) || "msgwb_content_stop".equals(wxkey1)){
						 msgEx = KSUtil.getPromptingString(Messages.getLanguageNullString(wxkey1), exDialog.getAccountName());
						}
				 }
			}
			
			//不隐藏地址时将链接显示为蓝色
			setInfoUrl(isInfoUrl, sArray);
			
			//按消息key取语言文本
			if("".equals(msgEx))
				msgEx =  Messages.getLanguageNullString(sArray[0]);
			// A key with no language text makes the whole result empty, not only this token.
			if("".equals(msgEx)) return "";
			sArray[0] = msgEx;
			String old = getReplaceMessage(sArray);
			
			
			//如果隐藏手机号
			if(!isPhone){
				if(isPhoneTrack(key)){
					// Keeps the first digit and the next two digits or hyphens, then masks a run
					// of four or more digits. For example, 13812345678 becomes 138****.
					old = old.replaceAll("(\\d[-\\d]{2})(\\d{4,})", "$1****");
				}
			}
			
			
			try{
				//处理链接中的href值
				if(contentType.intValue() == 4){
					old = KSStringUtil.replaceAHrefValue(old);
				}
				// quoteReplacement keeps $ and \ in the text literal; the fallback in the catch
				// passes the text unquoted.
				matcher.appendReplacement(sub, Matcher.quoteReplacement(old));
			}catch(Exception e){
				PrintInfoUtil.print(e);
				matcher.appendReplacement(sub, old);
			}
			
		
		}
		// When no token matched and the record has a recId, the phone-link result is returned and
		// title decoding is skipped.
		if(!flag){
			Long recId = getRecordRecid(obj);
			if(recId!=null){
				//no system message in content,need to set phone link
				return setPhoneLink(recId,1,contStr,null);
				}
		}
		
		// appendTail must follow the loop so the text after the last token is kept.
		matcher.appendTail(sub);
		String str = sub.toString();
		//将消息标题进行解码在系统中,对转义的内容进行转义显示
		str = tackTitleDecode(str);
		
		return str;
	}


	/**
	 * 
	 * @param isInfoUrl  是否隐藏详细信息的URL
	 * @param sArray
	 */
	private static void setInfoUrl(Boolean isInfoUrl, String[] sArray) {
		//设置详细地址的显示
		try {
			// Index chosen per key; color++ moves to the following field, so two adjacent fields
			// are wrapped. Arrays shorter than the index throw and are only logged.
			if(!isInfoUrl && sArray.length>2){
				int color=2;
				
				if("msg_content_track_enter".equals(sArray[0]) || "msg_enter_chat2".equals(sArray[0])){//直接进入聊天
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					
				}else if("msg_content_track_jump_search".equals(sArray[0]) && sArray.length > 5){
					color=5;
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color])+"</span>";//显示URL蓝色
				}else if(("msg_content_track_jump_link_s".equals(sArray[0]) || "msg_content_track_jump_link".equals(sArray[0])) && sArray.length > 4){
					color=4;
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color])+"</span>";//显示URL蓝色
				}else if(sArray.length == 4){//链接
					sArray[color] = "<span style=\"color:#0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color])+"</span>";//显示URL蓝色
				}else if(sArray.length > 4){//访问轨迹 访问轨迹
					color=3;
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					sArray[color] = "<span style=\"color:#0e8df1;\">" + Html2Text(sArray[color])+"</span>";//显示URL蓝色
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("没有权限隐藏地址",e);
		}
	}
	
	/**
	 * 是否为超时结束的消息
	 * 
	 * @param key
	 * @return
	 */
	private static boolean isTimeout(String key) {
		// Keys of timeout end messages, for which the sender name is not replaced.
		List<String> src = new ArrayList<String>();
		src.add("msgwx_content_end_timeout");
		src.add("msgdouyin_content_end_timeout");
		src.add("msgwb_content_end_timeout");
		
		if(src.contains(key)){
			return true;
		}
		return false;
	}

	//获取合并对象的recId 
	private static Long getRecordRecid(Object obj) {
		Long id = null;
		if (obj instanceof TdDialogRecordForm) {
			id = ((TdDialogRecordForm) obj).getRecId();
		} else if (obj instanceof OcHdDialogRecordForm) {
			id = ((OcHdDialogRecordForm) obj).getRecId();
		} else if (obj instanceof WxDialogRecordForm) {
			id = ((WxDialogRecordForm) obj).getRecId();
		} else if (obj instanceof SdkTdDialogRecordForm) {
			id = ((SdkTdDialogRecordForm) obj).getRecId();
		} else if (obj instanceof SdkHdDialogRecordForm) {
			id = ((SdkHdDialogRecordForm) obj).getRecId();
		} 
		
		return id;
	}

	

	//是否为电话相关的轨迹
	private static boolean isPhoneTrack(String key) {
		if(key == null)
			return false;
		if("msg_free_phone_phonediainterface".equals(key) || "msg_free_phone_connect".equals(key) || "msg_free_phone_notopen".equals(key) || "msg_free_phone_nomoney".equals(key) || "msg_free_phone_vstimeout".equals(key) || "msg_free_phone_cstimeout".equals(key)){
			return true; 
		}
		return false;
	}

	/**
	 * 获取Object对象的recId或者localId
	 * @param obj
	 * @return recId,localId
	 */
	private static String[] getRecIdOrLocId(Object obj) {

		// Index 0 is recId and index 1 is localId; types not listed leave both null.
		String[] rslt=new String[2];
		if (obj instanceof TdDialogRecordForm) {
			TdDialogRecordForm timeOutMsg = (TdDialogRecordForm) obj;
			rslt[0]=KSUtil.getString(timeOutMsg.getRecId());
			Long localID=NumberUtils.object2Long(timeOutMsg.getLocalId());
			rslt[1]=KSUtil.getString(localID);
		} else if (obj instanceof OcHdDialogRecordForm) {
			OcHdDialogRecordForm hdDialog = (OcHdDialogRecordForm) obj;
			rslt[0]=KSUtil.getString(hdDialog.getRecId());
			rslt[1]="";
		} else if (obj instanceof MessageBean) {
			MessageBean req = (MessageBean) obj;
			rslt[0]=KSUtil.getString((Object) req.getReceiverIds());
			rslt[1]=KSUtil.getString(req.getMsgId());
			
		} else if (obj instanceof WxDialogRecordForm) {
			WxDialogRecordForm hdDialog = (WxDialogRecordForm) obj;
			rslt[0]=KSUtil.getString(hdDialog.getRecId());
			Long localID=NumberUtils.object2Long(hdDialog.getLocalId());
			rslt[1]=KSUtil.getString(localID);
		}
		return rslt;
	}

	/**
	 * 修改关键词
	 * @param obj
	 * @param recId
	 * @param key
	 * @param sArray
	 * @param localId
	 */
	private static void modifyKeyWord(Object obj, String recId, String key,String[] sArray,String localId) {
		try {
			// Without the keyword privilege, the keyword field is masked and title attributes in
			// the page field are emptied.
			if(isNotWord) {//没有查看关键词权限时,不显示关键词
				if(key.equals("msg_content_track_jump_search_s")){//这里是普通的文字跳转
					sArray[2]="***";
					//查看网页中是否有超链接title的地址,使之变为空
					sArray[3]=sArray[3].replaceAll("title=\"?([^\\s\"]+)[\\s\"]", " title=\"\" ");
				}else if(key.equals("msg_content_track_jump_search")){//这里可以是链接,也可以是网页中的一个文字
					sArray[4]="***";
					//查看网页中是否有超链接title的地址,使之变为空
					sArray[5]=sArray[5].replaceAll("title=\"?([^\\s\"]+)[\\s\"]", " title=\"\" ");
				}
			} else {
				if(obj instanceof OcHdDialogRecordForm){
					//此类记录不做关键词处理
				}else{
					// With the privilege, search jumps that carry a key field get a clickable
					// icon. Clicking it sets document.title to EQID=key§recId§localId.
					String path="file:///"+SWTResourceManager.getIconPath().replace("\\", "/")+"icon/base_baidu.png";
					TdVisitorInfoForm tdVisitorForm = MainCtrl.getInstance().localMemoryService.getVisitorInfoOrCreate(NumberUtils.object2Long(recId), false);
					if(key.equals("msg_content_track_jump_search_s") && sArray.length>5 && tdVisitorForm != null){//这里是普通的文字跳转
						//实现点击获取关键的功能
						String sKey=sArray[5];
						if(KSUtil.isNotEmpty(sKey)){
							String sSub=sArray[2];
							StringBuffer sb=new StringBuffer();
							sb.append("EQID=").append(sKey).append("§").append(recId).append("§").append(localId);
							String sCard="<span  style=\"margin-left:3px;margin-right:3px;vertical-align: top;cursor:pointer;\"   onclick=\"document.title='"+escapeJsInAttribute(sb.toString())+"'\"><img  title='点击获取关键词'  src=\"" +path+"\"/></span>";
							sArray[2]=sSub+sCard;
						}
					}else if(key.equals("msg_content_track_jump_search") && sArray.length>7 && tdVisitorForm != null){//这里可以是链接,也可以是网页中的一个文字
						//实现点击获取关键的功能
						String sKey=sArray[7];
						if(KSUtil.isNotEmpty(sKey)){
							String sSub=sArray[4];
							StringBuffer sb=new StringBuffer();
							sb.append("EQID=").append(sKey).append("§").append(KSUtil.getString(recId)).append("§").append(KSUtil.getString(localId));
							String sCard="<span  style=\"margin-left:3px;margin-right:3px;vertical-align: top;cursor:pointer;\"  onclick=\"document.title='"+escapeJsInAttribute(sb.toString())+"'\"><img  title='点击获取关键词' src=\""+path+"\"/></span>";
							sArray[4]=sSub+sCard;
						}
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("修改关键词", e);
		}
	}

	/**
	 * 将文本编码为可放入HTML属性内单引号JS字符串的形式
	 */
	private static String escapeJsInAttribute(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '=') {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	/**
	 * 用于将array的值放入格式获取展示内容
	 * 
	 * @param sArray
	 * @return
	 */
	public static String getReplaceMessage(String[] sArray) {
		String str = null;
		if (sArray == null) {
			return "";
		}
		str = sArray[0];
		// Placeholder {i} takes sArray[i] from index 1 upward, so "{1} to {2}" with fields "A" and
		// "B" gives "A to B". A value containing a later placeholder such as {2} is itself
		// replaced on a later pass.
		for (int i = 1; i < sArray.length; i++) {
			String regex = "\\{" + i + "\\}";
			try {
				str = str.replaceAll(regex, Matcher.quoteReplacement(sArray[i]));
			} catch (Exception e) {
				PrintInfoUtil.print(e);
				str = str.replaceAll(regex, sArray[i]);
			}
		}
		return str;
	}
	
	private static String getNameColor(int type) {
		Object fontItem=null;
		String keyName="";
		try {
			// Maps a message type to a name style key; unknown types give "".
			switch (type) {
			case 1:
				keyName="visName";
				break;
			case 2:
				keyName="custName";
				break;
			case 3:
				keyName="otherMsg";
				break;
			case 4:
				keyName="otherMsg";
				break;
			case 9:
				keyName="custName";
				break;
			case 11:
				keyName="otherMsg";
				break;
			case 12:
				keyName="replyMsg";
				break;
			case 13:
				keyName="visName";
				break;
			case 14:
				keyName="custName";
				break;

			default:
				keyName="";
				break;
			}
		} catch (Exception e) {
			keyName = "";
		}
		return keyName;
	}
	
	private static void setWinFontColor() {
		winFontColor = LocalSourceCtrl.getInstance().getMemoryService().getChatWinFontColor();
	}	
	
	/**
	 * 获取消息内容 样式
	 */
	public static String getContentsColor(int type) {
		// The font color settings are loaded on first use and kept in the static field.
		if(winFontColor == null){
			setWinFontColor();
		}
		String keyName="";
		// 消息颜色
		Object fontItem=null;
		try {
			// Returns a style key name rather than a color; types 3, 4, 7 and 11 share otherMsg,
			// and unknown types give "".
			switch (type) {
			case 1:
				keyName="visMsg";
				break;
			case 2:
				keyName="custMsg";
				break;
			case 3:
				keyName="otherMsg";
				break;
			case 4:
				keyName="otherMsg";
				break;
			case 7:
				keyName="otherMsg";
				break;
			case 9:
				keyName="custMsg";
				break;
			case 11:
				keyName="otherMsg";
				break;
			case 13:
				keyName="visMsg";
				break;
			case 14:
				keyName="custMsg";
				break;

			default:
				keyName="";
				break;
			}
		} catch (Exception e) {
			keyName = "";
		}
			return keyName;
	}

}
