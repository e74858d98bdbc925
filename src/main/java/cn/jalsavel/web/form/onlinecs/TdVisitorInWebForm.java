/*
 * Holds a web visitor's visit data as a mutable, serializable JavaBean. Each instance field is
 * private and is reached only through a getter/setter pair that stores or returns the value as
 * given, with no validation, copying, defaults or derived values. The fields group into visitor
 * identity, serving-agent ids and groups, visit timing and page counts, client environment,
 * session outcome, source and entry URLs, and status flags. Every instance field uses a wrapper or
 * reference type, so each reads null until its setter runs. No accessor touches another field, so
 * setters may be called in any order and any subset may be left unset.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/*
 * 网站访客首次访问信息form
 */
public class TdVisitorInWebForm implements Serializable {

	/**
	 * Explicit stream version for Java serialization. Changing it makes instances written under
	 * the old value fail to deserialize with InvalidClassException. Adding fields while it stays
	 * the same still reads old data, and the new fields come back null.
	 */
	private static final long serialVersionUID = -8621346394667045066L;

	/**
	 * Plain String with no format check, so whatever the caller sets, null included, is returned
	 * unchanged.
	 */
	private String curSiteDomain;	//当前主域名
	private String visitorId;		//访客ID(统计ID)
	/**
	 * Boxed Boolean with three states: true, false, and null when never set. Using it directly in
	 * an if statement auto-unboxes it and throws NullPointerException when null, so test it with
	 * Boolean.TRUE.equals(...).
	 */
	private Boolean isNewVs; 		//是否为新访客(首次来访)
	private String visitorName;		//访客昵称，即备注姓名
	private String siteName;		//网站名称

	/**
	 * The three agent ids are independent Integers. Changing curCsId does not shift the old value
	 * into preCsId or touch firstCsId; callers set each one themselves.
	 */
	private Integer firstCsId;		//最初接待客服ID
	private Integer curCsId;		//当前接待客服ID
	private Integer preCsId;        //之前接待客服ID
	/**
	 * The Date setters keep the caller's object and the getters return that same object. Mutating
	 * a Date after setting it, or one obtained from a getter, changes the time stored in this
	 * form.
	 */
	private Date firstVisitTime;	//最初来访时间
	private Date preVisitTime;		//上次来访时间
	private Date curEnterTime;		//本次来访时间
	/**
	 * Whole seconds held as an Integer, so a stay of 1 h 30 min is 5400. Null means not set, which
	 * is not the same as zero.
	 */
	private Integer curStayTime;	//本次停留时长(单位为秒）
	/**
	 * Not derived from curStayTime; the caller supplies the total. For example, an earlier total
	 * of 5400 plus a 600-second stay must be set as 6000.
	 */
	private Integer totalVisitTime; //访问总时长(单位为秒）
	private Integer preVisitPages;  //总访问页面次数
	private Integer curVisitorPages;//当前会话访客页面访问次数
	private String sourceProvince;	//访客来源省份
	private String sourceIp;		//访客来源IP
	private String sourceIpInfo;	//访客来源IP详细信息
	/**
	 * These client-environment strings, from resolution through browser, are kept exactly as
	 * received, with no parsing or normalisation.
	 */
	private String resolution;		//访客客户端屏幕分辨率	
	private String displayColor;	//访客客户端屏幕显示颜色
	private String language;		//访客客户端显示语言
	private String operatingSystem;	//访客客户端操作系统类型
	private String browser;			//访客客户端浏览器类型
	private String serviceEvaluate; //当前会话的服务评价(好评/中评/差评)
	/**
	 * requestType, endType and dialogType are free text, so no fixed set of values is enforced.
	 * Compare them with equals, never ==.
	 */
	private String requestType;		//请求方式(直接发送/ip改变/网站不在线/请求超时/同网站正在接待等)
	private String endType;			//会话结束方式(主动结束/被动接受/超时结束等等)
	private String dialogType;		//在线会话类型(在线/留言)
	private Boolean onceInvite;		//一次命令
	private Boolean isRobotReceive;	//机器人应答

	/**
	 * The current page URL and title are separate from the source and entry fields below. Each
	 * setter call overwrites them, and no earlier value is kept.
	 */
	private String curViewPage;			//当前页面
	private String curViewPageTitle;	//当前页面标题

	private String diaPage;			//访客点击客服邀请框所在页面
	/**
	 * Integer code with no constants defined in this class; any Integer, or null, is accepted.
	 */
	private Integer curStatus;		//当前在线状态(在线/离开)
	private Integer siteId;			//网站id
	private String searchEngine;	//搜索引擎类型
	/**
	 * Stored only; nothing in this class compares it against the current time.
	 */
	private Date lastTrackSendTime;	//上次发送访客分布轨迹时间
	/**
	 * Like trackType below, this is an unconstrained Integer code with no constants defined here.
	 */
	private Integer sourceType;		//最初来源类型
	private String keyword;			//来自(外部)搜索引擎的关键字
	/**
	 * sourceUrl/sourceLink and enterUrl/enterLink are independent pairs. Setting one does not fill
	 * in or strip the other.
	 */
	private String sourceUrl;		//最初来源地址
	private String sourceLink;		// 带参数的原始链接
	private String enterUrl;		//最初首页地址
	private String enterLink;		// 带参数的首页链接
	private Integer trackType;		//访问轨迹类型
	private String info;			//访问轨迹内容					
	private Integer grouping1SetId;	//最初接待客服所在的客服分组id
	private Integer grouping2SetId;	//当前访客接待客服所在的客服分组id
	
	/**
	 * Both boxed flags may be null as well as true or false. Nothing here sets either one from
	 * keyword or any other field.
	 */
	private Boolean ifKeyword;		//是否为敏感词
	private Boolean ifAttack;		//是否为攻击用户
	
	private Long oldRecId; //老系统主键标识
	
	private Integer clickSource; //商品点击来源
	
	private String userAgent;
	
	private String priceLevel; //价格等级
	
	/**
	 * Held as a String, unlike the Integer code fields, so "1" and "2" must be compared with
	 * equals. An Integer 1 will never equal it.
	 */
	private String terminalType; // 终端类型("1"表示为PC访客，"2"表示为手机访客)

    /**
     * preRecId and oldRecId are separate Long ids, and neither is filled from the other.
     */
    private Long preRecId; 		//上一条记录ID
	private Date preDiaTime;    //上次对话时间

	private Integer nameStrategy;

	private String codeName;

    /**
     * Accessors follow JavaBeans naming, so reflection-based binders map each pair to a property
     * named after its field.
     */
    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getPriceLevel() {
		return priceLevel;
	}

	public void setPriceLevel(String priceLevel) {
		this.priceLevel = priceLevel;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public Integer getFirstCsId() {
		return firstCsId;
	}

	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}

	public Integer getCurCsId() {
		return curCsId;
	}

	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}

	public Date getFirstVisitTime() {
		return firstVisitTime;
	}

	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}

	public Date getPreVisitTime() {
		return preVisitTime;
	}

	public void setPreVisitTime(Date preVisitTime) {
		this.preVisitTime = preVisitTime;
	}

	public Date getCurEnterTime() {
		return curEnterTime;
	}

	public void setCurEnterTime(Date curEnterTime) {
		this.curEnterTime = curEnterTime;
	}

	public Integer getCurStayTime() {
		return curStayTime;
	}

	public void setCurStayTime(Integer curStayTime) {
		this.curStayTime = curStayTime;
	}

	public Integer getTotalVisitTime() {
		return totalVisitTime;
	}

	public void setTotalVisitTime(Integer totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
	}

	public Integer getPreVisitPages() {
		return preVisitPages;
	}

	public void setPreVisitPages(Integer preVisitPages) {
		this.preVisitPages = preVisitPages;
	}

	public Integer getCurVisitorPages() {
		return curVisitorPages;
	}

	public void setCurVisitorPages(Integer curVisitorPages) {
		this.curVisitorPages = curVisitorPages;
	}

	public String getSourceProvince() {
		return sourceProvince;
	}

	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getDisplayColor() {
		return displayColor;
	}

	public void setDisplayColor(String displayColor) {
		this.displayColor = displayColor;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getServiceEvaluate() {
		return serviceEvaluate;
	}

	public void setServiceEvaluate(String serviceEvaluate) {
		this.serviceEvaluate = serviceEvaluate;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getEndType() {
		return endType;
	}

	public void setEndType(String endType) {
		this.endType = endType;
	}

	public String getDialogType() {
		return dialogType;
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	public Boolean getOnceInvite() {
		return onceInvite;
	}

	public void setOnceInvite(Boolean onceInvite) {
		this.onceInvite = onceInvite;
	}

	/**
	 * Because the field is a Boolean wrapper rather than a primitive, the accessor must use the
	 * get prefix. JavaBeans introspection then reports the property as isRobotReceive, matching
	 * the field name; getIsNewVs works the same way.
	 */
	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

	public String getSourceIpInfo() {
		return sourceIpInfo;
	}

	public void setSourceIpInfo(String sourceIpInfo) {
		this.sourceIpInfo = sourceIpInfo;
	}

	public String getCurViewPage() {
		return curViewPage;
	}

	public void setCurViewPage(String curViewPage) {
		this.curViewPage = curViewPage;
	}

	public String getCurViewPageTitle() {
		return curViewPageTitle;
	}

	public void setCurViewPageTitle(String curViewPageTitle) {
		this.curViewPageTitle = curViewPageTitle;
	}

	public Integer getCurStatus() {
		return curStatus;
	}

	public void setCurStatus(Integer curStatus) {
		this.curStatus = curStatus;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Boolean getIsNewVs() {
		return isNewVs;
	}

	public void setIsNewVs(Boolean isNewVs) {
		this.isNewVs = isNewVs;
	}

	public Date getLastTrackSendTime() {
		return lastTrackSendTime;
	}

	public void setLastTrackSendTime(Date lastTrackSendTime) {
		this.lastTrackSendTime = lastTrackSendTime;
	}

	public String getSourceLink() {
		return sourceLink;
	}

	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}

	public String getEnterUrl() {
		return enterUrl;
	}

	public void setEnterUrl(String enterUrl) {
		this.enterUrl = enterUrl;
	}

	public String getEnterLink() {
		return enterLink;
	}

	public void setEnterLink(String enterLink) {
		this.enterLink = enterLink;
	}

	public Integer getTrackType() {
		return trackType;
	}

	public void setTrackType(Integer trackType) {
		this.trackType = trackType;
	}

	public Integer getPreCsId() {
		return preCsId;
	}

	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public Integer getGrouping1SetId() {
		return grouping1SetId;
	}

	public void setGrouping1SetId(Integer grouping1SetId) {
		this.grouping1SetId = grouping1SetId;
	}

	public Integer getGrouping2SetId() {
		return grouping2SetId;
	}

	public void setGrouping2SetId(Integer grouping2SetId) {
		this.grouping2SetId = grouping2SetId;
	}

	public String getCurSiteDomain() {
		return curSiteDomain;
	}

	public void setCurSiteDomain(String curSiteDomain) {
		this.curSiteDomain = curSiteDomain;
	}

	public Boolean getIfKeyword() {
		return ifKeyword;
	}

	public void setIfKeyword(Boolean ifKeyword) {
		this.ifKeyword = ifKeyword;
	}

	public Boolean getIfAttack() {
		return ifAttack;
	}

	public void setIfAttack(Boolean ifAttack) {
		this.ifAttack = ifAttack;
	}

	public String getDiaPage() {
		return diaPage;
	}

	public void setDiaPage(String diaPage) {
		this.diaPage = diaPage;
	}

	/**
	 * The setter comes before its getter here; that order has no effect on property discovery.
	 */
	public void setOldRecId(Long oldRecId) {
		this.oldRecId = oldRecId;
	}

	public Long getOldRecId() {
		return oldRecId;
	}

	public Integer getClickSource() {
		return clickSource;
	}

	public void setClickSource(Integer clickSource) {
		this.clickSource = clickSource;
	}

	public Long getPreRecId() {
		return preRecId;
	}

	public void setPreRecId(Long preRecId) {
		this.preRecId = preRecId;
	}

	public Date getPreDiaTime() {
		return preDiaTime;
	}

	public void setPreDiaTime(Date preDiaTime) {
		this.preDiaTime = preDiaTime;
	}

	/**
	 * An unset nameStrategy reads as null, and the class gives no meaning to its values.
	 */
	public Integer getNameStrategy() {
		return nameStrategy;
	}

	public void setNameStrategy(Integer nameStrategy) {
		this.nameStrategy = nameStrategy;
	}

	/**
	 * codeName is returned exactly as set, with no trimming or case change.
	 */
	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}
}
