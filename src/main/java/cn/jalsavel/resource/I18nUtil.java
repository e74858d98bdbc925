package cn.jalsavel.resource;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;

import java.io.IOException;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * 本地多语言配置：缓存从服务器取得的多语言提示信息（键为 信息key_语言）
 */
public class I18nUtil {
	
	private static I18nUtil instance = new I18nUtil();
	
	public static I18nUtil newInstance(){
		return instance;
	}
	
	private PreferenceStore config = new PreferenceStore();
	
	//多语言资源地址
	private String loadCsLangUrl;
	
	/**
	 * 导入多语言配置，文件不存在时创建空文件
	 */
	public void initConfigValue(){
		try {
			String fileName = FileUtil.getConfigPath() + "/i18n.properties";
			FileUtil.createFile(fileName);
			config.setFilename(fileName);
			config.load();
		} catch (Exception e) {
			PrintInfoUtil.print("载入多语言配置文件出错！", e);
		}
	}
	
	/**
	 * 获取多语言配置的值，没有时返回空字符串
	 */
	public String getStringConfigValue(String key){
		String value = config.getString(key);
		if(value == null){
			value = "";
		}
		return value;
	}
	
	/**
	 * 修改多语言配置值并保存
	 */
	public void updateConfigValue(String key, String value){
		if(value == null){
			value = "";
		}
		config.setValue(key, value);
		try {
			config.save();
		} catch (IOException e) {
			PrintInfoUtil.print("修改多语言配置值", e);
		}
	}
	
	public void setLoadCsLangUrl(String loadCsLangUrl) {
		this.loadCsLangUrl = loadCsLangUrl;
	}

}
