package cn.jalsavel.enums;

/**
 * permission code
 */
public enum Privileges {
    NULL,
    /** official website control + system management */
    RE_CCGENERATECODEMGR_LIST, 	// multiple official website control
    /**
     * valueOf matches the exact, case-sensitive name and throws IllegalArgumentException for any
     * other string. A null name throws NullPointerException.
     */
    RE_MCCOMPANDSITEMGR, 		// enterprise and site
    RE_MCSITEMGR, 				// site management
    RE_MCCHATWINSET, 			// code window set
    RE_DEFCODE,					// custom the code
    RE_MCMONITORCUSTOMER_LOAD,	// monitor lite
    RE_OCVISITORCARD, 			// visitor card
    RE_MCCUSTOMERMGR, 	    	// customer service management
    RE_MCUPCSPRI,				// batch set permissions
    RE_UPADMINPWD, 				// modify password
    RE_MCLOGINSET, 		    	// enterprise login Settings
    RE_MCINVITELM,			 	// auto invite
    RE_MCACCOUNTSF,			 	// manage accounts and homepage
    RE_MCSYSDISTRIBUTE,        	// new senior auto-distribution
    RE_CCROBOTKNOW,         	// knowledge base
    RE_VIFILTER,                // visit filter
    RE_SERVAREA,                // service area
    RE_CCSFBLOCK,               //auto-blocking

    /** assistance channels & CRM */
    RE_FS_BK,
    RE_FS_LT,
    RE_FS_WB,
    RE_FS_WX,
    RE_EKT,

    RE_CRM,
    RE_CRM_CS_MGROTHER,
    RE_CRM_LK_MGROTHER,
    RE_CRM_OR_MGROTHER,

    RE_DIA,
    RE_DIA_EXPORT,

    RE_STAT,
    RE_STAT_EXPORT,

    RE_OCHDHISTORY_QUERY, 	        // history message records
    RE_OCHDHISTORY_EXPORT, 	        // history news export
    RE_OCHDHISTORY_PUSH, 	        // history news push
    RE_OCHD_SHIFTDELETE, 	        // shift delete
    RE_OCHDHISTORY_DELETE, 	        // single work station history delete
    RE_OCHDHISTORY_QUERYDELETE,     // table batch delete
    RE_OCREC_QUERY, 	            // history
    RE_OCREC_EXP, 	                // history export
    RE_OCHDHISTORY_GRADE,	        // conversation evaluation
    RE_OCHDHISTORY_DIALOGUE,        // customer and customer group dialogue audit
    RE_OCLEAVEWORD_QUERY,	        // leave the query
    RE_OCLEAVEWORD_DELETE,	        // leave word delete
    RE_OCLEAVEWORD_FILTER,	        // leave the filter

    /** Matrix customer service system */
    RE_MCCRMCUSTTYPE_QUERY, 	// find statistics client type
    RE_OCVISITORCARD_MGROTHER,  // swipe card to find others
    RE_OCVCPHONE,               // find the other about phone number
    RE_OCVC_EXPORT,             // visitor card derivation
    RE_OCAPPOINTRECORD_QUERY,   // query but only view their own records
    RE_OCAPPOINTRECORD_MGROTHER,// look visitors reserve other's record

    /** visitor management */
    RE_FC_MIN,                  // mobile terminal access
    RE_SHIELDVI,                // block the visitor

    /** request management */
    RE_REMOVE_DEFENSE,          // remove defense
    RE_INVITEVISITOR,           // shot visitors
    RE_ENDDIA,                  // end the dialogue
    RE_JOINOTHERDIA,            // join the session
    RE_OCTRANSFERDIA,           // forced transfer conversation

    /** view the layout of the client on the visitor layout */
    RE_OCOTHERCSRECORD,     // not allowed to view historical records with other document information

    /**
     * view the layout of the client on the visitor layout (have permission to show)
     * response logic: explicit admin user to mask was not allowed to see the information on the interface
     * display visitors information
     */
    RE_OCVIEWAREA,                  // no area
    RE_OCVIEWSOURCE,                // source of not prohibiting
    RE_OCVIEWKEYWORDS,              // not prohibiting keywords
    RE_OCVIEWPHONE,                 // do not display the phone
    RE_OCWINPHONE,                  // in the chat window could not see the phone

    /** Settings */
    RE_CCCOMMONLANG_HIDECOMP, 	    // visibility setting of sentence section
    RE_CCCOMMONLANG_OTHER, 	        // enterprise sentence
    RE_CCCOMMONLANG_OTHER_UP, 	    // other sentence
    RE_CCMARKETSET, 	            // an old market is set
    RE_MCS,                         // enterprise client
    RE_PCS,                         // enterprise client set
    RE_SHOP,                        // the shop
    RE_CCCOMMONLANG_SELF_UP, 	    // own sentence

    /** application */
    RE_DIRDIALOG,                   // the direct chat
    RE_FORDIALOG,                   // forced conversation
    RE_MEMBER,                      // members manage
    RE_SENDSMS,                     // to send a message
    RE_KYLM,                        // manual push leave word
    RE_MXCS,                        // mobile terminal
    RE_SYSTEMHICCUP,                // system failure
    RE_BOSSSMS,                     // boss can see the offline message
    RE_EC,                          // VIP management
    RE_OCFOCEOFF,                   // compulsory sign out
    RE_JOBSHEET,                    // the work order
    RE_BAIDUKEYWORD,                // baidu key tool
    RE_IPREVISE,                    // the IP revised
    RE_LOOKIPNEWS,                  // check the IP information
    RE_OCCONLOG,                    // log management
    RE_ET99,                        // ET99 synchronization
    RE_SDKRECORD,                   // online
    RE_OC_EXPORTCOMMON, 	        // export the latest records
    RE_OCREC_QUERY_WEIBO,           // history weibo
    RE_OCREC_QUERY_WEIXIN,          // history weixin
    RE_OCREC_QUERY_SDK,             // history interior
    RE_OCREC_QUERY_MINIAPP,         // WeChat history applet
    RE_WXKF,                        // the site
    RE_DOUYIN,                      // Douyin site
    RE_QINSTMANAGER,                // quality inspection
    RE_QINSTMANAGER_CFGMANAGER,     // configuration management
    RE_QINSTMANAGER_QINSTDIALOG,    // a quality inspection
    RE_QINSTMANAGER_QINSTRESULT,    // result of quality inspection
    RE_QINSTMANAGER_QUERYQINSTRESULT, // quality inspection results view
    RE_QINSTMANAGER_QINSTINFO,      // quality inspection directions
    RE_QINSTMANAGER_QINSTSTATIS,    // quality inspection statistics
    RE_SENSITIVE_WORDS,             // sensitive words
    RE_SENSITIVE_RECOMMEND,         // sensitive response
    RE_SEARCH_WORDS,                // full text search keywords
    RE_MXCS_LEADOUTWXINFO,          // WeChat sign in to export customer information
    RE_BAIDU_PROMOTE,               // pop-up
    RE_NEWDISTRIBUTE,               // new distribution
    RE_WECHAT_MININAPP,             // WeChat applet
    RE_BAIDUXST,                    // pop-up new real estate marketing module
    RE_MCAUTORESPONSEMGR,           // auto response
    RE_PCAUTORESPONSEMGR,           // all automatic response
    RE_MESSAGE_REVOKE,              // message recall
    RE_FILTERCONFIG,                // filter configuration
    RE_MICROBLOG,                   // microblog
    RE_YONGHEUSERID,
    RE_VISITORNAME_NUMBER,          // visitor number
    RE_OC_VISCOLLECTION,            // keyword data collection
    RE_OC_SOURCETYPE,               // channel source type
    RE_OC_DIALOGCLUES,              // dialogue instructions
    RE_PCAUTORESPONSE_DOMAIN,       // net sector auto response
    RE_PCAUXILIARY,                 // auxiliary buttons
    RE_SMARTCARD,                   // mobile client collection
    RE_TM_COMPINFO,                 // enterprise information
    RE_TM_CUSTINFO,                 // basic information of customers
    RE_TM_CUSTGROUP,                // customer grouping
    RE_TM_ROLEPRI,                  // role permission
    RE_TM_SAVESET,                  // save the settings
    RE_CT_DELETE_CUST,              // delete them
    RE_CT_OTHERINFO_VIEW,           // view information of others
    RE_CT_OTHERINFO_TEL,            // view information of other telephone
    RE_CT_OTHERINFO_MODIFY,         // modify other information
    RE_CT_DELETE_COMP,              // delete the company
    RE_CCROBOTKNOW_MANAGE,          // knowledge base management
    RE_JS_VIEW,                     // workorder view
    RE_JS_DELETE,                   // workorder delete
    RE_JS_PRIVATE,
    RE_JS_MODIFY_GROUP,     //work order group change
    RE_JS_MODIFY_ALL,       //changes in the order of job
    RE_JS_ASSIGN,           // work order allocation
    RE_JS_MANAGER_TYPE,     //management work order class
    RE_JS_MANAGER_ATTRIBUTE,//the manager work order
    RE_JS_MANAGER_CUSTCOL,  //the customer fields
    RE_JS_MANAGER_COMPCOL,  //the order fields
    RE_JS_MANAGER_COLS,     //work order statistics
    RE_JS_MANAGER_JOBS,     //job title
    RE_CS_MANAGER_ONLINE,   // line customer service management
    RE_CS_MANAGER_WEIXIN,   //WeChat system customer service management
    RE_CS_MANAGER_WEIBO,    //Weibo system customer service management
    RE_CS_MANAGER_SDK,      //SDK customer service management
    RE_CS_MANAGER_FEEDBACK, //feedback system customer service management
    RE_PLUG_JZL,            //keji plug
    RE_ORDER_INVITE,        //ordering popularization
    RE_MONITORINGRECORD,    // monitoring records
    RE_MODIFY_DIALOGUETIME, //dialog time
    RE_MYSELF_NUMBER,       //mobile terminal
    RE_SDK,                 //SDK
    RE_ALLOW_MANUAL_HOSTING_ROBOT, //manual hosting robot
    RE_TRANSFER_ROBOT_DIALOGUE,
    /**
     * The ///< and //< markers are ordinary Java line comments. They have no effect on the
     * constants and do not appear in generated docs.
     */
    RE_HIDE_VISITOR_INFO_URL,///< hide the URL and source URL in the visitor information
    RE_CALLRECORD,///< The Record page can see the call record
    RE_DIALOGUE_LABEL,///< Certain conversations can be tagged
    RE_VIEW_LASTRECORD,//< you can view the last historical record in the leaving word list


/**
 * This is the last constant, closed by the semicolon. Add new permissions before it with a comma,
 * or move the semicolon, so existing ordinals stay unchanged.
 */
RE_INTELLIGENT_QUALITY_INSPECTION;
}
