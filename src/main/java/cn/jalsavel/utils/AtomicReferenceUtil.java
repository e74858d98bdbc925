/*
 * Debounces notifications. Each receiveNotification call stores the latest command and the call
 * time, then reschedules one delayed processNotification on a shared single-thread scheduler. For
 * example, with delay 300, calls at t=0 and t=100 leave a single run at t=400. That run calls the
 * stored command's doCallback with null. One shared instance comes from newInstance.
 */
package cn.jalsavel.utils;

import cn.jalsavel.frame.contents.KsCommCommand;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class AtomicReferenceUtil {

	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private final AtomicLong lastUpdateTime = new AtomicLong(0);

	private Future<?> future;
	private KsCommCommand ksCommCommand;

	/**
	 * receiveNotification 接收notification, 根据上次接收时间, 重置定时器~  与前端同样的道理防抖动
	 * 
	 * 
	 * @param deley
	 * @param ksCommCommand
	 */
	public void receiveNotification(long deley,KsCommCommand ksCommCommand) {

		// The timed task reads this field when it fires, so only the command from the latest call
		// is called back.
		this.ksCommCommand = ksCommCommand;
		
		// 当前时间戳
		long currentTime = System.currentTimeMillis();

		// lastUpdateTime 总是记录上一次的更新时间, 首次记录时日期差是 currentTime
		//同时 判断 future 为空直接开启新的计时器~~~
		if (currentTime - lastUpdateTime.getAndSet(currentTime) < deley || future == null || future.isDone() || future.isCancelled()) {

			// 取消任务
			cancelAndResetFuture();

			// 重置计时器
			future = scheduler.schedule(this::processNotification, deley, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * processNotification 处理单次计时器 取消上一次的任务 ~ 
	 * 最终的回调~
	 */
	public void processNotification() {
		// Clearing future lets the next receiveNotification see no pending task and schedule a
		// fresh one.
		cancelAndResetFuture();
		
		if(ksCommCommand!=null){
			ksCommCommand.doCallback(null);			
		}
	}

	/**
	 * cancelAndResetFuture 取消任务 ~ 
	 * 这里简单的 null 掉了
	 */
	private void cancelAndResetFuture() {
		if (future != null) {
			future.cancel(false);
		}
		future = null;
	}
	
	
	private static class TdHolder{
		private static AtomicReferenceUtil instance = new AtomicReferenceUtil();
	}
	
	public static  AtomicReferenceUtil newInstance(){
		return TdHolder.instance;
	}
	
	private void shutdown(){
		try {
			scheduler.shutdown();
		} catch (Exception e) {
			// 如果还有任务会报错~
			scheduler.shutdownNow();
		}
	}

	public static void main(String[] args) throws Exception {
		new AtomicReferenceUtil();
		for(int i = 0; i< 10 ; i++){
			Thread.sleep(100);
		}
		System.out.println(" exit ");
	}

}
