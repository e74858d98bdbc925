/*
 * Stand-in for the vendor's customer-service server: the visitor cards' services (card fields, card manager, customer types, contacts, orders, appointments, VIP members), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

import java.beans.PropertyDescriptor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.web.form.commoncfg.CcAppointCardTempForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcMemberForm;
import cn.jalsavel.web.form.onlinecs.OcMemberRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.share.CsLoginNewForm2;

public class StubCards extends StubArea {

	private static final String COLUMNS = "cards.columns";
	private static final String SUBS = "cards.columnSubs";
	private static final String TYPES = "cards.types";
	private static final String CONTACTS = "cards.contacts";
	private static final String APPOINTS = "cards.appoints";
	private static final String TEMPLATES = "cards.appointTemplates";
	private static final String MEMBERS = "cards.members";

	/** the card's columns: kept, or on first use the seed's cardColumns (colName:formType:disName, ...) */
	private List<McVisitorCardColumnForm> columns() {
		synchronized (state) {
			List<McVisitorCardColumnForm> columns = state.store(COLUMNS);
			if (columns.isEmpty()) {
				for (String one : state.getSetting("cardColumns", "").split(",")) {
					String[] part = one.split(":", 3);
					if (part.length == 3) {
						McVisitorCardColumnForm column = new McVisitorCardColumnForm();
						column.setColId(columns.size() + 1);
						column.setColName(part[0].trim());
						column.setFormType(Integer.valueOf(part[1].trim()));
						column.setDisName(part[2].trim());
						column.setIfDisForm(Boolean.TRUE);
						column.setIfDisList(Boolean.TRUE);
						column.setIfQuery(Boolean.FALSE);
						column.setIfExtraForm(Boolean.FALSE);
						column.setIsRequired(Boolean.FALSE);
						column.setColLen(200);
						column.setColBelong(0);
						column.setCompId(state.getCompId());
						column.setIndexNo(columns.size() + 1);
						columns.add(column);
					}
				}
				state.save();
			}
			return new ArrayList<McVisitorCardColumnForm>(columns);
		}
	}

	@Override
	public void loginForm2(CsLoginNewForm2 form, Integer me) throws Exception {
		form.setMcVisitorCardColumnForms(columns());
		synchronized (state) {
			form.setMcVisitorCardColumnSubForms(new ArrayList<McVisitorCardColumnSubForm>(state.<McVisitorCardColumnSubForm>store(SUBS)));
			form.setClientTypeForms(new ArrayList<CrmClientTypeForm>(state.<CrmClientTypeForm>store(TYPES)));
		}
	}

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		if ("nv_visitorcol_query".equals(key)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("forms", columns());
			synchronized (state) {
				map.put("subForms", new ArrayList<McVisitorCardColumnSubForm>(state.<McVisitorCardColumnSubForm>store(SUBS)));
			}
			return map;
		} else if ("nv_visitorcol_update".equals(key) || "nv_visitorcol_sort".equals(key) || "nv_visitorcol_move".equals(key)) {
			return saveColumn(key, p);
		} else if ("nv_visitorCard_custTypeQuery".equals(key)) {
			synchronized (state) {
				List<CrmClientTypeForm> types = new ArrayList<CrmClientTypeForm>(state.<CrmClientTypeForm>store(TYPES));
				types.sort(Comparator.comparing(CrmClientTypeForm::getIndexNo, Comparator.nullsLast(Comparator.naturalOrder())));
				return new ArrayList<CrmClientTypeForm>(types);
			}
		} else if (key.startsWith("nv_visitorCard_custType")) {
			return saveType(key, p, me);
		} else if ("oc_viscard_query".equals(key)) {
			return cards(p);
		} else if ("oc_viscard_delete".equals(key)) {
			Set<String> ids = ids(p);
			synchronized (state) {
				state.cards.keySet().removeAll(ids);
				state.save();
			}
			return null;
		} else if ("oc_occontact_query".equals(key)) {
			List<CrmContactForm> out = new ArrayList<CrmContactForm>();
			for (CrmContactForm c : this.<CrmContactForm>list(CONTACTS)) {
				if (c.getVisitorId() != null && c.getVisitorId().equals(p.get("visitorId"))) {
					out.add(0, c);
				}
			}
			return page(out, p.get("curPage"), p.get("pageSize"));
		} else if ("oc_occontact_add".equals(key) || "oc_occontact_update".equals(key)) {
			CrmContactForm contact = find(CONTACTS, "contactid", p.get("contactid"));
			synchronized (state) {
				if (contact == null) {
					contact = new CrmContactForm();
					contact.setContactid((int) (state.nextId() % 1000000000L));
					contact.setContactadddate(new Date());
					contact.setCustomerid(me);
					state.<CrmContactForm>store(CONTACTS).add(contact);
				}
				StubHttp.copy(contact, p, "contactid", "contactadddate", "customerid");
				state.save();
			}
			return null;
		} else if ("oc_appoint_query".equals(key)) {
			List<OcAppointRecordForm> out = new ArrayList<OcAppointRecordForm>();
			for (OcAppointRecordForm a : this.<OcAppointRecordForm>list(APPOINTS)) {
				if (same(p.get("visitorId"), a.getVisitorId()) && same(p.get("siteId"), a.getSiteId())
						&& same(p.get("customerId"), a.getCustomerId()) && same(p.get("recId"), a.getRecId())
						&& (p.get("patient") == null || String.valueOf(a.getPatient()).contains(p.get("patient")))) {
					out.add(0, a);
				}
			}
			return page(out, p.get("curPage"), p.get("pageSize"));
		} else if ("oc_appoint_add".equals(key) || "oc_appoint_update".equals(key)) {
			OcAppointRecordForm appoint = find(APPOINTS, "id", p.get("id"));
			synchronized (state) {
				if (appoint == null) {
					appoint = new OcAppointRecordForm();
					appoint.setId(state.nextId());
					appoint.setAddtime(new Date());
					appoint.setCustomerId(me);
					state.<OcAppointRecordForm>store(APPOINTS).add(appoint);
				}
				StubHttp.copy(appoint, p, "id", "addtime", "updatetime", "customerId");
				if (appoint.getAppId() == null) {
					appoint.setAppId(String.valueOf(appoint.getId()));
				}
				appoint.setUpdatetime(new Date());
				appoint.setUpdateCsId(me);
				state.save();
			}
			return null;
		} else if ("oc_appoint_loadCardTemp".equals(key)) {
			CcAppointCardTempForm temp = find(TEMPLATES, "siteId", p.get("siteId"));
			if (temp == null) {
				temp = new CcAppointCardTempForm();
				temp.setSiteId(StubSocket.toInteger(p.get("siteId")));
			}
			return temp;
		} else if ("oc_appoint_updateCardTemp".equals(key)) {
			CcAppointCardTempForm temp = find(TEMPLATES, "siteId", p.get("siteId"));
			synchronized (state) {
				if (temp == null) {
					temp = new CcAppointCardTempForm();
					state.<CcAppointCardTempForm>store(TEMPLATES).add(temp);
				}
				StubHttp.copy(temp, p);
				state.save();
			}
			return null;
		} else if ("member_query".equals(key)) {
			Date begin = date(p.get("beginTime"));
			Date end = date(p.get("endTime"));
			List<OcMemberForm> out = new ArrayList<OcMemberForm>();
			for (OcMemberForm m : this.<OcMemberForm>list(MEMBERS)) {
				Date time = m.getLastVistTime();
				if ((p.get("mbName") == null || String.valueOf(m.getMbName()).contains(p.get("mbName")))
						&& (p.get("mbInfo") == null || String.valueOf(m.getMbInfo()).contains(p.get("mbInfo")))
						&& (begin == null || time == null || !time.before(begin)) && (end == null || time == null || !time.after(end))) {
					out.add(0, m);
				}
			}
			return page(out, p.get("curPage"), p.get("pageSize"));
		} else if ("member_update".equals(key)) {
			OcMemberForm member = find(MEMBERS, "mbId", p.get("mbId"));
			if (member == null) {
				return new KsMessage<Object>(1104);
			}
			synchronized (state) {
				member.setMbName(p.get("mbName"));
				member.setMbInfo(p.get("mbInfo"));
				state.save();
			}
			return null;
		} else if ("member_queryorder".equals(key)) {
			ArrayList<OcMemberRecordForm> out = new ArrayList<OcMemberRecordForm>();
			OcMemberForm member = find(MEMBERS, "mbId", p.get("mbId"));
			for (TdVisitorInfoForm v : state.getVisitors()) {
				if (member != null && v.getVisitorId() != null && v.getVisitorId().equals(member.getVisitorId())) {
					for (TdDialogRecordForm r : state.getRecords(v.getRecId())) {
						OcMemberRecordForm one = new OcMemberRecordForm();
						one.setRecId(r.getRecId());
						one.setReContent(r.getRecContent());
						one.setReTime(r.getAddTime());
						one.setRecentCs(r.getSender());
						out.add(0, one);
					}
				}
			}
			return out;
		} else if ("oc_occontact_delete".equals(key) || "oc_appoint_delete".equals(key) || "member_delete".equals(key)) {
			String family = key.startsWith("member") ? MEMBERS : key.startsWith("oc_appoint") ? APPOINTS : CONTACTS;
			String id = key.startsWith("member") ? "mbId" : key.startsWith("oc_appoint") ? "id" : "contactid";
			Set<String> ids = ids(p);
			synchronized (state) {
				for (Iterator<Object> it = state.<Object>store(family).iterator(); it.hasNext();) {
					if (ids.contains(String.valueOf(PropertyUtils.getProperty(it.next(), id)))) {
						it.remove();
					}
				}
				state.save();
			}
			return null;
		} else if ("cc_sv_query_visitorInfo".equals(key)) {
			TdVisitorInfoForm visitor = state.getVisitor(StubSocket.toLong(p.get("recId")));
			return visitor == null ? null : sameNamed(new OcHdVisitorInfoForm(), visitor);
		} else if ("oc_his_dialogrecord".equals(key)) {
			// the dialog of a visitor (by visitorId, else by visitorIp) within the times; without
			// hasPermission only the agent's own dialogs
			Date begin = date(p.get("beginTime"));
			Date end = date(p.get("endTime"));
			ArrayList<OcHdDialogRecordForm> out = new ArrayList<OcHdDialogRecordForm>();
			for (TdVisitorInfoForm v : state.getVisitors()) {
				boolean his = p.get("visitorId") != null && p.get("visitorId").length() > 0 ? p.get("visitorId").equals(v.getVisitorId())
						: p.get("visitorIp") != null && p.get("visitorIp").equals(v.getSourceIp());
				for (TdDialogRecordForm r : his ? state.getRecords(v.getRecId()) : new ArrayList<TdDialogRecordForm>()) {
					Date time = r.getAddTime();
					if (("true".equals(p.get("hasPermission")) || (me != null && (me.equals(v.getCurCsId()) || me.equals(r.getCustomerId()))))
							&& (begin == null || time == null || !time.before(begin)) && (end == null || time == null || !time.after(end))) {
						out.add(sameNamed(new OcHdDialogRecordForm(), r));
					}
				}
			}
			return out;
		}
		return NOT_MINE;
	}

	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		if ("/ks/cc_appoint_preview".equals(path)) {
			// the templates kept for the sites: the agent picks one, the page's title tells the client
			boolean phone = "1".equals(req.params.get("iconType"));
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>preview</title><script>"
					+ "var chosen='';function getSelected(){return chosen;}"
					+ "function pick(i){chosen=document.getElementById('t'+i).innerHTML;document.title='selected';}</script></head><body>");
			int i = 0;
			for (CcAppointCardTempForm temp : this.<CcAppointCardTempForm>list(TEMPLATES)) {
				String code = phone ? temp.getPhoneCode() : temp.getTempCode();
				if (code != null && code.length() > 0) {
					html.append("<div id=\"t").append(i).append("\">").append(code).append("</div><button onclick=\"pick(")
							.append(i++).append(")\">OK</button><hr>");
				}
			}
			return html.append("</body></html>").toString();
		} else if ("/visitor/member".equals(path)) {
			// a visitor of the chat signs up as a member of the site
			TdVisitorInfoForm visitor = state.getVisitor(StubSocket.toLong(req.params.get("recId")));
			if (visitor == null) {
				return new KsMessage<Object>(1104);
			}
			OcMemberForm member = new OcMemberForm();
			synchronized (state) {
				member.setMbId(state.nextId());
				member.setMbName(req.params.getOrDefault("name", visitor.getVisitorName()));
				member.setMbInfo(req.params.get("info"));
				member.setVisitorId(visitor.getVisitorId());
				member.setLastRecId(visitor.getRecId());
				member.setLastVistTime(new Date());
				state.<OcMemberForm>store(MEMBERS).add(member);
				state.save();
			}
			return new KsMessage<Object>(8, member.getMbId());
		}
		return NOT_MINE;
	}

	/** a column's fields and options (update), its place (sort), or two columns' places swapped (move) */
	private Object saveColumn(String key, Map<String, String> p) throws Exception {
		columns();
		synchronized (state) {
			List<McVisitorCardColumnForm> columns = state.store(COLUMNS);
			McVisitorCardColumnForm column = find(COLUMNS, "colId", "nv_visitorcol_move".equals(key) ? p.get("tid") : p.get("colId"));
			if (column == null) {
				return new KsMessage<Object>(1104);
			}
			if ("nv_visitorcol_move".equals(key)) {
				McVisitorCardColumnForm other = find(COLUMNS, "colId", p.get("gid"));
				Integer indexNo = column.getIndexNo();
				column.setIndexNo(other.getIndexNo());
				other.setIndexNo(indexNo);
			} else if ("nv_visitorcol_sort".equals(key)) {
				column.setIndexNo(StubSocket.toInteger(p.get("indexNo")));
			} else {
				StubHttp.copy(column, p, "colId", "colName", "compId", "indexNo", "subForms");
				List<McVisitorCardColumnSubForm> subs = state.store(SUBS);
				subs.removeIf(sub -> column.getColId().equals(sub.getColId()));
				for (String one : p.getOrDefault("subForms", "").split("\\|")) {
					String[] part = one.split("§", 3);
					if (part.length == 3) {
						McVisitorCardColumnSubForm sub = new McVisitorCardColumnSubForm();
						sub.setColId(column.getColId());
						sub.setSubId((int) (state.nextId() % 1000000000L));
						sub.setSubValue(part[1]);
						sub.setSubName(part[2]);
						subs.add(sub);
					}
				}
			}
			columns.sort(Comparator.comparing(McVisitorCardColumnForm::getIndexNo, Comparator.nullsLast(Comparator.naturalOrder())));
			state.save();
			return null;
		}
	}

	/** adds, changes, reorders (jsonData: typeId to indexNo) or deletes (ids, with their sub types) customer types */
	private Object saveType(String key, Map<String, String> p, Integer me) throws Exception {
		synchronized (state) {
			List<CrmClientTypeForm> types = state.store(TYPES);
			if ("nv_visitorCard_custTypeAdd".equals(key)) {
				CrmClientTypeForm type = new CrmClientTypeForm();
				StubHttp.copy(type, p, "typeid");
				type.setTypeid((int) (state.nextId() % 1000000000L));
				type.setCompid(state.getCompId());
				type.setCustomerid(me);
				types.add(type);
			} else if ("nv_visitorCard_custTypeUpdate".equals(key)) {
				CrmClientTypeForm type = find(TYPES, "typeid", p.get("typeid"));
				if (type == null) {
					return new KsMessage<Object>(1104);
				}
				StubHttp.copy(type, p, "typeid", "compid");
			} else if ("nv_visitorCard_custTypeUpdateIndexNo".equals(key)) {
				Map<?, ?> json = http.gson.fromJson(p.getOrDefault("jsonData", "{}"), Map.class);
				for (Map.Entry<?, ?> e : json.entrySet()) {
					CrmClientTypeForm type = find(TYPES, "typeid", String.valueOf(e.getKey()));
					if (type != null) {
						type.setIndexNo(StubSocket.toInteger(String.valueOf(e.getValue())));
					}
				}
			} else if ("nv_visitorCard_custTypeDel".equals(key)) {
				Set<String> ids = ids(p);
				int before;
				do {
					before = types.size();
					types.removeIf(t -> ids.contains(String.valueOf(t.getTypeid())));
					for (CrmClientTypeForm t : types) {
						if (ids.contains(String.valueOf(t.getParentId()))) {
							ids.add(String.valueOf(t.getTypeid()));
						}
					}
				} while (types.size() != before);
			} else {
				return NOT_MINE;
			}
			state.save();
			return null;
		}
	}

	/** the kept cards that meet the card manager's query (its columns: the cards that hold their text), a page of them, newest first */
	private QueryResult<OcVisitorCardForm> cards(Map<String, String> p) {
		Date begin = date(p.get("beginTime"));
		Date end = date(p.get("endTime"));
		List<OcVisitorCardForm> out = new ArrayList<OcVisitorCardForm>();
		synchronized (state) {
			for (OcVisitorCardForm card : state.cards.values()) {
				Date time = card.getAddtime();
				if (same(p.get("customerId"), card.getCustomerId()) && same(p.get("siteId"), card.getSiteId())
						&& same(p.get("cusType"), card.getCusType())
						&& (card.getChannelType() == null || same(p.get("channelType"), card.getChannelType()))
						&& (begin == null || time == null || !time.before(begin)) && (end == null || time == null || !time.after(end))
						&& like(p, "linkman", card.getLinkman()) && like(p, "mobile", card.getMobile()) && like(p, "phone", card.getPhone())
						&& like(p, "msn", card.getMsn()) && like(p, "qq", card.getQq()) && like(p, "remark", card.getRemark())) {
					out.add(0, card);
				}
			}
		}
		return page(out, p.get("pageNO"), p.get("maxSize"));
	}

	private static <T> QueryResult<T> page(List<T> all, String curPage, String pageSize) {
		Integer size = StubSocket.toInteger(pageSize);
		Integer page = StubSocket.toInteger(curPage);
		size = size == null || size < 1 ? Math.max(1, all.size()) : size;
		page = page == null || page < 1 ? 1 : page;
		QueryResult<T> result = new QueryResult<T>();
		result.setResultlist(new ArrayList<T>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
		result.setTotalrecord(all.size());
		result.setCurPage(page);
		result.setPageSize(size);
		result.setTotalPage((all.size() + size - 1) / size);
		return result;
	}

	/** a column the query did not set, or a kept value that holds the text asked for */
	private static boolean like(Map<String, String> p, String column, String kept) {
		String asked = p.get(column);
		return asked == null || asked.length() == 0 || kept != null && kept.toLowerCase().contains(asked.toLowerCase());
	}

	/** a condition the query did not set, or one that the kept value meets */
	private static boolean same(String asked, Object kept) {
		return asked == null || asked.length() == 0 || asked.equals(String.valueOf(kept));
	}

	private static Set<String> ids(Map<String, String> p) {
		Set<String> ids = new HashSet<String>();
		for (String id : p.getOrDefault("ids", "").split(",")) {
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private <T> List<T> list(String family) {
		synchronized (state) {
			return new ArrayList<T>(state.<T>store(family));
		}
	}

	/** the kept item of a family whose property has the value given as text */
	private <T> T find(String family, String property, String value) throws Exception {
		for (T one : this.<T>list(family)) {
			if (value != null && value.equals(String.valueOf(PropertyUtils.getProperty(one, property)))) {
				return one;
			}
		}
		return null;
	}

	/** the same-named properties of the same type from one form onto another */
	private static <T> T sameNamed(T to, Object from) throws Exception {
		for (PropertyDescriptor d : PropertyUtils.getPropertyDescriptors(to)) {
			if (d.getWriteMethod() != null && PropertyUtils.isReadable(from, d.getName())
					&& d.getPropertyType() == PropertyUtils.getPropertyType(from, d.getName())) {
				PropertyUtils.setProperty(to, d.getName(), PropertyUtils.getProperty(from, d.getName()));
			}
		}
		return to;
	}

	/** a date as the client posts it: its text form (Date.toString) or yyyy-MM-dd HH:mm:ss */
	private static Date date(String text) {
		Date date = StubHttp.date(text);
		try {
			return date != null || text == null || text.length() == 0 ? date
					: new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
		} catch (Exception e) {
			return null;
		}
	}
}
