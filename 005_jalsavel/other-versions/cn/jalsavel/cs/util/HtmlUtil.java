/*
 * Builds the HTML fragments, CSS and JavaScript shown in SWT Browser panels for chat records,
 * visitor details, follow-ups, appointments and leave-word records, and parses track and search
 * tags embedded in message text. Each list builder groups consecutive items that share a key under
 * a clickable bar whose onClick calls KS.viewRecord, which toggles a content div with id
 * hdRec_<index> (or prefix+index); buildRecordScript and buildHistoryPage emit that KS object.
 * Page scripts report back to Java by setting document.title to IP=, VI= or RC= strings, and
 * bindPanelTitleListener reacts to IP= and VI=. Shared static state: visitorInfoForms is filled by
 * buildVisitorInfoHtml and read by the title listener, so the info must be rendered before its VI=
 * link can find the form.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.contents.history.content.CommonRecordPanel;
import cn.jalsavel.cs.contents.history.content.RealtionOrderHtmlTable;
import cn.jalsavel.cs.contents.history.content.VisitorHistoryInfo;
import cn.jalsavel.cs.contents.message.KSMIplocation;
import cn.jalsavel.cs.controller.KSMIplocationCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.view.KSPromptDialog;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.generalmanage.GmCsErrorIpSourceForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;

/**
 * 消息记录内容HTML生成工具类
 */
public class HtmlUtil {

	/**
	 * Singleton used for every language text lookup and for the record font and background
	 * settings.
	 */
	private static BizConfig bizConfig = BizConfig.getInstance();
	private static ResourceManager resourceManager = ResourceManager.getInstance();
	/**
	 * Filled lazily by getMsgStyleClass through loadFontColorForm when still null; the style
	 * builders take their font-color form as a parameter instead of reading this field.
	 */
	public static McChatWinFontColorForm chatWinFontColorForm;
	
	/**
	 * Cache keyed by String.valueOf(recId), filled by buildVisitorInfoHtml and read when the page
	 * sets a VI= title; in this class entries are only added or overwritten, and a repeated recId
	 * replaces the earlier form.
	 */
	private static Map<String, OcHdVisitorInfoForm> visitorInfoForms = new HashMap<String, OcHdVisitorInfoForm>();
	
	/**
	 * Last table passed to buildFollowupHistoryHtml; compared with equals so a title listener is
	 * bound again only when the table changes.
	 */
	private static RealtionOrderHtmlTable relationOrderTable;

	/**
	 * Truncates by display width, counting chars above 0x100 as 2 and others as 1, and makes room
	 * for endText by dropping half its length in chars. Example: text "abcdefgh", length 5,
	 * endText "...": the width passes 5 at i=5, newLength = 5 - 3/2 = 4, result "abcd...". endText
	 * is only read once truncation is needed.
	 */
	public static String truncateText(String text, int length, String endText) {
		if (text == null || "".equals(text)) {
			return "";
		}

		int currentLength = 0;
		for (int i = 0; i < text.length(); ++i) {
			// The test is strictly greater, so the char 0x100 itself still counts as width 1.
			currentLength += (text.charAt(i) > 0x100 ? 2 : 1);
			if (currentLength > length) {
				int newLength = i - (endText.length() / 2);
				return text.substring(0, (newLength > 0 ? newLength : 0)) + endText;
			}
		}
		// Reached only when the whole text fits; the substring spans the full text, so it is
		// returned unchanged.
		return text.substring(0, text.length());
	}

	/**
	 * 生成对话消息记录 HTML方法
	 */
	public static String buildRecordHtmlFiltered(List<?> messageList, String prefix, boolean filtered) {
		// A null list gives ""; an empty list also gives "" because no closing tag is added when
		// nothing was written.
		if (messageList == null)
			return "";

		// Makes the first key change after the opening group append one closing tag and every
		// later change two, since after the first group the outer <div> is left open.
		boolean firstRec = true;
		int index = 0;
		Long currentKey, lastKey = null;
		Date addTime;
		Integer recType;
		Long recId;
		StringBuffer html = new StringBuffer();
		for (int i = 0; i < messageList.size(); ++i) {
			Object obj = messageList.get(i);
			recId = null;
			addTime = null;
			recType = null;

			// Any element that is not a TdDialogRecordForm is cast to OcHdDialogRecordForm, so
			// other types throw ClassCastException.
			if (obj instanceof TdDialogRecordForm) {
				TdDialogRecordForm tdd = (TdDialogRecordForm) obj;
				recId = tdd.getRecId();
				addTime = tdd.getAddTime();
				recType = tdd.getRecType();
				// Skipped records change neither index nor lastKey, so a skipped record between
				// two records with the same recId does not start a new group.
				if (recType == null || (filtered && NumberUtils.isEqual(4, recType))) {
					continue;
				}
				// Moves the ids of TdDialogRecordForm records far into the negative range so they
				// differ from those of the other form type. Example: index 0 becomes -999999, the
				// group id is hdRec_-999999, and the ++ below leaves -999998; the next Td record
				// then gets -1999997.
				index -= 999999;
			} else {
				OcHdDialogRecordForm od = (OcHdDialogRecordForm) obj;
				recId = od.getRecId();
				addTime = od.getAddTime();
				recType = od.getRecType();
			}
			// recId must be non-null; equals is called on it, so a null recId throws
			// NullPointerException.
			currentKey = recId;
			// A new bar and content div start only when recId differs from the previous kept
			// record; consecutive messages of one record share the content div.
			if (!currentKey.equals(lastKey)) {
				if (lastKey == null) {
					html.append("<div>");
				} else {
					if (firstRec)
						firstRec = false;
					else
						html.append("</div>");
					html.append("</div>").append("<div style=\"margin-top:20px;\">");
				}
				html.append("");
				html.append("<div class=\"recordBarAt\" ");
				html.append("\tonClick=\"KS.viewRecord(");
				// With no prefix the index is passed as a number and KS.viewRecord turns it into
				// 'hdRec_'+index; with a prefix the quoted prefix+index is used as the element id
				// directly, matching the id written below.
				if (prefix == null)
					html.append(index);
				else
					html.append("'").append(prefix).append(index).append("'");
				html.append(",this)\">");
				html.append("<a name=\"").append(recId).append("\">");
				// The date label is followed by a full-width colon char.
				html.append(bizConfig.getLanguageText("BASE_DATE") + '：');
				html.append(KSUtil.formatDateTime(addTime));
				html.append("</a>");
				html.append("</div>");
				html.append("<div id=\"");
				if (prefix == null)
					html.append("hdRec_");
				else
					html.append(prefix);
				// The content div id uses the same prefix and index as the onClick argument above,
				// which is what lets the toggle find it.
				html.append(index).append("\">");
			}
			// recType is unboxed to int here; for OcHdDialogRecordForm a null recType throws
			// NullPointerException since only the Td branch checks it.
			html.append(buildMessageHtml(obj, recType));
			lastKey = currentKey;
			++index;
		}
		// Closes the last content div; skipped when every record was filtered out.
		if (html.length() > 0) {
			html.append("</div>");
		}
		return html.toString();
	}

	/**
	 * Keeps type 4 records from TdDialogRecordForm because filtering is off.
	 */
	public static String buildRecordHtml(List<?> messageList, String prefix) {
		return buildRecordHtmlFiltered(messageList, prefix, false);
	}

	/**
	 * Groups visitor forms by recId the same way as buildRecordHtmlFiltered, but always with
	 * numeric hdRec_ ids and no trailing closing tag. Each form passes through
	 * buildVisitorInfoHtml, which also caches it for the VI= title handler.
	 */
	public static String buildVisitorRecordHtml(List<OcHdVisitorInfoForm> visitorList, VisitorHistoryInfo vhi) {
		StringBuffer html = new StringBuffer();
		if (visitorList == null)
			return "";

		int idx = 0;
		Long currentKey, lastKey = null;
		for (OcHdVisitorInfoForm vif : visitorList) {
			currentKey = vif.getRecId();
			// The first group opens a plain <div>; each later key change closes one div and opens
			// a spaced one.
			if (!currentKey.equals(lastKey)) {
				if (lastKey != null) {
					html.append("</div>");
					html.append("<div style=\"margin-top:20px;\">");
				} else {
					html.append("<div>");
				}
				html.append("");
				html.append("<div class=\"recordBarAt\" ");
				html.append("onClick=\"KS.viewRecord(").append(idx).append(",this)\">");
				html.append("<a name=\"").append(vif.getRecId()).append("\">");
				html.append(bizConfig.getLanguageText("BASE_DATE") + '：');

				// The bar shows the visitor's current enter time rather than a message time.
				html.append(KSUtil.formatDateTime(vif.getCurEnterTime()));
				html.append("</a>");
				html.append("</div>");
				html.append("<div id=\"hdRec_").append(idx).append("\">");
			}
			html.append(buildVisitorInfoHtml(vif));
			lastKey = currentKey;
			++idx;
		}
		return html.toString();
	}

	/**
	 * Removes script and style blocks with their contents, then all tags, then a trailing unclosed
	 * tag, then turns &nbsp; into a space; other entities stay. Example:
	 * "<b>Hi</b>&nbsp;<script>x()</script>there<i" becomes "Hi there". Any exception yields "".
	 */
	public static String stripHtml(String htmlStr) {
		if (htmlStr == null)
			return "";

		// 定义script的正则表达式
		String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
		// 定义style的正则表达式
		String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
		// 定义HTML标签的正则表达式
		String regEx_html = "<[^>]+>";
		// 定义零散的未完成的HTML标签
		String regEx_unfinished = "<[^>]+";

		String textStr = "";
		try {
			// Script and style blocks go first so their inner text is removed too; the generic tag
			// pattern would drop only the tags and keep the code.
			Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
			Matcher m_script = p_script.matcher(htmlStr);
			htmlStr = m_script.replaceAll("");

			Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
			Matcher m_style = p_style.matcher(htmlStr);
			htmlStr = m_style.replaceAll("");

			Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
			Matcher m_html = p_html.matcher(htmlStr);
			htmlStr = m_html.replaceAll("");

			// Catches a "<" with no closing ">" up to the end of the text, which the full-tag
			// pattern cannot match.
			Pattern p_unfinished = Pattern.compile(regEx_unfinished, Pattern.CASE_INSENSITIVE);
			Matcher m_unfinished = p_unfinished.matcher(htmlStr);
			htmlStr = m_unfinished.replaceAll("");

			htmlStr = htmlStr.replaceAll("&nbsp;", " ");

			textStr = htmlStr;
		} catch (Exception e) {
		}
		return textStr;
	}

	/** 加载字体颜色对象 */
	private static void loadFontColorForm() {
		// Reads the current font-color form from the local memory service into the shared static
		// field.
		McChatWinFontColorForm fm = LocalSourceCtrl.getInstance().getMemoryService().getChatWinFontColorForm();
		chatWinFontColorForm = fm;
	}

	/**
	 * Maps sender types to CSS class names defined by buildChatWinStyle and buildRecordStyle: 1
	 * visitor, 2 customer, 3 and 4 otherMsg; any other type gives "", leaving the span unstyled.
	 */
	private static String getNameStyleClass(int type) {
		try {
			String nameClass = null;
			switch (type) {
			case 1:
				nameClass = "visName";
				break;
			case 2:
				nameClass = "custName";
				break;
			case 3:
				nameClass = "otherMsg";
				break;
			case 4:
				nameClass = "otherMsg";
				break;
			default:
				return "";
			}
			return nameClass;
		} catch (Exception ex) {
			return "";
		}
	}

	/** 获取消息样式名 */
	private static String getMsgStyleClass(int type) {
		// Loads the shared font-color form as a side effect; the returned class name depends only
		// on type.
		if (chatWinFontColorForm == null) {
			loadFontColorForm();
		}
		try {
			String msgClass = null;
			switch (type) {
			case 1:
				msgClass = "visMsg";
				break;
			case 2:
				msgClass = "custMsg";
				break;
			case 3:
				msgClass = "otherMsg";
				break;
			case 4:
				msgClass = "otherMsg";
				break;
			// Type 7 is the resend prompt, which buildMessageHtml wraps in its own span, so this
			// mapping applies only when called with 7 elsewhere.
			case 7:
				msgClass = "otherMsg";
				break;/* 用于发送消息时的提示消息 */
			default:
				return "";
			}
			return msgClass;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * 格式化内容
	 */
	private static String formatContent(String content, Integer recType) {
		if (content == null)
			return "";

		try {
			// A null recType throws NullPointerException on unboxing inside the try and the
			// content is returned unchanged.
			switch (recType) {
			case 1: // 1:访客的消息记录
				break;
			case 2: // 2:客户的消息记录
				break;
			case 3: // 3:定制的提示消息记录
			case 4: // 4:系统的提示消息记录
				// Only custom and system prompts carry track tags; visitor and customer text
				// passes through untouched.
				content = renderTrackTags(content);
				break;
			}
		} catch (Exception ex) {

		}
		return content;
	}

	/**
	 * 渲染轨迹标签
	 */
	public static String renderTrackTags(String content) {
		if (content == null) {
			return "";
		}
		// 首先处理符号$和\， 把它们变成特殊字符（如 ├┤ 和┼┽）
		content = replaceAllOccurrences(content, "$", "├┤");
		content = replaceAllOccurrences(content, "\\", "┼┽");
		// 查找符号内容标记位置，里面的内容是模版
		String regex = "(┣[^┫^┣]*┫)";
		StringBuffer sb = new StringBuffer();
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(content);
		while (matcher.find()) {
			String mts = matcher.group(0);
			mts = mts.substring(1, mts.length() - 1);
			String[] retst = null;
			// String.split drops trailing empty fields, so a trailing § gets a space to keep a
			// last field. Example: "key§a§" becomes ["key","a"," "].
			if (mts.endsWith("§")) {
				mts += " ";
			}
			// Fields are split on § when one is present, otherwise on commas.
			if (mts.indexOf("§") != -1) {
				retst = mts.split("§");
			} else {
				retst = mts.split(",");
			}
			
			// 无查看来源权限时，隐藏来源信息
			if (!LocalSourceCtrl.getInstance().getMemoryService().hasPrivilege(Privileges.RE_OCVIEWSOURCE.name())) {
				String key = retst[0];
				List<String> stayList = new ArrayList<String>();
				stayList.add("msg_content_track_jump_search");
				stayList.add("msg_content_track_jump_blog");
				stayList.add("msg_content_track_jump_bbs");
				stayList.add("msg_content_track_jump_friendly");
				stayList.add("msg_content_track_jump_email");
				List<String> enterList = new ArrayList<String>();
				enterList.add("msg_content_track_jump_search_s");
				enterList.add("msg_content_track_jump_blog_s");
				enterList.add("msg_content_track_jump_bbs_s");
				enterList.add("msg_content_track_jump_friendly_s");
				enterList.add("msg_content_track_jump_email_s");
				// A stay key needs at least five fields and an enter key at least three, or the
				// copy of the last field into slot 4 or 2 throws ArrayIndexOutOfBoundsException.
				if (stayList.contains(key)) {
					retst[0] = "msg_content_track_enter_stay";
					retst[4] = retst[retst.length - 1];
				} else if (enterList.contains(key)) {
					retst[0] = "msg_content_track_enter";
					retst[2] = retst[retst.length - 1];
				}
			}
			
			// The key in slot 0 is swapped for its language template, which fillTemplate fills
			// with slots 1 and up.
			retst[0] = BizConfig.getInstance().getLanguageText(retst[0]);
			matcher.appendReplacement(sb, fillTemplate(retst));
		}
		// Keeps the text after the last tag; without it everything past the final match would be
		// lost.
		matcher.appendTail(sb);
		content = sb.toString();
		// 最后替换 ├┤ 和┼┽ 为 $ 和 \
		content = replaceAllOccurrences(content, "├┤", "$");
		content = replaceAllOccurrences(content, "┼┽", "\\");
		return content;
	}

	/**
	 * 根据数组中的内容填到模版中去
	 */
	public static String fillTemplate(String[] arrs) {
		if (arrs == null) {
			return "";
		}
		String tmp = arrs[0];
		for (int i = 1; i < arrs.length; i++) {
			tmp = tmp.replaceAll("\\{" + i + "\\}", arrs[i]);
		}
		return tmp;
	}

	/**
	 * 将字符串 content 中 patten1 全部用 patten2 来替换掉
	 */
	public static String replaceAllOccurrences(String content, String patten1, String patten2) {
		int i = 0;
		while ((i = content.indexOf(patten1)) != -1) {
			StringBuffer sb = new StringBuffer(content.substring(0, i)).append(patten2).append(content.substring(i + patten1.length()));
			content = sb.toString();
		}
		return content;
	}

	/**
	 * 将指定的内容提取出来
	 */
	public static List<String> extractDelimited(String content, String startPos, String endPos) {
		List<String> maches = new ArrayList<String>();
		int start = 0;
		int end = 0;
		while (content.length() > 0) {
			start = content.indexOf(startPos);
			// endPos is searched from just after the start marker, so text like "[]" yields an
			// empty entry only if the end marker follows directly.
			end = content.indexOf(endPos, start + 1);
			if (start == -1 || end == -1) {
				break;
			}
			maches.add(content.substring(start + 1, end));
			// When the end marker is the last char, the rest is empty and the loop stops.
			if (end == content.length() - 1) {
				content = "";
			} else {
				content = content.substring(end + 1);
			}
		}
		return maches;
	}

	/**
	 * 拼接 每条消息的html，仅供内部使用
	 */
	public static String buildMessageHtml(Object message, int recType) {
		if (message == null) {
			return "";
		}
		StringBuilder html = new StringBuilder();

		html.append("");
		String sender = "";
		String addTime = "";
		String msgContent = "";
		String localId = "";
		// Status 3 is the default; only MessageBean forces 2, which the type 7 branch shows as a
		// clickable resend link.
		int localStatus = 3;
		if (message instanceof OcColleagueDialogRecordForm) {
			OcColleagueDialogRecordForm ocdr = (OcColleagueDialogRecordForm) message;
			sender = KSUtil.nullToEmpty(ocdr.getSenderName());
			addTime = KSUtil.formatDateTime(ocdr.getSendTime());
			msgContent = KSUtil.nullToEmpty(ocdr.getRecContent());
		} else if (message instanceof TdDialogRecordForm) {
			TdDialogRecordForm tdr = (TdDialogRecordForm) message;
			sender = KSUtil.nullToEmpty(tdr.getSender());
			addTime = KSUtil.formatDateTime(tdr.getAddTime());
			msgContent = KSUtil.nullToEmpty(tdr.getRecContent());
			localId = tdr.getLocalId() != null ? tdr.getLocalId().toString() : "";
			localStatus = tdr.getLocalStatus() != null ? tdr.getLocalStatus() : 3;
		} else if (message instanceof OcHdDialogRecordForm) {
			OcHdDialogRecordForm ocr = (OcHdDialogRecordForm) message;
			sender = KSUtil.nullToEmpty(ocr.getSender());
			addTime = KSUtil.formatDateTime(ocr.getAddTime());
			msgContent = KSUtil.nullToEmpty(ocr.getRecContent());
		} else if (message instanceof MessageBean) {
			MessageBean mb = (MessageBean) message;
			sender = KSUtil.nullToEmpty(mb.getSenderName());
			addTime = KSUtil.formatDateTime(mb.getSendTime());
			// getMsgContent must be non-null or toString throws NullPointerException.
			msgContent = KSUtil.nullToEmpty(mb.getMsgContent().toString());
			// For MessageBean the resend id is taken from getLanguageType.
			localId = KSUtil.nullToEmpty(mb.getLanguageType());
			localStatus = 2;//消息发送失败
		}
		String addon = "";

		if (recType == 5) /* 问答消息 */
		{
			html.append("<div class=\"msg_out\">");
			html.append("<div>");
			html.append("<span class=\"").append(getNameStyleClass(2)).append("\">");
			html.append(sender);
			html.append("</span>");
			html.append(" <span class=\"time\">");
			addon = "(" + addTime + ")";
			html.append(addon);
			html.append("</span></div>");

			// Only content shaped like a JSON array of objects on one line is parsed; . does not
			// match line breaks, so multi-line JSON falls to the plain branch.
			if (msgContent.matches("^\\[\\{.*\\}\\]$")) {
				html.append("<div class=\"answer\">");
				html.append(bizConfig.getLanguageText("BASE_ISQUESTION"));

				html.append("<ul>");
				String qaSplitor = msgContent;
				JSONArray jsonArray = JSONArray.fromObject(qaSplitor);

				// Random starting number so answer ids from separate calls are unlikely to collide
				// on one page. Each item uses ff in its onclick before ff++ in its div id, so both
				// share one number. Example: ff 100 gives viewAnswer(100) and answerC100, then 101
				// for the next item.
				long ff = RandomUtils.nextInt() + RandomUtils.nextInt();
				for (Iterator iterator = jsonArray.iterator(); iterator.hasNext();) {
					JSONObject jsonobject = (JSONObject) iterator.next();
					html.append("<li><DIV class=\"ansTitle\"><div class=\"robot\" onclick=KS.viewAnswer(" + ff + ")>");
					html.append((String) jsonobject.getString("title"));
					html.append("</div></DIV>");
					html.append("<DIV id=\"answerC").append(ff++).append("\" style=\"DISPLAY:none\">");
					html.append((String) jsonobject.getString("answerContent"));
					html.append("</DIV></li>");
				}
				html.append("</ul></div>");

			} else {
				html.append("<div class=\"msg\"><span class=\"").append(getMsgStyleClass(2)).append("\">");

				// Type 2 formatting leaves the text unchanged, so this only guards against empty
				// content, which drops the header already built.
				String frmSpace = (formatContent(msgContent, 2));
				if (KSUtil.isEmpty(frmSpace))
					return "";

				html.append(frmSpace);
				html.append("</span></div>");
			}
			html.append("</div>");
		} else if (recType == 4) /* 系统消息 */
		{
			html.append("<div class=\"track\">");
			addon = "";
			// System messages have their track tags rendered but carry no time prefix.
			String frmSpace = (formatContent(msgContent, 4));
			if (KSUtil.isEmpty(frmSpace))
				return "";

			html.append(frmSpace);
			html.append("</div>");
		} else if (recType == 6) /* 轨迹消息 */
		{
			html.append("<div class=\"track\">");
			addon = addTime + " ";
			html.append(addon);
			// Timed track messages use the type 4 formatting, so their tags are rendered too.
			String frmSpace = (formatContent(msgContent, 4));
			if (KSUtil.isEmpty(frmSpace))
				return "";
			html.append(frmSpace);
			html.append("</div>");
		} else {
			html.append("<div class=\"msg_out\">");
			if (recType == 3)
			{
				// getMsgStyleClass(3) gives otherMsg.
				html.append("<span class=\"").append(getMsgStyleClass(recType)).append("\">");
				addon = addTime + " ";
				html.append(addon);
				String frmSpace = (formatContent(msgContent, 3));
				if (KSUtil.isEmpty(frmSpace))
					return "";
				html.append(frmSpace);
				html.append("</span>");
			} else if (recType == 7) {
				html.append("<span class=\"reSendMsg\">");
				addon = addTime + " ";
				html.append(addon);
				// The resend prompt's text is rendered with the type 3 path, so track tags in it
				// are filled in.
				String frmSpace = (formatContent(msgContent, 3));
				if (KSUtil.isEmpty(frmSpace))
					return "";
				html.append(frmSpace);
				html.append("</span>");
				if (localStatus == 2) {
					// localId sits inside a double-quoted attribute, so its quotes are written as
					// &#39; entities.
					html.append("<span class=\"reSend\" onclick=\"reSendMsg(&#39;" + localId + "&#39;,this)\">"+bizConfig.getLanguageText("MESSAGE_SEND_RESEND")+"</span>");
				} else {
					html.append("<span class=\"reSended\">" + bizConfig.getLanguageText("MESSAGE_SEND_RESEND") + "</span>");
				}
			} else {
				// Types 1, 2 and any other value use the name class from getNameStyleClass and
				// append the content without formatContent.
				html.append("<div>");
				html.append("<span class=\"").append(getNameStyleClass(recType)).append("\">");
				html.append(sender);
				html.append("</span>");
				html.append(" <span class=\"time\">");
				addon = "(" + addTime + ")";
				html.append(addon);
				html.append("</span></div>");

				html.append("<div class=\"msg_c\"><span class=\"").append(getMsgStyleClass(recType)).append("\">");
				html.append(msgContent);
				html.append("</span></div>");
			}
			html.append("</div>");
		}
		return html.toString();
	}

	/**
	 * 拼接 访客信息的html文本，仅供内部使用
	 */
	public static String buildVisitorInfoHtml(OcHdVisitorInfoForm vf) {
		// Caching here is what lets the VI= title handler open this visitor later; it must happen
		// before the page is shown.
		visitorInfoForms.put(String.valueOf(vf.getRecId()), vf);
		StringBuilder html = new StringBuilder();
		html.append("\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"outerTb\">");
		appendTableHeader(html, bizConfig.getLanguageText("VISITOR_INFO"));
		if (StringUtils.isNotEmpty(vf.getVisitorName()))
			appendVisitorNameRow(html, bizConfig.getLanguageText("VISITOR_NAME"), vf.getVisitorName(), vf.getRecId());
		if (StringUtils.isNotEmpty(vf.getVisitorId()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_ID"), StringEscapeUtils.escapeHtml(vf.getVisitorId()));
		// The previous receiving agent's nickname is looked up locally; no row is written when no
		// nickname is found.
		if (NumberUtils.isValid(vf.getPreCsId())) {
			PcCustomerInfo customerCardForm = LocalSourceCtrl.getInstance().getMemoryService().getCustomerInfo(vf.getPreCsId());
			String preCsName = "";
			if (customerCardForm != null) {
				preCsName = customerCardForm.getNickName();
			}
			if (StringUtils.isNotEmpty(preCsName))
				appendInfoRow(html, bizConfig.getLanguageText("VISITOR_PRE_ACCEPT"), preCsName);
		}
		if (vf.getFirstVisitTime() != null)
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_VISIT_FIRST"), KSUtil.formatDateTime(vf.getFirstVisitTime()));
		if (vf.getPreVisitTime() != null)
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_VISIT_PRETIME"), KSUtil.formatDateTime(vf.getPreVisitTime()));
		if (vf.getCurEnterTime() != null)
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_THIS_ENTERTIME"), KSUtil.formatDateTime(vf.getCurEnterTime()));
		// Visit time and page count rows depend on NumberUtils.isValid.
		if (NumberUtils.isValid(vf.getTotalVisitTime()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_VISIT_TIME"), vf.getTotalVisitTime());
		if (NumberUtils.isValid(vf.getPreVisitPages()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_VISIT_PAGES"), vf.getPreVisitPages());
		if (StringUtils.isNotEmpty(vf.getInfo()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_OTHERINFO"), StringEscapeUtils.escapeHtml(vf.getInfo()));
		// The remark is split into numbered lines and is not escaped.
		if (StringUtils.isNotEmpty(vf.getCustRemark()))
			appendNumberedRow(html, bizConfig.getLanguageText("VISITOR_CARD_REMARK"), vf.getCustRemark());
		appendTableFooter(html);

		appendTableHeader(html, bizConfig.getLanguageText("VISITOR_SOURCE_INFO"));

		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Area privilege gates province, IP and IP info; source privilege gates the source link
		// and source type rows.
		boolean hasAreaPrivilege = localMemoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name());
		boolean hasSourcePrivilege = localMemoryService.hasPrivilege(Privileges.RE_OCVIEWSOURCE.name());
		
		
		// The province row carries the IP error link, whose click sets an IP= title handled by
		// escape.
		if (StringUtils.isNotEmpty(vf.getSourceProvince()) && hasAreaPrivilege)
			appendIpErrorRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_PROVINCE"), vf.getSourceProvince(), vf.getSourceIp());
		if (StringUtils.isNotEmpty(vf.getSourceIp()) && hasAreaPrivilege)
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_IP"), StringEscapeUtils.escapeHtml(vf.getSourceIp()));
		if (StringUtils.isNotEmpty(vf.getSourceIpInfo()) && hasAreaPrivilege)
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_IP_INFO"), StringEscapeUtils.escapeHtml(vf.getSourceIpInfo()));
		// Source type 6 never shows the source link row.
		if (hasSourcePrivilege && StringUtils.isNotEmpty(vf.getSourceDomain()) && !NumberUtils.isEqual(6, (vf.getSourceType())))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_LINK"), buildLinkHtml(StringEscapeUtils.escapeHtml(vf.getSourceUrl()), StringEscapeUtils.escapeHtml(vf.getSourceDomain())));
		// One type row at most: 2 search engine plus keyword, 5, 3, 4, 1 only with a domain, 6 and
		// 8; other types give no row.
		if (hasSourcePrivilege && NumberUtils.isEqual(2, vf.getSourceType())) {
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_TYPE"), KSUtil.formatTemplate(bizConfig.getLanguageText("VISITOR_SOURCETYPE_SEARCH"), new String[] { StringEscapeUtils.escapeHtml(vf.getSearchEngine()) }));
			if (StringUtils.isNotEmpty(vf.getKeyword()))
				appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SEARCH_KEYWORD"), StringEscapeUtils.escapeHtml(vf.getKeyword()));
		} else if (hasSourcePrivilege && NumberUtils.isEqual(5, (vf.getSourceType()))) {
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_TYPE"), bizConfig.getLanguageText("VISITOR_SOURCETYPE_FRIENDLY"));

		} else if (hasSourcePrivilege && NumberUtils.isEqual(3, (vf.getSourceType()))) {
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_TYPE"), bizConfig.getLanguageText("VISITOR_SOURCETYPE_BLOG"));

		} else if (hasSourcePrivilege && NumberUtils.isEqual(4, (vf.getSourceType()))) {
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_TYPE"), bizConfig.getLanguageText("VISITOR_SOURCETYPE_BBS"));

		} else if (hasSourcePrivilege && NumberUtils.isEqual(1, (vf.getSourceType())) && StringUtils.isNotEmpty(vf.getSourceDomain())) {
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_TYPE"), bizConfig.getLanguageText("VISITOR_SOURCETYPE_LINK"));

		} else if (hasSourcePrivilege && NumberUtils.isEqual(6, (vf.getSourceType()))) {
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_TYPE"), bizConfig.getLanguageText("VISITOR_SOURCETYPE_ENQUIRE"));
		} else if (hasSourcePrivilege && NumberUtils.isEqual(8, (vf.getSourceType()))) {
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_TYPE"), bizConfig.getLanguageText("VISITOR_SOURCETYPE_EMAIL"));
		}

		// Dialog page and first page rows are not gated by privileges.
		if (StringUtils.isNotEmpty(vf.getDiaPage()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_DIAPAGE"), buildLinkHtml(StringEscapeUtils.escapeHtml(vf.getDiaPage()), StringEscapeUtils.escapeHtml(vf.getDiaPage())));
		if (StringUtils.isNotEmpty(vf.getCurFirstViewPage()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_FIRSTWEB"), buildLinkHtml(StringEscapeUtils.escapeHtml(vf.getCurFirstViewPage()), StringEscapeUtils.escapeHtml(vf.getCurFirstViewPage())));

		// The site row is always written, empty when the site name is not found.
		String siteName = LocalSourceCtrl.getInstance().getMemoryService().getSiteName(vf.getSiteId());
		appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SOURCE_SITE"), KSUtil.nullToEmpty(siteName));
		appendTableFooter(html);

		appendTableHeader(html, bizConfig.getLanguageText("VISITOR_SYSTEM_INFO"));
		if (StringUtils.isNotEmpty(vf.getResolution()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SYSTEM_RESOLUTION"), StringEscapeUtils.escapeHtml(vf.getResolution()));
		// A value that lacks the unit suffix 位彩色 is passed through the DISPLAYCOLORUNIT template;
		// one that has it is shown as is.
		if (StringUtils.isNotEmpty(vf.getDisplayColor()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SYSTEM_DISPLAYCOLOR"), (vf.getDisplayColor().indexOf("位彩色") == -1 ? KSUtil.formatTemplate(
					bizConfig.getLanguageText("VISITOR_SYSTEM_DISPLAYCOLORUNIT"), new String[] { StringEscapeUtils.escapeHtml(vf.getDisplayColor()) }) : StringEscapeUtils.escapeHtml(vf.getDisplayColor())));
		if (StringUtils.isNotEmpty(vf.getOperatingSystem()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SYSTEM_OS"), StringEscapeUtils.escapeHtml(vf.getOperatingSystem()));
		if (StringUtils.isNotEmpty(vf.getBrowser()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SYSTEM_BROWSER"), StringEscapeUtils.escapeHtml(vf.getBrowser()));
		if (StringUtils.isNotEmpty(vf.getLanguage()))
			appendInfoRow(html, bizConfig.getLanguageText("VISITOR_SYSTEM_LANG"), StringEscapeUtils.escapeHtml(KSUtil.languageName(vf.getLanguage())));
		appendTableFooter(html);

		html.append("\t  </table>");
		return html.toString();
	}

	/**
	 * 创建html链接标签
	 */
	public static String buildLinkHtml(String href, String text) {
		StringBuffer html = new StringBuffer();
		html.append("<a href=\"").append(href).append("\" target=\"_blank\"").append(">").append(text).append("</a>");
		return html.toString();
	}

	/**
	 * 添加table标题，仅供内部使用
	 */
	public static void appendTableHeader(StringBuilder html, String title) {
		html.append("\t\t<tr>");
		html.append("\t\t  <td class=\"title\">").append(title).append("</td>");
		html.append("\t    </tr>");
		html.append("\t\t<tr>");
		html.append("\t\t  <td><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
	}

	/**
	 * Pages talk back to Java by setting document.title; this listener acts on IP=<ip>§<province>
	 * and VI=<recId> titles. Each call adds another listener to the browser, so binding one panel
	 * twice makes each title run twice.
	 */
	public static void bindPanelTitleListener(final CommonRecordPanel panel) {
		if (panel == null)
			return;
		panel.getBrowser().addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				final String title = event.title;
				// startsWith guarantees the prefix is at index 0, so the substring starts right
				// after it.
				if (!"".equals(title) && title.startsWith("IP=")) {
					// The parts are split on § and escape reads the first two, so a title without
					// § throws ArrayIndexOutOfBoundsException there.
					escape(panel, title.substring(title.indexOf("IP=") + 3).split("§"));
				} else if (!"".equals(title) && title.startsWith("VI=")) {
					String str = title.substring(title.indexOf("VI=") + 3);
					if (KSUtil.isNotEmpty(str)) {
						TdVisitorInfoForm vf = new TdVisitorInfoForm();
						// On a cache miss the visitor is opened with an empty TdVisitorInfoForm.
						OcHdVisitorInfoForm visitorInfoForm = visitorInfoForms.get(str);
						try {
							if (visitorInfoForm != null) {
								// Missing pre-visit time falls back to the enter time, then a
								// missing first-visit time to the pre-visit time, so a form with
								// only an enter time gets all three. This changes the cached form
								// itself.
								if (visitorInfoForm.getPreVisitTime() == null)
									visitorInfoForm.setPreVisitTime(visitorInfoForm.getCurEnterTime());
								if (visitorInfoForm.getFirstVisitTime() == null)
									visitorInfoForm.setFirstVisitTime(visitorInfoForm.getPreVisitTime());
								// Copies same-named properties from the cached form into the new
								// form before it is opened.
								BeanUtils.copyProperties(vf, visitorInfoForm);
							}
							MainCtrl.getInstance().getVisitorCtrl().openVisitor(vf, false);
						} catch (Exception e) {
							PrintInfoUtil.print(e);
						}
					} else {
						// An empty recId shows an error dialog keyed 1242.
						KSPromptDialog.openError(panel.getBrowser().getShell(),bizConfig.getLanguageText("1242"));
					}
				}
			}
		});
	}

	/** 打开IP归属地纠错窗口，values 为 [IP, 省份] */
	private static void escape(CommonRecordPanel panel, String[] values) {
		// getSaveJson in the page clears document.title, so a later report with the same IP and
		// province is again a title change.
		triggerSaveJson(panel.getBrowser());
		KSMIplocationCtrl ksmIplocationCtrl = new KSMIplocationCtrl();
		GmCsErrorIpSourceForm form = new GmCsErrorIpSourceForm();
		form.setIp(values[0]);
		form.setProvince(values[1]);
		KSMIplocation ksMIplocation = new KSMIplocation(panel.getBrowser().getShell(), form, panel.getBrowser(), ksmIplocationCtrl);
		ksMIplocation.open();
	}

	/**
	 * Runs the page's getSaveJson(); a null or disposed browser is skipped because executing
	 * script on a disposed SWT widget throws.
	 */
	public static void triggerSaveJson(Browser browser) {
		if (browser == null || browser.isDisposed())
			return;
		browser.execute("getSaveJson()");
	}

	/**
	 * 结束table，仅供内部使用
	 */
	public static void appendTableFooter(StringBuilder html) {
		// Closes the inner table, cell and row opened by appendTableHeader.
		html.append("\t      </table></td>");
		html.append("\t    </tr>");
	}

	/**
	 * 添加访客信息的行记录，仅供内部使用
	 */
	public static void appendInfoRow(StringBuilder html, String label, Object value) {
		html.append("\t\t    <tr>");
		html.append("\t\t      <td class=\"label\">").append(label).append("</td>");
		html.append("\t\t      <td class=\"distext\">").append(value).append("</td>");
		html.append("\t        </tr>");
	}

	/**
	 * Same row with an id on the value cell so page script can find and update it.
	 */
	public static void appendInfoRowWithId(StringBuilder html, String label, Object value, String id) {
		html.append("\t\t    <tr>");
		html.append("\t\t      <td class=\"label\">").append(label).append("</td>");
		html.append("\t\t      <td class=\"distext\" id=\"").append(id).append("\">").append(value).append("</td>");
		html.append("\t        </tr>");
	}

	/**
	 * The name is escaped; the rename link calls changeViName with recId in &quot; entities, and
	 * that page function sets the VI= title handled by bindPanelTitleListener.
	 */
	public static void appendVisitorNameRow(StringBuilder html, String label, String visitorName, Long recId) {
		html.append("\t\t    <tr>");
		html.append("\t\t      <td class=\"label\">").append(label).append("</td>");
		html.append("\t\t      <td class=\"distext\">").append(StringEscapeUtils.escapeHtml(visitorName));
		html.append("\t\t\t<span style=\"padding-left:15px;\">");
		html.append("\t\t\t<span class=\"link\" title=\"").append(bizConfig.getLanguageText("VISITOR_NAME_CHANGETIP") + "\"");
		html.append("\t\t\tonClick=\"changeViName(&quot;").append(recId).append("&quot;)\"");
		html.append("\t\t\t>").append(bizConfig.getLanguageText("VISITOR_NAME_CHANGE")).append("</span>");
		html.append("\t\t\t</span></td>");
		html.append("\t        </tr>");
	}

	/**
	 * The visitorName parameter receives the province from buildVisitorInfoHtml. In the onClick,
	 * values are JavaScript-escaped and then HTML-escaped, because the browser decodes the
	 * attribute before parsing the script string.
	 */
	public static void appendIpErrorRow(StringBuilder html, String label, String visitorName, String ip) {
		html.append("\t\t    <tr>");
		html.append("\t\t      <td class=\"label\">").append(label).append("</td>");
		html.append("\t\t      <td class=\"distext\">").append(StringEscapeUtils.escapeHtml(visitorName));
		html.append("\t\t\t<span style=\"padding-left:15px;\">");
		html.append("\t\t\t<span class=\"link\" title=\"").append(bizConfig.getLanguageText("VISITOR_DIALOG_TITLE") + "\"");
		html.append("\t\t\tonClick=\"submitIpErrorReport(&quot;").append(StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(ip))).append("&quot;,&quot;").append(StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(visitorName))).append("&quot;)\"");
		html.append("\t\t\t>").append(bizConfig.getLanguageText("VISITOR_DIALOG_VISITOR")).append("</span>");
		html.append("\t\t\t</span></td>");
		html.append("\t        </tr>");
	}

	/**
	 * 添加编号的记录，仅供内部使用，按行编号
	 */
	public static void appendNumberedRow(StringBuilder html, String label, String value) {
		String[] strArr = value.split("\n");
		int n = 0;
		StringBuffer sb = new StringBuffer();
		for (String str : strArr) {
			if (KSUtil.isNotEmpty(str)) {
				n += 1;
				sb.append(n).append(". ").append(str).append("<br>");
			}
		}
		html.append("\t\t    <tr>");
		html.append("\t\t      <td class=\"label\">").append(label).append("</td>");
		html.append("\t\t      <td class=\"distext\">").append(sb).append("</td>");
		html.append("\t        </tr>");
	}

	/**
	 * Returns four slots: [0] the curTitle value, [1] the href after cur=true, [2] "true" or
	 * "false" for _kskw=true, and [3] the _kspl value or null. The fixed substring offsets equal
	 * the prefix lengths: 10 for curTitle=" , 14 for "cur=true href=" and 7 for _kspl=".
	 */
	public static String[] parseTrackInfo(String content) {
		String[] arrs = new String[4];
		// The value stops before the first quote, so curTitle="Home" gives "Home".
		String curTitle = findFirstMatch(content, "(curTitle=[\"'][^\"^']+)");
		if (StringUtils.isNotEmpty(curTitle) && curTitle.length() > 10) {
			arrs[0] = curTitle.substring(10, curTitle.length());
		} else {
			arrs[0] = "";
		}

		// [\S]+ runs to the next whitespace, so an href with spaces is cut at the first one.
		String cur = findFirstMatch(content, "(cur=true href=[\\S]+)");
		if (StringUtils.isNotEmpty(cur) && cur.length() > 14) {
			arrs[1] = cur.substring(14, cur.length());
		} else {
			arrs[1] = "";
		}

		// A null content skips this check; findFirstMatch has already returned "" for it.
		if (content != null && content.indexOf("_kskw=true") != -1) {
			arrs[2] = "true";
			String _spl = findFirstMatch(content, "(_kspl=[\"][^\"]+)");
			if (StringUtils.isNotEmpty(_spl) && _spl.length() > 7) {
				arrs[3] = _spl.substring(7, _spl.length());
			}
		} else {
			arrs[2] = "false";
		}
		return arrs;
	}

	/**
	 * For each ┣…┫ tag, reads keyword and engine from fields 4 and 5 when there are more than five
	 * fields, else from fields 2 and 3; the last tag wins. Returns [engine, keyword], with both
	 * null when no tag is found.
	 */
	public static String[] parseSearchSource(String content) {
		String[] arrs = new String[2];
		String regex = "(┣[^┫^┣]*┫)";
		Pattern p = Pattern.compile(regex);
		// The matcher keeps the original text, so reassigning content inside the loop does not
		// affect later finds.
		Matcher matcher = p.matcher(content);
		while (matcher.find()) {
			content = matcher.group(0);
			content = content.substring(1, content.length() - 1);
			PrintInfoUtil.print("解析轨迹的 key = " + content);
			String[] retst = null;
			if (content.indexOf("§") != -1) {
				retst = content.split("§");
			} else {
				retst = content.split(",");
			}
			String keyword = "";
			String method = "";
			// Fewer than four fields throws ArrayIndexOutOfBoundsException.
			if (retst.length > 5) {
				keyword = retst[4];
				method = retst[5];
			} else {
				keyword = retst[2];
				method = retst[3];
			}
			if (method != null) {
				try {
					method = method.replaceAll("</?[a-zA-Z]+[^>]*?>", "");// 去掉所有html标签
				} catch (Exception e) {

				}
			}

			CcConstant.Searchs[] ss = CcConstant.Searchs.values();
			for (CcConstant.Searchs s : ss) {
				String name = KSUtil.nullToEmpty(s.name());
				// The engine becomes the first constant whose name occurs in it, ignoring case, or
				// whose url equals it lowercased; otherwise the stripped text is kept.
				if (method.toLowerCase().indexOf(name.toLowerCase()) != -1 || s.url().equals(method.toLowerCase())) {
					method = name;
					break;
				}
			}
			PrintInfoUtil.print("搜索引擎：" + method + "  关键词：" + keyword);
			arrs[0] = method;
			arrs[1] = keyword;
		}
		return arrs;
	}

	/**
	 * Returns the whole first match or ""; an invalid regex or null content is caught and printed.
	 */
	public static String findFirstMatch(String content, String regex) {
		String str = "";
		try {
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(content);
			if (matcher.find()) {
				str = matcher.group(0);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return str;
	}
	
	/**
	 * 获取消息记录文字大小
	 */
	public static String getRecordFontSize(){
		// Blank or missing setting falls back to 12; the value is used as a px size for visitor
		// messages only.
		return StringUtils.defaultIfBlank(bizConfig.getBaseString("a_dr_fs"), "12");
	}
	
	/**
	 * 获取消息记录背景颜色
	 */
	public static String getRecordBackgroundColor(){
		String bgColor = "";
		// With the custom color flag on, the configured color is used, default #ffffff; otherwise
		// the skin resource color.
		if(bizConfig.getBaseBoolean("a_dr_bc_e")){
			bgColor = StringUtils.defaultIfBlank(bizConfig.getBaseString("a_dr_bc"), "#ffffff");
		}else{
			bgColor = resourceManager.getString("sk.bg.adrbc");
		}
		return bgColor;
	}

	public static String buildPreRecordStyle() {
		StringBuilder styleHtml = new StringBuilder();
		styleHtml.append("<style type=text/css>");
		styleHtml.append("#ksPreRecArea{margin:0;padding:0;}");
		styleHtml.append("#ksPreRecPanel{margin:4px 0px;position:relative;border-top:1px solid #DBEDF9;border-bottom:1px solid #DBEDF9;background-color:#F6FAFC;}");
		styleHtml.append("#ksPreRecPanel #ksPreRecAreaLeft{font-weight:bold;margin:10px 0px 10px 10px;}");
		styleHtml.append("#ksPreRecPanel #ksPreRecAreaLeft .ksPreRecAreaTime{color:blue;}");
		styleHtml.append("#ksPreRecPanel #ksPreRecAreaLeft .ksPreRecAreaNoRec{padding-left:20px;" + "background:url(file:///" + FileUtil.getWorkingDir() + "\\images\\icon\\" + "code_warn.png) no-repeat left center;}");
		styleHtml.append("#ksPreRecPanel #ksPreRecAreaRight{position:absolute;float:right;right:5;top:0;}");
		styleHtml.append("#ksPreRecPanel #ksPreRecAreaRight .ksPreRecAreaLink{CURSOR: pointer;color:blue;margin-top:13px;padding-left:22px;" + "background:url(file:///" + FileUtil.getWorkingDir() + "\\images\\icon\\" + "base_link.png) no-repeat left center;}");
		styleHtml.append("#ksPreRecPanel #ksPreRecAreaRight img{vertical-align:middle;margin-top:2px;}");

		styleHtml.append("</style>");
		return styleHtml.toString();
	}

	/**
	 * A null form yields no style at all. Defines the classes buildMessageHtml writes, taking
	 * colors from the form, plus the resend classes for type 7 messages.
	 */
	public static String buildChatWinStyle(McChatWinFontColorForm ff) {
		if (ff == null) {
			return "";
		}
		StringBuilder styleHtml = new StringBuilder();
		styleHtml.append("<style type=text/css>");
		styleHtml.append("body{margin:0; OVERFLOW-Y: auto; font-size:12px;background-color:").append(getRecordBackgroundColor()).append(";").append("}");
		styleHtml.append("p{margin:0}a:link,a:visited{color:#09F;}");
		styleHtml.append(".answer{padding-left:15px;}");
		styleHtml.append(".answer ul{margin:0px;padding-left:25px;list-style: decimal;}");
		styleHtml.append(".answer ul li{line-height: 150%;}");
		styleHtml.append(".answer ul li .ansTitle{}");
		styleHtml.append(".answer ul li .robot{color:blue;cursor:pointer;}");
		styleHtml.append(".answer ul li font{line-height:100%;}");
		styleHtml.append(".visName{color:").append(ff.getVisitorName()).append(";}");
		styleHtml.append(".visMsg{color:").append(ff.getVisitorMsg()).append(";font-size:").append(getRecordFontSize()).append("px;").append("}");
		styleHtml.append(".custName{color:").append(ff.getCustomerName()).append(";}");
		styleHtml.append(".custMsg{color:").append(ff.getCustomerMsg()).append(";}");
		styleHtml.append(".otherMsg{color:").append(ff.getOther()).append(";}");
		styleHtml.append(".reSend{color:#60ABEF;cursor:pointer;padding-left:3px;text-decoration:underline;}");
		styleHtml.append(".reSended{color:#666;padding-left:3px;text-decoration:none;}");
		styleHtml.append(".reSendMsg{color:#666;}");
		styleHtml.append(".msg_out{margin:7px 5px 0px 5px;font-size:13px;}");
		styleHtml.append(".msg_out .time{color:#666;}");
		styleHtml.append(".msg_out .msg{padding-left:15px;}");
		styleHtml.append(".track{clear:both;padding:5px 3px 0px 3px;font-size:12px;line-height:190%; border-bottom:1px dashed #999;}");
		styleHtml.append(".msg_out .msg_c{padding-left:15px;display:inline-block;}");
		styleHtml.append(" img{border:0px;}");
		styleHtml.append("</style>");
		return styleHtml.toString();
	}

	/**
	 * Record-view variant: colors are added only when ff is non-null, tracks have no visible
	 * border, and the recordBar and recordBarAt classes use add.gif and sub.gif from the server
	 * base URL.
	 */
	public static String buildRecordStyle(McChatWinFontColorForm ff) {
		StringBuilder styleHtml = new StringBuilder();
		styleHtml.append("<style type=text/css>");
		styleHtml.append("body{margin:0; OVERFLOW-Y: auto; font-size:12px;background-color:").append(getRecordBackgroundColor()).append(";").append("}");
		styleHtml.append("p{margin:0}a:link,a:visited{color:#09F;}");
		styleHtml.append(".answer{padding-left:15px;}");
		styleHtml.append(".answer ul{margin:0px;padding-left:25px;list-style: decimal;}");
		styleHtml.append(".answer ul li{line-height: 150%;}");
		styleHtml.append(".answer ul li .ansTitle{}");
		styleHtml.append(".answer ul li .robot{color:blue;cursor:pointer;}");
		styleHtml.append(".answer ul li font{line-height:100%;}");
		if (ff != null) {
			styleHtml.append(".visName{color:").append(ff.getVisitorName()).append(";}");
			styleHtml.append(".visMsg{color:").append(ff.getVisitorMsg()).append(";font-size:").append(getRecordFontSize()).append("px;").append("}");
			styleHtml.append(".custName{color:").append(ff.getCustomerName()).append(";}");
			styleHtml.append(".custMsg{color:").append(ff.getCustomerMsg()).append(";}");
			styleHtml.append(".otherMsg{color:").append(ff.getOther()).append(";}");
		}
		styleHtml.append(".msg_out{margin:7px 5px 0px 5px;font-size:13px;}");
		styleHtml.append(".msg_out .time{color:#999;}");
		styleHtml.append(".msg_out .msg{padding-left:15px;}");
		styleHtml.append(".track{padding:5px 3px 0px 3px;font-size:12px;line-height:190%; border-bottom:0px dashed #999;}");
		styleHtml.append(".msg_out .msg_c{padding-left:15px;display:inline-block;}");
		styleHtml.append(".recordBar{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 0px 3px;padding-left:15px;background:url(" + Httptools.getBaseUrl() + "/images/onlineCs/add.gif) no-repeat 3px 2px;cursor:pointer;}");
		styleHtml.append(".recordBarAt{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 0px 3px;padding-left:15px;background:url(" + Httptools.getBaseUrl() + "/images/onlineCs/sub.gif) no-repeat 3px 2px;cursor:pointer;}");
		styleHtml.append("img{border:0px;}");
		styleHtml.append(".link{color:#00F;cursor:pointer;}");
		styleHtml.append("</style>");
		return styleHtml.toString();
	}

	/**
	 * Minimal KS object with only the answer toggle; it assigns the global KS, so adding
	 * buildRecordScript to the same page replaces it.
	 */
	public static String buildViewAnswerScript() {
		StringBuilder scriptHtml = new StringBuilder();
		scriptHtml.append("KS = {");
		scriptHtml.append("\tcurrentStyle : function(obj){");
		scriptHtml.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		scriptHtml.append("   },");
		scriptHtml.append("\ttoggle : function(id) {");
		scriptHtml.append("        var o = document.getElementById(id);");
		scriptHtml.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		scriptHtml.append("   },");
		scriptHtml.append("\tviewAnswer : function(t){");
		scriptHtml.append("\t\tthis.toggle('answerC'+t);");
		scriptHtml.append("\t}");
		scriptHtml.append("};");
		return scriptHtml.toString();
	}

	/**
	 * Full KS object for record pages. viewRecord uses a number as hdRec_<n> and any non-numeric
	 * value as the element id itself, then toggleClass swaps recordBar and recordBarAt so the bar
	 * icon follows the open or closed state. hightKeyword colors matches red through
	 * createTextRange/findText where available, else through window.find and surrounding spans.
	 */
	public static String buildRecordScript() {
		StringBuilder scriptHtml = new StringBuilder();
		scriptHtml.append("KS = {");
		scriptHtml.append("\tcurrentStyle : function(obj){");
		scriptHtml.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		scriptHtml.append("   },");
		scriptHtml.append("\ttoggle : function(id) {");
		scriptHtml.append("        var o = document.getElementById(id);");
		scriptHtml.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		scriptHtml.append("   },");
		scriptHtml.append("\tviewAnswer : function(t){");
		scriptHtml.append("\t\tthis.toggle('answerC'+t);");
		scriptHtml.append("\t},");
		scriptHtml.append("\thightKeyword : function(k) {");
		scriptHtml.append("\t\tvar keys = [[k,\"#ff0000\"]];");
		scriptHtml.append("\t\tvar bookmark;");
		scriptHtml.append("\t\tif (document.createRange) {");
		scriptHtml.append("\t\t\tvar range = document.createRange();");
		scriptHtml.append("\t\t} else {");
		scriptHtml.append("\t\t\tvar range = document.body.createTextRange();");
		scriptHtml.append("\t\t\tbookmark = range.getBookmark();");
		scriptHtml.append("\t\t}");
		scriptHtml.append("\t\tvar key;");
		scriptHtml.append("\t\tfor (var i = 0; key = keys[i]; i++) {");
		scriptHtml.append("\t\t\tif (range.findText) {");
		scriptHtml.append("\t\t\t\trange.collapse(true);");
		scriptHtml.append("\t\t\t\trange.moveToBookmark(bookmark);");
		scriptHtml.append("\t\t\t\twhile (range.findText(key[0])) {");
		scriptHtml.append("\t\t\t\t\trange.pasteHTML(range.text.fontcolor(key[1]));");
		scriptHtml.append("\t\t\t\t}");
		scriptHtml.append("\t\t\t} else {");
		scriptHtml.append("\t\t\t\tvar s, n;");
		scriptHtml.append("\t\t\t\ts = window.getSelection();");
		scriptHtml.append("\t\t\t\ts.collapse(document.body, 0);");
		scriptHtml.append("\t\t\t\twhile (window.find(key[0])) {");
		scriptHtml.append("\t\t\t\t\tvar n = document.createElement(\"span\");");
		scriptHtml.append("\t\t\t\t\tn.style.color = key[1];");
		scriptHtml.append("\t\t\t\t\ts.getRangeAt(0).surroundContents(n);");
		scriptHtml.append("\t\t\t\t}");
		scriptHtml.append("\t\t\t}");
		scriptHtml.append("\t\t}");
		scriptHtml.append("\t},");
		scriptHtml.append("\ttoggleClass : function(o) {");
		scriptHtml.append("        if (o) { o.className = (o.className == 'recordBar' ? 'recordBarAt' : 'recordBar'); }");
		scriptHtml.append("   },");
		scriptHtml.append("\tviewRecord : function(t,obj){");
		scriptHtml.append("\t\tvar id=isNaN(t)?t:'hdRec_'+t;");
		scriptHtml.append("\t\tthis.toggle(id);this.toggleClass(obj);");
		scriptHtml.append("\t}");
		scriptHtml.append("};");
		return scriptHtml.toString();
	}

	/**
	 * Full history page whose messageHistory div receives fragments through appendHtml, which
	 * scrolls back to the top. innerLink scrolls to the anchor named by a record key;
	 * submitIpErrorReport and changeViName set the IP= and VI= titles read by
	 * bindPanelTitleListener, and getSaveJson clears the title. Its KS object has no viewAnswer.
	 */
	public static String buildHistoryPage() {
		StringBuilder pageHtml = new StringBuilder();
		pageHtml.append("<html>");
		pageHtml.append("\t<head>");
		pageHtml.append("\t\t<BASE target=_blank >");
		pageHtml.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		pageHtml.append("\t\t<style type=text/css>");
		pageHtml.append("\t\t\tbody{margin:0; OVERFLOW-Y: auto; font-size:12px} p{margin:0}a:link,a:visited{color:#00F;}\n");
		pageHtml.append("\t\t\ttd{font-size:12px;line-height:160%;}\n");
		pageHtml.append("\t\t\t.outerTb{border-top:1px #C5C9CD solid;border-left:1px #C5C9CD solid;border-right:1px #C5C9CD solid;border-bottom:1px #C5C9CD solid;}\n");
		pageHtml.append("\t\t\t.innerTb{margin:8px 0px;}\n");
		pageHtml.append("\t\t\t.innerTb td{padding-left:10px;}\n");
		pageHtml.append("\t\t\t.title{padding-left:10px;font-weight:bold;background-color:#E7F2F8;}\n");
		pageHtml.append("\t\t\t.label{width:34%;}\n");
		pageHtml.append("\t\t\t.distext{width:66%;color:#46AA67;}\n");
		pageHtml.append("\t\t\t.mp{color:#F90;}\n");
		pageHtml.append("\t\t\t.mp a:link,.mp a:visited{color:#F90;}\n");
		pageHtml.append("\t\t\t.recordBar{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 0px 3px;padding-left:15px;background:url(" + Httptools.getBaseUrl() + "/images/onlineCs/add.gif) no-repeat 3px 2px;cursor:pointer;}\n");
		pageHtml.append("\t\t\t.recordBarAt{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 0px 3px;padding-left:15px;background:url(" + Httptools.getBaseUrl() + "/images/onlineCs/sub.gif) no-repeat 3px 2px;cursor:pointer;}\n");
		pageHtml.append("\t\t\t.link{color:#00F;cursor:pointer;}\n");
		pageHtml.append("\t\t</style>");
		pageHtml.append("\t</head>");
		pageHtml.append("\t<body id='ksHistoryBody'>\n");

		// 数据区
		pageHtml.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
		pageHtml.append("<script language='javascript'>");
		pageHtml.append("\n");
		pageHtml.append("ksBody=document.getElementById('ksHistoryBody'); ");
		pageHtml.append("\n");
		pageHtml.append("mh=document.getElementById('messageHistory'); ");
		pageHtml.append("\n");
		pageHtml.append("function clearMessageHistory(){mh.innerHTML='';}");
		pageHtml.append("\n");
		pageHtml.append("function appendHtml(value){ ");
		pageHtml.append("\tmh.innerHTML+=value;");
		pageHtml.append("\tdocument.body.scrollTop=0;");
		pageHtml.append("}");
		pageHtml.append("function innerLink(value){");
		pageHtml.append("   document.body.scrollTop=document.getElementsByName(value)[0].offsetTop;");
		pageHtml.append("}");
		pageHtml.append("function submitIpErrorReport(_sourceIp,_sourceProvince){");
		pageHtml.append("\tdocument.title='IP='+_sourceIp+'§'+_sourceProvince;");
		pageHtml.append(" }");
		pageHtml.append("function changeViName(_ri){\n");
		pageHtml.append("   document.title='VI='+_ri;");
		pageHtml.append("}\n");
		pageHtml.append("\tfunction getSaveJson(){");
		pageHtml.append("\t  document.title='';");
		pageHtml.append("\t}");
		pageHtml.append("KS = {");
		pageHtml.append("\tcurrentStyle : function(obj){");
		pageHtml.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		pageHtml.append("   },");
		pageHtml.append("\ttoggle : function(id) {");
		pageHtml.append("        var o = document.getElementById(id);");
		pageHtml.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		pageHtml.append("\t},");
		pageHtml.append("\ttoggleClass : function(o) {");
		pageHtml.append("        if (o) { o.className = (o.className == 'recordBar' ? 'recordBarAt' : 'recordBar'); }");
		pageHtml.append("   },");
		pageHtml.append("\tviewRecord : function(t,obj){");
		pageHtml.append("\t\tvar id=isNaN(t)?t:'hdRec_'+t;");
		pageHtml.append("\t\tthis.toggle(id);this.toggleClass(obj);");
		pageHtml.append("\t}");
		pageHtml.append("};");
		appendKsCmScript(pageHtml);
		pageHtml.append("</script>");

		pageHtml.append("</body>");
		pageHtml.append("</html>");
		return pageHtml.toString();
	}

	/**
	 * Passes "" rather than null for scripts, so an empty script element is still written.
	 */
	public static String buildHtmlPage(String style, String body) {
		return buildHtmlDocument(style, body, "");
	}

	/**
	 * Style and scripts are wrapped only when non-null; body is inserted as is, so a null body
	 * prints "null". The meta tags ask the embedded browser not to cache the page.
	 */
	public static String buildHtmlDocument(String style, String body, String scripts) {
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<head>");
		html.append("\t<title></title>");
		html.append("\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		html.append("\t<meta http-equiv=\"pragma\" content=\"no-cache\">");
		html.append("\t<meta http-equiv=\"cache-control\" content=\"no-cache\">");
		html.append("\t<meta http-equiv=\"expires\" content=\"0\">");
		html.append("\t<BASE target=_blank>");

		if (style != null) {
			html.append("<style type=text/css>");
			html.append(style);
			html.append("</style>");
		}
		if (scripts != null) {
			html.append("<script type=\"text/javascript\">");
			html.append(scripts);
			html.append("</script>");
		}
		html.append("</head>");

		html.append("<body>");
		html.append(body);
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}

	/**
	 * Adds a context-menu helper built on IE APIs such as createTextRange, clipboardData,
	 * document.selection and execCommand SaveAs. On right-click it stores the event target and
	 * sets the title to RC=<target is a link>§<text is selected>, which a title listener can read
	 * to build its menu.
	 */
	public static void appendKsCmScript(StringBuilder html) {

		html.append("\t\t\tvar KSCMJS={\n");
		html.append("\t\t\t\tselectAllContent:function(id){\n");
		html.append("\t\t\t\t\tvar oRange=document.body.createTextRange();\n");
		html.append("\t\t\t\t\tif(id)oRange.moveToElementText(document.getElementById(id));\n");
		html.append("\t\t\t\t\toRange.select();\n");
		html.append("\t\t\t\t\treturn true;\n");
		html.append("\t\t\t\t},\n");
		html.append("\t\t\t\tcopySelect:function(txt){\n");
		html.append("\t\t\t\t\tif(!txt)txt=document.selection.createRange().text;\n");
		html.append("\t\t\t\t\ttry{\n");
		html.append("\t\t\t\t\t\twindow.clipboardData.setData('Text',txt);\n");
		html.append("\t\t\t\t\t\treturn true;\n");
		html.append("\t\t\t\t\t}catch(e){\n");
		html.append("\t\t\t\t\t\ttry{document.execCommand('Copy');\n");
		html.append("\t\t\t\t\t\treturn true;}catch(ee){return false;}\n");
		html.append("\t\t\t\t\t}\n");
		html.append("\t\t\t\t},\n");
		html.append("\t\t\t\topenNewWindow:function(lk){\n");
		html.append("\t\t\t\t\tif(lk){window.open(lk);}else{this.cur_obj.click();}return true;\n");
		html.append("\t\t\t\t},\n");
		html.append("\t\t\t\tcopyLink:function(obj){\n");
		html.append("\t\t\t\t\tif(this.isOpen())return this.copySelect(this.cur_obj.href);\n");
		html.append("\t\t\t\t\treturn true;\n");
		html.append("\t\t\t\t},\n");
		html.append("\t\t\t\tisOpen:function(){\n");
		html.append("\t\t\t\t\tvar o=this.cur_obj;\n");
		html.append("\t\t\t\t\tvar tag=o.tagName.toUpperCase();\n");
		html.append("\t\t\t\t\tif(tag){\n");
		html.append("\t\t\t\t\t\tif(tag=='A'&&o.href){\n");
		html.append("\t\t\t\t\t\t\treturn true;\n");
		html.append("\t\t\t\t\t\t}\n");
		html.append("\t\t\t\t\t}\n");
		html.append("\t\t\t\t\treturn false;\n");
		html.append("\t\t\t\t},\n");
		html.append("\t\t\t\tsaveToFile:function(path){\n");
		html.append("\t\t\t\t\tdocument.charset='utf-8';\n");
		html.append("\t\t\t\t\tif(path){document.execCommand('SaveAs',false,path);}else{document.execCommand('SaveAs',false,'');}\n");
		html.append("\t\t\t\t\treturn true;\n");
		html.append("\t\t\t\t},\n");
		html.append("\t\t\t\tprintContent:function(){window.print();return true},\n");
		html.append("\t\t\t\tgetEvent:function(){\n");
		html.append("\t\t\t\t\tif(window.event)return window.event;\n");
		// Without window.event, walks the caller chain looking for an argument whose constructor
		// name contains Event.
		html.append("\t\t\t\t\tvar __caller=KSCMJS.getEvent.caller;\n");
		html.append("\t\t\t\t\twhile(__caller!=null){\n");
		html.append("\t\t\t\t\t\tvar _argument=__caller.arguments[0];\n");
		html.append("\t\t\t  \t\t\tif(_argument){\n");
		html.append("\t\t\t   \t\t\t\tvar _temp=_argument.constructor;\n");
		html.append("\t\t\t   \t\t\t\tif(_temp.toString().indexOf('Event')!=-1){\n");
		html.append("\t\t\t    \t\t\t\treturn _argument;\n");
		html.append("\t\t\t   \t\t\t\t}\n");
		html.append("\t\t\t  \t\t\t}\n");
		html.append("\t\t\t\t\t\t__caller=__caller.caller;\n");
		html.append("\t\t\t\t\t}\n");
		html.append("\t\t\t\t\treturn null;\n");
		html.append("\t\t\t\t}\n");
		html.append("\t\t\t};\n");
		html.append("\t\t\tdocument.oncontextmenu=function(){\n");
		html.append("\t\t\t\tvar ss=KSCMJS.cur_evt=KSCMJS.getEvent();\n");
		html.append("\t\t\t\tKSCMJS.cur_obj=ss.target || ss.srcElement;\n");
		html.append("\t\t\t\tdocument.title='RC='+KSCMJS.isOpen()+'").append("§").append("'+(document.selection.createRange().text?true:false);\n");
		html.append("\t\t\t\treturn true;\n");
		html.append("\t\t\t}\n");

	}

	/**
	 * Reads the whole response as bytes through a 4 KB buffer and decodes once with charsetName,
	 * so multi-byte chars split across reads are not broken. Connection and read errors propagate;
	 * close errors are only printed. The address and full response are logged.
	 */
	public static String fetchUrlContent(String address, String charsetName) throws Exception {
		PrintInfoUtil.print("访问的远程地址:" + address);
		StringBuffer out = new StringBuffer();
		final byte buffer[] = new byte[4096];
		InputStream in = null;
		URLConnection con = new URL(address).openConnection();
		try {
			in = con.getInputStream();
			int read = 0;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			out.append(new String(bytes.toByteArray(), charsetName));
		} finally {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
		}
		PrintInfoUtil.print("访问远程地址返回的结果:" + out);
		return out.toString();
	}
	
	/**
	 * Binds the title listener only when customTable differs, by equals, from the last one bound,
	 * so repeated calls with one table do not stack listeners. The list is then grouped by contact
	 * id like the other builders; a null contact id throws NullPointerException.
	 */
	public static String buildFollowupHistoryHtml(List<CrmContactForm> contactList, RealtionOrderHtmlTable customTable) {
		if(customTable != null){
			// 表单变化时重新绑定
			if(relationOrderTable==null|| (relationOrderTable!= null && !relationOrderTable.equals(customTable))){
				relationOrderTable = customTable;
				bindPanelTitleListener(relationOrderTable);
			}
		}
		StringBuffer html = new StringBuffer();
		if (contactList == null)
			return "";

		int idx = 0;
		Integer currentKey, lastKey = null;
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService() ;
		for (CrmContactForm cf : contactList) {
			currentKey = cf.getContactid();
			if (!currentKey.equals(lastKey)) {
				if (lastKey != null) {
					html.append("</div>").append("<div style=\"margin-top:20px;\">");
				} else {
					html.append("<div>");
				}
				html.append("");
				html.append("<div class=\"recordBarAt\" ");
				html.append("onClick=\"KS.viewRecord(").append(idx).append(",this)\">");
				html.append("<a name=\"").append(cf.getContactid()).append("\">");
				// The bar shows the contact's add date.
				html.append(bizConfig.getLanguageText("FU_FOLLOWUP_TIME") + '：');
				html.append(KSUtil.formatDateTime(cf.getContactadddate()));
				html.append("</a>");
				html.append("</div>");
				html.append("<div id=\"hdRec_").append(idx).append("\">");
			}
			html.append(buildFollowupRowHtml(cf, localMemoryService));
			
			lastKey = currentKey;
			++idx;
		}
		return html.toString();
	}
	/**
	 * 拼接 跟进信息 html文本，仅供内部使用
	 */
	private static String buildFollowupRowHtml(CrmContactForm cf, LocalMemoryService localMemoryService) {
		StringBuilder html = new StringBuilder();
		html.append("\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
//服务名称
		String cusName = localMemoryService.getCustomerName(cf.getCustomerid());
		appendInfoRow(html, bizConfig.getLanguageText("FU_FOLLOWUP_SERVICE"), KSUtil.nullToEmpty(cusName));
//执行内容 
		appendInfoRow(html, bizConfig.getLanguageText("FU_FOLLOWUP_CONTENT"), KSUtil.nullToEmpty(cf.getContactcontent()));
		
		
		html.append("\t  </table>");
		return html.toString();
	}
	
	/**
	 * Same grouping keyed by appointment id; the bar shows the appointment time as stored, not
	 * reformatted.
	 */
	public static String buildAppointmentHistoryHtml(List<OcAppointRecordForm> relationOrderList, RealtionOrderHtmlTable customTable) {
		StringBuffer html = new StringBuffer();
		if (relationOrderList == null)
			return "";

		int idx = 0;
		Long currentKey, lastKey = null;
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService() ;
		for (OcAppointRecordForm record : relationOrderList) {
			currentKey = record.getId();
			if (!currentKey.equals(lastKey)) {
				if (lastKey != null) {
					html.append("</div>").append("<div style=\"margin-top:20px;\">");
				} else {
					html.append("<div>");
				}
				html.append("");
				html.append("<div class=\"recordBarAt\" ");
				html.append("onClick=\"KS.viewRecord(").append(idx).append(",this)\">");
				html.append("<a name=\"").append(record.getId()).append("\">");
				html.append(bizConfig.getLanguageText("ORORDER_TIME") + '：');
				html.append(KSUtil.nullToEmpty(record.getApptime()));
				html.append("</a>");
				html.append("</div>");
				html.append("<div id=\"hdRec_").append(idx).append("\">");
			}
			html.append(buildAppointmentRowHtml(record, localMemoryService));
			lastKey = currentKey;
			++idx;
		}
		return html.toString();
	}
	/**
	 * 拼接 预约信息html文本，仅供内部使用
	 */
	private static Object buildAppointmentRowHtml(OcAppointRecordForm record, LocalMemoryService localMemoryService) {
		StringBuilder html = new StringBuilder();
		html.append("\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
//num
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_ID"), KSUtil.nullToEmpty(record.getAppId()));
//time
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_TIME"), KSUtil.nullToEmpty(record.getApptime()));
//name
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_NAME"), KSUtil.nullToEmpty(record.getPatient()));
//sex
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_SEX"), KSUtil.nullToEmpty(record.getSex()));
//age
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_AGE"), KSUtil.nullToEmpty(record.getAge()));
//office
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_DIVISION"), KSUtil.nullToEmpty(record.getOffice()));
//doctor
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_EXPERT"), KSUtil.nullToEmpty(record.getDoctor()));
//ifsee
		Boolean ifsee = record.getIfSee();
		String ss = "";
		// A null visit flag leaves the cell empty; otherwise KSUtil.toCheckSymbol renders it.
		if(ifsee!=null){
			ss = KSUtil.toCheckSymbol(ifsee);
		}
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_DOCTOR"), KSUtil.nullToEmpty(ss));
//seetime
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_SEETIME"), KSUtil.nullToEmpty(record.getSeetime()));
//connectWay
		appendInfoRow(html, bizConfig.getLanguageText("STATUSTYPE_CONTACT_WAY"), KSUtil.nullToEmpty(record.getConnectWay()));
//customerName
		String cusName = localMemoryService.getCustomerName(record.getCustomerId());
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_SERVICE"), KSUtil.nullToEmpty(cusName));
//remark
		appendInfoRow(html, bizConfig.getLanguageText("ORORDER_CONDITION"), KSUtil.nullToEmpty(record.getRemark()));

		html.append("\t  </table>");
		return html.toString();
	}
	
	/**
	 * Same grouping keyed by leave id, with the bar showing the formatted leave time.
	 */
	public static String buildLeavewordHistoryHtml(List<OcLeavewordForm> relationOrderList, RealtionOrderHtmlTable customTable) {
		StringBuffer html = new StringBuffer();
		if (relationOrderList == null)
			return "";

		int idx = 0;
		Long currentKey, lastKey = null;
		for (OcLeavewordForm record : relationOrderList) {
			currentKey = record.getLeaveId();
			// Records without a leave id are skipped before the index moves, so the hdRec_
			// numbering stays continuous.
			if(currentKey==null){
				continue;
			}
			if (!currentKey.equals(lastKey)) {
				if (lastKey != null) {
					html.append("</div>").append("<div style=\"margin-top:20px;\">");
				} else {
					html.append("<div>");
				}
				html.append("");
				html.append("<div class=\"recordBarAt\" ");
				html.append("onClick=\"KS.viewRecord(").append(idx).append(",this)\">");
				html.append("<a name=\"").append(record.getLeaveId()).append("\">");
				html.append(bizConfig.getLanguageText("LEAVEWORD_TIME") + '：');
				html.append(KSUtil.nullToEmpty(KSUtil.formatDateTime(record.getLeaveTime())));
				html.append("</a>");
				html.append("</div>");
				html.append("<div id=\"hdRec_").append(idx).append("\">");
			}
			html.append(buildLeavewordRowHtml(record));
			lastKey = currentKey;
			++idx;
		}
		return html.toString();
	}

	/**
	 * 拼接 留言信息html文本，仅供内部使用
	 */
	private static Object buildLeavewordRowHtml(OcLeavewordForm record) {
		StringBuilder html = new StringBuilder();
		html.append("\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
//username
		appendInfoRow(html, bizConfig.getLanguageText("VISITOR_TRUENAME"), StringEscapeUtils.escapeHtml(KSUtil.nullToEmpty(record.getUsername())));
//phone
		appendInfoRow(html, bizConfig.getLanguageText("VISITOR_PHONE"), StringEscapeUtils.escapeHtml(KSUtil.nullToEmpty(record.getPhone())));
//email
		appendInfoRow(html, bizConfig.getLanguageText("VISITOR_EMAIL"), StringEscapeUtils.escapeHtml(KSUtil.nullToEmpty(record.getEmail())));

//topic
		appendInfoRow(html, bizConfig.getLanguageText("LEAVEWORD_TITLE"), StringEscapeUtils.escapeHtml(KSUtil.nullToEmpty(record.getLeaveTopic())));
//content
		appendInfoRow(html, bizConfig.getLanguageText("LEAVEWORD_CONTENT"), KSUtil.nullToEmpty(record.getLeaveContent()));
//dealTime

		appendInfoRow(html, bizConfig.getLanguageText("LEAVEWORD_PROCESSING_TIME"), KSUtil.nullToEmpty(KSUtil.formatDateTime(record.getDealTime())));
//processing server
		appendInfoRow(html, bizConfig.getLanguageText("LEAVEWORD_PROCESSING_SERVER"), KSUtil.nullToEmpty(record.getCusName()));

		html.append("\t  </table>");
		return html.toString();
	}


	/**
	 * 显示没有记录的html
	 */
	public static String buildNoRecordHtml(){
		// Same padding as the finding message so the two can replace each other in place.
		return "<div style=\"padding:3px 0px 0px 13px;\">" + bizConfig.getLanguageText("BASE_NORECORD") + "</div>";
	}
	/**
	 * 正在查找记录html
	 */
	public static String buildFindingHtml(){
		return "<div style=\"padding:3px 0px 0px 13px;\">" + bizConfig.getLanguageText("BASE_FINDING") + "</div>";
	}

}
