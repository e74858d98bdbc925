/*
 * A window that deletes one month's local history data file. createBody fills a year combo with
 * each year from 2007 to the current one and a month combo with 1 to 12, presets both to the
 * current month, and limits typing to digits. saveOrUpate range-checks the chosen values, then
 * runs a background Job that builds a year-month key, asks the local history service for that
 * month's database path, and deletes the file if it exists. Results reach the user through tips
 * posted back to the UI thread with Display.asyncExec, and the success tip closes the window.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl;

import java.io.File;
import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 按月删除本地历史记录
 */
public class KSHistoryDataDelete extends KSFrame2015{

	private Combo yearCombo;
	private Combo monthCombo;
	
	/**
	 * This is the lowest year offered and accepted, but it also serves as the loop counter while
	 * the year list is filled, so it ends one past the current year.
	 */
	private int startYear = 2007;
	
	public KSHistoryDataDelete(Composite currentComposite){
		super(currentComposite.getShell(),SWT.NONE);
		super.maxButtonVisible = false;
		super.resizable = false;
		super.titleCentered = true;
		super.initWindow("按月删除本地历史数据");
	}

	private Composite selectComposite;
	
	@Override
	public void createBody(Composite parent) {
		// Reset because the fill loop below advances this field; otherwise a second call would
		// start past the current year and add no years.
		startYear = 2007;
		
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 30;
		bodyCanvas.setLayoutData(layoutData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		selectComposite = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout(6,false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 30;
		selectComposite.setLayout(gridLayout);
		selectComposite.setBackground(swtResources.getColor(R.color_grayf8));
		selectComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		selectComposite.setLayout(gridLayout);
		selectComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		projectGuiUtil.createRightLabel(selectComposite, "请选择要删除的月份：");
		yearCombo = projectGuiUtil.createCombo(selectComposite, SWT.BORDER);
		yearCombo.setLayoutData(new GridData(SWT.DEFAULT,90));
		// This only blocks non-digits; a typed year outside the listed range is caught in
		// saveOrUpate.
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
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// Adds one entry per year from 2007 to the current year inclusive, ascending.
		while(startYear<=currentYear) {
			yearCombo.add(String.valueOf(startYear));
			startYear++;
		}
		yearCombo.setText(String.valueOf(currentYear));
		projectGuiUtil.createLabel(selectComposite, SWT.NONE, "年");
		frameUtil.createHeightLabel(selectComposite,10);
		monthCombo = projectGuiUtil.createCombo(selectComposite, SWT.BORDER);
		monthCombo.setLayoutData(new GridData(SWT.DEFAULT,30));
		for(int i=1;i<13;i++){
			monthCombo.add(String.valueOf(i));
		}
		int currentMonth = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so January (0) is shown as 1.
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
        // Two digits cover 12, but they also allow 0 or 13 to 99, and those values are rejected at
        // save time.
        monthCombo.setTextLimit(2); // 限制最大数
		
		projectGuiUtil.createLabel(selectComposite, SWT.NONE, "月");
		
		addDefaultButtons(parent);
	}

	@Override
	public boolean saveOrUpate() {
		
		// The combo text may have been typed rather than picked, so both values are parsed and
		// bounds-checked here.
		int year = KSUtil.getInt(yearCombo.getText());
		int month = KSUtil.getInt(monthCombo.getText());
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// These are the same bounds as the year list, recomputed from the date at save time.
		if(year<2007 || year>currentYear){
			KSPromptDialog.showErrorShort(getShell(), "请选择有效的年");
			return true;
		}
		if(month<1 || month>12){
			KSPromptDialog.showErrorShort(getShell(), "请选择有效的月份");
			return true;
		}
		
		// The progress indicator shows while the Job runs, and the finally block hides it whether
		// deletion succeeds or fails.
		setProgressVisible(true);
		// Deletion runs on a Job worker thread, so each widget update inside it is posted through
		// Display.asyncExec.
		new Job("delHistoryData"){

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try{
					
					String string = String.valueOf(month);
					// Zero-pads single-digit months, so month 3 becomes "03" and the key reads
					// year, dash, two-digit month.
					if(month<10){
						string = "0"+month;
					}
					String date = year+"-"+string;
					
					String hisDbPath = LocalHistoryDBServiceImpl.getInstance().getHisDbPath(date);
					File file = new File(hisDbPath);
					// A missing file counts as success; only an existing file that cannot be
					// deleted becomes an error.
					if(file.exists() && !file.delete()){
						throw new Exception("无法删除历史数据文件："+hisDbPath);
					}
					
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							// The tip's listener closes this window, and the message asks the user
							// to reopen the history view.
							createTipWithListener(selectComposite, Messages.ok_del+"请重新打开"+Messages.history_dialog, new Listener() {
								public void handleEvent(Event event) {
									close();
								}
							});
						}
					});
					
				}catch(Exception e){
					// Failures are logged and shown as a tip without closing the window, so
					// another month can be chosen.
					PrintInfoUtil.print("按月删除历史数据",e);
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							createTip(selectComposite, "按月删除历史数据错误！");
						}
					});
				}finally{
					setProgressVisible(false);
				}
				
				// OK is returned even after a failure, because the error has already been reported
				// through the tip.
				return Status.OK_STATUS;
			}
		}.schedule();;
		
		return true;
	}

}
