/*
 * Simulates a visitor being handed between service staff. After a random delay it marks the shared
 * visitor form with status 4 and no service id. A background job then sends a trace message and
 * marks the form status 1 under the local customer's id. Both updates go through
 * SocketCtrl.receiveVisitorInfo as a MessageBean wrapping the same form object.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.socket.common.MessageBean;

import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * 模拟访客状态变化并发送轨迹消息
 */
class TraceTaskStarter implements Runnable {
    final TraceTask task;
    final Display display;

    TraceTaskStarter(TraceTask traceTask, Display display) {
        this.task = traceTask;
        this.display = display;
    }

    @Override
    public void run() {
        // The delay is 0 to 2099 ms. Display.timerExec must be called on the display's UI thread,
        // so this run method has to execute there.
        int random = new Random().nextInt(2100);
        display.timerExec(random, new Runnable() {
            public void run() {
                task.currentForm.setBaseCurStatus(4);
                task.currentForm.setBaseCurCsId(null);
                MessageBean m = new MessageBean();
                m.setMsgContent(task.currentForm);
                SocketCtrl.getInstance().receiveVisitorInfo(m);
            }
        });

        // The job is scheduled at three times the random delay, e.g. 1500 ms for 500, so it
        // normally runs after the status-4 update has fired.
        Job job = new Job("du") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    task.visitorTest.sendTraceMessage(task.currentForm, "33");
                    Thread.currentThread();
                    task.currentForm.setBaseCurStatus(1);
                    // The reassigned service id comes from the memory service that
                    // VisitorInfoTest.start loads.
                    task.currentForm.setCurCsId(task.visitorTest.localMemoryService.getCustInfo().getBaseCustomerId());
                    MessageBean m = new MessageBean();
                    m.setMsgContent(task.currentForm);
                    SocketCtrl.getInstance().receiveVisitorInfo(m);
                } catch (Exception e) {
                    return new Status(IStatus.ERROR, TraceTaskStarter.class.getPackage().getName(),
                            "Sending the trace message failed", e);
                }
                // Reports OK when sending succeeds.
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                // Matching the test's shared lock object puts every such job in one family, so
                // job-manager family calls like cancel or join can reach them together.
                return task.visitorTest.lock.equals(family);
            }
        };
        // 执行轨迹
        job.schedule(3 * random);
    }
}
