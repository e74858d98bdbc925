/*
 * Static helpers for an SWT desktop client: opening web links in an outside browser, limiting Text
 * and Combo input to digits, filling beans from maps through their setters, a right-click menu for
 * embedded Browser widgets, saving and copying images, combo values stored under index-string
 * keys, placeholder text driven by focus, and a save/push choice menu. The page inside a Browser
 * talks to Java by setting document.title with a prefix. The title listener from addListeners
 * enables menu items and records message fields in newsCalleds. menuHidden moves these into
 * curCalleds, and the recall action checks them with isNewsCall. The static fields newsCalleds,
 * curCalleds, menu, enterItem and ctrlItem are shared by every caller.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.comm.MD5;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.KSPictureToViewCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KSCombo;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class SWTUtil implements ResourceInterface{
	
	/**
	 * Type codes chosen by the switch in setItemText; each selects a different tree item text
	 * layout.
	 */
	public static final int TEXTTYPE_COUNT = 2;
	/**文本内容*/
	public static final int TEXTTYPE_CUSTOMER = 3;//客户信息
	/**文本内容*/
	public static final int TEXTTYPE_VISITOR = 4;//访客信息
	
	public static final boolean SHOW_DEFINEMENU = false;//第自定义字段是否在类目下显示
	
	/**
	 * mapinvoke tries these three shared formats in this order when turning a string into a
	 * java.util.Date; formatsql alone is used for java.sql.Date.
	 */
	private static SimpleDateFormat formatutil = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat formatutil1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	private static SimpleDateFormat formatsql = new SimpleDateFormat("yyyy-MM-dd");
	 /**编辑消息上右键菜单打开呼入多条记录*/
	private static String[] newsCalleds;
	/**最后一次右键触发的*/
	private static String[] curCalleds;
	
	/**
	 * Built once by addMenu and reused by openMenu until it is disposed; enterItem and ctrlItem
	 * are its two check items.
	 */
	private static Menu menu;
	private static MenuItem enterItem, ctrlItem;
	/**用系统的浏览器打开页面 */
	public static void programLaunchByIE(final String url){
		if(url!=null&&!"".equals(url)&&isWebUrl(url)){
			Job job = new Job("LaunchByIE") {
				@Override
				protected IStatus run(IProgressMonitor progressmonitor) {
					try {
						// The URL is its own array element, so it reaches the Windows URL handler
						// without shell parsing. If exec itself fails, for example when rundll32
						// is absent, the outer catch only logs it; the browser fallbacks below run
						// only when closing the streams fails.
						String[] cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
						Process p = Runtime.getRuntime().exec(cmd);
						//java 调用cmd命令执行后出现阻塞的问题：调用status进程后一直停留在此进程上无法后续操作，所以要关闭进行的输入、输出流。
						try {
							p.getErrorStream().close();
							p.getInputStream().close();
							p.getOutputStream().close();
							return Status.OK_STATUS;
						} catch (Exception e) {
							// Fallback order: the AWT Desktop browse action when Desktop is
							// supported, otherwise programLaunch; a Desktop error also falls back
							// to programLaunch.
							if(Desktop.isDesktopSupported()){
								//以下是用系统的浏览器打开
								try {
									URI uri = URI.create( url );
									Desktop dp = Desktop.getDesktop();
									if( dp.isSupported( Desktop.Action.BROWSE ) ){
										dp.browse( uri );
									}
								} catch (Exception e2) {
									PrintInfoUtil.print("Java AWT Desktop扩展",e2);
									//如果报错 或不支持Java AWT Desktop扩展就用  Program.launch(url); 打开
									programLaunch(url);
								}
							}else{
								programLaunch(url);
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print(" 用默认浏览器打开",e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}
	
	private static boolean isWebUrl(String url){
		return url.regionMatches(true, 0, "http://", 0, 7)
				|| url.regionMatches(true, 0, "https://", 0, 8);
	}
	
	/** 用默认浏览器打开页面 */
	public static void programLaunch(String url){
		// Picks a launcher from a substring of os.name. Linux runs htmlview. Windows tries a fixed
		// browser executable under C:, then the same path under D:, then explorer. Any other
		// system, or any exception that escapes, including a null os.name, ends in SWT
		// Program.launch.
		String  osName = System.getProperties().getProperty("os.name");
		try{
			if (osName.indexOf("Linux") != -1) {
				setStream(Runtime.getRuntime().exec(new String[] { "htmlview", url }));
			} else if (osName.indexOf("Windows") != -1) {
				try {
					setStream(Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\Internet Explorer\\iexplore.exe", url }));
				} catch (IOException e) {
					try{
						setStream(Runtime.getRuntime().exec(new String[] { "D:\\Program Files\\Internet Explorer\\iexplore.exe", url }));
					}catch (IOException e2) {
						setStream(Runtime.getRuntime().exec(new String[] { "explorer", url }));
					}
				}
			}else{
				Program.launch(url);
			}
		}catch(Exception e){
			Program.launch(url);
		}
	}
	
	/**
	 * Closes the child's three pipes so the JVM keeps no handles to them; the first IOException
	 * stops the remaining closes.
	 */
	private static void setStream(Process p){
		try {
			if(p != null){
				p.getInputStream().close();
				p.getOutputStream().close();
				p.getErrorStream().close();
			}
		} catch (IOException e) {
			return;
		}
	}
	
	/**
	 * 只能输入numbers
	 * @param text
	 */
	public static void setTextDigitsListener(final Text text){
		// A limit of -1 skips setTextLimit, so the length is unbounded.
		setTextDigitsListener(text, -1);
	}
	
	public static void setTextDigitsListener(final Text text,int limit){
		// Only a positive limit is applied. The Verify listener rejects a whole insertion if any
		// character is outside ASCII 0-9, so pasting "12a" inserts nothing. Deletions carry empty
		// e.text and always pass, and full-width digits are rejected.
		if(limit>0) text.setTextLimit(limit);
		text.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
	}
	
	/**
	 * Same digit filter as setTextDigitsListener but with no length limit, and the exact text
	 * Messages.anti_unplace is let through so that one non-numeric entry can still be set or
	 * chosen.
	 */
	public static void setComboDigitsListener(final Combo combo){
		combo.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				String string = e.text;
				if(Messages.anti_unplace.equals(string)) return;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
	}
	
	/** 取自定义字段的值 */
	public static String getCustomFieldValue(String value, String key){
		// value must be a JSON object string. An empty value, a missing key or a parse error all
		// give "", so callers cannot tell these cases apart. Example: value {"a":"1"} with key "a"
		// gives "1".
		if(KSUtil.isEmpty(value)) return "";
		try {
			JSONObject json = JSONObject.fromObject(value);
			if(!json.containsKey(key)) return "";
			return KSUtil.getString(json.getString(key));
		} catch (Exception e) {
			PrintInfoUtil.print("取自定义字段的值! " + value, e);
			return "";
		}
	}
	
	public static void map2Bean(Map<String, Object> map, Object bean) {
		// Only methods declared directly on the bean's class are matched; inherited setters are
		// skipped unless the parentFloor overload is used.
		map2Bean(map, bean, bean.getClass().getDeclaredMethods(), null);
	}
	@SuppressWarnings("unchecked")
	public static void map2Bean(Map<String, Object> map, Object bean, int parentFloor) {
		// Applies the map once per class level: the bean's own class, then parentFloor
		// superclasses. With parentFloor 1 the direct superclass setters are filled too.
		// parentFloor must not reach past Object, because getSuperclass then returns null.
		Class clazz = bean.getClass();
		map2Bean(map, bean, clazz.getDeclaredMethods(), null);
		for(int i=0; i<parentFloor; i++){
			clazz = clazz.getSuperclass();
			map2Bean(map, bean, clazz.getDeclaredMethods(), null);
		}
	}
	@SuppressWarnings("unchecked")
	public static void map2Bean(Map<String, Object> map, Object bean, Map2BeanListTranslate translate) {
		map2Bean(map, bean, bean.getClass().getDeclaredMethods(), translate);
	}
	public static void map2Bean(Map<String, Object> map, Object bean, Method[] methods, Map2BeanListTranslate translate) {
		// A null or empty map, or a null bean, changes nothing. Only methods whose names start
		// with "set" are considered, and map keys with no matching setter are ignored.
		if(map == null || map.size() < 1 || bean == null) return;
		Set<String> fields = map.keySet();
		for(Method method : methods){
			String name = method.getName();
			if (name.startsWith("set")) {
				// Setter name to map key: "setUserName" becomes "userName" by lowering only the
				// fourth character.
				name = name.substring(3, 4).toLowerCase() + name.substring(4);
				if(fields.contains(name)){
					try {
						// The raw map value is tried first. If the call fails (for example a
						// String given to an Integer setter), collections go through translate,
						// and every other non-null value is rebuilt from its toString() by mapinvoke.
						Method m = method;
						m.invoke(bean, map.get(name));
					} catch (Exception ex) {
						Object value = map.get(name);
						if(translate != null && value instanceof Collection<?>){
							Collection<?> list = (Collection<?>)value;
							value = translate.translate(list);
						}else if(value != null){
							// mapinvoke returns null when it cannot convert, so the retry then
							// passes null to the setter.
							value = mapinvoke(method, map.get(name).toString());
						}
						try {
							Method m1 = method;
							m1.invoke(bean, value);
						} catch (Exception ex1) {
							// A failed retry is only logged; that property keeps its old value and
							// the loop goes on with the next setter.
							PrintInfoUtil.print("map2Bean 2", ex1);
						}
					}
				}
			}
		}
	}
	
	private static Object mapinvoke(Method method, String value){
		// Converts by the first parameter type only. Boolean (the wrapper) is true for "1" or
		// "true" in any case and false for anything else. Date tries the three shared formats.
		// java.sql.Date accepts yyyy-MM-dd only. Any other type needs a public String constructor:
		// Integer gets "42" -> 42. A primitive such as int has no such constructor and yields
		// null.
		Class c = method.getParameterTypes()[0];
		if(Boolean.class.equals(c)){
			if("1".equals(value) || "true".equalsIgnoreCase(value)){
				return true;
			}else{
				return false;
			}
		}else if(Date.class.equals(c)){
			try { //yyyy-MM-dd HH:mm:ss
				// Full parsing needs the time part, so a date-only string fails here and in the
				// second format, then succeeds with formatsql.
				return formatutil.parse(value);
			} catch (Exception e) {
				try { //yyyy年MM月dd日 HH:mm:ss
					return formatutil1.parse(value);
				} catch (ParseException e1) {
					try { //yyyy-MM-dd
						return formatsql.parse(value);
					} catch (ParseException e2) {
						return null;
					}
				}
			}
		}else if(java.sql.Date.class.equals(c)){
			try {//yyyy-MM-dd
				return new java.sql.Date(formatsql.parse(value).getTime());
			} catch (ParseException e) {
				return null;
			}
		}else{
			try {
				// Works for types such as Long or BigDecimal; a missing constructor or a bad value
				// returns null instead of throwing.
				Constructor cons = c.getConstructor(String.class);
		    	 return cons.newInstance(value);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * swt浏览器加右键操作，方便js调
	 * @param browser
	 */
	public static void appendContextMenuJs(Browser browser) {
		// Builds the menu with no recall item.
		appendContextMenuJs(browser, false);
	}
	/**
	 * swt浏览器加右键操作，方便js调
	 * @param browser
	 * @param isSupportUnre 是否支持撤回 消息记录页面处理
	 */
	public static void appendContextMenuJs(Browser browser , boolean isSupportUnre) {
        // 右键菜单，前台传过来可用信息，展示菜单
        MenuItem addWord =null;
        // addWord is never created here, so its menu branch receives no listener; unrecalled stays
        // null unless the recall checks below pass.
        MenuItem unrecalled = null;
        // 创建菜单
        Menu menuItem = new Menu(browser);
        // 新建窗口打开
        MenuItem openNewWindows = new MenuItem(menuItem, SWT.PUSH);
        openNewWindows.setText(Messages.message_opennewwindows);
        // 复制链接
        MenuItem copyLink = new MenuItem(menuItem, SWT.PUSH);
        copyLink.setText(Messages.message_copyliks);
        // 复制
        MenuItem copySelect = new MenuItem(menuItem, SWT.PUSH);
        copySelect.setText(Messages.message_copyselects);
        
        LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
        // The recall item needs the caller's flag plus both the increment service and the
        // privilege, all read once when the menu is built; later changes do not rebuild this menu.
        boolean isSupportUnre2 = localMemoryService.hasIncrementService(IncrementServices.AF_MESSAGE_REVOKE.name()) && 
        		localMemoryService.hasPrivilege(Privileges.RE_MESSAGE_REVOKE.name());
        if(isSupportUnre && isSupportUnre2){
        	 // 消息撤回
        	unrecalled = new MenuItem(menuItem, SWT.PUSH);
        	unrecalled.setText(Messages.message_unrecalled);
        }
     // 全选
        MenuItem selectAllContent = new MenuItem(menuItem, SWT.PUSH);
        selectAllContent.setText(Messages.message_selectallcontant);
        
        new MenuItem(menuItem, SWT.SEPARATOR);
        // 另存为网页文件
        MenuItem saveToFile = new MenuItem(menuItem, SWT.PUSH);
        saveToFile.setText(Messages.message_sabetofile);
        // 保存图片
        MenuItem savePic = new MenuItem(menuItem, SWT.PUSH);
        savePic.setText(Messages.message_savepic);
        // 复制图片
        MenuItem copyPic = new MenuItem(menuItem, SWT.PUSH);
        copyPic.setText("复制图片");
        // 打印
        MenuItem printContent = new MenuItem(menuItem, SWT.PUSH);
        printContent.setText(Messages.message_printlontact);

		// menuShown blocks the UI thread for 50 ms and ignores interruption. menuHidden hands the
		// fields gathered for this click to curCalleds and clears newsCalleds, so the recall
		// handler uses the values from the click that opened the menu and the next title starts a
		// fresh array.
		menuItem.addMenuListener(new MenuListener() {
			@Override
			public void menuShown(MenuEvent e) {
				try {
					Thread.sleep(50);
				} catch (Throwable t) {
				}
			}
			
			@Override
			public void menuHidden(MenuEvent e) {
				curCalleds = newsCalleds;
				newsCalleds = null;
			}
		});
        browser.setMenu(menuItem);
        // 监听右键事件
        addListeners(browser, openNewWindows, copyLink, copySelect, addWord, selectAllContent, saveToFile, savePic, copyPic, printContent, unrecalled,isSupportUnre);
    }

	/**
	 * Every item shares one selection adapter. The title listener is how the page's script sends
	 * data back: each prefix ("RC=", "DEFAULTOPENTACK=§", "DEFAULTOPIMG=§", "EQID=") selects a
	 * different action.
	 */
	private static void addListeners(final Browser browser, final MenuItem openNewWindows, final MenuItem copyLink,
			final MenuItem copySelect, final MenuItem addWord, final MenuItem selectAllContent, final MenuItem saveToFile, final MenuItem savePic, final MenuItem copyPic, final MenuItem printContent, final MenuItem unrecalled, boolean isSupportUnre) {
		browser.addTitleListener(new TitleListener() {
            @Override
            public void changed(TitleEvent event) {
                String t = event.title;
                // 触发一下获取最新数据
                browser.execute("if(typeof getSaveJson=='function')getSaveJson()");
                if (!"".equals(t) && t.startsWith("RC=")) {
                    String nw_copy = t.substring(t.indexOf("RC=")+3);
                    // Fields are split on "§": 0 enables open-in-new-window and copy-link, 1
                    // enables copy, 2 enables save and copy picture, and 3 to 6 go into
                    // newsCalleds[0..3]. isNewsCall reads [0] as the visitor ref, [2] as the send
                    // timestamp and [3] as the customer id. Extra fields are ignored, and missing
                    // ones leave earlier values in place.
                    String[] nws = nw_copy.split("§");
                    // The array is created lazily and reused until menuHidden clears it.
                    if(newsCalleds == null) newsCalleds = new String[4];
                    for(int i = 0; i < nws.length; i++){
                    	String nc = nws[i];
                        PrintInfoUtil.print("--------------nw : " + nc);
                        if(i == 0){
                        	// 新建窗口打开  
                            openNewWindows.setEnabled(KSUtil.isTrue(nc));
                            copyLink.setEnabled(KSUtil.isTrue(nc));
                        }else if(i == 1){
                        	// 复制 
                            copySelect.setEnabled(KSUtil.isTrue(nc));
                        }else if(i == 2){
                        	// 保存图片 & 复制图片
                            savePic.setEnabled(KSUtil.isTrue(nc));
                            copyPic.setEnabled(KSUtil.isTrue(nc));
                        }else if(i == 3){
                        	newsCalleds[0] = nc;
                        }else if(i == 4){
                        	newsCalleds[1] = nc;
                        }else if(i == 5){
                        	newsCalleds[2] = nc;
                        }else if(i == 6){
                        	newsCalleds[3] = nc;
                        }
                    }
                } else if (t != null && t.startsWith("DEFAULTOPENTACK=§")) {
                	//先设置为空，免得太多调试； 然后执行相对应的地址操作
        			browser.execute("document.title=''");
        			String luncherUrl = null;
        			try {
    					luncherUrl = KSUtil.getString(browser.evaluate("return getDefaultUrl();"));
    				} catch (Exception e2) {
    					PrintInfoUtil.print("js 取的默认打开的url",e2);
    				}
        			try {
        				browser.execute("setDefaultUrl('');");
        			} catch (Exception e2) {}
					if(KSUtil.isNotEmpty(luncherUrl)){
						programLaunchByIE(luncherUrl);//嵌套页面
					}else{
						String[] ts = t.split("DEFAULTOPENTACK=§");
						if(ts.length>1){
							programLaunchByIE(ts[1]);//直接在默认浏览器打开
						}
					}
                } else if(t!=null && t.startsWith("DEFAULTOPIMG=§")){
                	//消息记录  打开新窗口查看图片
                	//先设置为空，免得太多调试
                	browser.execute("document.title=''");
                	// ts[1] is the text after the prefix; it goes to the picture viewer together
                	// with the page's getShowImg() result.
                	String[] ts = t.split("DEFAULTOPIMG=§");
                	if(ts!=null && ts.length>0){
	                	Object imgSrc = browser.evaluate("return getShowImg();");
	                	KSPictureToViewCtrl.getInstance().showPictureToView(browser, ts[1], imgSrc);
                	}
                } else if(t!=null && t.startsWith("EQID=")){
                	// The title is cleared only when something non-blank follows "EQID=".
                	if(StringUtils.trimToNull(t.substring("EQID=".length())) != null){
                    	//设置为空；防止多次执行
						browser.execute("document.title='';");
                	}
				}
                // Runs after every title change, so the recall item follows the latest
                // newsCalleds; a null array disables it.
                setUnreitemEnabled(unrecalled, newsCalleds);
            }
            // A null item (menu built without recall) is left untouched; otherwise it is enabled
            // exactly when isNewsCall accepts the fields.
            private void setUnreitemEnabled(MenuItem unrecalled,String[] calleds) {
            	boolean selectUnreItem = isNewsCall(calleds);
				if(unrecalled != null && selectUnreItem){
					unrecalled.setEnabled(true);
				}else if(unrecalled != null){
					unrecalled.setEnabled(false);
				}
			}
       });
        SelectionAdapter selectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Widget widget = e.widget;
                if (widget.equals(openNewWindows)) {
                    //直接执行这个方法，js会自动判断window.getSelection()是否为null
                    browser.execute("KSCMJS.openNewWindow()");
                } else if (widget.equals(copyLink)) {
                    //直接执行这个，js会判断
                    browser.execute("KSCMJS.copyLink()");
                } else if (widget.equals(copySelect)) {
                    //直接执行这个，js会判断，但是同时包括了复制图片
                    browser.execute("KSCMJS.copySelect()");
                } else if (widget.equals(addWord)){
                	// 先执行复制再操作
                	browser.execute("KSCMJS.copySelect()");
                	// Reads the text the script copied by pasting the clipboard into a temporary
                	// StyledText child of the browser, then disposes it; nothing happens without a
                	// shortcut controller.
                	ShortcutCtrl shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
        			if(shortcutCtrl != null){
        				StyledText copy = new StyledText(browser, SWT.NONE);
            			copy.setVisible(true);
            			copy.paste();
            			String copys = copy.getText().trim();
            			shortcutCtrl.addWordToType(copys);
            			copy.dispose();
        			}
                } else if (widget.equals(selectAllContent)) {
                    // 全选
                	browser.execute("KSCMJS.selectAllContent()");
                } else if (widget.equals(savePic)){
                	String imgUrl = (String) browser.evaluate("return KSCMJS.getImgUrl()");
                	SWTUtil.savePic(browser.getShell(), imgUrl);
                } else if (widget.equals(saveToFile)){
                	// Writes the browser's current text, trimmed, as UTF-8 to the chosen .html or
                	// .htm file.
                	FileDialog file = new FileDialog(browser.getShell(), SWT.SAVE);
				    file.setFilterExtensions(new String[] { "*.html", "*.htm" });
					String save = file.open();
					if (save != null) {
						File savefile = new File(save);
						try (OutputStream out = new FileOutputStream(savefile)) {
							byte[] buf = browser.getText().trim().getBytes("UTF-8");
					        out.write(buf);
						} catch (FileNotFoundException e1) {
						} catch (UnsupportedEncodingException e2) {
						} catch (IOException e3) {}
					}
				}  else if(widget.equals(printContent)){
					browser.execute("KSCMJS.printContent()");
				} else if(widget.equals(copyPic)){
					String imgUrl = (String) browser.evaluate("return KSCMJS.getImgUrl()");
					if(StringUtils.isNotBlank(imgUrl)){
						if(imgUrl.startsWith("file:///")){
							copyImgToClipboard(imgUrl,imgUrl);
						} else {
							copyImgToClipboard(saveImgpath(imgUrl, null),imgUrl);
						}
					}
				} else if(widget.equals(unrecalled)){
					// Checks curCalleds again at click time, because the two-minute window can run
					// out while the menu is open; when the check fails, an error tip is shown
					// through asyncExec.
					boolean selectUnreItem = isNewsCall(curCalleds);
					final MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
					if(selectUnreItem){
						messageCtrl.handleNewsUnread(browser, curCalleds);
					} else {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								final String showErrorString = Messages.getErrString("2011");
								messageCtrl.show3SecondErrorTip(browser, showErrorString);
							}
						});
					}
				}
            }
        };
        // addWord and unrecalled may be null, so they are registered only when present.
        openNewWindows.addSelectionListener(selectionListener);
        copyLink.addSelectionListener(selectionListener);
        copySelect.addSelectionListener(selectionListener);
        selectAllContent.addSelectionListener(selectionListener);
        saveToFile.addSelectionListener(selectionListener);
        savePic.addSelectionListener(selectionListener);
        printContent.addSelectionListener(selectionListener);
        if(addWord!=null){
            addWord.addSelectionListener(selectionListener);
        }
        if(unrecalled!=null){
        	unrecalled.addSelectionListener(selectionListener);
        }
        copyPic.addSelectionListener(selectionListener);
	}
	
	/** 保存图片 */
	public static void savePic(final Shell shell, String path){
		try {
			if(StringUtils.isNotBlank(path)){
				if(path.startsWith("file:///")){
					FileDialog file = new FileDialog(shell, SWT.SAVE);
					String fileName =  path.substring(path.lastIndexOf("/")+1);
					String[] fileTypes = fileName.split("\\.");
					file.setFilterExtensions(new String[] { "*."+fileTypes[1], "*" });
					file.setFileName(fileName);// 设置默认的路径
					String savePath = file.open();// 保存路径
					if (savePath != null) {
						try {
							String dpath = path.substring("file:///".length());
							FileUtil.copyFile(new File(dpath),new File(savePath));
						} catch (Exception e) { PrintInfoUtil.print("复制本地图片", e); KSPromptDialog.showExceptionDefault(shell, e); }
					}
				}else{
					InputStream in = null;
					try {
						FileDialog file = new FileDialog(shell, SWT.SAVE);
						URL httpurl = new URL(path);
						// Remote branch: the image is fetched once to sniff its format for the
						// filter, then again by saveImgpath to write it.
						String fileType = getImgType(httpurl);
						file.setFilterExtensions(new String[] { "*."+fileType, "*" });
						file.setFileName(path.substring(path.lastIndexOf("/")+1));// 设置默认的路径
						String savePath = file.open();// 保存路径
						if (savePath != null) {
							 saveImgpath(path, savePath);
						}
					} catch (Throwable e) {
						PrintInfoUtil.print("右键图片另存为出错:",e);
					}finally{
						if(in != null) try{ in.close();}catch(IOException e){}
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("弹出窗口保存图片",e);
		}
	}
	/** 保存图片 */
	public static String saveImgpath(String path, String savePath){
		// Downloads with GET and Referer headers. The file name is the text after the last '/'. If
		// KSUtil.getExtention of that name is longer than 8 characters (a query string, for
		// instance), the name becomes the MD5 of "/name" with no extension. An empty savePath
		// means capture folder plus that name. Returns the path it chose; if an error happens
		// before that point, the argument value, which may be null, is returned.
		InputStream inputstream = null;
		try {
			URL url = null;
			url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) HttpRequestor.newInstance().openConnection(url);
			con.setRequestMethod("GET");
			con.setRequestProperty("Referer", KS.KSMESSAGERECORD);
			con.setRequestProperty("Referrer", KS.KSMESSAGERECORD);
			con.setRequestProperty("Charset", "UTF-8");
			String filename = "/" + path.substring(path.lastIndexOf("/")+1);
			if(KSUtil.getExtention(filename).length() > 8){
				filename = "/" + MD5.MD5Encode(filename);
			}
			
			inputstream = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(inputstream);
			byte[] buffer = new byte[1024];
			int len = 0;
			savePath = KSUtil.isEmpty(savePath) ? FileUtil.getCapturePath() + filename : savePath;
			File file = new File(savePath);
			OutputStream os = new FileOutputStream(file);
			try {
				while ((len = bis.read(buffer)) > 0) {
				    os.write(buffer, 0, len);
				}
				bis.close();
				os.flush();
			} finally {
				os.close();
			}
			inputstream.close();
		} catch (Exception e) {
			PrintInfoUtil.print("保存远程图片",e);
		} finally{
			if(inputstream != null) try{ inputstream.close();}catch(IOException e){}
		}
		return savePath;
	}
	
	public static boolean isNewsCall(String[] calleds){
		boolean selectUnreItem = false;// 判断是否可以撤回
		try {
			// Needs at least four entries: three pass this check but fail on calleds[3], and the
			// catch turns that into false.
			if(calleds == null || calleds.length <= 2) return selectUnreItem; 
			MainCtrl mainCtrl = MainCtrl.getInstance();
			BaseCustInfoForm myInfo = mainCtrl.myInfo();// 找当前客服
			Integer bcid = NumberUtils.object2Integer(calleds[3]);
			// Only messages whose customer id (calleds[3]) is the current agent's own, or is in
			// the dialog list, can be recalled.
			if(NumberUtils.isEqualsInt(bcid, myInfo.getBaseCustomerId()) ||
					mainCtrl.getDialogListCtrl().containsCustomerId(bcid)){
					//是我的 || 接过的
				long vref = NumberUtils.object2long(calleds[0]);
				BaseVisitorInfoForm visitor = mainCtrl.localMemoryService.findBaseVisitorInfo(Long.valueOf(vref));
				// A TdVisitorInfoForm visitor whose source type passes getSourtype blocks recall,
				// and so does a visitor that is not a TdVisitorInfoForm and has no SDK record.
				if(visitor instanceof TdVisitorInfoForm && getSourtype((TdVisitorInfoForm) visitor)){
					return selectUnreItem;
				}
				SdkTdVisitorInfoForm sdkVisitor = mainCtrl.localMemoryService.getSdkVisitorInfo(Long.valueOf(vref));
				if(!(visitor instanceof TdVisitorInfoForm) && sdkVisitor == null){
					return selectUnreItem;
				}
				
				long stamp = NumberUtils.object2long(calleds[2]);
				// Local time plus the offset from getDifferSeconds in ms gives the reference
				// "now". Recall stays open for 120000 ms after the stamp: with stamp 1000000 and
				// offset 0, now 1100000 gives true and now 1130000 gives false. Any exception
				// gives false.
				long now = System.currentTimeMillis() + NumberUtils.object2long(myDao.getDifferSeconds()) * 1000;
				if(now - stamp < 2 * 60 * 1000){
					selectUnreItem = true;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("消息是否可以撤回", e);
		}
		return selectUnreItem;
	}
	
	private static boolean getSourtype(TdVisitorInfoForm visitorInfo) {
		// True only for source types 26 and 27; a null form or any other value gives false.
		if(visitorInfo == null) return false;
		int sourceType = NumberUtils.object2int(visitorInfo.getSourceType());
		switch (sourceType) {
    	case 26:
		case 27:
			return true;
		default:
			return false;
		}
	}

	/** 获取图片的格式
	 * getImgType(url)
	 * @param path
	 * @return
	 */
	public static String getImgType(String path){
		// A null path or a missing file gives ""; an existing file is sniffed by its content.
		if(path == null) return "";
		File file = new File(path);
		if(file.exists()) return getImgType(file);
		return "";
	}
	/** 获取图片的格式
	 * getImgType(url)
	 * @param file
	 * @return
	 */
	public static String getImgType(File file){
		// ImageIO chooses a reader from the file's bytes, not its extension, and its format name
		// is returned in lower case, so a PNG file gives "png" whatever it is called. A missing
		// file, no matching reader or a read error gives "jpg".
		String type = "jpg";
		ImageInputStream iis = null;
		BufferedInputStream bis = null;
		FileInputStream fis= null;
		try {
			if(file.exists()){
				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
				iis = ImageIO.createImageInputStream(bis);
				Iterator<ImageReader> iterator = ImageIO.getImageReaders(iis);
				if(iterator.hasNext()){
					ImageReader reader = (ImageReader) iterator.next();
					type = reader.getFormatName();
					if(type != null) return type.toLowerCase();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("图片类型2", e);
		}finally{
			if (iis != null) {
				try{
					iis.close();
					iis = null;
				}catch (IOException e) {}
			}
			if (bis != null) {
				try{
					bis.close();
					bis = null;
				}catch (Exception e) {}
			}
			if(fis != null){
				try{
					fis.close();
					fis = null;
				}catch (IOException e) {}
			}
		}
		return type;
	}
	
	public static String getImgType(URL url) throws IOException{
		// Same sniffing over HTTP with the message-record Referer. Connection errors propagate as
		// IOException; when no reader matches, "jpg" is returned.
		String type = "jpg";
		ImageInputStream iis = null;
		BufferedInputStream bis = null;
		InputStream in = null;
		try {
			 HttpURLConnection con = (HttpURLConnection) HttpRequestor.newInstance().openConnection(url);
			 con.setRequestMethod("GET");
 			 con.setRequestProperty("Referer", KS.KSMESSAGERECORD);
 			 con.setRequestProperty("Referrer", KS.KSMESSAGERECORD);
 			 con.setRequestProperty("Charset", "UTF-8");
 			 
 			 in = con.getInputStream();
			 bis = new BufferedInputStream(con.getInputStream());
			 iis = ImageIO.createImageInputStream(bis);
			 Iterator<ImageReader> iterator = ImageIO.getImageReaders(iis);
			 if(iterator.hasNext()){
				 ImageReader reader = (ImageReader) iterator.next();
				 type = reader.getFormatName(); //jpg\bmp\png\gif
				 if(type != null) return type.toLowerCase();
			 }
			 return type;
		} finally{
			if (bis != null) {
				try{
					bis.close();
				} catch (Exception e) {}
			}
			if(iis != null){
				try{
					iis.close();
				} catch (IOException e) {}
			}
			if( in != null){
				try{
					in.close();
				} catch (IOException e) {}
			}
		}
	}

	public static void doSwtEvent(Control widget, int event){
		// Calls the control's listeners for this event type directly and at once. The Event
		// carries only type and widget, so listeners that read text, coordinates or item see
		// default values. A null or disposed control is ignored.
		if(widget == null || widget.isDisposed()) return;
		Listener[] listeners = widget.getListeners(event);
		if(listeners != null && listeners.length > 0){
			Event e = new Event();
			e.type = event;
			e.widget = widget;
			for(int i=0; i<listeners.length; i++){
        		Listener listener = listeners[i];
        		listener.handleEvent(e);
        	}
		}
	}
	
	/** CDateTime.getText()取时间 */
	public static String getTime(CDateTime cdate){
		String time = null;
		// The control text is parsed with the Messages.ok_datetime pattern and formatted as a
		// timestamp string. Unlike getdate, there is no blank check.
		Date date = KSUtil.stringDateAndTimeToDate(cdate.getText().trim(), Messages.ok_datetime);
		time = KSUtil.dateToTimestampString(date);
		return time;
	}
	
	/** CDateTime.getText()取时间 */
	public static String getdate(CDateTime cdate){
		String time = null;
		// Blank control text gives null; otherwise the text is parsed with Messages.ok_date and
		// returned as a date-only string.
		if(KSUtil.isNotEmpty(cdate.getText().trim())){
			Date date = KSUtil.stringDateAndTimeToDate(cdate.getText().trim(), Messages.ok_date);
			time = KSUtil.dateToString(date);
		}
		return time;
	}
	


	public static void setItemText(TreeItem item, int type){
		if(item == null || item.isDisposed()) return;
		// Reads data keys "text" and "color" (a hex string for value16ToRgb), plus per-type keys.
		// Values must be Strings, or a Boolean for "ifsearch", or the casts fail.
		String text = KSUtil.getString((String)item.getData("text"));
		String qz = KSUtil.getString((Object)item.getData("color"));
		Color color = null;
		if(KSUtil.isNotEmpty(qz)){
			color = swtResources.getColor(SWTResourceManager.value16ToRgb(qz));
		}
		
		switch (type) {
			case TEXTTYPE_COUNT:{
				/* 标签 */
				String filter = KSUtil.getString((String)item.getData("filter"));
				/* 排序值 */
				String sort = KSUtil.getString((String)item.getData("count"));
				// With text "A", filter "B" and count "3", the item shows "A B(3)"; with no stored
				// color it turns black.
				item.setText(text + " " + filter + "(" + sort + ")");
				color = color!=null?color:swtResources.getColor(R.color_black);
				item.setForeground(color);
				break;
			}
			case TEXTTYPE_CUSTOMER:{
				String sort = KSUtil.getString((String)item.getData("count"));
				// The customer layout gives "A (3)" and leaves the foreground unchanged.
				item.setText(text + " (" + sort + ")");
				break;
			}
			case TEXTTYPE_VISITOR:{
				/* 关注客人 */
				if(KSUtil.isTrue((Boolean) item.getData("ifsearch"))){
					// A true "ifsearch" flag adds a star, giving for example "★A msg wait".
					text = "★" + text;
				}
				/* 名称 */
				String message = KSUtil.getString((String)item.getData("message"));
				String waittext = KSUtil.getString((String)item.getData("waittext"));
				item.setText(text + " " + message + " " + waittext);
				color = color!=null?color:swtResources.getColor(R.color_black);
				item.setForeground(color);
				break;
			}
			default:
				break;
		}
	}
	
	/** 把焦点转到最后 */
	public static void setTextFocusToLast(Control control){
		if(control == null || control.isDisposed()) return;
		if(control instanceof Text){
			Text text = (Text)control;
			// The caret goes to the trimmed length, so with text "ab  " it lands at 2, before the
			// trailing spaces. Controls of other types are left alone.
			int len = text.getText().trim().length();
			text.setSelection(len, len);
		}else if(control instanceof Combo){
			Combo combo = (Combo)control;
			int len = combo.getText().trim().length();
			combo.setSelection(new Point(len, len));
		}else if(control instanceof KSStyleText){
			KSStyleText text = (KSStyleText)control;
			int len = text.getText().trim().length();
			text.setSelection(len, len);
		}
	}
	
	/** 取该值 */
	public static Object getComboValue(Combo combo){
		return getComboValue(combo, -1);
	}

	/**
	 * 删除下拉框的条目。键值按条目索引存放（见getComboValue），后面条目的键值随之前移一位
	 * @param combo
	 * @param index 要删除的条目
	 */
	public static void removeComboItem(Combo combo, int index){
		combo.remove(index);
		int count = combo.getItemCount();
		// After remove, count is the new item count. With keys "0","1","2" and index 1 removed,
		// count is 2: key "1" takes the old "2" value, and key "2" is set to null.
		for(int j = index; j < count; j++){
			combo.setData(j+"", combo.getData((j+1)+""));
		}
		combo.setData(count+"", null);
	}

	/**
	 * @param combo
	 * @param index -1按照combo当前选择的条目，取键值
	 * @return
	 */
	public static Object getComboValue(Combo combo, int index){
		// Values live under the index as a string key ("0", "1", ...), as stored by
		// initAttackActions. With no selection the index stays -1 and null is returned.
		if(index < 0) index = combo.getSelectionIndex();
		Object object = null;
		try {
			if(index >= 0){
				object = combo.getData(index+"");
			}
		} catch (Exception e) {}
		return object;
	}
	
	public static Object getTableItem(KSTable table){
		Object obj = null;
		try {
			// Returns the KS.VALUE data of the first visible row, or null when there are no rows
			// or an error occurs.
			KsTableItem[] items = table.getVisibleItems();
			if(items != null && items.length > 0){
				KsTableItem item = items[0];
				if(item != null){
					obj = item.getData(KS.VALUE);
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		return obj;
	}

	/** 复制文本到剪切板 */
	public static void copyToClipboard(String text){
		// A new Clipboard is opened and disposed on each call; SWT rejects a null text with an
		// exception.
		Clipboard cb = new Clipboard(Display.getDefault());
		cb.setContents(new String[] { text }, new Transfer[] {TextTransfer.getInstance()});
		cb.dispose();
	}

	/** 复制图片到粘贴板 */
	public static void copyImgToClipboard(String clipPath, String imgUrl){
		try {
			FileInputStream fis = new FileInputStream(clipPath);
			Image image;
			try {
				image = new Image(null, fis);
			} finally {
				try { fis.close(); } catch (IOException e) {}
			}
			Clipboard copy = new Clipboard(Display.getDefault());
			String str = "<img    src=\"" + imgUrl +"\"   border=\"0\" onload=\"imgRefreshSize(this);\"  />";
	        copy.setContents(
	        		new Object[] {image.getImageData() ,
	        		str
	        	},
	            new Transfer[] {ImageTransfer.getInstance() , HTMLTransfer.getInstance()}
	        );
	        image.dispose();
	        copy.dispose();
		} catch (FileNotFoundException e) {
			PrintInfoUtil.print("复制图片到剪贴板",e);
		}
	}
	
	/** 把table中的数据取出来 */
	public static String getTableItems(KSTable table, String fieldName){
		String data = null;
		if(table == null || KSUtil.isEmpty(fieldName)) return data;
		try {
			List<Integer> dataList = new ArrayList<Integer>();
			KsTableItem[] items = table.getCheckedItems();
			// fieldName "userId" becomes getUserId. getDeclaredMethod finds only methods declared
			// on the row value's own class, not inherited ones.
			String getStr = "get" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
			PrintInfoUtil.print("  getStr : " + getStr);
			if(items != null && items.length > 0){
				for(KsTableItem item : items){
					Object value = item.getData(KS.VALUE);
					Method m = value.getClass().getDeclaredMethod(getStr);
					Integer id = KSUtil.getInteger(m.invoke(value));
					dataList.add(id);
				}
				// The ids of checked rows are joined by KSUtil.list2String. No checked rows, or
				// any reflection error, gives null.
				data = KSUtil.list2String(dataList);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return data;
	}
	
	/** 手动把 listener 删除  */
	public static void removeListener(Combo combo, int eventType, Listener[] listeners){
		if(listeners != null){
			for(Listener listener : listeners){
				combo.removeListener(eventType, listener);
			}
		}
	}

	/**
	 * 给面板上所有组件添加标示是否改变的事件
	 * @param c
	 * @param ksCommCommand
	 */
	public static void addDeepChildrenModifyListener(Control c, final KsCommCommand ksCommCommand){
		try{
			// Walks the whole tree. A KsEnableVisiblePanel supplies getAllChildren instead of
			// getChildren. Each child gets a listener before the walk goes into it, and a plain
			// Composite gets none itself. Calling this twice on the same tree adds duplicate
			// listeners, so each change then fires the callback twice.
			if (c instanceof Composite) {
				Control[] children;
				if(c instanceof KsEnableVisiblePanel){
					children = ((KsEnableVisiblePanel)c).getAllChildren();
				}else{
					children = ((Composite) c).getChildren();
				}
				for (Control cc : children){
					addModifyListener(cc, ksCommCommand);
					if (cc instanceof Composite) {
						addDeepChildrenModifyListener(cc,ksCommCommand);
					}
				}
			}else{
				addModifyListener(c,ksCommCommand);
			}
		}catch(Exception e){
			PrintInfoUtil.print(e);
		}
    }
	
	/**
	 * 给面板上的组件添加标示是否改变的事件
	 * @param c
	 * @param ksCommCommand
	 */
	public static void addModifyListener(Control c,final KsCommCommand ksCommCommand){
		// Every selection of a check box calls back. For a radio, only the event of the button
		// being deselected calls back, so switching between radios triggers one callback. Browser
		// and CDateTime are skipped on purpose, and any other type gets nothing.
		if(c instanceof Button){
			final Button button = (Button)c;
			if((c.getStyle()&SWT.RADIO)>0 || (c.getStyle()&SWT.CHECK)>0) 
				button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button) e.widget;
					//单选框未被选择，或者复选框
					if(((btn.getStyle()&SWT.RADIO)>0 && !btn.getSelection()) || (btn.getStyle()&SWT.CHECK)>0){
						ksCommCommand.doCallback(null);
					}
				}
			});
		}else if(c instanceof Text){
			((Text)c).addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					ksCommCommand.doCallback(null);
				}
			});
		}else if(c instanceof StyledText){
			((StyledText)c).addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					ksCommCommand.doCallback(null);
				}
			});
		}else if(c instanceof Browser){
			//不去监听
		}else if(c instanceof CDateTime){
			//不去监听
		}else if(c instanceof KSCombo){
			((KSCombo)c).addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					ksCommCommand.doCallback(null);
				}
			});
		}else if(c instanceof Combo){
			((Combo)c).addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					ksCommCommand.doCallback(null);
				}
			});
		}
	}
	
	/**
	 * Used by map2Bean only for Collection values whose direct setter call failed; it returns the
	 * object passed to the retry.
	 */
	public static interface Map2BeanListTranslate{
		public Object translate(Collection<?> c);
	}

	public static <T> List<T> cloneList(List<T> list) throws Exception {
		// Each element is copied with BeanUtils.cloneBean, which copies bean properties into a new
		// instance. A null list gives an empty list, and the first failing element throws.
		List<T> returnList = new ArrayList<T>();
		if(list == null) return returnList;
		for(T t : list){
			returnList.add((T) BeanUtils.cloneBean(t));
		}
		return returnList;
	}
	
	public static <T> Set<T> cloneSet(Set<T> sets) throws Exception {
		// Clones go into a HashSet, so clones that are equal under equals collapse into one.
		Set<T> returnSet = new HashSet<T>();
		if(sets == null) return returnSet;
		for(T t : sets){
			returnSet.add((T) BeanUtils.cloneBean(t));
		}
		return returnSet;
	}
	
	public static FocusListener getTipFocusListener(String defTip){
		// The listener is returned unattached with gray coloring on; the caller must add it, and
		// no placeholder is shown until the first focus loss.
		return new TipFocusListener(defTip, true);
	}
	
	public static TipFocusListener addTipFocusListener(Control control, String defTip){
		return addTipFocusListener(control, defTip, true);
	}
	
	public static TipFocusListener addTipFocusListener(Control control, String defTip, boolean isColor){
		TipFocusListener listener = new TipFocusListener(defTip, isColor);
		control.addFocusListener(listener);
		// Runs the focus-lost logic at once so an empty control shows the placeholder straight
		// away.
		listener.setFocusLost(control);
		return listener;
	}
	
	/**
	 * Placeholder behaviour for Text and StyledText. On a Text the real value is kept in data
	 * KS.VALUE ("" while the placeholder shows), so callers should read that, not getText. Any
	 * widget that is not a StyledText is cast to Text.
	 */
	public static class TipFocusListener implements FocusListener{
		private String defTip;
		private boolean isColor;
		private TipFocusListener(String defTip, boolean isColor){
			this.defTip = defTip;
			this.isColor = isColor;
		}
		@Override
		public void focusLost(FocusEvent e) {
			Widget widget = e.widget;
			setFocusLost(widget);
		}

		@Override
		public void focusGained(FocusEvent e) {
			Widget widget = e.widget;
			setFocusGained(widget);
		}
		
		private void setFocusLost(Widget widget){
			if(widget instanceof StyledText){
				StyledText text = (StyledText)widget;
				// Empty text, or text equal to the placeholder, shows the placeholder in gray; for
				// StyledText the gray is applied whatever isColor says.
				if(StringUtils.isEmpty(text.getText().trim()) || defTip.equals(text.getText().trim())){
					text.setText(defTip);
					text.setForeground(swtResources.getColor(R.color_gray8));
				}else{
					text.setForeground(swtResources.getColor(R.color_black));
				}
			}else{
				Text text = (Text)widget;
				// A user entry equal to the placeholder counts as empty, and KS.VALUE becomes "".
				if(StringUtils.isEmpty(text.getText().trim()) || defTip.equals(text.getText().trim())){
					text.setText(defTip);
					text.setData(KS.VALUE, "");
					if(isColor){
						text.setForeground(swtResources.getColor(R.color_gray8));
					}
				}else{
					text.setForeground(swtResources.getColor(R.color_black));
					text.setData(KS.VALUE, text.getText().trim());
				}
			}
		}
		
		private void setFocusGained(Widget widget){
			if(widget instanceof StyledText){
				StyledText text = (StyledText)widget;
				if(defTip.equals(text.getText().trim())){
					text.setText("");
					text.setForeground(swtResources.getColor(R.color_black));
				}else{
					text.setForeground(swtResources.getColor(R.color_black));
				}
			}else{
				Text text = (Text)widget;
				// Showing the placeholder means the text is cleared for typing. Otherwise the
				// stored KS.VALUE is put back and the caret moves to its trimmed end.
				if(defTip.equals(text.getText().trim())){
					text.setText("");
					text.setData(KS.VALUE, "");
					text.setForeground(swtResources.getColor(R.color_black));
				}else{
					text.setForeground(swtResources.getColor(R.color_black));
					Object obj = text.getData(KS.VALUE);
					if(obj != null && obj instanceof String){
						text.setText((String)obj);
						SWTUtil.setTextFocusToLast(text);
					}
				}
			}
		}
		
	}
	
	/** 
	 * StyledText 正则搜索指定内容变色 
	 * @param regex 支持正则的格式 \\[.*?\\]
	 * @param color 指定样式
	 * */
    public static StyledText setStyledTextColor(StyledText st, Color color, String regex, String content){
        // Colors each match without its first and last character: regex \[.*?\] on "a[bc]d"
        // matches at 1..5, giving start 2 and length 5-2-1 = 2, which covers "bc". content must
        // equal the widget's text for the offsets to line up.
        Pattern p = Pattern.compile(regex);  
        Matcher m = p.matcher(content);
        while(m.find()){
            StyleRange sr = new StyleRange();
            sr.start = m.start() + 1;
            sr.length = m.end() - sr.start -1;
            sr.foreground = color;
            st.setStyleRange(sr);
        }
		return st;
    }

	/**
	 * @param c
	 * @param style
	 * @param configValue
	 * @param firstItemStr 额外需要添加的第一个条目
	 * @return
	 */
	public static Combo initAttackActions(Composite c, int style,
			Integer configValue, String firstItemStr) {
		// Actions are listed in enum order, but warn2 is moved to position 1; [x, y, warn2, ...]
		// becomes [x, warn2, y, ...]. One constant is skipped. Each label comes from the key
		// "spiteclick_action_" plus the lowercase name, and the data under the item index string
		// is the ordinal.
		Combo action = new Combo(c, SWT.READ_ONLY);
		action.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		List<CcConstant.SfAction> as = new ArrayList<CcConstant.SfAction>(Arrays.asList(CcConstant.SfAction.values()));
		as.remove(CcConstant.SfAction.warn2);
		as.add(1, CcConstant.SfAction.warn2);
		int i = 0, k =0;
		if(firstItemStr != null){
			action.add(firstItemStr);
			// An optional first item carries no data, so getComboValue returns null for it and
			// action indexes start at 1.
			i++;
		}
		for(CcConstant.SfAction a : as){
			if(a.equals(CcConstant.SfAction.baidu)){
				continue;
			}
			int v = a.ordinal();
			String name = Messages.getLanguageString("spiteclick_action_" + a.name().toLowerCase());
			action.add(name);
			action.setData(i+"", v);
			// The item whose ordinal equals configValue is selected. With no match, or a null
			// configValue, index 0 is selected, which is firstItemStr when one is given.
			if(configValue != null && configValue == v){
				k = i;
			}
			i++;
		}
		action.select(k);
		return action;
	}
	
	/**选中指定的数据区。
	 * 如果当前tree控件不可见,那么从相关容器开始逐级向下展开
	 * @param item
	 */
	public static void setTreeItemSelection(TreeItem item) {
		if (item == null || item.isDisposed()) {
			return;
		}
		// Ancestors are expanded first, because a collapsed parent would leave the item hidden
		// when showSelection scrolls.
		setParentTreeItemExpanded(item, true);
		item.getParent().select(item);
		item.getParent().showSelection();
	}

	/**将指定条目的父节点
	 * 设置成展开状态，并向下查找，
	 * 以保证当前条目在视图中可见
	 * @param item
	 * @param expanded
	 */
	public static void setParentTreeItemExpanded(TreeItem item, boolean expanded){
		// Expands from the direct parent up to the root and stops at a missing or disposed
		// ancestor.
		TreeItem parent=item.getParentItem();
		if(parent==null||parent.isDisposed()){
			return;
		}
		parent.setExpanded(expanded);
		setParentTreeItemExpanded(parent, expanded);
	}
	
	public static Rectangle getShowArea(Shell shell){
		RECT rect = new RECT();
		// Uses SWT's internal Win32 binding to read the desktop work area, which leaves out the
		// taskbar. Left 0 and right 1920 give width 1920. The shell argument is not read.
		OS.SystemParametersInfo(OS.SPI_GETWORKAREA, 0, rect, 0);
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;
		return new Rectangle(rect.left, rect.top, w, h);
	}
	
	/** 数据；显示 3s 的错误提示（文本全角程度） */
	public static void show3SecondErrorTip(Control control, String showErrorString) {
		// The error tip passes tip type 4 to KSCardAutoTip; the success variants pass 0.
		show3SecondTip(control, showErrorString, 4, null);
	}
	
	/** 数据；显示 3s 成功提示（文本全角程度） */
	public static void show3SecondSuccTip(Control control, String showInfoString) {
		show3SecondSuccTip(control, showInfoString, null);
	}
	/** 数据；显示 3s 成功提示（文本全角程度） */
	public static void show3SecondSuccTip(Control control, String showInfoString, Listener listener) {
		show3SecondTip(control, showInfoString, 0, listener);
	}
	
	/** 数据；显示 3s 提示（文本全角程度） */
	public static void show3SecondTip(Control control, String showInfoString, final int tipType, Listener listener){
		KSCardAutoTip cardTip = new KSCardAutoTip(control.getShell(), listener);
		// Keeps the control's x and width but fixes y and height at 30. A new tip is created on
		// each call.
		Rectangle loc = control.getBounds(); loc.y = 30; loc.height = 30;
		cardTip.show(control, showInfoString, loc, tipType, true);
	}
	
	public static void openMenu(KSArrowBtn senderBtn, Rectangle loc){
		// The shared menu is built on first use. The point (loc.x, loc.y) relative to the button
		// is converted to display coordinates, and the menu opens loc.height below it.
		if(menu == null || menu.isDisposed()) addMenu(senderBtn.getShell(), senderBtn);
		if(menu == null || menu.isDisposed()) return;
		//获取KS按钮坐标, 弹出一个菜单，相对这个坐标
		Point location = senderBtn.toDisplay(new Point(loc.x, loc.y));
		//显示Menu
		menu.setLocation(location.x, location.y + loc.height);
		menu.setVisible(true);
	}
	
	private static void addMenu(Shell shell, final KSArrowBtn senderBtn){
		// Built once. The listener stays bound to the shell and button of the first call for as
		// long as the menu lives.
		if(menu != null && !menu.isDisposed()) return;
		
		menu = new Menu(shell);
		int saveAndPush = myDao.getIntConfigValue("saveandpush_type");
		
		enterItem = addMenuItem(menu, SWT.CHECK, Messages.base_save);
		ctrlItem =  addMenuItem(menu, SWT.CHECK, Messages.base_push);
		// Config "saveandpush_type" 0 checks save and 1 checks push; any other value leaves both
		// unchecked.
		if(saveAndPush == 0){
			enterItem.setSelection(true);
			ctrlItem.setSelection(false);
		}else if(saveAndPush == 1){
			enterItem.setSelection(false);
			ctrlItem.setSelection(true);
		}
		
		SelectionAdapter closeShellAd = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget source = e.widget;
				// The two check items act as a pair: picking one unchecks the other, updates the
				// button's label and tooltip, and stores "0" or "1" back to the same config key.
				if(source == enterItem){
					ctrlItem.setSelection(false);
					enterItem.setSelection(true);
					senderBtn.setToolTipText(Messages.base_save);
					senderBtn.setLabel(Messages.base_save);
					
					myDao.updateConfigValue("saveandpush_type",
							"0");
				}else if(source == ctrlItem){
					ctrlItem.setSelection(true);
					enterItem.setSelection(false);
					senderBtn.setToolTipText(Messages.base_push);
					senderBtn.setLabel(Messages.base_push);
					
					myDao.updateConfigValue("saveandpush_type",
							"1");
				}
			}
		};
		enterItem.addSelectionListener(closeShellAd);
		ctrlItem.addSelectionListener(closeShellAd);
	}
	
    private static MenuItem addMenuItem(Menu parent, int style, String text){
		MenuItem item = new MenuItem(parent, style);
		item.setText(text);
		return item;
    }

}
