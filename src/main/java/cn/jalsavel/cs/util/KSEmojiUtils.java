package cn.jalsavel.cs.util;

/**
 * emoji 表情处理
 */
public class KSEmojiUtils {

	/**
	 * 把 emoji（基本平面以外的字符）转成 html 的字符实体 &amp;#xxxxx; ，以便在页面中显示
	 */
	public static String emojiConverter2Html(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length();) {
			int codePoint = str.codePointAt(i);
			if (Character.isSupplementaryCodePoint(codePoint)) {
				sb.append("&#").append(codePoint).append(";");
			} else {
				sb.append((char) codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}
}
