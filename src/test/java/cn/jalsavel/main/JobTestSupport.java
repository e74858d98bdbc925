package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.google.gson.Gson;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.view.Newbie;
import cn.jalsavel.cs.view.NewbieOrg;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.stubserver.StubServer;

/**
 * What the tests share: the stand-in server on free loopback ports, the program's main window
 * and login as MainCtrl.startApp and LoginShell2016.doLogin join them, the event loop, and the
 * visitor's side of the stand-in. Each test class runs in a JVM of its own (pom.xml).
 */
public abstract class JobTestSupport {

	protected static String base;
	protected static Display display;
	protected static MainCtrl mainCtrl;
	protected static MainShell mainShell;
	protected static LoginCtrl loginCtrl;
	/** the guides a test opens itself, added before it opens them: the login's closing of the guides passes them by */
	protected static final Set<Window> keptOpen = new HashSet<Window>();

	protected static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** the stand-in server, with the login address list written as the program reads it; extra: more options */
	protected static void startServer(String... extra) throws Exception {
		int http = freePort();
		base = "http://127.0.0.1:" + http;
		String[] args = { "--http", "" + http, "--socket", "" + freePort(), "--write-ksl", "config/KSL.dll", base };
		String[] all = new String[args.length + extra.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(extra, 0, all, args.length, extra.length);
		StubServer.main(all);
		display = Display.getDefault();
		mainCtrl = MainCtrl.getInstance();
		assertTrue(mainCtrl.initConfig());
	}

	/** the main window as MainCtrl.startApp makes it, then the HTTP and the socket login of the account */
	protected static void login(String loginName, String password) throws Exception {
		mainShell = new MainShell(display, SWT.NO_TRIM);
		mainShell.setSize(1074, 740);
		mainCtrl.mainShell = mainShell;
		login(mainShell, loginName, password);
	}

	/** the login into the given main window (MainShell, or DirsirMainShell when mainver is DIRSIR) */
	protected static void login(KSVerShell shell, String loginName, String password) throws Exception {
		mainCtrl.currentShell = shell;
		// a new agent gets the newbie guide (two modal dialogs) after the login: close it, as the agent would
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					if ((s.getData() instanceof Newbie || s.getData() instanceof NewbieOrg) && !keptOpen.contains(s.getData())) {
						((Window) s.getData()).close();
					}
				}
			}
		});
		loginCtrl = new LoginCtrl(mainCtrl);
		LoginUserInfo info = new LoginUserInfo();
		info.setLoginCompId("10001");
		info.setUserName(loginName);
		info.setPassWord(password);
		assertTrue(loginCtrl.validateLoginInfo(info));
		assertTrue(loginCtrl.loginByHttpUrls(shell, info));
		loginCtrl.sendSocketLogin(1);
		assertTrue("socket login (4/6) handled", waitFor(20, () -> mainCtrl.isAppRunning()));
	}

	/**
	 * Turns paid services (IncrementServices names) on for this login, in test code only: the stand-in
	 * answers none, as the company bought none.
	 */
	protected static void turnOnFeatures(String... names) throws Exception {
		Object memory = loginCtrl.localMemoryService;
		Field daoField = memory.getClass().getDeclaredField("memoryDao");
		daoField.setAccessible(true);
		Object dao = daoField.get(memory);
		Field features = dao.getClass().getDeclaredField("features");
		features.setAccessible(true);
		List<String> all = new ArrayList<String>(Arrays.asList((String[]) features.get(dao)));
		all.addAll(Arrays.asList(names));
		features.set(dao, all.toArray(new String[0]));
	}

	/** the prompts the program shows (modal: "saved", ...) closed as the agent would, from now on */
	protected static void closePrompts() {
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof KSPromptDialog) {
						((KSPromptDialog) s.getData()).close();
					}
				}
			}
		});
	}

	/** the open control of that class in any shell */
	protected static <T> T find(Class<T> type) {
		for (Shell shell : display.getShells()) {
			T found = find(shell, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the value of a field of the object, declared by its class or a superclass */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** the widget under the composite that a panel reads and writes under the name (KS.NAME) */
	protected static Control named(Composite parent, String name) {
		for (Control child : parent.getChildren()) {
			Control found = name.equals(child.getData(KS.NAME)) ? child : child instanceof Composite ? named((Composite) child, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** the control, not empty, lies inside its window's client area, where the agent sees and clicks it */
	protected static boolean shows(Control control) {
		Shell shell = control.getShell();
		Rectangle r = display.map(control.getParent(), shell, control.getBounds());
		return r.width > 0 && r.height > 0 && shell.getClientArea().contains(r.x, r.y)
				&& shell.getClientArea().contains(r.x + r.width - 1, r.y + r.height - 1);
	}

	/** runs the event loop until the program's jobs are done, and a second more for what they posted */
	protected static void settle() throws Exception {
		waitFor(20, () -> Job.getJobManager().isIdle());
		waitFor(1, () -> false);
	}

	/** runs the event loop until the condition holds, at most the given seconds */
	protected static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			while (display.readAndDispatch()) {
			}
			Thread.sleep(50);
		}
		return Boolean.TRUE.equals(condition.call());
	}

	/** waits until no job of the client of that name runs, at most the given seconds, then lets the windows take what it queued */
	protected static void jobDone(String name, int seconds) throws Exception {
		assertTrue(name, waitFor(seconds, () -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> name.equals(j.getName()))));
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * The click, and the save dialog it opens (GTK's, in its own loop) answered as the agent answers it:
	 * the file's path typed into its name field and Return, by the X server (xdotool), again while it stays
	 * open (a key the field's completion took leaves a folder GTK can't show, whose message Return closes).
	 */
	protected static void saveAs(File file, Runnable click) {
		boolean[] closed = { false };
		display.timerExec(1000, new Runnable() {
			public void run() {
				try {
					if (!closed[0]) {
						new ProcessBuilder("xdotool", "key", "ctrl+a", "type", "--delay", "50", file.getPath()).inheritIO().start().waitFor();
						new ProcessBuilder("xdotool", "key", "Return").inheritIO().start().waitFor();
						display.timerExec(3000, this);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		click.run();
		closed[0] = true;
	}

	/** the cells of the first sheet of the Excel file, a row a line, once the file is a whole workbook; else null */
	protected static String sheet(File file) {
		StringBuilder s = new StringBuilder();
		try (InputStream in = new FileInputStream(file)) {
			for (Row row : new HSSFWorkbook(in).getSheetAt(0)) {
				for (Cell cell : row) {
					s.append(cell).append('|');
				}
				s.append('\n');
			}
		} catch (Exception e) {
			return null;
		}
		return s.toString();
	}

	/** a GET of the stand-in (path and query), its body as text */
	protected static String get(String pathAndQuery) throws Exception {
		try (InputStream in = new URL(base + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** the visitor's side: GET /visitor/&lt;action&gt;?query, the bean of its success */
	@SuppressWarnings("unchecked")
	protected static Object visitor(String action, String query) throws Exception {
		Map<String, Object> reply = new Gson().fromJson(get("/visitor/" + action + "?" + query), Map.class);
		assertEquals(8.0, reply.get("code"));
		return reply.get("bean");
	}
}
