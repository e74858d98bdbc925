package cn.jalsavel.utils;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具（isEmpty、trimToNull、split、replaceOnce 等沿用 commons-lang）
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * 两个字符串是否相同，都为 null 时相同
	 */
	public static boolean isEquals(String str1, String str2) {
		return equals(str1, str2);
	}

	public static boolean isNotEquals(String str1, String str2) {
		return !equals(str1, str2);
	}

	public static boolean isEqualsIgnoreCase(String str1, String str2) {
		return equalsIgnoreCase(str1, str2);
	}

	/**
	 * 转成字符串，null 为 ""
	 */
	public static String getString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 按分隔符拆成列表，空串为空列表
	 */
	public static List<String> stringToList(String str, String separator) {
		List<String> list = new ArrayList<String>();
		if (isEmpty(str)) {
			return list;
		}
		for (String s : split(str, separator)) {
			list.add(s);
		}
		return list;
	}

	/**
	 * 列表用分隔符拼成字符串
	 */
	public static String listToString(List<?> list, String separator) {
		if (list == null) {
			return "";
		}
		return join(list, separator);
	}

	/**
	 * 文字放到 html 中显示：转义 &amp; &lt; &gt; &quot; '
	 */
	public static String htmlToStr(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * UTF-8 的 url 编码，null 为 ""
	 */
	public static String urlEncode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * url 编码（同 urlEncode）
	 */
	public static String M(String str) {
		return urlEncode(str);
	}

	/**
	 * 按指定字符集 url 解码，解码出错时原样返回
	 */
	public static String urlDecode(String str, String charset) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, charset);
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * url 编码的字符串解码后的字节是否是合法的 UTF-8（否则按 GBK 解码）
	 */
	public static boolean isUtf8Encoded(String str) {
		if (str == null) {
			return false;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '%' && i + 2 < str.length() && isHex(str.charAt(i + 1)) && isHex(str.charAt(i + 2))) {
				bytes.write(Integer.parseInt(str.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes.toByteArray()));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	public static boolean isUTF8(String str) {
		return isUtf8Encoded(str);
	}

	/**
	 * ip 是否匹配带 * 的 ip 段，如 "192.168.*.*" 匹配 "192.168.1.2"；不带 * 时要完全相同
	 */
	public static boolean ipStarMatch(String ipPattern, String ip) {
		if (isEmpty(ipPattern) || isEmpty(ip)) {
			return false;
		}
		String[] patterns = split(ipPattern.trim(), ".");
		String[] ips = split(ip.trim(), ".");
		if (patterns.length != ips.length) {
			return false;
		}
		for (int i = 0; i < patterns.length; i++) {
			if (!"*".equals(patterns[i]) && !patterns[i].equals(ips[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
