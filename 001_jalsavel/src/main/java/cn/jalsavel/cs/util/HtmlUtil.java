package cn.jalsavel.cs.util;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.history.RealtionOrderHtmlTable;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every field is static and shared by all callers. The emoticon maps and the word list are filled
 * once, when the class loads, and the initializer never changes them afterwards.
 */
public class HtmlUtil implements ResourceInterface {
    /**
     * Matches a run of exactly 11 or 12 digits that has no digit directly before or after it, so
     * longer digit runs never match at all. Group 1 holds the first three digits and group 2 the
     * last four, with four or five digits between them. For example, "13812345678" gives group 1 =
     * "138" and group 2 = "5678", and "123456789012" gives "123" and "9012".
     */
    private static Pattern customEncryptPattern = Pattern.compile("(?<!\\d)([0-9][0-9][0-9]{1})\\d{4,5}(\\d{4})(?!\\d)");

    /**
     * The sizes are kept as strings in ascending order, ready to be written into markup as they
     * are.
     */
    private static String[] fontSizes = { "12", "14", "16", "18", "24" };
    /**
     * These flags are Boolean wrappers and start as null. Unboxing one before it is assigned
     * throws a NullPointerException, so check for null or assign it first.
     */
    private static Boolean hasPri;
    private static Boolean isPhone;

    private static Boolean isInfoUrl;
    private static Boolean isNotWord;
    private static LocalDBMicroImpl localMicroIml;
    private static Boolean isVoicetotext;
    private static Boolean isAiTags;
    private static Boolean isAuxiliaryAF;

    /**
     * Created empty and not filled by the initializer. Keys are strings and values are integer
     * counts or states.
     */
    private static Map<String, Integer> loadImgsMap = new HashMap<String, Integer>();

    /**
     * Created empty and not filled by the initializer.
     */
    private static Map<String, String> imgsSuccMap = new HashMap<String, String>();

    /**
     * Maps both the raw code and the "[name]" form to an image file name, using the triples below.
     */
    private static Map<String, String> wxEmotionsMap = new HashMap<String, String>();

    /**
     * Maps each raw code to its plain name, without brackets.
     */
    private static Map<String, String> wxTextMap = new HashMap<String, String>();

    /**
     * Maps a bracketed key to an image file name, filled from ss3.
     */
    private static Map<String, String> weiboEmotionsMap = new HashMap<String, String>();

    /**
     * Maps a bracketed key to an image file name, filled from ss1.
     */
    private static Map<String, String> douyinEmotionsMap = new HashMap<String, String>();

    /**
     * Maps a bracketed key to an image file name, filled from ss2.
     */
    private static Map<String, String> baidEmotionsMap = new HashMap<String, String>();

    /**
     * Maps a bracketed key to an image file name, filled from ss4.
     */
    private static Map<String, String> JRTTEmotionsMap = new HashMap<String, String>();

    private static List<String> advInfoWordList = new ArrayList<String>();

    /**
     * Public and mutable, so any class can replace it at any time, and readers see whatever value
     * was last assigned.
     */
    public static McChatWinFontColorForm winFontColor;

    private static RealtionOrderHtmlTable realtion;
    /**
     * 前台消息表情符
     */
    static {
        // The same escaped text can appear in several tables with different file numbers, since
        // each table is numbered on its own. A key therefore only has meaning together with the
        // map it was looked up in.
        String[] ss = new String[] { "/::)", "\u5fae\u7b11", "1.png", "/::~", "\u6487\u5634", "2.png", "/::B", "\u8272", "3.png",
                "/::|", "\u53d1\u5446", "4.png", "/:8-)", "\u5f97\u610f", "5.png", "/::<", "\u6d41\u6cea", "6.png",
                "/::$", "\u5bb3\u7f9e", "7.png", "/::X", "\u95ed\u5634", "8.png", "/::Z", "\u7761", "9.png", "/::'(",
                "\u5927\u54ed", "10.png", "/::-|", "\u5c34\u5c2c", "11.png", "/::@", "\u53d1\u6012", "12.png", "/::P",
                "\u8c03\u76ae", "13.png", "/::D", "\u5472\u7259", "14.png", "/::O", "\u60ca\u8bb6", "15.png", "/::(",
                "\u96be\u8fc7", "16.png", "/:--b", "\u56e7", "17.png", "/::Q", "\u6293\u72c2", "18.png", "/::T",
                "\u5410", "19.png", "/:,@P", "\u5077\u7b11", "20.png", "/:,@-D", "\u6109\u5feb", "21.png", "/::d",
                "\u767d\u773c", "22.png", "/:,@o", "\u50b2\u6162", "23.png", "/:|-)", "\u56f0", "24.png", "/::!",
                "\u60ca\u6050", "25.png", "/::>", "\u61a8\u7b11", "26.png", "/::,@", "\u60a0\u95f2", "27.png", "/::-S",
                "\u5492\u9a82", "28.png", "/:?", "\u7591\u95ee", "29.png", "/:,@x", "\u5618", "30.png", "/:,@@",
                "\u6655", "31.png", "/:,@!", "\u8870", "32.png", "/:!!!", "\u9ab7\u9ac5", "33.png", "/:xx",
                "\u6572\u6253", "34.png", "/:bye", "\u518d\u89c1", "35.png", "/:wipe", "\u64e6\u6c57", "36.png",
                "/:dig", "\u62a0\u9f3b", "37.png", "/:handclap", "\u9f13\u638c", "38.png", "/:B-)", "\u574f\u7b11",
                "39.png", "/:@>", "\u5de6\u54fc\u54fc", "40.png", "/:>-|", "\u9119\u89c6", "41.png", "/:P-(",
                "\u59d4\u5c48", "42.png", "/::'|", "\u5feb\u54ed\u4e86", "43.png", "/:X-)", "\u9634\u9669", "44.png",
                "/::*", "\u4eb2\u4eb2", "45.png", "/:8*", "\u53ef\u601c", "46.png", "[Happy]", "\u7b11\u8138", "47.png",
                "[Sick]", "\u751f\u75c5", "48.png", "[Flushed]", "\u8138\u7ea2", "49.png", "[Lol]",
                "\u7834\u6d95\u4e3a\u7b11", "50.png", "[Terror]", "\u6050\u60e7", "51.png", "[LetDown]", "\u5931\u671b",
                "52.png", "[Duh]", "\u65e0\u8bed", "53.png", "[Hey]", "\u563f\u54c8", "54.png", "[Facepalm]",
                "\u6342\u8138", "55.png", "[Smirk]", "\u5978\u7b11", "56.png", "[Smart]", "\u673a\u667a", "57.png",
                "[Concerned]", "\u76b1\u7709", "58.png", "[Yeah!]", "\u8036", "59.png", "[Onlooker]", "\u5403\u74dc",
                "60.png", "[GoForIt]", "\u52a0\u6cb9", "61.png", "[Sweats]", "\u6c57", "62.png", "[OMG]",
                "\u5929\u554a", "63.png", "[Emm]", "Emm", "64.png", "[Respect]", "\u793e\u4f1a", "65.png", "[Doge]",
                "\u65fa\u8d22", "66.png", "[NoProb]", "\u597d\u7684", "67.png", "[MyBad]", "\u6253\u8138", "68.png",
                "[Wow]", "\u54c7", "69.png", "[Boring]", "\u7ffb\u767d\u773c", "70.png", "[Awesome]", "666", "71.png",
                "[LetMeSee]", "\u8ba9\u6211\u770b\u770b", "72.png", "[Sigh]", "\u53f9\u6c14", "73.png", "[Hurt]",
                "\u82e6\u6da9", "74.png", "[Broken]", "\u88c2\u5f00", "75.png", "/:showlove", "\u5634\u5507", "76.png",
                "/:heart", "\u7231\u5fc3", "77.png", "/:break", "\u5fc3\u788e", "78.png", "/:hug", "\u62e5\u62b1",
                "79.png", "/:strong", "\u5f3a", "80.png", "/:weak", "\u5f31", "81.png", "/:share", "\u63e1\u624b",
                "82.png", "/:v", "\u80dc\u5229", "83.png", "/:@)", "\u62b1\u62f3", "84.png", "/:jj", "\u52fe\u5f15",
                "85.png", "/:@@", "\u62f3\u5934", "86.png", "/:ok", "OK", "87.png", "[Worship]", "\u5408\u5341",
                "88.png", "/:beer", "\u5564\u9152", "89.png", "/:coffee", "\u5496\u5561", "90.png", "/:cake",
                "\u86cb\u7cd5", "91.png", "/:rose", "\u73ab\u7470", "92.png", "/:fade", "\u51cb\u8c22", "93.png",
                "/:pd", "\u83dc\u5200", "94.png", "/:bome", "\u70b8\u5f39", "95.png", "/:shit", "\u4fbf\u4fbf",
                "96.png", "/:moon", "\u6708\u4eae", "97.png", "/:sun", "\u592a\u9633", "98.png", "[Party]",
                "\u5e86\u795d", "99.png", "/:gift", "\u793c\u7269", "100.png", "[Packet]", "\u7ea2\u5305", "101.png",
                "[Rich]", "\u767c", "102.png", "[Blessing]", "\u798f", "103.png", "[Fireworks]", "\u70df\u82b1",
                "104.png", "[\u7206\u7af9]", "\u7206\u7af9", "105.png", "/:pig", "\u732a\u5934", "106.png", "/:jump",
                "\u8df3\u8df3", "107.png", "/:shake", "\u53d1\u6296", "108.png", "/:circle", "\u8f6c\u5708", "109.png",
                "/::+", "\u9177", "110.gif", "/:--b", "\u51b7\u6c57", "111.gif", "/::g", "\u9965\u997f", "112.gif",
                "/::L", "\u6d41\u6c57", "113.gif", "/:,@f", "\u594b\u6597", "114.gif", "/::8", "\u75af\u4e86",
                "115.gif", "/:&-(", "\u7cd7\u5927\u4e86", "116.gif", "/:@>", "\u53f3\u54fc\u54fc", "117.gif", "/::-O",
                "\u54c8\u6b20", "118.gif", "/:@x", "\u5413", "119.gif", "/:<W>", "\u897f\u74dc", "120.gif", "/:basketb",
                "\u7bee\u7403", "121.gif", "/:oo", "\u4e52\u4e53", "122.gif", "/:eat", "\u996d", "123.gif", "/:li",
                "\u95ea\u7535", "124.gif", "/:footb", "\u8db3\u7403", "125.gif", "/:ladybug", "\u74e2\u866b", "126.gif",
                "/:bad", "\u5dee\u52b2", "127.gif", "/:lvu", "\u7231\u4f60", "128.gif", "/:no", "NO", "129.gif",
                "/:love", "\u7231\u60c5", "130.gif", "/:<L>", "\u98de\u543b", "131.gif", "/:<O>", "\u6004\u706b",
                "132.gif", "/:kotow", "\u78d5\u5934", "133.gif", "/:oY", "\u6295\u964d", "134.gif", "/:#-0",
                "\u6fc0\u52a8", "135.gif", "/:hiphot", "\u4e71\u821e", "136.gif", "/:kiss", "\u732e\u543b", "137.gif",
                "/:<&", "\u5de6\u592a\u6781", "138.gif", "/:&>", "\u53f3\u592a\u6781", "139.gif" };
        // ss is read as triples of (code, name, image file), so its length must stay a multiple of
        // 3; a stray element shifts every later entry and ends in an
        // ArrayIndexOutOfBoundsException on ss[i + 2]. Because later puts overwrite earlier ones,
        // a code listed twice keeps only its last triple: "/:--b" ends up mapped to "111.gif" and
        // "/:@>" to "117.gif", in both maps.
        for (int i = 0; i < ss.length; i += 3) {
            wxEmotionsMap.put(ss[i], ss[i + 2]);
            // The bracketed name is a second key for the same image, so a lookup works with either
            // form. Where the bracketed name equals a code, as with the "105.png" entry whose code
            // and name are the same escaped text, the second put writes the same value again.
            wxEmotionsMap.put("[" + ss[i + 1] + "]", ss[i + 2]);
            // Only the raw code is a key here, never the bracketed form, so this map gives the
            // name for a code but cannot go from a name back to its code.
            wxTextMap.put(ss[i], ss[i + 1]);
        }

        // Pairs of (bracketed key, image file), numbered by position from 1.png to 121.png. The
        // array length must stay even, or the loop below reads past the end.
        String[] ss1 = new String[] { "[666]", "1.png", "[\u5fae\u7b11]", "2.png", "[\u8272]", "3.png", "[\u53d1\u5446]", "4.png",
                "[\u9177\u62fd]", "5.png", "[\u62a0\u9f3b]", "6.png", "[\u6d41\u6cea]", "7.png", "[\u53d1\u6012]",
                "8.png", "[\u5472\u7259]", "9.png", "[\u7761]", "10.png", "[\u5bb3\u7f9e]", "11.png", "[\u8c03\u76ae]",
                "12.png", "[\u6655]", "13.png", "[\u8870]", "14.png", "[\u95ed\u5634]", "15.png", "[\u673a\u667a]",
                "16.png", "[\u6765\u770b\u6211]", "17.png", "[\u7075\u673a\u4e00\u52a8]", "18.png", "[\u8036]",
                "19.png", "[\u6342\u8138]", "20.png", "[\u6253\u8138]", "21.png", "[\u5927\u7b11]", "22.png",
                "[\u54c8\u6b20]", "23.png", "[\u9707\u60ca]", "24.png", "[\u9001\u5fc3]", "25.png", "[\u56f0]",
                "26.png", "[\u7591\u95ee]", "27.png", "[\u6ce3\u4e0d\u6210\u58f0]", "28.png", "[\u5c0f\u9f13\u638c]",
                "29.png", "[\u5927\u91d1\u7259]", "30.png", "[\u5077\u7b11]", "31.png", "[\u77f3\u5316]", "32.png",
                "[\u601d\u8003]", "33.png", "[\u5410\u8840]", "34.png", "[\u53ef\u601c]", "35.png", "[\u5618]",
                "36.png", "[\u6487\u5634]", "37.png", "[\u5c34\u5c2c]", "38.png", "[\u7b11\u54ed]", "39.png",
                "[\u751f\u75c5]", "40.png", "[\u5978\u7b11]", "41.png", "[\u5f97\u610f]", "42.png", "[\u574f\u7b11]",
                "43.png", "[\u6293\u72c2]", "44.png", "[\u6cea\u5954]", "45.png", "[\u94b1]", "46.png",
                "[\u4eb2\u4eb2]", "47.png", "[\u6050\u60e7]", "48.png", "[\u6109\u5feb]", "49.png",
                "[\u5feb\u54ed\u4e86]", "50.png", "[\u7ffb\u767d\u773c]", "51.png", "[\u4e92\u7c89]", "52.png",
                "[\u8d5e]", "53.png", "[\u9f13\u638c]", "54.png", "[\u611f\u8c22]", "55.png", "[\u5634\u5507]",
                "56.png", "[\u53bb\u6c61\u7c89]", "57.png", "[\u73ab\u7470]", "58.png", "[\u80e1\u74dc]", "59.png",
                "[\u5564\u9152]", "60.png", "[\u6211\u60f3\u9759\u9759]", "61.png", "[\u59d4\u5c48]", "62.png",
                "[\u8214\u5c4f]", "63.png", "[\u9119\u89c6]", "64.png", "[\u98de\u543b]", "65.png", "[\u518d\u89c1]",
                "66.png", "[\u7d2b\u8587\u522b\u8d70]", "67.png", "[\u542c\u6b4c]", "68.png", "[\u6c42\u62b1\u62b1]",
                "69.png", "[\u7edd\u671b\u7684\u51dd\u89c6]", "70.png", "[\u4e0d\u5931\u793c\u8c8c\u7684\u5fae\u7b11]",
                "71.png", "[\u5410\u820c]", "72.png", "[\u5446\u65e0\u8f9c]", "73.png", "[\u770b]", "74.png",
                "[\u767d\u773c]", "75.png", "[\u718a\u5409]", "76.png", "[\u9ab7\u9ac5]", "77.png", "[\u9ed1\u8138]",
                "78.png", "[\u5403\u74dc\u7fa4\u4f17]", "79.png", "[\u7eff\u5e3d\u5b50]", "80.png", "[\u6d41\u6c57]",
                "81.png", "[\u6478\u5934]", "82.png", "[\u76b1\u7709]", "83.png", "[\u64e6\u6c57]", "84.png",
                "[\u7ea2\u8138]", "85.png", "[\u5c2c\u7b11]", "86.png", "[\u505a\u9b3c\u8138]", "87.png", "[\u5f3a]",
                "88.png", "[\u5982\u82b1]", "89.png", "[\u5410]", "90.png", "[\u60ca\u559c]", "91.png",
                "[\u6572\u6253]", "92.png", "[\u594b\u6597]", "93.png", "[\u5410\u5f69\u8679]", "94.png",
                "[\u5927\u54ed]", "95.png", "[\u6bd4\u5fc3]", "96.png", "[\u52a0\u6cb9]", "97.png", "[\u78b0\u62f3]",
                "98.png", "[OK]", "99.png", "[\u51fb\u638c]", "100.png", "[\u5de6\u4e0a]", "101.png", "[\u63e1\u624b]",
                "102.png", "[18\u7981]", "103.png", "[\u83dc\u5200]", "104.png", "[V5]", "105.png", "[\u7ed9\u529b]",
                "106.png", "[\u7231\u5fc3]", "107.png", "[\u5fc3\u788e]", "108.png", "[\u4fbf\u4fbf]", "109.png",
                "[\u793c\u7269]", "110.png", "[\u86cb\u7cd5]", "111.png", "[\u6492\u82b1]", "112.png", "[\u4e0d\u770b]",
                "113.png", "[\u70b8\u5f39]", "114.png", "[\u4e00\u8d77\u52a0\u6cb9]", "115.png", "[\u6234\u53e3\u7f69]",
                "116.png", "[\u52e4\u6d17\u624b]", "117.png", "[\u4e0d\u4fe1\u8c23\u8a00]", "118.png", "[\u60c5\u4e66]",
                "119.png", "[\u5de7\u514b\u529b]", "120.png", "[\u6212\u6307]", "121.png" };
        // Key at even index, file at the following odd index.
        for (int i = 0; i < ss1.length; i += 2) {
            douyinEmotionsMap.put(ss1[i], ss1[i + 1]);
        }

        // Pairs of (bracketed key, image file), running from 1.png to 20.png.
        String[] ss2 = new String[] { "[\u5fae\u7b11]", "1.png", "[\u8c03\u76ae]", "2.png", "[\u8272]", "3.png", "[\u7761]", "4.png",
                "[\u7591\u95ee]", "5.png", "[\u6d41\u6cea]", "6.png", "[\u6c57]", "7.png", "[\u6655]", "8.png",
                "[\u6487\u5634]", "9.png", "[\u60ca\u6050]", "10.png", "[\u5c34\u5c2c]", "11.png", "[\u5bb3\u7f9e]",
                "12.png", "[\u59d4\u5c48]", "13.png", "[\u5927\u7b11]", "14.png", "[\u5927\u54ed]", "15.png",
                "[\u53ef\u7231]", "16.png", "[\u518d\u89c1]", "17.png", "[\u5077\u7b11]", "18.png", "[\u4e56]",
                "19.png", "[\u96be\u8fc7]", "20.png" };
        // Key at even index, file at the following odd index. The array length must stay even, or
        // the loop reads past the end.
        for (int i = 0; i < ss2.length; i += 2) {
            baidEmotionsMap.put(ss2[i], ss2[i + 1]);
        }

        // Pairs of (bracketed key, image file), numbered by position from 1.png to 179.png. Keys
        // listed twice keep their last file.
        String[] ss3 = new String[] { "[\u5403\u74dc]", "1.png", "[\u5141\u60b2]", "2.png", "[\u574f\u7b11]", "3.png", "[\u7b11cry]",
                "4.png", "[\u998b\u5634]", "5.png", "[\u62dc\u62dc]", "6.png", "[\u53f3\u54fc\u54fc]", "7.png",
                "[\u5de6\u54fc\u54fc]", "8.png", "[\u6012\u9a82]", "9.png", "[\u9876]", "10.png", "[\u5fae\u7b11]",
                "11.png", "[\u5077\u7b11]", "12.png", "[\u8214\u5c4f]", "13.png", "[\u4eb2\u4eb2]", "14.png",
                "[\u592a\u5f00\u5fc3]", "15.png", "[\u6324\u773c]", "16.png", "[\u8870]", "17.png", "[\u611f\u5192]",
                "18.png", "[\u53ef\u601c]", "19.png", "[\u6c57]", "20.png", "[\u8272]", "21.png", "[\u53ef\u7231]",
                "22.png", "[\u94b1]", "23.png", "[\u601d\u8003]", "24.png", "[\u751f\u75c5]", "25.png", "[\u56f0]",
                "26.png", "[\u4e92\u7c89]", "27.png", "[\u7761]", "28.png", "[\u5e76\u4e0d\u7b80\u5355]", "29.png",
                "[\u5bb3\u7f9e]", "30.png", "[\u8d39\u89e3]", "31.png", "[\u6316\u9f3b]", "32.png", "[\u60b2\u4f24]",
                "33.png", "[\u6253\u8138]", "34.png", "[\u6293\u72c2]", "35.png", "[\u54c8\u54c8]", "36.png",
                "[\u50bb\u773c]", "37.png", "[\u6655]", "38.png", "[\u9119\u89c6]", "39.png", "[\u54fc]", "40.png",
                "[\u54c8\u6b20]", "41.png", "[\u6cea]", "42.png", "[\u6012]", "43.png", "[\u95ed\u5634]", "44.png",
                "[\u7591\u95ee]", "45.png", "[\u767d\u773c]", "46.png", "[\u5410]", "47.png", "[\u9ed1\u7ebf]",
                "48.png", "[\u59d4\u5c48]", "49.png", "[\u7b11\u800c\u4e0d\u8bed]", "50.png", "[\u9634\u9669]",
                "51.png", "[\u5618]", "52.png", "[\u563b\u563b]", "53.png", "[\u7231\u4f60]", "54.png",
                "[\u5403\u60ca]", "55.png", "[\u6c61]", "56.png", "[\u9f13\u638c]", "57.png", "[\u61a7\u61ac]",
                "58.png", "[\u9177]", "59.png", "[\u5931\u671b]", "60.png", "[good]", "61.png", "[\u5f31]", "62.png",
                "[\u8036]", "63.png", "[\u6765]", "64.png", "[\u63e1\u624b]", "65.png", "[\u52a0\u6cb9]", "66.png",
                "[haha]", "67.png", "[\u62f3\u5934]", "68.png", "[\u8d5e]", "69.png", "[ok]", "70.png", "[NO]",
                "71.png", "[\u4f5c\u63d6]", "72.png", "[\u4e2d\u56fd\u8d5e]", "73.png", "[\u5e7f\u544a]", "74.png",
                "[doge]", "75.png", "[\u55b5\u55b5]", "76.png", "[\u4e8c\u54c8]", "77.png", "[\u62b1\u62b1]", "78.png",
                "[\u644a\u624b]", "79.png", "[\u8dea\u4e86]", "80.png", "[\u5c0f\u4ed9\u5973]", "81.png",
                "[\u7ed9\u4f60\u5c0f\u5fc3\u5fc3]", "82.png", "[\u8681\u4eba]", "83.png", "[\u9ec4\u8702\u5973]",
                "84.png", "[\u661f\u661f]", "85.png", "[\u534a\u661f]", "86.png", "[\u7a7a\u661f]", "87.png",
                "[\u8349\u6ce5\u9a6c]", "88.png", "[\u6d6e\u4e91]", "89.png", "[\u6c99\u5c18\u66b4]", "90.png",
                "[\u7ed9\u529b]", "91.png", "[\u7537\u5b69\u513f]", "92.png", "[\u5973\u5b69\u513f]", "93.png",
                "[\u5965\u7279\u66fc]", "94.png", "[\u8bdd\u7b52]", "95.png", "[\u793c\u7269]", "96.png",
                "[\u98de\u673a]", "97.png", "[\u5e72\u676f]", "98.png", "[\u56f4\u8116]", "99.png", "[\u949f]",
                "100.png", "[\u80a5\u7682]", "101.png", "[\u6d6a]", "102.png", "[\u6700\u53f3]", "103.png",
                "[\u4e94\u4ec1\u6708\u997c]", "104.png", "[\u7ed9\u4f60\u5c0f\u5fc3\u5fc3]", "105.png",
                "[\u5403\u72d7\u7cae]", "106.png", "[\u8721\u70db]", "107.png", "[\u5fc3]", "108.png", "[\u6708\u4eae]",
                "109.png", "[\u56f4\u89c2]", "110.png", "[\u86cb\u7cd5]", "111.png", "[\u5fae\u98ce]", "112.png",
                "[\u97f3\u4e50]", "113.png", "[\u732a\u5934]", "114.png", "[\u9c9c\u82b1]", "115.png", "[\u592a\u9633]",
                "116.png", "[\u4e0b\u96e8]", "117.png", "[\u4f24\u5fc3]", "118.png", "[\u5154\u5b50]", "119.png",
                "[\u9ab7\u9ac5]", "120.png", "[\u7167\u76f8\u673a]", "121.png", "[\u718a\u732b]", "122.png", "[\u559c]",
                "123.png", "[\u7eff\u4e1d\u5e26]", "124.png", "[\u5a01\u6b66]", "125.png",
                "[\u5f17\u83b1\u89c1\u94b1\u773c\u5f00]", "126.png", "[\u770b\u6da8]", "127.png", "[\u770b\u8dcc]",
                "128.png", "[\u5e26\u7740\u5fae\u535a\u53bb\u65c5\u884c]", "129.png", "[\u5077\u4e50]", "130.png",
                "[\u7b11\u54c8\u54c8]", "131.png", "[\u7f9e\u55d2\u55d2]", "132.png", "[\u597d\u7231\u54e6]", "133.png",
                "[\u8d5e\u554a]", "134.png", "[\u6c42\u5173\u6ce8]", "135.png", "[\u597d\u559c\u6b22]", "136.png",
                "[\u7c73\u5947\u559c\u6b22]", "137.png", "[\u7c73\u5947\u98de\u543b]", "138.png",
                "[\u7c73\u5947\u5927\u54ed]", "139.png", "[\u7c73\u5947\u6bd4\u5fc3]", "140.png", "[Aloha]", "141.png",
                "[\u7c73\u5947\u7231\u4f60]", "142.png", "[\u94a2\u94c1\u4fa0]", "143.png",
                "[\u7f8e\u56fd\u961f\u957f]", "144.png", "[\u6d69\u514b]", "145.png", "[\u96f7\u795e]", "146.png",
                "[\u6d1b\u57fa]", "147.png", "[\u8718\u86db\u4fa0]", "148.png", "[\u5947\u5f02\u535a\u58eb]", "149.png",
                "[\u9ed1\u5be1\u5987]", "150.png", "[\u51ac\u5175]", "151.png", "[\u683c\u9c81\u7279]", "152.png",
                "[\u8681\u4eba]", "153.png", "[\u9ec4\u8702\u5973]", "154.png", "[\u54c6\u5566A\u68a6\u82b1\u5fc3]",
                "155.png", "[\u54c6\u5566A\u68a6\u5bb3\u6015]", "156.png", "[\u54c6\u5566A\u68a6\u5403\u60ca]",
                "157.png", "[\u54c6\u5566A\u68a6\u6c57]", "158.png", "[\u54c6\u5566A\u68a6\u5fae\u7b11]", "159.png",
                "[\u4f34\u6211\u540c\u884c]", "160.png", "[\u9759\u9999\u5fae\u7b11]", "161.png",
                "[\u5927\u96c4\u5fae\u7b11]", "162.png", "[\u80d6\u864e\u5fae\u7b11]", "163.png",
                "[\u5c0f\u592b\u5fae\u7b11]", "164.png", "[\u54c6\u5566A\u68a6\u7b11]", "165.png",
                "[\u54c6\u5566A\u68a6\u65e0\u5948]", "166.png", "[\u54c6\u5566A\u68a6\u7f8e\u5473]", "167.png",
                "[\u54c6\u5566A\u68a6\u5f00\u5fc3]", "168.png", "[\u54c6\u5566A\u68a6\u4eb2\u4eb2]", "169.png",
                "[\u5c0f\u9ec4\u4eba\u5fae\u7b11]", "170.png", "[\u5c0f\u9ec4\u4eba\u526a\u5200\u624b]", "171.png",
                "[\u5c0f\u9ec4\u4eba\u4e0d\u5c51]", "172.png", "[\u5c0f\u9ec4\u4eba\u9ad8\u5174]", "173.png",
                "[\u5c0f\u9ec4\u4eba\u60ca\u8bb6]", "174.png", "[\u5c0f\u9ec4\u4eba\u59d4\u5c48]", "175.png",
                "[\u5c0f\u9ec4\u4eba\u574f\u7b11]", "176.png", "[\u5c0f\u9ec4\u4eba\u767d\u773c]", "177.png",
                "[\u5c0f\u9ec4\u4eba\u65e0\u5948]", "178.png", "[\u5c0f\u9ec4\u4eba\u5f97\u610f]", "179.png" };
        // ss3 repeats three keys, the ones first paired with "82.png", "83.png" and "84.png". The
        // later pairs win, so those keys map to "105.png", "153.png" and "154.png", and no key
        // yields the three earlier files.
        for (int i = 0; i < ss3.length; i += 2) {
            weiboEmotionsMap.put(ss3[i], ss3[i + 1]);
        }

        // Entries 1 to 60 point to .gif files and 61 to 65 to .png files, so the extension cannot
        // be derived from the index and has to be taken from the map value.
        String[] ss4 = new String[] { "[\u5fae\u7b11]", "1.gif", "[\u6487\u5634]", "2.gif", "[\u8272]", "3.gif", "[\u53d1\u5446]",
                "4.gif", "[\u5f97\u610f]", "5.gif", "[\u6d41\u6cea]", "6.gif", "[\u5bb3\u7f9e]", "7.gif",
                "[\u95ed\u5634]", "8.gif", "[\u9ab7\u9ac5]", "9.gif", "[\u7761]", "10.gif", "[\u5927\u54ed]", "11.gif",
                "[\u5c34\u5c2c]", "12.gif", "[\u53d1\u6012]", "13.gif", "[\u8c03\u76ae]", "14.gif", "[\u5472\u7259]",
                "15.gif", "[\u60ca\u8bb6]", "16.gif", "[\u96be\u8fc7]", "17.gif", "[\u9177]", "18.gif",
                "[\u9177\u62fd]", "19.gif", "[\u51b7\u6c57]", "20.gif", "[\u5410]", "21.gif", "[\u5077\u7b11]",
                "22.gif", "[\u6109\u5feb]", "23.gif", "[\u767d\u773c]", "24.gif", "[\u5feb\u54ed\u4e86]", "25.gif",
                "[\u9634\u9669]", "26.gif", "[\u4eb2\u4eb2]", "27.gif", "[\u5413]", "28.gif", "[\u6d41\u6c57]",
                "29.gif", "[\u61a8\u7b11]", "30.gif", "[\u53ef\u601c]", "31.gif", "[\u594b\u6597]", "32.gif",
                "[\u7591\u95ee]", "33.gif", "[\u574f\u7b11]", "34.gif", "[\u75af\u4e86]", "35.gif", "[\u59d4\u5c48]",
                "36.gif", "[\u8870]", "37.gif", "[\u54c8\u6b20]", "38.gif", "[\u9119\u89c6]", "39.gif",
                "[\u518d\u89c1]", "40.gif", "[\u64e6\u6c57]", "41.gif", "[\u62a0\u9f3b]", "42.gif", "[\u9f13\u638c]",
                "43.gif", "[\u7cd7\u5927\u4e86]", "44.gif", "[\u6655]", "45.gif", "[\u5de6\u54fc\u54fc]", "46.gif",
                "[\u53f3\u54fc\u54fc]", "47.gif", "[\u793a\u7231]", "48.gif", "[\u5f3a]", "49.gif", "[\u5f31]",
                "50.gif", "[\u63e1\u624b]", "51.gif", "[\u80dc\u5229]", "52.gif", "[\u62b1\u62f3]", "53.gif",
                "[\u52fe\u5f15]", "54.gif", "[\u62f3\u5934]", "55.gif", "[\u7231\u4f60]", "56.gif", "[NO]", "57.gif",
                "[OK]", "58.gif", "[\u7231\u5fc3]", "59.gif", "[\u5fc3\u788e]", "60.gif", "[\u6c57]", "61.png",
                "[\u60ca\u6050]", "62.png", "[\u5927\u7b11]", "63.png", "[\u53ef\u7231]", "64.png", "[\u4e56]",
                "65.png" };
        // Key at even index, file at the following odd index. The array length must stay even, or
        // the loop reads past the end.
        for (int i = 0; i < ss4.length; i += 2) {
            JRTTEmotionsMap.put(ss4[i], ss4[i + 1]);
        }

        // Each entry includes its trailing full-width colon as part of the text, and the list
        // keeps insertion order.
        advInfoWordList.add("推广ID：");
        advInfoWordList.add("关键词ID：");
        advInfoWordList.add("腾讯咨询组件账号：");
        advInfoWordList.add("chatId：");

    }
}
