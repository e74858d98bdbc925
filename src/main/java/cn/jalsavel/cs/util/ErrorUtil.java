/*
 * Maps exceptions to string error codes, writes SLF4J logs, and sends selected errors to the
 * server on a background Eclipse Job, but only while a login code is set. A report carries the
 * root-cause stack trace, which is truncated, along with OS details. The class also probes once
 * whether the jcef native library loads, and formats OS name, version and architecture strings.
 * Several public methods are plain aliases of others.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.CodeConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.LocalDBException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.utils.ArrayUtils;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.StreamCorruptedException;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.httpclient.HttpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWTException;
import org.jboss.netty.handler.timeout.ReadTimeoutException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorUtil {

	private static final Logger logger = LoggerFactory.getLogger(ErrorUtil.class);

	public static void logError(String msg, Throwable e) {
		logger.error(msg, e);
	}
	public static void logInfo(String msg) {
		// Info messages are written only when KS.isPrint is set; errors are always logged.
		if (KS.isPrint) {
			logger.info(msg);
		}
	}

	/**
	 * The first matching check wins, so order matters. ConnectException is a subclass of
	 * SocketException, which is why it is checked first and yields "10" rather than "13". A
	 * FileNotFoundException whose message contains "无法访问" yields "9602". Server, client and
	 * local-DB exceptions carry their code as the message, and if that message is null they fall
	 * back to "14".
	 */
	public static String resolveErrorCode(Throwable ex) {

		String errorCode = "14";

		if (ex instanceof NullPointerException) {
			errorCode = "9000";
		} else if (ex instanceof org.eclipse.swt.SWTException) {
			errorCode = "9009";
			// 超时或者网路无法访问
		} else if (ex instanceof java.net.ConnectException) {
			errorCode = "10";
		} else if (ex instanceof java.io.EOFException) {
			errorCode = "11";
		} else if (ex instanceof java.io.StreamCorruptedException) {
			errorCode = "12";
		} else if (ex instanceof java.net.SocketException) {
			errorCode = "13";
		} else if (ex instanceof org.apache.commons.httpclient.HttpException) {
			// 超时或者网路无法访问
			errorCode = "9408";
		} else if (ex instanceof ReadTimeoutException) {
			errorCode = "9408";
		} else if (ex instanceof FileNotFoundException) {
			if (ex.getMessage() != null && ex.getMessage().indexOf("无法访问") != -1) {
				errorCode = "9602";
			} else {
				errorCode = "9601";
			}
		} else if (ex instanceof ArrayIndexOutOfBoundsException) {
			errorCode = "9600";
		} else if (ex.getMessage() != null) {
			if (ex instanceof ServerException) {
				errorCode = ex.getMessage();
			} else if (ex instanceof ClientException) {
				errorCode = ex.getMessage();
			} else if (ex instanceof LocalDBException) {
				errorCode = ex.getMessage();
			}
		}

		return errorCode;
	}
	/**
	 * 发送错误日志
	 */
	public static void sendErrorLog(final String errorSrc, final Throwable ex) {

		// The code is resolved before the early returns, because the Job built below captures it.
		final int errorCode = KSUtil.getInt(resolveErrorCode(ex));

		if (KSUtil.isEmpty(errorSrc)) {
			return;
		}

		// 仅在已登录时发送错误日志
		if (Httptools.ksLoginCode == null) {
			return;
		}

		// The Job is always built, but it is scheduled only when the code is in
		// CodeConstant.ERROR_CODE_SEND.
		Job job = new Job("sendLog") {
			protected IStatus run(IProgressMonitor monitor) {
				// 存放日志信息
				try {
					String remark = getSystemInfo();
					String stackInfo = buildStackTrace(ex);
					// The stack text is capped at its first 3500 characters.
					if(KSUtil.isNotEmpty(stackInfo) && stackInfo.length()>3500){
						stackInfo = stackInfo.substring(0, 3500);
					}

					Map<String, Object> param = new HashMap<String, Object>();
					param.put("csVersion", "3.1.1.12");
					param.put("errorSrc", errorSrc);
					param.put("stackInfo", stackInfo);
					param.put("errorCode", errorCode);

					// 当前系统信息
					param.put("remark", remark);

					KsMessage msg = (KsMessage) Httptools.requestCore("cs_cus_errorlog", param);
					// A response code of 8 counts as success; either way, the outcome is only
					// printed.
					if (msg.getCode() != 8) {
						// 发送失败
						PrintInfoUtil.printInfo("ErrorUtil----发送日志失败---------");
					} else {
						// 发送成功
						PrintInfoUtil.printInfo("ErrorUtil----发送日志成功---------");
					}
				} catch (Throwable e) {
					logger.error("向服务器发送日志时出错", e);
				}
				// The Job reports OK even when sending fails, because errors are caught and logged
				// above.
				return Status.OK_STATUS;
			}
		};

		// 仅发送部分业务日志
		if (ArrayUtils.arraySearch(CodeConstant.ERROR_CODE_SEND, errorCode)) {
			job.schedule();
		}
	}

	/**
	 * Walks the cause chain to its last link and prints only that root cause: its toString line,
	 * then one frame per line.
	 */
	private static String buildStackTrace(Throwable ex) {
		if (ex == null) {
			return "";
		}

		Throwable cause = ex;

		for (; cause.getCause() != null; cause = cause.getCause()) {
		}

		StringBuilder buffer = new StringBuilder(cause + "\n");

		StackTraceElement[] stacks = cause.getStackTrace();
		
			for (StackTraceElement stackTraceElement : stacks) {
				buffer.append(stackTraceElement.toString());
				buffer.append('\n');
		}

			
		return buffer.toString();
	}

	/**
	 * Missing properties appear as the text "null" through string concatenation.
	 */
	public static String getSystemInfo() {
		String systemInfo = "";

		Properties props = System.getProperties(); // 系统属性
		String os = "";
		if (props != null) {
			os += "\n OS Name: " + props.getProperty("os.name");
			os += " " + props.getProperty("sun.os.patch.level");
			os += "\n OS Arch: " + props.getProperty("os.arch");
		}
		systemInfo += os;

		return systemInfo;
	}

	/**
	 * This method and the three after it only delegate, without changing behaviour.
	 */
	public static void errorLog(String msg, Throwable e) {
		logError(msg, e);
	}

	public static void infoLog(String msg) {
		logInfo(msg);
	}

	public static void sendLog(String errorSrc, Throwable ex) {
		sendErrorLog(errorSrc, ex);
	}

	public static String getExceptionCode(Throwable ex) {
		return resolveErrorCode(ex);
	}

	/**
	 * Null means the library has not been probed yet; afterwards this holds the cached result.
	 */
	private static Boolean googleChrome;

	/**
	 * 谷歌内核（jcef）是否可用：jcef 的本地库能否加载
	 */
	public static synchronized boolean isGoogleChrome() {
		if (googleChrome == null) {
			try {
				// Any Throwable from the load, such as UnsatisfiedLinkError, is logged and
				// recorded as false.
				System.loadLibrary("jcef");
				googleChrome = true;
			} catch (Throwable e) {
				logInfo("谷歌内核不可用: " + e.getMessage());
				googleChrome = false;
			}
		}
		return googleChrome;
	}

	/**
	 * 操作系统名称和版本，如 "Windows 10 10.0"
	 */
	public static String getSystemNameAndLevel() {
		// Missing properties become empty strings, so the result can be just " ".
		return System.getProperty("os.name", "") + " " + System.getProperty("os.version", "");
	}

	/**
	 * 操作系统名称、版本和位数（sdk 接口的 appSys）
	 */
	public static String getSystemInfoEte() {
		return getSystemNameAndLevel() + " " + System.getProperty("os.arch", "");
	}

}
