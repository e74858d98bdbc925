package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.google.gson.Gson;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSSkin;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.cs.view.UpdateVersionShell;
import cn.jalsavel.frame.widgets.KSConfirm2015;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.NorthPanel;
import cn.jalsavel.main.login.LoginAccountSafety;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.main.login.LoginShell2016;
import cn.jalsavel.resource.SWTResourceManager;

/**
 * After the login of an agent who has not accepted the user agreement: the agreement, the
 * version check and the updater, the log request, the site change and the login on the new
 * site and, last, the skin and the switch to the DIRSIR window, whose restart logs in again into it. The
 * dialogs the server's pushes open are seen, and answered, by a watcher on the event loop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginSessionJobTest extends JobTestSupport {

	/** the dialogs seen, by their class */
	private static final List<Class<?>> seen = new ArrayList<Class<?>>();
	private static final List<Object> answered = new ArrayList<Object>();
	private static ProcessHandle restarted;
	/** the next confirmation is answered yes */
	private static boolean confirmNext;
	/** when this run began: the program's log lines written since */
	private static String started;
	/** the agreement's box and button, the account safety's ok button, where the agent clicks them */
	private static final List<Boolean> clickable = new ArrayList<Boolean>();

	@BeforeClass
	public static void start() throws Exception {
		started = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		startServer();
		// answers the agreement as the agent does; the other dialogs are closed once seen
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					Object data = s.getData();
					if (data instanceof KSProtocolDialog || data instanceof KSConfirm2015 || data instanceof KSConfirmDialog
							|| data instanceof KSPromptDialog || data instanceof LoginAccountSafety) {
						if (s.isVisible() && !answered.contains(data)) {
							try {
								if (data instanceof KSProtocolDialog || data instanceof LoginAccountSafety) {
									Control button = field(data, data instanceof KSProtocolDialog ? "startButton" : "okButton");
									if (button.getSize().x == 0) {
										// laid out on a later turn of the loop
										continue;
									}
									clickable.add(shows(button) && (data instanceof LoginAccountSafety || shows(field(data, "agreeButton"))));
								}
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
							answered.add(data);
							seen.add(data.getClass().isAnonymousClass() ? data.getClass().getSuperclass() : data.getClass());
							if (data instanceof KSProtocolDialog) {
								((KSProtocolDialog) data).saveOrUpate();
							} else if (data instanceof KSConfirm2015) {
								// seen; ended without its answer, each of which restarts (the restart is e_'s)
								s.dispose();
							} else if (data instanceof KSConfirmDialog && confirmNext) {
								// the yes button's action
								confirmNext = false;
								try {
									declaredField(data, "confirmed").set(data, true);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
								((Window) data).close();
							} else {
								((Window) data).close();
							}
						}
					}
				}
			}
		});
		// the login window's start, which takes the log upload's address from the server
		mainShell = new MainShell(display, SWT.NO_TRIM);
		LoginCtrl logoCtrl = new LoginCtrl(mainCtrl);
		LoginShell2016 loginShell = new LoginShell2016(mainShell, SWT.NO_TRIM, logoCtrl);
		loginShell.initShell();
		logoCtrl.downloadLogoImage(loginShell);
		ProcessUtil.setProcessName(SystemProcess.processData(ProcessUtil.getPid()));
		login("agent8", "agent123");
	}

	@AfterClass
	public static void end() {
		System.setSecurityManager(null);
		// the tests' home keeps the standard main window for the other tests
		MySetupDao.newInstance().saveBaseConfigValue("mainver", PcConstant.KSMIANVER.MEDICAL.name());
		if (restarted != null) {
			restarted.descendants().forEach(ProcessHandle::destroy);
			restarted.destroy();
		}
	}

	private static int count(Class<?> type) {
		int n = 0;
		for (Class<?> one : seen) {
			n += type.equals(one) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void a_theAgreementIsAskedOnceAndKept() throws Exception {
		// the login's query is a Job: a worker of the jobs library that is about to sleep can miss its start
		// and sleep up to a minute (WorkerPool's BEST_BEFORE) unless another job is scheduled meanwhile
		assertTrue("the agreement at the login", waitFor(65, () -> count(KSProtocolDialog.class) == 1));
		// the main window's opening (newOpen) shows the account safety after it
		mainShell.opeAccountSafety();
		assertTrue("the account safety", waitFor(10, () -> count(LoginAccountSafety.class) == 1));
		mainCtrl.checkAccountSafety();
		waitFor(3, () -> count(KSProtocolDialog.class) > 1);
		assertEquals("accepted: not asked again", 1, count(KSProtocolDialog.class));
		assertEquals("the windows hold what the agent clicks", Arrays.asList(true, true), clickable);
	}

	@Test
	public void a2_aStatusChangeComesBackFromTheServer() throws Exception {
		// the toolbar's status menu: busy
		SocketCtrl.getInstance().requestManualStatus(2);
		assertTrue("the server's answer (4/2) sets it", waitFor(20, () -> Integer.valueOf(2).equals(mainCtrl.myInfo().getBaseStatus())));
		assertEquals(2.0, agent8().get("PCCustomerStatus"));
	}

	/** the agent as the stand-in keeps it */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> agent8() throws Exception {
		return (Map<String, Object>) new Gson().fromJson(get("/ks/nv_cm_customerInfo_search?cusId=8&KSRESTYPE=json"), Map.class).get("bean");
	}

	@Test
	public void b_aNewerVersionIsOfferedAndTheSameOneIsNot() throws Exception {
		get("/login/version?versionName=7.10.01&installLink=" + base + "/download/install");
		mainCtrl.checkUpdate(null);
		assertTrue("the offer of the newer version", waitFor(20, () -> count(KSConfirmDialog.class) == 1));
		get("/login/version?versionName=7.09.46");
		mainCtrl.checkUpdate(null);
		assertTrue("no new version", waitFor(20, () -> count(KSPromptDialog.class) == 1));
	}

	@Test
	public void b_theUpdateWindowStartsTheUpdater() throws Exception {
		File log = new File(FileUtil.getAppPath(), "update/update.log");
		log.delete();
		String update = base + "/download/update-7.10.01.zip";
		get("/login/version?versionName=7.10.01&updateLink=" + update + "&updateExeLink=" + base + "/download/OnlineUpdate01.exe");
		// the install folder holds the updater: the update window (modal), whose upgrade button the agent clicks
		List<UpdateVersionShell> windows = new ArrayList<UpdateVersionShell>();
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof UpdateVersionShell && windows.isEmpty()) {
						windows.add((UpdateVersionShell) s.getData());
						// asked first while other logins of this computer are recorded
						confirmNext = true;
						windows.get(0).saveOrUpate();
						confirmNext = false;
					}
				}
				if (windows.isEmpty()) {
					display.timerExec(200, this);
				}
			}
		});
		mainCtrl.checkUpdate(null);
		assertTrue("the update window", waitFor(20, () -> !windows.isEmpty()));
		assertTrue("the updater fetched the update", waitFor(30, () -> log.exists()
				&& Files.readAllLines(log.toPath(), StandardCharsets.UTF_8).stream().anyMatch(l -> l.contains(update) && !l.contains("failed"))));
	}

	@Test
	public void c_theServersLogRequestUploadsTheLogs() throws Exception {
		long since = System.currentTimeMillis();
		File files = new File(System.getProperty("stub.files", System.getProperty("java.io.tmpdir") + "/stubserver-files"));
		get("/login/askLogs?customerId=8&sendType=log");
		assertTrue("the logs at the server", waitFor(30, () -> Arrays.stream(files.listFiles() == null ? new File[0] : files.listFiles())
				.anyMatch(f -> f.getName().contains("_kslog_10001_agent8_") && f.lastModified() >= since - 1000)));
		// the program's log (logback.xml) among them, with this run's login (LoginCtrl's version line)
		assertTrue("the log of this run uploaded", waitFor(30, () -> Arrays.stream(files.listFiles())
				.filter(f -> f.getName().contains("_kslog_10001_agent8__client.log_") && f.lastModified() >= since - 1000)
				.anyMatch(f -> Arrays.stream(zippedLog(f)).anyMatch(l -> l.compareTo(started) >= 0 && l.contains("compId :10001 customerId:8")))));
	}

	/** the lines of client.log in an uploaded zip; none while it is still being written */
	private static String[] zippedLog(File file) {
		try (ZipFile zip = new ZipFile(file)) {
			return new String(zip.getInputStream(zip.getEntry("client.log")).readAllBytes(), StandardCharsets.UTF_8).split("\n");
		} catch (Exception e) {
			return new String[0];
		}
	}

	@Test
	public void d_aSiteChangeIsNoticed() throws Exception {
		get("/login/changeSite?customerId=8&siteId=2");
		assertTrue("the site change's notice, whose answer restarts", waitFor(20, () -> count(KSConfirm2015.class) == 1));
		// the restarted program's login
		LoginUserInfo info = new LoginUserInfo();
		info.setLoginCompId("10001");
		info.setUserName("agent8");
		info.setPassWord("agent123");
		// kept with its password, as the restarted program's login (auto) reads it
		info.setSavePsw(true);
		LoginCtrl relogin = new LoginCtrl(mainCtrl);
		assertTrue(relogin.validateLoginInfo(info));
		assertTrue(relogin.loginByHttpUrls(mainShell, info));
		assertEquals("on the new site", 2, declaredField(mainCtrl, "siteId").get(mainCtrl));
	}

	@Test
	public void e_aSkinIsAppliedAndTheSwitchToDirsirRestarts() throws Exception {
		mainShell.setVisible(true);
		NorthPanel north = mainShell.getNorthPanel();
		assertTrue(waitFor(10, () -> declaredField(north, "skinRect").get(north) != null && declaredField(north, "switchRect").get(north) != null));
		click(north, (Rectangle) declaredField(north, "skinRect").get(north));
		assertTrue("the skin picker", waitFor(10, () -> Arrays.stream(display.getShells()).anyMatch(s -> s instanceof KSSkin)));
		KSSkin picker = (KSSkin) Arrays.stream(display.getShells()).filter(s -> s instanceof KSSkin).findFirst().get();
		Label skin = find(picker, Label.class);
		skin.notifyListeners(SWT.MouseUp, new Event());
		// the picked skin, one of the skin folders, is kept and in use
		assertEquals(SWTResourceManager.SKIN_NAME, MySetupDao.newInstance().getBaseConfigValue("skin13"));
		assertTrue(new File(SWTResourceManager.getSkinPath() + SWTResourceManager.SKIN_NAME).isDirectory());
		picker.close();

		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("the test's JVM stays");
			}
		});
		// the standard window's setting (another test class may have left the tests' home on DIRSIR)
		MySetupDao.newInstance().saveBaseConfigValue("mainver", PcConstant.KSMIANVER.MEDICAL.name());
		confirmNext = true;
		try {
			click(north, (Rectangle) declaredField(north, "switchRect").get(north));
		} catch (SWTException e) {
			// the main window ends meanwhile
		}
		assertEquals(PcConstant.KSMIANVER.DIRSIR.name(), MySetupDao.newInstance().getBaseConfigValue("mainver"));
		assertTrue("the program started again", waitOut(20, () -> (restarted = launched()) != null));
		assertTrue("the old one left: offline at the server", waitOut(20, () -> Double.valueOf(4).equals(agent8().get("PCCustomerStatus"))));
		// the restarted program logs in by itself (online again) and opens the DIRSIR window (1062x720; the standard one is 1074x740)
		assertTrue("the DIRSIR window", waitOut(90, () -> !Double.valueOf(4).equals(agent8().get("PCCustomerStatus"))
				&& windowSizes(restarted).contains("1062x720")));
	}

	private static void click(Control on, Rectangle area) {
		Event e = new Event();
		e.x = area.x + area.width / 2;
		e.y = area.y + area.height / 2;
		e.button = 1;
		on.notifyListeners(SWT.MouseUp, e);
	}

	private static Field declaredField(Object of, String name) throws Exception {
		Class<?> type = of.getClass();
		while (!Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
			type = type.getSuperclass();
		}
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** waitFor while the program shuts down: what its last runnables throw at disposed widgets is let pass */
	private static boolean waitOut(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		do {
			try {
				if (waitFor(1, condition)) {
					return true;
				}
			} catch (SWTException e) {
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** the child started as the site change starts it: "true", the company and the login name */
	private static ProcessHandle launched() {
		return ProcessHandle.current().children().filter(p -> {
			List<String> args = arguments(p);
			return args.contains("true") && args.contains("10001") && args.contains("agent8");
		}).findFirst().orElse(null);
	}

	/** the sizes of a process's visible windows on this display */
	private static String windowSizes(ProcessHandle process) throws Exception {
		Process p = new ProcessBuilder("sh", "-c", "for w in $(xdotool search --onlyvisible --pid " + process.pid()
				+ "); do xdotool getwindowgeometry $w; done").redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	/** a process's arguments from /proc (ProcessHandle.Info gives none for a command line as long as the class path) */
	private static List<String> arguments(ProcessHandle p) {
		try {
			return Arrays.asList(new String(Files.readAllBytes(Paths.get("/proc/" + p.pid() + "/cmdline")), StandardCharsets.UTF_8).split("\0"));
		} catch (IOException e) {
			return List.of();
		}
	}
}
