/*
 * Shows a visitor's browsing track in a record panel. Like VisitorHistoryRecord, loadHtml queues
 * the newest HTML while firstLoad is set and otherwise appends through the page's appendHtml.
 * Here, though, getPageHtml builds the page synchronously and no font style is applied. The page
 * also records the last link given to defaultOpenTack and announces it through document.title,
 * using the same prefix that VisitorHistoryRecordChrome.handleTitleChange handles.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;

import org.eclipse.swt.widgets.Composite;

/**
 * 访客轨迹
 */
public class VisitorHistoryTrack extends CommonRecordPanel {

	public VisitorHistoryTrack(Composite parent, int style) {
		super(parent, style);
	}
	
	public VisitorHistoryTrack(Composite parent, int style, boolean autoAddMenu) {
		super(parent, style, autoAddMenu, false);
	}

	
	@Override
	public boolean loadHtml(String html) {
		boolean result = false;
		// Each call during firstLoad overwrites pendingValue and returns false.
		if(firstLoad) {
			pendingValue = html;
		} else {
			result = executeScript("appendHtml(\"" + KSUtil.string2Html(html) + "\")");
		}
		return result;
	}
	
	@Override
	public boolean clearContent() {
		// The typeof guard makes this harmless on a page without clearVisitorTrack.
		return executeScript("if(typeof clearVisitorTrack=='function')clearVisitorTrack();");
	}
	

	@Override
	public String getPageHtml() {
		StringBuilder visitorTrackStr = new StringBuilder();
		visitorTrackStr.append("<html>");
		visitorTrackStr.append("<head>");
		visitorTrackStr.append("<BASE target=_blank >");
		visitorTrackStr.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		// localMemoryService is inherited from CommonRecordPanel and supplies the saved font-color
		// form for the style block.
		visitorTrackStr.append(HtmlUtil.loadVisitorHistoryStyle(localMemoryService.getFontColorForm()));
		visitorTrackStr.append("</head>");
	    visitorTrackStr.append("<body id='ksHistoryBody'  >");
	    visitorTrackStr.append("\n");
	    visitorTrackStr.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
	    visitorTrackStr.append("<script language='javascript'>");
	    visitorTrackStr.append("\n");
	    //初始化页面结构；
	    visitorTrackStr.append("ksBody=document.getElementById('ksHistoryBody'); ");
	    visitorTrackStr.append("\n");
	    visitorTrackStr.append("mh=document.getElementById('messageHistory'); ");
	    visitorTrackStr.append("\n");
		//清除访客轨迹的内容
	    visitorTrackStr.append("function clearVisitorTrack(){mh.innerHTML='';}");
	    visitorTrackStr.append("\n");
		//消息追加函数
	    visitorTrackStr.append("function appendHtml(value){ ");
	    visitorTrackStr.append("\tmh.innerHTML+=value;");
		visitorTrackStr.append("\tdocument.body.scrollTop=0;");
		visitorTrackStr.append("}");
		//内部链接的滚动指令
		visitorTrackStr.append("function innerLink(value){");
		visitorTrackStr.append("   if(document.getElementsByName(value)[0])document.body.scrollTop=document.getElementsByName(value)[0].offsetTop;");
		visitorTrackStr.append("}");
		// defaultUrl holds the last value passed to defaultOpenTack, and getDefaultUrl reads it.
		visitorTrackStr.append(" var defaultUrl ='' ;  \n ");
		//右键菜单的指令
	    visitorTrackStr.append("function defaultOpenTack(value){ ");
	    visitorTrackStr.append("\tdefaultUrl = value ;");
		//打开链接, 
	    visitorTrackStr.append("\tdocument.title=\"DEFAULTOPENTACK=\u00a7\"+value;");
	    visitorTrackStr.append("}\n");
		visitorTrackStr.append("function getDefaultUrl(){ ");
		visitorTrackStr.append("\treturn defaultUrl;");
		visitorTrackStr.append("}");
		// setDefaultUrl resets defaultUrl to an empty string, whatever argument it receives.
		visitorTrackStr.append("function setDefaultUrl(value){ ");
		visitorTrackStr.append("\tdefaultUrl  = '' ;");
		visitorTrackStr.append("}");
	    HtmlUtil.appendContextMenuJs(visitorTrackStr);
	    
	    //播放机器人语音，头像html
	    visitorTrackStr.append(HtmlUtil.loadVisitorHistoryRobotFunction());
	    	    
	    visitorTrackStr.append("</script>");
	    visitorTrackStr.append("</body>");
	    visitorTrackStr.append("</html>");
	    
        return visitorTrackStr.toString();	
	}

	@Override
	public boolean loadUrl(String url) {
		// The argument is treated as HTML and is loaded only if clearing the page succeeded.
		if(clearContent()){
			return loadHtml(url);
		}
		return false;
	}

	
}
