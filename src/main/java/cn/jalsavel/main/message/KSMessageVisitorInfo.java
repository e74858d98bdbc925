/*
 * Renders visitor details as generated HTML inside an embedded SWT Browser. There are three
 * builders, for web-chat, WeChat-style and SDK visitor forms. Each one starts from the shared
 * header that buildHtmlHeader returns and ends by closing the body and calling setText once.
 * Privilege and service checks on the local memory service decide which rows appear. The
 * dialog-tag lookup passes a callback that re-runs the same builder when a classification arrives.
 * Scripts in the page send messages back to Java by setting document.title, and execute calls push
 * updates into the page with escapeJs-wrapped arguments.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSMIplocation;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.KSRName;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.generalmanage.GmCsErrorIpSourceForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.QwAssistRoomUserForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONObject;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * <b>访客信息</b>
 */
public class KSMessageVisitorInfo extends Browser {
	
	/**
	 * The constructor only passes parent and style to the Browser. The page stays empty and title
	 * messages are not handled until init registers the listener.
	 */
	public KSMessageVisitorInfo(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * SWT widgets refuse subclasses through checkSubclass, and the empty override is what allows
	 * this class to extend Browser.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/** 此参数配置是否需要显示AI标签 */
	private Boolean aiTagsEnabled;
	
	/**
	 * 初始化
	 */
	public void init(){
		
		//进行右键弹出菜单更改
		SWTUtil.appendContextMenuJs(this);
		
		//注册TitleListener事件
		registerTitleListener();
		
	}
	
	/**
	 * 渲染访客信息
	 * 
	 * @param visitorForm
	 */
	public void renderVisitorInfo(TdVisitorInfoForm visitorForm) {
		// A null form leaves the currently shown page as it is instead of clearing it.
		if(visitorForm==null) return;
		
		// The whole document is built in this buffer and applied with one setText at the end, so
		// the page is replaced only after building finishes. Each getDivTitleStart section needs a
		// matching getDivTitleEnd.
		StringBuilder sb=new StringBuilder();
		sb.append(buildHtmlHeader());
		//客户端版本
		String mainver = MySetupDao.newInstance().getBaseConfigValue("mainver");
		//本地内存服务
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		//是否有权限
		boolean sign = localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWKEYWORDS.name());
		
		// The client version only picks the first section's title here. The sign privilege read
		// above later decides three things: whether other info is filtered, whether the source
		// link may jump, and whether the advertising section is built at all.
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)){
			HtmlUtil.getDivTitleStart(sb, Messages.bar_personbase,1);
		}else{
			HtmlUtil.getDivTitleStart(sb, Messages.message_info,1);
		}
		
		if (KSUtil.isNotEmpty(visitorForm.getVisitorName())) {
			HtmlUtil.getTrContentVisitorName(sb, Messages.visitor_name+"：", visitorForm.getVisitorName(), visitorForm.getRecId());
		}
		if (KSUtil.isNotEmpty(visitorForm.getVisitorId())) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visitor_id+"：", visitorForm.getVisitorId());
		}
		
		LocalMemoryService lms = LocalSourceCtrl.getInstance().getMemoryService();
		//是否有权限
		boolean blocked = lms.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		// The history record id row needs both a record id and a true AF_OC_RECID answer from
		// isVisitorBlocked. The WeChat and SDK builders gate their record id rows the same way.
		if(visitorForm.getRecId() != null && blocked){
			HtmlUtil.getTrContent(sb, Messages.history_recid+"：", visitorForm.getRecId());
		}
		// The previous-agent row appears only when the id is non-empty and SystemFrame resolves it
		// to a non-empty name.
		if (NumberUtils.isNotEmpty(visitorForm.getPreCsId())) {
			String csName = SystemFrame.getInstance().getCsName(visitorForm.getPreCsId());
			if (KSUtil.isNotEmpty(csName)) {
				HtmlUtil.getTrContent(sb, Messages.tdvi_pre_accept+"：", csName);
			}
		}
		if (visitorForm.getFirstVisitTime() != null) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visit_first+"：", KSUtil.dateToTimestampString(visitorForm.getFirstVisitTime()));
		}
		if (visitorForm.getPreVisitTime() != null) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visit_pretime+"：", KSUtil.dateToTimestampString(visitorForm.getPreVisitTime()));
		}
		if (visitorForm.getCurEnterTime() != null) {
			/** 本次进入时间 */
			Date enterTime = visitorForm.getCurEnterTime();
			HtmlUtil.getTrContent(sb, Messages.tdvi_this_entertime+"：", KSUtil.dateToTimestampString(enterTime));
			/** 离开时间 */
			Date acceptTime = visitorForm.getLeaveTime();
			/** 访客当前状态，为空时按6处理；状态6时按离开时间计算停留时长 */
			Integer baseCurStatus = NumberUtils.defaultValue(visitorForm.getBaseCurStatus(), 6);
			long stayTime = 0;
			// The offset in seconds must be numeric text. Long.parseLong throws on null or
			// non-numeric values, and nothing in this method catches that, so no page is set.
			String differSeconds = MySetupDao.newInstance().getDifferSeconds();
			// Status 6, which is also the default for a null status, measures the stay from entry
			// to leave time. Any other status measures it to the current clock. The offset is
			// added in milliseconds in both cases. Example: entry 10:00:00, leave 10:05:30 and
			// offset 0 give 330000 / 1000 = 330 seconds.
			if(NumberUtils.isEqualsInt(baseCurStatus,6)){
				// A missing leave time is set to now and written back into the form. Later renders
				// of the same form then keep that value instead of growing.
				if(acceptTime == null){
					acceptTime = new Date();
					visitorForm.setLeaveTime(acceptTime);
				}
				stayTime = ((acceptTime.getTime()+Long.parseLong(differSeconds)*1000L) - enterTime.getTime())/1000;
			}else{
				stayTime = ((System.currentTimeMillis()+Long.parseLong(differSeconds)*1000L) - enterTime.getTime())/1000;
			}
			// time2String formats the whole seconds computed above; the integer division drops any
			// remaining milliseconds.
			HtmlUtil.getTrContent(sb, "本次停留：", KSUtil.time2String(Long.valueOf(stayTime)));
		}
		if (NumberUtils.isNotEmpty(visitorForm.getTotalVisitTime())) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visit_time+"：", visitorForm.getTotalVisitTime()+" "+Messages.base_lemon);
		}
		
		if (NumberUtils.isNotEmpty(visitorForm.getPreVisitPages())) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visit_pages+"：", visitorForm.getPreVisitPages()+" "+Messages.base_page);
		}
		// The other-info row is built when there is info text or the more-orders flag is set. With
		// only the flag, the row holds nothing but the more link.
		if (KSUtil.isNotEmpty(visitorForm.getInfo()) || KSUtil.getBoolean(visitorForm.getHasMoreOrder())) {
			
			String strInfo=visitorForm.getInfo(); 
			if(KSUtil.isNotEmpty(strInfo)){
				try{
					// The leading "[]<br/>" is cut only when more text follows it. For example,
					// "[]<br/>abc" becomes "abc", while a value of exactly "[]<br/>" passes to
					// decoding unchanged.
					if(strInfo.startsWith("[]<br/>")&&strInfo.length()>("[]<br/>").length()){
						strInfo=strInfo.substring(("[]<br/>").length());
					}						
					// If decoding throws, the error is printed and rendering goes on with the text
					// as it stood before decoding.
					strInfo=HtmlUtil.stringDecode(strInfo);
				}catch(Throwable e){
					//临时打印
					PrintInfoUtil.print("KSMessageVisitorInfo 临时记录解码 ："+strInfo , e);
				}
			}
			
			// Without the keyword privilege, the info goes through advInfoFilterHandle before it
			// is shown.
			if(!sign) strInfo = HtmlUtil.advInfoFilterHandle(strInfo);
			
			// A null info, which is possible when only the more-orders flag is set, starts an
			// empty buffer so the link can still be appended.
			StringBuilder str=new StringBuilder(strInfo == null ? "" : strInfo);
			if (KSUtil.getBoolean(visitorForm.getHasMoreOrder())) {
				if(str.length()>0){
					str.append("<br/>");
				}
				// The link calls the page's showMoreOrder with the escaped visitor name. That
				// script sets the title to showorder=<name>, and the title listener then opens the
				// VIP member view.
				str.append("<span class=\"link\" title=\"").append(Messages.message_more).append("\" onClick=\"showMoreOrder('"+escapeJs(visitorForm.getVisitorName())+"')\"").append(">").append(Messages.message_more).append("</span>");
			}
			if (KSUtil.isNotEmpty(str.toString())) {
				// "_info" is the element id that the page's setInfo writes into. This cell is what
				// updateInfo can later replace.
				HtmlUtil.getTrContent(sb, Messages.tdvi_otherinfo+"：", str.toString(),"_info");
			}
		}
		if(visitorForm != null){
			// formatCommand returns the tag text used right now. When its callback receives a
			// classification form, it stores the id on the visitor form and re-renders the whole
			// page, so the tag row reflects the new classification. Exceptions reported to
			// doException are ignored.
			String dialogTag = lms.formatCommand(visitorForm, new KsCommCommand() {
				@Override
				public void doException(Throwable e) {
				}
				@Override
				public void doCallback(Object value) {
					if(value instanceof OcDialogClassificationCfgForm){
						OcDialogClassificationCfgForm form = (OcDialogClassificationCfgForm)value;
						visitorForm.setDialogClassification(form.getId());
						KSMessageVisitorInfo.this.renderVisitorInfo(visitorForm);
					}
				}
			});
			if (KSUtil.isNotEmpty(dialogTag)) {
				HtmlUtil.getTrContent(sb, "对话标签：", KSUtil.getString(dialogTag));
			}
			if(KSUtil.isNotEmpty(visitorForm.getDialogSummary())){
				HtmlUtil.getTrContent(sb, "对话小记：", KSUtil.getString(visitorForm.getDialogSummary()));
			}
		}
		// Closes the basic-info section before the source section opens.
		HtmlUtil.getDivTitleEnd(sb);
		
		HtmlUtil.getDivTitleStart(sb, Messages.visitor_source_info,2);
		
		// areaOnline gates the province, IP and IP-info rows. sourceOnline gates the source type
		// and source link rows.
		boolean areaOnline = localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name());
		boolean sourceOnline = localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWSOURCE.name());
		if (KSUtil.isNotEmpty(visitorForm.getSourceProvince()) && areaOnline) {
			HtmlUtil.getTrContentErrorIpSource(sb, Messages.tdvi_source_province+"：", visitorForm.getSourceProvince(),visitorForm.getSourceIp());
		}
		if (KSUtil.isNotEmpty(visitorForm.getSourceIp()) && areaOnline) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_source_ip+"：", visitorForm.getSourceIp());
		}
		// The revised IP details and their remark need the separate RE_LOOKIPNEWS privilege,
		// independent of areaOnline.
		if(localMemoryService.isVisitorOnline(Privileges.RE_LOOKIPNEWS.name())){
			//IP详细信息修正
			String reviseIpInfo = visitorForm.getReviseIpInfo();
			if(KSUtil.isNotEmpty(reviseIpInfo)){
				HtmlUtil.getTrContent(sb, Messages.tdvi_amendip+"：", reviseIpInfo);
			}
			//最新变更备注
			String ipRemark = visitorForm.getReviseRemark();
			if(KSUtil.isNotEmpty(ipRemark)){
				HtmlUtil.getTrContent(sb, Messages.tdvi_ip_infotip+"：", ipRemark);
			}
		}
		if (KSUtil.isNotEmpty(visitorForm.getSourceIpInfo()) && areaOnline) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_ip_info+"：", visitorForm.getSourceIpInfo());
		}
		
		// getSourceType works from the numeric type and the URL. When its result is non-empty and
		// the type is 2, the row shows the search prompt filled with the search engine name
		// instead of that result.
		String sourceType = HtmlUtil.getSourceType(visitorForm.getSourceType(), visitorForm.getSourceUrl());
		if (sourceOnline && KSUtil.isNotEmpty(sourceType)) {
			if(NumberUtils.isEqualsInt(2, visitorForm.getSourceType())){
				HtmlUtil.getTrContent(sb, Messages.tdvi_source_type+"：", KSUtil.getPromptingString(Messages.visitor_sourcetype_search, visitorForm.getSearchEngine()));
			}else{
				HtmlUtil.getTrContent(sb, Messages.tdvi_source_type+"：", sourceType);
			}
		}
		// Everything inside this check uses the RE_HIDE_VISITOR_INFO_URL answer. Without it, the
		// "_curViewPage" and "_curViewPageTitle" cells are missing, so setUrlAndTitle, called
		// through updateViewPage, finds no target elements.
		if (localMemoryService.isVisitorOnline(Privileges.RE_HIDE_VISITOR_INFO_URL.name())) {
			if (sourceOnline && KSUtil.isNotEmpty(visitorForm.getSourceDomain())) {
				// 加权限控制,控制可以跳转
				boolean canJump = (sign || KSUtil.isEmpty(visitorForm.getKeyword()));
				// The source link may jump when the user holds the keyword privilege or the
				// visitor has no search keyword.
				HtmlUtil.getTrContent(sb, Messages.tdvi_source_link+"：", KSStringUtil.createTackLink(visitorForm.getSourceUrl(), visitorForm.getSourceDomain(),canJump));
			}
			String curViewPage = visitorForm.getCurViewPage();
			if (KSUtil.isNotEmpty(curViewPage)) {
				HtmlUtil.getTrContent(sb, Messages.tdvi_view_page+"：", KSStringUtil.createTackLink(curViewPage, curViewPage),"_curViewPage");
			}
			if (KSUtil.isNotEmpty(visitorForm.getCurViewPageTitle())) {
				HtmlUtil.getTrContent(sb, Messages.tdvi_view_pagetitle+"：", visitorForm.getCurViewPageTitle(),"_curViewPageTitle");
			}
			if (KSUtil.isNotEmpty(visitorForm.getDiaPage())) {
				HtmlUtil.getTrContent(sb, Messages.tdvi_diapage+"：", KSStringUtil.createTackLink(visitorForm.getDiaPage(), visitorForm.getDiaPage()),"_diaPage");
			}
		}
		// The source site row is added on every render, whatever getAreaName returns for the site
		// id.
		String sourceSite = LocalSourceCtrl.getInstance().getMemoryService().getAreaName(visitorForm.getSiteId());
		HtmlUtil.getTrContent(sb, Messages.tdvi_source_site+"：", KSUtil.getString(sourceSite));
		HtmlUtil.getDivTitleEnd(sb);
		
		// flag stays true until the first advertising row opens the section. After that,
		// appendAdSectionTitle returns false, so the title is written once and the closing tag
		// below is added only if the section was opened.
		boolean flag = true;
		
		// The whole advertising section, keywords and custom fields alike, requires the keyword
		// privilege.
		if(sign){
				if(KSUtil.isNotEmpty(visitorForm.getKeyword())){
					String keyword = StringUtils.htmlToStr(visitorForm.getKeyword());
					flag = appendAdSectionTitle(sb, flag);
					HtmlUtil.getTrContent(sb, Messages.tdvi_search_keyword+"：", keyword);
				}
				String keywordDialog = visitorForm.getKeywordDialog();
				if(KSUtil.isNotEmpty(keywordDialog)){
					String keyword = StringUtils.htmlToStr(keywordDialog);
					flag = appendAdSectionTitle(sb, flag);
					HtmlUtil.getTrContent(sb, Messages.tdvi_search_dialogword+"：", keyword);
				}
				String bidWord = visitorForm.getBidWord();
				if(KSUtil.isNotEmpty(bidWord)){
					String keyword = StringUtils.htmlToStr(bidWord);
					flag = appendAdSectionTitle(sb, flag);
					HtmlUtil.getTrContent(sb, Messages.tdvi_search_bidword+"：", keyword);
				}
				String keywordAll = visitorForm.getKeywordAll();
				if(KSUtil.isNotEmpty(keywordAll)){
					String keyword = StringUtils.htmlToStr(keywordAll);
					flag = appendAdSectionTitle(sb, flag);
					HtmlUtil.getTrContent(sb, Messages.tdvi_search_keywordall+"：", keyword);
				}
				String visitorCustomField = visitorForm.getVisitorCustomField();
				// Custom fields are skipped when the text is empty, "{}" or the literal "null". A
				// parse error is printed after the section title may already have been written,
				// and flag still makes the closing tag follow.
				if(KSUtil.isNotEmpty(visitorCustomField)
						&&!"{}".equals(visitorCustomField)&&!"null".equals(visitorCustomField)){
					try {
						flag = appendAdSectionTitle(sb, flag);
						/** ---------转换    				自动义来源信息-------------- */
						JSONObject cFSite = JSONObject.fromObject(visitorCustomField);
						if(!"null".equals(cFSite) && cFSite!=null){
							int length = cFSite.size();// 判断是否有自定义信息
							if (length > 0) {
								Set set = cFSite.keySet();
								for (Iterator iter = set.iterator(); iter.hasNext();) {
									String dString = String.valueOf(iter.next());
									// The keys inAwake and awakeEnable are not shown. Every other
									// key with non-empty text becomes a row labelled by the key
									// itself.
									if(dString.equals("inAwake")||dString.equals("awakeEnable")) continue;
									String info = cFSite.getString(dString);
									if(KSUtil.isNotEmpty(info)){
										HtmlUtil.getTrWidth12Content(sb, dString+"：", info);
									}
								}
							}
						}
					} catch(Exception e){
						//后台格式化异常(json数据有误)
						PrintInfoUtil.print("自动义来源: "+visitorCustomField, e);
					}
				}
		}
		if(!flag){
			HtmlUtil.getDivTitleEnd(sb);
		}
		
		//注意：第一次进来的时候这个值是空的，所有要想办法更新aiTagsEnabled开关
		if(aiTagsEnabled == null) aiTagsEnabled = lms.isVisitorBlocked(IncrementServices.AF_AITAGS.name());
	    // aiTagsEnabled is read once from isVisitorBlocked on the first render by any of the three
	    // builders, then kept in the field. Later renders on this widget reuse that first answer.
	    if(aiTagsEnabled && KSUtil.isNotEmpty(visitorForm.getAiTags())){
	    	//将json数组转为List<>
	    	List<String> aiTagsList = FastjsonUtils.newInstance().gsonToList(visitorForm.getAiTags(), String.class);
			HtmlUtil.getDivTitleStart(sb, "访客标签",3);
	    	for(String key : aiTagsList){
	    		//截取key和value
	    		String[] arr = key.split(": ");
	    		// Tags have the form "name: value" and are split on ": ". "Age: 30" gives Age with
	    		// 30. "Age: " or "Age" gives Age with an empty value, because split drops trailing
	    		// empties. A tag with two separators is skipped.
	    		if(arr.length == 2) HtmlUtil.getTrContent(sb,arr[0] + "：",arr[1].trim());
	    		else if(arr.length == 1) HtmlUtil.getTrContent(sb,arr[0] + "：","");
	    	}
			HtmlUtil.getDivTitleEnd(sb);
	    }
		
		// The system section is always opened and closed, even when every row inside it is empty.
		HtmlUtil.getDivTitleStart(sb, Messages.visitor_system_info,3);
		if(KSUtil.isNotEmpty(visitorForm.getResolution())){
			HtmlUtil.getTrContent(sb, Messages.tdvi_system_resolution+"：", visitorForm.getResolution());
		}
		if(KSUtil.isNotEmpty(visitorForm.getDisplayColor())){
			// Colour text that does not already contain "位彩色" is wrapped in the unit prompt. Text
			// that contains it is shown as is.
			HtmlUtil.getTrContent(sb, Messages.tdvi_system_displaycolor+"：", visitorForm.getDisplayColor().indexOf("位彩色")==-1?KSUtil.getPromptingString(Messages.visitor_system_displaycolorunit,visitorForm.getDisplayColor()):visitorForm.getDisplayColor());
		}
		if(KSUtil.isNotEmpty(visitorForm.getOperatingSystem())){
			HtmlUtil.getTrContent(sb, Messages.tdvi_system_os+"：", visitorForm.getOperatingSystem());
		}
		if(KSUtil.isNotEmpty(visitorForm.getBrowser())){
			HtmlUtil.getTrContent(sb, Messages.tdvi_system_browser+"：", visitorForm.getBrowser());
		}
		if(KSUtil.isNotEmpty(visitorForm.getLanguage())){
			HtmlUtil.getTrContent(sb, Messages.tdvi_system_lang+"：", KSUtil.getBrowserLang(visitorForm.getLanguage()));
		}
		if(KSUtil.isNotEmpty(visitorForm.getUserAgent())){
			HtmlUtil.getTrContent(sb, Messages.tdvi_system_useragent+"：", KSUtil.getBrowserLang(visitorForm.getUserAgent()));
		}
		HtmlUtil.getDivTitleEnd(sb);
		// These close the padded div, body and html that buildHtmlHeader leaves open.
		sb.append("\t  </div>");
		sb.append("\t</body>");
		sb.append("</html>");
		this.setText(sb.toString());
		
	}
	
	/**
	 * 首次调用时输出广告信息标题，返回false表示标题已输出
	 */
	private boolean appendAdSectionTitle(final StringBuilder sb, boolean flag) {
		// The section title is written only while flag is still true. The method always returns
		// false, so callers pass the result back in and the title appears once.
		if(flag){
			HtmlUtil.getDivTitleStart(sb, "广告信息", 2);
		}
		return false;
	}

	/**
	 * Returns the shared head and opening body for all three builders. The string ends inside a
	 * padded div, so callers must append the closing div, body and html themselves.
	 */
	private String buildHtmlHeader(){
		StringBuilder sb=new StringBuilder();
		String imgPath= "file:///"+ SWTResourceManager.getDir().replace("\\","/") +  SWTResourceManager.getInstance().getImagePath(KSRName.getInstance().main_tdvi);
		sb.append("<html>");
		sb.append("\t<head>");
		sb.append("\t\t<title></title>");
		sb.append("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		sb.append("   \t<style type=\"text/css\">\n");
		sb.append("\t\t\t*{ padding:0px; margin:0px;font-family:'微软雅黑'}");
		sb.append("\t\t\tbody{background:#fff;}");
		sb.append("\t\t\t.cont1{padding-top:5px;}");
		sb.append("\t\t\t.cont1_1,.cont1_m{ float:left;}");
		sb.append("\t\t\t.cont1_m{overflow:auto;zoom:1;}");
		// The three section title classes use the same image at vertical offsets 0, -24px and
		// -48px. The number passed to getDivTitleStart selects among these classes.
		sb.append("\t\t\t.cont1_1{background: url("+ imgPath + ") 0 0 no-repeat; height:23px; line-height:23px; padding-left:25px; color:#3e1e1e; font-weight:bold;font-size:14px;}");
		sb.append("\t\t\t.cont1_m{height:1px;width:70%;margin:11px 10px 0px 5px; border-top:1px solid #dadada; display:inherit;}");
		sb.append("\t\t\t.cont1_bot_l{ padding-left:28px;}");
		sb.append("\t\t\t.cont1_2{background: url("+ imgPath + ") 0 -24px  no-repeat; height:23px; line-height:23px; padding-left:25px; color:#3e1e1e; font-weight:bold; float:left;font-size:14px;}");
		sb.append("\t\t\t.cont1_3{background: url("+ imgPath + ") 0 -48px no-repeat; height:23px; line-height:23px; padding-left:25px; color:#3e1e1e; font-weight:bold; float:left;font-size:14px;}");
		sb.append("\t\t\t.innerTb {margin:1px 0px 0px 0px;}");
		sb.append("\t\t\t.innerTb td{padding-left:10px;line-height:21px;vertical-align:top;}");
		sb.append("\t\t\t.label{ color:#808080;font-size:12px;width:100px;text-align:right;word-break: break-all;}");
		sb.append("\t\t\t.distext{color:#3e1e1e;font-size:12px;word-break:break-all;word-wrap:break-word;}");
		sb.append("\t\t\t.labelLeft{ color:#808080;font-size:12px;width:70px;text-align:left;word-break: break-all;}");
		sb.append("\t\t\ta:link,a:visited{color:#4BB4E7;}");
		sb.append("\t\t\t.link{color:#4BB4E7;cursor:pointer;}");
		sb.append("\t\t</style>\n");
		sb.append("\t\t<script type=\"text/javascript\">\n");
		// getSaveJson blanks the title, and invokeSaveJson calls it at the start of every title
		// event. After the reset, a repeat of the same message is again a change of title.
		sb.append("\t\t\tfunction getSaveJson(){");
		sb.append("\t\t\t\tdocument.title='';");
		sb.append("\t\t\t}");
		// The URL and title are inserted as text nodes, so they appear literally and are not
		// parsed as markup.
		sb.append("\t\t\tfunction setUrlAndTitle(url,title){\n");
		sb.append("\t\t\t\tvar pageEl=document.getElementById('_curViewPage');\n");
		sb.append("\t\t\t\tpageEl.innerHTML='';\n");
		sb.append("\t\t\t\tvar linkEl=document.createElement('a');\n");
		sb.append("\t\t\t\tlinkEl.href=url;\n");
		sb.append("\t\t\t\tlinkEl.target='_blank';\n");
		sb.append("\t\t\t\tlinkEl.appendChild(document.createTextNode(url));\n");
		sb.append("\t\t\t\tpageEl.appendChild(linkEl);\n");
		sb.append("\t\t\t\tvar titleEl=document.getElementById('_curViewPageTitle');\n");
		sb.append("\t\t\t\ttitleEl.innerHTML='';\n");
		sb.append("\t\t\t\ttitleEl.appendChild(document.createTextNode(title));\n");
		sb.append("\t\t\t}\n");
		// setInfo assigns innerHTML, so markup in the passed info is rendered. It needs an "_info"
		// element to exist on the page.
		sb.append("\t\t\tfunction setInfo(info){\n");
		sb.append("\t\t\t\tdocument.getElementById('_info').innerHTML=info;\n");
		sb.append("\t\t\t}\n");
		// The title takes the form IP=<ip>§<province>. The listener splits it on "§" and opens the
		// IP error report.
		sb.append("\t\t\tfunction submitIpErrorReport(_sourceIp,_sourceProvince){\n");
		sb.append("\t            document.title='IP='+_sourceIp+'§'+_sourceProvince;");
		sb.append("\t\t\t}\n");
		// The title takes the form VI=<record id>. The listener opens the visitor card for that
		// id.
		sb.append("\t\t\tfunction changeViName(_ri){\n");
		sb.append("\t            document.title='VI='+_ri;");
		sb.append("\t\t\t}\n");
		// The title takes the form showorder=<visitor name>. The listener strips a trailing
		// dash-number part and opens the member view.
		sb.append("\t\t\tfunction showMoreOrder(v){\n");
		sb.append("\t            document.title='showorder='+v;");
		sb.append("\t\t\t}\n");
		// defaultOpenTack stores the value in defaultUrl and reports it with the DEFAULTOPENTACK=§
		// title prefix. getDefaultUrl returns the stored value.
		sb.append(" var defaultUrl ='' ;  \n ");
		sb.append("function defaultOpenTack(value){ ");
		sb.append("\tdefaultUrl = value ;");
		sb.append("\tdocument.title=\"DEFAULTOPENTACK=§\"+value;");
		sb.append("}\n");
		sb.append("function getDefaultUrl(){ ");
		sb.append("\treturn defaultUrl;");
		sb.append("}");
		sb.append("function setDefaultUrl(value){ ");
		sb.append("\tdefaultUrl  = '' ;");
		sb.append("}");
		sb.append("function getDefaultUrl(){ ");
		sb.append("\treturn defaultUrl;");
		sb.append("}");
		sb.append("function setDefaultUrl(value){ ");
		sb.append("\tdefaultUrl  = '' ;");
		sb.append("}");
		// Context-menu script is added to the same script block before it closes.
		HtmlUtil.appendContextMenuJs(sb);
		sb.append("\t\t</script>");
		sb.append("\t</head>");
		sb.append("\t<body>");
		sb.append("\t  <div style=\"padding-left:10px;\">");
		return sb.toString();
	}

	/**
	 * Both forms are dereferenced with no null check. When the dialog account type is 7, only
	 * group members or private contact details are written, and the page is then closed and shown
	 * without the rows below.
	 */
	public void renderWxVisitorInfo(WxVisitorDialogForm dialogForm, WxVisitorInfoForm visitorForm) {
		StringBuilder sb = new StringBuilder();
		sb.append(buildHtmlHeader());
		
		HtmlUtil.getDivTitleStart(sb, Messages.bar_personbase,1);
		if(NumberUtils.isEqualsInt(dialogForm.getAccountType(), 7)) {
			//群聊
			if (NumberUtils.isEqualsInt(visitorForm.getIsRoom(), 1)) {
				appendGroupChatMembers(sb, dialogForm, visitorForm);
			} else {
				appendPrivateContactDetails(sb, dialogForm, visitorForm);
			}
			sb.append("\t  </div>");
			sb.append("\t</body>");
			sb.append("</html>");
			this.setText(sb.toString());
			return;
		}
		String wxNick = KSUtil.getString(visitorForm.getWxNick());
		// The nickname row is written on every call, even with an empty nickname.
		HtmlUtil.getTrContentVisitorName(sb, Messages.micro_nickname+"：", wxNick, null);
		String realName = visitorForm.getRealName();
		if(KSUtil.isNotEmpty(realName)){
			//备注名称
			HtmlUtil.getTrContentVisitorName(sb, "备注名称：", realName, null);
		}
		
		Integer accountType = visitorForm.getAccountType();
		String wxAccNo=visitorForm.getAccountName();
		// The account row's label comes from visitorForm's own account type: 3 to 7 each have a
		// label, and anything else uses the public-account label. For type 6, the value becomes
		// the subscribe scene's display text, or the WX_SUBSCRIBESCENE_SHIPH text when no scene is
		// set.
		if(wxAccNo!=null){
			String key = Messages.tdvi_thepublic;
			if(NumberUtils.isEqualsInt(accountType, 3)){
				key = "微信小程序";
			}else if(NumberUtils.isEqualsInt(accountType, 4)){
				key = "来源微博";
			}else if(NumberUtils.isEqualsInt(accountType, 5)){
				key = "抖音企业号";
			}else if(NumberUtils.isEqualsInt(accountType, 6)){
				key = "接入场景";
				String subscribeScene = visitorForm.getWxSubscribeScene();
				if(KSUtil.isNotEmpty(subscribeScene)) wxAccNo = CcConstant.WX_SUBSCRIBESCENE.getShowValue(subscribeScene);
				else wxAccNo = CcConstant.WX_SUBSCRIBESCENE.getShowValue(CcConstant.WX_SUBSCRIBESCENE.WX_SUBSCRIBESCENE_SHIPH.getValue());
			} else if (NumberUtils.isEqualsInt(accountType, 7)) {
				key = "企业名称";
			}
			HtmlUtil.getTrContent(sb, key+"：", wxAccNo);
		}
		
		if(KSUtil.isNotEmpty(visitorForm.getWxId())){
			HtmlUtil.getTrContent(sb, Messages.visitor_id+"：", visitorForm.getWxId());
		}

		LocalMemoryService lms = LocalSourceCtrl.getInstance().getMemoryService();
		//是否有权限
		boolean blocked = lms.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		if(dialogForm.getBaseRecId() != null && blocked){
			HtmlUtil.getTrContent(sb, Messages.history_recid+"：", dialogForm.getBaseRecId());
		}
		
		Integer sex = visitorForm.getWxSex();
		// 1 maps to men and 2 to women. 0, null and any other value show unknown.
		String sexStr = Messages.micro_unknown;
		if(sex != null){
			if(sex.intValue() == 1){
				sexStr = Messages.base_men;
			}else if(sex.intValue() == 0){
				sexStr = Messages.micro_unknown;
			}else if(sex.intValue() == 2){
				sexStr = Messages.base_women;
			}
		}
		HtmlUtil.getTrContent(sb, Messages.micro_sex+"：", sexStr);
		String city = visitorForm.getWxCity();
		if(KSUtil.isNotEmpty(city)){
			HtmlUtil.getTrContent(sb, Messages.micro_area+"：", city);
		}
		
		// The status is checked for null before subscribeStatusText, whose switch would throw when
		// unboxing null.
		if(visitorForm.getWxSubscribeStatus() != null) HtmlUtil.getTrContent(sb, "关注状态：", subscribeStatusText(visitorForm.getWxSubscribeStatus()));
		// For account type 6, the account name row takes the place of the subscribe-source row.
		if(NumberUtils.isEqualsInt(accountType, 6)) HtmlUtil.getTrContent(sb, "账号名称：", visitorForm.getAccountName());
		else if(visitorForm.getWxSubscribeScene() != null) HtmlUtil.getTrContent(sb, "关注来源：", CcConstant.WX_POSITIONTYPE.getShowValue(visitorForm.getWxSubscribeScene()));
		if(visitorForm.getWxSubscribeTime() != null) HtmlUtil.getTrContent(sb, "关注时间：", KSUtil.dateToTimestampString(visitorForm.getWxSubscribeTime()));
		if(visitorForm.getWxCampaignId() != null) HtmlUtil.getTrContent(sb, "微信计划ID：", KSUtil.getString(visitorForm.getWxCampaignId()));
		if(visitorForm.getWxAdGroupId() != null) HtmlUtil.getTrContent(sb, "微信广告组ID：", KSUtil.getString(visitorForm.getWxAdGroupId()));
		if(visitorForm.getWxPositionType() != null) HtmlUtil.getTrContent(sb, "广告位置：", CcConstant.WX_POSITIONTYPE.getShowValue(visitorForm.getWxPositionType()));
		if(visitorForm.getActivityStatus() != null) HtmlUtil.getTrContent(sb, "活跃度：", CcConstant.WX_ACTIVITYSTATUS.getShowValue(visitorForm.getActivityStatus()));
		
		if(visitorForm.getAddTime() != null){
			HtmlUtil.getTrContent(sb, Messages.tdvi_visit_first+"：", KSUtil.dateToTimestampString(visitorForm.getAddTime()));
		}
		
		String joinCsIds = visitorForm.getJoinCsIds();
		// joinCsIds is a comma list of agent ids. With status 1, the second id is shown, and only
		// if it exists; any other status shows the first id. Example: "12,34" shows agent 34 with
		// status 1 and agent 12 with status 3, while "12" with status 1 shows no row.
		if(joinCsIds!=null&&!"".equals(joinCsIds)){
			String[] csIds = joinCsIds.split(",");
			if(csIds.length>1&&NumberUtils.isEqualsInt(dialogForm.getBaseCurStatus(), 1)){
				String csName = SystemFrame.getInstance().getCsName(NumberUtils.object2Integer(csIds[1]));
				HtmlUtil.getTrContent(sb, Messages.visitor_accept+"：", csName);
			}
			else if(!NumberUtils.isEqualsInt(dialogForm.getBaseCurStatus(), 1)){
				String csName = SystemFrame.getInstance().getCsName(NumberUtils.object2Integer(csIds[0]));
				HtmlUtil.getTrContent(sb, Messages.visitor_accept+"：", csName);
			}
		}

		// The entry time comes from queryVisitTime first and falls back to the last dialog time.
		// With neither, the row is omitted.
		Date mtime = KSMicroCtrl.getInstance().queryVisitTime(dialogForm);
		if(mtime == null) mtime = visitorForm.getLastDialogTime();
		if(mtime != null) HtmlUtil.getTrContent(sb, Messages.tdvi_this_entertime+"：", KSUtil.dateToTimestampString(mtime));
		
		if(visitorForm.getTouchTime() != null) HtmlUtil.getTrContent(sb, "最后访问：", KSUtil.dateToTimestampString(visitorForm.getTouchTime()));
		if(visitorForm.getDialogCount() != null) HtmlUtil.getTrContent(sb, Messages.tdvi_visit_time+"：", visitorForm.getDialogCount() + " " +Messages.base_lemon);
		// The classification callback stores the id on the dialog form and re-renders with both
		// forms. Failures passed to doException are ignored.
		String dialogTag = lms.formatCommand(dialogForm, new KsCommCommand() {
			@Override
			public void doException(Throwable e) {
			}
			@Override
			public void doCallback(Object value) {
				if(value instanceof OcDialogClassificationCfgForm){
					OcDialogClassificationCfgForm form = (OcDialogClassificationCfgForm)value;
					dialogForm.setDialogClassification(form.getId());
					KSMessageVisitorInfo.this.renderWxVisitorInfo(dialogForm, visitorForm);
				}
			}
		});
		if (KSUtil.isNotEmpty(dialogTag)) {
			HtmlUtil.getTrContent(sb, "对话标签：", KSUtil.getString(dialogTag));
		}
		if(KSUtil.isNotEmpty(dialogForm.getDialogSummary())){
			HtmlUtil.getTrContent(sb, "对话小记：", KSUtil.getString(dialogForm.getDialogSummary()));
		}

 		HtmlUtil.getDivTitleEnd(sb);
 		
 		//注意：第一次进来的时候这个值是空的，所有要想办法更新aiTagsEnabled开关
	    if(aiTagsEnabled == null) aiTagsEnabled = lms.isVisitorBlocked(IncrementServices.AF_AITAGS.name());
	    // This uses the same cached flag and "name: value" parsing as renderVisitorInfo, but the
	    // tag section here uses title style 2.
	    if(aiTagsEnabled && KSUtil.isNotEmpty(visitorForm.getAiTags())){
	    	List<String> aiTagsList = FastjsonUtils.newInstance().gsonToList(visitorForm.getAiTags(), String.class);
	    	HtmlUtil.getDivTitleStart(sb, "访客标签", 2);
	    	for(String key : aiTagsList){
	    		String[] arr = key.split(": ");
	    		if(arr.length == 2) HtmlUtil.getTrContent(sb,arr[0] + "：",arr[1].trim());
	    		else if(arr.length == 1) HtmlUtil.getTrContent(sb,arr[0] + "：","");
	    	}
	    	HtmlUtil.getDivTitleEnd(sb);
	    }
		
		sb.append("\t  </div>");
		sb.append("\t</body>");
		sb.append("</html>");
		this.setText(sb.toString());
	}

	/**
	 * Writes the group id, record id, company and group name, then the member lists. Each list is
	 * built in its own buffer so the heading can carry its count before the rows.
	 */
	private void appendGroupChatMembers(StringBuilder sb, WxVisitorDialogForm dialogForm, WxVisitorInfoForm visitorForm) {
		HtmlUtil.getTrContentLeft(sb, Messages.visitor_id + "：", visitorForm.getWxId());
		
		boolean blocked = LocalSourceCtrl.getInstance().getMemoryService().isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		if(dialogForm.getBaseRecId() != null && blocked) {
			HtmlUtil.getTrContentLeft(sb, Messages.history_recid+"：", dialogForm.getBaseRecId());
		}

		HtmlUtil.getTrContentLeft(sb, "企业名称：", visitorForm.getAccountName());

		HtmlUtil.getTrContentLeft(sb, "群  名  称：", visitorForm.getWxNick());

		List<QwAssistRoomUserForm> cgMessages = visitorForm.getRoomUsers();
		// A null member list writes no member rows.
		if (!Objects.isNull(cgMessages)) {
			try {
				StringBuilder sb1 = new StringBuilder();
				int sb1Sum = 0;

				StringBuilder sb2 = new StringBuilder();
				int sb2Sum = 0;

				for (QwAssistRoomUserForm forms : cgMessages) {
					String wxNick = KSUtil.getQwAssistRoomUserName(forms);
					// Users whose isExternal is "1" go under the second heading; any other value,
					// null included, goes under the first. Example: "1", null and "0" give first
					// heading (2) and second heading (1), in that order.
					if (String.valueOf(1).equals(forms.getIsExternal())) {
						// 内部成员
						sb2Sum = sb2Sum + 1;
						HtmlUtil.getTrImgContent(sb2, forms.getAvatar(), wxNick);
					} else {
						// 外部成员
						sb1Sum = sb1Sum + 1;
						HtmlUtil.getTrImgContent(sb1, forms.getAvatar(), wxNick);
					}
				}

				// A heading is written only when its buffer has rows. An exception inside the loop
				// is printed, and that call adds no member rows to sb.
				if (sb1.length() > 0) {
					HtmlUtil.getTrContentLeft(sb, "外部成员(" + sb1Sum + ")", "");
					sb.append(sb1);
				}

				if (sb2.length() > 0) {
					HtmlUtil.getTrContentLeft(sb, "内部成员(" + sb2Sum + ")", "");
					sb.append(sb2);
				}

			} catch (Exception e) {
				PrintInfoUtil.print("企业微信群聊", e);
			}
		}
	}
	
	/**
	 * Closes the first section itself and opens a notes section. Missing note values show "-". The
	 * label strings use &nbsp; runs so shorter labels line up with the four-character ones.
	 */
	private void appendPrivateContactDetails(StringBuilder sb, WxVisitorDialogForm dialogForm, WxVisitorInfoForm visitorForm) {
		HtmlUtil.getTrContentLeft(sb, Messages.visitor_id + "：", visitorForm.getWxId());

		boolean blocked = LocalSourceCtrl.getInstance().getMemoryService().isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		if(dialogForm.getBaseRecId() != null &&blocked){
			HtmlUtil.getTrContentLeft(sb, Messages.history_recid + "：", dialogForm.getBaseRecId());
		}

		HtmlUtil.getTrContentLeft(sb, "昵&nbsp;&nbsp;&nbsp;&nbsp;称：",
				KSUtil.getString(visitorForm.getWxNick()));

		Integer wxSex = visitorForm.getWxSex();

		String sexStr = Messages.micro_unknown;
		if (wxSex != null) {
			if (wxSex == 1) {
				sexStr = Messages.base_men;
			} else if (wxSex == 0) {
				sexStr = Messages.micro_unknown;
			} else if (wxSex == 2) {
				sexStr = Messages.base_women;
			}
		}

		HtmlUtil.getTrContentLeft(sb, "性&nbsp;&nbsp;&nbsp;&nbsp;别：", sexStr);
		HtmlUtil.getTrContentLeft(sb, "企业名称：", visitorForm.getAccountName());

		HtmlUtil.getTrContentLeft(sb, "企业员工：", KSUtil.isEmpty(visitorForm.getQwStaffName()) ? "-" : visitorForm.getQwStaffName());

		HtmlUtil.getDivTitleEnd(sb);
		HtmlUtil.getDivTitleStart(sb, "备注和描述", 2);

		HtmlUtil.getTrContentLeft(sb, "备注名称：", KSUtil.isEmpty(visitorForm.getRealName()) ? "-" : visitorForm.getRealName());
		HtmlUtil.getTrContentLeft(sb, "企&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;业：", KSUtil.isEmpty(visitorForm.getCompName()) ? "-" : visitorForm.getCompName());
		
		HtmlUtil.getTrContentLeft(sb, "添加时间：",  visitorForm.getWebTokenTime() == null ? "-": KSUtil.dateToTimestampString(visitorForm.getWebTokenTime()) );
		HtmlUtil.getTrContentLeft(sb, "电&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;话：", KSUtil.isEmpty(visitorForm.getPhone()) ? "-" :  KSUtil.getString(visitorForm.getPhone()));
		HtmlUtil.getTrContentLeft(sb, "描&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;述：", KSUtil.isEmpty(visitorForm.getRemark()) ? "-" : visitorForm.getRemark());

		HtmlUtil.getDivTitleEnd(sb);

		if (KSUtil.isNotEmpty(visitorForm.getTags())) {
			HtmlUtil.getDivTitleStart(sb, "标签", 3);

			// tags must be JSON object text. json-lib's getString throws when a key is absent, and
			// that exception leaves renderWxVisitorInfo before its setText.
			JSONObject o = JSONObject.fromObject(visitorForm.getTags());
			if(KSUtil.isNotEmpty(o.getString("enterpriseLabelsStr"))){
				HtmlUtil.getTrContentLeft(sb, "企微标签：", o.getString("enterpriseLabelsStr"));
			}else{
				HtmlUtil.getTrContentLeft(sb, "企微标签：", "-");
			}

			if(KSUtil.isNotEmpty(o.getString("personalLabelsStr"))){
				HtmlUtil.getTrContentLeft(sb, "个人标签：", o.getString("personalLabelsStr"));
			}else{
				HtmlUtil.getTrContentLeft(sb, "个人标签：", "-");
			}
		
		}

	}

	/**
	 * 0 and 1 have their own text, and every other value keeps the unknown text. Callers must not
	 * pass null.
	 */
	private String subscribeStatusText(Integer status) {
		String statusStr ="未知";
		switch (status) {
			case 0:
				statusStr ="未关注";
				break;
			case 1:	
				statusStr ="已关注";
				break;
			default:
				break;
		}
		return statusStr;
	}

	/**
	 * 渲染sdk访客信息
	 * 
	 * @param sdkForm
	 */
	public void renderSdkVisitorInfo(SdkTdVisitorInfoForm sdkForm) {
		// Follows renderVisitorInfo's layout but has no stay time, other info, advertising or
		// system sections. There is also no null check on sdkForm.
		StringBuilder sb=new StringBuilder();
		sb.append(buildHtmlHeader());
		// 客户端版本
		String mainver = MySetupDao.newInstance().getBaseConfigValue("mainver");
		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)) {
			HtmlUtil.getDivTitleStart(sb, Messages.bar_personbase, 1);
		} else {
			HtmlUtil.getDivTitleStart(sb, Messages.message_info, 1);
		}

		if (KSUtil.isNotEmpty(sdkForm.getVisitorName())) {
			HtmlUtil.getTrContentVisitorName(sb, Messages.visitor_name + "：", sdkForm.getVisitorName(),sdkForm.getRecId());
		}
		if (KSUtil.isNotEmpty(sdkForm.getVisitorId())) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visitor_id + "：", sdkForm.getVisitorId());
		}
		
		LocalMemoryService lms = LocalSourceCtrl.getInstance().getMemoryService();
		
		//是否有历史会话查看权限
		boolean blocked = lms.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		// Record id row, gated by the same AF_OC_RECID check as the other builders.
		if(sdkForm.getRecId() != null && blocked) HtmlUtil.getTrContent(sb, Messages.history_recid+"：", sdkForm.getRecId());
		
		if (NumberUtils.isNotEmpty(sdkForm.getPreCsId())) {
			String csName = SystemFrame.getInstance().getCsName(sdkForm.getPreCsId());
			if (KSUtil.isNotEmpty(csName)) {
				HtmlUtil.getTrContent(sb, Messages.tdvi_pre_accept + "：", csName);
			}
		}
		if (sdkForm.getFirstVisitTime() != null) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visit_first + "：", KSUtil.dateToTimestampString(sdkForm.getFirstVisitTime()));
		}
		if (sdkForm.getPreVisitTime() != null) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visit_pretime + "：", KSUtil.dateToTimestampString(sdkForm.getPreVisitTime()));
		}
		if (sdkForm.getCurVisitTime() != null) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_this_entertime + "：", KSUtil.dateToTimestampString(sdkForm.getCurVisitTime()));
		}
		if (NumberUtils.isNotEmpty(sdkForm.getTotalVisitTime())) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_visit_time + "：", sdkForm.getTotalVisitTime() + " " + Messages.base_lemon);
		}
		
		//备注
		if(!StringUtils.isEmpty(sdkForm.getRemark())){
			HtmlUtil.getTrContent(sb, "备注：", sdkForm.getRemark());
		}
		
		// The classification callback stores the id on the SDK form and re-renders the SDK page.
		String dialogTag = lms.formatCommand(sdkForm, new KsCommCommand() {
			@Override
			public void doException(Throwable e) {
			}
			@Override
			public void doCallback(Object value) {
				if(value instanceof OcDialogClassificationCfgForm){
					OcDialogClassificationCfgForm form = (OcDialogClassificationCfgForm)value;
					sdkForm.setDialogClassification(form.getId());
					KSMessageVisitorInfo.this.renderSdkVisitorInfo(sdkForm);
				}
			}
		});
		if (KSUtil.isNotEmpty(dialogTag)) {
			HtmlUtil.getTrContent(sb, "对话标签：", KSUtil.getString(dialogTag));
		}
		if(KSUtil.isNotEmpty(sdkForm.getDialogSummary())){
			HtmlUtil.getTrContent(sb, "对话小记：", KSUtil.getString(sdkForm.getDialogSummary()));
		}
		HtmlUtil.getDivTitleEnd(sb);
		
		HtmlUtil.getDivTitleStart(sb, Messages.visitor_source_info,2);
		
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		//是否有权限
		boolean areaOnline = localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name());
		boolean sourceOnline = localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWSOURCE.name());
		if (KSUtil.isNotEmpty(sdkForm.getSourceProvince()) && areaOnline) {
			HtmlUtil.getTrContentErrorIpSource(sb, Messages.tdvi_source_province + "：", sdkForm.getSourceProvince(),sdkForm.getSourceIp());
		}
		if (KSUtil.isNotEmpty(sdkForm.getSourceIp()) && areaOnline) {
			HtmlUtil.getTrContent(sb, Messages.tdvi_source_ip + "：", sdkForm.getSourceIp());
		}
		
		// isAppId picks the label format. True gives the app name, a space and the app version
		// when present. False gives the app name, a full-width comma and the edition, but only
		// when a config exists. Both formats need the source privilege and a non-empty appId.
		String appId = sdkForm.getAppId();
		boolean temp = EteSysCtrl.getInstance().isAppId(appId);
		SdkAppCfgForm sdkAppCfgForm = localMemoryService.getSdkAppCfg(appId);
		if (sourceOnline && KSUtil.isNotEmpty(appId)) {
			// sdk appId 获取名字
			if (temp) {
				StringBuffer sdkName = new StringBuffer();
				sdkName.append(sdkAppCfgForm.getAppName()).append(" ");
				//appVersion为空时不追加
				if (!StringUtils.isEmpty(sdkForm.getAppVersion())) {
					sdkName.append(sdkForm.getAppVersion());
				}
				HtmlUtil.getTrContent(sb, "来源类型：", sdkName.toString());
			} else {
				//防止sdk来源的id不存在，这种情况的逻列上说不存在，但为了防止特殊情况，还是做了一下
				if (sdkAppCfgForm != null) {
					StringBuffer sdkName = new StringBuffer();
					sdkName.append(sdkAppCfgForm.getAppName()).append("，").append(sdkForm.getAppEdition());
					HtmlUtil.getTrContent(sb, Messages.visitor_source_type + "：", sdkName.toString());
				}
			}
			
		}
		
		// Device and system rows are not gated by any privilege check.
		if (KSUtil.isNotEmpty(sdkForm.getAppDevice())) {
			HtmlUtil.getTrContent(sb, "设备：", sdkForm.getAppDevice());
		}
		if (KSUtil.isNotEmpty(sdkForm.getAppSys())) {
			HtmlUtil.getTrContent(sb, "操作系统：", sdkForm.getAppSys());
		}

		HtmlUtil.getDivTitleEnd(sb);
		
		//注意：第一次进来的时候这个值是空的，所有要想办法更新aiTagsEnabled开关
	    if(aiTagsEnabled == null) aiTagsEnabled = lms.isVisitorBlocked(IncrementServices.AF_AITAGS.name());
	    // Same cached tag flag and parsing as the other builders, under title style 2.
	    if(aiTagsEnabled && KSUtil.isNotEmpty(sdkForm.getAiTags())){
	    	List<String> aiTagsList = FastjsonUtils.newInstance().gsonToList(sdkForm.getAiTags(), String.class);
	    	HtmlUtil.getDivTitleStart(sb, "访客标签", 2);
	    	for(String key : aiTagsList){
	    		String[] arr = key.split(": ");
	    		if(arr.length == 2) HtmlUtil.getTrContent(sb,arr[0] + "：",arr[1].trim());
	    		else if(arr.length == 1) HtmlUtil.getTrContent(sb,arr[0] + "：","");
	    	}
	    	HtmlUtil.getDivTitleEnd(sb);
	    }
	    
		sb.append("\t  </div>");
		sb.append("\t</body>");
		sb.append("</html>");
		this.setText(sb.toString());
	}

	/**
	 * 注册TitleListener事件
	 */
	private void registerTitleListener(){
		
		// Every title change first calls getSaveJson, then dispatches on the prefix. Any
		// exception, such as a non-numeric VI value or an IP title without "§", is wrapped in
		// ClientException 9600 and printed.
		this.addTitleListener(new TitleListener() {
			public void changed(final TitleEvent arg0) {
				try {
					
					String title = arg0.title;
					
					invokeSaveJson();
					
					// 跳转 
					if(!"".equals(title) && title.startsWith("IP=")){
						String ip_city = title.substring(title.indexOf("IP=")+3);
						String[] ips = ip_city.split("§");
						openIpErrorReport(ips);						
					}else if(!"".equals(title) && title.startsWith("VI=")){
						String viName = title.substring(title.indexOf("VI=")+3);
						long vii = 0;
						// A non-zero numeric id opens the visitor card. An empty id or 0 shows an
						// error dialog instead.
						if (KSUtil.isNotEmpty(viName) && (vii = Long.valueOf(viName).longValue()) != 0){
							MainCtrl.getInstance().getVisitorCardCtrl().openCardById((Shell) getShell(), Long.valueOf(vii)); 
						} else {
							KSPromptDialog.showError(getShell(), Messages.getErrString(KSUtil.getString(Integer.valueOf(1242)))); 
						}
					}
					// 跳转
					else if (title!=null&&title.startsWith("showorder=")) {
						String thisTitle = title.substring("showorder=".length());
						// The regex drops a trailing dash, digits and any following non-dash text.
						// "alice-123abc" becomes "alice", "a-b-7" becomes "a-b", and "bob" stays
						// unchanged.
						thisTitle = thisTitle.replaceAll("-\\d+[^-]*$", "");
						MainCtrl.getInstance().openVipMemberManageOn(getShell(), thisTitle);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print(" 访客信息--（新）", new ClientException(9600, e));
				}
			}
		});
		
	}
	
	/**
	 * ips needs at least two entries: index 0 fills the IP and index 1 the province of the report
	 * form passed to KSMIplocation.
	 */
	private void openIpErrorReport(String[] ips){
		invokeSaveJson();
		MainCtrl mainCtrl = MainCtrl.getInstance();
		GmCsErrorIpSourceForm errForm = new GmCsErrorIpSourceForm();
		errForm.setIp(ips[0]);
		errForm.setProvince(ips[1]);
		KSMIplocation kSMIplocation = new KSMIplocation(this.getShell(),errForm, this, mainCtrl);
		kSMIplocation.open();
	}
	
	/** 调用 前台  JS getSaveJson 当前js的getSaveJson会自动调用*/
	public void invokeSaveJson(){
		// The typeof guard makes this do nothing on pages without getSaveJson, such as those shown
		// by showHtmlContent.
		execute("if(typeof getSaveJson=='function')getSaveJson()");
	}
	
	/**
	 * 设置当前访问页面和页面标题
	 */
	public void updateViewPage(String curViewPage,String curViewPageTitle){
		// Both values are escaped before they go into single-quoted JS literals. The page script
		// then inserts them as text nodes.
		execute("setUrlAndTitle('" + escapeJs(curViewPage) + "','" + escapeJs(curViewPageTitle) + "')");
	}

	/**
	 * 转义为JS单引号字符串内容
	 */
	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20
					|| (int) c == 0x2028 || (int) c == 0x2029) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * 更新信息
	 * 
	 * @param info
	 */
	public void updateInfo(String info){
		// The JS engine turns the escapes back into the original text before setInfo sets it as
		// innerHTML of "_info". renderVisitorInfo creates that element only when the visitor has
		// other info or more orders.
		execute("setInfo('" + escapeJs(info) + "')");
	}
	
	public void clearPage(){
		// Setting empty text removes the whole page, including the scripts that title messages and
		// the update methods rely on.
		setText("");
	}
	
	public void clearPageWithFlags(boolean clearHistory,boolean showTalkInfo,boolean showMessages){
		setText("");
	}

	/**
	 * 清空后显示给定的HTML内容
	 */
	public void showHtmlContent(final String content) {
		// Clears the page first, then wraps the content unchanged in a standalone XHTML page with
		// its own styles. That page has none of the header scripts or element ids, so the update
		// methods have nothing to call.
		clearPage();
		StringBuffer sb = new StringBuffer();
		sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		sb.append("\t<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sb.append("<head>");
		sb.append(" <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("<title> </title></head>");
		sb.append("<style>p{margin:0}a:link,a:visited{color:#09F;}.answer{padding-left:15px;}body{font-family:微软雅黑;margin:0px 0px 0px 0px; OVERFLOW-Y: auto; font-size:12px;background-color:#ffffff;}</style>");
		sb.append("<body >").append(content).append("</body></html>");
		setText(sb.toString(), true);
	}

}
