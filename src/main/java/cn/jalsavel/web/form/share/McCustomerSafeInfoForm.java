package cn.jalsavel.web.form.share;

import cn.jalsavel.enums.UserSafeType;

import java.io.Serializable;

public class McCustomerSafeInfoForm implements Serializable {

	private static final long serialVersionUID = 695933828449803983L;

	private String safeInfo;
	private UserSafeType safeType;
	private UserSafeType.UserSafeAction safeAction;

	public String getSafeInfo() {
		return safeInfo;
	}

	public void setSafeInfo(String safeInfo) {
		this.safeInfo = safeInfo;
	}

	public UserSafeType getSafeType() {
		return safeType;
	}

	public void setSafeType(UserSafeType safeType) {
		this.safeType = safeType;
	}

	public UserSafeType.UserSafeAction getSafeAction() {
		return safeAction;
	}

	public void setSafeAction(UserSafeType.UserSafeAction safeAction) {
		this.safeAction = safeAction;
	}

}
