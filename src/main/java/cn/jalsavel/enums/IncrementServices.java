package cn.jalsavel.enums;

/**
 * extended service item
 */
public enum IncrementServices {

    /**
     * Declaration order fixes each constant's ordinal() and the order values() returns, so
     * inserting a service between existing ones shifts every later ordinal. valueOf and name() use
     * the constant name exactly as spelled, so renaming a constant changes the string that maps to
     * it. NULL is an ordinary constant, not a Java null reference, and reports isSell false.
     */
    NULL(false),
    AF_OC_LANG_ZH_TW(true), //white characters traditional	【Customer Service Function】Customer services can change their own white characters between traditional and simplified forms
    AF_OC_LANG_EN(true), //english white characters	【Customer Service Function】Customer services can change their own white characters to English white characters
    AF_OC_MONITORDIA(true), //auditing dialogue	【Customer service function】Customer services can monitor documents in real time, view each chat window through the supervision window, grasp the dialogue process of other customer services (other documents can not be monitored without authorization), audit dialogues, and remind of insufficient skill levels of the documents through auditing
    AF_OC_MSGFOREKNOW(true), //remark message	【Customer service function】Customer services can comment on each other's dialogue records in the group and put forward comments
    AF_OC_AUTODISTRIBUTE(true), // auto-issue	【Customer productivity】to automatically assign customer visits to customer services based on the type of customer visits (keyword/search engine/domain name category/source/area/customer attribute, etc.),
    AF_OC_ADVAUTODISTR(true), // advanced auto-issuance	【Matrix customer service system】
    AF_OC_DIAHELP(true), // chat assistance【Customer productivity】automatically recognises and intelligently prompts questions to save the time required by customer services to enter them;
    AF_OC_TRANSFERDIA(true), // conversation transfer	【Matrix customer service system】【Customer productivity】customer services can transfer users to other customer services, directors, or enterprise groups
    /**
     * The comment on the next line describes this constant, AF_OC_TRANSFERDIA_FORCE, not
     * AF_OC_AUTOBLOCKING below it.
     */
    AF_OC_TRANSFERDIA_FORCE(true),
    // forced conversation transfer	【Productivity of Matrix customer service system】【Customer productivity】customer service, director or enterprise issuer can transfer/forcibly transfer guests to other customer service or other customer service groups based on network conditions/mood changes/communication problems and other factors
    AF_OC_AUTOBLOCKING(true), // auto-blocking	【Customer Service】High Concurrency Service】 The chat window can be set up to block messages to visitors based on keywords based on visitor dialogue content
    AF_OC_MEDICALAPPOINT(true), // medical appointment	【Customer service productivity】customer services can directly create appointments in the document and send them to the visitor chat window to complete the appointment operation
    /**
     * Declared without an argument, so the no-argument constructor runs and isSell stays false.
     * Its neighbours all pass true.
     */
    AF_OC_MARKETSET, //market set	【Market settings】including competitor warning set, historical dialogue information distribution set, regional popularity warning set, and new customer prompt settings, etc., help customer services to analyze and capture potential customers
    AF_PC_FLOAT(true), //support floating and bottom suspension	【Marketing methods】 technical support icon is suspended in the form of bottom suspension and floating suspension in the bottom or screen left and right of the company's website, to achieve company branding, market promotion and customer conversion goals
    AF_PC_INVITE(true), //support automatic invitations	【Marketing methods】the system automatically invites visitors according to the pre-set method, which can detect and invite visitors according to the time they stay at the page, the location path, the number of times they browse the page/keywords accessed in the current session, the search engine/frequency of such customers, and the historical dialogue records;
    AF_PC_GROUPING(true), //support client grouping	【Marketing methods】according to the types of visitors (the number of visits/historical dialogues/engine access keywords/type of domain names/type of circles/transfer customer service/not transfer customer service/distribution on sessions/distribution on clients/distribution on visitors/client source URLs/client source sources/non-link-in communities, etc.), setting to automatically invite visitors from different communities in the sessions, different guests on the client and different visitors' paths to moving into and moving out of the same community
    AF_PC_BOTTOMAD(true), // support bottom advertisement	【Marketing methods】support play bottom advertisements in the chat window to increase traffic.
    AF_OC_DIAURL(true), // recommend page	【Customer service function】customer services can push web addresses to visitors to navigate chat windows for product reference and improve visitors' acceptance of products
    AF_OC_DIAFORCE(true), // compulsory chat	【Customer service】customer services can satisfy customer needs through a separate or rectification window
    AF_OC_DIRCHAT(true), // direct chat	【Customer productivity】customer services can achieve direct chat between custom services through customer service management, which saves directors' manpower and provides leadership with customer service management efficiency
    AF_OC_MINIDIA(true), // simplified workstation	【Customer service productivity】set an simplified workstation for handsets used for filling rate support and other scenarios, so that it can improve the handling capacity of customer services
    AF_OC_MINILW(true), //simplified workstation leaving word	【customer service function】 on mobile phone, front-end supports leaving word for sales support
    AF_CFS_CRM(true), // client management CRM	【Platform function】built-in client management CRM, so that customers' historical dialogues and information are sorted out and presented in a timely manner
    AF_CFS_DIA(true), // directed chat	【Platform Function】 Support users to set their blogs, WeChat and third-party websites as direct chats to solve visitors' product and technical problems
    AF_OC_EKT(true), // posture know technology	【Customer service function】
    AF_FS_BLOG(true), // blog assistance	【Platform Function】User service documents support tracking, viewing and grouping users of the enterprise blog through visitor attributes such as blog and territory, information such as location of visitors, location track, source website, entry pages and browsing address, access keywords, access time, etc. can ensure targeted and personalised services for users
    AF_FS_LT(true), // forum assistance	【Platform function】User service documents support tracking, viewing and grouping forum users through visitor properties such as visitors' information in the forum and territory, as well as information such as visitor location, location track, source website, entry pages and browsing records, access keywords, and access time, ensuring targeted and personalised services for users
    AF_FS_WB(true), // microblogging assistance	【Platform Function】User service documents support tracking, viewing and grouping forum users through visitor properties such as information and territory in the enterprise Weibo, as well as information such as visitor location, location track, source website, entry pages and browsing records, access keywords, and access time, ensuring targeted and personalised services for users
    AF_FS_WX(true), // WeChat assistance	【Platform function】User service documents support tracking, viewing and grouping users of enterprise WeChat through visitor attributes such as visitor information in WeChat public number and territory, etc., plus information such as visitor location, location track, source website, entry pages and browsing records, access keywords, and access time, ensuring targeted and personalised services for users
    AF_RO_REC(true), // webcall recording certificate	【Matrix customer service system】 dialogues of each chat window are automatically recorded by the system so that they can be viewed during the service process and the records can be deposited as retention and reference in the enterprise.
    AF_CFS_MARKET(true), // technical support market	【Platform function】the technical support system helps enterprises to promote the Internet
    AF_MCS(false), // matrix customer service system	【Matrix customer service system】 integrates the PC online customer service system, mobile customer service system, mobile customer service system and Weibo customer service system so that enterprise users can quickly respond and serve the needs of visitors in time
    AF_OC_VISITORCARD(true), // visitor card	【Customer productivity】
    AF_OC_CARDDEFNAME(true), // modify visitor card name	【Customer Productivity】 You can change the default name of visitor card. When it is suitable for mobile phones, changing the name into "Phone Number" increases the communication cost between customer services and visitors, who don't need to check their names through WeChat.
    AF_PC_CHATWINAD(false), // support chat window AD	【Marketing method】 support to play bottom AD and side AD at the chat window. Side AD can set the border return function to increase visitor conversion rates
    AF_PC_ENTLOGO(true), // EnterpriseLOGO	【Marketing Method】 You can customise your logo and display it on the customer service side, so that visitors can be impressed by the branding.
    AF_OC_NOLIMIT(true), // people before concurrency	【Customer productivity】 customer services can set up multiple people before concurrency, which saves customer service resources. Visitors did not have to wait a long time before they can consult with customer services.
    AF_OC_TIMEREPLY(false), // matched automatic response	【Customer productivity】 sets a list of automatic response, which can automatically respond to visitor interaction, help customer service tamp automatic proactive invitation, manual tamp and other related functions, and simplify customer services.
    AF_OC_NOLIMITICON(false), // manual acceptance of customers	【Customer Service Productivity】 You can set user limits on customer services to avoid waiting for visitors and free up the time for customer services.
    AF_OC_AUTOTG(true), // automatic grouping	【Customer Productivity】 You can enable automatic grouping for visitors by visiting a particular page or keyword, which is conducive to subsequent promotion tracking of visitors.
    AF_OC_AUTOINPUT(false), // batch operation of customer services
    AF_OC_SBROBOT(false), // call control robot configuration	【Robot】 IVR nodes can be set in the call control robot to automate user needs, enable automatic conversion and transfer, and automatic enquiry of visitors.
    AF_OC_SBROBOTLIST(false), // call control robot list	【Robot List】 You can set the list allocated to call control robots.
    AF_OC_SBROBOTPHONE(false), // number allocated to call control robots	【Robot】 You can set the number allocated to call control robots to handle business
    AF_OC_ROBOTREC(false), // robot dialogue history records	【Robot】 The office record of robot dialogue can be checked, which is conducive to checking the robot response status and adjusting and optimising the robot knowledge base.
    AF_OC_SERVICEAREA(true), // service area	Customers can regionally assign service stations to customer service, making it possible to connect customer services to the most appropriate customer services, while ensuring that the designated customer service area can also be partially unrestricted, so that manual customer service can flexibly set up matching rules.
    AF_OC_CSLOGINSET(false), // customer service online holiday setting	Customer service can set their own time by own signing up/signing out, and lock the customer service holiday.
    AF_OC_CSIVLIMIT(false), // interchief restrictions	It can limit customer service group numbers to restrict access to visits distributed to different customer service groups.
    AF_OC_SEATSLIMIT(false), // number of seat restrictions	Limit the number of available seat numbers to set the maximum available seat number.
    AF_OC_CSOPER(false), // seat operation	The operation of the seat can be checked, and its main operation menu, length and operation behavior can be traced.
    AF_OC_WEBTITLE(false), // set the title of the network room
    AF_OC_NLWTM(false), // Create a leaving word template
    AF_OC_DISGROUPING(false), // set grouping management
    AF_OC_VISCOLLECTION(false), // keyword data collection
    AF_OC_CONNTYPE(false), // general setting of phone number
    AF_CFS_MARKET_GK(false), // point key lucky
    AF_CFS_MARKET_LL(false), // download
    AF_CFS_MARKET_DH(false), // menu
    AF_CFS_MARKET_YQ(false), // pull new
    AF_CFS_MARKET_JX(false), // refine essence
    AF_CFS_MARKET_MP(false), // re-pop
    AF_CFS_MARKET_ZC(false), // registration
    AF_CFS_MARKET_LY(false), // leave a message
    AF_CFS_MARKET_FK(false), // feedback
    AF_CFS_MARKET_KW(false), // keyword
    AF_CFS_MARKET_YY(false), // appointment
    AF_CFS_MARKET_GJ(false), // link
    AF_CFS_MARKET_SJ(false), // fixed phone
    AF_CFS_MARKET_DW(false), // positioning
    AF_SF_JJKZ(false), // emergency closed
    AF_SF_BDGG(false), // billboard
    AF_SF_YZJ(false), // version upgrade
    AF_SF_CSSZ(false), // trial
    AF_SF_SJFX(false), // data analysis
    AF_SF_MYJL(false), // leaving word experience
    AF_SF_EXP(false), // system expiration
    AF_SF_BLACK(false), // black list
    AF_SF_WHITE(false), // white list
    AF_OC_KSZX(false), // quick switchboard
    AF_OC_BXYM(false), // guaranteed domain name
    AF_OC_JBZDFP(false), // tap to distribute
    AF_FC_MIN(true), // basic required functions
    AF_OC_MEMBER(true), // customer service management
    AF_OC_ORDER(false), // order information
    AF_SMS(true), // SMS (offline message)
    AF_OC_KYLM(true), // manual distribution
    AF_MB_DLTJ(false), // Mailbox filter
    AF_MXCS(true), // Customer service mobile terminal
    AF_MXADV(true), // global reminder
    AF_MICROBLOG(true), // microblog service
    AF_DOUYIN(true), // Douyin
    AF_DEFCODE(false), // custom code
    AF_VHDDIA(false), // video technology
    AF_SF_SJFX_ZC(false), // new registration list
    AF_SF_SJFX_SC(false), // sales list
    AF_SF_SJFX_KH(false), // new customer list
    AF_OC_MDISTAB(false), // distribution Settings mobile phone display distribution tab
    /**
     * The comment continues on the next line, and that line still describes this constant, not
     * AF_OC_BOSSSMS.
     */
    AF_CC_NOCKURL(false), // disable code address	If the company's website or mobile terminal has a high code cache, the customer and the customer will not provide data refresh function in some backward browsers, so that it is impossible to use the code.
    // This problem can be worked around by disabling code address functionality.
    AF_OC_BOSSSMS(false), // boss view SMS
    AF_EC(false), // E-commerce
    AF_EC_GOODSTRACK(false), // E-commerce item tracking
    AF_EC_NOCARD(false), // The mobile terminal of e-commerce does not use cards and displays WeChat name, which can save the non-desired space of the chat window.
    AF_EC_MAIN(false), // E-commerce main function
    AF_EHT(false),
    AF_ALLHD(false), // history message record, support windows software/mobile software and html5 to break through terminal
    AF_OCHDHISTORY_PUSH(false), // push history message record
    AF_OCHD_SHIFTDELETE(false),
    AF_OCVITIP(false), // display visitor IP address
    AF_NEWDIA_2016(false), // 2016 small workstation online customer service applied to the new
    AF_CRAWL_INFO(false),
    AF_OC_SWITCHSEV(false), // switch seat id
    AF_OC_NOLOGO(false), // fixed simplified workstation
    AF_OC_DYPSW(false), // simplified workstation dynamic switch
    AF_JOBSHEET(false), // work order
    AF_BAIDUKEYWORD(false), // Baidu keyword tool
    AF_AUXINPUT(false), // Customer service auxiliary input
    AF_DIY_HDUNION(false), // Custom conversion idle seat
    AF_WX_BROWSE_INFO(false), // We chat browsing record
    AF_WEB2016(false), // 2016 side distribution
    AF_SDK(false), // SDK online customer service
    AF_IPREVISE(false), // IP amendment
    AF_OCCONLOG(false), // Online log
    AF_TENCENTIP(false), // Tencent GIS location service
    AF_OC_RECID(false),
    AF_ET99(false), // ET99 multi-platform consultation
    AF_WECHATLOGIN(false), // scan code login WeChat service
    AF_DIALOGUEQUALITY(false), // dialog quality inspection
    AF_SENSITIVE_WORDS(false), // sensitive words
    AF_SENSITIVE_RECOMMEND(false), // sensitive responses
    /**
     * No parentheses here or on the next line. The no-argument constructor leaves isSell false,
     * the same result as writing (false).
     */
    AF_BAIDU_PROMOTE, // code auto follow						promotion of pop, multiple code auto-processing
    AF_SYNC_RECORDS, // code auto follow						promotion of pop, the selected history dialogue is transmitted to other channels
    AF_SEARCH_WORDS(false), // full text search keyword
    AF_NEWBASIC_DISTRIBUTE(false), // update multi-seat distribution
    AF_NEW_ADVAUTODISTR(false), // new senior auto-distribution
    AF_TRANSFERCOMPANY(false), // transfer enterprise
    /**
     * From here to AF_COLLEAGUES_MONITORCONFIG every constant omits the argument, so each one
     * reports isSell false by default.
     */
    AF_OFFLINE_RECORD, // mobile video offline message
    AF_DIALOGUE_CLASSIFIED, // dialog record categorized
    AF_DIALOGUE_PRERECORD, // dialog record recorded in advance
    AF_WECHAT_MINIAPP, // WeChat applet
    AF_OC_ADVERTISINGBAR, // service space advertisement bar
    AF_NOT_TRANSFORM_BAIDU_SOURCEURL, // not conversion Baidu SourceUrl
    AF_BAIDUXST,
    AF_MARKET2018, // 2018 market settings
    AF_MARKET_STANDARD, // standardization interface
    AF_MESSAGE_REVOKE, // real-time revocation of message
    AF_GROUP_ADVISORY, //enterprise group view
    AF_COLLEAGUES_MONITORCONFIG, //Agent monitoring configuration
    AF_PCAUTORESPONSE_SITE(false), //website auto response
    AF_CHAT_FROM_DIRECTLILNK(false), //chat initiated from direct link
    /**
     * Also declared without an argument, so isSell is false.
     */
    AF_YONGHEUSERID,
    AF_GRNERATECODE_NEW(false), // new site code

    AF_PCAUTORESPONSE_DOMAIN(false), // net partition auto response
    AF_BAIDUINVITEDIA(false), // Baidu push bidding focus
    AF_DEFCODE_THIRD(false), // WeChat integration
    AF_PCAUXILIARY(false), //auxiliary buttons
    AF_KUAIAPP(false), //quick application service
    /**
     * Unlike the other services, this name has no AF_ prefix, so anything that picks services by
     * that prefix does not match it.
     */
    HISTORYSEASON(false), // history chat record query time window is more than 3 months
    AF_VOICETOTEXT(false), // speech transformation text
    AF_SMARTCARD(false), // mobile visitor information collection
    AF_WECHAT_MASS(false), // WeChat auto mass sending
    AF_PLUG_JZL(false), // 101 boxer
    AF_PLUG_LIYUN(false), // Ginkgo cloud store
    AF_PLUG_AUTHCODE(false), // third party identification code
    AF_AOCHUANG(false), // open custom service module
    AF_PLUGHONGMAI_DATA(false), // red Midata
    AF2017_ROBOT(false), // new online customer service function
    AF2017_ROB_RESPONSESET(false), // auto rep set
    AF2017_ROB_ADV(false), // answer advice
    AF2017_ROB_ASSISTINPUT(false), // assistant input
    AF2017_ROB_DIALOGLIST(false), // quick dialog
    AF2017_ROB_FEEDBACKSET(false), // feedback set
    AF2017_ROB_ISSUESTUDY(false), // question self-study
    AF2017_JOBSHEET(false), // email management background work order function
    AF2017_JOB_PRESET(false), // email management background work order preset
    AF2017_INVITESET(false), // invitatoin set
    AF2017_INV_CUSTOMSTYLE(false), // livening style of active invitation
    AF2017_INV_AUTOSET(false), // auto invitation set
    AF2017_INV_MANUALSET(false), // manual invitation set
    AF2017_FUNCTION(false), // function management
    AF2017_FUN_QUESTIONDIST(false), // question feedback function
    AF2017_FUN_DIALOGSET(false), // customer service direct chat function set
    AF2017_FUN_CUSTCOLUMN(false), // customer custom column
    AF2017_FUN_BASEDIALOGDIST(false), // base on function
    AF2017_FUN_SERVICE(false), // customer service function
    AF2017_FUN_RECEPTIONMODE(false), // reception mode
    AF2017_FUN_COMPCOLUMN(false), // company custom column
    AF_ORDER_INVITE(false), // lemon promotion
    AF_LEMON_GOODS(false), // lemon product mapping
    AF_MODIFY_DIALOGUETIME(false), // modify dialog time standardize interface
    AF_NEWROBOT_DIALOGUE(false), // new robot dialogue multiple acknowledgements
    AF_SMARTANTIBRUSH_2020(false), // new complex version intelligence indistinguishable
    AF_ROBOT_TO_ARTIFICIAL(false), // robot transfer manual
    AF_HISTORY_EXPORT_TRANSCODE(false), // asynchronous export historical conversations force transcoding
    AF_MYSELF_NUMBER(false), // customer service mobile terminal exclusive call number
    AF_UC(false), // uc api
    AF_SOGOU(false), // sogou api
    AF_360(false), // 360 api
    AF_KUAISHOU(false), // kuaishou api
    AF_WISDOMROBOT(false), // wisdom robot
    AF_KICPROBOT(false), // self-service robot interface
    AF_ENCRYPT_PHONENUMBER(false), // show encrypted phone numbers
    AF_GRNERATECODE_DISABLE(false), // disable code
    AF_BAIDU_MESSAGE_UNREAD(false), // pop message unread
    AF_ALLOW_MANUAL_HOSTING_ROBOT(false), // allow robot hosting
    AF_WXKF(false), // sla api
    AF_QYWX(false), // enterprise WeChat
    AF_HISTORY_TIME_SPANLIMIT(false), // query time limit

    AF_HISTORY_TIME_NOSPANLIMIT(false), // no time limit
    AF_CS_OLDHIDE(false), // delete old functions
    AF_OTHER_CUSTOMER_HISRECORD(false), // The customer service tab in "Record" in "Visitor Portrait" shows whether to view the historical conversation record with other customer service
    AF_OC_SBROBOTPHONE_V2(false), // Enable new version of Robot Phone
    /**
     * This is a separate constant from AF_SMARTANTIBRUSH_INTELLIGENT even though the two share a
     * description. Each has its own name, ordinal and flag.
     */
    AF_KICP_SMARTANTIBRUSH_INTELLIGENT(false), // Enable new version of intelligent filling rate check
    AF_SMARTANTIBRUSH_INTELLIGENT(false), // Enable new version of intelligent filling rate check
    AF_AITAGS(false), // Enable AI's tag function that can mark labels for system conversations
    /**
     * This is the last constant. It has no trailing comma, and the semicolon on the next line
     * closes the list before the field and constructors. When appending, add a comma here and keep
     * the semicolon after the new last constant.
     */
    AF_VIEW_LASTRECORD(false)// new screen leaving wor display last message record
    ;

    /**
     * if true, pay options
     */
    private boolean isSell;

    /**
     * Every constant declared without parentheses uses this constructor, so isSell keeps the
     * boolean default false. The field has no setter, so each constant's flag is fixed once the
     * enum class is initialized. The semicolon after the body is an empty declaration with no
     * effect.
     */
    IncrementServices(){};

    /**
     * Used only by constants that pass an explicit true or false.
     */
    IncrementServices(boolean isSell){
        this.isSell = isSell;
    };

    /**
     * Returns false for NULL, for every constant written with (false) and for every constant
     * declared without an argument.
     */
    public boolean getIsSell() {
        return isSell;
    }

}
