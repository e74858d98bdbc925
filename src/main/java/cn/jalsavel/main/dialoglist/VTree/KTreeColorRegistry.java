package cn.jalsavel.main.dialoglist.VTree;

import cn.jalsavel.resource.SWTResourceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * 列表树的颜色缓存，颜色按16进制颜色值创建一次，退出时统一释放
 */
public class KTreeColorRegistry {

	private static KTreeColorRegistry instance;

	/** 颜色缓存，key为16进制颜色值 */
	private Map<String, Color> colors = new ConcurrentHashMap<String, Color>();

	private KTreeColorRegistry() {
	}

	public static synchronized KTreeColorRegistry getInstance() {
		if (instance == null) {
			instance = new KTreeColorRegistry();
		}
		return instance;
	}

	/**
	 * 获取颜色
	 * @param value 16进制颜色值，如 KTreeColor.WHITE.getValue()
	 * @return
	 */
	public Color getColor(String value) {
		Color color = colors.get(value);
		if (color == null || color.isDisposed()) {
			color = new Color(Display.getDefault(), SWTResourceManager.value16ToRgb(value));
			colors.put(value, color);
		}
		return color;
	}

	public Color getValue(String value) {
		return getColor(value);
	}

	/**
	 * 释放所有颜色
	 */
	public void dispose() {
		for (Color color : colors.values()) {
			if (color != null && !color.isDisposed()) {
				color.dispose();
			}
		}
		colors.clear();
	}
}
