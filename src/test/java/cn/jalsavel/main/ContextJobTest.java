package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;
import com.thoughtworks.xstream.XStream;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.main.manual.ManaulSendDialogue;
import cn.jalsavel.cs.controller.KSVisistorCtrl;
import cn.jalsavel.cs.controller.dialogList.KSQwQRcodeCtrl;
import cn.jalsavel.cs.controller.ShieldVisitorCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.maintool.RecentVisitors;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.dao.localImpl.LocalRecentContactImpl;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.main.history.VisitorHistoryTrack;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderCardSend;
import cn.jalsavel.web.form.commoncfg.CcAppointCardTempForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.share.CsLoginNewForm1;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import org.eclipse.core.runtime.jobs.Job;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The visitor's context: greetings, tracks and typing, blacklist, recent contacts,
 * info collection, malicious clicks and record sync, each from the program's controllers to the
 * stand-in's visitor side and back.
 */
public class ContextJobTest extends JobTestSupport {

	private static LocalMemoryService memory;
	private static LocalDBService db;

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		memory = loginCtrl.localMemoryService;
		db = loginCtrl.localDBService;
	}

	/** a visitor comes in and the agent accepts it, as the accept button does */
	private static Long acceptedVisitor(String query) throws Exception {
		Long recId = ((Number) visitor("enter", query)).longValue();
		assertTrue("visitor known to the client", waitFor(10, () -> memory.getTdVisitorInfo(recId) != null));
		SocketCtrl.getInstance().acceptChat(recId);
		assertTrue("dialog is the agent's", waitFor(10, () -> memory.getTdVisitorInfo(recId) != null
				&& Integer.valueOf(1).equals(memory.getTdVisitorInfo(recId).getCurStatus())));
		return recId;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> visitorRecords(Long recId) throws Exception {
		return (List<Map<String, Object>>) ((Map<String, Object>) visitor("read", "recId=" + recId)).get("records");
	}

	private static boolean visitorGot(Long recId, String text) throws Exception {
		for (Map<String, Object> r : visitorRecords(recId)) {
			if ("agent".equals(r.get("from")) && String.valueOf(r.get("text")).contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static TdDialogRecordForm localRecord(Long recId, int recType, String text) {
		for (TdDialogRecordForm r : db.findTempRecords(recId, "")) {
			if (Integer.valueOf(recType).equals(r.getRecType()) && String.valueOf(r.getRecContent()).contains(text)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void acceptedVisitorGetsTheGreeting() throws Exception {
		// the greeting the agent saved (nv_oli, pc_ar_detail) reaches the visitor once the agent takes the dialog
		PcAutoResponseForm greeting = new PcAutoResponseForm();
		greeting.setLanguageType("zh_CN");
		greeting.setEnabled(Boolean.TRUE);
		greeting.setAutoWelcome("Hello, how can I help?");
		memory.setAutoResponses(java.util.Collections.singletonList(greeting));
		try {
			Long recId = acceptedVisitor("name=Greeted");
			assertTrue("greeting reached the visitor", waitFor(10, () -> visitorGot(recId, "how can I help")));
		} finally {
			memory.setAutoResponses(new ArrayList<PcAutoResponseForm>());
		}
	}

	@Test
	public void visitorsPagesAndTypingReachTheAgent() throws Exception {
		// the pages the visitor opens come as tracks (3/13) into the local records, typing as 2/76
		Long recId = acceptedVisitor("name=Browser");
		visitor("page", "recId=" + recId + "&title=Prices&page=" + URLEncoder.encode(base + "/prices", "UTF-8"));
		assertTrue("track kept locally", waitFor(10, () -> {
			for (TdDialogRecordForm r : db.findVisitTrace(recId)) {
				if (String.valueOf(r.getRecContent()).contains("Prices")) {
					return true;
				}
			}
			return false;
		}));
		// from a search engine: the record's and track tab's row and the simple-style window's track row (parseNewTrackHtml)
		// show its page, keyword and engine (the texts the segment's fields fill)
		visitor("page", "recId=" + recId + "&title=Shoes&engine=baidu&keyword=shoes");
		assertTrue("search track drawn", waitFor(10, () -> {
			for (TdDialogRecordForm r : db.findVisitTrace(recId)) {
				if (String.valueOf(r.getRecContent()).contains("baidu")) {
					for (String drawn : new String[] { cn.jalsavel.cs.util.HtmlUtil.parseHtmlMessage2Div(r, 4),
							cn.jalsavel.cs.util.HtmlUtil.parseNewTrackHtml(r, 4) }) {
						assertTrue(drawn, drawn.contains("Shoes") && drawn.contains(base + "/?_kskw=true") && drawn.contains("shoes")
								&& drawn.contains("baidu"));
					}
					return true;
				}
			}
			return false;
		}));
		visitor("typing", "recId=" + recId + "&typing=true");
		Field flags = mainCtrl.getMessageCtrl().getClass().getDeclaredField("readFlags");
		flags.setAccessible(true);
		assertTrue("typing state known", waitFor(10, () -> Boolean.TRUE.equals(((Map<?, ?>) flags.get(mainCtrl.getMessageCtrl())).get(recId))));
	}

	@Test
	public void historyTabShowsTheVisitorsPagesAndVisits() throws Exception {
		// with the paid history service, turned on here: the history tab's pages and visits come from the stand-in
		// (oc_his_trackrecord, oc_his_visitorinfo)
		Object dao = field(memory, "memoryDao");
		Object features = field(dao, "features");
		turnOnFeatures("AF_RO_REC");
		try {
			Long recId = acceptedVisitor("name=Returning&visitorId=hist1");
			visitor("page", "recId=" + recId + "&title=Catalogue");
			openDialog(recId);
			mainShell.getKsMessage().openWindow(cn.jalsavel.main.message.KSMessageVisitorHRecord.class);
			cn.jalsavel.main.message.KSMessageVisitorHRecord history = mainShell.getKsMessage().getVisitorRecord();
			history.openWindow(cn.jalsavel.main.history.VisitorHistoryTrack.class);
			assertTrue("pages shown", waitFor(15, () -> String.valueOf(history.getTrackView().getBrowser()
					.evaluate("return document.body.innerHTML;")).contains("Catalogue")));
			history.openWindow(cn.jalsavel.main.history.VisitorHistoryInfo.class);
			assertTrue("visit shown", waitFor(15, () -> {
				Object shown = history.getInfoView().getBrowser().getData(cn.jalsavel.cs.util.KS.VALUE);
				return shown instanceof cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm
						&& recId.equals(((cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm) shown).getRecId());
			}));
		} finally {
			// the other tests run without the paid service
			Field f = dao.getClass().getDeclaredField("features");
			f.setAccessible(true);
			f.set(dao, features);
		}
	}

	@Test
	public void shieldedVisitorCannotComeBack() throws Exception {
		// the shield dialog's save keeps the block at the stand-in, which refuses the visitor's return
		Long recId = acceptedVisitor("name=Spammer&visitorId=spam1");
		ShieldVisitorCtrl ctrl = mainCtrl.getShieldVisitorCtrl();
		ctrl.openShieldVisitorWindow(mainShell, "spam1", "10.0.0.9", null, recId, true, "agent");
		CcShieldVisitorForm form = new CcShieldVisitorForm();
		form.setVisitorId("spam1");
		form.setMaskStyle(1);
		form.setShieldReason("spam");
		boolean[] saved = { false };
		ctrl.saveShieldVisitor(form, true, recId, false, false, new KsCommCommandImpl(mainShell) {
			@Override
			public void onSuccess(Object result) {
				saved[0] = true;
			}
		});
		assertTrue("block saved", waitFor(10, () -> saved[0] || memory.getTdVisitorInfo(recId) == null));
		Map<?, ?> reply = new Gson().fromJson(get("/visitor/enter?name=Spammer&visitorId=spam1"), Map.class);
		assertEquals(1104.0, reply.get("code"));
		// the setup's blacklist page (cfgmgr/screen) opens in the browser
		java.io.File browserLog = new java.io.File("target/browser.log");
		browserLog.delete();
		mainCtrl.openCoreBrowser("webVersion2016_cslogin", "cfgmgr/screen");
		assertTrue("blacklist page opened", waitFor(10, () -> browserLog.exists()
				&& new String(java.nio.file.Files.readAllBytes(browserLog.toPath()), "UTF-8").contains("iconTitle=cfgmgr/screen")));
	}

	@Test
	public void recentContactsListTheAgentsVisitors() throws Exception {
		// the recent tab loads the visitors the agent talked with from the stand-in
		Long recId = acceptedVisitor("name=Recent&visitorId=recent1");
		visitor("say", "recId=" + recId + "&text=hello");
		visitor("page", "recId=" + recId + "&title=Pricing");
		assertTrue("track kept locally", waitFor(10, () -> db.findVisitTrace(recId).size() > 0));
		mainCtrl.loadRecentContacts();
		assertTrue("visitor among the recent contacts", waitFor(15, () -> {
			for (BaseVisitorInfoForm v : LocalRecentContactImpl.getInstance().listRecentContacts(new ArrayList<BaseVisitorInfoForm>(), "")) {
				if ("recent1".equals(v.getBaseVisitorId())) {
					return true;
				}
			}
			return false;
		}));
		// the recent visitors' window (the toolbar's button) groups them under the agent and each colleague
		mainCtrl.openRecentVisitors();
		assertTrue("the agent's and the colleagues' groups", waitFor(15, () -> {
			Map<?, ?> groups = field(mainCtrl.getRecentVisitors(), "treeItemsByCustomer");
			return groups != null && groups.containsKey(memory.getCurrentCustomer().getBaseCustomerId()) && groups.containsKey(2);
		}));
		// the visitor picked (the tree's selection), its track tab (visitor_track) lists the page it opened
		RecentVisitors recent = mainCtrl.getRecentVisitors();
		Map<Integer, TreeItem> items = field(recent, "treeItemsByCustomer");
		for (TreeItem item : items.get(memory.getCurrentCustomer().getBaseCustomerId()).getItems()) {
			if ("recent1".equals(((OcHdVisitorInfoForm) item.getData(KS.VALUE)).getVisitorId())) {
				item.getParent().setSelection(item);
			}
		}
		Control trackTab = field(recent, "trackTab");
		trackTab.notifyListeners(SWT.MouseDown, new Event());
		trackTab.notifyListeners(SWT.MouseUp, new Event());
		assertTrue("track listed", waitFor(15, () -> field(recent, "trackPanel") != null && String.valueOf(((VisitorHistoryTrack) field(recent,
				"trackPanel")).getBrowser().evaluate("return document.body.innerHTML;")).contains("Pricing")));
		mainCtrl.getRecentVisitors().dispose();
	}

	@Test
	public void infoCollectionReachesTheVisitorAndItsAnswerComesBack() throws Exception {
		// 1/804 reaches the visitor's side, its answer (2/804) the agent's records
		Long recId = acceptedVisitor("name=Collected");
		SocketCtrl.getInstance().sendInfoCollect(recId);
		assertTrue("request at the visitor", waitFor(10, () -> !visitorRecords(recId).isEmpty()));
		visitor("collect", "recId=" + recId + "&text=" + URLEncoder.encode("phone 12345", "UTF-8"));
		assertTrue("answer at the agent", waitFor(10, () -> localRecord(recId, 8, "phone 12345") != null));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void searchEngineClicksAreAnalysed() throws Exception {
		// a visitor from a search engine leaves keyword traces the menu offers, and the analysis counts them
		Long recId = acceptedVisitor("name=Clicker&visitorId=click1");
		visitor("page", "recId=" + recId + "&title=Shoes&engine=baidu&keyword=shoes&page=" + URLEncoder.encode(base + "/shoes", "UTF-8"));
		DialogListCtrl dialogListCtrl = mainCtrl.getDialogListCtrl();
		assertTrue("keyword trace offered", waitFor(10, () -> {
			Map<String, Set<String>> map = dialogListCtrl.getKeywordsForAnalysis(recId);
			return map != null && map.containsKey("baidu");
		}));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("recId", recId);
		params.put("visitorId", "click1");
		params.put("searchEngine", "baidu");
		// in the analysis window, opened as the visitor menu opens it, the agent picks an action, blocks and confirms:
		// the stand-in blacklists the visitor (cc_sfblack_attack)
		params.put("siteId", memory.getTdVisitorInfo(recId).getSiteId());
		cn.jalsavel.cs.ui.ShellManualAnalysis analysis = new cn.jalsavel.cs.ui.ShellManualAnalysis(mainShell, dialogListCtrl, params);
		analysis.setBlockOnOpen(false);
		analysis.open();
		assertTrue("window filled", waitFor(10, () -> field(analysis, "resultMap") != null));
		org.eclipse.swt.widgets.Combo action = field(analysis, "actionCombo");
		action.select(1);
		Runnable agent = new Runnable() {
			public void run() {
				try {
					for (org.eclipse.swt.widgets.Shell s : display.getShells()) {
						if (s.getData() instanceof cn.jalsavel.frame.widgets.KSConfirmDialog && s.isVisible()) {
							// a button not drawn yet has no area a press hits: pressed again at the next look
							((Control) field(s.getData(), "yesButton")).notifyListeners(SWT.MouseUp, new Event());
						} else if (s.getData() instanceof cn.jalsavel.frame.widgets.KSPromptDialog) {
							((cn.jalsavel.frame.widgets.KSPromptDialog) s.getData()).close();
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				display.timerExec(300, this);
			}
		};
		display.timerExec(300, agent);
		find(action.getParent(), org.eclipse.swt.custom.CLabel.class).notifyListeners(SWT.MouseUp, new Event());
		settle();
		display.timerExec(-1, agent);
		analysis.close();
		Object[] result = { null };
		dialogListCtrl.checkManualMalicious(params, new KsCommCommandImpl(mainShell) {
			@Override
			public void onSuccess(Object r) {
				result[0] = r;
			}
		});
		assertTrue("analysis answered", waitFor(10, () -> result[0] != null));
		List<?> history = (List<?>) ((Map<Object, Object>) result[0]).get(CcConstant.SfReturnMapKey.history);
		assertEquals(1, history.size());
		Object black = ((Map<Object, Object>) result[0]).get(CcConstant.SfReturnMapKey.black);
		assertEquals("blacklisted", Boolean.TRUE, ((cn.jalsavel.web.form.commoncfg.CcSfBlackListForm) black).getIfBlock());
	}

	@Test
	public void holidayNoticeFromTheStandInIsShown() throws Exception {
		// the company's holiday notice (5/1000, an image) pops up over the main window
		java.io.File files = new java.io.File(System.getProperty("stub.files", System.getProperty("java.io.tmpdir") + "/stubserver-files"));
		files.mkdirs();
		org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(display, 40, 20);
		org.eclipse.swt.graphics.ImageLoader loader = new org.eclipse.swt.graphics.ImageLoader();
		loader.data = new org.eclipse.swt.graphics.ImageData[] { image.getImageData() };
		loader.save(new java.io.File(files, "holiday.png").getPath(), org.eclipse.swt.SWT.IMAGE_PNG);
		image.dispose();
		get("/notice/holiday?text=" + URLEncoder.encode("<img src=\"" + base + "/files/holiday.png\">", "UTF-8"));
		assertTrue("notice shown", waitFor(10, () -> {
			for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
				if (shell instanceof cn.jalsavel.cs.ui.HolidayNotice) {
					shell.dispose();
					return true;
				}
			}
			return false;
		}));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void assistedInputAnswersFromTheCommonWords() throws Exception {
		// with the paid service, turned on here: the robot-assisted reply to a visitor's question comes from the kept common words
		Object dao = field(memory, "memoryDao");
		Object features = field(dao, "features");
		turnOnFeatures("AF_PCAUXILIARY", "AF_AUXINPUT");
		try {
			CcCommonLangForm word = new CcCommonLangForm();
			word.setBelongType(0);
			word.setLanguageType("zh_CN");
			word.setTitle("delivery");
			word.setContent("delivery takes three days");
			mainCtrl.getShortcutCtrl().saveCommonWord(null, word);
			assertTrue("word kept", waitFor(10, () -> word.getId() != null));
			Long recId = acceptedVisitor("name=Asker");
			Object[] reply = { null };
			mainCtrl.getMessageCtrl().queryAssistantRobot(recId + "§77§how long is delivery?§1", new KsCommCommandImpl(mainShell) {
				@Override
				public void onSuccess(Object r) {
					if (String.valueOf(((Map<String, Object>) r).get("content")).contains("three days")) {
						reply[0] = r;
					}
				}
			});
			assertTrue("answer offered", waitFor(10, () -> reply[0] != null));
		} finally {
			// the other tests run without the paid service
			Field f = dao.getClass().getDeclaredField("features");
			f.setAccessible(true);
			f.set(dao, features);
		}
	}

	@Test
	public void sentMessagesLogIsReadWithoutAClassCastException() throws Exception {
		// a message the agent sends from the message panel (a picked suggestion among them) is logged for the
		// assisted input (cc_cl_sendlog); the log's post reads the stand-in's answer as its KsMessage
		Long recId = ((Number) visitor("sdk/enter", "name=Suggested")).longValue();
		assertTrue(waitFor(10, () -> memory.getVisitorByRecId(recId) != null));
		mainShell.getKsDialogList().getVisitorList().getMicroListCtrl().showVisitor(mainCtrl.getMessageCtrl(), memory.getVisitorByRecId(recId));
		KSMicroCtrl.getInstance().getMicroMessage().getStyleText().setText("delivery takes three days");
		mainCtrl.getMessageCtrl().sendMessage(memory.getVisitorByRecId(recId));
		assertTrue("logged", waitFor(10, () -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> "sendAuxiliaryStatistics".equals(j.getName()))));
		File log = new File(System.getProperty("ks.datadoc", System.getProperty("user.home") + "/JalsaVelDataNew/"), "logs/client.log");
		assertTrue("the log's answer read", !new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("发送辅助输入推送统计"));
	}

	@Test
	public void filterShowsTheKeptSitesAndItsRuleRefiltersTheRows() throws Exception {
		// the visitor-list filter lists the company's sites and their code styles from nv_gc_listname
		Long keep = ((Number) visitor("enter", "name=Keeper")).longValue();
		Long drop = ((Number) visitor("enter", "name=Dropper")).longValue();
		assertTrue("both waiting", waitFor(10, () -> listed(keep) && listed(drop)));
		DialogListCtrl dialogListCtrl = mainCtrl.getDialogListCtrl();
		dialogListCtrl.showFilterShell();
		cn.jalsavel.cs.setup.screenvisitor.KSFilterShell2018 shell = field(dialogListCtrl, "filterShell");
		org.eclipse.swt.widgets.Tree tree = field(shell, "siteTree");
		assertTrue("sites listed", waitFor(10, () -> tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0));
		// in the standard layout, then in the third (the list's layout switch), and back
		for (int layout = 0; layout < 2; layout++) {
			// a visitor-information rule, name contains Keeper (its first row, the default one, given the type and the
			// text), applied: the other row goes at once
			org.eclipse.swt.widgets.Button info = field(shell, "visitorInfoButton");
			info.setSelection(true);
			info.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			org.eclipse.swt.widgets.Control[] row = null;
			for (org.eclipse.swt.widgets.Control c : ((org.eclipse.swt.widgets.Composite) field(shell, "itemPanel")).getChildren()) {
				row = row == null && "item".equals(c.getData("validate")) ? ((org.eclipse.swt.widgets.Composite) c).getChildren() : row;
			}
			((org.eclipse.swt.widgets.Combo) row[0]).select(1);
			row[0].notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			((org.eclipse.swt.widgets.Text) row[2]).setText("Keeper");
			shell.onExtraAction();
			assertTrue("filtered at once", waitFor(10, () -> !listed(drop) && listed(keep)));
			// the rule taken off and applied: the row is back
			info.setSelection(false);
			info.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			shell.onExtraAction();
			assertTrue("listed again at once", waitFor(10, () -> listed(drop)));
			openDialog(keep);
			switchListLayout();
			// the list shown starts from the open dialog, whose input its next opening keeps as Keeper's draft
			KSDialogList dialogList = mainShell.getKsDialogList();
			assertEquals(keep, layout == 0 ? dialogList.getVisitorListThree().getCurrentRecId() : dialogList.getVisitorList().getSelectedRecId());
			assertTrue("both listed", waitFor(10, () -> listed(keep) && listed(drop)));
			if (layout == 0) {
				// the third layout's rows opened in turn, as its click does: only the open one keeps the selection's
				// fill (KTree's BLUE_31), the one left is a plain white row again
				cn.jalsavel.main.dialoglist.KSVisitorListThree three = dialogList.getVisitorListThree();
				org.eclipse.swt.graphics.RGB white = new org.eclipse.swt.graphics.RGB(255, 255, 255);
				// the waiting visitor's row flashes until it is opened, and is opened during a flash
				assertTrue("flashing", waitFor(5, () -> three.getVisitorItem(drop).getForeground() != null
						&& !white.equals(three.getVisitorItem(drop).getForeground().getRGB())));
				three.onItemSelected(three.getVisitorItem(drop));
				three.onItemSelected(three.getVisitorItem(keep));
				assertEquals("the row left", white, three.getVisitorItem(drop).getForeground().getRGB());
				assertEquals("the open row", new org.eclipse.swt.graphics.RGB(0x31, 0x92, 0xE4), three.getVisitorItem(keep).getForeground().getRGB());
			}
		}
		shell.dispose();
	}

	@Test
	public void companySiteFilterLetsInOnlyTheListedCodes() throws Exception {
		// the company's site filter (OcFilterConfigForm) lists its site's code 12: a visitor from the site's code 1
		// stays out of the list, one from a listed code comes in
		Long recId = ((Number) visitor("enter", "name=Coded")).longValue();
		assertTrue(waitFor(10, () -> memory.getTdVisitorInfo(recId) != null));
		TdVisitorInfoForm form = memory.getTdVisitorInfo(recId);
		form.setCodeId(1);
		cn.jalsavel.web.form.onlinecs.OcFilterConfigForm config = new cn.jalsavel.web.form.onlinecs.OcFilterConfigForm();
		config.setSiteCodeEnabled(Boolean.TRUE);
		cn.jalsavel.web.form.onlinecs.OcFilterConfigForm kept = memory.getFilterConfig();
		memory.setFilterConfig(config);
		try {
			DialogListCtrl dialogListCtrl = mainCtrl.getDialogListCtrl();
			config.setSiteCodeContent(form.getSiteId() + "_1");
			assertTrue("its code listed", dialogListCtrl.isDialogAllowed(form));
			config.setSiteCodeContent(form.getSiteId() + "_12");
			assertTrue("only code 12 listed", !dialogListCtrl.isDialogAllowed(form));
		} finally {
			memory.setFilterConfig(kept);
		}
	}

	/** the visitor's row in the list of the layout shown: the standard one (listMode 1) or the third (3) */
	private static boolean listed(Long recId) throws Exception {
		KSDialogList dialogList = mainShell.getKsDialogList();
		return Integer.valueOf(3).equals(field(dialogList, "listMode")) ? dialogList.getVisitorListThree().getVisitorItem(recId) != null
				: dialogList.getVisitorList().getVisitorItemById(recId) != null;
	}

	/** the list's layout switch: a double-click on its visitor tab */
	private static void switchListLayout() throws Exception {
		KSDialogList dialogList = mainShell.getKsDialogList();
		if (!mainShell.isVisible()) {
			// the main window as the program shows it, so the list draws its tabs
			mainShell.open();
		}
		assertTrue("tabs drawn", waitFor(10, () -> field(dialogList, "visitorListBounds") != null));
		org.eclipse.swt.graphics.Rectangle tab = field(dialogList, "visitorListBounds");
		int mode = field(dialogList, "listMode");
		org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
		click.button = 1;
		click.x = tab.x + tab.width / 2;
		click.y = tab.y + tab.height / 2;
		((org.eclipse.swt.widgets.Composite) field(dialogList, "topPanel")).notifyListeners(org.eclipse.swt.SWT.MouseDoubleClick, click);
		assertTrue("layout switched", mode != (int) field(dialogList, "listMode"));
	}

	@Test
	public void weComContactCodeReachesTheVisitor() throws Exception {
		// the WeCom button lists the staff (scrm_getStaffs) and sends the chosen one's contact code to the visitor
		Long recId = acceptedVisitor("name=Wecom");
		KSQwQRcodeCtrl ctrl = KSQwQRcodeCtrl.getInstance();
		Object[] staffs = { null };
		ctrl.fetchBoundStaffs(new KsCommCommandImpl(mainShell) {
			@Override
			public void onSuccess(Object r) {
				staffs[0] = r;
			}
		});
		assertTrue("staff listed", waitFor(10, () -> String.valueOf(staffs[0]).contains("Agent Two")));
		openDialog(recId);
		ctrl.applyLifeCode("2", recId, true, new KsCommCommandImpl(mainShell) {
			@Override
			public void onSuccess(Object r) {
			}
		});
		assertTrue("code reached the visitor", waitFor(10, () -> visitorGot(recId, "/contact/2.png")));
	}

	/** the agent clicks the visitor in the dialog list (again, should another open meanwhile) */
	private static void openDialog(Long recId) throws Exception {
		assertTrue("visitor open", waitFor(10, () -> {
			if (!recId.equals(field(mainCtrl.getMessageCtrl(), "currentRecId"))) {
				mainShell.getKsDialogList().selectVisitor(recId);
				return false;
			}
			return mainShell.getKsMessage().getEditor().getEnabled();
		}));
	}

	@Test
	public void appointmentCardReachesTheVisitor() throws Exception {
		// the site's appointment template (as the template window keeps it) fills the card, whose send keeps the
		// appointment and gives the visitor the card with its number
		CcAppointCardTempForm template = new CcAppointCardTempForm();
		template.setSiteId(1);
		template.setTempCode("<p>\u60a3\u8005\u59d3\u540d: <b>{$\u60a3\u8005\u59d3\u540d}</b></p><p>No. <b>{$\u9884\u7ea6\u53f7}</b></p>");
		boolean[] kept = { false };
		mainCtrl.getOrderManageCtrl().saveTemplate("oc_appoint_updateCardTemp", new org.apache.commons.beanutils.BeanMap(template),
				new KsCommCommandImpl(mainShell) {
					@Override
					public void onSuccess(Object r) {
						kept[0] = true;
					}
				});
		assertTrue("template kept", waitFor(10, () -> kept[0]));
		Long recId = acceptedVisitor("name=Patient&visitorId=patient1");
		openDialog(recId);
		OcVisitorCardForm card = new OcVisitorCardForm();
		card.setLinkman("Zhang San");
		card.setVisitorId("patient1");
		card.setSiteId(1);
		card.setRecId(recId);
		boolean[] done = { false };
		// the agent sends the card once its template is shown; the window and its prompt close after the visitor got it
		display.timerExec(300, new Runnable() {
			public void run() {
				try {
					boolean open = false;
					for (org.eclipse.swt.widgets.Shell s : display.getShells()) {
						if (s.isDisposed()) {
							continue; // a prompt closed with its window meanwhile
						}
						open |= s.getData() instanceof OrderCardSend || s.getData() instanceof cn.jalsavel.frame.widgets.KSPromptDialog;
						if (s.getData() instanceof OrderCardSend && !done[0]) {
							OrderCardSend send = (OrderCardSend) s.getData();
							if (visitorGot(recId, "Zhang San")) {
								done[0] = true;
								send.close();
							} else if (((org.eclipse.swt.widgets.Combo) field(send, "templateCombo")).getItemCount() > 0 && s.isVisible()) {
								send.saveOrUpate();
							}
						} else if (s.getData() instanceof cn.jalsavel.frame.widgets.KSPromptDialog && done[0]) {
							((org.eclipse.jface.window.Window) s.getData()).close();
						}
					}
					if (done[0] && !open) {
						return;
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				display.timerExec(300, this);
			}
		});
		mainCtrl.getDialogListCtrl().openOrderCard(mainShell, recId, card);
		assertTrue("card reached the visitor", waitFor(20, () -> done[0]));
		assertTrue("with the number kept", visitorRecords(recId).toString().matches("(?s).*\u9884\u7ea6\u53f7\">\\d{6,}</b>.*"));
	}

	@Test
	public void allVisitorsTabListsTheVisitors() throws Exception {
		// the dialog list's "all visitors" tab opens the window of every visitor in memory
		Long recId = ((Number) visitor("enter", "name=Everyone&visitorId=every1")).longValue();
		assertTrue("visitor known to the client", waitFor(10, () -> memory.getTdVisitorInfo(recId) != null));
		Object dialogList = mainShell.getKsDialogList();
		org.eclipse.swt.widgets.Composite top = field(dialogList, "topPanel");
		// the main window as the program shows it, so its tabs are drawn
		mainShell.open();
		assertTrue("tab painted", waitFor(10, () -> field(dialogList, "allVisitorBounds") != null));
		org.eclipse.swt.graphics.Rectangle tab = field(dialogList, "allVisitorBounds");
		assertTrue("tab inside the bar", tab.x + tab.width <= top.getClientArea().width);
		org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
		click.x = tab.x + tab.width / 2;
		click.y = tab.y + tab.height / 2;
		click.button = 1;
		top.notifyListeners(org.eclipse.swt.SWT.MouseDown, click);
		KSAllVisitorShell shell = find(KSAllVisitorShell.class);
		assertNotNull("window open", shell);
		List<?> listed = field(shell, "visitors");
		assertTrue("visitor listed", listed.stream().anyMatch(v -> "every1".equals(((BaseVisitorInfoForm) v).getBaseVisitorId())));
		shell.dispose();
		mainShell.setVisible(false);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void outboundDialogOpensWithAnAgentOfTheCompany() throws Exception {
		// the create-dialog window lists the agents of the company typed in and opens a dialog with one, which the
		// agent's list shows (a user of the company's outbound app) and a second of which it refuses while it is open; the
		// agent and the other agent's side (the outbound app's own calls) talk in it, and the agent ends it
		assertTrue("opened", createDialog(10));
		Map<String, Object> app = (Map<String, Object>) ((Map<String, Object>) ete("initConsolationSdk.do?visitorId=10002_31")).get("form");
		Long recId = ((Number) app.get("recId")).longValue();
		assertTrue("in the agent's list", waitFor(10, () -> memory.getVisitorByRecId(recId) != null));
		assertTrue("a second one refused while it is open: the window stays", !createDialog(3));
		SdkTdVisitorInfoForm partner = memory.getVisitorByRecId(recId);
		// the agent picks its row, types and sends
		mainShell.getKsDialogList().getVisitorList().getMicroListCtrl().showVisitor(mainCtrl.getMessageCtrl(), partner);
		KSMicroCtrl.getInstance().getMicroMessage().getStyleText().setText("hello partner");
		mainCtrl.getMessageCtrl().sendMessage(partner);
		assertTrue("partner's side reads it", waitFor(10, () -> String.valueOf(ete("requestMessage.do?recId=" + recId)).contains("hello partner")));
		ete("sendMessage.do?recId=" + recId + "&content=hello+agent");
		assertTrue("the agent reads the reply", waitFor(10, () -> LocalDBSDKImpl.getInstance().queryRecords(partner.getVisitorId(), null, recId)
				.stream().anyMatch(r -> "hello agent".equals(r.getRecContent()))));
		KSSDKCtrl.getInstance().endSdkDialogByVisitor(memory.getVisitorByRecId(recId));
		assertTrue("partner's side hears the end", waitFor(10, () -> String.valueOf(ete("requestMessage.do?recId=" + recId)).contains("705")));
	}

	/** the other agent's side of an outbound dialog: GET /app/&lt;call&gt;, the result of its success */
	@SuppressWarnings("unchecked")
	private static Object ete(String call) throws Exception {
		Map<String, Object> reply = new Gson().fromJson(get("/app/" + call), Map.class);
		assertEquals(8.0, reply.get("statusCode"));
		return reply.get("result");
	}

	/** the create-dialog window (toolbar 外呼): company 10002, its first agent, 发起对话; whether it closed within the seconds */
	private static boolean createDialog(int seconds) throws Exception {
		ManaulSendDialogue window = new ManaulSendDialogue(mainShell);
		window.setBlockOnOpen(false);
		window.open();
		((org.eclipse.swt.widgets.Text) field(window, "companyIdText")).setText("10002");
		// what the field's focus loss runs
		window.initData();
		assertEquals("partner", ((KSRawCombo) field(window, "customerCombo")).getTextField().getText());
		assertTrue(window.saveOrUpate());
		boolean closed = waitFor(seconds, () -> window.getShell() == null);
		window.close();
		return closed;
	}

	@Test
	public void clickedImageOfTheRecordOpensTheViewer() throws Exception {
		// a click on an image of a message in the record (KSMessageRecordIE, ksrecord.js) opens the picture viewer
		Long recId = acceptedVisitor("name=Pictures");
		mainCtrl.getMessageCtrl().showVisitorDefault(recId, 1);
		org.eclipse.swt.browser.Browser browser = ((cn.jalsavel.main.message.KSMessageRecordIE) mainShell.getKsMessage().getRecordPanel()).getBrowser();
		assertTrue("record page loaded", waitFor(10, () -> Boolean.TRUE.equals(browser.evaluate("return typeof KSCMJS != 'undefined' && mh != null;"))));
		browser.execute("mh.insertAdjacentHTML('beforeend', '<div class=\"visMsg\" imgRecId=\"" + recId + "\"><img src=\"" + base + "/files/holiday.png\"></div>');"
				+ "mh.lastChild.firstChild.click();");
		assertTrue("viewer open", viewerClosedShowing(shown -> true));
	}

	/**
	 * The picture viewer, once it shows an image the check accepts, closed as the agent closes it after seeing
	 * the picture: its image job ended and the redraw that job posted has run (one posted for a viewer closed
	 * before would throw in a later test's loop).
	 */
	private static boolean viewerClosedShowing(java.util.function.Predicate<org.eclipse.swt.graphics.Image> check) throws Exception {
		return waitFor(10, () -> {
			for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
				if (shell instanceof cn.jalsavel.frame.widgets.KSPictureToView) {
					org.eclipse.swt.graphics.Image shown = field(shell, "currentImage");
					if (shown != null && check.test(shown) && Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> "initData".equals(j.getName()))) {
						while (display.readAndDispatch()) {
						}
						shell.dispose();
						return true;
					}
				}
			}
			return false;
		});
	}

	@Test
	public void clickedLocalImageOfTheRecordShowsInTheViewer() throws Exception {
		// an image of the record on this machine (file:///...) is read from its path, not the placeholder
		Long recId = acceptedVisitor("name=LocalPicture");
		mainCtrl.getMessageCtrl().showVisitorDefault(recId, 1);
		org.eclipse.swt.browser.Browser browser = ((cn.jalsavel.main.message.KSMessageRecordIE) mainShell.getKsMessage().getRecordPanel()).getBrowser();
		assertTrue("record page loaded", waitFor(10, () -> Boolean.TRUE.equals(browser.evaluate("return typeof KSCMJS != 'undefined' && mh != null;"))));
		String picture = new java.io.File("skin/icon/blank_1x120x40.png").getAbsolutePath();
		browser.execute("mh.insertAdjacentHTML('beforeend', '<div class=\"visMsg\" imgRecId=\"" + recId + "\"><img src=\"file://" + picture + "\"></div>');"
				+ "mh.lastChild.firstChild.click();");
		assertTrue("the picture itself (120x40)", viewerClosedShowing(shown -> shown.getBounds().width == 120));
	}

	@Test
	public void busyAgentsReplyReachesTheVisitor() throws Exception {
		// while the agent is busy, a visitor's message gets the busy reply the agent chose (sr_e, sr_s)
		Long recId = acceptedVisitor("name=Waiting");
		PcStatusResponseDetailForm reply = new PcStatusResponseDetailForm();
		reply.setReplyId(7);
		reply.setLanguageType("zh_CN");
		reply.setReplyContent("I am busy, back soon");
		memory.setStatusResponseDetails(java.util.Collections.singletonList(reply));
		cn.jalsavel.cs.util.MySetupDao.newInstance().updateConfigValue("sr_e", "true");
		cn.jalsavel.cs.util.MySetupDao.newInstance().updateConfigValue("sr_s", "7");
		try {
			SocketCtrl.getInstance().changeOnlineStatus(2);
			assertTrue("agent busy", waitFor(10, () -> Integer.valueOf(2).equals(memory.getCurrentCustomer().getBaseStatus())));
			visitor("say", "recId=" + recId + "&text=anyone");
			assertTrue("busy reply reached the visitor", waitFor(10, () -> visitorGot(recId, "back soon")));
		} finally {
			cn.jalsavel.cs.util.MySetupDao.newInstance().updateConfigValue("sr_e", "false");
			SocketCtrl.getInstance().changeOnlineStatus(1);
		}
	}

	@Test
	public void newVisitorBringsTheBubbleByDefault() throws Exception {
		// with the default settings a waiting visitor brings the tray bubble (b_nd) and its sound
		Object dialogList = mainShell.getKsDialogList();
		// a bubble still pending (an earlier test's message) lets no other start: awaited
		assertTrue(waitFor(10, () -> !(Boolean) field(dialogList, "tipShowing")));
		Long recId = ((Number) visitor("enter", "name=Bubbled")).longValue();
		assertTrue("visitor known to the client", waitFor(10, () -> memory.getTdVisitorInfo(recId) != null));
		assertTrue("bubble shown", waitFor(10, () -> field(dialogList, "tipNormal") != null && "b_nd".equals(field(dialogList, "tipType"))));
	}

	@Test
	public void newVisitorBringsTheHiddenWindowForwardWhenSet() throws Exception {
		// with "bring the window forward on a new dialog" (w_nd) on, a waiting visitor shows the hidden main window
		Object dialogList = mainShell.getKsDialogList();
		assertTrue(waitFor(10, () -> !(Boolean) field(dialogList, "tipShowing")));
		cn.jalsavel.cs.util.MySetupDao.newInstance().updateConfigValue("w_nd", "true");
		try {
			mainShell.setVisible(false);
			Long recId = ((Number) visitor("enter", "name=Forward")).longValue();
			assertTrue("visitor known to the client", waitFor(10, () -> memory.getTdVisitorInfo(recId) != null));
			assertTrue("main window shown", waitFor(10, () -> mainShell.getVisible()));
		} finally {
			cn.jalsavel.cs.util.MySetupDao.newInstance().updateConfigValue("w_nd", "false");
			mainShell.setVisible(false);
		}
	}

	/** a POST of form fields to the stand-in, its body as text */
	private static String post(String path, String fields) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(fields.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** a colleague at another client: the login of loginNew.do, the socket login (1/6), and what the stand-in pushes to it */
	private static class Colleague {
		final BlockingQueue<MessageBean> got = new LinkedBlockingQueue<MessageBean>();
		final XStream xstream = MainClient.getXStream();
		final Integer id;
		final Channel channel;

		Colleague(String loginName) throws Exception {
			KsMessage urls = (KsMessage) xstream.fromXML(post("/manage/getLoginUrlUnify.do", "compId=10001&KSRESTYPE=xml"));
			GmServerMgrForm server = (GmServerMgrForm) ((Map<?, ?>) urls.getBean()).get("loginForm");
			KsMessage login = (KsMessage) xstream.fromXML(post("/loginNew.do", "compId=10001&loginName=" + loginName
					+ "&password=" + DigestUtils.md5Hex("agent123") + "&KSRESTYPE=xml"));
			PcCustomerInfo me = ((CsLoginNewForm1) login.getBean()).getPcCustomerInfo();
			id = me.getBaseCustomerId();
			ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			bootstrap.setPipelineFactory(() -> Channels.pipeline(new ObjectDecoder(ClassResolvers.weakCachingConcurrentResolver(null)),
					new ObjectEncoder(), new SimpleChannelUpstreamHandler() {
						@Override
						public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
							if (e.getMessage() instanceof String) {
								got.add((MessageBean) xstream.fromXML(((String) e.getMessage()).replaceAll("&#\\w+;", "")));
							}
						}
					}));
			channel = bootstrap.connect(new InetSocketAddress("127.0.0.1", server.getSocketServerPort())).awaitUninterruptibly().getChannel();
			send(SocketConstant.TYPE_LOGIN, new CustomerInfo(10001, loginName, me.getLoginCode(), null, null, null), null);
			assertNotNull("colleague logged in", next(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_LOGIN));
		}

		void send(int type, Object content, Object receivers) {
			MessageBean mb = new MessageBean();
			mb.setActionType(SocketConstant.ACTION_CLIENT);
			mb.setMsgType(type);
			mb.setMsgContent(content);
			mb.setSenderId(id);
			mb.setReceiverIds(receivers);
			mb.setCompId(10001);
			channel.write(xstream.toXML(mb));
		}

		/** the next frame of the action and type, within ten seconds */
		MessageBean next(int action, int type) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			MessageBean mb;
			while ((mb = got.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
				if (mb.getActionType() == action && mb.getMsgType() == type) {
					return mb;
				}
			}
			return null;
		}
	}

	@Test
	public void messageToAnOfflineColleagueIsDeliveredAtItsLogin() throws Exception {
		// the colleague is offline when the agent writes; it gets the message once logged in
		Map<Integer, Integer> to = new HashMap<Integer, Integer>();
		to.put(2, 4);
		SocketCtrl.getInstance().sendColleagueMessage("see you tomorrow", to);
		Thread.sleep(1000);
		Colleague colleague = new Colleague("agent2");
		colleague.send(SocketConstant.TYPE_ONLINE, null, null);
		MessageBean got = colleague.next(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CTC);
		assertNotNull("message delivered", got);
		assertTrue(String.valueOf(got.getMsgContent()).contains("see you tomorrow"));
		colleague.channel.close().awaitUninterruptibly();
	}

	@Test
	public void forcedOfflineColleagueIsDisconnected() throws Exception {
		// the agent forces a colleague offline; the stand-in disconnects it
		Colleague colleague = new Colleague("agent2");
		colleague.send(SocketConstant.TYPE_ONLINE, null, null);
		// the colleague as the fellow list hands it on
		PcCustomerInfo other = new PcCustomerInfo();
		other.setBaseCustomerId(colleague.id);
		other.setBaseNickName("Agent Two");
		mainCtrl.getDialogListCtrl().forceLogout(other, null);
		assertNotNull("colleague told it is out", colleague.next(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_OUT));
		assertTrue("colleague disconnected", waitFor(10, () -> !colleague.channel.isConnected()));
	}

	@Test
	public void supervisorFollowsTheDialogsOfTheColleagueItMonitors() throws Exception {
		// the agent is set to monitor a colleague (as the monitor window saves it); the stand-in's notice (11/752)
		// has the client reload its list, and the colleague's dialog reaches it both ways
		Colleague colleague = new Colleague("agent2");
		colleague.send(SocketConstant.TYPE_ONLINE, null, null);
		Map<String, Object> monitors = new HashMap<String, Object>();
		monitors.put("jsonData", "{\"" + memory.getCurrentCustomer().getBaseCustomerId() + "\":\"" + colleague.id + "\"}");
		assertEquals(8, ((KsMessage) cn.jalsavel.cs.util.Httptools.requestCore("nv_monitorcustomer_update", monitors)).getCode());
		assertTrue("colleague monitored", waitFor(10, () -> memory.getSelectedMonitorIds().contains(colleague.id)));
		Long recId = ((Number) visitor("enter", "name=Watched")).longValue();
		assertTrue("visitor known to the client", waitFor(10, () -> memory.getTdVisitorInfo(recId) != null));
		colleague.send(SocketConstant.TYPE_ACCEPT, null, recId);
		assertTrue("dialog is the colleague's", waitFor(10, () -> colleague.id.equals(memory.getTdVisitorInfo(recId).getCurCsId())));
		visitor("say", "recId=" + recId + "&text=watched+question");
		assertTrue("visitor's message at the supervisor", waitFor(10, () -> localRecord(recId, 1, "watched question") != null));
		colleague.send(SocketConstant.TYPE_CTV, "watched answer", recId);
		assertTrue("colleague's answer at the supervisor", waitFor(10, () -> {
			for (TdDialogRecordForm r : db.findTempRecords(recId, "")) {
				if (String.valueOf(r.getRecContent()).contains("watched answer")) {
					return true;
				}
			}
			return false;
		}));
		colleague.channel.close().awaitUninterruptibly();
	}

	@Test
	public void idleAgentGoesAwayAndComesBackAtInput() throws Exception {
		// with the idle status on (the default), no input for the idle time makes the agent "away" (3);
		// input on this machine (the hooks' stand-in) brings it back online
		SocketCtrl ctrl = SocketCtrl.getInstance();
		ctrl.changeOnlineStatus(1);
		assertTrue("agent online", waitFor(10, () -> Integer.valueOf(1).equals(memory.getCurrentCustomer().getBaseStatus())));
		assertTrue("idle seconds counted", waitFor(10, () -> (Integer) field(ctrl, "freeSeconds") >= 2));
		// the ten minutes of the default pass but for two seconds
		Field idle = SocketCtrl.class.getDeclaredField("freeSeconds");
		idle.setAccessible(true);
		idle.set(ctrl, (Integer) field(ctrl, "changeMyStatusTimes") - 2);
		assertTrue("agent away", waitFor(10, () -> Integer.valueOf(3).equals(memory.getCurrentCustomer().getBaseStatus())));
		new ProcessBuilder("xdotool", "mousemove", "" + (100 + (int) (Math.random() * 300)), "120").inheritIO().start().waitFor();
		assertTrue("agent online again", waitFor(10, () -> Integer.valueOf(1).equals(memory.getCurrentCustomer().getBaseStatus())));
	}

	@Test
	public void missedRecordsAreQueriedAndADroppedSocketLogsInAgain() throws Exception {
		// records the client lacks come from cs_query_tdRecord; after the stand-in drops the socket the client logs in again
		Long recId = acceptedVisitor("name=Synced");
		// the client asks for what came a second after its last local record
		Thread.sleep(1100);
		visitor("say", "recId=" + recId + "&text=missed");
		assertTrue(waitFor(10, () -> localRecord(recId, 1, "missed") != null));
		TdVisitorInfoForm v = memory.getTdVisitorInfo(recId);
		db.deleteTempRecords(java.util.Collections.singletonList(v));
		assertEquals(null, localRecord(recId, 1, "missed"));
		Object[] got = { null };
		KSVisistorCtrl.getInstance().queryTempRecordQuietly(v.getVisitorId(), v, new KsCommCommandImpl(mainShell) {
			@Override
			public void onSuccess(Object r) {
				got[0] = r;
			}
		});
		assertTrue("missed record queried", waitFor(10, () -> got[0] != null && localRecord(recId, 1, "missed") != null));

		assertTrue("socket dropped", get("/socket/drop?customerId=" + memory.getCurrentCustomer().getBaseCustomerId()).contains("\"code\":8"));
		assertTrue("logged in again", waitFor(30, () -> MainClient.getInstance().getState() == 2));
		Long after = ((Number) visitor("enter", "name=After")).longValue();
		assertTrue("visitors reach the client again", waitFor(10, () -> memory.getTdVisitorInfo(after) != null));
	}

	@Test
	public void droppedSocketNeitherGreetsNorStoresAgainNorBringsBackTheShielded() throws Exception {
		// after the client logs in again on a dropped socket, the open dialog is not greeted again, no record
		// is kept twice, a shielded visitor stays away, and a visitor's two messages count two unread
		PcAutoResponseForm greeting = new PcAutoResponseForm();
		greeting.setLanguageType("zh_CN");
		greeting.setEnabled(Boolean.TRUE);
		greeting.setAutoWelcome("Welcome once");
		memory.setAutoResponses(java.util.Collections.singletonList(greeting));
		try {
			Long kept = acceptedVisitor("name=Kept");
			assertTrue(waitFor(10, () -> visitorGot(kept, "Welcome once")));
			visitor("say", "recId=" + kept + "&text=before");
			assertTrue(waitFor(10, () -> localRecord(kept, 1, "before") != null));
			Long shielded = acceptedVisitor("name=Shielded&visitorId=shield83");
			mainCtrl.getShieldVisitorCtrl().openShieldVisitorWindow(mainShell, "shield83", "10.0.0.9", null, shielded, true, "agent");
			CcShieldVisitorForm form = new CcShieldVisitorForm();
			form.setVisitorId("shield83");
			form.setMaskStyle(1);
			boolean[] saved = { false };
			mainCtrl.getShieldVisitorCtrl().saveShieldVisitor(form, true, shielded, false, false, new KsCommCommandImpl(mainShell) {
				@Override
				public void onSuccess(Object result) {
					saved[0] = true;
				}
			});
			cn.jalsavel.main.dialoglist.KSVisitorList list = mainShell.getKsDialogList().getVisitorList();
			assertTrue("shielded visitor gone", waitFor(10, () -> saved[0] && list.getVisitorItemById(shielded) == null));

			int channel = MainClient.getInstance().getChannelId();
			get("/socket/drop?customerId=" + memory.getCurrentCustomer().getBaseCustomerId());
			assertTrue("logged in again", waitFor(30, () -> MainClient.getInstance().getChannelId() != channel
					&& MainClient.getInstance().getState() == 2));
			// the agent has read it (opened it) and turned to another visitor
			Long next = acceptedVisitor("name=Next");
			list.selectVisitorById(kept);
			assertTrue(waitFor(10, () -> list.selectVisitorById(next) != null && next.equals(mainCtrl.getMessageCtrl().getRecId2())));
			visitor("say", "recId=" + kept + "&text=one");
			visitor("say", "recId=" + kept + "&text=two");
			assertTrue(waitFor(10, () -> localRecord(kept, 1, "two") != null && list.getUnreadCounts().get(kept) != null
					&& list.getUnreadCounts().get(kept) >= 2));
			waitFor(1, () -> false);
			assertEquals("two messages, two unread", Integer.valueOf(2), list.getUnreadCounts().get(kept));
			int greetings = 0;
			for (Map<String, Object> r : visitorRecords(kept)) {
				greetings += String.valueOf(r.get("text")).contains("Welcome once") ? 1 : 0;
			}
			assertEquals("greeted once", 1, greetings);
			int before = 0;
			for (TdDialogRecordForm r : db.findTempRecords(kept, "")) {
				before += "before".equals(r.getRecContent()) ? 1 : 0;
			}
			assertEquals("kept once", 1, before);
			TdVisitorInfoForm away = memory.getTdVisitorInfo(shielded);
			assertTrue("the shielded visitor's dialog stays ended", away == null || !Integer.valueOf(1).equals(away.getCurStatus()));
		} finally {
			memory.setAutoResponses(new ArrayList<PcAutoResponseForm>());
		}
	}

	@Test
	public void onlyTheOpenedVisitorsRowIsDrawnAsOpened() throws Exception {
		// the agent opens one visitor, then another with a press of the mouse, then presses an empty part of
		// the list; refreshed (a filter, a visitor leaving), the rows show only the visitor opened last as opened (white
		// text on the selection's colour), the others as plain rows
		Long first = acceptedVisitor("name=First");
		Long second = acceptedVisitor("name=Second");
		cn.jalsavel.main.dialoglist.KSVisitorList list = mainShell.getKsDialogList().getVisitorList();
		// the rows as the accepts' updates leave them
		waitFor(2, () -> false);
		list.selectVisitorById(first);
		Field pressed = cn.jalsavel.main.dialoglist.VTree.KSTree.class.getDeclaredField("selectedItem");
		pressed.setAccessible(true);
		// KSTree.mouseDown keeps the pressed row, its mouseUp opens it
		pressed.set(list, list.getVisitorItemById(second));
		list.setItemExpanded(list.getVisitorItemById(second), true);
		pressed.set(list, null);
		list.refreshAllItems();
		assertEquals("first drawn as a plain row", false, list.getVisitorItemById(first).isActive());
		assertTrue("second drawn as opened", list.getVisitorItemById(second).isActive()
				&& list.getDescColor().equals(list.getVisitorItemById(second).getHighlightColor()));
	}

	@Test
	public void theShieldWindowTakesTheAgentsVisitorId() throws Exception {
		// the shield window by ID (its default): the agent enters or edits the visitor's ID
		ShieldVisitorCtrl ctrl = mainCtrl.getShieldVisitorCtrl();
		ctrl.openShieldVisitorWindow(mainShell, null, "10.0.0.62", null, null, true, "agent");
		cn.jalsavel.cs.setup.textunmask.ShieldVisitorShell window = field(ctrl, "shieldVisitorShell");
		org.eclipse.swt.widgets.Text id = field(window, "idText");
		assertTrue("the ID field takes input", id.isEnabled());
		window.close();
	}

	@Test
	public void recentContactsAllShowBesideAFullDialogList() throws Exception {
		// with 199 visitors in the dialog list (left out of the recent contacts), the 5 kept contacts all show
		List<TdVisitorInfoForm> kept = new ArrayList<TdVisitorInfoForm>();
		for (int i = 0; i < 5; i++) {
			TdVisitorInfoForm v = new TdVisitorInfoForm();
			v.setRecId(62000L + i);
			v.setVisitorId("kept62_" + i);
			kept.add(v);
		}
		LocalRecentContactImpl.getInstance().saveAll(kept);
		List<BaseVisitorInfoForm> inList = new ArrayList<BaseVisitorInfoForm>();
		for (int i = 0; i < 199; i++) {
			TdVisitorInfoForm v = new TdVisitorInfoForm();
			v.setVisitorId("list62_" + i);
			inList.add(v);
		}
		int shown = 0;
		for (BaseVisitorInfoForm v : LocalRecentContactImpl.getInstance().listRecentContacts(inList, "")) {
			shown += String.valueOf(v.getBaseVisitorId()).startsWith("kept62_") ? 1 : 0;
		}
		assertEquals(5, shown);
	}
}
