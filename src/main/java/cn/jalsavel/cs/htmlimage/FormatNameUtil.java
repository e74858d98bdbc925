/*
 * Maps image format names to a canonical one: gif, jpg (which also covers jpeg) or png. Any name
 * not in the table falls back to png, either given directly or taken from a file name's suffix.
 */
package cn.jalsavel.cs.htmlimage;

import java.util.HashMap;
import java.util.Map;

public class FormatNameUtil {
    /**
     * Lookups are case-sensitive, so "JPG" is not a key and gives png.
     */
    public static Map<String, String> formatMap = new HashMap<String, String>();
    private static final String DEFAULT_FORMAT = "png";

    static {
        formatMap.put("gif", "gif");
        formatMap.put("jpg", "jpg");
        formatMap.put("jpeg", "jpg");
        formatMap.put("png", "png");
    }

    public static String normalizeFormat(String format) {
        String fmt = formatMap.get(format);
        if (fmt == null) {
            return DEFAULT_FORMAT;
        }
        return fmt;
    }

    public static String formatFromFileName(String filename) {
        int extIdx = filename.lastIndexOf('.');
        // A name with no dot, such as "image", has no suffix, so it gets the default.
        if (extIdx < 0) {
            return DEFAULT_FORMAT; // DEFAULT FORMAT
        }
        // For "a.b.jpeg", the last dot gives "jpeg", which maps to jpg.
        return normalizeFormat(filename.substring(extIdx + 1));
    }

}
