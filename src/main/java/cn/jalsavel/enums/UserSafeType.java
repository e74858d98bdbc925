package cn.jalsavel.enums;

public enum UserSafeType {
	/**
	 * The trailing comments give camel-case spellings only. name() and valueOf use the upper-case
	 * names as declared.
	 */
	DEFLOGINNAME,				//defLoginName
	PWDOVERTIME,				//pwdOverTime
	PWDTOOSIMPLE,				//pwdTooSimple
	REMOTELOGIN,				//remoteLogin
	NOAGREEMENT;				//noAgreement
	
	/**
	 * A nested enum is implicitly static, so it is referenced as UserSafeType.UserSafeAction
	 * without an outer instance.
	 */
	public enum UserSafeAction {
		UPDATELOGINNAME,//UpdateLoginName
		UPDATEPWD,		//UpdatePwd
		VIEWAGREEMENT;	//ViewAgreement
	}
}
