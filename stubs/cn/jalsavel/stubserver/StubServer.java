/*
 * Stand-in for the vendor's customer-service server (its HTTP services and its Netty socket), which
 * can't be had. It listens on 127.0.0.1 only, keeps what the client sends (accounts, sites,
 * visitors, dialogs, records, common words) in memory, optionally saved to a file, and answers
 * from that. The account it starts with comes from stubs/stubserver.properties.
 *
 *   StubServer [--http PORT] [--socket PORT] [--seed FILE] [--data FILE] [--write-ksl FILE URL]
 *
 * The same settings can be given as system properties stub.http, stub.socket, stub.seed and
 * stub.data. --write-ksl writes the client's login address list (config/KSL.dll) with the
 * client's own writer, EncryptGenUtil.xorCopyFile, before the server starts.
 */
package cn.jalsavel.stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeSet;

import cn.jalsavel.cs.util.EncryptGenUtil;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.auth.ClientJwt;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.ec.EcSysMessageForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForChangeForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogSubForm;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.collections.PropertiesConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

public class StubServer {

	/** the client reads its login list as a local one only up to this size (MySetupDao.localLoginSize) */
	private static final int LOCAL_LOGIN_SIZE = 75;

	public static void main(String[] args) throws Exception {
		int httpPort = Integer.getInteger("stub.http", 8080);
		int socketPort = Integer.getInteger("stub.socket", 9090);
		String seed = System.getProperty("stub.seed", "stubs/stubserver.properties");
		String data = System.getProperty("stub.data");
		for (int i = 0; i < args.length; i++) {
			if ("--http".equals(args[i])) {
				httpPort = Integer.parseInt(args[++i]);
			} else if ("--socket".equals(args[i])) {
				socketPort = Integer.parseInt(args[++i]);
			} else if ("--seed".equals(args[i])) {
				seed = args[++i];
			} else if ("--data".equals(args[i])) {
				data = args[++i];
			} else if ("--write-ksl".equals(args[i])) {
				writeKsl(args[i + 1], args[i + 2]);
				i += 2;
			} else {
				throw new IllegalArgumentException("unknown argument: " + args[i]);
			}
		}
		StubState state = StubState.load(new File(seed), data == null ? null : new File(data));
		StubSocket socket = new StubSocket(state, socketPort);
		socket.start();
		StubHttp http = new StubHttp(state, socket, httpPort, socketPort);
		for (StubArea area : new StubArea[] { new StubLogin(), new StubChat(), new StubContext(), new StubCards(),
				new StubHistory(), new StubWords(), new StubSettings(), new StubTools(), new StubMicro(), new StubDirsir() }) {
			http.addArea(area);
			socket.addArea(area);
		}
		http.start();
		System.out.println("stand-in server: http://127.0.0.1:" + httpPort + "  socket 127.0.0.1:" + socketPort
				+ "  company " + state.getCompId());
	}

	/**
	 * Writes the login address list in the format MySetupDao.initHttpLoginUrls reads: one line
	 * "url;name", passed through the client's own writer.
	 */
	static void writeKsl(String file, String url) throws Exception {
		byte[] line = (url + ";stand-in").getBytes(StandardCharsets.UTF_8);
		if (line.length > LOCAL_LOGIN_SIZE) {
			throw new IllegalArgumentException("login address too long for a local list: " + url);
		}
		File plain = File.createTempFile("ksl", ".txt");
		try {
			Files.write(plain.toPath(), line);
			File target = new File(file);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			EncryptGenUtil.xorCopyFile(plain.getPath(), target.getPath());
		} finally {
			plain.delete();
		}
	}

	/**
	 * The XStream the client uses for the socket and the login replies (MainClient): the same
	 * aliases, members of Object only when they name a class, and the permissions of
	 * HttpRequestConfig for what it reads.
	 */
	static XStream newXStream() {
		XStream xstream = new XStream(new DomDriver("UTF-8")) {
			@Override
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new MapperWrapper(next) {
					@SuppressWarnings("rawtypes")
					@Override
					public boolean shouldSerializeMember(Class definedIn, String fieldName) {
						try {
							if (definedIn == Object.class) {
								return this.realClass(fieldName) != null;
							} else {
								return true;
							}
						} catch (CannotResolveClassException cnrce) {
							return false;
						}
					}
				};
			}
		};
		xstream.alias("messageBean", MessageBean.class);
		xstream.alias("visitorInfo", TdVisitorInfoForm.class);
		xstream.alias("visitorSubInfo", TdVisitorInfoSubForm.class);
		xstream.alias("visitorInfoForChange", TdVisitorInfoForChangeForm.class);
		xstream.alias("visitorCard", OcVisitorCardForm.class);
		xstream.alias("customerInfo", CustomerInfo.class);
		xstream.alias("freePhoneRecord", OcFreePhoneRecordForm.class);
		xstream.alias("wxDialogInfo", WxVisitorDialogForm.class);
		xstream.alias("ecGoodsTrackForm", EcGoodsTrackForm.class);
		xstream.alias("ecSysMessageForm", EcSysMessageForm.class);
		xstream.alias("sdkVisitorInfo", SdkTdVisitorInfoForm.class);
		xstream.alias("sdkVisitorInfoSub", SdkTdVisitorInfoSubForm.class);
		xstream.alias("wxVisitorDialogSub", WxVisitorDialogSubForm.class);
		xstream.alias("clientJwt", ClientJwt.class);
		// Properties (csServerPaths) in the format the client reads, without XStream's look at
		// Properties.defaults, which Java 17 refuses
		xstream.registerConverter(new PropertiesConverter() {
			@Override
			public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
				Properties properties = (Properties) source;
				for (String name : new TreeSet<String>(properties.stringPropertyNames())) {
					writer.startNode("property");
					writer.addAttribute("name", name);
					writer.addAttribute("value", properties.getProperty(name));
					writer.endNode();
				}
			}
		});
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "cn.jalsavel.**" });
		return xstream;
	}
}
