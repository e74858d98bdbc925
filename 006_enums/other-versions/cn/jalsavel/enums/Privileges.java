package cn.jalsavel.enums;

/**
 * Constants carry no fields, so each one is identified only by its name and its place in values().
 * NULL comes first, so its ordinal is 0.
 */
public enum Privileges {
	/** 权限的不用时尽量标NULL出来 */
	NULL,
	/** 生成代码管理列表 */
	 RE_CCGENERATECODEMGR_LIST,
	/** 公司站点设置 */
	 RE_MCCOMPANDSITEMGR,
	
	
	/** 总帐号--站点管理 */
	RE_MCSITEMGR,
	/** 基本模块--聊天窗口设置 */
	RE_MCCHATWINSET,
	/** 基本模块--默认代码 */
	 RE_DEFCODE,
	/** 客服端服务--监控客服 */
	 RE_MCMONITORCUSTOMER_LOAD,
	
	/** 客服端服务--访客卡管理 */
	 RE_OCVISITORCARD,
	/** 客服端服务--客户管理 */
	RE_MCCUSTOMERMGR,
	
	
	/** 是否有权限更新客服权限 */
	 RE_MCUPCSPRI,
	/** 是否有权限更新总帐号密码 */
	 RE_UPADMINPWD,
	/** 客服端服务--登陆设置 */
	RE_MCLOGINSET,
	/** 邀请相关菜单 */
	 RE_MCINVITELM,
	/** 帐号相关设置 */
	 RE_MCACCOUNTSF,
	/** 客服端服务--分配规则 */
	RE_MCSYSDISTRIBUTE,
	
	/** 公司自定义 客服知识库 */
	RE_CCROBOTKNOW,
	/** 公司自定义 访客信息屏蔽 */
	RE_VIFILTER,
	/** 公司自定义 服务区域管理 */
	RE_SERVAREA,
	/** 公司自定义 黑名单管理权限  */
	RE_CCSFBLOCK,
	/** 插件系列--博客 */
	 RE_FS_BK,
	/** 插件系列--腾讯 */
	 RE_FS_LT,
	/** 插件系列--微博 */
	 RE_FS_WB,
	/** 插件系列--微信 */
	 RE_FS_WX,
	/** 插件系列--电子病历 */
	 RE_EKT,
	
	
	/** 基本模块--客户管理 */
	 RE_CRM,
	
	/** CRM后台部分--客户管理其他操作 */
	 RE_CRM_CS_MGROTHER,
	/** CRM后台部分--联系记录其他操作 */
	 RE_CRM_LK_MGROTHER,
	/** CRM后台部分--订单其他操作 */
	 RE_CRM_OR_MGROTHER,
	 
	/** 基本模块--会话 */
	 RE_DIA,
	/** 客服端服务--查看历史会话--导出 */
	 RE_DIA_EXPORT,
	/** '统计' 的开关 */
	 RE_STAT,
	/** 统计报表导出 */
	 RE_STAT_EXPORT,
	
	/** 客服端服务--会话管理--查看历史会话 */
	 RE_OCHDHISTORY_QUERY,
	/** 客服端服务--会话管理--查看历史会话--导出 */
	 RE_OCHDHISTORY_EXPORT,
	/** 客服端服务--查看历史会话--通知 */
	 RE_OCHDHISTORY_PUSH,
	/** 用于控制历史会话是否有更多操作,目前历史会话菜单'更多'操作的功能仅有‘跳转删除记录’ */
	 RE_OCHD_SHIFTDELETE,
	/** 客服端服务--会话管理--查看历史会话--删除 */
	 RE_OCHDHISTORY_DELETE,
	/** 客服端服务--会话管理--查看历史会话--查询已删除的会话 */
	 RE_OCHDHISTORY_QUERYDELETE,
	
	/** 客服端服务--记录查询 */
	 RE_OCREC_QUERY,
	/** 客服端服务--记录导出 */
	 RE_OCREC_EXP,
	/** 客服端服务--查看历史会话--评价&标记操作 */
	 RE_OCHDHISTORY_GRADE,
	/** 客服端服务--查看历史会话--修改会话 */
	 RE_OCHDHISTORY_DIALOGUE,
	/** 客服端服务--留言管理 */
	 RE_OCLEAVEWORD_QUERY,
	/** 客服端服务--留言管理--删除 */
	 RE_OCLEAVEWORD_DELETE,
	/** 客服端服务--留言管理--过滤*/
	 RE_OCLEAVEWORD_FILTER,
	/** 客服端服务--基本模块--客户类型查询 */
	RE_MCCRMCUSTTYPE_QUERY,
	/** 客服端服务--基本模块--访客卡管理--其他操作 */
	 RE_OCVISITORCARD_MGROTHER,
	/** 客服端服务--基本模块--访客卡电话 */
	 RE_OCVCPHONE,
	/** 客服端服务--访客卡导出 */
	RE_OCVC_EXPORT,
	
	
	/** 客服端服务--预约管理-预约 */
	RE_OCAPPOINTRECORD_QUERY,
	/** 客服端服务--预约管理-预约--其他操作 */
	RE_OCAPPOINTRECORD_MGROTHER,
	/** 与增值服务AF_FC_MIN对应的权限 */
	RE_FC_MIN,
	
	
	/** 客服端服务--在线会话 屏蔽访客 */
	RE_SHIELDVI,
	/** 客服端服务--在线会话 邀请访客 */
	RE_INVITEVISITOR,
	/** 客服端服务--在线会话 结束会话*/
	RE_ENDDIA,
	/** 客服端服务--在线会话 请求加入其他会话中*/
	RE_JOINOTHERDIA,
	/** 客服端服务--在线会话 转接部分*/
	RE_OCTRANSFERDIA,
	/** 客服端服务--在线会话 查看其他坐席会话*/
	RE_OCOTHERCSRECORD,
	/** 客服端服务--在线会话 地区一些参数 */
	RE_OCVIEWAREA,
	/** 客服端服务--在线会话 来源网址一些参数 */
	RE_OCVIEWSOURCE,
	/** 客服端服务--在线会话 关键字 */
	RE_OCVIEWKEYWORDS,
	/** 客服端服务--在线会话 访客手机号 */
	RE_OCVIEWPHONE,
	/** 客服端服务--在线会话 电话窗口 */
	RE_OCWINPHONE,
	/** 客服端服务--在线会话 常用语 权限*/
	RE_CCCOMMONLANG_HIDECOMP,
	/** 客服端服务--在线会话 其他人常用语 可见*/
	RE_CCCOMMONLANG_OTHER,
	/** 客服端服务--在线会话 其他人常用语 修改权限*/
	RE_CCCOMMONLANG_OTHER_UP,
	
	/** 客服端服务 市场版会话来源参数管理权限*/
	RE_CCMARKETSET,
	
	/** 客户管理 微信信息列表查看*/
	RE_MCS,
	
	/**  PCS功能 */
	RE_PCS,
	/**  商城功能 */
	RE_SHOP,
	
	/** 客服端服务--在线会话 个人常用语 修改权限*/
	RE_CCCOMMONLANG_SELF_UP,
	/** 客服端服务--在线会话 是否可直接发起对话*/
	RE_DIRDIALOG,
	/** 客服端服务--在线会话 是否可强制对话*/
	RE_FORDIALOG,
	
	/** 会员系列功能 */
	RE_MEMBER,
	
	/** 管理后台 短信*/
	RE_SENDSMS,
	
	/**
	 * This shares its suffix with IncrementServices.AF_OC_KYLM, but nothing here links the two.
	 */
	RE_KYLM,
	
	/** 美业功能 */
	RE_MXCS,

	
	/** 系统卡慢通知权限*/
	RE_SYSTEMHICCUP,
	
	
	/** 老板短信权限*/
	RE_BOSSSMS,
	
	/** 电商相关功能 */
	RE_EC,
	
	/** 强制离线 */
	RE_OCFOCEOFF,
	
	/** jobSheet*/
	RE_JOBSHEET,
	
	/** 百度keyword*/
	RE_BAIDUKEYWORD,
	
	/** ip预警*/
	RE_IPREVISE,
	
	/** ip预警 查看更多 */
	RE_LOOKIPNEWS,
	
	/**
	 * This shares its suffix with IncrementServices.AF_OCCONLOG; no field ties them together.
	 */
	RE_OCCONLOG,
	
	/**
	 * This shares its suffix with IncrementServices.AF_ET99; only the name connects them.
	 */
	RE_ET99,
	
	/** SDK记录 */
	RE_SDKRECORD,
	
	/** 客服端服务--通用导出 */
	 RE_OC_EXPORTCOMMON,
	
	/** 会话质检 */
	RE_QINSTMANAGER,
	/** 会话质检--配置管理 */
	RE_QINSTMANAGER_CFGMANAGER,
	/** 会话质检--质检会话 */
	RE_QINSTMANAGER_QINSTDIALOG,
	/** 会话质检--质检结果 */
	RE_QINSTMANAGER_QINSTRESULT,
	/** 会话质检--查询质检结果 */
	RE_QINSTMANAGER_QUERYQINSTRESULT,
	/** 会话质检--质检信息 */
	RE_QINSTMANAGER_QINSTINFO,
	/** 会话质检--质检统计 */
	RE_QINSTMANAGER_QINSTSTATIS,
	
	
	/** 敏感词 */
	RE_SENSITIVE_WORDS,
	/**
	 * This pairs by name with IncrementServices.AF_SENSITIVE_RECOMMEND, the recommended words
	 * under the sensitive word list.
	 */
	RE_SENSITIVE_RECOMMEND,
	
	/** 搜索关键词*/
	RE_SEARCH_WORDS,
	/** 导出微信用户信息*/
	RE_MXCS_LEADOUTWXINFO,
	/** 百度推广*/
	RE_BAIDU_PROMOTE,
	

	/** 新的分配规则*/
	RE_NEWDISTRIBUTE,
	
	/**  微信小程序 */
	RE_WECHAT_MININAPP,
	
	/** 百度高级推广服务*/
	RE_BAIDUXST,

	/** 智能迎宾/扩展回复 */
	RE_MCAUTORESPONSEMGR,
	
	/** pc端自动回复设置 */
	RE_PCAUTORESPONSEMGR,
	
	/** 客服端消息撤回 */
	RE_MESSAGE_REVOKE,
	
	 /** 公司信息 */
	RE_TM_COMPINFO,
	 /** 客户基本信息 */
	RE_TM_CUSTINFO,
	 /** 客户分组 */
	RE_TM_CUSTGROUP,
	 /** 角色权限 */
	RE_TM_ROLEPRI,
	 /** 保存设置 */
	RE_TM_SAVESET,
	 /** 删除客户 */
	RE_CT_DELETE_CUST,
	 /** 查看客户其他信息 */
	RE_CT_OTHERINFO_VIEW,
	 /** 查看客户其他信息中的“客户电话” */
	RE_CT_OTHERINFO_TEL,
	 /** 修改客户其他信息 */
	RE_CT_OTHERINFO_MODIFY,
	 /** 删除公司 */
	RE_CT_DELETE_COMP,
	
	/** 知识库管理 */
	RE_CCROBOTKNOW_MANAGE,
	/** jobSheet */
	RE_JS_VIEW,
	/**
	 * The RE_JS_ entries continue the jobSheet group that starts at RE_JS_VIEW.
	 */
	RE_JS_DELETE,
	RE_JS_PRIVATE,
	RE_JS_MODIFY_GROUP,
	RE_JS_MODIFY_ALL,
	RE_JS_ASSIGN,
	RE_JS_MANAGER_TYPE,
	RE_JS_MANAGER_ATTRIBUTE,
	RE_JS_MANAGER_CUSTCOL,
	RE_JS_MANAGER_COMPCOL,
	RE_JS_MANAGER_COLS,
	RE_JS_MANAGER_JOBS,
	
	/**
	 * The RE_CS_MANAGER_ entries form one group that differs only by suffix.
	 */
	RE_CS_MANAGER_ONLINE,
	RE_CS_MANAGER_WEIXIN,
	RE_CS_MANAGER_WEIBO,
	RE_CS_MANAGER_SDK,
	/**
	 * This is the last constant and has no trailing comma, so anything appended after it needs a
	 * comma here. Appending at the end leaves every existing ordinal unchanged.
	 */
	RE_CS_MANAGER_FEEDBACK,
	/** 插件--JZL */
	RE_PLUG_JZL
}
