package cn.jalsavel.socket.future;

import org.jboss.netty.channel.Channel;

/**
 * 发送时通道状态不对（未绑定、未连接、未打开、不可读、不可写）的监听，code 为 100205 到 100209
 */
public interface IllegalChannelListener {

	void execute(Channel channel, int code);
}
