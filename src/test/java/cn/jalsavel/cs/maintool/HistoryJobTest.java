package cn.jalsavel.cs.maintool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.main.JobTestSupport;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

/**
 * The history jobs: the history window (paid services AF_RO_REC and AF_VHDDIA, turned on here in the
 * client's login data) downloads the stand-in's visitors and records into the local history database
 * (job 85) and shows them (40); export, delete and annotations act on its rows.
 */
public class HistoryJobTest extends JobTestSupport {

	private static VisitorHistoryRecordCtrl ctrl;
	private static Long recId;

	@BeforeClass
	public static void open() throws Exception {
		startServer();
		login("agent", "agent123");
		features("AF_RO_REC", "AF_VHDDIA");
		recId = ((Number) visitor("enter", "name=Historic")).longValue();
		visitor("say", "recId=" + recId + "&text=" + URLEncoder.encode("where is my order", "UTF-8"));
		visitor("leave", "recId=" + recId);
		ctrl = mainCtrl.getVisitorHistoryRecordCtrl();
	}

	/** a paid service the company bought: on in the client's login data, as the login would bring it */
	static void features(String... names) throws Exception {
		Object dao = field(loginCtrl.localMemoryService, "memoryDao");
		List<String> all = new ArrayList<String>(Arrays.asList((String[]) field(dao, "features")));
		all.addAll(Arrays.asList(names));
		Field f = dao.getClass().getDeclaredField("features");
		f.setAccessible(true);
		f.set(dao, all.toArray(new String[0]));
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static HistoryRecord window() throws Exception {
		return (HistoryRecord) field(ctrl, "historyRecord");
	}

	/** the rows the history window shows */
	static List<OcHdVisitorInfoForm> rows() throws Exception {
		List<OcHdVisitorInfoForm> out = new ArrayList<OcHdVisitorInfoForm>();
		HistoryRecord w = window();
		if (w == null || w.isDisposed()) {
			return out;
		}
		KSTable table = (KSTable) field(w, "table");
		for (int row = 1; row < w.tableModel.doGetRowCount(); row++) {
			KsTableItem item = table.getItem(row);
			if (item != null) {
				out.add((OcHdVisitorInfoForm) item.getData(KS.VALUE));
			}
		}
		return out;
	}

	static OcHdVisitorInfoForm row(Long recId) throws Exception {
		for (OcHdVisitorInfoForm one : rows()) {
			if (recId.equals(one.getRecId())) {
				return one;
			}
		}
		return null;
	}

	@Test
	public void historyWindowDownloadsAndShowsTheDialogs() throws Exception {
		ctrl.showOldVersionHistory();
		assertTrue("the visitor's dialog is shown", waitFor(30, () -> row(recId) != null));
		assertEquals("Historic", row(recId).getVisitorName());
	}
}
