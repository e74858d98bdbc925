package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.micro.KSMciroEditeDatum;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.micro.KSMicroSendFile;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

/**
 * The WeChat dialogs in a list of their own (the micro tab), where the company has the WeChat
 * console (AF_MXCS, turned on here in test code before the main window is built): the tab, the
 * follower's data window of the list's menu, the list kept by 7/400 and 7/409 and by the
 * synchronisation of the dialog lists. The tests run in the order of their names: the follower's
 * picture ends its dialog, whose late refresh brings the follower back into the message panel, so
 * it runs after the app user's pictures.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MicroListJobTest extends JobTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		mainShell = new MainShell(display, SWT.NO_TRIM) {
			@Override
			public void init(String text) {
				try {
					turnOnFeatures("AF_MXCS");
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				super.init(text);
			}
		};
		mainShell.setSize(1074, 740);
		mainCtrl.mainShell = mainShell;
		login(mainShell, "agent", "agent123");
		// the main window as the program shows it, so its tabs are drawn
		mainShell.open();
		// a save's prompt (ok_save) is closed as the agent would
		closePrompts();
	}

	/** the rows of the micro list, by recId */
	@SuppressWarnings("unchecked")
	private static Map<Long, KVItem> rows() throws Exception {
		KSMicroList list = mainShell.getKsDialogList().getMicroList();
		return list == null ? java.util.Collections.emptyMap() : (Map<Long, KVItem>) field(list, "itemsById");
	}

	/** the micro tab clicked as the agent does: the list opens */
	private static KSMicroList openTab() throws Exception {
		KSDialogList dialogList = mainShell.getKsDialogList();
		Composite top = field(dialogList, "topPanel");
		top.redraw();
		assertTrue("the micro tab is drawn", waitFor(10, () -> field(dialogList, "microListBounds") != null));
		Rectangle tab = field(dialogList, "microListBounds");
		Event down = new Event();
		down.button = 1;
		down.x = tab.x + tab.width / 2;
		down.y = tab.y + tab.height / 2;
		top.notifyListeners(SWT.MouseDown, down);
		assertTrue(waitFor(10, () -> dialogList.getMicroList() != null));
		return dialogList.getMicroList();
	}

	private static Long follower(String name) throws Exception {
		Long recId = ((Number) visitor("wx/enter", "name=" + name)).longValue();
		assertTrue(waitFor(10, () -> KSMicroCtrl.getInstance().localMicroIml.getVisitorDialog(recId) != null));
		return recId;
	}

	@Test
	public void followersDialogsAreListedInTheMicroTab() throws Exception {
		assertTrue(KSKey.ISMICROLIST);
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long early = follower("Early");
		KSMicroList list = openTab();
		assertTrue("a follower that came before shows", waitFor(10, () -> rows().containsKey(early)));
		Long late = follower("Late");
		assertTrue("one that comes later shows at once (7/420)", waitFor(10, () -> rows().containsKey(late)));

		// accepted from the list (1/404 through wx_requestMessageBean), then ended (1/435): the row goes (7/409)
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(late));
		assertTrue("accepted", waitFor(10, () -> Integer.valueOf(1).equals(((WxVisitorDialogForm) rows().get(late).getUserObject()).getCurCusId())));
		micro.endMicroDialog((WxVisitorDialogForm) rows().get(late).getUserObject());
		assertTrue("the ended dialog leaves the list", waitFor(10, () -> !rows().containsKey(late)));
		assertTrue(list == mainShell.getKsDialogList().getMicroList() && rows().containsKey(early));
	}

	@Test
	public void followersDataIsEditedFromTheListsMenu() throws Exception {
		Long recId = follower("Datum");
		KSMicroList list = openTab();
		assertTrue(waitFor(10, () -> rows().containsKey(recId)));

		// the row's right click, "visitor data": the edit window with the follower's data (wx_queryVisitorInfo)
		Event right = new Event();
		right.widget = list;
		right.button = 3;
		list.handleItemMouse(new MouseEvent(right), rows().get(recId));
		for (MenuItem item : list.getMenu().getItems()) {
			if (Messages.dialog_cardset.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		Map<?, ?> windows = field(KSMicroCtrl.getInstance(), "editDatas");
		KSMciroEditeDatum edit = (KSMciroEditeDatum) windows.get(recId);
		Composite form = field(edit, "formPanel");
		assertTrue("the follower's data shows", waitFor(10, () -> "Datum".equals(((Text) named(form, "wxNick")).getText())));

		// the agent names the follower and saves (wx_updateVisitor): the list's row gets the name (7/400)
		((Text) named(form, "realName")).setText("Mr Datum");
		saveButton(edit.getShell()).notifyListeners(SWT.Selection, new Event());
		assertTrue("the row shows the new name", waitFor(10,
				() -> "Mr Datum".equals(((WxVisitorDialogForm) rows().get(recId).getUserObject()).getRealName())));
	}

	private static CLabel saveButton(Composite panel) {
		for (Control c : panel.getChildren()) {
			if (c instanceof CLabel && Messages.base_save.equals(((CLabel) c).getText())) {
				return (CLabel) c;
			}
			CLabel inner = c instanceof Composite ? saveButton((Composite) c) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@Test
	public void pictureReachesTheFollower() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = follower("Picture");
		KSMicroList list = openTab();
		assertTrue(waitFor(10, () -> rows().containsKey(recId)));
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(((WxVisitorDialogForm) rows().get(recId).getUserObject()).getCurCusId())));

		// the row clicked, the message panel's file button, a picture sent (wx_uploadFile)
		list.select(rows().get(recId));
		sendPicture(recId);
		assertTrue("the picture reaches the follower", waitFor(10, () -> agentSent("wx", recId, "\"msgtype\":\"image\"")));
		String wxId = micro.localMicroIml.getVisitorDialog(recId).getWxId();
		assertTrue("and is kept in the client's dialog", waitFor(10, () -> micro.localMicroIml.queryRecords(wxId, recId).stream()
				.anyMatch(r -> String.valueOf(r.getContent()).contains("media_id"))));

		// the message panel's end (DIRSIR's end button, 1/408)
		micro.getMicroMessage().closeDialog(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue("ended at the follower's side", waitFor(10, () -> Double.valueOf(6).equals(
				((Map<?, ?>) visitor("wx/read", "recId=" + recId)).get("curStatus"))));
	}

	@Test
	public void pictureReachesTheAppUser() throws Exception {
		LocalMemoryService memory = loginCtrl.localMemoryService;
		Long recId = ((Number) visitor("sdk/enter", "name=AppPicture")).longValue();
		assertTrue(waitFor(10, () -> memory.getVisitorByRecId(recId) != null));
		KSSDKCtrl.getInstance().endSdkDialog(memory.getVisitorByRecId(recId));
		// read once each time: a job of the client that saves the app user anew (saveSdkVisitorInfo) takes it out of the list before it puts it back
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(java.util.Optional.ofNullable(memory.getVisitorByRecId(recId)).map(v -> v.getBaseCurStatus()).orElse(null))));

		// the app user's row opens in the message panel, a picture sent (sdk_uploadFile_ctv)
		mainShell.getKsDialogList().getVisitorList().getMicroListCtrl().showVisitor(mainCtrl.getMessageCtrl(), memory.getVisitorByRecId(recId));
		sendPicture(recId);
		assertTrue("the picture reaches the app user", waitFor(10, () -> agentSent("sdk", recId, "\"type\":\"image\"")));
	}

	@Test
	public void archiveNamedLikeAPictureReachesTheAppUserAsAFile() throws Exception {
		LocalMemoryService memory = loginCtrl.localMemoryService;
		Long recId = ((Number) visitor("sdk/enter", "name=AppArchive")).longValue();
		assertTrue(waitFor(10, () -> memory.getVisitorByRecId(recId) != null));
		KSSDKCtrl.getInstance().endSdkDialog(memory.getVisitorByRecId(recId));
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(java.util.Optional.ofNullable(memory.getVisitorByRecId(recId)).map(v -> v.getBaseCurStatus()).orElse(null))));
		mainShell.getKsDialogList().getVisitorList().getMicroListCtrl().showVisitor(mainCtrl.getMessageCtrl(), memory.getVisitorByRecId(recId));
		// an archive whose name holds a picture's ending before its own, e.g. scan.png123.zip
		File archive = File.createTempFile("scan.png", ".zip");
		java.nio.file.Files.write(archive.toPath(), new byte[] { 'P', 'K' });
		sendFile(recId, archive);
		assertTrue("the archive reaches the app user as a file", waitFor(10, () -> agentSent("sdk", recId, "\"type\":\"file\"")));
	}

	/** the message panel's file button and send, with a picture, for the dialog it shows */
	private static void sendPicture(Long recId) throws Exception {
		File picture = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		sendFile(recId, picture);
	}

	/** the message panel's file button and send, with that file, for the dialog it shows */
	private static void sendFile(Long recId, File file) throws Exception {
		KSMicroMessage message = KSMicroCtrl.getInstance().getMicroMessage();
		assertTrue(waitFor(10, () -> message.getVisitorForm() != null && recId.equals(message.getVisitorForm().getBaseRecId())));
		if (field(message, "sendFilePanel") == null || !((KSMicroSendFile) field(message, "sendFilePanel")).getVisible()) {
			message.handleCharInput('S');
		}
		KSMicroSendFile panel = field(message, "sendFilePanel");
		((Text) field(panel, "filePathText")).setText(file.getPath());
		Button send = field(panel, "sendButton");
		send.setEnabled(true);
		send.notifyListeners(SWT.Selection, new Event());
	}

	@SuppressWarnings("unchecked")
	private static boolean agentSent(String channel, Long recId, String text) throws Exception {
		for (Map<String, Object> r : (List<Map<String, Object>>) ((Map<String, Object>) visitor(channel + "/read", "recId=" + recId)).get("records")) {
			if ("agent".equals(r.get("from")) && String.valueOf(r.get("text")).contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void synchronisationBringsMissedDialogsAndEndsGoneOnes() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		LocalMemoryService memory = loginCtrl.localMemoryService;
		// a follower and an app user whose messages the client missed, and a dialog the server no longer has
		Long missed = follower("Missed");
		micro.localMicroIml.removeVisitor(missed);
		Long app = ((Number) visitor("sdk/enter", "name=MissedApp")).longValue();
		assertTrue(waitFor(10, () -> memory.getVisitorByRecId(app) != null));
		memory.deleteVisitorInfo(app);
		WxVisitorDialogForm gone = new WxVisitorDialogForm();
		gone.setLastRecId(-1L);
		gone.setWxId("gone");
		gone.setDialogStatus(1);
		gone.setCurCusId(1);
		micro.localMicroIml.addVisitor(gone);

		SocketCtrl.getInstance().syncDialogList();
		assertTrue("the missed follower is downloaded (cs_syndl_down_wx)", waitFor(10, () -> micro.localMicroIml.getVisitorDialog(missed) != null));
		assertTrue("the missed app user too (cs_syndl_down_sdk)", waitFor(10, () -> memory.getVisitorByRecId(app) != null));
		assertEquals("the gone dialog is ended", Integer.valueOf(6), micro.localMicroIml.getVisitorDialog(-1L).getBaseCurStatus());
	}
}
