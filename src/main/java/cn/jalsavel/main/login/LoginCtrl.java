/*
 * Drives the client's login. A background Job reads the login page settings and image from
 * login_init.do. loginByHttpUrls asks the company's login servers and configures the HTTP hosts
 * and the socket client. loginHttpSecond then posts loginNew.do, handles the WeChat, UKey,
 * verify-code and forced-password replies, checks the client version and builds the local
 * databases. validateLoginInfo must run first, because loginHttpSecond and saveLoginInfo read the
 * loginUserInfo field it sets; sendSocketLogin starts the socket client and sends a login built
 * from the customer data held in local memory. Network calls run on the caller's or a Job's thread
 * while dialogs run on the SWT display thread, and their answers come back through the fields
 * retryRequested, weChatVerified and updateRequired.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.setup.servicemanage.ServiceForcePawd;
import cn.jalsavel.cs.util.ET299JUitl;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.JdkVersion;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSFastestUrl;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.http.HttpConstant;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.dao.localImpl.LocalTDVisitorInfoImpl;
import cn.jalsavel.dbhelper.PersonDBSource;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.LoginInitFrom;
import cn.jalsavel.frame.from.LoginNewFrom;
import cn.jalsavel.frame.from.LoginUnifyForm;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSForceUpdateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.I18nUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.KSDesEncodeUtil;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.auth.ClientJwt;
import cn.jalsavel.web.form.base.BaseCsLoginForm1;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.n6.share.N6CsLoginNewForm1;
import cn.jalsavel.web.form.onlinecs.OnlineCsCustomeForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.share.CsLoginNewForm1;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Controller of the login window: downloads the login images, performs the
 * HTTP login steps and the socket login.
 */

public class LoginCtrl extends KSCtrl {
	/**
	 * Main window controller; it receives the URLs, site id, session token and password gathered
	 * here, and is asked to restart, show update dialogs and back up user data.
	 */
	private MainCtrl mainCtrl;
	/* user entered in the login window */
	private LoginUserInfo loginUserInfo;
	/* encrypts the saved password */
	private LoginPawd loginPawd;
	/* install statistics url returned by login_init.do */
	private String statInsUrl;
	/* set when the verify code prompt asks for a new login attempt */
	private boolean retryRequested;
	private LoginAuthCode loginAuthCode;
	/**
	 * Product id of the UKey, taken from the server's encoded data or, when that is empty or the
	 * text "null", from the selection in ET299jDialog; it is sent back as uKeyPID.
	 */
	private String uKeyPid;
	/* unionId returned by the WeChat verification dialog */
	private String unionId;
	/* set when the WeChat verification succeeded */
	private boolean weChatVerified;
	/**
	 * Company id of the logged-in user, reset and then set by initCsConfig; the database Jobs that
	 * method schedules read this field when they run, not a copy taken when they were scheduled.
	 */
	private Integer compId = null;
	/**
	 * Customer id set together with compId; the database Jobs add 1100 to it to name their files,
	 * so it must hold a value by the time they run.
	 */
	private Integer customerId = null;
	/* result of the version update prompt */
	private boolean updateRequired = true;
	/**
	 * Lock flag; setLocked(true) also asks mainCtrl to restart, while lock() only sets the flag.
	 */
	private boolean locked = false;
	/**
	 * The LoginPawd created here is the one saveLoginInfo uses to encrypt a remembered password.
	 */
	public LoginCtrl(MainCtrl mainCtrl) {
		this.mainCtrl = mainCtrl;
		loginPawd = new LoginPawd();
	}

	/**
	 * Downloads the login window image. The id of the saved image is kept
	 * under the key LOGINLOGO2016.
	 */
	public void downloadLogoImage(LoginShell2016 shell) {
		// The saved id is later compared with the id in the server's photo pair; an equal id means
		// the image on disk is current and nothing is downloaded.
		String logoID = ResourceInterface.myDao
				.getBaseConfigValue("LOGINLOGO2016");
		String language = myDao.getLanguage();
		PrintInfoUtil
				.print("LoginCtrl downloadLogoImage----------------------logoID: "
						+ logoID + "-----language:" + language);
		// Runs on a Job thread so the HTTP calls don't block the login window; every change to the
		// shell goes through applyLogo, which hands the work to the display thread.
		Job job = new Job("getLogoUrl") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					boolean isLogin = true;
					try {
						LoginUserInfo lastLoginUserInfo = getLastLoginInfo();
						if (lastLoginUserInfo != null) {
							String compId = String.valueOf(lastLoginUserInfo.getBaseCompId());
							String url = KSUtil.getString(localFileService
									.loadCompServerMap().get(compId));
							if (url != null
									&& !url.equals("")) {
								int statusCode = 0;
								if (statusCode == 200
										|| statusCode == 302
										|| statusCode == 301) {
									isLogin = false;
								}
							}
						}
					} catch (Exception e) {

					}

					// isLogin stays true unless statusCode is 200, 301 or 302; while true, every
					// configured login address, with a slash added, is passed to KSFastestUrl so
					// it can pick the fastest one before login_init.do is called.
					if (isLogin) {
						List<String> oneLls = new ArrayList<String>();
						for (String oneLl : myDao
								.getLls()) {
							oneLls.add(oneLl + "/");
						}
						KSFastestUrl.newInstance().requestFastestUr(oneLls, "");
					}
					KsMessage ksMessage = null;
					Map<String, Object> param = new HashMap<>();
					param.put("languageType", language);
					param.put("picSign", logoID);
					param.put("mainVersion", 2016);
					// i counts failed requests. A failure at i 1 or 2 is swallowed, leaves
					// ksMessage null, and the else branch at the bottom raises i. The failure at i
					// 3 is rethrown to the outer catch, so at most three attempts are made.
					int i = 1;
					while (true) {
						String _logoUrl = "";
						String _url = myDao
								.getOneHttpLoginUrl2()
								+ "" + "/" + "login_init.do";
						// In console mode a fixed test server replaces the configured login host
						// for this request.
						if (KS.isconoleShow) {
							_url = "http://tkfc.example/OnlineCore/"
									+ "login_init.do";
						}
						try {
							ksMessage = (KsMessage) Httptools
									.requestHttp(_url, param,
											Httptools.bsPort, "");
						} catch (Exception e1) {
							// Each failed request is counted in the DAO before deciding whether to
							// give up.
							ResourceInterface.myDao.addTrysTime();
							if (i > 2) {
								throw e1;
							}
						}
						{
							String imgDir = SWTResourceManager.getDir()+"/skin/icon/loginback" + ".png";
							if (ksMessage != null) {
								// Only code 8 carries settings; any other code takes the
								// default-image branch below and leaves the loop.
								if (ksMessage.getCode() == 8) {
									Object obj = ksMessage.getBean();
									String[] fileIdUrl = null;
									String cslogsURL = null;
									String reg_Url = null;
									String repwd_Url = null;
									String loadCsLang_Url = null;
									// The bean arrives either as a typed LoginInitFrom or as a
									// plain map with the same keys; both paths fill the same
									// locals and the statInsUrl field.
									if (obj instanceof LoginInitFrom) {
										LoginInitFrom LFrom = (LoginInitFrom) obj;
										fileIdUrl = LFrom.getPhoto();
										cslogsURL = LFrom.getCslogs();
										statInsUrl = LFrom.getStatInsUrl();
										reg_Url = LFrom.getRegUrl();
										repwd_Url = LFrom.getRepwdUrl();
										loadCsLang_Url = LFrom.getLoadCsLang();
									} else {
										Map<String, Object> retMap = (Map<String, Object>) ksMessage
												.getBean();
										fileIdUrl = (String[]) retMap
												.get("photo");
										cslogsURL = KSUtil.getString(retMap
												.get("cslogs"));
										statInsUrl = (String) retMap
												.get("statInsUrl");
										reg_Url = (String) retMap
												.get("regUrl");
										repwd_Url = (String) retMap
												.get("repwdUrl");
										loadCsLang_Url = (String) retMap
												.get("loadCsLang");
									}

									mainCtrl.setAutoSendUrl(cslogsURL);
									// statIns marks that the install statistics were already sent.
									// It is saved before the Job is scheduled, so a later start
									// skips the report even if this request fails.
									String hasStaIns = ResourceInterface.myDao
											.getBaseConfigValue("statIns");
									if (KSUtil.isNotEmpty(statInsUrl)
											&& KSUtil.isEmpty(hasStaIns)) {
										// The report carries the first MAC address, the device
										// type PC, the client version and the product name, and it
										// is sent on its own Job so the logo download does not
										// wait for it.
										String mac = SystemProcess
												.getFristMACAddresses();
										Map<String, Object> clientParam = new HashMap<String, Object>();
										clientParam.put("mac", mac);
										clientParam.put("devicetype", "PC");
										clientParam.put("ver",
												"7.09.46");
										clientParam.put("pro",
												"onlinecs");
										ResourceInterface.myDao
												.saveBaseConfigValue("statIns",
														"true");
										Job job = new Job("statIns") {
											protected IStatus run(
													IProgressMonitor monitor) {
												try {
													Object ksMessage = Httptools
															.requestHttp(
																	statInsUrl,
																	clientParam,
																	false,
																	Httptools.bsPort,
																	"");
													PrintInfoUtil
															.print("saIns "
																	+ ksMessage);
												} catch (Exception e) {
													PrintInfoUtil.print(e);
												}
												return Status.OK_STATUS;
											}
										};
										job.schedule();
									}
									// The language URL goes to both the prompt dialogs and
									// I18nUtil, so later text lookups use the location given by
									// the server.
									KSPromptDialog.setServerHost(loadCsLang_Url);
									I18nUtil.newInstance().setLoadCsLangUrl(loadCsLang_Url);
									PrintInfoUtil
											.print("========values:"
													+ fileIdUrl
													+ ",regUrl: "
													+ reg_Url
													+ " repwdUrl: "
													+ repwd_Url
													+ " loadCsLang: "
													+ loadCsLang_Url);
									// The register and reset-password URLs are kept in the base
									// config for other screens; a missing key saves whatever null
									// value the map returned.
									ResourceInterface.myDao
											.saveBaseConfigValue("ks_regurl",
													reg_Url);
									ResourceInterface.myDao
											.saveBaseConfigValue("ks_repwdUrl",
													repwd_Url);
									// photo must be a pair, with the image id at index 0 and its
									// download URL at index 1; a null or any other length ends the
									// Job with CANCEL_STATUS and leaves the image untouched.
									if (fileIdUrl != null
											&& fileIdUrl.length == 2) {
										String cachLogoId = fileIdUrl[0];
										// Example: saved id abc and a server pair of abc and a URL
										// returns at once; a pair of def and a URL downloads
										// def.png and then saves def as the new id.
										if (logoID.equals(cachLogoId)) {
											return Status.OK_STATUS;
										}
										String _imageUrl = fileIdUrl[1];
										PrintInfoUtil
												.print("======imageId:"
														+ cachLogoId
														+ ",logoID:" + logoID
														+ ",imageUrl:"
														+ _imageUrl);
										// break leaves the retry loop after the download attempt;
										// saveLogoFile reports its own errors. With an empty URL
										// the saved id is cleared and the default skin is shown
										// instead.
										if (KSUtil.isNotEmpty(_imageUrl)) {
											saveLogoFile(cachLogoId, _imageUrl);
											break;
										}
										// no image: clear the saved id
										ResourceInterface.myDao
												.saveBaseConfigValue(
														"LOGINLOGO2016",
														"");
										applyLogo(imgDir);
										break;
									} else {
										return Status.CANCEL_STATUS;
									}

								} else {
									// The default image is applied and the saved id cleared only
									// while the window still exists; the loop ends either way.
									if (shell != null && !shell.isDisposed()) {
										applyLogo(imgDir);
										// fall back to the default image
										ResourceInterface.myDao
												.saveBaseConfigValue(
														"LOGINLOGO2016",
														"");
									}
									break;
								}
							} else {
								i++;
							}
						}
					}
				} catch (Throwable e) {
					// Every failure, including the third rethrown request error, is reported with
					// client error 9600, and the Job still ends with OK_STATUS.
					ErrorUtil.sendLog("\u4e0b\u8f7d\u767b\u5f55\u754c\u9762", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}

			// Stores the image as the id plus .png under the image path, creating missing parent
			// folders first.
			private void saveLogoFile(String cachLogoId, String imageUrl) {
				String imgDir = FileUtil.getImagePath() + "/"
						+ cachLogoId + ".png";
				File file = new File(imgDir);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}
				PrintInfoUtil
						.printTask(cachLogoId + "==" + imageUrl + "   imgDir="
								+ imgDir);
				try {
					// The id is saved only after getFileFromServer returns, so a failed download
					// keeps the old id and the next start compares against it again.
					Httptools.getFileFromServer(imageUrl, imgDir);
					ResourceInterface.myDao.saveBaseConfigValue(
							"LOGINLOGO2016", cachLogoId);
					if (shell != null) {
						applyLogo(imgDir);
					}
				} catch (Exception e) {
					ErrorUtil.sendLog("\u4e0b\u8f7d\u767b\u5f55\u754c\u9762", new ClientException(9600, e));
				}
			}
			/**
			 * Shows the image on the login window.
			 * @param imgDir
			 */
			private void applyLogo(String imgDir) {
				try {
					// asyncExec queues the change on the display thread and returns at once; this
					// code runs on the Job thread, and SWT widgets may only be touched from the
					// display thread.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							if(shell != null)
								shell.setSkin(imgDir);
						}});
				} catch(Exception e) {
					ErrorUtil.sendLog("\u8bbe\u7f6e\u767b\u5f55\u754c\u9762", new ClientException(9600, e));
				}
			}
		};
		job.schedule();
	}

	/**
	 * First HTTP login step: fetches the login servers of the company, sets up
	 * the hosts and the socket server, then runs the second login step.
	 * 
	 * @param shell
	 * @param userInfo
	 * @return
	 */
	public boolean loginByHttpUrls(Shell shell, LoginUserInfo userInfo)
			throws Exception {
		try {
			KsMessage ksMessage = null;
			Map<String, Object> param = new HashMap<String, Object>();
			// A numeric base company id wins; otherwise the typed login company id string is used.
			// The same text is sent as compId and serves as the key into the saved
			// company-to-server map.
			Integer compId = userInfo.getBaseCompId();
			String newCompId = "";
			if (compId == null) {
				newCompId = userInfo.getLoginCompId();
			} else {
				newCompId = compId + "";
			}
			param.put("compId", newCompId);

			// Maps a company id to the login domain that last worked; a successful setup below
			// writes the new domain back.
			Map<String, String> comServerMap = localFileService
					.loadCompServerMap();
			String url = KSUtil.getString(comServerMap.get(newCompId));

			PrintInfoUtil.printTask("\u83b7\u53d6\u516c\u53f8\u6700\u540e\u4e00\u6b21\u767b\u9646\u6210\u529f\u5730\u5740 server:"+comServerMap.get(newCompId));
			int i = 1;
			// Attempts allowed are the number of configured login URLs plus one; for example, 3
			// URLs allow 4 attempts. A size of -1 still allows one attempt through the zero check.
			int httpLoginSize = myDao
					.getOneHttpLoginUrlSize();
			httpLoginSize++;
			if (httpLoginSize == 0) {
				httpLoginSize = 1;
			}
			String loginIp = "";
			// Address per attempt: on the first try, the microservice login when the DAO reports a
			// server login URL. On the second try outside console mode, the company's saved server
			// when one is saved. Otherwise, whatever getOneHttpLoginUrl2 returns.
			while (true) {
				String _url = "";
				if (i == 1 && myDao.isServerLoginUrl()) {
					_url = KS.MICROSERVICELOGIN;
				} else if (!KS.isconoleShow && i == 2 && !"".equals(url)) {
					_url = url;
				} else {
					_url = myDao
							.getOneHttpLoginUrl2();
				}
				loginIp = "";
				ksMessage = null;
				String loginUrl = "";
				KSIssueLogUtil.getInstance().print(
						"Httplogin 1 \u53d6\u767b\u5f55\u5730\u5740\uff1a" + loginUrl + " \u516c\u53f8id:" + newCompId);

				try {
					loginUrl = _url + "" + "/" + "manage/getLoginUrlUnify.do";
					// Microservice and local test addresses answer in JSON, which is parsed into
					// LoginUnifyForm; other addresses go through requestHttp.
					if (KS.MICROSERVICELOGIN.equals(_url)
							|| _url.startsWith(KS.LOCALTEST)) {
						ksMessage = (KsMessage) Httptools.requestJson(
								loginUrl, param, LoginUnifyForm.class, "");
					} else {
						ksMessage = (KsMessage) Httptools.requestHttp(loginUrl,
								param, Httptools.bsPort, "");
					}
					if (ksMessage != null) {
						int code = ksMessage.getCode();
						// A code other than 8 is turned into a ServerException so the catch below
						// counts it like a network failure.
						if (code != 8) {
							ksMessage = null;
							throw new ServerException(code);
						}
					}

				} catch (Exception e) {
					PrintInfoUtil.print("http\u767b\u5f55\u5f00\u59cb\u6b21\uff1a" + i + "  \u5730\u5740\uff1a" + loginUrl, e);
					myDao.addTrysTime();
					// Errors are swallowed until the last allowed attempt. ksMessage is null then,
					// so the outer else raises i and the loop moves to the next address.
					if (i >= httpLoginSize) {
						throw e;
					}
				}
				if (ksMessage != null) {
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					KSIssueLogUtil.getInstance().print(
							"Httplogin 1 \u53d6\u767b\u5f55\u5730\u5740\uff1a" + loginUrl + " \u516c\u53f8id:" + newCompId
									+ " \u53d6\u7684\u767b\u5f55\u670d\u52a1\u5668\u6210\u529f \u767b\u5f55\u540d\uff1a" + userInfo.getUserName());
					
					Object obj = ksMessage.getBean();
					GmServerMgrForm form = null;
					// The reply has one of three shapes. The unify form and the map carry the real
					// company id in loginCompId, which replaces userInfo's company id when
					// present. They also carry the centre, customer service, record, sca, eventra
					// and website URLs that are set on Httptools and KS.
					if (obj instanceof LoginUnifyForm) {
						LoginUnifyForm loginUnifyFrom=(LoginUnifyForm)obj;
						loginIp=KSUtil.getString(loginUnifyFrom.getLoginCompId());
						if(!"".equals(loginIp)){
							userInfo.setCompId(NumberUtils.object2Integer(loginIp));
						}
						List<String[]> loginUrls =loginUnifyFrom.getLoginUrls();
						form=loginUnifyFrom.getLoginForm();
						
						Httptools.setCenterUrl(KSUtil.getString(loginUnifyFrom.getUrlCenter()));
						Httptools.setUrlCustomerService(KSUtil.getString(loginUnifyFrom.getUrlCustomerService()));
						Httptools.setUrlRecord(loginUnifyFrom.getUrlRecord());
						Httptools.setUrlSca(loginUnifyFrom.getUrlSca());
						Httptools.setUrlEventra(loginUnifyFrom.getUrlEventra());
						KS.KS_NOTICE2020 = loginUnifyFrom.getUrlWebSite();
						// each entry is one "url;..." line split up; the file keeps the url
						List<String> urls = new ArrayList<String>();
						// A null loginUrls list writes an empty list to the file.
						for (int u = 0; loginUrls != null && u < loginUrls.size(); u++) {
							urls.add(loginUrls.get(u)[0]);
						}
						myDao.saveFileData(urls, KS.MICROLOGINNAME);
					} else if (obj instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<String, Object> maps = (HashMap<String, Object>) ksMessage
								.getBean();
						loginIp = KSUtil.getString(maps.get("loginCompId"));
						if(!"".equals(loginIp)){
							userInfo.setCompId(NumberUtils.object2Integer(loginIp));
						}
						form = (GmServerMgrForm) maps.get("loginForm");
						Httptools.setCenterUrl(KSUtil.getString(maps.get("urlCenter")));
						Httptools.setUrlCustomerService(KSUtil.getString(maps.get("urlCustomerService")));
						Httptools.setUrlRecord(KSUtil.getString(maps.get("urlRecord")));
						Httptools.setUrlSca(KSUtil.getString(maps.get("urlSca")));
						Httptools.setUrlEventra(KSUtil.getString(maps.get("urlEventra")));
						KS.KS_NOTICE2020 = KSUtil.getString(maps.get("urlWebSite"));
					} else if (obj instanceof GmServerMgrForm) {
						form = (GmServerMgrForm) obj;
						// A bare GmServerMgrForm carries no company id, so the base company id is
						// passed on to the second step.
						loginIp = String.valueOf(userInfo.getBaseCompId());
					}
					Integer baseCompId = userInfo.getBaseCompId();
					// Example: company 100 and user u1 give the key 100, the separator character
					// and u1. addServerInfo records the key after a successful login, and a second
					// login with the same key fails here with client error 9406.
					String lockKey = baseCompId + "\u00a7" + userInfo.getUserName();
					// refuse a second login of the same user on this computer
					if(ProcessUtil.wasLogin(lockKey)){
						throw new ClientException(9406);
					}
					
					// Only a form with a login domain continues; without one, the attempt counts
					// as failed and the next address is tried.
					if (form != null
							&& !KSUtil.isEmpty(form.getLoginDomain())) {
						try {
							Httptools.setFreePhoneDomain(form.getFreePhoneDomain());
							String loginDomain = form.getLoginDomain();
							url = loginDomain;
							String chatDomain = form.getChatDomain();
							// The fastest-URL cache is cleared before the hosts are replaced by
							// the domains of the form.
							KSFastestUrl.newInstance().clearFastMap();
							Httptools.initNewHost(form);
							
							Httptools.initHost(loginDomain, chatDomain,
									form.getFileDomain(),
									form.getCfsDomain(),
									form.getHisDomain(),
									form.getN6CoreDomain());

							// The form's server id becomes the site id, and its miniUrl value is
							// handed over as the session token.
							mainCtrl.setSiteId(form.getServerId());
							
							mainCtrl.setSessionToken(form.getMiniUrl());

							Httptools.setSpareHostDomains(form
									.getSpareHostDomain());
							// The spare host lookup first uses the host:port text and falls back
							// to the host alone when that yields nothing; the socket client is
							// configured with the main host, the spare and the port.
							String socketIp = form.getSocketServerIp();
							Integer socketPort = form.getSocketServerPort();
							StringBuffer buf = new StringBuffer();
							buf.append(socketIp).append(":").append(socketPort);
							String spareDomain = Httptools.getSpareHosts(buf
									.toString());
							if (spareDomain == null
									|| "".equals(spareDomain)) {
								spareDomain = Httptools.getSpareHosts(socketIp);
							}
							MainClient.getInstance().configure(socketIp,
									spareDomain, socketPort);
							// The working domain is saved for the company unless console mode and
							// company 168168 both hold.
							if (!KS.isconoleShow || !"168168".equals(newCompId)) {
								comServerMap.put(newCompId, url);
								localFileService
										.saveCompServerMap(comServerMap);
							}
						} catch (Exception e) {
							// Any failure while applying the form becomes server error 1200, which
							// leaves the loop and the method without trying other addresses.
							throw new ServerException(1200);
						}

						KSIssueLogUtil.getInstance().print("Httplogin2 \u5f00\u59cb\u767b\u5f55\u5730\u5740 ");
						// The second step gets the company id found above and a null domain, so it
						// posts to the core host.
						boolean _login = loginHttpSecond(shell, userInfo, loginIp,
								null);
						if (!_login) {
							return _login;
						}
						// syncExec keeps this thread waiting until the main window has been
						// initialised; if init throws, an offline prompt is shown and mainCtrl
						// restarts.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								try{
									PrintInfoUtil.print("######## LoginCtrl \u6dfb\u52a0\u76ae\u80a4\u56fe\u7247----=");
									KSVerShell mainShell=mainCtrl.getMainShell();
									if(mainShell != null){
										mainShell.init("");
									}
									PrintInfoUtil.print("########  LoginCtrl \u6dfb\u52a0\u76ae\u80a4\u56fe\u7247--\u53ca\u4e3b\u754c\u9762--=");
								} catch (Throwable e) {
									PrintInfoUtil.print("\u521d\u59cb\u5316\u4e3b\u754c\u9762\uff01", e);
									KSPromptDialog.showSync(shell, Messages
											.base_ksprompt,
											Messages.offline_networking, 4,
											false);
									mainCtrl.restartAuto();
								}
							}
						});
						// The key is recorded only after both HTTP steps and the main window
						// setup, so a failed login does not block the next attempt.
						if(lockKey != null){
							ProcessUtil.addServerInfo(lockKey);
						}
						return true;
					} else {
						String loginDomain = null;
						if (form != null) {
							loginDomain = form.getLoginDomain();
						}
						StringBuffer buf = new StringBuffer();
						buf.append("\u767b\u5f55\u6b21\u6570\uff1a").append(i).append("  \u5730\u5740\uff1a");
						buf.append(loginUrl).append(" form: ").append(form)
								.append(" Domain: ").append(loginDomain);
						PrintInfoUtil.print(buf.toString(),
								new RuntimeException("\u767b\u5f55\u51fa\u9519\uff01"));
						myDao.addTrysTime();
						// After the last attempt an error prompt is shown and false is returned
						// instead of an exception.
						if (i >= httpLoginSize) {
							KSPromptDialog.showErrorShort(shell,
									Messages.login_errci);
							return false;
						}
						i++;
					}
				} else {
					i++;
				}
			}
		} catch (Exception e) {
			// Rethrown unchanged, so callers receive the ServerException and ClientException codes
			// raised above.
			throw e;
		}
	}

	/**
	 * Second HTTP login step (loginNew.do), including the WeChat and UKey
	 * checks, the version check and the initialisation of the local data.
	 * 
	 * @param shell
	 * @param userInfo
	 * @param compId
	 * @param domain
	 * @return
	 */

	public boolean loginHttpSecond(Shell shell, LoginUserInfo userInfo, String compId, String domain)
			throws Exception {

		KsMessage ksMessage = null;
		Map<String, Object> param = new HashMap<String, Object>();
		String url = null;

		try {
			// Cleared on each call, so only a confirmation from the current verify prompt can
			// trigger the retry in loginAfterVerify.
			retryRequested = false;
			String macAddress = SystemProcess.getMACAddresses();
			PrintInfoUtil.print("MacAddress=" + macAddress);
			
			// An empty compId falls back to the base company id of the loginUserInfo field. The
			// login name and password also come from that field, while the verify code and dynamic
			// number come from the userInfo argument.
			if(compId == null || "".equals(compId)){
				param.put("compId", loginUserInfo.getBaseCompId());
			} else {
				param.put("compId", compId);
			}
			param.put("loginName", loginUserInfo.getUserName());
			String pwd = loginUserInfo.getPassWord();
			// A password of exactly 32 characters is sent as it is; any other length is MD5
			// encoded. For example, an 8-character password is replaced by its digest.
			if(pwd != null &&  pwd.length() != 32){
				pwd = MD5.MD5Encode(pwd);
			}
			param.put("password", pwd);
			param.put("curVersion", "7.09.46");
			param.put("customerMac", macAddress);
			param.put("curBit", KS.CURBIT);
			String verificatinCode = userInfo.getVeriCode();
			if (verificatinCode != null && !"".equals(verificatinCode)) {
				param.put("ksVerifyCode", verificatinCode);
			}
			param.put("dynamicNumber", userInfo.getDynamic());
			// The verify code is cleared once copied, so a later call sends one only if something
			// sets a new code on userInfo.
			userInfo.setVeriCode(null);
			// In long-URL mode with a domain, loginNew.do on that domain is read as JSON into
			// LoginNewFrom; otherwise the request goes to the core host through requestHttp.
			if (KS.isNewLongurl && KSUtil.isNotEmpty(domain)) {
				url = domain + "/" + "loginNew.do";
				ksMessage = (KsMessage) Httptools.requestJson(url, param,
						LoginNewFrom.class, "");

			} else {
				url = Httptools.getCoreHost() + "/" + "loginNew.do";
				ksMessage = (KsMessage) Httptools.requestHttp(url, param, true,
						true, Httptools.bsPort,
						HttpConstant.HTTPTYPE.HOST_CORE.name(), 1);
			}
			PrintInfoUtil.print("  loginNew url: " + url);
			int code = ksMessage.getCode();
			
			// The codes are checked in order, so the reply to the WeChat check may itself route to
			// the UKey check before the success test.
			if (code == 1290) {
				// WeChat verification
				Map<String, String> map = null;
				Object obj = ksMessage.getBean();
				if(obj instanceof LoginNewFrom){
					LoginNewFrom loginNewFrm=(LoginNewFrom)obj;
					map=loginNewFrm.getData();
				}else{
					map = (Map<String, String>) ksMessage.getBean();
				}
				// checkWeChatLogin blocks until the dialog is answered and returns the server's
				// reply to the check, whose code replaces the current one.
				ksMessage = checkWeChatLogin(shell, map, userInfo,
						KSUtil.getString(param.get("compId")),domain);
				code = ksMessage.getCode();
			}

			if (code == 1280) {
				// UKey verification
				Map<String, String> map=null;
				Object obj = ksMessage.getBean();
				if(obj instanceof LoginNewFrom){
					LoginNewFrom loginNewFrm=(LoginNewFrom)obj;
					map=loginNewFrm.getData();
				}else{
					map = (Map<String, String>) ksMessage.getBean();
				}
				ksMessage = checkUkeyLogin(shell,map,domain);
				code = ksMessage.getCode();
			}

			// Only code 8 continues; every other code becomes a ServerException and is sorted in
			// the catch below.
			if (code == 8) {
				KSIssueLogUtil.getInstance().print(
						"Httplogin2 \u59cb\u767b\u5f55\u6210\u529f url\uff1a " + url + " \u516c\u53f8id\uff1a" + compId);
				Object obj = ksMessage.getBean();
				// A LoginNewFrom wraps the real form; isN6 decides whether it is converted to
				// N6CsLoginNewForm1 or to CsLoginNewForm1 before the type checks below.
				if (obj instanceof LoginNewFrom) {
					LoginNewFrom formObj = (LoginNewFrom) obj;
					Object loginForm = formObj.getLoginForm();
					if (KSUtil.isTrue(formObj.getIsN6())) {
						obj = FastjsonUtils
								.newInstance().gsonToObject(loginForm,
										N6CsLoginNewForm1.class);
					} else {
						obj = FastjsonUtils.newInstance()
								.gsonToObject(loginForm, CsLoginNewForm1.class);
					}
				}

				// saveLoginInfo only schedules a Job, so the login history is written while the
				// login goes on.
				saveLoginInfo();
				KSIssueLogUtil.getInstance().print("\u4fdd\u5b58\u767b\u5f55\u4fe1\u606f ");
				BaseCsLoginForm1 loginForm = null;
				OnlineCsVersionForm csVersion = null;
				Integer customerId = null;
				Properties csServerPaths = null;
				OnlineCsCustomeForm csCustName = null;
				// vt is one timestamp shared by backupUserData and initCsConfig for this login.
				long vt = System.currentTimeMillis();
				if (obj instanceof N6CsLoginNewForm1) {
					N6CsLoginNewForm1 n6LoginNewForm1 = (N6CsLoginNewForm1) obj;
					csVersion = n6LoginNewForm1.getOnlineCsVersionForm();
					McCustInfoForm form = n6LoginNewForm1.getMcCustInfoForm();
					form.setCompDomain(userInfo.getLoginCompId());
					customerId = form.getCustId();
					csServerPaths = n6LoginNewForm1.getCsServerPaths();
					csCustName = n6LoginNewForm1.getOnlineCsCustomeForm();
					loginForm = n6LoginNewForm1;
					mainCtrl.backupUserData(
							n6LoginNewForm1.getMcCustInfoForm(), vt);
				} else if (obj instanceof CsLoginNewForm1) {
					CsLoginNewForm1 loginNewForm1 = (CsLoginNewForm1) obj;
					csVersion = loginNewForm1.getOnlineCsVersionForm();
					customerId = loginNewForm1.getPcCustomerInfo()
							.getBaseCustomerId();
					csServerPaths = loginNewForm1.getCsServerPaths();
					csCustName = loginNewForm1.getOnlineCsCustomeForm();
					loginForm = loginNewForm1;
					// thirdLemonKey becomes true exactly when the form carries a non-empty key.
					KS.thirdLemonKey = KSUtil
							.isNotEmpty(loginNewForm1.getThirdLemonKey());
					mainCtrl.backupUserData(
							loginNewForm1.getPcCustomerInfo(), vt);
					// Only the non-N6 form sets the JWT token and asks for the eventra token; N6
					// logins skip both.
					ClientJwt userJwt = loginNewForm1.getClientJwt();
					Httptools.setJwtToken(userJwt);
					Httptools.getJwtEventraJwt(null);
				}
				KSIssueLogUtil.getInstance().print(
						"loginHttp2 \u767b\u5f55\u6210\u529fcompId: " + param.get("compId")
								+ " customerId:" + customerId);

				// checkVersionUpdate returns false when an update has to run or no version form
				// came back, and the login stops here with false.
				if (!checkVersionUpdate(shell, csVersion, customerId)) {
					return false;
				}

				// The login form is stored in memory before initCsConfig builds the local config
				// and databases for its company and customer.
				localMemoryService.setCsLoginForm1(loginForm);
				initCsConfig(loginForm, vt);
				KSIssueLogUtil.getInstance().print("\u521d\u59cb\u5316\u4e2a\u4ebaCS\u914d\u7f6e\u4fe1\u606f");
				Httptools.initProperties(csServerPaths);
				// after the server's paths: the account-safety check it starts asks one of them
				mainCtrl.onInitDone();
				KSIssueLogUtil.getInstance().print("\u521d\u59cb\u5316\u8bbe\u7f6e\u5ba2\u670dsocket\u8fde\u63a5");
				MainClient.setCsConfig(csCustName);

				// reset an out of range value of a_dr_fs to 1
				int an = myDao.getIntConfigValue("a_dr_fs");
				// Values 1 to 4 are kept; for example, 0 or 5 is replaced by 1.
				if (an < 1 || an > 4) {
					myDao.updateConfigValue("a_dr_fs", "1");
				}
				KSIssueLogUtil.getInstance().print("http\u767b\u5f552 \u5b8c\u6210");

			} else {
				throw new ServerException(ksMessage.getCode());
			}
			return true;
		} catch (Exception e) {
			// Special codes arrive as the exception message. 1260 and 1261 open the verify prompt,
			// the second with isLoginPwd true; 1269 opens the forced-password dialog and returns
			// false. 1262 is rethrown without logging, and anything else is logged with the URL
			// and rethrown.
			String msg = e.getMessage();
			if (String.valueOf(1260).equals(msg)) {
				// loginAfterVerify may call this method again, so each repeated verify prompt
				// nests one call deeper.
				return loginAfterVerify(shell, userInfo, compId,false, domain);
			} else if (String.valueOf(1261)
					.equals(msg)) {
				return loginAfterVerify(shell, userInfo, compId,true, domain);
			} else if (String.valueOf(1269).equals(
					msg)) {
				return showForcePawdDialog(shell, userInfo);
			} else if (String.valueOf(1262).equals(msg)) {
				throw e;
			} else {
				PrintInfoUtil.print("\u6b63\u5f0f\u767b\u5f55http2\u9519\u8bef url:" + url, e);
				throw e;
			}
		}
	}

	/**
	 * Shows the WeChat verification dialog and sends its result to the server.
	 * @param shell
	 * @param map
	 * @param userInfo
	 * @param compId
	 * @param domain
	 * @return
	 * @throws Exception
	 */
	private KsMessage checkWeChatLogin(final Shell shell, Map<String, String> map,
			final LoginUserInfo userInfo, String compId,String domain) throws Exception {
		try {
			// Reset before the dialog opens. The dialog listener sets it true, and the close
			// handler checks it to decide whether it must wake the waiting thread itself.
			this.weChatVerified = false;
			String wxCode = KSUtil.getString(map.get("wxLoginCheckCode"));
			String encode = KSUtil.getString(map.get("encode"));
			// The server's encode value is decoded and parsed into the JSON object that the dialog
			// shows and that is later extended and sent back.
			encode = KSDesEncodeUtil.decodeUrl(encode);
			final JSONObject json = KSUtil.Object2JSON(encode);
			// Private monitor shared by this thread and the dialog callbacks.
			final Object lock = new Object();

			// The login window is hidden and the dialog is built on the display thread; this
			// method's thread then waits on lock.
			shell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					shell.setVisible(false);
					LoginWeChatDialog dialog = new LoginWeChatDialog(shell.getDisplay(), userInfo, json,
							new Listener() {
								@Override
								public void handleEvent(Event event) {
									// On success the unionId from event.data is stored before
									// notify, so the woken thread sees it.
									weChatVerified = true;
									unionId = KSUtil.getString(event.data);
									synchronized (lock) {
										lock.notify();
									}
								}
							}) {
						@Override
						public void onShellClose(ShellEvent e) {
							super.onShellClose(e);
							// Closing without success also wakes the waiting thread, which then
							// raises 1291.
							if (!weChatVerified) {
								synchronized (lock) {
									lock.notify();
								}
							}
						}
					};
					dialog.initWindow("\u5fae\u4fe1\u9a8c\u8bc1");
					dialog.centerShellIfValid(dialog);
					dialog.open();
				}
			});

			// wait until the dialog is closed or verified
			synchronized (lock) {
				// The caller must not be the display thread, because the callbacks that call
				// notify run there.
				lock.wait();
			}

			// bring the login window back to the front
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					// SetWindowPos with -1 and then -2 raises the window to the top of the z-order
					// and then drops the topmost flag, so it comes forward without staying above
					// other windows.
					OS.SetWindowPos(shell.handle, -1, shell.getLocation().x,
							shell.getLocation().y, shell.getBounds().width,
							shell.getBounds().height, 0);

					shell.setVisible(true);

					OS.SetWindowPos(shell.handle, -2, shell.getLocation().x,
							shell.getLocation().y, shell.getBounds().width,
							shell.getBounds().height, 0);
				}
			});

			if (!weChatVerified) {
				throw new ServerException(1291);
			}

			// unionId and compId are added to the decoded JSON before it is flattened.
			json.put("unionId", unionId);
			json.put("compId", compId);

			// Entries with a null key or value are skipped and the rest are joined as key=value
			// with &; for example, a:1 and b:2 give a=1&b=2, in the JSON object's iteration order.
			StringBuffer buffer = new StringBuffer();
			for (Map.Entry entry : (Set<Map.Entry>) (Set) json.entrySet()) {
				Object key = entry.getKey();
				Object value = entry.getValue();
				if (key != null && value != null) {
					if (buffer.length() > 0) {
						buffer.append("&");
					}
					buffer.append(key).append("=").append(value);
				}
			}

			// The query text is encoded with wxCode from the server reply and sent as the single
			// ksCode parameter.
			String ksCode = KSDesEncodeUtil.encodeUrl(buffer.toString(), wxCode);

			KsMessage ksMessage = null;

			// The endpoint is chosen as for loginNew.do: the given domain in long-URL mode,
			// otherwise the core host.
			if (KS.isNewLongurl && KSUtil.isNotEmpty(domain)) {
				String url = domain + "/"
						+ "loginNewCoreCheckWx.do?"
						+ "ksCode" + "=" + ksCode;
				ksMessage = (KsMessage) Httptools.requestJson(url, null,
						CsLoginNewForm1.class, "");

			} else {
				String url = Httptools.getCoreHost() + "/"
						+ "loginNewCoreCheckWx.do?" + "ksCode"
						+ "=" + ksCode;
				ksMessage = (KsMessage) Httptools.requestHttp(url, null, true,
						true, Httptools.bsPort,
						HttpConstant.HTTPTYPE.HOST_CORE.name(), 1);
			}

			return ksMessage;
		} catch (Exception e) {
			PrintInfoUtil.print("\u5fae\u4fe1\u767b\u5f55\u9a8c\u8bc1", e);
			throw e;
		}
	}

	/**
	 * Reads the UKey serial through ET299JUitl and sends it, with the product id, back to the
	 * server, encoded the same way as the WeChat check; errors are logged and rethrown.
	 */
	private KsMessage checkUkeyLogin(Shell shell, Map<String, String> map,String domain)
			throws Exception {
		try {
			String ukeyCode = KSUtil.getString(map.get("ukeyCode"));
			String encode = KSUtil.getString(map.get("encode"));
			encode = KSDesEncodeUtil.decodeUrl(encode);
			JSONObject json = KSUtil.Object2JSON(encode);
			uKeyPid = KSUtil.getString(json.get("uKeyPID"));
			String ukeySN = "";

			// With no product id from the server, GetSN is first tried with the fixed id in the
			// code. A result containing FindToken counts as not found, and the user then picks the
			// id in ET299jDialog.
			if (KSUtil.isEmpty(uKeyPid) || "null".equals(uKeyPid)) {
				ukeySN = ET299JUitl.newInstance().GetSN("FFFFFFFF");
				if (ukeySN != null && ukeySN.contains("FindToken")) {
					final Shell parentShell = shell;
					parentShell.getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							new ET299jDialog(parentShell, new Listener() {
								@Override
								public void handleEvent(Event event) {
									uKeyPid = KSUtil.getString(event.data);
								}
							}).open();
						}
					});

					// If uKeyPid is still empty after the dialog, or the serial for the chosen id
					// is not found, 1281 is raised.
					if (KSUtil.isEmpty(uKeyPid)) {
						throw new ServerException(1281);
					}

					ukeySN = ET299JUitl.newInstance().GetSN(uKeyPid);
					if (ukeySN != null && ukeySN.contains("FindToken")) {
						throw new ServerException(1281);
					}
				}
			} else {
				// A product id from the server is used directly; a FindToken result raises 1281.
				ukeySN = ET299JUitl.newInstance().GetSN(uKeyPid);
				if (ukeySN != null && ukeySN.contains("FindToken")) {
					throw new ServerException(1281);
				}
			}

			// The id and serial found here overwrite the values in the decoded JSON before it is
			// encoded with ukeyCode.
			json.put("uKeyPID", uKeyPid);
			json.put("uKeySN", ukeySN);

			StringBuffer buffer = new StringBuffer();
			for (Map.Entry entry : (Set<Map.Entry>) (Set) json.entrySet()) {
				Object key = entry.getKey();
				Object value = entry.getValue();
				if (key != null && value != null) {
					if (buffer.length() > 0) {
						buffer.append("&");
					}
					buffer.append(key).append("=").append(value);
				}
			}

			String ksCode = KSDesEncodeUtil.encodeUrl(buffer.toString(),
					ukeyCode);

			KsMessage ksMessage = null;

			if (KS.isNewLongurl && KSUtil.isNotEmpty(domain)) {
				String url = domain + "/"
						+ "loginNewCoreCheckUkey.do?"
						+ "ksCode" + "=" + ksCode;
				ksMessage = (KsMessage) Httptools.requestJson(url, null,
						CsLoginNewForm1.class, "");
			} else {
				String url = Httptools.getCoreHost() + "/"
						+ "loginNewCoreCheckUkey.do?" + "ksCode"
						+ "=" + ksCode;
				ksMessage = (KsMessage) Httptools.requestHttp(url, null, true,
						true, Httptools.bsPort,
						HttpConstant.HTTPTYPE.HOST_CORE.name(), 1);
			}
			return ksMessage;
		} catch (Exception e) {
			PrintInfoUtil.print("ukey \u767b\u5f55\u9519\u8bef", e);
			throw e;
		}
	}

	/**
	 * Initialises the local configuration and the local databases of the
	 * logged in customer service user.
	 * 
	 * @param form
	 * @param vt
	 */
	private void initCsConfig(BaseCsLoginForm1 form, long vt) throws Exception {
		try {
			// Both fields are reset first, so a form of any other type leaves them null for the
			// steps and Jobs below.
			compId = null;
			customerId = null;
			if (form instanceof N6CsLoginNewForm1) {
				N6CsLoginNewForm1 loginForm = (N6CsLoginNewForm1) form;
				McCustInfoForm mcCustInfoForm = loginForm.getMcCustInfoForm();
				compId = mcCustInfoForm.getBaseCompId();
				customerId = mcCustInfoForm.getCustId();
				myDao.getCompanyDB(mcCustInfoForm);
				ErrorUtil.infoLog("\u516c\u53f8id: " + mcCustInfoForm.getBaseCompId()
						+ "  \u767b\u5f55\u540d\uff1a" + mcCustInfoForm.getLoginName() + "  \u6635\u79f0\uff1a"
						+ mcCustInfoForm.getNickName());

			} else if (form instanceof CsLoginNewForm1) {
				CsLoginNewForm1 loginForm = (CsLoginNewForm1) form;
				PcCustomerInfo pcCustomerInfo = loginForm.getPcCustomerInfo();
				compId = pcCustomerInfo.getBaseCompId();
				customerId = pcCustomerInfo.getBaseCustomerId();
				myDao.getCompanyDB(pcCustomerInfo);
				ErrorUtil.infoLog("\u516c\u53f8id: " + pcCustomerInfo.getBaseCompId()
						+ "  \u767b\u5f55\u540d\uff1a" + pcCustomerInfo.getBaseLoginName() + "  \u6635\u79f0\uff1a"
						+ pcCustomerInfo.getBaseNickName());
			}

			String tempPath = FileUtil.getDBPath() + "/"
					+ compId;
			mainCtrl.deleteTempImagesAsync(tempPath, ".pdb-journal");

			// Config values and the base record log are set up for this company and customer
			// before the database Jobs are scheduled.
			myDao.initConfigValue(compId, customerId);

			myDao.initBaseRecLog(compId, customerId);

			Job pdbJob = new Job("\u521d\u59cb\u5316\u5728\u7ebf\u5ba2\u6237\u6570\u636e\u5e93") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						localDBService.createPersonDb(compId,
								customerId);
						// ps is the minimum number of extra person databases: 10 in general and 20
						// for company 279623.
						int ps = 10;
						if (NumberUtils.isEqualsInt(compId, 279623)) {
							ps = 20;
						}
						// The extra numbered person databases are created only when the AF_RO_REC
						// increment service is present; a saved personNum below ps is raised to ps
						// and written back.
						boolean old = localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name());
						if (old) {
							int personNum = KSUtil
									.getInt(ResourceInterface.myDao
											.getBaseConfigValue("personNum"));
							if (personNum < ps) {
								personNum = ps;
								ResourceInterface.myDao.saveBaseConfigValue(
										"personNum", String.valueOf(personNum));
							}
							// Example: customerId 42 gives _pcid 1142 and, with personNum 10, the
							// files 1142_1CS.pdb to 1142_10CS.pdb.
							int _pcid = customerId + 1100;
							for (int i = 1; i <= personNum; i++) {
								String _pName = _pcid + "_" + i + "CS.pdb";
								localDBService.createPersonDbNamed(compId,
										customerId, _pName);
							}
						}
						LocalTDVisitorInfoImpl.init();
						localDBService.flushTempDialogs();

						// A test connection is opened and closed; a null connection is thrown as
						// an exception and logged by the catch, and the Job still reports
						// OK_STATUS.
						Connection conn = PersonDBSource.getConnection();
						if (conn == null) {
							throw new Exception("\u6d4b\u8bd5\u4e2a\u4eba\u6570\u636e\u5e93\u8fde\u63a5\u5931\u8d25\uff01");
						}
						PersonDBSource.closeConnection(conn);
						PrintInfoUtil.print("\u6d4b\u8bd5\u4e2a\u4eba\u6570\u636e\u5e93\u8fde\u63a5\u6210\u529f!");
					} catch (Exception e) {
						PrintInfoUtil.print("\u5ba2\u670d\u7aef\u767b\u5f55\u521d\u59cb\u5316\u6570\u636e\u5e93", e);
					}
					return Status.OK_STATUS;
				}
			};
			pdbJob.schedule();

			new Job("micrdb") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						LocalDBMicroImpl localDB = LocalDBMicroImpl.getInstance();
						// Example: customerId 42 gives pcid 1142, a folder id of 1142/ followed by
						// the formatted date and -micro, and micro databases 1142_1 to 1142_5 when
						// the saved microNum is below 5, in which case 5 is written back.
						int pcid = customerId + 1100;
						String maId = KSUtil.getString(pcid) + "/"
								+ KSUtil.dateToMonthMinute(new Date())
								+ "-micro";
						localDB.createMicroDb(compId, maId,
								String.valueOf(pcid));
						localDB.createCompanyDb(compId,pcid);

						int personNum = KSUtil.getInt(ResourceInterface.myDao
								.getBaseConfigValue("microNum"));
						if (personNum < 5) {
							personNum = 5;
							ResourceInterface.myDao.saveBaseConfigValue(
									"microNum", String.valueOf(personNum));
						}
						for (int i = 1; i <= personNum; i++) {
							String _pName = pcid + "_" + i;
							localDB.createMicroDb(compId, maId,
									KSUtil.getString(_pName));
						}
						localDB.flushPendingRecords();
					} catch (Exception e) {
						PrintInfoUtil.print("\u521d\u59cb\u5316\u5fae\u5ba2\u670ddb", e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();

			new Job("sdkdb") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						LocalDBSDKImpl localDB = LocalDBSDKImpl.getInstance();
						// Databases are created before pending records are flushed; a failure gets
						// one more try, whose errors are dropped.
						localDB.createSdkDatabases(compId, customerId);
						localDB.flushPendingRecords();
					} catch (Exception e) {
						PrintInfoUtil.print("\u521b\u5efa\u6570\u636e\u5e93 sdk \u5e93", e);
						// one more attempt
						try {
							LocalDBSDKImpl localDB = LocalDBSDKImpl.getInstance();
							localDB.createSdkDatabases(compId,
									customerId);
							localDB.flushPendingRecords();
						} catch (Exception e1) {
						}
					}
					return Status.OK_STATUS;
				}
			}.schedule();

			// The log line carries the client version, the Java major version and both ids; it is
			// logged at error level with a marker exception.
			StringBuffer buf = new StringBuffer();
			buf.append("\u5f53\u524djdk \u7248\u672c").append("7.09.46");
			buf.append(" [").append(JdkVersion.getMajorJavaVersion()).append(
					"]");
			buf.append(" compId :").append(compId).append(" customerId:")
					.append(customerId);
			ErrorUtil.errorLog(buf.toString(),
					new RuntimeException("jdk\u7248\u672c"));

			String imgDir = FileUtil.getImagePath() + "/"
					+ compId;
			// Old files are pruned with the limit 7 for the company's image folder and 3 for the
			// kstCache folder.
			mainCtrl.deleteOldLogs(imgDir, 7);

			String cacheDir = FileUtil.getRootPath() + "/kstCache/";
			mainCtrl.deleteOldLogs(cacheDir, 3);

		} catch (Exception e) {
			PrintInfoUtil.print("\u521d\u59cb\u5316\u4e2a\u4ebaCS\u914d\u7f6e\u4fe1\u606f", e);
			throw e;
		}
	}
	
	/**
	 * Opens ServiceForcePawd on the display thread and always returns false, so loginHttpSecond
	 * reports the login as not done.
	 */
	private boolean showForcePawdDialog(final Shell shell, final LoginUserInfo userInfo){
		shell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				new ServiceForcePawd(shell,userInfo).open();
			}
		});
		return false;
	}

	/**
	 * Shows the verify code prompt and logs in again once it is confirmed.
	 * @param shell
	 * @param userInfo
	 * @param compId
	 * @param isLoginPwd
	 * @param domain
	 * @return
	 * @throws Exception
	 */
	private boolean loginAfterVerify(final Shell shell,final LoginUserInfo userInfo,String compId,boolean isLoginPwd,String domain)
			throws Exception {
		// The listener sets retryRequested and wakes this thread. The wait blocks the caller, so
		// this must not run on the display thread, where the prompt's events arrive.
		final Object lock = new Object();
		showVerifyPrompt(shell, userInfo, isLoginPwd, new Listener(){
			@Override
			public void handleEvent(Event event) {
				retryRequested = true;
	        	synchronized(lock){
					lock.notify();
	        	}
			}});
        
        // wait for the verify code prompt
        synchronized(lock){
			lock.wait();
        }
        // Without a confirmation the method returns false; with one, the login panel is restored
        // and loginHttpSecond runs again with the same arguments.
        if(retryRequested){
        	setLoginShellState(shell, true);
        	return loginHttpSecond(shell, userInfo, compId,domain);
        }
        else{
        	return false;
        }
	}

	/**
	 * Restores the login panel of the login window.
	 * @param shell
	 * @param isLoginFrame
	 */
	private void setLoginShellState(final Shell shell,final boolean isLoginFrame){
		// Shells other than LoginShell2016 are left unchanged.
		shell.getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				if(shell instanceof LoginShell2016){
					((LoginShell2016)shell).restoreLoginPanel(isLoginFrame);
				}
			}});
	}
	
	/**
	 * Shows the verify code input on the login window.
	 * 
	 * @param shell
	 * @param userInfo
	 * @param isLoginPwd
	 * @param listener
	 */
	private void showVerifyPrompt(final Shell shell,final LoginUserInfo userInfo,final boolean isLoginPwd,final Listener listener) {
		// Only a LoginShell2016 shows the prompt; exceptions from syncExec are ignored.
		try {
			shell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if (shell instanceof LoginShell2016) {
						((LoginShell2016) shell).showVerifyCode(isLoginPwd,listener);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the socket client and sends the login message to the server.
	 * 
	 * @param loginStatus
	 */
	public void sendSocketLogin(int loginStatus) throws Exception {
		MainClient client = MainClient.getInstance();
		try {
			// A start failure releases the controllers, logs the client out and is reported as
			// server error 9400 with the cause.
			boolean isStart = client.startClient();
			KSIssueLogUtil.getInstance().print("\u542f\u52a8\u672c\u5730Socket\u5ba2\u6237\u7aef\u6210\u529f!");
			PrintInfoUtil.print("\u542f\u52a8\u672c\u5730Socket\u5ba2\u6237\u7aef\u6210\u529f! b:" + isStart);
		} catch (Exception e) {
			mainCtrl.releaseControllers();
			client.logout();
			throw new ServerException(9400, e);
		}
		try {
			BaseCustInfoForm custForm = localMemoryService.getCustInfo();
			// Without customer data in local memory the socket login fails with 9901, and the
			// catch below logs the client out.
			if (custForm == null)
				throw new ServerException(9901);
			String mac = SystemProcess.getMACAddresses();
			String sessionToken = localMemoryService.getToken();
			// The socket login carries the company id, login name, login code, password, MAC
			// address and session token, plus the Java major version and the trimmed OS name.
			CustomerInfo clientInst = new CustomerInfo(
					custForm.getBaseCompId(), custForm.getBaseLoginName(),
					custForm.getLoginCode(), custForm.getPassword(), mac,
					sessionToken);
			clientInst.setCurJdkVer(String.valueOf(JdkVersion
					.getMajorJavaVersion()));
			clientInst.setOs(ErrorUtil.getSystemNameAndLevel().trim());
			MessageBean bean = new MessageBean();
			bean.setSenderId(custForm.getBaseCustomerId());
			bean.setMsgContent(clientInst);
			// Sent as message type 6 with action 1, the customer id as sender id, the client
			// version as sender name and PC as language type.
			bean.setMsgType(6);
			bean.setActionType(1);
			bean.setSenderName("7.09.46");
			bean.setLanguageType(SocketConstant.OnlineCsType.PC.name());
			client.sendMessage(bean);
			PrintInfoUtil.print("Socket\u767b\u5f55\u4fe1\u606f\u5df2\u7ecf\u53d1\u7ed9\u670d\u52a1\u5668,\u7b49\u5f85\u670d\u52a1\u5668\u54cd\u5e94!");
			// loginStatus is saved only after sendMessage returns without error.
			myDao.saveBaseConfigValue("loginStatus", String.valueOf(loginStatus));
		} catch (Exception e) {
			client.logout();
			throw e;
		}
	}

	/**
	 * Writes the last login and the login history in a Job. It reads the loginUserInfo field, so
	 * validateLoginInfo must have run before it.
	 */
	public void saveLoginInfo() {
		Job job = new Job(" \u4fdd\u5b58\u767b\u5f55\u4fe1\u606f") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Boolean isSavePwd = loginUserInfo.isSavePsw();
					String pawd = loginUserInfo.getPassWord();
					// mainCtrl receives the password as entered, before it is cleared or
					// encrypted.
					mainCtrl.setPassword(pawd);
					// Without save-password, the password on the shared loginUserInfo object is
					// cleared. With it, the password is encrypted by LoginPawd and is3Des is set;
					// if encrypt throws, pawd keeps its entered value and is3Des is not set.
					if (!KSUtil.isTrue(isSavePwd)) {
						loginUserInfo.setPassWord("");
					} else {
						if (pawd != null) {
							try {
								pawd = loginPawd.encrypt(pawd);
								loginUserInfo.setIs3Des(true);
							} catch (Exception e) {
								PrintInfoUtil.print("\u52a0\u5bc6 \u51fa\u9519", e);
							}
						}
						loginUserInfo.setPassWord(pawd);
					}
					localFileService.saveLastLoginUser(loginUserInfo);
					Integer compId = loginUserInfo.getBaseCompId();
					String userName = loginUserInfo.getUserName();
					List<LoginUserInfo> userInfoList = getLoginUserInfoList();

					int index = -1;
					LoginUserInfo localRemove = null;
					PrintInfoUtil.print("\u4fdd\u5b58\u767b\u5f55\u4fe1\u606f - \u6700\u540e\u4e00\u6b21\u767b\u5f55 compId:" + compId + "  userName:"
							+ userName);
					// The entry goes where the company's first entry was and replaces an old entry
					// of the same user. Example: [A comp 5, B comp 7 user x, C comp 7 user y] and
					// a login as comp 7 user y gives index 1, removes C and yields [A, new, B]; an
					// unknown company goes to the front.
					for (int i = 0; i < userInfoList.size(); i++) {
						LoginUserInfo tmp = userInfoList.get(i);
						if (NumberUtils.isEqualsInt(compId, tmp.getBaseCompId())) {
							if (index == -1) {
								index = i;
							}
							if (userName.equals(tmp.getUserName())) {
								localRemove = tmp;
								break;
							}
						}
					}
					if (localRemove != null) {
						PrintInfoUtil.print("\u4fdd\u5b58\u767b\u5f55\u4fe1\u606f - \u8981\u79fb\u9664\u7684\u767b\u5f55\u4fe1\u606f compId:"
								+ localRemove.getBaseCompId() + "  userName:"
								+ localRemove.getUserName());
						userInfoList.remove(localRemove);
					}

					PrintInfoUtil.print("\u4fdd\u5b58\u767b\u5f55\u4fe1\u606f - \u8981\u6dfb\u52a0\u7684index:" + index);
					userInfoList.add(index == -1 ? 0 : index, loginUserInfo);

					saveLoginUserInfoList(userInfoList);
				} catch (Exception e) {
					PrintInfoUtil.print("\u4fdd\u5b58\u767b\u5f55\u4fe1\u606f", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Returns true when the login may continue. A null version form returns false, response types
	 * other than 2, 3 or 4 return true, and otherwise the dialog's answer decides.
	 */
	private boolean checkVersionUpdate(final Shell shell, final OnlineCsVersionForm csVersion, final Integer compId) {
		try {
			if (csVersion == null) {
				return false;
			}
			final String versionName = csVersion.getVersionName();
			PrintInfoUtil.print("csVersion : " + csVersion);
			
			final boolean forceUpdate = NumberUtils.isEqualsInt(
					csVersion.getVersionRespType(),
					3);
			// A non-forced version equal to d_nv_n_v is skipped without a dialog when d_nv_n_e is
			// true.
			if(!forceUpdate && KSUtil.getBoolean(myDao.getBaseConfigValue("d_nv_n_e")) && myDao.getBaseConfigValue("d_nv_n_v").equals(versionName)){
				return true;
			}
			final boolean needUpdate = NumberUtils.isEqualsInt(
					csVersion.getVersionRespType(),
					4);
			if (needUpdate || forceUpdate
					|| NumberUtils
							.isEqualsInt(
									csVersion.getVersionRespType(),
									2)) {
				// syncExec waits for the dialogs, so updateRequired is set before it is read
				// below.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						String prompt = "";
						// The prompt text is chosen in order: a forced update, then a positive
						// compareDate result for the expiry date, then type 4, then the
						// newest-version text.
						int expireDate = KSUtil.compareDate(csVersion
								.getExpireDate()) ;
						if (forceUpdate) {
							prompt = Messages.login_versions;
						} else if (expireDate > 0) {
							prompt = KSUtil.getPromptingString(
									Messages.login_willvoid,
									expireDate + "");
						} else if (needUpdate) {
							prompt = KSUtil.getPromptingString(" \u68c0\u6d4b\u5230\u65b0\u7248\u672c[{0}]\uff0c\u4e3a\u4e86\u4e0d\u5f71\u54cd\u5ba2\u670d\u7aef\u7684\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u7acb\u5373\u8fdb\u884c\u5347\u7ea7",
									versionName);
						} else {
							prompt = KSUtil
									.getPromptingString(Messages.login_newest,
											KSUtil.getString(versionName));
						}
						String fileName = FileUtil.getAppPath()+"/OnlineUpdate01.exe";
						File file = new File(fileName);
						// Without OnlineUpdate01.exe in the app folder, the user is asked to open
						// the install link. Confirming with a non-empty link launches it and sets
						// updateRequired false; otherwise updateRequired follows needUpdate.
						if (!file.exists()) {
							PrintInfoUtil.print("-----------file: " + file);
							String path = csVersion.getInstallLink();
							KSConfirmDialog confirm = new KSConfirmDialog(
									shell,
									Messages.main_title,
									Messages.login_filehasbeen);
							confirm.open();
							if (confirm.isConfirmed()
									&& KSUtil.isNotEmpty(path)) {
								SWTUtil.programLaunchByIE(path);
								updateRequired = false;
							} else {
								updateRequired = needUpdate;
							}
						} else {
							// Type 4 always shows the prompt and the update dialog; types 2 and 3
							// let the user accept or refuse in KSForceUpdateDialog.
							if(needUpdate){
								KSPromptDialog.showSync(shell, Messages.err_title, prompt, 1, true);
								mainCtrl.showUpdateDialog(csVersion, false);
								updateRequired = true;
							} else {
								KSForceUpdateDialog confirm = new KSForceUpdateDialog(
										shell, Messages.main_title + Messages.login_update,
										prompt, versionName);
								confirm.open();
								if (confirm.isConfirmed()) {
									mainCtrl.showUpdateDialog(csVersion, false);
									updateRequired = true;
								} else {
									updateRequired = false;
								}
							}
						}
					}
				});
				// Not required and not forced gives true, while required or forced gives false.
				// For example, type 3 declined in KSForceUpdateDialog gives false and type 2
				// declined gives true.
				if (!updateRequired && !forceUpdate) {
					return true;
				} else if (updateRequired) {
					return false;
				} else if (forceUpdate) {
					return false;
				}
			}
		} catch (Exception e) {
			// Errors are logged and the login continues with true.
			PrintInfoUtil.print("\u5f3a\u5236\u5347\u7ea7", e);
		}
		return true;
	}

	/** last login information **/
	public LoginUserInfo getLastLoginInfo() {
		return localFileService.loadLastLoginUser();
	}

	/** last login information **/
	public void saveLastLoginInfo(LoginUserInfo loginUserInfo) {
		localFileService.saveLastLoginUser(loginUserInfo);
	}

	/** login history **/
	public List<LoginUserInfo> getLoginUserInfoList() {
		return localFileService.loadAllLoginUsers();
	}

	/**
	 * Checks the entered login data and keeps it when it is complete.
	 * 
	 * @param userInfo
	 */
	public boolean validateLoginInfo(LoginUserInfo userInfo) {
		boolean ret = false;
		StringBuffer buffer = new StringBuffer();
		// The company is missing only when both ids are null; the user name and password are
		// checked with KSUtil.isEmpty.
		if (userInfo.getBaseCompId() == null
				&& userInfo.getLoginCompId() == null){
			buffer.append("\u516c\u53f8id\u4e0d\u80fd\u4e3a\u7a7a\uff01\n");
		}
		if (KSUtil.isEmpty(userInfo.getUserName())) {
			buffer.append("\u767b\u5f55\u540d\u4e0d\u80fd\u4e3a\u7a7a\uff01\n");
		}
		if (KSUtil.isEmpty(userInfo.getPassWord())) {
			buffer.append("\u767b\u5f55\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01\n");
		}
		// Any collected message means failure and the loginUserInfo field keeps its old value; for
		// example, an empty password returns false.
		if (KSUtil.isNotEmpty(buffer.toString())) {
			PrintInfoUtil.print("\u767b\u5f55\u9a8c\u8bc1==\u9a8c\u8bc1\u4e0d\u901a\u8fc7\n Error\uff1a" + buffer);
		} else {
			ret = true;
			this.loginUserInfo = userInfo;
		}
		return ret;
	}

	public void saveLoginUserInfoList(List<LoginUserInfo> userInfoList) {
		localFileService
				.saveAllLoginUsers(userInfoList);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		if(locked){
			mainCtrl.restartAuto();
		}
	}

	public void lock() {
		locked = true;
	}

}
