package cn.jalsavel.socket.future;

import cn.jalsavel.socket.common.MessageBean;

import org.jboss.netty.channel.Channel;

/**
 * 等待响应的请求：请求、通道、最后发送时间、重发次数
 */
public class ResponseFuture {

	private MessageBean request;
	private Channel channel;
	private long requestTime;
	private int retryTimes;
	/** 是否需要响应 */
	private boolean server;
	/** 是否已收到响应 */
	private boolean verified;

	public MessageBean getRequest() {
		return request;
	}

	public ResponseFuture setRequest(MessageBean request) {
		this.request = request;
		return this;
	}

	public Channel getChannel() {
		return channel;
	}

	public ResponseFuture setChannel(Channel channel) {
		this.channel = channel;
		return this;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public ResponseFuture setRequestTime(long requestTime) {
		this.requestTime = requestTime;
		return this;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public ResponseFuture setServer(boolean server) {
		this.server = server;
		return this;
	}

	/**
	 * 收到响应
	 */
	public void verify() {
		this.verified = true;
	}
}
