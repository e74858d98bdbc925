/*
 * Masks long digit runs in chat text: each run of five or more digits keeps its first three digits
 * followed by ****, plus its last four when the run is phone-shaped. numEncryption leaves tag
 * regions and JSON-like strings alone, while wxEncryption masks a whole string.
 */
package cn.jalsavel.cs.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 该类主要用于敏感词隐藏
 */
public class NumEncryptionUtils {
	public static Pattern getNumStr = Pattern.compile("\\d{5,}");
	/**
	 * A whole-string check for 11 or 12 digits. So "13912345678" masks to "139****5678", while
	 * "123456" becomes "123****".
	 */
	public static boolean checkPhone(String num){
		return num.matches("(?<!\\d)([0-9][0-9][0-9]{1})\\d{4,5}(\\d{4})(?!\\d)");
	}
	public static String numEncryption(String experimentStr){
		if(StringUtils.isEmpty(experimentStr)){
			return "";
		}
		if(experimentStr.startsWith("{")&&experimentStr.endsWith("}")){
			return experimentStr;
		}
		// Tag openings and closing tags are swapped for a marker and split on, so digits inside
		// tag attributes stay out of the segments. Each masked segment is written back by text
		// replacement, anchored on "<" after the first segment or ">" before later ones; an
		// exception returns the string as processed so far.
		String splitStr = "@@@@@";
		// 1,替换掉a标签，这个不需要放开，避免a标签里面的httpurl会被改变
		String filterABLabel = experimentStr.replaceAll("<a|<A[^>]*>",splitStr).replaceAll("</a>|</A>", splitStr);
		// 2,正则过滤掉带图片的字符串，避免将图片编码隐藏
		String filterAAndImgLabel = filterABLabel.replaceAll("<img|<IMG\\b[^>]*>",splitStr);
		// 3,剪切成数组
		String[] split = StringUtils.split(filterAAndImgLabel, splitStr);
		
		for (int i = 0; i < split.length; i++) {
			try {
				String num = split[i];
				Matcher matcher = getNumStr.matcher(num);
				while (matcher.find()) {
					String numStr = matcher.group();
					if(checkPhone(numStr)){
						num=num.replace(numStr, numStr.substring(0, 3)+"****"+numStr.substring(numStr.length()-4));
					}else{
						num=num.replace(numStr, numStr.substring(0, 3)+"****");
					}
				}
				//只有一个的时候字符串开始位置结束还会分割一个，直接替换
				if(split.length == 1){
					experimentStr = experimentStr.replace(split[i], num);
				}else{
					experimentStr = i==0?experimentStr.replace(split[i]+"<", num+"<"):experimentStr.replace(">"+split[i], ">"+num);
				}
				
			} catch (Exception e) {
				return experimentStr;
			}
		}
		return experimentStr;
	}
	
	public static String wxEncryption(String str){
		if(StringUtils.isEmpty(str)){
			return "";
		}
		// Strings under five characters are returned unchanged; longer ones are always masked.
		if(str.length()<5){
			return str;
		}
		if(checkPhone(str)){
			str=str.replace(str, str.substring(0, 3)+"****"+str.substring(str.length()-4));
		}else{
			str=str.replace(str, str.substring(0, 3)+"****");
		}
		return str;
	}
	
	public static void main(String[] args) {
		String experimentStr="虽然1<2 123456 但是3>2 还有2<3 123456789<IMG src=\"http://192.168.1.166:8080/OnlineChat/images/emote/1391234567811111345678.gif\">13912345678哈哈 <A href='xxx123456789'> 测试13912345678 </a>";
		String string = numEncryption(experimentStr);
		System.out.println(string);
		String testPhoneNum="测试13912345678";
		String numEncryption = numEncryption(testPhoneNum);
		System.out.println(numEncryption);
		
	}
}
