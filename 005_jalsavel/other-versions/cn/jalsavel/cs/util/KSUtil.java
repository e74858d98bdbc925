/*
 * Collects static helpers for an SWT desktop client: placing and sizing shells, building combos,
 * parsing and formatting dates and durations, converting and escaping strings, building SQL column
 * lists, and cutting window regions. The combo builders store each entry's backing value with
 * setData under that entry's index written as text, so the value for index n sits under key "n".
 * Several helpers read shared singletons. BizConfig supplies language text and the current
 * language, and LocalSourceCtrl's memory service supplies sites, customers and licensed services.
 * The only mutable static state is the lazily created shared Timer and the millisecond/counter
 * pair behind nextUniqueId.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.view.KSPromptDialog;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * 软件通用的方法
 */
public class KSUtil{

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 将弹出窗口置于主屏中间
	 * @param shell
	 */
	public static void centerOnPrimaryMonitor(Shell shell) {
		// Returns early on a null or disposed shell, since reading bounds from a disposed SWT
		// widget throws.
		if (shell == null || shell.isDisposed())
			return;
		
		//获取主屏幕分辨率
		Monitor primary = Display.getDefault().getPrimaryMonitor();
		// Only the monitor's width and height are used, not its x/y origin, so centring is
		// measured from the display origin; e.g. a 1920x1080 monitor and a 400x300 shell give
		// location (760, 390).
		Rectangle bounds = primary.getBounds();
		int width = bounds.width;
		int height = bounds.height;
		shell.setLocation(width/2 - (shell.getBounds().width/2),height/2 - (shell.getBounds().height/2));
	}
	
	/**
	 * 将弹出窗口置于右下角
	 * @param shell
	 */
	public static void moveToBottomRight(Shell shell){
		// Uses the display client area and the shell's preferred size, leaving 15 px on the right
		// and 25 px at the bottom; e.g. client area 1920x1040 and preferred size 300x200 give
		// (1605, 815).
		int displayWidth = shell.getDisplay().getClientArea().width;
		int displayHeight = shell.getDisplay().getClientArea().height;
		
		Point pt = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		int shellWidth = pt.x;
		int shellHeight = pt.y;
		
		int locateShellX = (displayWidth - shellWidth - 15);
		int locateShellY = (displayHeight - shellHeight - 25);
		
		// Clamping to 0 keeps a shell larger than the client area at the top-left edge instead of
		// off screen.
		if (locateShellX < 0)
			locateShellX = 0;
		if (locateShellY < 0)
			locateShellY = 0;
			
		// The shell is resized to its preferred size before it is moved, then laid out so its
		// children fit the new size.
		shell.setSize(shellWidth, shellHeight);
		shell.setLocation(locateShellX, locateShellY);
		shell.layout();
	}
	
	/**
	 * 触发一个组件的事件
	 */
	public static void notifyListeners(Control control,int eventType){
		if(control == null || control.isDisposed())
			return;
		// Listeners are invoked directly in registration order with a minimal Event that carries
		// only type and widget; every other Event field stays at its default zero or null.
		Listener[] selectListeners = control.getListeners(eventType);
		
		if(selectListeners != null && selectListeners.length > 0){
			Event event = new Event();
			event.type = eventType;
			event.widget = control;
			
			for(int i=0;i<selectListeners.length;i++)
				selectListeners[i].handleEvent(event);
		}
	}
	
	/**
	 * 显示对号或者打叉符号
	 * @param vist
	 * @return
	 */
	public static String toCheckSymbol(Boolean vist){
		// Null counts as false, so only a true value gives the check mark.
		if(vist != null && vist){
			return "√"; // 对号
		}else{
			return "×"; // 打叉
		}
	}
	public static boolean parseBoolean(String str){
		if(str == null){
			return false;
		}
		// The Boolean string constructor yields true only for "true" in any letter case and does
		// not throw, so every other string, such as "yes" or "1", returns false.
		try {
			return new Boolean(str);
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isTrue(Boolean f){
		if(f == null || !f){
			return false;
		}else{
			return true;
		}
	}
	
	public static boolean isEmpty(String str){
		if(str == null || str.length() == 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 将Shell窗口(调整为最佳大小)置于正中
	 * @param shell
	 */
	public static void centerShell(Shell shell) {
		// Sizes the shell to its preferred size, then hands placement to centerShellWithSize.
		Point pt = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		centerShellWithSize(shell, pt.x, pt.y);
	}
	
	/**
	 * 将Shell窗口调整大小以后置于正中
	 */
	public static void centerShellWithSize(Shell shell,int width,int height){
		// Centring uses the display client area; e.g. a client area of 1920x1040 and a size of
		// 400x300 give (760, 370).
		int displayWidth = shell.getDisplay().getClientArea().width;
		int displayHeight = shell.getDisplay().getClientArea().height;
		
		int locateShellX = (displayWidth - width)/2;
		int locateShellY = (displayHeight - height)/2;
		
		// A shell larger than the area would get a negative offset, so it is pinned to the
		// top-left corner.
		if(locateShellX < 0) locateShellX = 0;
		if(locateShellY < 0) locateShellY = 0;
		
		shell.setSize(width, height);
		shell.setLocation(locateShellX, locateShellY);
		shell.layout();
	}
	
	/**
     * 分解日期
     * @param date
     * @return
     */
    public static Date parseDateTime(String date){
    	if(date == null || "".equals(date)){
    		return null;
    	}
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls into the next year instead of failing. Text after a full match is ignored, and
            // any parse failure leaves d null.
            d = dateformat.parse(date);
        } catch (Exception e) {
        }
        return d;
    }
    
    /**
     * 分解时间
     * @param date
     * @return
     */
    public static Date parseTime(String date){
    	// Unlike parseDateTime there is no empty check, but null or unparsable input is caught and
    	// returns null. The parsed Date falls on the formatter's default epoch day.
    	SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm:ss");
    	Date d = null;
    	try {
    		d = dateformat.parse(date);
    	} catch (Exception e) {
    	}
    	return d;
    }
    
    /**
     * Null or empty input returns null before any parse. An invalid pattern throws from the
     * constructor, outside the try, so that exception propagates.
     */
    public static Date parseNonEmptyDate(String date,String pattern){
    	SimpleDateFormat dateformat = new SimpleDateFormat(pattern);
    	Date d = null;
    	try {
    		if(isNotEmpty(date)){
    			d = dateformat.parse(date);
    		}
    	} catch (Exception e) {
    	}
    	return d;
    }
  
    /**
     * 按照yyyy-MM-dd的格式，将日期转换成String
     * @return
     */
    	public static String formatDate(Date d){
    		// Only the date part is printed; the time of day in d is dropped.
    		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    		return df.format(d);
    	}
    	
    /**
     * 日期计算，天数加n，返回yyyy-MM-dd 00:00:00格式
     * @param strDate 基准日期
     * @param days 需要加的天数
     * @return
     */
    public static String addDaysToDate(String strDate,int days){
    	// strDate must parse as yyyy-MM-dd. The digits in the output pattern are copied literally,
    	// so the time always prints as 00:00:00. E.g. adding 3 days to the 30th of a 31-day month
    	// lands on the 2nd of the next month.
    	Calendar c=Calendar.getInstance();
    	c.setTime(parseDate(strDate));
    	c.add(Calendar.DAY_OF_MONTH, days);//加天数
    	return (new SimpleDateFormat("yyyy-MM-dd 00:00:00")).format(c.getTime());
    }
    
    public static String addMonthsToDate(String strDate,int months){
    	Calendar c=Calendar.getInstance();
    	// Calendar clamps the day when the target month is shorter, so the 31st plus one month
    	// ends on that month's last day.
    	c.setTime(parseDate(strDate));
    	c.add(Calendar.MONTH, months);//加月数
    	return (new SimpleDateFormat("yyyy-MM-dd 00:00:00")).format(c.getTime());
    }

    /**
     * 计算指定日期与今天的天数
     * @param date
     * @return
     */
    public static int daysFromNow(Date date){
    	int workDays = -1;
    	if(date != null){
    		Date today = new Date();
    		// The millisecond difference is divided by 86,400,000 with integer division, which
    		// truncates toward zero. A date 36 hours ahead gives 1 and one 36 hours back gives -1,
    		// because the time of day on both sides counts.
    		workDays = Integer.parseInt(String.valueOf((date.getTime() - today.getTime())/(24 * 60 * 60 * 1000))) ;
    	}
    	return workDays;
    }
    
    /**
     * 以当天时间为基准，根据传入的天数参数计算X天前或后的日期
     * 为负数则向前计算，为正数则向后计算
     * @param offset  天数,通常为负整数
     * @return 格式为“yyyy-MM-dd”的日期String
     */
    public static String dateOffsetDays(int offset) {
        // The current time of day is kept while shifting, but only the date part is printed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
    
    /**
     * 以当天为基准，根据传入的月数参数计算X月前或后的第一天日期
     * 为负数则向前计算，为正数则向后计算
     * @param offset  月数
     * @return 格式为“yyyy-MM-01”的日期String
     */
    public static String monthStartOffset(int offset) {
        Calendar c = Calendar.getInstance();
        // The 01 in the pattern is literal, so the printed day is always 01. Adding months clamps
        // an overlong day to the month's end first, so the month shown is the shifted one.
        c.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-01").format(c.getTime());
    }
    
    /**
     * 计算当天日期
     * @return 格式为“yyyy-MM-dd”的日期String
     */
    public static String today() {
        Calendar c = Calendar.getInstance();
        // Adding 0 days changes nothing; the result is today's date.
        c.add(Calendar.DATE, 0);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * 传入秒数转换成指定对于语言的描述文本
     * @param seconds 秒数
     * @return
     */
    public static String formatSeconds(Integer seconds){
    	// Null maps to null; any other value is widened to Long and formatted by formatDuration.
    	if(seconds == null){
    		return null;
    	}
    	return formatDuration(Long.valueOf(seconds));
    }
    
    /**
     * 传入秒数转换成指定对于语言的描述文本
     * @param value 秒数
     * @return
     */
    public static String formatDuration(Long value){
    	BizConfig bizConfig = BizConfig.getInstance();
    	if(value == null){
    		return null;
    	}
    	String str = "";
    	// The sign is dropped first, so -90 and 90 format the same.
    	value = Math.abs(value);
    	// The local named hour holds 86400, the seconds in a day, and minute holds 3600, the
    	// seconds in an hour. The day part is printed only when at least one full day exists.
    	long second = 60;
    	long minute = second * 60;
    	long hour = minute * 24;
    	long tem = 0,hour_,minute_,second_;
    	hour_ = value/hour;
    	if(hour_ > 0){
    		str += hour_+bizConfig.getLanguageText("BASE_DAY")+"　";
    	}
    	// Worked case: 90061 seconds gives 1 day. 90061 % 86400 = 3661 gives 1 hour, and 90061 %
    	// 3600 = 61 gives 1 minute and 1 second. The result is 1, the day text, a full-width
    	// space, then 01 hour text 01 minute text 01 second text.
    	tem = value % hour;
    	hour_ = tem/minute;
    	tem = value % minute;
    	minute_ = tem / second;
    	second_ = tem % second;
    	// Hours, minutes and seconds are zero-padded to two digits; days are not.
    	str += (hour_ < 10) ? "0"+ hour_ : hour_;
    	str += bizConfig.getLanguageText("BASE_HOUR")+((minute_ < 10) ? "0" + minute_ : minute_)+bizConfig.getLanguageText("BASE_MINUTE");
    	str += (second_ < 10) ? "0" +second_ : second_;
    	str += bizConfig.getLanguageText("BASE_SECOND");
    	return str;
    }

    /**
     * 根据输入日期得到所在月
     * @param date
     * @return
     */
	public static String yearMonthOf(String date) {
		// Returns null when the input does not parse as yyyy-MM-dd.
		String yearMonthStr = null;
		Date d = parseDate(date);
		if (d != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
			yearMonthStr = df.format(d);
		}
		return yearMonthStr;
	}
	
	/**
	 * 解析并获取日期，格式为 yyyy-MM-dd
	 * @param date
	 * @return
	 */
	public static Date parseDate(String date) {
		// Null input makes parse throw, and the catch turns that into a null result, the same as
		// for unparsable text.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = dateformat.parse(date);
		} catch (Exception e) {
		}
		return d;
	}
    
	/**
	 * 根据匹配获取日期，脏数据可能导致获取失败
	 * 依次尝试 yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm, yyyy-MM-dd HH, yyyy-MM-dd,
	 * 最后按 HH:mm:ss 解析
	 */
	public static Date parseDateFlexible(String datatime) {
		// Surrounding whitespace is removed first, so a padded time such as " 12:30:00 " still
		// reaches a clean HH:mm:ss attempt.
		datatime = StringUtils.trimToNull(datatime);
		String fullFormat = "yyyy-MM-dd HH:mm:ss";
		String formatString = fullFormat;
		int index = 16;
		while (true) {
			// The first attempt uses the full pattern. Each failure then takes a shorter prefix of it:
			// index 16, 13 and 10 give "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH" and "yyyy-MM-dd". Once
			// index drops below 10 the input is tried as HH:mm:ss. Null input fails every parse and
			// ends as null from parseTime.
			try {
				return new SimpleDateFormat(formatString).parse(datatime);
			} catch (Exception e) {
				if (index >= 10) {
					formatString = fullFormat.substring(0, index);
					index = index - 3;
				} else {
					return parseTime(datatime);
				}
			}
		}
	}
	
	public static Date parseDateWithPattern(String date,String format){
		// Both the text and the pattern are trimmed, and either being blank returns null. A
		// pattern SimpleDateFormat rejects throws from the constructor outside the try.
		date = StringUtils.trimToNull(date);
		format = StringUtils.trimToNull(format);
		if(date == null || format == null){
			return null;
		}
	    SimpleDateFormat dateformat = new SimpleDateFormat(format);
	    Date d = null;
		try {
			d = dateformat.parse(date);
		} catch (Exception e) {
		}
		return d;
	}
	
	public static String reformatDate(String datatime,String format){
		if(datatime == null){
			return "";
		}
		// If the text does not parse as yyyy-MM-dd HH:mm:ss, d is null and format throws. The same
		// happens for a null or invalid pattern. In either case the catch returns the input
		// unchanged, so a date-only string comes back as it was.
		Date d = parseDateTime(datatime);
		try {
			datatime = new SimpleDateFormat(format).format(d);
		} catch (Exception e) {
		}
		return datatime;
	}

	/**
     * 以当天为基准，根据传入的天数参数计算X天前或后的日期
     * 为负数则向前计算，为正数则向后计算
     * @param offset  天数,通常为负整数
     * @return 格式为yyyy-MM-dd HH:mm:ss
     */
    public static String dateTimeOffsetDays(int offset) {
        // Keeps the current time of day, unlike addDaysToDate, which prints midnight.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /**
     * 根据开始月和结束月，得到中间经过的所有月份
     * @param start 格式必须是yyyy-MM
     * @param end 格式必须是yyyy-MM
     * @return String[]
     * @throws ParseException
     */
	public static String[] listMonthsBetween(String start, String end) throws ParseException {
		// Both bounds must be yyyy-MM with month 01–12; anything else yields an empty array rather
		// than an exception.
		String regex = "\\d{4}" + "-" + "(([0][1-9])|([1][012]))";
		if (!start.matches(regex) || !end.matches(regex)) {
			return new String[] {};
		}
		List<String> monthsList = new ArrayList<String>();
		// Both strings have the fixed yyyy-MM shape, so string order equals chronological order,
		// and compareTo can detect and swap reversed bounds.
		if (start.compareTo(end) > 0) {
			String tmp = start;
			start = end;
			end = tmp;
		}

		String current = start;
		// Walks forward one month at a time until current passes end, so November through the
		// following February yields four entries.
		while (current.compareTo(start) >= 0 && current.compareTo(end) <= 0) {
			monthsList.add(current);
			//下一个月
			String[] yearMonth = current.split("-");
			int year = Integer.valueOf(yearMonth[0]);
			int month = Integer.valueOf(yearMonth[1]);
			month++;
			if (month > 12) {
				month = 1;
				year++;
			}

			// Months below 10 are zero-padded so current keeps the yyyy-MM shape that the
			// compareTo test relies on.
			if (month < 10)
				current = year + "-" + "0" + month;
			else
				current = year + "-" + month;
		}
		String[] monthArray = new String[monthsList.size()];
		for (int i = 0; i < monthArray.length; i++) {
			monthArray[i] = monthsList.get(i);
		}
		return monthArray;
	}
	
	/**
	 * 获取给定时间的下一月的第一天零点0分0秒
	 * @param date,为空，返回null
	 * @return String   格式"yyyy-MM-01 00:00:00"
	 */
	public static String nextMonthStart(Date date) {
		if (date == null)
			return null;
		// A copy is moved to the first of its month and then one month on, so December moves to
		// January of the next year. The day is then printed as a literal 01.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		return (new SimpleDateFormat("yyyy-MM-01 00:00:00")).format(c.getTime());
	}
	
	/**
	 * 判断字符串不为空
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}
	
	/**
	 * 将null字符串转换为空字符串
	 * @param str
	 * @return
	 */
	public static String nullToEmpty(String str){
		if(str == null){
			return "";
		}else{
			return str;
		}
	}
	
	/**
	 * 将对象转换为字符串，null转换为空字符串
	 * @param obj
	 * @return
	 */
	public static String toStringSafe(Object obj){
		if(obj == null){
			return "";
		}else{
			return obj.toString();
		}
	}
	
	/**
	 * 去除空字符串
	 * @param src
	 * @return
	 */
	public static String trimToNull(String src){
		if(src == null){
			return null;
		}
		// Whitespace-only input becomes null, e.g. "  " gives null and " a " gives "a".
		src = src.trim();
		if(src.length() < 1){
			src = null;
		}
		return src;
	}
	
	public static Integer parseIntegerSafe(Object src){
		Integer ret = null;
		try {
			if(src != null){
				// Any object is turned into text and trimmed, so Integer 5, Long 5 and " 5 " all
				// give 5. Non-numeric text and values beyond int range are caught and return null.
				String str = src + "";
				ret = new Integer(str.trim());
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * 将Integer转换为int型
	 * @param value
	 * @return
	 */
	public static int intValueOrZero(Integer value){
		if(value == null){
			return 0;
		}else{
			return value;
		}
	}
	
	/**
	 * 转换字符串为int
	 * @param str
	 * @return
	 */
	public static int parseIntOrZero(String str){
		int i = 0;
		try {
			// Null input throws on trim and is caught like non-numeric text, returning 0.
			i = (new Integer(str.trim()));
		} catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * 日期对象转为毫秒；
	 * @param d
	 * @return
	 */
	public static long timeMillis(Date d){
		if(d == null){
			return 0;
		}else{
			return d.getTime();
		}
	}
	
	/**
	 * 将Long转换为long
	 * @param value
	 * @return
	 */
	public static long longValueOrZero(Long value){
		return (value == null?0:value);
	}
	
	/**
	 * 将字符串换成LONG类型数据
	 * @param str
	 * @return
	 */
	public static Long parseLong(String str){
		Long i = null;
		try {
			// Null or non-numeric text is caught and returns null, not 0 as in parseIntOrZero.
			i = (new Long(str.trim()));
		} catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * 将Boolean转换为boolean
	 * @param value
	 * @return
	 */
	public static boolean booleanValueOrFalse(Boolean value){
		return (value == null?false:value);
	}
	
	/**
	 * 转换字符串为Boolean
	 * @param str
	 * @return
	 */
	public static Boolean parseBooleanObject(String str){
		Boolean value = null;
		// Null and empty input are preset to false, and for null the trim then throws so the catch
		// keeps that false. Every non-null string reaches the constructor, which does not throw,
		// so the result is never null.
		if(str == null || "".equals(str)){
			value = false;
		}
		try {
			value = (new Boolean(str.trim()));
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * 将双引号转换为单引号
	 * @param str
	 * @return
	 */
	public static String sanitizeQuotes(String str){
		if(str == null){
			return "";
		}
		// Double quotes become single quotes, then each backslash is doubled, and CR and LF each
		// become a space. E.g. the text a"b\c with one backslash becomes a'b\\c with two.
		str = str.replaceAll("\"", "'");
		return str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", " ").replaceAll("\n", " "); 
	}
	
	public static String escapeJavaString(String str){
		if(str == null){
			return "";
		}
		PrintInfoUtil.print("=11html:  " + str);
		// Backslashes are doubled first; otherwise the backslashes inserted for CR, LF and quotes
		// would be doubled as well. CR and LF become the two-character sequences \r and \n, and a
		// double quote gains a preceding backslash.
		str = str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n").replaceAll("\"", "\\\\\"");
		PrintInfoUtil.print("=====================================================================================");
		PrintInfoUtil.print("=22html:  " + str);
		return str; 
	}

	/**
	 * 解析16进制的颜色代码
	 */
	public static RGB parseHexColor(String hexString) {
		// Accepts only the exact #RRGGBB form; anything else, including null or a short #RGB,
		// gives black. Non-hex characters in the right shape make Integer.valueOf throw
		// NumberFormatException. E.g. #0AFF00 gives RGB(10, 255, 0).
		if (hexString != null && hexString.startsWith("#") && hexString.length() == 7)
			return new RGB(parseHexByte(hexString.substring(1, 3)), parseHexByte(hexString.substring(3, 5)), parseHexByte(hexString.substring(5, 7)));
		return new RGB(0, 0, 0);
	}

	private static int parseHexByte(String s) {
		return Integer.valueOf(s, 16).intValue();
	}

	/**
	 * 转换为16进制的颜色代码
	 */
	public static String toHexColor(RGB rgb) {
		// Null is treated as black, giving #000000.
		if (rgb == null)
			rgb = new RGB(0, 0, 0);
		String r = toHexByte(rgb.red);
		String g = toHexByte(rgb.green);
		String b = toHexByte(rgb.blue);
		return "#" + r + g + b;
	}

	private static String toHexByte(int i) {
		// Single hex digits are padded and the result is upper-cased, so 10 becomes 0A.
		String rs = Integer.toHexString(i);
		if (rs.length() == 1)
			rs = "0" + rs;
		rs = rs.toUpperCase();
		return rs;
	}
	
	public static Combo createLanguageCombo(Composite parent,String lang){
		// These overloads default span to 1 and add no empty entry.
		return createLanguageCombo(parent, lang, 1, null);
	}
	
	public static Combo createLanguageCombo(Composite parent,String lang,int span){
		return createLanguageCombo(parent, lang, span, null);
	}
	
	/**
	 * 创建语言下拉选择框组件
	 * @param parent
	 * @return
	 */
	public static Combo createLanguageCombo(Composite parent,String lang,int span,String nullText){
		// Each language value is stored with setData under its entry index as text, and an
		// optional empty entry at index 0 carries null, so a selection index maps back to a value.
		Combo languageCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		GridData styleGrid = new GridData();
		styleGrid.horizontalSpan = span;
		languageCombo.setLayoutData(styleGrid);
		languageCombo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		int i = 0,selectIndex = 0;
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getLocalMemoryService();
		if(isNotEmpty(nullText)){
			languageCombo.add(nullText);
			languageCombo.setData(i+"",null);
			i ++ ;
		}
		for(LanguageType t: LanguageType.values()){
			String langType = t.getValue();
			// zh_TW and en are listed only when the matching increment service is present. Skipped
			// languages do not advance i, so data keys stay equal to combo indices.
			if("zh_TW".equals(langType) && !localMemoryService.hasIncrementService(IncrementServices.AF_OC_LANG_ZH_TW.name())){
				continue;
			}
			if("en".equals(langType) && !localMemoryService.hasIncrementService(IncrementServices.AF_OC_LANG_EN.name())){
				continue;
			}
			// selectIndex takes the latest index, in enumeration order, that matches either the
			// configured language or lang. With no match it stays 0, which is the empty entry when
			// nullText is given.
			if(BizConfig.getInstance().getLanguage().equals(langType) ){
				selectIndex = i;
			}
			languageCombo.add(t.getName());
			languageCombo.setData(i+"",langType);
			
			if(langType.equals(lang))
				selectIndex = i;
			i = i+1;
		}
		languageCombo.select(selectIndex);
		return languageCombo;
	}
	
	public static Combo createSiteCombo(Composite parent){
		return createSiteCombo(parent,1);
	}
	
	public static Combo createSiteCombo(Composite parent,int span){
		return createSiteCombo(parent,span,null);
	}
	
	/**
	 * 创建网站下拉选择框组件
	 * @param parent
	 * @return
	 */
	public static Combo createSiteCombo(Composite parent,int span,String nullText){
		// Returns null, not an empty combo, when the memory service is missing or holds no sites;
		// no widget is created in those cases.
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getLocalMemoryService();
		int i = 0;
		Combo siteCombo= null;
		if(localMemoryService != null){
			List<McCompanySiteInfoForm>  siteInfo= localMemoryService.getSiteInfoList();
			PrintInfoUtil.print("--------------siteInfo: " + siteInfo);
            if( siteInfo == null || siteInfo.size()<1){
            	return null;
            }
			siteCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
			siteCombo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			GridData styleGrid = new GridData();
			styleGrid.horizontalSpan = span;
			// Site combos get a width hint of 120 px; the customer combos below use 140.
			styleGrid.widthHint = 120;
			siteCombo.setLayoutData(styleGrid);
            if(siteCombo == null || siteCombo.isDisposed()){
            	return null;
            }
            // A site whose add or setData throws is skipped without advancing i, so data keys stay
            // equal to combo indices.
            for(McCompanySiteInfoForm form : siteInfo){
            	try {
            		siteCombo.add(form.getSiteName());
            		siteCombo.setData(i + "", form.getSiteId());
            		i++;
				} catch (Exception e) {
				}
            }
            // Here the empty entry is appended after the sites, not placed first as in the
            // language and customer combos, and i is its index.
            if(isNotEmpty(nullText)){
            	siteCombo.add(nullText);
            	siteCombo.setData(i+"",null);
            }
		 }

            
		if(siteCombo == null){
			return null;
		}
		if(isNotEmpty(nullText)){
			// With nullText the trailing empty entry at index i is preselected; otherwise the
			// first site is.
			siteCombo.select(i);
		}else{
			siteCombo.select(0);
		}
		PrintInfoUtil.print("---combo--: " + siteCombo);
		return siteCombo;
	}
	
	public static Combo createCustomerCombo(Composite parent){
		return createCustomerCombo(parent,1);
	}
	
	public static Combo createCustomerCombo(Composite parent,int span){
		return createCustomerCombo(parent,span,null);
	}
	
	/**
	 * 创建客服下拉选择框组件
	 * @param parent
	 * @return
	 */
	public static Combo createCustomerCombo(Composite parent,int span,String nullText){
		// Creates a read-only bordered combo with a white background, then fillCustomerCombo lays
		// it out and fills it.
		Combo combo = new Combo(parent,SWT.BORDER | SWT.READ_ONLY);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		return fillCustomerCombo(combo, span, nullText);
	}
	
	/**
	* 在指定文本框中填写当前客服
	* @param parent
	* @return
	*/
	public static Combo createCurrentCustomerCombo(Composite parent,int span,String nullText){
		// Same setup as createCustomerCombo, but filled only with the memory service's current
		// customer.
		Combo combo = new Combo(parent,SWT.BORDER | SWT.READ_ONLY);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		return fillCurrentCustomerCombo(combo, span, nullText);
	}
	
	public static Combo createReadOnlyCustomerCombo(Composite parent){
		// Uses only the BORDER style and fills the combo with all customers, span 1 and no empty
		// entry.
		Combo combo = new Combo(parent,SWT.BORDER);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		return fillCustomerCombo(combo, 1, null);
	}
	
	public static Combo fillCustomerCombo(Combo combo,int span,String nullText)
    {
		GridData styleGrid = new GridData();
		styleGrid.horizontalSpan = span;
		styleGrid.widthHint = 140;
		combo.setLayoutData(styleGrid);
		if(combo == null || combo.isDisposed()){
        	return null;
        }
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getLocalMemoryService();
		List<PcCustomerInfo>  customerInfo = localMemoryService.getCustomerInfoList();
        // A missing or empty customer list returns the combo unfilled, without even the empty
        // entry.
        if( customerInfo == null || customerInfo.size()<1){
        	return combo;
        }
         int i = 0;
        // The optional empty entry goes first with null data, so the final select(0) picks it when
        // present and otherwise the first customer.
        if(isNotEmpty(nullText)){
        	combo.add(nullText);
        	combo.setData(i+"",null);
        	i++;
        }
        for(PcCustomerInfo form : customerInfo){
        	// Customers whose add or setData throws are skipped without advancing i, keeping keys
        	// aligned with indices.
        	try {
        		combo.add(form.getNickName());
        		combo.setData(i + "", form.getCustomerId());
        		i++;
			} catch (Exception e) {
			}
        }
        combo.select(0);
        return combo;
    }
	
	public static Combo fillCurrentCustomerCombo(Combo combo,int span,String nullText)
    {
		GridData styleGrid = new GridData();
		styleGrid.horizontalSpan = span;
		styleGrid.widthHint = 140;
		combo.setLayoutData(styleGrid);
		if(combo == null || combo.isDisposed()){
	    	return null;
	    }
	     int i = 0;
	    if(isNotEmpty(nullText)){
	    	combo.add(nullText);
	    	combo.setData(i+"",null);
	    	i++;
	    }
	    LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getLocalMemoryService();
	    // Only the current customer is added after the optional empty entry. Its key is i, which
	    // is 1 when nullText was given and 0 otherwise, and the current customer must be non-null.
	    PcCustomerInfo customerInfo = localMemoryService.getCurrentCustomerInfo();
	    combo.add(customerInfo.getNickName());
	    combo.setData(i+"",customerInfo.getCustomerId());
	    combo.select(0);
	    return combo;
    }
	
	public static GridLayout createZeroMarginGridLayout(int numColumns){
		return createZeroMarginGridLayout(numColumns,false);
	}
	
	public static GridLayout createZeroMarginGridLayout(int numColumns,boolean makeColumnsEqualWidth){
		// All margins and spacing are zeroed, so children touch each other and the parent's edges.
		GridLayout gridLayout = new GridLayout(numColumns,makeColumnsEqualWidth);
		
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0; 
        gridLayout.verticalSpacing = 0; 
		return gridLayout;
	}
	
	/**
	 * 得到一个文件名的后缀名
	 * @param fileName 文件名
	 * @return 后缀名
	 */
	public static String fileExtension(String fileName){
		// Returns the extension with its dot: report.txt gives .txt and a.tar.gz gives .gz. A name
		// with no dot or ending in a dot gives an empty string.
		if(fileName != null && fileName.length() > 0){
			int x = fileName.lastIndexOf('.');
			if(x > -1 && x < fileName.length()-1)
				return fileName.substring(x);
		}
		return "";
	}
	
	/**
	 * Created on first use by getTimer and reused afterwards; nothing in this class cancels it.
	 */
	private static Timer sharedTimer;
	
	/**
	 * 返回共享的Timer定时器实例
	 */
	public static synchronized Timer getTimer() {
		// Created lazily under the class lock, so concurrent first callers share one instance. A
		// Timer runs every scheduled task one after another on its single non-daemon thread, so a
		// slow task delays the others.
		if (sharedTimer == null)
			sharedTimer = new Timer("allTimer") {
			};
		return sharedTimer;
	}
	
	/**
	 * The millisecond of the previous nextUniqueId call, and how many later calls fell in that
	 * same millisecond.
	 */
	private static Long lastTimeMillis = null;
	private static Integer sameMillisCounter = 0;

	public static String nextUniqueId() {
		// An id is the current millis followed by the counter. Two calls in millisecond 1000 give
		// 10000 and 10001, and the counter resets to 0 when the clock moves on.
		Long nowTimeMillis = System.currentTimeMillis();
		if (nowTimeMillis.equals(lastTimeMillis))
			sameMillisCounter++;
		else {
			sameMillisCounter = 0;
			lastTimeMillis = nowTimeMillis;
		}
		return nowTimeMillis + "" + sameMillisCounter;
	}
	
	/**
	 * 计算开始时间和结束时间之间的秒数。
	 */
	public static long secondsBetween(java.util.Date startDate, java.util.Date endDate) {
		// Both dates must be non-null. Integer division truncates toward zero, so 1999 ms gives 1
		// and a reversed pair gives a negative count.
		long startTime = startDate.getTime();
		long endTime = endDate.getTime();
		return (endTime - startTime) / 1000;
	}
    
	public static String formatDateTime(java.util.Date date) {
		if (date == null)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	public static String formatShortTimestamp(java.util.Date date) {
	    if (date == null)
	            return null;
	    // Compact twelve-digit form with a two-digit year and no separators.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	    return sdf.format(date);
	}
    
    public static String escapePropertyValue(String str, boolean escapeSpace) {
		if (str == null)
			return "";
		int len = str.length();
		// Reserves room for every character to double. If len * 2 overflows int, the negative size
		// is replaced by Integer.MAX_VALUE.
		int bufLen = len * 2;
		if (bufLen < 0) {
			bufLen = Integer.MAX_VALUE;
		}
		StringBuffer outBuffer = new StringBuffer(bufLen);

		for (int x = 0; x < len; x++) {
			char aChar = str.charAt(x);
			// Handle common case first, selecting largest block that
			// avoids the specials below
			if ((aChar > 61) && (aChar < 127)) {
				// Backslash is the only special character inside the 62–126 range, so on this fast
				// path it alone is doubled.
				if (aChar == '\\') {
					outBuffer.append('\\');
					outBuffer.append('\\');
					continue;
				}
				outBuffer.append(aChar);
				continue;
			}
			switch (aChar) {
			case ' ':
				// A space is escaped only when it leads the string or escapeSpace is set, so " a
				// b" gives "\ a b".
				if (x == 0 || escapeSpace)
					outBuffer.append('\\');
				outBuffer.append(' ');
				break;
			case '\t':
				outBuffer.append('\\');
				outBuffer.append('t');
				break;
			case '\n':
				outBuffer.append('\\');
				outBuffer.append('n');
				break;
			case '\r':
				outBuffer.append('\\');
				outBuffer.append('r');
				break;
			case '\f':
				outBuffer.append('\\');
				outBuffer.append('f');
				break;
			// In java.util.Properties text, = and : separate keys from values and # and ! start
			// comments, so these four are escaped with a backslash.
			case '=': // Fall through
			case ':': // Fall through
			case '#': // Fall through
			case '!':
				outBuffer.append('\\');
				outBuffer.append(aChar);
				break;

			default:
				if ((aChar < 0x0020) || (aChar > 0x007e)) {
					outBuffer.append('\\');
					outBuffer.append('u');
					outBuffer.append(toHexDigit((aChar >> 12) & 0xF));
					outBuffer.append(toHexDigit((aChar >> 8) & 0xF));
					outBuffer.append(toHexDigit((aChar >> 4) & 0xF));
					outBuffer.append(toHexDigit((aChar) & 0xF));
				} else {
					outBuffer.append(aChar);
				}
			}
		}
		return outBuffer.toString();

	}
	private static char toHexDigit(int digit) {
		// Masking to the low nibble keeps the index within 0–15.
		return HEX_DIGITS[digit & 0xF];
	}
	
	/**
	 * 将一个逗号分隔符的ID字符串转为SQL需要的语法
	 * 比如：1,2,3转为("1","2","3")
	 * @param ids
	 * @return
	 */
	public static String toQuotedList(String ids){
		StringBuilder sql = new StringBuilder();
		sql.append("(");
		if(ids != null){
			// Pieces are quoted without trimming, so 1,2,3 gives ("1","2","3") and "1, 2" keeps
			// the space inside the quotes. Null gives (), an empty string gives (""), and split
			// drops trailing empty pieces, so "1,2," gives ("1","2").
			String[] idList = ids.split(",");
			int count = idList.length;
			int i = 0;
			for(String id : idList){
				sql.append('"' + id + '"');
				i ++;
				if(i < count)
					sql.append(',');
			}
		}
		sql.append(")");
		return sql.toString();
	}
	
	/**
	 * 占位符格式化，从0开始
	 * 比如："{0}, {1}, {0}".format("a","b") 为 "a, b, a".
	 * @param format 模板
	 * @param args 填入的参数
	 * @return 格式化后的结果
	 */
	public static String formatTemplate(String format, String... args){
		// Placeholders are handled in argument order, and every occurrence of {i} is replaced. An
		// index absent from the template is skipped, and a null argument becomes empty text.
		for (int i = 0; i < args.length; i++){
			if (format.indexOf("{" + i + "}") < 0){
				continue;
			}
			String arg = args[i];
			if (arg == null)
				arg = "";
			// quoteReplacement keeps $ and backslashes in the argument literal. Later indexes run
			// on the already replaced text, so an argument containing {1} inserted for {0} is
			// itself replaced in the next pass.
			format = format.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(arg));
		}
		return format;
	}
	
	/**
	 * 验证日期合法性，yyyy-MM-dd格式
	 * @param s
	 * @return
	 */
	public static boolean isValidDate(String s) {  
	    // Needs four year digits and one or two digits each for month and day, so single-digit
	    // months and days pass the shape check.
	    Pattern p = Pattern.compile("\\d{4}+[-]\\d{1,2}+[-]\\d{1,2}+");//正则表达式   
	    Matcher m = p.matcher(s);//正则匹配   
	    if (m.matches() == false) {  
	        return false;  
	    } else {  
	        String[] temp = s.split("-");  
	        int y = Integer.valueOf(temp[0]);  
	        // Only years 2001 through 9999 are accepted; an earlier year falls to the last false.
	        if (y > 2000 && y <= 9999) {  
	            int m2 = Integer.valueOf(temp[1]);  
	            int d = Integer.valueOf(temp[2]);  
	            if (m2 >= 1 && m2 <= 12) {  
	                // Index 0 is unused so the month number indexes the table directly. February's
	                // slot is set to 28 or 29 from isLeapYear before any lookup.
	                int[] day = {0,31,-1,31,30,31,30,31,31,30,31,30,31};  
	                if (KSUtil.isLeapYear(y)) {  
	                    day[2] = 29;  
	                } else {  
	                        day[2] = 28;  
	                }  
	                int maxDay = day[m2];  
	                if (d >= 1 && d <= maxDay){  
	                    return true;  
	                } else {  
	                    return false;  
	                }  
	        } else {  
	            // This false covers a month outside 1–12.
	            return false;  
	        }  
	    } else {  
	         return false;  
	    }  
	}  
	}
	private static boolean isLeapYear(int y) {  
	    // && binds tighter than ||, so this reads (divisible by 4 and not by 100) or divisible by
	    // 400: 1900 is not a leap year, while 2000 and 2024 are.
	    boolean isleap = (y % 4 == 0) && (y % 100 != 0) || (y % 400 == 0);  // 整百年能被400整除的是闰年
        return isleap;
	}  
	
	/**
	 * 从字符串中获取a标签的href
	 * @param content
	 * @return
	 */
	public static String extractHref(String content) {
		String tagstart = "<a href=";
		if(content == null) return "";
		// The first <a href= occurrence is skipped, and end is the second one. The text after the
		// second occurrence up to the next space is returned, quotes included. Fewer than two
		// occurrences, or no space after the second, gives an empty string.
		int start = content.indexOf(tagstart);
		if (start == -1)
			return "";
		int end = content.indexOf(tagstart,start+tagstart.length());
		if (end == -1)
			return "";
		int max = content.indexOf(" " , end+tagstart.length()) ;
		if (max == -1 || max < end+tagstart.length())
			return "";
		return KSUtil.nullToEmpty(content.substring(end+tagstart.length(), max));
	}
	
	public static int toInt(Object num){
		// Integer and Long are converted directly, a Long keeping only its low 32 bits. Any other
		// non-String type makes the cast throw ClassCastException, and unparsable text gives 0.
		if(num == null) return 0;
		if(num instanceof Integer){
			return (Integer)num;
		}else if(num instanceof Long){
			return ((Long)num).intValue();
		}
		String str = (String)num;
		int result = 0;
		try {
			result = Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	/**
	 * 通过反射获取某个类的所有的字段，并拼装成SQL的查询语句，采用别名本身（要加双引号）;
	 * @param cls,待查询出来的类
	 * @param alias,待查询出来的别名
	 * @param exclude,待查询出来的类中要排除的字段
	 * @return 返回一个字符串，类似与“a,b,c”这种格式
	 */
	public static String buildSelectColumns(Class<?> cls, String alias,
			String[] exclude,CcDialogQualitySetForm form) {
		StringBuffer ret = new StringBuffer();
		// getDeclaredFields lists only this class's own fields, not inherited ones, in no
		// guaranteed order. serialVersionUID and names in exclude are skipped, and other static
		// fields are included.
		Field[] fields = cls.getDeclaredFields();
		for (Field f : fields) {
			String name = f.getName();
			if ("serialVersionUID".equals(name))
				continue;
			if (exclude != null) {
				boolean isExclude = false;
				for (String _exclude : exclude) {
					if (name.equals(_exclude)) {
						isExclude = true;
						break;
					}
				}
				if (isExclude)
					continue;
			}
			// A comma goes before every kept column except the first.
			if (ret.length() > 0)
				ret.append(",");
			
			// With a form, dialogType becomes a CASE over csSendNum and visitorSendNum. The first
			// WHEN that holds wins, tried in the order better, good, normal, then any positive
			// count on both sides. Rows with no match keep their stored dialogType. This
			// expression carries no alias prefix.
			if("dialogType".equals(name) && form != null){
				/** 会话质检等级
				 * dt_d_b = 最佳会话, dt_d_g = 良好会话, dt_d_n = 一般会话, dt_d_o = 其他会话
				 * */
				int normalCs = KSUtil.intValueOrZero(form.getNormalCs());
				// Null thresholds count as 0 through intValueOrZero, and the numbers are written
				// straight into the SQL text.
				int normalCus = KSUtil.intValueOrZero(form.getNormalCus());
				
				int goodCs = KSUtil.intValueOrZero(form.getGoodCs());
				int goodCus = KSUtil.intValueOrZero(form.getGoodCus());
				
				int betterCs = KSUtil.intValueOrZero(form.getBetterCs());
				int betterCus = KSUtil.intValueOrZero(form.getBetterCus());
				
				ret.append(" case ").append(
							" when \"csSendNum\">" + betterCus + " and \"visitorSendNum\">" + betterCs + " then '" + "dt_d_b" + "'"
						).append(
							" when \"csSendNum\">" + goodCus + " and \"visitorSendNum\">" + goodCs + " then '" + "dt_d_g" + "'"
						).append(
							" when \"csSendNum\">" + normalCus + " and \"visitorSendNum\">" + normalCs + " then '" + "dt_d_n" + "'"
						).append(
								" when \"csSendNum\">" + 0 + " and \"visitorSendNum\">" + 0 + " then '" + "dt_d_o" + "'"
						).append(
							" else \"dialogType\" "
				).append(" end as \"dialogType\"");
			}else{
				// With a non-empty alias each column becomes "alias"."field". Double-quoted
				// identifiers keep their letter case in SQL.
				if (!isEmpty(alias))
					ret.append("\"").append(alias).append("\"").append(".");
				ret.append("\"").append(name).append("\"");
			}
		}
		return ret.toString();
	}
	
	public static String buildSelectColumns(Class<?> cls, String alias,
			String[] exclude) {
		// Builds the same column list as the form overload, without the dialogType expression.
		StringBuffer ret = new StringBuffer();
		Field[] fields = cls.getDeclaredFields();
		for (Field f : fields) {
			String name = f.getName();
			if ("serialVersionUID".equals(name))
				continue;
			if (exclude != null) {
				boolean isExclude = false;
				for (String _exclude : exclude) {
					if (name.equals(_exclude)) {
						isExclude = true;
						break;
					}
				}
				if (isExclude)
					continue;
			}
			
			if (ret.length() > 0)
				ret.append(",");
			if (!isEmpty(alias))
				ret.append("\"").append(alias).append("\"").append(".");
			ret.append("\"").append(name).append("\"");
		}
		return ret.toString();
	}
	
	/**
	 * 显示未选中记录提示信息
	 * @param shell
	 */
	public static void showNoSelectError(Shell shell){
		if(shell == null){
			return;
		}
		// Shows the localized ERR_NOSELECT text in an error dialog owned by shell.
		KSPromptDialog.openError(shell, BizConfig.getInstance().getLanguageText("ERR_NOSELECT"));
	}
    
    /**
	 * list转化string
	 * @param list
	 * @return
	 */
	public static String listToString(List<?> list){
		return listToString(list,",");
	}
	
	public static String listToString(List<?> list,String placeholder){
		PrintInfoUtil.print("把list转换成string list:" + list);
		if(list == null){
			return "";
		}
		// Null elements become empty text through toStringSafe, and the separator goes only
		// between elements: [a, null, b] with "," gives "a,,b". A null list gives an empty string.
		StringBuffer resultBuffer = new StringBuffer();
		int size = list.size();
		for(int i = 0;i < size;i ++ ){
			String str = KSUtil.toStringSafe(list.get(i));
			if(i < size - 1){
				resultBuffer.append(str).append(placeholder);
			}else{
				resultBuffer.append(str);
			}
		}
		PrintInfoUtil.print("把list转换成string string:" + resultBuffer);
		return resultBuffer.toString();
	}
	
	/**
	 * string转化list
	 * @param str
	 * @return
	 */
	public static List<String> splitToStringList(String str){
		return splitToStringList(str,",");
	}
	
	private static List<String> splitToStringList(String str,String placeholder){
		PrintInfoUtil.print("把string转换成list string:" + str);
		// placeholder is a regular expression for String.split, and str must not be null. Empty
		// pieces are dropped, so a,,b gives [a, b].
		String[] tempArray = str.split(placeholder);
		List<String> listRet = new ArrayList<String>();
		for(String temp : tempArray){
			if(temp.length() > 0){
				listRet.add(String.valueOf(temp));
			}
		}
		PrintInfoUtil.print("把string转换成list list:" + listRet);
		return listRet;
	}
	
	/**
	 * string转化list
	 * @param str
	 * @return
	 */
	public static List<Integer> splitToIntegerList(String str){
		return splitToIntegerList(str,",");
	}
	
	public static List<Integer> splitToIntegerList(String str,String placeholder){
		PrintInfoUtil.print("把string转换成list string:" + str);
		// Empty or null input returns an empty list. A non-numeric or padded piece such as " 2"
		// makes Integer.valueOf throw NumberFormatException.
		if(isEmpty(str)){
			return new ArrayList<Integer>();
		}
		String[] tempArray = str.split(placeholder);
		List<Integer> listRet = new ArrayList<Integer>();
		for(String temp : tempArray){
			if(temp.length() > 0){
				listRet.add(Integer.valueOf(temp));
			}
		}
		PrintInfoUtil.print("把string转换成list list:" + listRet);
		return listRet;
	}
	
    /**
     * 如果为个位数，在数字的最前面添加0
     * @param i
     * @return
     */
	public static String padTwoDigits(int i) {
		// Values below 10 gain one leading zero, so 7 gives 07 and 12 stays 12.
		if (i < 10) {
			return "0" + i;
		} else {
			return i + "";
		}
	}
	
	/**
	 * 获取不同状态的颜色值
	 * @param status
	 * @return
	 */
	public static String statusColor(Integer status){
		// Null maps to null, while unknown codes map to an empty string; codes 2 and 3 share the
		// same green.
		if(status == null){
			return null;
		}
		String color = "";
		switch (status) {
			case 1:
				color = "#0000FF";
				break;
			case 2:
				color = "#5c931b";
				break;
			case 3:
				color = "#5c931b";
				break;
			case 4:
				color = "#808182";
				break;
			default:
				break;
		}
		return color;
	}
	
	/**
	 * 判断对象数组stringArr中是否有元素包含scnString,忽略大小写
	 * @param stringArr 对象数组
	 * @param scnString  查找的关键字
	 * @return
	 */
	public static boolean containsAnyIgnoreCase(String scnString,String[] stringArr){
		if(stringArr == null || stringArr.length == 0 || scnString == null){
			return false;
		}
		// Both sides are upper-cased and trimmed, and the test is whether an element contains
		// scnString. A blank scnString matches any element, and elements must not be null.
		scnString = scnString.toUpperCase().trim();
		for(String str : stringArr){
			if(str.toUpperCase().trim().indexOf(scnString) >= 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断字符串中是否包含子字符串数组中的内容,忽略大小写
	 * @param keywords 子字符串数组
	 * @param scnString 查找的关键字
	 * @return
	 */
	public static boolean stringContainsAny(String[] keywords,String scnString){
		if(keywords == null || keywords.length == 0 || scnString == null){
			return false;
		}
		// The reverse of containsAnyIgnoreCase: scnString is searched for each keyword, so a blank
		// keyword matches every string.
		scnString = scnString.toUpperCase().trim();
		for(String str : keywords){
			if(scnString.indexOf(str.toUpperCase().trim()) >= 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 查找包含关键字
	 * @param keywords
	 * @param scnStringArr
	 * @return
	 */
	public static boolean anyStringMatches(String[] keywords,String[] scnStringArr){
		// Returns true as soon as one string contains a keyword; a null array gives false.
		if(scnStringArr == null){
			return false;
		}
		for(String scnString : scnStringArr){
			if(stringContainsAny(keywords,scnString)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断一个字符串,是否在指定的子字符串数组中都没有出现过
	 * @param keywords 子字符串数组
	 * @param scnString 目标字符串
	 */
	public static boolean stringContainsNone(String[] keywords,String scnString){
		// Null or empty keywords and a null target return false, not true, so an empty keyword
		// list never counts as excluded.
		if(keywords == null || keywords.length == 0 || scnString == null){
			return false;
		}
		scnString = scnString.toUpperCase().trim();
		for(String str : keywords){
			if(scnString.indexOf(str.toUpperCase().trim()) >= 0){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 是否在指定的字符串数组中未出现过
	 * @param keywords 字符串数组
	 * @param scnStringArr 目标字符串数组
	 * @return
	 */
	public static boolean allStringsExcluded(String[] keywords,String[] scnStringArr){
		// Every string must be free of every keyword. A null array gives false and an empty one
		// gives true. A null element fails through stringContainsNone's null check.
		if(scnStringArr == null){
			return false;
		}
		for(String scnString : scnStringArr){
			if(!stringContainsNone(keywords,scnString)){
				return false;
			}
		}
		return true;
	}
	
	public static void copyFile(File srcFile,File desFile) throws Exception {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(srcFile);
			outputStream = new FileOutputStream(desFile);
			
			// Copies in 1 KB chunks, writing only the c bytes actually read. Any failure is
			// rethrown as a plain Exception without the original cause.
			byte[] b = new byte[1024];
			int c;
			while ((c = inputStream.read(b)) != -1) {
				outputStream.write(b, 0, c);
			}
		} catch (Exception e) {
			throw new Exception("------复制文件错误码-----");
		}finally{
			// Each stream is closed in its own try, so a failing input close still lets the output
			// close; close errors are dropped.
			try {
				if(inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
			}
			try {
				if(outputStream != null){
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 返回搜索引擎的描述信息(图标/描述名称)
	 * @param engineName 搜索引擎类型
	 * @return
	 */
	public static String[] searchEngineInfo(Integer engineName) {
		String iconImage = "";
		String engineDesc = "";
		// engineName must not be null, because the switch unboxes it. 0 and any unlisted number
		// share the unknown icon and description.
		switch (engineName) {
			case 1:
				iconImage = "images/icons/searchicon_baidu.ico";
				engineDesc = "baidu";
				break;
			case 2:
				iconImage = "images/icons/searchicon_soso.ico";
				engineDesc = "soso";
				break;
			case 3:
				iconImage = "images/icons/searchicon_google.ico";
				engineDesc = "google";
				break;
			case 4:
				iconImage = "images/icons/searchicon_yahoo.ico";
				engineDesc = "yahoo";
				break;
			case 5:
				iconImage = "images/icons/searchicon_zhongsou.png";
				engineDesc = "zhongsou";
				break;
			case 6:
				iconImage = "images/icons/searchicon_sogou.ico";
				engineDesc = "sogou";
				break;
			case 7:
				iconImage = "images/icons/searchicon_gougou.png";
				engineDesc = "gougou";
				break;
			case 8:
				iconImage = "images/icons/searchicon_bing.ico";
				engineDesc = "bing";
				break;
			case 9:
				iconImage = "images/icons/searchicon_youdao.png";
				engineDesc = "youdao";
				break;
			case 10:
				iconImage = "images/icons/searchicon_goojje.png";
				engineDesc = "goojje";
				break;
			case 11:
				iconImage = "images/icons/searchicon_lycos.png";
				engineDesc = "lycos";
				break;
			case 12:
				iconImage = "images/icons/searchicon_alltheweb.ico";
				engineDesc = "alltheweb";
				break;
			case 13:
				iconImage = "images/icons/searchicon_360.png";
				engineDesc = "360";
				break;
			case 0:
			default:
				iconImage = "images/icons/searchicon_unknow.png";
				engineDesc = "unknow";
				break;
		}
		return new String[]{iconImage,engineDesc};
	}
	
	/**
	 * 返回来源方式的描述信息(图标/描述名称)
	 * @param sourceType
	 * @return
	 */
	public static String[] sourceTypeInfo(Integer sourceType){
		String sourceTypeImage = "";
		String sourceTypeDesc = "";
		// sourceType must not be null, for the same unboxing reason. 7 gets the unknown icon with
		// an empty description, and any unlisted value returns two empty strings.
		switch (sourceType) {
			case 1:
				sourceTypeImage = "images/icons/sourcetypeicon_link.png";
				sourceTypeDesc = "VISITOR_SOURCETYPE_LINK";
				break;
			case 2:
				sourceTypeImage = "images/icons/sourcetypeicon_search.png";
				sourceTypeDesc = "VISITOR_SOURCETYPE_SEARCH2";
				break;
			case 3:
				sourceTypeImage = "images/icons/sourcetypeicon_blog.png";
				sourceTypeDesc = "VISITOR_SOURCETYPE_BLOG";
				break;
			case 4:
				sourceTypeImage = "images/icons/sourcetypeicon_bbs.png";
				sourceTypeDesc = "VISITOR_SOURCETYPE_BBS";
				break;
			case 5:
				sourceTypeImage = "images/icons/sourcetypeicon_friendly.png";
				sourceTypeDesc = "VISITOR_SOURCETYPE_FRIENDLY";
				break;
			case 6:
				sourceTypeImage = "images/icons/sourcetypeicon_dirinput.png";
				sourceTypeDesc = "VISITOR_SOURCETYPE_DIRINPUT";
				break;
			case 8:
				sourceTypeImage = "images/icons/sourcetypeicon_email.png";
				sourceTypeDesc = "VISITOR_SOURCETYPE_EMAIL";
				break;
			case 7:
				sourceTypeImage = "images/icons/sourcetypeicon_unknown.png";
				sourceTypeDesc = "";// 未知
				break;
			default:
				break;
		}
		
		return new String[]{sourceTypeImage,sourceTypeDesc};
	}
	
	public static String clientTypeIcon(Integer value){
		String clientTypeImage = "";
		if(value == null){
			return clientTypeImage;
		}
		PrintInfoUtil.print("------------value: " + value);
		// Builds the icon path from the number, so 3 gives images/icons/clienttypeicon_3.png.
		clientTypeImage = KSUtil.formatTemplate("images/icons/clienttypeicon_{0}.png", value.toString());
		return clientTypeImage;
	}
	
	// 根据传进来的图片数据生成一个区域，便于图形的显示
	public static Region imageToRegion(Image image){ 
		// Starts from the full image rectangle and subtracts each transparent pixel. With alpha
		// data, alpha below 50 out of 255 counts as transparent; otherwise a zero in the
		// transparency mask does. The returned Region is a system resource the caller must
		// dispose.
		ImageData imageData = image.getImageData(); 
		Region region = new Region(); 
		region.add(image.getBounds()); 
		if (imageData.alphaData != null) { 
			for (int y = 0; y < imageData.height; y++) { 
				for (int x = 0; x < imageData.width; x++) { 
					if (imageData.getAlpha(x, y) < 50) { 
						region.subtract(imageData.x + x, imageData.y + y, 1, 1); 
					} 
				} 
			} 
		} else { 
			ImageData mask = imageData.getTransparencyMask(); 
			for (int y = 0; y < mask.height; y++) { 
			for (int x = 0; x < mask.width; x++) { 
			if (mask.getPixel(x, y) == 0) { 
				region.subtract(imageData.x + x, imageData.y + y, 1, 1); 
			}}}} 
      return region; 
   }
	
	// 此方法：在区域内裁出一个圆弧，且这个圆弧的半径为radius.
	public static void clipRoundCorner(Point p1,Point p2,int radius,Region region){
		// Normalises p1 and p2 into a box and removes every pixel in it farther than radius from
		// p2, the arc centre. For the top-left corner with radius 13, pixel (0,0) lies about 18.4
		// from (13,13) and is removed, while (12,1) lies within 13 and stays.
		int xstart = p1.x>p2.x?p2.x:p1.x;
		int xend = xstart == p1.x?p2.x:p1.x;
		int ystart = p1.y>p2.y?p2.y:p1.y;
		int yend = ystart == p1.y?p2.y:p1.y;
		int sq_r = radius * radius;
		for(int xx=xstart;xx<xend;xx++){
			for(int yy=ystart;yy<yend;yy++){
				int x = p2.x-xx;
				int y = p2.y - yy;
				if((x*x+y*y)>sq_r){
					region.subtract(xx, yy,1,1);
				}
			}
		}
	}
	
	public static void applyRoundedCorners(final Composite comp, int radius) {
		applyRoundedCorners(comp, radius, true);
	}

	/**
	 * 生成一个容器圆弧图形的边界区域。使用方法：
	 * Listener listener = new Listener(){
	 *		public void handleEvent(Event event) {
	 *			applyRoundedCorners(parent, 13, true);
	 *		}
	 *	};
	 *	parent.addListener(SWT.Resize, listener);
	 * 	applyRoundedCorners(parent, 13, true);
	 * @param comp,容器
	 * @param radius,圆弧半径
	 * @param containBottom,是否包含下面的圆弧
	 */
	public static void applyRoundedCorners(final Composite comp, int radius,boolean containBottom) {
		// The new region is installed before the previous one is disposed, so each call frees the
		// region set by the last call.
		final Region oldRegion = comp.getRegion();
		Region nextRegion = new Region();

		// Works in client-area coordinates and always clips the two top corners. The bottom-right
		// arc centre sits one pixel higher than the others.
		Rectangle rect = comp.getClientArea();
		Point p1 = new Point(rect.x, rect.y);
		Point p2 = new Point(rect.x + radius, rect.y + radius);
		nextRegion.add(rect);
		clipRoundCorner(p1, p2, radius, nextRegion); // upper left

		p1 = new Point(rect.x + rect.width, rect.y);
		p2 = new Point(p1.x - radius, p1.y + radius);
		clipRoundCorner(p1, p2, radius, nextRegion); // upper right

		// With containBottom false, the bottom corners stay square.
		if(containBottom){
			p1 = new Point(rect.x, rect.y + rect.height);
			p2 = new Point(p1.x + radius, p1.y - radius);
			clipRoundCorner(p1, p2, radius, nextRegion); // lower left
			
			p1 = new Point(rect.x + rect.width, rect.y + rect.height);
			p2 = new Point(p1.x - radius, p1.y - radius - 1);
			clipRoundCorner(p1, p2, radius, nextRegion); // lower right
		}

		comp.setRegion(nextRegion);
		if (oldRegion != null)
			oldRegion.dispose();
	}
	
	public static int randomInt(int range){
		int floor = 1;
		// Returns 1 through range inclusive, so range 6 gives 1–6. range must be positive, or
		// Random.nextInt throws IllegalArgumentException.
		return new Random().nextInt(range) + floor;
	}
	
	/**
	 * 截取字符串,取出|后面的字符串
	 */
	public static String substringAfterPipe(String str){
		if(isEmpty(str)){
			return "";
		}
		// With no pipe, indexOf gives -1 and the whole string is returned. Only the first pipe
		// splits, so a|b|c gives b|c.
		return str.substring(str.indexOf("|") + 1,str.length());
	}
	
	/**
	 * 比较两个对象是否相等.
	 */
	public static boolean objectsEqual(Object obj1,Object obj2){
		// When only obj1 is null, obj2.equals(null) is called, which returns false for any equals
		// that keeps the Object contract.
		if(obj1 == null && obj2 == null){
			return true;
		}
		if(obj1 != null){
			return obj1.equals(obj2);
		}else{
			return obj2.equals(obj1);
		}
	}
	
	/**
	 * 替换特殊符号逗号.
	 */
	public static String normalizeCommas(String str){
		if(str == null){
			str = "";
		}
		// Full-width comma, ideographic full stop and ideographic enumeration comma each become an
		// ASCII comma; null is treated as empty.
		return str.replaceAll("[，。、]" , ",");
	}
	
	public static String localizeSystemLanguage(String systemLang){
		// zh and zh_CN match in any case, but the prefix checks are case-sensitive. Other zh
		// variants map to the zh_TW text, unrecognised codes are returned unchanged, and
		// systemLang must not be null.
		if(systemLang.equalsIgnoreCase("zh") || systemLang.equalsIgnoreCase("zh_CN")){
			systemLang = BizConfig.getInstance().getLanguageText("VISITOR_SYSTEM_LANG_zh_CN");
		}else if(systemLang.startsWith("zh")){
			systemLang = BizConfig.getInstance().getLanguageText("VISITOR_SYSTEM_LANG_zh_TW");
		}else if(systemLang.startsWith("en")){
			systemLang = BizConfig.getInstance().getLanguageText("VISITOR_SYSTEM_LANG_en");
		}else if(systemLang.startsWith("ja")){
			systemLang = BizConfig.getInstance().getLanguageText("VISITOR_SYSTEM_LANG_ja");
		}else if(systemLang.startsWith("ko")){
			systemLang = BizConfig.getInstance().getLanguageText("VISITOR_SYSTEM_LANG_ko");
		}
		return systemLang;
	}
	
    public static void runEscapeDemo(String[] args) {
    	// Prints one sample containing quotes, CR and LF, raw and after each escaper, so the
    	// outputs can be compared.
    	String s = "asdfsa\"sdfs'sdf'\"\r\n\n\rdsfsasf";
    	System.out.println(s);
    	System.out.println("================================");
    	System.out.println(KSUtil.sanitizeQuotes(s));
    	System.out.println("================================");
    	System.out.println(KSUtil.escapeJavaString(s)); 
    	
	}
}
