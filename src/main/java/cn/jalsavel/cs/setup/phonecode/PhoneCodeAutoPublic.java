/*
 * Adds three members to the ResourceUiInterface contract: an enabled check, a code refresh, and a
 * callback that receives chosen code suffixes.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.frame.ResourceUiInterface;

import java.util.List;

public abstract class PhoneCodeAutoPublic implements ResourceUiInterface {

	public PhoneCodeAutoPublic() {
		super();
	}

	public abstract boolean isEnabled( );
	
	public abstract void refreshCodes();
	
	/**应用选中的代码后缀*/
	public abstract void applyCodes(List<String> suffixes);

}
