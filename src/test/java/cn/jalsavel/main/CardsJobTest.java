package cn.jalsavel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.maintool.VIPMemberManageCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.maintool.VisitorCard;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.maintool.visCard.VisitorQuery;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcMemberForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcContactQueryForm;
import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;

/**
 * The visitor cards against the stand-in: the card's fields filled and saved, the card manager,
 * customer types, card fields, contacts, appointments and VIP members, and the SMS window a visitor's
 * card opens on, through the controllers the user's clicks reach.
 */
public class CardsJobTest extends JobTestSupport {

	private static LocalMemoryService memory;
	private static VisitorCardCtrl cardCtrl;

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		login("agent", "agent123");
		memory = mainCtrl.localMemoryService;
		cardCtrl = mainCtrl.getVisitorCardCtrl();
		// the prompts after a save or delete (modal): closed, as the agent would
		closePrompts();
		// the SDK's start (EteSysCtrl.restoreMainShell, 2 s on) ends by opening the list's visitor again, which shows its
		// card: awaited, with the function page up, which it takes down
		mainShell.selectedItem(KSFunction2014.class);
		assertTrue(waitFor(60, () -> cn.jalsavel.frame.widgets.CSashForm.class.equals(mainShell.getSlClass())));
	}

	/** a visitor comes in and the agent fills and saves the card the shortcut panel shows for it */
	private static TdVisitorInfoForm cardSaved(String name, String phone) throws Exception {
		TdVisitorInfoForm v = cardFilled(name, phone);
		assertTrue("saved", waitFor(20, () -> phone.equals(card(v.getVisitorId()).getPhone())));
		return v;
	}

	/** a visitor comes in; the agent selects it and opens the card tab */
	private static TdVisitorInfoForm cardShown(String name) throws Exception {
		Long recId = ((Double) visitor("enter", "name=" + name.replace(' ', '+'))).longValue();
		assertTrue(waitFor(20, () -> memory.getTdVisitorInfo(recId) != null));
		TdVisitorInfoForm v = memory.getTdVisitorInfo(recId);
		mainCtrl.getShortcutCtrl().showVisitorCard(v, v.getVisitorId(), recId, null);
		cardTab();
		assertTrue("the card's fields", waitFor(20, () -> find(mainShell.getKsShortcut().getVisitorCardPanel(), "phone") instanceof Text));
		return v;
	}

	/** the card of a new visitor: its name and phone filled, Save clicked */
	private static TdVisitorInfoForm cardFilled(String name, String phone) throws Exception {
		TdVisitorInfoForm v = cardShown(name);
		Composite panel = mainShell.getKsShortcut().getVisitorCardPanel();
		((Text) find(panel, "linkman")).setText(name);
		((Text) find(panel, "phone")).setText(phone);
		find(panel, Messages.base_save).notifyListeners(SWT.Selection, new Event());
		return v;
	}

	/** a card field's settings changed as its editor (VisitorFieldEdit) saves them, then the fields reloaded */
	private static List<McVisitorCardColumnForm> editField(String colName, String property, Object value) throws Exception {
		Answer loaded = new Answer();
		cardCtrl.loadCustomFields(loaded);
		for (Object one : (List<?>) ((Map<?, ?>) loaded.get()).get("forms")) {
			McVisitorCardColumnForm form = (McVisitorCardColumnForm) one;
			if (colName.equals(form.getColName())) {
				Map<String, Object> edit = new HashMap<String, Object>(new BeanMap(form));
				edit.put(property, value);
				edit.put("subForms", "");
				Answer saved = new Answer();
				cardCtrl.saveCustomField(edit, saved);
				saved.get();
			}
		}
		Answer again = new Answer();
		cardCtrl.loadCustomFields(again);
		again.get();
		// as the card manager does when the fields dialog closes
		cardCtrl.refreshShortcut();
		return memory.getVisitorCardColumns();
	}

	/** the card tab clicked (KSShortcut's mouseDown on it) */
	private static void cardTab() throws Exception {
		Field state = KSShortcut.class.getDeclaredField("cardTabState");
		state.setAccessible(true);
		state.setInt(mainShell.getKsShortcut(), 2);
		mainShell.getKsShortcut().openWindow(KSVisitorCard.class);
	}

	private static OcVisitorCardForm card(String visitorId) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("visitorId", visitorId);
		return (OcVisitorCardForm) ((KsMessage<?>) Httptools.requestCore("oc_viscard_detail", p, OcVisitorCardForm.class)).getBean();
	}

	/** the control named (KS.NAME) or labelled so under root */
	private static Control find(Control root, String name) {
		if (name.equals(root.getData(KS.NAME)) || (root instanceof CLabel && name.equals(((CLabel) root).getText()))) {
			return root;
		}
		if (root instanceof Composite) {
			for (Control c : ((Composite) root).getChildren()) {
				Control found = find(c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the text a window shows: labels, fields and the cells of its tables */
	private static String shown(Control root) {
		StringBuilder s = new StringBuilder();
		if (root instanceof Label || root instanceof CLabel || root instanceof Text) {
			s.append(root instanceof Label ? ((Label) root).getText() : root instanceof CLabel ? ((CLabel) root).getText() : ((Text) root).getText()).append('|');
		} else if (root instanceof StyledText) {
			s.append(((StyledText) root).getText()).append('|');
		} else if (root instanceof KTable) {
			KTableModel m = ((KTable) root).getModel();
			for (int row = 0; m != null && row < m.getRowCount(); row++) {
				for (int col = 0; col < m.getColumnCount(); col++) {
					s.append(m.getContentAt(col, row)).append('|');
				}
			}
		}
		if (root instanceof Composite) {
			for (Control c : ((Composite) root).getChildren()) {
				s.append(shown(c));
			}
		}
		return s.toString();
	}

	/** a controller's answer, delivered on the display thread */
	private static class Answer extends KsCommCommandImpl {
		Object result;
		boolean done;

		Answer() {
			super(mainShell);
		}

		@Override
		public void onSuccess(Object result) {
			this.result = result;
			done = true;
		}

		Object get() throws Exception {
			assertTrue(waitFor(20, () -> done));
			return result;
		}
	}

	@Test
	public void cardFieldsFilledAndSaved() throws Exception {
		assertEquals(6, memory.getVisitorCardColumns().size());
		TdVisitorInfoForm v = cardSaved("Li Lei", "555-0101");
		assertEquals("Li Lei", card(v.getVisitorId()).getLinkman());
		// its server: the agent who saved it, preselected in the panel's server list
		assertEquals(memory.getCustInfo().getBaseCustomerId(), card(v.getVisitorId()).getCustomerId());
	}

	@Test
	public void cardWindowOfTheRowsMenuKeepsTheCardsServer() throws Exception {
		TdVisitorInfoForm v = cardSaved("Wang Wu", "555-0109");
		Integer me = memory.getCustInfo().getBaseCustomerId();
		// the row menu's dialog_cardset: the agent who saved the card is its server, and stays it after a save
		assertEquals(me, cardWindowsServer(v));
		VisitorCardAddModify window = find(VisitorCardAddModify.class);
		((Text) field(window, "phoneText")).setText("555-0110");
		window.saveCard(false, null, null);
		assertTrue("saved and closed", waitFor(20, () -> window.isDisposed()));
		assertEquals(me, card(v.getVisitorId()).getCustomerId());
		// the side panel showing the visitor shows the window's save, and its own save without an edit keeps it
		Composite panel = mainShell.getKsShortcut().getVisitorCardPanel();
		assertEquals("555-0110", ((Text) find(panel, "phone")).getText());
		java.util.Date changed = card(v.getVisitorId()).getLastChangeTime();
		// the stand-in keeps the change time to the second: the panel's save comes in a later one
		waitFor(3, () -> System.currentTimeMillis() - changed.getTime() > 1000);
		find(panel, Messages.base_save).notifyListeners(SWT.Selection, new Event());
		assertTrue("saved again", waitFor(20, () -> !changed.equals(card(v.getVisitorId()).getLastChangeTime())));
		assertEquals("555-0110", card(v.getVisitorId()).getPhone());
		// a colleague's card names the colleague
		Httptools.requestCore("oc_viscard_save", new HashMap<String, Object>(Map.of("jsonData", "{\"visitorId\":\"" + v.getVisitorId() + "\",\"customerId\":2}")));
		assertEquals(Integer.valueOf(2), cardWindowsServer(v));
		find(VisitorCardAddModify.class).close();
	}

	/** the server the card window, opened as the visitor row's menu opens it, shows selected */
	private static Object cardWindowsServer(TdVisitorInfoForm v) throws Exception {
		mainCtrl.getDialogListCtrl().openCardSetting(v.getRecId(), v);
		assertTrue(waitFor(20, () -> find(VisitorCardAddModify.class) != null));
		Combo servers = field(find(VisitorCardAddModify.class), "customerCombo");
		return servers.getData(servers.getSelectionIndex() + "");
	}

	@Test
	public void smsWindowsNoFundsPromptClosesOnlyItself() throws Exception {
		// the message toolbar's SMS button (MessageCtrl.openNoteSender) on an open visitor with a card: the SMS window opens
		// on the main window, and the stand-in's unpaid account gives its no-funds prompt, which the agent closes
		TdVisitorInfoForm v = cardSaved("Zhu Ba", "555-0108");
		Field sms = NoteSendNoteShell.class.getDeclaredField("instance");
		sms.setAccessible(true);
		Object before = sms.get(null);
		assertTrue("visitor open", waitFor(10, () -> {
			mainShell.getKsDialogList().selectVisitor(v.getRecId());
			return v.getRecId().equals(field(mainCtrl.getMessageCtrl(), "currentRecId"));
		}));
		mainCtrl.getMessageCtrl().openNoteSender();
		assertTrue("the SMS window opened and its prompt closed it", waitFor(20, () -> sms.get(null) != before && ((Shell) sms.get(null)).isDisposed()));
		assertFalse("the main window stays", mainShell.isDisposed());
	}

	@Test
	public void cardManagerFindsAndDeletesTheCard() throws Exception {
		TdVisitorInfoForm v = cardSaved("Han Mei", "555-0102");
		// another visitor's card, saved as the card panel saves one
		Map<String, Object> other = new HashMap<String, Object>();
		other.put("jsonData", "{\"visitorId\":\"vmachao\",\"linkman\":\"Ma Chao\",\"phone\":\"555-0106\"}");
		Httptools.requestCore("oc_viscard_save", other);
		if (cardCtrl.getCardWindow() != null) {
			// a new manager, which lists the cards saved since another test opened one
			cardCtrl.getCardWindow().close();
		}
		cardCtrl.showCardWindow();
		Shell window = cardCtrl.getCardWindow().getShell();
		assertTrue("listed", waitFor(20, () -> shown(window).contains("555-0102") && shown(window).contains("555-0106")));
		// the name ticked as queryable, then the advanced query by it
		editField("linkman", "ifQuery", Boolean.TRUE);
		VisitorQuery query = new VisitorQuery(window, cardCtrl.getCardWindow().buildQueryForm(), cardCtrl);
		query.setBlockOnOpen(false);
		query.open();
		((Text) find(query.getShell(), "linkman")).setText("han");
		query.saveOrUpate();
		assertTrue("found by its name", waitFor(20, () -> shown(window).contains("555-0102") && !shown(window).contains("555-0106")));
		cardCtrl.deleteCards(new ArrayList<Object>(Arrays.asList(v.getVisitorId())), "online", null);
		assertTrue("deleted", waitFor(20, () -> !shown(window).contains("555-0102")));
		assertEquals(null, card(v.getVisitorId()).getCrmid());
	}

	@Test
	public void cardManagersVisitorInfoLeavesTheVisitorOnTheSite() throws Exception {
		TdVisitorInfoForm v = cardSaved("Ding Yi", "555-0111");
		cardCtrl.showCardWindow();
		// the manager's visitor info tab on the card of a visitor still on the site
		OcVisitorCardForm form = card(v.getVisitorId());
		form.setRecId(v.getRecId());
		cardCtrl.loadVisitorInfo(cardCtrl.getCardWindow().getShell(), form);
		assertEquals("no leave time", null, memory.getTdVisitorInfo(v.getRecId()).getLeaveTime());
	}

	@Test
	public void cardManagerExportsTheCardsToAWorkbook() throws Exception {
		cardSaved("Xu Shi", "555-0107");
		if (cardCtrl.getCardWindow() != null) {
			// a new manager, without another test's query
			cardCtrl.getCardWindow().close();
		}
		cardCtrl.showCardWindow();
		VisitorCard window = cardCtrl.getCardWindow();
		assertTrue("listed", waitFor(20, () -> shown(window.getShell()).contains("555-0107")));
		// the toolbar's export button, then its Excel item
		window.onToolBarClick(field(window, "exportButton"));
		Menu menu = field(window, "exportMenu");
		menu.setVisible(false);
		File file = new File(Files.createTempDirectory("cards").toFile(), "cards.xls");
		saveAs(file, () -> menu.getItem(1).notifyListeners(SWT.Selection, new Event()));
		assertTrue(sheet(file), waitFor(20, () -> sheet(file) != null && sheet(file).contains("|Xu Shi|")));
	}

	@Test
	public void customerTypesAddedRenamedDeleted() throws Exception {
		CrmClientTypeForm type = new CrmClientTypeForm();
		type.setTypename("Wholesale");
		type.setSignPic(1);
		type.setParentId(-1);
		Answer saved = new Answer();
		cardCtrl.saveCustomerType("nv_visitorCard_custTypeAdd", type, false, saved);
		saved.get();
		Answer types = new Answer();
		cardCtrl.loadCustomerTypes(types);
		@SuppressWarnings("unchecked")
		List<CrmClientTypeForm> list = (List<CrmClientTypeForm>) types.get();
		assertEquals("Wholesale", list.get(list.size() - 1).getTypename());
		CrmClientTypeForm kept = list.get(list.size() - 1);
		kept.setTypename("Retail");
		Answer renamed = new Answer();
		cardCtrl.saveCustomerType("nv_visitorCard_custTypeUpdate", kept, false, renamed);
		renamed.get();
		Answer deleted = new Answer();
		cardCtrl.deleteCustomerType(String.valueOf(kept.getTypeid()), deleted);
		deleted.get();
		Answer after = new Answer();
		cardCtrl.loadCustomerTypes(after);
		assertFalse(after.get().toString().contains("" + kept.getTypeid()));
	}

	@Test
	public void cardFieldRenamedReachesTheCardPanel() throws Exception {
		cardShown("Zhou Jiu");
		List<McVisitorCardColumnForm> forms = editField("qq", "disName", "WeChat");
		Answer moved = new Answer();
		cardCtrl.moveCustomField(forms.get(2).getColId(), forms.get(3).getColId(), moved);
		moved.get();
		forms = editField("qq", "disName", "WeChat");
		assertEquals("WeChat", forms.get(2).getDisName());
		assertTrue(shown(mainShell.getKsShortcut().getVisitorCardPanel()).contains("WeChat"));
	}

	@Test
	public void requiredFieldLeftEmptyKeepsTheCardUnsaved() throws Exception {
		editField("remark", "isRequired", Boolean.TRUE);
		try {
			TdVisitorInfoForm v = cardFilled("Qian Ba", "555-0105");
			assertFalse("saved without its remark", waitFor(3, () -> card(v.getVisitorId()).getCrmid() != null));
		} finally {
			editField("remark", "isRequired", Boolean.FALSE);
		}
	}

	@Test
	public void contactKeptOnTheCard() throws Exception {
		TdVisitorInfoForm v = cardSaved("Wang Wu", "555-0103");
		CrmContactForm contact = new CrmContactForm();
		contact.setVisitorId(v.getVisitorId());
		contact.setCrmid(card(v.getVisitorId()).getCrmid());
		contact.setContactcontent("called back, wants a quote");
		Answer saved = new Answer();
		cardCtrl.saveContact(saved, contact);
		saved.get();
		OcContactQueryForm query = new OcContactQueryForm();
		query.setVisitorId(v.getVisitorId());
		Answer found = new Answer();
		cardCtrl.queryData("oc_occontact_query", new BeanMap(query), found);
		List<?> contacts = ((QueryResult<?>) found.get()).getResultlist();
		assertEquals(1, contacts.size());
		assertEquals("called back, wants a quote", ((CrmContactForm) contacts.get(0)).getContactcontent());
	}

	@Test
	public void appointmentListedAndDeleted() throws Exception {
		turnOnFeatures(IncrementServices.AF_OC_MEDICALAPPOINT.name());
		TdVisitorInfoForm v = cardSaved("Zhao Liu", "555-0104");
		OcAppointRecordForm appoint = new OcAppointRecordForm();
		appoint.setVisitorId(v.getVisitorId());
		appoint.setSiteId(v.getSiteId());
		appoint.setPatient("Zhao Liu");
		appoint.setApptime("2026-12-20 09:00");
		Answer saved = new Answer();
		cardCtrl.saveOrder(mainShell, appoint, saved);
		saved.get();
		mainCtrl.getOrderManageCtrl().showOrderShell();
		Shell window = ((Composite) field(mainCtrl.getOrderManageCtrl(), "orderShell")).getShell();
		assertTrue("listed", waitFor(20, () -> shown(window).contains("Zhao Liu")));
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("visitorId", v.getVisitorId());
		Object kept = ((QueryResult<?>) ((KsMessage<?>) Httptools.requestCore("oc_appoint_query", query)).getBean()).getResultlist().get(0);
		mainCtrl.getOrderManageCtrl().deleteOrder(String.valueOf(((OcAppointRecordForm) kept).getId()));
		assertTrue("deleted", waitFor(20, () -> !shown(window).contains("Zhao Liu")));
	}

	@Test
	public void vipMemberListedEditedDeleted() throws Exception {
		turnOnFeatures(IncrementServices.AF_OC_MEMBER.name());
		Long recId = ((Double) visitor("enter", "name=Sun")).longValue();
		visitor("member", "recId=" + recId + "&name=Sun+Qi&info=gold");
		Shell window = mainCtrl.openVipMemberManage().getShell();
		assertTrue("listed", waitFor(20, () -> shown(window).contains("Sun Qi")));
		OcMemberForm member = new OcMemberForm();
		VIPMemberManageCtrl vip = field(mainCtrl, "vipMemberManageCtrl");
		@SuppressWarnings("unchecked")
		List<OcMemberForm> members = (List<OcMemberForm>) ((QueryResult<?>) ((KsMessage<?>) Httptools.requestCore("member_query",
				new HashMap<String, Object>())).getBean()).getResultlist();
		org.apache.commons.beanutils.BeanUtils.copyProperties(member, members.get(0));
		member.setMbInfo("platinum");
		vip.saveMember(new Shell(window), member);
		assertTrue("edited", waitFor(20, () -> shown(window).contains("platinum")));
		vip.deleteMembers(new ArrayList<Object>(Arrays.asList(member.getMbId())));
		assertTrue("deleted", waitFor(20, () -> !shown(window).contains("Sun Qi")));
	}
}
