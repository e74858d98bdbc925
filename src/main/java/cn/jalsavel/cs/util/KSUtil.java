/*
 * Static helpers for a desktop client, grouped around a few jobs: null-tolerant conversion between
 * strings, numbers, booleans and dates; regex and text escaping; JVM-wide proxy settings;
 * reflection that reads getters into maps, copies maps into setters and compares beans field by
 * field; quoted SQL column lists built from a class's fields; and small SWT and JSON aids. Most
 * methods are independent and swallow parse errors, returning null, 0, false or "" instead. Shared
 * state is limited to defJsonConfig, set up once by the static block, the mill/count pair behind
 * getNowTimeString, and visitorTimer, which getVisitorTime creates lazily and visitorTimeCancel
 * clears.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;
import cn.jalsavel.web.form.weixin.QwAssistRoomUserForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Every member is static, and the class keeps no per-instance state.
 */
public class KSUtil {

	private static final char[] hexDigit = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Millisecond value from the last getNowTimeString call; it is null before the first call, so
	 * that call always takes the reset branch.
	 */
	private static Long mill=null;
	
	/**
	 * Number of getNowTimeString calls seen within the millisecond stored in mill; it is reset to
	 * 0 whenever the clock value changes.
	 */
	private static Integer count=0;
	
	/**
	 * Created on demand by getVisitorTime and cleared by visitorTimeCancel; both methods are
	 * synchronized on the class, so creation and cancellation cannot interleave.
	 */
	private static Timer visitorTimer = null;
	
	/**
	 * Shared settings for Object2JSON and Object2JSONArray; the static block below registers its
	 * value processors once, at class load.
	 */
	public static JsonConfig defJsonConfig=new JsonConfig();
	static{
	    // For Long and Integer bean properties, a null value is written as "" rather than JSON
	    // null; array values pass through untouched.
	    JsonValueProcessor processor=new JsonValueProcessor() {
	        @Override
	        public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
	            if(value==null) return "";
	            return value;
	        }
	        
	        @Override
	        public Object processArrayValue(Object value, JsonConfig jsonConfig) {
	            return value;
	        }
        };
        defJsonConfig.registerJsonValueProcessor(Long.class, processor);
        defJsonConfig.registerJsonValueProcessor(Integer.class, processor);

        // Each date class gets its own processor: java.sql.Date uses the processor's default
        // pattern, and java.util.Date uses the full date-time pattern.
        defJsonConfig.registerJsonValueProcessor(java.sql.Date.class,new JsonDateValueProcessor());
        defJsonConfig.registerJsonValueProcessor(java.util.Date.class,new JsonDateValueProcessor("yyyy-MM-dd HH:mm:ss"));
    }

	/**
	 * 如果字符串是null返回""
	 * 
	 * @param string
	 *            源
	 * @return 转换后的值
	 */
	public static String getString(String string) {
		if (string == null) return "";
		return string;
	}
	
	/**
	 * 如果对象是null返回""
	 * 
	 * @param obj
	 *            源
	 * @return 转换后的值
	 */
	public static String getString(Object obj) {
		if (obj == null) return "";
		return obj.toString();
	}

	/**
	 * 判断是否相同，空等于空
	 * @param o1 对象1
	 * @param o2 对象2
	 * @return 是否相等
	 */
	public static boolean eq(Object o1,Object o2){
		// Two nulls count as equal; otherwise equals is called on whichever side is non-null, so
		// eq(null, "a") runs "a".equals(null) and gives false.
		if(o1==null && o2==null) return true;
		if(o1!=null) return o1.equals(o2);
		return o2.equals(o1);
	}
	
	/**
	 * 判断是否为空字符串
	 * @param str 目标字符串
	 * @return true为空
	 */
	public static boolean isEmpty(String str){
		if(str==null  || str.length()==0) return true;
		return false;
	}

	/**
	 * 判断是否为非空字符串
	 * @param str 目标字符串
	 * @return true非空
	 */
	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}

	/**
	 * 把字符串转换成布尔值，失败不抛错，返回false
	 * @param str 目标字符串
	 * @return 布尔值
	 */
	public static boolean isTrue(String str){
		if(str==null) return false;
		try {
			// The Boolean(String) constructor gives true only for "true" in any letter case and
			// does not trim, so " true" gives false.
			return new Boolean(str).booleanValue();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isTrue(Boolean b){
		if(b==null || b.booleanValue()==false) return false;
		return true;
	}
	
	/**
	 * 把对象转换成整数，失败不抛错，返回null
	 * @param obj 目标对象
	 * @return 整数
	 */
	public static Integer getInteger(Object obj){
		// Only a null or the exact String "" short-circuits to null; any other value is converted
		// with toString and trimmed, so " 42 " gives 42, while "4.2" or an out-of-range number
		// gives null.
		if(obj==null || "".equals(obj)) return null;
		try {
			return new Integer((obj+"").trim());
		} catch (Exception e) {
			return null;
		}
	}
	
	public static int getInt(Integer integer){
	    if(integer==null) return 0;
	    return integer.intValue();
	}
	
	public static int getInt(String str){
		try {
			// Null, blank and non-numeric text all give 0 through the catch, so a result of 0
			// cannot be told apart from a parsed "0".
			return new Integer(str.trim()).intValue();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getFilterString(String src, String preg,int n) {
		if(src==null || preg==null) return "";

		// Returns group n of the first match where that group is non-empty; a group that did not
		// take part is null and is skipped, so later matches are tried. A bad pattern or a group
		// number beyond the pattern's groups throws out of the method.
		Pattern p = Pattern.compile(preg);
		Matcher m = p.matcher(src);
		while (m.find()) {
			String str = m.group(n);
			if(StringUtils.isNotEmpty(str))  return str;
		}

		return "";
	}

	public static boolean checkIpAndPort(String ip,int port){
		boolean result = false;

		try {
			// Opens a TCP connection and closes it at once, so only reachability is tested; any
			// failure, such as an unknown host or a refused connection, leaves false. No timeout
			// is set here.
			new Socket(ip,port).close();
			result = true;
		} catch (Exception e) {
		}

		return result;
	}


	/**
	 * type is compared with the Proxy.Type names "HTTP" and "SOCKS"; any other value changes
	 * nothing and returns false. On the HTTP path the result comes from Httptools.setProxy; the
	 * SOCKS path always returns true once its properties are set.
	 */
	public static boolean setProxy(String type,final String host,final int port,final String userName,final String password,final String domain){
		PrintInfoUtil.print("设置代理 type:"+ type +"  host:"+ host +"  port:"+ port +"  userName:"+ userName);
		boolean res = false;

		if(Proxy.Type.HTTP.name().equals(type)){
			if(KSUtil.isNotEmpty(userName)){
				// Authenticator.setDefault is process-wide and is installed only when a user name
				// is given; removeProxy below does not touch it.
				Authenticator.setDefault (new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						String u = userName;
						// With a domain, the user name is sent as domain, backslash, user; for
						// example "DOM" and "bob" become DOM\bob.
						if(KSUtil.isNotEmpty(domain)) u = domain + "\\" + userName;
						return new PasswordAuthentication(u,new String(password).toCharArray());
					}
				});
			}
			System.setProperty("http.proxySet", "true");
			System.setProperty("http.proxyHost", host);
			System.setProperty("http.proxyPort", port+"");
			Properties props = System.getProperties();
			// Removing the SOCKS keys stops an earlier SOCKS setting from also applying to
			// connections once the HTTP proxy is chosen.
			props.remove("socksProxyHost");
			props.remove("socksProxyPort");
			res = Httptools.setProxy(host,port,userName,password,domain);
		}else if(Proxy.Type.SOCKS.name().equals(type)){
			res = true;
			// The Httptools proxy is cleared first, so that client stops using any earlier HTTP
			// proxy while the JVM switches to SOCKS.
			Httptools.removeProxy();
			System.setProperty("socksProxyHost", host);
			System.setProperty("socksProxyPort", port+"");
			// A null user name or password clears the property, so credentials from an earlier
			// call do not carry over.
			if(userName!=null) System.setProperty("java.net.socks.username", userName); else System.clearProperty("java.net.socks.username");
			if(password!=null) System.setProperty("java.net.socks.password", password); else System.clearProperty("java.net.socks.password");
		}

		return res;
	}


	/**
	 * 移除代理设置
	 */
	public static void removeProxy(){

		// Clears the host, port and non-proxy-host keys for http, https, ftp and socks. The
		// http.proxySet flag and the SOCKS credential properties that setProxy writes are left as
		// they are.
		Properties props = System.getProperties();

		props.remove("http.proxyHost");
		props.remove("http.proxyPort");
		props.remove("http.nonProxyHosts");

		props.remove("https.proxyHost");
		props.remove("https.proxyPort");

		props.remove("ftp.proxyHost");
		props.remove("ftp.proxyPort");
		props.remove("ftp.nonProxyHosts");

		props.remove("socksProxyHost");
		props.remove("socksProxyPort");

		// Also resets the Httptools proxy, so both the JVM properties and that client stop
		// proxying.
		Httptools.removeProxy();
	}

	/**
	 * 生成提示字符串
	 * @param filter
	 * @param params
	 * @return
	 */
	public static String getPromptingString(String filter,String... params){
		// Replaces {0}, {1} and so on with params by index, and null params become "".
		// quoteReplacement keeps $ and \ in values literal, so ("Hi {0}!{1}", "a$b", null) gives
		// "Hi a$b!". Placeholders with no matching param stay as they are. Replacement runs in
		// index order, so text inserted for {0} that itself contains "{1}" is replaced in the next
		// pass.
		try {
			for (int i = 0; i < params.length; i++) {
				if(filter.indexOf("{"+ i +"}")<0) continue;
				String _s = params[i]; if(_s==null) _s = "";
				String _n = "\\{"+ i +"\\}";
				try {
					filter = filter.replaceAll(_n,Matcher.quoteReplacement(_s));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// A null filter with at least one param fails at indexOf and ends here, and the method
			// then returns null.
			PrintInfoUtil.print(e);
		}
		return filter;
	}
	
	public static String getCompanyDir(String _companyId){
		String companyPath = null;
		try {
			if(_companyId!=null){
				// The path ends with a separator so callers can append a file name. A null id
				// returns null; if creating the directory throws, the id itself is returned.
				companyPath = FileUtil.getDBPath()+"/"+_companyId+"/";
				File file = new File(companyPath);
				if(!file.exists() || !file.isDirectory()) file.mkdirs();
			}
		} catch (Exception e) {
			return _companyId;
		}
		return companyPath;
	}
	
	/**
	 * Returns the text from the last dot onward, dot included; "a.tar.gz" gives ".gz", while
	 * "name." or a string with no dot gives "". The whole string is searched, so for "dir.v1/file"
	 * the result is ".v1/file".
	 */
	public static String getExtention(String src){
		if(src!=null && src.length()>0){
			int index = src.lastIndexOf('.');
			if(index>-1 && index<src.length()-1) return src.substring(index);
		}
		return "";
	}
	
	/**
	 * Copies in 1 KB blocks and overwrites f_2. Any failure is rethrown as a plain Exception with
	 * a fixed message and no cause attached, and both streams are closed in finally with close
	 * errors ignored.
	 */
	public static void copyFile(File f_1,File f_2) throws Exception{
		FileInputStream from = null;
		FileOutputStream to = null;
		try {
			from = new FileInputStream(f_1);
			to = new FileOutputStream(f_2);
			byte[] buffer = new byte[1024];
			int bytes_read = 0;
			while((bytes_read=from.read(buffer))!=-1) to.write(buffer,0,bytes_read);
		} catch (Exception e) {
			throw new Exception("------复制文件错误码-----");
		} finally{
			try {
				if(from!=null) from.close();
			} catch (IOException e) {}
			try {
				if(to!=null) to.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * 把字符串转成date
	 * @param dateTime
	 * @return
	 */
	public static Date stringToDateAuto(String dateTime) {
		dateTime = StringUtils.trimToNull(dateTime);
		
		SimpleDateFormat format = null;
		
		String format_all = "yyyy-MM-dd HH:mm:ss";
		String format_str = format_all;
		// Tries the full pattern, then its prefixes "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH" and
		// "yyyy-MM-dd" (i = 16, 13, 10), longest first because parse(String) accepts trailing text.
		// Once i drops below 10 it falls back to "HH:mm:ss". Null or blank input ends as null.
		for(int i=16;;i-=3){
			try {
				format = new SimpleDateFormat(format_str);
				// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13
				// roll over into the next year instead of failing.
				return format.parse(dateTime);
			} catch (Exception e) {
			}
			if(i<10){ return stringDateAndTime(dateTime); }
			format_str = format_all.substring(0,i);
		}
	}
	
	/**
	 * 把时分秒字符串转成date
	 * @param dateTime
	 * @return
	 */
	public static Date stringDateAndTime(String dateTime) {
		// Parses a bare time of day; the resulting Date falls on the epoch day in the default time
		// zone. Null or unparseable input is caught and gives null.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(dateTime);
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * 获取第一天
	 * @param month
	 * @return
	 */
	public static String getFirstDayOfMonth(int month){
		Calendar calendar = Calendar.getInstance();
		// month is an offset from the current month, and Calendar.add carries across years. The
		// literal 01 in the pattern pins the day, so -1 gives the first day of the previous month.
		calendar.add(Calendar.MONTH, month);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-01");
		return format.format(calendar.getTime());
	}
	
	/**
	 * 当前时间增加天数
	 * @param day
	 * @return
	 */
	public static String getDate(int day) {
		Calendar calendar = Calendar.getInstance();
		// day is an offset from now; negative values move back, and Calendar.add carries across
		// month and year ends.
		calendar.add(Calendar.DAY_OF_MONTH, day);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		return dateFormat.format(calendar.getTime());
	}
	
	/**
	 * 时间转成字符串yyyy-MM-dd HH:mm:ss
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToTimestampString(Date date) {
		if (date == null) {
			return null;
		}
		// 格式化日期
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * 把date转成字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	
	public static String getNewDateFormat(String dateString,String format){

    	// Expects input in yyyy-MM-dd HH:mm:ss. If parsing fails, the date is null; if formatting
    	// then throws, or the pattern is invalid, the original string comes back unchanged.
    	if(dateString==null) return "";
    	String s = dateString;
    	
    	Date date = stringDateAndTimeToDate(dateString);
    	
		try {
			s = new SimpleDateFormat(format).format(date);
		} catch (Exception e) {
		}
		
		return s;
	} 
	
	public static String getNewDateFormat(Date date,String format){
		if(date==null) return "";
		String result = "";
		try {
			// An invalid pattern makes the SimpleDateFormat constructor throw; the error is
			// printed and "" is returned.
			result = new SimpleDateFormat(format).format(date);
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return result;
	}

	
	/**
	 * 当前时间增加天数,包含时分秒
	 * @param day
	 * @return
	 */
	public static String getDateAndTime(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, day);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");// 设置日期格式
		return dateFormat.format(calendar.getTime());
	}
	
	public static String getPhoneApptime(String dateString) {
		if (dateString == null || "".equals(dateString)) {
			return "";
		}
		// Converts a full timestamp into the short yy/MM/dd HH:mm form that stringToShortDate
		// reads back. Empty or unparseable input gives "".
		Date date = stringDateAndTimeToDate(dateString);
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
		try {
			dateString = format.format(date);
		} catch (Exception e) {

		}
		return dateString;
	}
	
	/**
	 * 把字符串转成date
	 * 
	 * @param dateString yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static Date stringDateAndTimeToDate(String dateString) {
		if(dateString==null || "".equals(dateString)){
			return null;
		}
		// Only the full pattern is accepted; a date without its time part fails to parse and gives
		// null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(dateString);
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * 把日期字符串转换为date对象
	 * @param dateString yy/MM/dd HH:mm
	 * @return
	 */
	public static Date stringToShortDate(String dateString){
		if(dateString==null || "".equals(dateString)){
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
		Date date = null;
		try {
			date = format.parse(dateString);
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * 把字符串按指定格式转成date
	 * @param dateString
	 * @param pattern
	 * @return
	 */
	public static Date stringDateAndTimeToDate(String dateString,String pattern){
		// The formatter is built before the empty check and outside the try, so an invalid or null
		// pattern throws even when dateString is empty. Empty input with a valid pattern gives
		// null.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date = null;
		try {
			if(KSUtil.isNotEmpty(dateString)) date = format.parse(dateString);
		} catch (Exception e) {
		}
		return date;
	} 
	
	/**
	 * 时间戳yyMMddHHmmss
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToTimestamp(Date date) {
		if (date == null) {
			return null;
		}
		// 格式化日期
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		return format.format(date);
	}
	
	public static String getDateDay(String dateString,int day){
		// The input must be yyyy-MM-dd; stringToDate gives null for anything unparseable, and the
		// Date overload then returns null.
		return getDateDay(stringToDate(dateString),day);
	}

	public static String getDateDay(Date date,int day){
		if(date==null) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH,day);
		// The time part is literal text in the pattern, so the result always reads as midnight
		// whatever the input time was.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");//设置日期格式
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 字符串时间，增加指定的月
	 * @param dateString 字符串时间
	 * @param month 增加的月
	 * @return
	 */
	public static String getDateMonth(String dateString,int month){
		// Unlike getDateDay there is no null check, so dateString must parse as yyyy-MM-dd.
		// Calendar.add clamps the day, so adding a month to the 31st lands on the last day of a
		// shorter month.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(KSUtil.stringToDate(dateString));
		calendar.add(Calendar.MONTH,month);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		return dateFormat.format(calendar.getTime());
	}
	
	/**
	 * 小于10的数字前面补0
	 * @param n
	 * @return
	 */
	public static String getStringZeroBefore(int n){
		// Pads single digits, so 7 gives "07" and 12 gives "12".
		if(n<10) return "0"+n;
		return ""+n;
	}
	
	public static String getYearAndMonth(String dateString){
		String yearAndMonth = null;
		// Parsed with stringToDate, so the input must start with yyyy-MM-dd; otherwise the result
		// stays null.
		Date date =  KSUtil.stringToDate(dateString);
		if(date!=null){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");//设置日期格式
			yearAndMonth = dateFormat.format(date);
		}
		return yearAndMonth;
	}
	
	/**
	 * 把字符串转成date
	 * 
	 * @param dateString
	 * @return
	 */
	public static Date stringToDate(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			// parse(String) ignores trailing text, so a full yyyy-MM-dd HH:mm:ss string also
			// parses, to midnight of that day; null or unparseable input is caught and gives null.
			date = format.parse(dateString);
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * 把date转成字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String DateToTimeString(Date date) {
		if(date==null) return "";
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(date);
	}
	
	/**
	 * 把毫秒数转成时分秒字符串
	 * @param milliSecond
	 * @return
	 */
	public static String milliSecondToString(long milliSecond){
		if(milliSecond<=0) return "00:00:00";
		// Adding 500 before dividing rounds to the nearest second: 1499 ms gives 1 s ("00:00:01")
		// and 1500 ms gives 2 s ("00:00:02"). Zero or negative input gives "00:00:00".
		return dateToString((milliSecond+500)/1000);
	}

	
	/**
	 * 比较时间,返回相差天数 -1表示有问题
	 * @param date
	 * @return
	 */
	public static int compareDate(Date date){
		int res = -1;
		if(date!=null){
			Date newDate = new Date();
			// Whole days between date and now, with integer division truncating toward zero; a
			// date 36 hours ahead gives 1, and one 36 hours ago gives -1.
			res = Integer.parseInt(String.valueOf((date.getTime()-newDate.getTime())/(24*60*60*1000)));
		}
		return res;
	}
	
	public static String getBooleanChar(Boolean b){
		// Returns the same two symbols as toCheckSymbol, written as Unicode escapes; only a
		// non-null true gives the check mark.
		return (b!=null && b.booleanValue()==true) ? "\u221A" : "\u00D7";
	}
	
	public static String dateToString(long seconds){
		// Adding 0.5 and casting back to long truncates, so the value is unchanged; rounding is
		// done by milliSecondToString before the call.
		seconds = (long)(seconds+0.5);

		// Hours are not capped at 24: 90061 s gives 25 hours, 61 s left over, then 1 minute and 1
		// second, so "25:01:01".
		long hours = seconds / 3600;
		long inseconds = seconds % 3600;
		long minutes = inseconds / 60;
		inseconds = inseconds % 60;

		StringBuffer time = new StringBuffer();
		// Each part is padded to two digits, and a zero part is written as "00".
		if(hours!=0){
			if(hours<10) time.append("0").append(hours).append(":");
			else time.append(hours).append(":");
		}else time.append("00:");

		if(minutes!=0){
			if (minutes < 10) time.append("0").append(minutes).append(":");
			else  time.append(minutes).append(":");
		}else time.append("00:");

		if(inseconds!=0){
			if (inseconds < 10) time.append("0").append(inseconds);
			else time.append(inseconds);
		}else time.append("00");

		return time.toString();
	}
	
	/**
	 * 时间秒数转成带单位的字符串(天、时、分、秒)
	 * @param second 以秒为单位
	 * @return 字符串以时分秒
	 */
	public static String time2String(Integer second){
		if(second==null) return null;
		return time2String(Long.valueOf(second));
	}
	
	/**
	 * 时间秒数转成带单位的字符串(天、时、分、秒)
	 * @param second 以秒为单位
	 * @return 字符串以时分秒
	 */
	public static String time2String(Long second){
		if(second==null) return null;
		
		// The sign is dropped, so -90 and 90 give the same text.
		second = Math.abs(second);
		
		long minute = 60;
		long hour = minute * 60;
		long day = hour * 24;
		long mDay = 0;
		long mHour = 0;
		long mMinute = 0;
		long mSecond = 0;

		Long mDate = second / day;
		String hms = "";

		// 如果是一天就显示天
		if (mDate > 0) {
			hms = hms + mDate + Messages.base_day+"　" ;
			mSecond = second % day;
		} else mSecond = second;

		mDate = mSecond / hour;
		mSecond = mSecond % hour;
		hms = hms + (mDate < 10 ? "0" + mDate : mDate) + Messages.base_hour;
		
		mDate = mSecond / minute;
		mSecond = mSecond % minute;
		hms = hms + (mDate < 10 ? "0" + mDate : mDate) + Messages.base_minute;
		
		mDate = mSecond;
		hms = hms + (mDate < 10 ? "0" : "") + mDate +Messages.base_second;

		return hms;
	}
	
	public static boolean isStringDate(String strDate) {
		// Requires a four-digit year and a one- or two-digit month and day, separated by hyphens,
		// with nothing else. The checks below then reject years up to 2000, months outside 1 to
		// 12, and days past the month's length.
		Pattern ptn = Pattern.compile("\\d{4}+[-]\\d{1,2}+[-]\\d{1,2}+");
		Matcher m = ptn.matcher(strDate);
		if (!m.matches()) {
			return false;
		}
		String[] strDateVector = strDate.split("-");
		int year = Integer.valueOf(strDateVector[0]);
		if (year<=2000||year>9999)
			return false;
		int month = Integer.valueOf(strDateVector[1]);
		int day = Integer.valueOf(strDateVector[2]);
		if (month<1||month>12)
			return false;
		// Month lengths indexed 1 to 12, with slot 0 unused; the February slot is filled in per
		// year just below.
		int[] months = { 0, 31, -1, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		if (isLeapYear(year))
			months[2] = 29;
		else
			months[2] = 28;
		int days = months[month];
		if (day<1||day>days)
			return false;
		return true;
	}
	
	private static boolean isLeapYear(int year) {
		int i = 0;
		// Gregorian rule: a year divisible by 4 but not by 100, or one divisible by 400.
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			i = 1;
		}
		return i > 0;
	}
	
	public static String[] getBetweenMonth(String beginMonth,String endMonth) throws ParseException{
		String format = "-";
		String s = "\\d{4}"+format+"(([0][1-9])|([1][012]))";
		// Both bounds must be yyyy-MM with a two-digit month from 01 to 12; anything else gives an
		// empty array instead of an error.
		if(!beginMonth.matches(s) || !endMonth.matches(s)) return new String[0];
		List<String> listMonth = new ArrayList<String>();
		// Reversed bounds are swapped. Plain string comparison works here because both values have
		// the same fixed-width, zero-padded form.
		if(beginMonth.compareTo(endMonth)>0){
			String temp = beginMonth;
			beginMonth = endMonth;
			endMonth = temp;
		}
		int beginNum = 0;
		String nowMonth = beginMonth;
		// Adds the current month, then steps one month ahead, rolling December into January of the
		// next year, and stops once the value passes endMonth. A range from November of one year
		// to February of the next gives four entries.
		while(true){
			if(nowMonth.compareTo(beginMonth)>=0 && nowMonth.compareTo(endMonth)<=0){
				listMonth.add(nowMonth);
				String[] _nowMonth = nowMonth.split(format);
				beginNum = Integer.valueOf(_nowMonth[0]);
				int endNum = Integer.valueOf(_nowMonth[1]);
				endNum = endNum+1;
				if(endNum>12){
					endNum = 1;
					beginNum++;
				}
				if(endNum<10){
					nowMonth = beginNum+format+"0"+endNum;
				}else{
					nowMonth = beginNum+format+endNum;
				}
			}else{
				break;
			}
		}
		String[] miniYear = new String[listMonth.size()];
		for(int j=0;j<listMonth.size();j++){
			miniYear[j] = listMonth.get(j);
		}
		return miniYear;
	}
	
	public static String getNextMonthFirstTime(Date  dateTime){
		if(dateTime==null) return null;
		// Uses the deprecated Date setters and changes the caller's Date in place. The day is set
		// to 1 before the month moves, so a day such as 31 cannot overflow past the next month,
		// and month 11 plus 1 rolls into January of the next year.
		int month = dateTime.getMonth();
		dateTime.setDate(1);
		dateTime.setMonth(month + 1);
		String s = null;
		s = new SimpleDateFormat("yyyy-MM-01 00:00:00").format(dateTime);
		return s;
	}

	/**
	 * 把字符串转成转义形式，非可见ASCII字符转成\\uXXXX
	 * @param str 源字符串
	 * @param escapeSpace 是否转义所有空格，否则只转义开头的空格
	 * @return 转义后的字符串
	 */
	public static String string2Unicode(String str, boolean escapeSpace){
		if(str==null) return "";
		int len = str.length();
		int bufLen = len * 2;
		// len * 2 wraps to a negative number past about a billion characters; the capacity is then
		// clamped to Integer.MAX_VALUE.
		if(bufLen<0) bufLen = Integer.MAX_VALUE;
		StringBuffer buffer = new StringBuffer(bufLen);
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if(c>'=' && c<'\u007f'){
				if(c=='\\'){
					buffer.append('\\');
					buffer.append('\\');
				}else{
					buffer.append(c);
				}
				continue;
			}
			switch (c) {
			case '\t':
				buffer.append('\\');
				buffer.append('t');
				break;
			case '\n':
				buffer.append('\\');
				buffer.append('n');
				break;
			case '\f':
				buffer.append('\\');
				buffer.append('f');
				break;
			case '\r':
				buffer.append('\\');
				buffer.append('r');
				break;
			case ' ':
				// A space is escaped when it is the first character, so it survives a reader that
				// skips leading blanks, and everywhere when escapeSpace is true.
				if(i==0 || escapeSpace) buffer.append('\\');
				buffer.append(' ');
				break;
			case '!':
			case '#':
			case ':':
			case '=':
				buffer.append('\\');
				buffer.append(c);
				break;
			default:
				if(c>=' ' && c<='~'){
					buffer.append(c);
					break;
				}
				buffer.append('\\');
				buffer.append('u');
				// Emits the four nibbles from high to low, each masked to 0 to 15 and mapped
				// through hexDigit.
				buffer.append(toHex(c >> 12 & 0xf));
				buffer.append(toHex(c >> 8 & 0xf));
				buffer.append(toHex(c >> 4 & 0xf));
				buffer.append(toHex(c & 0xf));
				break;
			}
		}
		return buffer.toString();
	}

	private static char toHex(int nibble){
		return hexDigit[nibble & 0xf];
	}

	/**
	 * targets中没有一个包含array中的任一元素时返回true
	 * @param array
	 * @param targets
	 * @return
	 */
	public static boolean isNotContain(String[] array, String[] targets){
		// True only when no target contains any array element as a case-insensitive substring.
		// Null targets give false, but an empty array of targets gives true.
		if(targets==null) return false;
		for (String target : targets) {
			if(isContain(array, target)) return false;
		}
		return true;
	}

	/**
	 * array中有元素包含str时返回true(忽略大小写)
	 * @param str
	 * @param array
	 * @return
	 */
	public static boolean isContain(String str, String[] array){
		if(array==null || array.length==0 || str==null) return false;
		// Checks whether some item contains str, both upper-cased and trimmed; a blank str trims
		// to "" and matches the first item.
		String key = str.toUpperCase().trim();
		for (String item : array) {
			if(item.toUpperCase().trim().indexOf(key)>=0) return true;
		}
		return false;
	}

	/**
	 * str包含array中任一元素时返回true(忽略大小写)
	 * @param array
	 * @param str
	 * @return
	 */
	public static boolean isContain(String[] array, String str){
		if(array==null || array.length==0 || str==null) return false;
		// Checks the other way round: whether str contains some item. A blank item trims to "" and
		// matches any str.
		String key = str.toUpperCase().trim();
		for (String item : array) {
			if(key.indexOf(item.toUpperCase().trim())>=0) return true;
		}
		return false;
	}

	/**
	 * targets中有一个包含array中的元素时返回true
	 * @param array
	 * @param targets
	 * @return
	 */
	public static boolean isContain(String[] array, String[] targets){
		// True as soon as one target contains an array element; for non-null targets this is the
		// exact negation of isNotContain.
		if(targets==null) return false;
		for (String target : targets) {
			if(isContain(array, target)) return true;
		}
		return false;
	}

	public static String list2String(List<?> arrayList){
		return list2String(arrayList, ",");
	}


	public static long getLong(Long longValue){
		return longValue==null?0:longValue.longValue();
	}

	public static Long getLong(String str){
		Long l = null;
		try {
			// Trims before parsing; null or non-numeric input is caught and gives null.
			l = new Long(str.trim());
		} catch (Exception e) {
		}
		return l;
	}


	public static boolean getBoolean(Boolean b){
		return b==null?false:b.booleanValue();
	}

	public static Boolean getBoolean(String s){
		Boolean b = null;
		// The result is never null: null input fails at trim and keeps the false set here, and any
		// other text gives true only for "true" in any letter case.
		if(s==null || "".equals(s))  b = false;
		try {
			b = new Boolean(s.trim());
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * A null list gives "", and null elements become "" through getString; the separator goes only
	 * between items, so [1, null, 3] gives "1,,3".
	 */
	public static String list2String(List<?> arrayList, String spilt) {
		PrintInfoUtil.print("把list转换成string list:" + arrayList);
		if (arrayList == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		int nSize = arrayList.size();
		for (int i = 0; i < nSize; i++) {
			String arrayString = getString(arrayList.get(i));
			if(i<nSize-1){
				buffer.append(arrayString).append(spilt);
			}else{
				buffer.append(arrayString);
			}
		}
		PrintInfoUtil.print("把list转换成string string:" + buffer);
		return buffer.toString();
	}

	/**
	 * 功能描述：将以逗号隔离的字符串拆分成arrayList。
	 * @param String like with "123,abc,33"
	 * @return List 123
	 */
	public static List<Integer> String2ListInteger(String str) { 
		return string2ListInteger(str, ",");
	}
	
	/**
	 * 功能描述：将以逗号隔离的字符串拆分成arrayList。
	 * @param String like with "123,abc,33"
	 * @return List string 123
	 */
	public static List<String> string2ListString(String str) {
		return string2ListString(str, ",");
	}

	/**
	 * 功能描述：将以逗号隔离的字符串拆分成arrayList。
	 * @param String like with "123,abc,33"
	 * @return List string 123
	 */
	public static List<String> string2ListString(String str, String spilt) {
		PrintInfoUtil.print("把string转换成list string:" + str);
		// spilt is a regular expression for String.split, so "|" or "." must be escaped. There is
		// no empty check here, so str must be non-null; empty pieces are dropped, so "a,,b," gives
		// [a, b].
		String[] arrayString = str.split(spilt);
		List<String> arrayList = new ArrayList<String>();
		for (String string : arrayString) {
			if(string.length()>0) arrayList.add(String.valueOf(string));
		}
		PrintInfoUtil.print("把string转换成list list:" + arrayList);
		return arrayList;
	}
	
	/**
	 * 功能描述：将以逗号隔离的字符串拆分成arrayList。
	 * @param String like with "123,abc,33"
	 * @return List string 123
	 */
	public static List<Integer> string2ListInteger(String str,String spilt) {
		PrintInfoUtil.print("把string转换成list string:" + str);
		if(isEmpty(str)) return new ArrayList<Integer>();
		String[] arrayString = str.split(spilt);
		List<Integer> arrayList = new ArrayList<Integer>();
		for (String string : arrayString) {
			// Pieces are neither trimmed nor caught, so a non-numeric piece such as "abc", or " 2"
			// with its space, throws NumberFormatException out of the method.
			if(string.length()>0) arrayList.add(Integer.valueOf(string));
		}
		PrintInfoUtil.print("把string转换成list list:" + arrayList);
		return arrayList;
	}

	/**
	 * getSubStringFix:(获取|的后缀子串). 
	 * @param copyFix
	 * @return
	 */
	public static String getSubStringFix(String copyFix) {
		if(isEmpty(copyFix))return "";
		int length = copyFix.length();
		// Returns everything after the first "|", so "a|b|c" gives "b|c"; with no "|", indexOf
		// gives -1, the start becomes 0, and the whole string is returned.
		return copyFix.substring(copyFix.indexOf("|")+1, length);
	}
	
	public static String getTableColumnParms(String parmsStr){
		// Wraps each comma-separated name in double quotes inside parentheses: "a,b" gives
		// ("a","b"), null gives (), and "" gives a single empty quoted name.
		StringBuilder sbBuilder = new StringBuilder("("); 
		if(parmsStr!=null){
			String[] _parms = parmsStr.split(",");
			int _pnum = 0,_psum = _parms.length;
			for (String _parm : _parms) {
				sbBuilder.append('"').append(_parm).append('"');
				if(++_pnum<_psum) sbBuilder.append(',');
			}
		}
		sbBuilder.append(")");
		return sbBuilder.toString();
	}
	
	/**
	 * Integer and Long are unboxed, with Long cut down to int by intValue, and Strings are parsed.
	 * Any other type fails at the String cast, which sits outside the try.
	 */
	public static int parseDbCountValue(Object obj){
		if(obj==null) return 0;
		if(obj instanceof Integer){
			return ((Integer)obj).intValue();
		}else if(obj instanceof Long){
			return ((Long)obj).intValue();
		}else{
			String s = (String)obj;
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
	
	public static int getRD(int max){
		// Returns a value from 1 to max inclusive; Random.nextInt throws IllegalArgumentException
		// when max is 0 or less.
		return 1+(new Random()).nextInt(max);
	}

	/**
	 * 把bean实体对象转换成查询字段，例 select affiche,status from xxx;
	 * 
	 */
	public static String parseBeanToColumnString(Class<?> clazz,String tableAlias,String[] exclude,CcDialogQualitySetForm qualityInfo){
		StringBuffer column = new StringBuffer();

		// Only fields declared by clazz itself are listed, not inherited ones, in the order
		// reflection returns them; exclude names match exactly and are case-sensitive.
		Field[] fields = clazz.getDeclaredFields();

		for (Field field : fields) {
			String fieldName = field.getName();
			if("serialVersionUID".equals(fieldName)) continue;

			if(exclude!=null){
				boolean isContinue = false;
				for (String e : exclude) {
					if(fieldName.equals(e)){
						isContinue = true;
						break;
					}
				}
				if(isContinue) continue;
			}

			// The comma is written only once a column is already present, so excluded fields leave
			// no gaps.
			if(column.length()>0) column.append(",");
			if("dialogType".equals(fieldName) && qualityInfo!=null){
				//按质检设置的消息数生成dialogType的case语句,不加表名
				int normalCs = getInt(qualityInfo.getNormalCs());
				int normalCus = getInt(qualityInfo.getNormalCus());
				int goodCs = getInt(qualityInfo.getGoodCs());
				int goodCus = getInt(qualityInfo.getGoodCus());
				int betterCs = getInt(qualityInfo.getBetterCs());
				int betterCus = getInt(qualityInfo.getBetterCus());

				// The tiers are tested from highest to lowest, so a row meeting the top thresholds
				// never falls through to a lower label. csSendNum is compared with the *Cus values
				// and visitorSendNum with the *Cs values; with betterCus 10 and betterCs 5, counts
				// of 11 and 6 give dt_d_b. Rows with messages on both sides that miss every tier
				// get dt_d_o, and all others keep their stored dialogType.
				column.append(" case ").append(" when \"csSendNum\">"+ betterCus +" and \"visitorSendNum\">"+ betterCs +" then '"+ "dt_d_b" +"'").append(" when \"csSendNum\">"+ goodCus +" and \"visitorSendNum\">"+ goodCs +" then '"+ "dt_d_g" +"'").append(" when \"csSendNum\">"+ normalCus +" and \"visitorSendNum\">"+ normalCs +" then '"+ "dt_d_n" +"'").append(" when \"csSendNum\">0 and \"visitorSendNum\">0 then 'dt_d_o'").append(" else \"dialogType\" ").append(" end as \"dialogType\"");
			}else{
				if(!isEmpty(tableAlias)){
					column.append("\"").append(tableAlias).append("\"").append(".");
				}
				column.append("\"").append(fieldName).append("\"");
			}
		}

		return column.toString();
	}
	/**
	 * 把bean实体对象转换成查询字段，例 select affiche,status from xxx;
	 * 
	 */
	public static String parseBeanToColumnString(Class<?> clazz,String tableAlias,String[] exclude){
		// Same column list as the overload above, but with no special handling for dialogType.
		StringBuffer column = new StringBuffer();

		Field[] fields = clazz.getDeclaredFields();

		for (Field field : fields) {
			String fieldName = field.getName();
			if("serialVersionUID".equals(fieldName)) continue;

			if(exclude!=null){
				boolean isContinue = false;
				for (String e : exclude) {
					if(fieldName.equals(e)){
						isContinue = true;
						break;
					}
				}
				if(isContinue) continue;
			}
			if(column.length()>0) column.append(",");
			if(!isEmpty(tableAlias)){
				column.append("\"").append(tableAlias).append("\"").append(".");
			}
			column.append("\"").append(fieldName).append("\"");
		}

		return column.toString();
	}
	
	public static String getNowTimeString(){
		Long temp = System.currentTimeMillis();
		// Appends a per-millisecond counter to the clock value, so two calls within the same
		// millisecond T give T followed by 0, then T followed by 1; a new millisecond resets the
		// counter.
		if(temp.equals(KSUtil.mill)){
			KSUtil.count++;
		}else{
			KSUtil.count = 0;
			KSUtil.mill = temp;
		}
		return temp+""+KSUtil.count;
	}
	
	/**
	 * A single Timer named allTimer is shared by all callers. It is created on the first call, and
	 * again after visitorTimeCancel has cleared it.
	 */
	public static synchronized Timer getVisitorTime(){
		if(visitorTimer==null){
			visitorTimer = new Timer("allTimer");
		}
		return visitorTimer;
	}

	public static String str2comma(String ip){
		if(ip==null) ip = "";
		// Full-width comma, ideographic full stop and enumeration comma all become an ASCII comma;
		// null becomes "".
		return ip.replaceAll("[，。、]", ",");
	}

	/**
	 * 获取访客sdk语言
	 * @param browserLang 浏览器语言
	 * @return zh_cn-简体中文 zh_tw-繁体中文 en-英文 ja–日本 ko-韩国
	 */
	public static String getBrowserLang(String browserLang){
		// "zh" and "zh_CN" match in any letter case, but the prefix checks below are
		// case-sensitive, so "EN" is returned unchanged. Any value that matches no branch comes
		// back as given.
		if(browserLang.equalsIgnoreCase("zh") || browserLang.equalsIgnoreCase("zh_CN")){
			browserLang = Messages.visitor_system_lang_zh_cn;
		}else if(browserLang.startsWith("zh")){
			browserLang = Messages.visitor_system_lang_zh_tw;
		}else if(browserLang.startsWith("en")){
			browserLang = Messages.visitor_system_lang_en;
		}else if(browserLang.startsWith("ja")){
			browserLang = Messages.visitor_system_lang_ja;
		}else if(browserLang.startsWith("ko")){
			browserLang = Messages.visitor_system_lang_ko;
		}
		return browserLang;
	}
	
	/**
	 * 把实体对象以map方式返回
	 * @param bean
	 * @return
	 */
	public static Map<String,Object> setBean2Map(Object bean){
		if(bean==null) return null;
		Map<String,Object> resMap=new HashMap<>();
		
		// Only methods declared by the bean's own class are read; inherited getters need the
		// overload that takes a depth. A getter named getUserName gives the key userName, and
		// getters that need arguments fail at invoke, are printed and are skipped.
		Method[] methods = bean.getClass().getDeclaredMethods();
		if(methods!=null){
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				String methodName = method.getName();
				if(methodName.startsWith("get")){
					String propertyName = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
					try {
						resMap.put(propertyName, method.invoke(bean));
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			}
		}
		
		return resMap;
	}
	
	
	/**
	 * 把实体对象以map方式返回
	 * @param bean
	 * @param compartor 查询父类循环的次数
	 * @return
	 */
	public static Map<String,Object> setBean2Map(Object bean,int compartor){
		if(bean==null) return null;
		Map<String,Object> resMap=new HashMap<String, Object>();
		Class<?> c = bean.getClass();
		Method[] methods = c.getDeclaredMethods();
		getMethodData(bean, resMap, methods);
		
		// Walks up compartor superclasses, each adding its getters after the subclass's, so a
		// repeated key is overwritten. The depth must not run past Object, whose superclass is
		// null.
		for(int i=0;i<compartor; i++){
			 c = c.getSuperclass();
			 methods = c.getDeclaredMethods();
			 getMethodData(bean, resMap, methods);
		}
		return resMap;
	}

	/**
	 * 把给定get方法取到的属性值放到resMap中
	 * @param bean
	 * @param resMap
	 * @param methods
	 */
	private static void getMethodData(Object bean,Map<String,Object> resMap,Method[] methods){
		// Uses the same key rule as setBean2Map; a getter that fails is printed and skipped, and
		// the rest are still read.
		if(bean==null || methods==null) return;
		if(methods!=null){
			for (int i = 0; i < methods.length; i++) {
				Method method =  methods[i];
				String methodName = method.getName();
				if(methodName.startsWith("get")){
					String propertyName = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
					try {
						resMap.put(propertyName, method.invoke(bean));
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			}
		}
	}
	
	/**
	 * 不匹配\r\n的时候
	 * @param str
	 * @return
	 */
	public static String string2HtmlOld(String str){
		if(str==null) return "";
		// Double quotes become single quotes, backslashes are doubled, and CR and LF each become a
		// space, so the text fits on one line inside a double-quoted string.
		return str.replaceAll("\"", "'").replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", " ").replaceAll("\n", " ");
	}
	
	/**
	 * javascript替换方式：	html=Utility.replaceAll(html,"\r", "\\r"); html=Utility.replaceAll(html,"\n", "\\n"); html=Utility.replaceAll(html,"\"", "\\\"");
	 * @param str
	 * @return
	 */
	public static String string2Html(String str){
		if(str==null) return "";
		PrintInfoUtil.print("=11html:  "+str);
		// Backslashes are doubled first, so the backslashes added next for \r, \n and \" are not
		// doubled again. A quote followed by a line feed comes out as \" then \n.
		return str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n").replaceAll("\"","\\\\\"");
	}
	/**
	 * 客户端执行类型图标
	 * @param cad_type
	 * @return
	 */
	public static String getClientTypeIcon(Integer cad_type) {
		String result = "";
		if(cad_type==null) return result;
		PrintInfoUtil.print("------------value: "+ cad_type);
		// Appends the value to a fixed prefix through the placeholder, so 3 gives cad_type3.
		return getPromptingString("cad_type{0}",cad_type.toString());
	}
	
	/**
	 * 可处理png透明背景图片
	 * 
	 * @param image
	 * @return
	 */
	public static Region getRegion(Image image) {    
	    // Starts from the image's full bounds and removes pixel by pixel: those with alpha below
	    // 50 when per-pixel alpha exists, otherwise those where the transparency mask is 0. The
	    // returned Region is an SWT resource, and the caller must dispose of it.
	    ImageData imageData = image.getImageData();   
	    Region region = new Region();    
	    
	    region.add(image.getBounds());   
	    if (imageData.alphaData != null) {    
	        for (int y = 0; y < imageData.height; y++) {   
	            for (int x = 0; x < imageData.width; x++) {   
	                if (imageData.getAlpha(x, y) < 50) {   
	                    region.subtract(imageData.x + x, imageData.y + y, 1,   
	                            1);    
	                }   
	            }   
	        }   
	    } else {   
	        ImageData mask = imageData.getTransparencyMask();   
	        for (int y = 0; y < mask.height; y++) {   
	            for (int x = 0; x < mask.width; x++) {   
	                if (mask.getPixel(x, y) == 0) {   
	                    region.subtract(imageData.x + x, imageData.y + y, 1,   
	                            1);    
	                }   
	            }   
	        }   
	    }   
	    return region;   
	}   
	
	/**获取有效字符串
	 * @param value : 传入要处理的字串
	 * @return 去掉两头空格,空串转换成null，并返回有效的结果
	 */
	public static String getEffectiveString(String value){
		// For example, "  " gives null and " a " gives "a".
		if(value==null) {
			return null;
		}
		value = value.trim();
		if(value.length() < 1){
			value = null;
		}
		return value;
	}
	
	/* 返回true表示不相等,返回false表示相等 */
	public static <T> boolean compareMap(Map<?, T> map1,Map<?, T> map2){
		// Only map1's keys are visited, so keys present only in map2 are ignored. A key missing
		// from map2 yields null, which compareBeans treats as no difference.
		for (Object key : map1.keySet()) {
			if(compareBeans(map1.get(key), map2.get(key))) return true;
		}
		return false;
	}
	
	public static <T> boolean compareList(List<T> ref,List<T> obj){
		// A null list, or two empty lists, count as equal; a size difference counts as a change.
		// Otherwise elements are compared pairwise by index through compareBeans.
		if(ref==null || obj==null || (ref.size()==0&&obj.size()==0)) return false;
		if(ref.size()!=obj.size()) return true;
		for (int i = 0; i < ref.size(); i++) {
			if(compareBeans(ref.get(i),obj.get(i))) return true;
		}
		return false;
	}
	
	public static boolean compareBeans(Object b1,Object b2){
		// Either side being null counts as equal. The getters declared by b1's class are also
		// invoked on b2, so b2 must have those methods; any exception stops the scan and returns
		// false.
		if(b1==null || b2==null) return false;
		PrintInfoUtil.print("开始比较Form...");
		Class c = b1.getClass();
		for (Method method : c.getDeclaredMethods()) {
			String methodName = method.getName();
			if(methodName.startsWith("get")){
				try {
					//分别取两个对象的属性值
					Object bv = method.invoke(b1);
					Object _mv = method.invoke(b2);
					PrintInfoUtil.print("name:"+ methodName +",bv:"+ bv +",_mv:"+ _mv +",type:"+ method.getReturnType());
					if(method.getReturnType()==Integer.class){
						int v = getInt((Integer)bv);
						// A String value on b2 is parsed; the inner getInt returns an int, which
						// is boxed for the outer one. Null and unparseable values both become 0,
						// so a null compared with "0" counts as equal.
						int _v = _mv instanceof String ? getInt(getInt((String)_mv)) : getInt((Integer)_mv);
						PrintInfoUtil.print("Integer res:"+ (v!=_v));
						if(v!=_v) return true;
					}else if(method.getReturnType()==Long.class){
						long v = getLong((Long)bv);
						long _v = _mv instanceof String ? getLong(getLong((String)_mv)) : getLong((Long)_mv);
						PrintInfoUtil.print("Long res:"+ (v!=_v));
						if(v!=_v) return true;
					}else if(method.getReturnType()==Boolean.class){
						boolean v = getBoolean((Boolean)bv);
						boolean _v = _mv instanceof String ? getBoolean(getBoolean((String)_mv)) : getBoolean((Boolean)_mv);
						PrintInfoUtil.print("Boolean res:"+ (v!=_v));
						if(v!=_v) return true;
					}
					else{
						String v = getString(bv);
						String _v = getString(_mv);
						PrintInfoUtil.print("Object res:"+ (!v.equals(_v)));
						// The values are trimmed before comparing, so "a " and "a" count as equal.
						if(!v.trim().equals(_v.trim())) return true;
					}
					
				} catch (Exception e) {
					PrintInfoUtil.print(e);
					return false;
				}
			}
		}
		return false;
	}

	public static boolean compareMapAndBean(Map<String,Object> reference,Object obj){
		return compareMapAndBean(reference, obj, null);
	}
	
	
	public static boolean compareMapAndBean(Map<String,Object> reference,Object obj,SWTUtil.Map2BeanListTranslate mapTranslate){
		// Only getters whose derived key is present in reference are compared; keys with no
		// matching getter are ignored. A null or empty map counts as no difference.
		if(reference==null || reference.size()<1 || obj==null) return false;
		
		Method[] methods = obj.getClass().getDeclaredMethods();
		
		Set<String> keys = reference.keySet();
		
		for (Method method : methods) {
			String methodName = method.getName();
			if(!methodName.startsWith("get")) continue;
			
			String key = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
			if(!keys.contains(key)) continue;
			
			try {
				Object obj_v = method.invoke(obj);
				Object ref_v = reference.get(key);
				
				if(method.getReturnType()==Integer.class){
					int v = getInt((Integer)obj_v);
					int _v = ref_v instanceof String ? getInt(getInt((String)ref_v)) : getInt((Integer)ref_v);
					if(v != _v) return true;
				}else if(method.getReturnType()==Long.class){
					long v = getLong((Long)obj_v);
					long _v = ref_v instanceof String ? getLong(getLong((String)ref_v)) : getLong((Long)ref_v);
					if(v != _v) return true;
				}else if(method.getReturnType()==Boolean.class){
					boolean v = getBoolean((Boolean)obj_v);
					boolean _v = ref_v instanceof String ? getBoolean(getBoolean((String)ref_v)) : getBoolean((Boolean)ref_v);
					if(v != _v) return true;
				} else{
					String v = getString(obj_v);
					String _v = getString(ref_v);
					PrintInfoUtil.print("key: "+ key +" Object v: "+ v +",_v: "+ _v +",res: "+ (!v.equals(_v)));
					// Unlike compareBeans, plain values here are compared without trimming.
					if(!v.equals(_v)) return true;
				}
			} catch (Exception e) {
				PrintInfoUtil.print(e);
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * 获取轨迹中第二个链接的地址
	 * @param trackStr
	 * @return
	 */
	public static String getoraTrack(String trackStr) {
		if (trackStr == null)
			return "";
		// Finds the second "<a href=" and returns the text after it up to the next space; quotes
		// around the value are kept. With two links, the second written as <a href=q title=t>, the
		// result is q. A missing second link, or no space after it, gives "".
		String oraTrack = "<a href=";
		int beginIndex = trackStr.indexOf(oraTrack);
		if (beginIndex == -1)
			return "";
		int secondIndex = trackStr.indexOf(oraTrack, beginIndex + oraTrack.length());
		if (secondIndex == -1)
			return "";
		int endIndex = trackStr.indexOf(" ", secondIndex + oraTrack.length());
		if (endIndex == -1 || endIndex < secondIndex + oraTrack.length())
			return "";
		return getString(trackStr.substring(secondIndex + oraTrack.length(), endIndex));
	}
	/**
	 * 是否有特殊字符
	 * @param keyword
	 * @return
	 */
	public static boolean getServiceSpechars(String keyword) {
		if(keyword==null || "".equals(keyword)){
			return false;
		}
		// Any one listed character anywhere in keyword gives true; characters outside the list,
		// such as -, _, @, ., :, |, [ and ], pass.
		String[] loadStrings = new String[]{"┫","┣","^","§","~","`","!","#","$","%","&","*","(",")","{","}","+","\\",">","<",",","/","?","\"",";","'"};
		for (String string : loadStrings) {
			if (keyword.contains(string)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 快捷键
	 * @return
	 */
    public static KeyListener getSelectAllKeyListener() {
        // Acts on key release and only for Text widgets; other widgets are ignored. The stateMask
        // test is an equality, so Ctrl combined with another modifier does not match that part.
        return new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
				if ((e.stateMask == (SWT.CTRL)) && (e.keyCode == 97)
						|| (e.keyCode == 65)) {
                    Widget t = e.widget;
                    if (t instanceof Text) {
                        ((Text) t).selectAll();
                    }
                }
            }
        };
    }
    
    /**
     * Returns the first charset, in the given order, under which encoding and decoding the string
     * gives it back unchanged, or "" if none does. Because the input is already a Java string,
     * this tests which charsets can represent all its characters: pure ASCII passes the first one,
     * ISO-8859-1.
     */
    public static String getEncoding(String srcStr, String[] encodes) {
		String result = "";
		for (String encode : encodes) {
			if (checkStrCode(srcStr, encode)) {
				result = encode;
				break;
			}
		}
		return result;
	}
    
    public static String getEncoding(String srcStr) {
    	String encodes[] = new String[] {"ISO-8859-1","GB2312","UTF-8","GBK"};
    	return getEncoding(srcStr, encodes);
	}
   
	public static boolean checkStrCode(String strVal,String strEncode){
		boolean isEncodeGB = false;
		try {
			// Characters a charset cannot encode turn into replacement bytes, so the decoded text
			// differs. An unknown charset name throws, which is printed and counts as no match.
			if(strVal.equals(new String(strVal.getBytes(strEncode), strEncode))){
				isEncodeGB = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEncodeGB;
	}
	
	public static void deleteFile(File file){
		// Children are deleted first, so each directory is empty when its own delete runs; delete
		// results are not checked. isDirectory follows symbolic links, so a link to a directory
		// has the linked directory's contents removed before the link itself is deleted.
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(int i = 0 ; i< files.length ;i++){
				deleteFile(files[i]);
			}
		}
		file.delete();
	}
	
	/**
	 * 获取url地址的域名
	 * @param url 访问地址
	 * @return 域名
	 */
	public static String getUrlDomain(String url){
		if(url==null) return "";
		
		try {
			Matcher m = Pattern.compile("://([^\\s/?#]*)").matcher(url);
			if(m.find()) url = m.group(1);
		} catch (Exception e) {
			url = url.substring(url.indexOf("://")+3,url.length());
			int i_1 = url.indexOf("/");
			if(i_1==-1) i_1 = url.indexOf("?");
			if(i_1==-1) i_1 = url.indexOf("#");
			if(i_1==-1) i_1 = url.length();
			url = url.substring(0, i_1);
		}
		
		return url;
	}

	/**
	 * 获取一级域名
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getMainDomain(String url) throws Exception{
		// Falls back to the input itself when no known domain tail is found.
		String mainDomain = getMainDomain2(url);
		if(isEmpty(mainDomain)) return url;
		return mainDomain;
	}
	
	/**
	 * 获取一级域名
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getMainDomain2(String url) throws Exception{
		try {
			// Builds an alternation from the configured tails with their dots escaped. The pattern
			// is case-insensitive and is rebuilt on every call.
			String[] _s = CcConstant.CC_DOMAINTAIL;
			StringBuilder domainTail = new StringBuilder();
			for (String s_1 : _s) {
				if(domainTail.length()>0) domainTail.append("|");
				domainTail.append(s_1.replace(".", "\\."));
			}
			
			Matcher m = Pattern.compile("(?ims)([^\\s./]*\\.("+ domainTail.toString() +"))($|/|\\?|#)").matcher(url);
			if(m.find()){
				return m.group(1);
			}
			return null;
		} catch (Exception e) {
			PrintInfoUtil.print("获取一级域名时出错",e);
			throw e;
		}
	}
	
	public static void copyMap2Bean(Map<String,Object> map,Object obj,Collection<String> includeKeys,Collection<String> excludeKeys) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    	// A setter is called only when its derived key is in the map, passes includeKeys (null
    	// means all) and is not in excludeKeys, and takes one parameter that the value fits. There
    	// is no type conversion, and Class.isInstance is false for primitive classes, so an int
    	// setter is skipped for a non-null Integer; exceptions from invoke propagate.
    	if(map==null || map.size()<1 || obj==null) return;
    	Method[] methods = obj.getClass().getDeclaredMethods();
		Set<String> keys = map.keySet();
		
		for (Method method : methods) {
			String methodName = method.getName();
			if(!methodName.startsWith("set")) continue;
			String key = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
			
			if(!keys.contains(key)) continue;
			if(includeKeys!=null && !includeKeys.contains(key)) continue;
			if(excludeKeys!=null && excludeKeys.contains(key)) continue;

			Object mapV = map.get(key);
			Class<?>[] pTypes = method.getParameterTypes();
			if(pTypes!=null && pTypes.length==1 && (mapV==null || pTypes[0].isInstance(mapV))){
				method.invoke(obj, mapV);
			}
		}
    }
	
    /**转换成 json 对象
     * @param obj
     * @return
     */
    public static JSONObject Object2JSON(Object obj){
        // defJsonConfig writes null Long and Integer properties as "" and formats both date
        // classes with their registered patterns.
        return JSONObject.fromObject(obj,defJsonConfig);
    }
    
    /**转换成 json 数组
     * @param obj
     * @return
     */
    public static JSONArray Object2JSONArray(Object obj){
        return JSONArray.fromObject(obj,defJsonConfig);
    }
    
	/**
	 * 显示对号或者打叉符号
	 * @param vist
	 * @return
	 */
	public static String toCheckSymbol(Boolean vist){
		// The null check guards the auto-unboxing of vist.
		if(vist != null && vist){
			return "√"; // 对号
		}else{
			return "×"; // 打叉
		}
	}

	/**
	 * 如果是null返回""
	 */
	public static String nullToEmpty(String str){
		return getString(str);
	}

	/**
	 * 把对象转换成整数，失败返回null
	 */
	public static Integer parseIntegerSafe(Object src){
		return getInteger(src);
	}

	/**
	 * 把对象转换成长整数，失败返回null
	 */
	public static Long Object2Long(Object obj){
		// Goes through toString and a trimmed parse, so "12.0" or any non-integer text gives null.
		if(obj==null) return null;
		return getLong(obj.toString());
	}

	public static String escapeJavaString(String str){
		if(str == null){
			return "";
		}
		PrintInfoUtil.print("=11html:  " + str);
		// Uses the same replacement chain as string2Html, with backslashes doubled first; the
		// input and result are logged.
		str = str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n").replaceAll("\"", "\\\\\"");
		PrintInfoUtil.print("=====================================================================================");
		PrintInfoUtil.print("=22html:  " + str);
		return str; 
	}

	/**
	 * 无边距无间隔的GridLayout
	 */
	public static GridLayout createZeroMarginGridLayout(int numColumns){
		return SystemFrame.getInstance().createZeroMarginLayout(numColumns);
	}

	public static GridLayout createGridLayout(int numColumns){
		// Calls the same zero-margin factory as createZeroMarginGridLayout, so the two return
		// identical layouts.
		return SystemFrame.getInstance().createZeroMarginLayout(numColumns);
	}

	/**
	 * 时间转成字符串yyyy-MM-dd HH:mm
	 */
	public static String Date2StringAndTimehm(Date date) {
		if(date==null) return "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/**
	 * 日期yyyy-MM-dd（按天存放的数据库目录名，{日期}-onlie、-micro、-sdk）
	 */
	public static String dateToMonthMinute(Date date) {
		// A Date argument resolves to the Date overload of dateToString, not the long one, so the
		// result is yyyy-MM-dd.
		return dateToString(date);
	}

	public static String getYearAndMonth(Date date){
		if(date==null) return null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		return dateFormat.format(date);
	}

	/**
	 * 替换最后一个匹配的字符串
	 */
	public static String replaceLast(String str, String search, String replacement){
		// An empty or null search returns str unchanged; for example, ("a-b-c", "-", "+") gives
		// "a-b+c".
		if(str==null || search==null || search.length()==0) return str;
		int index = str.lastIndexOf(search);
		if(index<0) return str;
		return str.substring(0, index) + replacement + str.substring(index + search.length());
	}

	/**
	 * 企业微信群成员的显示名：有群备注用群备注，否则用昵称
	 */
	public static String getQwAssistRoomUserName(QwAssistRoomUserForm form){
		if(form==null) return "";
		// The room remark is used only when it is non-empty; otherwise the nickname is used, with
		// null becoming "".
		if(isNotEmpty(form.getRoomRemarks())) return form.getRoomRemarks();
		return getString(form.getNickname());
	}

	/**
	 * 停止共用的定时器（退出时）
	 */
	public static synchronized void visitorTimeCancel(){
		if(visitorTimer!=null){
			// A cancelled Timer accepts no new tasks, so the field is cleared and the next
			// getVisitorTime call builds a fresh one.
			visitorTimer.cancel();
			visitorTimer = null;
		}
	}

}
