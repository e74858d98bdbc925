/*
 * Keeps one shared object whose public String fields each hold a value equal to the field's own
 * name, laid out in runs that share the prefix before the first underscore, and turns a name into
 * that field's current value by reflection. Callers get the shared object from getInstance, then
 * either read a field directly or pass a name to getLanguageString. The fields are public and not
 * final, so a value assigned through the shared object is what both paths return from then on. A
 * name with no matching String field comes back unchanged. No call order is needed, because the
 * shared object is fully built when the class is initialized.
 */
package cn.jalsavel.resource;

/**
 * There is no explicit constructor, so the language's default public one is available and any
 * caller can build more instances. Each new instance starts with the initializer values below and
 * does not see assignments made to the shared instance, since every field here except R is per
 * instance.
 */
public class KSRName {

	/**
	 * Built once when the class is initialized. Constructing it runs every instance field
	 * initializer below, so by the time getInstance hands it out, each field already holds its
	 * value. It is private and static, and getLanguageString still finds it by name, but the cast
	 * to String then fails and the caller gets the name back, as traced at the lookup below.
	 */
	private static KSRName R=new KSRName();
	/**
	 * First of the color_ run, which ends at color_blue37. Every field in this class repeats its
	 * own name as its value, so getLanguageString("color_white") returns "color_white" unless
	 * something has assigned a new value to that field on the instance being asked. A renamed
	 * field changes the string a lookup must use, so to keep the match, edit the name and the
	 * literal together.
	 */
	public String color_white = "color_white";
	public String color_whitee = "color_whitee";
	public String color_black = "color_black";
	public String color_black2 = "color_black2";
	public String color_black0 = "color_black0";
	public String color_black3 = "color_black3";
	public String color_black03 = "color_black03";
	public String color_black06 = "color_black06";
	public String color_black35 = "color_black35";
	/**
	 * The color_blue entries go from here to color_blue37, thirty-eight fields with no separator
	 * between them. Their order has no effect on lookups, because getDeclaredField matches by
	 * exact name and never walks the list. Any new entry needs a name not already declared, since
	 * the language rejects a second field with the same name.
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
	public String color_blue28 = "color_blue28";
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
	public String color_blue84 = "color_blue84";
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
	public String color_blue31 = "color_blue31";
	public String color_blue04 = "color_blue04";
	public String color_blue46 =  "color_blue46";
	public String color_bluee5 =  "color_bluee5";
	public String color_bluec0 =  "color_bluec0";
	public String color_blue13 =  "color_blue13";
	public String color_blue37 =  "color_blue37";
	
	/**
	 * Five color_green fields follow. Lookups are exact and case-sensitive: "color_green0"
	 * resolves to this field, while "color_Green0" matches nothing and comes back unchanged
	 * through the fallback.
	 */
	public String color_green0 = "color_green0";
	public String color_green00 = "color_green00";
	public String color_green0d = "color_green0d";
	public String color_green52 = "color_green52";
	public String color_green66 = "color_green66";
	
	/**
	 * Two color_red fields. Like every field here, they are mutable public instance fields, so
	 * code that sets getInstance().color_red to some other string changes what
	 * getLanguageString("color_red") returns on the shared instance from then on.
	 */
	public String color_red = "color_red";
	public String color_redec = "color_redec";
	
	/**
	 * Three color_yellow fields, then the color_gray run of twenty-six fields through
	 * color_grayf7. Values stay equal to names only while nothing assigns to them, and nothing in
	 * this class does.
	 */
	public String color_yellow = "color_yellow";
	public String color_yellowf4 = "color_yellowf4";
	public String color_yellowfd = "color_yellowfd";
	/**
	 * Start of the color_gray run. color_grayf and color_grayf1 through color_grayfc are separate
	 * fields, and a lookup of "color_grayf" finds only the exact one. It never matches on a prefix
	 * of a longer name.
	 */
	public String color_gray0 = "color_gray0";
	public String color_gray6 = "color_gray6";
	public String color_gray8 = "color_gray8";
	public String color_grayc = "color_grayc";
	public String color_grayc0 = "color_grayc0";
	public String color_grayca = "color_grayca";
	public String color_gray67 = "color_gray67";
	public String color_grayc5 = "color_grayc5";
	public String color_grayba = "color_grayba";
	public String color_grayd3 = "color_grayd3";
	public String color_graye6 = "color_graye6";
	public String color_grayec = "color_grayec";
	public String color_graye7 = "color_graye7";
	public String color_grayf0 = "color_grayf0";
	public String color_grayf1  = "color_grayf1";
	public String color_grayf = "color_grayf";
	public String color_gray72 = "color_gray72";
	public String color_grayf2 = "color_grayf2";
	public String color_grayf4 = "color_grayf4";
	public String color_grayf5 = "color_grayf5";
	public String color_grayf8 = "color_grayf8";
	public String color_grayef = "color_grayef";
	public String color_grayf9 = "color_grayf9";
	public String color_grayfc = "color_grayfc";	
	public String color_graycf = "color_graycf";
	public String color_grayf7 = "color_grayf7";
	
	
	/**
	 * Ten dvListColor_ fields. The prefix differs from the dvList_ run further down, and since
	 * lookups compare the whole name, "dvList_online" is not declared and comes back as given
	 * instead of resolving to dvListColor_online.
	 */
	public String dvListColor_myVisitor = "dvListColor_myVisitor";
	public String dvListColor_coVisitor = "dvListColor_coVisitor";
	public String dvListColor_online = "dvListColor_online";
	public String dvListColor_busy = "dvListColor_busy";
	public String dvListColor_leave = "dvListColor_leave";
	public String dvListColor_offline = "dvListColor_offline";
	public String dvListColor_slVisitor = "dvListColor_slVisitor";
	public String dvListColor_headFback = "dvListColor_headFback";
	public String dvListColor_headBback = "dvListColor_headBback";
	public String dvListColor_headLine = "dvListColor_headLine";

	
	
	 /**
	  * The main_ run, fifty-five fields through main_tdvi, is indented differently from its
	  * neighbours, which makes no difference to the language. Each value copies its name, so
	  * reading getInstance().main_close and calling getLanguageString("main_close") yield the same
	  * string as long as no one has reassigned the field.
	  */
	 public String main_ks16 = "main_ks16";
	 public String main_ks20 = "main_ks20";
	 public String main_ks32 = "main_ks32";
	 public String main_ks48 = "main_ks48";
	 public String main_ks120 = "main_ks120"; 
	 /**
	  * These lines carry two spaces before the literal or none around the equals sign. Whitespace
	  * is outside the string, so the values still match the names exactly.
	  */
	 public String main_ksScript =  "main_ksScript";
	 public String main_kslogo = "main_kslogo"; 
	 public String main_ksImg = "main_ksImg";
	 public String main_ksAnti =  "main_ksAnti";
	 public String main_return = "main_return";
	 public String main_news = "main_news";
	 public String main_card = "main_card";
	 public String main_history = "main_history";
	 public String main_leave = "main_leave";
	 public String main_manual = "main_manual";
	 public String main_market = "main_market";
	 public String main_data = "main_data";
	 public String main_crm = "main_crm";
	 public String main_function = "main_function";
	 public String main_funbg = "main_funbg";
	 public String main_funbtn = "main_funbtn";
	 public String main_core = "main_core";
	 public String main_vistor = "main_vistor";
	 public String main_visitoricon = "main_visitoricon";
	 public String main_visitorarrow = "main_visitorarrow";
	 public String main_mse = "main_mse";
	 public String main_msw = "main_msw";
	 public String main_mne = "main_mne";
	 public String main_mnw = "main_mnw";
	 /**
	  * Several of these fields have no space before the equals sign. Only the characters inside
	  * the quotes form the value, and they repeat the field name.
	  */
	 public String main_ratio= "main_ratio";
	 public String main_idea= "main_idea";
	 public String main_menu= "main_menu";
	 public String main_min= "main_min";
	 public String main_max= "main_max";
	 public String main_restore= "main_restore";
	 public String main_close= "main_close";	 
	 public String main_skin = "main_skin"; 
	 public String main_hide = "main_hide";
	 public String main_skinSl = "main_skinSl";  
	 public String main_minisite = "main_minisite";
	 public String main_systemBack = "main_systemBack"; 
	 public String main_emSel = "main_emSel";
	 public String main_emBack = "main_emBack";
	 public String main_wordbg = "main_wordbg";
	 public String main_prompt = "main_prompt";
	 public String main_query = "main_query";
	 public String main_tipks = "main_tipks";
	 public String main_homePage = "main_homePage";
	 public String main_customer = "main_customer";
	 public String main_fidata = "main_fidata";
	 public String main_department = "main_department";
	 public String main_fiowinoicon = "main_fiowinoicon";
	 public String main_fiowintoback = "main_fiowintoback";
	 public String main_down = "main_down";
	 public String main_tdvi = "main_tdvi";
	
	
	/**
	 * A single statistics_ field. A run of one behaves the same as the larger ones:
	 * getLanguageString("statistics_slogo") reads this field and returns its current value.
	 */
	public String statistics_slogo = "statistics_slogo";
	
	
	
	/**
	 * Twelve widget_ fields. Paired names such as widget_buttonCls and widget_buttonCls2 are
	 * distinct fields, each with its own value, and neither is reached by looking up the other.
	 */
	public String widget_radioCheck = "widget_radioCheck";
	public String widget_kscombo = "widget_kscombo";
	public String widget_blueBtn = "widget_blueBtn";
 	public String widget_kstext = "widget_kstext";
	public String widget_buttonCls="widget_buttonCls";
	public String widget_buttonCls2="widget_buttonCls2";
	public String widget_buttonEnter="widget_buttonEnter";
	public String widget_buttonEnter2="widget_buttonEnter2";
	public String widget_buttonDown="widget_buttonDown";
	public String widget_buttonDown2="widget_buttonDown2";
	public String widget_buttonDisabled="widget_buttonDisabled";
	public String widget_funcitonBack="widget_funcitonBack";
	
	/**
	 * Start of the DL_ run, twenty-eight fields through DL_clock, whose names use mixed case. The
	 * first ten are fully upper case after the prefix. The lookup is case-sensitive, so
	 * "DL_old_leave" does not find DL_OLD_LEAVE and is returned unchanged.
	 */
	public String DL_OLD_ACCESSFIRST="DL_OLD_ACCESSFIRST";
	public String DL_OLD_ACCESSINVICE="DL_OLD_ACCESSINVICE";
	public String DL_OLD_ACCESSREPEAT="DL_OLD_ACCESSREPEAT";
	public String DL_OLD_ACCESSROBOT="DL_OLD_ACCESSROBOT";
 	public String DL_OLD_DIALOGING="DL_OLD_DIALOGING";
	public String DL_OLD_INVITING="DL_OLD_INVITING";
	public String DL_OLD_LEAVE="DL_OLD_LEAVE";
	public String DL_OLD_READING="DL_OLD_READING";
	public String DL_OLD_TURNNING="DL_OLD_TURNNING";
	public String DL_OLD_WAITING="DL_OLD_WAITING";
	/**
	 * Names with and without a middle part, such as DL_NEX and DL_SIGNNEX, are unrelated fields.
	 * getDeclaredField looks only for the exact full name, so one never stands in for the other.
	 */
	public String DL_NEX = "DL_NEX";
	public String DL_NPX = "DL_NPX";
	public String DL_SIGNNEX = "DL_SIGNNEX";
	public String DL_SIGNNPX = "DL_SIGNNPX";
	public String DL_marketBig = "DL_marketBig";
	public String DL_marketSmall = "DL_marketSmall";
	public String DL_marketAFBig = "DL_marketAFBig";
	public String DL_marketAFSmall = "DL_marketAFSmall";
	public String DL_marketSet = "DL_marketSet";
	public String DL_marketInfo = "DL_marketInfo";
	public String DL_marketVisitor = "DL_marketVisitor";
	public String DL_marketWay = "DL_marketWay";
	public String DL_dept = "DL_dept";
	public String DL_colBigOff = "DL_colBigOff";
	public String DL_colSmallOff = "DL_colSmallOff";
	public String DL_colBig = "DL_colBig";
	public String DL_colSmall = "DL_colSmall";
	public String DL_clock = "DL_clock"; 
	
	/**
	 * Four status_dl fields. The status_ prefix continues through three runs, menu and tray below
	 * included, all plain instance fields read through the shared object.
	 */
	public String status_dlOnline = "status_dlOnline";
	public String status_dlBusy = "status_dlBusy";
	public String status_dlLeave = "status_dlLeave";
	public String status_dlOffline = "status_dlOffline";
	
	/**
	 * Eight status fields in the menu run. Their spellings vary (status_meunOnline,
	 * status_mennLeave, status_menuBusy), and a lookup matches only the exact spelling written
	 * here. For example, "status_menuOnline" is not declared, so getLanguageString returns
	 * "status_menuOnline" itself.
	 */
	public String status_meunOnline = "status_meunOnline";
	public String status_menuBusy = "status_menuBusy";
	public String status_mennLeave = "status_mennLeave";
	public String status_menuOffline = "status_menuOffline";
	public String status_menuExit = "status_menuExit";
	public String status_menuSet = "status_menuSet";
	public String status_menuBtn = "status_menuBtn";
	public String status_menuReul = "status_menuReul";
	
	/**
	 * Five status_tray fields. Like the runs above, each can be reached by name only while the
	 * field keeps this exact name, so renaming one also changes what callers of getLanguageString
	 * must pass.
	 */
	public String status_trayOnline = "status_trayOnline";
	public String status_trayBusy = "status_trayBusy";
	public String status_trayLeave = "status_trayLeave";
	public String status_trayOffline = "status_trayOffline";	
	public String status_trayNone = "status_trayNone";
	

	/**
	 * Seventeen base_ fields. base_prompt and base_promptGif are separate entries, so a lookup for
	 * one never returns the other's value.
	 */
	public String base_add = "base_add";
	public String base_warn = "base_warn";
	public String base_headRight = "base_headRight";
	public String base_err = "base_err";
	public String base_loading = "base_loading";
	public String base_prompt = "base_prompt";
	public String base_cal = "base_cal";
	public String base_promptGif = "base_promptGif";
	public String base_hSclel = "base_hSclel";
	public String base_help = "base_help";
	public String base_ahead = "base_ahead";
	public String base_btnReul = "base_btnReul";
	public String base_more = "base_more";
	public String base_notesem = "base_notesem";
	public String base_edit = "base_edit";
	public String base_freecall = "base_freecall";
	public String base_count = "base_count";
	
	/**
	 * Eighteen long_ fields, some with capitals after the prefix (long_Set, long_Min, long_Close).
	 * Because the lookup is case-sensitive, "long_set" finds nothing and comes back as passed.
	 */
	public String long_logobg = "long_logobg";
	public String long_loading = "long_loading";
	public String long_loginId= "long_loginId";
	public String long_loginName = "long_loginName";
	public String long_loginPowd = "long_loginPowd";
	public String long_loginLong = "long_loginLong";
	public String long_Set = "long_Set";
	public String long_Min = "long_Min";
	public String long_Close = "long_Close";
	public String long_del = "long_del";
	/**
	 * The four long_normal and long_moveon names hold two underscores. getDeclaredField takes the
	 * whole string as one name, so "long_normal_sel" resolves to this field just as a
	 * one-underscore name would.
	 */
	public String long_normal_sel = "long_normal_sel";
	public String long_moveon_no = "long_moveon_no";
	public String long_moveon_sel = "long_moveon_sel";
	public String long_normal_no = "long_normal_no";
	public String long_safetybg = "long_safetybg";
	public String long_safetylang = "long_safetylang";
	public String long_safetyIcom = "long_safetyIcom";
	public String long_safetyCircle = "long_safetyCircle";
	
	/**
	 * Thirteen shImg_ fields. Each is an instance field of the shared object, so an assignment
	 * through getInstance().shImg_wordOpen is seen both by direct reads and by
	 * getLanguageString("shImg_wordOpen").
	 */
	public String shImg_robtLeaf = "shImg_robtLeaf";
	public String shImg_robtArrow = "shImg_robtArrow";
	public String shImg_robtSet = "shImg_robtSet";
	public String shImg_wordOpen = "shImg_wordOpen";
	public String shImg_wordClose = "shImg_wordClose";
	public String shImg_wordLeaf = "shImg_wordLeaf";
	public String shImg_wordRefresh = "shImg_wordRefresh";
	public String shImg_wordQuery = "shImg_wordQuery";
	public String shImg_wordH = "shImg_wordH";
	public String shImg_wordArrow = "shImg_wordArrow";
	public String shImg_wordPlus = "shImg_wordPlus";
	public String shImg_wordNot = "shImg_wordNot";
	public String shImg_wordPace = "shImg_wordPace";
	
	
	/**
	 * Twenty-two message_ fields. message_notesem repeats the part after the prefix in
	 * base_notesem and fun_notesem, but the three are independent fields with independent values.
	 */
	public String message_font = "message_font";
	public String message_feeling = "message_feeling";
	public String message_flitter = "message_flitter";
	public String message_sendFile = "message_sendFile";
	public String message_prtscr = "message_prtscr";
	public String message_assess = "message_assess";
	public String message_translate = "message_translate";
	public String message_pushUrl = "message_pushUrl";
	public String message_write = "message_write";
	public String message_hist = "message_hist";
	public String message_histSl = "message_histSl";
	public String message_swap = "message_swap";
	public String message_fontColor = "message_fontColor";
	public String message_fontBold = "message_fontBold";
	public String message_fontItalic = "message_fontItalic";
	public String message_sound = "message_sound";
	public String message_fontUnderline = "message_fontUnderline";
	public String message_fontSl = "message_fontSl";
	public String message_tipBg = "message_tipBg";
	public String message_info = "message_info";
	public String message_notesem = "message_notesem";
	public String message_close = "message_close";
	
	
	/**
	 * Seven screen_ fields in In and Out pairs. Each half of a pair is its own field, and nothing
	 * ties their values together if one is reassigned.
	 */
	public String screen_bg = "screen_bg";
	public String screen_okIn = "screen_okIn";
	public String screen_okOut = "screen_okOut";
	public String screen_saveIn = "screen_saveIn";
	public String screen_saveOut = "screen_saveOut";
	public String screen_cancelIn = "screen_cancelIn";
	public String screen_cancelOut = "screen_cancelOut";
	
	/**
	 * Fourteen numbered dvList_clienttypeicon fields, 1 through 14. The number is part of the
	 * field name, so getLanguageString("dvList_clienttypeicon_" + 3) resolves to the third one,
	 * while "dvList_clienttypeicon_15" matches nothing and is returned as built.
	 */
	public String dvList_clienttypeicon_1 = "dvList_clienttypeicon_1";
	public String dvList_clienttypeicon_2 = "dvList_clienttypeicon_2";
	public String dvList_clienttypeicon_3 = "dvList_clienttypeicon_3";
	public String dvList_clienttypeicon_4 = "dvList_clienttypeicon_4";
	public String dvList_clienttypeicon_5 = "dvList_clienttypeicon_5";
	public String dvList_clienttypeicon_6 = "dvList_clienttypeicon_6";
	public String dvList_clienttypeicon_7 = "dvList_clienttypeicon_7";
	public String dvList_clienttypeicon_8 = "dvList_clienttypeicon_8";
	public String dvList_clienttypeicon_9 = "dvList_clienttypeicon_9";
	public String dvList_clienttypeicon_10 = "dvList_clienttypeicon_10";
	public String dvList_clienttypeicon_11 = "dvList_clienttypeicon_11";
	public String dvList_clienttypeicon_12 = "dvList_clienttypeicon_12";
	public String dvList_clienttypeicon_13 = "dvList_clienttypeicon_13";
	public String dvList_clienttypeicon_14 = "dvList_clienttypeicon_14";
	/**
	 * The dvList_ run goes on past the numbered entries, through dvList_accessRepeat. The five
	 * dvList_price fields are declared from e down to a. Declaration order has no effect, because
	 * lookup is by name.
	 */
	public String dvList_ifKeyword = "dvList_ifKeyword";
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
	public String dvList_accessRobot = "dvList_accessRobot";
	public String dvList_accessInvice = "dvList_accessInvice";
	public String dvList_accessFirst = "dvList_accessFirst";
	public String dvList_accessRepeat = "dvList_accessRepeat";
	
	/**
	 * Fifteen more dvList_ fields after the blank line. The blank line has no meaning to the code:
	 * these belong to the same class and the same instance as every other field.
	 */
	public String dvList_bbs = "dvList_bbs";
	public String dvList_blog = "dvList_blog";
	public String dvList_email = "dvList_email";
	public String dvList_friendly = "dvList_friendly";
	public String dvList_link = "dvList_link";
	public String dvList_unknown = "dvList_unknown";
	public String dvList_dirinput = "dvList_dirinput";
	public String dvList_phone = "dvList_phone";
	public String dvList_pad = "dvList_pad";
	public String dvList_freePhone = "dvList_freePhone";
	public String dvList_search = "dvList_search"; 
	public String dvList_weixin = "dvList_weixin"; 
	public String dvList_mblog = "dvList_mblog"; 
	public String dvList_easou = "dvList_easou"; 
	public String dvList_sm = "dvList_sm"; 
	
	
	/**
	 * Forty-three insideBar_ fields. Triples such as insideBar_cls, insideBar_clsc and
	 * insideBar_clsh differ by a trailing letter, and each answers only to its own full name.
	 */
	public String insideBar_wsw = "insideBar_wsw";
	public String insideBar_wnw = "insideBar_wnw";
	public String insideBar_wne = "insideBar_wne";
	public String insideBar_wse = "insideBar_wse";
	public String insideBar_ws = "insideBar_ws";
	public String insideBar_wtop = "insideBar_wtop";
	public String insideBar_cls = "insideBar_cls";
	public String insideBar_clsc = "insideBar_clsc";
	public String insideBar_clsh = "insideBar_clsh";
	public String insideBar_max = "insideBar_max";
	public String insideBar_maxc = "insideBar_maxc";
	public String insideBar_maxh = "insideBar_maxh";
	public String insideBar_min = "insideBar_min";
	public String insideBar_minc = "insideBar_minc";
	public String insideBar_minh = "insideBar_minh";
	public String insideBar_rev = "insideBar_rev";
	public String insideBar_revc = "insideBar_revc";
	public String insideBar_revh = "insideBar_revh";
	public String insideBar_bottomback = "insideBar_bottomback";
	public String insideBar_htoolbar = "insideBar_htoolbar";
	public String insideBar_hright = "insideBar_hright";
	public String insideBar_hleft = "insideBar_hleft";
	/**
	 * A tab stands between the equals sign and the literal here. It lies outside the quotes, so
	 * the value still equals the name.
	 */
	public String insideBar_hsel =	"insideBar_hsel";
	public String insideBar_henter = "insideBar_henter";
	public String insideBar_hbar = "insideBar_hbar";
	public String insideBar_lbar = "insideBar_lbar";
	public String insideBar_hSlback = "insideBar_hSlback";
	public String insideBar_hBarenter = "insideBar_hBarenter";
	public String insideBar_sortUp = "insideBar_sortUp";
	public String insideBar_sortDown = "insideBar_sortDown";
	public String insideBar_tableSplit = "insideBar_tableSplit";
	public String insideBar_tableHead = "insideBar_tableHead";
	public String insideBar_tableHead1 = "insideBar_tableHead1";
	/**
	 * The insideBar_paging entries come in pairs, each name with and without a trailing "ash".
	 * These are eight separate fields, and resolving one never falls through to its partner.
	 */
	public String insideBar_pagingEnd = "insideBar_pagingEnd";
	public String insideBar_pagingEndash = "insideBar_pagingEndash";
	public String insideBar_pagingFirst = "insideBar_pagingFirst";
	public String insideBar_pagingFirstash = "insideBar_pagingFirstash";
	public String insideBar_pagingNext = "insideBar_pagingNext";
	public String insideBar_pagingNextash = "insideBar_pagingNextash";
	public String insideBar_pagingUp = "insideBar_pagingUp";
	public String insideBar_pagingUpash = "insideBar_pagingUpash";
	public String insideBar_updateIcon = "insideBar_updateIcon";
	public String insideBar_updateBack = "insideBar_updateBack";
	
	/**
	 * Thirteen person_ fields. Some lines end in trailing tabs, which lie outside the literal and
	 * leave the value unchanged.
	 */
	public String person_back = "person_back";
	public String person_vertical = "person_vertical";
	public String person_pcItem2 = "person_pcItem2";
	public String person_pcItem3="person_pcItem3";
	public String person_backup="person_backup";
	public String person_backupDown="person_backupDown";
	public String person_backupEnter="person_backupEnter";	
	public String person_line="person_line";	
	public String person_spar="person_spar";	
	public String person_bar="person_bar";
	public String person_wal="person_wal";	
	public String person_open="person_open";	
	public String person_play="person_play";	
	
	
	/**
	 * Fifteen hiccup_ fields. hiccup_filter, hiccup_filterDown, hiccup_filterEnter,
	 * hiccup_filterSel and hiccup_filterShow share a stem but are five distinct lookup names.
	 */
	public String hiccup_back="hiccup_back";	
	public String hiccup_auto="hiccup_auto";	
	public String hiccup_ponse="hiccup_ponse";	
	public String hiccup_robot="hiccup_robot";
	public String hiccup_mc="hiccup_mc";	
	public String hiccup_down="hiccup_down";	
	public String hiccup_enter="hiccup_enter";	
	public String hiccup_gray="hiccup_gray";
	public String hiccup_filter="hiccup_filter";	
	public String hiccup_filterDown="hiccup_filterDown";	
	public String hiccup_filterEnter="hiccup_filterEnter";	
	public String hiccup_title="hiccup_title";
	public String hiccup_deposit="hiccup_deposit";	
	public String hiccup_filterSel="hiccup_filterSel";	
	public String hiccup_filterShow="hiccup_filterShow";	
	
	/**
	 * Six auto_ fields. The prefix is lower-case "auto_", so these do not collide with the
	 * systemSet_auto field further down, which is a different name entirely.
	 */
	public String auto_principle="auto_principle";
	public String auto_service="auto_service";	
	public String auto_area="auto_area";	
	public String auto_barback="auto_barback";	
	public String auto_addCustom="auto_addCustom";
	public String auto_btn="auto_btn";
	
	/**
	 * Fourteen history_ fields, history_hTitle2 among them. A digit inside a name needs no special
	 * care: getLanguageString("history_hTitle2") resolves it like any other name.
	 */
	public String history_report="history_report";
	public String history_card="history_card";
	public String history_appoint="history_appoint";
	public String history_relation="history_relation";
	public String history_setchat="history_setchat";	
	public String history_shield="history_shield";
	public String history_setcolumn="history_setcolumn";
	public String history_exp="history_exp";
	public String history_hTitle="history_hTitle";
	public String history_hTitle2="history_hTitle2";
	public String history_rightBack="history_rightBack";
	public String history_historyBottom="history_historyBottom";
	public String history_note="history_note";
	public String history_grade="history_grade";
	
	/**
	 * The cad_ run has twenty-two fields, cad_type1 through cad_type14 among them. As with the
	 * other numbered runs, a caller that builds the name from a number gets its own string back
	 * for any number not declared, 15 for example.
	 */
	public String cad_field="cad_field";
	public String cad_stype="cad_stype";
	public String cad_cardSave="cad_cardSave";
	public String cad_edited="cad_edited";
	public String cad_nomoveup="cad_nomoveup";	
	public String cad_nomovedown="cad_nomovedown";	
	public String cad_moveup="cad_moveup";	
	public String cad_movedown="cad_movedown";	
	public String cad_type1 =  "cad_type1";
	public String cad_type2 =  "cad_type2";
	public String cad_type3 =  "cad_type3";
	public String cad_type4 =  "cad_type4";
	public String cad_type5 =  "cad_type5";
	public String cad_type6 =  "cad_type6";
	public String cad_type7 =  "cad_type7";
	public String cad_type8 =  "cad_type8";
	public String cad_type9 =  "cad_type9";
	public String cad_type10 =  "cad_type10";
	public String cad_type11 =  "cad_type11";
	public String cad_type12 =  "cad_type12";
	public String cad_type13 =  "cad_type13";
	public String cad_type14 =  "cad_type14";
	
	/**
	 * Three monitor_ fields. Like the other small runs, they follow the same rule: the value
	 * equals the name until something assigns to the field.
	 */
	public String monitor_left="monitor_left";	
	public String monitor_buttom="monitor_buttom";	
	public String monitor_sel="monitor_sel";
	
	/**
	 * Ten leave_ fields, whose spellings include leave_warnig and leave_emial. A lookup must use
	 * these exact spellings to reach the fields; any other spelling falls back to returning the
	 * argument.
	 */
	public String leave_deal="leave_deal";
	public String leave_ponse="leave_ponse";
	public String leave_filter="leave_filter";
	public String leave_filterSl="leave_filterSl";
	public String leave_warnigShow="leave_warnigShow";
	public String leave_warnigEnter="leave_warnigEnter";
	public String leave_warnigDown="leave_warnigDown";
	public String leave_warnigDisabled="leave_warnigDisabled";
	public String leave_num="leave_num";
	public String leave_emial="leave_emial";
	
		
	/**
	 * Twelve colleage_ fields. The prefix is spelled as written here, which is also the only
	 * spelling getLanguageString will resolve for this run.
	 */
	public String colleage_slBack="colleage_slBack";	
	public String colleage_enter="colleage_enter";
	public String colleage_toolbar="colleage_toolbar";	
	public String colleage_right="colleage_right";	
	public String colleage_left="colleage_left";	
	public String colleage_send = "colleage_send";	
	public String colleage_del = "colleage_del";
	public String colleage_export = "colleage_export";
	public String colleage_accessory = "colleage_accessory";
	public String colleage_setEmail = "colleage_setEmail";
	public String colleage_offer = "colleage_offer";
	public String colleage_colEmail = "colleage_colEmail";
	
	
	/**
	 * Four recent_ fields, then small runs of robot_, order_ and shield_ fields. Each works the
	 * same way as the larger runs.
	 */
	public String recent_dialog="recent_dialog";
	public String recent_dialogenter="recent_dialogenter";
	public String recent_dialogsel="recent_dialogsel";
	public String recent_newbak="recent_newbak";
	
	
	/**
	 * Four robot_ fields, distinct from the hiccup_robot field above because the full names
	 * differ.
	 */
	public String robot_add = "robot_add";
	public String robot_edit="robot_edit";	
	public String robot_catalog = "robot_catalog";
	public String robot_import="robot_import";	
	
	
	/**
	 * Three order_ fields. fun_order and fun_orderNO further down are separate fields and are not
	 * reached through these names.
	 */
	public String order_temp="order_temp";
	public String order_pcitem="order_pcitem";	
	public String order_phoneitem="order_phoneitem";	
	
	
	
	/**
	 * Four shield_ fields, separate from history_shield and from core_shieldlist, since a lookup
	 * never matches part of a name.
	 */
	public String shield_unshield="shield_unshield";	
	public String shield_copyid="shield_copyid";	
	public String shield_copyip="shield_copyip";	
	public String shield_delovertime="shield_delovertime";	
	
	
	/**
	 * The cm_ prefix covers three runs split by blank lines, twenty-one fields in all. The blank
	 * lines group nothing as far as the code goes, because every field sits flat on the same
	 * instance.
	 */
	public String cm_address = "cm_address";
	public String cm_diary = "cm_diary";
	public String cm_group = "cm_group";
	public String cm_list = "cm_list";
	public String cm_login = "cm_login";
	public String cm_permission = "cm_permission";
	public String cm_time = "cm_time";
	
	/**
	 * Six more cm_ fields. cm_right and cm_left share their tails with names under the colleage_
	 * and code_ prefixes, but each full name is its own field.
	 */
	public String cm_listAdd = "cm_listAdd";
	public String cm_listMove = "cm_listMove";
	public String cm_listTitle = "cm_listTitle";
	public String cm_listWin = "cm_listWin";
	public String cm_right = "cm_right";
	public String cm_left = "cm_left";
	
	/**
	 * Eight further cm_ fields. cm_safety and cm_safetytip are two lookups, and the shorter one
	 * never returns the longer one's value.
	 */
	public String cm_bcls = "cm_bcls";
	public String cm_dcls = "cm_dcls";
	public String cm_ecls = "cm_ecls";
	public String cm_intime = "cm_intime";
	public String cm_innum = "cm_innum";
	public String cm_inicon = "cm_inicon";
	public String cm_safety = "cm_safety";
	public String cm_safetytip = "cm_safetytip";
	
	/**
	 * Nine industrial_ fields, all plain instance strings of the shared object and all open to
	 * reassignment by any caller holding it.
	 */
	public String industrial_rightback="industrial_rightback";
	public String industrial_hishu="industrial_hishu";
	public String industrial_splitline="industrial_splitline";
	public String industrial_click="industrial_click";
	public String industrial_place="industrial_place";
	public String industrial_obtain="industrial_obtain";
	public String industrial_data="industrial_data";
	public String industrial_site="industrial_site";
	public String industrial_web="industrial_web";
	
	
	/**
	 * Six chat_ fields with mixed casing after the prefix. The lookup matches case exactly, so
	 * "chat_iconphone" is not found and is returned as given.
	 */
	public String chat_phone="chat_phone";
	public String chat_iconPhone="chat_iconPhone";
	public String chat_iconChat="chat_iconChat";
	public String chat_leaveword="chat_leaveword";
	public String chat_iconLeaveword="chat_iconLeaveword";
	public String chat_freephneIcon="chat_freephneIcon";
	
	/**
	 * The code_ prefix spans three runs, thirteen, twenty-eight and thirty-four fields, the
	 * largest set after microSmilies_. Adding to it means picking a name not yet in any of the
	 * three, or the class will not compile.
	 */
	public String code_title = "code_title";
	public String code_title2 = "code_title2";
	public String code_photoplace = "code_photoplace";
	public String code_circle = "code_circle";
	public String code_circleSel = "code_circleSel";
	public String code_site = "code_site";
	public String code_style = "code_style";
	public String code_line = "code_line";
	public String code_addback = "code_addback";
	public String code_addimageset = "code_addimageset";
	public String code_add = "code_add";
	public String code_adddown = "code_adddown";
	public String code_addenter = "code_addenter";
	
	/**
	 * The second code_ run. code_peg has no space around its equals sign, which changes nothing
	 * about its value.
	 */
	public String code_windowskin = "code_windowskin";
	public String code_bar = "code_bar";
	public String code_barback = "code_barback";
	public String code_barenter = "code_barenter";
	public String code_bottomadvadver = "code_bottomadvadver";
	public String code_center = "code_center";
	public String code_buttom = "code_buttom";
	public String code_chatwinsetback = "code_chatwinsetback";
	public String code_customurl = "code_customurl";
	public String code_guiset = "code_guiset";
	public String code_getcode = "code_getcode";
	public String code_parameterset = "code_parameterset";
	public String code_rebeco = "code_rebeco";
	public String code_right = "code_right";
	public String code_rightcenter = "code_rightcenter";
	public String code_sel = "code_sel";
	public String code_sloganset = "code_sloganset";
	public String code_warn = "code_warn";
	public String code_window = "code_window";
	public String code_inviteset = "code_inviteset";
	public String code_windowcustom = "code_windowcustom";
	public String code_icon = "code_icon";
	public String code_iconDown = "code_iconDown";
	public String code_iconEnter = "code_iconEnter";
	public String code_lock = "code_lock";
	public String code_pegdown = "code_pegdown";
	public String code_pegenter = "code_pegenter";
	public String code_peg ="code_peg";
	
	/**
	 * The third code_ run. code_item1 to code_item5 and code_suzi1 to code_suzi4 are numbered
	 * sets, and a number outside those ranges yields no field, so the lookup returns the built
	 * name unchanged.
	 */
	public String code_rightbak = "code_rightbak";
	public String code_card = "code_card";
	public String code_buttonnon = "code_buttonnon";
	public String code_buttonback = "code_buttonback";
	public String code_buttonsel = "code_buttonsel";
	public String code_item1 ="code_item1";
	public String code_item2 ="code_item2";
	public String code_item3 ="code_item3";
	public String code_item4 ="code_item4";
	public String code_item5 ="code_item5";
	public String code_copy = "code_copy";
	public String code_preview ="code_preview";
	public String code_phonegrey ="code_phonegrey";
	public String code_phone ="code_phone";
	public String code_slStyle ="code_slStyle";
	public String code_noStyle ="code_noStyle";
	public String code_pc ="code_pc";
	public String code_pcgrey ="code_pcgrey";
	public String code_styleArrow ="code_styleArrow";
	public String code_phonelea = "code_phonelea";
	public String code_success = "code_success";
	public String code_suzi1="code_suzi1";
	public String code_suzi2="code_suzi2";
	public String code_suzi3="code_suzi3";
	public String code_suzi4="code_suzi4";
	public String code_btnreul="code_btnreul";
	public String code_onearrow="code_onearrow";
	public String code_kstip="code_kstip";
	public String code_html="code_html";
	public String code_sampleimg="code_sampleimg";
	public String code_dirslskin="code_dirslskin";
	public String code_linkeffect="code_linkeffect";
	public String code_minisl="code_minisl";
	public String code_minibtn="code_minibtn";
	
	/**
	 * Thirteen invite_ fields. invite_areadown and invite_previewDown differ in case after the
	 * stem, and each must be looked up with its own casing.
	 */
	public String invite_style = "invite_style";
	public String invite_stylebak = "invite_stylebak";
	public String invite_preview = "invite_preview";
	public String invite_previewDown = "invite_previewDown";
	public String invite_previewEnter = "invite_previewEnter";
	public String invite_type = "invite_type";
	public String invite_area = "invite_area";
	public String invite_areadown = "invite_areadown";
	public String invite_areaenter = "invite_areaenter";
	public String invite_buttonnon = "invite_buttonnon";
	public String invite_buttonsel = "invite_buttonsel";
	public String invite_right = "invite_right";
	public String invite_select = "invite_select";
	
	
	/**
	 * Eight guiset_ fields. guiset_back and guiset_back2 are separate fields, and only an exact
	 * name reaches either one.
	 */
	public String guiset_back = "guiset_back";
	public String guiset_back2 = "guiset_back2";
	public String guiset_float = "guiset_float";
	public String guiset_group = "guiset_group";
	public String guiset_dirdalog = "guiset_dirdalog";
	public String guiset_icon = "guiset_icon";
	public String guiset_invite = "guiset_invite";
	public String guiset_mimileave = "guiset_mimileave";
	
	
	
	/**
	 * Eleven excel_ fields. The excel_expbtn entries end in trailing tabs that sit outside the
	 * string literals.
	 */
	public String excel_exportRight = "excel_exportRight";
	public String excel_exportEnter = "excel_exportEnter";
	public String excel_exportLeft = "excel_exportLeft";
	public String excel_exportIcon = "excel_exportIcon";
	public String excel_importLeft = "excel_importLeft";
	public String excel_importError = "excel_importError";
	public String excel_importRight = "excel_importRight";
	public String excel_importCentre = "excel_importCentre";
	public String excel_expbtnDown="excel_expbtnDown";	
	public String excel_expbtnEnter="excel_expbtnEnter";	
	public String excel_expbtnReul="excel_expbtnReul";	
	
	
	/**
	 * Fourteen core_ fields. As everywhere in the class, the values are instance state of the
	 * shared object and are not constants, so the compiler does not inline them into callers.
	 */
	public String core_pc="core_pc";
	public String core_filter="core_filter";
	public String core_autoreplay="core_autoreplay";
	public String core_shieldlist="core_shieldlist";
	public String core_gc="core_gc";
	public String core_monitor="core_monitor";
	public String core_autoassign="core_autoassign";
	public String core_area="core_area";
	public String core_entinfo="core_entinfo";
	public String core_knownledge="core_knownledge";
	public String core_csmgr="core_csmgr";
	public String core_visitorcolumn="core_visitorcolumn";
	public String core_chatwin="core_chatwin";
	public String core_harasset="core_harasset";
	
	
	/**
	 * Eight freeCall_ fields, distinct from base_freecall, feedback_freecall and fun_freeCall
	 * because lookups match the whole name and its case.
	 */
	public String freeCall_bg="freeCall_bg";
	public String freeCall_icon="freeCall_icon";
	public String freeCall_callerId="freeCall_callerId";
	public String freeCall_record="freeCall_record";
	public String freeCall_darin="freeCall_darin";
	public String freeCall_number="freeCall_number";
	public String freeCall_call="freeCall_call";	
	public String freeCall_fund="freeCall_fund";	
	
	
	/**
	 * Ten fun_ fields, the first of three fun_ runs. fun_400phone shows that a name may hold
	 * digits right after the underscore. getDeclaredField treats it like any other declared name.
	 */
	public String fun_colleague="fun_colleague";	
	public String fun_online="fun_online";	
	public String fun_freeCall="fun_freeCall";	
	public String fun_masssms="fun_masssms";	
	public String fun_400phone="fun_400phone";
	public String fun_phoneweb="fun_phoneweb";	
	public String fun_phoneClient="fun_phoneClient";	
	public String fun_phonead="fun_phonead";	
	public String fun_phoneOnline="fun_phoneOnline";	
	public String fun_phoneFreecall="fun_phoneFreecall";	
	
	/**
	 * Forty-one fun_ fields, many of them in pairs where one name has a No or NO suffix. The
	 * suffix casing is part of the name, so "fun_orderNo" finds nothing while "fun_orderNO" reads
	 * the field.
	 */
	public String fun_monitorNo="fun_monitorNo";
	public String fun_autoassignNO="fun_autoassignNO";
	public String fun_order="fun_order";
	public String fun_orderNO="fun_orderNO";
	public String fun_spiteClick="fun_spiteClick";
	public String fun_spiteClickNO="fun_spiteClickNO";
	public String fun_dataNo="fun_dataNo";
	public String fun_marketNo="fun_marketNo";
	public String fun_trading="fun_trading";
	public String fun_tradingNo="fun_tradingNo";
	public String fun_crmNo="fun_crmNo";
	public String fun_blog="fun_blog";
	public String fun_blogNo="fun_blogNo";
	public String fun_bbs="fun_bbs";
	public String fun_bbsNo="fun_bbsNo";
	public String fun_mblog="fun_mblog";
	public String fun_mblogNO="fun_mblogNO";
	public String fun_writeNo="fun_writeNo";
	public String fun_nonewNo="fun_nonewNo";
	public String fun_roamNewsNo="fun_roamNewsNo";
	public String fun_transferNo="fun_transferNo";
	public String fun_movIconNo="fun_movIconNo";
	public String fun_customIconNo="fun_customIconNo";
	public String fun_inviteIconNo="fun_inviteIconNo";
	public String fun_urlNo="fun_urlNo";
	public String fun_tomadvadNO="fun_tomadvadNO";
	public String fun_forcedlNo="fun_forcedlNo";
	public String fun_langueNo="fun_langueNo";
	public String fun_areaNo="fun_areaNo";
	public String fun_logoNo="fun_logoNo";
	public String fun_positNo="fun_positNo";
	public String fun_limitNo="fun_limitNo";
	public String fun_vipMember="fun_vipMember";
	public String fun_vipMemberNo="fun_vipMemberNo";
	public String fun_notesem="fun_notesem";
	public String fun_notesemNo="fun_notesemNo";
	public String fun_flowinto="fun_flowinto";
	public String fun_flowintoNo="fun_flowintoNo";
	public String fun_micro="fun_micro";
	public String fun_microNo="fun_microNo";
	public String fun_weixinweb="fun_weixinweb";
	
	/**
	 * fun_leave and phone_codeIcon stand apart from the runs around them. They behave like every
	 * other field: value equal to name and reachable by exact lookup.
	 */
	public String fun_leave="fun_leave";
	public String phone_codeIcon="phone_codeIcon";
	
	/**
	 * Nine feedback_ fields, then two more after a blank line. All eleven are independent,
	 * including feedback_back and feedback_backsel.
	 */
	public String feedback_agnose="feedback_agnose";
	public String feedback_click="feedback_click";	
	public String feedback_freecall="feedback_freecall";	
	public String feedback_garea="feedback_garea";	
	public String feedback_notefsend="feedback_notefsend";	
	public String feedback_onlice="feedback_onlice";	
	public String feedback_other="feedback_other";	
	public String feedback_semresult="feedback_semresult";	
	public String feedback_crm="feedback_crm";	
	
	public String feedback_back="feedback_back";
	public String feedback_backsel="feedback_backsel";
	
	
	/**
	 * Eight system_ fields, unrelated to the systemSet_ run further down because the prefixes
	 * differ.
	 */
	public String system_close="system_close";
	public String system_closedown="system_closedown";
	public String system_closeenter="system_closeenter";
	public String system_message="system_message";
	public String system_renew="system_renew";
	public String system_renewcls="system_renewcls";
	public String system_renewclsdown="system_renewclsdown";
	public String system_renewclsenter="system_renewclsenter";
	
	
	
	/**
	 * Two ktree_ fields. Because lookups are exact, each one is reached only by the spelling
	 * written here.
	 */
	public String ktree_iconDown="ktree_iconDown";
	public String ktree_iconight="ktree_iconight";	
	
	
	/**
	 * Five microColor_ fields. Despite the prefix, the values here are plain strings like every
	 * other field and hold nothing but their own names.
	 */
	public String microColor_ashWhite="microColor_ashWhite";
	public String microColor_dlline="microColor_dlline";
	public String microColor_soundbg="microColor_soundbg";
	public String microColor_funtbg="microColor_funtbg";	
	public String microColor_toobarbg="microColor_toobarbg";
	
	/**
	 * Twenty-six microImg_ fields. Each holds its own name until reassigned, and reading it
	 * directly or through getLanguageString gives the same result.
	 */
	public String microImg_test46="microImg_test46";
	public String microImg_transfer="microImg_transfer";
	public String microImg_sigh="microImg_sigh";
	public String microImg_wtolbg="microImg_wtolbg";
	public String microImg_yearn="microImg_yearn";
	public String microImg_insert="microImg_insert";
	public String microImg_refresh="microImg_refresh";
	public String microImg_wainsert="microImg_wainsert";
	public String microImg_inserticon="microImg_inserticon";
	public String microImg_tagset="microImg_tagset";
	public String microImg_loading="microImg_loading";
	public String microImg_operatebtn="microImg_operatebtn";
	public String microImg_develop="microImg_develop";
	public String microImg_strconn="microImg_strconn";
	public String microImg_lastquery="microImg_lastquery";
	public String microImg_jtranfer="microImg_jtranfer";
	public String microImg_dian="microImg_dian";
	public String microImg_norecord="microImg_norecord";
	public String microImg_trial="microImg_trial";
	public String microImg_time="microImg_time";
	public String microImg_predialog="microImg_predialog";
	public String microImg_ldialog="microImg_ldialog";
	public String microImg_lefbg="microImg_lefbg";
	public String microImg_rightbg="microImg_rightbg";
	public String microImg_logo="microImg_logo";
	public String microImg_toolbg="microImg_toolbg";
	
	/**
	 * Eight mainLast_ fields. The numbered ones are declared in the order 01, 06, 02, 05, 04, 03,
	 * which has no effect, because no code here lists the fields or depends on their order.
	 */
	public String mainLast_reule = "mainLast_reule";
	public String mainLast_ksDefault = "mainLast_ksDefault";
	public String mainLast_ks01 = "mainLast_ks01";
	public String mainLast_ks06 = "mainLast_ks06";
	public String mainLast_ks02 = "mainLast_ks02";
	public String mainLast_ks05 = "mainLast_ks05";
	public String mainLast_ks04 = "mainLast_ks04";
	public String mainLast_ks03 = "mainLast_ks03";
	
	
	/**
	 * The largest run, one hundred and five microSmilies_ fields through microSmilies_rtaichi.
	 * Looking any of them up by name costs a reflective field search plus a read, so frequent
	 * callers can read the field directly and get the same string.
	 */
	public String microSmilies_smile="microSmilies_smile";
	public String microSmilies_cast="microSmilies_cast";
	public String microSmilies_colour="microSmilies_colour";
	public String microSmilies_muzz="microSmilies_muzz";
	public String microSmilies_gloat="microSmilies_gloat";
	public String microSmilies_tears="microSmilies_tears";
	public String microSmilies_bashful="microSmilies_bashful";
	public String microSmilies_stopper="microSmilies_stopper";
	public String microSmilies_sleep="microSmilies_sleep";
	public String microSmilies_crying="microSmilies_crying";
	public String microSmilies_awkward="microSmilies_awkward";
	public String microSmilies_burnup="microSmilies_burnup";
	public String microSmilies_naughty="microSmilies_naughty";
	public String microSmilies_snag="microSmilies_snag";
	public String microSmilies_surprised="microSmilies_surprised";
	public String microSmilies_sorry="microSmilies_sorry";
	public String microSmilies_cool="microSmilies_cool";
	public String microSmilies_coldsweat="microSmilies_coldsweat";
	public String microSmilies_crazy="microSmilies_crazy";
	public String microSmilies_spit="microSmilies_spit";
	public String microSmilies_titter="microSmilies_titter";
	public String microSmilies_happy="microSmilies_happy";
	public String microSmilies_dirtylook="microSmilies_dirtylook";
	public String microSmilies_proud="microSmilies_proud";
	public String microSmilies_hunger="microSmilies_hunger";
	public String microSmilies_sleepy="microSmilies_sleepy";
	public String microSmilies_panic="microSmilies_panic";
	public String microSmilies_sweat="microSmilies_sweat";
	public String microSmilies_simper="microSmilies_simper";
	public String microSmilies_ease="microSmilies_ease";
	public String microSmilies_award="microSmilies_award";
	public String microSmilies_curse="microSmilies_curse";
	public String microSmilies_query="microSmilies_query";
	public String microSmilies_hush="microSmilies_hush";
	public String microSmilies_swoon="microSmilies_swoon";
	public String microSmilies_mad="microSmilies_mad";
	public String microSmilies_wane="microSmilies_wane";
	public String microSmilies_skull="microSmilies_skull";
	public String microSmilies_strike="microSmilies_strike";
	public String microSmilies_goodBye="microSmilies_goodBye";
	public String microSmilies_toweling="microSmilies_toweling";
	public String microSmilies_picknose="microSmilies_picknose";
	public String microSmilies_applaud="microSmilies_applaud";
	public String microSmilies_mfortune="microSmilies_mfortune";
	public String microSmilies_snicker="microSmilies_snicker";
	public String microSmilies_lefthem="microSmilies_lefthem";
	public String microSmilies_righthem="microSmilies_righthem";
	public String microSmilies_yawn="microSmilies_yawn";
	public String microSmilies_despise="microSmilies_despise";
	public String microSmilies_chagrin="microSmilies_chagrin";
	public String microSmilies_cried="microSmilies_cried";
	public String microSmilies_sinister="microSmilies_sinister";
	public String microSmilies_kiss="microSmilies_kiss";
	public String microSmilies_scare="microSmilies_scare";
	public String microSmilies_pitiful="microSmilies_pitiful";
	public String microSmilies_knife="microSmilies_knife";
	public String microSmilies_tsama="microSmilies_tsama";
	public String microSmilies_beer="microSmilies_beer";
	public String microSmilies_basketball="microSmilies_basketball";
	public String microSmilies_pingpong="microSmilies_pingpong";
	public String microSmilies_coffee="microSmilies_coffee";
	public String microSmilies_meal="microSmilies_meal";
	public String microSmilies_dumbo="microSmilies_dumbo";
	public String microSmilies_roses="microSmilies_roses";
	public String microSmilies_droop="microSmilies_droop";
	public String microSmilies_lips="microSmilies_lips";
	public String microSmilies_love="microSmilies_love";
	public String microSmilies_pieces="microSmilies_pieces";
	public String microSmilies_cake="microSmilies_cake";
	public String microSmilies_flash="microSmilies_flash";
	public String microSmilies_bomb="microSmilies_bomb";
	public String microSmilies_sword="microSmilies_sword";
	public String microSmilies_football="microSmilies_football";
	public String microSmilies_ladybug="microSmilies_ladybug";
	public String microSmilies_corpulent="microSmilies_corpulent";
	public String microSmilies_moon="microSmilies_moon";
	public String microSmilies_sun="microSmilies_sun";
	public String microSmilies_gift="microSmilies_gift";
	public String microSmilies_embrace="microSmilies_embrace";
	public String microSmilies_strong="microSmilies_strong";
	public String microSmilies_weak="microSmilies_weak";
	public String microSmilies_hands="microSmilies_hands";
	public String microSmilies_victory="microSmilies_victory";
	public String microSmilies_chest="microSmilies_chest";
	public String microSmilies_tempt="microSmilies_tempt";
	public String microSmilies_mauley="microSmilies_mauley";
	public String microSmilies_lousy="microSmilies_lousy";
	public String microSmilies_loveyou="microSmilies_loveyou";
	public String microSmilies_no="microSmilies_no";
	public String microSmilies_ok="microSmilies_ok";
	public String microSmilies_amour="microSmilies_amour";
	public String microSmilies_blowKiss="microSmilies_blowKiss";
	public String microSmilies_jump="microSmilies_jump";
	public String microSmilies_shiver="microSmilies_shiver";
	public String microSmilies_oufire="microSmilies_oufire";
	public String microSmilies_circle="microSmilies_circle";
	public String microSmilies_kowtow="microSmilies_kowtow";
	public String microSmilies_repent="microSmilies_repent";
	public String microSmilies_skip="microSmilies_skip";
	public String microSmilies_wave="microSmilies_wave";
	public String microSmilies_excite="microSmilies_excite";
	public String microSmilies_hiphop="microSmilies_hiphop";
	public String microSmilies_xianwen="microSmilies_xianwen";
	public String microSmilies_ltaichi="microSmilies_ltaichi";
	public String microSmilies_rtaichi="microSmilies_rtaichi";
	
	/**
	 * Fourteen anti_ fields. anti_shadow, anti_shadowLr and anti_shadowTb are three separate
	 * names, and looking up "anti_shadow" returns only the first one's value.
	 */
	public String anti_dotBack = "anti_dotBack";
	public String anti_dotWhite = "anti_dotWhite";
	public String anti_check = "anti_check";
	public String anti_radio = "anti_radio";
	public String anti_prompt = "anti_prompt";
	public String anti_deptImg = "anti_deptImg";
	public String anti_collImg = "anti_collImg";
 	public String anti_editor = "anti_editor";
	public String anti_del = "anti_del";
	public String anti_shadowLr = "anti_shadowLr";
	public String anti_shadowTb = "anti_shadowTb";
	public String anti_shadow = "anti_shadow";
	public String anti_harass = "anti_harass";
	public String anti_pcwin = "anti_pcwin";
	
	/**
	 * Four manual_ fields, then five numbered features_new fields, 1 through 5.
	 */
	public String manual_bg = "manual_bg";
	public String manual_logo = "manual_logo";
	public String manual_icon = "manual_icon";
	public String manual_feedback = "manual_feedback";
	
	/**
	 * features_new1 to features_new5. A caller that builds "features_new" + n gets a field only
	 * for n from 1 to 5. Any other n comes back as the built string.
	 */
	public String features_new1 = "features_new1";
	public String features_new2 = "features_new2";
	public String features_new3 = "features_new3";
	public String features_new4 = "features_new4";
	public String features_new5 = "features_new5";
	
	/**
	 * Seven systemSet_ fields. Their names share tails with entries in other runs (auto, harass,
	 * leave), but lookups use the full name, so none of these collide.
	 */
	public String systemSet_auto = "systemSet_auto";
	public String systemSet_harass = "systemSet_harass";
	public String systemSet_pcwind = "systemSet_pcwind";
	public String systemSet_phonewind = "systemSet_phonewind";
	public String systemSet_general = "systemSet_general";
	public String systemSet_free = "systemSet_free";
	public String systemSet_leave = "systemSet_leave";
	
	/**
	 * Four pcWindow_ fields, then the pcwin_ run. The two prefixes differ in case and spelling, so
	 * "pcwin_style1" is not declared and comes back unchanged.
	 */
	public String pcWindow_style1 = "pcWindow_style1";
	public String pcWindow_style2 = "pcWindow_style2";
	public String pcWindow_style3 = "pcWindow_style3";
	public String pcWindow_style4 = "pcWindow_style4";
	
	/**
	 * Fourteen pcwin_ fields, the last run before the methods. Any new field added here becomes
	 * resolvable by getLanguageString at once, with no registration step, because the lookup
	 * reflects over declared fields by name.
	 */
	public String pcwin_modify = "pcwin_modify";
	public String pcwin_modifysl = "pcwin_modifysl";
	public String pcwin_up = "pcwin_up";
	public String pcwin_upsl = "pcwin_upsl";
	public String pcwin_upash = "pcwin_upash";
	public String pcwin_down = "pcwin_down";
	public String pcwin_downsl = "pcwin_downsl";
	public String pcwin_downash = "pcwin_downash";
	public String pcwin_del = "pcwin_del";
	public String pcwin_delsl = "pcwin_delsl";
	public String pcwin_add = "pcwin_add";
	public String pcwin_preview = "pcwin_preview";
	public String pcwin_phonelogo = "pcwin_phonelogo";
	public String pcwin_phonebg = "pcwin_phonebg";
	
	/**
	 * Resolves a name to the field declared under that name in this class, by reflection. Any
	 * exception during the lookup, the read or the cast is swallowed and the argument is returned
	 * as it came in. An unknown "foo" returns "foo", and null returns null, because
	 * getDeclaredField throws on null and the catch takes over. The method never throws and reads
	 * field values from this instance.
	 */
	public String getLanguageString(String string) {
		// An unmatched name such as "nope" makes getDeclaredField throw NoSuchFieldException, and
		// the empty catch sends control to the return below. A match on the static R gets past the
		// lookup and the read, but the cast to String throws ClassCastException, so
		// getLanguageString("R") also returns "R".
		try {
			// get(this) reads the field on the instance the method was called on. On the shared
			// object this is the current value, including any assignment made through
			// getInstance(). On a separately built instance it is that instance's own value.
			return (String) KSRName.class.getDeclaredField(string).get(this);
		} catch (Exception e) {
		}
		// Reached only when the try block threw. The fallback hands back the very reference passed
		// in, so an unresolved name leaves the caller's string as it was.
		return string;
	}
	
	/**
	 * Returns the object created during class initialization, the same reference on every call.
	 * Every caller that goes through here therefore shares one set of field values, and an
	 * assignment made by one caller is seen by all the others.
	 */
	public static KSRName getInstance() {
		return R;
	}
	
	
}
