package cn.jalsavel.constant;

/**
 * 客服端常量类
 */
public class KsConstant {

	/** 在线产品的版本类型（检查升级时发送给服务器） */
	public enum OnlineVersionType {
		ONLINECLICK, BLOG, FORUM, WEIBO
	}
}
