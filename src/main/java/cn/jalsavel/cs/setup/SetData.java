package cn.jalsavel.cs.setup;

public interface SetData {
	void initData();
	/**
	 * @return 
	 * <code>true</code> if save successfully.
	 * */
	boolean saveOrUpate();
	
	void reset();
	
	/**
	 * Returns what the page's input fails, or null when it may be saved
	 * 
	 * @return
	 */
	String getValidationError();
	
	/**
	 * Keys for Control.setData; collectValues gathers controls tagged with KEY_NAME, using
	 * KEY_VALUE as their preset value.
	 */
	static final String KEY_NAME = "name";
	static final String KEY_VALUE = "value";
	static final String KEY_CLASS = "class";
	static final String KEY_VALIDATE = "validate";
	static final String KEY_CUR_SELECTED = "curSelected";
	static final String KEY_TYPE = "type";
}
