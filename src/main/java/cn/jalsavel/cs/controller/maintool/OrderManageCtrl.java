/*
 * Controller for the appointment management window. It opens the main order shell and its cached
 * query and edit dialogs, and runs each server request on a background Eclipse Job. Each request
 * method builds its parameters on the caller's thread and calls Httptools with a service name. A
 * reply code of 8 counts as success; any other code becomes a ServerException that is caught
 * inside the same job. Results reach the UI thread through Display.asyncExec. The orderShell field
 * is the shared state: most methods skip scheduling when it is null or closed, and re-check it
 * when the job finishes, because the window can close while a request runs.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.excel.LeadInOrOut;
import cn.jalsavel.cs.excel.XmlDataVo;
import cn.jalsavel.cs.maintool.HistoryRecord;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderDalMedicoShell;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderEdite;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderQuery;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OcAppointRecordQueryForm;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 预约管理控制器类
 */
public class OrderManageCtrl extends SaveCardBaseCtrl{

	/**
	 * Read from MainCtrl when the controller is constructed, so the main shell must already exist
	 * then; it becomes the parent of the order window.
	 */
	private KSVerShell verShell = MainCtrl.getInstance().getMainShell();
	/**
	 * The single main order window, reused while open and rebuilt after it closes; background jobs
	 * read this field again when they complete rather than capturing it.
	 */
	private OrderDalMedicoShell orderShell;
	/**
	 * Cached query dialog, recreated only after its frame is disposed.
	 */
	private OrderQuery orderQuery;
	/**
	 * Cached edit dialog, recreated only after its frame is disposed; deleteOrder also uses its
	 * shell as the prompt parent.
	 */
	private OrderEdite orderEdit;
	/**
	 * 显示主页面
	 */
	public void showOrderShell(){
		// A window that is still open is not recreated; a second call only toggles its minimized
		// state.
		if(orderShell == null || orderShell.isClosed()){
			orderShell = new OrderDalMedicoShell(verShell, this);
			//初始化列表数据
			loadOrderList();
			orderShell.setSize(1000, 740);
			orderShell.centerShellIfValid(orderShell);
			orderShell.open();
		}else{
			orderShell.toggleMinimized();
		}
	}
	/**
	 * 打开预约查询
	 */
	public void showOrderQuery(){
		// Requires showOrderShell to have created orderShell; the dialog is seeded with the query
		// form the window holds at the moment of creation.
		if(orderQuery == null || orderQuery.isFrameDisposed()){
			orderQuery = new OrderQuery(orderShell.getShell(),this,orderShell.buildQueryForm());
		}
		orderQuery.open();
	}
	  /**
	     * 打开新增预约记录
	     *      
	     */
	    public void openEdit(final KSFrame2015 frame,final OcAppointRecordForm form) {
	        // While an edit dialog is still open, the frame and form passed in now are ignored and
	        // the existing dialog is simply reopened.
	        if(orderEdit == null || orderEdit.isFrameDisposed()){
	        	// saveRecord is overridden so that saving goes through the inherited saveOrder,
	        	// with a callback bound to this dialog.
	        	orderEdit = new OrderEdite(frame.getShell(),this,form) {
	                @Override
	                public void saveRecord(OcAppointRecordForm form) {
	                	// The shell is captured before the request so the success callback can
	                	// hide it even though it runs later.
	                	final Shell editShell = getFrameShell();
	                	saveOrder(frame.getShell(), form, new KsCommCommandImpl(orderEdit) {
	                        @Override
	                        public void onSuccess(Object object) {
	                            // The dialog is hidden first, and the success prompt is then shown
	                            // with it as the parent.
	                            if(editShell != null && !editShell.isDisposed()){
	                            	editShell.setVisible(false);
	                            }
	                            KSPromptDialog.showSaveSuccess(editShell,true);
	                            // The refresh depends on who opened the editor. A HistoryRecord
	                            // gets a simulated mouse-up on its order label and is switched to
	                            // that view. The main order shell reloads its list. Any other
	                            // frame gets no refresh.
	                            if(frame instanceof HistoryRecord){
	                            	HistoryRecord historyRecord = (HistoryRecord)frame;
	                            	CLabel label = historyRecord.getOrderLabel();
	                            	if(label != null && !label.isDisposed()){
	                            		SWTUtil.doSwtEvent(label, SWT.MouseUp);
	                            	}
	                            	historyRecord.switchView(label,true);
	                            }else if(frame instanceof OrderDalMedicoShell){
	                            	loadOrderList();
	                            }
	                        }
	                    });
	                }
	            };
	        }
	        orderEdit.open();
	    }
	/**
	 * 加载预约记录数据
	 */
	public void loadOrderList(){
		// Without the main window there is nowhere to show results, so nothing is queried.
		if(orderShell == null){
			return;
		}
		// The form is built on the calling thread before the job starts, because the job runs off
		// the UI thread.
		final OcAppointRecordQueryForm queryForm = orderShell.buildQueryForm();
		Job job = new Job("queryOrderList"){
			@SuppressWarnings("unchecked")
			protected IStatus run(IProgressMonitor monitor) {
				try{
					PrintInfoUtil.print("预约管理数据查询");
					PrintInfoUtil.readBeanProperties(queryForm);
					KsMessage message = (KsMessage)Httptools.requestCore("oc_appoint_query", queryForm.getMap());
					// Code 8 is the success check used throughout; any other code is thrown as
					// ServerException so the catch below reports it.
					if(message.getCode() == 8){
						QueryResult queryResult = (QueryResult)message.getBean();
		        		final List records = queryResult.getResultlist();
		        		final Integer curPage = queryResult.getCurPage();
		        		final Integer pageSize = queryResult.getPageSize();
		        		final Integer totalRecord = queryResult.getTotalrecord();
		   				// Rows are handed to the UI thread, and the window is re-checked there
		   				// because it may have closed during the request.
		   				Display.getDefault().asyncExec(new Runnable() {
		        			public void run() {
		        				if(orderShell == null || orderShell.isClosed()){
		        					return;
		        				}
		        				orderShell.showRecords(records,curPage,pageSize,totalRecord);
		        			}
		        		});
					}else{
						throw new ServerException(message.getCode());
					}
				}catch(Throwable e){
					// Errors are logged and shown, but the job still returns OK_STATUS, so the
					// Jobs framework itself never reports a failure.
					PrintInfoUtil.print("预约管理数据查询",e);
					KSPromptDialog.showExceptionDefault(orderShell.getShell(),e);
				}
				return Status.OK_STATUS;
			}
		};
		// The job is scheduled only while the window is open; otherwise the built job is
		// discarded.
		if(orderShell != null && !orderShell.isClosed()){
			job.schedule();
		}
	}
	/**
	 * 删除预约单
	 * @param ids
	 */
	public void deleteOrder(final String ids){
		// Null or empty id strings are ignored. The ids string is sent unchanged as a single "ids"
		// parameter, so its format is set by the caller.
		if(KSUtil.isEmpty(ids)){
			return;
		}
		Job job = new Job("delOrder"){
			protected IStatus run(IProgressMonitor arg0) {
				// Prompts go to the edit dialog's shell whenever an edit dialog exists, otherwise
				// to the main window's shell. With neither, the job ends without sending the
				// delete.
				Shell shell = null;
				if(orderEdit!=null){
					shell = orderEdit.getShell();
				}
				if(orderShell != null && shell == null){
					shell=orderShell.getShell();
				}
				if(shell == null){
					return Status.OK_STATUS;
				}
				try{
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("ids", ids);
					KsMessage message = (KsMessage)Httptools.requestCore("oc_appoint_delete", param);
					if (message.getCode() == 8) {
						KSPromptDialog.showDeleteSuccessDefault(shell);
						// The reload is posted to the UI thread. loadOrderList then checks the
						// window and schedules its own query job.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								loadOrderList();
							}
						});
					} else {
						throw new ServerException(message.getCode());
					}
				}catch(Throwable ex){
					PrintInfoUtil.print("删除预约记录",ex);
					KSPromptDialog.showExceptionDefault(shell,ex);
				}
				return Status.OK_STATUS;
			}
		};
		if(orderShell != null && !orderShell.isClosed()){
			job.schedule();
		}
	}
	/**
     * 导出excel
     * @param filePath
     */
   public void exportExcel(final String filePath){
	   // Parameters come from the window's current form on the caller's thread; orderShell must
	   // not be null here, since it is dereferenced before any check.
	   final Map<String, Object> queryParam = orderShell.buildQueryForm().getMap();
	    Job job = new Job("exportToExcel") {    
	 		@Override
	 		protected IStatus run(IProgressMonitor monitor) {
	 			try{
		    		orderShell.setProgressVisible(true);
	 				// Each XmlDataVo maps an OcAppointRecordForm property to a column header, in
	 				// column order. exportHtml writes the same twelve headers in the same order.
	 				XmlDataVo[] xmlDataVos= {
   						new XmlDataVo("appId",Messages.ororder_id,String.class),
	 						new XmlDataVo("apptime",Messages.ororder_time,String.class),
	 						new XmlDataVo("patient",Messages.ororder_name,String.class),
	 						new XmlDataVo("sex",Messages.ororder_sex,String.class),
	 						new XmlDataVo("age",Messages.ororder_age,String.class),
	 						new XmlDataVo("office",Messages.ororder_division,String.class),
	 						new XmlDataVo("doctor",Messages.ororder_expert,String.class),
	 						new XmlDataVo("ifSee",Messages.ororder_doctor,String.class),
	 						new XmlDataVo("seetime",Messages.ororder_seetime,String.class),
	 						new XmlDataVo("connectWay",Messages.statustype_contact_way,String.class),
	 						new XmlDataVo("remark",Messages.ororder_condition,String.class),
	 						new XmlDataVo("customerId", Messages.ororder_service, String.class),
	 				};
	 				LeadInOrOut leadInOrOut = new LeadInOrOut(OcAppointRecordForm.class,xmlDataVos);
	   				// Sends the same parameters as the list view to the query service again,
	   				// instead of exporting the rows already displayed.
	   				KsMessage message = (KsMessage)Httptools.requestCore("oc_appoint_query", queryParam);
		   			if (message.getCode() == 8) {
		   				// If the window closed during the request, no file is written and no
		   				// prompt is shown.
		   				if(orderShell != null && !orderShell.isClosed()){
		   					QueryResult queryResult = (QueryResult) message.getBean();
		   					List<OcAppointRecordForm> resultList = queryResult.getResultlist();
		   					HSSFWorkbook hssfWorkbook = leadInOrOut.exportRecords(Messages.ororder_history,resultList);
		   					// The stream is closed in finally so a failed write does not leave the
		   					// file open; the success prompt follows only after a successful close.
		   					FileOutputStream excelFileOutStream = new FileOutputStream(filePath);
	   						try{
	   							hssfWorkbook.write(excelFileOutStream);
	   						}finally{
	   							excelFileOutStream.close();
	   						}
	   						if(orderShell != null && !orderShell.isClosed()){
	   							orderShell.setProgressVisible(false);
	   							KSPromptDialog.showPromptDefault(orderShell.getShell(),Messages.base_export_excelok);
	   						}
		   				}
		   			}else{
		   				throw new ServerException(message.getCode());
		   			}
	 			}catch(Throwable ex){
		 			PrintInfoUtil.print("导出预约历史为excel",ex);
		 			if(orderShell != null && !orderShell.isClosed()){
		 				orderShell.setProgressVisible(false);
		 				KSPromptDialog.showExceptionDefault(orderShell.getShell(),ex);
		 			}
	 			}
	 			return Status.OK_STATUS;
	 		}
	     };
	     if(orderShell != null && !orderShell.isClosed()){
	    	 job.schedule();
	     }
	}
   
   /**
    * 导出html
    * @param filePath
    */
   @SuppressWarnings("resource")
	public void exportHtml(final String filePath) {
		final Map<String, Object> queryParam = orderShell.buildQueryForm().getMap();
		Job job = new Job("exportToHtml") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Progress is hidden on both the success path and the error path. When the
					// window closes during the request, the job returns early and writes no file.
					orderShell.setProgressVisible(true);
					KsMessage message = (KsMessage)Httptools.requestCore("oc_appoint_query", queryParam);
					if (message.getCode() == 8) {
						if(orderShell == null || orderShell.isClosed()){
							return Status.OK_STATUS;
						}
						QueryResult queryResult = (QueryResult) message.getBean();
						List<OcAppointRecordForm> resultList = queryResult.getResultlist();
						FileOutputStream htmlFileOutStream = new FileOutputStream(filePath);
						try {
						// The doctype, charset meta and stylesheet are written first, then the
						// rows in chunks, then the closing tags; every part is encoded as UTF-8 to
						// match the declared charset.
						htmlFileOutStream.write(buildHtmlHeader().toString().getBytes("utf-8"));
						StringBuffer htmlBuffer = new StringBuffer();
						htmlBuffer.append("<table class=\"stats\" width=\"100%\">");
						htmlBuffer.append("<tr class=\"title\">");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_id).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_time).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_name).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_sex).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_age).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_division).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_expert).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_doctor).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_seetime).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.statustype_contact_way).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_condition).append("</td>");
						htmlBuffer.append("<td class=\"td1\">").append(Messages.ororder_service).append("</td>");
						htmlBuffer.append("</tr>");
						// count starts at 1 for the first data row. Row 1 (count 1) gets the plain
						// tr2 class and row 2 (count 2) gets the shaded tr1, so the shading
						// alternates.
						int count=1;
						if(resultList != null){
							for (OcAppointRecordForm form : resultList) {
								if(count % 2 == 0){
									htmlBuffer.append("<tr class=\"tr1\">");
								}else{
									htmlBuffer.append("<tr class=\"tr2\">");
								}
								// Text cells pass through escapeHtml so markup in record data
								// shows as text. The seen column is written from getBooleanChar
								// without escaping.
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getAppId()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getApptime()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getPatient()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getSex()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getAge()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getOffice()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getDoctor()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(KSUtil.getBooleanChar(form.getIfSee())).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getSeetime()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getConnectWay()))).append("</td>");
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(form.getRemark()))).append("</td>");
								// This column shows the nickname that SystemFrame looks up for
								// customerId, while the Excel column is mapped to the customerId
								// property.
								String nickName=SystemFrame.getInstance().getCustomerNickName(form.getCustomerId());
								htmlBuffer.append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(nickName))).append("</td>");
								htmlBuffer.append("</tr>");
								count++;
								// count is incremented before this check, so the first flush
								// happens after row 999, when count becomes 1000. That chunk holds
								// the header and rows 1 to 999; each later chunk holds 1000 rows.
								// This keeps the buffer bounded for large results.
								if(count%1000==0){
									htmlFileOutStream.write(htmlBuffer.toString().getBytes("utf-8"));
									htmlBuffer=new StringBuffer();
								}
							}
						}
						
						// Writes whatever remains after the last flush; when the list is null or
						// empty, this is only the header row.
						htmlFileOutStream.write(htmlBuffer.toString().getBytes("utf-8"));
						
						htmlFileOutStream.write("</BODY></HTML>".toString().getBytes("utf-8"));
						} finally {
							htmlFileOutStream.close();
						}
						if(orderShell != null && !orderShell.isClosed()){
	   						orderShell.setProgressVisible(false);
	   						KSPromptDialog.showPromptDefault(orderShell.getShell(),Messages.base_export_htmlok);
	   					}	
	   				}else{
	   					throw new ServerException(message.getCode());
	   				}
				}catch(Throwable ex){
		 			PrintInfoUtil.print("导出预约历史为html",ex);
		 			if(orderShell != null && !orderShell.isClosed()){
		 				orderShell.setProgressVisible(false);
		 				KSPromptDialog.showExceptionDefault(orderShell.getShell(),ex);
		 			}
	 			}
				return Status.OK_STATUS;
			}
		};
		if(orderShell != null && !orderShell.isClosed()){
			job.schedule();
		}
	}
   
   /**
    * Returns "" for null and replaces the five HTML-special characters one at a time, so an
    * existing entity in the input is escaped again. For example, a<b & 'c' becomes a&lt;b &amp;
    * &#39;c&#39;.
    */
   private static String escapeHtml(String value) {
	   if (value == null) {
		   return "";
	   }
	   // The input length is only the starting capacity, since each escaped character grows into
	   // an entity of four to six characters.
	   StringBuilder sb = new StringBuilder(value.length());
	   for (int i = 0; i < value.length(); i++) {
		   char c = value.charAt(i);
		   switch (c) {
		   case '&': sb.append("&amp;"); break;
		   case '<': sb.append("&lt;"); break;
		   case '>': sb.append("&gt;"); break;
		   case '"': sb.append("&quot;"); break;
		   case '\'': sb.append("&#39;"); break;
		   default: sb.append(c);
		   }
	   }
	   return sb.toString();
   }

   /**
    * Returns the document prologue up to the opening BODY tag. The stats, title, td1, td2, tr1 and
    * tr2 classes defined here are the ones used by the exported table.
    */
   private StringBuffer buildHtmlHeader() {
	   		StringBuffer htmlHeader = new StringBuffer();
		    htmlHeader.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">").append("<HTML>");
		    htmlHeader.append("<HEAD>").append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ");
		    htmlHeader.append(" <style type=\"text/css\">");
			htmlHeader.append("table.stats {width: 480px;border-collapse:collapse;font-size:12px;}");
			htmlHeader.append("table.stats td {border: 1px #bedae8 solid}");
			htmlHeader.append(".title{background-color:#B8E0FF;font-size:13px;font-weight:bolder;}");
			htmlHeader.append(".td1{text-align:left;padding:3px}");
			htmlHeader.append(".td2{padding-left:3px;}");
			htmlHeader.append(".tr1{background-color:#daebf5;height:23px;}");
			htmlHeader.append(".tr2{height:23px;}");
			htmlHeader.append("</style>");
		    htmlHeader.append("</HEAD><BODY>");
		   	return htmlHeader;
	}
	/**
	 * 显示访客名片
	 * @param visitorId
	 */
	public void showVisitorHistory(final String visitorId){
		PrintInfoUtil.print("访客留言 - 获取访客的历史对话记录  visitorId:" + visitorId);
		// The log line is written first. A null visitorId or a missing or closed window then skips
		// the request entirely.
		if(orderShell == null || orderShell.isClosed() || visitorId == null){
			return;
		}
		//装入数据
		 orderShell.setProgressVisible(true);
		 Job job = new Job("vhCard") {
   			protected IStatus run(IProgressMonitor monitor) {
   				try{
   					Map<String, Object> map = new HashMap<String, Object>();
   		 			map.put("visitorId", visitorId);
   		 			KsMessage message = null;
   		 			map.put("channelType", "online");
   		 			// KS.isNewLongurl chooses between a JSON request to operate_viscard_detail and
   		 			// a request to oc_viscard_detail. Both send the same visitorId and channelType
   		 			// "online", and both decode the reply into OcVisitorCardForm.
   		 			if(KS.isNewLongurl){ 
   	   		 			message = (KsMessage)Httptools.requestCoreJson("operate_viscard_detail", map, OcVisitorCardForm.class);
   	 				}else{
   	 		 			message = (KsMessage)Httptools.requestCore("oc_viscard_detail", map, OcVisitorCardForm.class);
   	 				}
   		 			if (message.getCode() == 8) {
   		 				// If the window closed during the request, the job returns without
   		 				// touching the progress bar.
   		 				if(orderShell == null || orderShell.isClosed()){
		   					return Status.OK_STATUS;
		   				}
   		 				final OcVisitorCardForm card = (OcVisitorCardForm)message.getBean();
   		 				Display.getDefault().asyncExec(new Runnable(){
   		 					public void run(){
   		 						if(orderShell != null && !orderShell.isClosed()){
   		 							orderShell.showVisitorCard(card);
	   							}
   		 					}
   		 				});
   		 				// Called from the job thread right after posting the card display, so
   		 				// progress can be hidden before the card is actually shown.
   		 				orderShell.setProgressVisible(false);
   	   				}else{
   	   					throw new ServerException(message.getCode());
   	   				}
   				}catch(Throwable ex){
					PrintInfoUtil.print("访客历史记录-访客名片",ex);
					if(orderShell != null && !orderShell.isClosed()){
						Display.getDefault().asyncExec(new Runnable(){
   		 					public void run(){
   		 						if(orderShell != null && !orderShell.isClosed()){
   		 						}
   		 					}
   		 				});
 						orderShell.setProgressVisible(false);
 						KSPromptDialog.showExceptionDefault(orderShell.getShell(),ex);
					} 
   				}
				return Status.OK_STATUS;
			}
		};
		 if(orderShell != null && !orderShell.isClosed()){
			 job.schedule();
		 }
	}
	/**
	 * 加载对应访客历史记录
	*/
	public void loadVisitorHistory(final OcAppointRecordForm appointRecord){
		// Loads the appointments of the selected record's visitor for the record tab; nothing is
		// done without a record or a window.
		if(appointRecord == null || orderShell == null){
			return;
		}
		 Job job = new Job("query"){
		    protected IStatus run(IProgressMonitor monitor) {
		        try{
		        	OcAppointRecordQueryForm form = new OcAppointRecordQueryForm();
		        	// A fresh query form is used, so only the visitor id and orderName are set,
		        	// independent of the filters shown in the main window.
		        	form.setVisitorId(appointRecord.getVisitorId());
		        	form.setOrderName("apptime");
		            KsMessage message = (KsMessage)Httptools.requestCore("oc_appoint_query", form.getMap());
		            if(message.getCode() == 8){
		               QueryResult queryResult = (QueryResult)message.getBean();
		               final List<OcAppointRecordForm> list = queryResult.getResultlist();
		               Display.getDefault().asyncExec(new Runnable() {
		                   public void run() {
		                       if(orderShell == null || orderShell.isClosed()){
								    return;
								}
		                       // On success, progress is hidden here on the UI thread, after the
		                       // tab is filled.
		                       orderShell.showRecordTab(list);
		                       orderShell.setProgressVisible(false);
		                   }
		               });
		           }else{
		               throw new ServerException(message.getCode());
		           }
		        }catch(Throwable ex){
		            PrintInfoUtil.print("单个访客的预约历史记录", ex);
		            // Unlike the other error paths, this one checks only for null, not for a
		            // closed window.
		            if(orderShell != null){
		                orderShell.setProgressVisible(false);
		                KSPromptDialog.showExceptionDefault(orderShell.getShell() , ex);
		            }
		        }
		        return Status.OK_STATUS;
		    }
		};
		 if(orderShell != null && !orderShell.isClosed()){
			 // Progress is shown only when the job is actually scheduled, so a closed window never
			 // leaves a progress bar that nothing hides.
			 orderShell.setProgressVisible(true);
			job.schedule();
		}
	}
	/**
     * 通用保存模版数据方法
     * 
     */
    public void saveTemplate(final String url,final BeanMap beanMap,final KsCommCommand callback) {
        // Posts beanMap to the given service url and needs no window, so it is scheduled
        // unconditionally. On success, doCallback(null) runs on the UI thread. On failure,
        // doException is called directly on the job thread, so the callback must handle either
        // thread.
        Job job = new Job("") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    KsMessage message = (KsMessage) Httptools.requestCore(url,
                            beanMap);
                    if (message.getCode() == 8) {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                callback.doCallback(null);
                            }
                        });
                    } else {
                        throw new ServerException(message.getCode());
                    }
                } catch (Throwable e) {
                    PrintInfoUtil.print("保存预约模板", e);
                    callback.doException(e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
	
}
