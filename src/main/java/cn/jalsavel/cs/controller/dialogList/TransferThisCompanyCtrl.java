/*
 * Transfers a visitor's conversation to an agent or site chosen in a dialog, and moves
 * robot-handled visitors to the current agent. show() stores the conversation and agent ids,
 * creates or reuses the shared view, then calls initView(). initView() and selectSite() run
 * background jobs that call loadData(): it posts to the server, caches the ad and agent maps per
 * site id, and the jobs hand a sorted agent list to the view on the SWT UI thread. The transfer
 * methods post a parameter map and report the outcome through a callback or an error tip.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSTransferForm;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class TransferThisCompanyCtrl extends BaseCtrl{

	private final String advKey ="adv";
	private final String siteKey ="site";
	private final String customerKey ="customer";

	/**
	 * Holds, per site id, a map with the ad and agent entries returned by the server. Cleared by
	 * initView, so each opening of the dialog fetches fresh data, while repeated selectSite calls
	 * for one site reuse it.
	 */
	private Map<Integer, Object> dataCache = Collections.synchronizedMap(new HashMap<Integer, Object>());
	/**
	 * Replaced only by a loadData call with isSynchro true, so a later site selection keeps the
	 * site list from the first load.
	 */
	private Map<Integer, String> siteMap = new HashMap<Integer, String>();
	private Integer siteId = null;
	private Long recId = null;
	private Integer customerId = null;
	/**
	 * Static, so every instance of this controller shares one dialog; initView and selectSite
	 * dereference it and must therefore run only after show has created it.
	 */
	private static TransferThisCompanyView transferView;

	/**
	 * 打开转接窗口
	 * @param recId
	 * @param customerId
	 */
	public void show(final Long recId, final Integer customerId) {
		// Kept in fields because loadData and the short transferVisitor overload read them later
		// from background jobs.
		this.recId = recId;
		this.customerId = customerId;
		// A disposed dialog cannot be reopened, so a new one is built; otherwise the existing
		// window is reused and only refilled.
		if (transferView == null || transferView.isFrameDisposed()) {
			transferView = new TransferThisCompanyView(MainCtrl.getInstance().getMainShell(), this, recId);
		}
		initView();
		transferView.open();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		dataCache.clear();
		//采用异步加载
		Job job = new Job("init") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Object obj;
					final Map<Integer,String> curSiteMap;
					final Integer curSiteId;
					// loadData is synchronized on this controller too, so holding the same lock
					// here makes sure siteMap and siteId are read right after this call sets them,
					// before a concurrent selectSite job can change siteId.
					synchronized (TransferThisCompanyCtrl.this) {
						obj = loadData(true, null);
						curSiteMap = siteMap;
						curSiteId = siteId;
					}
					if(obj != null){
						Map<String,Object> map = (Map<String,Object>)obj;
						final Map<Integer,String> advMap = (Map<Integer,String>)map.get(advKey);
						final Map<Object,String> customerMap = (Map<Object,String>)map.get(customerKey);
						final List<KSTransferForm> csList = new ArrayList<KSTransferForm>();
						//转化明细
						if(customerMap != null){
							for (Map.Entry<Object, String> entry: customerMap.entrySet()) {
								Integer customerId = NumberUtils.object2Integer(entry.getKey());
								// Each agent value is a §-separated record; for "a§b§c§d§1" the
								// fallback nickname is a, the login name b, the work number d and
								// the state 1. Fewer than five parts throws, and the catch shows
								// an error.
								String[] arr = entry.getValue().split("§");
								//昵称
								String nickname = SystemFrame.getInstance().getCustomerNickName(customerId);
								// A nickname known to SystemFrame wins over the one sent by the
								// server.
								if(KSUtil.isEmpty(nickname)){
									nickname = arr[0];
								}
								//登录名
								String loginName = arr[1];
								//工号
								String workNo = arr[3];
								//状态
								Integer state = NumberUtils.object2Integer(arr[4]);
								csList.add(new KSTransferForm(customerId,nickname,loginName,workNo,state));
							}
							//按拼音排序
							Collections.sort(csList, new Comparator<KSTransferForm>() {
								// Collator with the Chinese locale orders the nicknames by that
								// locale's collation rules instead of by raw character codes.
								Collator collator = Collator.getInstance(Locale.CHINESE);
								@Override
								public int compare(KSTransferForm form1, KSTransferForm form2) {
									String str1 = form1.getNickname();
									String str2 = form2.getNickname();
									return collator.compare(str1, str2);
								}
							});
						}
						// The user may have closed the dialog while the request ran; updating it
						// would then touch disposed widgets.
						if(!transferView.isFrameDisposed()){
							// SWT widgets may only be used on the UI thread, so the update is
							// queued there instead of being run on this job thread.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									transferView.updateSites(curSiteMap,advMap, csList,curSiteId);
								}
							});
						}
					}
				}catch (Throwable ex) {
					PrintInfoUtil.print("转接对话-本公司初始化",ex);
					KSPromptDialog.showExceptionDefault(transferView.getFrameShell(), ex);
				}
				return Status.OK_STATUS;
			}
		};
		// No job is started for a closed dialog, so nothing is loaded then.
		if(!transferView.isFrameDisposed()){
			job.schedule();
		}
	}


    /**
     * Returns the cached map for the site or fetches it. With isSynchro true it calls ta_sa_load
     * and also refreshes siteMap; with false it calls ta_sa_select. A null siteId means the
     * visitor's own site. Errors are logged and rethrown.
     */
    public synchronized Object loadData(boolean isSynchro,Integer siteId)throws Exception{
    	//缓存中已有数据则不再请求
    	Object obj = dataCache.get(siteId);
    	try {
    		TdVisitorInfoForm visitorInfo = memoryService.getTdVisitorInfo(recId);
    		if(siteId == null){
    			siteId = visitorInfo.getSiteId();
    		}
    		// Set even on a cache hit, so initView always sees the site that was actually loaded.
    		this.siteId = siteId;
    		if(obj == null){
    			Map<String,Object> map = new HashMap<String,Object>();
            	map.put("siteId", siteId);						//当前站点编号
            	map.put("customerId",customerId);
            	map.put("visitorArea",visitorInfo.getSourceProvince());//访客地区
            	KsMessage message;
    	    	if(isSynchro){
    	    		message = (KsMessage)Httptools.requestCore("ta_sa_load", map,Map.class);
    	    	}else{
    	    		message = (KsMessage)Httptools.requestCore("ta_sa_select", map,Map.class);
    	    	}
    	    	// Only code 8 counts as success. Any other code throws, and the catch below
    	    	// logs it and passes it on to the caller.
    	    	if (message.getCode() == 8) {
    	    		Map<String,Object> map1 = (Map<String,Object>)message.getBean();
    	    		if(isSynchro){
    	    			//所有的站点
    	    			siteMap = (Map<Integer, String>) map1.get(siteKey);
    	    		}
    				PrintInfoUtil.print("=========所有的站点=siteMap: "+siteMap+" isFirst: "+isSynchro);
    				Map<String,Object> result = new HashMap<String,Object>();
    				result.put(advKey, map1.get(advKey));
    				result.put(customerKey, map1.get(customerKey));
    				// Only the ad and agent maps are cached; the site list lives in siteMap.
    				dataCache.put(siteId, result);
    				obj = result;
    			}else{
    				throw new ServerException(message.getCode());
    			}
    		}
    	}catch(Exception e){
    		PrintInfoUtil.print("转接对话-本公司初始化 查询数据",e);
    		throw e;
    	}
    	return obj;
    }


	/**
	 * 选择站点
	 *
	 * @param siteId		站点编号
	 */
	public void selectSite(final Integer siteId) {
		//加载数据
		Job job = new Job("doSelectSite") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// Passes false, so the site list is not reloaded and a site already fetched
					// since initView is served from the cache without a request.
					Object obj = loadData(false,siteId);
					if(obj != null){
						Map<String,Object> map = (Map<String,Object>)obj;
						final Map<Integer,String> advMap = (Map<Integer,String>)map.get(advKey);
						final Map<Object,String> customerMap = (Map<Object,String>)map.get(customerKey);
						final List<KSTransferForm> csList = new ArrayList<KSTransferForm>();
						//转化明细
						if(customerMap != null){
							for (Map.Entry<Object, String> entry: customerMap.entrySet()) {
								Integer customerId = NumberUtils.object2Integer(entry.getKey());
								String[] arr = entry.getValue().split("§");
								//昵称
								String nickname = SystemFrame.getInstance().getCustomerNickName(customerId);
								if(KSUtil.isEmpty(nickname)){
									nickname = arr[0];
								}
								//登录名
								String loginName = arr[1];
								//工号
								String workNo = arr[3];
								//状态
								Integer state = NumberUtils.object2Integer(arr[4]);
								csList.add(new KSTransferForm(customerId,nickname,loginName,workNo,state));
							}
							//按拼音排序
							Collections.sort(csList, new Comparator<KSTransferForm>() {
								Collator collator = Collator.getInstance(Locale.CHINESE);
								@Override
								public int compare(KSTransferForm form1, KSTransferForm form2) {
									String str1 = form1.getNickname();
									String str2 = form2.getNickname();
									return collator.compare(str1, str2);
								}
							});
						}
						if(!transferView.isFrameDisposed()){
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// Only the agent and ad lists change on a site switch; the
									// site list in the view stays as loaded by initView.
									transferView.loadServices(csList, advMap);
								}
							});
						}
					}
				}catch (Throwable ex) {
					PrintInfoUtil.print("转接对话-本公司根据站点初始化 ",ex);
					KSPromptDialog.showExceptionDefault(transferView.getFrameShell(), ex);
				}
				return Status.OK_STATUS;
			}
		};
		if(!transferView.isFrameDisposed()){
			job.schedule();
		}
	}

	/**
	 * 本公司转接
	 * @param aimSiteId  			目标站点编号
	 * @param aimCustomerId 		坐席编号
	 * @param advId  				广告编号
	 * @param recDesc
	 * @param cusDesc
	 * @param showTransferInfo  	是否显示转接信息
	 * @param callback 回调函数
	 */
	public void transferVisitor(final Integer aimSiteId,final Integer aimCustomerId,final Integer advId,final String recDesc,final String cusDesc,final boolean showTransferInfo,final KsCommCommand callback ){
		// Uses the conversation id stored by the last show call.
		transferVisitor(aimSiteId, aimCustomerId, advId, recDesc, cusDesc, showTransferInfo, callback, this.recId);
	}

	/**
	 * 本公司转接
	 * @param aimSiteId  			目标站点编号
	 * @param aimCustomerId 		坐席编号
	 * @param advId  				广告编号
	 * @param recDesc
	 * @param cusDesc
	 * @param showTransferInfo  	是否显示转接信息
	 * @param callback 回调函数
	 * @param recId
	 */
	public void transferVisitor(final Integer aimSiteId,final Integer aimCustomerId,final Integer advId,final String recDesc,final String cusDesc,final boolean showTransferInfo,final KsCommCommand callback,final Long recId ){
		Job job = new Job("doTransferVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					TdVisitorInfoForm visitorInfo = memoryService.getTdVisitorInfo(recId);
					BaseCustInfoForm custInfo = memoryService.getCustomerInfo(aimCustomerId);
					// When the target agent is unknown locally, only the login name and nickname
					// sent come from the current agent; aimCustomerId is still sent as passed.
					if(custInfo == null){
						//取不到目标坐席时使用当前坐席
						custInfo = getCurrentCustomer();
					}

					Map<String,Object> map = new HashMap<String,Object>();
		        	map.put("recId", recId);									//首次接入编号 *
		        	map.put("sourceSiteId", visitorInfo.getSiteId());	    	//转出站点编号 *
		        	map.put("aimSiteId", aimSiteId);							//转入站点编号 *
		        	map.put("advId", advId);									//广告编号
		        	map.put("aimCustomerId", aimCustomerId);					//转入人编号 *
		        	map.put("aimLoginName", custInfo.getBaseLoginName());       //转入人登录名 *
		        	map.put("sourceName", getCurrentCustomer().getBaseNickName());//转出人昵称 *
		        	map.put("aimName", custInfo.getBaseNickName());         	//转入人昵称 *
		        	map.put("languageType", visitorInfo.getLanguage());         //语言类型 *
		        	map.put("recDesc", recDesc);
		        	map.put("cusDesc", cusDesc);
		        	map.put("transferinfoShow", showTransferInfo);           			//转接提醒
		        	//记录日志
		        	KSIssueLogUtil.getInstance().readBeanProperties("转接时参数：");
		        	KSIssueLogUtil.getInstance().readBeanProperties(map);
		        	KsMessage message = (KsMessage)Httptools.requestCore("ta_sa_do", map,null);
		        	// The callback runs on the UI thread so it can update widgets directly.
		        	if (message.getCode() == 8) {
						if(callback != null){
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									callback.doCallback(null);
								}
							});
						}
					}else{
						throw new ServerException(message.getCode());
					}
				}catch (final Throwable ex) {
					PrintInfoUtil.print("转接对话-本公司根据站点转接 ",ex);
					if(callback != null){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doException(ex);
							}
						});
					}
				}
				// OK is returned even after a failure, because errors are reported here rather
				// than through the job framework.
				return Status.OK_STATUS;
			}
		};
		// Scheduled without checking the dialog: this job never touches transferView.
		job.schedule();
	}


	/**
	 * 机器人转接到当前坐席
	 * @param visitor  				访客信息
	 */
	public void robotTransfer(final TdVisitorInfoForm visitor){
		// A null visitor does nothing and starts no job.
		if(visitor == null){
			return;
		}
		Job job = new Job("doRobotTransferVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String,Object> map = new HashMap<String,Object>();
					// The current agent is both the source and the target, so both name fields
					// carry that agent's nickname.
					final BaseCustInfoForm custInfo = getCurrentCustomer();
		        	map.put("recId", visitor.getBaseRecId());				//首次接入编号 *
		        	map.put("sourceSiteId", visitor.getSiteId());	    	//转出站点编号 *
		        	map.put("aimSiteId", visitor.getBaseSiteId());			//转入站点编号 *
		        	map.put("aimCustomerId", custInfo.getBaseCustomerId());	//转入人编号 *
		        	map.put("aimLoginName", custInfo.getBaseLoginName());   //转入人登录名 *
		        	map.put("sourceName", custInfo.getBaseNickName());//转出人昵称 *
		        	map.put("aimName", custInfo.getBaseNickName());         //转入人昵称 *
		        	map.put("languageType", visitor.getLanguage());         //语言类型 *
		        	map.put("transferinfoShow", false);     //不显示转接提醒
		        	map.put("isRobotTransfer", true);       //机器人转接
		        	KsMessage message =(KsMessage) Httptools.requestCore("ta_sa_do", map);
		        	// Success needs no further action here; any other code becomes a
		        	// ServerException handled below.
		        	if (message.getCode() == 8) {
					}else{
						throw new ServerException(message.getCode());
					}
				}catch (final Throwable ex) {
					// The test passes when the message is exactly "1412". In that case the tip
					// names the agent who currently holds the visitor, and nothing is logged.
					if(ex.getMessage() != null && String.valueOf(1412).equals(ex.getMessage())){
		    			BaseVisitorInfoForm visitorInfo = memoryService.getVisitorInfo(visitor.getBaseRecId(),false);
		    			// If no visitor record is found, no tip is shown at all.
		    			if(visitorInfo != null){
							Integer csId = visitorInfo.getBaseCurCsId();
							final String prompt = KSUtil.getPromptingString(Messages.dialog_inserttitle, SystemFrame.getInstance().getCustomerNickName(csId));
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									SWTUtil.show3SecondErrorTip(MainCtrl.getInstance().getMainShell().getKsMessage(), prompt);
								}
							});
		    			}
		    		}else{
		    			// Other failures show the error text looked up from the exception's code
		    			// as a three-second tip, then log the exception.
		    			final String errString = Messages.getErrString(ErrorUtil.getExceptionCode(ex));
				    	Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								SWTUtil.show3SecondErrorTip(MainCtrl.getInstance().getMainShell().getKsMessage(), errString);
							}
						});
						PrintInfoUtil.print("机器人接入对话",ex);
		    		}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}
