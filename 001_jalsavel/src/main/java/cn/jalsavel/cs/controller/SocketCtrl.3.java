package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.ui.SystemRenewRemind;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.Newbie;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.CsMissDialogForm;
import cn.jalsavel.frame.from.KSInviteLimitForm;
import cn.jalsavel.frame.from.LoginNewFrom;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCsLoginForm2;
import cn.jalsavel.web.form.n6.share.N6CsLoginNewForm2;
import cn.jalsavel.web.form.share.CsLoginNewForm2;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class SocketCtrl extends SocketPantCtrl {

	private BaseCsLoginForm2 loginForm = null;
	
	//加载登录信息
	public void loadLoginInfo(){
		PrintInfoUtil.print("\u767b\u5f55\u6210\u529f\u540e \u4e0b\u8f7d\u5176\u4ed6\u767b\u5f55\u4fe1\u606f");
		try {
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("curVersion", "7.09.46");
			KsMessage ksMessage = null;
			if(KS.isNewLongurl){
				ksMessage = Httptools.requestLongJson("login_nv_oli", paramMap, LoginNewFrom.class);
			}else{
				ksMessage = Httptools.requestCoreZip("nv_oli", paramMap);
			}
			// Only code 8 counts as success. Any other code becomes a ServerException carrying
			// that code.
			if(ksMessage.getCode() != 8){
				throw new ServerException(ksMessage.getCode());
			}
			Object obj = ksMessage.getBean();
			// The bean comes in two shapes. A wrapper's isN6 flag picks which form class to parse;
			// otherwise the bean is already the form.
			if(obj instanceof LoginNewFrom){
				LoginNewFrom from = (LoginNewFrom)obj;
				Object loginFrom = from.getLoginForm();
				if(from.getIsN6())
					loginForm = (BaseCsLoginForm2)FastjsonUtils.newInstance().gsonToObject(loginFrom,N6CsLoginNewForm2.class);
				else
					loginForm = (BaseCsLoginForm2)FastjsonUtils.newInstance().gsonToObject(loginFrom,CsLoginNewForm2.class);
			}else{
				loginForm = (BaseCsLoginForm2)obj;
			}
			
			PrintInfoUtil.print(" from: "+loginForm);
			
			//setallowFileSize
			localMemoryService.setLoginForm(loginForm);
			mainController.getFileCtrl().setAllowFileSize(loginForm.getAllowFileSize());
			
			Boolean isIvEnable = NumberUtils.object2boolean(loginForm.getIvEnable());
			mainController.localMemoryService.setIvEnable(isIvEnable);
			
			// Invite limits are stored only when either of these increment services is present.
			boolean openAF = localMemoryService.hasIncrementService(IncrementServices.AF_OC_CSIVLIMIT.name())||localMemoryService.hasIncrementService(IncrementServices.AF_WEB2016.name());
			if(openAF){
				KSInviteLimitForm limitData = new KSInviteLimitForm();
				limitData.setIvNumDiaMax(loginForm.getIvNumDiaMax());
				limitData.setIvNumIngMax(loginForm.getIvNumIngMax());
				limitData.setIvTimeRefuse(loginForm.getIvTimeRefuse());
				limitData.setIvTimeSame(loginForm.getIvTimeSame());
				limitData.setIvTimeStay(loginForm.getIvTimeStay());
				localMemoryService.setInviteLimit(limitData);
			}
			
			limitNum = loginForm.getLimitNum();  //主动访问数目控制
			String hdHisDbVersion = loginForm.getHdHisDbVersion();//历史记录数据库版本号
			localDBService.setHdHisDbVersion(hdHisDbVersion);//设置历史记录数据库版本号
			localDBService.setCustomVisitorFieldConfig(loginForm.getCustomVisitorFieldConfigMap());//自定义资料列
			
			//打开主界面 系统托盘
			Display.getDefault().asyncExec(new Runnable() {			
				@Override
				public void run() {
					try {
						// With this service present, the main shell is never opened.
						if(localMemoryService.hasIncrementService(IncrementServices.AF_GRNERATECODE_DISABLE.name()))
							return;
						
						KSVerShell ksVerShell = mainController.openMainShell();//打开主界面
						if(ksVerShell!=null){
							Newbie.isRookie=KSUtil.isTrue(loginForm.getIsRookie());
							if(!KSUtil.isTrue(loginForm.getIsRookie())&&localMemoryService.hasPrivilege(Privileges.RE_CCGENERATECODEMGR_LIST.name())){
								ksVerShell.openNewbile();
							}
							// The minisite opens when its info is present, unless AF_OC_KSZX is on
							// and config a_mw_e is not true.
							if(KSUtil.isNotEmpty(mainController.getMinisiteInfo())&&
									!(localMemoryService.hasIncrementService(IncrementServices.AF_OC_KSZX.name())&&(!KSUtil.isTrue(ResourceInterface.myDao.getBaseConfigValue("a_mw_e"))))
											) {
								ksVerShell.openMinisite();
							}
							ksVerShell.getSystemTray().getTrayMenu().refreshMenu();//刷新系统托盘
							KSPanel ksPanel = ksVerShell.getKsMessage();
							// Only these two panel types get a toolbar refresh; other types are
							// left as they are.
							if(ksPanel instanceof DirSirMessage){
								((DirSirMessage)ksPanel).onToolBarChanged();
							}else if(ksPanel instanceof KSMessage){
								((KSMessage)ksPanel).onToolBarChanged();
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print("\u6253\u5f00\u4e3b\u754c\u9762\u8bbe\u7f6e\u7cfb\u7edf\u6258\u76d8", e);
					}
				}
			});
		} catch (ServerException e) {
			String msg = e.getMessage();
			PrintInfoUtil.print("\u767b\u5f55\u6210\u529f\u540e \u4e0b\u8f7d\u5176\u4ed6\u767b\u5f55\u4fe1\u606f\uff01111", e);
			// Among server errors, only message 1302 shows the offline dialog; the rest are only
			// logged. Any other exception always shows it.
			if ( "1302".equals(msg) ){
				showOfflineDialog(Messages.offline_networking,Messages.offline_networkingtip);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("\u767b\u5f55\u6210\u529f\u540e \u4e0b\u8f7d\u5176\u4ed6\u767b\u5f55\u4fe1\u606f\uff01 222", e);
			showOfflineDialog(Messages.offline_networking,Messages.offline_networkingtip);
		}
	}
	
	
	private void emptyHook() {
		
	}
	private void scheduleMissDialog() {
		String missDialog = myDao.getStringConfigValue("missDialog");
		Date missDialogDate = KSUtil.stringDateAndTimeToDate(missDialog);
		Date curDate = new Date();
		//本周一零点（周日算作上一周）
		Calendar nextMonday = Calendar.getInstance();
		nextMonday.setTime(curDate);
		int weekDay = nextMonday.get(Calendar.DAY_OF_WEEK);
		nextMonday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		nextMonday.set(Calendar.HOUR_OF_DAY, 0);
		nextMonday.set(Calendar.MINUTE, 0);
		nextMonday.set(Calendar.SECOND, 0);
		// Calendar.SUNDAY is 1. With a Sunday-first week, setting MONDAY on a Sunday lands on the
		// next day, so step back 7 days to count Sunday in the week that began six days earlier.
		// For example, Sunday the 14th becomes Monday the 15th, then Monday the 8th.
		if (weekDay == 1) {
			nextMonday.add(Calendar.DAY_OF_YEAR, -7);
		}
		Date mondayStartDate = nextMonday.getTime();
		// Show the alert at most once per week: when nothing was recorded or the value does not
		// parse, or when the recorded time is before this Monday at midnight.
		if(missDialogDate== null || mondayStartDate.after(missDialogDate)){
			Job work = new Job("autoMissDialog"){
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try {
						KsMessage ksMessage = null;
						if(KS.isNewLongurl){
							ksMessage = Httptools.requestLongJson("login_lastweek_miss_dialog", null, CsMissDialogForm.class);
						}else{
							ksMessage = Httptools.requestCore("lastweek_miss_dialog");
						}
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
						
						Object obj = ksMessage.getBean();
						Integer[] data = null;
						if(obj instanceof CsMissDialogForm){
							CsMissDialogForm cmdf = (CsMissDialogForm)obj;
							data = new Integer[2];
							if(cmdf.getAll()!=null&&cmdf.getMiss()!=null){
								data[0] = cmdf.getAll();
								data[1] = cmdf.getMiss();
							}
						}else{
							data = (Integer[])obj;
						}
						
						if(data!=null && data.length > 0){
							showAlert("missDialog",data);
							// The timestamp is written only after the alert is shown, so a failed
							// request is tried again on the next call.
							ResourceInterface.myDao.updateConfigValue("missDialog", KSUtil.dateToTimestampString(curDate));
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
					return Status.OK_STATUS;
				}
			};
			// Runs 25 seconds after scheduling. Errors are only logged, and the job always reports
			// OK.
			work.schedule(25000);
		}
	}
	
	
	private void scheduleFreePhoneRemind() {
		Job work = new Job("freePhone"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					KsMessage ksMessage = Httptools.requestCore("will_expire_bus");
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					// A null or empty list ends the job without storing anything or opening a
					// dialog.
					final ArrayList expires = (ArrayList)ksMessage.getBean();
					if(expires == null || expires.size()<=0){
						return Status.OK_STATUS;
					}
					mainController.setExpireBusinesses(expires);
					if(expires.size()<1){
						return Status.OK_STATUS;
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								SystemRenewRemind up=new SystemRenewRemind(mainShell,expires);
								if(up!=null){
									up.open();
								}
							} catch (Exception e) {
								PrintInfoUtil.print(e);
							}
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		// Runs 13 seconds after scheduling.
		work.schedule(13000);
	}
	public void scheduleAutoJobWork() {
		// Scheduled only when both config p_nujw and jobSheetEnabled are true.
		if(!myDao.getBooleanConfigValue("p_nujw") || !jobSheetEnabled){
			return;
		}
		Job job=new Job("autoJobWork") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage km = Httptools.requestWebCore("jobSheet_dealing", null);
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					Object object = km.getBean();
					// The alert is shown only for a pending count above zero.
					if(NumberUtils.object2int(object)>0){
						showAlert("p_nujw", object);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("\u5de5\u5355\u672a\u5904\u7406\u7684\u63d0\u793a", e);
				}
				return Status.OK_STATUS;
			}
		};
		// Runs 10.1 seconds after scheduling.
		job.schedule(10100);
	}
	/** 限制客服主动访问数目 */
	private Integer limitNum;
	
	private boolean jobSheetEnabled;
}
