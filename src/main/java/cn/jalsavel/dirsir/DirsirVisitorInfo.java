/*
 * Renders a visitor's details as an HTML page inside an embedded SWT browser, with separate
 * renderers for web, WeChat-family and SDK visitor forms. Each renderer starts from the head built
 * by buildHtmlHead, appends titled sections and label/value rows through HtmlUtil, closes the
 * wrapper div, body and html tags, and replaces the whole page with setText. The page talks back
 * to Java by setting document.title to prefixed commands, which the listener installed by initView
 * decodes; Java pushes partial updates into the page through execute calls to the script defined
 * in the head. Two lazily filled Boolean flags are shared by all renderers and keep their first
 * value for the widget's lifetime.
 */
package cn.jalsavel.dirsir;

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
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 访客信息
 */
public class DirsirVisitorInfo extends Browser  {

	/**
	 * Filled on the first renderVisitorInfo call from isVisitorOnline for RE_OCVIEWKEYWORDS and
	 * never reset afterwards; it hides ad text in the info row and decides whether the ad/keyword
	 * section is built.
	 */
	private Boolean searchEnabled;// 搜索词，对话关键词
	/**
	 * Filled on first use by whichever renderer runs first, from isVisitorBlocked for AF_AITAGS;
	 * once non-null it is reused by all three renderers, so a later change of that setting is not
	 * seen by this widget.
	 */
	private Boolean aiTagsEnabled;// AI标签

	/**
	 * Only passes through to Browser; initView must be called separately so the page's title-based
	 * commands are handled.
	 */
	public DirsirVisitorInfo(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 必须重写以允许 SWT 子类化
	 */
	protected void checkSubclass() {
	}

	/**
	 * 页面初始化
	 */
	public void initView() {
		// Adds the context menu script to this browser, then installs the title listener that
		// decodes the page's commands.
		SWTUtil.appendContextMenuJs(this);
		addTitleHandler();
	}

	/**
	 * 处理访客信息
	 */
	public void renderVisitorInfo(final TdVisitorInfoForm visitorInfo) {
		// A null form leaves the current page unchanged rather than clearing it.
		if(visitorInfo == null) return;

		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append(buildHtmlHead());

		// The base config value "mainver" only chooses the heading text of the first section; the
		// rows below do not depend on it.
		String mainver = MySetupDao.newInstance().getBaseConfigValue("mainver");
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();

		if(searchEnabled == null) searchEnabled = localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWKEYWORDS.name());

		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)) {
			HtmlUtil.getDirDivTitleStart(htmlBuilder, Messages.bar_personbase,1);
		} else {
			HtmlUtil.getDirDivTitleStart(htmlBuilder, Messages.message_info,1);
		}

		if(aiTagsEnabled == null ) aiTagsEnabled = localMemoryService.isVisitorBlocked(IncrementServices.AF_AITAGS.name());

		if (KSUtil.isNotEmpty(visitorInfo.getVisitorName())) {
			HtmlUtil.getTrContentVisitorName(htmlBuilder, Messages.visitor_name + "：", visitorInfo.getVisitorName(),
					visitorInfo.getRecId());
		}
		if (KSUtil.isNotEmpty(visitorInfo.getVisitorId())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visitor_id + "：", visitorInfo.getVisitorId());
		}

		LocalMemoryService localSourceCtrl = LocalSourceCtrl.getInstance().getMemoryService();
		// 判断是否显示历史会话
		boolean afRecId = localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		// The history record row needs both a record id and the AF_OC_RECID setting.
		if (visitorInfo.getRecId() != null && afRecId) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.history_recid + "：", visitorInfo.getRecId());
		}

		// 上次接待客服昵称
		if (NumberUtils.isNotEmpty(visitorInfo.getPreCsId())) {
			// The previous agent's id is turned into a nickname; a blank nickname suppresses the
			// row.
			String name = SystemFrame.getInstance().getCustomerNickName(visitorInfo.getPreCsId());
			if (KSUtil.isNotEmpty(name)) {
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_pre_accept + "：", name);
			}
		}
		if (visitorInfo.getFirstVisitTime() != null) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_first + "：", KSUtil.dateToTimestampString(visitorInfo.getFirstVisitTime()));
		}
		if (visitorInfo.getPreVisitTime() != null) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_pretime + "：",KSUtil.dateToTimestampString(visitorInfo.getPreVisitTime()));
		}
		if (visitorInfo.getCurEnterTime() != null) {
			//当前对话
			final Date curEnterTime = visitorInfo.getCurEnterTime();
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_this_entertime + "：", KSUtil.dateToTimestampString(curEnterTime));
			//本次停留
			Date leaveTime = visitorInfo.getLeaveTime();
			// A missing status defaults to 6, so a form without status is treated like status 6
			// and its stay time is frozen at the leave time.
			Integer curStatus = NumberUtils.defaultValue(visitorInfo.getBaseCurStatus(),6);
			long miao = 0L ;
			// differSeconds is parsed as a whole number of seconds and added to both branches,
			// shifting the local clock; a non-numeric value makes Long.parseLong throw and the
			// render stops.
			String differSeconds = MySetupDao.newInstance().getDifferSeconds();
			if(NumberUtils.isEqualsInt(curStatus,6)){
				//如果是离开，时间停止走动
				if(leaveTime == null){
					// Writing the substituted leave time back into the form means later re-renders
					// of the same form reuse it, so the displayed stay stops growing instead of
					// tracking the current time.
					leaveTime = new Date();
					visitorInfo.setLeaveTime(leaveTime);
				}
				// Stay in whole seconds: with entry at 10:00:00, leave at 10:05:00 and
				// differSeconds "30", (300000 + 30000) / 1000 gives 330, shown by time2String.
				miao = (leaveTime.getTime() + Long.parseLong(differSeconds) * 1000 - curEnterTime.getTime())/1000;
			}else{
				// Any status other than 6 measures up to the current time, so the value is only as
				// fresh as the last render.
				miao = (System.currentTimeMillis() + Long.parseLong(differSeconds) * 1000 - curEnterTime.getTime())/1000;
			}
			HtmlUtil.getTrContent(htmlBuilder, "本次停留：",KSUtil.time2String(miao));
		}

		if (NumberUtils.isNotEmpty(visitorInfo.getTotalVisitTime())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_time + "：",
					visitorInfo.getTotalVisitTime() + " " + Messages.base_lemon);
		}
		if (NumberUtils.isNotEmpty(visitorInfo.getPreVisitPages())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_pages + "：", visitorInfo.getPreVisitPages() + " " + Messages.base_page);
		}
		// The row is built when there is info text, or when more orders exist even with no text,
		// in which case only the "more" link is shown.
		if (KSUtil.isNotEmpty(visitorInfo.getInfo()) || KSUtil.getBoolean(visitorInfo.getHasMoreOrder())) {
			String info = visitorInfo.getInfo();
			if (KSUtil.isNotEmpty(info)) {
				try {
					// Removes a leading "[]<br/>" marker (7 characters) only when something
					// follows it; the bare marker on its own is kept.
					if (info.startsWith("[]<br/>") && info.length() > 7) {
						info = info.substring(7);
					}
					// Decoding may fail; the catch keeps whatever info held at that point, so the
					// row can show the stripped but undecoded text.
					info = HtmlUtil.stringDecode(info);
				} catch (Throwable e) {
					PrintInfoUtil.print("DirsirVisitorInfo 临时记录解码 ："+info,e);
				}
			}

			// Without the RE_OCVIEWKEYWORDS result, the info text is passed through the ad filter
			// before display.
			if(!searchEnabled){ //无查看关键词权限时过滤广告信息
				info = HtmlUtil.advInfoFilterHandle(info);
			}

			// getString guards against a null info so the builder starts from text even when only
			// the order link is added.
			StringBuilder moreBuilder = new StringBuilder(KSUtil.getString(info));
			if (KSUtil.getBoolean(visitorInfo.getHasMoreOrder())) {
				if (moreBuilder.length() > 0) moreBuilder.append("<br/>");
				// The visitor name is escaped into the showMoreOrder call; clicking sets the title
				// to "showorder=" plus the name, which the title listener turns into opening
				// member management.
				moreBuilder.append("<span class=\"link\" title=\"").append(Messages.message_more).append("\" onClick=\"showMoreOrder('" + escapeJsAttrString(visitorInfo.getVisitorName()) + "')\"").append(">").append(Messages.message_more)
						.append("</span>");
			}

			// The "_info" id on this row is the target of setInfo, which updateInfo calls to
			// replace the text without a full render.
			if(KSUtil.isNotEmpty(moreBuilder.toString()))
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_otherinfo + "：", moreBuilder.toString(), "_info");
		}

		// 设置对话标签    start ---------------------------
		String dialogTags = localSourceCtrl.formatCommand(visitorInfo, new KsCommCommand() {
			// The callback re-renders the whole page after a classification form arrives, storing
			// its id on the same visitorInfo first so the new render shows it; exceptions are
			// ignored.
			@Override
			public void doException(Throwable e) {
			}

			@Override
			public void doCallback(Object object) {
				if(object instanceof  OcDialogClassificationCfgForm){
					visitorInfo.setDialogClassification(((OcDialogClassificationCfgForm)object).getId());
					renderVisitorInfo(visitorInfo);
				}
			}
		});

		// formatCommand also returns the current tag text synchronously for this render; an empty
		// result omits the row.
		if(KSUtil.isNotEmpty(dialogTags)) HtmlUtil.getTrContent(htmlBuilder, "对话标签：", KSUtil.getString(dialogTags));
		// 设置对话标签    end ---------------------------


		// 设置对话小记    start ---------------------------
		if(KSUtil.isNotEmpty(visitorInfo.getDialogSummary())) HtmlUtil.getTrContent(htmlBuilder, "对话小记：", KSUtil.getString(visitorInfo.getDialogSummary()));
		// 设置对话小记    end ---------------------------
		
		HtmlUtil.getDivTitleEnd(htmlBuilder);
		
		/** -------------来源信息 ----------*/
		HtmlUtil.getDirDivTitleStart(htmlBuilder,Messages.visitor_source_info,2);
		// Both results are read once per render; the area result gates province, IP and IP info
		// rows, the source result gates source type and link.
		boolean ipAreaAfStatus = localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name());
		boolean ocViewsource = localMemoryService.isVisitorOnline(Privileges.RE_OCVIEWSOURCE.name());
		// The province row also receives the IP so the row can offer IP correction, which reaches
		// Java as an "IP=" title command.
		if (KSUtil.isNotEmpty(visitorInfo.getSourceProvince()) && ipAreaAfStatus) {
			HtmlUtil.getTrContentErrorIpSource(htmlBuilder, Messages.tdvi_source_province + "：", visitorInfo.getSourceProvince(), visitorInfo.getSourceIp());
		}

		if (KSUtil.isNotEmpty(visitorInfo.getSourceIp()) && ipAreaAfStatus) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_source_ip + "：", visitorInfo.getSourceIp());
		}

		// Revised IP and its remark appear only with the RE_LOOKIPNEWS result, independently of
		// the area result.
		boolean afLookIpNews = localMemoryService.isVisitorOnline(Privileges.RE_LOOKIPNEWS.name());
		if (afLookIpNews) {
			String reviseIpInfo = visitorInfo.getReviseIpInfo();
			if (KSUtil.isNotEmpty(reviseIpInfo)) {
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_amendip + "：", reviseIpInfo);
			}
			String reviseRemark = visitorInfo.getReviseRemark();
			if (KSUtil.isNotEmpty(reviseRemark)) {
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_ip_infotip + "：", reviseRemark);
			}
		}
		if (KSUtil.isNotEmpty(visitorInfo.getSourceIpInfo()) && ipAreaAfStatus) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_ip_info + "：", visitorInfo.getSourceIpInfo());
		}

		String keyword = visitorInfo.getKeyword();//来源关键词
		// getSourceType derives the label from the numeric type and URL; type 2 is instead shown
		// with the search engine name filled into a prompt string.
		String sourceType = HtmlUtil.getSourceType(visitorInfo.getSourceType(),visitorInfo.getSourceUrl());// 来源类型
		if (ocViewsource && KSUtil.isNotEmpty(sourceType)) {
			if (NumberUtils.isEqualsInt(2, visitorInfo.getSourceType())) {
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_source_type + "：", KSUtil.getPromptingString(Messages.visitor_sourcetype_search, visitorInfo.getSearchEngine()));
			} else {
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_source_type + "：", sourceType);
			}
		}

		// The source link and the current and dialog page rows all sit behind the
		// RE_HIDE_VISITOR_INFO_URL result.
		if(localMemoryService.isVisitorOnline(Privileges.RE_HIDE_VISITOR_INFO_URL.name())){
			if (ocViewsource && KSUtil.isNotEmpty(visitorInfo.getSourceDomain())
					&& !NumberUtils.isEqualsInt(6, visitorInfo.getSourceType())) {
				// The flag passed to createTackLink is true when the keyword result allows it or
				// there is no keyword to expose.
				boolean inLifeDialog = searchEnabled  || KSUtil.isEmpty(keyword);
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_source_link + "：", KSStringUtil.createTackLink(visitorInfo.getSourceUrl(),visitorInfo.getSourceDomain(),inLifeDialog));
			}
			if (KSUtil.isNotEmpty(visitorInfo.getCurViewPage())) {
				// The "_curViewPage" and "_curViewPageTitle" ids are what setUrlAndTitle writes
				// into when updateUrlAndTitle is called later.
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_view_page + "：", KSStringUtil.createTackLink(visitorInfo.getCurViewPage(),visitorInfo.getCurViewPage()),"_curViewPage");
			}
			if (KSUtil.isNotEmpty(visitorInfo.getCurViewPageTitle())) {
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_view_pagetitle + "：", visitorInfo.getCurViewPageTitle(),"_curViewPageTitle");
			}
			if (KSUtil.isNotEmpty(visitorInfo.getDiaPage())) {
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_diapage + "：", KSStringUtil.createTackLink(visitorInfo.getDiaPage(),visitorInfo.getDiaPage()),"_diaPage");
			}
		}


		// The site row is always emitted; getString turns a missing area name into plain text so
		// the row is never null.
		HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_source_site + "：", KSUtil.getString(LocalSourceCtrl.getInstance().getMemoryService().getAreaName(visitorInfo.getSiteId()))); // 所属站点

		HtmlUtil.getDivTitleEnd(htmlBuilder); // 来源  结束

		// Tracks whether the ad section is still unopened; the first non-empty item opens it
		// through appendAdTitle, later items append into it, and the section is closed after this
		// block only if it was opened.
		boolean isCreateAdDiv = true ;
		if (searchEnabled) {
			// -------------搜索词 ----------
			String searchKeyword = visitorInfo.getKeyword();
			if(KSUtil.isNotEmpty(searchKeyword)){
				// Passing true here is the same as passing the still-true flag, since the keyword
				// is the first candidate item.
				isCreateAdDiv = appendAdTitle(htmlBuilder,true);
				HtmlUtil.getTrWidth12Content(htmlBuilder, Messages.tdvi_search_keyword + "：", StringUtils.htmlToStr(searchKeyword));
			}

			// -------------竞价词 ----------
			String bidWord = visitorInfo.getBidWord();
			if(KSUtil.isNotEmpty(bidWord)){
				// Example: with no keyword and a bid word present, the flag is still true, so the
				// bid word opens the section and sets the flag to false for the rest.
				isCreateAdDiv = appendAdTitle(htmlBuilder,isCreateAdDiv);
				HtmlUtil.getTrWidth12Content(htmlBuilder, Messages.tdvi_search_bidword + "：", StringUtils.htmlToStr(bidWord));
			}

			// -------------对话词 ----------
			String keywordDialog = visitorInfo.getKeywordDialog();
			if(KSUtil.isNotEmpty(keywordDialog)){
				isCreateAdDiv = appendAdTitle(htmlBuilder,isCreateAdDiv);
				HtmlUtil.getTrWidth12Content(htmlBuilder, Messages.tdvi_search_dialogword + "：", StringUtils.htmlToStr(keywordDialog));
			}

			// -------------全部词 ----------
			String keywordAll = visitorInfo.getKeywordAll();
			if(KSUtil.isNotEmpty(keywordAll)){
				isCreateAdDiv = appendAdTitle(htmlBuilder,isCreateAdDiv);
				HtmlUtil.getTrWidth12Content(htmlBuilder, Messages.tdvi_search_keywordall + "：", StringUtils.htmlToStr(keywordAll));
			}

			// ---------扩展字段---------
			String visitorCustomField = visitorInfo.getVisitorCustomField();
			// The strings "{}" and "null" are skipped so an empty object does not open an empty ad
			// section.
			if (KSUtil.isNotEmpty(visitorCustomField) && !"{}".equals(visitorCustomField) && !"null".equals(visitorCustomField)) {
				try {
					// The section is opened before parsing, so a parse failure still leaves it
					// open and it is closed by the check after this block.
					isCreateAdDiv = appendAdTitle(htmlBuilder,isCreateAdDiv);
					JSONObject propObject = JSONObject.fromObject(visitorCustomField);
					if (!"null".equals(propObject) && propObject != null && propObject.size() > 0) {
						Set dyzySet = propObject.keySet();
						// Each key becomes its own row with the key as the label; rows with empty
						// values are dropped.
						for (Object object2 : dyzySet) {
							String key = String.valueOf(object2);
							// These two keys are never displayed.
							if (key.equals("inAwake") || key.equals("awakeEnable")) {
								continue;
							}
							String value = propObject.getString(key);
							if (KSUtil.isNotEmpty(value))
								HtmlUtil.getTrWidth12Content(htmlBuilder, object2 + "：", value);
						}
					}
				} catch (Exception e) {
					// A malformed custom field is logged and the rest of the page still renders.
					PrintInfoUtil.print("自动义来源: " + visitorCustomField, e);
				}
			} // ---------扩展字段结束---------

		}

		//是否结束div标签
		if(!isCreateAdDiv) HtmlUtil.getDivTitleEnd(htmlBuilder);

		//显示访客标签
		if(aiTagsEnabled && KSUtil.isNotEmpty(visitorInfo.getAiTags())){
			// aiTags is a JSON array of strings, each expected as "label: value".
			List<String> tags = FastjsonUtils.newInstance().gsonToList(visitorInfo.getAiTags(), String.class);

			HtmlUtil.getDirDivTitleStart(htmlBuilder, "访客标签",3);
			for(String tag : tags){
				// Example: "年龄: 30" splits into two parts and shows 年龄 with 30; a tag without ": "
				// shows as a label with an empty value; a value containing another ": " gives
				// three parts and the tag is skipped.
				String[] arry = tag.split(": ");
				if(arry.length == 2){
					HtmlUtil.getTrContent(htmlBuilder, arry[0] + "：", arry[1].trim());
				}else if(arry.length == 1){
					HtmlUtil.getTrContent(htmlBuilder, arry[0] + "：", "");
				}
			}
			HtmlUtil.getDivTitleEnd(htmlBuilder);
		}

		/** -------------系统信息 ----------*/
		HtmlUtil.getDirDivTitleStart(htmlBuilder, Messages.visitor_system_info,3);
		if (KSUtil.isNotEmpty(visitorInfo.getResolution())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_system_resolution + "：", visitorInfo.getResolution());
		}
		if (KSUtil.isNotEmpty(visitorInfo.getDisplayColor())) {
			// When the stored colour depth lacks the "位彩色" unit, it is inserted into a prompt
			// string that supplies the unit; otherwise it is shown as stored.
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_system_displaycolor + "：",
					visitorInfo.getDisplayColor().indexOf("位彩色") == -1 ? (KSUtil.getPromptingString(Messages.visitor_system_displaycolorunit, visitorInfo.getDisplayColor())) : visitorInfo.getDisplayColor());
		}
		if (KSUtil.isNotEmpty(visitorInfo.getOperatingSystem())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_system_os + "：", visitorInfo.getOperatingSystem());
		}
		if (KSUtil.isNotEmpty(visitorInfo.getBrowser())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_system_browser + "：", visitorInfo.getBrowser());
		}
		if (KSUtil.isNotEmpty(visitorInfo.getLanguage())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_system_lang + "：", KSUtil.getBrowserLang(visitorInfo.getLanguage()));
		}
		if (KSUtil.isNotEmpty(visitorInfo.getUserAgent())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_system_useragent + "：", KSUtil.getBrowserLang(visitorInfo.getUserAgent()));
		}
		HtmlUtil.getDivTitleEnd(htmlBuilder); // 系统信息结束
		// These close the padded div, body and html opened by buildHtmlHead, so every renderer
		// must end this way.
		htmlBuilder.append("	  </div>");
		htmlBuilder.append("	</body>");
		htmlBuilder.append("</html>");
		// setText replaces the whole document, dropping any edits the page made since the last
		// render.
		setText(htmlBuilder.toString());
	}

	/**
	 * 转义为可放入HTML属性中的JS单引号字符串内容
	 */
	private static String escapeJsAttrString(String value) {
		// String.valueOf turns a null into the text "null", so the method never returns null.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Control characters, backslash, both quotes, angle brackets, ampersand and the two
			// line/paragraph separators are escaped, so the value cannot close a single-quoted JS
			// string or a double-quoted HTML attribute.
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Opens the "广告信息" section only when passed true and returns false in every case, so callers
	 * chain it and only the first non-empty item opens the section.
	 */
	private boolean appendAdTitle(StringBuilder htmlBuilder,boolean isCreateAdDiv) {
		if(isCreateAdDiv){
			HtmlUtil.getDirDivTitleStart(htmlBuilder,"广告信息",2);
		}
		return false ;
	}

	/**
	 * 页面增加点击事件处理
	 */
	private void addTitleHandler() {
		// The page reports clicks by changing document.title; this listener dispatches on the
		// prefix "IP=", "VI=" or "showorder=" and ignores other titles.
		addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				try {
					// callSaveJson runs next for every title change, resetting the page title to
					// empty so that an identical command later still counts as a change.
					String title = event.title;
					//访客信息（新）
					callSaveJson();
					// Text after "IP=" is split on "§" into IP and province; a missing province
					// makes the dialog index past the array and the error is logged by the catch
					// below.
					if (!"".equals(title) && title.startsWith("IP=")) {
						String array[] = title.substring(title.indexOf("IP=") + 3).split("§");
						showIpErrorDialog(array);
					} else if (!"".equals(title) && title.startsWith("VI=")) {
						// Text after "VI=" is parsed as a long visitor id; a non-numeric value
						// throws and is logged by the catch below.
						String ip = title.substring(title.indexOf("VI=") + 3);
						long visitorId = 0;
						// An empty or zero id shows error 1242 instead of opening the visitor
						// card.
						if (KSUtil.isNotEmpty(ip) && ((visitorId = Long.valueOf(ip)) != 0)) {
							MainCtrl.getInstance().getVisitorCardCtrl().openCardById((Shell) getShell(), visitorId);
						} else {
							KSPromptDialog.showError(getShell(), Messages.getErrString(KSUtil.getString(1242)));
						}
					}else if(title!=null && title.startsWith("showorder=")){
						//查看更多所有订单
						String nick = title.substring("showorder=".length());
						//去掉结尾的数字
						nick = nick.replaceAll("-\\d+[^-]*$", "");
						// The regex removes a trailing "-digits" suffix and anything after it
						// without a dash: "tom-123" becomes "tom", "a-b-12x" becomes "a-b", and
						// "tom-abc" is left unchanged.
						MainCtrl.getInstance().openVipMemberManageOn(getShell(), nick);
					}
				} catch (Throwable e) {
					// Any failure in a command is wrapped in ClientException 9600 and logged, so
					// the listener never throws back into SWT.
					PrintInfoUtil.print(" 访客信息--（新）", new ClientException(9600, e));
				}
			}
		});
	}

	/**
	 * 处理微信访客信息
	 */
	public void renderWxVisitorInfo(WxVisitorDialogForm dialogForm, WxVisitorInfoForm visitorInfo) {
		// Unlike renderVisitorInfo, there is no null check, so both forms must be non-null.
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append(buildHtmlHead());

		String mainver = MySetupDao.newInstance().getBaseConfigValue("mainver");
		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)) {
			HtmlUtil.getDirDivTitleStart(htmlBuilder, Messages.bar_personbase,1);
		} else {
			HtmlUtil.getDirDivTitleStart(htmlBuilder, Messages.message_info,1);
		}

		//企业号群成员信息
		if(NumberUtils.isEqualsInt(dialogForm.getAccountType(),7)){
			// Account type 7 takes a short path: a group chat lists members, otherwise a customer
			// profile is shown, then the page is closed and returned before any of the rows below.
			if(NumberUtils.isEqualsInt(visitorInfo.getIsRoom(),1)){
				//企业群聊
				appendRoomUsers(htmlBuilder,dialogForm,visitorInfo);
			}else{
				//企业微信
				appendEnterpriseDetails(htmlBuilder,dialogForm,visitorInfo);
			}
			// The early exit still has to close the wrapper div, body and html itself.
			htmlBuilder.append("	  </div>");
			htmlBuilder.append("	</body>");
			htmlBuilder.append("</html>");
			setText(htmlBuilder.toString());
			return;
		}

		//昵称
		String nick = KSUtil.getString(visitorInfo.getWxNick());
		// Passing a null record id means the nickname row carries no card link.
		HtmlUtil.getTrContentVisitorName(htmlBuilder, Messages.micro_nickname + "：", nick ,null);

		//来源（微信公众号、小程序等）
		Integer type = visitorInfo.getAccountType();
		String accountName = visitorInfo.getAccountName();
		// The source row appears only when an account name exists; the label defaults to
		// Messages.tdvi_thepublic and is replaced for types 3 to 7.
		if (accountName != null) {
			String typeName = Messages.tdvi_thepublic;
			if(NumberUtils.isEqualsInt(type,3)) typeName = "微信小程序";
			else if(NumberUtils.isEqualsInt(type,4)) typeName = "来源微博";
			else if(NumberUtils.isEqualsInt(type,5)) typeName = "抖音企业号";
			else if(NumberUtils.isEqualsInt(type,6)){
				typeName = "接入场景";
				//场景，微信公众号
				String subscribeScence = visitorInfo.getWxSubscribeScene();
				// For type 6 the local accountName is replaced by the subscribe-scene display
				// text, defaulting to the WX_SUBSCRIBESCENE_SHIPH scene when none is stored; the
				// form keeps its original name.
				if(KSUtil.isNotEmpty(subscribeScence)) {
					accountName = CcConstant.WX_SUBSCRIBESCENE.getShowValue(subscribeScence);
				}else {
					accountName = CcConstant.WX_SUBSCRIBESCENE.getShowValue(CcConstant.WX_SUBSCRIBESCENE.WX_SUBSCRIBESCENE_SHIPH.getValue());
				} 
			}
			else if(NumberUtils.isEqualsInt(type,7)) typeName = "企业名称"; //企业微信
			HtmlUtil.getTrContent(htmlBuilder, typeName + "：", accountName);
		}

		if (KSUtil.isNotEmpty(visitorInfo.getWxId())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.visitor_id + "：", visitorInfo.getWxId());
		}

		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// 判断是否显示历史会话
		boolean afRecId = localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		// Same record-id gate as in renderVisitorInfo, using the dialog form's id.
		if (dialogForm.getBaseRecId() != null && afRecId) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.history_recid + "：", dialogForm.getBaseRecId());
		}
		//性别（1男性，2女性，其他未知）
		Integer wxSex = visitorInfo.getWxSex();
		// 1 shows male and 2 female; 0, null or any other value shows unknown.
		String sex = Messages.micro_unknown;
		if(wxSex != null){
			if(wxSex == 1){
				sex = Messages.base_men;
			}else if(wxSex == 0){
				sex = Messages.micro_unknown;
			}else if(wxSex == 2){
				sex = Messages.base_women;
			}
		}
		HtmlUtil.getTrContent(htmlBuilder, Messages.micro_sex + "：", sex);

		//地区
		String city = visitorInfo.getWxCity();
		if (KSUtil.isNotEmpty(city)) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.micro_area + "：", city);
		}

		//关注状态(1关注，0没有关注)
		Integer wxSubscribeStatus = visitorInfo.getWxSubscribeStatus();
		if (wxSubscribeStatus != null) {
			// subscribeStatusText is only called with a non-null value, because its switch unboxes
			// the Integer.
			HtmlUtil.getTrContent(htmlBuilder, "关注状态：", subscribeStatusText(wxSubscribeStatus));
		}
		//关注来源
		if (NumberUtils.isEqualsInt(type, 6)) {
			HtmlUtil.getTrContent(htmlBuilder, "账号名称：", visitorInfo.getAccountName());
		}else{
			String wxSubscribeScene = visitorInfo.getWxSubscribeScene();
			if(wxSubscribeScene != null){
				// The subscribe scene is looked up in the WX_POSITIONTYPE table for display.
				HtmlUtil.getTrContent(htmlBuilder, "关注来源：", CcConstant.WX_POSITIONTYPE.getShowValue(wxSubscribeScene));
			}
		}
		//关注时间
		if(visitorInfo.getWxSubscribeTime() != null) HtmlUtil.getTrContent(htmlBuilder, "关注时间：", KSUtil.dateToTimestampString(visitorInfo.getWxSubscribeTime()));
		//计划ID
		if(visitorInfo.getWxCampaignId() != null){
			HtmlUtil.getTrContent(htmlBuilder, "微信计划ID：", KSUtil.getString(visitorInfo.getWxCampaignId()));
		}
		//广告组ID
		if(visitorInfo.getWxAdGroupId() != null){
			HtmlUtil.getTrContent(htmlBuilder, "微信广告组ID：", KSUtil.getString(visitorInfo.getWxAdGroupId()));
		}
		//广告位置
		if(visitorInfo.getWxPositionType() != null){
			HtmlUtil.getTrContent(htmlBuilder, "广告位置：", CcConstant.WX_POSITIONTYPE.getShowValue(visitorInfo.getWxPositionType()));
		}
		//活跃度
		if(visitorInfo.getActivityStatus() != null){
			HtmlUtil.getTrContent(htmlBuilder, "活跃度：", CcConstant.WX_ACTIVITYSTATUS.getShowValue(visitorInfo.getActivityStatus()));
		}
		//客服接待信息
		String csIdsStr = visitorInfo.getJoinCsIds();// 历史接待过的客服ID
		// joinCsIds is a comma-separated list of agent ids.
		if(csIdsStr!=null && !"".equals(csIdsStr)){
			// Example: "12,34" with current status 1 shows agent 34; with any other status it
			// shows agent 12; a single id with status 1 shows no agent row.
			String[] array = csIdsStr.split(",");
			String csName = "";
			// 有2个或者2个以上的接待
			if(array.length>1 && NumberUtils.isEqualsInt(dialogForm.getBaseCurStatus(), 1)){
				// 当前对话，获取第二个
				Integer visitorCsId = NumberUtils.object2Integer(array[1]);
				csName = SystemFrame.getInstance().getCustomerNickName(visitorCsId);
				HtmlUtil.getTrContent(htmlBuilder, Messages.visitor_accept + "：", csName);
			}else if(!NumberUtils.isEqualsInt(dialogForm.getBaseCurStatus(), 1)){
				// 非当前对话，获取第一个
				Integer visitorCsId = NumberUtils.object2Integer(array[0]);
				csName = SystemFrame.getInstance().getCustomerNickName(visitorCsId);
				HtmlUtil.getTrContent(htmlBuilder, Messages.visitor_accept + "：", csName);
			}
		}
		if (visitorInfo.getAddTime() != null) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_first + "：", KSUtil.dateToTimestampString(visitorInfo.getAddTime()));
		}
			
		// The entry time comes from KSMicroCtrl first, falling back to the form's last dialog time
		// when that returns null.
		Date thisEnterTime = KSMicroCtrl.getInstance().queryVisitTime(dialogForm);
		if(thisEnterTime==null){
			thisEnterTime = visitorInfo.getLastDialogTime();
		}
		
		if (thisEnterTime != null) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_this_entertime + "：", KSUtil.dateToTimestampString(thisEnterTime));
		}
		if (visitorInfo.getTouchTime() != null) {
			HtmlUtil.getTrContent(htmlBuilder, "最后访问：", KSUtil.dateToTimestampString(visitorInfo.getTouchTime()));
		}
		if (visitorInfo.getDialogCount() != null) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_time + "：", visitorInfo.getDialogCount() + " " + Messages.base_lemon);
		}
		// 设置对话标签    start ---------------------------
		String dialogTags = localMemoryService.formatCommand(dialogForm, new KsCommCommand() {
			// As in renderVisitorInfo, the callback stores the chosen classification on the dialog
			// form and re-renders from the same two forms.
			@Override
			public void doException(Throwable e) {
			}

			@Override
			public void doCallback(Object object) {
				if(object instanceof  OcDialogClassificationCfgForm){
					dialogForm.setDialogClassification(((OcDialogClassificationCfgForm)object).getId());
					renderWxVisitorInfo(dialogForm, visitorInfo);
				}
			}
		});

		if(KSUtil.isNotEmpty(dialogTags)) HtmlUtil.getTrContent(htmlBuilder, "对话标签：", KSUtil.getString(dialogTags));
		// 设置对话标签    end ---------------------------



		// 设置对话小记    start ---------------------------
		if(KSUtil.isNotEmpty(dialogForm.getDialogSummary())) HtmlUtil.getTrContent(htmlBuilder, "对话小记：", KSUtil.getString(dialogForm.getDialogSummary()));
		// 设置对话小记    end ---------------------------

		HtmlUtil.getDivTitleEnd(htmlBuilder);

		//显示访客标签
		if(aiTagsEnabled == null ) aiTagsEnabled = localMemoryService.isVisitorBlocked(IncrementServices.AF_AITAGS.name());
		// The WeChat path fills aiTagsEnabled itself because it may run before renderVisitorInfo
		// has set it; tags are parsed and split exactly as there.
		if(aiTagsEnabled && KSUtil.isNotEmpty(visitorInfo.getAiTags())){
			List<String> tags = FastjsonUtils.newInstance().gsonToList(visitorInfo.getAiTags(), String.class);

			HtmlUtil.getDirDivTitleStart(htmlBuilder, "访客标签",2);
			for(String tag : tags){
				String[] arry = tag.split(": ");
				if(arry.length == 2){
					HtmlUtil.getTrContent(htmlBuilder, arry[0] + "：", arry[1].trim());
				}else if(arry.length == 1){
					HtmlUtil.getTrContent(htmlBuilder, arry[0] + "：", "");
				}
			}
			HtmlUtil.getDivTitleEnd(htmlBuilder);
		}

		htmlBuilder.append("	  </div>");
		htmlBuilder.append("	</body>");
		htmlBuilder.append("</html>");
		setText(htmlBuilder.toString());
	}

	/**
	 * Group chat view: ids and names go in left-aligned rows, then members are grouped into two
	 * image lists.
	 */
	private void appendRoomUsers(StringBuilder htmlBuilder, WxVisitorDialogForm dialogForm, WxVisitorInfoForm visitorInfo) {
		// The group rows use the left-aligned row helper with the "labelLeft" style defined in
		// buildHtmlHead.
		HtmlUtil.getTrContentLeft(htmlBuilder, Messages.visitor_id + "：", visitorInfo.getWxId());

		//历史会话
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		boolean afRecId = localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		if (dialogForm.getBaseRecId() != null && afRecId ) HtmlUtil.getTrContentLeft(htmlBuilder, Messages.history_recid + "：", dialogForm.getBaseRecId());

		HtmlUtil.getTrContentLeft(htmlBuilder, "企业名称：", visitorInfo.getAccountName());
		HtmlUtil.getTrContentLeft(htmlBuilder, "群  名  称：", visitorInfo.getWxNick());

		List<QwAssistRoomUserForm> roomUsers = visitorInfo.getRoomUsers();
		//群聊成员数据
		if(!Objects.isNull(roomUsers)){
			try {
				// Member rows go into two buffers first so each group heading can show its count
				// before its rows.
				int count = 0 ;
				StringBuilder outerDiv = new StringBuilder();
				StringBuilder innerDiv = new StringBuilder();
				int innerCount = 0;
				String outerName = null ;
				for(QwAssistRoomUserForm form : roomUsers){
					outerName = KSUtil.getQwAssistRoomUserName(form);
					// Members whose isExternal equals "1" go to innerDiv and innerCount; all
					// others go to outerDiv and count.
					if(String.valueOf(1).equals(form.getIsExternal())){
						innerCount ++ ;
						HtmlUtil.getTrImgContent(innerDiv,form.getAvatar(),outerName);
					}else{
						++ count ;
						HtmlUtil.getTrImgContent(outerDiv,form.getAvatar(),outerName);
					}
				}

				// A heading is written only for a non-empty buffer; a null member list writes
				// neither.
				if(outerDiv.length() > 0){
					//添加外部成员
					HtmlUtil.getTrContentLeft(htmlBuilder,"外部成员(" + count + ")","");
					htmlBuilder.append(outerDiv);
				}
				if(innerDiv.length() > 0){
					//添加内部成员
					HtmlUtil.getTrContentLeft(htmlBuilder,"内部成员(" + innerCount + ")","");
					htmlBuilder.append(innerDiv);
				}
			}catch (Exception e){
				// An exception inside the loop is logged before the buffers are appended, so the
				// page then has no member rows.
				PrintInfoUtil.print("企业微信群聊",e);
			}
		}
	}

	/**
	 * 添加企业客户详细信息
	 */
	private void appendEnterpriseDetails(StringBuilder htmlBuilder, WxVisitorDialogForm dialogForm,WxVisitorInfoForm visitorInfo) {
		// 客户信息
		HtmlUtil.getTrContentLeft(htmlBuilder, Messages.visitor_id + "：", visitorInfo.getWxId());

		//历史会话
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Same record-id gate as the other renderers.
		boolean afRecId = localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		if (dialogForm.getBaseRecId() != null && afRecId ) HtmlUtil.getTrContentLeft(htmlBuilder, Messages.history_recid + "：", dialogForm.getBaseRecId());

		// The &nbsp; padding in these labels lines up two-character labels with the four-character
		// ones.
		HtmlUtil.getTrContentLeft(htmlBuilder, "昵&nbsp;&nbsp;&nbsp;&nbsp;称：", KSUtil.getString(visitorInfo.getWxNick()));

		Integer type = visitorInfo.getWxSex();
		String sex = Messages.micro_unknown;
		if(type != null){
			if(type == 1){
				sex = Messages.base_men;
			}else if(type == 0){
				sex = Messages.micro_unknown;
			}else if(type == 2){
				sex = Messages.base_women;
			}
		}
		HtmlUtil.getTrContentLeft(htmlBuilder, "性&nbsp;&nbsp;&nbsp;&nbsp;别：", sex);
		HtmlUtil.getTrContentLeft(htmlBuilder, "企业名称：", visitorInfo.getAccountName());
		// Empty values show "-" so every row of the profile is always present.
		HtmlUtil.getTrContentLeft(htmlBuilder, "企业员工：", KSUtil.isEmpty(visitorInfo.getQwStaffName()) ? "-" : visitorInfo.getQwStaffName());
		HtmlUtil.getDivTitleEnd(htmlBuilder);

		// 备注和描述
		HtmlUtil.getDirDivTitleStart(htmlBuilder, "备注和描述",2);
		// This opens a second section; the first one is closed on the line above.
		HtmlUtil.getTrContentLeft(htmlBuilder, "备注名称：", KSUtil.isEmpty(visitorInfo.getRealName()) ? "-" : visitorInfo.getRealName());
		HtmlUtil.getTrContentLeft(htmlBuilder, "企&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;业：", KSUtil.isEmpty(visitorInfo.getCompName()) ? "-" : visitorInfo.getCompName());
		HtmlUtil.getTrContentLeft(htmlBuilder, "添加时间：", visitorInfo.getWebTokenTime() == null ? "-" : KSUtil.dateToTimestampString(visitorInfo.getWebTokenTime()));
		HtmlUtil.getTrContentLeft(htmlBuilder, "电&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;话：", KSUtil.isEmpty(visitorInfo.getPhone()) ? "-" : KSUtil.getString(visitorInfo.getPhone()));
		HtmlUtil.getTrContentLeft(htmlBuilder, "描&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;述：", KSUtil.isEmpty(visitorInfo.getRemark()) ? "-" : visitorInfo.getRemark());
		HtmlUtil.getDivTitleEnd(htmlBuilder);

		// 标签
		if(KSUtil.isNotEmpty(visitorInfo.getTags())){
			HtmlUtil.getDirDivTitleStart(htmlBuilder, "标签",3);

			// tags is parsed as a JSON object carrying the two label strings read below.
			JSONObject jsonObject = JSONObject.fromObject(visitorInfo.getTags());

			// Each label row shows "-" when its string is empty.
			if(KSUtil.isNotEmpty(jsonObject.getString("enterpriseLabelsStr"))){
				HtmlUtil.getTrContentLeft(htmlBuilder, "企微标签：", jsonObject.getString("enterpriseLabelsStr"));
			}else{
				HtmlUtil.getTrContentLeft(htmlBuilder, "企微标签：", "-");
			}

			if(KSUtil.isNotEmpty(jsonObject.getString("personalLabelsStr"))){
				HtmlUtil.getTrContentLeft(htmlBuilder, "个人标签：", jsonObject.getString("personalLabelsStr"));
			}else{
				HtmlUtil.getTrContentLeft(htmlBuilder, "个人标签：", "-");
			}
		}
	}

	/**
	 * Maps 0 to "未关注" and 1 to "已关注"; any other value keeps "未知". The caller must pass a non-null
	 * value because the switch unboxes it.
	 */
	private String subscribeStatusText(Integer wxSubscribeStatus) {
		String text = "未知";
		switch (wxSubscribeStatus) {
			case 0:
				text = "未关注";
				break;
			case 1:
				text = "已关注";
				break;
		}

		return text;
	}

	/**
	 * 处理SDK访客信息
	 */
	public void renderSdkVisitorInfo(final SdkTdVisitorInfoForm visitorInfo) {
		// No null check is done, so visitorInfo must be non-null; the searchEnabled flag is not
		// read on this path.
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append(buildHtmlHead());

		String mainver = MySetupDao.newInstance().getBaseConfigValue("mainver");
		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)) {
			HtmlUtil.getDirDivTitleStart(htmlBuilder, Messages.bar_personbase,1);
		} else {
			HtmlUtil.getDirDivTitleStart(htmlBuilder, Messages.message_info,1);
		}

		if (KSUtil.isNotEmpty(visitorInfo.getVisitorName())) {
			HtmlUtil.getTrContentVisitorName(htmlBuilder, Messages.visitor_name + "：", visitorInfo.getVisitorName(),
					visitorInfo.getRecId());
		}
		if (KSUtil.isNotEmpty(visitorInfo.getVisitorId())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visitor_id + "：", visitorInfo.getVisitorId());
		}

		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// 判断是否显示历史会话
		boolean afRecId = localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_RECID.name());
		if (visitorInfo.getRecId() != null && afRecId) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.history_recid + "：", visitorInfo.getRecId());
		}

		// 上次接待客服昵称
		if (NumberUtils.isNotEmpty(visitorInfo.getPreCsId())) {
			String name = SystemFrame.getInstance().getCustomerNickName(visitorInfo.getPreCsId());
			if (KSUtil.isNotEmpty(name)) {
				HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_pre_accept + "：", name);
			}
		}
		if (visitorInfo.getFirstVisitTime() != null) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_first + "：", KSUtil.dateToTimestampString(visitorInfo.getFirstVisitTime()));
		}
		if (visitorInfo.getPreVisitTime() != null) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_pretime + "：",KSUtil.dateToTimestampString(visitorInfo.getPreVisitTime()));
		}
		// The SDK form's current visit time is shown under the same label renderVisitorInfo uses
		// for entry time, without a stay duration.
		if (visitorInfo.getCurVisitTime() != null) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_this_entertime + "：", KSUtil.dateToTimestampString(visitorInfo.getCurVisitTime()));
		}

		if (NumberUtils.isNotEmpty(visitorInfo.getTotalVisitTime())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_visit_time + "：",
					visitorInfo.getTotalVisitTime() + " " + Messages.base_lemon);
		}

		// A non-empty remark gets its own row.
		if(!StringUtils.isEmpty(visitorInfo.getRemark())){
			HtmlUtil.getTrContent(htmlBuilder, "备注：", visitorInfo.getRemark());
		}

		// 设置对话标签    start ---------------------------
		String dialogTags = localMemoryService.formatCommand(visitorInfo, new KsCommCommand() {
			@Override
			public void doException(Throwable e) {
			}

			@Override
			public void doCallback(Object object) {
				if(object instanceof OcDialogClassificationCfgForm){
					visitorInfo.setDialogClassification(((OcDialogClassificationCfgForm)object).getId());
					// Same re-render pattern: the chosen classification id is stored on the form
					// before rendering it again.
					renderSdkVisitorInfo(visitorInfo);
				}
			}
		});

		if(KSUtil.isNotEmpty(dialogTags)) HtmlUtil.getTrContent(htmlBuilder, "对话标签：", KSUtil.getString(dialogTags));
		// 设置对话标签    end ---------------------------

		// 设置对话小记    start ---------------------------
		if(KSUtil.isNotEmpty(visitorInfo.getDialogSummary())) HtmlUtil.getTrContent(htmlBuilder, "对话小记：", KSUtil.getString(visitorInfo.getDialogSummary()));
		// 设置对话小记    end ---------------------------

		HtmlUtil.getDivTitleEnd(htmlBuilder);

		/** -------------来源信息 ----------*/
		HtmlUtil.getDirDivTitleStart(htmlBuilder, Messages.visitor_source_info,2);

		LocalMemoryService localSourceCtrl = LocalSourceCtrl.getInstance().getMemoryService();
		// Only the area result gates province and IP here; there are no revised-IP or IP-info
		// rows.
		boolean ipAreaAfStatus = localSourceCtrl.isVisitorOnline(Privileges.RE_OCVIEWAREA.name());
		if (KSUtil.isNotEmpty(visitorInfo.getSourceProvince()) && ipAreaAfStatus) {
			HtmlUtil.getTrContentErrorIpSource(htmlBuilder, Messages.tdvi_source_province + "：", visitorInfo.getSourceProvince(),visitorInfo.getSourceIp());
		}

		if (KSUtil.isNotEmpty(visitorInfo.getSourceIp()) && ipAreaAfStatus) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_source_ip + "：", visitorInfo.getSourceIp());
		}

		boolean afViewSource = LocalSourceCtrl.getInstance().getMemoryService().isVisitorOnline(Privileges.RE_OCVIEWSOURCE.name());
		String appId = visitorInfo.getAppId();
		// isAppId is computed even when the source row is not shown.
		boolean isAppId = EteSysCtrl.getInstance().isAppId(appId);
		// The source row needs the RE_OCVIEWSOURCE result and a non-empty app id.
		if (afViewSource && KSUtil.isNotEmpty(appId)) {
			SdkAppCfgForm form = localSourceCtrl.getSdkAppCfg(appId);
			// For ids recognised by EteSysCtrl the row is the app name, a space, then the app
			// version if present.
			if (isAppId) {
				StringBuffer appName = new StringBuffer();
				appName.append(form.getAppName()).append(" ");
				if (!StringUtils.isEmpty(visitorInfo.getAppVersion())) {
					appName.append(visitorInfo.getAppVersion());
				}
				HtmlUtil.getTrContent(htmlBuilder, "来源类型：", appName.toString());
			} else if(form != null) {
				// Other ids use the configured app name, a "，" separator, then the app edition.
				HtmlUtil.getTrContent(htmlBuilder, "来源类型：", form.getAppName() + "，" + visitorInfo.getAppEdition());
			}
		}

		if (KSUtil.isNotEmpty(visitorInfo.getAppDevice())) {
			HtmlUtil.getTrContent(htmlBuilder, Messages.tdvi_appdevice + "：", visitorInfo.getAppDevice());
		}

		if (KSUtil.isNotEmpty(visitorInfo.getAppSys())) {
			HtmlUtil.getTrContent(htmlBuilder, "操作系统：", visitorInfo.getAppSys());
		}

		HtmlUtil.getDivTitleEnd(htmlBuilder);

		//显示访客标签
		if(aiTagsEnabled == null ) aiTagsEnabled = localMemoryService.isVisitorBlocked(IncrementServices.AF_AITAGS.name());
		// Fills and reuses the shared aiTagsEnabled flag as the other renderers do.
		if(aiTagsEnabled && KSUtil.isNotEmpty(visitorInfo.getAiTags())){
			List<String> tags = FastjsonUtils.newInstance().gsonToList(visitorInfo.getAiTags(), String.class);

			HtmlUtil.getDirDivTitleStart(htmlBuilder, "访客标签",3);
			for(String tag : tags){
				String[] arry = tag.split(": ");
				if(arry.length == 2){
					HtmlUtil.getTrContent(htmlBuilder, arry[0] + "：", arry[1].trim());
				}else if(arry.length == 1){
					HtmlUtil.getTrContent(htmlBuilder, arry[0] + "：", "");
				}
			}
			HtmlUtil.getDivTitleEnd(htmlBuilder);
		}

		htmlBuilder.append("	  </div>");
		htmlBuilder.append("	</body>");
		htmlBuilder.append("</html>");
		setText(htmlBuilder.toString());
	}

	/**
	 * 创建HTMl头部信息
	 */
	private String buildHtmlHead(){
		String img = "file:///" + SWTResourceManager.getDir().replace("\\", "/") + SWTResourceManager.getInstance().getImagePath(KSRName.getInstance().main_tdvi);

		StringBuilder htmlBuilder = new StringBuilder();
		// The head carries the styles and script every renderer depends on; it ends with the open
		// body and padded div that the renderers close.
		htmlBuilder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		htmlBuilder.append("<html  xmlns=\"http://www.w3.org/1999/xhtml\">");
		htmlBuilder.append("\t<head>");
		htmlBuilder.append("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		htmlBuilder.append("\t\t<title></title>");
		htmlBuilder.append("   \t<style type=\"text/css\">\n");
		htmlBuilder.append("\t\t\t*{ padding:0px; margin:0px;font-family:'微软雅黑'}");
		htmlBuilder.append("\t\t\tbody{background:#fff; OVERFLOW-Y: auto; }");
		htmlBuilder.append("\t\t\t.cont1{padding-top:5px;}");
		htmlBuilder.append("\t\t\t#cont1_1{ float:left;}");
		// The three section heading styles share one sprite, shifted 0, -24 and -48 pixels to show
		// different icons.
		htmlBuilder.append("\t\t\t#cont1_1{background: url(" + img + ") 0 0 no-repeat; height:23px; line-height:23px; padding-left:23px; color:#3e1e1e; font-weight:bold;font-size:14px;}");
		htmlBuilder.append("\t\t\t#cont1_m{ overflow:hidden;zoom:1; height:1px; margin:11px 10px 0px 5px; background:#dadada; display:inherit;}");
		htmlBuilder.append("\t\t\t.cont1_bot_l{ padding-left:28px;}");
		htmlBuilder.append("\t\t\t#cont1_2{background: url(" + img + ") 0 -24px  no-repeat; height:23px; line-height:23px; padding-left:20px; color:#3e1e1e; font-weight:bold; float:left;font-size:14px;}");
		htmlBuilder.append("\t\t\t#cont1_3{background: url(" + img + ") 0 -48px no-repeat; height:23px; line-height:23px; padding-left:20px; color:#3e1e1e; font-weight:bold; float:left;font-size:14px;}");
		htmlBuilder.append("\t\t\t.innerTb {margin:1px 0px 0px 0px;}");
		htmlBuilder.append("\t\t\t.innerTb td{padding-left:5px;line-height:21px;vertical-align:top;}");
		htmlBuilder.append("\t\t\t.label{ color:#808080;font-size:12px;width:105px;text-align:right;word-break: break-all;}");
		htmlBuilder.append("\t\t\t.distext{color:#3e1e1e;font-size:12px;word-break:break-all;word-wrap:break-word;}");
		htmlBuilder.append("\t\t\t.labelLeft{ color:#808080;font-size:12px;width:70px;text-align:left;word-break: break-all;}");
		htmlBuilder.append("\t\t\ta:link,a:visited{color:#4BB4E7;}");
		htmlBuilder.append("\t\t\t.link{color:#4BB4E7;cursor:pointer;}");// 高亮
		htmlBuilder.append("\t\t</style>\n");
		htmlBuilder.append("\t\t<script type=\"text/javascript\">\n");
		// callSaveJson calls this before each command is dispatched.
		htmlBuilder.append("\t\t\tfunction getSaveJson(){");
		htmlBuilder.append("\t\t\t\tdocument.title='';"); // 重新设置标题，为了获取客户端下次的值
		htmlBuilder.append("\t\t\t}");
		// 设置URL 的值
		htmlBuilder.append("\t\t\tfunction setUrlAndTitle(url,title){\n");
		// Both values arrive already HTML-escaped and JS-escaped from updateUrlAndTitle; the url
		// is placed into both the href and the link text.
		htmlBuilder.append("\t\t\t\tdocument.getElementById('_curViewPage').innerHTML='<a href=\"'+url+'\" target=\"_blank\">'+url+'</a>';\n");
		htmlBuilder.append("\t\t\t\tdocument.getElementById('_curViewPageTitle').innerHTML=title;\n");
		htmlBuilder.append("\t\t\t}\n");
		//设置info 的值
		htmlBuilder.append("\t\t\tfunction setInfo(info){\n");
		// Replaces the info row's content with the value sent by updateInfo.
		htmlBuilder.append("\t\t\t\tdocument.getElementById('_info').innerHTML=info;\n");
		htmlBuilder.append("\t\t\t}\n");
		//IP 纠错
		htmlBuilder.append("\t\t\tfunction submitIpErrorReport(_sourceIp,_sourceProvince){\n");
		// Sends the IP and province as one title separated by "§", matching the split in the title
		// listener.
		htmlBuilder.append("\t            document.title='IP='+_sourceIp+'§'+_sourceProvince;");//打开IP纠错
		htmlBuilder.append("\t\t\t}\n");
		//更新访客卡片的访客姓名
		htmlBuilder.append("\t\t\tfunction changeViName(_ri){\n");
		// Sends a "VI=" command that the listener parses as a numeric visitor id.
		htmlBuilder.append("\t            document.title='VI='+_ri;");//打开访客卡片
		htmlBuilder.append("\t\t\t}\n");
		//显示更多所有订单
		htmlBuilder.append("\t\t\tfunction showMoreOrder(v){\n");
		// The value is the escaped visitor name placed into the onClick attribute by
		// renderVisitorInfo.
		htmlBuilder.append("\t            document.title='showorder='+v;");
		htmlBuilder.append("\t\t\t}\n");

		// Page-level holder read through getDefaultUrl; defaultOpenTack stores a value there
		// before reporting it.
		htmlBuilder.append(" var defaultUrl ='' ;  \n ");

		htmlBuilder.append("function defaultOpenTack(value){ ");
		htmlBuilder.append("\tdefaultUrl = value ;");
		// Reports the value through the title with the "DEFAULTOPENTACK=§" prefix; the title
		// listener here acts only on the "IP=", "VI=" and "showorder=" prefixes.
		htmlBuilder.append("\tdocument.title=\"DEFAULTOPENTACK=§\"+value;");
		htmlBuilder.append("}\n");

		htmlBuilder.append("function getDefaultUrl(){ ");
		htmlBuilder.append("\treturn defaultUrl;");
		htmlBuilder.append("}");

		// Clears defaultUrl to an empty string; its argument is not used.
		htmlBuilder.append("function setDefaultUrl(value){ ");
		htmlBuilder.append("\tdefaultUrl  = '' ;");
		htmlBuilder.append("}");

		// The shared context menu script is added inside the same script block before it is
		// closed.
		HtmlUtil.appendContextMenuJs(htmlBuilder);
		htmlBuilder.append("\t\t</script>");
		htmlBuilder.append("\t</head>");
		htmlBuilder.append("\t<body>");
		// The returned text stays open at this div; each renderer must append the closing tags
		// itself.
		htmlBuilder.append("\t  <div style=\"padding-left:10px;\">");
		return htmlBuilder.toString();
	}

	/**
	 * 修改访客来源
	 */
	private void showIpErrorDialog(final String[] array) {
		// Resets the page title first, so a later identical "IP=" command still registers as a
		// change.
		callSaveJson();
		MainCtrl mainCtrl = MainCtrl.getInstance();

		GmCsErrorIpSourceForm form = new GmCsErrorIpSourceForm();
		// array[0] is the IP and array[1] the province, in the order submitIpErrorReport joins
		// them.
		form.setIp(array[0]);
		form.setProvince(array[1]);
		// The dialog receives this browser and the main controller along with the prefilled form.
		KSMIplocation ipError = new KSMIplocation(getShell(), form , this, mainCtrl);
		ipError.open();
	}

	/**
	 * 调用网页JS 保存数据
	 */
	public void callSaveJson() {
		// The typeof guard keeps the call harmless on pages without the function, such as after
		// clearContent or setHtmlContent.
		execute("if(typeof getSaveJson=='function')getSaveJson()");
	}

	/**
	 * 更新来源URL与标题
	 */
	public void updateUrlAndTitle(String url,String title){
		execute("setUrlAndTitle('"+escapeJsAttrString(StringEscapeUtils.escapeHtml(url))+"','"+escapeJsAttrString(StringEscapeUtils.escapeHtml(title))+"')");
	}

	/**
	 * 更新info  (只更新   其他信息  )
	 */
	public void updateInfo(String info){
		// Escaped the same way as updateUrlAndTitle, so the info text is shown literally rather
		// than as markup; the page must contain the "_info" row.
		execute("setInfo('"+escapeJsAttrString(StringEscapeUtils.escapeHtml(info))+"')");
	}

	/**
	 * 清空访客数据
	 */
	public void clearContent() {
		// Replacing with an empty document also removes the head script, so later execute calls
		// find none of its functions.
		setText("");
	}

	/**
	 * 清空信息，参数不影响结果
	 */
	public void clearContentWithFlags(boolean isChatTab, boolean isVi, boolean isWxVi) {
		// Behaves exactly like clearContent.
		setText("");
	}

	/**
	 * Shows a given HTML fragment inside a minimal page with its own styles instead of the visitor
	 * page head.
	 */
	public void setHtmlContent(String html){
		// Clears first, then loads the wrapped fragment.
		clearContent();

		StringBuffer htmlBuf = new StringBuffer();
		htmlBuf.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		htmlBuf.append("\t<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		// This page has no bridge script, so the title commands and update methods have nothing to
		// call while it is shown.
		htmlBuf.append("<head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>44</title></head>");
		htmlBuf.append("<style>p{margin:0}a:link,a:visited{color:#09F;}.answer{padding-left:15px;}body{font-family:微软雅黑;margin:0px 0px 0px 0px; OVERFLOW-Y: auto; font-size:12px;background-color:#ffffff;}</style>");
		htmlBuf.append("<body >").append(html).append("</body></html>");
		// Uses the two-argument setText overload with true, unlike the renderers, which use the
		// single-argument form.
		this.setText(htmlBuf.toString(),true);
	}

}
