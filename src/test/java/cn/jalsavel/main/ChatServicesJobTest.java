package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.constant.PcConstant.KS_NETSET;
import cn.jalsavel.constant.PcConstant.KS_NETSETTYPE;
import cn.jalsavel.cs.controller.dialogList.KSEmoticonCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferOtherCompanyCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferOtherCompanyEdit;
import cn.jalsavel.cs.controller.dialogList.TransferOtherCompanyManage;
import cn.jalsavel.cs.controller.dialogList.TransferOtherCompanyView;
import cn.jalsavel.cs.controller.dialogList.TransferThisCompanyView;
import cn.jalsavel.cs.maintool.history.DialogueClassify;
import cn.jalsavel.cs.maintool.visCard.VisitorLabel;
import cn.jalsavel.cs.maintool.visCard.VisitorTagPanel;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.dao.local.LocalMemoryDao;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.message.KSEmoticon;
import cn.jalsavel.main.message.KSMessagePushUrl;
import cn.jalsavel.main.message.KSMessageSendFile;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.share.CsLoginNewForm1;

import com.memetix.mst.language.Language;

/**
 * The chat's services from the visitor list's menu and the message toolbar to the
 * visitor's side of the stand-in; a colleague (agent2) is a plain socket client speaking the
 * client's protocol.
 */
public class ChatServicesJobTest extends JobTestSupport {

	private static LocalMemoryService memory;
	private static Colleague colleague;

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		memory = loginCtrl.localMemoryService;
		// the company bought the transfer service and the robot's list, and the agent watches every colleague
		// (no monitor list): in the client's login data, which the client reads again; the visitor list is built again
		LocalMemoryDao dao = field(memory, "memoryDao");
		CsLoginNewForm1 form = field(dao, "loginForm1");
		form.setFeatures(new String[] { "AF_OC_TRANSFERDIA", "AF_OC_SBROBOTLIST" });
		form.setMcMonitorCustomerForms(null);
		dao.setMonitorList(new java.util.ArrayList<BaseCustInfoForm>());
		dao.setLoginForm1(form);
		memory.getCustInfo().setBaseStatus(1);
		((List<?>) field(memory, "monitorList")).clear();
		mainShell.getKsDialogList().getVisitorList().reloadItems();
		colleague = new Colleague("agent2");
		// the SDK's start (EteSysCtrl.restoreMainShell, 2 s on) ends by opening the list's visitor again: awaited, with
		// the function page up, which it takes down
		mainShell.selectedItem(KSFunction2014.class);
		assertTrue(waitFor(60, () -> cn.jalsavel.frame.widgets.CSashForm.class.equals(mainShell.getSlClass())));
	}

	/** a new visitor of the visitor's side (enter, browse, robot), once the client knows it */
	private static Long arrive(String action) throws Exception {
		Long recId = ((Number) visitor(action, "name=Guest")).longValue();
		assertTrue("visitor known to the client", waitFor(10, () -> memory.getTdVisitorInfo(recId) != null));
		return recId;
	}

	private static TdVisitorInfoForm inClient(Long recId) {
		return memory.getTdVisitorInfo(recId);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> atVisitor(Long recId) throws Exception {
		return (Map<String, Object>) visitor("events", "recId=" + recId);
	}

	private static boolean visitorStatus(Long recId, int status, Integer csId) throws Exception {
		Map<String, Object> v = atVisitor(recId);
		return ((Number) v.get("curStatus")).intValue() == status
				&& (csId == null || v.get("curCsId") != null && ((Number) v.get("curCsId")).intValue() == csId);
	}

	private static boolean clientStatus(Long recId, int status, int csId) {
		TdVisitorInfoForm v = inClient(recId);
		return v != null && Integer.valueOf(status).equals(v.getCurStatus()) && Integer.valueOf(csId).equals(v.getCurCsId());
	}

	@SuppressWarnings("unchecked")
	private static boolean visitorGot(Long recId, int type, String text) throws Exception {
		for (Map<String, Object> e : (List<Map<String, Object>>) atVisitor(recId).get("events")) {
			if (((Number) e.get("type")).intValue() == type && (text == null || String.valueOf(e.get("text")).contains(text))) {
				return true;
			}
		}
		return false;
	}

	/** a right-click on the visitor's row of the visitor list, then the menu item of that label */
	private static void menu(Long recId, String label) throws Exception {
		KSVisitorList list = mainShell.getKsDialogList().getVisitorList();
		assertTrue("row shown", waitFor(10, () -> list.getVisitorItemById(recId) != null));
		Event click = new Event();
		click.widget = list;
		click.button = 3;
		list.onItemClick(new MouseEvent(click), list.getVisitorItemById(recId));
		for (MenuItem item : list.getMenu().getItems()) {
			if (label.equals(item.getData(KS.NAME))) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no menu item " + label);
	}

	/** once a window of that kind shows, the agent acts on it (again, until the action says it is done) */
	private static <T> void onWindow(Class<T> kind, java.util.function.Predicate<T> action) {
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (kind.isInstance(s.getData()) && s.isVisible() && action.test(kind.cast(s.getData()))) {
						return;
					}
				}
				display.timerExec(300, this);
			}
		});
	}

	/** a click on the message toolbar's button of those bounds */
	private static void toolbar(String bounds) throws Exception {
		Object toolBar = field(mainShell.getKsMessage(), "toolBar");
		if (!mainShell.isVisible()) {
			// the main window as the program shows it, so its toolbar draws its buttons
			mainShell.open();
		}
		assertTrue("toolbar drawn", waitFor(10, () -> field(toolBar, bounds) != null));
		org.eclipse.swt.graphics.Rectangle r = field(toolBar, bounds);
		Event up = new Event();
		up.widget = (Control) toolBar;
		up.button = 1;
		up.x = r.x + r.width / 2;
		up.y = r.y + r.height / 2;
		((org.eclipse.swt.events.MouseListener) toolBar).mouseUp(new MouseEvent(up));
	}

	/** the agent answers yes to the next confirmation */
	private static void confirmNext() {
		onWindow(KSConfirmDialog.class, dialog -> {
			KSArrowBtn yes = find(dialog.getFrameShell(), Messages.base_yes);
			if (yes == null) {
				return false;
			}
			Event up = new Event();
			up.widget = yes;
			up.x = yes.getSize().x / 2;
			up.y = yes.getSize().y / 2;
			up.button = 1;
			yes.mouseUp(new MouseEvent(up));
			// a button not drawn yet has no area a press hits: pressed again at the next look
			return dialog.isConfirmed();
		});
	}

	private static KSArrowBtn find(Control c, String label) {
		if (c instanceof KSArrowBtn && label.equals(((KSArrowBtn) c).getLabel())) {
			return (KSArrowBtn) c;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				KSArrowBtn found = find(child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** in the transfer window, the agent picks the colleague (or -1, "waiting for reply") and transfers */
	private static java.util.function.Predicate<TransferThisCompanyView> transferTo(int colleagueId) {
		return view -> {
			Tree tree = find(view.getFrameShell(), Tree.class);
			for (TreeItem item : tree.getItems()) {
				for (TreeItem one : item.getItems().length > 0 ? item.getItems() : new TreeItem[] { item }) {
					if (Integer.valueOf(colleagueId).equals(one.getData("colleagueId"))) {
						tree.setSelection(one);
						Event select = new Event();
						select.item = one;
						tree.notifyListeners(SWT.Selection, select);
						// the agent closes the "transferred" prompt, which closes the transfer window
						onWindow(KSPromptDialog.class, prompt -> prompt.close());
						return view.saveOrUpate();
					}
				}
			}
			return false;
		};
	}

	// refuse, with a colleague online the visitor still waits for that one; when it refuses too, the visitor goes
	@Test
	public void refusedVisitorWaitsForTheNextAgentThenLeaves() throws Exception {
		Long recId = arrive("enter");
		confirmNext();
		menu(recId, Messages.dialog_refuse);
		assertTrue("gone from the refusing agent", waitFor(10, () -> clientStatus(recId, 6, -1) || inClient(recId) == null
				|| Integer.valueOf(6).equals(inClient(recId).getCurStatus())));
		assertTrue("still waiting at the visitor's side", visitorStatus(recId, 4, null));
		colleague.send(SocketConstant.TYPE_REFUSE, new String[] { "" + recId }, null);
		assertTrue("refused by all: the visitor's dialog ends", waitFor(10, () -> visitorStatus(recId, 6, null)));
	}

	// agent transfers its dialog to the colleague, who accepts; the colleague transfers one back, the agent accepts it from the menu
	@Test
	public void transferToAColleagueAndAcceptingOne() throws Exception {
		Long recId = arrive("enter");
		// opened while it waits (its row clicked) and accepted from its menu: the message toolbar follows at once, its
		// rating button, off while the visitor waited, invites it
		assertTrue("opened", waitFor(10, () -> {
			mainShell.getKsDialogList().selectVisitor(recId);
			return recId.equals(mainCtrl.getMessageCtrl().getRecId());
		}));
		menu(recId, Messages.dialog_accept);
		assertTrue("in dialog", waitFor(10, () -> clientStatus(recId, 1, 1)));
		Object toolBar = field(mainShell.getKsMessage(), "toolBar");
		assertTrue("rating on", waitFor(10, () -> !Integer.valueOf(3).equals(field(toolBar, "assessState"))));
		toolbar("assessBounds");
		assertTrue("rating request at the visitor's side", waitFor(10, () -> visitorGot(recId, SocketConstant.TYPE_VALUATE, null)));
		// the transfer window lists the colleague; the agent picks it and transfers
		onWindow(TransferThisCompanyView.class, transferTo(2));
		menu(recId, Messages.dialog_transfer_this);
		assertTrue("transfer waits for the colleague", waitFor(10, () -> clientStatus(recId, 2, 2)));
		colleague.send(SocketConstant.TYPE_TRANSFER_REFUSE, new String[] { "" + recId }, null);
		assertTrue("refused: back with the agent", waitFor(10, () -> clientStatus(recId, 1, 1) && visitorStatus(recId, 1, 1)));
		onWindow(TransferThisCompanyView.class, transferTo(2));
		menu(recId, Messages.dialog_transfer_this);
		assertTrue("transfer waits for the colleague again", waitFor(10, () -> clientStatus(recId, 2, 2)));
		colleague.send(SocketConstant.TYPE_TRANSFER_ACCEPT, new String[] { "" + recId }, null);
		assertTrue("colleague holds the dialog", waitFor(10, () -> clientStatus(recId, 1, 2) && visitorStatus(recId, 1, 2)));

		assertTrue(colleague.key("ta_sa_do", "recId=" + recId + "&aimCustomerId=1&aimSiteId=1"));
		assertTrue("transfer to the agent", waitFor(10, () -> clientStatus(recId, 2, 1)));
		menu(recId, Messages.dialog_accepttran);
		assertTrue("agent holds the dialog", waitFor(10, () -> clientStatus(recId, 1, 1) && visitorStatus(recId, 1, 1)));
		// "waiting for reply": the visitor waits for any agent again
		onWindow(TransferThisCompanyView.class, transferTo(-1));
		menu(recId, Messages.dialog_transfer_this);
		assertTrue("waiting again", waitFor(10, () -> visitorStatus(recId, 4, null) && Integer.valueOf(4).equals(inClient(recId).getCurStatus())));
	}

	// a browsing visitor is invited from the menu, declines, is invited again and accepts at its side
	@Test
	public void invitedVisitorAccepts() throws Exception {
		Long recId = arrive("browse");
		assertTrue(waitFor(10, () -> Integer.valueOf(5).equals(inClient(recId).getCurStatus())));
		menu(recId, Messages.dialog_invitation);
		assertTrue("inviting", waitFor(10, () -> visitorStatus(recId, 3, 1) && clientStatus(recId, 3, 1)));
		visitor("answer", "recId=" + recId + "&accept=false");
		assertTrue("declined: browsing again", waitFor(10, () -> Integer.valueOf(5).equals(inClient(recId).getCurStatus())
				&& inClient(recId).getCurCsId() == null));
		// the forced invitation (1/15) invites it as well
		menu(recId, Messages.dialog_forced);
		assertTrue("inviting again", waitFor(10, () -> visitorStatus(recId, 3, 1)));
		visitor("answer", "recId=" + recId + "&accept=true");
		assertTrue("in dialog with the agent", waitFor(10, () -> clientStatus(recId, 1, 1)));
	}

	// the agent takes a robot's dialog over from the menu, and lets the robot host it
	@Test
	public void robotDialogIsTakenOver() throws Exception {
		Long recId = arrive("robot");
		confirmNext();
		menu(recId, Messages.micro_insertdia);
		assertTrue("agent holds the dialog", waitFor(10, () -> clientStatus(recId, 1, 1) && visitorStatus(recId, 1, 1)));
		// the hosting switch of the message toolbar hands it to the robot again, and back
		mainCtrl.getMessageCtrl().showVisitorDefault(recId, 1);
		mainCtrl.getMessageCtrl().switchRobotForCurrent(true, "", 33);
		assertTrue("hosted", waitFor(10, () -> Boolean.TRUE.equals(inClient(recId).getIsRobotReceive()) && Boolean.TRUE.equals(atVisitor(recId).get("robot"))));
		mainCtrl.getMessageCtrl().switchRobotForCurrent(false, "", 33);
		assertTrue("not hosted", waitFor(10, () -> Boolean.FALSE.equals(atVisitor(recId).get("robot"))));
		// the robot's hosting times (agent2's all day in the seed), loaded as after the login and on their notice (758)
		cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl hosting = cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl.getInstance();
		Object loaded = field(hosting, "hostingConfigs");
		hosting.loadHostingConfigs();
		Map<?, ?> colleagues = field(mainShell.getKsDialogList().getVisitorList(), "colleagueItems");
		assertTrue("agent2's row marked as hosted", waitFor(10, () -> field(hosting, "hostingConfigs") != loaded && marked(colleagues, 2)));
		// agent3's row marked instead on the display thread; the robot's minute timer marks from its own
		// thread (checkHostingDialogs) the hosting times kept, whenever it runs: agent2's row again, not agent3's
		mainShell.getKsDialogList().setSelectedStates(java.util.Arrays.asList(3));
		assertTrue("agent3's row marked", marked(colleagues, 3) && !marked(colleagues, 2));
		Throwable[] thrown = { null };
		Thread timer = new Thread(() -> {
			try {
				hosting.checkHostingDialogs();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		timer.start();
		timer.join();
		assertEquals(null, thrown[0]);
		assertTrue("agent2's row marked from the timer", waitFor(10, () -> marked(colleagues, 2) && !marked(colleagues, 3)));
		// the agent itself is no robot: its own dialogs offer no take-over
		assertFalse(mainCtrl.getDialogListCtrl().isRobotById(memory.getCurrentCustomer().getBaseCustomerId()));
	}

	/** whether the colleague's row of the visitor list shows the hosting icon */
	private static boolean marked(Map<?, ?> colleagues, int customerId) {
		return colleagues.get(customerId) != null && ((cn.jalsavel.main.dialoglist.VTree.KSItem) colleagues.get(customerId)).getHoverIcon() != null;
	}

	// shake and the rating request from the message toolbar reach the visitor; a shake reaches a colleague
	@Test
	public void shakeAndRatingReachTheVisitor() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
		messageCtrl.showVisitorDefault(recId, 1);
		toolbar("flitterBounds");
		toolbar("assessBounds");
		assertTrue("shake and rating at the visitor's side", waitFor(10, () -> visitorGot(recId, SocketConstant.TYPE_FLITTER_CTV, null) && visitorGot(recId, SocketConstant.TYPE_VALUATE, null)));
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().sendShake(2L, 2);
		assertTrue("shake at the colleague", waitFor(10, () -> colleague.got(SocketConstant.TYPE_FLITTER_CTC)));
		assertTrue("shake in the agent's record with the colleague", waitFor(10, () -> {
			for (cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm r : loginCtrl.localDBService.queryColleagueHistoryMain(1, 2)) {
				if (Messages.message_content_flitter.equals(r.getRecContent())) {
					return true;
				}
			}
			return false;
		}));
	}

	// a URL pushed from the toolbar's push window reaches the visitor
	@Test
	public void pushedUrlReachesTheVisitor() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
		messageCtrl.showVisitorDefault(recId, 1);
		// the push window: the agent adds the link (as its edit window does), picks it, titles it and pushes
		onWindow(KSMessagePushUrl.class, window -> {
			try {
				KSTable table = field(window, "urlTable");
				if (field(window, "forms") == null) {
					return false;
				}
				if (table.getItems() == null || table.getItems().isEmpty()) {
					PcCommonUrlForm link = new PcCommonUrlForm();
					link.setName("Offer");
					link.setUrl("http://127.0.0.1/offer");
					window.onFormAdded(link);
				}
				table.selectItemAt(0, true);
				((Text) field(window, "overwriteTitleText")).setText("see this");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return window.saveOrUpate();
		});
		toolbar("pushUrlBounds");
		assertTrue("url at the visitor's side", waitFor(10, () -> visitorGot(recId, SocketConstant.TYPE_PUSHURL_END, "http://127.0.0.1/offer")));
	}

	// the agent classifies the dialog from the menu; the classification and summary are kept and come back
	@Test
	public void classificationIsKeptAndComesBack() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		onWindow(DialogueClassify.class, window -> {
			try {
				List<?> offered = field(window, "classificationCfgs");
				if (offered == null || offered.size() != 3) {
					return false;
				}
				// the agent picks "Quote" (under "Sales") in the tag picker (选择) and writes a summary
				onWindow(VisitorLabel.class, label -> {
					try {
						Tree tree = field(label, "tree");
						if (tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0) {
							tree.getItem(0).getItem(0).setChecked(true);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					return label.saveOrUpate();
				});
				((CLabel) field(find(window.getFrameShell(), VisitorTagPanel.class), "editLink")).notifyListeners(SWT.MouseUp, new Event());
				((Text) field(window, "remarkText")).setText("wants a quote");
				return window.saveOrUpate();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		menu(recId, Messages.dialog_classif);
		assertTrue("tag on the dialog", waitFor(10, () -> "{\"2\":\"2\"}".equals(inClient(recId).getDialogClassificationTag())));
		String[] shown = new String[1];
		onWindow(DialogueClassify.class, window -> {
			try {
				shown[0] = ((Text) field(window, "remarkText")).getText();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return shown[0].length() > 0 && window.close();
		});
		menu(recId, Messages.dialog_classif);
		assertTrue("summary comes back", "wants a quote".equals(shown[0]));
	}

	// a tag ticked in the picker is kept when the agent then clicks into the picker's search box
	@Test
	public void tickedTagSurvivesTheSearchBox() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		onWindow(DialogueClassify.class, window -> {
			try {
				List<?> offered = field(window, "classificationCfgs");
				if (offered == null || offered.size() != 3) {
					return false;
				}
				onWindow(VisitorLabel.class, label -> {
					try {
						Tree tree = field(label, "tree");
						if (tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0) {
							tree.getItem(0).getItem(0).setChecked(true);
						}
						find(tree.getShell(), Text.class).notifyListeners(SWT.MouseUp, new Event());
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					return label.saveOrUpate();
				});
				((CLabel) field(find(window.getFrameShell(), VisitorTagPanel.class), "editLink")).notifyListeners(SWT.MouseUp, new Event());
				((Text) field(window, "remarkText")).setText("wants a quote");
				return window.saveOrUpate();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		menu(recId, Messages.dialog_classif);
		assertTrue("tag on the dialog", waitFor(10, () -> "{\"2\":\"2\"}".equals(inClient(recId).getDialogClassificationTag())));
	}

	// the screenshot tool: the agent drags a region, then double-clicks in it; the region is kept as a picture
	@Test
	public void screenshotRegionIsKeptOnADoubleClick() throws Exception {
		java.io.File folder = new java.io.File(FileUtil.getCapturePath());
		int before = folder.list() == null ? 0 : folder.list().length;
		new cn.jalsavel.main.message.KSCutScreenImage(display);
		Shell overlay = java.util.Arrays.stream(display.getShells())
				.filter(s -> s.getChildren().length > 0 && s.getChildren()[0] instanceof cn.jalsavel.main.message.KSScreenCapture).findFirst().get();
		try {
			assertTrue("the screen to pick from", waitFor(5, () -> shows(overlay.getChildren()[0])));
			Process picking = new ProcessBuilder("xdotool", "mousemove", "100", "100", "sleep", "0.3", "mousedown", "1", "sleep", "0.2",
					"mousemove", "300", "250", "sleep", "0.2", "mouseup", "1", "sleep", "0.3", "mousemove", "200", "200", "sleep", "0.2",
					"click", "--repeat", "2", "--delay", "80", "1").inheritIO().start();
			assertTrue(waitFor(20, () -> !picking.isAlive()));
			assertTrue("the region kept", waitFor(10, () -> overlay.isDisposed() && folder.list() != null && folder.list().length > before));
		} finally {
			if (!overlay.isDisposed()) {
				overlay.dispose();
			}
		}
	}

	// a file chosen in the toolbar's file panel, a voice message and a screenshot reach the visitor and show in the agent's record
	@Test
	@SuppressWarnings("unchecked")
	public void sentFileReachesTheVisitor() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		mainCtrl.getMessageCtrl().showVisitorDefault(recId, 1);
		java.io.File file = java.io.File.createTempFile("offer", ".txt");
		java.nio.file.Files.write(file.toPath(), "price list".getBytes(StandardCharsets.UTF_8));
		mainShell.getKsMessage().handleCharInput('S');
		KSMessageSendFile panel = field(mainShell.getKsMessage(), "sendFilePanel");
		// as chooseFile leaves it once the agent picked the file
		panel.getFileText().setText(file.getPath());
		panel.getSendButton().setEnabled(true);
		panel.getSendButton().notifyListeners(SWT.Selection, new Event());
		assertTrue("file at the visitor's side", waitFor(10, () -> visitorGot(recId, SocketConstant.TYPE_CTV_FILE, "/files/")));
		// a voice message: the send path the sound panel takes once the capture stopped, with a recorded file
		java.io.File voice = java.io.File.createTempFile("voice", ".mp3");
		java.nio.file.Files.write(voice.toPath(), new byte[] { (byte) 0xFF, (byte) 0xFB, 0x10, 0 });
		mainCtrl.getMessageCtrl().sendFileMessage(inClient(recId), voice.getPath(), "voice");
		assertTrue("voice at the visitor's side", waitFor(10, () -> visitorGot(recId, SocketConstant.TYPE_CTV_FILE, "<audio src=")));
		// a screenshot pasted into the editor goes with the next message; the visitor's copy shows the uploaded image
		java.io.File shot = java.io.File.createTempFile("shot", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", shot);
		mainCtrl.getMessageCtrl().setEditorContent("see <img src=\"file:///" + shot.getPath() + "\">");
		mainCtrl.getMessageCtrl().sendMessage2();
		assertTrue("image at the visitor's side", waitFor(10, () -> {
			for (Map<String, Object> r : (List<Map<String, Object>>) ((Map<String, Object>) visitor("read", "recId=" + recId)).get("records")) {
				if (String.valueOf(r.get("text")).matches("(?s).*src=\"http://127.0.0.1:\\d+/files/\\d+_" + shot.getName() + "\".*")) {
					return true;
				}
			}
			return false;
		}));
		assertTrue("file in the agent's record", waitFor(10, () -> {
			for (TdDialogRecordForm r : loginCtrl.localDBService.findTempRecords(recId, "")) {
				if (String.valueOf(r.getRecContent()).contains(file.getName())) {
					return true;
				}
			}
			return false;
		}));
	}

	// the first reply typed to a waiting visitor accepts it and reaches it; the editor's typing status reaches it too
	@Test
	@SuppressWarnings("unchecked")
	public void firstReplyToAWaitingVisitorAndTypingReachIt() throws Exception {
		Long recId = arrive("enter");
		MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
		messageCtrl.showVisitorDefault(recId, 1);
		messageCtrl.setEditorContent("welcome");
		messageCtrl.sendMessage2();
		assertTrue("accepted, and the reply at the visitor's side", waitFor(10, () -> {
			for (Map<String, Object> r : (List<Map<String, Object>>) ((Map<String, Object>) visitor("read", "recId=" + recId)).get("records")) {
				if (String.valueOf(r.get("text")).contains("welcome")) {
					return clientStatus(recId, 1, 1);
				}
			}
			return false;
		}));
		// the agent types: the editor page's typing status (F=) goes out as 62. The page tells only a change of its
		// state, which the first reply's typing may have changed before the visitor was the agent's (nothing sent then):
		// the agent leaves the editor until the page's state says stopped and the client took that (B=, 65) and sent it (its
		// job, which could otherwise go out after the next one's), then types again
		org.eclipse.swt.browser.Browser editor = (org.eclipse.swt.browser.Browser) mainShell.getKsMessage().getEditor();
		editor.execute("changeTypeStatus(false)");
		assertTrue("stopped typing", waitFor(10, () -> Boolean.FALSE.equals(editor.evaluate("return isWriting;"))
				&& "".equals(editor.evaluate("return document.title;"))
				&& java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null)).noneMatch(j -> "sendWriteOrStopToVisitor".equals(j.getName()))));
		// it keeps typing (each key press marks the page's typing time, which the editor's blur clears)
		assertTrue("typing at the visitor's side", waitFor(10, () -> {
			editor.execute("changeTypeStatus(true)");
			return Boolean.TRUE.equals(((Map<String, Object>) visitor("read", "recId=" + recId)).get("agentTyping"));
		}));
	}

	// a reply typed through the X server at its default pace (12 ms a key) stands in the input as typed, and
	// reaches the visitor so
	@Test
	@SuppressWarnings("unchecked")
	public void aReplyTypedQuicklyReachesTheVisitorAsTyped() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
		messageCtrl.showVisitorDefault(recId, 1);
		// the main window in front: the minisite, which the login opens over it 10 s on, closed as the agent closes it
		assertTrue(waitFor(20, () -> java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null))
				.noneMatch(j -> "openMinisite".equals(j.getName()))));
		settle();
		for (Shell s : display.getShells()) {
			if (s instanceof cn.jalsavel.cs.view.Minisite) {
				s.close();
			}
		}
		mainShell.open();
		mainShell.forceActive();
		Control editor = (Control) mainShell.getKsMessage().getEditor();
		org.eclipse.swt.graphics.Rectangle r = display.map(editor.getParent(), null, editor.getBounds());
		String line = "Sixth line typed quietly at default";
		// the agent clicks into the input and types, while the program runs
		Process typing = new ProcessBuilder("xdotool", "mousemove", "" + (r.x + r.width / 2), "" + (r.y + r.height / 2), "sleep", "0.3",
				"mousedown", "1", "sleep", "0.2", "mouseup", "1", "sleep", "0.5", "type", line).inheritIO().start();
		assertTrue(waitFor(20, () -> !typing.isAlive()));
		assertTrue("the input holds the line as typed", waitFor(10, () -> editorShows(messageCtrl, line)));
		messageCtrl.sendMessage2();
		assertTrue("at the visitor's side as typed", waitFor(10, () -> {
			for (Map<String, Object> m : (List<Map<String, Object>>) ((Map<String, Object>) visitor("read", "recId=" + recId)).get("records")) {
				if (String.valueOf(m.get("text")).contains(line)) {
					return true;
				}
			}
			return false;
		}));
	}

	// an own emoticon added in the emoticon window is kept by the server, comes back on another machine by
	// the window's sync, and a click on it sends it to the visitor
	@Test
	@SuppressWarnings("unchecked")
	public void ownEmoticonIsKeptAndReachesTheVisitor() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		mainCtrl.getMessageCtrl().showVisitorDefault(recId, 1);
		// the agent's own emoticons on this machine (none yet)
		java.io.File folder = new java.io.File(FileUtil.getImagePath() + "/10001/1101");
		delete(folder);
		toolbar("feelingBounds");
		KSEmoticon window = field(field(mainShell.getKsMessage(), "toolBar"), "emoticonWindow");
		// a default emoticon goes out as the image the server serves
		Composite defaults = (Composite) ((Composite) field(window, "defaultTab")).getData(KS.NAME);
		assertTrue("the window holds its emoticons", waitFor(5, () -> shows(defaults.getChildren()[0]) && shows(defaults.getChildren()[58])));
		defaults.getChildren()[0].notifyListeners(SWT.MouseUp, new Event() {
			{
				button = 1;
			}
		});
		mainCtrl.getMessageCtrl().sendMessage2();
		String face = base + "/ks/bs_emote_path1.gif";
		assertTrue("default emoticon at the visitor's side", waitFor(10, () -> {
			for (Map<String, Object> r : (List<Map<String, Object>>) ((Map<String, Object>) visitor("read", "recId=" + recId)).get("records")) {
				if (String.valueOf(r.get("text")).contains(face)) {
					return true;
				}
			}
			return false;
		}));
		assertTrue("an image", get(face.substring(base.length())).startsWith("GIF8"));
		toolbar("feelingBounds");
		((Control) ((Composite) field(window, "customTab")).getData(KS.VALUE)).notifyListeners(SWT.MouseUp, new Event());
		// the image the agent picked in the add button's file dialog
		java.io.File picked = java.io.File.createTempFile("smile", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked);
		KSEmoticonCtrl ctrl = field(window, "emoticonCtrl");
		ctrl.saveCustomImage(window, picked.getPath(), new cn.jalsavel.frame.contents.KsCommCommand() {
			public void doCallback(Object value) {
				window.emptyHook();
			}

			public void doException(Throwable t) {
			}
		});
		Label cell = ((Map<Integer, Label>) field(window, "pageLabels")).get(0);
		assertTrue("shown in the window", waitFor(10, () -> cell.getData("cname") != null));
		// on another machine: no local copy until the sync button fetches it from the server
		String name = (String) cell.getData("cname");
		delete(folder);
		Control sync = field(window, "syncButton");
		sync.setEnabled(true);
		sync.notifyListeners(SWT.MouseUp, new Event());
		assertTrue("fetched from the server", waitFor(10, () -> new java.io.File(folder, "sourcemap/" + name).exists()
				&& java.util.Arrays.equals(java.nio.file.Files.readAllBytes(picked.toPath()),
						java.nio.file.Files.readAllBytes(new java.io.File(folder, "sourcemap/" + name).toPath()))));
		assertTrue("shown again", waitFor(10, () -> name.equals(cell.getData("cname"))));
		cell.notifyListeners(SWT.MouseUp, new Event() {
			{
				button = 1;
			}
		});
		mainCtrl.getMessageCtrl().sendMessage2();
		String url = base + "/upload/10001/1101/" + name;
		assertTrue("at the visitor's side", waitFor(10, () -> {
			for (Map<String, Object> r : (List<Map<String, Object>>) ((Map<String, Object>) visitor("read", "recId=" + recId)).get("records")) {
				if (String.valueOf(r.get("text")).contains(url)) {
					return true;
				}
			}
			return false;
		}));
	}

	// the last of the 60 default emoticons is in the window and a click on it sends it, as the others
	@Test
	@SuppressWarnings("unchecked")
	public void lastDefaultEmoticonReachesTheVisitor() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		mainCtrl.getMessageCtrl().showVisitorDefault(recId, 1);
		toolbar("feelingBounds");
		KSEmoticon window = field(field(mainShell.getKsMessage(), "toolBar"), "emoticonWindow");
		Composite defaults = (Composite) ((Composite) field(window, "defaultTab")).getData(KS.NAME);
		assertTrue("the window holds its emoticons", waitFor(5, () -> defaults.getChildren().length > 59 && shows(defaults.getChildren()[59])));
		defaults.getChildren()[59].notifyListeners(SWT.MouseUp, new Event() {
			{
				button = 1;
			}
		});
		mainCtrl.getMessageCtrl().sendMessage2();
		String face = base + "/ks/bs_emote_path60.gif";
		assertTrue("the 60th emoticon at the visitor's side", waitFor(10, () -> {
			for (Map<String, Object> r : (List<Map<String, Object>>) ((Map<String, Object>) visitor("read", "recId=" + recId)).get("records")) {
				if (String.valueOf(r.get("text")).contains(face)) {
					return true;
				}
			}
			return false;
		}));
	}

	private static void delete(java.io.File folder) throws Exception {
		if (folder.exists()) {
			try (java.util.stream.Stream<java.nio.file.Path> all = java.nio.file.Files.walk(folder.toPath())) {
				all.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	// the agent ends the dialog from the menu; the visitor's side sees it ended
	@Test
	public void endedDialogEndsAtTheVisitor() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		confirmNext();
		menu(recId, Messages.dialog_end);
		assertTrue("ended at both sides", waitFor(10, () -> visitorStatus(recId, 6, null)
				&& (inClient(recId) == null || Integer.valueOf(6).equals(inClient(recId).getCurStatus()))));
	}

	// the translate button's translation of the editor's text, through the outside translator's stand-in
	@Test
	public void editorTextIsTranslated() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		// the login window's HTTP proxy (LoginSetDialog saves it and applies it) at the stand-in, which points the
		// outside translators at this machine (README)
		MySetupDao dao = MySetupDao.newInstance();
		dao.saveBaseConfigValue(KS_NETSET.TYPE.getName(), KS_NETSETTYPE.HTTP.name());
		dao.saveBaseConfigValue(KS_NETSET.IP.getName(), "127.0.0.1");
		dao.saveBaseConfigValue(KS_NETSET.PORT.getName(), base.substring(base.lastIndexOf(':') + 1));
		mainCtrl.applyProxySettings();
		try {
			MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
			messageCtrl.showVisitorDefault(recId, 1);
			messageCtrl.setEditorContent("\u4f60\u597d");
			messageCtrl.translateEditorText(mainShell, null, Language.CHINESE_SIMPLIFIED, Language.ENGLISH);
			assertTrue("translation in the editor", waitFor(10, () -> editorShows(messageCtrl, "[en] \u4f60\u597d")));
			// to traditional Chinese, Youdao and Baidu are passed over for Microsoft's translator
			messageCtrl.translateEditorText(mainShell, null, Language.ENGLISH, Language.CHINESE_TRADITIONAL);
			assertTrue("Microsoft's translation in the editor", waitFor(10, () -> editorShows(messageCtrl, "[zh-CHT] [en] \u4f60\u597d")));
		} finally {
			dao.saveBaseConfigValue(KS_NETSET.TYPE.getName(), "");
			mainCtrl.applyProxySettings();
		}
	}

	// a draft carried from the editor to the plain input (the toolbar's editor switch) keeps its case
	@Test
	public void draftKeepsItsCaseAcrossTheEditorSwitch() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
		messageCtrl.showVisitorDefault(recId, 1);
		messageCtrl.setEditorContent("Hello World");
		assertTrue(waitFor(10, () -> editorShows(messageCtrl, "Hello World")));
		KSMessage message = (KSMessage) mainShell.getKsMessage();
		message.toggleEditorMode();
		try {
			org.eclipse.swt.custom.StyledText input = field(message, "styleText");
			assertTrue("the plain input holds the draft as typed: " + input.getText(), input.getText().contains("Hello World"));
		} finally {
			message.toggleEditorMode();
		}
	}

	private static String editorText;

	/** whether the editor's content, as it last answered (asynchronously), holds that text */
	private static boolean editorShows(MessageCtrl messageCtrl, String part) {
		messageCtrl.getEditorContent(new cn.jalsavel.frame.contents.KsCommCommand() {
			public void doCallback(Object value) {
				editorText = String.valueOf(value);
			}

			public void doException(Throwable t) {
			}
		});
		return editorText != null && editorText.contains(part);
	}

	// the agent adds a partner company and transfers the dialog to one of its sites; the dialog leaves this company
	@Test
	public void transferToAPartnerCompany() throws Exception {
		Long recId = arrive("enter");
		cn.jalsavel.cs.controller.SocketCtrl.getInstance().acceptChat(recId);
		assertTrue(waitFor(10, () -> clientStatus(recId, 1, 1)));
		TransferOtherCompanyCtrl ctrl = new TransferOtherCompanyCtrl();
		boolean[] added = new boolean[1];
		onWindow(TransferOtherCompanyView.class, view -> view.getSelectedSiteId() != null && view.saveOrUpate()
				&& onWindowThen(KSPromptDialog.class, prompt -> prompt.close()));
		onWindow(TransferOtherCompanyManage.class, manage -> {
			try {
				// the agent picks the partner's row once it is listed
				KSTable table = field(manage, "table");
				if (table.getItems() != null && table.getItems().size() > 0) {
					table.selectItemAt(0, true);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (manage.getSelectedForm() == null) {
				if (!added[0]) {
					added[0] = true;
					onWindow(TransferOtherCompanyEdit.class, edit -> {
						try {
							((Text) field(edit, "companyIdText")).setText("10002");
							((Text) field(edit, "remarkText")).setText("Partner");
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						return edit.saveOrUpate();
					});
					manage.handleButtonClick(Messages.base_add);
				}
				return false;
			}
			return manage.saveOrUpate();
		});
		// the menu item of the DIRSIR window's visitor menu
		ctrl.showTransferDialog(recId);
		assertTrue("left this company", waitFor(10, () -> visitorStatus(recId, 6, null)
				&& (inClient(recId) == null || Integer.valueOf(6).equals(inClient(recId).getCurStatus()))));
	}

	private static <T> boolean onWindowThen(Class<T> kind, java.util.function.Predicate<T> action) {
		onWindow(kind, action);
		return true;
	}

	/** agent2: the login calls as the client makes them, then a socket of the client's protocol */
	static class Colleague {
		final List<MessageBean> got = new CopyOnWriteArrayList<MessageBean>();
		final Channel channel;
		final String token;
		final Integer customerId;

		Colleague(String loginName) throws Exception {
			String urls = get("/manage/getLoginUrlUnify.do?KSRESTYPE=xml&compId=10001");
			int port = Integer.parseInt(match(urls, "socketServerPort"));
			String login = get("/loginNew.do?KSRESTYPE=xml&compId=10001&loginName=" + loginName + "&password="
					+ DigestUtils.md5Hex("agent123"));
			token = match(login, "token");
			customerId = Integer.valueOf(match(login, "baseCustomerId"));
			ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
					Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
				public ChannelPipeline getPipeline() {
					return Channels.pipeline(new ObjectDecoder(ClassResolvers.weakCachingConcurrentResolver(null)),
							new ObjectEncoder(), new SimpleChannelUpstreamHandler() {
								@Override
								public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
									if (e.getMessage() instanceof String) {
										got.add((MessageBean) MainClient.getXStream().fromXML((String) e.getMessage()));
									}
								}
							});
				}
			});
			channel = bootstrap.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getChannel();
			send(SocketConstant.TYPE_LOGIN, null, new CustomerInfo(10001, loginName, match(login, "loginCode"), null, "", ""));
			assertTrue("colleague's socket login", waitFor(10, () -> got(SocketConstant.TYPE_LOGIN)));
			send(SocketConstant.TYPE_ONLINE, null, null);
		}

		void send(int type, Object receiverIds, Object content) {
			MessageBean mb = new MessageBean();
			mb.setActionType(SocketConstant.ACTION_CLIENT);
			mb.setMsgType(type);
			mb.setSenderId(customerId);
			mb.setReceiverIds(receiverIds);
			mb.setMsgContent(content);
			channel.write(MainClient.getXStream().toXML(mb));
		}

		boolean got(int type) {
			for (MessageBean mb : got) {
				if (mb.getMsgType() == type) {
					return true;
				}
			}
			return false;
		}

		/** a keyed call with the colleague's token: success? */
		boolean key(String key, String query) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "/ks/" + key + "?KSRESTYPE=xml&" + query).openConnection();
			c.setRequestProperty("clientToken", token);
			String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return "8".equals(match(reply, "code"));
		}

		private static String match(String xml, String tag) {
			Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
			assertTrue(tag + " in " + xml, m.find());
			return m.group(1);
		}
	}
}
