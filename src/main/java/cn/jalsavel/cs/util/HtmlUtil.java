/*
 * Turns chat records, visitor tracks and visitor profiles into HTML, CSS and JavaScript strings
 * for an embedded SWT Browser, and listens to that browser's title changes so page scripts can
 * call back into Java. parseHtmlMessage2Div is the hub: it takes sender, time and content from
 * whichever record type it gets, runs channel-specific decoding, emoticon replacement and phone
 * masking, then wraps the result in markup chosen by dialog type. Track markers of the form
 * ┣key§arg…┫ are expanded through localized templates by getNewTrackValue and
 * getSystemOrTrackValue. Privilege and service flags are looked up once and cached in static
 * Boolean fields, and the static initializer fills the emoticon tables.
 */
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
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcRobotRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.RandomUtils;
import cn.jalsavel.cs.controller.KSVisistorCtrl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import java.io.File;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import cn.jalsavel.web.form.sdk.SdkHdDialogRecordForm;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.resource.KSRName;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.history.CommonRecordPanel;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.view.KSMIplocation;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.web.form.generalmanage.GmCsErrorIpSourceForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;

/**
 * Every member is static and the class keeps no per-instance state; the lazily filled flag fields
 * and the emoticon and download maps below are shared by all callers.
 */
public class HtmlUtil implements ResourceInterface {
    /**
     * Matches a run of exactly 11 or 12 digits with no digit on either side, capturing the first
     * three and the last four; customEncrypt rewrites it as first three, ****, last four, so
     * 13900001111 becomes 139****1111, while a 13-digit run is left alone.
     */
    private static Pattern customEncryptPattern = Pattern.compile("(?<!\\d)([0-9][0-9][0-9]{1})\\d{4,5}(\\d{4})(?!\\d)");

    private static String[] fontSizes = { "12", "14", "16", "18", "24" };
    /**
     * These Boolean caches start as null, and each is filled from the local memory service the
     * first time a method needs it. Nothing in this class sets them back to null, so the first
     * answer is kept for later calls. Several methods fill the same field through different
     * service calls, so whichever method runs first decides the stored value.
     */
    private static Boolean hasPri;
    private static Boolean isPhone;

    private static Boolean isInfoUrl;
    private static Boolean isNotWord;
    /**
     * Local database accessor, fetched by parseHtmlMessage2Div for the first WxDialogRecordForm it
     * renders and reused afterwards to find the visitor of a rec id.
     */
    private static LocalDBMicroImpl localMicroIml;
    private static Boolean isVoicetotext;
    private static Boolean isAiTags;
    private static Boolean isAuxiliaryAF;

    /**
     * Counts download attempts per image, keyed by the MD5 of the media id; loadMicroimg stops
     * scheduling downloads once the count passes 3. It is a plain HashMap, read and written only
     * on the thread that calls loadMicroimg.
     */
    private static Map<String, Integer> loadImgsMap = new HashMap<String, Integer>();

    /**
     * Keys of images whose background download finished without an exception. It is written from
     * the Job thread in loadMicroimg, hence the concurrent map; a cached file is served from disk
     * only when its key is present here.
     */
    private static Map<String, String> imgsSuccMap = new ConcurrentHashMap<String, String>();

    /**
     * Maps each raw face code and each bracketed label from the first table in the static block to
     * its image file name; checkWxEmotions turns every key found in a message into an img tag.
     */
    private static Map<String, String> wxEmotionsMap = new HashMap<String, String>();

    /**
     * Maps each raw face code to its text label; checkWeChatEmotions uses it to turn codes into
     * bracketed text.
     */
    private static Map<String, String> wxTextMap = new HashMap<String, String>();

    /**
     * Bracketed token to image file, used by checkWeiboEmotions for the 'microblog' channel or
     * visitor account type 4.
     */
    private static Map<String, String> weiboEmotionsMap = new HashMap<String, String>();

    /**
     * Bracketed token to image file, used by checkDouYinEmotions for the 'douyin' channel or
     * account type 5.
     */
    private static Map<String, String> douyinEmotionsMap = new HashMap<String, String>();

    private static Map<String, String> baidEmotionsMap = new HashMap<String, String>();

    /**
     * Bracketed token to image file, applied by parseJRTTEmotionsMap to transfer, history and
     * mobile message content; its only letter keys, [NO] and [OK], are upper case, which that
     * method's upper-casing lookup relies on.
     */
    private static Map<String, String> JRTTEmotionsMap = new HashMap<String, String>();

    /**
     * Labels that mark a line of visitor info as an ad detail; when keywords may not be viewed,
     * advInfoFilterHandle drops any line that contains one of them.
     */
    private static List<String> advInfoWordList = new ArrayList<String>();

    /**
     * Chat window color settings, loaded from the memory service by setWinFontColor the first time
     * getContentsColor runs and kept afterwards.
     */
    public static McChatWinFontColorForm winFontColor;

    /**
     * The record panel that parseRealtion2Html last attached addListeners to, so a panel gets its
     * title listener only once while it stays the current one.
     */
    private static RealtionOrderHtmlTable realtion;
    /**
     * 前台消息表情符
     */
    static {
        // Flat table read three entries at a time: raw face code, text label and image file name.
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
        // Each triple adds two keys to wxEmotionsMap, the raw code and the label in square
        // brackets, both pointing to the same file, and adds code to label in wxTextMap. For the
        // first triple, /::) and its bracketed label both map to 1.png. A code listed twice, such
        // as /:--b, keeps the file of its later triple because put replaces the earlier value.
        for (int i = 0; i < ss.length; i += 3) {
            wxEmotionsMap.put(ss[i], ss[i + 2]);
            wxEmotionsMap.put("[" + ss[i + 1] + "]", ss[i + 2]);
            wxTextMap.put(ss[i], ss[i + 1]);
        }

        // Flat table of pairs: bracketed token, then image file name.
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
        // Steps by two, so the table must hold an even number of entries.
        for (int i = 0; i < ss1.length; i += 2) {
            douyinEmotionsMap.put(ss1[i], ss1[i + 1]);
        }

        // Pairs of bracketed token and image file name for baidEmotionsMap.
        String[] ss2 = new String[] { "[\u5fae\u7b11]", "1.png", "[\u8c03\u76ae]", "2.png", "[\u8272]", "3.png", "[\u7761]", "4.png",
                "[\u7591\u95ee]", "5.png", "[\u6d41\u6cea]", "6.png", "[\u6c57]", "7.png", "[\u6655]", "8.png",
                "[\u6487\u5634]", "9.png", "[\u60ca\u6050]", "10.png", "[\u5c34\u5c2c]", "11.png", "[\u5bb3\u7f9e]",
                "12.png", "[\u59d4\u5c48]", "13.png", "[\u5927\u7b11]", "14.png", "[\u5927\u54ed]", "15.png",
                "[\u53ef\u7231]", "16.png", "[\u518d\u89c1]", "17.png", "[\u5077\u7b11]", "18.png", "[\u4e56]",
                "19.png", "[\u96be\u8fc7]", "20.png" };
        for (int i = 0; i < ss2.length; i += 2) {
            baidEmotionsMap.put(ss2[i], ss2[i + 1]);
        }

        // Pairs of bracketed token and image file name; a few tokens occur twice, and the file of
        // the later pair wins.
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
        for (int i = 0; i < ss3.length; i += 2) {
            weiboEmotionsMap.put(ss3[i], ss3[i + 1]);
        }

        // Pairs of bracketed token and file name; the first sixty use .gif files and the last five
        // use .png.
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
        for (int i = 0; i < ss4.length; i += 2) {
            JRTTEmotionsMap.put(ss4[i], ss4[i + 1]);
        }

        // Prefixes of lines that advInfoFilterHandle removes from the visitor info text.
        advInfoWordList.add("推广ID：");
        advInfoWordList.add("关键词ID：");
        advInfoWordList.add("腾讯咨询组件账号：");
        advInfoWordList.add("chatId：");

    }
	
	/**
	 * Masks digit runs in the sender and the content of records whose recType is 1 or 3, writing
	 * the masked text back into the same form; records of other types and empty fields stay as
	 * they are.
	 */
	public static void customEncrypt(OcHdDialogRecordForm recordForm) {
		if (NumberUtils.isEqualsInt(recordForm.getRecType(), 1) || NumberUtils.isEqualsInt(recordForm.getRecType(), 3)) {// 访客
			// 显示的时候都脱敏
			if (!StringUtils.isEmpty(recordForm.getSender())) {
				recordForm.setSender(customEncrypt(recordForm.getSender()));
			}
			if (!StringUtils.isEmpty(recordForm.getRecContent())) {
				recordForm.setRecContent(customEncrypt(recordForm.getRecContent()));
			}
		}
	}
	
	/**
	 * Applies customEncryptPattern to the whole string; st must not be null, since the matcher is
	 * built on it directly. Example: 'call 13900001111' becomes 'call 139****1111'.
	 */
	public static String customEncrypt(String st) {
		return customEncryptPattern.matcher(st).replaceAll("$1****$2");
	}
	
	/**
	 * 加载会话记录窗口样式
	 */
	public static String loadMessageRecordStyle(McChatWinFontColorForm form) {
		// A null form falls back to fixed default colors for names, messages and other lines; a
		// form the caller passes is used unchanged.
		if (form == null) {
			form = new McChatWinFontColorForm();
			form.setCustomerName("#008000");
			form.setCustomerMsg("#000000");
			form.setVisitorName("#0000FF");
			form.setVisitorMsg("#000000");
			form.setOther("#FF8000");
		}
		StringBuilder sbFun = new StringBuilder();
		sbFun.append("<style type=text/css>");
		// The body background comes from getDialogRecordBackColor and the visitor message size
		// from getDialogRecordFontSize. The class names defined here (visName, visMsg, custName,
		// custMsg, otherMsg) are the ones getNameColor and getContentsColor return for the message
		// markup.
		sbFun.append("body{font-family:微软雅黑;margin:0px; OVERFLOW-Y: auto; font-size:12px;background-color:").append(getDialogRecordBackColor()).append(";").append("}");
		sbFun.append("p{margin:0}a:link,a:visited{color:#09F;}");
		sbFun.append(".answer{padding-left:15px;}");
		sbFun.append(".answer ul{margin:0px;padding-left:25px;list-style: decimal;}");
		sbFun.append(".answer ul li{line-height: 150%;}");
		sbFun.append(".answer ul li .ansTitle{}");
		sbFun.append(".answer ul li .robot{color:blue;cursor:pointer;}");
		sbFun.append(".answer ul li font{line-height:100%;}");
		sbFun.append(".visName{color:").append(form.getVisitorName()).append(";font-weight:bold;font-size:13px;}");
		sbFun.append(".visMsg{color:").append(form.getVisitorMsg()).append(";font-size:").append(getDialogRecordFontSize()).append("}");
		sbFun.append(".custName{color:").append(form.getCustomerName()).append(";font-weight:bold;font-size:13px;}");
		sbFun.append(".custMsg{color:").append(form.getCustomerMsg()).append(";}");
		sbFun.append(".otherMsg{color:").append(form.getOther()).append(";font-size:13px;}");
		sbFun.append(".reSend{color:#60ABEF;cursor:pointer;padding-left:3px;text-decoration:underline;}");
		sbFun.append(".reSended{color:#666;padding-left:3px;text-decoration:none;}");
		sbFun.append(".reSendMsg{color:#666;}"); // 重发的信息样式
		sbFun.append(".msg_out{padding:0px 1px 3px 5px;font-size:14px;}");
		sbFun.append(".msg_out .time{color:#666;font-size:13px;}");
		sbFun.append(".msg_out .msg{padding-left:3px;}");
		sbFun.append(".track{clear:both;padding:5px 5px 0px 5px;font-size:12px;color:#666;line-height:190%;" + " border-bottom:1px dashed #999;}");
		sbFun.append(".msg_out .msg_c{padding-left:15px;display:inline-block;}");
		sbFun.append(" img{border:0px;}");
		sbFun.append(".phoneLink{color:#00F;cursor:pointer}");
		sbFun.append("</style>");
		return sbFun.toString();
	}

	/**
	 * 获取会话窗口背景色
	 */
	public static String getDialogRecordBackColor() {
		// 获取背景和 字体设置信息
		String backColor = "";
		// When the config flag a_dr_bc_e is on, the color stored under a_dr_bc is used, or #ffffff
		// when that value is blank; otherwise the current skin's record background color applies.
		if (myDao.getBooleanConfigValue("a_dr_bc_e")) {
			backColor = org.apache.commons.lang.StringUtils.defaultIfBlank(myDao.getStringConfigValue("a_dr_bc"), "#ffffff");
		} else {
			backColor = swtResources.getColorValue(SKINR.dvlisColor_adrbc);
		}
		return backColor;
	}
	/**
	 * 获取会话窗口消息字体大小
	 */
	public static String getDialogRecordFontSize() {
		// A fixed size; the visMsg rule in the record styles takes it as is.
		return "14px";
	}

	/**
	 * 加载会话明细接口方法
	 */
	public static String loadMessageRecordRobotFunction() {
		StringBuilder sbFun = new StringBuilder();
		// Defines the page object KS; viewAnswer(t) toggles the element with id answerC+t, the id
		// that parseHtmlMessage2Div gives each hidden robot answer.
		sbFun.append("KS = {");
		sbFun.append("\tcurrentStyle : function(obj){");
		sbFun.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		sbFun.append("   },");
		sbFun.append("\ttoggle : function(id) {");
		sbFun.append("        var o = document.getElementById(id);");
		// Reads the computed display value, so an element hidden by a stylesheet rule, and not
		// only by an inline style, is also shown on the first toggle.
		sbFun.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		sbFun.append("   },");
		sbFun.append("\tviewAnswer : function(t){");
		sbFun.append("\t\tthis.toggle('answerC'+t);");
		sbFun.append("\t}");
		sbFun.append("};");
		return sbFun.toString();
	}
	
	
	/**
	 * 预览的会话记录区的html
	 */
	public static String loadPreRecAreaStyle() {	
		StringBuilder sbFun = new StringBuilder();
		// The image backgrounds below are file URLs built from the local resource directory plus
		// each image's relative path.
		String imagePath = SWTResourceManager.getDir();
		sbFun.append("<style type=text/css>");
		sbFun.append("#ksPreRecArea{margin:0;padding:0;}");
		sbFun.append("#ksPreRecPanel{margin:4px 0px;position:relative;border-top:1px solid #DBEDF9;border-bottom:1px solid #DBEDF9;background-color:#F6FAFC;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaLeft{font-weight:bold;margin:10px 0px 10px 10px;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaLeft .ksPreRecAreaTime{color:blue;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaLeft .ksPreRecAreaNoRec{padding-left:20px;background:url(file:///"+imagePath+swtResources.getImagePath(R.base_warn)+") no-repeat left center;}");

		sbFun.append("#ksPreRecPanel #ksPreRecAreaRight{position:absolute;float:right;right:5;top:0;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaRight .ksPreRecAreaLink{CURSOR: pointer;color:blue;margin-top:13px;padding-left:22px;background:url(file:///"+imagePath+swtResources.getImagePath(R.base_headRight)+") no-repeat left center;}");
		sbFun.append("#ksPreRecPanel #ksPreRecAreaRight img{vertical-align:middle;margin-top:2px;}");
		sbFun.append("</style>");
		return sbFun.toString();
	}

	/**
	 * 组装新轨迹的html
	 * 
	 * @param obj
	 *            轨迹记录（TdDialogRecordForm 或 MessageBean）
	 * @param type
	 *            轨迹类型
	 */
	public static String parseNewTrackHtml(Object obj, int type) {
		// A null record gives an empty string, and so does any record whose expanded track text
		// turns out empty.
		if (obj == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		String content = "", date = "", day = "", localId = "";
		boolean isCheck = true;
		Long recId=null;
		//判断是访客的轨迹还是座席发来的轨迹
		if(obj instanceof TdDialogRecordForm){
			// For a TdDialogRecordForm, a hisStatus of 1 sets isCheck to false, so
			// getNewTrackValue skips modifyKeyWord and keyword fields are neither masked nor given
			// the lookup icon.
			TdDialogRecordForm form = (TdDialogRecordForm)obj;
			content = KSUtil.getString(form.getRecContent());
			date = KSUtil.dateToString(form.getAddTime());
			day = KSUtil.getNewDateFormat(form.getAddTime(), "HH:mm:ss");
			localId = KSUtil.getString(NumberUtils.object2Long(form.getLocalId()));
			if(NumberUtils.isEqualsInt(form.getHisStatus(), 1)){
				isCheck=false;
			}else{
				isCheck=true;
			}
			recId = form.getRecId();
		}else if(obj instanceof MessageBean){
			// For a MessageBean, the receiver ids converted by NumberUtils.object2Long stand in
			// for the rec id, and the message id is the local id; any other object type leaves
			// every field empty.
			MessageBean msgBean = (MessageBean)obj;
			content = KSUtil.getString(msgBean.getMsgContent().toString());
			date = KSUtil.dateToString(msgBean.getSendTime());
			day = KSUtil.getNewDateFormat(msgBean.getSendTime(), "HH:mm:ss");
			localId = KSUtil.getString(msgBean.getMsgId());
			recId = NumberUtils.object2Long(msgBean.getReceiverIds());
		}
		// Returns the expanded track text, an optional date prefix taken from the message
		// template, and the icon class for the row.
		String[] value = getNewTrackValue(recId,content, type,localId,isCheck);
		builder.append("<tr><td class=\"td_time\"><div class=\"icon_div\">");
		builder.append(day);
		builder.append("<br/><span class=\"date\">");
		// A date prefix produced by the track template replaces the record's own date under the
		// time.
		if (org.apache.commons.lang.StringUtils.isEmpty(value[1])) {
			builder.append(date);
		} else {
			builder.append(value[1]);
		}
		// Type 6 always shows the end icon, whatever icon the track keys chose.
		if(type==6){
			value[2] = "icon_end";
		}
		builder.append("</span><div class=\"").append(value[2]).append(" icon_bg\"></div></div>").append("</td>");
		builder.append("<td class=\"td_track\" ");
		// The msg_ id lets page scripts find this row by local id; it is left out when the local
		// id is blank.
		if (org.apache.commons.lang.StringUtils.trimToNull(localId) != null) {
			builder.append("  id=\"msg_").append(localId).append("\" ");
		}
		builder.append(" >");
		String track  =  value[0];
		// An empty expansion discards the row markup built so far and returns nothing.
		if(KSUtil.isEmpty(track)){
			return "";
		}
		builder.append(track);
		builder.append("</td></tr>");
		return builder.toString();
	}

	
	/**
	 * 轨迹内容
	 * 
	 * @param track
	 *            轨迹内容
	 * @return 轨迹html、日期、图标样式
	 */
	public static String[] getNewTrackValue(Long recId, String track, int type,String localId,boolean isShow) {
		// A null track gives null rather than an array, so callers must check before indexing.
		if(track == null){
			return null;
		}
		try {
			// Restores a link cut short: when the second href value is at least 399 characters
			// long and is a prefix of the first href, every occurrence of it from the second href
			// onward is replaced by the full first value. Example: the first href has 450
			// characters and the second is its first 399, so the second becomes the full
			// 450-character value again. Failures here are logged and the track is used as it was.
			Pattern p = Pattern.compile("href=\"?([^\\s\"]+)[\\s\"]");
			Matcher m = p.matcher(track);
			if(m.find()){
				String group1 = m.group(1);
				if(KSUtil.isNotEmpty(group1)){
					if(m.find()){
						String group2 =m.group(1);
						int start=m.start();
						if(KSUtil.isNotEmpty(group2)){
							if(group2.length()>=399){
								if(group1.startsWith(group2)){
									String sStr=track.substring(0, start);
									String eStr = track.substring(start);
									eStr=eStr.replace(group2, group1);
									track=sStr+eStr;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("NewTrackValue 处理长度的显示不了的问题",e);
		}
		// strArr[0] receives the expanded text, strArr[1] the optional date prefix and strArr[2]
		// the icon class; when several markers are present, later markers overwrite [1] and [2].
		String[] strArr = new String[3];
		// Matches one marker from ┣ to ┫ that contains neither bracket inside, so two neighbouring
		// markers are never taken as one.
		String destString = "(┣[^┫┣]*┫)";
		
		StringBuffer sBuffer = new StringBuffer();
		Pattern trackP = Pattern.compile(destString);
		Matcher trackMatcher = trackP.matcher(track);
		
		//检查是否拥有权限
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Fills the shared flag cache on first use; isNotWord is stored negated, true meaning
		// keywords must be hidden.
		if(hasPri == null){
			hasPri = memoryService.isVisitorOnline(Privileges.RE_OCVIEWSOURCE.name());
		}
		if(isPhone == null){
			isPhone = memoryService.isVisitorOnline(Privileges.RE_OCWINPHONE.name());
		}
		if(isInfoUrl == null){
			isInfoUrl = memoryService.isVisitorOnline(Privileges.RE_HIDE_VISITOR_INFO_URL.name());
		}
		if(isNotWord == null){
			isNotWord = !memoryService.isVisitorOnline(Privileges.RE_OCVIEWKEYWORDS.name());
		}
		
		while (trackMatcher.find()) {
			String group = trackMatcher.group(0);
			// Strips the two bracket characters, leaving fields separated by §.
			String sub = group.substring(1, group.length() - 1);
			String[] sub_split = null;
			// String.split drops trailing empty fields, so a marker ending in § gets a space
			// appended to keep its last field: 'k§a§' would split into two fields, 'k§a§ ' into
			// three.
			if(sub.endsWith("§")){
				sub = sub + " ";
			}
			if (sub.indexOf("§") != -1) {
				sub_split = sub.split("§");
			}
			
			String key = "";
			// Without the source privilege, jump markers from search, blog, forum, friendly link
			// and email are rewritten as plain enter markers before any formatting, and a later
			// field is moved into the slot the enter template reads. An eight-field jump_search
			// marker has length 8, above 7, so field 4 takes field 5, the third from last.
			if(!hasPri){
				key = sub_split[0];
				List<String> list = new ArrayList<String>();
				list.add("msg_content_track_jump_search");
				list.add("msg_content_track_jump_blog");
				list.add("msg_content_track_jump_bbs");
				list.add("msg_content_track_jump_friendly");
				list.add("msg_content_track_jump_email");
				List<String> list2 = new ArrayList<String>();
				list2.add("msg_content_track_jump_search_s");
				list2.add("msg_content_track_jump_blog_s");
				list2.add("msg_content_track_jump_bbs_s");
				list2.add("msg_content_track_jump_friendly_s");
				list2.add("msg_content_track_jump_email_s");
				
				if(list.contains(key)){
					sub_split[0] = "msg_content_track_enter_stay";
					//判断是否有停留时间
					if(sub_split.length > 7){//有停留
						sub_split[4] = sub_split[sub_split.length-3];
					}else{					//没停留
						sub_split[4] = sub_split[sub_split.length-1];
					}
				}else if(list2.contains(key)){
					// The short _s variants become msg_content_track_enter; with more than five
					// fields, field 2 takes the third field from the end, otherwise the last one.
					// Example: with six fields, field 2 receives field 3.
					sub_split[0] = "msg_content_track_enter";
					if(sub_split.length>5){		//有停留
						sub_split[2] = sub_split[sub_split.length-3];
					}else{						//没停留
						sub_split[2] = sub_split[sub_split.length-1];
					}
				}
			}
			// The key is read again so the lists below see a key rewritten in the step above.
			key = sub_split[0];
			// Keys whose _2015s template starts with a date followed by a space; that date is
			// split off into strArr[1].
			List<String> list = new ArrayList<String>();
			list.add("msg_content_track_enter_stay");
			list.add("msg_content_track_jump_link");
			list.add("msg_content_track_jump_search");
			list.add("msg_content_track_jump_blog");
			list.add("msg_content_track_jump_bbs");
			list.add("msg_content_track_jump_friendly");
			list.add("msg_content_track_jump_email");
			// Keys formatted with their _2015 template and no date split; the free phone keys here
			// are also candidates for number masking.
			List<String> list2 = new ArrayList<String>();
			list2.add("msg_content_track_enter");
			list2.add("msg_content_track_leave");
			list2.add("msg_content_track_jump_link_s");
			list2.add("msg_content_track_jump_search_s");
			list2.add("msg_content_track_jump_blog_s");
			list2.add("msg_content_track_jump_bbs_s");
			list2.add("msg_content_track_jump_friendly_s");
			list2.add("msg_content_track_jump_email_s");
			list2.add("msg_free_phone_inweb");
			list2.add("msg_free_phone_notopen");
			list2.add("msg_free_phone_nomoney");
			list2.add("msg_free_phone_connect");
			list2.add("msg_free_phone_vstimeout");
			list2.add("msg_free_phone_cstimeout");
			list2.add("msg_free_phone_over");
			list2.add("msg_free_phone_phonediainterface");
			
			//判断是否隐藏是否要隐藏访客信息的链接
			setInfoUrl(isInfoUrl, sub_split);
			
			// setInfoUrl has just styled the URL fields while field 0 still held the raw key it
			// compares against; only after that is field 0 replaced by localized template text.
			if(list.contains(key)){
				sub_split[0] = key+"_2015s";
				sub_split[0] =  Messages.getLanguageString(sub_split[0]);
				//关键字
				if(isShow){
					modifyKeyWord(null, String.valueOf(recId),key,sub_split,localId);
				}
				// getReplaceMessage fills {1}, {2}, … from the fields; the text before the first
				// space becomes the date prefix and the rest the track, so the template must
				// render with at least one space.
				String replaceMessage = getReplaceMessage(sub_split);
				int spaceIndex = replaceMessage.indexOf(" ");
				strArr[1] = replaceMessage.substring(0, spaceIndex);
				sub = replaceMessage.substring(spaceIndex + 1);
			}else if(list2.contains(key)){
				// Plain keys use the _2015 template and keep the whole rendered text as the track.
				sub_split[0] = key+"_2015";
				sub_split[0] =  Messages.getLanguageString(sub_split[0]);
				//关键字
				if(isShow){
					modifyKeyWord(null, String.valueOf(recId),key,sub_split,localId);
				}
				sub = getReplaceMessage(sub_split);
				// Without the phone privilege, numbers in phone-related tracks keep their first
				// three characters and the remaining digits become ****, so 13900001111 becomes
				// 139****.
				if(!isPhone && isPhoneTrack(key)){
					sub = sub.replaceAll("(\\d[-\\d]{2})(\\d{4,})","$1****");
				}
			}else{
				sub_split[0] = Messages.getLanguageString(sub_split[0]);
				sub = getReplaceMessage(sub_split);
			}
			
			//搜索链接
			if (key.startsWith("msg_content_track_jump_search")) {
				// Chooses the icon for search jumps from the link text of the anchor in the search
				// field (field 5, or field 3 for the _s form). Host fragments are tested in a
				// fixed order and the first hit wins, with icon_search when none matches; without
				// an anchor no search icon is set, and icon_view applies at the end.
				String content = "";
				if(key.equals("msg_content_track_jump_search") && sub_split[5]!=null){
					content = sub_split[5];
				}else if(key.equals("msg_content_track_jump_search_s") && sub_split[3]!=null){
					content = sub_split[3];
				}
				if (org.apache.commons.lang.StringUtils.isNotEmpty(content)) {
					String jumpsearch = KSUtil.getFilterString(content, "<a[^>]*>(.*?)<\\/a>", 1);
					if (org.apache.commons.lang.StringUtils.isNotEmpty(jumpsearch)) {
						if (jumpsearch.indexOf("baidu.") != -1) {
							strArr[2] = "icon_baidu";
						} else if (jumpsearch.indexOf("google.") != -1) {
							strArr[2] = "icon_google";
						} else if (jumpsearch.indexOf("easou") != -1) {
							strArr[2] = "icon_easou";
						} else if (jumpsearch.indexOf("soso.") != -1) {
							strArr[2] = "icon_soso";
						} else if (jumpsearch.indexOf("360.") != -1 || jumpsearch.indexOf("haosou.") != -1) {
							strArr[2] = "icon_360";
						} else if (jumpsearch.indexOf("zhongsou.") != -1) {
							strArr[2] = "icon_zhongsou";
						} else if (jumpsearch.indexOf("sogou.") != -1) {
							strArr[2] = "icon_sogou";
						} else if (jumpsearch.indexOf("goojje.") != -1 || jumpsearch.indexOf("ggjjee.") != -1) {
							strArr[2] = "icon_goojje";
						} else if (jumpsearch.indexOf("yahoo.") != -1) {
							strArr[2] = "icon_yahoo";
						} else if (jumpsearch.indexOf("bing.") != -1) {
							strArr[2] = "icon_bing";
						} else if (jumpsearch.indexOf("youdao.") != -1) {
							strArr[2] = "icon_youdao";
						} else if (jumpsearch.indexOf("sm.") != -1) {
							strArr[2] = "icon_sm";
						} else {
							strArr[2] = "icon_search";
						}
					}
				}

			} else if (key.startsWith("msg_content_track_jump_blog")) {// 博客

				// Blog, forum, friendly-link and free-phone keys each get a fixed icon, matched by
				// key prefix so their _s variants share it.
				strArr[2] = "icon_blog";

			} else if (key.startsWith("msg_content_track_jump_bbs")) {// 社区论坛

				strArr[2] = "icon_bbs";

			} else if (key.startsWith("msg_content_track_jump_mail")) {// 邮件

				strArr[2] = "icon_mail";

			} else if (key.startsWith("msg_content_track_jump_friendly")) {// 友情链接

				strArr[2] = "icon_friendly";

			}else if(key.startsWith("msg_free_phone_")){//免费电话
				strArr[2] = "icon_freephone";
			}
			
			//4、浏览网页在这里屏蔽
			try {
				// Type 4 passes each expanded marker through KSStringUtil.replaceAHrefValue before
				// it goes back into the text.
				if(type==4){
					sub = KSStringUtil.replaceAHrefValue(sub);
				}
				// quoteReplacement keeps $ and backslash in the expanded text literal; if that
				// still fails, the raw text is tried as the replacement.
				trackMatcher.appendReplacement(sBuffer, Matcher.quoteReplacement(sub));
			} catch (Exception e) {
				PrintInfoUtil.print(e);
				trackMatcher.appendReplacement(sBuffer, sub);
			}
		}
		trackMatcher.appendTail(sBuffer);
		String repStr = sBuffer.toString();
		// Percent-encoded title attributes in the finished text are decoded for display.
		repStr = tackTitleDecode(repStr);
		strArr[0] = repStr;
		// Tracks with no recognised jump key get the generic view icon.
		if (strArr[2] == null) {
			strArr[2] = "icon_view";
		}
		return strArr;
	}
	
	/**
	 * 轨迹里面有些是title，这些title需要解码
	 * @param track
	 */
	public static String tackTitleDecode(String track) {  
		// Rewrites each title attribute whose value is a single token, quoted or not, as
		// title="decoded value" followed by a space; the regex consumes the closing quote or
		// space, and the replacement puts it back. If any replacement throws, the original track
		// is returned untouched, and other errors are logged with the same result.
		try {
			String destString = " title=\"?([^\\s\"]+)[\\s\"]";
			
			StringBuffer sb = new StringBuffer();
			Pattern trackP = Pattern.compile(destString);
			Matcher trackMatcher = trackP.matcher(track);
			while (trackMatcher.find()) {
				String title = "";
				try {
					String group = trackMatcher.group(1);
					title = stringDecode(group);
					trackMatcher.appendReplacement(sb, " title=\"" + title + "\" ");
				} catch (Throwable e) {
					return track;
				}
			}
			trackMatcher.appendTail(sb);
			return sb.toString();
		} catch (Exception e) {
			PrintInfoUtil.print("轨迹解码",e);
		}
		return track;
	}
	
	/**
	 * Decodes each run of %XX groups. UTF-8 is used when re-encoding the decoded text gives back
	 * exactly the same run; otherwise GBK is used when it round-trips; otherwise the UTF-8
	 * decoding is kept. Double quotes in a round-tripped result become &quot; so the text can sit
	 * inside a quoted attribute. Runs that fail to decode stay as they were.
	 */
	public static String stringDecode(String group) {  
		try {
			StringBuffer sb = new StringBuffer();
			String destString = "(%\\w{2})+";
			Pattern trackP = Pattern.compile(destString);
			Matcher trackMatcher = trackP.matcher(group);
			while (trackMatcher.find()) {
				String found = trackMatcher.group();
				String replaceStr = found;
				// \w{2} also accepts non-hex pairs such as %zz; the decoder then throws, and the
				// catch keeps the run unchanged.
				if (found.length() >= 3) {
					try {
						replaceStr = URLDecoder.decode(found, "utf-8");
						String encode = URLEncoder.encode(replaceStr, "utf-8");
						// URLEncoder writes upper-case hex and + for a space, so a run in
						// lower-case hex, or one holding %20, never round-trips and falls through
						// to the kept UTF-8 result.
						if (!encode.equals(found)) {
							//如果utf-8解码后的utf-8编码不等于原来的串，则采用gbk解码
							encode = URLDecoder.decode(found, "gbk");
							encode = URLEncoder.encode(encode, "gbk");
							//并且解码后的gbk编码和原来的相同，则采用gbk解码
							if (encode.equals(found)) {
								replaceStr = URLDecoder.decode(found, "gbk");
								//转义双引号
								replaceStr = replaceStr.replace("\"", "&quot;");
							}
						} else {
							//转义双引号
							replaceStr = replaceStr.replace("\"", "&quot;");
						}
					} catch (Exception e) {
						replaceStr = found;
					}
				}
				// quoteReplacement keeps any $ or backslash produced by decoding literal.
				trackMatcher.appendReplacement(sb, Matcher.quoteReplacement(replaceStr));
			}
			trackMatcher.appendTail(sb);
			return sb.toString();
		} catch (Exception e) {
			PrintInfoUtil.print("网址解码",e);
		}
		return group;
	}

	/**
	 * Renders a record with no bound service ids and no visitor form.
	 */
	public static String parseHtmlMessage2Div(Object obj, Integer type) {
		return parseHtmlMessage2Div(obj, type, null, null);
	}

	/**
	 * Gives the same output as the two-argument parseHtmlMessage2Div.
	 */
	public static String toRecordHtml(Object obj, Integer type) {
		return parseHtmlMessage2Div(obj, type);
	}
	
	/**
	 * 撤销消息
	 */
	public static String parseHtmlMessage2RevokeDiv(SdkTdDialogRecordForm obj, Integer type){
		// Only type 11 yields the recall notice from getRevokeEteStr; a null type counts as 0, and
		// the record's content is not read.
		if(obj == null){
			return "";
		}
		if(type == null){
			type = 0;
		}
		StringBuilder laseBtns = new StringBuilder();
		//如果是撤销聊天消息
		if(type.intValue() == 11){ 
			laseBtns.append(getRevokeEteStr());
		}
		return laseBtns.toString();
	}
	
	/**
	 * defText is passed on as the boundCsId argument of the four-argument form.
	 */
	public static String parseHtmlMessage2Div(Object obj, Integer type, String defText) {
		return parseHtmlMessage2Div(obj, type, defText, null);
	}
	/**
	 * 解析html消息
	 */
	@SuppressWarnings("unchecked")
	public static String parseHtmlMessage2Div(Object o,Integer dialogType,String boundCsId,BaseVisitorInfoForm visitor){
		// Each branch below takes name, time, content and ids from one record type. Shared steps
		// then adjust image tags, strip font tags and wrap the content according to the final
		// dialogType. Some branches overwrite dialogType, so the layout chosen at the end may
		// differ from the caller's argument.
		if(o == null){return "";}
		if(dialogType == null){dialogType = 0;}
		StringBuilder html = new StringBuilder();
		html.append("");
		String dialogName  ="";
		String timeString  = "";
		Date sendTime = null;
		String content = "";
		String recordId = "";
		
		//为0表示内容已转译，不再转义其中的html标签
		int IsNeedClearFonts = 1;
		//为1时问题标题不添加查看答案的点击事件
		int isQuestion=0;
		// online_recId and begTime are set only for dialog types 2, 5 and 9 and feed the recall
		// attribute and unread status; customerId is also set for type 11, where it selects the
		// recall notice.
		Long online_recId =null;
		Long msgRecId = null;
		Long begTime=null;
		Integer customerId=null;
		String contentType=null;
		Integer msg_type = null;
		Long chatRecId = null;
		// 13 is the default local status; MessageBean input sets 12, and only status 12 makes the
		// type 7 resend link clickable.
		int status = 13;
		// Colleague records set no record id, so their markup gets no element ids and no chat
		// hook.
		if(o instanceof OcColleagueDialogRecordForm){
			OcColleagueDialogRecordForm record = (OcColleagueDialogRecordForm) o;
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName =setLinkman(dialogType,record.getSenderName());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			timeString = KSUtil.dateToTimestampString(record.getSendTime());
			sendTime = record.getSendTime();
			content = KSUtil.getString(record.getRecContent());
		}else if(o instanceof TdDialogRecordForm){//转移记录
			// For transfer records, the record's local id becomes the element id suffix, and its
			// local status is read for the resend link.
			TdDialogRecordForm record = (TdDialogRecordForm) o;
			msg_type = record.getMsgType();
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName =setLinkman(dialogType,record.getSender());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			msgRecId = record.getRecId();
			timeString = KSUtil.dateToTimestampString(record.getAddTime());
			sendTime = record.getAddTime();
			content = KSUtil.getString(record.getRecContent());
			recordId = (record.getLocalId() != null) ? String.valueOf(NumberUtils.object2long(record.getLocalId())) : "";
			status = (record.getLocalStatus() != null) ? record.getLocalStatus() : 13 ;
			
			// Types 2 and 9 (and 5 below) need the rec id, the send time in milliseconds and the
			// sender id for the recall attribute, so addTime must not be null here. Greeting
			// messages have their keywords masked by showGreetings.
			if(dialogType==2 || dialogType==9){
				online_recId=record.getRecId();
				begTime=record.getAddTime().getTime();
				customerId=record.getCustomerId();
				if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(record.getSubType())){
					content = showGreetings(online_recId,content);
				}
			}else if(dialogType==5){
				begTime=record.getAddTime().getTime();
				customerId=record.getCustomerId();
				online_recId=record.getRecId();
			}else if(dialogType==11){
				customerId=record.getCustomerId();
			}
			chatRecId = record.getRecId();
			// Phone masking is keyed by the visitor's base rec id when a visitor form was passed,
			// and by the record's own rec id otherwise; setPhoneLink leaves every type except 1
			// unchanged. Emoticon tokens are turned into images afterwards.
			String src="";
			if(null!=visitor){
				src = setPhoneLink(visitor.getBaseRecId(),dialogType,content,null);
			}else{
				src = setPhoneLink(record.getRecId(),dialogType,content,null);
			}
			content = parseJRTTEmotionsMap(src);
		}else if(o instanceof OcHdDialogRecordForm){
			// Works like the transfer branch, except that boundCsId is passed to setPhoneLink as
			// the receiver list and greetings are masked after phone masking rather than before.
			OcHdDialogRecordForm record = (OcHdDialogRecordForm) o;
			msg_type = record.getMsgType();
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName =setLinkman(dialogType,record.getSender());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			// Here the record id, not a local id, becomes the element id suffix.
			recordId = KSUtil.getString(record.getId());
			msgRecId = record.getRecId();
			timeString = KSUtil.dateToTimestampString(record.getAddTime());
			sendTime = record.getAddTime();
			content = KSUtil.getString(record.getRecContent());
			String src="";
			if(null!=visitor){
				src = setPhoneLink(visitor.getBaseRecId(),dialogType,content,boundCsId);
			}else{
				src = setPhoneLink(record.getRecId(),dialogType,content,boundCsId);
			}
			if(dialogType == 2){
				online_recId=record.getRecId();
				begTime=record.getAddTime().getTime();
				customerId=record.getCustomerId();
				if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(record.getSubType())){
					src = showGreetings(online_recId,src);
				}
			}else if(dialogType == 5){
				begTime=record.getAddTime().getTime();
				customerId=record.getCustomerId();
				online_recId=record.getRecId();
			}else if(dialogType == 11){
				customerId=record.getCustomerId();
			}
			chatRecId = record.getRecId();
			content = parseJRTTEmotionsMap(src);
		}else if (o instanceof MessageBean) {//手机端 的消息
			// For mobile messages, the element id comes from msgId, or from the languageType field
			// when msgId is empty, and status 12 marks them as resendable.
			MessageBean msg = (MessageBean) o;
			msg_type =msg.getMsgType();
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName = setLinkman(dialogType,msg.getSenderName());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			timeString = KSUtil.dateToTimestampString(msg.getSendTime());
			sendTime=msg.getSendTime();
			content = KSUtil.getString(msg.getMsgContent());
			if(KSUtil.isEmpty(msg.getMsgId())){
				recordId = msg.getLanguageType();
			}else{
				recordId = msg.getMsgId();
			}
			status = 12;
			// Type 1 masks phone numbers keyed by the sender id and takes the receiver id, or the
			// sender id when there is none, as the record's rec id.
			if(dialogType == 1){//坐席设置电话链接
				content = setPhoneLink(NumberUtils.object2Long(msg.getSenderId()),dialogType,content,null); 
				msgRecId = getMsgRecId(msg,msg.getReceiverIds());
			}else if(dialogType == 4){
				// Type 4 replaces recordId with msgId converted to a Long when that conversion
				// yields a value.
				Long msgId = NumberUtils.object2Long(msg.getMsgId());
				if(msgId!=null){
					recordId = String.valueOf(msgId);
				}
			}else if(dialogType == 2 || dialogType == 9){
				// sendTime must be non-null for these types, since begTime is read from it.
				online_recId=getMsgRecId(msg,msg.getReceiverIds());
				msgRecId = online_recId;
				customerId=NumberUtils.object2Integer(msg.getSenderId());
				begTime= msg.getSendTime().getTime();
				if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(msg.getSubType())){
					content = showGreetings(online_recId,content);
				}
			}else if(dialogType == 5){
				begTime= msg.getSendTime().getTime();
				customerId=NumberUtils.object2Integer(msg.getSenderId());
				online_recId=getMsgRecId(msg,msg.getReceiverIds());
			}else if(dialogType == 11){
				customerId=NumberUtils.object2Integer(msg.getSenderId());
			}
			content = parseJRTTEmotionsMap(content);
			chatRecId = getMsgRecId(msg,msg.getReceiverIds());
		}else if(o instanceof OcRobotRecordForm){//机器人问答记录
			// For robot Q&A rows, dialogType is overwritten to 5 for robot answers and 1
			// otherwise, and isQuestion is set so question titles get no click handler.
			OcRobotRecordForm record = (OcRobotRecordForm) o;
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName = setLinkman(dialogType,record.getSender());
			}else{
				dialogName = KSUtil.getString(record.getSender());
			}
			timeString = KSUtil.dateToTimestampString(record.getAddTime());
			sendTime=record.getAddTime();
			content = KSUtil.getString(record.getContent());
			dialogType = KSUtil.isTrue(record.getIsRobot())?5:1;
			isQuestion=1;
			msgRecId = record.getRecId();
		}else if(o instanceof SdkTdDialogRecordForm){
			// For SDK rows, resolveSDKMessage turns image and voice JSON into markup before face
			// codes are replaced and newlines become <br/>; phone masking then runs only for type
			// 1.
			SdkTdDialogRecordForm record = (SdkTdDialogRecordForm) o;
			if(NumberUtils.isEqualsInt(dialogType, 1)){
				dialogName = setLinkman(dialogType, record.getSenderName());
			}else{
				dialogName = getSenderName(o, dialogType);
			}
			if(dialogType==2 || dialogType == 9){
				online_recId=record.getRecId();
				begTime=record.getAddTime().getTime();
				customerId=NumberUtils.object2Integer(record.getSenderId());
			}else if(dialogType == 5){
				begTime=record.getAddTime().getTime();
				online_recId=record.getRecId();
				customerId=NumberUtils.object2Integer(record.getSenderId());
			}else if(dialogType == 11){
				customerId=NumberUtils.object2Integer(record.getSenderId());
			}

			timeString = KSUtil.dateToTimestampString(record.getAddTime());
			sendTime = record.getAddTime();
			content = KSUtil.getString(record.getRecContent());
			recordId = (record.getLocalId() != null) ? String.valueOf(NumberUtils.object2long(record.getLocalId())) : "";
			status = (record.getLocalStatus() != null) ? record.getLocalStatus() : 13 ;
			content = resolveSDKMessage(record, content);
			chatRecId = record.getRecId();
			content=checkWxEmotions(content).replace("\n", "<br/>");
			if(dialogType == 1){//坐席设置电话链接
				content = setPhoneLink(null!=visitor?visitor.getBaseRecId():record.getRecId(),dialogType,content,null); 
			}
			msgRecId = record.getRecId();
		}else if(o instanceof WxDialogRecordForm){//微信 消息
			// For wx rows, the record's recType replaces the caller's dialogType, and a visitor is
			// looked up by rec id when none was passed.
			if(null==localMicroIml){
				localMicroIml = LocalDBMicroImpl.getInstance();
			}
			WxDialogRecordForm record = (WxDialogRecordForm) o;
			dialogType = record.getRecType();
			Long current_rec = record.getRecId();
			msgRecId = current_rec;
			recordId = KSUtil.getString(record.getLocalId());
			if(visitor==null){
				visitor = localMicroIml.findVisitorByRecId(current_rec);
			}
			
			// For type 1, the name shown is the visitor's base name unless the visitor is a room
			// (isRoom 1) or unknown, in which case it is the record's sender; setLinkman then maps
			// it.
			if(dialogType == 1){//坐席设置电话链接
				if(null!=visitor && !NumberUtils.isEqualsInt(visitor.getIsRoom(), 1)){
					String nick_name =visitor.getBaseVisitorName();
					dialogName = KSUtil.isNotEmpty(nick_name)?nick_name:dialogName;
				}else{
					dialogName = record.getSender(); 
				}
				dialogName = setLinkman(dialogType,dialogName);
			}else{
				// Type 3 shows the stored sender as is; other types resolve it through
				// getSenderName.
				if(dialogType==3){
					dialogName = KSUtil.getString(record.getSender());
				}else{
					dialogName = getSenderName(o, dialogType);
				}
			}
			chatRecId = record.getRecId();
			timeString = KSUtil.dateToTimestampString(record.getSendTime());
			sendTime = record.getSendTime();
			content = KSUtil.getString(record.getContent());
			
			//自动回复(微客服图文、图片、文字回复等)
			if(NumberUtils.isEqualsInt(dialogType, 12) && content.startsWith("{") && content.endsWith("}")){
				// An auto reply stored as JSON is rendered by KSMicroCtrl and labelled with its
				// replyType; if parsing fails, the JSON text stays the content and the error is
				// logged.
				try{
					JSONObject json = JSONObject.fromObject(content);
					content = KSMicroCtrl.getInstance().buildMessageHtml(json,record.getRecId(),record.getSendTime());
					dialogName = "自动发送【"+json.getString("replyType")+"】";
				}catch(Exception e){
					PrintInfoUtil.print("自动回复(微客服图文、图片、文字回复等)",e);
				}
			}
			
			String channel = "";
			boolean isText_Msg = false;
			Date time = record.getSendTime();
			// XML payloads are split into a tag map by analyzeWxXml2Map and rendered by MsgType;
			// any other MsgType leaves the raw XML as the content.
			if(content.startsWith("<xml>")){
				Map<String,String> map = analyzeWxXml2Map(content);
				String msgType = map.get("MsgType");
				if("text".equals(msgType)){
					content = map.get("Content");
					isText_Msg = true;
					if(dialogType == 1){//坐席设置电话链接
						//颜色化标签
						String taliog_content=KSStringUtil.colorTagTialogue(current_rec,content);
						//不为null则表示有转译，则不需要二次转译
						if(taliog_content!=null){
							IsNeedClearFonts = 0;
							content=taliog_content;
						}
					}
				}else if("image".equalsIgnoreCase(msgType)){
					String url = map.get("PicUrl");
					String picUrl = url;
					String fileName = map.get("MediaId")+".jpg";
					// Images more than five minutes old are read from the file server by date and
					// media id, as …/upload/wx/yyyy/MM/dd/<MediaId>.jpg. Newer ones go through
					// loadMicroimg, which returns either the local cached copy or the original
					// PicUrl while a download runs.
					if(checkWxTimeOver(time)){
						url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+fileName;
					}else{
						url = loadMicroimg(url, time,map.get("MediaId"),recordId);
					}
					StringBuffer bf = new StringBuffer();
					bf.append("<a href=\"javascript:void(0);\" \"target=\"_blank\" > ");
					//给img标签增加下载失败时触发的reloadImg()事件
					bf.append("<img  onerror=\"reloadImg(this);\" "+" style=\"width:360px;\"  onload=\"imgRefreshSize(this);\"  src=\"").append(StringEscapeUtils.escapeHtml(url));
					bf.append("\"/> </a>");
					content = bf.toString();
				}else if("voice".equalsIgnoreCase(msgType)){
					// Voice and video files are also stored on the file server under the send date
					// and media id, with .mp3 and .mp4 extensions. The URL is JavaScript-escaped
					// and then HTML-escaped because it sits in a quoted string inside an onclick
					// attribute.
					String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+map.get("MediaId")+".mp3";
					String str_voice = Httptools.getBsHost()+"/images/weixin/voice.jpg";
					content = "<img src=\""+str_voice+"\" onclick=\"playVoice(this,'"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url))+"');return;\" id=\""+StringEscapeUtils.escapeHtml(map.get("MediaId"))+"\" onmouseover=\"playOver(this)\" onmouseout=\"playOut(this)\" onmousedown=\"playDown(this)\" style=\"margin-top:5px;\"/>";
					//如果为语音且语音转换不为空，则显示语音转换后的内容
					String text = org.apache.commons.lang.StringUtils.trimToNull(map.get("Recognition"));
					// A non-blank Recognition field is appended as escaped text after the voice
					// icon.
					if(text!=null){
						content = content + StringEscapeUtils.escapeHtml(text);						
					}
				}else if("video".equalsIgnoreCase(msgType)){
					String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+map.get("MediaId")+".mp4";
					String thumbMediaId = org.apache.commons.lang.StringUtils.trimToNull(map.get("ThumbMediaId"));
					String str_video = Httptools.getBsHost()+"/images/weixin/video.jpg";
					// With a ThumbMediaId, the thumbnail image replaces the generic video icon;
					// contentType 'video' later adds a videoType attribute in showCount.
					if(thumbMediaId!=null){
						str_video = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+map.get("ThumbMediaId")+".jpg";
					}
					content = "<img src=\""+StringEscapeUtils.escapeHtml(str_video)+"\" onclick=\"playVideo(this,'"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url))+"')\" id=\""+StringEscapeUtils.escapeHtml(map.get("MediaId"))+"\"/>";
					contentType = "video";
				}
			}else{
				//JSON格式的回复内容
				if(content.startsWith("{") && content.endsWith("}")){//这里有可能不为json格式 而导致报错
					// JSON content is dispatched by channel first, then msgtype, then fileType,
					// and a JSON body matching none of these is replaced by the err_1608 message
					// text. Any parse or field error is swallowed, and the raw content is kept.
					try{
						JSONObject jsonObj = JSONObject.fromObject(content);
						channel = KSUtil.getString(jsonObj.get("channel"));
						boolean isMsgType = jsonObj.containsKey("msgtype");
						// 微博消息回复解析
						if ("microblog".equals(channel)) {
							// Resolvers return null or empty for the cases they do not render,
							// such as text, and the original content is then kept.
							String resolve = resolveWeiboMessage(record, jsonObj);
							if (KSUtil.isNotEmpty(resolve)) {
								content = resolve;
							}
						} else if ("qywx".equals(channel)) {
							// 企业微信消息回复解析
							String resolve = resolveQywxMessage(record, jsonObj);
							if (KSUtil.isNotEmpty(resolve)) {
								content = resolve;
							}
						} else if (isMsgType) {
							// 处理msgtype
							String msgtype = jsonObj.getString("msgtype");
							// Only msgtype text marks the content as text, which later enables tag
							// escaping.
							isText_Msg = "text".equals(msgtype);
							// Images from msgtype JSON always use the file server path, with no
							// five-minute check and no local cache.
							if("image".equalsIgnoreCase(msgtype)){
								JSONObject jsonObj1 = jsonObj.getJSONObject("image");
								String mediaId = StringEscapeUtils.escapeHtml(jsonObj1.getString("media_id"));
								String fileName = mediaId+".jpg";
								String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+fileName;
								StringBuffer bf = new StringBuffer();
								bf.append("<a href=\"javascript:void(0);\" \"target=\"_blank\" > ");
								bf.append("<img  onerror=\"reloadImg(this);\"   onload=\"imgRefreshSize(this);\"  src=\"").append(url);
								bf.append("\"  /> </a>");
								content = bf.toString();
							}else if("miniprogrampage".equalsIgnoreCase(msgtype)){
								// The mini program card shows the escaped title and uses the
								// escaped url value both as link target and as image source.
								JSONObject jsonObj1 = JSONObject.fromObject(jsonObj.getString("miniprogrampage"));
								String mediaId = StringEscapeUtils.escapeHtml(KSUtil.getString(jsonObj1.get("url")));
								StringBuffer bf = new StringBuffer();
								bf.append(" <div >");
								bf.append("<div style=\"font-size:14px;border:1px #E8E8E8 solid;position:relative;word-break:break-all;word-wrap:break-word;display:inline-block;padding:8px 12px;word-break:break-all;min-height:14px;width:204px;text-align:left;color:#232323;background-color:#fff;box-sizing:border-box;\"> ");
								bf.append("<div style=\"margin-bottom:6px;white-space:nowrap;text-overflow:ellipsis;-o-text-overflow:ellipsis;overflow: hidden;\">").append(StringEscapeUtils.escapeHtml(KSUtil.getString(jsonObj1.get("title")))).append("</div>");
								bf.append("<div> ");
								bf.append("<a href=\"").append(mediaId).append("\"  target=\"_blank\" ><img style=\"max-width: 100%;margin-bottom: 6px;\" src=\"").append(mediaId);
								bf.append("\" alt=\"\"/> </a>");
								bf.append("</div> ");
								bf.append(" <div style=\"font-size: 12px;color:#B2B2B2;padding-top:5px;border-top:1px solid #EBEBEB;\"><img style=\"vertical-align: middle;margin-right: 4px;\" src=\"http://static.example/images/weixin/miniicon.png\" alt=\"\"/><span style=\"vertical-align: middle; cursor: pointer;\">小程序</span></div>");
								bf.append("</div> ");
								bf.append("</div> ");
								bf.append("</div> ");
								content = bf.toString();
							}else if("voice".equalsIgnoreCase(msgtype)){
								JSONObject jsonObj1 = jsonObj.getJSONObject("voice");
								String mediaId = jsonObj1.getString("media_id");
								String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+mediaId+".mp3";
								String str_voice = Httptools.getBsHost()+"/images/weixin/voice.jpg";
								content = "<img src=\""+str_voice+"\" onclick=\"playVoice(this,'"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url))+"');return;\" id=\""+StringEscapeUtils.escapeHtml(mediaId)+"\" style=\"margin-top:5px;\"/>";
							}else if("video".equalsIgnoreCase(msgtype)){
								JSONObject jsonObj1 = jsonObj.getJSONObject("video");
								String mediaId = jsonObj1.getString("media_id");
								String url = getMicroServiceFileHost()+"/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(time)+"/"+mediaId+".mp4";
								String str_video = Httptools.getBsHost()+"/images/weixin/video.jpg";
								content = "<img src=\""+str_video+"\" onclick=\"playVideo(this,'"+StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url))+"')\" id=\""+StringEscapeUtils.escapeHtml(mediaId)+"\"/>";
								contentType = "video";
							}
						}else if (jsonObj.containsKey("fileType")){ // 小程序客户消息回复收到图片/语音/文件时 消息体解析，返回文件消息体
							isText_Msg=false;
							String resolve = resolveMiniAppMessage(record, jsonObj);
							if (KSUtil.isNotEmpty(resolve)) {
								content = resolve;
							}
						}else{
							content = Messages.err_1608;
						}
					}catch(Exception e){
							// 解析json错误不作处理
					}
				}
				// Coloring also runs for non-XML content of type 1, with the same IsNeedClearFonts
				// switch.
				if(dialogType == 1){//坐席设置电话链接
					//颜色化标签
					String taliog_content=KSStringUtil.colorTagTialogue(current_rec,content);
					//不为null则表示有转译，则不需要二次转译
					if(taliog_content!=null){
						IsNeedClearFonts = 0;
						content=taliog_content;
					}
				}
			}
			// The escaping and emoticon steps run only on non-empty content.
			if(null!=content && content.length()>0){
				Integer type = record.getRecType();
				// The record's recType is preferred over dialogType for the type-3 test below.
				if(type==null){
					type = dialogType;
				}
				// Text messages other than type 3 that colorTagTialogue did not convert get each
				// tag-like run escaped: every < followed by text up to a > becomes &lt;, so
				// 'a<b>c' displays literally as a<b>c. A lone '<' with no later '>' is left as it
				// is.
				if(isText_Msg && type!=3 && IsNeedClearFonts!=0){
					content = content.replaceAll("(?ims)<([^<]+>)","&lt;$1");
				}
				// Face codes are swapped for images after escaping, so the img tags added here are
				// not escaped; newlines then become <br/>.
				content = judgeEmotions(visitor, content,channel).replace("\n", "<br/>");
			}
			
			// For type 1, phone masking uses the visitor's base rec id and, when no boundCsId was
			// given, the visitor's last service ids as the receiver list.
			if(dialogType == 1){//坐席设置电话链接
				Long baseRecId = null;
				if(null!=visitor){
					baseRecId = visitor.getBaseRecId();
					if(KSUtil.isEmpty(boundCsId)){
						boundCsId = KSUtil.getString(visitor.getBaseLastCsIds());
					}
				}else{
					baseRecId = record.getRecId();
				}
				content = setPhoneLink(baseRecId,dialogType,content, boundCsId); 
			}
			if(record.getRecType()!=null){
				dialogType = record.getRecType();
			}
		}
		// src values that start with // in single or double quotes get http: put in front.
		content=content.replaceAll("src='//", "src='http://");
		content=content.replaceAll("src=\"//", "src=\"http://");
		// This only detects whether any img with a double-quoted src exists; the groups are not
		// used.
		Pattern p1=Pattern.compile ("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
		Matcher m1=p1.matcher(content);
		boolean hasImg = m1.find();
		
		//当时客服聊天时，如果有图片,而且图片还没有onerror事件的时候需要手动加上，防止图片加载不出导致文本框内聊天不连贯
		if(dialogType == 1 && hasImg && !content.contains("reloadImg(this)")){
			// Agent-side chat (type 1) images get the reloadImg error handler unless the content
			// already has one anywhere.
			content = content.replaceAll("(?ims)(<img)([^<>]*?)(>)", "$1 onerror=\"reloadImg(this);\" $2$3");
		}
		
		// Every img gets border 0 and the imgRefreshSize load handler unless the content contains
		// an emoticon path, an existing imgRefreshSize call or a voice player; one such match
		// anywhere stops the change for all images.
		if(hasImg && !content.contains("bs/images/emote") &&  !content.contains("imgRefreshSize(this)") && !content.contains("onclick=\"playVoice")){
			content = content.replaceAll("(?ims)(<img)([^<>]*?)(>)", "$1$2 border=\"0\" onload=\"imgRefreshSize(this);\" $3 ");
		}
		// clearFonts runs after the image handling, and the resulting new_content is what every
		// layout below shows.
		String new_content = clearFonts(content);
		String color = "";
		// Type 5 layout: name in custName style, time and unread status, then either a robot
		// question list or a plain message.
		if(dialogType == 5){
			html.append("<div class=\"msg_out\" id=\"out_"+recordId+"\" >");
			html.append("<div>");
			html.append("<span class=\""+getNameColor(2)+"\">").append(dialogName).append("</span>");
			html.append(" <span class=\"time\">");
			html.append("("+timeString+")");
			html.append("</span>");
			
			// Unread status uses online_recId, which is set only for records that carry one.
			dealUnReadMsg(visitor, recordId, online_recId,html);

			//=====================  提问前端展示  ==================
			String reg = "^\\[\\{.*\\}\\]$";
			// Content that is a JSON array of objects is a question list; each item's title
			// becomes a list entry, and its answerContent, or else content, goes into a hidden
			// block toggled by KS.viewAnswer.
			if(new_content.matches(reg)){
				html.append("<div class=\"answer\">");
				html.append(Messages.base_isquestion+"<ul>");
				JSONArray jsonA = JSONArray.fromObject(new_content);
				// The random start keeps answer block ids distinct between renders on the same
				// page; each item takes the next number, so answerC ids run temp, temp+1, and so
				// on.
				long temp = RandomUtils.nextInt()+RandomUtils.nextInt();
				for(Iterator<JSONObject> iter = jsonA.iterator();iter.hasNext();){
					JSONObject jsonB = iter.next();
					// Once any item is marked isNew, isQuestion stays 1, so that item and all
					// later ones get no click handler.
					if(jsonB.has("isNew") && jsonB.getBoolean("isNew")){
						isQuestion=1;
					}
					html.append("<li><DIV class=\"ansTitle\"><div class=\"robot\"").append(isQuestion==0 ? " onclick=KS.viewAnswer(" + temp + ")" : "").append(">").append(jsonB.getString("title")).append("</div></DIV>");
					html.append("<DIV id=\"answerC"+(temp++)+"\"").append(" style=\"DISPLAY:none\">");
					if(jsonB.containsKey("answerContent")){
						html.append(jsonB.getString("answerContent"));
					}else if(jsonB.containsKey("content")){
						html.append(jsonB.getString("content"));
					}
					html.append("</DIV></li>");	
				}
				html.append("</ul></div>");
			}else{
				html.append("<div class=\"msg\" ");
				String recordId1 = org.apache.commons.lang.StringUtils.trimToNull(recordId);
				if(recordId1!=null){
					html.append("  id=\"out_"+recordId+"\" ");
				}
				// Adds the ksunrecalled attribute that the context menu script reads when this
				// message is right-clicked.
				if(null !=online_recId && null != begTime){
					String str =getUnreCalled(online_recId, recordId, begTime, customerId);
					if(KSUtil.isNotEmpty(str)){
						html.append(str);
					}
				}
				html.append(" >");
				html.append("<span class=\""+getContentsColor(2)+"\">");
				// Type 2 returns the text unchanged; an empty result drops the whole message.
				String message = getMessage(new_content,o,2);
				if(KSUtil.isEmpty(message)){
					return "";
				}
				html.append(message);
				html.append("</span>");
				html.append("</div>");
			}
			html.append("</div>" );
			html.append("</div>" ); //这两个</div>成对
		} else if(dialogType == 4){//客服的轨迹与转移记录
			// Track and transfer rows expand their ┣…┫ markers through getSystemOrTrackValue, with
			// the record available for sender and id lookups.
			html.append("<div class=\"track\" ");
			String recordId1 = org.apache.commons.lang.StringUtils.trimToNull(recordId);
			if(recordId1!=null){
				html.append("  id=\"msg_"+recordId+"\" ");
			}
			html.append(" > ");
			String message = getMessage(new_content,o,4);
			if(KSUtil.isEmpty(message)){
				return "";
			}
			html.append(message);
			html.append("</div>");
		} else if(dialogType == 6){//访客的轨迹
			// Visitor tracks expand markers with no record, so getSystemOrTrackValue has no rec
			// id, and marker-free text gets no phone masking.
			html.append("<div class=\"track\">");
			html.append(timeString+" ");
			String message = getMessage(new_content,4);
			if(KSUtil.isEmpty(message)){
				return "";
			}
			html.append(message);
			html.append("</div>");
		} else if(dialogType == 8){//正文内容自带颜色
			// Content that starts with the seven characters '[]<br/>' and is longer loses that
			// prefix and gets no title; otherwise the title is the ad label for msg_type 204 or
			// the bracketed entry label.
			if(KSUtil.isEmpty(new_content)){
				return "";
			}
			html.append("<div class=\"msg_remark\" style=\"margin-top:3px;margin-bottom:3px;\">");
			if(new_content.startsWith("[]<br/>") && new_content.length()>7){
				new_content = new_content.substring(7);
			}else{
				html.append("<span class=\"remarkTitle\">");
				if(NumberUtils.isEqualsInt(msg_type, 204)){
					html.append("广告信息");
				}else{
					html.append("[").append(Messages.tdvi_diainlet).append("] ");
				}
				html.append("：</span>");
			}
			html.append("<span style=\"color: #666;\">").append(new_content).append("</span>");
			html.append("</div>");
		}  else if(dialogType == 11 && customerId!=null){//撤销消息
			// Type 11 with a known customer becomes a recall notice; type 11 without one falls
			// through to the generic layout.
			html.append(getRevokeStr(customerId));
		}else {
			// Type 3 system messages expand markers with the record, so sender names and transfer
			// targets are filled in.
			if(dialogType == 3){
				html.append("<div class=\"msg_out\">");
				html.append("<span class=\""+getContentsColor(dialogType)+"\">");
				html.append(timeString+" ");
				String message = getMessage(new_content,o,3);
				if(KSUtil.isEmpty(message)){
					return "";
				}
				html.append(message);
				html.append("</span>");
			}else if(dialogType == 7){//转接前发送消息重发
				// Type 7 shows a resend link, clickable through reSendMsg for status 12 and greyed
				// otherwise; the record id is quoted with &#39; entities inside the handler.
				html.append("<div class=\"msg_out\">");
				html.append("<span class=\"reSendMsg\">");
				html.append(timeString+" ");
				String message = getMessage(new_content,3);
				if(KSUtil.isEmpty(message)){
					return "";
				}
				html.append(message);
				html.append("</span>");
				if(status == 12){
					html.append("<span class=\"reSend\" onclick=\"reSendMsg(&#39;" + recordId + "&#39;,this)\">" + Messages.message_send_resend + "</span>");
				}else{
					html.append("<span class=\"reSended\">" + Messages.message_send_resend + "</span>");
				}
			}else{
				// Arguments are positional: begTime fills showCount's msgRecidId, customerId fills
				// isRecall, dialogType fills customerId (which picks the style classes and the
				// voice and offline checks), dialogName fills the name and msg_type fills menuId.
				html.append(showCount(o,visitor,recordId,online_recId,begTime,customerId,dialogType,dialogName,msg_type,timeString,msgRecId,sendTime,new_content,contentType)) ;
			}
			html.append("</div>");
		}
		//显示chatGpt按钮
		if (null != chatRecId && KSUtil.isNotEmpty(recordId)) {
			// The chat suggestion hook is added only for records with both a rec id and an element
			// id, and only when it produces markup.
			String showChatGpt = showChatGpt(chatRecId, recordId);
			if (KSUtil.isNotEmpty(showChatGpt)) {
				html.append(showChatGpt);
			}
		}
		return html.toString();
	}

    /**
     * Renders enterprise-chat JSON by its type field: image becomes a linked img and voice a
     * clickable icon, both under /upload/wechat/ plus the record's add date, and 'at' returns the
     * message text. Text and unknown types give an empty string, so the caller keeps the original
     * content; errors are logged and also give an empty string.
     */
    private static String resolveQywxMessage(final WxDialogRecordForm dialog, final JSONObject json) {
        String result = "";
        try {
            if (json == null || "{}".equals(json)) {
                return "";
            }
            if (json == null) {
                return result;
            }
            Date addTime = dialog.getAddTime();

            String type = KSUtil.getString(json.get("type"));
            if ("text".equalsIgnoreCase(type)) {
                /* 文本类型不在此解析 */
            } else if ("image".equalsIgnoreCase(type)) {
                String fileName = json.getString("fileName");
                String url = HtmlUtil.getMicroServiceFileHost() + "/upload/wechat/" + new SimpleDateFormat("yyyy/MM/dd").format(addTime) + "/" + fileName;
                StringBuilder builder = new StringBuilder();
                builder.append("<a href=\"").append(url).append("\"").append("target=\"_blank\"> <img ")
                        .append("   onerror=\"reloadImg(this);\"  onload=\"imgRefreshSize(this);\"")
                        .append("  src=\"").append(url).append("\"  /></a>");
                result = builder.toString();
            } else if ("voice".equalsIgnoreCase(type)) {
                String fileName = json.getString("fileName");
                String ids = null;
                if (fileName != null) {
                    // The element id is the file name before its first dot, so 'a1.amr' gives the
                    // id 'a1'.
                    ids = fileName.split("\\.")[0];
                }
                String url = HtmlUtil.getMicroServiceFileHost() + "/upload/wechat/" + new SimpleDateFormat("yyyy/MM/dd").format(addTime) + "/" + fileName;
                String voiceIcon = Httptools.getBsHost() + "/images/weixin/voice.jpg";
                result = "<img  src=\"" + StringEscapeUtils.escapeHtml(voiceIcon) + "\" onclick=\"playVoice(this,'" + StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url)) + "');return;\" id=\"" + StringEscapeUtils.escapeHtml(ids) + "\" style=\"margin-top:5px;\"/>";
            } else if ("at".equalsIgnoreCase(type)) {
                String atText = KSUtil.getString(json.get("message"));
                result = atText;
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("企业微信  消息解析", e);
        }
        return result;
    }

    private static String showChatGpt(Long ids, String content) {
        if (KSUtil.isEmpty(content)) {
            return "";
        }
        return "";
    }


    /**
     * Builds the suggestion box for one context. Each non-empty suggestion is a numbered list item
     * with two actions, which call chatGpt(contextId, 'SENDPROMPTLY=§'+text) or chatGpt(contextId,
     * 'MODIFYSEND=§'+text). Empty entries are skipped without using a number, so ['a','','b']
     * shows as 1、a and 2、b. A null or empty list gives an empty string.
     */
    public static String parseChatGptToHtml(String contextId, List<String> gptlist) {
        if (gptlist == null || gptlist.size() < 1) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        StringBuilder items = new StringBuilder();
        int ordinal = 1;
        for (String gpt : gptlist) {
            if (KSUtil.isEmpty(gpt)) {
                continue;
            }
            items.append("<li data-json=\"").append("\"   style=\"position: relative;padding-left: 230px;\" >").append("<div style=\"position:absolute;top:0;left:0;\" > ")
                    .append(" <span ").append(" id=\"").append("sendpromptly_").append(contextId).append("\" ").append(" style=\"color:#0661E3;padding-left:5px;cursor: pointer;vertical-align:super;vertical-align:baseline;\"  onclick=\"chatGpt('").append(contextId).append("','").append("SENDPROMPTLY=§" + gpt).append("');\" >").append("立即发送").append("</span>")
                    .append(" <span ").append(" id=\"").append("modifysend_").append(contextId).append("\"").append(" style=\"color:#0661E3;padding-left:16px;padding-right:10px;cursor: pointer;vertical-align:super;vertical-align:baseline;\"  onclick=\"chatGpt('").append(contextId).append("','").append("MODIFYSEND=§" + gpt).append("');\" >").append("修改发送").append("</span>")
                    .append("</div>").append(ordinal++ + "、").append(gpt).append("</li>");

        }

        // The close icon is a file URL under the application path; clicking it calls chatGpt with
        // the context id only.
        final String anti_del = "file://" + FileUtil.getAppPath() + swtResources.getImagePath(R.anti_del);
        builder.append("<div id=\"").append("chatgpt_").append(contextId).append("\"  ")
                .append(" class=\"ks_chatgpt_reply\">")
                .append("<div style=\"width: 100%;\">")
                .append("<span style=\"color:#0661E3;padding-left:5px;cursor: pointer;vertical-align:super;vertical-align:baseline;\"  onclick=\"chatGpt('").append(contextId).append("')\" >")
                .append("<img src=\"").append(anti_del).append("\" style=\"display: inline;float: right;\"></img>")
                .append("</span>").append("</div>\n")
                .append("<ul style=\"list-style: none;padding: 0px 5px 5px 5px;\" >")
                .append(items)
                .append("</ul>")
                .append("</div>")
                .append("<div style=\"display: none\">").append("</div>");
        return builder.toString();
    }

    /**
     * Removes font tags that carry attributes, then deletes every 'font-size:' text, so
     * style="font-size:20px" becomes style="20px" and inline sizes stop applying. Empty input
     * comes back as it is.
     */
    private static String clearFonts(String bccontent) {
        if (KSUtil.isEmpty(bccontent))
            return bccontent;
        String regex = "(?ims)<[/|\\s|\\S]?font[^>]+>";//font
        bccontent = bccontent.replaceAll(regex, "");
        regex = "font-size:";
        bccontent = bccontent.replaceAll(regex, "");
        return bccontent;
    }


    /**
     * Builds the generic message block: a name line with time, unread status, menu or offline tags
     * and an optional assistant icon, then the content span. customerId here is the dialog type
     * passed by parseHtmlMessage2Div and must not be null, since it is compared with == to int
     * values.
     */
    public static String showCount(final Object dialog, BaseVisitorInfoForm visitor, String msgId,
                                   Long defal, Long msgRecidId, Integer isRecall, Integer customerId, String customerName, Integer menuId,
                                   String timeText, Long recId, Date sendTime, String message, String videoType) {
        StringBuilder content = new StringBuilder();
        content.append("<div class=\"msg_out\" id=\"out_").append(msgId).append("\"");
        if (dialog instanceof TdDialogRecordForm) {
            TdDialogRecordForm record = (TdDialogRecordForm) dialog;
            // Transfer records with local status 14 carry a status attribute for page scripts.
            if (NumberUtils.isEqualsInt(record.getLocalStatus(), 14)) {
                content.append(" status=\"").append(14).append("\"");
            }
        }
        // The ksunrecalled attribute is added only when both defal and msgRecidId are set.
        if (defal != null && msgRecidId != null) {
            String unreCalled = getUnreCalled(defal, msgId, msgRecidId, isRecall);
            if (KSUtil.isNotEmpty(unreCalled)) {
                content.append(unreCalled);
            }
        }
        content.append(">");
        content.append("<div>");
        content.append("<span class=\"");
        content.append(getNameColor(customerId));
        content.append("\">");
        content.append(customerName);
        content.append("</span>");
        content.append(" <span class=\"time\">");
        content.append("(" + timeText + ")");
        content.append("</span>");
        dealUnReadMsg(visitor, msgId, defal, content);//百度未读消息

        // Menu ids 814 and 813 add grey tags that mark interactive menu replies and triggers.
        if (NumberUtils.isEqualsInt(menuId, 814)) {
            content.append("<span  style=\"color: ").append("#b4b4b4;\" >").append("  [互动菜单回复]").append("</span>");
        } else if (NumberUtils.isEqualsInt(menuId, 813)) {
            content.append("<span  style=\"color: ").append("#b4b4b4;\" >").append("  [互动菜单触发]").append("</span>");
        }

        // Type 9 is tagged as an offline message and never gets the assistant icon.
        if (customerId == 9) {
            content.append("<span  style=\"color: ").append("#b4b4b4;\" >").append("  [离线消息]").append("</span>");
        } else if (isAuxiliary(recId, customerId)) {
            // The assistant icon sends the rec id, message id, URL-encoded plain text and send
            // time in milliseconds, joined by §, to queryRobot; a missing send time uses the
            // current time.
            if (sendTime == null) {
                sendTime = new Date();
            }
            String text = Html2Text(message);
            try {
                // Plain text containing the image size script fragment is sent as empty instead of
                // encoded.
                if (text.contains("320)this.width=320;if(this.height>200)this.height=200")) {
                    text = "";
                } else {
                    text = URLEncoder.encode(text, "utf-8");
                }
            } catch (Exception e) {
            }
            content.append("<a > <img  onclick=queryRobot('").append(recId).append("§")
                    .append(msgId).append("§").append(text).append("§").append(sendTime.getTime()).append("');    src=\"")
                    .append(FileUtil.getAppPath()).append("/skin/icon/auxiliary_robot.png\" ></img> </a>");

        }

        content.append("</div>");
        content.append("<div class=\"msg_c\" id=\"msgcontent_").append(msgId).append("\"  ").append(" > <span class=\"");
        content.append(getContentsColor(customerId));
        content.append("\" ");
        if (org.apache.commons.lang.StringUtils.trimToNull(msgId) != null) {
            content.append(" id=\"").append("msg_").append(msgId).append("\" ");
        }
        // imgRecId is read by the click script in appendContextMenuJs to report which record an
        // image belongs to.
        if (recId != null) {
            content.append(" imgRecId= \"").append(recId).append("\" ");

        }
        if (videoType != null) {
            content.append(" videoType=\"").append(recId).append("\" ");

        }
        content.append(" >");
        content.append(message);
        content.append("</span>");
        // Voice messages of type 1 get a convert-to-text action from voice2words.
        if (customerId == 1 && message.contains("playVoice")) {
            content.append(voice2words(msgId, message, recId));
        }
        content.append("</div> ");
        return content.toString();
    }

    /**
     * Asks KSVisistorCtrl for a read status pair, [0] the text and [1] the color; null means no
     * status is shown.
     */
    private static void dealUnReadMsg(BaseVisitorInfoForm visitor, String msgId, Long defal, StringBuilder content) {
        String[] read = KSVisistorCtrl.getInstance().getBaiduReadStatus(defal, msgId, visitor);//读、未读状态的文字和颜色
        if (read != null) {
            content.append("<span id=\"").append("baiduUnred_").append(msgId).append("\" > ");
            content.append("<span  style=\";color: ").append(read[1]).append("\" >").append(read[0]).append("</span>");
            content.append("</span>");
        }
    }

    /**
     * Masks search keywords in greeting text when the user may not view keywords: each
     * comma-separated entry of the visitor's keywordAll becomes ***. Example: keywordAll
     * 'shoes,red' turns 'red shoes sale' into '*** *** sale'. A null rec id or empty text comes
     * back unchanged, and errors are logged with the text returned as it stood.
     */
    public static String showGreetings(Long defal, String conten) {
        try {
            if (defal == null || KSUtil.isEmpty(conten)) {
                return conten;
            }
            LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
            // Fills the shared isNotWord cache through hasPrivilege, where the track methods use
            // isVisitorOnline; whichever runs first sets it.
            if (isNotWord == null) {
                isNotWord = !memoryService.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name());
            }
            TdVisitorInfoForm baseVisitorInfo = memoryService.getVisitorInfoOrCreate(defal, false);
            if (baseVisitorInfo instanceof TdVisitorInfoForm && isNotWord) {
                String keywordAll = ((TdVisitorInfoForm) baseVisitorInfo).getKeywordAll();
                if (KSUtil.isNotEmpty(keywordAll)) {
                    String[] movieNames = keywordAll.split(",");
                    for (String movie : movieNames) {
                        conten = conten.replace(movie, "***");
                    }
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("处理关键词问候语", e);
        }
        return conten;
    }//无权查看关键词时为true，关键词需屏蔽

    /**
     * True only when the visitor form is a TdVisitorInfoForm with current status 1, the sender
     * type is 1, the a_auxiliary config is on, and both the auxiliary service and the privilege
     * are present (cached once in isAuxiliaryAF).
     */
    private static boolean isAuxiliary(Long defal, Integer customerId) {
        LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
        if (isAuxiliaryAF == null) {
            isAuxiliaryAF = memoryService.hasIncrementService(IncrementServices.AF_PCAUXILIARY.name()) && memoryService.hasPrivilege(Privileges.RE_PCAUXILIARY.name());
        }
        BaseVisitorInfoForm baseVisitorInfo = memoryService.getBaseVisitorInfo(defal, false);
        if (baseVisitorInfo == null || !(baseVisitorInfo instanceof TdVisitorInfoForm)) {
            return false;
        }
        if (!NumberUtils.isEqualsInt(baseVisitorInfo.getBaseCurStatus(), 1)) {
            return false;//仅限状态为1的访客
        }
        return customerId == 1 && myDao.getBooleanConfigValue("a_auxiliary") && isAuxiliaryAF;
    }//是否开启了语音转文字

    /**
     * Returns a convert-to-text link for a voice message, or an empty string when the voice
     * service is off, when the message has visible text, or on any error. The link calls
     * voice2words(msgId, msgId§path§recId), where path is the /upload part of each player URL
     * without its extension.
     */
    private static String voice2words(String msgId, String content, Long recdnId/*信息id*/) {
        try {
            if (isVoicetotext == null) {
                isVoicetotext = LocalSourceCtrl.getInstance().getMemoryService().hasIncrementService(IncrementServices.AF_VOICETOTEXT.name());
            }
            if (!isVoicetotext) {
                return "";
            }
            String messa = HtmlUtil.Html2Text(content);
            if (KSUtil.isNotEmpty(messa.trim())) {
                return "";
            }
            String urlpatter = " onclick=\"?([^\\s\"]+)[\\s\"]";/*提取onclick属性内容*/
            StringBuffer bufStr = new StringBuffer();
            bufStr.append(" <span  id=\"voice2wordhandle_").append(msgId)
                    .append("\"  style=\"color:#0661E3;padding-left:16px;cursor: pointer;vertical-align:super;\"  onclick=\"voice2words('");
            bufStr.append(msgId)
                    .append("','");
            bufStr.append(msgId).append("§");
            // For a handler text playVoice(this,'X/upload/wx/a/b.mp3');return; the prefix
            // playVoice(this,' is cut, everything from the last dot is dropped, and the part after
            // 'upload' is kept, giving /upload/wx/a/b.
            Matcher mc = Pattern.compile(urlpatter).matcher(content);
            String namestr = "playVoice(this," + "'";
            while (mc.find()) {
                //遍历查找播放语音链接的内容
                String group1/*播放语音的链接*/ = mc.group(1);
                int lastIndexof = group1.lastIndexOf(".");
                String replaceMsg = group1.substring(namestr.length(), lastIndexof);/*URL路径*/
                String[] tStrings = replaceMsg.split("upload");/*URL路径*/
                bufStr.append("/").append("upload").append(tStrings[1]);/*URL路径*/
            }
            bufStr.append("§").append(recdnId).append("');\"  >");/*信息id*/
            bufStr.append("转文字").append("</span>");
            return bufStr.toString();
        } catch (Exception e) {
            PrintInfoUtil.print("voice2words", e);
        }
        return "";
    }

    /**
     * The file server host for uploaded media is the URL center address from Httptools.
     */
    public static String getMicroServiceFileHost() {
        return Httptools.getUrlCenter();
    }

    /**
     * Only sender type 1 with a non-empty name is mapped through the message controller's linkman
     * lookup; every other case returns the name unchanged.
     */
    private static String setLinkman(Integer customerId, String visitorName) {
        if (customerId != null && visitorName != null && NumberUtils.isEqualsInt(customerId, 1) && KSUtil.isNotEmpty(visitorName)) {
            return MainCtrl.getInstance().getMessageCtrl().getLinkman(visitorName);
        }
        return visitorName;
    }

    /**
     * Picks the emoticon table: the 'microblog' channel or account type 4 uses weiboEmotionsMap,
     * 'douyin' or account type 5 uses douyinEmotionsMap, and everything else uses the wx table.
     * The account type is known only when the visitor is a WxVisitorDialogForm; errors are logged
     * and the text is returned as it was.
     */
    private static String judgeEmotions(final BaseVisitorInfoForm visitor, String message, String prefix) {
        try {
            Integer channeltype = null;
            if (visitor instanceof WxVisitorDialogForm) {
                channeltype = ((WxVisitorDialogForm) visitor).getAccountType();
            }
            if ("microblog".equals(prefix) || NumberUtils.isEqualsInt(channeltype, 4)) {//判断微博的表情
                message = checkWeiboEmotions(message);
            } else if ("douyin".equals(prefix) || NumberUtils.isEqualsInt(5, channeltype)) {//抖音表情
                message = checkDouYinEmotions(message);
            } else {
                message = checkWxEmotions(message);//微信表情
            }
        } catch (Exception e) {
            PrintInfoUtil.print("判断表情解析", e);
        }
        return message;
    }

    private static String baidEmotionsMap(String value) {
        if (value.length() < 0) {
            return value;
        }
        StringBuffer builder = new StringBuffer();
        //1.拼接正则表达式
        final String regex = "(?is)";
        builder.append(regex);
        for (String key : baidEmotionsMap.keySet()) {
            if (builder.length() > regex.length()) {
                builder.append("|");
            }
            String pattern = key.replaceAll("([-+*^()\\]\\[\\|\\$\\?])", "\\\\$1");//正则特殊字符进行转义处理
            builder.append(pattern);
        }
        //2.根据正则表达式替换
        Matcher matcher = Pattern.compile(builder.toString()).matcher(value);
        builder.setLength(0);
        while (matcher.find()) {
            String temp = matcher.group();
            matcher.appendReplacement(builder, "<img style=\"margin-top: 5px; margin-left:5px; margin-bottom: 5px;width: 24px; height: 24px;\"" +
                    " " +
                    " onload=\"imgRefreshSize(this);\" " +
                    " onload=\"imgRefreshSize(this);\"  " +
                    " src=\"" + KS.KSBAIDUNEXPRESSION + baidEmotionsMap.get(temp) + "\"/>");
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    /**
     * Builds one case-insensitive alternation from all keys, escaping the regex characters - + * ^
     * ( ) [ ] | $ ?, then swaps each match for an img. The lookup upper-cases the matched text, so
     * [ok] and [OK] both find the [OK] entry.
     */
    private static String parseJRTTEmotionsMap(String value) {
        StringBuffer builder = new StringBuffer();
        //1.拼接正则表达式
        final String regex = "(?is)";
        builder.append(regex);
        for (String key : JRTTEmotionsMap.keySet()) {
            if (builder.length() > regex.length()) {
                builder.append("|");
            }
            String pattern = key.replaceAll("([-+*^()\\]\\[\\|\\$\\?])", "\\\\$1");//正则特殊字符进行转义处理
            builder.append(pattern);
        }
        //2.根据正则表达式替换
        Matcher matcher = Pattern.compile(builder.toString()).matcher(value);
        builder.setLength(0);
        while (matcher.find()) {
            String temp = matcher.group();
            matcher.appendReplacement(builder, "<img style=\"margin-top: 5px; margin-left:5px; margin-bottom: 5px;width: 24px; height: 24px;\"" +
                    " onload=\"imgRefreshSize(this);\" " +
                    " src=\"" + KS.KSJRTTXPRESSION + JRTTEmotionsMap.get(temp.toUpperCase()) + "\"/>");
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    /**
     * Follows the same scheme as parseJRTTEmotionsMap, but looks up the matched text as it is.
     */
    private static String checkDouYinEmotions(String value) {
        if (value.length() < 0) {
            return value;
        }
        StringBuffer builder = new StringBuffer();
        //1.拼接正则表达式
        final String regex = "(?is)";
        builder.append(regex);
        for (String key : douyinEmotionsMap.keySet()) {
            if (builder.length() > regex.length()) {
                builder.append("|");
            }
            String pattern = key.replaceAll("([-+*^()\\]\\[\\|\\$\\?])", "\\\\$1");//正则特殊字符进行转义处理
            builder.append(pattern);
        }
        //2.根据正则表达式替换
        Matcher matcher = Pattern.compile(builder.toString()).matcher(value);
        builder.setLength(0);

        while (matcher.find()) {
            String temp = matcher.group();
            matcher.appendReplacement(builder, "<img style=\"margin-top: 5px; margin-left:5px; margin-bottom: 5px;width: 24px; height: 24px;\"" +
                    " " +
                    " onload=\"imgRefreshSize(this);\" " +
                    " src=\"" + KS.KSDOUYINEXPRESSION + douyinEmotionsMap.get(temp) + "\"/>");
        }
        matcher.appendTail(builder);
        return builder.toString();

    }

    /*解析微博消息*/
    private static String resolveWeiboMessage(WxDialogRecordForm dialog, JSONObject json) {
        // Renders 'microblog' channel JSON by msgtype: voice and image become markup, position
        // becomes a fixed notice, and text returns null so the caller keeps the original content.
        // Images follow the same five-minute rule as wx XML images.
        String result = null;
        try {
            if (json == null || "".equals(json)) {
                return "";
            }

            Date sendTime = dialog.getSendTime();
            String type = KSUtil.getString(json.get("msgtype"));
            // 文本类型
            if ("text".equalsIgnoreCase(type)) {
                return result;
            } else if ("position".equalsIgnoreCase(type)) {
                return "位置信息，暂不支持显示";
            } else if ("voice".equalsIgnoreCase(type)) {
                String mediaFile = json.getString("media_id");
                String ids = null;
                if (mediaFile != null) {
                    ids = mediaFile.split("\\.")[0];
                }
                String url = Httptools.getUrlCenter() + "/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(sendTime) + "/" + mediaFile + ".mp3";
                String voiceIcon = Httptools.getBsHost() + "/images/weixin/voice.jpg";
                result = "<img  src=\"" + voiceIcon + "\" onclick=\"playVoice(this,'" + url + "');return;\" id=\"" + ids + "\" style=\"margin-top:5px;\"/>";
            } else if ("image".equalsIgnoreCase(type)) {
                String filePathMain = json.getString("filePath");
                String filePath = filePathMain;
                String mediaId = json.getString("media_id");
                String url = null;
                if (checkWxTimeOver(sendTime)) {
                    url = Httptools.getUrlCenter() + "/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(sendTime) + "/" + mediaId + ".jpg";
                } else {
                    url = loadMicroimg(filePath, sendTime, mediaId, KSUtil.getString(dialog.getLocalId()));
                }
                StringBuffer bufStr = new StringBuffer();
                bufStr.append("<a href=\"javascript:void(0);\" \"target=\"_blank\" > ");
                bufStr.append("<img  onerror=\"reloadImg(this);\"  style=\"width:360px;\" " +
                        " onload=\"imgRefreshSize(this);\" " + " src=\"").append(url);
                bufStr.append("\"  /> </a>");
                result = bufStr.toString();
            }

        } catch (Throwable e) {
            PrintInfoUtil.print(" 解析微博消息", e);
        }
        return result;
    }

    /**
     * Takes the first element when the id is a String[], and otherwise converts the id directly;
     * when that gives no number, the sender id is used instead.
     */
    private static Long getMsgRecId(MessageBean mb, Object id) {
        Long msgRecId = null;
        Long arr = null;
        if (id instanceof String[]) {
            arr = NumberUtils.object2Long(((String[]) id)[0]);
        } else {
            arr = NumberUtils.object2Long(id);
        }
        if (arr == null) {
            arr = NumberUtils.object2Long(mb.getSenderId());
        }
        return arr;
    }

    /**
     * Builds a grey centred notice that the given agent withdrew a message, naming the agent by
     * nick name; null gives an empty string.
     */
    public static String getRevokeStr(Integer customerId/*客服ID*/) {
        if (customerId == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String customerName = SystemFrame.getInstance().getCustomerNickName(customerId);
        String text = KSUtil.getPromptingString(Messages.message_withdrewmessage, customerName);
        String ftsize = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"), 14) + "px;";
        sb.append("<div style=\" text-align:center;\">");

        sb.append("<div style=\" height:30px; background-color:#e5e7eb;color:#acacac; line-height:30px; margin-bottom:6px;margin-top:6px; box-sizing:border-box; padding:0px 8px;");
        sb.append(";border-radius:3px; display:inline-block; *display:inline; \">");
        sb.append(text);
        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Builds the same notice with fixed text, for a message the other side withdrew.
     */
    public static String getRevokeEteStr() {
        StringBuilder sb = new StringBuilder();
        String ftsize = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"), 14) + "px;";
        sb.append("<div style=\" text-align:center;\">");
        sb.append("<div style=\" height:30px; background-color:#e5e7eb;color:#acacac; line-height:30px; margin-bottom:6px;margin-top:6px; box-sizing:border-box; padding:0px 8px; ");
        sb.append(";border-radius:3px; display:inline-block; *display:inline; \">");
        sb.append("对方撤回了一条消息");
        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Builds the attribute text ksunrecalled='a§b§c§d'; with a leading space; ids 7, m1, 42 and 1
     * give " ksunrecalled='7§m1§42§1'; ". The context menu script looks it up on the clicked
     * element or its ancestors and appends it to the RC= title.
     */
    private static String getUnreCalled(Long defal, String msgId, Long ImgRecId, Integer restatus) {
        String unreCalled = "";
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(" ksunrecalled='").append(defal).append("§").append(msgId).append("§").append(ImgRecId)
                    .append("§").append(restatus).append("'; ");
            unreCalled = buffer.toString();
        } catch (Exception e) {
            PrintInfoUtil.print("添加消息撤回按钮", e);
        }
        return unreCalled;
    }

	/**
	 * 微信小程序消息解析
	 * 
	 * @param ocDialogRecordForm
	 * @param object
	 */
	private static String resolveMiniAppMessage(WxDialogRecordForm ocDialogRecordForm, JSONObject object) {
		// Renders mini program JSON by fileType. Only image produces markup, using the same
		// five-minute rule as other images, and every other type returns null so the caller keeps
		// the content.
		String result = null; //文本消息返回空

		try {
			if (object == null || "".equals(object)) {
				return "";
			}

			Date sendTime = ocDialogRecordForm.getSendTime();

			String fileType = KSUtil.getString(object.get("fileType"));
			if ("text".equalsIgnoreCase(fileType)) {

			} else if ("image".equalsIgnoreCase(fileType)) {
				String url = object.getString("filePath");
				String fileName = url;
				String path = object.getString("mediaId");

				if (checkWxTimeOver(sendTime)) {
					//重新获取url
					url = getMicroServiceFileHost() + "/upload/wx/" + new SimpleDateFormat("yyyy/MM/dd").format(sendTime) + "/" + path + ".jpg";
				} else {
					url = loadMicroimg(url, sendTime, path, KSUtil.getString(ocDialogRecordForm.getLocalId()));
				}

				StringBuffer ret = new StringBuffer();
				ret.append("<a href=\"javascript:void(0);\" " + "\"target=\"_blank\" > ");
				ret.append("<img  onerror=\"reloadImg(this);\"   style=\"width:360px;\"   onload=\"imgRefreshSize(this);\"  src=\"")
						.append(StringEscapeUtils.escapeHtml(url));
				ret.append("\"  /> </a>");
				result = ret.toString();
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(" 解析微信小程序消息", e);
		}

		return result;
	}

	/**
	 * Returns a local file URL for an image downloaded earlier in this run, otherwise the remote
	 * url, and schedules a limited number of background downloads. The cache file lives at
	 * imagePath/compId/yyyy/MM/dd/<MD5 of path>.jpg, where path is the media id. sendTime must not
	 * be null.
	 */
	private static String loadMicroimg(String url, Date sendTime, String path, String localId) {

		StringBuffer urlbFfuffer = new StringBuffer();
		final String key = MD5.MD5Encode(path);
		Integer mapCont = NumberUtils.object2int(loadImgsMap.get(key));

		urlbFfuffer.append(FileUtil.getImagePath()).append("/");
		urlbFfuffer.append(MainCtrl.getInstance().myInfo().getBaseCompId()).append("/");
		urlbFfuffer.append(new SimpleDateFormat("yyyy/MM/dd").format(sendTime)).append("/");
		urlbFfuffer.append(key).append(".jpg");

		final String savePath = urlbFfuffer.toString();
		File file = new File(savePath);

		try {
			// A file is served from disk only when it is non-empty and its download was recorded
			// as successful in imgsSuccMap.
			if (file.exists() && file.length() > 0 && imgsSuccMap.containsKey(key)) {
				return "file:///" + file.getAbsolutePath();
			}

			// Attempts are counted before the remaining checks: calls one to four raise the count
			// to four, and from the fifth call on the remote url is returned straight away.
			if (mapCont > 3)
				return url; //超过次数

			loadImgsMap.put(key, ++mapCont);

			// An existing file without a success entry, such as the empty file created for a
			// download still running, also returns the remote url and starts no second download.
			if (file.exists() || file.length() >= 1) {
				return url;
			}

			final String finalUrl = url;
			// The empty file is created on this thread before the Job runs, which is what lets the
			// check above see a download in progress.
			FileUtil.createFile(file);
			// The download runs as an Eclipse Job; success is recorded in the concurrent map, and
			// failures are only logged, so that key keeps getting the remote url.
			Job job = new Job("dowmicrImg") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						Httptools.getFileFromServer(finalUrl, savePath, null, false);
						imgsSuccMap.put(key, "1");
					} catch (Exception e) {
						PrintInfoUtil.print("下载微信发送的图片： " + finalUrl, e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();

		} catch (Exception e) {
			PrintInfoUtil.print("加载微信图片", e);
		}

		return url;
	}

	/**
	 * SDK 对话记录消息解析
	 */
	private static String resolveSDKMessage(SdkTdDialogRecordForm sdkTdDialogRecordForm, String recContent) {
		// Turns SDK JSON content into markup by its type field: image becomes a linked img and
		// voice a clickable icon, both under /upload/sdk/ plus the record's add date. Null or
		// empty content gives '', text not starting with '{' is returned as is, and text or
		// unknown JSON types return the JSON string unchanged. Errors are logged and the content
		// is returned as it stood.
		try {
			if (recContent == null || "".equals(recContent)) {
				return "";
			}

			//如果不是以 { 开头 则为文本消息
			if (!recContent.startsWith("{")) {
				return recContent;
			}

			JSONObject object = JSONObject.fromObject(recContent);
			if (object == null) {
				return recContent;
			}

			Date addTime = sdkTdDialogRecordForm.getAddTime();

			String type = KSUtil.getString(object.get("type"));
			if ("text".equalsIgnoreCase(type)) {

			} else if ("image".equalsIgnoreCase(type)) {
				String photoName = object.getString("fileName");

				recContent = getMicroServiceFileHost() + "/upload/sdk/" + new SimpleDateFormat("yyyy/MM/dd").format(addTime) + "/"
						+ photoName;
				String imgUrl = StringEscapeUtils.escapeHtml(recContent);
				recContent = "<a href=\"" + imgUrl
						+ "\"target=\"_blank\"> <img    onerror=\"reloadImg(this);\"  onload=\"imgRefreshSize(this);\"  src=\""
						+ imgUrl + "\"  /></a>";

			} else if ("voice".equalsIgnoreCase(type)) {
				String voiceName = object.getString("fileName");
				String voiceId = null;
				if (voiceName != null) {
					voiceId = voiceName.split("\\.")[0];
				}
				String voiceHref = getMicroServiceFileHost() + "/upload/sdk/" + new SimpleDateFormat("yyyy/MM/dd").format(addTime) + "/"
						+ voiceName;
				String imgHref = Httptools.getBsHost() + "/images/weixin/voice.jpg";
				recContent = "<img  src=\"" + StringEscapeUtils.escapeHtml(imgHref) + "\" onclick=\"playVoice(this,'"
						+ StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(voiceHref)) + "');return;\" id=\""
						+ StringEscapeUtils.escapeHtml(voiceId) + "\" style=\"margin-top:5px;\"/>";
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("解析sdk 消息", e);
		}
		return recContent;
	}

	/**
	 * 设置 联系方式
	 * 
	 * @param visitorId   访客id
	 * @param senderType  消息发送类型，只处理 1
	 * @param recContent  消息内容
	 * @param receiverIds 邀请评价在线协商的接收方人员 多个人 用§或,分隔
	 */
	private static String setPhoneLink(Long visitorId, int senderType, String recContent, String receiverIds) {

		// Decides whether phone numbers in an agent-side message (senderType 1) stay visible. The
		// visitor counts as contacted when its recent-contact flag is set, when this agent is its
		// current agent, when this agent's id is in receiverIds, or when colleague temp records
		// exist. For contacted visitors, numbers are masked only when the own-number service check
		// is on and the own-number privilege check is off. For others, numbers are masked unless
		// the view-phone check is on. Masking goes through praseOnlineContentLink.
		try {
			LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
			boolean isLine = memoryService.isVisitorOnline(Privileges.RE_OCVIEWPHONE.name()); //是否显示电话号码
			boolean isBlockMypnoneNo = memoryService.isVisitorOnline(Privileges.RE_MYSELF_NUMBER.name()); //查看自有号码 如果设置里面有的话，要显示电话号码
			boolean isOpenKsmyno = memoryService.isVisitorBlocked(IncrementServices.AF_MYSELF_NUMBER.name()); //自有号是否开通

			if (senderType != 1)
				return recContent; //其他类型的不处理

			if (!KSUtil.isNotEmpty(recContent))
				return recContent;

			boolean isContacted = false; //是否发生过联系
			BaseCustInfoForm baseCustInfoForm = memoryService.getCustInfo();
			BaseVisitorInfoForm onlineVisitorForm = memoryService.getBaseVisitorInfo(visitorId, false);
			if (onlineVisitorForm != null) {
				boolean isRecentContact = onlineVisitorForm.getRecentContact(); //是否有最新联系
				Integer baseCurCsId = onlineVisitorForm.getBaseCurCsId();
				// Reading the recent-contact flag also clears it on the shared visitor form, so
				// only the first message rendered after a contact passes this test.
				if (isRecentContact) {
					isContacted = true;
					onlineVisitorForm.setRecentContact(false);
				} else if (NumberUtils.isEqualsInt(baseCurCsId, baseCustInfoForm.getBaseCustomerId())) { //判断当前坐席是不是本人
					isContacted = true;
				}
			}

			//判断受邀请的人中有没有本人的,receiverIds 采用§或,分隔
			if (KSUtil.isNotEmpty(receiverIds)) {
				// Ids may be separated by § or by commas, so '3§4,5' yields 3, 4 and 5.
				String[] ids = receiverIds.split("§|,");
				for (String csId : ids) {
					if (KSUtil.isNotEmpty(csId) && NumberUtils.isEqualsInt(Integer.valueOf(csId), baseCustInfoForm.getBaseCustomerId()))
						isContacted = true;
				}
			}

			//判断是不是由其他的客服对话过
			List colleagueList = LocalSourceCtrl.getInstance().getDbService()
					.findTempRecordsByCustomer(visitorId, baseCustInfoForm.getBaseCustomerId());
			if (colleagueList != null && colleagueList.size() > 0) {
				isContacted = true;
			}

			if (isContacted) {
				//如果已经联系过，则判断是不是自有号码.如果是自有号码 则按照自有号码的处理流程走
				if (isOpenKsmyno && !isBlockMypnoneNo) {
					recContent = praseOnlineContentLink(recContent);
					return recContent;
				}

				return recContent;
			}

			if (isLine)
				return recContent; //有查看电话号码的权限

			//未联系过且无权限，则隐藏电话号码
			recContent = praseOnlineContentLink(recContent);
			return recContent;
		} catch (Exception e) {
			PrintInfoUtil.print("对话记录中是否显示电话号码", e);
		}
		return recContent;
	}

	/**
	 * 加密电话号码(html ，加span标签显示)
	 * 
	 * @param str
	 */
	public static String encryptPhonenumber(String str) {

		// Masks mobile-like numbers as clickable spans. A run that starts with 1, then 3, 4, 5, 7,
		// 8, 9 or a comma, then digits, is masked only when it is 11 or 12 characters long,
		// keeping the first three and last four characters. Example: 13900001111 becomes <span
		// …>139****1111</span>, while a 13-digit run stays as is. Empty input gives ''.
		if (KSUtil.isEmpty(str))
			return "";

		Pattern p = Pattern.compile("[1][3,4,5,7,8,9][0-9]*");
		Matcher m = p.matcher(str); // 根据文本创建Matcher

		StringBuffer strBuff = new StringBuffer();
		while (m.find()) {
			String group = m.group();
			if (!(group.length() >= 11 && group.length() <= 12))
				m.appendReplacement(strBuff, group);
			else
				m.appendReplacement(strBuff, "<span class=\"phoneLink\" onclick=\"alerphone()\" >"
						+ group.substring(0, 3) + "****" + group.substring(group.length() - 4) + "</span>");
		}
		m.appendTail(strBuff);

		if (strBuff.length() > 1) {
			str = strBuff.toString();
		}

		return str;
	}

	/**
	 * 加密电话号码(js ，返回加密后的)
	 *
	 * @param str
	 */
	public static String encryptPhonenumberNothtml(String str) {

		// Uses the same matching as encryptPhonenumber but returns plain masked text with no span,
		// for use in scripts.
		if (KSUtil.isEmpty(str))
			return "";

		Pattern p = Pattern.compile("[1][3,4,5,7,8,9][0-9]*");
		Matcher m = p.matcher(str); // 根据文本创建Matcher

		StringBuffer strBuff = new StringBuffer();
		while (m.find()) {
			String group = m.group();
			if (!(group.length() >= 11 && group.length() <= 12))
				m.appendReplacement(strBuff, group);
			else
				m.appendReplacement(strBuff, group.substring(0, 3) + "****" + group.substring(group.length() - 4));
		}
		m.appendTail(strBuff);

		if (strBuff.length() > 1) {
			str = strBuff.toString();
		}

		return str;
	}


	/**
	 * 获取用户的的名称
	 * 
	 * @param object
	 * @param senderType
	 */
	private static String getSenderName(Object object, Integer senderType) {
		// Resolves the name shown for a sender. A negative senderType is replaced by the record's
		// own type. The current agent's messages, and types outside 2, 3, 9, 10, 11, 23, 38 and
		// 72, keep the name stored in the record; those types take the cached agent name for the
		// record's customer id when one is found.
		String sender = "";
		Integer baseCustomerId = null;

		if (senderType == null)
			senderType = 0;

		if (object instanceof TdDialogRecordForm) {
			TdDialogRecordForm tdDialogRecordForm = (TdDialogRecordForm) object;
			if (senderType.intValue() < 0)
				senderType = KSUtil.getInt(tdDialogRecordForm.getRecType());

			baseCustomerId = tdDialogRecordForm.getCustomerId(); //发送人
			sender = KSUtil.getString(tdDialogRecordForm.getSender());
			String recContent = tdDialogRecordForm.getRecContent(); //获取消息
		} else if (object instanceof OcHdDialogRecordForm) {
			OcHdDialogRecordForm ocDialogRecordForm = (OcHdDialogRecordForm) object;
			if (senderType.intValue() < 0)
				senderType = KSUtil.getInt(ocDialogRecordForm.getRecType());

			baseCustomerId = ocDialogRecordForm.getCustomerId();
			sender = KSUtil.getString(ocDialogRecordForm.getSender());
		} else if (object instanceof MessageBean) {
			MessageBean messageBean = (MessageBean) object;
			if (senderType.intValue() < 0)
				senderType = KSUtil.getInt(messageBean.getMsgType());

			baseCustomerId = NumberUtils.object2Integer(messageBean.getSenderId());
			sender = KSUtil.getString(messageBean.getSenderName());
		} else if (object instanceof OcColleagueDialogRecordForm) {
			OcColleagueDialogRecordForm colleagueDialogRecordForm = (OcColleagueDialogRecordForm) object;
			// Colleague records always count as type 2, so their names come from the cache.
			senderType = 2; //坐席
			baseCustomerId = NumberUtils.object2Integer(colleagueDialogRecordForm.getSenderId());
			sender = KSUtil.getString(colleagueDialogRecordForm.getSenderName());
		} else if (object instanceof SdkTdDialogRecordForm) {
			SdkTdDialogRecordForm sdkTdDialogRecordForm = (SdkTdDialogRecordForm) object;
			if (senderType.intValue() < 0)
				senderType = KSUtil.getInt(sdkTdDialogRecordForm.getRecType());
			baseCustomerId = sdkTdDialogRecordForm.getSenderId();
			sender = KSUtil.getString(sdkTdDialogRecordForm.getSenderName());
			String recContent = sdkTdDialogRecordForm.getRecContent(); //获得消息
		} else if (object instanceof WxDialogRecordForm) {
			WxDialogRecordForm ocDialogRecordForm = (WxDialogRecordForm) object;
			baseCustomerId = NumberUtils.object2Integer(ocDialogRecordForm.getCustomerId());
			sender = KSUtil.getString(ocDialogRecordForm.getSender());
		}

		// A type that is still negative, as for wx records, keeps the stored sender.
		if (senderType.intValue() < 0)
			return sender;

		BaseCustInfoForm currCustInfo = LocalSourceCtrl.getInstance().getMemoryService().getCurrentCustInfo();
		//如果消息的发送人是当前客服，就不从缓存中去获取 显示消息里面的人名
		if (currCustInfo != null && NumberUtils.isEqualsInt(baseCustomerId, currCustInfo.getBaseCustomerId()))
			return sender;

		boolean useCache = false; //是否使用缓存中的名字
		if (senderType.intValue() == 2
				|| senderType.intValue() == 3
				|| senderType.intValue() == 10
				|| senderType.intValue() == 11
				|| senderType.intValue() == 23
				|| senderType.intValue() == 72
				|| senderType.intValue() == 38
				|| senderType.intValue() == 9) {
			useCache = true;
		}

		//从缓存中获取名字
		if (baseCustomerId != null && useCache) {
			String custName = ""; //排除取不到客服名字的情况
			if (senderType.intValue() != 3 && senderType.intValue() != 23) {
				custName = frameUtil.getCustomerName(baseCustomerId); //从缓冲获取用户名
			} else {
				custName = frameUtil.getCustomerName(baseCustomerId); //从缓冲获取用户名
			}

			// An empty cache result keeps the stored sender name.
			if (!"".equals(custName)) {
				sender = custName;
			}
		}

		return sender;
	}

	/***
	 * 获取在线客服消息中的链接 电话等
	 * @param content
	 */
	public static String praseOnlineContentLink(String content) {
		// Masks numbers only in text outside links: plain text segments go through editeString,
		// other tags are copied as they are, and a whole <a …>…</a> element, counting nested
		// anchors, is copied untouched. Example: for 'tel 13900001111 <b>x</b> <a href=y>139</a>',
		// the parts 'tel 13900001111 ', 'x' and ' ' are encrypted, while '<b>', '</b>' and the
		// anchor are kept. Errors are logged and the content is returned unchanged.
		String retStr = content;
		if (KSUtil.isEmpty(content)) {
			return content;
		}

		try {
			int endPos = 0;
			int inA = 0;
			int writeFlag = 0;
			int leftCount = 0;
			int s = -1;
			int maxLength = content.length();
			StringBuilder strb = new StringBuilder();
			while (endPos < maxLength) {
				if (s == -1) {
					s = endPos;
				}

				char charPos = content.charAt(endPos);
				if (charPos == '<') {
					if (inA == 0) {
						String tmp = content.substring(s, endPos);
						if (tmp.length() > 0) {
							strb.append(editeString(tmp));
							s = endPos;
						}
					}

					endPos++;
					charPos = content.charAt(endPos);
					// An anchor start is recognised only as '<a' or '<A' followed by a space;
					// <abbr> or an a followed by a line break counts as an ordinary tag.
					if ((charPos == 'a' || charPos == 'A') && content.charAt(endPos + 1) == ' ') {
						if (inA != 0) {
							++leftCount;
						} else {
							inA = 1;
							leftCount = 1;
						}
					} else if (charPos == '/') {
						endPos++;
						charPos = content.charAt(endPos);
						if (charPos == 'a' || charPos == 'A') {
							endPos++;
							charPos = content.charAt(endPos);
							// Only the closing tag that brings the nesting count back to 0 ends
							// the anchor and copies it whole.
							if (charPos == '>' && --leftCount == 0) {
								inA = 0;
								endPos++;
								strb.append(content.substring(s, endPos));
								writeFlag = 0;
								s = -1;
								continue;
							}
						}
					}

					//不在链接里的其他标签原样输出
					if (inA == 0) {
						writeFlag = 1;
					}
					continue;
				} else if (charPos == '>') {
					// writeFlag marks an ordinary tag, whose text is copied when its '>' arrives;
					// inside an anchor a '>' is just skipped over.
					if (writeFlag != 0) {
						endPos++;
						strb.append(content.substring(s, endPos));
						writeFlag = 0;
						s = -1;
						continue;
					}

					endPos++;
					continue;
				}

				endPos++;
			}
			// Text left after the last tag is encrypted as well.
			if (s != -1) {
				String tmp = content.substring(s);
				if (tmp.length() > 0) {
					strb.append(editeString(tmp));
					s = endPos;
				}
			}
			retStr = strb.toString();
		} catch (Exception ex) {
			PrintInfoUtil.print(" 解析在线客服消息-链接地址", ex);
		}
		return retStr;
	}

	/**
	 * 对文本中的数字进行加密
	 *
	 * @param str
	 */
	public static String editeString(String str) {
		// Delegates number masking to NumEncryptionUtils.numEncryption.
		return NumEncryptionUtils.numEncryption(str);
	}

	/**
	 * 解析微信的xml信息 用于解析基础文本消息<CDATA> 没有<CDATA 都可以解析
	 * 
	 * @param xmlContent
	 *            xml内容
	 * @return Map <String,String> 里面便是xml的每一个节点，另外 wxXml 存原始数据
	 */
	public static Map<String, String> analyzeWxXml2Map(String xmlContent) {
		// Stores the raw text under wxXml, strips the outer <xml> and </xml> wrapper, then maps
		// each <Tag>value</Tag> to its value, with any CDATA wrapper removed. Example:
		// '<xml><MsgType><![CDATA[text]]></MsgType><Content>hi</Content></xml>' gives MsgType=text
		// and Content=hi. Empty input gives an empty map.
		Map<String, String> result = new HashMap<String, String>();
		if (KSUtil.isEmpty(xmlContent))
			return result;

		result.put("wxXml", xmlContent); //存入原始数据
		Pattern pattern = Pattern.compile("(?ims)<([^<>]*)>(<!\\[CDATA\\[)?(.*?)(\\]\\]>)?</\\1>");
		// The wrapper has to go first, because the backreference pattern would otherwise match
		// <xml>…</xml> as one element and never see the inner tags. In '^<?xml>' the leading '<'
		// is optional, so both '<xml>' and 'xml>' are removed.
		Matcher matcher = pattern.matcher(xmlContent.replaceAll("^<?xml>|</xml>$", ""));
		while (matcher.find()) {
			result.put(matcher.group(1), matcher.group(3));
		}
		return result;
	}

	/**
	 * 查询消息中是否有表情标识，如果有，替换成图片
	 * @param msg
	 */
	private static String checkWxEmotions(String msg) {
		// Builds one alternation of all wx keys with regex characters escaped, and replaces each
		// match with the face image named in wxEmotionsMap; the pattern is rebuilt on every call.
		if (msg.length() < 0)
			return msg;

		StringBuffer emotionsSBap = new StringBuffer("(?is)");
		for (String key : wxEmotionsMap.keySet()) {
			// '(?is)' is five characters long, so the first key is appended without a leading '|'.
			if (emotionsSBap.length() > 5) {
				emotionsSBap.append("|");
			}
			String findStr = key.replaceAll("([-+*^()\\]\\[\\|\\$\\?])", "\\\\$1");
			emotionsSBap.append(findStr);
		}

		Pattern pattern = Pattern.compile(emotionsSBap.toString());
		Matcher emotionsMatcher = pattern.matcher(msg);
		emotionsSBap.setLength(0);
		while (emotionsMatcher.find()) { //消息中含有表情标识
			String group = emotionsMatcher.group();
			emotionsMatcher.appendReplacement(emotionsSBap,
					"<img  style=\"width: 32px;  height: 32px;width: 24px; height: 24px;\"  onload=\"imgRefreshSize(this);\" "
							+ " src=\"" + KS.KSWEIXINEXPRESSION + wxEmotionsMap.get(group) + "\"/>");
		}

		emotionsMatcher.appendTail(emotionsSBap);

		return emotionsSBap.toString();
	}

	/**
	 * 查询消息中是否有表情标识，如果有，替换成图片
	 * @param msg
	 */
	private static String checkWeiboEmotions(String msg) {
		// Follows the same scheme as checkWxEmotions, with the weibo table and its image base
		// path.
		if (msg.length() < 0)
			return msg;

		StringBuffer emotionsSBap = new StringBuffer("(?is)");
		for (String key : weiboEmotionsMap.keySet()) {
			if (emotionsSBap.length() > 5) {
				emotionsSBap.append("|");
			}
			String findStr = key.replaceAll("([-+*^()\\]\\[\\|\\$\\?])", "\\\\$1");
			emotionsSBap.append(findStr);
		}

		Pattern pattern = Pattern.compile(emotionsSBap.toString());
		Matcher emotionsMatcher = pattern.matcher(msg);
		emotionsSBap.setLength(0);
		while (emotionsMatcher.find()) { //消息中含有表情标识
			String group = emotionsMatcher.group();
			emotionsMatcher.appendReplacement(emotionsSBap,
					"<img style=\"margin-top: 5px; margin-left:5px; margin-bottom: 5px;width: 24px; height: 24px;\" "
							+ "onload=\"imgRefreshSize(this);\" " + " src=\""
							+ KS.KSWEIBOEXPRESSION + weiboEmotionsMap.get(group) + "\"/>");
		}

		emotionsMatcher.appendTail(emotionsSBap);

		return emotionsSBap.toString();
	}

	/**
	 * Works in the reverse direction to checkWxEmotions: each raw face code becomes its label in
	 * square brackets, as plain text, so '/::)' becomes the bracketed label of the first table
	 * entry. Keys are applied one after another in HashMap order, and null comes back as null.
	 */
	public static String checkWeChatEmotions(String msg) {
		if (msg == null || msg.length() < 0)
			return msg;
		for (String key : wxTextMap.keySet()) {
			msg = msg.replace(key, "[" + wxTextMap.get(key) + "]");
		}

		return msg;
	}

	/**
	 * True when sendTime is at least five minutes (300000 ms) in the past: a message sent 299
	 * seconds ago gives false, and one sent 300 or more seconds ago gives true. sendTime must not
	 * be null.
	 */
	public static boolean checkWxTimeOver(Date sendTime) {
		if (sendTime.getTime() > (System.currentTimeMillis() - (1000 * 60 * 5))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获得多语言的消息
	 */
	public static String getMessage(String msg, Integer msgType) {
		// Same as the three-argument form with no record.
		return getMessage(msg, null, msgType);
	}

	/**
	 * 获得多语言的消息
	 */
	public static String getMessage(String msg, Object object, Integer msgType) {
		// Types 3 and 4 expand ┣…┫ markers through getSystemOrTrackValue, and every other type
		// returns the text unchanged. A null msgType throws inside the try; the error is logged
		// and msg is returned.
		if (msg == null)
			return "";

		try {
			String retMsg = null;
			switch (msgType.intValue()) {
				case 1:
					retMsg = msg;
					break;
				case 2:
					retMsg = msg;
					break;
				case 3:
				case 4:
					retMsg = getSystemOrTrackValue(msg, object, msgType);
					break;
				default:
					retMsg = msg;
			}
			return retMsg;
		} catch (Exception e) {
			PrintInfoUtil.print("根据消息类型获得多语言的消息 message:" + msg, e);
		}
		return msg;
	}

	/**
	 * 把 value 中所有的 find 按字面替换为 replacement
	 * 
	 * @param value 原字符串
	 * @param find 要查找的字符串
	 * @param replacement 替换成的字符串
	 */
	public static String replaceAll(String value, String find, String replacement) {
		// Replaces every literal occurrence of find, searching again from the start after each
		// change. find must be non-empty and must not occur inside replacement, or the loop never
		// ends. Example: 'a-b-c' with '-' replaced by '+' takes two passes and gives 'a+b+c'.
		int   startIndex   =   -1,   endIndex   =   -1;
		do   {
			startIndex   =   value.indexOf(find);
			if(startIndex   ==   -1)   {
				break;
			}

			value   =   new   StringBuffer(value.substring(0,   startIndex)).append(replacement).append(value.substring(startIndex   +   find.length())).toString();
		}   while   (true);
		return   value;
	}

	/**
	 * 解析轨迹多级标题
	 * 返回值为String数组：
	 * 	[0]轨迹标题 curTitle 的值
	 *  [1]cur=true 的 href 地址
	 *  [2]是否含有 _kskw=true：true/false
	 *  [3]最后一个轨迹的Id _kspl
	 * @param track
	 */
	public static String[] parseTrack2TitleAndUrl(String track) {
		// 轨迹地址链接被" 双引号截断导致软件中的链接显示不全问题－开始  匹配到的下一条链接>=399位且是上一条的前缀时，用上一条完整链接替换
		try {
			Pattern p = Pattern.compile("href=\"?([^\\s\"]+)[\\s\"]");
			Matcher m = p.matcher(track);
			if(m.find()){//取出url
				String thisHref = m.group(1);
				if (KSUtil.isNotEmpty(thisHref) && m.find()) {//匹配下一条url
					String nextHref = m.group(1);
					int nextStart = m.start();
					if (KSUtil.isNotEmpty(nextHref) && nextHref.length() >= 399 && thisHref.startsWith(nextHref)) {
						String leftTrack = track.substring(0, nextStart);
						String rigthTrack = track.substring(nextStart).replace(nextHref, thisHref);
						track = leftTrack + rigthTrack;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("parseTrack2TitleAndUrl 处理长度的显示不了的问题", e);
		}
		// 轨迹地址链接被" 双引号截断导致软件中的链接显示不全问题－结束

		String[] reData = new String[4];
		// Extracts four values: [0] the curTitle value after its 10-character prefix curTitle="
		// (so curTitle="Home" gives Home, and '' when missing); [1] everything after the 14
		// characters 'cur=true href=' up to the next whitespace, quotes included, or null; [2]
		// 'true' or 'false' for _kskw=true; [3] the _kspl value after its 7-character prefix, or
		// null.
		String title = filterValueByRegex(track, "(curTitle=[\"'][^\"^']+)");
		if (org.apache.commons.lang.StringUtils.isNotEmpty(title) && title.length() > 10) {
			reData[0] = title.substring(10, title.length());
		} else {
			reData[0] = "";
		}
		
		String href = filterValueByRegex(track, "(cur=true href=[\\S]+)");
		// filterValueByRegex returns '' when nothing matches, so the length test also serves as a
		// presence test.
		if (href.length() > 14) {
			reData[1] = href.substring(14, href.length());
		}
		
		// A null track gets through the earlier steps by way of their catch blocks and ends here
		// as ['', null, 'false', null].
		if(track!=null && track.indexOf("_kskw=true") != -1){
			reData[2] = "true";
			//增加最终轨迹 id 
			String kspl = filterValueByRegex(track, "(_kspl=[\"][^\"]+)");
			if (org.apache.commons.lang.StringUtils.isNotEmpty(kspl) && kspl.length() > 7) {
				reData[3] = kspl.substring(7, kspl.length());
			}
		} else {
			reData[2] = "false";
		}
		
		return reData;
	}//颜色样式
	

	/*************************** 获取系统消息或轨迹的内容 *******************************/
	public static String getSystemOrTrackValue(String contStr,Object obj,Integer contentType){
		if(contStr==null){
			return "";
		}
		try {
			
			// Same restoring of cut-short hrefs as in getNewTrackValue, with the same
			// 399-character threshold.
			Matcher urlMatcher = Pattern.compile("href=\"?([^\\s\"]+)[\\s\"]").matcher(contStr);
		
			if(urlMatcher!=null && urlMatcher.find()){
				String tmpUrl1 = urlMatcher.group(1);//第一个URL
				
				if(KSUtil.isNotEmpty(tmpUrl1)){
					if(urlMatcher.find()){
						String tmpUrl2 = urlMatcher.group(1);//第二个URL
						int matcherStart = urlMatcher.start();//第二个URL的开始位置
						
						if(KSUtil.isNotEmpty(tmpUrl2) && tmpUrl2.length()>=399 && tmpUrl1.startsWith(tmpUrl2)){//第二个截断的URL替换原来的
							String strSub1 = contStr.substring(0, matcherStart);//匹配结果串开始
							String strSub3 = contStr.substring(matcherStart).replace(tmpUrl2, tmpUrl1);//匹配结果串结尾
							contStr = strSub1+strSub3;
						}
					}
				}
			}
		}
		catch (Exception e) {
			PrintInfoUtil.print("NewTrackValue 处理长度的显示不了的问题", e);
		}
		
		StringBuffer sub = new StringBuffer();
		Matcher matcher = Pattern.compile("(┣[^┫┣]*┫)").matcher(contStr);
		boolean flag=false;
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		//获取访问来源权限，
		if(null==hasPri){
			// Fills the shared cache on first use, the same way getNewTrackValue does.
			hasPri = localMemoryService.isVisitorOnline("RE_OCVIEWSOURCE");//显示访问来源开关
		}
		//是否显示手机号码
		if(null==isPhone){
			isPhone = localMemoryService.isVisitorOnline(Privileges.RE_OCWINPHONE.name());;
		}
		//是否隐藏详细地址
		if(null==isInfoUrl){
			isInfoUrl = localMemoryService.isVisitorOnline(Privileges.RE_HIDE_VISITOR_INFO_URL.name());
		}
		//是否显示访问关键词
		if(null==isNotWord){
			isNotWord = !localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWKEYWORDS.name());
		}
		// flag records that at least one marker was found, which decides between marker expansion
		// and plain-message handling below.
		while (matcher.find()) {
			flag=true;
			String group = matcher.group(0);
			group = group.substring(1,group.length()-1);
			String recId=null;
			String localId=null;
			if (group.endsWith("§")) {
				group = group + " ";
			}
			String sArray[]=null;
			if(group.indexOf("§")!=-1){
				// Unlike getNewTrackValue, markers without § fall back to comma-separated fields.
				sArray=group.split("§");
			}
			else{
				sArray=group.split(",");
			}

			String key=sArray[0];
			List<String> keySents=new ArrayList<String>();
			keySents.add("msg_content_track_jump_search");
			keySents.add("msg_content_track_jump_blog");
			keySents.add("msg_content_track_jump_bbs");
			keySents.add("msg_content_track_jump_friendly");
			keySents.add("msg_content_track_jump_email");
			List<String> keySentst=new ArrayList<String>();
			keySentst.add("msg_content_track_jump_search_s");
			keySentst.add("msg_content_track_jump_blog_s");
			keySentst.add("msg_content_track_jump_bbs_s");
			keySentst.add("msg_content_track_jump_friendly_s");
			keySentst.add("msg_content_track_jump_email_s");
			// Same source-privilege rewrite as in getNewTrackValue: jump markers lose their source
			// URL and become plain enter markers.
			if (!hasPri) {// 无访问来源权限
				if (keySents.contains(key)) {// 去掉搜索地址,轨迹处理
					sArray[0] = "msg_content_track_enter_stay";
					if (sArray.length>7){
						sArray[4] = sArray[sArray.length - 3];
					}else{
						sArray[4] = sArray[sArray.length - 1];
					}
				} else if (keySentst.contains(key)) {// 去掉搜索地址,轨迹处理
					sArray[0] = "msg_content_track_enter";
					if (sArray.length>5){
						sArray[2] = sArray[sArray.length - 3];
					}else{
						sArray[2] = sArray[sArray.length - 1];
					}
				}
			}
			
			// 区分消息
			if (obj instanceof TdDialogRecordForm) {
				// TdDialogRecordForm rows with hisStatus 1 skip keyword masking and icons; every
				// other record, including null, goes through modifyKeyWord with its rec id and
				// local id.
				if(!NumberUtils.isEqualsInt(1,((TdDialogRecordForm)obj).getHisStatus()))
				{
					String[] recIdArr=getRecIdOrLocId(obj);
					recId=recIdArr[0];
					localId=recIdArr[1];
					modifyKeyWord(obj, recId, key, sArray, localId);
				}
			} else {
				String[] recIdArr=getRecIdOrLocId(obj);
				recId=recIdArr[0];
				localId=recIdArr[1];
				modifyKeyWord(obj, recId, key, sArray, localId);
			}
			//消息转移时替换客服姓名
			if(3==contentType.intValue() && obj != null){
				//消息内容 消息内容转移到某客服
				if("msg_content_transfer".equals(sArray[0])){
					// For type 3 with a record, transfer messages get the target agent's name from
					// the customer id in field 3, keeping any text from the first <br> on.
					// Example: fields [msg_content_transfer, A, 'old<br>note', 12] with name N for
					// 12 give field 2 'N<br>note', or just 'N' when there is no <br>.
					String cusId = frameUtil.getCustomerName(KSUtil.getInteger(sArray[3]));
					if(KSUtil.isNotEmpty(cusId) && sArray.length > 2 ){
						String transferMes = sArray[2];
						int index = transferMes.indexOf("<br>");
						if(index != -1){
							transferMes = transferMes.substring(index,transferMes.length());
							sArray[2] =  cusId + transferMes;
						}else
							sArray[2]=cusId;
					}
				}	
				// Field 1 then takes the sender name from getSenderName, except for the
				// timeout-end keys, which keep their own text.
				String sender = getSenderName(obj, contentType);//获取发送方的名称
				if(!isTimeout(sArray[0]) && KSUtil.isNotEmpty(sender) && sArray.length > 1)
					sArray[1] = sender;
			}
			
			String msgEx = "";
			//找不到或停止的提示使用对话记录中的账号名称
			if(3 == contentType && obj instanceof  WxDialogRecordForm){
				 // Wx not-found and stop notices use their localized template filled with the
				 // account name of the visitor found by rec id, instead of the plain template.
				 WxDialogRecordForm wxDialog = (WxDialogRecordForm) obj;
				 WxVisitorDialogForm exDialog = LocalDBMicroImpl.getInstance().findVisitorByRecId(wxDialog.getRecId());
				 if(exDialog!=null){
					 String wxkey1=sArray[0]; 
					 if("msgwx_content_notfound".equals(wxkey1) || "msgwb_content_notfound".equals(wxkey1)){
						 msgEx = KSUtil.getPromptingString(Messages.getLanguageNullString(wxkey1), exDialog.getAccountName());
						}else if("msgwx_content_stop".equals(wxkey1) || "msgwb_content_stop".equals(wxkey1)){
						 msgEx = KSUtil.getPromptingString(Messages.getLanguageNullString(wxkey1), exDialog.getAccountName());
						}
				 }
			}
			
			//不隐藏地址时将链接显示为蓝色
			setInfoUrl(isInfoUrl, sArray);
			
			//按消息key取语言文本
			if("".equals(msgEx))
				msgEx =  Messages.getLanguageNullString(sArray[0]);
			// An empty language text for any marker makes the whole method return '', even when
			// earlier markers were already expanded.
			if("".equals(msgEx)) return "";
			sArray[0] = msgEx;
			// setInfoUrl ran while field 0 still held the key; only now is field 0 replaced by the
			// template and the fields filled in.
			String old = getReplaceMessage(sArray);
			
			
			//如果隐藏手机号
			if(!isPhone){
				// Phone tracks lose the digits after their first three characters when the phone
				// privilege is missing, as in getNewTrackValue.
				if(isPhoneTrack(key)){
					old = old.replaceAll("(\\d[-\\d]{2})(\\d{4,})", "$1****");
				}
			}
			
			
			try{
				//处理链接中的href值
				if(contentType.intValue() == 4){
					old = KSStringUtil.replaceAHrefValue(old);
				}
				matcher.appendReplacement(sub, Matcher.quoteReplacement(old));
			}catch(Exception e){
				PrintInfoUtil.print(e);
				matcher.appendReplacement(sub, old);
			}
			
		
		}
		// When no marker was found, the content is an ordinary message; it is returned at once
		// with phone masking for the record's rec id, skipping title decoding. Records without a
		// rec id fall through unchanged.
		if(!flag){
			Long recId = getRecordRecid(obj);
			if(recId!=null){
				//no system message in content,need to set phone link
				return setPhoneLink(recId,1,contStr,null);
				}
		}
		
		matcher.appendTail(sub);
		String str = sub.toString();
		//将消息标题进行解码在系统中,对转义的内容进行转义显示
		str = tackTitleDecode(str);
		
		return str;
	}


	/**
	 * 
	 * @param isInfoUrl  是否隐藏详细信息的URL
	 * @param sArray
	 */
	private static void setInfoUrl(Boolean isInfoUrl, String[] sArray) {
		//设置详细地址的显示
		try {
			// When URLs may be shown (isInfoUrl false) and the marker has at least three fields,
			// wraps the URL fields in blue spans after stripping their tags with Html2Text, so
			// links show as blue text. Fields: 2 for enter and enter_chat2, 5 and 6 for
			// jump_search, 4 and 5 for jump_link, 2 and 3 when there are exactly four fields, and
			// 3 and 4 for other markers with more than four. The first matching case wins, and
			// errors are logged.
			if(!isInfoUrl && sArray.length>2){
				int color=2;
				
				if("msg_content_track_enter".equals(sArray[0]) || "msg_enter_chat2".equals(sArray[0])){//直接进入聊天
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					
				}else if("msg_content_track_jump_search".equals(sArray[0]) && sArray.length > 5){
					color=5;
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color])+"</span>";//显示URL蓝色
				}else if(("msg_content_track_jump_link_s".equals(sArray[0]) || "msg_content_track_jump_link".equals(sArray[0])) && sArray.length > 4){
					color=4;
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color])+"</span>";//显示URL蓝色
				}else if(sArray.length == 4){//链接
					sArray[color] = "<span style=\"color:#0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color])+"</span>";//显示URL蓝色
				}else if(sArray.length > 4){//访问轨迹 访问轨迹
					color=3;
					sArray[color] = "<span style=\"color: #0e8df1;\">" + Html2Text(sArray[color++])+"</span>";//显示URL蓝色
					sArray[color] = "<span style=\"color:#0e8df1;\">" + Html2Text(sArray[color])+"</span>";//显示URL蓝色
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("没有权限隐藏地址",e);
		}
	}
	
	/**
	 * 是否为超时结束的消息
	 * 
	 * @param key
	 * @return
	 */
	private static boolean isTimeout(String key) {
		// True for the three end-by-timeout keys, whose field 1 keeps its own text instead of the
		// sender's name.
		List<String> src = new ArrayList<String>();
		src.add("msgwx_content_end_timeout");
		src.add("msgdouyin_content_end_timeout");
		src.add("msgwb_content_end_timeout");
		
		if(src.contains(key)){
			return true;
		}
		return false;
	}

	//获取合并对象的recId 
	private static Long getRecordRecid(Object obj) {
		// Only the record types listed here have a rec id; MessageBean, null and others give null.
		Long id = null;
		if (obj instanceof TdDialogRecordForm) {
			id = ((TdDialogRecordForm) obj).getRecId();
		} else if (obj instanceof OcHdDialogRecordForm) {
			id = ((OcHdDialogRecordForm) obj).getRecId();
		} else if (obj instanceof WxDialogRecordForm) {
			id = ((WxDialogRecordForm) obj).getRecId();
		} else if (obj instanceof SdkTdDialogRecordForm) {
			id = ((SdkTdDialogRecordForm) obj).getRecId();
		} else if (obj instanceof SdkHdDialogRecordForm) {
			id = ((SdkHdDialogRecordForm) obj).getRecId();
		} 
		
		return id;
	}

	

	//是否为电话相关的轨迹
	private static boolean isPhoneTrack(String key) {
		// Six free-phone keys count as phone tracks; the inweb and over keys do not, so their
		// numbers are never masked.
		if(key == null)
			return false;
		if("msg_free_phone_phonediainterface".equals(key) || "msg_free_phone_connect".equals(key) || "msg_free_phone_notopen".equals(key) || "msg_free_phone_nomoney".equals(key) || "msg_free_phone_vstimeout".equals(key) || "msg_free_phone_cstimeout".equals(key)){
			return true; 
		}
		return false;
	}

	/**
	 * 获取Object对象的recId或者localId
	 * @param obj
	 * @return recId,localId
	 */
	private static String[] getRecIdOrLocId(Object obj) {

		// Returns [rec id, local id] as strings. OcHdDialogRecordForm has no local id and gets '',
		// MessageBean uses its receiver ids and message id, and other types leave both null.
		String[] rslt=new String[2];
		if (obj instanceof TdDialogRecordForm) {
			TdDialogRecordForm timeOutMsg = (TdDialogRecordForm) obj;
			rslt[0]=KSUtil.getString(timeOutMsg.getRecId());
			Long localID=NumberUtils.object2Long(timeOutMsg.getLocalId());
			rslt[1]=KSUtil.getString(localID);
		} else if (obj instanceof OcHdDialogRecordForm) {
			OcHdDialogRecordForm hdDialog = (OcHdDialogRecordForm) obj;
			rslt[0]=KSUtil.getString(hdDialog.getRecId());
			rslt[1]="";
		} else if (obj instanceof MessageBean) {
			MessageBean req = (MessageBean) obj;
			rslt[0]=KSUtil.getString((Object) req.getReceiverIds());
			rslt[1]=KSUtil.getString(req.getMsgId());
			
		} else if (obj instanceof WxDialogRecordForm) {
			WxDialogRecordForm hdDialog = (WxDialogRecordForm) obj;
			rslt[0]=KSUtil.getString(hdDialog.getRecId());
			Long localID=NumberUtils.object2Long(hdDialog.getLocalId());
			rslt[1]=KSUtil.getString(localID);
		}
		return rslt;
	}

	/**
	 * 修改关键词
	 * @param obj
	 * @param recId
	 * @param key
	 * @param sArray
	 * @param localId
	 */
	private static void modifyKeyWord(Object obj, String recId, String key,String[] sArray,String localId) {
		// Without the keyword privilege, the keyword field becomes *** and the title attributes in
		// the next field are blanked: fields 2 and 3 for jump_search_s, fields 4 and 5 for
		// jump_search. With the privilege, records other than OcHdDialogRecordForm get a clickable
		// icon after the keyword when the visitor exists and an EQID field (5 or 7) is present.
		// isNotWord must already be filled, which every caller does first.
		try {
			if(isNotWord) {//没有查看关键词权限时,不显示关键词
				if(key.equals("msg_content_track_jump_search_s")){//这里是普通的文字跳转
					// Example of the title blanking: '<a title="abc" href=x>' becomes '<a
					// title="" href=x>', since the pattern also consumes the closing quote.
					sArray[2]="***";
					//查看网页中是否有超链接title的地址,使之变为空
					sArray[3]=sArray[3].replaceAll("title=\"?([^\\s\"]+)[\\s\"]", " title=\"\" ");
				}else if(key.equals("msg_content_track_jump_search")){//这里可以是链接,也可以是网页中的一个文字
					sArray[4]="***";
					//查看网页中是否有超链接title的地址,使之变为空
					sArray[5]=sArray[5].replaceAll("title=\"?([^\\s\"]+)[\\s\"]", " title=\"\" ");
				}
			} else {
				if(obj instanceof OcHdDialogRecordForm){
					//此类记录不做关键词处理
				}else{
					String path="file:///"+SWTResourceManager.getIconPath().replace("\\", "/")+"icon/base_baidu.png";
					TdVisitorInfoForm tdVisitorForm = MainCtrl.getInstance().localMemoryService.getVisitorInfoOrCreate(NumberUtils.object2Long(recId), false);
					if(key.equals("msg_content_track_jump_search_s") && sArray.length>5 && tdVisitorForm != null){//这里是普通的文字跳转
						//实现点击获取关键的功能
						String sKey=sArray[5];
						if(KSUtil.isNotEmpty(sKey)){
							String sSub=sArray[2];
							StringBuffer sb=new StringBuffer();
							sb.append("EQID=").append(sKey).append("§").append(recId).append("§").append(localId);
							// Clicking the icon sets the page title to
							// EQID=<eqid>§<recId>§<localId>, escaped so that it survives inside
							// the single-quoted handler.
							String sCard="<span  style=\"margin-left:3px;margin-right:3px;vertical-align: top;cursor:pointer;\"   onclick=\"document.title='"+escapeJsInAttribute(sb.toString())+"'\"><img  title='点击获取关键词'  src=\"" +path+"\"/></span>";
							sArray[2]=sSub+sCard;
						}
					}else if(key.equals("msg_content_track_jump_search") && sArray.length>7 && tdVisitorForm != null){//这里可以是链接,也可以是网页中的一个文字
						//实现点击获取关键的功能
						String sKey=sArray[7];
						if(KSUtil.isNotEmpty(sKey)){
							String sSub=sArray[4];
							StringBuffer sb=new StringBuffer();
							sb.append("EQID=").append(sKey).append("§").append(KSUtil.getString(recId)).append("§").append(KSUtil.getString(localId));
							String sCard="<span  style=\"margin-left:3px;margin-right:3px;vertical-align: top;cursor:pointer;\"  onclick=\"document.title='"+escapeJsInAttribute(sb.toString())+"'\"><img  title='点击获取关键词' src=\""+path+"\"/></span>";
							sArray[4]=sSub+sCard;
						}
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("修改关键词", e);
		}
	}

	/**
	 * 将文本编码为可放入HTML属性内单引号JS字符串的形式
	 */
	private static String escapeJsInAttribute(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '=') {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	/**
	 * 用于将array的值放入格式获取展示内容
	 * 
	 * @param sArray
	 * @return
	 */
	public static String getReplaceMessage(String[] sArray) {
		// Fills the placeholders {1}, {2}, … in field 0 with the matching fields, so ['From {1} to
		// {2}','a','b'] gives 'From a to b'. The braces are part of each pattern, so {1} never
		// touches {10}, and quoteReplacement keeps $ and backslash in values literal. Null input
		// gives ''.
		String str = null;
		if (sArray == null) {
			return "";
		}
		str = sArray[0];
		for (int i = 1; i < sArray.length; i++) {
			String regex = "\\{" + i + "\\}";
			try {
				str = str.replaceAll(regex, Matcher.quoteReplacement(sArray[i]));
			} catch (Exception e) {
				PrintInfoUtil.print(e);
				str = str.replaceAll(regex, sArray[i]);
			}
		}
		return str;
	}
	
	/**
	 * Maps a dialog type to the CSS class of the name line: 1 and 13 give visName, 2, 9 and 14
	 * give custName, 3, 4 and 11 give otherMsg, 12 gives replyMsg, and anything else gives ''.
	 */
	private static String getNameColor(int type) {
		Object fontItem=null;
		String keyName="";
		try {
			switch (type) {
			case 1:
				keyName="visName";
				break;
			case 2:
				keyName="custName";
				break;
			case 3:
				keyName="otherMsg";
				break;
			case 4:
				keyName="otherMsg";
				break;
			case 9:
				keyName="custName";
				break;
			case 11:
				keyName="otherMsg";
				break;
			case 12:
				keyName="replyMsg";
				break;
			case 13:
				keyName="visName";
				break;
			case 14:
				keyName="custName";
				break;

			default:
				keyName="";
				break;
			}
		} catch (Exception e) {
			keyName = "";
		}
		return keyName;
	}
	
	private static void setWinFontColor() {
		winFontColor = LocalSourceCtrl.getInstance().getMemoryService().getChatWinFontColor();
	}	
	
	/**
	 * 获取消息内容 样式
	 */
	public static String getContentsColor(int type) {
		// Loads the window color settings on first use, even though only class names are returned.
		if(winFontColor == null){
			setWinFontColor();
		}
		String keyName="";
		// 消息颜色
		Object fontItem=null;
		try {
			// Maps a dialog type to the content class: 1 and 13 give visMsg, 2, 9 and 14 give
			// custMsg, 3, 4, 7 and 11 give otherMsg, and anything else gives '';
			// loadMessageRecordStyle defines these classes.
			switch (type) {
			case 1:
				keyName="visMsg";
				break;
			case 2:
				keyName="custMsg";
				break;
			case 3:
				keyName="otherMsg";
				break;
			case 4:
				keyName="otherMsg";
				break;
			case 7:
				keyName="otherMsg";
				break;
			case 9:
				keyName="custMsg";
				break;
			case 11:
				keyName="otherMsg";
				break;
			case 13:
				keyName="visMsg";
				break;
			case 14:
				keyName="custMsg";
				break;

			default:
				keyName="";
				break;
			}
		} catch (Exception e) {
			keyName = "";
		}
			return keyName;
	}
	
	/**
	 * 方法描述：追加自定义右键菜单JS
	 * @param sb
	 */
	public static void appendContextMenuJs(StringBuilder sb){
       // Appends the page script behind right-clicks and image clicks. KSCMJS holds the current
       // event and target plus selection, copy, open, save and print helpers; the handlers talk to
       // the host only by setting document.title to a prefixed, §-separated string.
       sb.append("\t\t\tvar KSCMJS={\n");
       sb.append("\t\t\t\tselectAllContent:function(id){\n");
       sb.append("\t\t\t\t\tvar oRange=document.body.createTextRange();\n");
       sb.append("\t\t\t\t\tif(id)oRange.moveToElementText(document.getElementById(id));\n");
       sb.append("\t\t\t\t\toRange.select();\n");
       sb.append("\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tcopySelect:function(txt){\n");
       sb.append("\t\t\t\t\tif(!txt)txt=document.selection.createRange().text;\n");
       sb.append("\t\t\t\t\ttry{\n");
       sb.append("\t\t\t\t\t\twindow.clipboardData.setData('Text',txt);\n");
       sb.append("\t\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t\t}catch(e){\n");
       sb.append("\t\t\t\t\t\ttry{document.execCommand('Copy');\n");
       sb.append("\t\t\t\t\t\treturn true;}catch(ee){return false;}\n");
       sb.append("\t\t\t\t\t}\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\topenNewWindow:function(lk){\n");
       sb.append("\t\t\t\t\tif(lk){window.open(lk);}else{this.cur_obj.click();}return true;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tcopyLink:function(obj){\n");
       sb.append("\t\t\t\t\tif(this.isOpen('A'))return this.copySelect(this.cur_obj.href);\n");
       sb.append("\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tgetImgUrl:function(){\n");
       sb.append("\t\t\t\t\tvar o=this.cur_obj;\n");
       sb.append("\t\t\t\t\tvar tag=o.tagName.toUpperCase();\n");
       sb.append("\t\t\t\t\tif(tag){\n");
       sb.append("\t\t\t\t\t\tif(tag=='IMG'&&o.src){\n");
       sb.append("\t\t\t\t\t\t\treturn o.src;\n");
       sb.append("\t\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\treturn \"\";\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tisOpen:function(t){\n"); 
       sb.append("\t\t\t\t\tif(t==undefined||t=='')t='A';\n"); 
       sb.append("\t\t\t\t\tvar o=this.cur_obj;\n"); 
       sb.append("\t\t\t\t\tvar tag=o.tagName.toUpperCase();\n");
       sb.append("\t\t\t\t\tif(tag){\n"); 
       sb.append("\t\t\t\t\t\tif(tag=='A'&&t=='A'&&o.href){\n");
       sb.append("\t\t\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t\t\t}else if(tag=='IMG'&&t=='IMG'&&o.src){\n");
       sb.append("\t\t\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\treturn false;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tsaveToFile:function(path){\n");
       sb.append("\t\t\t\t\tdocument.charset='utf-8';\n");
       sb.append("\t\t\t\t\tif(path){document.execCommand('SaveAs',false,path);}else{document.execCommand('SaveAs',false,'');}\n");
       sb.append("\t\t\t\t\treturn true;\n");
       sb.append("\t\t\t\t},\n");
       sb.append("\t\t\t\tprintContent:function(){window.print();return true},\n");
       sb.append("\t\t\t\tgetEvent:function(){\n");
       // Finds the event object: window.event when present, otherwise the first argument of a
       // caller up the call chain whose constructor name contains 'Event'.
       sb.append("\t\t\t\t\tif(window.event)return window.event;\n");
       sb.append("\t\t\t\t\tvar __caller=KSCMJS.getEvent.caller;\n");
       sb.append("\t\t\t\t\twhile(__caller!=null){\n");
       sb.append("\t\t\t\t\t\tvar _argument=__caller.arguments[0];\n");
       sb.append("\t\t\t  \t\t\tif(_argument){\n");
       sb.append("\t\t\t   \t\t\t\tvar _temp=_argument.constructor;\n");
       sb.append("\t\t\t   \t\t\t\tif(_temp.toString().indexOf('Event')!=-1){\n");
       sb.append("\t\t\t    \t\t\t\treturn _argument;\n");
       sb.append("\t\t\t   \t\t\t\t}\n");
       sb.append("\t\t\t  \t\t\t}\n");
       sb.append("\t\t\t\t\t\t__caller=__caller.caller;\n");
       sb.append("\t\t\t\t\t}\n");
       sb.append("\t\t\t\t\treturn null;\n");
       sb.append("\t\t\t\t}\n");
       sb.append("\t\t\t};\n");
       
         sb.append("document.onclick = function(e) { ").append("\n");
         sb.append("  var ss = KSCMJS.cur_evt = KSCMJS.getEvent(); ").append("\n");
            //IE ：ss.srcElement；FF：ss.target  
         sb.append(" KSCMJS.cur_obj = ss.target || ss.srcElement; ").append("\n");
         sb.append(" var obj = KSCMJS.cur_obj; ").append("\n");
         sb.append(" var imgs = obj.getElementsByTagName('img'); ").append("\n");
         sb.append(" var currentImg = ''; ").append("\n");
         sb.append(" var recId = ''; ").append("\n");
         sb.append(" if (imgs) { ").append("\n");
         
         sb.append(" var pNode = obj; ").append("\n");
         sb.append(" var isImg = false; ").append("\n");
         sb.append(" var index = 0; ").append("\n");
         sb.append(" while (pNode && !isImg) { ").append("\n");
         sb.append("   pNode = pNode.parentNode; ").append("\n");
         sb.append("  name = pNode.className; ").append("\n");
         sb.append(" isImg = (name == 'visMsg') || (name == 'custMsg'); ").append("\n");
         sb.append(" if (isImg) { ").append("\n");
         sb.append("  recId = pNode.getAttribute('imgRecId') ;").append("\n");
         sb.append(" var imgurl = obj.src; ").append("\n");
         sb.append("  var imgurls = imgurl.split('/'); ").append("\n");
         sb.append(" currentImg = imgurls[imgurls.length-1]; ").append("\n");
         sb.append(" break; ").append("\n");
         sb.append(" } ").append("\n");
         sb.append("  if (index > 5) { ").append("\n");
         sb.append("  break; ").append("\n");
         sb.append("  } ").append("\n");
         sb.append(" index++; ").append("\n");
         sb.append(" } ").append("\n");
         sb.append(" if (currentImg) { ").append("\n");
         sb.append("  document.title = \"DEFAULTOPIMG=\u00A7\" + recId + '\u00A7' + currentImg; ").append("\n");
         sb.append("  if (e && e.stopPropagation) { ").append("\n");
         sb.append("      e.stopPropagation(); //\u6ce8\u91ca\u8fd9\u53e5\u770b\u6548\u679c ").append("\n");
         sb.append("  } else { ").append("\n");//for ie
         sb.append("     window.event.cancelBubble = true; //\u6ce8\u91ca\u8fd9\u53e5\u770b\u6548\u679c ").append("\n");
         sb.append("    } ").append("\n");
         sb.append("   return false; ").append("\n");
         sb.append(" } ").append("\n");
         sb.append(" } ").append("\n");
         sb.append("  } ").append("\n");
         
       // A right click reports RC=<on link>§<has selection>§<on image>§<ksunrecalled value>
       // through the title; the ksunrecalled value comes from the target or its nearest ancestor
       // that has one, or is ''. Example: right-clicking selected plain text in a recallable
       // message gives RC=false§true§false§7§m1§42§1.
       sb.append("\t\t\tdocument.oncontextmenu=function(e){\n");
       sb.append("\t\t\t\tvar ss=KSCMJS.cur_evt=KSCMJS.getEvent();\n");
       sb.append("\t\t\t\tKSCMJS.cur_obj=ss.target || ss.srcElement;\n"); 
	   //撤销消息
	   sb.append("\t           var obj = KSCMJS.cur_obj; \n");
	   sb.append("\t \t\t \tvar v = ''; \n");
	   sb.append("\t         if (obj) { \n");
	   sb.append("\t         \t\t\tv = obj.getAttribute('ksunrecalled');\n");
	   sb.append("\t                   var pNode = obj;\n");
	   sb.append("\t\t\twhile (pNode && !v) {\n");
	   sb.append(" \t\t\t\ttry {\n");
	   sb.append("\t\t\t\tpNode = pNode.parentNode;\n");
	   sb.append("\t\t\t\tif (pNode) {\n");
	   sb.append("\t\t\t\tv = pNode.getAttribute('ksunrecalled');\n");
	   sb.append("\t\t\t\t} else {\n");
	   sb.append("\t\t \t\tv = '';\n");
	   sb.append(" \t\t\t\t}  } catch (e) {v = ''; }\n");
	   sb.append("         }}\n");
	   
       sb.append(" var text; \n");
       sb.append(" if(document.getSelection){  \n");
       sb.append("  text = document.getSelection().toString(); \n");
       sb.append(" }else{  \n");
       sb.append("  text = document.selection.createRange().text;  \n");
       sb.append(" } \n");
       
       sb.append("\t\tdocument.title='RC='+KSCMJS.isOpen('A')+'"+"\u00A7"+"'+(text?true:false)+'"+"\u00A7"+"'+KSCMJS.isOpen('IMG')");
       sb.append("+'"+"\u00A7"+"'+v;");
       sb.append("\t\t\t\treturn true;\n");
       sb.append("\t\t\t}\n");
	}
	
	/**
	 * Closes the nested table and row opened by getTrTitleStart.
	 */
	public static void getTrTitleEnd(StringBuilder sb){
		sb.append("\t      </table></td>");
		sb.append("\t    </tr>");
	}
	
	/**
	 * 
	 * 方法描述：[提取解析搜素引擎与关键词]
	 * @param track
	 */
	public static String[] parseTrack2SearchEngineAndKeyword(String track){
		// Returns [search engine label, keyword] from the last marker in the track: with more than
		// five fields they are fields 5 and 4, otherwise fields 3 and 2, so each marker needs at
		// least four fields. The label loses its HTML tags and is replaced by a CcConstant.Searchs
		// name when it contains that name, ignoring case, or equals its url. With no marker, both
		// entries stay null.
		String[] searchEngineKeyword = new String[2];
		String regex = "(┣[^┫^┣]*┫)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matchers = pattern.matcher(track);
		while (matchers.find()) {
			String matcher = matchers.group(0);
			matcher = matcher.substring(1, matcher.length()-1);
			PrintInfoUtil.print("解析轨迹的 key = " + matcher);
			String[] ts = null;
			if(matcher.indexOf("§") != -1){
				ts = matcher.split("§");
			}else{
				ts = matcher.split(",");
			}
			String searchenginelabel = null;
			String keyword = null;
			if(ts.length > 5){
				keyword = ts[4]; // 关键字
				searchenginelabel = ts[5]; // 搜索引擎名称
			}else{
				keyword = ts[2]; // 关键字
				searchenginelabel = ts[3]; // 搜索引擎名称
			}
			if(searchenginelabel != null){
				try{
					//去除所有HTML标签
					String regEx_html="</?[a-zA-Z]+[^>]*?>";
					searchenginelabel=searchenginelabel.replaceAll(regEx_html, "");
				}catch(Exception e){}
			}
			CcConstant.Searchs[] searchss = CcConstant.Searchs.values();
			for (CcConstant.Searchs searchs : searchss) {//进行引擎页面标签的国际化
				final String tempName = KSUtil.getString(searchs.name());
				if(searchenginelabel.toLowerCase().indexOf(tempName.toLowerCase()) != -1
						|| searchs.url().equals(searchenginelabel.toLowerCase())){
					searchenginelabel = tempName;
					break;
				}
			}
			PrintInfoUtil.print("搜索引擎："+searchenginelabel+"  关键词："+keyword);
			searchEngineKeyword[0] = searchenginelabel;
			searchEngineKeyword[1] = keyword;
		}
		return searchEngineKeyword;
	}
	
	/**
	 * 
	 * 方法描述：[把HTML 转换 成字符]
	 * @param inputString
	 * @return
	 */
	public static String Html2Text(String inputString) {   
	    // Strips script and style blocks with their content, then every tag, then any unclosed
	    // '<…' tail, and turns &nbsp; into a space; other entities stay. Example:
	    // '<p>a&nbsp;b</p><script>x</script>' gives 'a b'. Null gives '', and so does an error.
	    if (inputString == null) {
	        return "";
	    }
	    String htmlStr = inputString; //含html标签的字符串   
	    String textStr ="";   
	    try {  
	        String regEx_script="<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式  
	        String regEx_style="<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式  
	        String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式   
	        String regEx_html2="<[^>]+";
	          
	        Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE);   
	        Matcher m_script=p_script.matcher(htmlStr);   
	        htmlStr=m_script.replaceAll(""); //过滤script标签   
	          
	        Pattern p_style=Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE);   
	        Matcher m_style=p_style.matcher(htmlStr);   
	        htmlStr=m_style.replaceAll(""); //过滤style标签 
	        
	        Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);   
	        Matcher m_html=p_html.matcher(htmlStr);   
	        htmlStr=m_html.replaceAll(""); //过滤html标签   
	        
	        Pattern p_html2 = Pattern.compile(regEx_html2, Pattern.CASE_INSENSITIVE);
	        Matcher m_html2=p_html2.matcher(htmlStr);   
	        htmlStr=m_html2.replaceAll(""); //过滤html标签   
	        
	        textStr=htmlStr.replaceAll("&nbsp;", " ");
	    }catch(Exception e) {   
	        
	    }   
	    return textStr;   
	}
	
	/**
	 * 
	 * 方法描述：[根据正则表达式提取value的值]
	 * @param value
	 * @param regex
	 * @return
	 */
	public static String filterValueByRegex(String value, String regex) {
		// Returns the whole first match, or '' when there is none or the regex or value fails.
		String ret = "";
		try {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(value);
			if (m.find())
				ret = m.group(0);
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return ret;
	}
	/**
	 * 
	 * 方法描述：[存放div的title]
	 * @param sb
	 * @param str
	 */
	public static void getDivTitleStart(StringBuilder sb,String str, int topCont){
		// Opens a titled section: the outer div.cont1, a header div whose class cont1_<topCont>
		// picks the header icon, a divider and an open table body; a topCont above 1 adds top
		// padding. getDivTitleEnd must close it.
		final String topCont1_ = topCont > 1 ? "style=\"padding-top:10px;\"" :"";
		sb.append("\t<div class=\"cont1\" " + topCont1_ + ">");
		sb.append("\t\t<div class=\"cont1_" + topCont +"\">");
		sb.append(str);
		sb.append("\t\t</div>");
		sb.append("\t\t<div class=\"cont1_m\"></div>");
		sb.append("\t\t<div style=\"padding-top:3px;clear:left;\">");
		sb.append("\t\t   <table class=\"innerTb\" cellspacing=\"0\" cellpadding=\"0\" width=\"98%\" border=\"0\">");
		sb.append("\t\t   \t<tbody>");
	}
	
	/**
	 * 
	 * 方法描述：[存放div的title]
	 * @param sb
	 * @param str
	 */
	public static void getDirDivTitleStart(StringBuilder sb, String str, int topCont){
		// Opens the same section as getDivTitleStart, but the header and divider use ids instead
		// of classes, and the table is 95% wide.
		final String topCont1_ = topCont > 1 ? "style=\"padding-top:10px;\"" : "";
		sb.append("\t<div class=\"cont1\" " + topCont1_ + ">");
		sb.append("\t\t<div id=\"cont1_" + topCont + "\">");
		sb.append(str);
		sb.append("\t\t</div>");
		sb.append("\t\t<div id=\"cont1_m\"></div>");
		sb.append("\t\t<div style=\"padding-top:3px;clear:left;\">");
		sb.append("\t\t   <table class=\"innerTb\" cellspacing=\"0\" cellpadding=\"0\" width=\"95%\" border=\"0\">");
		sb.append("\t\t   \t<tbody>");
	}
	
	/**
	 * Closes the tbody, table, content div and outer div opened by either section start.
	 */
	public static void getDivTitleEnd(StringBuilder sb){
		sb.append("\t      </tbody></table>");
		sb.append("\t  </div>");
		sb.append("</div>");
	}
	
	/**
	 * Writes a title row and opens a nested table in the next row; getTrTitleEnd closes both.
	 */
	public static void getTrTitleStart(StringBuilder sb,String str){
		sb.append("\t\t<tr>");
		sb.append("\t\t  <td class=\"title\">"+str+"</td>");
		sb.append("\t    </tr>");
		sb.append("\t\t<tr>");
		sb.append("\t\t  <td><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
	}
	
	/**
	 * Writes a label and value row. Only & in the value becomes &amp;, and the label is written as
	 * is, so callers escape any text that must not be read as markup.
	 */
	public static void getTrContent(StringBuilder sb,String k,Object v){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"label\">");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}
	
	/**
	 * Same row, with the labelLeft class on the label cell.
	 */
	public static void getTrContentLeft(StringBuilder sb,String k, Object v){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"labelLeft\">");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}

	/**
	 *
	 * 方法描述：[带图片]
	 */
	public static void getTrImgContent(StringBuilder sb, String imgUrl, Object v){
		// Row with an empty label and a 24-pixel icon in front of the value.
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"labelLeft\">");
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append("<img style=\"width: 24px;height: 24px;\" src=\"" + imgUrl + "\" > </>");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}
	
	/**
	 * Same row, with a fixed 121-pixel right-aligned label.
	 */
	public static void getTrWidth12Content(StringBuilder sb, String k, Object v){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td style=\"color: #666666;font-size: 12px;width: 121px;text-align: right;\" >");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}
	
	/**
	 * Same row, with an id on the value cell so scripts can find it, such as _info or _diaPage.
	 */
	public static void getTrContent(StringBuilder sb,String k,Object v,String id){
		String val = KSUtil.getString(v).replaceAll("&", "&amp;");
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"label\">");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\" id=\"" + id + "\">");
		sb.append(val);
		sb.append("</td>");
		sb.append("\t        </tr>");
	}

	public static void getTrContentVisitorName(StringBuilder sb,String k,String v, Long visitorId){
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"label\"><div style=\"width: 110px;\" >");
		sb.append(k);
		sb.append("</div></td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(escapeHtml(v));
		if(!MainCtrl.getInstance().localMemoryService.hasIncrementService(IncrementServices.AF_EC_NOCARD.name()) && visitorId != null) {
			sb.append("\t\t\t<span style=\"padding-left:5px;\">");
			sb.append("\t\t\t<span class=\"link\" title=\"" + Messages.visitor_name_changetip + "\"");
			sb.append("\t\t\tonClick=\"changeViName(&quot;" + visitorId + "&quot;)\"");
			sb.append("\t\t\t>" + Messages.visitor_name_change + "</span>");
			sb.append("\t</span>");
		}
		sb.append("</td>");
		sb.append("\t        </tr>");
	}

	/**
	 *
	 * 方法描述：[反馈错误的ip地址]
	 * @param sb
	 * @param k
	 * @param v
	 * @param visitorId
	 */
	public static void getTrContentErrorIpSource(StringBuilder sb,String k,String v,String visitorId){
		sb.append("\t\t    <tr>");
		sb.append("\t\t      <td class=\"label\">");
		sb.append(k);
		sb.append("</td>");
		sb.append("\t\t      <td class=\"distext\">");
		sb.append(escapeHtml(v));
		sb.append("\t\t\t<span style=\"padding-left:5px;\">");
		sb.append("\t\t\t<span class=\"link\" title=\"" + Messages.visitor_dialog_title + "\"");
		sb.append("\t\t\tonClick=\"submitIpErrorReport(&quot;" + escapeHtml(escapeJsString(visitorId)) + "&quot;,&quot;" + escapeHtml(escapeJsString(v)) + "&quot;)\"");
		sb.append("\t\t\t>" + Messages.visitor_dialog_visitor + "</span>");
		sb.append("\t\t\t</span></td>");
		sb.append("\t        </tr>");
	}

	private static String escapeHtml(String s){
		if(s == null) return null;
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String escapeJsString(String s){
		if(s == null) return null;
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '\\': out.append("\\\\"); break;
				case '"': out.append("\\\""); break;
				case '\'': out.append("\\'"); break;
				case '\r': out.append("\\r"); break;
				case '\n': out.append("\\n"); break;
				case '\u2028': out.append("\\u2028"); break;
				case '\u2029': out.append("\\u2029"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	public static String createLink(String link, String content){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<a href=\"").append(link).append("\" target=\"_blank\"").append(" title=\"").append(link).append("\">").append(content).append("</a>");
		return buffer.toString();
	}

	public static String createLinkWithoutParam(String link){
		String content = KSUtil.getFilterString(link,"(http://[^\\s?=&]*)", 1);
		return createLink(link, content);
	}

	public static String loadVisitorHistoryStyle(McChatWinFontColorForm form){
		StringBuilder sb = new StringBuilder();
		if(null == form){
			form = new McChatWinFontColorForm();
			form.setCustomerName("#008000");
			form.setCustomerMsg("#000000");
			form.setVisitorName("#0000FF");
			form.setVisitorMsg("#000000");
			form.setOther("#FF8000");
		}
		sb.append("<style type=text/css>");
		sb.append("body{font-family:微软雅黑;margin:0; OVERFLOW-Y: auto; font-size:12px;background-color:").append(HtmlUtil.getDialogRecordBackColor()).append(";").append("}");
		sb.append("p{margin:0}a:link,a:visited{color:#09F;}");
		sb.append(".answer{padding-left:15px;}");
		sb.append(".answer ul{margin:0px;padding-left:25px;list-style: decimal;}");
		sb.append(".answer ul li{line-height: 150%;}");
		sb.append(".answer ul li .ansTitle{}");
		sb.append(".answer ul li .robot{color:blue;cursor:pointer;}");
		sb.append(".answer ul li font{line-height:100%;}");
		if(null != form){
			sb.append(".visName{color:").append(form.getVisitorName()).append(";font-weight:bold;font-size:13px;}");
			sb.append(".visMsg{color:").append(form.getVisitorMsg()).append(";font-size:" + HtmlUtil.getDialogRecordFontSize() + "; }");
			sb.append(".custName{color:").append(form.getCustomerName()).append(";font-weight:bold;font-size:13px;}");
			sb.append(".custMsg{color:").append(form.getCustomerMsg()).append(";}");
			sb.append(".otherMsg{color:").append(form.getOther()).append(";font-size:13px;}");
		}
		sb.append(".msg_out{padding:0px 1px 3px 5px;font-size:14px;}");
		sb.append(".msg_out .time{color:#999;font-size:13px;}");
		sb.append(".msg_out .msg{padding-left:3px;}");
		sb.append(".track{padding:5px 3px 0px 3px;font-size:12px;line-height:190%; border-bottom:0px dashed #999;}");
		sb.append(".msg_out .msg_c{padding-left:15px;display:inline-block;}");
		sb.append(".recordBar{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 0px 3px;padding-left:15px;background:url(" + Httptools.getCoreHost() +
				"/images/onlineCs/add.gif) no-repeat 3px 2px;cursor:pointer;}");
		sb.append(".recordBarAt{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 13px; MARGIN: 7px 0px 3px;padding-left:15px;background:url(" + Httptools.getCoreHost() +
				"/images/onlineCs/sub.gif) no-repeat 3px 2px;cursor:pointer;}");
		sb.append("img{border:0px;}");
		sb.append(".link{color:#00F;cursor:pointer;}");
		sb.append(".phoneLink{color:#00F;cursor:pointer}");
		sb.append(".link{color:#00F;cursor:pointer;}");
		sb.append("</style>");
		return sb.toString();
	}

	public static String loadVisitorHistoryRobotFunction() {
		StringBuilder html = new StringBuilder();
		html.append("KS = {");

		html.append("\tcurrentStyle : function(obj){");
		html.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		html.append("   },");
		html.append("\ttoggle : function(id) {");
		html.append("        var o = document.getElementById(id);");
		html.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		html.append("   },");
		html.append("\tviewAnswer : function(t){");
		html.append("\t\tthis.toggle('answerC'+t);");
		html.append("\t},");
		html.append("\thightKeyword : function(k) {");
		html.append("\t\tvar keys = [[k,\"#ff0000\"]];");
		html.append("\t\tvar bookmark;");
		html.append("\t\tif (document.createRange) {");
		html.append("\t\t\tvar range = document.createRange();");
		html.append("\t\t} else {");
		html.append("\t\t\tvar range = document.body.createTextRange();");
		html.append("\t\t\tbookmark = range.getBookmark();");
		html.append("\t\t}");
		html.append("\t\tvar key;");
		html.append("\t\tfor (var i = 0; key = keys[i]; i++) {");
		html.append("\t\t\tif (range.findText) {");
		html.append("\t\t\t\trange.collapse(true);");
		html.append("\t\t\t\trange.moveToBookmark(bookmark);");
		html.append("\t\t\t\twhile (range.findText(key[0])) {");
		html.append("\t\t\t\t\trange.pasteHTML(range.text.fontcolor(key[1]));");
		html.append("\t\t\t\t}");
		html.append("\t\t\t} else {");
		html.append("\t\t\t\tvar s, n;");
		html.append("\t\t\t\ts = window.getSelection();");
		html.append("\t\t\t\ts.collapse(document.body, 0);");
		html.append("\t\t\t\twhile (window.find(key[0])) {");
		html.append("\t\t\t\t\tvar n = document.createElement(\"span\");");
		html.append("\t\t\t\t\tn.style.color = key[1];");
		html.append("\t\t\t\t\ts.getRangeAt(0).surroundContents(n);");
		html.append("\t\t\t\t}");
		html.append("\t\t\t}");
		html.append("\t\t}");
		html.append("\t},");

		html.append("\ttoggleClass : function(o) {");
		html.append("        if (o) { o.className = (o.className == 'recordBar' ? 'recordBarAt' : 'recordBar'); }");
		html.append("   },");

		html.append("\tviewRecord : function(t,obj){");
		html.append("\t\tvar id=isNaN(t)?t:'hdRec_'+t;");
		html.append("\t\tthis.toggle(id);this.toggleClass(obj);");
		html.append("\t}");
		html.append("};");

		return html.toString();
	}

	public static String loadHtmlForHistoryVisitorInfo(boolean wxVisitor) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("\t<head>");
		sb.append("\t\t<BASE target=_blank >");
		sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		sb.append("\t\t<style type=text/css>");
		
		String imgDir = "file:///" + SWTResourceManager.getDir().replace("\\", "/") + SWTResourceManager.getInstance().getImagePath(KSRName.getInstance().main_tdvi);
		sb.append("\t\t\t*{ padding:0px; margin:0px;font-family:'微软雅黑'}");
		sb.append("\t\t\tbody{margin:0; OVERFLOW-Y: auto; font-size:12px;background:#fff;}");
		sb.append("\t\t\t.cont1{padding-top:5px;}");
		sb.append("\t\t\t.cont1_1,.cont1_m{ float:left;}");
		sb.append("\t\t\t.cont1_m{overflow:auto;zoom:1;}");
		sb.append("\t\t\t.cont1_1{background: url(" + imgDir + ") 0 0 no-repeat; height:23px; line-height:23px; padding-left:21px; color:#3e1e1e; font-weight:bold;font-size:14px;}");
		sb.append("\t\t\t.cont1_m{height:1px;width:" + (wxVisitor ? "0%" : "0%") +";margin:11px 10px 0px 5px; border-top:1px solid #dadada; display:inherit;}");
		sb.append("\t\t\t.cont1_bot_l{ padding-left:28px;}");
		sb.append("\t\t\t.cont1_2{background: url(" + imgDir + ") 0 -24px  no-repeat; height:23px; line-height:23px; padding-left:21px; color:#3e1e1e; font-weight:bold; float:left;font-size:14px;}");
		sb.append("\t\t\t.cont1_3{background: url(" + imgDir + ") 0 -48px no-repeat; height:23px; line-height:23px; padding-left:21px; color:#3e1e1e; font-weight:bold; float:left;font-size:14px;}");
		sb.append("\t\t\t.innerTb {margin:1px 0px 0px 0px;}");
		sb.append("\t\t\t.innerTb td{padding-left:5px;line-height:21px;vertical-align:top;}");
		sb.append("\t\t\t.label{ color:#666666;font-size:12px;width:" + (wxVisitor ? "89px" : "80px") +";text-align:right;}");
		sb.append("\t\t\t.distext{color:#3e1e1e;font-size:12px;word-break:break-all;word-wrap:break-word;}");
		sb.append("\t\t\ta:link,a:visited{color:#4BB4E7;}");
		sb.append("\t\t\t.link{color:#4BB4E7;cursor:pointer;}");
		sb.append("\t\t\t.recordBar{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 12px; MARGIN: 7px 0px 3px;padding-left:15px;background:url("+ Httptools.getCoreHost() +"/images/onlineCs/add.gif) no-repeat 3px 2px;cursor:pointer;}\n");
		sb.append("\t\t\t.recordBarAt{color:#014687;font-weight:bold; border-bottom:1px dashed #014687;FONT-SIZE: 12px; MARGIN: 7px 0px 3px;padding-left:15px;background:url("+ Httptools.getCoreHost() +"/images/onlineCs/sub.gif) no-repeat 3px 2px;cursor:pointer;}\n");

		sb.append("\t\t</style>");
		sb.append("\t</head>");
		sb.append("\t<body id='ksHistoryBody'>\n");
		sb.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
		sb.append("<script language='javascript'>");
		sb.append("\n");
		sb.append("ksBody=document.getElementById('ksHistoryBody'); ");
		sb.append("\n");
		sb.append("mh=document.getElementById('messageHistory'); ");
		sb.append("\n");
		sb.append("function clearMessageHistory(){mh.innerHTML='';}");
		sb.append("\n");
		sb.append("function appendHtml(value){ ");
		sb.append("\tmh.innerHTML+=value;");
		sb.append("\tdocument.body.scrollTop=0;");
		sb.append("}");

		sb.append("function innerLink(value){");
		sb.append("   if(document.body.scrollTop=document.getElementsByName(value)[0])document.body.scrollTop=document.getElementsByName(value)[0].offsetTop;");
		sb.append("}");

		sb.append("function submitIpErrorReport(_sourceIp,_sourceProvince){");
		sb.append("\tdocument.title='IP='+_sourceIp+'§'+_sourceProvince;");
		sb.append(" }");

		sb.append("function changeViName(_ri){\n");
		sb.append("   document.title='VI='+_ri;");
		sb.append("}\n");
		
		sb.append("\tfunction getSaveJson(){");
		sb.append("\t  document.title='';");
		sb.append("\t}");

		sb.append("KS = {");
		sb.append("\tcurrentStyle : function(obj){");
		sb.append("       return obj.currentStyle || document.defaultView.getComputedStyle(obj, null);");
		sb.append("   },");
		sb.append("\ttoggle : function(id) {");
		sb.append("        var o = document.getElementById(id);");
		sb.append("        if (o) { o.style.display = (this.currentStyle(o).display == 'none' ? 'block' : 'none'); }");
		sb.append("\t},");

		sb.append("\ttoggleClass : function(o) {");
		sb.append("        if (o) { o.className = (o.className == 'recordBar' ? 'recordBarAt' : 'recordBar'); }");
		sb.append("   },");

		sb.append("\tviewRecord : function(t,obj){");
		sb.append("\t\tvar id=isNaN(t)?t:'hdRec_'+t;");
		sb.append("\t\tthis.toggle(id);this.toggleClass(obj);");
		sb.append("\t}");
		sb.append("};");

		sb.append(" var defaultUrl ='' ;  \n ");
		sb.append("function defaultOpenTack(value){ ");
		sb.append("\tdefaultUrl = value ;");
		sb.append("\tdocument.title=\"DEFAULTOPENTACK=§"+"\"+value;");
		sb.append("}");

		sb.append("function getDefaultUrl(){ ");
		sb.append("\treturn defaultUrl;");
		sb.append("}");

		sb.append("function defaultOpenImg(value){ ");
		sb.append("\tdocument.title=\"DEFAULTOPIMG=§"+"\"+value;");
		sb.append("}");
		
		sb.append("function setDefaultUrl(value){ ");
		sb.append("\tdefaultUrl  = '' ;");
		sb.append("}");

		appendContextMenuJs(sb);
		
		sb.append(createVoiceJS());

		sb.append("</script>");

		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	
	public static String createVoiceJS(){
		String js = "function playVoice(obj,url){" +
				"var src=obj.src+'';" +
				"if(src.substring(src.length-4)=='.gif'){" +
				"document.title='stop_id='+obj.id+'&url='+url;" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice.jpg');" +
				"}else{" +
				"document.title='play_id='+obj.id+'&url='+url;" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice_wait.gif');" +
				"}" +
				"}" +
				"function playOver(obj){" +		
				"var src=obj.src+'';" +
				"if(src.substring(src.length-4)=='.gif'){" +
				"}else{" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice_over.jpg');" +
				"}" +
				 
				"}" +
				"function playOut(obj){" +
				"var src=obj.src+'';" +
				"if(src.substring(src.length-4)=='.gif'){" +
				"}else{" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice.jpg');" +
				"}" +
				"}" +				
				"function playDown(obj){" +
				"var src=obj.src+'';" +
				"if(src.substring(src.length-4)=='.gif'){" +
				"}else{" +
				"obj.src=src.replace(/\\/[^/]*?$/,'/voice_down.jpg');" +
				"}" +
				"}" +
				"function setPlayWaiting(objId){" +
				"}" +
				"function setPlayStart(objId){"	+
				"var img=document.getElementById(objId);" +
				"if(img)img.src=img.src.replace(/\\/[^/]*?$/,'/voice_play.gif');" +
				"}" +
				"function setPlayStop(objId){" +
				"var img=document.getElementById(objId);" +
				"if(img)img.src=img.src.replace(/\\/[^/]*?$/,'/voice.jpg');" +
				"}";
		return js;
	}
	
	public static String getNoRecordHtml(String info) {
		return "<div style=\"padding:3px 0px 0px 13px;\">" + info + "</div>";
	}

	public static String getNoDirsirHtml(String info) {
		StringBuffer html = new StringBuffer();
		String dirsirImgSrc = "file:///" + SWTResourceManager.getDir().replace("\\", "/") + "/plugins/images/dirsir_notip.png";
		html.append("<div  style=\"background:#eff8ff; height:35px;\">");
		html.append("<img style=\"float:left; margin-top:9px; margin-left:10px;\" src=\"").append(dirsirImgSrc).append("\" />");
		html.append("<p style=\"float:left; display:block; line-height:35px; padding-left:3px;margin:0px;\" style=\"padding-left:5px; font-size:12px; font-family:\\'微软雅黑\\'\">");
		html.append(info).append("</p></div>");
		return html.toString();
	}

	public static String parseVisitorHistoryRecord2Html(List<?> records, String idPrefix, boolean isFilterHuitoukan) {
		return parseVisitorHistoryRecord2Html(records, idPrefix, isFilterHuitoukan, null, null);
	}

	public static String parseVisitorHistoryRecord2Html(List<?> records, String idPrefix, boolean isFilterHuitoukan, String defaultJoinCsIds, Integer talkStatus) {
		if (records == null || records.size() < 1)
			return "";
		StringBuffer historyHtml = new StringBuffer();
		Long last_recId = null;
		int i = 0;
		boolean isFirst = true;
		Map<Long, String> joinCusorInfos = getCusorJoinIds(records);// 获得整个会话参与客服Id
		for (int x = 0; x < records.size(); x++) {
			Object record = records.get(x);
			Long recId;
			Date addTime;
			Integer session;
			if (record instanceof TdDialogRecordForm) {
				TdDialogRecordForm rd = (TdDialogRecordForm) record;
				recId = rd.getRecId();
				addTime = rd.getAddTime();
				session = rd.getRecType();
				if (session == null || (isFilterHuitoukan && NumberUtils.isEqualsInt(4, session)))
					continue;
			} else if (record instanceof SdkTdDialogRecordForm) {
				SdkTdDialogRecordForm rd = (SdkTdDialogRecordForm) record;
				recId = rd.getRecId();
				addTime = rd.getAddTime();
				session = rd.getRecType();
			} else {
				OcHdDialogRecordForm rd = (OcHdDialogRecordForm) record;
				recId = rd.getRecId();
				addTime = rd.getAddTime();
				session = rd.getRecType();
			}
			if (recId != null && !recId.equals(last_recId)) {
				if (last_recId == null) {
					historyHtml.append("<div>");
				} else {
					if (isFirst) {
						isFirst = false;
					} else {
						historyHtml.append("</div>");// hdRec_
					}
					historyHtml.append("</div><div style=\"margin-top:20px;\">");
				}
				historyHtml.append("");
				// 生成头部日期分隔
				historyHtml.append("<div class=\"recordBarAt\" ");
				historyHtml.append("\tonClick=\"KS.viewRecord(");
				if (idPrefix == null) {
					historyHtml.append(i);
				} else {
					historyHtml.append("'").append(idPrefix).append(i).append("'");
				}
				historyHtml.append(",this)\">");
				historyHtml.append("<a name=\"").append(recId).append("\">");
				historyHtml.append(Messages.base_date + '：');
				historyHtml.append(KSUtil.dateToTimestampString(addTime));
				historyHtml.append("</a>");
				historyHtml.append("</div>");
				// 生成内容变量
				historyHtml.append("<div id=\"");
				if (idPrefix == null) {
					historyHtml.append("hdRec_");
				} else {
					historyHtml.append(idPrefix);
				}
				historyHtml.append(i).append("\">");
			}
			String joinCsIds = joinCusorInfos.get(recId);
			if (KSUtil.isEmpty(joinCsIds)) {
				// 如果取不到参与客服，则取默认值
				joinCsIds = defaultJoinCsIds;
			}
			String dialogHtml = parseHtmlMessage2Div(record, session, joinCsIds, null);
			historyHtml.append(dialogHtml);
			last_recId = recId;
			i++;
		}
		if (historyHtml.length() > 0) {
			historyHtml.append("</div>");
		}
		return historyHtml.toString();
	}

	private static Map<Long, String> getCusorJoinIds(List<?> records) {
		Map<Long, String> joinCsInfoIds = new HashMap<Long, String>();// 存储会话参与客服
		if (records == null)
			return joinCsInfoIds;
		try {
			for (Object obj : records) {
				String csId = null;
				Long recId = null;
				if (obj instanceof TdDialogRecordForm) {
					TdDialogRecordForm rd = (TdDialogRecordForm) obj;
					recId = rd.getRecId();
					csId = KSUtil.getString(rd.getCustomerId());
				} else if (obj instanceof OcHdDialogRecordForm) {
					OcHdDialogRecordForm rd = (OcHdDialogRecordForm) obj;
					recId = rd.getRecId();
					csId = KSUtil.getString(rd.getCustomerId());
				}
				if ("".equals(csId)) {
					continue;
				}
				String ids = KSUtil.getString(joinCsInfoIds.get(recId));
				if (!"".equals(ids)) {
					// 处理已经存在的id
					String csIdC = "§" + csId;
					ids = "§" + ids;
					if (!ids.contains(csIdC)) {
						ids += csIdC;
						joinCsInfoIds.put(recId, ids.replaceFirst("§", ""));
					}
				} else {
					joinCsInfoIds.put(recId, csId);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取得参与 的客服id ", e);
		}
		return joinCsInfoIds;
	}

	public static String parseVisitorHistoryRecord2Html(List<?> records, String idPrefix) {
		return parseVisitorHistoryRecord2Html(records, idPrefix, false);
	}

	public static String parseVisitorHistoryInfo2Html(List<OcHdVisitorInfoForm> vialogs) {
		StringBuffer sb = new StringBuffer();
		if (vialogs == null) {
			return "";
		}
		Long last_dialogId = null;
		int i = 0;
		for (OcHdVisitorInfoForm form : vialogs) {
			Long recId = form.getRecId();
			if (!recId.equals(last_dialogId)) {
				// 生成头部分割
				if (last_dialogId != null) {
					sb.append("</div><div style=\"margin-top:20px;\">");
				} else {
					sb.append("<div>");
				}
				last_dialogId = recId;
				sb.append("");
				// 生成头部日期分隔
				sb.append("<div class=\"recordBarAt\" ");
				sb.append("onClick=\"KS.viewRecord(").append(i).append(",this)\">");
				sb.append("<a name=\"").append(recId).append("\">");
				sb.append(Messages.base_date + '：');
				sb.append(KSUtil.dateToTimestampString(form.getCurEnterTime()));
				sb.append("</a>");
				sb.append("</div>");
				// 生成内容变量
				sb.append("<div id=\"hdRec_").append(i).append("\">");
			}
			// 生成信息内容
			sb.append(parseVisitorInfoToHtml(form, true, false));
			i++;
		}
		return sb.toString();
	}

	/**
	 * 生成 微信访客 的信息
	 * 
	 * @param wxVisitorInfo
	 */
	public static String parseWxVisitorInfoToHrml(WxVisitorInfoForm wxVisitorInfo) {
		StringBuilder bf = new StringBuilder();
		bf.append("\t  <div style=\"padding-left:6px;\">");
		getDivTitleStart(bf, Messages.message_info, 1);
		// Name parts are joined as they are and HTML-escaped when the row is written, so a real
		// name shows as "name(nick)".
		// If both are empty, no name row is written.
		String name = KSUtil.getString(wxVisitorInfo.getRealName());
		if (KSUtil.isNotEmpty(name)) {
			name += "(" + KSUtil.getString(wxVisitorInfo.getWxNick()) + ")";
		} else {
			name = KSUtil.getString(wxVisitorInfo.getWxNick());
		}
		if (KSUtil.isNotEmpty(name)) {
			getTrContentVisitorName(bf, Messages.micro_nickname + "：", name, null);
		}
		if (KSUtil.isNotEmpty(wxVisitorInfo.getWxId())) {
			getTrContent(bf, Messages.micro_account + "：", encodeHtmlText(wxVisitorInfo.getWxId()));
		}
		Integer sex = wxVisitorInfo.getWxSex();
		String sexStr = Messages.micro_unknown;
		if (sex != null) {
			if (sex == 1) {
				sexStr = Messages.base_men;
			} else if (sex == 0) {
				sexStr = Messages.micro_unknown;
			} else if (sex == 2) {
				sexStr = Messages.base_women;
			}
		}
		getTrContent(bf, Messages.micro_sex + "：", sexStr);
		String local = wxVisitorInfo.getWxCity();
		if (KSUtil.isNotEmpty(local)) {
			getTrContent(bf, Messages.micro_area + "：", encodeHtmlText(local));
		}
		String joinCsIds = wxVisitorInfo.getJoinCsIds();
		if (joinCsIds != null && !"".equals(joinCsIds)) {
			String[] csIds = joinCsIds.split(",");
			String joinCsName = frameUtil.getCustomerName(NumberUtils.object2Integer(csIds[0]));
			getTrContent(bf, Messages.visitor_accept + "：", joinCsName);
		}
		if (wxVisitorInfo.getAddTime() != null) {
			getTrContent(bf, Messages.tdvi_visit_first + "：", KSUtil.dateToTimestampString(wxVisitorInfo.getAddTime()));
		}

		if (wxVisitorInfo.getTouchTime() != null) {
			getTrContent(bf, Messages.tdvi_this_entertime + "：", KSUtil.dateToTimestampString(wxVisitorInfo.getTouchTime()));
		}

		if (wxVisitorInfo.getDialogCount() != null) {
			getTrContent(bf, Messages.tdvi_visit_time + "：", wxVisitorInfo.getDialogCount() + " " + Messages.base_lemon);
		}
		getDivTitleEnd(bf);
		if (isAiTags == null) {
			isAiTags = LocalSourceCtrl.getInstance().getMemoryService().isServiceEnabled(IncrementServices.AF_AITAGS.name());
		}
		if (isAiTags && KSUtil.isNotEmpty(wxVisitorInfo.getAiTags())) {
			List<String> aiTags = FastjsonUtils.newInstance().gsonToList(wxVisitorInfo.getAiTags(), String.class);
			getDirDivTitleStart(bf, "访客标签", 3);
			for (String aiTag : aiTags) {
				String[] v = aiTag.split(": ");
				if (v.length == 2) {
					getTrContent(bf, encodeHtmlText(v[0]) + "：", encodeHtmlText(v[1].trim()));
				} else if (v.length == 1) {
					getTrContent(bf, encodeHtmlText(v[0]) + "：", "");
				}
			}
			getDivTitleEnd(bf);
		}
		return bf.toString();
	}

	public static String parseVisitorInfoToHtml(OcHdVisitorInfoForm vialog) {
		return parseVisitorInfoToHtml(vialog, false, false);
	}

	public static String parseVisitorInfoToHtmlExport(OcHdVisitorInfoForm vialog) {
		return parseVisitorInfoToHtml(vialog, false, true);
	}

	private static String encodeHtmlText(String text) {
		// Null stays null. Otherwise only & < > " and ' are replaced, so "a<b" becomes "a&lt;b".
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * 访客信息页面生成Html
	 * @param visitorInfo
	 * @param isForViewCard
	 * @param fullWidth
	 * @return
	 */
	public static String parseVisitorInfoToHtml(OcHdVisitorInfoForm visitorInfo,boolean isForViewCard,boolean fullWidth) {
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		boolean isKeyword = memoryService.isVisitorOnline(Privileges.RE_OCVIEWKEYWORDS.name());
		if(isNotWord == null){
			isNotWord = !isKeyword;
		}
		StringBuilder html = new StringBuilder();
		html.append("\t  <div style=\"padding-left:6px;\">");

		getDivTitleStart(html, Messages.message_info, 1);
		
		if(KSUtil.isNotEmpty(visitorInfo.getVisitorName())){
			String label = memoryService.getKeyLabel(visitorInfo.getVisitorName());
			getTrContentVisitorName(html,Messages.visitor_name+"：", label,visitorInfo.getRecId());
		}
		if(KSUtil.isNotEmpty(visitorInfo.getVisitorId())){
			getTrContent(html,Messages.tdvi_visitor_id+"：",visitorInfo.getVisitorId());
		}
		
		boolean isRecId = memoryService.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		if( visitorInfo.getRecId() != null && isRecId){
			  getTrContent(html,Messages.history_recid+"：",visitorInfo.getRecId());
		 }

		if (NumberUtils.isNotEmpty(visitorInfo.getPreCsId())) {
			String customerName = SystemFrame.getInstance().getCustomerNickName(visitorInfo.getPreCsId());
			if (KSUtil.isNotEmpty(customerName)) {
				getTrContent(html,Messages.tdvi_pre_accept+"：",customerName);
			}
		}
		if (visitorInfo.getFirstVisitTime() != null && !KSUtil.dateToTimestampString(visitorInfo.getFirstVisitTime()).startsWith("1970")) {
			getTrContent(html,Messages.tdvi_visit_first+"：",KSUtil.dateToTimestampString(visitorInfo.getFirstVisitTime()));
		}
		
		if (visitorInfo.getPreVisitTime() != null && !KSUtil.dateToTimestampString(visitorInfo.getPreVisitTime()).startsWith("1970")) {
			getTrContent(html,Messages.tdvi_visit_pretime+"：",KSUtil.dateToTimestampString(visitorInfo.getPreVisitTime()));
		}
		if (visitorInfo.getCurEnterTime() != null) {
			getTrContent(html,Messages.tdvi_this_entertime+"：",KSUtil.dateToTimestampString(visitorInfo.getCurEnterTime()));
		}
		if (NumberUtils.isNotEmpty(visitorInfo.getTotalVisitTime())) {
			getTrContent(html,Messages.tdvi_visit_time+"：",visitorInfo.getTotalVisitTime()+" "+Messages.base_lemon );
		}
		if (NumberUtils.isNotEmpty(visitorInfo.getPreVisitPages())) {
			getTrContent(html,Messages.tdvi_visit_pages+"：",visitorInfo.getPreVisitPages()+" "+Messages.base_page );	
		}
		if(KSUtil.isNotEmpty(visitorInfo.getInfo())){
			String info = visitorInfo.getInfo();
			if(isNotWord){
				info = advInfoFilterHandle(info);
			}
			if(KSUtil.isNotEmpty(info)){
				getTrContent(html,Messages.tdvi_otherinfo+"：",info,"_info");	
			}
		}
		String format = memoryService.formatCommand(visitorInfo, new KsCommCommand() {
			@Override
			public void doException(Throwable throwable) {
				
			}
			
			@Override
			public void doCallback(Object result) {
				
			}
		});
		if(KSUtil.isNotEmpty(format)){
			getTrContent(html,"对话标签：",KSUtil.getString(format));
		}
		if(KSUtil.isNotEmpty(visitorInfo.getDialogSummary())){
			getTrContent(html,"对话小记：",KSUtil.getString(visitorInfo.getDialogSummary()));
		}
		getDivTitleEnd(html);
		getDivTitleStart(html, Messages.visitor_source_info, 2);
		LocalMemoryService sourceMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		boolean isArea = sourceMemoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name());
		//访问来源
		boolean isSource = sourceMemoryService.isVisitorOnline(Privileges.RE_OCVIEWSOURCE.name());
		if (KSUtil.isNotEmpty(visitorInfo.getSourceProvince()) && isArea) {
			getTrContentErrorIpSource(html,Messages.tdvi_source_province+"：",visitorInfo.getSourceProvince(),visitorInfo.getSourceIp());
		}
		
		if(KSUtil.isNotEmpty(visitorInfo.getSourceIp()) && isArea) {
			getTrContent(html,Messages.tdvi_source_ip+"：",visitorInfo.getSourceIp());
		}
		if(KSUtil.isNotEmpty(visitorInfo.getSourceIpInfo()) && isArea) {
			getTrContent(html,Messages.tdvi_ip_info+"：",visitorInfo.getSourceIpInfo());
		}
		String sourceType = getSourceType(visitorInfo.getSourceType() , visitorInfo.getSourceUrl());
		if(isSource && KSUtil.isNotEmpty(sourceType)){
			if(NumberUtils.isEqualsInt(2, visitorInfo.getSourceType())){
				getTrContent(html,Messages.tdvi_source_type+"：",KSUtil.getPromptingString(Messages.visitor_sourcetype_search, visitorInfo.getSearchEngine()));
			}else{
				getTrContent(html,Messages.tdvi_source_type+"：",sourceType);
			}
		}
		if(isSource && KSUtil.isNotEmpty(visitorInfo.getSourceDomain())){
			boolean isCanSeeTechword = (isKeyword || KSUtil.isEmpty(visitorInfo.getKeyword()));
			getTrContent(html,Messages.tdvi_source_link+"：",KSStringUtil.createTackLink(visitorInfo.getSourceUrl(), visitorInfo.getSourceDomain(), isCanSeeTechword));
		}
		
		if(KSUtil.isNotEmpty(visitorInfo.getDiaPage())){
			getTrContent(html,Messages.tdvi_diapage+"：",KSStringUtil.createTackLink(visitorInfo.getDiaPage(), visitorInfo.getDiaPage()),"_diaPage");
		}
		getTrContent(html,Messages.tdvi_source_site+"：",KSUtil.getString(LocalSourceCtrl.getInstance().getMemoryService().getAreaName(visitorInfo.getSiteId())));
		getDivTitleEnd(html);
		//访问措辞
		
		
		boolean isAdvInfo = true;//标识是否显示“广告信息”标题
		if (isKeyword) {
			String keyword = visitorInfo.getKeyword();
			if (KSUtil.isNotEmpty(keyword)) {
				isAdvInfo = showadvInfo(html, isAdvInfo);
				if(fullWidth){
					getTrContent(html, Messages.tdvi_search_keyword+"：", StringUtils.htmlToStr(keyword));	
				}else{
					getTrWidth12Content(html, Messages.tdvi_search_keyword+"：", StringUtils.htmlToStr(keyword));
				}
			}

			String dialogWord = visitorInfo.getKeywordDialog();
			if (KSUtil.isNotEmpty(dialogWord)) {
				isAdvInfo = showadvInfo(html, isAdvInfo);
				if(fullWidth){
 					getTrContent(html, Messages.tdvi_search_dialogword+"：", StringUtils.htmlToStr(dialogWord));
				}else{
					getTrWidth12Content(html, Messages.tdvi_search_dialogword+"：", StringUtils.htmlToStr(dialogWord));
				}
			}

			String bidword = visitorInfo.getBidWord();
			if (KSUtil.isNotEmpty(bidword)) {
				isAdvInfo = showadvInfo(html, isAdvInfo);
				if(fullWidth){
					getTrContent(html, Messages.tdvi_search_bidword+"：", StringUtils.htmlToStr(bidword));	
				}else{
					getTrWidth12Content(html, Messages.tdvi_search_bidword+"：", StringUtils.htmlToStr(bidword));
				}
			}

			String keywordAll = visitorInfo.getKeywordAll();
			if (KSUtil.isNotEmpty(keywordAll)) {
				isAdvInfo = showadvInfo(html, isAdvInfo);
				if(fullWidth){
					getTrContent(html, Messages.tdvi_search_keywordall+"：", StringUtils.htmlToStr(keywordAll));
				}else{
					getTrWidth12Content(html, Messages.tdvi_search_keywordall+"：", StringUtils.htmlToStr(keywordAll));	
				}		
			}

			String customField = visitorInfo.getVisitorCustomField();
			if (KSUtil.isNotEmpty(customField) && !"{}".equals(customField)&& !"null".equals(customField)) {
				try {
					isAdvInfo = showadvInfo(html, isAdvInfo);
					JSONObject fromObject = JSONObject.fromObject(customField);
					if (!"null".equals(fromObject) && fromObject != null && fromObject.size() > 0) {
						Set<?> keySet = fromObject.keySet();
						@SuppressWarnings("rawtypes")
						Iterator iterator = keySet.iterator();
						while (iterator.hasNext()) {
							Object obj = iterator.next();
							String key = String.valueOf(obj);
							if (key.equals("inAwake") || key.equals("awakeEnable")) {
								continue;
							}
							String value = fromObject.getString(key);
							if (KSUtil.isNotEmpty(value)) {
								if(fullWidth){
									getTrContent(html, obj+"：", StringUtils.htmlToStr(value));	
								}else{
									getTrWidth12Content(html, obj+"：", StringUtils.htmlToStr(value));	
								}
							}
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("自动义来源: "+customField, e);
				}
			}
		}


		if(!isAdvInfo){
			getDivTitleEnd(html);
		}
		
		if(isAiTags == null){
			isAiTags = memoryService.isVisitorBlocked(IncrementServices.AF_AITAGS.name());
		}

		if(isAiTags && KSUtil.isNotEmpty(visitorInfo.getAiTags())){
			List<String> list = FastjsonUtils.newInstance().gsonToList(visitorInfo.getAiTags(), String.class);
			getDivTitleStart(html, "访客标签", 3);
			for (String lable : list) {
				String[] split = lable.split(": ");
				if(split.length == 2){
					getTrContent(html, StringEscapeUtils.escapeHtml(split[0])+"：", StringEscapeUtils.escapeHtml(split[1].trim()));
				}else if(split.length == 1){
					getTrContent(html, StringEscapeUtils.escapeHtml(split[0])+"：", "");
				}
			}
			getDivTitleEnd(html);
		}
		getDivTitleStart(html, Messages.visitor_system_info, 3);
		if (KSUtil.isNotEmpty(visitorInfo.getResolution())) {
			getTrContent(html, Messages.tdvi_system_resolution+"：", StringEscapeUtils.escapeHtml(visitorInfo.getResolution()));	
		}

		if (KSUtil.isNotEmpty(visitorInfo.getDisplayColor())) {
			String displayColor = StringEscapeUtils.escapeHtml(visitorInfo.getDisplayColor());
			getTrContent(html, Messages.tdvi_system_displaycolor+"：", visitorInfo.getDisplayColor().indexOf("位彩色") == -1 ? KSUtil.getPromptingString(Messages.visitor_system_displaycolorunit, displayColor):displayColor);
		}
		
		if (KSUtil.isNotEmpty(visitorInfo.getOperatingSystem())) {
			getTrContent(html, Messages.tdvi_system_os+"：", StringEscapeUtils.escapeHtml(visitorInfo.getOperatingSystem()));
		}

		if (KSUtil.isNotEmpty(visitorInfo.getBrowser())) {
			getTrContent(html, Messages.tdvi_system_browser+"：", StringEscapeUtils.escapeHtml(visitorInfo.getBrowser()));
		}
		
		if (KSUtil.isNotEmpty(visitorInfo.getLanguage())) {
			getTrContent(html, Messages.tdvi_system_lang+"：", StringEscapeUtils.escapeHtml(KSUtil.getBrowserLang(visitorInfo.getLanguage())));
		}
		
		if (KSUtil.isNotEmpty(visitorInfo.getUserAgent())) {
			getTrContent(html, Messages.tdvi_system_useragent+"：", StringEscapeUtils.escapeHtml(KSUtil.getBrowserLang(visitorInfo.getUserAgent())));
		}
		getDivTitleEnd(html);
		html.append("\t  </div>");
		return trimnull(html.toString());
	}

	/**
	 * 过滤关键字
	 * @param advInfo
	 * @return
	 */
	public static String advInfoFilterHandle(String advInfo) {
		String splitStr = "</br>";
		List<String> advWordFilterList = StringUtils.stringToList(advInfo,splitStr);
		if(advWordFilterList.size() ==1){
			splitStr = "<br>";
			advWordFilterList = StringUtils.stringToList(advInfo,splitStr);
			if(advWordFilterList.size() ==1){
				splitStr = ";";
				advWordFilterList = StringUtils.stringToList(advInfo,splitStr);
			}	
		}
		StringBuffer newInfoSb = new StringBuffer();
		for(String str : advWordFilterList){
			if(!advInfoWordContain(str)){
				newInfoSb.append(str).append(splitStr);
			}
		}
		if(KSUtil.isEmpty(newInfoSb.toString())){
			return "";
		}
		String newInfoStr = newInfoSb.toString();
		newInfoStr = KSUtil.replaceLast(newInfoStr, splitStr, "");
		return newInfoStr;
	}
	private static boolean advInfoWordContain(String str) {
		for(String word : advInfoWordList){
			if(str.contains(word)){
				return true;
			}
		}
		return false;
	}

	private static boolean showadvInfo(StringBuilder html,boolean isAdvInfo) {
		//显示 广告信息标题
		if(isAdvInfo){
			getDivTitleStart(html, "广告信息", 3);
			isAdvInfo = false;
		}
		return isAdvInfo;
	}

	public static String getSourceType(Integer sourcetype,String sourceUrl){
		String sourceType = "";
		if(sourcetype == null){
			return sourceType;
		}
		switch(sourcetype){
			case 1 : sourceType = Messages.visitor_sourcetype_link ;break;
			case 2 : sourceType = Messages.visitor_sourcetype_search2 ;break;
			case 4 : sourceType = Messages.visitor_sourcetype_bbs ;break;
			case 3 : sourceType = Messages.visitor_sourcetype_blog ;break;
			case 5 : sourceType = Messages.visitor_sourcetype_friendly ;break;
			case 6 : sourceType = Messages.visitor_sourcetype_enquire ;break;
			case 7 : 
				if(org.apache.commons.lang.StringUtils.isNotBlank(sourceUrl)){
					sourceType = Messages.visitor_sourcetype_unknown+"【"+sourceUrl+"】";
				}else{
					sourceType = Messages.code_catheturl ;
				}
				break;
			case 8 : sourceType = Messages.visitor_sourcetype_email ;break;
			case 9 : sourceType = Messages.visitor_sourcetype_weixin ;break;
			case 10 : sourceType = Messages.visitor_sourcetype_mblog ;break;
			case 13 : sourceType = Messages.visitor_sourcetype_xst ;break;
			case 14 : sourceType = "百度消息中心" ;break;
			case 15 : sourceType = "百度搜索推广" ;break;
			case 16 : sourceType = Messages.visitor_sourcetype_toutiao ;break;
			case 17 : sourceType = Messages.visitor_sourcetype_zhikeduo ;break;
			case 18 : sourceType = Messages.visitor_sourcetype_fastapp ;break;
			case 19 : 
			case 22 : sourceType = Messages.visitor_sourcetype_tencent ;break;
			case 24 : sourceType = Messages.visitor_sourcetype_sougou ;break;
			case 25 : sourceType = Messages.visitor_sourcetype_uc ;break;
			case 26 : sourceType = Messages.visitor_sourcetype_kuaishou ;break;
			case 27 : sourceType = Messages.visitor_sourcetype_360 ;break;
			case 28 : sourceType = Messages.visitor_sourcetype_wxkf ;break;
			case 151 : sourceType = "百度信息流推广" ;break;
			case 152 : sourceType = "百度熊掌号" ;break;
			case 153 : sourceType = "百度自然搜索" ;break;
			case 154 : sourceType = "百度百意" ;break;
			case 155 : sourceType = "百度其他" ;break;
			case 156 : sourceType = "百度知识营销" ;break;
			case 157 : sourceType = "百度PC搜索推广" ;break;
		}
		return sourceType;
	}

		
	public static void addListeners(final CommonRecordPanel history) {
		if(history == null){
			return;
		}
		
		history.getBrowser().addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				String title = event.title;
				if (!"".equals(title) && title.startsWith("IP=")) {
					String address = title.substring(title.indexOf("IP=") + 3);
					String[] addressAttr = address.split("§");
					
					openKSMIplocation(history,addressAttr);
					
				} else if (!"".equals(title) && title.startsWith("VI=")) {
					String preVavigate = title.substring(title.indexOf("VI=") + 3);
					if(KSUtil.isNotEmpty(preVavigate)){
						TdVisitorInfoForm visitorInfoForm = new TdVisitorInfoForm();
						try {
							Object obj = history.getBrowser().getData(KS.VALUE);
							if(obj instanceof OcHdVisitorInfoForm){
								OcHdVisitorInfoForm visitorInfo = (OcHdVisitorInfoForm) obj;
								if(visitorInfo != null){
									if(visitorInfo.getPreVisitTime() == null){
										visitorInfo.setPreVisitTime(visitorInfo.getCurEnterTime());
									}
									if(visitorInfo.getFirstVisitTime() == null){
										visitorInfo.setFirstVisitTime(visitorInfo.getPreVisitTime());
									}
									
									BeanUtils.copyProperties(visitorInfoForm, visitorInfo);
								}
								MainCtrl.getInstance().getVisitorCardCtrl().openVisitorCard(history.getShell(), visitorInfoForm);
							}else if(obj instanceof SdkHdVisitorInfoForm){
								SdkHdVisitorInfoForm visitorInfo = (SdkHdVisitorInfoForm)obj;
								SdkTdVisitorInfoForm vi= new SdkTdVisitorInfoForm();
								BeanUtils.copyProperties(vi, visitorInfo);
								MainCtrl.getInstance().getVisitorCardCtrl().openVisitorCard(history.getShell(), vi);
							}
						} catch (Exception e) {
							PrintInfoUtil.print(e);
						}
					}else{
						KSPromptDialog.showErrorShort(history.getBrowser().getShell(), Messages.getLanguageString(KSUtil.getString(Integer.valueOf(1242))));
					}
				}
			}
		});

	}

	public static void bindPanelTitleListener(final cn.jalsavel.cs.contents.history.content.CommonRecordPanel panel) {
		if (panel == null)
			return;
		panel.getBrowser().addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				final String title = event.title;
				if (!"".equals(title) && title.startsWith("IP=")) {
					openIpLocationCorrection(panel, title.substring(title.indexOf("IP=") + 3).split("§"));
				} else if (!"".equals(title) && title.startsWith("VI=")) {
					String str = title.substring(title.indexOf("VI=") + 3);
					if (KSUtil.isNotEmpty(str)) {
						TdVisitorInfoForm vf = new TdVisitorInfoForm();
						try {
							Object visitorInfoForm = panel.getBrowser().getData(KS.VALUE);
							if (visitorInfoForm instanceof OcHdVisitorInfoForm) {
								OcHdVisitorInfoForm visitorInfo = (OcHdVisitorInfoForm) visitorInfoForm;
								if (visitorInfo.getPreVisitTime() == null)
									visitorInfo.setPreVisitTime(visitorInfo.getCurEnterTime());
								if (visitorInfo.getFirstVisitTime() == null)
									visitorInfo.setFirstVisitTime(visitorInfo.getPreVisitTime());
								BeanUtils.copyProperties(vf, visitorInfo);
							}
							MainCtrl.getInstance().getVisitorCardCtrl().openVisitorCard(panel.getBrowser().getShell(), vf);
						} catch (Exception e) {
							PrintInfoUtil.print(e);
						}
					} else {
						KSPromptDialog.showErrorShort(panel.getBrowser().getShell(), Messages.getLanguageString(KSUtil.getString(Integer.valueOf(1242))));
					}
				}
			}
		});
	}

	/** 打开IP归属地纠错窗口，values 为 [IP, 省份] */
	private static void openIpLocationCorrection(cn.jalsavel.cs.contents.history.content.CommonRecordPanel panel, String[] values) {
		setStopTitle(panel.getBrowser());
		GmCsErrorIpSourceForm form = new GmCsErrorIpSourceForm();
		form.setIp(values[0]);
		form.setProvince(values[1]);
		KSMIplocation ksMIplocation = new KSMIplocation(panel.getBrowser().getShell(), form, panel.getBrowser(), MainCtrl.getInstance());
		ksMIplocation.open();
	}
	public static String parseRealtion2Html(List<CrmContactForm> list,RealtionOrderHtmlTable realtions) {
		if(realtions != null){
			if(realtion == null || (realtion != null && !realtion.equals(realtions))){
				realtion = realtions;
				addListeners(realtion);
			}
		}
		
		StringBuffer sb = new StringBuffer();
		if(list == null){
			return "";
		}
		Integer contactId = null;
		int m=0;
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		for (CrmContactForm contactForm : list) {
			Integer current = contactForm.getContactid();
			if(!current.equals(contactId)){
				if(contactId!= null){
					sb.append("</div>").append("<div style=\"margin-top:20px;\">");
				}else{
					sb.append("<div>");
				}
				sb.append("");
				sb.append("<div class=\"recordBarAt\" ").append("onClick=\"KS.viewRecord("+m+",this)\">");
				sb.append("<a name=\"").append(current).append("\">");
                sb.append(Messages.fu_followup_time+'：');
				sb.append(KSUtil.dateToTimestampString(contactForm.getContactadddate()));
				sb.append("</a>");
				sb.append("</div>");
				sb.append("<div id=\""+"hdRec_"+m+"\">");
			}
			sb.append(parseRealtionToHtml(contactForm,memoryService));
			contactId = current;
			m++;
		}
		return sb.toString();
	}

	private static String parseRealtionToHtml(CrmContactForm contactForm,LocalMemoryService memoryService) {
		StringBuilder html = new StringBuilder();
		html.append("\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
		Integer customerid = contactForm.getCustomerid();
		String nickName = SystemFrame.getInstance().getCustomerNickName(customerid);
		getTrContent(html, Messages.fu_followup_service+"："	,KSUtil.getString(nickName));
		getTrContent(html, Messages.fu_followup_content +"："	, KSUtil.getString(contactForm.getContactcontent()));
		html.append("\t  </table>");
		return html.toString();
	}
	/**
	 * 在线客服--接待记录--预约信息
	 */
	public static String  parseOrder2Html(List<OcAppointRecordForm> appformList, RealtionOrderHtmlTable orderPanel){
		StringBuffer sb = new StringBuffer();
		if(appformList==null){
			return "";
		}
		Long prekey = null;
		int i=0;
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		for(OcAppointRecordForm apptab :appformList){
			
			//条目Id
			Long key = apptab.getId();
			if(key.equals(prekey)){
				prekey = key;
				sb.append(parseOrderToHtml(apptab,memoryService));
				i++;
				continue;
			}
			
			if(prekey!=null){
				sb.append("</div><div style=\"margin-top:20px;\">");
			}else{
				sb.append("<div>");
			}
		
			sb.append("");
			sb.append("<div class=\"recordBarAt\" ");
			sb.append("onClick=\"KS.viewRecord(").append(i).append(",this)\">");
			sb.append("<a name=\"").append(key).append("\">");
			sb.append(Messages.ororder_time+"：");
			sb.append(KSUtil.getString(apptab.getApptime()));
			sb.append("</a>");
			sb.append("</div>");
			//具体使用信息
			sb.append("<div id=\"hdRec_").append(i).append("\">");
			prekey = key;
			i++;
			sb.append(parseOrderToHtml(apptab,memoryService));
		}
		
		return sb.toString();
	}
	/**根据每个预约信息生成html
	 * @param apptab
	 */
	private static  Object parseOrderToHtml(OcAppointRecordForm apptab,LocalMemoryService memoryService){
		StringBuilder sb = new StringBuilder();
		//table
		sb.append("\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
		//预约编号
		getTrContent(sb,Messages.ororder_id+"：",KSUtil.getString(apptab.getAppId()));
		//预约信息：预约时间
		getTrContent(sb, Messages.ororder_time+"：", KSUtil.getString(apptab.getApptime()));
		//预约信息：就诊人
		getTrContent(sb, Messages.ororder_name+"：", KSUtil.getString(apptab.getPatient()));
		//预约信息：就诊人性别
		getTrContent(sb, Messages.ororder_sex+"：", KSUtil.getString(apptab.getSex()));
		//预约信息：就诊人年龄
		getTrContent(sb, Messages.ororder_age+"：", KSUtil.getString(apptab.getAge()));
		//预约信息：就诊科室
		getTrContent(sb, Messages.ororder_division+"：", KSUtil.getString(apptab.getOffice()));
		//预约信息：就诊专家
		getTrContent(sb, Messages.ororder_expert+"：", KSUtil.getString(apptab.getDoctor()));
		//预约信息：是否就医
		Boolean ifSee = apptab.getIfSee();
		String ifSeeStr = "";
		if(ifSee!=null){
			ifSeeStr = KSUtil.getBooleanChar(ifSee);
		}
		getTrContent(sb, Messages.ororder_doctor+"：",KSUtil.getString(ifSeeStr));
		//预约信息：就诊时间
		getTrContent(sb, Messages.ororder_seetime+"：", KSUtil.getString(apptab.getSeetime()));
		//预约信息：联系方式
		String[] visitorConnectWay  = MainCtrl.getInstance().getShieldVisitorCtrl().getMaskedContact(apptab, "connectWay", true);
		getTrContent(sb, Messages.statustype_contact_way+"：",KSUtil.getString(visitorConnectWay[0]));
		//预约信息：服务客服
		Integer serviceId = apptab.getCustomerId();
		String serviceName = SystemFrame.getInstance().getCustomerNickName(serviceId);
		getTrContent(sb, Messages.ororder_service+"：",KSUtil.getString(serviceName));
		//预约信息：预约说明
		getTrContent(sb, Messages.ororder_condition+"：", KSUtil.getString(apptab.getRemark()));
		sb.append("\t  </table>");
		return sb.toString();
	}
	/**
	 * 在线客服--接待记录--留言信息
	 */
	public static String  parseLeaveWord2Html(List<OcLeavewordForm> lvwdList, RealtionOrderHtmlTable orderPanel){
		StringBuffer sb = new StringBuffer();
		if(lvwdList==null){
			return "";
		}
		Long prekey = null;
		int i=0;
		for(OcLeavewordForm apptab :lvwdList){
			//条目Id
			Long key = apptab.getLeaveId();
			if(key==null){
				continue;
			}
			if(key.equals(prekey)){
				prekey = key;
				sb.append(parseLeaveWordToHtml(apptab));
				i++;
				continue;
			}
			if(prekey!=null){
				sb.append("</div><div style=\"margin-top:20px;\">");
			}else{
				sb.append("<div>");
			}
			
			sb.append("");
			sb.append("<div class=\"recordBarAt\" ");
			sb.append("onClick=\"KS.viewRecord(").append(i).append(",this)\">");
			sb.append("<a name=\"").append(key).append("\">");
			sb.append(Messages.leaveword_time+"：");
			sb.append(KSUtil.getString(KSUtil.dateToTimestampString(apptab.getLeaveTime())));
			sb.append("</a>");
			sb.append("</div>");
			//具体使用信息
			sb.append("<div id=\"hdRec_").append(i).append("\">");
			prekey = key;
			i++;
			sb.append(parseLeaveWordToHtml(apptab));
		}
		
		return sb.toString();
	}
	
	/**根据每个留言信息生成html
	 * @param apptab
	 */
	private static  Object parseLeaveWordToHtml(OcLeavewordForm apptab){
		StringBuilder sb = new StringBuilder();
		//table
		sb.append("\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"innerTb\">");
		
		//留言信息：访客姓名
		getTrContent(sb, Messages.visitor_truename+"：", KSUtil.getString(apptab.getUsername()));
		//留言信息：手机
		getTrContent(sb, Messages.visitor_phone+"：", KSUtil.getString(apptab.getPhone()));
		//留言信息：邮箱
		getTrContent(sb, Messages.visitor_email+"：", KSUtil.getString(apptab.getEmail()));
		
		//留言信息：留言标题
		getTrContent(sb, Messages.leaveword_title+"：", KSUtil.getString(apptab.getLeaveTopic()));
		//留言信息：留言内容
		getTrContent(sb, Messages.leaveword_content+"：", KSUtil.getString(apptab.getLeaveContent()));
		//留言信息：处理时间
		getTrContent(sb, Messages.leaveword_processing_time+"：", KSUtil.getString(KSUtil.dateToTimestampString(apptab.getDealTime())));
		//留言信息：处理客服
		Integer cusId = apptab.getCusId();
		String cusNick = SystemFrame.getInstance().getCustomerNickName(cusId);
		if(KSUtil.isEmpty(cusNick)){
			cusNick = KSUtil.getString(apptab.getCusName());
		}
		getTrContent(sb, Messages.leaveword_processing_server+"：", cusNick);
		
		sb.append("\t  </table>");
		return sb.toString();
	}
	/**
	 * 访客历史记录信息--sdk
	 */
	public static String  parseSdkHistoryInfo2Html(final List<SdkHdVisitorInfoForm> appformList, final VisitorHistoryInfo historyInfo){
		StringBuffer sb = new StringBuffer();
		if(appformList==null){
			return "";
		}
		Long prekey = null;
		int i=0;
		if(appformList.size() >0){
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					historyInfo.getBrowser().setData(KS.VALUE, appformList.get(0));
				}
			});
		}
		for(SdkHdVisitorInfoForm apptab :appformList){
			Long key = apptab.getRecId();
			if(key.equals(prekey)){
				prekey = key;
				sb.append(parseSdkInfoToHtml(apptab));
				i++;
				continue;
			}
			
			if(prekey!=null){
				sb.append("</div><div style=\"margin-top:20px;\">");
			}else{
				sb.append("<div>");
			}
			
			sb.append("");
			sb.append("<div class=\"recordBarAt\" ");
			sb.append("onClick=\"KS.viewRecord(").append(i).append(",this)\">");
			sb.append("<a name=\"").append(key).append("\">");
			sb.append(Messages.base_date+"：");
			sb.append(KSUtil.dateToTimestampString(apptab.getCurVisitTime()));
			sb.append("</a>");
			sb.append("</div>");
			//具体使用信息
			sb.append("<div id=\"hdRec_").append(i).append("\">");
			prekey = key;
			i++;
			sb.append(parseSdkInfoToHtml(apptab));
		}
		
		return sb.toString();
	}
	 
	/**
	 * 根据访客记录生成html
	 */
	public static String  parseSdkInfoToHtml(SdkHdVisitorInfoForm apptab){
		return parseSdkInfoToHtml(apptab, false);
	}
	/**
	 * @param apptab 访客
	 */
	public static String  parseSdkInfoToHtml(SdkHdVisitorInfoForm apptab, boolean isHis){
		StringBuilder sb = new StringBuilder();
		sb.append("\t  <div style=\"padding-left:6px;\">");
		String ksmver = MySetupDao.newInstance().getBaseConfigValue("mainver");
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(ksmver)){
			//个人信息
			getDivTitleStart(sb, Messages.bar_personbase,1);
		}else{
			//信息
			getDivTitleStart(sb, Messages.message_info,1);
		}
		if(KSUtil.isNotEmpty(apptab.getVisitorName())){
			getTrContentVisitorName(sb, Messages.visitor_name+"：", apptab.getVisitorName(), apptab.getRecId());
		}
		if(KSUtil.isNotEmpty(apptab.getVisitorId())){
			//访客编号
			getTrContent(sb,Messages.tdvi_visitor_id+"：",apptab.getVisitorId());
		}
		if(NumberUtils.isNotEmpty(apptab.getPreCsId())){
			//前接待客服
			String preCsName = SystemFrame.getInstance().getCustomerNickName(apptab.getPreCsId());
			if(KSUtil.isNotEmpty(preCsName)){
				getTrContent(sb,Messages.tdvi_pre_accept+"：",preCsName);
			}
		}
		if(apptab.getFirstVisitTime()!=null){
			//首次访问时间
			getTrContent(sb,Messages.tdvi_visit_first+"：",KSUtil.dateToTimestampString(apptab.getFirstVisitTime()));
		}
		if(apptab.getPreVisitTime()!=null){
			//前次访问时间
			getTrContent(sb,Messages.tdvi_visit_pretime+"：",KSUtil.dateToTimestampString(apptab.getPreVisitTime()));
		}
		if(apptab.getCurVisitTime()!=null){
			//此次访问时间
			getTrContent(sb,Messages.tdvi_this_entertime+"：",KSUtil.dateToTimestampString(apptab.getCurVisitTime()));
		}
		if(NumberUtils.isNotEmpty(apptab.getTotalVisitTime())){
			//历史访问
			getTrContent(sb,Messages.tdvi_visit_time+"：",apptab.getTotalVisitTime()+" "+Messages.base_lemon);
		}
		
		if(!StringUtils.isEmpty(apptab.getRemark())){
			//备注
			getTrContent(sb,"备注：",apptab.getRemark());
		}
		
		getDivTitleEnd(sb);
		getDivTitleStart(sb, Messages.visitor_source_info,2);
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		//是否可查看区域
		boolean isReOcViewArea = memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name());
		
		//地区
		if(KSUtil.isNotEmpty(apptab.getSourceProvince()) && isReOcViewArea ){
			getTrContentErrorIpSource(sb,Messages.tdvi_source_province+"：",apptab.getSourceProvince(),apptab.getSourceIp());
		}
		//ip
		if(KSUtil.isNotEmpty(apptab.getSourceIp()) && isReOcViewArea ){
			getTrContent(sb,Messages.tdvi_source_ip+"：",apptab.getSourceIp());
		}
		//来源
		String appid = apptab.getAppId();
		boolean isAppIdValid = EteSysCtrl.getInstance().isAppId(appid);
		SdkAppCfgForm appCfgForm = memoryService.getSdkAppCfg(appid);
		if(KSUtil.isNotEmpty(appid)){
			if(isAppIdValid){
				//来源
				StringBuffer fromApp = new StringBuffer();
					fromApp.append(appCfgForm.getAppName()).append(" ");
					if(!StringUtils.isEmpty(apptab.getAppVersion())){
						fromApp.append(apptab.getAppVersion());
					}
				getTrContent(sb,"来源类型："	,fromApp.toString());
			}else{
				if(appCfgForm!=null){
					StringBuffer fromApp = new StringBuffer();
					//来源
					fromApp.append(appCfgForm.getAppName()).append("，").append(apptab.getAppEdition());
					getTrContent(sb,Messages.visitor_source_type+"：",fromApp.toString());
				}
			}
		}
		//设备
		if(KSUtil.isNotEmpty(apptab.getAppDevice())){
			getTrContent(sb,"设备：",apptab.getAppDevice());
		}
		//操作系统
		if(KSUtil.isNotEmpty(apptab.getAppSys())){
			getTrContent(sb,"操作系统：",apptab.getAppSys());
		}
		
		getDivTitleEnd(sb);
		
		if(isAiTags==null){
			isAiTags = LocalSourceCtrl.getInstance().getMemoryService().isVisitorBlocked(IncrementServices.AF_AITAGS.name());
		}
		//标签判断是ai标签 和手动标签 判断权限加载
		if(isAiTags&&KSUtil.isNotEmpty(apptab.getAiTags())){
			List<String> labelList = FastjsonUtils.newInstance().gsonToList(apptab.getAiTags(), String.class);
			getDirDivTitleStart(sb,"访客标签", 3);
			for (String s : labelList) {
				String[] split = s.split(": ");
				if(split.length==2)
					getTrContent(sb, encodeHtmlText(split[0])+"：", encodeHtmlText(split[1].trim()));
				else if(split.length==1)
					getTrContent(sb, encodeHtmlText(split[0])+"：", "");
			}
			getDivTitleEnd(sb);
		}
		sb.append("\t  </div>");
		return sb.toString();
	}
	
	/**
	 * 访客历史记录信息
	 */
	public static String  parseVisitorHistoryInfo2Html(final List<OcHdVisitorInfoForm> appformList, final VisitorHistoryInfo historyInfo){
		StringBuffer sb = new StringBuffer();
		if(appformList==null){
			return "";
		}
		Long prekey = null;
		int i=0;
		if(appformList.size() >0){
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					historyInfo.getBrowser().setData(KS.VALUE, appformList.get(0));
				}
			});
		}
		for(OcHdVisitorInfoForm apptab :appformList){
			Long key = apptab.getRecId();
			if(key.equals(prekey)){
				prekey = key;
				sb.append(parseVisitorInfoToHtml(apptab));
				i++;
				continue;
			}
			if(prekey!=null){
				sb.append("</div><div style=\"margin-top:20px;\">");
			}else{
				sb.append("<div>");
			}
			
			sb.append("");
			sb.append("<div class=\"recordBarAt\" ");
			sb.append("onClick=\"KS.viewRecord(").append(i).append(",this)\">");
			sb.append("<a name=\"").append(key).append("\">");
			sb.append(Messages.base_date+"：");
			sb.append(KSUtil.dateToTimestampString(apptab.getCurEnterTime()));
			sb.append("</a>");
			sb.append("</div>");
			//具体使用信息
			sb.append("<div id=\"hdRec_").append(i).append("\">");
			prekey = key;
			i++;
			sb.append(parseVisitorInfoToHtml(apptab));
		}
		
		return sb.toString();
	}
	/**
	 * 加载公共头部样式
	 * @param css  样式内容
	 */
	public static String loadCommHTML(String css, String body) {
		return loadCommHTML(css, body, "");
	}
	public static String loadCommHTML(String css, String body, String script) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<head>");
		sb.append("\t<title></title>");
		sb.append("\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		sb.append("\t<meta http-equiv=\"pragma\" content=\"no-cache\">");
		sb.append("\t<meta http-equiv=\"cache-control\" content=\"no-cache\">");
		sb.append("\t<meta http-equiv=\"expires\" content=\"0\">");
		sb.append("\t<BASE target=_blank>");
		if (css != null) {
			sb.append("<style type=text/css>");
			sb.append(css);
			sb.append("</style>");
		}
		if (script != null) {
			sb.append("<script type=\"text/javascript\">");
			sb.append(script);
			sb.append("</script>");
		}
		sb.append("</head>");
		sb.append("<body>");
		sb.append(body);
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	
	private static void openKSMIplocation(final CommonRecordPanel commonRecordPanel, String[] datas){
		setStopTitle(commonRecordPanel.getBrowser());
		MainCtrl mainCtrl = MainCtrl.getInstance();
		GmCsErrorIpSourceForm vo = new GmCsErrorIpSourceForm();
		vo.setIp(datas[0]);
		vo.setProvince(datas[1]);
		new KSMIplocation(commonRecordPanel.getShell(), vo, commonRecordPanel.getBrowser(), mainCtrl).open();
	}
	
	public static void setStopTitle(Browser browser){
		if(browser!=null && !browser.isDisposed()){
			browser.execute("if(typeof getSaveJson=='function')getSaveJson()");
		}
	}
	
	/**
	 * 换算图片大小
	 */
	public static String onloadImgLimit() {
		StringBuffer sb = new StringBuffer();
		sb.append("function imgRefreshSize(img) {");
		sb.append("var maxWidth=360,maxHeight = 210,minWidth=45,minHeight=45;");
		sb.append("var imgWidth = img.width, imgHeight = img.height;");
		sb.append("if (imgWidth > maxWidth || imgHeight > maxHeight) {");
		sb.append("var widerThan = img.width / maxWidth, heightThan = img.height / maxHeight;");
		sb.append("if (widerThan > heightThan) {");
		sb.append("imgWidth = maxWidth;");
		sb.append("imgHeight = imgHeight / widerThan;");
		sb.append("} else {");
		sb.append("imgHeight = maxHeight;");
		sb.append("imgWidth = imgWidth / heightThan;");
		sb.append("}");
		sb.append("}");
		sb.append("if (imgWidth < minWidth || imgHeight < minHeight) {");
		sb.append("if (imgWidth > imgHeight) {");
		sb.append("imgWidth = imgWidth * minWidth / imgHeight;");
		sb.append("imgHeight = minHeight;");
		sb.append("img.height = imgHeight;");
		sb.append("if (imgWidth > maxWidth) {");
		sb.append("var pNode = img.parentNode;");// 父节点
		sb.append("pNode.style.display = 'inline-block';");
		sb.append("pNode.style.width = maxWidth+'px';");
		sb.append("pNode.style.overflow = 'hidden';");
		sb.append("}");
		sb.append("} else {");
		sb.append("imgHeight = imgHeight * minHeight / imgWidth;");
		sb.append("imgWidth = minWidth;");
		sb.append("img.width = imgWidth;");
		sb.append("if (imgHeight > maxHeight) {");
		sb.append("var pNode = img.parentNode;");// 父节点
		sb.append("pNode.style.display = 'inline-block';");
		sb.append("pNode.style.height = maxHeight+'px';");
		sb.append("pNode.style.overflow = 'hidden';");
		sb.append("}");
		sb.append("}");
		sb.append("} else {");
		sb.append("if (imgWidth == maxWidth) {");
		sb.append("img.width = imgWidth;");
		sb.append("} else if (imgHeight == maxHeight) {");
		sb.append("img.height = imgHeight;");
		sb.append("}");
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}
	
	public static String trimnull(String str){
		try {
			if(KSUtil.isEmpty(str)){
				return "";
			}
			if(str.contains("%00")){
				str.replaceAll("1", "");
				return str.replaceAll("%00", "");
			}
		} catch (Exception e) {
			PrintInfoUtil.print("去除字符串中的null域 ", e);
		}
		return str;
	}
	
	
	public static String checkHtml(String string){
        if(string == null || string.isEmpty())
            return string;        
        
        String dest = "";
        dest = string.replaceAll("\\\\", "\\\\\\\\").replaceAll("'","\\\\'").replaceAll("\r", " ").replaceAll("\n", " ");
        // %00 NULL
        return trimnull(dest);
	}
}
