package cn.jalsavel.cs.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 最快请求地址：在原地址和备用域名/ip 中测速，记下每种请求类型（HTTPTYPE 的名字，登录地址为 ""）响应最快的地址
 */
public class KSFastestUrl {

	private static KSFastestUrl instance = new KSFastestUrl();

	/** 测速的超时时间(ms) */
	private static final int TIMEOUT = 3000;

	/** 请求类型 -> 最快的地址 */
	private Map<String, String> fastMap = new ConcurrentHashMap<String, String>();
	/** 请求类型 -> 原地址 */
	private Map<String, String> hostMap = new ConcurrentHashMap<String, String>();
	/** 原域名 -> 备用域名或ip（逗号分隔） */
	private Map<String, String> spareHosts = new ConcurrentHashMap<String, String>();

	public static KSFastestUrl newInstance() {
		return instance;
	}

	/**
	 * 最快的登录地址，没有时返回 null
	 */
	public String getFastUrl() {
		return fastMap.get("");
	}

	/**
	 * 该类型最快的地址，没有时返回 null
	 */
	public String getFastUrl(String type) {
		return type == null ? null : fastMap.get(type);
	}

	/**
	 * 把请求地址中的原地址换成该类型最快的地址；没有更快的地址或请求地址不是该类型的地址时返回 null
	 */
	public String getFastUrl(String url, String type) {
		String fastUrl = getFastUrl(type);
		String host = type == null ? null : hostMap.get(type);
		if (fastUrl == null || host == null || url == null || !url.startsWith(host)) {
			return null;
		}
		return fastUrl + url.substring(host.length());
	}

	/**
	 * 取得地址的域名（含端口）
	 */
	public String getHostName(String url) {
		if (url == null) {
			return null;
		}
		return Httptools2017.getHostName(url);
	}

	/**
	 * 记下各类型的原地址和备用域名，并在后台为有备用域名的类型测速
	 */
	public void systemFastestUrl(Map<String, String> spareHosts, String core, String bs, String file) {
		if (spareHosts != null) {
			this.spareHosts.putAll(spareHosts);
		}
		putHost("HOST_CORE", core);
		putHost("HOST_BS", bs);
		putHost("HOST_FILE", file);
		Thread thread = new Thread("systemFastestUrl") {
			public void run() {
				for (String type : new ArrayList<String>(hostMap.keySet())) {
					String hostName = getHostName(hostMap.get(type));
					if (hostName != null && KSUtil.isNotEmpty(KSFastestUrl.this.spareHosts.get(hostName))) {
						requestNewFastUrl(type);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 重新为该类型测速，返回最快的地址；没有可用地址时返回 null
	 */
	public String requestNewFastUrl(String type) {
		String host = type == null ? null : hostMap.get(type);
		if (KSUtil.isEmpty(host)) {
			return null;
		}
		List<String> urls = new ArrayList<String>();
		urls.add(host);
		String spare = spareHosts.get(getHostName(host));
		if (KSUtil.isNotEmpty(spare)) {
			for (String one : spare.split(",")) {
				if (KSUtil.isNotEmpty(one)) {
					urls.add(toBaseUrl(one.trim(), host));
				}
			}
		}
		String fastUrl = fastest(urls);
		if (fastUrl != null) {
			fastMap.put(type, fastUrl);
		}
		return fastUrl;
	}

	/**
	 * 在逗号分隔的域名/ip/地址中测速，返回最快的一个（原样返回），并记为该类型最快的地址；都不可用时返回 null
	 */
	public String requestFastestUr(String hosts, String type) {
		if (KSUtil.isEmpty(hosts)) {
			return null;
		}
		String host = type == null ? null : hostMap.get(type);
		List<String> items = new ArrayList<String>();
		List<String> urls = new ArrayList<String>();
		for (String one : hosts.split(",")) {
			if (KSUtil.isNotEmpty(one)) {
				items.add(one.trim());
				urls.add(toBaseUrl(one.trim(), host));
			}
		}
		String fastUrl = fastest(urls);
		if (fastUrl == null) {
			return null;
		}
		if (host != null) {
			fastMap.put(type, fastUrl);
		}
		return items.get(urls.indexOf(fastUrl));
	}

	/**
	 * 在地址列表中测速，记下最快的地址（去掉末尾的 "/"）为该类型最快的地址
	 */
	public void requestFastestUr(List<String> urls, String type) {
		if (urls == null || urls.isEmpty()) {
			return;
		}
		String fastUrl = fastest(urls);
		if (fastUrl != null) {
			if (fastUrl.endsWith("/")) {
				fastUrl = fastUrl.substring(0, fastUrl.length() - 1);
			}
			fastMap.put(type == null ? "" : type, fastUrl);
		}
	}

	/**
	 * 清除测速结果
	 */
	public void clearFastMap() {
		fastMap.clear();
	}

	private void putHost(String type, String host) {
		if (KSUtil.isNotEmpty(host)) {
			hostMap.put(type, host);
		}
	}

	/**
	 * 域名或ip 换掉原地址中的域名，得到完整的地址
	 */
	private String toBaseUrl(String one, String host) {
		if (one.startsWith("http://") || one.startsWith("https://")) {
			return one;
		}
		String hostName = host == null ? null : getHostName(host);
		if (hostName == null) {
			return "http://" + one;
		}
		return host.replaceFirst(Pattern.quote(hostName), Matcher.quoteReplacement(one));
	}

	/**
	 * 同时请求各个地址，最先响应（状态码小于 500）的为最快的地址
	 */
	private String fastest(List<String> urls) {
		ExecutorService executor = Executors.newFixedThreadPool(urls.size());
		try {
			CompletionService<String> service = new ExecutorCompletionService<String>(executor);
			for (final String url : urls) {
				service.submit(new Callable<String>() {
					public String call() throws Exception {
						return probe(url) ? url : null;
					}
				});
			}
			for (int i = 0; i < urls.size(); i++) {
				Future<String> future = service.poll(TIMEOUT * 2, TimeUnit.MILLISECONDS);
				if (future == null) {
					break;
				}
				String url = future.get();
				if (url != null) {
					PrintInfoUtil.print("最快请求地址：" + url);
					return url;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取得最快请求地址", e);
		} finally {
			executor.shutdownNow();
		}
		return null;
	}

	private boolean probe(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			return code > 0 && code < 500;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
