/*
 * Sends HTTP POST and GET requests to a set of configurable servers, all through one shared static
 * client, and decodes the replies into Java objects, text or XML-mapped objects. Callers first set
 * hosts, the property table that maps keys to paths, and the login query string; the request
 * methods then build each URL from those and go through requestHttp or the upload path. Failures
 * caused by an unresolved host or a corrupt stream retry against a spare host taken from a
 * configured map, and a failed gzip request turns gzip off process-wide through canUseZipUrl. It
 * also checks whether a domain has a public record by scraping three lookup services in turn.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.comm.CustomFilePart;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * All state is static and shared by every caller, so host, proxy, property and validation settings
 * made by one caller apply to all later requests.
 */
public class Httptools2 {
	private static final String CONTENT_CHARSET = "UTF-8";
	private static MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
	private static HttpClient client;
	private static Properties properties;
	private static String validateString = "";
	private static String validateBuyStr = "";
	private static String HOST_CORE = "http://192.168.1.156:8088/OnlineCore";
	private static String HOST_BS = "http://192.168.1.198/bs";
	private static String HOST_FILE = "http://192.168.1.198/bs";
	private static String HOST_CFS = "http://192.168.1.198:81/OnlineCFS";
	
	/**
	 * Keys are the host text that failed and values are the host to use instead; it is filled only
	 * by setSpareHostDomains.
	 */
	private static Map<String,String> spareHostDomains = new HashMap<String,String>(); //备用域名key ：正常的，value：备用的
	
	static {
		// maxTotal is larger than maxPerHost, so the branch below sets a per-host limit of 1000
		// out of a total of 100000.
		int maxTotal = 100000;
		int maxPerHost = 1000;
		HttpConnectionManagerParams params = connectionManager.getParams();
		// 1800000 ms is 30 minutes, for both connecting and reading.
		params.setConnectionTimeout(1800000); //在建立连接的超时时间
		params.setSoTimeout(1800000); //在客户端和服务器之间连接中发送数据的超时时间
		params.setMaxTotalConnections(maxTotal);
		if(maxTotal>maxPerHost) {
			params.setDefaultMaxConnectionsPerHost(maxPerHost);
		} else {
			params.setDefaultMaxConnectionsPerHost(maxTotal);
		}
		client = new HttpClient(connectionManager);
		client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,CONTENT_CHARSET); //设置编码
		// Gzip starts out allowed; only the retry paths turn it off.
		canUseZipUrl = true;
		
	}
	/* ====================== 代理服务器 ====================== */
	public static void setProxy(String host, int port, String user, String password,String domainName){
		// The proxy is set on the shared client, so it applies to every request made through it.
		// getFileStream uses its own client and does not get this proxy.
		client.getHostConfiguration().setProxy(host, port);
		if(KSUtil.isNotEmpty(user)){
			client.getParams().setAuthenticationPreemptive(true);
			String userKey = user;
			if(KSUtil.isNotEmpty(domainName)){
				userKey = domainName + "\\" + user;
			}
			client.getState().setProxyCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userKey, password));
		}
	}

	public static void removeProxy(){
		// Clears the proxy host and preemptive auth but leaves any proxy credentials stored in the
		// client state.
		client.getHostConfiguration().setProxyHost(null);
		client.getParams().setAuthenticationPreemptive(false);
	}

	
	
	/* ====================== 核心服务器 ====================== */
	/* 初始化服务器 */
	public static void initHost(String hostCore,String hostBs,String hostFile,String hostCfs){
		PrintInfoUtil.print("初始化设置HttpHost core:"+hostCore+"  bs:"+hostBs+"  file:"+hostFile);
		// Empty arguments keep the current host, so one host can be changed without passing the
		// others.
		if(KSUtil.isNotEmpty(hostCore)) HOST_CORE = hostCore;
		if(KSUtil.isNotEmpty(hostBs)) HOST_BS = hostBs;
		if(KSUtil.isNotEmpty(hostFile)) HOST_FILE = hostFile;
		if(KSUtil.isNotEmpty(hostCfs)) HOST_CFS = hostCfs;
	}
	
	/* 初始化url */
	public static void initProperties(Properties properties){
		Httptools2.properties = properties;
	}
	private static String getProperty(String key){
		if(properties != null) {
			// A blank or missing value comes back as null, not as an empty string.
			return org.apache.commons.lang.StringUtils.trimToNull(properties.getProperty(key));
		}
		return null;
	}
	
	/* 初始化验证字符串 */
	public static void initValidateString(String ptype,String loginName,Integer compId)throws Exception {
		// The string begins with '?', so it is appended directly after a path read from
		// properties. It is appended only in properties mode, not to raw paths.
		validateString = "?ksLoginCode="+ptype+"&"+"ksLoginName"+"="+StringUtils.M(loginName)+"&"+"ksCompId"+"="+compId;
		validateBuyStr = "?lc="+ptype+"&ln="+StringUtils.M(loginName)+"&ci="+compId;
		PrintInfoUtil.print("初始化设置validateString:"+validateString);
	}
	
	/* 请求路径 */
	public static Object requestCore(String url) throws Exception {
		return requestCore(url,null);
	}
	public static Object requestCore(String url,Map<String,Object> params) throws Exception {
		if(properties != null) {
			// With properties loaded, url is a property key that is turned into a path; without
			// them it is a literal path appended to the host.
			url = HOST_CORE + getProperty(url) + validateString;
		} else {
			url = HOST_CORE+url;
		}
		return requestHttp(url,params);
	}
	
	public static Object requestCoreZip(String url) throws Exception {
		return requestCoreZip(url,null);
	}
	public static Object requestCoreZip(String url,Map<String,Object> params) throws Exception {
		if(properties != null) {
			url = HOST_CORE + getProperty(url) + validateString;
		} else {
			url = HOST_CORE+url;
		}
		// Asks for an object reply and requests gzip, though requestHttp may still turn gzip off
		// when canUseZipUrl is false.
		return requestHttp(url,params,true,true);
	}
	
	public static Object requestCoreNoValidate(String url,Map<String,Object> params) throws Exception {
		// url is always a literal path here, and no validation string is added.
		url = HOST_CORE+url;
		return requestHttp(url,params);
	}
	
	/* ====================== 业务服务器 ====================== */
	/* 请求路径 */
	public static Object requestBs(String url) throws Exception {
		return requestBs(url,null);
	}
	public static Object requestBs(String url,Map<String,Object> params) throws Exception {
		if(properties != null) {
			url = HOST_BS + getProperty(url) + validateString;
		} else {
			url = HOST_BS+url;
		}
		return requestHttp(url,params);
	}
	
	/* ====================== 文件服务器 ====================== */
	/* 请求路径 */
	public static Object requestFile(String url) throws Exception {
		return requestFile(url,null);
	}
	public static Object requestFile(String url,Map<String,Object> params) throws Exception{
		if(properties != null) {
			// Without properties, url is used as a full URL with no host prefix, unlike the core
			// and business methods.
			url = HOST_FILE + getProperty(url);
		}
		return requestHttp(url,params);
	}
	
	/* ====================================== HTTP请求处理 ====================================== */
	/* 1.HTTP请求 */
	public static Object requestHttp(String url,Map<?,?> params) throws Exception {
		return requestHttp(url,params,true);
	}
	
	/* 2.HTTP请求 */
	public static void getFileFromServer(String url, String localpath) throws Exception {
		GetMethod get = new GetMethod(url);
		File file = null;
		try {
			PrintInfoUtil.print("执行http file url："+url);
			// Goes through the shared client, so any proxy set by setProxy applies.
			int statusCode = client.executeMethod(get);
			PrintInfoUtil.print("statusCode："+statusCode+"  get.getResponseContentLength():"+get.getResponseContentLength());
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("文件下载失败!");
			} else {
				file = new File(localpath);
				FileOutputStream fout = new FileOutputStream(file);
				try {
					// getResponseBody buffers the whole file in memory before it is written.
					fout.write(get.getResponseBody());
				} finally {
					fout.close();
				}
			}
		} catch (FileNotFoundException e){
			// FileNotFoundException is an IOException, so catching it first sends it back
			// unwrapped and skips the delete below.
			throw e;
		} catch (IOException e) {
			// Removes a partly written file when the write or transfer fails.
			if(file != null) file.delete();
			throw new Exception("IOException",e);
		} finally {
			get.releaseConnection();
		}
	}
	
	/* 3.HTTP请求 */
	public static Object sendFileToBS(String url,String filePath,Map<String,Object> params) throws Throwable {
		if(properties != null) {
			// The validation string is not added here because getFileStream appends it.
			url = HOST_BS + getProperty(url);
		}
		return getFileStream(url, filePath, params);
	}
	
	public static Object sendFileToBS(String url,List<String> filePaths,Map<String,Object> params) throws Throwable {
		if(properties != null) {
			url = HOST_BS + getProperty(url);
		}
		return getFileStream(url, filePaths, params);
	}
	
	public static Object getFileStream(String url,List<String> fileNames,Map<String,Object> params) throws Throwable{
		PostMethod post = new PostMethod();
		MultiThreadedHttpConnectionManager connectionManager = null;
		PrintInfoUtil.print("执行文件上传 url："+url);
		PrintInfoUtil.print("执行文件上传 fileName："+fileNames);
		PrintInfoUtil.print("执行文件上传 params："+params);
		
		try {
			post = new PostMethod(url+validateString);
			post.getParams().setContentCharset(CONTENT_CHARSET);// 设置编码
			// Each upload makes its own connection manager and client, and the finally block shuts
			// the manager down.
			connectionManager = new MultiThreadedHttpConnectionManager();
			HttpClient client = new HttpClient(connectionManager);
			List<Part> list = new ArrayList<Part>();
			Part[] part = null;
			if(params != null){
				Object vObj = null;
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					String k = entry.getKey();
					vObj = entry.getValue();
					if(k != null && vObj != null){
						// Entries with a null key or value are left out of the multipart body.
						list.add(new StringPart(k, vObj.toString(), CONTENT_CHARSET));
					}
				}
			}
			File file = null;
			for(String singleFileName:fileNames){
				String ext = KSUtil.getExtention(singleFileName);
				if(ext != null && ext.startsWith(".")) ext = ext.substring(1);
				// The dot-joined list splits into names like "txt" and "docx", with an empty first
				// entry; empty extensions are rejected before the list is searched. For
				// "report.docx" the extension "docx" (with its leading dot removed if present) is
				// found. Matching is case-sensitive, so "JPG" is rejected.
				if(ext == null || ext.length() == 0 || !Arrays.asList(".txt.doc.docx.zip.xls.xlsx.dmp.jpg.gif.png.jpeg.mp3.amr.ppt.pptx.log.rm.rmvb.wmv.avi.mp4.3gp".split("\\.")).contains(ext)){
					throw new ServerException(1600);
				}
				file = new File(singleFileName.replace("file:///",""));
				FilePart filePart = new CustomFilePart(URLEncoder.encode(singleFileName,"utf-8"),file);
				filePart.setCharSet(CONTENT_CHARSET);
				list.add(filePart);
				PrintInfoUtil.print("长度:"+list.size()+"    文件名:"+filePart.getName());
			}
			part = list.toArray(new Part[list.size()]);
			MultipartRequestEntity mre = new MultipartRequestEntity(part, post.getParams());// 设置请求体
			post.setRequestEntity(mre);
			int statusCode = 0;
			try {
				statusCode = client.executeMethod(post);
				// 2.获取返回状态，OK为请求成功
				if (statusCode != HttpStatus.SC_OK) {
					throw new HttpException("文件上传失败 返回状态码 ："+statusCode);
				}

			} catch (Throwable e) {
				// Only these two exception types lead to a spare-host retry; any other exception
				// is rethrown.
				boolean isIgnor = (e instanceof UnknownHostException) || (e instanceof StreamCorruptedException);
				if(isIgnor){
					PrintInfoUtil.print((e instanceof UnknownHostException?" 文件上传至服务器  域名解析失败":"地址不可用 url:"+url), e);
					// The exception message is used as the key into the spare-host map. If no
					// spare is mapped, useBakDomain returns 0 and the check below throws.
					statusCode = useBakDomain(e.getMessage(), url, false, post);
				} else {
					PrintInfoUtil.print("第一次请求 UnknownHostException StreamCorruptedException 以外异常" ,e);
					throw e;
				}
			}

			if (statusCode != HttpStatus.SC_OK) {
				throw new HttpException("文件上传失败 返回状态码 2："+statusCode);
			}
			PrintInfoUtil.print("上传成功");

			InputStream is = post.getResponseBodyAsStream();
			// A successful upload reply is read as one serialized Java object.
			ObjectInputStream ois = new ObjectInputStream(is);

			return ois.readObject();

		} catch (IOException e) {
			// Any IOException, including ones thrown by the class and status checks above, is
			// wrapped in an HttpException.
			throw new HttpException("IOException",e);
		}finally {
			post.releaseConnection();
			if(connectionManager != null) connectionManager.shutdown();
		}
	}

	public static Object getFileStream(String url,String fileName,Map<String,Object> params) throws Throwable{
		return getFileStream(url, Arrays.asList(fileName),params);
	}


	/* ====================== 备用域名 ====================== */
	public static void setSpareHostDomains( String configStr ){
		if( KSUtil.isEmpty( configStr )){
			return;
		}
		 String[] strs = configStr.split("\n");
		 for( String tempStr: strs){
			 // The pattern removes every whitespace character, so "hostA | hostB" becomes
			 // "hostA|hostB".
			 String currentLine = tempStr.replaceAll("\\s*|\t|\r|\n", "");
			 if(KSUtil.isNotEmpty(currentLine)){
				 String[] domainArr = currentLine.split("\\|");
				 // Lines with no '|' are skipped, fields after the second are ignored, and a
				 // repeated key keeps the last value.
				 if(domainArr.length > 1){
					 spareHostDomains.put( domainArr[0] , domainArr[1]);
				 }
			 }
		 }
		
	}
	public static String getSpareHostDomains(String domain){
		return spareHostDomains.get(domain);
	}
	
	public static String getCoreHost(){
		return HOST_CORE;
	}
	public static String getCoreUrl(String key){
		// Needs initProperties to have been called first; the same holds for the other URL getters
		// below that read properties directly.
		return getCoreHost() + properties.getProperty(key);
	}
	public static String getCoreUrlValidate(String key){
		return getCoreHost() + properties.getProperty(key) + validateString;
	}
	
	public static String getBsHost(){
		return HOST_BS;
	}
	
	public static String getValidateString() {
		return validateString;
	}
	
	
	
	public static String getValidateBuyStr() {
		return validateBuyStr;
	}
	public static String getBsUrl(String key){
		return getBsHost() + properties.getProperty(key);
	}
	
	public static String getCfsUrlValidate(String key){
		return HOST_CFS + properties.getProperty(key) + validateString;
	}
	
	public static String getFileHost(){
		return HOST_FILE; 
	}
	
	public static String getFileUrl(String key){
		return getFileHost() + properties.getProperty(key);
	}
	
	public static String getString(String key){
		// Returns "" when no properties are loaded, but null for a missing key when they are.
		if(properties == null) return "";
		return properties.getProperty(key);
	}
	
	public static String getEmoticonUrl(String fileName) {
		return HOST_BS + getString("bs_emote_path")+fileName;
	}

	public static String getUploadFileUrl(){
		return HOST_FILE;
	}
	
	public static String getBlogHost(String blogPath){
		return HOST_CORE+properties.getProperty(blogPath)+validateString;
	}
	
	public static boolean checkURLRecord( String checkUrl )throws Exception{
		checkUrl = org.apache.commons.lang.StringUtils.trimToNull(checkUrl);
		// Blank or whitespace-only input is rejected before any request is made.
		if(checkUrl == null) throw new ClientException(1235);
		try{
			// Any exception, including a page that does not match, falls through to the next
			// service. Only the third service's exception reaches the caller.
			return checkURLRecordAlexa(checkUrl);
		} catch(Exception e){
			try{
				return checkURLRecordBeianbeian(checkUrl);
			}catch(Exception e2){
				return checkURLRecordIpChaxun(checkUrl);
			}
		}
		
	}
	
	private static boolean checkURLRecordAlexa( String checkUrl )throws Exception{
		
		String url = "http://icp.alexa.cn/index.php?q="+checkUrl;
		GetMethod get = new GetMethod(url);
		try {
			int statusCode = client.executeMethod(get);
			PrintInfoUtil.print("statusCode："+statusCode+"  get.getResponseContentLength():"+get.getResponseContentLength());
			if (statusCode != HttpStatus.SC_OK) {
				throw new HttpException("IOException:check[url]:"+ url);
			} else {
				String value = get.getResponseBodyAsString();
				// Captures the table text after the details cell. The domain counts as recorded
				// unless that text holds the service's no-record phrase.
				Pattern CheckDataPattern = Pattern.compile("<td[^<>]*?>详情</td>(.*?)</tr></table>",Pattern.DOTALL|Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
				Matcher matcher = CheckDataPattern.matcher(value);
				if(matcher.find()){
					String Data = matcher.group(1);
					if(!Data.contains("无备案信息")){
						return true;
					} 
					return false;
					
				}else{
					// A page that does not match is treated as an error so that checkURLRecord
					// moves on to the next service.
					throw new HttpException("IOException:[no data return]"+ url);
				}
			}
		}catch(Exception e){
			throw e;
		} finally {
			get.releaseConnection();
		}
	}
	
	private static boolean checkURLRecordBeianbeian( String checkUrl )throws Exception{
		
		String url = "http://www.beianbeian.com/search/"+checkUrl;
		GetMethod get = new GetMethod(url);
		try {
			int statusCode = client.executeMethod(get);
			PrintInfoUtil.print("statusCode："+statusCode+"  get.getResponseContentLength():"+get.getResponseContentLength());
			if (statusCode != HttpStatus.SC_OK) {
				throw new HttpException("IOException:check[url]:"+ url);
			} else {
				String value = get.getResponseBodyAsString();
				// Captures the result table's content. A match counts as recorded unless it holds
				// the service's no-record sentence.
				Pattern CheckDataPattern = Pattern.compile("<table id=\"show_table\"(.*?)</table>",Pattern.DOTALL|Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
				Matcher matcher = CheckDataPattern.matcher(value);
				if(matcher.find()){
					String Data = matcher.group(1);
					if(!Data.contains("没有符合条件的记录, 即未备案")){
						return true;
					}
					return false;
				}else{
					throw new HttpException("IOException:[no data return]"+ url);
				}
			}
		}catch(Exception e){
			throw e;
		} 
	}
	
	private static boolean checkURLRecordIpChaxun( String checkUrl )throws Exception{
		
		// The domain is URL-encoded because it goes into a query parameter.
		String enUrl = URLEncoder.encode(checkUrl,"utf-8");
		String url = "http://www.icpchaxun.com/beian.aspx?icpType=-1&icpValue="+enUrl;
		GetMethod get = new GetMethod(url);
		try {
			int statusCode = client.executeMethod(get);
			PrintInfoUtil.print("statusCode："+statusCode+"  get.getResponseContentLength():"+get.getResponseContentLength());
			if (statusCode != HttpStatus.SC_OK) {
				throw new HttpException("IOException:check[url]:"+ enUrl);
			} else {
				String value = get.getResponseBodyAsString();
				Pattern CheckDataPattern = Pattern.compile("<tbody>(.*?)</tbody>",Pattern.DOTALL|Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
				Matcher matcher = CheckDataPattern.matcher(value);
				if(matcher.find()){
					String Data = matcher.group(1);

					String dataStr = org.apache.commons.lang.StringUtils.trimToNull(Data);
					// Any non-blank table body counts as a record; a body that is empty or only
					// whitespace means none.
					if(dataStr != null){
						return true;
					}
					return false;
				}else{
					throw new HttpException("IOException:[no data return]"+ enUrl);
				}
			}
		}catch(Exception e){
			throw e;
		} 
	}
	
	public static Object requestHttp(String url, Map<?,?> params,boolean isObject) throws Exception{
		// Three-argument calls never request gzip themselves, though the global setting can still
		// turn it on.
		return requestHttp(url, params, isObject,false);
	}
	
	private static String getSpareUrl(String errMsg,String url ){
		String spareUrlStr = "";
		String invalidDomain = errMsg;
		if( spareHostDomains != null){
			String spareDomain = spareHostDomains.get(invalidDomain);
			if(org.apache.commons.lang.StringUtils.isNotEmpty(spareDomain)){
				// Only the first place where the failed host text appears is replaced. A URL
				// holding hostA, with hostA mapped to hostB, is retried with hostB there.
				spareUrlStr = org.apache.commons.lang.StringUtils.replaceOnce(url, invalidDomain, spareDomain);
			}
		}
		return spareUrlStr;
	}

	public static int useBakDomain( String errMsg,String url, boolean useGzip, PostMethod post) throws NullPointerException, HttpException,
			IOException {
		String spareUrl = ""; //备用的url
		int statusCode=0;
		spareUrl = getSpareUrl(errMsg, url);
		if(org.apache.commons.lang.StringUtils.isNotEmpty(spareUrl)){
			// The spare URL is passed as already escaped, so it is not encoded again.
			post.setURI(  new URI(spareUrl, true, CONTENT_CHARSET) );
			statusCode = client.executeMethod(post);
			PrintInfoUtil.print("Http执行 使用备用地址 spareUrl:"+spareUrl+"  statusCode："+statusCode+"  get.getResponseContentLength():"+post.getResponseContentLength());
			// A non-200 reply on the spare host with gzip is retried once more without gzip, and
			// gzip is then turned off for all later requests.
			if(statusCode != HttpStatus.SC_OK && useGzip ){
				post.setParameter("KSISGZIP", "false");//第二次使用备用域名 不gzip
				statusCode = client.executeMethod(post);
				setCanUseZipUrl(false);
			}
		}
		return statusCode;
	}
	
	/** 是否支持gzip压缩的url */
	public static boolean canUseZipUrl ;
	public static void setCanUseZipUrl(boolean v){
		canUseZipUrl = v;
	}
	
	public static Object requestHttp(String url, Map<?,?> params,boolean isObject,boolean useGzip) throws Exception{
		PostMethod post = null;
		Object object = null;
		InputStream is = null;
		InputStream isGzip = null;
		InputStream isUnzip = null;
		ObjectInputStream ois = null;
		ByteArrayOutputStream baos = null;
		ZipInputStream zis = null;
		boolean isHttpResXml = KS.isHttpResXml;//接口返回结果xml
		
		try {
			// The net effect: when canUseZipUrl is false gzip is off, and when it is true gzip is
			// on if either the global flag or the caller asks for it.
			if(KS.isHttpResGzip && canUseZipUrl){
				useGzip = true;
			}else if((KS.isHttpResGzip && !canUseZipUrl) || (!KS.isHttpResGzip && !canUseZipUrl && useGzip)){
				useGzip = false;
			}
			post = new PostMethod(url);
			PrintInfoUtil.print("执行http url："+url);
			PrintInfoUtil.print("执行http params："+params);
			if (params != null) {
				Object key = null,vObj=null;
				// Entries with null values are left out; keys are sent using toString.
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// 组装post参数为NameValuePair数组
				for (Map.Entry<?, ?> entry : params.entrySet()) {
					key = entry.getKey();
					vObj = entry.getValue();
					if(vObj != null) list.add(new NameValuePair(key.toString(), vObj.toString()));
				}
				// setRequestBody replaces all body parameters, so it runs before the setParameter
				// calls below, which add the gzip and type flags.
				post.setRequestBody(list.toArray(new NameValuePair[list.size()]));
			}
			if (useGzip) {
				post.setParameter("KSISGZIP", "true");
			}
			if(isHttpResXml){
				post.setParameter("KSRESTYPE","xml");
			}
			long tt = System.currentTimeMillis();
			int statusCode = 0;
			try {
				statusCode = client.executeMethod(post);
				PrintInfoUtil.print("Http执行 statusCode："+statusCode+" canUseZipUrl:"+canUseZipUrl+" get.getResponseContentLength():"+post.getResponseContentLength());
				PrintInfoUtil.print("================Http执行花费时间(ms):"+(System.currentTimeMillis()-tt));
				// A non-200 reply with gzip is retried on the same method without gzip, and gzip
				// is then turned off globally.
				if (statusCode != HttpStatus.SC_OK && useGzip) {
					PrintInfoUtil.print("================返回"+statusCode+"错误,尝试使用非gzip方式访问");
					post.setParameter("KSISGZIP","false");// 第二次经过gzip,不使用备用域名 使用非gzip方式
					statusCode = client.executeMethod(post);
					setCanUseZipUrl(false);
					PrintInfoUtil.print("================尝试使用非gzip方式访问结果:"+statusCode);
				}
			} catch (Exception e) {
				boolean bakDomain = false;
				boolean isUseBakDomain = (e instanceof UnknownHostException) || (e instanceof StreamCorruptedException); //域名解析失败 或者 响应异常
				boolean commError = (e instanceof SocketTimeoutException); //服务器访问超时
				// A spare host is tried only when the map has entries; with an empty map these
				// exceptions fall to the final else and are rethrown.
				bakDomain = (isUseBakDomain && spareHostDomains != null && spareHostDomains.size()>0 );

				if( bakDomain){ //使用备用域名
					String invalidDomain = e.getMessage();
					PrintInfoUtil.print( (e instanceof UnknownHostException?"域名解析失败":"地址不可用 url:"+url), e);
					statusCode = useBakDomain(invalidDomain, url, useGzip, post);

				} else if( commError ){
					PrintInfoUtil.print("服务器访问超时,将使用非gzip方式访问",e);
					// On a timeout without gzip nothing is retried, statusCode stays 0, and the
					// status check below throws.
					if(useGzip){
						post.setParameter("KSISGZIP","false");// 使用非gzip方式
						statusCode = client.executeMethod(post);
						setCanUseZipUrl(false);
					}
				} else {
					PrintInfoUtil.print("第一次请求 UnknownHostException StreamCorruptedException 以外异常" ,e);
					throw e;
				}
			}
			if (statusCode != HttpStatus.SC_OK) {
				throw new ServerException(9407);
			}
			Header aceEncoding = post.getResponseHeader("Content-Encoding");
			boolean isZip = false;
			// The body is gunzipped only when the server says it is gzip-encoded, whatever was
			// asked for.
			if(aceEncoding != null && "gzip".equalsIgnoreCase(aceEncoding.getValue())){
				isZip = true;
			}
			boolean isResXml = false;
			// 判断返回结果类型是否为object，若是object则自动取值返回
			Header resTypeHeader = post.getResponseHeader("Ks-Restype");
			String resType = resTypeHeader==null?"":resTypeHeader.getValue();
			// A Ks-Restype header of "xml" or "object" overrides the caller's isObject. Without
			// the header the reply is never parsed as XML, even if XML was requested.
			if(resTypeHeader != null && "xml".equalsIgnoreCase(resType)){
				isResXml = true;
				isObject=false;
			}else if(resTypeHeader != null && "object".equalsIgnoreCase(resType)){
				isResXml = false;
				isObject = true;
			}
			// 若对象，则使用Object流处理方式
			if(isObject && !isResXml){
				is = post.getResponseBodyAsStream();
				// 是否压缩
				if(is==null){
					throw new ServerException(9412);
				}
				if(isZip){
					is = new GZIPInputStream(is);
				}
				// Object replies are read with Java serialization, so the class must be on the
				// client classpath or ClassNotFoundException is raised.
				ois = new ObjectInputStream(is);
				object = ois.readObject();
			}else{
				// 若不是对象，则使用String方式
				try{
					is = post.getResponseBodyAsStream();
					// 是否压缩
					if(is==null){
						throw new ServerException(9412);
					}
					if(isZip){
						is = new  GZIPInputStream(is);
					}
					baos = new ByteArrayOutputStream();
					// Reads in 10 KB chunks into memory, then decodes the whole body as UTF-8.
					byte[ ] buf=new byte[10*1024];
					int len = -1;
					while ((len = is.read(buf))!=-1) {
						baos.write(buf,0,len);

					}

					object = new String(baos.toByteArray(),CONTENT_CHARSET);
					baos.close();
				}catch (Throwable e) {
					PrintInfoUtil.print("HTTP返回流解析出错",e);
					// Every failure in the text branch, including the null-body ServerException,
					// leaves as an HttpException.
					throw new HttpException("IOException:"+"[url]:"+url,e);
				}

				if(isResXml){
					String tempObject = (String)object;
					// Numeric character entities are removed, not decoded: "a&#160;b" becomes "ab"
					// before the XStream parse.
					if( tempObject!=null && tempObject.indexOf("&#")!=-1){
						//替换掉类似 &#8235; 的字符实体，避免xstream 在解析 &#160;这样的空格时出错。
						tempObject = tempObject.replaceAll("&#\\w+;", "");
					}
					object = MainClient.getXStream().fromXML(tempObject);
				}
			}
			PrintInfoUtil.print("================Http执行处理结果后总花费时间(ms):"+(System.currentTimeMillis()-tt));
		} catch (Exception e) {
			// UnknownHostException is an IOException, so it is checked first to be rethrown
			// unwrapped.
			if( e instanceof UnknownHostException){
				PrintInfoUtil.print("http请求--域名解析失败 url:"+url, e);
			    throw e;
			}else if (e instanceof IOException) {
				PrintInfoUtil.print("http请求--post的方式请求异常1", e);
				throw new HttpException("IOException:"+"[url]:"+url,e);
			} else if(e instanceof ClassNotFoundException){
				PrintInfoUtil.print("http请求--post的方式请求异常2", e);
				throw new HttpException("ClassNotFoundException",e);
			}else{
				PrintInfoUtil.print("http请求--post的方式请求异常3,object:"+object, e);
				throw e;
			}
		} finally {
			try {
				//清理stream
				if( is != null) is.close();
				// Gzip wrappers are assigned to is, so closing is also closes the response stream
				// underneath.
				if( isUnzip != null) isUnzip.close();
				if( isGzip != null) isGzip.close();
				if( ois != null) ois.close();
				if( zis != null) zis.close();
				if( baos != null) baos.close();
			} catch (IOException e) {
				PrintInfoUtil.print("http请求--关闭流异常",e);
				throw new HttpException("IOException",e);
			}
			// Returns the connection to the pool; this runs even when closing the streams throws.
			post.releaseConnection();
		}
		return object;
	}
	
	public static void main(String[] args) {
		// A standalone run against the third lookup service that prints the raw page; the trimmed
		// match is computed but not used.
		GetMethod get = new GetMethod("http://www.icpchaxun.com/beian.aspx?icpType=-1&icpValue="+"sample.example");
		try {
			int statusCode = client.executeMethod(get);
			PrintInfoUtil.print("statusCode："+statusCode+"  get.getResponseContentLength():"+get.getResponseContentLength());
			if (statusCode == HttpStatus.SC_OK) {
				String value = get.getResponseBodyAsString();
				System.out.println(value);
				Pattern CheckDataPattern = Pattern.compile("<tbody>(.*?)</tbody>",Pattern.DOTALL|Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
				Matcher matcher = CheckDataPattern.matcher(value);
				if(matcher.find()){
					String Data = matcher.group(1);

					org.apache.commons.lang.StringUtils.trimToNull(Data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static String getStringInputStream(String url,Map<String,Object> params) throws HttpException {
		PostMethod post = new PostMethod(url);
		try {
			if (params != null) {
				Object key = null,vObj=null;
				NameValuePair[] data = new NameValuePair[params.keySet().size()];
				int i = 0;
				// 组装post参数为NameValuePair数组
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					key = entry.getKey();
					vObj = entry.getValue();
					// Unlike requestHttp, null values are kept as pairs with a null value.
					data[i++] = (new NameValuePair(key.toString(), vObj!=null?vObj.toString():null));
				}
				post.setRequestBody(data);
			}
			// The body is returned whatever the status code.
			int statusCode = client.executeMethod(post);
			if (statusCode != HttpStatus.SC_OK) {
			}
			return post.getResponseBodyAsString();
		} catch (IOException e) {
			throw new HttpException("IOException",e);
		} finally {
			post.releaseConnection();
		}
	}
	
	
	public static Boolean testPorxyServer(){
		try {
			// The test posts through the shared client, so it goes through whatever proxy setProxy
			// configured; any exception, including one while building the URL, gives false.
			String loginUrl2 = MySetupDao.newInstance().getOneHttpLoginUrl2();
			String url = loginUrl2+ "/manage/getLoginUrl.do";
			PostMethod post = new PostMethod(url);
			try {
				int rs = 	client.executeMethod(post);
				if (rs == HttpStatus.SC_OK) {
					return true;
				}
				return false;
			} finally {
				post.releaseConnection();
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public static void setValidateString(String validateString) {
		// Replaces the query string built by initValidateString but leaves validateBuyStr
		// unchanged.
		Httptools2.validateString = validateString;
	}
	
	/*免费电话域名*/
	private static String freePhoneUrl;
	public static void setFreePhoneDomain(String domain){
		freePhoneUrl = domain;
	}

	public static String getFreePhoneDomain(){
		return freePhoneUrl;
	}
}
