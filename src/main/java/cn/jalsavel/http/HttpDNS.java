package cn.jalsavel.http;

import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 域名解析的备用方式：连接超时后（setRequest(true)）域名还解析到服务器下发的备用域名/ip 上
 */
public class HttpDNS {

	/** 是否使用备用解析 */
	private static volatile boolean request = false;

	public static void setRequest(boolean request) {
		HttpDNS.request = request;
	}

	public static boolean isRequest() {
		return request;
	}

	/**
	 * 域名的备用地址（备用域名解析出的地址，ip 直接使用），没有时为空列表
	 */
	public static List<InetAddress> lookup(String hostname) {
		List<InetAddress> list = new ArrayList<InetAddress>();
		String spare = Httptools.getSpareHosts(hostname);
		if (KSUtil.isEmpty(spare)) {
			return list;
		}
		for (String host : spare.split(",")) {
			host = host.trim();
			if (host.length() == 0) {
				continue;
			}
			try {
				for (InetAddress address : InetAddress.getAllByName(host)) {
					if (!list.contains(address)) {
						list.add(address);
					}
				}
			} catch (Exception e) {
				PrintInfoUtil.print("备用域名解析 " + hostname + " -> " + host, e);
			}
		}
		return list;
	}
}
