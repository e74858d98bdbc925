package cn.jalsavel.enums;

/**
 * 预览的key
 *
 */
public enum PreviewKeys {
	
	/******************************对话窗口******************************************/
	/** 对话窗口-窗口字体颜色 */
	CW_JMSZ_FONTCOLOR("对话窗口", "咨询界面-字体颜色"),
	/** 对话窗口-显示隐藏按钮 */
	CW_JMSZ_FUNCBTN("对话窗口", "咨询界面-显示隐藏按钮"),
	/** 对话窗口-切换方式 */
	CW_JMSZ_CHANGEWAY("对话窗口", "咨询界面-切换方式"),
	/** 对话窗口-广告设置 */
	CW_JMSZ_ADVERT("对话窗口", "咨询界面-广告位设置"),
	/** 对话窗口-窗口标题 */
	CW_JMSZ_WIDOW("对话窗口", "基本功能-窗口标题设置"),
	/** 对话窗口-对外名称 */
	CW_JMSZ_FOREIGNNAME("对话窗口", "基本功能-对外名称设置"),
	/** 对话窗口-客服离线状态设置 */
	CW_JMSZ_OFFLINE("对话窗口", "基本功能-客服离线设置"),
	/** 对话窗口-免费电话 */
	CW_JMSZ_FREECALL("对话窗口", "免费电话-免费电话"),
	/** 对话窗口-在线留言 */
	CW_JMSZ_MESSAGEONLINE("对话窗口", "在线留言-在线留言"),
	/** 对话窗口-访客资料 */
	CW_JMSZ_VISITORDATA("对话窗口", "高级功能-开启访客资料收集"),
	/** 手机对话窗口-客服离线提示 */
	CW_PHONE_OFFLINE("手机对话窗口", "基本功能-客服离线设置"),
	/** 手机对话窗口-输入框位置 */
	CW_PHONE_INPUTPACE("手机对话窗口", "基本功能-输入框位置"),

	/******************************个人设置******************************************/
	/** 对话列表 颜色 -与我对话过的访客名称颜色 */
	PS_TALK_COLOR("个人设置", "对话列表 颜色-与我对话过的访客名称颜色"),
	/** 对话列表 颜色 -与其他客服人员对话过的访客名称颜色 */
	PS_REST_COLOR("个人设置", "对话列表 颜色-与其他客服人员对话过的访客名称颜色"),
	/** 对话列表 颜色 -对话列表整体背景颜色 */
	PS_TALK_BACKCOLOR("个人设置", "对话列表 颜色-对话列表整体背景颜色"),
	/** 对话列表 颜色 -对话列表闪烁颜色 */
	PS_TALK_BLINKCOLOR("个人设置", "对话列表 颜色-对话列表闪烁颜色"),
	/** 对话列表 颜色 -对话状态背景色 */
	PS_TALK_SATUSCOLOR("个人设置", "对话列表 颜色-对话状态背景色"),
	/** 对话列表 颜色 -对话列表分类背景颜色 */
	PS_TALK_SORTCOLOR("个人设置", "对话列表 颜色-对话列表分类背景颜色"),
	/** 主界面 颜色 -信息窗口背景色 */
	PS_MAIN_WINCOLOR("个人设置", "主界面颜色-信息窗口背景色"),
	/** 主界面 颜色 -常用语背景色 */
	PS_MAIN_WORDCOLOR("个人设置", "主界面颜色-常用语背景色"),
	/** 主界面 颜色 -聊天输入框背景色 */
	PS_MAIN_INPUTBACK("个人设置", "主界面颜色-聊天输入框背景色"),
	
	/******************************知识库******************************************/
	/** 知识库-知识库与自助服务的关系 */
	RK_SERVICE("知识库管理", "知识库管理-知识库与自助服务的关系"),
	/** 知识库-知识库与智能辅助输入的关系 */
	RK_CAPACITY("知识库管理", "知识库管理-知识库与智能辅助输入的关系"),
	
	/******************************获取代码******************************************/
	/** 获取代码-链接地址 */
	GC_GCODE_LINKTYPE("生成代码", "获取代码-链接地址"),
	/** 获取代码-嵌入窗口 */
	GC_GCODE_EMBEDDED("生成代码", "获取代码-嵌入窗口"),
	/** 对话窗口-广告图片设置 */
	GC_WINDOW_IMAGESET("生成代码", "对话窗口-广告图片设置"),
	/** 对话窗口-广告语设置 */
	GC_WINDOW_SLOGAN("生成代码", "对话窗口-广告语设置"),
	/** 对话窗口-底部广告设置 */
	GC_WINDOW_MADVADVERT("生成代码", "对话窗口-底部广告设置"),
	/** 邀请设置-如何启用【邀请设置】 */
	GC_INVITESET("生成代码", "邀请设置-如何启用【邀请设置】"),
	/** 邀请设置-自动弹出模式 */
	GC_AUTOINVITE("生成代码", "邀请设置-自动弹出模式"),	
	/** 接待客服-设置延时建立对话时间的作用 */
	GC_ADMINTSERVICE_TIME("生成代码", "接待客服-设置延时建立对话时间的作用"),	
	/** 接待客服-自动分配对话的好处 */
	GC_ADMINTSERVICE_GOOD("生成代码", "接待客服-自动分配对话的好处"),	
	/** 接待客服-接待客服分组列数 */
	GC_ADMINTSERVICE_GROUPTITLE("生成代码", "接待客服-接待客服分组列数"),	
	/** 接待客服-分组列表标题 */
	GC_ADMINTSERVICE_NEWGROUPTITLE("生成代码", "接待客服-分组列表标题"),
	/** 生成代码-购买风格券 */
	GC_BUY("生成代码", "生成代码-购买风格券"),	
	/** 手机生成代码-接待客服分组列数 */
	GC_PHONE_GROUPTITLE("手机生成代码", "接待客服-接待客服分组列数"),	
	/** 手机生成代码-分组列表标题 */
	GC_PHONE_NEWGROUPTITLE("手机生成代码", "接待客服-分组列表标题"),
	/** 手机生成代码-工具设置 */
	GC_PHONE_ADCOLUMN("手机生成代码", "工具设置-工具栏"),
	
	
	
	
	/******************************功能大全******************************************/
	/** 功能大全-手机网站 */
	FUNC_PHONEWEB("功能大全", "功能大全-手机网站"),
	/** 功能大全-手机客服端 */
	FUNC_PHONECLIENT("功能大全", "功能大全-手机客服端"),
	/** 功能大全-手机广告 */
	FUNC_PHONEADVERT("功能大全", "功能大全-手机广告"),
	/** 功能大全-手机版在线客服 */
	FUNC_PHONEONLINE("功能大全", "功能大全-手机版在线客服"),
	/** 功能大全-手机版免费电话 */
	FUNC_PHONEFREE("功能大全", "功能大全-手机版免费电话"),
	/** 功能大全-在线客服 */
	FUNC_ONLINCES("功能大全", "功能大全-在线客服"),
	/** 功能大全-免费电话 */
	FUNC_FREECALL("功能大全", "功能大全-免费电话"),
	/** 功能大全-短信群发 */
	FUNC_MASSSMS("功能大全", "功能大全-短信群发"),
	/** 功能大全-400电话 */
	FUNC_400PHONE("功能大全", "功能大全-400电话"),
	/** 功能大全-微信网站 */
	FUNC_WEIXINWEB("功能大全", "功能大全-微信网站"),
	
	
	
	
	/******************************企业管理******************************************/
	/** 企业管理-地图定位 */
	IN_DATA_MAP("企业管理", "企业资料-地图定位"),
	/** 企业管理-购买坐席 */
	IN_DATE_BUYSEAT("企业管理", "企业资料-购买坐席"),
	/** 企业管理-购买企业站点 */
	IN_WEB_BUYSITE("企业管理", "企业站点-购买企业站点"),
	/** 企业管理-企业站点好处 */
	IN_WEB_SITE("企业管理", "企业站点-企业站点好处"),
	/** 企业管理-举例说明 */
	IN_WEB_CITE("企业管理", "企业站点-举例说明"),
	/** 企业管理-标题显示位置 */
	IN_WEB_PLACE("企业管理", "网页标题-标题显示位置"),
	
	/******************************客服管理******************************************/
	/** 客服管理-昵称参考效果图 */
	CM_LS_NICKNAME("客服管理", "客服昵称参考效果图"),
	/** 客服管理-ip如何获取 */
	CM_LS_IP("客服管理", "客服登录限制-IP如何获取"),
	/** 客服管理-MAC如何获取 */
	CM_LS_MAC("客服管理", "客服登录限制-MAC如何获取"),
	/**
	 * The lone semicolon closes the constant list. Every entry above can then end with a comma, so
	 * keys can be added or removed without touching neighbours.
	 */
	;
	
	/** 模块名称 */
	private String model;
	/** 功能名称 */
	private String name;
	
	/**
	 * No constant uses this constructor. A key declared without arguments would return null from
	 * both getModel and getName.
	 */
	private PreviewKeys() {
	}
	
	/**
	 * model holds the module heading and name holds the feature label within it. Labels are not
	 * unique on their own. For example, GC_ADMINTSERVICE_GROUPTITLE and GC_PHONE_GROUPTITLE share
	 * the label "接待客服-接待客服分组列数" and differ only by model. Look keys up by the constant, or by
	 * model and name together.
	 */
	private PreviewKeys(String model, String name) {
		this.model = model;
		this.name = name;
	}

	/**
	 * Returns null only for a constant built with the no-argument constructor; every current key
	 * sets it.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Same rule as getName: null only when the no-argument constructor was used.
	 */
	public String getModel() {
		return model;
	}
	
}
