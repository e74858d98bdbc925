/*
 * Holds the string keys under which the client's settings and cached values are saved and read
 * back, the int codes for agent status and for filter modes, and three enums for proxy setting
 * keys, proxy types and mail address suffixes paired with SMTP hosts. The class has no methods and
 * no mutable state, and other code reads its fields directly by name. The String and int fields
 * are compile-time constants, so their values are copied into each class that uses them, and a
 * changed value takes effect there only after that class is recompiled. The boxed Integer and
 * Boolean fields are not compile-time constants and are read at run time. Keys in a shared store
 * must stay distinct, since two settings with the same key would overwrite each other.
 */
package cn.jalsavel.constant;

/**
 * PC工程常量类.
 */
public class PcConstant {
	
	// 是否显示公用语的常量标识.
	public static final Integer COMPANY_COMMONWORD = 0x00000001;
	
	//本地配置文件回显的缓存常量(key值)
	public static final String KS_REGURL = "ks_regurl";
	/**
	 * Shares the local-config cache group with KS_REGURL. Unlike most keys here, its value mixes
	 * upper and lower case, so any lookup that compares strings with equals needs that exact case:
	 * "ks_repwdurl" would not match.
	 */
	public static final String KS_REPWDURL = "ks_repwdUrl";
	
	//历史记录部分数据内容的版本校验回显的缓存常量(key值)
	public static final String HISREPORTSVERON = "h_veron";
	
	//正在对话列表内容的缓存常量(key值)
	public static final String OLDDIALOGLIST = "odl";
	
	// 提示剩余天数的缓存常量.
	public static final String WARNING_REMAINDAY = "w_rd";
	
	/** player播放时间差常量,单位秒 */
	public static final String DIFFER_SECONDS = "DIFFER_SECONDS";
	/** 上次登陆时间(登陆成功后会更新) */
	public static final String LAST_LOGINTIME = "LAST_LOGINTIME";
	
	// 以下是基本设置页面常量开头.
	/** 备份文件名称 */
	public static final String BACKUP_FILENAME = "backup_cs.zip";
	/** 统计安装包常量 */
	public static final String STATISTICAL_INSTALLATIONS = "statIns";
	/** 加载本地数据库数量常量 */
	public static final String PERSON_DATABASENUM = "personNum";
	/** 显示未接入对话常量 */
	public static final String SYSTTEM_MISSDIALOG = "missDialog";
	/** 当前访客区时间添加常量 */
	public static final String SYSTTEM_ADDCODETIME = "codeTime";
	/** 加载短信数量常量 */
	public static final String PERSON_MICRONUM = "microNum";
	/** 弹出窗设置标识 */
	public static final String POPUP_ENABLE = "p_e";
	/** 弹出窗设置自动关闭时间标识 */
	public static final String POPUP_AUTOCLOSETIME = "p_a";
	/** 新留言的提示文本开关标识 */
	public static final String POPUP_NEWLEAVEWORD = "p_nl";
	/** 未处理留言的提示文本开关标识 */
	public static final String POPUP_UNTREATEDLEAVEWORD = "p_ul";	
	/** 新公司消息的提示文本开关标识 */
	public static final String POPUP_NEWCOMPANYNEWS = "p_nc";	
	/** 今日预约的提示文本开关标识  */
	public static final String POPUP_TODAYAPPOINTS = "p_ta";	
	/** 免费通话的提示文本开关标识  */
	public static final String POPUP_FREECALL = "p_fc";	
	/** 到期剩余天数的提示文本开关标识 */
	public static final String POPUP_REMAINDAYS = "p_rd";	
	/** 新版本的提示文本开关标识 */
	public static final String POPUP_NEWVERSION = "p_nv";	
	/** 气泡提示设置标识 */
	public static final String BUBBLE_ENABLE = "b_e";
	/** 气泡提示设置自动关闭时间标识 */
	public static final String BUBBLE_AUTOCLOSETIME = "b_a";	
	/** 新消息气泡开关标识 */
	public static final String BUBBLE_NEWMESSAGE = "b_nm";	
	/** 新访客气泡开关标识 */
	public static final String BUBBLE_NEWVISITOR = "b_nv";	
	/** 新会话气泡开关标识  */
	public static final String BUBBLE_NEWDIALOG = "b_nd";	
	/** 新转接气泡开关标识  */
	public static final String BUBBLE_NEWTRANSFER = "b_nt";
	/** 新同事气泡开关标识  */
	public static final String BUBBLE_NEWCOLLEAGUE = "b_ce";
	/** 新监听气泡开关标识 */
	public static final String BUBBLE_NEWLISTEN = "b_nl";
	/** 下线开关标识 */
	public static final String BUBBLE_OFFLINE = "b_ol";
	/** 声音设置标识 */
	public static final String SOUND_ENABLE = "s_e";
	/** 新消息声音开关标识 */
	public static final String SOUND_NEWMESSAGE = "s_nm";
	/** 新消息声音地址 */
	public static final String SOUND_NEWMESSAGE_PATH = "s_nm_p";
	/** 新访客声音开关标识 */
	public static final String SOUND_NEWVISITOR = "s_nv";
	/** 新访客声音地址 */
	public static final String SOUND_NEWVISITOR_PATH = "s_nv_p";
	/** 新会话声音开关标识  */
	public static final String SOUND_NEWDIALOG = "s_nd";
	/** 新会话声音地址 */
	public static final String SOUND_NEWDIALOG_PATH = "s_nd_p";
	/** 新转接开关标识  */
	public static final String SOUND_NEWTRANSFER = "s_nt";
	/** 新转接声音地址 */
	public static final String SOUND_NEWTRANSFER_PATH = "s_nt_p";
	/** 新同事开关标识  */
	public static final String SOUND_NEWCOLLEAGUE = "s_co";
	/** 新同事声音地址 */
	public static final String SOUND_NEWCOLLEAGUE_PATH = "s_co_c";
	/** 新监听开关标识 */
	public static final String SOUND_NEWLISTEN = "s_nl";
	/** 新监听声音地址 */
	public static final String SOUND_NEWLISTEN_PATH = "s_nl_p";
	/** 新消息界面标识  */
	public static final String WINDOW_NEWMESSAGE = "w_nm";	
	/** 新访客界面标识  */
	public static final String WINDOW_NEWVISITOR = "w_nv";	
	/** 新会话界面标识  */
	public static final String WINDOW_NEWDIALOG = "w_nd";	
	/** 新转接界面标识 */
	public static final String WINDOW_NEWTRANSFER = "w_nt";	
	/** 显示同事界面标识 */
	public static final String WINDOW_NEWCOLLEAGUE = "w_cl";	
	/** 最小化半透明设置标识 */
	public static final String ADVSET_MINIWINDOWS_ENABLE = "a_mw_e";	
	/** 更新提示设置标识  */
	public static final String ADVSET_UPDATEPROMPT_ENABLE = "a_up_e";	
	/** 文件保存地址设置标识 */
	public static final String ADVSET_ACCESSPATH = "a_path_a";	
	/**  鼠标移向访客提示框 设置标识  */
	public static final String ADVSET_MOSEVISTIP = "a_mose_t";	
	/** 选择客户列表设置标识  */
	public static final String ADVSET_DIAGLUELISTING_ENABLE = "a_dl_e";	
	/** 显示客户资料设置标识 */
	public static final String ADVSET_SHOWINFO_ENABLE = "a_si_e";	
	/** 显示同事设置标识  */
	public static final String ADVSET_SHOWCOLLEAGUE_ENABLE = "a_sc_e";	
	/** 关闭按钮隐藏软件设置标识 */
	public static final String ADVSET_CLOSEBTNHIDEWINDOW_ENABLE = "a_ch_e";	
	/** 自动留言 设置标识 */
	public static final String ADVSET_AUTODEL_ENABLE = "a_ad_e";	
	/** 自动留言值设置标识 */
	public static final String ADVSET_AUTODEL_VALUE = "a_ad_v";	
	/** 接待时自动设为忙碌设置标识 */
	public static final String ADVSET_SETWAIT_ENABLE = "a_sw_e";	
	/** 接待时自动设为忙碌，设置的连接数标识 */
	public static final String ADVSET_SETWAIT_VALUE = "a_sw_v";	
	/** 访客长时间不回复，客服自动下线设置标识 */
	public static final String ADVSET_INVITEOVERTIME_ENABLE = "a_iot_e";	
	/** 访客长时间不回复，客服自动下线设置，设置的客服标识 */
	public static final String ADVSET_INVITEOVERTIME_VALUE = "a_iot_v";	
	/** 离线自动留言设置标识 */
	public static final String ADVSET_LOGINSTATUSLEAVE_ENABLE = "a_lsl_e";	
	/** 离线自动留言设置，设置的留言信息标识 */
	public static final String ADVSET_LOGINSTATUSLEAVE_VALUE = "a_lsl_v";	
	/** 登录为忙碌设置标识 */
	public static final String ADVSET_LOGINSTATUSWAIT_ENABLE = "a_lsw_e";	
	/** 登录状态设置，设置的状态 标识*/
	public static final String ADVSET_LOGINSTATUSWAIT_VALUE = "a_lsw_v";	
	/** 退出软件*/
	public static final String ADVSET_EXITAPP = "a_ea";	
	/** 切换内容设置标识 */
	public static final String ADVSET_SWITCHCONTENT = "a_sc";
	/** 皮肤设置标识 */
	public static final String ADVSET_SKINPACKAGE = "a_skin";	
	/** 原13种皮肤常量 */
	public static final String ADVSET_SKIN13 = "skin13";	
	
	/** 截屏快捷键范围设置(null:不设置) */
	public static final String ADVSET_CUTSCREEN_KEYDIS = "a_cs_kd";	
	/** 截屏快捷键设置 */
	public static final String ADVSET_CUTSCREEN_KEYCODE = "a_cs_kc";
	/** 上一个窗口快捷键设置 */
	public static final String ADVSET_SHORTCUT_PREDIALOG_KEYCODE = "a_s_p_k";
	/** 下一个窗口快捷键设置 */
	public static final String ADVSET_SHORTCUT_NEXTDIALOG_KEYCODE = "a_s_n_k";
	/** 提示条设置标识 */
	public static final String ADVSET_TOOLTIP_ENABLED = "a_tt_e";
	
	/** 双击接入会话 设置标识 **/
	public static final String ADVSET_DCACCEPTDIALOG_ENABLED = "a_dca_e";
	
	/** 双击接入转接 设置标识 **/
	public static final String ADVSET_DCACCEPTTRANSFER_ENABLED = "a_dct_e";
	
	/** 双击自动邀请 设置标识 **/
	public static final String ADVSET_DCACCEPTINVITE_ENABLED = "a_dci_e";
	
	/** 双击自动邀请 设置内容 **/
	public static final String ADVSET_DCACCEPTINVITE_VALUE = "a_dci_v";

	/** 双击直接发送 设置标识 **/
	public static final String ADVSET_DBLCLICKDIRSEND_ENABLED = "a_dcds_e";
	
	/** 主控台营销显示设置  设置标识**/
	public static final String ADVSET_MARKETINGINDEX_ENABLED = "a_market_e";
	
	/** 会话列表背景循环颜色  设置标识**/
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_ENABLED = "a_dsc_e";
	
	/** 会话列表背景循环颜色1  设置内容**/
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_BACKGROUND = "a_dsc_b";
	
	/** 会话列表字体颜色1  设置内容**/
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_FONTCOLOR1 = "a_dsc_f1";
	
	/** 会话列表字体颜色2  设置内容**/
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_FONTCOLOR2 = "a_dsc_f2";
	
	/** 会话列表自己访客颜色  设置标识**/
	public static final String ADVSET_DIALOGLISTVISITORNAME_MYVISITOR = "a_dsn_my";
	
	/** 会话列表他人访客颜色  设置内容**/
	public static final String ADVSET_DIALOGLISTVISITORNAME_COLLVISITOR = "a_dsn_co";
	
	/** 会话列表客服分类背景颜色  设置标识**/
	public static final String ADVSET_DIALOGLISTCATALOGCOLOR_BACKGROUND = "a_dcc_b";

	/** 会话列表客服分类子背景颜色  设置标识**/
	public static final String ADVSET_DIALOGLISTCATALOGCOLOR_SUBBACKGROUND = "a_dcc_sb";
	
	/** 会话列表客服分类字体颜色  设置标识**/
	public static final String ADVSET_DIALOGLISTCATALOGCOLOR_FONTCOLOR = "a_dcc_f";
	
	/** 客服监控图标设置  设置标识**/
	public static final String ADVSET_DIALOGLIST_MONITOR = "a_dl_m";
	
	/** 对话区背景  设置标识**/
	public static final String ADVSET_DIALOGRECORD_BACKCOLOR = "a_dr_bc";

    /** 会话访客卡片是否居右与卡片分离单独显示   设置标识**/
	public static final String VISITORCARD_RIGHT = "c_vc_ri";

	
	/** 对话区字体大小  设置标识**/
	public static final String ADVSET_DIALOGRECORD_FONTSIZE = "a_dr_fs";
	
	/** 常用语_范围  设置标识**/
	public static final String ADVSET_COMMONLANG_FINDRANGE = "a_cl_f";
	
	/** 常用语类型下，暂无数据显示  设置标识**/
	public static final String ADVSET_COMMONLANGTYPE_EMPTYSHOW = "a_ct_s";
	
	/** 常用语类型下，记录是否显示  设置标识**/
	public static final String ADVSET_COMMONLANGTYPE_SHOW = "a_ct_h";
	
	/** 常用语窗口位置  设置标识**/
	public static final String ADVSET_COMMONLANG_POSITION = "a_cl_p";
	
	/** 常用语窗口背景颜色  设置标识**/
	public static final String ADVSET_COMMONLANG_BACKGROUND = "a_cl_bg";
	
	/** 会话列表访客头像背景_常用的  设置标识**/
	public static final String ADVSET_DIALOGLIST_VISITORBG_SINGLE = "a_dl_vb_s";
	
	/** 会话列表访客头像背景_选择 设置标识**/
	public static final String ADVSET_DIALOGLIST_VISITORBG_DOUBLE = "a_dl_vb_d";
	
	/** 输入框背景颜色 设置标识**/
	public static final String ADVSET_CHATINPUT_BACKGROUND = "a_ci_bg";
	
	/** 会话列表分类背景颜色 设置标识**/
	public static final String ADVSET_DIALOGLISTCATALOGCOLOR_ENABLED = "a_dcc_e";
	
	/** 对话区背景颜色 设置标识**/
	public static final String ADVSET_DIALOGRECORD_BACKCOLOR_ENABLED = "a_dr_bc_e";
	
	/** 常用语背景颜色 设置标识**/
	public static final String ADVSET_COMMONLANG_BACKGROUND_ENABLED = "a_cl_bg_e";
	
	/** 会话列表访客头像背景 设置标识**/
	public static final String ADVSET_DIALOGLIST_VISITORBG_ENABLED = "a_dl_vb_e";
	
	/** 编辑消息框背景颜色 设置标识**/
	public static final String ADVSET_CHATINPUT_BACKGROUND_ENABLED = "a_ci_bg_e";
	
	/** 会话列表背景循环颜色 设置标识**/
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_BACKGROUND_ENABLED = "a_dsc_b_e";
	
	/** 会话列表字体循环颜色 设置标识**/
	public static final String ADVSET_DIALOGLISTSHAKECOLOR_FONTCOLOR_ENABLED = "a_dsc_f_e";
	
	/** 会话列表自己访客颜色 设置标识**/
	public static final String ADVSET_DIALOGLISTVISITORNAME_MYVISITOR_ENABLED = "a_dsn_my_e";
	
	/** 会话列表他人访客颜色 设置标识**/
	public static final String ADVSET_DIALOGLISTVISITORNAME_COLLVISITOR_ENABLED = "a_dsn_co_e";
	
	/** 对话区读取历史消息设置标识**/
	public static final String ADVSET_DIALOGREADING = "a_dl_re";
	
	/** 编辑器字体 字体类型 */
	public static final String EDITOR_TXTSET_FAMILY = "e_ts_f";
	
	/** 编辑器字体 大小 */
	public static final String EDITOR_TXTSET_SIZE = "e_ts_s";
	
	/** 编辑器字体 颜色 */
	public static final String EDITOR_TXTSET_COLOR = "e_ts_c";
	
	/** 编辑器字体 加粗 */
	public static final String EDITOR_TXTSET_BOLD = "e_ts_b";
	
	/** 编辑器字体 斜体 */
	public static final String EDITOR_TXTSET_ITALIC = "e_ts_i";
	
	/** 编辑器字体 下划线 */
	public static final String EDITOR_TXTSET_UNDERLINE = "e_ts_u";
	
	// 以下是基本设置页面常量结尾.	
	
	// 是否启动知识库自动回复.
	public static final String KNOWLEDGE_AUTOREPLY_ENABLED = "k_ar_e";
	
	//状态回执[内容]
	public static final String STATUSRESPONSE_ENABLED = "sr_e";
	/**
	 * Follows the same pattern as other setting pairs in this class, where one key holds the
	 * on/off flag (STATUSRESPONSE_ENABLED) and a second key, this one, holds the chosen content.
	 * Each of the two is stored and read separately under its own key.
	 */
	public static final String STATUSRESPONSE_SELECTED = "sr_s";
	
	// 过滤部分常量开头.
	/** 触发时间标签过滤 开关*/
	public static final String FILTER_TIME_ENABLE = "f_t_e";
		
	/** 触发时间标签过滤 键 */
	public static final String FILTER_TIME_KEY = "f_t_k";
		
	/** 触发时间标签过滤 不限制停留时间 */
	public static final int FILTER_TIME_DISABLE = 0;
			
	/** 触发时间标签过滤 停留时间大于N秒 输入N秒 */
	public static final int FILTER_TIME_STAYTIME_OVER = 1;
	/**
	 * Holds the N typed in for mode FILTER_TIME_STAYTIME_OVER (1). Each non-zero time mode has its
	 * own input key, so the over and under values are kept apart and switching modes does not
	 * overwrite the other one. Mode FILTER_TIME_DISABLE (0) has no input key because it sets no
	 * limit.
	 */
	public static final String FILTER_TIME_STAYTIME_OVER_SECONDS_INPUT = "f_t_s_o_s_i";	
			
	/** 触发时间标签过滤 停留时间小于N秒 输入秒 */
	public static final int FILTER_TIME_STAYTIME_UNDER = 2;
	/**
	 * Holds the N for mode FILTER_TIME_STAYTIME_UNDER (2). It is a different key from the over-N
	 * input, so both numbers can be kept at once, and the mode value decides which of them
	 * applies.
	 */
	public static final String FILTER_TIME_STAYTIME_UNDER_SECONDS_INPUT = "f_t_s_u_s_i";
	
	/** 信息到达时过滤 开关 */
	public static final String FILTER_INFO_ENABLE = "f_i_e";
	
	/** 信息到达时过滤 键 */
	public static final String FILTER_INFO_KEY = "f_i_k";
	
	/** 信息到达时过滤 包含这些信息 */
	public static final int FILTER_INFO_CONTAIN = 0;
	/**
	 * The int mode codes repeat across filter groups: 0 means contain here and also means
	 * FILTER_TIME_DISABLE, FILTER_URL_CONTAIN and others. A bare mode number therefore only makes
	 * sense together with the group key it was read from, such as FILTER_INFO_KEY. This key holds
	 * the text for mode 0.
	 */
	public static final String FILTER_INFO_CONTAIN_TEXT = "f_i_c_t";
	
	/** 信息到达时过滤 不包含这些信息 */
	public static final int FILTER_INFO_NOTCONTAIN = 1;
	/**
	 * A separate key from FILTER_INFO_CONTAIN_TEXT, so the contain and not-contain texts are both
	 * kept at the same time. The selected mode (0 or 1) picks which of the two texts is used.
	 */
	public static final String FILTER_INFO_NOTCONTAIN_TEXT = "f_i_nc_t";
	
	
	/** 触发URL过滤 开关 */
	public static final String FILTER_URL_ENABLE = "f_u_e";
		
	/** 触发URL过滤 键 */
	public static final String FILTER_URL_KEY = "f_u_k";
		
	/** 触发URL过滤 包含这个URL */
	public static final int FILTER_URL_CONTAIN = 0;
	
	/** 触发URL过滤 不包含这个URL */
	public static final int FILTER_URL_NOTCONTAIN = 1;
	
	/** 触发URL过滤 值 */
	public static final String FILTER_URL_CONTENT = "f_u_c";
	
	
	/** 访客来自国家/地区 开关 */
	public static final String FILTER_AREA_ENABLE = "f_a_e";
		
	/** 访客来自国家/地区 键 */
	public static final String FILTER_AREA_KEY = "f_a_k";
		
	/** 访客来自国家/地区 属于这些地区 */
	public static final int FILTER_AREA_CONTAIN = 0;
	
	/** 访客来自国家/地区 不属于这些地区 */
	public static final int FILTER_AREA_NOTCONTAIN = 1;
	
	/** 访客来自国家/地区 值 */
	public static final String FILTER_AREA_CONTENT = "f_a_c";
	
	
	/** 访客来自站点 开关 */
	public static final String FILTER_SITE_ENABLE = "f_s_e";
		
	/** 访客来自站点 键 */
	public static final String FILTER_SITE_KEY = "f_s_k";
		
	/** 访客来自站点 属于这个站点*/
	public static final int FILTER_SITE_CONTAIN = 0;
	
	/** 访客来自站点 不属于这个站点  */
	public static final int FILTER_SITE_NOTCONTAIN = 1;
	
	/** 访客来自站点 值 */
	public static final String FILTER_SITE_CONTENT = "f_s_c";
	
	/** 过滤代码 不弹出邀请窗 */
	public static final String FILTER_CODE = "f_code";
	
	/** 访客来自网址 开关 */
	public static final String FILTER_SOURCE_ENABLE = "f_so_e";
	
	/** 访客来自网址 值 */
	public static final String FILTER_SOURCE_CONTENT = "f_so_c";
	
	// 过滤部分常量结尾.
	
	/** 部门排序设置标识 */
	public static final String DEPT_SORT = "d_s";
	
	/** 同事模块的类型标识 */
	public static final String COLLEAGUE_SELECTED = "c_s";
	
	/** 客服监控列表中同事模块的类型标识 */
	public static final String MONITORCOLLEAGUE_SELECTED = "m_s";
	
	/**
	 * Four distinct short keys sharing the prefix "l_". No other key in this class starts with
	 * that prefix, so these four cannot collide with the rest of the settings.
	 */
	public static final String LOOKUP_VISITOR_CRM = "l_c";
	public static final String LOOKUP_VISITOR_HISTORY = "l_h";
	public static final String LOOKUP_VISITOR_LEAVEWORD = "l_l";
	public static final String LOOKUP_VISITOR_ALL = "l_a";

	/** 客服在线 */
	public static final int STATUSTYPE_ONLINE = 1;

	/** 客服忙碌 */
	public static final int STATUSTYPE_BUSY = 2;

	/** 客服离开 */
	public static final int STATUSTYPE_LEAVE = 3;

	/** 客服离线 */
	public static final int STATUSTYPE_OFFLINE = 4;

	/** 客服重连 */
	public static final int STATUSTYPE_RECONN = 5;

	/** 对话中 */
	public static final int STATUSTYPE_DIALOG = 6;

	/** 选中的记录 */
	public static final String SELECT_REPORTID = "select_reportid";

	/** 系统属性: 缓存文件存储位置 **/
	public static final String SYSTEM_PROPERTY_DATADOC = "ks.datadoc";

	/** 系统属性: 测试日志存储位置 **/
	public static final String SYSTEM_PROPERTY_CSTESTLOG = "ks.testlog";

	/**
	 * A boxed Boolean built by autoboxing, which yields the shared Boolean.TRUE instance. Being
	 * boxed, it is not a compile-time constant and is read at run time rather than copied into the
	 * classes that use it. Unboxing it in a condition is fine because it is never null.
	 */
	public static final Boolean memuBoolean = true;// 主工作台二级菜菜单标志
	
	/** 检测升级静默开关标识 开关 */
	public static final String DETECT_NEWVERSION_NOALERT_ENABLED = "d_nv_n_e";
	
	/** 检测升级静默开关 显示类型 */
	public static final String DETECT_NEWVERSION_NOALERT_VALUE = "d_nv_n_v";
	
	/**
	 * 历史消息传递判断标示常量
	 */
	public static final String HISRECORD_SELECTION = "h_sel";

	/**
	 * 消息发送类型
	 */
	public static final String SENDMESSAGE_TYPE = "send_type";
	
	/**
	 * 访问过滤条件 h5常量
	 */
	public static final String	FS_VERSION	=	"fsVersion";
	
	
	/**
	 * 访问过滤条件 论坛常量
	 */
	public static final String	BBS_VERSION	=	"bbsVersion";
	
	/**
	 * 访问过滤条件 微博常量
	 */
	public static final String	MBLOG_VERSION	=	"mblogVersion";
	
	/**
	 * 访问过滤条件 客户端常量
	 */
	public static final String	CLICK_VERSION	=	"clickVersion";
	
	/**
	 * 访问过滤条件 微信常量
	 */
	public static final String	WEIXIN_VERSION	=	"weixinVersion";
	
	/**
	 * 客户自定义属性最大限制数量  常量
	 */
	public static final int	CUSTOMER_DEF_LIMITNUM	= 20;
	/**
	 * 是否使用压缩,解压链接  常量
	 */
	public static final String	CANUSEZIPURL	= "c_u_z_u";
	
	/**
	 * 微信图灵开关 常量
	 */
	public static final String	MICRO_AUTOINT	= "m_ai";
	/**
	 * 微信是否强制转接 常量
	 */
	public static final String MICRO_ISFORCETRAN = "m_isf";
	// 网络代理设置项
	public enum KS_NETSET {
		/**
		 * Each proxy setting carries its own storage key, all with the prefix "ks_n_". The stored
		 * key differs from the enum's own name(): TYPE.name() is "TYPE", while TYPE.getName() is
		 * "ks_n_type". Code that saves or loads a setting should use getName().
		 */
		TYPE("ks_n_type"), IP("ks_n_ip"), PORT("ks_n_port"), NAME("ks_n_name"), PWD("ks_n_pwd"), DOMAIN(
				"ks_n_dm");

		/**
		 * Enum constructors are implicitly private. This one runs once per constant when the enum
		 * class is initialized, recording that constant's storage key.
		 */
		private KS_NETSET(String name) {
			this.name = name;
		}

		/**
		 * Assigned only by the constructor in the code shown, so each constant keeps the key it
		 * was declared with.
		 */
		private String name;

		/**
		 * Returns the storage key, not the constant's name. For example, PORT.getName() gives
		 * "ks_n_port" and DOMAIN.getName() gives "ks_n_dm".
		 */
		public String getName() {
			return name;
		}
	}

	// 网络代理类型
	public enum KS_NETSETTYPE {
		/**
		 * These constants carry no fields, so name() gives "HTTP", "SOCKS5" or "BROWSER", and
		 * ordinal() gives 0, 1 and 2 in declaration order. Reordering or inserting constants
		 * changes those ordinals for any code that stores or compares them.
		 */
		HTTP, SOCKS5, BROWSER
	}

	// 邮箱域名集合
	public enum EMAILS {
		/**
		 * Nine constants, each pairing an address suffix that begins with "@" with an SMTP host
		 * name. For most of them the host is "smtp." followed by the suffix's domain, but not for
		 * all: the sina and yahoo entries use different host forms. Code should always read
		 * getHost() rather than build the host from the suffix.
		 */
		E163("@163.com", "smtp.163.com"), Eqq("@qq.com", "smtp.qq.com"), E126(
				"@126.com", "smtp.126.com"), Esina("@sina.com",
				"smtp.sina.com.cn"), Eyahoo("@yahoo.com.cn",
				"smtp.mail.yahoo.com.cn"), Esohu("@sohu.com", "smtp.sohu.com"), Eyeah(
				"@yeah.net", "smtp.yeah.net"), Etom("@tom.com", "smtp.tom.com"), Egmail(
				"@gmail.com", "smtp.gmail.com");

		/**
		 * Stores the suffix and host exactly as written in the declaration above. The order of the
		 * two arguments is suffix first, then host.
		 */
		private EMAILS(String name, String host) {
			this.name = name;
			this.host = host;
		}

		/**
		 * The address suffix, including its leading "@". It shadows nothing, since name() on an
		 * enum reads a different field.
		 */
		private String name;
		/**
		 * The SMTP host name matched to the suffix in the same constant.
		 */
		private String host;

		public String getName() {
			return name;
		}

		/**
		 * Returns the stored host for this constant, which is taken as declared and not derived
		 * from the suffix.
		 */
		public String getHost() {
			return host;
		}
	}
}
