/*
 * Hosts a rich-text message input inside an SWT Browser. The Java side writes a self-contained
 * HTML page with an editable div, a hidden textarea for code mode and helper scripts, then drives
 * the page by executing script strings and reads content back with evaluate. The page answers only
 * by setting document.title to short markers, which the title listeners turn into send,
 * typing-status, paste and page-loaded handling before resetting the title. Key releases are
 * debounced into a phrase lookup: it reads the editor text, queries server suggestions and local
 * phrases on background jobs, and shows matches in a popup shell placed above the input. The
 * sendFlag, lastKeyCode, requestingRoot and showItems fields are shared between the UI thread and
 * those jobs, and the popup shell is created lazily and reused until disposed.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.KSCommonWord;
import cn.jalsavel.main.shortcut.KSShowItem;
import cn.jalsavel.main.shortcut.KSWordQueryShell;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import java.util.Base64;

/**
 *自定义消息编辑器
 */
public class KSMessageEditorIE  extends Browser  implements IMessageEditor, ResourceInterface, TitleListener, StatusTextListener{
	
	/**编辑器是否是代码模式*/
	private boolean codeMode;
	
	/**
	 * Alt text for the next insertImage call only. insertImage passes it to the page as the type
	 * argument and then resets it to empty, so it never carries over to a later image. The value
	 * "face" makes the page resize every top-level editor node to 24px.
	 */
	private String pendingAltText="";
	
	  //常用语查询窗口
    private  KSWordQueryShell wordQueryShell ;
	
	
	// 本地查询的输入提示助手
	private Boolean auxInputEnabled;
	/*
	 * 上次按下键盘的键码
	 */
	private  int lastKeyCode;
	
	/**
	 * False while the phrase popup is showing items and true once it closes; other code reads it
	 * through getSendFlag. Every close path resets it, and the overridden popup close sets it
	 * again 100 ms later.
	 */
	private boolean sendFlag = true;
	
	/**
	 * Created once and cached because the key-release debounce cancels a pending run with
	 * timerExec(-1, runnable). That cancel only works when the same instance is scheduled each
	 * time.
	 */
	private Runnable queryRunnable;

    /**
     * Set when a server suggestion job starts. While it is true and the server list is non-empty,
     * loadLocalWords builds no local results, so server results take precedence.
     */
    private boolean requestingRoot = false;
	
	/**
	 * Latest server suggestion list. Each loadSuggestions job replaces it with a fresh list at its
	 * start, and the local lookup job reads it.
	 */
	private ArrayList<KSShowItem> showItems ;
	
	/**
	 * Only its length is used, to clamp the index passed to setFontSize into 0..7.
	 */
	private String[] fontSizes = new String[] { "10", "11", "12", "13", "14", "16" , "18" , "24" };
	
	/**
	 * Filled lazily by getShortcutCtrl; read it through that getter rather than through the field.
	 */
	private ShortcutCtrl shortcutCtrl;
	
	
	/**
	 * Fills its grid cell with a 5 px horizontal and 2 px vertical indent, then builds the page
	 * and hooks the listeners, so the editor is ready as soon as it is constructed.
	 */
	public KSMessageEditorIE(Composite parent, int style) {
		super(parent, style);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 2;
		this.setLayoutData(gridData);
		initEditor();
		
	}
	
	public void initEditor() {
		// auxInputEnabled must be known before buildHtmlPage runs. The placeholder focus, blur and
		// drag handlers are written into the page only when it is true.
		if(auxInputEnabled == null){
			auxInputEnabled = MainCtrl.getInstance().localMemoryService.isServiceEnabled(IncrementServices.AF_AUXINPUT.name());
		}
		setText(buildHtmlPage());//初始化HTML文档
		registerListeners();
		initHook();
		// A trivial script serves as a probe. If the browser cannot execute script at all, every
		// later editor command would fail, so the user is told once here.
		if(!this.execute("var ___a = 0;")){
			KSPromptDialog.showErrorShort(getShell(), Messages.versions_checkjsfail);
		}
		// Null means the configured default size; applyFontSize defers the actual script call
		// itself.
		applyFontSize(null);
		
	}
	
	
	public void applyFontSize(final String  size ) {
		// Runs 10 ms later on the UI thread instead of immediately. Any exception inside is logged
		// and swallowed, so callers never see a failure.
		Display.getDefault().timerExec(10, new Runnable() {
			@Override
			public void run() {
				try {
					//默认是14px
					Integer fontSizeValue = 0; 
					// An empty size falls back to config key a_dr_fzall, or to 14 if that is
					// unset. Otherwise the string is converted to an integer, so "16" becomes 16.
					if(KSUtil.isEmpty(size)){
						fontSizeValue = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"), 14);
					}else{
						fontSizeValue = NumberUtils.object2Integer(size);
					}
					// For 16 this produces kstfontSizeAll('16px'), which sets the inline font size
					// on every element in the page.
					KSMessageEditorIE.this.evaluate("kstfontSizeAll('"+fontSizeValue+"px')") ;
				} catch (Exception e) {
					PrintInfoUtil.print(" 设置字体大小", e);
				}
			}
		});
	}
	
	
	/**
	 * SWT rejects subclasses of Browser unless checkSubclass is overridden; the empty body lifts
	 * that check.
	 */
	@Override
	protected void checkSubclass() {
	}

	@Override
	public boolean insertImageWithAlt(String imgUrl, String altText) {
		// insertImage reads this field and clears it after the script call, whether or not the
		// call succeeded.
		pendingAltText = altText;
		return insertImage(imgUrl);
	}
	
	@Override
	public boolean insertImage(String imgUrl) {
		// Blank or null URLs become null and are rejected with false before any script runs.
		imgUrl = StringUtils.trimToNull(imgUrl);
		if(imgUrl == null){
			return false;
		}
		if(!imgUrl.startsWith("http")&&!imgUrl.startsWith("file:///")){
			imgUrl="file:///"+imgUrl;
		}
		// Calls the page's insertKShtml, which runs execCommand insertImage at the caret. The alt
		// text arrives there as the type argument, and "face" triggers the 24px resize.
		boolean isSuc = execute("insertKShtml('insertImage',\""+imgUrl+"\",\""+pendingAltText+"\")");
		// Reset unconditionally, so a failed insert does not leave alt text behind for the next
		// image.
		pendingAltText="";
		return isSuc;
	}

	@Override
	public boolean setHtmlContent(String html, boolean forceStyle) {
		//forceStyle = false 覆盖文本，
		// forceStyle = true  追加文本
		if(!forceStyle){
			// clearContent empties both the editor div and the code textarea before the append.
			clearContent();
		}
		return insertHtml(html);
	}
	

	/**
	 * 注册事件监听
	 */
	private void registerListeners(){
		// This instance handles the M=, F=, B= and pageLoaded markers, and the anonymous listener
		// below handles only paste. Both listeners are called for every title change.
		this.addTitleListener(this);
		this.addStatusTextListener(this);
		this.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				// The paste marker is acted on only while the editor is visible. The title is
				// overwritten first, so the next paste marker is again a change of title.
				if("paste".equalsIgnoreCase(event.title) && KSMessageEditorIE.this.getVisible()){
					execute("document.title='ok'");
					pasteClipboard();
				}
			}
		});
		//注册键盘上下键以及ctrl+上下键
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(org.eclipse.swt.events.KeyEvent e) {
				// Releasing up or down arrow (16777217 and 16777218) while the editor is empty
				// moves through the recent dialog list.
				int keycode = e.keyCode;
				if(16777217 == keycode || 16777218 == keycode){
					int  ctrlKeyValue = 262144  ;//键盘的Ctrl键码值
					// Configured key codes for switching to the previous and next active window.
					// Both they and the released key are narrowed to char before they are
					// compared.
					int upActiveWindowKey= myDao.getIntConfigValue("a_s_p_k") ;
					int downActiveWindowKey = myDao.getIntConfigValue("a_s_n_k") ;
					char cc = (char) keycode ; 
					// When the state mask is exactly 262144 + 65536 = 327680 and the key matches a
					// window-switch key, the release is left alone and the list does not scroll.
					if(e.stateMask == (ctrlKeyValue +65536)  &&( cc == (char)upActiveWindowKey || cc == (char)downActiveWindowKey) ){ //上激活窗口
						return ;
					}else{
						// Only an empty editor scrolls the list, so the arrows still move the
						// caret while there is text.
						if(KSUtil.isEmpty(KSMessageEditorIE.this.getMsgContent2())){
							// When the main shell has no dialog list, the key does nothing here.
							KSDialogList dialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
							if(dialogList!=null){
								dialogList.scrollRecentList(keycode);
							}
						}
					}
				
				}
			}
		});
		this.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
				// once the key has reached the page: focusEditor waits for the page, and keys pressed meanwhile would reach it first
				getDisplay().asyncExec(KSMessageEditorIE.this::focusEditor);
				// Shortcut handling also records lastKeyCode, so while the editor is hidden
				// lastKeyCode keeps its previous value.
				if(KSMessageEditorIE.this.getVisible()){
					handleShortcutKey(e);
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Cancels any lookup still pending from an earlier key. Fast typing therefore
				// yields a single lookup, 100 ms after the last qualifying release.
				KSMessageEditorIE.this.getDisplay().timerExec(-1, KSMessageEditorIE.this.getQueryRunnable() );
				
				// 修饰键、方向键及其它功能键不需要查询词库
                boolean isNeedQuery =    262144 != lastKeyCode &&  65536 != lastKeyCode  &&  131072 != lastKeyCode 
                		&&  16777223 != lastKeyCode &&   16777224 != lastKeyCode  
                		&& 16777220 != lastKeyCode  // 向右
                		&& 16777219 != lastKeyCode  // 向左
                		&& 16777298 != lastKeyCode  // Caps Lock
                		&& 9 != lastKeyCode     //tab键
                		&& 16777225 != lastKeyCode //Insert
                		&& 127 != lastKeyCode //删除键
                		&& 16777222 != lastKeyCode // Page Down
                		&& 16777221 != lastKeyCode // Page Up
                		&& 16777299 != lastKeyCode  //Num Lock
                		&& 16777300 != lastKeyCode  // Scroll Lock
                		&& 16777301 != lastKeyCode  //Pause
                		;
                // 上下方向键
                if((16777217 == lastKeyCode 
                		|| 16777218 == lastKeyCode )
                		&& wordQueryShell != null 
                		&& !wordQueryShell.isDisposed()){	
                	// With the popup open, up and down go to the popup for item navigation and no
                	// new lookup is scheduled.
                	wordQueryShell.onKeyPressed(lastKeyCode);
                	return ;
                }
                if(isNeedQuery){
					// Scheduled on the UI thread. If another key is released within 100 ms, this
					// run is cancelled again at the top of the handler.
					KSMessageEditorIE.this.getDisplay().timerExec(100, KSMessageEditorIE.this.getQueryRunnable() );
				}
			}
		});
	}
	
	private Runnable getQueryRunnable(){
		if(auxInputEnabled == null){
			auxInputEnabled = MainCtrl.getInstance().localMemoryService.isServiceEnabled(IncrementServices.AF_AUXINPUT.name());
		}
        if(queryRunnable == null){
            queryRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Content is fetched through the message controller with a callback. The
						// HTML is reduced to plain text before the lookup, so markup never matches
						// a query.
						MainCtrl.getInstance().getMessageCtrl().getEditorContent(new KsCommCommand() {
                            @Override
                            public void doCallback(Object mstObj) {
                                String text = HtmlUtil.Html2Text( KSUtil.getString(mstObj) );
								queryPhrases(text);
                            }

                            // Failures of the content request are ignored, and the popup is left
                            // as it is.
                            @Override
                            public void doException(Throwable e) {
                            }
                        });
					} catch (Exception e) {
						// On failure the popup is closed and sendFlag is set back to true, so
						// sendFlag is not left false.
						PrintInfoUtil.print(" 显示查询常用语界面出错！",e);
						if(wordQueryShell != null && !wordQueryShell.isDisposed()){
							sendFlag = true;
							wordQueryShell.close();
						}
					}
				}
			};
        }
        return queryRunnable;
	}
	/**
	 * 查询常用语
	 */
	private boolean queryPhrases(String content){
	     try{
		     // For plain text the popup is used only when both config a_phras_w and the
		     // auxiliary-input service are on. A # query qualifies regardless of them.
		     boolean isShow = myDao.getBooleanConfigValue("a_phras_w") && auxInputEnabled ;
	         // Reads as (contains # and does not end with #) or (non-empty and isShow). So "ab#cd"
	         // always qualifies, "ab#" qualifies only through isShow, and "hello" only when isShow
	         // is true.
	         if(content.contains("#") && !content.endsWith("#") || (KSUtil.isNotEmpty(content) && isShow )) {
	             // The shell is built once and reused; a new one is created only after the old one
	             // has been disposed.
	             if(wordQueryShell == null || wordQueryShell.isDisposed()){
	                 wordQueryShell = new KSWordQueryShell(KSMessageEditorIE.this.getShell()){
	                     @Override
	                     public void onFormChosen(CcCommonLangForm form) {
	                    	 try{
		             			HashMap<Long, Long> clickCounts = null;
			         			MainCtrl mainCtrl = MainCtrl.getInstance();
			         			KSShortcut ksShortcut = mainCtrl.getMainShell().getKsShortcut();
			         			// Without the shortcut panel, clickCounts stays null and is passed
			         			// to recordClickCount as null.
			         			if(ksShortcut!=null){
			         				clickCounts = ksShortcut.getCommonWordPanel().getClickCounts();
			         			}
			         			String message = KSUtil.getString( form.getContent() );
			         			MessageCtrl msgCtrl = mainCtrl.getMessageCtrl();
			         			msgCtrl.setEditorContent(message);
			         			if(myDao.getBooleanConfigValue("a_dcds_e")){
			         				msgCtrl.sendMessage2();
			         			}else{
			         				msgCtrl.focusEditorDefault();	
			         			}
			         			getShortcutCtrl().recordClickCount(clickCounts, form);
	             		 } catch (Throwable t) {
		             			PrintInfoUtil.print("确定查询的常用语出错！",t);
	                    	}finally{
	                    		sendFlag = true;
	                    		close();
	                    	}
	                     }
	                     @Override
	                    public void close() {
	                    	super.close();
	                    	Display.getDefault ().timerExec (100, new Runnable() {
	                    		@Override
	                    		public void run() {
	                    			sendFlag = true;
	                    		}
	                    	});
	                    }
	                 };
	              }
	         }else{
                 // Content that no longer qualifies closes an open popup and restores sendFlag.
                 if(wordQueryShell != null && !wordQueryShell.isDisposed()){
                	 sendFlag = true;
                	 wordQueryShell.close();
                 }
	         }
	         List<CcCommonLangForm> list = new ArrayList<CcCommonLangForm>();
	         // The lookups below need a live popup. When none exists, nothing more happens here
	         // except the final visibility check.
	         if(wordQueryShell != null && !wordQueryShell.isDisposed()){
	        	 // 内容为空直接关闭
	        	 if(KSUtil.isEmpty(content)){
	        		 if(wordQueryShell != null && !wordQueryShell.isDisposed()){
	        			 sendFlag = true;
	        			 wordQueryShell.close();
	        		 }
	        		 return true;
	        	 }
	        	 String queryParam = "";
	        	 // The query is the text after the last #: "hi#ab" splits to [hi, ab] and queries
	        	 // "ab". A lone "#" splits to an empty array, so the fallback substring(1) yields
	        	 // an empty query.
	        	 if(content.contains("#")){
	        		 String[] split = content.split("#");
	        		 int le = split.length;
	        		 if(le > 0){
	        			 queryParam = split[le - 1];
	        		 }else{
	        			 queryParam = content.substring(1,content.length());
	        		 }
	        	 }else{
	        		 queryParam = content;
	        	 }
	        	 
        		 // A lone # closes the popup instead of querying.
        		 if("#".equals(content)){
	        			 if(wordQueryShell != null && !wordQueryShell.isDisposed()){
	        				 sendFlag = true;
	        				 wordQueryShell.close();
	        			 }
	        		 }else{
	        			 // Server suggestions are requested only when the auxiliary-input service
	        			 // is on. The local lookup always runs and, in that case, waits for the
	        			 // server job first.
	        			 if (auxInputEnabled) {
	        				 loadSuggestions( queryParam );
	        			 }
	        			 loadLocalWords( queryParam );
	        		 }
	      	    // Passes the latest key to the popup right after the lookups are scheduled; their
	      	    // results arrive later from separate jobs.
	      	    if(wordQueryShell != null && !wordQueryShell.isDisposed()){
                     wordQueryShell.onKeyPressed(lastKeyCode);
	      	    }
	     	 }
	         boolean isShowPopWindow = false;
	         if(!isShow && !content.startsWith("#")){
	        	 isShowPopWindow = false;
	         }else{
	        	 isShowPopWindow = true;
	         }
	         
	         if(wordQueryShell != null && !wordQueryShell.isDisposed() && isShowPopWindow && list.size() > 0 && !wordQueryShell.getVisible()){
	        	sendFlag = false;
	     		MessageCtrl msgCtrl = MainCtrl.getInstance().getMessageCtrl();
	     		KSPanel editorPanel = msgCtrl.getEditorPanel();
	     		KSMessageVisitorWriting writingPanel = editorPanel.getWritingPanel();
	     		int writingHeight = 0;
	     		if(writingPanel != null && writingPanel.isVisible()){
	     			writingHeight = writingPanel.getClientArea().height;
	     		}
	     		Point point = new Point(10, -40-writingHeight);
	     		Point curPoint;
	     		if(editorPanel.isEnabledState()){
	     			curPoint = editorPanel.getInputText().toDisplay(point);
	     		}else{
	     			curPoint = this.toDisplay(point);
	     		}
	     		wordQueryShell.showAt(true, curPoint.x, curPoint.y);
	     		LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_SMARTINPUTNUM.name(), PCBuryDotKeys.MAIN_SMARTINPUTNUM.label(), "1");
	     		msgCtrl.focusEditorDefault();
	         }
         } catch (Exception e){
        	PrintInfoUtil.print(" 显示查询常用语界面出错！",e);
			if(wordQueryShell != null && !wordQueryShell.isDisposed()){
				sendFlag = true;
				wordQueryShell.close();
			}
         }
         // True is returned only when empty content closed the popup; the one caller in this class
         // ignores the result.
         return false;
	}
	
	/**
	 * 从服务器查询智能辅助输入的常用语
	 * @param queryParam
	 */
	private void loadSuggestions(final String queryParam){
		// Marks a server request as in flight before the job starts, so a local job scheduled
		// right after it sees the flag.
		requestingRoot = true;
	     // Network work runs on an Eclipse Job off the UI thread; all widget access is sent back
	     // to the UI thread with asyncExec.
	     Job job = new Job("queryRootData") { 
	            protected IStatus run(IProgressMonitor monitor) { 
	            	try {
	            		final ArrayList<KSShowItem> showItems = new ArrayList<KSShowItem>();
	            		// A fresh list is published to the field at once. The local job therefore
	            		// sees this request's list, empty until items arrive, rather than an older
	            		// one.
	            		KSMessageEditorIE.this.showItems = showItems;
	            		// Start time for the 1000 ms limit checked below.
	            		long start = System.currentTimeMillis();
	            		String url = "cc_cl_suggest";
	            		Map<String,Object> param = new HashMap<String, Object>();
	            		param.put("key", queryParam);
	            		// The request carries the query as key and a count of 7 as nums.
	            		param.put("nums",7);
	            		// belongType depends on config a_cl_f. An empty value gives "", a value
	            		// equal to the user's base company id gives 1, and any other id gives 0
	            		// plus that id as customerId.
	            		String f = myDao.getStringConfigValue("a_cl_f");
	            		if(KSUtil.isEmpty(f)){
	            			param.put("belongType","");
	            		}else{
	            			Integer customerId = KSUtil.getInteger(f);
	            			if(NumberUtils.isEqualsInt(MainCtrl.getInstance().getMessageCtrl().myInfo().getBaseCompId(), customerId))
	            			{
	            				param.put("belongType", 1);
	            			}else{
	            				param.put("belongType", 0);
	            				param.put("customerId",customerId);
	            			}
	            		}
	            		KsMessage km = (KsMessage)Httptools.requestCore(url ,param);
	            		// Only code 8 is accepted. Any other code is thrown as a ServerException
	            		// and logged by the catch at the end of the job.
	            		if (km.getCode() != 8) {
							throw new ServerException(km.getCode());
						}
	            		final Object bean = km.getBean();
	            		PrintInfoUtil.print("智能辅助输入的 bean： " + bean);
						// The bean is handled as a JSON array string; an empty bean yields no
						// items.
						if(KSUtil.isNotEmpty((String) bean)){
	        				JSONArray jsonArray = KSUtil.Object2JSONArray(bean);
	        				// Click counts are loaded once per response and attached to each item
	        				// by phrase id.
	        				HashMap<Long, Long> clickCounts = getShortcutCtrl().loadClickCounts();
	        				for(int i=0; i<jsonArray.size();i++){
	        						JSONObject clObj = jsonArray.getJSONObject(i);
	        						CcCommonLangForm clForm = new CcCommonLangForm();
	        						clForm.setTitle(KSUtil.getString(clObj.get("title")));
	        						clForm.setContent(KSUtil.getString(clObj.get("content")));
	        						Long clId = NumberUtils.object2Long(clObj.get("phraseId"));
	        						clForm.setId(clId);
	        						KSShowItem itemt = new KSShowItem();
	        						long showLong = KSUtil.getLong(clickCounts.get(clForm.getId()));
	        						itemt.setTitle(clForm.getTitle());
	        						itemt.setForm(clForm);
	        						itemt.setClickCount(showLong);
	        						itemt.setId(clId);
	        						// Type 20 is set on every item, both from the server and from
	        						// the local lookup.
	        						itemt.setType(20);
	        	                    showItems.add(itemt);
	        				}
	        			}
						// Results are used only if the whole round trip took under 1000 ms and
						// produced items. A slower or empty response clears requestingRoot, so the
						// local job's results can be shown instead.
						if(System.currentTimeMillis() - start < 1000  && showItems.size() > 0){
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									try{
										// If the last key was an arrow or Enter, the shown list is
										// not replaced while the user is moving through or
										// confirming it.
										boolean flag = lastKeyCode == SWT.ARROW_DOWN
												|| lastKeyCode == SWT.ARROW_UP
												|| lastKeyCode == SWT.CR
												|| lastKeyCode == SWT.KEYPAD_CR;
										if(showItems.size() > 0 && !flag){
			                                sendFlag = false;
			                            	if(wordQueryShell != null && !wordQueryShell.isDisposed()){
			                            		wordQueryShell.setItems(showItems,queryParam, "服务器查询常用语 111");
			                                	// The raw response is attached to the popup as its
			                                	// user data.
			                                	wordQueryShell.setUserData(bean);
			                            	}
			                            }
			                        	 if(wordQueryShell != null && !wordQueryShell.isDisposed() && showItems.size() > 0 && !wordQueryShell.getVisible()){
			                            	sendFlag = false;
			                            	requestingRoot = true ;
			                        		MessageCtrl msgCtrl = MainCtrl.getInstance().getMessageCtrl();
			                        		KSPanel editorPanel = msgCtrl.getEditorPanel();
			                        		KSMessageVisitorWriting writingPanel = editorPanel.getWritingPanel();
			                        		int writingHeight = 0;
			                        		if(writingPanel != null && writingPanel.isVisible()){
			                        			writingHeight = writingPanel.getClientArea().height;
			                        		}
			                        		// The popup is anchored 10 px right of and 40 px above
			                        		// the input, plus the height of a visible writing
			                        		// panel. For example, a 30 px panel gives a y offset
			                        		// of -70.
			                        		Point point = new Point(10, -40-writingHeight);
			                        		Point curPoint;
			                        		// The offset is relative to the editor panel's input
			                        		// control when that panel is enabled, otherwise to
			                        		// this browser. It is converted to display coordinates
			                        		// for showAt.
			                        		if(editorPanel.isEnabledState()){
			                        			curPoint = editorPanel.getInputText().toDisplay(point);
			                        		}else{
			                        			curPoint = KSMessageEditorIE.this.toDisplay(point);
			                        		}
			                        		wordQueryShell.showAt(true, curPoint.x, curPoint.y);
			                        		// Focus returns to the editor, so typing continues
			                        		// while the popup is visible.
			                        		msgCtrl.focusEditorDefault();
			                        	}
									}catch(Exception e){
										requestingRoot = false;
										 PrintInfoUtil.print("显示查询的常用语 22", e);
									}
								}
							});
						}else{
							requestingRoot = false;
						}
	            	}catch(Exception e){             
	            		PrintInfoUtil.print("智能辅助输入的功能", e);    
				 	} 
	               return Status.OK_STATUS; 
	            } 
	        }; 
	        job.schedule(); 
	}
	
	/**
	 * 本地查询常用语数据
	 * @param queryParam
	 */
	private void loadLocalWords(final String queryParam){
	     Job job = new Job("queryWordData") { 
	            protected IStatus run(IProgressMonitor monitor) { 
	            	try {
	            		// Waits one second under the same condition that makes queryPhrases call
	            		// loadSuggestions. This gives that job time to set requestingRoot and
	            		// showItems before they are checked.
	            		if(auxInputEnabled){
	            			try {
	            				Thread.sleep(1000);
	            			} catch (Exception e) {}
	            		}
	            		final ArrayList<KSShowItem> items = new ArrayList<KSShowItem>();
	            		PrintInfoUtil.print(" 服务器没有成功返回辅助输入 isReqRoot 11 ：  " + requestingRoot + " reqShowItems: ") ;
	            		// Local results are built only when no server request is active or the
	            		// server list is empty.
	            		if( !requestingRoot || showItems.size() < 1){
	            			// Each returned phrase is filtered again here. A match in the title,
	            			// or failing that in the HTML-stripped content, adds the item once.
	            			List<CcCommonLangForm> list = MainCtrl.getInstance().getMessageCtrl().listCommonLangs(queryParam);
	            			HashMap<Long, Long> clickCounts = getShortcutCtrl().loadClickCounts();
	            			for (CcCommonLangForm form: list){
	            				String title = KSUtil.getString(form.getTitle());
	            				String content = HtmlUtil.Html2Text(form.getContent());
	            				if(title.indexOf(queryParam) >= 0){
	            					Long id = form.getId();
	            					long showLong = KSUtil.getLong(clickCounts.get(id));
	            					KSShowItem itemt = new KSShowItem();
	            					itemt.setClickCount(showLong);
	            					itemt.setTitle(title);
	            					itemt.setForm(form);
	            					itemt.setId(id);
	            					itemt.setType(20);
	            					items.add(itemt);
	            				}else if(content.indexOf(queryParam) >=0){
	            					Long id = form.getId();
	            					long showLong = KSUtil.getLong(clickCounts.get(id));
	            					KSShowItem itemt = new KSShowItem();
	            					itemt.setTitle(title);
	            					itemt.setClickCount(showLong);
	            					itemt.setForm(form);
	            					itemt.setId(id);
	            					itemt.setType(20);
	            					items.add(itemt);
	        				   }
	        			     }
	        			  if(list!=null) {list.clear();}
	        			  if(items != null && items.size() > 0){
	        				    // Sorted by click count, highest first. Counts 5 and 2 give
	        				    // compare = 2 - 5 = -3, so the item with 5 comes first.
	        				    Collections.sort(items,new Comparator<KSShowItem>() {
									@Override
									public int compare(KSShowItem arg0,
											KSShowItem arg1) {
										Long ffmsg1 = KSUtil.getLong(arg0.getClickCount());
										Long ffmsg2 = KSUtil.getLong(arg1.getClickCount());
										return (int)(ffmsg2 - ffmsg1);
									}
	        				    });
	        			  }
	        			 PrintInfoUtil.print(" 服务器没有成功返回辅助输入 isReqRoot 11 ：  " + requestingRoot) ;
	            	   	 Display.getDefault().asyncExec(new Runnable() {
	                  		  @Override
	                  		  public void run() {
	                  			  try{
	                  				// As with server results, an arrow or Enter as the last key
	                  				// keeps the current list.
	                  				boolean flag = lastKeyCode == SWT.ARROW_UP || lastKeyCode == SWT.ARROW_DOWN || lastKeyCode ==SWT.CR || lastKeyCode == SWT.KEYPAD_CR;
	              	            	if(items.size() > 0 && !flag){
	              	            		sendFlag = false;
	              	            		if(wordQueryShell != null && !wordQueryShell.isDisposed()){
		              	            		wordQueryShell.setItems(items,queryParam, "本地查询常用语数据 33");
	              	            		}
	              	            	}else if(items.size() < 1 && wordQueryShell != null && !wordQueryShell.isDisposed()){
	              	            		sendFlag = true;
	              	            		wordQueryShell.close();
	              	            	}
	              	            	// Placed the same way as server results: 10 px right and 40
	              	            	// px, plus any visible writing-panel height, above the input.
	              	            	if(wordQueryShell != null && !wordQueryShell.isDisposed() && items.size() > 0 && !wordQueryShell.getVisible()){
		              	            	sendFlag = false;
		              	            	MessageCtrl msgCtrl = MainCtrl.getInstance().getMessageCtrl();
		                        		KSPanel editorPanel = msgCtrl.getEditorPanel();
		                        		KSMessageVisitorWriting writingPanel = editorPanel.getWritingPanel();
		                        		int writingHeight = 0;
		                        		if(writingPanel != null && writingPanel.isVisible()){
		                        			writingHeight = writingPanel.getClientArea().height;
		                        		}
		                        		Point point = new Point(10, -40-writingHeight);
		                        		Point curPoint;
		                        		if(editorPanel.isEnabledState()){
		                        			curPoint = editorPanel.getInputText().toDisplay(point);
		                        		}else{
		                        			curPoint = KSMessageEditorIE.this.toDisplay(point);
		                        		}
		                        		wordQueryShell.showAt(true, curPoint.x, curPoint.y);
		                        		msgCtrl.focusEditorDefault();
	              	            	}
	                  			  }catch(Exception e){
	                  				  PrintInfoUtil.print("显示查询的常用语 11 " , e);
	                  			  }
	              			  }
	              		  });
	            		}
	            	}catch(Exception e){             
	            		PrintInfoUtil.print("本地查询常用语数据", e);    
	                } 
	               return Status.OK_STATUS; 
	            } 
	        }; 
	        job.schedule(); 
	}
	
	/**
	 * 将剪贴板中的图片或图片文件粘贴到编辑器
	 */
	private void pasteClipboard(){
	     // Reads the system clipboard through AWT, so Java's image and file-list flavors are
	     // available.
	     Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
	     // Three cases are handled. A real image; an image flavor whose first offered flavor is
	     // not an image, which is read as HTML holding an img or iframe; and a list of files.
	     if (content.isDataFlavorSupported(DataFlavor.imageFlavor)) {
	    	 if(content.getTransferDataFlavors()[0].getPrimaryType().equalsIgnoreCase("image")){
	    		 try {
	    			 File imgFile = null;
	    			 Object captureImg = content.getTransferData(DataFlavor.imageFlavor);
	    			 // A BufferedImage is saved as PNG under the capture directory, in a file
	    			 // named after System.currentTimeMillis().
	    			 if(captureImg instanceof BufferedImage){
	    				 BufferedImage image = (BufferedImage) captureImg;
	    				 String filepath = FileUtil.getCapturePath() + "/" + System.currentTimeMillis() + ".png";
	    				 imgFile = new File(filepath);
	    				 FileUtil.createFile(imgFile);
	    				 ImageIO.write(image, "png", imgFile);
	    			 }else{
	    				 String filepath = FileUtil.getCapturePath() + "/" + System.currentTimeMillis() + "." + "jpeg";
	    				 imgFile =  new File(filepath);
	    				 ImageIO.write((RenderedImage) content.getTransferData(DataFlavor.imageFlavor), "jpeg", imgFile);
	    			 }
	    			 // The SWT clipboard is rewritten with the same image plus an HTML img tag
	    			 // that points at the saved file, and is then disposed. The editor itself gets
	    			 // the file path through insertImageFile.
	    			 Clipboard cb = new Clipboard(getDisplay());
	 				 Object[] datas = new Object[] { cb.getContents(ImageTransfer.getInstance()),"<img    src=\""+imgFile.getAbsolutePath().replace("\\", "/")+"\"   border=\"0\" onload=\"imgRefreshSize(this);\"  />" };
	 				 Transfer[] datas_tp = new Transfer[] { ImageTransfer.getInstance(), HTMLTransfer.getInstance() };
	 				 cb.setContents(datas, datas_tp);
	 				 cb.dispose();
	 				 insertImageFile(imgFile.getAbsolutePath().replace("\\", "/")); 
	    		 } catch (Exception e) {
	    			 PrintInfoUtil.print(e);
	    		 }
	    	 }else{
	    		 try {
	    			  Object obj = content.getTransferData(DataFlavor.allHtmlFlavor);
	    			  // Case-insensitive, multiline and dot-all. The pattern matches one whole img
	    			  // or iframe tag with a double-quoted src, and only the first match is
	    			  // inserted.
	    			  Pattern imgPtn  = Pattern.compile("(?ims)(<(img|iframe)[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
	    			  Matcher matcher = imgPtn.matcher(KSUtil.getString(obj));
	                  if(matcher.find()){
	                	  insertHtml(matcher.group());
	                  }
	    		 } catch (Exception e) {
	    			 PrintInfoUtil.print(e);
	    		 }
	    	 }
	     }else if(content.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
	    	 try {
	    		 // Each file is inserted only if its lowercased extension is in the
	    		 // .jpg.jpeg.gif.png.bmp. list.
	    		 List<Object> listFlavor = (List<Object>)content.getTransferData(DataFlavor.javaFileListFlavor);
	    		 for(int i=0;i<listFlavor.size();i++){
	    			 String path = KSUtil.getString(listFlavor.get(i));
	    			 String ext = KSUtil.getExtention(path);
	    			 if(ext != null){
	    				 ext = ext.toLowerCase();
	    			 }
	    			 // The extension, without any leading dot, is wrapped in dots and searched
	    			 // for. For "a.PNG" this gives ".png.", which is found; a null extension
	    			 // becomes ".null." and is skipped.
	    			 if(KSUtil.isNotEmpty(path) && !(" .jpg.jpeg.gif.png.bmp.".indexOf("." + StringUtils.removeStart(ext, ".") + ".") == -1)){
	    				 insertImageFile(path.replace("\\", "/"));
	    			 }
	    		 }
	    	 } catch (Exception e) {
	    		 PrintInfoUtil.print("桌面复制图片",e);
	    	 }
	     }
	}
	

	/**
	 * jpeg转换成bmp格式
	 * @param inFile
	 * @param outFile
	 */
	public void convertJpegToBmp(String inFile, String outFile) {
		FileImageInputStream input = null;
		FileImageOutputStream output = null;
		try {
			input = new FileImageInputStream(new File(inFile));
			output = new FileImageOutputStream(new File(outFile));
		
			// Uses the first registered JPEG reader and the first BMP writer, and converts only
			// the first image (index 0).
			ImageReader reader = null;
			Iterator<ImageReader> it = ImageIO
				.getImageReadersByFormatName("jpeg");
			if (it.hasNext()){
				reader = (ImageReader) it.next();
			}
			reader.setInput(input);
		
			ImageWriter writer = null;
			Iterator<ImageWriter> writerIt = ImageIO.getImageWritersByFormatName("bmp");
			if (writerIt.hasNext()){
				writer = (ImageWriter) writerIt.next();
			}
			writer.setOutput(output);
			writer.write(reader.read(0));
		} catch (IOException e) {
			PrintInfoUtil.print("jpeg2Bmp ",e);
		} finally {
			// Both streams are closed whatever happened, each in its own try, so one failing close
			// does not skip the other.
			try { if (input != null) input.close(); } catch (IOException e) {}
			try { if (output != null) output.close(); } catch (IOException e) {}
		}
	}

	/**
	 * base64 2 图片文件
	 * @param base64Code
	 */
	public  void base64ToImage(String base64Code){
		try {
			// The MIME decoder ignores line breaks and other characters outside the Base64
			// alphabet, so wrapped input still decodes.
			byte[] buffer = Base64.getMimeDecoder().decode(base64Code);
			// The decoded bytes are read as an image and written again as JPEG to one fixed output
			// file, replacing any earlier output.
			ImageIO.write(ImageIO.read(new ByteArrayInputStream(buffer)), "jpg", new File("d://out.jpg"));
	    } catch (IOException e) {
	    	PrintInfoUtil.print(" base64 to image",e);
	    }
	}
	
	private void initHook() {
	}
	
/**
 * 在编辑器末尾插入HTML
 */
@Override
public boolean insertHtml(String content) {
	// Makes the HTML fit inside a double-quoted script string. Double quotes become single quotes,
	// backslashes are doubled and CR/LF become spaces, so <a href="x">y</a> is sent as <a
	// href='x'>y</a>.
	String valueString = content.replaceAll("\"", "'").replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", " ").replaceAll("\n", " ");
	// insertWords appends after the editor's last child, not at the caret, and then focuses the
	// editor.
	boolean isB = this.execute("insertWords(\"" + valueString + "\")");
	PrintInfoUtil.print("--------KSMessageEditor"+isB + "-----addHTML---"+ valueString);
	return isB;
}


/***
 * 把图片地址插入html富文本
 */
@Override
public boolean insertImageFile(String fullpaht) {
	return insertImage(fullpaht);
}

/**
 * 获取编辑器的HTML
 */
@Override
public String getMsgContent2() {
	String html = "";
	// Browser.evaluate runs the script as a function body, so each value is returned explicitly.
	// Code mode yields the textarea value; otherwise the editor HTML is wrapped in a span that
	// carries the current whole-editor styles.
	if(codeMode){
		html = (String) this.evaluate("return code.value");
	}else{
		html = (String) this.evaluate("return getMsgContent(true);");
	}
	return html;
}

@Override
public String getStyledContent(KsCommCommand onCallback) {
	String html = "";
	if(codeMode){
		html = (String) this.evaluate("return code.value");
	}else{
		html = (String) this.evaluate("return getMsgContent(true);");
	}
	// The callback is invoked synchronously with the same string before the method returns; a null
	// callback is allowed.
	if(onCallback != null){
		onCallback.doCallback(html);
	}
	return html;
}

/**
 * 获取编辑器的HTML
 */
@Override
public String requestEditorText(KsCommCommand onCallback) {
	String html = "";
	if(codeMode){
		html = (String) this.evaluate("return code.value");
	}else{
		// false returns the editor HTML without the style wrapper.
		html = (String) this.evaluate("return getMsgContent(false);");
	}
	if(onCallback != null){
		onCallback.doCallback(html);
	}
	return html;
}

/**
 * 清空编辑器 
 */
@Override
public boolean clearContent() {
	// clearEditor empties both the editor div and the code textarea.
	boolean b = this.execute("clearEditor()");
	PrintInfoUtil.print(" 清空编辑器中的内容 b:  " + b);
	return b;
}

/*
 * 设置编辑框快捷键 默认值是: 13
   setSendType(n)  n:13(回车键发送信息),17(CTRL+回车键发送信息)
 */
@Override
public boolean handleKey(int type) {
	return this.execute("setSendType("+type+")");
}

@Override
public boolean setBold(boolean trig) {
	// With trig true the page toggles. The style is removed if the editor already has any
	// font-weight set, otherwise it is applied; either way it affects the whole editor, not a
	// selection.
	return this.execute("toEditStyle({'font-weight':'bold'},true);");
}

/**
 * 设置字体颜色
 */
@Override
public boolean setColor(RGB rgb) {
	// The RGB is turned into a hex color string and applied without toggling, replacing any
	// earlier color.
	String color = SWTResourceManager.rgbTo16Value(rgb);
	return this.execute("toEditStyle({'color':'"+color+"'},false);");
}

@Override
public boolean setItalic(boolean trig) {
	return this.execute("toEditStyle({'font-style':'italic'},true);");
}

@Override
public boolean applyInputBackground() {
	String bgCol	= null;
	// With config a_ci_bg_e on, the color comes from a_ci_bg, or #ffffff if that is empty;
	// otherwise it comes from the white color resource.
	if(myDao.getBooleanConfigValue("a_ci_bg_e")){
		bgCol	= myDao.getStringConfigValue("a_ci_bg");
		if(KSUtil.isEmpty(bgCol)){
			bgCol	= "#ffffff";
		}
	}else{
		bgCol	= swtResources.getColorValue(R.color_white);
	}
	return this.execute("changeInputBg('"+bgCol+"')");
}

@Override
public boolean setFontSize(int size) {
	// Clamps the index into 0..7, since fontSizes has 8 entries: 9 becomes 7 and -1 becomes 0.
	if(size>=fontSizes.length){
		size=fontSizes.length-1;
	}else if(size<0){
		size=0;
	}
	PrintInfoUtil.print("------当前设置的字体大小是:"+size);
	return true;
}


@Override
public boolean setStrikethrough(boolean trig) {
	return this.execute("toEditStyle({'text-decoration':'line-through'},true);");
}

/**
 * 设置字体 字体类型：微软雅黑、宋体等
 */
@Override
public boolean setFontFamily(String fontFamily) {
	// The family name is placed inside single quotes in the script and applied without toggling.
	return this.execute("toEditStyle({'font-family':'"+fontFamily+"'},false);");
}

@Override
public boolean setUnderline(boolean trig) {
	return this.execute("toEditStyle({'text-decoration':'underline'},true);");
}

@Override
public void blurEditor() {
		//编辑器失去焦点：
		try {
			// setEditorOnblur calls the page's blur handler directly. That clears the typing
			// timestamp and, with auxiliary input on, writes the placeholder into an empty editor.
			boolean b =this.execute("setEditorOnblur()");
			PrintInfoUtil.print("失去焦点时 execute:  " + b);
		} catch (Exception e) {
			PrintInfoUtil.print("失去焦点时",e);
		}
}

@Override
public void focusEditor() {
		//编辑器取得焦点：
		try {
			//内容是辅助输入提示文字时清空
			String htmlContent = requestEditorText(null);
			// If the editor holds only the auxiliary-input placeholder, it is cleared before
			// focusing, so the placeholder does not stay as content.
			if (Messages.word_auxiliary.equals(htmlContent) && auxInputEnabled) {
				clearContent();
			}
			boolean b = this.execute("setEditorFocus()");
			PrintInfoUtil.print("设置焦点 execute:  " + b);
		} catch (Exception e) {
			PrintInfoUtil.print("编辑器设置焦点",e);
		}
}

/**
 * 显示代码编辑器 
 */
@Override
public boolean showTextarea(boolean isShow) {
	boolean b	= false;
	if(isShow){
		b	= this.execute("showTextarea(1)");
	}else{
		b	= this.execute("showTextarea(0)");
	}
	// codeMode changes only when the page script succeeded, which keeps the Java flag in step with
	// the element that is showing. Showing copies the editor HTML into the textarea, and hiding
	// copies it back.
	if(b){
		this.codeMode	= isShow;
	}
	return b;
}

/**
 * 编辑链接
 */
@Override
public boolean createLink(String url) {
	if(url == null){
		return false;
	}
	// Backslashes are doubled before single quotes are escaped; in the reverse order the added
	// escape would itself be doubled. For example, it's becomes it\'s.
	return this.execute("creatLink('"+url.replace("\\", "\\\\").replace("'", "\\'")+"')");
}

/**
 * 移除链接 
 */
@Override
public boolean cancelLink() {
	return this.execute("cancelLink()");
}

/**
 * title变化监听器
 */
@Override
public void changed(TitleEvent event) {
		// Dispatches on title markers set by the page; nothing happens while the message
		// controller is not yet available.
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		PrintInfoUtil.print("  发送信息的方式 messageCtrl: " + messageCtrl);
	    if(messageCtrl == null)
	    {
		   return;
	    }
		// M= is raised by the page's Enter handling according to sendType.
		if(event.title.startsWith("M=")){
			this.execute("document.title='';");
			// An M= is dropped while the phrase popup is visible, and also while the editor is
			// hidden.
			boolean isMen = wordQueryShell == null || wordQueryShell.isDisposed() || !wordQueryShell.getVisible();
			PrintInfoUtil.print("  发送信息的方式 messageCtrl: " + messageCtrl + "  isSend: " + sendFlag + "  isVisible "+this.getVisible()+" isMen: " + isMen);
			if(isMen && this.getVisible()){
				messageCtrl.sendMessage2();
			}
		}else if(event.title.startsWith("F=")){
			this.execute("document.title='';");
			messageCtrl.sendWriteOrStop(62);
		}else if(event.title.startsWith("B=")){
			this.execute("document.title='';");
			messageCtrl.sendWriteOrStop(65);
		} else if (event.title.equals("pageLoaded")) {
			onPageLoaded();
		}
		// Every marker is cleared at the end, so setting the same marker again later is still a
		// title change.
		this.execute("document.title='';");
}

/**
 * 状态栏监听器
 */
@Override
public void changed(StatusTextEvent event) {
}

@Override
public Control getControl() {
	// Returns the browser itself as the widget that callers lay out and focus.
	return this;
}

@Override
public String buildHtmlPage() {
	StringBuilder s = new StringBuilder();
	s.append("<html  lang=\"zh\" >");
	s.append("<head>");
	// Links in the page open in a new window by default.
	s.append("<base target=_blank>");
	s.append(" <meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"> ");
	s.append("<style type=text/css>");
	s.append("\tbody{margin:0; OVERFLOW-Y: auto; font-size:12px } p{margin:0} ");
	s.append("</style>");
	s.append("<script type='text/javascript'>").append("\n");
	// Alt+Enter and Alt+Backspace are cancelled at document level.
	s.append("  document.onkeydown=function(e){ if ((window.event.altKey) && ( (window.event.keyCode == 13) ||  (window.event.keyCode == 8) ) ){ event.keyCode = 0;  event.returnValue = false; } };").append("\n");
	// curStyles holds the whole-editor styles keyed by CSS name; getMsgContent turns them into the
	// wrapping span.
	s.append("\tvar curStyles={},editor,code;").append("\n");
	s.append("\tfunction toEditStyle(sts,trig){").append("\n");
	s.append("\t\tvar\to=editor;").append("\n");
	s.append("\t\tfor(var st in sts){").append("\n");
	// CSS names are converted to style property names, so font-weight becomes fontWeight and
	// text-decoration becomes textDecoration.
	s.append("\t\t\tvar ss=st.split('-'),s;").append("\n");
	s.append("\t\t\ts=ss[0];").append("\n");
	s.append("\t\t\tfor(var i=1;i<ss.length;i++)").append("\n");
	s.append("\t\t\t\ts+=ss[i].substring(0,1).toUpperCase()+ss[i].substring(1);").append("\n");
	// With trig set and the property already non-empty, the style is removed from both the editor
	// and curStyles; otherwise it is set and recorded.
	s.append("\t\t\tif(trig&&o.style[s]){").append("\n");
	s.append("\t\t\t\to.style[s]='';").append("\n");
	s.append("\t\t\t\tdelete curStyles[st];").append("\n");
	s.append("\t\t\t}else{").append("\n");
	s.append("\t\t\t\to.style[s]=sts[st];").append("\n");
	s.append("\t\t\t\tcurStyles[st]=sts[st];").append("\n");
	s.append("\t\t\t}").append("\n");
	s.append("\t\t}").append("\n");
	s.append("\t}").append("\n");
	
	// Current whole-page font size, starting at 14px, the same as the Java default.
	s.append(" var ksfontSize ='14px'; ").append("\n");
	s.append(" function kstfontSizeAll(size){ ").append("\n");
	s.append("  ksfontSize = size; ").append("\n");
	// Sets the inline size on every element present at call time; elements added later are not
	// touched by this loop.
	s.append(" var tags = document.getElementsByTagName('*'); ").append("\n");
	s.append(" \tif(tags && tags.length > 0){ ").append("\n");
	s.append(" \t\tfor (var i = 0; i < tags.length; i++) { ").append("\n");
	s.append("\t\t\ttags[i].style.fontSize = size; ").append("\n");
	s.append(" \t\t} ").append("\n");
	s.append(" \t} ").append("\n");
	s.append(" } ").append("\n");

	
	s.append("\tfunction getMsgContent(appStyle){").append("\n");
	s.append("\t\tvar _html = editor.innerHTML;").append("\n");
	// An empty editor returns '' even when styles are set, so no empty span is produced.
	s.append("\t\tif(_html==''){return '';}").append("\n");
	s.append("\t\tif(appStyle==false)return _html;");
	s.append("\t\tvar _style='';").append("\n");
	s.append("\t\tfor(var st in curStyles){").append("\n");
	s.append("\t\t\t_style+=st+':'+curStyles[st]+';';").append("\n");
	s.append("\t\t}").append("\n");
	s.append("\t\tif(_style!=''){").append("\n");
	// For example, curStyles {color:'#ff0000'} with html hi gives <span
	// style="color:#ff0000;">hi</span>.
	s.append("\t\t\t_html='<span  style=\"'+_style+'\">'+_html+'</span>';").append("\n");
	s.append("\t\t}").append("\n");
	s.append("\t\treturn _html;").append("\n");
	s.append("\t}").append("\n");
	s.append("\tfunction pageLoadedEvent(){").append("\n");
	s.append("\t\tdocument.title='pageLoaded';").append("\n");	//通过document.title通知java端页面加载完毕
	s.append("\t}").append("\n");
	s.append("\tfunction changeInputBg(bgCol){").append("\n");
	s.append("\t\tif(bgCol&&editor)editor.style.backgroundColor=bgCol;").append("\n");
	s.append("\t}").append("\n");
	s.append("</script>").append("\n");
	s.append("</head>");
	// onload sets the pageLoaded title, and Java then applies the default font size index and font
	// family.
	s.append("<body id='ksMainBody' onload='pageLoadedEvent()'>");
	s.append("\n");
	s.append("<div id='messageEditor'   contentEditable=true style='background-color:#FFFFFF; word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
	s.append("<textarea id='messageCode'   style='display: none; width: 100%; height:100%'></textarea>").append("\n");
	s.append("<script type='text/javascript'>").append("\n");
	s.append("function $(o){").append("\n");
	s.append("\treturn (typeof o == 'string' ? document.getElementById(o) : o);").append("\n");
	s.append("}").append("\n");
	s.append("ksBody=document.getElementById('ksMainBody');").append("\n");
	s.append("editor=document.getElementById('messageEditor');").append("\n");
	s.append("code= document.getElementById('messageCode');").append("\n");
	s.append("sendType = 13;").append("\n");
	s.append("codeStatus=0;").append("\n");
	// Detects IE from the user agent (msie, or trident with rv). The page then uses pasteHTML and
	// insertAdjacentHTML instead of the standard range APIs.
	s.append("isIE=navigator.userAgent.toLowerCase().search(/(msie\\s|trident.*rv:)([\\w.]+)/)!=-1;").append("\n");
	s.append("function getSel(){return (window.getSelection) ? window.getSelection() : document.selection;}").append("\n");
	// Returns the first range of the selection, or an IE TextRange when only the old selection
	// object exists; it returns null when there is no selection.
	s.append("function getRng(){var s = this.getSel();if(!s) { return null; }return (s.rangeCount > 0) ? s.getRangeAt(0) : s.createRange();}").append("\n");
	s.append("function selRnl(rng,s) {if(window.getSelection) {s.removeAllRanges();s.addRange(rng);} else {rng.select();}} ").append("\n");
	// Finds the element the selection covers. If the range spans exactly one child node, that
	// child is returned, otherwise the start container; in IE, the control item or the parent
	// element.
	s.append("function selElm() {").append("\n");
	s.append("\tvar r = getRng();").append("\n");
	s.append("\tif(r.startContainer) {").append("\n");
	s.append("\t\tvar contain = r.startContainer;").append("\n");
	s.append("\t\tif(r.cloneContents().childNodes.length == 1) {").append("\n");
	s.append("\t\t\tfor(var i=0;i<contain.childNodes.length;i++) {").append("\n");
	s.append("\t\t\t\tvar rng = contain.childNodes[i].ownerDocument.createRange();").append("\n");
	s.append("\t\t\t\trng.selectNode(contain.childNodes[i]);").append("\n");
	s.append("\t\t\t\tif(r.compareBoundaryPoints(Range.START_TO_START,rng) != 1 &&").append("\n");
	s.append("\t\t\t\t\tr.compareBoundaryPoints(Range.END_TO_END,rng) != -1) {").append("\n");
	s.append("\t\t\t\t\treturn $(contain.childNodes[i]);").append("\n");
	s.append("\t\t\t\t}").append("\n");
	s.append("\t\t\t}").append("\n");
	s.append("\t\t}").append("\n");
	s.append("\t\treturn $(contain);").append("\n");
	s.append("\t} else {").append("\n");
	s.append("\t\treturn $((getSel().type == \"Control\") ? r.item(0) : r.parentElement());").append("\n");
	s.append("\t}").append("\n");
	s.append("}").append("\n");
	// Walks up from elm, itself included, to the nearest node with tag name t, and returns false
	// if there is none.
	s.append("function parentTag(elm,t){").append("\n");
	s.append("\t do {").append("\n");
	s.append("\t\tif(elm && elm.nodeName && elm.nodeName.toUpperCase() == t) {").append("\n");
	s.append("\t\t\treturn elm;").append("\n");
	s.append("\t\t}").append("\n");
	s.append("\t\telm = elm.parentNode;").append("\n");
	s.append("\t} while(elm);").append("\n");
	s.append("\treturn false;").append("\n");
	s.append("}").append("\n");
	// Returns the first element of the tag whose attribute equals val, or undefined when none
	// does.
	s.append("function findElm(tag,attr,val) {").append("\n");
	s.append("\tvar list = document.getElementsByTagName(tag);").append("\n");
	s.append("\tfor(var i=0;i<list.length;i++) {").append("\n");
	s.append("\t\tif(list[i].getAttribute(attr) == val) {").append("\n");
	s.append("\t\t\treturn $(list[i]);").append("\n");
	s.append("\t\t}").append("\n");
	s.append("\t}").append("\n");
	s.append("}").append("\n");
	s.append("function setAttributes(obj,at) {").append("\n");
	s.append("\tfor(var itm in at) {").append("\n");
	s.append("\t\tobj[itm] = at[itm];").append("\n");
	s.append("\t}").append("\n");
	s.append("\treturn obj;").append("\n");
	s.append("}").append("\n");
	// Inserts a line break at the caret instead of sending; the Ctrl+Enter handling below uses it
	// when plain Enter sends.
	s.append("function insertBR(){").append("\n");
	s.append("\tvar sel=getSel();").append("\n");
	s.append("\tif(sel !=null ){  var rng=getRng();").append("\n");
	s.append("\t\tif(rng !=null ){").append("\n");
	s.append("\t\t\tif(isIE){rng.pasteHTML('<br>');}").append("\n");
	s.append("\t\t\telse{ document.execCommand('inserthtml',false,'<br>'); }").append("\n");
	s.append("\t\t}").append("\n");
	s.append("\t}").append("\n");
	s.append("\tselRnl(rng,sel);").append("\n");
	s.append("\treturn false;").append("\n");
	s.append("}").append("\n");
	// Records the time of the latest key or focus. Passing false clears it, so the typing state
	// turns to stopped at the next timer tick.
	s.append("var changeTypeStatus=function(w){").append("\n");
	s.append("\tif(w){").append("\n");
	s.append("\t\tlastTypeTime=new Date().getTime(); ").append("\n");
	s.append("\t}else{").append("\n");
	s.append("\t\tlastTypeTime=null; ").append("\n");
	s.append("\t}").append("\n");
	s.append("};").append("\n");
	s.append("var lastTypeTime=null;").append("\n");
	s.append("var isWriting=false;").append("\n");//输入状态
	s.append("editor.onkeydown=function(event){").append("\n");
	s.append("\tchangeTypeStatus(true);").append("\n");
	s.append("\tvar e = event||window.event;").append("\n");
	// With sendType 13, plain Enter sends and Ctrl+Enter inserts a break. With 17, only Ctrl+Enter
	// sends.
	s.append("\tif(e.keyCode==13){").append("\n");
	s.append("\t\tif(sendType==13){").append("\n");
	s.append("\t\t\tif(e.ctrlKey==false && e.altKey==false && e.shiftKey==false){").append("\n");
	s.append("\t\t\t\t setTitleText();").append("\n");
	s.append("\t\t\t}else if(e.ctrlKey==true && e.altKey==false && e.shiftKey==false){ ").append("\n");
	s.append("\t\t\t\tinsertBR();").append("\n");
	s.append("\t\t\t}").append("\n");
	s.append("\t\t}else if(sendType==17){").append("\n");
	s.append("\t\t\tif(e.ctrlKey==true && e.altKey==false && e.shiftKey==false){").append("\n");
	s.append("\t\t\t\tsetTitleText();").append("\n");
	s.append("\t\t\t}").append("\n");
	s.append("\t\t}");
	s.append("\n");
	s.append("\t}").append("\n");
	s.append("}").append("\n");
	s.append("editor.onkeypress=function(event){").append("\n");
	s.append("\tvar e=event||window.event;").append("\n");
	s.append("\tif(e.keyCode==13){").append("\n");
	// For sendType 13, returning false stops the default newline after keydown has already
	// signalled Java to send.
	s.append("\t\tif(sendType==13)return false;").append("\n");
	// For any other send type, Enter is turned into a newline through IE's document.selection and
	// the default action is suppressed.
	s.append("\t\tvar txtobj=document.selection.createRange();").append("\n");
	s.append("\t\ttxtobj.text==\"\"?txtobj.text=\"\\n\":(document.selection.clear())&(txtobj.text=\"\\n\");").append("\n");
	s.append("\t\tdocument.selection.createRange().select();").append("\n");
	s.append("\t\treturn false;").append("\n");
	s.append("\t}").append("\n");
	s.append("}").append("\n");
	// Every second the page compares the typing state with the last one it reported and reports
	// only changes. A key within the last 5000 ms means typing (F=); otherwise it means stopped
	// (B=).
	s.append("var intervalWriting = window.setInterval(function(){").append("\n");
	s.append("\tvar w = true;").append("\n");
	s.append("\tif(lastTypeTime==null||(new Date().getTime()-lastTypeTime>=5000)){").append("\n");
	s.append("\t\tw = false;").append("\n");
	s.append("\t}else{").append("\n");
	s.append("\t\tw = true;").append("\n");
	s.append("\t}").append("\n");
	s.append("\tif(w!=isWriting){").append("\n");
	s.append("\t\tisWriting=w;").append("\n");
	s.append("\t\tif(w){").append("\n");
	s.append("\t\t\tdocument.title='F=';").append("\n");
	s.append("\t\t}else{").append("\n");
	s.append("\t\t\tdocument.title='B=';").append("\n");
	s.append("\t\t}").append("\n");
	s.append("\t}").append("\n");
	s.append("},1000);").append("\n");
	// 获得焦点时清除辅助输入提示文字
	s.append("editor.onfocus=function(event){").append("\n");
	s.append("\tchangeTypeStatus(true); ").append("\n");
	s.append("  editor.focus(); ").append("\n");
	// The placeholder handlers are written only when auxiliary input is enabled at page-build
	// time; changing the setting later does not alter a page already built.
	if (auxInputEnabled) {
		// Focus clears the editor when it holds exactly the placeholder text.
		s.append("if(editor.innerHTML=='").append(Messages.word_auxiliary).append("' ){editor.innerHTML='';}; ").append("\n");
	}
	s.append("}").append("\n");
	
	// 编辑框内容为空时  离开编辑框时内容设置为辅助输入内容
	s.append("editor.onblur=function(event){").append("\n");
	s.append("   changeTypeStatus(false); ").append("\n");
	if (auxInputEnabled) {
		s.append("if(editor.innerHTML=='").append(Messages.word_auxiliary).append("'){ return; }; \n");
		// Leaving an empty editor puts the placeholder text back; a placeholder already in place
		// is left as it is.
		s.append("if(editor.innerHTML ==''){editor.innerHTML='").append(Messages.word_auxiliary).append("'; } ").append("\n");
	}
	s.append("}").append("\n");
	
	if(auxInputEnabled){
		s.append("editor.ondragover=function(event){").append("\n");
		// Dragging over the editor clears the placeholder, so dropped content does not land next
		// to it.
		s.append("if(editor.innerHTML=='").append(Messages.word_auxiliary).append("'){editor.innerHTML='';};  \n");
		s.append("}").append("\n");
	}
	s.append(" function setEditorFocus(){ editor.focus(); }");
	s.append(" function setEditorOnblur(){ editor.onblur(); }");
	s.append("function setSendType(value){sendType=value;}").append("\n");
	s.append("function setCodeValueFromEditor(){code.value=editor.innerHTML;}").append("\n");
	s.append("function setEditorValueFromCode(){editor.innerHTML=code.value;}").append("\n");
	// Send path to Java: changed(TitleEvent) turns this marker into sendMessage2.
	s.append("function setTitleText(){").append("\n");
	s.append(" \tdocument.title='M=';").append("\n"); //发送信息方式的命令：document.title=M=
	s.append("}").append("\n");
	s.append("function clearEditor(){editor.innerHTML='';code.value='';}").append("\n");//清空编辑器
	s.append("function showTextarea(show){ ").append("\n");//切换代码编辑模式
	s.append(" \tcodeStatus=show;").append("\n");
	s.append("\tif(show==1){code.style.display=''; editor.style.display='none'; ksBody.style.overflowY='hidden';setCodeValueFromEditor();} ").append("\n");
	s.append("   else{code.style.display='none'; editor.style.display='';ksBody.style.overflowY='auto';setEditorValueFromCode();} ").append("\n");
	s.append("}").append("\n");
	
	
	//  在编辑器末尾插入HTML
	s.append("function insertWords(html){").append("\n");
	// IE appends with insertAdjacentHTML. Other engines parse the HTML as a fragment after the
	// last child, or set innerHTML when the editor is empty. Both paths focus the editor and
	// return the new last child.
	s.append("\tif(isIE){ editor.insertAdjacentHTML('BeforeEnd', html); editor.focus(); return editor.lastChild; ").append("\n");
	s.append(" \t}else{ var range = editor.ownerDocument.createRange(); ").append("\n");
	s.append("\t\tif(editor.lastChild){").append("\n");
	s.append("\t\t\trange.setStartAfter(editor.lastChild);").append("\n");
	s.append(" \t\t\tvar frag = range.createContextualFragment(html); ").append("\n");
	s.append("\t\t\teditor.appendChild(frag); editor.focus(); ").append("\n");
	s.append("\t\t\treturn editor.lastChild;").append("\n");
	s.append(" \t\t}else{ ").append("\n");
	s.append("\t\t\teditor.innerHTML=html; editor.focus();  ").append("\n");
	s.append(" \t\t\treturn editor.lastChild; ").append("\n");
	s.append(" \t\t}").append("\n");
	s.append("\t}").append("\n");
	s.append("}").append("\n");
	
	
	s.append("function insertKShtml(cmd,value,type){").append("\n");
	// execCommand runs on the editor's document when it has one, otherwise on the page document,
	// and acts at the current selection.
	s.append("\tif(value!=null){ if(editor.document){ editor.document.execCommand(cmd,false,value); }else{ document.execCommand(cmd,false,value); } }").append("\n");
	s.append("\tif(cmd=='insertImage'){");
	s.append("\tvar rng  \n  if (document.selection) { rng=document.selection.createRange(); }else if(document.getSelection){ rng = document.getSelection().getRangeAt(0);}").append("\n");
	s.append("  var childNodes = document.getElementById(\"messageEditor\").childNodes; \n");
	// Type 'face' forces every top-level editor node to 24 x 24 px, not just the new image.
	s.append(" if(childNodes && type ==='face' ){  \n");
	s.append("\tfor(i=0; i<childNodes.length; i++){  \n");
	s.append("\t  childNodes[i].style.width = '24px';  \n");
	s.append("\t  childNodes[i].style.height = '24px';  \n");
	s.append("   }  \n");
	s.append("}  \n ");
	// In IE, a control range around the inserted image is collapsed to the image's end, so the
	// caret ends up after it.
	s.append("\t\tif(rng &&  rng.item && !rng.moveStart){");			//IE下将光标移到插入的图片之后
	s.append("\t\t\tvar ng=document.body.createTextRange();");
	s.append("\t\t\tng.moveToElementText(rng.item(rng.length-1));");
	s.append("\t\t\tng.collapse(false);");
	s.append("\t\t\tng.select();");
	s.append("\t\t}");
	s.append("}").append("\n");
	// Commands other than insertImage run without a value through editor.document.
	s.append("\telse{editor.document.execCommand(cmd,false);}").append("\n");
	s.append("}").append("\n");
	
	
	s.append("function creatLink(_url){").append("\n");
	// If the selection already lies inside a link, that link is updated. Otherwise a link is
	// created with a temporary href, found again by that href, and given the real URL and target
	// _blank.
	s.append("\tvar ln=parentTag(selElm(),'A');").append("\n");
	s.append("\tif(!ln){").append("\n");
	s.append("\t\tvar tmp = '__ks_temp_url__';").append("\n");
	s.append("\t\tdocument.execCommand('createlink',false,tmp);").append("\n");
	s.append("\t\tln = findElm('A','href',tmp);").append("\n");
	s.append("\t}").append("\n");
	s.append("\tif(ln){").append("\n");
	s.append("\t\tsetAttributes(ln,{href:_url,target:'_blank'});").append("\n");
	s.append("\t}").append("\n");
	s.append("}").append("\n");
	s.append("function cancelLink(){").append("\n");
	s.append("\teditor.document.execCommand('unlink',false);").append("\n");
	s.append("}").append("\n");
	s.append("</script>");
	s.append("</body>");
	s.append("</html>");
	return s.toString();
}

/**
 * Runs when the page reports pageLoaded: applies size index 4 and sets the default font family.
 */
private void onPageLoaded(){
	setFontSize(4);
	setFontFamily("\u5fae\u8f6f\u96c5\u9ed1");
}

/**
 * Looks up the shortcut controller once and caches it; later calls reuse that reference.
 */
public ShortcutCtrl getShortcutCtrl() {
	if(shortcutCtrl==null){
		shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
	}
	return shortcutCtrl;
}


/**
 * 处理键盘快捷键事件
 * event : 键盘事件
 */
	public void handleShortcutKey(final KeyEvent event){
		
		int stateMask = event.stateMask;
		int keyCode = event.keyCode;
		PrintInfoUtil.print("  监控常用语快捷键  stateMask: " + stateMask +"  keycode:"+ event.keyCode );
		// Stored before any early return, because the key-release handler and the popup use it to
		// decide on lookups and navigation.
		lastKeyCode = keyCode;
		// With no modifier held there is no shortcut; plain keys only update lastKeyCode.
		if(stateMask <= 0){
			return;
		}
		// 只按下了修饰键
		if(262144 == keyCode || 65536 == keyCode  ||  131072 == keyCode) {
			return ;
		}
		PrintInfoUtil.print("  监控常用语快捷键  stateMask 222: " + stateMask );
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		String type ="";
		// The key code is taken as a character and upper-cased, so 97 gives "A".
		String key = Character.toUpperCase((char) event.keyCode) + "";
		// State masks are sums of modifier bits: 262144 + 131072 = 393216 selects CS, and 262144 +
		// 131072 + 65536 = 458752 selects CSA. The listed values all differ, so at most one branch
		// sets type, and an unlisted combination leaves it empty.
		if(stateMask ==327680 ){
           type =  CcConstant.COMMONLANGAHK.CA.name();
		}else if(stateMask ==262144){
           type = 	CcConstant.COMMONLANGAHK.C.name();
		}if(stateMask ==393216){
			type = CcConstant.COMMONLANGAHK.CS.name();
		}if(stateMask ==458752){
			type = CcConstant.COMMONLANGAHK.CSA.name();
		}if(stateMask ==131072){
			type = CcConstant.COMMONLANGAHK.S.name();
		}if(stateMask == 196608){
			type = CcConstant.COMMONLANGAHK.SA.name();
		}if(stateMask == 65536){
			type = CcConstant.COMMONLANGAHK.A.name();
		}
		// The lookup uses the combination name and the key. A match replaces the editor content
		// with the phrase and, when the shortcut panel exists, records a click.
		CcCommonLangForm form = messageCtrl.findCommonLang(type, key);
		if(form != null){
			String content =  form.getContent();
			messageCtrl.setEditorContent(content);
			//增加常用语的点击数
			KSShortcut shortcut = MainCtrl.getInstance().getMainShell().getKsShortcut();
			if(shortcut != null){
				KSCommonWord commonWordPanel = shortcut.getCommonWordPanel();
				getShortcutCtrl().recordClickCount(commonWordPanel.getClickCounts(), form);
			}
		}
		//Ctrl + V
		if(stateMask ==262144 && event.keyCode == 118 ){
			pasteClipboard();
		}
		return;
	}

	@Override
	public boolean getSendFlag() {
		// False while the phrase popup is showing items; see the sendFlag field for when it is
		// restored.
		return this.sendFlag;
	}
	
	/**
	 * 设置输入框的字体大小
	 * @param fontSize
	 */
	@Override
	public void setFontSizeText(final String fontSize){
		// Resolves the size the same way as applyFontSize, but runs the script at once on the
		// calling thread instead of on a 10 ms UI timer.
		try {
		    //默认是14px
			Integer fontSizeValue = 0; 
			if(KSUtil.isEmpty(fontSize)){
				fontSizeValue = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"), 14);
			}else{
				fontSizeValue = NumberUtils.object2Integer(fontSize);
			}
			this.evaluate("kstfontSizeAll('"+fontSizeValue+"px')") ;
		} catch (Exception e) {
			PrintInfoUtil.print(" kstfontSizeAll 设置字体大小", e);
		}
	}
	
	public void closeWordQuery(){
		// Closes an open popup; the popup's own close override sets sendFlag back to true 100 ms
		// later.
		if(wordQueryShell != null && !wordQueryShell.isDisposed()){
			wordQueryShell.close() ;
		}
		
	}
	
}
