package cn.jalsavel.cs.bean;

import java.io.Serializable;
import java.util.Map;

public class DefaultConfig implements Serializable {

	private static final long serialVersionUID = 1781160088554483961L;

	private Map<String,String> configs;

	public Map<String,String> getConfigs() {
		return configs;
	}

	public void setConfigs(Map<String,String> configs) {
		this.configs = configs;
	}

}
