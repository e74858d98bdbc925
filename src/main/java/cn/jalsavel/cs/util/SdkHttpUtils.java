/*
 * Wraps the chat SDK's HTTP endpoints for one SdkData session. Each public method builds a
 * parameter map, posts it through Httptools or APIHttpClient, and reports the outcome through a
 * callback object instead of a return value. initSdk has to succeed first, because it fills the
 * app info in SdkData that most later calls check. gotoDialog then stores the visitor and its
 * recId, which sendMessage, uploadFile and the feedback and self-help calls require. Replies are
 * parsed with fastjson and written back into the shared SdkData, so calls see each other's results
 * through that object. Each public method catches exceptions itself and logs a message through
 * PrintInfoUtil.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.callback.SdkCustomerInfoAllCallback;
import cn.jalsavel.callback.SdkGotoDialogCallBack;
import cn.jalsavel.callback.SdkInitCallBack;
import cn.jalsavel.callback.SdkOpenDialogCallback;
import cn.jalsavel.callback.SdkQueryRecordCallback;
import cn.jalsavel.callback.SdkRequestMessageCallback;
import cn.jalsavel.callback.SdkRobotFormFeedBackCallback;
import cn.jalsavel.callback.SdkSendMessageCallback;
import cn.jalsavel.callback.SdkSendServiceEvaluateCallback;
import cn.jalsavel.callback.SdkUploadFileCallback;
import cn.jalsavel.callback.SelfHelpFunctionRelationCallback;
import cn.jalsavel.callback.SelfHelpQuestionsListCallback;
import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.KsSdkApiArrResult;
import cn.jalsavel.comm.KsSdkApiResult;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;
import cn.jalsavel.web.form.query.SdkDialogRecordQueryForm;
import cn.jalsavel.web.form.sdk.SdkCustomer;
import cn.jalsavel.web.form.sdk.SdkData;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkMessage;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.config.ModelAppConfigStyle;
import cn.jalsavel.web.form.sdk.config.ModelAppInfo;
import cn.jalsavel.web.form.sdk.config.ModelConfig;
import cn.jalsavel.web.form.sdk.config.ModelCustomerInfo;
import cn.jalsavel.web.form.sdk.config.ModelVcaInfo;
import cn.jalsavel.web.form.sdk.config.ModelVisitorInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.json.util.JSONUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * Sdk与服务器内存存储数据交互接口
 */
public class SdkHttpUtils {

    /**
     * Session state shared across the methods here: initSdk and gotoDialog write app info,
     * configs, visitor, agent list and assistant info into it, and the other calls read those
     * values back as preconditions and request parameters.
     */
    private SdkData sdkData;

    /**
     * Taken from the LocalSourceCtrl singleton at construction; it supplies the logged-in customer
     * and company info used to build visitor ids and request fields.
     */
    public LocalMemoryService localMemoryService;

    /**
     * Keeps the given SdkData by reference, so every write made here is seen by any other holder
     * of the same object.
     */
    public SdkHttpUtils(SdkData sdkData) {
        this.sdkData = sdkData;
        this.localMemoryService = LocalSourceCtrl
                .getInstance().getMemoryService();
    }

    /**
     * 初始化SDK
     */
    public void initSdk(final SdkInitCallBack sdkInitCallBack) {
        // Fetches the app configuration, app form, style, shielded-word list and upload limit, and
        // writes them into sdkData only after all of them have been parsed; onSuccess runs only
        // after those writes. Any exception, such as a reply lacking the config or appcfgStyle
        // object, ends in onError(1100) from the catch block.
        try {
            String url = Httptools.getUrlCustomerService()
                    + "/app/initConsolationSdk.do";
            final Map<String, Object> param = new HashMap<String, Object>();
            PcCustomerInfo pcCustomerInfo = (PcCustomerInfo) localMemoryService
                    .getCustInfo();

            // The visitor id joins the base company id and the base customer id with an
            // underscore; for example 12 and 34 give "12_34". gotoDialog builds the same string,
            // and eteOpenDialog splits ids of this shape on the underscore.
            param.put("visitorId", NumberUtils.object2String(
                    pcCustomerInfo.getBaseCompId()) + "_"+
                    NumberUtils.object2String(pcCustomerInfo.getBaseCustomerId())
                    );

            // 拉对话框方式，获取对话记录
            String eteInfoKey = "ETE_INFO_"
                    + NumberUtils.object2String(pcCustomerInfo.getBaseCompId())
                    + "_"
                    + NumberUtils.object2String(pcCustomerInfo.getBaseCustomerId());
            // The record stored under ETE_INFO_<compId>_<customerId> (ETE_INFO_12_34 in the
            // example above) is read from MySetupDao. When present, its addTime is sent as
            // lastMessageTime in yyyy-MM-dd HH:mm:ss form; otherwise the parameter is left out.
            String eteInfoValue = MySetupDao.newInstance().getRecLogValue(eteInfoKey);
            if (!StringUtils.isEmpty(eteInfoValue)) {
                SdkTdDialogRecordForm eteInfoForm = FastjsonUtils
                        .newInstance()
                        .gsonToBean(eteInfoValue,
                                SdkTdDialogRecordForm.class);
                param.put("lastMessageTime", KSUtil.getNewDateFormat(eteInfoForm.getAddTime(), "yyyy-MM-dd HH:mm:ss"));
            }
            // A non-success reply returns here with the server status code before sdkData is
            // modified, so a failed init leaves the earlier session values in place.
            KsSdkApiResult ksSdkApiResult = (KsSdkApiResult<Object>) Httptools.requestJson(url, param, KsSdkApiResult.class, "");
            if(!ksSdkApiResult.isSuccess()) {
                sdkInitCallBack.onError(ksSdkApiResult.getStatusCode(), "初始化SDK失败");
                return;
            }
            JSONObject jsonObject = (JSONObject) ksSdkApiResult.getResult();
            JSONObject appConfig = jsonObject.getJSONObject("config");
            JSONObject appform = jsonObject.getJSONObject("form");
            //样式
            ModelAppConfigStyle modelAppConfigStyle = jsonObject.getJSONObject("appcfgStyle").toJavaObject(ModelAppConfigStyle.class);

            //内存配置屏蔽词
            String shieldVisitorSWWords = NumberUtils.object2String(jsonObject.get("shieldVisitorSWWords"));
            //上传文件个数
            int onlineFileNum = 1;
            // onlineFileNum falls back to 1 when the reply has no value or
            // NumberUtils.object2Integer gives null for it.
            if (NumberUtils.object2Integer(jsonObject
                    .get("onlineFileNum")) != null) {
                onlineFileNum = NumberUtils.object2Integer(jsonObject
                        .get("onlineFileNum"));
            }

            // The app form is required, so a missing or empty form fails the init even after a
            // success status. This check runs after the style was parsed, so a reply without a
            // style fails earlier, through the catch block.
            if(appform == null || appform.isEmpty()) {
                sdkInitCallBack.onError(ksSdkApiResult.getStatusCode(), "初始化SDK失败");
                return;
            }
            // addConfig is used rather than a setter, and gotoDialog calls it again when its own
            // reply carries a config, so the same SdkData receives configs from both calls.
            sdkData.addConfig(appConfig.toJavaObject(ModelConfig.class));
            sdkData.setAppInfo(appform.toJavaObject(ModelAppInfo.class));
            sdkData.setShieldVisitorSWWords(shieldVisitorSWWords);
            sdkData.setOnlineFileNum(onlineFileNum);
            sdkData.setAppcfgStyle(modelAppConfigStyle);
            sdkInitCallBack.onSuccess();
        } catch (Exception e) {
            PrintInfoUtil.print("初始化SDK失败", e);
            sdkInitCallBack.onError(1100, "初始化失败");
        }
    }

    /**
     * 前端窗口打开，解决查询会话是哪个会话
     */
    public void gotoDialog(final SdkGotoDialogCallBack sdkGotoDialogCallBack) {
        // Opens the conversation for the current customer. It needs initSdk's app info and refuses
        // with code 8 when a visitor with a recId is already stored. It then sends the app
        // credentials, visitor id, display name, client system info and a remark. The returned
        // visitor, agent list, optional assistant info and conversation result are stored in
        // sdkData before onSuccess.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/gotoDialog.do";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null) {
                sdkGotoDialogCallBack.onError(1100, "sdk初始化失败!");
                return;
            }
            ModelVisitorInfo visitorInfo = sdkData.getVisitorInfo();
            // Nothing in this class clears the stored visitor, so once a recId has been set, later
            // calls here end with code 8.
            if (visitorInfo != null && visitorInfo.getRecId() != null) {
                sdkGotoDialogCallBack.onError(8, "窗口已经打开");
                return;
            }
            McCompanyInfoForm companyInfo = localMemoryService.getCompanyInfo();
            PcCustomerInfo pcCustomerInfo = (PcCustomerInfo) localMemoryService.getCustInfo();
            String visitorId = NumberUtils.object2String(pcCustomerInfo.getBaseCompId()) + "_"
                    + NumberUtils.object2String(pcCustomerInfo.getBaseCustomerId());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("appName", appInfo.getAppName());
            map.put("visitorId", visitorId);
            // visitorName is the company name when the local memory service has company info;
            // otherwise the raw base company id object is sent in its place.
            if (companyInfo != null) {
                map.put("visitorName", companyInfo.getCompName());
            } else {
                map.put("visitorName", pcCustomerInfo.getBaseCompId());
            }
            // appEdition carries the base company id, and appVersion carries a fixed client
            // version string that buildEteInfo also writes into the remark; the two literals have
            // to be changed together.
            map.put("appEdition", pcCustomerInfo.getBaseCompId());
            map.put("appVersion", "7.09.46");
            map.put("appSys", ErrorUtil.getSystemInfoEte());
            map.put("remark", this.buildEteInfo(pcCustomerInfo));
            KsSdkApiResult result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("sdk打开聊天窗口失败");
                sdkGotoDialogCallBack.onError(1100, "sdk打开聊天窗口失败!");
                return;
            }

            JSONObject resultJson = (JSONObject) result.getResult();
            // The reply's result field is cast to String, so a non-string value there throws
            // ClassCastException and ends in onError(1100).
            String conversationResult = (String) resultJson.get("result");
            JSONObject appConfig = (JSONObject) resultJson.get("config");
            JSONObject jsonVisitor = resultJson.getJSONObject("visitor");
            ModelVisitorInfo modelVisitorInfo = (ModelVisitorInfo) jsonVisitor.toJavaObject(ModelVisitorInfo.class);
            JSONArray jsonArray = resultJson.getJSONArray("custs");
            // toJavaList yields a list that the next block inserts into at index 0, so the
            // assistant entry, when present, becomes the first agent.
            List<ModelCustomerInfo> modelCustomerInfoList = jsonArray.toJavaList(ModelCustomerInfo.class);

            // vcaInfo is optional. When present, a synthetic ModelCustomerInfo is built from its
            // name, robot id and logo, with the name used as both nickname and user name, and is
            // placed ahead of the server's agents. The parsed ModelVcaInfo is also stored, and
            // sendMessage and answerFeedback later read its solve status.
            JSONObject jsonObject = resultJson.getJSONObject("vcaInfo");
            if (jsonObject != null) {
                ModelVcaInfo modelVcaInfo = jsonObject.toJavaObject(ModelVcaInfo.class);
                //机器人客服放在客服列表首位
                ModelCustomerInfo customerInfo = new ModelCustomerInfo();
                customerInfo.setNickName(NumberUtils.object2String(modelVcaInfo.getVcaName()));
                customerInfo.setUserName(NumberUtils.object2String(modelVcaInfo.getVcaName()));
                customerInfo.setCustId(NumberUtils.object2Integer(modelVcaInfo.getRobotId()));
                customerInfo.setPortrait(NumberUtils.object2String(modelVcaInfo.getVcaLogo()));
                modelCustomerInfoList.add(0, customerInfo);
                sdkData.setVcaInfo(modelVcaInfo);
            }

            sdkData.setConversationResult(conversationResult);
            //将appConfig的配置再最新更新一次
            if (appConfig != null) {
                sdkData.addConfig(appConfig.toJavaObject(ModelConfig.class));
            }
            // sdkData is updated before onSuccess, so the callback can read the new visitor and
            // agent list from it; the recId carried by this visitor is what the later calls check.
            sdkData.setVisitorInfo(modelVisitorInfo);
            sdkData.setCusts(modelCustomerInfoList);
            sdkGotoDialogCallBack.onSuccess(modelVisitorInfo);
        } catch (Exception e) {
            // Any exception, such as a reply without "visitor" or "custs", is logged and reported
            // through onError.
            PrintInfoUtil.print("sdk打开聊天窗口失败", e);
            sdkGotoDialogCallBack.onError(1100, "sdk打开聊天窗口失败!");
        }
    }

    /**
     * sdk主动发起对话
     * @param visitorId 用户Id
     * @param visitorName 用户名
     */
    public void eteOpenDialog(String visitorId, String visitorName, SdkOpenDialogCallback sdkOpenDialogCallback) {
        try {
            // Starts a conversation toward the given visitor through the center URL rather than
            // the customer-service URL. The visitor id is split on '_' and its first part is sent
            // as appEdition: "12_34" gives "12", and an id without an underscore is sent whole.
            String[] split = visitorId.split("_");
            String url = Httptools.getUrlCenter() + "/app/openDialog.do";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("visitorId", visitorId);
            map.put("visitorName", visitorName);
            map.put("appEdition", split[0]);
            PcCustomerInfo customerInfo = (PcCustomerInfo) localMemoryService
                    .getCustInfo();
            map.put("curCsId", customerInfo.getCustomerId());
            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");

            // A non-success reply calls onError with the server status code. An exception,
            // including a null visitorId failing at split, is only logged and no callback is made.
            if (!result.isSuccess()) {
                PrintInfoUtil.print("主动发起对话失败");
                sdkOpenDialogCallback.onError(result.getStatusCode(), "sdk 主动发起对话");
                return;
            }
            sdkOpenDialogCallback.onSuccess();
            return;
        } catch (Exception e) {
            PrintInfoUtil.print("sdk 主动发起对话", e);
            return;
        }
    }

    /**
     * 会话关闭
     */
    public void closeDialog() {
        // Ends the current conversation when both app info and a recId are present, and returns
        // silently otherwise. There is no callback: a non-success reply is turned into a
        // ServerException, which the catch block logs.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/endDialog.do";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            String recId = NumberUtils.object2String(sdkData.getRecId());
            if (appInfo == null || KSUtil.isEmpty(recId)) {
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", NumberUtils.object2String(sdkData.getRecId()));
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));

            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("SDK关闭对话失败");
                throw new ServerException(result.getStatusCode());
            }
            PrintInfoUtil.print("SDK关闭对话");
        } catch (Exception e) {
            PrintInfoUtil.print("SDK关闭对话", e);
        }
    }

    /**
     * 发送消息
     * @param message
     * @param sdkSendMessageCallback
     */
    public void sendMessage(String message, final SdkSendMessageCallback sdkSendMessageCallback) {
        // Sends a visitor message. Without app info it fails with 7004. Without a stored recId it
        // calls againGotoDialog with the same text, so the caller can open the dialog and resend.
        // On success the callback gets a locally built record, not data taken from the reply.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/sendMessage.do";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            ModelVcaInfo vcaInfo = sdkData.getVcaInfo();
            if (appInfo == null) {
                sdkSendMessageCallback.onError(7004, "初始化SDK失败");
                return;
            }
            ModelVisitorInfo visitorInfo = sdkData.getVisitorInfo();
            if (visitorInfo == null || visitorInfo.getRecId() == null) {
                //没有发起过对话
                sdkSendMessageCallback.againGotoDialog(message);
                return;
            }

            //未解决
            String vcaSolveStatus = "0";
            // solveStatus stays "0" unless gotoDialog stored assistant info, in which case the
            // assistant's status is sent.
            if (vcaInfo != null) {
                vcaSolveStatus = NumberUtils.object2String(vcaInfo.getSolveStatus());
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", NumberUtils.object2String(visitorInfo.getRecId()));
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("content", message);
            //解决状态
            map.put("solveStatus", vcaSolveStatus);
            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");

            // A non-success reply and an exception both report 7001; the exception case includes a
            // bad time-offset value in getSdkTdDialogRecordForm.
            if (!result.isSuccess()) {
                sdkSendMessageCallback.onError(7001, "SDK发送消息失败");
            } else {
                sdkSendMessageCallback.onSuccess(this.getSdkTdDialogRecordForm(message, visitorInfo));
            }
        } catch (Exception e) {
            // An exception is logged and reported through onError.
            PrintInfoUtil.print("SDK发送消息失败", e);
            sdkSendMessageCallback.onError(7001, "SDK发送消息失败");
        }
    }

    /**
     * Builds the record shown for a message the visitor just sent: the server recId, the visitor
     * name as sender, recType 1, localStatus 10, a local id taken from the current time, and an
     * addTime shifted by the stored clock offset.
     */
    private SdkTdDialogRecordForm getSdkTdDialogRecordForm(String message, ModelVisitorInfo visitorInfo) {
        SdkTdDialogRecordForm rec = new SdkTdDialogRecordForm();
        rec.setRecId(visitorInfo.getRecId());
        rec.setSenderName(visitorInfo.getVisitorName());
        // 时间差
        String differSeconds = MySetupDao.newInstance().getDifferSeconds();
        rec.setAddTime(new Date(new Date().getTime()
                + Long.parseLong(differSeconds)
                * 1000));
        rec.setLocalId(KSUtil.getNowTimeString());
        rec.setRecContent(message);
        rec.setRecType(1);
        // compId comes from the SdkData held by EteSysCtrl, not from this instance's sdkData
        // field.
        rec.setCompId(EteSysCtrl.getInstance().getSdkData().getCompId());
        rec.setLocalStatus(10);
        return rec;
    }

    /**
     * 获取消息 轮询或者长链接
     * @param recId 对话ID
     * @param sdkRequestMessageCallback
     */
    public void requestMessage(String recId, final SdkRequestMessageCallback sdkRequestMessageCallback) {
        // Fetches new messages for one conversation and logs how long the request took. Without
        // app info, or with an empty recId, it waits three seconds and then calls onSuccess() with
        // no arguments, so a caller looping on this method does not spin. The finally block still
        // makes that call if the sleep is interrupted.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/requestMessage.do";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null || StringUtils.isEmpty(recId)) {
                try {//卡顿3秒
                    TimeUnit.SECONDS.sleep(3);
                } catch (Exception ex) {
                } finally {
                    sdkRequestMessageCallback.onSuccess();
                }
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", recId);
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            long ll = System.currentTimeMillis();
            KsSdkApiArrResult<Object> result = (KsSdkApiArrResult<Object>) Httptools.requestJson(url, map, KsSdkApiArrResult.class, "");
            PrintInfoUtil.print("SDK接收消息[requestMessageUrl]" + Thread.currentThread().getName() + "  耗时: " + (System.currentTimeMillis() - ll) + " ms");

            // A non-success reply also ends in the no-argument onSuccess(). A success with an
            // empty list calls neither form, and an exception is only logged, so in those two
            // cases the caller gets no callback.
            if (!result.isSuccess()) {
                sdkRequestMessageCallback.onSuccess();
            } else {
                PrintInfoUtil.print("SDK接收消息");
                if (CollectionUtils.isNotEmpty(result.getResult())) {
                    sdkRequestMessageCallback.onSuccess(result.getResult().toJavaList(SdkMessage.class));
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("SDK接收消息", e);
        }
    }

    /**
     * 下载查询聊天记录（包括对评价信息的过滤）
     *
     * @param recId
     */
    public void queryDialogRecords(Long recId, SdkQueryRecordCallback dialogRecordCallback) {
        try {
            // Loads the first page of up to 500 records of one conversation, ascending by id,
            // posted through APIHttpClient as JSON of the form {"form": ...}; records beyond that
            // page are not requested. Without app info or a recId it calls onSuccess() with no
            // arguments. After the post, the visitor info is requested only to read preRecId.
            String url = Httptools.getUrlCustomerService() + "/sdk/queryTdDialogRecords";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null || recId == null) {
                dialogRecordCallback.onSuccess();
                return;
            }

            SdkDialogRecordQueryForm queryForm = new SdkDialogRecordQueryForm();
            queryForm.setRecId(recId);
            queryForm.setCurPage(1);
            queryForm.setPageSize(500);
            queryForm.setCompId(sdkData.getCompId());
            queryForm.setOrderName("id");
            queryForm.setOrderDesc("asc");
            Map params = new HashMap<>();
            params.put("form", queryForm);

            String postStr = new APIHttpClient(url).post(JSON.toJSONString(params));

            SdkHdVisitorInfoForm sdkHdVisitorInfoForm = this.queryDialogHdRecords(recId);
            Long preRecId = null;
            if (sdkHdVisitorInfoForm != null) {
                preRecId = sdkHdVisitorInfoForm.getPreRecId();
            }

            // An unparsable or empty reply still reports success, with preRecId and an empty list.
            // queryDialogHdRecords uses the no-argument onSuccess for the same case instead.
            QueryResult queryResult = FastjsonUtils.newInstance().gsonToBean(postStr, QueryResult.class);
            if (queryResult == null || CollectionUtils.isEmpty(queryResult.getResultlist())) {
                dialogRecordCallback.onSuccess(preRecId, new ArrayList<>());
                return;
            }

            // Result rows are serialized to JSON and parsed again to get typed
            // SdkTdDialogRecordForm objects, which are then passed through sysTypeFilter.
            String tdlogStr = JSON.toJSONString(queryResult.getResultlist());
            List<SdkTdDialogRecordForm> list = FastjsonUtils.newInstance().gsonToList(tdlogStr, SdkTdDialogRecordForm.class);
            //内部消息过滤
            list = this.sysTypeFilter(list);
            dialogRecordCallback.onSuccess(preRecId, list);
            return;
        } catch (Exception e) {
            PrintInfoUtil.print("下载历史记录失败", e);
        }
    }

    /**
     * 下载查询聊天记录（包括对评价信息的过滤）
     *
     * @param recId
     */
    public void queryDialogHdRecords(Long recId, SdkQueryRecordCallback dialogRecordCallback) {
        try {
            // Runs the same query as queryDialogRecords against the history endpoint, with two
            // differences: an empty reply calls onSuccess() without arguments, and the visitor
            // info for preRecId is requested only after rows were found.
            String url = Httptools.getUrlCustomerService() + "/sdk/queryDialogRecordsHis";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null || recId == null) {
                dialogRecordCallback.onSuccess();
                return;
            }

            SdkDialogRecordQueryForm queryForm = new SdkDialogRecordQueryForm();
            queryForm.setRecId(recId);
            queryForm.setCurPage(1);
            queryForm.setPageSize(500);
            queryForm.setCompId(sdkData.getCompId());
            queryForm.setOrderName("id");
            queryForm.setOrderDesc("asc");
            Map params = new HashMap<>();
            params.put("form", queryForm);

            String postStr = new APIHttpClient(url).post(JSON.toJSONString(params));
            QueryResult queryResult = FastjsonUtils.newInstance().gsonToBean(postStr, QueryResult.class);

            if (queryResult == null || CollectionUtils.isEmpty(queryResult.getResultlist())) {
                dialogRecordCallback.onSuccess();
                return;
            }

            SdkHdVisitorInfoForm sdkHdVisitorInfoForm = this.queryDialogHdRecords(recId);
            Long preRecId = null;
            if (sdkHdVisitorInfoForm != null) {
                preRecId = sdkHdVisitorInfoForm.getPreRecId();
            }

            String tdlogStr = JSON.toJSONString(queryResult.getResultlist());
            List<SdkTdDialogRecordForm> list = FastjsonUtils.newInstance().gsonToList(tdlogStr, SdkTdDialogRecordForm.class);
            //内部消息过滤
            list = this.sysTypeFilter(list);
            //返回的是第一条记录则过滤掉
            if (CollectionUtils.isNotEmpty(list)) {
                // When the first remaining record's recId equals preRecId, the whole page is
                // dropped and onSuccess() is called with no arguments. For example, preRecId 5
                // with a first record of recId 5 returns nothing, while a first recId of 6 returns
                // the list. Only the first record is compared.
                if (NumberUtils.isEqualsLong(preRecId, list.get(0).getRecId())) {
                    dialogRecordCallback.onSuccess();
                    return;
                }
            }
            dialogRecordCallback.onSuccess(preRecId, list);
            return;
        } catch (Exception e) {
            PrintInfoUtil.print("下载历史记录失败", e);
        }
    }

    /**
     * 获取访客信息
     *
     * @param recId
     */
    public SdkHdVisitorInfoForm queryDialogHdRecords(Long recId) {
        // Returns the visitor info of one conversation, or null when the request or a cast fails;
        // both history queries read only its preRecId. The reply is cast to KsMessage, and its
        // bean is cast to SdkHdVisitorInfoForm, the class passed to requestJson.
        SdkHdVisitorInfoForm sdkHdVisitorInfoForm = null;
        try {
            String url = Httptools.getUrlCustomerService() + "/sdk/sdk/loadVisitorInfo";
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("recId", recId);
            param.put("compId", sdkData.getCompId());
            KsMessage result = (KsMessage<Object>) Httptools.requestJson(url, param, SdkHdVisitorInfoForm.class, "");
            sdkHdVisitorInfoForm = (SdkHdVisitorInfoForm) result.getBean();
        } catch (Exception e) {
            PrintInfoUtil.print("获取 访客信息失败", e);
        }
        return sdkHdVisitorInfoForm;
    }

    /**
     * 系统消息过滤处理 {评价整理}
     *
     * @param list
     * @return
     */
    private List<SdkTdDialogRecordForm> sysTypeFilter(List<SdkTdDialogRecordForm> list) {
        // Returns a new list in the original order. Records whose msgType equals 710 are kept even
        // when their recType is 3, and are changed in place to have sdkData.getCustCurName() as
        // sender, recType 2 and a fixed thank-you text. Other records are kept unless their
        // recType is 3. Example: [A msgType 710 recType 3, B recType 3, C recType 1] gives [A
        // changed, C].
        List<SdkTdDialogRecordForm> resultList = new ArrayList<>();
        for (SdkTdDialogRecordForm form : list) {
            //对评价的
            if (NumberUtils.isEqualsInt(710, form.getMsgType())) {
                form.setSenderName(sdkData.getCustCurName());
                form.setRecType(2);
                form.setRecContent("非常感谢您的评价");
                resultList.add(form);
                continue;
            }
            //移除内部消息
            if (!NumberUtils.isEqualsInt(3, form.getRecType())) {
                resultList.add(form);
            }
        }
        return resultList;
    }

    /**
     * 打字消息预知
     */
    public void sendPredicte(String message) {
        // Posts the current input text for the conversation stored in sdkData. It takes no
        // callback, returns silently without app info or a recId, and only logs the outcome.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/sendPredicte.do";
            ModelAppInfo appInfo = sdkData.getAppInfo();

            String recId = NumberUtils.object2String(sdkData.getRecId());
            if (appInfo == null || KSUtil.isEmpty(recId)) {
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", recId);
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("content", message);

            // A non-success reply is thrown as ServerException; the catch logs one fixed message
            // for that and for any other exception, without the exception itself.
            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("SDK发送消息预知失败");
                throw new ServerException(result.getStatusCode());
            }
            PrintInfoUtil.print("SDK发送消息预知成功");


        } catch (Exception e) {
            PrintInfoUtil.print("SDK发送消息预知失败");
        }
    }

    /**
     * Sdk发送服务评价
     * @param serviceEvaluate 满意度
     * @param serviceEvaluateDesc 附加评价
     */
    public void sendServiceEvaluate(String serviceEvaluate, String serviceEvaluateDesc, SdkSendServiceEvaluateCallback sdkSendServiceEvaluateCallback) {
        // Submits the satisfaction value and the extra remarks for the conversation in sdkData;
        // without app info or a recId it returns with no callback. On success the reply is parsed
        // into a record and changed the same way sysTypeFilter changes msgType 710 entries, so the
        // new entry matches the history list.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/sendServiceEvaluate.do";
            ModelAppInfo appInfo = sdkData.getAppInfo();

            String recId = NumberUtils.object2String(sdkData.getRecId());
            if (appInfo == null || KSUtil.isEmpty(recId)) {
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", recId);
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("serviceEvaluate", serviceEvaluate);
            //更多评价
            map.put("serviceEvaluateDesc", serviceEvaluateDesc);

            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("SDK发送服务评价失败");
                throw new ServerException(result.getStatusCode());
            }
            PrintInfoUtil.print("SDK发送服务评价失败");
            // jsonObject is the reply's result; a reply without one fails at toJSONString and is
            // only logged, with no callback.
            JSONObject jsonObject = (JSONObject) result.getResult();
            SdkTdDialogRecordForm h5DialogRecordForm = FastjsonUtils.newInstance().gsonToBean(jsonObject.toJSONString(), SdkTdDialogRecordForm.class);
            h5DialogRecordForm.setSenderName(sdkData.getCustCurName());
            h5DialogRecordForm.setRecType(2);
            h5DialogRecordForm.setRecContent("非常感谢您的评价");
            sdkSendServiceEvaluateCallback.onSuccess(h5DialogRecordForm);
        } catch (Exception e) {
            PrintInfoUtil.print("SDK发送服务评价");
        }
    }

    /**
     * SDK上传文件
     * @param path 文件路径
     * @param sdkUploadFileCallback 回调处理
     */
    public void uploadFile(String path, SdkUploadFileCallback sdkUploadFileCallback) {
        // Uploads a local file into the current conversation. Checks run in this order: app info
        // (1100), a stored recId (otherwise againGotoDialog with the path), then path and
        // extension (1600). The lowercased extension is looked up as a substring of a dotted list
        // of allowed types, then of a list of image types, to choose "image" or "file". For
        // example, ".PNG" becomes ".png", passes both lookups and is sent as an image, while
        // ".pdf" is sent as a file.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/uploadFile.do";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null) {
                sdkUploadFileCallback.onError(1100, "sdk初始化失败!");
                return;
            }
            ModelVisitorInfo visitorInfo = sdkData.getVisitorInfo();
            if (visitorInfo == null || visitorInfo.getRecId() == null) {
                //没有发起过对话
                sdkUploadFileCallback.againGotoDialog(path);
                return;
            }
            Long recId = visitorInfo.getRecId();
            String ext = KSUtil.getExtention(path).toLowerCase();
            if (KSUtil.isEmpty(path)) {
                sdkUploadFileCallback.onError(1600, "请选择发送文件");
                return;
            }
            if (KSUtil.isEmpty(ext) || (!".txt.doc.docx.zip.xls.xlsx.dmp.jpg.gif.png.jpeg.mp3.amr.ppt.pptx.log.rm.rmvb.wmv.wav.avi.mp4.3gp.rar.bmp.pdf".contains(ext))) {
                sdkUploadFileCallback.onError(1600, "文件类型上传错误");
                return;
            }
            String type = ".bmp.jpg.jpeg.gif.png".contains(ext) ? "image" : "file";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", recId);
            map.put("type", type);
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            // The File object goes into the parameter map and the path into the list passed to
            // Httptools.getFileStream; the reply's result is parsed into the record handed to
            // onSuccess.
            map.put("file", new File(path));
            List<String> contentType = new ArrayList<String>();
            contentType.add(path);
            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.getFileStream(url, contentType, map, KsSdkApiResult.class);
            if (!result.isSuccess()) {
                PrintInfoUtil.print("SDK上传文件失败");
                sdkUploadFileCallback.onError(1600, "SDK上传文件失败");
            } else {
                PrintInfoUtil.print("SDK上传文件");
                JSONObject jsonObject = (JSONObject) result.getResult();
                SdkTdDialogRecordForm rec = FastjsonUtils.newInstance().gsonToBean(jsonObject.toJSONString(), SdkTdDialogRecordForm.class);
                sdkUploadFileCallback.onSuccess(rec);
            }
        } catch (Throwable e) {
            // Throwable is caught here, so errors as well as exceptions are logged, and no
            // callback is made.
            PrintInfoUtil.print("SDK上传文件失败", e);
        }
    }

    /**
     * 机器人表单反馈
     * @param faqId
     * @param type 反馈类型
     * @param feedbackId
     */
    public void answerFeedback(String faqId,String type, String feedbackId,SdkRobotFormFeedBackCallback sdkRobotFormFeedBackCallback) {
        // Sends feedback on an assistant answer. The solve status defaults to "0" and takes the
        // assistant's value when assistant info is stored; it is read before the recId check. On
        // success the callback echoes the visitor id, recId and feedbackId. A non-success reply is
        // thrown as ServerException and only logged.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/answerFeedback";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null) {
                sdkRobotFormFeedBackCallback.onError(7004, "初始化SDK失败");
                return;
            }
            //解决状态
            String vcaSolveStatus = "0";
            ModelVcaInfo vcaInfo = sdkData.getVcaInfo();
            if (vcaInfo != null) {
                vcaSolveStatus = vcaInfo.getSolveStatus();
            }
            ModelVisitorInfo visitorInfo = sdkData.getVisitorInfo();
            if (visitorInfo == null || visitorInfo.getRecId() == null) {
                //没有发起过对话
                sdkRobotFormFeedBackCallback.againGotoDialog();
                return;
            }
            String visitorId = visitorInfo.getVisitorId();
            String recId = NumberUtils.object2String(visitorInfo.getRecId());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("visitorId", visitorId);
            map.put("recId", recId);
            map.put("faqId", faqId);
            map.put("type", type);
            //机器人表解决状态
            map.put("solveStatus", vcaSolveStatus);
            // feedbackId is sent as localId and passed unchanged to onSuccess, so the caller can
            // match the reply to its own pending item.
            map.put("localId", feedbackId);
            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("机器人表单反馈失败");
                throw new ServerException(result.getStatusCode());
            }
            PrintInfoUtil.print("机器人表单成功");
            sdkRobotFormFeedBackCallback.onSuccess(visitorId, recId, feedbackId);
        } catch (Exception e) {
            PrintInfoUtil.print("机器人表单反馈失败", e);
        }
    }

    /**
     * SDK查询客服信息
     * @param compId 机构号
     * @param sdkCustomerInfoAllCallback 回调
     */
    public void queryCustomerInfoAll(Long compId, SdkCustomerInfoAllCallback sdkCustomerInfoAllCallback) {
        // Lists the agents of a company through the Sca URL, passing null as the result class, and
        // does not depend on sdkData. Only code 8 counts as success. A null reply reports 1100,
        // and any other code goes to onError as it is. The bean is serialized again and parsed
        // into SdkCustomer objects.
        try {
            String url = Httptools.getUrlSca() + "/userConfig/customer/customerInfo/queryAll.do";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("compId", compId);
            KsMessage<Object> result = (KsMessage<Object>) Httptools.requestJson(url, params, null, "");
            if (result == null || result.getCode() != 8) {
                sdkCustomerInfoAllCallback.onError(result == null ? 1100 : result.getCode(), "错误信息");
            } else {
                sdkCustomerInfoAllCallback.onSuccess(FastjsonUtils.newInstance()
                        .gsonToList(JSON.toJSONString(result.getBean()), SdkCustomer.class));
            }
        } catch (Exception e) {
            PrintInfoUtil.print("查询客服信息", e);
        }
    }

    /**
     * 自定义问题列表
     */
    public void sendSelfHelpQuestionsList(final String keyWord, final SelfHelpQuestionsListCallback callback) {
        // Searches self-help questions by keyword. Missing app info, an empty keyword and a
        // non-success reply all give onSuccess with an empty list, so the callback cannot tell
        // those cases apart; only an exception skips the callback.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/queryQuestionsByKeyWord";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null || KSUtil.isEmpty(keyWord)) {
                callback.onSuccess(new ArrayList());
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("keyword", keyWord);
            KsSdkApiArrResult<Map<String, String>> result = (KsSdkApiArrResult<Map<String, String>>) Httptools.requestJson(url, map, KsSdkApiArrResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("获取问题列表失败: " + result.getMsg() + " [list]" + JSONUtils.valueToString(result.getResult()) + " 【keyword】：" + keyWord);
                callback.onSuccess(new ArrayList<>());
            } else {
                PrintInfoUtil.print("获取问题列表: " + result.getMsg() + " [list]" + JSONUtils.valueToString(result.getResult()) + " 【keyword】：" + keyWord);
                // The result is cast to JSONArray and round-tripped through JSON into a plain
                // List.
                JSONArray jsonArray = (JSONArray) result.getResult();
                callback.onSuccess(FastjsonUtils.newInstance().gsonToBean(jsonArray.toJSONString(), List.class));
            }
        } catch (Exception e) {
            PrintInfoUtil.print("获取问题列表失败", e);
        }
    }

    /**
     * SDK 自助服务消息发送
     * @param keyWord
     * @param sdkSendMessageCallback
     */
    public void sendSelfHelpMessage(String keyWord, final SdkSendMessageCallback sdkSendMessageCallback) {
        // Requests the answer to a self-help keyword, using the same guards and error codes as
        // sendMessage and adding the visitor id. On success the callback gets the same kind of
        // locally built record as sendMessage, with the keyword as content. Unlike sendMessage, an
        // exception here is only logged.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/getQuestionAnswerDetail";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null) {
                sdkSendMessageCallback.onError(7004, "初始化SDK失败");
                return;
            }
            ModelVisitorInfo visitorInfo = sdkData.getVisitorInfo();
            if (visitorInfo == null || visitorInfo.getRecId() == null) {
                //没有发起过对话
                sdkSendMessageCallback.againGotoDialog(keyWord);
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("recId", NumberUtils.object2String(visitorInfo.getRecId()));
            map.put("visitorId", NumberUtils.object2String(visitorInfo.getVisitorId()));
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("keyword", keyWord);
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");

            if (!result.isSuccess()) {
                sdkSendMessageCallback.onError(7001, "SDK发送消息失败");
            } else {
                PrintInfoUtil.print("SDK发送[自助服务消息]" + keyWord);
                sdkSendMessageCallback.onSuccess(this.getSdkTdDialogRecordForm(keyWord, visitorInfo));
            }
        } catch (Exception e) {
            PrintInfoUtil.print("SDK发送[自助服务消息]失败", e);
        }
    }

    /**
     * 自助服务功能消息发送反馈
     * @param functionId
     * @param solveStatus
     * @param feedbackId
     */
    public void feedbackSelfServiceFunction(String functionId, String solveStatus, String feedbackId
            , SdkRobotFormFeedBackCallback sdkRobotFormFeedBackCallback) {
        // Sends the caller's solveStatus for a self-help function, with feedbackId as localId. The
        // guards, the values echoed to the callback and the error handling follow answerFeedback,
        // except that the solve status comes from the argument rather than from stored assistant
        // info.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/feedbackSelfServiceFunction";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null) {
                sdkRobotFormFeedBackCallback.onError(7004, "初始化SDK失败");
                return;
            }

            ModelVisitorInfo visitorInfo = sdkData.getVisitorInfo();
            if (visitorInfo == null || visitorInfo.getRecId() == null) {
                //没有发起过对话
                sdkRobotFormFeedBackCallback.againGotoDialog();
                return;
            }
            String visitorId = visitorInfo.getVisitorId();
            String recId = NumberUtils.object2String(visitorInfo.getRecId());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", recId);
            map.put("visitorId", visitorId);
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("solveStatus", solveStatus);
            map.put("localId", feedbackId);
            map.put("functionId", functionId);

            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("自助服务-功能消息反馈失败");
                throw new ServerException(result.getStatusCode());
            }
            PrintInfoUtil.print("自助服务-功能消息反馈成功");
            sdkRobotFormFeedBackCallback.onSuccess(visitorId, recId, feedbackId);
        } catch (Exception e) {
            PrintInfoUtil.print("自助服务-功能消息反馈失败", e);
        }
    }


    /**
     * SDK [自助服务功能点击统计]
     * @param functionId
     */
    public void clickSelfServiceFunction(String functionId, SelfHelpFunctionRelationCallback selfHelpFunctionRelationCallback) {
        // Records a click on a self-help function. Without app info it calls onError(7004), and
        // without a recId it calls againGotoDialog(). Success calls onSuccess() with no arguments,
        // while a non-success reply is thrown as ServerException and only logged.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/clickSelfServiceFunction";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null) {
                selfHelpFunctionRelationCallback.onError(7004, "功能和关联功能的点击统计失败");
                return;
            }

            ModelVisitorInfo visitorInfo = sdkData.getVisitorInfo();
            if (visitorInfo == null || visitorInfo.getRecId() == null) {
                //没有发起过对话
                selfHelpFunctionRelationCallback.againGotoDialog();
                return;
            }
            String visitorId = visitorInfo.getVisitorId();
            String recId = NumberUtils.object2String(visitorInfo.getRecId());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", recId);
            map.put("visitorId", visitorId);
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("functionId", functionId);
            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("自助服务-功能消息反馈失败");
                throw new ServerException(result.getStatusCode());
            }
            PrintInfoUtil.print("自助服务-功能消息反馈成功");
            selfHelpFunctionRelationCallback.onSuccess();
        } catch (Exception e) {
            PrintInfoUtil.print("自助服务-功能消息反馈失败", e);
        }
    }

    /**
     * SDK [自助服务功能点击关联功能统计]
     * @param functionId
     */
    public void clickSelfServiceFunctionRelation(String functionId, String relationFunctionId, SelfHelpFunctionRelationCallback selfHelpFunctionRelationCallback) {
        // Behaves like clickSelfServiceFunction, but uses its own endpoint and adds the related
        // function id to the request.
        try {
            String url = Httptools.getUrlCustomerService() + "/app/clickSelfServiceFunctionRelation";
            ModelAppInfo appInfo = sdkData.getAppInfo();
            if (appInfo == null) {
                selfHelpFunctionRelationCallback.onError(7004, "功能和关联功能的点击统计失败");
                return;
            }

            ModelVisitorInfo visitorInfo = sdkData.getVisitorInfo();
            if (visitorInfo == null || visitorInfo.getRecId() == null) {
                //没有发起过对话
                selfHelpFunctionRelationCallback.againGotoDialog();
                return;
            }
            String visitorId = visitorInfo.getVisitorId();
            String recId = NumberUtils.object2String(visitorInfo.getRecId());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("recId", recId);
            map.put("visitorId", visitorId);
            map.put("appSecret", NumberUtils.object2String(appInfo.getAppSecret()));
            map.put("appId", NumberUtils.object2String(appInfo.getAppId()));
            map.put("appKey", NumberUtils.object2String(appInfo.getAppKey()));
            map.put("compId", NumberUtils.object2String(appInfo.getCompId()));
            map.put("functionId", functionId);
            map.put("relationFunctionId", relationFunctionId);

            KsSdkApiResult<Object> result = (KsSdkApiResult<Object>) Httptools.requestJson(url, map, KsSdkApiResult.class, "");
            if (!result.isSuccess()) {
                PrintInfoUtil.print("自助服务-功能消息反馈失败");
                throw new ServerException(result.getStatusCode());
            }
            PrintInfoUtil.print("自助服务-功能消息反馈成功");
            selfHelpFunctionRelationCallback.onSuccess();
        } catch (Exception e) {
            PrintInfoUtil.print("自助服务-功能消息反馈失败", e);
        }
    }

    /**
     * 网友信息拼凑
     */
    private String buildEteInfo(PcCustomerInfo pcCustomerInfo) {
        // Builds the remark that gotoDialog sends, as lines separated by <br>: the company id, the
        // company name when the local memory service has company info, the customer's login name
        // and the fixed client version. Company info is read again here rather than being passed
        // in from gotoDialog.
        McCompanyInfoForm companyInfo = localMemoryService.getCompanyInfo();
        StringBuffer sb = new StringBuffer();
        sb.append("公司ID: ").append(NumberUtils.object2String(pcCustomerInfo.getBaseCompId())).append("<br>");
        if (companyInfo != null) {
            sb.append("公司名称: ").append(companyInfo.getCompName()).append("<br>");
        }
        sb.append("客服账号: ").append(pcCustomerInfo.getLoginName()).append("<br>");
        sb.append("客服端版本: ").append("7.09.46").append("<br>");
        return sb.toString();
    }
}
