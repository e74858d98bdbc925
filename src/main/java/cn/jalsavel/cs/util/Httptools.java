/*
 * Sends form, JSON and multipart requests through one shared OkHttp client builder to server hosts
 * resolved by a shared HttpRequestConfig, and turns the replies into strings, deserialized Java
 * objects, XStream objects or KsMessage beans. Callers first load hosts and properties through the
 * init methods, then call initValidateString so the cipher query string exists before URLs are
 * built; setProxy, setJwtToken and setSpareHostDomains change static state that later requests
 * read. Most request paths resolve the full URL with requestConfig.bakUrkResponse, add headers
 * through setRequestHeader, and on failure log, flag DNS re-resolution after a connect timeout and
 * retry a bounded number of times. JWT tokens are renewed by scheduled Eclipse Jobs that schedule
 * their next run after each success. The Apache HttpClient entry points forward to Httptools2017.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.KsSdkApiArrResult;
import cn.jalsavel.comm.KsSdkApiResult;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.http.CustomSocketFactory;
import cn.jalsavel.http.HttpConstant;
import cn.jalsavel.http.HttpDNS;
import cn.jalsavel.http.HttpRequestConfig;
import cn.jalsavel.http.OkHttpDns;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.utils.KSDesEncodeUtil;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.auth.ClientJwt;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.apache.http.HttpException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Nearly all state is static, so every caller shares one configuration, one client builder, one
 * proxy setting and one set of tokens; the lazily created instance only serves the few non-static
 * methods such as requestGetHttp, requestFile and getSpareHisHos.
 */
public class Httptools {
	/**
	 * Created on first newInstance call and then reused for every later call.
	 */
	private static volatile Httptools instance = null;
	/**
	 * Media type used by excutePostWithJson for raw JSON bodies.
	 */
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	public static final MediaType ATOMXML = MediaType.parse("application/atom+xml; charset=utf-8");
	/**
	 * Parameter names whose values are always sent through FormBody.add, so OkHttp percent-encodes
	 * them even when they look like JSON; the list is filled inside getClient's first-run block,
	 * so it stays empty until a client has been built once.
	 */
	private static List<String> encodrKeys = new ArrayList<String>();
	
	/**
	 * Holds the host URLs, loaded properties and the response-type markers; every URL lookup and
	 * form body here reads from it.
	 */
	private static HttpRequestConfig requestConfig = new HttpRequestConfig();
	/**
	 * Built once by the first getClient call; each later call builds a new OkHttpClient from it,
	 * so all clients share the same pool, interceptors and DNS, and proxy changes reach only
	 * clients built afterwards.
	 */
	private static	OkHttpClient.Builder builderClient = null;
	public static int bsPort = 80;
	
	/**
	 * 2 to the power 16, that is 65536 bytes per piece handed to the network sink.
	 */
	private static final int SEND_WINDOW_SIZE_BYTES = (int) Math.pow(2, 16);
	// 请求体按固定窗口大小分块写出
	private static Interceptor sStreamingRequestInterceptor = new Interceptor() {
		@Override
        public Response intercept(Chain chain) throws IOException {
            // Requests without a body, such as a plain GET, pass through untouched.
            Request request = chain.request();
            if (request.body() == null) {
                return chain.proceed(request);
            }
            final RequestBody originalBody = request.body();
            // The wrapper reports the original content type and length, so the Content-Length
            // header still matches the bytes written.
            RequestBody progressRequestBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return originalBody.contentType();
                }
                @Override
                public long contentLength() throws IOException {
                    return originalBody.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                     // The original body writes into this Okio buffer; each flushed segment
                     // reaches the ForwardingSink, whose loop splits it before passing it to the
                     // real sink captured from writeTo.
                     BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
                         @Override
                         public void write(Buffer source, long byteCount) throws IOException {
                             long offset = 0;
                             while (offset < byteCount) {
                                 long toWrite = Math.min(SEND_WINDOW_SIZE_BYTES, byteCount - offset);
                                 // readByteArray consumes exactly toWrite bytes from the source
                                 // buffer, which keeps the source position in step with offset.
                                 sink.write(source.readByteArray(toWrite));
                                 offset += toWrite;
                             }
                         }
                     });
                     originalBody.writeTo(bufferedSink);
                     // emit pushes whatever is still held in the Okio buffer down to the real
                     // sink; without it the tail of the body could stay unwritten.
                     bufferedSink.emit();
                }
            };
            // The rebuilt request keeps the original method and headers and only swaps in the
            // chunking body.
            Request newRequest = request.newBuilder()
                    .method(request.method(), progressRequestBody)
                    .build();
            return chain.proceed(newRequest);
        }
    };
    
	/**
	 * Synchronized so the first-run setup happens once even with concurrent callers; each call
	 * returns a freshly built client that reflects the current proxy and proxy credentials.
	 */
	public static synchronized OkHttpClient getClient() {
        if(builderClient == null){
        	// Connect and write wait up to one minute and reads up to five, which suits the large
        	// uploads and downloads made through this client.
        	builderClient = new OkHttpClient.Builder().connectTimeout(1,TimeUnit.MINUTES)
			.writeTimeout(1, TimeUnit.MINUTES)
			.readTimeout(5, TimeUnit.MINUTES)
			.retryOnConnectionFailure(true);
			
			// Host names are resolved through OkHttpDns instead of the system resolver.
			builderClient.dns( new OkHttpDns());
			// Sets Cache-Control max-age=600 on every response passing the network layer,
			// replacing any value the server sent.
			builderClient.addNetworkInterceptor(new Interceptor(){
				/** 拦截器 */
				@Override public Response intercept(Chain chain) throws IOException {
                   return chain.proceed(chain.request()).newBuilder()
                           .header("Cache-Control", "max-age=600").build();
				}
			});
			
			builderClient.socketFactory(new CustomSocketFactory(null));
			
			// Adding to the networkInterceptors list has the same effect as addNetworkInterceptor;
			// the chunking interceptor runs after the Cache-Control one.
			builderClient.networkInterceptors().add(sStreamingRequestInterceptor);
			
			// Keeps up to 32 idle connections, each for at most five minutes.
			builderClient.connectionPool(new ConnectionPool(32, 5L, TimeUnit.MINUTES));
			
			// These keys are excluded from the raw addEncoded path in getISEncoded.
			encodrKeys.add("autoGreetword");
			encodrKeys.add("busyResponse");
			encodrKeys.add("autoResponse");
			encodrKeys.add("rebotResponse");
        }
		
        // The proxy is read on every call, so setProxy or removeProxy take effect at the next
        // getClient.
        if(proxy != null) {
        	builderClient.proxy(proxy);
        	// the proxy's user and password from setProxy, answered when the proxy asks for them
        	final Credentials creds = credsProxy == null ? null : credsProxy.getCredentials(AuthScope.ANY);
        	// With stored credentials a 407 reply is answered by repeating the request with a
        	// Basic Proxy-Authorization header built from the principal name and password; without
        	// them the challenge is declined.
        	builderClient.proxyAuthenticator(creds == null ? okhttp3.Authenticator.NONE : (route, response) -> response.request().newBuilder()
        			.header("Proxy-Authorization", okhttp3.Credentials.basic(creds.getUserPrincipal().getName(), KSUtil.getString(creds.getPassword()))).build());
        } else {
        	// Clearing both settings stops clients built after removeProxy from still routing
        	// through the previous proxy.
        	builderClient.proxy(null);
        	builderClient.proxyAuthenticator(okhttp3.Authenticator.NONE);
        }
        
        return builderClient.build();
    }
	
	/**
	 * Returns the shared instance, creating it on first use; the instance is needed only for the
	 * non-static methods.
	 */
	public static Httptools newInstance() {
		if (instance == null) {
			instance = new Httptools();
		}
		
		return instance;
	}
	
	public static void initNewHost(GmServerMgrForm bsForm) {
		// Host settings live in requestConfig, so these setters must run before any request URL is
		// built.
		requestConfig.initNewHost(bsForm);
	}
	
	public static void initHost(String center, String encry, String hosts, String hostb, String hostw, String hostf) {
		requestConfig.initHost(center, encry, hosts, hostb, hostw, hostf);
	}
	
	public static void initProperties(Properties properties) {
		requestConfig.initProperties(properties);
	}
	/**
	 * Builds three query strings from one login: validateString in plain form, cipheRString as
	 * "?ksCode=" plus that text encoded by KSDesEncodeUtil with the login code as key, and
	 * validateBuyStr in short form. For code ab, name li and company 7 the plain text is
	 * "ksLoginCode=ab&ksLoginName=li&ksCompId=7" and the short one "?lc=ab&ln=li&ci=7". Until this
	 * runs, bakUrkResponse and the URL getters append no validation query.
	 */
	public static void initValidateString( String ksLoginCode, String loginName, Integer ksCompId) throws Exception {
		validateString = "ksLoginCode" + "=" + ksLoginCode + "&" + "ksLoginName" + "=" +  StringUtils.urlEncode(loginName) + "&" + "ksCompId" + "=" + ksCompId;
		cipheRString = "?ksCode=" + KSDesEncodeUtil.encodeUrl(validateString, ksLoginCode);
		validateBuyStr = "?lc=" + ksLoginCode + "&ln=" + StringUtils.urlEncode(loginName) + "&ci=" + ksCompId;
		Httptools.ksLoginCode=ksLoginCode;
	}
	
	/**
	 * 设置备用域名
	 * @param backHosts
	 * 			备用域名.
	 * 
	 * */
	public static void setSpareHostDomains(String backHosts) {
		// Each input line has the form "primary|d1,d2,d3". The primary maps to the whole list in
		// spareHosts, and spareHostDomains gets a chain primary to d1, d1 to d2, d2 to d3, so
		// looking up a failed host yields its next backup. Lines without a "|" are skipped.
		if(requestConfig.isEmpty(backHosts)) {
			return;
		}
		
		// 多个域名备用，分割解析
		String[] hostList = backHosts.split("\n");
		for(String host : hostList) {
			// Removes every whitespace character, so "a.com | b.com, c.com" becomes
			// "a.com|b.com,c.com".
			host = host.replaceAll("\\s*|\t|\r|\n", "");
			if(requestConfig.isNotEmpty(host)) {
				String[] itemHosts = host.split("\\|");
				if(itemHosts.length>1) {
					// A later line with the same primary overwrites the earlier list.
					spareHosts.put(itemHosts[0], itemHosts[1]);
					host = itemHosts[1];
					if(requestConfig.isNotEmpty(host)) {
						String[] domains = host.split(",");
						String rrdomain = null;
						for(int i = 0; i < domains.length; i++) {
							host = domains[i];
							if(rrdomain == null) {
								rrdomain = itemHosts[0];
							}
							
							// A link is added only when the new backup is not already a key, which
							// keeps an existing chain starting from that host unchanged.
							if(!spareHostDomains.containsKey(host)) {
								spareHostDomains.put(rrdomain, host);
							}
							rrdomain = host;
						}
					}
				}
			}
		}
		
		// Hands the full spare map and the current core, BS and file URLs to KSFastestUrl once
		// parsing is done.
		KSFastestUrl.newInstance()
				.systemFastestUrl(spareHosts, requestConfig.urlCore, requestConfig.urlBs, requestConfig.urlFile);
	}
	
	// 请求zip包路径
	public static Object requestCoreZip(String urlpateh) throws Exception {
		// Every requestCoreZip overload ends in requestHttp against the core host unless another
		// host type is passed, so results follow requestHttp's retry and error rules.
		return requestCoreZip(urlpateh,null,HttpConstant.HTTPTYPE.HOST_CORE.name());
	}
	public static Object requestCoreZip(String urlpath, Map<String, Object> param) throws Exception {
		return requestCoreZip(urlpath, param, HttpConstant.HTTPTYPE.HOST_CORE.name());
	}
	public static Object requestCoreZip(String urlpath, Map<String, Object> param,String type) throws Exception {
		return requestHttp(urlpath, param, type);
	}
	
	public static Object requestCoreNoValidate(String urlpath, Map<String, Object> param) throws Exception {
		// Sends exactly like requestCore; the cipher string is still passed to bakUrkResponse.
		return requestHttp(urlpath, param, HttpConstant.HTTPTYPE.HOST_CORE.name());
	}
	
	public static Object requestBs(String urlpateh) throws Exception {
		return requestBs(urlpateh,null);
	}
	
	public static Object requestBs(String urlpath, Map<String, Object> param) throws Exception {
		return requestHttp(urlpath, param, HttpConstant.HTTPTYPE.HOST_BS.name());
	}
	
	public static Object requestCore(String urlpateh) throws Exception {
		return requestCore(urlpateh,null);
	}
	public static Object requestCore(String urlpath, Map<String, Object> param) throws Exception {
		return requestHttp(urlpath, param, HttpConstant.HTTPTYPE.HOST_CORE.name());
	}
	
	public static Object requestCore(String urlpath, Map<String, Object> param,Class bean) throws Exception {
		// Same as requestCore, but the bean inside the KsMessage reply is converted to the given
		// class.
		return requestHttp(urlpath, param, HttpConstant.HTTPTYPE.HOST_CORE.name(),1,bean);
	}
	
	public static Object requestWebCore(String urlpath, Map<String, Object> param) throws Exception {
		return requestHttp(urlpath, param, HttpConstant.HTTPTYPE.HOST_WEBCORE.name());
	}
	
	public static Object requestShortCore(String urlpath, Map<String, Object> param) throws Exception {
		// Plain alias of requestCore with the same host and retry handling.
		return requestCore(urlpath, param);
	}
		
	public static Object requestHttp(String path, Map<String, Object> param, String httpType) {
		// Starts the retry counter at 1, which allows four attempts.
		return requestHttp(path, param, httpType, 1,null);
	}
	
	/**
	 * On failure the method calls itself with tryCount plus one; once a call fails with tryCount
	 * above 3 it returns the Throwable itself as the result instead of throwing. Starting at 1,
	 * attempts run at 1, 2, 3 and 4, and the fourth failure is returned, so callers must check
	 * whether the result is a Throwable.
	 */
	public static Object requestHttp(String path, Map<String, Object> param, String httpType, int tryCount,Class beanclass) {
		Object result = null;
		String cpath = null;
		try {
			// The URL is resolved again on every attempt, so host changes made between attempts
			// are used by the retry.
			cpath = requestConfig.bakUrkResponse(path, httpType, cipheRString);
			result =  post(cpath, param,beanclass);
		} catch (Throwable e) {
			// Only a connect timeout sets the HttpDNS request flag; read timeouts and other errors
			// leave DNS alone.
			if(e instanceof SocketTimeoutException) {
				// 连接超时
				String str = e.getMessage();
				if(str != null) {
					if(str.contains("connect timed out")) {
						//连接超时，开始dns解析
						HttpDNS.setRequest(true);
					}
				}
			}
			PrintInfoUtil.print("requestHttp 执行POST请求 url: "+cpath, e);
			if(tryCount > 3) {
				return e;
			}
			try {
				// 执行
				tryCount ++;
				return requestHttp(path, param, httpType, tryCount,beanclass);
			}catch (Throwable tr) {
				PrintInfoUtil.print("执行requestHttp 请求", tr);
			}
		}
		return result;
	}
	
	private static Object post(String url, Map<String, Object> fromParam,Class beanclass) throws Exception {
		// Posts a form carrying the KSISGZIP and KSRESTYPE markers, the caller's parameters and a
		// client version field. A String reply is parsed as KsMessage JSON and, when beanclass is
		// given, its bean is converted; deserialized or XStream replies are returned as they are.
		Object tresponse = null;
		FormBody body = null;
		if(fromParam != null && fromParam.size() > 0) {
			// The UTF-8 builder governs how values passed through add are percent-encoded.
			FormBody.Builder bodyBuilder = new FormBody.Builder(Util.UTF_8);
			bodyBuilder.addEncoded("KSISGZIP","true")
				.addEncoded("KSRESTYPE", requestConfig.HTTP_PARAMETER_XML);
			for (Entry<String, Object> entry : fromParam.entrySet()) {
				// Values are turned into text by requestConfig.getString before the encoding
				// decision.
				String obejctParam = requestConfig.getString(entry.getValue()); 
				// 是否要加入Encoded
				if(getISEncoded(entry, obejctParam)) {
					 bodyBuilder.addEncoded(entry.getKey(), obejctParam);
				} else {
					bodyBuilder.add(entry.getKey(), obejctParam);
		  		}
			}
			bodyBuilder.add("commCsVer", "7.09.46");
			body = bodyBuilder.build();
		} else  {
			// Without parameters only the markers and version are sent, through a builder with no
			// explicit charset.
			FormBody.Builder bodyBuilder = new FormBody.Builder();
			bodyBuilder.addEncoded("KSISGZIP","true").add("commCsVer", "7.09.46")
				.addEncoded("KSRESTYPE", requestConfig.HTTP_PARAMETER_XML);
			body = bodyBuilder.build();
		}
		tresponse = post(url, body);
		// Only text replies are parsed here; a reply read by Java deserialization or XStream skips
		// the KsMessage step.
		if(tresponse instanceof String) {
			String jsonString = (String) tresponse;
			KsMessage ksMessage = (KsMessage)FastjsonUtils.newInstance().gsonToBean(jsonString, KsMessage.class);
			if(beanclass!=null) {
				ksMessage.setBean(FastjsonUtils.newInstance().gsonToObject(ksMessage.getBean(), beanclass));
			}
			tresponse = ksMessage;
		}
		return tresponse;
	}
	
	private static boolean getISEncoded(Entry<String, Object> entry, String obejctParam) {
		// Returns true only when the key is not jsonData, codes or one of encodrKeys and the whole
		// value starts with [ or { and ends with } or ]. For example ids with "[1,2]" gives true,
		// while "{a" or any null value gives false.
		if (entry == null || obejctParam == null) {
			return false;
		}
		try {
			String key = entry.getKey();
			// 排除jsonData内容
			if (key.equals("jsonData")) {
				return false;
			} else if (key.equals("codes")) {
				return false;
			} 

			if (encodrKeys.contains(key)) {
				return false;
			}

			// The dot does not match line breaks, so a multi-line JSON value returns false and is
			// encoded by add.
			Boolean bool = obejctParam.matches("^[\\[\\{].*[\\}\\]]$");
			// [{ 和 }]
			// 内容需要编码
			if (!bool) {
				return false;
			}
			
		} catch (Exception e) {
			PrintInfoUtil.print("是否要加入Encoded", e);
			return false;
		}
		return true;
	}
	
	//json
	public static Object excutePostWithJson(String url, String jsonParam) throws Exception{
		// Returns post's raw result; a reply with Content-Type exactly application/json comes back
		// as a String.
		return post(url,RequestBody.create(JSON, jsonParam));
	}
	
	//post
	public static Object post(String url, RequestBody body) throws Exception {
		// Posts the body, or an empty form when body is null, and picks the reply decoding from
		// headers: Content-Type exactly application/json gives text, Ks-Restype equal to the
		// object marker gives a deserialized Java object, the XML marker gives an XStream object,
		// and anything else gives text. A non-2xx status throws IOException naming the URL and
		// response.
		long starttimes = System.currentTimeMillis();
		Object tresponse = null;
		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.url(url);
		if(body != null) {
			reqBuilder.post(body);
		} else {
			reqBuilder.post(new FormBody.Builder().build());
		}
		
		OkHttpClient client = getClient();
		
		// 追加请求头
		setRequestHeader(reqBuilder,url);

		Response response = client.newCall(reqBuilder.build()).execute();
		if (response.isSuccessful()) {
			String header = response.header("Ks-Restype");
			
			String contentType = response.header("Content-Type");
			
			// The comparison is exact apart from case, so "application/json; charset=utf-8" does
			// not match and falls through to the Ks-Restype checks.
			if (contentType != null && "application/json".equalsIgnoreCase(contentType)) {
				try {
					return entityToString(response);
				} catch (Exception e) {
					PrintInfoUtil.print(" json 数据:" + url, e);
					throw e;
				}
			} else if (header != null && requestConfig.HTTP_PARAMETER_OBJECT.equalsIgnoreCase(header)) {
				// 请求不为空 且 是对象 改写为序列化获取
				ObjectInputStream input = null;
				InputStream objinput = null;
				ResponseBody rponbody = response.body();
				try {
					objinput = rponbody.byteStream();
					input = new ObjectInputStream(objinput);
					tresponse = input.readObject();
				} catch (Exception e) {
					PrintInfoUtil.print("http post 请求 url:" + url, e);
					tresponse = response.body().string();
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (Exception o) {
						}
					}
					if (rponbody != null) {
						try {
							rponbody.close();
						} catch (Exception e) {
						}
					}
				}
			} else if (header != null && requestConfig.HTTP_PARAMETER_XML.equalsIgnoreCase(header)) {
				// 返回结果 -xml
				String result = null;
				try {
					result = entityToString(response);
					if (result != null) {
						// &#xfffd; 统一过滤下无法识别的字符
						if (result.indexOf("&#") != -1) {
							// Drops every character reference, so "a&#xfffd;b" becomes "ab";
							// numeric references for valid characters are removed as well.
							result = result.replaceAll("&#\\w+;", "");
						}
					}
					tresponse = requestConfig.getXstream().fromXML(result);
				} catch (Exception e) {
					PrintInfoUtil.print(" http xml 数据转对像 11url:" + url, e);
					throw e;
				}
			} else {
				// 返回结果 -txt
				try {
					tresponse = entityToString(response);
				} catch (Exception e) {
					PrintInfoUtil.print(" http xml 数据转对像 22url:" + url, e);
					throw e;
				}
			}

			PrintInfoUtil.print("================Http执行处理结果后总花费时间(ms):" + (System.currentTimeMillis()-starttimes) + " \n " + url);
			return tresponse;
		} else {
			StringBuffer sb = new StringBuffer();
	        sb.append("Unexpected code: ").append(url).append(KSStringUtil.getSeparator());// 加下url请求
	        sb.append(response);
			throw new IOException(sb.toString());
		}
	}
	
	public static Object requestCoreJson(String urlpath, Map<String, Object> param,Class bean) throws Exception {
		// Both this and requestLongJson send to the HOST_HIS host type.
		return requestJson(urlpath, param,bean,HttpConstant.HTTPTYPE.HOST_HIS.name());
	}
	
	public static Object requestLongJson(String urlpath, Map<String, Object> param,Class bean) throws Exception {
		return requestJson(urlpath, param,bean,HttpConstant.HTTPTYPE.HOST_HIS.name());
	}
	
	public static Object requestJson(String urlpath, Map<String, Object> param,Class bean,String urlHost) throws Exception {
		// Form fields and markers are sent only when param is non-empty; otherwise body stays null
		// and post sends an empty form.
		FormBody body = null;
		FormBody.Builder bodyBuilder = new FormBody.Builder();

		bodyBuilder.addEncoded("KSISGZIP","true").addEncoded("KSRESTYPE", requestConfig.HTTP_PARAMETER_JSON);
		if(param != null && param.size() > 0) {
			for (Entry<String, Object> entry : param.entrySet()) {
				String obejctParam = requestConfig.getString(entry.getValue()); 
				// 是否要加入Encoded
				if(getISEncoded(entry, obejctParam)) {
					 bodyBuilder.addEncoded(entry.getKey(), obejctParam);
				} else {
					bodyBuilder.add(entry.getKey(), obejctParam);
		  		}
			}
			bodyBuilder.add("commCsVer", "7.09.46");
			body = bodyBuilder.build();
		}
		
		Object reponseresult = null;
		String cpath = "";
		int trycount = 0;
		// Up to three attempts with 500 ms between them; a URL containing getLoginUrlUnify.do is
		// not retried and throws on its first failure.
		while(trycount < 3) {
			try {
				cpath = requestConfig.bakUrkResponse(urlpath,urlHost, cipheRString);
				// The URL is resolved on each attempt; a non-String reply makes the cast fail, and
				// that failure is retried like any other error.
				String jsonString = (String) post(cpath,body);
				// The bean argument chooses the reply shape: the two SDK result classes are parsed
				// directly, and any other class, or none, is read as KsMessage with its bean
				// converted when a class is given.
				if(bean != null && KsSdkApiResult.class.equals(bean)) {
					// 封装业务对象
					KsSdkApiResult ksSdkApiResult = (KsSdkApiResult)FastjsonUtils.newInstance().gsonToBean(jsonString, KsSdkApiResult.class);
					return ksSdkApiResult;
				} else if(bean != null&& KsSdkApiArrResult.class.equals(bean)) {
					// 封装业务对象
					KsSdkApiArrResult ksSdkApiResult = (KsSdkApiArrResult)FastjsonUtils.newInstance().gsonToBean(jsonString, KsSdkApiArrResult.class);
					return ksSdkApiResult;
				} else {
					// 封装CS对象
					KsMessage ksMessage = (KsMessage)FastjsonUtils.newInstance().gsonToBean(jsonString,  KsMessage.class);
					if(bean != null) {
						ksMessage.setBean(FastjsonUtils.newInstance().gsonToObject(ksMessage.getBean(), bean));
					}
					return ksMessage;
				}
			} catch (Exception e) {
				PrintInfoUtil.print(" 服务器返回json 数据 url "+cpath, e);
				if(e instanceof SocketTimeoutException) {
					// 连接超时
					String str = e.getMessage();
					if(str != null) {
						if(str.contains("connect timed out")) {
							//连接超时，开始dns解析
							HttpDNS.setRequest(true);
						}
					}
				}
				
				// 登录请求不重试, 其余最多重试三次
				if (trycount < 2 && !cpath.contains("getLoginUrlUnify.do")) {
					Thread.sleep(500);
					trycount ++;
					continue;
				}
				
				throw e;
			}
		}
		
		return reponseresult;
	}
	
	public static Object requestWebchatPost(String urlpath, Map<String, Object> param,Class bean,String urlHost) throws Exception {
		// Like requestJson but urlpath is used as the full URL without host resolution, and every
		// failure is retried, up to three attempts 500 ms apart before the last exception is
		// thrown.
		FormBody body = null;
		FormBody.Builder bodyBuilder = new FormBody.Builder();

		bodyBuilder.addEncoded("KSISGZIP","true").addEncoded("KSRESTYPE", requestConfig.HTTP_PARAMETER_JSON);
		if(param != null && param.size() > 0) {
			for (Entry<String, Object> entry : param.entrySet()) {
				String obejctParam = requestConfig.getString(entry.getValue()); 
				// 是否要加入Encoded
				if(getISEncoded(entry, obejctParam)) {
					 bodyBuilder.addEncoded(entry.getKey(), obejctParam);
				} else {
					bodyBuilder.add(entry.getKey(), obejctParam);
		  		}
			}
			bodyBuilder.add("commCsVer", "7.09.46");
			body = bodyBuilder.build();
		}
		
		Object reponseresult = null;
		int trycount = 0;
		while(trycount < 3) {
			try {
				String squarestring = (String) post(urlpath,body);
				KsMessage ksMessage = (KsMessage)FastjsonUtils.newInstance().gsonToBean(squarestring, KsMessage.class);
				if(bean != null) {
					ksMessage.setBean(FastjsonUtils.newInstance().gsonToObject(ksMessage.getBean(), bean));
				}
				return ksMessage;
			} catch (Exception e) {
				PrintInfoUtil.print(" 服务器返回json 数据", e);
				if(e instanceof SocketTimeoutException) {
					// 连接超时
					String str = e.getMessage();
					if(str != null) {
						if(str.contains("connect timed out")) {
							//连接超时，开始dns解析
							HttpDNS.setRequest(true);
						}
					}
				}
				
				if (trycount >= 2) {
					// 重试三次, 最后抛出异常
					throw e;
				}
				
				Thread.sleep(500);
				trycount ++;
			}
		}
		
		return reponseresult;
	}
	
	//get
	public  Object requestGetHttp(String uri, Map<String, Object> param,String httpType) {
		// Starts the counter at 1, allowing four attempts.
		return requestGetHttp(uri, param, httpType, 1);
	}
	
	/**
	 * Each failure recurses with trycount plus one; a failure with trycount above 3 returns null
	 * instead of throwing, so a null result means every attempt failed or the reply was null.
	 */
	public  Object requestGetHttp(String uri, Map<String, Object> param,String httpType, int trycount) {
		Object response = null;
		try {
			String path = requestConfig.bakUrkResponse(uri,httpType, cipheRString);
			response = doGet(path, param);
		} catch (Throwable r) {
			PrintInfoUtil.print("执行get 请求", r);
			
			if(r instanceof SocketTimeoutException) {
				// 连接超时
				String str = r.getMessage();
				if(str != null) {
					if(str.contains("connect timed out")) {
						//连接超时，开始dns解析
						HttpDNS.setRequest(true);
					}
				}
			}
			
			if (trycount > 3) {
				// 失败多次就跳过
				return response;
			}
			
			try {
				return requestGetHttp(uri, param, httpType, trycount+1);
			} catch (Throwable tr) {
				PrintInfoUtil.print("执行get 请求", tr);
			} 
		}
		return response;
	}
	
	// get
	public  static Object doGet(String url, Map<String, Object> param) throws Exception {
		// With parameters the builder gets a form body through post(), so the request goes out as
		// a POST; with null or empty parameters it is a GET. A 2xx reply is returned as text and
		// any other status throws IOException.
		Object reponseresult = null;
		FormBody body = null;
		FormBody.Builder bodyBuilder = null;
		if(param != null && param.size() > 0) {
			bodyBuilder = new FormBody.Builder();

			bodyBuilder.addEncoded("KSISGZIP","true").addEncoded("KSRESTYPE", requestConfig.HTTP_PARAMETER_XML);
			for (Entry<String, Object> entry : param.entrySet()) {
				String obejctParam = requestConfig.getString(entry.getValue()); 
				// 是否要加入Encoded
				if(getISEncoded(entry, obejctParam)) {
					 bodyBuilder.addEncoded(entry.getKey(), obejctParam);
				} else {
					bodyBuilder.add(entry.getKey(), obejctParam);
		  		}
			}
			bodyBuilder.add("commCsVer", "7.09.46");
			body = bodyBuilder.build();
		}
		Request.Builder reqBuilder =  new Request.Builder();
		if(body != null) 
			reqBuilder.post(body);
		reqBuilder.url(url);
		
		// 设置请求头
		setRequestHeader(reqBuilder);
		
		Request okPost = reqBuilder.build();
		Response response = getClient().newCall(okPost).execute();
		if (response.isSuccessful()) {
			String cpath = "";
			try {
				reponseresult =  entityToString(response);
			} catch (Exception e) {
				PrintInfoUtil.print(" http xml 数据转对像 11url:" + url, e);
				throw e;
			}
		} else {
			StringBuffer sb = new StringBuffer();
	        sb.append("Unexpected code: ").append(url).append(KSStringUtil.getSeparator());// 加下url请求
	        sb.append(response);
			throw new IOException(sb.toString());
		}
		return reponseresult;
	}
	
	public  Object requestFile(String uri) throws Exception {
		// Delegates with no parameters to the two-argument form.
		return this.requestFile(uri, null);
	}
	
	public  Object requestFile(String uri, Map<String, Object> param) throws Exception {
		// Starts requestHttp's counter at 0, which allows five attempts before the Throwable is
		// returned.
		return requestHttp(uri, param, HttpConstant.HTTPTYPE.HOST_FILE.name(),0,null);
	}
	
	/* 发送文件到bs */
	public static Object sendFileToBS(String path, List<String> uploadPaths, Map<String, Object> param) throws Throwable {
		// Uploads to the BS host through sendFileServer's retry loop.
		return sendFileServer(path, uploadPaths, param, HttpConstant.HTTPTYPE.HOST_BS.name());
	}
	
	/* 发送文件到bs */
	public static Object sendFileToBS(String path, String uploadPaths, Map<String, Object> param) throws Throwable {
		// A null or empty path returns null without sending anything; otherwise the single path is
		// wrapped in a list.
		if(uploadPaths == null || "".equals(uploadPaths)) {
			return null;
		}
		List<String> uploadPathlist = new ArrayList<String>();
		uploadPathlist.add(uploadPaths);
		return sendFileServer(path, uploadPathlist, param, HttpConstant.HTTPTYPE.HOST_BS.name());
	}
	
	public static Object requestFileJson(String urlpath, String uploadPaths, Map<String, Object> param,Class bean) throws Throwable {
		// Uploads one file to the BS host and converts the reply according to bean.
		if(uploadPaths == null || "".equals(uploadPaths)) {
			return null;
		}
		List<String> uploadPathlist = new ArrayList<String>();
		uploadPathlist.add(uploadPaths);
		return sendFileServer(urlpath, uploadPathlist, param, HttpConstant.HTTPTYPE.HOST_BS.name(), bean);
	}
	
	public static Object requestFileJson(String urlpath, String uploadPaths,String urlhost, Map<String, Object> param,Class bean) throws Throwable {
		// Same as the four-argument form, but the host type comes from the caller.
		if(uploadPaths == null || "".equals(uploadPaths)) {
			return null;
		}
		List<String> uploadPathlist = new ArrayList<String>();
		uploadPathlist.add(uploadPaths);
		return sendFileServer(urlpath, uploadPathlist, param, urlhost, bean);
	}
	
	/* 发送文件到apicore */
	public static Object sendFileToCore(String path, String uploadPaths, Map<String, Object> param) throws Throwable {
		// Wraps one path and uploads it to the core host.
		if(uploadPaths == null || "".equals(uploadPaths)) {
			return null;
		}
		List<String> uploadPathlist = new ArrayList<String>();
		uploadPathlist.add(uploadPaths);
		return sendFileServer(path, uploadPathlist, param, HttpConstant.HTTPTYPE.HOST_CORE.name());
	}
	
	/* 发送文件到 weixn*/
	public static Object sendFileToWebCore(String path, String uploadPaths, Map<String, Object> param) throws Throwable {
		// Wraps one path and uploads it to the web-core host.
		if(uploadPaths == null || "".equals(uploadPaths)) {
			return null;
		}
		List<String> uploadPathlist = new ArrayList<String>();
		uploadPathlist.add(uploadPaths);
		return sendFileServer(path, uploadPathlist, param, HttpConstant.HTTPTYPE.HOST_WEBCORE.name());
	}
	
	/* 上传日志文件 */
	public static Object autoSendLogs(String path, String uploadPaths, Map<String, Object> param) throws Throwable {
		// Posts straight to the given path with no host resolution and no retry, unlike the send*
		// methods.
		if(uploadPaths == null || "".equals(uploadPaths)) {
			return null;
		}
		List<String> uploadPathlist = new ArrayList<String>();
		uploadPathlist.add(uploadPaths);
		return getFileStream(path, uploadPathlist, param);
	}
	
	public static Object sendFileServer(String path, List<String> filePaths, Map<String, Object> param,String httptype) throws Throwable {
		return sendFileServer(path, filePaths, param, httptype, null);
	}
	
	/* 传送文件 */
	public static Object sendFileServer(String path, List<String> filePaths, Map<String, Object> param,String httptype,Class bean) throws Throwable {
		// Resolves the URL and uploads, retrying immediately on any Throwable; the third failure
		// is thrown and a null or empty file list returns null.
		if (filePaths == null || filePaths.size() < 1) {
			return null;
		}
		Object reponse = null;
		int trycount = 0;
		while(trycount < 3) {
			try {
				String url = requestConfig.bakUrkResponse(path,httptype, cipheRString);
				reponse = getFileStream(url, filePaths, param,bean);
				return reponse;
			} catch (Throwable e) {
				PrintInfoUtil.print("上传文件 服务器文件", e);
				if(e instanceof SocketTimeoutException) {
					// 连接超时
					String str = e.getMessage();
					if(str != null) {
						if(str.contains("connect timed out")) {
							//连接超时，开始dns解析
							HttpDNS.setRequest(true);
						}
					}
				}
				
				if(trycount >= 2) {
					throw e;
				}
				trycount++;
			}
		}
		
		return reponse;
	}
	
	public static Object getFileStream(String url, List<String> filePaths, Map<String, Object> param) throws Throwable {
		return getFileStream(url, filePaths, param,null);
	}
	
	public static Object getFileStream(String url, List<String> filePaths, Map<String, Object> param,Class bean) throws Throwable {
		if (filePaths == null || filePaths.size() < 1) {
			return null;
		}
		// Builds a multipart form: parameter parts unless pLog is set, then one part per file.
		MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
		multipartBuilder.setType(MultipartBody.FORM);

		Object reponseresult = null;
		// 参数分别为， 请求key ，文件名称 ， RequestBody
		boolean pLog = false;
		if(param != null) {
			// A true pLog value skips all parameter parts and names every file part pLog.
			pLog = NumberUtils.object2boolean(param.get("pLog"));
		}
		
		if(param != null && param.size() > 0 && !pLog) {
			String obejctParam = null;
			for (Entry<String, Object> entry : param.entrySet()) {
				obejctParam =  requestConfig.getString(entry.getValue());
				// Parameters whose text is empty are left out of the form.
				if(!"".equals(obejctParam)) {
					multipartBuilder.addFormDataPart(entry.getKey(), obejctParam); 
				}
			}
		}
		
		String filepath = null;
		String extName = null;
		File file = null;
		String filename = null;
		for (int i = 0; i < filePaths.size(); i++) {
			filepath = filePaths.get(i);
			extName = requestConfig.getExtention(filepath);
			if(extName != null) {
				extName = extName.toLowerCase();
			}
			
			// The lower-cased extension is accepted when it occurs anywhere in this list string;
			// otherwise ServerException 1600 stops the upload before any request is sent.
			if (".txt.doc.docx.zip.xls.xlsx.dmp.jpg.gif.png.jpeg.mp3.amr.ppt.pptx.log.rm.rmvb.wmv.wav.avi.mp4.3gp.rar.bmp.pdf".indexOf(extName) == -1) {
				throw new ServerException(1600);
			}

			filepath = filepath.replace("file:///", "");
			file = new File(filepath);
			filename = file.getName();
			
			if(pLog) {
				multipartBuilder.addFormDataPart("pLog", filename,RequestBody.create(MediaType.parse("application/octet-stream"), file));
			} else {
				// The part name is the URL-encoded path, so "C:/a/b.txt" becomes
				// "C%3A%2Fa%2Fb.txt"; the file name is sent separately as the part's file name.
				multipartBuilder.addFormDataPart(URLEncoder.encode(filepath, Util.UTF_8.name()), filename,RequestBody.create(MediaType.parse("application/octet-stream"), file));
			}
		}

		Request.Builder reqBuilder =  new Request.Builder()
				.url(url)
				.post(multipartBuilder.build());
		OkHttpClient client = getClient();
		
		// 设置请求头
		setRequestHeader(reqBuilder);
		
		Response response = client.newCall(reqBuilder.build()).execute();
		if (response.isSuccessful()) {
			ObjectInputStream is = null;
			InputStream objectinput = null;
			ResponseBody rponbody = null;
			
			rponbody = response.body();
			try {
				// With a bean the reply is read as text; without one it is read as a serialized
				// Java object, falling back to text when that fails.
				if(bean != null) {
					reponseresult = entityToString(response);
				} else {
					objectinput = rponbody.byteStream();
					is = new ObjectInputStream(objectinput);
					reponseresult = is.readObject();
				}
			} catch (Exception e) {
				PrintInfoUtil.print(" 上传文件到服务器11url:" + url, e);
				try {
					reponseresult = entityToString(response);
				}catch(Exception e2) {
					PrintInfoUtil.print(" 上传文件到服务器22url:" + url, e2);
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					
					if(objectinput != null) {
						objectinput.close();
					}
				} catch (Exception e) {
				}
			}
			
			// SDK results are parsed directly; any other bean class means a KsMessage whose bean
			// is converted to that class.
			if(bean != null && reponseresult != null) {
				if(bean.equals(KsSdkApiResult.class)) {
					KsSdkApiResult ksMessage = (KsSdkApiResult)FastjsonUtils.newInstance().gsonToBean(KSUtil.getString(reponseresult), KsSdkApiResult.class);
					return ksMessage;
				} else {
					KsMessage ksMessage = (KsMessage)GsonUtils.gsonToBean(KSUtil.getString(reponseresult), KsMessage.class);
					ksMessage.setBean(FastjsonUtils.newInstance().gsonToObject(ksMessage.getBean(), bean));
					return ksMessage;
				}
			}
			
			return reponseresult;
		} else {
			StringBuffer sb = new StringBuffer();
	        sb.append("Unexpected code: ").append(url).append(KSStringUtil.getSeparator());// 加下url请求
	        sb.append(response);
			throw new IOException(sb.toString());
		}
	}
	
	/* 发送文件到文件系统 */
	public static Object getValidationFileStream(String path, List<String> filePaths, Map<String, Object> param) throws Throwable {
		if (filePaths == null || filePaths.size() < 1) {
			return null;
		}
		// Appends the cipher string straight to the given path, skipping bakUrkResponse and any
		// retry.
		String urlpath = path + cipheRString;
		return getFileStream(urlpath, filePaths, param);
	}
	
	/* 下载接口 */
	public static Object getFileFromServer(String url, String filePathname) throws Exception {
		// Downloads with no parameters and with Referer headers.
		return getFileFromServer(url,filePathname,null,true);
	}
	
	/* 下载接口 */
	public static Object getFileFromServer(String url, String filePathname,Map<String, Object> param,boolean hasparam) throws Exception {
		// Writes the reply body into filePathname, replacing any existing file, and always returns
		// null; success shows as a normal return and a complete file. hasparam decides whether
		// Referer headers are sent, and the login token is used.
		InputStream is = null;
		FileOutputStream fs = null;
		Object reponseresult = null;
		try {
			FormBody body = null;
			FormBody.Builder bodyBuilder = null;
			if(param != null && param.size() > 0) {
				bodyBuilder = new FormBody.Builder();
				bodyBuilder.addEncoded("KSISGZIP","true").addEncoded("KSRESTYPE", requestConfig.HTTP_PARAMETER_XML);
				for (Entry<String, Object> entry : param.entrySet()) {
					String obejctParam = requestConfig.getString(entry.getValue()); 
					// 是否要加入Encoded
					if(getISEncoded(entry, obejctParam)) {
						 bodyBuilder.addEncoded(entry.getKey(), obejctParam);
					} else {
						bodyBuilder.add(entry.getKey(), obejctParam);
			  		}
				}
				body = bodyBuilder.build();
			}
			Request.Builder reqBuilder =  new Request.Builder();
			if(body != null) 
				reqBuilder.post(body);
			reqBuilder.url(url);
			
			// 设置请求头
			setRequestHeader(reqBuilder, hasparam,"");
			
			Request okPost = reqBuilder.build();
			Response response = getClient().newCall(okPost).execute();
			if (!response.isSuccessful()) {
				StringBuffer sb = new StringBuffer();
		        sb.append("Unexpected code: ").append(url).append(KSStringUtil.getSeparator());// 加下url请求
		        sb.append(response);
				throw new IOException(sb.toString());
			}
			
			ResponseBody responseBodyL = response.body();  
	        long total = responseBodyL.contentLength();  
	  
	        File toFile = new File(filePathname);  
			fs = new FileOutputStream(toFile);  
			// Reads in one-megabyte blocks.
			int len = 1024 * 1024;
	        byte data[] = new byte[len];
	        int progress_old = -1;  
	        int progress_new = 0;  
	        int total_len = 0;
	        int r = -1;
	        is = responseBodyL.byteStream();  
	        while ((r = is.read(data, 0, len)) != -1) {  
	        	total_len += r;
	        	fs.write(data, 0, r);  
	            // Progress is the integer percent of contentLength; with 4000000 bytes expected
	            // and 1048576 read, it is 26. A log line and a flush happen only when that percent
	            // changes.
	            progress_new = (int)((total_len * 1.0 / total) * 100);  
	            if (progress_old != progress_new) {  
	            	PrintInfoUtil.print("下载文件  progress: "+progress_new+"qw: "+progress_old);
	            	progress_old = progress_new;  
	            	fs.flush();
	            }
	        }
	        
	        fs.flush();
	        
	        is.close();
	        fs.close();
		} catch(Exception e) {
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				
				if (fs != null) {
					fs.close();
				}
			} catch (Exception e) {
			}
		}
		
		return reponseresult;
	}
	
	public static String requestPushStringStream(String urlPath, Map<String, Object> param) throws HttpException {
		// Forwards to requestPostStringStream, which reports failures as an empty string instead
		// of throwing.
		return requestPostStringStream(urlPath, param);
	}
	
	/**
	 * 访问服务器并返回String流
	 * @param url  url
	 * @param param 请求参数
	 * @return 响应内容, 失败时返回空串
	 */
	public  static String requestPostStringStream(String url, Map<String, Object> param) {
		// Every parameter goes through add, with no JSON check, and the URL is used as given. Any
		// failure, including a null param map, is logged and returns an empty string.
		try {
			FormBody.Builder fromBuilder = new FormBody.Builder(Util.UTF_8);
			fromBuilder.addEncoded("KSISGZIP","true").addEncoded("KSRESTYPE", requestConfig.HTTP_PARAMETER_XML);
			for (Entry<String, Object> entry : param.entrySet()) {
				String obejctParam = requestConfig.getString(entry.getValue()); 
				fromBuilder.add(entry.getKey(), obejctParam);
			}
			return KSUtil.getString(post(url, fromBuilder.build()));
		} catch (Exception e) {
			PrintInfoUtil.print("requestPostStringStream", e);
			return "";
		}
	}
	
	/**
	 * 访问服务器并返回String流
	 * @param url  url
	 * @param param 请求参数
	 * @return 响应内容, 失败时返回空串
	 * @throws HttpException
	 */
	public static String getStringInputStream(String url, Map<String, Object> param) throws HttpException {
		// Forwards to getStringInputStreamByGet.
		return getStringInputStreamByGet(url, param);
	}
	
	public  static String getStringInputStreamByGet(String url, Map<String, Object> param) throws HttpException {
		try {
			// doGet's text reply is returned; any error gives an empty string without logging.
			return KSUtil.getString(doGet(url, param));
		} catch (Exception e) {
			return "";
		}
	}
	
	public static synchronized String[] getIphost(String host, String port) {
       return getIphost(host, port, true);
	}
	
	public static synchronized String[] getIphost(String host, String port, boolean bool) {
		return new String[] {"","80"};
	}
	
	public  String getSpareHisHos(String url) {
		// Returns the next backup host recorded for url in the chain built by setSpareHostDomains.
		return spareHostDomains!=null?spareHostDomains.get(url):"";
	}
	
	// 获取域名下对应数据域名
	public  String getSpareHostDomains(String key) {
		// Returns null when no backup follows the key.
		return spareHostDomains.get(key);
	}
	
	public static String getSpareHosts(String domain) {
		// Returns the comma-separated backup list stored for a primary host.
		return spareHosts.get(domain);
	}
	
	
	public static String getCoreHost() {
    	String hostDomain = KSFastestUrl.newInstance().getFastUrl(HttpConstant.HTTPTYPE.HOST_CORE.name(), HttpConstant.HTTPTYPE.HOST_CORE.name());
    	if(hostDomain == null || "".equals(hostDomain) || !hostDomain.contains("http://")) {
    		if(requestConfig.isNotEmpty(requestConfig.urlCore)) {
    			hostDomain = requestConfig.urlCore;
    		} else {
    			hostDomain = requestConfig.HOST_CORE;
    		}
    	}
    	
    	return hostDomain;
	}
	
    private static String freePhoneUrl;// 免费拨打域名
    /**
     * Read by getClient; set by setProxy and cleared by removeProxy.
     */
    private static Proxy proxy;
    private static BasicCredentialsProvider credsProxy;
    /**
     * Filled with the OS name on the first setRequestHeader call and reused in every User-Agent
     * after that.
     */
    private static String systemInfo = "";
    private static String vRString = "";

    private static String urlCustomerService;
    /**
     * Login token sent as clientToken; replaced by setJwtToken and by each refresh.
     */
    private static ClientJwt jwtToken;
	public static String ksLoginCode;
	/**
	 * Token from the event-chain service, used only for buried-point URLs.
	 */
	private static ClientJwt eventraJwtToken;
	private static String urlSca;
	private static String urlEventra;
	public static void setFreePhoneDomain(String url) {
		freePhoneUrl = url;
	}
	public static String getFreePhoneDomain() {
		return freePhoneUrl;
	}
	/**
	 * 备用域名映射
	 */
    private static Map<String, String> spareHostDomains = new HashMap<String, String>();
	/**
	 * Maps a primary host to its raw comma-separated backup list.
	 */
	private static Map<String, String> spareHosts = new HashMap<String, String>();
    private static String validateString = ""; // 校验字符串(注意url编码和解码)
    /**
     * Query suffix starting with "?ksCode=", appended to most request URLs after
     * initValidateString runs.
     */
    private static String cipheRString = "";// 校验密文字符串
    private static String validateBuyStr = "";

    
    /* 设置代理服务器 */
	public static boolean setProxy(String proxyHost, int proxyPort,
			String proxyUser, String proxyPswd, String ntDomain) {
		// An empty host returns false and keeps any earlier proxy. A non-null ntDomain selects NT
		// credentials, with the proxy host as workstation; otherwise user and password are stored.
		// The new proxy is used only by clients built after this call.
		boolean result = false;
		try {
			if(proxyHost == null || "".equals(proxyHost)) {
				return false;
			}
			credsProxy = new BasicCredentialsProvider();
			Credentials credentials = null;
			if(ntDomain != null) {
				credentials = new NTCredentials(proxyUser,proxyPswd,proxyHost,ntDomain);
			} else {
				credentials = new UsernamePasswordCredentials(proxyUser,proxyPswd);
			}
			credsProxy.setCredentials(new AuthScope(proxyHost, proxyPort),credentials);
			proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyHost, proxyPort));
			result = true;
		} catch(Throwable rt) {
			proxy = null;
		}
		return result;
	}
	
	// 移除代理服务器
	public static void removeProxy() {
		// Clears the proxy and its credentials; clients built later connect directly.
		if (proxy != null) {
			proxy = null;
		}
		
		if (credsProxy != null) {
			credsProxy.clear();
			credsProxy = null;
		}
	}
		
	public static Boolean testPorxyServer() {
		// Sends a GET through the current client to the login URL from MySetupDao plus
		// "/manage/getLoginUrl.do"; returns true on a 2xx status and false on any other status or
		// exception.
		try {
			try {
				String httpLoginUrl = MySetupDao.newInstance().getOneHttpLoginUrl2();
				String path = httpLoginUrl + "/manage/getLoginUrl.do";
				OkHttpClient client = getClient();
				
				Request.Builder reqBuilder =  new Request.Builder();
				
				// 设置请求头
				setRequestHeader(reqBuilder);
				
				reqBuilder.url(path);
				Response response = client.newCall(reqBuilder.build()).execute();
				if (response.isSuccessful()) {
					return true;
				}
				
				StringBuffer sb = new StringBuffer();
		        sb.append("Unexpected code: ").append(path).append(KSStringUtil.getSeparator());// 加下url请求
		        sb.append(response);
		        PrintInfoUtil.print("测试代理服务器是否可用", new IOException(sb.toString()));
			} catch (Exception e) {
			}
		} catch (Throwable e) {
			throw e;    
		}                   
		
		return false;
	}
	
	// 对post请求
	private static void setRequestHeader(Request.Builder builder) {
		// Referer headers on, and no URL, so the login token is chosen.
		setRequestHeader(builder,true,null);
	}
	private static void setRequestHeader(Request.Builder builder,String tokenurl) {
		setRequestHeader(builder,true,tokenurl);
	}
	
	/**
	 * Adds a User-Agent holding the OS name, Referer headers when issdTrue is set, and a
	 * clientToken: the event-chain token when tokenurl contains "/manage/addburiedpoint.do" and
	 * that token exists, otherwise the login token if one is set. addHeader appends, so calling
	 * this twice on one builder duplicates the headers.
	 */
	private static void setRequestHeader(Request.Builder builder,boolean issdTrue,String tokenurl) {
		if(builder != null) {
			StringBuffer args = new StringBuffer();
			if(systemInfo == null || "".equals(systemInfo)) {
				try{
					Properties prop = System.getProperties(); 
					if(prop != null) {
						systemInfo = prop.getProperty("os.name");
					}
				}catch(Exception e) {
					PrintInfoUtil.print("操作系统名称", e);
				}
			}
			
			// 基本的设置
			args.append("Mozilla/5.0 (MSIE 5.0; ").append("chatclient/").append("7.09.46").append("; ");
			args.append(systemInfo).append("; OkHttp/3.9; rv:11.0) like Gecko ");
			builder.addHeader("User-Agent",args.toString());
			
			if(issdTrue) {
				builder.addHeader("Referrer", KS.KSMESSAGERECORD);
				builder.addHeader("Referer", KS.KSMESSAGERECORD);
			}
			
			// 埋点接口使用事件链的token, 其余使用登录的token
			if(KSUtil.isNotEmpty(tokenurl) && tokenurl.contains("/manage/addburiedpoint.do")
					&& eventraJwtToken != null) {
				builder.addHeader("clientToken", eventraJwtToken.getToken());
			} else if(jwtToken != null) {
				builder.addHeader("clientToken", jwtToken.getToken());
			}
		}
	}
	
	private static String getResponseBodyAsString(Response response) {
		return Optional.ofNullable(response.body())
				.map(body -> {
					try {
						return body.string();
					} catch (Exception e) {
						PrintInfoUtil.print("获取请求内容失败url: " + response.request().url(), e);
					}
					return null;
				})
				.orElse("");
	}
	
	/**
	 * A null response, a missing body or a failed read all give an empty string, since the failed
	 * read yields null and the Optional falls to orElse. body.string() reads the whole reply and
	 * closes the body.
	 */
	private static String entityToString(Response response) throws Exception {
		if (null == response) {
			return "";
		}
		
		return Optional.ofNullable(response.body())
				.map(body -> {
					try {
						return body.string();
					} catch (Exception e) {
						PrintInfoUtil.print("获取请求内容失败url: " + response.request().url(), e);
					}
					return null;
				})
				.orElse("");
	    
    }

	/** 获取webchat 开关配置 */
	public static String getWebchatProperty(String key) {
			// Looks the key up through requestConfig with the center URL and the web-core host
			// type.
			return  requestConfig.getProperty(key, getUrlCenter(),HttpConstant.HTTPTYPE.HOST_WEBCORE.name());
	}

	// 取动态表情包路径
	public static String getEmoticonUrl(String hosts) {
		// The property value under bs_emote_path is joined directly to the given text, with no
		// separator added.
		String bshost = requestConfig.getProperty("bs_emote_path", requestConfig.HOST_BS,"");
		return bshost+hosts;
	}
	
	public static String getCoreUrl(String key) {
		return  requestConfig.getProperty(key, requestConfig.HOST_CORE,HttpConstant.HTTPTYPE.HOST_CORE.name());
	}

	public static String getCfsUrlValidate(String urlautofile) {
		String cfshost =  requestConfig.getProperty(urlautofile, requestConfig.HOST_CFS,"");
		// The cipher query is appended to the resolved file-system URL.
		cfshost = cfshost + cipheRString;
		return cfshost;
	}

	/* 上传文件域名 */
	public static String getUploadFileUrl() {
		return requestConfig.HOST_FILE;
	}
	
	public static String getString(String key) {
		// Returns an empty string until properties have been loaded.
		if(requestConfig.properties == null) {
			return "";
		}
		
		return  requestConfig.getProperty(key, "","");
	}
	
	public static String getFileHost() {
		return requestConfig.HOST_FILE;
	}
	
	public static String getBsHost() {
		return (requestConfig.HOST_BS);
	}
	
	public static String getValidateString() {
		return cipheRString;
	}
	
	public static String getValidateBuyStr() {
		return validateBuyStr;
	}
	/**
	 * 拼接core的url
	 * 
	 * @param method
	 * @return
	 */
	public static String getCoreUrlValidate(String method) {
		// The host comes from getCoreHost, so KSFastestUrl's choice affects this URL.
		return requestConfig.getProperty(method, getCoreHost(), HttpConstant.HTTPTYPE.HOST_CORE.name())+ cipheRString;
	}


	public static String getBlogHost(String urlmessagerecord) {
		String host =  requestConfig.getProperty(urlmessagerecord, requestConfig.HOST_CORE,"");
		// Appends "?" and the plain validateString rather than the cipher string, giving for
		// example "...?ksLoginCode=ab&ksLoginName=li&ksCompId=7".
		return host+"?"+validateString;
	}

	public static String getHisHost() {
		return requestConfig.HOST_HIS;
	}

	public static String getvRString() {
		return vRString;
	}

	public static String getCipheRString() {
		return cipheRString;
	}

	// 取文件系统
    public static String getCfsHost() {
    	return requestConfig.HOST_CFS;
    }
/******************************************************************************************************************************************/
	// 委托给 Httptools2017
    public static CloseableHttpClient getHttpClient() throws Exception {
    	// The Apache HttpClient methods below forward unchanged to Httptools2017.
    	return Httptools2017.getHttpClient();
    }

	public static CloseableHttpResponse doHttpResponse(CloseableHttpClient httpClient, HttpRequestBase httpRequestBase, Map<String, Object> paramMap) throws Exception {

    	return Httptools2017.doHttpResponse(httpClient, httpRequestBase, paramMap);
    }
    
    public static void closeReponse(CloseableHttpClient httpClient,CloseableHttpResponse response,HttpRequestBase httpRequestBase) {
    	Httptools2017.closeReponse(httpClient, response, httpRequestBase);
    }
    
    public static boolean checkURLRecord(String ksurl) throws Exception {
		return Httptools2017.checkURLRecord(ksurl);    	
    }
    
	public static Object requestHttp(String path, Map<String, Object> param,int trytimes, String httpType) throws Exception {
		// Overloads that put an int retry count before the host type go to Httptools2017, not to
		// the OkHttp requestHttp above; the parameter order alone picks the path.
		return Httptools2017.requestHttp(path, param,true,false, trytimes, httpType,1);
	}

    public static Object requestHttp(String path, Map<String, Object> param,boolean issdKey,int trytimes, String httpType) throws Exception {
		return Httptools2017.requestHttp(path, param,issdKey,false, trytimes, httpType,1);
	}
    
    public static Object requestHttp(String path, Map<String, Object> param,boolean issdKey,boolean isproto, int trytimes, String httpType,int trytimes2) throws Exception {
		return Httptools2017.requestHttp(path, param,issdKey,isproto, trytimes, httpType,trytimes2);
    }
    
    public static String getErrorHost(String host, String hostType, String mhostParam) {
    	return Httptools2017.getErrorHost(host, hostType, mhostParam);
    }

	public static String getUrlCore() {
		return  requestConfig.urlCore;
	}

	public static void setCenterUrl(String urlcenter2) {
		requestConfig.setCenterUrl(urlcenter2);
	}

	public static String getUrlCenter() {
		return requestConfig.getUrlCenter();
	}
	
	public static void setUrlRecord(String urlsodashboard) {
		requestConfig.setUrlRecord(urlsodashboard);
	}
	
	public static String getUrlRecord() {
		return requestConfig.getUrlRecord();
	}

	public static void setUrlCustomerService(String urlcustomerService) {
		urlCustomerService = urlcustomerService;
	}

	public static String getUrlCustomerService() {
		// Falls back to a built-in default when unset and stores it, so later calls return the
		// stored value.
		if(urlCustomerService == null || "".equals(urlCustomerService)) {
			urlCustomerService = "https://customer-service.example/";
		}
		
		return urlCustomerService;
	}
	
    public ClientJwt getJwtToken() {
		return jwtToken;
	}

    // 刷新下jwt
    public static void refreshJwt(ClientJwt cjwt) {
    	// Schedules a background Job that posts the current token to the center's
    	// /auth/refreshJwt; a new token is stored through setJwtToken, which schedules the next
    	// refresh, so the chain stops after the first failure.
    	Job refresh = new Job("refreshJwt") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try { 
	    	    	String path = getUrlCenter() + "/auth/refreshJwt";
	            	
	    	    	KsMessage ksMessage =  (KsMessage)requestJwtJson(path);
	    	    	
	    	    	// Any code other than 8 throws, and the catch below only logs it, so no new
	    	    	// token is stored and no refresh follows.
	    	    	if (ksMessage.getCode() != 8) {
						// 登录异常信息
						throw new ServerException(ksMessage.getCode());
					}
	    	    	
	    	    	// 返回token信息
					JSONObject objs = JSONObject.fromObject(ksMessage.getBean());
					ClientJwt clientJwt = new ClientJwt();
					clientJwt.setToken(objs.getString("token"));
					clientJwt.setExpire(objs.getInt("expire"));
					
					// Stores the token and schedules the next refresh through setJwtToken.
					Httptools.setJwtToken(clientJwt);
				} catch (Exception e) {
					PrintInfoUtil.print(" jwt刷新", e);
				}
				
	    		return Status.OK_STATUS;
			}
		};
		// expire is treated as seconds: the Job runs 21 seconds before expiry, so expire 3600
		// gives 3579000 ms.
		long interval = (NumberUtils.object2long(cjwt.getExpire())-21)*1000;
		refresh.schedule(interval);
	}

	/**
	 * Each call with a non-null token schedules another refresh Job, so two calls start two
	 * refresh chains.
	 */
	public static void setJwtToken(ClientJwt jwtToken) {
		Httptools.jwtToken = jwtToken;
		if(jwtToken != null) {
			// 触发定时刷新
			refreshJwt(jwtToken);
		}
	}
	
	// 测试下jwt
	public static void testJwt() {
		// Posts the current token to the center's /wechat/testJwt in the background and prints the
		// reply.
		Job refresh = new Job("testJwt") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try { 
					String path = getUrlCenter() + "/wechat/testJwt";
	    	    	Object km =  requestJwtJson(path);
	    	    	System.out.println(" km :"+km);
				} catch (Exception e) {
					PrintInfoUtil.print("testJwt", e);
				}
				
	    		return Status.OK_STATUS;
			}
		};
		refresh.schedule();
	}

	/**
	 * Fetches the event-chain token in a background Job. A null cjwt runs it after 10 seconds;
	 * otherwise it runs 21 seconds before expiry. Success stores the token and schedules the next
	 * fetch; a reply that is not code 8 or has no bean schedules a new try in 10 seconds; a failed
	 * request is only logged and schedules nothing.
	 */
	public static void getJwtEventraJwt(ClientJwt cjwt) {
		Job refreshfun = new Job("refreshEventraJwt") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String path = "";
				try { 
					path = getUrlEventra()+"/auth/getJwt";
    	    	
    	    	// The body is JSON built from the current user's company and customer ids,
    	    	// sourceType 2 and the current time.
    	    	Map<String,Object> paramMap = new HashMap<String,Object>();
    			BaseCustInfoForm taskcust = MainCtrl.getInstance().myInfo();
    			paramMap.put("compId", taskcust.getBaseCompId());
    			paramMap.put("customerId", taskcust.getBaseCustomerId());
    			paramMap.put("sourceType", "2");
    			paramMap.put("createTime", KSUtil.dateToTimestampString(new Date()));
    			JSONObject jsonParam = JSONObject.fromObject(paramMap);
    			Object postresult = Httptools.excutePostWithJson(path, jsonParam.toString());
    			
    			KsMessage ksMessage = FastjsonUtils.newInstance().gsonToBean(KSUtil.getString(postresult), KsMessage.class);
				Object jsons = ksMessage.getBean();
				if(ksMessage.getCode() != 8 || jsons == null) {
					// 重新下请求下
					Httptools.getJwtEventraJwt(null);
					// The retry is already scheduled above, so throwing here only logs the code.
					throw new ServerException(ksMessage.getCode());
				}
				
				// 返回token信息
				JSONObject objs = JSONObject.fromObject(jsons);
				ClientJwt clientJwt = new ClientJwt();
				clientJwt.setToken(objs.getString("token"));
				clientJwt.setExpire(objs.getInt("expire"));
				eventraJwtToken = clientJwt;
				
				// Schedules the next fetch from the new token's expire value.
				Httptools.getJwtEventraJwt(clientJwt);
			} catch (Exception e) {
				PrintInfoUtil.print(" jwtEventra刷新 url "+path, e);
			}
				
	    		return Status.OK_STATUS;
			}
		};
		
		if(cjwt == null) {
			refreshfun.schedule(1000*10);
		}else {
			long interval = (NumberUtils.object2long(cjwt.getExpire())-21)*1000;
			refreshfun.schedule(interval);
		}
	}
	
	/**
     * 携带jwt token的请求
     * @param urlpath
     * @return
     * @throws Exception 
     */
    private static Object requestJwtJson(String urlpath) throws Exception  {
    	// Posts the login token as a form field through the map-based post, so a JSON reply comes
    	// back as a KsMessage; failures are logged and thrown again.
    	try {
	    	Object reponseresult = null;
	
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("token", jwtToken.getToken());
	    	reponseresult =  post(urlpath, param,null);
	    	
			return reponseresult;
    	} catch(Exception e) {
    		PrintInfoUtil.print(" requestJwtJson", e);  // 决定抛出异常
    		throw e;
    	}
    }

    public static  String getUrlSca() {
    	return urlSca;
    }
	public static void setUrlSca(String kSUrlScas) {
		urlSca = kSUrlScas;
	}
	
	// 返回事件链域名
	public static  String getUrlEventra() {
		// Falls back to a built-in default when unset and stores it.
		if(KSUtil.isEmpty(urlEventra)) {
			urlEventra = "https://events.example";
		}
		
		return urlEventra;
	}
	public static void setUrlEventra(String url) {
		urlEventra = url;
	}
}
