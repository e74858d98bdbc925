package cn.jalsavel.cs.controller;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.hook.LowLevelMouseProc;
import cn.jalsavel.frame.hook.MOUSEHOOKSTRUCT;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.status.SystemAlertDialog;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneStatusForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings({ "unchecked", "serial" })
public class SocketCtrl extends SocketPantCtrl {
	
	private SystemAlertDialog alertDialog;
	private Shell shell;
	
	private boolean jobSheetEnabled;
	
	private Timer cleanupTimer;
	
	private TimerTask idleTask ;
	
	private int freeSeconds;
	
	private int freeSeconds2;
	
	private boolean changeMyStatusEnabled;

	private int changeMyStatusTimes;
	
	private boolean changeDV2WEnabled;

	private int changeDV2WTimes;//秒为基准
	
	private boolean statusSwitched = false;
	
	 WinUser.HHOOK keyboardHook2;
	 WinUser.HHOOK keyboardHook;
	
	// The hook callbacks are kept in fields so they stay reachable while the native hooks point at
	// them.
	LowLevelMouseProc mouseProc;
	WinUser.LowLevelKeyboardProc keyboardProc;

	
	/**
	 * 启动键盘、鼠标监听事件
	 */
	public void startIdleMonitor(){

		new Job("auto") {
			protected IStatus run(IProgressMonitor monitor) {
				try
				{
							// --------------------------------鼠标、键盘监控事件------------------------------------
							
							if(cleanupTimer == null) {
								cleanupTimer = KSUtil.getVisitorTime();
							}
							// The previous tick task is stopped before a new one is scheduled, so
							// only one counter runs.
							if(idleTask != null) {
								idleTask.cancel();
							}
							cleanupTimer.purge();
							cancelIdleTask();
							// ----------------------------变更 我 的 状 态--------------------------------------
							changeMyStatusEnabled = ResourceInterface.myDao.getBooleanConfigValue("a_lsl_e");
							// Config values are minutes and the tick below runs once per second,
							// so they become seconds, e.g. 5 becomes 300.
							changeMyStatusTimes = ResourceInterface.myDao.getIntConfigValue("a_lsl_v")*60;
							PrintInfoUtil.printTask("启动鼠标键盘监听事件 isChangeMyStatus:" + changeMyStatusEnabled+ "   changeMyStatusTimes:"+changeMyStatusTimes);
							// --------------------------------变更会话的等待时间------------------------------------
							changeDV2WEnabled = ResourceInterface.myDao.getBooleanConfigValue("a_lsw_e");
							changeDV2WTimes =  ResourceInterface.myDao.getIntConfigValue("a_lsw_v") *60;
							PrintInfoUtil.printTask("启动鼠标键盘监听事件 isChangeDV2W:"+changeDV2WEnabled+ "   changeDV2WTimes:"+changeDV2WTimes);
							// With both features off, the hooks are removed and the job ends
							// without a message loop.
							if (!changeMyStatusEnabled&&!changeDV2WEnabled){
								keyboardProc = null;
								mouseProc = null;
								uninstallHooks();
								cleanupTimer.purge();
								return Status.OK_STATUS;
							}
							// A zero wait limit would make freeSeconds2 >= 0 true on every tick,
							// so that feature is turned off instead.
							if(changeDV2WTimes == 0) changeDV2WEnabled = false;
			
							PrintInfoUtil.printTask("isChangeMyStatus:" + changeMyStatusEnabled+"  isChangeDV2W:"+changeDV2WEnabled);
							
							if (changeMyStatusEnabled||changeDV2WEnabled){
								// Hooks are created only while no callback exists. Turning both
								// features off clears the callbacks and unhooks, so the next
								// enabled start installs them again.
								if (mouseProc == null||mouseProc==null)
								{
									keyboardProc = new WinUser.LowLevelKeyboardProc(){
										public WinDef.LRESULT callback(int nCode, WinDef.WPARAM wParam, WinUser.KBDLLHOOKSTRUCT event)
										{
											freeSeconds = 0;
											freeSeconds2 = 0;
											
											// Any input resets both idle counters, and the event
											// is always passed on to the next hook.
											return User32.INSTANCE.CallNextHookEx(keyboardHook, nCode, wParam, event.getPointer());
										}
									};
									mouseProc = new LowLevelMouseProc(){
										@Override
										public WinDef.LRESULT callback(int nCode, WinDef.WPARAM wParam, MOUSEHOOKSTRUCT event)
										{
											freeSeconds = 0;
											freeSeconds2 = 0;
											// The mouse hook handle is kept in keyboardHook2, so
											// it is the one passed on here.
											return User32.INSTANCE.CallNextHookEx(keyboardHook2, nCode, wParam, event.getPointer());
										}
									};
									installHooks();
								}
								TimerTask task = idleTask = new TimerTask() {
									public void run(){
										try {
											freeSeconds++;

											// The wait counter only grows while status is 2 or 3.
											// It is reset after each processing run.
											if(getCustStatus()== 2 || getCustStatus() == 3) {
												freeSeconds2++;
											}

											PrintInfoUtil.printTask("鼠标键盘监听事件 freeSeconds:" + freeSeconds+"  changeMyStatusTimes:"+changeMyStatusTimes+"  freeSeconds2:"+freeSeconds2+"  changeDV2WTimes:"+changeDV2WTimes);
											// Equality fires once per idle stretch, when the count
											// reaches the limit, e.g. 5 minutes gives 300. The
											// count is at least 1 here, so a zero limit never
											// triggers.
											if (changeMyStatusEnabled&&freeSeconds == changeMyStatusTimes&&getCustStatus() == 1) {
												
												statusSwitched = true;
												changeOnlineStatus(3);
											}
											// Uses >= and resets to 0, so processing repeats every
											// changeDV2WTimes seconds while idle in status 2 or 3.
											if (changeDV2WEnabled&&freeSeconds2 >= changeDV2WTimes){
												freeSeconds2 = 0;
												processVisitorForms();
											}
											// After input resets freeSeconds to 0, the next tick
											// makes it 1, so status 1 comes back within about a
											// second. This happens only if the idle branch set
											// status 3.
											if (freeSeconds<2&&statusSwitched){
												statusSwitched = false;
												changeOnlineStatus(1);
											}
										} catch (Throwable t) {
											PrintInfoUtil.print(t);
										}
									}
								};
								// The first tick is after one second, then one per second. Each
								// tick adds one idle second.
								cleanupTimer.schedule(task, 1000, 1000);
								
								
								WinUser.MSG msg = new WinUser.MSG();
								int result;
								// Low-level hooks deliver their callbacks only while the
								// installing thread pumps messages, so this loop keeps the job
								// thread busy until GetMessage returns 0 (quit) or -1 (error).
								while ((result = User32.INSTANCE.GetMessage(msg, null, 0, 0)) != 0) {
									if (result == -1) {
										uninstallHooks();
										break;
									} else {
										User32.INSTANCE.TranslateMessage(msg);
										User32.INSTANCE.DispatchMessage(msg);
									}
								}
								
							} else {
								uninstallHooks();
							}
				}catch(Throwable t){
					PrintInfoUtil.print(t);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	

     void installHooks() {
         WinDef.HMODULE hMod = Kernel32.INSTANCE.GetModuleHandle(null);
         // Thread id 0 makes the hooks global, as low-level hooks require. The module handle is
         // the current process.
         keyboardHook2 = User32.INSTANCE.SetWindowsHookEx(User32.WH_MOUSE_LL, mouseProc, hMod, 0);
         keyboardHook = User32.INSTANCE.SetWindowsHookEx(User32.WH_KEYBOARD_LL, keyboardProc, hMod, 0);
     }

     void uninstallHooks() {
         if (keyboardHook != null) User32.INSTANCE.UnhookWindowsHookEx(keyboardHook);
         if (keyboardHook2 != null) User32.INSTANCE.UnhookWindowsHookEx(keyboardHook2);
     }
     
	public void dispose(){
		uninstallHooks();
		if(idleTask != null) idleTask.cancel();
	}
	
	private boolean flagB = false;
	
	
	private void processVisitorForms() {
		// flagB skips calls that arrive while a run is in progress.
		if(flagB) return;
		if(NumberUtils.isEqualsInt(getCustStatus(), 3) ||
				NumberUtils.isEqualsInt(getCustStatus(), 2)) {
			flagB = true;
		}
		if(!flagB) return;
		List<BaseVisitorInfoForm> vds = dialogCtrl.getMemoryService().getVisitorList(1);
		
		int i=0;
		StringBuffer waitAnsIds = new StringBuffer();
		// Only visitors with a record id who are served by this customer count. Plain web visitors
		// are joined into one comma list, e.g. "11,12,15". WeChat and SDK visitors are handled one
		// by one.
		for(BaseVisitorInfoForm vd : vds) {
			
			if(vd==null) continue;
			Long baseRecId = vd.getBaseRecId();
			if(baseRecId==null) continue;
			if(!NumberUtils.isEqualsInt(getCustomerId(), vd.getBaseCurCsId())) {
				continue;
			}
			
			if(vd instanceof TdVisitorInfoForm) {
				
				if(i>0) {
					waitAnsIds.append(',');
				}
				waitAnsIds.append(baseRecId);
				i++;
			}else if(vd instanceof WxVisitorDialogForm){//微信平台
				
				WxVisitorDialogForm f = (WxVisitorDialogForm) vd;
				KSMicroCtrl.getInstance().handleWxVisitor(f);
			}else if(vd instanceof SdkTdVisitorInfoForm ){//SDK平台
				
				SdkTdVisitorInfoForm f = (SdkTdVisitorInfoForm) vd;
				KSSDKCtrl.getInstance().sendWaitForReply(f);
			}
		}
		// This is called even when no id was collected, with an empty string.
		sendWaitAnswer(waitAnsIds.toString());
		flagB = false;
	}

	public void cancelIdleTask() {
		if(idleTask != null) {
			idleTask.cancel();
			idleTask = null;
		}
	}

	private void notifyOfflineMessages(final List<OcColleagueDialogRecordForm> records){

		PrintInfoUtil.printTask("登录成功 自动闪动客服离线消息");
		// The list update runs on the UI thread through asyncExec.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for(OcColleagueDialogRecordForm ocrd : records) {

					frameCtrl.getKsDialogList().onCustomerMessage(ocrd.getSenderId());
				}
				
			}
		});
	}
	
	
	/**
	 * 弹出系统提示框
	 * @param key 提示类型
	 * @param param 要传递过去的参数
	 */
	public void showAlert(final String key, Object param) {
		
		// No title is passed for these alerts.
		openAlertDialog(key, param, null);
	}
	
	public void openAlertDialog(final String key,final Object param,final String title) {
		Job job=new Job("openAlertDialog") {
			
			Runnable closeRunnable = new Runnable(){

				public void run() {
					
					if(alertDialog!=null&&!alertDialog.isDisposed()) {
					
						// Closing is posted to the dialog's own display thread, and the field is
						// cleared so later calls create a new dialog.
						alertDialog.getDisplay().asyncExec(new Runnable() {
							
							public void run() {
								try{
									alertDialog.close();
									alertDialog.dispose();
									alertDialog = null;
								}catch(Throwable t){
									PrintInfoUtil.print("弹出提示关闭",t);
								}
							}
						});
					}
				}} ;
				
				/*
				 * 创建右下角弹出屏系
				 */	
				private void showAlertOnDisplay(Display d) {
					if(d != null && !d.isDisposed()) {
						d.asyncExec(new Runnable(){
							public void run() {
								// By default a prompt shows if the config flag named by the key is
								// on. Some keys below force it on.
								boolean show = ResourceInterface.myDao.getBooleanConfigValue(key);
								if(key.equals("p_nv")) {
									
									show = true;
									alertDialog.showVersionPrompt((Object[]) param);
								}else if(key.equals("p_rd")) {
									
									show  = true;
									alertDialog.showSimplePrompt((String[]) param);
								}else if(key.equals("p_ul")) {
									
									if(show) {
										alertDialog.showLeaveWordPrompt((String)param);
									}
								}else if(key.equals("p_ta")){
									
									if(show) {
										alertDialog.showTodayAppoints((String)param);
									}
								}else if(key.equals("p_nl")) {//新来访客提示
									
									if(show) {
										boolean isMgrOther = localMemoryService.hasPrivilege(Privileges.RE_OCVISITORCARD_MGROTHER.name());
										alertDialog.showVisitorCardPrompt((OcVisitorCardForm)param,isMgrOther,getCustomerId(),title);
										
										queryUnprogressingLeaveWords(false);
									}
								}else if(key.equals(String.valueOf(600))){//新到工单
									
									// Work order prompts need both the p_jw setting and
									// jobSheetEnabled. For 600 and 601 only a MessageBean
									// parameter is shown.
									show = ResourceInterface.myDao.getBooleanConfigValue("p_jw") && jobSheetEnabled;
									if(param instanceof MessageBean) {
										
										if(show) {
											MessageBean bean = (MessageBean) param;
											alertDialog.showWorkOrderPrompt(bean,key);
											KSDialogList ksdl = frameCtrl.getKsDialogList();
											if(ksdl != null) {
												ksdl.playNotifySound(String.valueOf(600), "新到工单");//播放新到工单提示声音
											}
										}
									}
								}else if(key.equals("p_nujw")) {
									
									show = ResourceInterface.myDao.getBooleanConfigValue("p_jw") && jobSheetEnabled;
									if(show) {
										alertDialog.showWorkOrderPrompt(param,key);
									}
								}else if(key.equals(String.valueOf(601))) {
									
									show = ResourceInterface.myDao.getBooleanConfigValue("p_jw") && jobSheetEnabled;
									if(param instanceof MessageBean) {
										
										if(show) {
											MessageBean bean = (MessageBean) param;
											alertDialog.showWorkOrderPrompt(bean,key);
											KSDialogList ksdl = frameCtrl.getKsDialogList();
											if(ksdl != null) {
												ksdl.playNotifySound(String.valueOf(601), "新到工单");//播放新到工单提示声音
											}
										}
									}
								
								}
								else if(key.equals("p_fc")){//免费电话提示
									
									if(show && param instanceof OcFreePhoneRecordForm) {
										OcFreePhoneRecordForm frf = (OcFreePhoneRecordForm) param;
										Integer tipType = frf.getTipType();
										// Returning here also skips the show and close step at the
										// end of this runnable.
										if(tipType == null) {
											return;
										} 
										if(OcConstant.FreePhoneRecordType.CONNECT.type() == tipType) {
											alertDialog.showFreePhoneVisitor(frf);
										}else {
											alertDialog.showFreePhonePrompt("",frf);
										}
									}
									if(param instanceof OcFreePhoneStatusForm) {
										alertDialog.showFreePhonePrompt("",param);
										alertDialog.setVisible(true);
									}
								}else if(key.equals("missDialog")){
									
									show = true;
									alertDialog.showSystemDialog(param);
								
								}else if(key.equals("m_isf")){
									
									show = true;
									alertDialog.showChatMessage(param);
								}else if(key.equals(KSUtil.getString(Integer.valueOf(77)))){
									
									show = true;
									alertDialog.showVipMember(param);
								}else if(key.equals(KSUtil.getString(Integer.valueOf(83)))){
									
									show = true;
									alertDialog.showAntiHarassPrompt(param);
								}else if(key.equals(String.valueOf(502))){
									
									show = true;
									alertDialog.showEcMessage(param);
								}else if(key.equals("p_dower")){
									
									show = true;
									alertDialog.showDownloadError(param);
								}else if(key.equals(String.valueOf(801))){
									
									show = true;
									alertDialog.showKeywordAlert(param);
								}else if(key.equals("b_donanswer")){
									
									// For this key, an empty string config value turns the prompt
									// on.
									if(KSUtil.isEmpty(ResourceInterface.myDao.getStringConfigValue(key))){
										show = true;
									}
									if(show) {
										alertDialog.showPoorReceptionPrompt(param);
										receiveMyMessageToColleague(((MessageBean)param));
									}
								}else if(key.equals("p_src")){
									
									alertDialog.showSchedulingReminder(param);
									show = true;
								}else if(key.equals(String.valueOf(112))){
									
									show = true;
									alertDialog.showAcquisitionInfo(param);
								}
								
		
								if(show&&alertDialog.getPanelCount()>0) {
									alertDialog.showAtBottomRight();
									alertDialog.setVisible(true);
									//自动关闭弹窗
									boolean on = ResourceInterface.myDao.getBooleanConfigValue("p_e");
									if(on) {
										Integer time = ResourceInterface.myDao.getIntegerConfigValue("p_a");
										if(time != null && time != 0){
											Display d = alertDialog.getDisplay();
											if(d != null && !d.isDisposed()) {
												// Cancelling first makes the close timer start over
												// from the latest alert. p_a is seconds, e.g. 10
												// becomes 10000 ms.
												d.timerExec(-1, closeRunnable);
												d.timerExec(time*1000, closeRunnable);
											}
										}
									}
								}else{//删除alertDialog
									
									// When nothing was shown or no panel is left, the dialog is
									// closed after 100 ms.
									alertDialog.getDisplay().timerExec(100, closeRunnable);
								}
							}
						});
					}
				}
				
				
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					
					
					if(alertDialog!=null&&!alertDialog.isDisposed()) {
						
						showAlertOnDisplay(alertDialog.getDisplay());	
					}else {
						
						if(shell!=null&&!shell.isDisposed()) {

							createAlertShell(shell.getDisplay(),shell);
						}else {
							// With no usable shell, this job thread owns a new Display and runs
							// its event loop until the shell is disposed. Then the display is
							// released and the dialog cleared so the next call builds a new one.
							Display d = new Display();
							shell = new Shell(d);
							createAlertShell(d,shell);
					        while (!shell.isDisposed()) {
					        	boolean suc = false;
								try{
					            	// An exception while dispatching is treated like an idle pass,
					            	// so the loop keeps running.
					            	suc = d.readAndDispatch();
					            }catch(Throwable t){
					            	suc = false;
					            }
					            if (!suc)
					                d.sleep();
					        }
					        d.dispose();
					        alertDialog = null;
						}
					}
				}catch(Exception t){
					PrintInfoUtil.print(t);
				}
				return Status.OK_STATUS;
			}

			private synchronized void createAlertShell(final Display d,final Shell shell){
				try{
					
					// syncExec makes sure alertDialog exists before showAlertOnDisplay queues work
					// that uses it.
					d.syncExec(new Runnable(){
						public void run() {
							try{
								
								alertDialog = new SystemAlertDialog(shell, 540676);
								alertDialog.setSize(320, 300);
								alertDialog.initShell(SystemAlertDialog.class);
							}catch(Exception t){
								PrintInfoUtil.print(t);
							}
						}});
						
					showAlertOnDisplay(d);
				}catch(Exception t){
					PrintInfoUtil.print("创建右下角弹出提示11",t);
				}
			}
		};
		job.schedule();
	}

	
	/*
	 * 判断该访客会话是否属于本地客服，且本地客服在客服列表中
	 */
	private boolean isTobotTip(Object object) {
		try{
			
			// Any failure, such as a parameter that is not a MessageBean, gives false.
			MessageBean msgBean = (MessageBean) object;
			Long senderId = NumberUtils.object2Long(msgBean.getSenderId());
			BaseVisitorInfoForm vd = localMemoryService.getVisitorForm(senderId,false);
			if(vd==null) return false;
			BaseCustInfoForm cust = localMemoryService.getCustInfo();
			if(cust==null) return false;
			// True only when the sender's visitor is served by the local customer and that
			// customer appears in the customer list.
			if(NumberUtils.isEqualsInt(cust.getBaseCustomerId(), vd.getBaseCurCsId())) {//本地客服的会话
				
				List<BaseCustInfoForm> custs = localMemoryService.getCustInfoList();
				if(custs==null) return false;
				for(BaseCustInfoForm c:custs) {
					if(NumberUtils.isEqualsInt(c.getBaseCustomerId(), cust.getBaseCustomerId())) {
						
						return true;
					}
				}
			}
			return false;
		}catch(Exception t){
			PrintInfoUtil.print("getIsTobotTip",t);
			return false;
		}
	}




	/***************************客服登录结束后的操作**********************************/
	
	/**
	 * 客服登录成功后需要做的事情:
	 * 1：若要求登录后客服在线
	 * 2：更新本地访客信息(如果断开前有的话)
	 */
	public void onReconnected(Date lastLoginTime,Integer lastOnlineStatus) {
		PrintInfoUtil.print("重连登录成功后 开始下载访客信息");
		try {
			// The online status is restored before visitor data is loaded again. Errors are logged
			// and not rethrown.
			sendOnlineStatus(lastOnlineStatus,true);
			loadVisitorInfo(false,lastLoginTime);
			
		} catch (Exception t) {
			PrintInfoUtil.print("重连登录成功下载访客信息出错！",t);
		} 
	}
}
