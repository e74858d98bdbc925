/*
 * Walks the visitor list held by the local memory service, one visitor per timer run, and has
 * VisitorInfoTest schedule "11" trace messages for each. The index advances after each scheduled
 * visitor, and the task cancels itself once the index reaches the last list position. currentForm
 * keeps the visitor handled most recently, which TraceTaskStarter later reads and updates.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.TimerTask;

import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * 轨迹任务
 */
class TraceTask extends TimerTask {

    /**
     * Starts at 1, so position 0 of the visitor list is never picked by the list branch.
     */
    int index = 1;

    /**
     * Stays null until a run picks a visitor.
     */
    TdVisitorInfoForm currentForm = null;

    final VisitorInfoTest visitorTest;

    TraceTask(VisitorInfoTest visitorTest) {
        super();
        this.visitorTest = visitorTest;
    }

    @Override
    public void run() {
        try {
            if (index < 0) {
                TdVisitorInfoForm form = (TdVisitorInfoForm) visitorTest.localMemoryService.getVisitorList().get(0);
                currentForm = new TdVisitorInfoForm();
                // The copy gets a new record id, name and status below without editing the first
                // listed visitor.
                BeanUtilsBean.getInstance().copyProperties(currentForm, form);
                // For example, index -1 gives id 20199 and visitor id "newexample_20199".
                long visitorId = 20200 + index;
                currentForm.setBaseRecId(visitorId);
                currentForm.setVisitorName(" 新测试访客 " + visitorId);
                currentForm.setBaseVisitorId("newexample_" + visitorId);
                currentForm.setBaseCurStatus(5);
                MessageBean message = new MessageBean();
                message.setMsgContent(currentForm);
                SocketCtrl.getInstance().receiveVisitorInfo(message);
            } else {
                List visitorList = visitorTest.localMemoryService.getVisitorList();
                int length = visitorList.size() - 1;
                // Stops once index reaches size - 1. With 5 visitors, only positions 1 to 3 get
                // tasks.
                if (visitorList == null || length <= 0 || index >= length) {
                    // cancel() stops later runs but not this one, so the return skips scheduling.
                    this.cancel();
                    return;
                } else {
                    currentForm = (TdVisitorInfoForm) visitorList.get(index);
                }
            }
            // Not reached on the cancelling run.
            visitorTest.scheduleTraceMessages(currentForm, "11");
            // A failed property copy skips this, so the next run keeps the same index.
            index++;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
