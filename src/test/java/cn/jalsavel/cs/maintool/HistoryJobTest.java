package cn.jalsavel.cs.maintool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorLeaveWordCtrl;
import cn.jalsavel.cs.maintool.leaveword.ProcessingMessage;
import cn.jalsavel.cs.maintool.history.HistoryDType;
import cn.jalsavel.cs.maintool.history.HistoryGrade;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.widgets.KSHintDialog;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.main.JobTestSupport;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

/**
 * The history jobs: the history window (paid services AF_RO_REC and AF_VHDDIA, turned on here in the
 * client's login data) downloads the stand-in's visitors and records into the local history database
 * (job 85) and shows them (40); export, delete and annotations act on its rows.
 */
public class HistoryJobTest extends JobTestSupport {

	private static VisitorHistoryRecordCtrl ctrl;

	@BeforeClass
	public static void open() throws Exception {
		startServer();
		login("agent", "agent123");
		features("AF_RO_REC", "AF_VHDDIA");
		ctrl = mainCtrl.getVisitorHistoryRecordCtrl();
		// the prompts after a delete or a save: closed, as the agent would
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof KSHintDialog) {
						((KSHintDialog) s.getData()).close();
					}
				}
			}
		});
	}

	/** a visitor's dialog at the stand-in: enters, asks, leaves */
	static Long dialog(String name) throws Exception {
		Long recId = ((Number) visitor("enter", "name=" + name)).longValue();
		visitor("say", "recId=" + recId + "&text=" + URLEncoder.encode("where is my order", "UTF-8"));
		visitor("leave", "recId=" + recId);
		return recId;
	}

	/** the history window open (the old version the chooser offers) and the dialog downloaded and shown */
	static OcHdVisitorInfoForm shown(Long recId) throws Exception {
		if (window() == null || window().isClosed()) {
			ctrl.showOldVersionHistory();
		} else {
			window().queryRecords();
		}
		assertTrue("the visitor's dialog is shown", waitFor(30, () -> row(recId) != null));
		return row(recId);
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

	/** the agent selects the dialog's row */
	static void select(Long recId) throws Exception {
		KSTable table = (KSTable) field(window(), "table");
		for (int row = 1; row < window().tableModel.doGetRowCount(); row++) {
			if (table.getItem(row) != null && recId.equals(((OcHdVisitorInfoForm) table.getItem(row).getData(KS.VALUE)).getRecId())) {
				table.setSelection(1, row, false);
			}
		}
	}

	/** clicks a tool of the history window; act answers the dialog it opens */
	static void click(String tool, Class<?> dialog, Consumer<Object> act) throws Exception {
		display.timerExec(300, () -> {
			for (Shell s : display.getShells()) {
				if (dialog.isInstance(s.getData())) {
					act.accept(s.getData());
				}
			}
		});
		window().handleToolClick((Composite) field(window(), tool));
	}

	@Test
	public void historyWindowDownloadsAndShowsTheDialogs() throws Exception {
		assertEquals("Historic", shown(dialog("Historic")).getVisitorName());
	}

	@Test
	public void shownDialogsAreExported() throws Exception {
		shown(dialog("Exported"));
		File dir = Files.createTempDirectory("history").toFile();
		File csv = new File(dir, "h.csv");
		File html = new File(dir, "h.html");
		// what the export menu's items do with the file the agent chose
		ctrl.exportCsv(csv.getPath(), "", "");
		ctrl.exportHtml(html.getPath(), "", "");
		assertTrue("CSV written", waitFor(20, () -> csv.exists() && Files.readString(csv.toPath()).contains("Exported")));
		assertTrue("HTML written", waitFor(20, () -> html.exists() && Files.readString(html.toPath()).contains("Exported")));
	}

	@Test
	public void dialogIsGradedAndTyped() throws Exception {
		Long recId = dialog("Graded");
		shown(recId);
		select(recId);
		click("gradeBar", HistoryGrade.class, g -> {
			try {
				((Combo) field(g, "gradeCombo")).setText("4");
				((Text) field(g, "remarksText")).setText("polite");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			((HistoryGrade) g).saveOrUpate();
		});
		assertTrue("the grade is shown", waitFor(20, () -> row(recId) != null && Integer.valueOf(4).equals(row(recId).getTalkGrade())));
		assertEquals("polite", row(recId).getTalkGradeRemarks());
		select(recId);
		click("dTypeBar", HistoryDType.class, d -> {
			try {
				((Combo) field(d, "combo")).select(1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			((HistoryDType) d).saveOrUpate();
		});
		assertEquals("dt_d_g", row(recId).getDialogType());
	}

	@Test
	public void colleagueHistoryShowsTheFirstPage() throws Exception {
		// 25 notes of agent2, kept as ClientHandler keeps a colleague's 1/11
		for (int i = 1; i <= 25; i++) {
			MessageBean mb = new MessageBean();
			mb.setSenderId(2);
			mb.setSenderName("agent2");
			mb.setReceiverIds(1);
			mb.setSendTime(new Date(System.currentTimeMillis() - (30 - i) * 1000L));
			mb.setMsgContent("note " + i);
			SocketCtrl.getInstance().saveColleagueRecord(mb);
		}
		// the colleague list's menu item
		mainCtrl.openColleagueHistory(2);
		Object shell = field(mainCtrl, "colleagueHistoryRecordShell");
		Object paging = field(shell, "pagingPanel");
		// the agent clicks agent2 in the colleague tree
		Tree tree = (Tree) field(shell, "tree");
		assertTrue(waitFor(10, () -> find(tree.getItems(), 2) != null));
		tree.setSelection(find(tree.getItems(), 2));
		tree.notifyListeners(SWT.Selection, new Event());
		assertTrue("the first page, 20 notes a page", waitFor(20, () -> Integer.valueOf(1).equals(field(paging, "currentPage"))
				&& ((CreatePagingPanel) paging).getPageSize() == 20));
	}

	/** the leave words the leave-word window shows */
	static OcLeavewordForm leaveRow(VisitorLeaveWordRecord w, Long leaveId) throws Exception {
		KSTable table = (KSTable) field(w, "table");
		for (int row = 1; row < w.tableModel.doGetRowCount(); row++) {
			KsTableItem item = table.getItem(row);
			if (item != null && leaveId.equals(((OcLeavewordForm) item.getData(KS.VALUE)).getLeaveId())) {
				return (OcLeavewordForm) item.getData(KS.VALUE);
			}
		}
		return null;
	}

	@Test
	public void leftWordIsShownAndDealtWith() throws Exception {
		// a visitor leaves a word on the site's form
		Long leaveId = ((Number) visitor("leaveword", "username=Lee&email=lee%40example.com&leaveContent="
				+ URLEncoder.encode("call me back", "UTF-8"))).longValue();
		// the toolbar's leave-word button
		VisitorLeaveWordCtrl words = mainCtrl.getVisitorLeaveWordCtrl();
		words.openWindow();
		VisitorLeaveWordRecord w = words.getRecordWindow();
		assertTrue("the word is shown", waitFor(20, () -> leaveRow(w, leaveId) != null));
		assertEquals("call me back", leaveRow(w, leaveId).getLeaveContent());
		// the agent writes how it was handled
		display.timerExec(300, () -> {
			for (Shell s : display.getShells()) {
				if (s.getData() instanceof ProcessingMessage) {
					try {
						((Text) field(s.getData(), "contentText")).setText("called back");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					((ProcessingMessage) s.getData()).saveOrUpate();
				}
			}
		});
		words.openProcessing(leaveId);
		assertTrue("shown as dealt with", waitFor(20, () -> leaveRow(w, leaveId) != null
				&& Integer.valueOf(1).equals(leaveRow(w, leaveId).getStatus())));
		assertEquals("called back", leaveRow(w, leaveId).getReplyContent());
	}

	static TreeItem find(TreeItem[] items, Integer userId) {
		for (TreeItem item : items) {
			TreeItem found = userId.equals(item.getData("value")) && item.getItemCount() == 0 ? item : find(item.getItems(), userId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void deletedDialogIsGoneAndStaysGone() throws Exception {
		Long recId = dialog("Deleted");
		shown(recId);
		Long other = dialog("Kept");
		HistoryRecord w = window();
		// what deleteSelected does once the agent confirmed
		ctrl.deleteHistoryInfos(w.getShell(), w.getSiteIds().get(0), Arrays.asList((Object) recId),
				"", w.getAdvQueryForm());
		assertTrue("the row is gone", waitFor(20, () -> row(recId) == null && !w.getAdvQueryForm().getBeginTime().isEmpty()));
		// the next download brings the new dialog but not the deleted one
		shown(other);
		assertNull(row(recId));
	}
}
