/*
 * Drives the email reply workflow: it opens and reuses the send dialog and the account settings
 * dialog, loads and saves mail accounts for the current customer through the file service, and
 * sends mail on a background job. sendEmail takes the first stored account and validates it and
 * the message fields. It then builds an EmailInfo and hands it to EmailSendding, or reopens the
 * settings dialog when the account is unusable. The two dialog fields are shared state, and
 * openMailSetDialog takes its parent shell from the send dialog, so the send dialog has to be
 * opened first.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.email.EmailInfo;
import cn.jalsavel.cs.email.EmailSendding;
import cn.jalsavel.cs.maintool.leaveword.NateMailSet;
import cn.jalsavel.cs.maintool.leaveword.SendmailReplyto;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 邮件操作控制类
 *
 */
public class EmailCtrl extends BaseCtrl {

    private NateMailSet mailSetDialog; 					//邮箱配置
    private SendmailReplyto sendmailReplyDialog;   		//邮件回复收发

    /**
     * 打开发送邮件对话框
     * @param sourceType
     * @param shell
     */
    public void openSendmailReply(final int sourceType, final Shell shell, final Map<String, Object> params) {
        // A live dialog is reused, so while it stays open the sourceType, shell and params of a
        // later call are not applied; they are only passed at construction.
        if(sendmailReplyDialog == null || sendmailReplyDialog.isFrameDisposed()){
            sendmailReplyDialog = new SendmailReplyto(sourceType, shell, this, params);
        }
        sendmailReplyDialog.open();
    }

    /**
     * 打开发送邮件对话框
     * @param sourceType
     */
    public void openSendmailReply(final int sourceType, final Map<String, Object> params) {
        // Uses the application's main shell as the parent.
        openSendmailReply(sourceType, MainCtrl.getInstance().getMainShell(), params);
    }

    /**
     * 打开邮箱配置对话框
     */
    public void openMailSetDialog() {
        if(mailSetDialog == null || mailSetDialog.isFrameDisposed()){
            // The settings dialog is parented to the send dialog's shell, and its account list is
            // read only when it is created.
            mailSetDialog = new NateMailSet(sendmailReplyDialog.getShell(), this, getEmailAccounts());
        }
        mailSetDialog.open();
    }

    /**
     * 获取邮箱账号配置
     */
    public List<EmailAccount> getEmailAccounts() {
        // Accounts are keyed by the current customer's company id and customer id, so a different
        // customer reads a different list.
        return fileService.loadEmailAccounts(getCurrentCustomer().getBaseCompId(), getCurrentCustomer().getBaseCustomerId());
    }

    /**
     * 保存邮箱账号配置
     * @param list
     */
    public void saveEmailAccounts(List<EmailAccount> list) {
        // A null list is ignored entirely: nothing is written and the settings dialog stays open.
        if(list == null) {
            return;
        }
        fileService.saveEmailAccounts(getCurrentCustomer().getBaseCompId(), getCurrentCustomer().getBaseCustomerId(), list);
        if(mailSetDialog != null && !mailSetDialog.isFrameDisposed()) {
            mailSetDialog.close();
        }
    }

    /**
     * 发送邮件
     */
    public void sendEmail(final SendmailReplyto replyTo, final List<String> toAddress, final List<String> carbonCopyAddress, final List<String> sCarbonCopyAddress,
                          final String emailtitle, final String emailcontent, final String[] attachfileList, final int sourceType, final Map<String, Object> params) {
        if(replyTo != null && !replyTo.isFrameDisposed()){
            // Progress is shown before the job starts, and the finally block below hides it again
            // and re-enables sending.
            replyTo.setProgressVisible(true);
        }
        Job job = new Job("sendEmail") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    String message = "";
                    List<EmailAccount> emailAccounts = getEmailAccounts();
                    EmailAccount emailAccount = null;
                    // Only the first stored account is used. A missing or empty list, a null first
                    // entry or an entry without a sender address gives err_erorconfig. An
                    // incomplete account gives err_ea_config in place of the validator's own text.
                    if(emailAccounts != null && emailAccounts.size() >= 1) {
                        emailAccount = emailAccounts.get(0);
                        if(emailAccount == null || KSUtil.isEmpty(emailAccount.getSenderAddress())){
                            message = Messages.err_erorconfig;
                        }else{
                            //检查邮件账号信息是否完整
                            message = KSValidateDialog.checkEmailAccount(emailAccount);
                            if(message.length() != 0){
                                message = Messages.err_ea_config;
                            }
                        }
                    } else {
                        message = Messages.err_erorconfig;
                    }

                    if(message.length() != 0){
                        // A configuration error stops the send and opens the settings dialog on
                        // the UI thread so the account can be corrected; the job still returns OK.
                        KSPromptDialog.showErrorMessageDefault(sendmailReplyDialog.getShell(), message);
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                openMailSetDialog();
                            }
                        });
                        return Status.OK_STATUS;
                    }

                    //邮件发送必须填写的信息验证
                    message = KSValidateDialog.checkEmailSend(toAddress, emailtitle, emailcontent);
                    // A missing recipient, title or content only prompts the user; the settings
                    // dialog is not opened.
                    if(message.length() != 0){
                        KSValidateDialog.showPrompt(sendmailReplyDialog.getShell(), message);
                        return Status.OK_STATUS;
                    }

                    // The dialog may have been closed while validation ran, and in that case
                    // nothing is sent.
                    if(replyTo.isFrameDisposed()){
                        return Status.OK_STATUS;
                    }

                    EmailInfo infobean = new EmailInfo();
                    infobean.setSmtpHost(emailAccount.getSmtp());
                    boolean isSSLOPen = emailAccount.isSSL();
                    // With SSL on, the port is fixed at 465 and the stored port is ignored;
                    // otherwise a port below 1 becomes 0, e.g. a stored -1 is sent as "0".
                    if(isSSLOPen){
                        infobean.setSmtpPort("465");
                    }else{
                        int port = emailAccount.getPort();
                        port = port < 1 ? 0 : port;
                        infobean.setSmtpPort(String.valueOf(port));
                    }
                    infobean.setSsl(isSSLOPen);
                    // Authentication is always requested, using the account's login name and
                    // password.
                    infobean.setAuth(true);

                    infobean.setUserName(emailAccount.getLoginName());
                    infobean.setPassword(emailAccount.getPassWord());
                    infobean.setFromAddress(emailAccount.getSenderAddress());
                    infobean.setToAddress(toAddress);
                    infobean.setCcAddress(carbonCopyAddress);
                    infobean.setBccAddress(sCarbonCopyAddress);
                    infobean.setSubject(emailtitle);
                    infobean.setContent(emailcontent);
                    infobean.setAttachFileNames(attachfileList);
                    infobean.setFromName(emailAccount.getSenderName());

                    try{
                        EmailSendding.sendMail(infobean);
                        PrintInfoUtil.print("邮件发送成功！");

                        // sourceType 1 means the leave-word list: params must hold a Long under
                        // "leaveId", and the leave-word controller records the reply instead of
                        // this method showing the success prompt.
                        if(sourceType == 1) {
                            //来自留言列表
                            Long leaveId = (Long)params.get("leaveId");
                            //发送邮件回复留言
                            if(!replyTo.isFrameDisposed()){
                                MainCtrl.getInstance().getVisitorLeaveWordCtrl().sendEmailResponse(replyTo, leaveId, emailcontent);
                            }
                        } else {
                            if(!replyTo.isFrameDisposed()){
                                KSPromptDialog.showInfoDefaultTitle(replyTo.getShell(), Messages.email_sendsuccess, true);
                            }
                        }
                    }catch(Throwable e){
                        PrintInfoUtil.print("邮件发送失败！send:[" + emailAccount.getSenderAddress() + "],recv:[" + toAddress + "]", e);
                        message = e.getMessage();
                        // The text shown comes from the deepest cause in the chain, e.g. a wrapper
                        // whose cause is a socket error shows the socket error's message.
                        while((e = e.getCause()) != null){
                            message = e.getMessage();
                        }
                        //qq邮箱异常信息乱码
                        if(infobean.getSmtpHost().indexOf("qq.") != -1) {
                            // For hosts containing that substring, the message's characters are
                            // taken as ISO-8859-1 bytes and decoded again as GBK.
                            message = new String(KSUtil.getString(message).getBytes("ISO-8859-1"), "GBK");
                        }
                        KSPromptDialog.showErrorShort(replyTo.getShell(), Messages.email_sendfail + "\n" + message);
                    }
                } catch(Throwable t) {
                    // Any other failure, including one thrown while reporting a send error, is
                    // only logged.
                    PrintInfoUtil.print("发送邮件", t);
                } finally {
                    // Posted to the UI thread because the job runs outside it; it does nothing
                    // once the dialog has been closed.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            //设置发送按钮可用
                            if(!replyTo.isFrameDisposed()){
                                replyTo.setSendEnabled(true);
                                replyTo.setProgressVisible(false);
                            }
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 关闭发送邮件对话框
     */
    public void closeSendmailReply() {
        // Closes the shared send dialog, which must already have been created by
        // openSendmailReply.
        sendmailReplyDialog.close();
    }

}
