/*
 * Builds request URLs from base URLs and key templates held in a Properties object, and holds one
 * shared XStream for XML mapping. Base URLs come from initNewHost, which takes a server-manager
 * form, or from the setters. initProperties must be called before getProperty can read templates;
 * without them it only joins the base URL and the key with a slash. bakUrkResponse asks
 * KSFastestUrl for a preferred base for the host type, resolves the key through getProperty, and
 * appends the parameters. initHost fills the separate HOST_* strings.
 */
package cn.jalsavel.http;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSFastestUrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.ec.EcSysMessageForm;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForChangeForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.Properties;

public class HttpRequestConfig {
	public String urlCore;
	public String urlBs;
	public String urlSocket;
	public String urlCfs;
	public String urlFile;
	public String urlCoreHis;
	public String n6CoreDomain;
	/**
	 * Written only by setCenterUrl or by getUrlCenter's default; initNewHost leaves it alone.
	 */
	private String urlCenter;

	public String HTTP_PARAMETER_OBJECT = "object";
	public String HTTP_PARAMETER_XML = "xml";
	public String HTTP_PARAMETER_JSON = "json";
	/**
	 * Filled by initHost, which keeps the earlier value when given an empty argument.
	 */
	public String HOST_CORE = "";
	public String HOST_WEBCORE = "";
	public String HOST_BS = "";
	public String HOST_FILE = "";
	public String HOST_CFS = "";
	public String HOST_HIS = "";
	public Properties properties;
	/**
	 * Static, so every instance shares one XStream, created lazily in getXstream.
	 */
	private static XStream xs;
	private String urlRecord;
	
	
	/**
	 * getString turns each null getter result into "", so afterwards these fields are never null.
	 */
	public void initNewHost(GmServerMgrForm serverMgrForm){
		urlCore = getString(serverMgrForm.getUrlCore());
		urlBs = getString(serverMgrForm.getUrlBs());
		urlSocket = getString(serverMgrForm.getUrlSocket());
		urlCfs = getString(serverMgrForm.getUrlCfs());
		urlFile = getString(serverMgrForm.getUrlFile());
		urlCoreHis = getString(serverMgrForm.getUrlCoreHis());
		n6CoreDomain = getString(serverMgrForm.getN6CoreDomain());

		// The JSON response flag follows whether a history-core URL is configured: true only when
		// urlCoreHis is non-empty.
		if (KSUtil.isEmpty(urlCoreHis)) {
			KS.isHttpResJson = false;
		} else {
			KS.isHttpResJson = true;
		}

	}

	/**
	 * Arguments that are null or "" leave the matching HOST_* field as it was, so a later call can
	 * update single hosts.
	 */
	public void initHost(String core, String bs, String file, String cfs, String his,String webcore) {
		if(isNotEmpty(core)){
			HOST_CORE = core;
		}
		if(isNotEmpty(bs)){
			HOST_BS = bs;
		}
		if(isNotEmpty(file)){
			HOST_FILE = file;
		}
		
		if(isNotEmpty(cfs)){
			HOST_CFS = cfs;
		}
		if(isNotEmpty(his)){
			HOST_HIS = his;
		}
		if(isNotEmpty(webcore)){
			HOST_WEBCORE = webcore;
		}
	}

	public void initProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * The returned url is the resolved base plus parameters; if resolution gives null or "", the
	 * raw key plus parameters is used instead.
	 */
	public String bakUrkResponse(String key, String type, String parameters) {
		KSFastestUrl fastest = KSFastestUrl.newInstance();
		// The fast URL is the preferred base; getProperty falls back to the configured URL for the
		// type when it is empty.
		String url = getProperty(key, fastest.getFastUrl(type), type);
		if( "".equals(url) || url == null)
			url = key + parameters;
		else
			url += parameters;
		return url;
	}

	/**
	 * Resolves a key to a full URL. With a template "{urlCore}/api/x", type HOST_CORE and url
	 * "base", the brace sits at index 8, so ee is "urlCore" and ss is "/api/x", giving
	 * "base/api/x".
	 */
	public String getProperty(String key, String url, String type) {
		if (properties != null) {
			try {
				// A base passed in from the caller wins over the configured URL for the type; an
				// unknown type leaves url empty.
				if (isEmpty(url)) {
					if (HttpConstant.HTTPTYPE.HOST_CORE.name().equals(type)) {
						url = urlCore;
					} else if (HttpConstant.HTTPTYPE.HOST_BS.name().equals(type)) {
						url = urlBs;
					} else if (HttpConstant.HTTPTYPE.HOST_FILE.name().equals(type)) {
						url = urlFile;
					} else if (HttpConstant.HTTPTYPE.HOST_WEBCORE.name().equals(type)) {
						url = n6CoreDomain;
					} else if (HttpConstant.HTTPTYPE.HOST_HIS.name().equals(type)) {
						url = urlCoreHis;
					} else if (HttpConstant.HTTPTYPE.HOST_CENTER.name().equals(type)) {
						url = urlCenter;
					}
				}
				String tmp = properties.getProperty(key);

				tmp = trimToNull(tmp);

				// With no template for the key, the base URL alone is returned.
				if (tmp == null || "".equals(tmp))
					return url;
				// a value may start with a placeholder such as {urlCore} naming the base url
				int n = tmp.indexOf("}");
				String ss = "";
				if (n > 0) {
					// The name is read from index 1, so the first character is taken to be the
					// opening brace.
					String ee = tmp.substring(1, n);
					ss = tmp.substring(n+1);
					if ("urlCore".equals(ee) && isNotEmpty(urlCore)) {
						// A non-empty caller base replaces the configured URL, but only when the
						// type matches the placeholder's host.
						if (HttpConstant.HTTPTYPE.HOST_CORE.name().equals(type) && isNotEmpty(url)) {
							ss = url + ss;
						} else {
							ss = urlCore + ss;
						}
					} else if ("urlBs".equals(ee) && isNotEmpty(urlBs)) {
						if (HttpConstant.HTTPTYPE.HOST_BS.name().equals(type) && isNotEmpty(url)) {
							ss = url + ss;
						} else {
							ss = urlBs + ss;
						}
					} else if ("urlSocket".equals(ee) && isNotEmpty(urlSocket)) {
						ss = urlSocket + ss;
					} else if ("urlCfs".equals(ee) && isNotEmpty(urlCfs)) {
						ss = urlCfs + ss;
					} else if ("urlFile".equals(ee) && isNotEmpty(urlFile)) {
						if (HttpConstant.HTTPTYPE.HOST_FILE.name().equals(type) && isNotEmpty(url)) {
							ss = url + ss;
						} else {
							ss = urlFile + ss;
						}
					}else if ("urlCoreHis".equals(ee) && isNotEmpty(urlCoreHis)) {
						if (HttpConstant.HTTPTYPE.HOST_HIS.name().equals(type) && isNotEmpty(url)) {
							ss = url + ss;
						} else {
							ss = urlCoreHis + ss;
						}
					}else if ("n6CoreDomain".equals(ee) && isNotEmpty(n6CoreDomain)) {
						if (HttpConstant.HTTPTYPE.HOST_WEBCORE.name().equals(type) && isNotEmpty(url)) {
							ss = url + ss;
						} else {
							ss = n6CoreDomain + ss;
						}
					}else if ("urlCenter".equals(ee) ) {
							// This goes through getUrlCenter, so its default applies when no
							// center url has been set.
							ss = getUrlCenter() + ss;
					} else {
						// An unknown placeholder name, or a known one whose URL is empty, falls
						// back to the caller's base.
						ss = url + ss;
					}
				} else {
					// A template without a closing brace after its first character is a plain
					// suffix appended to the base.
					ss = url + tmp;
				}
				return ss;
			} catch (Exception e) {
				// Any failure during resolution returns the raw template value, unresolved.
				return properties.getProperty(key);
			}
		} else {
			// Without properties there are no templates, so the key is treated as a path under the
			// base.
			if (url != null && !"".equals(url))
				return url + "/" + key;
			else
				return key;
		}
	}
	
	/**
	 * Whitespace-only input becomes null, just like null or "".
	 */
	public  String trimToNull(String source) {
		if (source != null) {
			source= source.trim();
		}
		if (source == null || source.length() < 1) {
			return null;
		}
		return source;
	}
	
	
	public  boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}
	
	public  boolean isEmpty(String text) {
		if ((text == null) || (text.length() == 0)) {
			return true;
		}
		return false;
	}
	
	public  String getString(Object object) {
		if (object == null) {
			return "";
		}
		return String.valueOf(object);
	}
	
	/**
	 * Returns the extension including its dot: "a.txt" gives ".txt"; "a." and "abc" give "", and
	 * ".bashrc" gives ".bashrc".
	 */
	public String getExtention(String fileName) {
		String extention = "";
		if(fileName != null && fileName.length() > 0){
			int i = fileName.lastIndexOf('.');
			if(i > -1 && i < fileName.length() - 1)
				extention = fileName.substring(i);
		}
		return extention;
	}
	
	/**
	 * A single static instance, built on first call and shared by every config. Built under the
	 * lock, so that no other thread reads with it before its permissions are set: what it refused
	 * meanwhile (null, while NONE alone stood) stayed refused, since the mapper caches refusals.
	 */
	public synchronized XStream getXstream(){
		// The method lock is per instance, while xs is static; the class lock keeps instances
		// apart from each other as well.
		synchronized (HttpRequestConfig.class) {
		if(xs == null){
			xs = new XStream(new DomDriver()) {
			    protected MapperWrapper wrapMapper(MapperWrapper next) {
			        return new MapperWrapper(next) {
			            // XStream attributes a member to Object when an XML element matches no
			            // field. Such an element is skipped unless its name resolves to a class,
			            // so unknown elements do not abort reading.
			            public boolean shouldSerializeMember(Class type, String fieldName) {
			                try {
								return !(type==Object.class && realClass(fieldName)==null);
							} catch (CannotResolveClassException e) {
								return false;
							}
			            }
			        };
			    }
			};
			// Aliases let the XML use these short element names instead of full class names.
			xs.alias("messageBean", MessageBean.class);
			xs.alias("visitorInfo", TdVisitorInfoForm.class);
			xs.alias("visitorSubInfo", TdVisitorInfoSubForm.class);
			xs.alias("visitorInfoForChange", TdVisitorInfoForChangeForm.class);
			xs.alias("visitorCard", OcVisitorCardForm.class);
			xs.alias("customerInfo", CustomerInfo.class);
			xs.alias("freePhoneRecord", OcFreePhoneRecordForm.class);
			xs.alias("wxDialogInfo", WxVisitorDialogForm.class);
			xs.alias("ecGoodsTrackForm", EcGoodsTrackForm.class);
			xs.alias("ecSysMessageForm", EcSysMessageForm.class);
			xs.alias("sdkVisitorInfo", SdkTdVisitorInfoForm.class);
			xs.alias("sdkVisitorInfoSub", SdkTdVisitorInfoSubForm.class);
			// Default security must come first, since it resets permissions. The wildcard then
			// allows only classes under cn.jalsavel.
			XStream.setupDefaultSecurity(xs);
			xs.allowTypesByWildcard(new String[] { "cn.jalsavel.**" });
		}
		return xs;
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public String getUrlCore() {
		return urlCore;
	}

	public void setUrlCore(String urlCore) {
		this.urlCore = urlCore;
	}

	public String getUrlBs() {
		return urlBs;
	}

	public void setUrlBs(String urlBs) {
		this.urlBs = urlBs;
	}

	public String getUrlSocket() {
		return urlSocket;
	}

	public void setUrlSocket(String urlSocket) {
		this.urlSocket = urlSocket;
	}

	public String getUrlCfs() {
		return urlCfs;
	}

	public void setUrlCfs(String urlCfs) {
		this.urlCfs = urlCfs;
	}
	
	public String getUrlFile() {
		return urlFile;
	}

	public void setUrlFile(String urlFile) {
		this.urlFile = urlFile;
	}

	public String getUrlCoreHis() {
		return urlCoreHis;
	}

	public void setUrlCoreHis(String urlCoreHis) {
		this.urlCoreHis = urlCoreHis;
	}

	public String getN6CoreDomain() {
		return n6CoreDomain;
	}

	public void setN6CoreDomain(String n6CoreDomain) {
		this.n6CoreDomain = n6CoreDomain;
	}
	
	public void setCenterUrl(String centerUrl) {
		this.urlCenter = centerUrl;
	}
	
	/**
	 * Lazily stores a default when unset, so after the first call urlCenter is non-empty.
	 */
	public String getUrlCenter(){
		if(urlCenter == null || "".equals(urlCenter)){
			urlCenter = "https://center.example/";
		}
		return urlCenter;
	}

	public void setUrlRecord(String urlRecord) {
		this.urlRecord  = urlRecord;
	}
	
	public String getUrlRecord() {
		return urlRecord;
	}

}
