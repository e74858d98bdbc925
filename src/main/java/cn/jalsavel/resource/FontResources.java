package cn.jalsavel.resource;

/**
 * 字体大小：名称即缓存键，数字即字号（SWTResourceManager.getFont按屏幕DPI换算）
 */
public enum FontResources {
	
	f8(8),
	f9(9),
	f10(10),
	f11(11),
	f12(12),
	f16(16);
	
	private int fontSize;
	
	private FontResources(int fontSize){
		this.fontSize = fontSize;
	}
	
	public int getFontSize() {
		return fontSize;
	}

}
