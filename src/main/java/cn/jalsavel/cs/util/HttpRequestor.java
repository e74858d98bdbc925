/*
 * Sends HTTP GET and form POST requests through one shared, lazily created instance, and turns
 * each response into a value chosen by the Ks-Restype response header: a deserialized Java object,
 * an object built by XStream from XML, or the body text. doGet and doPost both go through
 * openConnection, which picks a direct or proxied connection from the proxy fields and then
 * applies timeouts in renderRequest. entityToString reads bodies and gunzips them when the
 * caller's KSISGZIP parameter is the string true. The charset, timeout and proxy fields are shared
 * state read on every request, so setting them changes all later calls. Separate helpers gzip
 * strings, probe a URL's status code and download a file.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.socket.client.MainClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpRequestor {
	/**
	 * Used three ways: to URL-encode parameter values, as the Accept-Charset header, and to decode
	 * response bytes in entityToString.
	 */
	private String charset = "UTF-8";
	// 连接超时时间 30秒
	private Integer connectTimeout = null;
	// 读取数据超时时间 60秒
	private Integer socketTimeout = null;
	// 代理主机地址
	private String proxyHost = null;
	// 代理主机端口
	private Integer proxyPort = null;
	/**
	 * Response header whose value, compared case-insensitively with object or xml, picks how doGet
	 * and doPost decode the body; any other value, or no header at all, yields plain text.
	 */
	private String COMM_HEADER_KSHTTPRESTYPE = "Ks-Restype"; //固定返回的头
	private static HttpRequestor instance;

	/**
	 * Creates the shared instance on the first call only and installs the default TLS socket
	 * factory at that moment; later calls return the same object, so its settings are shared by
	 * every caller.
	 */
	public static HttpRequestor newInstance() {
		if (instance == null) {
			instance = new HttpRequestor();
			trustAllHosts();
		}
		return instance;
	}

	private HttpRequestor() {

	}

	public Object doGet(String url) throws Exception {
		return doGet(url, null);
	}

	public Object doGet(String url, Map<String, Object> params) throws Exception{
		InputStream entity = null;
		ObjectInputStream objectInputStream  = null;
		int trynum = 0;
        try {
        	StringBuffer bufParams = new StringBuffer();
        	if(params != null){
        		Iterator<String> iterator = params.keySet().iterator();
    			Object key = null;
    			Object value = null;
        		if(url.indexOf("?") > -1){
        			bufParams.append("&");
    			}else{
    				bufParams.append("?");
    			}
        		
        		while (iterator.hasNext()) {
    				key = iterator.next();
    				if (params.get(key) != null)
    					value = params.get(key);
    				else
    					value = "";
    				if ("".equals(key)) { // 判断是否有url参数格式例如：?a=123&pr=100
    					bufParams.append(value);
    				} else {
    					bufParams.append(key).append("=").append(URLEncoder.encode(String.valueOf(value), charset));
    				}
    				if (iterator.hasNext()) {
    					bufParams.append("&");
    				}
    			}
            	url = url + bufParams.toString();
        	}
        	HttpURLConnection conn = (HttpURLConnection) openConnection(new URL(url)); 
            conn.setRequestProperty("Accept-Charset", charset); 
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x84) AppleWebKit/537.36  Chrome/64.0.3325.181 Safari/530.36");
            // getResponseCode sends the request and blocks for the status line; any final code of
            // 300 or above ends the call with an exception before the body is read.
            if (conn.getResponseCode() >= 300) {
                throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
            }
            boolean isGzip = false;
            // The gzip choice comes only from the caller's KSISGZIP entry, not from the response's
            // Content-Encoding header; with null params the body is read as-is.
            if(params != null){
            	isGzip = getKsGZIP(params.get("KSISGZIP"));
            }
            String resType = conn.getHeaderField(COMM_HEADER_KSHTTPRESTYPE);
            // 得到输入流 
            entity = conn.getInputStream();
            if(entity == null){
            	throw new ServerException(9412);
            }else if(resType != null && "object".equalsIgnoreCase(resType)){
    			// The object branch reads one serialized Java object straight from the body with
    			// no gzip handling, whatever KSISGZIP says.
    			objectInputStream = new ObjectInputStream(entity);
    			return objectInputStream.readObject();
            }else if(resType != null && "xml".equalsIgnoreCase(resType)){
            	String res = entityToString(entity,isGzip);
            	if(res != null){
        			// Numeric character references are removed before XStream parses the text, so
        			// a body such as a&#12;b is parsed as ab.
        			if(res.indexOf("&#") != -1){
        				res = res.replaceAll("&#\\w+;", "");
        			}
    			}
    			// Unlike doPost, a failure to parse here propagates to the caller.
    			return MainClient.getXStream().fromXML(res);
            }else{
            	return entityToString(entity,isGzip);
            }
		} catch (Exception e) {
			throw e;
		} finally{
			// The object stream wraps entity, so both are closed here whichever branch returned or
			// threw.
			if(objectInputStream != null){
				objectInputStream.close();
			}
			if (entity != null) {
				entity.close();
			}
		}
        
	}
	/**
	 * 以xml方式请求，开启gzip，指定后台返回xml
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public Object doPostRunXml(String url, Map<String, Object> params) throws Exception{
		// Mutates the caller's map, so the two flags are sent as ordinary form fields, and
		// KSISGZIP later tells doPost to gunzip the reply; with null params neither flag is set
		// and the reply is read uncompressed.
		if (params != null) {
			params.put("KSISGZIP", "true");
			params.put("KSRESTYPE", "xml");
		}
        return doPost(url, params);
	}

	/**
	 * Sends the parameters as an x-www-form-urlencoded body, built like doGet's query but without
	 * a leading ? or &, and decodes the reply the same way as doGet.
	 */
	public Object doPost(String url, Map<String, Object> params) throws Exception{
		StringBuffer bufParams = new StringBuffer();
		if (params != null) {
			Iterator<String> iterator = params.keySet().iterator();
			Object key = null;
			Object value = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				if (params.get(key) != null)
					value = params.get(key);
				else
					value = "";
				if ("".equals(key)) { // 判断是否有url参数格式例如：?a=123&pr=100
					bufParams.append(value);
				} else {
					bufParams.append(key).append("=").append(URLEncoder.encode(String.valueOf(value), charset));
				}
				if (iterator.hasNext()) {
					bufParams.append("&");
				}
			}
		}
		HttpURLConnection conn = (HttpURLConnection) openConnection(new URL(url));
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept-Charset", charset);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Content-Length is the character count of the body string, which the writer below encodes
		// with the platform default charset.
		conn.setRequestProperty("Content-Length", String.valueOf(bufParams.length()));
		OutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		ObjectInputStream objectInputStream = null;
		try {
			// getOutputStream connects, so every request property must be set above this point;
			// setting one afterwards throws IllegalStateException.
			outputStream = conn.getOutputStream();
			outputStreamWriter = new OutputStreamWriter(outputStream);
			outputStreamWriter.write(bufParams.toString());
			// Flushing pushes the buffered characters into the connection before getResponseCode
			// completes the request; without it the body could stay in the writer's buffer.
			outputStreamWriter.flush();
			if (conn.getResponseCode() >= 300) {
				throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
			}
			inputStream = conn.getInputStream();
			if (inputStream == null) {
				throw new ServerException(9412);
			} else {
				boolean isGzip = false;
				if (params != null) {
					isGzip = getKsGZIP(params.get("KSISGZIP"));
				}
				String resType = conn.getHeaderField(COMM_HEADER_KSHTTPRESTYPE);
				if (resType != null && "object".equalsIgnoreCase(resType)) {
					objectInputStream = new ObjectInputStream(inputStream);
					return objectInputStream.readObject();
				} else if (resType != null && "xml".equalsIgnoreCase(resType)) {
					String res = entityToString(inputStream, isGzip);
					Object json = null;
					// A parse failure is logged and the cleaned raw text is returned instead, so
					// callers may receive a String where they expected a parsed object.
					try {
						if (res != null) {
							if (res.indexOf("&#") != -1) {
								res = res.replaceAll("&#\\w+;", "");
							}
						}
						json = MainClient.getXStream().fromXML(res);
					} catch (Exception ex) {
						PrintInfoUtil.print("转xml出错 +xml : " + res, ex);
						json = res;
					}
					return json;
				} else {
					return entityToString(inputStream, isGzip);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (objectInputStream != null) {
				objectInputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStreamWriter != null) {
				outputStreamWriter.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (reader != null) {
				reader.close();
			}
			if (inputStreamReader != null) {
				inputStreamReader.close();
			}

		}
	}

	/**
	 * Public entry that applies the instance's proxy fields; fastestUrls uses the private overload
	 * to pass its own.
	 */
	public URLConnection openConnection(URL url) throws IOException {
		return openConnection(url, proxyHost, proxyPort);
	}

	private URLConnection openConnection(URL url, String proxyHost, Integer proxyPort)
			throws IOException {
		URLConnection uc = null;
		// An https URL without a complete proxy setting (a non-empty host and a port) opens
		// directly and is cast to HttpsURLConnection; an https URL with a full proxy takes the
		// proxied branch below, as does any http URL.
		if (url.getProtocol().toLowerCase().equals("https") && (proxyHost == null || "".equals(proxyHost) || proxyPort == null)) {
			HttpsURLConnection httpsConn = (HttpsURLConnection) url
					.openConnection();
			uc = httpsConn;
		} else {
			if (proxyHost != null && !"".equals(proxyHost) && proxyPort != null) {
				uc = url.openConnection(new Proxy(Proxy.Type.HTTP,
									new InetSocketAddress(proxyHost, proxyPort)));
			} else {
				uc = url.openConnection();
			}
		}
		// Timeouts are applied to every connection this method returns, before any request is
		// sent.
		renderRequest(uc);
		return uc;
	}

	/**
	 * use the platform's default certificate validation for every host
	 *
	 */
	private static void trustAllHosts() {
		try {
			// Install a TLS context with the platform's default trust managers
			SSLContext sc;
			sc = SSLContext.getInstance("TLS");
			// Passing null key and trust managers makes the context use the platform defaults, so
			// certificate checks keep their default behaviour. The factory is set for all
			// HttpsURLConnection instances created afterwards in the JVM. Any failure is
			// swallowed, which leaves the previous default factory in place.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
		}
	}

	/**
	 * Additional settings for request
	 */
	private void renderRequest(URLConnection conn) {
		// Null fields are filled in on first use and stored back, so 30000 ms connect and 60000 ms
		// read become the instance's values; setting a field to null later restores the default on
		// the next request.
		if(connectTimeout == null){
			connectTimeout = 30000;
		}
		conn.setConnectTimeout(connectTimeout);
		if(socketTimeout == null){
			socketTimeout = 60000;
		}
		conn.setReadTimeout(socketTimeout);
	}

	/**
	 * Reads the stream to its end through a 1 MiB buffer, gunzipping first when isGzip is set. All
	 * bytes are decoded at once with charset, so multi-byte characters split across reads stay
	 * intact. A null stream yields an empty string.
	 */
	private String entityToString(InputStream entity,boolean isGzip) throws IOException {
		if(entity == null){
			return "";
		}
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();  
	        byte[] buffer = new byte[1024*1024];
	        int len = -1;
	        if(isGzip){
	        	GZIPInputStream gzipIS = new GZIPInputStream(entity);
	        	while((len = gzipIS.read(buffer)) != -1){
		            baos.write(buffer,0, len);
		        }
	        }else{
	        	while((len = entity.read(buffer)) != -1){
		            baos.write(buffer,0, len);
		        }
	        }
	        return new String(baos.toByteArray(), charset);  
	    } catch (IOException e) {
	    	PrintInfoUtil.print("HttpRequestor 读取数据",e);
	    	throw e;
	    } finally {  
	    	if(baos != null){
	    		try {
					baos.close();
				} catch (IOException e) {
				}
	    	}
	    }  
	}
	
	/**
	 * Gzips the string's bytes and maps each output byte to one ISO-8859-1 character, a one-to-one
	 * mapping, so uncompress can recover the exact bytes; null or empty input is returned
	 * unchanged.
	 */
	public String compress(String str) throws IOException {   
		  
        if (str == null || str.length() == 0) {   
            return str;   
        }   
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        GZIPOutputStream gzip = new GZIPOutputStream(out);   
        gzip.write(str.getBytes());   
        gzip.close();   
        return out.toString("ISO-8859-1");   
    } 
	
	/**
	 * Reverses compress: ISO-8859-1 turns each character back into one byte, then the bytes are
	 * gunzipped and decoded with the platform default charset. Input that is not gzip data makes
	 * GZIPInputStream throw an IOException.
	 */
	public String uncompress(String str) throws IOException {   
        if (str == null || str.length() == 0) {   
            return str;   
        }   
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        ByteArrayInputStream in = new ByteArrayInputStream   
                (str.getBytes("ISO-8859-1"));   
        GZIPInputStream gunzip = new GZIPInputStream(in);   
        byte[] buffer = new byte[256];   
        int n;   
        while ((n = gunzip.read(buffer)) >= 0) {   
            out.write(buffer, 0, n);   
        }   
        return out.toString();   
    } 

	/**
	 * Only the exact String true enables gzip; Boolean.TRUE, the string TRUE or any other object
	 * gives false, because String equals matches only an equal String.
	 */
	private boolean getKsGZIP(Object obj){
		try {
			if(obj == null || "false".equals(obj)){
				return false;
			}else if("true".equals(obj)){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	public Integer getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(Integer connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public Integer getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(Integer socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public Integer getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(Integer proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
	

	/**
	 * 请求网址并返回响应码，出错时返回0
	 * @param reqUrl
	 * @return
	 */
	public int fastestUrls(String reqUrl){
		return fastestUrls(reqUrl, null, null);
	}

	/**
	 * Returns the status code of a single request, or 0 when anything throws, such as a malformed
	 * URL or a timeout. The given proxy replaces the instance's proxy fields for this call only,
	 * and the default TLS factory is reinstalled on each call.
	 */
	public int fastestUrls(String reqUrl,String proxyHost, Integer proxyPort){
		try {
			URL  url= new URL(reqUrl);
			trustAllHosts();
			HttpURLConnection conn = (HttpURLConnection) openConnection(url,  proxyHost, proxyPort); // 创建URL
        	conn.setRequestProperty("Accept-Charset", charset); // 设置接受的字符集
        	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); // 设置内容类型
			return conn.getResponseCode();
		} catch (Exception e) {
			PrintInfoUtil.print("检测http 时间 reqUrl:" + reqUrl, e);
		}
		return 0;
	}

	/**
	 * Static and independent of the instance: it opens its own connection, so the proxy, timeout
	 * and charset fields do not apply. The body is copied 1 KiB at a time into filename, and
	 * missing parent directories are created. The returned File is null on failure, including a
	 * malformed URL, because ff is assigned only after the URL parses.
	 */
	public static File downloadFile(String urlString, String filename) {
        File ff = null;
        // 构造URL
        try {
            URL url = new URL(urlString);
            // 打开连接
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Charset", "UTF-8");
            con.connect();
            int contentLength = con.getContentLength();
            String fileName = con.getURL().getFile();
            fileName = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);
            URLConnection connection = url.openConnection();
            // 输入流
            InputStream is = new BufferedInputStream(con.getInputStream());
             ff = new File(filename);
            if(ff.getParentFile() != null && !ff.getParentFile().exists()){
                ff.getParentFile().mkdirs();
            }
            OutputStream os = new FileOutputStream(ff);
            // 输出的文件流
            int totalRead = 0;
            byte[] buf = new byte[1024];
            for (int readBytes = 0; (readBytes = is.read(buf)) != -1;) {
                totalRead += readBytes;
                os.write(buf, 0, readBytes);
            }
            // 完毕，关闭所有链接
            is.close();
            os.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            ff = null;
        }catch (Throwable e) {
            ff = null;
        }
        // null when the download failed
        return ff;
    }
}
