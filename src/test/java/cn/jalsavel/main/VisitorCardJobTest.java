package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.stubserver.StubServer;

/**
 * The visitor card: after login the card screen's save (SaveCardBaseCtrl.saveVisitorCard, as
 * KSVisitorCard.saveCard calls it) sends the card to the stand-in server and keeps it in the
 * company card DB (OC_VISITORCARD), where the history and visitor lists read it back.
 */
public class VisitorCardJobTest {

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

	@Test
	public void savedCardIsKeptInTheCompanyCardDb() throws Exception {
		String visitorId = "v" + System.currentTimeMillis();
		// the values KSVisitorCard.saveCard collects from the card form
		Map<String, Object> formData = new HashMap<String, Object>();
		formData.put("visitorId", visitorId);
		formData.put("crmid", null);
		formData.put("linkman", "Mr Zhang");
		formData.put("remark", "wants a quote");
		formData.put("cusType", Integer.valueOf(3));
		formData.put("recId", Long.valueOf(1L));
		new SaveCardBaseCtrl().saveVisitorCard(null, null, formData, Long.valueOf(1L), new KsCommCommandImpl(shell) {
			@Override
			public void onSuccess(Object result) {
			}
		});
		for (Job job : Job.getJobManager().find(null)) {
			if ("saveOrUpdateVisitorCardInfo".equals(job.getName())) {
				job.join();
			}
		}
		Connection conn = CompanyDBSource.getCompanyConnection();
		try (PreparedStatement ps = conn.prepareStatement(
				"select visitorName, remark, cusType from OC_VISITORCARD where visitorId=?")) {
			ps.setString(1, visitorId);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue("card not stored", rs.next());
				assertEquals("Mr Zhang", rs.getString(1));
				assertEquals("wants a quote", rs.getString(2));
				assertEquals(3, rs.getInt(3));
			}
		}
	}
}
