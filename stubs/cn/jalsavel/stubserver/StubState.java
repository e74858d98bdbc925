/*
 * Stand-in for the vendor's customer-service server: what it keeps. The company, its sites,
 * departments and accounts are seeded from stubs/stubserver.properties on the first start; from
 * then on everything the client and the visitors send (visitors, dialog records, common words,
 * status, the other requests) is kept here and, when a data file is named, saved to it as XML.
 */
package cn.jalsavel.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

import cn.jalsavel.enums.Privileges;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import com.thoughtworks.xstream.XStream;

public class StubState {

	/** status of an agent that is not logged in on the socket (SocketConstant.TYPE_LOGOUT) */
	public static final int STATUS_OFFLINE = 4;

	private Integer compId;
	private String compName;
	private List<McCompanySiteInfoForm> sites = new ArrayList<McCompanySiteInfoForm>();
	private List<McDepartmentInfoForm> depts = new ArrayList<McDepartmentInfoForm>();
	/** the accounts; password holds the MD5 hex the client sends */
	private List<PcCustomerInfo> accounts = new ArrayList<PcCustomerInfo>();
	private Map<Integer, Boolean> rookies = new HashMap<Integer, Boolean>();
	private String[] privileges;
	/** values of the seed file the replies read (remainDay, limits, socket timing, error texts) */
	private Properties settings = new Properties();

	private Map<Long, TdVisitorInfoForm> visitors = new LinkedHashMap<Long, TdVisitorInfoForm>();
	private List<TdDialogRecordForm> records = new ArrayList<TdDialogRecordForm>();
	private List<CcCommonLangTypeForm> langTypes = new ArrayList<CcCommonLangTypeForm>();
	private List<CcCommonLangForm> langs = new ArrayList<CcCommonLangForm>();
	private int langVersion = 1;
	/** the visitor cards, by visitorId */
	Map<String, OcVisitorCardForm> cards = new LinkedHashMap<String, OcVisitorCardForm>();
	/** what the areas keep (StubArea), a list per family */
	private Map<String, List<Object>> stores = new HashMap<String, List<Object>>();
	/** the other requests, by key, the last KEEP_PER_KEY of each */
	private Map<String, List<Map<String, String>>> kept = new HashMap<String, List<Map<String, String>>>();
	private long lastId;

	private transient Map<Integer, String> loginCodes;
	private transient Map<String, Integer> tokens;
	private transient File dataFile;
	private transient XStream xstream;

	private static final int KEEP_PER_KEY = 20;

	public static StubState load(File seed, File data) throws Exception {
		StubState state;
		XStream xstream = StubServer.newXStream();
		if (data != null && data.exists()) {
			Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8);
			try {
				state = (StubState) xstream.fromXML(in);
			} finally {
				in.close();
			}
		} else {
			state = new StubState();
			state.seed(seed);
		}
		if (state.stores == null) {
			state.stores = new HashMap<String, List<Object>>();
		}
		if (state.cards == null) {
			// a data file from before cards were kept
			state.cards = new LinkedHashMap<String, OcVisitorCardForm>();
		}
		state.dataFile = data;
		state.xstream = xstream;
		state.loginCodes = new HashMap<Integer, String>();
		state.tokens = new HashMap<String, Integer>();
		for (PcCustomerInfo account : state.accounts) {
			account.setPCCustomerStatus(STATUS_OFFLINE);
		}
		state.save();
		return state;
	}

	private void seed(File seed) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8);
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		compId = Integer.valueOf(settings.getProperty("compId").trim());
		compName = settings.getProperty("compName", "");
		for (String name : new TreeSet<String>(settings.stringPropertyNames())) {
			String[] part = name.split("\\.");
			if (part.length == 2 && "site".equals(part[0])) {
				McCompanySiteInfoForm site = new McCompanySiteInfoForm();
				site.setSiteId(Integer.valueOf(part[1]));
				site.setSiteName(settings.getProperty(name));
				site.setShortName(settings.getProperty(name));
				site.setIndexNo(sites.size() + 1);
				site.setIsDefault(sites.isEmpty());
				sites.add(site);
			} else if (part.length == 2 && "dept".equals(part[0])) {
				McDepartmentInfoForm dept = new McDepartmentInfoForm();
				dept.setDeptId(Integer.valueOf(part[1]));
				dept.setDeptName(settings.getProperty(name));
				dept.setCompId(compId);
				dept.setIsDefault(depts.isEmpty());
				depts.add(dept);
			} else if (part.length == 3 && "account".equals(part[0]) && "loginName".equals(part[2])) {
				String prefix = "account." + part[1] + ".";
				PcCustomerInfo account = new PcCustomerInfo();
				account.setBaseCustomerId(Integer.valueOf(part[1]));
				account.setBaseCompId(compId);
				account.setBaseLoginName(settings.getProperty(name).trim());
				account.setPassword(DigestUtils.md5Hex(settings.getProperty(prefix + "password", "")));
				account.setBaseNickName(settings.getProperty(prefix + "nickName", account.getBaseLoginName()));
				account.setBaseUserName(settings.getProperty(prefix + "userName", account.getBaseNickName()));
				account.setTagNickName(account.getBaseNickName());
				account.setBaseUserType(Integer.valueOf(settings.getProperty(prefix + "userType", "0")));
				account.setBaseStatus(1);
				String deptId = settings.getProperty(prefix + "deptId");
				if (deptId != null) {
					account.setDeptId(Integer.valueOf(deptId.trim()));
					for (McDepartmentInfoForm dept : depts) {
						if (account.getDeptId().equals(dept.getDeptId())) {
							account.setDeptName(dept.getDeptName());
						}
					}
				}
				accounts.add(account);
			}
		}
		String privs = settings.getProperty("privileges", "").trim();
		if ("*".equals(privs)) {
			List<String> all = new ArrayList<String>();
			for (Privileges p : Privileges.values()) {
				if (p != Privileges.NULL) {
					all.add(p.name());
				}
			}
			privileges = all.toArray(new String[0]);
		} else {
			privileges = split(privs);
		}
		for (McDepartmentInfoForm dept : depts) {
			int n = 0;
			for (PcCustomerInfo account : accounts) {
				if (dept.getDeptId().equals(account.getDeptId())) {
					n++;
				}
			}
			dept.setCsNum(n);
		}
	}

	private static String[] split(String list) {
		List<String> out = new ArrayList<String>();
		for (String one : list.split(",")) {
			if (one.trim().length() > 0) {
				out.add(one.trim());
			}
		}
		return out.toArray(new String[0]);
	}

	/** writes everything kept to the data file, when one is named */
	public synchronized void save() {
		if (dataFile == null) {
			return;
		}
		try {
			File tmp = new File(dataFile.getPath() + ".tmp");
			Files.write(tmp.toPath(), xstream.toXML(this).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), dataFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			System.err.println("stand-in: could not save " + dataFile + ": " + e);
		}
	}

	public synchronized long nextId() {
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return lastId;
	}

	public Integer getCompId() {
		return compId;
	}

	public String getCompName() {
		return compName;
	}

	public String getSetting(String name, String def) {
		return settings.getProperty(name, def).trim();
	}

	public synchronized List<McCompanySiteInfoForm> getSites() {
		return new ArrayList<McCompanySiteInfoForm>(sites);
	}

	public synchronized List<McDepartmentInfoForm> getDepts() {
		return new ArrayList<McDepartmentInfoForm>(depts);
	}

	public String[] getPrivileges() {
		return privileges;
	}

	public synchronized List<PcCustomerInfo> getAccounts() {
		return new ArrayList<PcCustomerInfo>(accounts);
	}

	public synchronized PcCustomerInfo findAccount(String loginName) {
		for (PcCustomerInfo account : accounts) {
			if (account.getBaseLoginName().equalsIgnoreCase(loginName == null ? "" : loginName.trim())) {
				return account;
			}
		}
		return null;
	}

	public synchronized PcCustomerInfo getAccount(Integer customerId) {
		for (PcCustomerInfo account : accounts) {
			if (account.getBaseCustomerId().equals(customerId)) {
				return account;
			}
		}
		return null;
	}

	public synchronized boolean isRookie(Integer customerId) {
		return Boolean.TRUE.equals(rookies.get(customerId));
	}

	public synchronized void setRookie(Integer customerId, boolean rookie) {
		rookies.put(customerId, rookie);
		save();
	}

	/** a new login code for the account; the socket login must bring it back */
	public synchronized String startSession(PcCustomerInfo account) {
		String code = UUID.randomUUID().toString().replace("-", "");
		loginCodes.put(account.getBaseCustomerId(), code);
		account.setLoginCode(code);
		return code;
	}

	public synchronized boolean checkSession(Integer customerId, String loginCode) {
		return loginCode != null && loginCode.equals(loginCodes.get(customerId));
	}

	/** a new access token (session token or JWT) for the account */
	public synchronized String newToken(Integer customerId) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, customerId);
		return token;
	}

	public synchronized Integer tokenOwner(String token) {
		return token == null ? null : tokens.get(token);
	}

	public synchronized void setStatus(Integer customerId, int status) {
		PcCustomerInfo account = getAccount(customerId);
		if (account != null) {
			account.setPCCustomerStatus(status);
		}
	}

	public synchronized void addVisitor(TdVisitorInfoForm visitor) {
		visitors.put(visitor.getRecId(), visitor);
		save();
	}

	public synchronized TdVisitorInfoForm getVisitor(Long recId) {
		return recId == null ? null : visitors.get(recId);
	}

	public synchronized List<TdVisitorInfoForm> getVisitors() {
		return new ArrayList<TdVisitorInfoForm>(visitors.values());
	}

	public synchronized OcVisitorCardForm getCard(String visitorId) {
		return visitorId == null ? null : cards.get(visitorId);
	}

	public synchronized void putCard(OcVisitorCardForm card) {
		cards.put(card.getVisitorId(), card);
		save();
	}

	public synchronized void addRecord(TdDialogRecordForm record) {
		record.setId(nextId());
		if (record.getLocalId() == null) {
			record.setLocalId(record.getId());
		}
		records.add(record);
		save();
	}

	public synchronized List<TdDialogRecordForm> getRecords(Long recId) {
		List<TdDialogRecordForm> out = new ArrayList<TdDialogRecordForm>();
		for (TdDialogRecordForm record : records) {
			if (recId == null || recId.equals(record.getRecId())) {
				out.add(record);
			}
		}
		return out;
	}

	/** the records of visitors the agent served, added within [start, end] (the end's whole second, as the client sends it; a null end: up to now) */
	public synchronized List<TdDialogRecordForm> getRecords(Integer customerId, Date start, Date end) {
		List<TdDialogRecordForm> out = new ArrayList<TdDialogRecordForm>();
		for (TdDialogRecordForm record : records) {
			TdVisitorInfoForm visitor = visitors.get(record.getRecId());
			boolean mine = customerId.equals(record.getCustomerId())
					|| (visitor != null && customerId.equals(visitor.getCurCsId()));
			Date time = record.getAddTime();
			if (mine && time != null && (start == null || !time.before(start)) && (end == null || time.getTime() / 1000 <= end.getTime() / 1000)) {
				out.add(record);
			}
		}
		return out;
	}

	public synchronized List<CcCommonLangTypeForm> getLangTypes() {
		return new ArrayList<CcCommonLangTypeForm>(langTypes);
	}

	public synchronized List<CcCommonLangForm> getLangs() {
		return new ArrayList<CcCommonLangForm>(langs);
	}

	public synchronized int getLangVersion() {
		return langVersion;
	}

	public synchronized void addLangType(CcCommonLangTypeForm type) {
		type.setTypeId((int) (nextId() % 1000000000L));
		langTypes.add(type);
		langsChanged();
	}

	public synchronized void addLang(CcCommonLangForm lang) {
		lang.setId(nextId());
		langs.add(lang);
		langsChanged();
	}

	/** to be called after a kept type or common word was changed in place */
	public synchronized void langsChanged() {
		langVersion++;
		save();
	}

	public synchronized void removeLangType(Integer typeId) {
		for (int i = langTypes.size() - 1; i >= 0; i--) {
			CcCommonLangTypeForm type = langTypes.get(i);
			if (type.getTypeId().equals(typeId) || typeId.equals(type.getPid())) {
				langTypes.remove(i);
				removeLangType(type.getTypeId());
			}
		}
		for (int i = langs.size() - 1; i >= 0; i--) {
			if (typeId.equals(langs.get(i).getTypeId())) {
				langs.remove(i);
			}
		}
		langsChanged();
	}

	public synchronized void removeLang(Long id) {
		for (int i = langs.size() - 1; i >= 0; i--) {
			if (langs.get(i).getId().equals(id)) {
				langs.remove(i);
			}
		}
		langsChanged();
	}

	/**
	 * The kept list of a family (an area's cards, types, records, ...), made empty on first use. The
	 * caller holds this state's lock while it reads or changes the list and calls save() after a change.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> store(String family) {
		List<Object> list = stores.get(family);
		if (list == null) {
			list = new ArrayList<Object>();
			stores.put(family, list);
		}
		return (List<T>) list;
	}

	/** keeps a request that has no handler of its own */
	public synchronized void keep(String key, Map<String, String> params) {
		List<Map<String, String>> list = kept.get(key);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			kept.put(key, list);
		}
		list.add(new LinkedHashMap<String, String>(params));
		if (list.size() > KEEP_PER_KEY) {
			list.remove(0);
		}
		save();
	}
}
