package cn.jalsavel.cs.util;

import java.math.BigDecimal;

/**
 * 数值计算
 */
public class MathUtil {

	/**
	 * 四舍五入保留 scale 位小数
	 */
	public static double round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
