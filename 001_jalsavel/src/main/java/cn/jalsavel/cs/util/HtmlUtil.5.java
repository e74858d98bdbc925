package cn.jalsavel.cs.util;

import cn.jalsavel.comm.MD5;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class HtmlUtil implements ResourceInterface {

	private static Map<String, Integer> loadImgsMap = new HashMap<String, Integer>();
	private static Map<String, String> imgsSuccMap = new HashMap<String, String>();

	private static Map<String, String> wxEmotionsMap = new HashMap<String, String>();
	private static Map<String, String> wxTextMap = new HashMap<String, String>();
	private static Map<String, String> weiboEmotionsMap = new HashMap<String, String>();

	/**
	 * 微信小程序消息解析
	 * 
	 * @param ocDialogRecordForm
	 * @param object
	 */
	private static String resolveMiniAppMessage(WxDialogRecordForm ocDialogRecordForm, JSONObject object) {
		String result = null; //文本消息返回空

		try {
			if (object == null || "".equals(object)) {
				return "";
			}

			Date sendTime = ocDialogRecordForm.getSendTime();

			String fileType = KSUtil.getString(object.get("fileType"));
			if ("text".equalsIgnoreCase(fileType)) {

			} else if ("image".equalsIgnoreCase(fileType)) {
				String url = object.getString("filePath");
				String fileName = url;
				String path = object.getString("mediaId");

				if (checkWxTimeOver(sendTime)) {
					//重新获取url
					url = getMicroServiceFileHost() + "/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(sendTime) + "/" + path + ".jpg";
				} else {
					url = loadMicroimg(url, sendTime, path, KSUtil.getString(ocDialogRecordForm.getLocalId()));
				}

				StringBuffer ret = new StringBuffer();
				ret.append("<a href=\"javascript:void(0);\" " + "\"target=\"_blank\" > ");
				ret.append("<img  onerror=\"reloadImg(this);\"   style=\"width:360px;\"   onload=\"imgRefreshSize(this);\"  src=\"")
						.append(StringEscapeUtils.escapeHtml(url));
				ret.append("\"  /> </a>");
				result = ret.toString();
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(" 解析微信小程序消息", e);
		}

		return result;
	}

	private static String loadMicroimg(String url, Date sendTime, String path, String localId) {

		StringBuffer urlbFfuffer = new StringBuffer();
		final String key = MD5.MD5Encode(path);
		Integer mapCont = NumberUtils.object2int(loadImgsMap.get(key));

		urlbFfuffer.append(FileUtil.getImagePath()).append("/");
		urlbFfuffer.append(MainCtrl.getInstance().myInfo().getBaseCompId()).append("/");
		urlbFfuffer.append(new SimpleDateFormat("yyyy/MM/dd").format(sendTime)).append("/");
		urlbFfuffer.append(key).append(".jpg");

		final String savePath = urlbFfuffer.toString();
		File file = new File(savePath);

		try {
			if (file.exists() && file.length() > 0 && imgsSuccMap.containsKey(key)) {
				return "file:///" + file.getAbsolutePath();
			}

			if (mapCont > 3)
				return url; //超过次数

			loadImgsMap.put(key, ++mapCont);

			if (file.exists() || file.length() >= 1) {
				return url;
			}

			final String finalUrl = url;
			FileUtil.createFile(file);
			Job job = new Job("dowmicrImg") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Httptools.getFileFromServer(finalUrl, savePath, null, false);
						imgsSuccMap.put(key, "1");
					} catch (Exception e) {
						PrintInfoUtil.print("下载微信发送的图片： " + finalUrl, e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();

		} catch (Exception e) {
			PrintInfoUtil.print("加载微信图片", e);
		}

		return url;
	}

	/**
	 * SDK 对话记录消息解析
	 */
	private static String resolveSDKMessage(SdkTdDialogRecordForm sdkTdDialogRecordForm, String recContent) {
		try {
			if (recContent == null || "".equals(recContent)) {
				return "";
			}

			//如果不是以 { 开头 则为文本消息
			if (!recContent.startsWith("{")) {
				return recContent;
			}

			JSONObject object = JSONObject.fromObject(recContent);
			if (object == null) {
				return recContent;
			}

			Date addTime = sdkTdDialogRecordForm.getAddTime();

			String type = KSUtil.getString(object.get("type"));
			if ("text".equalsIgnoreCase(type)) {

			} else if ("image".equalsIgnoreCase(type)) {
				String photoName = object.getString("fileName");

				recContent = getMicroServiceFileHost() + "/upload/sdk/" + new SimpleDateFormat("yyyy/MM/dd").format(addTime) + "/"
						+ photoName;
				String imgUrl = StringEscapeUtils.escapeHtml(recContent);
				recContent = "<a href=\"" + imgUrl
						+ "\"target=\"_blank\"> <img    onerror=\"reloadImg(this);\"  onload=\"imgRefreshSize(this);\"  src=\""
						+ imgUrl + "\"  /></a>";

			} else if ("voice".equalsIgnoreCase(type)) {
				String voiceName = object.getString("fileName");
				String voiceId = null;
				if (voiceName != null) {
					voiceId = voiceName.split("\\.")[0];
				}
				String voiceHref = getMicroServiceFileHost() + "/upload/sdk/" + new SimpleDateFormat("yyyy/MM/dd").format(addTime) + "/"
						+ voiceName;
				String imgHref = Httptools.getBsHost() + "/images/weixin/voice.jpg";
				recContent = "<img  src=\"" + StringEscapeUtils.escapeHtml(imgHref) + "\" onclick=\"playVoice(this,'"
						+ StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(voiceHref)) + "');return;\" id=\""
						+ StringEscapeUtils.escapeHtml(voiceId) + "\" style=\"margin-top:5px;\"/>";
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("解析sdk 消息", e);
		}
		return recContent;
	}

	/**
	 * 设置 联系方式
	 * 
	 * @param visitorId   访客id
	 * @param senderType  消息发送类型，只处理 1
	 * @param recContent  消息内容
	 * @param receiverIds 邀请评价在线协商的接收方人员 多个人 用§或,分隔
	 */
	private static String setPhoneLink(Long visitorId, int senderType, String recContent, String receiverIds) {

		try {
			LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
			boolean isLine = memoryService.isVisitorOnline(Privileges.RE_OCVIEWPHONE.name()); //是否显示电话号码
			boolean isBlockMypnoneNo = memoryService.isVisitorOnline(Privileges.RE_MYSELF_NUMBER.name()); //查看自有号码 如果设置里面有的话，要显示电话号码
			boolean isOpenKsmyno = memoryService.isVisitorBlocked(IncrementServices.AF_MYSELF_NUMBER.name()); //自有号是否开通

			if (senderType != 1)
				return recContent; //其他类型的不处理

			if (!KSUtil.isNotEmpty(recContent))
				return recContent;

			boolean isContacted = false; //是否发生过联系
			BaseCustInfoForm baseCustInfoForm = memoryService.getCustInfo();
			BaseVisitorInfoForm onlineVisitorForm = memoryService.getBaseVisitorInfo(visitorId, false);
			if (onlineVisitorForm != null) {
				boolean isRecentContact = onlineVisitorForm.getRecentContact(); //是否有最新联系
				Integer baseCurCsId = onlineVisitorForm.getBaseCurCsId();
				if (isRecentContact) {
					isContacted = true;
					onlineVisitorForm.setRecentContact(false);
				} else if (NumberUtils.isEqualsInt(baseCurCsId, baseCustInfoForm.getBaseCustomerId())) { //判断当前坐席是不是本人
					isContacted = true;
				}
			}

			//判断受邀请的人中有没有本人的,receiverIds 采用§或,分隔
			if (KSUtil.isNotEmpty(receiverIds)) {
				String[] ids = receiverIds.split("§|,");
				for (String csId : ids) {
					if (KSUtil.isNotEmpty(csId) && NumberUtils.isEqualsInt(Integer.valueOf(csId), baseCustInfoForm.getBaseCustomerId()))
						isContacted = true;
				}
			}

			//判断是不是由其他的客服对话过
			List colleagueList = LocalSourceCtrl.getInstance().getDbService()
					.findColleagueDialogs(visitorId, baseCustInfoForm.getBaseCustomerId());
			if (colleagueList != null && colleagueList.size() > 0) {
				isContacted = true;
			}

			if (isContacted) {
				//如果已经联系过，则判断是不是自有号码.如果是自有号码 则按照自有号码的处理流程走
				if (isOpenKsmyno && !isBlockMypnoneNo) {
					recContent = praseOnlineContentLink(recContent);
					return recContent;
				}

				return recContent;
			}

			if (isLine)
				return recContent; //有查看电话号码的权限

			//未联系过且无权限，则隐藏电话号码
			recContent = praseOnlineContentLink(recContent);
			return recContent;
		} catch (Exception e) {
			PrintInfoUtil.print("对话记录中是否显示电话号码", e);
		}
		return recContent;
	}

	/**
	 * 加密电话号码(html ，加span标签显示)
	 * 
	 * @param str
	 */
	public static String encryptPhonenumber(String str) {

		if (KSUtil.isEmpty(str))
			return "";

		Pattern p = Pattern.compile("[1][3,4,5,7,8,9][0-9]*");
		Matcher m = p.matcher(str); // 根据文本创建Matcher

		StringBuffer strBuff = new StringBuffer();
		while (m.find()) {
			String group = m.group();
			if (!(group.length() >= 11 && group.length() <= 12))
				m.appendReplacement(strBuff, group);
			else
				m.appendReplacement(strBuff, "<span class=\"phoneLink\" onclick=\"alerphone()\" >"
						+ group.substring(0, 3) + "****" + group.substring(group.length() - 4) + "</span>");
		}
		m.appendTail(strBuff);

		if (strBuff.length() > 1) {
			str = strBuff.toString();
		}

		return str;
	}

	/**
	 * 加密电话号码(js ，返回加密后的)
	 *
	 * @param str
	 */
	public static String encryptPhonenumberNothtml(String str) {

		if (KSUtil.isEmpty(str))
			return "";

		Pattern p = Pattern.compile("[1][3,4,5,7,8,9][0-9]*");
		Matcher m = p.matcher(str); // 根据文本创建Matcher

		StringBuffer strBuff = new StringBuffer();
		while (m.find()) {
			String group = m.group();
			if (!(group.length() >= 11 && group.length() <= 12))
				m.appendReplacement(strBuff, group);
			else
				m.appendReplacement(strBuff, group.substring(0, 3) + "****" + group.substring(group.length() - 4));
		}
		m.appendTail(strBuff);

		if (strBuff.length() > 1) {
			str = strBuff.toString();
		}

		return str;
	}


	/**
	 * 获取用户的的名称
	 * 
	 * @param object
	 * @param senderType
	 */
	private static String getSenderName(Object object, Integer senderType) {
		String sender = "";
		Integer baseCustomerId = null;

		if (senderType == null)
			senderType = 0;

		if (object instanceof TdDialogRecordForm) {
			TdDialogRecordForm tdDialogRecordForm = (TdDialogRecordForm) object;
			if (senderType.intValue() < 0)
				senderType = KSUtil.getInt(tdDialogRecordForm.getRecType());

			baseCustomerId = tdDialogRecordForm.getCustomerId(); //发送人
			sender = KSUtil.getString(tdDialogRecordForm.getSender());
			String recContent = tdDialogRecordForm.getRecContent(); //获取消息
		} else if (object instanceof OcHdDialogRecordForm) {
			OcHdDialogRecordForm ocDialogRecordForm = (OcHdDialogRecordForm) object;
			if (senderType.intValue() < 0)
				senderType = KSUtil.getInt(ocDialogRecordForm.getRecType());

			baseCustomerId = ocDialogRecordForm.getCustomerId();
			sender = KSUtil.getString(ocDialogRecordForm.getSender());
		} else if (object instanceof MessageBean) {
			MessageBean messageBean = (MessageBean) object;
			if (senderType.intValue() < 0)
				senderType = KSUtil.getInt(messageBean.getMsgType());

			baseCustomerId = NumberUtils.object2Integer(messageBean.getSenderId());
			sender = KSUtil.getString(messageBean.getSenderName());
		} else if (object instanceof OcColleagueDialogRecordForm) {
			OcColleagueDialogRecordForm colleagueDialogRecordForm = (OcColleagueDialogRecordForm) object;
			senderType = 2; //坐席
			baseCustomerId = NumberUtils.object2Integer(colleagueDialogRecordForm.getSenderId());
			sender = KSUtil.getString(colleagueDialogRecordForm.getSenderName());
		} else if (object instanceof SdkTdDialogRecordForm) {
			SdkTdDialogRecordForm sdkTdDialogRecordForm = (SdkTdDialogRecordForm) object;
			if (senderType.intValue() < 0)
				senderType = KSUtil.getInt(sdkTdDialogRecordForm.getRecType());
			baseCustomerId = sdkTdDialogRecordForm.getSenderId();
			sender = KSUtil.getString(sdkTdDialogRecordForm.getSenderName());
			String recContent = sdkTdDialogRecordForm.getRecContent(); //获得消息
		} else if (object instanceof WxDialogRecordForm) {
			WxDialogRecordForm ocDialogRecordForm = (WxDialogRecordForm) object;
			baseCustomerId = NumberUtils.object2Integer(ocDialogRecordForm.getCustomerId());
			sender = KSUtil.getString(ocDialogRecordForm.getSender());
		}

		if (senderType.intValue() < 0)
			return sender;

		BaseCustInfoForm currCustInfo = LocalSourceCtrl.getInstance().getMemoryService().getCurrentCustInfo();
		//如果消息的发送人是当前客服，就不从缓存中去获取 显示消息里面的人名
		if (currCustInfo != null && NumberUtils.isEqualsInt(baseCustomerId, currCustInfo.getBaseCustomerId()))
			return sender;

		boolean useCache = false; //是否使用缓存中的名字
		if (senderType.intValue() == 2
				|| senderType.intValue() == 3
				|| senderType.intValue() == 10
				|| senderType.intValue() == 11
				|| senderType.intValue() == 23
				|| senderType.intValue() == 72
				|| senderType.intValue() == 38
				|| senderType.intValue() == 9) {
			useCache = true;
		}

		//从缓存中获取名字
		if (baseCustomerId != null && useCache) {
			String custName = ""; //排除取不到客服名字的情况
			if (senderType.intValue() != 3 && senderType.intValue() != 23) {
				custName = frameUtil.getSenderNameByAltId(baseCustomerId); //从缓冲获取用户名
			} else {
				custName = frameUtil.getSenderNameById(baseCustomerId); //从缓冲获取用户名
			}

			if (!"".equals(custName)) {
				sender = custName;
			}
		}

		return sender;
	}

	/***
	 * 获取在线客服消息中的链接 电话等
	 * @param content
	 */
	public static String praseOnlineContentLink(String content) {
		String retStr = content;
		if (KSUtil.isEmpty(content)) {
			return content;
		}

		try {
			int endPos = 0;
			int inA = 0;
			int writeFlag = 0;
			int leftCount = 0;
			int s = -1;
			int maxLength = content.length();
			StringBuilder strb = new StringBuilder();
			while (endPos < maxLength) {
				if (s == -1) {
					s = endPos;
				}

				char charPos = content.charAt(endPos);
				if (charPos == '<') {
					if (inA == 0) {
						String tmp = content.substring(s, endPos);
						if (tmp.length() > 0) {
							strb.append(editeString(tmp));
							s = endPos;
						}
					}

					endPos++;
					charPos = content.charAt(endPos);
					if ((charPos == 'a' || charPos == 'A') && content.charAt(endPos + 1) == ' ') {
						if (inA != 0) {
							++leftCount;
						} else {
							inA = 1;
							leftCount = 1;
						}
					} else if (charPos == '/') {
						endPos++;
						charPos = content.charAt(endPos);
						if (charPos == 'a' || charPos == 'A') {
							endPos++;
							charPos = content.charAt(endPos);
							if (charPos == '>' && --leftCount == 0) {
								inA = 0;
								endPos++;
								strb.append(content.substring(s, endPos));
								writeFlag = 0;
								s = -1;
								continue;
							}
						}
					}

					//不在链接里的其他标签原样输出
					if (inA == 0) {
						writeFlag = 1;
					}
					continue;
				} else if (charPos == '>') {
					if (writeFlag != 0) {
						endPos++;
						strb.append(content.substring(s, endPos));
						writeFlag = 0;
						s = -1;
						continue;
					}

					endPos++;
					continue;
				}

				endPos++;
			}
			if (s != -1) {
				String tmp = content.substring(s);
				if (tmp.length() > 0) {
					strb.append(editeString(tmp));
					s = endPos;
				}
			}
			retStr = strb.toString();
		} catch (Exception ex) {
			PrintInfoUtil.print(" 解析在线客服消息-链接地址", ex);
		}
		return retStr;
	}

	/**
	 * 对文本中的数字进行加密
	 *
	 * @param str
	 */
	public static String editeString(String str) {
		return NumEncryptionUtils.numEncryption(str);
	}

	/**
	 * 解析微信的xml信息 用于解析基础文本消息<CDATA> 没有<CDATA 都可以解析
	 * 
	 * @param xmlContent
	 *            xml内容
	 * @return Map <String,String> 里面便是xml的每一个节点，另外 wxXml 存原始数据
	 */
	public static Map<String, String> analyzeWxXml2Map(String xmlContent) {
		Map<String, String> result = new HashMap<String, String>();
		if (KSUtil.isEmpty(xmlContent))
			return result;

		result.put("wxXml", xmlContent); //存入原始数据
		Pattern pattern = Pattern.compile("(?ims)<([^<>]*)>(<!\\[CDATA\\[)?(.*?)(\\]\\]>)?</\\1>");
		Matcher matcher = pattern.matcher(xmlContent.replaceAll("^<?xml>|</xml>$", ""));
		while (matcher.find()) {
			result.put(matcher.group(1), matcher.group(3));
		}
		return result;
	}

	/**
	 * 查询消息中是否有表情标识，如果有，替换成图片
	 * @param msg
	 */
	private static String checkWxEmotions(String msg) {
		if (msg.length() < 0)
			return msg;

		StringBuffer emotionsSBap = new StringBuffer("(?is)");
		for (String key : wxEmotionsMap.keySet()) {
			if (emotionsSBap.length() > 5) {
				emotionsSBap.append("|");
			}
			String findStr = key.replaceAll("([-+*^()\\]\\[\\|\\$\\?])", "\\\\$1");
			emotionsSBap.append(findStr);
		}

		Pattern pattern = Pattern.compile(emotionsSBap.toString());
		Matcher emotionsMatcher = pattern.matcher(msg);
		emotionsSBap.setLength(0);
		while (emotionsMatcher.find()) { //消息中含有表情标识
			String group = emotionsMatcher.group();
			emotionsMatcher.appendReplacement(emotionsSBap,
					"<img  style=\"width: 32px;  height: 32px;width: 24px; height: 24px;\"  onload=\"imgRefreshSize(this);\" "
							+ " src=\"" + KS.KSWEIXINEXPRESSION + wxEmotionsMap.get(group) + "\"/>");
		}

		emotionsMatcher.appendTail(emotionsSBap);

		return emotionsSBap.toString();
	}

	/**
	 * 查询消息中是否有表情标识，如果有，替换成图片
	 * @param msg
	 */
	private static String checkWeiboEmotions(String msg) {
		if (msg.length() < 0)
			return msg;

		StringBuffer emotionsSBap = new StringBuffer("(?is)");
		for (String key : weiboEmotionsMap.keySet()) {
			if (emotionsSBap.length() > 5) {
				emotionsSBap.append("|");
			}
			String findStr = key.replaceAll("([-+*^()\\]\\[\\|\\$\\?])", "\\\\$1");
			emotionsSBap.append(findStr);
		}

		Pattern pattern = Pattern.compile(emotionsSBap.toString());
		Matcher emotionsMatcher = pattern.matcher(msg);
		emotionsSBap.setLength(0);
		while (emotionsMatcher.find()) { //消息中含有表情标识
			String group = emotionsMatcher.group();
			emotionsMatcher.appendReplacement(emotionsSBap,
					"<img style=\"margin-top: 5px; margin-left:5px; margin-bottom: 5px;width: 24px; height: 24px;\" "
							+ "onload=\"imgRefreshSize(this);\" " + " src=\""
							+ KS.KSWEIBOEXPRESSION + weiboEmotionsMap.get(group) + "\"/>");
		}

		emotionsMatcher.appendTail(emotionsSBap);

		return emotionsSBap.toString();
	}

	public static String checkWeChatEmotions(String msg) {
		if (msg == null || msg.length() < 0)
			return msg;
		for (String key : wxTextMap.keySet()) {
			msg = msg.replace(key, "[" + wxTextMap.get(key) + "]");
		}

		return msg;
	}

	public static boolean checkWxTimeOver(Date sendTime) {
		if (sendTime.getTime() > (System.currentTimeMillis() - (1000 * 60 * 5))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获得多语言的消息
	 */
	public static String getMessage(String msg, Integer msgType) {
		return getMessage(msg, null, msgType);
	}

	/**
	 * 获得多语言的消息
	 */
	public static String getMessage(String msg, Object object, Integer msgType) {
		if (msg == null)
			return "";

		try {
			String retMsg = null;
			switch (msgType.intValue()) {
				case 1:
					retMsg = msg;
					break;
				case 2:
					retMsg = msg;
					break;
				case 3:
				case 4:
					retMsg = getSystemOrTrackValue(msg, object, msgType);
					break;
				default:
					retMsg = msg;
			}
			return retMsg;
		} catch (Exception e) {
			PrintInfoUtil.print("根据消息类型获得多语言的消息 message:" + msg, e);
		}
		return msg;
	}

	/**
	 * 把 value 中所有的 find 按字面替换为 replacement
	 * 
	 * @param value 原字符串
	 * @param find 要查找的字符串
	 * @param replacement 替换成的字符串
	 */
	public static String replaceAll(String value, String find, String replacement) {
		int   startIndex   =   -1,   endIndex   =   -1;
		do   {
			startIndex   =   value.indexOf(find);
			if(startIndex   ==   -1)   {
				break;
			}

			value   =   new   StringBuffer(value.substring(0,   startIndex)).append(replacement).append(value.substring(startIndex   +   find.length())).toString();
		}   while   (true);
		return   value;
	}

	/**
	 * 解析轨迹多级标题
	 * 返回值为String数组：
	 * 	[0]轨迹标题 curTitle 的值
	 *  [1]cur=true 的 href 地址
	 *  [2]是否含有 _kskw=true：true/false
	 *  [3]最后一个轨迹的Id _kspl
	 * @param track
	 */
	public static String[] parseTrack2TitleAndUrl(String track) {
		// 轨迹地址链接被" 双引号截断导致软件中的链接显示不全问题－开始  匹配到的下一条链接>=399位且是上一条的前缀时，用上一条完整链接替换
		try {
			Pattern p = Pattern.compile("href=\"?([^\\s\"]+)[\\s\"]");
			Matcher m = p.matcher(track);
			if(m.find()){//取出url
				String thisHref = m.group(1);
				if (KSUtil.isNotEmpty(thisHref) && m.find()) {//匹配下一条url
					String nextHref = m.group(1);
					int nextStart = m.start();
					if (KSUtil.isNotEmpty(nextHref) && nextHref.length() >= 399 && thisHref.startsWith(nextHref)) {
						String leftTrack = track.substring(0, nextStart);
						String rigthTrack = track.substring(nextStart).replace(nextHref, thisHref);
						track = leftTrack + rigthTrack;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("parseTrack2TitleAndUrl 处理长度的显示不了的问题", e);
		}
		// 轨迹地址链接被" 双引号截断导致软件中的链接显示不全问题－结束

		String[] reData = new String[4];
		String title = filterValueByRegex(track, "(curTitle=[\"'][^\"^']+)");
		if (org.apache.commons.lang.StringUtils.isNotEmpty(title) && title.length() > 10) {
			reData[0] = title.substring(10, title.length());
		} else {
			reData[0] = "";
		}
		
		String href = filterValueByRegex(track, "(cur=true href=[\\S]+)");
		if (href.length() > 14) {
			reData[1] = href.substring(14, href.length());
		}
		
		if(track!=null && track.indexOf("_kskw=true") != -1){
			reData[2] = "true";
			//增加最终轨迹 id 
			String kspl = filterValueByRegex(track, "(_kspl=[\"][^\"]+)");
			if (org.apache.commons.lang.StringUtils.isNotEmpty(kspl) && kspl.length() > 7) {
				reData[3] = kspl.substring(7, kspl.length());
			}
		} else {
			reData[2] = "false";
		}
		
		return reData;
	}
	
}
