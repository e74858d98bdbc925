/*
 * Offers a lazily created singleton that fetches the custom card setting from the server in a
 * background job.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 聊天区名片
 *
 */
public class VisitorCustomCardCtrl extends KSCtrl {
	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * creates the instance exactly once.
	 */
	private static class TdHolder {
		private static VisitorCustomCardCtrl instance = new VisitorCustomCardCtrl();
	}
	public static VisitorCustomCardCtrl getInstance() {
		return TdHolder.instance;
	}
	
	
	/**
	 * 加载自定义名片地址
	 */
	public void loadCustomCardUrl() {
		Job job = new Job(""){
			@SuppressWarnings({ "restriction", "rawtypes" })
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// No parameters are sent and the reply is parsed as a Map. Any code other than
					// 8 is thrown and then logged below.
					KsMessage msg = (KsMessage) Httptools.requestCoreJson("cc_customCard", null, Map.class);
					if (msg.getCode() != 8) {
						throw new ServerException(msg.getCode());
					}
					KSUtil.getString((Object) msg.getBean());
				} catch (Exception e) {
					// Errors are only logged, and the job reports OK in every case.
					PrintInfoUtil.print("加载自定义名片 url", e);
				}
				return  Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
}
