/*
 * Shows visitor history in an embedded Chromium (JCEF) browser loaded from a local plugin HTML
 * file. init creates the context menu, load handler, audio player and event handlers, and the
 * title handler needs both messageMenu and htmlPlayer. The page reports back in two ways: commands
 * written into document.title go to handleTitleChange, and queries go to handleJsCommand on the UI
 * thread. Java pushes content with appendHtml, clearMessageHistory and innerLink.
 * applyVisitorColors restyles the page after every finished load and every append.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.cs.controller.KSPictureToViewCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.ui.KSTJcefBrowserShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.DisplayHandler;
import cn.jalsavel.frame.widgets.jcef.KSMessageMenu;
import cn.jalsavel.frame.widgets.jcef.LifeSpanHandler;
import cn.jalsavel.main.KSHtmlPlayerJcef;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class VisitorHistoryRecordChrome extends KSTCefBrowser {
	
	/**
	 * Receives play_id= and stop_id= titles from handleTitleChange.
	 */
	private KSHtmlPlayerJcef	htmlPlayer;			//聊天，播放音频控制类
	
	/**
	 * Set from a DEFAULTOPIMG title and read later when the matching DEFAULTOPIMG query arrives in
	 * handleJsCommand.
	 */
	private String imagePath;						//主要用于浏览器右键操作，获取鼠标当前图片路径；
	
	/**
	 * handleTitleChange sets its option labels from RC= titles.
	 */
	private KSMessageMenu messageMenu;			//浏览器右键菜单；

	public VisitorHistoryRecordChrome(Composite parent, int style) {
		super(parent, style);
		init();
	}
	
	
	private void init() {

		initBrowser("file://" + FileUtil.getAppPath() + "/plugins/KSDirsirHistoryRecord202003.html", false);
		
		createMessageMenu();						//创建右键菜单；
		
		registerLoadHandler(null);	//注册加载事件；
		
		// Created before registerHandlers, because the title handler calls htmlPlayer for play and
		// stop requests.
		htmlPlayer = new KSHtmlPlayerJcef(this);
		
		//处理相关事件；
		registerHandlers();
		
	}
	
	/***注册相关js事件***/
	private void registerHandlers() {
		
		//标题改变事件处理器
		addDisplayHandler(new DisplayHandler(this) {
			
			@Override
			public void onTitleChange(CefBrowser browser, String title) {
				// Exceptions are logged so that a malformed title does not escape into the CEF
				// callback.
				try {
					handleTitleChange(title);		
				} catch (Exception e) {
					PrintInfoUtil.print("访客历史记录 onTitleChange", e);
				}
			}
			
		});
		
		//打开新窗口事件处理器
	    addLifeSpanHandler(new LifeSpanHandler(this));
	    
		// 处理js执行的事件command；
	    addMessageRouterHandler(new CefMessageRouterHandlerAdapter() {
			
			@Override
			public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, final String query, boolean persistent, CefQueryCallback callback) {
			    // Non-empty queries are handed to the UI thread. Every query, even an empty one,
			    // gets a success reply and true, so the page never sees a failure.
			    if(KSUtil.isNotEmpty(query)) {
			    	Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							handleJsCommand(query);
						}
					});
			    }
			    callback.success("Java后台处理了数据");
				return true;
			}
			
		});
		
	}
	
	/***处理右键js请求***/
	private void handleJsCommand(String query) {
		try {
			// Commands are told apart by prefix. For DEFAULTOPIMG the payload is a comma-separated
			// image list, shown together with imagePath saved from the earlier title.
			if(query.startsWith("DEFAULTOPIMG=§")) {
				final String[] images = query.substring("DEFAULTOPIMG=§".length()).split(",");
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						KSPictureToViewCtrl.getInstance().showPictureToView(VisitorHistoryRecordChrome.this, imagePath, (Object)images);
					}
				});
			} else if(query.startsWith("COPYLINK=§")) {
				SWTUtil.copyToClipboard(query.substring("COPYLINK=§".length()));
			} else if(query.startsWith("DSAVEPIC=§")) {
				String imgPath = query.substring("DSAVEPIC=§".length());
				SWTUtil.savePic(getShell(), imgPath);
			} else if(query.startsWith("COPYPIC=§")) {
				String imgPath = query.substring("COPYPIC=§".length());
				if(imgPath.startsWith("file:///")) {
					SWTUtil.copyImgToClipboard(imgPath, imgPath);
				} else {
					String appDir = SWTUtil.saveImgpath(imgPath, null);
					SWTUtil.copyImgToClipboard(appDir, imgPath);
				}
			}else {
				//表示为默认直接打开;
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						KSTJcefBrowserShell.openWithDefaultTitle(getShell(), query);
					}
				});
			}
		} catch (Exception e) {
			PrintInfoUtil.print("聊天窗口右键操作", e);
		}
	}
	
	private void handleTitleChange(String title) {
		// Example: the title RC=Copy§Save sets menu option 0 to Copy and option 1 to Save.
		if(!"".equals(title) && title.startsWith("RC=")) {
			String[] menuNames = title.substring(title.indexOf("RC=") + 3).split("§");
			for(int j = 0; j < menuNames.length; j++) {
				String menuName = menuNames[j];
				messageMenu.setOption(j, menuName);
			}
		} else if(title != null && title.startsWith("DEFAULTOPENTACK=§")) {
			// Resetting the title to empty lets the page send the same command again as a new
			// title change.
			executeScriptBoolean("document.title=''");
			sendJavaRequest("getDefaultUrl()");
		} else if(title != null && title.startsWith("F=§MOUSECLICK")) {
			executeScriptBoolean("document.title=''");
		} else if(title != null && title.startsWith("DEFAULTOPIMG=§")) {
			executeScriptBoolean("document.title=''");
			// Example: DEFAULTOPIMG=§a.png splits into an empty string and a.png, so obj[1] is
			// a.png. A title holding only the prefix splits into an empty array and is skipped.
			String[] obj = title.split("DEFAULTOPIMG=§");
			if(obj != null && obj.length > 0) {
				imagePath = obj[1];
				sendJavaRequest("getShowImg()");
			}
		} else if(title != null && title.startsWith("play_id=")) {
			htmlPlayer.handlePlayRequest(title);
		} else if(title != null && title.startsWith("stop_id=")) {
			htmlPlayer.stopPlayer();
		} 
	}
	
	private void registerLoadHandler(final Object object) {
		addLoadHandler(new CefLoadHandlerAdapter() {

				// Runs when loading stops, on the first load and on any reload. It scrolls, resets
				// resources if getSaveJson exists, and reapplies colors and font size.
				public void onLoadingStateChange(CefBrowser browser,boolean isLoading, boolean canGoBack, boolean canGoForward) {
				try {
					if(!isLoading) {
		    			executeScript("scrollContent()");
		    			executeScriptBoolean("if(typeof getSaveJson=='function')getSaveJson()");	//重置资源;
		    			//改变字体大小;
		    			applyVisitorColors(VisitorHistoryRecordChrome.this); 
					}
    			} catch(Exception e) {
		    		PrintInfoUtil.print(" 设置字体大小", e);
		    	}
			}
			
		});
	}
	
	
	/**
	 * 添加新消息；
	 * @param html
	 * @return
	 */
	public boolean appendRecordHtml(String html) {
		// Colors are reapplied after every append.
		boolean res = executeScriptBoolean("appendHtml(\"" + KSUtil.string2Html(html) +  "\")");
		applyVisitorColors(this);
		return res;
	}
	
	
	/***创建右键菜单***/
	private void createMessageMenu() {
		messageMenu = new KSMessageMenu();
		messageMenu.setBrowser(this);
		addContextMenuHandler(messageMenu);
	}
	
	

	/**
	 * 改变颜色值；
	 * @param composite
	 */
	public void applyVisitorColors(Composite composite) {
		try {
			// Composites that are not KSTCefBrowser are ignored without error.
			if(composite instanceof KSTCefBrowser) {
				KSTCefBrowser browser = (KSTCefBrowser) composite;
		    	McChatWinFontColorForm mcform = LocalSourceCtrl.getInstance().getMemoryService().getFontColorForm();
		    	// With no saved color form, these defaults are used.
		    	if(mcform == null) {
		    		mcform = new McChatWinFontColorForm();
		    		mcform.setCustomerName("#008000");
		    		mcform.setCustomerMsg("#000000");
		    		mcform.setVisitorName("#0000FF");
		    		mcform.setVisitorMsg("#000000");
		    		mcform.setOther("#FF8000");
		    	}
		    	// Font size comes from the a_dr_fzall config value and falls back to 14, giving
		    	// 14px.
		    	String fontSize = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"),14) + "px";
			    StringBuffer bfColor = new StringBuffer();
			    // The order is visitor name, visitor message, customer name, customer message,
			    // other. With the defaults this gives #0000FF,#000000,#008000,#000000,#FF8000, and
			    // modifyCssStyle receives it in exactly this order.
			    bfColor.append(mcform.getVisitorName()).append(",").append(mcform.getVisitorMsg()).append(",").append(mcform.getCustomerName()).append(",");
		    	bfColor.append(mcform.getCustomerMsg()).append(",").append(mcform.getOther());
		    	
		    	browser.executeScriptBoolean("modifyCssStyle('"+ bfColor.toString()+ "','" + fontSize + "')");
		    	executeScriptBoolean("moditlyBody('" + HtmlUtil.getDialogRecordBackColor() + "')");
		    }
		} catch(Exception e) {
    		PrintInfoUtil.print(" 设置访客颜色", e);
    	}
	}
	
	public boolean addRecord(String html) {
		// Replaces the content instead of adding to it. The page is cleared first, and the new
		// HTML is appended only if the clear script succeeded.
		if(clearRecords()){
			//表示可以执行脚本；
			return appendRecordHtml(html);
		}
		return false;
	}
	
	/***清空聊天记录***/
	public boolean clearRecords() {
		boolean status = executeScriptBoolean("if(typeof clearMessageHistory=='function')clearMessageHistory()");
		return status;
	}
	
	/***滚动到指定位置***/
	public void scrollToLink(String id) {
		// The typeof guard skips pages without innerLink. The id is placed inside single quotes in
		// the script.
		executeScriptBoolean("if(typeof innerLink=='function')innerLink('" + id + "')");
	}

}
