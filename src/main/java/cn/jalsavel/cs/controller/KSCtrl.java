/*
 * Shared controller logic for the customer-service client. It covers permission-based masking of
 * visitor phone numbers, background server queries, the sensitive-word "recommended reply" popup,
 * dialog-list ordering, timeout-reply alerts and reconciling the robot-receive state. Network and
 * database work runs in Eclipse Jobs or a java.util.Timer, and results reach SWT widgets through
 * Display.asyncExec, usually via KsCommCommand callbacks. Several pieces of state outlive a single
 * call: the static popup, its word list and the enable flag, plus the per-recId maps for
 * recommendations, timeout alerts and robot states. Methods that write these coordinate through
 * the recommendRunning flag, synchronized methods and concurrent maps.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.DefaultConfig;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.dao.localImpl.LocalDBSensitivityImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSRecomForm;
import cn.jalsavel.frame.from.KSTimeReplyForm;
import cn.jalsavel.frame.from.VIPPhotoForm;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.shortcut.KSReplyWordsShell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.service.local.LocalFileService;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 专用Ctrl
 */
public class KSCtrl implements ResourceInterface {
    
    /**
     * 构造方法
     */
    public KSCtrl() {
        super();
        // The three services and the micro DB implementation are read from their singletons once,
        // here; the fields are public, so other code can still replace them afterwards.
        this.localFileService = LocalSourceCtrl.getInstance().getFileService();
        this.localDBService = LocalSourceCtrl.getInstance().getDbService();
        this.localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
        this.localMicroIml = LocalDBMicroImpl.getInstance();
    }
    /**
     * Keyed by recId. This class only reads and removes entries, in JudgmentRobot, and each entry
     * is consumed once. The field is protected so subclasses can fill it, and the concurrent map
     * allows puts and removes from different threads without extra locking.
     */
    protected Map<Long, MessageBean> robotstates = new ConcurrentHashMap<>();//机器人受理状态集合
    /** 本地文件管理Service */
    public LocalFileService localFileService;
    /** 本地数据库管理Service */
    public LocalDBService localDBService;
    /** 本地内存管理Service */
    public LocalMemoryService localMemoryService;
    /** 本地内存管理Impl */
    public LocalDBMicroImpl localMicroIml;
    
    /**
     * Returns the logged-in customer-service account from memory. Many methods below dereference
     * the result directly to compare ids, so a null here surfaces as an exception that their own
     * catch blocks log.
     */
    public BaseCustInfoForm myInfo(){
        return localMemoryService.getCustInfo();
    }
    public String getCustomerNickName(Integer baseCustId){
        // A null id short-circuits to an empty string instead of being passed to the memory
        // lookup.
        if (null == baseCustId) {
            return "";
        }
        return localMemoryService.getCustInfoName(baseCustId);
    }
    public String getCustomerNameNick(Integer baseCustId){
       // Same null guard as getCustomerNickName, but the name is resolved through the SystemFrame
       // singleton rather than the local memory service.
       if (null == baseCustId) {
           return "";
       }else{
           return SystemFrame.getInstance().getCustomerNickName(baseCustId);
       }        
    }
    /**
     * 是否有取得名片号码的权限
     * @param obj 表单
     * @param mobileOrphone 取得的字段名
     * @param showPatternCh  是否 需要****
     * @return
     */
    public String[] getCardMobile(Object obj,String mobileOrphone,boolean showPatternCh) {
        // Result contract: element 0 is the text to display and element 1 is "true" when that text
        // is the real value or "false" when it was masked. A null form, an appointment without an
        // update id, or any exception yields the default ["", "true"].
        String[] showMobile = new String[]{ "",  "true" };//第二个参数用于区分实际数据和  ****
        if(obj == null ){return showMobile;}
        try {
            String initMobile = "";
            Integer cardCid = null;
            boolean flag =localMemoryService.hasIncrementService(IncrementServices.AF_JOBSHEET.name());
            boolean setFlag =localMemoryService.hasPrivilege(Privileges.RE_CT_OTHERINFO_TEL.name());
            boolean isOkMobile =localMemoryService.hasPrivilege(Privileges.RE_OCVCPHONE.name());
            // isOkMobile ends up true when the RE_OCVCPHONE privilege is held, or when both the
            // AF_JOBSHEET service and the RE_CT_OTHERINFO_TEL privilege are present; every other
            // combination leaves it false.
            if(isOkMobile == false && (flag == false || setFlag == false)){//设置取得号码方式 为默认，且 设置取得号码的权限也没有
                isOkMobile = false;
            }else{
                isOkMobile = true;
            }
            
            // These two values govern the "own number" case. mypFlag turns on special handling of
            // cards owned by the current user, and myPrivil decides whether such a card is shown
            // in full.
            boolean myPrivil =localMemoryService.hasPrivilege(Privileges.RE_MYSELF_NUMBER.name());//看自己号码的权限
            boolean mypFlag =localMemoryService.hasIncrementService(IncrementServices.AF_MYSELF_NUMBER.name());
            // Each supported form type sets cardCid (the customer-service id the card counts as
            // belonging to) and initMobile, taken from the field named by mobileOrphone. For any
            // other object type, cardCid stays null and initMobile stays "".
            if(obj instanceof OcVisitorCardForm){
                OcVisitorCardForm cardfrom = (OcVisitorCardForm) obj;
                cardCid = cardfrom.getCustomerId();
                if("mobile".equals(mobileOrphone)){
                    initMobile = KSUtil.getString(cardfrom.getMobile());
                }else  if("phone".equals(mobileOrphone)){
                    initMobile = KSUtil.getString(cardfrom.getPhone());
                }
            }else if(obj instanceof OcAppointRecordForm){
                OcAppointRecordForm form = (OcAppointRecordForm) obj;
                cardCid = form.getUpdateCsId();
                // An appointment record with no updating customer-service id returns the unmasked
                // empty default at once, before any number is read.
                if(cardCid ==null ){
                    return showMobile;
                }
                
                if("connectWay".equals(mobileOrphone)){
                    // connectWay may be null. The length check further down tolerates null, so it
                    // passes through as element 0.
                    initMobile = form.getConnectWay();
                }
            }else  if(obj instanceof WxVisitorInfoForm){
                WxVisitorInfoForm wxvform = (WxVisitorInfoForm) obj;
                String joins = wxvform.getJoinCsIds();
                // joinCsIds is a comma-separated id list, and cardCid is set only when the current
                // user's id appears in it. For example, "12,34" with my id 34 gives cardCid 34. A
                // non-numeric part makes Integer.valueOf throw, and the outer catch then returns
                // the default.
                if(KSUtil.isNotEmpty(joins)){
                    for (String p : joins.split(",")) {
                        if(KSUtil.isNotEmpty(p)){
                            Integer pi =Integer.valueOf(p);
                            if(NumberUtils.isEqualsInt(pi, myInfo().getBaseCustomerId())){
                                cardCid = pi;
                                break;
                            }
                        }
                    }
                }
                if("phone".equals(mobileOrphone)){
                    initMobile = wxvform.getPhone();
                }
            }else  if(obj instanceof OcHdVisitorInfoForm){
                OcHdVisitorInfoForm hdform = (OcHdVisitorInfoForm) obj;
                String joins = hdform.getJoinCsIds();
                if(KSUtil.isNotEmpty(joins)){
                    // Same membership scan as the WeChat branch, but these ids are separated by
                    // the section sign (U+00A7) instead of commas.
                    for (String p : joins.split("\u00a7")) {
                        if(KSUtil.isNotEmpty(p)){
                            Integer pi = Integer.valueOf(p);
                            if(NumberUtils.isEqualsInt(pi, myInfo().getBaseCustomerId())){
                                cardCid = pi;
                                break;
                            } 
                        }
                    }
                }
                if("mobile".equals(mobileOrphone)){
                    initMobile = hdform.getMobile();
                }
                
            }

            // The decision order is as follows. When the own-number service is on and the card is
            // mine, the full value is shown only with the own-number privilege. When the account
            // lacks phone permission and the card is not mine, the code falls through to masking.
            // Everything else is shown in full.
            if(mypFlag && NumberUtils.isEqualsInt(cardCid, myInfo().getBaseCustomerId())  ){//自己的号码
                if(myPrivil){
                    showMobile[0] = initMobile;
                    return showMobile;
                }
            }else if(isOkMobile == false && !NumberUtils.isEqualsInt(cardCid, myInfo().getBaseCustomerId())   ){//除自己
                
            }else{//都是可以看
                showMobile[0] = initMobile;
                return showMobile;
            }
            // Masking keeps the first three characters. With showPatternCh, "13812345678" becomes
            // "138****"; without it the result is "". In both cases the flag is "false". Values of
            // three characters or fewer stay unchanged, and only showPatternCh marks them as
            // "false".
            if(initMobile != null && initMobile.length() >3){
                String reurnMobile = initMobile.substring(0, 3);
                if(showPatternCh){
                    reurnMobile = reurnMobile +"****";
                    showMobile[1] = "false";
                }else{
                    reurnMobile = "";
                    showMobile[1] = "false";
                }
                initMobile = reurnMobile;
            }else{
                if(showPatternCh){
                    showMobile[1] = "false";
                }
            }
            showMobile[0] = initMobile;
            return showMobile;
        } catch (Exception e) {
            // Exceptions are logged rather than propagated, so callers always receive a
            // two-element array.
            PrintInfoUtil.print(" 是否有取得名片号码的权限 ", e);
        }
        return showMobile;
    }
    
    /**
     * 查询访客信息
     * @param visitorForm
     * @param tasktag
     * @param recId
     * @param callback
     */
    public void queryInfo(final TdVisitorInfoForm visitorForm, final String tasktag,final Long recId,final KsCommCommand callback)  {
        // The request runs on a Job thread so the UI does not block. Every outcome, including
        // failures, is handed to the callback on the SWT UI thread via asyncExec.
        Job job = new Job("queryInfo") {
            @Override  
            protected IStatus run(IProgressMonitor monitor) {  
                try{
                    Date time = visitorForm.getCurEnterTime();
                    // The reference time falls back from the current enter time to the leave time,
                    // and then to now. It is sent as curTime together with recId.
                    time = (Date)Optional.ofNullable(time).orElse(visitorForm.getLeaveTime());
                    time = (Date)Optional.ofNullable(time).orElse(new Date());
                    Map<String,Object> par = new HashMap<String, Object>();
                    par.put("recId", recId);
                    par.put("curTime", KSUtil.dateToTimestampString(time));
                    
                    final OcHdVisitorInfoForm bean ;
                    
                    KsMessage s= null;
                    // KS.isHttpResJson selects the JSON endpoint, which is given
                    // OcHdVisitorInfoForm as the bean class. Otherwise the older request is used,
                    // whose bean is cast the same way.
                    if(KS.isHttpResJson){
                        s = (KsMessage) Httptools.requestCoreJson("his_visitorInfo_load", par, OcHdVisitorInfoForm.class);
                    }else{
                        s = (KsMessage) Httptools.requestCore("cc_sv_query_visitorInfo", par);
                    }
                    // A response code of 8 is treated as success. Any other code becomes a
                    // ServerException, which the catch below turns into callback.doException.
                    if(s.getCode() == 8){
                        bean = (OcHdVisitorInfoForm) s.getBean();
                        if(bean != null){
                            PrintInfoUtil.print("------------------bean:"+bean.getRecId());
                            
                            // When the server returns no visitorId, the caller's original form is
                            // passed back unchanged instead of the server copy.
                            if(KSUtil.isEmpty(bean.getVisitorId())){
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run(){
                                        callback.doCallback(visitorForm);
                                    }
                                });
                            }else{
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run(){
                                        OcHdVisitorInfoForm form = bean;
                                        TdVisitorInfoForm tdform = new TdVisitorInfoForm();
                                        try {
                                            // Properties are copied from the server's
                                            // OcHdVisitorInfoForm onto a fresh TdVisitorInfoForm
                                            // by matching names. If copying fails, the caller's
                                            // original form is used, so the callback still
                                            // receives a usable object.
                                            BeanUtils.copyProperties(tdform, form);
                                        } catch (Exception e) {
                                            PrintInfoUtil.print("查询访客信息",e);
                                            tdform = visitorForm;
                                        }
                                        callback.doCallback(tdform);
                                    }
                                });
                            }
                            
                           
                        }else{
                            // A null bean on success yields an empty TdVisitorInfoForm rather than
                            // null.
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run(){
                                    TdVisitorInfoForm form = new TdVisitorInfoForm();
                                    callback.doCallback(form);
                                }
                            });
                        }
                    }else{
                        throw new ServerException(s.getCode());
                    }
                }catch (final Throwable t){
                    PrintInfoUtil.print("查询访客信息", t);
                    
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run(){
                            callback.doException(t);
                        }
                    });
                }
                return Status.OK_STATUS;  
            }  
        };  
        job.schedule();  
    }
    
    /**
     * 查询访客轨迹
     * @param visitorForm
     * @param callback
     */
    public void queryVisitorTack(final TdVisitorInfoForm visitorForm, final KsCommCommand callback)  {
        // The Job fetches the track records for visitorForm's recId, renders each one as an HTML
        // div through HtmlUtil and delivers the joined markup to the callback on the UI thread.
        Job job = new Job("queryInfo") {
            @Override  
            protected IStatus run(IProgressMonitor monitor) {  
                try{
                    
                    Map<String,Object> par = new HashMap<String, Object>();
                    par.put("recId", visitorForm.getRecId());
                    
                    List<OcHdDialogRecordForm> beans ;
                    
                    KsMessage s = null;
                    if(KS.isHttpResJson){
                        s = (KsMessage) Httptools.requestCoreJson("his_dialogRecord_tracksByRecId", par, OcHdDialogRecordForm.class);
                    }else{
                        s = (KsMessage) Httptools.requestCore("oc_his_getTrack", par);
                    }
                    if(s.getCode() == 8){
                        beans = (List<OcHdDialogRecordForm>) s.getBean();
                        // When the server answers with code 8 but a null list, neither doCallback
                        // nor doException is invoked.
                        if(beans != null){
                            
                            StringBuilder divHtmls = new StringBuilder();
                            for (OcHdDialogRecordForm recordForm : beans) {
                                // Records without a recType are skipped because the renderer needs
                                // the type to choose a layout.
                                if(recordForm.getRecType() == null){
                                    continue;
                                }
                                String divHtml = HtmlUtil.parseHtmlMessage2Div(recordForm, recordForm.getRecType());
                                divHtmls.append(divHtml);
                            }
                            
                            // The result is the plain concatenation of the divs; an empty list
                            // yields "".
                            String dialogHtml = divHtmls.append("").toString();
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run(){
                                    callback.doCallback(dialogHtml);
                                }
                            });
                        }
                    }else{
                        throw new ServerException(s.getCode());
                    }
                }catch (final Throwable t){
                    PrintInfoUtil.print("查询访客轨迹", t);
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run(){
                            callback.doException(t);
                        }
                    });
                }
                return Status.OK_STATUS;  
            }  
        };  
        job.schedule();  
    }
    
    public List<BaseVisitorInfoForm> getBaseVisitorInfoForms(){
        // The list merges three visitor sources in order: online service (memory), WeChat (micro
        // DB) and SDK (memory). Null sources are skipped. If an exception occurs partway through,
        // whatever was already collected is returned.
        List<BaseVisitorInfoForm> forms = new ArrayList<>();
        try{
            // The list is raw, so the online forms are added without a compile-time element check.
            List ocforms =  localMemoryService.getVisitorInfos();//在线客服
            if(ocforms != null)forms.addAll(ocforms);
            List<WxVisitorDialogForm> wxforms = LocalDBMicroImpl.getInstance().getVisitorList(); //微信
            if(wxforms != null)forms.addAll(wxforms);
            List<SdkTdVisitorInfoForm> sdkforms = localMemoryService.getSdkVisitorInfos();//SDK
            if(sdkforms != null)forms.addAll(sdkforms);
           
        }catch(Exception e){
            PrintInfoUtil.print("取得微信和在线客服的所用访客 ", e);
        }
        return forms;
    }
    /**
     * 取得客户的城市 ，性别信息
     * @param wxform
     * @return
     */
    public String getWxCitySex(WxVisitorDialogForm wxform){
        if(wxform == null){
            return "";
        }else{
            StringBuffer sb = new StringBuffer();
            String city = wxform.getWxCity();
            // The output format is "city," followed by the sex label. With an empty or null city
            // it is the label alone. Sex values 1 and 2 map to men and women; 0, null and any
            // other value map to unknown.
            if(city!= null && !"".equals(city)) sb.append(wxform.getWxCity()).append(",");
            Integer sex = wxform.getWxSex();
            String sexStr = Messages.micro_unknown;
            if(sex != null){
                if(sex == 1){
                    sexStr = Messages.base_men;
                }else if(sex == 0){
                    sexStr = Messages.micro_unknown;
                }else if(sex == 2){
                    sexStr = Messages.base_women;
                }
            }
            sb.append(sexStr);
            return sb.toString();
            
        }
    }
    /**
     * 获得系统默认配置
     * @param subjectCode  配置项
     * @return
     */
    public String getDefaultConfig(String subjectCode ) {
        // A new DefaultConfig is built on every call and its map is read directly. A missing key
        // returns null, not "", and a non-String value would throw ClassCastException at the cast.
        if(subjectCode == null ){
            return "";
        }
        Map<String, Object> map = new DefaultConfig().getConfigMap();
        Object value = null;
        value = map.get(subjectCode);
        return (String) value;
    }
    
    
    /**
     * 显示3秒的错误提示
     * @param control
     * @param title
     */
    public void show3SecondErrorTip(Composite control, String title) {
        // Error tips pass type 4 and no listener; success tips pass type 0. How the code is
        // rendered is up to KSCardAutoTip.
        show3SecondTip(control, title,4, null);
    }
    protected void show3SecondSuccTip(Composite control, String title) {
        show3SecondSuccTip(control, title, null);
    }
    protected void show3SecondSuccTip(Composite control, String title,Listener listener) {
        show3SecondTip(control, title,0, listener);
    }
    protected void show3SecondTip(Composite control, String title,int type,Listener listener) {
        // The tip belongs to the control's shell. It uses the control's bounds with y forced to 30
        // and height to 30, keeping the control's x and width.
        final KSCardAutoTip tip = new KSCardAutoTip(control.getShell(),listener);
        Rectangle rect = control.getBounds();
        rect.y = 30;
        rect.height = 30;
        tip.show(control, title, rect,type,true);
    }
    
    /**
     * The recId whose recommendations were last shown. The close task uses it to drop that recId's
     * cache entry when the popup closes on its timer.
     */
    private Long lastRecommendRecId;
    /**
     * Set while a recommendation Job is pending or running. New requests arriving meanwhile are
     * dropped, not queued.
     */
    private boolean recommendRunning = false;
    /**
     * Static, so a single recommendation popup is shared by every KSCtrl instance.
     */
    private static KSReplyWordsShell sensitiveWordsShell;
    /**
     * Per-recId list of recommendation forms currently shown, capped at five. It is created lazily
     * by the common wordsToRecommend overload.
     */
    private Map<Long, List<OcRecommendSensitiveWordsForm>> recommendedWordsByRecId; //存储推荐过的id
    /**
     * Static list of matched word strings, passed to the popup along with the forms. It is cleared
     * when the popup closes.
     */
    private static List<String> recommendedWords;//存储推荐过的词


    /**
    * 开单或转接时 ，触发敏感词推荐
    * @param shell
    * @param msgs
    */
    public synchronized void wordsToRecommend(final Shell shell, List<?> msgs) {
        // Null or empty input returns immediately. All scanning happens later on a Job thread, so
        // the synchronized lock only covers scheduling.
        if (null == msgs || msgs.size() < 1) {
            return;
        }
        Job job = new Job("wordsToRecommend") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // When smart filtering is off in the sensitive-word settings, nothing is
                    // scanned.
                    boolean isOpen = KSUtil.getBoolean(localMemoryService.getSensitiveWord().getRecommendSWEnable());//是否开启了智能过滤
                    
                    if( !isOpen ){
                        return Status.OK_STATUS;
                    }
                    //最多推送得到最后一句连续的客人的话
                    int forindex = msgs.size() - 1;
                    List<Map<String, Object>> lastMsgs = new ArrayList<Map<String,Object>>();
                    Long recId = null;
                    Map<String, Object> map = null;
                    String reCont = "";
                    
                    // The scan walks from the newest message backwards, collecting recType 1
                    // entries until it meets a recType 2 entry. For example, types [1,2,1,1]
                    // collect the last two messages, newest first, and stop at index 1.
                    for (int i = forindex; i >= 0; i--) {//处理在线客服
                        Object msg = msgs.get(i);
                        Integer recType = null;
                        if(msg instanceof TdDialogRecordForm){//在线客服
                            TdDialogRecordForm ocrecord = (TdDialogRecordForm) msg;
                            recType = ocrecord.getRecType();
                            
                            // recId comes from the newest record that gets this far. All collected
                            // messages are assumed to belong to that dialog.
                            if(recId==null){
                                recId =ocrecord.getRecId();
                            }
                            
                            reCont = HtmlUtil.Html2Text(ocrecord.getRecContent());
                            // Entries whose text is empty after HTML stripping are skipped before
                            // the recType check, so such an entry never stops the scan even if its
                            // type is 2.
                            if(KSUtil.isEmpty(reCont)){
                                continue;
                            }
                            map = new HashMap<>();
                            map.put("reCont", reCont);
                            map.put("addTime", ocrecord.getAddTime());
                            
                        }else if(msg instanceof WxDialogRecordForm){//微信
                            WxDialogRecordForm wxrecord = (WxDialogRecordForm) msg;
                            recType = wxrecord.getRecType();
                            
                            if(recId==null){
                                recId =wxrecord.getRecId();
                            }
                            
                            // WeChat content goes through parseHtmlMessage, which also turns media
                            // into placeholders and masks numbers, rather than through plain HTML
                            // stripping.
                            reCont = parseHtmlMessage(wxrecord.getContent());
                            if(KSUtil.isEmpty(reCont)){
                                continue;
                            }
                            map = new HashMap<>();
                            map.put("reCont", reCont);
                            map.put("addTime", wxrecord.getSendTime());
                            
                        }else if(msg instanceof SdkTdDialogRecordForm){//SDK
                            SdkTdDialogRecordForm sdkrecord = (SdkTdDialogRecordForm) msg;
                            recType = sdkrecord.getRecType();
                            
                            if(recId==null){
                                recId =sdkrecord.getRecId();
                            }
                            
                            reCont = HtmlUtil.Html2Text(sdkrecord.getRecContent());
                            if(KSUtil.isEmpty(reCont)){
                                continue;
                            }
                            map = new HashMap<>();
                            map.put("reCont", reCont);
                            map.put("addTime", sdkrecord.getAddTime());
                        }
                        
                        if (NumberUtils.isEqualsInt(2, recType)) {
                            break;
                        }
                        
                        if (NumberUtils.isEqualsInt(1, recType) && map != null) {
                            lastMsgs.add(map);
                        }
                    }
                    // The collected run is handed to the common overload with recType 1. That
                    // overload is synchronized on this object and applies the remaining switches.
                    if(lastMsgs.size()>0){
                        wordsToRecommend(shell, lastMsgs, recId, 1);
                    }
                    
                } catch (Exception e) {
                    PrintInfoUtil.print("敏感词推荐 内容 11", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
    
    /**
     * 
    * 智能过滤的单句推荐
    * @param shell
    * @param content
    * @param addTime
    * @param msgId
    * @param recType
     */
    public void wordsToRecommend(final Shell shell,String content,Date addTime,Long msgId,Integer recType){
        // recType and msgId are both required. msgId is passed where the common overload expects
        // recId, so for single messages the cache entries and the selected-visitor comparison use
        // the message id.
        if(null == recType || null == msgId){
            return;
        }
        // The text is stripped of HTML before the emptiness test, so markup-only messages are
        // ignored.
        content = HtmlUtil.Html2Text(content);
        if(KSUtil.isEmpty(content)){
            return;
        }
        boolean isOpen = KSUtil.getBoolean(localMemoryService.getSensitiveWord().getRecommendSWEnable());//是否开启了智能过滤
        if( !isOpen ){
            return ;
        }
        // A single-element list mimics the reCont/addTime maps built by the list overload, so both
        // paths share the same matching code.
        List<Map<String, Object>> lastMsgs = new ArrayList<Map<String,Object>>();
        Map<String, Object> map = new HashMap<>();
        map.put("reCont", content);
        map.put("addTime", addTime);
        lastMsgs.add(map);
        wordsToRecommend(shell, lastMsgs, msgId, recType);
    }
    /**
     * 是否开启敏感词推荐回复
     */
    private static Boolean sendWordsEnabled ; 
    /**
     * Mirrors the checkbox state into sendWordsEnabled and persists it under the config key
     * "a_recword". The localMemoryService parameter, not the field, decides whether the
     * sensitive-word setting is enabled.
     */
    public void setSendWords(Button sendWords ,LocalMemoryService localMemoryService){
        try {
            if(sendWords.getSelection()){
                // Checking the box while the setting is disabled triggers a sensitive-word
                // download, shows a prompt and unchecks the box again. The stored value is then
                // false.
                if( !NumberUtils.object2boolean(localMemoryService.getSensitiveWord().getRecommendSWEnable())){
                    SocketCtrl.getInstance().downloadSensitiveWords();
                    KSPromptDialog.showPrompt(sendWords.getShell(), "敏感词推荐回复，请先开启设置");
                    sendWords.setSelection(false);
                    sendWordsEnabled = false;
                }else{
                    sendWords.setSelection(true);
                    sendWordsEnabled = true;
                }
            }else{
                sendWordsEnabled = false;
                sendWords.setSelection(false);
            }
            // Every path that completes without an exception writes the final state as "true" or
            // "false".
            myDao.updateConfigValue("a_recword", String.valueOf(sendWordsEnabled));
        } catch (Exception e) {
            PrintInfoUtil.print("设置推荐敏感词", e);
        }
    }
    public boolean isSendWrod(){
        // The first read loads the persisted "a_recword" value and caches it in the static field
        // for later calls.
        if(sendWordsEnabled == null )sendWordsEnabled = myDao.getBooleanConfigValue("a_recword");
        return sendWordsEnabled;
    }
    
    /**
     * 敏感词推荐的提取公共方法
     * @param shell
     * @param lastMsgs 消息内容 reCont 及发送时间 addTime
     * @param recId
     * @param recType
     */
    public synchronized void wordsToRecommend(final Shell shell, final List<Map<String, Object>> lastMsgs, final Long recId, final Integer recType){
        // Shared core of both public recommendation entry points. lastMsgs holds maps with
        // "reCont" text and "addTime" Date.
        if(null == recType || null == recId){
            return;
        }
        try {
            boolean isOpen = KSUtil.getBoolean(localMemoryService.getSensitiveWord().getRecommendSWEnable());//是否开启了智能过滤
            // Only recType 1 starts a recommendation, and only when the setting is enabled and the
            // user's checkbox state is true. recType 2 goes to the branch at the end and drops the
            // cached forms for recId.
            if(NumberUtils.isEqualsInt(1, recType) && isOpen && NumberUtils.object2boolean(sendWordsEnabled)){
                // The flag is set before the Job is scheduled and reset in its finally block.
                // Calls arriving in between return immediately without queuing.
                if(recommendRunning){
                    return;
                }
                recommendRunning = true;
                if(recommendedWordsByRecId == null){
                    recommendedWordsByRecId = new ConcurrentHashMap<Long, List<OcRecommendSensitiveWordsForm>>();
                }
                
                    Job job = new Job("wordsToRecommend") {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                        try {
                            LocalDBSensitivityImpl sensImpl = LocalDBSensitivityImpl.getInstance();
                            // The candidate list comes from memory. With no candidates the Job
                            // ends, and the finally block clears recommendRunning.
                            List<KSRecomForm> wordsList = localMemoryService.getRecommendForms();
                            if(wordsList == null || wordsList.size() <1){
                                return Status.OK_STATUS;
                            }
                            Set<Long> newSensitiveWordIds = new HashSet<>();
                            // The word list is recreated only when null or empty. Otherwise
                            // matches accumulate across calls until the popup's close handler
                            // clears them.
                            if(recommendedWords == null || recommendedWords.size() <1){
                                recommendedWords = new CopyOnWriteArrayList<>();
                            }
                            Map<Long,Date> ids = new HashMap<>();
                            // Every candidate word is tested with a substring match against every
                            // message. A word id is recorded once, with the addTime of the first
                            // message in lastMsgs order that contains it; for the list entry point
                            // that is the newest matching message.
                            for (KSRecomForm sw : wordsList) {
                                for (Map<String, Object> map : lastMsgs) {
                                    String word = sw.getWord();
                                    String reCont = KSUtil.getString(map.get("reCont"));
                                    if(reCont != null && reCont.contains(word)){
                                       Long sid = sw.getId();
                                        if(newSensitiveWordIds.contains(sid)){
                                            continue;
                                        }else{
                                            Date sendTime = (Date) map.get("addTime");
                                            newSensitiveWordIds.add(sid);
                                            recommendedWords.add(word);
                                            ids.put(sid, sendTime);
                                            
                                        }
                                    }
                                }
                            }
                            // goodforms is the list already shown for this recId, and it is the
                            // same object stored in the map, so in-place changes affect the cache.
                            List<OcRecommendSensitiveWordsForm> goodforms = recommendedWordsByRecId.get(recId);
                            
                            final Display display = Display.getDefault();
                            // With no new matches and nothing shown before, the popup is closed if
                            // it is open (on the UI thread) and the Job ends.
                            if(newSensitiveWordIds != null && newSensitiveWordIds.size() <1 && (goodforms == null || goodforms.size()<1)){
                                 display.asyncExec(new Runnable() {
                                    public void run(){
                                        if(sensitiveWordsShell == null || sensitiveWordsShell.isClosed()){//如果窗口没有关闭，并且本次回复无敏感词，窗口关闭
                                            //不做任何操作
                                        }else{
                                            sensitiveWordsShell.close();
                                        }
                                    }
                                });
                                 return Status.OK_STATUS;
                            }else{
                                // Ids already on screen are removed from the new set, so only
                                // unseen words are queried. Their times stay in ids and are still
                                // used for sorting.
                                if(goodforms != null && goodforms.size()>0){
                                    for (OcRecommendSensitiveWordsForm oldForm : goodforms) {
                                        Long id = oldForm.getId();
                                        if(newSensitiveWordIds.contains(id)){
                                            newSensitiveWordIds.remove(id);
                                        }
                                    }
                                }
                            }
                            
                            Map<String, Object> param = new HashMap<String, Object>();
                            param.put("ids", newSensitiveWordIds);
                            // The local sensitivity DB resolves the remaining ids into display
                            // forms. The result may be null or empty.
                            final List<OcRecommendSensitiveWordsForm> forms = (List<OcRecommendSensitiveWordsForm>) sensImpl.queryRecommendWords(param);
                            
                            /** 客服当前的访客ID */
                            Long curVisitorId = null;
                            // The selected visitor can only be read when the shell is the main
                            // KSVerShell. Otherwise curVisitorId stays null for the comparison
                            // below.
                            if(shell instanceof KSVerShell){//客服主界面
                                KSVerShell verShell =(KSVerShell)shell;
                                curVisitorId = verShell.getKsDialogList().getSelectedVisitorId();
                            }
                            // When the selected visitor is not this recId, the cached list is
                            // emptied in place, which also empties the entry in
                            // recommendedWordsByRecId.
                            if(!NumberUtils.isEqualsLong(curVisitorId, recId)){//不同的时候，清除上个访客的推荐
                                if(goodforms != null){
                                    goodforms.clear();
                                }
                            }
                            
                            // While the popup is open, new forms are merged into the cached list
                            // and shown there instead of opening a second popup.
                            if(sensitiveWordsShell != null && !sensitiveWordsShell.isClosed() ){//窗口已打开，合并推荐词
                                if(goodforms == null){
                                    goodforms = forms;
                                }else{
                                    if(forms != null){
                                        goodforms.addAll(forms);
                                    }
                                }
                                // Only the first five entries are kept. For example, 4 cached plus
                                // 3 new forms gives 7, and the first five remain. subList returns
                                // a view backed by the longer list.
                                if(goodforms != null && goodforms.size() >5){
                                    goodforms = goodforms.subList(0, 5);
                                }
                                
                                // If the visitor changed or nothing is left to show, the open
                                // popup is closed on the UI thread and this run ends.
                                if(!NumberUtils.isEqualsLong(curVisitorId, recId)|| goodforms == null || goodforms.size() < 1){//访客不相同，
                                    if(sensitiveWordsShell != null && !sensitiveWordsShell.isClosed()){
                                        display.asyncExec(new Runnable() {
                                            public void run(){
                                                if(sensitiveWordsShell == null || sensitiveWordsShell.isClosed()){
                                                }else{
                                                    sensitiveWordsShell.close();
                                                }
                                            }
                                        });
                                    }
                                    return Status.OK_STATUS;
                                }
                                
                                final List<OcRecommendSensitiveWordsForm> goodforms2 =goodforms;
                                lastRecommendRecId = recId;
                                // The sort is ascending by first-match time from ids. Pairs where
                                // either time is missing compare as equal, so their relative order
                                // is left to the stable sort.
                                if(ids.size() >0)Collections.sort(goodforms2, new Comparator<OcRecommendSensitiveWordsForm>() {

                                    @Override
                                    public int compare(OcRecommendSensitiveWordsForm o1, OcRecommendSensitiveWordsForm o2) {
                                        Long id = o1.getId();
                                        Long id0 = o2.getId();
                                        Date time = ids.get(id);
                                        Date time0 = ids.get(id0);
                                        if(time != null && time0 != null){
                                            return time.compareTo(time0);
                                        }
                                        return 0;
                                    }
                                });
                                
                                display.asyncExec(new Runnable() {
                                    public void run(){
                                        if(sensitiveWordsShell != null && !sensitiveWordsShell.isClosed()){
                                            sensitiveWordsShell.showRecommendWords(goodforms2, recommendedWords);
                                        }
                                        // A negative delay cancels any pending run of the same
                                        // Runnable. getCloseShellTask always returns one instance,
                                        // so this restarts the two-minute (120000 ms) auto-close.
                                        display.timerExec(-1, getCloseShellTask());//取消之前的定时关闭
                                        display.timerExec(2 * 60 *1000, getCloseShellTask());
                                    }
                                });
                                recommendRunning = false;
                                return Status.OK_STATUS;
                            }
                            
                            // With no popup open, a new one is created only when there are new
                            // forms to show.
                            if(forms == null || forms.size()<1){
                                return Status.OK_STATUS;
                            }
                            // Same time-ordering rule as the merge path, applied to the freshly
                            // queried forms.
                            if(ids.size() >0 && forms != null)Collections.sort(forms, new Comparator<OcRecommendSensitiveWordsForm>() {

                                @Override
                                public int compare(OcRecommendSensitiveWordsForm o1, OcRecommendSensitiveWordsForm o2) {
                                    Long id = o1.getId();
                                    Long id0 = o2.getId();
                                    Date time = ids.get(id);
                                    Date time0 = ids.get(id0);
                                    if(time != null && time0 != null){
                                        return time.compareTo(time0);
                                    }
                                    return 0;
                                }
                            });
                          
                            display.asyncExec(new Runnable() {
                                public void run(){
                                    // The popup is built on the UI thread and replaces the static
                                    // reference. Its close handler clears the word list, this
                                    // recId's cache entry and the ids map captured by this run.
                                    sensitiveWordsShell = new KSReplyWordsShell(shell, 0){
                                        @Override
                                        public void onShellClose(ShellEvent arg0) {
                                            super.onShellClose(arg0);
                                            recommendedWords.clear();
                                            recommendedWordsByRecId.remove(recId);
                                            ids.clear();
                                        }
                                    };
                                    sensitiveWordsShell.initWindow("推荐回复");
                                    sensitiveWordsShell.setMinimized(false);
                                    sensitiveWordsShell.setSize(500, 300);
                                    sensitiveWordsShell.positionShellRight(sensitiveWordsShell);
                                    sensitiveWordsShell.setVisible(true);
                                    
                                    // At most five forms are shown, and the shown list is stored
                                    // under recId so later calls can merge into it.
                                    if(forms != null && forms.size() > 5){//重剪前5个
                                        List<OcRecommendSensitiveWordsForm> fiveForms = forms.subList(0, 5);
                                        sensitiveWordsShell.showRecommendWords(fiveForms, recommendedWords);
                                        recommendedWordsByRecId.put(recId, fiveForms);
                                    }else{
                                        sensitiveWordsShell.showRecommendWords(forms, recommendedWords);
                                        recommendedWordsByRecId.put(recId, forms);
                                    }
                                    lastRecommendRecId = recId;
                                    recommendRunning = false;
                                    // Auto-close is scheduled for two minutes after the popup
                                    // opens.
                                    display.timerExec(2 * 60 *1000, getCloseShellTask());
                                }
                            });
                            } catch (Exception e) {
                                PrintInfoUtil.print("敏感词推荐 内容22", e);
                            }finally{
                                // The finally block clears the running flag on every exit from the
                                // Job, including early returns and exceptions. The UI runnables
                                // also clear it after they finish.
                                recommendRunning = false;
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // The Job starts after a 100 ms delay.
                    job.schedule(100); 
                
            }else if(NumberUtils.isEqualsInt(2, recType) ){//关闭窗口是
                // A recType 2 call discards the cached recommendations for that recId without
                // touching an open popup.
                recommendedWordsByRecId.remove(recId);//关闭是清除其的缓存
            }
        } catch (Exception e) {
            PrintInfoUtil.print("敏感词推荐 内容", e);
        }
    }
    
    private Runnable closeShellTask;
    /**
     * Lazily creates a single Runnable and reuses it, which lets timerExec(-1, ...) cancel an
     * earlier schedule. When the timer fires, it closes an open popup and drops the cache for
     * lastRecommendRecId.
     */
    private Runnable getCloseShellTask() {
        if(closeShellTask == null){
            closeShellTask  = new Runnable() {
                
                @Override
                public void run() {
                    if(sensitiveWordsShell == null || sensitiveWordsShell.isClosed() ){
                        //不做任何操作
                    }else{
                        sensitiveWordsShell.close();
                        recommendedWordsByRecId.remove(lastRecommendRecId);
                    }
                }
            };
        }
        return closeShellTask;
    }
    /**
     * HTML 转换显示
     * @param html
     * @return
     */
    public String parseHtmlMessage(String html){
        // Null or empty input returns "" at once, skipping the phone-number masking below.
        if(html == null || "".equals(html)){
            return "";
        }
        String showHtml  = "";
        try {
            String type = "",value="";
            // WeChat XML: text messages yield Content with emoticons converted. Image, voice and
            // video messages yield the bracketed labels for picture, voice and video. Any other
            // MsgType leaves the display text as "".
            if( html.startsWith("<xml>")){//微信
                Map<String,String> xmlMaps =HtmlUtil.analyzeWxXml2Map(html);
                type = xmlMaps.get("MsgType");
                if("text".equals(type)){
                    showHtml = HtmlUtil.checkWeChatEmotions(xmlMaps.get("Content"));
                }else if("image".equalsIgnoreCase(type)){
                        value = "[图片]";
                        html = value;
                        showHtml = value;
                }else if("voice".equalsIgnoreCase(type)){
                    value = "[语音]";
                    html = value;
                    showHtml = value;
                }else if("video".equalsIgnoreCase(type)){
                    value = "[视频]";
                    html = value;
                    showHtml = value;
                }
            }else if(html.startsWith("{") &&  html.endsWith("}")){
                JSONObject json = JSONObject.fromObject(html);
                if(json.containsKey("msgtype")){
                    type = json.getString("msgtype");
                }else if(json.containsKey("type")){
                    type = json.getString("type");
                }else if(json.containsKey("fileType")){
                    type = json.getString("fileType");
                }
                if("image".equalsIgnoreCase(type)){
                    value = "[图片]";
                    html = value;
                    showHtml = value;
                }else if("voice".equalsIgnoreCase(type)){
                    value = "[语音]";
                    html = value;
                    showHtml = value;
                }else if(!"video".equalsIgnoreCase(type)){
                    // The file-sent marker counts only when found after position 0; a message that
                    // starts with it is treated as ordinary text.
                    if(html != null && html.indexOf("已成功发送了一个文件")>0){
                        value = "[文件]";
                        html = value;
                        showHtml = value;
                    }else{
                        html =HtmlUtil.Html2Text(html);
                        showHtml = html;
                    }
                }
            }else{
                // Plain or HTML text has emoticons converted first. Then, in order, it checks for
                // the file marker, the "playVoice(this" voice marker, and <img> tags.
                html = HtmlUtil.checkWeChatEmotions(html);
                if(html != null && html.indexOf("已成功发送了一个文件")>0){
                    value = "[文件]";
                    html = value;
                    showHtml = value;
                }else  if(html != null && html.indexOf("playVoice(this")>0){
                    value = "[语音]";
                    html = value;
                    showHtml = value;
                }else{
                    // The (?ims) flags make the match case-insensitive, multiline and dot-all.
                    // Every img tag is replaced by the same label. For example, "<p>hi<img
                    // src=\"a.png\"></p>" becomes "hi[图片]"; if any part of the text contains
                    // "images/emote/", the emoticon label is used for all tags.
                    String patternStr = "(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<]*>)";
                    Pattern p = Pattern.compile(patternStr);
                    Matcher m = p.matcher(html);
                    if(m.find()){
                        value = "[图片]";
                        if(html.contains("images/emote/")){
                            value = "[表情]";
                        }
                        html = html.replaceAll(patternStr, value);
                        html = HtmlUtil.Html2Text(html);
                        showHtml = html;
                    }else{
                        html = HtmlUtil.Html2Text(html);
                        showHtml = html;
                    }
                }
                
            }
        } catch (Exception e) {
            // On any parsing error the current html is simply stripped of tags, so a preview is
            // still produced.
            PrintInfoUtil.print("消息解析", e);
            html = HtmlUtil.Html2Text(html);
            showHtml = html;
        }
        // Trailing JSON is cut off before masking, so the masking only sees display text.
        html = stripJsonSuffix(showHtml);
        boolean isEncrypt = localMemoryService.hasIncrementService(IncrementServices.AF_ENCRYPT_PHONENUMBER.name()); //是否开启了 企业加密手机号码
        boolean isEncryptRole = localMemoryService.hasPrivilege(Privileges.RE_MYSELF_NUMBER.name()); //是否开启了  看自己的号码权限
        boolean type = localMemoryService.hasIncrementService(IncrementServices.AF_MYSELF_NUMBER.name());  // 是不开启了 自已的的号码
        // When the own-number service is on, numbers are masked unless the user holds the
        // own-number privilege. Otherwise they are masked only when the company-wide
        // phone-encryption service is on.
        if(type){//开启了隐藏自己号码的权限
            if(!isEncryptRole){//没有权限
                html = HtmlUtil.encryptPhonenumberNothtml(html);
            }
        }else if(isEncrypt){
            html = HtmlUtil.encryptPhonenumberNothtml(html);
        }
        
        // Line breaks are removed last, so the preview fits on one line.
        return checkHtml(html);
    }
    
    /**
     * 去除消息中的 JSON 结构 
     */ 
    private String stripJsonSuffix(String htmlString) {
        try {
            if(KSUtil.isEmpty(htmlString)){
                return "";
            }
            // Text is cut at the first "{" only when it is not at position 0. For example,
            // "hello{\"a\":1}" becomes "hello", while "{...}" is returned unchanged. Empty input
            // returns "".
            int firstIndex = htmlString.indexOf("{");
            if(firstIndex >0 ){
                htmlString = htmlString.substring(0, firstIndex);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("去队除json 数据 : "+htmlString, e);
        }
        return htmlString;
    }
    
    public String checkHtml(String html){
        if(html != null && !html.isEmpty()){
            // CR and LF are deleted without inserting a space, so "a\r\nb" becomes "ab". Null and
            // empty strings pass through.
            html = html.replaceAll("\r", "");
            html = html.replaceAll("\n", "");
        }
        return html;
    }
    
    /**
     * 取得最近联系人的 form 信息
     * @param recId
     * @return
     */
    public BaseVisitorInfoForm getLastVListInfo(Long recId){
        if(recId == null) return null;
        try{
            // Walks main controller, main shell, dialog list and recent contacts. A null anywhere
            // before the contact check throws and is logged, and the method returns null.
            MainCtrl mainCtrl = MainCtrl.getInstance();
            KSVerShell mainshell =mainCtrl.getMainShell();
            KSDialogList ksDialogList= mainshell.getKsDialogList();
            KSRecentContact contact = ksDialogList.getRecentContact();
            
            if(contact == null){
                return null;
            }else{
                // The lookup is by recId. The String overload below searches the same
                // recent-contact list by visitorId instead.
                BaseVisitorInfoForm form = contact.getVisitorForm(recId);
                return form;
            }
        }catch(Exception e){
            PrintInfoUtil.print("取得最近联系人的 form 信息", e);
            return null;
        }
    }
    /**
     * 取得最近联系人的 form 信息
     * @param visitorId
     * @return
     */
    public BaseVisitorInfoForm getLastVListInfo(String visitorId){
        if(visitorId == null) return null;
        try{
            MainCtrl mainCtrl = MainCtrl.getInstance();
            KSVerShell mainshell =mainCtrl.getMainShell();
            KSDialogList ksDialogList= mainshell.getKsDialogList();
            KSRecentContact contact = ksDialogList.getRecentContact();
            if(contact == null){
                return null;
            }else{
                // Uses findVisitorForm, the visitorId-based counterpart of getVisitorForm.
                BaseVisitorInfoForm form = contact.findVisitorForm(visitorId);
                return form;
            }
        }catch(Exception e){
            PrintInfoUtil.print("取得最近联系人的 form 信息", e);
            return null;
        }
    }
    
    /**
     * 判断访客是手机百度过来
     * @param visitorform
     * @return
     */
    public boolean isVisiterInfoBaidu(BaseVisitorInfoForm visitorform){
        if(visitorform == null){
            return false;
        }
        try {
            Integer sourceType = visitorform.getBaseSourceType();
            // A missing source type is treated as 0, which is not in the matching set.
            if(sourceType == null){
                sourceType = 0;
            }
            // Returns true only for source types 13, 14, 15 and 151 through 157.
            switch (sourceType) {
            case 13:
            case 14:
            case 15:
            case 151:
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
                return true;

            default:
                break;
            }
        } catch (Exception e) {
            PrintInfoUtil.print("访客是手机百度 或线索通过来",e);
        } 
        return false;
    }
    /**
     * 是否是第三方访客
     * @param visitorform
     * @return
     */
    public boolean isVisiterInfoThirt(BaseVisitorInfoForm visitorform){
        if(visitorform == null){
            return false;
        }
        try {
            Integer sourceType = visitorform.getBaseSourceType();
            if(sourceType == null){
                sourceType = 0;
            }
            // Returns true only for source types 16, 19 and 22; null counts as 0.
            switch (sourceType) {
            
            case 16:
            case 19:
            case 22:
                return true;

            default:
                break;
            }
        } catch (Exception e) {
            PrintInfoUtil.print("第三方发送图片",e);
        } 
        return false;
    }
    /**
     * 对话列表的排序功能 
     */
    public void dialogueListOrder(KSVerShell verShell,Long recId){
        try {
            if(recId == null){
                return;
            }
            // Visitors unknown to the memory service are ignored entirely, so no pictures are
            // refreshed and no sorting happens.
            BaseVisitorInfoForm msgForm = localMemoryService.getBaseVisitorInfo(recId, false);
            if(msgForm == null){
                return;
            }
            KSPictureToViewCtrl.getInstance().refreshPictures(recId);
            // Timeout-reply alerts count as enabled when the bubble is on with a positive time, or
            // the window-raise or sound option is on.
            boolean bubble = myDao.getBooleanConfigValue("b_timety");//气泡
            int time = myDao.getIntConfigValue("b_timename");//时间
            boolean windowFlag = myDao.getBooleanConfigValue("w_timety");//窗口
            boolean soundFlag = myDao.getBooleanConfigValue("s_timename");//音箱
            boolean flag = false;
            if((bubble &&  time >0)|| windowFlag || soundFlag ){
                flag = true;
            }
            // Only the first message for a recId registers a start time. Later messages do not
            // reset it, because the entry is kept until an alert completes it or delTimeReplyMsg
            // removes it.
            if(flag&&  !timeReplyForms.containsKey(recId)){//第一次进入
                KSTimeReplyForm timeReplyForm = new KSTimeReplyForm();
                timeReplyForm.setTime(System.currentTimeMillis());
                timeReplyForms.put(recId, timeReplyForm);
                startTimeReplyTimer(verShell);
            }
            // The dialog list is reordered for every message, whether or not alerts are enabled.
            diaLoguesortingTop(verShell, msgForm);
        } catch (Exception e) {
            PrintInfoUtil.print("处理新到消息对话列表排序功能 ", e);
        }
    }

    /**
     * 对话列表排序功能 recid 有新消息是
     * @param msgForm
     */
    public void diaLoguesortingTop(KSVerShell verShell,BaseVisitorInfoForm msgForm){
        diaLoguesortingTop(verShell, msgForm, false);
    }
    public void diaLoguesortingTop(KSVerShell verShell,BaseVisitorInfoForm msgForm,boolean isToplist){
      Long recId = null;
      try {
          if(msgForm == null){
              return;
          }
          recId = msgForm.getBaseRecId();
          // The ordering rule comes from the "a_orrule" config. Rules other than the four named
          // here leave the list as it is.
          String orderParame =myDao.getStringConfigValue("a_orrule");
          if(KSKey.DIALOGUESORTING.NEWAWAY.name().equals(orderParame) || KSKey.DIALOGUESORTING.DIALOGUE.name().equals(orderParame) ||KSKey.DIALOGUESORTING.VISITORHASNEWS.name().equals(orderParame)){
              Integer baseCurStatus = msgForm.getBaseCurStatus();
              Integer baseCurCsId = msgForm.getBaseCurCsId();
              // Only visitors with current status 1 are moved.
              if(NumberUtils.isEqualsInt(baseCurStatus, 1)){
                  KSDialogList user_dialogList = verShell.getKsDialogList();
                  if(user_dialogList != null)user_dialogList.refreshVisitor(recId); 
              }
          }else if(KSKey.DIALOGUESORTING.NOTOPENDIALOGUE.name().equals(orderParame)){
              Integer baseCurStatus = msgForm.getBaseCurStatus();
              Integer baseCurCsId = msgForm.getBaseCurCsId();
              if(NumberUtils.isEqualsInt(baseCurStatus, 1)){
                  KSDialogList user_dialogList = verShell.getKsDialogList();
                  // Under NOTOPENDIALOGUE, a visitor is moved only when flag index 1 equals 1 or
                  // the caller forces it with isToplist. A null flag array or element throws and
                  // is logged.
                  Integer num[] =localMemoryService.getCustFlags(recId);
                  boolean isOpen = num[1]==1;
                  PrintInfoUtil.print("是否开口 num: "+isOpen);
                  if(user_dialogList != null && (isOpen ||isToplist)){
                      user_dialogList.refreshVisitor(recId); 
                  }
              }
          }
      } catch (Exception e) {
          PrintInfoUtil.print("有发消息置顶 recId: "+recId, e);
      }
    }

    /**
     * Holds pending timeout-reply state per recId. An entry is removed when all three alerts are
     * done, when the visitor disappears or leaves this agent, or through delTimeReplyMsg.
     */
    private Map<Long, KSTimeReplyForm> timeReplyForms = new ConcurrentHashMap<Long, KSTimeReplyForm>();
    private Timer timeReplyTimer=null;
    private TimerTask timeReplyTimerTask;
    /**
     * 记录对话时间
     * @param verShell
     */
    private void startTimeReplyTimer(KSVerShell verShell){
       if(timeReplyTimer == null ){
          // The Timer comes from KSUtil. purge only drops cancelled tasks from its queue.
          timeReplyTimer = KSUtil.getVisitorTime();
      }
       timeReplyTimer.purge();
       // The task is created and scheduled only once, polling every second after a one-second
       // delay. It keeps the verShell passed in on that first call.
       if(timeReplyTimerTask == null){
           timeReplyTimerTask = new TimerTask() {
               
               @Override
               public void run() {
                   try {
                       if(timeReplyForms != null && timeReplyForms.size()>0){
                           KSDialogList ksDialogList = verShell.getKsDialogList();
                           boolean bubble = myDao.getBooleanConfigValue("b_timety");//气泡
                           // The configured value is in seconds; for example, 30 becomes 30000 ms.
                           int time = myDao.getIntConfigValue("b_timename") * 1000;//时间
                           boolean windowFlag = myDao.getBooleanConfigValue("w_timety");//窗口
                           boolean soundFlag = myDao.getBooleanConfigValue("s_timename");//音箱
                           specialRegion:{
                               for (Map.Entry<Long,KSTimeReplyForm> entry: timeReplyForms.entrySet() ) {
                                   Long recId  =entry.getKey();
                                   KSTimeReplyForm form = entry.getValue();
                                   Long replyTime = form.getTime();
                                   // diff is the elapsed milliseconds since the entry was
                                   // registered, taken as an absolute value.
                                   long diff = Math.abs(System.currentTimeMillis() - replyTime) ;
                                   
                                   BaseVisitorInfoForm msgForm = localMemoryService.getBaseVisitorInfo(recId, false);
                                   if(msgForm == null){
                                       timeReplyForms.remove(recId);
                                       continue;
                                   }
                                   Integer baseCurStatus = msgForm.getBaseCurStatus();
                                   Integer baseCurCsId = msgForm.getBaseCurCsId();
                                   // Entries are dropped when the visitor now belongs to another
                                   // agent or its status is no longer 1.
                                   if(!NumberUtils.isEqualsInt(baseCurCsId, myInfo().getBaseCustomerId())|| !NumberUtils.isEqualsInt(baseCurStatus, 1)){//访客被转接走了 ||  访客结束
                                       timeReplyForms.remove(recId);
                                       continue;
                                   }
                                   
                                   // Each alert fires at most once per entry. A disabled alert is
                                   // marked done immediately so it never holds the entry open. The
                                   // bubble also requires a positive time, while window and sound
                                   // fire as soon as diff exceeds time, so a time of 0 fires on
                                   // the next tick.
                                   if(bubble){
                                       if(time >0){
                                           if( diff >time ){
                                               if(!form.isBubbleEable()){//开启气泡的类型
                                                   String tip = KSUtil.getPromptingString(Messages.bubble_timeoutreplye,msgForm.getBaseVisitorName());
                                                   ksDialogList.showBubble("b_timety", tip);
                                                   form.setBubbleEable(true);
                                               }
                                           }
                                       }
                                   }else{
                                       form.setBubbleEable(true);
                                   }
                                   if(KS.isconoleShow){
                                       PrintInfoUtil.testPrintStackS(Thread.currentThread());
                                   }
                                   if(windowFlag){//窗口置顶
                                       if(diff >time ){
                                           if(!form.isWindowEable()){
                                               // The window is raised on the UI thread. It is
                                               // restored and shown, made topmost through the Win32
                                               // SetWindowPos call, activated, and then set back to
                                               // not-topmost, so it comes to the front without
                                               // staying pinned.
                                               Display.getDefault().asyncExec(new Runnable() {
                                                   
                                                   @Override
                                                   public void run() {
                                                       try {
                                                           verShell.setMinimized(false);
                                                           verShell.open();
                                                           verShell.setVisible(true);
                                                           OS.SetWindowPos(verShell.handle, OS.HWND_TOPMOST, verShell.getLocation().x, verShell.getLocation().y, verShell.getBounds().width, verShell.getBounds().height, 0);
                                                           verShell.forceActive(); 
                                                           verShell.setActive();
                                                           OS.SetWindowPos(verShell.handle, OS.HWND_NOTOPMOST, verShell.getLocation().x, verShell.getLocation().y, verShell.getBounds().width, verShell.getBounds().height, 0);
                                                       } catch (Exception e) {
                                                           PrintInfoUtil.print("弹出窗口--您超时未回复消息 ", e);
                                                       }
                                                   }
                                               });
                                               form.setWindowEable(true);
                                           }
                                       }
                                   }else{
                                       form.setWindowEable(true);
                                   }
                                   
                                   if(soundFlag){//音箱
                                           if(diff >time ){
                                               if(!form.isSoundEnable()){
                                                   ksDialogList.playNotifySound("s_timename", "您超时未回复消息");
                                                   form.setSoundEnable(true);
                                               }
                                           }
                                   }else{
                                       form.setSoundEnable(true);
                                   }
                                   
                                   // Once all three alerts are done, the entry is removed so it
                                   // stops being polled.
                                   if(form.isBubbleEable() && form.isWindowEable() && form.isSoundEnable()){
                                       timeReplyForms.remove(recId);
                                   }
                               }
                           }
                       }
                       
                   } catch (Exception e) {
                       PrintInfoUtil.print("定时提示 您超时未回复消息 的消息", e);
                   }
               }
           };
           timeReplyTimer.schedule(timeReplyTimerTask, 1000, 1000);
       }
    }
    /**
     * 清除定时提示的消息
     * @param recId
     */
    public void delTimeReplyMsg(Long recId){
        try {
            if(recId == null)return;
            // Removing the entry cancels any alerts not yet shown for that recId. A null recId is
            // ignored.
            if(timeReplyForms != null && timeReplyForms.size()>0)timeReplyForms.remove(recId);
        } catch (Exception e) {
            PrintInfoUtil.print("客服有发消息把，删除 超时未回复消息 的消息", e);
        }
    }
    
   /**
     * 对话访客的排序
    * @param root
    * @param recId
    * @param visitorId
    * @param onlineForms
    * @return
    */
    public int dialogVisitorSort(DefaultMutableTreeNode root,Long recId,Long visitorId, ConcurrentHashMap<Long, Integer> onlineForms){
       // Default overload: the caller is not building the opening list, so the sent-message check
       // is applied.
       return dialogVisitorSort( root, recId,visitorId, onlineForms,false);
    }
    public int dialogVisitorSort(DefaultMutableTreeNode root,Long recId,Long visitorId, ConcurrentHashMap<Long, Integer> onlineForms,boolean isOpeninglist){
      // Returns an insertion index among the root's children; 0 means the top.
      if(root == null) return 0;
      try {
          Map<Long,Integer> updateStatusMapForms = DialogList18Ctrl.getInstance().getRecStatusMap();
          // A pending explicit position for this visitorId is consumed (removed) even if unused.
          // It is returned when non-negative; otherwise the rule-based index is computed.
          if(visitorId != null && updateStatusMapForms != null && updateStatusMapForms.size() > 0){
              Integer sort = updateStatusMapForms.remove(visitorId);
              if(sort != null){
                  if(sort >= 0 ){
                      return sort;
                  }
              }
          }
          String orderParame =myDao.getStringConfigValue("a_orrule");
          // An empty rule or TIME always inserts at the top.
          if(KSUtil.isEmpty(orderParame)||KSKey.DIALOGUESORTING.TIME.name().equals(orderParame)){
              return 0;
          }else if( KSKey.DIALOGUESORTING.VISITORHASNEWS.name().equals(orderParame) || KSKey.DIALOGUESORTING.DIALOGUE.name().equals(orderParame) || KSKey.DIALOGUESORTING.NOTOPENDIALOGUE.name().equals(orderParame)){
              int toplevel = root.getChildCount();
              boolean istop = false;
              if(!isOpeninglist){
                  istop =DialogList18Ctrl.getInstance().hasSentMessage(visitorId);
              }
              // Index 0 is used when the tree is empty, the visitor has a non-empty onlineForms
              // entry, or it has already sent a message (not checked for the opening list). A null
              // visitorId makes the concurrent map throw, which is logged and yields 0.
              if(toplevel <1 || NumberUtils.isNotEmpty(onlineForms.get(visitorId)) || istop){//没有子节点
                  return 0;
              }else{
                  // Otherwise the visitor goes after every child that has sent a message. For
                  // example, children A(sent), B(not), C(sent) give index 2.
                  int top = 0;
                  for (int i = 0; i < root.getChildCount(); i++) {
                      DefaultMutableTreeNode userObject =  (DefaultMutableTreeNode)root.getChildAt(i) ;
                      BaseVisitorInfoForm oldmsgForm = (BaseVisitorInfoForm)userObject.getUserObject();
                      if(DialogList18Ctrl.getInstance().hasSentMessage(oldmsgForm.getBaseRecId())){
                          top++;
                      }
                  }
                  return top;
              }
          }else if(KSKey.DIALOGUESORTING.CURDIALOGUE.name().equals(orderParame)){
              // Under CURDIALOGUE the result is 1 when some child holds recId, otherwise 0.
              if(root.getChildCount() <1){
                  return 0;
              }else{
                  for (int i = 0; i < root.getChildCount(); i++) {
                      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) root.getChildAt(i) ;
                      Object data = treeNode.getUserObject();
                      if(data instanceof BaseVisitorInfoForm && NumberUtils.isEqualsLong(((BaseVisitorInfoForm) data).getBaseRecId(), recId)){//查找到当前对话
                          return 1;
                      }
                  }
              }
          }
      } catch (Exception e) {
          PrintInfoUtil.print("排序对话中的访客", e);
      }
      return 0;
    }
    
    /**
     * 判断当期客服是同事监控，接待喜
     * @return
     */
    public boolean isColleagueMonitor(Integer custId){
        
        boolean isMonitor = false;
        try {
            // Returns true when the colleague-monitor service is off or no waiting accounts exist.
            // Otherwise it is true only when custId is among them. An exception before any
            // assignment leaves the result false.
            boolean isColleague =localMemoryService.hasIncrementService(IncrementServices.AF_COLLEAGUES_MONITORCONFIG.name());
            List<BaseCustInfoForm> foreVues = localMemoryService.getWaitingCustInfos();
            if(!isColleague || (foreVues == null || foreVues.size() < 1)){//没有开启同事监控
                isMonitor = true;
            }else{//开启了同事监控
                for (BaseCustInfoForm cusForm : foreVues) {
                    if(NumberUtils.isEqualsInt(custId, cusForm.getBaseCustomerId())){//在其中
                        isMonitor = true;
                        break;
                    }
                }
            }
            
        } catch (Exception e) {
            PrintInfoUtil.print("判断同事监控中是否有消息", e);
        }
        return isMonitor;
    } 
    
    /**
     * 获取form 获取axaccoutntype 类型
    * @param form
    * @return
    */
    public String getAccoutnTypeStr(BaseVisitorInfoForm form){
       if(form == null){
           return "";
       }
       String result  = "";
       // WeChat dialog forms map accountType 3 through 7 to fixed names. Other account types use
       // the form's channelType when it is non-empty, otherwise "weixin". Unknown form classes
       // give "".
       if(form instanceof WxVisitorDialogForm){
           Integer type =((WxVisitorDialogForm)form).getAccountType();
           String channelType = ((WxVisitorDialogForm)form).getChannelType();
           if(NumberUtils.isEqualsInt(type, 3)){
               result = "miniapp";
           }else if(NumberUtils.isEqualsInt(type, 4)){
               result = "microblog";
           }else if(NumberUtils.isEqualsInt(type, 5)){
               result = "douyin";
           }else if(NumberUtils.isEqualsInt(type, 6)){
               result = "wxkf";
           }else if(NumberUtils.isEqualsInt(type, 7)){
               result = "qywx";
           }else if(KSUtil.isNotEmpty(channelType)){
               result = channelType;
           }else{
               result = "weixin";
           }
       }else if(form instanceof SdkTdVisitorInfoForm){
           result = "sdk";
       }else if(form instanceof TdVisitorInfoForm){
           result = "online";
       }
       return result;
    }
    /**
     * 获取对外账号名字
    * @param publicId
    * @return
    */
    public String getLinkman(String publicId){
       
        // Pure delegation to the memory service.
        return localMemoryService.getLinkman(publicId);
    }
    /**
     * 客服接待的对话类型
     * @param baseForm
     * @return
     */
    protected Integer getChannelType(BaseVisitorInfoForm baseForm){
        // Numeric channel codes, sent as channelType in loadTempDialogInfo. WeChat account types 3
        // through 7 map to 4 through 8, other WeChat forms to 2, SDK to 3, online to 1. A null or
        // unknown form gives null.
        if(baseForm == null)return null;
        Integer channelType = null;
        if(baseForm instanceof WxVisitorDialogForm){
             Integer tpye = ((WxVisitorDialogForm)baseForm).getAccountType();
             if(NumberUtils.isEqualsInt(tpye, 3)){
                 channelType = 4;
             }else if(NumberUtils.isEqualsInt(tpye, 4)){
                 channelType = 5;
             }else if(NumberUtils.isEqualsInt(tpye, 5)){
                 channelType = 6;
             }else if(NumberUtils.isEqualsInt(tpye, 6)){
                 channelType = 7;
             }else if(NumberUtils.isEqualsInt(tpye, 7)){
                 channelType = 8;
             }else{
                 channelType = 2;
             }
         }else if(baseForm instanceof SdkTdVisitorInfoForm){
             channelType = 3;
         }else if(baseForm instanceof TdVisitorInfoForm){
             channelType = 1;
         }
        return channelType;
    }
    /**
     * 是否机器人接待的客服
     * @param baseCustId
     * @return
     */
    public boolean isUserType(Integer baseCustId){
        boolean isBot = false;
        if(baseCustId == null){
            return isBot;
        }
        // A null id or unknown account counts as not a robot. Otherwise the decision is delegated
        // to the form overload.
        BaseCustInfoForm baseCustInfoForm = localMemoryService.getCustomerInfo(baseCustId);
        if(baseCustInfoForm == null){
            return isBot;
        }
        return isUserType(baseCustInfoForm);
    }
    
    /**
     * 是否机器人接待的客服
     * @param custForm
     * @return
     */
    public boolean isUserType(BaseCustInfoForm custForm){
        boolean isBot = false;
        if(custForm == null){
            return isBot;
        }
        try {
            // Only baseUserType 1 counts as robot reception; null or any other value is false.
            if(NumberUtils.isEqualsInt(1, custForm.getBaseUserType())){//机器人接待
                isBot = true;
            }else{
                isBot = false;
            }
        } catch (Exception e) {
            PrintInfoUtil.print("是否是机器人接待", e);
        }
        return isBot;
    }
    /**
     * 判断机器人接待是否关闭机器人
     * @param baseVisitorInfoForm
     * @param receiveName
     */
    public void JudgmentRobot(BaseVisitorInfoForm baseVisitorInfoForm,String receiveName) {
        // Convenience overload with no message id, so only the server check runs and any pending
        // robot state is left in the map.
        JudgmentRobot(baseVisitorInfoForm,null,receiveName,500);
    }
    /**
     * 判断机器人接待是否关闭机器人
     * @param baseVisitorInfoForm
     * @param curVisitorMsgId
     * @param receiveName
     * @param sendType
     */
    public void JudgmentRobot(BaseVisitorInfoForm baseVisitorInfoForm,Long curVisitorMsgId,String receiveName, int sendType) {
        try {
            if(baseVisitorInfoForm == null){return;}
            MainCtrl mainCtrl = MainCtrl.getInstance();
            // For a robot-received visitor in status 1 that is owned by the current customer, the
            // Job asks the server whether robot reception is still on.
            if(KSUtil.isTrue(baseVisitorInfoForm.getBaseIsRobotReceive()) && NumberUtils.isEqualsInt(baseVisitorInfoForm.getBaseCurStatus(), 1) ){
                if(mainCtrl.getDialogListCtrl().isCurrentCustomer(baseVisitorInfoForm.getBaseCurCsId())){
                    loadTempDialogInfo(baseVisitorInfoForm);//同步临时对话信息
                }
            }
            if(curVisitorMsgId != null){
                // A pending robot state for this recId is applied only if its message id is newer.
                // For example, robot msgId 105 against current 100 applies the state, while 100
                // against 105 does not. In both cases the entry is removed afterwards.
                MessageBean onkroibot = robotstates.get(baseVisitorInfoForm.getBaseRecId());
                if(onkroibot != null){
                    long onkroibotmsgid= NumberUtils.object2long(onkroibot.getMsgId());
                    if(onkroibotmsgid>curVisitorMsgId ){
                        // The robot message content is read as the new boolean robot flag and
                        // pushed through updateVisitorRobotState with code 35, then logged
                        // together with the source name.
                        boolean falg = NumberUtils.object2boolean(onkroibot.getMsgContent());
                        baseVisitorInfoForm.setBaseIsRobotReceive(falg);
                        mainCtrl.getMessageCtrl().updateVisitorRobotState(baseVisitorInfoForm, falg, 35);
                        StringBuffer sb  = new StringBuffer("收到的机器人状态的时间比当前访客状态时间晚的就处理");
                        sb.append(" recId：").append(baseVisitorInfoForm.getBaseRecId()).append( " curMsgId: ").append(curVisitorMsgId);
                        sb.append( " robotMsgId: ").append(onkroibotmsgid);
                        sb.append( " source : ").append(receiveName);
                        KSIssueLogUtil.getInstance().print(sb.toString());
                        KSIssueLogUtil.getInstance().readBeanProperties(onkroibot);
                    }
                    robotstates.remove(baseVisitorInfoForm.getBaseRecId());
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("判断机器人接待是否关闭机器人", e);
        }
    } 
    
    private void loadTempDialogInfo(BaseVisitorInfoForm baseVisitorInfoForm){
        // The Job starts after a 100 ms delay and posts recId, the channel code from
        // getChannelType, isIOS 1 and the company id.
        Job intDlimpJob = new Job("getTdDialogInfo"){
            @Override
            protected IStatus run(IProgressMonitor arg0) {
                try {
                    Map<String, Object> par = new HashMap<String, Object>();
                    par.put("recId", baseVisitorInfoForm.getBaseRecId());
                    par.put("channelType", getChannelType(baseVisitorInfoForm));
                    par.put("isIOS", 1);
                    par.put("compId", myInfo().getBaseCompId());
                    KsMessage s = (KsMessage) Httptools.requestCoreJson("oc_td_dialoginfo", par, Map.class);//获取访客临时对话信息
                    if (s.getCode() == 8) {//解析返回值
                        Map<String, Object> map =  (Map<String, Object>) s.getBean();
                        // Robot reception is switched off through the socket only when the
                        // server's isRobotReceive is false. A true value leaves the state
                        // untouched. Errors are only logged.
                        boolean  tempFlag = NumberUtils.object2boolean(map.get("isRobotReceive"));
                        if(!tempFlag){//如果dialog表的机器人状态不是打开，则关闭机器人
                            SocketCtrl.getInstance().sendRobotStatusType(baseVisitorInfoForm, false, " getTdDialogInfo 获取临时对话信息",34);//关闭机器人
                        }
                    }else{
                        throw new ServerException(s.getCode());
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print("获取临时对话信息", e);
                }
                return Status.OK_STATUS;
            }
        };
        intDlimpJob.schedule(100);
    }
    /**
     * 获取电商访客头像
     * @param imports
     */
    public void ecVipPhotos(final Map<String, BaseVisitorInfoForm> imports) {
        // After a 100 ms delay the Job fetches photos for all listed visitors in one request,
        // stores each photo on the matching form and refreshes those visitors in the dialog list
        // on the UI thread.
        Job config = new Job("ecVipPhotos"){
          @Override
          protected IStatus run(IProgressMonitor arg0) {
              try {
                  if(imports == null || imports.size() <1){
                      return Status.OK_STATUS;
                  }
                  // Builds a comma-separated list of distinct vipIds; for example, visitors with
                  // vipIds 7, 7 and 9 produce "7,9".
                  StringBuffer idl =new StringBuffer();
                  Set<Long> idls = new HashSet<>();
                  for (Map.Entry<String, BaseVisitorInfoForm> e : imports.entrySet()) {
                     if(idls.contains(NumberUtils.object2Long(e.getValue().getVipId()))){
                         continue;
                     }else{
                         idls.add(NumberUtils.object2Long(e.getValue().getVipId()));
                     }
                      if(idl.length() >0){
                         idl.append(",");
                     }
                     idl.append(e.getValue().getVipId());
                  }
                  Map<String,Object> par = new HashMap<String, Object>();
                  par.put("vipIds", idl.toString());
                  par.put("compId",myInfo().getBaseCompId());
                  KsMessage s = (KsMessage) Httptools.requestCoreJson("ec_vip_photos", par, VIPPhotoForm.class);
                  if(s.getCode() == 8){
                      List<VIPPhotoForm> forms = (List<VIPPhotoForm>) s.getBean();
                      if(forms != null ){
                          // Every visitor is compared with every returned photo, so several
                          // visitors sharing one vipId all receive that photo.
                          for (Map.Entry<String, BaseVisitorInfoForm> e : imports.entrySet()) {
                              for (final VIPPhotoForm form : forms) {
                                  Long vipId = form.getVipId();
                                  if(NumberUtils.isEqualsLong(NumberUtils.object2Long(e.getValue().getVipId()), vipId)){
                                      final BaseVisitorInfoForm visitor = e.getValue();
                                      visitor.setVipPhoto(form.getVipPhoto());
                                      final KSDialogList ksDialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
                                      if(ksDialogList != null){
                                          Display.getDefault().asyncExec(new Runnable() {
                                              public void run(){
                                               // renameVisitor is called with the visitor's
                                               // unchanged name to redraw its entry, now that the
                                               // photo is set on the form.
                                               ksDialogList.renameVisitor(visitor.getBaseVisitorId(),visitor.getBaseRecId(),visitor.getBaseVisitorName());
                                          }});
                                      }
                                  }
                              }
                          }
                      }
                  }else{
                      throw new ServerException(s.getCode());
                  }
              } catch (Exception e) {
                  PrintInfoUtil.print("下载电商访客头像", e);
              }
              return Status.OK_STATUS;
          }
        };
        config.schedule(100);
    }
    
    /**
     * 接收消息，子类可去覆写此方法
     * @param bean
     */
    public void handleMessage(MessageBean bean) {
    }
    
    /**
     * 主界面打开后的钩子，子类可去覆写此方法
     */
    public void onEmptyHook() {
    }
    
}
