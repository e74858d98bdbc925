/*
 * Holds string keys, grouped by a lowercase prefix in each value such as cc_, oc_, pc_, so_, cs_,
 * blog_ and forum_, so that other code can refer to a key by field name instead of repeating the
 * literal. Every field is public static final and set from a string literal, which makes each one
 * a compile-time constant that Java copies into any class that reads it, so changing a value means
 * recompiling those classes too. The class keeps no instance state and needs no call order. A
 * value can differ from what its field name spells, so go by the value.
 */
package cn.jalsavel.constant;

/**
 * Declares no constructor, so Java supplies a public no-argument one, but every member is static
 * and is reached through the class name.
 */
public class UrlConstant {

	/**
	 * Both server-address values end in _url; only the file variant adds _file, and the value of
	 * SERVER_ADDR_BLOG does not mention blog at all.
	 */
	public static final String SERVER_ADDR_FILE = "serveraddress_file_url";
	public static final String SERVER_ADDR_BLOG = "serveraddress_url";
	public static final String CS_CUSTOMER_ERRORLOG = "cs_cus_errorlog";
	/**
	 * PC_ values shorten the topic to two letters (ci, ar, aa), so PC_STATUSRESPONSE_SAVE holds
	 * pc_aa_save rather than anything built from its field name.
	 */
	public static final String PC_CUSINFO_UPDATE = "pc_ci_update";
	public static final String PC_CUSINFO_SIGNATURE = "pc_ci_signature";
	public static final String PC_AUTORESPONSE_DEATIL = "pc_ar_detail";
	public static final String PC_AUTORESPONSE_UPDATE = "pc_ar_update";
	public static final String PC_STATUSRESPONSE_SAVE = "pc_aa_save";
	/**
	 * These reuse the ar topic code from the PC_AUTORESPONSE keys but with cc_, so pc_ar_update
	 * and cc_ar_update are separate keys.
	 */
	public static final String CC_AUTORESPONSE_LOAD = "cc_ar_load";
	public static final String CC_AUTORESPONSE_UPDATE = "cc_ar_update";
	public static final String CC_AUTORESPONSE_APPLY = "cc_ar_apply";
	public static final String CC_AUTORESPONSE_DEFAULT = "cc_ar_default";
	public static final String CC_ROBOTCFG_LOAD = "cc_ro_load";
	public static final String CC_ROBOTCFG_UPDATE = "cc_ro_update";
	public static final String CC_ROBOTCFG_DEFAULT = "cc_ro_default";
	/**
	 * Knowledge-type values use cc_not_ while the robot-knowledge values below use cc_no_, so the
	 * extra t is all that keeps cc_not_add apart from cc_no_add.
	 */
	public static final String CC_KNOWTYPE_LOAD = "cc_not_load";
	public static final String CC_KNOWTYPE_ADD = "cc_not_add";
	public static final String CC_KNOWTYPE_ADDO = "cc_not_addo";
	public static final String CC_KNOWTYPE_UPDATE = "cc_not_update";
	public static final String CC_KNOWTYPE_DELETE = "cc_not_delete";
	public static final String CC_KNOWTYPE_MOVE = "cc_not_move";
	public static final String CC_ROBOTKNOW_QUERY = "cc_no_query";
	public static final String CC_ROBOTKNOW_ADD = "cc_no_add";
	public static final String CC_ROBOTKNOW_UPDATE = "cc_no_update";
	/**
	 * The _short keys, here and in CC_COLANG_UPDATE_SHORT, append _short to the matching update
	 * key, giving cc_no_update_short beside cc_no_update.
	 */
	public static final String CC_ROBOTKNOW_UPDATE_SHORT = "cc_no_update_short";
	public static final String CC_ROBOTKNOW_DELETE = "cc_no_delete";
	public static final String CC_ROBOTKNOW_MOVE = "cc_no_move";
	public static final String CC_ROBOTKNOW_VERSION = "cc_no_ver";
	public static final String CC_ROBOTKNOW_IMPORT = "cc_no_import";
	public static final String CC_ROBOTKNOW_EXPORT = "cc_no_export";
	/**
	 * The templet keys share a base value and add _tw or _en; the colang templet keys below follow
	 * the same pattern on cc_cl_templet.
	 */
	public static final String CC_ROBOTKNOW_TEMPLET = "cc_no_templet";
	public static final String CC_ROBOTKNOW_TEMPLET_TW = "cc_no_templet_tw";
	public static final String CC_ROBOTKNOW_TEMPLET_EN = "cc_no_templet_en";
	/**
	 * This group puts an n before each action (nload, nadd), and CC_LANTYPE_CLEARALL keeps mixed
	 * case in cc_lt_clearAll, so that key has to be written with exactly this casing wherever it
	 * is compared.
	 */
	public static final String CC_LANTYPE_NLOAD = "cc_lt_nload";
	public static final String CC_LANTYPE_NADD = "cc_lt_nadd";
	public static final String CC_LANTYPE_NUPDATE = "cc_lt_nupdate";
	public static final String CC_LANTYPE_NDELETE = "cc_lt_ndelete";
	public static final String CC_LANTYPE_NMOVE = "cc_lt_nmove";
	public static final String CC_LANTYPE_CLEARALL = "cc_lt_clearAll";
	public static final String CC_COLANG_SUGGEST = "cc_cl_suggest";
	public static final String CC_COLANG_SENDLOG = "cc_cl_sendlog";
	public static final String CC_COLANG_LOAD = "cc_cl_load";
	public static final String CC_COLANG_LOADBC = "cc_cl_loadBC";
	public static final String CC_COLANG_ADD = "cc_cl_add";
	public static final String CC_COLANG_UPDATE = "cc_cl_update";
	public static final String CC_COLANG_UPDATE_SHORT = "cc_cl_update_short";
	public static final String CC_COLANG_DELETE = "cc_cl_delete";
	public static final String CC_COLANG_MOVE = "cc_cl_move";
	public static final String CC_COLANG_IMPORT = "cc_cl_import";
	public static final String CC_COLANG_EXPORT = "cc_cl_export";
	public static final String CC_COLANG_NIMPORT = "cc_cl_nimport";
	public static final String CC_COLANG_NEXPORT = "cc_cl_nexport";
	public static final String CC_COLANG_TEMPLET = "cc_cl_templet";
	public static final String CC_COLANG_TEMPLET_TW = "cc_cl_templet_tw";
	public static final String CC_COLANG_TEMPLET_EN = "cc_cl_templet_en";
	public static final String CC_COLANG_REDOWN = "cc_cl_redown";
	/**
	 * The ZIP form adds _z to the base value, turning cc_cl_redown into cc_cl_redown_z.
	 */
	public static final String CC_COLANG_REDOWN_ZIP = "cc_cl_redown_z";
	/**
	 * The value is cc_cl_nredown, taking the n-before-action form of cc_cl_nimport and
	 * cc_cl_nexport rather than anything from the field name.
	 */
	public static final String CC_COLANG_REDOWN2015 = "cc_cl_nredown";
	public static final String CC_DIALOGQUA_SAVE = "cc_dq_save";
	public static final String CC_DIALOGQUA_DEFAULT = "cc_dq_default";
	public static final String CC_DIALOGQUA_COMPID = "cc_dq_compid";
	public static final String PC_BACKUP_UPLOAD = "pc_ba_upload";
	public static final String PC_BACKUP_DOWNLOAD = "pc_ba_download";
	/**
	 * Visitor-info keys come in plain, _new and 2 forms, and the _new and 2 forms each have a _z
	 * twin, giving five distinct so_vi_ values.
	 */
	public static final String SO_VISITOR_INFO = "so_vi_info";
	public static final String SO_VISITOR_INFO_NEW = "so_vi_info_new";
	public static final String SO_VISITOR_INFO_NEW_ZIP = "so_vi_info_new_z";
	public static final String SO_VISITOR_INFO2 = "so_vi_info2";
	public static final String SO_VISITOR_INFO2_ZIP = "so_vi_info2_z";
	public static final String TANS_SAME_LOAD = "ta_sa_load";
	public static final String TANS_SAME_SELECT = "ta_sa_select";
	public static final String TANS_SAME_DO = "ta_sa_do";
	public static final String OC_CCOMP_LOAD = "oc_cc_load";
	public static final String OC_CCOMP_ADD = "oc_cc_add";
	public static final String OC_CCOMP_UPDATE = "oc_cc_update";
	public static final String OC_CCOMP_DELETE = "oc_cc_delete";
	public static final String OC_CCOMP_TRANSFER = "oc_cc_transfer";
	/**
	 * Although it sits among the OC_ keys, this value shares the ta_ prefix with the TANS_SAME
	 * keys above.
	 */
	public static final String TANS_DISS_DO = "ta_di_do";
	public static final String OC_VC_SENDVOICE = "oc_vc_sendvoice";
	public static final String OC_VC_SENDFILE = "oc_vc_sendfile";
	public static final String OC_VC_SENDIMG = "oc_vc_sendimg";
	public static final String OC_VC_PUSHURL = "oc_vc_pushurl";
	public static final String OC_LEAVEWORD_QUERY = "oc_lw_query";
	public static final String OC_LEAVEWORD_LIST = "oc_lw_list";
	public static final String OC_LEAVEWORD_DELETE = "oc_lw_delete";
	public static final String OC_LEAVEWORD_DETAIL = "oc_lw_detail";
	public static final String OC_LEAVEWORD_DEAL = "oc_lw_deal";
	public static final String OC_LEAVEWORD_EMAIL = "oc_lw_email";
	public static final String OC_LEAVEWORD_QUERYFILTERCFG = "oc_lw_queryFilterCfg";
	public static final String OC_LEAVEWORD_SAVEFILTERCFG = "oc_lw_saveFilterCfg";
	/**
	 * Although named GC_GC_, these values start with cc_gc_, the same prefix CC_GC_ICONS uses
	 * further down, so both groups share one value space.
	 */
	public static final String GC_GC_LIST = "cc_gc_list";
	public static final String GC_GC_PREVIEW_JUMP = "cc_gc_preview_jump";
	public static final String GC_GC_PREVIEW = "cc_gc_preview";
	public static final String GC_GC_LOCK = "cc_gc_lock";
	public static final String GC_GC_UNLOCK = "cc_gc_unlock";
	public static final String GC_GC_DELETE = "cc_gc_delete";
	/**
	 * The default and detail keys both extend cc_gc_load_ instead of following the plain cc_gc_
	 * plus action form of their neighbours.
	 */
	public static final String GC_GC_DEFAULT = "cc_gc_load_default";
	public static final String GC_GC_DETAIL = "cc_gc_load_detail";
	public static final String GC_GC_ADD = "cc_gc_add";
	public static final String GC_GC_UPDATE = "cc_gc_update";
	/**
	 * Visitor-record values drop the two-letter prefix and start with down_vi_re or query_vi_re,
	 * with the ZIP form adding _z as elsewhere.
	 */
	public static final String DOWN_VISITOR_RECORD = "down_vi_re";
	public static final String DOWN_VISITOR_RECORD_ZIP = "down_vi_re_z";
	public static final String QUERY_VISITOR_RECORD = "query_vi_re";
	public static final String OC_HIS_DIALOGRECORD = "oc_his_dialogrecord";
	public static final String OC_HIS_TRACKRECORD = "oc_his_trackrecord";
	public static final String OC_HIS_VISITORINFO = "oc_his_visitorinfo";
	public static final String OC_HIS_LASTVISITORS = "oc_his_lastvisitors";
	public static final String OC_HIS_LASTVISITORSOVERLIST = "oc_his_lastvisitorsoverlist";
	/**
	 * The value folds the CSERROR_IPSOURCE part of the field name into the single code ceis under
	 * the gm_ prefix.
	 */
	public static final String GM_CSERROR_IPSOURCE_ADD = "gm_ceis_add";
	
	public static final String OC_APPOINT_UPDATE="oc_appoint_update";
	public static final String OC_APPOINT_ADD="oc_appoint_add";
	public static final String OC_APPOINT_DELETE="oc_appoint_delete";
	public static final String OC_APPOINT_QUERY="oc_appoint_query";
	public static final String OC_APPOINT_APPRECORDS="oc_appoint_appres";
	public static final String OC_OCCONTACT_ADD = "oc_occontact_add";          //add contact
	public static final String OC_OCCONTACT_UPDATE = "oc_occontact_update";    //modify contact
	public static final String OC_OCCONTACT_DELETE = "oc_occontact_delete";    //delete contact
	public static final String OC_OCCONTACT_QUERY = "oc_occontact_query";      //query contacts
	public static final String CS_UPDATE="cs_update";
	public static final String CS_SYNDL_CHECK = "cs_syndl_check";
	public static final String CS_SYNDL_CHECK2 = "cs_syndl_check2";
	public static final String CS_SYNDL_DOWN = "cs_syndl_down";
	/**
	 * The download key has _wx and _sdk variants built by suffix, and CS_CHECK_LOGINCODE below
	 * shortens its value to cs_check_lc.
	 */
	public static final String CS_SYNDL_DOWN_WX = "cs_syndl_down_wx";
	public static final String CS_SYNDL_DOWN_SDK = "cs_syndl_down_sdk";
	public static final String CS_CHECK_LOGINCODE = "cs_check_lc";
	public static final String CS_UPDATEVERSION = "cs_updateversion";
	public static final String CS_UPDATEBLOG = "cs_updateblog";
	public static final String CS_UPDATEFORUM = "cs_updateforum";
	public static final String CS_UPDATEWEIBO = "cs_updateweibo";
	public static final String SS_NEWSA = "ss_newsa";
	/**
	 * Shield values use the sv topic, and CC_SHIELD_QUERY_VISITORINFO keeps visitorInfo in mixed
	 * case.
	 */
	public static final String CC_SHIELD_ADD = "cc_sv_add";
	public static final String CC_SHIELD_QUERY = "cc_sv_query";
	public static final String CC_SHIELD_DELETE = "cc_sv_delete";
	public static final String CC_SHIELD_DELETE_EXPIRE = "cc_sv_delete_expire";
	public static final String CC_SHIELD_QUERY_VISITORINFO="cc_sv_query_visitorInfo";
	public static final String OC_VISITOR_TRANSFER="";
	public static final String OC_VISCARD_SAVE = "oc_viscard_save";
	public static final String OC_VISCARD_UPDATE = "oc_viscard_update";
	public static final String OC_VISCARD_DETAIL = "oc_viscard_detail";
	public static final String OC_VISCARD_QUERY = "oc_viscard_query";
	public static final String OC_VISCARD_DELETE = "oc_viscard_delete";
	public static final String OC_LEAVEWORD_PEND = "oc_lw_pend";
	public static final String OC_LEAVEWORD_NEWS = "oc_lw_news";
	public static final String OC_HIS_OTHER = "oc_his_other";
	/**
	 * History ZIP keys are spelled two ways: OC_HIS_OTHERZIP appends _z, while
	 * OC_HIS_ZIP_QUERYINFO and OC_HIS_ZIP_QUERYRECORD insert z after oc_his_, giving oc_his_z_qi
	 * and oc_his_z_qr.
	 */
	public static final String OC_HIS_OTHERZIP = "oc_his_other_z";
	public static final String OC_HIS_OTHER_NEW = "oc_his_other_new";
	public static final String OC_HIS_DOWNINFO = "oc_his_down";
	public static final String OC_HIS_DOWNRECORD = "oc_his_downrecord";
	public static final String OC_HIS_QUERYINFO = "oc_his_qi";
	public static final String OC_HIS_QUERYINFO2014 = "oc_his_qi2014";
	public static final String OC_HIS_ZIP_QUERYINFO = "oc_his_z_qi";
	public static final String OC_HIS_QUERYRECORD = "oc_his_qr";
	public static final String OC_HIS_ZIP_QUERYRECORD = "oc_his_z_qr";
	/**
	 * The by-endtertime pair shortens to qibe and qrbe, mirroring qi and qr for the info and
	 * record queries.
	 */
	public static final String OC_HIS_QUERYINFOBYENDTERTIME = "oc_his_qibe";
	public static final String OC_HIS_QUERYRECORDBYENDTERTIME = "oc_his_qrbe";
	public static final String OC_HIS_QUERYINFOCROSSCONVERT = "oc_his_qicc";
	public static final String OC_HIS_QUERY_VCARD = "oc_his_qcard";
	/**
	 * Unlike the other OC_HIS_ZIP_ fields, this value ends in _z (oc_his_qcard_z) rather than
	 * inserting z after oc_his_.
	 */
	public static final String OC_HIS_ZIP_QUERY_VCARD = "oc_his_qcard_z";
	
	public static final String OC_HIS_QUERY_STATUS = "oc_his_qstatus";
	public static final String OC_HIS_QUERY_GRADES = "oc_his_qgrades";

	public static final String OC_HIS_DELETE = "oc_his_delete";
	/**
	 * Both values keep mixed case (deleteVisitor, getVisitorCards) and have to be matched with
	 * exactly that casing.
	 */
	public static final String OC_HIS_DELETEVISITOR="oc_his_deleteVisitor";
	public static final String OC_HIS_GETVISITORCARDS="oc_his_getVisitorCards";
	public static final String CC_SFKEYWORD_QUERY = "cc_sf_query";
	public static final String CC_SFKEYWORD_ADD = "cc_sf_add";
	public static final String CC_SFKEYWORD_UPDATE = "cc_sf_update";
	public static final String CC_SFKEYWORD_DELETE = "cc_sf_delete";
	public static final String CC_SFKEYWORD_LEADIN = "cc_sf_leadin";
	public static final String CC_SFKEYWORD_TEMPLET = "cc_sf_templet";
	
	public static final String CC_SFPARAM_QUERY = "cc_sfparam_query";
	public static final String CC_SFPARAM_SAVE = "cc_sfparam_save";
	
	public static final String CC_SFWHITE_QUERY = "cc_sfwhite_query";
	/**
	 * Although named CC_SFPARAM_, these three hold cc_sfwhite_ values and sit with
	 * CC_SFWHITE_QUERY; the cc_sfparam_ group itself has only query and save.
	 */
	public static final String CC_SFPARAM_ADD = "cc_sfwhite_add";
	public static final String CC_SFPARAM_UPDATE = "cc_sfwhite_update";
	public static final String CC_SFPARAM_DELETE = "cc_sfwhite_delete";
	/**
	 * The CC_SFBLACK group has ten keys, all under cc_sfblack_.
	 */
	public static final String CC_SFBLACK_QUERY = "cc_sfblack_query";
	public static final String CC_SFBLACK_REMOVE = "cc_sfblack_remove";
	public static final String CC_SFBLACK_ADD = "cc_sfblack_add";
	public static final String CC_SFBLACK_UPDATE = "cc_sfblack_update";
	public static final String CC_SFBLACK_MALICIOUS = "cc_sfblack_malicious";
	public static final String CC_SFBLACK_CHECKMALICIOUS="cc_sfblack_checkmalicious";
	public static final String CC_SFBLACK_ATTACK="cc_sfblack_attack";
	public static final String CC_SFBLACK_STATISTICS="cc_sfblack_statistics";
	public static final String CC_SFBLACK_SFHISTORY="cc_sfblack_sfhistory";
	public static final String CC_SFBLACK_QUERYPROVINCE="cc_sfblack_queryprovince";
	
	public static final String MC_INDEX = "mc_index";
	//节日皮肤图标
	public static final String CC_GC_ICONS = "cc_gc_icons";
	//表情
	public static final String BS_EMOTE_PATH = "bs_emote_path";
	//定制化图片
	public static final String CS_DEFINEDIMG_UPLOAD = "cs_di_upload";
	/**
	 * Download and delete share cs_di_ with the upload key above and differ only by action.
	 */
	public static final String CS_DEFINEDIMG_DOWNLOAD = "cs_di_download";
	public static final String CS_DEFINEDIMG_DELETE = "cs_di_delete";
	//获取关键词
	public static final String CS_GET_KEYWORD = "cs_get_keyword";
	//跳转CRM地址
	public static final String CFS_CRM_URL = "cfs_crm_index";
	//启动统计地址
	public static final String CFS_STATISTICS_URL = "cfs_statistics_index";
	/**
	 * From here on most values drop the two-letter prefix and spell the name in lowercase words,
	 * such as tel_message or base_float_icon.
	 */
	public static final String TEL_MESSAGE = "tel_message";
	public static final String TEL_PHONE = "tel_phone";
	public static final String GIVE_ADVICE = "give_advice";
	public static final String ONLINE_HELP = "online_help";
	public static final String KS_NOTICE = "ks_notice";
	public static final String CHAT_COMM_ERROR = "chat_comm_error";
	public static final String BASE_FLOAT_ICON = "base_float_icon";
	public static final String BASE_FIXED_ICON = "base_fixed_icon";
	public static final String BASE_WORD_LINK = "base_word_link";
	public static final String BASE_GROUP1 = "base_group1";
	public static final String BASE_GROUP2 = "base_group2";
	public static final String BASE_INVITE = "base_invite";
	public static final String BASE_LINK_ADDRESS = "base_link_address";
	public static final String BASE_EMAIL_ICON = "base_email_icon";
	
	/**
	 * Group1 keys split into img and color sets, each with onlygroup, onlycustomer and both
	 * variants, and bottom_button stands apart.
	 */
	public static final String GROUP_GROUP1_BOTTOM_BUTTON="group_group1_bottom_button";
	public static final String GROUP_GROUP1_IMG_ONLYGROUP="group_group1_img_onlygroup";
	public static final String GROUP_GROUP1_IMG_ONLYCUSTOMER="group_group1_img_onlycustomer";
	public static final String GROUP_GROUP1_IMG_BOTH="group_group1_img_both";
	public static final String GROUP_GROUP1_COLOR_ONLYGROUP="group_group1_color_onlygroup";
	public static final String GROUP_GROUP1_COLOR_ONLYCUSTOMER="group_group1_color_onlycustomer";
	public static final String GROUP_GROUP1_COLOR_BOTH="group_group1_color_both";
	
	/**
	 * Group2 has the same three variants as group1 plus custom, but no img or color level.
	 */
	public static final String GROUP_GROUP2_CUSTOM="group_group2_custom";
	public static final String GROUP_GROUP2_ONLYGROUP="group_group2_onlygroup";
	public static final String GROUP_GROUP2_ONLYCUSTOMER="group_group2_onlycustomer";
	public static final String GROUP_GROUP2_BOTH="group_group2_both";

	public static final String INVITE_STYLESET_DEFAULT = "invite_styleset_default";
	public static final String INVITE_STYLESET_CUSTOM = "invite_styleset_custom";

	/**
	 * These lack the base_ prefix, so they are keys separate from BASE_LINK_ADDRESS and
	 * BASE_EMAIL_ICON.
	 */
	public static final String LINK_ADDRESS="link_address";
	public static final String EMAIL_ICON="email_icon";

	public static final String ADSET_ADPHOTO = "adset_adphoto";

	public static final String BLOG_QUERYBLOG = "blog_queryblog";
	public static final String BLOG_QUERYCLOUMN = "blog_querycloumn";
	public static final String BLOG_QUERYCLOUMNMAP = "blog_querycloumnmap";
	public static final String BLOG_QUERYTEMPLATE = "blog_querytemplate";
	public static final String BLOG_QUERYURL = "blog_queryurl";
	public static final String BLOG_SAVEURLS = "blog_saveurls";
	public static final String BLOG_ADDLOG = "blog_addlog";

	/**
	 * The forum group repeats blog's cloumn, cloumnmap, template, url and addlog keys, adds sort,
	 * forum and module queries, and has no counterpart to BLOG_SAVEURLS.
	 */
	public static final String FORUM_QUERYSORT = "forum_querysort";
	public static final String FORUM_QUERYFORUM = "forum_queryforum";
	public static final String FORUM_QUERYMODULE = "forum_querymodule";
	public static final String FORUM_QUERYCLOUMN = "forum_querycloumn";
	public static final String FORUM_QUERYCLOUMNMAP = "forum_querycloumnmap";
	public static final String FORUM_QUERYTEMPLATE = "forum_querytemplate";
	public static final String FORUM_QUERYURL = "forum_queryurl";
	public static final String FORUM_ADDLOG = "forum_addlog";
	//管理端快捷回复
	public static final String OC_HDHISDB_TEMPLET = "oc_hdhisdb_templet";

}
