/*
 * Controller behind the client's main panel. It prepares startup configuration and skin paths,
 * chooses between the medical and the direct-sales (DIRSIR) main window and builds it. It also
 * runs background Eclipse Jobs that fetch recent visitors, pushed notices, SSO tokens, dialog
 * classifications and generic uploads. Settings are read and written through myDao, visitor state
 * is shared through localMemoryService, and the window chosen by refreshShell is kept in
 * currentShell, which most later methods use as parent or panel source. initConfig has to run
 * before refreshShell, because it loads the base config and sets the skin fields that
 * swtResources.init reads.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.setup.personset.PersonSet2015;
import cn.jalsavel.cs.setup.personset.inside.PersonAboutMe;
import cn.jalsavel.cs.statistics.KSStatistics2016;
import cn.jalsavel.cs.statistics.KSStatisticsVer;
import cn.jalsavel.cs.ui.HolidayNotice;
import cn.jalsavel.cs.ui.KSImgProgressShell;
import cn.jalsavel.cs.ui.KSTJcefBrowserShell;
import cn.jalsavel.cs.ui.SystemUrgentMessage;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HttpRequestor;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.JdkVersion;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalRecentContactImpl;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSAlertForm;
import cn.jalsavel.frame.from.NoticeSendScopeForm;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSShell;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.status.SystemPShell;
import cn.jalsavel.resource.I18nUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcSystemAlertForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 客户端主面板操作
 * 
 */
public class MainPantCtrl extends KSCtrl {
	/**
	 * Window in use, set by refreshShell to either the direct-sales or the medical shell. The
	 * recent-contact loader, browser opener, person settings, statistics and message posting all
	 * read it, so they assume refreshShell has already run.
	 */
	protected KSVerShell currentShell = null;
	/**
	 * Medical main window. It is only hidden, not dropped, when switching to direct-sales, and it
	 * is the parent of the urgent-message and holiday notice windows.
	 */
	protected MainShell mainShell;
	protected DirsirMainShell dirsirMainShell;
	/**
	 * Only used to refresh the latest-notice link when the skin changes; it may be null, which is
	 * checked before use.
	 */
	protected MessageCtrl messageCtrl;
	protected Display display;

	/**
	 * Start time from KSUtil.dateToTimestamp, set in initConfig; it names this run's log folders
	 * and is what getTimestamp returns.
	 */
	private String timestamp;
	/**
	 * Loading overlay over the recent-contact list; created on the UI thread and closed in the
	 * loader job's finally block.
	 */
	private KSImgProgressShell progressShell;

	/**
	 * Optional date stored by setPendingDate; while it is null the getter returns the current time
	 * instead.
	 */
	private Date pendingDate;

	// 翻译
	private Map<String, String> serviceTitles = null;

	/**
	 * 初始化配置
	 */
	protected boolean initConfig() {
		// Taken first so that the test log and issue log folders set below share one name for this
		// run.
		timestamp = KSUtil.dateToTimestamp(new Date());
		// Data and log locations go into system properties under the install root before any DAO
		// call below runs.
		System.setProperty("ks.datadoc", FileUtil.getRootPath() + "/");
		System.setProperty("ks.testlog", FileUtil.getRootPath() + "/logs/test/" + timestamp);
		System.setProperty("ks.issuelog", FileUtil.getRootPath() + "/logs/" + timestamp);
		PrintInfoUtil.print("初始化配制:    ");
		try {
			// Registers a beanutils DateConverter whose default value is null for Date
			// conversions.
			ConvertUtils.register(new DateConverter(null), Date.class);
			// 初始化配制成本数据
			myDao.initBaseConfigValues();

			//登陆地址
			myDao.initHttpLoginUrls();

			//加载语言配置
			I18nUtil.newInstance().initConfigValue();

			// The base config must already be loaded above before mainver is read; an empty value
			// is handled exactly like MEDICAL.
			String ksmainver =  myDao.getBaseConfigValue("mainver");
			String rootpath = System.getProperty("user.dir");
			// 医疗版初始化（未设置版本时也按医疗版）
			if("".equals(ksmainver) || PcConstant.KSMIANVER.MEDICAL.name().equals(ksmainver)){
				// The medical skin is changed only when skin13 holds a value. If its folder is
				// missing under skin/, the name falls back to KSKey.KSDEFAULT while the path stays
				// on skin/.
				String userskin = myDao.getBaseConfigValue("skin13");
				if (KSUtil.isNotEmpty(userskin)) {
					// 判断本地文件路径
					SWTResourceManager.skinPath = rootpath + "/skin/";
					SWTResourceManager.SKIN_NAME = userskin;
					//判断是否在本地有
					String scinPath = rootpath + "/skin/"+userskin;
					boolean fa = new File(scinPath).exists();
					if (!fa) {
						//为默认皮肤
						SWTResourceManager.SKIN_NAME = KSKey.KSDEFAULT;
					}
				}
			}else if(PcConstant.KSMIANVER.DIRSIR.name().equals(ksmainver)){
				//直销版初始化
				String dir_userskin15 = myDao.getBaseConfigValue("skin15");

				//本地有此皮肤则使用，没有则采用默认皮肤
				if("".equals(dir_userskin15)){
					// No direct-sales skin stored yet: the default folder name is saved, so later
					// reads of skin15 are non-empty.
					dir_userskin15 = "dir01/";
					myDao.saveBaseConfigValue("skin15", dir_userskin15);
				}
				// If dirskin/<name> does not exist, both the base path and the name revert to the
				// default medical skin; for example skin15 = 'dir02/' with no such folder gives
				// skin/ with KSDEFAULT.
				SWTResourceManager.skinPath = rootpath + "/dirskin/";
				SWTResourceManager.SKIN_NAME = dir_userskin15;
				String skinPath = rootpath + "/dirskin/"+dir_userskin15;
				if(!new File(skinPath).exists()){
					SWTResourceManager.skinPath = rootpath + "/skin/";
					SWTResourceManager.SKIN_NAME  =KSKey.KSDEFAULT;
				}
			}
			// Loads images from the path and name chosen above, so it must come after the skin
			// selection.
			swtResources.init();

			// Writes the running Java major version to the error log, passing a RuntimeException
			// as errorLog's second argument.
			StringBuffer  ver = new StringBuffer();
			ver.append("当前jdk 版本");
			ver.append("7.09.46").append(" [").append(JdkVersion.getMajorJavaVersion()).append("]");
			ErrorUtil.errorLog(ver.toString(), new RuntimeException("jdk版本"));
			return true;
		} catch (Exception e) {
			// Any failure in the steps above is logged and returned as false; fields already set
			// before the failure keep their new values.
			PrintInfoUtil.print("初始化配制", e);
			return false;
		}
	}

	/**
	 * Flips the stored edition: empty or MEDICAL becomes DIRSIR, DIRSIR becomes MEDICAL, and any
	 * other stored value is left unchanged. Only the setting is written; no window is rebuilt
	 * here.
	 */
	public void toggleMainVer() {
		String ksmainver = myDao.getBaseConfigValue("mainver");
		if (PcConstant.KSMIANVER.MEDICAL.name().equals(ksmainver) || "".equals(ksmainver)) {
			myDao.saveBaseConfigValue("mainver", PcConstant.KSMIANVER.DIRSIR.name());
		} else if (PcConstant.KSMIANVER.DIRSIR.name().equals(ksmainver)) {
			myDao.saveBaseConfigValue("mainver", PcConstant.KSMIANVER.MEDICAL.name());
		}

	}

	public void refresh() {
		refreshShell(false);
	}

	/**
	 * Direct-sales is forced when AF_EC_MAIN is granted, when mainver is empty and AF_EC is
	 * granted, or when mainver is MEDICAL with both AF_EC and AF_EC_NOCARD; that branch builds the
	 * window and returns. A stored DIRSIR returns at once. MEDICAL builds a MainShell only when
	 * the current shell is not already one. Both MEDICAL cases then fall through to the
	 * skin-change check.
	 */
	public void refreshShell(boolean reload) {
		try {
			String ksmainver =  myDao.getBaseConfigValue("mainver");
			boolean ec_service = localMemoryService.hasIncrementService(IncrementServices.AF_EC.name());
			//IncrementServices.AF_EC_MAIN控制直销版
			boolean ec_service_main = localMemoryService.hasIncrementService(IncrementServices.AF_EC_MAIN.name());
			boolean ec_match = localMemoryService.hasIncrementService(IncrementServices.AF_EC_NOCARD.name());
			if ((("".equals(ksmainver) && ec_service)
					|| (ec_service && PcConstant.KSMIANVER.MEDICAL.name().equals(ksmainver) && ec_match))
					|| ec_service_main) {
				// The edition is saved before the window is built, so getMainButtonImage and other
				// readers of mainver see DIRSIR from now on.
				myDao.saveBaseConfigValue("mainver", PcConstant.KSMIANVER.DIRSIR.name());
				// syncExec blocks this thread until the runnable finishes, so currentShell is
				// already the new window when refreshShell returns.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						//跟换皮肤
						String rootpath = System.getProperty("user.dir");
						String dir_userskin15 = myDao.getBaseConfigValue("skin15");
						if ("".equals(dir_userskin15)) {
							dir_userskin15 = "dir01/";
							myDao.saveBaseConfigValue("skin15", dir_userskin15);
						}

						SWTResourceManager.skinPath = rootpath + "/dirskin/";
						SWTResourceManager.SKIN_NAME = dir_userskin15;
						swtResources.init();
						dirsirMainShell = new DirsirMainShell(display, 0);
						// Client areas wider than 1024 pixels get a 1062x720 window, others
						// 1000x740; for example a 1366-wide area gives 1062x720 and exactly 1024
						// gives 1000x740.
						if (display.getClientArea().width > 1024) {
							dirsirMainShell.setSize(1062, 720);
						} else {
							dirsirMainShell.setSize(1000, 740);
						}
						currentShell = dirsirMainShell;
						// A medical shell built earlier is only hidden, and mainShell keeps
						// pointing at it.
						if (mainShell != null){
							mainShell.setVisible(false);
						}
					}
				});
				// Returning here skips the skin-change check below for the direct-sales window.
				return;
			} else if (PcConstant.KSMIANVER.MEDICAL.name().equals(ksmainver)
					&& !(currentShell instanceof MainShell)) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						//判断本地是否有皮肤
						String rootpath = System.getProperty("user.dir");

						String userskin = myDao.getBaseConfigValue("skin13");
						// Skin images are reloaded only when skin13 is set; otherwise the skin
						// loaded by initConfig stays active.
						if (KSUtil.isNotEmpty(userskin)) {
							SWTResourceManager.skinPath = rootpath + "/skin/";
							SWTResourceManager.SKIN_NAME = userskin;
							swtResources.init();
						}
						mainShell = new MainShell(display, 8);
						mainShell.setSize(1000, 740);
						currentShell = mainShell;
					}
				});
			} else if (PcConstant.KSMIANVER.DIRSIR.name().equals(ksmainver)) {
				// A stored DIRSIR that did not match the switch conditions above leaves the
				// current window and skin untouched.
				return;
			}


			// Reached only for MEDICAL or for an empty mainver without AF_EC. A reload happens
			// only when skin13 is non-empty, differs from SWTResourceManager.SKIN_NAME and
			// myconfig is true. For example skin13 'blue' against an active 'default' with
			// myconfig true reloads; equal names or myconfig false do nothing.
			String ksmainskin = myDao.getStringConfigValue("skin13");
			//确定是设置外观触发的load皮肤方法，否则不重新加载皮肤
			boolean myconfig = myDao.getBooleanBaseValue("myconfig");
			if (KSUtil.isNotEmpty(ksmainskin) && !SWTResourceManager.SKIN_NAME.equals(ksmainskin) && myconfig) {
				SWTResourceManager.SKIN_NAME = ksmainskin;
				// 1.重新加载当前贴图
				swtResources.init();
				//先更新最新公告的连接地址
				if (messageCtrl != null) {
					messageCtrl.updateNoticeUrl();
				}
				// 2.异步重新设置界面皮肤
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							// Runs later on the UI thread, after swtResources.init has already
							// switched the images. Only KSShell and SystemPShell windows get
							// refreshSkin; any other shell is left as it is, and an exception is
							// logged without stopping the caller.
							Shell[] shells = Display.getDefault().getShells();
							if (shells != null) {
								for (Shell shell : shells) {
									if (shell instanceof KSShell) {
										((KSShell) shell).refreshSkin();
									}else if(shell instanceof SystemPShell ) {
										((SystemPShell) shell).refreshSkin();
									}
								}
							}
						} catch (Exception e) {
							PrintInfoUtil.print("重新设置皮肤11 ", e);
						}
					}
				});
				// 3.通知当前服务重新加载皮肤
				SocketCtrl socketCtrl = SocketCtrl.getInstance();
				if (socketCtrl != null) {
					socketCtrl.refreshSkinAsync();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("重新设置皮肤", e);
		}
	}

	public String getTimestamp() {
		return timestamp;
	}

	@Override
	public void onEmptyHook() {

	}

	/**
	 * Returns the direct-sales image when the edition is DIRSIR or the flat default skin is
	 * active, and the classic image for an empty or MEDICAL edition. Any other stored edition
	 * gives null. The on flag picks the NEX variant over NPX.
	 */
	public Image getMainButtonImage(boolean on) {
		String mainver = MySetupDao.newInstance().getBaseConfigValue("mainver");
		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainver) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
			if(on){
				return swtResources.getImage(R.DL_dirNEX);
			}else{
				return swtResources.getImage(R.DL_dirNPX);
			}
		} else if ("".equals(mainver) || PcConstant.KSMIANVER.MEDICAL.name().equals(mainver)) {
			if(on){
				return swtResources.getImage(R.DL_NEX);
			}else{
				return swtResources.getImage(R.DL_NPX);
			}
		}
		return null;
	}

	/**
	 * Same edition and skin rule as getMainButtonImage, applied to the sign button images.
	 */
	public Image getSignButtonImage(boolean on) {
		String mainver = MySetupDao.newInstance().getBaseConfigValue("mainver");
		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainver) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
			if(on){
				return swtResources.getImage(R.DL_dirSIGNNEX);
			}else{
				return swtResources.getImage(R.DL_dirSIGNNPX);
			}
		} else if ("".equals(mainver) || PcConstant.KSMIANVER.MEDICAL.name().equals(mainver)) {
			if(on){
				return swtResources.getImage(R.DL_SIGNNEX);
			}else{
				return swtResources.getImage(R.DL_SIGNNPX);
			}
		}
		return null;
	}

	public void openPersonSetup() {
		openPersonSet(false, 0);
	}
	/**
	 * Opens person settings on the PersonAboutMe page with currentShell as parent; openPersonSetup
	 * passes false and 0.
	 */
	public void openPersonSet(boolean mainver,int conntext) {
		PersonSet2015.open2(currentShell,PersonAboutMe.class,mainver,conntext);
	}

	/**
	 * isnormal picks the plain image over the AF one and isdir picks the direct-sales variant; for
	 * example isdir=true, isnormal=false gives R.DL_dirMarketAFBig.
	 */
	public Image getMarketBigImage(boolean isdir,boolean isnormal){
		Image image = null;
		if(isnormal){
			if(isdir)
		 		image = swtResources.getImage(R.DL_dirMarketBig);
			else
		 		image = swtResources.getImage(R.DL_marketBig);
		 }else{
			 if(isdir)
				 image = swtResources.getImage(R.DL_dirMarketAFBig);
			else
				 image = swtResources.getImage(R.DL_marketAFBig);
		 }
		 return image;
	}

	/**
	 * Small counterpart of getMarketBigImage with the same flag rules; isdir=false, isnormal=true
	 * gives R.DL_marketSmall.
	 */
	public Image getMarketSmallImage(boolean isdir,boolean isnormal){
		Image image = null;
		if(isnormal){
			 if(isdir)
		 		image = swtResources.getImage(R.DL_dirMarketSmall);
			 else
		 		image = swtResources.getImage(R.DL_marketSmall);
		 	}else{
			 if(isdir)
				 image = swtResources.getImage(R.DL_dirMarketAFSmall);
			else
				 image = swtResources.getImage(R.DL_marketAFSmall);
			 }
		 return image;
	}

	/**
	 * 下载客户端访客接待列表或联系人的访客列表
	 */
	public void loadRecentContacts() {
		// Job scheduled 100 ms later. It shows the overlay, clears the local recent-contact store
		// and downloads the finished-dialog list into earlyMap. It then downloads the recent
		// visitor list, turns each row into a form by channel type, saves them and re-initialises
		// the panel. The overlay close is posted from finally on every path.
		new Job("downRecentContact") {
			@SuppressWarnings("unchecked")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				KSDialogList ksDialogList = null;
				try {
					//1.先显示进度条
					ksDialogList = currentShell.getKsDialogList();
					if (ksDialogList != null) {
						final KSRecentContact recentContact = ksDialogList.getRecentContact();
						if (recentContact != null) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									// Built on the UI thread. In the direct-sales edition the
									// overlay starts 30 px lower and is 30 px shorter, so bounds
									// y=0, height=500 become y=30, height=470.
									progressShell = new KSImgProgressShell(recentContact.getShell(),null);
									Rectangle rect = recentContact.getBounds();
									String ksmainver = MySetupDao.newInstance().getBaseConfigValue("mainver");
									if(PcConstant.KSMIANVER.DIRSIR.name().equals(ksmainver)){
										rect.y = rect.y+30;
										rect.height = rect.height-30;
									}
									progressShell.showOver(recentContact,rect);
								}
							});
						}
					}
					//2.下载列表数据
					LocalRecentContactImpl.getInstance().clearAllRecords(); //清除所有
					// Maps a visitor id or WeChat wxId to {comma-joined recIds, summed
					// visitorSendNum}. A failure in the first request is caught on its own and
					// leaves the map empty, so the visitor list still loads without merged counts.
					Map<String, String[]> earlyMap = new HashMap<String, String[]>(); //最近联系人id为key，recId 与访客联系次数 为值
					try {
						KsMessage ksMessage = (KsMessage) Httptools.requestCore("oc_his_lastvisitorsoverlist"); //查找最近参与过对话的访客列表
						if (ksMessage.getCode() == 8) {
							Object object = ksMessage.getBean();
							if (object instanceof Map) {
								Map<String, Object> strMap = (Map<String, Object>) object;
								List<Map<String, Object>> lastArrlist = (List<Map<String, Object>>) strMap.get("overList");
								for (Map<String, Object> arrmap : lastArrlist) {
									String visitorId = KSUtil.getString(arrmap.get("visitorId"));
									// For a repeated visitor the newer recId goes first and the
									// counts add up. For example rows (recId 11, sends 3) then
									// (recId 12, sends 2) for one visitor end as ['12,11', '5'].
									if (earlyMap.containsKey(visitorId)) {   //对于同一访客，拼接参与的recId，并添加总联系次数
										int visitorSendNum = NumberUtils.object2int(arrmap.get("visitorSendNum"));
										String recId = KSUtil.getString(arrmap.get("recId"));
										//先获取之前的
										String[] preKeyValues = earlyMap.get(visitorId);
										String preRecIds = preKeyValues[0];
										int preSendNum = NumberUtils.object2int(preKeyValues[1]);
										preKeyValues[0] = recId + "," + preRecIds;
										preKeyValues[1] = String.valueOf(visitorSendNum + preSendNum);
										earlyMap.put(visitorId, preKeyValues);
									} else {
										String recId = KSUtil.getString(arrmap.get("recId"));
										String visitorSendNum = KSUtil.getString(arrmap.get("visitorSendNum"));
										String[] idValues = new String[2];
										idValues[0] = recId;
										idValues[1] = visitorSendNum;
										earlyMap.put(visitorId, idValues);
									}
								}
							}
						} else {
							// Any code other than 8 becomes a ServerException and is logged by the
							// inner catch, the same as a malformed bean.
							throw new ServerException(ksMessage.getCode());
						}
					} catch (Exception e) {
						PrintInfoUtil.print("查找最近参与接待的访客列表提供筛选功能", e);
					}
					//以下为查找访客的方法
					KsMessage message = (KsMessage) Httptools.requestCore("oc_his_lastvisitors");
					if (message.getCode() == 8) {
						Object object = message.getBean();
						if (object instanceof List<?>) {
							List<Map<String, Object>> strList = (List<Map<String, Object>>) object;
							List<BaseVisitorInfoForm> tdList = new ArrayList<BaseVisitorInfoForm>();
							BaseVisitorInfoForm iVisitor = null;
							for (Map<String, Object> map : strList) {
								String type = KSUtil.getString(map.get("type"));
								iVisitor = null;
								// weixin, wxkf, qywx, microblog, douyin and miniapp rows share the
								// WeChat builder, sdk rows use the SDK builder and online rows the
								// site-visitor builder. Rows of any other type leave iVisitor null
								// and are dropped.
								if("weixin".equals(type)){
									iVisitor = createWxVisitorForm(map,earlyMap);
									iVisitor.setChannelType(type);
								}else if ("wxkf".equals(type) || "qywx".equals(type)) {
									iVisitor = createWxVisitorForm(map,earlyMap);
								}else if ("microblog".equals(type)) {
									iVisitor = createWxVisitorForm(map,earlyMap);
								}else if ("douyin".equals(type)) {
									iVisitor = createWxVisitorForm(map,earlyMap);
								}else if ("sdk".equals(type)) {
									iVisitor = createSdkVisitorForm(map);
								}else if ("miniapp".equals(type)) {
									iVisitor = createWxVisitorForm(map,earlyMap);
								}else if ("online".equals(type)) {
									// Online visitors are matched in localMemoryService by visitor
									// id. When a local TdVisitorInfoForm exists, its last time,
									// last word, send count and preRecIds are overwritten from the
									// download, and that same object replaces the new one.
									iVisitor = createOnlineVisitorForm(map,earlyMap);
									// 本地已有该访客时沿用本地对象，防止出现访客对象一样但不是同一指针地址引起的问题
									String visitorId = iVisitor.getBaseVisitorId();
									Long visitorRowId = localMemoryService.getVisitorRecId(visitorId);

									TdVisitorInfoForm visitorInfoForm = localMemoryService.getVisitorInfo(visitorRowId);
									if (visitorInfoForm != null) {
										TdVisitorInfoForm newVisitor = (TdVisitorInfoForm)iVisitor;
										Integer visitorSendNum = newVisitor.getVisitorSendNum();
										// 有可能在接待时，本地已经有
										if(visitorSendNum == null || visitorSendNum.intValue() <1) {
											Integer[] onlineVisitorSendNums = localMemoryService.getCustFlags(visitorRowId);
											if(onlineVisitorSendNums!=null){
												visitorSendNum = onlineVisitorSendNums[1];
											}
										}

										visitorInfoForm.setBaseLastTime(iVisitor.getBaseLastTime());
										visitorInfoForm.setBaseLastWord(iVisitor.getBaseLastWord());
										visitorInfoForm.setVisitorSendNum(visitorSendNum);
										visitorInfoForm.setPreRecIds(newVisitor.getPreRecIds());
										iVisitor = visitorInfoForm;
									}
									// Both reused and newly built online visitors are written back
									// to the shared memory service.
									localMemoryService.updateBaseVisitorInfo(iVisitor);

								}
								// Null comes from an unknown type or from a failed SDK build; such
								// rows are skipped.
								if (iVisitor != null) {
									iVisitor.setChannelType(type);
									tdList.add(iVisitor);
								}
							}
							// Saved before the panel is re-initialised below.
							LocalRecentContactImpl.getInstance().saveAll(tdList);                                                     //插入最新联系人数据
							if (ksDialogList != null) {
								KSRecentContact recentContact = ksDialogList.getRecentContact();
								if (recentContact != null) {
									List arrList = ResourceInterface.frameUtil.getRecentVisitors();
									recentContact.initVisitors(getBaseVisitorInfoForms(), arrList, KSRecentContact.class);
								}
							}
						}
					} else {
						throw new ServerException(message.getCode());
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("下载最近联系人访客", t);
					if (ksDialogList != null) {
						KSRecentContact recentContact = ksDialogList.getRecentContact();
						if (recentContact != null) {
							List arrList = ResourceInterface.frameUtil.getRecentVisitors();
							recentContact.initVisitors(getBaseVisitorInfoForms(), arrList, KSRecentContact.class);
						}
					}
				}finally{
					// Posted on every path; it skips an overlay that was never created or is
					// already disposed.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							//8.结束加载动作
							if(progressShell != null && !progressShell.isDisposed()){
								progressShell.close();
							}
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule(100L);
	}



	/**
	 * Builds an SDK visitor from one row. Unlike the other two builders it does not merge earlyMap
	 * counts. Any exception is logged and null is returned, which the caller drops.
	 */
	private BaseVisitorInfoForm createSdkVisitorForm(Map<String, Object> map){
		try {
			SdkTdVisitorInfoForm iSdkVisitor = new SdkTdVisitorInfoForm();
			iSdkVisitor.setRecId(NumberUtils.object2Long(map.get("recId")));
			iSdkVisitor.setVisitorId(KSUtil.getString(map.get("visitorId")));
			iSdkVisitor.setVisitorName(KSUtil.getString(map.get("visitorName")));							// 客户名称(匿名抬头)/来源于客户资料名称
			iSdkVisitor.setCusTypeId(NumberUtils.object2Integer(map.get("cusType")));						// 客户分类id
			iSdkVisitor.setTotalVisitTime(NumberUtils.object2Integer(map.get("totalVisitTime")));			// 访客的累计访问次数
			iSdkVisitor.setPreCsId(NumberUtils.object2Integer(map.get("preCsId")));							// 之前服务过的预约客服id
			iSdkVisitor.setPreRecId(NumberUtils.object2Long(map.get("preRecId")));							// 预约id
			iSdkVisitor.setCusTypeId(NumberUtils.object2Integer(map.get("cusType")));						// 访客分类id
			iSdkVisitor.setCusTypeTag(KSUtil.getString(map.get("cusTypeTag")));									// 访客分类名称
			iSdkVisitor.setSourceIp(KSUtil.getString(map.get("sourceIp")));										// 访客ip地址
			iSdkVisitor.setAppId(KSUtil.getString(map.get("appId")));
			iSdkVisitor.setAppEdition(KSUtil.getString(map.get("appEdition")));
			iSdkVisitor.setAppName(KSUtil.getString(map.get("appName")));
			iSdkVisitor.setAppVersion(KSUtil.getString(map.get("appVersion")));
			iSdkVisitor.setBaseLastWord(KSUtil.getString(map.get("lastWord")));
			iSdkVisitor.setBaseLastTime(KSUtil.getString(map.get("lastTime")));
			iSdkVisitor.setVisitorSendNum(NumberUtils.object2Integer(map.get("visitorSendNum")));
			iSdkVisitor.setCsSendNum(NumberUtils.object2Integer(map.get("csSendNum")));						// 客服发送的总消息条数
			iSdkVisitor.setVipId(NumberUtils.object2Long(map.get("vipId")));								// vip id
			// All three builders set status 6 on downloaded visitors.
			iSdkVisitor.setCurStatus(6);
			iSdkVisitor.setHasContact(NumberUtils.object2boolean(map.get("hasContact")));
			iSdkVisitor.setJoinCsIds(KSUtil.getString(map.get("joinCsIds")));

			return iSdkVisitor;
		}catch (Exception ex){
			PrintInfoUtil.print("添加sdk 访客",ex);
			return null;
		}
	}

	/**
	 * Builds a site-visitor form keyed into earlyMap by visitorId. When a merged entry exists, its
	 * summed count is added and its recIds are stored; for example a row visitorSendNum of 4 plus
	 * a merged '5' gives 9.
	 */
	private TdVisitorInfoForm createOnlineVisitorForm(Map<String, Object> map,Map<String, String[]> earlyMap){
		TdVisitorInfoForm iVisitor = new TdVisitorInfoForm();
		String visitorId = KSUtil.getString(map.get("visitorId"));
		String[] earlyRecords = earlyMap.get(visitorId);                                          //最近参与对话的 recId数组
		iVisitor.setVisitorId(visitorId);				         				 // 访客唯一key
		iVisitor.setRecId(NumberUtils.object2Long(map.get("recId")));
		iVisitor.setSiteId(NumberUtils.object2Integer(map.get("siteId")));       // 访客来源站点
		iVisitor.setVisitorName(KSUtil.getString(map.get("visitorName")));       // 客户名称(匿名抬头)/来源于客户资料名称
		iVisitor.setCusTypeId(NumberUtils.object2Integer(map.get("cusType")));   // 客户分类id
		iVisitor.setCusTypeTag(KSUtil.getString(map.get("cusTypeTag")));         // 客户分类名称
		iVisitor.setTerminalType(KSUtil.getString(map.get("terminalType")));     // 终端类型
		iVisitor.setKeyword(KSUtil.getString(map.get("keyword")));               // 关键字
		iVisitor.setSourceType(NumberUtils.object2Integer(map.get("sourceType")));    // 访客来源类型
		iVisitor.setSearchEngine(KSUtil.getString(map.get("searchEngine")));     // 搜索引擎
		iVisitor.setTotalVisitTime(NumberUtils.object2Integer(map.get("totalVisitTime")));  // 访客的累计访问次数
		iVisitor.setPreCsId(NumberUtils.object2Integer(map.get("preCsId")));     // 之前服务过的预约客服id
		iVisitor.setPreRecId(NumberUtils.object2Long(map.get("preRecId")));        // 预约id
		iVisitor.setSourceIp(KSUtil.getString(map.get("sourceIp")));             // 访客ip地址
		iVisitor.setBaseLastWord(KSUtil.getString(map.get("lastWord")));		// 访客最后说的话
		iVisitor.setBaseLastTime(KSUtil.getString(map.get("lastTime")));		// 访客最后聊天时间
		iVisitor.setVipId(NumberUtils.object2Long(map.get("vipId")));			// vip id
		iVisitor.setCsSendNum(NumberUtils.object2Integer(map.get("csSendNum")));   // 客服发送的总消息条数
		Integer visitor = NumberUtils.object2int(map.get("visitorSendNum"));                 // 访客信息数
		iVisitor.setHasContact(NumberUtils.object2boolean(map.get("hasContact")));
		if (earlyRecords != null) {
			visitor = visitor + NumberUtils.object2int(earlyRecords[1]);
			iVisitor.setPreRecIds(earlyRecords[0]);
		}
		iVisitor.setJoinCsIds(KSUtil.getString(map.get("joinCsIds")));
		iVisitor.setVisitorSendNum(visitor);
		iVisitor.setCurStatus(6);

		return iVisitor;
	}

	/**
	 * WeChat-style form. It looks up earlyMap by wxId rather than visitorId, then adds the merged
	 * send count and stores the recIds in the same way as the online builder.
	 */
	private BaseVisitorInfoForm createWxVisitorForm(Map<String, Object> map,Map<String, String[]> earlyMap){
		WxVisitorDialogForm iVisitor = new WxVisitorDialogForm();
		iVisitor.setBaseRecId(NumberUtils.object2Long(map.get("recId")));
		String[] earlyRecords = earlyMap.get(KSUtil.getString(map.get("wxId")));					//最近参与对话的 recId数组
		iVisitor.setWxId(KSUtil.getString(map.get("wxId")));
		iVisitor.setWxNick(KSUtil.getString(map.get("wxNick")));
		iVisitor.setWxCity(KSUtil.getString(map.get("wxCity")));
		iVisitor.setWxIcon(KSUtil.getString(map.get("wxIcon")));
		iVisitor.setCusTypeTag(KSUtil.getString(map.get("cusTypeTag")));
		iVisitor.setRealName(KSUtil.getString(map.get("realName")));
		iVisitor.setPreRecid(NumberUtils.object2Long(map.get("preRecId")));
		iVisitor.setBasePreCsId(NumberUtils.object2Integer(map.get("preCsId")));
		iVisitor.setBaseLastWord(KSUtil.getString(map.get("lastWord")));
		iVisitor.setAccountId(NumberUtils.object2Long(map.get("accountId")));
		iVisitor.setAccountName(KSUtil.getString(map.get("accountName")));
		iVisitor.setAccountType(KSUtil.getInteger(map.get("accountType")));
		iVisitor.setBaseLastTime(KSUtil.getString(map.get("lastTime")));
		iVisitor.setTouchTime(KSUtil.stringDateAndTimeToDate((String)map.get("touchTime")));
		iVisitor.setCsSendNum(NumberUtils.object2Integer(map.get("csSendNum")));                   // 客服发送的总消息条数
		iVisitor.setBaseCurStatus(6);
		iVisitor.setHasContact(NumberUtils.object2boolean(map.get("hasContact")));
		Integer visitor = NumberUtils.object2int(map.get("visitorSendNum"));                 // 访客信息数
		if (earlyRecords != null) {
			visitor = visitor + NumberUtils.object2int(earlyRecords[1]);
			iVisitor.setPreRecIds(earlyRecords[0]);
		}
		iVisitor.setJoinCsIds(KSUtil.getString(map.get("joinCsIds")));
		iVisitor.setVisitorSendNum(visitor);                                          // 访客信息数

		return iVisitor;
	}

	/**
	 * 加载推送公告、节假日通知与系统紧急通知
	 */
	public void loadOtherInfo() {
		// Job scheduled 2000 ms later. Pushed notices load first. Other info then comes from the
		// long-URL JSON endpoint when KS.isNewLongurl is set, otherwise from the core endpoint.
		new Job("getUtherinfo") {
			@SuppressWarnings("unchecked")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				KsMessage message;
				try {
					// 加载推送公告
					loadKstNotices();
					if (KS.isNewLongurl) {
						message = (KsMessage) Httptools.requestLongJson("login_manage_getOtherInfo", null,
								KSAlertForm.class);
					} else {
						message = (KsMessage) Httptools.requestCore("manage_getOtherInfo");
					}
					if (message.getCode() == 8) {
						List<OcSystemAlertForm> systemAlertForms = null;
						List<OcSystemAlertForm> holidayNoticeAlerts = null;
						Object retObj = message.getBean();
						// A KSAlertForm bean carries system alerts only. Holiday notices come only
						// from the map form, keyed by the ALERT and HOLIDAY type names; a null or
						// empty map shows nothing.
						if (retObj instanceof KSAlertForm) {
							systemAlertForms = ((KSAlertForm) retObj).getSysAlerts();
						} else {
							Map<String, List<OcSystemAlertForm>> map = (Map<String, List<OcSystemAlertForm>>) message
									.getBean();
							if (map != null && map.size() > 0) {
								systemAlertForms = map.get(OcSystemAlertForm.SystemAlertType.ALERT.getName());
								holidayNoticeAlerts = map.get(OcSystemAlertForm.SystemAlertType.HOLIDAY.getName());
							}
						}

						// 1.节假日通知
						if (holidayNoticeAlerts != null && holidayNoticeAlerts.size() > 0) {
							// Only the first holiday notice is used. showHolidayNotice is called
							// on this Job thread and downloads the image before handing the window
							// to the UI thread.
							String noticeContent = holidayNoticeAlerts.get(0).getMsgContent();
							if (KSUtil.isNotEmpty(noticeContent)) {
								showHolidayNotice(noticeContent);
							}
						}
						// 2.系统紧急通知
						if (systemAlertForms != null && systemAlertForms.size() > 0) {
							// 只显示系统紧急通知的第一条
							final String noticeContent = systemAlertForms.get(0).getMsgContent();
							if (KSUtil.isNotEmpty(noticeContent)) {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										try {
											new SystemUrgentMessage(mainShell, noticeContent).open();
										} catch (Exception e) {
											PrintInfoUtil.print(e);
										}

									}
								});
							}

						}
					} else {
						// A code other than 8 is logged as a ServerException; the pushed notices
						// loaded above have already been queued by then.
						throw new ServerException(message.getCode());
					}

				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}

			/**
			 * 推送的公告
			 */
			@SuppressWarnings("unchecked")
			private void loadKstNotices() {
				// Each pushed notice gets its own SystemUrgentMessage, posted separately to the UI
				// thread with mainShell as parent. A null or empty list shows nothing, and a
				// failure is logged without stopping the outer job.
				try {
					KsMessage message = (KsMessage) Httptools.requestLongJson("manage_getKstNoticeInfo", null,
							NoticeSendScopeForm.class);
					if (message.getCode() == 8) {
						List<NoticeSendScopeForm> infoList = (List<NoticeSendScopeForm>) message.getBean();
						if (infoList != null && infoList.size() > 0) {
							for (NoticeSendScopeForm form : infoList) {
								final String noticeContent = form.getNoticeContent();
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										try {
											new SystemUrgentMessage(mainShell, noticeContent).open();
										} catch (Exception e) {
											PrintInfoUtil.print(e);
										}

									}
								});
							}

						}
					} else {
						throw new ServerException(message.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}

		}.schedule(2000L);
	}

	public void showHolidayNotice(String noticeContent) {
		try {

			// Case-insensitive, multi-line pattern for an img tag; group 2 is the src value. With
			// a match such as '<p><img src="A"></p>' the URL becomes A; without one, the whole
			// text is used as the URL.
			String reg = "(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(noticeContent);
			if (m.find()) {
				noticeContent = StringUtils.trimToNull(m.group(2));
			}

			// The type from SWTUtil.getImgType becomes the file suffix, and the file in the
			// capture folder is named by the current milliseconds. A null local path means the
			// download failed, and no window is shown.
			String imgType = SWTUtil.getImgType(new URL(noticeContent));
			final String localPath = saveRemoteImage(noticeContent,
					FileUtil.getCapturePath() + "/" + System.currentTimeMillis() + imgType);
			if (localPath == null) {
				return;
			}
			org.eclipse.swt.widgets.Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						HolidayNotice m = new HolidayNotice(mainShell, localPath);
						// -1 and -2 are the Win32 HWND_TOPMOST and HWND_NOTOPMOST values. The
						// notice is placed above all windows, opened, then returned to normal
						// stacking with its position and size unchanged.
						int HWND_TOPMOST = -1;
						int HWND_NOTOPMOST = -2;
						OS.SetWindowPos(m.handle, HWND_TOPMOST, m.getLocation().x, m.getLocation().y,
								m.getBounds().width, m.getBounds().height, 0);
						m.open();
						OS.SetWindowPos(m.handle, HWND_NOTOPMOST, m.getLocation().x, m.getLocation().y,
								m.getBounds().width, m.getBounds().height, 0);

					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}

			});
		} catch (Exception e) {
			PrintInfoUtil.print("openHolidayNotice", e);
		}
	}

	/**
	 * Description: 从远程图片地址保存到本地
	 * 
	 * @param remoteImgSrc
	 *            远程图片地址
	 * @param targetFileName
	 *            本地保存路径
	 */
	private static String saveRemoteImage(String remoteImgSrc, String targetFileName) {
		// Downloads with GET and sends KS.KSMESSAGERECORD under both the Referer and Referrer
		// header names. Returns the written path, or null on any failure. An empty targetFileName
		// falls back to the capture folder plus the URL's last path segment, so '.../img/a.png'
		// gives '<capture>/a.png'.
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(remoteImgSrc);
			HttpURLConnection con = (HttpURLConnection) HttpRequestor.newInstance().openConnection(url);
			// 得到输入流
			con.setRequestMethod("GET");
			con.setRequestProperty("Referer", KS.KSMESSAGERECORD);
			con.setRequestProperty("Referrer", KS.KSMESSAGERECORD);
			con.setRequestProperty("Charset", "UTF-8");
			is = con.getInputStream();
			// 获取输入流
			BufferedInputStream bis = new BufferedInputStream(is);
			// 设置义读取到数组当中
			byte[] buffer = new byte[1024];
			int len = 0;
			String savePath = "/" + remoteImgSrc.substring(remoteImgSrc.lastIndexOf("/") + 1);
			if (KSUtil.isEmpty(targetFileName)) {
				targetFileName = FileUtil.getCapturePath() + savePath;
			}

			File dest = new File(targetFileName);
			os = new FileOutputStream(dest);

			// Copies in 1 KB chunks until read returns zero or less.
			while ((len = bis.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			// 关闭流
			bis.close();
			os.flush();
			os.close();
			is.close();
			return targetFileName;
		} catch (Exception e) {
			PrintInfoUtil.print("保存远程图片", e);
		} finally {
			// Streams are closed again here so that a failure during the copy still releases them;
			// close errors are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public void setPendingDate(Date pendingDate) {
		this.pendingDate = pendingDate;
	}

	public Date getPendingDate() {
		return pendingDate == null ? new Date() : pendingDate;
	}

	/**
	 * 在默认浏览器中打开KSTVergo 函数宏
	 * 
	 * @param url
	 *            字符串
	 */
	public void openCoreBrowser(final String url, final String title) {
		openCoreBrowserWithIcon(url, title, null);
	}

	/**
	 * 在默认浏览器中打开KSTVergo 函数宏
	 * 
	 * @param url
	 *            字符串
	 */
	public void openCoreBrowserWithIcon(final String url, final String title, final Long visitorId) {
		// Job that fetches an SSO token and opens the settings-centre page. With a non-empty token
		// the URL is the core URL plus token, compId and the UTF-8-encoded login name. An empty
		// token falls back to Httptools.getCoreUrlValidate. The title is appended as given,
		// followed by '&KSTChat=true'.
		new Job("opeDefaultBrowser") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage m = (KsMessage) Httptools.requestCore("accountsafe_getssotoken");
					StringBuffer sb = new StringBuffer();
					if (m.getCode() == 8) {
						String token = (String) m.getBean();
						if (token != null && !"".equals(token)) {
							BaseCustInfoForm myInfo = MainCtrl.getInstance().localMemoryService.getCustInfo();
							sb.append(Httptools.getCoreUrl(url)).append("?").append("token=").append(token);
							sb.append("&compId=").append(myInfo.getBaseCompId());
							sb.append("&loginname=").append(URLEncoder.encode(myInfo.getBaseLoginName(), "UTF-8"));
						} else {
							sb.append(Httptools.getCoreUrlValidate(url));
						}

						if (title != null) {
							sb.append("&iconTitle=").append(title);
						}

						sb.append("&KSTChat=true");
						final String fullUrl = sb.toString();

						// The window title always carries the company id from myInfo().
						final String showTitle = "设置中心(" + myInfo().getBaseCompId() + ")";
						// 判断谷歌内核是否安装
						if (ErrorUtil.isGoogleChrome()) {
							KSTJcefBrowserShell.openOrActivate(currentShell, fullUrl, showTitle);
						} else {
							SWTUtil.programLaunchByIE(fullUrl);
						}
					} else {
						throw new ServerException(m.getCode());
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("工单系统 ", t);
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	/**
	 * url 请求参数添加 token
	 * 
	 * @param url
	 */
	public void openUrlWithToken(final String url) {
		// Appends the SSO token with '&' when url already has a query and with '?' otherwise. For
		// example 'a/b?x=1' becomes 'a/b?x=1&token=T' and 'a/b' becomes 'a/b?token=T'.
		new Job("opeDefaultBrowser") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage m = (KsMessage) Httptools.requestCore("accountsafe_getssotoken");
					if (m.getCode() == 8) {
						String token = (String) m.getBean();
						String fullUrl = url;
						if (url.contains("?")) {
							fullUrl = url + "&token=" + token;
						} else {
							fullUrl = url + "?token=" + token;
						}
						SWTUtil.programLaunchByIE(fullUrl);
					} else {
						throw new ServerException(m.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("取token验证", e);
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	/**
	 * 过滤菜单项
	 * 
	 * @param filteredMenuItems
	 */
	public void filterMenuItems(ArrayList<Object[]> filteredMenuItems) {
		// 底层取得已对应好翻译
		if (serviceTitles == null) {
			// Built on the first call and reused. Keys are IncrementServices names, and only menu
			// items whose key maps to a non-empty translation survive the filter below.
			serviceTitles = new HashMap<String, String>();
			serviceTitles.put(IncrementServices.AF_OC_MONITORDIA.name(), Messages.dl_monitor);
			serviceTitles.put(IncrementServices.AF_OC_AUTODISTRIBUTE.name(), Messages.bar_autoassign);
			serviceTitles.put(IncrementServices.AF_OC_MEDICALAPPOINT.name(), Messages.history_order);
			serviceTitles.put(IncrementServices.AF_OC_AUTOBLOCKING.name(), Messages.spiteclick);
			// 高级功能
			serviceTitles.put(IncrementServices.AF_OC_MEMBER.name(), Messages.vip_manage);
			// 数据服务
			serviceTitles.put(IncrementServices.AF_CFS_MARKET.name(), Messages.main_data);
			serviceTitles.put(IncrementServices.AF_CFS_DIA.name(), Messages.main_market);
			serviceTitles.put(IncrementServices.AF_CFS_CRM.name(), Messages.main_crm);
			// 超级外链
			serviceTitles.put(IncrementServices.AF_FS_BLOG.name(), Messages.function_blog);
			serviceTitles.put(IncrementServices.AF_FS_LT.name(), Messages.function_bbs);
			serviceTitles.put(IncrementServices.AF_FS_WB.name(), Messages.function_mblog);
			// 快速回复
			serviceTitles.put(IncrementServices.AF_OC_MSGFOREKNOW.name(), Messages.base_visitorwrite);
			// 自助上传
			serviceTitles.put(IncrementServices.AF_OC_DIAHELP.name(), Messages.sound_newhelp);
			// 增值功能
			serviceTitles.put(IncrementServices.AF_RO_REC.name(), Messages.dl_roamingnews);
			serviceTitles.put(IncrementServices.AF_OC_TRANSFERDIA.name(), Messages.dialog_transfer);
			serviceTitles.put(IncrementServices.AF_PC_FLOAT.name(), Messages.code_custommovingicon);
			serviceTitles.put(IncrementServices.AF_PC_GROUPING.name(), Messages.code_customicon);
			serviceTitles.put(IncrementServices.AF_PC_INVITE.name(), Messages.code_custominvite);
			serviceTitles.put(IncrementServices.AF_OC_DIAURL.name(), Messages.code_customurl);
			serviceTitles.put(IncrementServices.AF_PC_BOTTOMAD.name(), Messages.code_bottomadvad);
			serviceTitles.put(IncrementServices.AF_PC_CHATWINAD.name(), Messages.code_sloganset);
			serviceTitles.put(IncrementServices.AF_OC_DIAFORCE.name(), Messages.dl_forcedialog);
			serviceTitles.put(IncrementServices.AF_OC_LANG_ZH_TW.name(), Messages.versions_langue);
			serviceTitles.put(IncrementServices.AF_OC_SERVICEAREA.name(), Messages.auto_earea);
			// SDK
			serviceTitles.put(IncrementServices.AF_PC_ENTLOGO.name(), Messages.code_businesslogo);
			// 机器人
			serviceTitles.put(IncrementServices.AF_OC_AUTOTG.name(), Messages.robot_autdeposit);
			// 功能调节
			serviceTitles.put(IncrementServices.AF_OC_NOLIMIT.name(), Messages.function_reclined);

		}
		// Element 0 is the help entry and must exist, or get(0) throws. Since helpUrl starts
		// empty, a non-null, non-empty help item supplies the URL and anything else uses the
		// built-in default.
		String helpUrl = "";
		Object[] helpItem = filteredMenuItems.get(0); // 取得帮助中心
		if (KSUtil.isEmpty(helpUrl) && helpItem != null && helpItem.length > 0) {
			helpUrl = KSUtil.getString(helpItem[0]);
		} else {
			helpUrl = "http://helpdesk.example/bs/im.htm?cas=CAS_ID&fi=FI_ID"; // 默认帮助地址
		}

		// 过滤无效菜单
		for (int i = 1; i < filteredMenuItems.size();) {
			String key = KSUtil.getString(((Object[]) filteredMenuItems.get(i))[0]);
			if (KSUtil.isEmpty(serviceTitles.get(key))) { // 过滤
				filteredMenuItems.remove(i);
			} else {
				i++;
			}
		}
		// 是否只有帮助中心
		if (filteredMenuItems.size() > 1) { // 只有一条时不添加
			filteredMenuItems.add(0, new Object[] { helpUrl });
		}
	}

	/**
	 * 移动文件到数据库
	 * @param files
	 * @param filePath
	 * @param prefix
	 * @param endTime 截止时间，修改时间晚于此时间的不移动
	 * @return 转移文件的大小
	 */
	public long moveFilesToDb(final List<File> files, String filePath, final String prefix, final long endTime) {
		// The filter keeps regular files and directories whose name contains prefix and whose
		// lastModified is at most endTime. A missing or unlistable folder makes listFiles return
		// null, and the method returns 0.
		long fileSize = 0;
		File file = new File(filePath);
		File[] fs = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();
				if(pathname.isFile() && name.contains(prefix)){
					if (pathname.lastModified() > endTime) {
						return false;
					} else {
						return true;
					}
				} else if(pathname.isDirectory()){
					if (name.contains(prefix)) {
						if (pathname.lastModified() > endTime) {
							return false;
						} else {
							return true;
						}
					} else {
						return false;
					}
				}

				return false;
			}
		});

		if(fs != null){
			boolean isFirst = true;
			boolean isFileFirst = true;
			String dbPath = FileUtil.getDBPath();
			for(File f : fs){
				if(f.isFile()){
					StringBuffer strBuf = new StringBuffer();
					// Files are moved to <dbPath>/<prefix>_fil/<name>.
					strBuf.append(dbPath).append("/").append(prefix).append("_fil");	//文件自定义格式
					String dbFileDir = strBuf.toString();
					File dbFile = new File(dbFileDir);
					//处理下如果文件夹已存在
					if (!dbFile.exists()) {
						FileUtil.createPath(dbFileDir);// 创建本地文件目录
						isFirst = false;
					} else if (dbFile.exists() && isFirst) {
						try {
							FileUtil.deletedir(dbFile); // 加个异常捕捉
							FileUtil.createPath(dbFileDir);// 创建本地文件目录
						} catch (Throwable e) {

						}
						isFirst = false;
					}
					strBuf.append("/").append(f.getName());
					String newFilPath = strBuf.toString();
					//移动成功并保持
					boolean flag = f.renameTo(new File(newFilPath));
					if (flag) {
						fileSize += new File(newFilPath).length();
					}
					strBuf.setLength(0);
					if (flag && !files.contains(dbFile)) {
						files.add(dbFile);
					}
				} else {
					if(f.isDirectory()) {
						// A directory is moved to <dbPath>/<name> after any existing folder of
						// that name is deleted. If the rename fails, the original directory is
						// still counted and added to files.
						String fileDir = dbPath + "/" + f.getName();
						File dbFile = new File(fileDir);
						if (isFileFirst) { 
							try {
								FileUtil.deletedir(dbFile); // 加个异常捕捉
								if (f.renameTo(dbFile)) {
									f = dbFile; // 成功，将目录转移至新的目录
								}
							} catch (Throwable e) {
								
							}
							isFileFirst = true;
						} else {
							continue;
						}
					}
					fileSize += f.length();
					files.add(f);
				}
			}
		}
		return fileSize;
	}

	/**
	 * A null or empty url returns at once without scheduling. On code 8 the bean goes to
	 * callback.doCallback on the UI thread. Any failure calls callback.doException directly on the
	 * Job thread and is logged.
	 */
	public void uploadDataAsync(final String url, final Map<String, Object> params, final KsCommCommandImpl callback) {
		if (url == null || "".equals(url)){
			return;
		}

		new Job("uploadData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage m = (KsMessage) Httptools.requestCore(url, params);
					if (m.getCode() == 8) {
						if (callback != null) {
							final Object bean = m.getBean();
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									callback.doCallback(bean);
								}
							});
						}
					} else {
						throw new ServerException(m.getCode());
					}
				} catch (Throwable t) {
					if (callback != null) {
						callback.doException(t);
					}
					PrintInfoUtil.print(" 加载数据" + url, t);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public void requestClassifyData() {
		// Scheduled 521 ms later. On code 8 the returned list becomes the dialog classifications
		// in localMemoryService; on failure the setter is not called and the error is only logged.
		new Job("requertClassifyData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("dialogClassify_query", null);
					if (ksMessage.getCode() == 8) {
						List list = (List) ksMessage.getBean();
						localMemoryService.setDialogClassifications(list);
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Throwable t) {
					PrintInfoUtil.print(" 查询对话分类的数据:", t);
				}
				return Status.OK_STATUS;
			}
		}.schedule(521L);
	}

	/**
	 * 发送消息给访客
	 * @param visitorId 访客id
	 * @param content 消息
	 */
	public void postMessageToVisitor(final Long visitorId, final String content) {
		// A null visitor id returns without touching the UI.
		if (visitorId == null) {
			return;
		}

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// A TdVisitorInfoForm visitor gets the text in the main message panel; any other
				// object goes to the micro-message panel.
				KSPanel sendPnl = currentShell.getKsMessage();
				Object visitor = localMemoryService.getVisitorInfoOrCreate(visitorId, false);
				if (visitor instanceof TdVisitorInfoForm) {
					sendPnl.onTextChanged(content);
				} else {
					currentShell.getMicroMessage().onTextChanged(content);
				}
			}

		});
	}

	public void openStatistics(){
		// The statistics version setting chooses the view. Empty opens the version chooser. '1'
		// opens the web statistics through openCoreBrowser and records an old-version event. Any
		// other value opens KSStatistics2016 with 'semresult'.
		String mainVersion = myDao.getStringConfigValue("a_statisical_v");
		if(KSUtil.isEmpty(mainVersion)){
			KSStatisticsVer sv = new KSStatisticsVer(currentShell,0);
			sv.open();
		}else{
			if("1".equals(mainVersion)){
				openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.statis.name());

				// 老版本打开数据统计
				LocalStatisticsImpl.getInstance().recordEvent(PCNewBuryDotkeys.OLD_VERSION_WEBCORE_DATA_STAT_OPEN.name(),
						PCNewBuryDotkeys.OLD_VERSION_WEBCORE_DATA_STAT_OPEN.label(), "1");
			}else{
				KSStatistics2016.openStatistics(currentShell.getDisplay(),"semresult");
			}
		}
	}
}
