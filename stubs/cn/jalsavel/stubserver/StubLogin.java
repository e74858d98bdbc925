/*
 * Stand-in for the vendor's customer-service server: the login's checks, the forced password change, the site change, the version check and the log requests, answered from what
 * it keeps (see StubArea). An account's check is named in the seed (account.<id>.check = captcha,
 * dynamic, password, ukey or wechat); the phone's part of the dynamic code and of the WeChat scan is
 * on the visitor side (/visitor/dynamicCode, /visitor/wxscan), the U-Key is the ET299 stand-in's,
 * which finds none. The stand-in's own side: /login/changeSite (8/105), /login/askLogs (8/104),
 * /login/version (the version cs_update answers).
 */
package cn.jalsavel.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.enums.UserSafeType;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.share.McCustomerSafeInfoForm;

public class StubLogin extends StubArea {

	private static final int CODE_SUCCESS = 8;
	private static final int CODE_REFUSED = 1201;
	/** a captcha is needed / the captcha was wrong */
	private static final int CODE_CAPTCHA = 1260;
	private static final int CODE_CAPTCHA_WRONG = 1261;
	private static final int CODE_DYNAMIC = 1263;
	private static final int CODE_FORCE_PASSWORD = 1269;
	private static final int CODE_UKEY = 1280;
	private static final int CODE_UKEY_WRONG = 1281;
	private static final int CODE_WECHAT = 1290;
	private static final int CODE_WECHAT_WRONG = 1291;

	private final SecureRandom random = new SecureRandom();
	/** marks this area's own call of the core's login, once its check is passed */
	private final String passed = UUID.randomUUID().toString();
	/** the captcha last shown to each computer (its MAC address) */
	private final Map<String, String> captchas = new HashMap<String, String>();
	/** the second-factor checks under way: the check code, the login's fields (and the scan's unionId) */
	private final Map<String, Map<String, String>> pending = new HashMap<String, Map<String, String>>();

	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		if (path.endsWith("/loginNew.do")) {
			return loginNew(req);
		} else if (path.endsWith("/verifyImg.htm")) {
			return captcha(req.params.get("customerMac"));
		} else if (path.endsWith("/loginNewCoreCheckWx.do") || path.endsWith("/loginNewCoreCheckUkey.do")) {
			return serialized(checkSecondFactor(req.params.get("ksCode"), path.endsWith("Wx.do")));
		} else if (path.endsWith("/forceUpdatePWD.do")) {
			return forceUpdatePassword(req);
		} else if (path.equals("/nv2015_userSafeInfo")) {
			// asked while the login still runs, before the client has its keyed paths
			return new KsMessage<Object>(CODE_SUCCESS, key("nv2015_userSafeInfo", req, me));
		} else if (path.equals("/visitor/dynamicCode")) {
			return dynamicCode(state.findAccount(req.params.get("loginName")));
		} else if (path.equals("/visitor/wxscan")) {
			return wxScan(req.params.get("code"), req.params.get("unionId"));
		} else if (path.equals("/login/wxqr")) {
			return qrPage(req.params.get("code"));
		} else if (path.equals("/login/wxstate")) {
			return wxState(req.params.get("code"));
		} else if (path.equals("/login/changeSite")) {
			return changeSite(StubSocket.toInteger(req.params.get("customerId")), StubSocket.toInteger(req.params.get("siteId")));
		} else if (path.equals("/login/askLogs")) {
			Integer customerId = StubSocket.toInteger(req.params.get("customerId"));
			Map<String, Object> content = new HashMap<String, Object>();
			content.put("sendType", req.params.getOrDefault("sendType", "log"));
			content.put("sendDate", req.params.get("sendDate"));
			socket.push(customerId, socket.bean(8, 104, content, customerId));
			return new KsMessage<Object>(socket.isOnline(customerId) ? CODE_SUCCESS : CODE_REFUSED);
		} else if (path.equals("/login/version")) {
			synchronized (state) {
				List<Map<String, String>> versions = state.store("login.version");
				versions.clear();
				versions.add(new LinkedHashMap<String, String>(req.params));
				state.save();
			}
			return new KsMessage<Object>(CODE_SUCCESS, version());
		}
		return NOT_MINE;
	}

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		if ("nv2015_userSafeInfo".equals(key) || "login_nv2015_userSafeInfo".equals(key)) {
			ArrayList<McCustomerSafeInfoForm> infos = new ArrayList<McCustomerSafeInfoForm>();
			synchronized (state) {
				if (me != null && !state.store("login.agreed").contains(me)
						&& !Arrays.asList(state.getSetting("agreed", "").split(",")).contains(String.valueOf(me))) {
					McCustomerSafeInfoForm info = new McCustomerSafeInfoForm();
					info.setSafeType(UserSafeType.NOAGREEMENT);
					info.setSafeInfo("");
					infos.add(info);
				}
			}
			return infos;
		} else if ("accountsafe_acceptAgreement".equals(key)) {
			synchronized (state) {
				List<Integer> agreed = state.store("login.agreed");
				if (me != null && !agreed.contains(me)) {
					agreed.add(me);
				}
				state.save();
			}
			return null;
		} else if ("cs_update".equals(key)) {
			return version();
		}
		return NOT_MINE;
	}

	/** the account's check before the core's own login: NOT_MINE lets the core answer */
	private Object loginNew(StubHttp.Req req) throws Exception {
		PcCustomerInfo account = state.findAccount(req.params.get("loginName"));
		if (account == null || passed.equals(req.params.remove("stubPassed"))) {
			return NOT_MINE;
		}
		String check = state.getSetting("account." + account.getBaseCustomerId() + ".check", "");
		if ("captcha".equals(check)) {
			String code = req.params.get("ksVerifyCode");
			String shown;
			synchronized (captchas) {
				shown = captchas.remove(String.valueOf(req.params.get("customerMac")));
			}
			if (code == null || code.length() == 0) {
				return new KsMessage<Object>(CODE_CAPTCHA);
			}
			return code.equalsIgnoreCase(shown) ? NOT_MINE : new KsMessage<Object>(CODE_CAPTCHA_WRONG);
		}
		// the other checks follow a right password; a wrong one is the core's to refuse
		if (!String.valueOf(req.params.get("password")).equalsIgnoreCase(account.getPassword())) {
			return NOT_MINE;
		}
		Integer me = account.getBaseCustomerId();
		synchronized (state) {
			if ("dynamic".equals(check)) {
				String code = req.params.get("dynamicNumber");
				Map<String, String> kept = find(state.<Map<String, String>>store("login.dynamic"), me);
				return kept != null && code != null && code.equals(kept.get("code")) ? NOT_MINE : new KsMessage<Object>(CODE_DYNAMIC);
			} else if ("password".equals(check)) {
				return state.store("login.passwordChanged").contains(me) ? NOT_MINE : new KsMessage<Object>(CODE_FORCE_PASSWORD);
			}
		}
		if ("ukey".equals(check) || "wechat".equals(check)) {
			boolean wechat = "wechat".equals(check);
			String code = String.valueOf(100000 + random.nextInt(900000));
			Map<String, String> attempt = new HashMap<String, String>(req.params);
			attempt.put("customerId", String.valueOf(me));
			synchronized (pending) {
				pending.put(code, attempt);
			}
			StringBuilder json = new StringBuilder("{\"compId\":\"" + state.getCompId() + "\",\"loginName\":\""
					+ account.getBaseLoginName() + "\"");
			if (wechat) {
				json.append(",\"qrcodePath\":\"" + http.base + "/login/wxqr?code=" + code + "\"");
			} else {
				json.append(",\"uKeyPID\":\"" + state.getSetting("account." + me + ".ukeyPid", "") + "\"");
			}
			HashMap<String, String> bean = new HashMap<String, String>();
			bean.put(wechat ? "wxLoginCheckCode" : "ukeyCode", code);
			bean.put("encode", Base64.getUrlEncoder().withoutPadding()
					.encodeToString(json.append("}").toString().getBytes(StandardCharsets.UTF_8)));
			return new KsMessage<Object>(wechat ? CODE_WECHAT : CODE_UKEY, bean);
		}
		return NOT_MINE;
	}

	private static Map<String, String> find(List<Map<String, String>> list, Integer customerId) {
		for (Map<String, String> one : list) {
			if (String.valueOf(customerId).equals(one.get("customerId"))) {
				return one;
			}
		}
		return null;
	}

	/** a new captcha for this computer, as a PNG image */
	private byte[] captcha(String mac) throws Exception {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(letters.charAt(random.nextInt(letters.length())));
		}
		synchronized (captchas) {
			captchas.put(String.valueOf(mac), code.toString());
		}
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(code.toString(), 18, 29);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** the phone's token: a new dynamic code of the account, kept until the next one */
	private Object dynamicCode(PcCustomerInfo account) {
		if (account == null) {
			return new KsMessage<Object>(CODE_REFUSED);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (state) {
			List<Map<String, String>> codes = state.store("login.dynamic");
			codes.remove(find(codes, account.getBaseCustomerId()));
			Map<String, String> kept = new LinkedHashMap<String, String>();
			kept.put("customerId", String.valueOf(account.getBaseCustomerId()));
			kept.put("code", code);
			codes.add(kept);
			state.save();
		}
		return new KsMessage<Object>(CODE_SUCCESS, code);
	}

	/** the phone scanned the QR code of a WeChat check and confirmed it */
	private Object wxScan(String code, String unionId) {
		synchronized (pending) {
			Map<String, String> attempt = pending.get(code);
			if (attempt == null || unionId == null) {
				return new KsMessage<Object>(CODE_WECHAT_WRONG);
			}
			attempt.put("scannedUnionId", unionId);
		}
		return new KsMessage<Object>(CODE_SUCCESS);
	}

	/** the QR page of the WeChat dialog: asks until the phone confirmed, then tells the dialog by its title (again, until the dialog has it) */
	private String qrPage(String code) {
		return "<html><head><meta charset=\"UTF-8\"><title></title><script>function ask(){var r=new XMLHttpRequest();"
				+ "r.open('GET','/login/wxstate?code=" + code + "');r.onload=function(){if(r.responseText){document.title=r.responseText;}"
				+ "setTimeout(ask,500);};r.send();}</script></head><body onload=\"document.title='unionKey\u00a7LoadComplete';ask();\">"
				+ "<p>WeChat check " + code + ": scan with the phone (/visitor/wxscan?code=" + code + "&amp;unionId=...)</p></body></html>";
	}

	private String wxState(String code) {
		synchronized (pending) {
			Map<String, String> attempt = pending.get(code);
			String unionId = attempt == null ? null : attempt.get("scannedUnionId");
			return unionId == null ? "" : "unionKey\u00a7" + code + "\u00a7"
					+ Base64.getUrlEncoder().withoutPadding().encodeToString(unionId.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The client's answer to a WeChat or U-Key check: its fields, DES-encrypted with the check code;
	 * the login's answer when the scanned WeChat or the key is the account's.
	 */
	private KsMessage<Object> checkSecondFactor(String ksCode, boolean wechat) throws Exception {
		Map<String, String> fields = null;
		Map<String, String> attempt = null;
		synchronized (pending) {
			for (Map.Entry<String, Map<String, String>> one : pending.entrySet()) {
				fields = decrypt(ksCode, one.getKey());
				if (fields != null && fields.containsKey(wechat ? "unionId" : "uKeySN")) {
					attempt = pending.remove(one.getKey());
					break;
				}
			}
		}
		if (attempt == null) {
			return new KsMessage<Object>(wechat ? CODE_WECHAT_WRONG : CODE_UKEY_WRONG);
		}
		String me = attempt.get("customerId");
		boolean right = wechat ? fields.get("unionId").equals(attempt.get("scannedUnionId"))
				&& fields.get("unionId").equals(state.getSetting("account." + me + ".unionId", null))
				: fields.get("uKeySN").equalsIgnoreCase(state.getSetting("account." + me + ".ukeySN", ""));
		return right ? coreLogin(attempt) : new KsMessage<Object>(wechat ? CODE_WECHAT_WRONG : CODE_UKEY_WRONG);
	}

	private static Map<String, String> decrypt(String ksCode, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8))));
			String text = new String(cipher.doFinal(Base64.getUrlDecoder().decode(ksCode)), StandardCharsets.UTF_8);
			Map<String, String> fields = new HashMap<String, String>();
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			return fields;
		} catch (Exception e) {
			return null;
		}
	}

	/** the core's login answer for a login whose check is passed */
	private KsMessage<Object> coreLogin(Map<String, String> attempt) throws Exception {
		StringBuilder form = new StringBuilder("KSRESTYPE=xml&stubPassed=" + passed);
		for (String name : new String[] { "compId", "loginName", "password", "curVersion", "customerMac" }) {
			form.append('&').append(name).append('=').append(URLEncoder.encode(String.valueOf(attempt.get(name)), "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(http.base + "/loginNew.do").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			@SuppressWarnings("unchecked")
			KsMessage<Object> answer = (KsMessage<Object>) StubServer.newXStream().fromXML(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return answer;
		}
	}

	/** the answer the client reads as a Java-serialized object (its request names no KSRESTYPE) */
	private static byte[] serialized(KsMessage<Object> msg) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(msg);
		}
		return bytes.toByteArray();
	}

	/** the forced change: the old password must be right, the new one is kept as its MD5 */
	private KsMessage<Object> forceUpdatePassword(StubHttp.Req req) {
		PcCustomerInfo account = state.findAccount(req.params.get("loginName"));
		String old = req.params.get("oriPassword");
		String password = req.params.get("password");
		if (account == null || old == null || password == null || password.length() == 0
				|| !(old.length() == 32 ? old : DigestUtils.md5Hex(old)).equalsIgnoreCase(account.getPassword())) {
			return new KsMessage<Object>(CODE_REFUSED);
		}
		synchronized (state) {
			account.setPassword(DigestUtils.md5Hex(password));
			List<Integer> changed = state.store("login.passwordChanged");
			if (!changed.contains(account.getBaseCustomerId())) {
				changed.add(account.getBaseCustomerId());
			}
			state.save();
		}
		return new KsMessage<Object>(CODE_SUCCESS);
	}

	/** the agent's site is changed on the server's side: kept (the site of the logins that follow), and the agent is told (8/105) */
	private KsMessage<Object> changeSite(Integer customerId, Integer siteId) {
		if (state.getAccount(customerId) == null || state.getSites().stream().noneMatch(s -> s.getSiteId().equals(siteId))) {
			return new KsMessage<Object>(CODE_REFUSED);
		}
		synchronized (state) {
			List<Map<String, String>> sites = state.store("login.site");
			sites.remove(find(sites, customerId));
			Map<String, String> kept = new LinkedHashMap<String, String>();
			kept.put("customerId", String.valueOf(customerId));
			kept.put("siteId", String.valueOf(siteId));
			sites.add(kept);
			state.save();
		}
		socket.push(customerId, socket.bean(8, 105, String.valueOf(siteId), customerId));
		return new KsMessage<Object>(CODE_SUCCESS);
	}

	/** the newest version: the kept one (/login/version), else the seed's */
	private OnlineCsVersionForm version() {
		Map<String, String> kept;
		synchronized (state) {
			List<Map<String, String>> versions = state.store("login.version");
			kept = versions.isEmpty() ? new HashMap<String, String>() : versions.get(0);
		}
		OnlineCsVersionForm form = new OnlineCsVersionForm();
		form.setVersionName(kept.getOrDefault("versionName", state.getSetting("version.name", "7.09.46")));
		form.setInstallLink(kept.getOrDefault("installLink", state.getSetting("version.installLink", http.base + "/download/install")));
		form.setUpdateLink(kept.getOrDefault("updateLink", state.getSetting("version.updateLink", "")));
		form.setUpdateExeLink(kept.getOrDefault("updateExeLink", state.getSetting("version.updateExeLink", "")));
		form.setUpdateInfo(kept.getOrDefault("updateInfo", state.getSetting("version.updateInfo", "")));
		form.setVersionRespType(2);
		form.setIfUpdateAll(Boolean.FALSE);
		return form;
	}
}
