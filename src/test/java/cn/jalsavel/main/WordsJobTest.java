package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.shortcut.CommonExcel;
import cn.jalsavel.main.shortcut.CommonWordEditor;
import cn.jalsavel.main.shortcut.CommonWordToolTip;
import cn.jalsavel.main.shortcut.CommonWordTree;
import cn.jalsavel.main.shortcut.KSCommonWord;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.main.shortcut.common.CommonHeadItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

/**
 * The common words after the program's login: the scope selector, types added, moved and
 * cleared and words moved, import, export and the template, each through ShortcutCtrl
 * and CommonExcel as the panel's menus reach them, and found again with the program's own download.
 */
public class WordsJobTest extends JobTestSupport {

	private static ShortcutCtrl ctrl;
	private static KSCommonWord panel;
	private static Integer me;
	private static List<String> prompts = new java.util.concurrent.CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		ctrl = mainCtrl.getShortcutCtrl();
		panel = mainShell.getKsShortcut().getCommonWordPanel();
		me = ctrl.getCurrentCustomer().getBaseCustomerId();
		// a prompt the program shows is read and closed, as the agent would
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof KSPromptDialog) {
						try {
							Field message = KSPromptDialog.class.getDeclaredField("message");
							message.setAccessible(true);
							prompts.add(String.valueOf(message.get(s.getData())));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						((Window) s.getData()).close();
					}
				}
			}
		});
	}

	private static KsCommCommand done(AtomicBoolean flag) {
		return new KsCommCommand() {
			public void doCallback(Object obj) {
				flag.set(true);
			}

			public void doException(Throwable t) {
			}
		};
	}

	/** the refresh button's download of the agent's words into the local store */
	private static void redown() throws Exception {
		redown(me);
	}

	/** the same for the scope of the owner: the agent or the company */
	private static void redown(Integer owner) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		ctrl.redownCommonWords(String.valueOf(owner), null, done(done));
		settle();
		assertTrue(done.get());
	}

	private static List<CcCommonLangForm> stored(String title) {
		return stored(me, title);
	}

	private static List<CcCommonLangForm> stored(Integer owner, String title) {
		return LocalDBCommonLangImpl.getInstance().searchLangs(ctrl.getCurrentCustomer().getBaseCompId(), me, String.valueOf(owner), "zh_CN", title);
	}

	private static CcCommonLangTypeForm storedType(String name) {
		for (CcCommonLangTypeForm type : LocalDBCommonLangImpl.getInstance().listLangTypes(ctrl.getCurrentCustomer().getBaseCompId(), me,
				String.valueOf(me))) {
			if (name.equals(type.getContent())) {
				return type;
			}
		}
		return null;
	}

	/** a personal type as the tree's new head saves it */
	private static CcCommonLangTypeForm addType(String name) throws Exception {
		return addType(name, me);
	}

	/** a type of the owner: the agent (personal) or the company (public) */
	private static CcCommonLangTypeForm addType(String name, Integer owner) throws Exception {
		CcCommonLangTypeForm type = new CcCommonLangTypeForm();
		type.setContent(name);
		type.setBelongType(me.equals(owner) ? 0 : 1);
		type.setCompCsId(owner);
		type.setLevelNo(1);
		ctrl.saveCommonWordType(type, new CommonHeadItem(panel.getWordTree()), new HashMap<Integer, CommonHeadItem>());
		settle();
		assertNotNull("the server gave the type no id", type.getTypeId());
		return type;
	}

	/** a personal word of the type as CommonWordEditor saves it */
	private static CcCommonLangForm addWord(CcCommonLangTypeForm type, String title) throws Exception {
		CcCommonLangForm word = new CcCommonLangForm();
		word.setBelongType(type.getBelongType());
		word.setCompCsId(type.getCompCsId());
		word.setLanguageType("zh_CN");
		word.setTypeId(type.getTypeId());
		word.setTitle(title);
		word.setContent(title + " content");
		ctrl.saveCommonWord(null, word);
		settle();
		assertNotNull(word.getId());
		return word;
	}

	@Test
	public void theScopeSelectorOffersPublicMineAndColleagues() throws Exception {
		Field field = KSCommonWord.class.getDeclaredField("scopeCombo");
		field.setAccessible(true);
		Combo scope = (Combo) field.get(panel);
		// public and mine, public, mine (and the colleagues the agent may see)
		assertTrue(waitFor(10, () -> scope.getItemCount() >= 3));
		assertEquals(me, scope.getData("2"));
	}

	@Test
	public void aNewTypeKeepsItsWordsAcrossTheDownload() throws Exception {
		String name = "Type " + System.nanoTime();
		CcCommonLangTypeForm type = addType(name);
		addWord(type, name + " word");
		redown();
		assertEquals(type.getTypeId(), storedType(name).getTypeId());
		assertEquals(type.getTypeId(), stored(name + " word").get(0).getTypeId());
	}

	@Test
	public void aWordAddedUnderATypeWithoutALevelIsInTheTree() throws Exception {
		// a type kept without a level, which the tree shows at the top
		CcCommonLangTypeForm type = new CcCommonLangTypeForm();
		type.setContent("Unlevelled " + System.nanoTime());
		type.setBelongType(0);
		type.setCompCsId(me);
		ctrl.saveCommonWordType(type, new CommonHeadItem(panel.getWordTree()), new HashMap<Integer, CommonHeadItem>());
		settle();
		redown();
		CcCommonLangForm word = addWord(type, type.getContent() + " word");
		Field items = CommonWordTree.class.getDeclaredField("langItems");
		items.setAccessible(true);
		assertTrue(((Map<?, ?>) items.get(panel.getWordTree())).containsKey(word.getId()));
	}

	@Test
	public void aMovedWordIsEditedAsItself() throws Exception {
		CcCommonLangTypeForm type = addType("Moves " + System.nanoTime());
		CcCommonLangForm first = addWord(type, type.getContent() + " first");
		CcCommonLangForm second = addWord(type, type.getContent() + " second");
		AtomicBoolean moved = new AtomicBoolean();
		ctrl.moveCommonWord(second, first, done(moved));
		settle();
		assertTrue(moved.get());
		// the word now holds the other's id, as the client swapped them: an edit must still change this word
		second.setContent("edited after the move");
		ctrl.saveCommonWord(null, second);
		settle();
		redown();
		assertEquals("edited after the move", stored(type.getContent() + " second").get(0).getContent());
		assertEquals(type.getContent() + " first content", stored(type.getContent() + " first").get(0).getContent());
	}

	@Test
	public void movedTypesKeepTheirOrderAndClearAllEmptiesTheScope() throws Exception {
		CcCommonLangTypeForm upper = addType("Upper " + System.nanoTime());
		CcCommonLangTypeForm lower = addType("Lower " + System.nanoTime());
		redown();
		Integer upperIndex = storedType(upper.getContent()).getIndexNo();
		Integer lowerIndex = storedType(lower.getContent()).getIndexNo();
		AtomicBoolean moved = new AtomicBoolean();
		ctrl.moveCommonWordType(storedType(lower.getContent()), storedType(upper.getContent()), done(moved));
		settle();
		redown();
		assertEquals(upperIndex, storedType(lower.getContent()).getIndexNo());
		assertEquals(lowerIndex, storedType(upper.getContent()).getIndexNo());

		// clearing the agent's scope leaves the company's words
		Integer company = ctrl.getCurrentCustomer().getBaseCompId();
		CcCommonLangTypeForm shared = addType("Shared " + System.nanoTime(), company);
		addWord(shared, shared.getContent() + " word");
		AtomicBoolean cleared = new AtomicBoolean();
		ctrl.deleteAllCommonWords(String.valueOf(me), "", done(cleared));
		settle();
		assertTrue(cleared.get());
		redown();
		assertEquals(null, storedType(upper.getContent()));
		assertEquals(null, storedType(lower.getContent()));
		redown(company);
		assertEquals(1, stored(company, shared.getContent() + " word").size());
	}

	@Test
	public void aHotkeyOfAnotherWordIsRefusedInTheEditor() throws Exception {
		CcCommonLangTypeForm type = addType("Hotkeys " + System.nanoTime());
		CcCommonLangForm taken = addWord(type, type.getContent() + " taken");
		taken.setAssistHotKey("CA");
		taken.setHotkey("7");
		ctrl.saveCommonWord(null, taken);
		settle();
		redown();
		// the tree's add-word item: a new word's editor, where the agent presses Ctrl+Alt+7
		ctrl.openWordEditor(mainShell.getShell(), null, null, type.getContent());
		CommonWordEditor editor = null;
		for (Shell s : display.getShells()) {
			editor = s instanceof CommonWordEditor && !s.isDisposed() ? (CommonWordEditor) s : editor;
		}
		Text hotkey = field(editor, "hotkeyText");
		prompts.clear();
		Event press = new Event();
		press.keyCode = '7';
		press.stateMask = SWT.CTRL | SWT.ALT;
		hotkey.notifyListeners(SWT.KeyDown, press);
		assertEquals("", hotkey.getText());
		assertTrue(prompts.toString(), waitFor(5, () -> prompts.size() == 1));
		press.keyCode = '8';
		hotkey.notifyListeners(SWT.KeyDown, press);
		assertEquals("Ctrl+Alt+8", hotkey.getText());
		editor.close();
	}

	@Test
	public void aWordWithAnEmojiOfFourUnitsIsPreviewed() throws Exception {
		// a thumb with a skin tone: one cluster of four UTF-16 units, which the preview must step over
		CcCommonLangTypeForm type = addType("Emoji " + System.nanoTime());
		redown();
		CcCommonLangForm word = addWord(type, type.getContent() + " \ud83d\udc4d\ud83c\udffb");
		Map<Long, KItem> items = field(panel.getWordTree(), "langItems");
		KItem item = items.get(word.getId());
		CommonWordToolTip tip = new CommonWordToolTip(mainShell);
		tip.show(item, new Rectangle(0, 0, 100, 25), true);
		assertEquals(word.getContent(), ((Text) field(tip, "contentText")).getText());
		tip.show(item, null, false);
	}

	/** the names of the owner's types in the local store, after the download of its scope */
	private static List<String> typeNames(Integer owner) throws Exception {
		redown(owner);
		List<String> names = new ArrayList<String>();
		for (CcCommonLangTypeForm type : LocalDBCommonLangImpl.getInstance().listLangTypes(ctrl.getCurrentCustomer().getBaseCompId(), me,
				String.valueOf(owner))) {
			names.add(type.getContent());
		}
		Collections.sort(names);
		return names;
	}

	/** the import dialog's import of the file named in its path field, into the public words: the result it shows */
	private static String importFile(File file) throws Exception {
		ctrl.openCommonExcel(1, "");
		CommonExcel excel = field(ctrl, "commonExcel");
		excel.filePathText.setText(file.getPath());
		excel.saveOrUpate();
		settle();
		String result = ((Label) ((Composite) field(excel, "importPanel")).getData("desc")).getText();
		excel.close();
		return result;
	}

	@Test
	public void aTypeExportedFromTheTreeIsAWorkbookOfItsWords() throws Exception {
		CcCommonLangTypeForm type = addType("Derived " + System.nanoTime());
		addWord(type, type.getContent() + " word");
		redown();
		@SuppressWarnings("unchecked")
		CommonHeadItem head = ((Map<Integer, CommonHeadItem>) field(panel.getWordTree(), "headItems")).get(type.getTypeId());
		File file = new File(Files.createTempDirectory("words").toFile(), "type.xls");
		// the type's menu item word_derive
		saveAs(file, () -> ctrl.exportCommonWordFile(mainShell, head));
		assertTrue(sheet(file), waitFor(20, () -> sheet(file) != null && sheet(file).contains("|" + type.getContent() + " word|")));
		// imported back into the public words: its type and its word, no other type
		Integer company = ctrl.getCurrentCustomer().getBaseCompId();
		List<String> types = typeNames(company);
		assertEquals(Messages.base_loadinsuccess, importFile(file));
		types.add(type.getContent());
		Collections.sort(types);
		assertEquals(types, typeNames(company));
		assertEquals(1, stored(company, type.getContent() + " word").size());
	}

	// a workbook the agent made with its columns starting at B (column A empty): its word is imported
	@Test
	public void aWorkbookStartingInColumnBImports() throws Exception {
		Integer company = ctrl.getCurrentCustomer().getBaseCompId();
		String name = "Shifted " + System.nanoTime();
		String[][] cells = { { CcConstant.COMMON_EXCEL_TYPE_TYPENAME, CcConstant.COMMON_EXCEL_TYPE_TITLE, CcConstant.COMMON_EXCEL_TYPE_CONTENT },
				{ name, name + " word", "shifted content" } };
		HSSFWorkbook book = new HSSFWorkbook();
		book.createSheet("words");
		for (int r = 0; r < cells.length; r++) {
			Row row = book.getSheetAt(0).createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				row.createCell(c + 1).setCellValue(cells[r][c]);
			}
		}
		File file = File.createTempFile("shifted", ".xls");
		try (FileOutputStream out = new FileOutputStream(file)) {
			book.write(out);
		}
		assertEquals(Messages.base_loadinsuccess, importFile(file));
		assertEquals(1, stored(company, name + " word").size());
	}

	@Test
	public void anExportedFileAndTheTemplateImportBackWithoutAStrayType() throws Exception {
		// public words: the import dialog's owner list holds the colleagues the program knows, none here
		Integer company = ctrl.getCurrentCustomer().getBaseCompId();
		// the file holds the scope's words: none but this test's, as an import of a word that is there is refused
		AtomicBoolean cleared = new AtomicBoolean();
		ctrl.deleteAllCommonWords(String.valueOf(company), "", done(cleared));
		settle();
		assertTrue(cleared.get());
		String name = "Export " + System.nanoTime();
		CcCommonLangTypeForm type = addType(name, company);
		CcCommonLangForm word = addWord(type, name + " word");
		// a type without words, which the file can't hold
		addType("Empty " + System.nanoTime(), company);
		// as CommonExcel.startExport
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("languageType", "zh_CN");
		params.put("belongType", 1);
		params.put("compCsId", company);
		File file = File.createTempFile("words", ".xls");
		AtomicBoolean exported = new AtomicBoolean();
		ctrl.exportCommonWord("cc_cl_export_excel2021", params, file.getPath(), done(exported));
		settle();
		assertTrue(exported.get());
		assertTrue("nothing exported", file.length() > 0);

		// the word goes on the server, the import brings it back
		AtomicBoolean deleted = new AtomicBoolean();
		ctrl.deleteCommonWord(word, done(deleted));
		settle();
		redown(company);
		assertEquals(0, stored(company, name + " word").size());
		List<String> types = typeNames(company);
		assertEquals(Messages.base_loadinsuccess, importFile(file));
		assertEquals("[]", prompts.toString());
		assertEquals(types, typeNames(company));
		assertEquals(1, stored(company, name + " word").size());

		// the template, from where the setting points
		MySetupDao.newInstance().saveBaseConfigValue("cc_cl_templet", base + "/files/template/cc_cl_templet2021.xls");
		File templet = File.createTempFile("templet", ".xls");
		ctrl.downloadTemplet(mainShell, templet.getPath());
		settle();
		// a word written under its columns (type, title, content), as the agent fills it in
		HSSFWorkbook book;
		try (FileInputStream in = new FileInputStream(templet)) {
			book = new HSSFWorkbook(in);
		}
		assertEquals(1, book.getNumberOfSheets());
		Row row = book.getSheetAt(0).createRow(book.getSheetAt(0).getLastRowNum() + 1);
		String[] cells = { "Filled " + System.nanoTime(), name + " filled", "filled content" };
		for (int i = 0; i < cells.length; i++) {
			row.createCell(i).setCellValue(cells[i]);
		}
		try (FileOutputStream out = new FileOutputStream(templet)) {
			book.write(out);
		}
		assertEquals(Messages.base_loadinsuccess, importFile(templet));
		types.add(cells[0]);
		Collections.sort(types);
		assertEquals(types, typeNames(company));
		assertEquals(1, stored(company, name + " filled").size());
	}
}
