package cn.jalsavel.cs.util;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil implements ResourceInterface{
	
	/**
	 * 方法描述：追加自定义右键菜单JS
	 * @param sb
	 */
	public static void appendContextMenuJs(StringBuilder sb){
       sb.append("\t\t\tvar KSCMJS={\n");
       sb.append("\t\t\t\tselectAllContent:function(id){\n");
       sb.append("\t\t\t\t\tvar oRange=document.body.createTextRange();\n");
       sb.append("\t\t\t\t\tif(id)oRange.moveToElementText(document.getElementById(id));\n");
       sb.append("\t\t\t\t\toRange.select();\n");
       sb.append("\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tcopySelect:function(txt){\n");
       sb.append("\t\t\t\t\tif(!txt)txt=document.selection.createRange().text;\n");
       sb.append("\t\t\t\t\ttry{\n");
       sb.append("\t\t\t\t\t\twindow.clipboardData.setData('Text',txt);\n");
       sb.append("\t\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t\t}catch(e){\n");
       sb.append("\t\t\t\t\t\ttry{document.execCommand('Copy');\n");
       sb.append("\t\t\t\t\t\treturn true;}catch(ee){return false;}\n");
       sb.append("\t\t\t\t\t}\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\topenNewWindow:function(lk){\n");
       sb.append("\t\t\t\t\tif(lk){window.open(lk);}else{this.cur_obj.click();}return true;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tcopyLink:function(obj){\n");
       sb.append("\t\t\t\t\tif(this.isOpen('A'))return this.copySelect(this.cur_obj.href);\n");
       sb.append("\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tgetImgUrl:function(){\n");
       sb.append("\t\t\t\t\tvar o=this.cur_obj;\n");
       sb.append("\t\t\t\t\tvar tag=o.tagName.toUpperCase();\n");
       sb.append("\t\t\t\t\tif(tag){\n");
       sb.append("\t\t\t\t\t\tif(tag=='IMG'&&o.src){\n");
       sb.append("\t\t\t\t\t\t\treturn o.src;\n");
       sb.append("\t\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\treturn \"\";\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tisOpen:function(t){\n"); 
       sb.append("\t\t\t\t\tif(t==undefined||t=='')t='A';\n"); 
       sb.append("\t\t\t\t\tvar o=this.cur_obj;\n"); 
       sb.append("\t\t\t\t\tvar tag=o.tagName.toUpperCase();\n");
       sb.append("\t\t\t\t\tif(tag){\n"); 
       sb.append("\t\t\t\t\t\tif(tag=='A'&&t=='A'&&o.href){\n");
       sb.append("\t\t\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t\t\t}else if(tag=='IMG'&&t=='IMG'&&o.src){\n");
       sb.append("\t\t\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\treturn false;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tsaveToFile:function(path){\n");
       sb.append("\t\t\t\t\tdocument.charset='utf-8';\n");
       sb.append("\t\t\t\t\tif(path){document.execCommand('SaveAs',false,path);}else{document.execCommand('SaveAs',false,'');}\n");
       sb.append("\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tprintContent:function(){window.print();return true},\n");
       sb.append("\t\t\t\tgetEvent:function(){\n");
       sb.append("\t\t\t\t\tif(window.event)return window.event;\n");
       sb.append("\t\t\t\t\tvar __caller=KSCMJS.getEvent.caller;\n");
       sb.append("\t\t\t\t\twhile(__caller!=null){\n");
       sb.append("\t\t\t\t\t\tvar _argument=__caller.arguments[0];\n");
       sb.append("\t\t\t  \t\t\tif(_argument){\n");
       sb.append("\t\t\t   \t\t\t\tvar _temp=_argument.constructor;\n");
       sb.append("\t\t\t   \t\t\t\tif(_temp.toString().indexOf('Event')!=-1){\n");
       sb.append("\t\t\t    \t\t\t\treturn _argument;\n");
       sb.append("\t\t\t   \t\t\t\t}\n");
       sb.append("\t\t\t  \t\t\t}\n");
       sb.append("\t\t\t\t\t\t__caller=__caller.caller;\n");
       sb.append("\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\treturn null;\n");
       sb.append("\t\t\t\t}\n");
       sb.append("\t\t\t};\n");
       
         sb.append("document.onclick = function(e) { ").append("\n");
         sb.append("  var ss = KSCMJS.cur_evt = KSCMJS.getEvent(); ").append("\n");
            //IE ：ss.srcElement；FF：ss.target  
         sb.append(" KSCMJS.cur_obj = ss.target || ss.srcElement; ").append("\n");
         sb.append(" var obj = KSCMJS.cur_obj; ").append("\n");
         sb.append(" var imgs = obj.getElementsByTagName('img'); ").append("\n");
         sb.append(" var currentImg = ''; ").append("\n");
         sb.append(" var recId = ''; ").append("\n");
         sb.append(" if (imgs) { ").append("\n");
         
         sb.append(" var pNode = obj; ").append("\n");
         sb.append(" var isImg = false; ").append("\n");
         sb.append(" var index = 0; ").append("\n");
         sb.append(" while (pNode && !isImg) { ").append("\n");
         sb.append("   pNode = pNode.parentNode; ").append("\n");
         sb.append("  name = pNode.className; ").append("\n");
         sb.append(" isImg = (name == 'visMsg') || (name == 'custMsg'); ").append("\n");
         sb.append(" if (isImg) { ").append("\n");
         sb.append("  recId = pNode.getAttribute('imgRecId') ;").append("\n");
         sb.append(" var imgurl = obj.src; ").append("\n");
         sb.append("  var imgurls = imgurl.split('/'); ").append("\n");
         sb.append(" currentImg = imgurls[imgurls.length-1]; ").append("\n");
         sb.append(" break; ").append("\n");
         sb.append(" } ").append("\n");
         sb.append("  if (index > 5) { ").append("\n");
         sb.append("  break; ").append("\n");
         sb.append("  } ").append("\n");
         sb.append(" index++; ").append("\n");
         sb.append(" } ").append("\n");
         sb.append(" if (currentImg) { ").append("\n");
         sb.append("  document.title = \"DEFAULTOPIMG=\u00A7\" + recId + '\u00A7' + currentImg; ").append("\n");
         sb.append("  if (e && e.stopPropagation) { ").append("\n");
         sb.append("      e.stopPropagation(); //\u6ce8\u91ca\u8fd9\u53e5\u770b\u6548\u679c ").append("\n");
         sb.append("  } else { ").append("\n");//for ie
         sb.append("     window.event.cancelBubble = true; //\u6ce8\u91ca\u8fd9\u53e5\u770b\u6548\u679c ").append("\n");
         sb.append("    } ").append("\n");
         sb.append("   return false; ").append("\n");
         sb.append(" } ").append("\n");
         sb.append(" } ").append("\n");
         sb.append("  } ").append("\n");
         
       sb.append("\t\t\tdocument.oncontextmenu=function(e){\n");
       sb.append("\t\t\t\tvar ss=KSCMJS.cur_evt=KSCMJS.getEvent();\n");
       sb.append("\t\t\t\tKSCMJS.cur_obj=ss.target || ss.srcElement;\n"); 
	   //撤销消息
	   sb.append("\t           var obj = KSCMJS.cur_obj; \n");
	   sb.append("\t \t\t \tvar v = ''; \n");
	   sb.append("\t         if (obj) { \n");
	   sb.append("\t         \t\t\tv = obj.getAttribute('ksunrecalled');\n");
	   sb.append("\t                   var pNode = obj;\n");
	   sb.append("\t\t\twhile (pNode && !v) {\n");
	   sb.append(" \t\t\t\ttry {\n");
	   sb.append("\t\t\t\tpNode = pNode.parentNode;\n");
	   sb.append("\t\t\t\tif (pNode) {\n");
	   sb.append("\t\t\t\tv = pNode.getAttribute('ksunrecalled');\n");
	   sb.append("\t\t\t\t} else {\n");
	   sb.append("\t\t \t\tv = '';\n");
	   sb.append(" \t\t\t\t}  } catch (e) {v = ''; }\n");
	   sb.append("         }}\n");
	   
       sb.append(" var text; \n");
       sb.append(" if(document.getSelection){  \n");
       sb.append("  text = document.getSelection().toString(); \n");
       sb.append(" }else{  \n");
       sb.append("  text = document.selection.createRange().text;  \n");
       sb.append(" } \n");
       
       sb.append("\t\tdocument.title='RC='+KSCMJS.isOpen('A')+'"+"\u00A7"+"'+(text?true:false)+'"+"\u00A7"+"'+KSCMJS.isOpen('IMG')");
       sb.append("+'"+"\u00A7"+"'+v;");
       sb.append("\t\t\t\treturn true;\n");
       sb.append("\t\t\t}\n");
	}
	
	public static void getTrTitleEnd(StringBuilder sb){
		sb.append("\t      </table></td>");
		sb.append("\t    </tr>");
	}
	
	/**
	 * 
	 * 方法描述：[提取解析搜素引擎与关键词]
	 * @param track
	 */
	public static String[] parseTrack2SearchEngineAndKeyword(String track){
		String[] searchEngineKeyword = new String[2];
		String regex = "(┣[^┫^┣]*┫)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matchers = pattern.matcher(track);
		while (matchers.find()) {
			String matcher = matchers.group(0);
			matcher = matcher.substring(1, matcher.length()-1);
			PrintInfoUtil.print("解析轨迹的 key = " + matcher);
			String[] ts = null;
			if(matcher.indexOf("§") != -1){
				ts = matcher.split("§");
			}else{
				ts = matcher.split(",");
			}
			String searchenginelabel = null;
			String keyword = null;
			if(ts.length > 5){
				keyword = ts[4]; // 关键字
				searchenginelabel = ts[5]; // 搜索引擎名称
			}else{
				keyword = ts[2]; // 关键字
				searchenginelabel = ts[3]; // 搜索引擎名称
			}
			if(searchenginelabel != null){
				try{
					//去除所有HTML标签
					String regEx_html="</?[a-zA-Z]+[^>]*?>";
					searchenginelabel=searchenginelabel.replaceAll(regEx_html, "");
				}catch(Exception e){}
			}
			CcConstant.Searchs[] searchss = CcConstant.Searchs.values();
			for (CcConstant.Searchs searchs : searchss) {//进行引擎页面标签的国际化
				final String tempName = KSUtil.getString(searchs.name());
				if(searchenginelabel.toLowerCase().indexOf(tempName.toLowerCase()) != -1
						|| searchs.url().equals(searchenginelabel.toLowerCase())){
					searchenginelabel = tempName;
					break;
				}
			}
			PrintInfoUtil.print("搜索引擎："+searchenginelabel+"  关键词："+keyword);
			searchEngineKeyword[0] = searchenginelabel;
			searchEngineKeyword[1] = keyword;
		}
		return searchEngineKeyword;
	}
	
	/**
	 * 
	 * 方法描述：[把HTML 转换 成字符]
	 * @param inputString
	 * @return
	 */
	public static String Html2Text(String inputString) {   
	    if (inputString == null) {
	        return "";
	    }
	    String htmlStr = inputString; //含html标签的字符串   
	    String textStr ="";   
	    try {  
	        String regEx_script="<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式  
	        String regEx_style="<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式  
	        String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式   
	        String regEx_html2="<[^>]+";
	          
	        Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE);   
	        Matcher m_script=p_script.matcher(htmlStr);   
	        htmlStr=m_script.replaceAll(""); //过滤script标签   
	          
	        Pattern p_style=Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE);   
	        Matcher m_style=p_style.matcher(htmlStr);   
	        htmlStr=m_style.replaceAll(""); //过滤style标签 
	        
	        Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);   
	        Matcher m_html=p_html.matcher(htmlStr);   
	        htmlStr=m_html.replaceAll(""); //过滤html标签   
	        
	        Pattern p_html2 = Pattern.compile(regEx_html2, Pattern.CASE_INSENSITIVE);
	        Matcher m_html2=p_html2.matcher(htmlStr);   
	        htmlStr=m_html2.replaceAll(""); //过滤html标签   
	        
	        textStr=htmlStr.replaceAll("&nbsp;", " ");
	    }catch(Exception e) {   
	        
	    }   
	    return textStr;   
	}
	
	/**
	 * 
	 * 方法描述：[根据正则表达式提取value的值]
	 * @param value
	 * @param regex
	 * @return
	 */
	public static String filterValueByRegex(String value, String regex) {
		String ret = "";
		try {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(value);
			if (m.find())
				ret = m.group(0);
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return ret;
	}
	/**
	 * 
	 * 方法描述：[存放div的title]
	 * @param sb
	 * @param str
	 */
	public static void getDivTitleStart(StringBuilder sb,String str, int topCont){
		final String topCont1_ = topCont > 1 ? "style=\"padding-top:10px;\"" :"";
		sb.append("\t<div class=\"cont1\" " + topCont1_ + ">");
		sb.append("\t\t<div class=\"cont1_" + topCont +"\">");
		sb.append(str);
		sb.append("\t\t</div>");
		sb.append("\t\t<div class=\"cont1_m\"></div>");
		sb.append("\t\t<div style=\"padding-top:3px;clear:left;\">");
		sb.append("\t\t   <table class=\"innerTb\" cellspacing=\"0\" cellpadding=\"0\" width=\"98%\" border=\"0\">");
		sb.append("\t\t   \t<tbody>");
	}
	
	/**
	 * 
	 * 方法描述：[存放div的title]
	 * @param sb
	 * @param str
	 */
	public static void getDirDivTitleStart(StringBuilder sb, String str, int topCont){
		final String topCont1_ = topCont > 1 ? "style=\"padding-top:10px;\"" : "";
		sb.append("\t<div class=\"cont1\" " + topCont1_ + ">");
		sb.append("\t\t<div id=\"cont1_" + topCont + "\">");
		sb.append(str);
		sb.append("\t\t</div>");
		sb.append("\t\t<div id=\"cont1_m\"></div>");
		sb.append("\t\t<div style=\"padding-top:3px;clear:left;\">");
		sb.append("\t\t   <table class=\"innerTb\" cellspacing=\"0\" cellpadding=\"0\" width=\"95%\" border=\"0\">");
		sb.append("\t\t   \t<tbody>");
	}
	
	public static void getDivTitleEnd(StringBuilder sb){
		sb.append("\t      </tbody></table>");
		sb.append("\t  </div>");
		sb.append("</div>");
	}
	
	public static void getTrTitleStart(StringBuilder sb,String str){
		sb.append("\t\t<tr>");
		sb.append("\t\t  <td class=\"title\">"+str+"</td>");
		sb.append("\t    </tr>");
		sb.append("\t\t<tr>");
		sb.append("\t\t  <td><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
	}
	
	public static void getTrContent(StringBuilder sb,String k,Object v){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"label\">");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}
	
	public static void getTrContentLeft(StringBuilder sb,String k, Object v){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"labelLeft\">");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}

	/**
	 *
	 * 方法描述：[带图片]
	 */
	public static void getTrImgContent(StringBuilder sb, String imgUrl, Object v){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"labelLeft\">");
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append("<img style=\"width: 24px;height: 24px;\" src=\"" + imgUrl + "\" > </>");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}
	
	public static void getTrWidth12Content(StringBuilder sb, String k, Object v){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td style=\"color: #666666;font-size: 12px;width: 121px;text-align: right;\" >");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}
	
	public static void getTrContent(StringBuilder sb,String k,Object v,String id){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"label\">");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\" id=\"" + id + "\">");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}

	public static void getTrContentVisitorName(StringBuilder sb,String k,String v, Long visitorId){
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"label\"><div style=\"width: 110px;\" >");
		sb.append(k);
		sb.append("</div></td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(escapeHtml(v));
		if(!MainCtrl.getInstance().localMemoryService.hasIncrementService(IncrementServices.AF_EC_NOCARD.name()) && visitorId != null) {
			sb.append("\t\t\t<span style=\"padding-left:5px;\">");
			sb.append("\t\t\t<span class=\"link\" title=\"" + Messages.visitor_name_changetip + "\"");
			sb.append("\t\t\tonClick=\"changeViName(&quot;" + visitorId + "&quot;)\"");
			sb.append("\t\t\t>" + Messages.visitor_name_change + "</span>");
			sb.append("\t</span>");
		}
		sb.append("</td>");
		sb.append("\t        </tr>");
	}

	/**
	 *
	 * 方法描述：[反馈错误的ip地址]
	 * @param sb
	 * @param k
	 * @param v
	 * @param visitorId
	 */
	public static void getTrContentErrorIpSource(StringBuilder sb,String k,String v,String visitorId){
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"label\">");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(escapeHtml(v));
		sb.append("\t\t\t<span style=\"padding-left:5px;\">");
		sb.append("\t\t\t<span class=\"link\" title=\"" + Messages.visitor_dialog_title + "\"");
		sb.append("\t\t\tonClick=\"submitIpErrorReport(&quot;" + escapeHtml(escapeJsString(visitorId)) + "&quot;,&quot;" + escapeHtml(escapeJsString(v)) + "&quot;)\"");
		sb.append("\t\t\t>" + Messages.visitor_dialog_visitor + "</span>");
		sb.append("\t\t\t</span></td>");
		sb.append("\t        </tr>");
	}

	private static String escapeHtml(String s){
		if(s == null) return null;
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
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

	private static String escapeJsString(String s){
		if(s == null) return null;
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '\\': out.append("\\\\"); break;
				case '"': out.append("\\\""); break;
				case '\'': out.append("\\'"); break;
				case '\r': out.append("\\r"); break;
				case '\n': out.append("\\n"); break;
				case '\u2028': out.append("\\u2028"); break;
				case '\u2029': out.append("\\u2029"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	public static String createLink(String link, String content){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<a href=\"").append(link).append("\" target=\"_blank\"").append(" title=\"").append(link).append("\">").append(content).append("</a>");
		return buffer.toString();
	}

	public static String createLinkWithoutParam(String link){
		String content = KSUtil.getFilterString(link,"(http://[^\\s?=&]*)", 1);
		return createLink(link, content);
	}

	public static String loadVisitorHistoryStyle(McChatWinFontColorForm form){
		StringBuilder sb = new StringBuilder();
		if(null == form){
			form = new McChatWinFontColorForm();
			form.setCustomerName("#008000");
			form.setCustomerMsg("#000000");
			form.setVisitorName("#0000FF");
			form.setVisitorMsg("#000000");
			form.setOther("#FF8000");
		}
		sb.append("<style type=text/css>");
		sb.append("body{font-family:微软雅黑;margin:0; OVERFLOW-Y: auto; font-size:12px;background-color:").append(HtmlUtil.getDialogRecordBackColor()).append(";").append("}");
		sb.append("p{margin:0}a:link,a:visited{color:#09F;}");
		sb.append(".answer{padding-left:15px;}");
		sb.append(".answer ul{margin:0px;padding-left:25px;list-style: decimal;}");
		sb.append(".answer ul li{line-height: 150%;}");
		sb.append(".answer ul li .ansTitle{}");
		sb.append(".answer ul li .robot{color:blue;cursor:pointer;}");
		sb.append(".answer ul li font{line-height:100%;}");
		if(null != form){
			sb.append(".visName{color:").append(form.getVisitorName()).append(";font-weight:bold;font-size:13px;}");
			sb.append(".visMsg{color:").append(form.getVisitorMsg()).append(";font-size:" + HtmlUtil.getDialogRecordFontSize() + "px; }");
			sb.append(".custName{color:").append(form.getCustomerName()).append(";font-weight:bold;font-size:13px;}");
			sb.append(".custMsg{color:").append(form.getCustomerMsg()).append(";}");
			sb.append(".otherMsg{color:").append(form.getOther()).append(";font-size:13px;}");
		}
		sb.append(".msg_out{padding:0px 1px 3px 5px;font-size:14px;}");
		sb.append(".msg_out .time{color:#999;font-size:13px;}");
		sb.append(".msg_out .msg{padding-left:3px;}");
		sb.append(".track{padding:5px 3px 0px 3px;font-size:12px;line-height:190%; border-bottom:0px dashed #999;}");
		sb.append(".msg_out .msg_c{padding-left:15px;display:inline-block;}");
		sb.append(".recordBar{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 0px 3px;padding-left:15px;background:url(" + Httptools.getCoreHost() +
				"/images/onlineCs/add.gif) no-repeat 3px 2px;cursor:pointer;}");
		sb.append(".recordBarAt{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 0px 3px;padding-left:15px;background:url(" + Httptools.getCoreHost() +
				"/images/onlineCs/sub.gif) no-repeat 3px 2px;cursor:pointer;}");
		sb.append("img{border:0px;}");
		sb.append(".link{color:#00F;cursor:pointer;}");
		sb.append(".phoneLink{color:#00F;cursor:pointer}");
		sb.append(".link{color:#00F;cursor:pointer;}");
		sb.append("</style>");
		return sb.toString();
	}
	
}
