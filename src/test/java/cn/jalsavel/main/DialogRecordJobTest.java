package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.stubserver.StubServer;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;

/**
 * The local dialog-record store behind the chat and the history: after login the personal DBs
 * exist, an arriving visitor message is saved by SocketCtrl.receiveVisitorMessage, and read back as the record
 * panel reads it (LocalDBService.findTempRecords).
 */
public class DialogRecordJobTest {

	private static Display display;
	private static Shell shell;

	@BeforeClass
	public static void login() throws Exception {
		int http = freePort();
		StubServer.main(new String[] { "--http", "" + http, "--socket", "" + freePort(),
				"--write-ksl", "config/KSL.dll", "http://127.0.0.1:" + http });
		display = Display.getDefault();
		assertTrue(MainCtrl.getInstance().initConfig());
		shell = new Shell(display);
		LoginCtrl ctrl = new LoginCtrl(MainCtrl.getInstance());
		LoginUserInfo info = new LoginUserInfo();
		info.setLoginCompId("10001");
		info.setUserName("agent");
		info.setPassWord("agent123");
		assertTrue(ctrl.validateLoginInfo(info));
		assertTrue(ctrl.loginByHttpUrls(shell, info));
		// the local databases are set up after the login (the person database, the stale journals
		// removed) before any visitor message can come, which needs the socket login
		for (Job job : Job.getJobManager().find(null)) {
			if ("delImg".equals(job.getName()) || "\u521d\u59cb\u5316\u5728\u7ebf\u5ba2\u6237\u6570\u636e\u5e93".equals(job.getName())) {
				job.join();
			}
		}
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

	/** a visitor message as the socket delivers it: the sender id is the visitor's recId */
	private static void arrive(long recId, String msgId, String content, long time) throws Exception {
		MessageBean msg = new MessageBean();
		msg.setSenderId(recId);
		msg.setSenderName("visitor" + recId);
		msg.setMsgId(msgId);
		msg.setMsgType(1);
		msg.setMsgContent(content);
		msg.setSendTime(new Date(time));
		SocketCtrl.getInstance().receiveVisitorMessage(msg);
		// the message is saved in a background job
		for (Job job : Job.getJobManager().find(null)) {
			if ("recMessageVisitorToColleague".equals(job.getName())) {
				job.join();
			}
		}
	}

	/** the records of a recId once the background saves have written at least n of them (bounded wait) */
	private static List<TdDialogRecordForm> records(long recId, int n) throws Exception {
		List<TdDialogRecordForm> records = null;
		for (int i = 0; i < 100; i++) {
			records = LocalSourceCtrl.getInstance().getDbService().findTempRecords(recId, "Guest");
			if (records != null && records.size() >= n) {
				break;
			}
			Thread.sleep(100);
		}
		return records;
	}

	@Test
	public void savedRecordsComeBackInTimeOrder() throws Exception {
		long now = System.currentTimeMillis();
		long recId = now;
		arrive(recId, recId + "1", "second", now);
		arrive(recId, recId + "0", "first", now - 60000);
		List<TdDialogRecordForm> records = records(recId, 2);
		assertEquals(2, records.size());
		assertEquals("first", records.get(0).getRecContent());
		assertEquals("second", records.get(1).getRecContent());
		assertEquals(Long.valueOf(recId), records.get(0).getRecId());
		// visitor messages (recType 1) show under the name the panel passes
		assertEquals("Guest", records.get(0).getSender());
	}

	@Test
	public void recordsOfAnotherVisitorAreNotReturned() throws Exception {
		long recId = System.currentTimeMillis() + 1000;
		arrive(recId, recId + "0", "mine", System.currentTimeMillis());
		arrive(recId + 1, recId + "1", "other", System.currentTimeMillis());
		records(recId + 1, 1);
		List<TdDialogRecordForm> records = records(recId, 1);
		assertEquals(1, records.size());
		assertEquals("mine", records.get(0).getRecContent());
	}
}
