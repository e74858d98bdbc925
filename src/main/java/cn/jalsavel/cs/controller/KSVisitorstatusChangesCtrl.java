/*
 * Keeps one lazily created instance and turns each incoming status message into a
 * dealVisitorStatus call, which schedules an Eclipse background job.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.jboss.netty.util.internal.ConcurrentHashMap;

/**
 * 此控制类用来实现访客状态变化后对它的处理
 */
public class KSVisitorstatusChangesCtrl extends KSCtrl {


	// 利用内部类实现getInstance线程安全
	private static class TdHolder {
		private static KSVisitorstatusChangesCtrl INSTANCE = new KSVisitorstatusChangesCtrl();
	}

	 Map<Long, Object> statusMap = new ConcurrentHashMap<>();
	 Map<Long, Object> pendingStatusMap = new ConcurrentHashMap<>();

	public static KSVisitorstatusChangesCtrl getInstance(){
		return TdHolder.INSTANCE;
	}

	public void onMessageReceived(MessageBean messageBean) {
		if (messageBean == null) {
			return;
		}

		Object msgContent = messageBean.getMsgContent();
		messageBean.getSendTime(); // 状态产生时间

		Long curRecId = null;

		// Only a TdVisitorInfoForm supplies a rec id. A TdVisitorInfoSubForm or other content
		// leaves curRecId null, yet dealVisitorStatus is still called.
		if (msgContent instanceof TdVisitorInfoForm) {
			TdVisitorInfoForm vForm = (TdVisitorInfoForm) msgContent;
			curRecId = vForm.getBaseRecId();
		} else if (msgContent instanceof TdVisitorInfoSubForm) {
			TdVisitorInfoSubForm subForm = (TdVisitorInfoSubForm) msgContent;

		}
		dealVisitorStatus(curRecId);

	}

	/**
	 * The job is scheduled with no delay, so the caller returns at once.
	 */
	public void dealVisitorStatus(final Long curRecId) {
		Job job = new Job("dealVisitorStatus") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
