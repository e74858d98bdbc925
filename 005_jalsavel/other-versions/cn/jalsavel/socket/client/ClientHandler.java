/*
 * Receives decoded socket messages for a desktop customer-service client built on Netty 3 and SWT,
 * and routes each one to the controller singletons by action type and then message type. Incoming
 * payloads are converted to a MessageBean in messageReceived and dispatched in doEvent. The
 * channel-closed and exception callbacks start a wave-based reconnect loop in autoReconnectServer.
 * The reconnecting flag, the pending reconnect TimerTask and the status captured before
 * reconnecting are shared across these callbacks. The flag stops a second reconnect from starting
 * while one is running or after a forced logout.
 */
package cn.jalsavel.socket.client;

import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OnlineCsCustomeForm;

import java.nio.channels.ClosedChannelException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.ReadTimeoutException;

/**
 * Marked sharable, so one instance and its fields serve every channel; callbacks tell the live
 * connection from stale ones by comparing channel ids with the connector's current id.
 */
@ChannelHandler.Sharable
public class ClientHandler extends SimpleChannelUpstreamHandler{

	private SocketCtrl socketCtrl = SocketCtrl.getInstance();
	
	long sequenceNo=1;
	
	TimerTask changeTrayImage=null;
	
	private TimerTask reconnTask = null;

	/**
	 * True while a reconnect wave or the post-reconnect login check is running, or after a forced
	 * logout; while it is set, autoReconnectServer returns without reconnecting.
	 */
	private boolean reconnecting=false;
	
	/**
	 * Personal status captured at the start of the first reconnect wave and re-sent once the
	 * connection is restored.
	 */
	private Integer socketStatus=1;

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		// Exceptions are logged and not rethrown, so one bad message does not reach
		// exceptionCaught and trigger the reconnect logic.
		try {
			Object data = e.getMessage();
			if (data instanceof MessageBean) {
				PrintInfoUtil.info("收到的消息类别是：MessageBean");
				doEvent((MessageBean)data,e.getChannel());
			} else if (data instanceof String) {
				PrintInfoUtil.info("收到的消息类别是：XML");
				String eventInfo = (String) data;
				doEvent((MessageBean) MainClient.getXStream().fromXML(eventInfo),e.getChannel());
			} else if (data instanceof Long) {
				//停止更改托盘状态
				MainClient.setTrayStatus(-1);
			}
		} catch (Exception ex) {
			PrintInfoUtil.error("socket messageReceived 出现异常：", ex);
		}
	}


	/**
	 * Dispatches on actionType, then on msgType; combinations with no case are dropped silently,
	 * and a wrong content type raises a ClassCastException that the outer catch logs with the
	 * msgType.
	 */
	public void doEvent(MessageBean messageBean,Channel channel) {
		if(messageBean==null){return;}
		int actionType = messageBean.getActionType();
		int msgType = messageBean.getMsgType();
		try {
			switch(actionType){
			case 1://同事相关消息
				Integer senderId = (Integer) messageBean.getSenderId();
				switch(msgType){
					case 1:
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】上线！！" );
						socketCtrl.updateColleagueStatus(senderId, 1);
						break;
					case 2:
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】忙碌！！" );
						socketCtrl.updateColleagueStatus(senderId, 2);
						break;
					case 3:
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】离开！！");
						socketCtrl.updateColleagueStatus(senderId, 3);
						break;
					// Has no break, so it falls into case 29: both log lines run and status 4 is
					// applied twice.
					case 4://异常退出后继续按正常退出处理
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】异常退出系统了！！");
						socketCtrl.updateColleagueStatus(senderId, 4);
					case 29://正常退出系统
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】正常退出系统了");
						socketCtrl.updateColleagueStatus(senderId, 4);
						break;
					case 6:
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】登录成功！！");
						socketCtrl.updateColleagueStatus(senderId, 4);
						break;
					// These four types are all handled the same way, as messages colleagues sent
					// to visitors.
					case 10:
					case 68:
					case 70:
					case 72:
						PrintInfoUtil.info("监听到消息 = 同事给访客发消息 msgType:"+msgType);
						socketCtrl.handleColleagueVisitorMessage(messageBean);
						break;
					case 11://客服给我发送消息
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】给我发送消息 说"+messageBean.getMsgContent());
						socketCtrl.handleColleagueMessage(messageBean);
						break;
					case 20://向访客发送了一个评价推送
						PrintInfoUtil.info("监听到消息 = 客服【" +messageBean.getSenderId()+"】向访客【"+messageBean.getReceiverIds()+"】发送了一个推送评价");
						break;
					case 26://客服给我发闪屏
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】给我发送了一个闪屏");
						messageBean.setMsgContent(BizConfig.getInstance().getLanguageText("MSG_CONTENT_FLITTER"));
						MainCtrl.getInstance().flashWindow();
						socketCtrl.handleColleagueMessage(messageBean);
						break;
					case 36://客服失去网络链接
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】失去网络链接");
						socketCtrl.updateColleagueStatus(senderId, 4);
						break;
					case 38://机器人关闭
						PrintInfoUtil.info("监听到消息 = 访客【" +messageBean.getReceiverIds()+"】机器人关闭");
						break;
					case 55:
						PrintInfoUtil.info("监听到消息 = 收到转接消息："+messageBean.getMsgContent());
						break;
					case 56://修改个性签名
						PrintInfoUtil.info("监听到消息 = 客服【" +messageBean.getSenderId()+"】修改个性签名："+messageBean.getMsgContent());
						break;
					case 73:
						// The content is expected to be an array of at least two elements, the
						// actual status first and the serving agent second.
						Object[] returnStatus = (Object[])messageBean.getMsgContent();
						PrintInfoUtil.info("监听到消息 = 要操作访客【" +messageBean.getReceiverIds()+"】的socket类型【"+messageBean.getSiteId()+"】出错，实际状态："+returnStatus[0]+" 接待客服："+returnStatus[1]);
						break;
					case 74://客服异常退出系统
						PrintInfoUtil.info("监听到消息 = 客服【" +senderId+"】异常退出了");
						socketCtrl.handleColleagueForceExit(senderId);
						break;
				}
				break;
			case 2://访客请求
				switch(msgType){
					case 9:
						socketCtrl.handleVisitorRequest(messageBean);
						break;
					case 12://收到访客发给客服的消息
						PrintInfoUtil.info("监听到消息 = 收到访客发给客服的消息");
						socketCtrl.handleVisitorMessage(messageBean);
						break;
					case 28://预知消息
						PrintInfoUtil.info("监听到消息 = 访客【" +messageBean.getReceiverIds()+"】预知消息："+messageBean.getMsgContent());
						socketCtrl.handleVisitorPreviewMessage(messageBean);
						break;
					case 35:
						Boolean isRealOnline = (Boolean)messageBean.getMsgContent();
						PrintInfoUtil.info("监听到消息 = 访客【" +messageBean.getReceiverIds()+"】机器人状态为="+isRealOnline);
						socketCtrl.handleVisitorRobotStatus(messageBean);
						break;
					case 76://输入状态
						PrintInfoUtil.info("监听到消息 = 访客【" +messageBean.getReceiverIds()+"】输入状态为="+messageBean.getMsgContent());    
						socketCtrl.handleVisitorWritingStatus(messageBean);
						break;
				}
				break;
			case 3://订阅消息
					switch(msgType){
						case 13://访客轨迹
							PrintInfoUtil.info("监听到消息 = 收到访客轨迹");
							socketCtrl.handleVisitorTrace(messageBean);
							break;
						// Rewrites msgType from keywords found in the content so
						// handleSystemTypeMessage can treat it like the matching direct type. The
						// first match wins, and if no keyword matches msgType stays 23.
						case 23://系统类型的消息，按内容转换消息类型
							String systemMsg = (String)messageBean.getMsgContent();
							PrintInfoUtil.info("监听到消息 = 收到系统类型的消息"+systemMsg+"  senderId:"+messageBean.getSenderId());
							if(systemMsg.indexOf("msg_content_callon")!=-1){
								messageBean.setMsgType(14);
							}else if(systemMsg.indexOf("msg_content_direct")!=-1){
								messageBean.setMsgType(15);
							}else if(systemMsg.indexOf("msg_content_disinvite")!=-1){
								messageBean.setMsgType(17);
							}else if(systemMsg.indexOf("msg_content_refuse")!=-1){
								messageBean.setMsgType(22);
							}else if(systemMsg.indexOf("msg_content_transfer_refuse")!=-1){
								messageBean.setMsgType(41);
							}else if(systemMsg.indexOf("msg_content_invite_timeout")!=-1){
								messageBean.setMsgType(57);
							}
							socketCtrl.handleSystemTypeMessage(messageBean);
							break;
						case 30://机器人消息
							PrintInfoUtil.info("监听到消息 = 得到机器人消息："+messageBean.getMsgContent());
							socketCtrl.handleRobotMessage(messageBean);
							break;
						case 45://访客名称被修改
							PrintInfoUtil.info("监听到消息 = 收到访客名称被修改");
							socketCtrl.handleVisitorNameChanged(messageBean);
							break;
						case 46://屏蔽访客
							Long rcv = (Long)messageBean.getMsgContent();
							PrintInfoUtil.info("监听到消息 = 访客-"+rcv+" 被屏蔽了");
							socketCtrl.handleVisitorBlocked(rcv);
							break;
						case 47://屏蔽ip地址
							String forbiddenIP= (String)messageBean.getMsgContent();
							PrintInfoUtil.info("监听到消息 = ip地址："+forbiddenIP+"被屏蔽");
							socketCtrl.handleIpBlocked(forbiddenIP);
							break;
						case 48://转历史
						case 66://强制转历史
							PrintInfoUtil.info("监听到消息 = 收到访客转历史、强制离开 msgType:"+msgType);
							Date onlineTime = messageBean.getSendTime();
							// Each code goes through String.valueOf before parseLong, so Integer,
							// Long and numeric String elements are all accepted. Duplicates
							// collapse in the set, and a non-numeric code aborts the whole message
							// through the outer catch.
							Object[] visitorCodes = (Object[])messageBean.getMsgContent();
							Set<Long> visitorCodeSet = new HashSet<Long>();
							for(Object code:visitorCodes){
								visitorCodeSet.add(Long.parseLong(String.valueOf(code)));
							}
							// Type 48 archives the visitors with the send time and then removes
							// them; type 66 only removes them.
							if(msgType==48){
								PrintInfoUtil.info("监听到消息=站点："+messageBean.getSiteId()+"转历史的访客" +visitorCodeSet );
								socketCtrl.transferVisitorsToHistory(onlineTime, visitorCodeSet);
								socketCtrl.removeVisitors(visitorCodeSet);
							}else{
								PrintInfoUtil.info("监听到消息=站点："+messageBean.getSiteId()+"强制转历史的访客" +visitorCodeSet );
								socketCtrl.removeVisitors(visitorCodeSet);
							}
							break;
						case 54://新的留言通知
							PrintInfoUtil.info("监听到消息 = 收到新的留言通知");
							socketCtrl.handleNewLeaveMessageNotice(messageBean);
							break;
						case 60://用户名称被修改通知
							PrintInfoUtil.info("监听到消息 = 收到用户名被修改，强迫下线通知");
							// The order matters: the heartbeat stops and the reconnecting flag is
							// set before the channel closes, so the channelClosed callback that
							// follows finds the flag set and does not reconnect. Any pending
							// post-reconnect task is cancelled so it cannot restart the heartbeat.
							MainClient.getConnector().stopHeartbeat();
							setFlag(true);
							cancelReconnTask();
							channel.close().awaitUninterruptibly();
							socketCtrl.handleUserNameChanged();
							break;
					}
				break;
			case 4://个人消息回执
				switch(msgType){
					case 1:
					case 2:
					case 3://个人状态修改成功通知
						PrintInfoUtil.info("监听到消息 = 个人状态修改成功 status:"+msgType);
						socketCtrl.handleStatusChanged(msgType);
						break;
					case 5:
						// The message is held in a final local so the Runnable can capture it.
						// asyncExec runs the notice on the SWT UI thread, because Netty callbacks
						// run on I/O threads.
						final String msg = (String) messageBean.getMsgContent();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MainCtrl.getInstance().getMainWindow().showNotice(msg);
							}
						});
						break;
					case 6://个人登录验证
						// Cancelled first so the fallback timer from detectReconnectSuccess does
						// not also fire once a real login answer has arrived.
						cancelReconnTask();
						// The result array holds "success" or a failure marker at index 0, the
						// login code at index 1 and, on failure, an error code at index 2. A null
						// result counts as a failure with a null code.
						String[] result = (String[])messageBean.getMsgContent();
						Integer status = (Integer)messageBean.getReceiverIds();
						if(result==null||!"success".equals(result[0])){
							String code=result==null?null:result[2];
							PrintInfoUtil.info("监听到消息 = 个人登录验证失败 code:"+code);
							socketCtrl.handleLoginFailure(code,status);
						}else{
							// A successful login ends any reconnect cycle and resumes heartbeats
							// on the new connection.
							this.reconnecting=false;
							MainClient.getConnector().startHeartbeat();
							PrintInfoUtil.info("监听到消息 = 个人登录验证成功 loginTime:"+messageBean.getSendTime()+" loginCode:"+result[1]+"  status:"+status);
							socketCtrl.handleLoginSuccess(messageBean.getSendTime(),result[1],status);
						}
						break;
					case 8://个人账号已在另一地方登陆 您被迫下线！
						PrintInfoUtil.info("监听到消息 = 个人账号已在另一地方登陆 您被迫下线！");
						// Only the live channel runs the logout sequence, and it is skipped when
						// the online status is already 8. A stale channel getting this message is
						// only closed.
						if(NumberUtils.isEqual(channel.getId(), MainClient.getConnector().getChannelId())){
							if(socketCtrl.getOnlineStatus()!=8){
								MainClient.getConnector().stopHeartbeat();
								setFlag(true);
								cancelReconnTask();
								channel.close().awaitUninterruptibly();
								socketCtrl.handleLoginElsewhere();
							}
						}else{
							channel.close().awaitUninterruptibly();
						}
						break;
					case 10:
					case 38:
					case 68:
					case 69://个人给访客发送了消息
						PrintInfoUtil.info("监听到消息 = 个人给访客成功发送了消息");
						socketCtrl.handleSentVisitorMessage(messageBean);
						break;
					case 11://个人给同事成功发送了消息
						PrintInfoUtil.info("监听到消息 = 个人给同事成功发送了消息");
						socketCtrl.handleSentColleagueMessage(messageBean);
						break;
					case 26://个人给同事成功发送了一个闪屏
						PrintInfoUtil.info("监听到消息 = 个人给同事成功发送了一个闪屏");
						messageBean.setMsgContent(BizConfig.getInstance().getLanguageText("MSG_CONTENT_FLITTER"));
						socketCtrl.handleSentColleagueMessage(messageBean);
						break;
					case 31:
						PrintInfoUtil.info("监听到消息 = 个人机器人是开启的");  
						break;
					case 32:
						PrintInfoUtil.info("监听到消息 = 个人机器人是关闭的");
						socketCtrl.handleRobotClosed(messageBean);
						break;
					case 72://文件、截图
						PrintInfoUtil.info("监听到消息 = 收到我发出去的消息 - 文件、截图");
						socketCtrl.handleSentFileMessage(messageBean);
						break;
				}
				break;
			case 5:
				switch (msgType) {
					case 100:
						PrintInfoUtil.info("ACTION_RESPONSE 收到Acme通知");
						socketCtrl.handleServiceNotice(messageBean);
						break;
				}
				break;
			}
		} catch (Exception ex) {
			PrintInfoUtil.error("socket处理事件,[msgType]:"+msgType, ex);
		}
	}

	/**
	 * Every error first notifies the controller with connection event 61. Errors on the live
	 * channel are acted on only while the connector's server status is not 1; errors on stale
	 * channels just close them.
	 */
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		socketCtrl.handleConnectionEvent(61);
		if(NumberUtils.isEqual(e.getChannel().getId(), MainClient.getConnector().getChannelId())){
			if(MainClient.getConnector().getServerStatus()!=1){
				// A read timeout is only logged, and only when the form enables that reporting;
				// unlike a closed channel, it does not reconnect here.
				if(e.getCause() instanceof ReadTimeoutException && MainClient.getCustomeForm().getHbIsSendErrorToHttp()){
					PrintInfoUtil.error ("SOCKET ReadTimeout异常 心跳状态:"+MainClient.getConnector().getHeartbeatStatus ()+"", new ServerException(9409,e.getCause()));
				}else if(e.getCause() instanceof ClosedChannelException){
					PrintInfoUtil.error("SOCKET ClosedChannel异常 心跳状态:"+MainClient.getConnector().getHeartbeatStatus ()+"", new ServerException(9409,e.getCause()));
					MainClient.getConnector().stopHeartbeat();
					autoReconnectServer(1);
				}else{
					PrintInfoUtil.error ("SOCKET 其他异常", new ServerException(9409,e.getCause()));
				}
			}
		}else{
			PrintInfoUtil.info("废弃的channel触发exceptionCaught！"+e.getCause());
			e.getChannel ().close().awaitUninterruptibly();
		}
		
	}
	
	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		socketCtrl.handleConnectionEvent(61);
		if(NumberUtils.isEqual(e.getChannel().getId(), MainClient.getConnector().getChannelId())){
			MainClient.getConnector().stopHeartbeat();
			// Starts at 1 so that if reading the config throws, the closed channel is still
			// treated as a dropped connection and a reconnect starts. A timeout of 0 is the one
			// case taken as a deliberate client exit.
			int connectTimeOut = 1;
			try{
				connectTimeOut = e.getChannel().getConfig().getConnectTimeoutMillis();
			}catch(Exception t){}
			if(connectTimeOut !=0){
				autoReconnectServer(1);
			}else{
				PrintInfoUtil.info("客服端退出了");
			}
		}else{
			PrintInfoUtil.info("废弃的channel触发channelClosed！");
		}
	}
	
	public void setFlag(boolean status) {
		this.reconnecting = status;
	}

	public boolean isFlag() {
		return this.reconnecting;
	}
	
	public void cancelReconnTask() {
		if (this.reconnTask != null) {
			this.reconnTask.cancel();
			this.reconnTask = null;
		}
	}
	
	public void cancelTrapImageTask(){
		if(changeTrayImage!=null){
			changeTrayImage.cancel();
			changeTrayImage=null;
		}
	}

	/**
	 * index is the 1-based wave number and is returned as the wave where the loop stopped. Nothing
	 * happens when the connector's server status is 1.
	 */
	int autoReconnectServer(int index){
		try {
			OnlineCsCustomeForm ssForm = MainClient.getCustomeForm();
			// Only the first wave records the status, so later waves, which set status 4 through
			// handleStatusChanged, do not overwrite the value to restore.
			if(index==1){
				socketStatus=socketCtrl.getCurrentStatus();
			}
			if(MainClient.getConnector().getServerStatus()!=1){
				// The check and set happen together under the class lock, so concurrent close and
				// exception callbacks start only one reconnect.
				synchronized (ClientHandler.class) {
					if(this.reconnecting) return index;
					this.reconnecting=true;
				}
				int reAutoConnectTimes = ssForm.getReAutoConnectTimes();  //波次中每波重连次数
				int reConnectePerSecond = ssForm.getReConnectePerSecond();  //第一波重连间隔
				int reIncreSecondPerWave = ssForm.getReIncreSecondPerWave();    //波次间隔
				// The interval grows linearly with each wave. With 5 seconds per attempt and 10
				// added per wave, wave 1 waits 5 s, wave 2 waits 15 s and wave 3 waits 25 s
				// between its attempts.
				int sumSecond=reConnectePerSecond+(index-1)*reIncreSecondPerWave;
				PrintInfoUtil.info("第【"+index+"】波重连【开始】 - 共【"+reAutoConnectTimes+"】次 - 每次【"+sumSecond+"】秒 ");
				boolean success=MainClient.getConnector().reconnect((Integer) reAutoConnectTimes,(Integer) sumSecond);
				if(success){
					PrintInfoUtil.info("第【"+index+"】波重连【成功】");
					MainClient.setTrayStatus(-1);//停止更改托盘状态任务
					// On success the tray animation stops and the saved status is re-sent. The
					// flag stays set until a login reply or the timer from detectReconnectSuccess
					// clears it.
					socketCtrl.sendStatusChange(socketStatus);  //发送修改个人状态消息
					detectReconnectSuccess();
				}else{
					PrintInfoUtil.info("第【"+index+"】波重连【失败】 - 共【"+reAutoConnectTimes+"】次 - 每次【"+sumSecond+"】秒 ");
					// The flag is cleared before the recursive call, or the next wave would hit
					// the guard and return at once.
					reconnecting = false;
					socketCtrl.handleStatusChanged(4);
					return autoReconnectServer(index+1);
				}
			}
		}catch (Exception e) {
			// Any exception in a wave clears the flag and sets the server status to 0, so a later
			// close or error event can start a fresh reconnect.
			reconnecting = false;
			MainClient.getConnector().setServerStatus(0);
		}
		return index;
	}
	
	/**
	 * Schedules a one-shot fallback that fires after the form's reconnect timeout in milliseconds.
	 * If no login answer cancels it before then, it clears the reconnecting flag and restarts the
	 * heartbeat anyway. A task already pending is reused, not replaced.
	 */
	private void detectReconnectSuccess(){//检测个人登录是否成功，成功则关闭当前任务
		Timer timer = KSUtil.getTimer();
		PrintInfoUtil.info("----detectReconnIfSucc 进来了"+reconnTask);
		if(reconnTask == null){
			PrintInfoUtil.info("----detectReconnIfSucc 创建了一个实例");
			reconnTask = new TimerTask(){
				@Override
				public void run() {
					reconnecting = false;
					MainClient.getConnector().startHeartbeat();
					// Clearing reconnTask inside run lets the next reconnect schedule a fresh
					// task, since a cancelled or run TimerTask cannot be scheduled again.
					cancel();
					reconnTask = null;
				}

				public boolean cancel() {
					return super.cancel();
				}
			};
			timer.schedule(reconnTask, MainClient.getCustomeForm().getReReconnTimeOut().intValue());
		}
	}

}
