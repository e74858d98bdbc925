/*
 * Stand-in for the vendor's customer-service server: the chat's services (refuse, invitations,
 * transfers, robot hand-over, shake and rating, files, translation, pushed URLs, classification),
 * answered from what it keeps (see StubArea). Its visitor side adds /visitor/browse (a visitor only browsing the site),
 * /visitor/robot (one the robot account serves), /visitor/answer (accept or decline an invitation)
 * and /visitor/events (what the agent sent, with its type: shakes, rating requests, URLs, files). It
 * also stands in for the outside translators, as the client's HTTP proxy.
 */
package cn.jalsavel.stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcCrossCompInfoForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;
import cn.jalsavel.web.form.onlinecs.OcHostingConfigForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

public class StubChat extends StubArea {

	/** visitor status: a transfer waits for its target, an invitation for the visitor, a visitor browses */
	static final int VISITOR_TRANSFER = 2;
	static final int VISITOR_INVITING = 3;
	static final int VISITOR_BROWSING = 5;

	/** no result, and a dialog another agent holds (robot take-over) */
	private static final int CODE_NO_RESULT = 1104;
	private static final int CODE_HELD = 1412;

	@Override
	public boolean fromAgent(Integer me, MessageBean mb) throws Exception {
		TdVisitorInfoForm v = state.getVisitor(StubSocket.recId(mb.getReceiverIds()));
		switch (mb.getMsgType()) {
		case SocketConstant.TYPE_REFUSE:
			return v != null && refuse(me, v);
		case SocketConstant.TYPE_TRANSFER_ACCEPT:
		case SocketConstant.TYPE_TRANSFER_REFUSE:
			if (v == null || !StubSocket.isStatus(v.getCurStatus(), VISITOR_TRANSFER) || !me.equals(v.getCurCsId())) {
				return false;
			}
			Integer from = v.getPreCsId();
			move(v, StubSocket.VISITOR_DIALOG, mb.getMsgType() == SocketConstant.TYPE_TRANSFER_ACCEPT ? me : from, from);
			return true;
		case SocketConstant.TYPE_CALLON:
		case SocketConstant.TYPE_DIRECT:
			if (v == null || !StubSocket.isStatus(v.getCurStatus(), VISITOR_BROWSING)) {
				return false;
			}
			record(v, me, mb, content(mb.getMsgContent()));
			move(v, VISITOR_INVITING, me, null);
			return true;
		case SocketConstant.TYPE_ROBOT_TURNON:
		case SocketConstant.TYPE_ROBOT_GPTTURNON:
		case SocketConstant.TYPE_ROBOT_TURNOFF:
			if (v == null || !me.equals(v.getCurCsId())) {
				return false;
			}
			// the robot hosts the agent's dialog (or stops): the visitor's robot status, 2/35 (2/351 for the GPT robot)
			boolean on = mb.getMsgType() != SocketConstant.TYPE_ROBOT_TURNOFF;
			synchronized (state) {
				v.setIsRobotReceive(on);
				state.save();
			}
			MessageBean status = socket.bean(SocketConstant.ACTION_VISITOR,
					mb.getMsgType() == SocketConstant.TYPE_ROBOT_GPTTURNON ? SocketConstant.TYPE_ISROBOTGPT : SocketConstant.TYPE_ISROBOT,
					Boolean.valueOf(on), v.getRecId());
			status.setReceiverIds(v.getRecId());
			status.setSiteId(v.getSiteId());
			socket.push(me, status);
			return true;
		case SocketConstant.TYPE_FLITTER_CTV:
		case SocketConstant.TYPE_VALUATE:
			if (v == null) {
				return false;
			}
			record(v, me, mb, "");
			return true;
		case SocketConstant.TYPE_FLITTER_CTC:
			if (!(mb.getReceiverIds() instanceof Map)) {
				return false;
			}
			for (Object to : ((Map<?, ?>) mb.getReceiverIds()).keySet()) {
				MessageBean out = socket.bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_FLITTER_CTC, null, me);
				out.setSenderName(mb.getSenderName());
				out.setReceiverIds(StubSocket.toInteger(to));
				socket.push(StubSocket.toInteger(to), out);
			}
			// the sender's record of it (4/26, with the receivers as sent)
			MessageBean sent = socket.bean(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_FLITTER_CTC, null, me);
			sent.setReceiverIds(mb.getReceiverIds());
			socket.push(me, sent);
			return true;
		default:
			return false;
		}
	}

	/** 1/22: the next agent online may still take the visitor; when every agent online refused, its dialog ends */
	private boolean refuse(Integer me, TdVisitorInfoForm v) {
		if (!StubSocket.isStatus(v.getCurStatus(), StubSocket.VISITOR_WAITING)) {
			return false;
		}
		List<String> refused = state.store("chat.refused");
		boolean others = false;
		synchronized (state) {
			refused.add(v.getRecId() + ":" + me);
			for (Integer agent : socket.agents.keySet()) {
				others |= !refused.contains(v.getRecId() + ":" + agent);
			}
			state.save();
		}
		if (others) {
			socket.push(me, socket.leftBean(v));
			return true;
		}
		List<Integer> to = socket.recipients(v);
		socket.leave(v, "refused");
		for (Integer one : to) {
			socket.push(one, socket.leftBean(v));
		}
		return true;
	}

	/** the dialog's new status and agent, to every agent (one who doesn't know the visitor yet asks for it, cs_syndl_down) */
	private void move(TdVisitorInfoForm v, int status, Integer csId, Integer preCsId) {
		synchronized (state) {
			v.setPreCsId(preCsId);
			v.setCurCsId(csId);
			v.setCurStatus(status);
			v.setCurStatusTime(new Date());
			state.save();
		}
		for (Integer one : socket.agents.keySet()) {
			socket.push(one, socket.subBean(v));
		}
	}

	/** what the agent sent the visitor besides text, kept as its record (recType 2) of that type */
	private TdDialogRecordForm record(TdVisitorInfoForm v, Integer me, MessageBean mb, String text) {
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(v.getRecId());
		record.setVisitorId(v.getVisitorId());
		record.setCustomerId(me);
		record.setSender(mb.getSenderName());
		record.setRecContent(text);
		record.setAddTime(new Date());
		record.setRecType(2);
		record.setMsgType(mb.getMsgType());
		state.addRecord(record);
		return record;
	}

	private static String content(Object content) {
		return content == null ? "" : String.valueOf(content);
	}

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(p.get("recId")));
		if ("ta_sa_load".equals(key) || "ta_sa_select".equals(key)) {
			return colleagues(me, StubSocket.toInteger(p.get("siteId")));
		} else if ("ta_sa_do".equals(key)) {
			return transfer(me, v, p);
		} else if (key.startsWith("oc_cc_")) {
			return partners(key, p);
		} else if ("ta_di_do".equals(key)) {
			// to another company: the dialog leaves this one
			if (v == null || !me.equals(v.getCurCsId()) || partnerSites(StubSocket.toInteger(p.get("aimCompId"))).isEmpty()) {
				return new KsMessage<Object>(CODE_NO_RESULT);
			}
			state.keep(key, p);
			List<Integer> to = socket.recipients(v);
			socket.leave(v, "transfer");
			for (Integer one : to) {
				socket.push(one, socket.leftBean(v));
			}
			return null;
		} else if ("oc_vc_pushurl".equals(key) && v != null) {
			MessageBean mb = socket.bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_PUSHURL_END, null, me);
			mb.setSenderName(p.get("nickName"));
			record(v, me, mb, p.get("url")).setSubType(p.get("pushType"));
			state.save();
			return null;
		} else if (("oc_vc_sendfile".equals(key) || "oc_vc_sendimg".equals(key) || "oc_vc_sendvoice".equals(key)) && v != null) {
			http.keepFiles(req);
			MessageBean mb = socket.bean(SocketConstant.ACTION_CLIENT, 0, null, me);
			mb.setSenderName(p.get("senderName"));
			if (p.get("msgContent") != null) {
				images(v, me, p);
				return p.get("files");
			}
			mb.setMsgType(SocketConstant.TYPE_CTV_FILE);
			for (String name : new ArrayList<String>(p.keySet())) {
				if (name.startsWith("file:")) {
					String url = p.get(name);
					String html = "oc_vc_sendfile".equals(key) ? "<a href=\"" + url + "\" target=\"_blank\">" + name.substring(5) + "</a>"
							: "oc_vc_sendimg".equals(key) ? "<img src=\"" + url + "\" border=\"0\">" : "<audio src=\"" + url + "\" controls></audio>";
					record(v, me, mb, html).setLocalId(StubSocket.toLong(p.get("localId")));
					// the sender's own copy of the message (4/72), which its record shows
					MessageBean sent = socket.bean(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_CTV_FILE, html, me);
					sent.setReceiverIds(new String[] { String.valueOf(v.getRecId()) });
					sent.setSiteId(v.getSiteId());
					// the client's own id of the message, as an agent's text's answer carries it (its record's localId)
					sent.setLanguageType(p.get("localId"));
					socket.push(me, sent);
				}
			}
			state.save();
			return p.get("files");
		} else if ("cs_di_upload".equals(key) && me != null) {
			// an agent's own emoticon, kept under the name the client gave it (saveName and the file's extension) in
			// the agent's folder, served at /upload/<compId>/<customerId + 1100>/ (the client's sf_menu_address)
			java.io.File folder = new java.io.File(http.files, "upload/" + state.getCompId() + "/" + (me + 1100));
			folder.mkdirs();
			List<Map<String, String>> kept = state.store("chat.emoticons");
			synchronized (state) {
				for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
					String name = file.getKey();
					Map<String, String> one = new LinkedHashMap<String, String>();
					one.put("customerId", String.valueOf(me));
					one.put("name", p.get("saveName") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
					java.nio.file.Files.write(new java.io.File(folder, one.get("name")).toPath(), file.getValue());
					kept.add(one);
				}
				state.save();
			}
			return null;
		} else if ("cs_di_download".equals(key) || "cs_di_delete".equals(key)) {
			ArrayList<String> names = new ArrayList<String>();
			List<Map<String, String>> kept = state.store("chat.emoticons");
			synchronized (state) {
				for (Map<String, String> one : new ArrayList<Map<String, String>>(kept)) {
					if (String.valueOf(me).equals(one.get("customerId"))) {
						if (one.get("name").equals(p.get("fileName"))) {
							kept.remove(one);
						} else {
							names.add(one.get("name"));
						}
					}
				}
				state.save();
			}
			return names;
		} else if ("robothostingCfg_allcfg_get".equals(key)) {
			// the robot's hosting times of each agent, set in the company's web setup: from the seed
			// (chat.hosting.<customerId>=all, or the times as JSON [{"week":"12345","time":"09:00-18:00"}])
			List<OcHostingConfigForm> configs = new ArrayList<OcHostingConfigForm>();
			for (PcCustomerInfo one : state.getAccounts()) {
				String times = state.getSetting("chat.hosting." + one.getBaseCustomerId(), "");
				if (times.length() > 0) {
					OcHostingConfigForm config = new OcHostingConfigForm();
					config.setCustomerId(one.getBaseCustomerId());
					config.setIsAllDay("all".equals(times) ? 1 : 0);
					config.setTimeConfig("all".equals(times) ? null : times);
					configs.add(config);
				}
			}
			return configs;
		} else if ("oc_query_robot_onfig".equals(key)) {
			// the GPT robot's settings, which no part of the client reads: none set
			return new HashMap<String, List<String>>();
		} else if ("dialogClassify_v2_query".equals(key)) {
			Map<String, Object> bean = new HashMap<String, Object>();
			Map<String, String> kept = classified(StubSocket.toLong(p.get("recId")));
			bean.put("dialogSummary", kept == null ? "" : kept.get("dialogSummary"));
			bean.put("dialogClassifications", classifications());
			return bean;
		} else if ("dialogClassify_query".equals(key)) {
			// the company's classifications, downloaded after the login
			return classifications();
		} else if ("dialogClassify_classified".equals(key) || "his_dialogClassify_updateBatch".equals(key)) {
			List<Map<String, String>> kept = state.store("chat.classified");
			synchronized (state) {
				for (String recId : p.getOrDefault("recIds", p.getOrDefault("recId", "")).split(",")) {
					if (StubSocket.toLong(recId) != null) {
						Map<String, String> old = classified(StubSocket.toLong(recId));
						kept.remove(old);
						Map<String, String> one = new LinkedHashMap<String, String>(p);
						one.put("recId", recId.trim());
						one.putIfAbsent("dialogSummary", p.get("remark"));
						kept.add(one);
						// the dialog's own fields, as the visitor's form comes back to a client
						TdVisitorInfoForm dialog = state.getVisitor(StubSocket.toLong(recId));
						if (dialog != null) {
							dialog.setDialogClassificationTag(p.get("classifyTag"));
							dialog.setDialogSummary(one.get("dialogSummary"));
						}
					}
				}
				state.save();
			}
			return null;
		}
		return NOT_MINE;
	}

	/**
	 * a message with images (msgContent, its local id in languageType): the visitor's copy gets the uploaded
	 * files in place of the agent's local paths, and the agent the ack of a sent message (4/10)
	 */
	private void images(TdVisitorInfoForm v, Integer me, Map<String, String> p) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)src=\"([^\"]*)\"").matcher(p.get("msgContent"));
		StringBuffer html = new StringBuffer();
		while (m.find()) {
			String name = new java.io.File(m.group(1).replace('\\', '/')).getName();
			String url = p.get("file:" + name);
			m.appendReplacement(html, java.util.regex.Matcher.quoteReplacement("src=\"" + (url == null ? m.group(1) : url) + "\""));
		}
		m.appendTail(html);
		MessageBean mb = socket.bean(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_CTV, html.toString(), me);
		mb.setSenderName(p.get("senderName"));
		mb.setLanguageType(p.get("languageType"));
		mb.setReceiverIds(new String[] { String.valueOf(v.getRecId()) });
		mb.setSiteId(v.getSiteId());
		record(v, me, mb, html.toString()).setLocalId(StubSocket.toLong(p.get("languageType")));
		state.save();
		socket.push(me, mb);
	}

	/** the partner companies a dialog may go to (kept per company); oc_cc_transfer: a partner's sites */
	private Object partners(String key, Map<String, String> p) throws Exception {
		if ("oc_cc_transfer".equals(key)) {
			return partnerSites(StubSocket.toInteger(p.get("aimCompId")));
		}
		List<OcCrossCompInfoForm> kept = state.store("chat.partners");
		Integer id = StubSocket.toInteger(p.get("id"));
		synchronized (state) {
			OcCrossCompInfoForm form = null;
			for (OcCrossCompInfoForm one : kept) {
				if (one.getId().equals(id)) {
					form = one;
				}
			}
			if ("oc_cc_add".equals(key)) {
				form = new OcCrossCompInfoForm();
				StubHttp.copy(form, p, "id", "compId");
				form.setId((int) (state.nextId() % 1000000000L));
				form.setCompId(state.getCompId());
				kept.add(form);
			} else if ("oc_cc_update".equals(key) && form != null) {
				StubHttp.copy(form, p, "id", "compId");
			} else if ("oc_cc_delete".equals(key)) {
				kept.remove(form);
			}
			state.save();
			return new ArrayList<OcCrossCompInfoForm>(kept);
		}
	}

	/** the sites of a company: this one's, or a partner's from the seed (chat.company.&lt;compId&gt;=siteId:name,...) */
	private Map<Integer, String> partnerSites(Integer compId) {
		Map<Integer, String> sites = new LinkedHashMap<Integer, String>();
		for (String one : state.getSetting("chat.company." + compId, "").split(",")) {
			if (one.contains(":")) {
				sites.put(Integer.valueOf(one.substring(0, one.indexOf(':')).trim()), one.substring(one.indexOf(':') + 1).trim());
			}
		}
		return sites;
	}

	/** ta_sa_load/select: the sites, the groups (none kept) and the other agents, "nick§login§type§workNo§state" */
	private Map<String, Object> colleagues(Integer me, Integer siteId) {
		Map<Integer, String> sites = new LinkedHashMap<Integer, String>();
		for (cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm site : state.getSites()) {
			sites.put(site.getSiteId(), site.getSiteName());
		}
		Map<Integer, String> customers = new LinkedHashMap<Integer, String>();
		for (PcCustomerInfo one : state.getAccounts()) {
			if (!one.getBaseCustomerId().equals(me) && !StubSocket.isStatus(one.getBaseUserType(), 1)) {
				int status = socket.isOnline(one.getBaseCustomerId()) && one.getPCCustomerStatus() != null
						? one.getPCCustomerStatus() : StubState.STATUS_OFFLINE;
				customers.put(one.getBaseCustomerId(), one.getBaseNickName() + "§" + one.getBaseLoginName() + "§"
						+ one.getBaseUserType() + "§" + one.getBaseCustomerId() + "§" + status);
			}
		}
		Map<String, Object> bean = new HashMap<String, Object>();
		bean.put("site", sites);
		bean.put("adv", new LinkedHashMap<Integer, String>());
		bean.put("customer", customers);
		return bean;
	}

	/** ta_sa_do: a transfer waits for its target (status 2); a robot's dialog is taken over at once */
	private Object transfer(Integer me, TdVisitorInfoForm v, Map<String, String> p) {
		Integer aim = StubSocket.toInteger(p.get("aimCustomerId"));
		if (v == null || aim == null || StubSocket.isStatus(v.getCurStatus(), StubSocket.VISITOR_LEFT)) {
			return new KsMessage<Object>(CODE_NO_RESULT);
		}
		if ("true".equals(p.get("isRobotTransfer"))) {
			PcCustomerInfo holder = state.getAccount(v.getCurCsId());
			if (holder == null || !StubSocket.isStatus(holder.getBaseUserType(), 1)) {
				return new KsMessage<Object>(CODE_HELD);
			}
			v.setIsRobotReceive(Boolean.FALSE);
			move(v, StubSocket.VISITOR_DIALOG, aim, v.getCurCsId());
			return null;
		}
		if (aim.intValue() == -1 && me.equals(v.getCurCsId())) {
			// "waiting for reply": back to the waiting visitors
			move(v, StubSocket.VISITOR_WAITING, null, me);
			return null;
		}
		if (!socket.isOnline(aim) || !me.equals(v.getCurCsId())) {
			return new KsMessage<Object>(CODE_NO_RESULT);
		}
		state.keep("ta_sa_do", p);
		move(v, VISITOR_TRANSFER, aim, me);
		return null;
	}

	private Map<String, String> classified(Long recId) {
		List<Map<String, String>> kept = state.store("chat.classified");
		synchronized (state) {
			for (Map<String, String> one : kept) {
				if (String.valueOf(recId).equals(one.get("recId"))) {
					return one;
				}
			}
		}
		return null;
	}

	/** the company's classifications, from the seed's chat.classifications: "name" or "parent/name", comma separated */
	private List<OcDialogClassificationCfgForm> classifications() {
		List<OcDialogClassificationCfgForm> list = new ArrayList<OcDialogClassificationCfgForm>();
		Map<String, OcDialogClassificationCfgForm> byName = new HashMap<String, OcDialogClassificationCfgForm>();
		String[] names = state.getSetting("chat.classifications", "").split(",");
		for (int i = 0; i < names.length; i++) {
			String path = names[i].trim();
			if (path.length() == 0) {
				continue;
			}
			OcDialogClassificationCfgForm parent = byName.get(path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
			OcDialogClassificationCfgForm one = new OcDialogClassificationCfgForm();
			one.setId(Long.valueOf(i + 1));
			// a root's pid is -1, as the client's trees (VisitorLabel, KsComboTree) read a root
			one.setPid(parent == null ? -1L : parent.getId());
			one.setParentIds(parent == null ? "" : (parent.getParentIds() + "," + parent.getId()).replaceAll("^,", ""));
			one.setClassificationName(path.substring(path.lastIndexOf('/') + 1));
			one.setIndexNo(i + 1);
			one.setDelStatus(0);
			byName.put(path, one);
			list.add(one);
		}
		return list;
	}

	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(p.get("recId")));
		if ("/visitor/browse".equals(path) || "/visitor/robot".equals(path)) {
			Integer robot = null;
			for (PcCustomerInfo one : state.getAccounts()) {
				if (robot == null && StubSocket.isStatus(one.getBaseUserType(), 1)) {
					robot = one.getBaseCustomerId();
				}
			}
			if ("/visitor/robot".equals(path) && robot == null) {
				return new KsMessage<Object>(CODE_NO_RESULT);
			}
			v = arrive(p, req.remote, "/visitor/robot".equals(path) ? robot : null);
			return new KsMessage<Object>(8, v.getRecId());
		} else if ("/openapi.do".equals(path) || "/api/trans/vip/translate".equals(path) || "/V2/Ajax.svc/Translate".equals(path)) {
			// the outside translators the client calls (Youdao, Baidu, Microsoft's through the memetix library), reached
			// through this stand-in as the JVM's HTTP proxy (README): a plain stand-in translator, which marks the text
			// with the language asked for
			if (path.startsWith("/V2/")) {
				// Microsoft's answer: the translation as a JSON string
				return http.gson.toJson("[" + p.get("to") + "] " + p.getOrDefault("text", ""));
			}
			String q = p.getOrDefault("q", "");
			String to = p.containsKey("to") ? p.get("to") : q.matches(".*[\u4e00-\u9fff].*") ? "en" : "zh";
			Map<String, Object> bean = new LinkedHashMap<String, Object>();
			if (p.containsKey("to")) {
				Map<String, String> one = new LinkedHashMap<String, String>();
				one.put("src", q);
				one.put("dst", "[" + to + "] " + q);
				bean.put("from", p.get("from"));
				bean.put("to", to);
				bean.put("trans_result", java.util.Collections.singletonList(one));
			} else {
				bean.put("errorCode", 0);
				bean.put("translation", java.util.Collections.singletonList("[" + to + "] " + q));
			}
			return bean;
		} else if (path.startsWith("/ks/bs_emote_path") && path.endsWith(".gif")) {
			// the emoticons' images, which this stand-in doesn't have: a blank one of their size
			java.io.ByteArrayOutputStream gif = new java.io.ByteArrayOutputStream();
			java.awt.image.BufferedImage blank = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
			blank.getGraphics().fillRect(0, 0, 24, 24);
			javax.imageio.ImageIO.write(blank, "gif", gif);
			return gif.toByteArray();
		} else if ("/visitor/answer".equals(path)) {
			if (v == null || !StubSocket.isStatus(v.getCurStatus(), VISITOR_INVITING)) {
				return new KsMessage<Object>(CODE_NO_RESULT);
			}
			boolean accept = "true".equals(p.get("accept"));
			move(v, accept ? StubSocket.VISITOR_DIALOG : VISITOR_BROWSING, accept ? v.getCurCsId() : null, v.getCurCsId());
			return new KsMessage<Object>(8, v.getCurStatus());
		} else if ("/visitor/events".equals(path)) {
			if (v == null) {
				return new KsMessage<Object>(CODE_NO_RESULT);
			}
			Long after = StubSocket.toLong(p.getOrDefault("after", "0"));
			List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
			for (TdDialogRecordForm r : state.getRecords(v.getRecId())) {
				if (r.getId() > after && Integer.valueOf(2).equals(r.getRecType())) {
					Map<String, Object> one = new LinkedHashMap<String, Object>();
					one.put("id", r.getId());
					one.put("type", r.getMsgType());
					one.put("sender", r.getSender());
					one.put("text", r.getRecContent());
					events.add(one);
				}
			}
			Map<String, Object> bean = new LinkedHashMap<String, Object>();
			bean.put("curStatus", v.getCurStatus());
			bean.put("curCsId", v.getCurCsId());
			bean.put("robot", v.getIsRobotReceive());
			bean.put("events", events);
			return new KsMessage<Object>(8, bean);
		}
		return NOT_MINE;
	}

	/** a visitor who browses the site (status 5), or whom the robot serves (status 1) */
	private TdVisitorInfoForm arrive(Map<String, String> p, String remote, Integer robot) {
		Date now = new Date();
		TdVisitorInfoForm v = new TdVisitorInfoForm();
		v.setRecId(state.nextId());
		v.setVisitorId(p.getOrDefault("visitorId", "v" + v.getRecId()));
		v.setVisitorName(p.getOrDefault("name", "Visitor " + (state.getVisitors().size() + 1)));
		v.setSiteId(state.getSites().isEmpty() ? null : state.getSites().get(0).getSiteId());
		v.setCurStatus(robot == null ? VISITOR_BROWSING : StubSocket.VISITOR_DIALOG);
		v.setCurCsId(robot);
		v.setFirstCsId(robot);
		v.setRobotId(robot == null ? null : String.valueOf(robot));
		v.setIsRobotReceive(robot != null);
		v.setCurStatusTime(now);
		v.setFirstVisitTime(now);
		v.setCurEnterTime(now);
		v.setSourceIp(p.getOrDefault("ip", remote));
		v.setSourceProvince(p.getOrDefault("province", "local"));
		v.setCurViewPage(p.getOrDefault("page", http.base + "/"));
		v.setCurViewPageTitle(p.getOrDefault("title", state.getCompName()));
		v.setLanguage(p.getOrDefault("language", "zh_CN"));
		v.setCurVisitorPages(1);
		v.setTotalVisitTime(1);
		state.addVisitor(v);
		for (Integer to : socket.agents.keySet()) {
			socket.push(to, socket.visitorBean(v));
		}
		return v;
	}
}
