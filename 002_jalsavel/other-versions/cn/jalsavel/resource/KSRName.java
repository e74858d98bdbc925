/*
 * Holds a flat table of resource keys as public, non-final String fields and resolves a key by
 * name through reflection. Most fields start with a string equal to their own name. A shared
 * instance is created when the class is initialised, and getInstance returns it. getLanguageString
 * finds the declared field whose name matches its argument exactly and returns that field's
 * current value on the receiving instance. When no field matches or the read fails, it returns the
 * argument itself. Because lookups read the live field, assigning a new value on the shared
 * instance changes what later lookups and direct reads through that instance return.
 */
package cn.jalsavel.resource;

import java.lang.reflect.Field;

/**
 * 添加资源文件
 */
public class KSRName {
	
	
	/**
	 * 创建一个实例对象
	 */
	private static KSRName R = new KSRName();
	
	//通用颜色
	public String color_white = "color_white";
	/**
	 * Colour keys. Each can be read directly as a field or fetched with getLanguageString, using
	 * the identifier as the name. With the values set here, both routes give the same text, for
	 * example "color_whitee" for this field.
	 */
	public String color_whitee = "color_whitee";
	public String color_black = "color_black";	
	public String color_black2 = "color_black2";
	/**
	 * Lookup matches the whole name, so color_black0 and color_black03 are separate keys. A name
	 * that is also a prefix of a longer one, such as "color_black", resolves to its own field and
	 * never to the longer one.
	 */
	public String color_black0 = "color_black0";
	public String color_black3 = "color_black3";
	public String color_black03 = "color_black03";	
	public String color_black06 = "color_black06";
	/**
	 * The suffixes after color_blue only tell keys apart; nothing in this class interprets them. A
	 * name with no matching field, such as "color_blue99", comes back from getLanguageString
	 * unchanged.
	 */
	public String color_blue62 = "color_blue62";
	public String color_bluec3 = "color_bluec3";
	public String color_bluebd = "color_bluebd";
	public String color_blue = "color_blue";
	public String color_blue0 = "color_blue0";
	public String color_blue00 = "color_blue00";
	public String color_blue0b = "color_blue0b";
	public String color_blue14 = "color_blue14";
	public String color_blue2 = "color_blue2";
	public String color_blue3 = "color_blue3";
	public String color_blue39 = "color_blue39";
	public String color_blue4 = "color_blue4";
	public String color_blue6 = "color_blue6";
	public String color_blue9 = "color_blue9";
	public String color_blued3 = "color_blued3";
	public String color_blued7 = "color_blued7";
	public String color_bluec = "color_bluec";
	public String color_bluec4 = "color_bluec4";
	public String color_blue6c = "color_blue6c";
	public String color_bluede = "color_bluede";
	public String color_blueb2 = "color_blueb2";
	public String color_blueb9 = "color_blueb9";
	public String color_bluee4 = "color_bluee4";
	public String color_bluee6 = "color_bluee6";
	public String color_bluee8 = "color_bluee8";
	public String color_blueed = "color_blueed";
	public String color_blueef = "color_blueef";
	public String color_bluef1 = "color_bluef1";
	public String color_bluefa = "color_bluefa";
	public String color_blue04 = "color_blue04";
	public String color_blue46 = "color_blue46";
	public String color_bluee5 = "color_bluee5";
	public String color_bluec0 = "color_bluec0";
	public String color_green0 = "color_green0";
	public String color_green00 = "color_green00";
	public String color_green0d = "color_green0d";
	public String color_green66 = "color_green66";
	public String color_red = "color_red";
	public String color_yellow = "color_yellow";	
	/**
	 * These fields are public and not final, so code holding the shared instance may overwrite any
	 * of them. From then on, getLanguageString reports the new text instead of the key name.
	 */
	public String color_gray0 = "color_gray0";
	public String color_gray6 = "color_gray6";
	public String color_gray8 = "color_gray8";
	public String color_grayc = "color_grayc";
	public String color_grayca = "color_grayca";
	public String color_gray67 = "color_gray67";
	public String color_grayc5 = "color_grayc5";
	public String color_grayf0 = "color_grayf0";
	public String color_grayf1 = "color_grayf1";
	public String color_grayf = "color_grayf";
	public String color_gray72 = "color_gray72";
	public String color_grayf5 = "color_grayf5";
	public String color_grayf8 = "color_grayf8";
	public String color_grayef = "color_grayef";

	////在线列表颜色配置begin
	//我的访客
	public String dvListColor_myVisitor = "dvListColor_myVisitor";
	/**
	 * If a field here is set to null, getLanguageString returns null for its name. Casting a null
	 * value succeeds, so no exception reaches the fallback that would return the argument.
	 */
	public String dvListColor_coVisitor = "dvListColor_coVisitor";
	//头像边框颜色
	public String dvListColor_online = "dvListColor_online";	
	/**
	 * The busy, leave and offline border keys sit beside the online key above as four independent
	 * fields. Changing one leaves the others and their lookups untouched.
	 */
	public String dvListColor_busy = "dvListColor_busy";
	public String dvListColor_leave = "dvListColor_leave";	
	public String dvListColor_offline = "dvListColor_offline";
	//所有访客小头像背框色
	public String dvListColor_slVisitor = "dvListColor_slVisitor";	
	//头像顶级背影色
	public String dvListColor_headFback = "dvListColor_headFback";
	//头像底层背影色
	public String dvListColor_headBback = "dvListColor_headBback";
	//头像色边框色
	public String dvListColor_headLine = "dvListColor_headLine";
	//在线列表颜色配置end
	
	
	//logo及相关图片
	//16X16图标
	public String main_ks16 = "main_ks16";	
	//20X20图标
	public  String main_ks20= "main_ks20";	
	//32X32图标
	public  String main_ks32= "main_ks32";	
	//48X48图标
	public String  main_ks48 ="main_ks48";	
	//120X120图标
	public  String main_ks120= "main_ks120";	
	//脚本logo
	public String main_ksScript = "main_ksScript";	
	//向导界面及关于窗口用
	public String main_kslogo = "main_kslogo";	
	//导航是否展开，是否关闭窗口，背影用
	public String main_ksImg = "main_ksImg";	
	//窗体关键按钮
	public String main_return = "main_return";//返回
	/**
	 * The trailing comments describe uses, but lookup depends only on the identifier. Editing a
	 * comment changes nothing, while renaming a field changes the name getLanguageString must be
	 * given.
	 */
	public String main_news = "main_news";//新闻
	public String main_card = "main_card";//提交卡片	
	public String main_history = "main_history";//提交历史
	public String main_leave = "main_leave";//离线
	public String main_market = "main_market";//营销中心
	public String main_data = "main_data";//数据中心
	public String main_crm = "main_crm";//CRM中心
	public String main_function = "main_function";//增值功能
	public String main_core = "main_core";//核心功能
	public String main_vistor = "main_vistor";//访客分隔	
	public String main_visitoricon = "main_visitoricon";//展开及收起
	public String main_visitorarrow = "main_visitorarrow";//展开及收起箭头
	/**
	 * main_mse/main_msw and main_mne/main_mnw are separate fields. Lookup never relates them, so
	 * each must be requested by its full identifier.
	 */
	public String main_mse = "main_mse";//最小化窗口
	public String main_msw = "main_msw";//最小化窗口背影图
	public String main_mne = "main_mne";//最大化及还原窗口
	public String main_mnw = "main_mnw";//最大化及还原窗口背影图
	public String main_ratio = "main_ratio";//正反面板关闭图标样式及切换卡片的小图标
	public String main_idea = "main_idea";//在线留言图标样式
	public String main_menu = "main_menu";//菜单展开小图标
	public String main_min = "main_min";//最小化
	public String main_max = "main_max";//最大化	
	public String main_restore = "main_restore";//还原
	public String main_close = "main_close";//关闭窗口图标样式	
	public String main_skin = "main_skin";//皮肤	及背影底
	public String main_hide = "main_hide";//隐藏窗体
	public String main_skinSl = "main_skinSl";//皮肤滤镜
	public String main_minisite = "main_minisite";//迷你流程图	
	public String main_systemBack = "main_systemBack";//系统消息、桌面提醒图标
	public String main_emSel = "main_emSel";//消息中心切换背影
	public String main_emBack = "main_emBack";//消息中心背影图	
	public String main_prompt = "main_prompt";//桌面提醒	消息提醒
	public String main_query = "main_query";//搜索输入背影	
	public String main_tipks = "main_tipks";//退出键盘
	public String main_homePage = "main_homePage";//首页
	public String main_customer = "main_customer";//登录界面图标及背影
	public String main_fidata = "main_fidata";//必看资料及背影
	public String main_department = "main_department";//部门标题
	public String main_fiowinoicon = "main_fiowinoicon";//流程图窗口背影
	public String main_fiowintoback = "main_fiowintoback";//流程图窗口背影
	public String main_down = "main_down";//流程图头休背影图标
	
	
	/**
	 * 统计界面用图片
	 * */
	public String statistics_slogo = "statistics_slogo";
	////统计界面用图片	
	
	//控件用图片
	public String widget_radioCheck = "widget_radioCheck";
	/**
	 * The digit is part of the name, so "widget_buttonCls" and "widget_buttonCls2" resolve to
	 * different fields. The same holds for the Enter and Down pairs below.
	 */
	public String widget_kscombo = "widget_kscombo";
	public String widget_blueBtn = "widget_blueBtn";
	public String widget_kstext = "widget_kstext";
	public String widget_buttonCls = "widget_buttonCls";
	public String widget_buttonCls2 = "widget_buttonCls2";
	public String widget_buttonEnter = "widget_buttonEnter";
	public String widget_buttonEnter2 = "widget_buttonEnter2";
	public String widget_buttonDown = "widget_buttonDown";
	public String widget_buttonDown2 = "widget_buttonDown2";
	public String widget_buttonDisabled = "widget_buttonDisabled";
	//功能浮动窗口
	public String widget_funcitonBack = "widget_funcitonBack";
	//控件用图片
	
	/**
	 * 查看连接详情时使用
	 */
	//初次访问
	public String DL_OLD_ACCESSFIRST = "DL_OLD_ACCESSFIRST";
	//间接访问
	public String DL_OLD_ACCESSINVICE = "DL_OLD_ACCESSINVICE";
	//重复访问
	public String DL_OLD_ACCESSREPEAT = "DL_OLD_ACCESSREPEAT";
	//爬虫访问
	public String DL_OLD_ACCESSROBOT = "DL_OLD_ACCESSROBOT";
	//对话中
	public String DL_OLD_DIALOGING = "DL_OLD_DIALOGING";
	//邀请中
	public String DL_OLD_INVITING = "DL_OLD_INVITING";
	//留言
	public String DL_OLD_LEAVE = "DL_OLD_LEAVE";
	//阅读中
	public String DL_OLD_READING = "DL_OLD_READING";
	//转接中
	public String DL_OLD_TURNNING = "DL_OLD_TURNNING";
	//排队中
	public String DL_OLD_WAITING = "DL_OLD_WAITING";
	/**
	 * 订单查看
	 * */
	//向下展开
	public String DL_NEX = "DL_NEX";
	//向上展开
	public String DL_NPX = "DL_NPX";
	//企业动态向下展开
	public String DL_SIGNNEX = "DL_SIGNNEX";
	//企业动态向上展开
	public String DL_SIGNNPX = "DL_SIGNNPX";
	/*营销中心数据用*/	
	//营销推广	折线图底色
	public String DL_marketBig = "DL_marketBig";
	//营销推广	折线图圈颜色
	public String DL_marketSmall = "DL_marketSmall";
	/*营销推广	附加功能*/
	//添加桌面提醒学习效果图片
	public String DL_marketAFBig = "DL_marketAFBig";
	//折线图圈颜色
	public String DL_marketAFSmall = "DL_marketAFSmall";	
	//访问设置
	public String DL_marketSet = "DL_marketSet";	
	//config配置信息	
	public String DL_marketInfo = "DL_marketInfo";		
	//访问设置-访客设置-访客查询
	public String DL_marketVisitor = "DL_marketVisitor";
	//访问设置-历史访问-访问路径
	public String DL_marketWay = "DL_marketWay";
	//部门用
	public String DL_dept = "DL_dept";
	//小人物头像	
	public String DL_colBigOff = "DL_colBigOff";
	//小人物头像	
	public String DL_colSmallOff = "DL_colSmallOff";
	//小人物头像	
	public String DL_colBig = "DL_colBig";
	//小人物头像	
	public String DL_colSmall = "DL_colSmall";
	//设置界面使用
	public String DL_clock = "DL_clock";
	
	
	/**
	 * 离线时显示使用
	 * */
	public String status_dlOnline = "status_dlOnline";
	/**
	 * The same four states appear again below under the menu and tray prefixes. Each prefix forms
	 * its own set of fields with no link between them, so changing a dl value leaves the menu and
	 * tray values as they were.
	 */
	public String status_dlBusy = "status_dlBusy";
	public String status_dlLeave = "status_dlLeave";
	public String status_dlOffline = "status_dlOffline";
	
	//菜单用状态图标
	public String status_meunOnline = "status_meunOnline";
	/**
	 * Each key in this menu set must be passed exactly as written, for example "status_meunOnline"
	 * or "status_mennLeave". A different spelling matches no field and is returned unchanged.
	 */
	public String status_menuBusy = "status_menuBusy";
	public String status_mennLeave = "status_mennLeave";
	public String status_menuOffline = "status_menuOffline";
	public String status_menuExit = "status_menuExit";
	public String status_menuSet = "status_menuSet";
	public String status_menuBtn = "status_menuBtn";
	public String status_menuReul = "status_menuReul";
	
	//托盘用状态图标
	public String status_trayOnline = "status_trayOnline";
	/**
	 * status_trayNone has no counterpart in the dl or menu sets. A key formed by swapping the
	 * prefix, such as "status_dlNone", finds no field, and getLanguageString returns it unchanged.
	 */
	public String status_trayBusy = "status_trayBusy";	
	public String status_trayLeave = "status_trayLeave";
	public String status_trayOffline = "status_trayOffline";	
	public String status_trayNone = "status_trayNone";
	
	//列表用图片
	public String base_add = "base_add";//添加图标
	/**
	 * The value holds only the key text, not the text of the trailing comment.
	 * getLanguageString("base_help") returns "base_help" as long as the field keeps its initial
	 * value.
	 */
	public String base_warn = "base_warn";//警告图标
	public String base_headRight = "base_headRight";//主数据区模块2级标题图标
	public String base_loading = "base_loading";
	public String base_prompt = "base_prompt";//3标题提示
	public String base_cal = "base_cal";//日历用
	public String base_promptGif = "base_promptGif";//提示带动画图标
	public String base_hSclel = "base_hSclel";//索引图标
	public String base_help = "base_help";//帮助图标
	public String base_ahead = "base_ahead";//标题向上展开	
	public String base_btnReul = "base_btnReul";//按钮分隔线样式
	public String base_more = "base_more";//更多
	public String base_notesem = "base_notesem";//留言图标
	public String base_edit = "base_edit";//编辑用图标
	public String base_freecall = "base_freecall";//免费电话图标
	public String base_count = "base_count";//标题图标计数
	
	//登录背影图片
	public String long_logobg = "long_logobg";
	/**
	 * Case is significant: long_Set, long_Min and long_Close begin their suffix with a capital
	 * letter. So "long_set" matches no field and comes back as given.
	 */
	public String long_loading = "long_loading";
	public String long_loginId = "long_loginId";//登录账号图标
	public String long_loginName = "long_loginName";//登录账号图标
	public String long_loginPowd = "long_loginPowd";//密码图标
	public String long_loginLong = "long_loginLong";//登录
	public String long_Set = "long_Set";//设置图标
	public String long_Min = "long_Min";//最小化图标
	public String long_Close = "long_Close";//关闭图标
	public String long_del = "long_del";//删除常用账号按钮
	/**
	 * The four login mode keys combine normal or moveon with sel or no. All four exist, so each of
	 * those combinations, built in any order of steps, resolves to a field.
	 */
	public String long_normal_sel = "long_normal_sel";//隐身隐身登录图标
	public String long_moveon_no = "long_moveon_no";//隐身隐身登录图标
	public String long_moveon_sel = "long_moveon_sel";//隐身隐身登录图标
	public String long_normal_no = "long_normal_no";//隐身登录图标
	
	//设置-声音
	public String shImg_robtLeaf = "shImg_robtLeaf";
	/**
	 * shImg_ fields are instance fields like the rest. They are set while the shared instance is
	 * constructed during class initialisation, so they already hold their values before
	 * getInstance can return.
	 */
	public String shImg_robtArrow = "shImg_robtArrow";
	public String shImg_robtSet = "shImg_robtSet";
	//文件展开
	public String shImg_wordOpen = "shImg_wordOpen";
	//文件收起
	public String shImg_wordClose = "shImg_wordClose";
	//文件网叶子
	public String shImg_wordLeaf = "shImg_wordLeaf";
	//文件刷新
	public String shImg_wordRefresh = "shImg_wordRefresh";
	//最新版本下载
	public String shImg_wordQuery = "shImg_wordQuery";
	//帮助
	public String shImg_wordH = "shImg_wordH";
	
	//我的消息-消息字体工具栏
	public String message_font = "message_font";//字体、大小
	/**
	 * message_histSl and message_fontSl are separate fields from message_hist and the font keys.
	 * For lookup, the Sl suffix is simply part of each name.
	 */
	public String message_feeling = "message_feeling";//感受
	public String message_flitter = "message_flitter";//抖窗
	public String message_sendFile = "message_sendFile";//发文件
	public String message_prtscr = "message_prtscr";//截屏
	public String message_assess = "message_assess";//评价
	public String message_translate = "message_translate";//在线翻译	
	public String message_pushUrl = "message_pushUrl";//推送链接	
	public String message_write = "message_write";//话术
	public String message_hist = "message_hist";//历史记录	
	public String message_histSl = "message_histSl";//历史记录滤镜
	public String message_swap = "message_swap";//消息互换
	public String message_fontColor = "message_fontColor";//字体颜色	
	public String message_fontBold = "message_fontBold";//字体加粗	
	public String message_fontItalic = "message_fontItalic";//字体倾斜	
	public String message_sound = "message_sound";//声音
	public String message_fontUnderline = "message_fontUnderline";//字体下划线	
	public String message_fontSl = "message_fontSl";//底框滤镜	
	public String message_tipBg = "message_tipBg";//白条图标
	public String message_info = "message_info";//鼠标hover提示信息
	public String message_notesem = "message_notesem";//该功能企业版本可用
	public String message_close = "message_close";//关闭自动替换
	
	//屏幕截图
	public String screen_bg = "screen_bg";//屏幕截图背影
	/**
	 * Each screenshot action has an In key and an Out key. A key built as "screen_ok" + "In"
	 * resolves here, while "screen_ok" alone has no field and is returned as given.
	 */
	public String screen_okIn = "screen_okIn";//截图完成
	public String screen_okOut = "screen_okOut";//截图完成
	public String screen_saveIn = "screen_saveIn";//另存
	public String screen_saveOut = "screen_saveOut";//另存
	public String screen_cancelIn = "screen_cancelIn";//取消
	public String screen_cancelOut = "screen_cancelOut";//取消
	
	//新的连接提醒		pc、娄底端网页、手机
	//网格中访问来源类型图标
	public String dvList_clienttypeicon_1 ="dvList_clienttypeicon_1";//PC
	/**
	 * Client type keys are numbered 1 through 14. A key built by appending a number, as in
	 * "dvList_clienttypeicon_" + 3, resolves only for those numbers. With 0 or 15, no field is
	 * found and the built string itself is returned.
	 */
	public String dvList_clienttypeicon_2 ="dvList_clienttypeicon_2";//手机网页版
	public String dvList_clienttypeicon_3 ="dvList_clienttypeicon_3";//手机电话
	public String dvList_clienttypeicon_4 ="dvList_clienttypeicon_4";//手机短信
	public String dvList_clienttypeicon_5 ="dvList_clienttypeicon_5";//交易中心第三方聊天
	public String dvList_clienttypeicon_6 ="dvList_clienttypeicon_6";//客服工作站第三方聊天
	public String dvList_clienttypeicon_7 ="dvList_clienttypeicon_7";//WAP展示
	public String dvList_clienttypeicon_8 ="dvList_clienttypeicon_8";//PAD
	public String dvList_clienttypeicon_9 ="dvList_clienttypeicon_9";//PC-沟通宝
	public String dvList_clienttypeicon_10 ="dvList_clienttypeicon_10";//经济人
	public String dvList_clienttypeicon_11 ="dvList_clienttypeicon_11";//千牛
	public String dvList_clienttypeicon_12 ="dvList_clienttypeicon_12";//邮箱直接转入
	public String dvList_clienttypeicon_13 ="dvList_clienttypeicon_13";//微信公众号转入的访客
	public String dvList_clienttypeicon_14 ="dvList_clienttypeicon_14";//淘宝旺旺
	
	//访问路径搜索引擎图标
	public String dvList_ifKeyword = "dvList_ifKeyword";
	/**
	 * The price keys use one letter each, from e down to a. A letter outside a to e, such as in
	 * "dvList_pricef", matches no field, and the lookup returns that name unchanged.
	 */
	public String dvList_pricee = "dvList_pricee";
	public String dvList_priced = "dvList_priced";
	public String dvList_pricec = "dvList_pricec";
	public String dvList_priceb = "dvList_priceb";
	public String dvList_pricea = "dvList_pricea";
	public String dvList_baidu = "dvList_baidu";
	public String dvList_google = "dvList_google";
	public String dvList_so360 = "dvList_so360";
	public String dvList_yahoo = "dvList_yahoo";
	public String dvList_sogou = "dvList_sogou";
	public String dvList_soso = "dvList_soso";
	public String dvList_bing = "dvList_bing";
	public String dvList_youdao = "dvList_youdao";
	public String dvList_zhongsou = "dvList_zhongsou";
	public String dvList_goojje = "dvList_goojje";
	public String dvList_gougou = "dvList_gougou";
	
	//访问类型图标
	public String dvList_accessRobot = "dvList_accessRobot";
	/**
	 * These keys and the upper-case DL_OLD_ACCESS keys above are separate fields. Matching is
	 * case-sensitive, so "dvList_ACCESSFIRST" finds neither and is returned unchanged.
	 */
	public String dvList_accessInvice = "dvList_accessInvice";
	public String dvList_accessFirst = "dvList_accessFirst";
	public String dvList_accessRepeat = "dvList_accessRepeat";
	
	//访问来源图标
	public String dvList_bbs = "dvList_bbs";
	/**
	 * dvList_unknown is an ordinary key like the others. It is not what getLanguageString falls
	 * back to; the fallback returns the caller's own argument.
	 */
	public String dvList_blog = "dvList_blog";
	public String dvList_email = "dvList_email";
	public String dvList_friendly = "dvList_friendly";
	public String dvList_link = "dvList_link";
	public String dvList_unknown = "dvList_unknown";
	public String dvList_dirinput = "dvList_dirinput";
	
	//访问移动端图标
	public String dvList_phone = "dvList_phone";
	/**
	 * dvList_freePhone here and base_freecall above are distinct fields with different names, so
	 * each must be requested separately.
	 */
	public String dvList_pad = "dvList_pad";	
	public String dvList_freePhone = "dvList_freePhone";//免费电话图标
	
	//内部窗体工具栏-背景图片	
	public String insideBar_wsw = "insideBar_wsw";//左侧背影图片
	/**
	 * Names that differ only in their last letter, such as insideBar_wse and insideBar_ws, resolve
	 * to different fields. The shorter name is never treated as a prefix match.
	 */
	public String insideBar_wnw = "insideBar_wnw";//北侧背影图片
	public String insideBar_wne = "insideBar_wne";//东北角背影图片
	public String insideBar_wse = "insideBar_wse";//东南角背影图片	
	public String insideBar_ws = "insideBar_ws";//状态栏背影图片
	public String insideBar_wtop = "insideBar_wtop";//标题背影	
	
	//内部窗体工具栏-窗口按钮
	public String insideBar_cls = "insideBar_cls";//关闭
	/**
	 * Each window button has three keys: the base name plus variants ending in c and in h. A key
	 * built as base plus suffix, such as "insideBar_max" + "c", resolves for cls, max, min and
	 * rev. Any other suffix finds no field.
	 */
	public String insideBar_clsc = "insideBar_clsc";//关闭点击样式
	public String insideBar_clsh = "insideBar_clsh";//关闭通过样式
	
	public String insideBar_max = "insideBar_max";//最大化
	public String insideBar_maxc = "insideBar_maxc";//最大化点击样式
	public String insideBar_maxh = "insideBar_maxh";//最大化通过样式	
	
	public String insideBar_min = "insideBar_min";//最小化
	public String insideBar_minc = "insideBar_minc";//最小化点击样式
	public String insideBar_minh = "insideBar_minh";//最小化通过样式
	
	public String insideBar_rev = "insideBar_rev";//还原
	public String insideBar_revc = "insideBar_revc";//还原点击样式
	public String insideBar_revh = "insideBar_revh";//还原通过样式

	public String insideBar_bottomback = "insideBar_bottomback";//尾部背影图片
	public String insideBar_htoolbar = "insideBar_htoolbar";//头部背影图片
	public String insideBar_hright = "insideBar_hright";//头部右侧按钮背影图片
	public String insideBar_hleft = "insideBar_hleft";//头部左侧背影图片
	public String insideBar_hsel = "insideBar_hsel";//头部选中项背影图片
	public String insideBar_henter = "insideBar_henter";//头部划过背影图标
	
	//滚动标签
	public String insideBar_hbar = "insideBar_hbar";//横向滚动条
	/**
	 * insideBar_hBarenter uses a capital B, while insideBar_hbar does not. Because matching is
	 * case-sensitive, the two spellings reach different fields or none.
	 */
	public String insideBar_lbar = "insideBar_lbar";//忆位滚动条
	public String insideBar_hSlback = "insideBar_hSlback";//滚动条背影
	public String insideBar_hBarenter = "insideBar_hBarenter";//横向滚动通过
	
	//表格头排序图标
	public String insideBar_sortUp = "insideBar_sortUp";
	/**
	 * A lookup for a direction not declared here returns the given name rather than either of
	 * these two keys.
	 */
	public String insideBar_sortDown = "insideBar_sortDown";
	//表格头分隔线
	public String insideBar_tableSplit = "insideBar_tableSplit";//表格头分隔线
	///表格头上方背影图片
	public String insideBar_tableHead = "insideBar_tableHead";	
	//表格头上方背影图片-字体便白色
	public String insideBar_tableHead1 =  "insideBar_tableHead1";

	//表格分页图标
	public String insideBar_pagingEnd = "insideBar_pagingEnd";//尾页
	/**
	 * Each paging key has a companion with an "ash" suffix, for End, First, Next and Up. Appending
	 * "ash" to one of those four base names resolves to a field; for other names it does not.
	 */
	public String insideBar_pagingEndash = "insideBar_pagingEndash";
	public String insideBar_pagingFirst = "insideBar_pagingFirst";//首页
	public String insideBar_pagingFirstash = "insideBar_pagingFirstash";
	public String insideBar_pagingNext = "insideBar_pagingNext";//下一页
	public String insideBar_pagingNextash = "insideBar_pagingNextash";
	public String insideBar_pagingUp = "insideBar_pagingUp";//上一页
	public String insideBar_pagingUpash = "insideBar_pagingUpash";
	
	//右下角升级提醒图标
	public String insideBar_updateIcon = "insideBar_updateIcon";
	public String insideBar_updateBack = "insideBar_updateBack";
	
	//待处理项
	public String person_back = "person_back";
	/**
	 * person_backup, person_backupDown and person_backupEnter use capitalised suffixes. The window
	 * buttons above use lower-case c and h, so the two styles cannot be mixed when building keys.
	 */
	public String person_vertical = "person_vertical";
	public String person_pcItem2 = "person_pcItem2";
	public String person_pcItem3 = "person_pcItem3";
	public String person_backup = "person_backup";
	public String person_backupDown = "person_backupDown";
	public String person_backupEnter = "person_backupEnter";
	public String person_line = "person_line";
	public String person_spar = "person_spar";
	public String person_bar = "person_bar";
	public String person_wal = "person_wal";
	public String person_open = "person_open";
	public String person_play = "person_play";
	
	//历史记录
	public String hiccup_back = "hiccup_back";//历史记录背景
	/**
	 * hiccup_filter has Down, Enter, Sel and Show variants, each its own field. Appending any of
	 * those four suffixes to "hiccup_filter" resolves.
	 */
	public String hiccup_auto = "hiccup_auto";
	public String hiccup_ponse = "hiccup_ponse";//页头右侧按钮背景	
	public String hiccup_robot = "hiccup_robot";
	public String hiccup_mc = "hiccup_mc";
	public String hiccup_down = "hiccup_down";
	public String hiccup_enter = "hiccup_enter";
	public String hiccup_gray = "hiccup_gray";//头部灰色条
	public String hiccup_filter = "hiccup_filter";
	public String hiccup_filterDown = "hiccup_filterDown";
	public String hiccup_filterEnter = "hiccup_filterEnter";
	public String hiccup_title = "hiccup_title";
	public String hiccup_deposit = "hiccup_deposit";
	public String hiccup_filterSel = "hiccup_filterSel";
	public String hiccup_filterShow = "hiccup_filterShow";
	
	//地址淘宝
	public String auto_principle = "auto_principle";
	public String auto_service = "auto_service";
	public String auto_area = "auto_area";
	public String auto_barback = "auto_barback";
	//历史访问图打标
	public String history_report = "history_report";
	//查看卡片
	public String history_card = "history_card";
	//邀请预约
	public String history_appoint = "history_appoint";
	//关联相似
	public String history_relation = "history_relation";
	//背景设置
	public String history_setchat = "history_setchat";
	//屏蔽访客
	public String history_shield = "history_shield";
	//颜色设置
	public String history_setcolumn = "history_setcolumn";
	//网站栏目
	public String history_exp = "history_exp";
	//标准标题
	public String history_hTitle = "history_hTitle";
	/**
	 * Both history_hTitle and history_hTitle2 are defined. Choosing between them by appending a
	 * digit finds a field only for no suffix or "2".
	 */
	public String history_hTitle2 = "history_hTitle2";
	//右侧背影
	public String history_rightBack = "history_rightBack";
	//历史记录底部背影
	public String history_historyBottom = "history_historyBottom";
	public String history_note = "history_note";
	
	//卡片设置用图片	
	public String cad_field = "cad_field";//显示字段
	public String cad_stype = "cad_stype";//卡片样式
	public String cad_cardSave = "cad_cardSave";//卡片保存图标
	//修改界面配置
	public String cad_edited = "cad_edited";//编辑框背景
	/**
	 * The move keys come as moveup and movedown, each with a nomove form. All four names exist, so
	 * "cad_" + ("no" or "") + "move" + ("up" or "down") always resolves.
	 */
	public String cad_nomoveup = "cad_nomoveup";
	public String cad_nomovedown = "cad_nomovedown";
	public String cad_moveup = "cad_moveup";
	public String cad_movedown = "cad_movedown";
	
	//类型设置
	public String cad_type1 = "cad_type1";
	/**
	 * Card types are numbered 1 to 14 with no padding. "cad_type" + 7 resolves, while "cad_type07"
	 * or "cad_type15" find no field and come back unchanged.
	 */
	public String cad_type2 = "cad_type2";
	public String cad_type3 = "cad_type3";
	public String cad_type4 = "cad_type4";
	public String cad_type5 = "cad_type5";
	public String cad_type6 = "cad_type6";
	public String cad_type7 = "cad_type7";
	public String cad_type8 = "cad_type8";
	public String cad_type9 = "cad_type9";
	public String cad_type10 = "cad_type10";
	public String cad_type11 = "cad_type11";
	public String cad_type12 = "cad_type12";
	public String cad_type13 = "cad_type13";
	public String cad_type14 = "cad_type14";
	
	//实时监控webBrower背影图
	public String monitor_left = "monitor_left";
	public String monitor_buttom = "monitor_buttom";
	public String monitor_sel = "monitor_sel";
	
	//留言相关图标
	public String leave_deal = "leave_deal";//处理
	/**
	 * leave_ponse here and hiccup_ponse above carry the same trailing comment but are different
	 * fields. Changing one value leaves the other lookup as it was.
	 */
	public String leave_ponse = "leave_ponse";//页头右侧按钮背景
	public String leave_filter = "leave_filter";//过滤器
	public String leave_filterSl = "leave_filterSl";//头部过滤器
	public String leave_warnigShow = "leave_warnigShow";//过滤器
	public String leave_warnigEnter = "leave_warnigEnter";//过滤器
	public String leave_warnigDown = "leave_warnigDown";//过滤器
	public String leave_num = "leave_num";//留言电话回复 声音进条
	public String leave_emial = "leave_emial";//留言邮件回复
	
	//同事相关图标
	public String colleage_slBack = "colleage_slBack";//工具栏
	/**
	 * The colleage_ prefix is the lookup spelling. A name with any other spelling of the prefix
	 * resolves to nothing and is returned as given.
	 */
	public String colleage_enter = "colleage_enter";//工具栏
	public String colleage_toolbar = "colleage_toolbar";
	public String colleage_right = "colleage_right";
	public String colleage_left = "colleage_left";
	public String colleage_send = "colleage_send";//发送
	public String colleage_del = "colleage_del";//删除
	public String colleage_export = "colleage_export";//导出
	public String colleage_accessory = "colleage_accessory";//附件
	public String colleage_setEmail = "colleage_setEmail";//设置
	public String colleage_offer = "colleage_offer";//留言
	public String colleage_colEmail = "colleage_colEmail";//留言
	
	//最近会话列表
	public String recent_dialog = "recent_dialog";
	/**
	 * recent_dialog takes lower-case enter and sel suffixes. Capitalising them, as in
	 * "recent_dialogEnter", matches no field.
	 */
	public String recent_dialogenter = "recent_dialogenter";//点击
	public String recent_dialogsel = "recent_dialogsel";//选中
	public String recent_newbak = "recent_newbak";//更新背影图
	
	//机器人通用
	public String robot_add = "robot_add";//添加图标
	public String robot_edit = "robot_edit";//编辑图标
	public String robot_catalog = "robot_catalog";//目录图标
	public String robot_import = "robot_import";//导入图标
	//临时联系图标
	public String order_temp = "order_temp";
	
	//屏蔽登录图标
	public String shield_unshield = "shield_unshield";//点击解除
	/**
	 * Three of these four keys share a trailing comment, but each is a separate field looked up by
	 * its own name.
	 */
	public String shield_copyid = "shield_copyid";//点击解除
	public String shield_copyip = "shield_copyip";//点击解除
	public String shield_delovertime = "shield_delovertime";//删除到期的黑名单
	
	//联系人管理
	public String cm_address = "cm_address";
	/**
	 * cm_bcls, cm_dcls and cm_ecls differ by one letter and resolve to separate fields.
	 */
	public String cm_diary = "cm_diary";
	public String cm_group = "cm_group";
	public String cm_list = "cm_list";
	public String cm_login = "cm_login";
	public String cm_permission = "cm_permission";
	public String cm_time = "cm_time";
	public String cm_listAdd = "cm_listAdd";//增加
	public String cm_listMove = "cm_listMove";//移动
	public String cm_listTitle = "cm_listTitle";//标题
	public String cm_listWin = "cm_listWin";//浮与窗口
	public String cm_right = "cm_right";//右侧背影
	public String cm_left = "cm_left";//左侧背影
	public String cm_bcls = "cm_bcls";//序号
	public String cm_dcls = "cm_dcls";//详批
	public String cm_ecls = "cm_ecls";//行业信息
	
	//各界面行业信息
	public String industrial_rightback = "industrial_rightback";
	public String industrial_hishu = "industrial_hishu";
	public String industrial_splitline = "industrial_splitline";		
	public String industrial_click = "industrial_click";
	public String industrial_place = "industrial_place";
	public String industrial_obtain = "industrial_obtain";
	public String industrial_data = "industrial_data";
	public String industrial_site = "industrial_site";
	public String industrial_web = "industrial_web";
	
	//我的聊天室、修改昵称
	public String chat_phone = "chat_phone";//标题图标
	public String chat_iconPhone = "chat_iconPhone";//标题图标
	public String chat_iconChat = "chat_iconChat";//标题图标
	public String chat_leaveword = "chat_leaveword";//减画
	public String chat_iconLeaveword = "chat_iconLeaveword";//留言精灵
	public String chat_freephneIcon = "chat_freephneIcon";//免费电话
	
	
	/**
	 * 获取共享实例
	 * @return
	 */
	public static KSRName getInstance() {
		// Returns the object built once in the static initialiser, so every call yields the same
		// instance and a change made by one caller is seen by the rest. The class still has an
		// implicit public constructor. An object created that way starts with the initial values
		// and does not share later changes.
		return R;
	}
	
	/**
	 * 获取并资源文件中读取元素
	 * @param resName
	 * @return
	 */
	public String getLanguageString(String resName) {
		// The argument is the default result, so any failure in the steps below returns the
		// requested name itself. For example, a name with no field, "no_such_key", comes back as
		// "no_such_key".
		String str = resName;
		try {
			// getDeclaredField looks only at fields declared in this class, public or private, and
			// matches the name exactly, including case. A null name makes it throw
			// NullPointerException; the catch absorbs it, so the method returns null.
			Field field = KSRName.class.getDeclaredField(resName);
			// Reads the field from this instance, so a separately constructed object reports its
			// own values rather than those of the shared one. The private static field R is also
			// declared here and can be matched; in that case the receiver is ignored.
			Object object = field.get(this);
			// The cast succeeds only for a String value or null. Asking for "R" reaches the static
			// field holding the shared instance, and the cast throws ClassCastException. The catch
			// then skips this assignment and "R" is returned. A field set to null yields null.
			str = (String) object;
		}catch (Exception e) {}
		// Returns either the field's current value or, after any exception, the unchanged
		// argument. No exception escapes, so callers cannot tell a missing key from a field whose
		// value equals its name.
		return str;
	}
	
	
	//提交卡片字段样式
	public String code_title = "code_title";//字段名
	/**
	 * Fields declared after the methods are found by getDeclaredField just the same; declaration
	 * order has no effect on lookup.
	 */
	public String code_title2 = "code_title2";//字段名2
	public String code_photoplace = "code_photoplace";//图片上传区域
	public String code_circle = "code_circle";//圆点1
	public String code_circleSel = "code_circleSel";//圆点2
	public String code_site = "code_site";//图片上传区域
	public String code_style = "code_style";//风格样式
	public String code_line = "code_line";//分隔线
	public String code_addback = "code_addback";//风格样式
	public String code_addimageset = "code_addimageset";//风格样式
	public String code_add = "code_add";//添加图标
	/**
	 * This group uses lower-case suffixes, code_adddown and code_addenter, while the icon group
	 * below uses code_iconDown and code_iconEnter. Because matching is case-sensitive, a key built
	 * in one style does not resolve in the other group.
	 */
	public String code_adddown = "code_adddown";//添加按压
	public String code_addenter = "code_addenter";//添加通过
	public String code_windowskin = "code_windowskin";//风格样式
	public String code_bar = "code_bar";//滚动条
	public String code_barenter = "code_barenter";//滚动条点击
	public String code_barback = "code_barback";//滚动条背影
	public String code_bottomadvadver = "code_bottomadvadver";//风格样式
	public String code_center = "code_center";//居中
	public String code_buttom = "code_buttom";
	public String code_chatwinsetback =  "code_chatwinsetback";//聊天窗口背影
	public String code_customurl = "code_customurl";//自定义网址
	public String code_guiset = "code_guiset";//在线界面设置
	public String code_getcode = "code_getcode";//HTML代码
	public String code_parameterset = "code_parameterset";//参数设置
	public String code_rebeco = "code_rebeco";//回背景色
	public String code_right = "code_right";//高级层居右
	public String code_rightcenter = "code_rightcenter";//高级居中居右
	public String code_sel = "code_sel";//选中背影色
	public String code_sloganset = "code_sloganset";//自定标语设置
	public String code_warn = "code_warn";//警告图标
	public String code_window = "code_window";//设置窗口
	public String code_inviteset = "code_inviteset";//设置窗口
	public String code_windowcustom = "code_windowcustom";//窗口自定
	//自定义图标
	public String code_icon = "code_icon";
	public String code_iconDown = "code_iconDown";
	public String code_iconEnter = "code_iconEnter";
	//锁定
	public String code_lock = "code_lock";
	//钉子
	public String code_pegdown = "code_pegdown";
	public String code_pegenter = "code_pegenter";
	public String code_peg = "code_peg";
	public String code_rightbak = "code_rightbak";
	public String code_card = "code_card";
	//按钮
	public String code_buttonnon = "code_buttonnon";
	public String code_buttonback = "code_buttonback";
	public String code_buttonsel = "code_buttonsel";
	
	/**
	 * "code_item" + n resolves only for n from 1 to 5. Any other number returns the built name.
	 */
	public String code_item1 = "code_item1";
	public String code_item2 = "code_item2";
	public String code_item3 = "code_item3";
	public String code_item4 = "code_item4";
	public String code_item5 = "code_item5";
	//复制
	public String code_copy = "code_copy";
	public String code_preview = "code_preview";
	public String code_phonegrey = "code_phonegrey";
	public String code_phone = "code_phone";
	public String code_slStyle = "code_slStyle";
	
	public String code_noStyle = "code_noStyle";
	public String code_pc = "code_pc";
	public String code_pcgrey = "code_pcgrey";
	
	public String code_styleArrow = "code_styleArrow";
	public String code_phonelea = "code_phonelea";
	
	public String code_success  = "code_success";
	/**
	 * code_suzi1 to code_suzi4 likewise resolve only for the digits 1 to 4. "code_suzi5" has no
	 * field and is returned unchanged.
	 */
	public String code_suzi1  = "code_suzi1";
	public String code_suzi2  = "code_suzi2";
	public String code_suzi3  = "code_suzi3";
	public String code_suzi4  = "code_suzi4";
	public String code_btnreul = "code_btnreul";
	public String code_onearrow = "code_onearrow";
	//提示图片
	public String code_kstip  = "code_kstip";
	public String code_html  = "code_html";
	public String code_sampleimg  = "code_sampleimg";//示范截图
	
	//智能气泡图标
	public String invite_style = "invite_style";//标题图标
	public String invite_stylebak = "invite_stylebak";//标题背影图
	
	public String invite_preview = "invite_preview";//预览图标
	/**
	 * The preview group capitalises Down and Enter, while invite_areadown and invite_areaenter
	 * below are lower case. Each group must be addressed with its own spelling.
	 */
	public String invite_previewDown = "invite_previewDown";//预览点击
	public String invite_previewEnter = "invite_previewEnter";//预览通过
	
	public String invite_type = "invite_type";//邀请类型图
	public String invite_area = "invite_area";//区域设置
	public String invite_areadown = "invite_areadown";
	public String invite_areaenter = "invite_areaenter";
	//选择
	public String invite_buttonnon = "invite_buttonnon";
	public String invite_buttonsel = "invite_buttonsel";
	public String invite_right = "invite_right";//界面风格
	
	//客服分组
	public String invite_select = "invite_select";
	
	//在线界面选择工具栏
	public String guiset_back = "guiset_back";//闪线界面选择工具栏背影
	public String guiset_back2 = "guiset_back2";//闪线界面选择工具栏背影
	
	public String guiset_float = "guiset_float";//浮动窗口
	public String guiset_group = "guiset_group";//客服分组
	/**
	 * guiset_group and guiset_icon share a trailing comment but are distinct fields with distinct
	 * values.
	 */
	public String guiset_icon = "guiset_icon";//客服分组
	public String guiset_invite = "guiset_invite";//暗藏窗口
	
	
	//Excel导入导出按钮
	public String excel_exportRight = "excel_exportRight";
	/**
	 * Export and import each have several variants, all separate fields whose names must be passed
	 * in full. "excel_export" alone finds nothing.
	 */
	public String excel_exportEnter = "excel_exportEnter";
	public String excel_exportLeft = "excel_exportLeft";
	public String excel_exportIcon = "excel_exportIcon";
	public String excel_importLeft = "excel_importLeft";
	public String excel_importError = "excel_importError";
	public String excel_importRight = "excel_importRight";
	public String excel_importCentre = "excel_importCentre";
	public String excel_expbtnDown = "excel_expbtnDown";
	public String excel_expbtnEnter = "excel_expbtnEnter";
	public String excel_expbtnReul = "excel_expbtnReul";
	
	//核心功能图标
	public String core_pc = "core_pc";
	public String core_filter = "core_filter";//分配过滤
	public String core_autoreplay = "core_autoreplay";//自动回复
	public String core_shieldlist = "core_shieldlist";//屏蔽列表
	public String core_gc = "core_gc";//分组分配
	public String core_monitor = "core_monitor";
	public String core_autoassign = "core_autoassign";//自动邀请
	//地域访问控制
	public String core_area = "core_area";
	
	public String core_entinfo = "core_entinfo";//企业信息
	
	//知识库
	public String core_knownledge = "core_knownledge";
	//我的客服管理
	public String core_csmgr = "core_csmgr";
	//访客分隔工具栏-我的客服管理
	public String core_visitorcolumn = "core_visitorcolumn";
	public String core_chatwin = "core_chatwin";
	
	//免费电话
	//注册时广场设置
	public String freeCall_bg = "freeCall_bg";
	public String freeCall_icon = "freeCall_icon";
	//免费电话
	public String freeCall_callerId = "freeCall_callerId";
	public String freeCall_record = "freeCall_record";//录音
	/**
	 * freeCall_darin and freeCall_fund carry the same trailing comment yet are different fields. A
	 * lookup of one never returns the other's value.
	 */
	public String freeCall_darin = "freeCall_darin";//话费
	public String freeCall_number = "freeCall_number";//号码
	public String freeCall_call = "freeCall_call";//呼叫
	public String freeCall_fund = "freeCall_fund";//话费
	//同事
	public String fun_colleague = "fun_colleague";
	//聊天室
	public String fun_online = "fun_online";
	//免费电话
	public String fun_freeCall = "fun_freeCall";
	//群发短信
	public String fun_masssms = "fun_masssms";
	//400电话
	public String fun_400phone = "fun_400phone";
	//营销网站
	public String fun_phoneweb = "fun_phoneweb";
	//多客户端
	public String fun_phoneClient = "fun_phoneClient";
	//广告推广
	public String fun_phonead = "fun_phonead";
	//网电融合
	public String fun_phoneOnline = "fun_phoneOnline";
	//免费电话
	public String fun_phoneFreecall = "fun_phoneFreecall";
	//无上级管理员在线
	public String fun_monitorNo = "fun_monitorNo";
	/**
	 * The not-purchased variants spell the suffix two ways: NO here and in fun_orderNO or
	 * fun_mblogNO, and No in most others, such as fun_blogNo. A key built by appending one
	 * spelling resolves only where that exact spelling was declared.
	 */
	public String fun_autoassignNO = "fun_autoassignNO";
	//电子订单
	public String fun_order = "fun_order";
	//图片未设置
	public String fun_orderNO = "fun_orderNO";
	//现场点击
	public String fun_spiteClick = "fun_spiteClick";
	//现场点击(未购买时显示用)
	public String fun_spiteClickNO = "fun_spiteClickNO";
	//数据中心功能图片
	public String fun_dataNo = "fun_dataNo";
	//营销中心功能图片
	public String fun_marketNo = "fun_marketNo";
	//交易中心功能图片
	public String fun_trading = "fun_trading";
	//交易中心功能图片(未购买时显示)
	public String fun_tradingNo = "fun_tradingNo";
	//CRM功能图片
	public String fun_crmNo = "fun_crmNo";
	//博客功能图片
	public String fun_blog = "fun_blog";
	//博客功能图片-显示没有开通时
	public String fun_blogNo = "fun_blogNo";
	//站内聊功能图片
	public String fun_bbs = "fun_bbs";
	//站内聊功能图片-显示没有开通时
	public String fun_bbsNo = "fun_bbsNo";
	//微博也是博客的统计
	public String fun_mblog = "fun_mblog";
	//微博没有购买时的图片
	public String fun_mblogNO = "fun_mblogNO";
	//分配-编写发送
	public String fun_writeNo = "fun_writeNo";
	//分配-编写发送
	public String fun_nonewNo = "fun_nonewNo";
	//漫游消息未购买的时没实现
	public String fun_roamNewsNo = "fun_roamNewsNo";
	//转接咨询未购买时显示
	public String fun_transferNo = "fun_transferNo";
	//移动图标未购买时显示
	public String fun_movIconNo = "fun_movIconNo";
	//为扫定义图标未购买时显示
	public String fun_customIconNo = "fun_customIconNo";
	//定义邀请图未购买时显示
	public String fun_inviteIconNo = "fun_inviteIconNo";
	//自定义链接以及引导界面
	public String fun_urlNo = "fun_urlNo";
	//图片中间广告
	public String fun_tomadvadNO = "fun_tomadvadNO";
	//强制接待
	public String fun_forcedlNo = "fun_forcedlNo";
	//多语言
	public String fun_langueNo = "fun_langueNo";
	//区域背影
	public String fun_areaNo = "fun_areaNo";
	//Logo定义
	public String fun_logoNo = "fun_logoNo";
	//模块定位
	public String fun_positNo = "fun_positNo";
	/**
	 * fun_limitNo has no base counterpart. Asking for "fun_limit" finds no field and returns that
	 * name unchanged.
	 */
	public String fun_limitNo = "fun_limitNo";
	//联系管理
	public String fun_vipMember = "fun_vipMember";
	/**
	 * vipMember, notesem, flowinto and micro each have a base key and a No key. Appending "No" to
	 * any of these four base names resolves.
	 */
	public String fun_vipMemberNo = "fun_vipMemberNo";
	//留言
	public String fun_notesem = "fun_notesem";
	public String fun_notesemNo = "fun_notesemNo";
	//流程图
	public String fun_flowinto = "fun_flowinto";
	public String fun_flowintoNo = "fun_flowintoNo";
	
	public String fun_micro = "fun_micro";
	public String fun_microNo= "fun_microNo";
	/**
	 * fun_weixinweb has no No companion, so "fun_weixinwebNo" is not a field and its lookup
	 * returns the name itself.
	 */
	public String fun_weixinweb= "fun_weixinweb";

	
	//代码页面绑定手机时
	public String phone_codeIcon = "phone_codeIcon";
//	分析顾客心态
	public String feedback_agnose = "feedback_agnose";
//	点击率提高
	public String feedback_click = "feedback_click";
//	免费电话
	public String feedback_freecall = "feedback_freecall";
//	地域背影
	public String feedback_garea = "feedback_garea";
//	留言通知
	public String feedback_notefsend = "feedback_notefsend";
//	在线咨询
	public String feedback_onlice = "feedback_onlice";
//	其它功能
	public String feedback_other = "feedback_other";
//	 有效控制或提高sem的转化
	public String feedback_semresult = "feedback_semresult";
//	与crm联动
	public String feedback_crm = "feedback_crm";
//	返回实施指导
	public String feedback_back = "feedback_back";
//	返回实施指导
	public String feedback_backsel = "feedback_backsel";
	//系统关闭
	public String system_close = "system_close";
	/**
	 * system_close and system_renewcls each have down and enter variants in lower case.
	 * system_message and system_renew stand alone.
	 */
	public String system_closedown = "system_closedown";
	public String system_closeenter = "system_closeenter";
	public String system_message = "system_message";
	public String system_renew = "system_renew";
	public String system_renewcls = "system_renewcls";
	public String system_renewclsdown = "system_renewclsdown";
	public String system_renewclsenter = "system_renewclsenter";
	//树节点点下
	public String ktree_iconDown = "ktree_iconDown";
	public String ktree_iconight = "ktree_iconight";
	
	//快捷应答全局变量
	public String microColor_ashWhite = "microColor_ashWhite";
	/**
	 * The quick reply colours use the microColor_ prefix, separate from the color_ keys at the
	 * top, so "color_ashWhite" finds no field.
	 */
	public String microColor_dlline = "microColor_dlline";
	public String microColor_soundbg = "microColor_soundbg";
	public String microColor_funtbg = "microColor_funtbg";
	//头部大图标
	public String microImg_test46 = "microImg_test46";
	public String microImg_transfer = "microImg_transfer";	
	public String microImg_sigh = "microImg_sigh";
	public String microImg_wtolbg = "microImg_wtolbg";
	public String microImg_yearn = "microImg_yearn";	
	public String microImg_insert = "microImg_insert";
	public String microImg_refresh = "microImg_refresh";
	public String microImg_wainsert = "microImg_wainsert";	
	public String microImg_inserticon = "microImg_inserticon";
	public String microImg_tagset = "microImg_tagset";
	public String microImg_loading = "microImg_loading";
	public String microImg_operatebtn = "microImg_operatebtn";
	public String microImg_develop = "microImg_develop";
	public String microImg_strconn = "microImg_strconn";
	public String microImg_lastquery = "microImg_lastquery";
	public String microImg_jtranfer = "microImg_jtranfer";
	//提示
	public String microImg_dian = "microImg_dian";
	public String microImg_norecord = "microImg_norecord";
	public String microImg_trial = "microImg_trial";
	public String microImg_time = "microImg_time";
	public String microImg_predialog = "microImg_predialog";
	public String microImg_ldialog = "microImg_ldialog";
	//查询条件图标
	public String mainLast_reule = "mainLast_reule";
	/**
	 * These suffixes are two digits, 01 to 06. A key built from an unpadded number, "mainLast_ks"
	 * + 1, gives "mainLast_ks1", which has no field and is returned unchanged; only the padded
	 * form resolves. mainLast_ksDefault is a key of its own.
	 */
	public String mainLast_ksDefault = "mainLast_ksDefault";
	public String mainLast_ks01 = "mainLast_ks01";
	public String mainLast_ks06 = "mainLast_ks06";
	public String mainLast_ks02 = "mainLast_ks02";
	public String mainLast_ks05 = "mainLast_ks05";
	public String mainLast_ks04 = "mainLast_ks04";
	public String mainLast_ks03 = "mainLast_ks03";
	//表情图标
	public String microSmilies_smile = "microSmilies_smile";
	/**
	 * Emoticon keys. For each one whose value equals its name, reading the field directly and
	 * looking it up give the same text.
	 */
	public String microSmilies_cast = "microSmilies_cast";
	public String microSmilies_colour = "microSmilies_colour";
	public String microSmilies_muzz = "microSmilies_muzz";
	public String microSmilies_gloat = "microSmilies_gloat";
	public String microSmilies_tears = "microSmilies_tears";
	public String microSmilies_bashful = "microSmilies_bashful";
	public String microSmilies_stopper = "microSmilies_stopper";
	public String microSmilies_sleep = "microSmilies_sleep";
	public String microSmilies_crying = "microSmilies_crying";
	public String microSmilies_awkward = "microSmilies_awkward";
	public String microSmilies_burnup = "microSmilies_burnup";
	public String microSmilies_naughty = "microSmilies_naughty";
	public String microSmilies_snag = "microSmilies_snag";	
	public String microSmilies_surprised = "microSmilies_surprised";
	public String microSmilies_sorry = "microSmilies_sorry";
	public String microSmilies_cool = "microSmilies_cool";	
	public String microSmilies_coldsweat = "microSmilies_coldsweat";
	public String microSmilies_crazy = "microSmilies_crazy";
	public String microSmilies_spit = "microSmilies_spit";

	public String microSmilies_titter = "microSmilies_titter";	
	public String microSmilies_happy = "microSmilies_happy";
	public String microSmilies_dirtylook = "microSmilies_dirtylook ";//没有该图标
	public String microSmilies_proud = "microSmilies_proud";
	public String microSmilies_hunger = "microSmilies_hunger";	
	public String microSmilies_sleepy = "microSmilies_sleepy";
	public String microSmilies_panic = "microSmilies_panic";
	public String microSmilies_sweat = "microSmilies_sweat";

	public String microSmilies_simper = "microSmilies_simper";	
	public String microSmilies_ease = "microSmilies_ease";
	public String microSmilies_award = "microSmilies_award";
	public String microSmilies_curse = "microSmilies_curse";	
	public String microSmilies_query = "microSmilies_query";
	public String microSmilies_hush = "microSmilies_hush";
	public String microSmilies_swoon = "microSmilies_swoon";

	public String microSmilies_mad = "microSmilies_mad";	
	public String microSmilies_wane = "microSmilies_wane";
	public String microSmilies_skull = "microSmilies_skull ";
	public String microSmilies_strike = "microSmilies_strike";
	
	public String microSmilies_goodBye = "microSmilies_goodBye";	
	public String microSmilies_toweling = "microSmilies_toweling";
	public String microSmilies_picknose = "microSmilies_picknose";
	public String microSmilies_applaud = "microSmilies_applaud";
	
	public String microSmilies_mfortune = "microSmilies_mfortune ";//没有该图标
	public String microSmilies_snicker = "microSmilies_snicker";	
	public String microSmilies_lefthem = "microSmilies_lefthem";
	public String microSmilies_righthem = "microSmilies_righthem";
	public String microSmilies_yawn = "microSmilies_yawn";
	public String microSmilies_despise = "microSmilies_despise";	
	public String microSmilies_chagrin = "microSmilies_chagrin";
	public String microSmilies_cried = "microSmilies_cried";
	public String microSmilies_sinister = "microSmilies_sinister";	
	public String microSmilies_kiss = "microSmilies_kiss";
	public String microSmilies_scare = "microSmilies_scare";
	public String microSmilies_pitiful = "microSmilies_pitiful";
	public String microSmilies_knife = "microSmilies_knife";	
	public String microSmilies_tsama = "microSmilies_tsama";
	public String microSmilies_beer = "microSmilies_beer";
	public String microSmilies_basketball = "microSmilies_basketball";
	
	
	public String microSmilies_pingpong = "microSmilies_pingpong";
	public String microSmilies_coffee = "microSmilies_coffee";
	public String microSmilies_meal = "microSmilies_meal";
	public String microSmilies_dumbo = "microSmilies_dumbo";
	
	
	public String microSmilies_roses = "microSmilies_roses";
	public String microSmilies_droop = "microSmilies_droop";
	public String microSmilies_lips = "microSmilies_lips";
	public String microSmilies_love = "microSmilies_love";
	
	public String microSmilies_pieces = "microSmilies_pieces";
	public String microSmilies_cake = "microSmilies_cake";
	public String microSmilies_flash = "microSmilies_flash";
	public String microSmilies_bomb = "microSmilies_bomb";
	
	
	public String microSmilies_sword = "microSmilies_sword";
	public String microSmilies_football = "microSmilies_football";
	public String microSmilies_ladybug = "microSmilies_ladybug";
	public String microSmilies_corpulent = "microSmilies_corpulent";
	
	
	public String microSmilies_moon = "microSmilies_moon";
	public String microSmilies_sun = "microSmilies_sun";
	public String microSmilies_gift = "microSmilies_gift";
	public String microSmilies_embrace = "microSmilies_embrace";
	
	
	public String microSmilies_strong = "microSmilies_strong";
	public String microSmilies_weak = "microSmilies_weak";
	public String microSmilies_hands = "microSmilies_hands";
	public String microSmilies_victory = "microSmilies_victory";
	
	
	public String microSmilies_chest = "microSmilies_chest";
	public String microSmilies_tempt = "microSmilies_tempt";
	public String microSmilies_mauley = "microSmilies_mauley";
	public String microSmilies_lousy = "microSmilies_lousy";
	
	
	public String microSmilies_loveyou = "microSmilies_loveyou";
	public String microSmilies_no = "microSmilies_no";
	public String microSmilies_ok = "microSmilies_ok";
	public String microSmilies_amour = "microSmilies_amour";
	
		
	public String microSmilies_blowKiss = "microSmilies_blowKiss";
	public String microSmilies_jump = "microSmilies_jump";
	public String microSmilies_shiver = "microSmilies_shiver";
	public String microSmilies_oufire = "microSmilies_oufire";
	
	
	public String microSmilies_circle = "microSmilies_circle";
	public String microSmilies_kowtow = "microSmilies_kowtow";
	public String microSmilies_repent = "microSmilies_repent";
	public String microSmilies_skip = "microSmilies_skip";
	
	public String microSmilies_wave = "microSmilies_wave";
	public String microSmilies_excite = "microSmilies_excite";
	public String microSmilies_hiphop = "microSmilies_hiphop";
	public String microSmilies_xianwen = "microSmilies_xianwen";
	
	
	/**
	 * The taichi pair ends the table. A field added after them is found by getLanguageString with
	 * no other change, because lookup reads the class's declared fields directly and keeps no
	 * separate list of names.
	 */
	public String microSmilies_ltaichi = "microSmilies_ltaichi";
	public String microSmilies_rtaichi = "microSmilies_rtaichi";
	
	
	
}
