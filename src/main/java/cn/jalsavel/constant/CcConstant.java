/*
 * Holds shared constants for the customer-chat and visitor-service code: int and String codes for
 * phrase types, visitor shielding, form fields, order states and search-engine icons, plus a list
 * of domain suffixes. Nested enums pair keys with display labels, file names or numeric codes.
 * Several enums offer a static getShowValue lookup that scans values() in declaration order and
 * returns the input unchanged when nothing matches, so callers get either a label or their own key
 * back. There is no mutable shared state, and the class-level fields are static final constants.
 */
package cn.jalsavel.constant;

public class CcConstant {

	//常用语类型（个人，公司）
	public static final int COMMONLANGTYPE_PERSONAL = 0;
	public static final int COMMONLANGTYPE_COMPANY = 1;
	
	//知识库所属
	public static final int KNOWLEDGEBELONG_COMPANY = 0;
	public static final int KNOWLEDGEBELONG_SITE = 1;
	
	//屏蔽时长
	public static final int SHIELDDAYS_DEF = 1;		//系统默认
	public static final int SHIELDDAYS_1 = 1;
	public static final int SHIELDDAYS_7 = 7;
	public static final int SHIELDDAYS_30 = 30;
	
	//屏蔽访客类型（IP/唯一ID/地区/规则自定义）
	public static final int SHIELDVISITOR_IP = 0;
	public static final int SHIELDVISITOR_ID = 1;
	public static final int SHIELDVISITOR_AREA = 2;	
	/**
	 * The codes skip 3 (0, 1, 2, then 4), so code that checks ranges or builds arrays indexed by
	 * these values must not assume a contiguous 0..3 range.
	 */
	public static final int SHIELDVISITOR_RULE = 4;
	
	//屏蔽服务类型
	public static final String SHIELDTYPE_ALL = "all";
	public static final String SHIELDTYPE_ONLINE = "online";
	public static final String SHIELDTYPE_WEIXIN = "weixin";
	public static final String SHIELDTYPE_MINIAPP = "miniapp";
	public static final String SHIELDTYPE_SDK = "sdk";
	public static final String SHIELDTYPE_MICROBLOG = "microblog";
	public static final String SHIELDTYPE_DOUYIN = "douyin";
	public static final String SHIELDTYPE_WXKF = "wxkf";
	public static final String SHIELDTYPE_QYWX = "qywx";
	
	//来源信息设置
	public static final int VISITORCARD_FORMTYPE_TEXTFIELD = 0;
	public static final int VISITORCARD_FORMTYPE_TEXTAREA = 1;
	public static final int VISITORCARD_FORMTYPE_SELECT = 2;
	public static final int VISITORCARD_FORMTYPE_RADIO = 3;
	public static final int VISITORCARD_FORMTYPE_CHECKBOX = 4;
	public static final int VISITORCARD_FORMTYPE_CHECKBOXLIST = 5;
	public static final int VISITORCARD_FORMTYPE_DATE = 6;
	public static final int VISITORCARD_FORMTYPE_TIME = 7;
	
	//留言InOut方式
	public static final boolean CW_SWITCHTYPE_CUR = true;	//当前页面
	public static final boolean CW_SWITCHTYPE_OPEN = false;	//打开窗口
	public static final String CW_EXPOSITION_GROUP = "GROUP";	//分组
	public static final String CW_EXPOSITION_ADVERTISE1 = "ADVERTISE1";	//广告1
	public static final String CW_EXPOSITION_ADVERTISE2 = "ADVERTISE2";	//广告2
	
	//留言接待{DEFAULT:默认[随机平均]}{GROUPING:分组}{CUSTOMER:指定客服}
	public static final int FREEPHONE_CONNTYPE_DEFAULT = 0;
	public static final int FREEPHONE_CONNTYPE_GROUPING = 1;
	public static final int FREEPHONE_CONNTYPE_CUSTOMER = 2;
	
	//点击直接留言配置（{DEFAULT:默认页面}{DEFINED:自定义页面}）
	public static final int CW_FCPAGE_DEFAULT = 0;
	public static final int CW_FCPAGE_DEFINED = 1;
		
	//自定义邮件/短信页面（{DEFAULT:默认页面}{DEFINED:自定义页面}）
	public static final int CW_LEAVEWORDPAGE_DEFAULT = 0;
	public static final int CW_LEAVEWORDPAGE_DEFINED = 1;
	
	//电话设置{FREECALL:免费电话}{PHONENUM:固定电话}
	public static final int PW_LW_PHONETYPE_FREECALL = 0;
	public static final int PW_LW_PHONETYPE_PHONENUM = 1;
	
	//移动设置手机设置{FREECALL:免费电话}{PHONENUM:固定电话}
	public static final int MC_FL_PHONETYPE_FREECALL = 0;
	public static final int MC_FL_PHONETYPE_PHONENUM = 1;
	
	//是否使用自定义,修改客服角色icon操作提示时使用
	public static final int CM_ROLESOURCE_DEFAULT = 0;
	public static final int CM_ROLESOURCE_DEFINED = 1;
	
	//访客统计-[访客历史过滤条件by:ip;id]
	public static final int HISITOR_SEARCHTYPE_IP = 0;
	public static final int HISITOR_SEARCHTYPE_ID = 1;
	
	//屏蔽规则[屏蔽单位][天]-计算屏蔽到期时间时使用
	public static final int SF_UNIT_DAY = 0;
	public static final int SF_UNIT_HOUR = 1;
	public static final int SF_UNIT_MINUTE = 2;
	
	//屏蔽规则（屏蔽方式）
	public static final int SF_BLOCKTYPE_EXACT = 0;	//精确屏蔽
	public static final int SF_BLOCKTYPE_ALL = 1;	//全部屏蔽
	public static final int SF_BLOCKTYPE_AUTO = 2;	//自定义屏蔽
	
	//屏蔽规则（匹配类型）
	public static final int SF_MATCHTYPE_ID = 1;	//ID
	public static final int SF_MATCHTYPE_IP = 2;	//IP
	public static final int SF_MATCHTYPE_IDIP = 3;	//ID+IP
	
	//来源搜索引擎（来源网址图标）
	public static final int SEARCHICON_BAIDU = 1;
	public static final int SEARCHICON_SOSO = 2;
	public static final int SEARCHICON_GOOGLE = 3;
	public static final int SEARCHICON_YAHOO = 4;
	public static final int SEARCHICON_ZHONGSOU = 5;
	public static final int SEARCHICON_SOGOU = 6;
	public static final int SEARCHICON_GOUGOU = 7;
	public static final int SEARCHICON_BING = 8;
	public static final int SEARCHICON_YOUDAO = 9;
	public static final int SEARCHICON_GOOJJE = 10;
	public static final int SEARCHICON_LYCOS = 11;
	public static final int SEARCHICON_SM = 12;
	public static final int SEARCHICON_360 = 13;
	public static final int SEARCHICON_EASOU = 14;
	
	//访客轨迹最后一步（{0:URL地址}{1:HTML静态内容}{2:停留时间}）
	public static final int CFG_PREVIEWMGR_PRETYPE_URL = 0;		
	public static final int CFG_PREVIEWMGR_PRETYPE_HTML = 1;	
	public static final int CFG_PREVIEWMGR_PRETYPE_STOP = 2;
	
	/** 有效域名后缀 **/
	public static final String[] CC_DOMAINTAIL = {  
	    "com","co","cn","info","net","org","me","mobi","us","biz","xxx","ca","co.jp",
	    "com.cn","net.cn","org.cn","gov.cn","ac.cn","edu.cn",
	    "mx","tv","ws","ag","com.ag","net.ag","org.ag","am","asia","at","be","com.br","net.br",
	    "bz","com.bz","net.bz","cc","com.co","net.co","nom.co","de","es","com.es","nom.es","org.es",
	    "eu","fm","fr","gs","in","co.in","firm.in","gen.in","ind.in","net.in","org.in","it","jobs",
	    "jp","ms","com.mx","nl","nu","co.nz","net.nz","org.nz","se","tc","tk","tw","com.tw",
	    "com.hk","idv.tw","org.tw","hk","co.uk","me.uk","org.uk","vg","name","la","so","top",
	    "wang","vip","xyz","lv","tech","pw","site","shop"
    };
	
	/** 电商消息类型 **/
	public static final int EC_MSGTYPE_ORDER= 1;//确认订单付款
	/**
	 * Message type codes start at 1; 1 is order payment confirmation and 2 is the VIP type.
	 */
	public static final int EC_MSGTYPE_VIP= 2;
	
	/** 电商消息状态**/
	public static final int EC_MSGSTATUS0= 0;//未发送
	/**
	 * Send state is 0 when not yet sent and 1 once sent.
	 */
	public static final int EC_MSGSTATUS1= 1;//已发送
	
	/** 订单状态 **/
	public static final int EC_ORDER_STATUS1= 1;//未付款
	public static final int EC_ORDER_STATUS2= 2;//已付款
	public static final int EC_ORDER_STATUS3= 3;//已发货
	public static final int EC_ORDER_STATUS4= 4;//已收货
	public static final int EC_ORDER_STATUS5= 5;//已退货
	public static final int EC_ORDER_STATUS6= 6;//已完成
	public static final int EC_ORDER_STATUS7= 7;//已取消
	
	/***************************常用语导入导出支持的sheet 开始  *************************/
	
	public static final String COMMON_EXCEL_TYPE_TYPENAME = "分类名称";
	public static final String COMMON_EXCEL_TYPE_TITLE = "常用语标题";
	public static final String COMMON_EXCEL_TYPE_YILIAOTITLE = "标题";
	public static final String COMMON_EXCEL_TYPE_CONTENT = "常用语内容";
	public static final String COMMON_EXCEL_TYPE_YILIAOCONTENT = "内容";
	public static final String COMMON_EXCEL_TYPE_LANGUAGETYPE = "语言";
    public static final String COMMON_EXCEL_TYPE_HOTKEY = "快捷键";
    public static final String COMMON_EXCEL_TYPE_BELONGTYPE = "所属";
    public static final String COMMON_EXCEL_TYPE_TYPENO = "分类编号";
    public static final String COMMON_EXCEL_TYPE_LEVELNO = "层次";
    public static final String COMMON_EXCEL_TYPE_PNO = "父分类编号";
    
    /* 常用语支持导入导出的列 */
    public enum COMMON_TITLE_TYPE{
    	/**
    	 * Each constant pairs a field key (first argument) with its sheet header text (second
    	 * argument), for example "typeNo" with the header for category number.
    	 */
    	COMMON_EXCEL_TYPE_TYPENAME("typename", CcConstant.COMMON_EXCEL_TYPE_TYPENAME),
    	COMMON_EXCEL_TYPE_TITLE("title", CcConstant.COMMON_EXCEL_TYPE_TITLE),
    	COMMON_EXCEL_TYPE_CONTENT("content", CcConstant.COMMON_EXCEL_TYPE_CONTENT),
    	COMMON_EXCEL_TYPE_LANGUAGETYPE("languagetype", CcConstant.COMMON_EXCEL_TYPE_LANGUAGETYPE),
    	COMMON_EXCEL_TYPE_HOTKEY ("hotkey", CcConstant.COMMON_EXCEL_TYPE_HOTKEY),
    	COMMON_EXCEL_TYPE_BELONGTYPE("belongtype", CcConstant.COMMON_EXCEL_TYPE_BELONGTYPE),
    	COMMON_EXCEL_TYPE_TYPENO("typeNo", CcConstant.COMMON_EXCEL_TYPE_TYPENO),
        COMMON_EXCEL_TYPE_LEVELNO("levelNo", CcConstant.COMMON_EXCEL_TYPE_LEVELNO),
    	COMMON_EXCEL_TYPE_PNO("pNo", CcConstant.COMMON_EXCEL_TYPE_PNO);
        
        private String title;
        private String key;
        
        /**
         * The arguments come key first, then title, which is the opposite of the field declaration
         * order above, so new constants must pass the key first.
         */
        private COMMON_TITLE_TYPE(String key, String title){
        	this.key = key;
        	this.title = title;
        }
        
        public String getTitle(){
            return title;
        }
        public String getKey(){
        	return key;
        }
        
        /**
         * Scans the constants in declaration order and compares each key to value with
         * case-sensitive equals. Example: "typeNo" returns the category-number header, while
         * "typeno" matches nothing and comes back as "typeno". A null value returns null, because
         * String.equals(null) is false.
         */
        public static String getShowValue(String value){
            for(COMMON_TITLE_TYPE act : COMMON_TITLE_TYPE.values()){
                if(act.getKey().equals(value)){
                    return act.getTitle();
                }
            }
            return value;
        }
    }
	/***************************常用语导入导出支持的sheet 结束  *************************/
    
    /***************************微信增值信息行为规范  *************************/
    /**
     * 活动状态类型枚举
     */
    public enum WX_ACTIVITYSTATUS 
    {
        SILENCE("沉默粉丝"),
        INTERACTIVE("互动粉丝"),
        OPENING("开口粉丝");

        private String title;

        /**
         * The title is the Chinese label shown for a fan activity state.
         */
        WX_ACTIVITYSTATUS(final String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Upper-cases the input before comparing it with each constant's name(), so "silence" and
         * "SILENCE" both return the silent-fan label; anything else is returned unchanged. The
         * value must be non-null, because toUpperCase on null throws NullPointerException.
         */
        public static String getShowValue(final String value){
            for(WX_ACTIVITYSTATUS act : WX_ACTIVITYSTATUS.values()){
                if(act.name().equals(value.toUpperCase())){
                    return act.getTitle();
                }
            }
            return value;
        }
    }
    
    /**
     * 广告位置/关注来源类型枚举
     */
    public enum WX_POSITIONTYPE
    {
        /** 公众号文章底部 */
        POSITION_TYPE_WECHAT_OFFICIAL_ACCOUNT_BOTTOM("公众号文章底部"),
        /** 公众号顶部 */
        POSITION_TYPE_WECHAT_OFFICIAL_ACCOUNT_TOP("公众号顶部"),
        /** 腾讯新闻 */
        POSITION_TYPE_WECHAT_TENCENT_NEWS("腾讯新闻"),
        /** 公众号文章视频贴片 */
        POSITION_TYPE_WECHAT_OFFICIAL_ACCOUNT_VIDEO("公众号文章视频贴片"),
        /** 公众号互选广告 */
        POSITION_TYPE_WECHAT_OFFICIAL_ACCOUNT_MUTUAL_ELECTION("公众号互选广告"),
        /** 公众号文章中部 */
        POSITION_TYPE_WECHAT_OFFICIAL_ACCOUNT_MIDDLE("公众号文章中部"),
        /** 邮箱广告 */
        POSITION_TYPE_TENCENT_MAILBOX("邮箱广告"),
        /** 小程序 Banner 广告 */
        POSITION_TYPE_WECHAT_MINI_PROGRAM_BANNER("小程序 Banner 广告"),
        /** 激励式广告 */
        POSITION_TYPE_WECHAT_REWARD("激励式广告"),
        /** 公众号文章中部商品广告位 */
        POSITION_TYPE_WECHAT_OFFICIAL_ACCOUNT_MIDDLE_PRODUCT("公众号文章中部商品广告位"),
        /** 小程序插屏 */
        POSITION_TYPE_WECHAT_MINI_PROGRAM_INTERSTITIAL("小程序插屏"),
        /** 小程序视频 */
        POSITION_TYPE_WECHAT_AD_BOX("小程序视频"),
        /** 微信朋友圈 */
        POSITION_TYPE_WECHAT_MOMENTS("微信朋友圈"),
        /** 微信其他 */
        POSITION_TYPE_WECHAT_NULL("微信其他"),
        /** 公众号搜索 */
        ADD_SCENE_SEARCH("公众号搜索"),
        /** 公众号迁移 */
        ADD_SCENE_ACCOUNT_MIGRATION("公众号迁移"),
        /** 名片分享 */
        ADD_SCENE_PROFILE_CARD("名片分享"),
        /** 扫描二维码 */
        ADD_SCENE_QR_CODE("扫描二维码"),
        /** 图文页内名称点击 */
        ADD_SCENE_PROFILE_LINK("图文页内名称点击"),
        /** 图文页右上角菜单 */
        ADD_SCENE_PROFILE_ITEM("图文页右上角菜单"),
        /** 支付后关注 */
        ADD_SCENE_PAID("支付后关注"),
        /** 微信广告 */
        ADD_SCENE_WECHAT_ADVERTISEMENT("微信广告"),
        /** 其他 */
        ADD_SCENE_OTHERS("其他");

        private String title;

        WX_POSITIONTYPE(final String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Unlike WX_ACTIVITYSTATUS, this matches name() exactly and is case-sensitive:
         * "ADD_SCENE_PAID" returns the label for following after payment, while "add_scene_paid"
         * is returned as given.
         */
        public static String getShowValue(final String value){
            for(WX_POSITIONTYPE act : WX_POSITIONTYPE.values()){
                if(act.name().equals(value)){
                    return act.getTitle();
                }
            }
            return value;
        }
    }
    
	/**
     * 清空所有历史记录下拉选项
     */
    public enum HisVisitorDeleteType
    {
    	/**
    	 * The only constant is recordDelete, declared with empty parentheses that call the
    	 * implicit no-argument constructor.
    	 */
    	recordDelete()
    }
    
    /***************************微信增值信息行为规范---行为分析  渠道枚举值************************/
    public enum WX_SUBSCRIBESCENE 
    {
        /**
         * Each constant pairs a channel code key, such as "Shiph001", with a display value, here
         * the label for the video channel.
         */
        WX_SUBSCRIBESCENE_SHIPH("Shiph001", "视频号"),
        WX_SUBSCRIBESCENE_WEIXN("Weixn002", "微信内网页"),
        WX_SUBSCRIBESCENE_GONGZH("Gongzh003", "公众号"),
        WX_SUBSCRIBESCENE_XIAOCX("Xiaocx004", "小程序"),
        WX_SUBSCRIBESCENE_SOUYS("Souys005", "搜一搜"),
        WX_SUBSCRIBESCENE_WEIXZF("Weixzf006", "微信支付"),
        WX_SUBSCRIBESCENE_APP("App007", "APP"),
        WX_SUBSCRIBESCENE_WEIXW("Weixw008", "微信外网页");

        
        private String key;
        private String value;

        WX_SUBSCRIBESCENE(String key, final String value) {
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }

        /**
         * Compares the input with each getKey() code, not with name(). For example, "App007"
         * returns "APP", an unknown code is returned unchanged, and null returns null.
         */
        public static String getShowValue(final String key){
            for(WX_SUBSCRIBESCENE act : WX_SUBSCRIBESCENE.values()){
                if(act.getKey().equals(key)){
                    return act.getValue();
                }
            }
            return key;
        }
    }
    
    /**
     * Only the constant names carry meaning here; name() yields the exact identifier, for example
     * "diyCol1", and the trailing comma after diyCol3 is legal Java.
     */
    public enum CwLwDisKey {
		username,
		phone,
		qq,
		email,
		leaveTopic,
		diyCol1,
		diyCol2,
		diyCol3,
	}
    
    public enum PriceLevel {
		/**
		 * The first argument is an icon file name and the second a descriptor string; for example,
		 * A holds "pricelevelicon_a.png" and "pricelevel_a".
		 */
		A("pricelevelicon_a.png", "pricelevel_a"),
		B("pricelevelicon_b.png", "pricelevel_b"),
		C("pricelevelicon_c.png", "pricelevel_c"),
		D("pricelevelicon_d.png", "pricelevel_d"),
		E("pricelevelicon_e.png", "pricelevel_e"),
		;
		
		private String name;
		private String desc;
		PriceLevel(String name, String desc) {
			this.name = name;
			this.desc = desc;
		}
		/**
		 * getName returns the icon file name, not the enum constant's name(); A.getName() is
		 * "pricelevelicon_a.png", while A.name() is "A".
		 */
		public String getName() {
			return name;
		}
		public String getDesc() {
			return desc;
		}
	}
    
    public enum SfParamsAction {all, base, type, black}
	
	public enum SfSourceType {system, user, cloud}
	
	public enum SfStatisticsType {IP, ID, keyword}
	
	public enum SfActionStatus {add, update, delete}
	
	public enum SfReturnMapKey {black, history, action, actionparam, begindate, enddate}
	
	public enum SfStatus {
		/**
		 * open carries code 0 and close carries code 1.
		 */
		open(0),
		close(1)
		;
		private Integer code;
		SfStatus(Integer code){
			this.code = code;
		}
		/**
		 * Returns a boxed Integer, so comparing two codes with == compares references; equals or
		 * unboxing compares the values.
		 */
		public Integer code(){
			return code;
		}
	}
    
    /** 屏蔽处理方式 */
  	public enum SfAction{
  		/**
  		 * warn is declared first, so its ordinal is 0; reordering these constants changes every
  		 * ordinal after it.
  		 */
  		warn, 	//警告(默认)
  		favorite,	//收藏
  		window,		//窗口
  		attack,	//攻击
  		direct,		//直接
  		warn2,
  		baidu
    ;}
  	
  	/** 来源搜索引擎（来源网址图标） */
	public enum Searchs {
		baidu("www.baidu.com", "Baidu", 1),
		soso("www.soso.com", "Soso", 2),
		google("www.google.com", "Google", 3),
		yahoo("www.yahoo.com", "Yahoo", 4),
		zhongsou("www.zhongsou.com", "Zhongsou", 5),
		sogou("www.sogou.com", "Sogou", 6),
		gougou("www.gougou.com", "Gougou", 7),
		bing("www.bing.com", "Bing", 8),
		youdao("www.youdao.com", "YouDao", 9),
		goojje("www.goojje.com", "Goojje", 10),
		lycos("www.lycos.com", "Lycos", 11),
		sm("m.sm.cn", "SM", 12),
		so360("www.haosou.com", "360", 13),
		easou("i.easou.com", "Easou", 14),
		;
		
		private String url;
		private String key;
		private int icon;
		Searchs(String url, String key, int icon){
			this.url=url;
			this.key=key;
			this.icon=icon;
		}
		public String url(){
			return url;
		}
		public String key(){
			return key;
		}
		public int icon(){
			return icon;
		}
	}

    /**
     * 屏蔽类型
     */
    public enum SHIELDTYPE{
    	/**
    	 * Each shield kind carries a Chinese label that label() returns, for example ip gives the
    	 * IP shield label.
    	 */
    	id("ID屏蔽"),
    	ip("IP屏蔽"),
    	area("地区屏蔽"),
    	url("来源网址屏蔽"),
    	userAgent("浏览器标头屏蔽"),
    	dpi("显示器分辨率屏蔽")
    ;
    	private String label;
    	SHIELDTYPE(String label){
    		this.label=label;
    	}
    	public String label(){return label;}
    }
    
    /**
     * 常用语快捷键组合枚举
     */
    public enum COMMONLANGAHK{
    	/**
    	 * The field named url holds the modifier key text, not a link; CSA.url() returns
    	 * "Ctrl+Shift+Alt".
    	 */
    	C("Ctrl"),
    	CS("Ctrl+Shift"),
    	CA("Ctrl+Alt"),
    	CSA("Ctrl+Shift+Alt"),
    	S("Shift"),
    	SA("Shift+Alt"),
    	A("Alt");
    	private String url;
    	COMMONLANGAHK(String url){
    		this.url=url;
    	}
    	public String url(){return url;}
    }

	/** 访客实时展现，数据copy使用 标识访客类型**/
	public enum VISITORTYPE{
		/**
		 * Marks a visitor's channel as ONLINE, WEIXIN or SDK in the real-time visitor view.
		 */
		ONLINE,WEIXIN,SDK
	}
	
}
