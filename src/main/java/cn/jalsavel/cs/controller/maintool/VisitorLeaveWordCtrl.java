/*
 * Drives the visitor message screens: it opens the record window, loads pages of messages, saves
 * processing notes, deletes messages, emails replies, exports to Excel or HTML, and loads history
 * dialogs and visitor cards. Server calls go through Httptools, mostly inside Eclipse Jobs, and
 * their results reach the widgets through Display.asyncExec or syncExec. recordWindow is the
 * shared state that nearly every method checks, and most of them stop or skip UI updates once it
 * is null or disposed. Site column config is fetched while needLoadSiteCfg is true and fills
 * displayColumns and diyColumnValues, which getDiyColumnValue reads later. Filters that are loaded
 * or saved are kept by keepFilters, and the exports then apply them through filterLeaveWords.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.excel.LeadInOrOut;
import cn.jalsavel.cs.excel.XmlDataVo;
import cn.jalsavel.cs.maintool.VisitorLeaveWordRecord;
import cn.jalsavel.cs.maintool.leaveword.AdvancedQuery;
import cn.jalsavel.cs.maintool.leaveword.FilterLeaveWord;
import cn.jalsavel.cs.maintool.leaveword.ProcessingMessage;
import cn.jalsavel.cs.maintool.leaveword.SendmailReplyto;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.impl.LocalDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcLeavewordFilter2Form;
import cn.jalsavel.web.form.commoncfg.CcLeavewordFilterForm;
import cn.jalsavel.web.form.cw.CwLwSiteCfgForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OcVisitorLeavewordAdvQueryForm;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.BeanMap;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 访客留言控制（*原来的旧留言版本）
 */
public class VisitorLeaveWordCtrl extends SaveCardBaseCtrl{
	
	/** 访客留言处理记录窗口 */
	private VisitorLeaveWordRecord recordWindow;
	/** 留言处理窗口 */
	private ProcessingMessage processingWindow;
	/** 高级查询窗口 */
	private AdvancedQuery advancedQueryWindow;
	/** 留言屏蔽 */
	private List<CcLeavewordFilterForm> filterForms;
	/** 简约名单过滤：key(0:ip,1:访客ID)*/
	private Map<Integer,List<String>> filterLists;
	/**站点留言配置是否需要重新加载**/
	private boolean needLoadSiteCfg = true;
	/**站点留言配置**/
	private List<CwLwSiteCfgForm> siteCfgs;
	/**显示留言的列（由站点留言配置而来）**/
	private String displayColumns;
	/**自定义字段 Map<siteId+字段名称,字段值>**/
	private Map<String,String> diyColumnValues;
	/**历史对话记录**/
	private List<OcHdDialogRecordForm> historyDialogRecords;
	/** 历史记录中的访客名片**/
	private OcVisitorCardForm visitorCard;
		
	/**
	 * Opens the record window with no message preselected and queryProcessed set to false.
	 */
	public void openWindow() {
		this.openAndSelect(null,false);
	}

	/**
	 * 打开界面并选择一条留言记录
	 * @param leaveWordId
	 * @param queryProcessed
	 */
	public void openAndSelect(Long leaveWordId,boolean queryProcessed){
		// A new window is built only when none is open. Otherwise the existing one is brought
		// forward and no data is reloaded. prepareDatabase runs before anything is created.
		if(recordWindow == null || recordWindow.isDisposed()){
			prepareDatabase(VisitorLeaveWordRecord.class, false);
			//本地数据库文件检查
			if(!LocalDBServiceImpl.dbMalformed){
				recordWindow = new VisitorLeaveWordRecord(MainCtrl.getInstance().getMainShell(),this);
				// Rows are loaded before open() is called, but loadLeaveWords only schedules a
				// Job, so the table is filled later on the UI thread, after the shell is shown.
				this.loadLeaveWords(leaveWordId,queryProcessed);
				recordWindow.setSize(1000, 740);
				recordWindow.centerShellIfValid(recordWindow);
				recordWindow.open();
			}
			// The flag is cleared whether or not the window opened, so the next open attempt
			// checks it again.
			LocalDBServiceImpl.dbMalformed = false;
			//删除留言未处理数
			try{
				// A failure here is only logged, so the window stays open even when the count
				// query fails.
				SocketCtrl.getInstance().queryUnprogressingLeaveWords(false);
			}catch (Throwable e) {
				PrintInfoUtil.print("删除未处理的留言数",e);
			}
			
			//埋点数据收集
			LocalStatisticsImpl.getInstance().recordEventWithCustomer(PCNewBuryDotkeys.OLD_VERSION_LEAVEWORD_OPEN.name(), PCNewBuryDotkeys.OLD_VERSION_LEAVEWORD_OPEN.label(), "1",getCurrentCustomer());
		}else{
			// This path ignores leaveWordId and queryProcessed, so the current selection and query
			// are left as they are.
			recordWindow.bringToFront();
		}
	}

	/** 刷新留言记录 **/
	public void refreshLeaveWords() {
		// Reloads with whatever query the window builds now, and no record is selected.
		this.loadLeaveWords((Long)null,false);
	}
	
	/**
	 * 填充数据，并选择指定的留言记录
	 *
	 * @param leaveWordId
	 * @param queryProcessed
	 */
	public void loadLeaveWords(final Long leaveWordId,final boolean queryProcessed){
		// Returns at once after the window closes, so refreshes queued by finished jobs do
		// nothing.
		if(recordWindow == null ||recordWindow.isDisposed()) return;
		// The query form is built on the calling thread before the Job is scheduled, and the Job
		// works only from this snapshot.
		final OcVisitorLeavewordAdvQueryForm queryForm = recordWindow.buildAdvQueryForm(leaveWordId,queryProcessed);
		PrintInfoUtil.print("查询访客留言信息：");
		PrintInfoUtil.readBeanProperties(queryForm);
		Job job = new Job("leaveInit") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					String cusName = queryForm.getCusName();
					// Every bean property of the form is copied into params. BeanMap also exposes
					// getClass() as the key "class", which is removed further down before the
					// request is sent.
					BeanMap beanMap = new BeanMap(queryForm);
					Map<String,Object> params = new HashMap<String,Object>();
					params.putAll(beanMap);
					params.put("isAdvQuery", queryForm.isAdvQuery());
					params.put("queryFilter", true);
					// queryCol carries the value needLoadSiteCfg has at the moment of the query.
					params.put("queryCol", needLoadSiteCfg);
					//访客留言参数处理
					Integer siteId = queryForm.getSiteId();
					List<Integer> siteIds = new ArrayList<Integer>();
					// A null siteId means all sites, so every site from memoryService is added.
					// For example, sites 3 and 7 are listed as [3, 7] before KSUtil.list2String
					// converts them.
					if(siteId == null){
						//所有站点
						List<McCompanySiteInfoForm> siteList = memoryService.getCompanySites();
						for(McCompanySiteInfoForm site : siteList){
							siteIds.add(site.getSiteId());
						}
					}else{
						//当前选定的站点
						siteIds.add(siteId);
					}
					params.put("siteIds", KSUtil.list2String(siteIds));
					params.put("compId", getCurrentCustomer().getBaseCompId());
					// cusName in the form is parsed as an integer id, and memoryService replaces
					// it with the matching customer name.
					if(cusName!=null){
						params.put("cusName", memoryService.getCustInfoName(KSUtil.getInteger(cusName)));
					}
					params.remove("class");
					// Site column config is requested only while needLoadSiteCfg is true. A
					// successful fetch clears the flag, so later refreshes skip this request until
					// setNeedLoadSiteCfg(true) is called.
					if(needLoadSiteCfg){
						Map<String,Object> cfgParams = new HashMap<String,Object>();
						params.put("queryCol", needLoadSiteCfg);
						// The config request is sent with the empty cfgParams map.
						KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_queryCwLwSiteCf",cfgParams);
						if(kmg.getCode() != 8 ){
							throw new ServerException(kmg.getCode());
						}
						// The flag is cleared before the result is inspected, so an empty config
						// also counts as loaded.
						needLoadSiteCfg = false;
						List<CwLwSiteCfgForm> cfgs = (List<CwLwSiteCfgForm>)kmg.getBean();
						if(cfgs != null && cfgs.size() > 0){
							//要显示的留言记录列
							displayColumns = buildDisplayColumns(cfgs);
							recordWindow.buildColumns(displayColumns);
						}else{
							displayColumns = "";
							recordWindow.buildColumns(displayColumns);
						}
					}
					// On each call the page query runs after the config step, so the columns are
					// rebuilt before the rows for them arrive.
					KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_queryByPage",params);
					if(kmg.getCode() != 8 ){
						throw new ServerException(kmg.getCode());
					}
					QueryResult result = (QueryResult) kmg.getBean();
					// Paging values are read on the worker thread and captured as final values for
					// the UI runnable.
					final Integer totalrecord = result.getTotalrecord();
					final Integer curPage = result.getCurPage();
					final Integer pageSize = result.getPageSize();
					final List<OcLeavewordForm> resultList = (List<OcLeavewordForm>) result.getResultlist();
					// fillTable runs on the UI thread, and leaveWordId is passed through so the
					// window can select that record.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							recordWindow.fillTable(resultList,leaveWordId,curPage,pageSize,totalrecord);
						}
					});
				}catch (Throwable e) {
					// Any failure is logged and shown against the record window's shell, including
					// a reply code other than 8 raised as ServerException. The Job still returns
					// OK_STATUS.
					PrintInfoUtil.print("留言 -- 初始化数据", e);
					KSPromptDialog.showException(recordWindow.getShell(), e, true);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 构建要显示在历史列表中的留言记录列
	 * <p>
	 * 留言框中显示留言的信息的列（如用户名、邮箱、电话、自定义字段） <br>
	 * cfgs参数由站点留言配置组成
	 * @param cfgs 
	 * @return
	 */
	private String buildDisplayColumns(List<CwLwSiteCfgForm> cfgs){
		// The previous map is dropped and a new one is created, so labels from an earlier config
		// never mix with the new one.
		if(diyColumnValues != null){
			diyColumnValues.clear();
			diyColumnValues = null;
		}
		diyColumnValues = new HashMap<String,String>();
		
		// The result starts with the literal NULL, and each column to show is appended as ",name".
		// For example, a config with cwLwDis "username,phone", empty cwMiniLwDis and cwMbLwDis
		// "qq" yields "NULL,username,phone,qq".
		String columns = "NULL";
		String tag;
		// These eight names are the only candidates. Each config tests them in this order, and a
		// name already in the result is skipped, so the union over all configs holds no
		// duplicates.
		List<String> cols = new ArrayList<String>();
		cols.add("username");
		cols.add("phone");
		cols.add("qq");
		cols.add("email");
		cols.add("leaveTopic");
		cols.add("diyCol1");
		cols.add("diyCol2");
		cols.add("diyCol3");
		if(cfgs != null){
			for(CwLwSiteCfgForm cfg:cfgs){
				// Each display list gets a leading comma, and the tests below then match column
				// names as substrings of it.
				String cwLwDisCol = ","+KSUtil.getString(cfg.getCwLwDis());
				String cwMiniLwDisCol = ","+KSUtil.getString(cfg.getCwMiniLwDis());
				String cwMbLwDisCol = ","+KSUtil.getString(cfg.getCwMbLwDis());
				Integer siteId = cfg.getSiteId();
				// cwLwDiyCol holds "|"-separated entries of the form tag:value, stored under
				// siteId followed by tag. Site 5 with "diyCol1:Company|diyCol2" stores "5diyCol1"
				// as Company and "5diyCol2" as an empty string. Text after a second colon is
				// dropped.
				String diyColVlaues = KSUtil.getString(cfg.getCwLwDiyCol());
				if(KSUtil.isNotEmpty(diyColVlaues)){
					String[] tmps = diyColVlaues.split("\\|");
					if(tmps != null && tmps.length > 0){
						for(String tmp : tmps){
							String[] tags = tmp.split(":");
							String value = "";
							if(tags.length > 1){
								value = tags[1];
							}
							tag = tags[0];
							diyColumnValues.put(siteId+tag, value);
						}
					}
				}
				// A column is added when any one of the three lists contains it. The else-if chain
				// only decides which list is checked first, and the outcome is the same.
				for(String col : cols){
					if(cwLwDisCol.contains(col)){
						if(!columns.contains(col)){
							columns += ","+col;
						}
					}else if(cwMiniLwDisCol.contains(col)) {
						if(!columns.contains(col)){
							columns += ","+col;
						}
					}else if(cwMbLwDisCol.contains(col)){
						if(!columns.contains(col)){
							columns += ","+col;
						}
					}
				}
			}
		}
		return columns;
	}
	
	/**
	 * 取得自定义字段
	 * <p>
	 * 需要添加站点的前缀
	 * @param tag 自定义字段(diyCol1, diyCol2, diyCol3)
	 * @param form 留言
	 * @return
	 */
	public String getDiyColumnValue(String tag, OcLeavewordForm form){
		// The result begins with the site's label for this field in brackets, looked up by siteId
		// plus tag, and the form's own value follows. With label Company under "5diyCol1" and
		// diyCol1 "Acme", the result is "[Company]Acme".
		StringBuilder result = new StringBuilder();
		Integer siteId = form.getSiteId();
		String key = siteId+tag;
		if(diyColumnValues != null){
			String diyValue = diyColumnValues.get(key);
			if(KSUtil.isNotEmpty(diyValue)){
				result.append("[").append(diyValue).append("]");
			}
		}
		// The combined text is written back into the form. A later call finds the bracketed prefix
		// already in the value and returns it unchanged rather than prefixing it twice.
		if(KSStringUtil.LEAVE_DIYCOL.diyCol1.name().equals(tag)){
			String leaveDiyCol = form.getDiyCol1();
			// An empty field returns an empty string even when a label exists, so a bare label is
			// never shown.
			if(KSUtil.isEmpty(leaveDiyCol)){
				return "";
			}
			// With no label, result is empty and every string contains "", so the value comes back
			// as is and the form is not modified.
			if(leaveDiyCol.contains(result.toString())){
				return leaveDiyCol;
			}
			result.append(leaveDiyCol);
			form.setDiyCol1(result.toString());
		}else if(KSStringUtil.LEAVE_DIYCOL.diyCol2.name().equals(tag)){
			String leaveDiyCol = form.getDiyCol2();
			if(KSUtil.isEmpty(leaveDiyCol)){
				return "";
			}
			if(leaveDiyCol.contains(result.toString())){
				return leaveDiyCol;
			}
			result.append(leaveDiyCol);
			form.setDiyCol2(result.toString());
		}else if(KSStringUtil.LEAVE_DIYCOL.diyCol3.name().equals(tag)){
			String leaveDiyCol = form.getDiyCol3();
			if(KSUtil.isEmpty(leaveDiyCol)){
				return "";
			}
			if(leaveDiyCol.contains(result.toString())){
				return leaveDiyCol;
			}
			result.append(leaveDiyCol);
			form.setDiyCol3(result.toString());
		}
		// A tag other than diyCol1 to diyCol3 returns only the bracketed label, or an empty string
		// when none exists.
		return result.toString();
	}

	/**
	 * 打开高级查询
	 */
	public void openAdvancedQuery() {
		// One advanced query window is reused while it is alive. A new one reads the record
		// window's shell and current query form, so recordWindow must be non-null here.
		if(advancedQueryWindow == null || advancedQueryWindow.isDisposed()){
			advancedQueryWindow = new AdvancedQuery(recordWindow.getShell(),this,recordWindow.getAdvQueryForm());
		}
		advancedQueryWindow.open();
	}
		
	/**
	 * 打开留言处理窗口
	 *
	 * @param leaveWordId
	 */
	public void openProcessing(Long leaveWordId) {
		// A live processing window is reopened as it is, so the leaveWordId passed now is used
		// only when a new window is built.
		if(processingWindow == null || processingWindow.isDisposed()){
			processingWindow = new ProcessingMessage(recordWindow.getShell(),leaveWordId,this);
		}
		processingWindow.open();
	}
	
	/**
	 * 保存留言处理内容
	 *
	 * @param processingWindow 处理窗口
	 * @param leaveWordId 留言记录的ID
	 * @param processingContent 处理内容
	 */
	public void saveProcessing(final ProcessingMessage processingWindow, final Long leaveWordId, final String processingContent){
		PrintInfoUtil.print("访客留言 - 保存处理内容 leaveWordId:" + leaveWordId + "  processingContent:"+processingContent);
		// No request is made without a record window, because the loading state and the final
		// refresh both go through it.
		if(recordWindow == null) return;
		Job job = new Job("saveProcessing"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					if(processingWindow != null && !processingWindow.isDisposed()) processingWindow.setProgressVisible(true);
					recordWindow.setLoading(true);
					Map<String,Object> params = new HashMap<String,Object>();
					// leaveWordId must be non-null because toString is called on it. The handler's
					// nickname and customer id come from the logged-in customer in memoryService.
					params.put("leaveId", leaveWordId.toString());
					//留言当前处理人的昵称
					BaseCustInfoForm baseCust = memoryService.getCustomerInfo();
					params.put("dealCs", baseCust.getBaseNickName());
					params.put("dealContent",processingContent);
					params.put("customerId", baseCust.getBaseCustomerId());
					KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_deal",params);
					if(kmg.getCode() != 8 ){
						throw new ServerException(kmg.getCode());
					}
					// If the record window closed while the request ran, the job ends here. The
					// finally block still runs but finds no window to update.
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The runnable reads the processingWindow field, not the parameter of
							// the same name, so it acts on whichever window the controller holds
							// when it runs.
							if(VisitorLeaveWordCtrl.this.processingWindow.getFrameShell() != null && !VisitorLeaveWordCtrl.this.processingWindow.getFrameShell().isDisposed()){
								VisitorLeaveWordCtrl.this.processingWindow.getFrameShell().setVisible(false);
								KSPromptDialog.showSaveSuccess(VisitorLeaveWordCtrl.this.processingWindow.getFrameShell(),true);
							}
						}
					});
					//删除留言未处理数
					SocketCtrl.getInstance().queryUnprogressingLeaveWords(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("保存留言处理内容",e);
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					recordWindow.setLoading(false);
					KSPromptDialog.showExceptionDefault(recordWindow.getShell(), e);
				}finally{
					// On both success and failure, as long as the record window is still open,
					// this hides the progress bar, clears loading and queues refreshLeaveWords on
					// the UI thread, so the list shows the server state after each save attempt.
					if(processingWindow != null && !processingWindow.isDisposed()) processingWindow.setProgressVisible(false);
					if(recordWindow != null && !recordWindow.isDisposed()){
						recordWindow.setLoading(false);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if(recordWindow != null && !recordWindow.isDisposed()){
									refreshLeaveWords();
								}
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		};
		// The Job is scheduled only while the record window is open. Otherwise the call does
		// nothing beyond the log line.
		if(recordWindow != null && !recordWindow.isDisposed()) job.schedule();
	}

	/**
	 * 删除留言记录
	 *
	 * @param leaveWordIds
	 */
	public void deleteLeaveWords(List<Object> leaveWordIds) {
		PrintInfoUtil.print("访客留言 - 删除留言记录 leaveWordIds："+leaveWordIds);
		final StringBuilder leaveIds = new StringBuilder();
		// A null or empty list returns before any request. The ids are joined with commas and no
		// trailing comma, so [11, 12, 13] becomes "11,12,13".
		if(leaveWordIds == null || leaveWordIds.size() < 1) return;
		int i = 0;
		for(Object leaveId : leaveWordIds) {
			leaveIds.append(leaveId);
			i ++;
			if(i < leaveWordIds.size()) leaveIds.append(',');
		}
		// No request is made without a record window.
		if(recordWindow == null) return;
		Job job = new Job("delLeaveWords"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					recordWindow.setLoading(true);
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("leaveIds", leaveIds.toString());
					// All ids go out in one request. Success or failure, the finally block
					// refreshes the list while the window is open.
					KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_delete",params);
					if(kmg.getCode() != 8 ){
						throw new ServerException(kmg.getCode());
					}
				}catch (Throwable e) {
					PrintInfoUtil.print("删除留言记录",e);
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					recordWindow.setLoading(false);
					KSPromptDialog.showExceptionDefault(recordWindow.getShell(), e);
				}finally{
					if(recordWindow != null && !recordWindow.isDisposed()){
						recordWindow.setLoading(false);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if(recordWindow != null && !recordWindow.isDisposed()){
									refreshLeaveWords();
								}
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		};
		if(recordWindow != null && !recordWindow.isDisposed()) job.schedule();
	}

	/**
	 * 查找留言的处理记录
	 *
	 * @param leaveWordId 留言记录的ID
	 */
	public void queryProcessingRecords(final Long leaveWordId) {
		PrintInfoUtil.print("访客留言 - 根据留言的ID查找处理记录 leaveWordId："+leaveWordId);
		if(recordWindow == null) return;
		Job job = new Job("queryLeaveWordProcessingRecord"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					recordWindow.setLoading(true);
					Map<String,Object> params = new HashMap<String,Object>();
					// leaveWordId must be non-null. The detail reply is cast to a raw List and
					// handed to the window as it is.
					params.put("leaveId", leaveWordId.toString());
					KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_detail",params);
					if(kmg.getCode() != 8 ){
						throw new ServerException(kmg.getCode());
					}
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					final List records = (List)kmg.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(recordWindow != null && !recordWindow.isDisposed()){
								// updateDealRecords runs on the UI thread and is skipped if the
								// window closed before the runnable ran.
								recordWindow.updateDealRecords(records);
							}
						}
					});
					// Loading is cleared on the worker thread, which can happen before the queued
					// runnable shows the records.
					recordWindow.setLoading(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("查找留言处理记录",e);
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					recordWindow.setLoading(false);
					KSPromptDialog.showExceptionDefault(recordWindow.getShell(), e);
				}
				return Status.OK_STATUS;
			}
		};
		if(recordWindow != null && !recordWindow.isDisposed()) job.schedule();
	}

	/**
	 * 发送邮件回复内容
	 *
	 * @param sendmailReplyto 回复窗口
	 * @param leaveWordId 留言记录的ID
	 * @param emailContent 邮件内容
	 */
	public void sendEmailResponse(final SendmailReplyto sendmailReplyto, final Long leaveWordId,final String emailContent) {
				
		// A disposed reply window or a null id ends the call before any Job is created.
		if(sendmailReplyto.isDisposed()) return;
		if(leaveWordId == null) return;
		
		Job job = new Job("saveEmailResponseRecord"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final Map<String,Object> params = new HashMap<String,Object>();
				params.put("leaveId", leaveWordId + "");
				params.put("content", emailContent);
				// The job only hands off. The request itself runs inside asyncExec on the UI
				// thread, so the interface waits for it. A call that returns code 8 is treated as
				// success.
				Display.getDefault().asyncExec(new Runnable(){
			    	  public void run(){
			    		try{
			    			// Because this code already runs on the UI thread, the prompt and
			    			// error dialogs below are opened directly.
			    			KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_email",params);
			    			if(kmg.getCode() != 8 ){
			    				throw new ServerException(kmg.getCode());
			    			}
							if(sendmailReplyto != null && !sendmailReplyto.isDisposed()) KSPromptDialog.showPrompt(sendmailReplyto.getShell(), Messages.email_responseok,true);
				  			// The refresh is queued as a separate runnable, so it runs only after
				  			// this one has returned.
				  			Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									refreshLeaveWords();
								}
							});
			    		}catch (Throwable e) {
			    			PrintInfoUtil.print("保存邮件处理的内容",e);
			    			if(sendmailReplyto != null && !sendmailReplyto.isDisposed()) KSPromptDialog.showExceptionDefault(sendmailReplyto.getShell(), e);
			    		}
			    	  }  
			  	});
				return Status.OK_STATUS;
			}
		};
		job.schedule();			
	}

	/**
	 * 导出数据到Excel文件中
	 *
	 * @param fileName 文件名（路径）
	 * @param columnFilter 列过滤
	 */
	public void exportToExcel(final String fileName, final String columnFilter) {
		PrintInfoUtil.print("访客留言 - 导出为excel fileName:"+fileName);
		if(recordWindow == null || recordWindow.isDisposed()) return;
		// The query form, filter text and filter index are read on the calling thread before the
		// Job starts. The Job uses only these values and the file name.
		final OcVisitorLeavewordAdvQueryForm queryForm = recordWindow.getAdvQueryForm();
		final String leaveTip = recordWindow.getFilterText();
		final Integer filterType = recordWindow.getFilterIndex();
		Job job = new Job("exportToExcel"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					recordWindow.setLoading(true);
					final List<XmlDataVo> xmlDataVos = new ArrayList<XmlDataVo>();
					// The first five columns and the last three are always exported. The optional
					// ones between them depend on columnFilter.
					xmlDataVos.add(new XmlDataVo("leaveTime",Messages.leaveword_time,Date.class));
					xmlDataVos.add(new XmlDataVo("status",Messages.leaveword_status,String.class));
					xmlDataVos.add(new XmlDataVo("leaveType",Messages.leaveword_leatype,String.class));
					xmlDataVos.add(new XmlDataVo("sourceUrl",Messages.visitor_source_link,String.class));
					xmlDataVos.add(new XmlDataVo("keyword",Messages.visitor_search_keyword,String.class));
					
					// An empty columnFilter exports every optional column. Otherwise a column is
					// kept when the filter contains its name with a leading comma. For example,
					// "NULL,username,qq" keeps name and QQ but drops phone and email.
					if("".equals(columnFilter) || columnFilter.contains(",username")) xmlDataVos.add(new XmlDataVo("username",Messages.pc_name,String.class));
					if("".equals(columnFilter) || columnFilter.contains(",phone")) xmlDataVos.add(new XmlDataVo("phone",Messages.visitor_phone,String.class));
					if("".equals(columnFilter) || columnFilter.contains(",email")) xmlDataVos.add(new XmlDataVo("email",Messages.visitor_email,String.class));
					if("".equals(columnFilter) || columnFilter.contains(",qq")) xmlDataVos.add(new XmlDataVo("qq",Messages.card_qq,String.class));
					// Custom field columns are matched by enum name without a comma, so "diyCol1"
					// anywhere in the filter keeps that column. The header text comes from
					// getValue().
					for(KSStringUtil.LEAVE_DIYCOL lc : KSStringUtil.LEAVE_DIYCOL.values()){
						String name = lc.name();
						if("".equals(columnFilter) || columnFilter.contains(name))
						xmlDataVos.add(new XmlDataVo(name,lc.getValue(),String.class));
					}
					xmlDataVos.add(new XmlDataVo("cusId",Messages.leaveword_processing_server,String.class));
					xmlDataVos.add(new XmlDataVo("sourceProvince",Messages.visitor_source_province,String.class));
					xmlDataVos.add(new XmlDataVo("siteId",Messages.base_site,String.class));
					final XmlDataVo[] dataTags = xmlDataVos.toArray(new XmlDataVo[xmlDataVos.size()]);
					LeadInOrOut leadInOrOut = new LeadInOrOut(OcLeavewordForm.class,dataTags);
					// The export sends the whole query form as a BeanMap to oc_lw_list. It does
					// not add the site, company and filter parameters that the page query adds.
					KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_list",new BeanMap(queryForm));
					if(kmg.getCode() != 8 ){
						throw new ServerException(kmg.getCode());
					}
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					List<OcLeavewordForm> exportRecords = (List<OcLeavewordForm>) kmg.getBean();
					// The window's filter index picks all, unfiltered or filtered messages, judged
					// against the filters last stored by keepFilters.
					exportRecords = filterLeaveWords(exportRecords,filterType);
					//发送导出日志
					logExport(queryForm,exportRecords.size(),leaveTip);
					HSSFWorkbook hwb = leadInOrOut.exportRecords(Messages.leaveword_find,exportRecords);
					//导出记录
					FileOutputStream outputStream = new FileOutputStream(fileName);
					try{
						hwb.write(outputStream);
					}finally{
						outputStream.close();
					}
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					recordWindow.setLoading(false);
					KSPromptDialog.showPromptDefault(recordWindow.getShell(), Messages.base_export_excelok);
				}catch (Throwable e) {
					PrintInfoUtil.print("导出留言为excel",e);
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					recordWindow.setLoading(false);
					KSPromptDialog.showExceptionDefault(recordWindow.getShell(), e);
				}
				return Status.OK_STATUS;
			}
		};
		if(recordWindow != null && !recordWindow.isDisposed()) job.schedule();
	}
	
	/**
	 * 导出数据到Html文件中
	 *
	 * @param fileName 文件名（路径）
	 * @param columnFilter 列过滤
	 */
	public void exportToHtml(final String fileName, final String columnFilter) {
		PrintInfoUtil.print("访客留言 - 导出为html fileName:"+fileName);
		if(recordWindow == null || recordWindow.isDisposed()) return;
		final OcVisitorLeavewordAdvQueryForm queryForm = recordWindow.getAdvQueryForm();
		final String leaveTip = recordWindow.getFilterText();
		final Integer filterType = recordWindow.getFilterIndex();
		Job job = new Job("exportToHtml"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					recordWindow.setLoading(true);
					// The HTML export fetches and filters records the same way as the Excel
					// export, then writes the markup by hand.
					KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_list",new BeanMap(queryForm));
					if(kmg.getCode() != 8 ){
						throw new ServerException(kmg.getCode());
					}
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					List<OcLeavewordForm> exportRecords = (List<OcLeavewordForm>) kmg.getBean();
					exportRecords = filterLeaveWords(exportRecords,filterType);
					
					//发送导出日志
					logExport(queryForm,exportRecords.size(),leaveTip);
					
					//导出记录
					FileOutputStream outputStream = new FileOutputStream(fileName);
					try{
					
					// The header with its inline style sheet is written first, as UTF-8, which
					// matches the charset in its meta tag.
					outputStream.write(htmlHeader().toString().getBytes("utf-8"));
					StringBuffer htmlBody = new StringBuffer();
					htmlBody.append("<table class=\"stats\" width=\"100%\">");
					htmlBody.append("<tr class=\"title\">");
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.base_autosn);
					htmlBody.append("</td>");
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.leaveword_time);
					htmlBody.append("</td>");
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.leaveword_status);
					htmlBody.append("</td>");
					
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.leaveword_leatype);
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.visitor_source_link);
					htmlBody.append("</td>");
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.visitor_search_keyword);
					htmlBody.append("</td>");
					// appendColumnHeader uses the same comma-prefixed test as the row cells
					// further down, so the four standard optional headers line up with their
					// cells.
					appendColumnHeader(htmlBody,Messages.pc_name,columnFilter,",username");
					appendColumnHeader(htmlBody,Messages.visitor_phone,columnFilter,",phone");
					appendColumnHeader(htmlBody,Messages.visitor_email,columnFilter,",email");
					appendColumnHeader(htmlBody,Messages.card_qq,columnFilter,",qq");
					for(KSStringUtil.LEAVE_DIYCOL lc : KSStringUtil.LEAVE_DIYCOL.values()){
						if("".equals(columnFilter) || columnFilter.contains(lc.getName()))
						{
							String value = lc.getValue();
							htmlBody.append("<td class=\"td1\">"); 
							htmlBody.append(value);
							htmlBody.append("</td>");
						}
					}
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.leaveword_processing_server);
					htmlBody.append("</td>");
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.visitor_source_province);
					htmlBody.append("</td>");
					htmlBody.append("<td class=\"td1\">");
					htmlBody.append(Messages.base_site);
					htmlBody.append("</td>");
					
					htmlBody.append("</tr>");
					
					// i is the 1-based row number. Even rows get class tr1, which has the shaded
					// background, and odd rows get tr2.
					int i = 1;
					String status = null;
					String leaveType = null;
					for(OcLeavewordForm record:exportRecords){
						status = null;
						leaveType = null;
						// Status 1 and 0 map to the done and undone labels. Any other value,
						// including null, leaves status null for this row.
						Integer statuss = record.getStatus();
						if(NumberUtils.isEqualsInt(statuss, 1)){
							status = Messages.leaveword_status_done;  
						}else if(NumberUtils.isEqualsInt(statuss, 0)){
							status = Messages.leaveword_status_undo;
						}
						// Leave types 0 to 4 each map to a label from Messages. Any other value
						// leaves leaveType null.
						Integer leavetypes=record.getLeaveType();
						if(NumberUtils.isEqualsInt(leavetypes,2)){
							leaveType = Messages.leaveword_type_freephone;
						}else if(NumberUtils.isEqualsInt(leavetypes,0)){
							leaveType = Messages.leaveword_type_onlinecs;
						}else if(NumberUtils.isEqualsInt(leavetypes,1)){
							leaveType = Messages.leaveword_type_sms;
						}else if(NumberUtils.isEqualsInt(leavetypes,3)){
							leaveType = Messages.leaveword_type_ophone;
						}else if(NumberUtils.isEqualsInt(leavetypes,4)){
							leaveType = Messages.leaveword_type_mini;
						}
						if(i%2 == 0){
							htmlBody.append("<tr class=\"tr1\">");
						}else{
							htmlBody.append("<tr class=\"tr2\">");
						}
						htmlBody.append("<td class=\"td2\">")
							    .append(i)
							    .append("</td>")
							    .append("<td class=\"td2\">")
							    .append(KSUtil.dateToTimestampString(record.getLeaveTime()))
							    .append("</td>")
							    .append("<td class=\"td2\">")
							    .append(KSUtil.getString(status))
							    .append("</td>");
						htmlBody.append("<td class=\"td2\">")
							    .append(KSUtil.getString(leaveType))
							    .append("</td>")
							    .append("<td class=\"td2\"  style=\"width: 300px; word-break: break-all;\" >")
							    .append(escapeHtml(KSUtil.getString(record.getSourceUrl())))
							    .append("</td>")
							    .append("<td class=\"td2\">")
							    .append(escapeHtml(KSUtil.getString(record.getKeyword())))
							    .append("</td>");
						if("".equals(columnFilter) || columnFilter.contains(",username")){
							htmlBody.append("<td class=\"td2\">")
								    .append(escapeHtml(KSUtil.getString(record.getUsername())))
								    .append("</td>");
						}
						if("".equals(columnFilter) || columnFilter.contains(",phone")){
							htmlBody.append("<td class=\"td2\">")
								    .append(escapeHtml(KSUtil.getString(record.getPhone())))
								    .append("</td>");
						}
						if("".equals(columnFilter) || columnFilter.contains(",email")){
							htmlBody.append("<td class=\"td2\">")
								    .append(escapeHtml(KSUtil.getString(record.getEmail())))
								    .append("</td>");
						}
						if("".equals(columnFilter) || columnFilter.contains(",qq")){
							htmlBody.append("<td class=\"td2\">")
								    .append(escapeHtml(KSUtil.getString(record.getQq())))
								    .append("</td>");
						}
						for(KSStringUtil.LEAVE_DIYCOL lc : KSStringUtil.LEAVE_DIYCOL.values()){
							if("".equals(columnFilter) ||columnFilter.contains(lc.name())){
								// getDiyColumnValue adds the site's label in brackets and writes
								// the combined value back into the record.
								String value = getDiyColumnValue(lc.name(), record);
								htmlBody.append("<td class=\"td2\">")
								    	.append(escapeHtml(value))
								    	.append("</td>");
							}
						}
						// The handler name comes from SystemFrame's nickname lookup by cusId. When
						// that is empty, the cusName carried on the record is used.
						String cusName = SystemFrame.getInstance().getCustomerNickName(record.getCusId());
						if(KSUtil.isEmpty(cusName)){
							cusName = record.getCusName();
						}
						htmlBody.append("<td class=\"td2\">")
							    .append(escapeHtml(KSUtil.getString(cusName)))
							    .append("</td>");
						htmlBody.append("<td class=\"td2\">")
							    .append(escapeHtml(KSUtil.getString(record.getSourceProvince())))
							    .append("</td>");
						
						// Site names are looked up in memoryService by the record's siteId. An
						// unknown site passes null to KSUtil.getString.
						McCompanySiteInfoForm siteInfo = memoryService.getCompanySite(record.getSiteId());
						htmlBody.append("<td class=\"td2\">")
							    .append(escapeHtml(KSUtil.getString(siteInfo == null ? null : siteInfo.getSiteName())))
							    .append("</td>");

						htmlBody.append("</tr>");
						
						i++;
						// The buffer is written out and replaced whenever i reaches a multiple of
						// 1000, that is after rows 999, 1999 and so on, so large exports never
						// hold every row in memory.
						if(i % 1000 == 0){
						    outputStream.write(htmlBody.toString().getBytes("utf-8"));
						  
						    htmlBody = new StringBuffer();
						}
					}
				    // The rows left after the last flush are written, followed by the closing BODY
				    // and HTML tags.
				    outputStream.write(htmlBody.toString().getBytes("utf-8"));
				    String finalHtml =  "</BODY></HTML>";
				    outputStream.write(finalHtml.toString().getBytes("utf-8"));
					}finally{
						outputStream.close();
					}
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					recordWindow.setLoading(false);
					KSPromptDialog.showPromptDefault(recordWindow.getShell(), Messages.base_export_htmlok);
				}catch (Throwable e) {
					PrintInfoUtil.print("导出留言为html",e);
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					recordWindow.setLoading(false);
					KSPromptDialog.showExceptionDefault(recordWindow.getShell(), e);
				}
				return Status.OK_STATUS;
			}
		};
		if(recordWindow != null && !recordWindow.isDisposed()) job.schedule();
	}
	
	/**
	 * 转义导出html中的特殊字符
	 * 
	 * @param text
	 * @return
	 */
	private String escapeHtml(String text){
		// The ampersand is replaced first. Done later, it would turn the entities just produced,
		// such as &lt;, into &amp;lt;. A null text is returned as null.
		if(text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * 追加列头
	 * 
	 * @param htmlHeader
	 * @param headerName
	 * @param columnFilter
	 * @param colomn
	 */
	private void appendColumnHeader(StringBuffer htmlHeader,String headerName,String columnFilter,String colomn){
		// Same rule as the row cells: an empty filter shows the column, and otherwise the filter
		// must contain the given comma-prefixed name.
		if("".equals(columnFilter) || columnFilter.contains(colomn)){
			htmlHeader.append("<td class=\"td1\">");
			htmlHeader.append(headerName);
			htmlHeader.append("</td>");
		}
	}
	
	/**生成导出的Html文件开头
	 * @return
	 */
	private StringBuffer htmlHeader(){
		// Only the opening markup is built here. exportToHtml writes the closing tags after the
		// last row.
		StringBuffer result = new StringBuffer();
		result.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
			  .append("<HTML>")
			  .append("<HEAD>")
			  .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ")
			  .append(" <style type=\"text/css\">")
			  .append("table.stats {width: 480px;border-collapse:collapse;font-size:12px;}")
			  .append("table.stats td {border: 1px #bedae8 solid}")
			  .append(".title{background-color:#B8E0FF;font-size:13px;font-weight:bolder;}")
			  .append(".td1{text-align:left;padding:3px}")
			  .append(".td2{padding-left:3px;}")
			  .append(".tr1{background-color:#daebf5;height:23px;}")
			  .append(".tr2{height:23px;}")
			  .append("</style>")
			  .append("</HEAD>")
			  .append("<BODY>");
		return result;
	}
									
	/**
	 * 查询历史对话记录
	 * @param siteId 站点
	 * @param recId 对话记录ID
	 * @param visitorId 访客ID
	 * @param visitorName 访客名字
	 * @param beginTime 对话时间查询
	 * @param endTime 对话时间查询
	 */
	public void loadHistoryDialogs(final Integer siteId,final Long recId,final String visitorId,final String visitorName,final String beginTime,final String endTime){
		PrintInfoUtil.print("访客留言 - 获取访客的历史对话记录 recId:"+recId +"  visitorId:"+visitorId + "  visitorName:"+visitorName +  "  beginTime:"+beginTime + "  endTime:"+endTime);
		if(recordWindow == null) return;
		// Loading is switched on by the caller before the Job is scheduled. The Job clears it
		// again on success and on failure.
		recordWindow.setLoading(true);
		Job job = new Job("getHisDialogRecords"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{

					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					
					// The same privilege flag is passed to the local query and to the server
					// request.
					boolean hasPermission = memoryService.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());
					// The local database is queried first. historyDialogRecords is a field, so the
					// UI runnable below shows whatever the most recent load stored in it.
					historyDialogRecords = dbService.queryDialogHistory(hasPermission,getCurrentCustomer().getBaseCustomerId(),recId, visitorId, visitorName, beginTime, endTime);
					//如果本地没有历史记录，从服务器查询
					boolean customercoop = memoryService.hasFeature(IncrementServices.AF_RO_REC.name());
					// The server is asked only when the local query returned nothing and the
					// customer has the AF_RO_REC feature. Otherwise the local result is shown as
					// it is, even when it is null or empty.
					if((historyDialogRecords == null || historyDialogRecords.size() < 1) && customercoop){
						Map<String,Object> params = new HashMap<String,Object>();
						params.put("siteId", siteId);
						params.put("isVId", true);
						params.put("beginTime", beginTime);
						params.put("endTime", endTime);
						params.put("visitorId", visitorId);
						params.put("hasPermission", hasPermission);
						KsMessage kmg;
						// KS.isHttpResJson chooses between the JSON endpoint and
						// oc_his_dialogrecord. Both replies are read the same way after this
						// point.
						if(KS.isHttpResJson){
							kmg = (KsMessage) Httptools.requestCoreJson("his_dialogRecord_recordsByCondition",params,OcHdDialogRecordForm.class);
						}else{
							kmg = (KsMessage) Httptools.requestCore("oc_his_dialogrecord",params);
						}
						if(kmg.getCode() != 8 ){
							throw new ServerException(kmg.getCode());
						}
						// A null local result is replaced by an empty list before the server rows
						// are added.
						if(historyDialogRecords == null) {
							historyDialogRecords = new ArrayList<OcHdDialogRecordForm>();
						}
						List<OcHdDialogRecordForm> dialogs = (List<OcHdDialogRecordForm>)kmg.getBean();
						historyDialogRecords.addAll(dialogs);
						
						//访客发送的记录使用访客名称作为发送者
						Set<Long> recIds = new HashSet<Long>();
						for(OcHdDialogRecordForm history:historyDialogRecords){
							Integer recType = history.getRecType();
							// Records with recType 1 or 13 get the visitor's name as sender when a
							// name was given. Every recId is collected for the two follow-up
							// queries.
							if((NumberUtils.isEqualsInt(recType, 1 ) || NumberUtils.isEqualsInt(recType, 13)) && KSUtil.isNotEmpty(visitorName)) {
								history.setSender(visitorName);
							}
							recIds.add(history.getRecId());
						}
						
						//补充离线消息
						List<OcHdDialogRecordForm> offlineRecords = queryOfflineRecords(visitorId,recIds,visitorName);
						//补充访客标签
						List<OcHdDialogRecordForm> tagsRecords = queryDialogTags(visitorId,recIds);
						// Tag records are merged into the offline list, and they become the list
						// themselves when no offline records came back.
						if(tagsRecords != null && tagsRecords.size() > 0){
							if(offlineRecords == null){
								offlineRecords = tagsRecords;
							}else{
								offlineRecords.addAll(tagsRecords);
							}	
						}
						if(offlineRecords != null && offlineRecords.size() > 0){
							historyDialogRecords .addAll(offlineRecords);
							//重新排序
							Collections.sort(historyDialogRecords,new Comparator<OcHdDialogRecordForm>() {
								@Override
								public int compare(OcHdDialogRecordForm o1, OcHdDialogRecordForm o2) {
									Date date1 = o1.getAddTime();
									Date date2 = o2.getAddTime();
									if(date1 != null && date2 != null){
										return date1.compareTo(date2);
									}
									return date1 == null ? (date2 == null ? 0 : 1) : -1;
								}
							});
						}
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							String hisHtml;
							// A null list shows the base_othercsrecord message, an empty list
							// shows the no-record page, and any records are rendered by HtmlUtil.
							if(historyDialogRecords == null){
								hisHtml = "<div style=\"margin:4px;\">" + Messages.base_othercsrecord + "</div>";
							}else if(historyDialogRecords.size() == 0){
								hisHtml = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
							}else{
								hisHtml = HtmlUtil.parseVisitorHistoryRecord2Html(historyDialogRecords,null);
							}
							//显示
							if(recordWindow == null || recordWindow.isDisposed()) return ;
							recordWindow.showHistoryRecord(hisHtml);
						}
					});
				
					recordWindow.setLoading(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史记录-对话记录",e);
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					recordWindow.setLoading(false);
					KSPromptDialog.showExceptionDefault(recordWindow.getShell(), e);
				}
				return Status.OK_STATUS;
			}
		};
		if(recordWindow != null && !recordWindow.isDisposed()) job.schedule();
	}
	
	/**
	 * 查询历史对话的访客名片信息
	 * @param visitorId 访客id
	 */
	public void loadVisitorCard(final String visitorId){
		PrintInfoUtil.print("访客留言 - 获取访客的历史对话记录  visitorId:"+visitorId);
		// A null visitor id or a closed window ends the call before loading is switched on.
		if(visitorId == null) return;
		if(recordWindow == null || recordWindow.isDisposed()) return;
		recordWindow.setLoading(true);
		Job job = new Job("vhCard"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("visitorId", visitorId);
					params.put("channelType", "online");
					KsMessage kmg = null;
					//新接口
					if(KS.isNewLongurl){
						kmg = (KsMessage) Httptools.requestCoreJson("operate_viscard_detail",params, OcVisitorCardForm.class);
					}else{
						kmg = (KsMessage) Httptools.requestCore("oc_viscard_detail",params, OcVisitorCardForm.class);
					}
					if(kmg.getCode() != 8) throw new ServerException(kmg.getCode());
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					final OcVisitorCardForm card = (OcVisitorCardForm) kmg.getBean();
					Display.getDefault().asyncExec(new Runnable(){
			    	  public void run(){
				    		if(recordWindow != null && !recordWindow.isDisposed()){
				    			recordWindow.showCardMinute(card);
				    		}
			    	  }  
			      });
					recordWindow.setLoading(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史记录-访客名片",e);
					if(recordWindow == null || recordWindow.isDisposed()) return Status.OK_STATUS;
					Display.getDefault().asyncExec(new Runnable(){
					      public void run(){
					    	  if(recordWindow != null && !recordWindow.isDisposed()){
					    		}  
					      }  
					 });
					recordWindow.setLoading(false);
					KSPromptDialog.showExceptionDefault(recordWindow.getShell(), e);
				}
				return Status.OK_STATUS;
			}
		};
		if(recordWindow != null && !recordWindow.isDisposed()) job.schedule();
	}
	
	/**
	 * Returns the card for the message's visitor, or null when the message, its visitorId or the
	 * record window is missing.
	 */
	public OcVisitorCardForm queryVisitorCard(Shell shell,OcLeavewordForm leaveForm){
		if(leaveForm == null) return null;
		final String visitorId = leaveForm.getVisitorId();
		PrintInfoUtil.print("访客历史 - 访客名片查询  visitorId:"+visitorId);
		if(visitorId == null) return null;
		if(recordWindow == null) return null;
		recordWindow.setLoading(true);
		
		// The request runs synchronously on the UI thread through syncExec, so the card is ready
		// when this method returns. The result is kept in visitorCard. If the request fails or the
		// window is gone, null is returned.
		visitorCard = null;
		// syncExec blocks the calling thread until the runnable finishes, so a caller on a worker
		// thread also waits for the request.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("visitorId", visitorId);
					params.put("channelType", "online");
					KsMessage kmg = null;
					//新接口
					if(KS.isNewLongurl){
						kmg = (KsMessage) Httptools.requestCoreJson("operate_viscard_detail",params, OcVisitorCardForm.class);
					}else{
						kmg = (KsMessage) Httptools.requestCore("oc_viscard_detail",params, OcVisitorCardForm.class);
					}
					if(kmg.getCode() != 8) throw new ServerException(kmg.getCode());
					if(recordWindow == null || recordWindow.isDisposed()) return ;
					visitorCard = (OcVisitorCardForm) kmg.getBean();
					recordWindow.setLoading(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 访客名片查询出错！",e);
					recordWindow.setLoading(false);
				}
			}
		});
		return visitorCard;
	}

	/**
	 * 加载留言过滤器设置
	 *
	 * @param filterWindow
	 */
	public void loadFilterConfig(final FilterLeaveWord filterWindow){
		// A null window ends the call, since the window is needed to show the loaded filters and
		// any error.
		if(filterWindow == null) return ;
		Job job = new Job("init"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("id", "asc");
					KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_queryFilterCfg2",params);
					if(kmg.getCode() != 8 ){
						throw new ServerException(kmg.getCode());
					}
					// The reply is a map that holds both filter sets under oldFilterCfg and
					// newFilterCfg. A null map leaves the stored filters and the window unchanged.
					final Map<String,Object> results  = (Map<String,Object>)kmg.getBean();
					if(results != null){
						final List<CcLeavewordFilterForm> oldFilters = (List<CcLeavewordFilterForm>)results.get("oldFilterCfg");
						final List<CcLeavewordFilter2Form> newFilters = (List<CcLeavewordFilter2Form>)results.get("newFilterCfg");
						// keepFilters stores both sets before the window shows them, so exports
						// use the loaded filters even if the window has since closed.
						keepFilters(oldFilters, newFilters);
						Display.getDefault().asyncExec(new Runnable(){
					    	  public void run(){
					    		if(filterWindow != null && !filterWindow.isDisposed()){
					    			filterWindow.loadFilters(oldFilters, newFilters);
					    		}
					    	  }
					      });
					}
				}catch (Throwable e) {
					PrintInfoUtil.print("设置留言过滤",e);
					KSPromptDialog.showException(filterWindow.getShell(), e,true);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 保存留言过滤配置
	 *
	 * @param oldFilters
	 * @param newFilters
	 * @param command
	 */
	public void saveFilterConfig(final List<CcLeavewordFilterForm> oldFilters,final List<CcLeavewordFilter2Form> newFilters,final KsCommCommand command) {
		Job job = new Job("saveFilterLeave"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String,Object> params = new HashMap<String,Object>();
					//转成json
					JSONArray oldArray = JSONArray.fromObject(oldFilters);
					JSONArray newArray = JSONArray.fromObject(newFilters);
					params.put("oldFilterCfg", oldArray.toString());
					params.put("newFilterCfg", newArray.toString());
					Map<String,Object> jsonDatas = new HashMap<String,Object>();
					jsonDatas.put("jsonData", params);
					KsMessage kmg = (KsMessage) Httptools.requestCore("oc_lw_saveFilterCfg2",jsonDatas);
					if(kmg.getCode() != 8 ){
						throw new ServerException(kmg.getCode());
					}
					// The stored copy is updated only after the server accepts the save, so a
					// failed save leaves the previous filters in place for exports.
					keepFilters(oldFilters, newFilters);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The list refresh and the callback run on the UI thread. On failure
							// only command.doException is called, and it runs on the Job's thread.
							refreshLeaveWords();
							command.doCallback(null);
						}
					});
				}catch (Throwable e) {
					PrintInfoUtil.print("保存留言过滤",e);
					command.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Keeps the filters that the export applies: the keywords, and the visitor ids (field 1) and
	 * IPs (field 0), one per line.
	 */
	private void keepFilters(List<CcLeavewordFilterForm> oldFilters, List<CcLeavewordFilter2Form> newFilters){
		// The old-style filters are kept as given, and the list map is rebuilt from scratch on
		// each call, so fields missing from newFilters are dropped.
		filterForms = oldFilters;
		Map<Integer,List<String>> lists = new HashMap<Integer,List<String>>();
		if(newFilters != null){
			for(CcLeavewordFilter2Form f : newFilters){
				lists.put(f.getFilterField(), Arrays.asList(KSUtil.getString(f.getFilterContent()).trim().split("\\s*[\r\n]+\\s*")));
			}
		}
		filterLists = lists;
	}

	/**
	 * 导出留言过滤
	 * <p>
	 * filterType：0-无过滤，1-未被过滤的留言，2-被过滤的留言
	 * @param leaveWords 留言
	 * @param filterType 0-无过滤 1-未被过滤的留言 2-被过滤的留言
	 * @return 
	 */
	private List<OcLeavewordForm> filterLeaveWords(List<OcLeavewordForm> leaveWords,Integer filterType){
		List<OcLeavewordForm> unfilterWords = new ArrayList<OcLeavewordForm>();
		// Filtering happens only for a non-zero filterType with old-style filters loaded.
		// Otherwise every message is copied into a new list and returned.
		if(filterType != 0 && filterForms != null){
			List<OcLeavewordForm> filterWords = new ArrayList<OcLeavewordForm>();
			if(filterForms != null && leaveWords != null){
				for(OcLeavewordForm leaveWord : leaveWords){
					boolean noUnfilter  = false;
					// Keyword filters are tried in order, and the loop stops at the first match.
					// Within one filter, the phone, email, topic and content checks run in that
					// order, each only when its enable flag is set and the field is non-empty.
					for(CcLeavewordFilterForm filterForm : filterForms){
						String keyword = filterForm.getKeyword();
						if(KSUtil.isNotEmpty(leaveWord.getPhone()) && KSUtil.getBoolean(filterForm.getEnablePhone()) && KSUtil.getString(leaveWord.getPhone()).contains(keyword)){
							filterWords .add(leaveWord);
							noUnfilter = true;
						}else if(KSUtil.isNotEmpty(leaveWord.getEmail()) && KSUtil.getBoolean(filterForm.getEnableEmail()) && KSUtil.getString(leaveWord.getEmail()).contains(keyword)){
							filterWords .add(leaveWord);
							noUnfilter = true;
						}else if(KSUtil.isNotEmpty(leaveWord.getLeaveTopic()) && KSUtil.getBoolean(filterForm.getEnableLeaveTopic()) && KSUtil.getString(leaveWord.getLeaveTopic()).contains(keyword)){
							filterWords .add(leaveWord);
							noUnfilter = true;
						}else if(KSUtil.isNotEmpty(leaveWord.getLeaveContent()) && KSUtil.getBoolean(filterForm.getEnableLeaveContent()) && KSUtil.getString(leaveWord.getLeaveContent()).contains(keyword)){
							filterWords .add(leaveWord);
							noUnfilter = true;
						}
						if(noUnfilter) break;
					}
					String visitorId = leaveWord.getVisitorId();
					List<String> visitors;
					// A visitor id found in list 1 puts the message in the filtered set and skips
					// the IP check. Otherwise each pattern in list 0 is tested with
					// StringUtils.ipStarMatch.
					if(KSUtil.isNotEmpty(visitorId) && filterLists != null && (visitors = filterLists.get(1)) != null && visitors.contains(visitorId)) {
						filterWords .add(leaveWord);
					}else{
						if(KSUtil.isNotEmpty(leaveWord.getSourceIp()) && filterLists != null){
							List<String> ips = filterLists.get(0);
							if(ips != null){
								for(String temp : ips){
									if(StringUtils.ipStarMatch(temp,leaveWord.getSourceIp())){
										filterWords .add(leaveWord);
										noUnfilter = true;
									}
								}
							}
						}
						// A message joins the unfiltered set only when neither a keyword, its
						// visitor id nor any IP pattern matched. For example, with keyword "spam"
						// enabled for content, "spam offer" is left out here.
						if(!noUnfilter) unfilterWords .add(leaveWord);
					}
				}
			}
			// Type 1 returns the unfiltered set and type 2 the filtered set. Any other non-zero
			// value falls back to the unfiltered set.
			if(filterType == 1){
				return unfilterWords;
			}else if(filterType == 2){
				return filterWords;
			}
			return unfilterWords;
		}else{
			unfilterWords.addAll(leaveWords);
		}
		return unfilterWords;
	}
	
	
	/**
	 * Setting this to true makes the next loadLeaveWords fetch the site column config again and
	 * rebuild the columns.
	 */
	public void setNeedLoadSiteCfg(boolean needLoadSiteCfg) {
		this.needLoadSiteCfg = needLoadSiteCfg;
	}
	
	/**发送留言导出的log
	 * @param queryForm
	 * @param size
	 * @param leaveTip
	 */
	private void logExport(OcVisitorLeavewordAdvQueryForm queryForm,Integer size,String leaveTip){
		// Any failure while building or sending the log is only printed, so the export itself
		// never fails because of logging.
		try{
			StringBuffer msg = new StringBuffer();
			String beginTime = queryForm.getBeginTime();
			String endTime = queryForm.getEndTime();
			Integer siteId = queryForm.getSiteId();
			// When no site is found, the name shown is Messages.base_all. The id in parentheses is
			// added only when the form has a siteId.
			McCompanySiteInfoForm site = memoryService.getCompanySite(siteId);
			String siteName = Messages.base_all;
			if(site != null){
				siteName = site.getSiteName();
			}
			msg.append("导出了[站点：")
			   .append(siteName);
			if(siteId != null){
				msg.append("(").append(siteId).append(")");
			}
			 msg.append(" ，留言类型：")
			    .append(leaveTip);
			msg.append(",时间：").append(beginTime)
			    .append("至")
			    .append(endTime)
				.append("] 的共")
				.append(size);
			msg.append("条访客留言");
			// The text is handed to saveVisitorOperLog together with the fixed type value 33.
			saveVisitorOperLog(Integer.valueOf(33),msg.toString());
		}catch (Throwable e) {
			PrintInfoUtil.print("发送留言导出日志",e);
		}
	}

	/**
	 * The returned window may be null or already disposed, so callers check it before use.
	 */
	public VisitorLeaveWordRecord getRecordWindow() {
		return recordWindow;
	}
	
}
