package cn.jalsavel.cs.util;

import java.beans.PropertyDescriptor;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 空值处理
 */
public class CheckNullUtil {

	/**
	 * 把对象中为 null 的字符串属性设成 ""（保存到本地库前使用）
	 */
	public static <T> T checkNull(T form) {
		if (form == null) {
			return form;
		}
		PropertyDescriptor[] propertys = PropertyUtils.getPropertyDescriptors(form);
		for (PropertyDescriptor property : propertys) {
			if (String.class.equals(property.getPropertyType()) && property.getReadMethod() != null
					&& property.getWriteMethod() != null) {
				try {
					if (property.getReadMethod().invoke(form) == null) {
						property.getWriteMethod().invoke(form, "");
					}
				} catch (Exception e) {
					PrintInfoUtil.print("空值处理 " + property.getName(), e);
				}
			}
		}
		return form;
	}
}
