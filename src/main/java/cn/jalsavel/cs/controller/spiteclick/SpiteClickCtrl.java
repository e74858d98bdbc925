/*
 * Client-side controller for a click-blocking module: it queries click statistics and search
 * history, exports them as HTML or Excel reports, manages keyword, white-list and black-list
 * records, and loads and saves blocking settings, all through named server actions sent with
 * Httptools. Every server reply is checked for code 8, and any other code becomes a
 * ServerException. Slow work runs in Eclipse Jobs off the UI thread, and results reach the screen
 * through Display.asyncExec or through KsCommCommand callbacks. Four fields cache the settings.
 * The load methods fill them, and the save methods overwrite them or clear them so that the next
 * load goes back to the server.
 */
package cn.jalsavel.cs.controller.spiteclick;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.excel.StatementInOrOut;
import cn.jalsavel.cs.func.spiteclick.CompClickReport;
import cn.jalsavel.cs.func.spiteclick.KeywordExcel;
import cn.jalsavel.cs.func.spiteclick.WinClickReportAdvQuery;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.view.PublicResourceManager;
import cn.jalsavel.web.form.commoncfg.CcSfAutoBlockParamForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlackListForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlockActionForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlockActionParamForm;
import cn.jalsavel.web.form.commoncfg.CcSfConfigParamForm;
import cn.jalsavel.web.form.commoncfg.CcSfKeywordForm;
import cn.jalsavel.web.form.commoncfg.CcSfSearchHistoryForm;
import cn.jalsavel.web.form.commoncfg.CcSfWhiteListForm;
import cn.jalsavel.web.form.query.CcSfStatisticsQueryForm;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * RESOURCES, used for every localized label and message here, is not declared in this class, so it
 * comes from the superclass or the implemented interface.
 */
public class SpiteClickCtrl extends BaseCtrl implements PublicResourceManager{
	
	/**
	 * Cached basic settings. loadConfigParam fills this field and hands callers clones only.
	 * saveConfigParam copies a saved form into it, and saveAutoBlocks updates its three auto-block
	 * fields. While it is null, the next load fetches from the server.
	 */
	private  CcSfConfigParamForm configParam;
	/**
	 * Cached action parameters. A null or empty list makes loadActionParams fetch again.
	 * saveActionParams either stores the caller's list itself or clears the cache.
	 */
	private  List<CcSfBlockActionParamForm> actionParams;
	/**
	 * Cached auto-block settings. Unlike the other caches, loadAutoBlocks hands this list out
	 * directly, not a clone. saveAutoBlocks clears it.
	 */
	private  List<CcSfAutoBlockParamForm> autoBlocks;
	/**
	 * Cached block actions, filled by loadActions. saveActions sets it to null so the next load
	 * refetches from the server.
	 */
	private  List<CcSfBlockActionForm> actions;
	
	/**
	 * 
	 * 加载地理信息
	 * 
	 */
	public void loadProvinces(final WinClickReportAdvQuery edit,final CcSfStatisticsQueryForm query){
		// Returns quietly, with no request and no Job, when the editor is missing or already
		// closed, or when the query lacks either date.
		if(edit==null || edit.isClose() || query==null || query.getBeginDate()==null || query.getEndDate()==null){
			return;
		}
		// The request runs in a background Job so the UI thread never waits on the network.
		Job job = new Job("query") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("beginDate", query.getBeginDate());
					params.put("endDate", query.getEndDate());
					KsMessage message = (KsMessage)Httptools.sendRequest("cc_sfblack_queryprovince", params);
					// Any reply code other than 8 is thrown, so it reaches the catch below and is
					// only logged.
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					QueryResult<String> bean=(QueryResult<String>)message.getBean();
					// A missing result or result list ends the Job with CANCEL_STATUS and leaves
					// the editor untouched.
					if(bean==null || bean.getResultlist()==null){
						return Status.CANCEL_STATUS;
					}
					final List<String> provinces = bean.getResultlist();
					// An empty province list is handled like a missing one: the editor is not
					// rebuilt.
					if(provinces.size()<1){
						return Status.CANCEL_STATUS;
					}
					// Widget updates must run on the display thread, so the province list is
					// handed over through asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The editor may have closed while the request was in flight, so the
							// check is repeated before its widgets are touched.
							if(edit==null || edit.isClose()){
								return;
							}
							edit.setProvinceData(provinces).createProvinces();
						}
					});
				} catch (Exception e) {
					// Failures are only logged. The Job still returns OK_STATUS, and the editor
					// keeps its previous provinces.
					PrintInfoUtil.printError(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 
	 * 查询统计数据
	 * 
	 * @param params
	 * @return
	 * @throws ServerException
	 * @throws Exception
	 */
	public QueryResult<Object[]> queryStatistics(Map<String,Object> params) throws Exception{
		// Callers such as fetchAllRecords treat this null as "no data" and stop there.
		if(params==null){
			//如果参数为空，则直接返回
			return null;
		}
		// The params map is sent unchanged, so paging keys such as curPage and pageSize must
		// already be in it.
		KsMessage message = (KsMessage)Httptools.sendRequest("cc_sfblack_statistics", params);
		if(message.getCode()!=8){
			throw new ServerException(message.getCode());
		}
		return (QueryResult<Object[]>)message.getBean();
	}
	
	
	/**
	 * 
	 * 查询搜索记录
	 * 
	 * @param params
	 * @return
	 */
	public QueryResult<CcSfSearchHistoryForm> querySearchHistory(Map<String,Object> params) {
		// Errors are logged and turned into a null return, unlike fetchSearchHistory, which sends
		// the same request but lets the exception reach its caller.
		try {
			KsMessage message = (KsMessage)Httptools.sendRequest("cc_sfblack_sfhistory", params);
			if(message.getCode()!=8){
				throw new ServerException(message.getCode());
			}
			return (QueryResult<CcSfSearchHistoryForm>)message.getBean();
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
		}
		return null;
	}
	
	/**
	 * Used by fetchAllRecords so that a failing page aborts the whole export instead of quietly
	 * returning null.
	 */
	private QueryResult<CcSfSearchHistoryForm> fetchSearchHistory(Map<String,Object> params) throws Exception {
		KsMessage message = (KsMessage)Httptools.sendRequest("cc_sfblack_sfhistory", params);
		if(message.getCode()!=8){
			throw new ServerException(message.getCode());
		}
		return (QueryResult<CcSfSearchHistoryForm>)message.getBean();
	}
	
	/**
	 * Returns null both when the request fails and when the reply carries no result, so callers
	 * cannot tell the two cases apart.
	 */
	public List<CcSfSearchHistoryForm> listSearchHistory(Map<String,Object> params) {
		QueryResult<CcSfSearchHistoryForm> result=querySearchHistory(params);
		if(result!=null){
			return result.getResultlist();
		}
		return null;
	}
	
	/**
	 * 抓取所有记录
	 * @param params
	 * @return 第一个元素是统计结果，第二个元素是点击历史记录
	 * @throws Exception
	 */
	private List[]  fetchAllRecords(Map<String,Object> params) throws Exception {
		// Each request asks for 300 rows. Every page is fetched and the rows are merged into one
		// list.
		int maxRecords = 300;
		Map<String,Object> queryParam=new HashMap<String,Object>();
		// The filters are copied into a new map, so the caller's map never receives the paging or
		// ordering keys.
		queryParam.putAll(params);
		queryParam.put("curPage", 1);
		queryParam.put("pageSize", maxRecords);
		QueryResult<Object[]> result = queryStatistics(queryParam);
		// 如果没有数据，则直接返回
		if(result==null || result.getTotalrecord().intValue()<1){
			return null;
		}
		// Rows from later pages are appended to the first page's result list itself.
		List<Object[]> statements = result.getResultlist();
		if (result.getTotalPage().intValue()>1){
			int curPage= 1;
			// The post-increment tests the old page number and then fetches the next one. With
			// totalPage 3: 1<3 fetches page 2, 2<3 fetches page 3, and 3<3 stops.
			while( curPage++ < result.getTotalPage().intValue()){
				queryParam.put("curPage", curPage);
				result = queryStatistics(queryParam);
				if(result != null && result.getResultlist()!=null ){
					statements.addAll(result.getResultlist());
				}
			}
		}
		
		// 查询所有点击历史数据
		queryParam.put("curPage", 1);
		// The history query reuses the same filters and page size, restarts at page 1 and asks for
		// ordering by addtime.
		queryParam.put("orderName", "addtime");
		QueryResult<CcSfSearchHistoryForm> histRet = fetchSearchHistory(queryParam);
		// Statistics without any history also give null, so both exports write nothing in that
		// case.
		if(histRet==null || histRet.getTotalrecord().intValue()<1){
			return null;
		}
		List<CcSfSearchHistoryForm> histories = histRet.getResultlist();
		if (histRet.getTotalPage().intValue()>1){
			int curPage= 1;
			while( curPage++ < histRet.getTotalPage().intValue()){
				queryParam.put("curPage", curPage);
				histRet = fetchSearchHistory(queryParam);
				if(histRet != null && histRet.getResultlist()!=null ){
					histories.addAll(histRet.getResultlist());
				}
			}
		}
		// Raw two-element array: index 0 holds the statistics rows (Object[] with the key in slot
		// 0 and a count in slot 1), and index 1 holds the history forms.
		return new List[]{statements,histories};
	}
	
	
	/**
	 * Builds the report in a background Job. A collapsible bar is written for each statistics row,
	 * with a table of that row's matching history records under it, and the result goes to
	 * fileName as UTF-8.
	 */
	public void exportHtml(final CompClickReport edit, final String fileName,final Map<String, Object> params) {
		// With no editor there is nowhere to show progress or results, so nothing is exported.
		if(edit==null){
			return;
		}
		// 标记开始
		edit.getBusyIndicator().setBusy(true);
		// 根据搜索条件导出html
		Job job = new Job("html") {
			// The busy indicator was switched on before scheduling, and the finally block below
			// switches it off on every path.
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				// True when the statistics are grouped by visitor ID. Then statement[0] is
				// labelled and matched as a visitor ID, otherwise as a visitor IP.
				boolean visitIdOraIp = CcConstant.SfStatisticsType.ID.equals(params.get("staType"));
				FileOutputStream fOutput = null;
				try {
					
					// Runs the paged queries. A null result means there is nothing to export, so
					// no file is created and no success dialog appears.
					List[] data=fetchAllRecords(params);
					if(data==null){
						return Status.OK_STATUS;
					}
					List<Object[]> statements = data[0];
					List<CcSfSearchHistoryForm> histories  = data[1];
					// 创建输出
					fOutput = new FileOutputStream(fileName);
					// The header opens HTML and BODY. Only the closing tags written at the end
					// complete the document.
					fOutput.write(buildHtmlHeader().toString().getBytes("utf-8"));
					
					StringBuffer sb=new StringBuffer();
					// The same index goes into the bar's viewRecord(index) call and into the div
					// id hdRec_index, so clicking a bar toggles exactly its own table.
					int index=0;
					if (statements != null){
						// A record bar and a table are written for each statistics row, in the
						// order the server returned them.
						for(Object[] statement : statements) {
							sb.append("<div style=\"margin-top:20px;\">");
							sb.append("");
							sb.append("<div class=\"recordBarAt\" ");
							sb.append("onClick=\"viewRecord(").append(index).append(",this)\">");

							sb.append("<span >");
							if (visitIdOraIp){
								sb.append(RESOURCES.getText("VISITOR_ID") + "：");
								// Every value taken from the data passes through escapeHtml, so
								// stray markup in an IP, ID or keyword is shown as text and cannot
								// alter the page.
								sb.append(escapeHtml(KSUtil.nullToEmpty(statement[0].toString())));
							}
							else {
								sb.append(RESOURCES.getText("VISITOR_IP") + "：");
								sb.append(escapeHtml(KSUtil.nullToEmpty(statement[0].toString())));
							}
							sb.append("</span>");

							sb.append("    " + RESOURCES.getText("SF_BLOCKTYPE_TIMES") + '：');
							sb.append(escapeHtml(KSUtil.nullToEmpty(statement[1].toString())));
							sb.append("</div>");
							
							sb.append("<div id=\"hdRec_").append(index).append("\">");
							index++;
							
							sb.append("<table class=\"stats\" width=\"100%\">");
							sb.append("<tr class=\"title\">");
							sb.append("<td class=\"td1\">");
							sb.append(RESOURCES.getText("BASE_AUTOSN"));
							sb.append("</td><td class=\"td1\">");
							sb.append(RESOURCES.getText("VISITOR_IP"));
							sb.append("</td><td class=\"td1\">");
							sb.append(RESOURCES.getText("VISITOR_ID"));
							sb.append("</td><td class=\"td1\">");
							sb.append(RESOURCES.getText("VISITOR_SOURCETYPE_SEARCH2"));
							sb.append("</td><td class=\"td1\">");
							sb.append(RESOURCES.getText("BASE_KEYWORDS"));
							sb.append("</td><td class=\"td1\">");
							sb.append(RESOURCES.getText("SPITECLICK_TIME"));
							sb.append("</td><td class=\"td1\">");
							sb.append(RESOURCES.getText("VISITOR_SOURCE_PROVINCE"));
							sb.append("</td><td class=\"td1\">");
							sb.append(RESOURCES.getText("SF_MENU_WEBSITE"));
							sb.append("</td>");
							sb.append("</tr>");
							
							// rowIndex starts at 1, so the first data row gets class tr2, the
							// second tr1, and so on in turn.
							int rowIndex=1;
							if (histories != null) {
									// Serial numbers restart at 1 for each statistics row. They
									// overwrite each history's id so the first column counts rows
									// inside that group.
									int subIndex=1;
									for (int historyIdx = 0; historyIdx < histories.size(); historyIdx++)
									{
										CcSfSearchHistoryForm history = histories.get(historyIdx);
										// 判断是否是相同点击
										if ((visitIdOraIp && statement[0].equals(history.getVisitorId()))
												|| (!visitIdOraIp && statement[0].equals(history.getVisitorIp())))
										{
											history.setId(subIndex++);
											// The matched history is removed and the loop index is
											// stepped back. The next element shifts into this slot
											// and is checked next instead of being skipped. For
											// example, with [A,B] and A matching at 0, the index
											// goes to -1 and then back to 0, where B now sits.
											// Each history is therefore printed at most once, and
											// later groups scan a shorter list.
											histories.remove(historyIdx--);
											
											if (rowIndex % 2 == 0) {
												sb.append("<tr class=\"tr1\">");
											} else {
												sb.append("<tr class=\"tr2\">");
											}
											
											sb
											.append("<td class=\"td2\">").append(KSUtil.getString(history.getId())).append("</td>")
											.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(history.getVisitorIp()))).append("</td>")
											.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(history.getVisitorId()))).append("</td>")
											.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(RESOURCES.getText(history.getSearchEngine())))).append("</td>")
											.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(history.getKeyword()))).append("</td>")
											.append("<td class=\"td2\">").append(escapeHtml(KSUtil.dateToString(history.getAddtime()))).append("</td>")
											.append("<td class=\"td2\">").append(escapeHtml(KSUtil.nullToEmpty(history.getSourceProvince()))).append("</td>")
											.append("<td class=\"td3\">").append(escapeHtml(KSUtil.nullToEmpty(KSUtil.getoraTrack(history.getOraTrack())))).append("</td>");
											sb.append("</tr>");
											rowIndex++;
											
											// The buffer is flushed whenever rowIndex reaches a
											// multiple of 1000, i.e. after the 999th, 1999th and
											// later rows of a group, so a large group does not sit
											// in memory all at once.
											if(rowIndex%1000==0){
												//每1000条写出一次，节省内存
												fOutput.write(sb.toString().getBytes("utf-8"));
												sb.setLength(0);
											}
										}
									}
									// Closes the table and the div opened for this group. This
									// only happens when a history list exists.
									sb.append("</table></div>");
								}
							}
						}
						// Writes whatever is left in the buffer after the last group, then the
						// closing tags.
						fOutput.write(sb.toString().getBytes("utf-8"));
						fOutput.write("</BODY></HTML>".toString().getBytes("utf-8"));
						// The stream is closed here on success. The finally block closes it again
						// and ignores any exception, which also covers the failure paths.
						fOutput.close();
						// 弹出成功消息
						KSPromptDialog.openSuccess(edit.getDialogShell(),RESOURCES.getText("BASE_EXPORT_HTMLOK"));
					
				
				} catch (Throwable e) {
					// Every failure, whatever its cause, is logged and shown to the user with the
					// file-not-found message.
					PrintInfoUtil.printError(e);
					KSPromptDialog.openError(edit.getDialogShell(),  RESOURCES.getText("BASE_EXPORT_FILENOTFOUND"));
				} finally {
					if (fOutput != null) {
						try {
							fOutput.close();
						} catch (Exception ignore) {
						}
					}
					// The busy flag belongs to a widget, so it is reset through asyncExec on the
					// UI thread. Because this sits in finally, it also runs after a "no data"
					// return or a failure.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							edit.getBusyIndicator().setBusy(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * Escapes the five HTML-special characters one at a time, so an ampersand in the input is
	 * escaped exactly once. For example, a<b&c becomes a&lt;b&amp;c. Null gives an empty string.
	 */
	private static String escapeHtml(Object value) {
		if (value == null) {
			return "";
		}
		String text = value.toString();
		// The 16 extra characters of capacity leave room for a few entity expansions before the
		// builder has to grow.
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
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
	 * Returns the opening HTML: a UTF-8 meta tag, the table and record-bar styles, and the
	 * viewRecord script. The script toggles the display of div hdRec_i between hidden and shown.
	 * The bar's background image URL is built from Httptools.getCoreHost(), so the saved file
	 * loads that image from the core host when it is opened.
	 */
	private StringBuffer buildHtmlHeader() {
		StringBuffer sb=new StringBuffer();
		sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
		.append("<HTML>")
		.append("<HEAD>")
		.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ")
		.append(" <style type=\"text/css\">")
		.append("table {")
		.append("table.stats {width: 480px;border-collapse:collapse;font-size:12px;}")
		.append("table.stats td {border: 1px #bedae8 solid}")
		.append("}")
		.append(".title{background-color:#B8E0FF;font-size:13px;font-weight:bolder;}")
		.append(".td1{text-align:center;padding:3px;white-space: nowrap;}")
		.append(".td2{padding-left:3px;white-space: nowrap;}")
		.append(".td3{padding-left:3px;white-space: normal;}}")
		.append(".tr1{background-color:#daebf5;height:23px;}")
		.append(".tr2{height:23px;}")
		.append(".recordBarAt span{width:300px;}")
		.append(".recordBarAt{color:#014687;font-weight:bold;border-bottom:1px dashed #014687;FONT-SIZE: 14px;MARGIN: 7px 0px 3px;padding-left:15px;background:url(")
		.append(Httptools.getCoreHost()).append("/images/onlineCs/sub.gif) no-repeat 3px 2px;cursor:pointer;}")//sub.gif
		.append("</style>")
		.append("<script> var viewRecord=function(i,o){var div=document.getElementById('hdRec_'+i);if(div.style.display=='none'){div.style.display='';}else{ div.style.display='none';	}}</script>")
		.append("</HEAD>")
		.append("<BODY>");
	// The BODY is left open on purpose. exportHtml appends the records and the closing tags after
	// it.
	return sb;
	}
	
	/**
	 * 
	 * 导出EXCEL
	 * 
	 * @param fileName
	 * @param params
	 */
	public void exportExcel(final CompClickReport edit, final String fileName, final Map<String, Object> params) {
		// As with the HTML export, a missing editor means nothing is exported and no Job is
		// scheduled.
		if(edit==null){
			return;
		}
		// 标记开始
		edit.getBusyIndicator().setBusy(true);
		// 根据搜索条件导出excel
		Job job = new Job("execl") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Passed to StatementInOrOut so the workbook groups history rows by visitor ID or
				// by visitor IP, matching the statistics type.
				boolean visitIdOraIp = CcConstant.SfStatisticsType.ID.equals(params.get("staType"));
				FileOutputStream fOutput = null;
				try {
					
					// Same paged fetch as the HTML export. Null data ends the Job with no file and
					// no message.
					List[] data=fetchAllRecords(params);
					if(data==null){
						return Status.OK_STATUS;
					}
					
					List<Object[]> statements = data[0];
					List<CcSfSearchHistoryForm> histories  = data[1];
					
					
					
					// 导出excel
					StatementInOrOut statementOrder = new StatementInOrOut(CcSfSearchHistoryForm.class);
					// The whole workbook is built in memory from both lists before the output file
					// is opened, so a failure here leaves no file behind.
					HSSFWorkbook workBook = statementOrder.createWorkbook(RESOURCES.getText("SPITECLICK_EXPORT_REPORT"), statements, histories, visitIdOraIp);

					// 创建输出
					fOutput = new FileOutputStream(fileName);
					// The file is created or truncated only at this point. The finally block
					// closes the stream again, ignoring errors.
					workBook.write(fOutput);
					fOutput.close();
					// 弹出成功消息
					KSPromptDialog.openSuccess(edit.getDialogShell(),RESOURCES.getText("BASE_EXPORT_EXCELOK"));
				} catch (Throwable e) {
					// Any failure is logged and reported with the file-not-found text, whatever
					// the real cause was.
					PrintInfoUtil.printError(e);
					KSPromptDialog.openError(edit.getDialogShell(), RESOURCES.getText("BASE_EXPORT_FILENOTFOUND"));
				} finally {
					if (fOutput != null) {
						try {
							fOutput.close();
						} catch (Exception ignore) {
						}
					}
					// The busy indicator is cleared on the UI thread on success, on failure and
					// when there is no data.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							edit.getBusyIndicator().setBusy(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	// 获取抵制词
	public QueryResult<CcSfKeywordForm> queryKeywords(Map<String, Object> params) throws Exception {
		// A null map returns null without a request. exportKeywords then fails on the null result,
		// and its catch reports that to the callback.
		if (params == null) {
			return null;
		}
		KsMessage message = (KsMessage) Httptools.sendRequest("cc_sf_query", params);
		if (message.getCode() != 8) {
			throw new ServerException(message.getCode());
		}
		return (QueryResult<CcSfKeywordForm>) message.getBean();
	}

	// 删除一组抵制词
	public boolean deleteKeywords(Set<Integer> keys) {
		// A null key set throws inside this try block, so it is logged and the method returns
		// false.
		try {
			StringBuilder sbIds = new StringBuilder();
			for (Integer seId : keys) {
				// Null or non-positive ids are dropped, so {0, 3, null, 7} becomes "3,7".
				if (seId == null || seId <= 0) {
					continue;
				}
				sbIds.append(seId).append(",");
			}
			// Drops the trailing comma left by the loop: "3,7," becomes "3,7".
			if (sbIds.length() > 0) {
				sbIds.deleteCharAt(sbIds.length() - 1);
			}
			// When no valid id remains, the method returns false without contacting the server.
			if (sbIds.length() <= 0) {
				return false;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ids", sbIds.toString());
			KsMessage message = (KsMessage) Httptools.sendRequest("cc_sf_delete", params);
			if (message.getCode() != 8) {
				throw new ServerException(message.getCode());
			}
			return true;
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
		}
		return false;
	}

	/**
	 * 保存抵制词
	 * 
	 * @return
	 */
	public boolean saveKeyword(Shell shell, CcSfKeywordForm keyword) {
		try {
			// A keyword with no seId is sent as an add, otherwise as an update. BeanMap passes the
			// form's bean properties as the request parameters.
			KsMessage message = (KsMessage) Httptools.sendRequest(null == keyword.getSeId() ? "cc_sf_add" : "cc_sf_update", new BeanMap(keyword));
			if (message.getCode() != 8) {
				throw new ServerException(message.getCode());
			}
			return true;
		} catch (Exception e) {
			// The error is shown on the given shell and logged, and the caller gets false.
			KSPromptDialog.openError(shell, e);
			PrintInfoUtil.printError(e);
		}
		return false;
	}

	/**
	 * 导入关键词
	 * 
	 * @return 导入成功的消息
	 */
	public String importKeywords(String fileName) {
		try {
			// Uploads the file itself through sendFileToCore. On success, the reply bean converted
			// to a string is returned as the import message; any failure gives null.
			KsMessage message = (KsMessage) Httptools.sendFileToCore("cc_sf_leadin", fileName, null);
			if (message.getCode() != 8) {
				throw new ServerException(message.getCode());
			}
			return KSUtil.getString(message.getBean());
		} catch (Throwable e) {
			PrintInfoUtil.printError(e);
		}
		return null;
	}

	/**
	 * 导出关键词
	 * 
	 * @param fileName
	 * @param params
	 */
	public void exportKeywords(final String fileName, final Map<String, Object> params, final KeywordExcel edit, final KsCommCommand ksCommCommand) {

		Job job = new Job("leadOutKeyWord") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					// Works on a copy, so the caller's filter map never receives the paging keys.
					final Map<String, Object> queryParam = new HashMap<String, Object>();
					queryParam.putAll(params);
					queryParam.put("curPage", 1);
					int maxRecords = 300;
					queryParam.put("pageSize", maxRecords);
					edit.setMessage("正在向服务器请求数据……");
					PrintInfoUtil.sleep(100l);
					QueryResult<CcSfKeywordForm> result = queryKeywords(queryParam);
					List<CcSfKeywordForm> keywords = result.getResultlist();
					if (keywords == null) {
						keywords = new ArrayList<CcSfKeywordForm>();
					}
					if (result != null && result.getTotalrecord() > 0) {
						PrintInfoUtil.sleep(100l);
						// Progress is the share of rows downloaded so far, using integer division:
						// 300 of 750 rows gives 40.
						edit.setProgress(keywords.size() * 100 / result.getTotalrecord());
						edit.setMessage("已下载数据(" + keywords.size() + "/" + result.getTotalrecord() + ")");
						if (result.getTotalPage() > 1) {// 有多页记录
							int curPage = 1;
							// The same post-increment paging as in fetchAllRecords: every page
							// from 2 to totalPage is requested once.
							while (curPage++ < result.getTotalPage()) {
								queryParam.put("curPage", curPage);
								result = queryKeywords(queryParam);
								if (result != null && result.getResultlist() != null) {
									keywords.addAll(result.getResultlist());
								}
								PrintInfoUtil.sleep(1000l);
								// Progress is recomputed after each page from the total the server
								// reported in that page's reply.
								edit.setProgress(keywords.size() * 100 / result.getTotalrecord());
								edit.setMessage("已下载数据(" + keywords.size() + "/" + result.getTotalrecord() + ")");
							}
						}
					}
					PrintInfoUtil.sleep(3000l);
					edit.setProgress(100);
					edit.setMessage("数据下载完成,准备生成文件");
					PrintInfoUtil.sleep(1000l);

					// 创建workbook
					String CLIENT_DETAIL_SHEET = "竞价关键词";
					HSSFWorkbook workBook = new HSSFWorkbook();
					HSSFSheet sheet = workBook.createSheet(CLIENT_DETAIL_SHEET);

					HSSFRow detailRow = null;
					HSSFCell cell = null;
					HSSFCellStyle style = null;

					// 创建标题行
					style = workBook.createCellStyle();
					HSSFFont font = workBook.createFont();
					font.setFontHeightInPoints((short) 12);
					font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
					style.setFont(font);
					int offset = 0;

					// 创建冻结窗口
					sheet.createFreezePane(0, 1, 0, 1);

					// 标题
					String[] HEADS = { "BASE_SN", "SPITECLICK_SEONAME", "BASE_KEYWORDS", "SPITECLICK_KEYCONSUME", "SPITECLICK_PRIVELOGO" };
					detailRow = sheet.createRow(offset++);
					for (int i = 0; i < HEADS.length; i++) {
						cell = detailRow.createCell(i);
						cell.setCellStyle(style);
						cell.setCellValue(RESOURCES.getText(HEADS[i]));
					}

					edit.setProgress(0);
					edit.setMessage("正在生成文件……");
					PrintInfoUtil.sleep(1000l);

					if (keywords != null) {
						int idx = 1;
						// percent starts at 100, so with several keywords the first row already
						// triggers an update. With 4 keywords, rows 1 to 4 give 25, 50, 75 and
						// 100, and each one updates. With a single keyword, row 1 gives 100 and no
						// update is sent here; the final updateProgress call below still reports
						// 100.
						int percent = 100;
						for (CcSfKeywordForm keyword : keywords) {
							PrintInfoUtil.sleep(1000l);
							// 创建数据行
							int subIdx = 0;
							detailRow = sheet.createRow(offset++);
							// 序号
							detailRow.createCell(subIdx++).setCellValue(idx);
							// 搜索引擎
							detailRow.createCell(subIdx++).setCellValue(KSUtil.nullToEmpty(keyword.getSeType()));
							// 关键词
							detailRow.createCell(subIdx++).setCellValue(KSUtil.nullToEmpty(keyword.getKeyword()));
							// 消耗
							cell = detailRow.createCell(subIdx++);
							// A missing price leaves the cell empty instead of writing zero.
							if (keyword.getKeywordPrice() != null) {
								cell.setCellValue(keyword.getKeywordPrice().doubleValue());
							}
							// 价格等级
							cell = detailRow.createCell(subIdx++);
							if (keyword.getPriceLeave() != null) {
								try {
									// valueOf throws for a name that is not a PriceLevel constant.
									// The empty catch then leaves the cell blank. A known level is
									// written as its name, a bar and the localized text of
									// "pricelevel_" plus the lower-cased name.
									CcConstant.PriceLevel level = CcConstant.PriceLevel.valueOf(keyword.getPriceLeave());
									cell.setCellValue(level.name() + "|" + RESOURCES.getText("pricelevel_" + level.name().toLowerCase()));
								} catch (Exception e) {

								}
							}

							if ((idx * 100 / keywords.size()) != percent) {
								percent = idx * 100 / keywords.size();
								edit.updateProgress(percent, "正在生成文件(" + percent * 100 / 100 + "%)……");
							}
							idx++;
						}
					}

					PrintInfoUtil.sleep(1000l);
					edit.updateProgress(100, "生成文件完成");

					PrintInfoUtil.sleep(1000l);
					// 创建输出
					FileOutputStream fOutput = new FileOutputStream(fileName);
					// The stream is closed even if writing the workbook fails. That failure then
					// reaches the outer catch and the exception callback.
					try {
						workBook.write(fOutput);
					} finally {
						fOutput.close();
					}

					// 成功
					final int count = keywords.size();

					// On success, the number of exported keywords is handed to the callback on the
					// UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback(count);
						}
					});

				} catch (final Exception e) {
					// Failures also reach the callback through the UI thread before they are
					// logged.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doException(e);
						}
					});
					PrintInfoUtil.printTitledError("获取基本配置", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 查询白名单
	 * 
	 * @param params
	 * @param ksCommCommand
	 */
	public void queryWhiteList(final Map<String, Object> params, final KsCommCommand ksCommCommand) {
		Job job = new Job("queryWhiteListData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The filter map is sent as it is. Paging, if any, is left to the caller.
					final KsMessage message = (KsMessage) Httptools.sendRequest("cc_sfwhite_query", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The raw reply bean goes to the callback on the UI thread, so the
							// caller has to cast it.
							ksCommCommand.doCallback(message.getBean());
						}
					});
				} catch (final Exception e) {
					PrintInfoUtil.printTitledError("查询白名单", e);
					// Unlike the success path, the exception callback is called directly on the
					// Job's thread, not through asyncExec.
					ksCommCommand.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 删除白名单
	 * 
	 * @param keys
	 * @return
	 */
	public boolean deleteWhiteList(Set<Integer> keys, Integer siteId) {
		try {

			// Ids are filtered and joined as in deleteKeywords, e.g. {5, -1, 9} becomes "5,9". The
			// siteId goes along as its own parameter.
			StringBuilder sbIds = new StringBuilder();
			for (Integer id : keys) {
				if (id == null || id <= 0) {
					continue;
				}
				sbIds.append(id).append(",");
			}
			if (sbIds.length() > 0) {
				sbIds.deleteCharAt(sbIds.length() - 1);
			}
			// When no valid id is left, the method returns false and no request is sent.
			if (sbIds.length() <= 0) {
				return false;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ids", sbIds.toString());
			params.put("siteId", siteId);
			KsMessage message = (KsMessage) Httptools.sendRequest("cc_sfwhite_delete", params);
			if (message.getCode() != 8) {
				throw new ServerException(message.getCode());
			}
			return true;
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
			// Any failure, including a null key set, is logged and turned into false.
			return false;
		}

	}

	/**
	 * 保存或者修改白名单
	 * 
	 * @param curForm
	 */
	public void saveWhiteList(final CcSfWhiteListForm curForm, final KsCommCommand ksCommCommand) {
		Job job = new Job("saveOrUpadteWhiteList") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A form without an id is created on the server, and one with an id is
					// updated.
					String apiName = curForm.getId() == null ? "cc_sfwhite_add" : "cc_sfwhite_update";
					// 同步到服务器
					KsMessage message = (KsMessage) Httptools.sendRequest(apiName, new BeanMap(curForm));
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// 到这里就表示数据保存成功了
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Success is reported with a null argument. Callers that need the
							// saved data must query it again.
							ksCommCommand.doCallback(null);
						}
					});
				} catch (final Exception e) {
					PrintInfoUtil.printTitledError("保存或者修改对应白名单", e);
					// As in queryWhiteList, failures reach the exception callback on the Job
					// thread, not the UI thread.
					ksCommCommand.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	// 获取防拦截点击黑名单
	public QueryResult<CcSfBlackListForm> queryBlackList(Map<String, Object> params) throws Exception {
		// A null map returns null without a request. exportBlackList reads that null as "nothing
		// to export".
		if (params == null) {
			return null;
		}
		KsMessage message = (KsMessage) Httptools.sendRequest("cc_sfblack_query", params);
		if (message.getCode() != 8) {
			throw new ServerException(message.getCode());
		}
		return (QueryResult<CcSfBlackListForm>) message.getBean();
	}

	// 删除一组黑名单
	public boolean removeBlackList(Set<Integer> keys, Integer siteId) {
		try {
			// The ids are built the same way as in deleteWhiteList: invalid ids are skipped and
			// the trailing comma is trimmed.
			StringBuilder sbIds = new StringBuilder();
			for (Integer id : keys) {
				if (id == null || id <= 0) {
					continue;
				}
				sbIds.append(id).append(",");
			}
			if (sbIds.length() > 0) {
				sbIds.deleteCharAt(sbIds.length() - 1);
			}
			if (sbIds.length() <= 0) {
				return false;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ids", sbIds.toString());
			params.put("siteId", siteId);
			// Both the joined ids and the siteId are sent, so the server action receives the site
			// together with the records.
			KsMessage message = (KsMessage) Httptools.sendRequest("cc_sfblack_remove", params);
			if (message.getCode() != 8) {
				throw new ServerException(message.getCode());
			}
			return true;
		} catch (Exception e) {
			PrintInfoUtil.printError(e);
		}
		return false;
	}

	/**
	 * 保存或者修改防拦截点击黑名单
	 * 
	 * @param curForm
	 */
	public void saveBlackList(final CcSfBlackListForm curForm, final KsCommCommand ksCommCommand) {
		Job job = new Job("saveOrUpdateBlackList") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A form without an id is added, and one with an id is updated. BeanMap sends
					// every bean property of the form.
					String apiName = curForm.getId() == null ? "cc_sfblack_add" : "cc_sfblack_update";
					// 同步到服务器
					KsMessage message = (KsMessage) Httptools.sendRequest(apiName, new BeanMap(curForm));
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// 到这里就表示数据保存成功了
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback(null);
						}
					});

				} catch (final Exception e) {
					// The failure is logged and then passed to the exception callback on the Job
					// thread.
					PrintInfoUtil.printTitledError("保存或者修改对应黑名单", e);
					ksCommCommand.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}

	/**
	 * 
	 * 获取基本配置
	 * 
	 */
	public void loadConfigParam(final KsCommCommand ksCommCommand) {
		// The server is only asked while nothing is cached. After the first successful load, later
		// calls are answered from memory.
		if (null == this.configParam) {
			Job job = new Job("initDataAuto") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// sendAction is used because this action takes no parameters.
						KsMessage message = (KsMessage) Httptools.sendAction("cc_sfparam_loadparam");
						if (message.getCode() == 8) {
							// The reply is cached before the clone is made, so the cache holds the
							// server's object and callers never get it directly.
							configParam = ((CcSfConfigParamForm) message.getBean());
						} else {
							throw new ServerException(message.getCode());
						}
						final CcSfConfigParamForm retParam;
						// 将配置克隆
						if (null != configParam) {
							// BeanUtils.cloneBean copies the bean's properties into a new
							// instance, so a caller editing the returned form does not change the
							// cache until it is saved.
							retParam = (CcSfConfigParamForm) BeanUtils.cloneBean(configParam);
						} else {
							retParam = null;
						}
						// 同步返回
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.doCallback(retParam);
							}
						});
					} catch (final Exception e) {
						// The exception callback runs directly on the Job thread, not through
						// asyncExec.
						ksCommCommand.doException(e);
						PrintInfoUtil.printTitledError("获取基本配置", e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			// With a cached value, the callback runs at once on the calling thread, before this
			// method returns, and receives a fresh clone.
			try {
				ksCommCommand.doCallback((CcSfConfigParamForm) BeanUtils.cloneBean(this.configParam));
			} catch (Exception e) {
				ksCommCommand.doException(e);
				PrintInfoUtil.printTitledError("获取基本配置 - 回调", e);
			}
		}
	}

	/**
	 * 保存基本配置
	 * 
	 */
	public void saveConfigParam(final CcSfConfigParamForm curForm, final CcConstant.SfParamsAction action, final KsCommCommand ksCommCommand) {
		Job job = new Job("saveOrUpateBasic") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 同步到服务器
					String apiName = "cc_sfparam_updateparam";
					// The bean's properties are copied into a plain map so that the extra "action"
					// key can be added next to them.
					BeanMap beanMap = new BeanMap(curForm);
					// 把值复制
					Map params = new HashMap();
					params.putAll(beanMap);
					// Without an action, only the form's own properties are sent.
					if (action != null) {
						params.put("action", action);
					}
					final KsMessage message = (KsMessage) Httptools.sendRequest(apiName, params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// 到这里就表示数据保存成功了,重新设置参数
					if (configParam != null) {
						// 保存处理
						BeanUtils.copyProperties(configParam, curForm);
					}
					// 同步返回
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The callback gets the server's reply bean, not the saved form.
							ksCommCommand.doCallback(message.getBean());
						}
					});
				} catch (final Exception e) {
					ksCommCommand.doException(e);
					PrintInfoUtil.printTitledError("保存基本配置", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 获取阻击动作参数设置
	 * 
	 */
	public void loadActionParams(final KsCommCommand ksCommCommand) {
		// An empty cached list is handled like a missing one, so the server is asked again.
		if (actionParams == null || actionParams.size() < 1) {
			Job job = new Job("loadActionParam") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage message = (KsMessage) Httptools.sendAction("cc_sfparam_loadactionparam");
						if (message.getCode() == 8) {
							actionParams = (List<CcSfBlockActionParamForm>) message.getBean();
						} else {
							throw new ServerException(message.getCode());
						}
						final List<CcSfBlockActionParamForm> retParams;
						if (null != actionParams) {
							// Callers get a copy made by SWTUtil.cloneList, not the cached list
							// itself.
							retParams = SWTUtil.cloneList(actionParams);
						} else {
							retParams = null;
						}
						// 同步返回
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.doCallback(retParams);
							}
						});
					} catch (final Exception e) {
						ksCommCommand.doException(e);
						PrintInfoUtil.printTitledError("获取阻击动作参数设置", e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			try {
				// The cached path answers synchronously through onSuccess, while the server path
				// uses doCallback on the UI thread. Both must work for a caller.
				ksCommCommand.onSuccess(SWTUtil.cloneList(actionParams));
			} catch (Throwable e) {
				ksCommCommand.doException(e);
				PrintInfoUtil.printTitledError("获取阻击动作参数设置", e);
			}
		}
	}

	/**
	 * 保存阻击动作参数设置
	 * 
	 */
	public void saveActionParams(final List<CcSfBlockActionParamForm> curForms, final KsCommCommand ksCommCommand) {
		// A null or empty list sends nothing to the server, and the callback fires at once on the
		// calling thread.
		if (curForms != null && curForms.size() >= 1) {
			Job job = new Job("saveOrUpdateActionParam") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// 同步到服务器
						String apiName = "cc_sfparam_updateactionparam";
						
						// 把值复制
						Map<String, Object> params = new HashMap<String, Object>();
						// The whole list goes to the server as one JSON array string under
						// "codes".
						params.put("codes", JSONArray.fromObject(curForms).toString());
						KsMessage message = (KsMessage) Httptools.sendRequest(apiName, params);
						if (message.getCode() != 8) {
							throw new ServerException(message.getCode());
						}
						
						boolean discard=false;
						
						// 到这里就表示数据保存成功了,重新设置参数
						for(CcSfBlockActionParamForm param:curForms){
							if (param.getBlockId() == null) {
								discard=true;
								break;
							}
						}
						if(discard){
							actionParams=null;
						}else{
						// 直接放入
							actionParams = curForms;
						}
						// 同步方法
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.doCallback(null);
							}
						});
					} catch (final Exception e) {
						ksCommCommand.doException(e);
						PrintInfoUtil.printTitledError("保存阻击动作参数设置", e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}else{
			//同步方法
			ksCommCommand.doCallback(null);
		}

	}

	/**
	 * 
	 * 加载所有的动作
	 * 
	 */
	public void loadActions(final KsCommCommand ksCommCommand) {
		// As with the action parameters, an empty cache counts as not loaded.
		if (actions == null || actions.size() < 1) {
			Job job = new Job("loadActions") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage message = (KsMessage) Httptools.sendAction("cc_sfparam_loadactions");
						if (message.getCode() == 8) {
							actions = (List<CcSfBlockActionForm>) message.getBean();
						} else {
							throw new ServerException(message.getCode());
						}
						
						final List<CcSfBlockActionForm> retActions;
						if(null!=actions){
							// The callback receives a copy, so changes made in the UI stay out of
							// the cache until saveActions runs.
							retActions=SWTUtil.cloneList(actions);
						}else{
							retActions=null;
						}

						// 同步返回
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.doCallback(retActions);
							}
						});
					} catch (final Exception e) {
						ksCommCommand.doException(e);
						PrintInfoUtil.printTitledError("阻击方式查询", e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			try {
				// The cached path calls onSuccess synchronously on the calling thread, while the
				// Job path goes through doCallback on the UI thread.
				ksCommCommand.onSuccess(SWTUtil.cloneList(actions));
			} catch (Exception e) {
				ksCommCommand.doException(e);
				PrintInfoUtil.printTitledError("阻击方式查询 - 回调", e);
			}
		}

	}

	/**
	 * 
	 * 保存动作
	 * 
	 * @param curForms
	 */
	public void saveActions(final List<CcSfBlockActionForm> curForms, final KsCommCommand ksCommCommand) {
		// A null or empty list is not sent. The callback fires at once with null.
		if (curForms != null && curForms.size() >= 1) {
			Job job = new Job("saveOrUpdateActions") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// 同步到服务器
						String apiName = "cc_sfparam_updateactions";
						// 把值复制
						Map<String, Object> params = new HashMap<String, Object>();
						// The list is sent as a JSON array string under "codes", the same shape as
						// in saveActionParams.
						params.put("codes", JSONArray.fromObject(curForms).toString());
						KsMessage message = (KsMessage) Httptools.sendRequest(apiName, params);
						if (message.getCode() != 8) {
							throw new ServerException(message.getCode());
						}
						// 到这里就表示数据保存成功了,这里只做标记，后面需要重新加载
						actions = null;
						// 同步返回
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.doCallback(null);
							}
						});
					} catch (final Exception e) {
						ksCommCommand.doException(e);
						PrintInfoUtil.printTitledError("保存阻击动作", e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			// 同步执行方法
			ksCommCommand.doCallback(null);
		}
	}

	/**
	 * 
	 * 加载自动阻击设置
	 * 
	 */
	public void loadAutoBlocks(final KsCommCommand ksCommCommand) {
		// An empty list is refetched, just like a missing one.
		if (autoBlocks == null || autoBlocks.size() < 1) {
			Job job = new Job("initDataAuto") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage message = (KsMessage) Httptools.sendAction("cc_sfparam_loadautoblocks");
						if (message.getCode() == 8) {
							// The reply list itself is cached and later handed to callers without
							// copying, so changes a caller makes to it also change the cache.
							autoBlocks = (List<CcSfAutoBlockParamForm>) message.getBean();
						} else {
							throw new ServerException(message.getCode());
						}

						// 同步返回
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// 加载数据后，执行
								ksCommCommand.doCallback(autoBlocks);
							}
						});
					} catch (final Exception e) {
						ksCommCommand.doException(e);
						PrintInfoUtil.printTitledError("查询自动阻击参数", e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			// The cached path calls doCallback synchronously on the calling thread with the shared
			// list.
			ksCommCommand.doCallback(autoBlocks);
		}
	}

	/**
	 * 
	 * 保存或者更新自动阻击参数
	 * 
	 * @param curForms
	 */
	public void saveAutoBlocks(final CcSfConfigParamForm curParam, final Set<CcSfAutoBlockParamForm> curForms, final KsCommCommand ksCommCommand) {
		Job job = new Job("saveOrUpadteAutoBlocks") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 同步到服务器
					String apiName = "cc_sfparam_updateautoblocks";
					// 把值复制
					Map<String, Object> params = new HashMap<String, Object>();
					// Only the three auto-block settings and the config id are taken from
					// curParam. Its other fields are not sent.
					if (curParam != null) {
						params.put("autoExpireTime", curParam.getAutoExpireTime());
						params.put("autoExpireTimeUnit", curParam.getAutoExpireTimeUnit());
						params.put("autoDefer", curParam.getAutoDefer());
						params.put("id", curParam.getId());
					}
					// The "codes" parameter is left out when the set is null or empty, so the
					// settings can be saved without any block rows.
					if (curForms != null && curForms.size() > 0) {
						params.put("codes", JSONArray.fromObject(curForms).toString());
					}
					KsMessage message = (KsMessage) Httptools.sendRequest(apiName, params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}

					// 重新设置参数
					if (configParam != null && curParam != null) {
						configParam.setAutoDefer(curParam.getAutoDefer());
						configParam.setAutoExpireTime(curParam.getAutoExpireTime());
						configParam.setAutoExpireTimeUnit(curParam.getAutoExpireTimeUnit());
					}
					// A loaded cached config takes the three auto-block values just saved. Clearing
					// autoBlocks makes the next loadAutoBlocks call refetch.
					autoBlocks = null;

					// 同步方法
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Completion is reported with null. Callers reload through
							// loadAutoBlocks to see the saved rows.
							ksCommCommand.doCallback(null);
						}
					});

				} catch (final Exception e) {
					ksCommCommand.doException(e);
					PrintInfoUtil.printTitledError("保存自动阻击参数", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Unlike fetchAllRecords, this method writes curPage and pageSize straight into the caller's
	 * map. Failure of the first query throws to the caller.
	 */
	public boolean exportBlackList(final Map<String, Object> params, final String fileName) throws Exception {

		// 查询所有黑名单数据
		params.put("curPage", 1);
		params.put("pageSize", 300);
		QueryResult<CcSfBlackListForm> result = this.queryBlackList(params);
		if (result != null) {

			// 所有的数据
			List<CcSfBlackListForm> forms = null;
			// forms stays null when the server reports zero records. The sheet then only has its
			// header row.
			if (result.getTotalrecord() > 0) {
				forms = result.getResultlist();
			}
			if (forms != null && forms.size() >= 1) {
				try {
					// Paging follows the page number the server reports. Each round asks for
					// curPage + 1 until that number reaches totalPage; for 2 pages, page 1 is
					// followed by one request for page 2.
					while (result.getCurPage() < result.getTotalPage()) {
						params.put("curPage", result.getCurPage() + 1);
						result = this.queryBlackList(params);
						if (result.getResultlist() != null) {
							forms.addAll(result.getResultlist());
						}
					}
				} catch (Exception e) {
					// A failure on a later page is only logged. The export continues with the rows
					// gathered so far.
					PrintInfoUtil.printError(e);
				}
			}

			// 写文件 ----------------------------

			// 黑名单数据导出
			String CLIENT_DETAIL_SHEET = "黑名单";
			HSSFWorkbook workBook = new HSSFWorkbook();
			HSSFSheet sheet = workBook.createSheet(CLIENT_DETAIL_SHEET);

			HSSFRow detailRow = null;
			HSSFCell cell = null;
			HSSFCellStyle style = null;

			// 创建标题行
			style = workBook.createCellStyle();
			HSSFFont font = workBook.createFont();
			font.setFontHeightInPoints((short) 12);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			style.setFont(font);
			int offset = 0;

			// 创建冻结窗格
			sheet.createFreezePane(0, 1, 0, 1);

			// 标题
			String[] HEADS = {
					"BASE_SN",// 序号
					"SPITECLICK_BLACKLISTSOURCE",// 来源
					"IP",
					"ID",
					"VISITOR_SEARCHENGINE",
					"SPITECLICK_NUM",
					"SPITECLICK_THIRWAY2",// 阻止方式
					"SPITECLICK_THIRNUM",// 累积阻击
					"SPITECLICK_THIRTIME",// 失效时间
					"SPITECLICK_ISDEFUAT" };// 是否生效

			detailRow = sheet.createRow(offset++);
			for (int i = 0; i < HEADS.length; i++) {
				cell = detailRow.createCell(i);
				cell.setCellStyle(style);
				// localize falls back to the key itself when no text is found, so headers such as
				// "IP" and "ID" can appear literally.
				cell.setCellValue(localize(HEADS[i]));
			}

			// 来源文本
			String userSourceText = RESOURCES.getText("SPITECLICK_SOURCE_TYPE_USER");
			String systemSourceText = RESOURCES.getText("SPITECLICK_SOURCE_TYPE_SYSTEM");
			if (forms != null) {
				int idx = 1;
				for (CcSfBlackListForm form : forms) {

					int sOffset = 0;
					String source = form.getSource();
					// A record without a source is labelled as system.
					if (null == source) {
						source = CcConstant.SfSourceType.system.name();
					}
					// Any source other than the system constant's name is labelled as user.
					boolean system = source.equals(CcConstant.SfSourceType.system.name());

					detailRow = sheet.createRow(offset++);

					// 编号
					detailRow.createCell(sOffset++).setCellValue(idx++);

					// 系统/用户
					detailRow.createCell(sOffset++).setCellValue(KSUtil.nullToEmpty(system ? systemSourceText : userSourceText));

					// IP
					detailRow.createCell(sOffset++).setCellValue(KSUtil.nullToEmpty(form.getVisitorIp()));

					// ID
					detailRow.createCell(sOffset++).setCellValue(KSUtil.nullToEmpty(form.getVisitorId()));

					// 搜索引擎
					detailRow.createCell(sOffset++).setCellValue(KSUtil.nullToEmpty(RESOURCES.getText(form.getSearchEngine())));

					// 点击次数
					detailRow.createCell(sOffset++).setCellValue(form.getClickTimes().intValue());

					// 阻击方式
					detailRow.createCell(sOffset++).setCellValue(KSUtil.nullToEmpty(RESOURCES.getText(KSUtil.getString(CcConstant.SfAction.values()[form.getBlockType().intValue()]).toUpperCase())));

					// 累积阻击
					detailRow.createCell(sOffset++).setCellValue(form.getBlockCount().intValue());

					// 失效时间
					detailRow.createCell(sOffset++).setCellValue(KSUtil.dateToString(form.getBlockTime()));

					// 是否生效
					detailRow.createCell(sOffset++).setCellValue(RESOURCES.getText(KSUtil.isTrue(form.getIfBlock()) ? "BASE_YES" : "BASE_NO"));

				}
			}

			// 创建输出
			FileOutputStream fOutput = new FileOutputStream(fileName);
			try {
				workBook.write(fOutput);
			} finally {
				fOutput.close();
			}
			return true;
		}
		// false is returned only when the first query gave no result object, and in that case no
		// file is written.
		return false;
	}

	/**
	 * Returns the localized text for a key, or the key itself when the lookup yields an empty
	 * string. A null key gives null.
	 */
	private String localize(String key) {
		if (key == null) {
			return null;
		}
		String message = RESOURCES.getText(key);
		if (message.length() > 0) {
			return message;
		}
		return key;
	}

}
