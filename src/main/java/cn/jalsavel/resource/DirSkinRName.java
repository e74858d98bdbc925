/*
 * Maps skin resource keys onto one shared object. Every public String field holds a key whose text
 * is exactly the field's own name, so reading a field yields the literal key. The part before the
 * underscore groups keys by area: mainColor_, system_, mainImg_, core16_, message_, micro_ and
 * dirsir_. Callers reach the fields through getInstance. The fields are neither final nor static,
 * so a value assigned through that instance is what every later reader of getInstance sees.
 */
package cn.jalsavel.resource;

/**
 * Declares no constructor, so the compiler supplies a public no-argument one. An object made with
 * new gets its own key strings, separate from the object getInstance returns.
 */
public class DirSkinRName {

    /**
     * Created eagerly while the class is initialized, and that finishes before getInstance can
     * run, so this reference is never null when read through getInstance.
     */
    private static DirSkinRName dirSkin = new DirSkinRName();

    /**
     * Does no lazy creation or locking, because the field is already set during class
     * initialization.
     */
    public static DirSkinRName getInstance() {
        // Returns the field directly, so all callers share this one object and its mutable fields.
        return dirSkin;
    }

    // 主窗口顶栏
    public String mainColor_top = "mainColor_top";
    // 主窗口左侧边栏
    public String mainColor_left = "mainColor_left";
    // 顶栏以下分隔
    public String mainColor_sashForm = "mainColor_sashForm";
    // 左边栏选中
    public String mainColor_leftmove = "mainColor_leftmove";
    // 移动下按钮
    public String mainColor_leftdown = "mainColor_leftdown";
    // 分界线
    public String mainColor_track = "mainColor_track";
    // 中心块底板
    public String mainColor_coreLine = "mainColor_coreLine";
    // 最小化窗口
    public String myColor_status = "myColor_status";
    // 签署按钮
    public String myColor_sign = "myColor_sign";
    // 来访列表队列按钮选中背景
    public String dvlisColor_adccb = "dvlisColor_adccb";
    // 树菜单选中背景色
    public String dvlisColor_adcsub = "dvlisColor_adcsub";
    // 树菜单分类字体颜色
    public String dvlisColor_adsnmy = "dvlisColor_adsnmy";
    // 树菜单对选中分类字体颜色
    public String dvlisColor_adsnco = "dvlisColor_adsnco";
    // 树菜单状态小块白色
    public String dvlisColor_adlvbs = "dvlisColor_adlvbs";
    // 树菜单状态小块蓝色
    public String dvlisColor_adlvbd = "dvlisColor_adlvbd";
    // 树菜单状态小块字体颜色
    public String dvlisColor_adscb = "dvlisColor_adscb";
    // 树菜单对话数底色
    public String dvlisColor_adrbc = "dvlisColor_adrbc";
    // 常用词列表组底板
    public String shColor_aclbge = "shColor_aclbge";
    // 常用词对话框内底板
    public String shColor_wordBarBg = "shColor_wordBarBg";

    // 对话栏左侧背景
    public String system_frame = "system_frame";
    // 顶栏左侧背景
    public String system_topFback = "system_topFback";
    // 顶栏右侧背景
    public String system_topBback = "system_topBback";
    // 分界线
    public String system_line = "system_line";
    // 底栏左侧背景
    public String system_btomFback = "system_btomFback";
    // 底栏右侧背景
    public String system_btomBback = "system_btomBback";
    // 面板左侧对话窗数字图标背景
    public String system_statusFback = "system_statusFback";
    // 面板右侧对话项背景
    public String system_statusBback = "system_statusBback";

    // 主窗口红头背景
    public String mainImg_mainbg = "mainImg_mainbg";
    // 主窗口红头关闭按钮
    public String mainImg_close = "mainImg_close";
    // 主窗口红头最大按钮
    public String mainImg_max = "mainImg_max";
    // 主窗口红头最小按钮
    public String mainImg_min = "mainImg_min";
    // 主窗口红头还原按钮
    public String mainImg_restore = "mainImg_restore";
    // 中心横向分隔
    public String mainImg_centerBar = "mainImg_centerBar";
    // 主窗口左侧边栏排队图标
    public String mainImg_systemCls = "mainImg_systemCls";
    // 主窗口左侧边栏骚扰IP图标
    public String mainImg_harass = "mainImg_harass";
    // 主窗口左侧边栏打标图标
    public String mainImg_tipcls = "mainImg_tipcls";
    // 中心块对话/客服/历史/专员切换按钮条
    public String mainImg_coresl = "mainImg_coresl";

    // 左侧中心栏图标选中状态-公司信息图标
    public String core16_firmInfo = "core16_firmInfo";
    // 左侧中心栏图标选中状态-站点管理图标
    public String core16_siteManage = "core16_siteManage";
    // 左侧中心栏图标选中状态-客服管理图标
    public String core16_serviceManage = "core16_serviceManage";
    // 左侧中心栏图标选中状态-登录限制图标
    public String core16_loginLimit = "core16_loginLimit";
    // 左侧中心栏图标选中状态-禁止对访客进行邀请
    public String core16_invitLmit = "core16_invitLmit";
    // 左侧中心栏图标选中状态-账号安全
    public String core16_accountSecurity = "core16_accountSecurity";
    // 左侧中心栏图标选中状态-远程监控
    public String core16_monitoring = "core16_monitoring";
    // 左侧中心栏图标选中状态-客户端生成/样式图标
    public String core16_generateCode = "core16_generateCode";
    // 左侧中心栏图标选中状态-自定义对话框图标
    public String core16_chatWindow = "core16_chatWindow";
    // 左侧中心栏图标选中状态-骚扰IP图标
    public String core16_harassment = "core16_harassment";
    // 左侧中心栏图标选中状态-接待分配图标
    public String core16_allocations = "core16_allocations";
    // 左侧中心栏图标选中状态-自动回复图标
    public String core16_autoreply = "core16_autoreply";
    // 左侧中心栏图标选中状态-卡片部署图标
    public String core16_cardDeploy = "core16_cardDeploy";
    // 左侧中心栏图标选中状态-外链管理图标
    public String core16_rootManage = "core16_rootManage";
    // 左侧中心栏图标选中状态-黑名单图标
    public String core16_blockList = "core16_blockList";
    // 左侧中心栏图标选中状态-客服部门塞满
    public String core16_customer = "core16_customer";
    // 左侧中心栏图标选中状态-网页标题
    public String core16_webTitle = "core16_webTitle";
    // 左侧中心栏图标选中状态-智慧系统
    public String core16_wisdom = "core16_wisdom";
    // 左侧中心栏图标选中状态-ip修订
    public String core16_ipamend = "core16_ipamend";
    // 左侧中心栏图标选中状态-SDK配置
    public String core16_sdkset = "core16_sdkset";
    // 左侧中心栏图标选中状态-Ukey图标
    public String core16_Ukey = "core16_Ukey";
    // 左侧中心栏图标选中状态-图标
    public String core16_Sensitive = "core16_Sensitive";
    // 左侧中心栏图标选中状态-图标
    public String core16_SearchWord = "core16_SearchWord";
    // 左侧中心栏图标选中状态-设置分类图标
    public String core16_setdialogue = "core16_setdialogue";
    // 左侧中心栏图标选中状态-MC客户主动沟通图标
    public String core16_mcAuto = "core16_mcAuto";
    // 左侧中心栏图标选中状态-PC访客主动沟通图标
    public String core16_pcAuto = "core16_pcAuto";
    // 左侧中心栏图标选中状态-信息统计
    public String core16_infoCollect = "core16_infoCollect";
    // 左侧中心栏图标选中状态-iphon接收消息
    public String core16_IphonError = "core16_IphonError";
    // 左侧中心栏图标选中状态-问候筛选
    public String core16_screening = "core16_screening";
    // 左侧中心栏图标选中状态-微博图标
    public String core16_weibo = "core16_weibo";
    // 左侧中心栏图标选中状态-自定客户来源图标
    public String core16_customSource = "core16_customSource";

    // 面板左侧状态消息封面
    public String message_mBack = "message_mBack";
    // 面板左侧状态消息选中
    public String message_mSel = "message_mSel";
    // 面板开启关闭按钮
    public String message_mBtnbg = "message_mBtnbg";
    // 面板发送按钮
    public String message_sendBtn = "message_sendBtn";

    // 来访列表图标
    public String dvListImg_dvListSel = "dvListImg_dvListSel";

    // 常用功能列表的背景
    public String shImg_shortcutSel = "shImg_shortcutSel";
    // 常用词对话框更多
    public String shImg_wordbg = "shImg_wordbg";
    // 常用词对框话机器人
    public String shImg_wordrobt = "shImg_wordrobt";

    // 面板背景
    public String micro_messagebg = "micro_messagebg";
    // 小面板关闭按钮
    public String micro_close = "micro_close";
    // 插入样式
    public String micro_inser = "micro_inser";

    // 麦克风初始状态
    public String micro_micInitial = "micro_micInitial";
    // 麦克风机器人状态
    public String micro_micRob = "micro_micRob";
    // 忽略
    public String micro_neglect = "micro_neglect";
    // 小消息面板背景
    public String microColor_infoBG = "microColor_infoBG";
    /**
     * The dirsir_ keys follow the same pattern as every other group: each string equals its field
     * name, so dirsir_my yields the text dirsir_my.
     */
    public String dirsir_my = "dirsir_my";
    public String dirsir_news = "dirsir_news";
    public String dirsir_visIcon = "dirsir_visIcon";
    public String dirsir_through = "dirsir_through";
    public String dirsir_sendNote = "dirsir_sendNote";
    public String dirsir_collect = "dirsir_collect";
    public String dirsir_sHideLeft = "dirsir_sHideLeft";
    /**
     * dirsir_shortcutsl is a different key from shImg_shortcutSel. Apart from the prefix, the
     * suffixes also differ in letter case (sl against Sel), so String.equals treats them as
     * unequal.
     */
    public String dirsir_shortcutsl = "dirsir_shortcutsl";
    public String dirsir_shield = "dirsir_shield";
    public String dirsir_order = "dirsir_order";
    public String dirsir_mail = "dirsir_mail";
    public String dirsir_mass = "dirsir_mass";
    public String dirsir_font = "dirsir_font";
    public String dirsir_feeling = "dirsir_feeling";
    public String dirsir_flitter = "dirsir_flitter";
    public String dirsir_sendFile = "dirsir_sendFile";
    public String dirsir_douyinCard = "dirsir_douyinCard";
    public String dirsir_prtscr = "dirsir_prtscr";
    public String dirsir_assess = "dirsir_assess";
    public String dirsir_sound = "dirsir_sound";
    public String dirsir_translate = "dirsir_translate";
    public String dirsir_write = "dirsir_write";
    public String dirsir_cal = "dirsir_cal";
    public String dirsir_qwqrcode = "dirsir_qwqrcode";
    public String dirsir_arrow = "dirsir_arrow";
    /**
     * dirsir_track and mainColor_track end in the same word but are different keys, because the
     * prefix is part of the string value. A resource stored under one is not found by a lookup
     * with the other.
     */
    public String dirsir_track = "dirsir_track";
    public String dirsir_visback = "dirsir_visback";
    public String dirsir_workOrder = "dirsir_workOrder";
    public String dirsir_classify = "dirsir_classify";
    public String dirsir_clearstyle = "dirsir_clearstyle";
    /**
     * Likewise, dirsir_infoCollect and core16_infoCollect differ only by prefix and give two
     * separate keys.
     */
    public String dirsir_infoCollect = "dirsir_infoCollect";
    public String dirsir_discount = "dirsir_discount";
    /**
     * Adding a key means adding one more field in this pattern. Nothing else in the class lists or
     * counts the keys, so no other line has to change.
     */
    public String dirsir_alt = "dirsir_alt";


}
