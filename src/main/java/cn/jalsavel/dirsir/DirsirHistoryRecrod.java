/*
 * Shows a visitor's past chat records in an embedded VisitorHistoryRecord view and reloads it
 * whenever a new visitor form is set. setVisitorForm shows a loading page and schedules one shared
 * query task for 500 ms later, cancelling any pending run first, so quick successive selections
 * trigger only the last query. When the task fires it reads the current visitorForm field.
 * TdVisitorInfoForm forms are queried through the shortcut controller with parameters from
 * buildQueryParams. SdkTdVisitorInfoForm forms go through KSSDKCtrl, and those results are
 * rendered by showDialogRecords. onRefresh must run first, since it creates the view that every
 * load targets.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.history.VisitorHistoryRecord;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DirsirHistoryRecrod extends KSPanel {

	/**
	 * Created in onRefresh and null before then, which is why setVisitorForm and
	 * applyDisplayOptions check it.
	 */
	private VisitorHistoryRecord historyRecord;
	private DirsirShortcutCtrl shortcutCtrl;
	/**
	 * Latest form passed to setVisitorForm; the query task reads it when it fires, not when it was
	 * scheduled, so it queries the most recent visitor.
	 */
	private BaseVisitorInfoForm visitorForm;
	/**
	 * Created once by getQueryTask and reused, because SWT's timerExec identifies a pending timer
	 * by its Runnable; a new instance on each call could not be cancelled.
	 */
	private Runnable queryTask;

	public DirsirHistoryRecrod(Composite parent, int style,DirsirShortcutCtrl shortcutCtrl) {
		super(parent, style);
		this.shortcutCtrl = shortcutCtrl;
	}

	@Override
	public void onRefresh() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.setLayout(layout);
		historyRecord = new VisitorHistoryRecord(this, SWT.NONE);
		historyRecord.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
	
	public void setVisitorForm(BaseVisitorInfoForm visitorForm){
		this.visitorForm = visitorForm;
		if(visitorForm!=null){
			// Placeholder page with a loading animation from the application's plugins folder,
			// shown until the query result replaces it.
			String noRecordHtml = "<table style=\"width:100%;height:430px;text-align:center;vertical-align:middle;\">"
					+ "<tr><td><img src=\"file:///"
					+ FileUtil.getAppPath()
					+ "/plugins/images/dirsirLoading.gif\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";			
			if(historyRecord != null && !historyRecord.isDisposed()) {
				historyRecord.loadUrl(noRecordHtml);
			}
			// A negative delay cancels any pending run of the same task, which is then rescheduled
			// for 500 ms; for example, three calls 100 ms apart cause one query, 500 ms after the
			// third.
			getDisplay().timerExec(-1,getQueryTask());
			getDisplay().timerExec(500, getQueryTask());
		}
		else {
			// Cancels the queued query so that none starts after the form has been cleared.
			getDisplay().timerExec(-1,getQueryTask());
			String noRecordHtml = HtmlUtil.getNoDirsirHtml(Messages.history_isnotvisitor);
			if(historyRecord != null && !historyRecord.isDisposed()) {
				historyRecord.clearContent();
				historyRecord.loadUrl(noRecordHtml);
			}
		}
	}
	
	private Runnable getQueryTask(){
		if(this.queryTask == null){
			this.queryTask = new Runnable() {
				public void run() {
					try {
						if(visitorForm == null) {
							return;
						}
						// The controller returns ready HTML, which is loaded; callInnerLink is
						// then called with the form's record id.
						if(visitorForm instanceof TdVisitorInfoForm) {
							HashMap<String,Object> params = buildQueryParams(visitorForm);
							// Captured before the asynchronous call, so the callback uses the id
							// of the form that started the query.
							final Long recId = visitorForm.getBaseRecId();
							shortcutCtrl.queryHisVisitorRecords(visitorForm, params, new KsCommCommandImpl(DirsirHistoryRecrod.this) {
									@Override
									public void onResult(Object obj) {
										String record = (String) obj;
										historyRecord.loadUrl(record);
										historyRecord.callInnerLink(String.valueOf(recId));
								}
							});
						}
						else if(visitorForm instanceof SdkTdVisitorInfoForm) {
							final String visitorId = ((SdkTdVisitorInfoForm)visitorForm).getVisitorId();
							final Long recId = visitorForm.getBaseRecId();
							boolean isTalking = false;
							// A status equal to 6 selects the recId-based queryHistoryRecords; any
							// other status fetches the temporary record by visitor id.
							if(NumberUtils.isEqualsInt(visitorForm.getBaseCurStatus(), 6)) isTalking = true;
							if(isTalking) {
								KSSDKCtrl.getInstance().queryHistoryRecords(recId, visitorForm, new KsCommCommandImpl(DirsirHistoryRecrod.this) {
									@Override
									public void onResult(Object obj) {
										final Object result = obj;
										// The result is handed to the UI thread with asyncExec
										// before any widget is touched.
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												try{
													if(result instanceof SdkHdVisitorInfoForm){
														
													}
													else if(result instanceof List){
														@SuppressWarnings("unchecked")
														List<SdkTdDialogRecordForm> records = (List<SdkTdDialogRecordForm>) result;
														showDialogRecords(records);
													}
												}catch(Exception e){
													PrintInfoUtil.print("设置sdk 对话记录",e);
												}
											}
										});

									}
								});
							}
							else {
								KSSDKCtrl.getInstance().queryTempRecord(visitorId, visitorForm, new KsCommCommandImpl(DirsirHistoryRecrod.this) {
									@Override
									public void onResult(Object obj)
									{
									 // A null result leaves the loading page in place.
									 if(obj!=null)
									 {
                                         List<SdkTdDialogRecordForm> records = (List<SdkTdDialogRecordForm>) obj;
										 showDialogRecords(records);
									 }
									}
								});
							}
						}
					} catch (Exception e) {
						// Any failure while starting a query is logged and swallowed, so the timer
						// task does not throw into the display loop.
						PrintInfoUtil.print("主界面查询历史记录",e);
					}
				}
			};
		}		 
		return this.queryTask;
	}

	/**
	 * Converts SDK dialog records to HTML with HtmlUtil and loads it, passing the first record's
	 * id both to the HTML builder and to callInnerLink. A null list does nothing; an empty list
	 * leaves recId null, so String.valueOf passes the text "null".
	 */
	public void showDialogRecords(List<SdkTdDialogRecordForm> dialogRecords) {
		if(dialogRecords == null) {
			return;
		}
		try{
			StringBuilder hisRecordContent = new StringBuilder();
			Long recId = null;
			if(dialogRecords.size() > 0) {
				recId = dialogRecords.get(0).getRecId();
			}
			hisRecordContent.append(HtmlUtil.parseVisitorHistoryRecord2Html(dialogRecords,String.valueOf(recId)));
			String html = hisRecordContent.toString();
			historyRecord.loadUrl(html);
			historyRecord.callInnerLink(String.valueOf(recId));
		}catch(Exception e){
			PrintInfoUtil.print(e);
		}
	}
	
	/**
	 * Builds the criteria map: the visitor id, plus the vip id, source IP and site id when the
	 * form is a TdVisitorInfoForm. Other forms fall back to the current company site's id, which
	 * stays null when no site is set. The range ends at getQueryEndTime and begins at
	 * KSUtil.getDateMonth of that end with an offset of -3.
	 */
	private HashMap<String,Object> buildQueryParams(BaseVisitorInfoForm visitorForm){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("isVId", true);
		params.put("visitorId", visitorForm.getBaseVisitorId());
		Integer siteId = null;
		String ip = null;
		if(visitorForm instanceof TdVisitorInfoForm) {
			TdVisitorInfoForm tvif = (TdVisitorInfoForm)visitorForm;
			params.put("vipId", tvif.getVipId());
			ip = tvif.getSourceIp();
			params.put("visitorIp", ip);
			siteId = tvif.getSiteId();
		}
		else {
			McCompanySiteInfoForm siteForm = shortcutCtrl.memoryService.getCurrentCompanySite();
			if(siteForm != null) {
				siteId = siteForm.getSiteId();
			}
		}
		String endTime = getQueryEndTime(visitorForm);
		params.put("beginTime",KSUtil.getDateMonth(endTime,-3));
		params.put("endTime", endTime);
		params.put("siteId", siteId);
		return params;
	}
	
	/**
	 * Forwards the three hide flags to the view; calls made before onRefresh are ignored.
	 */
	public void applyDisplayOptions(boolean isHideVisitor, boolean isHideShortcutBtn, boolean isHideQurickBtn) {
		if(historyRecord != null) {
			historyRecord.showNoRecordHtml(isHideVisitor, isHideShortcutBtn, isHideQurickBtn);
		}
	}
	
	/**
	 * Returns the date of the visitor's current visit or entry as text ending in " 23:59:59", so
	 * the range covers that whole day. A missing time falls back to today, and a null form gives
	 * an empty string.
	 */
	private String getQueryEndTime(BaseVisitorInfoForm bvif)
	{
		String now = "";
		Date lastTime = null;
		if(bvif != null){
			if(bvif instanceof SdkTdVisitorInfoForm){
				lastTime = ((SdkTdVisitorInfoForm)bvif).getCurVisitTime();
			}
			else if(bvif instanceof TdVisitorInfoForm){
				lastTime = ((TdVisitorInfoForm)bvif).getCurEnterTime();
			}
			if(lastTime == null){
				lastTime = new Date();
			}
			now = KSUtil.dateToString(lastTime)+" 23:59:59";
		}
		return now;
	}
	
}
