package cn.jalsavel.cs.util;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.CommonRecordPanel;
import cn.jalsavel.main.history.RealtionOrderHtmlTable;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;

public class HtmlUtil implements ResourceInterface{

	private static Boolean isNotWord;
	private static Boolean isAiTags;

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
	
	private static List<String> advInfoWordList = new ArrayList<String>();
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

	private static RealtionOrderHtmlTable realtion = null;
	public static String parseRealtion2Html(List<CrmContactForm> list,RealtionOrderHtmlTable realtions) {
		if(realtion != null){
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

}
