/*
 * Holds process-wide static values for the client: version strings, on/off feature and logging
 * switches, service and static-page URLs, file-name suffixes, storage key names, executable paths,
 * report type keys, UI sizes and a source-type enum. Apart from the enum's key accessor, nothing
 * here runs logic. Final String and primitive fields are compile-time constants that Java copies
 * into the classes that use them, while the non-final statics are shared mutable state that any
 * class can change at run time.
 */
package cn.jalsavel.cs.util;

/**
 * 静态全局变量 对应服务端KS
 * */
public class KS {

	/**
	 * VER and the other final String constants are inlined into referring classes at compile time,
	 * so a changed value takes effect only once those classes are recompiled.
	 */
	public static final String VER = "7.09.46"; // 版本号
	public static final String HISREPORTSVERON = "1.10.02"; // 历史会话版本号
	/**
	 * Non-final, so callers can switch it at run time; one value is shared by every thread in the
	 * JVM.
	 */
	public static boolean HISREPORTSDOWN = true; // 是否允许历史会话下载
	public static final String FREEPHONEVER = "1.0.1.28";
	public static boolean is306regUrl = false; // sso 模式 创建账号时 走老的注册页
	public static final String regUrl360 = "http://shop.vendor.example/user360.php?act=register";
	public static boolean isconoleShow = false;
	public static boolean isRequestor = false;
	public static boolean isTestHistory = false; // 测试adss访问频率，需要设置HISREPORTSDOWN=false;
	public static boolean isMed28 = true;
	public static boolean isDev = false; // 判断本地测试还上线 采用dev目录 默认否
	/**
	 * These print switches have no access modifier, so only classes in cn.jalsavel.cs.util can
	 * read or change them, unlike isPrintException just below, which is public.
	 */
	static boolean isPrint = false; // 是否打印
	static boolean isSleep = false; // 休眠后在打印
	public static boolean isPrintException = false;
	static boolean isPrintStatus = false;
	static boolean isPrintUrl = false;
	static boolean isPrintTask = false;
	static boolean consolePrint = false;
	static boolean consolePrintException = false;
	static boolean consolePrintStatus = false;
	static boolean consolePrintUrl = false;
	static boolean consolePrintTask = false;
	/**
	 * These three are plain static switches; HttpRequestor's gzip decision reads its KSISGZIP
	 * request parameter, not isHttpResGzip.
	 */
	public static boolean isHttpResXml = true; // http通讯采用xml方式
	public static boolean isHttpResGzip = true; // 是否需要客户端开启gzip
	public static boolean isHttpResJson = false; // 客户端json格式输出，主要在用于二次开发
	public static final boolean isNewDownRecid = true; // 是否新版下载打开网址
	public static final boolean isNewCrm = true; // 新版crm读取
	public static boolean isNewLongurl = false; // 是否新版长微址
	public static String MICROSERVICELOGIN = "https://shop.vendor.example";
	public static String LOCALTEST = "http://testshop.vendor.example/OnlineReg";
	public static String MICROLOGINNAME = "/microAddress.dat"; // 服务器登录是读取微商品平台微址
	public static String MONITORNAME = "monitLidt.dat"; // 监控文件后缀名
	public static boolean KST168168 = true; // 平台禁用 新版本开放注册
	public static boolean isMicroService = true; // 统一登录登录 应用中心 都是需要开启 true是禁用 false则正常
	/**
	 * Has no initializer, so it starts false like any static boolean.
	 */
	public static boolean thirdLemonKey; // 小柠檬key是否重复，重复为true
	public static String VISITORFILTER = "/visitorfilter.dat"; // 黑名单后缀名，子账号 主账号采用cls
	public static String KSMESSAGERECORD = "http://static.vendor.example/html/KSMessageRecord.html";
	public static String KSMESSAGERECORD2019 = "http://static.vendor.example/html/KSMessageRecord202011.html";
	public static String KSMESSAGERECORD202303 = "http://static.vendor.example/html/KSMessageRecord202303.html";
	public static String KSMESSAGERECORD2021 = "http://static.vendor.example/html/KSMessageRecord202209.html";
	public static String KSVISITORHISTORYRECORD = "http://static.vendor.example/html/KSVisitorHistoryRecord202003.html";
	public static String KSDIRSIRHISTORYRECORD = "http://static.vendor.example/html/KSDirsirHistoryRecord202003.html"; // 历史导引单
	public static String KSWEIBOEXPRESSION = "http://static.vendor.example/images/weibo/";
	public static String KSDOUYINEXPRESSION = "http://static.vendor.example/images/douyin/emoj/";
	public static String KSBAIDUNEXPRESSION = "http://static.vendor.example/images/baidu/emoj/";
	public static String KSWEIXINEXPRESSION = "http://static.vendor.example/images/weixin/emoj/";
	public static String KSJRTTXPRESSION = "http://static.vendor.example/images/jrtt/emoj/";
	public static String KSHISTORYRECORD = "http://static.vendor.example/html/index-assistant.html";
	public static int HAND = 21;
	public static String CURBIT = "x86";
	public static String TEXT = "text";
	public static String NAME = "name";
	public static String VALUE = "value";
	public static boolean isMonitorRobot = false;
	public static String KS_NOTICE2020 = "";
	public static final String VALIDATE = "validate";
	public static final String JSONDATA = "jsonData";

	public static final String KS_URL = "http://www.vendor.example";
	public static final String KS_URLDOWNLOAD = "https://down8.vendor.example/cs/KSTChat-Win.zip";

	public static final String VERIFY = "_ks"; // 验证码后缀
	/**
	 * Declared as a boxed Integer rather than an int, so it is not a compile-time constant, and
	 * reading it into an int unboxes it.
	 */
	public static final Integer DELVISTER = 1000; // 访客轨迹保留条数
	public static final String KEY_SIGN = "§"; // 签名key 用于登录判断
	public static final String AUTORUN = "AUTORUN"; // 开机登录后 快捷键加载cookie 也用于控制在域名生效
	public static final String AUTOLOGIN = "AUTOLOGIN"; // 开机登录后 快捷键加载cookie 也用于控制在域名生效
	public static final String AUTOKSZX = "AUTOKSZX"; // 开机登录后 快捷键加载cookie 也用于控制在域名生效

	public static final String EXIT = "EXIT";
	public static final String SITEID = "siteId";
	public static final String ISDEFAULT = "isDefault";
	public static final String VERSION = "version"; // 后台版本
	public static final String KSMIANVER = "mainver"; // 判断版本号 非5为测试版
	public static final String ISMYCONFIG = "myconfig";

	public static final String DEFLOGINNAME = "admin";
	public static final String LANGUAGE = "LANGUAGE"; // 国际化存储键名
	public static final String LOGINLOGO = "LOGINLOGO"; // 登录界面logo
	public static final String LOGINLOGO2016 = "LOGINLOGO2016"; // 新版登录界面logo
	public static final String LANGUAGETYPE = "languageType";
	// 系统参数.
	public static final String UPDATANAME = "\\OnlineUpdate01.exe";
	public static final String ONLINEFS = "blog\\OnlineFS.exe";
	public static final String ONLINEBBS = "bbs\\OnlineBBS.exe";
	public static final String ONLINEMBLOG = "mblog\\OnlineMBlog.exe";
	public static final String ONLINEWEIXIN = "weixin\\OnlineWeixin.exe";
	public static final String ONLINECLICK = "click\\OnlineClick.exe";
	public static final String ONLINECLICKTOP = "OnlineClick.exe";
	public static final String ONLINECLICKNAME = "OnlineClick.exe";
	public static final String ONLINEAIDE = "OnlineAide.exe";
	public static final String KSTCHATEXE = "KSTChat\\KSTChat.exe";

	/**
	 * Each source type carries a fixed int key, read through getKey. All the keys are distinct,
	 * and CUSTUM takes -1, below every other key. Finding a constant from a key means scanning
	 * values(), since no reverse lookup exists here.
	 */
	public static enum SOURCETYPE {
		WEIXIN(9), MBLOG(10), BLOG(3), BBS(4), EMAIL(8), CUSTUM(-1);
		private int key;

		public int getKey() {
			return key;
		}

		SOURCETYPE(int key) {
			this.key = key;
		}
	}

	public static final int MYINFO_WIDTH = 270;
	public static final int COMMONLANG_WIDTH = 280;
	public static final int COMMONLANG_DOWNNUM = 2000;
	public static final int MYINFO_EDIT_HEIGHT = 180;
	public static final int MYINFO_VISTOR_HEIGHT = 130;
	public static final int QUERY_MAX_RESULT = 20; // 模糊查询用户关键字最大查询结果记录数.
	public static final String HISTORY_SYNDATA = "history_syndata"; // 同步的关键字.

	/**
	 * The pattern needs a digit, then at least four digits or hyphens, then a digit, so a
	 * whole-string match is six characters or more. For example, 010-12345 matches and 12345 does
	 * not, and hyphens may appear only between the first and last digits.
	 */
	public static final String ISPHONEPATTERN = "\\d[-\\d]{4,}\\d";

	// 微发布记录保持上次选择的”发送站点“关键字
	public static final String MICRO_LAST_CS = "mcs";
	// 微商城记录保持上次选择的”发送站点“关键字
	public static final String MICRO_LAST_WMC = "wmc";

	/********************************************************** used in TreeNode object key start *************************************/

	// 报表类型为-查全部 适用于坐席工作量和在线时长报表
	public static final String REPORT_TYPE_ALL = "REPORT_TYPE_ALL";

	// 报表类型为-查有效量-适用于坐席工作量和在线时长报表
	public static final String REPORT_TYPE_USE = "REPORT_TYPE_USE";

	// 报表类型为-查漏接量 适用于坐席工作量和在线时长报表
	public static final String REPORT_TYPE_MISS = "REPORT_TYPE_MISS";

	// 查看搜索会话信息 适用于来访统计
	public static final String REPORT_TYPE_SEARCH = "REPORT_TYPE_SEARCH";

	// 查看好友链接信息 适用于来访统计
	public static final String REPORT_TYPE_FRIEND = "REPORT_TYPE_FRIEND";

	// 查看BBS信息 适用于来访统计
	public static final String REPORT_TYPE_BBS = "REPORT_TYPE_BBS";

	// 查看直接输入网址信息 适用于来访统计
	public static final String REPORT_TYPE_DIRECT = "REPORT_TYPE_DIRECT";

	// 查看客户端UI来源信息 适用于来访统计
	public static final String REPORT_TYPE_CLIENT = "REPORT_TYPE_CLIENT";

	// 查看访客端来源信息 适用于来访统计
	public static final String REPORT_TYPE_VISITOR = "REPORT_TYPE_VISITOR";

	// 报表类型为-查看满意度结果里各坐席详细未评价列表会话
	public static final String REPORT_TYPE_USEMISS = "REPORT_TYPE_USEMISS";

	// 报表类型为-机器人转接
	public static final String REPORT_TYPE_ROBOT = "REPORT_TYPE_ROBOT";

	// 报表类型为-接待
	public static final String REPORT_TYPE_RECEPT = "REPORT_TYPE_RECEPT";

	/********************************************************** used in TreeNode object key end *************************************/

	// 客户端图标键名 用于mainframe自定义
	public static final String CLIENTTYPEICON_ = "cad_type{0}";

	// 价格前缀 报表里用到
	public static final String PRICE = "dvList_price{0}";
	// 价格前缀 报表里用到
	public static final String DIRPRICE = "dvDirList_price{0}";
	// 报表的类型 历史和实时公用
	public static final String DVLISTTYPE = "dvList_clienttypeicon_{0}";
	/**
	 * {0} in this and the neighbouring key patterns is a placeholder in the style used by
	 * java.text.MessageFormat; filled with 3, this one reads dvDirList_clienttypeicon_3.
	 */
	public static final String DVDIRLISTTYPE = "dvDirList_clienttypeicon_{0}";
	public static final String DVDLASTTYPE = "dvAshList_clienttypeicon_{0}";
	public static final String FUNCTIONVERSION = "2"; // 查询当前功能版本

	/**
	 * The separator carries a space on each side, so joining a and b with it gives a - b.
	 */
	public static final String DEF_SONSPLIT = " - "; // 子账号拼接

	public static final int DEF_LAST_DIALOGTIME = -2; // 最后一段时间提交会话时间标识
	
	public static final String KSNOWURL = "https://test.vendor.example/bs/im/1136/1061/168168.htm";

	// 免费版
	public static final String FREETYPE = "freeType";
	
	public static final long TREEREDRAW = 112;


}
