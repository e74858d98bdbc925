/*
 * Enumerates value-added services, each with a boolean isSell flag set once at construction and
 * read through getIsSell. Entries are flagged one by one, and AF_OC_MARKETSET uses the no-argument
 * constructor, so its flag keeps the field default of false.
 */
package cn.jalsavel.enums;

/**
 * 增值服务
 */
public enum IncrementServices {
	/**
	 * NULL is passed false explicitly, so getIsSell reports false for it.
	 */
	NULL(false),
	/** 繁体中文 */
	AF_OC_LANG_ZH_TW(true),
	/** 英文  */
	AF_OC_LANG_EN(true),
	/** 监控对话 */
	AF_OC_MONITORDIA(true),
	/** 预知消息 */
	AF_OC_MSGFOREKNOW(true),
	/** 自动分配 */
	AF_OC_AUTODISTRIBUTE(true),
	/** 服务建议  */
	AF_OC_DIAHELP(true),
	/** 转接对话 */
	AF_OC_TRANSFERDIA(true),
	/** 自动屏蔽 */
	AF_OC_AUTOBLOCKING(true),
	/** 医疗预约 */
	AF_OC_MEDICALAPPOINT(true),
	/** 营销设置（isSell 默认为 false） */
	AF_OC_MARKETSET,
	AF_PC_FLOAT(true),
	/** 访客邀请 */
	AF_PC_INVITE(true),
	/** 对话窗口分组代码 */
	AF_PC_GROUPING(true),
	/** 底部广告代码  */
	AF_PC_BOTTOMAD(true),
	AF_OC_DIAURL(true),
	/** 对话强制评价 */
	AF_OC_DIAFORCE(true),
	/** CRM */
	AF_CFS_CRM(true),
	/** 增强版对话监控 */
	AF_CFS_DIA(true),
	/** 企业知识 */
	AF_OC_EKT(true),
	/** 论坛 */
	AF_FS_BLOG(true),
	/** 留言板 */
	AF_FS_LT(true),
	/** 微博 */
	AF_FS_WB(true),
	/** 微信 */
	AF_FS_WX(true),
	/** 智能机器人  */
	AF_RO_REC(true),
	/** 基础报表、统计分析 */
	AF_CFS_MARKET(true),
	AF_MCS(false),
	/** 访客卡片 */
	AF_OC_VISITORCARD(true),
	/** 对话窗口广告 */
	AF_PC_CHATWINAD(false),
	/** 企业标识 */
	AF_PC_ENTLOGO(true),
	/** 设置不受对方数量限制  */
	AF_OC_NOLIMIT(true),
	/** 不受限制图标设置  */
	AF_OC_NOLIMITICON(false),
	AF_OC_AUTOTG(true),
	AF_OC_ROBOT_BS(false),
	/** 知识库手动录入  */
	AF_OC_HANDINPUT(false),
	/** 知识库自动学习  */
	AF_OC_AUTOINPUT(false),
	/** 客服咨询区域  */
	AF_OC_SERVICEAREA(true),
	/** 客服签入设置  */
	AF_OC_CSLOGINSET(false),
	/** 客服操作  */
	AF_OC_CSOPER(false),
	/** 增加窗口标题  */
	AF_OC_WEBTITLE(false),
	AF_OC_NLWTM(false),
	AF_OC_DISGROUPING(false),
	AF_OC_VISCOLLECTION(false),
	/** 对话方式设置 */
	AF_OC_CONNTYPE(false),
	/**
	 * Every entry from here through AF_CFS_MARKET_DW is flagged false, although AF_CFS_MARKET
	 * above is flagged true.
	 */
	AF_CFS_MARKET_GK(false),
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
	/**
	 * The AF_SF_ entries down to AF_SF_EXP are all flagged false.
	 */
	AF_SF_JJKZ(false),
	AF_SF_BDGG(false),
	AF_SF_YZJ(false),
	AF_SF_CSSZ(false),
	AF_SF_SJFX(false),
	AF_SF_MYJL(false),
	AF_SF_EXP(false),
	/** 黑名单  */
	AF_SF_BLACK(false),
	/** 白名单  */
	AF_SF_WHITE(false),
	/** 快速咨询  */
	AF_OC_KSZX(false),
	AF_OC_BXYM(false),
	AF_OC_JBZDFP(false),
	AF_FC_MIN(true),
	AF_OC_ROBOTREC(false),
	/** 在线客服的会员增值  */
	AF_OC_MEMBER(true),
	/** 在线客服的客户订单增值  */
	AF_OC_ORDER(false),
	/** 短信接口  */
	AF_SMS(true),
	AF_OC_KYLM(true),
	AF_MB_DLTJ(false),
	/** 视频客服  */
	AF_MXCS(true),
	AF_DEFCODE(false),
	AF_VHDDIA(false),
	AF_SF_SJFX_ZC(false),
	AF_SF_SJFX_SC(false),
	AF_SF_SJFX_KH(false);
	
	/**
	 * There is no setter, so only the constructors assign this field.
	 */
	private boolean isSell;

	/**
	 * Only AF_OC_MARKETSET takes this constructor, which leaves isSell at false.
	 */
	IncrementServices(){}
	
	IncrementServices(boolean isSell){
		this.isSell = isSell;
	}
	
	/**
	 * Returns the flag passed at construction, or false for an entry built without one.
	 */
	public boolean getIsSell() {
		return isSell;
	}
}
