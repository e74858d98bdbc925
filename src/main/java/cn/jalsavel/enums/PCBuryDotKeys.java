/*
 * Defines a fixed catalogue of event keys, one constant per tracked user action or error. Each
 * constant pairs a module name (model) with a descriptive label, both Chinese strings. Callers
 * pick a constant and read the two strings through model() and label(). Both fields are written
 * only by the constructor when each constant is created, so the values never change afterwards.
 */
package cn.jalsavel.enums;

public enum PCBuryDotKeys {
	
	
	/**
	 * These four share the model 个人设置 (personal settings), and each label repeats that module as a
	 * prefix before a hyphen.
	 */
	PERSON_KSSET("个人设置","个人设置-点击商宝打开"),
	PERSON_STATESET("个人设置","个人设置-点击状态设置打开"),
	PERSON_CENTERSET("个人设置","个人设置-设置中心打开"),
	PERSON_MANSET("个人设置","个人设置-点击主界面设置图标打开"),
	
	MAIN_RECORD("主界面","主界面-消息记录"),
	MAIN_CARD("主界面","主界面-查看名片"),
	MAIN_HISTORY("主界面","主界面-查看历史"),
	MAIN_LEAVE("主界面","主界面-查看留言"),
	MAIN_MARKETDIA("主界面","主界面-营销诊断"),
	MAIN_MANUAL("主界面","主界面-示例客服"),
	MAIN_SEMRESULT("主界面","主界面-数据统计"),
	MAIN_CRM("主界面","主界面-CRM管理"),
	MAIN_SCOUNT("主界面","主界面-常用语-搜索次数"),
	MAIN_SHORTCUTNUM("主界面","主界面-快捷常用语使用次数"),
	MAIN_SMARTINPUTNUM("主界面","主界面-智能输入使用次数"),
	MAIN_VISITORINFO("主界面","主界面-点击访客信息"),
	MAIN_VIPINFO("主界面","主界面-点击会员信息"),
	MAIN_EDITECARD("主界面","主界面-点击访客名片"),
	MAIN_GOODS("主界面","主界面-点击浏览商品"),
	MAIN_ORDERDETAILS("主界面","主界面-点击订单详情"),
	MAIN_CHATRECORD("主界面","主界面-点击聊天记录"),
	/**
	 * Skin switching is tracked in both directions, one constant for each direction.
	 */
	MAIN_DIRSIR2MEDICAL("主界面","主界面-电商皮肤切换至医疗"),
	MAIN_MEDICAL2DIRSIR("主界面","主界面-医疗皮肤切换至电商"),
	
	/**
	 * Toolbar actions use the model 主界面 rather than a toolbar model, so grouping by model() puts
	 * them with the main-interface keys.
	 */
	TOOLBAR_FONT("主界面","主界面-工具栏操作-字体"),
	TOOLBAR_FACE("主界面","主界面-工具栏操作-表情"),
	TOOLBAR_SHAKE("主界面","主界面-工具栏操作-抖动"),
	TOOLBAR_FILE("主界面","主界面-工具栏操作-文件"),
	TOOLBAR_CAPTURE("主界面","主界面-工具栏操作-截屏"),
	TOOLBAR_VOICE("主界面","主界面-工具栏操作-语音"),
	TOOLBAR_EVALUATE("主界面","主界面-工具栏操作-服务评价"),
	TOOLBAR_TRANSLATE("主界面","主界面-工具栏操作-在线翻译"),
	TOOLBAR_FORESEE("主界面","主界面-工具栏操作-消息预知"),
	TOOLBAR_COUNTER("主界面","主界面-工具栏操作-计算器"),
	TOOLBAR_FAVORITE("主界面","主界面-工具栏操作-收藏夹"),
	/**
	 * This label starts with 屏蔽访客 instead of the model name, so a label's prefix and its model are
	 * independent and neither can be derived from the other.
	 */
	TOOLBAR_SHIELDING("主界面","屏蔽访客-从工具栏打开"),
	
	/**
	 * These keys have the model 设置中心, although most of their labels begin with 主界面-设置中心.
	 */
	INSTALLCORE_CENTER("设置中心","主界面-设置中心"),
	INSTALLCORE_BLOCKLIST("设置中心","主界面-设置中心-屏蔽列表"),
	INSTALLCORE_AUTOREPLY("设置中心","主界面-设置中心-自动回复"),
	INSTALLCORE_CODE("设置中心","主界面-设置中心-生成代码"),
	INSTALLCORE_MONITORING("设置中心","主界面-设置中心-实时监控"),
	INSTALLCORE_ALLOTDIALOGUE("设置中心","主界面-设置中心-对话分配设置"),
	INSTALLCORE_WISDOM("设置中心","智慧机器人-从设置中心打开"),
	INSTALLCORE_HARASS("设置中心","主界面-设置中心-防骚扰设置"),
	INSTALLCORE_FIRMINFO("设置中心","主界面-设置中心-企业管理"),
	INSTALLCORE_SITE("设置中心","主界面-设置中心-站点管理"),
	INSTALLCORE_LOGINLIMIT("设置中心","主界面-设置中心-登录限制"),
	INSTALLCORE_INVITLIMIT("设置中心","主界面-设置中心-邀请限制"),
	INSTALLCORE_SECURITY("设置中心","主界面-设置中心-账号安全"),
	INSTALLCORE_CARDSET("设置中心","主界面-设置中心-名片配置"),
	INSTALLCORE_MARKET("设置中心","主界面-设置中心-客户意向度"),
	INSTALLCORE_WEBTITLE("设置中心","主界面-设置中心-网页标题"),
	INSTALLCORE_FILTER("设置中心","筛选访客-从设置中心打开"),
	INSTALLCORE_CHATWINDOW("设置中心","对话窗口-从设置中心打开"),
	
	/**
	 * The 功能大全 entry and every FUN_ key below it share the model 主界面.
	 */
	MAIN_FUNCTION("主界面","主界面-功能大全"),
	FUN_MEDICALAPPOINT("主界面","主界面-功能大全-预约挂号"),
	FUN_COLLEAGUE("主界面","主界面-功能大全-同事对话"),
	FUN_NOTEMESSAGE("主界面","主界面-功能大全-营销数据推送"),
	FUN_FREECALL("主界面","主界面-功能大全-智慧免费电话"),
	FUN_MEMBER("主界面","主界面-功能大全-会员识别"),
	FUN_MXCS("主界面","主界面-功能大全-智慧微客服"),
	FUN_SMS("主界面","主界面-功能大全-短信营销"),
	FUN_AUTOBLOCKING("主界面","主界面-功能大全-防恶意点击"),
	FUN_400FREE("主界面","主界面-功能大全-400电话"),
	FUN_ROBOT("主界面","智慧机器人-从功能大全打开"),
	
	/**
	 * Customer-service management keys are grouped under 设置中心 like the INSTALLCORE keys.
	 */
	SERVICEMANAGE_ROSTER("设置中心","主界面-设置中心-客服管理"),
	SERVICEMANAGE_GROUPS("设置中心","主界面-设置中心-客服管理-客服分组"),
	SERVICEMANAGE_PRIVILEGE("设置中心","主界面-设置中心-客服管理-权限设置"),
	SERVICEMANAGE_OPERATELOG("设置中心","主界面-设置中心-客服管理-操作日志"),
	
	/**
	 * This is the only constant with the model 生成代码. Its label differs from
	 * INSTALLCORE_CHATWINDOW's only in the entry point it names.
	 */
	CODE_CHATWINDOW("生成代码","对话窗口-从生成代码打开"),
	
	HISTORY_SHIELDING("历史记录","历史记录-屏蔽访客"),
	/**
	 * Some labels carry a space after the hyphen, and exact string matches on label() must include
	 * it.
	 */
	HISTORY_REPORTCOMMON("历史记录","历史记录- 常用报表"),
	HISTORY_VISITORCARD("历史记录","历史记录- 设置名片"),
	HISTORY_ORDERRECORD("历史记录","历史记录- 预约就诊记录"),
	HISTORY_LEAVEWORD("历史记录","历史记录-访客留言"),
	HISTORY_NEWVERSION("历史记录","历史记录-打开新版历史"),
	HISTORY_OLDVERSION("历史记录","历史记录-打开旧版历史"),
	HISTORY_RELATION("历史记录","历史记录- 联系记录"),
	HISTORY_CUSTOMERTYPE("历史记录","历史记录-名片标签"),
	HISTORY_SETDIALOGUE("历史记录","历史记录-设置对话"),
	HISTORY_COLUMNSE("历史记录","历史记录-设置显示列"),
	HISTORY_DIACLASSIFY("历史记录","历史记录-对话标签"),
	HISTORY_MACROPULSE("历史记录","历史记录-宏脉"),
	HISTORY_MODIFY("历史记录","历史记录-修改进入网站时间"),
	HISTORY_GRADE("历史记录","历史记录-评分"),
	/**
	 * This label equals HISTORY_GRADE's, so label() does not identify a constant uniquely. Use the
	 * constant itself or name() as the key.
	 */
	HISTORY_DTYPE("历史记录","历史记录-评分"),
	HISTORY_DEL("历史记录","历史记录-删除"),
	HISTORY_HTML("历史记录","历史记录-导出html"),
	HISTORY_EXCEL("历史记录","历史记录-导出Excel"),
	HISTORY_CSV("历史记录","历史记录-导出CSV"),
	HISTORY_SHIFTDELETE("历史记录","历史记录-彻底删除数据"),
	HISTORY_REPORT_TYPE_ALL("历史记录","历史记录-对话记录报表"),
	HISTORY_REPORT_TYPE_RECEPT("历史记录","历史记录-接待客服报表"),
	HISTORY_REPORT_TYPE_CLIENT("历史记录","历史记录-请求对话报表"),
	HISTORY_REPORT_TYPE_SEARCH("历史记录","历史记录-搜索引擎报表"),
	HISTORY_REPORT_TYPE_FRIEND("历史记录","历史记录-友情链接报表"),
	HISTORY_DIALOGTYPE("历史记录","历史记录-高级查询对话类型"),
	HISTORY_RTFIRST("历史记录","历史记录-高级查询首条响应时长"),
	HISTORY_DIAPAGE("历史记录","历史记录-高级查询对话网址"),
	HISTORY_DIALOGCLASSIFICATION("历史记录","历史记录-高级查询对话分类"),
	HISTORY_USERAGENT("历史记录","历史记录-高级查询浏览器标头"),
	HISTORY_SOURCEIPINFO("历史记录","历史记录-高级查询网络接入商"),
	HISTORY_DIALOGCLUES("历史记录","历史记录-高级查询线索"),
	HISTORY_SOURCEURL("历史记录","历史记录-高级查询来源网页"),
	HISTORY_SERVICEEVALUATE("历史记录","历史记录-高级查询服务评价"),
	HISTORY_TRACKSEARCH("历史记录","历史记录-高级查询从访问轨迹查找"),
	HISTORY_BIDWORD("历史记录","历史记录-高级查询竞价词"),
	HISTORY_TALKGRADE("历史记录","历史记录-高级查询对话评分"),
	HISTORY_INFO("历史记录","历史记录-高级查询备注说明"),
	HISTORY_DIALOGSEARCH("历史记录","历史记录-高级查询从对话记录查找"),
	HISTORY_RTAVG("历史记录","历史记录-高级查询平均响应时长"),
	HISTORY_BROWSER("历史记录","历史记录-高级查询浏览器"),
	HISTORY_VISITORSENDNUM("历史记录","历史记录-高级查询访客发送消息数"),
	HISTORY_CUSTREMARK("历史记录","历史记录-高级查询名片备注"),
	HISTORY_VISITORNAME("历史记录","历史记录-高级查询访客名称"),
	HISTORY_SOURCETYPE("历史记录","历史记录-高级查询来源类型"),
	HISTORY_STATUS("历史记录","历史记录-高级查询删除的历史记录"),
	HISTORY_KEYWORD("历史记录","历史记录-高级查询关键词"),
	HISTORY_CSSENDNUM("历史记录","历史记录-高级查询客服发送消息数"),
	HISTORY_TERMINALTYPE("历史记录","历史记录-高级查询终端类型"),
	HISTORY_REQUESTTYPE("历史记录","历史记录-高级查询请求方式"),
	HISTORY_KEYWORDALL("历史记录","历史记录-高级查询所有关键词"),
	HISTORY_RECID("历史记录","历史记录-高级查询会话ID"),
	HISTORY_ENDTYPE("历史记录","历史记录-高级查询结束方式"),
	/**
	 * Same label as HISTORY_KEYWORD, so the two keys cannot be told apart by label.
	 */
	HISTORY_KEYTYPE("历史记录","历史记录-高级查询关键词"),
	HISTORY_CURFIRSTVIEWPAGE("历史记录","历史记录-高级查询本次最初访问网页"),
	HISTORY_KEYWORDDIALOG("历史记录","历史记录-高级查询对话关键词"),
	HISTORY_SOURCEIP("历史记录","历史记录-高级查询来源ip"),
	HISTORY_VISITORID("历史记录","历史记录-高级查询访客ID"),
	HISTORY_SOURCEPROVINCE("历史记录","历史记录-高级查询来源省市"),
	HISTORY_LANGUAGE("历史记录","历史记录-高级查询对话语言"),
	HISTORY_RTLONGEST("历史记录","历史记录-高级查询最长响应时长"),
	HISTORY_SEARCHENGINE("历史记录","历史记录-高级查询搜索引擎"),
	HISTORY_MOBILE("历史记录","历史记录-高级查询手机号码"),
	HISTORY_NEWFIRSTCUSTOMER("历史记录","历史记录-高级查询初始接待客服"),
	HISTORY_NEWCUSTOMER("历史记录","历史记录-高级查询参与接待客服"),
	HISTORY_RECORD("历史记录","历史记录- 访客对话记录"),
	/**
	 * These labels end with a trailing space. HISTORY_FOLLOWUP's label differs from
	 * HISTORY_RELATION's only by that space and the one after the hyphen.
	 */
	HISTORY_TRACK("历史记录","历史记录- 访问轨迹 "),
	HISTORY_VISINFO("历史记录","历史记录- 访客信息 "),
	HISTORY_DETAIL("历史记录","历史记录- 对话明细 "),
	HISTORY_CARD("历史记录","历史记录- 访客名片 "),
	HISTORY_FOLLOWUP("历史记录","历史记录- 联系记录 "),
	HISTORY_ORDER("历史记录","历史记录- 预约就诊 "),
	
	/**
	 * From here on, the models name the UI surface an action starts from. One action therefore
	 * gets a separate constant for each entry point, for example the three SENDSMS keys.
	 */
	SENDSMS_TOOLBAR("工具栏","发送短信-点击工具栏图标打开"),
	SENDSMS_MAINCARD("主界面访客名片","发送短信-点击主界面访客名片中图标打开"),
	SENDSMS_CARDMANAGE("访客名片管理","发送短信-点击访客名片管理界面中图标打开"),
	MULTITAP_TOOLBAR("工具栏","转接对话-在线客服-从工具栏打开"),
	MULTITAP_RIGHTKEY("工具栏","转接对话-在线客服-对话列表右击打开"),
	MULTITAP_WTOOLBAR("工具栏","转接对话-微客服-从工具栏打开"),
	MULTITAP_WRIGHTKEY("工具栏","转接对话-微客服-对话列表右击打开"),
	DIALOGUE_MICROLIST("对话列表","对话列表-点击微客服对话"),
	DIALOGUE_COLLEAGUELIST("对话列表","对话列表-点击内部对话"),
	DIALOGUE_LASTLIST("对话列表","对话列表-点击最近联系的访客"),

	DIALOGUE_QUERYVISITOR("对话列表","对话列表-搜索访客"),
	DIALOGUE_SHIELDING("对话列表右键","屏蔽访客-对话列表右击打开"),
	DIALOGUE_REMOVE("对话列表右键","对话列表-右击-移除访客"),
	DIALOGUE_REMOVELEAVE("对话列表右键","对话列表-右击-清除所有离开的访客"),
	DIALOGUE_SHOWLEAVE("对话列表右键","对话列表-右击-显示离线客服"),
	DIALOGUE_HIDELEAVE("对话列表右键","对话列表-右击-隐藏离线客服"),
	DIALOGUE_ORDERBLOCK("对话列表右键","对话列表-右击-发送预约卡"),
	DIALOGUE_INVITE("对话列表右键","对话列表-右击-快速邀请"),
	DIALOGUE_DIRECT("对话列表右键","对话列表-右击-直接对话"),
	DIALOGUE_FORCE("对话列表右键","对话列表-右击-强制对话"),
	DIALOGUE_CELERITY("对话列表右键","对话列表-右击-自定义快速邀请语"),
	DIALOGUE_FILTER("对话列表右键","筛选访客-右击对话列表打开"),
	/**
	 * These four use the model 对话列表右键, although two of their labels name the toolbar as the entry
	 * point. Model and label are stored separately and are never cross-checked.
	 */
	DIALOGUE_TOVER("对话列表右键","结束对话-在线客服-从工具栏打开"),
	DIALOGUE_LOVER("对话列表右键","结束对话-在线客服-对话列表右击打开"),
	DIALOGUE_WTOVER("对话列表右键","结束对话-微客服-从工具栏打开"),
	DIALOGUE_WLOVER("对话列表右键","结束对话-微客服-对话列表右击打开"),
	
	/**
	 * This is the only key that records an error rather than a UI action.
	 */
	HTTP_REQUESTERROR("HTTP 请求","HTTP请求出错"),

	/**
	 * The semicolon ends the constant list. New constants go above it, separated by commas.
	 */
	;
	
	private String model;
	private String label;
	
	
	/**
	 * A constant declared without arguments would go through this constructor and leave both
	 * fields null, so model() and label() would return null.
	 */
	private PCBuryDotKeys(){
	
	}
	
	/**
	 * Runs once per constant during enum initialization. It stores both arguments as given,
	 * without checking them for null or duplicates.
	 */
	private PCBuryDotKeys(String model, String label){
		this.model = model;
		this.label=label;
	}

	/**
	 * Returns the label exactly as stored, including any trailing spaces.
	 */
	public String label() {
		return label;
	}
	
	/**
	 * Returns the module name, which many constants share. Use it for grouping, not for
	 * identifying a single key.
	 */
	public String model() {
		return model;
	}
}
