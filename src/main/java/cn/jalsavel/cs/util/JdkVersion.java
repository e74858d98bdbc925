package cn.jalsavel.cs.util;

import cn.jalsavel.utils.NumberUtils;

/**
 * 运行的 jdk 版本
 */
public class JdkVersion {

	private static int majorJavaVersion;

	static {
		// "1.6"、"1.7"、"1.8" 分别为 16、17、18；1.8 以后的版本都按 18（客服端区分的最新版本）
		String version = System.getProperty("java.specification.version", "");
		if (version.startsWith("1.")) {
			majorJavaVersion = 10 + NumberUtils.object2int(version.substring(2));
		} else {
			majorJavaVersion = 18;
		}
	}

	/**
	 * 取得 jdk 的主版本：16、17、18
	 */
	public static int getMajorJavaVersion() {
		return majorJavaVersion;
	}
}
