package cn.jalsavel.enums;

/** 权限 **/
public enum Privileges {

	/**
	 * These constants carry no fields, so name() and ordinal() are their only identity. Renaming
	 * one changes what valueOf accepts. NULL sits first with ordinal 0, and reordering shifts
	 * every later ordinal.
	 */
	NULL,
	/** 生成代码列表 */
	RE_CCGENERATECODEMGR_LIST,
	/** 企业站点管理 */
	RE_MCCOMPANDSITEMGR,
	/** 对话窗口设置 */
	RE_MCCHATWINSET,
	/** 在线监控客服  */
	RE_MCMONITORCUSTOMER_LOAD,
	/** 访客卡片 */
	RE_OCVISITORCARD,
	/** 客户管理 */
	RE_MCCUSTOMERMGR,
	/** 权限控制 */
	RE_MCUPCSPRI,
	/** 分配对话   系统管理权限*/
	RE_MCSYSDISTRIBUTE,
	/** 智能机器人 */
	RE_CCROBOTKNOW,
	/** 访客过滤 */
	RE_VIFILTER,
	/** 客服咨询区域 */
	RE_SERVAREA,
	/** 客服限制 */
	RE_CCSFBLOCK,
	/** 论坛  */
	RE_FS_BK,
	/** 留言板 */
	RE_FS_LT,
	/** 微博 */
	RE_FS_WB,
	/** 微信 */
	RE_FS_WX,
	/** 知识库 */
	RE_EKT,
	/** 查询CRM信息 */
	RE_CRM,
	/** 修改CRM跟客服所属 */
	RE_CRM_CS_MGROTHER,
	/** 修改CRM跟客户所属 */
	RE_CRM_LK_MGROTHER,
	/** 修改CRM跟订单 */
	RE_CRM_OR_MGROTHER,
	/** 对话 */
	RE_DIA,
	/** 统计分析-查看运行统计  */
	RE_STAT,
	/** 统计分析-导出   */
	RE_STAT_EXPORT,	
	/** 对话历史-查看   */
	RE_OCHDHISTORY_QUERY,
	/** 对话历史-导出   */
	RE_OCHDHISTORY_EXPORT,	
	/** 对话历史-删除   */
	RE_OCHDHISTORY_DELETE,	
	/** 对话历史-查询删除   */
	RE_OCHDHISTORY_QUERYDELETE,	
	/** 在线留言-查看留言 */
	RE_OCLEAVEWORD_QUERY,
	/** 在线留言-删除留言 */
	RE_OCLEAVEWORD_DELETE,
	/** 在线留言-过滤留言 */
	RE_OCLEAVEWORD_FILTER,
	/** CRM客户类型-查看 */
	RE_MCCRMCUSTTYPE_QUERY,
	/** 访客卡片-更改所属权 */
	RE_OCVISITORCARD_MGROTHER,
	/** 客户预约-查看 */
	RE_OCAPPOINTRECORD_QUERY,
	/** 客户预约-更改所属权 */
	RE_OCAPPOINTRECORD_MGROTHER,
	/** 最小时间设置 */
	RE_FC_MIN,
	/** 屏蔽访客 */
	RE_SHIELDVI,
	/** 邀请访客 */
	RE_INVITEVISITOR,
	/** 结束对话 */
	RE_ENDDIA,
	/** 加入其他对话 */
	RE_JOINOTHERDIA,
	/** 转接对话 */
	RE_OCTRANSFERDIA,
	/** 查询跟访客有关联的其他客服接待信息 */
	RE_OCOTHERCSRECORD,
	/** 访客咨询区域 */
	RE_OCVIEWAREA,
	/** 访客来源 */
	RE_OCVIEWSOURCE,
	/** 隐藏常用语 */
	RE_CCCOMMONLANG_HIDECOMP,
	/** 查看他人常用语 */
	RE_CCCOMMONLANG_OTHER,
	/** 修改他人常用语 */
	RE_CCCOMMONLANG_OTHER_UP,
	/** 营销设置 */
	RE_CCMARKETSET,
	/**
	 * RE_MCS, RE_PCS and RE_SHOP have no description. Moving them changes the ordinals of every
	 * constant declared after them.
	 */
	RE_MCS,
	RE_PCS,
	RE_SHOP,
	/** 修改自己常用语 */
	RE_CCCOMMONLANG_SELF_UP,
	/** 全局对话 */
	RE_DIRDIALOG,
	/** 会员 */
	RE_MEMBER,
	//发送短信的权限
	RE_SENDSMS,
	RE_KYLM,
	/** 视频客服 */
	RE_MXCS;
	
}
