/*
 * Shared integer and string codes for the socket layer. They cover action codes naming the sending
 * side, option keys with their send-type values, and numbered message types for presence, chat,
 * transfer, robot, admin and server events. Every member is public static final, so each use is
 * compiled in as a constant and nothing here changes at run time. TYPE_ codes are unique among
 * themselves but share numbers with the ACTION_ and SENDTYPE_ codes. For example, ACTION_CLIENT
 * and TYPE_ONLINE are both 1, so a number alone does not tell which set it belongs to.
 */
package cn.jalsavel.socket.common;

/**
 * No constructor is declared, so Java supplies a public default one. Instances hold no state, and
 * every member is reached statically.
 */
public class SocketConstant {
	
	/**
	 * client 客户端
	 * visitor 访客端
	 * system 系统值
	 * response  客户端响应
	 * admin 管理后台
	 */
	public static final int ACTION_CLIENT = 1;
	/**
	 * The action codes run from 1 to 6 without gaps. ACTION_TEST has no line in the Javadoc above.
	 */
	public static final int ACTION_VISITOR = 2;
	public static final int ACTION_SYSTEM = 3;
	public static final int ACTION_RESPONSE = 4;
	public static final int ACTION_ADMIN = 5;
	public static final int ACTION_TEST= 6;
	/**
	 * These result markers are strings, unlike the int action codes, so they must be compared with
	 * equals rather than ==.
	 */
	public static final String ACTION_FAIL = "fail";
	public static final String ACTION_SUCCESS = "success";
	
	/**
	 * These are option names. SENDTYPE_OBJECT and SENDTYPE_STRING, defined just below, are the two
	 * int values given for the sendType option.
	 */
	public static final String OPTION_ISPHONE = "isPhone";
	public static final String OPTION_SENDTYPE = "sendType";
	
	public static final int SENDTYPE_OBJECT = 1;
	public static final int SENDTYPE_STRING = 2;
	
	/**
	 * Message types 1 to 38 are consecutive. No constant in this class uses 39, and the sequence
	 * resumes at 40.
	 */
	public static final int TYPE_ONLINE = 1;//上线
	public static final int TYPE_BUSY = 2;//忙碌
	public static final int TYPE_LEAVE = 3;//离开
	public static final int TYPE_LOGOUT = 4;//注销
	public static final int TYPE_WELCOME = 5;//欢迎小纸条
	public static final int TYPE_LOGIN = 6;//第一次登录
	public static final int TYPE_WEBLOGIN = 7;//通过网页登录
	public static final int TYPE_OUT = 8;//访客端离开浏览器
	public static final int TYPE_WEBIN = 9;//访客端进入浏览器
	public static final int TYPE_CTV = 10;//发送信息到访客端
	public static final int TYPE_CTC = 11;//发送信息到客服端
	public static final int TYPE_VTC = 12;//访客发送信息给客服
	public static final int TYPE_TRACK = 13;//访客追踪
	public static final int TYPE_CALLON = 14;//呼叫客服（抛窗口）
	public static final int TYPE_DIRECT = 15;//发起直接对话
	public static final int TYPE_AGREE = 16;//同意客服发起的直接对话
	public static final int TYPE_DISAGREE = 17;//拒绝客服发起的直接对话
	public static final int TYPE_OFFTOON = 18;//访客发起对话
	public static final int TYPE_CLOSEWIN = 19;//关闭窗口
	public static final int TYPE_VALUATE = 20;//评价
	public static final int TYPE_ACCEPT = 21;//接入
	public static final int TYPE_REFUSE = 22;//拒绝
	public static final int TYPE_SYSMSG = 23;//系统通知
	public static final int TYPE_END = 24;//结束对话 关闭窗口
	public static final int TYPE_TRANSFER = 25;//转发
	public static final int TYPE_FLITTER_CTC = 26;//客服端之间敏感字过滤
	public static final int TYPE_FLITTER_CTV = 27;//客服端到访客端敏感字过滤
	public static final int TYPE_PREDICTE = 28;//预测访客输入
	public static final int TYPE_EXIT = 29;//退出登录
	public static final int TYPE_ROBOT_MSG = 30;//机器人智能消息
	public static final int TYPE_ROBOT_ON = 31;//机器人开启
	public static final int TYPE_ROBOT_OFF = 32;//机器人关闭
	public static final int TYPE_ROBOT_TURNON = 33;//机器人接待
	public static final int TYPE_ROBOT_TURNOFF = 34;//机器人停止接待
	public static final int TYPE_ISROBOT = 35;//是否机器人
	public static final int TYPE_DISCONN = 36;//通知客服端访客断开链接
	public static final int TYPE_DISCONN_TIMEOUT = 37;//通知访客端超时断开链接
	public static final int TYPE_CTV_ROBOT = 38;//客服推送消息给机器人
	public static final int TYPE_TRANSFER_ACCEPT = 40;//转发成功接入
	public static final int TYPE_TRANSFER_REFUSE = 41;//转发成功拒绝
	public static final int TYPE_VISITOR_CAPTURE = 42;//捕获对话以后修改访客名字
	public static final int TYPE_VISITOR_TIMEOUT = 43;//访客超时未说话
	public static final int TYPE_PUSHURL_END = 44;//结束对话回复url
	public static final int TYPE_VISITOR_CHANGE = 45;//切换窗口 关闭多的直接链接
	public static final int TYPE_VISITOR_SHIELDID = 46;//屏蔽访客的内存id
	public static final int TYPE_VISITOR_SHIELDIP = 47;//屏蔽访客ip
	public static final int TYPE_VISITOR_TRANSHIS = 48;//发送转接的历史对话
	public static final int TYPE_NO_CLIENTS = 49;//没有坐席
	public static final int TYPE_QUIT =50;//客服被再次签入后强制签出
	public static final int TYPE_STATUS = 51;//签入或忙碌时，客服被强制转接后通知其切换状态
	public static final int TYPE_CONFERTO_WAITE = 52;//接待会话强制转接后，初始转接标识为“未转接”
	public static final int TYPE_DIALOGTO_WAITE = 53;//接待会话转接未接入后，初始转接标识为“未转接”
	public static final int TYPE_WORD_NEW = 54;//有新词通知
	public static final int TYPE_TRANSFER_MSG = 55;//转接会话信息
	public static final int TYPE_SIGNATURE = 56;//修改个性签名或昵称时通知客户端
	public static final int TYPE_INVITE_OVERTIME = 57;//邀请访客超时
	public static final int TYPE_END_PREDIALOG = 58;//结束预对话
	public static final int TYPE_RECONN = 59;//断开IM连接后再次连接
	public static final int TYPE_CHANGE_LOGINNAME = 60;//修改账号
	public static final int TYPE_SF_ACTION = 61;//满意度评价，上传数据库成功
	public static final int TYPE_CUSTOMER_WRITE = 62;//客服正在输入
	public static final int TYPE_VISITOR_REQUEST = 63;//访客请求会话
	public static final int TYPE_VISITOR_END = 64;//访客结束会话
	public static final int TYPE_CUSTOMER_STOP = 65;//会话类型已为结束，但客户端定点或分流会话未关闭，强制暂停会话处理
	public static final int TYPE_VISITOR_TRANSHIS_FORCE = 66;//客服转接访客提示
	public static final int TYPE_CLOSEWIN_SESSTO = 67;//访客端会话超时
	/**
	 * These two codes extend session timeout 67 with an extra digit instead of taking the next
	 * free number. They stay unique because no other code here reaches 600.
	 */
	public static final int TYPE_CLOSEWIN_SESSTO_DET = 671;//智能回复后访客端会话超时处理
	public static final int TYPE_CLOSEWIN_SESSTO_TIMER = 672;//智能回复组定时器处理会话超时
	public static final int TYPE_CTV_AUTO = 68;//信息群发
	public static final int TYPE_CTV_RESEND = 69;//重发数据
	public static final int TYPE_CTV_RESENDOK = 70;//重发成功
	public static final int TYPE_CLOSEWIN_STOPJMS = 71;//已关闭的会话在TYPE_CLOSEWIN里也停掉
	public static final int TYPE_CTV_FILE = 72;//客户端给访客传文件
	
	/**
	 * Codes 73 to 76 follow directly after 72. Nothing uses 77 to 79 before the IM block begins at
	 * 80.
	 */
	public static final int TYPE_CLIENT_ACTIONFAIL = 73;//客服端
	public static final int TYPE_CLIENT_EXCEPTION = 74;//客服端
	public static final int TYPE_CLIENT_DIRECTAGREE = 75;//客服端
	public static final int TYPE_VISITOR_WRITING = 76;//访客端
	
	/**
	 * The IM cache codes take 80 and 81, and the admin codes follow at 90 to 93.
	 */
	public static final int TYPE_CHAT_STATUS = 80;//IM-将访客账号密码及状态放入缓存（存入）
	public static final int TYPE_CHAT_COMPSOCKET = 81;//IM-将信息保存到本地（取出）
	
	public static final int TYPE_ADMIN_ADMINLOGIN = 90;//管理后台：登陆
	public static final int TYPE_ADMIN_SERVER = 91;//管理后台：分配服务器
	public static final int TYPE_ADMIN_CHAT = 92;//管理后台：模拟客服端与访客端开启对话
	public static final int TYPE_ADMIN_SERVERMSG = 93;//管理后台：发送服务器消息
	
	/**
	 * From 100 upward the codes group by hundreds: the 100s hold the system alert and the phone
	 * call, the 200s the server-to-server link and its callback, and 301 the heartbeat. Each value
	 * appears once in the class.
	 */
	public static final int TYPE_SYSTEM_ALERT = 100; //系统提示
	public static final int TYPE_FREE_PHONE = 101;//免费电话来电
	public static final int TYPE_SS_CONNECT = 201; //服务器转服务器
	public static final int TYPE_SS_CONNECT_BACK = 202; //服务器转服务器回调
	public static final int TYPE_HEART_BEAT = 301; //心跳
}
