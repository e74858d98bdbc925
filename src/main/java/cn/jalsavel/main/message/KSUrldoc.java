/*
 * Turns a chat message containing a web address into an HTML preview card. buildLinkCard pulls the
 * address out of the text with extractUrl. fetchLinkInfo then downloads that page with jsoup and
 * picks a title, description and image, falling back through several page elements. buildCardHtml
 * renders these as escaped HTML, or returns null when the title or description is missing.
 * isLinkable decides beforehand whether a message qualifies, and the static resolveUrl makes a
 * relative image path absolute against the page address.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Connection;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KSUrldoc {

    /**
     * The holder class is loaded only on the first call, so the shared instance is created lazily,
     * once, under the JVM's class-initialisation locking.
     */
    public static KSUrldoc getInstance() {
        return TdHolder.instance;
    }
    /**
     * 内部类实现单例
     */
    private static class TdHolder {
        private static KSUrldoc instance = new KSUrldoc();
    }

    /**
     * 描述：获取url地址的信息
     */
    public  Map<String, String> fetchLinkInfo(String url) {
        // Returns null when the page can't be fetched. Otherwise it returns a map with the keys
        // title, description, imageUrl and url, where url is the caller's address rather than the
        // redirect target, and title may be null.
        String title = null;
        String description = null;
        // Default image, kept when the page has no image meta tag and no img element.
        String imageUrl = "https://static.vendor.example/html/css/images/icon_default_link.png";
        Document doc = null;
        String connUrl = url;
        try {
            // The first request only finds the final address after redirects. The page is then
            // requested a second time from that address with a 5-second timeout, and connUrl keeps
            // the final address for resolving relative image paths.
            Connection conn = Jsoup.connect(url);
            // 开启重定向，获取重定向地址
            conn = conn.followRedirects(true);
            Response res = conn.execute();
            URL resultUrl = res.url();
            connUrl = resultUrl.toString();
            doc = Jsoup.connect(resultUrl.toString()).timeout(5000)
                    .followRedirects(true).get();
        } catch (Throwable e) {
            // Any failure, such as a timeout or an unreadable response, is only logged; doc stays
            // null and the method returns null below.
            PrintInfoUtil.print("url 地址识别", e);
        }
        if (doc == null) {
            return null;
        }
        if (null != doc.title() && !KSUtil.isEmpty(doc.title())) {
            title = doc.title();
        }

        // Description order: meta name=description, then og:description, then the text of every li
        // under every ul joined without separators, which may give an empty string.
        Elements description_elements = doc.select("meta[name=description]");
        if (description_elements != null && description_elements.size() > 0) {
            description = description_elements.get(0).attr("content");
        } else {
            Elements elements = doc
                    .select("meta[property=og:description]");
            if (elements != null && elements.size() > 0) {
                description = elements.get(0).attr("content");
            } else {
                StringBuilder sb = new StringBuilder();
                // 获取页面的ul和li标签
                for (Element ul : doc.getElementsByTag("ul")) {
                    for (Element li : ul.getElementsByTag("li")) {
                        sb.append(li.text());
                    }
                }
                description = sb.toString();
            }
        }
        // Image order: meta name=image, then og:image, then the src of the first img in the
        // document.
        Elements image_elements = doc.select("meta[name=image]");
        if (image_elements != null && image_elements.size() > 0) {
            imageUrl = image_elements.get(0).attr("content");
        } else {
            Elements elements = doc.select("meta[property=og:image]");
            if (elements != null && elements.size() > 0) {
                imageUrl = elements.get(0).attr("content");
            } else {
                Elements img_elements = doc.select("img");
                if (null != img_elements && img_elements.size() > 0) {
                    String rinfo = img_elements.get(0).attr("src");
                    // 因为有的 src路径是 "//img.alicdn.com..." 这种类型的
                    if (rinfo.startsWith("//")) {
                        rinfo = (connUrl.startsWith("https") ? "https:" : "http:") + rinfo;
                    }
                    imageUrl = rinfo;
                }
            }
        }
        if (connUrl == null || "".equals(connUrl)) {
            connUrl = "https://static.vendor.example/html/css/images/icon_default_link.png";
        }
        if (!imageUrl.startsWith("data:image")) {
            if (!imageUrl.startsWith("http") && !imageUrl.startsWith("ftp")) {
                imageUrl = resolveUrl(connUrl, imageUrl);
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("title", title);
        result.put("description", description);
        result.put("imageUrl", imageUrl);
        result.put("url", url);
        return result;
    }

    /**
     * 描述：判断是否为识别地址
     */
    public boolean isLinkable(String message) {
        // 是否包含图片
        Pattern p = Pattern.compile("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
        // A message qualifies only when it has no img tag with a double-quoted src, contains none
        // of the file extensions checked by isDownloadFile, and extractUrl finds an address in it.
        Matcher m = p.matcher(message);
        if (m.find()) {
            return false;
        }
        // 是否包含下载文件链接
        if (isDownloadFile(message)) {
            return false;
        }
        // 是否包含链接
        String url = extractUrl(message);
        if (KSUtil.isNotEmpty(url)) {
            return true;
        }
        return false;
    }

    /**
     * 描述：是否有下载文件链接
     */
    private boolean isDownloadFile(String Url) {
        // A plain, case-sensitive substring test anywhere in the text: report.pdf matches, and so
        // does a domain containing .doc, while .PDF doesn't. An exception, such as from a null
        // argument, is logged and treated as a download, so isLinkable then returns false.
        try {
            List<String> type = new ArrayList<String>();
            type.add(".exe");
            type.add(".zip");
            type.add(".rar");
            type.add(".doc");
            type.add(".docx");
            type.add(".xls");
            type.add(".xlsx");
            type.add(".ppt");
            type.add(".pptx");
            type.add(".pdf");
            type.add(".txt");
            type.add(".mp3");
            type.add(".amr");
            for (String str : type) {
                if (Url.contains(str)) {
                    return true;
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("判断文件格式", e);
            return true;
        }
        return false;
    }


    /**
     * 描述：把相对地址转换为绝对地址
     *
     * @return A context-sensitive URL (transformed to a properly-formatted absolute URL if possible)
     * @param url The context against which to resolve the url.
     */
    public static String resolveUrl(String url,String cssUrl) {
        // With no base address the relative value is returned as given; with an empty relative
        // value the base address is returned.
        url = StringUtils.trimToNull(url);
        if (url == null) {
            return cssUrl;
        }

        // 处理 url 字符串
        cssUrl = StringUtils.trimToEmpty(cssUrl);
        if (cssUrl.length() == 0) {
            return url;
        }
        int startSlash = url.indexOf("/", 10);
        String baseUrlBase = (startSlash == -1 ? url : url.substring(0, startSlash));// "http://localhost:8101"
        int lastSlash = url.lastIndexOf("/");
        String baseUrlCurrent = (lastSlash < 10 ? url : url.substring(0, lastSlash)) + "/";
        String returnValue = (cssUrl == null ? null : StringUtils.trimToNull(cssUrl));
        if (returnValue == null) {
            return baseUrlCurrent;
        }
        // A leading ./ is dropped, so ./img.png resolves like img.png.
        if (returnValue.startsWith("./")) {
            returnValue = returnValue.substring(2);
        }
        // Values starting with http are returned unchanged apart from trimming.
        if (!returnValue.startsWith("http")) {
            // handle ../ urls
            if (returnValue.startsWith("../")) {
                String base = baseUrlCurrent;
                while (returnValue.startsWith("../")) {
                    returnValue = returnValue.substring(3);
                    int nextSlash = base.lastIndexOf("/", base.length() - 2);
                    if (nextSlash > 10) {
                        base = base.substring(0, nextSlash + 1);
                    }
                }
                returnValue = base + returnValue;
            } else if (returnValue.startsWith("/")) {
                // Root-relative paths are attached to scheme and host only.
                returnValue = baseUrlBase + returnValue;
            }

            // 合并的路径
            else {
                // Bare relative paths are attached to the page's directory.
                returnValue = baseUrlCurrent + returnValue;
            }
        }
        return StringUtils.trimToNull(returnValue);
    }

    /**
     * 描述：提取链接地址
     */
    public String extractUrl(String message) {
        // 如果包含"."则提取 url地址 要不然 不作处理。
        if (!message.contains(".")) {
            return null;
        }
        // Text without a dot has already returned null. The pattern finds an optional http(s)
        // scheme, a host ending in one of the listed top-level domains, an optional port as group
        // 4, and an optional path and query. Group 3 is the separator after the domain; because
        // its first alternative can match empty, it usually starts right after the domain.
        String patternStr = "((https?:\\/\\/)?[\\w.-]+?\\.(?:com|co|cn|info|net|org|me|mobi|us|biz|ca|mx|tv|ws|ag|am|asia|at|be|br|bz|cc|de|es|eu|fm|fr|gs|in|it|jobs|jp|ms|nl|nu|nz|se|tc|tk|tw|hk|uk|vg|name|la|so|top|wang|vip|xyz|lv|tech|pw|site|shop)(\\/?|\\?|:|$)(:[0-9]{2,5})?(\\/[\\w\\s-]*)?(\\?[\\w-+&@#%?=~_|!,;]*)?)";
        try {
            String query = "", path = "";
            try {
                // When the whole message parses as a URL, path and query are cut at the first
                // whitespace, so chat text after the address is dropped. A message without a
                // scheme fails to parse and leaves both empty.
                URL url = new URL(message);
                query = url.getQuery();
                path = url.getPath();
                if (KSUtil.isNotEmpty(path)) {
                    String arry[] = path.split("\\s+");
                    if (arry.length > 0) {
                        path = arry[0];
                    }
                }
                if (KSUtil.isNotEmpty(query)) {
                    String arry[] = query.split("\\s+");
                    if (arry.length > 0) {
                        query = arry[0];
                    }
                }
            } catch (Exception e) {
                query = "";
                path = "";
                PrintInfoUtil.print("获取url 地址 message:  " + message, e);
            }

            Pattern p = Pattern.compile(patternStr,java.util.regex.Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(message);
            if (m.find()) {
                String host = m.group();
                if (KSUtil.isNotEmpty(path) || KSUtil.isNotEmpty(query)) {
                    host = message.substring(m.start(), m.start(3))
                            + (m.group(4) != null ? m.group(4) : "");
                }
                if (!host.startsWith("http") && !host.startsWith("ftp")&& !host.startsWith("https")) {
                    // 补全协议前缀
                    host = "http://" + host;
                }
                if (KSUtil.isNotEmpty(path)) {
                    host += path;
                }
                if (KSUtil.isNotEmpty(query)) {
                    host += "?" + query;
                }
                return host;
            }
        } catch (Exception e) {
            PrintInfoUtil.print("获取url 地址 message:  " + message, e);
        }

        return null;
    }

    /**
     * 描述：构建链接卡片
     */
    public String buildLinkCard(String message) {
        // Returns null when no address is found, when the page can't be loaded, or when it lacks a
        // title or description. Each call fetches the page over the network.
        String url = extractUrl(message);
        if (url != null) {
            Map<String, String> info = fetchLinkInfo(url);
            return buildCardHtml(info, message);
        } else {
            return null;
        }
    }

    private String buildCardHtml(Map<String, String> info, String message) {
        if (info == null) {
            return null;
        }
        String description = info.get("description");
        String title = info.get("title");

        // A card needs both a non-empty title and a non-empty description; otherwise null is
        // returned.
        if (KSUtil.isEmpty(description) || KSUtil.isEmpty(title)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // 判断图片地址是否为空
        String img = info.get("imageUrl");
        if (img == null || "".equals(img)) {
            img = "https://static.vendor.example/html/css/images/icon_default_link.png";
        }
        sb.append("<div class=\"ksdistinguish_url\">");

        String info_url = info.get("url");
        if (!message.equals(info_url)
                && !info_url.equals("http://" + message)) {
            sb.append(
                    "<div style=\"margin-bottom:10px;border-bottom: 1px solid #989898;padding-bottom: 10px;white-space:pre-wrap;word-break:break-all;word-break:break-word;word-wrap:break-word;max-width:310px;\" >")
                    .append(message).append("</div>");
        }

        String htmlUrl = StringEscapeUtils.escapeHtml(info_url);
        sb.append("<div class=\"ksdistinguish_url_title\"><a href=\"").append(htmlUrl).append("\" target=\"_blank\" title=\"")
                .append(StringEscapeUtils.escapeHtml(info.get("title"))).append("\">")
                .append(StringEscapeUtils.escapeHtml(info.get("title"))).append("</a></div>");
        sb.append("<div class=\"ksdistinguish_url_content\">");
        sb.append("<div class=\"ksdistinguish_url_left\">");
        sb.append("<p>").append(StringEscapeUtils.escapeHtml(description)).append("</p>");
        sb.append("</div>");
        sb.append("<div class=\"ksdistinguish_url_right\">");
        sb.append("<img src=\"").append(StringEscapeUtils.escapeHtml(img)).append("\" alt=\"\"/>");
        sb.append("</div>");
        sb.append("<div style=\"clear:both;\"></div>");
        sb.append("</div>");
        sb.append("<div class=\"ksdistinguish_url_footer\">");
        sb.append("<a target=\"_blank\" href=\"").append(htmlUrl).append("\"  title=\"").append(htmlUrl).append("\">")
                .append(htmlUrl).append("  </a>");
        // The url is JavaScript-escaped for the quoted copyLink argument and then HTML-escaped,
        // because it sits inside an onclick attribute.
        sb.append("<div class=\"ksdistinguish_url_btn\" onclick=\"copyLink('")
                .append(StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(info_url)))
                .append("')\" title=\"复制链接\"></div>");
        sb.append("</div>");
        sb.append("</div>");

        return sb.toString();
    }

    /**
     * 描述：打印地址演示
     */
    public static void demo(String[] args) {

        // Prints the extractUrl result for sample messages, including addresses followed by
        // trailing text and one without a scheme.
        String stest1 = "http://git.vendor.example:81/zentao/index.php?m=bug&f=browse&productID=45&branch=0&browseType=bySearch&queryID=myQueryID";
        String sdes1 = new KSUrldoc().extractUrl(stest1);
        System.out.println(" 111 : " + sdes1);

        String stest2 = "https://sunlogin.oray.com/download?categ=personal您辛苦下载下向日葵安装个人版的，然后把识别码发我一下，我这边远程看下呢";
        String sdes2 = new KSUrldoc().extractUrl(stest2);
        System.out.println(" 222 : " + sdes2);

        String stest3 = "http://git.vendor.example:81/zentao/index.php?m=user&f=login&referer=L3plbnRhby9pbmRleC5waHA.bT11c2VyJmFtcA==";
        String sdes3 = new KSUrldoc().extractUrl(stest3);
        System.out.println(" 333 : " + sdes3);

        String stest4 = "http://vendor.example 找开";
        String sdes4 = new KSUrldoc().extractUrl(stest4);
        System.out.println(" 444 : " + sdes4);

        String stest5 = "vendor.example找开";
        String sdes5 = new KSUrldoc().extractUrl(stest5);
        System.out.println(" 555 : " + sdes5);
    }

}
