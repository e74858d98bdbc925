package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.window.Window;
import org.junit.Test;

import com.google.gson.Gson;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.view.Newbie;
import cn.jalsavel.cs.view.NewbieOrg;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.stubserver.StubServer;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;

/**
 * The chat: after the HTTP and socket login, a visitor comes in and speaks through the stand-in
 * server, and the agent's reply goes out through MessageCtrl and is acked (4/10).
 */
public class ChatJobTest {

	private static String base;
	private static Display display;

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** the visitor's side: GET /visitor/<action>, the JSON bean */
	@SuppressWarnings("unchecked")
	private static Object visitor(String action, String query) throws Exception {
		try (InputStream in = new URL(base + "/visitor/" + action + "?" + query).openStream()) {
			Map<String, Object> reply = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
			assertEquals(8.0, reply.get("code"));
			return reply.get("bean");
		}
	}

	/** runs the event loop until the condition holds, at most the given seconds */
	private static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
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

	private static TdDialogRecordForm record(LocalDBService db, Long recId, String text) {
		for (TdDialogRecordForm r : db.findTempRecords(recId, "")) {
			if (r.getRecContent() != null && r.getRecContent().contains(text)) {
				return r;
			}
		}
		return null;
	}

	/** a job of one of these names is waiting or running */
	private static boolean running(String... names) {
		for (Job job : Job.getJobManager().find(null)) {
			if (Arrays.asList(names).contains(job.getName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void visitorSpeaksAndTheAgentsReplyIsAcked() throws Exception {
		int http = freePort();
		base = "http://127.0.0.1:" + http;
		StubServer.main(new String[] { "--http", "" + http, "--socket", "" + freePort(),
				"--write-ksl", "config/KSL.dll", base });
		display = Display.getDefault();
		MainCtrl mainCtrl = MainCtrl.getInstance();
		assertTrue(mainCtrl.initConfig());

		// the main window as MainCtrl.startApp makes it, before the login
		MainShell mainShell = new MainShell(display, SWT.NO_TRIM);
		mainShell.setSize(1074, 740);
		mainCtrl.mainShell = mainShell;
		mainCtrl.currentShell = mainShell;

		// a new agent gets the newbie guide (two modal dialogs) after the login: close it, as the agent would
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof Newbie || s.getData() instanceof NewbieOrg) {
						((Window) s.getData()).close();
					}
				}
			}
		});

		// as LoginShell2016.doLogin: the HTTP login, then the socket login
		LoginCtrl loginCtrl = new LoginCtrl(mainCtrl);
		LoginUserInfo info = new LoginUserInfo();
		info.setLoginCompId("10001");
		info.setUserName("agent");
		info.setPassWord("agent123");
		assertTrue(loginCtrl.validateLoginInfo(info));
		assertTrue(loginCtrl.loginByHttpUrls(mainShell, info));
		loginCtrl.sendSocketLogin(1);
		assertTrue("socket login (4/6) handled", waitFor(20, () -> mainCtrl.isAppRunning()));

		LocalMemoryService memory = loginCtrl.localMemoryService;
		LocalDBService db = loginCtrl.localDBService;

		// a visitor comes (2/9) and speaks (2/12)
		Long recId = ((Number) visitor("enter", "name=Guest")).longValue();
		assertTrue("visitor known to the client", waitFor(10, () -> memory.getTdVisitorInfo(recId) != null));
		visitor("say", "recId=" + recId + "&text=" + URLEncoder.encode("hello there", "UTF-8"));
		assertTrue("visitor's text stored", waitFor(10, () -> record(db, recId, "hello there") != null));

		// the agent opens the visitor and replies (1/10), as the send button does
		MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
		messageCtrl.showVisitorDefault(recId, 1);
		assertTrue(messageCtrl.sendMessageToVisitor("thanks for waiting"));

		// the stand-in keeps the reply for the visitor
		assertTrue("reply reached the visitor", waitFor(10, () -> {
			List<Map<String, Object>> records = (List<Map<String, Object>>) ((Map<String, Object>) visitor("read",
					"recId=" + recId)).get("records");
			for (Map<String, Object> r : records) {
				if ("agent".equals(r.get("from")) && String.valueOf(r.get("text")).contains("thanks for waiting")) {
					return true;
				}
			}
			return false;
		}));
		// and the client took the ack (4/10): the local record's status is 11
		assertTrue("reply acked", waitFor(10, () -> {
			TdDialogRecordForm r = record(db, recId, "thanks for waiting");
			return r != null && Integer.valueOf(11).equals(r.getLocalStatus());
		}));
		assertNotNull(memory.getTdVisitorInfo(recId));

		// the dialog taken, two texts of one second and a page from a search engine; the next login, as a new
		// process makes it (no visitor in memory, the exit deleted their records), keeps each record once (its download
		// and its dialog list both bring them), the two texts apart, and the visitor's keyword as its entry (recType 8)
		SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(memory.getTdVisitorInfo(recId).getCurStatus())));
		visitor("say", "recId=" + recId + "&text=first");
		visitor("say", "recId=" + recId + "&text=second");
		visitor("page", "recId=" + recId + "&title=Shoes&engine=baidu&keyword=shoes");
		assertTrue(waitFor(10, () -> record(db, recId, "second") != null && !db.findVisitTrace(recId).isEmpty()));
		db.deleteTempRecords(Collections.singletonList(memory.getTdVisitorInfo(recId)));
		memory.removeVisitor(recId);
		new Thread(() -> SocketCtrl.getInstance().downloadVisitorInfo(new Date())).start();
		assertTrue("entry kept, the login's download and dialog list done", waitFor(20, () -> {
			if (running("downDialogRecord", "synDialogListInfoDown")) {
				return false;
			}
			for (TdDialogRecordForm r : db.findTempRecords(recId, "")) {
				if (Integer.valueOf(8).equals(r.getRecType()) && r.getRecContent().contains("shoes")) {
					return memory.getTdVisitorInfo(recId) != null;
				}
			}
			return false;
		}));
		Map<String, Integer> copies = new HashMap<String, Integer>();
		for (TdDialogRecordForm r : db.findTempRecordsInRange("2000-01-01 00:00:00", "2100-01-01 00:00:00")) {
			if (recId.equals(r.getRecId())) {
				copies.merge(r.getRecContent(), 1, Integer::sum);
			}
		}
		for (String text : new String[] { "hello there", "first", "second", "thanks for waiting" }) {
			assertTrue(text + " shown", record(db, recId, text) != null);
			assertEquals(text + " kept once", Integer.valueOf(1), copies.get(record(db, recId, text).getRecContent()));
		}
		// the backup at a login (LoginCtrl) zips and deletes the data folders of earlier days; today's stay in use (a new
		// thread's own connection opens them)
		mainCtrl.backupUserData(memory.getCurrentCustomer(), System.currentTimeMillis());
		assertTrue("backed up", waitFor(10, () -> !running("backupUserData")));
		TdDialogRecordForm[] kept = { null };
		Thread reader = new Thread(() -> kept[0] = record(db, recId, "second"));
		reader.start();
		reader.join();
		assertNotNull("today's records kept", kept[0]);
	}
}
