package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.controller.setup.AutoResponseCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPc2015;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeServiceGroup;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.setup.personset.PersonSet2015;
import cn.jalsavel.cs.setup.personset.inside.PersonAboutMe;
import cn.jalsavel.cs.setup.personset.inside.PersonHeadPortrait;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSHintDialog;
import cn.jalsavel.main.status.MarketingSet;
import cn.jalsavel.web.form.commoncfg.CcAutoResponseForm;
import cn.jalsavel.web.form.commoncfg.CcMarketingIndexForm;
import cn.jalsavel.web.form.generatecode.GcCustomerForm;
import cn.jalsavel.web.form.generatecode.GcGroupForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2RespCsSetForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;
import cn.jalsavel.web.form.managecenter.McAutoDistrCustomerForm;
import cn.jalsavel.web.form.managecenter.McAutoDistributeForm;

/**
 * The settings, each from the entry the agent clicks to a setting saved and read back
 * after its window, or the program's login data, is opened again.
 */
public class SettingsJobTest extends JobTestSupport {

	/** the prompts the program showed (their dialogs are closed as the agent would) */
	private static final List<String> prompts = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		mainShell.layout(true, true);
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof KSHintDialog) {
						prompts.add(s.getData().getClass().getSimpleName());
						((Window) s.getData()).close();
					}
				}
			}
		});
	}

	/** the result a controller hands to its callback, or the failure */
	private static Object call(java.util.function.Consumer<KsCommCommand> job) throws Exception {
		final Object[] result = new Object[] { null, null, null };
		job.accept(new KsCommCommand() {
			public void doCallback(Object obj) {
				result[0] = obj;
				result[2] = Boolean.TRUE;
			}

			public void doException(Throwable t) {
				result[1] = t;
			}
		});
		assertTrue("answered", waitFor(20, () -> result[2] != null || result[1] != null));
		if (result[1] != null) {
			throw new AssertionError(result[1]);
		}
		return result[0];
	}

	@Test
	public void avatarIsKeptForTheNextLogin() throws Exception {
		turnOnFeatures("AF_PC_ENTLOGO");
		mainCtrl.openPersonSetup();
		PersonAboutMe aboutMe = find(PersonAboutMe.class);
		File picture = File.createTempFile("avatar", ".png");
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { new ImageData(40, 40, 24, new PaletteData(0xff0000, 0xff00, 0xff)) };
		loader.save(picture.getPath(), SWT.IMAGE_PNG);
		PcCustomerInfo me = (PcCustomerInfo) PersonSetCtrl.getInstance().getCurrentCustomer();
		PersonHeadPortrait dialog = new PersonHeadPortrait(aboutMe, String.valueOf(me.getBaseCustomerId()), picture.getPath(),
				PcConstant.PERSONABOUTME_HEAD);
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertTrue(dialog.saveOrUpate());
		assertTrue("the dialog closes", waitFor(20, () -> dialog.getShell() == null));
		String avatar = me.getHeadPortrait();
		assertNotNull(avatar);
		// the settings window opened again reads the agent from the server, as the next login does
		me.setHeadPortrait(null);
		Map<?, ?> info = (Map<?, ?>) call(c -> PersonSetCtrl.getInstance().loadPersonInfo(c));
		assertEquals(avatar, info.get("headPortrait"));
		assertEquals(avatar, me.getHeadPortrait());
	}

	@Test
	public void settingsTreeStillSwitchesPagesAfterThePageOfButtons() throws Exception {
		// the tree of the settings switches pages through the display's asyncExec (ShrinkTree.mouseUp); the main settings'
		// page, full of buttons, must leave the display idle enough to run it
		mainCtrl.openPersonSetup();
		PersonSet2015 window = find(PersonSet2015.class);
		cn.jalsavel.cs.ui.shrink.ShrinkTree tree = find(window, cn.jalsavel.cs.ui.shrink.ShrinkTree.class);
		for (int i = 0; i < tree.getRoot().getChildCount(); i++) {
			cn.jalsavel.main.dialoglist.KTree.KItem head = (cn.jalsavel.main.dialoglist.KTree.KItem) tree.getRoot().getChildAt(i);
			if (head.getUserObject() instanceof cn.jalsavel.cs.setup.personset.inside.PersonMainSet) {
				tree.onItemSelected(head);
			}
		}
		boolean[] ran = { false };
		display.asyncExec(() -> ran[0] = true);
		// one event at a time: buttons repainting without end would keep the display from its asyncExec runnables
		long end = System.currentTimeMillis() + 5000;
		while (!ran[0] && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		assertTrue("the next page's switch runs", ran[0]);
	}

	@Test
	public void greetingDefaultIsSavedAndComesBackAtTheLogin() throws Exception {
		PersonSet2015.open2(mainShell, cn.jalsavel.cs.setup.personset.inside.PersonPcHello.class, false, 0);
		AutoResponseCtrl ctrl = mainCtrl.getAutoResponseCtrl();
		// the greeting page's "default" button
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isDefault", true);
		params.put("languageType", "zh_CN");
		params.put("siteId", null);
		PcAutoResponseForm defaults = (PcAutoResponseForm) call(c -> ctrl.requestAsync("pc_ar_detail", params, c));
		assertEquals("Hello, welcome! How can I help you?", defaults.getAutoWelcome());
		// taken into the page's form and saved with the window
		PcAutoResponseForm form = ctrl.getPcAutoResponse("zh_CN", null);
		form.setEnabled(defaults.getEnabled());
		form.setAutoWelcome(defaults.getAutoWelcome());
		call(c -> ctrl.saveAll(c));
		// the window closed, the program started again: its login data brings the greeting back
		ctrl.clearCaches();
		SocketCtrl.getInstance().loadLoginInfo();
		assertEquals("Hello, welcome! How can I help you?", ctrl.getPcAutoResponse("zh_CN", null).getAutoWelcome());
		assertEquals(Boolean.TRUE, ctrl.getPcAutoResponse("zh_CN", null).getEnabled());
	}

	@Test
	public void busyReplyAddedGetsItsOwnIdAndComesBackAtTheLogin() throws Exception {
		AutoResponseCtrl ctrl = mainCtrl.getAutoResponseCtrl();
		// the greeting page adds a busy reply with a negative id and its text
		PcStatusResponseForm lunch = new PcStatusResponseForm();
		lunch.setReplyId(-1);
		lunch.setReplyTitle("Lunch");
		ctrl.loadStatusResponses().add(lunch);
		PcStatusResponseDetailForm text = new PcStatusResponseDetailForm();
		text.setReplyId(-1);
		text.setLanguageType("zh_CN");
		text.setReplyContent("Back at one o'clock");
		ctrl.replaceStatusResponseDetails(-1, Collections.singletonMap("zh_CN", text));
		call(c -> ctrl.saveAll(c));
		ctrl.clearCaches();
		SocketCtrl.getInstance().loadLoginInfo();
		List<PcStatusResponseForm> replies = ctrl.loadStatusResponses();
		assertEquals(1, replies.size());
		assertEquals("Lunch", replies.get(0).getReplyTitle());
		assertTrue(replies.get(0).getReplyId() > 0);
		PcStatusResponseDetailForm detail = ctrl.loadStatusResponseDetails().get(0);
		assertEquals(replies.get(0).getReplyId(), detail.getReplyId());
		assertEquals("Back at one o'clock", detail.getReplyContent());
	}

	@Test
	public void busyReplyTextsAreNotDoubledWhenThePageOpensAgain() throws Exception {
		AutoResponseCtrl ctrl = mainCtrl.getAutoResponseCtrl();
		List<PcStatusResponseDetailForm> kept = mainCtrl.localMemoryService.getStatusResponseDetails();
		PcStatusResponseDetailForm text = new PcStatusResponseDetailForm();
		text.setReplyId(1);
		text.setLanguageType("zh_CN");
		text.setReplyContent("Back soon");
		mainCtrl.localMemoryService.setStatusResponseDetails(new ArrayList<PcStatusResponseDetailForm>(Collections.singletonList(text)));
		try {
			// the busy-reply page opened, left unsaved and opened again
			ctrl.loadStatusResponseDetails();
			assertEquals(1, ctrl.loadStatusResponseDetails().size());
		} finally {
			mainCtrl.localMemoryService.setStatusResponseDetails(kept);
			ctrl.clearCaches();
		}
	}

	@Test
	public void backupIsRestoredAndAutoStartKept() throws Exception {
		PersonSet2015.open2(mainShell, PersonAboutMe.class, false, 0);
		// the page's QR code loaded, as the agent sees it, before the restore builds the pages anew
		jobDone("setQrCore", 20);
		PersonSetCtrl ctrl = PersonSetCtrl.getInstance();
		ctrl.saveConfigValues(mainShell, Collections.singletonMap("a_dr_fzall", "45"));
		ctrl.backupData(find(PersonSet2015.class));
		assertTrue("the backup reaches the server", waitFor(20, () -> get("/upload/10001/1101/backup_cs.zip").length() > 0));
		// the backup over (its local archive deleted) before the restore fetches the archive to the same place
		jobDone("backupData", 20);
		ctrl.saveConfigValues(mainShell, Collections.singletonMap("a_dr_fzall", "50"));
		ctrl.restoreData(find(PersonSet2015.class));
		assertTrue("the backed-up value is back",
				waitFor(20, () -> "45".equals(ctrl.getConfigValues(new String[] { "a_dr_fzall" }).get("a_dr_fzall"))));
		// the general page's auto-start, read back as the page reads it
		Map<String, Object> general = new HashMap<String, Object>();
		general.put("AUTORUN", Boolean.TRUE);
		ctrl.applyGeneralConfig(mainShell, general);
		assertTrue(waitFor(10, () -> Boolean.TRUE.equals(ctrl.getGeneralConfig().get("AUTORUN"))));
	}

	@Test
	public void setupPageOpensWithTheToken() throws Exception {
		File log = new File("target/browser.log");
		long before = log.exists() ? log.length() : 0;
		// the setup centre's staff button
		mainCtrl.openCoreBrowser("webVersion2016_cslogin", "cfgmgr/cusmgr");
		assertTrue(waitFor(20, () -> log.exists() && new String(Files.readAllBytes(log.toPath())).substring((int) before)
				.contains("iconTitle=cfgmgr/cusmgr")));
		String url = new String(Files.readAllBytes(log.toPath())).substring((int) before).trim();
		assertTrue(url, url.startsWith(base + "/ks/webVersion2016_cslogin?token="));
		assertTrue(url, url.contains("&compId=10001&loginname=agent"));
		assertTrue(get(url.substring(base.length())).contains("webVersion2016_cslogin"));
	}

	@Test
	public void chatCodeStyleIsLockedAndStaysSo() throws Exception {
		GenerateCodeShell shell = openGenerateCode();
		GenerateCodeCtrl ctrl = shell.getController();
		assertTrue("the site's styles are shown", waitFor(20, () -> ctrl.getCachedStyles() != null && !ctrl.getCachedStyles().isEmpty()));
		Gc2BasicCfgForm style = ctrl.getCachedStyles().get(0);
		assertEquals("Default style", style.getCodeName());
		call(c -> ctrl.lockStyle(style, new KsCommCommandImpl(shell) {
			public void onFinished(Object data) {
				c.doCallback(data);
			}
		}));
		// the style's settings window: its PC reception, saved and opened again
		AutoAssignCtrl panels = new AutoAssignCtrl();
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("panelType", "PCRESPCFG");
		query.put("codeId", style.getCodeId());
		@SuppressWarnings("unchecked")
		List<Gc2RespCsSetForm> reception = (List<Gc2RespCsSetForm>) call(c -> panels.loadServerData("nv2015_gc_queryByPanel", query,
				new KsCommCommandImpl() {
					public void onFinished(Object data) {
						c.doCallback(data);
					}
				}));
		Gc2RespCsSetForm chinese = new Gc2RespCsSetForm();
		chinese.setLanguageType("zh_CN");
		chinese.setRespTitle("Choose a service group");
		reception.add(chinese);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("codeId", style.getCodeId());
		data.put("PCRESPCFG", reception);
		call(c -> panels.updateClientSettings("nv2015_gc_updateByPanel", c, data));
		shell.dispose();
		GenerateCodeShell again = openGenerateCode();
		assertTrue(waitFor(20, () -> again.getController().getCachedStyles() != null));
		assertEquals(Boolean.TRUE, again.getController().getCachedStyles().get(0).getLockStatus());
		again.dispose();
		@SuppressWarnings("unchecked")
		List<Gc2RespCsSetForm> kept = (List<Gc2RespCsSetForm>) call(c -> panels.loadServerData("nv2015_gc_queryByPanel", query,
				new KsCommCommandImpl() {
					public void onFinished(Object data) {
						c.doCallback(data);
					}
				}));
		assertEquals("Choose a service group", kept.get(0).getRespTitle());
	}

	@Test
	public void pageShowsAfterTheCodeListIsEmptied() throws Exception {
		GenerateCodeShell shell = openGenerateCode();
		assertTrue(waitFor(20, () -> shell.getSelectedCodeItem() != null && field(shell, "pcWindowFrameComp") != null));
		// the code list reloaded empty, as after its last code is deleted, then the page's toolbar item
		shell.reloadCodeList(new ArrayList<Gc2BasicCfgForm>());
		shell.showTab(field(shell, "pcWindowFrameComp"), "");
		assertNull(shell.getSelectedCodeItem());
		shell.dispose();
	}

	@Test
	public void oneServiceGroupOfTheReceptionIsKept() throws Exception {
		// the PC reception's service groups: the one group 5 chosen, as its stored "5" gives
		Shell window = new Shell(mainShell);
		GenerateCodeServiceGroup groups = new GenerateCodeServiceGroup(window, false);
		GcGroupForm group = new GcGroupForm();
		group.setGroupId(5);
		group.setGroupName("Sales");
		GcCustomerForm member = new GcCustomerForm();
		member.setCustomerId(8);
		member.setGroupId(5);
		groups.setGroupForms(Collections.singletonList(group)).setCustomerForms(Collections.singletonList(member));
		groups.parseGroupSpec("5", "_").reset();
		// what the reception saves as its groups
		assertEquals("5", groups.buildGroupString("_"));
		window.dispose();
	}

	/** as KSInstallCore2016.openGenerateCode */
	private static GenerateCodeShell openGenerateCode() {
		GenerateCodeShell shell = new GenerateCodeShell(mainShell);
		GenerateCodeCtrl ctrl = new GenerateCodeCtrl(shell);
		shell.setController(ctrl);
		ctrl.loadStyleData();
		shell.setSize(865, 659);
		shell.open();
		return shell;
	}

	@Test
	public void chatWindowPanelIsSavedAndLoadedAgain() throws Exception {
		// the setup centre's chat-window button
		AntiClientSet2015.openPanel(mainShell, ChatWindowPc2015.class);
		ChatWindowPc2015 panel = find(ChatWindowPc2015.class);
		assertTrue("the panel's settings are loaded", waitFor(20, () -> field(panel, "cfgForm") != null));
		// the agent types the window's title
		Text title = (Text) named(panel, "cwTitle");
		assertEquals("Online service", title.getText());
		title.setText("Our service desk");
		panel.setChanged(true);
		AntiClientSet2015 window = find(AntiClientSet2015.class);
		assertTrue(window.saveOrUpate());
		assertTrue("saved and closed", waitFor(20, () -> window.isDisposed()));
		AntiClientSet2015.openPanel(mainShell, ChatWindowPc2015.class);
		ChatWindowPc2015 again = find(ChatWindowPc2015.class);
		assertTrue(waitFor(20, () -> field(again, "cfgForm") != null));
		assertEquals("Our service desk", ((Text) named(again, "cwTitle")).getText());
		find(AntiClientSet2015.class).dispose();
	}

	@Test
	public void allocationIsSavedAndLoadedAgain() throws Exception {
		turnOnFeatures("AF_OC_AUTODISTRIBUTE");
		AutoAssignCtrl ctrl = new AutoAssignCtrl();
		McAutoDistributeForm form = (McAutoDistributeForm) call(c -> ctrl.loadDistrCustomer(c));
		McAutoDistrCustomerForm one = new McAutoDistrCustomerForm();
		one.setReceiveWeight(3);
		one.setReceiveArea("north");
		form.getCustomerInfos().add(one);
		form.setDistByWeight(Boolean.TRUE);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("AUTOASSIGN", form);
		call(c -> ctrl.updateClientSettings("nv_2015_distrCustomer_update", c, data));
		McAutoDistributeForm again = (McAutoDistributeForm) call(c -> ctrl.loadDistrCustomer(c));
		assertEquals(Boolean.TRUE, again.getDistByWeight());
		assertEquals("north", again.getCustomerInfos().get(0).getReceiveArea());
		assertEquals(Integer.valueOf(3), again.getCustomerInfos().get(0).getReceiveWeight());
	}

	@Test
	public void waitingReplyIsSavedAndReachesAWaitingVisitor() throws Exception {
		AutoResponseCtrl ctrl = mainCtrl.getAutoResponseCtrl();
		// the system button opens the automatic replies' window, which loads them: the company's defaults
		ctrl.openShell(0);
		call(c -> ctrl.loadAutoResponse(1, "zh_CN", c));
		assertEquals("Thank you for your visit.", ctrl.getCcAutoResponse("zh_CN", 1).getDialogEndContent());
		// the request reply's page: turned on, after a second, its text; the waiting replies' pages (ar_wait1, ar_wait2) turned on
		CcAutoResponseForm form = ctrl.getCcAutoResponse("zh_CN", 1);
		form.setR1EnableTimeInterval(true);
		form.setR1TimeInterval(1);
		form.setR1AutoContent("One moment please");
		form.setR2EnableTimeInterval(true);
		form.setR2TimeInterval(1);
		form.setR5EnableTimeInterval(true);
		form.setR5TimeInterval(2);
		form.setR5AutoContent("Still looking for an agent");
		call(c -> ctrl.saveAll(c));
		ctrl.clearCaches();
		call(c -> ctrl.loadAutoResponse(1, "zh_CN", c));
		assertEquals("One moment please", ctrl.getCcAutoResponse("zh_CN", 1).getR1AutoContent());
		// the form's other replies stay as they were
		assertEquals("Sorry to keep you waiting, we will answer you soon.", ctrl.getCcAutoResponse("zh_CN", 1).getR2AutoContent());
		assertEquals("Thank you for your visit.", ctrl.getCcAutoResponse("zh_CN", 1).getDialogEndContent());
		// a visitor who waits gets them, and the agent's record of its dialog shows them (9/802)
		Long recId = ((Number) visitor("enter", "name=Wendy")).longValue();
		List<String> replies = java.util.Arrays.asList("One moment please", "Sorry to keep you waiting", "Still looking for an agent");
		assertTrue(waitFor(20, () -> replies.stream().allMatch(get("/visitor/read?recId=" + recId)::contains)));
		assertTrue(waitFor(10, () -> replies.stream().allMatch(text -> loginCtrl.localDBService.findTempRecords(recId, "").stream()
				.anyMatch(r -> String.valueOf(r.getRecContent()).contains(text)))));
	}

	@Test
	public void marketingFromTheStatusBarIsSavedAndLoadedAgain() throws Exception {
		turnOnFeatures("AF_OC_MARKETSET");
		// the main window's status bar after the login (SocketCtrl's), for a company with the marketing service
		KSStatusBar bar = mainShell.getStatusBarWidget();
		bar.initData();
		CLabel link = field(bar, "loginLabel");
		assertNotNull("the marketing link is shown", link);
		link.notifyListeners(SWT.MouseDown, mouse());
		link.notifyListeners(SWT.MouseUp, mouse());
		MarketingSet set = field(mainCtrl, "marketingSet");
		assertNotNull("the marketing settings open", set);
		assertTrue(waitFor(20, () -> mainCtrl.localMemoryService.getMarketingIndex() != null));
		CcMarketingIndexForm form = mainCtrl.localMemoryService.getMarketingIndex();
		assertNull(form.getZsOpChat());
		form.setZsOpChat(7);
		form.setZsSrcSearch(3);
		call(c -> mainCtrl.saveMarketingIndex(form, c));
		set.close();
		mainCtrl.localMemoryService.setMarketingIndex(null);
		mainCtrl.showMarketingSet();
		assertTrue(waitFor(20, () -> mainCtrl.localMemoryService.getMarketingIndex() != null));
		assertEquals(Integer.valueOf(7), mainCtrl.localMemoryService.getMarketingIndex().getZsOpChat());
		assertEquals(Integer.valueOf(3), mainCtrl.localMemoryService.getMarketingIndex().getZsSrcSearch());
	}

	private static Event mouse() {
		Event e = new Event();
		e.button = 1;
		return e;
	}

	@Test
	public void replyTimeoutCannotBeDeletedDownToZero() throws Exception {
		// the message reminders' reply timeout (1 to 999 seconds): the agent deletes the 1 of 10
		mainCtrl.openPersonSetup();
		cn.jalsavel.cs.ui.shrink.ShrinkTree tree = find(find(PersonSet2015.class), cn.jalsavel.cs.ui.shrink.ShrinkTree.class);
		for (int i = 0; i < tree.getRoot().getChildCount(); i++) {
			cn.jalsavel.main.dialoglist.KTree.KItem head = (cn.jalsavel.main.dialoglist.KTree.KItem) tree.getRoot().getChildAt(i);
			if (head.getUserObject() instanceof cn.jalsavel.cs.setup.personset.inside.PersonNews) {
				tree.onItemSelected(head);
			}
		}
		cn.jalsavel.cs.setup.personset.inside.PersonNews news = find(cn.jalsavel.cs.setup.personset.inside.PersonNews.class);
		assertTrue("the reminders' page is built", waitFor(10, () -> named(news, "b_timename") != null));
		Text timeout = (Text) named(news, "b_timename");
		timeout.setText("10");
		timeout.setSelection(0, 1);
		timeout.insert("");
		assertEquals("10", timeout.getText());
		timeout.setSelection(0, 2);
		timeout.insert("");
		assertEquals("", timeout.getText());
	}

	@Test
	public void hotKeyIsFreeAgainAfterTheDefaults() throws Exception {
		// the dialogue settings' hot keys: the agent gives "previous dialog" Ctrl+Alt+Q, takes the defaults, then Q again
		mainCtrl.openPersonSetup();
		cn.jalsavel.cs.ui.shrink.ShrinkTree tree = find(find(PersonSet2015.class), cn.jalsavel.cs.ui.shrink.ShrinkTree.class);
		for (int i = 0; i < tree.getRoot().getChildCount(); i++) {
			cn.jalsavel.main.dialoglist.KTree.KItem head = (cn.jalsavel.main.dialoglist.KTree.KItem) tree.getRoot().getChildAt(i);
			if (head.getUserObject() instanceof cn.jalsavel.cs.setup.personset.inside.PersonDialogue) {
				tree.onItemSelected(head);
			}
		}
		cn.jalsavel.cs.setup.personset.inside.PersonDialogue dialogue = find(cn.jalsavel.cs.setup.personset.inside.PersonDialogue.class);
		assertTrue("the dialogue page is built", waitFor(10, () -> named(dialogue, "a_s_p_k") != null));
		Text previous = (Text) named(dialogue, "a_s_p_k");
		Event q = new Event();
		q.keyCode = 'q';
		previous.notifyListeners(SWT.KeyDown, q);
		assertEquals("Ctrl+Alt+Q", previous.getText());
		cn.jalsavel.frame.widgets.KSArrowBtn defaults = find(previous.getParent().getParent(), cn.jalsavel.frame.widgets.KSArrowBtn.class);
		// the default button's click (drawn off screen in the page's scrolled area: its listener, as its mouseUp calls it)
		((org.eclipse.swt.widgets.Listener) field(defaults, "listener")).handleEvent(mouse());
		assertTrue("the defaults are filled in", !"Ctrl+Alt+Q".equals(previous.getText()));
		q = new Event();
		q.keyCode = 'q';
		previous.notifyListeners(SWT.KeyDown, q);
		assertEquals("Ctrl+Alt+Q", previous.getText());
	}

}
