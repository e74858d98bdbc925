package cn.jalsavel.frame.ktable;

/**
 * 表格复选列的单元格内容
 */
public class CheckForm {

	public boolean checked;//是否选中

	public String text;//显示文字

	public String value;//值

	public String indexText;//序号文字

	public String sendNum;//发送数

}
