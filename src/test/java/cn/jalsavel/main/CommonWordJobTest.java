package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.stubserver.StubServer;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.frame.contents.KsCommCommand;

/**
 * The common words: after the login, a word added through ShortcutCtrl reaches the stand-in
 * server and comes back with the program's own download (cc_cl_nredown); a deleted one does not.
 */
public class CommonWordJobTest {

	private static Display display;
	private static Shell shell;
	private static ShortcutCtrl ctrl;
	private static String customerId;

	@BeforeClass
	public static void startServer() throws Exception {
		int http = freePort();
		StubServer.main(new String[] { "--http", "" + http, "--socket", "" + freePort(),
				"--write-ksl", "config/KSL.dll", "http://127.0.0.1:" + http });
		display = Display.getDefault();
		assertTrue(MainCtrl.getInstance().initConfig());
		shell = new Shell(display);
		LoginCtrl login = new LoginCtrl(MainCtrl.getInstance());
		LoginUserInfo info = new LoginUserInfo();
		info.setLoginCompId("10001");
		info.setUserName("agent");
		info.setPassWord("agent123");
		assertTrue(login.validateLoginInfo(info));
		assertTrue(login.loginByHttpUrls(shell, info));
		// as SocketCtrl after the login and MainShell / MainCtrl.initControllers
		LocalDBCommonLangImpl.getInstance().initDb();
		KSShortcut shortcut = new KSShortcut(shell, SWT.NONE);
		shortcut.buildLayout();
		ctrl = new ShortcutCtrl(shortcut);
		// MainCtrl.initControllers keeps it in its field before binding; the panels read it there
		Field field = MainCtrl.class.getDeclaredField("shortcutCtrl");
		field.setAccessible(true);
		field.set(MainCtrl.getInstance(), ctrl);
		shortcut.bindShortcut(ctrl);
		customerId = String.valueOf(ctrl.getCurrentCustomer().getBaseCustomerId());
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

	/** runs the UI loop until the program's jobs are done */
	private static void waitJobs() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		do {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
		} while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
		while (display.readAndDispatch()) {
		}
	}

	/** as CommonWordEditor.saveOrUpate: a personal word, saved through the controller */
	private static CcCommonLangForm add(String title) throws Exception {
		CcCommonLangForm form = new CcCommonLangForm();
		form.setBelongType(0);
		form.setLanguageType("zh_CN");
		form.setTitle(title);
		form.setContent(title + " content");
		ctrl.saveCommonWord(null, form);
		waitJobs();
		assertNotNull("the server gave no id", form.getId());
		return form;
	}

	/** the download of the agent's words, as KSCommonWord.loadWords, then the local store read */
	private static int downloaded(String title) throws Exception {
		redown();
		return stored(title);
	}

	private static void redown() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		ctrl.redownCommonWords(customerId, null, new KsCommCommand() {
			public void doCallback(Object obj) {
				done.set(true);
			}

			public void doException(Throwable t) {
			}
		});
		waitJobs();
		assertTrue(done.get());
	}

	private static int stored(String title) {
		Integer compId = ctrl.getCurrentCustomer().getBaseCompId();
		List<CcCommonLangForm> words = LocalDBCommonLangImpl.getInstance().searchLangs(compId,
				Integer.valueOf(customerId), customerId, "zh_CN", title);
		return words.size();
	}

	@Test
	public void anAddedWordComesBackWithTheDownload() throws Exception {
		String title = "Greeting " + System.nanoTime();
		CcCommonLangForm form = add(title);
		// the local copy goes, so only the server's can bring it back
		LocalDBCommonLangImpl.getInstance().deleteLang(form);
		assertEquals(0, stored(title));
		assertEquals(1, downloaded(title));
	}

	@Test
	public void aDeletedWordIsGoneAfterTheDownload() throws Exception {
		String title = "Farewell " + System.nanoTime();
		CcCommonLangForm form = add(title);
		final AtomicBoolean done = new AtomicBoolean();
		ctrl.deleteCommonWord(form, new KsCommCommand() {
			public void doCallback(Object obj) {
				done.set(true);
			}

			public void doException(Throwable t) {
			}
		});
		waitJobs();
		assertTrue(done.get());
		assertEquals(0, downloaded(title));
	}
}
