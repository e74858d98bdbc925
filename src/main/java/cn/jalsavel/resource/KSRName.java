/*
 * Keeps one shared object whose public String fields, well over a thousand of them, each start out
 * holding their own field name, and lets other code turn such a name, given as a string, into that
 * field's current value. getInstance hands out the single object created when the class is
 * initialised. Callers can read a field directly, or pass its name to getLanguageString, which
 * finds the field by reflection on every call. Because the fields are public and not final, an
 * assignment to one changes what both routes return from then on. A name with no matching String
 * field gives back the name itself instead of failing.
 */
package cn.jalsavel.resource;

import java.lang.reflect.Field;

/**
 * No constructor is declared, so the implicit public no-argument constructor remains and the class
 * can be subclassed. getLanguageString reads from whichever instance it is called on, so an object
 * made with new carries its own independent copy of every field below, unaffected by assignments
 * made to the shared object returned by getInstance.
 */
public class KSRName {

	/**
	 * Created during class initialisation, which the JVM runs once and under its own lock, so
	 * every thread that reaches getInstance sees this same object fully built. Building it runs
	 * the initialisers of all the String fields below, so each already holds its value before any
	 * caller can obtain the object. Nothing in the class assigns R again after this.
	 */
	private static KSRName R = new KSRName();

	/**
	 * Returns the stored reference with no null check and no lazy creation, so repeated calls give
	 * the identical object. A field assigned through one caller's reference is therefore what
	 * every other caller then reads, whether it reads the field directly or asks getLanguageString
	 * for it.
	 */
	public static KSRName getInstance(){
		return R;
	} 

	/**
	 * getDeclaredField searches only fields declared in KSRName itself, of any access level, and
	 * needs an exact, case-sensitive name; methods, inherited members and partial names never
	 * match. Example: "color_red" finds the field and returns its value, initially "color_red";
	 * "Color_red" throws NoSuchFieldException, the catch runs, and "Color_red" comes back. Nothing
	 * is cached, so each call repeats the reflective search from scratch.
	 */
	public String getLanguageString(String name){
		String str =  name;
		try {
			// A null name makes getDeclaredField throw NullPointerException, which the catch below
			// turns into a null result, so null in gives null out rather than an exception
			// reaching the caller.
			Field field = KSRName.class.getDeclaredField(name);
			// field.get reads the value this instance holds now, so a later assignment to a field
			// is what comes back. The cast rejects the one declared field that is not a String:
			// for "R" the lookup succeeds, access to the private static field passes because the
			// call comes from KSRName itself, and get ignores the object for a static field, but
			// it returns a KSRName, so the cast throws ClassCastException and the method answers
			// "R". A String field set to null would make this return null.
			str =  (String)field.get(this);
		} catch (Exception e) {
			// Catching Exception gathers NoSuchFieldException, SecurityException,
			// IllegalAccessException and ClassCastException into one path that answers with the
			// argument; Errors are not caught and still propagate to the caller.
			return name; //fall back to the name itself
		}
		// Reached only after a found field was read and cast. While the fields keep their starting
		// values, the text returned here equals the argument, so a caller cannot tell a hit from
		// the fallback by looking at the result; the two differ only once a field has been
		// reassigned.
		return str;
	} 

	//color
	public String color_white = "color_white";
	/**
	 * Names such as color_white and color_whitee are separate fields, because matching is on the
	 * whole name: "color_whit" matches neither and falls back to the argument, while "color_black"
	 * and "color_black0" each read their own field. The letters and digits after the colour word
	 * are part of the key and are never interpreted.
	 */
	public String color_whitee = "color_whitee";
	public String color_black ="color_black";
	public String color_black2 ="color_black2";
	public String color_black0 ="color_black0";
	public String color_black1e ="color_black1e";
	public String color_black3 ="color_black3";
	public String color_black03 ="color_black03";
	public String color_black06 ="color_black06";
	public String color_black17 ="color_black17";
	public String color_black35 ="color_black35";
	public String color_black81 ="color_black81";
	public String color_blue62 ="color_blue62";
	public String color_bluec3 ="color_bluec3";
	public String color_bluebd ="color_bluebd";	 
	public String color_blue = "color_blue"; //blue
	/**
	 * color_blue0, color_blue00 and color_blue04 are three different fields, as are color_green0
	 * and color_green00 further down; the lookup never treats extra or missing zeros as
	 * equivalent, so reassigning color_blue0 leaves color_blue00 unchanged.
	 */
	public String color_blue0 = "color_blue0";
	public String color_blue00 = "color_blue00";
	public String color_bluel0 = "color_bluel0";
	public String color_blue0c = "color_blue0c";
	public String color_blue0b = "color_blue0b";
	public String color_blue0e = "color_blue0e";
	public String color_blue14 = "color_blue14";
	public String color_blue12 = "color_blue12";
	public String color_blue19 = "color_blue19";
	public String color_blue2 ="color_blue2";
	public String color_blue28 ="color_blue28";
	public String color_blue3 = "color_blue3";
	public String color_blue36 ="color_blue36";
	public String color_blue39 ="color_blue39";
	public String color_blue4 = "color_blue4";
	public String color_blue6 ="color_blue6";
	public String color_blue4c ="color_blue4c";
	public String color_blue9 ="color_blue9";
	public String color_blued3 ="color_blued3";
	public String color_blued7 ="color_blued7";
	public String color_bluec = "color_bluec";
	public String color_bluec4 ="color_bluec4";
	public String color_blue6c ="color_blue6c";
	public String color_blue84 ="color_blue84";
	public String color_bluede ="color_bluede";
	public String color_blueb2 ="color_blueb2";
	public String color_blueb9 ="color_blueb9";
	public String color_bluee4 = "color_bluee4";
	public String color_bluee6 = "color_bluee6";
	public String color_bluee8 = "color_bluee8";
	public String color_blueed = "color_blueed";
	public String color_blueef = "color_blueef";
	public String color_bluef1 = "color_bluef1";
	public String color_bluefa = "color_bluefa";
	public String color_blue31 = "color_blue31";
	public String color_blue35 = "color_blue35";
	public String color_blue04 = "color_blue04";
	public String color_blue46 ="color_blue46";
	public String color_bluee5 = "color_bluee5";
	public String color_bluec0 = "color_bluec0";
	public String color_blue4a ="color_blue4a";
	public String color_blue7a ="color_blue7a";
	public String color_blue13 ="color_blue13";
	public String color_blue37 ="color_blue37";
	public String color_green0 = "color_green0";
	public String color_green00 = "color_green00";
	public String color_green2e = "color_green2e";
	public String color_green0d = "color_green0d";
	public String color_green52 = "color_green52";
	public String color_green66 = "color_green66";
	public String color_red = "color_red";
	public String color_redc8 ="color_redc8";
	public String color_redf7 ="color_redf7";
	public String color_redec ="color_redec";
	public String color_yellow = "color_yellow";
	public String color_yellowf4 = "color_yellowf4";
	public String color_yellowf9 = "color_yellowf9";
	public String color_yellowfd = "color_yellowfd";
	public String color_yellowff = "color_yellowff";
	/**
	 * The gray keys include pairs that differ only in length, such as color_grayf0 and
	 * color_grayf0f, color_grayf1 and color_grayf1f1, or color_grayec and color_grayecec. Each is
	 * its own field, so a shorter name never reaches the longer one's value and reassigning one
	 * leaves its near-twin untouched.
	 */
	public String color_gray0 = "color_gray0";
	public String color_gray8 = "color_gray8";
	public String color_grayc = "color_grayc";
	public String color_grayad = "color_grayad";
	public String color_gray7a = "color_gray7a";
	public String color_grayc0 ="color_grayc0";
	public String color_grayca ="color_grayca";
	public String color_gray67 ="color_gray67";
	public String color_grayc5 ="color_grayc5";
	public String color_grayba ="color_grayba";
	public String color_grayd3 ="color_grayd3";
	public String color_graydc ="color_graydc";
	public String color_graye6 ="color_graye6";
	public String color_gray92 ="color_gray92";
	public String color_grayec ="color_grayec";
	public String color_graye7 ="color_graye7";
	public String color_grayae ="color_grayae";
	public String color_grayea ="color_grayea";
	public String color_grayf0f = "color_grayf0f";
	public String color_grayf0 ="color_grayf0";
	public String color_grayf1f1 ="color_grayf1f1";
	public String color_grayf1 ="color_grayf1";
	public String color_gray3b = "color_gray3b";
	public String color_gray6 ="color_gray6";
	public String color_gray72 = "color_gray72";
	public String color_grayf ="color_grayf";
	public String color_grayf2 ="color_grayf2";
	public String color_grayf4 ="color_grayf4";
	public String color_grayf5 ="color_grayf5";
	public String color_grayf5f ="color_grayf5f";
	public String color_grayf8 ="color_grayf8";
	public String color_grayecec ="color_grayecec"; 
	public String color_grayef ="color_grayef";
	public String color_grayf9 ="color_grayf9";
	public String color_grayfb ="color_grayfb";
	public String color_grayfc ="color_grayfc";
	public String color_grayf3 = "color_grayf3";
	public String color_grayfa = "color_grayfa";
	public String color_graycf = "color_graycf";
	public String color_grayf7 = "color_grayf7";
 
	//Visitor list
	public String dvListColor_myVisitor= "dvListColor_myVisitor";  //My Visitor
	/**
	 * The fragments after this prefix keep their mixed case, so "dvListColor_wordbg" differs from
	 * the declared dvListColor_wordBg and falls back to the argument; only the exact declared
	 * spelling reads the field.
	 */
	public String dvListColor_coVisitor= "dvListColor_coVisitor";  //Cooperative visitor
	public String dvListColor_online = "dvListColor_online";
	public String dvListColor_busy = "dvListColor_busy";
	public String dvListColor_leave = "dvListColor_leave";
	public String dvListColor_offline = "dvListColor_offline";
	public String dvListColor_slVisitor = "dvListColor_slVisitor";
	public String dvListColor_headFback = "dvListColor_headFback";//front 
	public String dvListColor_headBback = "dvListColor_headBback";//after
	public String dvListColor_headLine= "dvListColor_headLine";//line
	public String dvListColor_wordlLne = "dvListColor_wordlLne";//line
	public String dvListColor_wordBg = "dvListColor_wordBg";//background
	public String dvListColor_wordSl = "dvListColor_wordSl";//select
	
	//client record
	public String dirColor_bluec1 = "dirColor_bluec1";
	/**
	 * succbg, succfg, errorbg and errorfg are a stem plus a bg or fg ending, so joining
	 * "dirColor_" with a stem and an ending reaches a field for the stems succ and error only;
	 * "dirColor_greybg" is not declared and is returned unchanged.
	 */
	public String dirColor_bluedf = "dirColor_bluedf";
	public String dirColor_grey = "dirColor_grey";
	public String dirColor_succbg = "dirColor_succbg";
	public String dirColor_succfg = "dirColor_succfg";
	public String dirColor_errorbg = "dirColor_errorbg";
	public String dirColor_errorfg = "dirColor_errorfg";
	
	//main application  begin
	 
	public String  main_ks16 =  "main_ks16";
	/**
	 * Of the main_ks keys that end in digits, only 16, 20, 32, 40, 48 and 120 exist; a name built
	 * from any other number, such as "main_ks24", has no field and the lookup returns it as given.
	 * The lettered endings Script, logo, Img and Anti share the prefix and are matched in full
	 * like the rest.
	 */
	public String  main_ks20 =  "main_ks20";
	public String  main_ks32 =  "main_ks32";
	public String  main_ks40 =  "main_ks40";
	public String  main_ks48 =  "main_ks48";
	public String  main_ks120 =  "main_ks120";
	public String  main_ksScript =  "main_ksScript";
	public String  main_kslogo =  "main_kslogo";
	public String  main_ksImg =  "main_ksImg";
	public String  main_ksAnti =  "main_ksAnti";
	public String  main_return = "main_return";
	public String  main_news = "main_news";
	public String  main_card = "main_card";
	public String  main_history = "main_history";
	public String  main_leave = "main_leave";
	public String  main_manual = "main_manual";
	public String  main_workOrder = "main_workOrder";
	public String  main_market = "main_market";
	public String  main_data = "main_data";
	public String  main_crm = "main_crm";
	public String  main_function = "main_function";
	public String  main_funbg= "main_funbg";
	public String  main_funbtn= "main_funbtn";
	
	/**
	 * main_core and main_corelog are separate fields although one name begins with the other;
	 * getDeclaredField never treats a shorter name as matching a longer one.
	 */
	public String  main_core = "main_core";
	public String  main_corelog = "main_corelog";
	
	/**
	 * main_vistor and main_visitoricon do not share a common stem, so neither can be reached from
	 * the other by adding or removing an ending; each must be passed exactly as declared.
	 */
	public String  main_vistor = "main_vistor";
	public String  main_visitoricon = "main_visitoricon";
	public String  main_visitorarrow = "main_visitorarrow";
	
	/**
	 * The four three-letter endings after main_m are matched letter by letter, so a reordered
	 * ending such as "main_mes" has no field and comes back unchanged.
	 */
	public String  main_sdk = "main_sdk";
	public String  main_ultron = "main_ultron";
	public String  main_mse = "main_mse";
	public String  main_msw = "main_msw";
	public String  main_mne = "main_mne";
	public String  main_mnw = "main_mnw";
	
	/**
	 * Endings here such as min, max, restore and close also occur under other prefixes, for
	 * example dirsir_ and insideBar_. The prefix is part of the key: "main_close" and
	 * "dirsir_close" read two separate fields, and reassigning one leaves the other as it was.
	 */
	public String  main_ratio = "main_ratio";
	public String  main_idea = "main_idea";
	public String  main_menu = "main_menu";
	public String  main_min = "main_min";
	public String  main_max = "main_max";
	public String  main_restore = "main_restore";
	public String  main_close = "main_close";
	public String  main_skin = "main_skin";
	public String  main_switchr = "main_switchr";
	public String  main_hide = "main_hide";
	
	/**
	 * The Sl ending on main_skinSl, which recurs in keys such as message_histSl and
	 * leave_filterSl, is only part of the name; nothing here derives the Sl key from its base, so
	 * a caller that builds one from the other depends on both being declared.
	 */
	public String  main_skinSl = "main_skinSl";
	public String  main_minisite = "main_minisite";
	public String  main_systemBack = "main_systemBack";
	
	/**
	 * main_emBack and main_emback2 differ in case as well as in the final digit, so "main_emBack2"
	 * has no field and returns unchanged; main_emdirSel and main_emdirBack follow the camel case
	 * of main_emSel and main_emBack.
	 */
	public String  main_emSel = "main_emSel";
	public String  main_emBack = "main_emBack";
	public String  main_emback2 = "main_emback2";
	public String  main_douyinback = "main_douyinback";
	public String  main_emdirSel = "main_emdirSel";
	public String  main_emdirBack = "main_emdirBack";
	
	public String  main_wordbg = "main_wordbg";
	public String  main_prompt = "main_prompt";
	public String  main_query = "main_query";
	public String  main_tipks = "main_tipks";
	
	/**
	 * Trailing spaces after several of these declarations lie outside the string literals, so they
	 * change neither the field names nor the values returned.
	 */
	public String  main_homePage = "main_homePage";
	public String  main_customer = "main_customer"; 
	public String  main_fidata = "main_fidata"; 
	public String  main_department = "main_department"; 
	public String  main_fiowinoicon = "main_fiowinoicon"; 
	public String  main_fiowintoback = "main_fiowintoback"; 
	public String  main_down = "main_down"; 
	public String  main_newface = "main_newface"; 	
	public String  main_tdvi = "main_tdvi"; 	
	
	public String  main_protocolLogo = "main_protocolLogo"; 	
	public String  main_protocolBtn = "main_protocolBtn"; 	
	
	/**
	 * main_service_ keys contain a second underscore, which getDeclaredField treats as an ordinary
	 * character: "main_service_title" and "main_service_title_bg" are two unrelated lookups, and
	 * "main_service_title_" with a trailing underscore finds neither.
	 */
	public String  main_service_title = "main_service_title"; 	
	public String  main_service_title_bg = "main_service_title_bg"; 	
	public String  main_service_issue = "main_service_issue"; 	
	public String  main_service_add = "main_service_add"; 	
	public String  main_service_onlie = "main_service_onlie"; 	
	
	public String  main_jiemian = "main_jiemian"; 
	
	/**
	 * main_switchinot shares the inot ending with main_setdetailinot but has no set in its name,
	 * so "main_setswitchinot" is not declared and falls back to the argument, while main_setswitch
	 * reads its own field.
	 */
	public String  main_setbg = "main_setbg";
	public String  main_setdetail = "main_setdetail";
	public String  main_setdetailinot = "main_setdetailinot";
	public String  main_setswitch = "main_setswitch";
	public String  main_switchinot = "main_switchinot";
	public String  main_setoffice = "main_setoffice";
	//main application  end
	
	
	//data
	public String  statistics_slogo  =  "statistics_slogo";
	
	
	
	
	//general control 
	public String  widget_radioCheck =  "widget_radioCheck";
	/**
	 * A trailing 2 exists for buttonCls, buttonEnter and buttonDown only; "widget_buttonDisabled2"
	 * has no field and returns unchanged, while widget_buttonDisabled itself is declared.
	 */
	public String  widget_kscombo =  "widget_kscombo";
	public String  widget_blueBtn =  "widget_blueBtn";
	public String  widget_kstext =  "widget_kstext";
	public String  widget_buttonCls =  "widget_buttonCls";
	public String  widget_buttonCls2 =  "widget_buttonCls2";
	public String  widget_buttonEnter =  "widget_buttonEnter";
	public String  widget_buttonEnter2 =  "widget_buttonEnter2";
	public String  widget_buttonDown =  "widget_buttonDown";
	public String  widget_buttonDown2 =  "widget_buttonDown2";
	public String  widget_buttonDisabled =  "widget_buttonDisabled";
	public String  widget_funcitonBack =  "widget_funcitonBack";
	public String  widget_pictureLeft =  "widget_pictureLeft";	//picture scrollbar left
	public String  widget_pictureRight =  "widget_pictureRight";//picture scrollbar right
	
	
	//dialog list status pictures
	public String DL_OLD_ACCESSFIRST = "DL_OLD_ACCESSFIRST";
	/**
	 * The DL_OLD_ names are upper case throughout, so "DL_old_leave" or "DL_OLD_Leave" finds no
	 * field and comes back unchanged, while "DL_OLD_LEAVE" reads its field.
	 */
	public String DL_OLD_ACCESSINVICE = "DL_OLD_ACCESSINVICE";
	public String DL_OLD_ACCESSREPEAT = "DL_OLD_ACCESSREPEAT";
	public String DL_OLD_ACCESSROBOT = "DL_OLD_ACCESSROBOT"; 
	
	public String DL_OLD_DIALOGING = "DL_OLD_DIALOGING";
	public String DL_OLD_INVITING = "DL_OLD_INVITING";
	public String DL_OLD_LEAVE = "DL_OLD_LEAVE";											
	public String DL_OLD_READING = "DL_OLD_READING";
	public String DL_OLD_TURNNING = "DL_OLD_TURNNING";
	public String DL_OLD_WAITING = "DL_OLD_WAITING";
	
	/**
	 * DL_NEX, DL_NPX, DL_SIGNNEX and DL_SIGNNPX have twins that insert a lower-case dir after DL_,
	 * such as DL_dirNEX; "DL_DIRNEX" in capitals has no field. Inserting or removing "dir" reaches
	 * a declared key for all four endings.
	 */
	public String DL_NEX = "DL_NEX";
	public String DL_NPX = "DL_NPX";
	public String DL_SIGNNEX = "DL_SIGNNEX";
	public String DL_SIGNNPX = "DL_SIGNNPX";
	
	
	/**
	 * The market keys here end in Big, Small, AFBig, AFSmall, Set, Info, Visitor and Way. The dir
	 * set further down has only the first four and writes Market with a capital M, so
	 * "DL_dirMarketSet" and "DL_dirmarketBig" both fall back to the argument.
	 */
	public String DL_marketBig = "DL_marketBig";
	public String DL_marketSmall = "DL_marketSmall";
	public String DL_marketAFBig = "DL_marketAFBig";
	public String DL_marketAFSmall = "DL_marketAFSmall";
	public String DL_marketSet = "DL_marketSet";								
	public String DL_marketInfo = "DL_marketInfo";	
	public String DL_marketVisitor = "DL_marketVisitor";	
	public String DL_marketWay = "DL_marketWay";					
	
	public String DL_dept = "DL_dept";	
	
	/**
	 * Big and Small each appear with and without an Off ending, so all four combinations of size
	 * and Off are declared under DL_col.
	 */
	public String DL_colBigOff = "DL_colBigOff";	
	public String DL_colSmallOff = "DL_colSmallOff";	
	public String DL_colBig = "DL_colBig";	
	public String DL_colSmall = "DL_colSmall";

	public String DL_clock = "DL_clock";	
	
	
	public String DL_dirNEX = "DL_dirNEX";
	public String DL_dirNPX = "DL_dirNPX";
	public String DL_dirSIGNNEX = "DL_dirSIGNNEX";
	public String DL_dirSIGNNPX = "DL_dirSIGNNPX";
	
	
	/**
	 * Each name here is a DL_market key with dir inserted and the m raised to M, for example
	 * DL_marketAFSmall and DL_dirMarketAFSmall; each pair reads two separate fields.
	 */
	public String DL_dirMarketBig = "DL_dirMarketBig";
	public String DL_dirMarketSmall = "DL_dirMarketSmall";
	public String DL_dirMarketAFBig = "DL_dirMarketAFBig";
	public String DL_dirMarketAFSmall = "DL_dirMarketAFSmall";
	
	
	public String DL_lastDel = "DL_lastDel";
	
	/**
	 * From here the size ending is lower case, big and small, unlike DL_marketBig above:
	 * "DL_maliciousBig" has no field and is returned unchanged, while "DL_maliciousbig" reads its
	 * own. The stems malicious, nomessage, suspected and normal each have both sizes.
	 */
	public String DL_maliciousbig = "DL_maliciousbig";
	public String DL_malicioussmall = "DL_malicioussmall";
	
	public String DL_nomessagebig = "DL_nomessagebig";
	public String DL_nomessagesmall = "DL_nomessagesmall";  
	
	public String DL_suspectedbig = "DL_suspectedbig";
	public String DL_suspectedsmall = "DL_suspectedsmall";
	
	public String DL_normalbig = "DL_normalbig";
	public String DL_normalsmall = "DL_normalsmall";
	
	public String DL_hosting = "DL_hosting";
	
	//Status Picture
	public String  status_dlOnline = "status_dlOnline";
	/**
	 * The status_dl keys cover Online, Busy, Leave and Offline. The tray set below has the same
	 * four plus None, so "status_tray" followed by one of those five reaches a field, while
	 * "status_dlNone" has none.
	 */
	public String  status_dlBusy = "status_dlBusy";
	public String  status_dlLeave = "status_dlLeave";
	public String  status_dlOffline = "status_dlOffline";
	
	/**
	 * The word after status_ is not written the same way in every menu key: joining "status_menu"
	 * with Busy or Offline reaches a field, but with Online or Leave it does not, because those
	 * two are declared as status_meunOnline and status_mennLeave. A built name that misses is
	 * returned unchanged.
	 */
	public String  status_meunOnline = "status_meunOnline";
	public String  status_menuBusy = "status_menuBusy";
	public String  status_mennLeave = "status_mennLeave";
	public String  status_menuOffline = "status_menuOffline";
	public String  status_menuExit = "status_menuExit";
	public String  status_menuSet = "status_menuSet";
	public String  status_menuBtn = "status_menuBtn";
	public String  status_menuReul = "status_menuReul";
	
	public String  status_trayOnline = "status_trayOnline";
	public String  status_trayBusy = "status_trayBusy";
	public String  status_trayLeave = "status_trayLeave";
	public String  status_trayOffline = "status_trayOffline";
	public String  status_trayNone = "status_trayNone";
	
	
	//Public image
	public String  base_add= "base_add";
	/**
	 * base_query and base_queryBtn are separate fields, as are base_prompt and base_promptGif; the
	 * lookup never strips or adds an ending to find a near match.
	 */
	public String  base_warn= "base_warn";
	public String  base_headRight = "base_headRight";
	public String  base_err = "base_err";
	public String  base_loading = "base_loading";
	public String  base_prompt = "base_prompt";
	public String  base_cal = "base_cal";
	public String  base_promptGif = "base_promptGif";
	public String  base_hSclel = "base_hSclel";
	public String  base_help = "base_help";
	public String  base_ahead = "base_ahead";
	public String  base_btnReul = "base_btnReul";
	public String  base_more = "base_more";
	public String  base_notesem = "base_notesem";
	public String  base_edit = "base_edit";
	public String  base_freecall = "base_freecall";
	public String  base_count = "base_count"; //number and word count 
	public String  base_query = "base_query"; //query button
	public String  base_queryBtn = "base_queryBtn"; //query button
	
	
	//long_colour
	public String  longColor_top= "longColor_top"; //title background color
	/**
	 * The button colour keys follow four states, Normal, Move, Mdown and Disable;
	 * "longColor_btnDisabled" with a d ending is not declared and falls back to the argument.
	 */
	public String  longColor_back= "longColor_back";//Log background color
	public String  longColor_line= "longColor_line";
	public String  longColor_btnNormal= "longColor_btnNormal";//normal color
	public String  longColor_btnMove= "longColor_btnMove";//mouse over color
	public String  longColor_btnMdown= "longColor_btnMdown";//mouse down color
	public String  longColor_btnDisable= "longColor_btnDisable";//disabled color
	
	//login pictures
	public String  long_logobg = "long_logobg"; //background picture
	/**
	 * long_ and longColor_ are different prefixes: longColor_top exists but "long_top" does not.
	 * The long_ prefix also covers the title images further down, such as long_logo, which is a
	 * separate field from login_logo.
	 */
	public String  long_loading = "long_loading"; //loading animation 
									
	public String  long_loginId = "long_loginId";
	public String  long_loginName = "long_loginName"; //user name icon
	public String  long_loginPowd = "long_loginPowd"; //password icon
	public String  long_loginLong = "long_loginLong"; //login button picture
	public String  long_Set = "long_Set"; //setting buttom picture
	public String  long_Min = "long_Min"; //minimize button picture
	public String  long_Close = "long_Close"; //close button picture
	public String  long_del = "long_del"; //delete button picture
	
	
	/**
	 * long_normal and long_moveon each come with _sel and _no endings, so all four combinations
	 * are declared and a name built as "long_" plus state plus "_" plus ending always finds a
	 * field for these two states.
	 */
	public String  long_normal_sel = "long_normal_sel";
	public String  long_moveon_no = "long_moveon_no";
	public String  long_moveon_sel = "long_moveon_sel";
	public String  long_normal_no  = "long_normal_no";
	
	
	/**
	 * The safety endings bg, lang, Icom and Circle mix lower and upper case, so each must be
	 * passed exactly as declared; "long_safetyIcon" has no field.
	 */
	public String  long_safetybg = "long_safetybg";		//Security Authentication Prompts background color
	public String  long_safetylang = "long_safetylang";
	public String  long_safetyIcom = "long_safetyIcom";
	public String  long_safetyCircle = "long_safetyCircle";
	
	
	public String  long_ksicon = "long_ksicon";
				   
	//Title picture
	public String  long_logo = "long_logo";		//logo
	public String  long_online = "long_online"; //on-line
	public String  long_busy = "long_busy";		//busy
	public String  long_leave = "long_leave";	//leave 
	public String  long_error= "long_error";	//Error 
	public String  long_prompt = "long_prompt";	//prompt
	public String  long_codeload = "long_codeload";	//code Loading
	
	public String  long_forcepwd = "long_forcepwd";		//Forced to modify the password
	public String  long_forceloing = "long_forceloing";	//The client version is too low to force the upgrade
	public String  long_denglu = "long_denglu";			//Login button

	//Support icon
	public String  shImg_robtLeaf = "shImg_robtLeaf";
	/**
	 * The shImg_ keys split into robt and word families: Leaf and Arrow occur in both, Set only
	 * under robt, and the rest only under word, so "shImg_robtOpen" or "shImg_wordSet" falls back
	 * to the argument.
	 */
	public String  shImg_robtArrow = "shImg_robtArrow";
	public String  shImg_robtSet ="shImg_robtSet";				//set icon
	public String  shImg_wordOpen = "shImg_wordOpen";			//open
	public String  shImg_wordClose = "shImg_wordClose";			//close
	public String  shImg_wordLeaf = "shImg_wordLeaf";
	public String  shImg_wordRefresh = "shImg_wordRefresh";		//Refresh
	public String  shImg_wordQuery = "shImg_wordQuery";			//Search
	public String  shImg_wordH = "shImg_wordH";
	public String  shImg_wordArrow = "shImg_wordArrow";			//arrow
	public String  shImg_wordPlus = "shImg_wordPlus";			//plus button
	public String  shImg_wordNot = "shImg_wordNot";
	public String  shImg_wordPace = "shImg_wordPace";
	public String  shImg_lemonRefresh = "shImg_lemonRefresh";

	// Message input and message display icon . Skins 

	public String message_font = "message_font";			//icon - Font Setting
	/**
	 * The font keys come as a base plus Color, Bold, Italic, Underline and Sl endings; the Dir set
	 * further down inserts Dir after font for each of these, as separate fields.
	 */
	public String message_feeling = "message_feeling";		//icon - emoticon
	public String message_flitter = "message_flitter";
	public String message_sendFile = "message_sendFile";	//Send file
	public String message_prtscr = "message_prtscr";		//Screenshot
	public String message_assess = "message_assess";		//Evaluate
	public String message_translate = "message_translate";	//Translation
	public String message_pushUrl = "message_pushUrl";	
	public String message_douyinCard = "message_douyinCard";	
	public String message_write = "message_write";
	public String message_hist = "message_hist";			//Chat records
	public String message_histSl = "message_histSl";
	public String message_swap = "message_swap";			//Change language
	public String message_dirswap = "message_dirswap";			//Change language
	public String message_fontColor = "message_fontColor";	//Word color
	public String message_fontBold = "message_fontBold";	//Word thickness
	public String message_fontItalic = "message_fontItalic";	//Word inclination
	public String message_sound = "message_sound";
	public String message_fontUnderline = "message_fontUnderline";	//Word underline
	public String message_workOrder = "message_workOrder";
	public String message_classify = "message_classify";
	public String message_clearstyle = "message_clearstyle";

	public String message_discount = "message_discount";
	public String message_qwqrcode = "message_qwqrcode";

	/**
	 * message_fontSl ends in a capital S, while its Dir twin is message_fontDirsl with a
	 * lower-case s, so "message_fontDirSl" has no field and returns unchanged.
	 */
	public String message_fontSl = "message_fontSl";

	//Dispatcher Client Message input and message display icon . Skins 
	public String message_fontDirColor = "message_fontDirColor";	//Word color
	/**
	 * Inserting Dir after message_font maps Color, Bold, Italic and Underline to declared keys,
	 * for example message_fontBold to message_fontDirBold; each pair are separate fields, so
	 * reassigning one leaves the other unchanged.
	 */
	public String message_fontDirBold = "message_fontDirBold";	//Word thickness
	public String message_fontDirItalic = "message_fontDirItalic";	//Word tilt
	public String message_fontDirUnderline = "message_fontDirUnderline";	//Word underline
	public String message_fontDirsl = "message_fontDirsl";
	public String message_chatRecd = "message_chatRecd";		//record
	public String message_dirSound = "message_dirSound";	//Sound
	
	//system prompt 
	public String message_tipBg = "message_tipBg";
	/**
	 * message_dirswap, message_dirSound and message_dirclose put dir straight after message_ with
	 * varying case after it, unlike the camel-case Dir inside the message_fontDir keys, so no
	 * single rule turns a message_ key into its dir twin; each must be passed as declared.
	 */
	public String message_info = "message_info";	//prompt-information
	public String message_notesem = "message_notesem";
	public String message_close = "message_close";		//Prompt box turn off 
	public String message_dirclose = "message_dirclose";		//Prompt box turn off 
	
	//Conversation option 
	public String message_notedel = "message_notedel";	//delete
 	public String message_msgSel  ="message_msgSel"; //Session Selected  
 	public String message_defaultSsource  ="message_defaultSsource"; //Default dialogue  
 	public String message_alt  ="message_alt";  
 	
	//general screen icon 
	public String screen_bg = "screen_bg";		// background 
	/**
	 * ok, save and cancel each have an In and an Out form, so "screen_" plus one of those actions
	 * plus In or Out always reaches a field; screen_bg takes neither ending.
	 */
	public String screen_okIn = "screen_okIn";	// OK icon
	public String screen_okOut = "screen_okOut";
	public String screen_saveIn = "screen_saveIn";	// Save icon
	public String screen_saveOut = "screen_saveOut";
	public String screen_cancelIn = "screen_cancelIn";	// CANCEL ICON
	public String screen_cancelOut = "screen_cancelOut";
	
//********************************* visitor list  ********************************* 
	
	//Visitor list computer type
	public String dvList_clienttypeicon_1 = "dvList_clienttypeicon_1";
	/**
	 * For an integer n, "dvList_clienttypeicon_" plus n names a declared field only when n is from
	 * 1 to 62 and written without a leading zero; n = 0, n = 63 or "07" builds a name with no
	 * field, which the lookup returns unchanged. The dvDirList_ and dvAshList_ families repeat the
	 * same range.
	 */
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
	public String dvList_clienttypeicon_15 = "dvList_clienttypeicon_15";
	public String dvList_clienttypeicon_16 = "dvList_clienttypeicon_16";
	public String dvList_clienttypeicon_17 = "dvList_clienttypeicon_17";
	public String dvList_clienttypeicon_18 = "dvList_clienttypeicon_18";  
	public String dvList_clienttypeicon_19 = "dvList_clienttypeicon_19"; 
	public String dvList_clienttypeicon_20 = "dvList_clienttypeicon_20";
	public String dvList_clienttypeicon_21 = "dvList_clienttypeicon_21";  
	public String dvList_clienttypeicon_22 = "dvList_clienttypeicon_22";  
	public String dvList_clienttypeicon_23 = "dvList_clienttypeicon_23";  
	public String dvList_clienttypeicon_24 = "dvList_clienttypeicon_24";  
	public String dvList_clienttypeicon_25 = "dvList_clienttypeicon_25";  
	public String dvList_clienttypeicon_26 = "dvList_clienttypeicon_26";  
	public String dvList_clienttypeicon_27 = "dvList_clienttypeicon_27";  
	public String dvList_clienttypeicon_28 = "dvList_clienttypeicon_28"; 
	public String dvList_clienttypeicon_29 = "dvList_clienttypeicon_29";  
	public String dvList_clienttypeicon_30 = "dvList_clienttypeicon_30";   
	public String dvList_clienttypeicon_31 = "dvList_clienttypeicon_31";  
	public String dvList_clienttypeicon_32 = "dvList_clienttypeicon_32";  
	public String dvList_clienttypeicon_33 = "dvList_clienttypeicon_33";  
	public String dvList_clienttypeicon_34 = "dvList_clienttypeicon_34";  
	public String dvList_clienttypeicon_35 = "dvList_clienttypeicon_35";   
	public String dvList_clienttypeicon_36 = "dvList_clienttypeicon_36";  
	public String dvList_clienttypeicon_37 = "dvList_clienttypeicon_37";  
	public String dvList_clienttypeicon_38 = "dvList_clienttypeicon_38";  
	public String dvList_clienttypeicon_39 = "dvList_clienttypeicon_39";  
	public String dvList_clienttypeicon_40 = "dvList_clienttypeicon_40"; 
	public String dvList_clienttypeicon_41 = "dvList_clienttypeicon_41";  
	public String dvList_clienttypeicon_42 = "dvList_clienttypeicon_42";  
	public String dvList_clienttypeicon_43 = "dvList_clienttypeicon_43";  
	public String dvList_clienttypeicon_44 = "dvList_clienttypeicon_44";  
	public String dvList_clienttypeicon_45 = "dvList_clienttypeicon_45";  
	public String dvList_clienttypeicon_46 = "dvList_clienttypeicon_46";  
	public String dvList_clienttypeicon_47 = "dvList_clienttypeicon_47";  
	public String dvList_clienttypeicon_48 = "dvList_clienttypeicon_48";  
	public String dvList_clienttypeicon_49 = "dvList_clienttypeicon_49";  
	public String dvList_clienttypeicon_50 = "dvList_clienttypeicon_50";  
	public String dvList_clienttypeicon_51 = "dvList_clienttypeicon_51";  
	public String dvList_clienttypeicon_52 = "dvList_clienttypeicon_52";  
	public String dvList_clienttypeicon_53 = "dvList_clienttypeicon_53";  
	public String dvList_clienttypeicon_54 = "dvList_clienttypeicon_54";   
	public String dvList_clienttypeicon_55 = "dvList_clienttypeicon_55";  
	public String dvList_clienttypeicon_56 = "dvList_clienttypeicon_56";  
	public String dvList_clienttypeicon_57 = "dvList_clienttypeicon_57";  
	public String dvList_clienttypeicon_58 = "dvList_clienttypeicon_58";  
	public String dvList_clienttypeicon_59 = "dvList_clienttypeicon_59";  
	public String dvList_clienttypeicon_60= "dvList_clienttypeicon_60";   
	public String dvList_clienttypeicon_61 = "dvList_clienttypeicon_61";  
	public String dvList_clienttypeicon_62 = "dvList_clienttypeicon_62";  
	public String dvList_ifKeyword = "dvList_ifKeyword";
	//keyword search engine grading
	public String dvList_pricee = "dvList_pricee";
	/**
	 * Only the letters a to e follow dvList_price, all lower case, so "dvList_pricef" or
	 * "dvList_priceA" falls back to the argument.
	 */
	public String dvList_priced = "dvList_priced";
	public String dvList_pricec = "dvList_pricec";
	public String dvList_priceb = "dvList_priceb";
	public String dvList_pricea = "dvList_pricea";
	
	//First level classification
	public String dvList_baidu = "dvList_baidu";//Baidu
	/**
	 * These endings are matched in full, digits included, so dvList_so360 must be passed with its
	 * digits; like every dvList_ ending they reappear under dvDirList_ and dvAshList_.
	 */
	public String dvList_google = "dvList_google";//Google
	public String dvList_so360 = "dvList_so360";//360 Search
	public String dvList_yahoo = "dvList_yahoo";//yahoo
	public String dvList_sogou = "dvList_sogou";//Sogou
	public String dvList_soso = "dvList_soso";  //Tencent SOSO
	public String dvList_bing = "dvList_bing";//Bing
	public String dvList_youdao = "dvList_youdao";//Youdao
	public String dvList_zhongsou = "dvList_zhongsou";//Zhongsou
	public String dvList_goojje = "dvList_goojje";
	public String dvList_gougou = "dvList_gougou";
	//second classification
	public String dvList_accessRobot = "dvList_accessRobot"; //robot reception .robot
	/**
	 * The four access endings here are camel case; the DL_OLD_ACCESS keys carry the same words in
	 * capitals and are separate fields, so "dvList_ACCESSROBOT" finds nothing and returns
	 * unchanged.
	 */
	public String dvList_accessInvice = "dvList_accessInvice"; //incoming reception .arrive
	public String dvList_accessFirst = "dvList_accessFirst"; //reception .first_in
	public String dvList_accessRepeat = "dvList_accessRepeat"; //reception .re_access
	public String dvList_bbs = "dvList_bbs";//forum
	public String dvList_blog = "dvList_blog";//blog
	public String dvList_email = "dvList_email";//E-mail
	public String dvList_friendly = "dvList_friendly"; //Friendly 
	public String dvList_link = "dvList_link"; //Link 
	public String dvList_unknown = "dvList_unknown"; //Unknown
	
	/**
	 * dvList_phone, dvList_pad and dvList_freePhone have no lastSource_ twins, so
	 * "lastSource_phone" or "lastSource_pad" has no field and comes back as given.
	 */
	public String dvList_dirinput = "dvList_dirinput"; //dispatch client input
	public String dvList_phone = "dvList_phone";
	public String dvList_pad = "dvList_pad";
	public String dvList_freePhone = "dvList_freePhone";
	public String dvList_search = "dvList_search"; //Search engines
	public String dvList_weixin = "dvList_weixin";//WeChat
	public String dvList_mblog = "dvList_mblog"; //Weibo
	public String dvList_easou = "dvList_easou"; //Easou
	public String dvList_sm = "dvList_sm";
	public String dvList_xst = "dvList_xst";
	public String dvList_handbaidu = "dvList_handbaidu"; //baidu mobile search
	public String dvList_toutiao = "dvList_toutiao"; //toutiao search
	public String dvList_referpage = "dvList_referpage"; //cross website 
	public String dvList_searchpromote = "dvList_searchpromote"; //search promote
	public String dvList_infopromote = "dvList_infopromote"; //info promote source 
	public String dvList_fastapp = "dvList_fastapp"; //Fast App
	public String dvList_zhikeduo = "dvList_zhikeduo";//Zhikeduo
	public String dvList_tencent = "dvList_tencent"; //Tencent Advertising
	public String dvList_uc = "dvList_uc"; // uc search source
	
	/**
	 * The endings malicious, suspected, nomessage and normal reappear under DL_ with big and
	 * small, and under lastSource_ with and without Ash. Each prefix and ending pair is its own
	 * field, so reassigning dvList_malicious changes nothing read through lastSource_malicious.
	 */
	public String dvList_malicious = "dvList_malicious"; // malicious 
	public String dvList_suspected = "dvList_suspected"; // suspected
	public String dvList_nomessage = "dvList_nomessage"; // nomessage 
	public String dvList_normal = "dvList_normal"; // normal 
	public String dvList_identifyPoor = "dvList_identifyPoor"; // identify poor
	public String dvList_kuaishou = "dvList_kuaishou"; // Kuaishou

//********************************* visitor list  *********************************	 
	
//********************************* dirVisitor list  *********************************	 	
	//Scheduling Visitor list computer type
	public String dvDirList_clienttypeicon_1 = "dvDirList_clienttypeicon_1";
	/**
	 * Swapping the dvList_ prefix for dvDirList_ on any dvList_ key gives a declared key, since
	 * every ending from that family reappears here; this family also adds endings of its own at
	 * the end of the block.
	 */
	public String dvDirList_clienttypeicon_2 = "dvDirList_clienttypeicon_2";
	public String dvDirList_clienttypeicon_3 = "dvDirList_clienttypeicon_3";
	public String dvDirList_clienttypeicon_4 = "dvDirList_clienttypeicon_4";
	public String dvDirList_clienttypeicon_5 = "dvDirList_clienttypeicon_5";
	public String dvDirList_clienttypeicon_6 = "dvDirList_clienttypeicon_6";
	public String dvDirList_clienttypeicon_7 = "dvDirList_clienttypeicon_7";
	public String dvDirList_clienttypeicon_8 = "dvDirList_clienttypeicon_8";
	public String dvDirList_clienttypeicon_9 = "dvDirList_clienttypeicon_9";
	public String dvDirList_clienttypeicon_10 = "dvDirList_clienttypeicon_10";
	public String dvDirList_clienttypeicon_11 = "dvDirList_clienttypeicon_11";
	public String dvDirList_clienttypeicon_12 = "dvDirList_clienttypeicon_12";
	public String dvDirList_clienttypeicon_13 = "dvDirList_clienttypeicon_13";
	public String dvDirList_clienttypeicon_14 = "dvDirList_clienttypeicon_14";
	public String dvDirList_clienttypeicon_15 = "dvDirList_clienttypeicon_15";
	public String dvDirList_clienttypeicon_16 = "dvDirList_clienttypeicon_16";
	public String dvDirList_clienttypeicon_17 = "dvDirList_clienttypeicon_17";
	public String dvDirList_clienttypeicon_18 = "dvDirList_clienttypeicon_18";
	public String dvDirList_clienttypeicon_19 = "dvDirList_clienttypeicon_19";
	public String dvDirList_clienttypeicon_20 = "dvDirList_clienttypeicon_20";
	public String dvDirList_clienttypeicon_21 = "dvDirList_clienttypeicon_21";
	public String dvDirList_clienttypeicon_22 = "dvDirList_clienttypeicon_22";
	public String dvDirList_clienttypeicon_23 = "dvDirList_clienttypeicon_23";
	public String dvDirList_clienttypeicon_24 = "dvDirList_clienttypeicon_24";
	public String dvDirList_clienttypeicon_25 = "dvDirList_clienttypeicon_25";
	public String dvDirList_clienttypeicon_26 = "dvDirList_clienttypeicon_26";
	public String dvDirList_clienttypeicon_27 = "dvDirList_clienttypeicon_27";
	public String dvDirList_clienttypeicon_28 = "dvDirList_clienttypeicon_28";
	public String dvDirList_clienttypeicon_29 = "dvDirList_clienttypeicon_29";
	public String dvDirList_clienttypeicon_30 = "dvDirList_clienttypeicon_30";
	public String dvDirList_clienttypeicon_31 = "dvDirList_clienttypeicon_31";
	public String dvDirList_clienttypeicon_32 = "dvDirList_clienttypeicon_32";
	public String dvDirList_clienttypeicon_33 = "dvDirList_clienttypeicon_33";
	public String dvDirList_clienttypeicon_34 = "dvDirList_clienttypeicon_34";
	public String dvDirList_clienttypeicon_35 = "dvDirList_clienttypeicon_35";
	public String dvDirList_clienttypeicon_36 = "dvDirList_clienttypeicon_36";
	public String dvDirList_clienttypeicon_37 = "dvDirList_clienttypeicon_37";
	public String dvDirList_clienttypeicon_38 = "dvDirList_clienttypeicon_38";
	public String dvDirList_clienttypeicon_39 = "dvDirList_clienttypeicon_39";
	public String dvDirList_clienttypeicon_40 = "dvDirList_clienttypeicon_40";
	public String dvDirList_clienttypeicon_41 = "dvDirList_clienttypeicon_41";
	public String dvDirList_clienttypeicon_42 = "dvDirList_clienttypeicon_42";
	public String dvDirList_clienttypeicon_43 = "dvDirList_clienttypeicon_43";
	public String dvDirList_clienttypeicon_44 = "dvDirList_clienttypeicon_44";
	public String dvDirList_clienttypeicon_45 = "dvDirList_clienttypeicon_45";
	public String dvDirList_clienttypeicon_46 = "dvDirList_clienttypeicon_46";
	public String dvDirList_clienttypeicon_47 = "dvDirList_clienttypeicon_47";
	public String dvDirList_clienttypeicon_48 = "dvDirList_clienttypeicon_48";
	public String dvDirList_clienttypeicon_49 = "dvDirList_clienttypeicon_49";
	public String dvDirList_clienttypeicon_50 = "dvDirList_clienttypeicon_50";
	public String dvDirList_clienttypeicon_51 = "dvDirList_clienttypeicon_51";
	public String dvDirList_clienttypeicon_52 = "dvDirList_clienttypeicon_52";
	public String dvDirList_clienttypeicon_53 = "dvDirList_clienttypeicon_53";
	public String dvDirList_clienttypeicon_54 = "dvDirList_clienttypeicon_54";
	public String dvDirList_clienttypeicon_55 = "dvDirList_clienttypeicon_55";
	public String dvDirList_clienttypeicon_56 = "dvDirList_clienttypeicon_56";
	public String dvDirList_clienttypeicon_57 = "dvDirList_clienttypeicon_57";
	public String dvDirList_clienttypeicon_58 = "dvDirList_clienttypeicon_58";
	public String dvDirList_clienttypeicon_59 = "dvDirList_clienttypeicon_59";
	public String dvDirList_clienttypeicon_60= "dvDirList_clienttypeicon_60";
	public String dvDirList_clienttypeicon_61 = "dvDirList_clienttypeicon_61";
	public String dvDirList_clienttypeicon_62 = "dvDirList_clienttypeicon_62";
	public String dvDirList_ifKeyword = "dvDirList_ifKeyword";
	//keyword search engine grading
	public String dvDirList_pricee = "dvDirList_pricee";
	public String dvDirList_priced = "dvDirList_priced";
	public String dvDirList_pricec = "dvDirList_pricec";
	public String dvDirList_priceb = "dvDirList_priceb";
	public String dvDirList_pricea = "dvDirList_pricea";
	
	//First level classification
	public String dvDirList_baidu = "dvDirList_baidu";//Baidu
	public String dvDirList_google = "dvDirList_google";//Google
	public String dvDirList_so360 = "dvDirList_so360";//360 Search
	public String dvDirList_yahoo = "dvDirList_yahoo";//yahoo
	public String dvDirList_sogou = "dvDirList_sogou";//Sogou
	public String dvDirList_soso = "dvDirList_soso";  //Tencent SOSO
	public String dvDirList_bing = "dvDirList_bing";//Bing
	public String dvDirList_youdao = "dvDirList_youdao";//Youdao
	public String dvDirList_zhongsou = "dvDirList_zhongsou";//Zhongsou
	public String dvDirList_goojje = "dvDirList_goojje";
	public String dvDirList_gougou = "dvDirList_gougou";
	//second classification
	public String dvDirList_accessRobot = "dvDirList_accessRobot"; //robot reception .robot
	public String dvDirList_accessInvice = "dvDirList_accessInvice"; //incoming reception .arrive
	public String dvDirList_accessFirst = "dvDirList_accessFirst"; //reception .first_in
	public String dvDirList_accessRepeat = "dvDirList_accessRepeat"; //reception .re_access
	public String dvDirList_bbs = "dvDirList_bbs";//forum
	public String dvDirList_blog = "dvDirList_blog";//blog
	public String dvDirList_email = "dvDirList_email";//E-mail
	public String dvDirList_friendly = "dvDirList_friendly"; //Friendly 
	public String dvDirList_link = "dvDirList_link"; //Link 
	public String dvDirList_unknown = "dvDirList_unknown"; //Unknown
	
	public String dvDirList_dirinput = "dvDirList_dirinput"; //dispatch client input
	public String dvDirList_phone = "dvDirList_phone";
	public String dvDirList_pad = "dvDirList_pad";
	public String dvDirList_freePhone = "dvDirList_freePhone";
	public String dvDirList_search = "dvDirList_search"; //Search engines
	public String dvDirList_weixin = "dvDirList_weixin";//WeChat
	public String dvDirList_mblog = "dvDirList_mblog"; //Weibo
	public String dvDirList_easou = "dvDirList_easou"; //Easou
	public String dvDirList_sm = "dvDirList_sm";
	public String dvDirList_xst = "dvDirList_xst";
	public String dvDirList_handbaidu = "dvDirList_handbaidu"; //mobile baidu
	public String dvDirList_toutiao = "dvDirList_toutiao"; //mobile toutiao
	public String dvDirList_referpage = "dvDirList_referpage"; //cross website 
	public String dvDirList_searchpromote = "dvDirList_searchpromote"; //search promote
	public String dvDirList_infopromote = "dvDirList_infopromote"; //info promote source 
	public String dvDirList_fastapp = "dvDirList_fastapp"; //Fast App	
	public String dvDirList_zhikeduo = "dvDirList_zhikeduo";//Zhikeduo
	public String dvDirList_tencent = "dvDirList_tencent";//Tencent Advertising
	public String dvDirList_uc = "dvDirList_uc"; // uc search source
	
	public String dvDirList_malicious = "dvDirList_malicious"; // malicious 
	public String dvDirList_suspected = "dvDirList_suspected"; // suspected
	public String dvDirList_nomessage = "dvDirList_nomessage"; // nomessage 
	public String dvDirList_normal = "dvDirList_normal"; // normal 
	public String dvDirList_identifyPoor = "dvDirList_identifyPoor"; // identify poor
	public String dvDirList_kuaishou = "dvDirList_kuaishou"; // Kuaishou
	
	/**
	 * dvDirList_qywx and dvDirList_stayPhone have no dvList_ twin, so mapping back from this
	 * family to dvList_ fails for these two: "dvList_qywx" is undeclared and comes back as given.
	 */
	public String dvDirList_qywx = "dvDirList_qywx"; // qywx
	public String dvDirList_stayPhone = "dvDirList_stayPhone"; // stayPhone
//********************************* dirVisitor list  ********************************* 	


//********************************* ashVisitor list  *********************************	 
	//Grey visitor list computer type
	public String dvAshList_clienttypeicon_1 = "dvAshList_clienttypeicon_1";
	/**
	 * dvAshList_ holds the same endings as dvDirList_, including qywx and stayPhone at its end, so
	 * swapping between these two prefixes reaches a declared key in either direction.
	 */
	public String dvAshList_clienttypeicon_2 = "dvAshList_clienttypeicon_2";
	public String dvAshList_clienttypeicon_3 = "dvAshList_clienttypeicon_3";
	public String dvAshList_clienttypeicon_4 = "dvAshList_clienttypeicon_4";
	public String dvAshList_clienttypeicon_5 = "dvAshList_clienttypeicon_5";
	public String dvAshList_clienttypeicon_6 = "dvAshList_clienttypeicon_6";
	public String dvAshList_clienttypeicon_7 = "dvAshList_clienttypeicon_7";
	public String dvAshList_clienttypeicon_8 = "dvAshList_clienttypeicon_8";
	public String dvAshList_clienttypeicon_9 = "dvAshList_clienttypeicon_9";
	public String dvAshList_clienttypeicon_10 = "dvAshList_clienttypeicon_10";
	public String dvAshList_clienttypeicon_11 = "dvAshList_clienttypeicon_11";
	public String dvAshList_clienttypeicon_12 = "dvAshList_clienttypeicon_12";
	public String dvAshList_clienttypeicon_13 = "dvAshList_clienttypeicon_13";
	public String dvAshList_clienttypeicon_14 = "dvAshList_clienttypeicon_14";
	public String dvAshList_clienttypeicon_15 = "dvAshList_clienttypeicon_15";
	public String dvAshList_clienttypeicon_16 = "dvAshList_clienttypeicon_16";
	public String dvAshList_clienttypeicon_17 = "dvAshList_clienttypeicon_17";
	public String dvAshList_clienttypeicon_18 = "dvAshList_clienttypeicon_18";
	public String dvAshList_clienttypeicon_19 = "dvAshList_clienttypeicon_19";
	public String dvAshList_clienttypeicon_20 = "dvAshList_clienttypeicon_20";
	public String dvAshList_clienttypeicon_21 = "dvAshList_clienttypeicon_21";
	public String dvAshList_clienttypeicon_22 = "dvAshList_clienttypeicon_22";
	public String dvAshList_clienttypeicon_23 = "dvAshList_clienttypeicon_23";
	public String dvAshList_clienttypeicon_24 = "dvAshList_clienttypeicon_24";
	public String dvAshList_clienttypeicon_25 = "dvAshList_clienttypeicon_25";
	public String dvAshList_clienttypeicon_26 = "dvAshList_clienttypeicon_26";
	public String dvAshList_clienttypeicon_27 = "dvAshList_clienttypeicon_27";
	public String dvAshList_clienttypeicon_28 = "dvAshList_clienttypeicon_28";
	public String dvAshList_clienttypeicon_29 = "dvAshList_clienttypeicon_29";
	public String dvAshList_clienttypeicon_30 = "dvAshList_clienttypeicon_30";
	public String dvAshList_clienttypeicon_31 = "dvAshList_clienttypeicon_31";
	public String dvAshList_clienttypeicon_32 = "dvAshList_clienttypeicon_32";
	public String dvAshList_clienttypeicon_33 = "dvAshList_clienttypeicon_33";
	public String dvAshList_clienttypeicon_34 = "dvAshList_clienttypeicon_34";
	public String dvAshList_clienttypeicon_35 = "dvAshList_clienttypeicon_35";
	public String dvAshList_clienttypeicon_36 = "dvAshList_clienttypeicon_36";
	public String dvAshList_clienttypeicon_37 = "dvAshList_clienttypeicon_37";
	public String dvAshList_clienttypeicon_38 = "dvAshList_clienttypeicon_38";
	public String dvAshList_clienttypeicon_39 = "dvAshList_clienttypeicon_39";
	public String dvAshList_clienttypeicon_40 = "dvAshList_clienttypeicon_40";
	public String dvAshList_clienttypeicon_41 = "dvAshList_clienttypeicon_41";
	public String dvAshList_clienttypeicon_42 = "dvAshList_clienttypeicon_42";
	public String dvAshList_clienttypeicon_43 = "dvAshList_clienttypeicon_43";
	public String dvAshList_clienttypeicon_44 = "dvAshList_clienttypeicon_44";
	public String dvAshList_clienttypeicon_45 = "dvAshList_clienttypeicon_45";
	public String dvAshList_clienttypeicon_46 = "dvAshList_clienttypeicon_46";
	public String dvAshList_clienttypeicon_47 = "dvAshList_clienttypeicon_47";
	public String dvAshList_clienttypeicon_48 = "dvAshList_clienttypeicon_48";
	public String dvAshList_clienttypeicon_49 = "dvAshList_clienttypeicon_49";
	public String dvAshList_clienttypeicon_50 = "dvAshList_clienttypeicon_50";
	public String dvAshList_clienttypeicon_51 = "dvAshList_clienttypeicon_51";
	public String dvAshList_clienttypeicon_52 = "dvAshList_clienttypeicon_52";
	public String dvAshList_clienttypeicon_53 = "dvAshList_clienttypeicon_53";
	public String dvAshList_clienttypeicon_54 = "dvAshList_clienttypeicon_54";
	public String dvAshList_clienttypeicon_55 = "dvAshList_clienttypeicon_55";
	public String dvAshList_clienttypeicon_56 = "dvAshList_clienttypeicon_56";
	public String dvAshList_clienttypeicon_57 = "dvAshList_clienttypeicon_57";
	public String dvAshList_clienttypeicon_58 = "dvAshList_clienttypeicon_58";
	public String dvAshList_clienttypeicon_59 = "dvAshList_clienttypeicon_59";
	public String dvAshList_clienttypeicon_60= "dvAshList_clienttypeicon_60";
	public String dvAshList_clienttypeicon_61 = "dvAshList_clienttypeicon_61";
	public String dvAshList_clienttypeicon_62 = "dvAshList_clienttypeicon_62";
	public String dvAshList_ifKeyword = "dvAshList_ifKeyword";
	//keyword search engine grading
	public String dvAshList_pricee = "dvAshList_pricee";
	public String dvAshList_priced = "dvAshList_priced";
	public String dvAshList_pricec = "dvAshList_pricec";
	public String dvAshList_priceb = "dvAshList_priceb";
	public String dvAshList_pricea = "dvAshList_pricea";
	
	//First level classification
	public String dvAshList_baidu = "dvAshList_baidu";//Baidu
	public String dvAshList_google = "dvAshList_google";//Google
	public String dvAshList_so360 = "dvAshList_so360";//360 Search
	public String dvAshList_yahoo = "dvAshList_yahoo";//yahoo
	public String dvAshList_sogou = "dvAshList_sogou";//Sogou
	public String dvAshList_soso = "dvAshList_soso";  //Tencent SOSO
	public String dvAshList_bing = "dvAshList_bing";//Bing
	public String dvAshList_youdao = "dvAshList_youdao";//Youdao
	public String dvAshList_zhongsou = "dvAshList_zhongsou";//Zhongsou
	public String dvAshList_goojje = "dvAshList_goojje";
	public String dvAshList_gougou = "dvAshList_gougou";
	//second classification
	public String dvAshList_accessRobot = "dvAshList_accessRobot"; //robot reception .robot
	public String dvAshList_accessInvice = "dvAshList_accessInvice"; //incoming reception .arrive
	public String dvAshList_accessFirst = "dvAshList_accessFirst"; //reception .first_in
	public String dvAshList_accessRepeat = "dvAshList_accessRepeat"; //reception .re_access
	public String dvAshList_bbs = "dvAshList_bbs";//forum
	public String dvAshList_blog = "dvAshList_blog";//blog
	public String dvAshList_email = "dvAshList_email";//E-mail
	public String dvAshList_friendly = "dvAshList_friendly"; //Friendly 
	public String dvAshList_link = "dvAshList_link"; //Link 
	public String dvAshList_unknown = "dvAshList_unknown"; //Unknown
	
	public String dvAshList_dirinput = "dvAshList_dirinput"; //dispatch client input
	public String dvAshList_phone = "dvAshList_phone";
	public String dvAshList_pad = "dvAshList_pad";
	public String dvAshList_freePhone = "dvAshList_freePhone";
	public String dvAshList_search = "dvAshList_search"; //Search engines
	public String dvAshList_weixin = "dvAshList_weixin";//WeChat
	public String dvAshList_mblog = "dvAshList_mblog"; //Weibo
	public String dvAshList_easou = "dvAshList_easou"; //Easou
	public String dvAshList_sm = "dvAshList_sm";
	public String dvAshList_xst = "dvAshList_xst";
	public String dvAshList_handbaidu = "dvAshList_handbaidu"; //mobile baidu
	public String dvAshList_toutiao = "dvAshList_toutiao"; //mobile toutiao
	public String dvAshList_referpage = "dvAshList_referpage"; //cross website 
	public String dvAshList_searchpromote = "dvAshList_searchpromote"; //search promote
	public String dvAshList_infopromote = "dvAshList_infopromote"; //info promote source 
	public String dvAshList_fastapp = "dvAshList_fastapp"; //Fast App
	public String dvAshList_zhikeduo = "dvAshList_zhikeduo";//Zhikeduo
	public String dvAshList_tencent = "dvAshList_tencent";//Tencent Advertising
	public String dvAshList_uc = "dvAshList_uc";// uc search source
	
	public String dvAshList_malicious = "dvAshList_malicious"; // malicious 
	public String dvAshList_suspected = "dvAshList_suspected"; // suspected
	public String dvAshList_nomessage = "dvAshList_nomessage"; // nomessage 
	public String dvAshList_normal = "dvAshList_normal"; // normal 
	public String dvAshList_identifyPoor = "dvAshList_identifyPoor"; // identify poor
	public String dvAshList_kuaishou = "dvAshList_kuaishou"; // Kuaishou
	
	public String dvAshList_qywx = "dvAshList_qywx"; // qywx
	public String dvAshList_stayPhone = "dvAshList_stayPhone"; // stayPhone
	
//********************************* ashVisitor list  *********************************	
	
//********************************* History card last word source begin ********************************* 
	public String  lastSource_baidu  = "lastSource_baidu";
	/**
	 * Each of the 36 endings in this block, and uc and identifyPoor further down, also appears
	 * with an Ash suffix, so appending "Ash" to any lastSource_ key without it names a declared
	 * field: lastSource_bing gives lastSource_bingAsh. Removing Ash works the other way for all 38
	 * pairs.
	 */
	public String  lastSource_sogou  = "lastSource_sogou";
	public String  lastSource_soso  = "lastSource_soso";
	public String  lastSource_so360  = "lastSource_so360";
	public String  lastSource_google  = "lastSource_google";
	public String  lastSource_yahoo  = "lastSource_yahoo";
	public String  lastSource_bing  = "lastSource_bing";
	public String  lastSource_youdao  = "lastSource_youdao";
	public String  lastSource_zhongsou  = "lastSource_zhongsou";
	/**
	 * Unlike dvList_, there is no gougou, phone or pad ending under lastSource_, so
	 * "lastSource_gougou" falls back to the argument even though dvList_gougou exists.
	 */
	public String  lastSource_goojje  = "lastSource_goojje";
	public String  lastSource_mblog  = "lastSource_mblog";
	public String  lastSource_xst  = "lastSource_xst";
	public String  lastSource_referpage  = "lastSource_referpage";
	public String  lastSource_searchpromote  = "lastSource_searchpromote";
	public String  lastSource_zhikeduo  = "lastSource_zhikeduo";
	public String  lastSource_tencent  = "lastSource_tencent";
	public String  lastSource_malicious  = "lastSource_malicious";
	public String  lastSource_suspected  = "lastSource_suspected";
	public String  lastSource_nomessage  = "lastSource_nomessage";
	public String  lastSource_normal  = "lastSource_normal";
	public String  lastSource_link  = "lastSource_link";
	public String  lastSource_unknown  = "lastSource_unknown";
	public String  lastSource_easou  = "lastSource_easou";
	public String  lastSource_sm  = "lastSource_sm";
	public String  lastSource_blog  = "lastSource_blog";
	public String  lastSource_bbs  = "lastSource_bbs";
	public String  lastSource_email  = "lastSource_email";
	public String  lastSource_friendly  = "lastSource_friendly";
	/**
	 * lastSource_freecall and lastSource_default have no dvList_ twin; "dvList_freecall" is not
	 * declared, and dvList_freePhone is a different name.
	 */
	public String  lastSource_freecall  = "lastSource_freecall";
	public String  lastSource_default  = "lastSource_default";
	public String  lastSource_weixin  = "lastSource_weixin";
	public String  lastSource_handbaidu  = "lastSource_handbaidu";
	public String  lastSource_toutiao  = "lastSource_toutiao";
	public String  lastSource_infopromote  = "lastSource_infopromote";
	public String  lastSource_fastapp  = "lastSource_fastapp";
	public String  lastSource_kuaishou  = "lastSource_kuaishou";
	
	/**
	 * getDeclaredField matches by name alone, so the order of these declarations, and where the uc
	 * and identifyPoor pairs sit further down, changes no result.
	 */
	public String  lastSource_baiduAsh  = "lastSource_baiduAsh";
	public String  lastSource_sogouAsh  = "lastSource_sogouAsh";
	public String  lastSource_sosoAsh  = "lastSource_sosoAsh";
	public String  lastSource_so360Ash  = "lastSource_so360Ash";
	public String  lastSource_googleAsh  = "lastSource_googleAsh";
	public String  lastSource_yahooAsh  = "lastSource_yahooAsh";
	public String  lastSource_bingAsh  = "lastSource_bingAsh";
	public String  lastSource_youdaoAsh  = "lastSource_youdaoAsh";
	public String  lastSource_zhongsouAsh  = "lastSource_zhongsouAsh";
	public String  lastSource_goojjeAsh  = "lastSource_goojjeAsh";
	public String  lastSource_mblogAsh  = "lastSource_mblogAsh";
	public String  lastSource_xstAsh  = "lastSource_xstAsh";
	public String  lastSource_referpageAsh  = "lastSource_referpageAsh";
	public String  lastSource_searchpromoteAsh  = "lastSource_searchpromoteAsh";
	public String  lastSource_zhikeduoAsh  = "lastSource_zhikeduoAsh";
	public String  lastSource_tencentAsh  = "lastSource_tencentAsh";
	public String  lastSource_maliciousAsh  = "lastSource_maliciousAsh";
	public String  lastSource_suspectedAsh  = "lastSource_suspectedAsh";
	public String  lastSource_nomessageAsh  = "lastSource_nomessageAsh";
	public String  lastSource_normalAsh  = "lastSource_normalAsh";
	public String  lastSource_linkAsh  = "lastSource_linkAsh";
	public String  lastSource_unknownAsh  = "lastSource_unknownAsh";
	public String  lastSource_easouAsh  = "lastSource_easouAsh";
	public String  lastSource_smAsh  = "lastSource_smAsh";
	public String  lastSource_blogAsh  = "lastSource_blogAsh";
	public String  lastSource_bbsAsh  = "lastSource_bbsAsh";
	public String  lastSource_emailAsh  = "lastSource_emailAsh";
	public String  lastSource_friendlyAsh  = "lastSource_friendlyAsh";
	public String  lastSource_freecallAsh  = "lastSource_freecallAsh";
	public String  lastSource_defaultAsh  = "lastSource_defaultAsh";
	public String  lastSource_weixinAsh  = "lastSource_weixinAsh";
	public String  lastSource_handbaiduAsh  = "lastSource_handbaiduAsh";
	public String  lastSource_toutiaoAsh  = "lastSource_toutiaoAsh";
	public String  lastSource_infopromoteAsh  = "lastSource_infopromoteAsh";
	public String  lastSource_fastappAsh  = "lastSource_fastappAsh";
	public String  lastSource_kuaishouAsh  = "lastSource_kuaishouAsh";
	public String  lastSource_uc = "lastSource_uc";
	public String  lastSource_identifyPoor = "lastSource_identifyPoor";
	public String  lastSource_ucAsh  = "lastSource_ucAsh";
	public String  lastSource_identifyPoorAsh = "lastSource_identifyPoorAsh";
//********************************* History card last word source end ********************************* 
	
	
	//Menu button  . System Tray Icon 
	public String  insideBar_wsw  = "insideBar_wsw";
	/**
	 * The insideBar_w endings are sw, nw, ne, se and s; only these five exist, so a built name
	 * such as "insideBar_wn" finds no field and is returned as given.
	 */
	public String  insideBar_wnw  = "insideBar_wnw";
	public String  insideBar_wne  = "insideBar_wne";
	public String  insideBar_wse  = "insideBar_wse";
	public String  insideBar_ws  = "insideBar_ws";
	
	/**
	 * For each of cls, max, min and rev, the bare form and the forms ending in c and in h are all
	 * declared, twelve keys in all; any other ending on these four stems, such as
	 * "insideBar_clsx", falls back to the argument.
	 */
	public String  insideBar_wtop  = "insideBar_wtop";
	public String  insideBar_cls  = "insideBar_cls";
	public String  insideBar_clsc  = "insideBar_clsc";
	public String  insideBar_clsh  = "insideBar_clsh";
	
	public String  insideBar_max  = "insideBar_max";
	public String  insideBar_maxc  = "insideBar_maxc";
	public String  insideBar_maxh  = "insideBar_maxh";
	
	public String  insideBar_min  = "insideBar_min";
	public String  insideBar_minc  = "insideBar_minc";
	public String  insideBar_minh  = "insideBar_minh";
	
	
	public String  insideBar_rev  = "insideBar_rev";
	public String  insideBar_revc  = "insideBar_revc";
	public String  insideBar_revh  = "insideBar_revh";
	
	
	/**
	 * htoolbar, hright, hleft, hsel and henter are lower case after the h, while the bar keys
	 * below use hSlback and hBarenter with capitals, so case must follow each declaration.
	 */
	public String  insideBar_bottomback  = "insideBar_bottomback";
	public String  insideBar_htoolbar  = "insideBar_htoolbar";
	public String  insideBar_hright  = "insideBar_hright";
	public String  insideBar_hleft  = "insideBar_hleft";
	public String  insideBar_hsel  = "insideBar_hsel";
	public String  insideBar_henter  = "insideBar_henter";
	
	public String  insideBar_hbar  = "insideBar_hbar";
	public String  insideBar_lbar  = "insideBar_lbar";
	public String  insideBar_hSlback  = "insideBar_hSlback";
	public String  insideBar_hBarenter  = "insideBar_hBarenter";
	public String  insideBar_sortUp  = "insideBar_sortUp";
	public String  insideBar_sortDown  = "insideBar_sortDown";
	
	/**
	 * Each of the paging stems End, First, Next and Up has a twin ending in lower-case ash, so
	 * appending "ash" always reaches a field; tableHead and tableHead1 are likewise two separate
	 * keys.
	 */
	public String  insideBar_tableSplit  = "insideBar_tableSplit";
	public String  insideBar_tableHead  = "insideBar_tableHead";
	public String  insideBar_tableHead1  = "insideBar_tableHead1";
	public String  insideBar_pagingEnd  = "insideBar_pagingEnd";
	public String  insideBar_pagingEndash  = "insideBar_pagingEndash";
	public String  insideBar_pagingFirst  = "insideBar_pagingFirst";
	public String  insideBar_pagingFirstash  ="insideBar_pagingFirstash";
	public String  insideBar_pagingNext  = "insideBar_pagingNext";
	public String  insideBar_pagingNextash  = "insideBar_pagingNextash";
	public String  insideBar_pagingUp  = "insideBar_pagingUp";
	public String  insideBar_pagingUpash  = "insideBar_pagingUpash";
	/**
	 * The digit in insideBar_updateKschat6 is part of the name; "insideBar_updateKschat" without
	 * it has no field.
	 */
	public String  insideBar_updateIcon = "insideBar_updateIcon";
	public String  insideBar_updateBack = "insideBar_updateBack";
	public String  insideBar_updateKschat6 = "insideBar_updateKschat6";
	
	//personal settings
	public String person_back = "person_back";
	public String person_vertical = "person_vertical";			//blue vertical
	public String person_pcItem2 = "person_pcItem2"; 			//computer client 
	public String person_pcItem3 = "person_pcItem3";
	public String person_backup = "person_backup";
	public String person_backupDown = "person_backupDown";
	public String person_backupEnter = "person_backupEnter";
	public String person_line = "person_line";					//dotted Line
	public String person_spar = "person_spar";
	public String person_bar = "person_bar";
	public String person_wal = "person_wal";
	public String person_open = "person_open";					//tree open
	public String person_play = "person_play";
	public String person_pcheadBtn = "person_pcheadBtn";
	public String person_pcheadCircle55 = "person_pcheadCircle55";	//head circle  55*55 
	public String person_pcheadCircle180 = "person_pcheadCircle180";	//head circle  180*180 
	/**
	 * Two fields are declared in this one statement; each is a separate declared field, so
	 * getDeclaredField finds "person_default" and "person_pictures" independently, just as if they
	 * had been written on their own lines.
	 */
	public String person_default="person_default",person_pictures="person_pictures";
	
	//visitor reception
	public String hiccup_back = "hiccup_back";
	/**
	 * The filter keys have a base plus Down, Enter, Sel and Show; the plain down and enter keys
	 * are lower case and stand alone, so "hiccup_Down" finds nothing and returns unchanged.
	 */
	public String hiccup_auto = "hiccup_auto";
	public String hiccup_ponse = "hiccup_ponse";
	public String hiccup_robot="hiccup_robot";
	public String hiccup_mc="hiccup_mc";
	public String hiccup_down = "hiccup_down"; //down background color
	public String hiccup_enter = "hiccup_enter"; //enter background color
	public String hiccup_gray = "hiccup_gray";  //The word gray
	public String hiccup_filter = "hiccup_filter";
	public String hiccup_filterDown = "hiccup_filterDown"; 
	public String hiccup_filterEnter = "hiccup_filterEnter";  
	public String hiccup_title = "hiccup_title"; 
	public String hiccup_deposit = "hiccup_deposit"; 
	public String hiccup_filterSel = "hiccup_filterSel"; 
	public String hiccup_filterShow = "hiccup_filterShow"; 
	
	//auto speech icon
	public String auto_principle = "auto_principle";
	public String auto_service = "auto_service";
	public String auto_area = "auto_area";
	public String auto_barback = "auto_barback";
	public String auto_addCustom = "auto_addCustom";
	public String auto_btn = "auto_btn";
	
	//history
	public String history_report = "history_report";
	/**
	 * history_hTitle and history_hTitle2 are the only title keys, as separate fields, so
	 * "history_hTitle3" falls back to the argument.
	 */
	public String history_card = "history_card";
	public String history_appoint = "history_appoint";
	public String history_relation = "history_relation";
	public String history_setchat = "history_setchat";
	public String history_shield = "history_shield";
	public String history_setcolumn = "history_setcolumn";
	public String history_exp = "history_exp";  //export history
	public String history_hTitle  =  "history_hTitle";  
	public String history_hTitle2  =  "history_hTitle2";  
	public String history_rightBack = "history_rightBack";  
	public String history_historyBottom = "history_historyBottom";
	public String history_note = "history_note";

	public String history_grade = "history_grade";
	public String history_hascard = "history_hascard";
	public String history_trehit = "history_trehit";
	public String history_classify = "history_classify";
	
	public String history_hongmai = "history_hongmai";
	public String history_dialoguetime = "history_dialoguetime";

	public String history_hNewhis="history_hNewhis";

	//card
	public String cad_field ="cad_field";
	/**
	 * The move keys cover up and down, each with and without a no in front, giving four declared
	 * combinations; "cad_nomove" without a direction is not a field.
	 */
	public String cad_stype ="cad_stype";
	public String cad_cardSave ="cad_cardSave";
	public String cad_edited ="cad_edited";
	public String cad_nomoveup ="cad_nomoveup";
	public String cad_nomovedown ="cad_nomovedown";
	public String cad_moveup ="cad_moveup";
	public String cad_movedown ="cad_movedown";
	/**
	 * For an integer n, "cad_type" plus n names a field for n from 1 to 62, with no underscore
	 * before the number, unlike the dvList_clienttypeicon_ keys; "cad_type_5" or "cad_type63" has
	 * no field. The blank lines that split this run into blocks do not affect which names exist.
	 */
	public String cad_type1 ="cad_type1";
	public String cad_type2 ="cad_type2";
	public String cad_type3 ="cad_type3";
	public String cad_type4 ="cad_type4";
	public String cad_type5 ="cad_type5";
	public String cad_type6 ="cad_type6";
	public String cad_type7 ="cad_type7";
	public String cad_type8 ="cad_type8";
	public String cad_type9 ="cad_type9";	
	public String cad_type10 ="cad_type10";
	public String cad_type11 ="cad_type11";
	public String cad_type12 ="cad_type12";
	public String cad_type13 ="cad_type13";
	public String cad_type14 ="cad_type14";
	public String cad_type15 ="cad_type15";
	public String cad_type16 ="cad_type16";
	public String cad_type17  ="cad_type17";
	public String cad_type18 ="cad_type18";
	public String cad_type19 ="cad_type19";
	public String cad_type20 ="cad_type20";
	public String cad_type21 ="cad_type21";
	public String cad_type22 ="cad_type22";
	public String cad_type23 ="cad_type23";
	public String cad_type24 ="cad_type24";
	public String cad_type25 ="cad_type25";	
	public String cad_type26 ="cad_type26";
	public String cad_type27 ="cad_type27";
	public String cad_type28 ="cad_type28";
	public String cad_type29 ="cad_type29";
	public String cad_type30 ="cad_type30";
	public String cad_type31 ="cad_type31";
	public String cad_type32 ="cad_type32";
	public String cad_type33  ="cad_type33";
	public String cad_type34 ="cad_type34";
	public String cad_type35 ="cad_type35";
	public String cad_type36 ="cad_type36";
	public String cad_type37 ="cad_type37";
	public String cad_type38 ="cad_type38";
	public String cad_type39 ="cad_type39";
	public String cad_type40 ="cad_type40";
	public String cad_type41 ="cad_type41";	
	
	public String cad_type42 ="cad_type42";
	public String cad_type43 ="cad_type43";
	public String cad_type44 ="cad_type44";
	public String cad_type45 ="cad_type45";
	public String cad_type46 ="cad_type46";
	public String cad_type47="cad_type47";
	public String cad_type48  ="cad_type48";
	public String cad_type49 ="cad_type49";
	public String cad_type50 ="cad_type50";
	public String cad_type51 ="cad_type51";
	public String cad_type52 ="cad_type52";
	public String cad_type53 ="cad_type53";
	public String cad_type54 ="cad_type54";
	public String cad_type55 ="cad_type55";
	public String cad_type56 ="cad_type56";	
	
	public String cad_type57 ="cad_type57";
	public String cad_type58 ="cad_type58";
	public String cad_type59 ="cad_type59";
	public String cad_type60 ="cad_type60";
	public String cad_type61 ="cad_type61";
	public String cad_type62="cad_type62";
	
	public String cad_workUpload="cad_workUpload";
	
	/**
	 * cad_workSave keeps a capital S while cad_workdel is lower case, so "cad_workDel" has no
	 * field and returns unchanged; cad_workUpload above follows the capitalised form.
	 */
	public String cad_workSave="cad_workSave";
	public String cad_workdel="cad_workdel";	
	
	/**
	 * add, edit and del each end in Type with a capital T; "cad_deltype" is not declared.
	 */
	public String cad_addType="cad_addType";
	public String cad_editType="cad_editType";
	public String cad_delType="cad_delType";
	
	public String cad_saveAndPush ="cad_saveAndPush";
	
	// file type icon
	public String jobwork_img = "jobwork_img";				//picture
	public String jobwork_zip = "jobwork_zip";				//compressed
	public String jobwork_word = "jobwork_word";			//word
	public String jobwork_execl = "jobwork_execl";			//execl
	public String jobwork_ppt = "jobwork_ppt";				//ppt demonstration
	public String jobwork_text = "jobwork_text";			// text
	public String jobwork_unknown = "jobwork_unknown";		//unknown
	
	//monitor icon begin
	public String monitor_left = "monitor_left"; 		//left background color
	public String monitor_buttom = "monitor_buttom"; 	//Bottom background color
	public String monitor_sel = "monitor_sel"; 	//select color
	//monitor icon end
	
	//Comment icon
	public String leave_deal= "leave_deal"; 			//Handling the background color
	/**
	 * leave_warnig comes in Show, Enter, Down and Disabled forms, all four declared; the filter
	 * key has only an Sl twin, so "leave_filterDown" falls back to the argument.
	 */
	public String leave_ponse = "leave_ponse";
	public String leave_filter = "leave_filter";
	public String leave_filterSl = "leave_filterSl";
	public String leave_warnigShow = "leave_warnigShow";
	public String leave_warnigEnter = "leave_warnigEnter";
	public String leave_warnigDown = "leave_warnigDown";
	public String leave_warnigDisabled = "leave_warnigDisabled";
	
	public String leave_num = "leave_num";				//No. 
	public String leave_circle = "leave_circle";		//Circle 
	public String leave_circlemin = "leave_circlemin";	//Circle mini
	public String leave_oval = "leave_oval";			//ellipse

	public String leave_emial = "leave_emial";			//The email
	public String leave_jobwork = "leave_jobwork";		//Job.
	
	//colleague
	public String colleage_slBack = "colleage_slBack";
	/**
	 * Every key in this group starts with colleage_; a name built with another spelling of the
	 * prefix has no field and comes back unchanged.
	 */
	public String colleage_enter = "colleage_enter";
	public String colleage_toolbar = "colleage_toolbar";
	public String colleage_right = "colleage_right";
	public String colleage_left = "colleage_left";
	public String colleage_send = "colleage_send";
	public String colleage_del = "colleage_del";
	public String colleage_export="colleage_export";
	
	public String colleage_accessory="colleage_accessory";
	public String colleage_setEmail="colleage_setEmail";
	public String colleage_offer="colleage_offer";
	public String colleage_colEmail="colleage_colEmail";
	//recent dialogue
	public String recent_dialog = "recent_dialog";
	/**
	 * recent_dialog has enter and sel variants in lower case, so "recent_dialogEnter" has no
	 * field.
	 */
	public String recent_dialogenter = "recent_dialogenter";
	public String recent_dialogsel = "recent_dialogsel";
	public String recent_newbak = "recent_newbak";
	//robot
	public String robot_add = "robot_add";
	public String robot_edit = "robot_edit";
	public String robot_catalog = "robot_catalog";
	public String robot_import = "robot_import";
	//order template icons
	public String order_temp = "order_temp";
	public String order_pcitem = "order_pcitem";
	public String order_phoneitem = "order_phoneitem";
	//shield list
	public String shield_unshield = "shield_unshield";
	/**
	 * shield_copyid and shield_copyip are separate fields that differ in one letter; a lookup
	 * never falls through from one to the other.
	 */
	public String shield_copyid = "shield_copyid";
	public String shield_copyip = "shield_copyip"; 
	public String shield_delovertime = "shield_delovertime"; 
	//Agent User Backstage Personal Center 
	public String cm_address = "cm_address"; 
	/**
	 * The cm_ keys span several sub-areas under one short prefix; each name still has to match in
	 * full, so cm_ plus an ending from another group, such as "cm_safetyIcon", finds no field.
	 */
	public String cm_diary = "cm_diary"; 
	public String cm_group = "cm_group"; 
	public String cm_list = "cm_list";
	public String cm_login = "cm_login"; // login information picture 
	public String cm_permission = "cm_permission"; //permission
	public String cm_time = "cm_time"; //time icon
	// column information icon
	public String cm_listAdd = "cm_listAdd";			// addition
	public String cm_listMove = "cm_listMove";			// move
	public String cm_listTitle = "cm_listTitle";
	public String cm_listWin = "cm_listWin";
	
	//Open the right and left
	public String cm_right = "cm_right";
	public String cm_left = "cm_left";
	//Password icon
	public String cm_bcls = "cm_bcls";
	/**
	 * cm_bcls, cm_dcls and cm_ecls differ only in the letter after the prefix; there is no
	 * cm_ccls, so a name built with c returns unchanged.
	 */
	public String cm_dcls = "cm_dcls";
	public String cm_ecls = "cm_ecls";
	//Basic information icon
	public String cm_intime = "cm_intime";			// entered time 
	public String cm_innum = "cm_innum";
	public String cm_inicon = "cm_inicon";
	//Security icon
	public String cm_safety = "cm_safety";			// security background
	public String cm_safetytip = "cm_safetytip";	// security prompt
	public String cm_oclogin = "cm_oclogin";
	
	//industrial
	public String industrial_rightback = "industrial_rightback";	// right background picture
	public String industrial_hishu = "industrial_hishu";
	public String industrial_splitline = "industrial_splitline";	// splitter line 
	public String industrial_click = "industrial_click";	// click to enter	
	public String industrial_place = "industrial_place";	//place     
	public String industrial_obtain = "industrial_obtain";	//access source
	public String industrial_data = "industrial_data";
	public String industrial_site = "industrial_site";	//site picture       
	public String industrial_web = "industrial_web";	//web address picture 
	
	/**
	 * chat_iconPhone, chat_iconChat and chat_iconLeaveword put icon before the subject, while
	 * chat_freephneIcon puts Icon after it, so no single rule builds all four; "chat_iconFreephne"
	 * is undeclared.
	 */
	public String chat_phone = "chat_phone";
	public String chat_iconPhone="chat_iconPhone";
	public String chat_iconChat="chat_iconChat";
	public String chat_leaveword = "chat_leaveword";
	public String chat_iconLeaveword = "chat_iconLeaveword";
	public String chat_freephneIcon="chat_freephneIcon";
	
	//code management
	public String code_title="code_title";
	/**
	 * code_title and code_title2 are the only title keys; "code_title1" has no field.
	 */
	public String code_title2="code_title2";
	public String code_photoplace="code_photoplace";
	public String code_circle="code_circle";
	public String code_circleSel="code_circleSel";			
	public String code_site="code_site";
	public String code_style="code_style";
	public String code_line="code_line";
	public String code_addback="code_addback";
	public String code_addimageset="code_addimageset";

	/**
	 * code_add, code_adddown and code_addenter use lower-case endings, while code_icon below uses
	 * iconDown and iconEnter; so "code_addDown" and "code_icondown" both miss and return
	 * unchanged.
	 */
	public String code_add="code_add";  
	public String code_adddown="code_adddown";   
	public String code_addenter="code_addenter";   
	
	public String code_windowskin="code_windowskin";  
	public String code_bar="code_bar";
	public String code_barback="code_barback";
	public String code_barenter="code_barenter";
	public String code_bottomadvadver="code_bottomadvadver";
	public String code_center="code_center";
	public String code_buttom="code_buttom";
	
	public String code_chatwinsetback="code_chatwinsetback";
	public String code_customurl="code_customurl";
	public String code_guiset="code_guiset";
	public String code_getcode="code_getcode";
	public String code_parameterset="code_parameterset";
	public String code_rebeco="code_rebeco";
	public String code_right="code_right";
	public String code_rightcenter="code_rightcenter";
	public String code_sel="code_sel";
	public String code_sloganset="code_sloganset";
	public String code_warn="code_warn";
	public String code_window="code_window";
	public String code_inviteset="code_inviteset";  
	public String code_windowcustom="code_windowcustom";
	public String code_icon="code_icon";  
	public String code_iconDown="code_iconDown";  
	public String code_iconEnter="code_iconEnter";  
	public String code_lock="code_lock";  
	public String code_pegdown="code_pegdown";  
	public String code_pegenter="code_pegenter";  
	public String code_peg="code_peg";   
	public String code_rightbak="code_rightbak";
	public String code_card="code_card";
	public String code_buttonnon="code_buttonnon";
	public String code_buttonback="code_buttonback";
	public String code_buttonsel="code_buttonsel";	
	
	/**
	 * "code_item" plus n names a field only for n from 1 to 5.
	 */
	public String code_item1="code_item1";
	public String code_item2="code_item2";
	public String code_item3="code_item3";
	public String code_item4="code_item4";
	public String code_item5="code_item5";
	
	public String code_copy="code_copy";
	public String code_preview="code_preview";	
	public String code_phonegrey="code_phonegrey";
	public String code_phone="code_phone";	
	
	/**
	 * code_slStyle and code_noStyle sit beside code_style above as three separate fields; none is
	 * found through another.
	 */
	public String code_slStyle="code_slStyle";
	public String code_noStyle="code_noStyle";
	
	/**
	 * code_pc and code_phone each have a twin ending in grey, both pairs declared, so appending
	 * "grey" to either base reaches a field.
	 */
	public String code_pc="code_pc";
	public String code_pcgrey="code_pcgrey";
	
	public String code_styleArrow="code_styleArrow";	
	public String code_phonelea="code_phonelea";
	
	/**
	 * "code_suzi" plus n names a field for n from 1 to 4; code_success just above is not part of
	 * that run.
	 */
	public String code_success="code_success";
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
	
	/**
	 * code_minisl and code_minibtn share code_mini, but code_mini itself is not declared and would
	 * be returned as given.
	 */
	public String code_minisl="code_minisl";
	public String code_minibtn="code_minibtn";
	
	//invite
	public String invite_style="invite_style";
	public String invite_stylebak="invite_stylebak";	
	
	/**
	 * invite_preview takes capitalised Down and Enter endings, while invite_area below takes
	 * lower-case down and enter, so "invite_areaDown" and "invite_previewdown" both fall back to
	 * the argument.
	 */
	public String invite_preview="invite_preview";
	public String invite_previewDown="invite_previewDown";
	public String invite_previewEnter="invite_previewEnter";
	public String invite_type="invite_type";	
	
	public String invite_area="invite_area";
	public String invite_areadown="invite_areadown";   
	public String invite_areaenter="invite_areaenter";   
	
	/**
	 * invite_buttonnon and invite_buttonsel share their endings with code_buttonnon and
	 * code_buttonsel; with different prefixes they are four separate fields.
	 */
	public String invite_buttonnon="invite_buttonnon";
	public String invite_buttonsel="invite_buttonsel";
	public String invite_right="invite_right";
	public String invite_select="invite_select";   
	
	/**
	 * invite_min, invite_mini and invite_miniicon nest by prefix but are read independently;
	 * invite_cmin is a fourth, unrelated name.
	 */
	public String invite_min="invite_min";   
	public String invite_mini="invite_mini";   
	public String invite_miniicon="invite_miniicon";   
	public String invite_normbg="invite_normbg";   
	public String invite_normicon="invite_normicon"; 
	public String invite_news="invite_news";    
	public String invite_cmin="invite_cmin";
	
	//interface setting
	public String guiset_back="guiset_back";
	public String guiset_back2="guiset_back2";
	public String guiset_float="guiset_float";
	public String guiset_group="guiset_group";
	public String guiset_dirdalog="guiset_dirdalog";
	public String guiset_icon="guiset_icon";
	public String guiset_invite="guiset_invite";
	public String guiset_msg="guiset_msg";
	public String guiset_mimileave="guiset_mimileave";
	public String guiset_msgtype="guiset_msgtype";	
	
	/**
	 * guiset_left and guiset_right each have a twin with double in front and the side capitalised,
	 * doubleLeft and doubleRight; "guiset_doubleleft" has no field.
	 */
	public String guiset_msgsel="guiset_msgsel";
	public String guiset_doubleLeft="guiset_doubleLeft";
	public String guiset_left="guiset_left";
	public String guiset_doubleRight="guiset_doubleRight";
	public String guiset_right="guiset_right";
	
	//Import Excel 
	public String excel_exportRight="excel_exportRight"; 
	
	/**
	 * export has Right, Enter, Left and Icon endings, import has Left, Error, Right and Centre,
	 * and expbtn has Down, Enter and Reul; "excel_importEnter" is not declared, though
	 * excel_exportEnter is.
	 */
	public String excel_exportEnter="excel_exportEnter";   
	public String excel_exportLeft="excel_exportLeft";   
	public String excel_exportIcon="excel_exportIcon";   
	
	public String excel_importLeft="excel_importLeft";   
	public String excel_importError="excel_importError";   
	public String excel_importRight="excel_importRight";   
	public String excel_importCentre="excel_importCentre";   
	
	public String excel_expbtnDown="excel_expbtnDown";   
	public String excel_expbtnEnter="excel_expbtnEnter";    
	public String excel_expbtnReul="excel_expbtnReul";   
	
	//core configuration pictures 
	public String core_pc="core_pc"; 		
	/**
	 * core_pc and code_pc differ by one letter and are separate fields; each core_ key is read
	 * only by its full name.
	 */
	public String core_filter="core_filter"; //filter	
	public String core_autoreplay="core_autoreplay";   //auto reply	
	public String core_shieldlist="core_shieldlist"; //stop list	
	public String core_gc="core_gc";
	public String core_monitor="core_monitor";
	public String core_autoassign="core_autoassign"; //Auto Assign	
	public String core_area="core_area";   //service area	
	public String core_entinfo="core_entinfo"; //Enterprise Profile	
	public String core_knownledge="core_knownledge";   //knowledge	
	public String core_csmgr="core_csmgr"; //service appointed manager	
	public String core_visitorcolumn="core_visitorcolumn";   //visitor column	
	
	public String core_chatwin="core_chatwin"; //Call window	
	public String core_harasset="core_harasset";   //Malicious access	
	public String core_market="core_market";   //market	
	
	//free call
	public String freeCall_bg ="freeCall_bg";
	/**
	 * freeCall_ uses a capital C; fun_freeCall, feedback_freecall, base_freecall and
	 * lastSource_freecall write the same word with their own case under their own prefixes, and
	 * "freecall_bg" finds no field.
	 */
	public String freeCall_icon="freeCall_icon";
	public String freeCall_callerId="freeCall_callerId"; //Call display number	
	public String freeCall_record="freeCall_record"; //record	
	public String freeCall_darin= "freeCall_darin"; 		
	public String freeCall_number="freeCall_number"; //Call customer	
	public String freeCall_call="freeCall_call";
	public String freeCall_fund="freeCall_fund";

	//fun pictures
	public String fun_colleague="fun_colleague";
	/**
	 * Many stems pair a base with a No twin, but the ending is not written the same way for all:
	 * fun_blog gives fun_blogNo while fun_mblog gives fun_mblogNO, so appending "No" to mblog
	 * builds "fun_mblogNo", which has no field and comes back unchanged. Several No keys, such as
	 * fun_dataNo, have no base form declared.
	 */
	public String fun_online="fun_online";
	public String fun_freeCall="fun_freeCall";
	public String fun_masssms="fun_masssms";
	public String fun_400phone="fun_400phone";
	public String fun_phoneweb="fun_phoneweb";
	public String fun_phoneClient="fun_phoneClient";
	public String fun_phonead="fun_phonead";
	public String fun_phoneOnline="fun_phoneOnline";
	public String fun_phoneFreecall="fun_phoneFreecall";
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
	
	public String fun_leave="fun_leave";
	
	public String phone_codeIcon="phone_codeIcon";
	public String phone_winpreview="phone_winpreview";
	public String phone_winIcon="phone_winIcon";
	
	//feedback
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
	
	//System Close . Notification 
	public String system_close="system_close";
	/**
	 * The close and renewcls stems take lower-case down and enter endings; system_urgency and
	 * system_renew each have Zn and Tw forms, so "system_" plus either stem plus Zn or Tw reaches
	 * a field.
	 */
	public String system_closedown="system_closedown";
	public String system_closeenter="system_closeenter";
	public String system_message="system_message"; //message reminder 
	public String system_renew="system_renew";  //renewal reminder
	public String system_renewcls="system_renewcls";
	public String system_renewclsdown="system_renewclsdown";
	public String system_renewclsenter="system_renewclsenter";
	public String system_urgencyZn = "system_urgencyZn"; //Simplified
	public String system_urgencyTw = "system_urgencyTw"; //Traditional
	public String system_tipcircle = "system_tipcircle"; 
	public String system_renewZn = "system_renewZn";
	public String system_renewTw = "system_renewTw";
	public String system_notice = "system_notice"; //notice 
	public String system_noticeclose = "system_noticeclose";
	
	public String  ktree_iconDown = "ktree_iconDown";
	public String  ktree_iconight= "ktree_iconight";
	
	 //mini interface 
	public String microColor_ashWhite = "microColor_ashWhite";
	public String microColor_dlline = "microColor_dlline";
	public String microColor_soundbg = "microColor_soundbg";
	public String microColor_funtbg = "microColor_funtbg";
	public String microColor_toobarbg = "microColor_toobarbg";
	public String microColor_mesgback = "microColor_mesgback";
	
	/**
	 * Digits in names such as microImg_test46 and microImg_testskin7 are part of the key, so
	 * "microImg_test" or "microImg_testskin" finds no field.
	 */
	public String microImg_test46 = "microImg_test46";
	public String microImg_testskin7 = "microImg_testskin7";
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
	public String microImg_dian = "microImg_dian";
	public String microImg_norecord = "microImg_norecord";	
	public String microImg_trial = "microImg_trial";
	public String microImg_time = "microImg_time";
	public String microImg_predialog = "microImg_predialog";
	public String microImg_ldialog = "microImg_ldialog";
	
	public String microImg_lefbg = "microImg_lefbg";
	public String microImg_rightbg = "microImg_rightbg";
	public String microImg_logo = "microImg_logo";
	public String microImg_toolbg = "microImg_toolbg";
	public String microImg_titleicon = "microImg_titleicon";
	public String microImg_testsdk = "microImg_testsdk";
	
	/**
	 * microImg_weibo45 and microImg_weibo are separate fields, as are the other keys with a
	 * number; the lookup never drops a numeric ending.
	 */
	public String microImg_miniapp45 = "microImg_miniapp45";
	public String microImg_weibo45 = "microImg_weibo45";
	public String microImg_man = "microImg_man";
	public String microImg_woman = "microImg_woman";	
	public String microImg_weibo = "microImg_weibo";	
	public String microImg_douyin = "microImg_douyin";	
	public String microImg_qywx = "microImg_qywx";	
	
	/**
	 * The numbered mainLast_ks keys run from 01 to 07 with a leading zero, so "mainLast_ks1" and
	 * "mainLast_ks08" have no field; ksDefault, dir01 and reule complete the group, and ks07 is
	 * declared further down.
	 */
	public String mainLast_reule = "mainLast_reule";
	public String mainLast_ksDefault = "mainLast_ksDefault";
	public String mainLast_ks01 = "mainLast_ks01";
	public String mainLast_ks06 = "mainLast_ks06";
	public String mainLast_ks02 = "mainLast_ks02";
	public String mainLast_ks05 = "mainLast_ks05";
	public String mainLast_ks04 = "mainLast_ks04";
	public String mainLast_ks03 = "mainLast_ks03";
	public String mainLast_dir01 = "mainLast_dir01";
	
	public String mainLast_ks07 = "mainLast_ks07";
	
	//emoticon pictures
	public String microSmilies_smile = "microSmilies_smile";// smile face 
	/**
	 * One field per ending, in pairs such as lefthem and righthem or ltaichi and rtaichi that are
	 * read independently; declaration order has no bearing on the lookup, and a new entry keeps
	 * the rule that results equal their argument only if its value is its own name.
	 */
	public String microSmilies_cast = "microSmilies_cast";// cast
	public String microSmilies_colour = "microSmilies_colour";// color
	public String microSmilies_muzz = "microSmilies_muzz";// muzz
	public String microSmilies_gloat = "microSmilies_gloat";// gloat
	public String microSmilies_tears = "microSmilies_tears";// tears
	public String microSmilies_bashful = "microSmilies_bashful";// bashful
	public String microSmilies_stopper = "microSmilies_stopper";// stopper
	public String microSmilies_sleep = "microSmilies_sleep";// sleep
	public String microSmilies_crying = "microSmilies_crying";// crying
	public String microSmilies_awkward = "microSmilies_awkward";// awkward
	public String microSmilies_burnup = "microSmilies_burnup";// burnup
	public String microSmilies_naughty = "microSmilies_naughty";// naughty
	public String microSmilies_snag = "microSmilies_snag";// snag
	public String microSmilies_surprised = "microSmilies_surprised";// surprised
	public String microSmilies_sorry = "microSmilies_sorry";// sorry
	public String microSmilies_cool = "microSmilies_cool";// cool
	public String microSmilies_coldsweat = "microSmilies_coldsweat";// cold sweat
	public String microSmilies_crazy = "microSmilies_crazy";// crazy
	public String microSmilies_spit = "microSmilies_spit";// spit
	public String microSmilies_titter = "microSmilies_titter";// titter
	public String microSmilies_happy = "microSmilies_happy";// happy
	public String microSmilies_dirtylook = "microSmilies_dirtylook";  //dirtylook
	public String microSmilies_proud = "microSmilies_proud";// proud
	public String microSmilies_hunger = "microSmilies_hunger";// hunger
	public String microSmilies_sleepy = "microSmilies_sleepy";// sleepy
	public String microSmilies_panic = "microSmilies_panic";// panic
	public String microSmilies_sweat = "microSmilies_sweat";// sweat
	public String microSmilies_simper = "microSmilies_simper";// simper
	public String microSmilies_ease = "microSmilies_ease";// ease
	public String microSmilies_award = "microSmilies_award";// award
	public String microSmilies_curse = "microSmilies_curse";// curse
	public String microSmilies_query = "microSmilies_query";// query
	public String microSmilies_hush = "microSmilies_hush";//hush
	public String microSmilies_swoon = "microSmilies_swoon";// swoon
	public String microSmilies_mad = "microSmilies_mad";//mad
	public String microSmilies_wane = "microSmilies_wane";
	public String microSmilies_skull  = "microSmilies_skull";
	public String microSmilies_strike = "microSmilies_strike";
	public String microSmilies_goodBye = "microSmilies_goodBye";
	public String microSmilies_toweling = "microSmilies_toweling";
	public String microSmilies_picknose = "microSmilies_picknose";
	public String microSmilies_applaud = "microSmilies_applaud";
	public String microSmilies_mfortune = "microSmilies_mfortune";
	public String microSmilies_snicker = "microSmilies_snicker";//snicker
	public String microSmilies_lefthem  = "microSmilies_lefthem";
	public String microSmilies_righthem  = "microSmilies_righthem";
	public String microSmilies_yawn  = "microSmilies_yawn";
	public String microSmilies_despise = "microSmilies_despise";//despise
	public String microSmilies_chagrin = "microSmilies_chagrin";
	public String microSmilies_cried  = "microSmilies_cried";
	public String microSmilies_sinister = "microSmilies_sinister";
	public String microSmilies_kiss = "microSmilies_kiss";
	public String microSmilies_scare = "microSmilies_scare";
	public String microSmilies_pitiful  = "microSmilies_pitiful";
	public String microSmilies_knife = "microSmilies_knife";//knife
	public String microSmilies_tsama  = "microSmilies_tsama";
	public String microSmilies_beer  = "microSmilies_beer";
	public String microSmilies_basketball = "microSmilies_basketball";
	public String microSmilies_pingpong = "microSmilies_pingpong";//pingpong
	public String microSmilies_coffee = "microSmilies_coffee";//coffee
	public String microSmilies_meal = "microSmilies_meal";
	public String microSmilies_dumbo = "microSmilies_dumbo";
	public String microSmilies_roses = "microSmilies_roses";
	public String microSmilies_droop = "microSmilies_droop";
	public String microSmilies_lips = "microSmilies_lips";//lips
	public String microSmilies_love = "microSmilies_love";
	public String microSmilies_pieces = "microSmilies_pieces";
	public String microSmilies_cake = "microSmilies_cake";
	public String microSmilies_flash = "microSmilies_flash";
	public String microSmilies_bomb ="microSmilies_bomb";
	public String microSmilies_sword = "microSmilies_sword";//sword
	public String microSmilies_football = "microSmilies_football";//football
	public String microSmilies_ladybug = "microSmilies_ladybug";//ladybug
	public String microSmilies_corpulent  = "microSmilies_corpulent";
	public String microSmilies_moon  = "microSmilies_moon";
	public String microSmilies_sun = "microSmilies_sun";
	public String microSmilies_gift = "microSmilies_gift";
	public String microSmilies_embrace = "microSmilies_embrace";//embrace
	public String microSmilies_strong = "microSmilies_strong";//strong
	public String microSmilies_weak = "microSmilies_weak";
	public String microSmilies_hands = "microSmilies_hands";//hands
	public String microSmilies_victory = "microSmilies_victory";//victory
	public String microSmilies_chest = "microSmilies_chest";//chest
	public String microSmilies_tempt = "microSmilies_tempt";//tempt
	public String microSmilies_mauley = "microSmilies_mauley";//mauley
	public String microSmilies_lousy = "microSmilies_lousy";//lousy
	public String microSmilies_loveyou = "microSmilies_loveyou";
	public String microSmilies_no = "microSmilies_no";
	public String microSmilies_ok = "microSmilies_ok";
	public String microSmilies_amour  = "microSmilies_amour";
	public String microSmilies_blowKiss  = "microSmilies_blowKiss";
	public String microSmilies_jump  = "microSmilies_jump";
	public String microSmilies_shiver  = "microSmilies_shiver";
	public String microSmilies_oufire  = "microSmilies_oufire";
	public String microSmilies_circle  = "microSmilies_circle";
	public String microSmilies_kowtow  = "microSmilies_kowtow";
	public String microSmilies_repent  = "microSmilies_repent";
	public String microSmilies_skip  = "microSmilies_skip";
	public String microSmilies_wave  = "microSmilies_wave";
	public String microSmilies_excite  = "microSmilies_excite";
	public String microSmilies_hiphop  = "microSmilies_hiphop";
	public String microSmilies_xianwen  = "microSmilies_xianwen";
	public String microSmilies_ltaichi  = "microSmilies_ltaichi";
	public String microSmilies_rtaichi  = "microSmilies_rtaichi";
	 
	//weibo picturess
	public String weibo_2018new_chigua_org="weibo_2018new_chigua_org";
	/**
	 * Every key in this block shares the same long prefix and the ending _org; only the middle
	 * word differs, so a caller building a key from that word must add both ends, or the lookup
	 * finds no field and returns the built name.
	 */
	public String weibo_2018new_kuxiao_org="weibo_2018new_kuxiao_org";
	public String weibo_2018new_huaixiao_org="weibo_2018new_huaixiao_org";
	public String weibo_2018new_xiaoku_org="weibo_2018new_xiaoku_org";
	public String weibo_2018new_chanzui_org="weibo_2018new_chanzui_org";
	public String weibo_2018new_baibai_org="weibo_2018new_baibai_org";
	public String weibo_2018new_youhengheng_org="weibo_2018new_youhengheng_org";
	public String weibo_2018new_zuohengheng_org="weibo_2018new_zuohengheng_org";
	public String weibo_2018new_zhouma_org="weibo_2018new_zhouma_org";
	public String weibo_2018new_ding_org="weibo_2018new_ding_org";
	public String weibo_2018new_weixioa02_org="weibo_2018new_weixioa02_org";
	public String weibo_2018new_touxiao_org="weibo_2018new_touxiao_org";
	public String weibo_2018new_tianping_org="weibo_2018new_tianping_org";
	public String weibo_2018new_qinqin_org="weibo_2018new_qinqin_org";
	public String weibo_2018new_taikaixin_org="weibo_2018new_taikaixin_org";
	public String weibo_2018new_jiyan_org="weibo_2018new_jiyan_org";
	public String weibo_2018new_shuai_org="weibo_2018new_shuai_org";
	public String weibo_2018new_kouzhao_org="weibo_2018new_kouzhao_org";
	public String weibo_2018new_kelian_org="weibo_2018new_kelian_org";
	public String weibo_2018new_han_org="weibo_2018new_han_org";
	public String weibo_2018new_huaxin_org="weibo_2018new_huaxin_org";
	public String weibo_2018new_keai_org="weibo_2018new_keai_org";
	public String weibo_2018new_qian_org="weibo_2018new_qian_org";
	public String weibo_2018new_sikao_org="weibo_2018new_sikao_org";
	public String weibo_2018new_shengbing_org="weibo_2018new_shengbing_org";
	public String weibo_2018new_kun_org="weibo_2018new_kun_org";
	public String weibo_2018new_hufen02_org="weibo_2018new_hufen02_org";
	public String weibo_2018new_shuijiao_org="weibo_2018new_shuijiao_org";
	public String weibo_2018new_bingbujiandan_org="weibo_2018new_bingbujiandan_org";
	public String weibo_2018new_haixiu_org="weibo_2018new_haixiu_org";
	public String weibo_2018new_wenhao_org="weibo_2018new_wenhao_org";
	public String weibo_2018new_wabi_org="weibo_2018new_wabi_org";
	public String weibo_2018new_beishang_org="weibo_2018new_beishang_org";
	public String weibo_2018new_dalian_org="weibo_2018new_dalian_org";
	public String weibo_2018new_zhuakuang_org="weibo_2018new_zhuakuang_org";
	public String weibo_2018new_haha_org="weibo_2018new_haha_org";
	public String weibo_2018new_shayan_org="weibo_2018new_shayan_org";
	public String weibo_2018new_yun_org="weibo_2018new_yun_org";
	public String weibo_2018new_bishi_org="weibo_2018new_bishi_org";
	public String weibo_2018new_heng_org="weibo_2018new_heng_org";
	public String weibo_2018new_dahaqian_org="weibo_2018new_dahaqian_org";
	public String weibo_2018new_leimu_org="weibo_2018new_leimu_org";
	public String weibo_2018new_nu_org="weibo_2018new_nu_org";
	public String weibo_2018new_bizui_org="weibo_2018new_bizui_org";
	public String weibo_2018new_ningwen_org="weibo_2018new_ningwen_org";
	public String weibo_2018new_landelini_org="weibo_2018new_landelini_org";
	public String weibo_2018new_tu_org="weibo_2018new_tu_org";
	public String weibo_2018new_heixian_org="weibo_2018new_heixian_org";
	public String weibo_2018new_weiqu_org="weibo_2018new_weiqu_org";
	public String weibo_2018new_xiaoerbuyu_org="weibo_2018new_xiaoerbuyu_org";
	public String weibo_2018new_yinxian_org="weibo_2018new_yinxian_org";
	public String weibo_2018new_xu_org="weibo_2018new_xu_org";
	public String weibo_2018new_xixi_org="weibo_2018new_xixi_org";
	public String weibo_2018new_aini_org="weibo_2018new_aini_org";
	
	public String weibo_2018new_chijing_org="weibo_2018new_chijing_org";
	public String weibo_2018new_wu_org="weibo_2018new_wu_org";
	public String weibo_2018new_guzhang_org="weibo_2018new_guzhang_org";
	public String weibo_2018new_chongjing_org="weibo_2018new_chongjing_org";
	public String weibo_2018new_ku_org="weibo_2018new_ku_org";
	public String weibo_2018new_shiwang_org="weibo_2018new_shiwang_org";
	
	 //douyin picturess
	public String douyin_douyin1="douyin_douyin1";
	/**
	 * "douyin_douyin" plus n names a field for n from 1 to 114; the prefix repeats the word, so
	 * "douyin_1" or "douyin1" is undeclared and comes back as given.
	 */
	public String douyin_douyin2="douyin_douyin2";	
	public String douyin_douyin3="douyin_douyin3";
	public String douyin_douyin4="douyin_douyin4";
	public String douyin_douyin5="douyin_douyin5";
	public String douyin_douyin6="douyin_douyin6";
	public String douyin_douyin7="douyin_douyin7";
	public String douyin_douyin8="douyin_douyin8";
	public String douyin_douyin9="douyin_douyin9";
	public String douyin_douyin10="douyin_douyin10";
	public String douyin_douyin11="douyin_douyin11";
	public String douyin_douyin12="douyin_douyin12";
	public String douyin_douyin13="douyin_douyin13";
	public String douyin_douyin14="douyin_douyin14";
	public String douyin_douyin15="douyin_douyin15";
	public String douyin_douyin16="douyin_douyin16";
	public String douyin_douyin17="douyin_douyin17";
	public String douyin_douyin18="douyin_douyin18";
	public String douyin_douyin19="douyin_douyin19";
	public String douyin_douyin20="douyin_douyin20";
	public String douyin_douyin21="douyin_douyin21";
	public String douyin_douyin22="douyin_douyin22";
	public String douyin_douyin23="douyin_douyin23";
	public String douyin_douyin24="douyin_douyin24";
	public String douyin_douyin25="douyin_douyin25";
	public String douyin_douyin26="douyin_douyin26";
	public String douyin_douyin27="douyin_douyin27";
	public String douyin_douyin28="douyin_douyin28";
	public String douyin_douyin29="douyin_douyin29";
	public String douyin_douyin30="douyin_douyin30";
	public String douyin_douyin31="douyin_douyin31";
	public String douyin_douyin32="douyin_douyin32";
	public String douyin_douyin33="douyin_douyin33";
	public String douyin_douyin34="douyin_douyin34";
	public String douyin_douyin35="douyin_douyin35";
	public String douyin_douyin36="douyin_douyin36";
	public String douyin_douyin37="douyin_douyin37";
	public String douyin_douyin38="douyin_douyin38";
	public String douyin_douyin39="douyin_douyin39";
	public String douyin_douyin40="douyin_douyin40";
	public String douyin_douyin41="douyin_douyin41";
	public String douyin_douyin42="douyin_douyin42";
	public String douyin_douyin43="douyin_douyin43";
	public String douyin_douyin44="douyin_douyin44";
	public String douyin_douyin45="douyin_douyin45";
	public String douyin_douyin46="douyin_douyin46";
	public String douyin_douyin47="douyin_douyin47";
	public String douyin_douyin48="douyin_douyin48";
	public String douyin_douyin49="douyin_douyin49";
	public String douyin_douyin50="douyin_douyin50";
	public String douyin_douyin51="douyin_douyin51";
	public String douyin_douyin52="douyin_douyin52";
	public String douyin_douyin53="douyin_douyin53";
	public String douyin_douyin54="douyin_douyin54";
	public String douyin_douyin55="douyin_douyin55";
	public String douyin_douyin56="douyin_douyin56";
	public String douyin_douyin57="douyin_douyin57";
	public String douyin_douyin58="douyin_douyin58";
	public String douyin_douyin59="douyin_douyin59";
	public String douyin_douyin60="douyin_douyin60";
	public String douyin_douyin61="douyin_douyin61";
	public String douyin_douyin62="douyin_douyin62";
	public String douyin_douyin63="douyin_douyin63";
	public String douyin_douyin64="douyin_douyin64";
	public String douyin_douyin65="douyin_douyin65";
	public String douyin_douyin66="douyin_douyin66";
	public String douyin_douyin67="douyin_douyin67";
	public String douyin_douyin68="douyin_douyin68";
	public String douyin_douyin69="douyin_douyin69";
	public String douyin_douyin70="douyin_douyin70";
	public String douyin_douyin71="douyin_douyin71";
	public String douyin_douyin72="douyin_douyin72";
	public String douyin_douyin73="douyin_douyin73";
	public String douyin_douyin74="douyin_douyin74";
	public String douyin_douyin75="douyin_douyin75";
	public String douyin_douyin76="douyin_douyin76";
	public String douyin_douyin77="douyin_douyin77";
	public String douyin_douyin78="douyin_douyin78";
	public String douyin_douyin79="douyin_douyin79";
	public String douyin_douyin80="douyin_douyin80";
	public String douyin_douyin81="douyin_douyin81";
	public String douyin_douyin82="douyin_douyin82";
	public String douyin_douyin83="douyin_douyin83";
	public String douyin_douyin84="douyin_douyin84";
	public String douyin_douyin85="douyin_douyin85";
	public String douyin_douyin86="douyin_douyin86";
	public String douyin_douyin87="douyin_douyin87";
	public String douyin_douyin88="douyin_douyin88";
	public String douyin_douyin89="douyin_douyin89";
	public String douyin_douyin90="douyin_douyin90";
	public String douyin_douyin91="douyin_douyin91";
	public String douyin_douyin92="douyin_douyin92";
	public String douyin_douyin93="douyin_douyin93";
	public String douyin_douyin94="douyin_douyin94";
	public String douyin_douyin95="douyin_douyin95";
	public String douyin_douyin96="douyin_douyin96";
	public String douyin_douyin97="douyin_douyin97";
	public String douyin_douyin98="douyin_douyin98";
	public String douyin_douyin99="douyin_douyin99";
	public String douyin_douyin100="douyin_douyin100";
	public String douyin_douyin101="douyin_douyin101";
	public String douyin_douyin102="douyin_douyin102";
	public String douyin_douyin103="douyin_douyin103";
	public String douyin_douyin104="douyin_douyin104";
	public String douyin_douyin105="douyin_douyin105";
	public String douyin_douyin106="douyin_douyin106";
	public String douyin_douyin107="douyin_douyin107";
	public String douyin_douyin108="douyin_douyin108";
	public String douyin_douyin109="douyin_douyin109";
	public String douyin_douyin110="douyin_douyin110";
	public String douyin_douyin111="douyin_douyin111";
	public String douyin_douyin112="douyin_douyin112";
	public String douyin_douyin113="douyin_douyin113";
	public String douyin_douyin114="douyin_douyin114";
	
	
	//anti
	public String anti_dotBack = "anti_dotBack";
	/**
	 * anti_dotBack and anti_dotWhite share anti_dot, which itself is not a field.
	 */
	public String anti_dotWhite = "anti_dotWhite";
	public String anti_check = "anti_check";
	public String anti_radio = "anti_radio";
	public String anti_prompt = "anti_prompt";
	public String anti_deptImg = "anti_deptImg";
	public String anti_collImg = "anti_collImg";
	
	/**
	 * anti_shadow has two twins, shadowLr and shadowTb, with only the first letter of the ending
	 * capitalised; "anti_shadowLR" has no field.
	 */
	public String anti_editor = "anti_editor";
	public String anti_del = "anti_del";
	public String anti_shadowLr = "anti_shadowLr";
	public String anti_shadowTb = "anti_shadowTb";
	public String anti_shadow = "anti_shadow";
	
	public String anti_harass = "anti_harass";
	public String anti_pcwin = "anti_pcwin";
	
	//get help box
	public String manual_bg = "manual_bg"; 
	public String manual_logo = "manual_logo"; 
	public String manual_icon = "manual_icon"; 
	public String manual_feedback = "manual_feedback"; 

	//New Feature 
	public String features_new1 = "features_new1";
	/**
	 * "features_new" plus n names a field for n from 1 to 7 only.
	 */
	public String features_new2 = "features_new2";
	public String features_new3 = "features_new3";
	public String features_new4 = "features_new4";
	public String features_new5 = "features_new5";
	public String features_new6 = "features_new6";
	public String features_new7 = "features_new7";
	 
	//System Settings
	public String systemSet_auto = "systemSet_auto";
	/**
	 * systemSet_harass and anti_harass are two different fields, as are systemSet_pcwind and
	 * anti_pcwin, whose endings also differ by a letter.
	 */
	public String systemSet_harass = "systemSet_harass";
	public String systemSet_pcwind = "systemSet_pcwind"; 
	public String systemSet_phonewind = "systemSet_phonewind";
	
	public String systemSet_general = "systemSet_general";
	public String systemSet_free = "systemSet_free";
	public String systemSet_leave = "systemSet_leave";
	public String systemSet_robot = "systemSet_robot";
	public String systemSet_validdia = "systemSet_validdia";
	public String systemSet_pchello = "systemSet_pchello"; 
	
	public String systemSet_wechat = "systemSet_wechat";
	public String systemSet_mainset = "systemSet_mainset";
	public String systemSet_dialogue = "systemSet_dialogue"; 
	public String systemSet_message = "systemSet_message";
	public String systemSet_stemset = "systemSet_stemset";  
	public String systemSet_aboutme = "systemSet_aboutme";
	public String systemSet_ipamend = "systemSet_ipamend";
	public String systemSet_classify = "systemSet_classify";
	
	//Computer version interface skin
	public String pcWindow_style1 = "pcWindow_style1";
	/**
	 * "pcWindow_style" plus n covers n from 1 to 4. This prefix differs in case and length from
	 * pcwin_ below, so "pcwin_style1" and "pcWin_add" find no field.
	 */
	public String pcWindow_style2 = "pcWindow_style2";														
	public String pcWindow_style3 = "pcWindow_style3";	
	public String pcWindow_style4= "pcWindow_style4";	
	
	/**
	 * Only up and down have all three forms, base, sl and ash; modify and del have base and sl
	 * only, so "pcwin_delash" falls back to the argument.
	 */
	public String pcwin_modify="pcwin_modify";	
	public String pcwin_modifysl="pcwin_modifysl";	
	public String pcwin_up="pcwin_up";	
	public String pcwin_upsl="pcwin_upsl";	
	public String pcwin_upash="pcwin_upash";	
	public String pcwin_down="pcwin_down";	
	public String pcwin_downsl="pcwin_downsl";	
	public String pcwin_downash="pcwin_downash";	
	public String pcwin_del="pcwin_del";	
	public String pcwin_delsl="pcwin_delsl";		
	public String pcwin_add="pcwin_add";
	public String pcwin_preview="pcwin_preview";
	public String pcwin_phonelogo= "pcwin_phonelogo";
	public String pcwin_phonebg= "pcwin_phonebg";
	
	//Main skin
	public String dirsir_close= "dirsir_close";
	/**
	 * close, max, min and restore repeat the main_ endings under this prefix; each prefix reads
	 * its own field.
	 */
	public String dirsir_max= "dirsir_max";
	public String dirsir_min= "dirsir_min";
	public String dirsir_restore= "dirsir_restore";
	public String dirsir_switch= "dirsir_switch";
	public String dirsir_gongdan= "dirsir_gongdan";
	public String dirsir_ratior= "dirsir_ratior";
	public String dirsir_query= "dirsir_query";
	public String dirsir_newsLine= "dirsir_newsLine";
	public String dirsir_pcSel= "dirsir_pcSel";
	public String dirsir_pcNosel= "dirsir_pcNosel";
	public String dirsir_newsWind= "dirsir_newsWind";
	public String dirsir_newsFile= "dirsir_newsFile";
	public String dirsir_newsClose= "dirsir_newsClose";
	public String dirsir_newsOpen= "dirsir_newsOpen";
	public String dirsir_newsOpensl= "dirsir_newsOpensl";
	
	public String dirsir_logo= "dirsir_logo";
	public String dirsir_shortcutIcon= "dirsir_shortcutIcon";
	public String dirsir_worArrow= "dirsir_worArrow";
	
	/**
	 * These paging keys share endings with the insideBar_paging keys but have no ash twins:
	 * "dirsir_pagingUpash" has no field.
	 */
	public String dirsir_roboSet= "dirsir_roboSet";
	public String dirsir_pagingSl= "dirsir_pagingSl";
	public String dirsir_pagingUp= "dirsir_pagingUp";
	public String dirsir_pagingNext= "dirsir_pagingNext";
	
	public String dirsir_cardGree= "dirsir_cardGree";
	public String dirsir_cardRead= "dirsir_cardRead";
	
	/**
	 * Endings such as card, history, news, leave, manual, crm, market, function, menu, sdk, return
	 * and ultron also exist under main_, so swapping main_ for dirleft_ reaches a field for those;
	 * this group declares dirleft_datat rather than a data ending, so "dirleft_data" returns
	 * unchanged.
	 */
	public String dirleft_card= "dirleft_card";
	public String dirleft_history= "dirleft_history";
	public String dirleft_news= "dirleft_news";
	public String dirleft_more= "dirleft_more";
	public String dirleft_function= "dirleft_function";
	public String dirleft_set= "dirleft_set";
	public String dirleft_menu= "dirleft_menu";
	public String dirleft_crm= "dirleft_crm";
	public String dirleft_market= "dirleft_market";
	public String dirleft_datat= "dirleft_datat";
	public String dirleft_manual= "dirleft_manual";
	public String dirleft_leave= "dirleft_leave";
	public String dirleft_wisdom= "dirleft_wisdom";
	public String dirleft_jobWork= "dirleft_jobWork";
	public String dirleft_sdk= "dirleft_sdk";
	public String dirleft_return= "dirleft_return";
	public String dirleft_ultron= "dirleft_ultron";
	 
	/**
	 * statics_ and statistics_ are different prefixes: statistics_slogo and statics_logo are
	 * separate fields, and "statistics_logo" has no field.
	 */
	public String statics_market= "statics_market";
	public String statics_record= "statics_record";
	public String statics_data= "statics_data";
	public String statics_crm= "statics_crm";
	public String statics_logo= "statics_logo";
	public String statics_down= "statics_down";
	public String statics_back= "statics_back";
	public String statics_selBack= "statics_selBack";
	public String statics_selBtn= "statics_selBtn";
	
	//login
	public String  login_back = "login_back"; //background picture
	/**
	 * login_btn has Enter, Down and Ash forms; this prefix is separate from long_, so login_logo
	 * and long_logo are two fields.
	 */
	public String  login_btn = "login_btn"; 				//login button background
	public String  login_btnEnter = "login_btnEnter"; 		//login button background mouse floats.
	public String  login_btnDown = "login_btnDown"; 		//login button background press
	public String  login_btnAsh = "login_btnAsh";
	public String  login_comid = "login_comid"; 			//The company
	public String  login_comIdEnter = "login_comIdEnter"; 	//hover
	
	/**
	 * login_name has an Enter form and two numbered line keys, 1 and 2; the dynamic keys below
	 * have line1 only, so "login_dynamicline2" returns unchanged.
	 */
	public String  login_name = "login_name"; 				//user name icon
	public String  login_nameEnter = "login_nameEnter"; 	//hover
	public String  login_nameline1 = "login_nameline1";
	public String  login_nameline2 = "login_nameline2";
	
	/**
	 * New comes after Enter, giving login_pwdEnterNew; "login_pwdNewEnter" is not declared.
	 */
	public String  login_pwd = "login_pwd"; 				//password icon
	public String  login_pwdEnter = "login_pwdEnter"; 		//password icon
	public String  login_pwdNew = "login_pwdNew"; 		//password icon
	public String  login_pwdEnterNew = "login_pwdEnterNew"; 		//password icon
	
	public String  login_dynamic = "login_dynamic"; 		//dynamic icon
	public String  login_dynamicline1 = "login_dynamicline1";
	public String  login_dynamicEnter = "login_dynamicEnter"; 		//dynamic hover icon
	 
	public String  login_logo = "login_logo";
	 
	/**
	 * The check keys combine an optional sl with an optional Enter, sl always first; all four
	 * combinations exist, and "login_checkEntersl" does not.
	 */
	public String  login_check = "login_check"; 		//auto login
	public String  login_checkEnter = "login_checkEnter"; 	//auto login
	public String  login_checksl = "login_checksl"; 		//auto login
	public String  login_checkslEnter = "login_checkslEnter";//auto login
	
	/**
	 * login_arrow has Enter and Dow forms; "login_arrowDown" is not declared and falls back to the
	 * argument.
	 */
	public String  login_arrow = "login_arrow"; 		//arrow
	public String  login_arrowEnter = "login_arrowEnter"; 	//arrow
	public String  login_arrowDow = "login_arrowDow"; 		//arrow
	
	/**
	 * "login_progress" plus n names a field for n from 1 to 12 only; a counter that reaches 0 or
	 * 13 builds a name with no field, which getLanguageString returns unchanged.
	 */
	public String  login_progress1 = "login_progress1";
	public String  login_progress2 = "login_progress2";
	public String  login_progress3 = "login_progress3";
	public String  login_progress4 = "login_progress4";
	public String  login_progress5 = "login_progress5";
	public String  login_progress6 = "login_progress6";
	public String  login_progress7 = "login_progress7";
	public String  login_progress8 = "login_progress8";
	public String  login_progress9 = "login_progress9";
	public String  login_progress10 = "login_progress10";
	public String  login_progress11 = "login_progress11";
	public String  login_progress12 = "login_progress12";
	
	/**
	 * login_ok has Enter and Down forms, but login_code has only Enter, so "login_codeDown" has no
	 * field.
	 */
	public String  login_ok = "login_ok"; 		//forget password OK
	public String  login_okEnter = "login_okEnter"; 	//forget password
	public String  login_okDown = "login_okDown"; 		//forget password
	public String  login_code = "login_code"; 		//forget password code
	public String  login_codeEnter = "login_codeEnter";  //forget password code
}
