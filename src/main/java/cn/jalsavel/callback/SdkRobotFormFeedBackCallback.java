package cn.jalsavel.callback;

/**
 * SDK机器人表单反馈回调
 *
 */
public interface SdkRobotFormFeedBackCallback extends Callback {

    /**
     * 签名：上一个问题服务ID
     * 转人工：上一个已发言的服务ID
     *
     * @param lastQuestAnswer  结果消息
     * @param currentfeedbackId  当前反馈的ID
     * @param currentQuestAnswer  当前反馈的消息
     */
	public void onSuccess(String lastQuestAnswer, String currentfeedbackId, String currentQuestAnswer);

    //再次进入会话
    public void againGotoDialog();
}
