/*
 * Carries a Boolean switch and two Integer settings for overtime replies, each passed straight
 * through its accessor, so all three start null.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

/**
 * 客服超时未回复访客拉入客服保洁车客服配置Form类
 * @ClassName: OvertimeReplyCfgForm
 *
 */
public class OvertimeReplyCfgForm implements Serializable{

	private static final long serialVersionUID = -702044607157440251L;
	
	private Boolean customerOvertimeReplyEnable;
	/**
	 * No unit or range is enforced here; zero, negative and null values are stored as given, for
	 * both this and customerOvertimeReplyUnFirst.
	 */
	private Integer customerOvertimeReplyFirst;
	private Integer customerOvertimeReplyUnFirst;
	
	public Boolean getCustomerOvertimeReplyEnable() {
		return customerOvertimeReplyEnable;
	}
	public void setCustomerOvertimeReplyEnable(Boolean customerOvertimeReplyEnable) {
		this.customerOvertimeReplyEnable = customerOvertimeReplyEnable;
	}
	public Integer getCustomerOvertimeReplyFirst() {
		return customerOvertimeReplyFirst;
	}
	public void setCustomerOvertimeReplyFirst(Integer customerOvertimeReplyFirst) {
		this.customerOvertimeReplyFirst = customerOvertimeReplyFirst;
	}
	public Integer getCustomerOvertimeReplyUnFirst() {
		return customerOvertimeReplyUnFirst;
	}
	public void setCustomerOvertimeReplyUnFirst(Integer customerOvertimeReplyUnFirst) {
		this.customerOvertimeReplyUnFirst = customerOvertimeReplyUnFirst;
	}
}
