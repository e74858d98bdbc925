/*
 * Drives a VIP member management view: it reads the view's query form, calls named remote services
 * through Httptools inside Eclipse background Jobs, and hands results back to the view on the SWT
 * UI thread through Display.asyncExec. Most public methods share one pattern: return early when
 * the view is null or disposed, switch the view's loading state on, schedule a Job whose run
 * method sends the request and throws ServerException for any reply code other than 8, then post
 * the view update. Saving and deleting end by calling loadMembers on the UI thread, so the table
 * is reloaded with the current filter. Exporting writes either an HTML table built here or an
 * Excel workbook built by LeadInOrOut.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.excel.LeadInOrOut;
import cn.jalsavel.cs.excel.XmlDataVo;
import cn.jalsavel.cs.maintool.VIPMemberManage;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcMemberForm;
import cn.jalsavel.web.form.onlinecs.OcMemberRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcMemberQueryForm;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class VIPMemberManageCtrl extends BaseCtrl{
	
	/**
	 * The view this controller reads from and updates. Jobs run after the calling method has
	 * returned, so they recheck isDisposed before touching it.
	 */
	private VIPMemberManage memberManage;
	public VIPMemberManageCtrl(VIPMemberManage vipMember){
		this.memberManage = vipMember;
	}
	/**
	 * Reloads the member table with the view's current filter. saveMember and deleteMembers also
	 * call it after a successful change.
	 */
	public void loadMembers(){
		if(memberManage == null || memberManage.isDisposed())
			return;
		// Read on the calling thread before the Job starts, then captured as final so the Job sees
		// the filter as it was when the load was requested.
		final OcMemberQueryForm queryForm = memberManage.getQueryForm();
		
		PrintInfoUtil.print("查询访客留言信息：");
		PrintInfoUtil.readBeanProperties(queryForm);

		memberManage.setLoading(true);
		Job job = new Job("leaveInit"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// BeanMap exposes the form's properties as name/value pairs, and copying them
					// into a HashMap gives requestCore a plain map of request parameters.
					BeanMap param = new BeanMap(queryForm);
					Map<String, Object> map = new HashMap<String, Object>();
					map.putAll(param);
					KsMessage message = (KsMessage)Httptools.requestCore("member_query", map);
					// Any reply code other than 8 becomes a ServerException, so the catch block
					// below logs it, shows the error and clears the loading state.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					memberManage.setLoading(false);
					final QueryResult result = (QueryResult)message.getBean();
					// fillTable works on widgets, so it is posted to the UI thread. asyncExec
					// returns at once and lets the Job finish.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							memberManage.fillTable(result);
						}
					});
				} catch (Throwable t) {
					PrintInfoUtil.print("会员管理 -- 初始化数据" , t);
					KSPromptDialog.showError(memberManage.getShell(), t, true);
					memberManage.setLoading(false);
				}
				// The Job reports OK even after a failure, because errors are shown through the
				// dialog rather than through the Job status.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Sends the edited member to member_update. The success prompt and the reload happen only if
	 * the view is still open.
	 */
	public void saveMember(final Shell shell, final OcMemberForm memberForm) {
		Job job = new Job("leaveInit"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BeanMap param = new BeanMap(memberForm);
					Map<String, Object> map = new HashMap<String, Object>();
					map.putAll(param);
					KsMessage message = (KsMessage)Httptools.requestCore("member_update", map);
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					if(memberManage != null && !memberManage.isDisposed()) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								loadMembers();
							}
						});
						KSPromptDialog.showSaveSuccess(shell, true);
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("会员管理 -- 保存会员信息" , t);
					KSPromptDialog.showError(memberManage.getShell(), t, true);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Shows the member's dialog history, read through dbService for the member's last record id,
	 * visitor id and member name, as HTML in the view.
	 */
	public void showHistoryRecords(Shell shell, final OcMemberForm memberForm){
		if(memberManage == null)
			return;
		
		final Long lastRecId = memberForm.getLastRecId(); 
		memberManage.setLoading(true);
		
		Job job = new Job("queryHistoryDialogRecord"){
			protected IStatus run(IProgressMonitor monitor){
				try {
					PrintInfoUtil.print("------vhShell--------: " + memberManage + "  : " + memberManage.isDisposed());
					
					// The privilege check decides whether the history query may include records
					// handled by other service agents.
					boolean isQueryOthercsRecord = memoryService.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());
					
					String talkSn = memberForm.getVisitorId();
					String visitorName = memberForm.getMbName();
					
					// The query result has three cases: null means no permission to view, empty
					// means no records, and anything else is rendered by HtmlUtil.
					final List form = dbService.queryDialogHistory(isQueryOthercsRecord, getCurrentCustomer().getBaseCustomerId(), lastRecId, talkSn, visitorName, null, null);
					
					if(memberManage != null && !memberManage.isDisposed()){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									String html = null;
									if(form == null){
										PrintInfoUtil.print("访客历史 - 对话记录查询  没权限查看！");
										html = "<div style=\"margin:4px;\">" + Messages.base_othercsrecord + "</div>";
									}else if(form.size() == 0){//无本地历史记录，则显示无记录
										html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
									}else{
										PrintInfoUtil.print("访客历史 - 对话记录查询  forms:" + form.size());
										html = HtmlUtil.parseVisitorHistoryRecord2Html(form, null);
									}
									if(memberManage != null && !memberManage.isDisposed()){
										// The record id is sent as a string, so a null lastRecId
										// becomes the text "null".
										memberManage.showDialogRecord(html, lastRecId + "");
									}
								} catch (Exception e1) {
									PrintInfoUtil.print("vipMember - 对话记录查询", new ClientException(9600, e1));
								}
							}
						});
						memberManage.setLoading(false);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("vipMember - 访客对话记录查询出错！", e);
					if(memberManage != null && !memberManage.isDisposed()){
						memberManage.setLoading(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * 查看访客名片
	 */
	@SuppressWarnings("unchecked")
	public void showVisitorCard(Shell shell, final OcMemberForm memberForm) {
		// Uses visitor info cached in memoryService when it exists and shows it right away on the
		// calling thread. Otherwise a Job fetches it from the server.
		if(memberManage == null)
			return;
		final Long recId = memberForm.getLastRecId();
		//获取最新的会话信息
		memberManage.setLoading(true);
		OcHdVisitorInfoForm bean = null;
		TdVisitorInfoForm tdVisitor = memoryService.getVisitorInfo(recId);
		if(tdVisitor == null){
			Job job = new Job("vhInfo"){
				protected IStatus run(IProgressMonitor monitor){
					try {
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("recId", recId);
						//当前时间，不传值会有时间差
						Date curTime = memberForm.getLastVistTime() != null ? memberForm.getLastVistTime() : new Date();
						paramMap.put("curTime", curTime );
						KsMessage message = null;
						// KS.isHttpResJson selects the JSON service his_visitorInfo_load, which is
						// given the result class; otherwise the cc_sv_query_visitorInfo service is
						// used.
						if (KS.isHttpResJson) {
							message = (KsMessage)Httptools.requestCoreJson("his_visitorInfo_load", paramMap, OcHdVisitorInfoForm.class);
						}else {
							message = (KsMessage)Httptools.requestCore("cc_sv_query_visitorInfo", paramMap);
						}
						if(message.getCode() != 8){
							throw new ServerException(message.getCode());
						}
						final OcHdVisitorInfoForm bean = (OcHdVisitorInfoForm)message.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// A returned bean without a recId counts as no data, and the view
								// gets null. Otherwise the visitor name is replaced by the
								// member's name.
								if(bean != null && bean.getRecId() != null){
									PrintInfoUtil.print("=====: " + memberForm.getMbName());
									bean.setVisitorName(KSUtil.getString(memberForm.getMbName()));
									memberManage.showVisitorInfo(bean);
								}else{
									memberManage.showVisitorInfo((OcHdVisitorInfoForm)null);
								}
								memberManage.setLoading(false);
							}
						});
					} catch (Throwable e) {
						PrintInfoUtil.print("访客名片---获取访客的历史信息记录", e);
						memberManage.setLoading(false);
						KSPromptDialog.showError(memberManage.getShell(), e);
					}
					return Status.OK_STATUS;
				}
			};
			if(memberManage != null && !memberManage.isDisposed()){
				job.schedule();
			}
			memberManage.setLoading(false);
			// Returns here so the cached-info code below runs only when memoryService had the
			// visitor.
			return;
		}else{
			bean = new OcHdVisitorInfoForm();
			try {
				// copyProperties copies same-named properties from the cached info. If it fails,
				// the error is only logged and the partly filled bean is still shown.
				BeanUtils.copyProperties(bean, tdVisitor);
				// Fills missing times in a chain: leaveTime becomes now, preVisitTime becomes
				// curEnterTime, and firstVisitTime becomes preVisitTime. For example, if only
				// curEnterTime is set, both preVisitTime and firstVisitTime end up equal to it.
				if (bean.getLeaveTime() == null) {
					bean.setLeaveTime(new Date());
				}
				if (bean.getPreVisitTime() == null) {
					bean.setPreVisitTime(bean.getCurEnterTime());
				}
				if (bean.getFirstVisitTime() == null) {
					bean.setFirstVisitTime(bean.getPreVisitTime());
				}
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		}
		memberManage.showVisitorInfo(bean);
		memberManage.setLoading(false);
	}
	
	/**
	 * Fetches the visitor card for the given visitor id on the online channel and shows it in the
	 * view. A null id or a closed view returns before the loading state is set.
	 */
	public void showVisitorHistory(String visitorId) {
		PrintInfoUtil.print("访客留言 - 获取访客的历史对话记录  visitorId:" + visitorId);
		if(visitorId == null) return;
		if(memberManage == null || memberManage.isDisposed())
			return;
		memberManage.setLoading(true);
		Job job = new Job("vhCard"){
			protected IStatus run(IProgressMonitor monitor){
				try {
					KsMessage message=null;

					Map<String, Object> paramMap = new HashMap<String, Object>();
					// visitorId is not declared final, so using it inside this anonymous class
					// needs Java 8 or later, where it is effectively final.
					paramMap.put("visitorId", visitorId);
					paramMap.put("channelType", "online");
					// KS.isNewLongurl selects the JSON service operate_viscard_detail; otherwise
					// the oc_viscard_detail service is used. Both are given OcVisitorCardForm as
					// the result class.
					if (KS.isNewLongurl) {
						message = (KsMessage)Httptools.requestCoreJson("operate_viscard_detail", paramMap, OcVisitorCardForm.class);
					}else{
						message = (KsMessage)Httptools.requestCore("oc_viscard_detail", paramMap, OcVisitorCardForm.class);
					}
					
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					if (memberManage != null
							&& !memberManage.isDisposed()) {
						final OcVisitorCardForm card = (OcVisitorCardForm)message.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (memberManage != null
										&& !memberManage.isDisposed()){
									memberManage.showVisitorCard(card);
								}
							}
						});
						memberManage.setLoading(false);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("访客历史记录-访客名片", e);
					if (memberManage != null
							&& !memberManage.isDisposed()){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (memberManage != null
										&& !memberManage.isDisposed()){
								}
							}
						});
						memberManage.setLoading(false);
						KSPromptDialog.showError(memberManage.getShell(), e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		if(memberManage != null && !memberManage.isDisposed()){
			job.schedule();
		}
	}
	/**
	 * Exports every member matching the current filter to filename. exportType 0 writes an HTML
	 * page, and any other value writes an Excel workbook.
	 */
	public void exportData(final String filename, final int exportType){
		if(memberManage == null || memberManage.isDisposed())
			return;
		
		memberManage.setLoading(true);
		final OcMemberQueryForm queryForm = memberManage.getQueryForm();
		
		Job job = new Job("exportData"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BeanMap param = new BeanMap(queryForm);
					// Runs the same member_query as loadMembers, but passes the BeanMap itself as
					// the parameter map.
					KsMessage message = (KsMessage)Httptools.requestCore("member_query", param);
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					QueryResult queryResult = (QueryResult)message.getBean();
					List<OcMemberForm> resultlist = queryResult.getResultlist();
					
					// The column titles are written in the same order as the cells of each row
					// below.
					List<String> labelList = new ArrayList<String>();//列表标题
					labelList.add(Messages.base_sn);
					labelList.add(Messages.vip_lastVistTime);
					labelList.add(Messages.vip_mbName);
					labelList.add(Messages.vip_mbInfo);
					
					// 0 为 HTML 导出，其余为 Excel
					if(exportType == 0){
						
						FileOutputStream fos = new FileOutputStream(filename);
						try {
						fos.write(buildHtmlHeader().toString().getBytes("utf-8"));
						
						StringBuffer sb = new StringBuffer();
						
						sb.append("<table class=\"stats\" width=\"100%\">");
						sb.append("<tr class=\"title\">");
						for(String title : labelList){
							sb.append("<td class=\"td1\">");
							sb.append(title);
							sb.append("</td>");
						}
						sb.append("</tr>");
						// i is both the serial number in the first column and the row stripe: even
						// rows get the shaded tr1 class.
						int i = 1;
						if(resultlist != null){
							for(OcMemberForm form : resultlist){
								if(i%2 == 0)
									sb.append("<tr class=\"tr1\">");
								else
									sb.append("<tr class=\"tr2\">");
								
								sb.append("<td class=\"td2\">").append(i).append("</td>")
									.append("<td class=\"td2\">").append(KSUtil.dateToTimestampString(form.getLastVistTime())).append("</td>")
									.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getMbName()))).append("</td>")
									.append("<td class=\"td2\">").append(KSUtil.getString(form.getMbInfo())).append("</td>");
								sb.append("</tr>");
								++i;
								
								// Writes buffered rows to the file in batches. Because i is
								// incremented first, the first write comes after row 999 (i
								// becomes 1000), and later writes come every 1000 rows.
								if(i % 1000 == 0) {
									fos.write(sb.toString().getBytes("utf-8"));
									sb = new StringBuffer();
								}
							}
						}
						// Writes the rows left after the last batch, then closes the BODY and HTML
						// tags that buildHtmlHeader left open.
						fos.write(sb.toString().getBytes("utf-8"));
						fos.write("</BODY></HTML>".toString().getBytes("utf-8"));
						} finally {
							// Closing in finally releases the file even when a write fails. The
							// exception still reaches the outer catch and is shown to the user.
							fos.close();
						}
						
						KSPromptDialog.showInfo(memberManage.getShell(), Messages.base_export_htmlok);
						
					}else { //默认Excel
						// Each XmlDataVo pairs a form property name with a column title and value
						// type, and the array order sets the column order in the sheet.
						XmlDataVo[] xmlDataVos = new XmlDataVo[] {
								new XmlDataVo("indexNo", Messages.base_sn, Integer.class),
								new XmlDataVo("lastVistTime", Messages.vip_lastVistTime, Date.class),
								new XmlDataVo("mbName", Messages.vip_mbName, String.class),
								new XmlDataVo("mbInfo", Messages.vip_mbInfo, String.class),
						};
						int i = 1;
						if(resultlist != null)
						for(OcMemberForm form : resultlist){
							// Changes the fetched forms in place, giving each a 1-based indexNo
							// for the serial column and replacing mbInfo with plain text from
							// HtmlUtil.Html2Text.
							form.setIndexNo(i);
							String base64Content = form.getMbInfo();
							form.setMbInfo(HtmlUtil.Html2Text(base64Content));
							++i;
						}
						
						LeadInOrOut leadInOrOut = new LeadInOrOut(OcMemberForm.class, xmlDataVos);
						HSSFWorkbook xssfWorkbook = leadInOrOut.exportRecords(Messages.leaveword_find, resultlist);
						FileOutputStream fos = new FileOutputStream(filename);
						try {
							xssfWorkbook.write(fos);
						} finally {
							fos.close();
						}
						if(memberManage != null && !memberManage.isDisposed()){
							memberManage.setLoading(false);
							KSPromptDialog.showInfo(memberManage.getShell(), Messages.base_export_excelok);
						}
					}
					if(memberManage != null && !memberManage.isDisposed()){
						memberManage.setLoading(false);
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("访客名片--设置 数据", t);
					memberManage.setLoading(false);
					KSPromptDialog.showError(memberManage.getShell(), t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Returns the start of the export page: the doctype, a UTF-8 meta tag and the CSS classes the
	 * rows use. It ends with BODY still open, so the caller must write the closing tags.
	 */
	private StringBuffer buildHtmlHeader() {
		StringBuffer str = new StringBuffer();
		
		str.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
		   .append("<HTML>")
		   .append("<HEAD>")
		   .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ").append(" <style type=\"text/css\">")
		   .append("table.stats {width: 480px;border-collapse:collapse;font-size:12px;}")//合并表格
		   .append("table.stats td {border: 1px #bedae8 solid}")
		   .append(".title{background-color:#B8E0FF;font-size:13px;font-weight:bolder;}")
		   .append(".td1{text-align:left;padding:3px}")
		   .append(".td2{padding-left:3px;}")
		   .append(".tr1{background-color:#daebf5;height:23px;}")
		   .append(".tr2{height:23px;}")
		   .append("</style>")
		   
		   .append("</HEAD><BODY>");
		
		return str;
	}
	/**
	 * Loads the member's order records from member_queryorder, sorted by id in descending order,
	 * and shows them as HTML in the view's history area.
	 */
	public void showOrderRecords(Shell shell, final OcMemberForm memberForm){
		if(memberManage == null)
			return;
		memberManage.setLoading(true);
		Job job=new Job("getOrderRecord"){

			@Override
			protected IStatus run(IProgressMonitor arg0) {
				Map<String, Object> paramMap=new HashMap<String, Object>();
				paramMap.put("mbId", memberForm.getMbId());
				paramMap.put("orderName", "id");
				paramMap.put("orderDesc", "DESC");
				try{
					KsMessage message=(KsMessage)Httptools.requestCore("member_queryorder", paramMap);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					// The reply bean is cast to a list of OcMemberRecordForm without any check, as
					// the unchecked-cast warning on showVisitorCard shows.
					final List<OcMemberRecordForm> records=(List<OcMemberRecordForm>)message.getBean();
					
					Display.getDefault().asyncExec(new Runnable(){

						@Override
						public void run() {
							try{
								String orderHtml=null;
								if(records==null||records.size()<1){//无记录则显示无记录
									orderHtml = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
								}else{
									orderHtml=buildRecordHtml(records, null);
								}
								
								if(memberManage != null && !memberManage.isDisposed()){
									memberManage.showHistory(orderHtml, memberForm.getLastRecId() + "");
								}
								
							}catch(Exception e){
								PrintInfoUtil.print("vipMember 2 - 对话记录查询", new ClientException(9600, e));
							}
						}
						
					});
					
					memberManage.setLoading(false);
					
				}catch(Exception e){
					
					PrintInfoUtil.print("vipMember 2 - 访客对话记录查询出错！", e);
					if(memberManage != null && !memberManage.isDisposed()){
						memberManage.setLoading(false);
					}
				}
				return Status.OK_STATUS;
			}
			
		};
		job.schedule();
	}
	/**
	 * Renders the records as clickable blocks: a bar that calls KS.viewRecord with the index (or
	 * the quoted tableName plus index), an anchor named by recId with the timestamp, then a
	 * content div with id hdRec_ plus the index (or tableName plus index).
	 */
	private String buildRecordHtml(List<OcMemberRecordForm> records
			, String tableName){
		if(records == null){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int i = 0;
		boolean isFirst=true;
		Long oldRecId=null;
		for(int j=0; j<records.size(); j++){
			OcMemberRecordForm form = records.get(j);
			Long recId = form.getRecId();
			// The branch depends on the previous record's recId. The first record opens a wrapper
			// div. The second record closes one div and opens a spaced div. Each later record
			// closes two divs before opening its own.
			if(oldRecId==null){
				sb.append("<div>");
			}else {
				if(isFirst){
					isFirst=false;
				}else {
					sb.append("</div>");
				}
				sb.append("</div>");
				sb.append("<div style=\"margin-top:20px;\">");
			}
			sb.append("");//添加一条记录，将其对应的HTML格式
			
			sb.append("<div class=\"recordBarAt\" ");
			sb.append("\tonClick=\"KS.viewRecord(");
			if(tableName == null) {
				sb.append(i);
			}
			else {
				sb.append("'").append(tableName).append(i).append("'");
			}
			sb.append(",this)\">");
			sb.append("<a name=\"").append(recId).append("\">");
			sb.append(Messages.base_date + '：');
			sb.append(KSUtil.dateToTimestampString(form.getReTime()));
			sb.append("</a>").append("</div>");
			
			sb.append("<div id=\"");//当前这条记录的对话记录
			if(tableName == null){
				sb.append("hdRec_");
			}
			else{
				sb.append(tableName);
			}
			sb.append(i)
			.append("\">");
			sb.append(buildRecordItemHtml(form));
			oldRecId=recId;
			i++;
		}
		return sb.toString();
	}
	/**
	 * Builds one record's body. The recent contact name is escaped, while reContent is appended as
	 * it is, so it is rendered as markup.
	 */
	private String buildRecordItemHtml(OcMemberRecordForm form){
		if(form == null){
			return "";
		}
		StringBuilder sbui = new StringBuilder();
		if(form.getRecentCs() != null){
			sbui.append("<div>最近联系人：").append(escapeHtml(form.getRecentCs())).append("</div>");
		}
		sbui.append("<div>").append(form.getReContent()).append("</div>");;
		return sbui.toString();
	}
	/**
	 * Escapes the five HTML-special characters. Null gives an empty string, and other objects go
	 * through String.valueOf. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value){
		if(value == null){
			return "";
		}
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for(int k = 0; k < s.length(); k++){
			char c = s.charAt(k);
			switch(c){
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * Deletes the members whose ids are listed in condition. A null or empty list returns before
	 * the loading state is set.
	 */
	public void deleteMembers(final List<Object> condition){
		if(memberManage == null || condition==null || condition.size()<1)
			return;
		
		memberManage.setLoading(true);
		
		Job job = new Job("removeVC"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The ids are sent to member_delete as one string, built by KSUtil.list2String
					// with a comma separator.
					String ids =KSUtil.list2String(condition, ",");
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ids", ids);
					KsMessage message = (KsMessage)Httptools.requestCore("member_delete", params);
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// After a successful delete, the reload runs on the UI thread through
					// loadMembers, which clears the loading state when it finishes.
					if(memberManage != null && !memberManage.isDisposed()) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								loadMembers();
							}
						});
					}
				
				} catch (Throwable t) {
					PrintInfoUtil.print("名片管理-删除名片", t);
					memberManage.setLoading(false);
					KSPromptDialog.showError(memberManage.getShell(), t);
				}
				return Status.OK_STATUS;
			}
		};
		if(memberManage != null && !memberManage.isDisposed()){
			job.schedule();
		}
	}
}
