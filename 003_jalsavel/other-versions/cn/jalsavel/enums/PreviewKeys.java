/*
 * Labels for preview entries. Each constant carries a module label and an item label, which are
 * read back through getModel and getName. Constants that share a module are declared next to each
 * other; for example, the first ten all use the same model string. The order of declaration fixes
 * each constant's ordinal() and its position in values().
 */
package cn.jalsavel.enums;

public enum PreviewKeys {
	CW_JMSZ_FONTCOLOR("对话窗口","咨询界面-字体颜色"),
	CW_JMSZ_FUNCBTN("对话窗口","咨询界面-显示隐藏按钮"),
	CW_JMSZ_CHANGEWAY("对话窗口","咨询界面-切换方式"),
	CW_JMSZ_ADVERT("对话窗口","咨询界面-广告位设置"),
	CW_JMSZ_WIDOW("对话窗口","基本功能-窗口标题设置"),
	CW_JMSZ_FOREIGNNAME("对话窗口","基本功能-对外名称设置"),
	CW_JMSZ_OFFLINE("对话窗口","基本功能-客服离线设置"),
	CW_JMSZ_FREECALL("对话窗口","免费电话-免费电话"),
	CW_JMSZ_MESSAGEONLINE("对话窗口","在线留言-在线留言"),
	CW_JMSZ_VISITORDATA("对话窗口","高级功能-开启访客资料收集"),
	
	PS_TALK_COLOR("个人设置","对话列表 颜色-与我对话过的访客名称颜色"),
	PS_REST_COLOR("个人设置","对话列表 颜色-与其他客服人员对话过的访客名称颜色"),
	PS_TALK_BACKCOLOR("个人设置","对话列表 颜色-对话列表整体背景颜色"),
	PS_TALK_BLINKCOLOR("个人设置","对话列表 颜色-对话列表闪烁颜色"),
	PS_TALK_SATUSCOLOR("个人设置","对话列表 颜色-对话状态背景色"),
	PS_TALK_SORTCOLOR("个人设置","对话列表 颜色-对话列表分类背景颜色"),
	PS_MAIN_WINCOLOR("个人设置","主界面颜色-信息窗口背景色"),
	PS_MAIN_WORDCOLOR("个人设置","主界面颜色-常用语背景色"),
	PS_MAIN_INPUTBACK("个人设置","主界面颜色-聊天输入框背景色"),
	RK_SERVICE("知识库管理","知识库管理-知识库与自助服务的关系"),
	RK_CAPACITY("知识库管理","知识库管理-知识库与智能辅助输入的关系"),
	GC_GCODE_LINKTYPE("生成代码","获取代码-链接地址"),
	GC_GCODE_EMBEDDED("生成代码","获取代码-嵌入窗口"),
	GC_WINDOW_IMAGESET("生成代码","对话窗口-广告图片设置"),
	GC_WINDOW_SLOGAN("生成代码","对话窗口-广告语设置"),
	GC_WINDOW_MADVADVERT("生成代码","对话窗口-底部广告设置"),
	GC_INVITESET("生成代码","邀请设置-如何启用【邀请设置】"),
	GC_AUTOINVITE("生成代码","邀请设置-自动弹出模式"),
	GC_ADMINTSERVICE_TIME("生成代码","接待客服-设置延时建立对话时间的作用"),
	GC_ADMINTSERVICE_GOOD("生成代码","接待客服-自动分配对话的好处"),
	GC_ADMINTSERVICE_GROUPTITLE("生成代码","接待客服-接待客服分组列数"),
	GC_BUY("生成代码","生成代码-购买风格券"),
	
	FUNC_PHONEWEB("功能大全","功能大全-手机网站"),
	FUNC_PHONECLIENT("功能大全","功能大全-手机客服端"),
	FUNC_PHONEADVERT("功能大全","功能大全-手机广告"),
	FUNC_PHONEONLINE("功能大全","功能大全-手机版在线客服"),
	FUNC_PHONEFREE("功能大全","功能大全-手机版免费电话"),
	FUNC_ONLINCES("功能大全","功能大全-在线客服"),
	FUNC_FREECALL("功能大全","功能大全-免费电话"),
	FUNC_MASSSMS("功能大全","功能大全-短信群发"),
	FUNC_400PHONE("功能大全","功能大全-400电话"),
	
	IN_DATA_MAP("企业管理","企业资料-地图定位"),
	IN_DATE_BUYSEAT("企业管理","企业资料-购买坐席"),
	IN_WEB_BUYSITE("企业管理","企业站点-购买企业站点"),
	IN_WEB_SITE("企业管理","企业站点-企业站点好处"),
	IN_WEB_CITE("企业管理","企业站点-举例说明"),
	IN_WEB_PLACE("企业管理","网页标题-标题显示位置");
	
	private String name;
	private String model;
	
	/**
	 * The model comes first and the name second, which is the reverse of the order in which the
	 * fields are declared. A new constant must pass the module label before the item label.
	 */
	private PreviewKeys(String model, String name) {
		this.model=model;
		this.name = name;
	}
	
	/**
	 * No constant calls this constructor. If one did, both getters would return null for it.
	 */
	private PreviewKeys() {
	}
	
	/**
	 * Returns the second constructor argument, the item label. For CW_JMSZ_FONTCOLOR this is
	 * "咨询界面-字体颜色".
	 */
	public String getName() {
		return name;
	}

	public String getModel() {
		return model;
	}
}
