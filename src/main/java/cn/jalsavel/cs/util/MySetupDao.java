/*
 * Holds the client's shared settings and its local database routing behind one instance. It loads,
 * reads and saves three PreferenceStore files: the base settings file, a personal settings file
 * for each site and user, and a log-point file for each user. It also gathers the HTTP login
 * addresses from an encoded file or a saved list. It keeps a pool of personal databases and hands
 * one out per visitor or record id in round-robin order, remembering each choice in two maps. When
 * a database write or query fails with a full, locked, malformed or missing-database message, it
 * repairs or swaps the file in a background Job or timer, then replays queued dialog records or
 * re-queries them for a command callback.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.dao.DefaultConfig;
import cn.jalsavel.dao.local.LocalDBTdRecordDao;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.login.LoginPawd;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * The getters that read settings assume the matching init method has run. Base values read an
 * empty store until initBaseConfigValues loads base.ini, and config values need initConfigValue
 * first.
 */
public class MySetupDao{

	/**
	 * Created when the class loads; newInstance returns this same object, so every caller shares
	 * all the stores, lists and maps below.
	 */
	public static MySetupDao instance = new MySetupDao();

	public static MySetupDao newInstance(){
		return instance;
	}
	/**
	 * Backed by base.ini under the root path once initBaseConfigValues has loaded it.
	 */
	private PreferenceStore base = new PreferenceStore();
	/**
	 * Personal settings store; initConfigValue sets its file, and with isBackup true it replaces
	 * this object with a fresh one before loading.
	 */
	private PreferenceStore config = new PreferenceStore();
	//记录日志
	private PreferenceStore recordLog = new PreferenceStore();

	//数据库公司的数据库地址
	private String personDB = "";
	/**
	 * Cached company history database path; getCompanyDB rebuilds it when it is empty, or on every
	 * call while quarter mode is on.
	 */
	private String companyDB = "";
	/**
	 * Lazily filled from the memory service by addTempdb or addTempdbNum; null means it has not
	 * been read yet.
	 */
	private Boolean roRec;

	/**
	 * Clock offset in seconds kept as text; it is static and is cached after the first
	 * getDifferSeconds call.
	 */
	public static String differSeconds; //误差的秒
	/**
	 * A login file longer than this many bytes makes initHttpLoginUrls and isServerLoginUrl prefer
	 * the saved server list.
	 */
	private int localLoginSize = 75; //本地登录地址的大小 
	/**
	 * Static list of login addresses; initHttpLoginUrls only appends to it.
	 */
	private static List<String> lls = new ArrayList<String>(); //登录地址集合
	/**
	 * Index into lls of the address last handed out; getOneHttpLoginUrl avoids repeating it, and
	 * getOneHttpLoginUrl2 and addTrysTime treat it as the current slot.
	 */
	private static int indexNo = 0;
	/**
	 * Failure count per lls index; once an index's count reaches 1, getOneHttpLoginUrl2 moves past
	 * it.
	 */
	private static Map<Integer,Integer> trys = new HashMap<Integer,Integer>(); //登录地址次数
	/**
	 * Created by initVersion from version.ini; it stays null until getVersion is first called, so
	 * updateVersionValue does nothing before then.
	 */
	private PreferenceStore mailsendVersion; //版本信息
	//竞争数据库
	private List<PersonDBManySource> presonDBS = new ArrayList<PersonDBManySource>();

	/**
	 * Fetched lazily from LocalSourceCtrl by most methods that need it. addTempdbNum, addTempdb
	 * and the SQL-error branch of recordQueryErrorHandle read it without that check, so they rely
	 * on an earlier fetch.
	 */
	LocalMemoryService localMemoryService;
	/**
	 * Maps a visitor id to the personal database chosen for that visitor, so all of one visitor's
	 * records go to the same file.
	 */
	private ConcurrentHashMap<String,PersonDBManySource> visitorDbName = new ConcurrentHashMap<String,PersonDBManySource>();

	/**
	 * Maps a record id to a database while the record's visitor id is still unknown;
	 * getPerdonDBMany(Long) moves the entry to visitorDbName once the id appears.
	 */
	private ConcurrentHashMap<Long,PersonDBManySource> recidDbName = new ConcurrentHashMap<Long,PersonDBManySource>();

	/**
	 * Round-robin cursor into presonDBS, read and advanced by getNewDb.
	 */
	int dbNum = 0;

	/**
	 * Loads base.ini, preferring the copy already under the root path.
	 */
	public void initBaseConfigValues() throws Exception{
		initBaseConfigValues(true);
	}

	/**
	 * 导入基本配置信息
	 * @throws Exception
	 */
	public void initBaseConfigValues(boolean isLocal) throws Exception{
		InputStream dbInStm = null;
		String bfn = FileUtil.getRootPath()+"/base.ini";
		File bf = new File(bfn);
		try{
			// A missing root copy, or any non-local call, is refreshed from base.ini in the app
			// config folder before loading.
			if(!bf.exists() || !isLocal){
				FileUtil.copyFile(new File(FileUtil.getAppConfigPath()+"/base.ini"), bf);
			}
			base.setFilename(bfn);
			base.load();
		}catch(Exception e){
			// On any failure the root copy is deleted and the load retried once with isLocal
			// false, which forces a fresh copy. A failure in that retry throws, so there is at
			// most one retry.
			bf.delete();
			if(isLocal){
				initBaseConfigValues(false);
				return;
			}else{
				throw new Exception("严重错误！找不到配置文件，请先卸载程序,然后重新安装后再启动！");
			}
		}finally{
			if(dbInStm != null) dbInStm.close();
		}
	}

	/**
	 * 获取配置文件主数据库信息
	 * @param key
	 * @return
	 */
	public String getBaseConfigValue(String key){
		// Maps null and empty alike to empty, so callers never receive null.
		String blash = base.getString(key);
		if(blash == null || blash.length()<1){
			blash = "";
		}
		return blash;
	}

	/**
	 * A missing key reads as false, the PreferenceStore default for booleans.
	 */
	public boolean getBooleanBaseValue(String key){
		return base.getBoolean(key);
	}

	/**
	 * A missing or non-numeric value reads as 0, the PreferenceStore default for ints.
	 */
	public int getIntBaseValue(String key){
		return base.getInt(key);
	}

	/**
	 * 批量修改基本配置值
	 */
	public void updateBaseValues(Map params){
		// Sets every entry first and then saves the file once. A failed save is only logged,
		// leaving the values changed in memory but not on disk.
		Iterator it = params.keySet().iterator();
		while(it.hasNext()){
			Object key = it.next();
			Object value = params.get(key);
			// Values go through KSUtil.getString, unlike updateConfigValues, which maps null to
			// empty and calls toString.
			base.setValue(key.toString(), KSUtil.getString(value));
			PrintInfoUtil.print("批量更新配置值:["+key+"]:"+value);
		}
		try {
			base.save();
		} catch (IOException e) {
			PrintInfoUtil.print("修改基本配置值",e);
		}
	}

	/**
	 * 修改基本配置值
	 */
	public void saveBaseConfigValue(String key, String value){
		//配置文件值为空值时保留为空，不能设为0
		base.setValue(key, value);
		// Each call rewrites the whole file; updateBaseValues saves once for many keys.
		try {
			base.save();
		} catch (IOException e) {
			PrintInfoUtil.print("修改基本配置值",e);
		}
	}

	/**
	 * 导入个人配置信息
	 */
	public void initConfigValue(Integer siteId, Integer userId){
		// Normal path: keeps the current store object and only loads the new file into it.
		initConfigValue(siteId, userId, false);
	}

	/**
	 * 导入个人配置信息
	 */
	public void initConfigValue(Integer siteId, Integer userId, boolean isBackup){
		try {
			// Locates the personal file for this site and user under the config path through
			// KSStringUtil.getbackupFile.
			File f = KSStringUtil.getbackupFile(FileUtil.getConfigPath()+"/", KSKey.CUSTOMERNAME, siteId, userId, true);
			// A missing, non-regular or zero-length file is treated as absent and rebuilt from the
			// defaults.
			if(!f.exists() || !f.isFile() || f.length() <= 0){
				try {
					FileUtil.createFile(f);
					// createNewPersonalConfigFile also points config at the new file and loads it,
					// so the updateConfigValue call below writes into that new file.
					createNewPersonalConfigFile(f.getAbsolutePath());
					if(localMemoryService == null) localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
					// Only for a newly created file: when both memory-service checks hold, a_dci_v
					// is set to 1. Existing files are left as they are.
					boolean isdirDialog = localMemoryService.isVisitorOnline(Privileges.RE_DIRDIALOG.name())
							&& localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_DIRCHAT.name());
					if (isdirDialog) {
						updateConfigValue("a_dci_v", "1");
					}
				} catch (Exception e) {
					// On failure the partly written file is marked for deletion at JVM exit, and
					// the error is rethrown as ClientException 9003 for the outer catch to log.
					f.deleteOnExit();
					throw new ClientException(9003,e);
				}
			}
			// With isBackup, a fresh store replaces the old one. Loading adds the file's keys to
			// the existing properties, so an old store would keep keys that the file no longer
			// has.
			if (config != null && isBackup) {
				// 再初始化一次，预防config文件被改变，重新加载一次
				config = null;
				config = new PreferenceStore();
			}
			config.setFilename(f.getAbsolutePath());
			config.load();

			String version = "7.09.46";
			if ("3.3.3.20".equals(version) && KSUtil.isEmpty(getStringConfigValue("b_adi"))) {
				updateConfigValue("b_adi", "true");
			}
			// An empty s_robot_msg_p is filled from DefaultConfig and saved, so files written
			// without that key gain its default.
			if(KSUtil.isEmpty(getStringConfigValue("s_robot_msg_p"))){
				//转接机器人提示语为空赋默认值
				Map map=new DefaultConfig().getDefaultValues();
				updateConfigValue("s_robot_msg_p",(String)map.get("s_robot_msg_p"));
			}
		} catch (Exception e) {
			// Every failure is only logged; callers get no signal that loading failed.
			PrintInfoUtil.print("载入个人配置文件出错！",e);
		}
	}

	/**
	 * 创建一个新的个人配置文件
	 * @param fileName
	 * @throws Exception
	 */
	private void createNewPersonalConfigFile(String fileName) throws Exception{
		// Writes the file as key=value lines: first a comment line holding the current date, then
		// each DefaultConfig entry with its value passed through KSUtil.string2Unicode. It then
		// loads config from that file.
		PrintInfoUtil.print("创建新的个人配置文件 fileName:"+fileName);
		FileOutputStream fos = null;
		PrintWriter out = null;
		try {
			fos = new FileOutputStream(fileName);
			out = new PrintWriter(fos);
			out.println("#KS="+new Date().toString());
			Set defaultSet = new DefaultConfig().getDefaultValues().entrySet();
			Iterator it = defaultSet.iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				value = KSUtil.string2Unicode(value, false);
				out.println(key+'='+value);
			}
			out.flush();
			// The file stream is closed through out.close in the finally block, since closing the
			// PrintWriter closes the stream it wraps.
			fos = null;
			config.setFilename(fileName);
			config.load();
		} catch (Exception e) {
			PrintInfoUtil.print("创建新的个人配置文件 fileName:"+fileName);
			throw e;
		} finally{
			if(out != null) out.close();
		}
	}

	/**
	 * 获取配置文件的默认值
	 * @param keys
	 * @return
	 */
	public Map<String,String> getDefault(String[] keys){
		// Keys that DefaultConfig lacks map to null in the result; a new DefaultConfig is built on
		// every call.
		Map<String,String> retValues = new HashMap<String,String>();
		Map<String,String> defaultValues = new DefaultConfig().getDefaultValues();
		for(String key:keys){
			retValues.put(key, defaultValues.get(key));
		}
		return retValues;
	}



	/**
	 * 修改配置值
	 */
	public void updateConfigValue(String key, String value){

		// Null becomes empty before storing, because the Properties behind PreferenceStore cannot
		// hold a null value. Each call saves the whole file.
		if(value==null){
			value = "";
		}
		
		config.setValue(key, value);
		
		saveConfig();
	}

	/**
	 * 批量修改配置值
	 */
	public void updateConfigValues(Map params){
		// Sets all keys first, storing null values as empty text, then saves once.
		Iterator it = params.keySet().iterator();
		while(it.hasNext()){
			Object key = it.next();
			Object value = params.get(key);
			if(value == null) value = "";
			config.setValue(key.toString(), value.toString());
		}
		saveConfig();
	}

	/**
	 * 获取配置文件的值
	 * @param key
	 * @return
	 */
	public String getStringConfigValue(String key){
		// Never returns null; a missing key gives an empty string.
		String clash = config.getString(key);

		if(clash == null){
			clash = "";
		}

		return clash;
	}
	
	/**
	 * 客代获取配置文件的值
	 * @param key
	 * @return
	 */
	public String getWebStringConfigValue(String key){
		// Only for key a_market_e: when isVisitorBlocked(AF_WEB2016) is true, "true" is returned
		// without reading the file. Every other key is read exactly as getStringConfigValue reads
		// it.
		if("a_market_e".equals(key)){
			if(localMemoryService == null) localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
			boolean flag = localMemoryService.isVisitorBlocked(IncrementServices.AF_WEB2016.name()); //客代2016分权益
			if(flag){
				return "true";
			}
		}
		String clash = config.getString(key);

		if(clash == null){
			clash = "";
		}

		return clash;
	}
	
	
	/**
	 * 判断配置文件是否包含某个key
	 * @param key
	 * @return
	 */
	public boolean configContains(String key){
		return config.contains(key);
	}
	
	/**
	 * 获取配置文件的值，可能为null
	 * @param key
	 * @return
	 */
	public Integer getIntegerConfigValue(String key){
		// A blank or missing value gives null rather than 0, so callers can tell an unset key from
		// zero; any other text goes through KSUtil.getInteger.
		String value = config.getString(key);
		if(StringUtils.isBlank(value)) return null;
		
		Integer clash = KSUtil.getInteger(value);
		return clash;
	}

	/**
	 * 获取布尔型配置值
	 * @param key
	 * @return
	 */
	public boolean getBooleanConfigValue(String key){
		// A missing key reads as false.
		return config.getBoolean(key);
	}

	/**
	 * 保存配置文件
	 * @return
	 */
	private boolean saveConfig() {
		// Returns false on an I/O failure and logs it as ClientException 9600; the in-memory
		// values stay changed.
		try {
			config.save();
			return true;
		} catch (IOException e) {
			PrintInfoUtil.print(e);
			PrintInfoUtil.print("保存配置文件",new ClientException(9600,e));
			return false;
		}
	}

	/**
	 * 获取配置文件的值
	 * @param key
	 * @return
	 */
	public int getIntConfigValue(String key){
		// Any exception is swallowed and 0 returned, so 0 can mean zero, missing or unreadable.
		int i = 0;
		try {
			i = config.getInt(key);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * 初始化所有客服端登录地址
	 */
	public void initHttpLoginUrls(){
		// Picks the login file through exchangeLoginConfigInfo. If the file is larger than
		// localLoginSize bytes and the saved list under KS.MICROLOGINNAME has entries, that list
		// is used. Otherwise the file itself is decoded.
		try {
			String file = exchangeLoginConfigInfo(); 
			PrintInfoUtil.print("file1: "+file);
			File f = new File(file);
			if(f.length()>localLoginSize){
				List<String> loginList = getFileData(KS.MICROLOGINNAME);
				if(loginList!=null && loginList.size()>0){
					lls.addAll(loginList);
					return;
				}
			}
			// Decoded with EncryptGenUtil.xorReadFile and split on the platform line separator.
			String loginUrls = EncryptGenUtil.xorReadFile(file);
			String[] loginUrlArry = loginUrls.split(System.getProperty("line.separator","\n"));
			for(String loginUrl:loginUrlArry){
				loginUrl = loginUrl.substring(0, loginUrl.indexOf(";"));
				if(KSUtil.isNotEmpty(loginUrl) && (loginUrl.startsWith("http://") || loginUrl.startsWith("https://"))){
					lls.add(loginUrl);
				}
			}
			PrintInfoUtil.print("初始化客服端http登录地址 成功："+lls);
		} catch (Exception e) {
			PrintInfoUtil.print("加载客服端http登录地址",new ClientException(e));
		}
	}

	/**
	 * 获取是本地登录还是服务器登录
	 */
	public boolean isServerLoginUrl(){
		// Applies the same size test as initHttpLoginUrls. A missing file has length 0 and so
		// gives false, and any exception also gives false.
		try {
			String file = exchangeLoginConfigInfo(); 
			PrintInfoUtil.print("file2: "+file);
			File f = new File(file);
			if(f.length()>localLoginSize){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("true 是登录本地址",e);
			return false;
		}
	}

	/**
	 * 切换登录信息
	 * @return
	 */
	private String exchangeLoginConfigInfo() {
		String fileName= null;
		String a_lci = getBaseConfigValue("a_lci");
		// KSLlocal.dll is chosen only when base key a_lci equals "local" and KS.isconoleShow is
		// set; every other case uses KSL.dll.
		if(KSUtil.isNotEmpty(a_lci) && "local".equals(a_lci) && KS.isconoleShow){
			fileName = FileUtil.getAppConfigPath()+"/KSLlocal.dll";	
		}else{
			//正常登录
			fileName = FileUtil.getAppConfigPath()+"/KSL.dll";
		}
		return fileName;
	}
	

	/*
	 * 保存服务器返回的登录信息
	 * @param microLoginUrls 
	 */
	public void saveFileData(final List<String> microLoginUrls,final String name){
		// Runs as an Eclipse Job, so this call returns before the file is written, and an
		// immediate getFileData may still read the old content.
		Job job = new Job("saveFileData"){
			@Override
			protected IStatus run(IProgressMonitor monitor){
				try{
					String filePath = FileUtil.getFilePath()+name;
					File file = new File(filePath);
					if(file.exists()){
						//文件超过200K删除创建新的
						if(file.length()/1024>200 || microLoginUrls==null || microLoginUrls.size()<1){
							file.delete();
							file.createNewFile();
						}
					}else{
						file.getParentFile().mkdirs();
					}
					// The ObjectOutputStream constructor writes a stream header even when nothing
					// follows. A null list therefore leaves a header-only file, which getFileData
					// reads as EOF and answers with null.
					FileOutputStream outputFile = new FileOutputStream(filePath);
					ObjectOutputStream out = new ObjectOutputStream(outputFile);
					if(microLoginUrls!=null){
						// Each address is encrypted on its own with LoginPawd, and the resulting
						// ArrayList is serialized as a single object.
						LoginPawd pawd = new LoginPawd();
						List<String> loginUrls = new ArrayList<String>();
						for(String url:microLoginUrls){
							String k =  pawd.encrypt(url);
							loginUrls.add(k);
						}
						out.writeObject(loginUrls);
					}
					if(outputFile!=null)outputFile.close();
					if(out!=null)out.close();
				}catch(Exception e){
					PrintInfoUtil.print("保存地址信息",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 获取保存的微服务地址信息
	 * @return
	 */
	public List<String> getFileData(String name){
		// Reads the list that saveFileData serialized and decrypts each entry with LoginPawd.
		// Returns null when the file ends early or the stored object is null.
		List<String> list = null;
		String filePath = FileUtil.getFilePath()+name;
		FileInputStream inputFile = null;
		ObjectInputStream in =  null;
		try{
			FileUtil.createFile(filePath);
			inputFile = new FileInputStream(filePath);
			in = new ObjectInputStream(inputFile);
			List<String> loginUrls = (List<String>)in.readObject();
			if(loginUrls!=null){
				LoginPawd pawd = new LoginPawd();
				list = new ArrayList<String>();
				for(String url:loginUrls){
					String k = pawd.decrypt(url);
					list.add(k);
				}
			}
		}catch(EOFException e){
			//文件为空 异常暂不处理
		}catch(Exception e){
			// Any other failure, such as a corrupt stream, closes both streams, deletes the file
			// so the next save starts clean, and returns null.
			try {
				if(inputFile!=null){inputFile.close();inputFile = null;}
				if(in!=null){in.close();in = null;}
			} catch (IOException e1) {
			}
			File del = new File(filePath);
			if(del.exists()) del.delete();
			PrintInfoUtil.print("获得地址信息",e);
		}finally{
			try {
				if(inputFile!=null)inputFile.close();
				if(in!=null)in.close();
			} catch (IOException e) {
			}
		}
		return list;
	}

	/**
	 * 获取中随机获取一个客服端http登录地址
	 */
	public String getOneHttpLoginUrl(){
		String url = null;
		try {
			url = KSFastestUrl.newInstance().getFastUrl();
			if(url!=null && !"".equals(url) && url.contains("http://")){
				//main网址正常不走原有url
			}else{
				int size = lls.size();
				// Math.random() lies in [0,1), so with size 3 the index is 0, 1 or 2. With size 0
				// the index is 0 and url stays null.
				int i = (int)(Math.random()*size);
				while(i==indexNo && size>1){
					i = (int)(Math.random()*size);
				}
				indexNo = i;
				if(size>0){
					url = lls.get(i);
				}
			}
			PrintInfoUtil.print("获取一个客服端http登录地址 成功："+url);
		} catch (Exception e) {
			PrintInfoUtil.print("获取一个客服端http登录地址",new ClientException(e));
		}
		return url;
	}

	public List<String> getLls() {
		return lls;
	}
	
	/**
	 * 获取中随机获取一个客服端http登录地址2
	 */
	public String getOneHttpLoginUrl2(){
		// Unlike getOneHttpLoginUrl, this skips the fastest URL whenever KS.isconoleShow is set,
		// and its fallback walks lls in order instead of at random.
		String url = null;
		try {
			url = KSFastestUrl.newInstance().getFastUrl();
			if(url!=null && !"".equals(url) && url.contains("http://") && !KS.isconoleShow){
				//main网址正常不走原有url
			}else{
				int size = lls.size();
				//根据次数来增加下标
				if(KSUtil.getInt(trys.get(indexNo))>=1 && size>1){
					indexNo++;
				}
				if(indexNo>= size){
					indexNo=0;
				}
				PrintInfoUtil.print("获取一个客服端http登录地址2 indexNo："+indexNo);
				if(size>0){
					url = lls.get(indexNo);
				}
			}
			PrintInfoUtil.print("获取一个客服端http登录地址2 成功："+url);
		} catch (Exception e) {
			PrintInfoUtil.print("获取一个客服端http登录地址2",new ClientException(e));
		}
		return url;
	}

	/**
	 * 获取第一个客服端http登录地址
	 */
	public String getFistHttpLoginUrl(){
		// Throws IndexOutOfBoundsException when no address has been loaded; getOneHttpLoginUrlSize
		// tells whether any exist.
		return lls.get(0);
	}

	/**
	 * 获取客服端http登录地址的大小
	 */
	public int getOneHttpLoginUrlSize(){
		if(lls==null) return 0;
		return lls.size();
	}

	/**
	 * 增加重试次数
	 */
	public void addTrysTime() {
		// Counts one more failure for the current indexNo, which getOneHttpLoginUrl2 reads to
		// decide when to advance.
		int a = (KSUtil.getInt(trys.get(indexNo)))+1;
		trys.put(indexNo, a);
	}

	/**
	 * 验证http登录地址是否正确
	 * @return true 正确 false不正确
	 */
	public boolean checkLastHttpLoginUrl(String url){
		// A null or empty url, or an empty list, gives false; otherwise the url must exactly equal
		// one lls entry.
		if(url==null || "".equals(url) || lls==null || lls.size()==0) return false;
		boolean flag = false;
		try {
			Iterator<String> it = lls.iterator();
			while(it.hasNext()){
				String u = it.next();
				if(url.equals(u)){
					flag = true;
					break;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("验证最后一个http登录地址是否正确",new ClientException(e));
		}
		return flag;
	}

	/**
	 * 获取版本号
	 * @return
	 */
	public String getVersion(String irefName) {
		// Reloads version.ini from disk on every call through initVersion, then reads irefName;
		// the result stays empty when the store could not be created.
		String version = "";
		initVersion();
		if(mailsendVersion!=null){
			PrintInfoUtil.print("--111version: " + mailsendVersion.getString(irefName));
			version = mailsendVersion.getString(irefName);
		}
		return version;
	}

	/**
	 * 保存版本信息
	 * @param version
	 */
	public void updateVersionValue(String irefName, String version){
		// Null or empty versions are ignored, so a blank value never overwrites a stored one. A
		// failed save goes to ErrorUtil.sendLog as ClientException 9600.
		if(version==null || KSUtil.isEmpty(version)){
			return;
		}
		if(mailsendVersion!=null){
			mailsendVersion.setValue(irefName, version);
			try {
				mailsendVersion.save();
			}catch (IOException e) {
				PrintInfoUtil.print(e);
				ErrorUtil.sendLog("更新指定版本",new ClientException(9600,e));
			}
		}
	}

	/**
	 * 初始化版本信息
	 */
	private void initVersion(){
		try {
			String fn = FileUtil.getAppPath()+"/version.ini";
			// On the first call, creates the file and its parent folders if they are missing, then
			// builds the store. Later calls only reset the file name. load runs every time, so
			// changes made on disk are picked up.
			if(mailsendVersion==null){
				File file = new File(fn);
				PrintInfoUtil.print("--111version: " + fn + "  "+file.exists());
				if(file.exists()){
					mailsendVersion = new PreferenceStore(fn);
				}else{
					//创建文件
					file.getParentFile().mkdirs();
					file.createNewFile();
					mailsendVersion = new PreferenceStore(fn);
				}
			}else{
				mailsendVersion.setFilename(fn);
			}
			if(mailsendVersion!=null){
				mailsendVersion.load();
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}

	/**
	 * Builds <DB path>/<siteId>/<siteId><historyName>; for example, site 12 without quarter mode
	 * gives .../12/12_HIS.cdb.
	 */
	public String getCompanyDB(BaseCustInfoForm custInfo){
		if(KSUtil.isEmpty(companyDB) || getIsSeason()){
			Integer siteId = custInfo.getBaseCompId();
			companyDB = FileUtil.getDBPath()+"/" + siteId + "/"+siteId +getHistoryName();

			File dbc = new File(companyDB);
			// A missing or empty file is seeded by copying DBCOMPANY.dll from the app config
			// folder. A copy failure is ignored and the path is still returned.
			if(!dbc.exists() || dbc.length()<1){
				String personSource = FileUtil.getAppConfigPath()+"/DBCOMPANY.dll";
				File sourcefile1 = new File(personSource);
				try{
					FileUtil.copyFile(sourcefile1, dbc);
				}catch(Exception ex1){
				}
			}
		}
		return companyDB;
	}

	public String getcomPanyPath(){
		return companyDB;
	}

	public String getSqlitePath(BaseCustInfoForm custInfo){
		Integer siteId = custInfo.getBaseCompId();
		// Uses the same naming as getCompanyDB, but as a relative path that is neither created nor
		// cached.
		return "db/" +siteId+"/"+siteId +getHistoryName();
	}

	public void setCompanyDB(String companyDB) {
		// Clearing the stored history range makes getHistoryName use the quarter of the system
		// date.
		bHistoryDate = null;
		eHistoryTime = null;
		this.companyDB = companyDB;
	}

	public PersonDBManySource setPersonDBS(String path) {
		return setPersonDBS(null,path);
	}

	/**
	 * Registers either a new PersonDBManySource for path, or an existing one being put back after
	 * repair. Duplicates are not checked, so adding the same source twice makes getNewDb pick it
	 * twice per cycle.
	 */
	public synchronized PersonDBManySource setPersonDBS(PersonDBManySource dbName,String path) {
		PersonDBManySource pers = null;
		if(presonDBS!=null){
			if(dbName==null){
				pers = new PersonDBManySource(path);
			}else{
				//重新加入已有的库
				pers = dbName;
			}
			presonDBS.add(pers);
		}
		return pers;
	}

	/**
	 * Removal only takes the source out of rotation for new assignments; entries already in
	 * visitorDbName and recidDbName still point at it.
	 */
	public synchronized void delPersonDBS(PersonDBManySource pers) {
		if(presonDBS!=null && pers !=null){
			presonDBS.remove(pers);
		}
	}

	/**
	 * Gets the visitor id for the record from the memory service, falling back to
	 * getVisitorInfoOrCreate(recId, false). With no visitor id, the record keeps a database in
	 * recidDbName. Once the id is known, that database moves to visitorDbName so later lookups by
	 * visitor land on the same file.
	 */
	public synchronized PersonDBManySource getPerdonDBMany(Long recId) throws  SQLException, ClassNotFoundException {
		if(localMemoryService == null) localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();			
		String visitorId = localMemoryService.getVisitorIdByKey(recId);
		if(KSUtil.isEmpty(visitorId)){
			TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfoOrCreate(recId,false);
			if(tdVisitorInfoForm!=null){
				visitorId = tdVisitorInfoForm.getVisitorId();
			}
		}
		
		if(KSUtil.isEmpty(visitorId)){
			PersonDBManySource person = recidDbName.get(recId);
			if(person == null ){
				person = getNewDb();
				recidDbName.put(recId, person);
			}
			return person;
		}else{
			PersonDBManySource person = recidDbName.remove(recId);
			if( person != null){
				visitorDbName.put(visitorId, person);
				return person;
			}else{
				// No database was parked under the record id, so the visitor's own assignment is
				// used, or a new one is created for it.
				return getPerdonDBMany(visitorId);
			}
		}
	}

	private Object dbsYnchronization = new Object();
	/**
	 * Returns the database remembered for the visitor, or takes the next one from getNewDb and
	 * remembers it. With an empty pool getNewDb returns null, and ConcurrentHashMap.put then
	 * throws NullPointerException.
	 */
	public synchronized PersonDBManySource getPerdonDBMany(String visitorId) throws  SQLException, ClassNotFoundException {
		PersonDBManySource person = visitorDbName.get(visitorId);
		if(person ==null){
			synchronized (dbsYnchronization) {
				if(person ==null){
					person = getNewDb();
					visitorDbName.put(visitorId, person);
				}
			}
		}
		return person;
	}

	/**
	 * Returns presonDBS[dbNum] and advances the cursor, wrapping it when out of range, so with
	 * three sources the picks go 0, 1, 2, 0. A null slot recurses to the next one, and an empty
	 * pool returns null at once. If an exception leaves pdb null, the pick restarts at index 0.
	 */
	private synchronized PersonDBManySource  getNewDb() {
		PersonDBManySource pdb = null;
		try{
			if(presonDBS.size()<1){
				return null;
			}
			if(dbNum < 0){
				dbNum = presonDBS.size()-1;
			}
			if(dbNum > presonDBS.size()-1){
				dbNum = 0;
			}
			pdb = presonDBS.get(dbNum);

			dbNum++;
			if(pdb==null){
				pdb =getNewDb();
			}

		}catch(Throwable t){
			PrintInfoUtil.print("取得db ",t);
		}
		if(pdb ==null){
			dbNum =0;
			pdb = presonDBS.get(dbNum);
			dbNum++;
		}
		return pdb;
	}

	/**
	 * Opens a connection on the database chosen for this record; code in this class hands such
	 * connections back through closeConnection on the same source.
	 */
	public Connection getPerdonDBManySource(Long recId) throws SQLException, ClassNotFoundException {
		return getPerdonDBMany(recId).getConnection();
	}

	public Connection getPerdonDBManySource(String visitorId) throws SQLException, ClassNotFoundException {
		return getPerdonDBMany(visitorId).getConnection();
	}

	/**
	 * Returns the first pooled source, not a JDBC connection, and throws when the pool is empty.
	 */
	public PersonDBManySource getConnection() {
		return presonDBS.get(0);
	}

	//语言
	public String getLanguage() {
		//取得数据里的值，还是本地文件的值
		String clash = getBaseConfigValue("LANGUAGE");
		// getBaseConfigValue never returns null, so only the empty check matters. An unset
		// language is saved as Chinese so that later reads find it.
		if(clash == null || "".equals(clash)){
			clash=LanguageType.CHINESE.getValue();
			saveBaseConfigValue("LANGUAGE", clash);
		}
		return clash;
	}


	public List<PersonDBManySource> getPresonDBS() {
		return presonDBS;
	}

	/**
	 * Created by the first saveTdRecord call; getTdRecordFroms returns null before that.
	 */
	private List<TdDialogRecordForm> tdRecordFroms = null;
	/**
	 * 保存未成功对实记录
	 * @param record
	 */
	public void saveTdRecord(TdDialogRecordForm record){
		if(tdRecordFroms==null){
			tdRecordFroms = new ArrayList<TdDialogRecordForm>();
		}
		tdRecordFroms.add(record);
	}

	public List<TdDialogRecordForm> getTdRecordFroms() {
		return tdRecordFroms;
	}

	/**
	 * 返回值为true即表示离线原因，否则不表示
	 * 
	 * 离线时同事提醒默认为true
	 */
	public boolean getOfflineColleague() {
		// An unset a_dr_offile counts as true; only a value that KSUtil.isTrue rejects gives
		// false.
		String sColleague = getStringConfigValue("a_dr_offile");
		if(KSUtil.isEmpty(sColleague) || KSUtil.isTrue(sColleague)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 返回值为true即表示离开原因，否则不表示
	 * 
	 * 离开原因时提醒默认显示
	 * @return
	 */
	public boolean getDepartureTime() {
		// Same rule as getOfflineColleague, applied to key a_deptime.
		String sColleague = getStringConfigValue("a_deptime");
		if(KSUtil.isEmpty(sColleague) || KSUtil.isTrue(sColleague)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Resolves the company database path first, and only if that file exists creates index
	 * OC_SITEANDCURENTERTIME on OC_HDVISITORINFO(siteId, curEnterTime) in a background Job. Once
	 * the index exists, the CREATE fails and that error is swallowed, so repeated calls leave the
	 * table as it is.
	 */
	public void checkTableStructure(BaseCustInfoForm custInfo){
		if (custInfo == null) {
			return;
		}
		
		getCompanyDB(custInfo);
		PrintInfoUtil.print("创建公司数据库文件！file:"+companyDB);
		
		File companyDbFile = new File(companyDB);
		if (!companyDbFile.exists()){
			return;
		}
		
		Job job = new Job("indexDB"){
			@Override
			protected IStatus run(IProgressMonitor monitor){
				Connection con = null;
				try {
					con = CompanyDBSource.getCompanyConnection();
					Statement st = con.createStatement();
					String tableName = "OC_HDVISITORINFO";
					try{
						//针对条件构建的索引
						String indexName = "OC_SITEANDCURENTERTIME";
						st.executeUpdate("CREATE INDEX "+indexName+" ON "+tableName+" ([siteId],[curEnterTime]) ");
						PrintInfoUtil.printTask("表【"+tableName+"】索引【"+indexName+"】创建成功");
					} catch (Exception e) {
					}
				} catch (Exception e) {
				}
				if (con != null) {
					CompanyDBSource.closeCompanyConnection(con);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	//盘剩余空间大小(kb)
	public long driverDisplaySize(){
		// Free space in KB on the volume of the root path; returns 5120 if reading it throws.
		long size = 5120L;
		try {
			String rootPath = FileUtil.getRootPath();
			size = new File(rootPath).getUsableSpace()/1024;
		} catch (Throwable e) {
			PrintInfoUtil.print("盘剩余空间大小 kb",e);
		} 
		return size;
	}

	public void driverDislayFaull(Shell shell){
		driverDislayFaull(shell,false);
	}

	public void driverDislayFaull(Shell shell,boolean checkFreeSpace){
		if(shell==null) return;

		// Acts only with checkFreeSpace set and under 2000 KB free. The first letter of the root
		// path, upper-cased, names the drive in the message, so "c:/app" gives "C". dialogCount
		// lets only one prompt show, and restartAuto runs whether or not the prompt was shown.
		if(checkFreeSpace && driverDisplaySize()<2000){
			String rootPath = FileUtil.getRootPath().substring(0, 1).toUpperCase();
			if(NumberUtils.isEqualsInt(KSPromptDialog.dialogCount, 0)){
				KSPromptDialog.dialogCount=1;
				KSPromptDialog.showErrorMessageDefault(shell, KSUtil.getPromptingString(Messages.main_nodiskspace,rootPath,rootPath));
			}
			MainCtrl.getInstance().restartAuto();
		}
	}

	/**
	 * Records waiting to be written again after a database error; guarded by its own monitor and
	 * drained by the timer task.
	 */
	private LinkedList<TdDialogRecordForm> recordFroms = new LinkedList<TdDialogRecordForm>();
	private Timer visitorTimer ;
	/**
	 * The single replay task; null means no task is scheduled.
	 */
	private TimerTask toTask;
	/**
	 * Set while a malformed-database rebuild runs, so a second such error does not start another;
	 * the rebuild's finally block clears it.
	 */
	private boolean isDumpDb;
	private List<OcVisitorCardForm> crds;
	//数据库满、数据库文件锁定，存储到新库
	public void databaseErrorHandle(final PersonDBManySource dbName,Connection getConnection,final LocalDBTdRecordDao tdRecordDao,TdDialogRecordForm tdRecord,Exception e){
		if(dbName==null || e==null){
			return; 
		}
		if(visitorTimer==null){
			// The timer must exist before runSaveRecordTask purges or schedules on it.
			visitorTimer = KSUtil.getVisitorTime();
		}
		if(tdRecord!=null){
			synchronized(recordFroms){
				recordFroms.add(tdRecord);
			}
		}
		String message = e.getMessage();
		// No replay starts in this branch; the queued record waits until a later branch calls
		// runSaveRecordTask.
		if(message!=null && message.contains("Insertion failed because database is full")){
			final String rootPath = FileUtil.getRootPath().substring(0, 1).toUpperCase();
			if(NumberUtils.isEqualsInt(KSPromptDialog.dialogCount, 0)){
				KSPromptDialog.dialogCount=1;
				KSPromptDialog.showErrorShort(MainCtrl.getInstance().getMainShell(), KSUtil.getPromptingString(Messages.main_sqlitediskspace,rootPath));
			}
		}else if(message!=null && message.contains("The database disk image is malformed")){
			//数据库损坏
			if(this.isDumpDb){
				return ;
			}else{
				this.isDumpDb = true;
			}
			dbName.closeConnection(getConnection);
			// The temporary target is removed, or its folder created, before the Job runs, so the
			// dump is written into a new, empty file.
			final String newPersonPath = FileUtil.getDBPath()+"/tmpl/new.db";
			File newPersonPathes = new File(newPersonPath);
			if(!newPersonPathes.exists()){
				newPersonPathes.getParentFile().mkdirs();
			}else{
				newPersonPathes.delete();
			}

			Job historyLibrary = new Job("HistoryLibrary"){
				@Override
				protected IStatus run(IProgressMonitor monitor){
					try{
						String from = "";
						Runtime run = Runtime.getRuntime();

						//命令是可以更改的 ,现在文件存放 当前的新库，path
						from = dbName.getPath();

						//修复后删除 出错误的库
						delPersonDBS(dbName);
						// The command runs in the root folder so the relative database paths
						// resolve there.
						File dirfile = new File(FileUtil.getRootPath());
						// Cuts everything up to and including the fixed folder name and the
						// separator after it, turning X/<folder>/db/1/a.pdb into db/1/a.pdb.
						String des1= from.substring(from.indexOf("JalsaVelDataNew")+"JalsaVelDataNew".length()+1);
						// Through cmd, pipes the sqlite3 .dump of the damaged file into a second
						// sqlite3 that writes db\tmpl\new.db.
						Process p = run.exec("cmd /c  echo .dump | sqlite3 \""+des1+"\" | sqlite3  \""+"db\\tmpl\\new.db"+"\"",null,dirfile);
						try {
							// stdout and stdin are closed and stderr is read to its end, so the
							// copy below waits until the pipeline has closed its error stream.
							p.getInputStream().close();
							p.getOutputStream().close();
							InputStream errins = p.getErrorStream();
							byte[] b = new byte[1024];
							while(errins.read(b)>0){
							}
							errins.close();
						} catch (Exception e1) {
							PrintInfoUtil.print(e1);
						}
						
						//保存新的库
						String desPath = dbName.getPath();
						// The rebuilt file overwrites the original path, the same source object
						// rejoins the pool, and the queue is replayed.
						FileUtil.copyFile(new File(newPersonPath), new File(desPath));
						setPersonDBS(dbName, desPath);
						//重新存储原记录
						runSaveRecordTask(tdRecordDao);
					}catch(Exception e){
						PrintInfoUtil.print(e );
					}finally{
					    // Cleared even after a failure, so a later malformed error can start a new
					    // rebuild.
					    isDumpDb = false;
					}
					return Status.OK_STATUS;
				}
			};
			historyLibrary.schedule();
		} else if (message != null
				&& message.contains("The database file is locked")) {
			// This branch reads tdRecord directly, so it expects a record to have been passed in.
			Long recId = tdRecord.getRecId();
			if(localMemoryService == null) localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
			TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfoOrCreate(recId,false);
			boolean flag =	false;
			if(tdVisitorInfoForm!=null){
				String id = tdVisitorInfoForm.getVisitorId();
				// If the visitor has no database yet, the record is saved into a newly created one
				// from addTempdb, and no replay is started unless addTempdb throws. If the visitor
				// already has a database, only personNum grows. A missing visitor, or a failure,
				// falls through to the replay.
				PersonDBManySource person = visitorDbName.get(id);
				if(person==null ){
					try {
						flag = true;
						LocalDBService dbserver = addTempdb(); 
						if(dbserver!=null){
							dbserver.saveTempRecord(tdRecord);
						}
					} catch (Throwable t) {
						flag = false;
						PrintInfoUtil.print("临时对话记录的处理 ,新加数据库",t );
					}
				}else{
					addTempdbNum();
				}
			}

			if(!flag){
				//存储到新库
				runSaveRecordTask(tdRecordDao);
			}
		} else if (message != null && message.contains("SQL error or missing database")) {
			try{
				//换库
				dbName.closeConnection(dbName.getConnection());
				String newPath = dbName.getPath();
				delPersonDBS(dbName);
				String personSource = FileUtil.getAppConfigPath()+"/DBPERSON.dll";
				FileUtil.copyFile(new File(personSource), new File(newPath));
				setPersonDBS(dbName, newPath);
				runSaveRecordTask(tdRecordDao);
			}catch(Exception ex1){
				PrintInfoUtil.print("查询临时记录出错SQL error or missing database ！", ex1);
			}
		}
	}

	private void addTempdbNum(){
		try {
			// Reads roRec once, then bumps base key personNum: unset or below 1 becomes 1,
			// anything else adds 1, so 3 becomes 4.
			if(roRec==null){
				roRec = localMemoryService.isVisitorBlocked(IncrementServices.AF_RO_REC.name());
			}
			int personNum = KSUtil.getInt(getBaseConfigValue("personNum"));
			if (personNum < 1) {
				personNum = 1;
			} else {
				personNum++;
			}
			saveBaseConfigValue("personNum", String.valueOf(personNum));
		}catch (Exception t) {
			PrintInfoUtil.print("只加数据库量", t);
		}
	}

	/**
	 * Acts only when roRec is true: bumps personNum as addTempdbNum does, then creates a personal
	 * database named (customerId+1100)_<personNum>CS.pdb, so customer 5 with count 2 gives
	 * 1105_2CS.pdb. Otherwise it returns null and creates nothing.
	 */
	private LocalDBService addTempdb() throws Throwable {
		if(roRec==null){
			roRec = localMemoryService.isVisitorBlocked(IncrementServices.AF_RO_REC.name());
		}
		LocalDBService dbserver = null;
		if(roRec){//只存到一个数据库
			int personNum = KSUtil.getInt(getBaseConfigValue("personNum"));
			if (personNum < 1) {
				personNum = 1;
			} else {
				personNum++;
			}
			saveBaseConfigValue("personNum", String.valueOf(personNum));


			dbserver = LocalSourceCtrl.getInstance().getDbService();
			BaseCustInfoForm custInfo = localMemoryService.getCustInfo();
			Integer siteId = custInfo.getBaseCompId();
			int userId = custInfo.getBaseCustomerId()+1100;

			String new_DB_CS = userId + "_" + personNum + "CS.pdb";
			dbserver.createPersonDbNamed(siteId, custInfo.getBaseCustomerId(), new_DB_CS);
		}
		return dbserver;
	}

	/**
	 * Each run copies the queue under its lock, writes every record to the database chosen for its
	 * record id, and collects the successes. Removal happens afterwards under the lock, so records
	 * queued during the run are kept.
	 */
	private TimerTask getTimerTask(final LocalDBTdRecordDao tdRecordDao){
		return new TimerTask(){
			public void run(){
				try{
					List<TdDialogRecordForm> delRecordFroms = new ArrayList<TdDialogRecordForm>();
					List<TdDialogRecordForm> pendingRecordFroms;
					synchronized(recordFroms){
						pendingRecordFroms = new ArrayList<TdDialogRecordForm>(recordFroms);
					}
					for(TdDialogRecordForm tdRecordForm : pendingRecordFroms){
						Long recId = tdRecordForm.getRecId();
						PersonDBManySource desDb = getPerdonDBMany(recId);
						Connection getConnection = desDb.getConnection();
						try{
							tdRecordDao.insertRecord(getConnection,tdRecordForm);
							delRecordFroms.add(tdRecordForm);
						}catch(Exception e){
							PrintInfoUtil.print(e);
							//继续失败就中止
							cancel();
							toTask = null;
						}finally{
							if(desDb!=null){
								desDb.closeConnection(getConnection);  
							}
						}
					}

					// Saved records are removed from recordFroms after the loop, in one locked
					// pass.
					synchronized(recordFroms){
						for(TdDialogRecordForm tdRecordForm : delRecordFroms){
							recordFroms.remove(tdRecordForm);
						}
					}
					delRecordFroms.clear();
					// The task stops itself once the queue is empty, so no idle task stays on the
					// timer.
					if(recordFroms.size()<1){
						cancel();
						toTask = null;
					}
				}catch(Throwable t){
					PrintInfoUtil.print(t);
				}
			}
		};
	}

	/**
	 * purge drops cancelled tasks from the timer. An empty queue cancels any scheduled task;
	 * otherwise at most one task is started, running at once and then every 5000 ms.
	 */
	private void runSaveRecordTask(final LocalDBTdRecordDao tdRecordDao){
		visitorTimer.purge();
		if(recordFroms.size()<1){
			if(toTask!=null){
				toTask.cancel();
				toTask = null;
			}
			return;
		}
		if(toTask==null){
			toTask = getTimerTask(tdRecordDao); 
			//立即启动，每次间隔5秒
			visitorTimer.schedule(toTask, 0,5000);
		}
	}

	/**
	 * Handles failed reads of temporary records, branching on the message like
	 * databaseErrorHandle, but ends by passing the re-queried records, or null, to
	 * command.doCallback instead of replaying writes.
	 */
	public void recordQueryErrorHandle(final LocalDBTdRecordDao tdRecordDao,final Long recId,final String customerId,Exception e, final KsCommCommand command) {
		if(visitorTimer==null){
			visitorTimer = KSUtil.getVisitorTime();
		}
		visitorTimer.purge();
		String message = e.getMessage();
				
		if (message != null && message.contains("The database file is locked")) {
			// Creates a temporary database in the background and reports the original exception to
			// the command at once, without waiting for the Job.
			Job dbsqlLocked = new Job("recordQueryErrorHandle "){
				@Override
				protected IStatus run(IProgressMonitor monitor){
					try{
						addTempdb();
					}catch (Throwable ex) {
						PrintInfoUtil.print(" 查询对话记录 recordQueryErrorHandle",ex );
					} 	
					return Status.OK_STATUS;
				}
			};
			dbsqlLocked.schedule();  
			if (command != null) {
				command.doException(e);
			}
		}else if(message!=null && message.contains("The database disk image is malformed")){
			//数据库损坏
			try{
				if(this.isDumpDb){
					return ;
				}else{
					this.isDumpDb = true;
				}
				//换库
				if(localMemoryService == null) localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
				TdVisitorInfoForm visitorForm = localMemoryService.getVisitorInfoOrCreate(recId,false);
				String getKey = visitorForm.getVisitorId();
				final PersonDBManySource dbName = visitorDbName.get(getKey);
				// With no database recorded for the visitor there is nothing to rebuild, so the
				// command receives null and the flag is cleared.
				if(dbName==null){
					if(command != null){
						List<TdDialogRecordForm> list = null;
						command.doCallback(list);
					}
					this.isDumpDb = false;
					return;
				}

				dbName.closeConnection(dbName.getConnection());
				final String newPersonPath = FileUtil.getDBPath()+"/tmpl/new.db";
				File newPersonPathes = new File(newPersonPath);
				if(!newPersonPathes.exists()){
					newPersonPathes.getParentFile().mkdirs();
				}else{
					newPersonPathes.delete();
				}
				// Uses the same dump-and-copy rebuild as databaseErrorHandle, then reads the
				// temporary records for recId and customerId again.
				Job historyLibrary = new Job("HistoryLibrary"){
					@Override
					protected IStatus run(IProgressMonitor monitor){
						try{
							String from = "";
							Runtime run = Runtime.getRuntime();

							//命令是可以更改的 ,现在文件存放 当前的新库，path
							from = dbName.getPath();

							//修复后删除 出错误的库
							delPersonDBS(dbName);
							File dirfile = new File(FileUtil.getRootPath());
							String des1= from.substring(from.indexOf("JalsaVelDataNew")+"JalsaVelDataNew".length()+1);
							Process p = run.exec("cmd /c  echo .dump | sqlite3 \""+des1+"\" | sqlite3  \""+"db\\tmpl\\new.db"+"\"",null,dirfile);
							try {
								p.getInputStream().close();
								p.getOutputStream().close();
								InputStream errins = p.getErrorStream();
								byte[] b = new byte[1024];
								while(errins.read(b)>0){
								}
								errins.close();
							} catch (Exception e1) {
								PrintInfoUtil.print(e1);
							}

							//保存新的库
							String desPath = dbName.getPath();
							FileUtil.copyFile(new File(newPersonPath), new File(desPath));
							setPersonDBS(dbName, desPath);
							List<TdDialogRecordForm> records = tdRecordDao.findTempRecords(recId, customerId);

							if (command != null) {
								command.doCallback(records);
							}
						}catch(Exception e){
							PrintInfoUtil.print(e );
						}finally{
							isDumpDb = false;
						}
						return Status.OK_STATUS;
					}
				};
				historyLibrary.schedule();  
			}catch(Exception ex1){
				PrintInfoUtil.print("查询临时记录出错！", ex1);
			}
		}else if(message!=null && message.contains("SQL error or missing database")){
			try{
				//换库
				TdVisitorInfoForm visitorForm = localMemoryService.getVisitorInfoOrCreate(recId,false);
				String getKey = visitorForm.getVisitorId();
				PersonDBManySource dbName = visitorDbName.get(getKey);
				if(dbName==null && command != null){
					List<TdDialogRecordForm> list = null;
					command.doCallback(list);
				}	
				// Overwrites the visitor's file with the DBPERSON.dll template, keeps the same
				// source in the pool, and queries it again.
				dbName.closeConnection(dbName.getConnection());
				String newPath = dbName.getPath();
				delPersonDBS(dbName);
				String personSource = FileUtil.getAppConfigPath()+"/DBPERSON.dll";
				FileUtil.copyFile(new File(personSource), new File(newPath));
				setPersonDBS(dbName, newPath);
				List<TdDialogRecordForm> records = tdRecordDao.findTempRecords(recId, customerId);
				if (command != null) {
					command.doCallback(records);
				}
			}catch(Exception ex1){
				PrintInfoUtil.print("查询临时记录出错SQL error or missing database ！", ex1);
			}
		}

	}
	
	/**
	 * Keeps the newest cards first. The first card creates the list and returns false. Before the
	 * new card is added, the list is cut to its first 5 cards when KS.isconoleShow is set and to
	 * 200 otherwise, so it can hold one card more than that limit. An older card for the same
	 * visitor is removed, and true is returned.
	 */
	public boolean addOcVisitorCardFormList(OcVisitorCardForm ocVisitorCardForm) {
		boolean flag = false;
		try {
			if(ocVisitorCardForm == null || KSUtil.isEmpty(ocVisitorCardForm.getVisitorId())){
				return flag;
			}
			
			if(crds == null){
				crds = new ArrayList<OcVisitorCardForm>();
				crds.add(0, ocVisitorCardForm);
				return flag;
			}
			//防止存取多个名片
			if(KS.isconoleShow){
				if(crds.size() > 5) {
					crds = new ArrayList<OcVisitorCardForm>(crds.subList(0, 5));
				}
			}else{
				if(crds.size() > 200) {
					crds = new ArrayList<OcVisitorCardForm>(crds.subList(0, 200));
				}
			}
			
			String visitorId = ocVisitorCardForm.getVisitorId();
			for (OcVisitorCardForm ocForm : crds) {
				String visitorid = ocForm.getVisitorId();
				if(visitorid != null && visitorid.equals(visitorId)){
					//先删除重复旧的数据
					flag = true;
					crds.remove(ocForm);
					// Breaking right after remove ends the for-each before its iterator notices
					// the change, which would otherwise throw ConcurrentModificationException.
					break;
				}
			}
			PrintInfoUtil.print("  当前要保存的数据  222  visitorId："+ocVisitorCardForm.getVisitorId()+"  名称： "+ ocVisitorCardForm.getLinkman());
			//存到第一个位置	
			crds.add(0, ocVisitorCardForm);
		} catch (Exception e) {
			PrintInfoUtil.print("访客名片数据",e );
		}
		return flag;
	}
	
	/**
	 * 删除访客名片
	 * @param visitorId
	 */
	public void delVisitorCardForm(String visitorId) {
		if(crds == null || visitorId == null || "".equals(visitorId) ){
			return;
		}
		try {
			// Removes only the first card matching the visitor id, breaking at once for the same
			// iterator reason as in addOcVisitorCardFormList.
			for (OcVisitorCardForm ocForm : crds) {
				String visitorid = ocForm.getVisitorId();
				if(visitorId.equals(visitorid)){
					crds.remove(ocForm);
					break;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("删除访客名片信息",e);
		}
	}
	
	/**
	 * 获取访客名片
	 * @param visitorId
	 */
	public OcVisitorCardForm getOcVisitorCardForm(String visitorId) {
		OcVisitorCardForm form = null;
		if( visitorId == null || "".equals(visitorId)|| crds == null){
			return null;
		}
		// Returns the first match; addOcVisitorCardFormList keeps at most one card per visitor,
		// newest first.
		for (OcVisitorCardForm ocForm : crds) {
			String visitorids = ocForm.getVisitorId();
			if(visitorids != null && visitorids.equals(visitorId)){
				form = ocForm;
				break;
			}
		}
		if(form != null){
			PrintInfoUtil.print("  当前要查询的数据  222  visitorId："+form.getVisitorId()+"  名称： "+ form.getLinkman());
		}
		return form;
	}

	//获得 误差的时间
	public String getDifferSeconds() {
		try {
			// Reads DIFFER_SECONDS from base once and caches it in the static field; an unset
			// value becomes "0".
			if(differSeconds==null){
				differSeconds = getBaseConfigValue("DIFFER_SECONDS");
			}
			if(differSeconds==null || "".equals(differSeconds)){
				differSeconds  = "0";
			}
		} catch (Exception e) {
			PrintInfoUtil.print("客服端时间 的秒数",e);
		}
		return differSeconds;
	}

	//设置误差的时间
	public void setDifferSeconds(Long seconds) {
		// A null argument is ignored; any other value updates the cache and is saved to base.
		if(seconds==null) return;
		differSeconds = String.valueOf(seconds);
		saveBaseConfigValue("DIFFER_SECONDS", differSeconds);
	}

	/**
	 * When both are set, getHistoryName uses the quarter of bHistoryDate; eHistoryTime is only
	 * checked for null.
	 */
	private static Date bHistoryDate,eHistoryTime;

	//历史记录按季度查询时，设置时间
	public void setHistoryQueryDateTime(Date b,Date e){
		bHistoryDate = b;
		eHistoryTime = e;
	}

	public String historyName = "_HIS.cdb";
	//系统设置时选择库
	public String getHistoryName(){
		String historySeason = "";
		// Without quarter mode the name is just the suffix; with it, getSeason adds a
		// year-and-quarter prefix, so a date in August of year Y gives "YJ3_HIS.cdb".
		if(getIsSeason()){
			Date date = MainCtrl.getInstance().getSystemDate();
			if(bHistoryDate==null || eHistoryTime==null){
				historySeason = getSeason(date);
			}else{
				historySeason = getSeason(bHistoryDate);
			}
		}
		String seasonfile = historySeason+historyName;
		return seasonfile;
	}


	private Boolean isSeason;
	private boolean getIsSeason(){
		// Read once from the memory service and cached for the life of the instance.
		if(isSeason==null){
			if(localMemoryService == null) localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
			isSeason = localMemoryService.isVisitorBlocked(IncrementServices.HISTORYSEASON.name());
		}
		return isSeason;
	}
	
	/**    
	 * 取得季度    
	 * @param date    
	 * @return    
	 */    
	public String getSeason(Date date) {    
		// Calendar months are zero-based constants, so each case names its month. The result is
		// year, "J", quarter, so November of year Y gives "YJ4". Any month value outside the
		// twelve cases leaves quarter 0.
		int season = 0;    
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		switch (month) {    
		case Calendar.JANUARY:    
		case Calendar.FEBRUARY:    
		case Calendar.MARCH:    
			season = 1;    
			break;    
		case Calendar.APRIL:    
		case Calendar.MAY:    
		case Calendar.JUNE:    
			season = 2;    
			break;    
		case Calendar.JULY:    
		case Calendar.AUGUST:    
		case Calendar.SEPTEMBER:    
			season = 3;    
			break;    
		case Calendar.OCTOBER:    
		case Calendar.NOVEMBER:    
		case Calendar.DECEMBER:    
			season = 4;    
			break;    
		default:    
			break;    
		}    
		StringBuffer sbName = new StringBuffer();
		sbName.append(year).append("J").append(season);
		return  sbName.toString();    
	}   
	
	/**
	 * 初始化客服端日志点
	 */
	public void initBaseRecLog(Integer siteId, Integer userId){
		// A failure to create the file is logged and loading is still attempted; a load failure is
		// logged by the outer catch.
		try {
			// The log file is config/<siteId>/<userId>_REC.ini and is created if missing.
			String recLogPath = FileUtil.getConfigPath()+"/"+siteId+"/"+userId+"_REC.ini";
			File f = new File(recLogPath);
			if(!f.exists()){
				try {
					FileUtil.createFile(f);
				} catch (Exception e) {
					PrintInfoUtil.print("客服端文件",e);
				}
			}
			recordLog.setFilename(f.getAbsolutePath());
			recordLog.load();
		} catch (Exception e) {
			PrintInfoUtil.print("载入个人配置文件出错！",e);
		}
	}
	
	/**
	 * 修改当前登录用户的日志点
	 */
	public void saveBaseRecLogValue(String key, String value){
		// Null becomes empty before storing, and each call saves the whole log-point file.
		if(value==null){
			value = "";
		}
		
		recordLog.setValue(key, value);
		
		saveRecLog();
	}
	
	
	/**
	 * 保存日志点的文件
	 * @return
	 */
	private boolean saveRecLog() {
		// Returns false on an I/O failure and logs it as ClientException 9600; the value stays
		// changed in memory.
		try {
			recordLog.save();
			return true;
		} catch (IOException e) {
			PrintInfoUtil.print(e);
			PrintInfoUtil.print("保存配置文件",new ClientException(9600,e));
			return false;
		}
	}
	
	
	/**
	 * 根据字段名获取日志点文件的值
	 * @param key
	 * @return
	 */
	public String getRecLogValue(String key){
		// Never returns null; a missing key gives an empty string.
		String clash = recordLog.getString(key);
		if(clash == null){
			clash = "";
		}
		return clash;
	}
}
