package cn.jalsavel.dao;

import java.io.Serializable;
import java.util.Map;

public class DefaultConfig implements Serializable {

	private static final long serialVersionUID = -870433855266384291L;

	private Map<String,Object> configMap;
	private Map<String,String> defaultValues;

	public Map<String,Object> getConfigMap() {
		return configMap;
	}

	public void setConfigMap(Map<String,Object> configMap) {
		this.configMap = configMap;
	}

	public Map<String,String> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(Map<String,String> defaultValues) {
		this.defaultValues = defaultValues;
	}

}
