/*
 * Collects the integer and string codes that the rest of the program stores, sends and compares
 * for chat sessions, visitor tracking, message records, distribution rules, operation logs and
 * client settings, plus enums that pair a name with a fixed integer or carry no number at all. No
 * logic runs here; callers read the values directly. Each static final primitive or string set
 * from a literal is a compile-time constant, so the Java compiler copies its value into every
 * class that uses it, and changing a value here takes effect only after those classes are
 * recompiled too.
 */
package cn.jalsavel.constant;

/**
 * Groups reuse the same small integers, for example 0 and 1 appear in the WX_URLTYPE, WX_APPTYPE
 * and VLW_STATUS groups, so a bare number only has meaning together with the field it came from.
 */
public class OcConstant {
	/**
	 * The defined end types are 1, 4 and 5; no constant here takes 2 or 3.
	 */
	public static final int VIC_SESSION_ENDTYPE_PARAMINVALID = 1;
	public static final int VIC_SESSION_ENDTYPE_NOINCHAT = 4;
	public static final int VIC_SESSION_ENDTYPE_NOEQCHATID = 5;



	/**
	 * Visitor statuses run without gaps from 0 to 6, one code per state, so a value outside 0 to 6
	 * matches none of them.
	 */
	public static final int DL_VISITOR_STATUS_NO = 0;
	public static final int DL_VISITOR_STATUS_DIALOGING = 1;
	public static final int DL_VISITOR_STATUS_TURNING = 2;
	public static final int DL_VISITOR_STATUS_INVITING = 3;
	public static final int DL_VISITOR_STATUS_WAITING = 4;
	public static final int DL_VISITOR_STATUS_READING = 5;
	public static final int DL_VISITOR_STATUS_LEAVE = 6;
	
	/**
	 * The RT, ET, TT and DT groups use short underscore-separated codes whose first segment is the
	 * group prefix in lower case, e.g. ET_VISITOR_END is "et_v_e". Every value is distinct across
	 * all four groups, so a code string alone identifies its group.
	 */
	public static final String RT_CUSTOMER = "rt_c";
	public static final String RT_VISITOR = "rt_v";
	public static final String RT_CURTHROUGH = "rt_ct";
	public static final String RT_OVERTHROUGH = "rt_ot";
	
	public static final String ET_VISITOR_END = "et_v_e";
	public static final String ET_CUSTOMER_END = "et_c_e";
	public static final String ET_CUSTOMER_REFUSE = "et_c_r";
	public static final String ET_TRANSFEROUT_SITE = "et_t_s";
	public static final String ET_TRANSFEROUT_COMP = "et_t_c";
	public static final String ET_CUSTOMER_OFF = "et_c_o";
	public static final String ET_CUSTOMER_QUIT = "et_c_q";
	public static final String ET_DIALOG_TIMEOUT = "et_d_t";
	
	public static final String TT_PC = "tt_pc";
	public static final String TT_PPC = "tt_ppc";
	public static final String TT_MOBILE = "tt_mb";
	public static final String TT_ALL = "tt_all";
	
	public static final String DT_VISITOR_ONLYVIEW = "dt_v_ov";//游客仅停留
	public static final String DT_VISITOR_NOMSG = "dt_v_nm";//游客未发言
	public static final String DT_CUSTOMER_NOACCEPT = "dt_c_na";//客服未接待
	public static final String DT_CUSTOME_NOMSG = "dt_c_nm";//客服未发言
	public static final String DT_DIALOG_OTHER = "dt_d_o";//其他兜底分类（未匹配到下列任何分类）
	public static final String DT_DIALOG_NORMAL = "dt_d_n";//正常会话
	public static final String DT_DIALOG_GOOD = "dt_d_g";//优质会话，并触发设置的热备关键字
	public static final String DT_DIALOG_BETTER = "dt_d_b";//免费咨询会话
	
	//微信消息类型 dialogType
	public static final int WX_DIALOGTYPE_CUSTOMER = 1;//客服称为消息
	/**
	 * The same two parties appear as ints here (1 and 2) but as words in the end-reason constants
	 * below, so a message sender code cannot be compared with an end reason directly.
	 */
	public static final int WX_DIALOGTYPE_VISITOR = 2;//客户称为消息
	
	//微信会话结束类型 endReason
	public static final String WX_ENDTYPE_CUSTOMER = "customer";//客服结束
	public static final String WX_ENDTYPE_VISITOR = "visitor";//游客结束
	
	//微信会话扩展链接类型
	public static final int WX_URLTYPE_0 = 0;//正常链接
	public static final int WX_URLTYPE_1 = 1;//TypeNo链接
	public static final int WX_URLTYPE_2 = 2;//TypeYes链接
	
	//微信会话会话评价类型
	public static final int WX_APPTYPE_0 = 0;//TypeNo
	public static final int WX_APPTYPE_1 = 1;//TypeYes
	
	//微信游客关注状态 subscribeStatus
	public static final int WX_SUBSCRIBESTATUS_0 = 0;//取消关注
	/**
	 * Blacklisting is a third value of the same subscribe-status field rather than a separate
	 * flag, so a status of 2 is neither subscribed nor unsubscribed.
	 */
	public static final int WX_SUBSCRIBESTATUS_1 = 1;//关注
	public static final int WX_SUBSCRIBESTATUS_BLACK = 2;//拉入黑名单
	
	//错误码
	public static final int WX_ERRCODE_0 = 0;
	public static final int WX_ERRCODE_40001 = 40001;
	public static final int WX_ERRCODE_43004 = 43004;
	
	//微信消息类型
	public static final String WX_TYPE_TEXT = "text";//文本
	public static final String WX_TYPE_IMAGE = "image";//图片
	public static final String WX_TYPE_VOICE = "voice";//语音
	public static final String WX_TYPE_VIDEO = "video";//视频
	public static final String WX_TYPE_THUMB = "thumb";//缩略图
	
	// 我的会话记录类型
	public static final int TD_DR_RECTYPE_VISITOR = 1;// 游客在线咨询
	public static final int TD_DR_RECTYPE_CUSTOMER = 2;// 客服在线咨询
	public static final int TD_DR_RECTYPE_SYSMSG = 3;// 会话中系统提示信息
	public static final int TD_DR_RECTYPE_TRACK = 4;// 会话中访客轨迹
	public static final int TD_DR_RECTYPE_ROBOT = 5;// 会话中智能机器人答复信息
	public static final int TD_DR_RECTYPE_VISITEND = 6;// 游客咨询结束
	public static final int TD_DR_RECTYPE_TIMEOUT = 7;// 咨询超时按钮
	public static final int TD_DR_RECTYPE_SOURCETEXT = 8;// 接入渠道（包含结果页内容和超链接URL）
	
	// 会话的访客跟踪来源类型（1-链接 2-搜索引擎 3-博客 4-论坛 5-友情站点 6-用户手工输入 7-未知）
	public static final int TD_VT_SOURCETYPE_LINK = 1;// 链接
	public static final int TD_VT_SOURCETYPE_SEARCH = 2;// 搜索引擎
	public static final int TD_VT_SOURCETYPE_BLOG = 3;// 博客
	public static final int TD_VT_SOURCETYPE_BBS = 4;// 论坛
	public static final int TD_VT_SOURCETYPE_FRIENDLY = 5;// 友情站点
	public static final int TD_VT_SOURCETYPE_DIRINPUT = 6;// 用户手工输入
	public static final int TD_VT_SOURCETYPE_UNKNOWN = 7;// 未知
	public static final int TD_VT_SOURCETYPE_EMAIL = 8;//email营销
	public static final int TD_VT_SOURCETYPE_WEIXIN = 9;//微信接入
	public static final int TD_VT_SOURCETYPE_MBLOG = 10;//移动博客
	public static final int TD_VT_SOURCETYPE_CUSTUM = -1;// 自定义变量

	// 搜索引擎类型
	public static final int TD_VT_SEARCHENGINE_GOOGLE = 1;// 谷歌
	/**
	 * Search engine ids run from 1 to 11 without gaps, in declaration order.
	 */
	public static final int TD_VT_SEARCHENGINE_BAIDU = 2;// 百度
	public static final int TD_VT_SEARCHENGINE_ALLTHEWEB = 3;// alltheWeb
	public static final int TD_VT_SEARCHENGINE_YAHOO = 4;// 雅虎
	public static final int TD_VT_SEARCHENGINE_SOSO = 5;// 搜搜
	public static final int TD_VT_SEARCHENGINE_ZHONGSOU = 6;// 中搜
	public static final int TD_VT_SEARCHENGINE_SOGOU = 7;// 搜狗
	public static final int TD_VT_SEARCHENGINE_LYCOS = 8;// lycos
	public static final int TD_VT_SEARCHENGINE_GOUGOU = 9;// 狗狗
	public static final int TD_VT_SEARCHENGINE_BING = 10;// bing
	public static final int TD_VT_SEARCHENGINE_118114 = 11;// 118114

	// 访客跟踪类型（1-入口页 2-访客页 3-退出页）
	public static final int TD_VT_TRACKTYPE_ENTER = 1;// 入口页
	public static final int TD_VT_TRACKTYPE_JUMP = 2;// 访客页
	public static final int TD_VT_TRACKTYPE_LEAVE = 3;// 退出页

	// 邀请方式(0-快速邀请 1-定向邀请 2-强制邀请)
	public static final int TD_VT_INVITETYPE_QUICK = 0;// 快速邀请
	/**
	 * Invite types start at 0, unlike the tracking types just above, which start at 1.
	 */
	public static final int TD_VT_INVITETYPE_DIRCHAT = 1;// 定向邀请
	public static final int TD_VT_INVITETYPE_FORCECHAT = 2;// 强制邀请

	// 简版所有操作
	public static final int VIC_TYPE_VIEWWEB = 0;
	/**
	 * The simple-version operation codes are 0, 3 and 2, declared out of numeric order; no
	 * constant here takes 1.
	 */
	public static final int VIC_TYPE_QUICKCALLON = 3;
	public static final int VIC_TYPE_NORMAL = 2;

	// 邀请访客窗口点确认的结果状态
	public static final int VEW_CONN_RESULT_NONE = 0;
	/**
	 * Result 0 means no result; 1 to 5 are the outcomes after confirmation.
	 */
	public static final int VEW_CONN_RESULT_ACCEPT = 1;
	public static final int VEW_CONN_RESULT_WAIT = 2;
	public static final int VEW_CONN_RESULT_TRANSFER = 3;
	public static final int VEW_CONN_RESULT_BUSYNOACCEPT = 4;
	public static final int VEW_CONN_RESULT_BUSYPRECSID = 5;

	// 留言方式，0在线客服 1短信留言 2免费电话 3电话留言 4小工具
	public static final int VLW_TYPE_ONLINECS = 0;
	/**
	 * Leave-word types run 0 to 4 in the order of the header list; status 0 and 1 below are a
	 * separate field.
	 */
	public static final int VLW_TYPE_SHORTMSG = 1;
	public static final int VLW_TYPE_FREEPHONE = 2;
	public static final int VLW_TYPE_MOBILE = 3;
	public static final int VLW_TYPE_MINI = 4;

	// 留言状态，0未处理 1已回复
	public static final int VLW_STATUS_UNDO = 0;
	public static final int VLW_STATUS_DONE = 1;

	// 上传文件来源
	public static final int UPLOAD_FILESOURCE_VISITOR_SCREEN = 0;// 游客截屏
	public static final int UPLOAD_FILESOURCE_VISITOR_SENDFILE = 1;// 游客发送
	public static final int UPLOAD_FILESOURCE_CUSTOMER_SCREEN = 2;// 客服截屏

	// 结束会话时，根据客服设置是否推送游客链接消息
	public static final int PUSHURL_TYPE_ONLYPUSH = 0;// 仅推送
	public static final int PUSHURL_TYPE_ENDDIALOG = 1;// 结束会话

	// 获取最新客服端版本后，返回结果状态
	public static final int CSVERSION_RESPTYPE_NONE = 1;// 已经是最新版本
	public static final int CSVERSION_RESPTYPE_UPDATE = 2;// 需要更新
	public static final int CSVERSION_RESPTYPE_INVALID = 3;// 更新地址无效

	// 登录客服端时IP和MAC地址限制类型 0-IP; 1-不限制; 2-MAC地址
	public static final int LOGINSET_LIMITTYPE_IP = 0;// IP
	/**
	 * The unrestricted value 1 sits between the IP value 0 and the MAC value 2. A test for whether
	 * any restriction applies must therefore compare against LOGINSET_LIMITTYPE_DIS rather than
	 * against zero.
	 */
	public static final int LOGINSET_LIMITTYPE_DIS = 1;// 不限制
	public static final int LOGINSET_LIMITTYPE_MAC = 2;// MAC地址

	// 自动分配类型 0-空闲坐席优先策略 1-自上而下 2-轮询方式 3-随机方式
	public static final int AUTODISTRI_TYPE_IDLESSE = 0;// 空闲坐席优先策略
	/**
	 * Strategy types 0 to 3 and the distribution-basis types 0 to 2 below use the same numbers
	 * with different meanings, so each must be read from its own field.
	 */
	public static final int AUTODISTRI_TYPE_TOPDOWN = 1;// 自上而下
	public static final int AUTODISTRI_TYPE_BYTURN = 2;// 轮询方式
	public static final int AUTODISTRI_TYPE_RANDORN = 3;// 随机方式

	// 分配类型 0-源地址URL 1-关键字 2-会话标签
	public static final int AUTODISTRI_DTYPE_SOURCEURL = 0;// 源地址URL
	public static final int AUTODISTRI_DTYPE_KEYWORD = 1;// 关键字
	public static final int AUTODISTRI_DTYPE_DIALOGTAG = 2;// 会话标签
	
	//会话记录中选择时间条件
	public static final String HISRECORD_SELECTDAY = "selectDay";// 按照所选的日期
	/**
	 * The time-range options are camelCase strings, while the contain/exclude options below are
	 * ints that share the HISRECORD prefix.
	 */
	public static final String HISRECORD_BEFORE7DAY = "before7Day";// 按照所选的日期之前7天
	public static final String HISRECORD_BEFORE30DAY = "before30Day";// 按照所选的日期之前30天
	public static final String HISRECORD_BEFORE3MONTH = "before3Month";// 按照所选的日期之前3个月
	public static final String HISRECORD_ALLDAY = "allDay";// 按照所有会话
	
	
	//会话记录中选择访客条件
	public static final int HISRECORD_CONTAIN = 1;// 包含的
	public static final int HISRECORD_DISCONTAIN = 2;// 不包含的
	
	//转接请求的类型  normal-普通转接（即需要受邀方确认才能转接） force-强制转接(即不需要受邀方确认)	
	public static final String TRANSFERTYPE_NORMAL="normal";// 普通转接
	public static final String TRANSFERTYPE_FORCE="force";// 强制转接
	
	//客服端时间维度统计-通知客服端超时会话通知状态
	public static final int MESSAGESTATUS_TIMEOUT = 10;//超时
	/**
	 * MESSAGESTATUS uses 10, 11 and 14 and OVERTIMEPROMPTSTATUS uses 12 and 13, so together they
	 * cover 10 to 14 with each number used once. The five codes can share one status field without
	 * clashing, and a new code in either group has to avoid this range.
	 */
	public static final int MESSAGESTATUS_NORMAL = 11;//正常

	public static final int MESSAGESTATUS_TIMEOUTRESULT = 14;
	
	
	/**
	 *	超时会话提示按钮状态
	 */
	public static final int OVERTIMEPROMPTSTATUS_NOCLICK = 12;// 未点击
	public static final int OVERTIMEPROMPTSTATUS_CLICKED = 13;// 已点击
	
	/**
	 * 常用语类型
	 */
	public static final int COMMONMSGTYPE_WORD = 1;//文字
	/**
	 * Common-message types run from 1 to 4 without gaps.
	 */
	public static final int COMMONMSGTYPE_FILE = 2;//文件
	public static final int COMMONMSGTYPE_CAPTURE = 3;//抓屏
	public static final int COMMONMSGTYPE_VOICE = 4;//语音

	
	/**
	 * 操作日志类型
	 */
	public static final int OPERLOG_LOGTYPE_COMMONLANG = 1;//常用语
	/**
	 * Operation log types run from 1 to 33 without gaps, then jump to 110, 120 and 130.
	 */
	public static final int OPERLOG_LOGTYPE_AUTORESPONSE = 2;//auto自动回复
	public static final int OPERLOG_LOGTYPE_ROBOTCFG = 3;//智能机器人配置
	public static final int OPERLOG_LOGTYPE_ROBOTKNOW = 4;//智能机器人知识库
	public static final int OPERLOG_LOGTYPE_SHIELDVISITOR = 5;//屏蔽访客
	public static final int OPERLOG_LOGTYPE_GC_BASICCFG = 6;//聊天窗口基本配置
	public static final int OPERLOG_LOGTYPE_OC_VISITORCARD = 7;//访客名片
	public static final int OPERLOG_LOGTYPE_OC_LEAVEWORD = 8;//我的留言
	public static final int OPERLOG_LOGTYPE_CAS_COMPANYINFO = 9;//企业信息
	public static final int OPERLOG_LOGTYPE_CAS_COMPANYSITEINFO = 10;//域名/站点
	public static final int OPERLOG_LOGTYPE_CAS_WEBTITLEMGR = 11;//企业网页title信息
	public static final int OPERLOG_LOGTYPE_MSD_SERVICEDISTRIBUTE = 12;//接入分配
	public static final int OPERLOG_LOGTYPE_MSD_AUTODISTRIBUTE = 13;//自动分配
	public static final int OPERLOG_LOGTYPE_MSD_SERVICEOUTERAD = 14;//外部导入
	public static final int OPERLOG_LOGTYPE_CWS_CHATWIN = 15;//对话窗口
	public static final int OPERLOG_LOGTYPE_OC_VISITORCARDCOLUMN = 16;//访客名片栏目设置
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERINFO = 17;//客服管理
	public static final int OPERLOG_LOGTYPE_CM_DEPARTMENTINFO = 18;//部门管理
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERGROUPING = 19;//客服分组
	public static final int OPERLOG_LOGTYPE_CM_MONITORCUSTOMER = 20;//班长设置
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERPRIVILEGE = 21;//客服权限配置
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERLOGINSET = 22;//客户端设置限制
	public static final int OPERLOG_LOGTYPE_OC_APPOINTRECORD = 23;//预约记录
	public static final int OPERLOG_LOGTYPE_OC_CRMCONTACT = 24;//客户信息
	public static final int OPERLOG_LOGTYPE_OC_DIALOGQUALITY = 25;//质量评估
	public static final int OPERLOG_LOGTYPE_MC_CRMCUSTTYPE = 26;//客户类型
	public static final int OPERLOG_LOGTYPE_SF_MALICIOUS = 27;//恶意原因/分类
	public static final int OPERLOG_LOGTYPE_HY_MEMBER = 28;//会员
	public static final int OPERLOG_LOGTYPE_SMS_PUSH = 29;//短信推送
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERINVITELIMIT = 30;//客服邀请限制设置
	public static final int OPERLOG_LOGTYPE_OC_PCCUSTOMER = 31;//PC加入黑名单
	public static final int OPERLOG_LOGTYPE_CM_DATASAFE = 32;//数据安全设置
	public static final int OPERLOG_LOGTYPE_OC_HDHIS = 33;//历史会话分析
	
	
	/**
	 * These three are spaced by ten, leaving 111 to 119 and 121 to 129 unused between them.
	 */
	public static final int OPERLOG_LOGTYPE_CM_ROLE = 110;//角色管理
	public static final int OPERLOG_LOGTYPE_CC_MARKETINGINDEX = 120;//营销中心-营销管家首页
	public static final int OPERLOG_LOGTYPE_WX = 130;//微信
	

	
	public static final int EKT_LIMITTYPE = 0;
	public static final int EKT_LIMITNUM = 3;
	public static final int EKT_LIMITTIME = 24;
	
	public static final String CURSITEDOMAIN_UNKNOWN = "unknown";//未标识域名
	/**
	 * Both domain markers are plain strings, so a real domain equal to "unknown" or "nm" would be
	 * indistinguishable from them.
	 */
	public static final String CURSITEDOMAIN_NOMATCH = "nm";//匹配不分配
	/**
	 * The default type id is 100, far above HY_TYPE_LOGIN (1) and HY_TYPE_ORDER (2), so it never
	 * equals either info type. It also shares the value 100 with CLIENTSET_UNPLACE.
	 */
	public static final int HY_TYPE_DEFTYPEID=100;//登录默认类型id
	/**
	 * Each storage key pairs by name with one info type below: the LOGIN key with type 1 and the
	 * ORDER key with type 2.
	 */
	public static final String HY_INFO_KEY_LOGIN = "KSHYLOGININFO";//登录信息存储key
	public static final String HY_INFO_KEY_ORDER = "KSHYORDERINFO";//下单信息存储key
	public static final int HY_TYPE_LOGIN = 1;//登录信息类型
	public static final int HY_TYPE_ORDER = 2;//下单信息类型
	public static final int ROBOT_MAX_VIEW = 8;//访客智能提示最大条数
	public static final int CHECK_OVER_DAY = 10;//历史会话是否超过设置天数
	
	public static final String COMM_KEY_KSISGZIP = "KSISGZIP";//公共参数是否压缩
	/**
	 * The key's value is "KSRESTYPE" and the matching header is "Ks-Restype". The parameter key
	 * and the header name differ in form, so one cannot stand in for the other.
	 */
	public static final String COMM_KEY_KSHTTPRESTYPE = "KSRESTYPE";//公共参数encode参数
	public static final String COMM_HEADER_KSHTTPRESTYPE = "Ks-Restype";//公共头参数返回http的encode参数
	
	/**
	 * 免费电话提示
	 */
	public enum FreePhoneStatus { 
		NORMAL(1), 
		NOTOPEN(2), 
		NOMONEY(3),
		VERSION_MIN(4),
		VERSION_YEAR(5);
		
		private int type; 
		FreePhoneStatus(int type) { 
			this.type = type; 
		} 
		public int type() { 
			return type; 
		}
	}
	
	/**
	 * 针对游客免费咨询记录集合（kf_phone_dialog表）
	 */
	public static final int PHONE_DIALOG_MOBILETYPE_PHONENUM = 0;//固定电话
	public static final int PHONE_DIALOG_MOBILETYPE_FREEPHONE = 1;//免费电话
	
	/**
	 * NOTOPEN and NOMONEY also appear in FreePhoneStatus with the same numbers, 2 and 3. The two
	 * enums are distinct types, so their constants are never equal to each other; only their
	 * type() numbers match.
	 */
	public enum FreePhoneRecordType { 
		INWEB(1), 
		NOTOPEN(2), 
		NOMONEY(3),
		CONNECT(4),
		VSTIMEOUT(5),
		CSTIMEOUT(6),
		OVER(7);
		
		private int type; 
		FreePhoneRecordType(int type) { 
			this.type = type; 
		} 
		public int type() { 
			return type; 
		}
	}
	
	/**
	 * Numbers here start at 0 and follow declaration order, so type() equals ordinal(). That
	 * agreement holds only while the constants keep this order.
	 */
	public enum CodeRespType { 
		NORMAL(0), 
		ICONANDVI(1), 
		ONLYICON(2);
		
		private int type; 
		CodeRespType(int type) { 
			this.type = type; 
		} 
		public int type() { 
			return type; 
		}
	}
	
	/*
	 * 企业微官网反馈类型
	 */
	public enum FeedbackType { 
		ONLINECS(1), 
		FREECALL(2), 
		SHORTMSG(3), 
		SFBLACK(4), 
		MARKETTING(5),
		DIAGNOSE(6),
		CRM(7),
		EKT(8);
		
		private int type; 
		FeedbackType(int type) { 
			this.type = type; 
		} 
		public int type() { 
			return type; 
		}
	}
	
	/**
	 * The unset marker 100 is far from the forbid value 0, so an unconfigured setting is never
	 * read as forbidden.
	 */
	public static final int CLIENTSET_UNPLACE = 100;//未设置
	public static final int CLIENTSET_FORBID = 0;//禁止在线咨询或者免费电话
	
	//客户端设置参数：自动接入，防骚扰，PC对话窗口，移动对话窗口，全部对话窗口，免费电话，留言
	public enum ClientSetParams { 
		AUTOASSIGN,
		ANTIHARASS,
		CWPCCOMM,
		CWMBCOMM,
		CWALLCOMM,
		FREECALL,
		LEAVEWORD
	}
	
	/**
	 * Like ClientSetParams, these constants have no number, so stored forms depend on their names
	 * or their order.
	 */
	public enum Gc2015SetParams { 
		PCCWCFG,
		PCRESPCFG,
		MCCWCFG,
		MCRESPCFG
	}
	
	public enum DialogClickSource { 
		/**
		 * Click sources run from 1 to 9 in declaration order, so type() is always ordinal() plus
		 * one, e.g. URLLINK has ordinal 6 and type 7.
		 */
		FLOATICON(1),
		INVITEWIN(2),
		FIXEDICON(3),
		CHARICON(4),
		GROUPING(5),
		GROUPING2(6),
		URLLINK(7),
		EMAILICO(8),
		DIRICON(9);
		
		private int type; 
		DialogClickSource(int type) { 
			this.type = type; 
		} 
		public int type() { 
			return type; 
		}
	}
	
	/**
	 * Plain string constant; as a compile-time constant, its value is copied into each class that
	 * uses it.
	 */
	public static final String JSONDATA = "jsonData";
	
	//判断所有企业的服务区域开关
	public static final boolean ENABLE_SERVICE_AREA = true;
	
	/*core发送到bs消息获取处理类型标识*/
	public static final String CORE2BS_TYPE_CLIENTSET = "clientset";
	
	/**
	 * The value is a whole number of days as an int, so intervals finer than a day cannot be
	 * expressed by it.
	 */
	public static final int CHANGE_MAIN_LOGINAREA_DAYS=5;
	
}
