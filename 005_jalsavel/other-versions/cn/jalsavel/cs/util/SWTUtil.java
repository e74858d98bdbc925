/*
 * Collects static SWT helpers for fonts, menus, opening links, digit-only input, combos, tree
 * items and browser context menus. Controls on a form are tagged with a "name" data entry and
 * sometimes with "value" and "validate" entries. fillControlValues pushes a map into a control
 * tree by those names, and collectControlValues or validateControlTree read the tree back into a
 * map. During that read, failing ValidateText validators add to static lists, which
 * showValidateErrors reports, clears and then ends with a KsValidateException. Reflection helpers
 * move values between maps and beans by getter and setter names, and compare maps, beans and
 * lists.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.frame.KsCommCommand;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.view.KSPromptDialog;
import cn.jalsavel.frame.view.KSTable;
import cn.jalsavel.frame.view.KSValidateDialog;
import cn.jalsavel.frame.view.KsCombo;
import cn.jalsavel.frame.view.KsEnableVisibleComposit;
import cn.jalsavel.frame.view.KsTableItem;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * SWT工具类
 */
public class SWTUtil {

	/**
	 * Shared configuration used for localized texts and personal settings; it is fetched when the
	 * class loads, before any other static field below.
	 */
	private static BizConfig config =BizConfig.getInstance();

	/**
	 * Used as a case label in updateTreeItemText, next to MODE_FILTER and MODE_SEARCH.
	 */
	public static final int STYLE_SEPARATOR_FLAG = 2;

	public static final int MODE_FILTER = 3;
	public static final int MODE_SEARCH = 4;

	public static final boolean DEBUG_ENABLED = false;
	
	/**
	 * Read once at class load, so setToolTip does not see a later change to this personal setting.
	 */
	private static boolean tooltipEnabled = config.getPersonalBoolean("a_tt_e");
	
	/**
	 * Supplies colors by hex string for tree items and placeholder text.
	 */
	private static ResourceManager resourceManager=ResourceManager.getInstance();

	/**
	 * Creates the font once and caches it in systemFont. Display.getCurrent() is only non-null on
	 * the UI thread, so the first call must come from that thread.
	 */
	public static Font getDefaultFont(){
		//取得系统的默认字体
		if(systemFont==null){
			FontData[] systemFontData=Display.getCurrent().getSystemFont().getFontData();
			FontData  fd=null;
			if(systemFontData.length>0){
				PrintInfoUtil.print("---------- 取得系统的默认字体-----");
				// Copies the name, height and style of the first system font entry into a new
				// FontData.
				fd=new FontData(systemFontData[0].getName(),systemFontData[0].getHeight(),systemFontData[0].getStyle());
			}else{
				// Fallback when the system font reports no FontData entries.
				fd=new FontData("微软雅黑",10, SWT.BOLD);
			}
			systemFont=new Font(Display.getDefault(),fd);
		}
		return systemFont;
	}
	/**
	 * Lazily filled by getDefaultFont and reused for every later call.
	 */
	private static Font systemFont=null;
	
	/**
	 * Sets the color by calling "setBackground" by name through MyInvoke. Any exception, including
	 * the method not existing on this Menu, is swallowed, so the call can silently do nothing.
	 */
	public static void setMenuBackground(Menu menu, Color color){
		try {
			// A null or disposed color is skipped, because passing a disposed Color to a widget
			// would fail.
			if(color!=null && !color.isDisposed()){
				//菜单背景颜色
				MyInvoke.invokeMethod("setBackground",menu, new Class[] { Color.class },new Color[]{color});
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same as setMenuBackground, but for "setForeground".
	 */
	public static void setMenuForeground(Menu menu, Color color){
		try {
			if(color!=null && !color.isDisposed()){
				//菜单前景颜色
				MyInvoke.invokeMethod("setForeground",menu, new Class[] { Color.class },new Color[]{color});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Tries the platform Desktop browse action first. Any exception, such as URI.create rejecting
	 * a malformed address, falls back to launchBrowser. If Desktop is supported but BROWSE is not,
	 * no branch runs and nothing opens.
	 */
	public static void openLink(String url) {
		if(url==null || "".equals(url)) return;
		if (Desktop.isDesktopSupported()){
			try {
				URI uri = URI.create(url);
				// 获取当前系统桌面扩展
				Desktop dp = Desktop.getDesktop();
				// 判断系统桌面是否支持要执行的功能
				if (dp.isSupported(Desktop.Action.BROWSE)){
					dp.browse(uri);// 调用默认浏览器打开指定URL
				}
			} catch (Exception e1) {
				launchBrowser(url);
			}
		} else {
			launchBrowser(url);
		}
	}
	
	
	/**
	 * 按操作系统选择浏览器程序打开指定地址
	 */
	public static void launchBrowser( String destination) {
		String osName = System.getProperties().getProperty("os.name");
		PrintInfoUtil.print("打开链接地址 - osName:"+osName + "  url:"+destination);
		// exec the program
		Process process = null;
		try {
			// The name is matched as a substring, so any OS name containing "Linux" takes this
			// branch. The argument array is passed directly to exec without a shell.
			if (osName.indexOf("Linux") != -1) {
				process = Runtime.getRuntime().exec(new String[] { "htmlview", destination });
				closeProcessStreams(process);
			} else if (osName.indexOf("Windows") != -1) {
				PrintInfoUtil.print("打开链接地址- windows");
				try {
					// On Windows this tries a fixed path on C:, then the same path on D:, then
					// "explorer". Each IOException is logged before the next attempt. An
					// IOException from the explorer attempt reaches the outer catch, which calls
					// Program.launch.
					process = Runtime.getRuntime().exec(new String[] { "C:\\Program Files\\Internet Explorer\\iexplore.exe", destination });
					closeProcessStreams(process);
					PrintInfoUtil.print("打开链接地址- windows - C:\\");
				} catch (IOException e) {
					ErrorUtil.logError("打开链接地址- windows - C:\\出错！", e);
					try {
						process = Runtime.getRuntime().exec(new String[] { "D:\\Program Files\\Internet Explorer\\iexplore.exe", destination });
						closeProcessStreams(process);
						PrintInfoUtil.print("打开链接地址- windows - D:\\");
					} catch (IOException e1) {
						ErrorUtil.logError("打开链接地址- windows - explorer出错！", e1);
						process = Runtime.getRuntime().exec(new String[] { "explorer", destination });
						closeProcessStreams(process);
					}
				}
			} else {
				PrintInfoUtil.print("打开链接地址- 其他 url:"+destination);
				// Any OS that is neither Linux nor Windows goes straight to SWT's Program.launch.
				Program.launch(destination);
			}
		} catch (Exception e) {
			ErrorUtil.logError("打开链接地址 - 最终", e);
			// Last resort for any failure above, including an IOException from the final Windows
			// attempt.
			Program.launch(destination);
		}
	}
	/*
	 * Close the given process's input and output streams
	 */
	private static void closeProcessStreams(Process process) {
		try {
			if (process != null) { 
				process.getInputStream().close();
				process.getOutputStream().close();
				process.getErrorStream().close();
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * 只允许输入数字
	 */
	@SuppressWarnings("unused")
	public static void allowDigitsOnly(final Text field) {
		
		field.addListener(SWT.Verify, new Listener() {
			public void handleEvent(final Event e) {
				final String string = e.text;
				final char[] chars = new char[string.length()];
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
	 * 创建常用的每页多少条的Combo
	 */
	public static Combo createPageSizeCombo(Composite parent, String[] pageSizeArrays){
		Combo pageSizeCombo = null;
		if(pageSizeArrays!=null && pageSizeArrays.length>=1){
		}else{
			pageSizeArrays = new String[]{"5","10","15","20","25","35","50","100"};
		}
		pageSizeCombo = new Combo(parent, SWT.READ_ONLY|SWT.BORDER);
		pageSizeCombo.setItems(pageSizeArrays);
		pageSizeCombo.select(3);
		pageSizeCombo.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		return pageSizeCombo;
	}
	
	/**
	 * Same digit filter as allowDigitsOnly, plus setTextLimit, which caps the length in
	 * characters.
	 */
	public static void limitDigitInput(final Text field,final int limit) {
		

		field.setTextLimit(limit);

		field.addListener(SWT.Verify, new Listener() {
			public void handleEvent(final Event e) {
				final String string = e.text;
				final char[] chars = new char[string.length()];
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
	 * 强制指定table的行高
	 */
	public static void setTableRowHeight(Table table, final int height){
		
		table.addListener(SWT.MeasureItem, new Listener() {

			public void handleEvent(Event event) {
				if(height>0){
					event.height = height;
				}
			}
		});
	}
	
	/**
	 * The trimmed text is parsed by KSUtil.parseNonEmptyDate, which also receives the localized
	 * OK_DATETIME text, and the parsed date is then reformatted as date-time.
	 */
	public static String getDateTimeText(CDateTime cd){
		return KSUtil.formatDateTime(KSUtil.parseNonEmptyDate(cd.getText().trim(), config.getLanguageText("OK_DATETIME")));
	}

	/**
	 * Returns null for a blank field instead of parsing it. Otherwise the text is reformatted as a
	 * date only.
	 */
	public static String getDateText(CDateTime cd){
		String date = null;
		if(KSUtil.isNotEmpty(cd.getText().trim())){
			date = KSUtil.formatDate(KSUtil.parseNonEmptyDate(cd.getText().trim(), config.getLanguageText("OK_DATE")));
		}
		return date;
	}

	
	/**
	 * Builds six push items with a separator before "save", attaches the menu to the browser, and
	 * then wires actions and enablement in bindBrowserMenuActions.
	 */
	public static void  setupBrowserMenu(final Browser browser){
		final Menu menu = new Menu(browser);
		final MenuItem openInItem = new MenuItem(menu, SWT.PUSH);
		openInItem.setText(config.getLanguageText("VISITOR_OPENNEWWINDOWS"));
		final MenuItem copyLinkItem = new MenuItem(menu, SWT.PUSH);
		copyLinkItem.setText(config.getLanguageText("VISITOR_COPYLIKS"));
		final MenuItem copySelectedItem = new MenuItem(menu, SWT.PUSH);
		copySelectedItem.setText(config.getLanguageText("VISITOR_COPYSELECTS"));
		final MenuItem selectAllItem = new MenuItem(menu, SWT.PUSH);
		selectAllItem.setText(config.getLanguageText("VISITOR_SELECTALLCONTANT"));
		new MenuItem(menu, SWT.SEPARATOR);
		final MenuItem saveAsItem = new MenuItem(menu, SWT.PUSH);
		saveAsItem.setText(config.getLanguageText("VISITOR_SABETOFILE"));
		final MenuItem printItem = new MenuItem(menu, SWT.PUSH);
		printItem.setText(config.getLanguageText("VISITOR_PRINTLONTACT"));
        menu.addMenuListener(new MenuListener() {
        	        	@Override
        	public void menuShown(MenuEvent e) {
        		    try {
        				Thread.sleep(100);
        			}catch (Throwable e2) {}
        	}
        	@Override
        	public void menuHidden(MenuEvent e) {}
		});
		browser.setMenu(menu);
		bindBrowserMenuActions(browser,openInItem,copyLinkItem,copySelectedItem,selectAllItem,saveAsItem,printItem);
	}
    
    /**
     * Pages report menu state through their title. A title of the form "RC=a§b" enables the
     * open-in-window and copy-link items from field a, and copy-selection from field b. For
     * example, "RC=true§false" enables the first two and disables copy-selection. A single
     * SelectionAdapter serves all six items and tells them apart by source identity.
     */
    private static void  bindBrowserMenuActions(final Browser browser,final MenuItem openInItem,final MenuItem copyLinkItem,final MenuItem copySelectedItem, final MenuItem selectAllItem,final MenuItem saveAsItem,final MenuItem printItem){
		browser.addTitleListener(new TitleListener() {
			@Override
            public void changed(TitleEvent e) {//监听节点回调title;
				String rc = e.title;
				// Runs on every title change, before the title is checked for the RC= prefix.
				browser.execute("getSaveJson()");
				PrintInfoUtil.print("------------- e.title: "+e.title);
				if (!"".equals(rc) && rc.startsWith("RC=")) {
					// startsWith guarantees that indexOf returns 0 here, so this amounts to
					// dropping the first three characters.
					rc = rc.substring(rc.indexOf("RC=") + 3);
					// Fields are separated by the section sign (U+00A7). Fields after the second
					// are logged but otherwise ignored.
					String[] vs = rc.split("\u00a7");
					for (int i = 0; i < vs.length; i++) {
						String nw = vs[i];	
						PrintInfoUtil.print("--------------nw : "+nw );				
						if (i == 0) {
							openInItem.setEnabled(KSUtil.parseBoolean(nw));
							copyLinkItem.setEnabled(KSUtil.parseBoolean(nw));
						} else if (i == 1) {
							copySelectedItem.setEnabled(KSUtil.parseBoolean(nw));
						}
					}
				}
            }
        });
		SelectionAdapter selectionAdapter = new SelectionAdapter(){
			
			@Override
			public void widgetSelected(SelectionEvent event) {		
				if (event.getSource() == (openInItem)) {
					browser.execute("KSCMJS.openNewWindow()");					
				} else if (event.getSource() == (copyLinkItem)) {
					browser.execute("KSCMJS.copyLink()");
				}		
				else if (event.getSource() == (copySelectedItem)) {
					browser.execute("KSCMJS.copySelect()");
				}
				else if (event.getSource() == (selectAllItem)) {
					browser.execute("KSCMJS.selectAllContent()");
				}
				else if (event.getSource() == (saveAsItem)) {//保存网页
					  // Opens a save dialog filtered to .html and .htm. A null path means the user
					  // cancelled. The browser's current HTML is written as UTF-8, and any I/O
					  // error is discarded without notice.
					  FileDialog fileChooser = new FileDialog(browser.getShell(),SWT.SAVE);
					  fileChooser.setFilterExtensions(new String[] {"*.html","*.htm"});			  
					  String path = fileChooser.open();
					  if (path != null) {
						  File file = new File(path);	
						  try (FileOutputStream fos = new FileOutputStream(file)) {
							  fos.write(browser.getText().getBytes("UTF-8"));
						} catch (FileNotFoundException | UnsupportedEncodingException e1) {		
						} catch (IOException e1) {		
						}				  
					  }
				}
				else if (event.getSource() == (printItem)) {//打印
					browser.execute("KSCMJS.printContent()");
				}
			}
		};
		openInItem.addSelectionListener(selectionAdapter);
		copyLinkItem.addSelectionListener(selectionAdapter);
		copySelectedItem.addSelectionListener(selectionAdapter);
		selectAllItem.addSelectionListener(selectionAdapter);
		saveAsItem.addSelectionListener(selectionAdapter);
		printItem.addSelectionListener(selectionAdapter);
    }

	/**
	 * Does nothing for a null or disposed control or a null tip. The tip is applied only when the
	 * tooltip setting was on at class load.
	 */
	public static void setToolTip(Control ojections,String tip) {
		if(ojections==null || ojections.isDisposed() ){
			return;
		}
		if(tip==null){
			return;
		}
		if(tooltipEnabled){
			ojections.setToolTipText(tip);
		}
	}

	/**
	 * Walks the tree depth first and fills every descendant, but not the root composite itself.
	 * For a KsEnableVisibleComposit only visible children are filled, so hidden fields keep their
	 * old values.
	 */
	public static List<Control> fillControlValues(Composite ojections,Map<String, Object> attrMap) {
		List<Control> filters = new ArrayList<Control>();
		if(ojections==null || ojections.isDisposed() ){
			return filters;
		}
		if(ojections instanceof Composite){
			Control[] columns=null;
			if(ojections instanceof KsEnableVisibleComposit){
				columns=((KsEnableVisibleComposit)ojections).getVisibleChildren();
			}else{
				columns=ojections.getChildren();
			}
			for (Control column : columns) {
				fillControlValue(column,attrMap);
				if(column instanceof Composite){
					filters.addAll(fillControlValues((Composite)column,attrMap));
				}
			}
		}else{
			fillControlValue((Control)ojections,attrMap);
		}
		return filters;
	}
	
	/**
	 * Unlike fillControlValues, this returns early for a null or empty map and for a composite
	 * with no children, and it adds any non-null result of fillControlValue to the list.
	 */
	public static List<Control> fillControlValuesList(Composite ojections,Map<String, Object> attrMap) {
		List<Control> filters = new ArrayList<Control>();
		if(attrMap==null || attrMap.size()<1){
			return filters;
		}
		Control[] columns=null;
		if(ojections instanceof KsEnableVisibleComposit){
			columns=((KsEnableVisibleComposit)ojections).getVisibleChildren();
		}else{
			columns=ojections.getChildren();
		}
		if(columns==null || columns.length<1){
			return filters;
		}
		for (Control column : columns) {
			Control _co = fillControlValue(column,attrMap);
			if(column instanceof Composite){
				filters.addAll(fillControlValuesList((Composite)column,attrMap));
			}
			if (_co!=null) {
				filters.add(_co);
			}
		}
		return filters;
	}
	
	/**
	 * Looks up the control's "name" data in the map. A missing or null value becomes "", so the
	 * control is cleared. The type checks run in the order written, so a control matching several
	 * types takes the first branch. Unnamed controls and an empty map leave everything untouched.
	 */
	protected static Control fillControlValue(Control ojections, Map<String, Object> attrMap){
		if(attrMap!=null && attrMap.size()>=1){
			Object objName = ojections.getData("name");
			if(objName!=null){
				Object value = attrMap.get(objName);
				PrintInfoUtil.print("setValue: " + objName + " = " + value );
				if(value==null){
					value="";
				}
				PrintInfoUtil.print("-----KSCombo----value: " + (ojections instanceof KsCombo) );
				if(ojections instanceof Button){
					int style = ojections.getStyle();
					// Check and radio buttons both end in setCheckedByValue. For other buttons the
					// value is only stored as data.
					if((style&SWT.CHECK)>0){
						setCheckedByValue((Button)ojections, value);
					}else if((style&SWT.RADIO)>0){
						setButtonValue((Button)ojections, value);
					}else{
						ojections.setData("value", value);
					}
				}else if(ojections instanceof Text){
					((Text) ojections).setText(KSUtil.toStringSafe(value));
					// Data "value" is refreshed only if the control already had one. This matters
					// because collectControlValueValidated prefers data "value" over the typed
					// text.
					if(ojections.getData("value")!=null){
						ojections.setData("value", value);
					}
				}else if(ojections instanceof Label){
					// java.sql.Date extends java.util.Date, so it must be tested first to get a
					// date-only format instead of a date-time one.
					if(value instanceof java.sql.Date){
						value= KSUtil.formatDate((Date)value);
					}else if(value instanceof Date){
						value = KSUtil.formatDateTime((Date)value);
					}
					((Label) ojections).setText(KSUtil.toStringSafe(value));
				}else if(ojections instanceof Browser){
					((Browser) ojections).execute("setEditorContent(\""+StringEscapeUtils.escapeJavaScript(String.valueOf(value))+"\")");
				}else if(ojections instanceof CDateTime){ //日期时间控件是没有 setData("value", value)的
					// A Date is applied directly. A string is parsed as date-time, then as time.
					// If both fail, the raw text is handed to the widget, and "" clears the
					// selection.
					if(value instanceof Date){
						((CDateTime) ojections).setSelection((Date) value);
					}else if(!"".equals(value)){
						Date _value = KSUtil.parseDateTime(value.toString());
						if(_value==null){
							_value = KSUtil.parseTime(value.toString());
						}
						if(_value!=null){
							((CDateTime) ojections).setSelection(_value);
						}else{
							((CDateTime) ojections).setTextDateAndTime(value.toString(), true);
						}
					}else{
						((CDateTime) ojections).setSelection(null);
					}
				}else if (ojections instanceof KsCombo) {
					PrintInfoUtil.print("-----KSCombo----value: " + value );
					((KsCombo) ojections).setValue(value);
				}else if (ojections instanceof StyledText) {
					((StyledText) ojections).setText(KSUtil.toStringSafe(value));
				}else if (ojections instanceof Combo) {
					// Selects the item whose per-index data equals the value; see
					// selectComboByValue.
					selectComboByValue((Combo)ojections, value);
				}else{
					ojections.setData("value", value);
				}
			}
		}
		return null;
	}
	
	/**
	 * A zero-length selection at the text's length places the caret after the last character.
	 */
	public static void moveCaretToEnd(Text text){
		if(text==null || text.isDisposed()){
			return;
		}
		int _max = text.getText().length();
		text.setSelection(_max, _max);
	}
	
	public static void setButtonValue(Button button, Object value){
		setCheckedByValue(button, value);
	}
	
	@SuppressWarnings("unchecked")
	public static void setCheckedByValue(Button button, Object value){
		PrintInfoUtil.print("setCheckValue:"+button+" = " + value );
		if(value==null){
			value="";
		}
		Object defValue = button.getData("value");
		if(defValue==null){
			button.setSelection(KSUtil.parseBoolean(value.toString()));
		}else{
			if((defValue).equals(value) || ((defValue+"").equals(value+""))){
				button.setSelection(true);
			}else if(value instanceof Collection){
				button.setSelection(((Collection<Object>)value).contains(defValue));
			}else{
				button.setSelection(false);
			}
		}
	}
	
	/**
	 * Validation is always on; see validateControlTree.
	 */
	public static void validateControls(Control ojections,Map<String, Object> attrMap) throws KsValidateException {
		validateControlTree(ojections, attrMap, true);
	}
	
	/**
	 * Each recursion level has its own catch and its own final check. Errors gathered inside a
	 * nested composite are therefore shown as soon as that composite finishes. The resulting
	 * KsValidateException then reaches each parent's catch after the state has been cleared, so it
	 * is rethrown up to the caller.
	 */
	public static void validateControlTree(Control ojections,Map<String, Object> attrMap,boolean validate) throws KsValidateException {
		try {
			if(ojections instanceof Composite){
				Control[] columns = null;
				 if(ojections instanceof KsEnableVisibleComposit){
					  columns=((KsEnableVisibleComposit)ojections).getVisibleChildren();
				 }else{
					 columns=((Composite)ojections).getChildren();
				 }
				 for (Control column : columns) {
					collectControlValueValidated(column,attrMap,validate);
					if(column instanceof Composite){
					   validateControlTree((Composite)column,attrMap,validate);
					}
				}
			}else{
				collectControlValueValidated(ojections,attrMap,validate);
			}
		} catch (KsValidateException ve) {
			// Rethrows when there is nothing recorded to show, for example when validation is off
			// or the state was already cleared by a nested level.
			if(!validate || ValidateText.firstErrorControl==null || ValidateText.errorMessages.size()<=0){
				 throw ve;
			 }else{
				 showValidateErrors();
			 }				
		}
		// Blocking validators do not throw, so their failures only collect. They are reported here
		// once the walk of this level ends.
		if(validate && ValidateText.firstErrorControl!=null && ValidateText.errorMessages.size()>0){
			showValidateErrors();
		}
	}
	
	/**
	 * Joins the non-null messages with newlines and drops the trailing newline, so ["A", null,
	 * "B"] becomes "A\nB". The dialog opens on the first failing control's shell and focus moves
	 * to that control. The shared state is then cleared and a KsValidateException is always
	 * thrown, even when nothing was shown.
	 */
	private static void showValidateErrors(){
		try {
			if(ValidateText.firstErrorControl!=null && ValidateText.errorMessages.size()>0){
				StringBuilder msgs = new StringBuilder();
				for (String msg : ValidateText.errorMessages) {
					if(msg!=null){
						msgs.append(msg).append("\n");
					}
				}
				if(msgs.length()>0){
					msgs.deleteCharAt(msgs.length()-1);
					KSValidateDialog.show(ValidateText.firstErrorControl.getShell(), msgs.toString());
					try {
						ValidateText.firstErrorControl.setFocus();
					} catch (Exception e) {
						PrintInfoUtil.printError(e);
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
		}
		ValidateText.clearErrors();
		throw new KsValidateException();
	}
	
	/**
	 * Reads only the direct children, without recursing, and validates each one. A null map is
	 * replaced by a new HashMap. The map is returned only when no errors were recorded; otherwise
	 * showValidateErrors throws.
	 */
	public static Map<String,Object> collectControlValues(Composite ojections, Map<String, Object> valuesMap) {
		try {
			Control[] columns=null;
			 if(ojections instanceof KsEnableVisibleComposit){
				  columns=((KsEnableVisibleComposit)ojections).getVisibleChildren();
			 }else{
				 columns=ojections.getChildren();
			 }
			 if(valuesMap==null){
				 valuesMap = new HashMap<>();
			 }
			for (Control column : columns) {
				collectControlValue(column,valuesMap);
			}
		} catch (KsValidateException ve) {
			 if(ValidateText.firstErrorControl==null || ValidateText.errorMessages.size()<=0){
				 throw ve;
			 }else{
				 showValidateErrors();
			 }
		}
		if(ValidateText.firstErrorControl!=null && ValidateText.errorMessages.size()>0){
			showValidateErrors();
		}
		return valuesMap;
	}
		
	protected static void collectControlValue(Control co,Map<String, Object> mapValue) {
		collectControlValueValidated(co,mapValue,true);
	}
	
	@SuppressWarnings("unchecked")
	protected static void collectControlValueValidated(Control co,Map<String, Object> mapValue,boolean validate){
		PrintInfoUtil.print("name=" + co.getData("name") + ",co:" + co + ",validate:" + validate);
		String name = (String)co.getData("name");
		if(name!=null){
			if(validate){
				ValidateText validate2 = (ValidateText) co.getData("validate");
				if(validate2!=null){
					PrintInfoUtil.print("name=" + co.getData("name") + ",co:" + co + ",validate:" + validate);
					if(!validate2.validate(co)){
						PrintInfoUtil.print("name2=" + co.getData("name") + ",co:" + co + ",msg:" + validate2.getMessage());
						ValidateText.errorMessages.add(validate2.getMessage());
						if(ValidateText.firstErrorControl==null){
							ValidateText.firstErrorControl = co;
						}
						if(!KSUtil.isTrue(validate2.blocking)){
							throw new KsValidateException();
						}
					}
				}
			}
			Object _v = mapValue.get(name);
			Collection<Object> _cs = null;
			// An existing entry is turned into a collection so repeated names gather values. For
			// example, two checked boxes named "tags" with data "a" and "b" give "a" first and
			// then the list [a, b]. An entry that is already a collection is added to in place.
			if(_v!=null){
				if(_v instanceof Collection){
					_cs = (Collection<Object>)_v;
				}else{
					_cs = new ArrayList<Object>();
					_cs.add(_v);
				}
			}
			Object v = co.getData("value");
			// A Label without data "value" leaves the map untouched.
			if(co instanceof Label && v== null){
				return;
			}else if(co instanceof Button){
				Button button = (Button)co;
				// Without data "value", the selection state itself is stored as a Boolean. With
				// data "value", that value is stored only when the button is selected; an
				// unselected button yields null.
				if((co.getStyle()&(SWT.CHECK|SWT.RADIO))>0){
					boolean hasValue = button.getSelection();
					if(v==null){
						v = button.getSelection();
					}else{
						if(!hasValue){
							v =null;
						}
					}
				}
			}else if(co instanceof Text){
				if(v==null){
					v = ((Text) co).getText();
				}
			}else if(co instanceof Browser){
				try {
					v = ((Browser) co).evaluate("return getEditorContent()");
				} catch (SWTException swte) {
					return;
				}
			}else if (co instanceof CDateTime) {
				v = ((CDateTime) co).getText();
			}else if (co instanceof KsCombo) {
				v = ((KsCombo) co).getValue();
			}else if (co instanceof Combo) {
				Combo combo = (Combo)co;
				// A read-only combo yields the data stored under its selection index as a string
				// key. With no selection the key is "-1", which usually holds nothing. An editable
				// combo yields its typed text.
				if((combo.getStyle()&SWT.READ_ONLY)!=0){
					int index = combo.getSelectionIndex();
					v = combo.getData(index+"");
					PrintInfoUtil.print("comboName.getSelectionIndex():"+index+" = "+v);
				}else{
					v = combo.getText();
					PrintInfoUtil.print("comboName.getSelectionIndex():= "+v);
				}
			}
			// A null value is written only when the name has no earlier entry, so an unselected
			// button cannot wipe out a value already collected for the same name.
			if(v!=null){
				if(_cs!=null){
					_cs.add(v);
					mapValue.put(name, _cs);
				}else{
					mapValue.put(name, v);
				}
			}else{
				if(_cs==null){
					mapValue.put(name,null);
				}
			}
		}
	}
	
	/**
	 * Uses the same rules as collection, without a map or validation. Here a Label returns its
	 * data "value", and a Combo always reads data by selection index, whether or not it is
	 * read-only.
	 */
	public static Object getControlValue(Control co){
		Object v = co.getData("value");
		if(co instanceof Button){
			Button button = (Button)co;
			if((co.getStyle()&(SWT.CHECK|SWT.RADIO))>0){
				boolean hasValue = button.getSelection();
				if(v==null){
					v = button.getSelection();
				}else{
					if(!hasValue){
						v =null;
					}
				}
			}
		}else if(co instanceof Text){
			if(v==null){
				v = ((Text) co).getText();
			}
		}else if(co instanceof Browser){
			try {
				v = ((Browser) co).evaluate("return getEditorContent()");
			} catch (SWTException swte) {
				return null;
			}
		}else if (co instanceof CDateTime) {
			v = ((CDateTime) co).getText();
		}else if (co instanceof KsCombo) {
			v = ((KsCombo) co).getValue();
		}else if (co instanceof Combo) {
			Combo combo = (Combo)co;
			int index = combo.getSelectionIndex();
			v = combo.getData(index+"");
		}
		return v;
	}
	
	/**
	 * 给所有的孩子绑定变化事件
	 */
	public static void  bindChangeListeners(final Control ojections,final KsCommCommand command) {
		try {
			if(ojections instanceof Composite){
				Control[] columns = null;
				 if(ojections instanceof KsEnableVisibleComposit){
					  columns=((KsEnableVisibleComposit)ojections).getVisibleChildren();
				 }else{
					 columns=((Composite)ojections).getChildren();
				 }
				for (Control column : columns) {
					bindChangeListener(column,command);
					if(column instanceof Composite){
					   bindChangeListeners((Composite)column,command);
					}
				}
			}else{
				bindChangeListener(ojections,command);
			}
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
		}
	}
	
	/**
	 * The command is executed with a null argument on every change. Browser and CDateTime controls
	 * get no listener.
	 */
	public static void bindChangeListener(final Control co, final KsCommCommand command){
		if (co instanceof Button) {
			final Button button = (Button)co;
			if((co.getStyle()&(SWT.CHECK|SWT.RADIO))>0){
				button.addSelectionListener( new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						Button btn = (Button) event.widget;
						// && binds tighter than ||, so this reads as (radio and now deselected) or
						// checkbox. SWT sends selection events to both radios when a group
						// changes, so firing only on the deselected one runs the command once per
						// change.
						if ((btn.getStyle() & SWT.RADIO) > 0 && !btn.getSelection() || (btn.getStyle() & SWT.CHECK) > 0) {
							command.execute((Object) null);
						}
					}
				});
			}
		}else if (co instanceof Text) {
			final Text textName = (Text)co;
			textName.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					command.execute((Object) null);
				}
			});
		}else if (co instanceof Browser) {
			//富文本框暂不支持
		}else if (co instanceof CDateTime) {
			//时间控件暂不支持
		}else if (co instanceof KsCombo) {
			((KsCombo) co).addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent arg0) {
					command.execute((Object) null);
				}
			});
		}else if (co instanceof Combo) {
			((Combo)co).addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent arg0) {
					command.execute((Object) null);
				}
			});
		}
	}
	 
    /**
     * Considers only methods declared on the bean's own class, not inherited ones, whose names
     * start with "get". The key lowercases the fourth character, so getUserName becomes userName.
     * Getters that throw, or that need arguments, are logged and left out.
     */
    public static Map<String, Object> beanToMap(Object bean){
    	if(bean==null){
    		return null;
    	}
		Map<String, Object> map = new HashMap<String, Object>();
		Method[] methods=bean.getClass().getDeclaredMethods();
		if(methods!=null){
			for(int i=0;i<methods.length;i++){
				Method method=methods[i];
				String methodName=method.getName();
				if(methodName.startsWith("get")){
					String name=methodName.substring(3,4).toLowerCase()+methodName.substring(4);
					try {
						map.put(name, method.invoke(bean));
					} catch (Exception e) {
						PrintInfoUtil.printError(e);
					}
				}
			}
		}
		return map;
    }
    
    /**
     * Converts a collection value from the map into the argument a setter expects, used when the
     * setter rejects the collection as it is.
     */
    public interface Map2BeanListTranslate{
    	Object translate(Collection<?> list);
    }
    
    /**
     * Same as mapToBeanWithTranslate without a translator.
     */
    public static void mapToBean(Map<String, Object> properties, Object bean ){
    	mapToBeanWithTranslate(properties, bean, null);
    }
    
    /**
     * For each declared setter whose derived key is in the map, the raw value is passed first. If
     * that throws, a collection goes through the translator when one is given. Other non-null
     * values are rebuilt from their string form by convertValue. A second failure is ignored. For
     * example, setAge(Integer) receiving "42" fails first and then gets Integer "42" from the
     * String constructor.
     */
    public static void mapToBeanWithTranslate(Map<String, Object> properties, Object bean ,Map2BeanListTranslate map2bean){
		if(properties==null || properties.size()<1 || bean == null){
			return;
		}
		Method[] methods = bean.getClass().getDeclaredMethods();
		Set<String> vals = properties.keySet();
		for (Method method : methods) {
			String name=method.getName();
			if(name.startsWith("set")){
				String key = name.substring(3,4).toLowerCase()+name.substring(4);
				if(vals.contains(key)){
					try {
						method.invoke(bean, properties.get(key));
					} catch (Exception e) {
						Object _obj = properties.get(key);
						if(map2bean!=null && _obj instanceof Collection<?>){
							_obj = map2bean.translate((Collection<?>)_obj);
						}else if(_obj!=null){
							_obj = convertValue(method,properties.get(key).toString());
						}
						try {
							method.invoke(bean, _obj);  
						} catch (Exception e1) {
						}
					}
				}
			}
		}
    }
    
	/**
	 * Runs each declared getter of the first object's class on both objects and returns true at
	 * the first difference. Integer, Long and Boolean values are compared after null becomes 0 or
	 * false, and the second object's value may be a String that is parsed first. Other types
	 * compare by trimmed string form. Any exception, such as the objects being of different
	 * classes, returns false.
	 */
	public static boolean isDifferent(Object _mv,Object _bv){
    	if(_mv==null || _bv==null){
    		return false;
    	}
    	PrintInfoUtil.print("开始比较Form...");
		Method[] methods = _mv.getClass().getDeclaredMethods();
		String name;
		Object _v,v;
		try {
			for (Method method : methods) {
				name = method.getName();
				if(name.startsWith("get")){
					_v = method.invoke(_mv);
					v = method.invoke(_bv);
					PrintInfoUtil.print("name:"+name + ",bv:"+_v+",_mv:"+v+",type:"+method.getReturnType());
					if(method.getReturnType()==Integer.class){
						int iv = KSUtil.intValueOrZero((Integer)_v);
						int _iv = v instanceof String ?KSUtil.intValueOrZero(KSUtil.parseIntOrZero((String)v)):KSUtil.intValueOrZero((Integer)v);
						PrintInfoUtil.print("Integer res:"+(iv != _iv));
						if(iv != _iv){
							return true;
						}
					}else if(method.getReturnType()==Long.class){
						long lv = KSUtil.longValueOrZero((Long)_v);
						long _lv = v instanceof String?KSUtil.longValueOrZero(KSUtil.parseLong((String)v)):KSUtil.longValueOrZero((Long)v);
						PrintInfoUtil.print("Long res:"+(lv != _lv));
						if(lv != _lv){
							return true;
						}
					}else if(method.getReturnType()==Boolean.class){
						boolean bv = KSUtil.booleanValueOrFalse((Boolean) _v);
						boolean _bv2 = v instanceof String? KSUtil.booleanValueOrFalse(KSUtil.parseBooleanObject((String)v)):KSUtil.booleanValueOrFalse((Boolean)v);
						PrintInfoUtil.print("Boolean res:"+(bv != _bv2));
						if(bv != _bv2){
							return true;
						}
					}else{
						String sv = KSUtil.toStringSafe(_v);
						String _sv = KSUtil.toStringSafe(v);
						PrintInfoUtil.print("Object res:"+ !sv.equals(_sv));
						if(!sv.trim().equals(_sv.trim())){
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
			return false;
		}
		return false;
   }
    
	/**
	 * Same as differsFromMapWithTranslate without a translator.
	 */
	public static boolean differsFromMap(Map<String, Object> _mv, Object bv){
		return differsFromMapWithTranslate(_mv, bv, null);
	}
    /**
     * Checks only the getters whose derived key is present in the map. String map values are
     * parsed for Integer, Long and Boolean getters, so {"count":"7"} equals a getCount() of 7.
     * Other types compare by untrimmed string form. Any invocation failure returns false.
     */
    public static boolean differsFromMapWithTranslate(Map<String, Object> _mv, Object bv ,Map2BeanListTranslate map2bean){
    	if(_mv==null || _mv.size()<1 || bv == null){
    		return false;
    	}
		Method[] methods = bv.getClass().getDeclaredMethods();
		Set<String> _vs = _mv.keySet();
		for (Method method : methods) {
			String name=method.getName();
			if(name.startsWith("get")){
				String key = name.substring(3,4).toLowerCase()+name.substring(4);
				if(_vs.contains(key)){
					try {
						Object v = method.invoke(bv);
						Object _v = _mv.get(key);
						if(method.getReturnType()==Integer.class){
							int iv = KSUtil.intValueOrZero((Integer)v);
							int _iv = _v instanceof String?KSUtil.intValueOrZero(KSUtil.parseIntOrZero((String)_v)):KSUtil.intValueOrZero((Integer)_v);
							if(iv != _iv){
								return true;
							}
						}else if(method.getReturnType()==Long.class){
							long lv = KSUtil.longValueOrZero((Long) v);
							long _lv = _v instanceof String?KSUtil.longValueOrZero(KSUtil.parseLong((String)_v)):KSUtil.longValueOrZero((Long)_v);
							if(lv != _lv){
								return true;
							}
						}else if(method.getReturnType()==Boolean.class){
							boolean bv2 = KSUtil.booleanValueOrFalse((Boolean) v);
							boolean _bv = _v instanceof String? KSUtil.booleanValueOrFalse(KSUtil.parseBooleanObject((String)_v)):KSUtil.booleanValueOrFalse((Boolean)_v);
							if(bv2 != _bv){
								return true;
							}
						}else{
							String sv = KSUtil.toStringSafe(v);
							String _sv = KSUtil.toStringSafe(_v);
							PrintInfoUtil.print("key: "+key +" Object v: "+sv + ",_v: "+_sv+",res: "+!sv.equals(_sv));
							if(!sv.equals(_sv)){
								return true;
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.printError(e);
						return false;
					}
				}
			}
		}
		return false;
    }
    
    /**
     * Keys are reused as they are, and each value is replaced by BeanUtils.cloneBean, which builds
     * a new instance and copies its bean properties. A null map yields an empty map.
     */
    @SuppressWarnings("unchecked")
    public static <K,T> Map<K,T> cloneMap(Map<K,T> _v) throws Exception{
    	Map<K,T> map = new HashMap<K,T>();
    	if(_v==null){
    		return map;
    	}
    	Set<K> keys = _v.keySet();
    	for (K k : keys) {
			map.put(k, (T) BeanUtils.cloneBean(_v.get(k)));
		}
    	return map;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> List<T> cloneList(List<T> _v) throws Exception{
    	List<T> list = new ArrayList<T>();
    	if(_v==null){
    		return list;
    	}
    	Iterator<T> it = _v.iterator();
    	while (it.hasNext()) {
			T t = it.next();
			list.add((T) BeanUtils.cloneBean(t));
		}
    	return list;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> Set<T> cloneSet(Set<T> _v) throws Exception{
    	Set<T> set = new HashSet<T>();
    	if(_v==null){
    		return set;
    	}
    	Iterator<T> it = _v.iterator();
    	while (it.hasNext()) {
			T t = it.next();
			set.add((T) BeanUtils.cloneBean(t));
		}
    	return set;
    }
    
    /**
     * Only map1's keys are checked. isDifferent returns false when either side is null, so a key
     * missing from map2 does not count as a difference.
     */
    public static <T> boolean mapsDiffer(Map<?,T> map1, Map<?,T> map2){
    	Set<?> keys = map1.keySet();
    	for (Object k : keys) {
			if(isDifferent(map1.get(k), map2.get(k))){
				return true;
			}
		}
    	return false;
    }
    
    /**
     * Two null or two empty lists count as equal. Different sizes count as different. Otherwise
     * elements are compared pairwise with isDifferent.
     */
    public static <T> boolean listsDiffer(List<T> list1, List<T> list2){
    	if(list1==null || list2==null || (list1.size()==0 && list2.size()==0)){
    		return false;
    	}else if(list1.size()!=list2.size()){
    		return true;
    	}
    	for (int i = 0;i<list1.size();i++) {
			if(isDifferent(list1.get(i), list2.get(i))){
				return true;
			}
		}
    	return false;
    }
	
    /**
     * Chooses the conversion by the setter's first parameter type. Boolean is true only for "1" or
     * "true" in any case. Date tries three formats in turn. java.sql.Date uses only yyyy-MM-dd.
     * Any other type uses its String constructor, as Integer or Long have. A failed conversion
     * yields null.
     */
    private static Object convertValue(Method method, String value) {
    	Class<?> cls = method.getParameterTypes()[0];
        if (Boolean.class.equals(cls)) {
        	return ("1".equals(value)||"true".equalsIgnoreCase(value))?true:false;
        } else if (Date.class.equals(cls)) {
        	try {
				// SimpleDateFormat.parse may stop before the end of the text. The date-only
				// pattern would therefore accept a date-time string and drop its time, which is
				// why the longer patterns are tried first.
				return dateTimeFormat.parse(value);
			} catch (Exception e) {
			  try {
				  return chineseDateTimeFormat.parse(value);
			  } catch (ParseException e1) {
				  try {
					return dateFormat.parse(value);
				} catch (ParseException e2) {
				}
			  }
			}
        	return null;
        } else if (java.sql.Date.class.equals(cls)) {
        	try {
				return new java.sql.Date(dateFormat.parse(value).getTime());
			} catch (ParseException e) {
				return null;
			}
        } else {
        	try {
        		return cls.getConstructor(String.class).newInstance(value);
			} catch (Exception e) {}
        	return null;
        }
    }

	/**
	 * Shared by convertValue; these patterns are only parsed here, never used for formatting.
	 */
	private static SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat chineseDateTimeFormat=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	private static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Expands every ancestor first so the item is reachable, then selects it and scrolls it into
	 * view.
	 */
	public static void selectTreeItem(TreeItem item){
		if (item == null || item.isDisposed()) {
			return;
		}

		expandParents(item, true);

		item.getParent().select(item);	
		item.getParent().showSelection();
	}

	/**
	 * Recurses up to the root, stopping early at a disposed ancestor. Passing false collapses the
	 * same chain.
	 */
	public static void expandParents(TreeItem item, boolean expand) {
		TreeItem parentItem = item.getParentItem();
		if (parentItem == null || parentItem.isDisposed()) {
			return;
		} else {
			parentItem.setExpanded(expand);
			expandParents(parentItem, expand);
		}
	}
	
	/**
	 * Defers setFocus through asyncExec, so it runs after the current event has been handled.
	 */
	public static void focusControl(final Control control){
		if(control==null || control.isDisposed()){
			return;
		}
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				control.setFocus();
			}
		});
	}
	
	/**
	 * An optional first item with no data acts as a placeholder and shifts the later indices by
	 * one. Each enum constant is shown by its localized text and stored as data under its index
	 * string. With a placeholder, the first constant sits at index 1 under key "1". defaultValue
	 * is matched case-insensitively, and with no match index 0 stays selected.
	 */
	public static Combo createSearchCombo(Composite composite, int mode, String defaultValue, String _defaultText) {
		Combo searchCombo = ProjectGuiUtil.createCombo(composite);
		searchCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		int index = 0;
	
		int defaultIndex = 0;

		if (_defaultText != null) {
			searchCombo.add(_defaultText);
			index++;
		}
		
		CcConstant.Searchs[] searchsArray = CcConstant.Searchs.values();
		for (CcConstant.Searchs searchs : searchsArray) {	
			String comment  = KSUtil.nullToEmpty( searchs.name());
			searchCombo.add(config.getLanguageText(comment));
			searchCombo.setData(index + "", comment);
			if (comment.equalsIgnoreCase(defaultValue)) {
				defaultIndex = index;
			}
			index++;
		}

		searchCombo.select(defaultIndex);
		return searchCombo;
	}
	
	public static Combo createSfActionCombo(Composite composite, int mode, Integer defaultVlue, String _defaultText) {

		Combo searchCombo = ProjectGuiUtil.createCombo(composite);
		searchCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		int index = 0;
	
		int defaultIndex = 0;

		if (_defaultText != null) {
			searchCombo.add(_defaultText);
			index++;
		}
		
		// Moves warn2 to the second position of the list. baidu is then skipped, so the combo
		// index is counted separately from the list position.
		List<CcConstant.SfAction> sfActions = new ArrayList<CcConstant.SfAction>(Arrays.asList(CcConstant.SfAction.values()));
		sfActions.remove(CcConstant.SfAction.warn2);
		sfActions.add(1, CcConstant.SfAction.warn2);
		for (CcConstant.SfAction sfaction : sfActions) {	
			if(sfaction.equals(CcConstant.SfAction.baidu)) continue;
			int _actionType  =  sfaction.ordinal();

			searchCombo.add(config.getLanguageText("SPITECLICK_ACTION_" +  sfaction.name().toUpperCase()));
			// Stores the enum ordinal as data, so getComboValue returns an Integer for this combo.
			searchCombo.setData(index + "", _actionType);
			if (defaultVlue!=null && defaultVlue == _actionType) {
				defaultIndex = index;
			}
			index++;
		}

		searchCombo.select(defaultIndex);
		return searchCombo;
	}
	
	/**
	 * Selects the first index whose data equals the value. A null or "" value matches an item with
	 * null or "" data, such as a placeholder. If nothing matches, the current selection is left as
	 * it is.
	 */
	public static void selectComboByValue(Combo combo, Object value) {
		
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object _v = combo.getData(i + "");
			if( ((value==null||"".equals(value)) && (_v ==null || "".equals(_v))) || (value!=null && value.equals(_v))){
				combo.select(i);
				break;
			}
		}
	}
	
	/**
	 * Returns null when nothing is selected (index -1). Exceptions are swallowed.
	 */
	public static Object  getComboValue(Combo combo){
		int index = combo.getSelectionIndex();
		Object v = null;
		try {
			if (index >= 0) {
				v = combo.getData(index + "");
			}
		} catch (Exception e) { }
		return v;
	}
	
	 /**
	  * 加载控件的点击事件
	  * @param control
	  * @param listener
	  */
	public static void addClickListener(Control control,
			MouseClickListener listener) {
		control.addMouseListener(listener);
	}
	
	/**
	 * Calls onClick only when the mouse is released inside the control, so pressing and then
	 * dragging out cancels the click. A KsValidateException from onClick ends silently. Other
	 * exceptions are logged and shown in an error dialog on the control's shell.
	 */
	public abstract static class MouseClickListener extends MouseAdapter { 
		@Override
		public final void mouseUp(MouseEvent e) {
			boolean ok = false;
			Control control = null;
			try {
				control = (Control)e.widget;
				if(control==null || control.isDisposed()){
					return ;
				}
				//只有当鼠标的位置在控件的范围内，才执行
				/**
				 * 1、鼠标弹起的位置
				 * 2、这个事件是否跟这个控件绑定
				 */
				Rectangle bounds = control.getBounds();
				// getBounds is relative to the parent, while event coordinates are relative to the
				// control, so the origin is reset before comparing.
				bounds.x = 0;
				bounds.y = 0;
				// A release at exactly (0,0) is always accepted.
				if(bounds.contains(new Point(e.x, e.y)) || (e.x==0&&e.y==0) ){
					ok = true;
				}else{
					Control parent = control;
					while(true){
						//（1）取出父窗口
						if((parent=parent.getParent()) == null){
							break;
						}else{
							//（2）取出父窗口对应的所有鼠标事件(MouseListener--自己本身定义的事件)
							Listener[] listeners = parent.getListeners(SWT.MouseUp);
							//（3）判断鼠标的位置在不在控件的范围内
							bounds = parent.getBounds();
							bounds.x = 0;
							bounds.y = 0;
							if(bounds.contains(control.getDisplay().map(control, parent, e.x, e.y))){
								for (int i = 0; i < listeners.length; i++) {
									if(listeners[i]==this){
										ok = true;
										break;
									}
								}
								break;
							}
						}
					}
				}
				if(ok){
					this.onClick(e);
				}
			} catch (Exception e1) {
				if(e1 instanceof KsValidateException){
					return ;
				}
				PrintInfoUtil.printError(e1);
				if(control!=null && !control.isDisposed()){
					KSPromptDialog.openError(control.getShell(),e1);
				}
			}
		}
        public void onClick(MouseEvent e){}
	}
	
	/**
	 * Same as getComboValue, except that exceptions are logged.
	 */
	public static Object getComboValueLogged(Combo combo){
		int index = combo.getSelectionIndex();
		Object v = null;
		try {
			if (index >= 0) {
				v = combo.getData(index + "");
			}
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
		}
		return v;
	}
	/**
	 * 
	 * @param styledText
	 * @param color 设置关键字效果
	 * @param largeRegExp 设置正则表达式
	 * @param keyWords 关键字
	 * @return 关键字染色后的富文本控件
	 */
	public static StyledText highlightMatches(StyledText styledText, Color color, String largeRegExp, String keyWords) {
		Pattern x = Pattern.compile(largeRegExp);
		Matcher matcher = x.matcher(keyWords);
		while(matcher.find()) {
			StyleRange sr = new StyleRange();
			sr.start = matcher.start()+1;
			sr.length = matcher.end()-sr.start-1;
			sr.foreground = color;
			styledText.setStyleRange(sr);
		}
		return styledText;
	}
	
	//获取第一行的值
	@SuppressWarnings("unused")
	public static Object getFirstItemValue(KSTable table){
		Object objValue = null;
		try {
			KsTableItem[] columns = table.getSelectedItems();
			if(columns!=null && columns.length>0){
				KsTableItem column = columns[0];
				if(column!=null){
					objValue = column.getData("value");
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.printError(e);
		}
		return objValue;
	}
	
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	public static String joinFieldValues(KSTable table,String field){
		String text = null;
		if(table==null || KSUtil.isEmpty(field)) return text;
		try {
			List list = new ArrayList();
			KsTableItem[] columns = table.getTableItems();
			String getStr="get" + field.substring(0, 1).toUpperCase() + field.substring(1);
			PrintInfoUtil.print("  getStr : " + getStr);
			if(columns!=null && columns.length>0){
				for (KsTableItem column : columns) {
					Object objValue = column.getData("value");
					Method mth = objValue.getClass().getDeclaredMethod(getStr);
					Object result = mth.invoke(objValue);
					list.add(KSUtil.parseIntegerSafe(result));
				}
				text = KSUtil.listToString(list);
			}
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
		}
		return text;
	}
	
	/**
	 * A new Clipboard is created for each call and disposed in finally, so it is released even
	 * when setContents throws.
	 */
	public static void copyToClipboard(String content){
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			clipboard.setContents(new String[]{content}, new Transfer[]{TextTransfer.getInstance()});
		} finally {
			clipboard.dispose();
		}
	}
	

	/**
	 * Rebuilds the label from the item's data entries, with missing strings treated as "". In the
	 * separator mode, title "A", filter "x" and count "3" give "A x(3)", and the color defaults to
	 * black. MODE_FILTER gives "A (3)". MODE_SEARCH prefixes a star when "ifsearch" is true. Any
	 * other mode changes nothing.
	 */
	public static void updateTreeItemText(TreeItem item,int mode) {
		if(item==null || item.isDisposed()){
			return;
		}
		String title = KSUtil.nullToEmpty((String) item.getData("text"));
		String color = (String) item.getData("color");
		switch(mode){
		case STYLE_SEPARATOR_FLAG:
			String filter = KSUtil.nullToEmpty((String) item.getData("filter"));
			String scount = KSUtil.nullToEmpty((String) item.getData("count"));
			item.setText(title+" "+filter+"("+scount+")");
			item.setForeground(resourceManager.getColor(KSUtil.isEmpty(color)?"#000000":color));
			break;
		case MODE_FILTER:
			String count = KSUtil.nullToEmpty((String) item.getData("count"));
			item.setText(title+" ("+count+")");
			break;
		case MODE_SEARCH:
			if(KSUtil.isTrue((Boolean) item.getData("ifsearch"))){
				title = "★"+title;
			}
			String message = KSUtil.nullToEmpty((String) item.getData("message"));
			String waittext = KSUtil.nullToEmpty((String) item.getData("waittext"));
			item.setText(title+" "+message+" "+waittext);
			item.setForeground(resourceManager.getColor(KSUtil.isEmpty(color)?"#000000":color));
			break;
		default:
			break;
		}
	}
	
	  //移除所有监听
	  public static void removeListeners(Combo conbroser,int eventlister,Listener[] listenerlist){
	      if(listenerlist!=null){
	    	  for(Listener listener:listenerlist){
	    		  conbroser.removeListener(eventlister, listener);
	    	  }
	      }
	  }
	
/**
 * Maps the codes 1, 2, 3, 4 and 6 to localized status texts. A null code is treated as 4. Any
 * other code, including 5, returns "".
 */
public static String getStatusText(Integer io){
		
		if (io == null){
			io = 4;  //离线的
		}
	
		String t = "";
		switch (io){
			case 1:
				t =  config.getLanguageText("STATUSTYPE_ONLINE");
				break;
			case 2:
				t = config.getLanguageText("STATUSTYPE_BUSY");
				break;
			case 3:
				t = config.getLanguageText("STATUSTYPE_LEAVE");
				break;
			case 4:
				t = config.getLanguageText("STATUSTYPE_OFFLINE");
				break;
			case 6:
				t = config.getLanguageText("STATUSTYPE_DIALOG");
				break;
			default:
				break;
		}
		return t;
	}

	/**
	 * 处理文本框和StyledText组件焦点事件获取
	 */
	public static FocusListener createPlaceholderFocusListener(final String placeHolder) {
		return new FocusListener() {
			@Override
			public void focusGained(final FocusEvent e) {
				final Widget widget = e.widget;
				if (widget instanceof StyledText) {
					final StyledText st = (StyledText) widget;
					if (placeHolder.equals(st.getText())) {
						st.setText("");
						st.setForeground(resourceManager.getColor("#000000"));
					}
				} else {
					final Text text = (Text) widget;
					if (placeHolder.equals(text.getText())) {
						text.setText("");
						text.setForeground(resourceManager.getColor("#000000"));
					}
				}
			}

			@Override
			public void focusLost(final FocusEvent e) {
				final Widget widget = e.widget;
				if (widget instanceof StyledText) {
					final StyledText st = (StyledText) widget;
					if (StringUtils.isEmpty(st.getText()) || placeHolder.equals(st.getText())) {
						st.setText(placeHolder);
						st.setForeground(resourceManager.getColor("#727070"));
					}
				} else {
					final Text text = (Text) widget;
					if (StringUtils.isEmpty(text.getText()) || placeHolder.equals(text.getText())) {
						text.setText(placeHolder);
						text.setForeground(resourceManager.getColor("#727070"));
					}
				}
			}
		};
	} 
	
	/**
	 * 控件校验器，校验失败的信息与第一个出错的控件被统一收集
	 */
	public abstract static class ValidateText {
		//为true时校验失败后继续收集其他控件的错误，否则立即中断
		protected Boolean blocking;
		/**
		 * Static and shared by every validator and every form. It is emptied only when
		 * showValidateErrors calls clearErrors.
		 */
		private static List<String> errorMessages = new ArrayList<>();
		/**
		 * The first control that failed since the last clear; its shell hosts the error dialog and
		 * it receives focus.
		 */
		private static Control firstErrorControl;

		public ValidateText() {}

		public ValidateText(Boolean blocking) {
			this.blocking = blocking;
		}

		/**
		 * Returns false on failure. getMessage is read right after a failure and added to the
		 * shared list.
		 */
		public abstract boolean validate(Control control);

		public abstract String getMessage();

		/**
		 * Returns this, so the call can be chained onto a constructor.
		 */
		public ValidateText setBlocking(Boolean blocking) {
			this.blocking = blocking;
			return this;
		}

		private static void clearErrors() {
			errorMessages.clear();
			firstErrorControl = null;
		}
	}
	
}
