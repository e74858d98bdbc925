/*
 * Runs the appointment-management window: it opens the main order shell, the advanced query dialog
 * and the record editor, and does its server calls in Eclipse Jobs. Each job posts through
 * Httptools and turns any response code other than 8 into a ServerException. Results go back to
 * SWT widgets through Display.asyncExec. The orderShell field is shared by every method, and most
 * methods check it for null or disposal before scheduling and again inside callbacks, because the
 * window can close while a request is running. Refresh and export read their conditions from
 * orderShell's query form, so the shell has to be opened first.
 */
package cn.jalsavel.cs.controller.shortcut;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.maintool.HistoryRecord;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderDalMedicoShell;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderEdite;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderQuery;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.excel.LeadInOrOut;
import cn.jalsavel.cs.excel.XmlDataVo;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.view.KSCommonShell;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OcAppointRecordQueryForm;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 预约管理主面板控制类
 */

public class OrderManageCtrl extends SaveCardBaseCtrl {

	/**
	 * Read once when the controller is built; its shell is the parent of the order window.
	 */
	private MainShell mainShell = MainCtrl.getInstance().getMainShell();

	/**
	 * Kept while open and recreated only when null or disposed, so every method here works on the
	 * same window instance.
	 */
	private OrderDalMedicoShell orderShell;
	private OrderQuery orderQuery; // 预约历史记录查询
	private OrderEdite orderEdit; // 预约历史记录

	public void openOrderShell() {
		// A new shell is sized to 1000x740 and filled with a first query. An already open shell is
		// only brought up again and its list is not reloaded.
		if (orderShell == null || orderShell.isDisposed()) {
			orderShell = new OrderDalMedicoShell(mainShell.getShell(),this);
			orderShell.setShellSize(1000, 740);
			// Has to run after orderShell is assigned, because refreshOrderList returns early
			// while the field is null.
			refreshOrderList();
		}
		orderShell.open();

	}

	/**
	 * 预约高级查询
	 */
	public void openOrderQuery() {
		if (orderQuery == null || orderQuery.isClose()) {
			// Uses orderShell's shell and query form as parent and input, so openOrderShell must
			// have run before this.
			orderQuery = new OrderQuery(orderShell.getShell(), this, orderShell.getQueryForm());
		}
		orderQuery.open();
	}

	/**
	 * 预约记录（编辑和查看）
	 */
	public void openOrderEdit(final KSCommonShell parentShell, final OcAppointRecordForm ocapForm) {
		// An editor that is still open is simply reopened, so the parentShell and ocapForm passed
		// in this call are ignored in that case.
		if (orderEdit == null || orderEdit.isClose()) {
			orderEdit = new OrderEdite(parentShell.getShell(), this, ocapForm) {

				@Override
				public void save2OrderTableData(OcAppointRecordForm ocapForm) {
					// Saving goes through the inherited saveAppointRecord, and the callback below
					// decides what to refresh after a successful save.
					saveAppointRecord(parentShell.getShell(), ocapForm, new KsCommCommandImpl(orderEdit) {
						@Override
						public void handleSuccess(Object msg) {
							// Hides the dialog, if it still exists, before the save-success prompt
							// is opened on it.
							if (dialog != null && !dialog.isDisposed()) {
								dialog.setVisible(false);
							}
							KSPromptDialog.openSaveSuccess(dialog, true);
							// The view that opened the editor is refreshed. A HistoryRecord gets
							// SWTUtil event 4 fired on its title label and then updateLabel. The
							// order shell reloads its list. Any other parent gets no refresh.
							if (parentShell instanceof HistoryRecord) { //在历史记录更新数据
								HistoryRecord historyRecord = (HistoryRecord) parentShell;
								CLabel numLabel = historyRecord.getTitleLabel();
								if (numLabel != null && !numLabel.isDisposed()) {
									SWTUtil.doSwtEvent((Control) numLabel, 4);
								}
								historyRecord.updateLabel(numLabel, true);
							} else if (parentShell instanceof OrderDalMedicoShell) {
								refreshOrderList();
							}
						}
					});
				}
			};
		}
		orderEdit.open();
	}

	/**
	 * 查询预约管理记录
	 */
	public void refreshOrderList() {
		if (orderShell == null) {
			return;
		}
		// The form object is captured now, but getMap is only read when the job runs, so edits
		// made in between are included.
		final OcAppointRecordQueryForm advForm = orderShell.getQueryForm();
		Job job = new Job("queryOrderList") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.printInfo("预约管理数据查询");
					PrintInfoUtil.printInfo(advForm);
					KsMessage message = (KsMessage) Httptools.post("oc_appoint_query", advForm.getMap());
					// Only code 8 counts as success; any other code is raised as a ServerException
					// and handled by the catch below.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					QueryResult queryResult = (QueryResult) message.getBean();
					// The page values are copied into finals so the UI runnable can pass them to
					// fillOrderTable.
					final List resultList = queryResult.getResultlist();
					final Integer curPage = queryResult.getCurPage();
					final Integer pageSize = queryResult.getPageSize();
					final Integer totalrecord = queryResult.getTotalrecord();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Checked again on the UI thread, because the window may have closed
							// while the request was in flight.
							if (orderShell == null || orderShell.isDisposed()) {
								return;
							}
							orderShell.fillOrderTable(resultList, curPage, pageSize, totalrecord);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.printInfo("预约管理数据查询", e);
					KSPromptDialog.openError(orderShell.getShell(), e);
				}
				// Returns OK on failure too. Errors are reported only through the logged message
				// and the error dialog.
				return Status.OK_STATUS;
			}
		};
		// If the shell is closed, the job is created but never scheduled, so the call has no
		// effect.
		if (orderShell != null && !orderShell.isDisposed()) {
			job.schedule();
		}
	}

	/**
	 * 删除预约记录
	 * 
	 * @param ids
	 */
	public void deleteOrders(final String ids) {
		// Empty ids end the call at once. The ids string is sent unchanged under the "ids" key.
		if (KSUtil.isEmpty(ids)) {
			return;
		}
		Job job = new Job("delOrder") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Dialogs are parented to the editor's shell if an editor has ever been created,
				// otherwise to the order shell. With neither, the job ends without sending the
				// delete.
				Shell parent = null;
				if (orderEdit != null) {
					parent = orderEdit.getShell();
				}
				if (orderShell != null && parent == null) {
					parent = orderShell.getShell();
				}
				if (parent == null) {
					return Status.OK_STATUS;
				}
				try {
					Map map = new HashMap();
					map.put("ids", ids);
					KsMessage message = (KsMessage) Httptools.post("oc_appoint_delete", map);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					KSPromptDialog.showDeleteSuccessDefault(parent);
					// After a successful delete the list is reloaded on the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							refreshOrderList();
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.printInfo("删除预约记录", e);
					KSPromptDialog.openError(parent, e);
				}
				return Status.OK_STATUS;
			}
		};

		if (orderShell != null && !orderShell.isDisposed()) {
			job.schedule();
		}
	}

	/**
	 * 导出预约历史为excel
	 * 
	 * @param filePath
	 */
	public void exportToExcel(final String filePath) {
		// Conditions are taken from the query form when the method is called, so the export uses
		// the filter that is current then.
		final Map condition = orderShell.getQueryForm().getMap();

		Job job = new Job("exportToExcel") {
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					orderShell.setBusy(true);
					// Each descriptor holds an OcAppointRecordForm property, a localized header
					// and a type, and array order sets column order. The HTML export below uses
					// the same headers in the same order.
					XmlDataVo[] datavo = new XmlDataVo[12];
					// 预约id、预约时间、姓名、性别、年龄、科室、医生、是否就诊、接待时间、就诊方式、病情描述、接待客服
					datavo[0] = new XmlDataVo("appId", lang.getText("ORORDER_ID"), String.class);
					datavo[1] = new XmlDataVo("apptime", lang.getText("ORORDER_TIME"), String.class);
					datavo[2] = new XmlDataVo("patient", lang.getText("ORORDER_NAME"), String.class);
					datavo[3] = new XmlDataVo("sex", lang.getText("ORORDER_SEX"), String.class);
					datavo[4] = new XmlDataVo("age", lang.getText("ORORDER_AGE"), String.class);
					datavo[5] = new XmlDataVo("office", lang.getText("ORORDER_DIVISION"), String.class);
					datavo[6] = new XmlDataVo("doctor", lang.getText("ORORDER_EXPERT"), String.class);
					datavo[7] = new XmlDataVo("ifSee", lang.getText("ORORDER_DOCTOR"), String.class);
					datavo[8] = new XmlDataVo("seetime", lang.getText("ORORDER_SEETIME"), String.class);
					datavo[9] = new XmlDataVo("connectWay", lang.getText("STATUSTYPE_CONTACT_WAY"), String.class);
					datavo[10] = new XmlDataVo("remark", lang.getText("ORORDER_CONDITION"), String.class);
					datavo[11] = new XmlDataVo("customerId", lang.getText("ORORDER_SERVICE"), String.class);
					LeadInOrOut leadOut = new LeadInOrOut(OcAppointRecordForm.class, datavo);

					KsMessage message = (KsMessage) Httptools.post("oc_appoint_query", condition);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// If the shell closed during the request, the export stops before the workbook
					// is built or the file is written.
					if (orderShell == null || orderShell.isDisposed()) {
						return Status.OK_STATUS;
					}
					QueryResult queryResult = (QueryResult) message.getBean();
					List beanList = queryResult.getResultlist();
					HSSFWorkbook wb = leadOut.buildWorkbook(lang.getText("ORORDER_HISTORY"), beanList);
					FileOutputStream os = new FileOutputStream(filePath);
					// The stream is closed in finally, so a failed write still releases the file.
					try {
						wb.write(os);
					} finally {
						os.close();
					}

					// The busy flag is cleared and success reported only if the window is still
					// there.
					if (orderShell == null || orderShell.isDisposed()) {
						return Status.OK_STATUS;
					}
					orderShell.setBusy(false);
					KSPromptDialog.openSuccess(orderShell.getShell(), lang.getText("BASE_EXPORT_EXCELOK"));

				} catch (Throwable e) {
					PrintInfoUtil.printInfo("导出预约历史为excel", e);
					if (orderShell == null || orderShell.isDisposed()) {
						return Status.OK_STATUS;
					}
					orderShell.setBusy(false);
					KSPromptDialog.openError(orderShell.getShell(), e);
				}

				return Status.OK_STATUS;
			}
		};
		if (orderShell != null && !orderShell.isDisposed()) {
			job.schedule();
		}
	}

	/**
	 * 导出预约历史为html
	 * 
	 * @param filePath
	 */
	public void exportToHtml(final String filePath) {

		// 根据查询条件，查询需要导出的数据。
		final Map condition = orderShell.getQueryForm().getMap();

		Job job = new Job("exportToHtml") {
			protected IStatus run(final IProgressMonitor monitor) {
				// Declared outside try so the finally block can close the stream on every path,
				// including early returns and exceptions.
				FileOutputStream os = null;
				try {
					orderShell.setBusy(true);
					KsMessage message = (KsMessage) Httptools.post("oc_appoint_query", condition);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// If the shell closed during the request, the job returns before the output
					// file is created.
					if (orderShell == null || orderShell.isDisposed()) {
						return Status.OK_STATUS;
					}
					QueryResult queryResult = (QueryResult) message.getBean();
					List beanList = queryResult.getResultlist();
					// 导出html文件
					os = new FileOutputStream(filePath);
					// 文件头
					os.write(buildHtmlHeader().toString().getBytes("utf-8"));
					// 表格内容
					StringBuffer content = new StringBuffer();
					content.append("<table class=\"stats\" width=\"100%\">");
					content.append("<tr class=\"title\">");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_ID")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_TIME")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_NAME")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_SEX")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_AGE")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_DIVISION")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_EXPERT")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_DOCTOR")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_SEETIME")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("STATUSTYPE_CONTACT_WAY")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_CONDITION")).append("</td>");
					content.append("<td class=\"td1\">").append(lang.getText("ORORDER_SERVICE")).append("</td>");
					content.append("</tr>");
					// Counting starts at 1, so the first data row gets the plain tr2 style and the
					// second gets the shaded tr1. Rows keep alternating from there.
					int rownum = 1;
					if (beanList != null) {
						for (Iterator it = beanList.iterator(); it.hasNext();) {
							OcAppointRecordForm ocapForm = (OcAppointRecordForm) it.next();

							if (rownum % 2 == 0) {
								content.append("<tr class=\"tr1\">");
							} else {
								content.append("<tr class=\"tr2\">");
							}
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getAppId()))).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getApptime()))).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getPatient()))).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getSex()))).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getAge()))).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getOffice()))).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getDoctor()))).append("</td>");
							// The visit flag goes through toCheckSymbol and is not escaped like
							// the other cells.
							content.append("<td class=\"td2\">").append(KSUtil.toCheckSymbol(ocapForm.getIfSee())).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getSeetime()))).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getConnectWay()))).append("</td>");
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(ocapForm.getRemark()))).append("</td>");
							// This cell shows the inherited getCustomerName lookup for customerId,
							// while the Excel export writes the raw customerId property.
							content.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(getCustomerName(ocapForm.getCustomerId())))).append("</td>");
							content.append("</tr>");
							rownum++;
							// 每1000条存一次，节约内存
							if (rownum % 1000 == 0) {
								os.write(content.toString().getBytes("utf-8"));
								content = new StringBuffer();
							}
						}
					}

					// Whatever rows remain in the buffer are written, then the body and document
					// are closed.
					os.write(content.toString().getBytes("utf-8"));
					os.write("</BODY></HTML>".toString().getBytes("utf-8"));
					os.close();

					if (orderShell == null || orderShell.isDisposed()) {
						return Status.OK_STATUS;
					}
					orderShell.setBusy(false);
					KSPromptDialog.openSuccess(orderShell.getShell(), lang.getText("BASE_EXPORT_HTMLOK"));

				} catch (Throwable e) {
					PrintInfoUtil.printInfo("导出预约历史为html", e);
					if (orderShell == null || orderShell.isDisposed()) {
						return Status.OK_STATUS;
					}
					orderShell.setBusy(false);
					KSPromptDialog.openError(orderShell.getShell(), e);
				} finally {
					// Closes the stream again on every path. Close errors are ignored so they
					// cannot hide the original outcome.
					if (os != null) {
						try {
							os.close();
						} catch (Exception ignored) {
						}
					}
				}

				return Status.OK_STATUS;
			}

		};

		if (orderShell != null && !orderShell.isDisposed()) {
			job.schedule();
		}
	}

	/**
	 * 将文本转换为html实体
	 */
	private static String escapeHtml(Object value) {
		// Null becomes an empty string and other objects go through String.valueOf. For example,
		// a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
		if (value == null) {
			return "";
		}
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取html文件头部
	 * 
	 * @return
	 */
	private StringBuffer buildHtmlHeader() {
		// The styles define the class names used by the table rows and cells: title, td1, td2, tr1
		// and tr2.
		StringBuffer html = new StringBuffer();
		html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
		html.append("<HTML>");
		html.append("<HEAD>");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ");
		html.append(" <style type=\"text/css\">");
		html.append("table {");
		html.append("table.stats {width: 480px;border-collapse:collapse;font-size:12px;}");
		html.append("table.stats td {border: 1px #bedae8 solid}");
		html.append("}");
		html.append(".title{background-color:#B8E0FF;font-size:13px;font-weight:bolder;}");
		html.append(".td1{text-align:left;padding:3px}");
		html.append(".td2{padding-left:3px;}");
		html.append(".tr1{background-color:#daebf5;height:23px;}");
		html.append(".tr2{height:23px;}");
		html.append("</style>");
		html.append("</HEAD>");
		html.append("<BODY>");
		return html;
	}

	/**
	 * 显示访客的名片
	 * 
	 * @param visitorId
	 */
	public void showVisitorCard(final String visitorId) {
		PrintInfoUtil.printInfo("访客留言 - 获取访客的历史对话记录  visitorId:" + visitorId);
		// With a closed shell or a null visitorId nothing happens and the busy flag is never set.
		if (orderShell == null || orderShell.isDisposed() || visitorId == null) {
			return;
		}
		// Busy is set on the calling thread before the job is scheduled. Both the success path and
		// the failure path clear it.
		orderShell.setBusy(true);
		Job job = new Job("vhCard") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final KsMessage response;
				try {
					Map map = new HashMap();
					map.put("visitorId", visitorId);
					response = (KsMessage) Httptools.post("oc_viscard_detail", map);
					if (response.getCode() != 8) {
						throw new ServerException(response.getCode());
					}

					// The response bean is cast to OcVisitorCardForm and passed to the shell on
					// the UI thread.
					if (orderShell != null && !orderShell.isDisposed()) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (orderShell != null && !orderShell.isDisposed()) {
									orderShell.showVisitorCardForm((OcVisitorCardForm) response.getBean());
								}
							}
						});
						orderShell.setBusy(false);
					}
				} catch (Throwable e) {
					PrintInfoUtil.printInfo("访客历史记录-访客名片", e);

					if (orderShell != null && !orderShell.isDisposed()) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (orderShell != null && !orderShell.isDisposed()) {}
							}
						});
						orderShell.setBusy(false);
						KSPromptDialog.openError(orderShell.getShell(), e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		if (orderShell != null && !orderShell.isDisposed()) {
			job.schedule();
		}
	}
	
	/**
	 * 查询单个访客的预约历史记录
	 */
	public void queryVisitorHistory(final OcAppointRecordForm ocapForm) {
		// A null record or a missing shell ends the call without a query.
		if (ocapForm == null) {
			return;
		}
		if (orderShell == null) {
			return;
		}
		Job job = new Job("query") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A new query form is used: only the visitor id and the "apptime" order name
					// are set, so the window's advanced conditions do not apply here.
					OcAppointRecordQueryForm form = new OcAppointRecordQueryForm();
					form.setVisitorId(ocapForm.getVisitorId());
					form.setOrderName("apptime");

					KsMessage message = (KsMessage) Httptools.post("oc_appoint_query", form.getMap());
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					QueryResult queryResult = (QueryResult) message.getBean();
					final List records = queryResult.getResultlist();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (orderShell == null || orderShell.isDisposed()) {
								return;
							}
							if (orderShell == null || orderShell.isDisposed()) {
								return;
							}
							// The records are handed to the shell and busy is cleared in the same
							// UI callback, after the data is in place.
							orderShell.setAppointRecords(records);
							orderShell.setBusy(false);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.printInfo("单个访客的预约历史记录", e);
					// The error dialog is opened on the shell's Shell whenever the field is
					// non-null, even if the shell is already disposed.
					if (orderShell != null) {
						if (!orderShell.isDisposed()) {
							orderShell.setBusy(false);
						}
						KSPromptDialog.openError(orderShell.getShell(), e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		if (orderShell != null && !orderShell.isDisposed()) {
			// Busy is turned on only when the job is really scheduled, so a closed shell never
			// stays marked busy.
			orderShell.setBusy(true);
			job.schedule();
		}
	}
	
	/**
	 * 保存预约模板
	 */
	public void submitAppointTemplate(final String url, final BeanMap beanmap, final KsCommCommand ksCommCommand) {
		// The bean map is posted to the caller's url. On success doCallback(null) runs on the UI
		// thread. On failure doException runs on the job thread. The job is scheduled whether or
		// not the order shell is open.
		Job job = new Job("") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message = (KsMessage) Httptools.post(url, beanmap);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// The callback gets null, not the server response.
							ksCommCommand.doCallback(null);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.printInfo("保存预约模板", e);
					ksCommCommand.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
