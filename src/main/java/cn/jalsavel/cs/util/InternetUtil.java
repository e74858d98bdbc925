package cn.jalsavel.cs.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统（IE）网络设置
 */
public class InternetUtil {

	/** IE 代理设置在注册表中的位置 */
	private static final String INTERNET_SETTINGS = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

	/**
	 * 读取 IE 的代理设置，返回 协议(http、socks…) -> "ip:port"；未开启代理时返回空 Map，读取出错返回 null
	 * ProxyServer 的格式为 "ip:port"（所有协议共用）或 "http=ip:port;socks=ip:port"
	 */
	public static Map<String, String> getProxyInfo() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			String enable = RegistUtil.getValue(INTERNET_SETTINGS, "ProxyEnable");
			String server = RegistUtil.getValue(INTERNET_SETTINGS, "ProxyServer");
			if (KSUtil.isEmpty(server) || enable == null || "0".equals(enable.trim()) || "0x0".equals(enable.trim())) {
				return map;
			}
			if (server.indexOf("=") < 0) {
				map.put("http", server.trim());
				return map;
			}
			for (String item : server.split(";")) {
				int index = item.indexOf("=");
				if (index > 0) {
					map.put(item.substring(0, index).trim().toLowerCase(), item.substring(index + 1).trim());
				}
			}
			return map;
		} catch (Throwable e) {
			PrintInfoUtil.print("读取IE代理设置", e);
			return null;
		}
	}
}
