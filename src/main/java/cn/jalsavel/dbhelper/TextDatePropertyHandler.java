package cn.jalsavel.dbhelper;

import cn.jalsavel.cs.util.KSUtil;

import java.util.Date;

import org.apache.commons.dbutils.PropertyHandler;

/**
 * 本地库的时间列以文本保存（KSUtil.dateToTimestampString），读回 form 的 Date 属性时转成 Date。
 * Registered for dbutils' BeanProcessor in META-INF/services/org.apache.commons.dbutils.PropertyHandler.
 */
public class TextDatePropertyHandler implements PropertyHandler {

	@Override
	public boolean match(Class<?> parameter, Object value) {
		return value instanceof String && Date.class.equals(parameter);
	}

	@Override
	public Object apply(Class<?> parameter, Object value) {
		return KSUtil.stringToDateAuto((String) value);
	}
}
