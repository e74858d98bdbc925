/*
 * Numeric helpers that tolerate null. The equality checks treat null as zero. The BigDecimal
 * family parses toString() and then narrows the result. The object2X family returns null for null,
 * empty or "null" text, and its primitive wrappers turn that null into 0 or false. parseCas splits
 * two integers joined by "___".
 */
package cn.jalsavel.utils;

import java.math.BigDecimal;

public class NumberUtils {
	/**
	 * 判断是否相等
	 * @param num
	 * @param num2
	 * @return
	 */
	public static boolean isEqualsInt(Integer num, int num2){
		// A null Integer counts as 0, so isEqualsInt(null, 0) is true.
		int a = num==null?0:num;
		return a==num2?true:false;
	}
	
	public static boolean isEqualsInt(Integer num, Integer num2){
		int a = num==null?0:num;
		int b = num2==null?0:num2;
		return a==b?true:false;
	}
	
	public static boolean isEqualsInt(int num, Integer num2){
		int a = num==0?0:num;
		int b = num2==null?0:num2;
		return a==b?true:false;
	}
	
	/**
	 * 判断是否为空
	 * @param num
	 * @return
	 */
	public static boolean isEmpty(Integer num){
		// Null and zero are both reported as empty.
		return num==null||num==0?true:false;
	}
	
	/**
	 * 判断是否不为空
	 * @param num
	 * @return
	 */
	public static boolean isNotEmpty(Integer num){
		return num!=null&&num!=0?true:false;
	}
	
	

	/**
	 * 判断是否相等
	 * @param num
	 * @param num2
	 * @return
	 */
	public static boolean isEqualsLong(Long num, Long num2){
		long a = num==null?0:num;
		long b = num2==null?0:num2;
		return a==b?true:false;
	}
	
	
	
	
	/**
	 * object to BigDecimal
	 * @param o
	 * @return
	 */
	public static BigDecimal objectToBigDecimal(Object o) {
		// The value is parsed from toString(), so null becomes 0 and text such as "abc" throws
		// NumberFormatException.
		return new BigDecimal(o == null ? "0" : o.toString());
	}
	
	/**
	 * object to int
	 */
	public static int toIntWithBigDecimal(Object o) {
		BigDecimal bigDecimal = objectToBigDecimal(o);
		// intValue() drops the fraction, so "3.9" gives 3 and "-3.9" gives -3.
		return bigDecimal.intValue();
	}
	
	/**
	 * object to Integer
	 */
	public static Integer toIntegerWithBigDecimal(Object o) {
		return toIntWithBigDecimal(o);
	}
	
	/**
	 * object to double
	 */
	public static double toDoubleWithBigDecimal(Object o) {
		BigDecimal bigDecimal = objectToBigDecimal(o);
		return bigDecimal.doubleValue();
	}
	
	/**
	 * object to Double
	 */
	public static Double toDoubleObjectWithBigDecimal(Object o) {
		return toDoubleWithBigDecimal(o);
	}
	
	/**
	 * object to long
	 */
	public static long toLongWithBigDecimal(Object o) {
		BigDecimal bigDecimal = objectToBigDecimal(o);
		return bigDecimal.longValue();
	}
	
	/**
	 * object to Long
	 */
	public static Long toLongObjectWithBigDecimal(Object o) {
		return toLongWithBigDecimal(o);
	}
	
	/**
	 * object to boolean
	 */
	public static boolean toBooleanWithBigDecimal(Object o) {
		BigDecimal bigDecimal = objectToBigDecimal(o);
		// The result is true only when the truncated integer part is non-zero, so "0.5" gives
		// false and "-2" gives true.
		Integer i = bigDecimal.intValue();
		if (i == null) {
			return false;
		} else {
			return i != 0;
		}
	}
	
	/**
	 * intValue判断为null的方法
	 * @param i
	 * @return
	 */
	public static int toInt(Integer i) {
		if (i == null) {
			return 0;
		}
		return i;
	}
	
	
	public static Integer object2Integer(Object object) {
		try {
			// Null, empty text and "null" in any letter case map to null; parse failures are
			// caught and also return null.
			if (object == null || "".equals(object.toString()) || object.toString().equalsIgnoreCase("null")) {
				return null;
			}
			if (object instanceof Number) {
				// A Number is narrowed directly without parsing, so 2.7 becomes 2.
				return ((Number) object).intValue();
			}
			// The text must be a plain decimal integer; "1.5" throws, is caught, and yields null.
			return new Integer(object.toString());
		} catch (Exception e) {
			return null;
		}
	}
	
	public static int object2int(Object object) {
		Integer result = object2Integer(object);
		return result == null ? 0 : result.intValue();
	}

	public static Long object2Long(Object object) {
		// The blank rules match object2Integer, but there is no try block, so unparseable text
		// throws NumberFormatException to the caller.
		if (object == null || "".equals(object.toString()) || object.toString().equalsIgnoreCase("null")) {
			return null;
		}
		if (object instanceof Number) {
			return ((Number) object).longValue();
		}
		return new Long(object.toString());

	}
	
	public static long object2long(Object object) {
		Long result = object2Long(object);
		return result == null ? 0 : result.longValue();
	}
	
	public static Double object2Double(Object object) {
		if (object == null || "".equals(object.toString()) || object.toString().equalsIgnoreCase("null")) {
			return null;
		}

		if (object instanceof Number) {
			return ((Number) object).doubleValue();
		}

		// Unparseable text throws NumberFormatException here as well, since nothing catches it.
		return new Double(object.toString());
	}
	
	public static double object2double(Object object) {
		Double result = object2Double(object);
		return result == null ? 0d : result.doubleValue();
	}
	
	public static Boolean object2Boolean(Object object) {
		if (object == null || "".equals(object.toString()) || object.toString().equalsIgnoreCase("null")) {
			return null;
		}
		if (object instanceof Number) {
			// Numbers are narrowed to int first, so 0.5 becomes 0 and gives false.
			return (((Number) object).intValue() != 0);
		}

		if (object instanceof Boolean) {
			return (Boolean) object;
		}
		try {
			// new Boolean(String) is true only for "true" in any letter case, so "yes" gives
			// false.
			return new Boolean(object.toString());
		} catch (Exception e) {
			return (object.toString().trim().length() > 0);
		}
	}
	
	public static boolean object2boolean(Object object) {
		Boolean result = object2Boolean(object);
		return result == null ? false : result.booleanValue();
	}
	
	public static String object2String(Object object) {
		if (object == null) {
			return null;
		}

		return object.toString();
	}
	
	public static int defaultValue(Integer num, int number) {
		return num == null ? number : num;
	}
	
	
	
	/**
	 * 解析通过 ___ 拼接的两个整数~
	 * @param cas
	 * @return
	 */
	public static Integer[] parseCas(String cas){
		// Each slot starts null and stays null when its part is missing or empty.
		Integer[]  result =new Integer[2];

		if(cas!=null&&!"".equals(cas)){
			// Trailing empty parts are dropped by split, so "5___" yields a single part.
			// Integer.decode also accepts hex, so "0x10___7" gives 16 and 7.
			String[] isas = cas.split("___");
			if(isas!=null &&isas.length>0 && cas!=null&&!"".equals(isas[0])){
				result[0] = Integer.decode(isas[0]);
			}
			 
			if(isas!=null &&isas.length>1 && cas!=null&&!"".equals(isas[1])){
				result[1] = Integer.decode(isas[1]);
			}
		}
		
		return result;
	}


	/**
	 * 判断是否相等（同 isEqualsInt，null 当 0）
	 */
	public static boolean isEqual(Integer num, Integer num2){
		return isEqualsInt(num, num2);
	}

	/**
	 * 判断是否相等（同 isEqualsLong，null 当 0）
	 */
	public static boolean isEqual(Long num, Long num2){
		return isEqualsLong(num, num2);
	}

}
