package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.stubserver.StubServer;

/**
 * The login: LoginCtrl against the stand-in server, started on free loopback ports, with the
 * login address list written as the program reads it.
 */
public class LoginJobTest {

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

	private static LoginUserInfo user(String password) {
		LoginUserInfo info = new LoginUserInfo();
		info.setLoginCompId("10001");
		info.setUserName("agent");
		info.setPassWord(password);
		return info;
	}

	/** as LoginShell2016.doLogin: validate the form, then the HTTP login */
	private static boolean login(String password) throws Exception {
		LoginCtrl ctrl = new LoginCtrl(MainCtrl.getInstance());
		LoginUserInfo info = user(password);
		assertTrue(ctrl.validateLoginInfo(info));
		return ctrl.loginByHttpUrls(shell, info);
	}

	@Test
	public void logsInWithTheRightPassword() throws Exception {
		assertTrue(login("agent123"));
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		try {
			assertFalse(login("wrong"));
		} catch (ServerException e) {
			// the code is the message, as ErrorUtil reads it back for the login error tip
			assertEquals("1201", e.getMessage());
			return;
		}
		fail("a wrong password was accepted");
	}
}
