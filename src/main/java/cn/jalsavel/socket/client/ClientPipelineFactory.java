/*
 * Builds a new Netty 3 pipeline for each client channel: Java object serialization codecs, a
 * chunked writer, an ordered thread-pool hand-off, an optional read timeout using the shared
 * timer, and then the given event handler.
 */
package cn.jalsavel.socket.client;

import java.util.concurrent.TimeUnit;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;
import org.jboss.netty.handler.timeout.ReadTimeoutHandler;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

public class ClientPipelineFactory implements ChannelPipelineFactory {

	/**
	 * The same handler and timer instances are reused in every pipeline this factory builds.
	 */
	public ClientPipelineFactory(ChannelHandler handler,HashedWheelTimer timer){
		this.handler = handler;
		this.timer=timer;
	}
	
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		try {
			pipeline.addLast("ObjectDecoder", new ObjectDecoder(ClassResolvers.weakCachingConcurrentResolver(null)));
			pipeline.addLast("ObjectEncoder", new ObjectEncoder());
			pipeline.addLast("chunkedWriter", new ChunkedWriteHandler()); //写大数据流   
			// Created inside getPipeline, so each pipeline gets its own executor with 16 core
			// threads and 1048576-byte caps on queued event memory, per channel and in total;
			// events of one channel stay in order.
			pipeline.addLast("executor",new ExecutionHandler(new OrderedMemoryAwareThreadPoolExecutor(16, 1048576, 1048576))); //顺序执行的线程池执行器
			if (MainClient.getCsConfig().getHbReadTimeoutOpen()){
				pipeline.addLast("readTimeout", new ReadTimeoutHandler(timer, MainClient.getCsConfig().getHbReadTimeoutSecond(),TimeUnit.SECONDS));
			}
			// Added last, so it receives decoded objects on the executor's threads.
			pipeline.addLast("handler", handler); //客户端事件处理器
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing, so a pipeline that fails to build is not returned
			// half-built.
			throw e;
		}
		return pipeline;
	}

	public void release() {}

	private final ChannelHandler handler; //事件处理器
	private Timer timer;
}
