/*
 * Stand-in for the vendor's customer-service server: its Netty 3 socket, on 127.0.0.1. Frames are
 * Netty's ObjectEncoder/ObjectDecoder ones, as in the client's ClientPipelineFactory; the client
 * sends MessageBean as XStream XML in a String, and Long heartbeats. This side answers with
 * MessageBean XML built by the client's XStream settings: the socket login (1/6, 1/59 -> 4/6),
 * status (1/1..3 -> 4/n), messages to visitors (1/10, 38, 811, 69, 812 -> the same type on
 * action 4), accept (1/21), end (1/24 -> 3/48), colleague messages (1/11), logout (1/29), and it
 * pushes what the visitors do (2/9 arrival and status, 2/12 text, 3/48 leave).
 */
package cn.jalsavel.stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

import com.thoughtworks.xstream.XStream;

public class StubSocket {

	/** visitor status: in a dialog, waiting for an agent, left (KSVisitorListOld) */
	static final int VISITOR_DIALOG = 1;
	static final int VISITOR_WAITING = 4;
	static final int VISITOR_LEFT = 6;

	/** the code of a refused login, also refused on loginNew.do */
	static final String LOGIN_REFUSED = "1201";

	private final StubState state;
	private final int port;
	private final XStream xstream = StubServer.newXStream();
	/** the areas, asked in turn before this class's own branches */
	private final List<StubArea> areas = new ArrayList<StubArea>();
	/** customerId -> the channel the agent logged in on */
	final Map<Integer, Channel> agents = new ConcurrentHashMap<Integer, Channel>();
	/** recId -> whether the agent is typing to that visitor (1/62, 1/65) */
	private final Map<Long, Boolean> typing = new ConcurrentHashMap<Long, Boolean>();

	public StubSocket(StubState state, int port) {
		this.state = state;
		this.port = port;
	}

	public void addArea(StubArea area) {
		areas.add(area);
	}

	public void start() throws IOException {
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				return Channels.pipeline(new ObjectDecoder(ClassResolvers.weakCachingConcurrentResolver(null)),
						new ObjectEncoder(), new Handler());
			}
		});
		bootstrap.setOption("reuseAddress", true);
		bootstrap.setOption("child.tcpNoDelay", true);
		bootstrap.setOption("child.keepAlive", true);
		bootstrap.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
	}

	public boolean isOnline(Integer customerId) {
		return customerId != null && agents.containsKey(customerId);
	}

	public boolean isTyping(Long recId) {
		return Boolean.TRUE.equals(typing.get(recId));
	}

	private class Handler extends SimpleChannelUpstreamHandler {

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			Object msg = e.getMessage();
			Channel ch = e.getChannel();
			if (msg instanceof Long) {
				// heartbeat: any frame back resets the client's miss count
				ch.write(msg);
			} else if (msg instanceof String) {
				String xml = ((String) msg).replaceAll("&#\\w+;", "");
				MessageBean mb = (MessageBean) xstream.fromXML(xml);
				if (mb.getActionType() == SocketConstant.ACTION_CLIENT) {
					fromAgent(ch, mb);
				} else {
					keep(mb);
				}
			}
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			Integer me = (Integer) e.getChannel().getAttachment();
			if (me != null && agents.remove(me, e.getChannel())) {
				state.setStatus(me, StubState.STATUS_OFFLINE);
				// abnormal exit, as the colleagues' clients know it
				toColleagues(me, bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CLIENT_EXCEPTION, null, me));
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			System.err.println("stand-in socket: " + e.getCause());
			e.getChannel().close();
		}
	}

	private void fromAgent(Channel ch, MessageBean mb) {
		Integer me = (Integer) ch.getAttachment();
		int type = mb.getMsgType();
		if (type == SocketConstant.TYPE_LOGIN || type == SocketConstant.TYPE_RECONN) {
			login(ch, mb);
			return;
		}
		if (me == null) {
			keep(mb);
			return;
		}
		for (StubArea area : areas) {
			try {
				if (area.fromAgent(me, mb)) {
					return;
				}
			} catch (Exception e) {
				System.err.println("stand-in socket: " + type + ": " + e);
				return;
			}
		}
		switch (type) {
		case SocketConstant.TYPE_ONLINE:
		case SocketConstant.TYPE_BUSY:
		case SocketConstant.TYPE_LEAVE:
			state.setStatus(me, type);
			ch.write(toXml(bean(SocketConstant.ACTION_RESPONSE, type, null, me)));
			toColleagues(me, bean(SocketConstant.ACTION_CLIENT, type, null, me));
			if (type == SocketConstant.TYPE_ONLINE) {
				for (TdVisitorInfoForm v : state.getVisitors()) {
					if (isStatus(v.getCurStatus(), VISITOR_WAITING)) {
						push(me, visitorBean(v));
					}
				}
			}
			break;
		case SocketConstant.TYPE_CTV:
		case SocketConstant.TYPE_CTV_ROBOT:
		case SocketConstant.TYPE_OFFLINE_RECORD_CTV:
		case SocketConstant.TYPE_CTV_RESEND:
		case SocketConstant.TYPE_OFFLINE_RECORD_CTV_RESEND:
			toVisitor(ch, me, mb);
			break;
		case SocketConstant.TYPE_ACCEPT:
			accept(ch, me, mb);
			break;
		case SocketConstant.TYPE_END:
			end(me, mb);
			break;
		case SocketConstant.TYPE_CUSTOMER_WRITE:
		case SocketConstant.TYPE_CUSTOMER_STOP:
			Long recId = recId(mb.getReceiverIds());
			if (recId != null) {
				typing.put(recId, type == SocketConstant.TYPE_CUSTOMER_WRITE);
			}
			break;
		case SocketConstant.TYPE_CTC:
			toColleague(ch, me, mb);
			break;
		case SocketConstant.TYPE_EXIT:
			agents.remove(me, ch);
			ch.setAttachment(null);
			state.setStatus(me, StubState.STATUS_OFFLINE);
			toColleagues(me, bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_EXIT, null, me));
			ch.close();
			break;
		default:
			keep(mb);
		}
	}

	/** 1/6 and 1/59: the login code of loginNew.do must come back with the account's name */
	private void login(Channel ch, MessageBean mb) {
		CustomerInfo info = (CustomerInfo) mb.getMsgContent();
		Integer me = toInteger(mb.getSenderId());
		PcCustomerInfo account = state.getAccount(me);
		MessageBean reply = bean(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_LOGIN, null, null);
		if (account == null || info == null || !state.getCompId().equals(info.getCompId())
				|| !account.getBaseLoginName().equalsIgnoreCase(info.getLoginName())
				|| !state.checkSession(me, info.getLoginCode())) {
			reply.setMsgContent(new String[] { SocketConstant.ACTION_FAIL, "", LOGIN_REFUSED });
			reply.setReceiverIds(StubState.STATUS_OFFLINE);
			ch.write(toXml(reply));
			return;
		}
		Channel old = agents.put(me, ch);
		if (old != null && old != ch) {
			// logged in elsewhere
			old.setAttachment(null);
			old.write(toXml(bean(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_OUT, null, me)));
		}
		ch.setAttachment(me);
		int status = StubState.STATUS_OFFLINE;
		if (mb.getMsgType() == SocketConstant.TYPE_RECONN && toInteger(mb.getReceiverIds()) != null) {
			status = toInteger(mb.getReceiverIds());
		}
		state.setStatus(me, status);
		reply.setMsgContent(new String[] { SocketConstant.ACTION_SUCCESS, info.getLoginCode(), "" });
		reply.setReceiverIds(status);
		ch.write(toXml(reply));
		// what waited for the agent: the visitors nobody took yet (the dialogs it holds come with the client's
		// synchronisation, cs_syndl_check/cs_syndl_down; announced here they would be new arrivals, greeted again)
		for (TdVisitorInfoForm v : state.getVisitors()) {
			if (isStatus(v.getCurStatus(), VISITOR_WAITING)) {
				ch.write(toXml(visitorBean(v)));
			}
		}
	}

	/** a message of the agent to a visitor: kept as a record (recType 2) and acked with its local id */
	private void toVisitor(Channel ch, Integer me, MessageBean mb) {
		Long recId = recId(mb.getReceiverIds());
		TdVisitorInfoForm v = state.getVisitor(recId);
		if (v == null) {
			keep(mb);
			return;
		}
		Long localId = toLong(mb.getLanguageType());
		boolean known = false;
		for (TdDialogRecordForm r : state.getRecords(recId)) {
			known |= localId != null && localId.equals(r.getLocalId()) && me.equals(r.getCustomerId());
		}
		Date now = new Date();
		if (!known) {
			TdDialogRecordForm record = new TdDialogRecordForm();
			record.setRecId(recId);
			record.setVisitorId(v.getVisitorId());
			record.setCustomerId(me);
			record.setSender(mb.getSenderName());
			record.setRecContent(content(mb.getMsgContent()));
			record.setAddTime(now);
			record.setRecType(2);
			record.setMsgType(mb.getMsgType());
			record.setLocalId(localId);
			record.setSubType(mb.getSubType());
			state.addRecord(record);
			typing.remove(recId);
		}
		MessageBean ack = bean(SocketConstant.ACTION_RESPONSE, mb.getMsgType(), mb.getMsgContent(), me);
		ack.setSenderName(mb.getSenderName());
		ack.setReceiverIds(mb.getReceiverIds());
		ack.setLanguageType(mb.getLanguageType());
		ack.setSiteId(v.getSiteId());
		ack.setSendTime(now);
		ch.write(toXml(ack));
	}

	/** 1/21: a waiting visitor becomes the agent's dialog; one another agent holds is refused (1/73) */
	private void accept(Channel ch, Integer me, MessageBean mb) {
		Long recId = recId(mb.getReceiverIds());
		TdVisitorInfoForm v = state.getVisitor(recId);
		if (v == null) {
			keep(mb);
			return;
		}
		synchronized (state) {
			if (isStatus(v.getCurStatus(), VISITOR_DIALOG) && v.getCurCsId() != null && !me.equals(v.getCurCsId())
					|| isStatus(v.getCurStatus(), VISITOR_LEFT)) {
				MessageBean refused = bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CLIENT_ACTIONFAIL,
						new Object[] { v.getCurStatus(), v.getCurCsId() }, me);
				refused.setReceiverIds(recId);
				ch.write(toXml(refused));
				return;
			}
			if (v.getFirstCsId() == null) {
				v.setFirstCsId(me);
				v.setCsEnterTime(System.currentTimeMillis());
			}
			v.setPreCsId(v.getCurCsId());
			v.setCurCsId(me);
			v.setCurStatus(VISITOR_DIALOG);
			v.setCurStatusTime(new Date());
			state.save();
		}
		for (Integer to : agents.keySet()) {
			push(to, subBean(v));
		}
	}

	/** 1/24: the agent ends the dialog; the visitor goes to history */
	private void end(Integer me, MessageBean mb) {
		TdVisitorInfoForm v = state.getVisitor(recId(mb.getReceiverIds()));
		if (v == null) {
			keep(mb);
			return;
		}
		List<Integer> to = recipients(v);
		leave(v, "cs");
		for (Integer one : to) {
			push(one, leftBean(v));
		}
	}

	/** 1/11: text to colleagues, rcv {customerId: status}; each gets 1/11, the sender 4/11 */
	private void toColleague(Channel ch, Integer me, MessageBean mb) {
		if (!(mb.getReceiverIds() instanceof Map)) {
			keep(mb);
			return;
		}
		for (Object key : ((Map<?, ?>) mb.getReceiverIds()).keySet()) {
			Integer to = toInteger(key);
			if (to != null && !to.equals(me)) {
				MessageBean out = bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CTC, mb.getMsgContent(), me);
				out.setSenderName(mb.getSenderName());
				out.setReceiverIds(to);
				push(to, out);
			}
		}
		MessageBean echo = bean(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_CTC, mb.getMsgContent(), me);
		echo.setSenderName(mb.getSenderName());
		echo.setReceiverIds(mb.getReceiverIds());
		ch.write(toXml(echo));
	}

	/** a new visitor (2/9 with the whole form), to the agents that may take it */
	public void visitorArrived(TdVisitorInfoForm v) {
		for (Integer to : recipients(v)) {
			push(to, visitorBean(v));
		}
	}

	/** a visitor's text (2/12), to its agent, or to every agent while it waits */
	public void visitorSaid(TdVisitorInfoForm v, TdDialogRecordForm record) {
		for (Integer to : recipients(v)) {
			MessageBean mb = bean(SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_VTC, record.getRecContent(), v.getRecId());
			mb.setSenderName(v.getVisitorName());
			mb.setSiteId(v.getSiteId());
			mb.setReceiverIds(to);
			mb.setSendTime(record.getAddTime());
			mb.setMsgId(String.valueOf(record.getId()));
			push(to, mb);
		}
	}

	/** the visitor closed its window: its status (2/9) and the move to history (3/48) */
	public void visitorLeft(TdVisitorInfoForm v) {
		List<Integer> to = recipients(v);
		leave(v, "visitor");
		for (Integer one : to) {
			push(one, subBean(v));
			push(one, leftBean(v));
		}
	}

	void leave(TdVisitorInfoForm v, String endType) {
		synchronized (state) {
			v.setCurStatus(VISITOR_LEFT);
			v.setCurStatusTime(new Date());
			v.setLeaveTime(new Date());
			v.setEndType(endType);
			state.save();
		}
		typing.remove(v.getRecId());
	}

	List<Integer> recipients(TdVisitorInfoForm v) {
		List<Integer> to = new ArrayList<Integer>();
		if (v.getCurCsId() != null && isOnline(v.getCurCsId())) {
			to.add(v.getCurCsId());
			// the supervisors of that agent (StubContext) follow its dialogs
			to.addAll(StubContext.supervisors(state, v.getCurCsId(), agents.keySet()));
		} else {
			to.addAll(agents.keySet());
		}
		return to;
	}

	MessageBean visitorBean(TdVisitorInfoForm v) {
		MessageBean mb = bean(SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_WEBIN, v, v.getRecId());
		mb.setSiteId(v.getSiteId());
		return mb;
	}

	MessageBean subBean(TdVisitorInfoForm v) {
		TdVisitorInfoSubForm sub = new TdVisitorInfoSubForm();
		sub.setRecId(v.getRecId());
		sub.setCurStatus(v.getCurStatus());
		sub.setCurCsId(v.getCurCsId());
		sub.setCurStatusTime(v.getCurStatusTime());
		sub.setVisitorName(v.getVisitorName());
		sub.setGroupId(v.getGroupId());
		sub.setIsRobotReceive(Boolean.FALSE);
		sub.setFromRobot(Boolean.FALSE);
		sub.setSendTime(new Date());
		MessageBean mb = bean(SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_WEBIN, sub, v.getRecId());
		mb.setSiteId(v.getSiteId());
		return mb;
	}

	MessageBean leftBean(TdVisitorInfoForm v) {
		MessageBean mb = bean(SocketConstant.ACTION_SYSTEM, SocketConstant.TYPE_VISITOR_TRANSHIS,
				new Object[] { v.getRecId() }, null);
		mb.setSiteId(v.getSiteId());
		return mb;
	}

	MessageBean bean(int action, int type, Object content, Object senderId) {
		MessageBean mb = new MessageBean();
		mb.setActionType(action);
		mb.setMsgType(type);
		mb.setMsgContent(content);
		mb.setSenderId(senderId);
		mb.setCompId(state.getCompId());
		mb.setSendTime(new Date());
		mb.setMsgId(String.valueOf(state.nextId()));
		return mb;
	}

	void toColleagues(Integer me, MessageBean mb) {
		PcCustomerInfo account = state.getAccount(me);
		mb.setSenderName(account == null ? null : account.getBaseNickName());
		for (Integer to : agents.keySet()) {
			if (!to.equals(me)) {
				push(to, mb);
			}
		}
	}

	void push(Integer customerId, MessageBean mb) {
		Channel ch = agents.get(customerId);
		if (ch != null) {
			ch.write(toXml(mb)).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
		}
	}

	String toXml(MessageBean mb) {
		return xstream.toXML(mb);
	}

	void keep(MessageBean mb) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("senderId", String.valueOf(mb.getSenderId()));
		params.put("receiverIds", String.valueOf(mb.getReceiverIds()));
		params.put("msgContent", String.valueOf(mb.getMsgContent()));
		params.put("languageType", mb.getLanguageType());
		state.keep("socket " + mb.getActionType() + "/" + mb.getMsgType(), params);
	}

	/** the text of a message; a resend (69, 812) carries a map */
	private static String content(Object content) {
		if (content instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) content;
			for (String key : new String[] { "msgContent", "recContent", "content" }) {
				if (map.get(key) != null) {
					return String.valueOf(map.get(key));
				}
			}
		}
		return content == null ? "" : String.valueOf(content);
	}

	/** receiverIds as the client sends a visitor: String[]{recId}, "recId" or a number */
	static Long recId(Object rcv) {
		if (rcv instanceof String[]) {
			String[] ids = (String[]) rcv;
			return ids.length > 0 ? toLong(ids[0]) : null;
		}
		if (rcv instanceof Object[]) {
			Object[] ids = (Object[]) rcv;
			return ids.length > 0 ? toLong(ids[0]) : null;
		}
		return toLong(rcv);
	}

	static Long toLong(Object o) {
		try {
			return o == null ? null : Long.valueOf(String.valueOf(o).split(",")[0].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Integer toInteger(Object o) {
		Long l = toLong(o);
		return l == null ? null : Integer.valueOf(l.intValue());
	}

	static boolean isStatus(Integer a, int b) {
		return a != null && a.intValue() == b;
	}
}
