package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import org.apache.commons.beanutils.BeanMap;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.micro.KSMicroTagCtrl;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.dirsir.DirsirHistoryRecrod;
import cn.jalsavel.dirsir.DirsirInfo;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.dirsir.DirsirTrack;
import cn.jalsavel.dirsir.DirsirTrackPanel;
import cn.jalsavel.dirsir.DirsirTrackShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.KSRName;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.web.form.ec.EcVipGroupForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

/**
 * The DIRSIR window: the switch, the restart into DirsirMainShell, a visitor picked in its dialog
 * list, its action bar after an accept, its setup and function pages, a shop visitor's VIP info, goods track and orders.
 */
public class DirsirJobTest extends JobTestSupport {

	private static DirsirMainShell shell;

	@BeforeClass
	public static void switchAndLogIn() throws Exception {
		startServer();
		// the title bar's switch (NorthPanel → toggleMainVer), then the restarted program's start
		mainCtrl.toggleMainVer();
		assertTrue(mainCtrl.initConfig());
		shell = new DirsirMainShell(display, SWT.NONE);
		shell.setSize(1062, 720);
		mainCtrl.dirsirMainShell = shell;
		login(shell, "agent", "agent123");
		// the login's record download and the SDK's start (EteSysCtrl.restoreMainShell, 2 s on) end by opening the list's
		// visitor again: awaited here, with the function page up, which the latter takes down
		shell.selectedItem(KSFunction2014.class);
		shell.open();
		// the prompts the agent reads and closes ("saved", ...)
		closePrompts();
		assertTrue(waitFor(60, () -> CSashForm.class.equals(shell.getSlClass()) && org.eclipse.core.runtime.jobs.Job.getJobManager().isIdle()));
	}

	/** the switch back, for the tests that share the test home */
	@AfterClass
	public static void switchBack() {
		mainCtrl.toggleMainVer();
	}

	/** a click on the DIRSIR window's left panel, at the entry that far above its bottom */
	private static void clickLeftBottom(int rowsUp) throws Exception {
		Composite left = (Composite) shell.getChildren()[0];
		settle(left);
		Rectangle area = left.getClientArea();
		Event up = new Event();
		up.button = 1;
		up.x = area.width / 2;
		up.y = area.height - 64 * rowsUp + 32;
		left.notifyListeners(SWT.MouseUp, up);
	}

	@Test
	public void setupAndFunctionPagesOpenInTheWindowAndReturn() throws Exception {
		clickLeftBottom(1);
		assertTrue("setup page", waitFor(10, () -> KSInstallCore.class.equals(shell.getSlClass())));
		clickLeftBottom(2);
		assertTrue("function page", waitFor(10, () -> KSFunction2014.class.equals(shell.getSlClass())));
		clickLeftBottom(3);
		assertTrue("back to the dialogs", waitFor(10, () -> CSashForm.class.equals(shell.getSlClass())));
	}

	@Test
	public void leftPanelsEntriesHaveIconsAndTheWhiteTextsStandOut() throws Exception {
		// the bottom entries: setup, function and return (while a page is open), each with its skin's icon
		SWTResourceManager skin = SWTResourceManager.getInstance();
		KSRName r = KSRName.getInstance();
		for (String key : new String[] { r.dirleft_set, r.dirleft_function, r.dirleft_return }) {
			assertTrue(key, skin.getKSGcFrom(key) != null);
		}
		// the left panel's and the title bar's texts (header, tabs, actions) are drawn white on the skin's colours
		RGB white = skin.getColor(r.color_white).getRGB();
		assertNotEquals(white, shell.getChildren()[0].getBackground().getRGB());
		assertNotEquals(white, shell.contentPanel.getBackground().getRGB());
	}

	/** a click on the tab of the DIRSIR title bar's tab row at the given index, as the agent does */
	private static void clickTab(int index) throws Exception {
		String[] names = { "快捷短语", "访客资料", "轨迹", "聊天记录" };
		GC gc = new GC(shell.contentPanel);
		gc.setFont(SWTResourceManager.getInstance().getFont("微软雅黑", FontResources.f9, SWT.NONE));
		settle(shell.contentPanel);
		int x = 6;
		for (int i = 0; i < index; i++) {
			x += gc.textExtent(names[i]).x + 16 + 2;
		}
		gc.dispose();
		Event e = new Event();
		e.button = 1;
		e.x = x + 5;
		e.y = 32 + 17;
		shell.contentPanel.notifyListeners(SWT.MouseDown, e);
		shell.contentPanel.notifyListeners(SWT.MouseUp, e);
	}

	@Test
	public void visitorPickedInTheDialogListShowsItsHistoryAndCard() throws Exception {
		Long recId = ((Number) visitor("enter", "name=Picked")).longValue();
		assertTrue(waitFor(10, () -> loginCtrl.localMemoryService.getVisitorInfo(recId) != null));
		SocketCtrl.getInstance().acceptChat(recId);
		visitor("say", "recId=" + recId + "&text=Picked+asks");
		// the agent clicks the visitor's row in the dialog list
		clickRow(recId, SWT.MouseUp);
		assertTrue("the side panels' visitor", waitFor(10, () -> shell.getVisitor() != null && recId.equals(shell.getVisitor().getBaseRecId())));
		// its history tab, then its card tab
		clickTab(3);
		assertEquals(DirsirHistoryRecrod.class, shell.getCurrentClass());
		Browser history = find((DirsirHistoryRecrod) field(shell, "historyRecord"), Browser.class);
		assertTrue("history shown", waitFor(20, () -> html(history).contains("Picked asks")));
		clickTab(4);
		assertEquals(KSVisitorCard.class, shell.getCurrentClass());
		KSVisitorCard card = field(shell, "visitorCard");
		assertTrue("card shown", waitFor(10, () -> recId.equals(card.getShownRecId())));
	}

	/** the press on the visitor's row of the dialog list, then the given event (a click's up, a double-click) there */
	private static void clickRow(Long recId, int type) throws Exception {
		KSVisitorList list = shell.getKsDialogList().getVisitorList();
		assertTrue("row shown", waitFor(10, () -> list.getVisitorItemById(recId) != null));
		Map<Rectangle, Object> rows = field(list, "itemRects");
		list.redraw();
		assertTrue("row drawn", waitFor(10, () -> rows.containsValue(list.getVisitorItemById(recId))));
		Rectangle row = rows.keySet().stream().filter(r -> rows.get(r) == list.getVisitorItemById(recId)).findFirst().get();
		Event e = new Event();
		e.button = 1;
		e.x = row.x + row.width / 2;
		e.y = row.y + row.height / 2;
		list.notifyListeners(SWT.MouseDown, e);
		list.notifyListeners(type, e);
	}

	@Test
	public void actionBarFollowsAnAcceptByDoubleClick() throws Exception {
		// a waiting visitor picked (accept on, end off), then accepted by a double-click on its row
		Long recId = ((Number) visitor("enter", "name=Waiter")).longValue();
		clickRow(recId, SWT.MouseUp);
		assertTrue("waiting", waitFor(10, () -> shell.getVisitor() != null && recId.equals(shell.getVisitor().getBaseRecId())
				&& (Integer) field(shell, "acceptState") == 0 && (Integer) field(shell, "endState") == 3));
		clickRow(recId, SWT.MouseDoubleClick);
		assertTrue("the dialog's: accept off, end on", waitFor(10, () -> (Integer) field(shell, "acceptState") == 3
				&& (Integer) field(shell, "endState") == 0));
	}

	@Test
	public void trackPopupShowsTheVisitorsRecordsInItsHeight() throws Exception {
		// the track panel's arrow (DirsirTrackPanel.showShell) opens the popup, whose page takes the rows
		Long recId = ((Number) visitor("enter", "name=Tracked")).longValue();
		assertTrue(waitFor(10, () -> loginCtrl.localMemoryService.getVisitorInfo(recId) != null));
		SocketCtrl.getInstance().acceptChat(recId);
		visitor("say", "recId=" + recId + "&text=Tracked+asks");
		assertTrue("record kept", waitFor(10, () -> loginCtrl.localDBService.getDialogRecordList(recId).size() > 0));
		// the visitor the dialog list's row opens
		mainCtrl.getMessageCtrl().showVisitorDefault(recId, 1);
		DirsirTrackPanel panel = (DirsirTrackPanel) shell.getDriMessage().getContentComposite();
		panel.showShell();
		DirsirTrackShell popup = field(panel, "shell");
		assertTrue("popup shown", waitFor(20, () -> field(popup, "browser") != null));
		Browser page = field(popup, "browser");
		assertTrue("the record's row", waitFor(20, () -> html(page).contains("Tracked asks")));
		// sized to its rows, each shown once
		assertTrue(waitFor(10, () -> popup.getSize().y == ((Number) page.evaluate("return document.body.scrollHeight")).intValue()));
		assertEquals(1, html(page).split("Tracked asks", -1).length - 1);
		assertEquals(page.evaluate("return window.innerHeight"), page.evaluate("return document.documentElement.scrollHeight"));
		popup.close();
	}

	/** a paint of the panel, which lays out what it draws, before a click on it */
	private static void settle(Composite panel) throws Exception {
		panel.redraw();
		long end = System.currentTimeMillis() + 300;
		waitFor(1, () -> System.currentTimeMillis() > end);
	}

	private static String html(Browser browser) {
		Object text = browser.evaluate("return document.body.innerHTML");
		return text == null ? "" : text.toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void shopMembersVipInfoTrackAndOrdersShow() throws Exception {
		Long recId = ((Number) visitor("enter", "name=Shopper")).longValue();
		assertTrue(waitFor(10, () -> loginCtrl.localMemoryService.getVisitorInfo(recId) != null));
		SocketCtrl.getInstance().acceptChat(recId);
		// the visitor logs in to the shop as a member (2/503), opens a goods page (2/500) and orders
		Long vipId = ((Number) visitor("vip", "recId=" + recId + "&vipName=Shopper")).longValue();
		TdVisitorInfoForm v = loginCtrl.localMemoryService.getVisitorInfo(recId);
		assertTrue("member bound", waitFor(10, () -> vipId.equals(v.getVipId())));
		visitor("goods", "recId=" + recId + "&goodsId=101&name=" + URLEncoder.encode("Tea cup", "UTF-8") + "&price=25");
		Long orderId = ((Number) visitor("order", "recId=" + recId + "&goodsId=101&num=2&phone=123&address=Main+St")).longValue();

		// VIP info and the goods track are paid services
		turnOnFeatures(IncrementServices.AF_EC.name(), IncrementServices.AF_EC_GOODSTRACK.name());
		// the agent selects the visitor (as the recent-contact list does) and opens its details tab
		shell.openView(KSRecentContact.class, v, "test");
		clickTab(1);
		assertEquals(DirsirInfo.class, shell.getCurrentClass());
		DirsirInfo info = field(shell, "info");
		info.openWindow(Browser.class);
		Browser vipBrowser = field(info, "vipBrowser");
		assertTrue("VIP info shown", waitFor(20, () -> html(vipBrowser).contains("Shopper")));

		// a group saved as the group manager's editor saves it, then offered on the VIP page
		EcVipGroupForm group = new EcVipGroupForm();
		group.setGroupName("Gold");
		boolean[] saved = { false };
		KSMicroTagCtrl.getInstance().queryTagsAsync("ec_vipgroup_save", new BeanMap(group), new KsCommCommandImpl() {
			public void onSuccess(Object result) {
				saved[0] = true;
			}
		});
		assertTrue("group saved", waitFor(20, () -> saved[0]));
		info.openWindow(Browser.class);
		assertTrue("group offered on the page", waitFor(20, () -> html(vipBrowser).contains("Gold")));
		// the page filled with the member's values (a remark-less member's hint grey), after which the form is the agent's
		assertTrue(waitFor(20, () -> "rgb(153, 153, 153)".equals(vipBrowser.evaluate("return document.getElementById('remarkId').style.color"))));

		// the page's loads over (each answer fills the groups and the member's values 100 to 300 ms later), as the agent
		// sees the form before editing it: a late fill would set the group back between the edit and its save
		settle();
		// the member regrouped, with a remark: both come back in the member's load
		vipBrowser.execute("var s = document.getElementsByName('groupId')[0]; s.value = s.options[s.options.length - 1].value;"
				+ "document.getElementsByName('remark')[0].value = 'likes tea'; saveResult();");
		assertTrue("VIP info saved", waitFor(20, () -> get("/ks/ec_vipinfo_load?KSRESTYPE=json&vipId=" + vipId).contains("likes tea")));
		String groups = get("/ks/ec_vipgroup_query?KSRESTYPE=json");
		String vip = get("/ks/ec_vipinfo_load?KSRESTYPE=json&vipId=" + vipId);
		String groupId = groups.replaceAll("(?s).*\"groupId\":\"(\\d+)\".*", "$1");
		assertTrue(vip, vip.contains("\"groupId\":" + groupId));

		// the track tab: the goods the member viewed, then its order
		clickTab(2);
		assertEquals(DirsirTrack.class, shell.getCurrentClass());
		DirsirTrack track = field(shell, "track");
		Browser goodsBrowser = field(track, "goodsBrowser");
		assertTrue("goods track shown", waitFor(20, () -> html(goodsBrowser).contains("Tea cup")));
		// the goods' send button: the goods reach the visitor's side
		goodsBrowser.execute("document.title='ECSEND'");
		assertTrue("goods sent to the visitor", waitFor(20, () -> get("/visitor/read?recId=" + recId).contains("Tea cup")));
		Composite tabBar = field(track, "tabBar");
		settle(tabBar);
		Rectangle details = field(track, "detailsTabBounds");
		Event e = new Event();
		e.button = 1;
		e.x = details.x + details.width / 2;
		e.y = details.y + details.height / 2;
		tabBar.notifyListeners(SWT.MouseDown, e);
		// the details page loads on the first click; the agent clicks again once it shows
		Browser detailsBrowser = field(track, "detailsBrowser");
		assertTrue(waitFor(20, () -> "function".equals(detailsBrowser.evaluate("return typeof appendHtml"))));
		tabBar.notifyListeners(SWT.MouseDown, e);
		assertTrue("order shown", waitFor(20, () -> html(detailsBrowser).contains("NO" + orderId)));
		// its send link: the order, its receiver, phone and address reach the visitor's side
		detailsBrowser.execute("document.title='SENDADDRESS=\u00a7" + orderId + "'");
		assertTrue("order sent to the visitor", waitFor(20, () -> get("/visitor/read?recId=" + recId).contains("NO" + orderId + " Shopper 123 Main St")));
	}

	@Test
	public void recommendedReplyIsConfirmedBeforeItTurnsOn() throws Exception {
		// the agent ticks the message panel's recommended reply (a robot service, turned on here): the
		// confirmation is asked, and left unconfirmed, the box is unticked again
		Object dao = field(loginCtrl.localMemoryService, "memoryDao");
		java.lang.reflect.Field features = dao.getClass().getDeclaredField("features");
		features.setAccessible(true);
		Object bought = features.get(dao);
		turnOnFeatures(IncrementServices.AF_OC_AUTOTG.name());
		Shell host = new Shell(display);
		boolean[] asked = { false };
		Runnable answer = new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (!s.isDisposed() && s.getData() instanceof KSConfirmDialog) {
						asked[0] = true;
						((KSConfirmDialog) s.getData()).close();
						return;
					}
				}
				display.timerExec(200, this);
			}
		};
		try {
			DirSirMessage message = new DirSirMessage(host, SWT.NONE);
			message.initContents();
			Button recommend = field(message, "recommendButton");
			// the agent ticks it a while after the panel shows (a tick within its first second is refused as too quick)
			long shown = System.currentTimeMillis();
			waitFor(3, () -> System.currentTimeMillis() - shown > 1500);
			display.timerExec(200, answer);
			recommend.setSelection(true);
			recommend.notifyListeners(SWT.Selection, new Event());
			assertTrue("confirmation asked", asked[0]);
			assertFalse("unticked", recommend.getSelection());
			assertFalse(message.isSending());
		} finally {
			display.timerExec(-1, answer);
			host.dispose();
			features.set(dao, bought);
		}
	}
}
