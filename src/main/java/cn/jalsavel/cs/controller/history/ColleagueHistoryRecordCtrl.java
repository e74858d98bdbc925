/*
 * Finds, exports and deletes the chat history between the current customer-service user and one
 * colleague, and turns the record forms into HTML for the history window. Each of the three
 * actions runs its service calls in an Eclipse Job off the UI thread and marks the window busy
 * while it works. Results go back to the window through Display.asyncExec, which checks again that
 * the window is still open. findRecords and exportHtml share one grouping scheme: records are
 * split into date sections, each with a heading, and the entries in a section are written in
 * reverse of the service's order.
 */
package cn.jalsavel.cs.controller.history;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.maintool.ColleagueHistoryRecordShell;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 同事聊天记录Ctrl
 */
public class ColleagueHistoryRecordCtrl extends BaseCtrl{
	
	//同事聊天记录
	private ColleagueHistoryRecordShell shell;
	
	/**
	 * The history window is kept for the controller's whole life; every job tests it for null and
	 * for being closed before scheduling and before touching it again.
	 */
	public ColleagueHistoryRecordCtrl(ColleagueHistoryRecordShell shell){
		this.shell = shell;
	}

	/**
	 * Reads the two cached lists on the calling thread and passes them to the window on the UI
	 * thread, so the window builds its widgets where SWT allows it.
	 */
	public void initData(final Integer colleagueId) {
		final List recordList = dataCache.getRecordList();
		final List otherList = dataCache.getOtherList();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try{
					shell.initData(colleagueId, recordList, otherList);
				}catch(Exception e){
					// An exception from the window's setup is logged and swallowed, so the
					// asynchronous runnable never fails on the UI thread.
					PrintInfoUtil.printError("初始化同事历史对话记录数据出错！", e);
				}
			}
		});
	}
	

	/**
	 * 同事聊天记录-查找
	 * @param shell 父窗口
	 */
	public void findRecords(final Shell shell, final Integer colleagueId, final int maxSize, final int pageNO, final String keyWords, final String beginDate, final String endDate){
		// The Job runs the query and the HTML building in the background; the method returns at
		// once, and the page arrives later through showRecords.
		Job job = new Job("doFind") {
			protected IStatus run(IProgressMonitor monitor){
				try{
					ColleagueHistoryRecordCtrl.this.shell.setBusy(true);
					// The current customer's id serves both as the query owner and, further down,
					// to tell the user's own messages from the colleague's.
					Integer customerId = ColleagueHistoryRecordCtrl.this.dataCache.getCurrentCustomer().getCustomerId();
					//查找
					
					QueryResult qr = service.findColleagueRecords(customerId, colleagueId,maxSize,pageNO, keyWords, beginDate, endDate);
					List list = new ArrayList();
					Integer total = 0;
					// A null result leaves an empty list and a total of 0, so the window still
					// gets a blank page rather than nothing.
					if(qr !=null){
						list = qr.getResultlist();
						total = qr.getTotalrecord();
					}
					List tempList = null;	
					String preDate = null;
					List<String> listRecord = new ArrayList<String>();
					StringBuffer stringBuffer = new StringBuffer();
					final Integer fTotal = total;
					final StringBuffer fStringBuffer = stringBuffer;
					PrintInfoUtil.printInfo("----qr:"+qr+"  ");
					// Without a result the page number and size fall back to the caller's pageNO
					// and maxSize, so the pager keeps the requested position.
					final Integer fCurPage = qr != null ? qr.getCurPage() : Integer.valueOf(pageNO);
					final Integer fPageSize = qr != null ? qr.getPageSize() : Integer.valueOf(maxSize);
					if(list != null) {
						for (Object object : list) {
							OcColleagueDialogRecordForm form = (OcColleagueDialogRecordForm) object;
							// Only the yyyy-MM-dd part of the send time is used, so all messages
							// from one calendar day fall into the same section.
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
							String date1 = sdf1.format(form.getSendTime());//这里只取出日期
							// A new date closes the previous section: its buffered entries are
							// flushed in reverse, and then a bold dated heading opens the new one.
							// Example: A and B on day 1 and C on day 2 give "<div>", heading 1, B,
							// A, the closing and new div, heading 2, and C from the final flush.
							if (!date1.equals(preDate)){//如果和前一天不同
								stringBuffer.append("");//装载
								if(preDate != null) {
									for (int i = listRecord.size(); i > 0; i--) {
										if (i !=0) {
											stringBuffer.append(listRecord.get((i - 1)));//在上面记录的最后是最新的
										}
									}
									listRecord.clear();
									// Sections after the first are separated by a closing div and
									// a new div with a 20px top margin; the first date only opens
									// a plain div.
									stringBuffer.append("</div><div style=\"margin-top:20px;\">");
								}else {
									stringBuffer.append("<div>");
								}
								stringBuffer.append("");//填充一个
								stringBuffer.append("<div style=\"color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 5px 0px\">");
								stringBuffer.append(BizConfig.getInstance().getText("BASE_DATE")+"：");
								stringBuffer.append(date1);//添加一个日期
								stringBuffer.append("</div>");//填充一个
							}	
							// The form type passed to toRecordHtml is 2 when the sender is the
							// current customer and 1 for anyone else.
							if(form.getSenderId().equals(customerId)){//客服 （自己）
								listRecord.add(HtmlUtil.toRecordHtml(form, 2));
							}else { //客人（同事）	
								listRecord.add(HtmlUtil.toRecordHtml(form, 1));
							}
							preDate = date1;//记录此时的日期
						}
						// After the loop the entries of the last date are still buffered and are
						// flushed here in the same reversed order.
						for (int i = listRecord.size(); i > 0; i--) {
							if (i !=0) {
								stringBuffer.append(listRecord.get((i - 1)));//在上面记录的最后是最新的
							}
						}
						listRecord.clear();//为下次装载清空
					}
					if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
						// The Display is taken from the shell argument, but the open check here
						// and inside the runnable uses the stored window, which may have closed
						// between the two.
						shell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
									ColleagueHistoryRecordCtrl.this.shell.showRecords(fStringBuffer.toString(),fCurPage,fPageSize, fTotal);
								}
							}
						});
						// The busy flag is cleared only when the window is still open; on a closed
						// window it is left as it was.
						ColleagueHistoryRecordCtrl.this.shell.setBusy(false);
					}
				} catch(Throwable  e){
					PrintInfoUtil.printError("同事对话记录-查找", e);
					if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
						ColleagueHistoryRecordCtrl.this.shell.setBusy(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// Nothing is scheduled when the window is already closed or missing.
		if(this.shell != null && !this.shell.isClosed()){
			job.schedule();
		}
	}


	public void handleSelection(Shell parentShell,List<String> selection) {
		
	}
	
	public void handleClose(final Shell parentShell, final Integer chatId) {
		
	}

	/**
	 * Writes the colleague's full history to path as a standalone HTML file, in the background,
	 * and shows a success prompt in the given shell when done.
	 */
	public void exportHtml(final Shell shell, final Integer colleagueId,final String path){
		Job job = new Job("exportHtml") {
			protected IStatus run(IProgressMonitor monitor){
				try{
					ColleagueHistoryRecordCtrl.this.shell.setBusy(true);
					// Both filters are passed as empty strings, and the result is not paged, so
					// the whole history for this colleague is listed.
					List list = service.listColleagueRecords(colleagueId, "","");
					Integer customerId = ColleagueHistoryRecordCtrl.this.dataCache.getCurrentCustomer().getCustomerId();
					// The file is only created when the window is still open; otherwise the job
					// ends without writing anything.
					if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
		                 List<String> listRecord = new ArrayList<String>();
		        		 StringBuffer stringBuffer = new StringBuffer();
		        		 StringBuffer fileBuffer = new StringBuffer();
		        		 List tempList = null;
		        		 String preDate = null;
		        		 // The head carries a UTF-8 meta tag, matching the getBytes("utf-8") used
		        		 // for every write below.
		        		 fileBuffer.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">") //设置成HTML 4.0的文档类型
 							     .append("<HTML>")
 							     .append("<HEAD>")
 							     .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ");
		                 fileBuffer.append("<style type=text/css>");
		     			 fileBuffer.append("body{margin:0; OVERFLOW-Y: auto; font-size:12px} p{margin:0}a:link,a:visited{color:#09F;}");
		     			 fileBuffer.append(".answer{padding-left:15px;}");
		     			 fileBuffer.append(".answer ul{margin:0px;padding-left:25px;list-style: decimal;}");
		     			 fileBuffer.append(".answer ul li{line-height: 150%;}");
		     			 fileBuffer.append(".answer ul li .ansTitle{}");
		     			 fileBuffer.append(".answer ul li a:link,.answer ul li a:visited{text-decoration:none;color:blue;}");
		     			 fileBuffer.append(".answer ul li font{line-height:100%;}");
		     			 //导出聊天样式
		     			 McChatWinFontColorForm fontColorForm = dataCache.getChatWinFontColor();
		     			 fileBuffer.append(".visName{color:").append(fontColorForm.getVisitorName()).append(";}");
		     			 fileBuffer.append(".visMsg{color:").append(fontColorForm.getVisitorMsg()).append(";}");
		     			 fileBuffer.append(".custName{color:").append(fontColorForm.getCustomerName()).append(";}");
		     			 fileBuffer.append(".custMsg{color:").append(fontColorForm.getCustomerMsg()).append(";}");
		     			 fileBuffer.append(".otherMsg{color:").append(fontColorForm.getOther()).append(";}");
		     			 fileBuffer.append(".msg_out{margin:7px 5px 0px 5px;font-size:13px;}");
		     			 fileBuffer.append(".msg_out .time{color:#999;}");
		     			 fileBuffer.append(".msg_out .msg{padding-left:15px;}");
		     			 
		     			 fileBuffer.append(".track{padding:5px 3px 0px 3px;font-size:12px;line-height:190%; border-bottom:1px dashed #999;}");
		     			 fileBuffer.append(".msg_out .msg_c{padding-left:15px;display:inline-block;}");//这里调整对齐方式
		     			 fileBuffer.append("</style>")
		     	 		   .append("</HEAD><BODY>");//body头部
		                 // FileOutputStream replaces any existing file at path; the finally block
		                 // below closes it even if a write throws.
		                 FileOutputStream fout = new FileOutputStream(path);		                 
		                 try {
		     			 fout.write(fileBuffer.toString().getBytes("utf-8"));
		                 if(list != null) {
		                	 int tempCount = 0;
		                	 StringBuffer tempBuffer = new StringBuffer();	
		 					for (Object object : list) {
		 						OcColleagueDialogRecordForm form = (OcColleagueDialogRecordForm) object;
		         				 SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		 						 String date1 = sdf1.format(form.getSendTime());//这里只取出日期
		 						 
		         				 // Same date grouping as findRecords, but headings and flushed
		         				 // sections go into tempBuffer so that they can be written to disk
		         				 // in pieces.
		         				 if (!date1.equals(preDate)){//如果和前一天不同
		         					//在此累计
		         					tempBuffer.append("");//装载
		         					if(preDate != null) {
		         						for (int i = listRecord.size(); i > 0; i--) {
		         							if (i !=0) {
		         								tempBuffer.append(listRecord.get((i - 1)));//在上面记录的最后是最新的
		         							}
		         						}
		         						listRecord.clear();
		         						tempBuffer.append("</div><div style=\"margin-top:20px;\">");
		         					}else {
		         						tempBuffer.append("<div>");
		         					}
		         					tempBuffer.append("");//填充一个
		         					tempBuffer.append("<div style=\"color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 5px 0px\">");
		         					tempBuffer.append(BizConfig.getInstance().getText("BASE_DATE")+"："); 	
		         					tempBuffer.append(date1);//添加一个日期
		         					tempBuffer.append("</div>");//填充一个 
		                		}			                	 
		         				if(form.getSenderId().equals(customerId)){//客服 （自己）
		         					listRecord.add(HtmlUtil.toRecordHtml(form, 2));
		 						}else { //客人（同事）	
		 							listRecord.add(HtmlUtil.toRecordHtml(form, 1));
		 						}
		 						preDate = date1;//记录此时的日期
		         				 // tempBuffer is written out when tempCount is 0, 1000, 2000 and
		         				 // so on. The first record therefore causes a write straight away,
		         				 // and after that at most about 1000 records' worth of text is
		         				 // kept in memory between writes.
		         				 if(tempCount % 1000 == 0 ){
		         					fout.write(tempBuffer.toString().getBytes("utf-8"));
		         					tempBuffer = new StringBuffer();
		         				}
		         				tempCount ++;
		 					}	
		 					// The last date's entries go into stringBuffer, not tempBuffer, so
		 					// they are written after the remaining tempBuffer text and just before
		 					// the closing tags.
		 					for (int i = listRecord.size(); i > 0; i--) {
									if (i !=0) {
										stringBuffer.append(listRecord.get((i - 1)));//在上面记录的最后是最新的
									}
								}	
		 					fout.write(tempBuffer.toString().getBytes("utf-8"));
			     		}		
		                 // The closing tags are written even when the list is null, so the file
		                 // always holds a full HTML skeleton.
		                 stringBuffer.append("</BODY></HTML>");
		     			 fout.write(stringBuffer.toString().getBytes("utf-8"));
		     			 listRecord.clear();
		                 } finally {
		     			 fout.close();
		                 }
						if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
							ColleagueHistoryRecordCtrl.this.shell.setBusy(false);
							// The success dialog opens in the shell argument, with text from
							// config, and only when the window is still open.
							KSPromptDialog.openSuccess(shell, ColleagueHistoryRecordCtrl.this.config.getText("BASE_EXPORT_HTMLOK"));
						}
					}
				} catch(Throwable  e){
					PrintInfoUtil.printError("同事对话记录-导出", e);
					if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
						ColleagueHistoryRecordCtrl.this.shell.setBusy(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		if(this.shell != null && !this.shell.isClosed()){
			job.schedule();
		}
	}
	
	
	/**
	 * Deletes the given record ids one by one in the background and then clears the window's view.
	 */
	public void deleteRecords(final Shell shell, final List<Integer> dels) {
		Job job = new Job("doDel") {
			protected IStatus run(IProgressMonitor monitor){
				try{
					ColleagueHistoryRecordCtrl.this.shell.setBusy(true);
					// Each id is deleted with its own service call; if one throws, the ones after
					// it are not deleted and the view is not cleared.
					for(Integer itemId : dels){
						service.deleteColleagueRecord(itemId);
					}
					if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
						shell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
									// A null body with page 1, size 1 and total 0 empties the
									// view; the list is not queried again here.
									ColleagueHistoryRecordCtrl.this.shell.showRecords(null,1,1, 0);
								}
							}
						});
						ColleagueHistoryRecordCtrl.this.shell.setBusy(false);
					}
				} catch(Throwable  e){
					PrintInfoUtil.printError("同事对话记录-删除", e);
					if(ColleagueHistoryRecordCtrl.this.shell != null && !ColleagueHistoryRecordCtrl.this.shell.isClosed()){
						ColleagueHistoryRecordCtrl.this.shell.setBusy(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// As with the other actions, the deletion only runs when the window is open at the time of
		// the call.
		if(this.shell != null && !this.shell.isClosed()){
			job.schedule();
		}

	}

}
