/*
 * Stand-in for the vendor's customer-service server: the WeChat and app (SDK) channels (dialogs, transfers, waiting queue, visitor data, groups and tags, appointment invitations), answered from what
 * it keeps (see StubArea). Its visitor side: /visitor/wx/enter|say|read|leave and /visitor/sdk/enter|say|read|leave
 * do what a WeChat follower and an app user do (a follower entering with isRoom=1 is a member of an outside group,
 * to whom the agent may send the Douyin cards of the seed); the agents get socket action 7 (WeChat) and 10 (SDK).
 * The company's outbound (ETE) app: a dialog an agent opens with another company's agent (StubContext's openDialog.do)
 * is an app user's dialog; that agent's side is the app's own calls (/app/initConsolationSdk.do, gotoDialog.do,
 * requestMessage.do, sendMessage.do, endDialog.do, /sdk/queryTdDialogRecords), as its client makes them.
 */
package cn.jalsavel.stubserver;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.share.CsLoginNewForm2;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxGroupForm;
import cn.jalsavel.web.form.weixin.WxTagsForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

public class StubMicro extends StubArea {

	/** socket actions of the channels */
	static final int ACTION_WX = 7;
	static final int ACTION_SDK = 10;
	/** dialog status: in a dialog, waiting for a transfer, waiting for an agent, ended */
	static final int DIALOG = 1;
	static final int TRANSFER = 2;
	static final int WAITING = 4;
	static final int ENDED = 6;

	private static final String WX = "micro.wx";
	private static final String WX_RECORDS = "micro.wxRecords";
	private static final String SDK = "micro.sdk";
	private static final String SDK_RECORDS = "micro.sdkRecords";
	private static final String TAGS = "micro.tags";

	@Override
	public void loginForm2(CsLoginNewForm2 form, Integer me) throws Exception {
		List<Long> accounts = new ArrayList<Long>();
		for (String id : state.getSetting("wxAccounts", "").split(",")) {
			if (StubSocket.toLong(id) != null) {
				accounts.add(StubSocket.toLong(id));
			}
		}
		form.setWxAccounts(accounts);
		List<SdkAppCfgForm> apps = new ArrayList<SdkAppCfgForm>();
		for (String app : (state.getSetting("sdkApps", "") + "," + eteApp()).split(",")) {
			if (app.contains(":")) {
				SdkAppCfgForm cfg = new SdkAppCfgForm();
				cfg.setAppId(app.substring(0, app.indexOf(':')));
				cfg.setAppName(app.substring(app.indexOf(':') + 1));
				apps.add(cfg);
			}
		}
		form.setSdkAppCfgs(apps);
	}

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		Long recId = StubSocket.toLong(p.get("recId"));
		if ("wx_queryDialogRecords".equals(key) || "wx_queryTempDialogRecords".equals(key) || "wechat_queryDialogRecords".equals(key)) {
			List<Object> records = new ArrayList<Object>();
			for (WxDialogRecordForm r : StubMicro.<WxDialogRecordForm>list(state, WX_RECORDS)) {
				if (r.getRecId().equals(recId)) {
					records.add(r);
				}
			}
			return page(records, p);
		} else if ("sdk_queryDialogRecords".equals(key) || "sdk_queryDialogRecordsHis".equals(key)) {
			List<Object> records = new ArrayList<Object>();
			for (SdkTdDialogRecordForm r : StubMicro.<SdkTdDialogRecordForm>list(state, SDK_RECORDS)) {
				if (r.getRecId().equals(recId)) {
					records.add(r);
				}
			}
			return page(records, p);
		} else if ("wx_queryWaitVisitor".equals(key) || "wx_queryWaitNum".equals(key)) {
			List<Object> waiting = new ArrayList<Object>();
			for (WxVisitorDialogForm v : StubMicro.<WxVisitorDialogForm>list(state, WX)) {
				if (v.getDialogStatus() == WAITING || v.getDialogStatus() == TRANSFER && me != null && me.equals(v.getTranCsId())) {
					WxVisitorWaitingForm w = new WxVisitorWaitingForm();
					w.setLastRecId(v.getLastRecId());
					w.setWxId(v.getWxId());
					w.setWxNick(v.getWxNick());
					w.setWxCity(v.getWxCity());
					w.setRealName(v.getRealName());
					w.setAccountType(v.getAccountType());
					w.setCurCusId(v.getDialogStatus() == TRANSFER ? v.getCurCusId() : null);
					w.setTranTime(v.getTranTime());
					w.setNewsNum(v.getVisitorSendNum());
					// the follower's last message (its WeChat XML)
					for (WxDialogRecordForm r : StubMicro.<WxDialogRecordForm>list(state, WX_RECORDS)) {
						w.setLastNews(r.getRecId().equals(v.getLastRecId()) && Integer.valueOf(1).equals(r.getRecType()) ? r.getContent() : w.getLastNews());
					}
					waiting.add(w);
				}
			}
			return "wx_queryWaitNum".equals(key) ? Integer.valueOf(waiting.size()) : page(waiting, p);
		} else if ("wx_queryTempDialogs".equals(key)) {
			// the agent's open dialogs and the followers that wait, after a login
			List<WxVisitorDialogForm> open = new ArrayList<WxVisitorDialogForm>();
			for (WxVisitorDialogForm v : StubMicro.<WxVisitorDialogForm>list(state, WX)) {
				if (open(v, me)) {
					open.add(v);
				}
			}
			return open;
		} else if ("wx_requestMessageBean".equals(key)) {
			// a command of the WeChat list (accept, start, end) done as over the socket; the dialog as it now stands comes back
			MessageBean mb = new MessageBean();
			mb.setActionType(1);
			mb.setMsgType(StubSocket.toInteger(p.get("msgType")));
			mb.setSenderId(me);
			mb.setSenderName(p.get("senderName"));
			mb.setReceiverIds(p.get("receiverIds"));
			WxVisitorDialogForm v = dialogOf(mb);
			if (v == null) {
				return new KsMessage<Object>(1104);
			}
			fromAgent(me, mb);
			// as the agent's socket got them, in their order: read after those, the answer ends as they did (an ended dialog
			// leaves the WeChat list again, a blacklisted follower the agent's lists)
			List<MessageBean> back = new ArrayList<MessageBean>();
			if (mb.getMsgType() != 415) {
				back.add(wxBean(420, copy(v), v));
			}
			if (v.getDialogStatus() == ENDED) {
				back.add(wxBean(409, "cs", v));
			}
			if (mb.getMsgType() == 415) {
				back.add(wxBean(427, v.getWxId(), v));
			}
			return back;
		} else if ("cs_syndl_check2".equals(key)) {
			// the same open dialogs, and the app user's, by recId: what the client's synchronisation compares
			HashMap<Long, Map<String, Object>> wx = new HashMap<Long, Map<String, Object>>();
			for (WxVisitorDialogForm v : StubMicro.<WxVisitorDialogForm>list(state, WX)) {
				if (open(v, me)) {
					wx.put(v.getLastRecId(), sync("dialogStatus", v.getDialogStatus(), "curCusId", v.getCurCusId(), "wxNick", v.getWxNick(),
							"lastCsIds", v.getLastCsIds()));
				}
			}
			HashMap<Long, Map<String, Object>> sdk = new HashMap<Long, Map<String, Object>>();
			for (SdkTdVisitorInfoForm v : StubMicro.<SdkTdVisitorInfoForm>list(state, SDK)) {
				if (v.getCurStatus() == WAITING || v.getCurStatus() != ENDED && me != null && me.equals(v.getCurCsId())) {
					sdk.put(v.getRecId(), sync("curStatus", v.getCurStatus(), "curCsId", v.getCurCsId(), "visitorName", v.getVisitorName(),
							"lastCsIds", v.getPreCsId()));
				}
			}
			HashMap<String, Object> lists = new HashMap<String, Object>();
			lists.put("wx", wx);
			lists.put("sdk", sdk);
			return lists;
		} else if ("wx_getLimit".equals(key) || "wx_updateLimit".equals(key)) {
			synchronized (state) {
				List<String> limits = state.store("micro.limits");
				String mine = null;
				for (String one : new ArrayList<String>(limits)) {
					if (one.startsWith(me + ":")) {
						mine = one;
					}
				}
				if ("wx_updateLimit".equals(key)) {
					limits.remove(mine);
					limits.add(me + ":" + p.get("limit"));
					state.save();
					return null;
				}
				return mine == null ? null : StubSocket.toInteger(mine.substring(mine.indexOf(':') + 1));
			}
		} else if ("wx_transDialog".equals(key)) {
			WxVisitorDialogForm v = wx(recId);
			Integer aim = StubSocket.toInteger(p.get("aimCustomerId"));
			if (v == null || v.getDialogStatus() == ENDED || state.getAccount(aim) == null) {
				return new KsMessage<Object>(1104);
			}
			synchronized (state) {
				v.setTranCsId(aim);
				v.setTranTime(new Date());
				v.setDialogStatus(TRANSFER);
				state.save();
			}
			MessageBean mb = wxBean(406, p.get("desc"), v);
			mb.setSenderName(p.get("sourceName"));
			WxVisitorDialogForm shown = copy(v);
			shown.setCurCusId(aim);
			socket.push(aim, wxBean(420, shown, v));
			socket.push(aim, mb);
			return null;
		} else if ("sdk_transDialog".equals(key)) {
			SdkTdVisitorInfoForm v = sdk(recId);
			Integer aim = StubSocket.toInteger(p.get("aimCustomerId"));
			if (v == null || v.getCurStatus() == ENDED || state.getAccount(aim) == null) {
				return new KsMessage<Object>(1104);
			}
			setSdk(v, aim, TRANSFER, null);
			socket.push(aim, sdkBean(720, v, v));
			return null;
		} else if ("cs_syndl_down_wx".equals(key) || "cs_syndl_down_sdk".equals(key)) {
			List<Object> visitors = new ArrayList<Object>();
			List<Object> records = new ArrayList<Object>();
			for (String one : p.getOrDefault("recIds", "").split(",")) {
				Object v = "cs_syndl_down_wx".equals(key) ? wx(StubSocket.toLong(one)) : sdk(StubSocket.toLong(one));
				if (v != null) {
					visitors.add(v);
					for (Object r : StubMicro.<Object>list(state, v instanceof WxVisitorDialogForm ? WX_RECORDS : SDK_RECORDS)) {
						if (StubSocket.toLong(one).equals(r instanceof WxDialogRecordForm ? ((WxDialogRecordForm) r).getRecId()
								: ((SdkTdDialogRecordForm) r).getRecId())) {
							records.add(r);
						}
					}
				}
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("visitor", visitors);
			map.put("record", records);
			return map;
		} else if ("wx_queryVisitorInfo".equals(key) || "wx_updateVisitor".equals(key)) {
			return visitorInfo(p, "wx_updateVisitor".equals(key));
		} else if ("wx_queryTags".equals(key)) {
			return list(state, TAGS);
		} else if ("wx_queryGroups".equals(key)) {
			return list(state, "micro.groups");
		} else if ("wx_updateGroup".equals(key) || "wx_deleteGroup".equals(key)) {
			synchronized (state) {
				List<WxGroupForm> groups = state.store("micro.groups");
				String ids = "," + p.getOrDefault("ids", p.get("groupId")) + ",";
				groups.removeIf(g -> ids.contains("," + g.getGroupId() + ","));
				if ("wx_updateGroup".equals(key)) {
					WxGroupForm group = new WxGroupForm();
					StubHttp.copy(group, p);
					if (group.getGroupId() == null) {
						group.setGroupId(state.nextId());
					}
					groups.add(group);
				}
				state.save();
			}
			return null;
		} else if ("nv_csi_companyInfo_industryList".equals(key)) {
			List<Map<String, Object>> industries = new ArrayList<Map<String, Object>>();
			for (String one : state.getSetting("industries", "").split(",")) {
				if (one.length() > 0) {
					Map<String, Object> industry = new HashMap<String, Object>();
					industry.put("industryName", one);
					industries.add(industry);
				}
			}
			return industries;
		} else if (key.startsWith("wechat_invite_appointment_")) {
			return invites(key, p, me);
		} else if ("wechat_invite_template_list".equals(key) || "douyin_message_card_list".equals(key)) {
			return templates(key.startsWith("douyin"));
		} else if ("douyin_message_card_send".equals(key)) {
			// one of the kept cards to the follower: the record it reads
			WxVisitorDialogForm v = wx(recId);
			Map<String, Object> card = null;
			for (Map<String, Object> one : templates(true)) {
				card = one.get("douyinCardId").equals(p.get("cardId")) ? one : card;
			}
			if (v == null || card == null) {
				return new KsMessage<Object>(1104);
			}
			Map<String, Object> message = new LinkedHashMap<String, Object>();
			message.put("msgtype", "card");
			message.put("card", card);
			wxRecord(v, 2, p.get("senderName"), http.gson.toJson(message), null).setCustomerId(me);
			state.save();
			return null;
		} else if ("wx_getForceInviteTimes".equals(key)) {
			return StubSocket.toInteger(state.getSetting("forceInviteTimes", "0"));
		} else if ("wx_loadDialogInfo".equals(key)) {
			WxVisitorDialogForm v = wx(recId);
			if (v == null) {
				return new KsMessage<Object>(1104);
			}
			WxDialogInfoHisForm info = new WxDialogInfoHisForm();
			info.setRecId(v.getLastRecId());
			info.setWxId(v.getWxId());
			info.setWxNick(v.getWxNick());
			info.setTouchTime(v.getTouchTime());
			info.setDialogStatus(v.getDialogStatus());
			info.setCurCusId(v.getCurCusId());
			info.setDiaEndTime(v.getLastEndDialogTime());
			info.setCompId(state.getCompId());
			return info;
		} else if ("wx_uploadFile".equals(key) || "sdk_uploadFile_ctv".equals(key)) {
			return upload("wx_uploadFile".equals(key), req, me);
		} else if ("sdk_loadVisitorInfo".equals(key)) {
			SdkTdVisitorInfoForm v = sdk(recId);
			if (v == null) {
				return new KsMessage<Object>(1104);
			}
			return StubContext.copy(new SdkHdVisitorInfoForm(), v);
		}
		return NOT_MINE;
	}

	/**
	 * the agent's file to a follower (by wxId) or an app user (by recId): kept where the client shows it from
	 * (upload/wx|sdk/<day>/<name>), a record of the dialog that the client appends
	 */
	private Object upload(boolean wx, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		WxVisitorDialogForm follower = wx ? wxById(p.getOrDefault("wxId", "")) : null;
		SdkTdVisitorInfoForm app = wx ? null : sdk(StubSocket.toLong(p.get("recId")));
		if (req.files.isEmpty() || follower == null && app == null) {
			return new KsMessage<Object>(1104);
		}
		String name = new File(req.files.keySet().iterator().next()).getName();
		String type = p.getOrDefault("type", "image");
		String id = String.valueOf(state.nextId());
		Map<String, String> ends = new HashMap<String, String>();
		ends.put("image", ".jpg");
		ends.put("voice", ".mp3");
		ends.put("video", ".mp4");
		String file = wx ? id + ends.getOrDefault(type, name.contains(".") ? name.substring(name.lastIndexOf('.')) : "") : id + "_" + name;
		File day = new File(http.files, "upload/" + (wx ? "wx/" : "sdk/") + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
		day.mkdirs();
		Files.write(new File(day, file).toPath(), req.files.values().iterator().next());
		if (wx) {
			Map<String, Object> media = new LinkedHashMap<String, Object>();
			media.put("msgtype", type);
			media.put(type, java.util.Collections.singletonMap("media_id", ends.containsKey(type) ? id : file));
			WxDialogRecordForm r = wxRecord(follower, 2, p.get("senderName"), http.gson.toJson(media), StubSocket.toLong(p.get("localId")));
			r.setCustomerId(me);
			return r;
		}
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("type", type);
		content.put("fileName", file);
		return sdkRecord(app, 2, me, p.get("senderName"), http.gson.toJson(content), null);
	}

	/** the follower's data kept by wxId (the first query makes it from the follower); a change is posted onto it */
	private WxVisitorInfoForm visitorInfo(Map<String, String> p, boolean change) throws Exception {
		String wxId = p.get("wxId");
		WxVisitorInfoForm info = null;
		synchronized (state) {
			List<WxVisitorInfoForm> infos = state.store("micro.wxInfo");
			for (WxVisitorInfoForm one : infos) {
				if (one.getWxId().equals(wxId)) {
					info = one;
				}
			}
			WxVisitorDialogForm v = wxId == null ? null : wxById(wxId);
			if (info == null && v == null) {
				return null;
			}
			if (info == null) {
				info = new WxVisitorInfoForm();
				info.setWxId(wxId);
				info.setWxNick(v.getWxNick());
				info.setWxCity(v.getWxCity());
				info.setWxSex(v.getWxSex());
				info.setWxIcon(v.getWxIcon());
				info.setAccountType(v.getAccountType());
				info.setAccountId(v.getAccountId());
				info.setCompId(state.getCompId());
				infos.add(info);
			}
			if (v != null) {
				info.setLastRecId(v.getLastRecId());
				info.setLastDialogTime(v.getCurStatusTime());
			}
			if (change) {
				StubHttp.copy(info, p, "wxId", "wxNick", "compId");
				info.setGroupId(StubSocket.toLong(p.get("groupId")));
				if (v != null) {
					v.setRealName(info.getRealName());
				}
			}
			state.save();
		}
		WxVisitorDialogForm v = wxId == null ? null : wxById(wxId);
		if (change && v != null) {
			// the follower's new name reaches the agents' lists (7/400)
			toAgents(v, wxBean(400, copy(v), v));
		}
		return change ? null : info;
	}

	/** the seed's invitation templates (title|content) or Douyin cards (id|name|type) */
	private List<Map<String, Object>> templates(boolean cards) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String one : state.getSetting(cards ? "douyinCards" : "inviteTemplates", "").split(",")) {
			String[] part = one.split("\\|");
			if (part.length > 1) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put(cards ? "douyinCardId" : "title", part[0]);
				item.put(cards ? "name" : "content", part[1]);
				item.put("type", cards ? part[2] : "TEXT");
				list.add(item);
			}
		}
		return list;
	}

	/** the follower's appointment invitations: created for a time to come (else 1213), listed, deleted */
	private Object invites(String key, Map<String, String> p, Integer me) {
		synchronized (state) {
			List<Map<String, Object>> invites = state.store("micro.invites");
			if (key.startsWith("wechat_invite_appointment_create/")) {
				Date sendTime = StubHttp.date(p.get("sendTime"));
				if (sendTime == null || !sendTime.after(new Date())) {
					return new KsMessage<Object>(1213);
				}
				Map<String, Object> invite = new LinkedHashMap<String, Object>(p);
				invite.keySet().removeAll(java.util.Arrays.asList("KSISGZIP", "KSRESTYPE", "commCsVer", "ksCode"));
				invite.put("taskId", String.valueOf(state.nextId()));
				invite.put("wxId", key.substring(key.indexOf('/') + 1));
				invite.put("status", "WAITING");
				invite.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				invites.add(invite);
			} else if ("wechat_invite_appointment_delete".equals(key)) {
				invites.removeIf(i -> i.get("taskId").equals(p.get("taskId")));
			} else if ("wechat_invite_appointment_list".equals(key)) {
				List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> i : invites) {
					if (i.get("wxId").equals(p.get("wxId"))) {
						mine.add(i);
					}
				}
				return mine;
			} else {
				return NOT_MINE;
			}
			state.save();
			return null;
		}
	}

	/** the follower an agent's command is about: by wxId (start, send) or by "recId,wxId" */
	private WxVisitorDialogForm dialogOf(MessageBean mb) {
		int type = mb.getMsgType();
		return type == 411 || type == 419 ? wxById(String.valueOf(mb.getReceiverIds())) : wx(StubSocket.recId(mb.getReceiverIds()));
	}

	/** a follower that waits, or whose dialog the agent holds or is offered */
	private static boolean open(WxVisitorDialogForm v, Integer me) {
		return v.getDialogStatus() == WAITING
				|| v.getDialogStatus() != ENDED && me != null && (me.equals(v.getCurCusId()) || me.equals(v.getTranCsId()));
	}

	/** a dialog's entry of the synchronisation: status, agent, name, former agents; no robot */
	private static Map<String, Object> sync(String status, Integer statusValue, String cs, Integer csId, String name, String nameValue,
			String lastCsIds, Object lastValue) {
		Map<String, Object> one = new HashMap<String, Object>();
		one.put(status, statusValue);
		one.put(cs, csId);
		one.put(name, nameValue);
		one.put(lastCsIds, lastValue == null ? null : String.valueOf(lastValue));
		one.put("isRobotReceive", Boolean.FALSE);
		return one;
	}

	/** the page of a QueryResult the caller asks for (curPage, pageSize) */
	private static QueryResult<Object> page(List<Object> list, Map<String, String> p) {
		int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "20")));
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("curPage", "1")));
		QueryResult<Object> result = new QueryResult<Object>(page, size);
		result.setTotalrecord(list.size());
		result.setTotalPage((list.size() + size - 1) / size);
		result.setResultlist(new ArrayList<Object>(list.subList(Math.min(list.size(), (page - 1) * size),
				Math.min(list.size(), page * size))));
		return result;
	}

	private static WxVisitorDialogForm copy(WxVisitorDialogForm v) throws Exception {
		WxVisitorDialogForm copy = new WxVisitorDialogForm();
		PropertyUtils.copyProperties(copy, v);
		return copy;
	}

	/** the visitor's side: /visitor/wx/... and /visitor/sdk/... */
	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		if (path.startsWith("/visitor/wx/")) {
			return wxVisitor(path.substring(12), req.params);
		} else if (path.startsWith("/visitor/sdk/")) {
			return sdkVisitor(path.substring(13), req.params);
		} else if (path.startsWith("/app/") || path.startsWith("/sdk/")) {
			return ete(path.substring(path.lastIndexOf('/') + 1), req);
		} else if ("/ks/wx_weblogin".equals(path) && req.browser) {
			return console();
		} else if ("/ks/wx_cstaglist".equals(path) && req.browser) {
			return tags(req.params);
		}
		return NOT_MINE;
	}

	private Object wxVisitor(String action, Map<String, String> p) throws Exception {
		WxVisitorDialogForm v = wx(StubSocket.toLong(p.get("recId")));
		Date now = new Date();
		String wxId = "enter".equals(action) ? p.get("wxId") : v == null ? null : v.getWxId();
		if ("enter".equals(action) && StubMicro.<String>list(state, "micro.blacklist").contains(wxId)) {
			return new KsMessage<Object>(1104);
		} else if (StubContext.blocked(state, wxId, null)) {
			// a follower the company shielded (cc_sv_add) comes no more
			shielded(wxId);
			return new KsMessage<Object>(1104);
		} else if ("enter".equals(action)) {
			v = new WxVisitorDialogForm();
			v.setLastRecId(state.nextId());
			v.setWxId(p.getOrDefault("wxId", "wx" + v.getLastRecId()));
			v.setWxNick(p.getOrDefault("name", "WeChat " + v.getLastRecId()));
			v.setWxCity(p.get("city"));
			v.setAccountType(StubSocket.toInteger(p.getOrDefault("accountType", "1")));
			// a member of an outside group (room) the account serves: isRoom=1
			v.setIsRoom(StubSocket.toInteger(p.get("isRoom")));
			v.setAccountId(StubSocket.toLong(state.getSetting("wxAccounts", "").split(",")[0]));
			v.setDialogStatus(WAITING);
			v.setCurStatusTime(now);
			v.setTouchTime(now);
			v.setVisitorSendNum(0);
			v.setCsSendNum(0);
			v.setIsRobotReceive(Boolean.FALSE);
			synchronized (state) {
				state.store(WX).add(v);
				state.save();
			}
			toAgents(v, wxBean(420, v, v));
			toAgents(v, wxBean(403, null, v));
			return new KsMessage<Object>(8, v.getLastRecId());
		} else if (v == null || ("say".equals(action) && v.getDialogStatus() == ENDED)) {
			return new KsMessage<Object>(1104);
		} else if ("say".equals(action)) {
			WxDialogRecordForm r = wxRecord(v, 1, v.getWxNick(), "<xml><MsgType><![CDATA[text]]></MsgType><Content><![CDATA["
					+ p.getOrDefault("text", "") + "]]></Content></xml>", null);
			MessageBean mb = wxBean(418, r.getContent(), v);
			mb.setSenderName(v.getWxNick());
			mb.setReceiverIds(v.getCurCusId());
			mb.setLanguageType(String.valueOf(r.getLocalId()));
			toAgents(v, mb);
			return new KsMessage<Object>(8, r.getLocalId());
		} else if ("read".equals(action)) {
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (WxDialogRecordForm r : StubMicro.<WxDialogRecordForm>list(state, WX_RECORDS)) {
				if (v.getLastRecId().equals(r.getRecId())) {
					records.add(read(r.getRecType(), r.getSender(), r.getContent(), r.getSendTime()));
				}
			}
			return new KsMessage<Object>(8, read(v.getLastRecId(), v.getDialogStatus(), v.getCurCusId(), records));
		} else if ("leave".equals(action)) {
			endWx(v, "visitor", false);
			return new KsMessage<Object>(8, v.getLastRecId());
		}
		return new KsMessage<Object>(1104);
	}

	private Object sdkVisitor(String action, Map<String, String> p) throws Exception {
		SdkTdVisitorInfoForm v = sdk(StubSocket.toLong(p.get("recId")));
		Date now = new Date();
		String visitorId = "enter".equals(action) ? p.get("visitorId") : v == null ? null : v.getVisitorId();
		if (StubContext.blocked(state, visitorId, null)) {
			// an app user the company shielded (cc_sv_add) comes no more
			shielded(visitorId);
			return new KsMessage<Object>(1104);
		} else if ("enter".equals(action)) {
			v = new SdkTdVisitorInfoForm();
			v.setRecId(state.nextId());
			v.setVisitorId(p.getOrDefault("visitorId", "app" + v.getRecId()));
			v.setVisitorName(p.getOrDefault("name", "App " + v.getRecId()));
			v.setCompId(state.getCompId());
			String app = p.containsKey("appId") && eteApp().startsWith(p.get("appId") + ":") ? eteApp()
					: state.getSetting("sdkApps", "").split(",")[0];
			v.setAppId(p.getOrDefault("appId", app.contains(":") ? app.substring(0, app.indexOf(':')) : null));
			v.setAppName(app.contains(":") ? app.substring(app.indexOf(':') + 1) : null);
			v.setAppSys(p.get("sys"));
			v.setCurStatus(WAITING);
			v.setCurStatusTime(now);
			v.setFirstVisitTime(now);
			v.setCurVisitTime(now);
			v.setIsRobotReceive(Boolean.FALSE);
			v.setVisitorSendNum(0);
			synchronized (state) {
				state.store(SDK).add(v);
				state.save();
			}
			toAgents(v.getCurCsId(), sdkBean(720, v, v));
			return new KsMessage<Object>(8, v.getRecId());
		} else if (v == null || ("say".equals(action) && v.getCurStatus() == ENDED)) {
			return new KsMessage<Object>(1104);
		} else if ("say".equals(action)) {
			SdkTdDialogRecordForm r = sdkRecord(v, 1, null, v.getVisitorName(), p.getOrDefault("text", ""), null);
			MessageBean mb = sdkBean(714, r.getRecContent(), v);
			mb.setSenderName(v.getVisitorName());
			mb.setReceiverIds(v.getCurCsId());
			mb.setMsgId(r.getLocalId());
			toAgents(v.getCurCsId(), mb);
			return new KsMessage<Object>(8, r.getLocalId());
		} else if ("read".equals(action)) {
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (SdkTdDialogRecordForm r : StubMicro.<SdkTdDialogRecordForm>list(state, SDK_RECORDS)) {
				if (v.getRecId().equals(r.getRecId())) {
					records.add(read(r.getRecType(), r.getSenderName(), r.getRecContent(), r.getAddTime()));
				}
			}
			return new KsMessage<Object>(8, read(v.getRecId(), v.getCurStatus(), v.getCurCsId(), records));
		} else if ("leave".equals(action)) {
			setSdk(v, null, ENDED, "visitor");
			return new KsMessage<Object>(8, v.getRecId());
		}
		return new KsMessage<Object>(1104);
	}

	/**
	 * A follower (by wxId) or an app user (by visitorId) the company shielded (cc_sv_add): its open dialog ends and it
	 * leaves the agents' lists (7/427, 10/706)
	 */
	void shielded(String id) {
		WxVisitorDialogForm follower = id == null ? null : wxById(id);
		if (follower != null && follower.getDialogStatus() != ENDED) {
			endWx(follower, "cs", true);
			toAgents((Integer) null, wxBean(427, follower.getWxId(), follower));
		}
		for (SdkTdVisitorInfoForm v : StubMicro.<SdkTdVisitorInfoForm>list(state, SDK)) {
			if (v.getVisitorId().equals(id) && v.getCurStatus() != ENDED) {
				setSdk(v, null, ENDED, "shield");
				toAgents((Integer) null, sdkBean(706, v.getVisitorId(), v));
			}
		}
	}

	/** the company's outbound (ETE) app, appId:appName */
	private String eteApp() {
		return state.getSetting("eteApp", "ete:Outbound");
	}

	/**
	 * An outbound (ETE) dialog of the agent with another company's agent ("compId_customerId", named after its company):
	 * an app user of the outbound app in a dialog with the agent, whose list shows it (10/720); 7005 while one is open
	 */
	int openEte(String visitorId, String name, Integer me) {
		String app = eteApp();
		SdkTdVisitorInfoForm v = new SdkTdVisitorInfoForm();
		synchronized (state) {
			for (SdkTdVisitorInfoForm one : StubMicro.<SdkTdVisitorInfoForm>list(state, SDK)) {
				if (visitorId.equals(one.getVisitorId()) && one.getCurStatus() != ENDED) {
					return 7005;
				}
			}
			Date now = new Date();
			v.setRecId(state.nextId());
			v.setVisitorId(visitorId);
			v.setVisitorName(name);
			v.setCompId(state.getCompId());
			v.setAppId(app.substring(0, app.indexOf(':')));
			v.setAppName(app.substring(app.indexOf(':') + 1));
			v.setAppEdition(visitorId.split("_")[0]);
			v.setCurStatus(DIALOG);
			v.setCurCsId(me);
			v.setFirstCsId(me);
			v.setCurStatusTime(now);
			v.setFirstVisitTime(now);
			v.setCurVisitTime(now);
			v.setIsRobotReceive(Boolean.FALSE);
			v.setVisitorSendNum(0);
			state.store(SDK).add(v);
			state.save();
		}
		socket.push(me, sdkBean(720, v, v));
		return 8;
	}

	/**
	 * The other company's agent's side of an outbound dialog, the outbound app's own calls (SdkHttpUtils): its app with
	 * its open and last dialog and whether the agent said something new; the dialog to go to (one waiting for an agent
	 * when none is open); the agent's messages it has not had yet (713), then the end (705); its reply, its end, the
	 * dialog's records
	 */
	private Object ete(String action, StubHttp.Req req) throws Exception {
		Map<String, String> p = req.params;
		String app = eteApp();
		SdkTdVisitorInfoForm open = null, last = null;
		for (SdkTdVisitorInfoForm v : StubMicro.<SdkTdVisitorInfoForm>list(state, SDK)) {
			if (v.getVisitorId().equals(p.get("visitorId")) && app.startsWith(v.getAppId() + ":")) {
				open = v.getCurStatus() != ENDED ? v : open;
				last = v.getCurStatus() == ENDED ? v : last;
			}
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		SdkTdVisitorInfoForm v = sdk(StubSocket.toLong(p.get("recId")));
		if ("initConsolationSdk.do".equals(action)) {
			Date since = StubHttp.date(p.get("lastMessageTime"));
			boolean news = false;
			for (SdkTdDialogRecordForm r : StubMicro.<SdkTdDialogRecordForm>list(state, SDK_RECORDS)) {
				news |= open != null && open.getRecId().equals(r.getRecId()) && r.getRecType() == 2
						&& (since == null || r.getAddTime().after(since));
			}
			Map<String, Object> form = new LinkedHashMap<String, Object>();
			form.put("appId", app.substring(0, app.indexOf(':')));
			form.put("appName", app.substring(app.indexOf(':') + 1));
			form.put("compId", state.getCompId());
			form.put("recId", open == null ? null : open.getRecId());
			form.put("preRecId", last == null ? null : last.getRecId());
			form.put("hadNewMessage", news);
			result.put("form", form);
			result.put("config", java.util.Collections.singletonMap("compName", state.getCompName()));
			result.put("appcfgStyle", java.util.Collections.singletonMap("appId", form.get("appId")));
			result.put("onlineFileNum", 1);
		} else if ("gotoDialog.do".equals(action) && p.get("visitorId") != null) {
			if (open == null) {
				Map<String, String> enter = new HashMap<String, String>();
				enter.put("visitorId", p.get("visitorId"));
				enter.put("name", p.getOrDefault("visitorName", p.get("visitorId")));
				enter.put("appId", app.substring(0, app.indexOf(':')));
				open = sdk(StubSocket.toLong(String.valueOf(((KsMessage<?>) sdkVisitor("enter", enter)).getBean())));
			}
			List<Map<String, Object>> custs = new ArrayList<Map<String, Object>>();
			PcCustomerInfo cs = open == null ? null : state.getAccount(open.getCurCsId());
			if (cs != null) {
				Map<String, Object> cust = new LinkedHashMap<String, Object>();
				cust.put("custId", cs.getBaseCustomerId());
				cust.put("nickName", cs.getBaseNickName());
				cust.put("userName", cs.getBaseLoginName());
				custs.add(cust);
			}
			result.put("visitor", open);
			result.put("custs", custs);
		} else if ("requestMessage.do".equals(action) && v != null) {
			List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
			synchronized (state) {
				List<String> told = state.store("micro.eteTold");
				for (SdkTdDialogRecordForm r : StubMicro.<SdkTdDialogRecordForm>list(state, SDK_RECORDS)) {
					if (v.getRecId().equals(r.getRecId()) && r.getRecType() == 2
							&& !told.contains(v.getRecId() + " " + r.getLocalId())) {
						told.add(v.getRecId() + " " + r.getLocalId());
						messages.add(message(713, r.getRecContent(), r.getLocalId(), r.getSenderName(), r.getAddTime(), v));
					}
				}
				if (v.getCurStatus() == ENDED && !told.contains(v.getRecId() + " end")) {
					told.add(v.getRecId() + " end");
					messages.add(message(705, v.getEndType(), null, null, v.getCurEndTime(), v));
				}
				state.save();
			}
			return app(8, messages);
		} else if ("sendMessage.do".equals(action) || "endDialog.do".equals(action)) {
			Map<String, String> said = new HashMap<String, String>(p);
			said.put("text", p.get("content"));
			return app(((KsMessage<?>) sdkVisitor("sendMessage.do".equals(action) ? "say" : "leave", said)).getCode(), null);
		} else if ("queryTdDialogRecords".equals(action)) {
			// the query form of the JSON body: the dialog, the page
			StubHttp.Req query = new StubHttp.Req();
			Map<?, ?> form = http.gson.fromJson(p.getOrDefault("form", "{}"), Map.class);
			for (Map.Entry<?, ?> e : form.entrySet()) {
				Object value = e.getValue() instanceof Number ? Long.valueOf(((Number) e.getValue()).longValue()) : e.getValue();
				query.params.put(String.valueOf(e.getKey()), String.valueOf(value));
			}
			return key("sdk_queryDialogRecords", query, null);
		} else if ("loadVisitorInfo".equals(action)) {
			Object hd = key("sdk_loadVisitorInfo", req, null);
			return hd instanceof KsMessage ? hd : new KsMessage<Object>(8, hd);
		} else {
			return NOT_MINE;
		}
		return app(8, result);
	}

	/** an answer of the app's own calls (KsSdkApiResult, KsSdkApiArrResult) */
	private static Map<String, Object> app(int code, Object result) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("statusCode", code);
		answer.put("result", result);
		return answer;
	}

	/** a message the app's side polls (SdkMessage): of the dialog (receiverIds), its local id (languageType) */
	private static Map<String, Object> message(int type, String content, String localId, String sender, Date time,
			SdkTdVisitorInfoForm v) {
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		one.put("msgType", type);
		one.put("msgContent", content);
		one.put("languageType", localId);
		one.put("senderName", sender);
		one.put("sendTime", time);
		one.put("receiverIds", v.getRecId());
		return one;
	}

	/** the WeChat console (wx_weblogin): the followers, their status and their dialog */
	private String console() {
		StringBuilder rows = new StringBuilder();
		for (WxVisitorDialogForm v : StubMicro.<WxVisitorDialogForm>list(state, WX)) {
			rows.append("<tr><td>").append(escape(v.getWxNick())).append("</td><td>").append(v.getDialogStatus())
					.append("</td><td>").append(v.getCurCusId() == null ? "" : v.getCurCusId()).append("</td><td>");
			for (WxDialogRecordForm r : StubMicro.<WxDialogRecordForm>list(state, WX_RECORDS)) {
				if (r.getRecId().equals(v.getLastRecId())) {
					rows.append(escape(r.getSender())).append(": ").append(escape(r.getContent())).append("<br>");
				}
			}
			rows.append("</td></tr>");
		}
		return "<html><head><meta charset=\"UTF-8\"><title>" + escape(state.getCompName()) + "</title></head><body><table>"
				+ "<tr><th>wxNick</th><th>dialogStatus</th><th>curCusId</th><th>records</th></tr>" + rows + "</table></body></html>";
	}

	/** the tag page (wx_cstaglist): the company's tags, one added or deleted; "close" as the title closes its window */
	private String tags(Map<String, String> p) throws Exception {
		synchronized (state) {
			List<WxTagsForm> tags = state.store(TAGS);
			if (p.containsKey("delete")) {
				tags.removeIf(t -> t.getTagId().equals(StubSocket.toLong(p.get("delete"))));
			} else if (p.getOrDefault("tagName", "").length() > 0) {
				WxTagsForm tag = new WxTagsForm();
				tag.setTagId(state.nextId());
				tag.setTagName(p.get("tagName"));
				tag.setTagColor(p.getOrDefault("tagColor", "#3399FF"));
				tags.add(tag);
			}
			state.save();
		}
		StringBuilder rows = new StringBuilder();
		for (WxTagsForm t : StubMicro.<WxTagsForm>list(state, TAGS)) {
			rows.append("<tr><td style=\"color:").append(escape(t.getTagColor())).append("\">").append(escape(t.getTagName()))
					.append("</td><td><a href=\"wx_cstaglist?delete=").append(t.getTagId()).append("\">delete</a></td></tr>");
		}
		return "<html><head><meta charset=\"UTF-8\"><title>" + escape(state.getCompName()) + "</title></head><body><table>" + rows
				+ "</table><form action=\"wx_cstaglist\"><input name=\"tagName\"><input name=\"tagColor\" value=\"#3399FF\">"
				+ "<input type=\"submit\" value=\"add\"></form><button onclick=\"document.title='close'\">close</button></body></html>";
	}

	private static String escape(Object text) {
		return String.valueOf(text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** what the visitor's side reads: a record (from, sender, text, time) or the dialog (recId, curStatus, curCsId, records) */
	private static Map<String, Object> read(Object a, Object b, Object c, Object d) {
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		if (d instanceof List) {
			one.put("recId", a);
			one.put("curStatus", b);
			one.put("curCsId", c);
			one.put("records", d);
		} else {
			one.put("from", Integer.valueOf(1).equals(a) ? "visitor" : "agent");
			one.put("sender", b);
			one.put("text", c);
			one.put("time", d);
		}
		return one;
	}

	@Override
	public boolean fromAgent(Integer me, MessageBean mb) throws Exception {
		int type = mb.getMsgType();
		if (type >= 400 && type < 440) {
			WxVisitorDialogForm v = dialogOf(mb);
			if (v == null) {
				socket.keep(mb);
			} else if (type == 404 || type == 407 || type == 411) {
				// accept from the queue, accept a transfer, start a dialog with a follower
				acceptWx(v, me, type == 404 && v.getDialogStatus() != WAITING);
			} else if (type == 419 || type == 412 && !sent(WX_RECORDS, v.getLastRecId(), mb.getLanguageType())) {
				// a reply, or one sent again that never arrived
				WxDialogRecordForm r = wxRecord(v, 2, mb.getSenderName(), String.valueOf(mb.getMsgContent()),
						StubSocket.toLong(mb.getLanguageType()));
				r.setCustomerId(me);
				state.save();
			} else if (type == 408 || type == 435) {
				endWx(v, "cs", false);
			} else if (type == 424) {
				// a transfer turned back to the waiting queue: every agent sees it wait (7/421, 7/403)
				synchronized (state) {
					v.setCurCusId(null);
					v.setTranCsId(null);
					v.setDialogStatus(WAITING);
					state.save();
				}
				toAgents((Integer) null, wxBean(421, copy(v), v));
				toAgents((Integer) null, wxBean(403, null, v));
			} else if (type == 415) {
				// blacklisted: the follower comes no more, its dialog ends and it leaves the agents' lists (7/427)
				synchronized (state) {
					state.<String>store("micro.blacklist").add(v.getWxId());
					state.save();
				}
				endWx(v, "cs", true);
				toAgents((Integer) null, wxBean(427, v.getWxId(), v));
			} else if (type == 423 && v.getDialogStatus() == TRANSFER && me.equals(v.getTranCsId())) {
				// a transfer refused: the dialog stays with the agent that asked, both hear the transfer's end (7/413)
				synchronized (state) {
					v.setTranCsId(null);
					v.setDialogStatus(DIALOG);
					state.save();
				}
				MessageBean over = wxBean(413, null, v);
				over.setReceiverIds(v.getCurCusId() + "," + me);
				socket.push(v.getCurCusId(), wxBean(420, copy(v), v));
				socket.push(v.getCurCusId(), over);
				socket.push(me, over);
			} else {
				socket.keep(mb);
			}
			return true;
		} else if (type >= 700 && type < 740) {
			SdkTdVisitorInfoForm v = sdk(StubSocket.recId(mb.getReceiverIds()));
			if (v == null) {
				socket.keep(mb);
			} else if (type == 701 || type == 703) {
				// accept, accept a transfer
				if (v.getCurStatus() == WAITING || (v.getCurStatus() == TRANSFER && me.equals(v.getCurCsId()))) {
					setSdk(v, me, DIALOG, null);
				}
			} else if (type == 702 || type == 721) {
				// refused, or a transfer turned back: to the queue
				setSdk(v, null, WAITING, null);
			} else if (type == 704) {
				// a refused transfer goes back to the agent that asked for it
				setSdk(v, v.getPreCsId(), DIALOG, null);
			} else if (type == 705) {
				setSdk(v, null, ENDED, "cs");
			} else if (type == 713 || type == 731 || type == 716 && !sent(SDK_RECORDS, v.getRecId(), mb.getLanguageType())) {
				SdkTdDialogRecordForm r = sdkRecord(v, 2, me, mb.getSenderName(), String.valueOf(mb.getMsgContent()),
						mb.getLanguageType());
				MessageBean echo = sdkBean(type == 716 ? 713 : type, r.getRecContent(), v);
				echo.setSenderId(me);
				echo.setSenderName(mb.getSenderName());
				echo.setReceiverIds(mb.getReceiverIds());
				echo.setMsgId(r.getLocalId());
				socket.push(me, echo);
			} else {
				socket.keep(mb);
			}
			return true;
		}
		return false;
	}

	/** whether the dialog already holds the agent's message of that local id */
	private boolean sent(String family, Long recId, String localId) {
		for (Object r : StubMicro.<Object>list(state, family)) {
			boolean wx = r instanceof WxDialogRecordForm;
			if (recId.equals(wx ? ((WxDialogRecordForm) r).getRecId() : ((SdkTdDialogRecordForm) r).getRecId())
					&& String.valueOf(localId).equals(String.valueOf(wx ? ((WxDialogRecordForm) r).getLocalId() : ((SdkTdDialogRecordForm) r).getLocalId()))) {
				return true;
			}
		}
		return false;
	}

	/** a follower becomes the agent's dialog; one that another agent holds stays his */
	private void acceptWx(WxVisitorDialogForm v, Integer me, boolean taken) {
		if (taken || v.getDialogStatus() == TRANSFER && !me.equals(v.getTranCsId())) {
			return;
		}
		boolean waited = v.getDialogStatus() == WAITING;
		synchronized (state) {
			if (v.getCurCusId() != null && !me.equals(v.getCurCusId())) {
				v.setLastCsIds(String.valueOf(v.getCurCusId()));
			}
			v.setCurCusId(me);
			v.setTranCsId(null);
			v.setDialogStatus(DIALOG);
			v.setCurStatusTime(new Date());
			state.save();
		}
		if (waited) {
			for (Integer to : socket.agents.keySet()) {
				socket.push(to, wxBean(405, null, v));
			}
		}
		for (Integer to : socket.agents.keySet()) {
			socket.push(to, wxBean(420, v, v));
		}
	}

	/**
	 * The dialog ends (7/409). Its agents get the ended dialog (7/420) unless the follower leaves their lists (7/427
	 * follows): the client stores a follower again 410 ms after its 420 (KSMicroCtrl.refreshVisitorItem), after the 427.
	 */
	private void endWx(WxVisitorDialogForm v, String by, boolean leaves) {
		if (v.getDialogStatus() == ENDED) {
			return;
		}
		List<Integer> to = recipients(v.getCurCusId());
		synchronized (state) {
			v.setDialogStatus(ENDED);
			v.setCurStatusTime(new Date());
			v.setLastEndDialogTime(new Date());
			v.setHasInHis(Boolean.TRUE);
			state.save();
		}
		for (Integer one : to) {
			if (!leaves) {
				socket.push(one, wxBean(420, v, v));
			}
			socket.push(one, wxBean(409, by, v));
		}
	}

	/** the app visitor's agent and status; each agent that saw it gets the change (10/721) */
	private void setSdk(SdkTdVisitorInfoForm v, Integer csId, int status, String endType) {
		List<Integer> to = recipients(v.getCurCsId());
		synchronized (state) {
			if (csId != null && !csId.equals(v.getCurCsId())) {
				v.setPreCsId(v.getCurCsId());
				if (v.getFirstCsId() == null) {
					v.setFirstCsId(csId);
				}
			}
			v.setCurCsId(csId);
			v.setCurStatus(status);
			v.setCurStatusTime(new Date());
			if (endType != null) {
				v.setEndType(endType);
				v.setCurEndTime(new Date());
			}
			state.save();
		}
		SdkTdVisitorInfoSubForm sub = new SdkTdVisitorInfoSubForm();
		sub.setRecId(v.getRecId());
		sub.setVisitorId(v.getVisitorId());
		sub.setCurStatus(status);
		sub.setCurCsId(csId);
		sub.setIsRobotReceive(Boolean.FALSE);
		List<Integer> now = recipients(csId);
		if (v.getPreCsId() != null && socket.isOnline(v.getPreCsId())) {
			now.add(v.getPreCsId());
		}
		for (Integer one : now) {
			if (!to.contains(one)) {
				to.add(one);
			}
		}
		for (Integer one : to) {
			socket.push(one, sdkBean(721, sub, v));
		}
	}

	private List<Integer> recipients(Integer csId) {
		List<Integer> to = new ArrayList<Integer>();
		if (csId != null && socket.isOnline(csId)) {
			to.add(csId);
		} else {
			to.addAll(socket.agents.keySet());
		}
		return to;
	}

	private void toAgents(WxVisitorDialogForm v, MessageBean mb) {
		toAgents(v.getCurCusId(), mb);
	}

	private void toAgents(Integer csId, MessageBean mb) {
		for (Integer to : recipients(csId)) {
			socket.push(to, mb);
		}
	}

	/** a message of action 7: the sender is the dialog (recId), the language type the follower (wxId) */
	MessageBean wxBean(int type, Object content, WxVisitorDialogForm v) {
		MessageBean mb = socket.bean(ACTION_WX, type, content, v.getLastRecId());
		mb.setLanguageType(v.getWxId());
		mb.setSenderName(v.getWxNick());
		return mb;
	}

	MessageBean sdkBean(int type, Object content, SdkTdVisitorInfoForm v) {
		MessageBean mb = socket.bean(ACTION_SDK, type, content, v.getRecId());
		mb.setChannelType(3);
		return mb;
	}

	private WxDialogRecordForm wxRecord(WxVisitorDialogForm v, int recType, String sender, String content, Long localId) {
		WxDialogRecordForm r = new WxDialogRecordForm();
		r.setRecId(v.getLastRecId());
		r.setRecType(recType);
		r.setSender(sender);
		r.setContent(content);
		r.setSendTime(new Date());
		r.setCompId(state.getCompId());
		r.setLocalId(localId == null ? state.nextId() : localId);
		r.setCustomerId(v.getCurCusId());
		synchronized (state) {
			state.store(WX_RECORDS).add(r);
			if (recType == 1) {
				v.setVisitorSendNum(v.getVisitorSendNum() == null ? 1 : v.getVisitorSendNum() + 1);
			} else {
				v.setCsSendNum(v.getCsSendNum() == null ? 1 : v.getCsSendNum() + 1);
			}
			v.setTouchTime(r.getSendTime());
			state.save();
		}
		return r;
	}

	private SdkTdDialogRecordForm sdkRecord(SdkTdVisitorInfoForm v, int recType, Integer senderId, String sender, String content,
			String localId) {
		SdkTdDialogRecordForm r = new SdkTdDialogRecordForm();
		r.setRecId(v.getRecId());
		r.setRecType(recType);
		r.setSenderId(senderId);
		r.setSenderName(sender);
		r.setRecContent(content);
		r.setAddTime(new Date());
		r.setCompId(state.getCompId());
		r.setCurCsId(v.getCurCsId());
		r.setLocalId(localId == null || localId.length() == 0 ? String.valueOf(state.nextId()) : localId);
		synchronized (state) {
			state.store(SDK_RECORDS).add(r);
			state.save();
		}
		return r;
	}

	/** a copy of the kept forms of a family, safe from the changes of other requests */
	static <T> List<T> list(StubState state, String family) {
		synchronized (state) {
			return new ArrayList<T>(state.<T>store(family));
		}
	}

	WxVisitorDialogForm wx(Long recId) {
		synchronized (state) {
			for (WxVisitorDialogForm v : StubMicro.<WxVisitorDialogForm>list(state, WX)) {
				if (v.getLastRecId().equals(recId)) {
					return v;
				}
			}
		}
		return null;
	}

	WxVisitorDialogForm wxById(String wxId) {
		WxVisitorDialogForm found = null;
		synchronized (state) {
			for (WxVisitorDialogForm v : StubMicro.<WxVisitorDialogForm>list(state, WX)) {
				if (v.getWxId().equals(wxId) || v.getWxId().equals(wxId.split(",")[wxId.split(",").length - 1])) {
					found = v;
				}
			}
		}
		return found;
	}

	SdkTdVisitorInfoForm sdk(Long recId) {
		synchronized (state) {
			for (SdkTdVisitorInfoForm v : StubMicro.<SdkTdVisitorInfoForm>list(state, SDK)) {
				if (v.getRecId().equals(recId)) {
					return v;
				}
			}
		}
		return null;
	}
}
