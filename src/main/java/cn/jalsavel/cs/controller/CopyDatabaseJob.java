package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.bean.OcVersion;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.from.KSScheduleFrom;

import java.io.File;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class CopyDatabaseJob extends Job{

    CopyDatabaseJob(SaveCardBaseCtrl controller, String name, String filename, long startSize, long totalSize, String scheduleName, KSFrame2015 frame, OcVersion version, int startPercent, int span) {
        super(name);
        this.controller = controller;
        this.fileName = filename;
        this.startSize = startSize;
        this.totalSize = totalSize;
        this.scheduleName = scheduleName;
        this.frame = frame;
        this.version = version;
        this.startPercent = startPercent;
        this.span = span;
    }

    /**
     * Returns at once. It only starts a timer task that reports how far the target file has grown.
     */
    protected IStatus run(IProgressMonitor monitor) {

        // Only one progress task runs at a time. It clears this field itself when finished.
        if (controller.progressTask == null) {
            controller.progressTimer.purge();
            controller.progressTask = new TimerTask() {
                private int lastProgress = -1;

                public void run() {
                    try {
                        // Example: startSize 0, totalSize 200 MB and a file of 50 MB give 25. A
                        // zero totalSize throws, and that is logged on every tick.
                        int progress = (int)((new File(controller.rootDir + fileName).length() - startSize) * 100 / totalSize);
                        // The schedule is only updated when the percentage changes.
                        if (lastProgress != progress) {
                            KSScheduleFrom form = new KSScheduleFrom(scheduleName, progress, null);
                            controller.updateScheduleProgress(frame, version.getDownMonth(), startPercent + span, form, controller.repairNum,true);
                            PrintInfoUtil.print("复制数据库 progress: " + progress + "qw: " + lastProgress);
                            lastProgress = progress;
                        }
                        // At 99 or more the task cancels itself and frees the slot for the next
                        // copy job.
                        if (progress >= 99) {
                            this.cancel();
                            controller.progressTask = null;
                        }
                    } catch (Throwable e) {
                        PrintInfoUtil.print("复制数据库",e);
                    }
                }
            };
            // maxProgress serves as both the first delay and the period, in milliseconds.
            controller.progressTimer.schedule(controller.progressTask, controller.maxProgress, controller.maxProgress);
        }
        return Status.OK_STATUS;
    }

    final String fileName;
    final long startSize, totalSize;
    final String scheduleName;
    final KSFrame2015 frame;
    final OcVersion version;
    final int startPercent, span;
    final SaveCardBaseCtrl controller;
}
