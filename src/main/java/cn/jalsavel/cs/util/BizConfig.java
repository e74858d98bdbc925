/*
 * Singleton holding the client's settings. base.ini is copied on first run from the application
 * config directory. A per-employee personal ini is filled from DefaultConfig when it is first
 * created. The class also keeps merged language properties and a version.ini store. The load
 * methods must run before their getters: loadBaseConfig and initLanguagePack for base and language
 * values, and loadPersonalConfig for personal values. A static list of http server URLs, decoded
 * by EncryptGenUtil, is shared across calls together with a current index and per-index use
 * counts.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.dao.DefaultConfig;
import cn.jalsavel.frame.exception.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.preference.PreferenceStore;

public class BizConfig {

	/** 应用程序目录 */
	private String appDir = "";
	
	/** 语言包目录 */
	private String langDir = "";
	
	/** 用来存储界面语言 */
	private Properties langProps;
	
	/** 用来存储基本配置信息 的BEAN*/
	private PreferenceStore baseStore = new PreferenceStore();
	
	/** 用来存储个人配置信息 的BEAN*/
	private PreferenceStore personalStore = new PreferenceStore();
	
	/** 指定版本的参数 */
	private PreferenceStore versionStore ;
	
	/**
	 * Created eagerly; the private constructor keeps it the only instance.
	 */
	private static BizConfig instance = new BizConfig();
	
	/**
	 * Created lazily by getDefaultEntry and getDefaultEntries.
	 */
	private DefaultConfig  defaultConfig;
	
	private BizConfig(){}

	public static BizConfig getInstance() {
		return instance;
	}

	/**
	 * 加载基本配置文件
	 */
	public void loadBaseConfig() throws Exception {
		InputStream inStream = null;
		// The working copy lives under the root path and is seeded from the template only when it
		// is missing. Any failure deletes it, so the next start copies it again, and replaces the
		// cause with a generic exception.
		String destFile = FileUtil.getRootPath()+"/base.ini";
		File df = new File(destFile);
		try {
			if (!df.exists()) {
				File sourceFile = new File(FileUtil.getAppConfigPath()+"/base.ini");
				FileUtil.copyFile(sourceFile, df);
			}
			baseStore.setFilename(destFile);
			baseStore.load();
		} catch (Exception ex) {
			//验证配置文件失败
			df.delete();
			throw new Exception("严重错误！找不到配置文件，请先卸载程序,然后重新安装后再启动！");
		} finally {
			if (inStream != null)
				inStream.close();
		}
	}

	/**
	 * 基本配置项
	 */
	public String getBaseString(String lakey) {
		String rtnStr = baseStore.getString(lakey);
		if (rtnStr == null || rtnStr.length() < 1)
			rtnStr = "";
		return rtnStr;
	}

	public boolean getBaseBoolean(String lakey) {
		return baseStore.getBoolean(lakey);
	}

	/**
	 * 批量 更新 基本配置文件
	 */
	public void updateBaseValues(Map values) {

		// Each value has toString called on it, so every value must be non-null. The file is saved
		// once after all entries are set, and a save failure is only logged.
		for (Object key : values.keySet()) {
			baseStore.setValue(key.toString(), values.get(key).toString());
			PrintInfoUtil.printInfo("批量更新配置值:[" + key + "]:" + values.get(key));
		}
		try {
			baseStore.save();
		} catch (IOException e) {
			PrintInfoUtil.printError("修改基本配置值",e);
		}
	}
	
	/**
	 * 修改并保存基本配置文件
	 */
	public void setBaseValue(String lakey, String newValue) {
		baseStore.setValue(lakey, newValue);
		try {
			baseStore.save();
		} catch (IOException e) {
			PrintInfoUtil.printError("修改基本配置值",e);
		}
	}

	/**
	 * 加载界面语言文件
	 */
	public boolean initLanguagePack(String packageName, String lang) throws Exception {
		InputStream is = null;
		boolean rtn = true;
		try {
			// The file name is packageName followed directly by lang. Loading into the existing
			// Properties means a later pack adds keys and overrides matching ones. The method
			// returns true, or throws.
			String bizLanguage = FileUtil.getAppConfigPath()+"/"+packageName+lang+".ini";
			PrintInfoUtil.printInfo("---BizConfig initBizLanguage-界面语言-bizLanguage="+bizLanguage);
			is = new FileInputStream(bizLanguage);
			if (langProps == null) {
				langProps = new Properties();
			}
			langProps.load(is);
		} catch (Exception ex) {
			//验证配置文件失败
			throw new Exception("严重错误！缺少语言包文件，请先卸载程序,然后重新安装后再启动！");
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return rtn;
	}

	/**
	 * 得到界面语言包的文字
	 */
	public String getLanguageText(String keyStr) {
		// Returns "" when no pack is loaded, the key is null, or the key is absent.
		if (langProps == null || keyStr == null) {
			return "";
		}
		String rtnStr = langProps.getProperty(keyStr);
		if (rtnStr == null)
			rtnStr = "";
		return rtnStr;
	}

	public String getText(String keyStr) {
		return getLanguageText(keyStr);
	}


	/**
	 * 加载个人配置文件
	 */
	public void loadPersonalConfig(Integer employeeId,Integer defaultPort) {
		try {
			// One file per employee and port. Port 80 gives
			// "<configDir>/<employeeId>/1180_CS.ini".
			String tmpFilename =FileUtil.getConfigPath()+"/"+employeeId+"/"+(defaultPort+1100)+"_CS.ini";
			File persionalFile = new File(tmpFilename);
			// A missing file is created and filled with defaults. If that fails, the file is
			// marked for deletion on exit and a ClientException 9003 is thrown, which the outer
			// catch only logs, so callers never see an exception.
			if (!persionalFile.exists() || !persionalFile.isFile()) {
				try {
					FileUtil.createFile(persionalFile);
					createPersonalConfigFile(persionalFile.getAbsolutePath());
				} catch (Exception e) {
					persionalFile.deleteOnExit();
					throw new ClientException(9003,e);
				}
			}
			personalStore.setFilename(tmpFilename);
			personalStore.load();
		} catch (Exception ex) {
			PrintInfoUtil.printError("载入个人配置文件出错！",ex);
		}
	}
	
	/**
	 * Writes a timestamp comment line, then one key=value line per DefaultConfig entry, with each
	 * value passed through KSUtil.string2Unicode. Then it points personalStore at the file and
	 * loads it.
	 */
	private void createPersonalConfigFile(String fileName) throws Exception{
		PrintInfoUtil.printInfo("创建新的个人配置文件 fileName:"+fileName);
		FileOutputStream out = null;
		PrintWriter pw = null;
		try {
			out = new FileOutputStream(fileName);
			pw = new PrintWriter(out);
			pw.println("#KS="+new Date().toString());
			DefaultConfig dc = new DefaultConfig();
			Map<String,String> configs = dc.getConfigs();
			for(Map.Entry<String,String> entry : configs.entrySet()){
				String key = entry.getKey();
				String value = entry.getValue();
				value = KSUtil.string2Unicode(value, false);
				pw.println(key+'='+value);
			}
			// The flush must come before the load so the store reads the written lines. The writer
			// is closed only in the finally block, which also closes the underlying stream.
			pw.flush();
			out = null;
			personalStore.setFilename(fileName);
			personalStore.load();
		} catch (Exception e) {
			PrintInfoUtil.printInfo("创建新的个人配置文件 fileName:"+fileName);
			throw e;
		} finally {
			if(pw != null){
				pw.close();
			}
			
		}
	}
	
	/**
	 * 获取默认设置
	 */
	public Map<String,String> getDefaultEntry(String key){
		Map<String,String> rtn =  new HashMap<String,String>();
		if(defaultConfig == null){
			defaultConfig = new DefaultConfig();
		}
		Map<String,String> configs = defaultConfig.getConfigs();
		// A key absent from the defaults is still put in the map, with a null value.
		rtn.put(key,configs.get(key));
		return rtn ;
	}
	
	public Map<String,String> getDefaultEntries(String[] keys){
		Map<String,String> rtn =  new HashMap<String,String>();
		if(defaultConfig == null){
			defaultConfig = new DefaultConfig();
		}
		Map<String,String> configs = defaultConfig.getConfigs();
		// Duplicate keys collapse into one map entry.
		for(String key : keys){
			rtn.put(key,configs.get(key));
		}
		return rtn ;
	}
	
	/**
	 * 获得个人配置项的字符串
	 */
	public String getPersonalString(String sectionKey) {
		String rtnStr = personalStore.getString(sectionKey);
		if (rtnStr == null || rtnStr.length() < 1)
			rtnStr = "";
		return rtnStr;
	}
	
	/**
	 * 设置个人配置项的字符串
	 */
	public void setPersonalValue(String sectionKey,String value) {
		// A null value is stored as "". Each call saves the whole file immediately.
		if(value == null){
			value = "";
		}
		personalStore.setValue(sectionKey,value);
		savePersonal();
	}
	
	/**
	 * 设置个人配置项的字符串
	 */
	public void setPersonalValues(Map values) {
		// Null values become "", and the file is saved once after all entries are set.
		for (Object key : values.keySet()) {
			Object value = values.get(key);
			if(value == null){
				value = "";
			}
			personalStore.setValue(key.toString(), value.toString());
		}
		savePersonal();
	}
	
	/**
	 * 获得个人配置项的字符串
	 */
	public String getPersonalRaw(String sectionKey) {
		String rtnStr = personalStore.getString(sectionKey);
		if (rtnStr == null)
			rtnStr = "";
		return rtnStr;
	}

	/**
	 * 获得个人配置项的整型
	 */
	public Integer getPersonalInteger(String sectionKey) {
		// A blank value gives null. Anything else goes to KSUtil.getInteger.
		String rtnStr = personalStore.getString(sectionKey);
		if (StringUtils.isBlank(rtnStr))
			return null;
		return KSUtil.getInteger(rtnStr);
	}

	/**
	 * 获得个人配置项的布尔型
	 */
	public boolean getPersonalBoolean(String lakey) {
		return personalStore.getBoolean(lakey);
	}

	
	/**
	 * Logs a failure twice and returns false; the setters here ignore the result.
	 */
	private boolean savePersonal(){
		try {
			personalStore.save();
			return true;
		} catch (IOException e) {
			PrintInfoUtil.printException(e);
			PrintInfoUtil.printError("保存配置文件",new ClientException(9600, e));
			return false;
		}
	}

	/**
	 * 试探性的去取一个整型数值
	 */
	public int getPersonalInt(String key) {
		// Any exception falls back to 0.
		int rtn = 0;
		try {
			rtn = personalStore.getInt(key);
		} catch (Exception ex) {
			rtn = 0;
		}
		return rtn;
	}
	
	

	/**
	 * Filled by loadServerUrls, which appends, so a second call adds the URLs again.
	 */
	private static List<String> serverUrls = new ArrayList<String>();
	
	/**
	 * Position of the last URL handed out. randomServerUrl, pickServerUrl and recordServerUse all
	 * read it.
	 */
	private static int serverIndex = 0;
	
	/**
	 * Maps a URL index to how many times recordServerUse ran while that index was current.
	 */
	private static Map<Integer,Integer> servarUseCount = new HashMap<Integer,Integer>();

	public void loadServerUrls(){
		try{
			String workingConfigDir = FileUtil.getAppConfigPath();
			String htmlStr = EncryptGenUtil.xorReadFile(workingConfigDir+"/KSL.dll");
			String[] arr =  htmlStr.split("\n");
			for(String url : arr){
				int index = url.indexOf(";");
				url = url.substring(0,index);
				if(!KSUtil.isNotEmpty(url) || !url.startsWith("http://")){
					continue ;
				}
				serverUrls.add(url);
			}
			PrintInfoUtil.printInfo("初始化客服端http登录地址 成功："+serverUrls);
		}catch(Exception e){
			PrintInfoUtil.printError("加载客服端http登录地址",new ClientException(e));
		}
	}
	
	
	/**
	 * With two or more URLs, it redraws until the index differs from the last one: for size 3 and
	 * last index 1, only 0 or 2 is accepted. An empty list leaves the index at 0 and returns null.
	 */
	public static String randomServerUrl(){
		String serverUrl = null ;
		try{
			int size = serverUrls.size();
			int serverIndex0 = (int)(Math.random() * size);
			while(serverIndex0 == serverIndex  && size > 1){
				serverIndex0 = (int)(Math.random() * size);
			}
			serverIndex = serverIndex0;
			if(size > 0){
				serverUrl =  serverUrls.get(serverIndex0);
			}
			PrintInfoUtil.printInfo("获取一个客服端http登录地址 成功："+serverUrl);
		}catch(Exception e){
			PrintInfoUtil.printError("获取一个客服端http登录地址",new ClientException(e));
		}
		return serverUrl ;
	}
	
	/**
	 * Stays on the current index until recordServerUse has counted at least one use of it, then
	 * moves one step, wrapping past the end to 0. Counts are never reset, so from then on each
	 * call advances. With one URL the index stays 0.
	 */
	public static String pickServerUrl(){
		String serverUrl = null ;
		try{
			int size = serverUrls.size();
			int serveCount = KSUtil.getInt(servarUseCount.get(serverIndex));
			if(serveCount >= 1 && size > 1){
				serverIndex++;
			}
			if(serverIndex >= size){
				serverIndex = 0;
			}
			PrintInfoUtil.printInfo("获取一个客服端http登录地址2 indexNo："+serverIndex);
			if(size > 0){
				serverUrl =  serverUrls.get(serverIndex);
			}
			PrintInfoUtil.printInfo("获取一个客服端http登录地址2 成功："+serverUrl);
		}catch(Exception e){
			PrintInfoUtil.printError("获取一个客服端http登录地址2",new ClientException(e));
		}
		return serverUrl ;
		
	}
	
	public static void recordServerUse(){
		int serveCount = KSUtil.getInt(servarUseCount.get(serverIndex));
		servarUseCount.put(serverIndex, serveCount + 1);
	}
	
	/**
	 * Exact string match against the loaded list; null, "" or an empty list give false.
	 */
	public static boolean isServerUrl(String serverUrl){
		if(serverUrl == null || "".equals(serverUrl) || serverUrls == null){
			return false;
		}
		if(serverUrls.size() == 0){
			return false;
		}
		boolean flag = false;
		try{
			for(String url0 : serverUrls){
				if (serverUrl.equals(url0)) {
					flag = true;
					break;
				}
			}
		}catch(Exception e){
			flag = false;
			PrintInfoUtil.printError("验证最后一个http登录地址是否正确",new ClientException(e));
		}
		return flag ;
	}
	
	public String getLanguageLabel(String key) {
		// langProps is not null-checked here, so initLanguagePack must have run. For example, key
		// "OK" with text "Confirm" returns "Confirm[OK]".
		String rtnStr = langProps.getProperty(key);
		if(KSUtil.isEmpty(rtnStr)) {
			return "";
		}
		return rtnStr+'['+key+']'; 
	}
	public String getVersionValue(String key){
		String rtnStr = "";
		// version.ini is reloaded from disk on every call, so edits made outside are picked up.
		loadVersionStore();
		if (versionStore != null){
			PrintInfoUtil.printInfo("--111version: "+versionStore.getString(key));
			rtnStr = versionStore.getString(key);
		}
		return rtnStr;
	}
	
	public void setVersionValue(String key, String value){
		// Null or empty values are ignored. Nothing is written until getVersionValue has created
		// the store.
		if (value != null && !KSUtil.isEmpty(value)) {
			if (versionStore != null) {
				versionStore.setValue(key, value);
				try {
					versionStore.save();
				} catch (IOException e) {
					PrintInfoUtil.printException(e);
					ErrorUtil.sendErrorLog("更新指定版本", new ClientException(9600, e));
				}
			}
		}
	}
	
	/**
	 * On the first call it creates version.ini and its parent directories if needed. Later calls
	 * point the same store at the path and reload it. Errors are logged only.
	 */
	private void loadVersionStore() {
		try {
			String tmpFilename = FileUtil.getAppPath()+"/version.ini";
			if(versionStore == null){
				File f = new File(tmpFilename);
				PrintInfoUtil.printInfo("--111version: "+tmpFilename + "  "+f.exists());
				if(f.exists()){
					versionStore = new PreferenceStore(tmpFilename);
				}else{
					f.getParentFile().mkdirs();
					f.createNewFile();
					versionStore = new PreferenceStore(tmpFilename);
				}
				
			}else{
				versionStore.setFilename(tmpFilename);
			}
			
			if (versionStore != null) {
				versionStore.load();
			}
		} catch (Exception e) {
			PrintInfoUtil.printException(e);
		}
	}
	
	public String getAppDir() {
		return appDir;
	}

	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}

	public String getLangDir() {
		return langDir;
	}

	public void setLangDir(String langDir) {
		this.langDir = langDir;
	}

	public String getLanguage() {
		return getBaseString("LANGUAGE").trim();
	}
}
