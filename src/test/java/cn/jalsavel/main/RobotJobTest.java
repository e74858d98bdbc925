package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.excel.ExcelPublicShell;
import cn.jalsavel.cs.excel.RobotKnowInOut;
import cn.jalsavel.cs.maintool.RobotKnowShell;
import cn.jalsavel.cs.maintool.robot.RobotExcel;
import cn.jalsavel.cs.maintool.robot.RobotKnowAdd;
import cn.jalsavel.cs.maintool.robot.RobotKnowSort;
import cn.jalsavel.cs.maintool.robot.RobotKnowSortEdit;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.robot.RobotDialogue;
import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;
import cn.jalsavel.web.form.onlinecs.OcRobotForm;
import cn.jalsavel.web.form.onlinecs.OcRobotRecordForm;
import cn.jalsavel.web.form.query.OcRobotQueryForm;

/**
 * The robot after the program's login: the knowledge base managed in RobotKnowShell and found
 * again after the login's download, imported and exported through RobotExcel, the
 * robot's Q&amp;A records behind AF_OC_ROBOTREC and its settings behind AF_WISDOMROBOT,
 * the paid features turned on here in test code.
 */
public class RobotJobTest extends JobTestSupport {

	private static RobotKnowShell shell;
	private static RobotKnowledgeCtrl ctrl;
	private static List<String> prompts = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		// a prompt the program shows is read and closed, as the agent would
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof KSPromptDialog) {
						prompts.add(String.valueOf(field(s.getData(), KSPromptDialog.class, "message")));
						((Window) s.getData()).close();
					}
				}
			}
		});
		// the "robot knowledge" button of the setup page
		RobotKnowShell.show(mainShell);
		shell = (RobotKnowShell) field(null, RobotKnowShell.class, "instance");
		ctrl = (RobotKnowledgeCtrl) field(shell, RobotKnowShell.class, "knowledgeCtrl");
	}

	static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** a paid feature on, in the client's own login data, as if the company had bought it */
	private static void turnOn(String feature) throws Exception {
		Object dao = field(LocalSourceCtrl.getInstance().getMemoryService(), LocalSourceCtrl.getInstance().getMemoryService().getClass(), "memoryDao");
		Field features = dao.getClass().getDeclaredField("features");
		features.setAccessible(true);
		List<String> all = new ArrayList<String>(Arrays.asList((String[]) features.get(dao)));
		all.add(feature);
		features.set(dao, all.toArray(new String[0]));
	}

	/** a window the controller opens, here without waiting for it to close */
	private static <T extends Window> T opened(T window) {
		window.setBlockOnOpen(false);
		window.open();
		return window;
	}

	/** the category window's new category */
	private static CcRobotKnowTypeForm addCategory(String name) throws Exception {
		// as openRobotKnowSort (the field set before open(), whose load the agent sees end) and openSortEdit
		if (ctrl.robotKnowSort == null || ctrl.robotKnowSort.isFrameDisposed()) {
			ctrl.robotKnowSort = new RobotKnowSort(shell.getShell(), ctrl);
		}
		opened(ctrl.robotKnowSort);
		settle();
		CcRobotKnowTypeForm type = new CcRobotKnowTypeForm();
		type.setCategoryName(name);
		ctrl.robotKnowSortEdit = opened(new RobotKnowSortEdit(shell.getShell(), 1, type, ctrl));
		ctrl.saveKnowWordType(2, type);
		assertTrue(waitFor(20, () -> Arrays.asList(((Combo) field(shell, RobotKnowShell.class, "typeCombo2")).getItems()).contains(name)));
		for (CcRobotKnowTypeForm one : ctrl.memoryService.getRobotKnowTypes()) {
			if (name.equals(one.getCategoryName())) {
				return one;
			}
		}
		throw new AssertionError("no category " + name);
	}

	/** the add window's save of an entry of the category */
	private static CcRobotKnowForm addKnow(CcRobotKnowTypeForm type, String title, String keyword) throws Exception {
		CcRobotKnowForm know = new CcRobotKnowForm();
		know.setCategoryId(type.getCategoryId());
		know.setLanguageType(shell.getSelectedLanguage());
		know.setTitle(title);
		know.setKeywords(keyword);
		know.setAnswerContent("The answer to " + title);
		// as openAddRobotKnow
		ctrl.robotKnowAdd = opened(new RobotKnowAdd(shell.getShell(), null, know, ctrl.memoryService.getRobotKnowTypes(), ctrl));
		ctrl.saveKnowWord(know);
		settle();
		assertNotNull(know.getId());
		return know;
	}

	/** the titles of the knowledge table, as the query filled it */
	private static List<String> shown() throws Exception {
		ctrl.queryRobotKnow();
		settle();
		List<String> titles = new ArrayList<String>();
		KSTable table = (KSTable) field(shell, RobotKnowShell.class, "table");
		for (KsTableItem item : table.getItems()) {
			titles.add(((CcRobotKnowForm) item.getData("com")).getTitle());
		}
		return titles;
	}

	@Test
	public void knowledgeIsAddedEditedDeletedAndDownloaded() throws Exception {
		CcRobotKnowTypeForm type = addCategory("Delivery " + System.nanoTime());
		CcRobotKnowForm know = addKnow(type, "When does it arrive " + System.nanoTime(), "arrive");
		assertTrue(shown().contains(know.getTitle()));

		know.setTitle(know.getTitle() + " edited");
		ctrl.robotKnowAdd = opened(new RobotKnowAdd(shell.getShell(), null, know, ctrl.memoryService.getRobotKnowTypes(), ctrl));
		ctrl.saveKnowWord(know);
		settle();
		assertTrue(shown().contains(know.getTitle()));

		// the login's download brings the entry into the local store
		ctrl.dbService.deleteAllRobotKnow();
		ctrl.dbService.updateRobotKnowVersion(0);
		mainCtrl.getRobotKnowledgeCtrl().reDownloadRobotKnow();
		settle();
		assertEquals(know.getTitle(), ctrl.dbService.getRobotKnow(know.getId()).getTitle());

		AtomicReference<Boolean> deleted = new AtomicReference<Boolean>();
		ctrl.deleteKnowWords(String.valueOf(know.getId()), new ArrayList<Integer>(), new KsCommCommand() {
			public void doCallback(Object obj) {
				deleted.set(true);
			}

			public void doException(Throwable t) {
			}
		});
		settle();
		assertTrue(deleted.get());
		assertTrue(!shown().contains(know.getTitle()));
	}

	@Test
	public void anAnswerOfFewerThan2000CharactersIsSavedWhateverItsBytes() throws Exception {
		CcRobotKnowTypeForm type = addCategory("Long answers " + System.nanoTime());
		CcRobotKnowForm know = new CcRobotKnowForm();
		know.setCategoryId(type.getCategoryId());
		know.setLanguageType(shell.getSelectedLanguage());
		know.setTitle("A long answer " + System.nanoTime());
		know.setKeywords("long");
		// 1000 characters, 3000 bytes in UTF-8
		String answer = String.join("", Collections.nCopies(1000, "\u7b54"));
		know.setAnswerContent(answer);
		// the add window's OK, once its editor shows the answer
		RobotKnowAdd add = opened(new RobotKnowAdd(shell.getShell(), null, know, ctrl.memoryService.getRobotKnowTypes(), ctrl));
		ctrl.robotKnowAdd = add;
		HtmlEditor editor = (HtmlEditor) field(add, RobotKnowAdd.class, "answerEditor");
		assertTrue(waitFor(20, () -> editor.getContent().contains(answer)));
		add.saveOrUpate();
		settle();
		assertNotNull(know.getId());
		assertTrue(shown().contains(know.getTitle()));
	}

	/** the window of the setup page's import (1) or export (2) button */
	private static RobotExcel excel(int mode) {
		ctrl.openRobotExcel(shell.getShell(), mode);
		return (RobotExcel) field(ctrl, RobotKnowledgeCtrl.class, "robotExcel");
	}

	/** the window's import of the file named in its path field: the result it shows */
	private static String importFile(RobotExcel excel, File file) throws Exception {
		excel.filePathText.setText(file.getPath());
		excel.saveOrUpate();
		settle();
		String result = ((Label) ((Composite) field(excel, ExcelPublicShell.class, "importPanel")).getData("desc")).getText();
		excel.close();
		return result;
	}

	/** the names of the categories the program holds */
	private static List<String> categories() {
		List<String> names = new ArrayList<String>();
		for (CcRobotKnowTypeForm type : ctrl.memoryService.getRobotKnowTypes()) {
			names.add(type.getCategoryName());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void aFileOfKnowledgeAndTheOwnExportImportAndTheTemplateIsAWorkbook() throws Exception {
		RobotExcel excel = excel(1);
		// a sheet in the columns the dialog reads and writes
		CcRobotKnowForm row = new CcRobotKnowForm();
		row.setIndexNo(1);
		row.setKnowledgeTypeName("Imported " + System.nanoTime());
		row.setTitle("How to pay " + System.nanoTime());
		row.setKeywords("pay");
		row.setAnswerContent("By card or transfer");
		// a row with a question but no keyword or answer is refused by the dialog, not sent
		CcRobotKnowForm bad = new CcRobotKnowForm();
		bad.setIndexNo(2);
		bad.setKnowledgeTypeName(row.getKnowledgeTypeName());
		bad.setTitle("Half a row " + System.nanoTime());
		List<CcRobotKnowForm> rows = new ArrayList<CcRobotKnowForm>();
		rows.add(row);
		rows.add(bad);
		File file = File.createTempFile("knowledge", ".xls");
		try (FileOutputStream out = new FileOutputStream(file)) {
			new RobotKnowInOut(CcRobotKnowForm.class, excel.createColumns()).exportToWorkbook("knowledge", rows).write(out);
		}
		assertEquals(KSUtil.getPromptingString(Messages.base_loadinerror, "1"), importFile(excel, file));
		assertEquals("[]", prompts.toString());
		List<String> titles = shown();
		assertTrue(titles.contains(row.getTitle()));
		assertTrue(!titles.contains(bad.getTitle()));

		// the export tab's button, its file chosen, holds an entry of the add window
		CcRobotKnowForm added = addKnow(addCategory("Returns " + System.nanoTime()), "Can I return it " + System.nanoTime(), "return");
		RobotExcel exporter = excel(2);
		File exported = new File(Files.createTempDirectory("knowledge").toFile(), "exported.xls");
		saveAs(exported, () -> ((Label) field(exporter, ExcelPublicShell.class, "hintLabel")).notifyListeners(SWT.MouseUp, new Event()));
		assertTrue(sheet(exported), waitFor(20, () -> sheet(exported) != null && sheet(exported).contains("|" + added.getTitle() + "|")));
		exporter.close();

		// the entry goes on the server, the export brings it back under its category, and no entry still kept twice
		ctrl.deleteKnowWords(String.valueOf(added.getId()), new ArrayList<Integer>(), new KsCommCommand() {
			public void doCallback(Object obj) {
			}

			public void doException(Throwable t) {
			}
		});
		settle();
		assertTrue(!shown().contains(added.getTitle()));
		List<String> categories = categories();
		int exportedRows = sheet(exported).split("\n").length - 1;
		assertEquals(KSUtil.getPromptingString(Messages.base_loadinerror, "" + (exportedRows - 1)), importFile(excel(1), exported));
		assertEquals(categories, categories());
		assertTrue(shown().contains(added.getTitle()));
		assertEquals(1, Collections.frequency(shown(), row.getTitle()));

		File templet = File.createTempFile("templet", ".xls");
		ctrl.downloadTemplet(shell.getShell(), templet.getPath());
		settle();
		try (FileInputStream in = new FileInputStream(templet)) {
			assertEquals(0, new HSSFWorkbook(in).getSheetAt(0).getLastRowNum());
		}
	}

	@Test
	public void theRobotsAnswersToAVisitorAreListedOpenedAndDeleted() throws Exception {
		turnOn("AF_OC_ROBOTREC");
		CcRobotKnowTypeForm type = addCategory("Hours " + System.nanoTime());
		addKnow(type, "Opening hours", "open");
		long recId = ((Number) visitor("enter", "name=Robin")).longValue();
		assertEquals("The answer to Opening hours", visitor("askRobot", "recId=" + recId + "&text=when+are+you+open"));

		// the records window's query (RobotSearchRecordShell.initData)
		OcRobotQueryForm query = new OcRobotQueryForm();
		query.setCurPage(1);
		query.setPageSize(20);
		AtomicReference<Object> found = new AtomicReference<Object>();
		ctrl.queryRobotRecords(query, new KsCommCommandImpl(shell) {
			public void execute(Object data) {
				found.set(data);
			}
		});
		settle();
		@SuppressWarnings("unchecked")
		List<OcRobotForm> list = ((QueryResult<OcRobotForm>) found.get()).getResultlist();
		assertEquals("Robin", list.get(0).getVisitorName());
		assertEquals("when are you open", list.get(0).getKeyword());

		AtomicReference<Object> dialog = new AtomicReference<Object>();
		ctrl.loadRobotRecordDetail(list.get(0), new KsCommCommandImpl(shell) {
			public void execute(Object data) {
				dialog.set(data);
			}
		});
		settle();
		@SuppressWarnings("unchecked")
		List<OcRobotRecordForm> said = (List<OcRobotRecordForm>) dialog.get();
		assertEquals("The answer to Opening hours", said.get(1).getContent());
		assertTrue(said.get(1).getIsRobot());

		List<Object> ids = new ArrayList<Object>();
		ids.add(recId);
		ctrl.deleteRobotRecords(ids, new KsCommCommandImpl(shell) {
			public void execute(Object data) {
			}
		});
		settle();
		found.set(null);
		ctrl.queryRobotRecords(query, new KsCommCommandImpl(shell) {
			public void execute(Object data) {
				found.set(data);
			}
		});
		settle();
		assertEquals(Integer.valueOf(0), ((QueryResult<?>) found.get()).getTotalrecord());
	}

	/** the settings page opened on the robot's panel, as the setup page's robot entry opens it */
	private static RobotDialogue openRobotPanel() throws Exception {
		AntiClientSet2015.openPanel(mainShell, RobotDialogue.class);
		settle();
		AntiClientSet2015 page = (AntiClientSet2015) field(null, AntiClientSet2015.class, "instance");
		ShrinkTree tree = (ShrinkTree) field(page, AntiClientSet2015.class, "tree");
		for (int i = 0; i < tree.getRoot().getChildCount(); i++) {
			Object panel = ((KItem) tree.getRoot().getChildAt(i)).getUserObject();
			if (panel instanceof RobotDialogue) {
				return (RobotDialogue) panel;
			}
		}
		throw new AssertionError("no robot panel");
	}

	@Test
	public void theRobotsSettingsComeBackAfterTheSave() throws Exception {
		turnOn("AF_WISDOMROBOT");
		// the seed's default text for the page's site and language, loaded by cc_ro_load
		StyledText response = (StyledText) named(openRobotPanel(), "responseText");
		assertTrue(waitFor(10, () -> response.getText().length() > 0));
		String changed = "Anything more? " + System.nanoTime();
		response.setText(changed);
		AntiClientSet2015 page = (AntiClientSet2015) field(null, AntiClientSet2015.class, "instance");
		// the page's save button
		page.saveOrUpate();
		settle();
		assertTrue(page.isDisposed());

		mainCtrl.getAutoResponseCtrl().clearCaches();
		StyledText again = (StyledText) named(openRobotPanel(), "responseText");
		assertTrue(waitFor(10, () -> changed.equals(again.getText())));
	}

	@Test
	public void anEditIsSavedAfterTheSiteIsTurned() throws Exception {
		turnOn("AF_WISDOMROBOT");
		RobotDialogue panel = openRobotPanel();
		StyledText response = (StyledText) named(panel, "responseText");
		assertTrue(waitFor(10, () -> response.getText().length() > 0));
		String changed = "Ask me once more " + System.nanoTime();
		response.setText(changed);
		// the site box turned to the company's other site, as the agent turns it, then the save button
		Combo sites = (Combo) field(panel, RobotDialogue.class, "siteCombo");
		assertTrue(sites.getItemCount() > 1);
		sites.select(sites.getSelectionIndex() == 0 ? 1 : 0);
		sites.notifyListeners(SWT.Selection, new Event());
		settle();
		AntiClientSet2015 page = (AntiClientSet2015) field(null, AntiClientSet2015.class, "instance");
		page.saveOrUpate();
		settle();
		assertTrue(page.isDisposed());

		mainCtrl.getAutoResponseCtrl().clearCaches();
		StyledText again = (StyledText) named(openRobotPanel(), "responseText");
		assertTrue("the first site's edit was saved", waitFor(10, () -> changed.equals(again.getText())));
	}
}
