package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.personset.highsetup.ColorMainSet;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.stubserver.StubServer;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

/**
 * The personal settings: after the login, a local setting saved as the settings pages save it
 * (PersonSetCtrl.saveConfigValues) is read back from the personal file; a profile field saved with
 * PersonSetCtrl.savePersonInfo reaches the stand-in server and comes back with the next login; a
 * colour page's default button brings back the defaults, not the stored values.
 */
public class PersonalSettingsJobTest {

	private static Display display;
	private static Shell shell;

	@BeforeClass
	public static void startServer() throws Exception {
		int http = freePort();
		StubServer.main(new String[] { "--http", "" + http, "--socket", "" + freePort(),
				"--write-ksl", "config/KSL.dll", "http://127.0.0.1:" + http });
		display = Display.getDefault();
		assertTrue(MainCtrl.getInstance().initConfig());
		shell = new Shell(display);
		login();
	}

	@AfterClass
	public static void close() {
		shell.dispose();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** as LoginShell2016.doLogin: validate the form, then the HTTP login */
	private static void login() throws Exception {
		LoginCtrl ctrl = new LoginCtrl(MainCtrl.getInstance());
		LoginUserInfo info = new LoginUserInfo();
		info.setLoginCompId("10001");
		info.setUserName("agent");
		info.setPassWord("agent123");
		assertTrue(ctrl.validateLoginInfo(info));
		assertTrue(ctrl.loginByHttpUrls(shell, info));
	}

	@Test
	public void localSettingIsSavedAndReadBack() throws Exception {
		PersonSetCtrl ctrl = PersonSetCtrl.getInstance();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a_dr_fzall", "30");
		// as PersonDialogue.getValue / PersonNews save their pages
		ctrl.saveConfigValues(shell, map);
		// the personal file is loaded afresh, as PersonSetCtrl.restoreData does
		BaseCustInfoForm me = ctrl.getCustInfoForm();
		MySetupDao.newInstance().initConfigValue(me.getBaseCompId(), me.getBaseCustomerId(), true);
		assertEquals("30", ctrl.getConfigValues(new String[] { "a_dr_fzall" }).get("a_dr_fzall"));
	}

	@Test
	public void colourPageDefaultButtonRestoresTheDefaults() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a_dr_bc_e", "true");
		PersonSetCtrl.getInstance().saveConfigValues(shell, map);
		// the page as SetDialog builds it on its first show
		Composite holder = new Composite(shell, SWT.NONE);
		new ColorMainSet(holder).initData();
		Button enabled = JobTestSupport.find(holder, Button.class);
		assertTrue(enabled.getSelection());
		JobTestSupport.find(holder, KSArrowBtn.class).notifyListeners(SWT.MouseUp, new Event());
		assertFalse(enabled.getSelection());
	}

	@Test
	public void profileIsSavedOnTheServer() throws Exception {
		final Object[] result = new Object[] { null, null };
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tagNickName", "Agent One");
		params.put("signature", "glad to help");
		// as PersonSet2015.saveData
		PersonSetCtrl.getInstance().savePersonInfo(new KsCommCommand() {
			public void doCallback(Object obj) {
				result[0] = Boolean.TRUE;
			}

			public void doException(Throwable t) {
				result[1] = t;
			}
		}, params, new String[] { "nickName", "tagNickName", "signature" });
		long end = System.currentTimeMillis() + 20000;
		while (result[0] == null && result[1] == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		assertNull(result[1]);
		assertEquals(Boolean.TRUE, result[0]);
		assertEquals("glad to help", PersonSetCtrl.getInstance().getCustInfoForm().getSignature());
		// the stand-in kept it: the next login brings it back
		login();
		BaseCustInfoForm me = PersonSetCtrl.getInstance().getCustInfoForm();
		assertEquals("glad to help", me.getSignature());
		assertEquals("Agent One", me.getBaseNickName());
	}
}
