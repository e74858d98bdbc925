/*
 * Builds URLs for several backend hosts and sends form-encoded POSTs through one shared, lazily
 * created HttpClient, returning a deserialized Java object, a UTF-8 string, or an object parsed
 * from XML. The requestCore, requestBs and requestFile helpers resolve a path (through properties
 * when present) and append validateString, then delegate to requestHttp, which does all sending,
 * retrying and decoding. Static state is shared by every call: the resolved hosts, validateString,
 * spareHostDomains and canUseZipUrl, which flips to false after any failed gzip attempt and stays
 * false until setCanUseZipUrl(true). Spare hosts are only used after setSpareHostDomains has
 * filled the map. The class also downloads files, uploads multipart files, and checks a domain's
 * registration record against three external lookup pages in turn.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.socket.client.MainClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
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
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpRequestUitl {
	private static final Charset CHARSET = Consts.UTF_8;
	
	/**
	 * Created on first use by getHttpClient and shared by requestHttp, the spare-host retries and
	 * the record checks; getFileFromServer and getFileStream build and close their own client
	 * instead.
	 */
	private static CloseableHttpClient httpClient;
	
	private static Properties properties;
	/**
	 * Appended after the resolved path by the core, BS and CFS URL builders; stays empty until
	 * setValidateString is called.
	 */
	private static String validateString="";
	private static String validateBuyStr="";
	/**
	 * Base URLs that the resolved paths are appended to; HOST_FILE also serves as the upload URL
	 * and HOST_BS as the emoticon base.
	 */
	private static String HOST_CORE="http://192.168.1.156:8088/OnlineCore";
	private static String HOST_BS="http://192.168.1.198/bs";
	private static String HOST_FILE="http://192.168.1.198/bs";
	private static String HOST_CFS="http://192.168.1.198:81/OnlineCFS";
	
	// 备用域名：原域名 -> 备用域名
	private static Map<String, String> spareHostDomains = new HashMap<String, String>();
	
	// 是否可使用zip形式访问核心；访问失败后置为false，此后不再使用zip访问
	public static boolean canUseZipUrl = true;

	// 免费拨打电话域名
	private static String freePhoneUrl;
	
	/**
	 * 创建httpClient
	 */
	public synchronized static CloseableHttpClient getHttpClient() {
		// The method is synchronized, so concurrent first calls still end up sharing a single
		// client.
		if(null == httpClient){
			httpClient = HttpClients.createDefault();
		}
		return httpClient;
	}

	
	public static Object requestCoreZip(String uri)throws Exception{
		return requestCoreZip(uri,null);
	}
	
	/**
	 * With properties present, uri is a key whose value is the path; this entry point passes
	 * isGzip=true, so core calls ask for gzip unless canUseZipUrl has already been cleared.
	 */
	public static Object requestCoreZip(String uri,Map<String, Object> params)throws Exception{
		String url=null;
		if(properties!=null){
			url=HOST_CORE + getProperty(uri)+validateString;
		}else{
			url= HOST_CORE+uri;
		}
		return requestHttp(url,params,true,true);
	}
	
	
	/**
	 * trimToNull turns a blank or whitespace-only value into null, the same as a missing key.
	 */
	private static String getProperty(String key){
		if(properties!=null){
			return StringUtils.trimToNull(properties.getProperty(key));
		}
		return null;
	}
	
	/**
	 * Skips both the property lookup and validateString: uri is appended to HOST_CORE exactly as
	 * given.
	 */
	public static Object requestCoreNoValidate(String uri,Map<String, Object> params)throws Exception{
		return requestHttp(HOST_CORE + uri,params);
	}
	
	public static Object requestBs(String uri)throws Exception{
		return requestBs(uri,null);
	}
	
	public static Object requestBs(String uri,Map<String, Object> params)throws Exception{
		String url=null;
		if(properties!=null){
			url=HOST_BS + getProperty(uri)+validateString;
		}else{
			url= HOST_BS+uri;
		}
		return requestHttp(url,params);
	}
	
	public static Object requestFile(String uri)throws Exception{
		return requestFile(uri,null);
	}
	
	/**
	 * Unlike requestBs, no validateString is appended, and without properties the uri is sent
	 * unchanged as the full URL, with no HOST_FILE prefix.
	 */
	public static Object requestFile(String uri,Map<String, Object> params)throws Exception{
		if(properties!=null){
			uri=HOST_FILE + getProperty(uri);
		}
		return requestHttp(uri,params);
	}
	
	/**
	 * Defaults to useObject=true and isGzip=false.
	 */
	public static Object requestHttp(String url,Map<?, ?> map)throws Exception{
		return requestHttp(url, map, true);
	}
	
	public static Object requestHttp(String url,Map<?, ?> map,boolean useObject)throws Exception{
		return requestHttp(url, map, useObject,false);
	}
	
	/**
	 * Posts the map as form fields, retries without gzip or on a spare host when the first attempt
	 * fails, requires a final status of 200 (otherwise ServerException 9407), then decodes the
	 * body according to useObject and the XML flag.
	 */
	public static Object requestHttp(String url,Map<?, ?> map,boolean useObject,boolean isGzip)throws Exception{
		Object obj=null;
		InputStream in_1=null,in_2=null,in=null;
		ObjectInputStream ois=null; 
		ByteArrayOutputStream bops=null;
		ZipInputStream zin= null;

		boolean isHttpResXml = KS.isHttpResXml; 	// http返回数据使用xml格式

		HttpPost method_post=null;
		CloseableHttpResponse response=null;
		CloseableHttpClient httpClient = getHttpClient();

		try {
			// Gzip decision: a global gzip flag with zip still allowed forces gzip on; once
			// canUseZipUrl is false gzip is always off; otherwise the caller's isGzip stands. For
			// example, requestCoreZip after a failed zip call sends KSISGZIP=false.
			if (KS.isHttpResGzip && canUseZipUrl) {
				isGzip = true;
			} else if (KS.isHttpResGzip && !canUseZipUrl || !KS.isHttpResGzip && !canUseZipUrl && isGzip) {
				// zip形式已不可用时，不使用zip访问
				isGzip = false;
			}
			method_post = new HttpPost(url);

			PrintInfoUtil.print("\u6267\u884chttp url\uff1a"+url);
			PrintInfoUtil.print("\u6267\u884chttp params\uff1a"+map);
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();

			// Entries with a null key or a null value are dropped; everything else is sent as its
			// toString().
			if(map!=null){
				Set<?> set = map.entrySet(); //通过Map.entrySet遍历key和value    
				Iterator<?> iterator = set.iterator();
			    while(iterator.hasNext()) {
			    	Entry<?, ?> entry = (Entry<?, ?>)iterator.next();
			    	Object pkey = entry.getKey();
			    	Object pvalue = entry.getValue();
			    	if(pkey!=null && pvalue!=null){
			    		nvps.add(new BasicNameValuePair(pkey.toString(),pvalue.toString()));
			    	}
			    }
			}
			method_post.setConfig(RequestConfig.custom().build());
			
			if(isGzip){
				// The later removal of this pair works because BasicNameValuePair equality
				// compares both name and value.
				nvps.add(new BasicNameValuePair("KSISGZIP", "true"));
			}
			
			// http返回数据使用xml格式
			if (isHttpResXml){
				nvps.add(new BasicNameValuePair("KSRESTYPE", "xml"));
			}
			
         	long startTime = System.currentTimeMillis();
         	
         	int _statusCode = 0;
         	
         	try {
 				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps);
 				entity.setContentEncoding(CHARSET.name());
 				method_post.setEntity(entity);
 				response = httpClient.execute(method_post);

 				_statusCode = response.getStatusLine().getStatusCode();
 				PrintInfoUtil.print("Http\u6267\u884c statusCode\uff1a"+_statusCode + " canUseZipUrl:"+ canUseZipUrl);
 				PrintInfoUtil.print("================Http\u6267\u884c\u82b1\u8d39\u65f6\u95f4(ms):"+(System.currentTimeMillis()-startTime));

 				// A non-200 reply to a gzip request is retried once with KSISGZIP=false. The first
 				// response is closed before the retry so its connection is released, and zip is
 				// then disabled for every later call.
 				if(_statusCode!=200 && isGzip){
 					PrintInfoUtil.print("================\u8fd4\u56de"+_statusCode+"\u9519\u8bef,\u5c1d\u8bd5\u4f7f\u7528\u975egzip\u65b9\u5f0f\u8bbf\u95ee");
 					nvps.remove(new BasicNameValuePair("KSISGZIP", "true"));
 					nvps.add(new BasicNameValuePair("KSISGZIP", "false"));
 					entity = new UrlEncodedFormEntity(nvps);
 					entity.setContentEncoding(CHARSET.name());
 					method_post.setEntity(entity);
 					response.close();
 					response = httpClient.execute(method_post);
 					_statusCode = response.getStatusLine().getStatusCode();
					setCanUseZipUrl(false);
 					
 					PrintInfoUtil.print("================\u5c1d\u8bd5\u4f7f\u7528\u975egzip\u65b9\u5f0f\u8bbf\u95ee\u7ed3\u679c:"+_statusCode);
 				}
 			} catch (Exception e3) {

				// Both of these exception types lead to a spare-host retry. The exception message
				// is used as the lookup key into spareHostDomains, so it must equal a configured
				// original domain.
				boolean backupUrl = e3 instanceof java.net.UnknownHostException || e3 instanceof java.io.StreamCorruptedException;
				boolean socketTimeout = e3 instanceof SocketTimeoutException;

				// 域名解析失败 则使用备用地址访问
 				if ( backupUrl && spareHostDomains != null && spareHostDomains.size() > 0) {
					PrintInfoUtil.print(e3 instanceof java.net.UnknownHostException ? "\u57df\u540d\u89e3\u6790\u5931\u8d25" : ("\u5730\u5740\u4e0d\u53ef\u7528 url:" + url),  e3);
					// A null response from the spare-host attempt becomes status 0, which the
					// check after this block turns into ServerException 9407.
					response = executeBakDomain(e3.getMessage(), url, isGzip, method_post);
					_statusCode = response == null ? 0 : response.getStatusLine().getStatusCode();
				} else if (socketTimeout) {
					PrintInfoUtil.print("\u670d\u52a1\u5668\u8bbf\u95ee\u8d85\u65f6,\u5c06\u4f7f\u7528\u975egzip\u65b9\u5f0f\u8bbf\u95ee",  e3);
					if (isGzip) {
						nvps.remove(new BasicNameValuePair("KSISGZIP", "true"));
						nvps.add(new BasicNameValuePair("KSISGZIP", "false"));
						UrlEncodedFormEntity  _entity = new UrlEncodedFormEntity(nvps);
						_entity.setContentEncoding(CHARSET.name());
						method_post.setEntity(_entity);
						response = httpClient.execute(method_post);
						_statusCode = response.getStatusLine().getStatusCode();

						// 以后不再调用zip接口
						setCanUseZipUrl(false);
					}
				}  else {
					// Also reached when a spare-host exception occurs with no spare domains
					// configured; the original exception propagates to the outer handler.
					PrintInfoUtil.print("\u7b2c\u4e00\u6b21\u8bf7\u6c42 UnknownHostException StreamCorruptedException \u4ee5\u5916\u5f02\u5e38", e3);
					throw e3;
				}

 			}
         	// Every unsuccessful path ends here, including a failed fallback whose status was left
         	// at 0.
         	if(_statusCode!=200){
         		throw new ServerException(9407);
         	}
			boolean un_zip=false;
			// The object mode reads the body with Java serialization. The other mode buffers the
			// whole body and decodes it as UTF-8, and that mode is always used when XML responses
			// are enabled.
			if(useObject && !isHttpResXml){
				in = response.getEntity().getContent();
				if(in==null){
					throw new ServerException(9412);
				}
				if(un_zip){
					in = new GZIPInputStream(in);
				}
				ois = new ObjectInputStream(in);
				obj = ois.readObject();
			}else{

				try{
					in_1 = response.getEntity().getContent();
					if(in_1==null){
						throw new ServerException(9412);
					}
					if(un_zip){
						in_1 = new GZIPInputStream(in_1);
					}
					bops = new ByteArrayOutputStream();
					// Copies in 10,240-byte chunks until read returns -1, so a body of any length
					// ends up fully in memory.
					byte[] buffer_1 = new byte[10240];
					int len = -1;
					while ((len = in_1.read(buffer_1)) != -1) {
						bops.write(buffer_1, 0, len);
					}
					obj = new String(bops.toByteArray(),"UTF-8");
					bops.close();
				}catch(Throwable t){
					PrintInfoUtil.print("HTTP\u8fd4\u56de\u6d41\u89e3\u6790\u51fa\u9519", t);
					if (isHttpResXml) {
						throw new HttpException("IOException:[url]:"+url, t);
					}
					obj = response.getEntity().getContent();
				}

				// 如果是xml 则转换
				if (isHttpResXml) {
					String sXmlSource = (String)obj;
					// Strips character references before parsing. For example, "a&#x1F600;b" and
					// "a&#12345;b" both become "ab", because \w+ covers hex and decimal forms.
					if (sXmlSource != null && sXmlSource.indexOf("&#") != -1) {
						sXmlSource =sXmlSource.replaceAll("&#\\w+;", "");
					}
					obj = MainClient.getXStream().fromXML(sXmlSource);
				}
			}
			method_post.abort();
			PrintInfoUtil.print("================Http\u6267\u884c\u5904\u7406\u7ed3\u679c\u540e\u603b\u82b1\u8d39\u65f6\u95f4(ms):"+(System.currentTimeMillis()-startTime));
		} catch (Exception e) {
			// UnknownHostException is tested first because it is a subclass of IOException; other
			// IOExceptions and ClassNotFoundException from readObject are wrapped with the URL,
			// while ServerException and HttpException pass through unchanged.
			if (e instanceof UnknownHostException) {
				PrintInfoUtil.print("http\u8bf7\u6c42--\u57df\u540d\u89e3\u6790\u5931\u8d25 url:"+url, e);
				throw e;
			} else if (e instanceof IOException) {
				PrintInfoUtil.print("http\u8bf7\u6c42--post\u7684\u65b9\u5f0f\u8bf7\u6c42\u5f02\u5e381", e);
				throw new HttpException("IOException:[url]:"+url, e);
			} else if (e instanceof ClassNotFoundException) {
				PrintInfoUtil.print("http\u8bf7\u6c42--post\u7684\u65b9\u5f0f\u8bf7\u6c42\u5f02\u5e382",e);
				throw new HttpException("ClassNotFoundException", e);
			} else {
				PrintInfoUtil.print("http\u8bf7\u6c42--post\u7684\u65b9\u5f0f\u8bf7\u6c42\u5f02\u5e383,object:"+obj, e);
				throw e;
			}
		}finally{
			// Closes whichever streams were opened. A failure while closing replaces any exception
			// already in flight with an HttpException.
			try {
				if(in!=null) in.close();
				if(in_1!=null) in_1.close();
				if(in_2!=null) in_2.close();
				if(ois!=null) ois.close();
				if(zin!=null) zin.close();
				if(bops!=null) bops.close();
			} catch (IOException e) {
				PrintInfoUtil.print("http\u8bf7\u6c42--\u5173\u95ed\u6d41\u5f02\u5e38",e);
				throw new HttpException("IOException", e);
			}
			method_post.releaseConnection();
		}
		return obj;
	}
    
    /**
     * Status-only variant of executeBakDomain. It reports 0 when no spare URL exists or when any
     * Throwable occurs, and otherwise returns the spare host's status code.
     */
    private static int useBakDomain(String originDomain, String url, boolean isGzip, HttpPost method_post) {
		int _statusCode = 0;

		String spareUrl = "";
		try {
			spareUrl = getSpareUrl(originDomain, url);
			if (StringUtils.isNotEmpty(spareUrl)) {
				method_post.setURI(new URI(spareUrl));

				CloseableHttpClient httpClient1 = getHttpClient();
				_statusCode  = httpClient1.execute(method_post).getStatusLine().getStatusCode();
				PrintInfoUtil.print("Http\u6267\u884c \u4f7f\u7528\u5907\u7528\u5730\u5740 spareUrl:"+spareUrl+"  statusCode\uff1a"+_statusCode);
				if (_statusCode != 200 && isGzip) {
					_statusCode  = httpClient1.execute(method_post).getStatusLine().getStatusCode();

					// 以后不再调用zip接口
					setCanUseZipUrl(false);
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
			_statusCode = 0;
		}
		return _statusCode;
	}
    
    /**
     * Points the same POST, with its entity intact, at the spare URL and executes it on the shared
     * client. A non-200 gzip reply is closed and the request is re-executed, which also disables
     * zip. Returns null when no spare host is mapped or anything throws.
     */
    private static CloseableHttpResponse executeBakDomain(String originDomain, String url, boolean isGzip, HttpPost method_post) {
		try {
			String spareUrl = getSpareUrl(originDomain, url);
			if (StringUtils.isNotEmpty(spareUrl)) {
				method_post.setURI(new URI(spareUrl));
				CloseableHttpResponse response = getHttpClient().execute(method_post);
				PrintInfoUtil.print("Http\u6267\u884c \u4f7f\u7528\u5907\u7528\u5730\u5740 spareUrl:"+spareUrl+"  statusCode\uff1a"+response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() != 200 && isGzip) {
					response.close();
					response = getHttpClient().execute(method_post);

					// 以后不再调用zip接口
					setCanUseZipUrl(false);
				}
				return response;
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		return null;
	}
    
    /**
     * Looks up the exact key and replaces only its first occurrence in the URL. With hostA mapped
     * to hostB, a URL that contains hostA twice keeps the second one unchanged. Returns "" when
     * there is no mapping.
     */
    private static String getSpareUrl(String uri, String url) {
    	if (spareHostDomains != null ) {
    		String  spareHost = spareHostDomains.get(uri);
    		if (StringUtils.isNotEmpty(spareHost)) {
    			return StringUtils.replaceOnce(url, uri, spareHost);
    		}
    	}
		return "";
	}
    
    /**
     * This is the only way to turn zip back on after a fallback has cleared the flag.
     */
    public static void setCanUseZipUrl(boolean canUseZipUrl) {
    	HttpRequestUitl.canUseZipUrl = canUseZipUrl;
    }

    // 每行格式：原域名|备用域名
	public static void setSpareHostDomains(String spareDomain) {
		if (KSUtil.isEmpty(spareDomain)) {
			return;
		}
		String spareDomains[] = spareDomain.split("\n");
		for(String domains: spareDomains) {
			domains = domains.replaceAll("\\s*|\t|\r|\n","");
			if (KSUtil.isNotEmpty(domains)) {
				String domainArr[] = domains.split("\\|");
				if (domainArr.length > 1)
					spareHostDomains.put(domainArr[0], domainArr[1]);
			}
		}
	}

	public static String getSpareHostDomains(String uri) {
		return spareHostDomains.get(uri);
	}
    
    /**
     * 核心地址
     */
    public static String getCoreHost(){
    	return HOST_CORE;
    }
    
    
    /**
     * Uses properties.getProperty directly, so the value is not trimmed as it is in getProperty;
     * without properties, uri is appended as given.
     */
    public static String getCoreUrl(String uri){
    	return getCoreHost() + (properties!=null ? properties.getProperty(uri) : uri);
    }
    
    public static String getCoreUrlValidate(String uri){
    	return getCoreHost() + (properties!=null ? properties.getProperty(uri) : uri)+validateString;
    }
    
    public static String getBsHost(){
    	return HOST_BS;
    }
    
    public static String getValidateString(){
    	return validateString;
    }
    
    public static String getValidateBuyStr(){
    	return validateBuyStr;
    }
    
    public static String getBsUrl(String uri){
    	return getBsHost() + (properties!=null ? properties.getProperty(uri) : uri);
    }
    
    public static String getCfsUrlValidate(String uri){
    	return HOST_CFS + (properties!=null ? properties.getProperty(uri) : uri)+validateString;
    }
    
    public static String getFileHost(){
    	return HOST_FILE;
    }
    
    public static String getFileUrl(String uri){
    	return getFileHost() + (properties!=null ? properties.getProperty(uri) : uri);
    }

    /**
     * Returns "" when there are no properties, but null for a key that is missing from them.
     */
    public static String getString(String s){
    	if(properties==null){
    		return "";
    	}
    	return properties.getProperty(s);
    }

    /**
     * 表情下载地址
     */
    public static String getEmoticonUrl(String fileName){
    	// The emoticon path comes from the bs_emote_path property, with the file name appended
    	// directly.
    	return HOST_BS + getString("bs_emote_path")+fileName;
    }
    
    public static String getUploadFileUrl(){
    	return HOST_FILE;
    }
    
    public static String getBlogHost(String uri){
    	return HOST_CORE + (properties!=null ? properties.getProperty(uri) : uri)+validateString;
    }
    
    /**
     * A blank URL fails with ClientException 1235. Otherwise the three lookup pages are tried in
     * order: any exception, whether a network error, a non-200 status or an unexpected page
     * layout, moves on to the next, and only the last one's exception reaches the caller.
     */
    public static boolean checkURLRecord(String url) throws Exception {
		url = StringUtils.trimToNull(url);

		if(url==null){
			throw new ClientException(1235);
		}

		try {
			return checkURLRecordAlexa(url);
		} catch (Exception e) {
			try {
				return checkURLRecordBeianbeian(url);
			} catch (Exception e1) {
				return checkURLRecordIpChaxun(url);
			} 
		}
	}
	
	/**
	 * Captures the first detail-row segment of the lookup page, then searches it for a fixed "no
	 * record" marker. Finding the marker means false; its absence means true. A page without the
	 * row throws, which sends the caller to the next lookup.
	 */
	private static boolean checkURLRecordAlexa(String url) throws Exception {
		String _url="http://icp.alexa.cn/index.php?q="+url;
		String checkFindStr="<td[^<>]*?>\u8be6\u60c5</td>(.*?)</tr></table>";
		String checkFindStr2="\u65e0\u5907\u6848\u4fe1\u606f";
		HttpGet method_get = new HttpGet(_url);
		String data = null;
		try {
			CloseableHttpResponse response = getHttpClient().execute(method_get);
			int _statusCode = response.getStatusLine().getStatusCode();
			PrintInfoUtil.print("statusCode\uff1a"+_statusCode);
			if(_statusCode!=200){
				response.close();
				throw new HttpException("IOException:check[url]:"+_url);
			}
			data = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			throw e;
		}
		// DOTALL lets the lazy group span lines, so the match stops at the first closing table
		// after the detail cell.
		Pattern compile = Pattern.compile(checkFindStr,Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
		Matcher matcher = compile.matcher(data);

		if(!matcher.find()){
			throw new HttpException("IOException:[no data return]"+_url);
		}
		data =matcher.group(1);
		compile = Pattern.compile(checkFindStr2,Pattern.MULTILINE|Pattern.DOTALL);
		matcher = compile.matcher(data);
		if(matcher.find()){
			return false;
		}
		return true;
	}
	
	/**
	 * Same approach as the first lookup, but the segment is the show_table element and a different
	 * marker phrase is checked.
	 */
	private static boolean checkURLRecordBeianbeian(String url) throws Exception {
		String _url="http://www.beianbeian.com/search/"+url;
		String checkFindStr="<table id=\"show_table\"(.*?)</table>";
		String checkFindStr2="\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u8bb0\u5f55, \u5373\u672a\u5907\u6848";
		HttpGet method_get = new HttpGet(_url);
		String data = null;
		try {
			CloseableHttpResponse response = getHttpClient().execute(method_get);

			int _statusCode = response.getStatusLine().getStatusCode();
			PrintInfoUtil.print("statusCode\uff1a"+_statusCode);
			if(_statusCode!=200){
				throw new HttpException("IOException:check[url]:"+_url);
			}
			data = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			throw e;
		}
		Pattern compile = Pattern.compile(checkFindStr,Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
		Matcher matcher = compile.matcher(data);

		if(!matcher.find()){
			throw new HttpException("IOException:[no data return]"+_url);
		}
		data =matcher.group(1);
		compile = Pattern.compile(checkFindStr2,Pattern.MULTILINE|Pattern.DOTALL);
		matcher = compile.matcher(data);
		if(matcher.find()){
			return false;
		}
		return true;
	}
	
	private static boolean checkURLRecordIpChaxun(String url) throws Exception {
		// The domain is URL-encoded because it is placed into a query parameter.
		url = URLEncoder.encode(url, "utf-8");
		String _url="http://www.icpchaxun.com/beian.aspx?icpType=-1&icpValue="+url;
		String checkFindStr="<tbody>(.*?)</tbody>";
		HttpGet method_get = new HttpGet(_url);
		String data = null;
		try {
			CloseableHttpResponse response = getHttpClient().execute(method_get);

			int _statusCode = response.getStatusLine().getStatusCode();
			PrintInfoUtil.print("statusCode\uff1a"+_statusCode);
			if(_statusCode!=200){
				throw new HttpException("IOException:check[url]:"+url);
			}
			data = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			throw e;
		}
		Pattern compile = Pattern.compile(checkFindStr,Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
		Matcher matcher = compile.matcher(data);

		if(!matcher.find()){
			throw new HttpException("IOException:[no data return]"+url);
		}
		data =matcher.group(1);
		// Returns true when the first table body has any non-blank content, and false when it is
		// empty.
		if(StringUtils.trimToNull(data)!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * Uses a client created for this call and closed at the end. The whole body is held in memory
	 * before being written to filePath. A missing entity writes nothing and returns normally,
	 * while a non-200 status throws a plain Exception.
	 */
	public static void getFileFromServer(String url,String filePath) throws Exception { 
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpGet httpGet = new HttpGet(url); 
		File storeFile = null;
		CloseableHttpResponse response =null;
		try {
			PrintInfoUtil.print("\u6267\u884chttp file url\uff1a"+url);
			response = httpClient.execute(httpGet); 
			  //判断返回状态是否为200 
			  if (response.getStatusLine().getStatusCode() == 200) {
				  try {
					   HttpEntity entity = response.getEntity(); 
					   if(entity != null) { 
						   storeFile = new File(filePath); 
						   FileOutputStream fos = new FileOutputStream(storeFile); 
						   try {
							   fos.write(EntityUtils.toByteArray(entity)); 
						   } finally {
							   fos.close(); 
						   }
					  } 
				  }catch(Exception ex){
					 throw ex;
				  }finally{
					  response.close(); 
				  }
			  }else{
				  throw new Exception("\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25!");
			  }

		} catch (FileNotFoundException e) {
			 throw e; 
		} catch (IOException e) { 
			// Any other IO failure removes the partly written file before the exception is
			// wrapped.
			if(storeFile!=null){
				storeFile.delete();
			}
			throw new Exception("IOException",e);
		}finally{
			if(response!=null){
				response.close();
			}
			httpClient.close();
		}
	} 

    /**
     * With properties, uri is resolved to a path under HOST_BS; without, uri is used as the full
     * URL. getFileStream appends validateString in both cases.
     */
    public static Object sendFileToBS(String uri,String fileName,Map<String, Object> params) throws Throwable{
    	String url=uri;
		if(properties!=null){
			url=HOST_BS + getProperty(uri);
		}
		return getFileStream(url,fileName,params);
    }
    
    public static Object sendFileToBS(String uri,List<String> fileNames,Map<String, Object> params) throws Throwable{
    	String url=uri;
		if(properties!=null){
			url=HOST_BS + getProperty(uri);
		}
		return getFileStream(url,fileNames,params);
    }

    /**
     * Sends a multipart POST and reads the reply with Java serialization. UnknownHostException or
     * StreamCorruptedException triggers a spare-host retry with gzip off; any other failure,
     * including a non-200 status, propagates, and IOExceptions are wrapped in HttpException.
     */
    public static Object getFileStream(String url,List<String> fileNames,Map<String, Object> params) throws Throwable {
		PrintInfoUtil.print("\u6267\u884c\u6587\u4ef6\u4e0a\u4f20 url\uff1a"+url);
		PrintInfoUtil.print("\u6267\u884c\u6587\u4ef6\u4e0a\u4f20 fileName\uff1a"+fileNames);
		PrintInfoUtil.print("\u6267\u884c\u6587\u4ef6\u4e0a\u4f20 params\uff1a"+params);

		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost method_post = new HttpPost(url+validateString);
		CloseableHttpResponse response = null;
		try {
			// The body is built when either parameters or files exist; each file becomes its own
			// part named "file".
			if (params != null || !fileNames.isEmpty()) {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					//注意文件这里的file和servlet的file  file要一致，否则 request.getPart("file")这里就识别不了
					for (String fileName : fileNames) {
						FileBody fileBody = new FileBody(new File(fileName));
						builder.addPart("file", fileBody);
					}

					//用来获取文本信息
					Set<?> set = params != null ? params.entrySet() : new HashMap<String, Object>().entrySet(); //通过Map.entrySet遍历key和value
					Iterator<?> iterator = set.iterator();
					while(iterator.hasNext()) {
						@SuppressWarnings("unchecked")
						Entry<String, Object> entry = (Entry<String, Object>)iterator.next();
						String pkey = entry.getKey();
						Object pvalue = entry.getValue();
						// Null keys and values are skipped, so the empty-string branch of the
						// ternary is never taken.
						if(pkey!=null && pvalue!=null){
							builder.addTextBody(pkey, pvalue == null ? ""
									: pvalue.toString(), ContentType.DEFAULT_TEXT);
						}
					}
					RequestBuilder.post().setUri(url);
					HttpEntity entity = builder.build();

					method_post.setEntity(entity);
			}
			int _statusCode = 0;
			try {
				response = httpClient.execute(method_post);
				_statusCode = response.getStatusLine().getStatusCode();
				if (_statusCode != 200) {
					throw new HttpException("\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25 \u8fd4\u56de\u72b6\u6001\u7801 \uff1a"+_statusCode);
				}
			}catch (Throwable e6) {
				boolean backupUrl = e6 instanceof java.net.UnknownHostException || e6 instanceof java.io.StreamCorruptedException;
				// 域名解析失败 则使用备用地址访问
				if (backupUrl) {
					PrintInfoUtil.print(e6 instanceof java.net.UnknownHostException ? " \u6587\u4ef6\u4e0a\u4f20\u81f3\u670d\u52a1\u5668  \u57df\u540d\u89e3\u6790\u5931\u8d25" : ("\u5730\u5740\u4e0d\u53ef\u7528 url:" + url),  e6);
					response = executeBakDomain(e6.getMessage(), url, false, method_post);
					_statusCode = response == null ? 0 : response.getStatusLine().getStatusCode();
				} else {
					PrintInfoUtil.print("\u7b2c\u4e00\u6b21\u8bf7\u6c42 UnknownHostException StreamCorruptedException \u4ee5\u5916\u5f02\u5e38", e6);
					throw e6;
				}
			}

			// Reached only after a spare-host attempt or a first reply of 200; a missing spare
			// response shows up here as status 0.
			if (_statusCode != 200){
				throw new HttpException("\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25 \u8fd4\u56de\u72b6\u6001\u7801 2\uff1a"+_statusCode);
			}
			PrintInfoUtil.print("\u4e0a\u4f20\u6210\u529f");
			// The stream is not closed here; response.close() in the finally block releases it.
			InputStream in =response.getEntity().getContent();
			ObjectInputStream ois = new ObjectInputStream(in);
			return ois.readObject();
		}catch(IOException ex){
			throw new HttpException("IOException",ex);
		}finally {
			if(response!=null){
				response.close();
			}
			httpClient.close();
		}
	}

	/**
	 * Wraps the single name in a one-element list.
	 */
	public static Object getFileStream(String url,String fileName,Map<String, Object> params) throws Throwable {
		return getFileStream(url, Arrays.asList(fileName), params);
	}

	/**
	 * 设置验证串
	 * @param validateString
	 */
	public static void setValidateString(String validateString) {
		// Affects every URL built after this call, because each builder reads the field when it
		// runs.
		HttpRequestUitl.validateString = validateString;
	}

	// 免费拨打电话域名
	public static void setFreePhoneDomain(String freePhoneUrl) {
		// The value is only stored here and read back by getFreePhoneDomain; nothing else in the
		// class uses it.
		HttpRequestUitl.freePhoneUrl = freePhoneUrl;
	}
	public static String getFreePhoneDomain() {
		return freePhoneUrl;
	}
}
