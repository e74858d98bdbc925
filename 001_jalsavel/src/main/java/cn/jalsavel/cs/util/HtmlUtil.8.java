package cn.jalsavel.cs.util;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.KSRName;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlUtil implements ResourceInterface {

	/**
	 * Null means the service flag has not been read yet. It is looked up on first use and then
	 * reused for the life of the class.
	 */
	private static Boolean isAiTags = null;

	public static String loadVisitorHistoryRobotFunction() {
		StringBuilder html = new StringBuilder();
		html.append("KS = {");

		html.append("\tcurrentStyle : function(obj){");
		html.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		html.append("   },");
		html.append("\ttoggle : function(id) {");
		html.append("        var o = document.getElementById(id);");
		html.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		html.append("   },");
		html.append("\tviewAnswer : function(t){");
		html.append("\t\tthis.toggle('answerC'+t);");
		html.append("\t},");
		html.append("\thightKeyword : function(k) {");
		html.append("\t\tvar keys = [[k,\"#ff0000\"]];");
		html.append("\t\tvar bookmark;");
		// document.createRange decides which search path runs. Without it, a text range is used
		// and a bookmark to its start is kept, so each keyword search restarts from the top.
		html.append("\t\tif (document.createRange) {");
		html.append("\t\t\tvar range = document.createRange();");
		html.append("\t\t} else {");
		html.append("\t\t\tvar range = document.body.createTextRange();");
		html.append("\t\t\tbookmark = range.getBookmark();");
		html.append("\t\t}");
		html.append("\t\tvar key;");
		html.append("\t\tfor (var i = 0; key = keys[i]; i++) {");
		html.append("\t\t\tif (range.findText) {");
		html.append("\t\t\t\trange.collapse(true);");
		html.append("\t\t\t\trange.moveToBookmark(bookmark);");
		html.append("\t\t\t\twhile (range.findText(key[0])) {");
		html.append("\t\t\t\t\trange.pasteHTML(range.text.fontcolor(key[1]));");
		html.append("\t\t\t\t}");
		html.append("\t\t\t} else {");
		html.append("\t\t\t\tvar s, n;");
		html.append("\t\t\t\ts = window.getSelection();");
		// Collapsing the selection to the start of the body makes window.find search from the top
		// for each keyword.
		html.append("\t\t\t\ts.collapse(document.body, 0);");
		html.append("\t\t\t\twhile (window.find(key[0])) {");
		html.append("\t\t\t\t\tvar n = document.createElement(\"span\");");
		html.append("\t\t\t\t\tn.style.color = key[1];");
		html.append("\t\t\t\t\ts.getRangeAt(0).surroundContents(n);");
		html.append("\t\t\t\t}");
		html.append("\t\t\t}");
		html.append("\t\t}");
		html.append("\t},");

		html.append("\ttoggleClass : function(o) {");
		html.append("        if (o) { o.className = (o.className == 'recordBar' ? 'recordBarAt' : 'recordBar'); }");
		html.append("   },");

		html.append("\tviewRecord : function(t,obj){");
		// A numeric t is turned into the id 'hdRec_'+t, while a non-numeric t is taken as the
		// element id itself.
		html.append("\t\tvar id=isNaN(t)?t:'hdRec_'+t;");
		html.append("\t\tthis.toggle(id);this.toggleClass(obj);");
		html.append("\t}");
		html.append("};");

		return html.toString();
	}

	public static String loadHtmlForHistoryVisitorInfo(boolean wxVisitor) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("\t<head>");
		sb.append("\t\t<BASE target=_blank >");
		sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		sb.append("\t\t<style type=text/css>");
		
		String imgDir = "file:///" + SWTResourceManager.getDir().replace("\\", "/") + SWTResourceManager.getInstance().getImagePath(KSRName.getInstance().main_tdvi);
		sb.append("\t\t\t*{ padding:0px; margin:0px;font-family:'微软雅黑'}");
		sb.append("\t\t\tbody{margin:0; OVERFLOW-Y: auto; font-size:12px;background:#fff;}");
		sb.append("\t\t\t.cont1{padding-top:5px;}");
		sb.append("\t\t\t.cont1_1,.cont1_m{ float:left;}");
		sb.append("\t\t\t.cont1_m{overflow:auto;zoom:1;}");
		// cont1_1, cont1_2 and cont1_3 share one image and differ only in the vertical offset: 0,
		// -24px and -48px.
		sb.append("\t\t\t.cont1_1{background: url(" + imgDir + ") 0 0 no-repeat; height:23px; line-height:23px; padding-left:21px; color:#3e1e1e; font-weight:bold;font-size:14px;}");
		sb.append("\t\t\t.cont1_m{height:1px;width:" + (wxVisitor ? "0%" : "0%") +";margin:11px 10px 0px 5px; border-top:1px solid #dadada; display:inherit;}");
		sb.append("\t\t\t.cont1_bot_l{ padding-left:28px;}");
		sb.append("\t\t\t.cont1_2{background: url(" + imgDir + ") 0 -24px  no-repeat; height:23px; line-height:23px; padding-left:21px; color:#3e1e1e; font-weight:bold; float:left;font-size:14px;}");
		sb.append("\t\t\t.cont1_3{background: url(" + imgDir + ") 0 -48px no-repeat; height:23px; line-height:23px; padding-left:21px; color:#3e1e1e; font-weight:bold; float:left;font-size:14px;}");
		sb.append("\t\t\t.innerTb {margin:1px 0px 0px 0px;}");
		sb.append("\t\t\t.innerTb td{padding-left:5px;line-height:21px;vertical-align:top;}");
		sb.append("\t\t\t.label{ color:#666666;font-size:12px;width:" + (wxVisitor ? "89px" : "80px") +";text-align:right;}");
		sb.append("\t\t\t.distext{color:#3e1e1e;font-size:12px;word-break:break-all;word-wrap:break-word;}");
		sb.append("\t\t\ta:link,a:visited{color:#4BB4E7;}");
		sb.append("\t\t\t.link{color:#4BB4E7;cursor:pointer;}");
		sb.append("\t\t\t.recordBar{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 12px; MARGIN: 7px 0px 3px;padding-left:15px;background:url("+ Httptools.getCoreHost() +"/images/onlineCs/add.gif) no-repeat 3px 2px;cursor:pointer;}\n");
		sb.append("\t\t\t.recordBarAt{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 12px; MARGIN: 7px 0px 3px;padding-left:15px;background:url("+ Httptools.getCoreHost() +"/images/onlineCs/sub.gif) no-repeat 3px 2px;cursor:pointer;}\n");

		sb.append("\t\t</style>");
		sb.append("\t</head>");
		sb.append("\t<body id='ksHistoryBody'>\n");
		sb.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
		sb.append("<script language='javascript'>");
		sb.append("\n");
		sb.append("ksBody=document.getElementById('ksHistoryBody'); ");
		sb.append("\n");
		sb.append("mh=document.getElementById('messageHistory'); ");
		sb.append("\n");
		sb.append("function clearMessageHistory(){mh.innerHTML='';}");
		sb.append("\n");
		sb.append("function appendHtml(value){ ");
		sb.append("\tmh.innerHTML+=value;");
		// Each append scrolls back to the top, so newly added history is viewed from its start.
		sb.append("\tdocument.body.scrollTop=0;");
		sb.append("}");

		sb.append("function innerLink(value){");
		sb.append("   if(document.body.scrollTop=document.getElementsByName(value)[0])document.body.scrollTop=document.getElementsByName(value)[0].offsetTop;");
		sb.append("}");

		// These functions report to the page's host only by setting document.title. Each message
		// starts with a distinct prefix such as IP=, VI=, DEFAULTOPENTACK=§ or DEFAULTOPIMG=§ so a
		// reader of the title can tell them apart.
		sb.append("function submitIpErrorReport(_sourceIp,_sourceProvince){");
		sb.append("\tdocument.title='IP='+_sourceIp+'§'+_sourceProvince;");
		sb.append(" }");

		sb.append("function changeViName(_ri){\n");
		sb.append("   document.title='VI='+_ri;");
		sb.append("}\n");
		
		sb.append("\tfunction getSaveJson(){");
		// The title is reset to empty here, so setting the same message again later still changes
		// the title.
		sb.append("\t  document.title='';");
		sb.append("\t}");

		sb.append("KS = {");
		sb.append("\tcurrentStyle : function(obj){");
		sb.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		sb.append("   },");
		sb.append("\ttoggle : function(id) {");
		sb.append("        var o = document.getElementById(id);");
		sb.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		sb.append("\t},");

		sb.append("\ttoggleClass : function(o) {");
		sb.append("        if (o) { o.className = (o.className == 'recordBar' ? 'recordBarAt' : 'recordBar'); }");
		sb.append("   },");

		sb.append("\tviewRecord : function(t,obj){");
		sb.append("\t\tvar id=isNaN(t)?t:'hdRec_'+t;");
		sb.append("\t\tthis.toggle(id);this.toggleClass(obj);");
		sb.append("\t}");
		sb.append("};");

		sb.append(" var defaultUrl ='' ;  \n ");
		sb.append("function defaultOpenTack(value){ ");
		sb.append("\tdefaultUrl = value ;");
		sb.append("\tdocument.title=\"DEFAULTOPENTACK=§"+"\"+value;");
		sb.append("}");

		sb.append("function getDefaultUrl(){ ");
		sb.append("\treturn defaultUrl;");
		sb.append("}");

		sb.append("function defaultOpenImg(value){ ");
		sb.append("\tdocument.title=\"DEFAULTOPIMG=§"+"\"+value;");
		sb.append("}");
		
		sb.append("function setDefaultUrl(value){ ");
		sb.append("\tdefaultUrl  = '' ;");
		sb.append("}");

		appendContextMenuJs(sb);
		
		sb.append(createVoiceJS());

		sb.append("</script>");

		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	
	public static String createVoiceJS(){
		// A .gif src means playback is waiting or running. A click then sends stop_id and restores
		// the idle image; otherwise it sends play_id and shows voice_wait.gif. The hover and press
		// handlers leave a .gif alone. Each regex replaces only the last path segment of src, and
		// the doubled backslash in Java becomes \/ in the script.
		String js = "function playVoice(obj,url){" +
				"var src=obj.src+'';" +
				"if(src.substring(src.length-4)=='.gif'){" +
				"document.title='stop_id='+obj.id+'&url='+url;" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice.jpg');" +
				"}else{" +
				"document.title='play_id='+obj.id+'&url='+url;" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice_wait.gif');" +
				"}" +
				"}" +
				"function playOver(obj){" +		
				"var src=obj.src+'';" +
				"if(src.substring(src.length-4)=='.gif'){" +
				"}else{" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice_over.jpg');" +
				"}" +
				 
				"}" +
				"function playOut(obj){" +
				"var src=obj.src+'';" +
				"if(src.substring(src.length-4)=='.gif'){" +
				"}else{" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice.jpg');" +
				"}" +
				"}" +				
				"function playDown(obj){" +
				"var src=obj.src+'';" +
				"if(src.substring(src.length-4)=='.gif'){" +
				"}else{" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice_down.jpg');" +
				"}" +
				"}" +
				"function setPlayWaiting(objId){" +
				"}" +
				"function setPlayStart(objId){"	+
				"var img=document.getElementById(objId);" +
				"if(img)img.src=img.src.replace(/\\/[^/]*?$/,'/voice_play.gif');" +
				"}" +
				"function setPlayStop(objId){" +
				"var img=document.getElementById(objId);" +
				"if(img)img.src=img.src.replace(/\\/[^/]*?$/,'/voice.jpg');" +
				"}";
		return js;
	}
	
	public static String getNoRecordHtml(String info) {
		return "<div style=\"padding:3px 0px 0px 13px;\">" + info + "</div>";
	}

	public static String getNoDirsirHtml(String info) {
		StringBuffer html = new StringBuffer();
		String dirsirImgSrc = "file:///" + SWTResourceManager.getDir().replace("\\", "/") + "/plugins/images/dirsir_notip.png";
		html.append("<div  style=\"background:#eff8ff; height:35px;\">");
		html.append("<img style=\"float:left; margin-top:9px; margin-left:10px;\" src=\"").append(dirsirImgSrc).append("\" />");
		html.append("<p style=\"float:left; display:block; line-height:35px; padding-left:3px;margin:0px;\" style=\"padding-left:5px; font-size:12px; font-family:\\'微软雅黑\\'\">");
		html.append(info).append("</p></div>");
		return html.toString();
	}

	public static String parseVisitorHistoryRecord2Html(List<?> records, String idPrefix, boolean isFilterHuitoukan) {
		return parseVisitorHistoryRecord2Html(records, idPrefix, isFilterHuitoukan, null, null);
	}

	public static String parseVisitorHistoryRecord2Html(List<?> records, String idPrefix, boolean isFilterHuitoukan, String defaultJoinCsIds, Integer talkStatus) {
		if (records == null || records.size() < 1)
			return "";
		StringBuffer historyHtml = new StringBuffer();
		Long last_recId = null;
		int i = 0;
		boolean isFirst = true;
		// The participant map is built over the whole list before the loop. Every record of a
		// session therefore gets the full set of participants, not just those seen so far.
		Map<Long, String> joinCusorInfos = getCusorJoinIds(records);// 获得整个会话参与客服Id
		for (int x = 0; x < records.size(); x++) {
			Object record = records.get(x);
			Long recId;
			Date addTime;
			Integer session;
			if (record instanceof TdDialogRecordForm) {
				TdDialogRecordForm rd = (TdDialogRecordForm) record;
				recId = rd.getRecId();
				addTime = rd.getAddTime();
				session = rd.getRecType();
				// Records with a null type are skipped before any header is written, and so are
				// type 4 records when isFilterHuitoukan is set. A skipped record does not advance
				// i.
				if (session == null || (isFilterHuitoukan && NumberUtils.isEqualsInt(4, session)))
					continue;
				i -= 999999;
			} else if (record instanceof SdkTdDialogRecordForm) {
				SdkTdDialogRecordForm rd = (SdkTdDialogRecordForm) record;
				recId = rd.getRecId();
				addTime = rd.getAddTime();
				session = rd.getRecType();
			} else {
				// Any record that is not one of the two types above is cast here. A list holding
				// some other type throws ClassCastException.
				OcHdDialogRecordForm rd = (OcHdDialogRecordForm) record;
				recId = rd.getRecId();
				addTime = rd.getAddTime();
				session = rd.getRecType();
			}
			// A null recId never opens a new block. That record's HTML goes into whatever block is
			// already open.
			if (recId != null && !recId.equals(last_recId)) {
				if (last_recId == null) {
					historyHtml.append("<div>");
				} else {
					if (isFirst) {
						isFirst = false;
					} else {
						historyHtml.append("</div>");// hdRec_
					}
					historyHtml.append("</div><div style=\"margin-top:20px;\">");
				}
				historyHtml.append("");
				// 生成头部日期分隔
				historyHtml.append("<div class=\"recordBarAt\" ");
				historyHtml.append("\tonClick=\"KS.viewRecord(");
				// With no prefix the number is passed, and KS.viewRecord turns it into 'hdRec_'+i.
				// With a prefix the quoted string is used directly as the element id. For example,
				// prefix "r" and i=3 gives KS.viewRecord('r3',this), which toggles the div with id
				// "r3" written below.
				if (idPrefix == null) {
					historyHtml.append(i);
				} else {
					historyHtml.append("'").append(idPrefix).append(i).append("'");
				}
				historyHtml.append(",this)\">");
				historyHtml.append("<a name=\"").append(recId).append("\">");
				historyHtml.append(Messages.base_date + '：');
				historyHtml.append(KSUtil.dateToTimestampString(addTime));
				historyHtml.append("</a>");
				historyHtml.append("</div>");
				// 生成内容变量
				historyHtml.append("<div id=\"");
				// This id must be built from the same prefix and i as the onClick argument above,
				// or the header toggles nothing.
				if (idPrefix == null) {
					historyHtml.append("hdRec_");
				} else {
					historyHtml.append(idPrefix);
				}
				historyHtml.append(i).append("\">");
			}
			// HashMap accepts a null key, so a null recId still looks up cleanly.
			String joinCsIds = joinCusorInfos.get(recId);
			if (KSUtil.isEmpty(joinCsIds)) {
				// 如果取不到参与客服，则取默认值
				joinCsIds = defaultJoinCsIds;
			}
			String dialogHtml = parseHtmlMessage2Div(record, session, joinCsIds, null);
			historyHtml.append(dialogHtml);
			last_recId = recId;
			// i counts records, not sessions, so block ids are not consecutive. For example,
			// sessions of 2 and 3 records get ids 0 and 2.
			i++;
		}
		if (historyHtml.length() > 0) {
			historyHtml.append("</div>");
		}
		return historyHtml.toString();
	}

	private static Map<Long, String> getCusorJoinIds(List<?> records) {
		Map<Long, String> joinCsInfoIds = new HashMap<Long, String>();// 存储会话参与客服
		if (records == null)
			return joinCsInfoIds;
		try {
			for (Object obj : records) {
				String csId = null;
				Long recId = null;
				if (obj instanceof TdDialogRecordForm) {
					TdDialogRecordForm rd = (TdDialogRecordForm) obj;
					recId = rd.getRecId();
					csId = KSUtil.getString(rd.getCustomerId());
				} else if (obj instanceof OcHdDialogRecordForm) {
					OcHdDialogRecordForm rd = (OcHdDialogRecordForm) obj;
					recId = rd.getRecId();
					csId = KSUtil.getString(rd.getCustomerId());
				}
				// Empty customer ids are not recorded. The ids stored for one recId keep their
				// first-seen order.
				if ("".equals(csId)) {
					continue;
				}
				String ids = KSUtil.getString(joinCsInfoIds.get(recId));
				if (!"".equals(ids)) {
					// 处理已经存在的id
					String csIdC = "§" + csId;
					ids = "§" + ids;
					if (!ids.contains(csIdC)) {
						ids += csIdC;
						joinCsInfoIds.put(recId, ids.replaceFirst("§", ""));
					}
				} else {
					joinCsInfoIds.put(recId, csId);
				}
			}
		} catch (Exception e) {
			// On any exception the map built so far is returned, so callers may get partial
			// participant lists.
			PrintInfoUtil.print("取得参与 的客服id ", e);
		}
		return joinCsInfoIds;
	}

	public static String parseVisitorHistoryRecord2Html(List<?> records, String idPrefix) {
		return parseVisitorHistoryRecord2Html(records, idPrefix, false);
	}

	public static String parseVisitorHistoryInfo2Html(List<OcHdVisitorInfoForm> vialogs) {
		StringBuffer sb = new StringBuffer();
		if (vialogs == null) {
			return "";
		}
		Long last_dialogId = null;
		int i = 0;
		for (OcHdVisitorInfoForm form : vialogs) {
			Long recId = form.getRecId();
			// getRecId must not be null here, or this line throws NullPointerException.
			if (!recId.equals(last_dialogId)) {
				// 生成头部分割
				if (last_dialogId != null) {
					sb.append("</div><div style=\"margin-top:20px;\">");
				} else {
					sb.append("<div>");
				}
				last_dialogId = recId;
				sb.append("");
				// 生成头部日期分隔
				sb.append("<div class=\"recordBarAt\" ");
				// A bare number is passed, so KS.viewRecord resolves it to 'hdRec_'+i, matching
				// the div id written below.
				sb.append("onClick=\"KS.viewRecord(").append(i).append(",this)\">");
				sb.append("<a name=\"").append(recId).append("\">");
				sb.append(Messages.base_date + '：');
				sb.append(KSUtil.dateToTimestampString(form.getCurEnterTime()));
				sb.append("</a>");
				sb.append("</div>");
				// 生成内容变量
				sb.append("<div id=\"hdRec_").append(i).append("\">");
			}
			// 生成信息内容
			sb.append(parseVisitorInfoToHtml(form, true, false));
			i++;
		}
		return sb.toString();
	}

	/**
	 * 生成 微信访客 的信息
	 * 
	 * @param wxVisitorInfo
	 */
	public static String parseWxVisitorInfoToHrml(WxVisitorInfoForm wxVisitorInfo) {
		StringBuilder bf = new StringBuilder();
		bf.append("\t  <div style=\"padding-left:6px;\">");
		getDivTitleStart(bf, Messages.message_info, 1);
		// Name parts are HTML-escaped before being joined, so a real name shows as "name(nick)".
		// If both are empty, no name row is written.
		String name = encodeHtmlText(KSUtil.getString(wxVisitorInfo.getRealName()));
		if (KSUtil.isNotEmpty(name)) {
			name += "(" + encodeHtmlText(KSUtil.getString(wxVisitorInfo.getWxNick())) + ")";
		} else {
			name = encodeHtmlText(KSUtil.getString(wxVisitorInfo.getWxNick()));
		}
		if (KSUtil.isNotEmpty(name)) {
			getTrContentVisitorName(bf, Messages.micro_nickname + "：", name, null);
		}
		if (KSUtil.isNotEmpty(wxVisitorInfo.getWxId())) {
			getTrContent(bf, Messages.micro_account + "：", encodeHtmlText(wxVisitorInfo.getWxId()));
		}
		Integer sex = wxVisitorInfo.getWxSex();
		String sexStr = Messages.micro_unknown;
		if (sex != null) {
			// 1 maps to male and 2 to female. 0, null and any other value show as unknown.
			if (sex == 1) {
				sexStr = Messages.base_men;
			} else if (sex == 0) {
				sexStr = Messages.micro_unknown;
			} else if (sex == 2) {
				sexStr = Messages.base_women;
			}
		}
		getTrContent(bf, Messages.micro_sex + "：", sexStr);
		String local = wxVisitorInfo.getWxCity();
		if (KSUtil.isNotEmpty(local)) {
			getTrContent(bf, Messages.micro_area + "：", encodeHtmlText(local));
		}
		String joinCsIds = wxVisitorInfo.getJoinCsIds();
		if (joinCsIds != null && !"".equals(joinCsIds)) {
			String[] csIds = joinCsIds.split(",");
			// Only the first id of the comma-separated list is shown.
			String joinCsName = frameUtil.getCsNameById(NumberUtils.object2Integer(csIds[0]));
			getTrContent(bf, Messages.visitor_accept + "：", joinCsName);
		}
		if (wxVisitorInfo.getAddTime() != null) {
			getTrContent(bf, Messages.tdvi_visit_first + "：", KSUtil.dateToTimestampString(wxVisitorInfo.getAddTime()));
		}

		if (wxVisitorInfo.getTouchTime() != null) {
			getTrContent(bf, Messages.tdvi_this_entertime + "：", KSUtil.dateToTimestampString(wxVisitorInfo.getTouchTime()));
		}

		if (wxVisitorInfo.getDialogCount() != null) {
			getTrContent(bf, Messages.tdvi_visit_time + "：", wxVisitorInfo.getDialogCount() + " " + Messages.base_lemon);
		}
		getDivTitleEnd(bf);
		if (isAiTags == null) {
			isAiTags = LocalSourceCtrl.getInstance().getMemoryService().isServiceEnabled(IncrementServices.AF_AITAGS.name());
		}
		if (isAiTags && KSUtil.isNotEmpty(wxVisitorInfo.getAiTags())) {
			List<String> aiTags = FastjsonUtils.newInstance().gsonToList(wxVisitorInfo.getAiTags(), String.class);
			getDirDivTitleStart(bf, "访客标签", 3);
			for (String aiTag : aiTags) {
				// Each tag is split on ": ". A tag containing that separator more than once yields
				// more than two parts and is dropped. For example, "age: 30" gives label "age："
				// and value "30".
				String[] v = aiTag.split(": ");
				if (v.length == 2) {
					getTrContent(bf, encodeHtmlText(v[0]) + "：", encodeHtmlText(v[1].trim()));
				} else if (v.length == 1) {
					getTrContent(bf, encodeHtmlText(v[0]) + "：", "");
				}
			}
			getDivTitleEnd(bf);
		}
		return bf.toString();
	}

	public static String parseVisitorInfoToHtml(OcHdVisitorInfoForm vialog) {
		return parseVisitorInfoToHtml(vialog, false, false);
	}

	public static String parseVisitorInfoToHtmlExport(OcHdVisitorInfoForm vialog) {
		return parseVisitorInfoToHtml(vialog, false, true);
	}

	private static String encodeHtmlText(String text) {
		// Null stays null. Otherwise only & < > " and ' are replaced, so "a<b" becomes "a&lt;b".
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
