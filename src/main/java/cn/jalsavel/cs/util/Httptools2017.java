/*
 * Turns property keys into server URLs and posts form data through one shared, pooled Apache
 * HttpClient. Callers must first set the host bases with initHost or initNewHost, the key table
 * with initProperties and the encoded query suffix with initValidateString, because request
 * methods concatenate those static strings. Each request posts through doHttpResponse or its short
 * and multipart twins, then decodes the body as a serialized Java object, XStream XML, JSON or
 * text. On failure it tries a faster or spare domain, a cached IP used as a forward proxy, then
 * HttpRequestor. Background Jobs fill the host-to-IP cache, which is kept in address.dat.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.comm.CustomFilePart;
import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.http.HttpConstant;
import cn.jalsavel.frame.from.KSAddressForm;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.utils.KSDesEncodeUtil;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Every member is static, so the client, pool, request-config builders, proxy and host strings are
 * shared by all callers in the process. A setting changed by one request path is seen by every
 * later request on any thread.
 */
public class Httptools2017 {
	
	/**
	 * UTF-8 is used for form entities, multipart text and file names, and for decoding every
	 * response body read by entityToString.
	 */
	private static final Charset CHARSET=Consts.UTF_8;
	/**
	 * Set by setProxy and cleared by removeProxy. While it is non-null it takes precedence over
	 * the per-request IP routing in doHttpResponse, doShortHttpResponse, doHttpFileResponse,
	 * fastestUrls and loadingCapacityAuxiliaty.
	 */
	private static HttpHost proxy;//http代理
	/**
	 * initHost replaces this with the port parsed from the core URL, or 443 for a portless https
	 * URL, or bsPort when the parse yields less than 1.
	 */
	public static int corePort = 81;
	/**
	 * initHost replaces this from the BS URL in the same way, falling back to 80. Many request
	 * paths pass it as the default port and use it when a resolved port is below 1.
	 */
	public static int bsPort = 80;
	/**
	 * Compared with request ports to decide whether a request counts as https when choosing proxy
	 * routing.
	 */
	private static int httpsPort = 443;
	
	/**
	 * Maps a host name to a KSAddressForm holding the IP string, an optional port and the resolve
	 * time. getIphost reads it, and it is filled only by background resolution jobs. It stays null
	 * when address.dat cannot be read, until the first successful resolution creates it.
	 */
	private static ConcurrentHashMap<String,KSAddressForm> domainIPs=null;
	//设置超时和请求超时时间,ms为单位
	private static RequestConfig.Builder requestConfig = null;
	//创建全局的client实例
	private static CloseableHttpClient httpClient =  null;
	
	//连接池管理
	private static PoolingHttpClientConnectionManager connMgr = null;
	
	/**
	 * Read only when getHttpClient builds a new client, which is why setProxy closes the current
	 * client.
	 */
	private static BasicCredentialsProvider credsProxy;
	/**
	 * Guards the lazy creation of httpClient and connMgr in getHttpClient.
	 */
	private static final Object syncLock = new Object();
	static{
		try{
			
			// This JDK property applies to java.net URL connections, not to the Apache pool below,
			// which manages keep-alive through the strategy set in getHttpClient.
			System.setProperty("http.keepAlive", "false");
			// 启动优先IPv4协议
			System.setProperty("java.net.preferIPv4Stack", "true");
			
			// requestConfig is a mutable builder shared by getHttpClient, testPorxyServer, the GET
			// helpers and doHttpFileResponse. Each request turns it into an immutable
			// RequestConfig with build(), so later edits reach only later builds.
			requestConfig = RequestConfig.custom();
			// Read timeout of 60 s. The 60 s connect timeout set next is replaced with 10, 20 or
			// 30 s on the first getHttpClient call.
			requestConfig.setSocketTimeout(60*1000);
			requestConfig.setConnectTimeout(60*1000);
			// A request waits at most 500 ms for a free pooled connection before it fails.
			requestConfig.setConnectionRequestTimeout(500);
			// Automatic redirects are off so that 301 and 302 responses come back to the code. The
			// code follows the Location header itself and records the new URL in a ks301 header.
			requestConfig.setRedirectsEnabled(false);
			// Seeds the IP cache from address.dat; a missing, empty or unreadable file yields
			// null.
			domainIPs=getAddress();
		}catch(Exception e){
			PrintInfoUtil.print("初始化http配制", e);
		}
		
	}
	
	/**
	 * Uses level 2, which sets the shared connect timeout to 30 s.
	 */
	public static CloseableHttpClient getHttpClient() throws Exception{
		return getHttpClient(2);
	}
	
	public static CloseableHttpClient getHttpClient(int nLevel) throws Exception{
		// Levels 0, 1 and 2 set the connect timeout of the shared builder to 10, 20 and 30 s; any
		// other value keeps the timeout the last call set. The change is global, so requestHttp
		// with retryIndex 1 also gives 20 s to requests started afterwards on other threads.
		switch (nLevel) {
		case 0:
			//10秒超时
			requestConfig.setConnectTimeout(10*1000);
			break;
		case 1:
			//20秒超时
			requestConfig.setConnectTimeout(20*1000);
			break;
		case 2:
			//30秒超时
			requestConfig.setConnectTimeout(30*1000);
			break;
		}
		
		// Double-checked creation: only the first caller after startup, or after closeHttpClient,
		// builds the client. It uses whatever credsProxy holds at that moment.
		if(httpClient == null){
			synchronized (syncLock) {
				if(httpClient == null){
					HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
					// 这里设置了会话保持的属性，保证登陆。
					CookieStore cookieStore = new BasicCookieStore();
					// One cookie store serves the whole process, so session cookies from a login
					// response are sent on every later request to that host.
					httpClientBuilder.setDefaultCookieStore(cookieStore);
					if(credsProxy != null){
						httpClientBuilder.setDefaultCredentialsProvider(credsProxy);
					}
					// No custom trust material is loaded, so certificates are checked against the
					// JVM defaults, with the browser-compatible host name verifier.
					SSLContext sslcontext = SSLContexts.custom().useTLS().build();
					SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslcontext, SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
					
					// The pool registry maps http to plain sockets and https to the TLS factory
					// above. closeHttpClient shuts this pool down and nulls connMgr.
					connMgr = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", sslsf)
							.build());
					// 设置连接池最大是600个连接
					connMgr.setMaxTotal(600);
					// MaxPerRoute是对maxtotal的细分，每个主机的并发最大是300，route是指域名
					connMgr.setDefaultMaxPerRoute(300);
					httpClientBuilder.setConnectionManager(connMgr);
					httpClientBuilder.setMaxConnTotal(600);
					httpClientBuilder.setMaxConnPerRoute(300);
					
					// 长连接保持时间，服务器未指定时为61秒
					httpClientBuilder.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
						 // Honours a timeout parameter in the server's Keep-Alive header, given in
						 // seconds: timeout=5 keeps the connection 5000 ms.
						 public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
							BasicHeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
							while (it.hasNext()) {
								HeaderElement he = it.nextElement();
								String param = he.getName();
								String value = he.getValue();
								 if (value != null && param.equalsIgnoreCase("timeout")) {
									 // A non-numeric timeout value is skipped and the loop moves
									 // to the next header element.
									 try {
										 return Long.parseLong(value) * 1000;
									 } catch(Exception e) {
										 
									 }
								 }
							}
							// With no usable timeout the connection is kept 61 000 ms.
							return 60 * 1000 + 1000;
						 }
					}); 
					
					// 请求重试
					httpClientBuilder.setRetryHandler(new HttpRequestRetryHandler() {
				           // 自定义的恢复策略
				         @Override
				         public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				             // Do not retry if over max retry count
				        	 if (executionCount >= 3) {
				                 // executionCount counts the attempts made so far, so at most
				                 // three executions occur.
				                 return false;
				             }
				             // 如果服务器丢掉了连接，那么就重试
				             if (exception instanceof NoHttpResponseException) {
				                 // A dropped connection with no response is retried even for a
				                 // POST.
				                 return true;
				             }
				             // 不要重试SSL握手异常
				             if (exception instanceof SSLHandshakeException) {
				                 return false;
				             }
				              // 超时
				             if (exception instanceof InterruptedIOException) {
				                 // SocketTimeoutException and connect timeouts are
				                 // InterruptedIOException subclasses, so read and connect timeouts
				                 // end here without a retry.
				                 return false;
				             }
				              // 目标服务器不可达
				             if (exception instanceof UnknownHostException) {
				                 // Asks SystemFrame to flush its name resolution before giving up,
				                 // so a later call can resolve the host afresh.
				                 SystemFrame.getInstance().flushDns();//刷新域名解析
				            	 return false;
				             }
				              // 连接超时
				             if (exception instanceof ConnectTimeoutException) {
				                 return false;
				             }
				             // SSL握手异常
				             if (exception instanceof SSLException) {
				                 return false;
				             }

				             HttpClientContext clientContext = HttpClientContext.adapt(context);
				              HttpRequest request = clientContext.getRequest();
				              // HttpPost always implements HttpEntityEnclosingRequest, so every
				              // POST reaches false here. Only GET and other body-less requests are
				              // retried for the remaining IO errors.
				              if (!(request instanceof HttpEntityEnclosingRequest)) {
				                 return true;
				              }
				             return false;
				         }
					}); 
	
					httpClient=httpClientBuilder.build();
				}
			}
		}
		
			
		// 关闭失效的连接
		if(connMgr != null){
			// Each call prunes expired connections and those idle longer than 62 s, one second
			// past the 61 s default keep-alive.
			connMgr.closeExpiredConnections();
			connMgr.closeIdleConnections(45+17, TimeUnit.SECONDS);
		}
		
		return httpClient;
	}
	
	 /**
     * 设置代理
     * @param host 主机地址
     * @param port 端口
     * @param username 用户名
     * @param password 密码
     * @param win32 win32域
     * @return 是否设置成功
     */
	public static boolean setProxy(String host,int port,String username,String password,String win32){
		// Builds NT credentials when a domain is given, using host as the workstation name;
		// otherwise it builds plain user and password credentials. Either kind is scoped to host
		// and port. Returns true only when every step ran; on any failure proxy is cleared and
		// false is returned.
		boolean isVaild = false;
		try {
			credsProxy = new BasicCredentialsProvider();
			Credentials cred = null;
			if(win32 != null){
				cred = new NTCredentials(username,password,host,win32);
			}else{
				 cred = new UsernamePasswordCredentials(username, password);
			}
			credsProxy.setCredentials(new AuthScope(host,port), cred);
			proxy = new HttpHost(host,port);
			// Also stored on the shared builder, though the request helpers re-read proxy on each
			// call.
			requestConfig.setProxy(proxy);
			// credsProxy reaches a client only when it is built, so the current client and pool
			// are closed and the next getHttpClient rebuilds them.
			closeHttpClient();//重新创建client以使用代理凭证
			isVaild = true;
			
		} catch (IllegalArgumentException e) {
			proxy = null;
		}catch(Throwable e){
			PrintInfoUtil.print("设置http代理", e);
			proxy = null;
		}
		return isVaild;
	}
	
	/**
	 * 删除代理
	 */
	public static void removeProxy(){
		// Request helpers check proxy on every call, so clearing it stops proxy use for later
		// requests.
		if(proxy != null)proxy = null;
		if(credsProxy != null){
			credsProxy.clear();
			credsProxy = null;
		}
		
	}
	
	/**
	 * 判断代理配制是否有效
	 * @return
	 */
	public static Boolean testPorxyServer() {
		// Posts to the login-URL endpoint under the configured HTTP login base, using the current
		// proxy or none. Returns true only for a 200; any exception gives false.
		Boolean result = false;
		String oneHttpLoginUrl2 = null;
		CloseableHttpResponse httpResponse = null;
		String url = null;
		HttpRequestBase postMethod = null;
		CloseableHttpClient httpClient = null;
		try {
			oneHttpLoginUrl2 = MySetupDao.newInstance().getOneHttpLoginUrl2();
			url = oneHttpLoginUrl2 + "/manage/getLoginUrl.do";
			postMethod = new HttpPost(url);
			httpClient = getHttpClient();
			// Sets or clears the proxy on the shared builder before building this request's
			// config.
			if (proxy != null) {
				requestConfig.setProxy(proxy);
			} else {
				requestConfig.setProxy(null);
			}
			postMethod.setConfig(requestConfig.build());
			httpResponse = httpClient.execute(postMethod);
			int statusCode = httpResponse.getStatusLine().getStatusCode();				
			if(statusCode == HttpStatus.SC_OK) {//响应状态码
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Plain validation query built by initValidateString; only getBlogHost appends it, unencoded.
	 */
	private static String validateString="";
	/**
	 * Query suffix starting with ?ksCode= that most request URLs append. initValidateString sets
	 * it, or setValidateString replaces it directly; while it is empty, URLs go out without it.
	 */
	private static String cipheRString="";
	private static String validateBuyStr="";
	/**
	 * Base URLs set by initHost. Only non-empty arguments overwrite them, so a later call with a
	 * blank value keeps the earlier base.
	 */
	private static String HOST_CORE="";
	private static String HOST_WEBCORE="";
	private static String HOST_BS="";
	private static String HOST_FILE="";
	private static String HOST_CFS="";
	private static String HOST_HIS="";
	/**
	 * Chain of spare domains built by setSpareHostDomains: each domain maps to the next one to
	 * try, e.g. a to b and b to c.
	 */
	private static Map<String,String>spareHostDomains = new HashMap<String, String>();
	/**
	 * Maps a primary host to its comma-separated list of spare hosts, as given to
	 * setSpareHostDomains.
	 */
	private static Map<String,String>spareHosts = new HashMap<String, String>();
	
	/**
	 * Optional bases from initNewHost. getProperty uses them for {name} placeholders, and
	 * getErrorHost prefers urlCore and urlBs over HOST_CORE and HOST_BS.
	 */
	private static String urlCore;
	private static String urlBs;
	private static String urlSocket;
	private static String urlCfs;
	private static String urlFile;
	private static String urlCoreHis;
	private static String n6CoreDomain;
	
	/**
	 * 新host 设置
	 */
	public static void initNewHost(GmServerMgrForm form){
		// Copies the newer URL set from the form. These fields take effect through getProperty
		// placeholders and the JSON request methods, without touching the HOST_* bases.
		urlCore =KSUtil.getString(form.getUrlCore());
		urlBs =KSUtil.getString(form.getUrlBs());
		urlSocket = KSUtil.getString(form.getUrlSocket());
		urlCfs = KSUtil.getString(form.getUrlCfs());
		urlFile = KSUtil.getString(form.getUrlFile());
		urlCoreHis = KSUtil.getString(form.getUrlCoreHis());
		n6CoreDomain = KSUtil.getString(form.getN6CoreDomain());
		
		//初始化
		if (KSUtil.isEmpty(urlCoreHis)) {
			// An empty history core URL switches KS.isHttpResJson off and a non-empty one switches
			// it on.
			KS.isHttpResJson = false;
		} else {
			KS.isHttpResJson = true;
		}
	}
	
	
	/**
	 * 初始化设置HttpHost
	 * @param core
	 * @param bs
	 * @param file
	 * @param cfs
	 * @param his
	 * @param n6core
	 */
	public static void initHost(String core, String bs,String file,String cfs,String his,String n6core) {
		// Sets the host bases, then derives corePort and bsPort and starts background DNS lookups
		// for the BS and history hosts.
		PrintInfoUtil.print("初始化设置HttpHost core:"+core + "  bs:" +bs + "  file:" +file+ "  his:" +his);
		if(KSUtil.isNotEmpty(core)){
			HOST_CORE = core;
		}
		if(KSUtil.isNotEmpty(bs)){
			HOST_BS = bs;
		}
		
		if(KSUtil.isNotEmpty(file)){
			HOST_FILE = file;
		}
		
		if (KSUtil.isNotEmpty(cfs)) {
			HOST_CFS = cfs;
		}
		
		if (KSUtil.isNotEmpty(his)) {
			HOST_HIS = his;
		}
		
		if (KSUtil.isNotEmpty(n6core)) {
			HOST_WEBCORE = n6core;
		} else if(KS.isconoleShow){
			HOST_WEBCORE = "http://192.168.1.198:82";
		}
		
		try{
			String coreHost = getHostName(core);
			String[] core_arr = coreHost.split(":");
			if (core_arr.length > 1) {
				corePort = NumberUtils.object2int(core_arr[1]);
			} else if(core!= null && core.startsWith("https://")){
				corePort = httpsPort;
			}
			// Uses the current bsPort, which the bs argument has not yet updated.
			if (corePort < 1) {
				corePort = bsPort;
			}
			String host=getHostName(bs);
			String[] arr=host.split(":");
			if (arr.length > 1) {
				bsPort = NumberUtils.object2int(arr[1]);
			} else if(bs != null && bs.startsWith("https://")){
				bsPort = httpsPort;
			}
			// Unlike the core case, the fallback here is a fixed 80.
			if(bsPort < 1){
				bsPort = 80;
			}
			
			// Starts an asynchronous resolution of the BS host so getIphost can find its IP later.
			getByNameHostAddress(host,null);
			PrintInfoUtil.print("  host: "+ host);
			//his 拆分
			String v_host=getHostName(his);
			String[] v_arr=v_host.split(":");
			
			// Prefetches the IP of the history host in the background as well.
			getByNameHostAddress(v_host,null);
		}catch(Exception e){
		}
	}
	
	private static Properties properties;
	/**
	 * Installs the key-to-path table. While it is non-null, request methods resolve keys through
	 * getProperty and append cipheRString; otherwise they append the key to a host base as a path.
	 */
	public static void initProperties(Properties p) {
		properties=p;
	}
	/**
	 * 初始化参数
	 * @param loginCode 企业英文名
	 * @param loginName 用户名
	 * @param compId 企业id
	 * @throws Exception 
	 */
	public static void initValidateString(String loginCode, String loginName, Integer compId) throws Exception {		
		// validateString has the form ksLoginCode=<code>&ksLoginName=<encoded name>&ksCompId=<id>.
		// It is encoded with loginCode as the key into cipheRString, which most request URLs
		// append, so this must run before authenticated requests.
		validateString = "ksLoginCode="+loginCode+"&"+"ksLoginName"+"="+StringUtils.urlEncode(loginName)+"&"+"ksCompId"+"="+compId;
		cipheRString="?ksCode="+KSDesEncodeUtil.encodeUrl(validateString, loginCode);//加密参数
		validateBuyStr = "?lc="+loginCode+"&ln="+StringUtils.urlEncode(loginName)+"&ci="+compId;
		PrintInfoUtil.print("初始化设置validateString:"+cipheRString);
	}
	
	/**
	 * 请求core 并返回zip
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static Object requestCoreZip(String key) throws Exception {
		// Same as requestCoreZip(key, null).
		return requestCoreZip(key,null);	
	}
	/**
	 * Resolves key as requestCore does, then asks for compressed object results (isCompressObject
	 * true) with bsPort as the default port and retry level 1.
	 */
	public static Object requestCoreZip(String key,Map<String, Object> sourseMap )  throws Exception  {
		String urlKey;
		String core = null;
		if (properties != null) {
			core=getProperty(key,HOST_CORE);
			urlKey = core+cipheRString;
		} else {
			// Without a property table the key is appended to HOST_CORE as a path and no
			// validation suffix is added.
			urlKey = HOST_CORE+key;
		}
		return  requestHttp(urlKey, sourseMap,true, true, bsPort, HttpConstant.HTTPTYPE.HOST_CORE.name(), 1);
	}
	
	public static String getProperty(String key){
		// Requires initProperties first; blank values come back as null.
		return org.apache.commons.lang.StringUtils.trimToNull(properties.getProperty(key));
	}
	
	/**
	 * Resolves a key to a full URL. A value of the form {name}path uses the base named by name
	 * when that base is set, else defaultHost: {urlBs}/a.do gives urlBs + /a.do. A value with no
	 * closing brace after its first character is appended to defaultHost. A missing key returns
	 * defaultHost alone, and a null table returns null.
	 */
	private static String getProperty(String k, String defaultHost) {
		String urlKey = null;
		try {
			if (properties != null) {
				String tempurl = org.apache.commons.lang.StringUtils.trimToNull(properties.getProperty(k));
				if(tempurl == null) {
					return defaultHost;
				}
				String hostKey = "";
				String head = "";
				int nEndIndex = tempurl.indexOf("}");
				if (nEndIndex > 0) {
					// Assumes the value starts with {, so the name runs from the second character
					// up to the brace.
					head = tempurl.substring(1, nEndIndex);
					hostKey = tempurl.substring(nEndIndex + 1, tempurl.length());
					if("urlCore".equals(head) && KSUtil.isNotEmpty(urlCore)){
						urlKey = urlCore+hostKey;
					}else if("urlBs".equals(head) && KSUtil.isNotEmpty(urlBs)){
						urlKey = urlBs+hostKey;
					}else if("urlSocket".equals(head) && KSUtil.isNotEmpty(urlSocket)){
						urlKey = urlSocket+hostKey;
					}else if("urlCfs".equals(head) && KSUtil.isNotEmpty(urlCfs)){
						urlKey = urlCfs+hostKey;
					}else if("urlFile".equals(head) && KSUtil.isNotEmpty(urlFile)){
						urlKey = urlFile+hostKey;
					}else if("urlCoreHis".equals(head) && KSUtil.isNotEmpty(urlCoreHis)){
						urlKey = urlCoreHis+hostKey;
					}else if("n6CoreDomain".equals(head) && KSUtil.isNotEmpty(n6CoreDomain)){
						urlKey = n6CoreDomain+hostKey;
					} else {
						urlKey = defaultHost+hostKey;
					}
				} else {
					urlKey = defaultHost+tempurl;
				}
				return urlKey;
			}
			return null;
		} catch(Exception e) {
			// On an unexpected error the raw trimmed value is returned without any base.
			PrintInfoUtil.print("根据常量KEY获取对应的URL地址--单独提出来是因为有可能返回值中有空格 ", e);
			return org.apache.commons.lang.StringUtils.trimToNull(properties.getProperty(k));
		}
	}
	
	
	
	/**
	 * 请求Core,没有验证码
	 * @param key
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public static Object requestCoreNoValidate(String key,Map<String, Object> args) throws Exception {
		// Posts to HOST_CORE plus key with no property lookup and no validation suffix.
		return requestHttp(HOST_CORE+key, args,bsPort,HttpConstant.HTTPTYPE.HOST_CORE.name());	
	}
	
	/**
	 * 请求BS 带验证码
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static Object requestBs(String key) throws Exception{
		// With no parameters the post still carries an empty form body, since requestHttp always
		// supplies a field map.
		return requestBs(key, null);
	}
	
	
	/**
	 * 请求BS 带参数
	 * @param key
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public static Object requestBs(String key, Map<String, Object> args )  throws Exception {
		String url_key;
		
		if (properties != null) {
			// Resolves through the table with HOST_BS as the default and appends the validation
			// suffix; results are decoded as objects.
			url_key= getProperty(key,HOST_BS)+cipheRString;
		} else {
			url_key= HOST_BS+key;
		}
		return requestHttp(url_key, args,bsPort,HttpConstant.HTTPTYPE.HOST_BS.name());
	}
	
	/**
	 * 请求core 带验证码
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static Object requestCore(String key) throws Exception {
		return requestCore(key,null);	
	}
	public static Object requestCore(String key,Map<String, Object> sourseMap )  throws Exception  {
		String urlKey;
		if (properties != null) {
			// With a table the URL gets the validation suffix; without one it is HOST_CORE + key
			// only.
			urlKey= getProperty(key,HOST_CORE)+cipheRString;
		} else {
			urlKey= HOST_CORE+key;
		}
		return requestHttp(urlKey, sourseMap,bsPort,HttpConstant.HTTPTYPE.HOST_CORE.name());
	}
	
	/**
	 * Same as requestCore but against the web-core base HOST_WEBCORE and its fastest-URL type.
	 */
	public static Object requestWebCore(String key,Map<String, Object> sourseMap )  throws Exception  {
		String urlKey;
		if (properties != null) {
			urlKey= getProperty(key,HOST_WEBCORE)+cipheRString;
		} else {
			urlKey= HOST_WEBCORE+key;
		}
		
		return  requestHttp(urlKey, sourseMap,bsPort,HttpConstant.HTTPTYPE.HOST_WEBCORE.name());
	}
	
	/**
	 * JSON variant against the history core base urlCoreHis from initNewHost. The result is a
	 * KsMessage whose bean is converted to c.
	 */
	public static Object requestCoreJson(String key,Map<String, Object> sourseMap,Class c) throws Exception {
		String url_key;
		if (properties != null) {
			url_key= getProperty(key,urlCoreHis)+cipheRString;
		} else {
			url_key= urlCoreHis+key;
		}
		return requestJson(url_key, sourseMap,c,HttpConstant.HTTPTYPE.HOST_HIS.name());
	}
	
	/**
	 * Builds the same URL as requestCoreJson but looks it up under the HOST_NEWLONG fastest-URL
	 * type.
	 */
	public static Object requestLongJson(String key,Map<String, Object> sourseMap,Class c) throws Exception {
		String url_key;
		if (properties != null) {
			url_key= getProperty(key,urlCoreHis)+cipheRString;
		} else {
			url_key= urlCoreHis+key;
		}
		return requestJson(url_key, sourseMap,c,HttpConstant.HTTPTYPE.HOST_NEWLONG.name());
	}
	

	/**
	 * core带验证码
	 * @param url_key
	 * @param args
	 * @param c
	 * @param urlType
	 * @return
	 * @throws Exception
	 */
	public static Object requestJson(String url_key,Map<String, Object> args, Class c,String urlType)  
			throws Exception {
		// Level 0 sets the shared connect timeout to 10 s. The flow is a fastest-URL swap, then a
		// first post. A non-200 gets one rerouted retry; an exception gets a rebuild-and-retry
		// with spare-domain handling. The body is then decoded from JSON into a KsMessage.
		HttpPost httpMethod = null;
		CloseableHttpResponse httpResponse = null;
		CloseableHttpClient httpClient = getHttpClient(0);
		try {			
			// KSFastestUrl may return a faster equivalent URL for this type; null keeps the
			// original.
			String fastUrl = KSFastestUrl.newInstance().getFastUrl(url_key, urlType);
			if(fastUrl!=null) url_key = fastUrl;
			int s_code = 0;
			int urlPort = 80;
			String host = "";
			Map<String,Object> headerMap = new HashMap<String, Object>();
	        try{
	        	
	        	PrintInfoUtil.print("执行requestJson url："+url_key);
	    		PrintInfoUtil.print("执行requestJson params："+args);
	    		httpMethod = new HttpPost(url_key);
	    		
        		// host is null, so no IP routing is applied and the port argument has no effect.
        		httpResponse = doHttpResponse(httpClient, httpMethod, args, headerMap,null, 80);
	    		
	        	s_code= httpResponse.getStatusLine().getStatusCode();
	        	if(s_code != HttpStatus.SC_OK) {
	        		// getErrorHost handles only the core, BS and file types, so for HOST_HIS and
	        		// HOST_NEWLONG it returns null and the URL is left as it is.
	        		String domainName = requestFastestUr(url_key, urlType);
	    			String[] iphost= null;
	    			if(domainName!=null){
	    				String errorHost = getErrorHost(url_key,domainName,urlType);
	    				if(errorHost!=null && !"".equals(errorHost)){
	    					String newUrl = org.apache.commons.lang.StringUtils.replaceOnce(url_key, errorHost, domainName);
	    					iphost = getIphost("",newUrl,true);
	    					httpMethod.setURI(URI.create(newUrl));
	    					PrintInfoUtil.print("================返回"+s_code+"错误, 尝试使用新url :"+ newUrl);
	    				}
	    			}
	    			if(iphost == null){
	    				// getIphost returns {cached IP or null, port}. A null IP means
	    				// doHttpResponse sends the retry without routing while a background lookup
	    				// fills the cache.
	    				iphost = getIphost("",url_key,true);
	    			}
	    			host = iphost[0];
	    			int newPort = NumberUtils.object2int(iphost[1]);
	    			
	    			// A port below 1 falls back to bsPort.
	    			newPort = newPort < 1 ? bsPort : newPort;
	    			PrintInfoUtil.print("  ================返回  host:  "+ host + "  nPort: url:"+url_key);
	    			
	    			// Despite its name, headerMap is posted as extra form fields; KSISGZIP=false
	    			// asks for an uncompressed reply on the retry.
	    			headerMap.put("KSISGZIP","false");
	        		// The same HttpPost is reused, so the previous response is released and the
	        		// request reset first.
	        		closeReponse(httpClient, httpResponse, httpMethod);
	        		
	        		httpResponse = doHttpResponse(httpClient, httpMethod, args, headerMap, host, newPort);
		        	s_code = httpResponse.getStatusLine().getStatusCode();
	        	}
	        	
	        } catch(Exception e) {
	        	//失败再试一次 
	        	closeHttpClient();//重新拿一个
	        	// The failed client and its pool were closed for all threads; a fresh client is
	        	// built at the 10 s level.
	        	httpClient = getHttpClient(0);
	        	
	        	try{
					String domainName = requestFastestUr(url_key, urlType);
					String[] iphost= null;
					if(domainName!=null){
						String errorHost = getErrorHost(url_key,domainName,urlType);
						if(errorHost!=null && !"".equals(errorHost)){
							String newUrl = org.apache.commons.lang.StringUtils.replaceOnce(url_key, errorHost, domainName);
							iphost = getIphost("",newUrl,true);
							httpMethod.setURI(URI.create(newUrl));
						}
					}
					if(iphost == null){
						// With no domain swap, the exception message is tried first as the cache
						// key; for an unknown host that message normally names the host.
						iphost = getIphost(e.getMessage(),url_key,true);
					}
					host = iphost[0];
					int newPort = NumberUtils.object2int(iphost[1]);
					// urlPort starts at 80 here, not at bsPort.
					urlPort = newPort > 0 ? newPort : urlPort;
				
					try {
						// A failure of this routed retry is only logged; s_code then keeps its
						// earlier value.
						closeReponse(httpClient, httpResponse, httpMethod);
						httpResponse = doHttpResponse(httpClient, httpMethod, args, headerMap, host, urlPort);
						if(httpResponse != null){
							s_code = httpResponse.getStatusLine().getStatusCode();
			        	}
					}catch(Throwable e3){
						PrintInfoUtil.print("换Ip http 出错111: "+ host+" port: "+urlPort + "："+ url_key, e3);
					}
					
					if(s_code!= HttpStatus.SC_OK){
						closeReponse(httpClient, httpResponse, httpMethod);
						
		        		// bakDomainResponse either returns a 200 response or throws the original
		        		// exception, so the instanceof branch is the normal outcome.
		        		Object object = bakDomainResponse(httpResponse, e, httpClient, url_key, httpMethod, true , args, headerMap, false, urlPort,urlType);
		        		if(object instanceof CloseableHttpResponse){
		        			httpResponse = (CloseableHttpResponse) object;
		        			s_code = httpResponse.getStatusLine().getStatusCode();
		        		} else {
		    				return object;
		    			}
		        	}
				} catch(Throwable ex) {
					PrintInfoUtil.print(" json 重试请求出错 url:"+url_key, ex);
					// Any failure of the retry chain rethrows the first exception, not the retry's
					// own.
					throw e;
					
				}
			}
	        
	        // A non-200 body is still read here, but only its status is kept.
	        InputStream in = httpResponse.getEntity().getContent();
	        if(in == null){
	        	throw new ServerException(9412);
	        }
	        String jsonString =  entityToString(in);	
	        Object obj =null;
	        KsMessage message = null;
	        if (s_code == HttpStatus.SC_OK) {
				// The 200 body must be a KsMessage JSON object; its bean is then re-parsed into
				// the requested type.
				message =  GsonUtils.gsonToBean(jsonString, KsMessage.class);

				int code = message.getCode();
				// 1280 时 bean 按 Map 解析
				if(url_key.indexOf("loginNewCoreCheckWx.do")>-1 && code==1280){
					obj =  GsonUtils.gsonToObject(message.getBean(), Map.class);
					message.setBean(obj);
				}else if (c != null ) {
					obj =  GsonUtils.gsonToObject(message.getBean(), c);
					message.setBean(obj);
				}
			} else {
				// A non-200 result comes back as a KsMessage carrying the HTTP status as its code
				// and no bean.
				message = new KsMessage(s_code, null);
			}
			return message;		
		} catch (Exception e) {
			PrintInfoUtil.print(" json 地址请求出错 url:"+url_key, e);
			throw e;
		}finally{
			// Releases the response and resets the request on every exit.
			closeReponse(httpClient, httpResponse, httpMethod);
		}
	}
				
	
	/**
	 * 上传文件到WebCore
	 * @param key
	 * @param fileName
	 * @param args
	 * @return
	 * @throws Throwable
	 */
	public static Object sendFileToWebCore(String key,String fileName,Map<String, Object> args) throws Throwable{
		// With a table the key resolves against HOST_WEBCORE; without one the key must already be
		// a full URL. getFileStream adds the validation suffix.
		String url_key;
		if (properties != null) {
			url_key= getProperty(key,HOST_WEBCORE);
		} else {
			url_key= key;
		}
		return getFileStream(url_key, fileName, args);
	}
	
	/**
	 * 请求file
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static Object requestFile(String key) throws Exception{
		return requestFile(key, null);
	}
	/**
	 * Without a table the key is used as the full URL, unlike requestBs and requestCore, which
	 * prefix a base. No validation suffix is added here.
	 */
	public static Object requestFile(String key, Map<String, Object> args)  throws Exception {
		if(properties != null){
			key = getProperty(key,HOST_FILE);
		}
		return requestHttp(key, args,bsPort,HttpConstant.HTTPTYPE.HOST_FILE.name());
	}
	
	/**
	 * Object result, no compression request, retry level 1.
	 */
	public static  Object requestHttp(String url, Map<String, Object> args, int defaultPort,String urlType) throws Exception{
		return requestHttp(url, args, true,defaultPort,urlType);
	}
	
	public static  Object requestHttp(String url, Map<String, Object> args, boolean isObjectResult, int defaultPort,String urlType) throws Exception{
		return requestHttp(url, args, isObjectResult,false,defaultPort,urlType,1);
	}
	/**
	 * Central form-post path. retryIndex selects the connect-timeout level and counts recursive
	 * retries after connect failures. The result is one of: a deserialized object, an XStream
	 * object, a string, a value returned by HttpRequestor, or the raw content stream when parsing
	 * fails.
	 */
	public static  Object requestHttp(String mainUrl, Map<String, Object> args, boolean isObjectResult, boolean isCompressObject,int defaultPort,String urlType, int retryIndex) throws Exception{
		Object object = null;
		InputStream in = null;
		ObjectInputStream ois = null;
		// Snapshot of the global XML flag; entityToString may switch the global off during this
		// call.
		boolean isHttpResXml=KS.isHttpResXml;
		HttpPost httpMethod = null;
		CloseableHttpResponse httpResponse = null;
		// retryIndex 1 gives a 20 s connect timeout and 2 gives 30 s; higher values keep the
		// previous setting.
		CloseableHttpClient httpClient = getHttpClient(retryIndex);//获取
		try {
			
			// Compression is requested when KS.isHttpResGzip and canUseZipUrl are both true, and
			// never when canUseZipUrl is false. Otherwise the caller's choice stands: with the
			// gzip flag off, canUseZipUrl true and the caller asking, KSISGZIP=true is still sent.
			if(KS.isHttpResGzip && canUseZipUrl){
				isCompressObject = true;
			}else if((KS.isHttpResGzip && !canUseZipUrl) || (!KS.isHttpResGzip && !canUseZipUrl && isCompressObject)){
				isCompressObject = false;
			}
			
			PrintInfoUtil.print("执行http url："+mainUrl);
			PrintInfoUtil.print("执行http params："+args);
			Map<String,Object> mapSend = new HashMap<String, Object>();
			// Flags go out only when the caller passed parameters. mapSend itself is always a map,
			// so an empty form body is still posted.
			if(isCompressObject && args != null) mapSend.put("KSISGZIP","true");
			if(isHttpResXml &&args != null) mapSend.put("KSRESTYPE","xml");
			long currentTimeMillis = System.currentTimeMillis();
			int statusCode = 0;
			String host="";
			int urlPort = defaultPort;
			try {
				String fastUrl = KSFastestUrl.newInstance().getFastUrl(mainUrl, urlType);
				if(fastUrl!=null) mainUrl = fastUrl;
				
				httpMethod = new HttpPost(mainUrl);
				
				// The first attempt has no IP routing; urlPort matters only once a host is
				// supplied.
				httpResponse = doHttpResponse(httpClient, httpMethod, args, mapSend,null,urlPort);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				
				PrintInfoUtil.print("Http执行 statusCode："+statusCode+" canUseZipUrl:"+canUseZipUrl);
				PrintInfoUtil.print("================Http执行花费时间(ms):"+(System.currentTimeMillis()-currentTimeMillis));
				
				// On any non-200 the code swaps to a faster domain when one is offered, routes
				// through the cached IP, asks for an uncompressed reply and retries once.
				if(statusCode != HttpStatus.SC_OK) {//尝试重新换IP 和定域名就不用再去换IP
					
					String domainName = requestFastestUr(mainUrl, urlType);
					String[] iphost= null;
					if(domainName!=null){
						String errorHost = getErrorHost(mainUrl,domainName,urlType);
						if(errorHost!=null && !"".equals(errorHost)){
							String newUrl = org.apache.commons.lang.StringUtils.replaceOnce(mainUrl, errorHost, domainName);
							iphost = getIphost("",newUrl,true);
							httpMethod.setURI(URI.create(newUrl));
							PrintInfoUtil.print("================返回"+statusCode+"错误, 尝试使用新url :"+ newUrl);
						}
					}
					
					if(iphost == null){
						iphost = getIphost("",mainUrl,true);
					}
					host = iphost[0];
					int newPort = NumberUtils.object2int(iphost[1]);
					newPort = newPort < 1 ? bsPort : newPort;
					PrintInfoUtil.print("  ================返回  host:  "+ host  +"  nPort: url:"+ mainUrl);
					
					mapSend.put("KSISGZIP","false");
	        		closeReponse(httpClient, httpResponse, httpMethod);
	        		
	        		httpResponse = doHttpResponse(httpClient, httpMethod, args, mapSend, host, newPort);
		        	statusCode = httpResponse.getStatusLine().getStatusCode();
		        	// canUseZipUrl is turned off globally after this retry, whatever its status,
		        	// so later requests stop asking for compression until setCanUseZipUrl(true).
		        	setCanUseZipUrl(false);
		        	PrintInfoUtil.print("================尝试使用非gzip方式访问结果:"+statusCode);
				}
			}catch (Exception e) {
				//失败再试一次 
				closeHttpClient();//重新拿一个
				httpClient = getHttpClient(retryIndex);
				PrintInfoUtil.print("======Http执行 statusCode:"+mainUrl, e);
				// Starts a background ping of the failing host when console mode is on.
				cmdConnectException("Http执行 statusCode", mainUrl, e);
	        	// A plain connect timeout restarts the whole request with retryIndex raised by one
	        	// while it stays below 3; getLoginUrlUnify.do is excluded. Starting at 1, one
	        	// restart runs at level 2, and a second timeout there falls through to the
	        	// rerouting below.
	        	if(e instanceof java.net.ConnectException) {
	        		String msg = e.getMessage();
	        		if(msg != null && msg.contains("Connection timed out: connect") && !mainUrl.contains("getLoginUrlUnify.do")){
	        			retryIndex++;
	        			if(retryIndex<3){
	        				// The returned domain is not used here; the restarted call looks up a
	        				// fast URL again through getFastUrl.
	        				requestFastestUr(mainUrl, urlType);
	        				closeReponse(httpClient, httpResponse, httpMethod);
	                    	return requestHttp(mainUrl, args, isObjectResult, isCompressObject, defaultPort, urlType, retryIndex);
	        			}
	        		}
	        	}
	        	try{
	        		String domainName = requestFastestUr(mainUrl, urlType);
					String[] iphost= null;
					if(domainName!=null){
						String errorHost = getErrorHost(mainUrl,domainName,urlType);
						if(errorHost!=null && !"".equals(errorHost)){
							String newUrl = org.apache.commons.lang.StringUtils.replaceOnce(mainUrl, errorHost, domainName);
							iphost = getIphost("",newUrl,true);
							httpMethod.setURI(URI.create(newUrl));
						}
					}
					if(iphost == null){
						// For an UnknownHostException the message normally names the host, so it
						// is tried first as a cache key.
						iphost = getIphost(e.getMessage(),mainUrl,true);
					}
					host = iphost[0];
					urlPort = NumberUtils.object2int(iphost[1]);
					// A missing or non-positive port falls back to the caller's default.
					urlPort = urlPort > 0 ? urlPort : defaultPort;
					try{
						closeReponse(httpClient, httpResponse, httpMethod);
						httpResponse = doHttpResponse(httpClient, httpMethod, args, mapSend, host, urlPort);
						if(httpResponse != null){
				    		statusCode = httpResponse.getStatusLine().getStatusCode();
				    	}
					}catch(Throwable e3){
						PrintInfoUtil.print("换Ip http 出错111: "+ host+" port: "+urlPort + "："+ mainUrl, e3);
					}
					if(statusCode != HttpStatus.SC_OK) {
						closeReponse(httpClient, httpResponse, httpMethod);
						// Handles spare domains and the uncompressed retry; it returns a 200
						// response or rethrows e.
						Object o = bakDomainResponse(httpResponse, e, httpClient, mainUrl, httpMethod, isCompressObject, args, mapSend, isObjectResult, urlPort, urlType);
	    				if(o instanceof CloseableHttpResponse){
	    					httpResponse =  (CloseableHttpResponse) o;
	    					statusCode = httpResponse.getStatusLine().getStatusCode();
	    				} else {
	    					return o;
	    				}
					}
	        	}catch(java.net.ConnectException e2){
	        		retryIndex++;
	        		PrintInfoUtil.print("ConnectException 错误 :"+retryIndex+"  " + mainUrl, e2);
	        		if(retryIndex>3){
	        			throw e;
	        		}
	        		
	        		closeReponse(httpClient, httpResponse, httpMethod);
	        		return requestHttp(mainUrl, args, isObjectResult, isCompressObject, urlPort, urlType, retryIndex);
	        	}catch(Throwable e2){
	        		closeHttpClient();//重新拿一个
	        		//失败再试一次 
	        		PrintInfoUtil.print("备用和换IP出错:"+ mainUrl, e2);
	        		try{
		        		Object o = HttpRequestor.newInstance().doPost(mainUrl, args);
		        		if(o!=null){
		        			return o;
		        		}
	        		}catch(Exception e3){
	        			PrintInfoUtil.print("HttpRequestor.newInstance() 请求数据 出错 11", e3);
	        		}
	        	}
			}
			
			// Every path that reaches here without a 200 ends as ServerException 9407, after
			// logging the real status.
			if(statusCode  != HttpStatus.SC_OK) {
				PrintInfoUtil.print("================方式访问结果 statusCode :"+statusCode);
				ErrorUtil.errorLog("==方式访问结果 statusCode", new ServerException(statusCode));
				throw  new ServerException(9407);
			}
			// The Ks-Restype header picks the decoding. The body is deserialized when the caller
			// wants an object and the header is not xml, or whenever the header says object. With
			// isObjectResult true and no header it is deserialized; with header xml it is read as
			// text and parsed by XStream.
			Header returnTypeHead = httpResponse.getFirstHeader("Ks-Restype");
			String returnType = returnTypeHead == null ? "" : returnTypeHead.getValue();
			
			boolean isReturnXml = 
			returnTypeHead != null &&  "xml".equalsIgnoreCase(returnType);
			
			boolean isReturnObject = 
			returnTypeHead != null &&  "object".equalsIgnoreCase(returnType);
			if(isObjectResult && !isReturnXml || isReturnObject) {
							
				in = httpResponse.getEntity().getContent();
				if(in == null){
					throw new ServerException(9412);
				}
				try{
					ois = new ObjectInputStream(in);
					object = ois.readObject();
				}catch(Exception e){
					PrintInfoUtil.print(" 读取消息对像的消息出错",e);
					// If the object stream cannot be read, the rest of the body is read as text
					// and treated as XML. Bytes already consumed by the failed read are not part
					// of that text.
					isReturnXml = true;
					object = entityToString(in);
				}
				
			} else {
				
				try{
					in = httpResponse.getEntity().getContent();
					if(in == null){
						throw new ServerException(9412);
					}
					
					try{
						object = entityToString(in);
					}catch(Exception e){
						//Read timed out  设置超时时间 直接获取
						if(e.getMessage().equals("Read timed out")){
							// A read timeout triggers a second post without the XML request, and
							// that body is deserialized instead. Any other read error leaves
							// object null.
							isReturnXml = false;
							mapSend.put("KSRESTYPE","");
							closeReponse(httpClient, httpResponse, httpMethod);
							httpResponse = doHttpResponse(httpClient, httpMethod, args, mapSend, null,urlPort);
							in = httpResponse.getEntity().getContent();
							if(in == null){
								throw new ServerException(9412);
							}
							ois = new ObjectInputStream(in);
							object = ois.readObject();
						}
					}
					
				}catch(Throwable e3){
					PrintInfoUtil.print("HTTP返回流解析出错:"+ mainUrl, e3);
					// As a last resort the raw content stream becomes the result.
					object = httpResponse.getEntity().getContent();
				}
				
				
			}
			
			if(isReturnXml){
				String sXml = (String) object;
				// Numeric and named character references such as &#12; or &#x1F; are removed
				// before XStream parsing.
				if(sXml != null && sXml.indexOf("&#") != -1){
					sXml = sXml.replaceAll("&#\\w+;", "");
				}
				object = MainClient.getXStream().fromXML(sXml);
			}
			
			PrintInfoUtil.print("================Http执行处理结果后总花费时间(ms):"+(System.currentTimeMillis()-currentTimeMillis));
			
			return object;		
		} catch (Exception e) {
			// Every failure rebuilds the shared client and is then rethrown. UnknownHostException
			// and StreamCorruptedException pass unchanged, the latter after logging what remains
			// of the stream. Other IOExceptions and ClassNotFoundException are wrapped in
			// HttpException, and everything else passes unchanged.
			closeHttpClient();//重新拿一个
    		httpClient = getHttpClient(retryIndex);
			PrintInfoUtil.print("http请求--post的方式请求异常3,object:"+object+" mainUrl: "+mainUrl, e);
			if(e instanceof UnknownHostException || e instanceof StreamCorruptedException) {
				if(e instanceof StreamCorruptedException && in != null) {
					try {
						String hideString = entityToString(in);
						ErrorUtil.errorLog("http请求--错误的流信息11", new RuntimeException(hideString));
					} catch (Exception e2) {
						ErrorUtil.errorLog("http请求--错误的流信息22", e2);
					}
					
				}
				ErrorUtil.errorLog("http请求--域名解析失败 "+"url: "+mainUrl, e);
				throw e;
			} else if( e instanceof IOException){
				PrintInfoUtil.print("http请求--post的方式请求异常1:"+mainUrl, e);
				throw new HttpException("IOException:[url]:"+mainUrl, e);
				
			}else if( e instanceof ClassNotFoundException){
				PrintInfoUtil.print("http请求--post的方式请求异常2: "+mainUrl, e);
				throw new HttpException("ClassNotFoundException",e);
				
			}else{
				throw e;
			}
		}finally{
			// Streams are closed before the response is released.
			try{
				if(ois != null) ois.close();
				if(in != null) in.close();
				
			}catch(IOException e){
				PrintInfoUtil.print("http请求--关闭流异常", e);
			}
			
			closeReponse(httpClient, httpResponse, httpMethod);
		}
	}
	
	/**
	 * Closes the shared client and its pool and nulls both, so the next getHttpClient builds new
	 * ones with the current credsProxy. Requests on other threads lose their pooled connections.
	 */
	private static void closeHttpClient(){
		try {
			if(httpClient != null){
				httpClient.close();
				httpClient = null;
			}
			if(connMgr != null){
				connMgr.close();
				connMgr = null;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("关闭 httClient;", e);
		}
	}
	
	/**
	 * Asks KSFastestUrl for a new fastest domain of this type; the literal string null and any
	 * exception both give null.
	 */
	private static String requestFastestUr(String mainUrl, String urlType){

		String domainName = null;	
		try{
			domainName = KSFastestUrl.newInstance().requestNewFastUrl(urlType);
			if(!"null".equals(domainName)){
				return domainName;
			}else{
				return null;
			}
		}catch (Exception e) {
			PrintInfoUtil.print("取得最快请求地址", e);			
		}
		return domainName;
	}
	
	
	
	/**
	 * 备用域名请求
	 * @param ne
	 * @param exce
	 * @param httpClient
	 * @param mainUrl
	 * @param httpMethod
	 * @param isCompressObject
	 * @param args
	 * @param mapSend
	 * @param isObjectResult
	 * @param urlPort
	 * @param urlType
	 * @return
	 * @throws Exception
	 */
	private static Object bakDomainResponse(CloseableHttpResponse ne,Exception exce,CloseableHttpClient httpClient,String mainUrl,  HttpPost httpMethod, boolean isCompressObject, Map<String, Object> args, Map<String, Object> mapSend, boolean isObjectResult,int urlPort,String urlType) throws Exception{
		
		// Last-stage recovery for failed requests. An unknown host or a corrupt stream, with spare
		// domains configured, retries through useBakDomain. A socket timeout on a compressed
		// request retries once uncompressed with the short config. Everything else rethrows exce,
		// so the result is a 200 response or a thrown exce.
		boolean throwExce = false;
		int s_code = -1;
		CloseableHttpResponse httpResponse = ne;
		boolean unknownHostException = exce instanceof UnknownHostException;
		boolean streamCorruptedException = exce instanceof StreamCorruptedException;
		
		boolean socketTimeoutException = exce instanceof SocketTimeoutException;
		//如果备用域名不为空
		if ((unknownHostException  || streamCorruptedException) && (spareHostDomains != null && spareHostDomains.size() > 0)){
			// When doHttpResponse followed a redirect it stored the final URL in a ks301 header,
			// which then replaces mainUrl.
			if (httpResponse != null) {
				Header[] headers = httpResponse.getHeaders("ks301");
				if(headers!=null && headers.length>0){
					String locUrl = headers[0].getValue();
					if(KSUtil.isNotEmpty(locUrl)){
						mainUrl= locUrl;
					}
				}
			}
			closeReponse(httpClient, httpResponse, httpMethod);
			String message = "";
			if(exce!=null){
				message = exce.getMessage();
			}
			// The exception message serves as the host key for getSpareUrl.
			httpResponse = useBakDomain(message, httpClient, mainUrl, httpMethod, isCompressObject, args, mapSend,urlPort);
			if(httpResponse != null){
				s_code =  httpResponse.getStatusLine().getStatusCode();
			}
		} else if(socketTimeoutException) {
			//如果是超时错误,则尝试使用非gzip方式直接访问
			PrintInfoUtil.print("服务器访问超时,将使用非gzip方式访问", exce);
			try {
				PrintInfoUtil.print("服务器访问超时,将使用非gzip方式访问 isCompressObject:"+isCompressObject);
				if(isCompressObject){
					// Turns compression off for this retry and, once the retry returns, for every
					// later request through setCanUseZipUrl(false).
					mapSend.put("KSISGZIP","false");
					closeReponse(httpClient, httpResponse, httpMethod);
	        		httpResponse = doShortHttpResponse(httpClient, httpMethod, args, mapSend, null, urlPort);
		        	s_code = httpResponse.getStatusLine().getStatusCode();
		        	setCanUseZipUrl(false);
				}else{
					throwExce = true;
				}
			}catch (Exception e) {
				cmdConnectException("服务器访问超时,将使用非gzip方式访问", mainUrl, e);
				throwExce = true;
			}
		}else{
			throwExce = true;
		}
		
		if(throwExce){
			throw exce;
		}
		
		// s_code starts at -1, so a null response from useBakDomain also ends in rethrowing exce.
		if(s_code  != HttpStatus.SC_OK) {
			throw exce;
		}
		return httpResponse;
		
	}
	/**
	 * 根据URL获得IP和端口
	 * @param url
	 * @return
	 */
	public static synchronized String[] getIphost(String str, String url){
		// Equivalent to the three-argument form with isUpdate true.
		return getIphost(str, url, true);
	}
	public static synchronized String[] getIphost(String str, String url, boolean isUpdate){
		String host = null;
		// Default port when url cannot be parsed.
		String port = String.valueOf(bsPort);
		try{
			if(domainIPs != null){
				String key = null;//域名
				KSAddressForm form = null;
				if (str != null && !"".equals(str)) {
					form=domainIPs.get(str);
					if (form!=null) {
						host=form.getIpStr();
						port=form.getPort();
						key = str;
					}
				}
				if (host==null || "".equals(host)) {
					String host_port=getHostName(url);
					if(host_port == null){//为空的话说明url有问题，不管他
						// A url without :// returns {null, bsPort} with no lookup.
						return new String[]{host,port};
					}
					String[] hps = host_port.split(":");
					if (hps.length > 1) {
						key=hps[0];
						port=hps[1];
					} else {
						key=hps[0];
						if (url != null && url.startsWith("https://")) {
							port = String.valueOf(httpsPort);
						} else {
							port = String.valueOf(80);
						}
					}
					form=domainIPs.get(key);
					if (form!=null) {
						host=form.getIpStr();
					}
					// A miss starts an asynchronous lookup; this call still returns a null IP.
					if (host==null || "".equals(host)) {
						getByNameHostAddress(key,url);
					}
				} 
				if(form != null) {
					long startTime=form.getTime();
					long delTime=(System.currentTimeMillis()-startTime)/1000;
					// delTime is in seconds, so entries older than five minutes are refreshed even
					// when isUpdate is false.
					if (delTime>300 || isUpdate) {
						if (key!=null) {
							getByNameHostAddress(key,url);
						}
					}
				}
			} else {
				// Without a cache, only a background lookup of str is started.
				getByNameHostAddress(str,url);
			}
			
		}catch(Exception e){
			PrintInfoUtil.print("取得 域名的ip 地址", e);
		}
		return new String[]{host,port};
	}
	
	
	/**
	 * 异步获得域名对应的IP
	 * @param keys
	 * @param url
	 */
	private static void getByNameHostAddress(final String keys,final String url){
		// Resolves the name in an Eclipse Job so the caller does not wait for DNS, using only the
		// part before a colon. Empty names, names starting with http and the string null are
		// skipped. A host name gets a fresh cache entry with its time and port; an IP literal with
		// a url resolves the url's host instead. Each stored entry rewrites address.dat.
		Job job=new Job("ByNameHostAddress") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (domainIPs==null) {
						// The map is created here when startup could not load one.
						domainIPs=new ConcurrentHashMap<String, KSAddressForm>();
					}
					
					String[] hps = keys.split(":");
					String key = hps[0];
					
						
					if (key!=null && !"".equals(key) && !key.startsWith("http")&&!key.equals("null")) {
						String ipStr=InetAddress.getByName(key).getHostAddress();
						if (ipStr!=null && !"".equals(ipStr) && !KSValidateUtil.isIpAddress(key)) {
							KSAddressForm fm=new KSAddressForm();
							fm.setIpStr(ipStr);
							fm.setTime(System.currentTimeMillis());
							if (hps.length > 1) {
								fm.setPort(hps[1]);
							}
							// Remove then put replaces the whole entry, with a new timestamp.
							domainIPs.remove(key);
							domainIPs.put(key, fm);
							saveAddress(domainIPs);
						} else if (url != null) {
							String[] ps = getHostName(url).split(":");
							String p_key = ps[0];
							if (!KSValidateUtil.isIpAddress(p_key)) {
								String p_ipStr=InetAddress.getByName(p_key).getHostAddress();
								if (p_ipStr!=null && !"".equals(p_ipStr)) {
									KSAddressForm fm=new KSAddressForm();
									fm.setIpStr(p_ipStr);
									if (ps.length > 1) {
										fm.setPort(ps[1]);
									}
									fm.setTime(System.currentTimeMillis());
									domainIPs.remove(p_key);
									domainIPs.put(p_key, fm);
									saveAddress(domainIPs);
								}
							}
						}
					}
				}catch(Exception e){
					PrintInfoUtil.print("域名对应的Ip 地址 ", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 用备用域名重连服务器
	 * @param msg
	 * @param httpClient
	 * @param mainUrl
	 * @param httpMethod
	 * @param isCompressObject
	 * @param args
	 * @param mapSend
	 * @param urlPort
	 * @return
	 */
	public static CloseableHttpResponse useBakDomain(String msg, CloseableHttpClient httpClient,String mainUrl, HttpRequestBase httpMethod, boolean isCompressObject, Map<String, Object> args, Map<String, Object> mapSend,int urlPort){
		
		// Retries the request once against the spare URL for msg's host. Returns null when there
		// is no spare URL or the post fails; otherwise it returns the last response, whatever its
		// status. Errors are only logged and pinged.
		String spareUrl ="";
		CloseableHttpResponse httpResponse = null;
		try {
			spareUrl = getSpareUrl(msg, mainUrl);
			PrintInfoUtil.print("Http执行 使用备用地址  111spareUrl:"+spareUrl);
			if (org.apache.commons.lang.StringUtils.isNotEmpty(spareUrl)) {
				
				// The caller's request object now points at the spare URL.
				httpMethod.setURI(URI.create(spareUrl));
				httpResponse = doHttpResponse(httpClient, httpMethod, args, mapSend,null, urlPort);
				int bak_statusCode = httpResponse.getStatusLine().getStatusCode();
				PrintInfoUtil.print("Http执行 使用备用地址 spareUrl:"+spareUrl+"  statusCode："+bak_statusCode);
				// A non-200 on a compressed request is posted again and compression is turned off
				// globally.
				if(bak_statusCode != HttpStatus.SC_OK && isCompressObject) {//尝试重新换IP 和定域名就不用再去换IP
					closeReponse(httpClient, httpResponse, httpMethod);
					httpResponse = doHttpResponse(httpClient, httpMethod, args, mapSend,null, urlPort);
					setCanUseZipUrl(false);
				}
			}
		} catch(UnknownHostException e2){
			ErrorUtil.errorLog("Http执行 使用备用地址 spareUrl  11:"+spareUrl, e2);
			cmdConnectException("Http执行 使用备用地址 cmd 11", spareUrl, e2);
		}catch(Throwable e3){
			PrintInfoUtil.print("Http执行 使用备用地址 spareUrl 22:"+spareUrl, e3);
			cmdConnectException("Http执行 使用备用地址 cmd 22", spareUrl, e3);
		}
		return httpResponse;
	}
	
	public static String getStringInputStreamByGet(String mianUrl, Map<String, Object> args) throws HttpException{
		return getStringInputStreamByGet(mianUrl, args, true);
	}
	public static String getStringInputStreamByGet(String mianUrl, Map<String, Object> args,boolean reload) throws HttpException{
		HttpGet httpGet = new HttpGet(mianUrl);
		CloseableHttpResponse response = null;
		String str =  null;
		CloseableHttpClient httpClient = null;
		if(args!=null&&args.size()>0){
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> param : args.entrySet()) {
				if(sb.length()==0&&mianUrl.indexOf("?")==-1){
					sb.append("?");
				}else{
					sb.append("&");
				}
				try {
					sb.append(param.getKey()).append("=").append(URLEncoder.encode(KSUtil.getString(param.getValue()), "utf-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
			String url = mianUrl + sb.toString();
			httpGet.setURI(URI.create(url));
		}
		
        // Sets or clears the proxy on the shared builder before building this request's config.
        if (proxy != null) {
        	requestConfig.setProxy(proxy);
        } else { 
        	requestConfig.setProxy(null);
        }
        httpGet.setConfig(requestConfig.build());
        
		try {
			httpClient = getHttpClient();
			response = httpClient.execute(httpGet);
			int s_code  = response.getStatusLine().getStatusCode();
		    if( (s_code == HttpStatus.SC_MOVED_PERMANENTLY|| s_code == HttpStatus.SC_MOVED_TEMPORARILY) && reload) {//重定向
	        	  Header[] locations = response.getHeaders("Location");
	        	  if(locations!=null && locations.length>0){
	        		  String locUrl = locations[0].getValue();
	        		  PrintInfoUtil.print("重定向的URL:"+locUrl);
	        		  // The same parameters are appended to the redirect target, and reload false
	        		  // stops a second redirect being followed.
	        		  return getStringInputStreamByGet(locUrl.replace(" ", "%20"), args, false);
	        	  }
		    }		
			
			InputStream in = response.getEntity().getContent();
			str = entityToString(in);
		} catch (Exception e) {
			throw new HttpException("IOException",e);
		}finally{
			closeReponse(httpClient, response, httpGet);
		}
		return str;
	}
	
	
	/**
	 * Posts form parameters without IP routing and returns the body as text, whatever the status
	 * code.
	 */
	public static String getStringInputStream(String mianUrl, Map<String, Object> args) throws HttpException{
		HttpPost httpPost = new HttpPost(mianUrl);
		CloseableHttpResponse response = null;
		String str = null;
		CloseableHttpClient httpClient = null;
		
		try {		
			httpClient = getHttpClient();
			response = doHttpResponse(httpClient, httpPost, args,null, null, bsPort);
			int s_code  = response.getStatusLine().getStatusCode();
		    if( s_code != HttpStatus.SC_OK) {
		    	
		    }		
			
			str = entityToString(response.getEntity());
		} catch (Exception e) {
			throw new HttpException("IOException",e);
		}finally{
			closeReponse(httpClient, response, httpPost);
		}
		return str;
	}
	
	public static void closeReponse(CloseableHttpClient httpClient, CloseableHttpResponse httpResponse, HttpRequestBase httpMethod){
		if (httpMethod != null) {
			// reset() aborts any execution still tied to this request object so it can be sent
			// again.
			httpMethod.reset();
		}
		if (httpResponse != null) {
			try {
				HttpEntity entity2 = httpResponse.getEntity();
				// Closing the content stream and consuming the entity before closing the response
				// releases the connection to the pool; errors are only logged.
				InputStream content = entity2.getContent();
				content.close();
				EntityUtils.consumeQuietly(entity2);
				httpResponse.close();
				httpResponse = null;
			} catch(Exception e) {
				PrintInfoUtil.print("关闭http closeReponse", e);
			}
	        
		}
		
	}
	
	/**
	 * 获取备用域名
	 * @param msg
	 * @param url
	 * @return
	 */
	public static String getSpareUrl(String msg, String url){
		if(spareHostDomains != null){
			StringBuffer sb = new StringBuffer();
			String historyUrl = null;
			String historyPrefix = null;
			String host_port = null;
			try {
				host_port = msg;
				if (url.toLowerCase().startsWith("https://")) {
					sb.setLength(0);
					if(historyUrl == null){
						sb.append("https://").append(host_port);
						historyUrl = sb.toString();
					}
					historyPrefix = spareHostDomains.get(historyUrl);
					if(KSUtil.isEmpty(historyPrefix)||url.startsWith(historyPrefix)){
						historyPrefix = spareHostDomains.get(host_port);
					} else {
						host_port = historyUrl;
					}
				} else {
					sb.setLength(0);
					if(historyUrl == null){
						sb.append("http://").append(host_port);
						historyUrl = sb.toString();
					}
					historyPrefix = spareHostDomains.get(historyUrl);
					if(KSUtil.isEmpty(historyPrefix)||url.startsWith(historyPrefix)){
						historyPrefix = spareHostDomains.get(host_port);
					} else {
						host_port = historyUrl;
					}
				}
				
				sb.setLength(0);
				if(org.apache.commons.lang.StringUtils.isNotEmpty(historyPrefix)){
					return org.apache.commons.lang.StringUtils.replaceOnce(url, host_port, historyPrefix);
				} 
				
			} catch (Exception e) {
				PrintInfoUtil.print("备用域名切换", e);
			}
		}
		return "";
	}
	
	
	/**
	 * Direct lookup of the next spare domain for host.
	 */
	public static String getSpareHisHos(String host){
		if(spareHostDomains != null){
			return spareHostDomains.get(host);
		}
		return "";
	}
	
	/**
	 * 发送单个文件到BS服务器
	 * @param key
	 * @param fileName
	 * @param params
	 * @return
	 * @throws Throwable
	 */
	public static Object sendFileToBS(String key,String fileName,Map<String, Object> params) throws Throwable{
		// Single-file upload to the BS base; without a table the key is the full URL.
		String url_key;
		if (properties != null) {
			url_key= getProperty(key,HOST_BS);
		} else {
			url_key= key;
		}
		return getFileStream(url_key, fileName, params);
	}
	/**
	 * Same upload, against the core base.
	 */
	public static Object sendFileToCore(String key,String fileName,Map<String, Object> params) throws Throwable{
		String url_key;
		if (properties != null) {
			url_key= getProperty(key,HOST_CORE);
		} else {
			url_key= key;
		}
		return getFileStream(url_key, fileName, params);
	}
	
	/**
	 * 发送多个文件到BS服务器
	 * @param key
	 * @param fileName
	 * @param params
	 * @return
	 * @throws Throwable
	 */
	public static Object sendFileToBS(String key,List<String>fileName,Map<String, Object> params) throws Throwable{
		// Multi-file upload; every file becomes one part of the same request.
		String url_key;
		if (properties != null) {
			url_key= getProperty(key,HOST_BS);
		} else {
			url_key= key;
		}
		return getFileStream(url_key, fileName, params);
	}
	
	public static Object getFileStream(String url,List<String>fileName,Map<String, Object> params) throws Throwable{
		return getFileStream(url, fileName, params, true);
	}
	/**
	 * Uploads files as multipart to url plus the validation suffix, after a fastest-URL swap. A
	 * non-200 leads to a redirect follow, or to a retry through the fastest spare host and its
	 * cached IP, then one plain retry. An exception does the same, then tries useBakDomain for
	 * unknown hosts and corrupt streams. A 200 body is decoded as an object or, failing that, as
	 * non-empty text.
	 */
	public static Object getFileStream(String mainUrl,List<String>fileNames,Map<String, Object> args,boolean reload) throws Throwable{
		PrintInfoUtil.print("执行文件上传 url："+mainUrl);
		PrintInfoUtil.print("执行文件上传 fileName："+fileNames);
		PrintInfoUtil.print("执行文件上传 params："+args);
		CloseableHttpClient httpClient = getHttpClient();
		CloseableHttpResponse httpResponse = null;
		
		String url = mainUrl;
		url = url + cipheRString;
		
		String fastUrl = KSFastestUrl.newInstance().getFastUrl(url, HttpConstant.HTTPTYPE.HOST_FILE.name());
		if(fastUrl!=null) url = fastUrl;
		
		HttpPost httpMethod = new HttpPost(url);
		
		Object obj = null;
		try {
			int s_code = 0;
			try{
				// The first attempt has no IP routing: null host, port 0.
				httpResponse = doHttpFileResponse(httpClient, httpMethod, fileNames, args,null,0);
				s_code  = httpResponse.getStatusLine().getStatusCode();
				
				if(s_code != HttpStatus.SC_OK){
					// doHttpFileResponse already follows one redirect, so a 301 or 302 here means
					// the target redirected again; it is followed once more with reload false.
					if((s_code == HttpStatus.SC_MOVED_PERMANENTLY|| s_code == HttpStatus.SC_MOVED_TEMPORARILY) && reload){//重定向
						Header[] locations = httpResponse.getHeaders("Location");
			        	if(locations!=null && locations.length>0){
			        		String locUrl = locations[0].getValue();
			        		PrintInfoUtil.print("重定向的URL:"+locUrl);
			        		return getFileStream(locUrl.replace(" ", "%20"), fileNames, args, false);
			        	}
					}else{
						try{
							// The host name of the file base selects the spare list; this URL's
							// host is used when the base gives none.
							String hostName = KSFastestUrl.newInstance().getHostName(HOST_FILE);
				    		if(hostName == null || "".equals(hostName)){
				    			hostName = KSFastestUrl.newInstance().getHostName(url);
				    		}
				    		
				    		String[] iphost=null;
				    		String str = spareHosts.get(hostName);
					        if(KSUtil.isNotEmpty(str)){
					        	// The current host is added to its spare list so it competes in
					        	// the fastest-host check: a.example with spares
					        	// b.example,c.example is checked as b.example,c.example,a.example.
					        	str += ","+hostName;
					        	String ip_domain = KSFastestUrl.newInstance().requestFastestUr(str, HttpConstant.HTTPTYPE.HOST_FILE.name());
					            if (ip_domain != null) {
					            	String errorHost = getErrorHost(url,ip_domain,HttpConstant.HTTPTYPE.HOST_FILE.name());
					            	// For the file type, errorHost is the whole HOST_FILE base
					            	// when the chosen value has a scheme; otherwise it is this
					            	// URL's host and port.
					            	ip_domain = org.apache.commons.lang.StringUtils.replaceOnce(url, errorHost,ip_domain);
					            	iphost = getIphost("",ip_domain,true);
					            	httpMethod.setURI( new URI(ip_domain));
					            }
					        }
					        if(iphost == null){
					        	iphost = getIphost("",url,true);
					        }
	                        String host = iphost[0];
	                        int url_port = NumberUtils.object2int(iphost[1]);
	                        url_port = url_port < 1 ? bsPort : url_port;
							try {
								closeReponse(httpClient, httpResponse, httpMethod);
								httpResponse = doHttpFileResponse(httpClient, httpMethod, fileNames, args,host, url_port);
								if(httpResponse != null){
						    		s_code = httpResponse.getStatusLine().getStatusCode();
						    	}
							}catch(Throwable e3){
								PrintInfoUtil.print("换Ip http 出错333", e3);
							}
							if(s_code != HttpStatus.SC_OK){
								closeReponse(httpClient, httpResponse, httpMethod);
								// The last attempt goes back to the unrouted request, keeping any
								// URL swap made above.
								httpResponse = doHttpFileResponse(httpClient, httpMethod, fileNames, args,null,0);
								s_code = httpResponse.getStatusLine().getStatusCode();
							}
						} catch(Throwable e) {
							// Any error in this recovery is reported as an upload failure with the
							// last status.
							throw new HttpException("文件上传失败 返回状态码 ："+s_code);
						}
					}
				}
			}catch(Exception e){
				String hostName = KSFastestUrl.newInstance().getHostName(HOST_FILE);
	    		if(hostName == null || "".equals(hostName)){
	    			hostName = KSFastestUrl.newInstance().getHostName(url);
	    		}
	    		String ip_domain = null;
	    		String[] iphost=null;
	    		String str = spareHosts.get(hostName);
	    		if(KSUtil.isNotEmpty(str)){
	    			str += ","+hostName;
	    			ip_domain = KSFastestUrl.newInstance().requestFastestUr(str, HttpConstant.HTTPTYPE.HOST_FILE.name());
	    			if(ip_domain != null){
	    				String errorHost = getErrorHost(url,ip_domain,HttpConstant.HTTPTYPE.HOST_FILE.name());
		    			ip_domain = org.apache.commons.lang.StringUtils.replaceOnce(url, errorHost, ip_domain);
		                httpMethod.setURI(new URI(ip_domain));
		                iphost = getIphost("",ip_domain);
	    			}
	            }
	    		if(iphost == null){
	        		// Without a spare host, the exception message is tried as the cache key before
	        		// the host of mainUrl.
	        		iphost = getIphost(e.getMessage(),mainUrl);
	        	}
	            String host = iphost[0];
	        	int url_port = NumberUtils.object2int(iphost[1]);
	        	url_port = url_port < 1 ? bsPort : url_port;
	        	try {
					closeReponse(httpClient, httpResponse, httpMethod);
					httpResponse = doHttpFileResponse(httpClient, httpMethod, fileNames, args,host, url_port);
					if(httpResponse!=null){
						s_code = httpResponse.getStatusLine().getStatusCode();
					}
				}catch(Throwable e3){
					PrintInfoUtil.print("换Ip http 出错333", e3);
				}
				if(s_code != HttpStatus.SC_OK) {
					closeReponse(httpClient, httpResponse, httpMethod);
					httpResponse = doHttpFileResponse(httpClient, httpMethod, fileNames, args,null, 0);
					s_code = httpResponse.getStatusLine().getStatusCode();
				}
				if(s_code != HttpStatus.SC_OK) {
					boolean unknownHostException = e instanceof UnknownHostException;
					boolean streamCorruptedException = e instanceof StreamCorruptedException;
					if(unknownHostException || streamCorruptedException){
						PrintInfoUtil.print((unknownHostException ? " 文件上传至服务器  域名解析失败" : "地址不可用 url:"+mainUrl), e);
						closeReponse(httpClient, httpResponse, httpMethod);
	        			// Uses Httptools.bsPort, a field of another class, as the port.
	        			httpResponse = useBakDomain(e.getMessage(), httpClient, mainUrl, httpMethod, false, args, null, Httptools.bsPort);
					}else{
						PrintInfoUtil.print("第一次请求 UnknownHostException StreamCorruptedException 以外异常", e);
						throw e;
					}
				}
			}
	    	if(s_code == HttpStatus.SC_OK){
	    		PrintInfoUtil.print("上传成功");
	    		HttpEntity entity = httpResponse.getEntity();
	    		ObjectInputStream ois = null;
	    		try{
	    			InputStream in = entity.getContent();
					// A successful upload usually returns a serialized object. A text body is the
					// fallback, and an empty one counts as failure.
					ois = new ObjectInputStream(in);
					obj = ois.readObject();
	    		}catch(Exception e){
	    			PrintInfoUtil.print("获取文件上传至服务器的地址", e);
	    			obj = entityToString(entity);
	    			if(obj == null || "".equals(obj)){
	    				throw new HttpException("上传失败 返回状态码 statusCode: "+s_code);
	    			}
	    		}
	            
	            PrintInfoUtil.print(" 文件上传 返回的信息object:"+obj);
	    	} else {
	    		throw new HttpException("文件上传失败 返回状态码 2："+s_code);
	    	}
		} catch (IOException e) {
			// Only IOExceptions are wrapped; other Throwables propagate unchanged.
			throw new HttpException("IOException",e);
		}finally{
			closeReponse(httpClient, httpResponse, httpMethod);
		}
		return obj;
	}
	
	/**
	 * Wraps the single file name in a one-element list.
	 */
	public static Object getFileStream(String mainUrl,String fileName,Map<String, Object> args) throws Throwable{
		return getFileStream(mainUrl, Arrays.asList(new String[]{fileName}),args);
	}
	public static Object autoSendLogs(String mainUrl,String fileName,Map<String, Object> args) throws Throwable{
		return autoSendLogs(mainUrl, Arrays.asList(new String[]{fileName}),args);
	}
	/**
	 * Uploads through the commons-httpclient 3 API, with a connection manager created for this
	 * call and shut down at the end; the shared client, proxy, fastest-URL swap and IP routing are
	 * not used. When args holds a true pLog, args are not sent and each file part is named pLog.
	 * Otherwise args become text parts and each file part is named by its URL-encoded path.
	 */
	public static Object autoSendLogs(String mainUrl,List<String>fileNames,Map<String, Object> args) throws Throwable{
		
		PostMethod  postPost = new PostMethod();
		PrintInfoUtil.print("执行文件上传 url："+mainUrl);
		PrintInfoUtil.print("执行文件上传 fileName："+fileNames);
		PrintInfoUtil.print("执行文件上传 params："+args);
		Object obj = null;
		InputStream in = null;
		ObjectInputStream ois = null;
		String url = "";
		MultiThreadedHttpConnectionManager connectionManager = null;
		try{
			
			url = mainUrl;
			url = url + cipheRString;
			
			postPost = new PostMethod(url);
			postPost.getParams().setContentCharset(CHARSET.name());
			connectionManager = new MultiThreadedHttpConnectionManager();
			HttpClient httpClient =new HttpClient(connectionManager);
			
			List<Part> parts = new ArrayList<Part>();
			//判断是否为日志上传
			boolean pLog = false;
			if(args!=null) pLog = NumberUtils.object2boolean(args.get("pLog"));
			if(args!=null && !pLog){
				for (Map.Entry<String, Object> param : args.entrySet()) {
					String key = param.getKey();
					Object value = param.getValue();
					if(key!=null && value!=null){
						parts.add(new StringPart(key,value.toString(),CHARSET.name()));
					}
				}
			}
			
			// Every file is checked against the extension list before any request is made, and one
			// unlisted extension aborts the whole upload with ServerException 1600. The check is a
			// substring search, so the extension must occur somewhere in the concatenated list,
			// e.g. .pdf.
			for (String fileName : fileNames) {
				//部分文件类型不支持上传
				if(".txt.doc.docx.zip.xls.xlsx.dmp.jpg.gif.png.jpeg.mp3.amr.ppt.pptx.log.rm.rmvb.wmv.wav.avi.mp4.3gp.rar.bmp.pdf".indexOf(KSUtil.getExtention(fileName))==-1){
					throw new ServerException(1600);
				}
				File targetFile = new File(fileName.replace("file:///", ""));
				FilePart filePart = null;
				if(pLog){
					filePart = new CustomFilePart("pLog",targetFile);
				}else{
					filePart = new CustomFilePart(URLEncoder.encode(fileName,"UTF-8"),targetFile);
				}
				filePart.setCharSet(CHARSET.name());
				parts.add(filePart);
				PrintInfoUtil.print("长度:"+parts.size()+"    文件名:"+filePart.getName());
			}
			postPost.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), postPost.getParams()));
			
			int s_code = 0;
			try{
				// A non-200 is thrown and caught just below; since it is neither an unknown host
				// nor a corrupt stream, it is rethrown.
				s_code = httpClient.executeMethod(postPost);
				if(s_code != HttpStatus.SC_OK){
					throw new HttpException("文件上传失败 返回状态码 ："+s_code);
				}
			}catch(Throwable e){
				boolean unknownHostException = e instanceof UnknownHostException;
				boolean streamCorruptedException = e instanceof StreamCorruptedException;
				// An unknown host or a corrupt stream is only logged, leaving s_code at 0, so the
				// check below throws an upload failure.
				if(unknownHostException || streamCorruptedException){
					PrintInfoUtil.print((unknownHostException ? " 文件上传至服务器  域名解析失败" : "地址不可用 url:"+mainUrl), e);
				}else{
					PrintInfoUtil.print("第一次请求 UnknownHostException StreamCorruptedException 以外异常", e);
					throw e;
				}
			}
			
            if(s_code != HttpStatus.SC_OK){
    			throw new HttpException("文件上传失败 返回状态码 2："+s_code);
    		}else{
    			PrintInfoUtil.print("上传成功");
    			in = postPost.getResponseBodyAsStream();
    			try{
					// The reply is read as a serialized object, or as text if that fails.
					ois = new ObjectInputStream(in);
					obj = ois.readObject();
		    	}catch(Exception e){
		    		obj = entityToString(in);
		    	}
		        PrintInfoUtil.print(" 文件上传 返回的信息object:"+obj);
    		}
		} catch (IOException e) {
			throw new HttpException("IOException",e);
		}finally{
			try{
				if(ois != null) ois.close();
				if(in != null) in.close();
			}catch(Exception e){}
			
			// Releases the connection and shuts down the per-call manager.
			postPost.releaseConnection();
			if(connectionManager != null) connectionManager.shutdown();
		}
		return obj;
	}
	
	/**
	 * Public form post with no extra fields and no IP routing.
	 */
	public static CloseableHttpResponse doHttpResponse(
			CloseableHttpClient httpClient, HttpRequestBase httpMethod,
			Map<String, Object> args) throws Exception {
		return doHttpResponse(httpClient, httpMethod, args, null, null, 0);
	}
	
	/**
	 * Sends one request with form fields and routing, and follows a 301 or 302 itself. args fields
	 * come first, then mapSend, and entries with a null key or value are skipped. A body is built
	 * whenever either map is non-null, even an empty one. Only an HttpPost receives the body, so a
	 * GET sends parameters only if the caller put them in the URL.
	 */
	private static CloseableHttpResponse doHttpResponse(CloseableHttpClient httpClient, HttpRequestBase httpMethod,Map<String, Object> args,Map<String, Object> mapSend,String host, int urlPort) throws Exception{
		List<NameValuePair> valuesList = new ArrayList<NameValuePair>();
		UrlEncodedFormEntity postEntity = null;
		
		if(args != null){
			for (Map.Entry<String, Object> param : args.entrySet()) {
				Object key = param.getKey();
				Object value = param.getValue();
				if(key!=null&&value!=null){
					valuesList.add(new BasicNameValuePair(key.toString(), value.toString()));
				}
			}
		}
		if(mapSend != null){
			for (Map.Entry<String, Object> param : mapSend.entrySet()) {
				Object key = param.getKey();
				Object value = param.getValue();
				if(key!=null&&value!=null){
					valuesList.add(new BasicNameValuePair(key.toString(), value.toString()));
				}
			}
		}
		if(mapSend != null || args != null){
			postEntity = new UrlEncodedFormEntity(valuesList, CHARSET.name());
			postEntity.setContentEncoding(CHARSET.name());
		}
		
		if(httpMethod instanceof HttpPost){
			HttpPost httpPost = (HttpPost) httpMethod;
			if(postEntity != null) httpPost.setEntity(postEntity);
		}else if(httpMethod instanceof HttpGet){
			
		}
		
		String url = httpMethod.getURI().toString();
		
		// Works on a copy, so the proxy chosen here does not leak into the shared builder.
		RequestConfig.Builder config = RequestConfig.copy(requestConfig.build());
		if (proxy != null) {
			config.setProxy(proxy);
		} else if( urlPort != httpsPort && !url.startsWith("https://")) {//非https协议
			if (host != null && !"".equals(host)) {
	        	HttpHost myProxy = new HttpHost(host,urlPort);
	        	config.setProxy(myProxy);
			} else {
				config.setProxy(null);
	        }
		} else {
			if (host != null && !"".equals(host)) {//如果是https协议
				url = org.apache.commons.lang.StringUtils.replaceOnce(url, "https://", "http://");
				httpMethod.setURI(new URI(url));
				if(urlPort == httpsPort){
					urlPort = 80;
				}
	        	HttpHost myProxy = new HttpHost(host,urlPort);
	        	config.setProxy(myProxy);
			} else {
				config.setProxy(null);
	        }
		}
		
		httpMethod.setConfig(config.build());
		
		CloseableHttpResponse httpResponse = httpClient.execute(httpMethod);
		int s_code  = httpResponse.getStatusLine().getStatusCode();
	    // Redirects are off in the client, so 301 and 302 are followed here: a new request of the
	    // same method goes to the Location value, with spaces turned into %20. The follow-up has
	    // no IP routing. Its response is tagged with ks301 so callers such as bakDomainResponse
	    // see the final URL.
	    if( s_code == HttpStatus.SC_MOVED_PERMANENTLY || s_code == HttpStatus.SC_MOVED_TEMPORARILY) {//重定向
      		Header[] locations = httpResponse.getHeaders("Location");
          	if(locations!=null && locations.length>0){
	    		String locUrl = locations[0].getValue();
	    		PrintInfoUtil.print("重定向的URL:"+locUrl);
	    		
	    		String replaceLocUrl = locUrl.replace(" ", "%20");
	    		if(httpMethod instanceof HttpPost){
	    			httpMethod = new HttpPost(replaceLocUrl);
	    		}else if(httpMethod instanceof HttpGet){
	    			httpMethod = new HttpGet(replaceLocUrl);
	    		}
	     		closeReponse(httpClient, httpResponse, httpMethod);
	     		
       	  		httpResponse = doHttpResponse(httpClient, httpMethod, args, mapSend, null, urlPort);
       	  		//记录302重定向后的地址
       	  		httpResponse.setHeader("ks301", replaceLocUrl);
          	}
	    }
		
		return httpResponse;
	}
	
	/**
	 * 单调用的 core ， 请求时间 短
	 * @param key
	 * @param sourseMap
	 * @return
	 * @throws Exception
	 */
	public static Object requestShortCore(String key,Map<String, Object> sourseMap )  throws Exception  {
		// Short-timeout core request that asks for object results and compression.
		String urlKey;
		if (properties != null) {
			urlKey= getProperty(key,HOST_CORE)+cipheRString;
		} else {
			urlKey= HOST_CORE+key;
		}
		return requestShortCore(urlKey, sourseMap,true,true,bsPort,HttpConstant.HTTPTYPE.HOST_CORE.name());
	}
	
	
	/**
	 * 单调用的 新 core ， 请求时间 短
	 * @param mainUrl
	 * @param args
	 * @param isObjectResult
	 * @param isCompressObject
	 * @param defaultPort
	 * @param urlType
	 * @return
	 * @throws Exception
	 */
	public static  Object requestShortCore(String mainUrl, Map<String, Object> args, boolean isObjectResult, boolean isCompressObject,int defaultPort,String urlType) throws Exception{
		// Follows the same flow as requestHttp, but posts go through doShortHttpResponse and its
		// 60 s timeouts, the first client comes from the 30 s level, and there is no restart loop
		// for connect timeouts.
		Object object = null;
		InputStream in = null;
		ObjectInputStream ois = null;
		ByteArrayOutputStream baos = null;
		boolean isHttpResXml=KS.isHttpResXml;
		HttpPost httpMethod = null;
		CloseableHttpResponse httpResponse = null;
		CloseableHttpClient httpClient = getHttpClient();
		try {
			
			
			if(KS.isHttpResGzip && canUseZipUrl){
				isCompressObject = true;
			}else if((KS.isHttpResGzip && !canUseZipUrl) || (!KS.isHttpResGzip && !canUseZipUrl && isCompressObject)){
				isCompressObject = false;
			}
			
			
			PrintInfoUtil.print("执行requestShortCore url："+mainUrl);
			PrintInfoUtil.print("执行requestShortCore params："+args);
			Map<String,Object> mapSend = new HashMap<String, Object>();
			if(isCompressObject && args != null) mapSend.put("KSISGZIP","true");
			if(isHttpResXml &&args != null) mapSend.put("KSRESTYPE","xml");
			long currentTimeMillis = System.currentTimeMillis();
			int statusCode = 0;
			String host="";
			int urlPort = defaultPort;
			try {
				
				String fastUrl = KSFastestUrl.newInstance().getFastUrl(mainUrl, urlType);
				if(fastUrl!=null) mainUrl = fastUrl;
				// Both arguments are still null here, so this call does nothing.
				closeReponse(httpClient, httpResponse, httpMethod);
				httpMethod = new HttpPost(mainUrl);
				
				httpResponse = doShortHttpResponse(httpClient, httpMethod, args, mapSend,null,urlPort);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				
				PrintInfoUtil.print("requestShortCore执行 statusCode："+statusCode+" canUseZipUrl:"+canUseZipUrl);
				PrintInfoUtil.print("================requestShortCore执行花费时间(ms):"+(System.currentTimeMillis()-currentTimeMillis));
				
				if(statusCode != HttpStatus.SC_OK) {//尝试重新换IP 和定域名就不用再去换IP
					PrintInfoUtil.print("=========requestShortCore=======返回"+statusCode+"错误,尝试使用非gzip方式访问");
					String domainName = requestFastestUr(mainUrl, urlType);
					String[] iphost= null;
					if(domainName!=null){
						String errorHost = getErrorHost(mainUrl,domainName,urlType);
						if(errorHost!=null && !"".equals(errorHost)){
							String newUrl = org.apache.commons.lang.StringUtils.replaceOnce(mainUrl, errorHost, domainName);
							httpMethod.setURI(new URI(newUrl));
							iphost = getIphost("",newUrl,true);
						}
					}
					if(iphost == null){
						iphost = getIphost("",mainUrl,true);
					}
					host = iphost[0];
					urlPort = NumberUtils.object2int(iphost[1]);
					urlPort = urlPort > 0 ? urlPort : defaultPort;
					
					mapSend.put("KSISGZIP","false");
	        		closeReponse(httpClient, httpResponse, httpMethod);
	        		
	        		httpResponse = doShortHttpResponse(httpClient, httpMethod, args, mapSend, host, urlPort);
		        	statusCode = httpResponse.getStatusLine().getStatusCode();
		        	setCanUseZipUrl(false);
		        	PrintInfoUtil.print("=======requestShortCore=========尝试使用非gzip方式访问结果:"+statusCode);
				}
			}catch (Exception e) {
				closeHttpClient();
				// index is a static field left at 0, so the rebuilt client comes from the 10 s
				// level.
				httpClient = getHttpClient(index);
		
				cmdConnectException("requestShortCore执行 statusCode", mainUrl, e);
	        	try{
	        		String[] iphost= null;
	        		String domainName = requestFastestUr(mainUrl, urlType);
					if(domainName!=null){
						String errorHost = getErrorHost(mainUrl,domainName,urlType);
						// errorHost may be null for types other than core, BS and file;
						// replaceOnce then returns mainUrl unchanged.
						domainName = org.apache.commons.lang.StringUtils.replaceOnce(mainUrl, errorHost,domainName);
		                httpMethod.setURI(new URI(domainName));
		                iphost = getIphost("",domainName);
					}
					if(iphost == null){
						iphost = getIphost(e.getMessage(), mainUrl);
					}
					host = iphost[0];
					int newPort = NumberUtils.object2int(iphost[1]);
					urlPort = newPort > 0 ? newPort : urlPort;
					try{
						closeReponse(httpClient, httpResponse, httpMethod);
						// The routed retry goes back to the original mainUrl, dropping the domain
						// swap made just above.
						httpMethod.setURI( new URI(mainUrl));
						httpResponse = doShortHttpResponse(httpClient, httpMethod, args, mapSend, host, urlPort);
						if(httpResponse != null){
				    		statusCode = httpResponse.getStatusLine().getStatusCode();
				    	}
					}catch(Throwable e3){
						PrintInfoUtil.print("换Ip http 出错444", e3);
					}
					if(statusCode != HttpStatus.SC_OK) {
						Object o = bakDomainResponse(httpResponse, e, httpClient, mainUrl, httpMethod, isCompressObject, args, mapSend, isObjectResult, urlPort, urlType);
	    				if(o instanceof CloseableHttpResponse){
	    					httpResponse =  (CloseableHttpResponse) o;
	    					statusCode = httpResponse.getStatusLine().getStatusCode();
	    				} else {
	    					return o;
	    				}
					}
	        	}catch(Throwable e2){
	        		closeHttpClient();
	        		try {
	        			PrintInfoUtil.print("历史下载ip 和备用出错", e2);
		        		Object o = HttpRequestor.newInstance().doPost(mainUrl, args);
		        		if(o!=null){
		        			return o;
		        		}
					} catch (Exception e3) {
						PrintInfoUtil.print("HttpRequestor.newInstance() 请求数据 出错 22", e3);
					}
	        	}
			}
			
			if(statusCode  != HttpStatus.SC_OK) {
				PrintInfoUtil.print("=======requestShortCore=========方式访问结果 statusCode :"+statusCode);
				ErrorUtil.errorLog("==方式访问结果 statusCode", new ServerException(statusCode));
				throw  new ServerException(9407);
			}
			Header returnTypeHead = httpResponse.getFirstHeader("Ks-Restype");
			String returnType = returnTypeHead == null ? "" : returnTypeHead.getValue();
			boolean isReturnXml = 
			returnTypeHead != null &&  "xml".equalsIgnoreCase(returnType);
			
			boolean isReturnObject = 
			returnTypeHead != null &&  "object".equalsIgnoreCase(returnType);
			if(isObjectResult && !isReturnXml || isReturnObject) {
							
				in = httpResponse.getEntity().getContent();
				if(in == null){
					throw new ServerException(9412);
				}
				// Unlike requestHttp there is no text fallback here; a failed object read goes to
				// the outer handler.
				ois = new ObjectInputStream(in);
				object = ois.readObject();
			} else {
				
				try{
					in = httpResponse.getEntity().getContent();
					if(in == null){
						throw new ServerException(9412);
					}
					try{
						object = entityToString(in);
					}catch(Exception e){
						//Read timed out  设置超时时间 直接获取
						if(e.getMessage().equals("Read timed out")){
							isReturnXml = false;
							mapSend.put("KSRESTYPE","");
							closeReponse(httpClient, httpResponse, httpMethod);
							// The timeout retry uses doHttpResponse with the normal shared
							// timeouts, not the short config.
							httpResponse = doHttpResponse(httpClient, httpMethod, args, mapSend, null,urlPort);
							in = httpResponse.getEntity().getContent();
							if(in == null){
								throw new ServerException(9412);
							}
							ois = new ObjectInputStream(in);
							object = ois.readObject();
						}
					}
				}catch(Throwable e3){
					PrintInfoUtil.print("HTTPrequestShortCore 返回流解析出错:"+ mainUrl, e3);
					object = httpResponse.getEntity().getContent();
				}
				
				// XStream parsing applies only in this text branch.
				if(isReturnXml){
					String sXml = (String) object;
					if(sXml != null && sXml.indexOf("&#") != -1){
						sXml = sXml.replaceAll("&#\\w+;", "");
					}
					object = MainClient.getXStream().fromXML(sXml);
				}
				
			}
			
			PrintInfoUtil.print("================requestShortCore执行处理结果后总花费时间(ms):"+(System.currentTimeMillis()-currentTimeMillis));
			
			return object;		
		} catch (Exception e) {
			closeHttpClient();
			httpClient = getHttpClient(index);
			if(e instanceof UnknownHostException || e instanceof StreamCorruptedException) {
				ErrorUtil.errorLog("requestShortCore请求--域名解析失败 "+"url: "+mainUrl, e);
				throw e;
			} else if( e instanceof IOException){
				PrintInfoUtil.print("requestShortCore请求--post的方式请求异常1:"+mainUrl, e);
				throw new HttpException("IOException:[url]:"+mainUrl, e);
			}else if( e instanceof ClassNotFoundException){
				PrintInfoUtil.print("requestShortCore请求--post的方式请求异常2: "+mainUrl, e);
				throw new HttpException("ClassNotFoundException",e);
				
			} else {
				PrintInfoUtil.print("requestShortCore请求--post的方式请求异常3,object:"+object+" mainUrl: "+mainUrl, e);
				throw e;
			}
		}finally{
			try{
				if(ois != null) ois.close();
				if(in != null) in.close();
				if(baos != null) baos.close();
			}catch(IOException e){
				PrintInfoUtil.print("requestShortCore请求--关闭流异常", e);
				// A read timeout while closing switches XML replies off globally.
				if(e.getMessage().contains("Read timed out")){
					KS.isHttpResXml = false;
				}
			}
			closeReponse(httpClient, httpResponse, httpMethod);
		}
	}
	public static CloseableHttpResponse doShortHttpResponse(
			CloseableHttpClient httpClient, HttpRequestBase httpMethod,
			Map<String, Object> args) throws Exception {
		// Short post with no extra fields, no routing and port 80.
		return doShortHttpResponse(httpClient, httpMethod, args, null, null, 80);
	}
	/**
	 * 执行http请求，获取response响应
	 * @param httpClient
	 * @param httpMethod
	 * @param args
	 * @param mapSend
	 * @param host
	 * @param urlPort
	 * @return
	 * @throws Exception
	 */
	public static CloseableHttpResponse doShortHttpResponse(CloseableHttpClient httpClient, HttpRequestBase httpMethod,Map<String, Object> args,Map<String, Object> mapSend,String host, int urlPort) throws Exception{
		// Body building, routing and redirect handling match doHttpResponse, but the lazily
		// created requestShortConfig is used: 60 s connect and socket timeouts, with no limit set
		// on waiting for a pooled connection. Each call writes the proxy into that shared builder
		// before building it into this request.
		List<NameValuePair> valuesList = new ArrayList<NameValuePair>();
		UrlEncodedFormEntity postEntity = null;
		
		if(args != null){
			for (Map.Entry<String, Object> param : args.entrySet()) {
				Object key = param.getKey();
				Object value = param.getValue();
				if(key!=null&&value!=null){
					valuesList.add(new BasicNameValuePair(key.toString(), value.toString()));
				}
			}
		}
		if(mapSend != null){
			for (Map.Entry<String, Object> param : mapSend.entrySet()) {
				Object key = param.getKey();
				Object value = param.getValue();
				if(key!=null&&value!=null){
					valuesList.add(new BasicNameValuePair(key.toString(), value.toString()));
				}
			}
		}
		if(mapSend != null || args != null){
			postEntity = new UrlEncodedFormEntity(valuesList, CHARSET.name());
			postEntity.setContentEncoding(CHARSET.name());
		}
		
		if(httpMethod instanceof HttpPost){
			HttpPost httpPost = (HttpPost) httpMethod;
			if(postEntity != null) httpPost.setEntity(postEntity);
		}else if(httpMethod instanceof HttpGet){
			
		}
		
		if (requestShortConfig == null) {
			requestShortConfig = RequestConfig.custom();
			int shorttime = 1*60*1000;
			requestShortConfig.setSocketTimeout(shorttime);
			requestShortConfig.setConnectTimeout(shorttime);
		}
		PrintInfoUtil.print(" 历史下载文件 超时时间短的方式!");
	
		String url = httpMethod.getURI().toString();
			
		if (proxy != null) {
			requestShortConfig.setProxy(proxy);
		} else if(urlPort != httpsPort && !url.startsWith("https://")) {//非https协议
			if (KSUtil.isNotEmpty(host)) {
	        	HttpHost myProxy = new HttpHost(host,urlPort);
	        	requestShortConfig.setProxy(myProxy);
			} else {
				requestShortConfig.setProxy(null);
	        }
		} else {
			if (host != null && !"".equals(host)) {//如果是https协议
				url = org.apache.commons.lang.StringUtils.replaceOnce(url, "https://", "http://");
				httpMethod.setURI(new URI(url));
				if(urlPort == httpsPort){
					urlPort = 80;
				}
	        	HttpHost myProxy = new HttpHost(host,urlPort);
	        	requestShortConfig.setProxy(myProxy);
			} else {
				requestShortConfig.setProxy(null);
	        }
		}
			
		httpMethod.setConfig(requestShortConfig.build());
		
		CloseableHttpResponse httpResponse = httpClient.execute(httpMethod);
		int s_code  = httpResponse.getStatusLine().getStatusCode();
	    // The redirect is followed without IP routing and its response is tagged with ks301.
	    if( s_code == HttpStatus.SC_MOVED_PERMANENTLY || s_code == HttpStatus.SC_MOVED_TEMPORARILY) {//重定向
      		Header[] locations = httpResponse.getHeaders("Location");
          	if(locations!=null && locations.length>0){
	    		String locUrl = locations[0].getValue();
	    		PrintInfoUtil.print("重定向的URL:"+locUrl);
	    		String replaceLocUrl = locUrl.replace(" ", "%20");
	    		
	     		closeReponse(httpClient, httpResponse, httpMethod);
	     		if(httpMethod instanceof HttpPost){
	    			httpMethod = new HttpPost(replaceLocUrl);
	    		}else if(httpMethod instanceof HttpGet){
	    			httpMethod = new HttpGet(replaceLocUrl);
	    		}
	     		httpResponse = doShortHttpResponse(httpClient, httpMethod, args, mapSend, null, urlPort);
	     		//记录302重定向后的地址
	     		httpResponse.setHeader("ks301", replaceLocUrl);
          	}
	    }
		
		return httpResponse;
	}
	
	/**
	 * 发送文件
	 * @param httpClient
	 * @param httpMethod
	 * @param fileName
	 * @param args
	 * @param host
	 * @param urlPort
	 * @return
	 * @throws Throwable
	 */
	private static CloseableHttpResponse doHttpFileResponse(CloseableHttpClient httpClient, HttpRequestBase httpMethod,List<String> fileName,Map<String, Object> args,String host, int urlPort) throws Throwable{
		// Follows at most one redirect.
		return doHttpFileResponse(httpClient, httpMethod, fileName, args, host, urlPort, true);
	}
	
	/**
	 * Builds a browser-compatible multipart body on each call, so every retry re-reads the files
	 * from disk. Each file must have a listed extension, compared in lower case, and its part is
	 * named by the URL-encoded path. Parameters go in as binary parts holding their UTF-8 text.
	 * Routing matches doHttpResponse, but the proxy is written into the shared requestConfig
	 * builder and a redirect keeps the host and port routing.
	 */
	private static CloseableHttpResponse doHttpFileResponse(CloseableHttpClient httpClient, HttpRequestBase httpMethod,List<String> fileName,Map<String, Object> args,String host, int urlPort,boolean isRedirect) throws Throwable{
		MultipartEntityBuilder multipartEntityBuilder=MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        multipartEntityBuilder.setCharset(CHARSET);
        
        if(fileName!=null){
	        for(String file : fileName){
				String fileType = KSUtil.getExtention(file);
				if(fileType!=null) fileType = fileType.toLowerCase();
				if(".txt.doc.docx.zip.xls.xlsx.dmp.jpg.gif.png.jpeg.mp3.amr.ppt.pptx.log.rm.rmvb.wmv.wav.avi.mp4.3gp.rar.bmp.pdf".indexOf(fileType)==-1){
					throw new ServerException(1600);
				}
				File targetFile = new File(file.replace("file:///", ""));
				FileBody fileBody=new FileBody(targetFile);
				multipartEntityBuilder.addPart(URLEncoder.encode(file,"UTF-8"), fileBody);
	        }
        }
        if(args != null){
			for (Map.Entry<String, Object> param : args.entrySet()) {
				String key = param.getKey();
				Object value = param.getValue();
				if(key!=null && value!=null) multipartEntityBuilder.addBinaryBody(key,value.toString().getBytes(CHARSET.name()));
			}
		}
        
		if(httpMethod instanceof HttpPost){
			 HttpPost httpPost = (HttpPost) httpMethod;
			 httpPost.setEntity(multipartEntityBuilder.build());
		}else if(httpMethod instanceof HttpGet){
			
		}
		String url = httpMethod.getURI().toString();
		
		if (proxy != null) {
			requestConfig.setProxy(proxy);
		} else if(urlPort != httpsPort && !url.startsWith("https://")) {//非https协议
			if (host != null && urlPort != httpsPort) {
	        	HttpHost myProxy = new HttpHost(host,urlPort);
	        	requestConfig.setProxy(myProxy);
			} else {
				requestConfig.setProxy(null);
			}
		} else {
			if (host != null && !"".equals(host)) {//如果是https协议
				url = org.apache.commons.lang.StringUtils.replaceOnce(url, "https://", "http://");
				httpMethod.setURI(new URI(url));
				if(urlPort == httpsPort){
					urlPort = 80;
				}
	        	HttpHost myProxy = new HttpHost(host,urlPort);
	        	requestConfig.setProxy(myProxy);
			} else {
				requestConfig.setProxy(null);
	        }
		}
		
		httpMethod.setConfig(requestConfig.build());
		
		CloseableHttpResponse httpResponse = httpClient.execute(httpMethod);
		int s_code  = httpResponse.getStatusLine().getStatusCode();
		// isRedirect false on the follow-up stops a second redirect from being followed.
		if( (s_code == HttpStatus.SC_MOVED_PERMANENTLY || s_code == HttpStatus.SC_MOVED_TEMPORARILY) && isRedirect) {//重定向
	      		Header[] locations = httpResponse.getHeaders("Location");
	          	if(locations!=null && locations.length>0){
		    		String locUrl = locations[0].getValue();
		    		PrintInfoUtil.print("重定向的URL:"+locUrl);
		    		String replaceLocUrl = locUrl.replace(" ", "%20");
		    		
		     		closeReponse(httpClient, httpResponse, httpMethod);
		     		if(httpMethod instanceof HttpPost){
		    			httpMethod = new HttpPost(replaceLocUrl);
		    		}else if(httpMethod instanceof HttpGet){
		    			httpMethod = new HttpGet(replaceLocUrl);
		    		}
		     		httpResponse = doHttpFileResponse(httpClient, httpMethod, fileName, args, host, urlPort, false);
		     		//记录302重定向后的地址
		     		httpResponse.setHeader("ks301", replaceLocUrl);
	          	}
	    }
		return httpResponse;
	}
	
	
	/**
	 * 检测地址的响应状态码
	 * @param urls
	 * @return
	 * @throws Exception
	 *
	 */
	public static int fastestUrls(String urls) throws Exception  {
		// Probes one URL and returns its status code, or 0 for an empty URL. Uses the 8 s
		// checkConfig and, for plain-http URLs, the cached IP without forcing a refresh (isUpdate
		// false); https URLs go direct unless a user proxy is set. Execution errors propagate.
		// getHttpClient() also resets the shared connect timeout to 30 s.
		if(urls==null || "".equals(urls)){
			return 0;
		}
		
		if (checkConfig == null) {
			checkConfig = RequestConfig.custom();
			int shorttime = 8*1000;
			checkConfig.setSocketTimeout(shorttime);
			checkConfig.setConnectTimeout(shorttime);
		}
	
		
		CloseableHttpClient httpClient = getHttpClient();
		if(httpClient == null){
			return 0;
		}
		HttpPost httpPost = new HttpPost(urls);
	    
		String[] iphost = getIphost("",urls,false);
		String host = iphost[0];
		int port = KSUtil.getInt(iphost[1]);
		
		//判断是否是https协议
		String url = httpPost.getURI().toString();
			
		if (proxy != null) {
			checkConfig.setProxy(proxy);
		} else if(port != httpsPort && !url.startsWith("https://")) {//非https协议
			if (KSUtil.isNotEmpty(host) && port != httpsPort) {
	        	HttpHost myProxy = new HttpHost(host,port);
	        	checkConfig.setProxy(myProxy);
			} else {
				checkConfig.setProxy(null);
	        }
		}else{
			checkConfig.setProxy(null);
		}
			
		httpPost.setConfig(checkConfig.build());
		
		CloseableHttpResponse response = httpClient.execute(httpPost);
		try {
			return response.getStatusLine().getStatusCode();
		} finally {
			closeReponse(httpClient, response, httpPost);
		}
	}

	/**
	 * 初始化参数
	 * @param litStr
	 */
	public static void setValidateString(String litStr) {
		// Replaces only the suffix appended to URLs; validateString and validateBuyStr keep their
		// values.
		cipheRString=litStr;
		
	}
	
	
	/**
	 * 设置企业管理台免费通讯域名
	 * @param freePhoneUrl
	 */
	public static void setFreePhoneDomain(String freePhoneUrl ){
		Httptools2017.freePhoneUrl = freePhoneUrl;
	}
	
	
	/**
	 * 获取企业管理台免费通讯域名
	 * @return
	 */
	public static String getFreePhoneDomain(){
		return Httptools2017.freePhoneUrl;
	}
	
	/**
	 * Set while a ping job runs, so only one diagnostic ping is active at a time.
	 */
	private static boolean isPing = false;
	/**
	 * Diagnostic only. It acts when KS.isconoleShow is set and the error is an unknown host, a
	 * corrupt stream or a refused host connection. A background Job pings the first spare-domain
	 * key found in mainUrl, else the first entry of MySetupDao's getLls() found in it, else the
	 * exception message, and logs the output.
	 */
	private static void cmdConnectException(final String soure,final String mainUrl,Throwable e){
        if(e==null) return;
		if(!KS.isconoleShow){
        	return;
        }
        if(isPing){
        	return;
        }
        if(mainUrl==null) return;
        boolean unknownHostException = e instanceof UnknownHostException;
		boolean streamCorruptedException = e instanceof StreamCorruptedException;
		boolean hostConnException = e instanceof HttpHostConnectException;
        if(unknownHostException || streamCorruptedException || hostConnException){
	        isPing = true;
	        final String msg = e.getMessage();
	        Job job = new Job("cmdConnectException") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
			        InputStream inputStream = null;
			        try {
			        	String domins = null;
			        	if(spareHostDomains!=null && spareHostDomains.size()>0){
			        		for (String dom : spareHostDomains.keySet()) {
								if(mainUrl.contains(dom)){
									domins = dom;
									break;
								}
							}
			        	}
			        	if(domins==null){
			        		Iterator<?> it = MySetupDao.newInstance().getLls().iterator();
			        		while (it.hasNext()) {
			        			String str = (String) it.next();
		    					if(mainUrl.contains(str)){
		    						domins = str;
		    						break;
		    					}
		    				}
			        	}
			        	

						if(domins==null) domins = msg;
						Runtime run = Runtime.getRuntime();
						// 直接调用 ping，避免经由命令行解释主机名
						Process proces = run.exec(new String[]{"ping", String.valueOf(domins)});
				        // Only standard output is read; the process's input and error streams are
				        // closed straight away.
				        proces.getOutputStream().close();
				        proces.getErrorStream().close();
				        StringBuffer sbf = new StringBuffer();
				        String tmp = "";
				        inputStream =  proces.getInputStream();
				        byte[] buff = new byte[1024*1024];
				        int offset = 0;
				        PrintInfoUtil.print(" ping 客服端的域名 信息 =====开始====: ");
				        // Output is read in 1 MB chunks until the stream ends and is decoded with
				        // the platform default charset.
				        while((offset = inputStream.read(buff))>0) {
				        	tmp = new String(buff, 0, offset);
				        	if (!"".equals(tmp)) {
				        		sbf.append(tmp);
							}
				        }
				        inputStream.close();
				        tmp=sbf.toString();
				        PrintInfoUtil.print(" ping 客服端的域名 soure : "+soure+" domins: "+domins);
				        PrintInfoUtil.print(" ping 客服端的域名 信息: "+tmp);
				        PrintInfoUtil.print(" ping 客服端的域名 信息 =====结束====: ");
			        } catch (Exception e) {
						PrintInfoUtil.print("ping 客服端的域名", e);
					} finally{
			        	// Cleared in finally so a failing ping does not block later ones.
			        	isPing = false;
			        }
			        return Status.OK_STATUS;
				}
			};
			job.schedule();
        }
	}
	
	/**
	 * Serializes the whole map to address.dat under FileUtil.getFilePath(). A file over 200 KB is
	 * deleted and recreated first; 210 000 bytes gives 205 and counts. A null map leaves only the
	 * stream header, which makes getAddress return null. Errors are only logged.
	 */
	public static void saveAddress(Map<String,KSAddressForm> map) {
		try {
			String filePath=FileUtil.getFilePath()+"/address.dat";
			File file=new File(filePath);
			if (file.exists()) {
				long len=file.length();
				int size=(int)(len/1024);
				if (size>200) {
					file.delete();
					file.createNewFile();
				}
			} else {
				// A new file needs its folder created first.
				file.getParentFile().mkdirs();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			if(map!=null){
				objectOutputStream.writeObject(map);
			}
			if(objectOutputStream!=null){
				objectOutputStream.close();
			}
			if(fileOutputStream!=null){
				fileOutputStream.close();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("保存地址信息", e);
		}
		
	}
	
	
	
	@SuppressWarnings("unchecked")
	public static ConcurrentHashMap<String,KSAddressForm> getAddress(){
		// Reads the map written by saveAddress, creating the file if it is absent. A new, empty or
		// header-only file ends in EOFException and returns null quietly. Any other failure, such
		// as a wrong type or corrupt data, deletes the file and returns null. In console mode
		// every entry is logged.
		ConcurrentHashMap<String,KSAddressForm> map=null;
		String filePath=FileUtil.getFilePath()+"/address.dat";
		FileInputStream fis = null; 
		ObjectInputStream in = null;
		try {
			FileUtil.createFile(filePath);
			fis = new FileInputStream(filePath); 
			in = new ObjectInputStream(fis);
			map=(ConcurrentHashMap<String,KSAddressForm>)in.readObject();
			if (map!=null) {
				if(KS.isconoleShow){
					Iterator<String> it=map.keySet().iterator();
					while (it.hasNext()) {
						String key=it.next();
						KSAddressForm fm=map.get(key);
						PrintInfoUtil.print("获得地址信息 key： " + key +"  addrs:"+fm.getIpStr()+" port:"+fm.getPort());
					}
				}
			}
		}catch(EOFException e){
		}catch (Exception e) {
			try {
				if (fis!=null) {
					fis.close();
					fis=null;
				}
				if (in!=null) {
					in.close();
					in=null;
				}
			} catch (IOException e1) {
			}
			File file=new File(filePath);
			if(file.exists())file.delete();
			PrintInfoUtil.print("获得地址信息", e);
		}finally {
			try {
				if (fis!=null) {
					fis.close();
				} 
				if (in!=null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return map;
	}
		
	/**
	 * Posts form fields to the fastest core URL with 1 s connect and socket timeouts from the
	 * shared auxiliatyConfig builder. It follows one 301 or 302 with the same body and parses the
	 * text reply with XStream. A failed XML parse returns the raw text; any other failure returns
	 * KsMessage(14). nLevel changes only the shared client's connect timeout, which this request
	 * overrides.
	 */
	public static Object loadingCapacityAuxiliaty(String urlKey, Map<String, Object> args, int nLevel) {
		Object object = null;
		CloseableHttpResponse response = null;
		CloseableHttpClient httpClient = null;
		HttpPost httpMethod = null;
		try{
			httpClient = getHttpClient(nLevel);
			List<NameValuePair> valuesList = new ArrayList<NameValuePair>();
			UrlEncodedFormEntity postEntity = null;
			if(args != null){
				for (Map.Entry<String, Object> param : args.entrySet()) {
					Object key = param.getKey();
					Object value = param.getValue();
					if(key!=null&&value!=null){
						valuesList.add(new BasicNameValuePair(key.toString(), value.toString()));
					}
				}
			}
			
			if(args != null){
				postEntity = new UrlEncodedFormEntity(valuesList, CHARSET.name());
				postEntity.setContentEncoding(CHARSET.name());
			}
			
			String fastUrl = KSFastestUrl.newInstance().getFastUrl(urlKey, HttpConstant.HTTPTYPE.HOST_CORE.name());
			if(fastUrl!=null) urlKey = fastUrl;
			httpMethod = new HttpPost(urlKey);
			if(httpMethod instanceof HttpPost){
				HttpPost httpPost = (HttpPost) httpMethod;
				if(postEntity != null) httpPost.setEntity(postEntity);
			}
			
			if (auxiliatyConfig == null) {
				auxiliatyConfig = RequestConfig.custom();
				int shorttime = 1000;
				auxiliatyConfig.setSocketTimeout(shorttime);
				auxiliatyConfig.setConnectTimeout(shorttime);
			}
			PrintInfoUtil.print(" 历史下载文件 超时时间短的方式!");
		
			
			// host stays empty, so only a user proxy ever applies here.
			String host = "";
			int port = 80;
			
			
			if(urlKey.startsWith("https://")){//如果是https协议
				port = 443;
			}
			
			if (proxy != null) {
				auxiliatyConfig.setProxy(proxy);
			} else if (KSUtil.isNotEmpty(host) && port != httpsPort) {
		       	HttpHost myProxy = new HttpHost(host, port);
		       	auxiliatyConfig.setProxy(myProxy);
			} else {
				auxiliatyConfig.setProxy(null);
		    }
			httpMethod.setConfig(auxiliatyConfig.build());
			response = httpClient.execute(httpMethod);
			int statusCode  = response.getStatusLine().getStatusCode();
		    if( statusCode == HttpStatus.SC_MOVED_PERMANENTLY|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {//重定向
	      		Header[] locations = response.getHeaders("Location");
	          	if(locations!=null && locations.length>0){
		    		String locUrl = locations[0].getValue();
		    		PrintInfoUtil.print("重定向的URL:"+locUrl);
		    		closeReponse(httpClient, response, httpMethod);
		    		String replaceLocUrl = locUrl.replace(" ", "%20");
		    		
		    		if (httpMethod instanceof HttpPost) {
		    			httpMethod = new HttpPost(replaceLocUrl);
		    			// The form entity is repeatable, so the same body can be posted again to
		    			// the redirect target.
		    			if(postEntity != null) httpMethod.setEntity(postEntity);
		    		}
		    		httpMethod.setConfig(auxiliatyConfig.build());
		    		response = httpClient.execute(httpMethod);
		    		response.setHeader("ks301", replaceLocUrl);
	          	}
		    }
			try {
				InputStream in = null;
				in = response.getEntity().getContent();
				if(in == null){
					throw new ServerException(9412);
				}
				object = entityToString(in);
				try {
					String sXml = (String) object;
					if(sXml != null && sXml.indexOf("&#") != -1){
						sXml = sXml.replaceAll("&#\\w+;", "");
					}
					object = MainClient.getXStream().fromXML(sXml);
				} catch (Exception e) {
					PrintInfoUtil.print("智能辅助输入配制 xml", e);
				}
			} catch(Throwable e2) {
				PrintInfoUtil.print("智能辅助输入配制 11", e2);
				return new KsMessage(14);
			}
		} catch(Exception e) {
			PrintInfoUtil.print("智能辅助输入配制 22", e);
			return new KsMessage(14);
		} finally{
			if (httpMethod != null) closeReponse(httpClient, response, httpMethod);
		}
		
		return object;
	}
	
	/**
	 * Built lazily by loadingCapacityAuxiliaty and shared by all its calls.
	 */
	private static RequestConfig.Builder auxiliatyConfig = null;
	
	
	/**
	 * 获得主机名
	 * @param url
	 * @return
	 */
	public static String getHostName(String url) {
		String tempUrl = null;
		int start = url.indexOf("://");
		if(start!=-1){
			tempUrl = url.substring(start+3);
		}
		if(tempUrl==null){
			return null;
		}
		int nEndIndex = tempUrl.indexOf("/");
		if(nEndIndex!=-1){
			tempUrl = tempUrl.substring(0, nEndIndex);
		}
		return tempUrl;
	}
	
	/**
	 * 根据错域名获取原来的error域名
	 * @param originalUrl
	 * @param domainName
	 * @return
	 */
	public static String getErrorHost(String originalUrl,String domainName,String urlType){
		String errorHost = null;
		if(HttpConstant.HTTPTYPE.HOST_CORE.name().equals(urlType)){
			if(domainName.startsWith("http://")||domainName.startsWith("https://")){
				if(KSUtil.isNotEmpty(urlCore)){
					errorHost = urlCore;
				} else {
					errorHost = Httptools2017.HOST_CORE;
				}
			} else {
				errorHost = Httptools2017.getHostName(originalUrl);
			}
			return errorHost;
		} else if(HttpConstant.HTTPTYPE.HOST_BS.name().equals(urlType)){
			if(domainName.startsWith("http://")||domainName.startsWith("https://")){
				if(KSUtil.isNotEmpty(urlBs)){
					errorHost = urlBs;
				} else {
					errorHost = Httptools2017.HOST_BS;
				}
			} else {
				errorHost = Httptools2017.getHostName(originalUrl);
			}
			return errorHost;
		} else if(HttpConstant.HTTPTYPE.HOST_FILE.name().equals(urlType)){
			if(domainName.startsWith("http://")||domainName.startsWith("https://")){
				errorHost = Httptools2017.HOST_FILE;
			} else {
				errorHost = Httptools2017.getHostName(originalUrl);
			}
			return errorHost;
		}
		return errorHost;
	}
	
	public static String getvRString() {
		return vRString;
	}

	private static String vRString = "";
	private static int index = 0;
	
	/**
	 * Global switch read by requestHttp and requestShortCore. Retries turn it off, and only
	 * setCanUseZipUrl(true) turns it back on.
	 */
	public static boolean canUseZipUrl = true;
	
	/**
	 * Built lazily by doShortHttpResponse and shared by every short request.
	 */
	private static RequestConfig.Builder requestShortConfig = null;
	
	/**
	 * Built lazily by fastestUrls with 8 s timeouts and shared by every probe.
	 */
	private static RequestConfig.Builder checkConfig = null;
	
	private static String freePhoneUrl;

	public static void setCanUseZipUrl(boolean canUseZipUrl) {
		Httptools2017.canUseZipUrl = canUseZipUrl;
	}

	/**
	 * 设置备用域名
	 * @param spareHosts
	 */
	public static void setSpareHostDomains(String spareHosts) {
		// After all whitespace is removed, each line reads primary|spare1,spare2; lines without |
		// are ignored. spareHosts maps the primary to its spare list, and spareHostDomains chains
		// each name to the next: a.example|b.example,c.example gives a.example to b.example and
		// b.example to c.example. Entries accumulate across calls. Non-IP primaries and their
		// spares are resolved in the background, and KSFastestUrl receives the current host bases,
		// so initHost should run first.
		if(KSUtil.isEmpty(spareHosts)) return;
		String[] spareHostDoArray = spareHosts.split("\n");
		for(String hosts:spareHostDoArray){
			hosts = hosts.replaceAll("\\s*|\t|\r|\n", "");
			if(KSUtil.isNotEmpty(hosts)){
				String[] spH=hosts.split("\\|");
				if(spH.length>1){
					Httptools2017.spareHosts.put(spH[0], spH[1]);
					String secondList = spH[1];
					if(KSUtil.isNotEmpty(secondList)){
						String[] bakdomains=secondList.split(",");
						String bacupDomain = null;
						for(int j = 0 ; j < bakdomains.length ; j ++){
							String bakdomain = bakdomains[j];
							if(bacupDomain==null) bacupDomain = spH[0];
							// The link from the previous name is skipped when the spare already
							// has its own entry; the chain walk still moves on to that spare.
							if(!spareHostDomains.containsKey(bakdomain))
							spareHostDomains.put(bacupDomain, bakdomain);
							bacupDomain = bakdomain;
						}
					}
				}
			}
			
		}
		for(String spreHost : Httptools2017.spareHosts.keySet()){
			if(!KSValidateUtil.isIpAddress(spreHost)){
				getByNameHostAddress(spreHost,null);
				String spreIps = Httptools2017.spareHosts.get(spreHost);
				if(!KSValidateUtil.isIpAddress(spreIps)){
					String[] spreHs = spreIps.split(",");
					for(String spre : spreHs){
						getByNameHostAddress(spre,null);
					}
				}
			}
		}
		KSFastestUrl.newInstance().systemFastestUrl(Httptools2017.spareHosts,HOST_CORE,HOST_BS,HOST_FILE);
	}
	
	/**
	 * 根据请求地址获得备用域名
	 * @param url
	 * @return
	 */
	public static String getSpareHostDomains(String url){
		// Next spare domain for the given name, or null.
		return spareHostDomains.get(url);
	}
	
	public static String getSpareHosts(String url){
		return spareHosts.get(url);
	}
	
	/**
	 * 获取当前可访问的Core 
	 * @return
	 */
	public static String getCoreHost(){
		String domainName = KSFastestUrl.newInstance().getFastUrl(HOST_CORE,HttpConstant.HTTPTYPE.HOST_CORE.name());
		if(domainName==null || "".equals(domainName) || !domainName.contains("http://")){
			domainName = HOST_CORE;
		}
		return domainName;
	}
	
	/**
	 * Without a table a / is inserted between base and key, unlike requestCore.
	 */
	public static String getCoreUrl(String key ){
		String urlKey = "";
		if(properties!=null){
			urlKey= getProperty(key,getCoreHost());
		}else{
			urlKey= getCoreHost()+"/"+key;
		}
		return urlKey;
	}
	
	public static String getCoreUrlValidate(String key ){
		// Resolves against the currently reachable core base and adds the validation suffix.
		String urlKey = getProperty(key,getCoreHost());
		return urlKey+cipheRString;
	}
	public static String getBsHost(){
		return HOST_BS;
	}
	public static String getHisHost(){
		return HOST_HIS;
	}
	public static void setHisHost(String hisUrl){
		HOST_HIS=hisUrl;
	}
	public static String getValidateString(){
		return cipheRString;
	}
	
	public static String getValidateBuyStr() {
		return validateBuyStr;
	}
	
	public static String getBsUrl(String key ){
		String urlKey =getProperty(key,getBsHost());
		return urlKey;
	}
	public static String getCfsUrlValidate(String key ){
		// Resolves against HOST_CFS and adds the validation suffix.
		return getProperty(key,HOST_CFS)+cipheRString;
	}
	public static String getCfsHost(){
		return HOST_CFS;
	}
	public static String getFileHost(){
		return HOST_FILE;
	}
	public static String getFileUrl(String key ){
		String urlKey = getProperty(key,getFileHost());
		return urlKey;
	}
	public static String getString(String key){
		// Returns an empty string without a table. With one the default base is empty, so a plain
		// value comes back as the bare path, while a {name} value still gets its base.
		if(properties==null){
			return "";
		}
		return getProperty(key,"");
	}
	
	public static String getCipheRString() {
		return cipheRString;
	}
	/**
	 * 获取表情包链接
	 * @param id
	 * @return
	 */
	public static String getEmoticonUrl(String id){
		// The resolved emote path is used as a prefix and the id is appended directly.
		return getProperty("bs_emote_path",HOST_BS)+id;
	}
	/**
	 * 获取文件上传地址
	 * @return
	 */
	public static String getUploadFileUrl(){
		return HOST_FILE;
	}
	
	/**
	 * 获取blog域名
	 * @param key
	 * @return
	 */
	public static String getBlogHost(String key){
		//获取url
		String url = getProperty(key, HOST_CORE);
		
		// Appends the plain, unencoded validation query after ?, not cipheRString.
		return url+"?"+validateString;
	}
	
	/**
	 * 验证域名有效性
	 * @param url
	 * @return
	 * @throws Exception 
	 */
	public static boolean checkURLRecord(String url) throws Exception {
		// Blank input fails with ClientException 1235. Three public lookup pages are tried in
		// turn, each after any exception from the one before; an exception from the last one
		// propagates.
		url = org.apache.commons.lang.StringUtils.trimToNull(url);
		if(url==null){
			throw new ClientException(1235);//域名错误
		}
		
		try {
			return checkURLRecordAlexa(url);
		} catch (Exception e) {
			try {
				return checkURLRecordBeianbeian(url);
			} catch (Exception e2) {
				return checkURLRecordIpChaxun(url);
			}
		}

	}
	
	private static boolean checkURLRecordAlexa(String url) throws Exception {
		int re = 0;
		
		CloseableHttpResponse httpResponse = null;
		// The domain is appended to the query unencoded.
		String mainUrl = "http://icp.alexa.cn/index.php?q="+url;
		HttpGet httpMethod = new HttpGet(mainUrl);
		try {
			CloseableHttpClient httpClient = getHttpClient();
			// Sets or clears the proxy on the shared builder before building this request's
			// config.
			if (proxy != null) {
				requestConfig.setProxy(proxy);
	        } else { 
	        	requestConfig.setProxy(null);
	        }
			httpMethod.setConfig(requestConfig.build());
			
			httpResponse = httpClient.execute(httpMethod);
			int s_code  = httpResponse.getStatusLine().getStatusCode();
			PrintInfoUtil.print("statusCode："+s_code);	
		    if(s_code == HttpStatus.SC_OK) {
				String str = entityToString(httpResponse.getEntity());
				String html = "";
				// Captures the table cells after the details header cell. No match throws, which
				// makes checkURLRecord try the next page.
				Pattern p = Pattern.compile("<td[^<>]*?>详情</td>(.*?)</tr></table>", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		        Matcher m = p.matcher(str);
		        if(m.find()) {
		        	html = m.group(1);
		        } else {
		        	throw new HttpException("IOException:[no data return]"+mainUrl);
		        }
		        // Any captured text without the page's no-record phrase counts as registered.
		        if(!html.contains("无备案信息")) {
		        	re = 1;
		        }
				
		    } else {
		    	throw new HttpException("IOException:check[url]:"+mainUrl);	
		    }			

		} catch (Exception e) {
			PrintInfoUtil.print("使用 www.beianbeian.com 出错！", e);
			throw e;
		} finally {
			// A null client works here because closeReponse uses only the response and the
			// request.
			closeReponse(null, httpResponse, httpMethod);
		}
		return re==1;
	}
	
	private static boolean checkURLRecordBeianbeian(String url) throws Exception {
		int re = 0;
		
		CloseableHttpResponse httpResponse = null;
		String mainUrl = "http://www.beianbeian.com/search/" + url;
		HttpGet httpMethod = new HttpGet(mainUrl);
		try {	
			
			CloseableHttpClient httpClient = getHttpClient();
			if (proxy != null) {
				requestConfig.setProxy(proxy);
	        } else { 
	        	requestConfig.setProxy(null);
	        }
			httpMethod.setConfig(requestConfig.build());
			httpResponse = httpClient.execute(httpMethod);
			int s_code  = httpResponse.getStatusLine().getStatusCode();
			PrintInfoUtil.print("statusCode："+s_code);	
		    if(s_code == HttpStatus.SC_OK) {
				String str = entityToString(httpResponse.getEntity());
				String html = "";
				// Reads the result table with id show_table; if it is absent, the method throws.
				Pattern p = Pattern.compile("<table id=\"show_table\"(.*?)</table>", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		        Matcher m = p.matcher(str);
		        if(m.find()) {
		        	html = m.group(1);
		        } else {
		        	throw new HttpException("IOException:[no data return]"+mainUrl);
		        }
		        // True unless the table holds the page's no-record phrase.
		        if(!html.contains("没有符合条件的记录, 即未备案")) {
		        	re = 1;
		        }
				
		    } else {
		    	throw new HttpException("IOException:check[url]:"+mainUrl);	
		    }			

		} catch (Exception e) {
			throw e;
		} finally {
			closeReponse(null, httpResponse, httpMethod);
		}
		return re==1;
	}
	
	private static boolean checkURLRecordIpChaxun(String url) throws Exception {
		int re = 0;
		
		CloseableHttpResponse httpResponse = null;
		// Only this lookup URL-encodes the domain.
		String url2 = URLEncoder.encode(url, "utf-8");
		HttpGet httpMethod = new HttpGet("http://www.icpchaxun.com/beian.aspx?icpType=-1&icpValue="+url2);
		try {	
			
			CloseableHttpClient httpClient = getHttpClient();
			if (proxy != null) {
				requestConfig.setProxy(proxy);
	        } else { 
	        	requestConfig.setProxy(null);
	        }
			httpMethod.setConfig(requestConfig.build());
			httpResponse = httpClient.execute(httpMethod);
			int s_code  = httpResponse.getStatusLine().getStatusCode();
			PrintInfoUtil.print("statusCode："+s_code);	
		    if(s_code == HttpStatus.SC_OK) {
				String str = entityToString(httpResponse.getEntity());
				String html = "";
				Pattern p = Pattern.compile("<tbody>(.*?)</tbody>", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		        Matcher m = p.matcher(str);
		        if(m.find()) {
		        	html = m.group(1);
		        } else {
		        	throw new HttpException("IOException:[no data return]"+url2);
		        }
				// Any non-blank table body counts as registered.
				if(org.apache.commons.lang.StringUtils.trimToNull(html) != null) {
					re = 1;
				}
				
		    } else {
		    	throw new HttpException("IOException:check[url]:"+url2);	
		    }			

		} catch (Exception e) {
			throw e;
		} finally {
			closeReponse(null, httpResponse, httpMethod);
		}
		return re==1;
	}
	
	/**
	 * 将实体内容转换为字符串
	 * @param httpEntity
	 * @return
	 * @throws Exception 
	 */
	public static String entityToString(HttpEntity httpEntity) throws Exception{
		// A null entity reads as an empty string.
		if(httpEntity == null) return "";
		InputStream in = httpEntity.getContent();
		return entityToString(in);
	}
	
	/**
	 * Reads the stream to its end in 1 MB chunks, logging each chunk size, and decodes it as
	 * UTF-8; the stream is left open for the caller. A read timeout switches XML replies off
	 * globally before the error is rethrown.
	 */
	private static String entityToString(InputStream in) throws Exception{
		if(in == null) return "";
		ByteArrayOutputStream baos = null;
		String str = "";
		try {
			
			baos = new ByteArrayOutputStream();
			byte[] bs = new byte[1024*1024];
			int offset=-1;
			while ((offset = in.read(bs)) != -1) {
				PrintInfoUtil.print("   offset: 11 "+offset);
				baos.write(bs, 0, offset);
			}
			PrintInfoUtil.print("   offset结束 :  "+offset);
			str = new String(baos.toByteArray(), CHARSET.name());
		} catch (Exception e) {
			String msg = e.getMessage();
			PrintInfoUtil.print("http 请求读取数据", e);
			if(msg != null && msg.contains("Read timed out")){//读取超时后不再请求xml
				KS.isHttpResXml = false;
			}
			throw e;
		} finally{
		    if (baos != null) {
		    	try {
		    		baos.close();
				} catch (IOException e) {
				}
		    }
		}
		return str;
	}
	
	public static Object getFileFromServer(String mainUrl, String filePath) throws Exception {
		return getFileFromServer(mainUrl, filePath, null);
	}
	
	/**
	 * 从服务器下载文件
	 * @param mainUrl
	 * @param filePath
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public static Object getFileFromServer(String mainUrl, String filePath, Map<String, Object> args) throws Exception {
		// Downloads with a GET built from mainUrl plus args as an unencoded query: a=1 and b=2
		// give ?a=1&b=2 in map order. A non-200 throws. A Ks-Restype of object or xml means the
		// body is a serialized object, which is returned. Otherwise the body is written to
		// filePath and null is returned.
		HttpGet httpMethod = null;
		File file = null;
		CloseableHttpResponse httpResponse = null;
		CloseableHttpClient httpClient = getHttpClient();
		try {
			PrintInfoUtil.print("执行http file url："+mainUrl+"  parms: "+args);
			if(args != null){
				StringBuilder sb = new StringBuilder();
				sb.append("?");
				for (String key : args.keySet()) {
					// sb starts as ?, so every parameter after the first is preceded by &.
					if(sb.length() > 1){
						sb.append("&");
					}
					sb.append(key).append("=").append(args.get(key));
				}
				mainUrl = mainUrl + sb.toString();
			}
			httpMethod = new HttpGet(mainUrl);
			// The GET has no body, so args reach the server only through the query built above.
			httpResponse = doHttpResponse(httpClient, httpMethod, args);
			int s_code = httpResponse.getStatusLine().getStatusCode();
			PrintInfoUtil.print("statusCode："+s_code);
			if(s_code != HttpStatus.SC_OK){
				// This plain Exception is not an IOException, so it propagates unwrapped.
				throw new Exception("文件下载失败!");
			}
			try {
				HttpEntity entity = httpResponse.getEntity();
				if(entity != null){
					Header[] headers = httpResponse.getHeaders("Ks-Restype");
					if(headers!=null && headers.length>0){
						String returnType = headers[0].getValue();
						if("object".equals(returnType) || "xml".equals(returnType)){
							InputStream in = entity.getContent();
							if(in == null){
								throw new ServerException(9412);
							}
							return new ObjectInputStream(in).readObject();
						}
					}
					long contentLength = entity.getContentLength();
					file = new File(filePath);
					FileOutputStream fos = new FileOutputStream(file);
					InputStream in = null;
					try {
					in = entity.getContent();
					int bufferSize = 1024*1024;
					byte[] buff = new byte[bufferSize];
					int total = 0;
					int lastProgress = -1;
					int offset;
					while((offset = in.read(buff, 0, bufferSize)) != -1){
						total += offset;
						fos.write(buff, 0, offset);
						// Percent of contentLength: 1 048 576 of 2 000 000 bytes gives 52, and an
						// unknown length of -1 makes the values negative. Only changes are logged.
						int progress = (int)(total*1.0/contentLength*100.0);
						if(lastProgress != progress){
							PrintInfoUtil.print("下载文件  progress: "+progress+"qw: "+lastProgress);
							lastProgress = progress;
						}
					}
					} finally {
						try {
							if(in != null) in.close();
						} finally {
							fos.close();
						}
					}
				}
				return null;
			} catch (Exception e) {
				throw e;
			}
		} catch (FileNotFoundException e) {
			// A missing target folder is rethrown as it is, before the general IOException handler
			// that deletes the partial file.
			throw e;
		} catch (IOException e) {
			// Other IO errors remove the partly written file and wrap the error.
			if(file != null){
				file.delete();
			}
			throw new Exception("IOException", e);
		} finally {
			closeReponse(httpClient, httpResponse, httpMethod);
		}
	}
}
