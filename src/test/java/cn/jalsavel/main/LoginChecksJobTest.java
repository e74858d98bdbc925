package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalsavel.constant.PcConstant.KS_NETSET;
import cn.jalsavel.constant.PcConstant.KS_NETSETTYPE;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.setup.servicemanage.ServiceForcePawd;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.login.LoginAuthCode2016;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.main.login.LoginSetDialog;
import cn.jalsavel.main.login.LoginShell2016;
import cn.jalsavel.main.login.LoginToolPanel2016;
import cn.jalsavel.main.login.LoginWeChatDialog;
import cn.jalsavel.resource.Messages;

/**
 * The login's checks and its proxy against the stand-in's accounts that have them: the login window's
 * LoginCtrl runs the login off the display thread, as LoginShell2016.doLogin's job does. The WeChat
 * login, the one that opens the main window, runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginChecksJobTest extends JobTestSupport {

	private static LoginShell2016 loginShell;

	@BeforeClass
	public static void setUp() throws Exception {
		startServer();
		mainShell = new MainShell(display, SWT.NO_TRIM);
		mainCtrl.mainShell = mainShell;
		mainCtrl.currentShell = mainShell;
		loginCtrl = new LoginCtrl(mainCtrl);
		loginShell = new LoginShell2016(mainShell, SWT.NO_TRIM, loginCtrl);
		loginShell.initShell();
	}

	/** the display's end, as the program's: the WeChat page's browser ends with it */
	@AfterClass
	public static void tearDown() {
		// the program's late redraws of what is gone meanwhile may fail on the way; the display ends
		for (int i = 0; i < 10 && !display.isDisposed(); i++) {
			try {
				display.dispose();
			} catch (SWTException e) {
			}
		}
	}

	private static LoginUserInfo user(String loginName, String password) {
		LoginUserInfo info = new LoginUserInfo();
		info.setLoginCompId("10001");
		info.setCompId(10001);
		info.setUserName(loginName);
		info.setPassWord(password);
		return info;
	}

	/** the login job of LoginShell2016.doLogin: its result (Boolean) or what it threw, once it ends */
	private static AtomicReference<Object> loginInBackground(LoginUserInfo info) {
		AtomicReference<Object> result = new AtomicReference<Object>();
		try {
			// the login window's user, as doLogin sets it before its job
			declaredField(loginShell, "curUserInfo").set(loginShell, info);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Thread job = new Thread(() -> {
			try {
				assertTrue(loginCtrl.validateLoginInfo(info));
				result.set(loginCtrl.loginByHttpUrls(loginShell, info));
			} catch (Throwable t) {
				result.set(t);
			}
		});
		job.setDaemon(true);
		job.start();
		return result;
	}

	/** the second login step again, with the hosts the first one set (a retry from the login window) */
	private static Object retry(LoginUserInfo info) throws Exception {
		String password = info.getPassWord();
		Object result;
		try {
			assertTrue(loginCtrl.validateLoginInfo(info));
			result = loginCtrl.loginHttpSecond(loginShell, info, "10001", null);
		} catch (Exception e) {
			return e.getMessage();
		}
		// a login keeps its user in the background (saveLoginInfo), before the next one starts
		waitFor(10, () -> !password.equals(info.getPassWord()));
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Composite in, Class<T> type) {
		for (Control c : in.getChildren()) {
			if (type.isInstance(c) && !c.isDisposed()) {
				return (T) c;
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Field declaredField(Object of, String name) throws Exception {
		Class<?> type = of.getClass();
		while (type.getSuperclass() != null && !Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
			type = type.getSuperclass();
		}
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void a_aWrongCaptchaIsAskedAgain() throws Exception {
		// the login window in sight, as the agent has it
		loginShell.open();
		AtomicReference<Object> result = loginInBackground(user("agent3", "agent123"));
		assertTrue("the captcha panel (1260)", waitFor(20, () -> find(loginShell, LoginAuthCode2016.class) != null));
		LoginAuthCode2016 first = find(loginShell, LoginAuthCode2016.class);
		Label captcha = (Label) declaredField(first, "captchaLabel").get(first);
		assertTrue("the stand-in's captcha image", waitFor(20, () -> captcha.getImage() != null));
		assertTrue("drawn where the agent reads it", shows(captcha) && captcha.getSize().x >= captcha.getImage().getBounds().width);
		find(first, Text.class).setText("1111");
		first.saveOrUpate();
		assertTrue("the captcha panel again (1261)", waitFor(20, () -> find(loginShell, LoginAuthCode2016.class) != null
				&& find(loginShell, LoginAuthCode2016.class) != first));
		assertNotSame(first, find(loginShell, LoginAuthCode2016.class));
		assertEquals("the login waits for a new code", null, result.get());
	}

	@Test
	public void b_aDynamicCodeIsAskedForAndChecked() throws Exception {
		AtomicReference<Object> result = loginInBackground(user("agent4", "agent123"));
		assertTrue(waitFor(20, () -> result.get() != null));
		assertEquals("1263", ((Throwable) result.get()).getMessage());
		String code = (String) visitor("dynamicCode", "loginName=agent4");
		LoginUserInfo info = user("agent4", "agent123");
		info.setDynamic(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		assertEquals("a wrong code", "1263", retry(info));
		info.setDynamic(code);
		assertEquals(Boolean.TRUE, retry(info));
	}

	@Test
	public void c_aForcedPasswordChangeIsKept() throws Exception {
		AtomicReference<ServiceForcePawd> dialog = new AtomicReference<ServiceForcePawd>();
		AtomicReference<Boolean> fieldsShown = new AtomicReference<Boolean>();
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof ServiceForcePawd && dialog.get() == null) {
						try {
							// the input canvas, once painted, has placed the two password fields' hints the agent clicks
							Object d = s.getData();
							Rectangle tip = (Rectangle) declaredField(d, "tipBounds").get(d);
							if (tip == null) {
								continue;
							}
							Rectangle check = (Rectangle) declaredField(d, "checkTipBounds").get(d);
							Rectangle area = ((Composite) declaredField(d, "inputCanvas").get(d)).getClientArea();
							fieldsShown.set(area.contains(tip.x + tip.width - 1, tip.y + tip.height - 1)
									&& area.contains(check.x + check.width - 1, check.y + check.height - 1));
							dialog.set((ServiceForcePawd) d);
							((Text) declaredField(dialog.get(), "passwordText").get(dialog.get())).setText("newpass99");
							((Text) declaredField(dialog.get(), "checkPasswordText").get(dialog.get())).setText("newpass99");
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						dialog.get().saveOrUpate();
					}
				}
				if (dialog.get() == null) {
					display.timerExec(200, this);
				}
			}
		});
		AtomicReference<Object> result = loginInBackground(user("agent5", "agent123"));
		assertTrue(waitFor(30, () -> result.get() != null));
		assertNotNull("the change dialog (1269)", dialog.get());
		assertEquals("its password fields in sight", Boolean.TRUE, fieldsShown.get());
		assertEquals(Boolean.FALSE, result.get());
		assertEquals("the old password", "1201", retry(user("agent5", "agent123")));
		assertEquals(Boolean.TRUE, retry(user("agent5", "newpass99")));
	}

	@Test
	public void d_aUKeyThatIsNotFoundIsRefused() throws Exception {
		AtomicReference<Object> result = loginInBackground(user("agent6", "agent123"));
		assertTrue(waitFor(20, () -> result.get() != null));
		assertEquals("1281", ((Throwable) result.get()).getMessage());
	}

	@Test
	public void e_aWeChatScanFromThePhoneLogsIn() throws Exception {
		AtomicReference<Object> result = loginInBackground(user("agent7", "agent123"));
		AtomicReference<String> url = new AtomicReference<String>();
		// the QR code the dialog shows, which the phone scans
		assertTrue("the WeChat dialog (1290)", waitFor(30, () -> {
			for (Shell s : display.getShells()) {
				if (s instanceof LoginWeChatDialog && !s.isDisposed()) {
					url.set((String) declaredField(s, "qrcodeUrl").get(s));
				}
			}
			return url.get() != null;
		}));
		String code = url.get().substring(url.get().indexOf("code=") + 5);
		assertFalse(result.get() instanceof Throwable);
		visitor("wxscan", "code=" + code + "&unionId=wx-union-agent7");
		assertTrue("the dialog's page hears of the scan", waitFor(60, () -> result.get() != null));
		assertEquals(Boolean.TRUE, result.get());
	}

	@Test
	public void f_aProxyIsSetAndUsed() throws Exception {
		try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			AtomicReference<String> asked = new AtomicReference<String>();
			// a proxy that asks for its user and password before it lets a request through
			String credentials = "Basic " + java.util.Base64.getEncoder().encodeToString("proxyuser:proxypass".getBytes(StandardCharsets.UTF_8));
			Thread server = new Thread(() -> {
				while (!proxy.isClosed()) {
					try {
						Socket one = proxy.accept();
						Thread connection = new Thread(() -> {
							try (Socket kept = one) {
								BufferedReader in = new BufferedReader(new InputStreamReader(kept.getInputStream(), StandardCharsets.UTF_8));
								for (String request = in.readLine(); request != null; request = in.readLine()) {
									boolean allowed = false;
									for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
										allowed |= header.equalsIgnoreCase("Proxy-Authorization: " + credentials);
									}
									if (allowed) {
										asked.set(request);
									}
									kept.getOutputStream().write((allowed ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"p\"\r\n")
											.concat("Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
								}
							} catch (Exception e) {
							}
						});
						connection.setDaemon(true);
						connection.start();
					} catch (Exception e) {
					}
				}
			});
			server.setDaemon(true);
			server.start();
			// the settings the agent enters in the login window's proxy dialog, its test button, and the prompt it shows
			AtomicReference<String> tested = new AtomicReference<String>();
			java.util.concurrent.atomic.AtomicBoolean saved = new java.util.concurrent.atomic.AtomicBoolean();
			display.timerExec(200, new Runnable() {
				public void run() {
					if (saved.get()) {
						return;
					}
					display.timerExec(200, this);
					for (Shell s : display.getShells()) {
						if (s.getData() instanceof KSPromptDialog) {
							try {
								tested.set(String.valueOf(declaredField(s.getData(), "message").get(s.getData())));
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
							((KSPromptDialog) s.getData()).close();
						} else if (s.getData() instanceof LoginSetDialog && tested.get() != null) {
							saved.set(true);
							((LoginSetDialog) s.getData()).saveOrUpate();
							return;
						} else if (s.getData() instanceof LoginSetDialog && ((Text) ProjectGuiUtil.getControlByName(s, KS_NETSET.IP.getName())).getText().isEmpty()) {
							Combo type = (Combo) ProjectGuiUtil.getControlByName(s, KS_NETSET.TYPE.getName());
							type.select(1);
							type.notifyListeners(SWT.Selection, new Event());
							((Text) ProjectGuiUtil.getControlByName(s, KS_NETSET.IP.getName())).setText("127.0.0.1");
							((Text) ProjectGuiUtil.getControlByName(s, KS_NETSET.PORT.getName())).setText("" + proxy.getLocalPort());
							((Text) ProjectGuiUtil.getControlByName(s, KS_NETSET.NAME.getName())).setText("proxyuser");
							((Text) ProjectGuiUtil.getControlByName(s, KS_NETSET.PWD.getName())).setText("proxypass");
							ProjectGuiUtil.getControlByName(s, "testBtn").notifyListeners(SWT.MouseUp, new Event());
						}
					}
				}
			});
			// the login window's settings button: its menu's first item, the proxy settings
			LoginToolPanel2016 tools = (LoginToolPanel2016) declaredField(loginShell, "toolPanel").get(loginShell);
			tools.showMenuAt(new Rectangle(0, 0, 10, 10));
			Menu menu = (Menu) declaredField(tools, "contextMenu").get(tools);
			menu.setVisible(false);
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			assertEquals(KS_NETSETTYPE.HTTP.name(), MySetupDao.newInstance().getBaseConfigValue(KS_NETSET.TYPE.getName()));
			assertEquals(Messages.proxy_success, tested.get());
			// the dialog's test of the proxy
			assertTrue(Httptools.testPorxyServer());
			assertTrue(asked.get(), asked.get().contains("/manage/getLoginUrl.do"));
		} finally {
			// the tests' home goes on without a proxy
			MySetupDao.newInstance().saveBaseConfigValue(KS_NETSET.TYPE.getName(), "");
			mainCtrl.applyProxySettings();
		}
	}
}
