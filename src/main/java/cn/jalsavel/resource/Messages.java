/*
 * Supplies the program's interface text in one language, picked when the class loads. The static
 * block reads the LANGUAGE setting, builds a bundle name from it, and has Eclipse NLS copy each
 * property into the public static String field of the same name. Callers read the fields directly,
 * or name a field at runtime through one of three reflective helpers that differ only in their
 * fallback. getErrString adds the "err_" prefix and a bracketed code, getLanguageString maps "360"
 * by hand and returns the name itself on a miss, and getLanguageNullString returns "".
 */
package cn.jalsavel.resource;

import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;

import org.eclipse.osgi.util.NLS;

/**
 * Every user-facing string is a public static field, and NLS fills each one from the properties
 * bundle by matching the field name to a key. Declaration order does not matter, because the name
 * is the only link. Renaming a field cuts it off from its key. It also changes what the reflective
 * lookups in getErrString and getLanguageString find, and the compiler does not catch either.
 */
public class Messages extends NLS {
    /**
     * Set once in the static initializer, before initializeMessages reads it. With the default
     * language it ends up as "i18n.i18n_zh_CN".
     */
    private static String BUNDLE_NAME;

    /**
     * The first read of this field, or of any other member of Messages, runs the static block
     * before the value comes back, so callers see text that is already loaded. The one exception
     * is a read made inside that block before initializeMessages returns. NLS matches names
     * exactly, case included. A properties key written as DL_RECENTVISITORS_NOADD_DESC would not
     * fill this field, and getLanguageString needs the same lower-case spelling to reach it.
     */
    public static String dl_recentvisitors_noadd_desc;

    public static String versions_newest;

    public static String word_derive;

    public static String visitor_time_first;

    public static String micro_welcome;

    public static String bar_filter_selsource;

    /**
     * Fields prefixed "err_" are reached by name through getErrString; for example,
     * getErrString("1111") reads this one. Removing or renaming such a field still compiles. The
     * call then just returns the bare code with no text.
     */
    public static String err_1111;

    /**
     * getErrString("1110") reads this field and returns its text with "[1110]" appended. The run
     * is declared from 1111 downward, but the lookup never depends on position. A new code can be
     * declared anywhere in the class, as long as the field name and the bundle key are spelled
     * alike.
     */
    public static String err_1110;

    public static String industrial_setwebprompt;

    public static String code_popupdegre;

    public static String msg_content_track_enter;

    public static String fu_followup_add;

    public static String base_pwd;

    public static String ok_save_title;

    public static String err_1109;

    public static String base_hidden;

    public static String visitor_system_browser;

    public static String popup_newcompanynews;

    public static String err_1108;

    public static String err_1107;

    /**
     * This run skips 1106. getErrString("1106") finds no field and returns just "1106".
     */
    public static String err_1105;

    public static String err_1104;

    public static String err_1103;

    public static String err_1102;

    public static String err_1101;

    /**
     * Lowest code of the 1100 run. getErrString("1099") builds "err_1099", finds no such field and
     * returns "1099" with no text. getErrString("1112") likewise returns "1112", because err_1111
     * is the highest field in this run.
     */
    public static String err_1100;

    public static String versions_renewremind;

    public static String service_branchname;

    public static String leaveword_type_freephone;

    public static String rk_knowledgebaseti;

    public static String system_alert_message;

    public static String base_allsel;

    public static String industrial_renew;

    public static String report_type_usemiss;

    public static String code_firststep;

    public static String code_frpfgoda;

    public static String visitor_system_displaycolor;

    public static String base_extension;

    public static String code_group_tips;

    public static String chat_visitodata;

    public static String code_stylename;

    public static String price_level;

    public static String industrial_obtainprompt;

    public static String code_siteabbreviation;

    public static String code_selecticon;

    public static String base_messagereminder;

    public static String main_show;

    public static String service_selgroupmember;

    public static String card_lookcard;

    public static String base_pageshow;

    public static String ar_nowait1_enable;

    public static String invite_main_topic2;

    /**
     * The pair ends at 2, and there is no topic0 or topic3. A caller that builds
     * "invite_main_topic" + n gets text for n equal to 1 or 2. For any other n, getLanguageString
     * logs the miss and returns the built name, for example "invite_main_topic3". Reading
     * invite_main_win_topic needs its full name, because a numbered name never falls back to it.
     */
    public static String invite_main_topic1;

    public static String ks_anlyse;

    public static String visitor_email;

    /**
     * Seven fields begin with err_gc_: this one, styleoutlimit, cancellock, undel, urlcodename,
     * noinitdata and stylelimit. The lookup does not treat gc as a group. getErrString("gc") finds
     * no err_gc field and returns "gc", while getErrString("gc_noselect") returns this text
     * followed by "[gc_noselect]".
     */
    public static String err_gc_noselect;

    public static String dialog_decline;

    public static String base_endpage;

    public static String message_drecord;

    public static String sound_newmessage;

    public static String visitor_sourcetype_bbs;

    public static String micro_sound;

    public static String fu_followup_content;

    public static String sf_block_keynum;

    public static String bar_dialoglistshakecolor_fontcolor1_title;

    public static String rk_im_typename;

    public static String service_astrictipdesc;

    public static String bar_startusing;

    public static String visitor_system_info;

    public static String versions_restore;

    public static String report_type_bbs;

    /**
     * The prefix here is "error_", not "err_", so getErrString cannot reach this field.
     * getErrString("email") looks for err_email, which does not exist, and returns "email".
     * getErrString("base_email") reaches err_base_email instead. This field can be read only
     * directly or through getLanguageString("error_email").
     */
    public static String error_email;

    public static String ororder_history_journaling;

    public static String micro_ms;

    public static String vistor_treading;

    public static String translate_target;

    public static String dialog_cardset;

    public static String visitor_end_type_customerrefuse;

    public static String versions_ratio;

    public static String base_checkall;

    public static String mysetup_answercodes;

    public static String dialog_directly_desc;

    public static String visitor_name;

    public static String service_allotservice;

    public static String base_nolarge;

    public static String bar_screeningvisitors;

    public static String auto_randomassortment;

    public static String login_versions;

    public static String base_loginname;

    public static String statusbar_netstate_time;

    public static String chat_embeddedscripting;

    /**
     * The helpers match this spelling exactly. getLanguageString("card_fieldnmae") returns this
     * text, and any other spelling matches no field. getLanguageString then returns that other
     * spelling unchanged, and getLanguageNullString returns "". card_fieldtitle is a separate
     * field with its own key.
     */
    public static String card_fieldnmae;

    /**
     * The part after "err_" need not be numeric. getErrString("base_title") resolves to this
     * field.
     */
    public static String err_base_title;

    public static String bar_dc_dblclick_invite_label;

    public static String function_phoneweb;

    public static String leaveword_visiteor;

    public static String base_export_htmlok;

    public static String base_defaultexpression;

    public static String code_colseweb;

    public static String operlog_logtype_cws_chatwin;

    public static String main_opendirectory;

    public static String mysetup_source_site;

    public static String bar_dialoglistshakecolor_fontcolor2_title;

    /**
     * getErrString("ei_ccrec") resolves here and returns the text with "[ei_ccrec]" appended. Its
     * neighbours err_ei_dcrec, err_ei_rec, err_ei_rec_null, err_ei_content and err_ei_title each
     * need their whole suffix in the code passed in. None of them is found from a shorter or
     * longer code.
     */
    public static String err_ei_ccrec;

    public static String main_ksfilelog;

    /**
     * Only getLanguageString("error_time") or direct access reads this field. getErrString("time")
     * looks for err_time, which is not declared, and returns "time". getErrString("base_time")
     * reaches err_base_time, which has its own key and text.
     */
    public static String error_time;

    public static String word_communal;

    public static String msg_content_flitter_ctv;

    public static String message_copyselects;

    public static String setcenter_filter;

    public static String visitor_dialog_iplocation;

    public static String service_strictti;

    public static String email_sendsuccess;

    public static String ororder_doctor;

    public static String pc_code;

    public static String statustype_dialog;

    public static String ororder_prompt_lx;

    public static String industrial_checkicp_exists;

    public static String code_verticaldirection;

    public static String ororder_orederdata;

    public static String visitor_end_type_customerquit;

    public static String market_blog;

    public static String code_invite;

    /**
     * This is a message field, not a bundle choice. The bundle comes only from the LANGUAGE value
     * read in the static block, and that value goes into the resource name unchanged, so its
     * letter case carries through. A setting of "zh_TW" and one of "zh_tw" produce different
     * bundle names, "i18n.i18n_zh_TW" and "i18n.i18n_zh_tw".
     */
    public static String language_zh_tw;

    public static String service_addbranch;

    public static String rk_knowledge;

    public static String code_autodialogue;

    public static String micro_all;

    public static String auto_noserveareait;

    public static String versions_present;

    /**
     * getErrString("gc_styleoutlimit") reads this field. Exact matching keeps it apart from
     * err_gc_stylelimit. The longer code never falls back to the shorter field, and
     * getErrString("gc_stylelimit") never reaches this one.
     */
    public static String err_gc_styleoutlimit;

    public static String main_function;

    public static String versions_estimate;

    public static String ororder_history;

    public static String dialog_refusetran;

    public static String visitor_ip;

    public static String base_backup_ok;

    public static String micro_gname;

    public static String code_perodotrtims;

    public static String dialog_changeover;

    public static String dialog_remove;

    /**
     * getLanguageString("visitor_id") returns this field. getErrString("visitor_id") reads a
     * different field, err_visitor_id, and adds "[visitor_id]". The same code string therefore
     * gives two different texts depending on the helper, and callers must pick the helper that
     * matches the field they mean.
     */
    public static String visitor_id;

    public static String dialog_transfer_otheradd;

    public static String dialog_accepttran_desc;

    public static String code_selmodel;

    public static String service_ipaddress;

    public static String main_exportfilelog;

    /**
     * getErrString("base_url") returns this text plus "[base_url]". No field is named base_url
     * without the prefix. getLanguageString("base_url") therefore logs the miss through
     * PrintInfoUtil and returns "base_url" itself.
     */
    public static String err_base_url;

    public static String chat_cwlwfield;

    public static String code_inviteset_remark2;

    public static String msg_content_track_jump_bbs_s;

    public static String code_closebutton;

    public static String bubble_newtransfer;

    public static String rk_limporttitle;

    public static String micro_tagname;

    public static String visitor_dialog_title;

    public static String micro_minute;

    public static String base_export_filenotfound;

    public static String visitor_name_changetip;

    public static String offline_networking;

    public static String web_webfavorite;

    public static String dl_visitor_inviting;

    public static String statustype_autoanswer;

    public static String base_date;

    public static String auto_freetment;

    public static String versions_lblmin;

    public static String message_send_offline;

    public static String chat_offlineset;

    public static String dialog_transfer_otherti2;

    public static String base_kswarning;

    public static String auto_err_repeate;

    /**
     * getErrString("save") reads this field. It does not read base_save or ok_save, because the
     * helper only looks at names that start with "err_". getLanguageString("save") finds no field
     * named save and hands back "save".
     */
    public static String err_save;

    public static String operlog_logtype_oc_leaveword;

    public static String base_site;

    public static String bar_restorepersonatsettitle;

    public static String chat_visitornumber;

    /**
     * This run covers 7001 to 7005 and nothing else. getErrString("7000") and getErrString("7006")
     * each find no field and return the bare code, while getErrString("7003") returns its text
     * followed by "[7003]".
     */
    public static String err_7005;

    public static String dl_authoritiesprivilege;

    public static String err_7004;

    public static String err_7003;

    public static String err_7002;

    public static String err_7001;

    public static String code_addimagesetti;

    public static String rk_modify;

    public static String code_nowplace;

    public static String ororder_division;

    public static String visitor_sourcetype_link;

    public static String chat_foreignnameset;

    public static String versions_detection;

    public static String error_loadin;

    public static String code_compycode;

    public static String note_totalnumber;

    /**
     * A code may carry underscores of its own. getErrString("net_reconnect") builds
     * "err_net_reconnect" and returns this text followed by "[net_reconnect]". The underscore
     * after "err" is added by the helper, so callers pass the code without it. Passing
     * "_net_reconnect" would build "err__net_reconnect" and miss.
     */
    public static String err_net_reconnect;

    public static String bar_generalsettings;

    public static String dialog_selectsevice;

    public static String dl_branch;

    public static String code_undoce;

    public static String chat_phoneurl;

    public static String code_cusurl;

    public static String base_othercsrecord;

    public static String industrial_dnspodtip;

    public static String code_cnviteedite;

    public static String bar_nickname_tooltip;

    public static String auto_alternateallocating;

    public static String versions_old;

    public static String dialog_tt_server_seed_value;

    public static String base_version_new;

    public static String base_help;

    public static String free_calltipdesc;

    /**
     * The plain warn field has no digit, and there is no warn1. getLanguageString("warn") and
     * getLanguageString("warn2") both resolve, but getLanguageString("warn1") logs the miss and
     * returns "warn1". A caller that numbers these from 1 must map 1 to the unnumbered name
     * itself.
     */
    public static String warn2;

    public static String dialog_refuse;

    public static String micro_cs;

    public static String freephone;

    public static String code_maxcountti;

    public static String base_loadouterror;

    public static String base_nomore;

    public static String micro_trial;

    public static String bar_dialoguefont;

    public static String visitor_find_tip;

    public static String bar_invitedset;

    public static String virsions_downloadagain;

    public static String code_parametersettitl;

    public static String offline_networkingtip;

    public static String err_gc_cancellock;

    public static String spiteclick_action_attack;

    public static String phone_logolink;

    public static String code_offsidesmalladdress;

    public static String vip_oparTime;

    public static String shield_faqcontent2link;

    public static String industrial_dnspodprompt;

    public static String msg_content_invite;

    public static String dl_search_desc;

    public static String popup_todayappoints_desc;

    public static String base_backup;

    public static String code_skin_pink;

    public static String code_adverttitle;

    public static String visitor_dialog_type;

    public static String web_site;

    public static String dl_visitor_myitem;

    public static String vistor_twaiting;

    public static String card_lookcardtitle;

    public static String code_onlineicon;

    public static String service_automode;

    public static String code_invitadvancediconset;

    public static String tray_define;

    public static String chat_favoritetitle;

    public static String bar_dialogleave;

    public static String note_masssend;

    public static String bar_highsetup;

    public static String dl_authoritiespersonnel;

    public static String visitor_sourcetype_blog;

    public static String feedback_onlinecs;

    public static String service_connectway;

    public static String auto_principleti;

    public static String micro_datum;

    public static String versions_arrive;

    public static String feedback_issue_tip;

    /**
     * getErrString cannot reach this field, because that helper always puts an underscore after
     * "err". No code string turns "err_" + code into "errorcode". Only direct access or
     * getLanguageString("errorcode") reads it.
     */
    public static String errorcode;

    public static String favorite;

    public static String ok_option;

    public static String card_checkboxlist;

    public static String chat_visitorsover;

    public static String micro_closed;

    public static String capture_screen_warning;

    public static String dl_thepeople;

    public static String main_result;

    public static String code_modelforce;

    public static String warning_bubble;

    public static String versions_move;

    public static String versions_lblmax;

    public static String code_modelforceti;

    public static String base_desc_messageonline;

    public static String minisite;

    public static String code_localadd;

    public static String phone_mbloglink;

    public static String rk_authorityti;

    public static String operlog_logtype_mc_crmcusttype;

    public static String mysetup_systemtitle;

    public static String base_qopen;

    public static String operlog_logtype_cas_companyinfo;

    public static String email_dcreceiver;

    public static String code_accordfile;

    public static String visitor_notdel;

    public static String visitor_dialogtype_good;

    public static String chat_cwlwdis;

    public static String micro_mtrans;

    public static String market_website;

    /**
     * getErrString("base_expire") returns this text with "[base_expire]" appended. error_expire,
     * declared further down, has a different prefix. getErrString cannot reach it, so the two
     * texts are chosen by helper, not by code.
     */
    public static String err_base_expire;

    public static String base_operate;

    public static String popup_newleaveword;

    public static String service_addserphone;

    public static String ororder_sendsucc;

    public static String visttor_requesttype_curthrough;

    public static String base_nosmall;

    public static String code_atoncetip;

    public static String chat_switchboard;

    public static String rk_imdesc;

    public static String bar_colse;

    /**
     * Lookup by name is case-sensitive. getLanguageString("code_localTip") resolves here, while
     * "code_localtip" matches no field and comes back as the raw name after being logged. The
     * fields code_localonetip through code_localfourtip are spelled in lower case, so a caller
     * that builds these names must keep this one's capital T.
     */
    public static String code_localTip;

    public static String versions_install;

    public static String msgwx_content_transfer_accept;

    public static String base_del_msgtitle;

    public static String micro_customer;

    public static String code_parkeddomains;

    public static String rk_addwording;

    public static String function_product;

    public static String base_adelprompt;

    public static String chat_favoriteenabled;

    public static String code_advicon;

    public static String card_address;

    public static String bubble_newvisitortitle;

    public static String code_threestep;

    public static String word_type;

    public static String message_visitor_write;

    public static String bar_filter_sourcetitle;

    public static String micro_news;

    public static String code_preurl;

    public static String code_thistime;

    public static String base_clear;

    public static String code_styleprompt;

    public static String visttor_requesttype_site;

    public static String micro_posttip;

    public static String spiteclick_serverid;

    public static String word_copy;

    public static String msgwx_content_dissubscribe;

    public static String function_blog;

    public static String statustype_logout_prompt_content;

    public static String code_filelsuc;

    public static String word_word;

    public static String main_derivefile;

    public static String cust_type;

    public static String base_import_ok;

    public static String code_rownumber;

    public static String visitor_send_count;

    public static String versions_rebeco;

    public static String dialog_record_refuse;

    public static String word_templet_download;

    public static String service_setrolename;

    public static String base_confirm;

    public static String micro_norecord;

    public static String dialog_tt_select_server;

    public static String base_norecord;

    public static String card_update;

    public static String code_permalink;

    public static String code_inviteiconti;

    public static String word_addtyperoot;

    /**
     * getErrString("ei_rec") reads this field, and getErrString("ei_rec_null") reads
     * err_ei_rec_null. The shorter code never also matches the longer name, and the longer code
     * never falls back to this one.
     */
    public static String err_ei_rec;

    public static String dl_colleague_desc;

    public static String chat_lockvisitodata;

    public static String industrial_gpsmap;

    public static String code_maxcount;

    /**
     * getErrString("word_record") resolves here and returns the text with "[word_record]". The
     * other err_word_ field, err_word_kjjct, is reached only with its own full suffix.
     */
    public static String err_word_record;

    public static String code_flaotmode;

    public static String msg_content_transfer;

    public static String attack;

    public static String leaveword_editkeyword;

    public static String message_track;

    public static String login_willvoid;

    public static String visitor_system_displaycolorunit;

    public static String code_group_tips_custom_title;

    public static String shield_faqcontent2;

    /**
     * The numbered pair runs 1 to 2 and is declared from 2 down. Each content text has a matching
     * shield_faqtitle1 or shield_faqtitle2, so a caller can build both names from one index n. For
     * n = 3 neither name exists: getLanguageString returns the built names and
     * getLanguageNullString returns "" for both.
     */
    public static String shield_faqcontent1;

    public static String msg_content_direct;

    public static String micro_tag;

    public static String msg_content_invite_timeout;

    public static String report_type_all;

    public static String code_receptionobject;

    public static String language_zh_cn;

    public static String error_errorprompt;

    public static String warn;

    public static String sf_block_wav;

    public static String code_businesslogo;

    public static String chat_servicname;

    public static String err_ea_smtp;

    public static String base_between_num;

    public static String tray_checknewversion;

    public static String code_inlaywindow;

    public static String history_colleaguerecord;

    public static String card_weixin;

    public static String base_newtopdir;

    public static String msgwx_content_transfer_success;

    public static String msg_content_end;

    public static String bubble_newmessagtitle;

    public static String word_filepath;

    public static String code_custommovingicon;

    public static String code_movingauto;

    public static String msg_content_timeout;

    public static String visitor_dialog_iprealitycity;

    public static String word_deletetpe;

    public static String fu_followup_time;

    public static String code_getcode_remake;

    public static String base_find;

    public static String base_operatedescribe;

    public static String code_guiset;

    /**
     * One of five numbered tips, declared from 5 down to 1. A caller that builds "word_eximp_tip"
     * + n gets text for n from 1 to 5. For n = 6, getLanguageString returns "word_eximp_tip6"
     * itself and getLanguageNullString returns "". The rk_eximp_tip family has the same five
     * numbers and no more.
     */
    public static String word_eximp_tip5;

    public static String word_eximp_tip4;

    public static String word_eximp_tip3;

    public static String word_eximp_tip2;

    public static String word_title;

    public static String word_eximp_tip1;

    public static String leaveword_status;

    public static String code_seticonsti;

    public static String code_popuptimeti;

    public static String chat_phonestype;

    public static String code_align_top;

    public static String email_setup;

    public static String base_noloadout;

    public static String bar_nohotkeysdoen;

    public static String base_styleticket;

    public static String code_inviteicon;

    public static String base_desc_liberty;

    public static String error_file_size;

    public static String base_changecontent;

    public static String ororder_temp_tip;

    public static String base_cal;

    public static String setcenter_chatwindow;

    public static String base_signature;

    public static String msg_content_track_jump_friendly;

    public static String note_tip;

    public static String popup_window_newvisitor;

    public static String main_market;

    public static String base_advquery;

    public static String bar_personset;

    public static String base_buyticket;

    public static String bar_filter_time_title;

    public static String auto_choosedepartment;

    public static String micro_unfollow;

    public static String warning_popup;

    public static String about_consloe;

    public static String dialog_talk;

    public static String statusbar_netstate_visitcardnum;

    public static String code_groupicons;

    public static String ar_setwait1;

    public static String visitor_dialogtype_other;

    public static String micro_cancel;

    public static String word_excel_pid;

    public static String rk_searchrecord;

    public static String chat_visitorsmax;

    public static String ororder_currenttime;

    public static String visttor_requesttype_customer;

    public static String bar_noexit;

    public static String rk_edittip_sort;

    public static String bar_chatwindow;

    public static String message_sabetofile;

    public static String history_before7day;

    public static String setcenter_autoreplay;

    public static String base_lock;

    public static String down_fileprompt;

    public static String code_customcode;

    public static String virsions_instdowload;

    public static String ar_nowait2;

    public static String note_send;

    public static String code_noinftp;

    public static String operlog_logtype_cas_companysiteinfo;

    public static String code_clearfile;

    public static String visitor_access_repeat;

    public static String robot_enabled;

    public static String mysetup_autoanswerdetailtitle;

    public static String industrial_scope;

    public static String dl_monitor_descti;

    public static String code_addilogo;

    /**
     * The family has an unnumbered member, code_rebecochishu, plus 1 to 3. Building
     * "code_rebecochishu" + 0 gives a name with no field: getLanguageString returns
     * "code_rebecochishu0" after logging it, and getLanguageNullString returns "". Index 0 must
     * therefore be mapped to the bare name by the caller.
     */
    public static String code_rebecochishu3;

    public static String code_rebecochishu2;

    public static String code_rebecochishu1;

    public static String visitor_copy;

    public static String system_offline_message;

    public static String dl_branchpersonnel;

    public static String service_astrictip;

    public static String dl_recentvisitors_search;

    public static String feedback_otherissues;

    public static String bar_etleave_enable;

    public static String capture_screen_copyerror;

    public static String message_visitor_writing;

    public static String chat_leaveseat;

    public static String statustype_contact_way;

    public static String base_customavatars;

    public static String bar_filter_time;

    public static String base_modify;

    public static String bar_filter_timelow_title;

    public static String shield_passip;

    public static String chat_collecturl;

    public static String note_type;

    public static String visitor_sourcetype_search2;

    public static String sf_spiteclock;

    public static String auto_principle;

    public static String leaveword_type_onlinecs;

    public static String base_copyerr_ip;

    public static String chat_visitormessage;

    /**
     * Mixed case is part of the key. The properties entry must be spelled vip_lastVistTime for NLS
     * to fill this field, and getLanguageString("vip_lastvisttime") does not reach it.
     * vip_oparTime, vip_mbName and vip_mbInfo follow the same rule.
     */
    public static String vip_lastVistTime;

    public static String shield_passid;

    public static String base_nickname;

    public static String free_nobalance;

    public static String code_getcode;

    public static String code_invitcommon;

    public static String base_copyerr_id;

    public static String base_vas;

    public static String code_localfourtip;

    public static String base_friendly;

    public static String ororder_relatedtipti2;

    public static String base_email;

    public static String ororder_relatedtipti1;

    public static String dl_colleague_selectnone;

    public static String code_windowcustomti;

    public static String auto_autdeposit;

    public static String visitor_system_resolution;

    public static String base_register;

    public static String code_autohide;

    public static String bar_textunmask;

    public static String base_exitapp_desc;

    public static String msg_content_track_leave;

    public static String report_noselect;

    public static String chat_sendmessage;

    public static String msgwx_content_transfer_force;

    public static String code_noshow;

    public static String base_unlock;

    public static String auto_serveareatit;

    public static String shield_reason;

    public static String service_astrictmacdesc;

    public static String shield_faqtitle2;

    public static String code_movingicon;

    public static String shield_faqtitle1;

    public static String versions_warmclick;

    public static String sound_newcolleaguetitle;

    public static String code_diloguemodel;

    public static String msg_content_accept;

    public static String commom_robot_desc;

    public static String industrial_mateprincipletitle;

    public static String code_servicegrouping;

    public static String base_noafter;

    public static String chat_visitorsmaxti;

    public static String base_msgtitle;

    public static String chat_switanswer;

    public static String card_saveok;

    public static String bar_pingpong;

    public static String rk_sourceip;

    public static String dl_visitor_reading;

    public static String chat_lookup;

    public static String ororder_addcard;

    public static String msg_content_logout;

    public static String bar_start;

    public static String dl_permission;

    public static String auto_earea;

    public static String msgwx_content_wait;

    public static String sound_newvisitortitle;

    public static String history_daytitle;

    public static String word_addtypesub;

    public static String err_ea_account;

    public static String base_newpassword_tip;

    public static String about_exporttip;

    public static String industrial_setweblink;

    public static String base_selectone;

    public static String offline_reul;

    public static String code_addbottomadvadvert;

    public static String base_blogandbbs;

    public static String bar_filter_infodiscontain_title;

    public static String down_return;

    public static String vip_mbName;

    public static String dialog_record_predis;

    public static String micro_predialog;

    public static String ar_wait1_enable;

    public static String bar_exit;

    public static String sf_keyword_attackok;

    public static String base_synchro;

    public static String login_savepassword;

    public static String dialog_selectsite;

    public static String base_font;

    public static String msg_content_disconn;

    public static String note_recharge;

    public static String word_belongtype;

    public static String bar_systemlanguage;

    public static String ororder_addapp_1241;

    public static String base_buy;

    public static String file_send_desc;

    public static String dl_authoritiesptitle;

    public static String main_derivesuc;

    public static String feedback_notefsend;

    public static String chat_singleserver;

    public static String rk_impprot;

    public static String operlog_logtype_robotknow;

    public static String code_catheturl;

    public static String code_cilifial;

    public static String base_one;

    public static String code_rebecochishu;

    public static String code_invitadvanced;

    public static String ok_del;

    public static String visitor_end_type_transferoutcomp;

    public static String ok_update;

    public static String code_scriptcode;

    public static String free_dial;

    public static String micro_paste;

    public static String industrial_city;

    public static String chat_windowsetti;

    /**
     * The only field in the 9100 range. getErrString("9101") returns its text with "[9101]".
     * getErrString("9100") and getErrString("9102") find no field and return just the code.
     */
    public static String err_9101;

    public static String ororder_age_list;

    public static String statusbar_netstate_amount;

    public static String chat_username;

    public static String industrial_cite;

    public static String industrial_intodnspod;

    public static String history_mobile;

    public static String flowinto_homepage;

    public static String micro_poststr;

    public static String service_branch;

    public static String code_bottomad_tip1detail;

    public static String bar_dialoglistshakecolor_title;

    public static String free_number;

    public static String main_return;

    public static String chat_groupingname;

    public static String micro_area;

    public static String bar_etleavetitle;

    public static String service_pri_win_prompt;

    public static String code_bottomad_areatextdef;

    public static String base_setup;

    public static String advertise2;

    /**
     * Two numbered fields, declared 2 then 1. Building "advertise" + n resolves only for n of 1 or
     * 2. There is no bare "advertise" field, so getLanguageString("advertise") logs a miss and
     * returns "advertise".
     */
    public static String advertise1;

    public static String code_stylevoucher;

    public static String code_seticons;

    public static String dialog_finish;

    public static String chat_switchboardti;

    public static String bar_gspanent;

    public static String code_setgroupicons;

    public static String code_undosuc;

    public static String versions_notescontact;

    public static String capture_screen_notempty;

    public static String msg_content_callon;

    public static String service_operator;

    public static String visitor_pre_accept;

    public static String popup_todayappoints;

    public static String code_error;

    public static String ororder_age;

    public static String card_servicetype;

    public static String vistor_tturnning;

    public static String visitor_access_invice;

    /**
     * Only 1600 and 1604 exist in this range. Codes 1601 to 1603 come back from getErrString as
     * the bare code.
     */
    public static String err_1604;

    public static String code_windowsize;

    /**
     * getErrString("1600") reads this field. Extra characters change the built name: " 1600" or
     * "01600" match nothing and come back exactly as passed, with no text and no brackets.
     */
    public static String err_1600;

    public static String msg_content_track_jump_bbs;

    /**
     * getErrString("nocheck") returns this text and "[nocheck]". There is no plain field named
     * nocheck, so getLanguageString("nocheck") falls back to the name after logging the miss.
     */
    public static String err_nocheck;

    public static String chat_heprompted;

    public static String base_seedetails;

    public static String visitor_send_countserver1;

    public static String code_preview;

    public static String ororder_name;

    public static String dl_recentvisitors_noadd;

    public static String micro_nosounds;

    public static String base_company;

    public static String dialog_clear;

    public static String base_import_filenotfound;

    public static String note_sendnote;

    public static String msg_content_direct_accept;

    public static String auto_eareaprompt;

    public static String ar_setnoanswer1;

    public static String word_newtype;

    public static String base_percentageset;

    public static String base_more;

    public static String visitor_dialogtype_snomsg;

    public static String service_department;

    /**
     * Together with baidu, google, soso, youdao, bing, yahoo, lycos, alltheweb, zhongsou, gougou,
     * goojje and so360, this is read by its exact field name. Of these, only the 360 entry needs
     * the hand mapping in getLanguageString, because the others all start with a letter.
     */
    public static String sogou;

    public static String service_defaultrole;

    public static String code_skin_green;

    public static String service_addprivilroleeges;

    public static String base_error;

    public static String word_exceltemplet;

    public static String operlog_logtype_gc_basiccfg;

    public static String bar_autoassign;

    public static String code_showlisting;

    public static String service_modifygroup;

    public static String ororder_add;

    public static String visitor_dialogtype_onlyview;

    public static String leaveword_find;

    public static String micro_tagmodify;

    public static String dialog_record_transocean;

    public static String visitor_assess;

    public static String code_bottomvertical;

    public static String industrial_enddnspodprompt;

    public static String dialog_switch;

    public static String leaveword_type_sms;

    public static String popup_window;

    public static String code_number;

    public static String visitor_accept;

    public static String industrial_sitetip;

    public static String base_limite_char_camel;

    public static String code_chatnumber;

    public static String market_cometovisit;

    public static String feedback_thankidea;

    public static String dl_visitor_waiting;

    public static String spiteclick_clicknum;

    public static String message_opennewwindows;

    public static String function_install;

    public static String code_fourestepti;

    public static String code_connecsuc;

    /**
     * getErrString("base_ip") resolves here. error_ip is a separate field that getErrString cannot
     * reach, and getLanguageString("error_ip") is the way to read that one.
     */
    public static String err_base_ip;

    public static String base_time;

    public static String chat_cls;

    public static String sound_newdialogtitle;

    public static String ororder_diagram;

    public static String impexp_operate;

    public static String error_fsize;

    public static String auto_alternateallocatingti;

    public static String versions_checkjsfail;

    public static String leaveword_manage;

    public static String dialog_refusetran_desc;

    public static String free_call;

    public static String bubble_newtransfertitle;

    public static String versions_rebecoti;

    public static String note_cnumber;

    public static String gougou;

    public static String ororder_moseskin;

    public static String robot_didnotreplytitle;

    public static String base_languageselect;

    public static String msgwx_content_end;

    public static String feedback_issue;

    public static String base_exit_system;

    public static String code_modeldirectti;

    public static String base_password_tip;

    public static String visitor_endtype_visitorend;

    public static String message_send_timeout_pre;

    public static String main_hide;

    public static String leaveword_status_undo;

    public static String service_addcustomernopwd;

    public static String code_bottomlevel;

    public static String message_bulk;

    public static String vipsions_willvoid;

    public static String robot_setloyaltycards;

    public static String bar_language;

    public static String chat_offlinename;

    public static String micro_sex;

    public static String rk_openinput;

    public static String card_export;

    /**
     * The capital F is part of the key. getLanguageString("micro_isForce") returns this text, but
     * "micro_isforce" matches nothing and is returned unchanged after being logged.
     */
    public static String micro_isForce;

    public static String bar_sethiccup;

    public static String card_checkbox;

    public static String note_join;

    public static String system_robot;

    public static String service_freechoice;

    public static String code_skin_purple;

    public static String code_skin_red;

    public static String ar_setrequest;

    public static String dialog_filter;

    public static String base_autoanswer;

    public static String code_logosize;

    public static String card_settypenameti;

    public static String report_custome;

    public static String micro_refresh;

    /**
     * getErrString("10") through getErrString("15") land on this run. There is no err_9, so "9"
     * comes back unchanged.
     */
    public static String err_15;

    public static String err_14;

    public static String err_13;

    public static String err_12;

    public static String err_11;

    public static String word_query;

    /**
     * In this run 10 to 15 are declared from 15 down, but getErrString("10") depends only on the
     * name and returns this text followed by "[10]". getErrString("16") has no field and returns
     * "16".
     */
    public static String err_10;

    public static String language_ko;

    public static String capture_screen_copy;

    public static String msgwx_content_accept;

    public static String visitor_access_robot;

    public static String email_accessory;

    public static String spiteclick_action_baidu;

    public static String setcenter_pc;

    public static String code_pixel;

    /**
     * This field and micro_Leave both begin micro_ with a capital L. A caller that writes
     * "micro_leave" + "tip" in lower case gets no field and the raw name back. micro_leave15,
     * declared later, is spelled in lower case, so the two spellings do not pair by simple
     * suffixing.
     */
    public static String micro_Leavetip;

    public static String code_addstylename;

    public static String msg_content_valuate_item;

    public static String industrial_addtitle;

    /**
     * The language suffix here is "jp", while the visitor language fields use "ja", as in
     * visitor_system_lang_ja. A caller that builds "language_" + "ja" finds no field and gets
     * "language_ja" back. Building "visitor_system_lang_" + "jp" likewise misses.
     */
    public static String language_jp;

    public static String setcenter_csmgr;

    public static String visitor_info;

    public static String word_wordimport;

    public static String base_processing;

    public static String versions_prompt;

    public static String free_callerid;

    public static String rk_sourceweb;

    public static String micro_depere;

    public static String email_ccreceiver;

    public static String code_serviceline;

    public static String sound_newtransfer;

    /**
     * getErrString("base_content") returns this field's text with "[base_content]". base_content
     * is a separate field, and getLanguageString("base_content") returns that one, without
     * brackets and from a different key.
     */
    public static String err_base_content;

    public static String mysetup_enterinto;

    public static String card_position;

    public static String rk_knowllink;

    public static String operlog_logtype_cm_customerloginset;

    public static String bar_dialoglistshakecolor_set;

    public static String card_showmethods;

    public static String email_senderemail;

    public static String ororder_analyse;

    public static String service_customRoles;

    public static String robot_passname;

    public static String login_register;

    public static String micro_inttip;

    public static String visitor_end_type_customeroff;

    public static String base_isquestion;

    public static String bubble_already;

    public static String code_inviteicontitle;

    public static String base_parsedfileserror;

    public static String bar_selfservice;

    public static String leaveword_dustl;

    /**
     * getErrString("gc_undel") returns this text followed by "[gc_undel]". getErrString("undel")
     * builds "err_undel", which is not declared, and returns "undel".
     */
    public static String err_gc_undel;

    public static String down_causeprompt;

    public static String report_clienteleclassify;

    public static String email_sendername;

    public static String base_hotkey;

    public static String dialog_transfer_thisti;

    public static String robot_name;

    public static String industrial_webtitleti;

    public static String code_downloadlink;

    public static String leaveword_processing_content;

    public static String visitor_setdialogue;

    /**
     * getErrString("ea_name") reads here. Nine fields begin with err_ea: this one, smtp, account,
     * config, loginpassword, email, link, loginname and the bare err_ea. Each is found only by its
     * exact suffix, and the bare one by getErrString("ea").
     */
    public static String err_ea_name;

    public static String code_undo;

    public static String micro_service;

    public static String report_default_desc;

    public static String code_inviteset_remark;

    public static String word_keytitle;

    public static String versions_fail;

    public static String web_geveroverwebti;

    public static String card_querycard;

    public static String language_en;

    public static String robot_setautdeposit;

    public static String down_path;

    public static String bar_start_err;

    public static String auto_department;

    public static String base_to;

    public static String phone_widow;

    public static String card_sequencenumber;

    public static String code_skin_yellow;

    public static String dl_visitor_leave_clear;

    public static String dl_colleague_record;

    public static String word_refresh;

    public static String report_dialog_desc;

    public static String bar_usehotkeysdoen;

    public static String dl_samedepartmenttitle;

    public static String base_synpage;

    public static String wordrype_shortoutkey;

    public static String login_set_domain;

    public static String word_excel_typeid;

    /**
     * getErrString("format") returns this text plus "[format]". Nothing else in the class is named
     * format, so getLanguageString("format") returns "format".
     */
    public static String err_format;

    public static String base_save;

    public static String base_removedirection;

    public static String bar_topdialoglist;

    public static String bubble_invite;

    public static String micro_agname;

    public static String shortcut_word;

    public static String micro_tagcolor;

    public static String micro_waiting;

    public static String visitor_source_province;

    public static String visitor_searchengine;

    public static String code_qq;

    public static String msg_content_transfer_success;

    public static String msg_content_leave;

    public static String base_sn;

    public static String base_tiao;

    public static String history_order;

    public static String rk_exceltemplet;

    public static String sound_select;

    public static String visitor_accepttime;

    public static String chat_authcodep;

    public static String bar_filter_sourceti;

    public static String code_dilogueclose;

    public static String message_send;

    public static String micro_trade;

    public static String code_distance;

    public static String leaveword_leatype;

    public static String mysetup_autoresponse_desc;

    public static String leaveword_tite;

    public static String micro_autoinsert;

    public static String message_hrecord;

    public static String email_content;

    public static String ok_save_messagecontent;

    public static String setcenter_gc;

    public static String mysetup_nosearchtitle;

    public static String base_qq;

    public static String push_url_desc;

    public static String impexp_file;

    public static String market_bbs;

    public static String chat_visitorscollect;

    public static String visitor_invitation_accepttime;

    public static String function_marketingtools;

    public static String base_loadout;

    public static String base_addtime;

    public static String bar_atusleave_enable;

    public static String code_atoncetest;

    public static String micro_dl_list;

    public static String code_offlineicon;

    public static String message_printlontact;

    public static String shield_passidtitle;

    public static String visitor_search_keyword;

    public static String code_onlyall;

    public static String translate_title;

    public static String note_sem;

    public static String visitor_this_staytime;

    public static String service_addservice_title;

    public static String sound_paly;

    public static String base_noallempty;

    public static String base_limite_num;

    public static String dl_setmonitorobject;

    public static String base_previouspage;

    public static String dl_visitor_turnning;

    public static String base_ok;

    public static String rk_sendphone;

    public static String setcenter_entinfo;

    public static String service_loginatime;

    public static String sf_menu_address;

    public static String base_window_show;

    public static String industrial_province;

    public static String dialog_noerbblock;

    public static String note_editecount;

    public static String industrial_setwebprompttitle;

    public static String industrial_gpsmaptip3;

    public static String base_no;

    public static String industrial_gpsmaptip2;

    public static String base_loadinnum;

    public static String industrial_gpsmaptip1;

    public static String code_slogansetti;

    public static String card_serviceide;

    public static String soso;

    public static String base_search_engine;

    public static String function_weixinweb;

    public static String bubble_autoclosetime;

    public static String msgwx_content_transfer;

    public static String chat_customleaveti_rul;

    public static String ok_send;

    public static String code_invite_tips;

    /**
     * getErrString("base_time") reads this field. base_time and error_time are separate fields,
     * reachable only by name through getLanguageString or directly, so three lookups with "time"
     * in the name give three different keys.
     */
    public static String err_base_time;

    public static String base_endtime;

    /**
     * getErrString("base_errorformart") returns this text. error_errorformart, declared later,
     * shares the ending but not the prefix, and getErrString cannot reach it.
     */
    public static String err_base_errorformart;

    public static String base_translate;

    public static String code_connectftp;

    public static String visitor_number;

    public static String base_me;

    public static String micro_tdialog;

    public static String word_modifytype;

    public static String micro_welcometip;

    public static String industrial_scopeprompt;

    public static String auto_ordertmentti;

    public static String visitor_phone;

    public static String mails_error;

    public static String virsions_linkaddress;

    public static String code_fuzzyprobe;

    public static String free_drain;

    public static String code_firststepti;

    public static String chat_email;

    public static String visitor_dvisittracksearch;

    /**
     * getLanguageString("phone_sendEiaml") needs this exact mixed-case spelling. Any variant in
     * spelling or case is returned unchanged after logging, or as "" from getLanguageNullString.
     */
    public static String phone_sendEiaml;

    public static String dl_thepeopletitle;

    public static String chat_leavetopic;

    public static String dialog_enddialog;

    public static String robot_add;

    public static String versions_upgrade;

    public static String code_diloguecloseti;

    public static String rk_querytype;

    /**
     * getErrString("ea_config") reads here, and getErrString("erorconfig") reads err_erorconfig.
     * The two codes differ, so the texts never substitute for one another.
     */
    public static String err_ea_config;

    public static String base_font_desc;

    public static String code_methodonetitle;

    public static String word_their;

    public static String base_fileisuse;

    public static String code_invitecontent;

    public static String code_cathetadvert;

    public static String code_windowskinti;

    public static String leaveword_time;

    public static String card_serviceideti;

    public static String visitor_terminal_type;

    public static String micro_account;

    public static String code_movinghand;

    public static String robot;

    public static String industrial_gpsmaptip1detail;

    public static String base_isnotvisitor;

    public static String base_adddirection;

    public static String card_config;

    public static String chat_visitorsopenal;

    public static String sound_newmessagetitle;

    public static String bar_filter_timehight;

    public static String base_italic;

    public static String card_manage;

    public static String code_cancelsucess;

    public static String micro_remarks;

    /**
     * getErrString("ea_loginpassword") returns this text with "[ea_loginpassword]".
     * err_ea_loginname is matched separately and never found from a shared leading part of the
     * code.
     */
    public static String err_ea_loginpassword;

    public static String code_seticonseat;

    public static String phone_seticonsti;

    public static String code_popuptime;

    public static String spiteclick_seoname;

    public static String code_windowrrl;

    public static String bar_accesspath;

    public static String report_name;

    public static String sf_block_nopartspit;

    public static String micro_tonews;

    public static String code_advertarea;

    public static String function_phoneadvert;

    /**
     * The 9000 run is complete: all thirteen codes from 9000 to 9012 have fields.
     * getErrString("9013") finds no field and returns "9013".
     */
    public static String err_9012;

    public static String word_impexp;

    public static String err_9011;

    public static String err_9010;

    public static String operlog_logtype_cas_webtitlemgr;

    public static String code_ftppwd;

    public static String mysetup_robot;

    public static String error_thisnoempty;

    public static String statustype_online_desc;

    public static String versions_warmtimes;

    public static String code_linktype;

    public static String visitor_shield;

    public static String free_visdial;

    public static String code_hyperlink;

    public static String code_backupsfile;

    public static String chat_singleserverti;

    public static String err_9009;

    public static String ororder_privileges;

    public static String err_9008;

    public static String sound_enable;

    public static String err_9007;

    public static String err_9006;

    public static String operlog_logtype_cm_customergrouping;

    public static String err_9005;

    public static String err_9004;

    public static String err_9003;

    public static String err_9002;

    public static String phone_ialogadmsglink;

    public static String err_9001;

    /**
     * Lowest code of the 9000 run. getErrString("8999") builds "err_8999", finds nothing and
     * returns "8999" bare.
     */
    public static String err_9000;

    public static String operlog_logtype_autoresponse;

    public static String dialog_record_history;

    public static String function_400phone;

    public static String email_responseok;

    public static String message_send_resend;

    public static String service_csmgr_priprompt;

    public static String message_ce_desc;

    public static String ororder_servicestatistics;

    public static String base_del_msgcontent;

    public static String rk_excelrobt;

    /**
     * One of seven free-phone texts that each have a _2015 twin near the end of the class:
     * connect, cstimeout, inweb, nomoney, notopen, over and vstimeout. Both names are separate
     * keys, so editing one text in the bundle leaves the other unchanged.
     */
    public static String msg_free_phone_connect;

    public static String base_go;

    public static String google;

    public static String industrial_gpsmaptip2detail;

    public static String semrcrmtrad;

    public static String spiteclick_allnum;

    public static String code_copy;

    public static String msg_content_transfer_comp;

    public static String sf_keyword_keymoney;

    public static String word_wordexport;

    public static String msg_free_phone_inweb;

    public static String industrial_allotservice;

    public static String chat_visitorscollectti;

    public static String micro_rob;

    public static String login_set;

    public static String code_reclosureset;

    public static String versions_hide;

    public static String word_nofilepath;

    public static String err_base_thisnoempty;

    public static String auto_selectserviceti;

    public static String visitor_oneselfdel;

    public static String operlog_logtype_cm_role;

    public static String code_group_tips_title;

    public static String base_export_excelok;

    public static String code_advertlink;

    public static String micro_yserve;

    public static String vip_manage;

    public static String ar_noanswer1;

    public static String base_password;

    public static String report_type_friend;

    public static String auto_priorallotcrew;

    public static String dialog_invite;

    public static String visitor_dialog_ipcity;

    public static String bar_bubblepong;

    public static String visitor_firstcsid;

    /**
     * Only 1501 and 1502 exist in the 1500 range. getErrString("1500") and getErrString("1503")
     * return the bare code.
     */
    public static String err_1502;

    public static String err_1501;

    public static String base_communal;

    public static String service_operationdiary;

    public static String give_advice;

    public static String main_derivefail;

    /**
     * getErrString("select") reads this field, and getErrString("selectcoll") reads
     * err_selectcoll. Exact matching keeps the two apart even though one name begins with the
     * other.
     */
    public static String err_select;

    public static String base_yytemp;

    public static String code_advertcontent;

    public static String base_app;

    public static String bar_setwait_enable;

    public static String file_size_err;

    public static String chat_visitorsopenalti;

    public static String base_di;

    public static String base_de;

    public static String base_nin;

    public static String chat_foreignnamesettitle;

    public static String micro_insertfial;

    public static String robot_didnotreply2;

    public static String dialog_end_desc;

    public static String error_name;

    public static String industrial_setbenefit;

    public static String base_refresh;

    public static String statustype_exit_desc;

    public static String base_selectall;

    public static String card_select;

    public static String visitor_dialog_ok;

    public static String leaveword_prompt;

    public static String warning_sound;

    public static String login_settype_socks5;

    public static String card_sequence;

    public static String base_noprivilege;

    public static String unshield_prompt;

    public static String bar_generatecode;

    public static String dialog_diaquality;

    public static String file_browsing;

    /**
     * getErrString("base_prompt") returns this text plus "[base_prompt]". base_prompt is a
     * separate field for getLanguageString.
     */
    public static String err_base_prompt;

    public static String rk_authority;

    public static String base_color;

    public static String dl_thisdialog;

    public static String chat_interfaceset;

    public static String dialog_end;

    public static String versions_min;

    public static String base_feeling_desc;

    public static String rk_knowledgebase;

    public static String base_systeminfo;

    public static String card_advancedquery;

    public static String bar_hotkeysdoen;

    /**
     * Three codes end in noselect and each reaches its own field: "colleague_noselect" here,
     * "noselect" for err_noselect and "gc_noselect" for err_gc_noselect.
     */
    public static String err_colleague_noselect;

    public static String word_paste;

    public static String base_restore_ok;

    public static String base_downloading;

    public static String code_invite_custom_tips;

    public static String base_new;

    public static String micro_offer;

    public static String base_all;

    public static String code_inviteseat;

    public static String visitor_dialog_visitor;

    public static String base_update;

    public static String code_iconfixedly;

    public static String code_selegoure_remark_2;

    public static String code_selegoure_remark_1;

    public static String market_cardcustomers;

    public static String service_boundnum;

    public static String base_shuoming;

    public static String code_modeldirect;

    public static String market_wayaccess;

    public static String code_insertcode;

    public static String service_servicedepartment;

    /**
     * getErrString("ei_content") resolves here. Code strings are not trimmed, so "ei_content "
     * with a trailing space misses and comes back unchanged.
     */
    public static String err_ei_content;

    public static String card_manageprivile;

    public static String ororder_sex;

    public static String base_changeinfo;

    public static String note_cphone;

    public static String robot_send;

    public static String free_ruel;

    public static String bar_filter_site_info;

    public static String base_version;

    public static String micro_group;

    public static String msg_free_phone_over;

    public static String code_group_tips_custom;

    public static String rk_talktime;

    /**
     * The capital A is part of the name, while the sibling fields code_ftpname and code_ftppwd are
     * all lower case. getLanguageString("code_ftpaddress") finds no field and returns that string.
     */
    public static String code_ftpAddress;

    public static String leaveword_keyworddesc;

    public static String versions;

    public static String email_smtp_tip;

    public static String industrial_checkicp_err;

    public static String about_kuaisahang;

    public static String visitor_dialog_ip;

    public static String bar_centre;

    public static String code_commonicon;

    public static String bar_hotkeys;

    public static String free_visphone;

    public static String rk_phoneerror2;

    /**
     * Only 9601 and 9602 exist in the 9600 range. getErrString("9600") returns "9600" with no
     * text.
     */
    public static String err_9602;

    public static String code_uploadce;

    public static String err_9601;

    public static String email_replyto;

    public static String chat_basicfunction;

    public static String base_moveup;

    public static String ororder_code;

    public static String dl_visitor_leave;

    public static String spiteclick_action_window;

    public static String visitor_dialogtype_better;

    public static String or_oreer_cease;

    public static String visitor_end_type_dialogtimeout;

    public static String ok_datetime;

    public static String spiteclick_analysis;

    public static String industrial_setbenefitti1;

    public static String base_different;

    public static String ororder_sendcardnosel;

    public static String chat_foreignname;

    public static String report_type_recept;

    public static String service_selectset;

    public static String spiteclick_action_warn;

    public static String base_noempty2;

    public static String micro_inserttime;

    public static String word_language;

    public static String code_methotwotitle;

    /**
     * getErrString("word_kjjct") returns this text followed by "[word_kjjct]".
     */
    public static String err_word_kjjct;

    public static String free_record;

    public static String micro_insert;

    public static String word_excel_typename;

    public static String visitor_truename;

    public static String base_noempty;

    public static String code_previewurl;

    public static String code_align_bottom;

    public static String base_desc;

    public static String visitor_sourcetype_unknown;

    public static String micro_nothairtip;

    public static String message_info;

    public static String rk_vistname;

    public static String micro_give;

    public static String base_open;

    public static String micro_time;

    public static String auto_autdprompt;

    public static String function_already;

    public static String micro_addblack;

    public static String pc_companyid;

    public static String micro_await;

    public static String vip_mbInfo;

    public static String phone_firmlogo;

    public static String service_querytip;

    public static String vistor_tleave;

    public static String flowinto_data;

    public static String base_add;

    public static String rk_export;

    public static String impexp_language;

    public static String dialog_stockknowledge;

    public static String msg_free_phone_vstimeout;

    public static String versions_success;

    public static String chat_phoneset;

    public static String leaveword_filter;

    public static String visitor_sourcetype_dirinput;

    public static String bar_basesetup;

    public static String group;

    /**
     * getErrString cannot read this field, because of its "error_" prefix.
     * getErrString("base_errorformart") reaches err_base_errorformart instead, so the two fields
     * hold separate texts that are chosen by helper.
     */
    public static String error_errorformart;

    public static String spiteclick;

    public static String code_methodone;

    public static String code_timecon;

    public static String micro_editedatum;

    public static String visitor_invitation_refusetime;

    public static String ok_restore;

    public static String visitor_send_countserver;

    public static String email_title;

    public static String card_showvalue;

    public static String bar_textunmask_copyip;

    public static String bar_hotkeysset;

    public static String code_inviteset_tips2;

    public static String word_wordpath;

    /**
     * getErrString("backup_data") reads here and getErrString("restore_data") reads
     * err_restore_data. base_backup and base_restore are plain fields that only getLanguageString
     * reaches.
     */
    public static String err_backup_data;

    public static String bar_textunmask_copyid;

    public static String dl_samedepartment;

    public static String dl_recentvisitors_rec;

    public static String dialog_invitation_desc;

    public static String rk_setsort;

    public static String base_close;

    public static String code_iconmodel;

    public static String visitor_delldiap;

    public static String history_noprivilege;

    public static String code_flexicon;

    public static String dl_roamingnews;

    public static String visitor_sourcetype_search;

    public static String ar_setconclusion;

    public static String code_bottomad_tip2detail;

    public static String chat_phonestypeti;

    public static String code_passintoset;

    public static String base_hour;

    public static String msg_content_track_jump_email;

    public static String code_howgoure;

    public static String base_loadoutnum;

    public static String leaveword_setfilter;

    public static String history_before3month;

    public static String card_email;

    public static String industrial_setbenefit1;

    public static String base_nextpage;

    public static String note_countnum;

    public static String versions_promptly;

    public static String code_computer;

    public static String visitor_system_lang;

    public static String ok_down;

    public static String dialog_transfer;

    public static String base_clkdetails;

    /**
     * Declared 2 then 1. Building "code_dialoguead" + n resolves for 1 and 2 only. Any other n
     * returns the built name from getLanguageString, or "" from getLanguageNullString.
     */
    public static String code_dialoguead2;

    public static String code_dialoguead1;

    public static String code_slogandesign;

    public static String msg_free_phone_cstimeout;

    public static String auto_randomassortmentti;

    public static String popup_untreatedleaveword;

    public static String card_default;

    public static String code_skin_blue;

    public static String base_loadinsuccess;

    public static String base_high;

    public static String word_wordtitle;

    public static String robot_acceptdialogue;

    public static String window;

    public static String operlog_logtype_shieldvisitor;

    public static String visitor_dialogsearch;

    public static String shield_type;

    public static String history_isnotvisitor;

    public static String industrial_theirtrades;

    public static String about_title;

    public static String rk_queryscope;

    /**
     * getErrString("send") returns this text. The plain fields base_send, ok_send, note_send,
     * micro_send and email_send are never reached by that call.
     */
    public static String err_send;

    public static String bar_hotkeystitle;

    public static String auto_ordertment;

    public static String card_querycardtitle;

    public static String base_findrange;

    public static String about_desc2;

    public static String error_url;

    public static String about_desc1;

    public static String operlog_logtype_oc_appointrecord;

    public static String service_logstype;

    public static String market_numberti;

    public static String free_recharge;

    public static String bar_cardconfiguration;

    public static String dialog_accept;

    public static String visitor_card_remark;

    public static String base_noless;

    public static String chat_shieldnotrackp;

    public static String base_source_page;

    public static String ororder_cardset;

    public static String leaveword_content;

    /**
     * getErrString("title") reads this field, getErrString("base_title") reads err_base_title and
     * getErrString("ei_title") reads err_ei_title. These are three codes for three keys.
     */
    public static String err_title;

    public static String base_fontsize;

    public static String translate_swap;

    public static String bar_filter;

    public static String code_phone;

    public static String service_delbranch;

    public static String function_upgrade;

    public static String base_file_exists;

    public static String service_csgp_win_prompt;

    public static String bar_popuppong;

    public static String code_check;

    public static String micro_actual;

    public static String shortcut_card;

    public static String base_flitter_desc;

    public static String msg_content_track_jump_email_s;

    public static String rk_eximp_tip5;

    public static String rk_eximp_tip4;

    public static String rk_eximp_tip3;

    public static String rk_eximp_tip2;

    public static String chat_higherfunction;

    public static String rk_eximp_tip1;

    public static String base_msn;

    public static String micro_address;

    public static String base_opennow;

    public static String code_hypertitle;

    public static String bar_filter_site_title;

    public static String login_set_name;

    public static String auto_allnullearea;

    public static String chat_gpsmap;

    public static String bar_wordback;

    public static String dl_monitor;

    public static String service_astrictipcase;

    public static String bar_loginst_enable;

    public static String login_err;

    public static String industrial_shuntprompt;

    public static String card_buyprompt;

    public static String leaveword_status_done;

    public static String translate_source;

    public static String main_core;

    public static String code_inserfilec;

    public static String base_phone;

    public static String base_begintime;

    public static String bubble_newlisten;

    public static String micro_insertdia;

    public static String base_check;

    public static String base_over;

    public static String auto_freetmentti2;

    public static String capture_screen_hideshell;

    public static String chat_embeddedscriptingti;

    public static String code_chattitle;

    public static String invite;

    public static String code_advancedicon;

    public static String leaveword_response_title;

    public static String code_align_center;

    public static String card_weburl;

    public static String spiteclick_action_direct;

    public static String dialog_record_err;

    public static String bar_dialogorbackdrop;

    public static String industrial_modifysite;

    public static String groupti;

    public static String code_groupiconsti;

    public static String setcenter_shieldlist;

    public static String code_bottomad_tip2;

    public static String code_bottomad_tip1;

    public static String card_setup;

    public static String base_discontain;

    public static String function_vsins;

    public static String virsions_systemupdateerror;

    public static String code_fipadd;

    public static String service_nosign;

    public static String dl_monitorsee;

    public static String report_type_visitor;

    public static String service_privilroleeges_def;

    public static String chat_windowtitle;

    public static String function_mblog;

    public static String code_invite_custom_tips_title;

    public static String code_dwonce;

    public static String email_smtp;

    public static String code_rolltimesti;

    public static String code_dintertip;

    public static String free_paybalance;

    public static String bar_autodel_enable;

    public static String msg_content_track_jump_link_s;

    public static String code_setstyleinvite;

    public static String chat_customleave;

    public static String phone_setup;

    public static String visitor_end_type_transferoutsite;

    public static String phone_code;

    public static String industrial_addsite;

    public static String code_parameterset;

    public static String dialog_directly;

    public static String bar_atusleavetitle;

    public static String error_type;

    public static String sf_menu_website;

    public static String msg_content_transfer_refuse;

    public static String card_add;

    public static String base_contain;

    public static String history_hone;

    public static String base_syn;

    public static String market_mailbox;

    public static String base_minutesecond;

    public static String code_skin_blue2;

    public static String statustype_online;

    public static String phone_ialogadmsg;

    /**
     * Eight numbered defaults, declared from 8 down to 1. Building "report_default" + n resolves
     * for n from 1 to 8, and n = 9 gives back "report_default9". report_default_desc is a separate
     * name that no index reaches.
     */
    public static String report_default8;

    public static String report_default7;

    public static String phone_number;

    public static String code_directrendering;

    public static String report_default6;

    public static String report_default5;

    public static String report_default4;

    public static String report_default3;

    public static String report_default2;

    public static String report_default1;

    public static String bar_personalprofile;

    public static String code_repeatpopupti;

    public static String web_tip;

    public static String auto_servearea;

    public static String chat_scriptcolour;

    public static String pc_nickname;

    public static String dialog_refuse_desc;

    public static String chat_totalgrouping;

    public static String dialog_dialonue;

    public static String base_title;

    public static String base_status;

    public static String login_settype_http;

    public static String code_leveldirection;

    public static String chat_consult;

    public static String bar_filter_filter;

    public static String base_expand;

    public static String micro_nonicke;

    public static String rk_pleaseselect_belongtype;

    public static String email_response_content;

    public static String ar_nowait2_enable;

    public static String leaveword_processing;

    public static String card_visitor_desc;

    public static String err_gc_urlcodename;

    public static String message_fellownews;

    public static String service_leavebusy;

    /**
     * The 1400 run is complete from 1400 to 1408. getErrString("1409") finds no field and returns
     * "1409".
     */
    public static String err_1408;

    public static String err_1407;

    public static String err_1406;

    public static String err_1405;

    public static String err_1404;

    public static String err_1403;

    public static String dl_allpersonnel;

    public static String err_1402;

    public static String err_1401;

    public static String statustype_prompt;

    public static String err_1400;

    public static String base_communalandme;

    public static String code_preview_tips;

    public static String code_ftpname;

    public static String phone_imgurl;

    public static String dl_objectlisttitle;

    public static String code_styleset;

    public static String custom_iniite_dialogue;

    public static String base_bytenolarge;

    public static String login_update;

    public static String phone_message;

    public static String micro_busytip;

    public static String bar_chatstatus2;

    /**
     * Declared 2 then 1. bar_chatstatustitle shares the start but is reached only by its full
     * name, not by any index.
     */
    public static String bar_chatstatus1;

    public static String word_modify;

    public static String bubble_newdialogtitle;

    public static String visitor_netcompany;

    public static String code_selectinvite;

    public static String rk_searchengine;

    public static String fu_followup;

    public static String msg_free_phone_nomoney;

    public static String setcenter_knownledge;

    public static String dialog_receive;

    public static String card_remark;

    public static String chat_defupphone;

    public static String code_showservice;

    public static String leaveword_find_desc;

    public static String card_visitor;

    public static String auto_priorallotcrewtitle;

    public static String code_custominvite_pre;

    public static String mysetup_hiccup;

    public static String versions_exit;

    public static String statusbar_netstate_individualnum;

    public static String bar_languagetitle;

    public static String offline_longp;

    public static String base_women;

    public static String code_inserce;

    public static String visitor_sourcetype_enquire;

    public static String rk_belongtype;

    /**
     * getErrString("base_loadin") reads here, "base_loadout" reads err_base_loadout and
     * "base_noloadin" reads err_base_noloadin. Each is found by its full code only.
     */
    public static String err_base_loadin;

    public static String visttor_requesttype_over;

    public static String main_crm;

    public static String rk_vistid;

    public static String micro_tdialogtip;

    public static String direct;

    public static String code_detectionCode;

    public static String fun_online;

    /**
     * getErrString("visitor_id") returns this text with "[visitor_id]".
     * getLanguageString("visitor_id") returns the plain visitor_id field instead, so the helper
     * chosen decides which key is shown.
     */
    public static String err_visitor_id;

    public static String card_mobile;

    public static String bar_filter_source;

    public static String sound_newlisten;

    /**
     * getErrString("selectcoll") resolves here. Only an exact match counts, so "select" stops at
     * err_select and never reaches this field.
     */
    public static String err_selectcoll;

    public static String service_detail;

    public static String operlog_logtype_sf_malicious;

    public static String bar_loginsttitle2;

    public static String dialog_record_show;

    public static String micro_closetip;

    public static String base_siteticket;

    public static String code_inviteset;

    public static String micro_waitingtip;

    public static String error_loadout;

    public static String ororder_relatedtip;

    public static String free_cardset;

    public static String base_companyid;

    public static String base_hasloadout;

    public static String base_help_desc;

    public static String dialog_insert;

    public static String msg_content_track_jump_blog_s;

    public static String code_showtarea;

    public static String base_men;

    public static String service_modifyprivilroleeges;

    public static String code_autoinvite;

    public static String web_sendnow;

    public static String visitor_time_more;

    public static String dl_recentvisitors_norec;

    public static String error_passint;

    public static String versions_begintime;

    public static String base_loadinerror;

    /**
     * getErrString("gc_noinitdata") returns this text plus "[gc_noinitdata]".
     */
    public static String err_gc_noinitdata;

    public static String base_desc_freecall;

    public static String free_fund;

    public static String dialog_record;

    public static String function_phoneonline;

    public static String card_msn;

    public static String auto_updateservearea;

    public static String email_senderloginpassword;

    public static String micro_issound;

    public static String note_clear;

    /**
     * Declared 2 then 1. There is no bare micro_ldialog field, so a caller that drops the digit
     * gets "micro_ldialog" back from getLanguageString.
     */
    public static String micro_ldialog2;

    public static String mysetup_warning;

    public static String micro_ldialog1;

    public static String vip_editetip;

    public static String base_column_set;

    public static String code_callingcenter;

    public static String statustype_busy_desc;

    public static String report_type_miss;

    public static String chat_changewayti;

    /**
     * Three numbered descriptions, declared 3 down to 1. Building "capture_screen_desc" + n
     * resolves for 1 to 3. The other capture_screen_ fields have word suffixes and no number
     * reaches them.
     */
    public static String capture_screen_desc3;

    public static String capture_screen_desc2;

    public static String capture_screen_desc1;

    public static String code_enteringsetup;

    public static String bar_colorsettings;

    public static String vip_edite;

    public static String sound_file;

    public static String code_settemplate;

    public static String chat_screenshot;

    public static String bubble_newmessag;

    public static String code_grouptitle;

    public static String versions_langue;

    public static String login_set_port;

    public static String visitor_source_type;

    public static String base_copysucc;

    public static String bar_hotkeysdoentille;

    public static String note_insert;

    public static String code_movingicon2;

    public static String chat_functionbutton;

    public static String base_window_hide;

    public static String main_exportdblog;

    public static String code_advancediconset;

    public static String report_showcloumns_desc;

    public static String dl_objectlist;

    /**
     * Only 9500 and 9501 exist in the 9500 range. getErrString("9502") returns "9502" bare.
     */
    public static String err_9501;

    public static String newbie;

    public static String proxy_success;

    public static String shield_success;

    public static String err_9500;

    public static String service_loginastrict;

    public static String visttor_requesttype_visitor;

    public static String service_privileges_save;

    public static String visitor_view_pagetitle;

    public static String versions_renew;

    public static String micro_dialoging;

    public static String versions_cupgrade;

    public static String bar_maincolorset;

    public static String down_file;

    public static String dialog_record_succ;

    public static String msg_content_transfer_wait;

    public static String vipsions_filehasbeen;

    public static String note_sendtype;

    public static String card_selvisitorcard;

    public static String code_perodotramodel;

    public static String dialog_history;

    public static String common_rk;

    public static String base_translate_desc;

    public static String chat_popuewoindw;

    public static String sf_block_blacklist;

    public static String down_empty;

    public static String micro_email;

    public static String micro_dialog;

    public static String base_cutscreen_desc;

    public static String leaveword_processing_time;

    public static String code_groupingmodel;

    public static String main_exportlog;

    public static String ar_conclusiontitle;

    public static String micro_initiate;

    public static String service_authornum;

    public static String vip_history;

    public static String bar_babyblue_title;

    public static String statustype_logout_desc;

    public static String statustype_forceexit;

    public static String note_number;

    public static String robot_service;

    public static String message_notice;

    public static String visitor_sourcetype_email;

    public static String service_setgroupname;

    public static String bar_marketingindex;

    public static String word_belongs;

    public static String message_enter_desc;

    public static String message_enter;

    public static String base_name;

    public static String code_group_tips_custom_remark;

    public static String dialog_accept_desc;

    public static String dialog_record_export_date;

    public static String micro_yearn;

    public static String auto_addservearea;

    public static String history_norecord;

    public static String baidu;

    public static String dialog_shield;

    public static String chat_cwlwtip;

    public static String leaveword_prompt2;

    public static String leaveword_prompt1;

    public static String card_operate;

    public static String code_systembyo;

    public static String code_inviteiconcontent;

    public static String service_website;

    public static String card_formtypes;

    public static String functionunibitti;

    public static String bubble_newdialog;

    public static String code_movingwant;

    public static String ororder_id;

    public static String popup_newleaveword_desc;

    /**
     * getErrString("base_answer") reads this field. error_answer and base_answer are separate
     * fields reachable only by name.
     */
    public static String err_base_answer;

    public static String chat_colorlogo;

    public static String code_bottomdirection;

    public static String rk_updatetype;

    public static String bar_autokszx;

    public static String report_addcustome;

    public static String spiteclick_time;

    public static String msg_content_waiting;

    public static String market_visitorsoperation;

    public static String email_senderloginname_tip;

    public static String base_bold;

    public static String code_onlygrouping;

    public static String card_linkman;

    public static String free_calltip;

    public static String code_offsidimage;

    public static String operlog_logtype_msd_serviceouterad;

    public static String micro_del;

    public static String code_delay;

    public static String base_ready;

    public static String versions_endtime;

    public static String industrial_dnspod;

    public static String base_address;

    public static String versions_lblclose;

    public static String msg_content_precsid;

    public static String ororder_orederaddcard;

    public static String card_preparationfield;

    public static String msgwx_content_transfer_wait;

    public static String base_delrobottitle;

    public static String ororder_service;

    public static String industrial_data;

    public static String dialog_record_transite;

    public static String code_logourl;

    public static String micro_unknown;

    public static String code_servedesign;

    public static String mysetup_mc;

    public static String code_revisefalshmethod;

    public static String industrial_gpsmaptip3detail;

    public static String ar_request;

    public static String code_autohideti;

    public static String web_name;

    public static String base_bytenosmall;

    public static String base_cancel;

    public static String ororder_sendcarderr;

    public static String ororder_material;

    public static String industrial_site;

    public static String robot_setdetails;

    public static String base_limite_char;

    public static String popup_window_newcolleague;

    public static String error_expire;

    public static String bar_treetype1;

    public static String base_sex;

    public static String code_align_right;

    /**
     * This family starts at 0, not 1. Building "bar_treetype" + n resolves for 0 and 1, and n = 2
     * gives the raw name. bar_treetypetip is reached only by its full name.
     */
    public static String bar_treetype0;

    public static String base_trusteeship_desc;

    public static String base_remove;

    public static String main_down;

    public static String note_senderror;

    public static String operlog_logtype_oc_crmcontact;

    public static String ororder_variableti;

    public static String industrial_country;

    public static String dialog_visitorstate;

    public static String about_checknewversion;

    public static String card_server;

    public static String file_send;

    public static String errorborwer;

    public static String email_cancelsend;

    public static String system_dmessage;

    public static String flowinto_customer;

    public static String rk_type;

    public static String card_details;

    public static String service_loginatimeti;

    public static String versions_renewmessage;

    public static String err_ei_rec_null;

    public static String code_customurlti;

    public static String bar_dc_stockknowledge_title;

    public static String base_define;

    public static String base_ticketnum;

    public static String visitor_visitor;

    public static String ifkeyword;

    public static String base_trusteeship;

    public static String visitor_paste;

    public static String bar_inputback;

    public static String base_company_name;

    public static String service_list;

    public static String ororder_afteradd;

    public static String word_my;

    public static String base_newpassword;

    public static String auto_serveareait;

    public static String service_role;

    public static String bar_dialoguecolour;

    public static String service_astrictmac;

    public static String msg_content_track_jump_search;

    public static String rk_input;

    public static String card_visitorcardtitle;

    public static String login_newest;

    public static String chat_translate;

    public static String code_delayti;

    public static String visitor_end_type;

    public static String rk_authoritylink;

    public static String chat_setleave;

    public static String popup_newcompanynews_desc;

    public static String message_copyliks;

    public static String mysetup_setautoanswer;

    public static String ororder_seetime;

    public static String code_addimageset;

    public static String code_movingqq;

    public static String code_suctip;

    public static String base_visitorwrite;

    public static String bar_loginst_enable2;

    public static String msg_content_closewin;

    public static String login_settype_browser;

    public static String card_parametertitle;

    public static String leaveword_type_ophone;

    public static String code_lodngftp;

    public static String base_underline;

    public static String code_setphotoplace;

    public static String bar_backuppersonatsettitle;

    /**
     * getErrString("err") builds "err_err" and returns this text followed by "[err]". Passing the
     * full name "err_err" instead builds "err_err_err", which does not exist, so that call returns
     * "err_err".
     */
    public static String err_err;

    public static String zhongsou;

    public static String service_pri_prompt;

    public static String service_automodeti;

    public static String code_movintip;

    public static String bar_backupdata;

    public static String visitor_visit_thispages;

    public static String proxy_fail;

    public static String ar_noanswer1_enable;

    public static String code_offsidesmallurl;

    public static String function_reclined;

    public static String service_astrictmaccase;

    public static String code_windowrrlti;

    public static String base_valueadded;

    public static String micro_dialogfial;

    public static String base_wordwithin;

    public static String sound_newdialog;

    public static String shield_expiretimetitle;

    public static String code_testurl;

    public static String visitor_sourcetype_friendly;

    public static String main_ksdblog;

    public static String base_query;

    public static String statustype_leave_desc;

    public static String history_dialog;

    public static String operlog_logtype_oc_visitorcard;

    public static String micro_newdialog;

    public static String email_receiver;

    public static String base_exit;

    public static String mysetup_cs;

    public static String code_inviteadvanced;

    public static String dialog_record_object;

    /**
     * A Java name cannot start with a digit, so getLanguageString maps the input "360" to this
     * field by hand. Any other name that starts with a digit cannot be resolved by
     * getLanguageString, since no field can carry it.
     */
    public static String so360;

    public static String code_selectway;

    public static String login_filehasbeen;

    public static String spiteclick_analysistimes;

    public static String login_autologin;

    public static String function_masssms;

    public static String chat_groupname;

    public static String leaveword_add;

    public static String leaveword_setfiltertitle;

    public static String chat_phone;

    public static String code_offsidead;

    public static String word_lang;

    public static String dialog_tt_visitor_see_value;

    public static String chat_windowset;

    public static String mysetup_autoresponsetitle;

    public static String bar_timesetting;

    public static String youdao;

    public static String code_line;

    public static String micro_touchtime;

    public static String function_commontools;

    public static String ok_date;

    public static String unknow;

    public static String operlog_logtype_commonlang;

    public static String chat_saverecord;

    public static String report_dialog_title;

    public static String note_sendsuccess;

    public static String industrial_sitetipprompt;

    public static String code_fiveestep;

    /**
     * getErrString("base_email") reads this field. getLanguageString("base_email") reads the plain
     * base_email field, and base_email2 is reached only by its own name.
     */
    public static String err_base_email;

    public static String base_select;

    public static String dl_visitor_dialoging;

    /**
     * getErrString("ea_email") resolves here. getErrString("email") reaches neither this field nor
     * err_base_email, and returns "email".
     */
    public static String err_ea_email;

    public static String micro_nothair;

    public static String code_fourestep;

    public static String bar_treetypetip;

    public static String mysetup_reply;

    public static String ok_add;

    public static String code_invite_custom_tips_remark;

    public static String email_savepassword;

    public static String base_syntiao;

    public static String base_yes;

    public static String industrial_webtitle;

    public static String bar_setwaittitle2;

    public static String visitor_send_count1;

    public static String micro_cut;

    public static String down_cause;

    /**
     * getErrString("base_name") reads here. base_name and error_name are plain fields for
     * getLanguageString, so the same word gives different texts by helper.
     */
    public static String err_base_name;

    public static String code_filelist;

    public static String sound_newhelp;

    public static String versions_skin;

    public static String main_card;

    public static String base_hasloadin;

    public static String bar_dc_dblclick_invite_title;

    public static String main_news;

    public static String code_ftponetip;

    public static String email_senderloginpassword_tip;

    public static String visitor_source_info;

    /**
     * This run starts at 1301. getErrString("1300") has no field and returns "1300".
     */
    public static String err_1307;

    public static String visitor_dialogtype_normal;

    public static String err_1306;

    public static String err_1305;

    public static String err_1304;

    public static String err_1303;

    public static String err_1302;

    /**
     * Lowest field of the 1301 to 1307 run. getErrString("1308") finds no field and returns
     * "1308".
     */
    public static String err_1301;

    /**
     * The capital N is part of the key, as in rk_askNums and rk_usefulNums. A caller that builds
     * these names must keep that case, or the lookup returns the raw name.
     */
    public static String rk_uselessNums;

    public static String service_rolename;

    public static String mysetup_warning_desc;

    public static String auto_allocationrule;

    public static String bar_backuppersonatsettitle1;

    public static String feedback;

    public static String note_ducount;

    public static String common_rk_desc;

    public static String rk_typename;

    public static String free_nodredge;

    public static String service_csgp_prompt;

    public static String base_modifytime;

    public static String code_rolltimes;

    public static String msg_content_transfer_accept;

    public static String card_sex;

    public static String industrial_clickrendering;

    public static String base_export_excel;

    public static String versions_menu;

    public static String code_site;

    public static String service_consultchat;

    public static String service_updateservice;

    public static String card_visitorcard;

    public static String code_fialcheck;

    /**
     * getErrString("ei_dcrec") returns this text with "[ei_dcrec]". It is never found from "ei" or
     * "ei_rec".
     */
    public static String err_ei_dcrec;

    public static String card_settypename;

    public static String impexp_belong;

    public static String card_compname;

    public static String visitor_source_ip;

    public static String rk_im_typeid;

    public static String bar_filter_info_title;

    public static String base_lemon;

    public static String card_birthday;

    public static String operlog_logtype_oc_dialogquality;

    public static String bubble_newvisitor;

    public static String visitor_visit_first;

    public static String robot_acceptdialoguetitle;

    public static String micro_tranvist;

    public static String base_findrecord;

    public static String base_second;

    public static String service_tipip;

    public static String micro_transfertip;

    public static String dl_lastvisitor_desc;

    public static String code_inputscript;

    public static String base_extension_bt;

    public static String visitor_view_page;

    public static String service_selroleprivilege;

    public static String base_extension_success;

    public static String chat_switcphoneurl;

    public static String rk_keywords;

    public static String code_reclosuresettitle;

    public static String dialog_tt_select_siteid;

    public static String message_sedn_min;

    public static String micro_tagmanage;

    public static String code_testcodetip;

    public static String report_type_search;

    public static String code_advadvertdata;

    public static String ar_wait2_enable;

    public static String base_newdir;

    public static String bar_shiledlist;

    public static String code_iconwith;

    public static String word_limportlanguage;

    public static String bar_warningwindow;

    public static String chat_functionbuttonti;

    public static String bar_dialoglistvisitornamecolor_title;

    public static String code_sampleimg;

    public static String base_send;

    public static String visitor_name_change;

    public static String ororder_search;

    public static String rk_edittip_keyword;

    public static String visitor_lang;

    public static String report_type_direct;

    public static String setcenter_visitorcolumn;

    public static String code_bargruondgray;

    public static String base_html;

    public static String rk_rsource;

    public static String code_mouseshift;

    public static String service_offline;

    public static String lycos;

    public static String robot_isclose;

    public static String bar_mainsetting;

    public static String micro_reul;

    public static String base_languagetype;

    public static String code_style;

    public static String flowinto_department;

    public static String login_noresult;

    public static String code_localonetip;

    public static String mysetup_autoanswer;

    public static String fu_followup_mialy;

    public static String bar_dialoglistshakecolor_fontcolor2;

    public static String bar_dialoglistshakecolor_fontcolor1;

    public static String invite_main_win_topic;

    public static String code_align_left;

    public static String down_browse;

    /**
     * getErrString("base_loadout") resolves here. error_loadout and base_loadout are separate
     * plain fields.
     */
    public static String err_base_loadout;

    public static String base_assess_desc;

    public static String dl_freedpersonnel;

    public static String dl_controlsofpeople;

    public static String base_type;

    public static String base_autosn;

    public static String chat_qq;

    public static String code_addFolder;

    public static String word_delete;

    public static String base_thispage;

    public static String dl_monitorseetitle;

    public static String service_setprivilegecotent;

    public static String code_invitepopup;

    /**
     * In the 9400 range, the codes 9403, 9409 and 9411 have no field and come back bare from
     * getErrString.
     */
    public static String err_9413;

    public static String bubble_reception;

    public static String err_9412;

    public static String err_9410;

    public static String statustype_prompt_content;

    /**
     * getErrString("ea_link") returns this text plus "[ea_link]".
     */
    public static String err_ea_link;

    public static String base_overrenew;

    public static String base_ksprompt;

    public static String code_editetitle;

    public static String dialog_record_this;

    public static String main_title;

    public static String industrial_enddnspod;

    public static String base_querytype;

    public static String statusbar_netstate_visitcardamount;

    public static String err_9408;

    public static String base_sitenum;

    public static String err_9407;

    public static String err_9406;

    public static String shield_prompt;

    public static String base_style;

    public static String about_kst;

    public static String err_9405;

    public static String err_9404;

    public static String err_9402;

    public static String micro_newsnum;

    public static String err_9401;

    /**
     * Lowest code of the 9400 run. The highest is err_9413, so getErrString("9414") and
     * getErrString("9399") both come back bare.
     */
    public static String err_9400;

    public static String market_newvisitors;

    public static String service_loginaurl;

    public static String bar_filter_timehight_title;

    public static String bing;

    public static String industrial_setbenefitti;

    public static String visitor_track;

    public static String setcenter_monitor;

    public static String code_defaulticon;

    public static String note_comtip;

    public static String spiteclick_action_warn2;

    public static String web_prompt;

    public static String visitor_otherinfo;

    public static String leaveword_details;

    public static String industrial_obtaintitle;

    public static String phone_slstencil;

    public static String chat_phoneseat;

    public static String bar_clickimage;

    public static String about_export;

    public static String email_bulk;

    public static String base_restore;

    public static String msg_content_predialog;

    public static String base_email2;

    public static String report_type_label;

    public static String industrial_intodnspodprompt;

    public static String base_minute;

    public static String report_type_client;

    public static String card_fax;

    /**
     * Capital L, while the related micro_leave15 is lower case. getLanguageString("micro_leave")
     * matches neither and returns "micro_leave". The suffix 15 is only reachable by its full name.
     */
    public static String micro_Leave;

    public static String ororder_sendcard;

    public static String message_sedn_max;

    public static String auto_allocationruleti;

    public static String card_qq;

    public static String history_syndata;

    public static String dialog_record_desc;

    public static String code_withwebpage;

    public static String login_pwd;

    public static String versions_noarrive;

    public static String micro_dialoguec;

    public static String robot_autdeposit;

    public static String code_customcontent;

    public static String base_msgcontent;

    public static String statustype_offline;

    public static String base_return;

    public static String base_bakup;

    public static String note_realtime;

    public static String main_leave;

    public static String code_movingiconti;

    /**
     * Declared 2 then 1. The enable flags for these come as ar_wait1_enable, ar_wait2_enable and
     * ar_wait2_enable2. Building "ar_wait" + n + "_enable" resolves for n of 1 or 2.
     */
    public static String ar_wait2;

    public static String ar_wait1;

    public static String operlog_logtype_cm_departmentinfo;

    public static String base_msgtitle2;

    public static String service_addcustomer;

    public static String word_languagetype_mainshell;

    public static String base_answer;

    public static String ororder_condition;

    public static String chat_advertisingasetti;

    public static String visitor_system_os;

    public static String service_addservice;

    public static String phone_eagerlyloading;

    public static String service_afteradd;

    public static String offline_long;

    public static String visitor_setdialogue_tip;

    public static String card_textfield;

    public static String base_amount;

    public static String msg_content_group;

    public static String code_nocorrect;

    public static String service_addgroup;

    public static String bar_dialoglistvisitornamecolor_set;

    public static String code_infuse;

    public static String word_worddownload;

    public static String code_lasttime;

    public static String dl_recentvisitors;

    public static String bar_filter_info;

    public static String service_pri_win_prompt_def;

    public static String function_phonefree;

    public static String industrial_parkeddomainsti;

    public static String commom_robot;

    public static String auto_realname;

    public static String login_settype;

    public static String word_belongtype_mainshell;

    public static String leaveword_phonenumber;

    public static String code_diloguepass;

    public static String sound_newvisitor;

    public static String code_float_tips;

    public static String dialog_transfer_other;

    public static String dl_colleague_selectfirst;

    public static String sf_block_noattack;

    public static String base_delprompt;

    /**
     * Lookup matches the text exactly, so "8" reaches this field but "08" does not.
     */
    public static String err_8;

    public static String msg_content_refuse;

    public static String login_settype_no;

    /**
     * Five price levels, a to e, declared from e down. Building "pricelevel_" + letter resolves
     * for a to e, and "pricelevel_f" comes back unchanged. price_level, declared near the top, is
     * a different field.
     */
    public static String pricelevel_e;

    public static String rk_setsort_tip;

    public static String pricelevel_d;

    public static String pricelevel_c;

    public static String base_language;

    public static String pricelevel_b;

    public static String pricelevel_a;

    public static String email_addencl;

    public static String bar_dialoglistvisitornamecolor_collvisitor;

    public static String leaveword_modify;

    public static String bar_commonword;

    public static String email_senderloginname;

    public static String bar_wordsign;

    public static String about_kuaisahang2;

    public static String rk_hideinput;

    public static String alltheweb;

    public static String message_savepic;

    public static String report_type_robot;

    public static String code_icontype;

    public static String rk_askNums;

    public static String base_import_error;

    /**
     * getErrString("restore_data") reads this field. base_restore and ok_restore are plain fields
     * that getErrString cannot reach.
     */
    public static String err_restore_data;

    public static String base_prompt;

    public static String service_tipmac;

    public static String code_sitestyleprompt;

    public static String service_privileges;

    public static String history_downerr_content;

    public static String word_content;

    public static String code_windowcustom;

    public static String base_selectnone;

    public static String code_anewtest;

    public static String code_bottomadvadvertti;

    public static String versions_current;

    public static String code_popupdegreti;

    public static String dl_colleague;

    public static String service_authorityrole;

    public static String micro_name;

    public static String bar_background_title;

    public static String card_phone;

    public static String base_reset;

    public static String code_revisefalsh;

    /**
     * The visitor language fields end in lower-case codes: ko, ja, en, zh_tw and zh_cn. The
     * LANGUAGE setting defaults to "zh_CN" with capitals, so "visitor_system_lang_" + "zh_CN"
     * finds no field. The caller must lower-case the code first.
     */
    public static String visitor_system_lang_ko;

    public static String offline_applong;

    public static String base_del_title;

    public static String bar_dialoglistshakecolor_background;

    public static String note_adnumber;

    public static String ar_conclusion;

    public static String base_trusteeship_dialogue;

    public static String micro_transfer;

    public static String base_transfer;

    public static String history_selectday;

    public static String ar_wait2_enable2;

    public static String note_timing;

    public static String login_setautorun;

    public static String card_systemvalue;

    public static String code_selegoure;

    public static String spiteclick_selstyles;

    public static String ar_request_enable;

    public static String code_localthreetip;

    public static String visitor_printlontact;

    public static String service_macaddress;

    public static String industrial_setlink;

    public static String code_setgroupmode;

    public static String code_embeddedwindow;

    public static String phone_wechatlink;

    public static String base_loadoutsuccess;

    public static String fu_followup_service;

    public static String email_send;

    public static String msgwx_content_end_timeout;

    public static String msg_content_valuate_desc;

    public static String base_elide;

    public static String visitor_system_lang_ja;

    public static String market_student;

    public static String base_export_html;

    public static String spiteclick_content;

    public static String bubble_receptionnum;

    public static String code_logoaddress;

    public static String chat_leavetitle;

    public static String code_customurl;

    public static String dialog_record_hide;

    public static String email_contentfiltering;

    public static String dialog_transfer_this;

    public static String bar_hiccup;

    public static String statustype_busy;

    public static String market_right_3;

    public static String online_help;

    public static String market_right_2;

    /**
     * Three numbered fields with an underscore before the digit, declared 3 down to 1.
     * "market_right1", without the underscore, matches nothing.
     */
    public static String market_right_1;

    public static String card_radio;

    public static String card_addtowrite;

    public static String base_transfer_exist;

    public static String dialog_customdiaquality;

    public static String code_bottodesign;

    public static String code_sitestyle;

    public static String bar_dialoguefontti;

    public static String card_column_topic;

    public static String service_movebranch;

    public static String code_inviteset_tips;

    public static String visitor_end_type_customerend;

    public static String statustype_logout;

    public static String code_threestepti;

    public static String service_loginaurlti;

    public static String industrial_gpsmap_req;

    public static String code_consult;

    public static String mysetup_robottitle;

    public static String visitor_visit_time;

    public static String phone_look;

    public static String error_keywords;

    public static String msg_content_busy;

    public static String micro_comname;

    public static String rk_provcity;

    public static String base_text;

    public static String card_addtime;

    public static String auto_noselectservice;

    public static String operlog_logtype_cm_customerprivilege;

    public static String bar_delexpire;

    /**
     * getErrString("base_type") resolves here. "type_desc" and "type_name" reach err_type_desc and
     * err_type_name, and "type" alone reaches nothing and returns "type".
     */
    public static String err_base_type;

    public static String statustype_leave;

    /**
     * getErrString("type_desc") returns this text plus "[type_desc]".
     */
    public static String err_type_desc;

    public static String dialog_transfer_desc;

    public static String code_bottomadvadvert;

    public static String industrial_companyaddress;

    public static String main_history;

    public static String msgwx_content_start;

    public static String chat_offlinesettitle;

    public static String code_invittype;

    public static String micro_busy;

    public static String base_please_select;

    public static String visitor_system_lang_en;

    /**
     * The 1250 run covers 1250 to 1255. getErrString("1256") has no field and returns "1256".
     */
    public static String err_1255;

    public static String email_response;

    public static String err_1254;

    public static String err_1253;

    public static String err_1252;

    public static String err_1251;

    public static String err_1250;

    public static String industrial_dnspodbuy;

    public static String code_sloganset;

    public static String versions_urgentmessage;

    public static String message_more;

    public static String word_add;

    public static String base_refer;

    public static String word_import;

    public static String robot_loyaltycards;

    public static String function_phoneclient;

    public static String error_question;

    public static String base_finding;

    public static String bar_autodetitle;

    public static String dialog_transfer_otherti;

    public static String robot_sendcont;

    public static String visitor_dialogtype_noaccept;

    /**
     * In the 1200 to 1255 range, the codes 1239, 1240 and 1248 have no field and come back bare
     * from getErrString.
     */
    public static String err_1249;

    public static String base_orderaddress;

    public static String err_1247;

    public static String err_1246;

    public static String chat_authcode;

    public static String err_1245;

    public static String err_1244;

    public static String err_1243;

    public static String err_1242;

    public static String popup_untreatedleaveword_desc;

    public static String err_1241;

    public static String web_geveroverweb;

    public static String rk_phoneerror;

    public static String ok_move;

    public static String chat_nonrequired;

    public static String mysetup_autoresponse_enabled;

    public static String main_data;

    public static String rk_knowledge_desc;

    public static String bar_loginname_tooltip;

    public static String visitor_ip_info;

    public static String leaveword_type;

    public static String err_1238;

    public static String err_1237;

    public static String err_1236;

    public static String err_1235;

    public static String base_selectvisitor;

    public static String err_1234;

    public static String err_1233;

    public static String popup_window_newtransfer;

    public static String err_1232;

    public static String leaveword_mailbox;

    public static String history_timeslot;

    public static String err_1231;

    public static String ororder;

    public static String sound_newtransfertitle;

    public static String err_1230;

    public static String leaveword_normal;

    public static String rk_consulting;

    public static String code_rendering;

    public static String login_nopri;

    public static String bar_norecord;

    public static String phone_firm;

    public static String msg_content_toboss;

    public static String mysetup_filenotfound;

    public static String card_fieldtitle;

    public static String err_1229;

    public static String industrial_gpsmap_linkinit;

    public static String err_1228;

    public static String base_canuserforever;

    public static String err_1227;

    public static String err_1226;

    public static String history_valueadded;

    public static String err_1225;

    public static String card_custype;

    public static String err_1224;

    public static String about_visons;

    public static String phone_commlink;

    public static String err_1223;

    public static String auto_freetmentti;

    public static String err_1222;

    public static String err_1221;

    public static String err_1220;

    public static String market_pageview;

    public static String code_popupleak;

    public static String chat_groupinphoneurl;

    public static String code_bottomadvad;

    public static String card_systemfiel;

    public static String ororder_afterupdate;

    public static String pc_name;

    public static String leaveword_within;

    public static String msg_content_track_jump_search_s;

    public static String dialog_refuse_alter;

    public static String operlog_logtype_msd_servicedistribute;

    public static String base_mobile;

    public static String statustype_exit;

    public static String ororder_expert;

    public static String market_nonumber;

    public static String shortcut_isnotvisitor;

    public static String err_1219;

    public static String err_1218;

    public static String err_1217;

    public static String err_1216;

    public static String err_1215;

    public static String bar_filter_infocontain_title;

    public static String err_1214;

    public static String err_1213;

    public static String robot_modify;

    public static String err_1212;

    public static String bar_diagluelisting;

    public static String err_1211;

    public static String err_1210;

    public static String market_cometogreatert;

    public static String code_ftpSend;

    public static String sf_block_attack;

    public static String err_1209;

    public static String err_1208;

    public static String err_1207;

    public static String ok_dialog_tran;

    public static String err_1206;

    public static String err_1205;

    public static String err_1204;

    public static String err_1203;

    public static String err_1202;

    public static String bar_loginname_valid;

    public static String err_1201;

    public static String msg_content_exit;

    /**
     * Lowest code of the 1200 run. getErrString("1199") returns "1199" with no text.
     */
    public static String err_1200;

    public static String sf_menu_imagesize;

    public static String phone_systemloading;

    public static String chat_extman;

    public static String bar_background;

    public static String auto_selectservice;

    public static String bar_loginsttitle;

    public static String dialog_invitation;

    public static String message_selectallcontant;

    public static String base_saving;

    public static String dl_monitor_desc;

    public static String visitor_diapage;

    public static String bar_updateprompt_title;

    public static String bar_mousevistip;

    public static String error_noloadin;

    public static String industrial_parkeddomains;

    /**
     * Declared 3 down to 1. There is no phone_remake0 or bare phone_remake, so those names come
     * back unchanged from getLanguageString.
     */
    public static String phone_remake3;

    public static String phone_remake2;

    public static String phone_remake1;

    public static String industrial_datatitle;

    public static String robot_didnotreply;

    public static String web_onlypushsite;

    public static String card_textarea;

    public static String dialog_transfer_othermodify;

    public static String dialog_showcodestype;

    public static String message_autoanswer;

    public static String base_firstpage;

    public static String bar_setwaittitle;

    public static String industrial_boundnspod;

    public static String bar_dc_dblclick_invite;

    public static String code_custominvite_empty;

    public static String leaveword_setfilterstype;

    public static String robot_settitle;

    /**
     * getErrString("ei_title") resolves here. err_title and err_base_title are separate keys with
     * separate codes.
     */
    public static String err_ei_title;

    public static String code_correct;

    public static String card_custom;

    public static String auto_noservearea;

    public static String chat_favorite;

    public static String ororder_variable;

    public static String word_exbelongs;

    public static String chat_defultleaveti;

    public static String robot_loyaltycardstitle;

    public static String note_noformat;

    public static String mysetup_autoresponse;

    public static String code_getcode_remake3;

    public static String ororder_record;

    public static String dl_monitor_cusnotfound;

    /**
     * code_getcode_remake, without a digit, is declared near the top. The family is therefore
     * reached as the bare name plus 1 to 3, and index 0 must be mapped to the bare name by the
     * caller.
     */
    public static String code_getcode_remake2;

    public static String code_getcode_remake1;

    public static String code_invitedesin;

    public static String email_effect;

    public static String code_copysucc;

    public static String shield_server;

    public static String base_feeling;

    public static String vipsions_update;

    public static String base_content;

    public static String base_visitorwrite_desc;

    public static String bar_industrial;

    public static String code_siteprompt;

    public static String bar_hotkeysup;

    public static String statusbar_netstate_invitevisitornum;

    public static String code_invitetime;

    public static String down_processing;

    public static String sf_ioexception;

    public static String vip_record;

    /**
     * getErrString("modify") returns this text plus "[modify]". Plain fields such as base_modify
     * and word_modify are never read by that call.
     */
    public static String err_modify;

    public static String msg_free_phone_notopen;

    public static String ororder_moseskinti;

    public static String code_buy;

    public static String service_setreceive;

    public static String word_excelword;

    public static String operlog_logtype_msd_autodistribute;

    public static String industrial_checkicp_flase;

    public static String operlog_logtype_cm_customerinfo;

    public static String chat_setfont;

    public static String dl_visitor_count;

    public static String micro_close;

    public static String code_show;

    public static String base_gotopage;

    public static String sf_block_fruit;

    public static String ororder_time;

    public static String rk_usefulNums;

    public static String base_createtime;

    public static String chat_servername;

    public static String visitor_dialogtype_vnomsg;

    public static String bar_setcentre;

    public static String login_settest;

    public static String code_customicon;

    public static String base_strickout;

    public static String sound_newlistentitle;

    public static String card_modify;

    public static String base_keywords;

    public static String dl_listing;

    public static String dialogue_detail;

    public static String code_methotwo;

    public static String industrial_delsite;

    public static String function_bbs;

    public static String history_before30day;

    public static String rk_impexp;

    public static String visitor_source_link;

    public static String service_addrole;

    public static String history_downerr_title;

    public static String base_desc_cal;

    public static String base_desc_smsconsuling;

    public static String leaveword_setleaveword;

    public static String rk_answer;

    public static String code_showgroup;

    public static String statustype_personset;

    public static String base_flitter;

    public static String error_answer;

    public static String msg_content_dialog_wait;

    public static String base_shrink;

    public static String visitor_access_first;

    public static String history_computer;

    public static String chat_shieldnotrack;

    public static String industrial_dnspodbuyprompt;

    public static String visitor_visit_pretime;

    public static String base_question;

    public static String micro_mgname;

    public static String card_manage_desc;

    public static String word_browse;

    public static String base_report_common;

    public static String card_visitortitle;

    public static String error_ip;

    public static String system_cs;

    public static String base_thisbuy;

    public static String micro_groupm;

    public static String msg_content_track_jump_friendly_s;

    public static String phone_field;

    public static String bar_updateprompt_enable;

    public static String ororder_modify;

    public static String dialog_record_history_journaling;

    public static String micro_qtransfer;

    public static String versions_proced;

    public static String visitor_invitation;

    public static String service_csmgr_prompt;

    public static String bar_autologin;

    public static String ororder_todayappoints;

    public static String bar_filter_timelow;

    public static String versions_update;

    public static String functionunibit;

    public static String leaveword_processing_server;

    public static String popup_window_newmessag;

    public static String micro_closedialog;

    public static String visitor_dialogtype_title;

    public static String card_deflyprice;

    public static String rk_edittip_quest;

    public static String tradingarea;

    public static String base_renewals;

    public static String code_insertcodefile;

    public static String code_ftptwotip;

    public static String operlog_logtype_oc_visitorcardcolumn;

    public static String visitor_this_entertime;

    public static String phone_codetip;

    public static String bar_wordsign_tip;

    public static String auto_selectservicetit;

    public static String bar_invited;

    public static String free_balance;

    public static String shield_passiptitle;

    public static String visitor_source_site;

    public static String code_ftpthreetip;

    public static String visitor_system_lang_zh_tw;

    public static String goojje;

    public static String file_send_file;

    public static String base_querycriteria;

    /**
     * A lone code with no neighbours. getErrString("9998") returns "9998" bare, while
     * getErrString("9999") returns this text with "[9999]".
     */
    public static String err_9999;

    public static String rk_list;

    public static String code_onlyserver;

    public static String micro_send;

    public static String base_server;

    public static String pc_loginname;

    public static String dialog_tt_noserver;

    public static String mysetup_setautoresponse;

    public static String auto_priorallot;

    public static String versions_days;

    public static String message_trust;

    public static String message_ctrl_enter;

    public static String service_peopleperson;

    public static String service_setprivilegesytpe;

    public static String system_dtitle;

    public static String dialog_accepttran;

    public static String micro_phone;

    public static String bar_chatreference;

    public static String versions_warmtip;

    public static String chat_whenpageswitch;

    public static String flowinto_reul;

    public static String bar_chatstatustitle;

    public static String industrial_sitetitle;

    public static String msg_content_visitend;

    public static String base_noloadin;

    public static String micro_pencil;

    public static String base_movedown;

    public static String word_communalandme;

    public static String msg_content_track_enter_stay;

    public static String setcenter_title;

    public static String bubble_newcolleaguetitle;

    public static String service_modifybranch;

    public static String industrial_mateprinciple;

    public static String word_export;

    public static String ok_save;

    public static String robot_sendcontent;

    public static String cust_remark;

    public static String visitor_visit_pages;

    public static String login_set_ip;

    public static String code_perodotrabalho;

    public static String free_lastdial;

    public static String operlog_logtype_cc_marketingindex;

    public static String robot_setsendcontent;

    public static String card_area;

    public static String micro_copy;

    public static String visitor_dialog_starttime;

    public static String visitor_firstweb;

    public static String industrial_del;

    public static String popup_window_newdialog;

    public static String operlog_logtype_robotcfg;

    public static String base_page;

    public static String dl_visitorlist;

    public static String auto_ordertmenfree;

    public static String phone_readytopreview;

    public static String phone_setnumber;

    public static String code_filter;

    public static String base_hisdown_downing2;

    public static String base_hisdown_downing1;

    public static String message_content_flitter;

    public static String base_expiretime;

    public static String feedback_title;

    public static String base_pieces;

    public static String dialog_sendorderbblock;

    public static String code_insertsuc;

    public static String visttor_request_type;

    public static String chat_cwlwreq;

    public static String code_fiveestepti;

    public static String vistor_tdialoging;

    public static String shield_type_ip;

    public static String shield_type_id;

    public static String sf_block_attackcaller;

    public static String base_column_resume;

    public static String code_repeatpopup;

    public static String base_loadin;

    public static String base_newchilddir;

    public static String micro_nickname;

    public static String code_localtwotip;

    public static String service_rolesource;

    public static String code_cancel;

    /**
     * getErrString("base_keywords") reads this field. base_keywords and error_keywords are
     * separate plain fields.
     */
    public static String err_base_keywords;

    public static String mailsend;

    public static String chat_freephoneurl;

    public static String code_modtifybottomadvadvert;

    public static String code_ftpSendfial;

    public static String dl_visitor_lineup;

    public static String email_format;

    public static String versions_timelyrenewal;

    public static String dialog_history_visitor;

    public static String mysetup_window_desc;

    public static String bar_dialoguecolourti;

    public static String code_sitename;

    public static String language_auto;

    public static String yahoo;

    public static String code_comonicon;

    public static String visttor_requesttype_overthrough;

    public static String shield_delexipre_count;

    public static String rk_selfservice;

    public static String login_autorun;

    public static String spiteclick_action_favorite;

    public static String chat_phonetitle;

    public static String msg_content_valuate;

    public static String vistor_tinviting;

    /**
     * getErrString("base_question") resolves here. base_question and error_question are reached
     * only by name through getLanguageString.
     */
    public static String err_base_question;

    public static String popup_autoclosetime;

    public static String code_vnameway;

    public static String industrial_checkicp;

    public static String chat_cwlwtip_title;

    public static String bar_servicemanage;

    public static String code_offsidesmall;

    /**
     * The 9900 run covers 9900 to 9909 with no gaps. getErrString("9910") finds no field and
     * returns "9910".
     */
    public static String err_9909;

    public static String err_9908;

    public static String err_9907;

    public static String err_9906;

    public static String err_9905;

    public static String err_9904;

    public static String err_9903;

    public static String base_selectanti;

    public static String err_9902;

    public static String err_9901;

    public static String industrial_web;

    public static String err_9900;

    public static String mcrioautotip;

    public static String code_autoway;

    public static String code_twostep;

    public static String micro_closefial;

    public static String code_selegoure_tips_2;

    public static String code_selegoure_tips_1;

    public static String chat_evaluate;

    public static String chat_customleaveti;

    public static String bar_diagluelisting_title;

    public static String code_movingphone;

    public static String login_login;

    public static String word_excel_lvevl;

    public static String industrial_title;

    public static String base_range;

    public static String visitor_joincsids;

    public static String email_model2visitor;

    public static String bubble_newcolleague;

    public static String card_site;

    public static String micro_num;

    public static String versions_rebecoti3;

    public static String versions_rebecoti2;

    public static String report_type_use;

    /**
     * getErrString("gc_stylelimit") reads this field, not err_gc_styleoutlimit. Each code reaches
     * one name only.
     */
    public static String err_gc_stylelimit;

    /**
     * getErrString("noselect") resolves here. The same ending on err_gc_noselect and
     * err_colleague_noselect does not make them reachable from "noselect".
     */
    public static String err_noselect;

    public static String ororder_clickskinti;

    public static String bar_dc_stockknowledge;

    public static String base_wait;

    public static String base_del;

    public static String msg_content_disinvite;

    public static String base_def;

    public static String msg_content_track_jump_link;

    public static String bar_dialoglistvisitornamecolor_myvisitor;

    public static String chat_totalserver;

    public static String base_cutscreen;

    public static String leaveword_title;

    public static String dl_forcedialog;

    public static String dialog_sevicestate;

    public static String base_default;

    public static String ororder_prompt_yy;

    public static String code_linktitle;

    public static String history_allday;

    public static String code_groupiconstype;

    public static String report_delete_one;

    public static String note_numrepeat;

    public static String err_ea_loginname;

    public static String visitor_customer;

    /**
     * getErrString("base_noloadin") returns this text plus "[base_noloadin]".
     */
    public static String err_base_noloadin;

    public static String code_count;

    /**
     * getErrString("type_name") resolves here. Of the err_type_ fields, only this one and
     * err_type_desc exist.
     */
    public static String err_type_name;

    public static String base_width;

    public static String vip_managetip;

    public static String chat_changeway;

    public static String word_limporttitle;

    public static String bar_prbackground;

    public static String login_cancel;

    public static String industrial_shunt;

    public static String login_set_pwd;

    /**
     * getErrString("forceexit") reads this field. statustype_forceexit is a plain field and
     * getErrString never reaches it.
     */
    public static String err_forceexit;

    public static String bar_filter_site;

    public static String service_permission;

    public static String bar_right;

    public static String chat_defultleave;

    public static String industrial_gpsmap_succ;

    public static String market_number;

    public static String base_sendfile_desc;

    public static String word_exlanguage;

    public static String message_products;

    public static String rk_addtype;

    public static String base_offer;

    public static String operlog_logtype_cm_monitorcustomer;

    public static String base_day;

    public static String code_supplyadd;

    public static String bar_wordbackti;

    public static String code_addFile;

    public static String base_search;

    public static String code_twostepti;

    public static String statustype_logout_pompt;

    public static String bar_cutscreen_key;

    public static String msg_content_track_jump_blog;

    public static String chat_advertisingaset;

    public static String base_count;

    public static String report_name_label;

    public static String code_windowskin;

    public static String history_flatcomputer;

    public static String micro_not;

    public static String sf_block_partspit;

    public static String code_custominvite;

    public static String message_send_imgsize;

    public static String chat_sendfile;

    public static String visitor_system_lang_zh_cn;

    public static String mysetup_repeattitle;

    /**
     * Matching is exact, not by prefix. getErrString("ei") reads only this field, never err_ei_rec
     * or err_ei_title.
     */
    public static String err_ei;

    public static String setcenter_autoassign;

    public static String note_nophone;

    public static String rk_typemanage;

    /**
     * getErrString("ea") returns this text with "[ea]". The longer err_ea_ fields are never
     * consulted for that call.
     */
    public static String err_ea;

    public static String base_operatetimes;

    public static String anti_area;

    public static String anti_areatip;

    public static String anti_assigntip;

    public static String anti_autoassign;

    public static String anti_autorul;

    public static String anti_closeharasstip;

    public static String anti_custom;

    public static String anti_dialogurl;

    public static String anti_dialogurlset;

    public static String anti_dialogurltip;

    public static String anti_dpi;

    public static String anti_dpititle;

    public static String anti_forbid;

    public static String anti_harasset;

    public static String anti_harassettitle;

    public static String anti_harassleast;

    public static String anti_harassmodel;

    public static String anti_harassmodeltip;

    public static String anti_harassnumtip;

    public static String anti_harassrules;

    public static String anti_hrule;

    public static String anti_ipreul;

    public static String anti_ipreultip;

    public static String anti_ipreultitle;

    public static String anti_key;

    public static String anti_keymark;

    public static String anti_keytak;

    public static String anti_keytip;

    public static String anti_keytip2;

    public static String anti_keytip3;

    public static String anti_keyweb;

    public static String anti_mdetails;

    public static String anti_move;

    public static String anti_nokeymark;

    public static String anti_nokeytak;

    public static String anti_noservearea;

    public static String anti_openharassr;

    public static String anti_openharassrtip;

    public static String anti_openharasstip;

    public static String anti_partakeurl;

    public static String anti_partakeurltip;

    public static String anti_pc;

    public static String anti_pressarea;

    public static String anti_presskey;

    public static String anti_pressmark;

    public static String anti_priorityset;

    public static String anti_protection;

    public static String anti_regionreul;

    public static String anti_regiontip;

    public static String anti_regiontitle;

    public static String anti_robotsign;

    public static String anti_rulesdiy;

    public static String anti_rulesfirst;

    public static String anti_rulesfirsttip;

    public static String anti_rulesnot1;

    public static String anti_rulesnot1tip;

    public static String anti_rulesource;

    public static String anti_rulesourcetip;

    public static String anti_rulesoveral;

    public static String anti_rulesoveraltip;

    public static String anti_rulestip;

    public static String anti_ruleweb;

    public static String anti_rulewebtip;

    public static String anti_searchword;

    public static String anti_searchwordtitle;

    public static String anti_selserver;

    public static String anti_servearea;

    public static String anti_serversign;

    public static String anti_sessions;

    public static String anti_setarea;

    public static String anti_setareatip;

    public static String anti_setkey;

    public static String anti_setkeytip;

    public static String anti_setmark;

    public static String anti_setmarktip;

    public static String anti_setnoarea;

    public static String anti_setnoareatip;

    public static String anti_setnokey;

    public static String anti_setnokeytip;

    public static String anti_setnomark;

    public static String anti_setnomarktip;

    public static String anti_siteselserver;

    public static String anti_siteselservertip;

    public static String anti_stemset;

    public static String anti_takkeymark;

    public static String anti_tdetails;

    public static String anti_type;

    public static String anti_typetip;

    public static String anti_unpartakeurl;

    public static String anti_unpartakeurltip;

    public static String anti_unplace;

    public static String anti_userage;

    public static String anti_useragetitle;

    public static String anti_webchat;

    public static String anti_weight;

    public static String anti_weightset;

    public static String anti_weighttip;

    public static String anti_windpc;

    public static String anti_windtype;

    public static String anti_winphone;

    public static String auto_csnumber;

    public static String bar_autoanswer;

    public static String bar_autotime;

    public static String bar_blink3;

    public static String bar_blinkAlways;

    public static String bar_blinktype;

    public static String bar_colorset;

    public static String bar_comword_enable;

    public static String bar_dblclick_dirdialog;

    public static String bar_dblclick_fordialog;

    public static String bar_dblclick_invdialog;

    public static String bar_dialoglistvisi_viscolor;

    public static String bar_dialogue;

    public static String bar_duswitch;

    public static String bar_hotkeysinis;

    public static String bar_longdia;

    public static String bar_longdiatip;

    public static String bar_mainset;

    public static String bar_myconfig;

    public static String bar_operset;

    public static String bar_ordering;

    public static String bar_pchello;

    public static String bar_personbase;

    public static String bar_showset;

    public static String bar_wechat;

    public static String bar_wisdom;

    public static String bar_wisdomtip;

    public static String base_clempty;

    public static String base_clemptyall;

    public static String base_douyin;

    public static String base_editor;

    public static String base_howdo;

    public static String base_newpawdtip;

    public static String base_nicknametip;

    public static String base_numsmall;

    public static String base_okblank;

    public static String base_oldpassword;

    public static String base_push;

    public static String base_sdk;

    public static String base_sellang;

    public static String base_shiftdelete;

    public static String base_smartmsg;

    public static String base_textok;

    public static String base_texttip;

    public static String base_webvisiter;

    public static String base_wechatminiapp;

    public static String bubble_assistdialog;

    public static String bubble_assistdialogtitle;

    public static String bubble_from_robot;

    public static String bubble_robotdialogue;

    public static String bubble_robotnewmessage;

    public static String bubble_timeoutreplye;

    public static String card_contactrecord;

    public static String card_evaluate;

    public static String chat_allowpop;

    public static String chat_assistdianame;

    public static String chat_banpop;

    public static String chat_colorlogotip;

    public static String chat_dianame;

    public static String chat_dianametip;

    public static String chat_effect;

    public static String chat_effecttip;

    public static String chat_effectvibration;

    public static String chat_freeaccount;

    public static String chat_freeacctip;

    public static String chat_freebinding;

    public static String chat_freebound;

    public static String chat_freeconsult;

    public static String chat_freecust;

    public static String chat_freeks;

    public static String chat_fretip;

    public static String chat_httpstip;

    public static String chat_httpstitle;

    public static String chat_inputplace;

    public static String chat_inputup;

    public static String chat_inputuptip;

    public static String chat_invitedbidu;

    public static String chat_invitedshow;

    public static String chat_invitedshowtip;

    public static String chat_ipamend;

    public static String chat_ipcity;

    public static String chat_leavecn;

    public static String chat_leavedial;

    public static String chat_leaveefiledname;

    public static String chat_leaveefiledtip;

    public static String chat_leaveemail;

    public static String chat_leaveemailtip;

    public static String chat_leaveeminishow;

    public static String chat_leaveemobiletip;

    public static String chat_leaveen;

    public static String chat_leaveepcshow;

    public static String chat_leaveephoneshow;

    public static String chat_leaveevereist;

    public static String chat_leavefiled;

    public static String chat_leavefree;

    public static String chat_leavego;

    public static String chat_leavemobile;

    public static String chat_leavenum;

    public static String chat_leavepc;

    public static String chat_leavepctip;

    public static String chat_leavephone;

    public static String chat_leavephonetip;

    public static String chat_leaveset;

    public static String chat_leavetw;

    public static String chat_mbwindow;

    public static String chat_newshtml;

    public static String chat_newshtmltip;

    public static String chat_newsway;

    public static String chat_openback;

    public static String chat_openprompt;

    public static String chat_pcadvertising;

    public static String chat_pcadvplace;

    public static String chat_pcbtn;

    public static String chat_pccollectti;

    public static String chat_pcoffline;

    public static String chat_pcsound;

    public static String chat_pctitle;

    public static String chat_pcway;

    public static String chat_pcwindow;

    public static String chat_prompt;

    public static String chat_prompttip;

    public static String chat_publicevaluate;

    public static String chat_publicforeigntip;

    public static String chat_publicname;

    public static String chat_publicwindow;

    public static String chat_sendpic;

    public static String chat_toleave;

    public static String chat_toleavetime;

    public static String chat_toleavetip;

    public static String chat_toleavetitle;

    public static String chat_waytip;

    public static String chat_windowtip;

    public static String code_advanceeror;

    public static String code_adviseimgsize;

    public static String code_buyprompt;

    public static String code_chatdir_size;

    public static String code_chatdir_sizetip;

    public static String code_chatdirtip;

    public static String code_dialoguesource;

    public static String code_direautowhendia;

    public static String code_directdialog;

    public static String code_directdialogtip;

    public static String code_directiontip;

    public static String code_direfloaticon;

    public static String code_direiconrule;

    public static String code_diremandatory;

    public static String code_direposition;

    public static String code_direshrink;

    public static String code_direskin;

    public static String code_direszie;

    public static String code_dirleaveset;

    public static String code_downloadqr;

    public static String code_effect;

    public static String code_ejectdire;

    public static String code_encoderleng;

    public static String code_groupmember;

    public static String code_identification;

    public static String code_implantlogo;

    public static String code_invitebox;

    public static String code_inviteparameter;

    public static String code_leavealways;

    public static String code_leavecondition;

    public static String code_leavemin;

    public static String code_leaveoffile;

    public static String code_leavepanel;

    public static String code_leaveplace;

    public static String code_leaverules;

    public static String code_leavesikn;

    public static String code_leavestyle;

    public static String code_linktip;

    public static String code_makecode;

    public static String code_markeerror;

    public static String code_markein;

    public static String code_mblog;

    public static String code_minileaveword;

    public static String code_minileavewordtip;

    public static String code_nolink;

    public static String code_nolinktip;

    public static String code_notogroup;

    public static String code_promptlymake;

    public static String code_qrcode;

    public static String code_regaindefault;

    public static String code_regaindefaulttip;

    public static String code_rownumbertip;

    public static String code_selectgroup;

    public static String code_shasegroup;

    public static String code_sourceurltip;

    public static String code_tagname;

    public static String code_timereply;

    public static String code_unmsg;

    public static String code_unmsgtip;

    public static String code_visitermark;

    public static String code_weixin;

    public static String core_firmInfotip;

    public static String core_monitoringtip;

    public static String core_othertip;

    public static String core_pcauto;

    public static String core_securityset;

    public static String core_servicetip;

    public static String core_sitetip;

    public static String core_ukey;

    public static String core_webchattip;

    public static String core_wisdomtip;

    public static String dialog_cardtype;

    public static String dialog_classif;

    public static String dialog_closedialog;

    public static String dialog_dialogue;

    public static String dialog_directaccess;

    public static String dialog_exceed;

    public static String dialog_forced;

    public static String dialog_hideoffline;

    public static String dialog_inserttitle;

    public static String dialog_leavetime;

    public static String dialog_loadingdata;

    public static String dialog_precs;

    public static String dialog_querytip;

    public static String dialog_sendinfoCollect;

    public static String dialog_showoffline;

    public static String dialog_showomsg;

    public static String dialog_showonomsg;

    public static String dialog_visitingtime;

    public static String dialog_visitorInfo;

    public static String dialog_visitorName;

    public static String dialog_visitortrack;

    public static String dialog_within;

    /**
     * Names in this group mix case, as in dirsir_Noquotation and dirsir_tBrowsegoods. Each lookup
     * must use the exact form shown, because NLS and getDeclaredField both compare
     * case-sensitively.
     */
    public static String dirsir_Noquotation;

    public static String dirsir_Notlogged;

    public static String dirsir_lemon;

    public static String dirsir_modityInfo;

    public static String dirsir_notdata;

    public static String dirsir_paytimes;

    public static String dirsir_statusburse;

    public static String dirsir_statuscancelled;

    public static String dirsir_statusnotake;

    public static String dirsir_statusrefund;

    public static String dirsir_statusstocks;

    public static String dirsir_statustake;

    public static String dirsir_statustip;

    public static String dirsir_statuswait;

    public static String dirsir_tBrowsegoods;

    public static String dirsir_tToday;

    public static String dirsir_tattribute;

    public static String dirsir_tbeingproduct;

    public static String dirsir_tbuteWay;

    public static String dirsir_tconsignee;

    public static String dirsir_tdetails;

    public static String dirsir_tinformation;

    public static String dirsir_tnum;

    public static String dirsir_tnumber;

    public static String dirsir_tpayway;

    public static String dirsir_tprice;

    public static String dirsir_tproduct;

    public static String dirsir_trecAddress;

    public static String dirsir_tsend;

    public static String dirsir_ttimes;

    public static String dirsir_ttrack;

    public static String dirsir_ultron;

    public static String dirsir_vipInfo;

    public static String dirsir_vipNotip;

    public static String dirsir_vipeok;

    public static String dirsir_vipexplain;

    public static String dirsir_vipphone;

    public static String dirsir_visitorInfo;

    public static String dirsir_wisdom;

    public static String dirsir_yht;

    public static String dl_monitor_set;

    public static String email_openssl;

    public static String email_post;

    public static String email_posttip;

    public static String email_sendfail;

    /**
     * getErrString("1608") reads this field and returns its text followed by "[1608]". Codes 1605
     * to 1607 have no field and come back bare.
     */
    public static String err_1608;

    /**
     * getErrString("base_reloadpage") returns this text with "[base_reloadpage]".
     */
    public static String err_base_reloadpage;

    /**
     * getErrString("erorconfig") resolves here. getErrString("ea_config") reaches err_ea_config, a
     * different key, so the two codes are not interchangeable.
     */
    public static String err_erorconfig;

    public static String error_website;

    public static String filter_infotip;

    public static String filter_infotitle;

    public static String filter_sitetip;

    public static String filter_timeamount;

    public static String filter_timeover;

    public static String filter_timetip;

    public static String filter_timeunder;

    public static String filter_tip;

    public static String filter_typetip;

    public static String fun_manyou;

    public static String fun_settleddown;

    public static String fun_todaysale;

    public static String history_bidword;

    public static String history_classify;

    public static String history_delsucc;

    public static String history_dialogclues;

    public static String history_downloaddata;

    public static String history_dtype;

    public static String history_exlerror;

    public static String history_grade;

    public static String history_keywordall;

    public static String history_keyworddialog;

    public static String history_pay2words;

    public static String history_pushstate;

    public static String history_recid;

    public static String history_remarks;

    public static String history_robotsendnum;

    public static String history_rtavg;

    public static String history_rtfirst;

    public static String history_rtlongest;

    public static String history_score;

    public static String history_uniqueVistor;

    public static String industrial_bdomain;

    public static String industrial_binding;

    public static String industrial_domainname;

    public static String industrial_gradename;

    public static String industrial_recordtip;

    public static String industrial_referred;

    public static String industrial_webname;

    public static String job_addword;

    public static String job_center;

    public static String leaveword_type_mini;

    public static String login_account;

    public static String login_another;

    public static String login_code;

    public static String login_codeerror;

    public static String login_distlogintip;

    public static String login_errci;

    public static String login_hiddentrouble;

    public static String login_moidfyname;

    public static String login_moidfynametip;

    public static String login_moidfypawd;

    public static String login_moidfypawdtip;

    public static String login_pawdsimpletip;

    public static String login_prefieltip;

    public static String login_safetytips;

    public static String login_tologin;

    public static String login_totalitems;

    public static String login_vericode;

    public static String login_veriinform;

    public static String main_manual;

    public static String main_medical;

    public static String main_nodiskspace;

    public static String main_openfile;

    public static String main_openpanel;

    public static String main_qualityInspect;

    public static String main_recoverydata;

    public static String main_recoverysucc;

    public static String main_repairdata;

    public static String main_repairdatabase;

    public static String main_sdknews;

    public static String main_sqlitediskspace;

    /**
     * The capital O is part of the key. Lower-case variants of this name find no field.
     */
    public static String message_sedn_tooOften;

    public static String message_send_clkresend;

    public static String message_send_resend_err;

    public static String message_unrecalled;

    public static String message_withdrewmessage;

    public static String micro_blackfial;

    /**
     * The 15 suffix marks a separate key from micro_busy. getLanguageString("micro_busy") returns
     * the other text, and neither name falls back to the other.
     */
    public static String micro_busy15;

    public static String micro_dnocuste;

    public static String micro_douyin;

    public static String micro_invitationdialogue;

    public static String micro_leave15;

    public static String micro_luser;

    public static String micro_nosend;

    public static String micro_noserve;

    public static String micro_qq;

    public static String micro_qywx;

    public static String micro_weibo;

    public static String micro_weixin;

    public static String micro_welcome15;

    public static String mysetup_computer;

    public static String mysetup_hone;

    public static String mysetup_leaveReply;

    public static String newbie_cancel;

    public static String newbie_modify;

    public static String newbie_org;

    public static String newbie_orgtip;

    public static String newfeature;

    public static String note_balancetip;

    public static String note_didnotopen;

    public static String note_jcnums;

    public static String note_messagepush;

    public static String note_notsufunds;

    public static String note_pushpour;

    public static String note_safetyerror;

    public static String note_than30;

    public static String note_unbounded;

    public static String offline_sitemoditly;

    public static String operlog_logtype_initelimit;

    public static String operlog_logtype_micro;

    public static String operlog_logtype_oc_hdhis;

    public static String operlog_logtype_personset;

    public static String operlog_logtype_safety;

    public static String ororder_pcmould;

    public static String ororder_phonemould;

    public static String pc_companyidtip;

    public static String pc_designation;

    public static String pc_dynamic;

    public static String pc_loginnametip;

    public static String pc_namenick;

    public static String pc_pwd;

    public static String pc_pwdtip;

    public static String pcwin_advset;

    public static String pcwin_delayed;

    public static String pcwin_delayedset;

    public static String pcwin_logo;

    public static String pcwin_set;

    public static String pcwin_skin;

    public static String pcwin_stype;

    public static String pcwin_window1;

    public static String pcwin_window2;

    public static String phone_adv;

    public static String phone_advset;

    public static String phone_advtip;

    public static String phone_defnum;

    public static String phone_frimname;

    public static String phone_numclient;

    public static String phone_numclienttip;

    public static String phone_opncall;

    public static String phone_sendimg;

    public static String phone_sendimgtip;

    public static String phone_skin;

    public static String phone_skinpvw;

    public static String phone_toolsset;

    public static String phone_winnum;

    public static String popup_newjobwork;

    public static String popup_newunjobwork;

    public static String robot_capacity;

    public static String robot_opentip;

    public static String robot_reply;

    public static String robot_start;

    public static String robot_wisdom;

    public static String robot_wisdomtip;

    public static String service_accountstatus;

    public static String service_conerrors;

    public static String service_conerrorstip;

    public static String service_dialogless;

    public static String service_dialogmax;

    public static String service_disable;

    public static String service_disabled;

    public static String service_enable;

    public static String service_enabled;

    public static String service_forceOnlines;

    public static String service_intervalless;

    public static String service_inviteless;

    public static String service_invitelimit;

    public static String service_invitemax;

    public static String service_invitenum;

    public static String service_invitenumtip;

    public static String service_invitetime;

    public static String service_invitetimetip;

    public static String service_lesslimit;

    public static String service_lesstime;

    public static String service_lesstimetip;

    public static String service_loginlog;

    public static String service_nodisable;

    public static String service_noenable;

    public static String service_number;

    public static String service_numbertip;

    public static String service_numceiling;

    public static String service_onlines;

    public static String service_onlinestatus;

    public static String service_onlinestip;

    public static String service_partthe;

    public static String service_phone;

    public static String service_phonetip;

    public static String service_remote;

    public static String service_remotetip;

    public static String service_savesucc;

    public static String service_smsalerts;

    public static String service_time;

    public static String service_valueadded;

    public static String shield_area;

    public static String shield_areatip;

    public static String shield_blackfaq1;

    public static String shield_blackfaq2;

    public static String shield_blackfaqtip1;

    public static String shield_blackfaqtip2;

    public static String shield_blacklist;

    public static String shield_blackprompt;

    public static String shield_blackreason;

    public static String shield_blacktimetitle;

    public static String shield_ipsegment;

    public static String shield_passway;

    public static String shield_seteffect;

    public static String shield_type_area;

    public static String shortcut_worddown;

    public static String sound_newjobwork;

    public static String system_paytowords;

    public static String tdvi_amendip;

    public static String tdvi_appdevice;

    public static String tdvi_diainlet;

    public static String tdvi_diapage;

    public static String tdvi_ip_info;

    public static String tdvi_ip_infotip;

    public static String tdvi_ipaddress;

    public static String tdvi_ipstate;

    public static String tdvi_longname;

    public static String tdvi_operip;

    public static String tdvi_opertime;

    public static String tdvi_otherinfo;

    public static String tdvi_pre_accept;

    public static String tdvi_search_bidword;

    public static String tdvi_search_dialogword;

    public static String tdvi_search_keyword;

    public static String tdvi_search_keywordall;

    public static String tdvi_source_ip;

    public static String tdvi_source_link;

    public static String tdvi_source_province;

    public static String tdvi_source_site;

    public static String tdvi_source_type;

    public static String tdvi_system_browser;

    public static String tdvi_system_displaycolor;

    public static String tdvi_system_lang;

    public static String tdvi_system_os;

    public static String tdvi_system_resolution;

    public static String tdvi_system_useragent;

    public static String tdvi_thepublic;

    public static String tdvi_this_entertime;

    public static String tdvi_view_page;

    public static String tdvi_view_pagetitle;

    public static String tdvi_visit_first;

    public static String tdvi_visit_pages;

    public static String tdvi_visit_pretime;

    public static String tdvi_visit_time;

    public static String tdvi_visitor_id;

    public static String visitor_dialogtype_noreceivedia;

    /**
     * A digit inside a name is allowed. getLanguageString("visitor_sourcetype_360") reads this
     * field directly and needs no special case. Only a name that begins with a digit, like the
     * bare "360", relies on the hand mapping to so360.
     */
    public static String visitor_sourcetype_360;

    public static String visitor_sourcetype_fastapp;

    public static String visitor_sourcetype_kuaishou;

    public static String visitor_sourcetype_mblog;

    public static String visitor_sourcetype_qywx;

    public static String visitor_sourcetype_sdk;

    public static String visitor_sourcetype_sougou;

    public static String visitor_sourcetype_tencent;

    public static String visitor_sourcetype_toutiao;

    public static String visitor_sourcetype_uc;

    public static String visitor_sourcetype_weixin;

    public static String visitor_sourcetype_wxkf;

    public static String visitor_sourcetype_xst;

    public static String visitor_sourcetype_zhikeduo;

    public static String visitor_tiInfo;

    public static String visitor_tipcities;

    public static String visitor_tipip;

    public static String visitor_tipnews;

    public static String visitor_tipnum;

    public static String visitor_tiptime;

    public static String word_addtypelevel_c;

    public static String word_addtypelevel_m;

    public static String word_auxiliary;

    public static String word_auxiliaryTxt;

    public static String word_downtip;

    public static String word_expword;

    public static String word_importBusiness;

    public static String word_importOrexport;

    public static String word_importYichat;

    public static String word_movedowntip;

    public static String word_moveuptip;

    public static String word_nodenoword;

    public static String word_noprivilege;

    public static String word_noprivilegetip;

    public static String word_notclicktip;

    public static String word_nottip;

    public static String word_nowordtip;

    public static String word_pace;

    public static String word_pray;

    public static String word_querytip;

    public static String word_qurrytitle;

    public static String word_retry;

    /**
     * The texts of the tracks and free calls that HtmlUtil.getNewTrackValue reads by name, the record segment's key
     * with "_2015", or "_2015s" for a text that begins with the date and a space.
     */
    public static String msg_content_track_enter_2015;

    /**
     * Of the enter/stay/leave texts, msg_content_track_enter has only the plain _2015 twin,
     * msg_content_track_enter_stay only the _2015s twin, and msg_content_track_leave only the
     * plain _2015 twin. Adding the missing form needs both a new field and a new bundle key.
     */
    public static String msg_content_track_enter_stay_2015s;

    /**
     * Each of the six jump kinds (bbs, blog, email, friendly, link and search) has two twins: the
     * base name plus "_2015s", and the "_s" name plus "_2015". Both forms exist for all six, so a
     * name built either way resolves.
     */
    public static String msg_content_track_jump_bbs_2015s;

    public static String msg_content_track_jump_bbs_s_2015;

    public static String msg_content_track_jump_blog_2015s;

    public static String msg_content_track_jump_blog_s_2015;

    public static String msg_content_track_jump_email_2015s;

    public static String msg_content_track_jump_email_s_2015;

    public static String msg_content_track_jump_friendly_2015s;

    public static String msg_content_track_jump_friendly_s_2015;

    public static String msg_content_track_jump_link_2015s;

    public static String msg_content_track_jump_link_s_2015;

    public static String msg_content_track_jump_search_2015s;

    public static String msg_content_track_jump_search_s_2015;

    /**
     * Paired with msg_content_track_leave. Either one can be edited in the bundle without changing
     * the other.
     */
    public static String msg_content_track_leave_2015;

    /**
     * Paired with msg_free_phone_connect. Seven of the eight free-phone _2015 fields have such a
     * base field.
     */
    public static String msg_free_phone_connect_2015;

    public static String msg_free_phone_cstimeout_2015;

    public static String msg_free_phone_inweb_2015;

    public static String msg_free_phone_nomoney_2015;

    public static String msg_free_phone_notopen_2015;

    public static String msg_free_phone_over_2015;

    public static String msg_free_phone_vstimeout_2015;

    /**
     * Unlike the other free-phone _2015 fields, this one has no base field without the suffix.
     * getLanguageString("msg_free_phone_phonediainterface") finds nothing and returns that name.
     */
    public static String msg_free_phone_phonediainterface_2015;


    static {
        // The bundle is chosen by the configured language, falling back to simplified Chinese
        String em_string = MySetupDao.newInstance().getBaseConfigValue("LANGUAGE");
        // This block runs once, on the first use of any Messages member. A later change to
        // LANGUAGE has no effect while the class stays loaded. If reading the config throws here,
        // Messages fails to initialize, and every later use of the class fails too. Only null and
        // "" fall back; any other value, whitespace included, is used unchanged.
        if (em_string == null || "".equals(em_string))
            em_string = "zh_CN";
        // The configured value becomes the suffix of the bundle base name that NLS looks up on the
        // classpath. For example, "zh_CN" gives "i18n.i18n_zh_CN".
        BUNDLE_NAME = "i18n.i18n_" + em_string;
        // This must come after the assignment above, because BUNDLE_NAME is read at call time.
        // Until this call returns, every message field is still null.
        NLS.initializeMessages(Messages.BUNDLE_NAME, Messages.class);
    }

    // Looks up the "err_<code>" field by reflection; returns the code itself when there is none
    public static String getErrString(String error) {
        // The field name is built from the code: "1101" becomes "err_1101" and "ea_smtp" becomes
        // "err_ea_smtp". The match is exact and case-sensitive.
        try {
            // getDeclaredField searches only fields declared in Messages itself, so nothing
            // inherited from NLS can match a code. get(null) reads the static value without an
            // instance, and the cast cannot fail because every declared field is a String. A
            // NoSuchFieldException for an unknown code goes to the catch below, which returns the
            // code without logging it.
            String errorStr = (String) Messages.class.getDeclaredField("err_" + error).get(null);
            // On a hit, the code is appended in brackets, giving "<message text>[1101]", so the
            // caller gets both the text and the code. getLanguageString("err_1101") would return
            // the same text without the bracketed code.
            return errorStr + "[" + error + "]";
        } catch (Exception e) {
            // Any failure, usually a missing field, returns the code unchanged. A null code looks
            // up "err_null", finds nothing and comes back as null.
            return error;
        }
    }

    /**
     * Like getLanguageString, but a name with no field, or a field with no text, gives "".
     */
    public static String getLanguageNullString(String value) {
        // Unlike getLanguageString, there is no special case for "360".
        // getLanguageNullString("360") asks for a field named "360", which cannot exist, and
        // returns "". A null name makes getDeclaredField throw NullPointerException, and the catch
        // turns that into "" as well.
        try {
            // For example, getLanguageNullString("base_ok") returns that field's text unchanged.
            // Nothing is appended here, unlike getErrString.
            String str = (String) Messages.class.getDeclaredField(value).get(null);
            // A caller can append the result or call length() on it without a null check.
            return str == null ? "" : str;
        } catch (Exception e) {
            // Nothing is logged here, unlike getLanguageString. Misses through this helper leave
            // no trace in the PrintInfoUtil output.
            return "";
        }
    }

    /**
     * Resolves a message by its exact field name, for keys known only at runtime. Returns null for
     * null, and returns the input itself when no field matches.
     */
    public static String getLanguageString(String value) {
        // The special cases sit inside the try, but neither can throw, so only the reflective
        // branch reaches the catch. getLanguageString("so360") reads the same field as "360" by
        // its real name. The hand mapping covers only that one digit-led name.
        try {
            // Checked first because "360" cannot be a field name. The null check that follows runs
            // before reflection, so getDeclaredField is never handed null.
            if ("360".equals(value))
                return Messages.so360;
            else if (value == null)
                return null;
            else
                return (String) Messages.class.getDeclaredField(value).get(null);
        } catch (Exception e) {
            // The failed name and the exception go to PrintInfoUtil.print before the fallback. Of
            // the three helpers, this is the only one that reports a miss. A null name returns
            // earlier and never reaches this line.
            PrintInfoUtil.print(value, e);
            // Returning the name lets the caller show the raw key instead of nothing. For example,
            // "baidu" returns that field's text, while a name with no field returns itself after
            // being logged above.
            return value;
        }
    }

}
