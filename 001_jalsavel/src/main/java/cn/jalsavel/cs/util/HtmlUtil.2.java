package cn.jalsavel.cs.util;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Html转换为界面显示的消息明细数据；例如：div,auto等
 */
public class HtmlUtil implements ResourceInterface {

	/**
	 * Matches a run of exactly 11 or 12 digits that has no digit on either side, keeping the first
	 * three and the last four digits. For example, "13812345678" becomes "138****5678" and
	 * "123456789012" becomes "123****9012". Longer digit runs are left alone.
	 */
	private static Pattern customEncryptPattern = Pattern.compile("(?<!\\d)([0-9][0-9][0-9]{1})\\d{4,5}(\\d{4})(?!\\d)");
	private static Boolean hasPri;
	private static Boolean isPhone;
	private static Boolean isInfoUrl;
	private static Boolean isNotWord;
	
	public static void customEncrypt(OcHdDialogRecordForm recordForm) {
		// Only record types 1 and 3 are masked, and the form is changed in place. Empty sender or
		// content is skipped, because the string overload needs a non-null argument.
		if (NumberUtils.isEqualsInt(recordForm.getRecType(), 1) || NumberUtils.isEqualsInt(recordForm.getRecType(), 3)) {// 访客
			// 显示的时候都脱敏
			if (!StringUtils.isEmpty(recordForm.getSender())) {
				recordForm.setSender(customEncrypt(recordForm.getSender()));
			}
			if (!StringUtils.isEmpty(recordForm.getRecContent())) {
				recordForm.setRecContent(customEncrypt(recordForm.getRecContent()));
			}
		}
	}
	
	public static String customEncrypt(String st) {
		// Masks every match in the string; a null argument throws.
		return customEncryptPattern.matcher(st).replaceAll("$1****$2");
	}
	
	/**
	 * 加载会话记录窗口样式
	 */
	public static String loadMessageRecordStyle(McChatWinFontColorForm form) {
		// A null form is replaced only inside this method by the default colour set, so the
		// caller's reference stays null.
		if (form == null) {
			form = new McChatWinFontColorForm();
			form.setCustomerName("#008000");
			form.setCustomerMsg("#000000");
			form.setVisitorName("#0000FF");
			form.setVisitorMsg("#000000");
			form.setOther("#FF8000");
		}
		StringBuilder sbFun = new StringBuilder();
		sbFun.append("<style type=text/css>");
		sbFun.append("body{font-family:微软雅黑;margin:0px; OVERFLOW-Y: auto; font-size:12px;background-color:").append(getDialogRecordBackColor()).append(";").append("}");
		sbFun.append("p{margin:0}a:link,a:visited{color:#09F;}");
		sbFun.append(".answer{padding-left:15px;}");
		sbFun.append(".answer ul{margin:0px;padding-left:25px;list-style: decimal;}");
		sbFun.append(".answer ul li{line-height: 150%;}");
		sbFun.append(".answer ul li .ansTitle{}");
		sbFun.append(".answer ul li .robot{color:blue;cursor:pointer;}");
		sbFun.append(".answer ul li font{line-height:100%;}");
		sbFun.append(".visName{color:").append(form.getVisitorName()).append(";font-weight:bold;font-size:13px;}");
		// Only the visitor message class takes the configurable font size; the other classes use
		// fixed sizes or inherit 12px from body.
		sbFun.append(".visMsg{color:").append(form.getVisitorMsg()).append(";font-size:").append(getDialogRecordFontSize()).append("}");
		sbFun.append(".custName{color:").append(form.getCustomerName()).append(";font-weight:bold;font-size:13px;}");
		sbFun.append(".custMsg{color:").append(form.getCustomerMsg()).append(";}");
		sbFun.append(".otherMsg{color:").append(form.getOther()).append(";font-size:13px;}");
		sbFun.append(".reSend{color:#60ABEF;cursor:pointer;padding-left:3px;text-decoration:underline;}");
		sbFun.append(".reSended{color:#666;padding-left:3px;text-decoration:none;}");
		sbFun.append(".reSendMsg{color:#666;}"); // 重发的信息样式
		sbFun.append(".msg_out{padding:0px 1px 3px 5px;font-size:14px;}");
		sbFun.append(".msg_out .time{color:#666;font-size:13px;}");
		sbFun.append(".msg_out .msg{padding-left:3px;}");
		sbFun.append(".track{clear:both;padding:5px 5px 0px 5px;font-size:12px;color:#666;line-height:190%;" + " border-bottom:1px dashed #999;}");
		sbFun.append(".msg_out .msg_c{padding-left:15px;display:inline-block;}");
		sbFun.append(" img{border:0px;}");
		sbFun.append(".phoneLink{color:#00F;cursor:pointer}");
		sbFun.append("</style>");
		return sbFun.toString();
	}

	/**
	 * 获取会话窗口背景色
	 */
	public static String getDialogRecordBackColor() {
		// 获取背景和 字体设置信息
		String backColor = "";
		// When the config flag is on, the configured colour wins and a blank value falls back to
		// "#ffffff". Otherwise the skin colour is used.
		if (myDao.getBooleanConfigValue("a_dr_bc_e")) {
			backColor = org.apache.commons.lang.StringUtils.defaultIfBlank(myDao.getStringConfigValue("a_dr_bc"), "#ffffff");
		} else {
			backColor = swtResources.getColorValue(SKINR.dvlisColor_adrbc);
		}
		return backColor;
	}
	/**
	 * 获取会话窗口消息字体大小
	 */
	public static String getDialogRecordFontSize() {
		return "14px";
	}

	/**
	 * 加载会话明细接口方法
	 */
	public static String loadMessageRecordRobotFunction() {
		StringBuilder sbFun = new StringBuilder();
		// Defines a global KS object for the page script. viewAnswer(t) shows or hides the element
		// with id 'answerC'+t, and currentStyle covers engines that lack getComputedStyle.
		sbFun.append("KS = {");
		sbFun.append("\tcurrentStyle : function(obj){");
		sbFun.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		sbFun.append("   },");
		sbFun.append("\ttoggle : function(id) {");
		sbFun.append("        var o = document.getElementById(id);");
		sbFun.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		sbFun.append("   },");
		sbFun.append("\tviewAnswer : function(t){");
		sbFun.append("\t\tthis.toggle('answerC'+t);");
		sbFun.append("\t}");
		sbFun.append("};");
		return sbFun.toString();
	}
	
	
	/**
	 * 预览的会话记录区的html
	 */
	public static String loadPreRecAreaStyle() {	
		StringBuilder sbFun = new StringBuilder();
		String imagePath = SWTResourceManager.getDir();
		sbFun.append("<style type=text/css>");
		sbFun.append("#ksPreRecArea{margin:0;padding:0;}");
		sbFun.append("#ksPreRecPanel{margin:4px 0px;position:relative;border-top:1px solid #DBEDF9;border-bottom:1px solid #DBEDF9;background-color:#F6FAFC;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaLeft{font-weight:bold;margin:10px 0px 10px 10px;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaLeft .ksPreRecAreaTime{color:blue;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaLeft .ksPreRecAreaNoRec{padding-left:20px;background:url(file:///"+imagePath+swtResources.getImagePath(R.base_warn)+") no-repeat left center;}");

		sbFun.append("#ksPreRecPanel #ksPreRecAreaRight{position:absolute;float:right;right:5;top:0;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaRight .ksPreRecAreaLink{CURSOR: pointer;color:blue;margin-top:13px;padding-left:22px;background:url(file:///"+imagePath+swtResources.getImagePath(R.base_headRight)+") no-repeat left center;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaRight img{vertical-align:middle;margin-top:2px;}");
		sbFun.append("</style>");
		return sbFun.toString();
	}

	/**
	 * 组装新轨迹的html
	 * 
	 * @param obj
	 *            轨迹记录（TdDialogRecordForm 或 MessageBean）
	 * @param type
	 *            轨迹类型
	 */
	public static String parseNewTrackHtml(Object obj, int type) {
		// A null record gives an empty string. Any other type leaves every field empty and recId
		// null.
		if (obj == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		String content = "", date = "", day = "", localId = "";
		boolean isCheck = true;
		Long recId=null;
		//判断是访客的轨迹还是座席发来的轨迹
		if(obj instanceof TdDialogRecordForm){
			TdDialogRecordForm form = (TdDialogRecordForm)obj;
			content = KSUtil.getString(form.getRecContent());
			date = KSUtil.dateToString(form.getAddTime());
			day = KSUtil.getNewDateFormat(form.getAddTime(), "HH:mm:ss");
			localId = KSUtil.getString(NumberUtils.object2Long(form.getLocalId()));
			// hisStatus 1 turns off keyword handling, because isCheck is passed on as isShow.
			// MessageBean records always keep it on.
			if(NumberUtils.isEqualsInt(form.getHisStatus(), 1)){
				isCheck=false;
			}else{
				isCheck=true;
			}
			recId = form.getRecId();
		}else if(obj instanceof MessageBean){
			MessageBean msgBean = (MessageBean)obj;
			// getMsgContent() must not return null here.
			content = KSUtil.getString(msgBean.getMsgContent().toString());
			date = KSUtil.dateToString(msgBean.getSendTime());
			day = KSUtil.getNewDateFormat(msgBean.getSendTime(), "HH:mm:ss");
			localId = KSUtil.getString(msgBean.getMsgId());
			recId = NumberUtils.object2Long(msgBean.getReceiverIds());
		}
		String[] value = getNewTrackValue(recId,content, type,localId,isCheck);
		builder.append("<tr><td class=\"td_time\"><div class=\"icon_div\">");
		builder.append(day);
		builder.append("<br/><span class=\"date\">");
		if (org.apache.commons.lang.StringUtils.isEmpty(value[1])) {
			builder.append(date);
		} else {
			builder.append(value[1]);
		}
		// Type 6 always shows the end icon, whatever icon the track chose.
		if(type==6){
			value[2] = "icon_end";
		}
		builder.append("</span><div class=\"").append(value[2]).append(" icon_bg\"></div></div>").append("</td>");
		builder.append("<td class=\"td_track\" ");
		if (org.apache.commons.lang.StringUtils.trimToNull(localId) != null) {
			builder.append("  id=\"msg_").append(localId).append("\" ");
		}
		builder.append(" >");
		String track  =  value[0];
		// An empty track discards the row already built and returns an empty string.
		if(KSUtil.isEmpty(track)){
			return "";
		}
		builder.append(track);
		builder.append("</td></tr>");
		return builder.toString();
	}

	
	/**
	 * 轨迹内容
	 * 
	 * @param track
	 *            轨迹内容
	 * @return 轨迹html、日期、图标样式
	 */
	public static String[] getNewTrackValue(Long recId, String track, int type,String localId,boolean isShow) {
		if(track == null){
			return null;
		}
		try {
			// If the second href value is at least 399 characters long and is a prefix of the
			// first, every copy of it from the second match onward is replaced by the full first
			// value. Any failure here is only logged, and the track goes on unchanged.
			Pattern p = Pattern.compile("href=\"?([^\\s\"]+)[\\s\"]");
			Matcher m = p.matcher(track);
			if(m.find()){
				String group1 = m.group(1);
				if(KSUtil.isNotEmpty(group1)){
					if(m.find()){
						String group2 =m.group(1);
						int start=m.start();
						if(KSUtil.isNotEmpty(group2)){
							if(group2.length()>=399){
								if(group1.startsWith(group2)){
									String sStr=track.substring(0, start);
									String eStr = track.substring(start);
									eStr=eStr.replace(group2, group1);
									track=sStr+eStr;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("NewTrackValue 处理长度的显示不了的问题",e);
		}
		String[] strArr = new String[3];
		// A segment runs from ┣ to the next ┫ with neither mark inside it. Its fields are
		// separated by §, and field 0 is the message key.
		String destString = "(┣[^┫┣]*┫)";
		
		StringBuffer sBuffer = new StringBuffer();
		Pattern trackP = Pattern.compile(destString);
		Matcher trackMatcher = trackP.matcher(track);
		
		//检查是否拥有权限
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// The four privilege flags are cached in static fields on the first call and are never
		// reset in this class.
		if(hasPri == null){
			hasPri = memoryService.isVisitorOnline(Privileges.RE_OCVIEWSOURCE.name());
		}
		if(isPhone == null){
			isPhone = memoryService.isVisitorOnline(Privileges.RE_OCWINPHONE.name());
		}
		if(isInfoUrl == null){
			isInfoUrl = memoryService.isVisitorOnline(Privileges.RE_HIDE_VISITOR_INFO_URL.name());
		}
		if(isNotWord == null){
			isNotWord = !memoryService.isVisitorOnline(Privileges.RE_OCVIEWKEYWORDS.name());
		}
		
		while (trackMatcher.find()) {
			String group = trackMatcher.group(0);
			String sub = group.substring(1, group.length() - 1);
			String[] sub_split = null;
			// A trailing space keeps the last empty field, because String.split drops trailing
			// empty strings.
			if(sub.endsWith("§")){
				sub = sub + " ";
			}
			if (sub.indexOf("§") != -1) {
				sub_split = sub.split("§");
			}
			
			String key = "";
			// A segment without § leaves sub_split null, and the code below indexes it either way,
			// so every segment needs at least one §.
			if(!hasPri){
				key = sub_split[0];
				List<String> list = new ArrayList<String>();
				list.add("msg_content_track_jump_search");
				list.add("msg_content_track_jump_blog");
				list.add("msg_content_track_jump_bbs");
				list.add("msg_content_track_jump_friendly");
				list.add("msg_content_track_jump_email");
				List<String> list2 = new ArrayList<String>();
				list2.add("msg_content_track_jump_search_s");
				list2.add("msg_content_track_jump_blog_s");
				list2.add("msg_content_track_jump_bbs_s");
				list2.add("msg_content_track_jump_friendly_s");
				list2.add("msg_content_track_jump_email_s");
				
				// Without the source privilege, jump-from-source entries become plain enter
				// entries. The page field is taken from the third-to-last field when there is a
				// stay (more than 7 fields, or more than 5 for the _s forms), and from the last
				// field otherwise.
				if(list.contains(key)){
					sub_split[0] = "msg_content_track_enter_stay";
					//判断是否有停留时间
					if(sub_split.length > 7){//有停留
						sub_split[4] = sub_split[sub_split.length-3];
					}else{					//没停留
						sub_split[4] = sub_split[sub_split.length-1];
					}
				}else if(list2.contains(key)){
					sub_split[0] = "msg_content_track_enter";
					if(sub_split.length>5){		//有停留
						sub_split[2] = sub_split[sub_split.length-3];
					}else{						//没停留
						sub_split[2] = sub_split[sub_split.length-1];
					}
				}
			}
			key = sub_split[0];
			List<String> list = new ArrayList<String>();
			list.add("msg_content_track_enter_stay");
			list.add("msg_content_track_jump_link");
			list.add("msg_content_track_jump_search");
			list.add("msg_content_track_jump_blog");
			list.add("msg_content_track_jump_bbs");
			list.add("msg_content_track_jump_friendly");
			list.add("msg_content_track_jump_email");
			List<String> list2 = new ArrayList<String>();
			list2.add("msg_content_track_enter");
			list2.add("msg_content_track_leave");
			list2.add("msg_content_track_jump_link_s");
			list2.add("msg_content_track_jump_search_s");
			list2.add("msg_content_track_jump_blog_s");
			list2.add("msg_content_track_jump_bbs_s");
			list2.add("msg_content_track_jump_friendly_s");
			list2.add("msg_content_track_jump_email_s");
			list2.add("msg_free_phone_inweb");
			list2.add("msg_free_phone_notopen");
			list2.add("msg_free_phone_nomoney");
			list2.add("msg_free_phone_connect");
			list2.add("msg_free_phone_vstimeout");
			list2.add("msg_free_phone_cstimeout");
			list2.add("msg_free_phone_over");
			list2.add("msg_free_phone_phonediainterface");
			
			//判断是否隐藏是否要隐藏访客信息的链接
			setInfoUrl(isInfoUrl, sub_split);
			
			if(list.contains(key)){
				// The "_2015s" template must start with the date and a space. The text before the
				// first space becomes the row date, and the rest becomes the segment.
				sub_split[0] = key+"_2015s";
				sub_split[0] =  Messages.getLanguageString(sub_split[0]);
				//关键字
				if(isShow){
					modifyKeyWord(null, String.valueOf(recId),key,sub_split,localId);
				}
				String replaceMessage = getReplaceMessage(sub_split);
				int spaceIndex = replaceMessage.indexOf(" ");
				strArr[1] = replaceMessage.substring(0, spaceIndex);
				sub = replaceMessage.substring(spaceIndex + 1);
			}else if(list2.contains(key)){
				sub_split[0] = key+"_2015";
				sub_split[0] =  Messages.getLanguageString(sub_split[0]);
				//关键字
				if(isShow){
					modifyKeyWord(null, String.valueOf(recId),key,sub_split,localId);
				}
				sub = getReplaceMessage(sub_split);
				// Without the phone privilege, a number keeps its first three characters and the
				// rest is masked. For example, "13812345678" becomes "138****".
				if(!isPhone && isPhoneTrack(key)){
					sub = sub.replaceAll("(\\d[-\\d]{2})(\\d{4,})","$1****");
				}
			}else{
				sub_split[0] = Messages.getLanguageString(sub_split[0]);
				sub = getReplaceMessage(sub_split);
			}
			
			//搜索链接
			if (key.startsWith("msg_content_track_jump_search")) {
				String content = "";
				// The search link sits in field 5 for jump_search and in field 3 for
				// jump_search_s.
				if(key.equals("msg_content_track_jump_search") && sub_split[5]!=null){
					content = sub_split[5];
				}else if(key.equals("msg_content_track_jump_search_s") && sub_split[3]!=null){
					content = sub_split[3];
				}
				if (org.apache.commons.lang.StringUtils.isNotEmpty(content)) {
					String jumpsearch = KSUtil.getFilterString(content, "<a[^>]*>(.*?)<\\/a>", 1);
					if (org.apache.commons.lang.StringUtils.isNotEmpty(jumpsearch)) {
						// Checks run in order and the first substring hit wins, so short patterns
						// such as "sm." must stay after the longer names.
						if (jumpsearch.indexOf("baidu.") != -1) {
							strArr[2] = "icon_baidu";
						} else if (jumpsearch.indexOf("google.") != -1) {
							strArr[2] = "icon_google";
						} else if (jumpsearch.indexOf("easou") != -1) {
							strArr[2] = "icon_easou";
						} else if (jumpsearch.indexOf("soso.") != -1) {
							strArr[2] = "icon_soso";
						} else if (jumpsearch.indexOf("360.") != -1 || jumpsearch.indexOf("haosou.") != -1) {
							strArr[2] = "icon_360";
						} else if (jumpsearch.indexOf("zhongsou.") != -1) {
							strArr[2] = "icon_zhongsou";
						} else if (jumpsearch.indexOf("sogou.") != -1) {
							strArr[2] = "icon_sogou";
						} else if (jumpsearch.indexOf("goojje.") != -1 || jumpsearch.indexOf("ggjjee.") != -1) {
							strArr[2] = "icon_goojje";
						} else if (jumpsearch.indexOf("yahoo.") != -1) {
							strArr[2] = "icon_yahoo";
						} else if (jumpsearch.indexOf("bing.") != -1) {
							strArr[2] = "icon_bing";
						} else if (jumpsearch.indexOf("youdao.") != -1) {
							strArr[2] = "icon_youdao";
						} else if (jumpsearch.indexOf("sm.") != -1) {
							strArr[2] = "icon_sm";
						} else {
							strArr[2] = "icon_search";
						}
					}
				}

			} else if (key.startsWith("msg_content_track_jump_blog")) {// 博客

				strArr[2] = "icon_blog";

			} else if (key.startsWith("msg_content_track_jump_bbs")) {// 社区论坛

				strArr[2] = "icon_bbs";

			} else if (key.startsWith("msg_content_track_jump_mail")) {// 邮件

				strArr[2] = "icon_mail";

			} else if (key.startsWith("msg_content_track_jump_friendly")) {// 友情链接

				strArr[2] = "icon_friendly";

			}else if(key.startsWith("msg_free_phone_")){//免费电话
				strArr[2] = "icon_freephone";
			}
			
			//4、浏览网页在这里屏蔽
			try {
				// Type 4 passes the segment through replaceAHrefValue before it is written back.
				if(type==4){
					sub = KSStringUtil.replaceAHrefValue(sub);
				}
				// quoteReplacement keeps "$" and "\" literal. On failure, the raw text is tried as
				// a replacement pattern.
				trackMatcher.appendReplacement(sBuffer, Matcher.quoteReplacement(sub));
			} catch (Exception e) {
				PrintInfoUtil.print(e);
				trackMatcher.appendReplacement(sBuffer, sub);
			}
		}
		trackMatcher.appendTail(sBuffer);
		String repStr = sBuffer.toString();
		// Titles are decoded only after every segment has been replaced.
		repStr = tackTitleDecode(repStr);
		strArr[0] = repStr;
		// A track with no recognised source gets the default view icon.
		if (strArr[2] == null) {
			strArr[2] = "icon_view";
		}
		return strArr;
	}
	
	/**
	 * 轨迹里面有些是title，这些title需要解码
	 * @param track
	 */
	public static String tackTitleDecode(String track) {  
		try {
			String destString = " title=\"?([^\\s\"]+)[\\s\"]";
			
			StringBuffer sb = new StringBuffer();
			Pattern trackP = Pattern.compile(destString);
			Matcher trackMatcher = trackP.matcher(track);
			while (trackMatcher.find()) {
				String title = "";
				try {
					String group = trackMatcher.group(1);
					title = stringDecode(group);
					trackMatcher.appendReplacement(sb, " title=\"" + title + "\" ");
				} catch (Throwable e) {
					// If decoding any one title fails, the whole track is returned undecoded.
					return track;
				}
			}
			trackMatcher.appendTail(sb);
			return sb.toString();
		} catch (Exception e) {
			PrintInfoUtil.print("轨迹解码",e);
		}
		return track;
	}
	
	public static String stringDecode(String group) {  
		try {
			StringBuffer sb = new StringBuffer();
			// Each run of %XX escapes is decoded as UTF-8 and kept only if re-encoding gives the
			// same text. If not, GBK is tried the same way, and if that also fails the run stays
			// encoded. URLEncoder writes uppercase hex, so "%E4%B8%AD" decodes but "%e4%b8%ad"
			// stays as it is.
			String destString = "(%\\w{2})+";
			Pattern trackP = Pattern.compile(destString);
			Matcher trackMatcher = trackP.matcher(group);
			while (trackMatcher.find()) {
				String found = trackMatcher.group();
				String replaceStr = found;
				if (found.length() >= 3) {
					try {
						replaceStr = URLDecoder.decode(found, "utf-8");
						String encode = URLEncoder.encode(replaceStr, "utf-8");
						if (!encode.equals(found)) {
							//如果utf-8解码后的utf-8编码不等于原来的串，则采用gbk解码
							encode = URLDecoder.decode(found, "gbk");
							encode = URLEncoder.encode(encode, "gbk");
							//并且解码后的gbk编码和原来的相同，则采用gbk解码
							if (encode.equals(found)) {
								replaceStr = URLDecoder.decode(found, "gbk");
								//转义双引号
								replaceStr = replaceStr.replace("\"", "&quot;");
							}
						} else {
							//转义双引号
							replaceStr = replaceStr.replace("\"", "&quot;");
						}
					} catch (Exception e) {
						replaceStr = found;
					}
				}
				// Decoded text may contain "$" or "\", so it is quoted before being used as a
				// replacement.
				trackMatcher.appendReplacement(sb, Matcher.quoteReplacement(replaceStr));
			}
			trackMatcher.appendTail(sb);
			return sb.toString();
		} catch (Exception e) {
			PrintInfoUtil.print("网址解码",e);
		}
		return group;
	}

	public static String parseHtmlMessage2Div(Object obj, Integer type) {
		return parseHtmlMessage2Div(obj, type, null, null);
	}
	
	/**
	 * 撤销消息
	 */
	public static String parseHtmlMessage2RevokeDiv(SdkTdDialogRecordForm obj, Integer type){
		if(obj == null){
			return "";
		}
		// A null type counts as 0. Only type 11 gives the revoke markup; everything else gives an
		// empty string.
		if(type == null){
			type = 0;
		}
		StringBuilder laseBtns = new StringBuilder();
		//如果是撤销聊天消息
		if(type.intValue() == 11){ 
			laseBtns.append(getRevokeEteStr());
		}
		return laseBtns.toString();
	}
	
	public static String parseHtmlMessage2Div(Object obj, Integer type, String defText) {
		return parseHtmlMessage2Div(obj, type, defText, null);
	}

}
