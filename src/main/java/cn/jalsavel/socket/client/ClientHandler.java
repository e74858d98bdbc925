/*
 * Receives server messages on a Netty client channel, turns each one into a MessageBean (either as
 * sent or by XStream-decoding an XML string) and routes it by action type, then by message type,
 * to the controller that owns that feature. After dispatch, syncTimeDiff records the server clock
 * offset for a few message types and queues the bean for asynchronous issue logging.
 * exceptionCaught and channelClosed compare the event's channel id with MainClient's current id,
 * and in this class they only start autoReconnect for the current channel. Reconnecting runs as an
 * Eclipse Job guarded by the static reconnecting flag. Once a reconnect succeeds, a timer task
 * clears that flag and restarts the heartbeat.
 */
package cn.jalsavel.socket.client;

import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.KSVisistorCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl;
import cn.jalsavel.cs.micro.KSMicroInsertTransfer;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.RegistUtil;
import cn.jalsavel.dao.localImpl.LocalDBGoodsTrackImpl;
import cn.jalsavel.dirsir.DirsirShortcutCtrl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.ec.EcSysMessageForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsCustomeForm;

import java.nio.channels.ClosedChannelException;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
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
 * Sharable lets one instance sit in more than one pipeline, so every field below is shared by any
 * channel that holds this handler. That includes the cached controllers, maxHandleTime,
 * lastSyncTime and the timer tasks, and it includes a stale channel that is still open after a
 * reconnect.
 */
@ChannelHandler.Sharable
public class ClientHandler extends SimpleChannelUpstreamHandler {
	
	/**
	 * Singleton taken when the handler is built; most dispatch branches and both connection-event
	 * handlers delegate to it.
	 */
	private SocketCtrl socketCtrl=SocketCtrl.getInstance();
	/**
	 * The WeChat and SDK controllers start as null. Each branch that uses one loads its singleton
	 * first if it is still null, and later branches reuse the cached reference.
	 */
	private KSMicroCtrl microCtrl=null;
	private KSSDKCtrl sdkCtrl=null;
	
	/**
	 * Longest dispatch time seen so far, in milliseconds. It only ever grows, so timing is printed
	 * only when a message sets a new record. Handling times 3, 1 and 7 ms print at 3 and at 7, but
	 * not at 1.
	 */
	private long maxHandleTime=0l;
	/**
	 * Two worker threads used by logMessageAsync, so issue logging runs off the Netty I/O thread.
	 * With two workers, log entries for consecutive messages may be written in either order.
	 */
	public ExecutorService executor=Executors.newFixedThreadPool(2);
	/**
	 * Newest server send time already applied to the clock offset. Beans with an older or equal
	 * send time leave the offset unchanged.
	 */
	private Date lastSyncTime;
	long counter=1L;
	TimerTask reconnectTask=null;
	
	/**
	 * Accepts either a ready MessageBean or an XML string. Both paths call dispatchMessage, then
	 * syncTimeDiff on the same bean. Any other message object is skipped, but the heartbeat miss
	 * counter is still reset to -1 after every message that does not throw out of the outer try.
	 */
	@Override
    public void messageReceived(final ChannelHandlerContext ctx, MessageEvent e) {       
        try {
          Object msgObj = e.getMessage();
          if(msgObj instanceof MessageBean){
        	  PrintInfoUtil.printStatus("收到的消息类别是：MessageBean");
        	  final MessageBean msgBean=(MessageBean) msgObj;
        	  // Start time in milliseconds. After dispatch returns, the difference is the handling
        	  // time compared against maxHandleTime.
        	  long diff=System.currentTimeMillis();
              dispatchMessage(msgBean,e.getChannel());
              // Timing is measured every time, but it is compared and printed only when the
              // console flag is on.
              if(KS.isconoleShow){
              	//测试用,打印消息处理时间
              	long tem=System.currentTimeMillis()-diff;
              	if(tem>maxHandleTime){
              		maxHandleTime=tem;
      		    	int type=msgBean.getActionType();
      		    	int msgType=msgBean.getMsgType();
			    	StringBuffer bf=new StringBuffer();
			    	bf.append("收到的消息类别是 XML ==> ").append(" actionType: ").append(type);
			    	bf.append(" msgType: ").append(msgType).append(" senderId: ").append(msgBean.getSenderId()).append("  处理时间 ").append(tem);
			    	bf.toString();
			    	PrintInfoUtil.testPrint(bf);
              	}
              }
              
              //计算时间差
              syncTimeDiff(msgBean);
          }else if(msgObj instanceof String){
        	  PrintInfoUtil.printStatus("收到的消息类别是：XML :  "+msgObj);
        	  String msgXML = (String) msgObj;
        	  try{
        		  long diff=System.currentTimeMillis();

        		  // Removes every "&#", word characters, ";" sequence before decoding; for example
        		  // "a&#128512;b" becomes "ab". The indexOf test skips the regex when no such
        		  // sequence can be present.
        		  if(msgXML!=null && msgXML.indexOf("&#")!=-1){
        			  msgXML = msgXML.replaceAll("&#\\w+;", "");
        		  }
	        	  // If the XML cannot be decoded, or its root is not a MessageBean, the exception
	        	  // lands in the inner catch below. The message is logged and dropped, and the
	        	  // heartbeat reset after this block still runs.
	        	  MessageBean msgBean=(MessageBean) MainClient.getXStream().fromXML(msgXML);
	        	  dispatchMessage(msgBean,e.getChannel());
	        	  if(KS.isconoleShow){
	        	  	//测试用,打印消息处理时间
	        	  	long tem=System.currentTimeMillis()-diff;
	        	  	if(tem>maxHandleTime){
	        	  		maxHandleTime=tem;
	        			int type=msgBean.getActionType();
	        			int msgType=msgBean.getMsgType();
				    	StringBuffer bf=new StringBuffer();
				    	bf.append("收到的消息类别是 XML ==> ").append(" actionType: ").append(type);
				    	bf.append(" msgType: ").append(msgType).append(" senderId: ").append(msgBean.getSenderId()).append("  处理时间 ").append(tem);
				    	PrintInfoUtil.testPrint(bf);
	        	  	}
	        	  }
	        	  
                  //计算时间差
	        	  syncTimeDiff(msgBean);
        	  }catch(Exception ex){
        		  // Failures here are logged only; no error is passed on to the pipeline.
        		  PrintInfoUtil.print("收到xml 消息转化错误", ex);
        	  }
          }
          
          //每次收到消息的时候，都清空pong的超时时长
          MainClient.setHeartbeatMissCount(-1);
        } catch (Exception e1) {
        	// Catches anything thrown outside the XML try, including the MessageBean path. In that
        	// case the heartbeat reset is skipped.
        	PrintInfoUtil.print("socket messageReceived 出现异常：", e1);
        }
    }
	
	/**修改本地与服务器的时间差*/
	private void syncTimeDiff(MessageBean msgBean){
      // Runs after dispatchMessage, so it sees the bean as dispatch left it. Branches that rewrite
      // the message type (804 to 8, or 23 to 14/15/17/22/41/57) change whether the type check
      // below matches and which logging path is taken.
      try{
          Date sendTime = msgBean.getSendTime();
          Integer msgTypes = msgBean.getMsgType();
          // Only beans that carry a send time and have message type 12, 418 or 714 adjust the
          // clock offset. Every other bean goes straight to logging.
          if(sendTime!=null && (NumberUtils.isEqualsInt(msgTypes,12) || NumberUtils.isEqualsInt(msgTypes,418)
        		  || NumberUtils.isEqualsInt(msgTypes,714))
                  ){
        	  // Stops an older bean that arrives late from moving the stored server time
        	  // backwards.
        	  if(lastSyncTime==null || lastSyncTime.before(sendTime)){
	              //更新服务器的最新时间
	              socketCtrl.setLastRefreshTime(sendTime);
	              lastSyncTime = sendTime;
	              long localTimestamp = System.currentTimeMillis();
	              // Whole seconds that the server is ahead of the local clock, truncated toward
	              // zero by long division. Server 10:00:05.500 against local 10:00:00.000 gives
	              // 5500 ms, stored as 5. A server 5.5 s behind gives -5.
	              Long diffSeconds =(sendTime.getTime() - localTimestamp)/1000;
	              //计算时差
	              MySetupDao.newInstance().setDifferSeconds(diffSeconds);
        	  }
          }
          // Every bean that reaches this point is queued for logging, whether or not it changed
          // the offset.
          logMessageAsync(msgBean);
	  }catch(Exception e){
		  PrintInfoUtil.print("修改本地与服务器的时间差",e);
	  }
	}
	
	/**
	 * 记录消息日志
	 * @param msgBean
	 */
	private void logMessageAsync(final MessageBean msgBean){
		// Hands the bean to the executor and returns at once. The runnable reads the bean later,
		// so a change a caller makes to the bean afterwards may show up in the log.
		executor.execute(  new Runnable() {
	    	  public void run() {
	    		  try{
	    			  Integer msgType = msgBean.getMsgType();
	    			  // For these seven message types, the bean is logged first and then its
	    			  // content on its own. For all other types, only the bean is logged.
	    			  if(NumberUtils.isEqualsInt(9, msgType) ||
	    					  NumberUtils.isEqualsInt(420, msgType) ||
	    					  NumberUtils.isEqualsInt(421, msgType) ||
	    					  NumberUtils.isEqualsInt(437, msgType) ||
	    					  NumberUtils.isEqualsInt(721, msgType) ||
	    					  NumberUtils.isEqualsInt(452, msgType) ||
	    					  NumberUtils.isEqualsInt(720, msgType)
	    					  ){
	    				  
	    				  KSIssueLogUtil.getInstance().readMsgBeans(msgBean);
	    				  
	    				  Object obj=msgBean.getMsgContent();
	    				  KSIssueLogUtil.getInstance().readMsgBeans(obj);
	    			  }else{
	    				  KSIssueLogUtil.getInstance().readMsgBeans(msgBean);
	    			  }
	    		  }catch(Exception e){
	    			  PrintInfoUtil.print("记录消息日志", e);
	    		  }
	    	  }
	      });
	}

	/**
	 * Two-level switch: the outer level picks by action type, the inner by message type. A null
	 * bean returns at once, and unknown combinations do nothing. Any exception thrown by a handler
	 * is caught at the bottom and logged with the message type and content, so one bad message
	 * never reaches Netty.
	 */
	public void dispatchMessage(MessageBean msgBean,Channel channel) {
		if(msgBean==null){
			return ;
		}
		int type=msgBean.getActionType();
		int msgType=msgBean.getMsgType();
	    //根据消息的类型分发处理
		try {
			// Filled only in action type 1, from the sender id; the other action types read the
			// sender directly from the bean.
			Integer senderId = null;
			switch (type) {
			case 1:{
				// Loading the SDK controller at the top of action type 1 is what lets the
				// 713/731/732 branch below call sdkCtrl without its own null check.
				if(sdkCtrl==null){
					sdkCtrl=KSSDKCtrl.getInstance();
				}
				//收到客服端广播消息
				senderId=NumberUtils.object2Integer(msgBean.getSenderId());
				switch (msgType) {
				// Sub-types 1, 2 and 3 pass their own number as the colleague status. Sub-types 4,
				// 29, 6 and 36 all store status 4 through the same updateColleagueStatus call.
				case 1:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】上线！！");
					socketCtrl.updateColleagueStatus(senderId, 1);
					break;
				}
				case 2:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】忙碌！！");
					socketCtrl.updateColleagueStatus(senderId, 2);
					break;
				}
				case 3:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】离开！！");
					socketCtrl.updateColleagueStatus(senderId, 3);
					break;
				}
				case 4:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】异常退出系统了！！");
					// No break follows, so sub-type 4 also runs the sub-type 29 block. It prints
					// both messages and writes status 4 twice.
					socketCtrl.updateColleagueStatus(senderId, 4);
				}
				//异常退出后同样按正常退出处理
				case 29:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】正常退出系统了");
					socketCtrl.updateColleagueStatus(senderId, 4);
					break;
				}
				case 6:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】登录成功！！");
					socketCtrl.updateColleagueStatus(senderId, 4);
					break;
				}
				case 10:
				case 68:
				case 70:
				case 72:{
					PrintInfoUtil.printStatus("监听到消息 = 同事给访客发消息 msgType:"+msgType);
					socketCtrl.receiveColleagueMessage( msgBean);
					break;
				}
				case 11:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】给我发送消息 说"+msgBean.getMsgContent());
					socketCtrl.receiveColleagueMessageToMy( msgBean);
					break;
				}
				case 20:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+msgBean.getSenderId()+"】向访客【"+msgBean.getReceiverIds()+"】发送了一个推送评价");
					break;
				}
				case 26:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】给我发送了一个闪屏");
					// The flash is shown only when the sender passes isColleagueMonitor. The
					// content is replaced with the fixed flash text before it goes to the window
					// shake and the colleague chat.
					if(socketCtrl.isColleagueMonitor(NumberUtils.object2Integer(msgBean.getSenderId()))){
						msgBean.setMsgContent(Messages.message_content_flitter);
						MainCtrl.getInstance().shakeWindow();
						socketCtrl.receiveColleagueMessageToMy( msgBean);
					}
					break;
				}
				case 36:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】失去网络链接");
					socketCtrl.updateColleagueStatus(senderId, 4);
					break;
				}
				case 38:{
					PrintInfoUtil.printStatus("监听到消息 = 收到机器人消息:"+msgType);
					// A null channel type or channel type 1 only logs. Channel type 3 goes to the
					// SDK controller; every other value goes to the WeChat controller.
					if(msgBean.getChannelType()!=null && msgBean.getChannelType()!=1){
						//需要切换到普通会话,咨询宝切换到sdk接口
						if(NumberUtils.isEqualsInt(msgBean.getChannelType(),3)){
							if(sdkCtrl==null){
								sdkCtrl=KSSDKCtrl.getInstance();
							}
							sdkCtrl.postReceivedMessage(msgBean);
						}else{
							if(microCtrl==null){
								microCtrl=KSMicroCtrl.getInstance();
							}
							microCtrl.handleOutgoingMessage(msgBean);
						}
					}
					PrintInfoUtil.printStatus("监听到消息 = 访客【"+msgBean.getReceiverIds()+"】机器人关闭");
					break;
				}
				case 55:{
					PrintInfoUtil.printStatus("监听到消息 = 收到转接消息："+msgBean.getMsgContent());
					break;
				}
				case 56:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+msgBean.getSenderId()+"】修改个性签名："+msgBean.getMsgContent());
					break;
				}
				case 73:{
					// The content must be an Object array with at least two entries: the actual
					// state and the receiving agent. Any other shape throws and is logged by the
					// outer catch, and then the invite handler does not run.
					PrintInfoUtil.printStatus("监听到消息 = 要操作访客【"+msgBean.getReceiverIds()+"】的socket类型【"+msgBean.getSiteId()+"】出错，实际状态："+((Object[])msgBean.getMsgContent())[0]+" 接待客服："+((Object[])msgBean.getMsgContent())[1]);
					socketCtrl.handleInviteMessage(msgBean.getReceiverIds(),(Object[])msgBean.getMsgContent());
					break;
				}
				case 74:{
					PrintInfoUtil.printStatus("监听到消息 = 客服【"+senderId+"】异常退出了");
					socketCtrl.setColleagueStatus(senderId, 4);
					break;
				}
				case 419:{
					PrintInfoUtil.printStatus("监听到消息 = 同事给微信客服成功发送了消息");
					if(microCtrl==null){
						microCtrl=KSMicroCtrl.getInstance();
					}
					microCtrl.handleOutgoingMessage(msgBean);
					break;
				}
				case 713:
				case 731:
				case 732:{
					PrintInfoUtil.print("监听到sdk消息 = 收到sdk同事发给访客消息 : "+msgBean + "  : "+msgBean.getMsgContent());
					sdkCtrl.postReceivedMessage(msgBean);
					break;
				}
				case 802:{
					PrintInfoUtil.print("监听到客服给访客发的公司问候语: "+msgBean + "  : "+msgBean.getMsgContent());
					socketCtrl.receiveColleagueMessage( msgBean);
					break;
				}
				case 803:{
					PrintInfoUtil.print("监听到客服给访客消息撤回: "+msgBean + "  : "+msgBean.getMsgContent());
					MainCtrl.getInstance().getMessageCtrl().revokeRecMessage(msgBean);
					break;
				}
				case 811:{
					PrintInfoUtil.print("监听到访客发给客服的离线消息 = 收到同事发给访客离线消息 : "+msgBean + "  : "+msgBean.getMsgContent());
					// Offline colleague messages reuse the general colleague-message handler, with
					// false and type 9 as its mode arguments.
					socketCtrl.handleColleagueMessage(msgBean, false, 9);
					break;
				}
				default:
					break;
				}
				break;
			}
			case 2: {
				switch (msgType) {
				//获得离线消息
				case 9:{
					socketCtrl.receiveVisitorInfo(msgBean);
					break;
				}
				case 12:{
					PrintInfoUtil.printStatus("监听到消息 = 收到访客发给客服的消息 ");
					socketCtrl.receiveVisitorMessage( msgBean);
					break;
				}
				case 28:{
					PrintInfoUtil.printStatus("监听到消息 = 访客【"+msgBean.getReceiverIds()+"】预知消息："+msgBean.getMsgContent());
					socketCtrl.handleVisitorWritingWords(msgBean);
					break;
				}
				case 35:
				case 351:{
					// Both sub-types cast the content to Boolean only for the log line. The
					// original message type is passed on so the recorder can tell 35 and 351
					// apart.
					Boolean isOpen = (Boolean) msgBean.getMsgContent();
					PrintInfoUtil.printStatus("监听到消息 = 访客【"+msgBean.getReceiverIds()+"】机器人状态为="+isOpen);
					socketCtrl.recordRobotStatusType(msgBean,"机器状态 35",msgType);
					break;
				}
				case 76:{
					PrintInfoUtil.printStatus("监听到消息 = 访客【"+msgBean.getReceiverIds()+"】输入状态为="+msgBean.getMsgContent());
					socketCtrl.handleVisitorWritingStatus(msgBean);
					break;
				}
				case 500:{
					Object obj=msgBean.getMsgContent();
					PrintInfoUtil.printStatus("监听到消息 = 电商版  访客【"+msgBean.getSenderId()+"】新到商品足迹="+obj);
					// Content that is not an EcGoodsTrackForm is dropped without a log entry
					// beyond the status line. The same check guards 501.
					if(obj instanceof EcGoodsTrackForm){
						EcGoodsTrackForm track = (EcGoodsTrackForm) obj;
						DirsirShortcutCtrl.getInstance().saveGoodsTrack(track);
					}
					break;
				}
				case 501:{
					Object obj=msgBean.getMsgContent();
					PrintInfoUtil.printStatus("监听到消息 = 电商版 访客【"+msgBean.getSenderId()+"】正在咨询商品 ="+obj);
					if(obj instanceof EcGoodsTrackForm){
						EcGoodsTrackForm track = (EcGoodsTrackForm) obj;
						// Sub-type 501 saves the track to the local database and then refreshes
						// the shortcut panel. Sub-type 500 only saves it through the shortcut
						// controller.
						LocalDBGoodsTrackImpl.getInstance().saveGoodsTrack(track);
						DirsirShortcutCtrl.getInstance().updateGoodsTrack(track);
					}
					break;
				}
				case 503:{
					PrintInfoUtil.printStatus("监听到消息 = 电商版 访客绑定会员");
					socketCtrl.changeVisitorName( msgBean);
					DirsirShortcutCtrl.getInstance().handleVisitorMessage(msgBean);
					break;
				}
				case 502:{
					Object obj=msgBean.getMsgContent();
					PrintInfoUtil.printStatus("监听到消息 = 电商版 系统提示 信息 ="+obj);
					if(obj instanceof EcSysMessageForm){
						EcSysMessageForm sysForm = (EcSysMessageForm) obj;
						socketCtrl.notifyPanel(String.valueOf(502), sysForm);
					}
					break;
				}
				case 804:{
					PrintInfoUtil.printStatus("监听到消息 =  访客信息收集 ");
					// The type is rewritten to 8 before delivery, so the visitor handler treats it
					// as type 8 and so do syncTimeDiff and the logger afterwards.
					msgBean.setMsgType(8);
					socketCtrl.receiveVisitorMessageOfType( msgBean, 8);
					break;
				}
				case 805:{
					PrintInfoUtil.printStatus("监听到消息 = 对话记录修改");
					if(msgBean.getMsgContent()!=null){
						// The second argument is the action type this bean arrived on; the SDK
						// branch of action type 10 passes 10 for the same sub-type.
						socketCtrl.updateMessageContent(msgBean,2);
					}
					break;
				}
				case 806:{
					PrintInfoUtil.printStatus("消息类型 -  bs&客服端消息已读通知");
					KSVisistorCtrl.getInstance().handleMessageRead(msgBean);
					break;
				}
				case 813:{
					PrintInfoUtil.printStatus("消息类型 - 互动菜单 - 访客 ");
					socketCtrl.receiveVisitorMessage( msgBean);
					break;
				}
				default:
					break;
				}
				break;
			}
			case 3: {
				switch (msgType) {
				case 13:{
					PrintInfoUtil.printStatus("监听到消息 = 收到访客轨迹");
					socketCtrl.receiveVisitorTrack( msgBean);
					break;
				}
				//收到系统类型的消息,按内容转换消息类型
				case 23:{
					// Content is cast to String, and a null content throws into the outer catch.
					// The markers are tested in order and the first match sets the new type.
					// "msg_content_transfer_refuse" does not contain "msg_content_refuse", so
					// those two cannot clash. Content with no marker keeps type 23.
					String content = (String) msgBean.getMsgContent();
					PrintInfoUtil.printStatus("监听到消息 = 收到系统类型的消息"+content+"  senderId:"+msgBean.getSenderId());
					if(content.indexOf("msg_content_callon")!=-1){
						msgBean.setMsgType(14);
					}else if(content.indexOf("msg_content_direct")!=-1){
						msgBean.setMsgType(15);
					}else if(content.indexOf("msg_content_disinvite")!=-1){
						msgBean.setMsgType(17);
					}else if(content.indexOf("msg_content_refuse")!=-1){
						msgBean.setMsgType(22);
					}else if(content.indexOf("msg_content_transfer_refuse")!=-1){
						msgBean.setMsgType(41);
					}else if(content.indexOf("msg_content_invite_timeout")!=-1){
						msgBean.setMsgType(57);
					}
					socketCtrl.receiveSystemMessage( msgBean);
					break;
				}
				case 30:{
					PrintInfoUtil.printStatus("监听到消息 = 得到机器人消息："+msgBean.getMsgContent());
					socketCtrl.handleRobotMessage( msgBean);
					break;
				}
				//访客名称被修改
				case 45:{
					PrintInfoUtil.printStatus("监听到消息 = 收到访客名称被修改");
					socketCtrl.changeVisitorName( msgBean);
					break;
				}
				case 46:{
					Long visitorId = NumberUtils.object2Long(msgBean.getMsgContent());
					PrintInfoUtil.printStatus("监听到消息 = 访客-"+visitorId+" 被屏蔽了");
					socketCtrl.closeDialog(visitorId);
					break;
				}
				case 47:{
					String ip = (String) msgBean.getMsgContent();
					PrintInfoUtil.printStatus("监听到消息 = ip地址："+ip+"被屏蔽");
					socketCtrl.closeDialogsByIp(ip);
					break;
				}
				case 48:
				case 66:{
					PrintInfoUtil.printStatus("监听到消息 = 收到访客转历史、强制离开 msgType:"+msgType);
					Date sendTime = msgBean.getSendTime();
					// Every element is turned into text and parsed as a long. One non-numeric
					// element throws NumberFormatException, and then none of the visitors are
					// handled. Repeated ids collapse in the set.
					Object[] obj=(Object[]) msgBean.getMsgContent();
					Set<Long> guestIdSet = new HashSet<Long>();
					for (Object obj2 : obj) {
						guestIdSet.add(Long.parseLong(String.valueOf(obj2)));
					}
					// Type 48 records a transfer to history together with the server send time.
					// Type 66 forces the visitors to leave and ignores the time.
					if(msgType==48){ //转历史
						PrintInfoUtil.printStatus("监听到消息=站点："+msgBean.getSiteId()+"转历史的访客"+guestIdSet);
						socketCtrl.recordVisitorTransfer(sendTime, guestIdSet);
					}else{//强转历史
						PrintInfoUtil.printStatus("监听到消息=站点："+msgBean.getSiteId()+"强制转历史的访客"+guestIdSet);
						socketCtrl.forceVisitorsLeave(guestIdSet);
					}
					break;
				}
				//收到新的留言通知
				case 54:{
					PrintInfoUtil.printStatus("监听到消息 = 收到新的留言通知");
					socketCtrl.handleNewLeaveWord( msgBean);
					break;
				}
				//被强制下线
				case 60:{
					PrintInfoUtil.printStatus("监听到消息 = 收到用户名被修改，强迫下线通知");
					// Forced-offline order: stop the client tasks, then mark reconnecting so
					// autoReconnect returns early. Then drop any pending post-reconnect check,
					// zero the connect timeout, close and wait, and only then show the notice.
					MainClient client = MainClient.getInstance();
					client.cancelTasks();
					this.setReconnecting(true);
					cancelDetectReconnectTask();
					Channel ch=channel;
					//避免被reReconn连上，必须先将connecttiomout置为0
					ch.getConfig().setConnectTimeoutMillis(0);
					ch.close().awaitUninterruptibly();//强行关闭，避免被reReconn连上
					socketCtrl.showOfflineNotice();
					break;
				}
				case 77:{
					PrintInfoUtil.printStatus("监听到消息 = 新到会员订单 ");
					socketCtrl.handleMemberNotice(msgBean);
					break;
				}
				//访客轨迹更变
				case 84:{
					PrintInfoUtil.printStatus("监听到消息 = 消息类型 - chat相关 - 轨迹内容更变");
					Object obj = msgBean.getMsgContent();
					PrintInfoUtil.print(" obj: "+obj);
					socketCtrl.updateTrajectory( msgBean);
					break;
				}
				case 101:{
					// The content must be an OcFreePhoneRecordForm, and another type throws into
					// the outer catch. When the form has a record track, that track replaces the
					// content, so the visitor-track handler receives it as an ordinary track.
					OcFreePhoneRecordForm freePhoneForm=(OcFreePhoneRecordForm) msgBean.getMsgContent();
					if(freePhoneForm.getRecordTrack()!=null){
						msgBean.setMsgContent(freePhoneForm.getRecordTrack());
						socketCtrl.receiveVisitorTrack(msgBean); //充当访客轨迹
					}
					break;
				}
				case 108:{
					PrintInfoUtil.printStatus("消息类型 - 访客修改对话标签   =" +msgBean);
					socketCtrl.updateDialogClassify(msgBean);
					break;
				}
				case 452:{
					PrintInfoUtil.printStatus("监听到消息 = 收到访客信息(来源等)被修改");
					socketCtrl.changeVisitorInfo(msgBean);
					break;
				}
				case 481:{
					Object obj = msgBean.getMsgContent();
					// The blocking rule travels as a map with "channelType" and "area" keys.
					// Content that is not a map is ignored. Action types 7 and 10 handle sub-type
					// 481 the same way.
					if(obj instanceof Map){
						Map map=(Map)obj;
						String channelType = KSUtil.getString(map.get("channelType"));
						String area=KSUtil.getString(map.get("area"));
						PrintInfoUtil.printStatus("监听到消息 = 地区屏蔽："+area+"被屏蔽");
						socketCtrl.blockVisitorsByArea(channelType, area);
					}
					break;
				}
				case 482:{
					PrintInfoUtil.printStatus("监听到消息= 屏蔽访客-自定义规则)");
					socketCtrl.handleVisitorShield((Object) msgBean.getMsgContent());
					break;
				}
				case 600:{
					PrintInfoUtil.printStatus("监听到消息 = 新工单(单个客服) ");
					socketCtrl.notifyPanel(String.valueOf(600), msgBean);
					break;
				}
				case 601:{
					PrintInfoUtil.printStatus("监听到消息 = 新工单(分组) ");
					socketCtrl.notifyPanel(String.valueOf(601), msgBean);
					break;
				}
				case 801:{
					PrintInfoUtil.printStatus("监听到消息 = 消息类型 - 敏感词通知 ");
					Object obj = msgBean.getMsgContent();
					PrintInfoUtil.print(" obj: "+obj);
					try{
						if(obj instanceof Map){
							// The server send time is added under "sendTime" before the panel is
							// notified. If the map rejects the put, the error is logged and the
							// panel still gets the map without it.
							Date sendTime = msgBean.getSendTime();
							((Map) obj).put("sendTime", sendTime);
						}
					}catch(Exception ex){
						PrintInfoUtil.print(" 敏感词通知", ex);
					}
					socketCtrl.notifyPanel(String.valueOf(801), obj);
					break;
				}
				default:{
					// Unknown system sub-types are not dropped silently; all bean properties are
					// printed for diagnosis.
					PrintInfoUtil.printStatus("监听到消息 = 未处理系统消息 ");
					PrintInfoUtil.readBeanProperties(msgBean);
					break;
				}
				}
				break;
			}
			case 4://个人状态修改
				switch(msgType){
				case 1:
				case 2:
				case 3:
					// Sub-types 1 to 3 are the confirmed new status, passed unchanged to
					// changeOnlineStatus2.
					PrintInfoUtil.printStatus("监听到消息 = 个人状态修改成功 status:"+msgType);
					socketCtrl.changeOnlineStatus2(msgType);
					break;
				case 5:{
					final String mainText = (String) msgBean.getMsgContent();
					// The text is applied through the SWT display's async queue, because widgets
					// may only be touched on the UI thread and this code runs on a Netty thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MainCtrl.getInstance().getMainShell().setMainText(mainText);
						}
					});
					break;
				}
				case 6:{
					// Any leftover post-reconnect check is cancelled before the login result is
					// handled, so it cannot restart the heartbeat a second time.
					cancelDetectReconnectTask();
					String[] obj = (String[]) msgBean.getMsgContent();
					Integer status=NumberUtils.object2Integer(msgBean.getReceiverIds());
					// On success the content array holds "success" at index 0 and the login code
					// at index 1; the heartbeat starts before handleLogin runs. Any other first
					// entry takes the failure path.
					if(obj!=null&&"success".equals(obj[0])){
						//登录成功后打印ChannelId
						StringBuffer bf=new StringBuffer();
						bf.append(" 登录验证结果  成功").append(channel.getId());
						bf.append(" 发送心跳包 ");
						PrintInfoUtil.testPrint(bf);
						MainClient.getInstance().startHeartBeat();
						PrintInfoUtil.printStatus("监听到消息 = 个人登录验证成功 loginTime:"+msgBean.getSendTime()+" loginCode:"+obj[1]+"  status:"+status);
						socketCtrl.handleLogin(msgBean.getSendTime(),obj[1],status);
					}else{
						// On failure, index 2 carries the error code. A null array passes a null
						// code.
						String code = obj==null?null:obj[2];
						PrintInfoUtil.printStatus("监听到消息 = 个人登录验证失败 code:"+code);
						socketCtrl.handleLoginSocketFail(code,status);
					}
					break;
				}
				case 8:{
					PrintInfoUtil.printStatus("监听到消息 = 个人账号已在别处登录,等待服务器验证~");
					// Only the channel that MainClient currently owns is taken offline, and only
					// while the agent status is not 8. A message that arrives on any other channel
					// just closes that channel.
					if (NumberUtils.isEqualsInt(channel.getId(), MainClient.getInstance().getChannelId())) {
						if(socketCtrl.getCustStatus()!=8){
							PrintInfoUtil.printStatus("监听到消息 = 个人账号已在别处登录,服务器验证不能过,客服端下线");
							MainClient.getInstance().cancelTasks();
							this.setReconnecting(true);
							cancelDetectReconnectTask();
							Channel ch = channel;
							//避免被reReconn连上，必须先将connecttiomout置为0
							ch.getConfig().setConnectTimeoutMillis(0);
							ch.close().awaitUninterruptibly();//强行关闭active，避免被reReconn连上
							socketCtrl.showForceExitStatus();
						}
					}else{
						// A non-current channel is closed with a zero connect timeout, so its own
						// channelClosed event cannot start a reconnect.
						Channel ch = channel;
						//避免被reReconn连上，必须先将connecttiomout置为0
						ch.getConfig().setConnectTimeoutMillis(0);
						ch.close().awaitUninterruptibly();//强行关闭active，避免被reReconn连上
					}
					break;
				}
				case 10:
				case 38:
				case 68:
				case 69:
				case 811:
				case 812:
					// Sub-type 69 first sends a robot status of false for the first receiver id,
					// then falls through to the common sent-message handling below.
					if(msgType==69){
						//重新发送给第一个接收的访客
						MessageBean resendBean=new MessageBean();
						resendBean.setMsgContent(false);
						Object receiverIds=msgBean.getReceiverIds();
						Long receiverId=0L;
						// The receiver ids must be a String array. Its first entry is converted to
						// a long, so {"123","456"} gives 123. Any other shape leaves 0, and then
						// nothing is resent.
						if(receiverIds instanceof String[]){
							String[] ids=(String[]) receiverIds;
							if(ids!=null && ids.length>0){
								receiverId=KSUtil.getLong(KSUtil.getString(ids[0]));
							}
						}
						if(receiverId>0L){
							resendBean.setReceiverIds(receiverId);
							socketCtrl.recordRobotStatus(resendBean, " 重新发送 69 ");
						}
					}
					PrintInfoUtil.printStatus("监听到消息 = 个人给访客成功发送了消息");
					socketCtrl.receiveMyMessageToVisitor( msgBean);
					// The sent message is stored for later lookup, such as revoking it, only when
					// it has content.
					if(msgBean.getMsgContent()!=null){
						MainCtrl.getInstance().getMessageCtrl().addSentMessage(msgBean);
					}
					break;
				case 11:
					PrintInfoUtil.printStatus("监听到消息 = 个人给同事成功发送了消息");
					socketCtrl.receiveMyMessageToColleague(msgBean);
					break;
				case 26:
					PrintInfoUtil.printStatus("监听到消息 = 个人给同事成功发送了一个闪屏");
					// The content is replaced with the fixed flash text so the chat shows it like
					// the incoming flash of action type 1, sub-type 26.
					msgBean.setMsgContent(Messages.message_content_flitter);
					socketCtrl.receiveMyMessageToColleague( msgBean);
					break;
				case 31:
					PrintInfoUtil.printStatus("监听到消息 = 个人机器人是开启的");
					break;
				case 32:
					PrintInfoUtil.printStatus("监听到消息 = 个人机器人是关闭的");
					socketCtrl.handleRobotClosed( msgBean);
					break;
				case 72:
					PrintInfoUtil.printStatus("监听到消息 = 收到我发出去的消息 - 文件、截图");
					socketCtrl.receiveVisitorFile(msgBean);
					break;
				case 412:
				case 419:
					PrintInfoUtil.printStatus("监听到消息 = 个人给微信客服成功发送了消息");
					if(microCtrl==null){
						microCtrl=KSMicroCtrl.getInstance();
					}
					// Sub-types 412 and 419 are only recorded as already-synced outgoing WeChat
					// messages; sub-type 419 under action type 1 goes to handleOutgoingMessage
					// instead.
					microCtrl.recordSyncedMessage(msgBean);
					break;
				case 713:
				case 716:
				case 731:
				case 732:
					if(sdkCtrl==null){
						sdkCtrl=KSSDKCtrl.getInstance();
					}
					PrintInfoUtil.print("监听到sdk消息 =  客服发给访客 : "+msgBean+" msgType:"+msgType);
					// The SDK controller receives the message type as a separate argument so it
					// can tell these four outgoing sub-types apart.
					sdkCtrl.recMessageMyToVisitor(msgBean,Integer.valueOf(msgType));
					break;
				default:
					break;
				}
				break;
			case 5:{
				switch(msgType){
				case 100:
					PrintInfoUtil.printStatus("系统消息 - 主窗口弹出提醒");
					// Sub-types 100 and 1001 share the same urgent-message popup; only their log
					// lines differ.
					socketCtrl.showUrgentMessage(msgBean);
					break;
				case 1001:
					PrintInfoUtil.printStatus("系统消息 - 主窗口弹出提醒 平台公告");
					socketCtrl.showUrgentMessage(msgBean);
					break;
				case 103:
					PrintInfoUtil.printStatus("监听到消息 = 重置对话时间");
					socketCtrl.resetDialogTime(msgBean);
					break;
				case 1000:
					PrintInfoUtil.printStatus("监听到消息 = 主界面弹出(节假日提醒)\t");
					MainCtrl.getInstance().showHolidayNotice(KSUtil.getString((Object) msgBean.getMsgContent()));
					break;
				default:
					break;
				}
				break;
			}
			case 7://微信消息
				// The WeChat controller is loaded once for the whole action type, so the null
				// checks inside sub-types 419 and 434 never find it null.
				if(microCtrl==null){
					microCtrl=KSMicroCtrl.getInstance();
				}
				switch(msgType){
				case 30://得到机器人消息
					PrintInfoUtil.printStatus("监听到消息 = 得到机器人消息："+msgBean.getMsgContent());
					microCtrl.handleRobotMessage(msgBean);
					break;
				case 400:{
					//微信--->发送微信访客信息
					Object obj=msgBean.getMsgContent();
					PrintInfoUtil.print("监听到微信消息 = 收到访客信息 info:"+obj + " : "+msgBean);
					if(KSKey.ISMICROLIST){
						microCtrl.handleVisitorObject(obj);
					}
					break;
				}
				case 403:{
					PrintInfoUtil.print("监听到微信消息 = 收到微信访客等待接入 : "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.onWxMessage(msgBean);
					microCtrl.updateVisitorState(NumberUtils.object2Long(msgBean.getSenderId()), 4);
					break;
				}
				case 405:{
					PrintInfoUtil.print("监听到微信消息 =收到微信访客被接入: "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.onWxMessage(msgBean);
					break;
				}
				case 406:{
					//微信--->微信访客转接
					PrintInfoUtil.print("监听到微信消息 = 收到微信访客等待转接 : "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.onWxMessage(msgBean);
					microCtrl.updateVisitorState(NumberUtils.object2Long(msgBean.getSenderId()), 2);
					KSMicroInsertTransfer.openTransfer(msgBean);
					break;
				}
				case 409:{
					PrintInfoUtil.print("监听到微信消息 = 收到微信访客结束对话成功 : "+msgBean + "  : "+msgBean.getSenderId());
					if(KSKey.ISMICROLIST){
						microCtrl.onWxDialogEnded(msgBean);
					}
					break;
				}
				case 410:{
					PrintInfoUtil.print("监听到微信消息 = 收到微信系统消息 : "+msgBean + "  : "+msgBean.getMsgContent());
					// csType "3" marks a system message and "1", set by sub-type 418, marks a
					// visitor message, both on the same handleMessage path. Action type 10 uses
					// the same two values for sub-types 715 and 714.
					msgBean.setCsType(KSUtil.getString(Integer.valueOf(3)));
					microCtrl.handleMessage(msgBean);
					break;
				}
				case 413:{
					PrintInfoUtil.print("监听到微信消息 = 收到微信访客等待转接超时: "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.onVisitorTransferred(msgBean);
					break;
				}
				case 414:{
					//微信--->微信访客被强制转接
					PrintInfoUtil.print("消息类型 - 微信相关 - 微信访客被强制转接: "+msgBean + "  : "+msgBean.getSenderId());
					// Clears the controller's transferring flag before notifying the panel, so the
					// transfer state is reset even if the panel update fails.
					microCtrl.setTransferring(false);
					socketCtrl.notifyPanel("m_isf", msgBean);//面板显示
					break;
				}
				case 418:{
					PrintInfoUtil.print("监听到微信消息 = 收到访客消息 : "+msgBean + "  : "+msgBean.getMsgContent());
					msgBean.setCsType(KSUtil.getString(Integer.valueOf(1)));
					microCtrl.handleMessage(msgBean);
					break;
				}
				case 419:{
					PrintInfoUtil.printStatus("监听到消息 =机器人给微信客服成功发送了消息");
					if(microCtrl==null){
						microCtrl=KSMicroCtrl.getInstance();
					}
					microCtrl.handleOutgoingMessage(msgBean);
					break;
				}
				case 420:{
					//微信--->新建访客会话
					Object obj=msgBean.getMsgContent();
					PrintInfoUtil.print("监听到微信消息 = 发给客服访客信息 new info:"+obj + " : "+msgBean);
					microCtrl.handleVisitorObject(obj);
					// Every sub-type 420 bean goes to handleVisitorObject. Only
					// BaseVisitorInfoForm content is also refreshed and checked for robot hosting,
					// with the fixed source tag and code 1100.
					if(obj instanceof BaseVisitorInfoForm){
						microCtrl.refreshVisitorObject((BaseVisitorInfoForm) obj);
						microCtrl.JudgmentRobot((BaseVisitorInfoForm) obj,
								null,"socket TYPE_WXNEW_INFO ",1100);
					}
					break;
				}
				case 421:{
					Object obj=msgBean.getMsgContent();
					PrintInfoUtil.print("监听到微信消息 = 访客等待接入 new info:"+obj + " : "+msgBean);
					microCtrl.handleVisitorObject(obj);
					if(obj instanceof BaseVisitorInfoForm){
						microCtrl.refreshVisitorObject((BaseVisitorInfoForm) obj);
					}
					break;
				}
				case 422:{
					PrintInfoUtil.print("监听到微信消息 = 微信访客等待转接: "+msgBean + "  : "+msgBean.getMsgContent());
					Object obj=msgBean.getMsgContent();
					microCtrl.handleVisitorObject(obj);
					if(obj instanceof BaseVisitorInfoForm){
						microCtrl.refreshVisitorObject((BaseVisitorInfoForm) obj);
					}
					break;
				}
				case 426:{
					PrintInfoUtil.print("监听到微信消息 =   微信访客已取消关注 : "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.showMicroEventPrompt(426, msgBean);
					break;
				}
				case 427:{
					PrintInfoUtil.print("监听到微信消息 =    屏蔽微信访客  : "+msgBean + "  : "+msgBean.getMsgContent());
					// The content is turned into a visitor id string and that visitor is removed
					// with reason 427. The SDK block in action type 10, sub-type 706, reuses the
					// same reason code.
					String visitorId = KSUtil.getString((Object) msgBean.getMsgContent());
					microCtrl.removeWxVisitorList(visitorId, 427);
					break;
				}
				//公众号不存在
				case 428:{
					PrintInfoUtil.print("消息类型 - 微信相关(改版) - 公众号不存在: "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.showMicroEventPrompt(428, msgBean);
					break;
				}
				case 429:{
					PrintInfoUtil.print("消息类型 - 微信相关(改版) - 公众号停用: "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.showMicroEventPrompt(429, msgBean);
					break;
				}
				case 433:{
					PrintInfoUtil.print(" 消息类型 - 微信相关(改版) - 微信信息修改: "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.updateVisitorInfo(msgBean);
					break;
				}
				case 430:{
					PrintInfoUtil.print("监听到微信消息 =  微信事件(关注): "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.showMicroEventPrompt(430, msgBean);
					break;
				}
				case 431:{
					PrintInfoUtil.print("监听到微信消息 =   微信事件(取消关注) : "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.showMicroEventPrompt(431, msgBean);
					break;
				}
				case 432:{
					PrintInfoUtil.print("监听到微信消息 =   微信事件(菜单点击)  : "+msgBean + "  : "+msgBean.getMsgContent());
					microCtrl.showMicroEventPrompt(432, msgBean);
					break;
				}
				//微信自动问候语
				case 434:{
					PrintInfoUtil.printStatus("监听到消息 =微信相关(改版) - 微信自动问候语");
					if(microCtrl==null){
						microCtrl=KSMicroCtrl.getInstance();
					}
					microCtrl.recordOutgoingMessage(msgBean,434);
					break;
				}
				//微信消息接收(除文本外)
				case 436:{
					PrintInfoUtil.printStatus("监听到消息= 微信回复(文字、图片、图文)");
					// Non-text WeChat replies go to the controller's async image path, so this
					// handler does not wait for image work.
					microCtrl.showImageMessageAsync(msgBean);
					break;
				}
				case 437:{
					PrintInfoUtil.print("监听到微信消息 = 发给客服访客信息 new dataInfo:"+ msgBean);
					microCtrl.updateVisitorInfo(msgBean);
					break;
				}
				case 481:{
					PrintInfoUtil.printStatus("监听到消息=微客服屏蔽访客-访客地区(38期)");
					Object obj = msgBean.getMsgContent();
					if(obj instanceof Map){
						Map map=(Map)obj;
						String channelType = KSUtil.getString(map.get("channelType"));
						String area=KSUtil.getString(map.get("area"));
						PrintInfoUtil.printStatus("监听到消息 = 微客服屏蔽访客地区屏蔽："+area+"被屏蔽");
						socketCtrl.blockVisitorsByArea(channelType, area);
					}
					break;
				}
				default:
					break;
				}
				break;
			case 8: {
				switch (msgType) {
				case 104:{
					PrintInfoUtil.printStatus("监听到消息 = 消息类型 - 让客服端主动发送错误日志");
					MainCtrl.getInstance().sendAutoLogs(msgBean);
					break;
				}
				case 105:{
					PrintInfoUtil.printStatus("监听到消息 = 消息类型 - 客服修改所属站点 dataInfo： "+msgBean);
					MainCtrl.getInstance().changeServiceSite();
					break;
				}
				case 109:
					PrintInfoUtil.printStatus("监听到消息 = 消息类型 - 机器人预警msgType:"+msgType);
					socketCtrl.notifyPanel("b_donanswer", msgBean);
					break;
				case 112:{
					PrintInfoUtil.printStatus("消息类型 - 获联信息分配提醒:"+msgBean);
					socketCtrl.notifyPanel(String.valueOf(112), msgBean);
					break;
				}
				case 700:{
					// Sub-type 700 only asks EteSysCtrl to start the SDK; the bean content is not
					// read.
					EteSysCtrl.getInstance().startSdk();
					break;
				}
				default:
					break;
				}
				break;
			}
			case 9:{
				switch(msgType){
				case 10:
				case 802:
					PrintInfoUtil.printStatus("监听到消息 = bs 发问候语给 所有客服发消息 msgType:"+msgType);
					if(msgBean!=null){
						socketCtrl.dispatchColleagueMessage(msgBean,true);
					}
					break;
				case 83:{
					PrintInfoUtil.printStatus("监听到消息 = 消息类型 - 防骚扰保护中 ");
					socketCtrl.handleAntiHarassment(msgBean);
					break;
				}
				case 109:
					PrintInfoUtil.printStatus("监听到消息 = 消息类型 - 机器人预警msgType:"+msgType);
					socketCtrl.notifyPanel("b_donanswer", msgBean);
					break;
				case 110:
					PrintInfoUtil.print("监听到 咨询宝暖场语（引导语）: "+msgBean + "  : "+msgBean.getMsgContent());
					// Guide messages reuse the colleague-message handler with false and the
					// original message type 110.
					socketCtrl.handleColleagueMessage(msgBean, false,msgType);
					break;
				case 112:{
					PrintInfoUtil.printStatus("消息类型 - 获联信息分配提醒:"+msgBean);
					socketCtrl.notifyPanel(String.valueOf(112), msgBean);
					break;
				}
				case 814:{
					PrintInfoUtil.printStatus("监听到消息 = 互动菜单 - 客服 ");
					socketCtrl.receiveColleagueMessage(msgBean);
					break;
				}
				default:
					break;
				}
				break;
			}
			case 10://咨询宝消息
				// The SDK controller is loaded once for the whole action type, before any sub-type
				// uses it.
				if(sdkCtrl==null){
					sdkCtrl=KSSDKCtrl.getInstance();
				}
				switch(msgType){
				case 30://得到机器人消息
					PrintInfoUtil.printStatus("监听到消息 = 得到机器人消息："+msgBean.getMsgContent());
					sdkCtrl.recRobotMessage(msgBean);
					break;
				case 481:{
					Object obj = msgBean.getMsgContent();
					if(obj instanceof Map){
						Map map=(Map)obj;
						String channelType = KSUtil.getString(map.get("channelType"));
						String area=KSUtil.getString(map.get("area"));
						PrintInfoUtil.printStatus("监听到消息 = 地区屏蔽："+area+"被屏蔽");
						socketCtrl.blockVisitorsByArea(channelType, area);
					}
					break;
				}
				case 706:{
					PrintInfoUtil.print("监听到sdk消息 =    屏蔽sdk访客  : "+msgBean + "  : "+msgBean.getMsgContent());
					String serviceVid = KSUtil.getString((Object) msgBean.getMsgContent());
					sdkCtrl.removeVisitorFromList(serviceVid, 427);
					break;
				}
				case 707:{
					PrintInfoUtil.printStatus("监听到消息 = SDK访客【"+msgBean.getReceiverIds()+"】预知消息："+msgBean.getMsgContent());
					sdkCtrl.recVisitorWritingWords(msgBean);
					break;
				}
				case 713:
				case 731:
				case 732:{
					PrintInfoUtil.print("监听到sdk消息 =  客服发给访客 : "+msgBean);
					sdkCtrl.postReceivedMessage(msgBean);
					break;
				}
				case 714:{
					PrintInfoUtil.print("监听到sdk消息 = 访客发给客服 : "+msgBean);
					// Sub-types 713/731/732, 714 and 715 all end in postReceivedMessage. Only 714
					// and 715 first stamp csType "1" or "3" so the controller can tell visitor and
					// system messages from the agent's own.
					msgBean.setCsType(KSUtil.getString(Integer.valueOf(1)));
					sdkCtrl.postReceivedMessage(msgBean);
					break;
				}
				case 715:{
					PrintInfoUtil.print("监听到sdk消息 = 收到sdk系统消息 : "+msgBean + "  : "+msgBean.getMsgContent());
					msgBean.setCsType(KSUtil.getString(Integer.valueOf(3)));
					sdkCtrl.postReceivedMessage(msgBean);
					break;
				}
				case 720:{
					Object obj=msgBean.getMsgContent();
					PrintInfoUtil.print("监听到sdk消息 = 发给客服访客信息 info:"+obj + " : "+msgBean);
					// Sub-types 720 and 721 are handled the same way: the raw content is passed to
					// updateVisitorItem.
					sdkCtrl.updateVisitorItem(obj);
					break;
				}
				case 721:{
					Object obj=msgBean.getMsgContent();
					PrintInfoUtil.print("监听到sdk消息 = 发给客服访客信息 info:"+obj + " : "+msgBean);
					sdkCtrl.updateVisitorItem(obj);
					break;
				}
				case 805:{
					PrintInfoUtil.printStatus("监听到消息 = 对话记录修改");
					if(msgBean.getMsgContent()!=null){
						socketCtrl.updateMessageContent(msgBean,10);
					}
					break;
				}
				default:
					break;
				}
				break;
			case 11://设置修改通知
				switch(msgType){
				case 751:
					PrintInfoUtil.printStatus("监听到消息 = 设置修改通知 - 个人问候语:"+msgType);
					// Each settings sub-type reloads one configuration area from its controller;
					// the bean content is never read here.
					socketCtrl.refreshAutoresponse();
					break;
				case 752:
					PrintInfoUtil.printStatus("监听到消息 = 设置修改通知 - 监控客服:"+msgType);
					socketCtrl.reloadMonitorSettings();
					break;
				case 753:
					PrintInfoUtil.printStatus("监听到消息 = 设置修改通知 -邀请限制:"+msgType);
					socketCtrl.refreshInviteLimit();
					break;
				case 754:
					PrintInfoUtil.printStatus("监听到消息 = 设置修改通知 -全局访客筛选:"+msgType);
					socketCtrl.refreshFilterConfig();
					break;
				case 755:
					PrintInfoUtil.printStatus("监听到消息 = 设置修改通知 -自定义来源:"+msgType);
					socketCtrl.refreshSourceTypes();
					break;
				case 756:
					PrintInfoUtil.printStatus("监听到消息 = 设置修改通知 -对话标签:"+msgType);
					socketCtrl.refreshDialogClassify();
					break;
				case 758:
					PrintInfoUtil.printStatus("监听到消息 = 设置修改通知 -机器人托管:"+msgType);
					RobotHostingCtrl.getInstance().loadHostingConfigs();
					break;
				case 759:
					PrintInfoUtil.printStatus("监听到消息 = 设置修改通知 -机器人配制:"+msgType);
					RobotHostingCtrl.getInstance().loadRobotChatGptConfig();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}catch(Exception e){
			// Logs the message type and content of the failed bean. msgBean is known to be
			// non-null here because of the null check at the top.
			StringBuffer ex=new StringBuffer();
	    	ex.append("socket处理事件,[msgType]:").append(msgType);
	    	ex.append(" msgCount: ").append(msgBean.getMsgContent());
			PrintInfoUtil.print(ex.toString(), e);
		}
	  }

	
	@Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			// The connection state is set to 61 for every exception, even one on a stale channel,
			// before the channel ids are compared.
			socketCtrl.updateConnectionState(61);
			Integer eChannelId = e.getChannel().getId();
			Integer curChannelId = MainClient.getInstance().getChannelId();
			if(NumberUtils.isEqualsInt(eChannelId, curChannelId)){
			// State 1 is what the reconnect loop sets while it is connecting, so exceptions raised
			// during that attempt do not start a second reconnect.
			if(MainClient.getInstance().getState()==1){
				return;
			}
			
			MainClient client=MainClient.getInstance();
			String[] s=client.getCurrentAddress();
	        // Uses the host and port pair of the current server address, at index 0 and index 1.
	        RegistUtil.cmdConnect(s[0],s[1]);
			// A read timeout is treated as a lost connection only when the config flag is on. With
			// the flag off, it falls to the general branch below and reconnects only if its
			// message contains "socket write error".
			if(e.getCause() instanceof ReadTimeoutException&&MainClient.getCsConfig().getHbIsSendErrorToHttp()){
				StringBuffer bf=new StringBuffer();
		    	bf.append("SOCKET ReadTimeout异常 心跳状态: ");
		    	bf.append(client.isHeartbeatPending())
		    	.append(" eChannelId :").append(eChannelId)
		    	.append(" curChannelId :").append(curChannelId);
				if(s!=null){
					bf.append(" ip:").append(s[0]).append(" port:").append(s[1]);
				}
				PrintInfoUtil.print(bf.toString(),new ServerException(9409, e.getCause()));
				MainClient.getInstance().cancelTasks();
				this.requestReconnect(1, "SOCKET ReadTimeout异常 心跳状态");
			}else if (e.getCause() instanceof ClosedChannelException){
				StringBuffer bf=new StringBuffer();
		    	bf.append("SOCKET ClosedChannel异常 心跳状态: ");
		    	bf.append(client.isHeartbeatPending())
		    	.append(" eChannelId :").append(e.getChannel().getId())
		    	.append(" curChannelId :").append(curChannelId);
				if(s!=null){
					bf.append(" ip:").append(s[0]).append(" port:").append(s[1]);
				}
				PrintInfoUtil.print(bf.toString(),new ServerException(9409, e.getCause()));
				MainClient.getInstance().cancelTasks();
				this.requestReconnect(1, "SOCKET ClosedChannel异常 心跳状态");
			}else {
				// Other causes reconnect only when their message contains "socket write error",
				// but every one of them is logged. A cause with a null message is logged and leads
				// to no reconnect.
				String exMessage = e.getCause().getMessage();
				if(exMessage!=null&&exMessage.contains("socket write error")){
					MainClient.getInstance().cancelTasks();
					this.requestReconnect(1, "socket write error");
				}
				//SOCKET其他异常
				PrintInfoUtil.print("SOCKET 其他异常",new ServerException("[9409]"+exMessage, e.getCause()));
			}
	      }else{
	    	  // An exception on an old channel is logged and that channel is closed, so a replaced
	    	  // connection cannot linger.
	    	  ErrorUtil.errorLog(String.format("废弃的channel触发exceptionCaught！[oldChannelId:%s,newChannelId:%s]",e.getChannel().getId(),MainClient.getInstance().getChannelId()), e.getCause());
	    	  e.getChannel().close().awaitUninterruptibly();
	      }
    }
    
    @Override
	public void channelClosed(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {
	   // Every close is logged with both channel ids before any decision, so stale and current
	   // closes can be told apart in the error log.
	   PrintInfoUtil.printStatus("客服端检测到关闭连接 :"+e.getChannel().getId()+" ==? "+MainClient.getInstance().getChannelId());
	   Integer eChannelId = e.getChannel().getId();
		Integer curChannelId = MainClient.getInstance().getChannelId();
		StringBuffer bf=new StringBuffer();
		bf.append(" 断开服务器  异常 ChannelId  ").append(eChannelId);
		bf.append("  客服端当前 ChannelId  :  ").append(curChannelId);
		PrintInfoUtil.testPrint(bf);
		ErrorUtil.errorLog(bf.toString(), new RuntimeException("channelClosed"));
      // The state update to 61 happens for every close, even a stale one, as in exceptionCaught.
      socketCtrl.updateConnectionState(61);
      if(NumberUtils.isEqualsInt(eChannelId, curChannelId)){
			MainClient client=MainClient.getInstance();
			client.cancelTasks();
			int i=0;
			try{
				// A deliberate close zeroes the connect timeout first, as sub-type 60 of action
				// type 3 and sub-type 8 of action type 4 do. A read failure also counts as 0, so
				// an unreadable config never triggers a reconnect.
				i=e.getChannel().getConfig().getConnectTimeoutMillis();
			}catch(Exception ee){
				i=0;
				PrintInfoUtil.print("channelClosed getConnectTimeoutMillis 出错了", ee);
			}
			if(i!=0){
				
				// A non-zero timeout means the close was not requested here, so a reconnect is
				// requested with the timeout value in the source tag.
				this.requestReconnect(1, "channelClosed  断开服务器 i :"+i);
			}else {
				PrintInfoUtil.printStatus("客服端退出了");
			}
      }else{
    	  PrintInfoUtil.printStatus("废弃的channel触发channelClosed！");
      }
	}

	/**
	 * Writes under the same class lock that autoReconnect holds while it decides whether to
	 * schedule a job.
	 */
	public void setReconnecting(boolean value) {
		synchronized (ClientHandler.class) {
			reconnecting = value;
        }
	}
	
	/**
	 * Reads the flag without the lock, so it can be briefly behind a write made on another thread.
	 */
	public boolean isReconnecting() {
        return reconnecting;
    }
	
	/**取消重连成功后的检测任务*/
	public void cancelDetectReconnectTask() {
		// Cancels the pending post-reconnect check and clears the field, so a later
		// scheduleDetectReconnect can create a fresh one.
		if(detectReconnectTask!=null){  
		     detectReconnectTask.cancel();  
		     detectReconnectTask=null;
		 }  
	}
	
	/**取消重连任务*/
	public void cancelReconnectTask(){
		// Cancels and forgets reconnectTask if one is set.
		if(reconnectTask!=null){  
		     reconnectTask.cancel();  
		     reconnectTask=null;
		 }
	}
	/**
	 * Static, so it is shared by all handler instances. It is true while a reconnect job is
	 * scheduled or running, and until the post-reconnect check clears it.
	 */
	private static boolean reconnecting = false;
	/**
	 * 自动重连服务器,在线程中处理
	 */
	void autoReconnect(final int channelId,final String curId){
		//如果正在重连，不再打开任务
		if(reconnecting){
			return;
		}
		// Double-checked under the class lock: the cheap read above skips the lock in the common
		// case, and this second read stops two callers that both passed it from scheduling two
		// jobs.
		synchronized (ClientHandler.class) {
			if(reconnecting){
				return;
			}
			// A client marked as suspended, meaning it was closed by hand, is never reconnected.
			// The reason is logged and no job is created.
			final MainClient client=MainClient.getInstance();
			//已经手动关闭
	    	if(client.isSuspended()){
	    		PrintInfoUtil.print("重连的方法==>客服端手动推出 "+curId,new ServerException(9409));
	    		return;
	    	}
			ErrorUtil.errorLog("重连的方法==> 开启job之前 :"+reconnecting+"当前来源 :"+ curId,new RuntimeException(curId+1));
			// The job loops in waves until one of three things happens: the client is suspended, a
			// connect succeeds, or the retry budget goes negative. Each pass calls startClient
			// once and ends by resetting the client state to 0.
			Job reJob=new Job("autoReconnectServer"){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
			        try{
				       	ClientHandler.reconnecting=true;
						int count=1;
					  	socketCtrl.prepareReconnect();
					  	int socketState=client.getState();
					  	ErrorUtil.errorLog("重连的方法==>  开启job之后 :"+curId+"socketState:"+socketState,new RuntimeException(curId+2));
						StringBuilder csgBuf=new StringBuilder();
						OnlineCsCustomeForm ec=MainClient.getCsConfig();
						// Retry budget taken from config. It is decremented only when startClient
						// throws.
						Integer count_i=ec.getReAutoConnectTimes();
						//重连后更新时间的状态要获取断连时的status
						Integer iStatus = socketCtrl.getLastStatus();
						// A status recorded at the moment the network was lost takes priority over
						// the last status. For example, last 2 and net-loss 3 gives 3. Status 4 is
						// then replaced by 1, so relogin never restores the exited status.
						Integer cIStatus = socketCtrl.getNetLossStatus();
						if(cIStatus!=null){
							if(!NumberUtils.isEqualsInt(iStatus, cIStatus)){
								iStatus = cIStatus;
							}
						}
						if(NumberUtils.isEqualsInt(4, iStatus)){
							iStatus=1;
						}
						while(true){
							try{
								csgBuf.setLength(0);
								//手动退出后不再连接
								if(client.isSuspended()){
									csgBuf.append("手动退出客服端，不重连").append(curId);
									if(csgBuf.length()>0){
										PrintInfoUtil.print(csgBuf.toString(),new ServerException(9409));
									}
									break;
								}
								
								// The first wave tightens the heartbeat settings to a 12 s read
								// timeout and a 5000 ms interval before the first connect attempt.
								if(count==1){
					    			ec.setHbReadTimeoutSecond(12);
									ec.setHbSecondsPerTime(5*1000);
								}
								ErrorUtil.errorLog("重连进入while后 socketState:"+client.getState(),new RuntimeException(curId+3));
								//socket链接成功后不需要在重连
								if(client.getState()==1){
									csgBuf.append("autoReconnectServer  时间: ").append(KSUtil.dateToTimestampString(new Date()));
					    			csgBuf.append("MainClient.getInstance().getState() ==").append(MainClient.getInstance().getState()).append("\n");
									if(csgBuf.length()>0){
										PrintInfoUtil.print(csgBuf.toString(),new ServerException(9409));
									}
									break;
								}
								
								boolean b=false;
								Integer reConnectePerSecond = ec.getReConnectePerSecond();
								// The wait grows by a fixed step per wave. For example, a base of
								// 5 s and a step of 3 s give 5, 8 and 11 s for waves 1, 2 and 3.
								int reConnectePerSecond_i = reConnectePerSecond.intValue()+(count-1)*ec.getReIncreSecondPerWave().intValue();
								PrintInfoUtil.printStatus("第【"+count+"】波重连【开始】 - 共【"+count_i+"】次 - 每次【"+reConnectePerSecond_i+"】秒 ");
								KSIssueLogUtil.getInstance().print("第【"+count+"】波重连【开始】 - 共【"+count_i+"】次 - 每次【"+reConnectePerSecond_i+"】秒 ");
								try{
									// State 1 marks the attempt in progress; exceptionCaught
									// returns early while it holds.
									client.setState(1);//正在重连
									b=client.startClient();
								    StringBuffer bf=new StringBuffer();
							    	bf.append(" 重连的方法,成功后的 ChannelId : ").append(client.getChannelId()).append(" ChannelId");
							    	ErrorUtil.errorLog(bf.toString(), new RuntimeException(curId));
							    	PrintInfoUtil.testPrint(bf);
								}catch(Exception e){
									// Only a thrown exception uses up one retry and sleeps for
									// this wave's wait. A plain false result moves on to the next
									// wave at once, with no sleep and no decrement.
									count_i=count_i-1;
									try {
										Thread.sleep(reConnectePerSecond_i*1000);
								    } catch (Exception e2) {
								    }
								}
								// On success the state becomes 2, the heartbeat miss count is
								// reset and the login is replayed with the chosen status. The
								// delayed check is then scheduled, which later restarts the
								// heartbeat.
								if(b){
									client.setState(2); //重连成功
									PrintInfoUtil.print("重连 Socket客户端成功! b:"+b);
									PrintInfoUtil.printStatus("第【"+count+"】波重连【成功】");
									MainClient.setHeartbeatMissCount(-1);
									socketCtrl.relogin(iStatus);//恢复断线时的状态
									StringBuffer bf=new StringBuffer();
						    		bf.append(" checkTheTeconnection ");
						    		bf.append(" detectReconnIfSucc ");
						    		PrintInfoUtil.testPrint(bf);
									ClientHandler.this.scheduleDetectReconnect();
									break;
								}else {
									// With a budget of 2, the third failed connect leaves -1. The
									// client is then set to state 0, marked status 4 and fully
									// closed, and the flag is cleared so the recursive call below
									// can schedule a fresh job that starts with the full budget
									// again.
									if(count_i<0){
										client.setState(0);//重连失败
										socketCtrl.changeOnlineStatus2(4);
										client.closeAll();
										client.cancelTasks();
										reconnecting=false;
										autoReconnect(1, "checkTheTeconnection 重连超过次数，继续重连");
										break;
									}
								}
								// Every pass that does not break resets the state to 0, so state 1
								// from the attempt does not carry into the next wave.
								client.setState(0);
							}catch(Throwable e){
								 MainClient.getInstance().setState(0);
							}
							// Counted after every pass, including failed ones, so the wait formula
							// grows for each wave.
							count++;
						}
						ClientHandler.reconnecting=false;
			        }catch(Exception e){
				    	PrintInfoUtil.print("检查客服端是否重连",e);
				    }finally{
				    	// Clears the flag on every exit path, including an exception thrown before
				    	// the loop starts.
				    	ClientHandler.reconnecting=false;
				    }
					return Status.OK_STATUS;
				}
				
			};
			// Set before the job is scheduled, so a caller that arrives between this point and the
			// job's first line returns early instead of scheduling a second job.
			reconnecting=true;
			reJob.schedule();
		}
	}
	
	/**
	 * The first argument is passed through to autoReconnect as is; the second is the source tag
	 * that ends up in its log lines.
	 */
	void requestReconnect(final int channelId,final String from){
		autoReconnect(channelId, from);
	}
	
	private TimerTask detectReconnectTask=null;
	
	
	
	/**
	 * Creates at most one pending check. If a check is already waiting, the call only logs.
	 */
	private void scheduleDetectReconnect(){
		Timer visitorTime = KSUtil.getVisitorTime();

		PrintInfoUtil.printStatus("----detectReconnIfSucc 进来了"+this.detectReconnectTask);
        if(detectReconnectTask==null){
            PrintInfoUtil.printStatus("----detectReconnIfSucc 创建了一个实例");
        	detectReconnectTask = new TimerTask() {
                @Override
                public void run() {
                	try {
                		// When the delay ends, the reconnect is taken as settled: the flag is
                		// cleared, the heartbeat restarts and the task removes itself, so the next
                		// reconnect can schedule a new one.
                		ClientHandler.reconnecting = false;
                        MainClient.getInstance().startHeartBeat();
                        detectReconnectTask.cancel();
                        detectReconnectTask=null;
                	}catch (Throwable e) {
                		PrintInfoUtil.print(e);
                	}
                }
                @Override
                public boolean cancel() {
                	return super.cancel();
                }
            };
            // The config value is used as the delay in milliseconds, the unit Timer.schedule
            // expects.
            Integer mTimeout = MainClient.getCsConfig().getReReconnTimeOut();
            visitorTime.schedule(detectReconnectTask, mTimeout.intValue());
        }
	}
}
