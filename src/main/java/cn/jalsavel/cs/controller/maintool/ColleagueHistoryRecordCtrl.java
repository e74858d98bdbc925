/*
 * Drives the colleague history window. It fills the tree from in-memory records, pages, exports
 * and deletes colleague dialog records in the database, and opens the bulk-message, bulk-email and
 * SMS dialogs. Slow work runs in Eclipse Jobs on a background thread, and widget updates are
 * posted back with asyncExec. Each job is scheduled only while its shell or dialog is open, and
 * results are re-checked against that before they are shown. Paging and export share one rendering
 * scheme: records are grouped by send date into divs, each with a date header, and each day's
 * entries are written in reverse list order.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.maintool.ColleagueDialogListBulk;
import cn.jalsavel.cs.maintool.ColleagueHistoryRecordShell;
import cn.jalsavel.cs.maintool.note.NoteMassDialog;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 同事历史对话 Controller
 */
public class ColleagueHistoryRecordCtrl extends BaseCtrl {
	
	/**
	 * Only the one-argument constructor sets this. With the no-argument constructor, the find,
	 * export and delete methods schedule nothing.
	 */
	private ColleagueHistoryRecordShell shell;
	
	/**
	 * Created lazily by openBulkList or openBulkListMode and reused until its frame is disposed.
	 * sendBulkEmails sets it back to null after opening the mail window.
	 */
	private ColleagueDialogListBulk bulkDialog;
	
	/**
	 * Created lazily by openNoteDialog and reused until its frame is disposed.
	 */
	private NoteMassDialog noteDialog;
	
	/**
	 * @param shell
	 */
	public ColleagueHistoryRecordCtrl(ColleagueHistoryRecordShell shell){
		this.shell = shell;
	}
	public ColleagueHistoryRecordCtrl(){
	}
	
	/**
	 * 打开窗口时选中的同事（为空时不选中），并加载同事列表
	 * @param recordType 同事的客服ID
	 */
	public void setRecordType(Integer recordType){
		// Passes the value straight through to refreshRecordView, where it becomes the page
		// argument of fillTree.
		refreshRecordView(recordType);
	}
	
	/** 
	 * 加载内存里面的对话记录信息 
	 * @param page 
	 */
	public void refreshRecordView(final Integer page){
		//历史记录信息
		final List records = memoryService.getCurrentRecords();
		//显示勾选的记录
		final List selectedIds = memoryService.getSelectedIds();
		// Both lists are read on the calling thread before the post. The tree is filled on the UI
		// thread because SWT widgets may only be touched there, and errors from fillTree are
		// logged, not rethrown.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try{
					shell.fillTree(page, records, selectedIds);
				}catch (Exception e) { 
					PrintInfoUtil.print("初始化同事历史对话记录数据出错！", e);
				}
			}
		});
	}
	
	/**
	 * 查找对话记录
	 * 
	 * @param Shell parentShell 
	 * @param Integer contactId
	 * @param int curPage 当前页
	 * @param int pageSize 一页大小
	 * @param String keyword 关键字
	 * @param String startDate 开始时间
	 * @param String endDate 结束时间
	 * 
	 * @returns void
	 */
	public void findRecords(final Shell parentShell, final Integer contactId, final int curPage, final int pageSize, final String keyword, final String startDate, final String endDate) {
		// Runs on a background job so the database query stays off the UI thread.
		Job job = new Job("doFind") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					shell.setProgressVisible(true);
					//当前咨询客户ID
					Integer baseCustomerId = memoryService.getCurrentCustomer().getBaseCustomerId();
					//历史记录信息
					QueryResult qr = dbService.queryColleagueHistoryPage(baseCustomerId,contactId,pageSize, curPage, keyword, startDate, endDate);
					List<OcColleagueDialogRecordForm> list = new ArrayList<OcColleagueDialogRecordForm>();
					// A null query result leaves an empty list and a total of zero.
					Integer totalrecord = 0;
					if(qr != null){
						list = qr.getResultlist();
						totalrecord = qr.getTotalrecord();
					}
					OcColleagueDialogRecordForm tmpRecord = null;
					String preDate = null;
					// Buffers the rendered entries of the current day until the date changes, when
					// they are appended in reverse order.
					List preDiv = new ArrayList();
					//记录所有显示提示话的字符串
					StringBuffer historyMsgs = new StringBuffer();
					final Integer _totalrecord = totalrecord;
					PrintInfoUtil.print("----qr:"+qr+"  ");
					// When a result exists, the page number and size come from it; otherwise the
					// caller's arguments are echoed.
					final Integer _curPage = qr != null ? qr.getCurPage() : Integer.valueOf(curPage);
					final Integer _pageSize = qr != null ? qr.getPageSize() : Integer.valueOf(pageSize);
					
					
					if(list != null){
						for (OcColleagueDialogRecordForm temp : list) {
							// Records are grouped by comparing yyyy-MM-dd strings, so all records
							// on one calendar day share a group. The send time must be non-null
							// for format to succeed.
							String date = new SimpleDateFormat("yyyy-MM-dd").format(temp.getSendTime());
							// A new date closes out the previous day: its buffered entries are
							// flushed newest-first, its div is closed and a spaced div opens. The
							// first date just opens a div. Example: records a and b on day 1 and c
							// on day 2 yield header1, b, a, then header2, c.
							if (!date.equals(preDate)) {
								historyMsgs.append("");
								if(preDate != null){
									for (int idx = preDiv.size(); idx > 0; idx--) {
										if (idx != 0) {
											historyMsgs.append((String) preDiv.get(idx - 1));
										}
									}
									preDiv.clear();
									historyMsgs.append("</div><div style=\"margin-top:20px;\">");
								}else{
									historyMsgs.append("<div>");
								}
								historyMsgs.append("");
								historyMsgs.append("<div style=\"color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 5px 0px\">");
								historyMsgs.append(Messages.base_date+"：");
								historyMsgs.append(date);
								historyMsgs.append("</div>");
							}
							// Records whose sender is the current customer's base ID use style 2,
							// and all others use style 1.
							if (temp.getSenderId().equals(baseCustomerId)) { 
								preDiv.add(HtmlUtil.parseHtmlMessage2Div(temp, 2));
							} else { 
								preDiv.add(HtmlUtil.parseHtmlMessage2Div(temp, 1));
							}
							preDate = date;
						}
						// Flushes the last day's buffered entries, since no date change triggers
						// that.
						for (int idx = preDiv.size(); idx > 0; idx--) {
							if (idx != 0) {
								historyMsgs.append((String) preDiv.get(idx - 1));
							}
						}
						preDiv.clear();
					}
					// The shell may close while the query runs, so it is checked here and again
					// inside the posted runnable before results are shown.
					if(shell != null && !shell.isClosed()) {
						parentShell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								if(shell != null && !shell.isClosed()){
									shell.showPagingInfo(historyMsgs.toString(), _curPage, _pageSize, _totalrecord);
								}
							}
						});
						// Progress is hidden from the job thread right after posting, so it can
						// turn off before the paging info appears.
						shell.setProgressVisible(false);
					}
				}catch (Throwable e) { 
					PrintInfoUtil.print("同事对话记录-查找", e);
					if(shell != null && !shell.isClosed()) {
						shell.setProgressVisible(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// Nothing is scheduled when there is no open shell to report to.
		if(shell != null && !shell.isClosed()) {
			job.schedule();
		}
	}
	
	public void onListChanged(Shell shell,List<String> items){
		
	}
	
	public void onPageChanged(Shell shell,Integer pageno){
		
		
	}
	
	/**
	 * 导出
	 * 
	 * @param Shell parentShell 
	 * @param Integer contactId
	 * @param String filePath
	 * 
	 * @returns void
	 */
	public void exportRecords(final Shell parentShell, final Integer contactId, final String filePath) {
		// Writes every record for the contact to filePath as a standalone UTF-8 HTML page. The
		// query is called with empty start and end date strings.
		Job job = new Job("exportHtml") {
			protected IStatus run(IProgressMonitor monitor) {
				FileOutputStream fos = null;
				try{
					shell.setProgressVisible(true);
					List<OcColleagueDialogRecordForm> list = dbService.queryColleagueHistoryAll(contactId,"", "");
					
					//当前咨询客户ID
					Integer baseCustomerId = memoryService.getCurrentCustomer().getBaseCustomerId();
					
					// The file is created only if the shell is still open after the query.
					if(shell != null && !shell.isClosed()) {
						//本日的聊天记录
						List preDiv = new ArrayList();
						//记录所有显示提示话的字符串
						StringBuffer historyMsgs = new StringBuffer();
						//页面头部
						StringBuffer html = new StringBuffer();
						
						OcColleagueDialogRecordForm tmpRecord = null;
						String preDate = null;
						
						//写头信息
						html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
						.append("<HTML>")
						.append("<HEAD>")
						.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ")
						;
						html.append("<style type=text/css>")
						.append("body{font-family:微软雅黑;margin:0; OVERFLOW-Y: auto; font-size:12px} p{margin:0}a:link,a:visited{color:#09F;}")
						.append(".answer{padding-left:15px;}")
						//问题相关答案 list相关的css .ansTitle
						.append(".answer ul{margin:0px;padding-left:25px;list-style: decimal;}")
						.append(".answer ul li{line-height: 150%;}")
						.append(".answer ul li .ansTitle{}")
						.append(".answer ul li a:link,.answer ul li a:visited{text-decoration:none;color:blue;}")
						.append(".answer ul li font{line-height:100%;}")
						;
						// The colors for visitor, customer and other classes come from the font
						// color settings currently held in memory.
						McChatWinFontColorForm fontColorForm = memoryService.getFontColorForm();
						//访客显示信息
						html.append(".visName{color:").append(fontColorForm.getVisitorName()).append(";font-weight:bold;}")
						.append(".visMsg{color:").append(fontColorForm.getVisitorMsg()).append(";}")
						.append(".custName{color:").append(fontColorForm.getCustomerName()).append(";font-weight:bold;}")
						.append(".custMsg{color:").append(fontColorForm.getCustomerMsg()).append(";}")
						.append(".otherMsg{color:").append(fontColorForm.getOther()).append(";font-size:13px;}")
						.append(".msg_out{margin:7px 5px 0px 5px;font-size:14px;}")
						.append(".msg_out .time{color:#999;}")
						.append(".msg_out .msg{padding-left:15px;}")
						.append(".track{padding:5px 3px 0px 3px;font-size:12px;line-height:190%; border-bottom:1px dashed #999;}")
						.append(".msg_out .msg_c{padding-left:15px;display:inline-block;}")
						;
						html.append("</style>")
						.append("</HEAD>")
						.append("<BODY>")
						;
						// Opening the stream truncates any existing file at filePath. The head and
						// styles are written before any record.
						fos = new FileOutputStream(filePath);
						fos.write(html.toString().getBytes("utf-8"));
						int i = 0 ;
						//历史记录信息
						if(list != null){
							StringBuffer strfuff = new StringBuffer();
							for (OcColleagueDialogRecordForm temp : list) {
								// Uses the same date grouping, reverse-order flush and sender
								// styling as findRecords.
								String date = new SimpleDateFormat("yyyy-MM-dd").format(temp.getSendTime());
								if (!date.equals(preDate)) {
									strfuff.append("");
									if(preDate != null){
										for (int idx = preDiv.size(); idx > 0; idx--) {
											if (idx != 0) {
												strfuff.append((String) preDiv.get(idx - 1));
											}
										}
										preDiv.clear();
										strfuff.append("</div><div style=\"margin-top:20px;\">");
									}else{
										strfuff.append("<div>");
									}
									strfuff.append("");
									strfuff.append("<div style=\"color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 5px 0px\">");
									strfuff.append(Messages.base_date+"：");
									strfuff.append(date);
									strfuff.append("</div>");
								}
								if (temp.getSenderId().equals(baseCustomerId)) { 
									preDiv.add(HtmlUtil.parseHtmlMessage2Div(temp, 2));
								} else { 
									preDiv.add(HtmlUtil.parseHtmlMessage2Div(temp, 1));
								}
								preDate = date;
								// Writes the buffer when i is 0, 1000, 2000 and so on, that is,
								// right after the first record and after every thousandth one.
								// This keeps strfuff from growing with the whole history.
								if(i%1000 == 0){
									fos.write(strfuff.toString().getBytes("utf-8"));
									strfuff = new StringBuffer();
								}
								i ++;
							}
							// The last day's entries go into historyMsgs instead of strfuff. They
							// are written after the final strfuff flush, together with the closing
							// body and html tags.
							for (int idx = preDiv.size(); idx > 0; idx--) {
								if (idx != 0) {
									historyMsgs.append((String) preDiv.get(idx - 1));
								}
							}
							fos.write(strfuff.toString().getBytes("utf-8"));
						}
						// When the list is null, only these closing tags follow the head.
						historyMsgs.append("</BODY></HTML>");
						fos.write(historyMsgs.toString().getBytes("utf-8"));
						preDiv.clear();
						// On success the stream is closed here, and on failure the catch block
						// closes it.
						fos.close();
						if(shell != null && !shell.isClosed()) {
							shell.setProgressVisible(false);
							KSPromptDialog.showPromptDefault(parentShell, Messages.base_export_htmlok);
						}
					}
				}catch (Throwable e) { 
					// Errors are only logged, with no prompt, and a partly written file stays on
					// disk.
					PrintInfoUtil.print("同事对话记录-导出", e);
					if(fos != null){
						try{
							fos.close();
						}catch (Exception ex) {
							PrintInfoUtil.print("同事对话记录-导出", ex);
						}
					}
					if(shell != null && !shell.isClosed()) {
						shell.setProgressVisible(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		if(shell != null && !shell.isClosed()) {
			job.schedule();
		}
	}
	
	/**
	 * 删除记录
	 * @param Shell parentShell 
	 * @param List<Integer> ids
	 */
	public void deleteRecords(final Shell parentShell, final List<Integer> ids) {
		Job job = new Job("doDel") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					shell.setProgressVisible(true);
					// Deletes one ID at a time. If a call throws, later IDs are not deleted and
					// the view is not reset.
					for (final Integer id : ids){
						dbService.deleteColleagueRecords(id);
					}
					if(shell != null && !shell.isClosed()) {//初始化记录
						parentShell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								if(shell != null && !shell.isClosed()){
									// Clears the view to an empty first page instead of querying
									// again.
									shell.showPagingInfo(null, 1, 1, 0);
								}
							}
						});
						shell.setProgressVisible(false);
					}
				}catch (Throwable e) { 
					PrintInfoUtil.print("同事对话记录-删除", e);
					if(shell != null && !shell.isClosed()) {
						shell.setProgressVisible(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		if(shell != null && !shell.isClosed()) {
			job.schedule();
		}
	}
	
	/** 
	 * 打开群发窗口 
	 */
	public void openBulkList(Integer type){
		// Reuses an open dialog and builds a new one only when none exists or the old frame is
		// disposed, so a different type passed on reuse has no effect.
		if(bulkDialog == null || bulkDialog.isFrameDisposed()){
			bulkDialog = new ColleagueDialogListBulk(MainCtrl.getInstance().getMainShell(),this,type,false);
		}
		bulkDialog.open();
	}
	
	/** 
	 * 打开群发模式的窗口 用模式窗口的方式
	 */
	public void openBulkListMode(Integer type){
		if(bulkDialog == null || bulkDialog.isFrameDisposed()){
			// Same reuse rule as openBulkList, but the last constructor argument is true here.
			bulkDialog = new ColleagueDialogListBulk(MainCtrl.getInstance().getMainShell(),this,type,true);
		}
		bulkDialog.open();
	}
	
	/** 
	 * 刷新群发窗口
	 */
	public void refreshBulkList(){
		// bulkDialog must already exist, because this method never creates it. The in-memory
		// records fill the departments and the selected IDs fill the customers.
		List talks = memoryService.getCurrentRecords();
		List colleagues = memoryService.getSelectedIds();
		bulkDialog.fillDepartments(talks);
		bulkDialog.fillCustomers(colleagues);
	}
	
	/** 
	 * 群发 同事消息
	 * @param content 要群发的消息
	 * @param agentIds 要发送的同事
	 */
	public void sendBulkMessages(final String content,final List<Integer> agentIds){
		Job job = new Job("bulkSendMessages"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Sends from the job thread. The input is cleared on the UI thread only if the
					// send and the prompt return without error.
					MainCtrl.getInstance().getMessageCtrl().sendMessageToColleague(content, agentIds);
					KSPromptDialog.showPromptDefault(bulkDialog.getFrameShell(), Messages.ok_send);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							bulkDialog.clearContent();
						}		
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("群发同事消息错误", e);
				}
				return Status.OK_STATUS;
			}				
		};
		// The job runs only while the bulk dialog is open.
		if(bulkDialog != null && !bulkDialog.isFrameDisposed()){
			job.schedule();
		}
	}
	
	/** 
	 * 群发邮件
	 * @param customerIds 要发送的客户
	 */
	public void sendBulkEmails(final List<Integer> customerIds){
		Job job = new Job("bulkSendEmails"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List emails = new ArrayList();
					BaseCustInfoForm cform = null;
					// Customers missing from memory are skipped. A PcCustomerInfo contributes its
					// email and a McCustInfoForm its user name, while empty values and other form
					// types add nothing.
					for (final Integer customerId : customerIds) {
						cform = memoryService.getCustomerInfo(customerId);
						if(cform == null){
							continue;
						}
						if(cform instanceof PcCustomerInfo){
							String email = ((PcCustomerInfo)cform).getEmail();
							if(KSUtil.isNotEmpty(email)){
								emails.add(email);
							}
						}else if(cform instanceof McCustInfoForm){
							String email = ((McCustInfoForm)cform).getUserName();
							if(KSUtil.isNotEmpty(email)){
								emails.add(email);
							}
						}
					}
					final Map para = new HashMap();
					// All addresses are passed as one receivers string built by list2String. With
					// no matches, the list given to it is empty.
					para.put("receivers", KSUtil.list2String(emails));
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Opens the mail window on the UI thread, then closes and drops the
							// bulk dialog so the next open builds a new one.
							MainCtrl.getInstance().getEmailCtrl().openSendmailReply(2, para);
							bulkDialog.close();
							bulkDialog = null;
						}		
					});
					
				} catch (Throwable e) {
					PrintInfoUtil.print("群发邮件错误", e);
				}
				return Status.OK_STATUS;
			}				
		};
		if(bulkDialog != null && !bulkDialog.isFrameDisposed()){
			job.schedule();
		}
	}
	
	/** 
	 * 打开群发短信窗口
	 */
	public void openNoteDialog(Shell parentShell,BaseCustInfoForm custForm){
		if(noteDialog == null || noteDialog.isFrameDisposed()){
			// custForm is used only when a new dialog is built. Reopening an existing dialog keeps
			// the form it was created with.
			noteDialog = new NoteMassDialog(parentShell,this,custForm);
		}
		noteDialog.open();
	}
	
}
