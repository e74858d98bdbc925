/*
 * Prefixes "data:<type>;base64," to the Base64 of the string's default-charset bytes.
 */
package cn.jalsavel.utils;

import java.util.Base64;

/**
 * 字符串转换成dataUri
 * @ClassName: DataUri 
 */
public class DataUri {

	public static String create(String type,String data) {
	    return "data:"+type+";base64,"+Base64.getEncoder().encodeToString(data.getBytes());
	}

}
