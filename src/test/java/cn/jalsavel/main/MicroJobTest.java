package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.apache.commons.beanutils.BeanMap;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.ShieldVisitorCtrl;
import cn.jalsavel.cs.setup.textunmask.ShieldVisitorShell;
import cn.jalsavel.cs.micro.KSMicroDatum;
import cn.jalsavel.cs.micro.KSMicroDatumShell;
import cn.jalsavel.cs.micro.KSMicroTagCtrl;
import cn.jalsavel.cs.micro.KSMicroTagManage;
import cn.jalsavel.cs.micro.KSMicroTagPanel;
import cn.jalsavel.cs.micro.KSWaitingShell;
import cn.jalsavel.cs.micro.KSMicroCardMessage;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.micro.KSMicroToolBar;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import net.sf.json.JSONArray;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KSSDKVisitorMenu;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.main.dialoglist.Micro.KSMicroMenu;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxGroupForm;
import cn.jalsavel.web.form.weixin.WxTagsForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

/**
 * The WeChat and app (SDK) channels: a follower and an app user come through the stand-in's visitor
 * side, are accepted, chat both ways, are transferred and end, through the client's own controllers.
 */
public class MicroJobTest extends JobTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		// a save's prompt (ok_save) is closed as the agent would
		closePrompts();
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

	/**
	 * The rows' refreshes (refreshVisitorItem's Jobs, 410 ms after a follower's 420) run and shown: the job
	 * manager's idle state passes a Job by while it sleeps (and an idle worker of the jobs library can miss it for a minute)
	 */
	private static void refreshed() throws Exception {
		jobDone("updateVisitorItem", 65);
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
	public void weChatVisitorIsAcceptedChatsAndEnds() throws Exception {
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
	public void followersRecordKeepsEveryMessageAndTheLoginsDialogsReachTheVisitorList() throws Exception {
		// a re-selected follower shows its record as kept locally: every message of both sides stays there; the dialogs
		// a login loads (wx_queryTempDialogs) come into the visitor list too, a waiting follower's row as high as the others
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Talker")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(micro.localMicroIml.getVisitorDialog(recId).getCurCusId())));
		WxVisitorDialogForm follower = micro.localMicroIml.getVisitorDialog(recId);
		visitor("wx/say", "recId=" + recId + "&text=first");
		mainCtrl.getMessageCtrl().sendWeixinMessage(follower, "answer");
		visitor("wx/say", "recId=" + recId + "&text=second");
		assertTrue("every message kept", waitFor(10, () -> micro.localMicroIml.queryRecords(follower.getWxId(), recId).size() == 3));

		Long waiting = ((Number) visitor("wx/enter", "name=Waiter")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(waiting) != null));
		cn.jalsavel.main.dialoglist.KSVisitorList list = mainShell.getKsDialogList().getVisitorList();
		list.reloadItems();
		micro.loadTempDialogs(true);
		assertTrue("in the visitor list again", waitFor(10, () -> list.getVisitorItemById(recId) != null && list.getVisitorItemById(waiting) != null));
		assertTrue("rows do not overlap", list.getVisitorItemById(waiting).getRowHeight() >= 25);
		// the load's record downloads (Jobs) done before the next test
		assertTrue(waitFor(65, () -> Job.getJobManager().isIdle()));
	}

	@Test
	public void endedFollowerIsTalkedToAgain() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Returning")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		visitor("wx/say", "recId=" + recId + "&text=bye");
		visitor("wx/leave", "recId=" + recId);
		assertTrue(waitFor(10, () -> Integer.valueOf(6).equals(micro.localMicroIml.getVisitorDialog(recId).getDialogStatus())));

		// "start a dialog" of the ended follower's menu (1/411)
		KSMicroMenu menu = new KSMicroMenu(mainShell);
		menu.showMenu(micro.localMicroIml.getVisitorDialog(recId), null, false);
		click(Messages.micro_dialog);
		assertTrue("in a dialog with the agent again", waitFor(10, () -> Double.valueOf(1).equals(read("wx", recId).get("curCsId"))
				&& Double.valueOf(1).equals(read("wx", recId).get("curStatus"))));
		assertTrue("the client knows", waitFor(10, () -> Integer.valueOf(1).equals(micro.localMicroIml.getVisitorDialog(recId).getDialogStatus())));
	}

	@Test
	public void blacklistedFollowerLeavesTheListAndComesNoMore() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Spammer&wxId=wxspam")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(micro.localMicroIml.getVisitorDialog(recId).getCurCusId())));

		// the accept's row refresh is a Job (refreshVisitorItem) that stores the follower again: done before the
		// blacklist, as the agent's later click is
		refreshed();
		// the blacklist window's save (1/415)
		micro.addToBlacklist(micro.localMicroIml.getVisitorDialog(recId), "spam");
		assertTrue("the dialog ends", waitFor(10, () -> Double.valueOf(6).equals(read("wx", recId).get("curStatus"))));
		assertTrue("the follower leaves the agent's list (7/427)", waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) == null));
		refreshed();
		assertTrue("and stays out", micro.localMicroIml.getVisitorDialog(recId) == null);
		assertTrue("and comes no more", get("/visitor/wx/enter?name=Spammer&wxId=wxspam").contains("1104"));
	}

	@Test
	public void shieldedFollowerEndsAndComesNoMore() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Pest&wxId=wxpest")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue(waitFor(10, () -> Double.valueOf(1).equals(read("wx", recId).get("curStatus"))));
		refreshed();

		// the follower's menu: shield, by its ID (cc_sv_add of a follower)
		new KSMicroMenu(mainShell).showMenu(micro.localMicroIml.getVisitorDialog(recId), null, false);
		click(Messages.dialog_shield);
		ShieldVisitorShell window = (ShieldVisitorShell) field(mainCtrl.getShieldVisitorCtrl(), ShieldVisitorCtrl.class, "shieldVisitorShell");
		assertTrue(window.saveOrUpate());
		assertTrue("saved, the window closes", waitFor(10, () -> window.isClosed()));
		assertTrue("its dialog ended at once", get("/ks/wx_weblogin").contains("<td>Pest</td><td>6</td>"));
		assertTrue("the follower leaves the agent's list (7/427)", waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) == null));
		assertTrue("the follower speaks no more", get("/visitor/wx/say?recId=" + recId + "&text=again").contains("1104"));
		assertTrue("nor comes back", get("/visitor/wx/enter?name=Pest&wxId=wxpest").contains("1104"));
	}

	@Test
	public void transferTurnedBackWaitsInTheQueue() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Bounced")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(micro.localMicroIml.getVisitorDialog(recId).getCurCusId())));
		micro.transDialog(loginCtrl.localMemoryService.getCustInfoById(2), micro.localMicroIml.getVisitorDialog(recId), "", false,
				new KsCommCommandImpl(mainShell) {
				});
		assertTrue(waitFor(10, () -> Double.valueOf(2).equals(read("wx", recId).get("curStatus"))));

		// the list's "to the waiting queue" (1/424)
		mainShell.getKsDialogList().getVisitorList().getMicroListCtrl().forwardVisitor(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue("it waits for any agent", waitFor(10, () -> Double.valueOf(4).equals(read("wx", recId).get("curStatus"))
				&& read("wx", recId).get("curCsId") == null));
		assertTrue("the client shows it waiting (7/421)", waitFor(10, () -> Integer.valueOf(4).equals(micro.localMicroIml.getVisitorDialog(recId).getDialogStatus())));
	}

	@Test
	public void appVisitorIsAcceptedChatsAndEnds() throws Exception {
		LocalMemoryService memory = loginCtrl.localMemoryService;
		Long recId = ((Number) visitor("sdk/enter", "name=AppUser")).longValue();
		assertTrue("app user known to the client (10/720)", waitFor(10, () -> memory.getVisitorByRecId(recId) != null));

		// accept from the row's menu (1/701)
		KSSDKVisitorMenu menu = new KSSDKVisitorMenu(mainShell);
		menu.showMenuForStatus(memory.getVisitorByRecId(recId), null, false);
		click(Messages.dialog_accept);
		assertTrue("accepted at the visitor's side", waitFor(10, () -> Double.valueOf(1).equals(read("sdk", recId).get("curCsId"))));
		assertTrue("the client knows it is its dialog (10/721)", waitFor(10, () -> hasStatus(memory, recId, 1)));

		// the app user speaks (10/714), the agent answers (1/713)
		visitor("sdk/say", "recId=" + recId + "&text=" + URLEncoder.encode("hello from the app", "UTF-8"));
		mainCtrl.getMessageCtrl().sendVisitorMessage(mainShell.getKsDialogList(), memory.getVisitorByRecId(recId), "welcome, app user");
		assertTrue("reply reached the app user", waitFor(10, () -> agentSaid("sdk", recId, "welcome, app user")));

		// the agent ends the dialog (1/705)
		KSSDKCtrl.getInstance().endSdkDialogByVisitor(memory.getVisitorByRecId(recId));
		assertTrue("ended at the visitor's side", waitFor(10, () -> Double.valueOf(6).equals(read("sdk", recId).get("curStatus"))));
		assertTrue("ended at the client", waitFor(10, () -> hasStatus(memory, recId, 6)));
	}

	@Test
	public void shieldedAppUserLeavesTheListAndComesNoMore() throws Exception {
		LocalMemoryService memory = loginCtrl.localMemoryService;
		Long recId = ((Number) visitor("sdk/enter", "name=AppSpam&visitorId=appspam")).longValue();
		assertTrue(waitFor(10, () -> memory.getVisitorByRecId(recId) != null));

		// the shield window of the app user's menu, saved (cc_sv_add)
		ShieldVisitorCtrl shields = mainCtrl.getShieldVisitorCtrl();
		shields.openShieldVisitorWindow(mainShell, "appspam", null, null, recId, false, "sdk");
		CcShieldVisitorForm form = new CcShieldVisitorForm();
		form.setVisitorId("appspam");
		form.setMaskStyle(1);
		form.setShieldReason("spam");
		boolean[] saved = { false };
		shields.saveShieldVisitor(form, true, recId, false, false, new KsCommCommandImpl(mainShell) {
			@Override
			public void onSuccess(Object result) {
				saved[0] = true;
			}
		});
		assertTrue(waitFor(10, () -> saved[0]));
		assertTrue("the app user speaks no more", get("/visitor/sdk/say?recId=" + recId + "&text=again").contains("1104"));
		assertTrue("and leaves the agent's list (10/706)", waitFor(10, () -> memory.getVisitorByRecId(recId) == null));
		assertTrue("nor comes back", get("/visitor/sdk/enter?name=AppSpam&visitorId=appspam").contains("1104"));
	}

	/** the app user's form as the client holds it: saveSdkVisitorInfo replaces it, briefly leaving none */
	private static boolean hasStatus(LocalMemoryService memory, Long recId, int status) {
		SdkTdVisitorInfoForm form = memory.getVisitorByRecId(recId);
		return form != null && Integer.valueOf(status).equals(form.getBaseCurStatus());
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void waitingFollowerIsInsertedFromTheQueueAndTheLimitKept() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Queued")).longValue();
		KSDialogList dialogList = mainShell.getKsDialogList();
		assertTrue("the micro panel opens for a waiting follower (7/403)", waitFor(10, () -> dialogList.getMicroList() != null));
		visitor("wx/say", "recId=" + recId + "&text=anyone+there");

		// the waiting button's window (wx_queryWaitVisitor), its row inserted (1/404)
		KSWaitingShell waiting = new KSWaitingShell(mainShell);
		waiting.initData();
		waiting.setSize(740, 420);
		waiting.open();
		assertTrue("the follower waits in the queue", waitFor(10, () -> waiting.isDataLoaded()));
		KSTable table = (KSTable) field(waiting, "waitingTable");
		int row = 1;
		while (!recId.equals(((WxVisitorWaitingForm) table.getItem(row).getData(KS.VALUE)).getLastRecId())) {
			row++;
		}
		assertTrue("its last news", String.valueOf(((WxVisitorWaitingForm) table.getItem(row).getData(KS.VALUE)).getLastNews()).contains("anyone there"));
		table.setSelection(1, row, true);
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

	/** a second agent (agent2, customerId 2) logged in on the stand-in's socket as the client does it: what it gets */
	private static List<MessageBean> secondAgent() throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(base + "/loginNew.do").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("compId=10001&loginName=agent2&KSRESTYPE=xml&password=" + DigestUtils.md5Hex("agent123"))
				.getBytes(StandardCharsets.UTF_8));
		Matcher code = Pattern.compile("<loginCode>([^<]+)</loginCode>")
				.matcher(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(code.find());
		List<MessageBean> got = new CopyOnWriteArrayList<MessageBean>();
		ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(() -> Channels.pipeline(new ObjectDecoder(ClassResolvers.weakCachingConcurrentResolver(null)),
				new ObjectEncoder(), new SimpleChannelUpstreamHandler() {
					@Override
					public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
						if (e.getMessage() instanceof String) {
							got.add((MessageBean) MainClient.getXStream().fromXML((String) e.getMessage()));
						}
					}
				}));
		agent2 = bootstrap.connect(MainClient.getInstance().getChannel().getRemoteAddress()).awaitUninterruptibly().getChannel();
		MessageBean login = new MessageBean();
		login.setActionType(SocketConstant.ACTION_CLIENT);
		login.setMsgType(SocketConstant.TYPE_LOGIN);
		login.setSenderId(2);
		login.setMsgContent(new CustomerInfo(10001, "agent2", code.group(1), null, null, null));
		agent2.write(MainClient.getXStream().toXML(login));
		assertTrue("agent2 logged in", waitFor(10, () -> !got.isEmpty()));
		return got;
	}

	private static Channel agent2;

	/** agent2 sends a command (action 1) about the visitor "recId,visitorId" */
	private static void agent2Sends(int type, Long recId, String visitorId) {
		MessageBean mb = new MessageBean();
		mb.setActionType(SocketConstant.ACTION_CLIENT);
		mb.setMsgType(type);
		mb.setSenderId(2);
		mb.setReceiverIds(recId + "," + visitorId);
		agent2.write(MainClient.getXStream().toXML(mb));
	}

	private static boolean got(List<MessageBean> got, int action, int type, Long recId) {
		for (MessageBean mb : got) {
			if (mb.getActionType() == action && mb.getMsgType() == type && String.valueOf(recId).equals(String.valueOf(mb.getSenderId()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void weChatAndAppDialogsAreTransferredToAColleague() throws Exception {
		List<MessageBean> colleague = secondAgent();
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		LocalMemoryService memory = loginCtrl.localMemoryService;
		BaseCustInfoForm agentTwo = memory.getCustInfoById(2);
		// agent2 comes online after the agent's login: the transfer window's list (its PC status) follows
		agent2Sends(SocketConstant.TYPE_ONLINE, null, null);
		assertTrue("agent2 offered for a transfer", waitFor(10, () -> Integer.valueOf(1).equals(((PcCustomerInfo) agentTwo).getPCCustomerStatus())));
		KsCommCommandImpl done = new KsCommCommandImpl(mainShell) {
		};

		// WeChat: accepted by the agent, transferred (wx_transDialog), the colleague gets 7/406 and takes it (1/407)
		Long wxRec = ((Number) visitor("wx/enter", "name=Moved")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(wxRec) != null));
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(wxRec));
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(micro.localMicroIml.getVisitorDialog(wxRec).getCurCusId())));
		// first refused (1/423): the agent keeps it and may reply again (7/413)
		micro.transDialog(agentTwo, micro.localMicroIml.getVisitorDialog(wxRec), "please take over", false, done);
		assertTrue("the colleague is asked (7/406)", waitFor(10, () -> got(colleague, 7, 406, wxRec)));
		assertTrue(waitFor(10, () -> Integer.valueOf(2).equals(micro.localMicroIml.getVisitorDialog(wxRec).getTranCsId())));
		agent2Sends(423, wxRec, micro.localMicroIml.getVisitorDialog(wxRec).getWxId());
		assertTrue("the transfer is over for the agent", waitFor(10, () -> micro.localMicroIml.getVisitorDialog(wxRec).getTranCsId() == null));
		assertTrue("the colleague hears it too", waitFor(10, () -> got(colleague, 7, 413, wxRec)));
		assertEquals(1.0, read("wx", wxRec).get("curStatus"));
		colleague.clear();
		micro.transDialog(agentTwo, micro.localMicroIml.getVisitorDialog(wxRec), "please take over", false, done);
		assertTrue("the colleague is asked (7/406)", waitFor(10, () -> got(colleague, 7, 406, wxRec)));
		agent2Sends(407, wxRec, micro.localMicroIml.getVisitorDialog(wxRec).getWxId());
		assertTrue("the colleague holds it", waitFor(10, () -> Double.valueOf(2).equals(read("wx", wxRec).get("curCsId"))));
		assertTrue("the client knows", waitFor(10, () -> Integer.valueOf(2).equals(micro.localMicroIml.getVisitorDialog(wxRec).getCurCusId())));

		// SDK: accepted, transferred (sdk_transDialog), the colleague gets 10/720 and takes it (1/703)
		Long sdkRec = ((Number) visitor("sdk/enter", "name=MovedApp")).longValue();
		assertTrue(waitFor(10, () -> memory.getVisitorByRecId(sdkRec) != null));
		KSSDKCtrl.getInstance().endSdkDialog(memory.getVisitorByRecId(sdkRec));
		// read once each time: a job of the client that saves the app user anew (saveSdkVisitorInfo) takes it out of the list before it puts it back
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(java.util.Optional.ofNullable(memory.getVisitorByRecId(sdkRec)).map(SdkTdVisitorInfoForm::getBaseCurStatus).orElse(null))));
		KSSDKCtrl.getInstance().transferDialog(agentTwo, memory.getVisitorByRecId(sdkRec), "yours", false, done);
		assertTrue("the colleague is asked (10/720)", waitFor(10, () -> got(colleague, 10, 720, sdkRec)));
		agent2Sends(703, sdkRec, memory.getVisitorByRecId(sdkRec).getBaseVisitorId());
		assertTrue("the colleague holds it", waitFor(10, () -> Double.valueOf(2).equals(read("sdk", sdkRec).get("curCsId"))));
		assertTrue("the client knows", waitFor(10, () -> Integer.valueOf(2).equals(java.util.Optional.ofNullable(memory.getVisitorByRecId(sdkRec)).map(SdkTdVisitorInfoForm::getBaseCurCsId).orElse(null))));
	}

	@Test
	public void followersDataIsShownAndSavedIntoAGroup() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Datum")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		WxVisitorDialogForm follower = micro.localMicroIml.getVisitorDialog(recId);

		// a group, as the group window saves it (wx_updateGroup)
		WxGroupForm group = new WxGroupForm();
		group.setGroupName("VIP");
		KSMicroTagCtrl.getInstance().queryTagsAsync("wx_updateGroup", new BeanMap(group), new KsCommCommandImpl(mainShell) {
		});

		// "visitor data" of the row's menu: the follower's data (wx_queryVisitorInfo) and the groups (wx_queryGroups)
		KSMicroMenu menu = new KSMicroMenu(mainShell);
		menu.showMenu(follower, null, false);
		click(Messages.dialog_cardset);
		Map<?, ?> shells = (Map<?, ?>) field(null, KSMicroDatumShell.class, "instances");
		KSMicroDatum datum = (KSMicroDatum) field(shells.get(follower.getWxId()), KSMicroDatumShell.class, "datum");
		assertTrue("the follower's data shows", waitFor(10, () -> {
			WxVisitorInfoForm info = (WxVisitorInfoForm) field(datum, KSMicroDatum.class, "visitorInfo");
			return info != null && "Datum".equals(info.getWxNick());
		}));
		Combo groups = (Combo) field(datum, KSMicroDatum.class, "groupCombo");
		assertTrue("the kept group is offered", waitFor(10, () -> Arrays.asList(groups.getItems()).contains("VIP")));

		// the agent names the follower, puts it in the group and saves (wx_updateVisitor)
		((Text) named((Composite) field(datum, KSMicroDatum.class, "infoArea"), "realName")).setText("Mr Datum");
		groups.select(Arrays.asList(groups.getItems()).indexOf("VIP"));
		((Control) field(datum, KSMicroDatum.class, "saveButton")).notifyListeners(SWT.Selection, new Event());
		assertTrue("saved: the prompt closes the window", waitFor(10, () -> datum.isDisposed()));
		click(Messages.dialog_cardset);
		KSMicroDatum again = (KSMicroDatum) field(shells.get(follower.getWxId()), KSMicroDatumShell.class, "datum");
		assertTrue("the saved data comes back", waitFor(10, () -> {
			WxVisitorInfoForm info = (WxVisitorInfoForm) field(again, KSMicroDatum.class, "visitorInfo");
			return info != null && "Mr Datum".equals(info.getRealName()) && info.getGroupId() != null;
		}));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tagPageAddsATagTheFollowersDataOffers() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Tagged")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		WxVisitorDialogForm follower = micro.localMicroIml.getVisitorDialog(recId);
		KSMicroMenu menu = new KSMicroMenu(mainShell);
		menu.showMenu(follower, null, false);
		click(Messages.dialog_cardset);
		Map<?, ?> shells = (Map<?, ?>) field(null, KSMicroDatumShell.class, "instances");
		KSMicroDatum datum = (KSMicroDatum) field(shells.get(follower.getWxId()), KSMicroDatumShell.class, "datum");
		KSMicroTagPanel tags = (KSMicroTagPanel) field(datum, KSMicroDatum.class, "tagPanel");

		// the tag page (wx_cstaglist) as the agent uses it: a tag added, then its close button
		boolean[] closed = new boolean[2];
		long deadline = System.currentTimeMillis() + 20000;
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof KSMicroTagManage && !s.isDisposed() && System.currentTimeMillis() > deadline) {
						// the page did not close its window: closed here, so the modal window ends and the test fails
						closed[1] = true;
						s.dispose();
					} else if (s.getData() instanceof KSMicroTagManage && !s.isDisposed()) {
						try {
							Browser page = (Browser) field(s.getData(), "browser");
							String body = String.valueOf(page.evaluate("return document.body ? document.body.innerHTML : ''"));
							if (body.contains(">Gold<")) {
								page.execute("document.getElementsByTagName('button')[0].click();");
							} else if (body.contains("tagName")) {
								page.execute("document.getElementsByName('tagName')[0].value = 'Gold'; document.forms[0].submit();");
							}
						} catch (Exception e) {
							// the page is still loading
						}
					}
				}
				if (!closed[0]) {
					display.timerExec(300, this);
				}
			}
		});
		for (Control link : ((Composite) tags.getChildren()[0]).getChildren()) {
			if (Messages.micro_tagmanage.equals(((CLabel) link).getText())) {
				link.notifyListeners(SWT.MouseUp, new Event());
			}
		}
		try {
			assertTrue("the page's close button closes its window", waitFor(20, () -> {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof KSMicroTagManage) {
						return false;
					}
				}
				return true;
			}) && !closed[1]);
			assertTrue("the follower's data offers the new tag (wx_queryTags)", waitFor(10, () -> {
				List<WxTagsForm> offered = (List<WxTagsForm>) field(tags, KSMicroTagPanel.class, "tagList");
				return offered != null && offered.stream().anyMatch(t -> "Gold".equals(t.getTagName()));
			}));
		} finally {
			closed[0] = true;
		}
	}

	/** a call of the invitation service as ShortcutCtrl makes it: its bean, or the failure's code */
	private static Object invite(String key, String visitorPath, Map<String, Object> params) throws Exception {
		Object[] answer = new Object[1];
		String url = Httptools.getWebchatProperty(key) + visitorPath;
		mainCtrl.getShortcutCtrl().saveOrderInvite(url, params, new KsCommCommandImpl(mainShell) {
			@Override
			public void onSuccess(Object result) {
				answer[0] = result == null ? "" : result;
			}

			@Override
			public void doException(Throwable t) {
				answer[0] = t.getMessage();
			}
		});
		assertTrue(waitFor(10, () -> answer[0] != null));
		return answer[0];
	}

	@Test
	public void appointmentInvitationsAreCreatedListedAndDeleted() throws Exception {
		turnOnFeatures("AF_ORDER_INVITE");
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Mini&accountType=3")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		String wxId = micro.localMicroIml.getVisitorDialog(recId).getWxId();

		// as KSOrderInviteEdite saves one; a time gone is refused (1213)
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "Return visit");
		params.put("type", "TEXT");
		params.put("content", "We have news for you");
		params.put("customerId", 1);
		params.put("sendTime", KSUtil.dateToTimestampString(new Date(System.currentTimeMillis() - 60000)));
		assertEquals("1213", invite("wechat_invite_appointment_create", "/" + wxId, params));
		params.put("sendTime", KSUtil.dateToTimestampString(new Date(System.currentTimeMillis() + 86400000)));
		assertEquals("", invite("wechat_invite_appointment_create", "/" + wxId, params));

		// as KSOrderInvite lists and deletes them
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("wxId", wxId);
		JSONArray invites = JSONArray.fromObject(invite("wechat_invite_appointment_list", "", query));
		assertEquals("Return visit", invites.getJSONObject(0).getString("title"));
		assertEquals("WAITING", invites.getJSONObject(0).getString("status"));
		query.put("taskId", invites.getJSONObject(0).getString("taskId"));
		invite("wechat_invite_appointment_delete", "", query);
		assertEquals(0, JSONArray.fromObject(invite("wechat_invite_appointment_list", "", query)).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void douyinCardReachesAFollowerOfARoom() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Roomy&isRoom=1")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(recId));
		// accepted where the agent picks it: the WeChat panel's row once the panel is built (its 420 stores the follower first)
		assertTrue(waitFor(10, () -> {
			KSMicroList list = mainShell.getKsDialogList().getMicroList();
			KVItem row = list == null ? null : ((Map<Long, KVItem>) field(list, "itemsById")).get(recId);
			WxVisitorDialogForm picked = list == null ? micro.localMicroIml.getVisitorDialog(recId) : row == null ? null : (WxVisitorDialogForm) row.getUserObject();
			return picked != null && Integer.valueOf(1).equals(picked.getCurCusId()) && Integer.valueOf(1).equals(picked.getDialogStatus());
		}));

		// the follower's dialog picked in the WeChat panel, shown in the message panel: its toolbar offers the card button
		micro.showMicroDialog(micro.localMicroIml.getVisitorDialog(recId));
		KSMicroMessage message = micro.getMicroMessage();
		assertTrue(waitFor(10, () -> message.getVisitorForm() != null && recId.equals(message.getVisitorForm().getBaseRecId())));
		Object toolBar = field(message, KSMicroMessage.class, "toolBar");
		assertTrue("the card button", waitFor(10, () -> (Boolean) field(toolBar, KSMicroToolBar.class, "inRoom")
				&& Integer.valueOf(0).equals(field(toolBar, KSMicroToolBar.class, "douyinCardState"))));

		// its window lists the kept cards; the first one's send
		KSMicroCardMessage.showCardMessage(mainShell);
		KSMicroCardMessage cards = (KSMicroCardMessage) field(null, KSMicroCardMessage.class, "instance");
		KSTable table = (KSTable) field(cards, KSMicroCardMessage.class, "table");
		assertTrue("listed", waitFor(10, () -> table.getItem(1) != null));
		java.lang.reflect.Method click = KSMicroCardMessage.class.getDeclaredMethod("getClickListener");
		click.setAccessible(true);
		Event send = new Event();
		send.widget = table;
		((KSTableClickListener) click.invoke(cards)).onClick(send, null, Messages.micro_send, 3, 1);
		assertTrue("the follower reads the card", waitFor(10, () -> agentSaid("wx", recId, "Service card")));
		assertTrue("the window closes", waitFor(10, () -> cards.isClosed()));
	}

	@Test
	public void weChatConsoleOpensFromTheFunctionCentre() throws Exception {
		turnOnFeatures("AF_MXCS");
		visitor("wx/enter", "name=Console");
		File log = new File("target/browser.log");
		long before = log.exists() ? log.length() : 0;
		// the function centre's WeChat console tile (its page sets the title OcFCorpus_KEY_MXCS)
		KSFunction2016.showWindow(mainShell, null);
		Object centre = field(null, KSFunction2016.class, "instance");
		Method title = KSFunction2016.class.getDeclaredMethod("handleFunctionTitle", String.class);
		title.setAccessible(true);
		title.invoke(centre, "OcFCorpus_KEY_MXCS");
		assertTrue("the console reaches the browser", waitFor(20, () -> log.exists()
				&& new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).substring((int) before).contains("/ks/wx_weblogin")));
		String url = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).substring((int) before).trim();
		assertTrue(url, url.startsWith(base + "/ks/wx_weblogin") && url.contains("KSTChat=true"));
		assertTrue("the console shows the followers", get(url.substring(base.length())).contains("Console"));
	}

	@Test
	public void endedOrUnknownDialogsAreRefused() throws Exception {
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Gone")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		// a transfer to an agent the company does not have is refused (1104)
		BaseCustInfoForm nobody = new PcCustomerInfo();
		nobody.setBaseCustomerId(99);
		Throwable[] failed = new Throwable[1];
		micro.transDialog(nobody, micro.localMicroIml.getVisitorDialog(recId), "", false, new KsCommCommandImpl(mainShell) {
			@Override
			public void doException(Throwable t) {
				failed[0] = t;
			}
		});
		assertTrue(waitFor(10, () -> failed[0] != null));
		assertEquals("1104", failed[0].getMessage());
		// a follower that left speaks no more, and its end reaches the client (7/420)
		visitor("wx/leave", "recId=" + recId);
		assertTrue(waitFor(10, () -> Integer.valueOf(6).equals(micro.localMicroIml.getVisitorDialog(recId).getDialogStatus())));
		assertTrue(get("/visitor/wx/say?recId=" + recId + "&text=late").contains("1104"));
	}

	@Test
	public void replyInBracesReachesTheFollower() throws Exception {
		// a reply the agent writes in braces is plain text, not a JSON reply: it is shown and sent
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		Long recId = ((Number) visitor("wx/enter", "name=Braces")).longValue();
		assertTrue(waitFor(10, () -> micro.localMicroIml.getVisitorDialog(recId) != null));
		micro.acceptVisitor(micro.localMicroIml.getVisitorDialog(recId));
		assertTrue(waitFor(10, () -> Integer.valueOf(1).equals(micro.localMicroIml.getVisitorDialog(recId).getCurCusId())));
		mainCtrl.getMessageCtrl().sendWeixinMessage(micro.localMicroIml.getVisitorDialog(recId), "{see you}");
		assertTrue("reply reached the follower", waitFor(10, () -> agentSaid("wx", recId, "{see you}")));
	}

	@Test
	public void followersNameWithAnAmpersandShowsAsWritten() throws Exception {
		// the follower's details as the visitor card shows them (VisitorCard.showWxVisitorInfo): the name escaped once
		WxVisitorInfoForm info = new WxVisitorInfoForm();
		info.setRealName("Tom & Jerry");
		info.setWxNick("TJ");
		String html = HtmlUtil.parseWxVisitorInfoToHrml(info);
		assertTrue(html, html.contains("Tom &amp; Jerry(TJ)"));
	}

	@Test
	public void followersUnconfirmedMessagesComeOnceEach() throws Exception {
		// seven followers' messages kept unconfirmed (10), more followers than the agent's WeChat files, so two
		// share a file: the timeout check reads each message once
		KSMicroCtrl micro = KSMicroCtrl.getInstance();
		assertTrue("the WeChat files made at login", waitFor(20, () -> ((List<?>) field(micro.localMicroIml, "sources")).size() >= 5));
		for (int i = 0; i < 7; i++) {
			WxDialogRecordForm r = new WxDialogRecordForm();
			r.setRecId(62200L + i);
			r.setLocalId(62200L + i);
			r.setRecType(2);
			r.setContent("unconfirmed62 " + i);
			r.setSendTime(new Date());
			r.setLocalStatus(10);
			micro.localMicroIml.saveRecord("wx62_" + i, r);
		}
		try {
			int read = 0;
			for (WxDialogRecordForm r : micro.localMicroIml.queryTimeoutRecords(0)) {
				read += String.valueOf(r.getContent()).startsWith("unconfirmed62 ") ? 1 : 0;
			}
			assertEquals(7, read);
		} finally {
			// given up (14), as the check does with the messages it abandons, so no later check resends them
			for (int i = 0; i < 7; i++) {
				micro.localMicroIml.updateLocalRecordStatus("wx62_" + i, 62200L + i, null, 14, 2);
			}
		}
	}
}
