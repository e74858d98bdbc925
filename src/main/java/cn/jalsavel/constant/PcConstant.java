/*
 * Gathers the client's shared constants in one holder: mostly String codes whose short prefixes
 * match the banner groups, with p_ for desktop popups, b_ for bubbles, s_ for sounds, w_ for
 * window prompts, e_ts_ for chat font settings and a_ for most advanced settings. Int constants
 * encode filter choices, presence states and window or customer types. Nested enums carry email
 * hosts, proxy setting codes and fixed option sets. Apart from the enum accessors there is no
 * logic, and three static String fields left non-final are the only mutable shared state.
 */
package cn.jalsavel.constant;

/**
 * pc端常量类
 */
public class PcConstant {

	/**注册网址**/
    public static final String KS_REGURL = "ks_regurl";
    /**找回密码网址**/
    public static final String KS_REPWDURL = "ks_repwdUrl";

	/**
	 * 公司常用语标识 公司：1
	 * 部门：2
	 * 个人：3（没用）
	 */
	public static final Integer COMPANY_COMMONWORD = 1;

	//报表版本
	public static final String HISREPORTSVERON ="h_veron";
	/**历史报表页面**/
	public static final String HISRETABLEPAGE = "h_page";
	/**会话卡密页面**/
	public static final String CARDTABLEPAGE = "card_page";
	/**历史报表滚动员工列表**/
	public static final String OLDDIALOGLIST = "odl";
	/**历史报表下载**/
	public static final String HISREPORTDOWN = "h_down";


	//WARNING
	/**剩余天数警告**/
	public static final String WARNING_REMAINDAY = "w_rd";

	//雪花ID 生成器
	public static final String DIFFER_SECONDS = "DIFFER_SECONDS";

	//UDP
	public static final String LAST_LOGINTIME = "LAST_LOGINTIME";//上次登陆时间
	/**
	 * The value drops the underscore that the constant name has, so a text search for the code
	 * must use LOGINDYNAMIC. Like LAST_LOGINTIME above, it is written in upper case rather than as
	 * a short lower-case code.
	 */
	public static final String LOGIN_DYNAMIC = "LOGINDYNAMIC";//实时状态

	/**
	 * Unlike its neighbours, this holds a full file name with a .zip extension rather than a short
	 * code.
	 */
	public static final String BACKUP_FILENAME = "backup_cs.zip";

	/**公司端统计——安装情况**/
	public static final String STATISTICAL_INSTALLATIONS = "statIns";

	/**员工端统计——数据库用户数**/
	public static final String PERSON_DATABASENUM = "personNum";
	/**系统设置：漏接**/
	public static final String SYSTTEM_MISSDIALOG = "missDialog";

	/**系统系统——有效时间**/
	public static final String SYSTTEM_ADDCODETIME = "codeTime";

	/**微代理——标识**/
	public static final String PERSON_MICRONUM = "microNum";

	/**主管推送标识**/
	public static final String PERSON_DIRSIRNUM = "drisirMicroNum";

	/**sdk连接标识**/
	public static final String PERSON_SDKNUM = "sdkNum";

	/******************系统******************/
	/**系统字体**/
	public static final String PERSON_DPIX ="dpix";


	/******************桌面提示**************/
	/**弹窗是否启用*/
	public static final String POPUP_ENABLE = "p_e";
	/**弹窗自动关闭时间*/
	public static final String POPUP_AUTOCLOSETIME = "p_a";
	/**新留言*/
	public static final String POPUP_NEWLEAVEWORD = "p_nl";
	/**未处理留言*/
	public static final String POPUP_UNTREATEDLEAVEWORD = "p_ul";
	/**新闻公告*/
	public static final String POPUP_NEWCOMPANYNEWS = "p_nc";
	/**今日预约*/
	public static final String POPUP_TODAYAPPOINTS = "p_ta";
	/**免费电话*/
	public static final String POPUP_FREECALL = "p_fc";
	/**剩余天数*/
	public static final String POPUP_REMAINDAYS = "p_rd";
	/**新版本*/
	public static final String POPUP_NEWVERSION = "p_nv";
	/**未处理感兴趣*/
	public static final String POPUP_JOBWORK = "p_jw";
	/**新的感兴趣*/
	public static final String POPUP_JOBNUWORK = "p_nujw";
	/**下载出错*/
	public static final String POPUP_DOWNERROR = "p_dower";

	/** 即将到来的签到 */
	public static final String POPUP_SCHEDULING_REMINDER = "p_src";

	/** 敏感词 */
	public static final String POPUP_SENSITIVITY = "p_sensitivity";

	/******************流星(气泡)******************/
	/**气泡启用*/
	public static final String BUBBLE_ENABLE = "b_e";
	/**气泡自动关闭时间*/
	public static final String BUBBLE_AUTOCLOSETIME = "b_a";
	/**新消息*/
	public static final String BUBBLE_NEWMESSAGE = "b_nm";
	/**机器人新消息*/
	public static final String BUBBLE_ROBOTNEWMESSAGE = "b_rnm";

	/**新访客*/
	public static final String BUBBLE_NEWVISITOR = "b_nv";
	/**新会话*/
	public static final String BUBBLE_NEWDIALOG = "b_nd";
	/**机器人转人工*/
	public static final String BUBBLE_FROM_ROBOT = "b_rfd";
	/**新转接*/
	public static final String BUBBLE_NEWTRANSFER = "b_nt";
	/**智能回复*/
	public static final String BUBBLE_ROBOTDIALOGUE = "b_robot";
	/**新同事*/
	public static final String BUBBLE_NEWCOLLEAGUE = "b_ce";
	/**新的监听对话*/
	public static final String BUBBLE_NEWLISTEN = "b_nld";
	/**系统移除*/
	public static final String BUBBLE_OFFLINE = "b_ol";
	/**协助*/
	public static final String BUBBLE_ASSISTDIALOG = "b_adi";
	/**长时间不回复*/
	public static final String BUBBLE_TIMEOUTREPLYE = "b_timety";

	/** 接待超时提醒 **/
	public static final String BUBBLE_TIMEOUTNAME = "b_timename";
	/**一直未应答*/
	public static final String BUBBLE_DONTANSWER = "b_donanswer";
	/**还未处理的感兴趣*/
	public static final String BUBBLE_JOBWORK = "b_jw";

	/******************声音******************/
	/**声音启用*/
	public static final String SOUND_ENABLE = "s_e";
	/**新消息*/
	public static final String SOUND_NEWMESSAGE = "s_nm";
	/**
	 * This is the path partner of SOUND_NEWMESSAGE: its value is that key with _p appended. Most
	 * path constants below repeat this pattern, for example s_nv becoming s_nv_p.
	 */
	public static final String SOUND_NEWMESSAGE_PATH = "s_nm_p";

	/**新消息*/
	public static final String SOUND_NEWROBOTMESSAGE = "s_robot_msg";
	/**
	 * This is the path partner of the robot message sound; s_robot_msg plus _p gives
	 * s_robot_msg_p.
	 */
	public static final String SOUND_NEWROBOTMESSAGE_PATH = "s_robot_msg_p";

	/**新访客*/
	public static final String SOUND_NEWVISITOR = "s_nv";
	/**
	 * This is the path partner of SOUND_NEWVISITOR, built as s_nv plus _p.
	 */
	public static final String SOUND_NEWVISITOR_PATH = "s_nv_p";
	/** 接待超时提醒 **/
	public static final String SOUND_TIMEOUTNAME  = "s_timename";
	/**
	 * This is the path partner of the reception timeout sound, keeping the same s_timename stem as
	 * its on/off code.
	 */
	public static final String SOUND_TIMEOUTNAME_PATH  = "s_timename_p";
	/**新会话*/
	public static final String SOUND_NEWDIALOG = "s_nd";
	/**
	 * This is the path partner of SOUND_NEWDIALOG: s_nd plus _p.
	 */
	public static final String SOUND_NEWDIALOG_PATH = "s_nd_p";

	/**新转接*/
	public static final String SOUND_NEWTRANSFER = "s_nt";
	/**
	 * This is the path partner of SOUND_NEWTRANSFER: s_nt plus _p.
	 */
	public static final String SOUND_NEWTRANSFER_PATH = "s_nt_p";
	/**新同事*/
	public static final String SOUND_NEWCOLLEAGUE = "s_co";
	/**
	 * This is the path partner of SOUND_NEWCOLLEAGUE, sharing its s_co stem.
	 */
	public static final String SOUND_NEWCOLLEAGUE_PATH = "s_co_c";

	/**新监听*/
	public static final String SOUND_NEWLISTEN = "s_nl";
	/**
	 * This is the path partner of SOUND_NEWLISTEN: s_nl plus _p.
	 */
	public static final String SOUND_NEWLISTEN_PATH = "s_nl_p";
	/**未回复感兴趣*/
	public static final String SOUND_JOBWORK = "s_jw";
	/**
	 * This is the path partner of SOUND_JOBWORK: s_jw plus _p.
	 */
	public static final String SOUND_JOBWORK_PATH = "s_jw_p";

	/**来自于机器人*/
	public static final String SOUND_FROM_ROBOT = "s_fromRobot";
	/**
	 * This is the path partner of SOUND_FROM_ROBOT. Its stem s_fromRobot is camel case, unlike the
	 * other sound codes, and _p is appended to it unchanged.
	 */
	public static final String SOUND_FROM_ROBOT_PATH = "s_fromRobot_p";

	/**智能回复*/
	public static final String SOUND_ROBOTDIALOGUE = "s_robot";
	/**
	 * This is the path partner of SOUND_ROBOTDIALOGUE: s_robot plus _p. The robot message codes
	 * above also begin with s_robot, so matching these codes by prefix alone would catch both
	 * pairs.
	 */
	public static final String SOUND_ROBOTDIALOGUE_PATH = "s_robot_p";

	/******************关于我******************/
	/**头像*/
	public static String PERSONABOUTME_HEAD = "head";
	/**
	 * Like PERSONABOUTME_HEAD above, this is declared without final, so any code can reassign it
	 * at run time. Its initial value, qrCore, carries no group prefix.
	 */
	public static String PERSONABOUTME_QRCORE = "qrCore";//二维码

	/******************窗口提示******************/
	/**新客户消息*/
	public static final String WINDOW_NEWMESSAGE = "w_nm";
	/**机器人新消息*/
	public static final String WINDOW_ROBOTNEWMESSAGE = "w_rnm";
	/**新访客*/
	public static final String WINDOW_NEWVISITOR = "w_nv";
	/**新会话*/
	public static final String WINDOW_NEWDIALOG = "w_nd";

	/**
	 * This window prompt code follows the w_ prefix of its block. Its rnd stem does not match the
	 * rfd stem of the bubble code b_rfd, so the two cannot be paired by swapping prefixes.
	 */
	public static final String WINDOW_FROM_ROBOT = "w_rnd";

	/**新转接*/
	public static final String WINDOW_NEWTRANSFER = "w_nt";
	/**智能回复*/
	public static final String WINDOW_ROBOTDIALOGUE = "w_robot";
	/**新合作*/
	public static final String WINDOW_NEWCOLLEAGUE = "w_cl";
	/**新监听*/
	public static final String WINDOW_NEWLISTEN = "w_nld";
	/** 长时间未回复 */
	public static final String WINDOW_TIMEOUTREPLYE = "w_timety";
	/** 接待超时提醒 **/
	public static final String WINDOW_TIMEOUTNAME = "w_timename";
	/**未回复感兴趣*/
	public static final String WINDOW_JOBWORK = "w_jw";

	/******************高级设置******************/
	/**是否启用迷你窗口*/
	public static final String ADVSET_MINIWINDOWS_ENABLE = "a_mw_e";
	/**是否启用更新提醒*/
	public static final String ADVSET_UPDATEPROMPT_ENABLE = "a_up_e";
	/**访问路径*/
	public static final String ADVSET_ACCESSPATH = "a_path_a";
	/**计时器日历*/
	public static final String ADVSET_TIMERCALER = "a_caler";
	/**鼠标悬停弹出提醒*/
	public static final String ADVSET_MOSEVISTIP = "a_mose_t";
	/**是否启用对话精简*/
	public static final String ADVSET_DIAGLUELISTING_ENABLE = "a_dl_e";
	/** 金牌服务状态信息是否显示  */
	public static final String ADVSET_SHOWINFO_ENABLE = "a_si_e";
	/** 同事是否显示  */
	public static final String ADVSET_SHOWCOLLEAGUE_ENABLE = "a_sc_e";
	/**是否启用关闭按钮隐藏窗口*/
	public static final String ADVSET_CLOSEBTNHIDEWINDOW_ENABLE = "a_ch_e";
	/**是否启用超过自动删除*/
	public static final String ADVSET_AUTODEL_ENABLE = "a_ad_e";
	/**超过自动删除：时间*/
	public static final String ADVSET_AUTODEL_VALUE = "a_ad_v";
	/**是否启用长时间未回复提醒*/
	public static final String ADVSET_SETWAIT_ENABLE = "a_sw_e";
	/**长时间未回复提醒：时间*/
	public static final String ADVSET_SETWAIT_VALUE = "a_sw_v";
	/**是否启用超时没有接待接受*/
	public static final String ADVSET_INVITEOVERTIME_ENABLE = "a_iot_e";
	/**超时没有接待接受：时间*/
	public static final String ADVSET_INVITEOVERTIME_VALUE = "a_iot_v";
	/**是否启用登录状态自动转为离开*/
	public static final String ADVSET_LOGINSTATUSLEAVE_ENABLE = "a_lsl_e";
	/**登录状态自动转为离开：时间*/
	public static final String ADVSET_LOGINSTATUSLEAVE_VALUE = "a_lsl_v";
	/**是否启用登录状态自动转为等待接待*/
	public static final String ADVSET_LOGINSTATUSWAIT_ENABLE = "a_lsw_e";
	/**登录状态自动转为等待接待：时间*/
	public static final String ADVSET_LOGINSTATUSWAIT_VALUE = "a_lsw_v";
	/**
	 * This uses the _v suffix that the block gives to value settings, as opposed to the _e suffix
	 * on enabled flags.
	 */
	public static final String ADVSET_NEWSTATISTICAL_VALUE = "a_statisical_v";
	/**迷你窗口准时*/
	public static final String ADVSET_NEXTDIALOGUE_VALUE = "a_ndia_v";
	/**排序规则*/
	public static final String ADVSET_ORDERING_VALUE = "a_orrule";
	/**离开下一个会话*/
	public static final String ADVSET_EXITAPP = "a_ea";
	/**迷你窗口准时*/
	public static final String ADVSET_SWITCHCONTENT = "a_sc";
	/**临时常用语*/
	public static final String ADVSET_WORDCLICKNUM = "a_wordNum";
	/**快捷键*/
	public static final String ADVSET_SHORTCUTNUM = "a_wsNum";
	/**祥云皮肤包*/
	public static final String ADVSET_SKINPACKAGE = "a_skin";
	/**
	 * This is one of two skin identifiers listed under the skin package setting. Unlike the a_
	 * setting codes around them, these values carry no prefix and equal the lower-case constant
	 * suffix.
	 */
	public static final String ADVSET_SKIN13 = "skin13";
	/**
	 * This is the second skin identifier, differing from skin13 only in its number.
	 */
	public static final String ADVSET_SKIN15 = "skin15";
	/**截屏快捷键*/
	public static final String ADVSET_CUTSCREEN_KEYDIS = "a_cs_kd";
	/**是否启用动态改变颜色*/
	public static final String ADVSET_DYNAMIC_ENABLE = "a_dy_e";
	/**截屏快捷键*/
	public static final String ADVSET_CUTSCREEN_KEYCODE = "a_cs_kc";
	/**前后会话快捷键*/
	public static final String ADVSET_SHORTCUT_PREDIALOG_KEYCODE = "a_s_p_k";
	/**
	 * This is the next-dialog shortcut code. It differs from the previous-dialog code a_s_p_k two
	 * lines up only in the letter n replacing p.
	 */
	public static final String ADVSET_SHORTCUT_NEXTDIALOG_KEYCODE = "a_s_n_k";
	/**
	 * From here the block's flags end in _e and their companion values in _v, as a_dci_e and
	 * a_dci_v show a few lines below.
	 */
	public static final String ADVSET_TOOLTIP_ENABLED = "a_tt_e";//摘要框弹出是否启用
	/**
	 * This code a_dca_e and the transfer flag a_dct_e on the next line share the dc stem and
	 * differ only in their third letter.
	 */
	public static final String ADVSET_DCACCEPTDIALOG_ENABLED = "a_dca_e";//直接接待对话是否启用
	public static final String ADVSET_DCACCEPTTRANSFER_ENABLED = "a_dct_e";//直接接待转接是否启用
	/** 自动接待 */
	public static final String ADVSET_DCACCEPTINVITE_ENABLED = "a_dci_e";//直接接待邀请是否启用
	/**
	 * This is the time companion of the invite switch above. Both codes use the a_dci stem, with
	 * the switch ending in _e and this one in _v.
	 */
	public static final String ADVSET_DCACCEPTINVITE_VALUE = "a_dci_v";//直接接待邀请时间
	/**
	 * This is the switch for double-click sending. The phrase to send is held under the code on
	 * the next line, whose a_phras stem does not match a_dcds.
	 */
	public static final String ADVSET_DBLCLICKDIRSEND_ENABLED = "a_dcds_e";//双击直接发送是否启用
	public static final String ADVSET_DBLCLICKDIRSEND_PHRASE = "a_phras_w";//双击直接发送语句
	public static final String ADVSET_MARKETINGINDEX_ENABLED = "a_market_e";//营销指数是否启用
	/**
	 * This is the master flag for flashing important entries. The background and font colour codes
	 * for that flashing further down share its a_dsc stem.
	 */
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_ENABLED = "a_dsc_e";//重要信息颜色闪动
	/**
	 * This is the name-display code for the user's own dialogs. a_dsn_my_e further down is its
	 * enable flag, and a_dsn_co is the counterpart for followed dialogs.
	 */
	public static final String ADVSET_DIALOGLISTVISITORNAME_MYVISITOR = "a_dsn_my";//我的会话访问显示名称
	/**对话列表：关注会话访问者名称*/
	public static final String ADVSET_DIALOGLISTVISITORNAME_COLLVISITOR = "a_dsn_co";
	/**对话列表：目录颜色*/
	public static final String ADVSET_DIALOGLISTCATALOGCOLOR_BACKGROUND = "a_dcc_b";
	/**对话列表：子目录颜色*/
	public static final String ADVSET_DIALOGLISTCATALOGCOLOR_SUBBACKGROUND = "a_dcc_sb";
	/**对话列表：字体颜色*/
	public static final String ADVSET_DIALOGLISTCATALOGCOLOR_FONTCOLOR = "a_dcc_f";
	/**对话列表：监听列表*/
	public static final String ADVSET_DIALOGLIST_MONITOR = "a_dl_m";
	/** 人气词 */
	public static final String ADVSET_DIALOGLIST_ECOLOR = "a_vis_en";
	/** 合作人气词 */
	public static final String ADVSET_DIALOGLIST_VCOLOR = "a_vis_cl";
	/**对话记录：背景颜色*/
	public static final String ADVSET_DIALOGRECORD_BACKCOLOR = "a_dr_bc";
	/**
	 * This visitor-card code sits among the dialog-record settings. Like VISITORCARDNAME_ENABLED
	 * below, it uses the c_ prefix instead of a_.
	 */
	public static final String VISITORCARD_RIGHT = "c_vc_ri";

	/** 访客卡 访客名称临时设置是否隐藏 **/
	public static final String VISITORCARDNAME_ENABLED= "c_vn_de";

	/**对话记录：字体大小*/
	public static final String ADVSET_DIALOGRECORD_FONTSIZE = "a_dr_fs";
	/**
	 * This zoom code for the dialog record shares the a_dr_ stem with the font-size and background
	 * codes around it.
	 */
	public static final String ADVSET_DIALOGRECORD_ZOOM = "a_dr_zom";
	/**
	 * This sits beside a_dr_fs but has its own value, a_dr_fzall, so the two are separate
	 * settings.
	 */
	public static final String ADVSET_DIALOGRECORD_FONTSIZEALL = "a_dr_fzall";
	/**智能回复登录用户公共库，选中知识库id*/
	public static final String ADVSET_ROBOT_DEPOSIT_VALUE = "a_robot_deposit_v";
	/** 主动邀请**/
	public static final String ADVSET_NEWHISTORY_VALUE= "a_history_v";

	public static final String ADVSET_LOCALORINTERNET ="a_lci";
	/**常用语搜索范围 */
	public static final String ADVSET_COMMONLANG_FINDRANGE = "a_cl_f";
	/**常用语输入框没有内容时常用语显示 */
	public static final String ADVSET_COMMONLANGTYPE_EMPTYSHOW = "a_ct_s";
	/**常用语输入框有内容时常用语显示 */
	public static final String ADVSET_COMMONLANGTYPE_SHOW="a_ct_h";
	/**成员显示位置 */
	public static final String ADVSET_COMMONLANG_POSITION="a_cl_p";
	/**
	 * This is the background code for the common-phrase area. Its enable flag a_cl_bg_e further
	 * down is this value with _e appended.
	 */
	public static final String ADVSET_COMMONLANG_BACKGROUND="a_cl_bg";
	public static final String ADVSET_SHOWNAME="a_in_n";
	public static final String ADVSET_DISPLAYTHROUGH = "a_dispgh";
	public static final String ADVSET_MESSAGEEDITOR = "a_msg_e";
	public static final String ADVSET_DTWINKLEWAY = "a_dia_w";
	/*
	 * ie是否打开
	 */
	public static final String ADVSET_SHOWIE = "advIE";
	public static final String ADVSET_CHATINPUT_BACKGROUND="a_ci_bg";
	/**
	 * This is the enable flag for the dialog-list catalog colours. It shares the a_dcc stem of the
	 * background, sub-background and font codes above rather than extending any one of them.
	 */
	public static final String ADVSET_DIALOGLISTCATALOGCOLOR_ENABLED = "a_dcc_e";
	/**
	 * This is the enable flag for the dialog-record background: a_dr_bc with _e appended.
	 */
	public static final String ADVSET_DIALOGRECORD_BACKCOLOR_ENABLED = "a_dr_bc_e";
	public static final String ADVSET_COMMONLANG_BACKGROUND_ENABLED="a_cl_bg_e";
	public static final String ADVSET_CHATINPUT_BACKGROUND_ENABLED="a_ci_bg_e";

	/**机器人*/
	public static final String ADVSET_COMMONLANG_ROBOT_ENABLED="a_robote";
	/**
	 * This is the robot font colour code. It and the robot enable code above differ only in their
	 * last letter, f against e.
	 */
	public static final String ADVSET_COMMONLANG_ROBOT_FONTCOLOR="a_robotf";

	/**重要信息颜色闪动背景色是否启用*/
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_BACKGROUND_ENABLED = "a_dsc_b_e";
	/**重要信息颜色闪动：背景颜色，字体颜色0、字体颜色1*/
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_BACKGROUND = "a_dsc_b";
	/**
	 * This is the enable flag for the flashing font colours. The two colour codes that follow end
	 * in f1 and f2.
	 */
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_FONTCOLOR_ENABLED = "a_dsc_f_e";
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_FONTCOLOR1 = "a_dsc_f1";
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_FONTCOLOR2 = "a_dsc_f2";
	/**http请求json格式*/
	public static final String ADVSET_ISHTTPRESJSON = "a_http_json";

	/**对话列表：访客背景颜色是否启用*/
	public static final String ADVSET_DIALOGLIST_VISITORBG_ENABLED = "a_dl_vb_e";
	/**对话列表：访客背景颜色：单列信息背景颜色*/
	public static final String ADVSET_DIALOGLIST_VISITORBG_SINGLE = "a_dl_vb_s";
	/**对话列表：访客背景颜色：双列信息颜色*/
	public static final String ADVSET_DIALOGLIST_VISITORBG_DOUBLE = "a_dl_vb_d";

	/**我的会话访问者名称显示是否启用*/
	public static final String ADVSET_DIALOGLISTVISITORNAME_MYVISITOR_ENABLED = "a_dsn_my_e";
	/**关注会话访问者名称显示是否启用*/
	public static final String ADVSET_DIALOGLISTVISITORNAME_COLLVISITOR_ENABLED = "a_dsn_co_e";
	/**对话列表进入已阅*/
	public static final String ADVSET_DIALOGREADING="a_dl_re";
	/**
	 * This offline code for the dialog record again uses the a_dr_ stem.
	 */
	public static final String ADVSET_DIALOGRECORD_OFFLINE="a_dr_offile";

	/**人气词*/
	public static final String ADVSET_RECOMMED_WORDS="a_recword";
	/**窗口邀请*/
	public static final String ADVSET_DIALOG_MYINVITING="a_diaInviting";
	/**辅助推荐*/
	public static final String ADVSET_RECOMMED_AUXILIARY="a_auxiliary";
	public static final String ADVSET_DEPARTURETIME= "a_deptime";

	/*-----------------------------聊天字体设置-------------------------------*/

	/** 字体 */
	public static final String EDITOR_TXTSET_FAMILY = "e_ts_f";
	/** 字号 */
	public static final String EDITOR_TXTSET_SIZE = "e_ts_s";
	/** 颜色 */
	public static final String EDITOR_TXTSET_COLOR = "e_ts_c";
	/** 粗体 */
	public static final String EDITOR_TXTSET_BOLD = "e_ts_b";
	/** 斜体 */
	public static final String EDITOR_TXTSET_ITALIC = "e_ts_i";
	/** 下划线 */
	public static final String EDITOR_TXTSET_UNDERLINE = "e_ts_u";

	/**知识库自动回复 是否启用*/
	public static final String KNOWLEDGE_AUTOREPLY_ENABLED="k_ar_e";

	/*--------------------). 员工端状态回复--------------------------*/
	/** 是否启用 */
	public static final String STATUSRESPONSE_ENABLED = "sr_e";
	/** 启用 的话术*/
	public static final String STATUSRESPONSE_SELECTED = "sr_s";

	/*--------------------). 过滤规则--------------------------*/
	/** 是否启用 */
	public static final String FILTER_TIME_ENABLE = "f_t_e";
	/** 选择关键字 */
	public static final String FILTER_TIME_KEY = "f_t_k";
	/** 滞留时间过短：内容输入框 */
	public static final String FILTER_TIME_STAYTIME_OVER_SECONDS_INPUT = "f_t_s_o_s_i";
	/** 滞留时间过长：内容输入框 */
	public static final String FILTER_TIME_STAYTIME_UNDER_SECONDS_INPUT = "f_t_s_u_s_i";
	/** 禁用 */
	public static final int FILTER_TIME_DISABLE = 0;
	/** 滞留时间过短 */
	public static final int FILTER_TIME_STAYTIME_OVER = 1;
	/** 滞留时间过长 */
	public static final int FILTER_TIME_STAYTIME_UNDER = 2;
	/** 未发言的来路 */
	public static final int FILTER_TIME_STAYTIME_AMOUNT = 3;
	/** 匹配会话未回复 */
	public static final String FILTER_DIAVISITORS = "fDias";

	/**
	 * Like FILTER_DIAVISITORS above, this code is camel case with no underscores. The two values
	 * differ only in their leading letters, f against un, before the shared Dias.
	 */
	public static final String FILTER_UNSENTMESSAGE = "unDias";


	/** 信息匹配是否启用 */
	public static final String FILTER_INFO_ENABLE = "f_i_e";
	/** 信息匹配选择关键字 */
	public static final String FILTER_INFO_KEY = "f_i_k";
	/** 滞留信息匹配 */
	public static final int FILTER_INFO_CONTAIN = 0;
	/** 滞留信息匹配内容 */
	public static final String FILTER_INFO_CONTAIN_TEXT = "f_i_c_t";
	/** 新用户别名匹配 */
	public static final int FILTER_INFO_NOTCONTAIN = 1;
	/** 新用户别名匹配内容 */
	public static final String FILTER_INFO_NOTCONTAIN_TEXT = "f_i_nc_t";
	/** 滞留信息匹配 */
	public static final int FILTER_INFO_EQUALTO = 2;

	/**URL匹配是否启用*/
	public static final String FILTER_URL_ENABLE = "f_u_e";
	/**URL匹配选择关键字*/
	public static final String FILTER_URL_KEY = "f_u_k";
	/**URL匹配包含*/
	public static final int FILTER_URL_CONTAIN = 0;
	/**URL匹配不包含*/
	public static final int FILTER_URL_NOTCONTAIN = 1;
	/**URL匹配内容*/
	public static final String FILTER_URL_CONTENT = "f_u_c";

	/**区域匹配是否启用*/
	public static final String FILTER_AREA_ENABLE = "f_a_e";
	/**区域匹配选择关键字*/
	public static final String FILTER_AREA_KEY = "f_a_k";
	/**区域匹配包含*/
	public static final int FILTER_AREA_CONTAIN = 0;
	/**区域匹配不包含*/
	public static final int FILTER_AREA_NOTCONTAIN = 1;
	/**区域匹配内容*/
	public static final String FILTER_AREA_CONTENT = "f_a_c";

	/**来路匹配是否启用*/
	public static final String FILTER_SITE_ENABLE = "f_s_e";
	/**来路匹配选择关键字*/
	public static final String FILTER_SITE_KEY = "f_s_k";
	/**来路匹配包含*/
	public static final int FILTER_SITE_CONTAIN = 0;
	/**来路匹配不包含*/
	public static final int FILTER_SITE_NOTCONTAIN = 1;
	/**来路匹配内容*/
	public static final String FILTER_SITE_CONTENT = "f_s_c";

	/**忽略不过滤的编码*/
	public static final String FILTER_CODE = "f_code";

	/** 来路匹配 */
	public static final String FILTER_SOURCE_ENABLE = "f_so_e";
	/**
	 * This code and the two below share the f_so_ stem of FILTER_SOURCE_ENABLE. That stem keeps
	 * them apart from the f_s_ codes of the site filter above, whose enable flag is f_s_e.
	 */
	public static final String FILTER_SOURCE_CONTENT = "f_so_c";
	public static final String FILTER_SOURCE_KEYWORD = "f_so_keyword";
	/**
	 * This is the style code for source matching. FILTER_INFO_STYLE below uses the same _style
	 * ending under f_info.
	 */
	public static final String FILTER_SOURCE_STYLE = "f_so_style";

	/** 信息匹配 */
	public static final String FILTER_INFO_STYLE = "f_info_style";

	/** 恶意访客群 */
	public static final String FILTER_MALICIOUS_VISITORS = "f_malic";


	/** 同事排序规则*/
	public static final String DEPT_SORT = "d_s";
	/** 同事显示状态*/
	public static final String COLLEAGUE_SELECTED = "c_s";
	/** 监听列表同事显示状态*/
	public static final String MONITORCOLLEAGUE_SELECTED="m_s";


	/**
	 * This is the first of four visitor lookup codes sharing the l_ prefix. In order they cover
	 * CRM, history, leave-word and, last, all.
	 */
	public static final String LOOKUP_VISITOR_CRM = "l_c";
	public static final String LOOKUP_VISITOR_HISTORY = "l_h";
	public static final String LOOKUP_VISITOR_LEAVEWORD = "l_l";
	/**
	 * This lookup code for all categories ends in the letter a, completing the set c, h, l and a.
	 */
	public static final String LOOKUP_VISITOR_ALL = "l_a";

	/** 最近联系人显示状态*/
	public enum RECENTKEY { ALL, VISITRNUM, VISITRNONUM,WEIXIN_EXCEED48,WEIXIN_WITHIN48,ONESELF, MONITORING }

	/**
	 * This is declared without final, so the recent-contact status code can be reassigned at run
	 * time. Its initial value is rec_num.
	 */
	public static String RECENTSTATUS = "rec_num";

	/******************提示窗口******************/
	/**在线*/
	public static final int STATUSTYPE_ONLINE = 1;
	/**繁忙*/
	public static final int STATUSTYPE_BUSY = 2;

	/**离开*/
	public static final int STATUSTYPE_LEAVE = 3;
	/**离线*/
	public static final int STATUSTYPE_OFFLINE = 4;
	/**掉线*/
	public static final int STATUSTYPE_RECONN = 5;

	/******************窗口类型******************/
	/**会话窗*/
	public static final int STATUSTYPE_DIALOG = 6;

	/**
	 * Customer type codes start at 0, while the presence and window codes above start at 1. A bare
	 * value of 1 can therefore mean either a robot customer or the online status, and only the
	 * context tells which.
	 */
	public static final int CUSTYPE_ONLINE = 0;

	public static final int CUSTYPE_ROBOT = 1;

	/**
	 * Each entry pairs a mail address suffix with an SMTP host name. getName returns the suffix
	 * with its leading @, not the constant name that the inherited name() gives, so E163.name() is
	 * E163 while getName() is the suffix. A host is not always the suffix domain with smtp. in
	 * front: the fourth entry's host ends in .com.cn while its suffix ends in .com, and the last
	 * entry's host is on another domain entirely. Hosts must therefore be read from this table.
	 */
	public static enum EMAILS {
		E163("@163.com","smtp.163.com"), Eqq("@qq.com","smtp.qq.com"), E126("@126.com","smtp.126.com"), Esina("@sina.com","smtp.sina.com.cn"), Eyahoo("@yahoo.com.cn","smtp.mail.yahoo.com.cn"), Esohu("@sohu.com","smtp.sohu.com"),Eyeah("@yeah.net","smtp.yeah.net"),Etom("@tom.com","smtp.tom.com"),Egmail("@gmail.com","smtp.gmail.com"),Aliyun("@mail.vendorsite.example","smtp.dm.aliyun.com");
		/**
		 * Only the constructor assigns these two fields and no setter is declared, so each
		 * constant keeps the pair it was declared with.
		 */
		private String name;
		private String host;

		private EMAILS(String name,String host) {
			this.name = name;
			this.host = host;
		}

		public String getName() {
			return name;
		}

		public String getHost() {
			return host;
		}

	}

	/**
	 * This login status code is written in camel case as loginStatus rather than as a short
	 * prefixed code.
	 */
	public static final String LOGIN_STATUS="loginStatus";

	/** 点击历史报表进入对该版本号进行查看 */
	public static final String SELECT_REPORTID="select_reportid";
	/**
	 * This is the companion of SELECT_REPORTID, sharing its select_ prefix.
	 */
	public static final String SELECT_MDISTAB="select_mdistab";
	/******************检测是否有新版本******************/
	/**检测是否有新版本**/
	public static final String DETECT_NEWVERSION_NOALERT_ENABLED = "d_nv_n_e";
	/**
	 * This is the value partner of the no-alert flag above. The two codes differ only in their
	 * final letter, e or v.
	 */
	public static final String DETECT_NEWVERSION_NOALERT_VALUE = "d_nv_n_v";

	/**
	 * These three values are dotted in the style of Java system property names under a common ks.
	 * prefix, unlike the underscore codes elsewhere in this class.
	 */
	public static final String SYSTEM_PROPERTY_DATADOC="ks.datadoc";
	public static final String SYSTEM_PROPERTY_CSTESTLOG = "ks.testlog";
	public static final String SYSTEM_PROPERTY_ISSUELOG="ks.issuelog";

	/** 雪花ID 是否显示弹框 默认 true为不显示*/
	public static final Boolean memuBoolean=true;

	/**
	 * This history record selection code uses the h_ prefix shared with the history report codes
	 * near the top.
	 */
	public static final String HISRECORD_SELECTION="h_sel";

	/**
	 * This two-value enum has ordinal 0 for MEDICAL and 1 for DIRSIR, so any use of ordinal()
	 * depends on this declaration order.
	 */
	public enum KSMIANVER{MEDICAL,DIRSIR};

	/********************代理设置*********************/
	public enum  KS_NETSETTYPE{HTTP,SOCKS5,BROWSER};
	/**
	 * This lists the codes for each field of a proxy entry. getName returns the ks_n_ code, not
	 * the constant name, so PORT.getName() gives ks_n_port while PORT.name() gives PORT.
	 */
	public enum  KS_NETSET{
		TYPE("ks_n_type"),IP("ks_n_ip"),PORT("ks_n_port"),NAME("ks_n_name"),PWD("ks_n_pwd"),DOMAIN("ks_n_dm");

		/**
		 * Only the constructor sets this, so each constant keeps its declared code.
		 */
		private String name;
		private KS_NETSET(String name){
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

	/** 固定发送 */
	public static final String SENDMESSAGE_TYPE = "send_type";
	/** 固定发送 保存并推送 */
	public static final String SAVEANDPUSH_TYPE = "saveandpush_type";

	/** 留存率问卷版本判断*/
	public static final String FS_VERSION = "fsVersion";
	/** bbs*/
	public static final String BBS_VERSION = "bbsVersion";
	/** mblog*/
	public static final String MBLOG_VERSION = "mblogVersion";
	/**
	 * This version code for click data is camel case, like the fsVersion, bbsVersion and
	 * mblogVersion codes around it.
	 */
	public static final String CLICK_VERSION = "clickVersion";
	/** 移动端 微信服务*/
	public static final String WEIXIN_VERSION = "weixinVersion";

	/** 客户查询*/
	public static final String AWAKENABLE_VISITORS = "Awakenablevisitors";
	/** 查询条数 */
	public static final int CUSTOMER_DEF_LIMITNUM = 20;

	/** 零售云是否可用 */
	public static final String CANUSEZIPURL = "c_u_z_u";

	/** 自动接入 */
	public static final String MICRO_AUTOINT = "m_ai";

	/** 是否强制转接 */
	public static final String MICRO_ISFORCETRAN = "m_isf";
}
