/*
 * Defines the shared integer and string codes for the socket layer: connection states, request and
 * response markers, ACTION_ codes that classify a message's source, TYPE_ codes for message
 * content and events, and an enum of online client device kinds. The groups reuse the same small
 * numbers, so a value's meaning depends on which field it is checked against; 1 is both
 * ACTION_CLIENT and TYPE_ONLINE. Related codes are mostly kept in blocks of nearby values, such as
 * 4xx for WX and WXNEW, 7xx for SDK and NOTIFY, and 8xx for later message features.
 */
package cn.jalsavel.socket.common;

/**
 * Every field is a public static final primitive or String set from a literal, which makes it a
 * compile-time constant that javac copies into each class using it. After a value is changed here,
 * every class that reads it must be recompiled, or it keeps the old number.
 */
public class SocketConstant {

	/**
	 * socket连接状态
	 */
	public static final int SOCKET_STATE_NOCONNECT = 0;
	/**
	 * The three states rise with progress: 0 not connected, 1 connecting, 2 connected. A test such
	 * as state >= SOCKET_STATE_CONNECTING therefore matches both connecting and connected.
	 */
	public static final int SOCKET_STATE_CONNECTING = 1;
	public static final int SOCKET_STATE_CONNECTED = 2;

	/**
	 * 客服端操作行为分类
	 */
	public static final int FUTURE_REQUEST = 101;
	/**
	 * FUTURE_REQUEST is 101 and this field is 102, the same numbers as TYPE_FREE_PHONE and
	 * TYPE_TRAIL further down. These values only have one meaning once the field they are compared
	 * against is known.
	 */
	public static final int FUTURE_RESPONSE = 102;
	/**
	 * 消息分类2
	 */
	public static final int ACTION_CLIENT = 1;
	/**
	 * The ACTION_ codes run from 1 to 11 without gaps, ending with ACTION_NOTIFY at 11.
	 */
	public static final int ACTION_VISITOR = 2;
	public static final int ACTION_SYSTEM = 3;
	public static final int ACTION_RESPONSE = 4;
	/**
	 * 后台登录操作数据
	 */

	public static final int ACTION_ADMIN = 5;

	/**
	 * 测试消息
	 */
	public static final int ACTION_TEST = 6;

	public static final int ACTION_WEIXIN = 7;
	// 我 to Onecs
	public static final int ACTION_TOONECS = 8;
	// 我 to CompCs
	public static final int ACTION_TOCOMPCS = 9;

	public static final int ACTION_SDK = 10;

	public static final int ACTION_NOTIFY = 11;
	/**
	 * 消息执行结果
	 */
	public static final String ACTION_FAIL = "fail";
	/**
	 * Unlike the other codes, these are Strings, so compare them with equals. == tests reference
	 * identity and can fail for equal text built at runtime.
	 */
	public static final String ACTION_SUCCESS = "success";
	/**
	 * 消息类别
	 */
	public static final int TYPE_ONLINE = 1;
	/**
	 * The TYPE_ codes start at 1 and run consecutively to 38. None of them uses 0, the default of
	 * an unset int field.
	 */
	public static final int TYPE_BUSY = 2;
	public static final int TYPE_LEAVE = 3;
	public static final int TYPE_LOGOUT = 4;
	public static final int TYPE_WELCOME = 5;
	public static final int TYPE_LOGIN = 6;
	public static final int TYPE_WEBLOGIN = 7;
	public static final int TYPE_OUT = 8;
	public static final int TYPE_WEBIN = 9;
	public static final int TYPE_CTV = 10;
	public static final int TYPE_CTC = 11;
	public static final int TYPE_VTC = 12;
	public static final int TYPE_TRACK = 13;
	public static final int TYPE_CALLON = 14;
	public static final int TYPE_DIRECT = 15;
	public static final int TYPE_AGREE = 16;
	public static final int TYPE_DISAGREE = 17;
	public static final int TYPE_OFFTOON = 18;
	public static final int TYPE_CLOSEWIN = 19;
	public static final int TYPE_VALUATE = 20;
	public static final int TYPE_ACCEPT = 21;
	public static final int TYPE_REFUSE = 22;

	public static final int TYPE_SYSMSG = 23;
	/**
	 * 结束对话
	 */
	public static final int TYPE_END = 24;

	public static final int TYPE_TRANSFER = 25;

	public static final int TYPE_FLITTER_CTC = 26;
	public static final int TYPE_FLITTER_CTV = 27;

	public static final int TYPE_PREDICTE = 28;

	public static final int TYPE_EXIT = 29;

	public static final int TYPE_ROBOT_MSG = 30;
	/**
	 * 自动接待
	 */
	public static final int TYPE_ROBOT_ON = 31;
	/**
	 * 手动接待
	 */
	public static final int TYPE_ROBOT_OFF = 32;

	public static final int TYPE_ROBOT_TURNON = 33;
	/**
	 * 331 is TYPE_ROBOT_TURNON (33) with a 1 appended, not a number in the 30s, so a range test of
	 * 30 to 39 over the robot codes leaves it out. TYPE_ISROBOTGPT (351) follows the same pattern
	 * after TYPE_ISROBOT (35).
	 */
	public static final int TYPE_ROBOT_GPTTURNON = 331;
	public static final int TYPE_ROBOT_TURNOFF = 34;
	public static final int TYPE_ISROBOT = 35;
	public static final int TYPE_ISROBOTGPT = 351;

	/**
	 * 掉线
	 */
	public static final int TYPE_DISCONN = 36;
	/**
	 * 断开连接超时（访客端X分钟没有互动）
	 */
	public static final int TYPE_DISCONN_TIMEOUT = 37;
	/**
	 * 机器人结束后转人工
	 */
	public static final int TYPE_CTV_ROBOT = 38;

	/**
	 * No field in this class holds 39; numbering resumes at 40 with this accept and refuse pair.
	 */
	public static final int TYPE_TRANSFER_ACCEPT = 40;
	public static final int TYPE_TRANSFER_REFUSE = 41;
	/**
	 * 访客进入
	 */
	public static final int TYPE_VISITOR_CAPTURE = 42;
	/**
	 * 访客会话超时
	 */
	public static final int TYPE_VISITOR_TIMEOUT = 43;
	/**
	 * 436 falls inside the WXNEW block, between TYPE_WXNEW_REFUSE (435) and TYPE_WXNEW_SUB_INFO
	 * (437), even though the field is declared here among the visitor codes. Where a field is
	 * declared has no effect on its value.
	 */
	public static final int TYPE_WXNEW_REPLY=436; 

	/**
	 * pushurl结束
	 */
	public static final int TYPE_PUSHURL_END = 44;
	public static final int TYPE_VISITOR_CHANGE = 45;
	/**
	 * 452 follows the same appended-digit pattern: TYPE_VISITOR_CHANGE is 45 and this variant is
	 * 452.
	 */
	public static final int TYPE_VISITOR_CHANGE2 = 452;

	/**
	 * 封禁访客
	 */
	public static final int TYPE_VISITOR_SHIELDID = 46;
	/**
	 * 封禁ip
	 */
	public static final int TYPE_VISITOR_SHIELDIP = 47;
	/**
	 * 访客转网站
	 */
	public static final int TYPE_VISITOR_TRANSHIS = 48;
	/**
	 * 481 and 482 extend TYPE_VISITOR_TRANSHIS (48) the same way. They do not collide with the WX
	 * and WXNEW codes, which stop at 437.
	 */
	public static final int TYPE_VISITOR_SHIELDAREA = 481; 
	public static final int TYPE_VISITOR_SHIELDRULE = 482;
	/**
	 * 无客服在线
	 */
	public static final int TYPE_NO_CLIENTS = 49;
	/**
	 * 由在线转离线
	 */
	public static final int TYPE_QUIT = 50;
	/**
	 * 从离线转在线/从繁忙变为空闲
	 */
	public static final int TYPE_STATUS = 51;
	/**
	 * 会话保持30秒后进入排队状态
	 */
	public static final int TYPE_CONFERTO_WAITE = 52;
	/**
	 * 掉线后转到排队
	 */
	public static final int TYPE_DIALOGTO_WAITE = 53;
	/**
	 * 对方正在输入
	 */
	public static final int TYPE_WORD_NEW = 54;
	/**
	 * 转接消息 有相同会话，不能转接
	 */
	public static final int TYPE_TRANSFER_MSG = 55;
	/**
	 * 发送签名
	 */
	public static final int TYPE_SIGNATURE = 56;
	/**
	 * 邀请超时
	 */
	public static final int TYPE_INVITE_OVERTIME = 57;

	/**
	 * 提示信息
	 */
	public static final int TYPE_ADVERT_INFO = 204;
	/**
	 * 上线重连
	 */
	public static final int TYPE_RECONN = 59;
	/**
	 * 强制下线
	 */
	public static final int TYPE_FORCELOGOUT = 60;

	/**
	 * The codes from 59 to 84 are consecutive. Between 1 and 84, only 39 and 58 are left
	 * unassigned.
	 */
	public static final int TYPE_SF_ACTION = 61;
	/**
	 * 对话写入
	 */
	public static final int TYPE_CUSTOMER_WRITE = 62;
	/**
	 * 访客端请求
	 */
	public static final int TYPE_VISITOR_REQUEST = 63;
	/**
	 * 结束会话
	 */
	public static final int TYPE_VISITOR_END = 64;

	/**
	 * 对话成功之后 访客写
	 */
	public static final int TYPE_CUSTOMER_STOP = 65;
	/**
	 * 开始接待时转人工回复所占的总数
	 */
	public static final int TYPE_VISITOR_TRANSHIS_FORCE = 66;

	/**
	 * 同步个访客的回复所占的总数
	 */
	public static final int TYPE_CLOSEWIN_SESSTO = 67;

	/**
	 * 671 and 672 extend TYPE_CLOSEWIN_SESSTO (67) by one digit, like 331 and 452.
	 */
	public static final int TYPE_CLOSEWIN_SESSTO_DET = 671;
	public static final int TYPE_CLOSEWIN_SESSTO_TIMER = 672;

	/**
	 * PC坐席上下线自动向客户发消息
	 */
	public static final int TYPE_CTV_AUTO = 68;
	/**
	 * 访客显示重发消息
	 */
	public static final int TYPE_CTV_RESEND = 69;
	/**
	 * 访客显示重发消息
	 */
	public static final int TYPE_CTV_RESENDOK = 70;
	/**
	 * 访客端固定消息
	 */
	public static final int TYPE_CTV_GUDINGMSG = 110;
	/**
	 * 客服端停止风格切换
	 */
	public static final int TYPE_CLOSEWIN_STOPJMS = 71;
	/**
	 * 客服端发送文件
	 */
	public static final int TYPE_CTV_FILE = 72;

	/**
	 * 客服端操作消息失败
	 */
	public static final int TYPE_CLIENT_ACTIONFAIL = 73;
	/**
	 * 客服端操作消息异常
	 */
	public static final int TYPE_CLIENT_EXCEPTION = 74;
	/**
	 * 转网站客服端同意直接接待访客
	 */
	public static final int TYPE_CLIENT_DIRECTAGREE = 75;
	/**
	 * 访客正在输入
	 */
	public static final int TYPE_VISITOR_WRITING = 76;

	/**
	 * 新的工单
	 */
	public static final int TYPE_NEW_ORDER = 77;

	/**
	 * 废弃
	 */
	public static final int TYPE_VS_WIN_SYNC = 78;
	/**
	 * 废弃
	 */
	public static final int TYPE_VS_WIN_SYNC_ROBOT = 79;

	/**
	 * 切换在线状态
	 */
	public static final int TYPE_CHAT_STATUS = 80;
	/**
	 * GTO和开启的设备数提示
	 */
	public static final int TYPE_CHAT_COMPSOCKET = 81;

	/**
	 * 结束对话后要不要填写工单
	 */
	public static final int TYPE_CHAT_ORDER = 82;
	/**
	 * 反骚扰
	 */
	public static final int TYPE_ANTIHARASS_STATUS = 83;
	/**
	 * 跟踪轨迹改变
	 */
	public static final int TYPE_TRACK_CHANGE = 84;
	/**
	 * 后台登录消息类型
	 */
	public static final int TYPE_ADMIN_ADMINLOGIN = 90;
	/**
	 * The admin codes occupy 90 to 93, after the run that ends at 84; nothing here holds 85 to 89.
	 */
	public static final int TYPE_ADMIN_SERVER = 91;
	public static final int TYPE_ADMIN_CHAT = 92;
	public static final int TYPE_ADMIN_SERVERMSG = 93;

	/**
	 * 访客端系统提示类型
	 */
	public static final int TYPE_SYSTEM_ALERT = 100;

	/**
	 * 访客端系统提示类型
	 */
	public static final int TYPE_SYSTEM_HOLIDAY = 1000;
	/**
	 * 1000 and 1001 are the only four-digit codes and the largest values in the class.
	 */
	public static final int TYPE_SYSTEM_NOTICE = 1001;

	/**************************************/

	/**
	 * 免流量
	 */
	public static final int TYPE_FREE_PHONE = 101;
	/**
	 * 试用期提醒
	 */
	public static final int TYPE_TRAIL = 102;
	/**
	 * The values 101 to 112 form one consecutive block. 110 belongs to TYPE_CTV_GUDINGMSG, which
	 * is declared among the 6x and 7x codes, so the robot codes below are 109, 111 and 112.
	 */
	public static final int TYPE_TOUCH_DIALOG = 103;

	/**
	 * 上传log
	 */
	public static final int TYPE_SEND_LOG = 104;
	/**
	 * 切换为主动结束网站
	 */
	public static final int TYPE_CHANGE_SUBSITE = 105;

	public static final int TYPE_VISITOR_WELCOME = 106;
	/**
	 * 切换为渠道
	 */
	public static final int TYPE_CHANGE_VCATYPE = 107;
	public static final int TYPE_CHANGE_CLASSIFY = 108;
	/**
	 * 移动端: 机器人预警模式
	 */
	public static final int TYPE_ROBOT_ALERTREMIND = 109;
	/**
	 * 移动端: 机器人接待提醒
	 */
	public static final int TYPE_ROBOT_RECEPTIONREMINDR = 111;
	/**
	 * 移动端: 收集信息
	 */
	public static final int TYPE_ROBOT_ACQUISITIONINFO = 112;


	/**
	 * sdk open
	 */
	public static final int TYPE_SDK_CREATE = 700;
	/**
	 * 201 and 202 are in the same 2xx range as TYPE_ADVERT_INFO (204), which is declared among the
	 * 5x codes. No field here holds 203.
	 */
	public static final int TYPE_SS_CONNECT = 201;
	public static final int TYPE_SS_CONNECT_BACK = 202;
	/**
	 * 微信服务上线
	 */
	public static final int TYPE_WX_INFO = 400;
	/**
	 * 微信服务发起对话
	 */
	public static final int TYPE_WX_VTC = 401;
	/**
	 * 微信服务接收消息
	 */
	public static final int TYPE_WX_CTV = 402;
	/**
	 * 微信服务排队
	 */
	public static final int TYPE_WX_WAIT = 403;
	/**
	 * 微信服务对话
	 */
	public static final int TYPE_WX_ACCEPT = 404;
	/**
	 * The WX block runs from 400 to 415 without gaps; WXNEW then continues from 417, and no field
	 * holds 416.
	 */
	public static final int TYPE_WX_ISACCEPT = 405;
	/**
	 * 微信服务转组
	 */
	public static final int TYPE_WX_WAITTRANS = 406;
	public static final int TYPE_WX_ACCEPTTRANS = 407;
	/**
	 * 微信服务结束
	 */
	public static final int TYPE_WX_END = 408;
	public static final int TYPE_WX_ISEND = 409;
	public static final int TYPE_WX_SYSMSG = 410;
	/**
	 * 微信开始会话
	 */
	public static final int TYPE_WX_START = 411;
	/**
	 * 微信服务重发消息
	 */
	public static final int TYPE_WX_CTV_RESEND = 412;
	/**
	 * 微信转移访客等待之后的超时
	 */
	public static final int TYPE_WX_WAITTRANS_TIMEOUT = 413;
	/**
	 * 微信服务开启
	 */
	public static final int TYPE_WX_ISFORCETRAN = 414;
	public static final int TYPE_WX_END_BLACK = 415;

	/**
	 * 微信服务开启
	 */
	public static final int TYPE_WXNEW_DIALOG_TIMEOUT = 417;
	public static final int TYPE_WXNEW_VTC = 418;
	public static final int TYPE_WXNEW_CTV = 419;
	public static final int TYPE_WXNEW_INFO = 420;
	public static final int TYPE_WXNEW_WAIT = 421;
	public static final int TYPE_WXNEW_WAITTRANS = 422;
	public static final int TYPE_WXNEW_REFUSETRANS = 423;
	public static final int TYPE_WXNEW_WAITTRANS_TIMEOUT = 424;
	public static final int TYPE_WXNEW_WAITTRANS_TIMEOUTTIME = 425;
	public static final int TYPE_WXNEW_ISUNSUBSCRIBE = 426;
	public static final int TYPE_WXNEW_SHIELDVISITOR = 427;
	public static final int TYPE_WXNEW_STATUS_NOTFOUND = 428;
	public static final int TYPE_WXNEW_STATUS_STOP = 429;
	public static final int TYPE_WXNEW_EVENT_SUBSCRIBE = 430;
	public static final int TYPE_WXNEW_EVENT_UNSUBSCRIBE = 431;
	public static final int TYPE_WXNEW_EVENT_MENUCLICK = 432;
	public static final int TYPE_WXNEW_INFOCHANGE = 433;
	public static final int TYPE_WXNEW_WELCOME = 434;

	public static final int TYPE_WXNEW_REFUSE = 435;
	
	public static final int TYPE_WXNEW_SUB_INFO = 437;
	
	/**
	 * Ec轨迹
	 */
	public static final int TYPE_EC_GOODSTRACK = 500;
	public static final int TYPE_EC_GOODCOMMUNE = 501;
	/**
	 * Ec订单
	 */
	public static final int TYPE_EC_SYSMESSAGE = 502;
	/**
	 * Ec绑定
	 */
	public static final int TYPE_EC_VIPBIND = 503;


	/**
	 * 600 and 601 are the only 6xx codes in the class.
	 */
	public static final int TYPE_JOB_NEWJOBSINGLE=600;
	public static final int TYPE_JOB_NEWJOBGROUP=601;

	/**
	 * The SDK codes run from 701 to 721 without gaps. TYPE_SDK_CREATE (700) is declared separately
	 * above, and the offline pair uses 731 and 732.
	 */
	public static final int TYPE_SDK_ACCEPT = 701;
	public static final int TYPE_SDK_REFUSE = 702;
	public static final int TYPE_SDK_ACCEPT_TRAN = 703;
	public static final int TYPE_SDK_REFUSE_TRAN = 704;
	public static final int TYPE_SDK_END = 705;
	public static final int TYPE_SDK_SHIELD = 706;
	public static final int TYPE_SDK_PREDICTE = 707;
	public static final int TYPE_SDK_ENDBYVI = 708;
	public static final int TYPE_SDK_TRANDIA = 709;
	public static final int TYPE_SDK_SERVICEEVALUATE = 710;
	public static final int TYPE_SDK_INPUT_START = 711;
	public static final int TYPE_SDK_INPUT_STOP = 712;
	public static final int TYPE_SDK_CTV = 713;
	public static final int TYPE_SDK_VTC = 714;
	public static final int TYPE_SDK_SYS = 715;
	public static final int TYPE_SDK_CTV_RESEND = 716;
	public static final int TYPE_SDK_CTV_SERVICEEVALUATE = 717;
	public static final int TYPE_SDK_WAITTRANS_TIMEOUTTIME = 718;
	public static final int TYPE_SDK_DIALOG_WAITING = 719;
	public static final int TYPE_SDK_VISITOR_INFO = 720;
	public static final int TYPE_SDK_VISITOR_INFOSUB = 721;
	public static final int TYPE_SDK_OFFLINE_CTV = 731;
	public static final int TYPE_SDK_OFFLINE_CTV_RESEND = 732;
	//自动回复 开启与关闭
	public static final int TYPE_NOTIFY_AUTORESPONSE = 751;
	//主动会话变更
	public static final int TYPE_NOTIFY_MONITORCUSTOMER=752;
	//邀请访客信息
	public static final int TYPE_NOTIFY_INVITATIONLIMIT=753;
	//过滤访客线发通知
	public static final int TYPE_NOTIFY_FILTERVISITOR=754;
	//自定义来源
	public static final int TYPE_NOTIFY_OCSOURCETYPE=755;
	//快捷短语
	public static final int TYPE_NOTIFY_CLASSIFY=756;
	//托管客户
	public static final int TYPE_NOTIFY_HOSTINGCUSTOMER=758;
	//机器人配置-云端
	public static final int TYPE_NOTIFY_ROBOTCONFIG=759;
	
	//敏感词消息
	public static final int TYPE_SENSITIVE_WORD=801;
	//自动回复
	public static final int TYPE_COMP_AUTORESPONSE=802;
	//消息撤回
	public static final int TYPE_MSG_REVOKE=803;
	//收集完信息通知客服更新信息
	public static final int TYPE_VISITORINFO_COLLECT=804;
	//修改消息内容
	public static final int TYPE_MSGCONTENT_CHANGE=805;
	//消息标为已读
	public static final int TYPE_MSGCONTENT_READED=806;
	
	//离线会话
	public static final int TYPE_OFFLINE_RECORD_CTV=811;
	//离线会话客服回复消息（前方在线，无需重发消息）
	public static final int TYPE_OFFLINE_RECORD_CTV_RESEND=812;
	
	//主动会话（访客端）
	public static final int TYPE_ACTIVEMENU_VISITOR=813;
	//主动会话（客服端）
	public static final int TYPE_ACTIVEMENU_CUSTOMER=814;
	
	

	/**
	 * 心跳检测消息
	 */
	public static final int TYPE_HEART_BEAT = 301;
	/**
	 * 检测心跳包
	 */
	public static final int TYPE_HEART_DETECT = 302;
	/**
	 * ordinal() follows declaration order, from PC at 0 to iPhone2 at 6, so inserting or
	 * reordering constants changes any ordinal that was stored or sent. valueOf matches names
	 * case-sensitively, so "android" does not resolve to Android.
	 */
	public static enum OnlineCsType {
		/**
		 * Android2, iPad2 and iPhone2 are constants of their own, so an equality check or switch
		 * case on Android does not match Android2.
		 */
		PC, Android, Android2, iPad, iPad2, iPhone,iPhone2
	}
}
