package cn.jalsavel.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * okhttp 的域名解析：开启备用解析（HttpDNS）后先用备用地址，再用系统解析的地址
 */
public class OkHttpDns implements Dns {

	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		if (!HttpDNS.isRequest()) {
			return Dns.SYSTEM.lookup(hostname);
		}
		List<InetAddress> list = new ArrayList<InetAddress>(HttpDNS.lookup(hostname));
		try {
			for (InetAddress address : Dns.SYSTEM.lookup(hostname)) {
				if (!list.contains(address)) {
					list.add(address);
				}
			}
		} catch (UnknownHostException e) {
			if (list.isEmpty()) {
				throw e;
			}
		}
		return list;
	}
}
