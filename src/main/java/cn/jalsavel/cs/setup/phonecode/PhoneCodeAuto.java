/*
 * An inactive PhoneCodeAutoPublic: isEnabled and saveOrUpate both return false, and every other
 * method does nothing.
 */
package cn.jalsavel.cs.setup.phonecode;

import java.util.List;

public class PhoneCodeAuto extends PhoneCodeAutoPublic{

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void refreshCodes() {
		
	}

	@Override
	public void applyCodes(List<String> suffixes) {
		
	}

}
