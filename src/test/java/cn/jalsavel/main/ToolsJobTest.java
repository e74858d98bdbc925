package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.maintool.job.JobEditor;
import cn.jalsavel.cs.maintool.job.JobManagement;
import cn.jalsavel.cs.maintool.job.JobMessage;
import cn.jalsavel.cs.maintool.note.NoteMessagePush;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.maintool.visCard.WorkOrderAdd;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.statistics.KSStatistics2016;
import cn.jalsavel.cs.view.Minisite;
import cn.jalsavel.cs.view.Newbie;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.stubserver.StubState;

/**
 * The tools: the status bar's service figures, free calls and calculator, the function
 * centre's tiles, work orders through the stand-in's work-order pages, an SMS through the stand-in's
 * gateway, and the minisite.
 */
public class ToolsJobTest extends JobTestSupport {

	private static final File BROWSER_LOG = new File("target/browser.log");
	private static final int KNOW_ID = 7001;
	/** the prompts shown so far */
	private static int prompts;

	@BeforeClass
	public static void start() throws Exception {
		// the company's SMS account at the gateway, opened with a balance: set in test code only
		File data = new File("target/tools-stub.xml");
		data.delete();
		StubState state = StubState.load(new File("stubs/stubserver.properties"), data);
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("smsstatus", 1);
		account.put("leftmoney", 5.0);
		state.<Map<String, Object>>store("tools.smsAccount").add(account);
		// the robot's knowledge, under a version this machine's client has not downloaded yet
		CcRobotKnowForm know = new CcRobotKnowForm();
		know.setId(KNOW_ID);
		know.setTitle("Opening hours");
		know.setAnswerContent("9 to 5");
		state.<CcRobotKnowForm>store("words.robotKnow").add(know);
		state.<Integer>store("words.robotVersion").add((int) (System.currentTimeMillis() / 1000 % 1000000) + 2);
		state.save();
		startServer("--data", data.getPath());
		BROWSER_LOG.delete();
		// no tool installed yet (the tools' versions in the install folder)
		new File("version.ini").delete();
		login("agent", "agent123");
		// the prompts after a save (modal): closed, as the agent would; an offer (the tool's install) taken
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof KSPromptDialog) {
						prompts++;
						((KSPromptDialog) s.getData()).close();
					} else if (s.getData() instanceof KSConfirmDialog) {
						try {
							Field confirmed = KSConfirmDialog.class.getDeclaredField("confirmed");
							confirmed.setAccessible(true);
							confirmed.set(s.getData(), true);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						((KSConfirmDialog) s.getData()).close();
					}
				}
			}
		});
	}

	@Test
	public void serviceAbilityShowsInTheStatusBar() throws Exception {
		CLabel ability = field(mainShell.getStatusBarWidget(), "abilityLabel");
		assertTrue(waitFor(10, () -> ability.getText().startsWith("\u4eca\u65e5\u63a5\u5f85 0 ")));
	}

	@Test
	public void configurationIsDownloadedAfterTheLogin() throws Exception {
		assertTrue(waitFor(10, () -> mainCtrl.localMemoryService.getCompanyInfo() != null
				&& mainCtrl.localMemoryService.getInviteLimit() != null));
		assertEquals("Stand-in company", mainCtrl.localMemoryService.getCompanyInfo().getCompName());
		// the seed's dialog classifications, and the robot's knowledge into the local store
		assertTrue(waitFor(10, () -> mainCtrl.localMemoryService.getDialogClassifications() != null && mainCtrl.localMemoryService
				.getDialogClassifications().stream().anyMatch(c -> "Sales".equals(c.getClassificationName()))));
		assertTrue(waitFor(20, () -> LocalSourceCtrl.getInstance().getDbService().getRobotKnow(KNOW_ID) != null));
		assertEquals("Opening hours", LocalSourceCtrl.getInstance().getDbService().getRobotKnow(KNOW_ID).getTitle());
	}

	@Test
	public void invitationCountsInTheRealtimeStatistics() throws Exception {
		Long recId = ((Number) visitor("enter", "name=Guest")).longValue();
		assertTrue(waitFor(10, () -> mainCtrl.localMemoryService.getVisitorForm(recId) != null));
		// the visitor menu's invitation
		SocketCtrl.getInstance().sendQuickInvite(recId);
		assertEquals(1, mainCtrl.collectRealtimeStats().get("myInvites"));
	}

	@Test
	public void freeCallOpensItsPageInTheBrowser() throws Exception {
		click(field(mainShell.getStatusBarWidget(), "freeCallLabel"));
		assertTrue(waitFor(10, () -> browserLog().contains("/ks/freephone_index") && browserLog().contains("freeType=KEY_MIN")));
	}

	@Test
	public void calculatorStarts() throws Exception {
		java.time.Instant clicked = java.time.Instant.now().minusSeconds(1);
		click(field(mainShell.getStatusBarWidget(), "calcLabel"));
		// cmd starts it in the background: this machine's calculator on this display, started by the click
		java.util.function.Predicate<ProcessHandle> calculator = p -> p.info().command().orElse("").endsWith("xcalc")
				&& p.info().startInstant().orElse(clicked).isAfter(clicked) && ownDisplay(p);
		assertTrue(waitFor(10, () -> ProcessHandle.allProcesses().anyMatch(calculator)));
		ProcessHandle.allProcesses().filter(calculator).forEach(ProcessHandle::destroy);
	}

	private static boolean ownDisplay(ProcessHandle p) {
		try {
			return new String(Files.readAllBytes(new File("/proc/" + p.pid() + "/environ").toPath()), StandardCharsets.UTF_8)
					.contains("DISPLAY=" + System.getenv("DISPLAY") + "\0");
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void functionTileOpensItsPage() throws Exception {
		KSFunction2016.showWindow(mainShell, null);
		Browser browser = field(shell(KSFunction2016.class), "browser");
		assertTrue(waitFor(20, () -> Boolean.TRUE.equals(browser.evaluate("return document.getElementById('KEY_BAIDUKEYWORDS') != null"))));
		browser.execute("document.getElementById('KEY_BAIDUKEYWORDS').click()");
		assertTrue(waitFor(10, () -> browserLog().contains("iconTitle=funcs/baidusurvey")));
	}

	@Test
	public void tileOfAServiceNotBoughtOpensItsNotSoldPage() throws Exception {
		// the members' tile of a company that has not bought the service
		KSFunction2016.showWindow(mainShell, null);
		Browser browser = field(shell(KSFunction2016.class), "browser");
		assertTrue(waitFor(20, () -> Boolean.TRUE.equals(browser.evaluate("return document.getElementById('KEY_MEMBER') != null"))));
		browser.execute("document.getElementById('KEY_MEMBER').click()");
		assertTrue(waitFor(10, () -> browserLog().contains(base + "/shop?busId=AF_OC_MEMBER&")));
		String url = browserLog().substring(browserLog().indexOf(base + "/shop?busId=AF_OC_MEMBER&")).split("\n")[0];
		assertTrue(get(url.substring(base.length())).contains("not sold here"));
	}

	@Test
	public void antiClickToolIsInstalledThenRuns() throws Exception {
		turnOnFeatures("AF_OC_AUTOBLOCKING");
		KSFunction2016.showWindow(mainShell, null);
		KSFunction2016 centre = shell(KSFunction2016.class);
		Browser browser = field(centre, "browser");
		assertTrue(waitFor(20, () -> Boolean.TRUE.equals(browser.evaluate("return document.getElementById('KEY_AUTOBLOCKING') != null"))));
		// none installed: the offer of the server's version, taken; the updater gets the tool's download
		browser.execute("document.getElementById('KEY_AUTOBLOCKING').click()");
		assertTrue(waitFor(10, () -> "1.0.3".equals(ResourceInterface.myDao.getVersion("clickVersion"))));
		File log = new File("update/update.log");
		String download = base + "/tools/OnlineClick.exe";
		assertTrue("the updater fetched the tool", waitFor(20, () -> log.exists() && Files.readAllLines(log.toPath(),
				StandardCharsets.UTF_8).stream().anyMatch(l -> l.contains(download) && !l.contains("failed"))));
		// installed: it runs beside the client, with the host it asks (blog_queryurl)
		browser.execute("document.getElementById('KEY_AUTOBLOCKING').click()");
		assertTrue(waitFor(10, () -> field(centre, "clickProcess") != null));
		Process tool = field(centre, "clickProcess");
		try {
			String args = new String(Files.readAllBytes(new File("/proc/" + tool.pid() + "/cmdline").toPath()), StandardCharsets.UTF_8);
			assertTrue(args, args.contains("click/OnlineClick.exe\0" + ProcessHandle.current().pid() + "\0") && args.contains("/ks/blog_queryurl?"));
			assertTrue("the server answered it", !waitFor(3, () -> !tool.isAlive()));
			// a second start while it runs: the prompt that it runs already
			int before = prompts;
			browser.execute("document.getElementById('KEY_AUTOBLOCKING').click()");
			assertTrue(waitFor(10, () -> prompts > before));
			assertTrue(tool == field(centre, "clickProcess"));
		} finally {
			tool.destroy();
		}
	}

	@Test
	public void pushNumbersAreSavedAndLoadedAgain() throws Exception {
		turnOnFeatures("AF_OC_BOSSSMS");
		KSFunction2016.showWindow(mainShell, null);
		Browser browser = field(shell(KSFunction2016.class), "browser");
		assertTrue(waitFor(20, () -> Boolean.TRUE.equals(browser.evaluate("return document.getElementById('KEY_NOTEMESSAGE') != null"))));
		browser.execute("document.getElementById('KEY_NOTEMESSAGE').click()");
		assertTrue(waitFor(10, () -> shell(NoteMessagePush.class) != null));
		NoteMessagePush push = shell(NoteMessagePush.class);
		List<String[]> numbers = field(push, "phoneNums");
		numbers.add(new String[] { "13600136000", null });
		assertTrue(push.saveOrUpate());
		// saved, the window closes
		assertTrue(waitFor(10, () -> push.isDisposed()));
		NoteMessagePush.show(mainShell);
		assertTrue(waitFor(10, () -> ((List<String[]>) field(shell(NoteMessagePush.class), "phoneNums")).size() == 1));
		assertEquals("13600136000", ((List<String[]>) field(shell(NoteMessagePush.class), "phoneNums")).get(0)[0]);
		shell(NoteMessagePush.class).close();
	}

	@Test
	public void dataCentreOpensAVisitorsCard() throws Exception {
		Long recId = ((Number) visitor("enter", "name=Zhao")).longValue();
		assertTrue(waitFor(10, () -> mainCtrl.localMemoryService.getVisitorForm(recId) != null));
		KSStatistics2016.openStatistics(display, "semresult");
		Browser page = field(shell(KSStatistics2016.class), "browser");
		// the part the window opens (the page's click), then the card command of the visitor's row
		assertTrue(waitFor(20, () -> String.valueOf(page.evaluate("var t=document.getElementById('tab');return t?t.innerText:''"))
				.equals("statistics")));
		page.execute("document.querySelector('#card-v" + recId + " a').click()");
		assertTrue(waitFor(10, () -> shell(VisitorCardAddModify.class) != null));
		assertEquals("Zhao", ((Text) field(shell(VisitorCardAddModify.class), "linkmanText")).getText());
		shell(VisitorCardAddModify.class).close();
		shell(KSStatistics2016.class).close();
	}

	@Test
	public void dataCentresSmsCommandOpensTheSmsWindowWithItsNumbers() throws Exception {
		if (shell(NoteSendNoteShell.class) != null) {
			shell(NoteSendNoteShell.class).close();
		}
		KSStatistics2016.openStatistics(display, "semresult");
		Browser page = field(shell(KSStatistics2016.class), "browser");
		assertTrue(waitFor(20, () -> Boolean.TRUE.equals(page.evaluate("return typeof cmd == 'function'"))));
		page.execute("cmd('sendSMS13900139000\u00a7Qian,13700137000\u00a7Sun')");
		assertTrue(waitFor(10, () -> shell(NoteSendNoteShell.class) != null));
		List<String[]> numbers = field(shell(NoteSendNoteShell.class), "numberList");
		assertEquals(2, numbers.size());
		assertEquals("13900139000", numbers.get(0)[0]);
		shell(NoteSendNoteShell.class).close();
		shell(KSStatistics2016.class).close();
	}

	@Test
	public void workOrderIsAddedAndFoundAgain() throws Exception {
		JobMessage.show(mainShell, new Point(800, 60));
		JobEditor editor = addWorkOrder(field(shell(JobMessage.class), "browser"));
		submitWorkOrder(editor, "Printer down", "third floor");
		assertTrue("submitted, the editor closes", waitFor(20, () -> editor.isDisposed()));
		assertTrue(waitFor(20, () -> serviceRecord().contains("Printer down")));
	}

	@Test
	public void workOrderOfTheServiceCentreIsSubmittedAfterTheCentreCloses() throws Exception {
		JobManagement.show(mainShell);
		JobManagement centre = shell(JobManagement.class);
		JobEditor editor = addWorkOrder(field(centre, "browser"));
		centre.close();
		submitWorkOrder(editor, "Fax jammed", "second floor");
		assertTrue("submitted, the editor closes", waitFor(20, () -> editor.isDisposed()));
		assertTrue(waitFor(20, () -> serviceRecord().contains("Fax jammed")));
	}

	/** the page's "add work order" link clicked: the editor it opens, once its form has the agent's data */
	private static JobEditor addWorkOrder(Browser page) throws Exception {
		assertTrue(waitFor(20, () -> Boolean.TRUE.equals(page.evaluate("return document.getElementById('ADD_JOBSHEET') != null"))));
		page.execute("document.getElementById('ADD_JOBSHEET').click()");
		assertTrue(waitFor(10, () -> shell(JobEditor.class) != null));
		JobEditor editor = shell(JobEditor.class);
		Browser form = field(editor, "browser");
		// the agent's data comes into the form when its page has loaded
		assertTrue(waitFor(20, () -> "1".equals(form.evaluate("var f=document.getElementById('sheet');return f?f.customerId.value:''"))));
		return editor;
	}

	private static void submitWorkOrder(JobEditor editor, String title, String content) throws Exception {
		((Browser) field(editor, "browser")).execute("var f=document.getElementById('sheet');f.title.value='" + title
				+ "';f.content.value='" + content + "';f.submit();");
	}

	@Test
	public void workOrderOfAVisitorIsAddedAndFoundAgain() throws Exception {
		turnOnFeatures("AF_JOBSHEET");
		Long recId = ((Number) visitor("enter", "name=Wang")).longValue();
		assertTrue(waitFor(10, () -> mainCtrl.localMemoryService.findBaseVisitorInfo(recId) != null));
		BaseVisitorInfoForm info = mainCtrl.localMemoryService.findBaseVisitorInfo(recId);
		// what the message toolbar's work-order button hands on
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("visitorId", info.getBaseVisitorId());
		params.put("recId", recId);
		params.put("siteId", info.getBaseSiteId());
		params.put("curStatus", info.getBaseCurStatus());
		WorkOrderAdd add = WorkOrderAdd.showWindow(mainShell, params, 11);
		assertTrue("its columns", waitFor(10, () -> text(add, "1") != null));
		text(add, "linkman").setText("Wang");
		text(add, "title").setText("Refund");
		text(add, "content").setText("came broken");
		text(add, "1").setText("order 42");
		assertTrue(add.saveOrUpate());
		assertTrue(waitFor(20, () -> serviceRecord().contains("Refund\tcame broken\torder 42")));
	}

	/** the service record's window (JobManagement), opened or brought up, its page loaded again: its text */
	private static String serviceRecord() throws Exception {
		if (shell(JobManagement.class) == null) {
			JobManagement.show(mainShell);
		}
		Browser records = field(shell(JobManagement.class), "browser");
		records.refresh();
		waitFor(1, () -> false);
		return String.valueOf(records.evaluate("return document.body ? document.body.innerText : ''"));
	}

	/** the text field of a column (KS.NAME) */
	private static Text text(Composite parent, String name) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text && name.equals(c.getData(KS.NAME))) {
				return (Text) c;
			}
			Text inner = c instanceof Composite ? text((Composite) c, name) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@Test
	public void smsIsSentAndSeenAtTheGateway() throws Exception {
		NoteSendNoteShell.show(mainShell, new String[] { "13800138000" });
		NoteSendNoteShell note = shell(NoteSendNoteShell.class);
		assertTrue("the account's status", waitFor(10, () -> (Integer) field(note, "maxLength") > 0));
		((Text) field(note, "signText")).setText("Shop");
		((Text) field(note, "contentText")).setText("Your order has left");
		assertTrue(note.saveOrUpate());
		assertTrue(waitFor(10, () -> get("/sms/sent").contains("13800138000")));
		assertTrue(get("/sms/sent").contains("Your order has left\u3010Shop\u3011"));
	}

	@Test
	public void minisiteShowsItsPage() throws Exception {
		mainShell.openMinisite(false);
		assertTrue(waitFor(10, () -> shell(Minisite.class) != null));
		Browser browser = field(shell(Minisite.class), "browser");
		assertTrue(waitFor(20, () -> String.valueOf(browser.evaluate("return document.body ? document.body.innerText : ''"))
				.contains("minisite")));
		assertTrue("the page in sight", waitFor(10, () -> shows(browser)));
	}

	@Test
	public void newFeaturesGuideIsSteppedThroughBackToTheMainWindow() throws Exception {
		KSNewFeatureShell.showNewFeature(display);
		KSNewFeatureShell guide = shell(KSNewFeatureShell.class);
		Composite canvas = field(guide, "canvas");
		// the pages' own buttons, where the agent clicks them: next, back, next, next and next past the last page
		for (Point p : new Point[] { new Point(527, 675), new Point(462, 675), new Point(527, 675), new Point(590, 675),
				new Point(590, 675) }) {
			assertTrue("in the guide: " + p, canvas.getClientArea().contains(p));
			Event up = new Event();
			up.button = 1;
			up.x = p.x;
			up.y = p.y;
			canvas.notifyListeners(SWT.MouseUp, up);
		}
		assertTrue("the guide closed", guide.isDisposed());
		assertTrue("back to the main window", mainShell.getVisible());
		// hidden again, as the other tests have it
		mainShell.setVisible(false);
	}

	@Test
	public void newbieGuideSavesTheChatIconsPlace() throws Exception {
		Newbie newbie = new Newbie(mainShell);
		newbie.setBlockOnOpen(false);
		// left open for the test (the login's helper closes the other guides)
		keptOpen.add(newbie);
		newbie.open();
		Browser page = field(newbie, "browser");
		assertTrue(waitFor(20, () -> Boolean.TRUE.equals(page.evaluate("return document.getElementById('pos') != null"))));
		// the page's save: the client posts its result, then hands the page the chat icon's code
		page.execute("document.getElementById('pos').value='left';cmd('update');");
		assertTrue(waitFor(10, () -> String.valueOf(page.evaluate("return document.getElementById('code').value"))
				.contains("/ks.j?cI=10001&fI=1\"")));
		newbie.close();
	}

	private static String browserLog() throws Exception {
		return BROWSER_LOG.exists() ? new String(Files.readAllBytes(BROWSER_LOG.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** a click on a link of the status bar, as MouseClickListener takes it */
	private static void click(CLabel label) {
		Event e = new Event();
		e.button = 1;
		label.notifyListeners(SWT.MouseDown, e);
		label.notifyListeners(SWT.MouseUp, e);
		// what a click in the main window runs after it (KSVerShell closes its popovers)
		while (display.readAndDispatch()) {
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T shell(Class<T> type) {
		for (Shell s : display.getShells()) {
			if (type.isInstance(s) && !s.isDisposed()) {
				return (T) s;
			}
		}
		return null;
	}

	@Test
	public void dataCentreOpensTheCardOfAVisitorWithoutAName() throws Exception {
		// no name: the card command ends with an empty name field
		Long recId = ((Number) visitor("enter", "name=")).longValue();
		assertTrue(waitFor(10, () -> mainCtrl.localMemoryService.getVisitorForm(recId) != null));
		KSStatistics2016.openStatistics(display, "semresult");
		Browser page = field(shell(KSStatistics2016.class), "browser");
		assertTrue(waitFor(20, () -> Boolean.TRUE.equals(page.evaluate("return document.querySelector('#card-v" + recId + " a') != null"))));
		page.execute("document.querySelector('#card-v" + recId + " a').click()");
		assertTrue(waitFor(10, () -> shell(VisitorCardAddModify.class) != null));
		shell(VisitorCardAddModify.class).close();
		shell(KSStatistics2016.class).close();
	}
}
