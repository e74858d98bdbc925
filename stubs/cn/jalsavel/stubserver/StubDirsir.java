/*
 * Stand-in for the vendor's customer-service server: the DIRSIR window's services (VIP info and groups,
 * goods tracks, orders, coupons, goods cards), answered from what it keeps (see StubArea). The shop's
 * side is the visitor's: /visitor/vip binds a visitor to a VIP member (socket 2/503), /visitor/goods
 * is a goods page the member opens (kept as a track, socket 2/500), /visitor/order places an order (its
 * receiver's name, phone and address).
 */
package cn.jalsavel.stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.ec.EcAttributeDefinitionForm;
import cn.jalsavel.web.form.ec.EcGoodsInfoForm;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.ec.EcOrderDetailForm;
import cn.jalsavel.web.form.ec.EcOrderMasterForm;
import cn.jalsavel.web.form.ec.EcVipGroupForm;
import cn.jalsavel.web.form.ec.EcVipInfoForm;
import cn.jalsavel.web.form.ec.OcEcGoodsTrackForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

public class StubDirsir extends StubArea {

	private static final int SUCCESS = 8;
	/** no result: an unknown member, goods, order or visitor */
	private static final int NO_RESULT = 1104;

	private static final String VIPS = "dirsir.vips";
	private static final String GROUPS = "dirsir.groups";
	private static final String GOODS = "dirsir.goods";
	private static final String TRACKS = "dirsir.tracks";
	private static final String ORDERS = "dirsir.orders";

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		Long vipId = StubSocket.toLong(req.params.get("vipId"));
		synchronized (state) {
			if ("ec_vipinfo_load".equals(key)) {
				return vip(vipId);
			} else if ("ec_vipinfo_param_config".equals(key)) {
				return fields();
			} else if ("ec_vipgroup_query".equals(key)) {
				return new ArrayList<EcVipGroupForm>(state.<EcVipGroupForm> store(GROUPS));
			} else if ("ec_vipinfo_update".equals(key)) {
				EcVipInfoForm vip = vip(vipId);
				if (vip == null) {
					return new KsMessage<Object>(NO_RESULT);
				}
				vip.setGroupId(StubSocket.toLong(req.params.get("groupId")));
				vip.setRemark(req.params.get("remark"));
				state.save();
				return null;
			} else if ("ec_vipgroup_save".equals(key)) {
				return saveGroup(req);
			} else if ("ec_vipgroup_delete".equals(key)) {
				for (String id : req.params.getOrDefault("ids", "").split(",")) {
					state.<EcVipGroupForm> store(GROUPS).removeIf(g -> g.getGroupId().equals(id.trim()));
				}
				state.save();
				return null;
			} else if ("ec_loadTopIcons".equals(key)) {
				// no toolbar of its own: the client's built-in one
				return "{}";
			} else if ("ec_orderinfo_query".equals(key)) {
				List<EcOrderMasterForm> out = new ArrayList<EcOrderMasterForm>();
				for (Object[] one : state.<Object[]> store(ORDERS)) {
					if (one[0].equals(vipId)) {
						out.add((EcOrderMasterForm) one[1]);
					}
				}
				return out;
			} else if ("ec_vipinfo_getlastgoods".equals(key)) {
				List<EcGoodsTrackForm> tracks = tracks(vipId, null, true);
				return tracks.isEmpty() ? null : goods(tracks.get(tracks.size() - 1).getGoodsId());
			} else if ("ec_goodsinfo_load".equals(key)) {
				return goods(StubSocket.toLong(req.params.get("goodsId")));
			} else if ("ec_goodstrack_query".equals(key)) {
				return tracks(vipId, StubSocket.toLong(req.params.get("recId")), true);
			} else if ("ec_goodstrack_prequery".equals(key)) {
				List<OcEcGoodsTrackForm> out = new ArrayList<OcEcGoodsTrackForm>();
				for (EcGoodsTrackForm t : tracks(vipId, StubSocket.toLong(req.params.get("recId")), false)) {
					OcEcGoodsTrackForm old = new OcEcGoodsTrackForm();
					PropertyUtils.copyProperties(old, t);
					out.add(old);
				}
				return out;
			} else if ("ec_goodsinfo_sendtovisitor".equals(key)) {
				EcGoodsInfoForm goods = goods(StubSocket.toLong(req.params.get("goodsId")));
				return toVisitor(req, me, goods == null ? null : goods.getGoodsName() + " " + goods.getStrPrice()
						+ (goods.getGoodsLinks() == null ? "" : " " + goods.getGoodsLinks()));
			} else if ("ec_orderinfo_sendtovisitor".equals(key)) {
				Long orderId = StubSocket.toLong(req.params.get("orderId"));
				for (Object[] one : state.<Object[]> store(ORDERS)) {
					EcOrderMasterForm order = (EcOrderMasterForm) one[1];
					if (order.getOrderId().equals(orderId)) {
						return toVisitor(req, me, (order.getOrderNo() + " " + order.getRecName() + " " + order.getRecPhone() + " "
								+ order.getRecAddress()).replace(" null", ""));
					}
				}
				return new KsMessage<Object>(NO_RESULT);
			} else if ("goodscard_list".equals(key) || "availablecoupon_list".equals(key)) {
				// the third party's goods cards and coupons: this company has no account there
				return new ArrayList<Object>();
			}
		}
		return NOT_MINE;
	}

	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		if (!path.equals("/visitor/vip") && !path.equals("/visitor/goods") && !path.equals("/visitor/order")) {
			return NOT_MINE;
		}
		TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(req.params.get("recId")));
		if (v == null || (v.getVipId() == null && !path.equals("/visitor/vip"))) {
			return new KsMessage<Object>(NO_RESULT);
		}
		MessageBean mb;
		Object answer;
		synchronized (state) {
			if (path.equals("/visitor/vip")) {
				// the visitor logs in to the shop as a member: a new one, or the one of that name
				String name = req.params.getOrDefault("vipName", v.getVisitorName());
				EcVipInfoForm vip = null;
				for (EcVipInfoForm one : state.<EcVipInfoForm> store(VIPS)) {
					if (one.getVipName().equals(name)) {
						vip = one;
					}
				}
				if (vip == null) {
					vip = new EcVipInfoForm();
					vip.setVipId(state.nextId());
					vip.setVipName(name);
					state.<EcVipInfoForm> store(VIPS).add(vip);
				}
				v.setVipId(vip.getVipId());
				TdVisitorInfoSubForm sub = new TdVisitorInfoSubForm();
				sub.setRecId(v.getRecId());
				sub.setVisitorName(v.getVisitorName());
				sub.setVipId(vip.getVipId());
				sub.setCurStatus(v.getCurStatus());
				sub.setCurCsId(v.getCurCsId());
				mb = socket.bean(SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_EC_VIPBIND, sub, v.getRecId());
				answer = vip.getVipId();
			} else if (path.equals("/visitor/goods")) {
				// a goods page the member opens: the goods as the page tells them, and a track
				Long goodsId = StubSocket.toLong(req.params.get("goodsId"));
				EcGoodsInfoForm goods = goods(goodsId);
				if (goods == null) {
					goods = new EcGoodsInfoForm();
					goods.setGoodsId(goodsId);
					state.<EcGoodsInfoForm> store(GOODS).add(goods);
				}
				goods.setGoodsNo(req.params.getOrDefault("goodsNo", String.valueOf(goodsId)));
				goods.setGoodsName(req.params.getOrDefault("name", goods.getGoodsName()));
				goods.setGoodsPrice(Double.valueOf(req.params.getOrDefault("price", "0")));
				goods.setStrPrice(req.params.getOrDefault("price", "0"));
				goods.setGoodsPhoto(req.params.get("photo"));
				goods.setGoodsLinks(req.params.get("link"));
				goods.setSiteId(v.getSiteId());
				EcGoodsTrackForm track = new EcGoodsTrackForm();
				track.setTrackId(state.nextId());
				track.setDataId(String.valueOf(track.getTrackId()));
				track.setRecId(v.getRecId());
				track.setVipId(v.getVipId());
				track.setGoodsId(goodsId);
				track.setGoodsNo(goods.getGoodsNo());
				track.setGoodsName(goods.getGoodsName());
				track.setGoodsPrice(goods.getGoodsPrice());
				track.setStrPrice(goods.getStrPrice());
				track.setGoodsPhoto(goods.getGoodsPhoto());
				track.setGoodsLinks(goods.getGoodsLinks());
				track.setLastReadTime(new Date());
				track.setAskNum(1);
				track.setSiteId(v.getSiteId());
				state.<EcGoodsTrackForm> store(TRACKS).add(track);
				mb = socket.bean(SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_EC_GOODSTRACK, track, v.getRecId());
				answer = track.getTrackId();
			} else {
				// the member orders goods it viewed
				EcGoodsInfoForm goods = goods(StubSocket.toLong(req.params.get("goodsId")));
				if (goods == null) {
					return new KsMessage<Object>(NO_RESULT);
				}
				EcOrderDetailForm detail = new EcOrderDetailForm();
				detail.setGoodsName(goods.getGoodsName());
				detail.setGoodsNum(Integer.valueOf(req.params.getOrDefault("num", "1")));
				detail.setGoodsPhoto(goods.getGoodsPhoto());
				detail.setGoodsPrice(goods.getGoodsPrice());
				detail.setStrPrice(goods.getStrPrice());
				EcOrderMasterForm order = new EcOrderMasterForm();
				order.setOrderId(state.nextId());
				order.setOrderNo("NO" + order.getOrderId());
				order.setAddTime(new Date());
				order.setStatus(1);
				order.setGoods(new ArrayList<EcOrderDetailForm>(java.util.Collections.singletonList(detail)));
				order.setRecName(req.params.getOrDefault("name", v.getVisitorName()));
				order.setRecPhone(req.params.get("phone"));
				order.setRecAddress(req.params.get("address"));
				order.setPayWay(req.params.get("payWay"));
				order.setDistributeWay(req.params.get("distributeWay"));
				state.<Object[]> store(ORDERS).add(new Object[] { v.getVipId(), order });
				mb = null;
				answer = order.getOrderId();
			}
			state.save();
		}
		if (mb != null) {
			mb.setSiteId(v.getSiteId());
			for (Integer to : socket.recipients(v)) {
				socket.push(to, mb);
			}
		}
		return new KsMessage<Object>(SUCCESS, answer);
	}

	private EcVipInfoForm vip(Long vipId) {
		for (EcVipInfoForm one : state.<EcVipInfoForm> store(VIPS)) {
			if (one.getVipId().equals(vipId)) {
				return one;
			}
		}
		return null;
	}

	private EcGoodsInfoForm goods(Long goodsId) {
		for (EcGoodsInfoForm one : state.<EcGoodsInfoForm> store(GOODS)) {
			if (one.getGoodsId().equals(goodsId)) {
				return one;
			}
		}
		return null;
	}

	/** the member's tracks: of the dialog recId (today's) or of the other dialogs (the earlier ones) */
	private List<EcGoodsTrackForm> tracks(Long vipId, Long recId, boolean thisDialog) {
		List<EcGoodsTrackForm> out = new ArrayList<EcGoodsTrackForm>();
		for (EcGoodsTrackForm t : state.<EcGoodsTrackForm> store(TRACKS)) {
			boolean same = recId == null || recId.equals(t.getRecId());
			if (t.getVipId().equals(vipId) && same == thisDialog) {
				out.add(t);
			}
		}
		return out;
	}

	/** the VIP form's fields the company shows (the seed's ec.vipFields: key:inputType:editable,...) */
	private List<EcAttributeDefinitionForm> fields() {
		List<EcAttributeDefinitionForm> out = new ArrayList<EcAttributeDefinitionForm>();
		for (String one : state.getSetting("ec.vipFields", "").split(",")) {
			String[] part = one.trim().split(":");
			if (part.length == 4) {
				EcAttributeDefinitionForm field = new EcAttributeDefinitionForm();
				field.setKeyName(part[0]);
				field.setDisplayName(part[1]);
				field.setInputType(part[2]);
				field.setEditable(Boolean.parseBoolean(part[3]));
				field.setDisplayEnable(Boolean.TRUE);
				out.add(field);
			}
		}
		return out;
	}

	private String saveGroup(StubHttp.Req req) {
		String id = req.params.get("groupId");
		EcVipGroupForm group = null;
		for (EcVipGroupForm one : state.<EcVipGroupForm> store(GROUPS)) {
			if (one.getGroupId().equals(id)) {
				group = one;
			}
		}
		if (group == null) {
			group = new EcVipGroupForm();
			group.setGroupId(String.valueOf(state.nextId() % 1000000000L));
			state.<EcVipGroupForm> store(GROUPS).add(group);
		}
		group.setGroupName(req.params.get("groupName"));
		state.save();
		return group.getGroupId();
	}

	/** goods or an order sent to the visitor: a record of the agent in the visitor's dialog */
	private Object toVisitor(StubHttp.Req req, Integer me, String text) {
		TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(req.params.get("recId")));
		if (v == null || text == null) {
			return new KsMessage<Object>(NO_RESULT);
		}
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(v.getRecId());
		record.setVisitorId(v.getVisitorId());
		record.setCustomerId(me);
		record.setSender(req.params.get("senderName"));
		record.setRecContent(text);
		record.setAddTime(new Date());
		record.setRecType(2);
		record.setMsgType(SocketConstant.TYPE_CTV);
		state.addRecord(record);
		return null;
	}
}
