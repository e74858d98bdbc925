package cn.jalsavel.cs.util;

import cn.jalsavel.constant.PcConstant;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * 问题日志：写到本次运行的日志目录（系统属性 ks.issuelog，由 MainPantCtrl.initConfig 设置）下的 issue.log
 */
public class KSIssueLogUtil {

	private static KSIssueLogUtil instance = new KSIssueLogUtil();

	private PrintWriter writer;

	public static KSIssueLogUtil getInstance() {
		return instance;
	}

	/**
	 * 打印一条问题日志
	 */
	public synchronized void print(String message) {
		ErrorUtil.logInfo(message);
		PrintWriter pw = getWriter();
		if (pw != null) {
			pw.println(PrintInfoUtil.getTime() + " " + message);
			pw.flush();
		}
	}

	/**
	 * 打印对象信息：Map 打印每个键值，字符串等简单值直接打印，其它按 bean 属性打印
	 */
	public void readBeanProperties(Object obj) {
		if (obj == null) {
			return;
		}
		if (obj instanceof Map) {
			for (Object entry : ((Map<?, ?>) obj).entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
				print("打印对象信息【" + e.getKey() + "】=" + e.getValue());
			}
		} else if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
			print(String.valueOf(obj));
		} else {
			print("打印对象信息 " + obj.getClass().getName());
			PropertyDescriptor[] propertys = PropertyUtils.getPropertyDescriptors(obj);
			for (PropertyDescriptor property : propertys) {
				String name = property.getName();
				try {
					print("打印对象信息【" + name + "】=" + BeanUtils.getProperty(obj, name));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 打印消息对象，列表逐个打印
	 */
	public void readMsgBeans(Object obj) {
		if (obj instanceof Collection) {
			for (Object bean : (Collection<?>) obj) {
				readBeanProperties(bean);
			}
		} else if (obj instanceof Object[]) {
			for (Object bean : (Object[]) obj) {
				readBeanProperties(bean);
			}
		} else {
			readBeanProperties(obj);
		}
	}

	private PrintWriter getWriter() {
		if (writer == null) {
			// 日志目录在初始化配置前还未设置
			String dir = System.getProperty(PcConstant.SYSTEM_PROPERTY_ISSUELOG);
			if (dir == null) {
				return null;
			}
			writer = FileUtil.createWriteFile(FileUtil.createPath(dir) + File.separator + "issue.log");
		}
		return writer;
	}
}
