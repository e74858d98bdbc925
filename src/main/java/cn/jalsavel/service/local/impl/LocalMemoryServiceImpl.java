/*
 * Holds session state in memory behind LocalMemoryService: login results, the current agent,
 * colleague and monitor lists, online visitors keyed by recId, SDK visitors, per-visitor message
 * counters, sensitive words, dialog classifications and other configuration. Most calls pass
 * straight to a LocalMemoryDao made in the constructor. Counters, SDK visitors, SDK app configs,
 * the monitor list and the classification cache live in fields here and are shared by every caller
 * of the instance. Visitor lookups fall back from SDK visitors to the micro database, the online
 * memory store and recent contacts, and a miss in memory can start a rate-limited background
 * dialog sync. Monitor ordering is saved per agent as a serialized map under the config path and
 * read back to sort and hide agents. Missing classifications are fetched from the server on
 * Eclipse Jobs, with results passed to a callback.
 */
package cn.jalsavel.service.local.impl;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.NumEncryptionUtils;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalMemoryDao;
import cn.jalsavel.dao.local.impl.LocalMemoryDaoImpl;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.dao.localImpl.LocalTDVisitorInfoImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSInviteLimitForm;
import cn.jalsavel.frame.from.KSRecomForm;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCsLoginForm1;
import cn.jalsavel.web.form.base.BaseCsLoginForm2;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.commoncfg.CcMarketingIndexForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.ec.EcAttributeDefinitionForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.managecenter.McCompanyInfoAdvForm;
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.n6.share.N6CsLoginNewForm2;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;
import cn.jalsavel.web.form.onlinecs.OcFilterConfigForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorRecordDeleteForm;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.OcSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.OcSourceTypeForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.share.CsLoginNewForm2;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.alibaba.fastjson.JSON;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Fields fall into two groups: lists and forms set by login or server loads and handed back by the
 * getters as the same objects, and caches owned here. visitorMsgCounts maps recId to {unread,
 * newly assigned, talking with me} arrays that setCustStatus changes in place. sdkVisitors is a
 * CopyOnWriteArrayList, so the for-each loops below that remove an element mid-scan do not throw.
 * sdkAppCfgs stays null until a login result carries SDK configs.
 */
public class LocalMemoryServiceImpl implements LocalMemoryService
{
    /**  客服访客消息数 (recId, [0]=新消息数, [1]=新分配数, [2]=正在与我对话数) */
    private ConcurrentHashMap<Long, Integer[]> visitorMsgCounts = new ConcurrentHashMap<Long, Integer[]>();

    /**  对话访问记录 */
    private LocalMemoryDao memoryDao;

    /**  SDK访客对话记录 */
    private List<SdkTdVisitorInfoForm> sdkVisitors = new CopyOnWriteArrayList<SdkTdVisitorInfoForm>();//线程安全

    /**  SDK 配置列表 (appId, SdkAppCfgForm) */
    private Map<String, SdkAppCfgForm> sdkAppCfgs;

    private Long lastRecId;
    
    /**
     * Plain HashMap returned as is by getCustStatusMap, so callers read and write this same map.
     * saveVisitorInfo stores 1 under the new recId of a reconnecting visitor whose old counts were
     * carried over.
     */
    private Map<Long,Integer> visitorStateMap=new HashMap<Long,Integer>();//缓存访客的状态
    
    /**
     * Read by getSourceTypeName, which matches on each form's name and returns its logo URL; null
     * until setSourceTypes runs.
     */
    private List<OcSourceTypeForm> sourceTypes;//访客来源
    
    private List<String> labels;

    private Boolean autoReplyFlag;

    private List<String> tags;

    /**
     * Three worker threads, used only by getVisitorInfoOrCreate for the background re-query of a
     * recId missing from memory.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private Boolean enabledFlag;
    /**
     * Maps recId to {last retry time in ms, retry count}. It is written from the executor threads,
     * so it is a ConcurrentHashMap; each array is updated in place and put back.
     */
    private Map<Long,Long[]> retryTimes = new ConcurrentHashMap<>();

    private Boolean visibleFlag;
    /**
     * Cache from type id to form, used by getClientTypeName to walk parent chains. It is filled
     * from getClientTypes only while empty, and setClientTypes clears it so the next name lookup
     * rebuilds it from the new list.
     */
    private Map<Integer, CrmClientTypeForm> clientTypeMap = new HashMap<Integer, CrmClientTypeForm>();
    //推荐敏感词
    private List<KSRecomForm> recomList;

    //监控中不显示的客服Id
    private List<Integer> monitorHiddenIds;
    //监控列表
    private ArrayList<BaseCustInfoForm> monitorList;
    //站点监控客服
    private List<Integer> siteCsIds;

    /**
     * Set by setCustomKey and read back by getDescription; nothing else here touches it.
     */
    private String description;
    //消息数备份
    private ConcurrentHashMap<Long, Integer[]> backupMsgCounts = new ConcurrentHashMap<Long, Integer[]>();

    private KSInviteLimitForm inviteLimitForm;

    /**
     * Primitive field. setOnlineFlag unboxes its Boolean argument, so passing null throws
     * NullPointerException; getOnlineFlag boxes the value back.
     */
    private boolean onlineFlag;

    /**
     * Keyed by channel type code and data id joined with an underscore, e.g. "1_12" for channel
     * code 1 and data id 12. setSensitiveWords rebuilds it from scratch and matchSensitiveWord
     * reads it.
     */
    private Map<String, OcSensitiveWordsForm> sensitiveWordsMap = new HashMap<String, OcSensitiveWordsForm>();

    /**
     * Fallback returned by matchSensitiveWord whenever no channel entry applies. If
     * addSensitiveWord has not set one, getSensitiveWord creates an empty form on first read, so
     * the field is not null after that call.
     */
    private OcSensitiveWordsForm defaultSensitiveWords;

    /**
     * Replaced wholesale by setDialogClassifications, also from the background jobs in
     * formatCommand and getDialogClassificationCfg after a server query. Null or empty sends those
     * two methods to the server.
     */
    private List<OcDialogClassificationCfgForm> dialogClassifications;

    private OcFilterConfigForm filterConfig;

    //历史聊天记录删除配置
    private List<OcHdVisitorRecordDeleteForm> hdDeleteRecords;

    private McCompanyInfoForm companyInfo;

    private String agentName;

    /**
     * Null counts as disabled in isInviteEnabled.
     */
    private Boolean ivEnable;

    private String functionVersion;

    /**
     * True only while replaceRecords is bulk-loading visitors into the DAO. It is a flag read
     * through isVisitorCacheLocked, not a lock: nothing here waits on it. volatile makes the
     * change visible to other threads without synchronization.
     */
    private volatile boolean visitorCacheLocked;
    
    /**
     * Holder class. instance is created the first time getInstance touches TdHolder, and JVM class
     * initialization makes that happen once and thread-safely. The public constructor still allows
     * separate instances, each with its own DAO and state.
     */
    private static class TdHolder {
        private static LocalMemoryServiceImpl instance = new LocalMemoryServiceImpl();
    }

    public static LocalMemoryServiceImpl getInstance() {
        return TdHolder.instance;
    }

    public LocalMemoryServiceImpl() {
        // Each instance owns a fresh LocalMemoryDaoImpl, and every DAO-backed getter and setter of
        // this instance works on it.
        memoryDao = new LocalMemoryDaoImpl();
    }

    @Override
    public void setCsLoginForm1(BaseCsLoginForm1 baseCsLoginForm1) {
        memoryDao.setLoginForm1(baseCsLoginForm1);
    }

    /**
     * 设置登录返回信息
     * @param baseCsLoginForm2
     */
    @Override
    public void setCsLoginForm2(BaseCsLoginForm2 baseCsLoginForm2) {
        // The DAO keeps the form itself. The rest of the method only extracts SDK app configs from
        // the two subtypes that carry them.
        memoryDao.setLoginForm2(baseCsLoginForm2);
        //设置sdk相关配置信息
        try {
            List<SdkAppCfgForm> sdkAppCfgList =null;
            // N6CsLoginNewForm2 is tested first. Any other BaseCsLoginForm2 subtype leaves the
            // list null, and sdkAppCfgs is then left as it was.
            if(baseCsLoginForm2 instanceof N6CsLoginNewForm2){
            	N6CsLoginNewForm2 N6baseCsLoginForm2 = (N6CsLoginNewForm2)baseCsLoginForm2;
            	sdkAppCfgList = N6baseCsLoginForm2.getSdkAppCfgs();
            }else if(baseCsLoginForm2 instanceof CsLoginNewForm2){
            	CsLoginNewForm2 baseCsLoginForm=(CsLoginNewForm2)baseCsLoginForm2;
            	sdkAppCfgList = baseCsLoginForm.getSdkAppCfgs();
            }
            if(sdkAppCfgList!=null){
                // The map is created once and never cleared here. Configs from an earlier login
                // stay until a later login brings the same appId, which replaces them.
                if(sdkAppCfgs == null) {
                    sdkAppCfgs = new HashMap<String, SdkAppCfgForm>();
                }
                for(SdkAppCfgForm form : sdkAppCfgList){
                    sdkAppCfgs.put(form.getAppId(), form);
                }
            }
        } catch (Exception e){
            // A failure while reading configs is logged and swallowed; the login form has already
            // been stored by then.
            PrintInfoUtil.print("SDK配置列表", e);
        }
    }

    @Override
    public String getStatusText(){
        return memoryDao.getThirdLemonKey2();
    }
    
    @Override
    public String getLoginIp(){
        return memoryDao.getLoginIp();
    }

    @Override
    public Integer getUserId(){
        return  memoryDao.getRemainDay();
    }
    @Override
    public String getToken(){
        return memoryDao.getEndInfo();
    }
    /**
     * 获取客服信息
     * @return
     */
    @Override
    public BaseCustInfoForm getCustInfo() {
        return memoryDao.getCurrentCust();
    }

    @Override
    public PcCustomerInfo getCustomerInfo() {
        // Casts the DAO's current agent. A current agent of another BaseCustInfoForm subtype
        // throws ClassCastException, and a null one returns null.
        return (PcCustomerInfo) memoryDao.getCurrentCust();
    }
    /**
     * 设置客服信息
     * @param
     */
    @Override
    public void setCustInfo(BaseCustInfoForm baseCustInfoForm) {
        memoryDao.setCurrentCust(baseCustInfoForm);
    }

    /**
     * 设置参数配置
     * @param marketingForm
     */
    @Override
    public void setMarketingIndex(CcMarketingIndexForm marketingForm) {
        // Null is ignored, so a missing config does not wipe the one already held.
        if(marketingForm == null) {
            return;
        }
        memoryDao.setMarketingIndex(marketingForm);
    }
    /**
     * 获取参数配置信息
     * @return
     */
    @Override
    public CcMarketingIndexForm getMarketingIndex(){

        return memoryDao.getMarketingIndex();
    }

    /**
     * 设置访客信息
     * @param list 访客信息列表
     */
    @Override
    public void setTdVisitorInfos(List<TdVisitorInfoForm> list) {
        if(list == null) {
            return;
        }
        memoryDao.addVisitorInfos(list);

        // Added to the DAO first and then mirrored into LocalTDVisitorInfoImpl, so both stores get
        // the same list; a null list changes neither.
        LocalTDVisitorInfoImpl.getInstance().syncVisitorInfos(list);
    }

    /**
     * 获取自动回复内容
     * @return
     */
    @Override
    public List<PcAutoResponseForm> getAutoResponses() {
        return memoryDao.getPcAutoResponseForms();
    }

    @Override
    public void setAutoResponses(List<PcAutoResponseForm> list) {
        memoryDao.setPcAutoResponseForms(list);
    }

    @Override
    public List<PcStatusResponseForm> getStatusResponses() {
        return memoryDao.getPcStatusResponseForms();
    }

    @Override
    public List<PcStatusResponseDetailForm> getStatusResponseDetails() {
        return memoryDao.getPcStatusResponseDetailForms();
    }
    
    @Override
    public void setStatusResponses(List<PcStatusResponseForm> list) {
        memoryDao.setPcStatusResponseForms(list);
    }

    @Override
    public OnlineCsVersionForm getOnlineCsVersion() {
        return memoryDao.getOnlineCsVersionForm();
    }
    
    @Override
    public void setStatusResponseDetails(List<PcStatusResponseDetailForm> list) {
        memoryDao.setPcStatusResponseDetailForms(list);
    }

    @Override
	public Map<Long, Integer> getCustStatusMap() {
		// Returns the field itself, not a copy, so changes made by callers are seen here and the
		// reverse.
		return visitorStateMap;
	}

    /**
     * 保存访客信息，返回同一访客旧的recId
     * @param tdVisitor
     */
    @Override
    public Long saveVisitorInfo(TdVisitorInfoForm tdVisitor) {
        if(tdVisitor == null) {
            return null;
        }
        // Stays null except in the reconnect branch below, where it becomes the visitor's earlier
        // recId. A non-null result therefore means the visitorId was already mapped to some recId.
        Long oldRecId = null;
        try {
            Long recId = tdVisitor.getRecId();
            String visitorId = tdVisitor.getVisitorId();
            //判断是否是同一个人
            Long oldRecIdOfVisitorId = memoryDao.getVisitorRecId(visitorId);
            //判断是否重复链接recId
            TdVisitorInfoForm visitorInfoOfNewRecId = memoryDao.getVisitorInfo(recId);
            // Two lookups pick the branch. A record already stored under the incoming recId means
            // a repeated connection; a recId stored under the visitorId means the same visitor
            // reconnecting; neither means a new visitor. The repeated-recId test comes first, so
            // when both hold, the reconnect steps (count transfer, old-record removal) are
            // skipped.
            SystemFrame frame = SystemFrame.getInstance();

            // The base name is masked by getKeyLabel before recordRecentVisitor sees the form. The
            // display visitorName is set separately in each branch.
            tdVisitor.setBaseVisitorName(getKeyLabel(tdVisitor.getVisitorName()));
            frame.recordRecentVisitor(tdVisitor, false);
            if(visitorInfoOfNewRecId != null) { //表示重复的recId链接信息
                PrintInfoUtil.print("访客recId存在 visitorId:"+visitorId+"  newRecId:"+recId+"  oldRecId:"+oldRecIdOfVisitorId);
                //获取访客名称
                tdVisitor.setVisitorName(getKeyLabel(visitorInfoOfNewRecId.getVisitorName()));
                // In the repeated-recId branch the stored record supplies the name (passed through
                // getKeyLabel) and the enter time. When the stored status is 1 and the incoming
                // form has no first agent, it also supplies its current agent as first agent.
                // updateVisitorInfo is not called here, so no suffix is appended in this branch.
                tdVisitor.setCsEnterTime(visitorInfoOfNewRecId.getCsEnterTime());
                if(NumberUtils.isEqualsInt(visitorInfoOfNewRecId.getCurStatus(), 1) && tdVisitor.getFirstCsId() == null){
                    tdVisitor.setFirstCsId(visitorInfoOfNewRecId.getCurCsId());
                }
            }else if(oldRecIdOfVisitorId != null){ //同一个人的处理
                PrintInfoUtil.print("访客visitorId存在 visitorId:"+visitorId+"  newRecId:"+recId+"  oldRecId:"+oldRecIdOfVisitorId);

                // The old record is read before it is removed below. When it still exists, the new
                // connection gets a fresh enter time, the old preCsId, a page count of 1 and
                // dialog type "dt_v_ov".
                TdVisitorInfoForm visitorInfo = memoryDao.getVisitorInfo(oldRecIdOfVisitorId);
                if(visitorInfo != null){
                    tdVisitor.setCsEnterTime(System.currentTimeMillis());
                    tdVisitor.setPreCsId(visitorInfo.getPreCsId());
                    tdVisitor.setCurVisitorPages(1);
                    tdVisitor.setDialogType("dt_v_ov");
                }
                // The suffix is appended first, and then leaveTime is cleared. The status-6 check
                // at the end of the method can set leaveTime again.
                updateVisitorInfo(tdVisitor);
                tdVisitor.setLeaveTime(null);

                // removeMsgCounts takes the counts off the old recId. Storing them again under
                // the new recId keeps unread and assignment counts across the reconnect. With no
                // counts under the old id, no state entry is made for the new one.
                Integer[] msgCount = removeMsgCounts(oldRecIdOfVisitorId);
                if(msgCount != null) {
                    visitorStateMap.put(recId, 1);
                    setCustFlags(recId, msgCount);
                }
                //删除同一访客旧的recId信息
                if(!NumberUtils.isEqualsLong(oldRecIdOfVisitorId, recId)) {
                    // Removal runs only when the old recId differs from the new one, so a
                    // same-recId reconnect does not delete the record about to be stored. true is
                    // passed as the DAO's removal flag.
                    memoryDao.removeVisitorInfo(oldRecIdOfVisitorId, true);
                }
                // Re-points the visitorId at the new recId, so the next connection of this visitor
                // finds this record.
                memoryDao.putVisitorRecId(visitorId, recId);
                oldRecId = oldRecIdOfVisitorId;

                //旧会话来源类型为2而新会话不是时，还原旧会话的来源
                if(visitorInfo != null && NumberUtils.isEqualsInt(visitorInfo.getSourceType(), 2) && !NumberUtils.isEqualsInt(tdVisitor.getSourceType(), 2)){
                    // Example: the old record has source type 2 with its domain and keyword, and
                    // the new connection has source type 1. The new record takes back type 2 and
                    // every source field listed here from the old one.
                    tdVisitor.setSourceType(visitorInfo.getSourceType());
                    tdVisitor.setSourceDomain(visitorInfo.getSourceDomain());
                    tdVisitor.setSourceUrl(visitorInfo.getSourceUrl());
                    tdVisitor.setSearchEngine(visitorInfo.getSearchEngine());
                    tdVisitor.setKeyword(visitorInfo.getKeyword());
                    tdVisitor.setIfAttack(visitorInfo.getIfAttack());
                    tdVisitor.setIfKeyword(visitorInfo.getIfKeyword());
                }
            }else {
                //新的访客
                PrintInfoUtil.print("新的访客  visitorId:"+visitorId+"  newRecId:"+recId+"  oldRecId:"+oldRecIdOfVisitorId);
                // New visitor: the suffix is appended, the enter time is set to now and the
                // visitorId is mapped to this recId.
                updateVisitorInfo(tdVisitor);

                tdVisitor.setCsEnterTime(new Date().getTime());
                memoryDao.putVisitorRecId(visitorId, recId);
            }
            // Checked after every branch, so the leaveTime cleared in the reconnect branch is set
            // again when the base status is 6.
            if(NumberUtils.isEqualsInt(tdVisitor.getBaseCurStatus(), 6)) {
                tdVisitor.setLeaveTime(new Date());//访客离开
            }
            // Stored in the DAO and then mirrored to LocalTDVisitorInfoImpl, in the same order as
            // setTdVisitorInfos.
            memoryDao.addVisitorInfo(tdVisitor);

            LocalTDVisitorInfoImpl.getInstance().syncVisitorInfo(tdVisitor);
        }catch(Exception e) {
            // Any exception is logged, not thrown. The return value is then whatever oldRecId held
            // at that point, which is non-null only if the reconnect branch had already assigned
            // it.
            PrintInfoUtil.print("保存临时访客信息出错！",e);
        }
        return oldRecId;
    }

    @Override
    public void updateBaseVisitorInfo(BaseVisitorInfoForm visitor) {
        if(visitor == null) {
            return;
        }
        // Only TdVisitorInfoForm carries previous-dialog fields; other visitor kinds are ignored.
        if(visitor instanceof TdVisitorInfoForm) {
            TdVisitorInfoForm form = (TdVisitorInfoForm) visitor;
            //将上一会话信息存入缓存
            Object[] preDiaInfo = new Object[] {form.getPreRecId(), form.getPreDiaTime()};
            // Cached as {preRecId, preDiaTime} under the base visitor id. mergeVisitorInfo and
            // removeCust store the same shape, and getPreDiaInfo returns it.
            memoryDao.cachePreDiaInfo(visitor.getBaseVisitorId(), preDiaInfo);
        }
    }
    /**
     * 设置访客名称，按权限截取后加上后缀
     * @param tdVisitor
     */
    @Override
    public void updateVisitorInfo(TdVisitorInfoForm tdVisitor) {
        String visitorName = "";
        // Both branches append the DAO suffix built from source IP and visitorId. Without the
        // RE_OCVIEWAREA privilege the name first goes through KSUtil.getSubStringFix. Example:
        // name "Guest" and suffix S give "Guest"+S with the privilege and
        // getSubStringFix("Guest")+S without it. The form is changed in place, and a second call
        // appends the suffix again.
        boolean checkMethod =  memoryDao.hasPrivilege(Privileges.RE_OCVIEWAREA.name());
        if(!checkMethod){//无权限时截取名称
            String visitorNameStr= tdVisitor.getVisitorName();
            String subStringFix= KSUtil.getSubStringFix(visitorNameStr);
            String  SourceIp = tdVisitor.getSourceIp();
            String  visitorId =tdVisitor.getVisitorId();
            String suffix = memoryDao.makeVisitorSuffix(SourceIp, visitorId);
            subStringFix = subStringFix + suffix;
            visitorName = subStringFix;
        }else{//有权限时直接增加后缀
            String visitorNameStr= tdVisitor.getVisitorName();
            String  SourceIp = tdVisitor.getSourceIp();
            String  visitorId =tdVisitor.getVisitorId();
            String suffix = memoryDao.makeVisitorSuffix(SourceIp, visitorId);
            visitorNameStr = visitorNameStr + suffix;
            visitorName = visitorNameStr;

        }

        tdVisitor.setVisitorName(visitorName);
    }
    /**
     * 根据更新对象更新访客对象
     * @param tdVisitorSub
     */
    @Override
    public TdVisitorInfoForm getVisitorInfoBySub(TdVisitorInfoSubForm tdVisitorSub) {
        // Passing null makes mergeVisitorInfo load the visitor from memory by the sub-form's
        // recId.
        return mergeVisitorInfo(null, tdVisitorSub);
    }

    /**
     *  获取访客合并后的对象属性
     * @param visitor
     * @param subVisitor
     * @return
     */
    @Override
    public TdVisitorInfoForm mergeVisitorInfo(TdVisitorInfoForm visitor, TdVisitorInfoSubForm subVisitor) {
        // A null recId gives null, as does passing no visitor when memory has none; nothing is
        // changed in either case. subVisitor itself must not be null.
        Long recId = subVisitor.getRecId();
        if(recId == null){
            return null;
        }
        if(visitor == null){
            visitor = memoryDao.getVisitorInfo(recId);
        }
        if(visitor == null){
            return null;
        }
        //根据更新对象更新原始对象
        if(NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)){
            // Runs before curCsId is overwritten below. While the old status is 1, the old current
            // agent becomes preCsId and, if unset, firstCsId. Moving these steps after the copy
            // would record the new agent instead.
            visitor.setPreCsId(visitor.getCurCsId());
        }
        if(NumberUtils.isEqualsInt(visitor.getCurStatus(), 1) && visitor.getFirstCsId() == null){
            visitor.setFirstCsId(visitor.getCurCsId());
        }
        // Current agent, status, robot-receive flag and group are copied unconditionally, so a
        // null in the update clears them.
        visitor.setCurCsId(subVisitor.getCurCsId());
        visitor.setCurStatus(subVisitor.getCurStatus());
        visitor.setIsRobotReceive(subVisitor.getIsRobotReceive());
        // A robot-received update also clears the ChatGPT robot flag; a non-robot update leaves
        // that flag as it was.
        if (subVisitor.getIsRobotReceive()) {
        	visitor.setChatGptRobot(false);
        }
        visitor.setGroupId(subVisitor.getGroupId());
        // leaveTime is set to now on every merge, whatever the new status.
        visitor.setLeaveTime(new Date());
        String sourceText = subVisitor.getSourceText();
        // Source text, status time, robot id, dialog page and info are copied only when present,
        // so a sparse update does not erase stored values.
        if(KSUtil.isNotEmpty(sourceText)){
            visitor.setSourceText(sourceText);
        }
        Date curStatusTime = subVisitor.getCurStatusTime();
        if(curStatusTime != null){
            visitor.setCurStatusTime(curStatusTime);
        }
        String robotId = subVisitor.getRobotId();
        if(KSUtil.isNotEmpty(robotId)){
            visitor.setRobotId(robotId);
        }
        if(subVisitor.getDiaPage()!=null){
            visitor.setDiaPage(subVisitor.getDiaPage());
        }
        if(StringUtils.isNotEmpty(subVisitor.getInfo())){
            visitor.setInfo(subVisitor.getInfo());
        }
        
        //状态为3时标记为已邀请过
        if (NumberUtils.isEqualsInt(subVisitor.getCurStatus(), 3)) {
			// Status 3 marks the visitor as invited once; nothing in this method clears the mark.
			visitor.setOnceInvite(true);
		}
        
        // The recId is unmarked as removed, the merged form is mirrored to LocalTDVisitorInfoImpl,
        // and its previous-dialog pair is cached under visitorId.
        memoryDao.unmarkRemoved(recId);

        LocalTDVisitorInfoImpl.getInstance().syncVisitorInfo(visitor);

        //将上一会话信息存入缓存
        Object[] preDiaInfo = new Object[] {visitor.getPreRecId(), visitor.getPreDiaTime()};
        memoryDao.cachePreDiaInfo(visitor.getVisitorId(), preDiaInfo);
        return visitor;
    }

    /**
     * 获得访客信息 (recId, 访客)
     * @return
     */
    @Override
    public Map<Long, TdVisitorInfoForm> getVisitorInfoMap() {
        // A new map is built on each call. Null forms and null recIds are skipped, and when two
        // forms share a recId the later one in the list wins.
        List<TdVisitorInfoForm> visitorInfos = memoryDao.getVisitorInfos();
        Map<Long, TdVisitorInfoForm> map = new HashMap<Long, TdVisitorInfoForm>();
        for(TdVisitorInfoForm form : visitorInfos) {
            if(form == null || form.getRecId() == null) {
                continue;
            }
            map.put(form.getRecId(), form);
        }
        return map;
    }
    /**
     * 获取内存的访客信息
     * @return
     */
    @Override
    public List<TdVisitorInfoForm> getVisitorInfos() {
        return memoryDao.getVisitorInfos();
    }
    /**
     * 获取未分配客服的访客，按配置过滤离开超时的访客
     * @return
     */
    @Override
    public List<TdVisitorInfoForm> getAllVisitorInfos() {
        // Keeps visitors with no current agent. With setup flag a_ad_e on, a status-6 visitor is
        // dropped once it left a_ad_v minutes ago or more; one with no leaveTime is kept.
        Date toDate = new Date();
        MySetupDao mySetupDao=MySetupDao.newInstance();
        boolean a_ad_e=mySetupDao.getBooleanConfigValue("a_ad_e");
        int a_ad_v=mySetupDao.getIntConfigValue("a_ad_v");
        List<TdVisitorInfoForm> awaitList = new ArrayList<TdVisitorInfoForm>();
        List<TdVisitorInfoForm> visitorInfos = getVisitorInfos();
        for(TdVisitorInfoForm visitor : visitorInfos) {
            if(visitor == null || visitor.getCurCsId() != null){
                continue;
            }
            if(a_ad_e && NumberUtils.isEqualsInt(visitor.getCurStatus(), 6)) {
                Date leaveTime=visitor.getLeaveTime();
                if(leaveTime == null) {
                    awaitList.add(visitor);
                    continue;
                }
                // Example: with a_ad_v = 5 and leaveTime 400 seconds ago, the interval 400 is at
                // least 300, so the visitor is skipped; at 200 seconds it is kept.
                Long interval=(toDate.getTime()-leaveTime.getTime())/1000;
                if(interval>=a_ad_v*60) {
                    continue;
                }
            }
            awaitList.add(visitor);
        }
        return awaitList;
    }

    /**
     * 根据状态来获取用户列表
     * @param status
     * @return
     */
    @Override
    public List<TdVisitorInfoForm> getVisitorInfosByStatus(Integer status) {
        // Keeps forms whose current status equals status, in DAO order; getVisitorsByStatus below
        // gives the same result.
        List<TdVisitorInfoForm> tdVisitorInfoForms = new ArrayList<TdVisitorInfoForm>();
        List<TdVisitorInfoForm> visitorInfos = getVisitorInfos();
        for(TdVisitorInfoForm visitor : visitorInfos) {
            if(visitor == null || !NumberUtils.isEqualsInt(status, visitor.getCurStatus())){
                continue;
            }
            tdVisitorInfoForms.add(visitor);
        }
        return tdVisitorInfoForms;
    }

    public List<TdVisitorInfoForm> getVisitorInfoList() {
        return memoryDao.getVisitorInfos();
    }

    @Override
    public List<TdVisitorInfoForm> getVisitorsByStatus(Integer status) {
        List<TdVisitorInfoForm> visitorInfoList = new ArrayList<TdVisitorInfoForm>();
        List<TdVisitorInfoForm> tempVisitorInfoList = getVisitorInfoList();
        for(TdVisitorInfoForm visitorInfo : tempVisitorInfoList){
            if(visitorInfo == null){
                continue;
            }
            if(NumberUtils.isEqualsInt(status, visitorInfo.getCurStatus())){
                visitorInfoList.add(visitorInfo);
            }
        }
        return visitorInfoList;
    }

    @Override
    public TdVisitorInfoForm getVisitorInfo(Long recId) {
        // A null recId returns null without reaching the DAO.
        if(recId != null){
            return memoryDao.getVisitorInfo(recId);
        }
        return null;
    }

    @Override
    public Long getRecIdByVisitorId(String visitorId) {
        return memoryDao.getVisitorRecId(visitorId);
    }
    /**
     * 获取访客信息，内存中没有时异步查询
     * @param recId
     * @return
     */
    @Override
    public TdVisitorInfoForm getVisitorInfoOrQuery(Long recId) {
        // On a miss this starts the background re-query in getVisitorInfoOrCreate.
        return getVisitorInfoOrCreate(recId, true);
    }

    @Override
    public TdVisitorInfoForm getVisitorInfo(Long recId, boolean isRemoved) {
        // Same as getVisitorInfoOrCreate: isRemoved true starts the background re-query on a miss.
        return getVisitorInfoOrCreate(recId, isRemoved);
    }

    @Override
    public TdVisitorInfoForm getVisitorInfoOrCreate(Long recId, boolean isRemoved) {
        // Nothing is created. The method returns the memory value, possibly null, at once. Only on
        // a miss with isRemoved true does it queue the re-query task on the executor, and that
        // task never changes the returned value.
        if(recId == null){
            return null;
        }
        TdVisitorInfoForm visitorInfo = memoryDao.getVisitorInfo(recId);

        if(visitorInfo == null && isRemoved) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If another store (SDK, micro database or recent contacts) already knows
                        // this recId with a non-empty visitor id, no sync is requested.
                        BaseVisitorInfoForm visitorInfo = findAnyVisitorInfo(recId);
                        if(visitorInfo != null && KSUtil.isNotEmpty(visitorInfo.getBaseVisitorId())){
                            return; //重新查询成功
                        }
                        Long[] retryTime = retryTimes.get(recId);
                        // The first miss only records {now, 1} and returns; a sync is requested
                        // only on a later miss.
                        if(retryTime == null ){
                            retryTime = new Long[]{System.currentTimeMillis(), 1L};
                            retryTimes.put(recId, retryTime);
                            return;
                        }else{
                            //retryTime[0]=上次重试时间，retryTime[1]=重试次数
                            Long timeRetry = retryTime[0];
                            Long countRetry = retryTime[1];
                            if (countRetry == null) {
                                countRetry = 0L;
                            }
                            // Example: after the first miss at t=0 the entry is {0, 1}. A miss at
                            // 10 s is skipped by the 30-second rule. Misses at 40 s, 75 s and 110
                            // s raise the count to 2, 3 and 4, and each requests a sync. From then
                            // on count 4 > 3 stops every further request, so one recId gets at
                            // most three syncs.
                            if(countRetry != null && countRetry > 3){
                                return; //超过3次，不再请求
                            }
                            if((System.currentTimeMillis() - timeRetry) / 1000 < 30){
                                return; //30s以内不重新查询
                            }
                            // The array is updated in place and put back, so the map holds the
                            // latest time and count.
                            retryTime[0] = System.currentTimeMillis();
                            retryTime[1] = countRetry + 1;
                            retryTimes.put(recId, retryTime);
                        }
                        if(KS.isPrintException) {
                            System.err.println("recId:"+recId);
                        }
                        // Asks SocketCtrl to queue a dialog sync for this recId, then logs the
                        // miss to the issue log.
                        SocketCtrl.getInstance().queueDialogSync(true, String.valueOf(recId), null);
                        StringBuilder message = new StringBuilder();
                        message.append("  临时数据取访客信息： ").append("  recId: ").append(recId).append("空");
                        String logMsg = message.toString();
                        KSIssueLogUtil.getInstance().print(logMsg);
                    }catch (Exception e) {
                        PrintInfoUtil.print("内存没有的访客查询要", e);
                    }
                }
            });

        }
        return visitorInfo;
    }

    /**
     * 依次查询sdk访客、微信访客、最近联系人访客
     * @param recId
     * @return
     */
    private BaseVisitorInfoForm findAnyVisitorInfo(Long recId) {
        // Checks SDK visitors, then the micro database, then recent contacts. The online memory
        // store is left out because getVisitorInfoOrCreate, the only caller, has just missed
        // there.
        BaseVisitorInfoForm result = getSdkVisitorInfo(recId); //查询sdk的访客
        if(result == null){
            result = LocalDBMicroImpl.getInstance().findVisitorByRecId(recId); //查询微信的访客
        }
        if(result == null){
            result = getRecentContactVisitor(recId);
        }
        return result;
    }

    /**
     * @param recId
     * @return
     */
    @Override
    public TdVisitorInfoForm getVisitorByPreRecId(Long recId) {
        // A null recId gives null; otherwise the DAO's getActiveVisitorInfo answers.
        if(recId == null){
            return null;
        }
        return memoryDao.getActiveVisitorInfo(recId);
    }
    /**
     * 获取访客recID
     * @param visitorId
     * @return
     */
    @Override
    public Long getVisitorRecId(String visitorId) {
        return memoryDao.getVisitorRecId(visitorId);
    }
    /**
     * 获取缓存中的上一会话信息
     * @param visitorId
     * @return
     */
    @Override
    public Object[] getPreDiaInfo(String visitorId) {
        return memoryDao.getPreDiaInfo(visitorId);
    }
    /**
     * 只删除内存
     * @param recId
     */
    @Override
    public void removeVisitor(Long recId) {
        // removeVisitor passes false to the DAO's removal call, while setVisitorFlag passes the
        // caller's flag. saveVisitorInfo passes true when it drops a reconnecting visitor's old
        // recId.
        memoryDao.removeVisitorInfo(recId, false);
    }
    /**
     * 设置访客标记
     * @param recId
     * @param flag
     */
    @Override
    public void setVisitorFlag(Long recId, boolean flag) {
        memoryDao.removeVisitorInfo(recId, flag);
    }
    /**
     * 最近坐席
     * @param visitorId
     * @return
     */
    @Override
    public Integer getVisitorStatus(String visitorId){
        if(KSUtil.isEmpty(visitorId)) {
            return null;
        }
        // Reads the DAO int config that setVisitorStatus stored under the visitorId; an empty id
        // returns null.
        Integer custInfo = memoryDao.getConfigInt(visitorId);
        return custInfo; //坐席Id
    }
    /**
     * 坐席与访客的关系 visitorId = custId
     * @param visitorId 访客Id
     * @param custId 客服Id
     * @return
     */
    @Override
    public void setVisitorStatus(String visitorId, Integer custId){
        // An empty visitorId or a null custId is ignored, so this method never replaces a stored
        // agent with null.
        if(KSUtil.isEmpty(visitorId) || custId == null) {
            return;
        }
        memoryDao.setConfigInt(visitorId, custId);
    }
    /**
     * 获取客服和访客之间对话对象
     * @return
     */
    @Override
    public Map<Long, Integer> getVisitorCounts() {
        return memoryDao.getVisitorConfigMap();
    }
    /**
     * 判断是否有权限
     * @param permissionKey
     * @return
     */
    @Override
    public boolean isVisitorOnline(String permissionKey) {
        // Checks a privilege through the DAO's hasPrivilege. hasPrivilege, getKeyLabel and the
        // other privilege checks in this class call it.
        return memoryDao.hasPrivilege(permissionKey);
    }
    /**
     * 判断是否开通功能
     * @param featureKey
     * @return
     */
    @Override
    public boolean isVisitorBlocked(String featureKey) {
        // Checks an enabled feature through the DAO's hasFeature.
        return memoryDao.hasFeature(featureKey);
    }

    @Override
    public boolean hasPrivilege(String privilegeKey) {
        // hasPrivilege forwards to isVisitorOnline, and each alias from hasIncrementService down
        // to isEnabled forwards to isVisitorBlocked. A change to either DAO check therefore
        // reaches all of them.
        return isVisitorOnline(privilegeKey);
    }

    @Override
    public boolean hasIncrementService(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public boolean hasService(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public boolean isServiceEnabled(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public boolean hasFeature(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public boolean isFeatureEnabled(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public boolean hasIncrement(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public boolean isIncrementServiceEnabled(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public boolean isIncrementEnabled(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public boolean isEnabled(String featureKey) {
        return isVisitorBlocked(featureKey);
    }

    @Override
    public List<McVisitorCardColumnForm> getVisitorCardColumns() {
        return memoryDao.getMcVisitorCardColumnForms();
    }

    @Override
    public void setVisitorCardColumns(List<McVisitorCardColumnForm> columnList) {
        memoryDao.setMcVisitorCardColumnForms(columnList);
    }

    @Override
    public List<McVisitorCardColumnSubForm> getVisitorCardColumnSubs() {
        return memoryDao.getMcVisitorCardColumnSubForms();
    }

    @Override
    public void setVisitorCardColumnSubs(List<McVisitorCardColumnSubForm> columnList) {
        memoryDao.setMcVisitorCardColumnSubForms(columnList);
    }

    @Override
    public List<McCompanySiteInfoForm> getCompanySites() {
        return memoryDao.getCompanySiteInfos();
    }

    @Override
    public void setCompanySites(List<McCompanySiteInfoForm> siteList) {
        memoryDao.setCompanySiteInfos(siteList);
    }

    @Override
    public McCompanySiteInfoForm getCompanySite(Integer siteId) {
        // Returns the first site with the given id; a null or empty list gives null.
        List<McCompanySiteInfoForm> siteList = getCompanySites();
        if(siteList == null || siteList.size() == 0) {
            return null;
        }
        for(McCompanySiteInfoForm site : siteList) {
            if(NumberUtils.isEqualsInt(site.getSiteId(), siteId)) {
                return site;
            }
        }
        return null;
    }

    public List<McCompanySiteInfoForm> getCompanySiteInfos() {
        return memoryDao.getCompanySiteInfos();
    }

    @Override
    public McCompanySiteInfoForm getCompanySiteInfo(Integer siteId) {
        // Same search as getCompanySite but without its null check, so a null site list throws
        // NullPointerException.
        List<McCompanySiteInfoForm> companySiteInfoList = getCompanySiteInfos();
        for(McCompanySiteInfoForm siteInfo : companySiteInfoList){
            if(NumberUtils.isEqualsInt(siteInfo.getSiteId(), siteId)){
                return siteInfo;
            }
        }
        return null;
    }

    /**
     * 取企业站点
     */
    @Override
    public List<OcCustomerSiteAndAreaForm> getCustomerSiteAreas() {
        return memoryDao.getOcCustomerSiteAndAreaForms();
    }
    /**
     * 通过siteId得到名称
     */
    @Override
    public String getAreaName(Integer siteId) {
        return memoryDao.getSiteName(siteId);
    }

    @Override
    public McChatWinFontColorForm getChatWinFontColor() {
        return memoryDao.getChatWinFontColorForm();
    }

    @Override
    public void setClientTypes(List<CrmClientTypeForm> clientTypes) {
        // Clearing the id cache makes getClientTypeName rebuild it from the new list on its next
        // call.
        if(clientTypeMap != null) {
            clientTypeMap.clear();
        }
        memoryDao.setClientTypeForms(clientTypes);
    }

    @Override
    public List<CrmClientTypeForm> getClientTypes() {
        List<CrmClientTypeForm> forms = memoryDao.getClientTypeForms();
        // Never null: a null or empty DAO list becomes a new empty ArrayList.
        return CollectionUtils.isNotEmpty(forms)? forms : new ArrayList<CrmClientTypeForm>();
    }

    @Override
    public CrmClientTypeForm getClientType(Integer typeId) {
        List<CrmClientTypeForm> clientTypes = getClientTypes();
        if(clientTypes == null) {
            return null;
        }
        for(CrmClientTypeForm clientType : clientTypes) {
            if(NumberUtils.isEqualsInt(clientType.getTypeid(), typeId)) {
                return clientType;
            }
        }
        return null;
    }

    @Override
    public String getClientTypeName(Integer typeId) {
        // A null or negative id gives an empty string without touching the cache.
        if(typeId == null || typeId < 0) {
            return "";
        }
        String typeName = "";
        try {
            StringBuffer buf = new StringBuffer();
            List<CrmClientTypeForm> clientTypes = getClientTypes();

            // The cache is filled only when empty, so it keeps the list it was built from until
            // setClientTypes clears it.
            if(clientTypeMap.size() < 1 && clientTypes.size() > 0) {
                for (CrmClientTypeForm form : clientTypes) {
                    clientTypeMap.put(form.getTypeid(), form);
                }
            }
            // Example: type 7 "Retail" has parent 3 "Customer", whose parent is -1. The walk
            // builds "-Customer-Retail", and substring(1) drops the leading dash to give
            // "Customer-Retail". An unknown id leaves the buffer empty and returns "".
            appendClientTypePath(typeId, buf, 1);
            typeName = buf.length() > 0 ? buf.substring(1) : "";
        }catch (Exception e) {
            PrintInfoUtil.print("根据id获取名片标签名称用中线分开", e);
        }
        return typeName;
    }

	private void appendClientTypePath(Integer typeId, StringBuffer buf, int i) {
        // Prepends "-" and this type's name, then recurses to the parent while the parent is
        // neither null nor -1 and the depth counter stays under 6. Starting at i = 1, that allows
        // at most five names, which also ends a parent loop.
        CrmClientTypeForm type = clientTypeMap.get(typeId);
        if (type == null) {
            return;
        }
        buf.insert(0, "-").insert(1, type.getTypename());
        Integer parentId = type.getParentId();
        if(parentId != null && !NumberUtils.isEqualsInt(parentId, -1) && ++i < 6) {
            appendClientTypePath(parentId, buf, i);
        }
    }

    /**
     * 取企业部门
     */
    @Override
	public List<McDepartmentInfoForm> getDepartments() {
		return memoryDao.getDepts();
	}

	@Override
	public void setDepartments(List<McDepartmentInfoForm> deptList) {
		memoryDao.setDepts(deptList);
	}

	/**
     * 设置客服列表
     * @param custList
     */
    @Override
    public void setCustInfos(List<BaseCustInfoForm> custList) {
        // Loads the colleague list into the DAO; the monitor cache here is left as it is.
        memoryDao.loadCustomers(custList);
    }

    /**
     * 获取当前自己的信息
     * @return
     */
    @Override
    public BaseCustInfoForm getCurrentCustInfo() {
        // The DAO's getRobotCust answers; buildMonitorList compares its id with the monitor
        // entries.
        return memoryDao.getRobotCust();
    }

    /**
     * 获取所有接收消息的同事
     */
    @Override
    public List<BaseCustInfoForm> getCustInfos() {
        // Three DAO views of colleagues are offered: getCustomersByStatus here,
        // getCustomersWithCurrent and getCustomerList(true) below. getCustInfosFiltered passes its
        // own flag to the last one.
        return memoryDao.getCustomersByStatus();
    }
    /**
     * 根据监控名单显示客服
     * @return
     */
    @Override
    public List<BaseCustInfoForm> getOnlineCustInfos() {
        return memoryDao.getCustomersWithCurrent();
    }

    /**
     * 根据用户显示控制，显示客服
     * @return
     */
    @Override
    public List<BaseCustInfoForm> getVisibleCustInfos() {
        return memoryDao.getCustomerList(true);
    }

    @Override
    public List<BaseCustInfoForm> getCustInfosFiltered(boolean includeMe) {
        return memoryDao.getCustomerList(includeMe);
    }
    /**
     * 根据客服id 获取客服昵称
     * @param custId
     * @return
     */
    @Override
    public String getCustInfoName(Integer custId) {
        return memoryDao.getNickName(custId);
    }
    /**
     * 用来监控独立客服端，此方法包括显示和不显示的同事
     * @return
     */
    @Override
    public Map<String, List<?>> getMonitorData() {
        // arrangeMonitorList fills hiddenIds as a side effect. When saved settings exist, showList
        // still contains the hidden agents, moved to its end, and noShowList lists their ids.
        List<BaseCustInfoForm> allCustomers = buildMonitorList();
        List<Integer> hiddenIds = new ArrayList<Integer>();

        List<BaseCustInfoForm> ordered = arrangeMonitorList(allCustomers, hiddenIds);

        Map<String, List<?>> result = new HashMap<String, List<?>>();
        result.put("showList", ordered);
        result.put("noShowList", hiddenIds);

        return result;
    }

    /**
     * 判断客服id是否显示
     */
    @Override
    public boolean isCompanyActive(Integer custId) {
        try {
            // The hidden ids are loaded from the saved monitor settings only while the cache is
            // empty. A saved map with fewer than two entries, or no map, means no settings, and
            // the agent is shown.
            if(monitorHiddenIds == null || monitorHiddenIds.size() < 1) {
                Map<String, List<Integer>> commandMap = getCommandMap(KS.MONITORNAME);
                if(commandMap == null || commandMap.size() <= 1) {
                    return true;
                }
                monitorHiddenIds = commandMap.get("noShowList");
            }
            // Returns false only for an id in the hidden list. Errors, including a missing current
            // agent in getCommandMap, are logged and give true.
            if(monitorHiddenIds != null && monitorHiddenIds.size() > 0 && monitorHiddenIds.contains(custId)) {
                return false;
            }
        }catch (Exception e) {
            PrintInfoUtil.print("判断监控同事是否显示 ", e);
        }
        return true;
    }

    /**
     * 根据设置监控，显示客服
     * @return
     */
    @Override
    public List<BaseCustInfoForm> getWaitingCustInfos() {
        List<BaseCustInfoForm> resultList = new ArrayList<BaseCustInfoForm>();
        // The result is a new list holding the sorted entries, so adding to or removing from it
        // leaves monitorList intact; the element objects are shared. A null sorted list gives an
        // empty result.
        List<BaseCustInfoForm> mergeCustList = buildMonitorList();
        List<BaseCustInfoForm> sortedList = getMonitorSortedList(mergeCustList);
        if(sortedList != null && sortedList.size() > 0) {
            resultList.addAll(sortedList);
        }
        return resultList;
    }

    private List<BaseCustInfoForm> buildMonitorList() {
        List<BaseCustInfoForm> mergeCustList = new ArrayList<BaseCustInfoForm>();
        try {
            // Starts from the DAO's monitor list; a null list gives an empty result.
            List<BaseCustInfoForm> monitorList = memoryDao.getMonitorList();

            if(monitorList == null || monitorList.size() < 0) {
                return mergeCustList;
            }
            mergeCustList.addAll(monitorList);

            // The agent handling below runs only when KS.isMonitorRobot is set and there is at
            // least one PC customer; otherwise the DAO list is returned unchanged.
            if(!KS.isMonitorRobot) {
                return mergeCustList; //机器人不显示
            }
            List<PcCustomerInfo> customerInfos = getCustomerInfos();
            int pcCustomerCount = customerInfos.size();
            if(pcCustomerCount <= 0) {
                return mergeCustList; //机器人不显示
            }
            BaseCustInfoForm currentCustInfo = getCurrentCustInfo();
            if(currentCustInfo != null) {
                boolean flagHasMe = false;
                // Scans for the agent from getCurrentCustInfo and removes every other entry whose
                // user type is 1. The removal happens whether or not the PC customers are appended
                // afterwards.
                Iterator<BaseCustInfoForm> it = mergeCustList.iterator();
                while(it.hasNext()) {
                    BaseCustInfoForm forCust = it.next();
                    if(NumberUtils.isEqualsInt(forCust.getBaseCustomerId(), currentCustInfo.getBaseCustomerId())) {
                        flagHasMe = true;
                        continue;
                    }
                    if(NumberUtils.isEqualsInt(forCust.getBaseUserType(), 1)) {
                        it.remove();
                    }
                }
                // All PC customers are appended when that agent was found or there is exactly one
                // PC customer; otherwise the trimmed list is returned.
                if(flagHasMe || pcCustomerCount == 1) {
                    mergeCustList.addAll(customerInfos);
                    return mergeCustList;
                }
            }else {
                return mergeCustList;
            }
        }catch(Exception e) {
            PrintInfoUtil.print("添加机器人到监控", e);
            return mergeCustList;
        }
        return mergeCustList;
    }

    /**
     * 获取监控坐席树中的节点位置信息
     * @param root 根节点
     * @param monitorInfo 节点信息
     * @return
     */
    @Override
    public int indexOfCustInTree(DefaultMutableTreeNode root, BaseCustInfoForm monitorInfo) {
        List<BaseCustInfoForm> waitingCustInfos = getWaitingCustInfos();
        // The position comes from the DAO, given the same sorted monitor list getWaitingCustInfos
        // builds and the PC customer list.
        int count = memoryDao.getMonitorPosition(waitingCustInfos, monitorInfo, memoryDao.getPcCustomers());
        return count;
    }

    /**
     * 设置监控的客服列表
     * @param idList
     */
    @Override
    public void setCustIds(List<Integer> idList) {
        // Both caches are cleared, so the next monitor read rebuilds from the new DAO list.
        if(monitorList != null) {
            monitorList.clear();
        }
        if(monitorHiddenIds != null) {
            monitorHiddenIds.clear();
        }
        List<BaseCustInfoForm> custList = new ArrayList<BaseCustInfoForm>();
        for(Integer id : idList) {
            // Ids the DAO does not know are skipped, so the stored list can be shorter than
            // idList; order follows idList.
            BaseCustInfoForm cust = memoryDao.getCustomer(id);
            //去除未获取到的
            if(cust != null) {
                custList.add(cust);
            }
        }
        memoryDao.setMonitorList(custList);
    }
    /**
     * 监控名单中客服的id，即 setCustIds 最后设置的客服
     */
    @Override
    public List<Integer> getSelectedMonitorIds() {
        List<Integer> idList = new ArrayList<Integer>();
        // Ids are read back from the DAO list stored by setCustIds, in that list's order; a null
        // list gives an empty result.
        List<BaseCustInfoForm> custList = memoryDao.getMonitorList();
        if(custList != null) {
            for(BaseCustInfoForm cust : custList) {
                idList.add(cust.getBaseCustomerId());
            }
        }
        return idList;
    }
    /**
     * 根据客服id 获取客服信息
     * @param custId
     * @return
     */
    @Override
    public BaseCustInfoForm getCustInfoById(Integer custId) {
        return memoryDao.getCustomer(custId);
    }
    
    @Override
    public List<PcCustomerInfo> getCustomerInfos() {
        return memoryDao.getPcCustomers();
    }

    @Override
    public PcCustomerInfo getCustomerInfo(Integer custId) {
        return memoryDao.getPcCustomer(custId);
    }

    /**
     *  设置所有同事信息
     * @param customerInfos
     */
    @Override
    public void setCustomerInfos(List<PcCustomerInfo> customerInfos) {
        if(monitorList != null) {
            monitorList.clear();
        }
        // monitorList is cleared first, so the next monitor read rebuilds with the new colleagues.
        memoryDao.setPcCustomers(customerInfos);
    }
    
    @Override
    public void clearState() {
	}

    @Override
    public List<Integer> getCustIdList() {
        return memoryDao.getDispatchIds();
    }

    /**
     * @param custIds { list<custid> }
     */
    @Override
    public void setBlockedCustIds(List<Integer> custIds) {
        memoryDao.saveDispatchIds(custIds);
    }


    @Override
    public List<Integer> collectTreeNodeIds(Map<Integer, ? extends DefaultMutableTreeNode> nodeMap) {
        // A null or empty nodeMap returns null rather than an empty list. Otherwise ids follow
        // monitorList order and are kept only where nodeMap has that id.
        if(nodeMap == null || nodeMap.size() < 1) {
            return null;
        }
        List<Integer> custIdList = new ArrayList<Integer>();
        try {
            if(monitorList != null && monitorList.size() > 0) {
                //遍历所有监控客服
                for(BaseCustInfoForm custInfo : monitorList) {
                    Integer custId = custInfo.getBaseCustomerId();
                    //监控的列表中有
                    if(nodeMap.containsKey(custId)) {
                        custIdList.add(custId);
                    }
                }
            }
        }catch (Exception e) {
            PrintInfoUtil.print("当前显示的排序 Ids ", e);
        }
        return custIdList;
    }

    /**
     * 按状态排序的监控客服列表
     * @return list
     */
    @Override
    public List<BaseCustInfoForm> getPendingCustInfos() {
        List<BaseCustInfoForm> waitingCustInfos = getWaitingCustInfos();
        if(waitingCustInfos == null) {
            return new ArrayList<BaseCustInfoForm>();
        }
        List<BaseCustInfoForm> nearList = new ArrayList<BaseCustInfoForm>();
        List<BaseCustInfoForm> validList = new ArrayList<BaseCustInfoForm>();
        List<BaseCustInfoForm> awayList = new ArrayList<BaseCustInfoForm>();
        List<BaseCustInfoForm> leaveList = new ArrayList<BaseCustInfoForm>();
        List<BaseCustInfoForm> resultList = new ArrayList<BaseCustInfoForm>();

        // Groups agents by base status in the order 1, 2, 3 and then every other value, keeping
        // list order within each group. Example: statuses [3, 1, 5, 1] come out as the two
        // status-1 agents, then the status-3 one, then the status-5 one.
        for(BaseCustInfoForm custInfo : waitingCustInfos) {
            if(custInfo == null){
                continue;
            }
            int custStatus = custInfo.getBaseStatus();

            switch(custStatus){
                case 1:
                    nearList.add(custInfo);
                    break;
                case 2:
                    validList.add(custInfo);
                    break;
                case 3:
                    awayList.add(custInfo);
                    break;
                default:
                    leaveList.add(custInfo);
            }
        }
        resultList.addAll(nearList);
        resultList.addAll(validList);
        resultList.addAll(awayList);
        resultList.addAll(leaveList);
        return resultList;
    }

    private List<BaseCustInfoForm> arrangeMonitorList(List<BaseCustInfoForm> allCustomers, List<Integer> hiddenIds) {
        List<BaseCustInfoForm> result = new ArrayList<BaseCustInfoForm>();

        try {
            // The lists from getCommandMap are freshly deserialized on each call, so the pruning
            // below changes only this copy, not the saved file.
            Map<String, List<Integer>> commandMap = getCommandMap(KS.MONITORNAME);
            // With no saved settings, or fewer than two entries, allCustomers is returned in its
            // given order with nothing hidden.
            if (commandMap == null || commandMap.size() <= 1) {
                //显示列表保留
                result.addAll(allCustomers);
                return result;
            }
            //手动排序列表
            List<Integer> manualSortedList = commandMap.get("sortList");
            // Ids of the current agents, without duplicates, in list order. The sort step consumes
            // them, so what is left afterwards are agents the saved order does not know.
            List<Integer> remainingIds = new ArrayList<Integer>();
            for (BaseCustInfoForm customer : allCustomers) {
                Integer customerId = customer.getBaseCustomerId();
                if (!remainingIds.contains(customerId)) {
                    remainingIds.add(customerId);
                }
            }
            //隐藏列表保留
            List<Integer> hiddenList = commandMap.get("noShowList");
            // Hidden ids of agents no longer present are dropped.
            if (hiddenList != null && hiddenList.size() > 0) {
                Iterator<Integer> iterator = hiddenList.iterator();
                while (iterator.hasNext()) {
                    Integer hiddenId = iterator.next();
                    if (!remainingIds.contains(hiddenId)) {
                        iterator.remove();
                    }
                }
            }
            //剩余排序列表保留
            if (manualSortedList != null && manualSortedList.size() > 0) {
                // Saved ids still present stay in place and are removed from remainingIds; saved
                // ids of departed agents are dropped.
                Iterator<Integer> iterator = manualSortedList.iterator();
                while (iterator.hasNext()) {
                    Integer manualId = iterator.next();
                    if (!remainingIds.remove(manualId)) {
                        iterator.remove();
                    }
                }
            }
            //剩下的插入排序列表
            if (remainingIds != null && remainingIds.size() > 0) {
                // New agents go after the saved order. Example: saved [5, 3, 9], current [3, 4,
                // 5], hidden [4, 8]. Hidden becomes [4], and the sort list becomes [5, 3] with 4
                // remaining, then [5, 3, 4]. Moving hidden to the end keeps [5, 3, 4], and
                // hiddenIds gets [4].
                manualSortedList.addAll(remainingIds);
            }
            if (manualSortedList != null && manualSortedList.size() > 0) {
                //去除隐藏列表
                if (monitorHiddenIds != null) {
                    // Clears the cached hidden ids, so isCompanyActive reloads them from file.
                    monitorHiddenIds.clear();
                }
                if (hiddenList != null) {
                    hiddenIds.addAll(hiddenList);
                    // Hidden ids are moved to the end of the order rather than removed, and are
                    // reported through hiddenIds.
                    manualSortedList.removeAll(hiddenList);
                    manualSortedList.addAll(hiddenList);
                }
                for (Integer sessionId : manualSortedList) {
                    // Each id resolves through the DAO's customers first and the PC customer list
                    // second; ids found in neither are left out.
                    BaseCustInfoForm customer = memoryDao.getCustomer(sessionId);
                    if (customer == null) {
                        PcCustomerInfo customerInfo = getCustomerInfo(sessionId);
                        if (customerInfo != null) {
                            customer = customerInfo;
                        }
                    }
                    if (customer != null) {
                        result.add(customer);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            PrintInfoUtil.print("取本地所用监控客服，设置显示用", e);
            return result;
        }
    }

    /**
     * 根据本地设置的监控客服信息取显示列表
     * @return
     */
    private List<BaseCustInfoForm> getMonitorSortedList(List<BaseCustInfoForm> mergeCustList) {
        // Returns the cached monitorList when it has entries; otherwise it builds and caches the
        // list. Exceptions are logged and give null, which getWaitingCustInfos turns into an empty
        // list.
        try {
            //本地没有存储设置信息
            if(monitorList == null || monitorList.size() < 1) {
                if(monitorList == null){
                    monitorList = new ArrayList<BaseCustInfoForm>();
                }

                Map<String, List<Integer>> commandMap = getCommandMap(KS.MONITORNAME);
                // Without saved settings, the PC customers matched by id are removed from the
                // merge list, and the full PC list is then appended, so they end up after the
                // other agents. removeAll compares with equals.
                if(commandMap == null || commandMap.size() <= 1) {
                    //显示列表保留
                    mergeCustList.removeAll(matchCustomers(mergeCustList, getCustomerInfos()));
                    monitorList.addAll(mergeCustList);
                    monitorList.addAll(getCustomerInfos());
                    return monitorList;
                }
                //手动排序列表
                List<Integer> sortList = commandMap.get("sortList");

                // Same pruning as arrangeMonitorList: saved ids still present keep their place,
                // departed ones go, and new ones are appended.
                List<Integer> tempIdList = new ArrayList<Integer>();
                for(BaseCustInfoForm cust : mergeCustList) {
                    tempIdList.add(cust.getBaseCustomerId());
                }
                //剩余排序列表保留
                if(sortList != null && sortList.size() > 0) {
                    Iterator<Integer> it = sortList.iterator();
                    while(it.hasNext()) {
                        Integer sortId = it.next();
                        if(!tempIdList.remove(sortId)) {
                            it.remove();
                        }
                    }
                }
                //剩下的插入排序列表
                if(tempIdList != null && tempIdList.size() > 0) {
                    sortList.addAll(tempIdList);
                }
                if(sortList != null && sortList.size() > 0) {
                    //去除隐藏列表
                    if(monitorHiddenIds != null) {
                        monitorHiddenIds.clear();
                    }
                    // Unlike arrangeMonitorList, this method removes hidden ids from the cached
                    // list entirely and marks the matching PC customers as not monitored.
                    List<Integer> noShowList = commandMap.get("noShowList");
                    
                    if(noShowList != null) {
                        for(Integer custId : noShowList) {
                            PcCustomerInfo cust = getCustomerInfo(custId);
                            if(cust != null){
                                cust.setIsMonitored(false);
                            }
                        }
                        sortList.removeAll(noShowList);
                    }
                    //清空当前显示
                    monitorList.clear();
                    for (Integer custId : sortList) {
                        // A DAO customer is used as is. One that is found only as a PC customer is
                        // marked as monitored before being added.
                        BaseCustInfoForm cust = memoryDao.getCustomer(custId);
                        if(cust == null){
                            cust = getCustomerInfo(custId);
                            ((PcCustomerInfo)cust).setIsMonitored(true);
                        }
                        if(cust != null){
                            monitorList.add(cust);
                        }
                    }
                }
            }
            // The list built here stays cached until setCustIds, setCustomerInfos, addCommandEntry
            // or getInstanceReset clears it.
            return monitorList;
        }catch (Exception e) {
            PrintInfoUtil.print("判断本地设置设置的显示", e);
        }
        return null;
    }
    private ArrayList<BaseCustInfoForm> matchCustomers(List<BaseCustInfoForm> list1, List<PcCustomerInfo> customerInfos) {
        // For each entry of list1, the first PC customer with the same id is collected. The result
        // holds the PC customer objects, not list1's.
        ArrayList<BaseCustInfoForm> commonElements = new ArrayList<>();
        if(list1.size()>0&&customerInfos.size()>0) {
            for (BaseCustInfoForm customer1 : list1) {
                for (BaseCustInfoForm customer2 : customerInfos) {
                    if (NumberUtils.isEqualsInt(customer1.getBaseCustomerId(), customer2.getBaseCustomerId())) {
                        commonElements.add(customer2);
                        break;
                    }
                }
            }
        }
        return commonElements;
    }

    /**
     * 保存监控设置到本地文件
     * @param commandMap
     * @param fileName
     * @param command
     */
    @Override
    public void addCommandEntry(Map<String, List<Integer>> commandMap, String fileName, KsCommCommand command) {
        // Runs on an Eclipse Job, so the method returns before the file is written; callers learn
        // the outcome through command.
        new Job("saveFileData") {
            @Override
            protected IStatus run(IProgressMonitor arg0) {
                try {
                    // Clearing monitorList makes the next monitor read rebuild with the settings
                    // being saved.
                    if(monitorList != null) {
                        monitorList.clear();
                    }
                    // If there is no current agent this throws; the catch logs it and hands it
                    // to the callback's doException.
                    BaseCustInfoForm currentCust = getCustInfo();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(FileUtil.getConfigPath());
                    // The path is the config path, the company id, then the customer id plus 1100,
                    // then the file name. Example: company 12, customer 34 and name N give
                    // <config>/12/1134_N. getCommandMap builds the same path, so both must change
                    // together.
                    buffer.append("/").append(currentCust.getBaseCompId()).append("/").append(currentCust.getBaseCustomerId() + 1100);
                    buffer.append("_").append(fileName);
                    String fName = buffer.toString();
                    File fFile = new File(fName);
                    // An existing file is deleted and recreated. For a new file only the parent
                    // directories are created here, and FileOutputStream creates the file.
                    if(fFile.exists()) {
                        fFile.delete();
                        fFile.createNewFile();
                    }else {
                        fFile.getParentFile().mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(fName);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    // With a null map only the stream header is written, and getCommandMap then
                    // hits EOFException and returns null.
                    if(commandMap != null) {
                        oos.writeObject(commandMap);
                    }
                    if(fos != null) {
                        fos.close();
                    }
                    if(oos != null) {
                        oos.close();
                    }
                    if(command != null) {
                        // The callback runs on the SWT UI thread through asyncExec:
                        // doCallback(null) on success, doException with the error on failure.
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if(command != null) {
                                    command.doCallback(null);
                                }
                            }
                        });
                    }
                }catch(final Exception e) {
                    PrintInfoUtil.print("保存监控客服信息", e);
                    if(command != null) {
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                command.doException(e);
                            }
                        });
                    }
                }
                // The job reports OK whether or not saving succeeded; failures reach only the
                // callback and the log.
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /**
     * 读取本地保存的监控设置
     * @return
     */
    @Override
    public Map<String, List<Integer>> getCommandMap(String fileName) {
        Map<String, List<Integer>> commandMap = null;
        // A missing current agent throws before the try block, out of this method; the callers in
        // this class catch it.
        BaseCustInfoForm currentCust = getCustInfo();
        StringBuffer buffer = new StringBuffer();
        buffer.append(FileUtil.getConfigPath());
        buffer.append("/").append(currentCust.getBaseCompId()).append("/").append(currentCust.getBaseCustomerId() + 1100);
        buffer.append("_").append(fileName);
        String fName = buffer.toString();

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // FileUtil.createFile is called on the path first. An empty file makes
            // ObjectInputStream throw EOFException while reading its header; that exception is
            // swallowed, so the result is null.
            FileUtil.createFile(fName);
            fis = new FileInputStream(fName);
            ois = new ObjectInputStream(fis);
            // Unchecked cast of whatever was serialized. A non-map object fails here and goes to
            // the general catch.
            commandMap = (Map<String, List<Integer>>)ois.readObject();
        }catch(EOFException eofe) {
        } catch (Exception e) {
            // Any other failure closes the streams, deletes the file, logs the error and returns
            // null.
            try {
                if(fis != null) {
                    fis.close();
                    fis = null;
                }
                if (ois != null) {
                    ois.close();
                    ois = null;
                }
            } catch (IOException e2) {
            }
            File file=new File(fName);
            if(file.exists()) {
                file.delete();
            }
            PrintInfoUtil.print("获得地址信息" ,e);
        } finally {
            try {
                if(fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e2) {
            }
        }
        return commandMap;
    }

    /**
     * 通用语分类
     */
    @Override
    public void setCommonLangTypes(List<CcCommonLangTypeForm> typeForms) {
        memoryDao.setCcCommonLangTypeForms(typeForms);
    }

    /**
     * 通用语分类
     */
    @Override
    public List<CcCommonLangTypeForm> getCommonLangTypes() {
        return memoryDao.getCcCommonLangTypeForms();
    }

    /**
     * 查询通用语分类
     */
    @Override
    public List<CcCommonLangTypeForm> queryCommonLangTypes(Integer ownerId, Integer compId, String langKey) {
        List<CcCommonLangTypeForm> resultList = new ArrayList<CcCommonLangTypeForm>();
        List<CcCommonLangTypeForm> typeForms = getCommonLangTypes();
        if(typeForms == null) {
            return resultList;
        }
        // With no key, owner types (belongType 1, compCsId equal to ownerId) come first, then
        // company types (belongType 0, compCsId equal to compId).
        if(KSUtil.isEmpty(langKey)) {
            List<CcCommonLangTypeForm> ownerForms = new ArrayList<CcCommonLangTypeForm>();
            List<CcCommonLangTypeForm> companyForms = new ArrayList<CcCommonLangTypeForm>();
            for(CcCommonLangTypeForm typeForm : typeForms) {
                if(typeForm == null) {
                    continue;
                }
                if((NumberUtils.isEqualsInt(1, typeForm.getBelongType()) && NumberUtils.isEqualsInt(ownerId, typeForm.getCompCsId()))) {
                    ownerForms.add(typeForm);
                    continue;
                }
                if((NumberUtils.isEqualsInt(0, typeForm.getBelongType()) && NumberUtils.isEqualsInt(compId, typeForm.getCompCsId()))) {
                    companyForms.add(typeForm);
                    continue;
                }
            }
            resultList.addAll(ownerForms);
            resultList.addAll(companyForms);
        }else {
            // A key containing "C" selects owner types only. Any other key has its "P" characters
            // removed and is parsed as the company id, e.g. "P15" gives 15.
            if(langKey.indexOf("C") != -1) {
                for(CcCommonLangTypeForm typeForm : typeForms) {
                    if(typeForm == null) {
                        continue;
                    }
                    if((NumberUtils.isEqualsInt(1, typeForm.getBelongType()) && NumberUtils.isEqualsInt(ownerId, typeForm.getCompCsId()))) {
                        resultList.add(typeForm);
                        continue;
                    }
                }
            }else {
                Integer typeCompId = KSUtil.getInteger(langKey.replace("P", ""));
                for(CcCommonLangTypeForm typeForm : typeForms) {
                    if(typeForm == null) {
                        continue;
                    }
                    if((NumberUtils.isEqualsInt(0, typeForm.getBelongType()) && NumberUtils.isEqualsInt(typeCompId, typeForm.getCompCsId()))) {
                        resultList.add(typeForm);
                        continue;
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 机器人 知识库列表
     */
    @Override
    public List<CcRobotKnowTypeForm> getRobotKnowTypes() {
        return memoryDao.getCcRobotKnowTypeForms();
    }

    /**
     * 机器人 知识库列表
     */
    @Override
    public void setRobotKnowTypes(List<CcRobotKnowTypeForm> knowTypes) {
        memoryDao.setCcRobotKnowTypeForms(knowTypes);
    }
    
    /**
     * 取得自动欢迎语
     * @param welcome 语言类型
     * @param close
     * @param lang 终端类型
     * @param keyword
     * @return [0]=欢迎语, [1]转接开关服务
     */
    @Override
    public String[] parseVisitorKey(String welcome, boolean close, String lang, String keyword){
        // welcome is matched against each auto response's language type, and null gives null.
        // Every matching form contributes its texts, each followed by "§".
        if(welcome == null){
            return null;
        }
        boolean enabled = false;
        StringBuffer autoWelcome = new StringBuffer();
        List<PcAutoResponseForm> autoResponses = memoryDao.getPcAutoResponseForms();
        if(autoResponses != null) {
            for(PcAutoResponseForm pcform : autoResponses) {
                if(pcform == null || !pcform.getLanguageType().equals(welcome)){
                    continue;
                }
                // lang "tt_mb" reads the phone-prefixed fields; any other value reads the plain
                // ones.
                if("tt_mb".equals(lang)) {
                    Boolean phoneEnabled = pcform.getPhoneEnabled();
                    if(KSUtil.isTrue(phoneEnabled)) {
                        String keywordContent = pcform.getKeywordContent();
                        if( KSUtil.isNotEmpty(keyword) && KSUtil.isNotEmpty(keywordContent)) {
                            // The pattern's character classes match either ASCII or full-width
                            // braces around keyword, and also "|", since it sits inside each
                            // class. Matcher.quoteReplacement keeps dollar signs and backslashes
                            // in the keyword literal. Example: "Hi {keyword}" with keyword "shoes"
                            // gives "Hi shoes§".
                            autoWelcome.append(keywordContent.replaceAll("[{|｛]keyword[｝|}]", Matcher.quoteReplacement(keyword))).append("§");
                        }else {
                            autoWelcome.append(KSUtil.getString(pcform.getPhoneAutoWelcome())).append("§");
                        }
                        // The transfer flag comes from the last enabled matching form, because
                        // each one overwrites enabled.
                        Boolean phoneTransferEnabled = pcform.getPhoneTransferEnabled();
                        enabled = NumberUtils.object2boolean(phoneTransferEnabled);
                    }
                }else {
                    Boolean enable = pcform.getEnabled();
                    if(KSUtil.isTrue(enable)) {
                        String keywordContent = pcform.getKeywordContent();
                        if( KSUtil.isNotEmpty(keyword) && KSUtil.isNotEmpty(keywordContent)) {
                            autoWelcome.append(keywordContent.replaceAll("[{|｛]keyword[｝|}]", Matcher.quoteReplacement(keyword))).append("§");
                        }else {
                            autoWelcome.append(KSUtil.getString(pcform.getAutoWelcome())).append("§");
                        }
                        Boolean transfer = pcform.getTransferEnabled();
                        enabled = NumberUtils.object2boolean(transfer);
                    }
                }
                if("tt_mb".equals(lang)) {
                    // The second welcome is added only when close is false and its own switch is
                    // on. Example: first text "Hi" and second "Bye" with close false give
                    // "Hi§Bye§".
                    if(!close) {
                        Boolean phoneEnabled2 = pcform.getPhoneEnabled2();
                        if(KSUtil.isTrue(phoneEnabled2)) {
                            autoWelcome.append(KSUtil.getString(pcform.getPhoneAutoWelcome2())).append("§");
                        }
                    }
                }else {
                    if(!close) {
                        Boolean enabled2 = pcform.getEnabled2();
                        if(KSUtil.isTrue(enabled2)) {
                            autoWelcome.append(KSUtil.getString(pcform.getAutoWelcome2())).append("§");
                        }
                    }
                }
            }
        }
        // Index 1 is "true" or "false". When no matching form is enabled, the result is ["",
        // "false"].
        return new String[]{autoWelcome.toString(), String.valueOf(enabled)};
    }

    /**
     * 设置访客的消息数
     * @param recId
     * @param custId
     * @param statuType 1=新分配, 5和2=新消息, 3和2且为本人时=正在与我对话
     */
    @Override
    public synchronized void setCustStatus(Long recId, Integer custId, Integer statuType) {
        // Synchronized with the other counter writers. Index 0 counts statuses 5 and 2, index 1
        // counts status 1, and index 2 counts statuses 3 and 2 when custId is the logged-in agent.
        if(recId == null || statuType == null) {
            return;
        }
        try {
            // When statuType is 2 or 3, a null current agent throws at the id comparison and is
            // logged. For an existing entry, the index 0 increment has already happened by then.
            BaseCustInfoForm me = getCustInfo();
            Integer maybeCustId = null;
            BaseCustInfoForm currentCustInfo = getCurrentCustInfo();
            if(currentCustInfo != null) {
                maybeCustId = currentCustInfo.getBaseCustomerId();
            }
            Integer[] msgCount = visitorMsgCounts.get(recId);
            //第一次设置
            if(msgCount == null) {
                // The first update for a recId starts from {0, 0, 0}. Example: statuType 2 with
                // custId equal to the logged-in agent gives {1, 0, 1}; a later statuType 1 makes
                // it {1, 1, 1}.
                msgCount = new Integer[]{0, 0, 0};
                if(1 == statuType) {
                    msgCount[1] = msgCount[1]+1;
                }else if(5 == statuType) {
                    msgCount[0] = msgCount[0]+1;
                } else if(2 == statuType){
                    msgCount[0] = msgCount[0]+1;
                }
                if((3 == statuType || 2 == statuType) && NumberUtils.isEqualsInt(me.getBaseCustomerId(), custId)) {
                    msgCount[2] = msgCount[2]+1;
                }

                visitorMsgCounts.put(recId, msgCount);
            }else {
                // Existing arrays are changed in place, so anyone holding the array from
                // getCustStats sees the change.
                if(1 == statuType) {
                    msgCount[1] = msgCount[1]+1;
                }else if(5 == statuType) {
                    msgCount[0] = msgCount[0]+1;
                } else if(2 == statuType){
                    msgCount[0] = msgCount[0]+1;
                }
                if((3 == statuType || 2 == statuType)&& NumberUtils.isEqualsInt(me.getBaseCustomerId(), custId)) {
                    msgCount[2] = msgCount[2]+1;
                }

                visitorMsgCounts.put(recId, msgCount);
            }
        }catch(Exception e) {
            PrintInfoUtil.print("设置客服访客消息数", e);
        }
    }
    
    /**
     * 更新访客消息数
     * @param aEmCountMap
     */
    @Override
	public synchronized void setCustStatsMap(Map<Long,Integer[]> aEmCountMap) {
    	if(aEmCountMap == null || aEmCountMap.size() < 1){
            return;
        }
        try {
        	Set<Map.Entry<Long, Integer[]>> entrySet = aEmCountMap.entrySet();
        	for (Map.Entry<Long, Integer[]> entry : entrySet) {
        		// Each entry replaces the whole array for its recId; recIds not in the argument
        		// keep their counts.
        		visitorMsgCounts.put(entry.getKey(), entry.getValue());
			}
        }catch(Exception e) {
            PrintInfoUtil.print("访客消息数据更新", e);
        }
	}
    
    /**
     * 替换全部访客消息数
     * @param aEmCountMap
     */
    @Override
	public void setAllCustFlags(Map<Long,Integer[]> aEmCountMap) {
    	// Null or empty input leaves the current counts untouched rather than clearing them. The
    	// method is not synchronized, so between clear and putAll a reader can see no counts.
    	if(aEmCountMap == null || aEmCountMap.size() < 1){
            return;
        }
    	if(visitorMsgCounts != null) {
    		visitorMsgCounts.clear();
		}
    	visitorMsgCounts.putAll(aEmCountMap);
	}

    /**
     * 调整访客的新消息数，首次调整前备份原值
     * @param recId
     * @param level
     */
    @Override
    public synchronized void setCustLevel(Long recId, int level) {
        if (visitorMsgCounts == null) {
            return;
        }
        Integer[] msgCount = visitorMsgCounts.get(recId);
        // The first adjustment of a recId that has counts stores a copy of its array as the
        // backup; later calls keep that first copy.
        if(!backupMsgCounts.containsKey(recId) && msgCount != null) {
            Integer[] oldMsgCount = {0, 0, 0};
            for (int i = 0; i < msgCount.length; i++) {
                oldMsgCount[i] = msgCount[i];
            }
            this.backupMsgCounts.put(recId, oldMsgCount);
        }
        if(msgCount != null) {
            Integer unread = msgCount[0];
            // level is added only while unread is above zero, and it may be negative. Example:
            // unread 3 with level -1 gives 2; unread 0 stays 0.
            if(unread > 0) {
                msgCount[0] = unread + level;
                visitorMsgCounts.put(recId, msgCount);
            }
        }
    }
    /**
     * 取得访客消息数，无新消息时取备份值
     * @param recId
     * @return
     */
    @Override
    public Integer[] getCustSummary(Long recId) {
        Integer[] msgCount = {0, 0, 0};
        try {
            if(recId == null) {
                return msgCount;
            }
            Integer[] currentCount = getCustStats(recId);
            // Current counts win while unread is at least 1; otherwise the backup from
            // setCustLevel is used, otherwise {0, 0, 0}. The array returned is the stored one, not
            // a copy.
            if(currentCount != null && KSUtil.getInt(currentCount[0]) >= 1) {
                msgCount = currentCount;
            } else {
                Integer[] tempCount = this.backupMsgCounts.get(recId);
                if(tempCount != null){
                    msgCount = tempCount;
                }
            }
        }catch(Throwable e) {
            PrintInfoUtil.print("取得客服访客消息数", e);
        }
        return msgCount;
    }
    /**  设置客服访客消息数 */
    @Override
    public synchronized void setCustFlags(Long recId, Integer[] msgCount) {
        // Stores the caller's array itself, so later in-place updates by setCustStatus change that
        // same array.
        if (recId == null || msgCount == null) {
            return;
        }
        visitorMsgCounts.put(recId, msgCount);
    }

    /**
     * 根据recId获取消息数
     * @param recId
     * @return
     */
    @Override
    public Integer[] getCustFlags(Long recId) {
        Integer[] msgCount = getCustStats(recId);
        // Unlike getCustStats, this method never returns null: a missing entry becomes a new {0,
        // 0, 0}.
        if (msgCount == null) return new Integer[] {0, 0, 0};
        return msgCount;
    }

    @Override
    public Integer[] getCustStats(Long recId) {
        Integer[] msgCount = null;
        try {
            // A null recId gives {0, 0, 0}, but a recId with no entry gives null.
            if (recId == null) {
                return new Integer[]{0, 0, 0};
            }
            msgCount = visitorMsgCounts.get(recId);
        } catch (Throwable e) {
            PrintInfoUtil.print("取得客服访客消息数", e);
        }
        return msgCount;
    }
    /**
     * 移除访客的消息数
     * @param recId
     * @return Integer[]
     */
    @Override
    public Integer[] removeMsgCounts(Long recId) {
        Integer[] msgCount = null;
        try {
            if(recId == null) {
                return null;
            }
            // Returns the removed array, or null when there was none; saveVisitorInfo uses it to
            // move counts to a new recId.
            msgCount = visitorMsgCounts.remove(recId);
        }catch(Exception e) {
            PrintInfoUtil.print("删除客服访客消息数", e);
        }
        return msgCount;
    }

    /**
     * 判断是否负责该公众号
     * @param accountId 公众号id
     */
    @Override
    public boolean hasCust(Long accountId) {
        try {
            // A null accountId, or no account list in the DAO, counts as responsible. A list
            // without the id, or an exception, gives false.
            if(accountId == null) {
                return true;
            }
            List<Long> subAccountIds = memoryDao.getWxAccounts();
            if(subAccountIds != null) {
                for(Long subAccountId : subAccountIds) {
                    if(NumberUtils.isEqualsLong(subAccountId, accountId)) {
                        return true;
                    }
                }
            }else {
                return true;
            }
        }catch (Exception e) {
            PrintInfoUtil.print("是否负责公众号", e);
        }
        return false;
    }
    @Override
    public String getCustNameByKey(String key) {
        // Reuses the DAO's suffix builder with key in the IP position and the fixed visitor id
        // "test1".
        return memoryDao.makeVisitorSuffix(key, "test1");
    }
    @Override
    public void removeCust(Long recId) {
        if(recId == null) {
            return;
        }
        // Goes through getVisitorInfoOrQuery, so a recId missing from memory starts the background
        // re-query and nothing is cached. A found visitor gets previous-dialog info {-1, null}.
        TdVisitorInfoForm customer = getVisitorInfoOrQuery(recId);
        if(customer == null){
            return;
        }
        //将上一会话信息存入缓存
        Object[] preDiaInfo = new Object[]{-1L, null};
        memoryDao.cachePreDiaInfo(customer.getVisitorId(), preDiaInfo);
    }

    @Override
    public boolean isRegistered(String accessId) {
        return memoryDao.isInCustomerGroup(accessId);
    }
    /**
     * 设置访客Id
     */
    @Override
    public void setVisitorIds(Set<Long> recIds) {
        memoryDao.addRecIds(recIds);
    }
    /**
     * 获取访客Id
     */
    @Override
    public Set<Long> getVisitorIds() {
        return memoryDao.getRecIds();
    }
    /**
     * 设置最新的邀请配置数
     * @param inviteLimitForm
     */
    @Override
    public void setInviteLimit(KSInviteLimitForm inviteLimitForm) {
        this.inviteLimitForm=inviteLimitForm;
    }
    /**
     * 获取最新的邀请配置数
     * @return
     */
    @Override
    public KSInviteLimitForm getInviteLimit() {
        return inviteLimitForm;
    }
    
    /**
     * 设置最后一个关闭访客的recId
     * @param lastRecId
     */
    @Override
	public void setLastRecId(Long lastRecId) {
    	this.lastRecId=lastRecId;
	}
    /**
     *  获取最后一个关闭的recId
     * @return
     */
    @Override
    public Long getLastRecId() {
        return lastRecId;
    }
    /**
     * 设置所有sdk 访客信息
     * @param list 访客信息列表
     */
    @Override
    public void setSdkVisitorInfos(List<SdkTdVisitorInfoForm> list){
        // The list is emptied even when list is null, so a null argument clears all SDK visitors.
        if(sdkVisitors != null) {
            sdkVisitors.clear();
        }
        if(sdkVisitors == null) {
            sdkVisitors = new CopyOnWriteArrayList<SdkTdVisitorInfoForm>();
        }
        if(list != null) {
            // Names are masked in place on the caller's forms, which are then added in the given
            // order.
            for(SdkTdVisitorInfoForm sdkTdVisitorInfoForm : list) {
                String visitorName = sdkTdVisitorInfoForm.getBaseVisitorName();
                sdkTdVisitorInfoForm.setBaseVisitorName(getKeyLabel(visitorName));
            }
            sdkVisitors.addAll(list);
        }
    }
    /**
     * 获取所有sdk 访客信息
     * @return list Sdk信息
     */
    @Override
    public List<SdkTdVisitorInfoForm> getSdkVisitorInfos(){
        return sdkVisitors;
    }
    /**
     * 设置sdk 访客信息，同一访客替换旧记录
     * @param sdkVisitor 封装该访客相关信息
     */
    @Override
    public void saveSdkVisitorInfo(SdkTdVisitorInfoForm sdkVisitor){
        try {
            if(sdkVisitor == null) {
                return;
            }
            if(sdkVisitors == null) {
                sdkVisitors = new CopyOnWriteArrayList<SdkTdVisitorInfoForm>();
            }
            String visitorId = sdkVisitor.getBaseVisitorId();
            // Removes only the first form with the same visitor id, and a null visitorId removes
            // none. Removing during the for-each works because the copy-on-write iterator walks a
            // snapshot.
            for(SdkTdVisitorInfoForm visitor : sdkVisitors) {
                String tempId = visitor.getBaseVisitorId();
                if(visitorId != null && visitorId.equals(tempId)) {
                    sdkVisitors.remove(visitor);
                    break;
                }
            }
            //获取访客名称
            String visitorName = sdkVisitor.getBaseVisitorName();
            // The name is masked, and the form then goes to index 0, so the newest visitor comes
            // first.
            sdkVisitor.setBaseVisitorName(getKeyLabel(visitorName));

            //最后一条排列到最前面
            sdkVisitors.add(0, sdkVisitor);
        }catch (Exception e) {
            PrintInfoUtil.print("设置sdk 访客 ",e);
        }
    }

    /**
     * 取得sdk访客
     * @param key 访客Id
     * @return sdkVisitor form
     */
    @Override
    public SdkTdVisitorInfoForm getSdkVisitorInfoByKey(String key){
        // Linear scan by base visitor id; the first match wins.
        if(key == null || sdkVisitors == null) {
            return null;
        }
        for(SdkTdVisitorInfoForm visitor : sdkVisitors) {
            String visitorId = visitor.getBaseVisitorId();
            if(key != null && key.equals(visitorId)) {
                return visitor;
            }
        }
        return null;
    }

    /**
     * 取sdk访客信息
     * @param recId 唯一识别Id
     * @return sdkVisitor form
     */
    @Override
    public SdkTdVisitorInfoForm getSdkVisitorInfo(Long recId) {
        // Linear scan by base recId; a null recId or no visitors gives null.
        if(recId == null || sdkVisitors == null || sdkVisitors.size() < 1){
            return null;
        }
        for(SdkTdVisitorInfoForm visitor : sdkVisitors) {
            Long tempId = visitor.getBaseRecId();
            if(recId != null && NumberUtils.isEqualsLong(recId, tempId)) {
                return visitor;
            }
        }
        return null;
    }

    /**
     * 删除sdk 访客信息
     * @param recId 唯一识别Id
     */
    @Override
    public void deleteVisitorInfo(Long recId) {
        // Removes only the first form with this recId.
        if(recId == null || sdkVisitors == null || sdkVisitors.size() < 1){
            return;
        }
        for(SdkTdVisitorInfoForm visitor : sdkVisitors) {
            Long tempId = visitor.getBaseRecId();
            if(recId != null && NumberUtils.isEqualsLong(recId, tempId)) {
                sdkVisitors.remove(visitor);
                break;
            }
        }
    }

    /**
     * 获取sdk 配置信息
     * @param appId 唯一识别
     * @return SdkAppCfgForm
     */
    @Override
    public SdkAppCfgForm getSdkAppCfg(String appId) {
        // A null map or null appId gives null; otherwise the result is the config that
        // setCsLoginForm2 stored under that appId.
        try {
            if(sdkAppCfgs == null) {
                return null;
            }
            if(appId == null) {
                return null;
            }
            return sdkAppCfgs.get(appId);
        }catch (Exception e) {
            PrintInfoUtil.print("取得sdk 配制信息", e);
        }
        return null;
    }

    /**
     * 获取WEB版企业站点
     * @return
     */
    @Override
    public McCompanySiteInfoForm getCurrentCompanySite() {
        // Uses the first site in the DAO list; null or empty gives null.
        try {
        	List<McCompanySiteInfoForm> companySites = getCompanySites();
            if(companySites == null || companySites.size() <= 0) {
                return null;
            }
            return companySites.get(0);
        }catch (Exception e) {
            PrintInfoUtil.print("取得 web 版公司站点信息", e);
        }
        return null;
    }

    @Override
    public Integer getCompanyId() {
        try {
        	List<McCompanySiteInfoForm> companySites = getCompanySites();
            if(companySites == null || companySites.size() <= 0) {
                return null;
            }
            // The value returned is the first site's siteId.
            return companySites.get(0).getSiteId();
        }catch (Exception e) {
            PrintInfoUtil.print("取得 web 版公司站点ID", e);
        }
        return null;
    }

    /**
     * @param recId
     * @return
     */
    @Override
    public BaseVisitorInfoForm findBaseVisitorInfo(Long recId) {
        // Passes updateDb true, so a miss in the online store starts the background re-query.
        return getBaseVisitorInfo(recId, true);
    }

    /**
     * 获取该访客id相对应的信息：sdk访客，微信访客，在线访客，最近联系人访客
     * @param recId 唯一识别Id
     * @return BaseVisitorInfoForm
     */
    @Override
    public BaseVisitorInfoForm getBaseVisitorInfo(Long recId, boolean updateDb) {
        try {
            if(recId == null) {
                return null;
            }
            // Lookup order is SDK visitors, micro database, online memory store, then recent
            // contacts, and the first non-null wins. updateDb is passed as isRemoved, so when it
            // is true a miss in memory queues the re-query even if recent contacts then answer.
            BaseVisitorInfoForm baseInfo = getSdkVisitorInfo(recId); //查询sdk的访客
            if(baseInfo == null){
                baseInfo = LocalDBMicroImpl.getInstance().findVisitorByRecId(recId); //查询微信的公众号访客
            }
            if(baseInfo == null){
                baseInfo = getVisitorInfoOrCreate(recId, updateDb); //查询在线访客
            }
            if(baseInfo == null){
                baseInfo = getRecentContactVisitor(recId); //查询最近联系人访客
            }
            return baseInfo;
        }catch (Exception e) {
            PrintInfoUtil.print("获取临时 sdk 和 在线 访客信息", e);
        }
        return null;
    }

    /**
     * sdk版列表
     * @return
     */
    @Override
    public Map<Long, SdkTdVisitorInfoForm> getSdkVisitorInfoMap(){
        Map<Long, SdkTdVisitorInfoForm> map = new HashMap<Long, SdkTdVisitorInfoForm>();
        if(sdkVisitors == null) {
            return map;
        }
        // recIds are the keys. Null forms and null recIds are skipped, and later duplicates win.
        for(SdkTdVisitorInfoForm form : sdkVisitors) {
            if(form == null || form.getBaseRecId() == null) {
                continue;
            }
            map.put(form.getBaseRecId(), form);
        }
        return map;
    }

    @Override
    public void setCompanyId(Integer baseCustomerId) {
        try {
            // Acts only when the value is 4, handing it to the DAO's setAllCustStatus. A null
            // argument throws here and is logged.
            if(baseCustomerId.intValue() == 4){
                memoryDao.setAllCustStatus(baseCustomerId);
            }
        }catch (Exception e){
            PrintInfoUtil.print("修改同事状态",e);
        }
    }

    @Override
    public void setOnlineFlag(Boolean ifWorkBench) {
        this.onlineFlag = ifWorkBench;
    }

    @Override
    public Boolean getOnlineFlag() {
        return onlineFlag;
    }

    @Override
    public List<String> getLabels() {
        return labels;
    }
    @Override
    public void setLabels(List<String> list) {
        this.labels=list;
    }
    @Override
    public List<String> getTags() {
        return tags;
    }
    @Override
    public void setTags(List<String> list) {
        this.tags = list;
    }
    @Override
    public Boolean getAutoReplyFlag() {
        return autoReplyFlag;
    }
    @Override
    public void setAutoReplyFlag(Boolean enableFlag) {
        this.autoReplyFlag=enableFlag;
    }
    @Override
    public Boolean getEnabledFlag() {
        return enabledFlag;
    }
    @Override
    public void setEnabledFlag(Boolean enableFlag) {
        this.enabledFlag = enableFlag;
    }
    
    @Override
    public String getAgentName() {
		return this.agentName;
	}
    @Override
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
    
    @Override
    public Boolean getVisibleFlag() {
        return visibleFlag;
    }
    @Override
    public void setVisibleFlag(Boolean enableFlag) {
        this.visibleFlag = enableFlag;
    }

    @Override
    public List<KSRecomForm> getRecommendForms() {
        return recomList;
    }

    @Override
    public void setRecommendSensitiveWords(List<OcRecommendSensitiveWordsForm> list) {
        // Null input is ignored. Words are appended to recomList without clearing it, so calling
        // twice with the same list stores each word twice.
        if(list == null) return;
        try {
            if(recomList == null) {
                recomList = new ArrayList<>();
            }
            for(OcRecommendSensitiveWordsForm rcForm : list) {
                // Each group's words are split on "|", giving one KSRecomForm per word with the
                // group's id; e.g. "a|b" with id 9 gives two forms, both with id 9. A null word
                // string throws and is logged, and the remaining groups are skipped.
                String[] recommendWords = rcForm.getRecommendSWWords().split("\\|");
                if(recommendWords.length > 0) {
                    for(String word : recommendWords) {
                        KSRecomForm form = new KSRecomForm();
                        form.setWord(word);
                        form.setId(rcForm.getId());
                        recomList.add(form);
                    }
                }
            }
        }catch (Exception e) {
            PrintInfoUtil.print("设置内存显示的内容", e);
        }
    }

    @Override
    public void setSensitiveWords(List<OcSensitiveWordsForm> list) {
        // The map is rebuilt from scratch. A null or empty list leaves it empty, and
        // matchSensitiveWord then returns the default form.
        sensitiveWordsMap.clear();
        if(list != null && list.size() > 0) {
            for (OcSensitiveWordsForm form : list) {
                try {
                    List<String> shieldWords = KSUtil.string2ListString(form.getShieldSWWords(), "\\|");
                    if(shieldWords != null) {
                        // Longer words are sorted first, e.g. "abcd" before "ab". The sort is
                        // stable, so words of equal length keep their order.
                        Collections.sort(shieldWords, new Comparator<String>() {
                            @Override
                            public int compare(String s0, String s1) {
                                int length0=s0.length();
                                int length1=s1.length();
                                return length1 - length0;
                            }
                        });
                    }
                    form.setShieldSWords(shieldWords);
                    List<String> attentionWords = KSUtil.string2ListString(form.getAttentionSWWords(), "\\|");
                    if(attentionWords != null) {
                        Collections.sort(attentionWords, new Comparator<String>() {
                            @Override
                            public int compare(String s0, String s1) {
                                int length0=s0.length();
                                int length1=s1.length();
                                return length1 - length0;
                            }
                        });
                    }
                    form.setAttentionWords(attentionWords);
                }catch (Exception e) {}

                // A parse error is ignored and the form is still stored. Forms with the same
                // channel and data id overwrite earlier ones.
                sensitiveWordsMap.put(form.getChannelType() + "_" + form.getDataId(), form);
            }
        }
    }

    @Override
    public OcSensitiveWordsForm matchSensitiveWord(BaseVisitorInfoForm visitory, int type) {
        // Channel code and key come from the visitor type. Web visitors use their site id and SDK
        // visitors their appId. WeChat forms use their account id, with the channel code from
        // KSMicroCtrl, or the WX code when that gives null. Any other type keeps channel 0 and an
        // empty key.
        String key = "";
        int channelType = 0;
        try {
            if(visitory instanceof TdVisitorInfoForm) {
                channelType = OcConstant.ChannelTypeEnum.N6_CHANNEL_PC.getCode();
                TdVisitorInfoForm temp = (TdVisitorInfoForm) visitory;
                key = KSUtil.getString(temp.getSiteId());
            }else if(visitory instanceof SdkTdVisitorInfoForm) {
                channelType = OcConstant.ChannelTypeEnum.N6_CHANNEL_SDK.getCode();
                SdkTdVisitorInfoForm temp = (SdkTdVisitorInfoForm) visitory;
                key = temp.getAppId();
            }else if(visitory instanceof WxVisitorDialogForm) {
                WxVisitorDialogForm temp = (WxVisitorDialogForm) visitory;
                Integer code = KSMicroCtrl.getInstance().toChannelCode(temp);
                channelType = code == null ? OcConstant.ChannelTypeEnum.N6_CHANNEL_WX.getCode() : code;

                key = KSUtil.getString(temp.getAccountId());
            }
            if(sensitiveWordsMap == null || sensitiveWordsMap.size() <= 0) {
                return getSensitiveWord();
            }
            // Example: a web visitor on site 12 looks up "<PC code>_12".
            OcSensitiveWordsForm result = sensitiveWordsMap.get(channelType + "_" + key);
            if(result == null) {
                return getSensitiveWord();
            }
            // A type equal to the UNKNOWN code checks the attention switch, and any other type
            // checks the shield switch. A switch that is off falls back to the default form.
            if(OcConstant.ChannelTypeEnum.UNKNOWN.getCode() == type) {
                if(KSUtil.getBoolean(result.getAttentionSWEnable())) {
                    return result;
                }
                return getSensitiveWord();
            }else {
                if(KSUtil.getBoolean(result.getShieldSWEnable())) {
                    return result;
                }
                return getSensitiveWord();
            }
        }catch (Exception e) {
            PrintInfoUtil.print("获取敏感词", e);
        }
        return getSensitiveWord();
    }

    @Override
    public void addSensitiveWord(OcSensitiveWordsForm sensitiveWords) {
        defaultSensitiveWords = sensitiveWords;
    }

    @Override
    public OcSensitiveWordsForm getSensitiveWord() {
        if(defaultSensitiveWords == null) {
            defaultSensitiveWords = new OcSensitiveWordsForm();
        }
        return defaultSensitiveWords;
    }

    @Override
    public List<OcDialogClassificationCfgForm> getDialogClassifications() {
        return dialogClassifications;
    }

    @Override
    public void setDialogClassifications(List<OcDialogClassificationCfgForm> list) {
        this.dialogClassifications = list;
    }

    @Override
    public String getDialogClassificationName(Long classificationId) {
        // Walks from the matching classification up its pid chain. Example: C has pid 2 ("B"),
        // which has pid 1 ("A"), whose pid is unknown, giving "A-B-C". The loop stops after six
        // ancestors, so at most seven names appear and a pid cycle ends.
        if(dialogClassifications == null || dialogClassifications.size() <= 0) {
            return "";
        }
        OcDialogClassificationCfgForm currentTarget = null;
        HashMap<Long, OcDialogClassificationCfgForm> maps = new HashMap<Long, OcDialogClassificationCfgForm>();
        // When ids repeat, the last form with the id is both the target and the map entry.
        for(OcDialogClassificationCfgForm form : dialogClassifications) {
            Long id = form.getId();
            if(NumberUtils.isEqualsLong(classificationId, id)) {
                currentTarget = form;
            }
            maps.put(id, form);
        }
        if(currentTarget == null) {
            return "";
        }
        Long pid = currentTarget.getPid();
        StringBuffer buffer = new StringBuffer();
        buffer.insert(0, "-" + currentTarget.getClassificationName());
        OcDialogClassificationCfgForm nextTarget = maps.get(pid);
        int i = 0;
        while(nextTarget != null) {
            buffer.insert(0, "-" + nextTarget.getClassificationName());
            nextTarget = maps.get(nextTarget.getPid());
            if(++i > 5) {
                break;
            }
        }
        return buffer.substring(1, buffer.length());
        
    }

    @Override
    public String formatCommand(Object obj, KsCommCommand callback) {
    	// Ids come from the JSON classify tag when it is present, one per entry value; otherwise
    	// they come from the single classification field.
    	if(obj == null) {
    		return "";
    	}
    	Object tempClassification = null;
    	String classifyTag = "";
    	
    	if(obj instanceof OcHdVisitorInfoForm) {
    		OcHdVisitorInfoForm form = (OcHdVisitorInfoForm) obj;
    		tempClassification = form.getDialogClassification();
    		classifyTag = form.getClassifyTag();
    	}else if(obj instanceof BaseVisitorInfoForm) {
    		BaseVisitorInfoForm form = (BaseVisitorInfoForm) obj;
    		tempClassification = form.getDialogClassification();
    		classifyTag = form.getDialogClassificationTag();
    	}
    	List<Long> rs = new ArrayList<>();
    	if(KSUtil.isEmpty(classifyTag)) {
            Long classification = NumberUtils.object2Long(tempClassification);
            if(classification != null) {
                rs.add(classification);
            }
    	}else {
    		JSONObject jsonObj = JSONObject.fromObject(classifyTag);
    		Set<Map.Entry<String, Object>> entrys = jsonObj.entrySet();
    		for (Map.Entry<String, Object> entry : entrys) {
    			rs.add(NumberUtils.object2Long(entry.getValue()));
			}
    	}
		StringBuffer buffer = new StringBuffer();
		if (rs.size() > 0) {
			if (dialogClassifications != null && dialogClassifications.size() > 0) {
	           // With a cached list, each id found there is named by describeDialogClassification
	           // and the names are joined with ","; ids missing from the cache are skipped.
	           // Collectors.toMap throws IllegalStateException if two cached forms share an id.
	           Map<Long, OcDialogClassificationCfgForm> subjectitemCfgMap = dialogClassifications.stream()
	                   .collect(Collectors.toMap(OcDialogClassificationCfgForm::getId, form -> form));
	           
	           rs.stream().filter(subjectitemCfgMap::containsKey).forEach(dialogMapper -> {
                   if (buffer.length() > 0)
                       buffer.append(",");
                   buffer.append(describeDialogClassification(subjectitemCfgMap,subjectitemCfgMap.get(dialogMapper)));
               });
				
	        } else {
	        	    // With no cached list, "" is returned at once and the classifications are
	        	    // fetched on a Job. After caching them, the job sends the form for the single
	        	    // classification field, not the tag ids, to the callback on the UI thread;
	        	    // nothing is called back if that form is not found.
	        	    final Long classification = NumberUtils.object2Long(tempClassification);
	        	    Job job = new Job("datainit") {
	        	      @SuppressWarnings("unchecked")
	        	      protected IStatus run(IProgressMonitor monitor) {
	        	        try {
	        	          KsMessage ksMsg = (KsMessage) Httptools.requestCore("dialogClassify_query", null);
	        	          // Any response code other than 8 is thrown as ServerException and only
	        	          // logged.
	        	          if (ksMsg.getCode() != 8) {
	        	        	  throw new ServerException(ksMsg.getCode());
	        	          } 
	        	          Object obj = ksMsg.getBean();
	        	          if (obj instanceof List) {
	        	            List<OcDialogClassificationCfgForm> allDlForms = (List<OcDialogClassificationCfgForm>) obj;
	        	            OcDialogClassificationCfgForm osForm = null;
	        	            StringBuffer buffer = new StringBuffer();
	        	            if (allDlForms != null && allDlForms.size() > 0) {
	        	              setDialogClassifications(allDlForms);
	      		           Map<Long, OcDialogClassificationCfgForm> subjectitemCfgMap = dialogClassifications.stream()
	      		                   .collect(Collectors.toMap(OcDialogClassificationCfgForm::getId, form -> form));
	      		           
	      		           rs.stream().filter(subjectitemCfgMap::containsKey).forEach(dialogMapper -> {
	                              if (buffer.length() > 0)
	                                  buffer.append(",");
	                              buffer.append(describeDialogClassification(subjectitemCfgMap,subjectitemCfgMap.get(dialogMapper)));
	                          });
	      		           osForm = subjectitemCfgMap.get(classification);
	   		          }
	                      if(osForm!=null) {
	                      	final OcDialogClassificationCfgForm cfg = osForm;
	                      	Display.getDefault().asyncExec(() -> callback.doCallback(cfg));
	               		}
	               	 }
	              } catch (Exception e) {
	                PrintInfoUtil.print("查访客对话标签信息", e);
	              } 
	                return Status.OK_STATUS;
	              }
	            };
	            job.schedule();
		     }
		}
		return buffer.toString();
	}
    
    /**
     * 渲染对话分类描述
     */
    @Override
    public String describeDialogClassification(Map<Long, OcDialogClassificationCfgForm> map, OcDialogClassificationCfgForm oForm) {
		if (oForm == null) {
			return "";
		}
		String name = KSUtil.getString(oForm.getClassificationName());
		// Parent names are taken from the comma-separated parentIds in their listed order, each
		// followed by "-", and placed before the name. Example: parentIds "1,4" naming A and B,
		// with own name C, give "A-B-C". Unknown or unnamed parents are skipped, and an empty map
		// gives just the name.
		if (MapUtils.isEmpty(map)) {
			return name;
		}

		if (!cn.jalsavel.utils.StringUtils.isEmpty(oForm.getParentIds())) {
			String[] parentIds = cn.jalsavel.utils.StringUtils.split(oForm.getParentIds(), ",");
			StringBuffer dss = new StringBuffer();
			for (String pid : parentIds) {
				OcDialogClassificationCfgForm parent = map.getOrDefault(NumberUtils.object2Long(pid), null);
				if (parent == null || cn.jalsavel.utils.StringUtils.isEmpty(parent.getClassificationName())) {
					continue;
				}
				dss.append(parent.getClassificationName()).append("-");
			}
			if (!cn.jalsavel.utils.StringUtils.isEmpty(dss.toString())) {
				name = dss.toString() + name;
			}
		}
		return name;
	}
    
    
    /**
     * 渲染名片描述
     */
    @Override
    public String describeClientType(Map<Integer, CrmClientTypeForm> map, CrmClientTypeForm oForm) {
		if (oForm == null) {
			return "";
		}
		String name = KSUtil.getString(oForm.getTypename());
		if (MapUtils.isEmpty(map)) {
			return name;
		}

		// Same as describeDialogClassification, but using type names and Integer ids.
		if (!cn.jalsavel.utils.StringUtils.isEmpty(oForm.getParentIds())) {
			String[] parentIds = cn.jalsavel.utils.StringUtils.split(oForm.getParentIds(), ",");
			StringBuffer dss = new StringBuffer();
			for (String pid : parentIds) {
				CrmClientTypeForm parent = map.getOrDefault(NumberUtils.object2Integer(pid), null);
				if (parent == null || cn.jalsavel.utils.StringUtils.isEmpty(parent.getTypename())) {
					continue;
				}
				dss.append(parent.getTypename()).append("-");
			}
			if (!cn.jalsavel.utils.StringUtils.isEmpty(dss.toString())) {
				name = dss.toString() + name;
			}
		}
		return name;
	}

	@Override
    public OcDialogClassificationCfgForm getDialogClassificationCfg(Long diaClassificationId, KsCommCommand ksContCmd) {
   	 try {
            if(diaClassificationId == null) {
                return null;
            }
            // A cached hit is returned directly; otherwise null is returned and the list is
            // fetched on a Job.
            boolean useLocal = false;
            OcDialogClassificationCfgForm currentTarget = null;
            if(dialogClassifications != null && dialogClassifications.size() > 0) {
                for(OcDialogClassificationCfgForm form : dialogClassifications) {
                    Long id = form.getId();
                    if(NumberUtils.isEqualsLong(diaClassificationId, id)) {
                        currentTarget = form;
                        useLocal = true;
                        break;
                    }
                }
            }
            if(useLocal && currentTarget != null) {
               return currentTarget;
            }
            Job job=new Job("datainit") {
     		  @SuppressWarnings("unchecked")
     	      protected IStatus run(IProgressMonitor monitor) {
     	        try {
     	          KsMessage ksMsg = (KsMessage) Httptools.requestCore("dialogClassify_query", null);
     	          if (ksMsg.getCode() != 8) {
     	        	  throw new ServerException(ksMsg.getCode());
     	          } 
     	          Object obj = ksMsg.getBean();
     	          if (obj instanceof List) {
     	            List<OcDialogClassificationCfgForm> allDlForms = (List<OcDialogClassificationCfgForm>) obj;
     	            OcDialogClassificationCfgForm osForm = null;
     	            if (allDlForms != null && allDlForms.size() > 0) {
     	              setDialogClassifications(allDlForms);
     	             for(OcDialogClassificationCfgForm form : dialogClassifications) {
                          Long classId = form.getId();
                          if(NumberUtils.isEqualsLong(diaClassificationId, classId)) {
                              osForm = form;
                              break;
                          }
                      }
    	            }
    	            if(osForm!=null) {
    	            	// Unlike formatCommand, this callback runs on the Job's thread rather than
    	            	// through Display.asyncExec, so it is not on the UI thread.
    	            	ksContCmd.doCallback(osForm);
    	            }
    	          } 
    	        } catch (Exception e) {
    	          PrintInfoUtil.print("查访客对话标签信息", e);
    	        } 
    	        return Status.OK_STATUS;
    	      }
    	    };
    	    job.schedule();
            
        }catch (Exception e) {
            
        }
        // Exceptions before the job is scheduled are swallowed; the result is null except for a
        // cached hit.
        return null;       
    }

    public BaseVisitorInfoForm getRecentContactVisitor(Long recId) {
        if(recId == null) {
            return null;
        }
        try {
            // Reaches the recent contact list through the main shell. If any part of that path is
            // missing, the exception is logged and null is returned.
            KSRecentContact recentContact = MainCtrl.getInstance().getMainShell().getKsDialogList().getRecentContact();
            if(recentContact == null){
                return null;
            }
            BaseVisitorInfoForm recentVisitorForm = recentContact.getVisitorForm(recId);
            // The found form is marked as a recent contact in place.
            if(recentVisitorForm != null) {
                recentVisitorForm.setRecentContact(true);
            }
            return recentVisitorForm;
        }catch (Exception e) {
            PrintInfoUtil.print("取得最近联系人的 form 信息", e);
        }
        return null;
    }

    @Override
    public BaseVisitorInfoForm getBaseVisitorInfoByKey(String key) {//根据Key查找最近联系人
        if(KSUtil.isEmpty(key)) {
            return null;
        }
        try {
            KSRecentContact recentContact = MainCtrl.getInstance().getMainShell().getKsDialogList().getRecentContact();
            if(recentContact == null){
                return null;
            }
            // Looked up by key instead of recId, and marked as a recent contact in the same way as
            // in getRecentContactVisitor.
            BaseVisitorInfoForm recentVisitorForm = recentContact.findVisitorForm(key);
            if(recentVisitorForm != null) {
                recentVisitorForm.setRecentContact(true);
            }
            return recentVisitorForm;
        }catch (Exception e){
            PrintInfoUtil.print("取得最近联系人的 form 信息", e);
        }
		return null;
    }

    @Override
    public boolean isConnected() {
        // Returns true on every call.
        boolean useLocal = true;
        return useLocal;
    }
    @Override
    public boolean isLoggedIn() {
        try {
        	// Decides whether history may be viewed now. The result is true when there is no
        	// advanced company form, the limit switch is off, or either bound is empty. Otherwise
        	// the current time, shifted by the setup's differSeconds, must lie in the range. Any
        	// exception gives false.
        	McCompanyInfoAdvForm mform=memoryDao.getCompAdvForm();
        	if(mform == null) {
        		return true;
        	}
        	Boolean hdLimitEnable=mform.getHdLimitEnable();
        	if(hdLimitEnable == null || !hdLimitEnable) {
        		return true;
        	}
        	String hdLimitFrom=mform.getHdLimitFrom();
        	String hdLimitTo=mform.getHdLimitTo();
        	
        	if(KSUtil.isEmpty(hdLimitFrom) || KSUtil.isEmpty(hdLimitTo)) {
        		return true;
        	}
        	
        	Calendar c=Calendar.getInstance();
        	MySetupDao mySetupDao=MySetupDao.newInstance();
        	String differSeconds=mySetupDao.getDifferSeconds();
        	// Example: differSeconds "30" moves the time 30 seconds ahead before the range check;
        	// the lenient Calendar carries into minutes and hours as needed.
        	c.set(Calendar.SECOND, c.get(Calendar.SECOND)+NumberUtils.object2int(differSeconds));
    		return isWithinTimeRange(c.getTime(), hdLimitFrom, hdLimitTo);
		} catch (Exception e) {
			PrintInfoUtil.print("判断查看历史时间段是否显示",e);
			return false;
		}
    }
    
    public boolean isWithinTimeRange(Date date, String startTime, String endTime) throws Exception {
        // Compares times of day only, by formatting and reparsing as HH:mm:ss. The bounds are
        // HH:mm: start gets ":00" and end gets ":59", so both ends are inclusive to the minute.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date nowDate = null;
		try {
			nowDate = sdf.parse(sdf.format(date));
			Date startDate = sdf.parse(startTime+":00");
			Date endDate = sdf.parse(endTime+":59");

			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(nowDate);
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(startDate);
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(endDate);

			// A start after the end means a range across midnight. Example: for 22:00 to 06:00,
			// both 23:30 and 05:00 are inside; 12:00 is before the start and after the end, so it
			// is outside.
			if (startCal.after(endCal)) {
				if (nowCal.compareTo(startCal)<0 && nowCal.compareTo(endCal)>0) {
					return false;
				} else {
					return true;
				}

			} else {
				if (nowCal.compareTo(startCal)<0 || nowCal.compareTo(endCal)>0) {
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			// Parse errors are rethrown, and isLoggedIn turns them into false.
			throw e;
		}
    }

	@Override
	public void getInstanceReset() {
		// Only a non-empty list is cleared and dropped; getMonitorSortedList creates a new one on
		// its next read.
		if(monitorList != null && monitorList.size()>0) {
			monitorList.clear();
			monitorList = null;
		}
	}
	@Override
	public String getVisitorIdByKey(Long recId) {
		try {
			// DAO errors are logged and give "".
			return memoryDao.getVisitorIdByRecId(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("获取访客visitorId", e);
		}
		return "";
	}
	
	@Override
	public void setFilterConfig(OcFilterConfigForm form) {
		this.filterConfig = form;
	}

	@Override
	public OcFilterConfigForm getFilterConfig() {
		return filterConfig;
	}

	@Override
	public String getKeyLabel(String keyLabel) {
		// With the RE_VISITORNAME_NUMBER privilege the name is returned unchanged; without it the
		// name goes through getCustLabel, that is NumEncryptionUtils.numEncryption.
		if (isVisitorOnline(Privileges.RE_VISITORNAME_NUMBER.name())) {
			return keyLabel;
		}
		return getCustLabel(keyLabel);
	}
	
	@Override
	public String getVisitorLabel(BaseVisitorInfoForm visitor) {
		try {
			String baseVisitorName = getKeyLabel(visitor.getBaseVisitorName());
			// A masked label containing "***" on a WeChat form gets the WeChat nickname appended.
			// An exception falls back to the raw base name.
			if (baseVisitorName.contains("***") && visitor instanceof WxVisitorDialogForm) {
				WxVisitorDialogForm wxInfo = (WxVisitorDialogForm) visitor;
				baseVisitorName += wxInfo.getWxNick();
			}
			return baseVisitorName;
		} catch (Exception e) {
			
		}
		return visitor.getBaseVisitorName();
	}

	@Override
	public String getCustLabel(String key) {
		return NumEncryptionUtils.numEncryption(key);
	}
	
	@Override
	public void setSourceTypes(List<OcSourceTypeForm> sourceTypes) {
		this.sourceTypes=sourceTypes;
	}

	@Override
	public List<OcSourceTypeForm> getSourceTypes() {
		return this.sourceTypes;
	}
	
	@Override
	public String getSourceTypeName(String sourceType) {
		// Matches on the form's name and returns its logo URL. A null list, an empty sourceType or
		// no match gives null.
		if(sourceTypes == null || KSUtil.isEmpty(sourceType)) {
			return null;
		}
		for(OcSourceTypeForm form : sourceTypes) {
			if(sourceType.equals(form.getName())) {
				return form.getLogoUrl();
			}
		}
		return null;
	}

	@Override
	public boolean isKeyValid(String key) {
		try {
			// The key is a list of ids separated by "§". Wrapping it in "§" on both sides makes
			// the contains test match whole ids. Example: key "12§34" becomes "§12§34§", which
			// contains "§34§" but not "§3§".
			key = "§"+key;
			if(key != null && (key+"§").contains("§"+String.valueOf(getCustInfo().getBaseCustomerId())+"§")) {
				return true;
			}
			// For ids other than the current agent's, access needs RE_MONITORINGRECORD and a
			// monitored agent whose id is in the key. Without the privilege the result is false,
			// and errors are logged and give false.
			boolean hasPrivilege = isVisitorOnline(Privileges.RE_MONITORINGRECORD.name());
			if(key != null && hasPrivilege) {
				List<BaseCustInfoForm> monitorList = memoryDao.getMonitorList();
				if(hasPrivilege && (monitorList != null && monitorList.size() > 0)) {
					for(BaseCustInfoForm custInfoForm : monitorList) {
						if(key.contains("§"+String.valueOf(custInfoForm.getBaseCustomerId())+"§")) {
							return true;
						}
					}
					return false;
				}
				return false;
			}
			return hasPrivilege;
		}catch (Exception e) {
			PrintInfoUtil.print("允许查看监控范围内的对话记录",e);
		}
		return false;
	}
	
	@Override
	public void setHdDeleteRecords(List<OcHdVisitorRecordDeleteForm> deleteList) {
		this.hdDeleteRecords = deleteList;
	}
	
	@Override
	public boolean isHistoryMonthKept(Integer siteId, String month) {
		// A null list keeps every month, and a delete record matching both site and month gives
		// false. A null month throws, is logged, and gives true.
		if(hdDeleteRecords == null) return true;
		try {
			for(OcHdVisitorRecordDeleteForm vForm : hdDeleteRecords) {
				if(NumberUtils.isEqualsInt(vForm.getSiteId(), siteId) && month.equals(vForm.getMonth())) {
					return false;
				}
			}
			return true;
		}catch (Exception e) {
			PrintInfoUtil.print("判断查询历史聊天记录", e);
		}
		return true;
	}

	@Override
	public TdVisitorInfoForm findVisitorInfo(Long recId) {
		// Delegates to the DAO's getVisitorByPreRecId.
		return memoryDao.getVisitorByPreRecId(recId);
	}
	@Override
	public McCompanyInfoForm getCompanyInfo() {
		return companyInfo;
	}

	@Override
	public void setCompanyInfo(McCompanyInfoForm companyInfo) {
		this.companyInfo = companyInfo;
	}

	@Override
	public boolean isActive() {
		// True when the AF_CS_OLDHIDE feature is enabled; isWebMode and isRecIdMappingEnabled
		// below check their own features the same way.
		return isVisitorBlocked(IncrementServices.AF_CS_OLDHIDE.name());
	}

	@Override
	public List<EcAttributeDefinitionForm> getAttributeDefinitions() {
		// Round-trips the raw DAO list through fastjson JSON text to get typed forms, so each call
		// returns new objects. An empty or null list gives null.
		List defList = memoryDao.getAttrDefinitions();
		if (CollectionUtils.isEmpty(defList)) {
			return null;
		}
		return FastjsonUtils.newInstance().gsonToList(JSON.toJSONString(defList), EcAttributeDefinitionForm.class);
	}

	@Override
	public void setAttributeDefinitions(List<EcAttributeDefinitionForm> list) {
		memoryDao.setAttrDefinitions(list);
	}

	@Override
	public void setCustomKey(String key) {
		this.description=key;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public boolean isInitialized() {
		boolean initialized = true;
		// False only when the AF_VIEW_LASTRECORD feature is on and the RE_VIEW_LASTRECORD
		// privilege is missing; otherwise true.
		if (isVisitorBlocked(IncrementServices.AF_VIEW_LASTRECORD.name()) && !isVisitorOnline(Privileges.RE_VIEW_LASTRECORD.name())) {
			initialized = false;
		}
		return initialized;
	}
	@Override
	public TdVisitorInfoForm getTdVisitorInfo(Long recId) {
		return getVisitorInfo(recId);
	}

	@Override
	public TdVisitorInfoForm getVisitorForm(Long recId) {
		return getVisitorInfo(recId);
	}

	@Override
	public TdVisitorInfoForm getVisitor(Long recId) {
		return getVisitorInfo(recId);
	}

	@Override
	public List<TdVisitorInfoForm> getVisitorList() {
		return getVisitorInfos();
	}

	@Override
	public SdkTdVisitorInfoForm getSdkVisitor(Long recId) {
		return getSdkVisitorInfo(recId);
	}

	@Override
	public SdkTdVisitorInfoForm getVisitorByRecId(Long recId) {
		return getSdkVisitorInfo(recId);
	}

	@Override
	public BaseCustInfoForm getBaseCustInfo() {
		return getCustInfo();
	}

	@Override
	public BaseCustInfoForm getCurrentCustomer() {
		return getCustInfo();
	}

	@Override
	public List<BaseCustInfoForm> getCustomerList() {
		return getVisibleCustInfos();
	}

	@Override
	public BaseCustInfoForm getCustomer(Integer custId) {
		return getCustInfoById(custId);
	}

	@Override
	public McChatWinFontColorForm getFontColorForm() {
		return getChatWinFontColor();
	}

	/**
	 * 当前登录的客服（在线客服登录时为 PcCustomerInfo）
	 */
	@Override
	public PcCustomerInfo getCurrentUser() {
		return getCustomerInfo();
	}

	/**
	 * 用本地保存的访客信息更新内存中的访客，以 recId 为键覆盖
	 */
	@Override
	public void replaceRecords(Map<Long, TdVisitorInfoForm> visitorMap) {
		if(visitorMap == null) {
			return;
		}
		// The flag is set for the duration of the bulk add and reset in finally, even when the DAO
		// throws. The values are first copied into a new list.
		visitorCacheLocked = true;
		try {
			memoryDao.addVisitorInfos(new ArrayList<TdVisitorInfoForm>(visitorMap.values()));
		} finally {
			visitorCacheLocked = false;
		}
	}

	/** 设置客服的状态 */
	@Override
	public void setMyStatus(Integer status) {
		// Changes the DAO's current agent form in place; with no agent, nothing happens.
		BaseCustInfoForm custInfo = getCustInfo();
		if(custInfo != null) {
			custInfo.setBaseStatus(status);
		}
	}

	/** 邀请是否可用（登录返回的 ivEnable） */
	@Override
	public void setIvEnable(Boolean ivEnable) {
		this.ivEnable = ivEnable;
	}

	@Override
	public boolean isInviteEnabled() {
		// Null counts as false.
		return ivEnable != null && ivEnable.booleanValue();
	}

	/** 客服的功能版本，"2" 为 2023 版 */
	@Override
	public void setFunctionVersion(String functionVersion) {
		this.functionVersion = functionVersion;
	}

	@Override
	public String getCoreType() {
		return functionVersion;
	}

	/** Web2016 状态 */
	@Override
	public boolean isWebMode() {
		return isVisitorBlocked(IncrementServices.AF_WEB2016.name());
	}

	/** 咨询记录：由AF_NEWDIA_2016增值服务和RE_OCREC_QUERY权限控制 */
	@Override
	public boolean isNewVersion() {
		// Needs both the AF_NEWDIA_2016 feature and the RE_OCREC_QUERY privilege; isRecordMode
		// returns the same result.
		return isVisitorBlocked(IncrementServices.AF_NEWDIA_2016.name()) && isVisitorOnline(Privileges.RE_OCREC_QUERY.name());
	}

	/** 当前客服是否为管理员（用户类型 1） */
	@Override
	public boolean isAdminMode() {
		BaseCustInfoForm custInfo = getCustInfo();
		// Only user type 1 counts, and a missing agent gives false.
		return custInfo != null && NumberUtils.isEqualsInt(1, custInfo.getBaseUserType());
	}

	/** 消息漫游时，本地记录随访客的新 recId 转移 */
	@Override
	public boolean isRecIdMappingEnabled() {
		return isVisitorBlocked(IncrementServices.AF_RO_REC.name());
	}

	@Override
	public boolean isRecordMode() {
		return isNewVersion();
	}

	@Override
	public boolean isSessionMode() {
		// Same result as isLoggedIn, the history time-window check.
		return isLoggedIn();
	}

	@Override
	public boolean hasCustomerInfo() {
		return memoryDao.getCurrentCust() != null;
	}

	@Override
	public boolean getPriority(String featureKey) {
		return isVisitorBlocked(featureKey);
	}

	@Override
	public String getLinkman(String visitorName) {
		return getKeyLabel(visitorName);
	}

	@Override
	public List<McDepartmentInfoForm> getCurrentRecords() {
		return getDepartments();
	}

	@Override
	public List<BaseCustInfoForm> getSelectedIds() {
		return getCustInfos();
	}

	@Override
	public void setSiteCsIds(List<Integer> csIds) {
		this.siteCsIds = csIds;
	}

	/**
	 * 网页访客、微信访客和 SDK 访客中当前状态为 status 的
	 */
	@Override
	public List<BaseVisitorInfoForm> getVisitorList(int status) {
		// Web visitors come first, then micro-database visitors, then SDK visitors; they are
		// filtered by base status into a new list.
		List<BaseVisitorInfoForm> visitorList = new ArrayList<BaseVisitorInfoForm>();
		List<BaseVisitorInfoForm> allVisitors = new ArrayList<BaseVisitorInfoForm>(getVisitorInfos());
		allVisitors.addAll(LocalDBMicroImpl.getInstance().getVisitorList());
		allVisitors.addAll(getSdkVisitorInfos());
		for(BaseVisitorInfoForm visitor : allVisitors) {
			if(visitor != null && NumberUtils.isEqualsInt(status, visitor.getBaseCurStatus())) {
				visitorList.add(visitor);
			}
		}
		return visitorList;
	}

	/** 敏感词推荐回复是否去除空格：随智能过滤（推荐回复）开关 */
	@Override
	public String readTrimSpace() {
		OcSensitiveWordsForm sensitiveWord = getSensitiveWord();
		// Reads the default form from getSensitiveWord, not a channel-specific one, and returns
		// its recommend switch as a string.
		return sensitiveWord == null ? null : KSUtil.getString(sensitiveWord.getRecommendSWEnable());
	}

	/** 简约版：主界面为 DIRSIR */
	@Override
	public boolean isSimpleVersion() {
		// Compares the "mainver" setup value with the DIRSIR enum name.
		return PcConstant.KSMIANVER.DIRSIR.name().equals(MySetupDao.newInstance().getBaseConfigValue("mainver"));
	}

	@Override
	public boolean isVisitorCacheLocked() {
		return visitorCacheLocked;
	}
}
