/*
 * Sends work-order requests to a remote service from background Eclipse jobs: generic queries,
 * saves, file uploads and deletion of uploaded files. Each method picks the web endpoint or the
 * core endpoint from the useWebService flag. A reply is accepted only when its code is 8; any
 * other code is raised as a ServerException carrying that code. Accepted beans and failures are
 * passed to the caller's callback, mostly through Display.asyncExec so that the callback runs on
 * the SWT UI thread. Methods return at once, so callers must not expect the callback before the
 * method returns.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class WorkOrderCtrl extends KSCtrl {

    /**
     * Evaluated once when the controller is created, true if either of the two increment services
     * is enabled; services enabled later do not change it.
     */
    private boolean useWebService = localMemoryService.isServiceEnabled(IncrementServices.AF_WEB2016.name()) || localMemoryService.isServiceEnabled(IncrementServices.AF_JOBSHEET.name());

    /**
     * The action string is sent unchanged as the request name, and params are passed as given.
     */
    public void queryData(final String action, final Map<String, Object> params, final KsCommCommand callback) {
        new Job("requestData") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    KsMessage message = null;
                    // province and city lists are always requested from the core service
                    if ("nv_csi_companyInfo_provinceList".equals(action) || "nv_csi_companyInfo_cityList".equals(action)) {
                        message = (KsMessage) Httptools.requestCore(action, params);
                    } else if (useWebService) {
                        message = (KsMessage) Httptools.requestWebCore(action, params);
                    } else {
                        message = (KsMessage) Httptools.requestCore(action, params);
                    }
                    // 8 is the only accepted code; a null message also ends in the catch block,
                    // through the resulting exception.
                    if (message.getCode() != 8) {
                        throw new ServerException(message.getCode());
                    }
                    final Object bean = message.getBean();
                    PrintInfoUtil.print("------------------bean:" + bean);
                    // The bean is captured in a final local so the UI-thread runnable can deliver
                    // it after the job thread moves on.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doCallback(bean);
                        }
                    });
                } catch (Throwable e) {
                    PrintInfoUtil.print("查询工单数据 " + action, e);
                    // Errors of any kind, including the ServerException thrown above, reach
                    // doException on the UI thread.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }


    /**
     * Same flow as queryData, but with no province or city special case: the endpoint depends only
     * on useWebService.
     */
    public void saveData(final String action, final Map<String, Object> params, final KsCommCommandImpl callback) {
        Job job = new Job("requestSaveData") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    KsMessage message = null;
                    if (useWebService) {
                        message = (KsMessage) Httptools.requestWebCore(action, params);
                    } else {
                        message = (KsMessage) Httptools.requestCore(action, params);
                    }
                    if (message.getCode() != 8) {
                        throw new ServerException(message.getCode());
                    }
                    final Object bean = message.getBean();
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doCallback(bean);
                        }
                    });
                } catch (Throwable e) {
                    PrintInfoUtil.print("添加工单保存数据:" + action, e);
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Uploads the local file at filePath under the fixed action "jobSheet_uploadFile"; on success
     * the bean goes to onResult rather than doCallback.
     */
    public void uploadFile(final String filePath, final KsCommCommandImpl callback) {
        Job job = new Job("sendFile") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    KsMessage message = null;
                    if (useWebService) {
                        message = (KsMessage) Httptools.sendFileToWebCore("jobSheet_uploadFile", filePath, null);
                    } else {
                        message = (KsMessage) Httptools.sendFileToCore("jobSheet_uploadFile", filePath, null);
                    }
                    if (message.getCode() != 8) {
                        throw new ServerException(message.getCode());
                    }
                    final Object bean = message.getBean();
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.onResult(bean);
                        }
                    });
                } catch (Throwable e) {
                    // The failure is logged wrapped in a ClientException with code 9600, but the
                    // callback receives the original throwable.
                    PrintInfoUtil.print("添加工单 - 发送文件", new ClientException(9600, e));
                    // Unlike the success path, doException runs here on the job's worker thread,
                    // not through Display.asyncExec.
                    callback.doException(e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Asks the server to delete uploaded files through "jobSheet_delUploadFile", passing the ids
     * string as given under the "ids" key.
     */
    public void deleteUploadFile(final String ids, final KsCommCommandImpl callback) {
        Job job = new Job("sendFile") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Map sendParams = new HashMap();
                    sendParams.put("ids", ids);
                    KsMessage message = null;
                    if (useWebService) {
                        message = (KsMessage) Httptools.requestWebCore("jobSheet_delUploadFile", sendParams);

                    } else {
                        message = (KsMessage) Httptools.requestCore("jobSheet_delUploadFile", sendParams);
                    }
                    if (message.getCode() != 8) {
                        throw new ServerException(message.getCode());
                    }
                    final Object bean = message.getBean();
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.onResult(bean);
                        }
                    });
                } catch (Throwable e) {
                    PrintInfoUtil.print("添加工单 - 删除上传的文件", new ClientException(9600, e));
                    // As in uploadFile, the exception is delivered on the job thread while success
                    // goes through the UI thread.
                    callback.doException(e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

}
