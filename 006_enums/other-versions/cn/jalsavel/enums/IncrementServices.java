package cn.jalsavel.enums;

/**
 * Each constant is a value-added service switch, and isSell marks the commercial ones. Declaration
 * order fixes ordinal() and the order of values(), so inserting a constant anywhere but the end
 * shifts the ordinal of every later one.
 */
public enum IncrementServices {
	/** 获取所有增值服务都使用的常量 */
	NULL(false), 
	
	/** 按子帐号权限--支持繁体中文的多语言 */
	AF_OC_LANG_ZH_TW(true),
	/** 按子帐号权限--支持英文的多语言 */
	AF_OC_LANG_EN(true),
	/** 总帐号能监控会话的前提是总帐号有该标识--有监控会话的能力 */
	AF_OC_MONITORDIA(true),
	/** 按子帐号权限--访客发送预设问候语能自动发送给访客 */
	AF_OC_MSGFOREKNOW(true),
	/** 按子帐号所在分组--会话能按照分组设置的规则分配且自动接收 */
	AF_OC_AUTODISTRIBUTE(true),
	/** 总帐号的标识,用于子帐号是否能设置分组--分组内的分配规则功能 */
	AF_OC_ADVAUTODISTR(true),
	/** 总帐号服务版本是否开通"诊断帮手"服务 */
	AF_OC_DIAHELP(true),
	/** 总帐号功能--邀请坐席做多方会话，邀请坐席是否可以转接会话 */
	AF_OC_TRANSFERDIA(true),
	/** 管理后台--自动屏蔽 */
	AF_OC_AUTOBLOCKING(true),
	/** 客户端服务--医疗预约 */
	AF_OC_MEDICALAPPOINT(true),

	/** 已停用：用于控制:客服端 VIP客户接入到僵尸坐席时自动弹出对话窗口 */
	AF_OC_MARKETSET,

	/** 总帐号功能开通--开放的浮窗功能。该服务关闭后，客服端的【邀请访客】和【默认浮窗设置】将不能操作 */
	AF_PC_FLOAT(true),
	/** 按子帐号权限--网站邀请访客 */
	AF_PC_INVITE(true),
	/** 总帐号功能开通--客户分组增值服务--按分组进站 */
	AF_PC_GROUPING(true),
	/** 是否能发送底部广告信息 */
	AF_PC_BOTTOMAD(true),
	/** 会话中能主动发起URL给访客 */
	AF_OC_DIAURL(true),
	/** 强制会话 */
	AF_OC_DIAFORCE(true),
	/** 直接聊天 */
	AF_OC_DIRCHAT(true),
	/** 迷你界面 */
	AF_OC_MINIDIA(true),
	/** 是否能生成迷你在线留言模式 */
	AF_OC_MINILW(true),

	//--FUNCTION开始
	/** 是否开通crm业务【显示AF_CFS_CRM开头的菜单或功能】 */
	AF_CFS_CRM(true),
	/** 会话相关功能开关 */
	AF_CFS_DIA(true),
	/** 电子病历相关功能开关 */
	AF_OC_EKT(true),

	/** 插件系列--博客 */
	AF_FS_BLOG(true),
	/** 插件系列--腾讯 */
	AF_FS_LT(true),
	/** 插件系列--微博 */
	AF_FS_WB(true),
	/** 插件系列--微信 */
	AF_FS_WX(true),

	/** 记录相关服务 */
	AF_RO_REC(true),
	/** 市场功能是否开通 */
	AF_CFS_MARKET(true),
	
	/** 显示客户资料弹窗时是否显示微信信息 */
	AF_MCS(false),
	/** 总帐号功能--访客名片功能 */
	AF_OC_VISITORCARD(true),
	/** 访客名片默认名称 */
	AF_OC_CARDDEFNAME(true),
	
	//--FUNCTION结束
	
	/** PC端聊天浮窗-- 是否显示广告 */
	AF_PC_CHATWINAD(false),
	/** PC端聊天浮窗-- 是否显示公司Logo */
	AF_PC_ENTLOGO(true),
	
	
	//--基础模块增值--开始	
	/** 不限制 */
	AF_OC_NOLIMIT(true),
	/** 定时回复 */
	AF_OC_TIMEREPLY(false),
	/** 不显示限制图标 */
	AF_OC_NOLIMITICON(false),
	/** 访客自动发起标签询问(访客轨迹里面的url能提交标签) */
	AF_OC_AUTOTG(true),
	/** 自动输入 */
	AF_OC_AUTOINPUT(false),
	/** 机器人部分增值功能 */
	AF_OC_SBROBOT(false),
	/** 机器人列表 */
	AF_OC_SBROBOTLIST(false),
	/** 机器人记录 */
	AF_OC_ROBOTREC(false),
	/** 服务区域管理 */
	AF_OC_SERVICEAREA(true),
	/** 客服登录设置 */
	AF_OC_CSLOGINSET(false),
	/** 客服邀请限制 */
	AF_OC_CSIVLIMIT(false),
	/** 坐席数限制 */
	AF_OC_SEATSLIMIT(false),
	/** 客服操作 */
	AF_OC_CSOPER(false),
	/** 网页标题 */
	AF_OC_WEBTITLE(false),
	AF_OC_NLWTM(false),
	/** 分组显示 */
	AF_OC_DISGROUPING(false),
	/** 访客收藏 */
	AF_OC_VISCOLLECTION(false),
	/** 连接类型 */
	AF_OC_CONNTYPE(false),
	//--基础模块增值--结束

	//--市场版子功能
	AF_CFS_MARKET_GK(false),
	/**
	 * This and the other AF_CFS_MARKET_ sub-features pass false, so getIsSell() reports none of
	 * them as commercial, even though AF_CFS_MARKET itself passes true.
	 */
	AF_CFS_MARKET_LL(false),
	AF_CFS_MARKET_DH(false),
	AF_CFS_MARKET_YQ(false),
	AF_CFS_MARKET_JX(false),
	AF_CFS_MARKET_MP(false),
	AF_CFS_MARKET_ZC(false),
	AF_CFS_MARKET_LY(false),
	AF_CFS_MARKET_FK(false),
	AF_CFS_MARKET_KW(false),
	AF_CFS_MARKET_YY(false),
	AF_CFS_MARKET_GJ(false),
	AF_CFS_MARKET_SJ(false),
	AF_CFS_MARKET_DW(false),

	//--SF系列增值
	AF_SF_JJKZ(false),
	/**
	 * The SF series all pass false, so none of them counts as commercial.
	 */
	AF_SF_BDGG(false),
	AF_SF_YZJ(false),
	AF_SF_CSSZ(false),
	AF_SF_SJFX(false),
	AF_SF_MYJL(false),
	AF_SF_EXP(false),
	/** 黑名单 */
	AF_SF_BLACK(false),
	/** 白名单 */
	AF_SF_WHITE(false),
	
	//--客服端图标栏中右方的增值菜单--开始	
	AF_OC_KSZX(false),
	AF_OC_BXYM(false),
	AF_OC_JBZDFP(false),
	
	/**
	 * Privileges.RE_FC_MIN is documented as the privilege that pairs with this service.
	 */
	AF_FC_MIN(true),
	
	/** 是否在客服端显示会员系列的功能 */
	AF_OC_MEMBER(true),
	/** 是否在客服端显示订单系列的功能 */
	AF_OC_ORDER(false),
	/** 短信功能 */
	AF_SMS(true),
	AF_OC_KYLM(true),
	
	AF_MB_DLTJ(false),
	/** 美业增值 */
	AF_MXCS(true),
	/** 美业客户管理(总帐号 增值)*/
	AF_MXADV(true),
	/** 默认代码(客服端)*/
	AF_DEFCODE(false),
	AF_VHDDIA(false),
	/**
	 * These three extend the AF_SF_SJFX name above but are separate constants, each with its own
	 * false flag.
	 */
	AF_SF_SJFX_ZC(false),
	AF_SF_SJFX_SC(false),
	AF_SF_SJFX_KH(false),
	AF_OC_MDISTAB(false),
	/** 是否推送访客的原网址 */
	AF_CC_NOCKURL(false),
	/** 总帐号开关用于控制老板通知功能 */
	AF_OC_BOSSSMS(false),
	/** 全部电商相关功能 */
	AF_EC(false),
	/** 电商项目--商品跟踪 */
	AF_EC_GOODSTRACK(false),
	/** 电商项目--不发名片 */
	AF_EC_NOCARD(false),
	/** 电商项目--总开关 */
	AF_EC_MAIN(false),
	/** 教育行业 */
	AF_EHT(false),
	
	AF_ALLHD(false),
	/** 该增值用于控制历史会话是否能设置受理人，是否能通知其它坐席 */
	AF_OCHDHISTORY_PUSH(false),
	/** 用于控制历史会话是否有更多操作,目前历史会话菜单'更多'操作的功能仅有‘跳转删除记录’ */
	AF_OCHD_SHIFTDELETE(false),
	AF_OCVITIP(false),
	/** 2016新版会话 */
	AF_NEWDIA_2016(false),
	
	/** 爬虫信息 */
	AF_CRAWL_INFO(false),
	/** 切换服务 */
	AF_OC_SWITCHSEV(false),
	/** 客服端不显示标识 */
	AF_OC_NOLOGO(false),
	AF_OC_DYPSW(false),
	
	/**
	 * AF2017_JOBSHEET further down is a distinct constant; the two are not aliases.
	 */
	AF_JOBSHEET(false),
	
	AF_BAIDUKEYWORD(false),
	
	AF_AUXINPUT(false),
	
	AF_DIY_HDUNION(false),
	
	AF_WX_BROWSE_INFO(false),
	
	AF_WEB2016(false),
	
	AF_SDK2016(false),
	/** 去掉黄色的预警 */
	AF_IPREVISE(false),
	
	AF_OCCONLOG(false),
	
	AF_TENCENTIP(false),
	
	/** 是否有插入访客所有历史会话的recid增值*/
	AF_OC_RECID(false),
	
	AF_ET99(false),
	
	AF_WECHATLOGIN(false),
	/** 是否有服务质量功能 */
	AF_DIALOGUEQUALITY(false),
	/** 是否开放敏感词库 */
	AF_SENSITIVE_WORDS(false),
	/** 敏感词库下推荐敏感词 */
	AF_SENSITIVE_RECOMMEND(false),
	/** 百度推广 */
	AF_BAIDU_PROMOTE,
	
	/**
	 * Without an argument the no-arg constructor runs, so this is the same as passing false.
	 */
	AF_SYNC_RECORDS,
	
	AF_SEARCH_WORDS(false),
	
	/** 是否开放新的基本分配 */
	AF_NEWBASIC_DISTRIBUTE(false),
	/** 是否开放新的高级分配 */
	AF_NEW_ADVAUTODISTR(false),
	
	AF_TRANSFERCOMPANY(false),
	/**
	 * From here through AF_GROUP_ADVISORY every constant uses the no-arg constructor, so all of
	 * them report false.
	 */
	AF_OFFLINE_RECORD,
	
	AF_DIALOGUE_CLASSIFIED,
	
	AF_DIALOGUE_PRERECORD,
	
	AF_WECHAT_MINIAPP,
	
	/**  系统广告栏部分 */
	AF_OC_ADVERTISINGBAR,
	/**  不进行url转换 */
	AF_NOT_TRANSFORM_BAIDU_SOURCEURL,
	/**  百度高级推广 */
	AF_BAIDUXST,
	/**  2018年市场版 */
	AF_MARKET2018,
	/** 市场版标准版 */
	AF_MARKET_STANDARD,
	/** 客服端撤回消息 */
	AF_MESSAGE_REVOKE,
	/** 群组咨询 */
	AF_GROUP_ADVISORY,
	
	
	//--插件增值服务开始
	AF_PLUG_JZL(false),
	AF_PLUG_LIYUN(false),
	AF_PLUG_AUTHCODE(false),
	AF_PLUGHONGMAI_DATA(false),
	//--插件增值服务结束

	//---------------------------以下是2017版本增值服务部分 --start---------------------------
	//--【机器人】
	/** 控制机器人该模块权限【控制机器人服务套餐】*/
	AF2017_ROBOT(false),
	/** 能否创建机器人回复集【回复集】*/
	AF2017_ROB_RESPONSESET(false),
	/** 机器人高级功能 */
	AF2017_ROB_ADV(false),
	/** 【人工辅助】*/
	AF2017_ROB_ASSISTINPUT(false),
	/** 对话列表*/
	AF2017_ROB_DIALOGLIST(false),
	/** 反馈配置*/
	AF2017_ROB_FEEDBACKSET(false),
	/** 知识问答--问题学习 */
	AF2017_ROB_ISSUESTUDY(false),
	//【工单】
	/** 工单模块是否开启 */
	AF2017_JOBSHEET(false),
	/** 预设分类管理 */
	AF2017_JOB_PRESET(false),
	
	//【邀请】
	/** 邀请模块权限,便于控制【邀请服务套餐】 */
	AF2017_INVITESET(false),
	/** 是否能创建【自定义样式】 */
	AF2017_INV_CUSTOMSTYLE(false),
	/** 是否能开启【自动邀请】 */
	AF2017_INV_AUTOSET(false),
	/** 是否能开启【手动邀请】 */
	AF2017_INV_MANUALSET(false),
	//【功能】
	/** 功能部分高级增值 */
	AF2017_FUNCTION(false),
	/** 提问设置 */
	AF2017_FUN_QUESTIONDIST(false),
	/** 会话设置 */
	AF2017_FUN_DIALOGSET(false),
	/** 客户自定义字段 */
	AF2017_FUN_CUSTCOLUMN(false),
	/** 基本会话分配规则 */
	AF2017_FUN_BASEDIALOGDIST(false),
	/** 服务设置 */
	AF2017_FUN_SERVICE(false),
	/** 接待模式 */
	AF2017_FUN_RECEPTIONMODE(false),
	/** 本公司自定义字段 */
	AF2017_FUN_COMPCOLUMN(false);
	//---------------------------2017版本增值服务部分  --end---------------------------

	/** 是否为商业版增值服务,默认不是 */
	private boolean isSell;
	
	/**
	 * Used by constants declared without an argument, which gives the same result as passing
	 * false.
	 */
	private IncrementServices() {
		this.isSell = false;
	}
	private IncrementServices(boolean isSell) {
		this.isSell = isSell;
	}
	
	/**
	 * This is false for NULL and for every constant declared without an argument.
	 */
	public boolean getIsSell() {
		return isSell;
	}
}
