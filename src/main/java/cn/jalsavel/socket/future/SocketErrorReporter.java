package cn.jalsavel.socket.future;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.socket.common.MessageBean;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * SocketMessage 的出错记录（写日志）
 */
public class SocketErrorReporter {

	private static SocketErrorReporter instance = new SocketErrorReporter();

	public static SocketErrorReporter getInstance() {
		return instance;
	}

	public void reportPollingInterrupted() {
		PrintInfoUtil.printStatus("SocketMessage 轮询线程被中断");
	}

	public void reportRequestReceived(ChannelHandlerContext ctx, MessageBean message) {
		PrintInfoUtil.printStatus("重复收到请求 " + ctx.getChannel().getRemoteAddress() + " requestId:" + message.getRequestId());
	}

	public void reportResponseDelay(MessageBean message, long elapse) {
		PrintInfoUtil.printStatus("响应延迟 " + elapse + "ms requestId:" + message.getRequestId());
	}

	public void reportResponseTimeout(ChannelHandlerContext ctx, MessageBean message) {
		PrintInfoUtil.printStatus("收到的响应没有对应的请求（已超时） " + ctx.getChannel().getRemoteAddress() + " requestId:" + message.getRequestId());
	}

	public void reportTryout(ResponseFuture future) {
		PrintInfoUtil.printStatus("请求重发3次没有响应 requestId:" + future.getRequest().getRequestId());
	}

	public void reportChannelWriteError() {
		PrintInfoUtil.printStatus("通道写出错");
	}

	public void reportChannelWritable(Channel channel) {
		PrintInfoUtil.printStatus("通道不可写 " + channel);
	}

	public void reportChannelNotReadable(Channel channel) {
		PrintInfoUtil.printStatus("通道不可读 " + channel);
	}

	public void reportChannelNotOpen(Channel channel) {
		PrintInfoUtil.printStatus("通道未打开 " + channel);
	}

	public void reportChannelNotConnected(Channel channel) {
		PrintInfoUtil.printStatus("通道未连接 " + channel);
	}

	public void reportChannelNotBound(Channel channel) {
		PrintInfoUtil.printStatus("通道未绑定 " + channel);
	}
}
