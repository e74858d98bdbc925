package cn.jalsavel.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.SystemProcess;

/**
 * The launches: the main menu's online help hands its URL to this machine's browser (through the
 * rundll32 stand-in to $BROWSER, which pom.xml points at the tests' recorder), and log out
 * (MainCtrl.restartAuto) ends the program and starts it again with the login window. The restart
 * runs last: it ends the main window; the test's JVM stays, since System.exit is refused here.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchJobTest extends JobTestSupport {

	private static final File BROWSER_LOG = new File("target/browser.log");
	private static ProcessHandle restarted;

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		// the process name, as LoginShell2016.initShell sets it for the restart
		ProcessUtil.setProcessName(SystemProcess.processData(ProcessUtil.getPid()));
	}

	@AfterClass
	public static void end() {
		System.setSecurityManager(null);
		if (restarted != null) {
			restarted.descendants().forEach(ProcessHandle::destroy);
			restarted.destroy();
		}
	}

	@Test
	public void a_helpLinkOpensItsUrlInTheBrowser() throws Exception {
		BROWSER_LOG.delete();
		String url = Httptools.getString("online_help");
		assertFalse(url.isEmpty());
		mainShell.openKSShellMenu(new Rectangle(0, 0, 10, 10));
		java.lang.reflect.Field field = MainShell.class.getDeclaredField("shellMenu");
		field.setAccessible(true);
		Menu menu = (Menu) field.get(mainShell);
		menu.setVisible(false);
		// the first item: online help
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertTrue(waitFor(10, () -> BROWSER_LOG.exists()
				&& Files.readAllLines(BROWSER_LOG.toPath(), StandardCharsets.UTF_8).contains(url)));
	}

	@Test
	public void b_logOutStartsTheProgramAgainWithItsLoginWindow() throws Exception {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("the test's JVM stays");
			}
		});
		mainCtrl.restartAuto();
		assertTrue("the program started again as log out starts it", waitOut(20, () -> (restarted = launched()) != null));
		assertTrue("its login window", waitOut(60, () -> !windows(restarted).isEmpty()));
		assertTrue("the old main window is gone", mainShell.isDisposed());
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

	/** the child started with the program's start class and log out's start mode */
	private static ProcessHandle launched() {
		return ProcessHandle.current().children().filter(p -> {
			List<String> args = arguments(p);
			return args.contains(Launcher.class.getName()) && args.contains("-isAuto");
		}).findFirst().orElse(null);
	}

	/** the visible windows of a process on this display */
	private static List<String> windows(ProcessHandle process) throws Exception {
		Process p = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--pid", "" + process.pid())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		p.waitFor();
		return out.isEmpty() ? List.of() : Arrays.asList(out.split("\n"));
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
