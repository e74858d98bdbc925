/*
 * Sends log, status, URL, task and error messages to up to three outputs: standard output, the
 * ErrorUtil logs, and the console shell through ProcessUtil.settextArea, each switched by its own
 * KS flag. The three-argument print also handles two special errors. A locked-database
 * SQLException in read-only mode raises a stored "personNum" value, at most once per class
 * lifetime. ServerException code 1302 starts a client reconnect, and the next one can only follow
 * after a 60-second timer reopens the guard. Other members dump bean properties, hold one
 * visitor-validation writer in static fields, and switch console flags; the aliases at the end
 * forward to print.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.beans.PropertyDescriptor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.swt.widgets.Display;

public class PrintInfoUtil {
	/**
	 * Latches to false after the first personNum increment, so that increment happens at most
	 * once.
	 */
	private static boolean isAddDB = true;
	/**
	 * Cached read-only check; null means it has not been looked up yet.
	 */
	private static Boolean roRec;
	
	public static String getTime(){
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and callers
		// may be on any thread.
		SimpleDateFormat df =new SimpleDateFormat("HH:mm:ss.SSS");
		return df.format(new Date());
	}
	
	public static void sleep(long minitus){
		try {
			// Sleeps only when KS.isSleep is set; an interruption is logged and swallowed, so the
			// caller carries on.
			if(KS.isSleep) Thread.sleep(minitus);
		}catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}
	//打印状态
	public static void printStatus(String message){
		if(KS.isPrintStatus) System.out.println(getTime()+" 【socket打印】"+message);
		// The info log is written whatever the flags say; only stdout and the console are
		// switched.
		ErrorUtil.infoLog("【socket打印】"+message);
		if(KS.consolePrintStatus){
			settextArea(getTime()+" 【socket打印】"+message);
		}
	}
	
	//打印URL
	public static void printURL(String message){
		if(KS.isPrintUrl) System.out.println(getTime()+" "+message);
		ErrorUtil.infoLog(message);
		if(KS.consolePrintUrl){
			settextArea(getTime()+" "+message);
		}
	}
	
	//打印一般变量信息
	public static void print(String message){
		if(KS.isPrint) System.out.println(getTime()+" "+message);
		ErrorUtil.infoLog(message);
		if(KS.consolePrint){
			settextArea(getTime()+" "+message);
		}
	}
	//打印错误信息
	public static void print(String message, Throwable e) {
		// Passes isParseDB false, so the locked-database check is skipped.
		print(message, e, false);
	}
	//打印错误信息
	public static void printOnly(String message, Throwable e) {
		// Logs and sends like the three-argument print, but with no console output, database
		// handling or reconnect.
		if(KS.isPrintException){
			System.out.println("错误来源:"+message);
			e.printStackTrace();
		}
		ErrorUtil.errorLog(message, e);
		ErrorUtil.sendLog(message, e);
	}
	//打印错误信息
	public static void print(String message, Throwable e, boolean isParseDB) {
		if(KS.isPrintException){
			System.out.println("错误来源:"+message);
			e.printStackTrace();
		}
		// All three must hold; once isAddDB is cleared, later SQLExceptions skip this block.
		if (isAddDB && isParseDB && e instanceof SQLException) {
			String ex = e.getMessage();
			// Looks up the memory service only on the first qualifying SQLException, then reuses
			// the cached answer.
			if(roRec==null) {
				// 是否只读模式
				roRec = LocalSourceCtrl.getInstance()
						.getMemoryService().hasService(IncrementServices.AF_RO_REC.name());
			}
			// The null check runs first, and the match is a plain substring of the exception
			// message.
			if (ex != null && ex.contains("The database file is locked")&&roRec) {
				MySetupDao dao = MySetupDao.newInstance();
				String personNumStr = dao.getBaseConfigValue("personNum");
				int personNum = KSUtil.getInt(personNumStr);
				// A stored value that parses below 1, such as 0, becomes 1; a stored "3" becomes
				// 4.
				if (personNum< 1) personNum = 1;
				else personNum++;
				dao.saveBaseConfigValue("personNum", String.valueOf(personNum));
				isAddDB = false;
			}
		} 
		if (KS.consolePrintException) {
			StringBuilder retBuf = new StringBuilder();
			// Includes the whole cause chain, not only the top exception.
			fillStackTrace(e, retBuf);
			settextArea(getTime() + " " + message + " "+ retBuf.toString());
		}
		if (e instanceof ServerException) {
			String code = ((ServerException) e).getMessage();
			// takeReconnect must return true, so when several 1302 errors arrive together only the
			// first one reconnects.
			if (String.valueOf(1302).equals(code) && takeReconnect()) {
				MainClient.getInstance().reconnect(1, "1302 后客服端重连");
				final Display display = Display.getDefault();
				// timerExec has to be called on the SWT UI thread, so the timer is set up from
				// inside asyncExec.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// 60000 ms is 60 seconds; after that autoReconnect is true again and a
						// later 1302 may reconnect.
						display.timerExec(60000, new Runnable() {
							@Override
							public void run() {
								autoReconnect = true;
							}
						});
					}
				});
			}
		}
		
		//日志发送至服务器或写入文件.
		ErrorUtil.errorLog(message, e);
		ErrorUtil.sendLog(message, e);
	}

	/**
	 * Volatile because the UI timer thread sets it and error-reporting threads read it.
	 */
	private static volatile boolean autoReconnect = true;

	/**
	 * Atomic test-and-set: the first caller gets true and clears the flag, and later callers get
	 * false until the timer resets it.
	 */
	private static synchronized boolean takeReconnect() {
		if (!autoReconnect) return false;
		autoReconnect = false;
		return true;
	}
	//打印错误信息
	public static void print(Throwable e) {
		if(KS.isPrintException){
			e.printStackTrace();
		}
		if(KS.consolePrintException){
			StringBuilder retBuf = new StringBuilder();
			fillStackTrace(e, retBuf);
			settextArea(retBuf.toString());
		}
		//日志发送至服务器或写入文件.
		ErrorUtil.errorLog("", e);
		ErrorUtil.sendLog("日志发服务器", e);
	}
	
	//拼接异常栈信息
	private static void fillStackTrace(Throwable e, StringBuilder buf){
		StackTraceElement[] stacks =  e.getStackTrace();
		buf.append(e+"\n");
	    for (int i = 0; i < stacks.length; i++) {
	    	buf.append("	at ").append(stacks[i]).append("\n");
	    }
	    // Recurses into each cause; the equals check stops a cause that is the exception itself.
	    if(e.getCause()!=null && !e.getCause().equals(e)){
	    	fillStackTrace(e.getCause(), buf);
	    }
	}
	
	public static void printTask(String message){
		// Goes to stderr, unlike the other print methods.
		if(KS.isPrintTask) System.err.println(getTime()+" 【系统任务打印】"+message);
		ErrorUtil.infoLog("【系统任务打印】"+message);
		if(KS.consolePrintTask){
			settextArea(getTime()+" 【系统任务打印】"+message);
		}
	}
	
	//打印Bean信息
	public static void readBeanProperties(Object obj) {
		if(!KS.isPrint || obj==null) return;
		PropertyDescriptor[] propertys = PropertyUtils.getPropertyDescriptors(obj);
		for (PropertyDescriptor property : propertys) {
			String name = property.getName();
			try {
				// A property that fails to read is skipped, so the rest are still printed.
				String value = BeanUtils.getProperty(obj, name);
				String str = "打印对象信息【" + name + "】=" + value;
				System.out.println(str);
				ErrorUtil.infoLog(str);
				// Console output here depends on consolePrintTask, not consolePrint.
				if (KS.consolePrintTask) {
					settextArea("打印对象信息【" + name + "】=" + value);
				}
			}catch(Exception e) { 
			}
		}
	}

	//打印Bean信息
	private static File valueFile;
	public static void readBeanPint(Object obj) {
		if(!KS.isPrint || obj==null) return;
		BufferedWriter writer = null;
		try {
			String projectWSPath = System.getProperty("user.dir");
			// The file is under the working directory; FileWriter without append truncates it, so
			// each call replaces the last dump.
			valueFile = new File(projectWSPath, "test/value.txt");
			if(!valueFile.exists()){
				FileUtil.createFile(valueFile);
			}
			writer = new BufferedWriter(new FileWriter(valueFile));
			PropertyDescriptor[] propertys = PropertyUtils.getPropertyDescriptors(obj);
			for (PropertyDescriptor property : propertys) {
				String name = property.getName();
				// Unlike readBeanProperties, one unreadable property ends the whole dump here.
				String value = BeanUtils.getProperty(obj, name);
				String str = "打印对象信息【" + name + "】=" + value;
				System.out.println(str);
				writer.write(str);
				writer.newLine();
			}
			writer.flush();
			// The finally block closes the writer again; a second close of a BufferedWriter has no
			// effect.
			writer.close();
		}catch(Exception e) { 
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static void stopSocketServer(){
	}
	
	public static void settextArea(String string){
		// Every console write in this class goes through ProcessUtil.
		ProcessUtil.settextArea(string);
	}
	public static void setConsole(boolean flag){
		KS.consolePrint = flag;
		KS.consolePrintException = flag;
		KS.consolePrintStatus = flag;
		KS.consolePrintUrl = flag;
		KS.consolePrintTask = flag;
	}
	
	/**
	 * Each narrow setter also sets consolePrintException to the same value, so turning off one
	 * category also turns off exception console output.
	 */
	public static void setConsolePrint(boolean flag){
		KS.consolePrint = flag;
		KS.consolePrintException = flag;
	}
	public static void setConsolePrintStatus(boolean flag){
		KS.consolePrintStatus = flag;
		KS.consolePrintException = flag;
	}
	public static void setConsolePrintUrl(boolean flag){
		KS.consolePrintUrl = flag;
		KS.consolePrintException = flag;
	}
	public static void setConsolePrintTask(boolean flag){
		KS.consolePrintTask = flag;
		KS.consolePrintException = flag;
	}
	
	/**
	 * One writer is shared: it is created on first use and kept until closeValidateVisitor clears
	 * it.
	 */
	private static PrintWriter pw;
	private static String pwName ;
	/**
	 * Only the first call builds the path; later calls ignore visitorInfo and return the same
	 * writer. Example: comp ID 5 and login "a b" give logsPath/5_ab followed by the timestamp and
	 * ".txt".
	 */
	public static PrintWriter validateVisitorInfoPrint(BaseCustInfoForm visitorInfo){
		if(pw ==null){
			StringBuilder parh = new StringBuilder();
			String name = visitorInfo.getBaseLoginName();
			if(name!=null) name = name.replaceAll(" ", "");
			parh.append(FileUtil.getLogsPath()).append("/");
			parh.append(visitorInfo.getBaseCompId()).append("_").append(name);
			parh.append(KSUtil.dateToTimestamp(new Date()));
			parh.append(".txt");
			pwName = parh.toString();
			pw = FileUtil.createWriteFile(pwName);
		}
		return pw;
	}
	
	public static void closeValidateVisitor(){
		try {
			if(pw!=null){
				pw.close();
				// Clearing pw makes the next validateVisitorInfoPrint call open a new file.
				pw = null;
				if(pwName!=null){
					File f = new File(pwName);
					// Deletes the file only if nothing was written to it (zero bytes).
					if(f.exists() && f.length()<1){
						boolean b  = f.delete();
						PrintInfoUtil.print(" 关闭历史验证的错 b: " + b);
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("关闭历史验证的错", e);
		}
	}
	
	// 测试打时间戳
	public static void testPrint(StringBuffer sb) {
		if (KS.isPrint) {
			String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
					.format(new Date());
			// The message "msg" becomes the timestamp, three spaces, then "msg".
			sb.insert(0, timeStr);
			sb.insert(timeStr.length(), "   ");
			System.out.println(sb.toString());
		}
	}

	// 打印线程栈.
	public static void testPrintStackS(Thread mytd) {
		if (KS.isPrintException) {
			// Dumps the stack of the given thread, not the caller's, to stderr and the info log.
			StackTraceElement[] stacks = mytd.getStackTrace();
			for (StackTraceElement stackTraceElement : stacks) {
				String str = stackTraceElement.toString();
				System.err.println(str);
				ErrorUtil.infoLog(str);
			}
		}
	}

	//打印一般变量信息（同 print）
	public static void printInfo(String message){
		print(message);
	}
	public static void printInfo(Object obj){
		readBeanProperties(obj);
	}
	public static void info(String message){
		print(message);
	}
	public static void logInfo(String message){
		print(message);
	}
	//打印错误信息（同 print）
	public static void printInfo(String message, Throwable e){
		// Each message-plus-Throwable alias calls print(message, e), so isParseDB is false.
		print(message, e);
	}
	public static void printError(String message, Throwable e){
		print(message, e);
	}
	public static void printTitledError(String message, Throwable e){
		print(message, e);
	}
	public static void error(String message, Throwable e){
		print(message, e);
	}
	public static void logError(String message, Throwable e){
		print(message, e);
	}
	/**
	 * Throwable-only aliases use print(Throwable), which skips the database and reconnect
	 * handling.
	 */
	public static void printError(Throwable e){
		print(e);
	}
	public static void printException(Throwable e){
		print(e);
	}
	public static void error(Throwable e){
		print(e);
	}
}
