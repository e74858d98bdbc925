/*
 * Tracks outgoing socket messages until they are acknowledged, resends overdue ones, and flags
 * incoming requests that arrive more than once. sendMessage stamps a fresh UUID request id,
 * records a ResponseFuture in FUTURE_MAP and writes the message to a Netty channel as XStream XML.
 * response removes the future when a reply with that id arrives. A background thread started at
 * class load scans FUTURE_MAP every 1.5 s, resending overdue futures and dropping them after three
 * resends, and it also purges INCOME_REQUEST, which request fills with the ids of requests already
 * answered. Every write goes through verifyAndWrite, which reports any bad channel state to the
 * registered IllegalChannelListeners before writing.
 */
package cn.jalsavel.socket.future;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.socket.common.MessageBean;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;

public class SocketMessage {
	
	/**
	 * Registration appends, so listeners run in registration order and a listener registered twice
	 * is called twice.
	 */
	private static List<SendFailedListener> sendFailedListeners = new ArrayList<SendFailedListener>();
	private static List<IllegalChannelListener> illegalChannelListeners = new ArrayList<IllegalChannelListener>();
	
	/**
	 * Pending outgoing requests, keyed by the generated request id. A concurrent map lets the
	 * polling thread iterate while sends add entries and responses remove them.
	 */
	private static final Map<String,ResponseFuture> FUTURE_MAP = new ConcurrentHashMap<String,ResponseFuture>();
	/**
	 * Ids of incoming requests already answered, mapped to the time first seen in ms. request uses
	 * it to detect repeats, and the polling thread drops entries older than 30000 ms.
	 */
	private static final Map<String,Long> INCOME_REQUEST = new ConcurrentHashMap<String,Long>();
    
    public final static long RESPONSE_OVERTIME = 3000L;//毫秒,非延迟时间
    /**
     * A reply arriving more than 100 ms after the last send is reported as delayed but still
     * accepted.
     */
    public final static long RESPONSE_DELAY_TIME = 100;
    
    public static final XStream XS = new XStream(new DomDriver()){ 	
        protected MapperWrapper wrapMapper(MapperWrapper next) { 
          
            return new MapperWrapper(next) { 
                @SuppressWarnings("rawtypes") 
				public boolean shouldSerializeMember(Class definedIn, String fieldName) { 
                    try { 
                        return definedIn ==Object.class?realClass(fieldName) != null : true; 
                    } catch (CannotResolveClassException e) { 
                        return false; 
                    } 
                } 
            }; 
        } 
    };
    
    static{
        // Default security must be set up before the wildcard is allowed. After that, only types
        // under cn.jalsavel plus the XStream defaults can be read back.
        XStream.setupDefaultSecurity(XS);
        XS.allowTypesByWildcard(new String[]{"cn.jalsavel.**"});
    }
	
	static{
		
		// Polling thread, started once when the class loads and never stopped. On each pass, every
		// pending future sent more than RESPONSE_OVERTIME ago goes through retry.
		new Thread(new Runnable() {
			
			// Counts polling passes. At 10 it resets and triggers the purge, so the purge runs
			// roughly every 15 s (10 × 1500 ms sleep).
			int times = 0;
			
			public void run() {
				
				while (true) {
					
					long currentTime = System.currentTimeMillis();
					
					for(Map.Entry<String, ResponseFuture> entry : FUTURE_MAP.entrySet()){
						iterateFutureElapse(entry.getValue(), currentTime);
					}
					times++;
					
					if(times == 10){
						times = 0;
						
						List<String> removeRequestIds = new ArrayList<String>();
						for(Map.Entry<String, Long> entry : INCOME_REQUEST.entrySet()){
							long elapse = currentTime - entry.getValue();
							// Ids are collected first and removed after the scan.
							if(elapse > SocketMessage.RESPONSE_OVERTIME * 10){
								removeRequestIds.add(entry.getKey());
							}
						}
						
						for(String requestId : removeRequestIds){
							INCOME_REQUEST.remove(requestId);
						}
					}
					
					try {
						// With 1500 ms between passes, a request is noticed as overdue between
						// 3000 and about 4500 ms after its last send.
						Thread.sleep((long)(SocketMessage.RESPONSE_OVERTIME * 0.5));
					} catch (InterruptedException e) {
						// An interrupt is only reported and the loop continues, so interrupting
						// does not stop this thread.
						SocketErrorReporter.getInstance().reportPollingInterrupted();
					}
				}
			}
		}).start();
	}
	
	public static ChannelFuture sendMessage(MessageBean _message, Channel channel, boolean needResponse){
		
	    
		final MessageBean message;
		
		// A message that already carries an id is copied before the id is overwritten, so the
		// caller's bean keeps its old id. A bean with a blank id gets the new id set on it
		// directly.
		if(StringUtils.isNotBlank(_message.getRequestId())){
		    message = _message.copy();
		}else{
		    message = _message;
		}
		
		message.setRequestId(UUID.randomUUID().toString());
		
		String requestId = message.getRequestId();
		
		// A future is registered for every send whatever needResponse is; needResponse is only
		// stored via setServer. It is put before the write so that a fast reply finds it.
		FUTURE_MAP.put(requestId, new ResponseFuture().setRequest(message).setChannel(channel).setRequestTime(System.currentTimeMillis()).setServer(needResponse));
		
		PrintInfoUtil.print("put future");
		
		// Returns null when serialization or the write throws.
		return verifyAndWrite(channel, message);
	}
	
	public static boolean hasReceivedRequest(ChannelHandlerContext ctx,Object msg){
		// Always false; msg is not inspected.
		return false;

	}
	
	/**
	 * 发送响应
	 */
	private static boolean request(ChannelHandlerContext ctx,MessageBean message){
	    Long time = INCOME_REQUEST.get(message.getRequestId());
		boolean hasReceived = false;
		
		/**
		 * 响应请求
		 */
		PrintInfoUtil.print("==client send response" + ctx.getChannel().getRemoteAddress()+"  message:"+message);
		// The acknowledgement is written before the repeat check, so a repeated request is
		// acknowledged again too.
		verifyAndWrite(ctx.getChannel(), responseFromRequest(message));
			
		/**
		 * 验证
		 */
		if(time == null && StringUtils.isNotBlank(message.getRequestId())){
			INCOME_REQUEST.put(message.getRequestId(), System.currentTimeMillis());
		}
		/**
		 * 重复发送
		 */
		else{
			SocketErrorReporter.getInstance().reportRequestReceived(ctx, message);
			hasReceived = true;
		}
		return hasReceived;
	}
	
	/**
	 * 接收响应
	 */
	private static void response(ChannelHandlerContext ctx,MessageBean message){
		
		ResponseFuture responseFuture = FUTURE_MAP.get(message.getRequestId());
		
		/**
		 * 找到本地请求。
		 */
		if(responseFuture != null){
			
			/**
			 * 请求验证。
			 */
			responseFuture.verify();
			
			long elapse = System.currentTimeMillis() - responseFuture.getRequestTime();
			
			// For example, a reply 250 ms after the send is reported as delayed. After a resend,
			// the time is measured from the resend.
			if(elapse>RESPONSE_DELAY_TIME){
				SocketErrorReporter.getInstance().reportResponseDelay(message,elapse);
			}
			
			// Removing the future stops the polling thread from retrying it.
			FUTURE_MAP.remove(message.getRequestId());
			
			PrintInfoUtil.print("remove future");
			
		}
		/**
		 * 没有找到本地请求。
		 */
		else{
			// Reached when the id was never sent from here, or its future was already answered or
			// dropped after retries.
			SocketErrorReporter.getInstance().reportResponseTimeout(ctx, message);
		}
	}
	
	private static MessageBean responseFromRequest(MessageBean message){
		MessageBean response = new MessageBean();
		response.setRequestId(message.getRequestId());
		// The acknowledgement carries only the request id and the state.
		response.setState("success");
		return response;
	}
	
	private static void iterateFutureElapse(ResponseFuture futureHolder,long currentTime){
		if(currentTime - futureHolder.getRequestTime() > RESPONSE_OVERTIME){
			retry(futureHolder, currentTime);
		}
	}
	
	/**
	 * retry
	 */
	private static void retry(ResponseFuture futureHolder,long currentTime){
		
		// A request is resent on up to three overdue passes. On the fourth overdue pass it is
		// removed, reported and handed to each send-failed listener.
		if(futureHolder.getRetryTimes()<3){

			PrintInfoUtil.print("retry");
			
			// Resetting the time restarts the 3000 ms window, so each resend gets a full window of
			// its own.
			futureHolder.setRequestTime(currentTime);
			futureHolder.setRetryTimes(futureHolder.getRetryTimes()+1);
			
			verifyAndWrite(futureHolder.getChannel(), futureHolder.getRequest());
		}
		
		/**
		 * retry 3 times
		 */
		else{
			
			// Removed using the id stored on the message, which is the key sendMessage used.
			FUTURE_MAP.remove(futureHolder.getRequest().getRequestId());
			
			SocketErrorReporter.getInstance().reportTryout(futureHolder);
			
			for(SendFailedListener listener:sendFailedListeners){
			    listener.execute(futureHolder.getRequest(),futureHolder.getChannel());
			}
		}
	}
	
	/**
	 * The five checks only report and notify listeners, each with its own code, and the write goes
	 * ahead even when a check fails.
	 */
	private static ChannelFuture verifyAndWrite(Channel channel,MessageBean message){
		
		channelBound(channel);
		channelConnected(channel);
		channelOpen(channel);
		channelReadable(channel);
		channelWritable(channel);

		try {
		    return channel.write(XS.toXML(message));
        } catch (Exception e) {
            SocketErrorReporter.getInstance().reportChannelWriteError();
        }
		
		return null;
	}
	
	private static void channelWritable(Channel channel){
		if(!channel.isWritable()){
			SocketErrorReporter.getInstance().reportChannelWritable(channel);
			for(IllegalChannelListener listener:illegalChannelListeners){
				listener.execute(channel,100209);
			}
		}
	}
	private static void channelReadable(Channel channel){
		if(!channel.isReadable()){
			SocketErrorReporter.getInstance().reportChannelNotReadable(channel);
			for(IllegalChannelListener listener:illegalChannelListeners){
				listener.execute(channel,100208);
			}
		}
	}
	private static void channelOpen(Channel channel){
		if(!channel.isOpen()){
			SocketErrorReporter.getInstance().reportChannelNotOpen(channel);
			for(IllegalChannelListener listener:illegalChannelListeners){
				listener.execute(channel,100206);
			}
		}
	}
	private static void channelConnected(Channel channel){
		if(!channel.isConnected()){
			SocketErrorReporter.getInstance().reportChannelNotConnected(channel);
			for(IllegalChannelListener listener:illegalChannelListeners){
				listener.execute(channel,100207);
			}
		}
	}
	private static void channelBound(Channel channel){
		if(!channel.isBound()){
			SocketErrorReporter.getInstance().reportChannelNotBound(channel);
			for(IllegalChannelListener listener:illegalChannelListeners){
				listener.execute(channel,100205);
			}
		}
	}
	
	public static void registerSendFailedListener(SendFailedListener listener) {
	    sendFailedListeners.add(listener);
    }
    
    public static void registerIllegalChannelListener(IllegalChannelListener listener) {
        illegalChannelListeners.add(listener);
    }
}
