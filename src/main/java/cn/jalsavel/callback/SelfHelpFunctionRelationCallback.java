package cn.jalsavel.callback;

/**
 * 自助查询功能  问题相关回调
 */
public interface SelfHelpFunctionRelationCallback extends Callback {
    //再次进入会话
    public void againGotoDialog();
}
