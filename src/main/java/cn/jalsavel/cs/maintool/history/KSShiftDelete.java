/*
 * Permanently deletes visitor history for a span of whole months, either everything or only chat
 * records, once for each site in the given list. createInnerContent builds the content radios and
 * two year/month combo pairs through createDateCombos, then calls initData for the title.
 * saveOrUpate checks the month range, the pending-date limit and the begin/end order, then
 * schedules a background Job. The job sends one server request per site and, when not chat-only,
 * clears the local monthly history for the span after a code-8 reply. It then notifies other tools
 * through SocketCtrl, refreshes history through the controller and shows a prompt.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 会话时间段彻底删除
 */
public class KSShiftDelete extends KSFrameDialog {
	
	/**
	 * One server delete request is sent per site in this list.
	 */
	private List<Integer> siteIds;
	/**
	 * Supplies memoryService for site names and refreshes the history list after a successful
	 * delete.
	 */
	private VisitorHistoryRecordCtrl historyRecordCtrl;
	
	public KSShiftDelete(Shell shell,VisitorHistoryRecordCtrl historyRecordCtrl, List<Integer> siteIds) {
		super(shell);
		this.siteIds = siteIds;
		this.historyRecordCtrl = historyRecordCtrl;
	}

	
	/**
	 * Both pairs come from createDateCombos and are read as text only in saveOrUpate.
	 */
	private Combo beginYearCombo;
	private Combo beginMonthCombo;
	private Combo endYearCombo;
	private Combo endMonthCombo;
	/**
	 * Every validation hint is attached to this composite.
	 */
	private Composite conditionComposite;
	/**
	 * Only this radio is read on save; the "全部删除" radio is its default opposite.
	 */
	private Button chatOnlyButton;
	@Override
	public void createInnerContent(Composite parent) {
		
		// Ten columns fit the month row: label, begin year, 年, begin month, 月, separator, end
		// year, 年, end month, 月. The hint and content rows span all ten.
		conditionComposite = new Composite(parent, SWT.CENTER);
		conditionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(10,false);
		gridLayout.marginLeft = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		conditionComposite.setLayout(gridLayout);
		conditionComposite.setBackground(swtResources.getColor(R.color_grayf8));
		conditionComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Label hintLabel = projectGuiUtil.createLabel(conditionComposite, SWT.NONE, "请谨慎执行此操作，彻底删除后将无法查看相应数据！");
		GridData hintLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		hintLayoutData.horizontalSpan = 10;
		hintLayoutData.verticalIndent = 2;
		hintLabel.setLayoutData(hintLayoutData);
		
		//删除内容
		Composite deleteInfoCom = new Composite(conditionComposite, SWT.NONE);
		GridData deleteInfoLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		deleteInfoLayoutData.horizontalSpan = 10;
		deleteInfoLayoutData.verticalIndent = 10;
		deleteInfoCom.setLayoutData(deleteInfoLayoutData);
		// Three columns hold the label and the two radios. Because the radios share this parent,
		// SWT keeps them as one group, so selecting one clears the other.
		GridLayout infoLayout = frameUtil.createGridLayout(3, false);
		deleteInfoCom.setLayout(infoLayout);
		projectGuiUtil.createRightLabel(deleteInfoCom, "删除内容：");
		Button allButton = projectGuiUtil.createButton(deleteInfoCom, SWT.RADIO, "全部删除", null);
		allButton.setSelection(true);
		chatOnlyButton = projectGuiUtil.createButton(deleteInfoCom, SWT.RADIO, "只删除聊天记录", null);
		
		projectGuiUtil.createRightLabel(conditionComposite, "删除月份：").setLayoutData(new GridData(GridData.FILL, GridData.CENTER,false,true));
		
		//开始年月
		Combo[] startCombos = createDateCombos(conditionComposite);
		// Index 0 is always the year combo and index 1 the month combo, as returned by
		// createDateCombos.
		beginYearCombo = startCombos[0];
		beginMonthCombo = startCombos[1];
		//分割符号
		projectGuiUtil.createLabel(conditionComposite, SWT.NONE, "  至  ");
		//结束年月
		Combo[] endCombos = createDateCombos(conditionComposite);
		endYearCombo = endCombos[0];
		endMonthCombo = endCombos[1];
		
		//输入框结束
		createDefaultButtonBar(parent);
		// Runs last, after every widget exists.
		initData();
	}
	
	/***
	 * 创建操作月份年份下拉框
	 */
	private Combo[] createDateCombos(Composite searchComposite){
		// Builds one year combo, a 年 label, one month combo and a 月 label in the given composite,
		// taking four of its columns.
		Combo yearCombo = projectGuiUtil.createCombo(searchComposite, SWT.BORDER);
		GridData layoutData = new GridData();
		layoutData.widthHint = 40;
		yearCombo.setLayoutData(layoutData);
		// Allows only the digits 0-9 in any insertion. A deletion has empty text and always
		// passes, so the year is not range-checked anywhere.
		yearCombo.addListener(SWT.Verify, new Listener() {
			@Override
            public void handleEvent(Event event) {
                String string = event.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                    	event.doit = false; //不允许
                        return;
                    }
                }
            }
        });
		yearCombo.setTextLimit(4);  
		// Years are listed from 2007 up to the year one month before now.
		int startYear = 2007;
		Calendar calendar = Calendar.getInstance();
		// Defaults are taken from one month back, so the preset end month is already before the
		// current month. In January, both default and last listed year are the previous year, with
		// month 12.
		calendar.add(Calendar.MONTH, -1);
		int currentYear = calendar.get(Calendar.YEAR);
		while(startYear<=currentYear) {
			yearCombo.add(String.valueOf(startYear));
			startYear++;
		}
		yearCombo.setText(String.valueOf(currentYear));
		projectGuiUtil.createLabel(searchComposite, SWT.NONE, "年");
		
		Combo monthCombo = projectGuiUtil.createCombo(searchComposite, SWT.BORDER);
		monthCombo.setLayoutData(new GridData(SWT.DEFAULT,30));
		for(int i=1;i<13;i++){
			monthCombo.add(String.valueOf(i));
		}
		// Read after the one-month step back, so in March the calendar holds February, index 1,
		// and "2" is shown.
		int currentMonth = calendar.get(Calendar.MONTH);
		monthCombo.setText(String.valueOf(currentMonth+1));
		monthCombo.addListener(SWT.Verify, new Listener() {
			@Override
            public void handleEvent(Event event) {
                String string = event.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                    	event.doit = false; //不允许
                        return;
                    }
                }
            }
        });
		monthCombo.setTextLimit(2); // 限制最大数
		projectGuiUtil.createLabel(searchComposite, SWT.NONE, "月");
		return new Combo[]{yearCombo,monthCombo};
	}
	

	/**
	 * Returns true both after showing a hint and once the job is scheduled, so the delete itself
	 * finishes after this method returns.
	 */
	@Override
	public boolean saveOrUpate() {
		//开始年月
		int beginYear = NumberUtils.object2int(beginYearCombo.getText().trim());
		// Calendar months are zero-based, hence -1 on both month values.
		int beginMonth = NumberUtils.object2int(beginMonthCombo.getText().trim())-1;
		//结束年月
		int endYear = NumberUtils.object2Integer(endYearCombo.getText().trim());
		int endMonth = NumberUtils.object2int(endMonthCombo.getText().trim())-1;
		// Text that is empty or not a number is not separately handled here; the check only
		// rejects month indexes outside 0-11.
		if(beginMonth<0 || beginMonth>11 || endMonth<0 || endMonth>11){
			addHintTip(conditionComposite,"请输入正确的月份（1-12）！");
			return true;
		}
		
		// 开始时间
		Calendar beginCal = Calendar.getInstance();
		// The range starts at 00:00:00 on the 1st of the begin month.
		beginCal.set(beginYear, beginMonth, 1, 0, 0, 0);
		// 结束时间
		Calendar endCal = Calendar.getInstance();
		// Day is set to 1 first so getActualMaximum measures the target month. The end is then
		// moved to 23:59:59 on its last day, e.g. month index 1 in a leap year gives 29.
		endCal.set(endYear, endMonth, 1, 23, 59, 59);
		//结束时间date设置为当月的月末最后一天
		int actualMaximum = endCal.getActualMaximum(Calendar.DAY_OF_MONTH);//获取这个month最后一天的日期
		endCal.set(Calendar.DATE, actualMaximum);//设置为当月最后一天
		// Read back after the day change; the day stays inside the month, so it equals endMonth.
		int endCalMonth = endCal.get(Calendar.MONTH);
	
		// The upper limit comes from MainCtrl's pending date, not the local clock, and only its
		// year and zero-based month are compared.
		Date date = MainCtrl.getInstance().getPendingDate();
		Calendar pendingDateCal = Calendar.getInstance();
		pendingDateCal.setTime(date);
		int pendingMonth = pendingDateCal.get(Calendar.MONTH);
		int pendingYear = pendingDateCal.get(Calendar.YEAR);
		
		// Rejected when the end year and month are at or past those of
		// MainCtrl's pending date.
		if(endYear>pendingYear || (endYear==pendingYear && endCalMonth>=pendingMonth)){
			addHintTip(conditionComposite,"删除的结束时间不能大于等于当前月！");
			return true;
		}
		// Logs the computed range, e.g. a January-to-March span prints the 1st of January at
		// 00:00:00 and the last day of March at 23:59:59 with day 31.
		PrintInfoUtil.print("  :" + KSUtil.dateToTimestampString(beginCal.getTime()));
		PrintInfoUtil.print("  :" + KSUtil.dateToTimestampString(endCal.getTime()) + "  day: " + actualMaximum);
		// A range covering a single month is allowed, since day 1 00:00:00 precedes the last day
		// 23:59:59.
		if(beginCal.compareTo(endCal)>0){
			addHintTip(conditionComposite,"开始时间不能大于结束时间");
			return true;
		}
		
		//是否只删除聊天记录
		final boolean chatOnly = chatOnlyButton.getSelection();
		
		// Shown before scheduling; the job's finally block hides it again.
		setProgressVisible(true);
		//启动后台线程
		new Job("shiftDelete") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// Both strings are fixed before the loop, so the in-place changes to beginCal
					// further down never alter the range sent for later sites.
					String beginTime = KSUtil.dateToTimestampString(beginCal.getTime());
					String endTime = KSUtil.dateToTimestampString(endCal.getTime());

					// A non-8 code throws and stops the loop. Sites already processed stay
					// deleted, and the remaining ones are not attempted.
					for(Integer siteId : siteIds){
						Map<String,Object> params = new HashMap<String,Object>();
						params.put("siteId", siteId);
						params.put("beginTime", beginTime);
						params.put("endTime", endTime);
						// Each request carries the site's area name from memoryService.
						params.put("siteName", historyRecordCtrl.memoryService.getAreaName(siteId));
						// Without chatOnly the deleteType key is left out of the request entirely.
						if(chatOnly){
							//只删除聊天，就传入参数
							params.put("deleteType", CcConstant.HisVisitorDeleteType.recordDelete.name());
						}
						Object result = null;
						// The same flag picks the endpoint here and in HistoryGrade.
						if(KS.isHttpResJson){
							result = Httptools.requestCoreJson("his_visitorDelete_adds", params, null);
						}else{
							result = Httptools.requestCore("oc_his_deleteVisitor", params);
						}
						// The reply from either endpoint is cast to KsMessage without a type
						// check.
						KsMessage msg = (KsMessage)result;
						// Code 8 is the only reply treated as success.
						if(msg.getCode()==8){
							//不是只删除聊天记录时，按月清除本地历史记录库中的相关数据
							while(!chatOnly && beginCal.compareTo(endCal)<=0) {
								// beginCal is advanced in place, so the local months are cleared
								// during the first successful site's pass; later sites find
								// beginCal already past endCal and skip this loop.
								int year = beginCal.get(Calendar.YEAR);
								int month = beginCal.get(Calendar.MONTH) + 1;
								// Takes a one-based month. Setting MONTH to that one-based value
								// then moves to the next month; from December, index 11, it
								// becomes 12 and rolls over into January of the next year.
								LocalHistoryDBServiceImpl.getInstance().deleteMonthHistory(year, month, true);
								//月份+1,开始递进删除
								beginCal.set(Calendar.MONTH, month);
							}
						}else{
							// Caught below, so a single failing site ends the whole job with the
							// exception prompt.
							throw new ServerException(msg.getCode());
						}
					}
					
					//通知其他工具刷新
					SocketCtrl.getInstance().refreshHistoryDelete();
					//刷新历史记录
					historyRecordCtrl.refreshHistory();
					//删除成功
					KSPromptDialog.showDeleteSuccess(getFrameShell(), true);
				}catch (Exception e) {
					// Every failure, server codes included, is logged here and then shown against
					// the frame shell.
					PrintInfoUtil.print("删除访客历史信息(彻底删除访客+记录)", e);
					KSPromptDialog.showExceptionDefault(getFrameShell(), e);
				}finally{
					// The progress indicator is hidden on the UI thread after both success and
					// failure.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							setProgressVisible(false);
						}
					});
				}
				// Always OK; the outcome is reported only through the prompt dialogs.
				return Status.OK_STATUS;
			}
		}.schedule();
		
		return true;
	}
	
	@Override
	public void initData() {
		// Only sets the title; there is no record data to load.
		setCompactTitle(Messages.base_shiftdelete);
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		// Fixed size that fits the hint, content and month rows above the button bar.
		shell.setSize(420, 190);
	}

}
