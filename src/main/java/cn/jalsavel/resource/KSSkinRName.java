/*
 * Holds one public String per skin resource key, each set to its own field name, and hands out one
 * shared instance through getInstance. The values have the shape of the keys
 * SWTResourceManager.parseRNode puts in its map: group id, then "_", then child id. So a value can
 * be passed to lookups such as getColor(String), getSkinColor, getImage(String) or drawImage. The
 * fields are public and not final, so a reassignment is seen by every holder of the shared
 * instance.
 */
package cn.jalsavel.resource;

/**
 * Each value is its own field name, in the form group id, underscore, child id, e.g.
 * "mainColor_frame1". This matches keys built from an XML group id and a child id joined by "_".
 */
public class KSSkinRName {
	
	/**
	 * Created once when the class loads. getInstance always returns this same object.
	 */
	private static KSSkinRName skinR = new KSSkinRName();
	
	//xml文件节点ID名称
	public String mainColor_frame1      = "mainColor_frame1";			//主框架窗口边框颜色【子节点都属于主框架面板】
	/**
	 * Keys are case-sensitive HashMap keys, so the text after the underscore must match the child
	 * id in the XML exactly.
	 */
	public String mainColor_frame2      = "mainColor_frame2";			//主框架窗口边框颜色2【子节点都属于主框架面板】
	public String mainColor_sashForm    = "mainColor_sashForm";			//拖动条底色
	public String mainColor_innerFrame1 = "mainColor_innerFrame1";		//中间区域边框底色
	public String mainColor_innerFrame2 = "mainColor_innerFrame2";		//中间区域边框底色2
	/**
	 * When getColor(String) resolves a key like this, a stored value that is not seven characters
	 * starting with "#" gives black rather than an error.
	 */
	public String mainColor_service     = "mainColor_service";
	public String mainColor_coreLine    = "mainColor_coreLine";			//设置中心分割线颜色
	
	public String myColor_status        = "myColor_status";
	public String myColor_sign          = "myColor_sign";
	
	public String dvlisColor_adccb      = "dvlisColor_adccb";			//客户信息面板-边框1色
	public String dvlisColor_adcsub     = "dvlisColor_adcsub";			//客户信息面板-边框2色
	public String dvlisColor_adsnmy     = "dvlisColor_adsnmy";			//客户信息面板-小眼睛的颜色
	public String dvlisColor_adsnco     = "dvlisColor_adsnco";			//客户信息面板-内容
	public String dvlisColor_adlvbs     = "dvlisColor_adlvbs";			//客户信息面板-边框阴影1
	public String dvlisColor_adlvbd     = "dvlisColor_adlvbd";			//客户信息面板-边框阴影2
	public String dvlisColor_adscb      = "dvlisColor_adscb";			//客户信息面板-选中背景
	public String dvlisColor_adrbc      = "dvlisColor_adrbc";			//客户信息面板-来源背景
	
	public String shColor_aclbge        = "shColor_aclbge";				//常用语面板-间隔边框色
	public String shColor_wordBarBg     = "shColor_wordBarBg";			//常用语面板-顶部栏背景色
	
	public String system_frame   = "system_frame";    //全局边框颜色
	public String system_topFback= "system_topFback"; //顶部渐变--From
	public String system_topBback= "system_topBback"; //顶部渐变--To
	public String system_line    = "system_line";     //边线颜色
	public String system_btomFback = "system_btomFback";  //底部渐变--From
	public String system_btomBback = "system_btomBback";  //底部渐变--To
	
	/**
	 * Image keys store a path that getImage(String) appends to the working directory, so a stored
	 * "/skin/a.png" is read from the working directory plus "/skin/a.png".
	 */
	public String mainImg_mainbg      = "mainImg_mainbg";          //主界面背景
	public String mainImg_centerBar   = "mainImg_centerBar";       //中间栏目背景图
	public String mainImg_systemCls   = "mainImg_systemCls";       //系统菜单右键
	public String mainImg_coresl      = "mainImg_coresl";          //设置中心背景图
	
	public String message_mBack       = "message_mBack";           //发送消息区域图片
	public String message_mSel        = "message_mSel";            //发送消息区域按钮-常闪
	public String message_mBtnbg      = "message_mBtnbg";          //发送消息区域按钮背景
	public String message_sendBtn     = "message_sendBtn";             //发送按钮背景图
	
	public String dvListImg_dvListSel = "dvListImg_dvListSel";     //客户列表栏目图标-闪动
	
	public String shImg_shortcutSel   = "shImg_shortcutSel";       //快捷操作快捷键闪动背景
	public String shImg_wordbg        = "shImg_wordbg";
	public String shImg_wordrobt      = "shImg_wordrobt";
	
	/**
	 * The prefix before the underscore is the group id, so micro_messagebg and the microColor_
	 * keys below come from two different XML groups.
	 */
	public String micro_messagebg     = "micro_messagebg";         //消息面板背景
	public String microColor_infoBG   = "microColor_infoBG";       //消息面板发送内容背景
	public String microColor_borderLine1 = "microColor_borderLine1";  //消息面板分割线(灰色)
	public String microColor_borderLine2 = "microColor_borderLine2";  //消息面板分割线(白色)

	//设置中心功能按钮图标
	public String core16_firmInfo        = "core16_firmInfo";
	/**
	 * Each core16_ value resolves only if the loaded XML has a group with id core16 whose child
	 * has the matching id; for example, core16_siteManage needs child id siteManage.
	 */
	public String core16_siteManage      = "core16_siteManage";
	public String core16_serviceManage   = "core16_serviceManage";
	public String core16_loginLimit      = "core16_loginLimit";
	public String core16_invitLmit       = "core16_invitLmit";
	public String core16_accountSecurity = "core16_accountSecurity";
	public String core16_monitoring      = "core16_monitoring";
	public String core16_mcAuto          = "core16_mcAuto";
	public String core16_pcAuto          = "core16_pcAuto";
	/**
	 * Capitals count here: core16_Ukey and core16_Sensitive need child ids "Ukey" and "Sensitive"
	 * spelled with those capitals.
	 */
	public String core16_Ukey            = "core16_Ukey";
	public String core16_generateCode    = "core16_generateCode";
	public String core16_chatWindow      = "core16_chatWindow";
	public String core16_allocations     = "core16_allocations";
	public String core16_wisdom          = "core16_wisdom";
	public String core16_harassment      = "core16_harassment";
	public String core16_autoreply       = "core16_autoreply";
	public String core16_infoCollect     = "core16_infoCollect";
	public String core16_cardDeploy      = "core16_cardDeploy";
	public String core16_rootManage      = "core16_rootManage";
	public String core16_blockList       = "core16_blockList";
	public String core16_customer        = "core16_customer";
	public String core16_webTitle        = "core16_webTitle";
	public String core16_ipamend         = "core16_ipamend";
	public String core16_sdkset          = "core16_sdkset";
	public String core16_Sensitive       = "core16_Sensitive";
	public String core16_SearchWord      = "core16_SearchWord";
	public String core16_setdialogue     = "core16_setdialogue";
	public String core16_IphonError      = "core16_IphonError";
	public String core16_screening       = "core16_screening";
	public String core16_weibo           = "core16_weibo";
	public String core16_customSource    = "core16_customSource";
	
	/**
	 * Returns the object built when the class loads, so every caller shares the same field values
	 * and nothing is created here.
	 */
	public static KSSkinRName getInstance(){
		return skinR;
	};

}
