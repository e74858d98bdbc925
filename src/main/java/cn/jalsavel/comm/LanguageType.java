package cn.jalsavel.comm;

import cn.jalsavel.resource.Messages;

/**
 * 语言种类：value 为语言编码，name 为显示名称
 */
public enum LanguageType {

	CHINESE("zh_CN"),//简体中文

	CHINESETRADITIONAL("zh_TW"),//繁体中文

	ENGLISH("en");//英文

	private final String value;

	private LanguageType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		switch (this) {
		case CHINESETRADITIONAL:
			return Messages.visitor_system_lang_zh_tw;
		case ENGLISH:
			return Messages.visitor_system_lang_en;
		default:
			return Messages.visitor_system_lang_zh_cn;
		}
	}

}
