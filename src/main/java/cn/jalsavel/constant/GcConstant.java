package cn.jalsavel.constant;

/**
 * 获取代码常量类，action 以枚举名发送给服务器
 */
public class GcConstant {

	/** 电脑端代码设置的操作 */
	public enum GcBaseAction {
		openFloat, openInvite, openGroup, openDir, openMini, unMsg, msgSet,
		extension, lockStatus, nameSet, customUrl, chatSkin, paramSet,
		inviteSet, miniSet, dirSet
	}

	/** 手机端代码设置的操作 */
	public enum PhoneGCAction {
		openFloat, openInvite, unMsg, msgSet, setFloatNew, inviteSet, paramSet, dialogSet, leavewordSet
	}

	/** 手机端代码语言设置的操作 */
	public enum PhoneGCLangAction {
		setInvite, setRespCs
	}

	/** 聊天窗口广告的操作 */
	public enum ChatADAction {
		ADpic, ADmsg, ADbuttom
	}

	/** 代码的状态 */
	public enum TicketStatus {
		OVER
	}
}
