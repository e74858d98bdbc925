/*
 * An SWT browser that shows a visitor's track as HTML inside a page it builds itself. initView
 * loads that page, whose script defines appendHtml, clearVisitorTrack, refreshMsg and a few
 * helpers. Java then drives the page by calling those functions through execute, with text passed
 * through escapeForJs first. The page talks back by setting document.title. A title starting with
 * "EQID=" is caught by the listener here and handed to the message controller's
 * queryVisitorKeyword. If an append fails, appendTrack reloads the page and retries the same
 * append about 100 ms later on the UI thread.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class KSMessageVisitorTrack extends Browser {
	
	
    public KSMessageVisitorTrack(Composite parent, int style) {
	    super(parent, style);
    }

    /**
     * SWT's Browser refuses to be subclassed unless checkSubclass is overridden; the empty body
     * lifts that check.
     */
    @Override
	protected void checkSubclass() {
	}
    
    /**
     * Must run before the append, clear or refresh methods, because the script functions they call
     * exist only after this page is loaded.
     */
    public void initView(){
		this.setLayout(new FillLayout());
		this.setText(buildPageHtml());
	    addTitleListener(new TitleListener() {
			
			@Override
			public void changed(TitleEvent event) {
			}
		});
	    SWTUtil.appendContextMenuJs(this);
		registerTitleListener();
    }
    
    
    private void registerTitleListener() {
		 this.addTitleListener(new TitleListener() {
					@Override
					public void changed(TitleEvent event) {
					try {
						String title = event.title;
						if (title != null && title.startsWith("EQID=")) {
							// Clearing the title means that the same EQID value, set again later,
							// is still seen as a change and fires the listener again.
							execute("document.title='';");//重置标题
							// For example, "EQID=  abc " yields "abc", while a bare "EQID=" or one
							// followed only by spaces yields null and no query is made.
							String url = StringUtils.trimToNull(title.substring("EQID=".length()));
							if (url != null)
								MainCtrl.getInstance().getMessageCtrl().queryVisitorKeyword(KSMessageVisitorTrack.this,url);
						}
					} catch (Exception e) {
						// Errors from parsing or from the controller are logged here and never
						// reach the SWT event loop.
						PrintInfoUtil.print("访客轨迹（新）", e);
					}
				}
			});
    }
    
    
	 /** 重新加载初始化 */
	 public void resetContent() {
		 this.setText(buildPageHtml());
	 }
	
	 
	 //拼接历史消息页面HTML内容
	 protected String buildPageHtml() {
			// The page has one container div, messageHistory, that holds the track. appendHtml
			// adds markup to it and scrolls to the bottom, and clearVisitorTrack empties it.
			StringBuilder htmlSB = new StringBuilder();
			htmlSB.append("<html>");
			htmlSB.append("<head>");
			htmlSB.append("<BASE target=_blank >");
			htmlSB.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
			htmlSB.append("<style type=text/css>");
			htmlSB.append(
					"body{font-family:微软雅黑;margin:0; OVERFLOW-Y: auto; font-size:12px;background-color:")
					.append(HtmlUtil.getDialogRecordBackColor())
					.append(";").append("}");
			htmlSB.append("p{margin:0}a:link,a:visited{color:#09F;}");
			htmlSB.append(".track{padding:5px 5px 0px 5px;font-size:12px;color:#666;line-height:190%; border-bottom:1px dashed #999;}");
			htmlSB.append("</style>");
			htmlSB.append("</head>");
			htmlSB.append("<body id='ksHistoryBody'  >");
			htmlSB.append("\n");
			htmlSB.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
			htmlSB.append("<script language='javascript'>");
			htmlSB.append("\n");
			htmlSB.append("ksBody=document.getElementById('ksHistoryBody'); ");
			htmlSB.append("\n");
			htmlSB.append("mh=document.getElementById('messageHistory'); ");
			htmlSB.append("\n");
			htmlSB.append("function clearVisitorTrack(){mh.innerHTML='';}");
			htmlSB.append("\n");
			htmlSB.append("function appendHtml(value){ ");
			htmlSB.append("\tmh.innerHTML+=value;");
			htmlSB.append("	document.body.scrollTop=document.body.scrollHeight;");
			htmlSB.append(
					"}");
			
			/*===============记录默认打开的页面Start===========*/
			htmlSB.append(" var defaultUrl ='' ;  \n ");
			htmlSB.append("function defaultOpenTack(value){ ");
			htmlSB.append("\tdefaultUrl = value ;");
			htmlSB.append("\tdocument.title=\"DEFAULTOPENTACK=§\"+value;");
			htmlSB.append("}");
			htmlSB.append("function getDefaultUrl(){ ");
			htmlSB.append("\treturn defaultUrl;");
			htmlSB.append("}");
			
			/*===============清理默认打开的页面Start===========*/
			htmlSB.append("function setDefaultUrl(value){ ");
			htmlSB.append("\tdefaultUrl  = '' ;");
			htmlSB.append("}");
			
			/*===============默认打开图片消息Start===========*/
			htmlSB.append("function defaultOpenImg(value){ ");
			htmlSB.append("\tdocument.title=\"DEFAULTOPIMG=§\"+value;");
			htmlSB.append("}");
			
			
			
			/* ================替换已经存在的消息内容===================================================*/
			htmlSB.append("function refreshMsg(id,value){ ");
			htmlSB.append("\tif(!id)return;");
			// Looks up the element by the raw id first, then by "msg_" plus the id, so callers may
			// pass either form.
			htmlSB.append("\tvar div=document.getElementById(id)||document.getElementById('msg_'+id);");
			htmlSB.append("	if(div){");
			// The element's current pixel height is fixed before its content is swapped, so the
			// content below it keeps its place.
			htmlSB.append("		div.style.height=div.offsetHeight+'px';");
			htmlSB.append("		div.innerHTML=value?value:'';");
			htmlSB.append("}}");

			
			/*==========拼接公用嵌入JS=======================================================*/
			HtmlUtil.appendContextMenuJs(htmlSB);
			
			htmlSB.append("</script>");
			htmlSB.append("</body>");
			htmlSB.append("</html>");
			return htmlSB.toString();
		}
    
    
    
    /**
     * Returns the result of the first attempt. When that is false, the page is rebuilt and a retry
     * is queued, but the caller still receives false.
     */
    public boolean appendTrack(String html){
		String escaped = escapeForJs(html);
		boolean bool = execute("appendHtml('"+escaped+"')");
		PrintInfoUtil.print("  bool: "+bool);
		if(!bool){
			setText(buildPageHtml());
			// The job runs off the UI thread, so the retried execute is posted back to the display
			// with asyncExec. Its result is not checked, and only thrown errors are logged.
			Job reloadBrowser = new Job("reloadTrackBrowser") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Display.getDefault().asyncExec(new Runnable() {// Safe to modify UI
							@Override
							public void run() {
								try {
									execute("appendHtml('"+escaped+"')");
								} catch (Throwable e) {
									PrintInfoUtil.print("browser 添加轨迹 ", new ClientException(9600, e));
								}
							}
						});
					} catch (Throwable e) {
						PrintInfoUtil.print("添加轨迹 ", new ClientException(9600, e));
					}
					return Status.OK_STATUS;
				}
			};
			reloadBrowser.schedule(100);
		}
    	return bool;
    }
    
    
	/**
	 * Builds the body of a single-quoted JS string literal.
	 */
	public String escapeForJs(String html){
		if(html == null || html.isEmpty())return html;
		// Backslashes are doubled before quotes are escaped; otherwise the backslash added before
		// each quote would be doubled too. For example, a'b\c becomes a\'b\\c.
		html = html.replaceAll("\\\\", "\\\\\\\\");
		html = html.replaceAll("'", "\\\\'");
		// A raw line break inside a single-quoted JS literal ends the script with a syntax error,
		// so CR and LF become spaces.
		html = html.replaceAll("\r", " ");
		html = html.replaceAll("\n", " ");
		return HtmlUtil.trimnull(html);
	}

	   public void clearTrack(){
	    	// The typeof guard makes this call do nothing when the track page's script is not
	    	// loaded, for example after showHtmlBody.
	    	execute("if(typeof clearVisitorTrack=='function')clearVisitorTrack();");
	    }

		/**
		 * With value-added and view both true, a message is shown only when the visitor is not a
		 * FaWr visitor; otherwise the track stays empty. Without value-added, the value-added
		 * notice is shown. With value-added but no view, the no-privilege notice is shown.
		 */
		public void showEmptyState(boolean isFaWrVisitor,boolean isValueAdded,
				 boolean isView) {
			   clearTrack();
			   if(isValueAdded&&isView){
		    	   if(!isFaWrVisitor){
		    		   appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
		    	   }
		       }else if(!isValueAdded){
		    	   appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_valueadded));
		       }else {
		    	   appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_noprivilege));
		       }
		}

		public void refreshMessage(final String id,final String value){
			final Display display = getDisplay();
			// asyncExec lets this be called from any thread; the id and value are each escaped
			// into their own quoted argument.
			display.asyncExec(new Runnable() {
				public void run() {
					execute("refreshMsg('"+escapeForJs(id)+"','"+escapeForJs(value)+"')");
				}
			});
		}

		public void showHtmlBody(String html) {
			clearTrack();
			StringBuffer sb = new StringBuffer();
			sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
			sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
			sb.append("<head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>44</title></head>");
			sb.append("<style>p{margin:0}a:link,a:visited{color:#09F;}.answer{padding-left:15px;}body{font-family:微软雅黑;margin:0px 0px 0px 0px; OVERFLOW-Y: auto; font-size:12px;background-color:#ffffff;}</style>");
			sb.append("<body >").append(html).append("</body></html>");
			// Replaces the whole document, so appendHtml and refreshMsg are gone until
			// resetContent or initView loads the track page again.
			this.setText(sb.toString(),true);
		}
}
