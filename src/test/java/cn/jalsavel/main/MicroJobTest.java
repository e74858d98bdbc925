package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.micro.KSWaitingShell;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.main.dialoglist.VTree.KSSDKVisitorMenu;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.main.dialoglist.Micro.KSMicroMenu;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

/**
 * The WeChat and app (SDK) channels: a follower and an app user come through the stand-in's visitor
 * side, are accepted, chat both ways, are transferred and end, through the client's own controllers.
 */
public class MicroJobTest extends JobTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
	}

	/** the dialog as the visitor's side reads it */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> read(String channel, Long recId) throws Exception {
		return (Map<String, Object>) visitor(channel + "/read", "recId=" + recId);
	}

	@SuppressWarnings("unchecked")
	private static boolean agentSaid(String channel, Long recId, String text) throws Exception {
		for (Map<String, Object> r : (List<Map<String, Object>>) read(channel, recId).get("records")) {
			if ("agent".equals(r.get("from")) && String.valueOf(r.get("text")).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** clicks the item of the menu the row's right click shows */
	private static void click(String text) {
		Menu shown = mainShell.getMenu();
		for (MenuItem item : shown.getItems()) {
			if (text.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	@Test
	public void job73WeChatVisitorIsAcceptedChatsAndEnds() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Follower")).longValue();
		assertTrue("follower known to the client (7/420)", waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		WxVisitorDialogForm follower = micro.localMicroIml.getVisitorDialog(recId);

		// accept from the row's menu (1/404)
		KSMicroMenu menu = new KSMicroMenu(mainShell);
		menu.showMenu(follower, null, false);
		click(Messages.dialog_receive);
		assertTrue("accepted at the visitor's side", waitFor(10, () -> Double.valueOf(1).equals(read("wx", recId).get("curCsId"))));
		assertTrue("the client knows it is its dialog", waitFor(10,
				() -> Integer.valueOf(1).equals(micro.localMicroIml.getVisitorDialog(recId).getCurCusId())));

		// the follower speaks (7/418), the agent answers (1/419)
		visitor("wx/say", "recId=" + recId + "&text=" + URLEncoder.encode("hello from wechat", "UTF-8"));
		mainCtrl.getMessageCtrl().sendWeixinMessage(micro.localMicroIml.getVisitorDialog(recId), "welcome, follower");
		assertTrue("reply reached the follower", waitFor(10, () -> agentSaid("wx", recId, "welcome, follower")));

		// the agent ends the dialog (1/435)
		micro.endMicroDialog(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue("ended at the visitor's side", waitFor(10, () -> Double.valueOf(6).equals(read("wx", recId).get("curStatus"))));
	}

	@Test
	public void job79AppVisitorIsAcceptedChatsAndEnds() throws Exception {
		LocalMemoryService memory = loginCtrl.localMemoryService;
		Long recId = ((Number) visitor("sdk/enter", "name=AppUser")).longValue();
		assertTrue("app user known to the client (10/720)", waitFor(10, () -> memory.getVisitorByRecId(recId) != null));

		// accept from the row's menu (1/701)
		KSSDKVisitorMenu menu = new KSSDKVisitorMenu(mainShell);
		menu.showMenuForStatus(memory.getVisitorByRecId(recId), null, false);
		click(Messages.dialog_accept);
		assertTrue("accepted at the visitor's side", waitFor(10, () -> Double.valueOf(1).equals(read("sdk", recId).get("curCsId"))));
		assertTrue("the client knows it is its dialog (10/721)", waitFor(10,
				() -> Integer.valueOf(1).equals(memory.getVisitorByRecId(recId).getBaseCurStatus())));

		// the app user speaks (10/714), the agent answers (1/713)
		visitor("sdk/say", "recId=" + recId + "&text=" + URLEncoder.encode("hello from the app", "UTF-8"));
		mainCtrl.getMessageCtrl().sendVisitorMessage(mainShell.getKsDialogList(), memory.getVisitorByRecId(recId), "welcome, app user");
		assertTrue("reply reached the app user", waitFor(10, () -> agentSaid("sdk", recId, "welcome, app user")));

		// the agent ends the dialog (1/705)
		KSSDKCtrl.getInstance().endSdkDialogByVisitor(memory.getVisitorByRecId(recId));
		assertTrue("ended at the visitor's side", waitFor(10, () -> Double.valueOf(6).equals(read("sdk", recId).get("curStatus"))));
		assertTrue("ended at the client", waitFor(10, () -> Integer.valueOf(6).equals(memory.getVisitorByRecId(recId).getBaseCurStatus())));
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void job75WaitingFollowerIsInsertedFromTheQueueAndTheLimitKept() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Queued")).longValue();
		KSDialogList dialogList = mainShell.getKsDialogList();
		assertTrue("the micro panel opens for a waiting follower (7/403)", waitFor(10, () -> dialogList.getMicroList() != null));

		// the waiting button's window (wx_queryWaitVisitor), its row inserted (1/404)
		KSWaitingShell waiting = new KSWaitingShell(mainShell);
		waiting.initData();
		waiting.setSize(740, 420);
		waiting.open();
		assertTrue("the follower waits in the queue", waitFor(10, () -> waiting.isDataLoaded()));
		KSTable table = (KSTable) field(waiting, "waitingTable");
		table.setSelection(1, 1, true);
		((CLabel) field(waiting, "insertLabel")).notifyListeners(SWT.MouseUp, new Event());
		assertTrue("inserted at the visitor's side", waitFor(10, () -> Double.valueOf(1).equals(read("wx", recId).get("curCsId"))));
		assertTrue("the window closes", waitFor(10, () -> waiting.isClosed()));

		// the reception limit (wx_updateLimit) comes back (wx_getLimit)
		Combo limit = (Combo) field(dialogList, "microLimitCombo");
		limit.select(2);
		limit.notifyListeners(SWT.Selection, new Event());
		Object[] kept = new Object[1];
		assertTrue("limit kept", waitFor(10, () -> {
			mainCtrl.getDialogListCtrl().saveLimitCore("wx_getLimit", null, new KsCommCommandImpl(mainShell) {
				@Override
				public void onResult(Object result) {
					kept[0] = result;
				}
			});
			waitFor(1, () -> kept[0] != null);
			return Integer.valueOf(10).equals(kept[0]);
		}));
		micro.endMicroDialog(micro.localMicroIml.getVisitorDialog(recId));
	}
}
