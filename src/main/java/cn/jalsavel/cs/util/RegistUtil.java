/*
 * Static helpers that read and write string values in the Windows registry through the ca.beq
 * win32 registry library, mostly under HKEY_CURRENT_USER. Writes go through setValue, which logs
 * failures instead of throwing. getValue and deleteValue check hasValue first, so an absent value
 * gives null or does nothing, but their other exceptions reach the caller. The auto-run helpers
 * reuse these on the per-user Run key, so startup entries affect only the current user. Other
 * methods read fixed machine-wide keys, and cmdConnect runs ping and tracert on a background
 * Eclipse Job and logs their output.
 */
package cn.jalsavel.cs.util;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;
import ca.beq.util.win32.registry.ValueType;

import cn.jalsavel.utils.NumberUtils;

import java.io.InputStream;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 描述： 注册表的一些操作-仅限于windows系统使用，基于ca.beq.util.*
 */
@SuppressWarnings("all")
public class RegistUtil {
	/*************************************************注册表写操作开始***********************************************************************************************************************************************/

	/**
	 * 该方法是方便再同时设置注册表是可以不用写type参数
	 * 
	 * @param subKey
	 *            节点
	 * @param valueName
	 *            键名称
	 * @param vlaueStr
	 *            值字符
	 */
	public static void setValue(String subKey, String valueName, String vlaueStr) {
		// Defaults the type to REG_SZ, so the value is stored as a plain string.
		setValue(subKey, valueName, vlaueStr, ValueType.REG_SZ);
	}

	/**
	 * 该方法是方便写值
	 * 
	 * @param subKey
	 *            节点
	 * @param valueName
	 *            键名称
	 * @param value
	 *            值
	 * @param type
	 *            值的类型
	 */
	public static void setValue(String subKey, String valueName, Object value,
			ValueType type) {
		try {
			// subKey is a path relative to HKEY_CURRENT_USER. Any exception from opening the key
			// or writing the value is caught and logged with the value name, so the caller gets no
			// sign of failure.
			RegistryKey key = new RegistryKey(RootKey.HKEY_CURRENT_USER, subKey);
			RegistryValue rv = new RegistryValue(valueName, type, value);
			key.setValue(rv);
			key = null;
		} catch (Exception e) {
			PrintInfoUtil.print("subKeyName: " + valueName, e);
		}
	}

	/**
	 * 该方法是方便删除键
	 * 
	 * @param subKey
	 *            节点
	 * @param valueName
	 *            键名称
	 */
	public static void deleteValue(String subKey, String valueName) {
		// There is no try block here, so exceptions reach the caller; cancelAutoRun depends on
		// this to return false. The hasValue check makes deleting a missing value a no-op.
		RegistryKey key = new RegistryKey(RootKey.HKEY_CURRENT_USER, subKey);
		if (key.hasValue(valueName)) {
			key.deleteValue(valueName);
		}
		key = null;
	}

	/*************************************************注册表写操作结束***********************************************************************************************************************************************/

	/**
	 * 该方法是方便获取值
	 * 
	 * @param subKey
	 *            节点
	 * @param valueName
	 *            键名称
	 */
	public static String getValue(String subKey, String valueName) {
		RegistryKey key = new RegistryKey(RootKey.HKEY_CURRENT_USER, subKey);
		// Returns null when the value is absent, otherwise its string form; exceptions from the
		// library propagate.
		if (key.hasValue(valueName)) {// 是否存在这个键
			RegistryValue rv = key.getValue(valueName);
			return rv.getStringValue();
		}
		return null;
	}

	/**
	 * Standalone check that prints the key name and the Version value of a machine-wide key in the
	 * 32-bit registry view (WOW6432Node).
	 */
	public static void main(String args[]) {
		try {
			String keyName = "Version"; // 键名称
			String regPath = null;
			RegistryKey key2 = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
					"SOFTWARE\\WOW6432Node\\Microsoft\\Internet Explorer");
			String lmName2 = key2.getName();
			System.out.println(lmName2);
			if (key2.hasValue(keyName)) {// 是否存在这个键
				RegistryValue rv = key2.getValue(keyName);
				regPath = rv.getStringValue();
				System.out.println(regPath);

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// 获取“我的文档”路径
	public static String myDocuments() {
		String rv = "Personal";
		RegistryKey rk = new RegistryKey(RootKey.HKEY_CURRENT_USER,
				"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders");
		String myDocuments = null;
		// Stays null when the Personal value is missing; the result is logged either way.
		if (rk.hasValue(rv)) {
			myDocuments = rk.getValue(rv).getStringValue();
		}
		PrintInfoUtil.print("  获取“我的文档”路径: " + myDocuments);
		return myDocuments;
	}

	// 设置开机自启启动
	public static boolean setAutoRun(String keyName, String value) {
		try {
			// The value is the command line run at user logon, and keyName identifies the entry.
			// Any exception is turned into false.
			RegistryKey key = new RegistryKey(RootKey.HKEY_CURRENT_USER,
					"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run");
			key.setValue(new RegistryValue(keyName, ValueType.REG_SZ, value));
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	// 取消开机自启启动
	public static boolean cancelAutoRun(String keyName) {
		try {

			// Also returns true when no such entry existed, because deleteValue skips missing
			// values.
			deleteValue("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run",
					keyName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断是否自动运行
	 */
	public static boolean isAutoRun(String keyName, String name) {

		try {
			// Returns true only when the Run entry exists with a value that KSUtil.isNotEmpty
			// accepts; null from getValue or any exception gives false.
			String value = getValue(
					"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run", keyName);
			PrintInfoUtil.print("====判断是否是自动运行: " + value);
			return KSUtil.isNotEmpty(value) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 读取注册表中的ie版本
	 */
	public static void setIEVerion() {

		String regPath = "11.";
		// 读取不到时默认为11.x

		try {
			String keyName2 = "svcVersion"; // 键名称

			RegistryKey key2 = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
					"SOFTWARE\\WOW6432Node\\Microsoft\\Internet Explorer");
			// Prefers svcVersion and falls back to Version. regPath keeps the default "11." only
			// if reading fails before it is assigned, and in that case it only appears in the log.
			if (key2.hasValue(keyName2)) {// 是否存在这个键
				RegistryValue rv = key2.getValue(keyName2);
				regPath = rv.getStringValue();
			} else {
				String keyName3 = "Version"; // 键名称
				RegistryValue rv = key2.getValue(keyName3);
				regPath = rv.getStringValue();
			}
			// Only the major part is used. Example: "11.0.9600" splits to "11", which gives 11000;
			// "9.0.8112" gives 9000; majors outside 8 to 11 keep 11000.
			String[] verions = regPath.split("\\.");
			int verion = NumberUtils.object2int(verions[0]);

			int ieVersion = 11000;
			switch (verion) {
			case 8:
				ieVersion = 8000;
				break;
			case 9:
				ieVersion = 9000;
				break;
			case 10:
				ieVersion = 10000;
				break;
			case 11:
				ieVersion = 11000;
				break;
			default:
				break;
			}

		} catch (Exception e) {
			PrintInfoUtil.print("setIEVerion: " + regPath, e);
		}

	}

	/**
	 * 创建桌面快捷方式---window系统
	 */
	@SuppressWarnings("unused")
	public static void createShortcut() {
		try {
			FileSystemView fsv = FileSystemView.getFileSystemView();
			String deskTopPath = fsv.getHomeDirectory().getAbsolutePath();// 用户主目录
		} catch (Exception e) {
			PrintInfoUtil.print("创建桌面快捷方式", e);
		}
	}

	// 获取快捷方式的路径
	public static String getShortCutRealPath() {
		return "";
	}

	// 获取桌面端的安装路径
	public static String getKSTChatPath() {
		String valueName = "InstPath"; // 键名称
		// Reads from the machine-wide 32-bit view and returns null when InstPath is missing.
		RegistryKey rk = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
				"SOFTWARE\\WOW6432Node\\KSTChat");
		String tarPath = null;
		if (rk.hasValue(valueName)) {
			tarPath = rk.getValue(valueName).getStringValue();
		}
		PrintInfoUtil.print("  取新版桌面端注册表的安装目录: " + tarPath);
		return tarPath;
	}

	/**
	 * 网络连接检测
	 * 
	 * @param domain
	 *            域名
	 * @param ports
	 *            端口
	 */
	public static void cmdConnect(final String domain, final String ports) {
		// The probes run asynchronously on an Eclipse Job. run always returns OK_STATUS, and
		// failures are only logged.
		Job job = new Job("cmdConnectException") {
			@Override
			protected IStatus run(IProgressMonitor paramIProgressMonitor) {
				try {
					// 直接调用程序而不经过cmd，避免域名中的特殊字符被当作命令解析
					final String pingCmdStr = "ping " + domain;
					// The array form passes the domain as one argument to the program, without
					// shell parsing.
					runCmd(pingCmdStr, new String[] { "ping", domain });

					String tracertCmdStr = "tracert  " + domain;
					final String[] tracertCmdArray = new String[] { "tracert", domain };
					runCmd(tracertCmdStr, tracertCmdArray);

					// A parse result below zero is replaced by 80.
					int port = NumberUtils.object2int(ports);
					if (port < 0) {
						port = 80;
					}
					// 端口先不用
					final String testCmdStr = tracertCmdStr;
					runCmd(testCmdStr, tracertCmdArray);

					// baidu
					final String tracert2 = "cmd /c  ping  baidu.com ";
					// Single-string commands go through cmd /c. runCmd(String) passes a null
					// array, so Runtime.exec(String) splits the command on whitespace.
					runCmd(tracert2);

					final String tracertCmdStr2 = "cmd /c  tracert  baidu.com  ";
					runCmd(tracertCmdStr2);

				} catch (Exception e) {
					PrintInfoUtil.print("网络异常检测" + domain + " port:" + ports, e);
				}
				return Status.OK_STATUS;
			}

			private void runCmd(String cmdStr) {
				runCmd(cmdStr, null);
			}

			private void runCmd(String cmdStr, String[] cmdArray) {
				try {
					Runtime run = Runtime.getRuntime();
					// A non-null array takes precedence over the string form.
					final Process process = cmdArray != null ? run
							.exec(cmdArray) : run.exec(cmdStr);
					// 关闭标准输入，否则进程会等待输入
					process.getOutputStream().close();
					// stderr is closed unread, so only standard output is collected into the log.
					process.getErrorStream().close();
					StringBuffer sb = new StringBuffer();
					InputStream inputStream = process.getInputStream();
					byte[] b = new byte[1 * 1024 * 1024];
					int r = 0;
					PrintInfoUtil.print(" ping 客服端的域名 信息 =====开始====: "
							+ cmdStr);
					String temp = "";
					// Reads in 1 MiB chunks until read returns -1 at end of stream, decoding each
					// chunk with the platform default charset.
					while ((r = inputStream.read(b)) > 0) {
						temp = new String(b, 0, r);
						if (!"".equals(temp)) {
							sb.append(temp);
						}
					}
					inputStream.close();
					String domins = sb.toString();
					PrintInfoUtil.print(" ping 客服端的域名  domins: " + cmdStr);
					PrintInfoUtil.print(" ping 客服端的域名 信息: " + domins);
					PrintInfoUtil.print(" ping 客服端的域名 信息 =====结束====: "
							+ cmdStr);
				} catch (Exception e2) {
					PrintInfoUtil.print("网络异常检测 cmdStr " + cmdStr, e2);
				}
			}
		};
		// schedule returns at once, and cmdConnect does not wait for the probes.
		job.schedule();

	}
}
