package cn.jalsavel.socket.future;

import cn.jalsavel.socket.common.MessageBean;

import org.jboss.netty.channel.Channel;

/**
 * 请求重发 3 次仍没有响应的监听
 */
public interface SendFailedListener {

	void execute(MessageBean request, Channel channel);
}
