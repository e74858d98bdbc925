package cn.jalsavel.constant;

import java.util.Objects;

/**
 * This class holds only static constants and nested enums, with no instance state. Numbers are
 * unique only inside one group and are reused across groups, so a bare value means nothing without
 * its group. Even inside a group values can repeat or jump: WX_ACCOUNTTYPE_ROOM shares 1 with
 * WX_ACCOUNTTYPE_1, VIC_TYPE runs 0, 3, 2, LOGINSET_LIMITTYPE puts IP at 0 before DIS at 1, and
 * the TD_VT_SOURCETYPE_BAIDU_* values 151 to 157 sit apart from the 1 to 29 run.
 */
public class OcConstant {

	/**
	 * vicSession表终止类型 正常送唯一值.
	 */
	public static final int VIC_SESSION_ENDTYPE_PARAMINVALID = 1;

	/**未在聊天室，自动挂机 */
	public static final int VIC_SESSION_ENDTYPE_NOINCHAT = 4;

	/**无商户渠道id */
	public static final int VIC_SESSION_ENDTYPE_NOEQCHATID = 5;

	/** 访客状态值 无. */
	public static final int DL_VISITOR_STATUS_NO = 0;

	/** 访客状态值 对话中. */
	public static final int DL_VISITOR_STATUS_DIALOGING = 1;

	/** 访客状态值 转接中. */
	public static final int DL_VISITOR_STATUS_TURNING = 2;

	/** 访客状态值 邀请中. */
	public static final int DL_VISITOR_STATUS_INVITING = 3;

	/** 访客状态值 等候中. */
	public static final int DL_VISITOR_STATUS_WAITING = 4;

	/** 访客状态值 浏览网页. */
	public static final int DL_VISITOR_STATUS_READING = 5;

	/** 访客状态值 离线. */
	public static final int DL_VISITOR_STATUS_LEAVE = 6;

	/** 客户端对话结束类型 点右上角关闭客户端. */
	public static final String RT_CUSTOMER = "rt_c";

	/** 客户端对话结束类型 点右下角关闭访客端. */
	public static final String RT_VISITOR = "rt_v";

	/** 客户端对话结束类型 当前链路中断. */
	public static final String RT_CURTHROUGH = "rt_ct";

	/** 客户端对话结束类型 过度链路中断. */
	public static final String RT_OVERTHROUGH = "rt_ot";

	/** 客户端对话结束类型 服务器进行结束对话操作. */
	public static final String ET_VISITOR_END = "et_v_e";

	/** 客户端对话结束类型 坐席端点击结束对话(点执行拒绝). */
	public static final String ET_CUSTOMER_END = "et_c_e";

	/** 客户端对话结束类型 访客邀请后，坐席未接受，点拒绝(邀请或自动邀请). */
	public static final String ET_CUSTOMER_REFUSE = "et_c_r";

	/** 三方访问离开会话类型 转接至站点. */
	public static final String ET_TRANSFEROUT_SITE = "et_t_s";

	/** 三方访问离开会话类型 转接至外部渠道. */
	public static final String ET_TRANSFEROUT_COMP = "et_t_c";

	/** 三方访问对话结束类型 进行离开会话. */
	public static final String ET_CUSTOMER_OFF = "et_c_o";

	/** 坐席退出. */
	public static final String ET_CUSTOMER_QUIT = "et_c_q";

	/** 对话至结束类型 对话超时. */
	public static final String ET_DIALOG_TIMEOUT = "et_d_t";

	/** 终端类型 PC终端 */
	public static final String TT_PC = "tt_pc";

	/** 终端类型 平板电脑 */
	public static final String TT_PPC = "tt_ppc";

	/** 终端类型 移动终端 */
	public static final String TT_MOBILE = "tt_mb";

	/** 终端类型 微信 */
	public static final String TT_WEI = "tt_wei";

	/** 终端类型 所有对话 */
	public static final String TT_ALL = "tt_all";

	/** 终端类型 点对点聊天终端 */
	public static final String TT_CHATERTERMINAL = "tt_ct";

	/** 对话类型结束后才有,本次访问只打开客服聊天窗口，并未在页面浏览 */
	public static final String DT_VISITOR_ONLYVIEWPAGE = "dt_v_ovp";

	/** 对话类型 访客只是浏览未对话. */
	public static final String DT_VISITOR_ONLYVIEW = "dt_v_ov";

	/** 对话类型 本次对话访客没有说话. */
	public static final String DT_VISITOR_NOMSG = "dt_v_nm";

	/** 对话类型 客户端未接受对话. */
	public static final String DT_CUSTOMER_NOACCEPT = "dt_c_na";

	/** 对话类型 客户端未发送消息. */
	public static final String DT_CUSTOME_NOMSG = "dt_c_nm";

	/** 对话类型 其它. */
	public static final String DT_DIALOG_OTHER = "dt_d_o";

	/** 对话类型 一般对话. */
	public static final String DT_DIALOG_NORMAL = "dt_d_n";

	/** 对话类型 优质对话. */
	public static final String DT_DIALOG_GOOD = "dt_d_g";

	/** 对话类型 非常优质. */
	public static final String DT_DIALOG_BETTER = "dt_d_b";

	/** 对话类型 客户端. */
	public static final int WX_DIALOGTYPE_CUSTOMER = 1;

	/** 对话类型 访客端. */
	public static final int WX_DIALOGTYPE_VISITOR = 2;

	/** 离开原因 对方. */
	public static final String WX_ENDTYPE_CUSTOMER = "customer";

	/** 离开原因 自己. */
	public static final String WX_ENDTYPE_VISITOR = "visitor";

	/** path类型 首页. */
	public static final int WX_URLTYPE_0 = 0;

	/** path类型 配置的上传接口. */
	public static final int WX_URLTYPE_1 = 1;

	/** path类型 自定义路径. */
	public static final int WX_URLTYPE_2 = 2;

	/** 对话类型 自己触发. */
	public static final int WX_APPTYPE_0 = 0;

	/** 对话类型 对方触发. */
	public static final int WX_APPTYPE_1 = 1;

	/** 关注状态  未关注. */
	public static final int WX_SUBSCRIBESTATUS_0 = 0;

	/** 关注状态  已关注. */
	public static final int WX_SUBSCRIBESTATUS_1 = 1;

	/** 回复状态  黑名单. */
	public static final int WX_SUBSCRIBESTATUS_BLACK = 2;
	
	/** 错误码 微信接口成功. */
	public static final int WX_ERRCODE_0 = 0;
	
	/** 错误码 微信接口access_token过期. */
	public static final int WX_ERRCODE_40001 = 40001;
	
	/** 错误码 如果回复失败，判断是不是回复的粉丝已经取消关注. */
	public static final int WX_ERRCODE_43004 = 43004;
	
	/** 错误码已取消关注. */
	public static final int WX_ERRCODE_45015 = 45015;
	
	/** 错误码 错误码45047:客户消息发送超限. */
	public static final int WX_ERRCODE_45047 = 45047;

	/** 消息类型 文本. */
	public static final String WX_TYPE_TEXT = "text";

	/** 消息类型 图片. */
	public static final String WX_TYPE_IMAGE = "image";

	/** 消息类型 声音. */
	public static final String WX_TYPE_VOICE = "voice";

	/** 消息类型 视频. */
	public static final String WX_TYPE_VIDEO = "video";

	/** 消息类型 图文. */
	public static final String WX_TYPE_THUMB = "thumb";

	/** 消息类型 文件. */
	public static final String WX_TYPE_FILE = "file";

	/** 消息类型 at信息. */
	public static final String WX_TYPE_ALT = "at";

	/** 消息类型 位置. */
	public static final String WX_TYPE_POSITION = "position";

	/** 账号类型  个人公众号. */
	public static final int WX_ACCOUNTTYPE_0 = 0;

	/** 账号类型  服务号. */
	public static final int WX_ACCOUNTTYPE_1 = 1;

	/** 账号类型  订阅号. */
	public static final int WX_ACCOUNTTYPE_2 = 2;

	/** 账号类型  个人订阅号. */
	public static final int WX_ACCOUNTTYPE_3 = 3;

	/** 账号类型  服务号,未认证. */
	public static final int WX_ACCOUNTTYPE_4 = 4;

	/** 账号类型   订阅号，未认证. */
	public static final int WX_ACCOUNTTYPE_5 = 5;

	/** 账号类型   个人订阅号，未认证. */
	public static final int WX_ACCOUNTTYPE_6 = 6;
	
	/** 账号类型   企业员工公众号. */
	public static final int WX_ACCOUNTTYPE_7 = 7;

	/** 账号类型  通知群. */
	public static final int WX_ACCOUNTTYPE_ROOM = 1;
	
	/** 挂件内提交留言信息，保存为系统消息，详细信息存放在TDDIALOGRECORD表的DR_MSGSOURCETEXT字段中. */
	public static final int TD_DR_RECTYPE_VISITOR = 1;

	/** 保存客服发送的消息. */
	public static final int TD_DR_RECTYPE_CUSTOMER = 2;

	/** 系统消息，消息内容放在DR_MESSAGE字段中. */
	public static final int TD_DR_RECTYPE_SYSMSG = 3;

	/** 访客轨迹信息，消息内容放在TDDIALOGRECORD，DR_MSGTYPE字段中(0:进入页面，1是转跳页面，2离开页面）. */
	public static final int TD_DR_RECTYPE_TRACK = 4;

	/** 机器人答复，消息内容放在TDDIALOGRECORD，DR_MESSAGE字段中. */
	public static final int TD_DR_RECTYPE_ROBOT = 5;

	/** 访客关闭对话框，消息内容放在TDDIALOGRECORD，DR_MESSAGE字段中. */
	public static final int TD_DR_RECTYPE_VISITEND = 6;

	/** 对话超时，消息内容放在TDDIALOGRECORD，DR_MESSAGE字段中. */
	public static final int TD_DR_RECTYPE_TIMEOUT = 7;

	/** 系统消息，消息内容放在DR_MESSAGE字段中,对话中的网址类型消息,主要是自动邀请消息  消息内容放在DR_MESSAGE字段中. */
	public static final int TD_DR_RECTYPE_SOURCETEXT = 8;

	/** 客户端离线，消息内容放在TDDIALOGRECORD，DR_MESSAGE字段中. */
	public static final int TD_DR_RECTYPE_CUSTOMER_OFFLINE = 9;

	/** 访客端离线，消息内容放在TDDIALOGRECORD，DR_MESSAGE字段中. */
	public static final int TD_DR_RECTYPE_VISITOR_OFFLINE = 10;

	/** 客户端设置的撤回消息记录. */
	public static final int TD_DR_RECTYPE_REVOKE = 11;

	/** 坐席快捷回复. */
	public static final int TD_DR_RECTYPE_REPLY = 12;

	/** 用户主动菜单记录-访客. */
	public static final int TD_DR_RECTYPE_ACTIVEMENU_VISITOR = 13;

	/** 用户主动菜单记录-客服. */
	public static final int TD_DR_RECTYPE_ACTIVEMENU_CUSTOMER = 14;

	/** 对话类型 外部链接访问(其它站外域名). */
	public static final int TD_VT_SOURCETYPE_LINK = 1;

	/** 对话类型 从搜索引擎转入(baidu,google等). */
	public static final int TD_VT_SOURCETYPE_SEARCH = 2;

	/** 对话类型 从网站Blog转入. */
	public static final int TD_VT_SOURCETYPE_BLOG = 3;

	/** 对话类型 从网站论坛转入. */
	public static final int TD_VT_SOURCETYPE_BBS = 4;

	/** 对话类型 从友好连接转入. */
	public static final int TD_VT_SOURCETYPE_FRIENDLY = 5;

	/** 对话类型 直接由访客输入网址. */
	public static final int TD_VT_SOURCETYPE_DIRINPUT = 6;

	/** 对话类型 未知. */
	public static final int TD_VT_SOURCETYPE_UNKNOWN = 7;

	/** 对话类型 电子邮件转入. */
	public static final int TD_VT_SOURCETYPE_EMAIL = 8;
	
	/** 对话类型 微信转入. */
	public static final int TD_VT_SOURCETYPE_WEIXIN = 9;

	/** 对话类型 微博转入. */
	public static final int TD_VT_SOURCETYPE_MBLOG = 10;

	/** 对话类型 reactnativeSDK转入. */
	public static final int TD_VT_SOURCETYPE_SDK = 11;

	/**  小程序类型 来源定义. */ 
	public static final int TD_VT_SOURCETYPE_MINIAPP = 12;
	
	/** 享逗通来源. */
	public static final int TD_VT_SOURCETYPE_XST = 13; 
    
	/** 对话类型 百度百科. */
	public static final int TD_VT_SOURCETYPE_BAIDU_BOX= 14;
	
	/** 对话类型 百度粉丝. */
	public static final int TD_VT_SOURCETYPE_BAIDU_FC= 15;
	
	/** 对话类型 百度信息流. */
	public static final int TD_VT_SOURCETYPE_BAIDU_FEED= 151;
	/** 对话类型 百度hao123. */
	public static final int TD_VT_SOURCETYPE_BAIDU_HAO= 152;
	/** 对话类型 百度文字链. */
	public static final int TD_VT_SOURCETYPE_BAIDU_SEARCH= 153;
	/** 对话类型 百度百应. */
	public static final int TD_VT_SOURCETYPE_BAIDU_BAIYI= 154;
	/** 对话类型 百度其它. */
	public static final int TD_VT_SOURCETYPE_BAIDU_OTHER= 155;
	/** 对话类型 百度品牌专区. */
	public static final int TD_VT_SOURCETYPE_BAIDU_BRAND= 156;
	/** 对话类型 百度粉丝PC. */
	public static final int TD_VT_SOURCETYPE_BAIDU_FC_PC= 157;
	
	/**  今日头条来源. */ 
	public static final int TD_VT_SOURCETYPE_JRTT = 16;
	
	 /**  以客多来源. */ 
	public static final int TD_VT_SOURCETYPE_ZKD = 17;
	
	 
	/**  快应用类型 来源定义. */ 
	public static final int TD_VT_SOURCETYPE_QUICK_APP = 18;
	 /**  腾讯分享来源. */ 
	public static final int TD_VT_SOURCETYPE_TENCENT = 19;
	
	 /** 渠道类型微客服. */ 
	public static final int TD_VT_CHANNELTYPE_WEIKEFU = 20;
	 
	 /** 渠道类型微博. */ 
	public static final int TD_VT_CHANNELTYPE_MBLOG = 21;
	 
	 /** 渠道类型腾讯分享. */ 
	public static final int TD_VT_CHANNELTYPE_TENCENT = 22;

	 /** 渠道类型抖音. */ 
	public static final int TD_VT_CHANNELTYPE_DOUYIN = 23;
	 
	/**  渠道类型搜狗分享 . */ 
	public static final int TD_VT_CHANNELTYPE_SOGOU = 24;

	/**  SM分享来源. */ 
	public static final int TD_VT_SOURCETYPE_SHENMA = 25;
	 
	/**  快手分享来源. */ 
	public static final int TD_VT_SOURCETYPE_KUAISHOU = 26;
	 
	/**  360分享来源. */ 
	public static final int TD_VT_SOURCETYPE_360 = 27;

	/** 对话类型 微信客服. */
	public static final int TD_VT_SOURCETYPE_WXKF = 28;

	/** 对话类型 企业微信. */
	public static final int TD_VT_SOURCETYPE_QYWX = 29;

	/** 对话来源自定义. */ 
	public static final int TD_VT_SOURCETYPE_CUSTUM = -1;

	/** 搜索引擎 google. */
	public static final int TD_VT_SEARCHENGINE_GOOGLE = 1;

	/** 搜索引擎 百度. */
	public static final int TD_VT_SEARCHENGINE_BAIDU = 2;

	/** 搜索引擎 AllTheWeb. */
	public static final int TD_VT_SEARCHENGINE_ALLTHEWEB = 3;

	/** 搜索引擎 Yahoo. */
	public static final int TD_VT_SEARCHENGINE_YAHOO = 4;

	/** 搜索引擎 SOSO. */
	public static final int TD_VT_SEARCHENGINE_SOSO = 5;

	/** 搜索引擎 中搜. */
	public static final int TD_VT_SEARCHENGINE_ZHONGSOU = 6;

	/** 搜索引擎 搜狗. */
	public static final int TD_VT_SEARCHENGINE_SOGOU = 7;

	/** 搜索引擎 Lycos. */
	public static final int TD_VT_SEARCHENGINE_LYCOS = 8;

	/** 搜索引擎 狗狗搜索. */
	public static final int TD_VT_SEARCHENGINE_GOUGOU = 9;

	/** 搜索引擎 Bing. */
	public static final int TD_VT_SEARCHENGINE_BING = 10;

	/** 搜索引擎 118114. */
	public static final int TD_VT_SEARCHENGINE_118114 = 11;

	/** 轨迹类型 进入页面. */
	public static final int TD_VT_TRACKTYPE_ENTER = 1;

	/** 轨迹类型 跳转页面. */
	public static final int TD_VT_TRACKTYPE_JUMP = 2;

	/** 轨迹类型 离开页面. */
	public static final int TD_VT_TRACKTYPE_LEAVE = 3;

	/** 邀请类型 快捷邀请. */
	public static final int TD_VT_INVITETYPE_QUICK = 0;

	/** 邀请类型 直接邀请. */
	public static final int TD_VT_INVITETYPE_DIRCHAT = 1;

	/** 邀请类型 强制邀请. */
	public static final int TD_VT_INVITETYPE_FORCECHAT = 2;

	/** 网页埋码类型 手机端浏览网页 埋码. */
	public static final int VIC_TYPE_VIEWWEB = 0;

	/** 网页埋码类型 快捷呼叫. */
	public static final int VIC_TYPE_QUICKCALLON = 3;

	/** 网页埋码类型 普通访问网页埋码. */
	public static final int VIC_TYPE_NORMAL = 2;

	/** 连接坐席结果 访客未连接,失败原因未知. */
	public static final int VEW_CONN_RESULT_NONE = 0;

	/** 连接坐席结果 成功受理. */
	public static final int VEW_CONN_RESULT_ACCEPT = 1;

	/** 连接坐席结果 等待服务. */
	public static final int VEW_CONN_RESULT_WAIT = 2;

	/** 连接坐席结果 转接成功. */
	public static final int VEW_CONN_RESULT_TRANSFER = 3;

	/** 连接坐席结果 无空闲坐席服务. */
	public static final int VEW_CONN_RESULT_BUSYNOACCEPT = 4;

	/** 连接坐席结果 坐席全部占线,保持原有坐席连接. */
	public static final int VEW_CONN_RESULT_BUSYPRECSID = 5;

	/** 留言类型 在线客服. */
	public static final int VLW_TYPE_ONLINECS = 0;

	/** 留言类型 短信. */
	public static final int VLW_TYPE_SHORTMSG = 1;

	/** 留言类型 免费电话留言. */
	public static final int VLW_TYPE_FREEPHONE = 2;

	/** 留言类型  挂件留言. */
	public static final int VLW_TYPE_MOBILE = 3;

	/** 留言类型  微信留言. */
	public static final int VLW_TYPE_MINI = 4;

	/** 留言类型  sdk留言. */
	public static final int VLW_TYPE_SDK = 5;


	/** 留言处理状态 待受理. */
	public static final int VLW_STATUS_UNDO = 0;

	/** 留言处理状态 已受理. */
	public static final int VLW_STATUS_DONE = 1;

	/** 上传图片结果保存的文件夹由访客挂件截取的屏幕图片. */
	public static final int UPLOAD_FILESOURCE_VISITOR_SCREEN = 0;

	/** 上传图片结果保存的文件夹由访客挂件发送的图片. */
	public static final int UPLOAD_FILESOURCE_VISITOR_SENDFILE = 1;

	/** 上传图片结果保存的文件夹由客服转存的访客发送的图片. */
	public static final int UPLOAD_FILESOURCE_CUSTOMER_SCREEN = 2;

	/** 推送消息类型仅推送. */
	public static final int PUSHURL_TYPE_ONLYPUSH = 0;

	/** 推送消息类型仅推送完毕后结束对话. */
	public static final int PUSHURL_TYPE_ENDDIALOG = 1;

	/** 客户端版本信息缓存 1:不需要更新. */
	public static final int CSVERSION_RESPTYPE_NONE = 1;

	/** 客户端版本信息缓存 2:可更新. */
	public static final int CSVERSION_RESPTYPE_UPDATE = 2;

	/** 客户端版本信息缓存 3:当前版本无效,需更新版本. */
	public static final int CSVERSION_RESPTYPE_INVALID = 3;

	/** 客户端版本信息缓存 4:有强制更新版本. */
	public static final int CSVERSION_RESPTYPE_FORCE = 4;

	/** 接受访客来源限制 disallow禁止接受访问. */
	public static final int LOGINSET_LIMITTYPE_DIS = 1;

	/** 接受访客来源限制 IsAllowed限制IP访问. */
	public static final int LOGINSET_LIMITTYPE_IP = 0;

	/** 接受访客来源限制 MacIsAllowed限制MAC访问. */
	public static final int LOGINSET_LIMITTYPE_MAC = 2;

	/** 接受访客来源限制 既限制IP访问，又限制MAC访问. */
	public static final int LOGINSET_LIMITTYPE_BOTH = 3;

	/** 自动分配类型  idleSeat 最空闲的坐席类型. */
	public static final int AUTODISTRI_TYPE_IDLESSE = 0;

	/** 自动分配类型 topDown自上而下. */
	public static final int AUTODISTRI_TYPE_TOPDOWN = 1;

	/** 自动分配类型 byTurn 轮询. */
	public static final int AUTODISTRI_TYPE_BYTURN = 2;

	/** 自动分配类型 randOm 随机. */
	public static final int AUTODISTRI_TYPE_RANDORN = 3;

	/** 分配条件类型 sourceUrl 来源. */
	public static final int AUTODISTRI_DTYPE_SOURCEURL = 0;

	/** 分配条件类型 keyword关键字. */
	public static final int AUTODISTRI_DTYPE_KEYWORD = 1;

	/** 分配条件类型 dialogTag 对话级别. */
	public static final int AUTODISTRI_DTYPE_DIALOGTAG = 2;

	/** 分配条件类型 dialogUrl 对话页面. */
	public static final int AUTODISTRI_DTYPE_DIALOGURL = 3;
	
	
	/** 对话记录查询 选择日期. */
	public static final String HISRECORD_SELECTDAY = "selectDay";
	
	/** 对话记录查询 前7天. */
	public static final String HISRECORD_BEFORE7DAY = "before7Day";
	
	/** 对话记录查询 前30天. */
	public static final String HISRECORD_BEFORE30DAY = "before30Day";
	
	/** 对话记录查询 前3个月. */
	public static final String HISRECORD_BEFORE3MONTH = "before3Month";
	
	/** 对话记录查询 全部日期. */
	public static final String HISRECORD_ALLDAY = "allDay";
	
	/** 对话记录综合查询 1-2条件包含. */
	public static final int HISRECORD_CONTAIN = 1;
	
	/** 对话记录综合查询 1-2条件非包含. */
	public static final int HISRECORD_DISCONTAIN = 2;
	
	/** 对话记录综合查询 1-3条件2-3选择键. */
	public static final int HISRECORD_THREE = 3;
	
	/** 对话记录综合查询 3-4条件2-3选择键. */
	public static final int HISRECORD_FOUR = 4;
	
	/** 普通转接（等待模式）. */
	public static final String TRANSFERTYPE_NORMAL = "normal";
	
	/** 强制转接. */
	public static final String TRANSFERTYPE_FORCE = "force";
	
	/** 对话环节具体类型 注：若是环节类型为三方访问包含,则显示: 三方访问端启动. */
	public static final String TRANSFERTYPE_END = "end";
	
	/** 对话环节具体类型 注：若是环节类型为三方访问包含,则显示: 三方访问端启动. */
	public static final String TRANSFERTYPE_END_SDK = "endSdk";
	
	/** 消息状态 超时. */
	public static final int MESSAGESTATUS_TIMEOUT = 10;
	
	/** 消息状态 正常. */
	public static final int MESSAGESTATUS_NORMAL = 11;
	
	/** 消息状态 超时返回结果. */
	public static final int MESSAGESTATUS_TIMEOUTRESULT = 14;
	
	/** 消息状态 超时提示状态 未点击. */
	public static final int OVERTIMEPROMPTSTATUS_NOCLICK = 12;
	
	/** 消息状态 超时提示状态 已点击. */
	public static final int OVERTIMEPROMPTSTATUS_CLICKED = 13;
	
	/** 常用语类型. */
	public static final int COMMONMSGTYPE_WORD = 1;
	/**
	 * These continue the COMMONMSGTYPE numbering after COMMONMSGTYPE_WORD (1). Values 1 to 4 must
	 * stay distinct so that each common-phrase type can be told apart.
	 */
	public static final int COMMONMSGTYPE_FILE = 2;
	public static final int COMMONMSGTYPE_CAPTURE = 3;
	public static final int COMMONMSGTYPE_VOICE = 4;

	/** 公共日志的模块类型. */
	public static final int OPERLOG_LOGTYPE_COMMONLANG = 1;//常用语管理
	public static final int OPERLOG_LOGTYPE_AUTORESPONSE = 2;//自动回复配置
	public static final int OPERLOG_LOGTYPE_ROBOTCFG = 3;//机器人
	public static final int OPERLOG_LOGTYPE_ROBOTKNOW = 4;//机器人知识库
	public static final int OPERLOG_LOGTYPE_SHIELDVISITOR = 5;//屏蔽访客管理
	public static final int OPERLOG_LOGTYPE_GC_BASICCFG = 6;//基础配置 
	public static final int OPERLOG_LOGTYPE_OC_VISITORCARD = 7;//访客名片
	public static final int OPERLOG_LOGTYPE_OC_LEAVEWORD = 8;//留言详情
	public static final int OPERLOG_LOGTYPE_CAS_COMPANYINFO = 9;//公司资料
	public static final int OPERLOG_LOGTYPE_CAS_COMPANYSITEINFO = 10;//公司站点信息
	public static final int OPERLOG_LOGTYPE_CAS_WEBTITLEMGR = 11;//网页抬头管理
	public static final int OPERLOG_LOGTYPE_MSD_SERVICEDISTRIBUTE = 12;//服务队列分配
	public static final int OPERLOG_LOGTYPE_MSD_AUTODISTRIBUTE = 13;//自动分配规则
	public static final int OPERLOG_LOGTYPE_MSD_SERVICEOUTERAD = 14;//站点醒目通告
	public static final int OPERLOG_LOGTYPE_CWS_CHATWIN = 15;//聊天窗口设置
	public static final int OPERLOG_LOGTYPE_OC_VISITORCARDCOLUMN = 16;//客户资料字段管理
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERINFO = 17;//客户详情
	public static final int OPERLOG_LOGTYPE_CM_DEPARTMENTINFO = 18;//客户部门设置
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERGROUPING = 19;//客户分组
	public static final int OPERLOG_LOGTYPE_CM_MONITORCUSTOMER = 20;//监控设置 
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERPRIVILEGE = 21;//功能权限设置
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERLOGINSET = 22;//客户登录设置
	public static final int OPERLOG_LOGTYPE_OC_APPOINTRECORD = 23;//预约记录列表
	public static final int OPERLOG_LOGTYPE_OC_CRMCONTACT = 24;//客户联系人
	public static final int OPERLOG_LOGTYPE_OC_DIALOGQUALITY = 25;//对话质量
	public static final int OPERLOG_LOGTYPE_MC_CRMCUSTTYPE = 26; //通知类型模板
	public static final int OPERLOG_LOGTYPE_SF_MALICIOUS = 27; //恶意访客详情
	public static final int OPERLOG_LOGTYPE_HY_MEMBER = 28;//会员列表
	public static final int OPERLOG_LOGTYPE_SMS_PUSH = 29;//客户端推送配置
	public static final int OPERLOG_LOGTYPE_CM_CUSTOMERINVITELIMIT = 30;//客户访客邀请限制
	public static final int OPERLOG_LOGTYPE_OC_PCCUSTOMER = 31;//企业身份信息
	public static final int OPERLOG_LOGTYPE_CM_DATASAFE = 32;//数据安全
	public static final int OPERLOG_LOGTYPE_OC_HDHIS = 33;//会话详细列表
	/**
	 * 331 stands apart from the 1 to 36 run. By its name it pairs with OPERLOG_LOGTYPE_OC_HDHIS
	 * (33) for the delete action on the same list.
	 */
	public static final int OPERLOG_LOGTYPE_OC_HDHIS_DELETE = 331;//删除会话详细列表
	public static final int OPERLOG_LOGTYPE_N6_WEIBO = 34;//微博
	public static final int OPERLOG_LOGTYPE_MSD_DIALOGDISTRIBUTE = 35;//对话num分配
	public static final int OPERLOG_LOGTYPE_MSD_OCANTIHARASS = 36;//反骚扰配置
	
	/**
	 * The codes from 110 upward are spaced in tens, away from the 1 to 36 run, so adding the next
	 * low code (37) does not collide with them.
	 */
	public static final int OPERLOG_LOGTYPE_CM_ROLE = 110;//角色管理
	
	public static final int OPERLOG_LOGTYPE_CC_MARKETINGINDEX = 120;//营销活动
	/**
	 * 130 continues the tens spacing after 120. A further module here would take 140 or another
	 * unused value.
	 */
	public static final int OPERLOG_LOGTYPE_WX = 130;//微信活动
	
	/** 客服登录限制类型 (0登录次数,1登录时长). */
	public static final int EKT_LIMITTYPE = 0;
	
	/** 登录次数 */
	public static final int EKT_LIMITNUM = 3;
	
	/** 登录时长 */
	public static final int EKT_LIMITTIME = 24;
	
	/** 客户站点返回 未知的域名 需要未未绑定. */
	public static final String CURSITEDOMAIN_UNKNOWN = "unknown";
    
    /** 客服站点返回 cwnotmatch 匹配客服个性化配置 为空,默认域名的为未匹配到，不会返回ip，数据库id等.*/
	public static final String CURSITEDOMAIN_NOMATCH = "nm";
	
	/** 缓存 个性化url判定状态 个性化匹配上域名，通过HTTP方式访问. */
	public static final int CWADVHTTPS_HTTP = 0;
	
	/** 缓存 个性化url判定状态 个性化匹配上域名，通过HTTPS方式访问. */
	public static final int CWADVHTTPS_HTTPS = 1;
	
	/** 缓存 个性化url判定状态 个性化配置已修改，未匹配到打开个性化配置域名需要提示. */
	public static final int CWADVHTTPS_UNEFFECTIVE = 2;
	
	
	/** 单类型默认typeId--- */
	public static final int HY_TYPE_DEFTYPEID = 100; 
	
	/** 登录信息的key */
	public static final String HY_INFO_KEY_LOGIN = "KSHYLOGININFO"; 
	
	/** 订单信息的key */
	public static final String HY_INFO_KEY_ORDER = "KSHYORDERINFO"; 
	
	/** 登录类型为login */
	public static final int HY_TYPE_LOGIN = 1; 
	
	/** 登录类型为order */
	public static final int HY_TYPE_ORDER = 2; 
	
	
	/**
	 * Read this together with CHECK_OVER_DAY below; the comment there marks both as adjustable
	 * check-point values.
	 */
	public static final int ROBOT_MAX_VIEW = 8;//产品默认无限制
	
	//CHECK_OVER_DAY ROBOT_MAX_VIEW 为核对时间节点对应数值 实际可调整 
	public static final int CHECK_OVER_DAY = 10;
	
	/**公共参数键类型，是否是GZIP数据结构。*/
	public static final String COMM_KEY_KSISGZIP = "KSISGZIP";
	
	/**请求数据时，用户可定义返回数据的类型，如json,xml等。*/
	public static final String COMM_KEY_KSHTTPRESTYPE = "KSRESTYPE";
	
	/**公共参数键类型，headers参数-用户定义返回数据的类型。*/
	public static final String COMM_HEADER_KSHTTPRESTYPE = "Ks-Restype";
	
	
	/** 呼叫内容mobiletype 1 代表透传的类型是走得免费电话对话记录. */
	public static final int PHONE_DIALOG_MOBILETYPE_FREEPHONE = 1;

	/** 呼叫内容mobiletype 0 代表透传是走得回拨电话对话记录. */
	public static final int PHONE_DIALOG_MOBILETYPE_PHONENUM = 0;
	
	/** 前端页面客户端设置暂未设置. */
	public static final int CLIENTSET_UNPLACE = 100;
	
	/** 客户端设置禁止功能·  0是禁用功能. */
	public static final int CLIENTSET_FORBID = 0;
	
	/** 接收jsonData字段信息. */
	public static final String JSONDATA = "jsonData";
	
	/** 是否开启服务区域. */
	public static final boolean ENABLE_SERVICE_AREA = true;
	
	
	/** 向core根据stid 向bs传递客户端设置的方法类型 1是客户端设置中的方法. */
	public static final String CORE2BS_TYPE_CLIENTSET = "clientset";
	
	/** 更换主登录地5天**/
	public static final int CHANGE_MAIN_LOGINAREA_DAYS = 5;
	
	/** OC IP修正类型 0修正一个网段 **/
	public static final int OCIPREVISE_TYPE_IP_ONE = 0;
	
	/** OC IP修正类型 1修正整个区域网段 **/
	public static final int OCIPREVISE_TYPE_IP_REGION = 1;
	
	//图片验证码类型.
	/** 滑动拼图 **/
	public static final int CAPTCHA_TYPE_ORIGIN = 0;
	/** 网易易盾 **/
	public static final int CAPTCHA_TYPE_NETEAST = 1;
	

	/** 微信企后台账号状态:未激活 **/
	public static final int N6_ACCOUNTSTATUS_UNACTIVITE = 0;
	/** 微信企后台账号状态:已开启 **/
	public static final int N6_ACCOUNTSTATUS_ACTIVITE = 1;
	/** 微信企后台账号状态:已停用 **/
	public static final int N6_ACCOUNTSTATUS_STOP = 2;
	
	/** 悬浮代码接入来源:网页 **/
	public static final int N6_CHANNEL_PC = 1;
	/** 悬浮代码接入来源:微信公众号 **/
	public static final int N6_CHANNEL_WX = 2;
	/** 悬浮代码接入来源:app **/
	public static final int N6_CHANNEL_SDK = 3;
	/** 悬浮代码接入来源:小程序 **/
	public static final int N6_CHANNEL_MIMIAPP = 4;
	/** 悬浮代码接入来源:微博 **/
	public static final int N6_CHANNEL_MICROBLOG = 5;
	
	/** 悬浮代码接入来源:抖音 **/
	public static final int N6_CHANNEL_DOUYIN = 6;
	
	/** 悬浮代码接入来源:微信客服 **/
	public static final int N6_CHANNEL_VXCUSTOMER = 7;
	
	/** 悬浮代码接入来源:企业微信 **/
	public static final int N6_CHANNEL_QYWXCUSTOMER = 8;
	
	/** 挂件位置: 左 **/
	public static final int N6_POSITION_LEFT = 1;
	/** 挂件位置: 右 **/
	public static final int N6_POSITION_RIGHT = 2;
	/** 挂件位置: 左中 **/
	public static final int N6_POSITION_CENTERLEFT = 3;
	/** 挂件位置: 右中 **/
	public static final int N6_POSITION_CENTERRIGHT = 4;
	/** 挂件位置: 左下 **/
	public static final int N6_POSITION_BOTTOMLEFT = 5;
	/** 挂件位置: 右下 **/
	public static final int N6_POSITION_BOTTOMRIGHT = 6;
	
	
	/** 接待方式:智能接待 **/
	public static final int N6_RECEIVEMODE_SMART = 1;
	/** 接待方式:转客服 **/
	public static final int N6_RECEIVEMODE_CUSTOMER = 2;
	/** 接待方式:转机器人 **/
	public static final int N6_RECEIVEMODE_ROBOT = 3;
	
	/** 设置优先接待方式:机器人优先 **/
	public static final int N6_RECEIVEFIRST_ROBOT = 1;
	/** 设置优先接待方式:客服机器人优先 **/
	public static final int N6_RECEIVEFIRST_CUSTROBOT = 2;
	/** 设置优先接待方式:客服优先 **/
	public static final int N6_RECEIVEFIRST_CUSTOMER = 3;
	
	/** 评价有效性规则:按访客发言 **/
	public static final int N6_EVALUATION_MODE1 = 1;
	/** 评价有效性规则:按客服发言 **/
	public static final int N6_EVALUATION_MODE2 = 2;
	/** 评价有效性规则:按访客首次被客服接受后发言 **/
	public static final int N6_EVALUATION_MODE3 = 3;
	/** 评价有效性规则:按客服首次被客服接受后发言 **/
	public static final int N6_EVALUATION_MODE4 = 4;
	
	/** 会话分配方式:按顺序分配 **/
	public static final int N6_DISBASE_TURN = 1;
	/** 会话分配方式:自由领取 **/
	public static final int N6_DISBASE_FREE = 2;
	/** 会话分配方式:领取数量限制 **/
	public static final int N6_DISBASE_LIMIT = 3;
	/** 会话分配方式:随机分配 **/
	public static final int N6_DISBASE_RANDOM = 4;
	
	/** 分配客服高级设置：会话窗口 **/
	public static final String N6_DISADVCONDI_DIALOGPAGE = "dialogPage";
	/** 分配客服高级设置：登录窗口 **/
	public static final String N6_DISADVCONDI_LOGINPAGE = "loginPage";
	/** 分配客服高级设置：区域 **/
	public static final String N6_DISADVCONDI_AREA = "area";
	
	/** 分配客服高级设置：包含 **/
	public static final String N6_DISADVOPER_CONTAIN = "contain";
	/** 分配客服高级设置：不包含 **/
	public static final String N6_DISADVOPER_NOCONTAIN = "noContain";
	/** 分配客服高级设置：属于 **/
	public static final String N6_DISADVOPER_BELONG = "belong";
	/** 分配客服高级设置：不属于 **/
	public static final String N6_DISADVOPER_NOBELONG = "noBelong";
	
	/** 反馈入口显示 :下线显示 **/
	public static final int N6_FB_SHOWTYPE_OFFLINE = 1;
	/** 反馈入口显示 :一直显示 **/
	public static final int N6_FB_SHOWTYPE_ALWAYS = 2;
	/** 反馈入口显示 :不显示  **/
	public static final int N6_FB_SHOWTYPE_NOSHOW = 3;
	
	/** 反馈入口样式 :图标样式 **/
	public static final int N6_FB_SHOWSTYLE_ICON = 1;
	/** 反馈入口样式 :迷你样式 **/
	public static final int N6_FB_SHOWSTYLE_MINI = 2;

	/** 反馈工作方式 :搜索优先 **/
	public static final int N6_FB_MODE_SEARCHFIRST = 1;
	/** 反馈工作方式 :搜索可选 **/
	public static final int N6_FB_MODE_SEARCHABLE = 2;
	/** 反馈工作方式 :仅留言 **/
	public static final int N6_FB_MODE_COMMITONLY = 3;
	
	/** 悬浮代码配置信息来源 :网页配置 **/
	public static final int N6_CODE_CONFIG_PC = 1;
	/** 悬浮代码配置信息来源 :移动端配置 **/
	public static final int N6_CODE_CONFIG_MOBILE = 2;
	
	/** 悬浮代码所属类型 :漂浮代码 **/
	public static final int N6_CODE_BELONG_FLOATICON = 1;
	/** 悬浮代码所属类型:链接地址 **/
	public static final int N6_CODE_BELONG_LINKADDRESS = 2;
	
	/** 悬浮代码对话框样式:系统模板 **/
	public static final int N6_CODE_STYLE_SYS = 1;
	/** 悬浮代码对话框样式:自定义模板 **/
	public static final int N6_CODE_STYLE_DIY = 2;
	
	/** 展示样式:横向样式 **/
	public static final int N6_CODE_ICON_HORIZONTAL = 1;
	/** 展示样式:竖向样式 **/
	public static final int N6_CODE_ICON_VARTICAL = 2;
	/** 展示样式:环形样式 **/
	public static final int N6_CODE_ICON_CIRCULAR = 3;
	
	/** 对话模式:当前窗口 **/
	public static final int N6_CODE_WINMODE_CURPAGE = 1;
	/** 对话模式:新窗口 **/
	public static final int N6_CODE_WINMODE_NEWPAGE = 2;
	
	/** 窗口类型:小窗口 **/
	public static final int N6_CODE_WINTYPE_MINI= 1;
	/** 窗口类型:普通窗口 **/
	public static final int N6_CODE_WINTYPE_NORMAL = 2;
	/** 窗口类型:侧窗口 **/
	public static final int N6_CODE_WINTYPE_SIDE = 3;
	/** 窗口类型:满屏-一般用于自定义窗口 **/
	public static final int N6_CODE_WINTYPE_FULL = 4;
	/** 窗口类型:非满屏-一般用于自定义窗口 **/
	public static final int N6_CODE_WINTYPE_NOFULL = 5;
	
	/** 自定义窗口行明显类型:一行明显 **/
	public static final int N6_CODE_ROW1 = 1;
	/** 自定义窗口行明显类型:二行明显 **/
	public static final int N6_CODE_ROW2 = 2;
	/** 自定义窗口行明显类型:三行明显 **/
	public static final int N6_CODE_ROW3 = 3;
	
	/** 自定义窗口样式:窗口样式1 **/
	public static final int N6_CODE_WINSTYLE1 = 1;
	/** 自定义窗口样式:窗口样式2 **/
	public static final int N6_CODE_WINSTYLE2 = 2;
	/** 自定义窗口样式:窗口样式3 **/
	public static final int N6_CODE_WINSTYLE3 = 3;
	/** 自定义窗口样式:窗口样式4 **/
	public static final int N6_CODE_WINSTYLE4 = 4;
	
	/** 邀请特效:样式1-从左滑出 **/
	public static final int N6_CODE_INVITESTYLE1 = 1;
	/** 邀请特效:样式2-从右滑出 **/
	public static final int N6_CODE_INVITESTYLE2 = 2;
	/** 邀请特效:样式3-遮罩弹出 **/
	public static final int N6_CODE_INVITESTYLE3 = 3;
	/** 邀请特效:样式4-半透明遮罩 **/
	public static final int N6_CODE_INVITESTYLE4 = 4;
	/** 邀请特效:样式5-对话框 **/
	public static final int N6_CODE_INVITESTYLE5 = 5;
	/** 邀请特效:样式6-图片对话框 **/
	public static final int N6_CODE_INVITESTYLE6 = 6;
    
	/** 点击事件：接入安装成功 **/
	public static final int N6_CODE_EVENT_ACCEPT= 1;
	/** 点击事件：本次不装了 **/
	public static final int N6_CODE_EVENT_REFUSE = 2;
	/** 点击事件：跳转指定链接 **/
	public static final int N6_CODE_EVENT_LINK = 3;
	/** 点击事件：点×关闭邀请窗口 **/
	public static final int N6_CODE_EVENT_CANCEL = 4;
	/** 点击事件：拨打电话 **/
	public static final int N6_CODE_EVENT_TEL = 5;
	
	/** AI接待：AI优先于排队人工接待 **/
	public static final int N6_CODE_AIAUTO_ACCEPT= 1;
	/** AI接待：待对话排满后转留言 **/
	public static final int N6_CODE_AIAUTO_HIDE = 2;
	
	/** 留言设置：没有留言来源为客户管理里的分组 */
	public static final int N6_FBFORM_COL_SOURCE_CUST = 1;
    
	/** 留言设置：没有留言来源为系统工号 或自定义工号  */
	public static final int N6_FBFORM_COL_SOURCE_JOB = 2;
	
	/** 字段类型:客户管理模块系统字段*/
	public static final int N6_FBFORM_COL_TYPE_CUSTSYS = 1; 
	
	/** 字段类型:客户管理模块自定义字段*/
	public static final int N6_FBFORM_COL_TYPE_CUSTDIY = 2; 
	
	/** 字段类型:工号管理系统字段*/
	public static final int N6_FBFORM_COL_TYPE_JOBSYS = 3; 
	
	/** 字段类型:工号管理自定义字段*/
	public static final int N6_FBFORM_COL_TYPE_JOBDIY = 4; 
	
	/**
	 * The four N6_AUTORESULT values are distinct lowercase words, so a single string names exactly
	 * one outcome. Any new outcome needs a word not already used here.
	 */
	public static final String N6_AUTORESULT_DIALOG ="dialog"; //对话 

	public static final String N6_AUTORESULT_QUEUE ="queue"; //队列 
	
	public static final String N6_AUTORESULT_FEEDBACK ="feedback"; //留言

	public static final String N6_AUTORESULT_ROBOT ="robot"; //机器人  
	
	/**
	 * The value 1 selects the Tencent positioning mode; no other positioning constant is defined
	 * beside it.
	 */
	public static final int TENCENTPOSITIONING =1; //腾讯位置方式
	
	/**恶意智能防刷状态 1被列为智能防 */
	public static final String MALICIOUSSTYLE_SMARTANTIBRUSHING="1";
	/**恶意智能防刷状态 2恶意 */
	public static final String MALICIOUSSTYLE_MALICIOUS="2";
	/**恶意智能防刷状态 -2清除 */
	public static final String MALICIOUSSTYLE_CLEAN="-2";
	/**恶意智能防刷状态 -1解除 */
	public static final String MALICIOUSSTYLE_NORMAL="-1";
	
	/*沉睡唤醒关键字*/
	public static final String IN_AWAKE="inAwake";
	/**
	 * This pairs with IN_AWAKE above under the 沉睡唤醒 note. Both are plain string keys, and the two
	 * must stay different.
	 */
	public static final String AWAKE_ENABLE="awakeEnable";

	
	/**
	 * This enum carries no explicit code, so name() and ordinal() are its only identities.
	 * Renaming a constant changes name(), and inserting one before ROBOT changes ROBOT's
	 * ordinal().
	 */
	public enum DialogRecordSubType {
		GREETINGS, //问候语（新）  专门用于产品埋码需要单独统计的消息
		ROBOT//机器人消息
	}
	
	public enum FILTERINFOTYPE{

		/**
		 * state runs from 0 to 34 in declaration order, so every state currently equals ordinal().
		 * Keep the explicit number when adding constants, so that existing states do not move.
		 */
		tdvi_allnull(0, "all"), // 全部为空筛选
		visitor_name(1,"visitorName"), // 访客姓名
		tdvi_visitor_id(2,"visitorId"), // 访客GUID
		history_recid(3,"recId"), // 对话记录号
		tdvi_pre_accept(4,"preCsId"), // 上次接待工号
		tdvi_visit_first(5,"firstVisitTime"), // 首次访问时间
		tdvi_visit_pretime(6,"preVisitTime"), // 上次访问时间
		tdvi_this_entertime(7,"curEnterTime"), // 本次进入时间
		tdvi_visit_time(8,"totalVisitTime"), // 累计访问时长
		tdvi_visit_pages(9,"preVisitPages"), // 浏览页面数
		tdvi_otherinfo(10,"info"), // 其他信息
		history_classify(11 ,"classificationName"), // 对话分类
		tdvi_source_province(12,"sourceProvinces"), // 来源-省份
		tdvi_source_ip(13,"sourceIp"), // 来源-IP地址
		tdvi_amendip(14 ,"reviseIpInfo"), // 修正IP 
		tdvi_ip_infotip(15 ,"reviseRemark"), // IP信息修正备注
		tdvi_ip_info(16,"sourceIpInfo"), // IP信息
		tdvi_source_link(17 ,"sourceDomain"), // 来源域名
		tdvi_source_type(18,"sourceType"), // 来源类型
		tdvi_search_keyword(19,"keyword"), // 搜索关键词
		tdvi_search_bidword(20,"bidWord"), // 搜索竞价词
		tdvi_search_dialogword(21,"keywordDialog"), // 搜索对话词
		tdvi_search_keywordall(22 ,"keywordAll"), // 全部搜索词
		tdvi_view_page(23,"curViewPage"), // 浏览页面
		tdvi_view_pagetitle(24,"curViewPageTitle"), // 浏览页面标题
		tdvi_diapage(25,"diaPage"), // 对话页面
		tdvi_system_resolution(26,"resolution"), // 操作系统-分辨率
		tdvi_system_displaycolor(27,"displayColor"), // 操作系统-显示颜色
		tdvi_system_os(28,"operatingSystem"), // 操作系统-操作系统
		tdvi_system_browser(29,"browser"), // 操作系统-浏览器
		tdvi_system_lang(30,"language"), // 操作系统-系统语言
		tdvi_system_useragent(31,"userAgent"), // 操作系统-用户用户
		tdvi_micro_sex(32,"wxSex"), // 微信性别
		tdvi_thepublic(33,"accountName"), // 所属公众号
		tdvi_appdevice(34,"appDevice"); // 移动设备
		
		/**
		 * This value is fixed at construction and has no setter, unlike the fields of
		 * ChannelTypeEnum.
		 */
		private int state;

		private String fieldName;
		
		FILTERINFOTYPE(int state,String fieldName){
			this.state = state;
			this.fieldName = fieldName;
		}
		
		/**
		 * Returns the number given at construction; for example, history_recid returns 3.
		 */
		public int state(){
			return this.state;
		}
		/**
		 * Despite the name fileName, this returns fieldName, the key string given at construction.
		 * For example, visitor_name returns "visitorName".
		 */
		public String fileName(){
			return this.fieldName;
		}
	}
	
	/**
	 * Codes 1 to 8 use the same numbers as the N6_CHANNEL_* int constants above. Constants 7 and 8
	 * have different names there (N6_CHANNEL_VXCUSTOMER and N6_CHANNEL_QYWXCUSTOMER) but the same
	 * numbers, so a change on one side needs the same change on the other.
	 */
	public enum ChannelTypeEnum {
		
		/**
		 * UNKNOWN is both a real entry (code 0, name "UNKNOWN") and the fallback for any miss. A
		 * caller therefore cannot tell get(0) apart from get(99); both return UNKNOWN.
		 */
		UNKNOWN(0,"UNKNOWN","UNKNOWN"),
		
		N6_CHANNEL_PC (1, "online", "网页"),
		N6_CHANNEL_WX (2, "weixin", "微信公众号"),
		N6_CHANNEL_SDK (3, "sdk", "SDK"),
		N6_CHANNEL_MIMIAPP (4, "miniapp", "小程序"),
		N6_CHANNEL_MICROBLOG (5, "microblog", "微博"),
		N6_CHANNEL_DOUYIN (6, "douyin", "抖音"),
		N6_CHANNEL_WXKF (7, "wxkf", "微信客服"),
		N6_CHANNEL_QYWX (8, "qywx", "企业微信");
		/**
		 * The enum constant list ends at the semicolon on the line above; this lone semicolon adds
		 * nothing.
		 */
		;

		/**
		 * These three fields are not final, and the setters below change them on the shared
		 * constant.
		 */
		private int code;
		private String name;
		private String described;

		ChannelTypeEnum(int code, String name, String described) {
			this.code = code;
			this.name = name;
			this.described = described;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Enum constants are single shared instances, so setCode changes the value every caller
		 * sees for the rest of the run, and get() follows the change. For example, after
		 * N6_CHANNEL_PC.setCode(9), get(1) returns UNKNOWN and get(9) returns N6_CHANNEL_PC.
		 */
		public void setCode(int code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		/**
		 * Like setCode, this changes the shared constant for all callers, and getByName matches
		 * against the new name from then on. For example, after renaming N6_CHANNEL_WX to "wx",
		 * getByName("weixin") returns UNKNOWN.
		 */
		public void setName(String name) {
			this.name = name;
		}

		public String getDescribed() {
			return described;
		}

		public void setDescribed(String described) {
			this.described = described;
		}

		/**
		 * Any null or unmatched code returns UNKNOWN, never null, so callers need no null check on
		 * the result.
		 */
		public static ChannelTypeEnum get(Integer integer) {
			// This null check must stay ahead of the loop. Unboxing a null Integer in the
			// comparison below would throw NullPointerException, so a missing code maps to UNKNOWN
			// instead.
			if (integer == null) {
				return UNKNOWN;
			}
			// The scan runs in declaration order and returns the first match. If setCode ever gave
			// two constants the same code, only the earlier one could be found.
			for (ChannelTypeEnum cte : values()) {
				// Because cte.code is an int, the Integer argument is unboxed here, so this
				// compares numeric values. If code were ever changed to Integer, == would compare
				// object references instead, and matches beyond the small boxed-value cache (-128
				// to 127) would silently fail.
				if (integer == cte.code) {
					return cte;
				}
			}
			return UNKNOWN;
		}

		/**
		 * Any null or unmatched name returns UNKNOWN, never null. Names are compared as given,
		 * with no trimming or case folding.
		 */
		public static ChannelTypeEnum getByName(String channelName) {
			// Objects.equals would already tolerate a null argument. This early return makes sure
			// null always gives UNKNOWN, even if setName(null) has been called on some constant,
			// which would otherwise match it.
			if (channelName == null) {
				return UNKNOWN;
			}
			for (ChannelTypeEnum cte : values()) {
				// The match is exact and case-sensitive, so "Weixin" or " weixin" returns UNKNOWN,
				// not N6_CHANNEL_WX.
				if (Objects.equals(channelName, cte.name)) {
					return cte;
				}
			}
			return UNKNOWN;
		}

	}
	
	/**
	 * CLOSE is 0 and OPEN is 1. The numeric status(), not the ordinal, is the value to store or
	 * compare, even though the two agree today.
	 */
	public enum DynamicPasswordStatus {
		CLOSE(0),
		OPEN(1);
		private int status;
		
		DynamicPasswordStatus(int status){
			this.status = status;
		}
		public int status(){
			return this.status;
		}
	}
	
	/**
	 * The codes start at 1, so a stored 0 matches neither NORMAL nor READED.
	 */
	public enum OfflineRecordStatus {
		/**
		 * NORMAL is 1 and READED is 2, with no code for any other state.
		 */
		NORMAL(1),
		READED(2);
		private int status;
		
		OfflineRecordStatus(int status){
			this.status = status;
		}
		public int status(){
			return this.status;
		}
	}
	
	/**代码状态 */
	public enum CodeRespType {
		/**
		 * Codes 0 to 2 happen to equal ordinal(). type() is the stated value, so inserting a
		 * constant in the middle changes ordinal() but not type().
		 */
		NORMAL(0),
		ICONANDVI(1),
		ONLYICON(2);

		private int type;
		
		CodeRespType(int type){
			this.type = type;
		}
		public int type(){
			return this.type;
		}
	}
	
	/**上传图片关键字 */
	public enum UPLOADINGICON {
		/**
		 * This enum has no code field, so WXQRCODE is identified by its name alone.
		 */
		WXQRCODE
	}
	
	/** 2015版客服设置参数. */
	public enum Gc2015SetParams {
		/**
		 * These constants carry no number, so name() is the only stable key. Reordering them
		 * changes ordinal().
		 */
		PCCWCFG,//PC聊天窗设置
		PCRESPCFG,//PC应答设置
		MCCWCFG,//移动聊天窗设置
		MCRESPCFG//移动应答设置
	}	

	/** 客户端设置参数. */
	public enum ClientSetParams {
		/**
		 * As with Gc2015SetParams, these constants carry only a name. Inserting one shifts the
		 * ordinal() of every constant after it.
		 */
		AUTOASSIGN,//是否开通自动分配链接
		ROBOTASSIGN,//是否开通机器人链接
		ANTIHARASS,//是否开通反骚扰链接
		CWPCCOMM,//是否开通PC聊天窗设置
		CWMBCOMM,//是否开通移动设备聊天窗设置
		CWALLCOMM,//是否开通聊天窗访问手机界面模板设置
		FREECALL,//是否开通免费电话显示
		LEAVEWORD//是否开通留言
	}	
	/** 免费电话记录的开通状态. */
	public enum FreePhoneStatus {
		/**
		 * type() is the stored code. Value 1 means connected, while 2 to 5 are reasons the call is
		 * not connected, as the field comment below explains.
		 */
		NORMAL(1), 
		NOTOPEN(2), 
		NOMONEY(3), 
		VERSION_MIN(4), 
		VERSION_YEAR(5);

		//1，免费电话接通;2，未开通;3，开通但是余额不足;4,版本是体验版 5,年体验版
		private int type;
		/**
		 * The code is fixed at construction; no setter exists, so it stays constant.
		 */
		FreePhoneStatus(int type){
			this.type = type;
		}
		public int type(){
			return this.type;
		}
	};
	
	/**免费电话内容来源.*/
	public enum FreePhoneRecordType {
		/**
		 * NOTOPEN(2) and NOMONEY(3) use the same numbers as NOTOPEN and NOMONEY in
		 * FreePhoneStatus, but the two enums are separate types. A stored 2 or 3 has to be read
		 * with the enum it was written from.
		 */
		INWEB(1),
		NOTOPEN(2),
		NOMONEY(3),
		CONNECT(4),
		VSTIMEOUT(5),
		CSTIMEOUT(6),
		OVER(7),
		PHONEDIAINTERFACE(8);
		private int type;
		/**
		 * Codes 1 to 8 follow declaration order, so each type() currently equals ordinal()+1.
		 */
		FreePhoneRecordType(int type){
			this.type = type;
		}
		public int type(){
			return this.type;
		}

	}
	
	/**反馈的来源及类型. */
	public enum FeedbackType {
		/**在线客服(定义反馈来源的类型) */
		ONLINECS(1),
		/**免费电话(定义反馈来源的类型) */
		FREECALL(2),
		/**短信(定义反馈来源的类型) */
		SHORTMSG(3),
		/**骚扰(定义反馈来源的类型) */
		SFBLACK(4),
		/**营销(定义反馈来源的类型) */
		MARKETTING(5),
		/**诊断(定义反馈来源的类型) */
		DIAGNOSE(6),
		
		/**CRM(定义反馈来源的类型) */
		CRM(7),
		
		/**EKT(定义反馈来源的类型) */
		EKT(8);
		
		/**
		 * FeedbackType codes run from 1 to 8 in declaration order. CRM(7) and EKT(8) follow the
		 * six earlier sources without a gap.
		 */
		private int type;
		FeedbackType(int type){
			this.type = type;
		}
		public int type(){
			return this.type;
		}
	}
	
	/** 点击来源 1、点击挂件;2、点击邀请窗口；3、点击客户端固定挂件；4、点击文字挂件;5、点击聊天窗口分组图标 ;6、点击聊天窗口分组图标2（来自分组）(包含原来的无组发起),
	 *  7、点击聊天窗口链接（即定点webMessage）. */
	public enum DialogClickSource {
		/**
		 * The doc comment above lists codes 1 to 7. EMAILICO(8) and DIRICON(9) continue the same
		 * run, so every code currently equals ordinal()+1. New sources should take 10 upward
		 * rather than reuse a listed number.
		 */
		FLOATICON(1),INVITEWIN(2),FIXEDICON(3),CHARICON(4),GROUPING(5),GROUPING2(6),URLLINK(7),EMAILICO(8), DIRICON(9);
		private int type;
		/**
		 * The code is fixed at construction and read through type(); no setter exists.
		 */
		DialogClickSource(int type){
			this.type = type;
		}
		public int type(){
			return this.type;
		}
	}	
	

}
