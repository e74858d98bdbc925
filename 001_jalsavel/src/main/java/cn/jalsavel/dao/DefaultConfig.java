package cn.jalsavel.dao;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 个人配置文件（_CS.ini）的默认值：新建配置文件时逐项写入，恢复默认设置时按键取值
 */
public class DefaultConfig {

	private final Map<String,String> defaultValues = new LinkedHashMap<String,String>();

	/** 默认值，键为配置项名 */
	public Map<String,String> getDefaultValues() {
		return defaultValues;
	}

	/** 同 getDefaultValues() */
	@SuppressWarnings("rawtypes")
	public Map getConfigMap() {
		return defaultValues;
	}

	/** 同 getDefaultValues() */
	public Map<String,String> getConfigs() {
		return defaultValues;
	}

}
