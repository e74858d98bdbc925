package cn.jalsavel.cs.maintool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.controller.EmailCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorLeaveWordCtrl;
import cn.jalsavel.cs.maintool.leaveword.ProcessingMessage;
import cn.jalsavel.cs.maintool.leaveword.SendmailReplyto;
import cn.jalsavel.cs.maintool.visCard.VisitorTagPanel;
import cn.jalsavel.cs.maintool.history.DialogueClassify;
import cn.jalsavel.cs.maintool.history.HistoryDType;
import cn.jalsavel.cs.maintool.history.HistoryGrade;
import cn.jalsavel.cs.maintool.history.KSShiftDelete;
import cn.jalsavel.cs.maintool.history.ModifycurEnterTime;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.widgets.KSHintDialog;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.main.JobTestSupport;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

/**
 * The history: the history window (paid services AF_RO_REC and AF_VHDDIA, turned on here in the
 * client's login data) downloads the stand-in's visitors and records into the local history database
 * and shows them; export, delete and annotations act on its rows.
 */
public class HistoryJobTest extends JobTestSupport {

	private static VisitorHistoryRecordCtrl ctrl;

	@BeforeClass
	public static void open() throws Exception {
		System.setProperty("stub.smtp", "" + freePort());
		startServer();
		login("agent", "agent123");
		turnOnFeatures("AF_RO_REC", "AF_VHDDIA", "AF_MODIFY_DIALOGUETIME");
		ctrl = mainCtrl.getVisitorHistoryRecordCtrl();
		// the prompts after a delete or a save: closed, as the agent would
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					// a prompt closed closes its owner too (a processing window): passed by once disposed
					if (!s.isDisposed() && s.getData() instanceof KSHintDialog) {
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

	static HistoryRecord window() throws Exception {
		return field(ctrl, "historyRecord");
	}

	/** the rows the history window shows */
	static List<OcHdVisitorInfoForm> rows() throws Exception {
		List<OcHdVisitorInfoForm> out = new ArrayList<OcHdVisitorInfoForm>();
		HistoryRecord w = window();
		if (w == null || w.isDisposed()) {
			return out;
		}
		KSTable table = field(w, "table");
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
		KSTable table = field(window(), "table");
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
		// a card the agent saved for a visitor comes with the next download
		Long recId = dialog("Carded");
		Map<String, Object> card = new HashMap<String, Object>();
		card.put("visitorId", "v" + recId);
		card.put("crmid", null);
		card.put("linkman", "Ms Card");
		card.put("recId", recId);
		new SaveCardBaseCtrl().saveVisitorCard(null, null, card, recId, new KsCommCommandImpl(mainShell) {
			@Override
			public void onSuccess(Object result) {
			}
		});
		shown(recId);
		assertTrue("the card's name shown", waitFor(20, () -> {
			window().queryRecords();
			waitFor(1, () -> false);
			return "Ms Card".equals(row(recId).getVisitorName());
		}));
	}

	@Test
	public void webVersionOpensInTheBrowser() throws Exception {
		File log = new File("target/browser.log");
		log.delete();
		// the version the agent chose in the chooser: the web one
		MySetupDao.newInstance().updateConfigValue("a_history_v", "1");
		try {
			ctrl.openHistory();
		} finally {
			MySetupDao.newInstance().updateConfigValue("a_history_v", "");
		}
		assertTrue("the history page handed to the browser", waitFor(10, () -> log.exists()
				&& Files.readString(log.toPath()).contains("tag=history-record")));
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
		// the dialog's time, a minute earlier
		Date earlier = new Date(row(recId).getCurEnterTime().getTime() / 1000 * 1000 - 60000);
		select(recId);
		click("dialogTimeBar", ModifycurEnterTime.class, d -> {
			try {
				((CDateTime) field(d, "timePicker")).setSelection(earlier);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			((ModifycurEnterTime) d).saveOrUpate();
		});
		assertTrue("the new time is shown", waitFor(20, () -> row(recId) != null && earlier.equals(row(recId).getCurEnterTime())));
	}

	// a grade above 100 pasted into the grade box is refused: the grade before it is saved
	@Test
	public void gradeAboveHundredIsRefused() throws Exception {
		Long recId = dialog("Overrated");
		shown(recId);
		select(recId);
		click("gradeBar", HistoryGrade.class, g -> {
			try {
				((Combo) field(g, "gradeCombo")).setText("40");
				((Combo) field(g, "gradeCombo")).setText("150");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			((HistoryGrade) g).saveOrUpate();
		});
		assertTrue("a grade is shown", waitFor(20, () -> row(recId) != null && row(recId).getTalkGrade() != null));
		assertEquals(Integer.valueOf(40), row(recId).getTalkGrade());
	}

	// from the history: the tag window of the selected dialog saves its tag, kept for the dialog; its summary comes back
	@Test
	public void dialogIsClassified() throws Exception {
		Long recId = dialog("Classified");
		shown(recId);
		select(recId);
		tagWindow(d -> {
			if (field(d, "classificationCfgs") == null) {
				return false;
			}
			// the company's classifications loaded: the agent picks "Quote" (under "Sales") and writes a summary
			find(d.getFrameShell(), VisitorTagPanel.class).getSelectedTypeIds().add(2L);
			((Text) field(d, "remarkText")).setText("asked for a quote");
			return d.saveOrUpate();
		});
		assertTrue("the tag is shown", waitFor(20, () -> row(recId) != null && "{\"2\":\"2\"}".equals(row(recId).getClassifyTag())));
		String[] summary = new String[1];
		select(recId);
		tagWindow(d -> {
			summary[0] = ((Text) field(d, "remarkText")).getText();
			return summary[0].length() > 0 && d.close();
		});
		assertEquals("asked for a quote", summary[0]);
	}

	interface TagAction {
		boolean act(DialogueClassify window) throws Exception;
	}

	/** the history's tag tool; the agent acts on its window (again, until the action says it is done) */
	static void tagWindow(TagAction action) throws Exception {
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					try {
						if (s.getData() instanceof DialogueClassify && s.isVisible() && action.act((DialogueClassify) s.getData())) {
							return;
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				display.timerExec(300, this);
			}
		});
		window().handleToolClick((Composite) field(window(), "classifyBar"));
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
		Tree tree = field(shell, "tree");
		assertTrue(waitFor(10, () -> find(tree.getItems(), 2) != null));
		tree.setSelection(find(tree.getItems(), 2));
		tree.notifyListeners(SWT.Selection, new Event());
		assertTrue("the first page, 20 notes a page", waitFor(20, () -> Integer.valueOf(1).equals(field(paging, "currentPage"))
				&& ((CreatePagingPanel) paging).getPageSize() == 20));
		((Shell) shell).close();
	}

	/** the leave words the leave-word window shows */
	static OcLeavewordForm leaveRow(VisitorLeaveWordRecord w, Long leaveId) throws Exception {
		KSTable table = field(w, "table");
		for (int row = 1; row < w.tableModel.doGetRowCount(); row++) {
			KsTableItem item = table.getItem(row);
			if (item != null && leaveId.equals(((OcLeavewordForm) item.getData(KS.VALUE)).getLeaveId())) {
				return (OcLeavewordForm) item.getData(KS.VALUE);
			}
		}
		return null;
	}

	/** the leave-word window (the toolbar's button), its list queried again when it was open */
	static VisitorLeaveWordRecord leaveWords() {
		VisitorLeaveWordCtrl words = mainCtrl.getVisitorLeaveWordCtrl();
		boolean open = words.getRecordWindow() != null && !words.getRecordWindow().isDisposed();
		words.openWindow();
		if (open) {
			words.refreshLeaveWords();
		}
		return words.getRecordWindow();
	}

	static void selectLeave(VisitorLeaveWordRecord w, Long leaveId) throws Exception {
		KSTable table = field(w, "table");
		for (int row = 1; row < w.tableModel.doGetRowCount(); row++) {
			if (table.getItem(row) != null && leaveId.equals(((OcLeavewordForm) table.getItem(row).getData(KS.VALUE)).getLeaveId())) {
				table.setSelection(1, row, false);
			}
		}
	}

	@Test
	public void leftWordIsShownAndDealtWith() throws Exception {
		// a visitor leaves a word on the site's form
		Long leaveId = ((Number) visitor("leaveword", "username=Lee&email=lee%40example.com&leaveContent="
				+ URLEncoder.encode("call me back", "UTF-8"))).longValue();
		// the toolbar's leave-word button
		VisitorLeaveWordRecord w = leaveWords();
		assertTrue("the word is shown", waitFor(20, () -> leaveRow(w, leaveId) != null));
		assertEquals("call me back", leaveRow(w, leaveId).getLeaveContent());
		process(leaveId, "called back");
		assertTrue("shown as dealt with", waitFor(20, () -> leaveRow(w, leaveId) != null
				&& Integer.valueOf(1).equals(leaveRow(w, leaveId).getStatus())));
		assertEquals("called back", leaveRow(w, leaveId).getReplyContent());
		// the reply tab shows the word's reply
		selectLeave(w, leaveId);
		CLabel replyTab = field(w, "replyTab");
		assertTrue("the reply tab is there", replyTab != null);
		w.selectTab(replyTab);
		assertTrue("the reply is shown", waitFor(20, () -> String.valueOf(((Browser) field(field(w, "replyView"), "browser"))
				.evaluate("return document.body.innerHTML;")).contains("called back")));
	}

	/** the agent writes how the word was handled in its processing window, and saves */
	static void process(Long leaveId, String text) throws Exception {
		display.timerExec(300, () -> {
			for (Shell s : display.getShells()) {
				if (s.getData() instanceof ProcessingMessage) {
					try {
						((Text) field(s.getData(), "contentText")).setText(text);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					((ProcessingMessage) s.getData()).saveOrUpate();
				}
			}
		});
		mainCtrl.getVisitorLeaveWordCtrl().openProcessing(leaveId);
	}

	// a month's history database that can't be built from the template is made once, not again and again
	@Test
	public void historyDatabaseWithoutItsTemplateIsMadeOnce() throws Exception {
		String installDir = System.getProperty("user.dir");
		System.setProperty("user.dir", Files.createTempDirectory("noTemplate").toString());
		try {
			String path = cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl.getInstance().getHisDbPath("2001-01");
			assertTrue(new File(path).exists());
		} finally {
			System.setProperty("user.dir", installDir);
		}
	}

	@Test
	public void leftWordsAreExportedToAWorkbook() throws Exception {
		Long leaveId = ((Number) visitor("leaveword", "username=Kim&email=kim%40example.com&leaveContent=send+a+catalogue")).longValue();
		VisitorLeaveWordRecord w = leaveWords();
		// dealt with: the export's processing-agent column names the agent
		assertTrue(waitFor(20, () -> leaveRow(w, leaveId) != null));
		process(leaveId, "catalogue sent");
		assertTrue(waitFor(20, () -> Integer.valueOf(1).equals(leaveRow(w, leaveId).getStatus())));
		// the toolbar's export button, then its Excel item
		w.onToolBarClick(field(w, "exportButton"));
		Menu menu = field(w, "exportMenu");
		menu.setVisible(false);
		File file = new File(Files.createTempDirectory("leavewords").toFile(), "words.xls");
		saveAs(file, () -> menu.getItem(1).notifyListeners(SWT.Selection, new Event()));
		assertTrue(sheet(file), waitFor(20, () -> sheet(file) != null && sheet(file).matches("(?s).*\\|kim@example.com\\|[^\n]*\\|Agent\\|.*")));
	}

	@SuppressWarnings("unchecked")
	static int mails(String address, String text) throws Exception {
		int n = 0;
		for (Map<String, Object> one : (List<Map<String, Object>>) visitor("mail", "address=" + address)) {
			n += String.valueOf(one.get("text")).contains(text) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The agent answers the mail window that open brings up (through the colleagues' bulk list when it
	 * comes first): writes the text and sends; the mail arrives at the stand-in's mail server for the
	 * address.
	 */
	static void mail(Runnable open, String address, String text) throws Exception {
		boolean[] sent = { false, false, false };
		long end = System.currentTimeMillis() + 40000;
		display.timerExec(300, new Runnable() {
			public void run() {
				try {
					// sent, and the window closed with the prompt that tells of it
					boolean done = sent[0] && mails(address, text) > 0 || System.currentTimeMillis() > end;
					for (Shell s : display.getShells()) {
						done &= !(s.getData() instanceof SendmailReplyto) || System.currentTimeMillis() > end;
					}
					for (Shell s : display.getShells()) {
						if (s.getData() instanceof ColleagueDialogListBulk && !sent[2]) {
							// its colleague is checked: the send button
							sent[2] = true;
							((ColleagueDialogListBulk) s.getData()).saveOrUpate();
						} else if (s.getData() instanceof SendmailReplyto) {
							SendmailReplyto d = (SendmailReplyto) s.getData();
							HtmlEditor editor = field(d, "editor");
							if (done) {
								d.close();
							} else if (!sent[0] && editor.setContent(text) && editor.getContent().contains(text)) {
								((Text) field(d, "subjectText")).setText("From the agent");
								d.send();
								sent[0] = true;
							}
						}
					}
					if (done) {
						sent[1] = true;
						return;
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				display.timerExec(300, this);
			}
		});
		open.run();
		assertTrue("the mail window was answered", waitFor(40, () -> sent[1]));
		assertEquals("the mail arrived", 1, mails(address, text));
	}

	@Test
	public void mailsOfTheAgentArrive() throws Exception {
		// the agent's mail account, as the mail settings dialog saves it
		EmailAccount account = new EmailAccount();
		account.setSmtp("127.0.0.1");
		account.setPort(Integer.parseInt(System.getProperty("stub.smtp")));
		account.setLoginName("agent");
		account.setPassWord("agent123");
		account.setSenderAddress("agent@example.com");
		account.setSenderName("Agent");
		EmailCtrl email = mainCtrl.getEmailCtrl();
		email.saveEmailAccounts(Arrays.asList(account));
		String colleague = loginCtrl.localMemoryService.getCustomerInfo(2).getEmail();
		assertEquals("agent2@example.com", colleague);
		// the colleague list's "send e-mail", then its bulk mail
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("receivers", colleague);
		mail(() -> email.openSendmailReply(2, param), colleague, "one for you " + System.nanoTime());
		mail(() -> mainCtrl.getColleagueHistoryRecordCtrl().openBulkList(2), colleague, "one for all " + System.nanoTime());
		// the leave-word window's reply to a visitor's word
		Long leaveId = ((Number) visitor("leaveword", "username=Mo&email=mo%40example.net&leaveContent=mail+me")).longValue();
		VisitorLeaveWordRecord w = leaveWords();
		assertTrue(waitFor(20, () -> leaveRow(w, leaveId) != null));
		// the list is loaded again as the window settles (the filter combo): then the agent selects the word
		waitFor(2, () -> false);
		assertTrue(waitFor(20, () -> {
			selectLeave(w, leaveId);
			return w.getSelectedForm() != null && leaveId.equals(w.getSelectedForm().getLeaveId());
		}));
		Composite reply = field(w, "replyButton");
		mail(() -> w.onToolBarClick(reply), "mo@example.net", "answered " + System.nanoTime());
		assertTrue("the word shown as answered", waitFor(20, () -> Integer.valueOf(1).equals(leaveRow(w, leaveId).getStatus())));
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
	public void deletingUpToNextYearKeepsTheCurrentMonth() throws Exception {
		// a time-span delete whose end (January of next year) is past the current month is refused
		Long recId = dialog("This month");
		shown(recId);
		HistoryRecord w = window();
		KSShiftDelete d = new KSShiftDelete(w.getShell(), ctrl, w.getSiteIds());
		d.setBlockOnOpen(false);
		d.open();
		((Combo) field(d, "endYearCombo")).setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
		((Combo) field(d, "endMonthCombo")).setText("1");
		d.saveOrUpate();
		settle();
		d.close();
		shown(recId);
	}

	@Test
	public void queryFormAskedForWhileAnotherThreadBuildsItHasItsPageSize() throws Exception {
		// as the window opens, its download and its query ask for the query form at once
		shown(dialog("Two at once"));
		HistoryRecord w = window();
		java.lang.reflect.Field form = HistoryRecord.class.getDeclaredField("advQueryForm");
		form.setAccessible(true);
		form.set(w, null);
		Thread download = new Thread(w::getAdvQueryForm);
		download.start();
		// the download waits for the UI thread to read the page size
		while (download.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		assertEquals(w.getPagingPanel().getPageSize(), w.getAdvQueryForm().getMaxSize());
		assertTrue(waitFor(10, () -> !download.isAlive()));
	}

	@Test
	public void dialogsSortedByDialogTypeAreShownWithoutQualitySettings() throws Exception {
		shown(dialog("Unranked"));
		// the agent clicks the dialog type header; no quality settings were ever saved
		window().getAdvQueryForm().setSortName("dialogType");
		try {
			shown(dialog("Ranked"));
		} finally {
			window().getAdvQueryForm().setSortName(null);
		}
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

	@Test
	public void aRangeOverTwoMonthsKeepsTheNewestDialogFirst() throws Exception {
		// the range widened to last month, the page keeps the query's order (recId desc)
		Long older = dialog("Older");
		Long newer = dialog("Newer");
		shown(newer);
		cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm form = (cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm) org.apache.commons.beanutils.BeanUtils.cloneBean(window().getAdvQueryForm());
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -1);
		form.setSiteIds(window().getSiteIds());
		form.setBeginTime(new java.text.SimpleDateFormat("yyyy-MM-01 00:00:00").format(from.getTime()));
		form.setEndTime((String) field(ctrl, "endTime"));
		List<Long> ids = new ArrayList<Long>();
		for (OcHdVisitorInfoForm one : cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(form, "REPORT_TYPE_ALL").getResultlist()) {
			ids.add(one.getRecId());
		}
		assertTrue(ids.toString(), ids.indexOf(newer) >= 0 && ids.indexOf(newer) < ids.indexOf(older));
	}

	@Test
	public void aDialogOfAnAgentWhoseIdHoldsTheAgentsIsNotTheAgents() throws Exception {
		// the history's dialogs of a visitor, for an agent without RE_OCOTHERCSRECORD (agent 1): only those it served
		Integer me = mainCtrl.myInfo().getBaseCustomerId();
		long stamp = System.currentTimeMillis();
		java.sql.Connection conn = cn.jalsavel.dbhelper.CompanyDBSource.getCompanyConnection();
		try (java.sql.PreparedStatement visit = conn.prepareStatement("insert into OC_HDVISITORINFO (recId,visitorId,joinCsIds,siteId,curEnterTime) values (?,?,?,1,datetime('now','localtime'))");
				java.sql.PreparedStatement record = conn.prepareStatement("insert into OC_HDDIALOGRECORD (id,recId,sender,recContent,recType,msgType,addTime) values (1,?,'Ann','hello',1,12,datetime('now','localtime'))")) {
			// served by agent 15, then by agent 2 and the agent, the ids as the history keeps them
			String[][] visits = { { "15", "joined15_" + stamp }, { "2\u00a7" + me, "joined2_" + stamp } };
			for (int i = 0; i < visits.length; i++) {
				visit.setLong(1, stamp + i);
				visit.setString(2, visits[i][1]);
				visit.setString(3, visits[i][0]);
				visit.executeUpdate();
				record.setLong(1, stamp + i);
				record.executeUpdate();
			}
		}
		if (!conn.getAutoCommit()) {
			conn.commit();
		}
		cn.jalsavel.service.local.LocalDBService db = loginCtrl.localDBService;
		assertNull("agent 15's dialog", db.queryDialogHistory(false, me, stamp, "joined15_" + stamp, null, null, null));
		assertEquals(1, db.queryDialogHistory(false, me, stamp + 1, "joined2_" + stamp, null, null, null).size());
		// the recent visitors' dialogs (RecentVisitorsCtrl)
		assertTrue("agent 15's dialog", db.queryDialogHistoryRecent(me, "joined15_" + stamp, 1, null, null).isEmpty());
		assertEquals(1, db.queryDialogHistoryRecent(me, "joined2_" + stamp, 1, null, null).size());
	}
}
