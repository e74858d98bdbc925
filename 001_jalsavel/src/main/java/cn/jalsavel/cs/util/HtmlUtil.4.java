package cn.jalsavel.cs.util;
import cn.jalsavel.cs.controller.KSVisistorCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.json.JSONObject;

public class HtmlUtil implements ResourceInterface {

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
                    ids = fileName.split("\\.")[0];
                }
                String url = HtmlUtil.getMicroServiceFileHost() + "/upload/wechat/" + new SimpleDateFormat("yyyy/MM/dd").format(addTime) + "/" + fileName;
                String voiceIcon = Httptools.getBsHost() + "/images/weixin/voice.jpg";
                result = "<img  src=\"" + voiceIcon + "\" onclick=\"playVoice(this,'" + url + "');return;\" id=\"" + ids + "\" style=\"margin-top:5px;\"/>";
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

    private static String clearFonts(String bccontent) {
        if (KSUtil.isEmpty(bccontent))
            return bccontent;
        String regex = "(?ims)<[/|\\s|\\S]?font[^>]+>";//font
        bccontent = bccontent.replaceAll(regex, "");
        regex = "font-size:";
        bccontent = bccontent.replaceAll(regex, "");
        return bccontent;
    }


    public static String showCount(final Object dialog, BaseVisitorInfoForm visitor, String msgId,
                                   Long defal, Long msgRecidId, Integer isRecall, Integer customerId, String customerName, Integer menuId,
                                   String timeText, Long recId, Date sendTime, String message, String videoType) {
        StringBuilder content = new StringBuilder();
        content.append("<div class=\"msg_out\" id=\"out_").append(msgId).append("\"");
        if (dialog instanceof TdDialogRecordForm) {
            TdDialogRecordForm record = (TdDialogRecordForm) dialog;
            if (NumberUtils.isEqualsInt(record.getLocalStatus(), 14)) {
                content.append(" status=\"").append(14).append("\"");
            }
        }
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

        if (NumberUtils.isEqualsInt(menuId, 814)) {
            content.append("<span  style=\"color: ").append("#b4b4b4;\" >").append("  [互动菜单回复]").append("</span>");
        } else if (NumberUtils.isEqualsInt(menuId, 813)) {
            content.append("<span  style=\"color: ").append("#b4b4b4;\" >").append("  [互动菜单触发]").append("</span>");
        }

        if (customerId == 9) {
            content.append("<span  style=\"color: ").append("#b4b4b4;\" >").append("  [离线消息]").append("</span>");
        } else if (isAuxiliary(recId, customerId)) {
            if (sendTime == null) {
                sendTime = new Date();
            }
            String text = Html2Text(message);
            try {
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
        if (recId != null) {
            content.append(" imgRecId= \"").append(recId).append("\" ");

        }
        if (videoType != null) {
            content.append(" videoType=\"").append(recId).append("\" ");

        }
        content.append(" >");
        content.append(message);
        content.append("</span>");
        if (customerId == 1 && message.contains("playVoice")) {
            content.append(voice2words(msgId, message, recId));
        }
        content.append("</div> ");
        return content.toString();
    }

    private static void dealUnReadMsg(BaseVisitorInfoForm visitor, String msgId, Long defal, StringBuilder content) {
        String[] read = KSVisistorCtrl.getInstance().getBaiduReadStatus(defal, msgId, visitor);//读、未读状态的文字和颜色
        if (read != null) {
            content.append("<span id=\"").append("baiduUnred_").append(msgId).append("\" > ");
            content.append("<span  style=\";color: ").append(read[1]).append("\" >").append(read[0]).append("</span>");
            content.append("</span>");
        }
    }

    public static String showGreetings(Long defal, String conten) {
        try {
            if (defal == null || KSUtil.isEmpty(conten)) {
                return conten;
            }
            LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
            if (isNotWord == null) {
                isNotWord = !memoryService.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name());
            }
            TdVisitorInfoForm baseVisitorInfo = memoryService.getTdVisitorInfo(defal, false);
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
    }

    private static Boolean isNotWord;//无权查看关键词时为true，关键词需屏蔽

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
    }

    private static Boolean isAuxiliaryAF;
    private static Boolean isVoicetotext;//是否开启了语音转文字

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

    public static String getMicroServiceFileHost() {
        return Httptools.getUrlCenter();
    }

    private static Map<String, String> douyinEmotionsMap = new HashMap<>();
    private static Map<String, String> baidEmotionsMap = new HashMap<>();
    private static Map<String, String> JRTTEmotionsMap = new HashMap<>();

    private static String setLinkman(Integer customerId, String visitorName) {
        if (customerId != null && visitorName != null && NumberUtils.isEqualsInt(customerId, 1) && KSUtil.isNotEmpty(visitorName)) {
            return MainCtrl.getInstance().getMessageCtrl().getLinkman(visitorName);
        }
        return visitorName;
    }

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

}
