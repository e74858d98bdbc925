package cn.jalsavel.cs.controller;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.CustomerInfo;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.swt.widgets.Display;
import org.jboss.netty.channel.Channel;

/**
 * This class sends client-side socket requests as MessageBean objects through MainClient. Each
 * public method catches its own exceptions and only logs them, so callers never see a failure.
 */
public class SocketCtrl extends SocketPantCtrl {

    // =============================================================client客户调用=============================================
    /**
     * 断线重新登录
     * 
     * @param newStatus
     */
    public void relogin(Integer newStatus) {

        try {
            BaseCustInfoForm myInfo = this.localMemoryService.getLoginCustInfo();

            boolean isExitCancel = MainClient.getInstance().isSuspended();

            StringBuffer buffer = new StringBuffer();
            buffer.append("socket请求消息 断线重新登录  status:").append(newStatus);
            // A null login info throws here. The outer catch logs it and no relogin is sent.
            buffer.append(" myInfo: ").append(myInfo).append(" myInfo").append(myInfo.getBaseCustomerId());
            buffer.append(" isExitCancel： " + isExitCancel);
            ErrorUtil.errorLog(buffer.toString(), new RuntimeException("socket请求消息 断线重新登录 11:" + isExitCancel));

            // When the client is suspended, no relogin request is built or sent. The attempt has
            // already been logged above.
            if (isExitCancel) {
                return;
            }

            String password = null;
            String loginCode = null;
            // Other customer form types leave loginCode and password null in the CustomerInfo.
            if (myInfo instanceof PcCustomerInfo) {
                password = ((PcCustomerInfo) myInfo).getPassword();
                loginCode = ((PcCustomerInfo) myInfo).getLoginCode();
            } else if (myInfo instanceof McCustInfoForm) {
                password = ((McCustInfoForm) myInfo).getPassword();
                loginCode = ((McCustInfoForm) myInfo).getLoginCode();
            }

            ErrorUtil.errorLog("socket请求消息 断线重新登录 status:" + newStatus + " myInfo: " + myInfo + " customerId:" + myInfo.getBaseCustomerId(), new RuntimeException("socket请求消息 断线重新登录 22"));

            String macAddr = SystemProcess.getMACAddresses();
            String ipAddr = this.localMemoryService.getClientAddress();

            CustomerInfo customerinfo = new CustomerInfo(this.getCompId(), this.getLoginName(), loginCode, password, macAddr, ipAddr);

            MessageBean bean = new MessageBean();
            bean.setSenderId(myInfo.getBaseCustomerId());
            bean.setMsgContent(customerinfo);
            bean.setMsgType(59);
            bean.setActionType(1);
            // The requested status rides in the receiverIds field of the relogin message.
            bean.setReceiverIds(newStatus);// 状态放到接收人里面
            bean.setSenderName("7.09.46");
            bean.setLanguageType(KsConstant.OnlineCsType.PC.name());

            MainClient.getInstance().sendMessage(bean);

            // 日志中不记录密码
            String msgXml = MainClient.getXmlSerializer().toXML(bean);
            // The password is masked only in the logged copy, after the bean has been sent. Every
            // occurrence of its text in the XML is masked, including inside other fields. An empty
            // password is skipped because String.replace with an empty target would insert the
            // stars between every character.
            if (password != null && !password.isEmpty()) {
                msgXml = msgXml.replace(password, "******");
            }
            ErrorUtil.errorLog("socket请求消息 断线重新登录  msg: " + msgXml, new RuntimeException());

        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 断线重新登录出错！", e);
        }
    }

    private Integer lastOnlineStatus; // 保存最后一次修改的状态

    /**
     * 手动修改在线状态(人工干扰)
     * 
     * @param newStatus
     */
    public void requestManualStatus(Integer newStatus) {

        MainClient client = MainClient.getInstance();

        Channel channel = client.getChannel();
        int readyState = client.getState();

        StringBuffer buffer = new StringBuffer();
        buffer.append("reqHandMyStatus newStatus：").append(newStatus);
        buffer.append("channel:").append(channel);
        if (channel != null) {
            // The value logged as isConnect is the negation of channel.isConnected(), so "true"
            // here means the channel is not connected.
            buffer.append(" isConnect: ").append(!channel.isConnected());
        }
        buffer.append(" status: ").append(readyState);
        ErrorUtil.errorLog(buffer.toString(), new ServerException("手动修改客服在线状态"));

        // The delayed task acts only while lastOnlineStatus holds a positive value. After this
        // reset, the run scheduled below only logs unless the field is set again first.
        lastOnlineStatus = null;// 置空

        // A status is sent directly only on a connected channel with a non-zero client state.
        // Otherwise a reconnect is requested and newStatus is not sent on this path.
        if (channel != null && channel.isConnected() && readyState != 0) {
            // Passing -1 to timerExec cancels any pending run of this same Runnable, so
            // createDelayStatusTask must keep returning one shared instance; a new instance would
            // not cancel the earlier one. The call is then rescheduled for 5010 ms. Both calls
            // must run on the SWT UI thread.
            Display.getDefault().timerExec(-1, createDelayStatusTask());// 停止定时操作
            Display.getDefault().timerExec(5 * 1000 + 10, createDelayStatusTask());

            sendOnlineStatus(newStatus, false);

        } else {// 重新连接

            client.reconnect(1, "手动修改客服在线状态 reqHandMyStatus");
        }
    }

    private Runnable delayStatusTask;

    /**
     * This is created lazily and reused, so every timerExec call in this class refers to the same
     * Runnable. Each schedule runs it once; it does not reschedule itself.
     */
    private Runnable createDelayStatusTask() {
        if (delayStatusTask == null) {
            delayStatusTask = new Runnable() {
                private int retryCount = 0;

                @Override
                public void run() {
                    try {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("延时修改状态 myNewStatus：").append(lastOnlineStatus);
                        buffer.append(" num：").append(retryCount);
                        int readyState = 0;
                        Channel channel = null;
                        // When no positive status is pending, the task neither sends nor
                        // reconnects; it only logs.
                        if (lastOnlineStatus != null && lastOnlineStatus > 0) {
                            MainClient client = MainClient.getInstance();

                            channel = client.getChannel();
                            readyState = client.getState();
                            // retryCount counts up only when a status is actually sent. Values 0
                            // to 3 pass, so at most four delayed resends happen before a reconnect
                            // resets the counter to 0. The counter lives in the shared task, so it
                            // carries over between schedules.
                            if (channel != null && channel.isConnected() && retryCount <= 3 && readyState != 0) {
                                retryCount++;
                                sendOnlineStatus(lastOnlineStatus, false);
                            } else {
                                retryCount = 0;
                                client.reconnect(1, "延时修改状态 delayMyStatus ");
                            }
                        }

                        buffer.append("channel:").append(channel);
                        if (channel != null) {
                            // As in requestManualStatus, isConnect is logged negated.
                            buffer.append(" isConnect: ").append(!channel.isConnected());
                        }
                        buffer.append(" status: ").append(readyState);
                        ErrorUtil.errorLog(buffer.toString(), new ServerException("延时修改状态"));
                    } catch (Exception e) {
                        PrintInfoUtil.print("延时修改状态", e);
                    }
                }
            };

        }

        return delayStatusTask;
    }

    /**
     * 改变在线状态
     * 
     * @param newStatus
     */
    public void changeOnlineStatus(Integer newStatus) {
        sendOnlineStatus(newStatus, false);
    }

    /**
     * 发送在线状态
     * 
     * @param newStatus
     */
    public void sendOnlineStatus(Integer newStatus, boolean isReconn) {
        PrintInfoUtil.print("socket修改在线状态 newStatus:" + newStatus + "  isReconn:" + isReconn);

        try {
            Integer myStatus = this.getCustStatus();

            // The status is sent only when it differs from the current one, unless isReconn forces
            // it. The status itself travels in msgType. A null current status throws inside the
            // try, so nothing is sent.
            if (!myStatus.equals(newStatus) || isReconn) {// 状态不同的情况下，或者重新连接的情况下才取发送请求

                MessageBean bean = new MessageBean();
                bean.setActionType(1);
                bean.setMsgType(newStatus);
                bean.setSenderId(this.getCustomerId());

                MainClient.getInstance().sendMessage(bean);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 修改客服在线状态出错！", e);
        }
    }

    /**
     * 邀请|快速邀请
     * 
     * @param recId
     */
    public void sendQuickInvite(Long recId) {
        // Double and single quotes in the login name are escaped so the name can sit inside the
        // quoted value. For example, login name a"b becomes {ln:"a\"b"}.
        String quickInviteData = KSUtil.getString(this.getLoginName()).replace("\"", "\\\"").replace("'", "\\'");
        quickInviteData = "{ln:\"" + quickInviteData + "\"}";
        this.sendQuickInviteMessage(recId, quickInviteData);
    }

    /**
     * 邀请|快速邀请,可以指定快速邀请事件
     * 
     * @param recId
     */
    public void sendQuickInviteMessage(Long recId, String sendQuickInviteMessage) {

        try {
            // Anything thrown by ensureActive is caught below, so no invite is sent and onceInvite
            // is left unchanged.
            this.sessionGuard.ensureActive();
            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);
            BaseCustInfoForm myInfo = this.localMemoryService.getLoginCustInfo();

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(14);
            bean.setSenderId(myInfo.getBaseCustomerId());
            bean.setSenderName(this.getNickName());

            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());
            bean.setMsgContent(sendQuickInviteMessage);
            bean.setCompId(myInfo.getBaseCompId());

            MainClient.getInstance().sendMessage(bean);

            // onceInvite is set only after sendMessage returns without throwing.
            if (!KSUtil.isTrue(visitorForm.getOnceInvite())) {
                visitorForm.setOnceInvite(true);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 快速邀请出错！", e);
        }
    }

    /**
     * 
     * 直接对话
     * 
     * @param recId
     */
    public void sendDirectChatInvite(Long recId) {
        this.sendChatInvite(recId, 2);
    }

    /**
     * 自动对话
     * 
     * @param recId
     */
    public void sendAutoChatInvite(Long recId) {
        this.sendChatInvite(recId, 1);
    }

    /**
     * 主动会话
     * 
     * @param recId
     * @param inviteType
     */
    public void sendChatInvite(Long recId, int inviteType) {
        try {
            this.sessionGuard.ensureActive();
            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(15);
            bean.setSenderId(this.getCustomerId());
            // The sender name is the nickname and login name joined by §. For example, nick "Amy"
            // and login "amy01" give "Amy§amy01".
            bean.setSenderName(this.getNickName() + "§" + this.getLoginName());

            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            Map<String, Object> msgContent = new HashMap<String, Object>();
            msgContent.put("inviteType", inviteType);
            msgContent.put("compId", this.getCompId());

            bean.setMsgContent(msgContent);

            MainClient.getInstance().sendMessage(bean);

            if (!KSUtil.isTrue(visitorForm.getOnceInvite())) {
                visitorForm.setOnceInvite(true);
            }

        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 直接对话出错！", e);
        }
    }

    /**
     * 接受对话
     * 
     * @param recId
     */
    public void acceptChat(Long recId) {

        try {
            PrintInfoUtil.print("   socket请求消息 - 接受对话 recId: " + recId);

            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);

            bean.setMsgType(21);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            // Only acceptChat and changeInviteToLeave tolerate a missing visitor form. The sibling
            // methods read it unguarded, so a missing form makes them log an error and send
            // nothing.
            if (visitorForm != null) {
                bean.setSiteId(visitorForm.getSiteId());
                bean.setLanguageType(visitorForm.getLanguage());
            }

            MainClient.getInstance().sendMessage(bean);

        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 接受对话出错！", e);
        }
    }

    /**
     * 拒绝
     * 
     * @param recId
     */
    public void rejectChat(Long recId) {
        try {
            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(22);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 拒绝对话出错！", e);
        }
    }

    /**
     * 结束对话
     * 
     * @param recId
     */
    public void endChat(Long recId) {
        try {
            BaseVisitorInfoForm visitorForm = this.localMemoryService.getBaseVisitorForm(recId);
            // SDK visitors are ended through KSSDKCtrl instead of a socket message.
            if (visitorForm instanceof SdkTdVisitorInfoForm) {
                SdkTdVisitorInfoForm sdkTdVisitorForm = (SdkTdVisitorInfoForm) visitorForm;
                KSSDKCtrl.getInstance().endSdkDialogByVisitor(sdkTdVisitorForm);
            } else {

                MessageBean bean = new MessageBean();
                bean.setActionType(1);
                bean.setMsgType(24);
                bean.setSenderId(this.getCustomerId());
                bean.setSenderName(this.getNickName());
                bean.setReceiverIds(new String[]{recId.toString()});
                // Form types other than TdVisitorInfoForm are sent without a site or language.
                if (visitorForm instanceof TdVisitorInfoForm) {
                    TdVisitorInfoForm tdVisitorForm = (TdVisitorInfoForm) visitorForm;
                    bean.setSiteId(tdVisitorForm.getSiteId());
                    bean.setLanguageType(tdVisitorForm.getLanguage());
                }

                MainClient.getInstance().sendMessage(bean);

            }
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 结束对话出错！", e);
        }
    }

    /**
     * 接受转接
     * 
     * @param recId
     */
    public void acceptTransfer(Long recId) {
        try {

            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(40);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 接受转接出错！", e);
        }
    }

    /**
     * This matches acceptTransfer except for message type 804.
     */
    public void acceptTransferExt(Long recId) {
        try {

            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(804);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 接受转接出错！", e);
        }
    }

    /**
     * 拒绝转接
     * 
     * @param recId
     */
    public void rejectTransfer(Long recId) {
        try {
            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(41);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 拒绝转接出错！", e);
        }
    }

    /**
     * 将邀请中的访客改为离开
     */
    public void changeInviteToLeave(Long recId) {
        try {
            // A null recId returns silently without sending.
            if (recId == null) {
                return;
            }
            TdVisitorInfoForm visitorForm = null;
            visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setReceiverIds(recId + "");
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            if (visitorForm != null) {
                bean.setSiteId(visitorForm.getSiteId());
            }
            bean.setMsgType(57);

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 将邀请中的访客改为离开！", e);
        }
    }

    /**
     * 将转接中的访客改等待应答
     */
    public void changeTransferToWaiting(Long recId) {
        try {

            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setReceiverIds(recId + "");
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());

            bean.setMsgType(52);
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 将转接中的访客改为等待应答！", e);
        }
    }

    /**
     * 发送消息给同事
     * 
     * @param msgContent
     * @param custStatusMap
     */
    public void sendColleagueMessage(String msgContent, Map<Integer, Integer> custStatusMap) {
        try {
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(11);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setMsgContent(msgContent);
            bean.setReceiverIds(custStatusMap);

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 发送消息给同事！", e);
        }
    }

    /**
     * 发送自动问候语
     * 
     * @param recId
     * @param sendBean
     */
    public void sendGreetingToVisitor(Long recId, MessageBean sendBean) {
        try {
            this.saveVisitorMessage(recId, sendBean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 给访客发送自动问候语！", e);
        }
    }

    /**
     * 客服发送消息给访客(直接发送)
     * 
     * @param recId
     * @param sendBean
     */
    public void sendMessageToVisitor(Long recId, MessageBean sendBean) {
        try {
            this.saveVisitorMessage(recId, sendBean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 客服发送消息给访客！", e);
        }
    }

    /**
     * 重新发送消息给访客
     * 
     * @param visitorForm
     * @param sendTime
     * @param msgContent
     * @param msgId
     */
    public void resendMessageToVisitor(BaseVisitorInfoForm visitorForm, Date sendTime, Map<String, Object> msgContent, Long msgId) {
        try {
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            if (visitorForm instanceof TdVisitorInfoForm) {
                bean.setSiteId(((TdVisitorInfoForm) visitorForm).getSiteId());
            }
            bean.setReceiverIds(new String[]{visitorForm.getBaseRecId().toString()});
            bean.setSendTime(sendTime);
            bean.setMsgContent(msgContent);

            Integer status = visitorForm.getBaseCurStatus();
            // Visitors in status 5 or 6 get message type 812; every other status, including null,
            // gets 69.
            if (NumberUtils.isEqualsInt(status, 5) || NumberUtils.isEqualsInt(status, 6)) {
                bean.setMsgType(812);
            } else {
                bean.setMsgType(69);
            }

            // msgId travels in the language field so the reply can be matched to this message. A
            // null msgId throws, and nothing is sent.
            bean.setLanguageType(msgId.toString());// 借用语言字段来保存返回唯一值

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 客服重新发送消息给访客！", e);
        }
    }

    /**
     * 发送机器人状态(开启机器人、停止机器人|open、close)
     * 
     * @param visitorForm
     * @param isOn
     * @param soure
     */
    public void sendRobotStatus(BaseVisitorInfoForm visitorForm, boolean isOn, String soure) {
        this.sendRobotStatusType(visitorForm, isOn, soure, 33);
    }

    public void sendRobotStatusType(BaseVisitorInfoForm visitorForm, boolean isOn, String soure, int robotType) {
        try {

            MessageBean bean = new MessageBean();
            bean.setActionType(1);

            // When isOn is false the type is always 34, whatever robotType was passed.
            if (isOn) {
                bean.setMsgType(robotType);
            } else {
                bean.setMsgType(34);
            }

            if (visitorForm instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm tdVisitorForm = (TdVisitorInfoForm) visitorForm;
                bean.setLanguageType(tdVisitorForm.getLanguage()); // 语言
                bean.setSiteId(tdVisitorForm.getSiteId());
            }
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());

            // Non-Td visitors are addressed as "recId,visitorId", for example "12,34", and also
            // carry a channel type.
            if (visitorForm instanceof TdVisitorInfoForm) {
                bean.setReceiverIds(new String[]{visitorForm.getBaseRecId().toString()});
            } else {
                bean.setReceiverIds(visitorForm.getBaseRecId() + "," + visitorForm.getBaseVisitorId());
                bean.setChannelType(this.getChannelType(visitorForm));
            }
            KSIssueLogUtil.getInstance().print("开启机器人、停止机器人接待  " + visitorForm.getBaseRecId() + " isOn: " + isOn + " soure: " + soure + " msgType: " + robotType);

            MainClient.getInstance().sendMessage(bean);

            if (KS.isconoleShow) {

                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
                System.out.println(currentTime + " : 开启机器人、停止机器人接待  " + visitorForm.getBaseRecId() + " isOn: " + isOn + " soure: " + soure);
            }

        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 发送机器人状态(开启机器人、停止机器人接待)！", e);
        }
    }

    /**
     * 发送抖动
     * 
     * @param recId
     * @param type
     *            1:访客 2:客服
     */
    public void sendShake(Long recId, int type) {
        try {
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            if (type == 2) {// 客服
                // For type 2, recId is read as a customer id. The receiver map pairs that id with
                // the customer's current status, and a missing customer throws before sending.
                Integer customerId = KSUtil.getInteger(recId.toString());
                BaseCustInfoForm customer = this.localMemoryService.getCustInfoById(customerId);
                Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                map.put(customerId, customer.getBaseStatus());

                bean.setMsgType(26);
                bean.setReceiverIds(map);
            } else {
                TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

                bean.setSiteId(visitorForm.getSiteId());

                bean.setMsgType(27);
                bean.setReceiverIds(new String[]{recId.toString()});
                bean.setLanguageType(visitorForm.getLanguage());
            }

            bean.setCompId(this.myInfo().getBaseCompId());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 发送抖动！", e);
        }
    }

    /**
     * 发送满意度评价
     * 
     * @param recId
     */
    public void sendServiceEvaluation(Long recId) {
        try {
            BaseVisitorInfoForm visitorForm = this.localMemoryService.getBaseVisitorForm(recId);
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            // Other form types, including a missing form, leave msgType and receivers unset, yet
            // the bean is still sent.
            if (visitorForm instanceof TdVisitorInfoForm) {
                bean.setMsgType(20);
                TdVisitorInfoForm tdVisitorForm = (TdVisitorInfoForm) visitorForm;
                bean.setLanguageType(tdVisitorForm.getLanguage());// 语言
                bean.setSiteId(tdVisitorForm.getSiteId());
                bean.setReceiverIds(new String[]{recId.toString()});
            } else if (visitorForm instanceof SdkTdVisitorInfoForm) {
                // SDK visitors use the default site id and are addressed as "recId,visitorId".
                bean.setSiteId(localMemoryService.getDefaultSiteId());
                bean.setMsgType(717);// 服务评价
                bean.setReceiverIds(visitorForm.getBaseRecId() + "," + visitorForm.getBaseVisitorId());
            }
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());

            // The bean is printed before compId is set, so the printout lacks it.
            PrintInfoUtil.readBeanPint(bean);

            bean.setCompId(this.getCompId());
            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 服务评价！", e);
        }
    }

}
