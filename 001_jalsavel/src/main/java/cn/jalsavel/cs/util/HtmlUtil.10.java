package cn.jalsavel.cs.util;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.view.KSMIplocation;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.CommonRecordPanel;
import cn.jalsavel.main.history.RealtionOrderHtmlTable;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.generalmanage.GmCsErrorIpSourceForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import java.util.List;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;

public class HtmlUtil implements ResourceInterface{
	private static Boolean isAiTags;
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
		String[] visitorConnectWay  = MainCtrl.getInstance().getShieldVisitorCtrl().getShieldFieldValues(apptab, "connectWay", true);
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
					getTrContent(sb, split[0]+"：", split[1].trim());
				else if(split.length==1)
					getTrContent(sb, split[0]+"：", "");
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
