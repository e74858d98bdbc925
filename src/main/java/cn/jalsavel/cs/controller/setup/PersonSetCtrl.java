/*
 * Backs the personal-settings screens. It loads and saves the agent's profile against the server,
 * and reads and writes local configuration through myDao and the last-login file. It also formats
 * shortcut keys, assembles visitor-filter settings, backs up and restores personal data files, and
 * uploads images. Network work runs in Eclipse Jobs on background threads, with results returned
 * through KsCommCommand callbacks and widget updates posted back via Display.asyncExec. Profile
 * saves mutate the in-memory customer form from memoryService, which the toolbar refresh then
 * reads; a restore ends by calling scheduleRefresh, resetDialogs and refreshDialogs so the main
 * shell redraws from the restored configuration.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.RegistUtil;
import cn.jalsavel.dao.DefaultConfig;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 个人设置 - 控制层
 */
public class PersonSetCtrl extends BaseCtrl{

	/**
	 * Captured once when the singleton is built; every main-shell lookup below goes through this
	 * reference.
	 */
	private MainCtrl mainCtrl=MainCtrl.getInstance();
	private static PersonSetCtrl instance=null;

	/**
	 * Lazily creates the single instance on the first call and returns the same object afterwards.
	 */
	public static PersonSetCtrl getInstance(){
		if(instance==null){
			instance=new PersonSetCtrl();
		}
		return instance;
	}

	/**
	 * 查询客服信息
	 */
	public void loadPersonInfo(final KsCommCommand callback){
		// run() executes on a Job worker thread, so both doCallback and doException are invoked
		// off the UI thread; callers that touch widgets must post their own work to the display.
		new Job("getBaseCustInfoFormMap"){
			protected IStatus run(IProgressMonitor monitor) {
				Map<String, Object> resultMap=new HashMap<String, Object>();
				// Read before the try block so the catch clause can still log the compId and cusId
				// being looked up.
				BaseCustInfoForm currentCustomer=memoryService.getCustInfo();
				try{
					Map<String,Object> requestMap = new HashMap<String,Object>();
					String actionUrl = "nv_cm_customerInfo_search";
					requestMap.put("compId", getCurrentCustomer().getBaseCompId());
					requestMap.put("cusId", getCurrentCustomer().getBaseCustomerId());

					// The server reply is deserialized into a PcCustomerInfo; code 8 is treated as
					// success, and any other code becomes a ServerException that the catch hands
					// to doException.
					KsMessage message = (KsMessage)Httptools.requestCoreJson(actionUrl, requestMap,PcCustomerInfo.class);
					if(message.getCode()!=8) throw new ServerException(message.getCode());
					PcCustomerInfo tempInfo = (PcCustomerInfo) message.getBean();


					// Only the QR code and head portrait are copied from the fresh server copy
					// into the in-memory form, and only when that form is a PcCustomerInfo; other
					// form types keep their existing values.
					BaseCustInfoForm custInfoForm = getCustInfoForm();
					if(custInfoForm instanceof PcCustomerInfo){
						PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
						custInfo.setWxQrCore(tempInfo.getWxQrCore());
						custInfo.setHeadPortrait(tempInfo.getHeadPortrait());
					}

					// The returned map is built from the server copy, not from memory, and the two
					// password keys are blanked so the form opens with empty password inputs.
					Map<String, Object> map = KSUtil.setBean2Map(tempInfo);
					map.put("password", "");
					map.put("checkPassword", "");
					callback.doCallback(map);
				}catch(Exception e) {
					callback.doException(e);
					PrintInfoUtil.print("查找客服个人信息出错：compId: "+currentCustomer.getBaseCompId()+", cusId: "+currentCustomer.getBaseCustomerId(), e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 获取当前的客服信息
	 */
	public BaseCustInfoForm getCustInfoForm(){
		return memoryService.getCustInfo();
	}

	/**
	 * 获取个人资料(内存中的当前客服信息)，密码栏置空
	 */
	public Map<String,Object> getSettings(){
		// Same map shape as loadPersonInfo but built synchronously from the in-memory form, with
		// no server round trip.
		Map<String, Object> map = KSUtil.setBean2Map(getCustInfoForm());
		map.put("password", "");
		map.put("checkPassword", "");
		return map;
	}

	/**
	 * 保存个人设置
	 */
	public void savePersonInfo(final KsCommCommand callback,final Map<String, Object> params,final String[] fields){
		new Job("savepc"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// params is the caller's map and is mutated in place: customerId, compId,
					// nickName and, for PcCustomerInfo, wxQrCore and linkAddress are written into
					// it.
					BaseCustInfoForm custInfoForm = getCurrentCustomer();
					params.put("customerId", custInfoForm.getBaseCustomerId());
					params.put("compId", custInfoForm.getBaseCompId());

					Object tagNickName = params.get("tagNickName");
					// nickName is derived from tagNickName rather than taken from the form: the
					// text from HtmlUtil.Html2Text is trimmed and cut to 40 characters, so a
					// 50-character result keeps only characters 0 to 39.
					String showTagNickName = HtmlUtil.Html2Text(KSUtil.getString(tagNickName)).trim();
					if(showTagNickName.length()>40)showTagNickName = showTagNickName.substring(0, 40);
					params.put("nickName", showTagNickName);

					// The in-memory wxQrCore replaces any wxQrCore entry already present in params
					// before the request is sent.
					if(custInfoForm instanceof PcCustomerInfo){
						PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
						params.put("wxQrCore", custInfo.getWxQrCore());
					}

					if(custInfoForm instanceof PcCustomerInfo){
						PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
						params.put("linkAddress", custInfo.getLinkAddress());
					}

					KsMessage message = (KsMessage)Httptools.requestCore("pc_ci_update",params);
					if(message.getCode()!=8) throw new ServerException(message.getCode());
					// The reply bean is read as a string; a non-empty value is stored as the
					// in-memory password, while an empty one leaves the stored password unchanged.
					String password = KSUtil.getString(message.getBean());

					if(KSUtil.isNotEmpty(password)) custInfoForm.setPassword(password);
					// fields names which params entries are copied back into the in-memory form
					// after the server accepts the update; null skips this step. A non-String
					// value under a listed key fails the cast and ends up in the catch.
					if(fields!=null){
						for(String field:fields){
							String fieldValue = (String) params.get(field);
							if("nickName".equals(field)){//昵称
								custInfoForm.setBaseNickName(fieldValue);
							}else if("tagNickName".equals(field)){//标签
								custInfoForm.setTagNickName(fieldValue);
							}else if("loginName".equals(field)){//登录名
								custInfoForm.setBaseLoginName(fieldValue);
								// Runs after the new login name is set, so initValidateString
								// receives the updated name together with the login code and
								// company id.
								Httptools.initValidateString(custInfoForm.getLoginCode(), custInfoForm.getBaseLoginName(), custInfoForm.getBaseCompId());
							}else if("phone".equals(field)){//固话
								// Only PcCustomerInfo forms store the phone; for McCustInfoForm
								// and any other type the value is dropped.
								if(custInfoForm instanceof PcCustomerInfo){
									PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
									custInfo.setPhone(fieldValue);
								}else if(custInfoForm instanceof McCustInfoForm){
									//----暂时不做处理----
								}
							}else if("mobile".equals(field)){//手机
								if(custInfoForm instanceof PcCustomerInfo){
									PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
									custInfo.setMobile(fieldValue);
								}
							}else if("signature".equals(field)){//个性签名
								custInfoForm.setSignature(fieldValue);
							}else if("email".equals(field)){//邮箱
								if(custInfoForm instanceof PcCustomerInfo){
									PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
									custInfo.setEmail(fieldValue);
								}
							}else if("weixin".equals(field)){//微信
								if(custInfoForm instanceof PcCustomerInfo){
									PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
									custInfo.setWeixin(fieldValue);;
								}
							}else if("qq".equals(field)){//QQ
								if(custInfoForm instanceof PcCustomerInfo){
									PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
									custInfo.setQq(fieldValue);
								}
							}else if("wxQrCore".equals(field)){//二微码
								if(custInfoForm instanceof PcCustomerInfo){
									PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
									custInfo.setWxQrCore(fieldValue);
								}
							}else if("yongHeUserID".equals(field)){
								if(custInfoForm instanceof PcCustomerInfo){
									PcCustomerInfo custInfo = (PcCustomerInfo) custInfoForm;
									custInfo.setYongHeUserID(fieldValue);
								}
							}

						}
					}


					//重新设置标题工具栏的显示信息
					Display.getDefault().asyncExec(new Runnable() {
						// Executes on the UI thread: the title toolbar, or the DirsirMainShell
						// header, is redrawn from the now-updated in-memory customer before the
						// caller is notified.
						public void run() {
							KSVerShell mainShell =mainCtrl.getMainShell();
							if(mainShell instanceof MainShell){
								((MainShell)mainShell).getKsToolBar().setCustomerInfo(getCurrentCustomer());
							}else if(mainShell instanceof DirsirMainShell){
								((DirsirMainShell)mainShell).setCustomerInfo(getCurrentCustomer());
							}

							// Success is signalled with a null payload; callers should re-read
							// state through getSettings or getCustInfoForm.
							callback.doCallback(null);
						}
					});
				}catch(final Throwable e) {
					PrintInfoUtil.print("保存个人信息", e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							KSVerShell mainShell =mainCtrl.getMainShell();
							if(mainShell instanceof MainShell){
								((MainShell)mainShell).getKsToolBar().setCustomerInfo(getCurrentCustomer());
							}else if(mainShell instanceof DirsirMainShell){
								((DirsirMainShell)mainShell).setCustomerInfo(getCurrentCustomer());
							}
							callback.doException(e);
						}
					});
				}
				// OK is returned on both paths, so failures surface only through the callback.
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 获取常规设置(本地配置)
	 */
	public Map<String, Object> getGeneralConfig(){
		// Gathers values from three stores: the system autorun registration, the last-login file
		// and the myDao base config.
		Map<String, Object> map=new HashMap<String, Object>();
		//开机自动运行
		String name = "OnlineCS";
		// The autorun check compares the registered entry against the executable path, built as
		// the application directory, a backslash and the running process name.
		String path = FileUtil.getAppPath()+"\\"+ProcessUtil.getProcessName();
		boolean isAutoRun=RegistUtil.isAutoRun(name, path);
		map.put("AUTORUN", isAutoRun);

		//自动登录
		LoginUserInfo fileCustInfo = fileService.loadLastLoginUser();
		// With no saved last-login record, auto-login reports false.
		boolean isAutoLogin = fileCustInfo!=null && fileCustInfo.isAutoLogin();
		map.put("AUTOLOGIN", isAutoLogin);

		map.put("LANGUAGE", myDao.getLanguage());
		//有会话时退出软件提醒
		map.put("EXIT", KSUtil.isTrue(myDao.getBaseConfigValue("EXIT")));
		//我的设置
		map.put("myconfig", KSUtil.isTrue(myDao.getBaseConfigValue("myconfig")));
		//日历控件
		String a_caler=myDao.getBaseConfigValue("a_caler");
		// This getter has a side effect: a missing a_caler value is persisted as "false" so that
		// later reads find a stored value.
		if(KSUtil.isEmpty(a_caler)){
			a_caler = "false";
			myDao.saveBaseConfigValue("a_caler", a_caler);
		}
		map.put("a_caler", KSUtil.isTrue(a_caler));
		map.put("myconfig", KSUtil.isTrue(myDao.getBaseConfigValue("myconfig")));
		//添加编辑器
		map.put("a_mw_e", KSUtil.isTrue(myDao.getBaseConfigValue("a_mw_e")));
		return map;
	}

	/**
	 * 保存本地配置文件信息
	 * @param shell
	 * @param map
	 */
	public void saveConfigValues(Shell shell,Map map){
		try{
			// Failures are only logged, so callers get no signal that the save did not happen; the
			// shell argument is not used.
			myDao.updateConfigValues(map);
		}catch(Exception e) {
			PrintInfoUtil.print("保存本地文件信息", e);
		}
	}

	/**
	 * 应用常规设置
	 */
	public void applyGeneralConfig(Shell shell,Map map){
		//开机自动运行
		boolean isAutoRun=KSUtil.isTrue((Boolean)map.get("AUTORUN"));
		// The values are cast to Boolean, so the map must hold Boolean objects under AUTORUN and
		// AUTOLOGIN; a String there would throw ClassCastException.
		mainCtrl.setAutoRun(isAutoRun);

		//自动登录
		boolean isAutoLogin = KSUtil.isTrue((Boolean)map.get("AUTOLOGIN"));
		LoginUserInfo fileCustInfo = fileService.loadLastLoginUser();
		// The auto-login flag can only be persisted on an existing last-login record; with none,
		// the choice is silently dropped.
		if(fileCustInfo!=null){
			fileCustInfo.setAutoLogin(isAutoLogin);
			fileService.saveLastLoginUser(fileCustInfo);
		}
		// The whole map, including the AUTORUN and AUTOLOGIN entries already handled above, is
		// passed on to the base-value store.
		myDao.updateBaseValues(map);
	}

	/**
	 * 获取所有的快捷键配置
	 */
	public Map<String, Object[]> getShortcutKeys(){
		Map<String, Object[]> map=new HashMap<String, Object[]>();
		//上一个联系人
		map.put("a_s_p_k", getShortcutKey("a_s_p_k"));
		//下一个联系人
		map.put("a_s_n_k", getShortcutKey("a_s_n_k"));
		//关闭会话
		map.put("a_cs_kd", getShortcutKey("a_cs_kd"));
		return map;
	}

	/**
	 * Returns a pair: index 0 is the stored integer key code and index 1 is its display label from
	 * formatShortcut.
	 */
	private Object[] getShortcutKey(String type){
		Object[] value=new Object[2];
		String text="";
		int key=myDao.getIntConfigValue(type);
		text=formatShortcut(key);
		value[0]=key;
		value[1]=text;
		return value;
	}

	/**
	 * Every label is prefixed with Ctrl+Alt. The two arrow codes get arrow glyphs; any other code
	 * is treated as a character and upper-cased, so 97 ('a') becomes "Ctrl+Alt+A".
	 */
	private String formatShortcut(int key){
		String text="";
		// 16777217 / 16777218: SWT.ARROW_UP / SWT.ARROW_DOWN
		if(key==16777217)text="Ctrl+Alt+\u2191";
		else if(key==16777218)text="Ctrl+Alt+\u2193";
		else {
			char c=(char)key;
			c=Character.toUpperCase(c);
			text="Ctrl+Alt+"+c+"";
		}
		return text;
	}

	/**
	 * 获取默认的快捷键配置
	 */
	public Map<String, Object[]> getShortcutConfigs(){
		// The defaults for these five keys are parsed with KSUtil.getInt and formatted the same
		// way as the user shortcuts.
		String[] typeArray=new String[]{"a_s_p_k","a_s_n_k","a_cs_kd","b_timename","w_timename"};
		Map<String, String> result=myDao.getDefault(typeArray);
		Map<String, Object[]> map=new HashMap<String, Object[]>();
		// Only keys that getDefault actually returns appear in the result, so a type with no
		// default is simply absent.
		Iterator<String> it=result.keySet().iterator();
		while(it.hasNext()){
			Object[] value=new Object[2];
			String type=it.next();
			int key= KSUtil.getInt(result.get(type));
			value[0]=key;
			value[1]=formatShortcut(key);
			map.put(type, value);
		}
		return map;
	}

	/**
	 * 获取数据库配置项
	 */
	public Map<String,Object> getConfigValues(String[] typeArray){
		Map<String,Object> map=new HashMap<String,Object>();

		// A null type array yields an empty map rather than an exception.
		if(typeArray==null)return map;

		for(String type:typeArray){
			// Empty stored values are replaced by per-type fallbacks in the returned map only;
			// unlike a_caler in getGeneralConfig, nothing is written back.
			String value=myDao.getStringConfigValue(type);
			if("a_orrule".equals(type)){//排序规则
				if(KSUtil.isEmpty(value)){
					value=KSKey.DIALOGUESORTING.TIME.name();
				}
			}else if("b_donanswer".equals(type)){//应答声音
				if(KSUtil.isEmpty(value)){
					value="true";
				}
			}else if ("s_robot".equals(type)) {//对话开关
				if(KSUtil.isEmpty(value)){
					value="true";
				}
			} else if ("s_robot_p".equals(type)) {//对话声音
				if(KSUtil.isEmpty(value)){
					value=FileUtil.getAppConfigPath()+"/sound/sound006.wav";
				}
			}else if("s_fromRobot".equals(type)){//转人工开关
				if(KSUtil.isEmpty(value)){
					value="true";
				}
			}else if ("s_fromRobot_p".equals(type)) {//转人工声音
				if(KSUtil.isEmpty(value)){
					value=FileUtil.getAppConfigPath()+"/sound/sound006.wav";
				}
			} else if ("s_timename_p".equals(type)) {//有新分配进来的客人声音
				if(KSUtil.isEmpty(value)){
					value=FileUtil.getAppConfigPath()+"/sound/sound008.wav";
				}
			}else if("a_dr_fzall".equals(type)){//自动去重开关
				// The day count is normalised to at least one: a stored "0" or a negative value
				// becomes "14", while "7" is kept as it is.
				int days =NumberUtils.object2int(value);
				if(days < 1){
					value = "14";//初始化为14天
				}
			}else if("a_dr_fs".equals(type)){//自动去重类型
				// The type is clamped to the range 0 to 4: negative values become "0" and values
				// above 4 become "1", so a stored "5" is returned as "1".
				int days =NumberUtils.object2int(value);
				if(days < 0){
					value = "0";//初始化为信息去重（0)
				}else if(days > 4){
					value = "1";//初始化为访客去重（1）
				}
			}

			map.put(type, value);
		}
		return map;
	}

	/**
	 * 获取默认设置
	 */
	public Map<String,String> getDefaultConfigs(String[] typeArray){
		// Starts from the stored defaults, then overrides entries based on privileges and missing
		// values.
		Map<String,String> values=myDao.getDefault(typeArray);
		// 客服主动发起会话权限(false 没权限)
		boolean isInitiative = memoryService.hasPrivilege(Privileges.RE_DIRDIALOG.name()) && memoryService.hasIncrementService(IncrementServices.AF_OC_DIRCHAT.name());
		// a_dci_v is forced to "1" only when the agent has both the RE_DIRDIALOG privilege and the
		// AF_OC_DIRCHAT increment service; otherwise the stored default stands.
		if(isInitiative) values.put("a_dci_v", "1");
		// A missing key, or a key mapped to null, both end up as "0".
		if(!values.containsKey("a_robot_deposit_v") || (values.containsKey("a_robot_deposit_v") && values.get("a_robot_deposit_v")==null)) values.put("a_robot_deposit_v", "0");
		return values;
	}

	/**
	 * 备份个人数据
	 */
	public void backupData(final KSFrame2015 frame){
		PrintInfoUtil.print("个人设置 - 开始备份数据");
		// Called on the caller's thread before the job starts; the finally block below always
		// hides the progress indicator again via the UI thread.
		frame.setProgressVisible(true);
		new Job("backupData"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					String zipPath = "";
					List<File> fileList = new ArrayList<File>();
					// Each backup file is located by company and customer id, so the archive holds
					// only the current agent's data.
					Integer compId = getCurrentCustomer().getBaseCompId();
					Integer custId = getCurrentCustomer().getBaseCustomerId();
					String personFilepath = FileUtil.getConfigPath()+"/";
					fileList.add(KSStringUtil.getbackupFile(personFilepath, KSKey.CUSTOMERNAME, compId,custId,true));
					String otherPersonFilepath = FileUtil.getFilePath()+"/";//个人数据存放路径
					fileList.add(KSStringUtil.getbackupFile(otherPersonFilepath, "emailAcount.dat", compId, custId));
					fileList.add(KSStringUtil.getbackupFile(otherPersonFilepath, "customeInvites.dat", compId, custId));
					fileList.add(KSStringUtil.getbackupFile(otherPersonFilepath, "commonUrls.dat", compId, custId));
					fileList.add(KSStringUtil.getbackupFile(otherPersonFilepath, "historyReports.dat", compId, custId));
					// The zip is written into the personal data directory, uploaded under the
					// persondata_backup action, and deleted after the success prompt.
					zipPath = otherPersonFilepath + "backup_cs.zip";
					File zipFile = FileUtil.createFile(zipPath);
					FileUtil.ZipFiles(fileList, zipFile);
					Httptools.sendFileToBS("persondata_backup", zipPath, null);
					KSPromptDialog.showPrompt(frame.getShell(), Messages.base_backup_ok,false);
					zipFile.delete();
				}catch (final Throwable e) {
					KSPromptDialog.showError(frame.getShell(), Messages.err_backup_data);
					PrintInfoUtil.print("备份数据出错！", e);
				}finally{
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							frame.setProgressVisible(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 恢复个人数据
	 */
	public void restoreData(final KSFrame2015 frame){
		PrintInfoUtil.print("个人设置 - 开始恢复");
		frame.setProgressVisible(true);
		new Job("restoreData"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Integer compId = getCurrentCustomer().getBaseCompId();
					// The offset id is used for both the download URL and the fallback ini name
					// below, while initConfigValue later receives the unshifted customer id.
					Integer custId = getCurrentCustomer().getBaseCustomerId()+1100;
					String filePath = FileUtil.getFilePath()+"/";
					String backupfileServerUrl = filePath+"backup_cs.zip";
					// The archive is fetched from the upload server at
					// upload/<compId>/<custId>/backup_cs.zip and saved next to the personal data
					// files, where it is unzipped in place.
					String backupfileUrl = Httptools.getUploadFileUrl()+"upload/"+compId+"/"+custId+"/"+"backup_cs.zip";
					Httptools.getFileFromServer(backupfileUrl, backupfileServerUrl);
					File zipFile = FileUtil.createFile(backupfileServerUrl);
					FileUtil.UnZipFiles(zipFile, filePath);
					String backupReFilePath = filePath+KSKey.CUSTOMERNAME;
					// If the archive does not contain the KSKey.CUSTOMERNAME file, the extracted
					// <custId>_CS.ini, named with the shifted id, is used instead.
					if(!(new File(backupReFilePath).exists())) backupReFilePath=filePath+custId+"_CS.ini";
					File backupReFile = FileUtil.createFile(backupReFilePath);
					File reFile = FileUtil.createFile(FileUtil.getConfigPath()+"/"+KSKey.CUSTOMERNAME);
					// The extracted file overwrites the live config file, and initConfigValue then
					// reloads configuration from it, so this copy must come first.
					FileUtil.copyFile(backupReFile, reFile);
					myDao.initConfigValue(compId,getCurrentCustomer().getBaseCustomerId(),true);
					backupReFile.delete();
					zipFile.delete();
					// UI refresh steps run on the display thread after the config is reloaded, and
					// the progress indicator is hidden last.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							scheduleRefresh();
							resetDialogs();
							refreshDialogs();
							frame.setProgressVisible(false);
						}
					});
					KSPromptDialog.showPrompt(frame.getShell(), Messages.base_restore_ok,true);
				}catch (final Throwable e) {
					KSPromptDialog.showError(frame.getShell(), Messages.err_restore_data);
					PrintInfoUtil.print("恢复数据出错！", e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							frame.setProgressVisible(false);
						}
					});

				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 获取默认配置(本地配置，用户配置,对话框配置)
	 */
	public Map<String,String> getDefaultConfig(){
		// A fresh DefaultConfig is built on every call, so the values come straight from that
		// class each time.
		DefaultConfig config=new DefaultConfig();
		return config.getDefaultValues();
	}

	/**
	 * 获取本地筛选访客配置 - 时间过滤
	 */
	public Map<String, String> getTimeFilterConfig(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("f_t_e", myDao.getBooleanConfigValue("f_t_e")+"");
		map.put("f_t_k", myDao.getIntConfigValue("f_t_k")+"");
		map.put("f_t_s_o_s_i", myDao.getIntConfigValue("f_t_s_o_s_i")+"");
		map.put("f_t_s_u_s_i", myDao.getIntConfigValue("f_t_s_u_s_i")+"");
		PrintInfoUtil.print("获取本地筛选访客配置 - 时间过滤 map:"+map);
		return map;
	}

	/**
	 * 获取本地筛选访客配置 - 信息过滤
	 */
	public Map<String, String> getInfoFilterConfig(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("f_i_e", myDao.getBooleanConfigValue("f_i_e")+"");
		map.put("f_i_k", myDao.getIntConfigValue("f_i_k")+"");
		map.put("f_i_c_t", myDao.getStringConfigValue("f_i_c_t")+"");
		map.put("f_i_nc_t", myDao.getStringConfigValue("f_i_nc_t")+"");
		PrintInfoUtil.print("获取本地筛选访客配置 - 信息过滤 map:"+map);
		return map;
	}

	/**
	 * 获取本地筛选访客配置 - 站点过滤
	 */
	public Map<String, String> getSiteFilterConfig(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("f_s_e", myDao.getBooleanConfigValue("f_s_e")+"");
		map.put("f_s_c", myDao.getStringConfigValue("f_s_c"));
		PrintInfoUtil.print("获取本地筛选访客配置 - 站点过滤 map:"+map);
		return map;
	}

	/**
	 * Combines the time, info, source and site filter keys with the advanced source-filter
	 * settings into a single map.
	 */
	public Map<String,Object> getAllFilterConfig(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("f_t_e", myDao.getBooleanConfigValue("f_t_e")+"");
		map.put("f_t_k", myDao.getIntConfigValue("f_t_k")+"");
		map.put("f_t_s_o_s_i", myDao.getIntConfigValue("f_t_s_o_s_i")+"");
		map.put("f_t_s_u_s_i", myDao.getIntConfigValue("f_t_s_u_s_i")+"");

		map.put("f_i_e", myDao.getBooleanConfigValue("f_i_e")+"");
		map.put("f_i_k", myDao.getIntConfigValue("f_i_k")+"");
		map.put("f_i_c_t", myDao.getStringConfigValue("f_i_c_t")+"");
		map.put("f_i_nc_t", myDao.getStringConfigValue("f_i_nc_t")+"");

		map.put("f_so_e", myDao.getBooleanConfigValue("f_so_e")+"");
		map.put("f_so_c", myDao.getStringConfigValue("f_so_c"));
		map.put("f_s_c", myDao.getStringConfigValue("f_s_c"));
		map.put("f_s_e", myDao.getBooleanConfigValue("f_s_e")+"");

		//来源底下的高级过滤
		map.put("f_so_keyword",myDao.getStringConfigValue("f_so_keyword"));//搜索引擎关键词
		map.put("fDias",myDao.getStringConfigValue("fDias"));//有接待的日期列表
		map.put("unDias",myDao.getStringConfigValue("unDias"));//未接待的日期列表
		map.put("f_malic",myDao.getStringConfigValue("f_malic"));//恶意访问次数
		String mlicStat = myDao.getStringConfigValue("f_so_style");
		// Only an empty string becomes "0"; a null value would pass through unchanged, since
		// "".equals(null) is false.
		if("".equals(mlicStat)) mlicStat = "0";
		map.put("f_so_style",mlicStat);//来源的恶意过滤类型，0为不过滤恶意，1为只保留恶意访问次数超过设置的 2为只保留非恶意访问次数没超过设置的
		return map;
	}

	/**
	 * 获取本地筛选访客配置 - 来源过滤
	 */
	public Map<String, String> getSourceFilterConfig(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("f_so_e", myDao.getBooleanConfigValue("f_so_e")+"");
		map.put("f_so_c", myDao.getStringConfigValue("f_so_c"));
		map.put("f_s_c", myDao.getStringConfigValue("f_s_c"));
		PrintInfoUtil.print("获取本地筛选访客配置 - 来源过滤 map:"+map);
		return map;
	}

	/**
	 * A single cached Runnable is needed because SWT's timerExec with -1 cancels a pending timer
	 * only for the same runnable object.
	 */
	private Runnable refreshTask;
	private Runnable getRefreshTask(){
		if(refreshTask==null){
			refreshTask=new Runnable() {
				public void run() {
					refreshUi();
				}
			};
		}
		return refreshTask;
	}

	public void scheduleRefresh(){
		Display d=mainCtrl.getMainShell().getDisplay();
		// Cancelling the pending run and re-arming it for 100 ms debounces refreshes: three calls
		// within 50 ms lead to one refreshUi about 100 ms after the last call.
		d.timerExec(-1, getRefreshTask());
		d.timerExec(100, getRefreshTask());
	}

	/**
	 * Runs on the UI thread through the display timer. It refreshes the session panels, the
	 * common-phrase panel, the message editors and the side lists in turn, then finishes with
	 * refresPanel on the main shell.
	 */
	public void refreshUi(){
		KSVerShell mainShell =mainCtrl.getMainShell();

		//刷新本地参数设置
		//1.刷新会话和列表
		KSDialogList dialogList = mainShell.getKsDialogList();//刷新会话列表
		dialogList.refreshAllPanels();

		//2.刷新快捷短语配置
		mainShell.getKsShortcut().getCommonWordPanel().scheduleRefresh();

		//3.刷新会话的配置
		KSPanel panel = mainShell.getKsMessage();
		// A KSMessage panel gets its editor background, input background and toolbar updated,
		// while a DirSirMessage only has its editor background reapplied.
		if(panel instanceof KSMessage){
			KSMessage ksMessage = (KSMessage) panel;
			ksMessage.getEditor().applyInputBackground();
			ksMessage.getInputText().changeInputBg();
			ksMessage.onToolBarChanged();
		}else if(panel instanceof DirSirMessage){
			((DirSirMessage)panel).getEditor().applyInputBackground();
		}

		//刷新微信对话框
		KSMicroMessage ksMicroMessage=mainShell.getMicroMessage();
		// The micro-message panel may not exist, so it is refreshed only when present.
		if(ksMicroMessage!=null) {
			ksMicroMessage.onToolBarChanged();
		}

		//刷新侧边栏
		dialogList.redrawLists();
		dialogList.loadListMode();

		mainShell.refresPanel();
	}

	public void resetDialogs() {
		KSVerShell mainShell = mainCtrl.getMainShell();
		KSDialogList dialogList = mainShell.getKsDialogList();
		// Restarts the dialog list's auto-delete timer, presumably so that it picks up the
		// restored settings.
		dialogList.startAutoDeleteTimer();
	}
	public void refreshDialogs() {
		KSVerShell mainShell = mainCtrl.getMainShell();
		KSDialogList dialogList = mainShell.getKsDialogList();
		// Redraws the dialog list viewers from their current data.
		dialogList.refreshViewers();
	}

	/**
	 * 获取所有的客户端站点
	 */
	public List<McCompanySiteInfoForm> getCompanySites(){
		return memoryService.getCompanySites();
	}
	/**
	 * 上传企业图标
	 */
	public void uploadLogo(final String siteId,final String filePath,final KsCommCommandImpl callback){
		// With a null siteId this uploads the agent's head portrait; with a siteId it switches to
		// the company-logo action and sends that site id.
		new Job("saveHeeadProtrait"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String,Object> requestMap = new HashMap<String,Object>();
					String actionUrl = "cs_headPortrait_upload";

					//代表是保存企业图标
					if(siteId!=null){
						actionUrl = "cmp_logo_upload";
						requestMap.put("siteId", KSUtil.getString(siteId));
					}

					KsMessage message = (KsMessage)Httptools.sendFileToBS(actionUrl,filePath,requestMap);
					if(message.getCode()!=8) throw new ServerException(message.getCode());

					Object realPath = message.getBean();
					// The server's returned path is handed to onSuccess; a null callback makes
					// both success and failure silent apart from the log.
					if(callback!=null)callback.onSuccess(realPath);
				}catch(final Throwable e) {
					if(callback!=null)callback.doException(e);
					PrintInfoUtil.print("保存个头像企业Logo", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 上传文件
	 * @param actionUrl
	 * @param params
	 * @param filePath
	 * @param callback
	 */
	public void uploadFile(final String actionUrl,final Map<String,Object> params,final String filePath,final KsCommCommandImpl callback){
		// A generic variant where the caller supplies both the action and the parameters; the
		// server's returned path goes to onSuccess.
		new Job("saveHeeadProtrait"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage message = (KsMessage)Httptools.sendFileToBS(actionUrl,filePath,params);
					if(message.getCode()!=8) throw new ServerException(message.getCode());

					Object realPath = message.getBean();
					if(callback!=null)callback.onSuccess(realPath);
				}catch(final Throwable e) {
					if(callback!=null)callback.doException(e);
					PrintInfoUtil.print("保存个头像企业Logo", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 *上传二维码
	 */
	public void uploadQrCode(final String filePath,final KsCommCommandImpl callback){
		new Job("saveHeeadProtrait"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String,Object> requestMap = new HashMap<String,Object>();
					String actionUrl = "common_upload";

					// Unlike the other uploads this goes through sendFileToCore, with an empty
					// parameter map.
					KsMessage message = (KsMessage)Httptools.sendFileToCore(actionUrl,filePath,requestMap);
					if(message.getCode()!=8) throw new ServerException(message.getCode());

					Object realPath = message.getBean();
					if(callback!=null)callback.onSuccess(realPath);
				}catch(final Throwable e) {
					if(callback!=null)callback.doException(e);
					PrintInfoUtil.print("上传二微码", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 清除头像文件
	 */
	public void clearHeadPortrait(final KsCommCommandImpl callback) {
		try{
			Map<String,Object> requestMap = new HashMap<String,Object>();
			String actionUrl = "cs_headPortrait_upload";

			List<String> filePaths = new ArrayList<String>();
			filePaths.add("file://");

			KsMessage message = (KsMessage)Httptools.sendFileToBS(actionUrl,filePaths,requestMap);
			if(message.getCode()!=8) throw new ServerException(message.getCode());

			Object realPath = message.getBean();
			if(callback!=null)callback.onSuccess(realPath);
		}catch(final Throwable e) {
			if(callback!=null)callback.doException(e);
			PrintInfoUtil.print("清空头像", e);
		}
	}
}
