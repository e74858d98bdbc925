package cn.jalsavel.constant;

/**
 * 错误码常量类
 */
public class CodeConstant {

	/** 需要发送到服务器的错误日志的错误码（空指针、界面、本地文件、未知错误） */
	public static final int[] ERROR_CODE_SEND = { 14, 9000, 9009, 9600, 9601, 9602 };

}
