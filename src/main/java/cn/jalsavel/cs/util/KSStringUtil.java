/*
 * Static helpers for the customer-service client. They resolve per-site backup config files with
 * fallbacks and copies, compare dialogue records and rate passwords. They also probe a local login
 * endpoint on a background job with a timer retry, build tracked link HTML, highlight sensitive
 * words in messages, and reduce XML, JSON or HTML messages to text. The probe state (isYht, num)
 * and the lazily fetched localMemoryService are static and shared by every caller. The
 * highlighting overloads chain from visitor id to visitor form to raw string, and parseHtmlMessage
 * serves only as an emptiness gate there.
 */
package cn.jalsavel.cs.util;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class KSStringUtil {
	
	/**
	 * Pipe-separated key:label pairs, one per LEAVE_DIYCOL constant.
	 */
	public static String LEAVE_DIYCOLDEFAULT = "diyCol1:自定义1|diyCol2:自定义2|diyCol3:自定义3";
	public enum LEAVE_DIYCOL{
		diyCol1(",diyCol1","自定义1"),
		diyCol2(",diyCol2","自定义2"),
		diyCol3(",diyCol3","自定义3");
		
		private String value;
		private String name;
		/**
		 * The first argument (e.g. ",diyCol1") goes into name and the second into value, so
		 * getName returns the comma-prefixed key.
		 */
		private LEAVE_DIYCOL(String name,String value){
			this.name=name;
			this.value=value;
		}
		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Result of the last local login probe; volatile because the background Job writes it while
	 * other threads read it.
	 */
	private static volatile boolean isYht=false;
	public static File getbackupFile(String basePath,String fileName,Integer companyId,Integer siteId){
		return getbackupFile(basePath, fileName, companyId, siteId, false);
	}
	/**
	 * 开启多位客服登入 配置文件编号 。 
	 * 如果没开 还是只读一个配置文件。如果经常切换开关 可能会导致 两个配置文件都有张冠李戴的数据。
	 * @param basePath
	 * @param fileName
	 * @param companyId
	 * @param siteId
	 * @return
	 */
	public static File getbackupFile(String basePath,String fileName,Integer companyId,Integer siteId,boolean isCsIni){
		
		// The site directory name is siteId plus 1100, e.g. siteId 5 gives 1105; a null siteId
		// throws on unboxing.
		Integer cpy = siteId  + 1100 ;
		// With the myconfig switch on, the per-site file is always the one returned; with it off,
		// the shared base file is preferred.
		boolean	open = MySetupDao.newInstance().getBooleanBaseValue("myconfig");
		if(open){
			String fromPath = "";//负责拷贝文件的路径
			if(isCsIni){
				fromPath = basePath + companyId+ "/" + cpy + "_CS.ini";
			}else{
				fromPath = basePath + companyId+ "/" + cpy + "/" + fileName;
			}
			
			File file = new File(fromPath);
			String fromPath2 = basePath + fileName;	
			File fileback = new File(fromPath2);
				
			// The base file is copied into the per-site location only when the per-site file is
			// missing; in every other case createFile is called on the per-site path, which may
			// leave it empty.
			if(!file.exists() && fileback.exists()){//不存在 再去根目录拷贝。 
				try {
					FileUtil.createFile(file);
					FileUtil.copyFile(fileback,file);//把基础目录拿出来    复制到 这 里。
				} catch (Exception e) {
					PrintInfoUtil.print("客服端文件",e);
				}
			}else{
				FileUtil.createFile(file);
			}
			return file;
		};
			
		String filePath = basePath+fileName;
		File file = new File(filePath);
		// With the switch off, an existing base file wins outright.
		if(file.exists()) return file;
		
		String fromPath = "";//负责拷贝文件的路径
		if(isCsIni){
			fromPath = basePath + companyId+ "/" + cpy + "_CS.ini";
		}else{
			fromPath = basePath + companyId+ "/" + cpy + "/" + fileName;
		}
		
		File fileSite = new File(fromPath);
		// Seeds the base file from the site copy but returns the site file itself; copy failures
		// are only logged.
		if(fileSite.exists()){
			try {
				FileUtil.copyFile(fileSite,file);
			}catch(Exception e){
				PrintInfoUtil.print("客服端文件",e);
			}
			return fileSite;
		}
		
		File dir = new File(basePath);
		List<File> list = new ArrayList<File>();
		getFileNames(list, dir);
		// Last resort: the newest .ini found anywhere under basePath is copied to the base path
		// and returned; copy errors are swallowed.
		if(list.size()>0){
			File _file = list.get(0);
			try {
				FileUtil.copyFile(_file,file);
			}catch(Exception e){}
			return _file;
		}

		FileUtil.createFile(file);
		return file;
	}
	@SuppressWarnings("unchecked")
	private static void getFileNames(List<File> list,File dir){
		getFileNames(list, dir, true);
	}
	@SuppressWarnings("unchecked")
	public static void getFileNames(final List<File> list,File dir,final boolean isOne){
		if(dir==null){
			return;
		}
		dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				long lastModified = file.lastModified();
				if(file.isFile()) {
					if(!file.getName().endsWith(".ini")) return false;//只取.ini文件
					if(list.size()>0){
						if(lastModified>list.get(0).lastModified()&&isOne){
							list.remove(0);
							list.add(file);
						}else if(!isOne){
							list.add(file);
						}
						return true;
					}
					list.add(file);
				} else if(file.isDirectory()) {
					getFileNames(list, file, isOne);
				}
				return false;
			}
		});
	}
	
	/**
	 * 取得当前年份
	 * @param content
	 * @return
	 */
	public static String getCurrentYear(String content){
		if(content==null) return content;
		try{
			String currYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			// On any exception the content is returned as it came in.
			content = KSUtil.getPromptingString(content, currYear);
		}catch(Exception e){
			PrintInfoUtil.print("取得当前年份",e);
		}
		
		return content;
	}
	
	/**
	 * 判断是否同一条对话记录
	 * 
	 * @param tdRecord
	 * @param record
	 * @return
	 */
	public static boolean compareTDRecord(TdDialogRecordForm tdRecord,TdDialogRecordForm record){
		
		// Records match when content and recId are equal and either the addTime timestamps or the
		// localIds are equal. Senders must also be equal, unless tdRecord has recType 3, in which
		// case the sender is ignored.
		if(tdRecord==null) return false;
		
		boolean flag = false;
		boolean isTimeFlag = false;//时间标记
		if(record.getAddTime()!=null&&KSUtil.dateToTimestamp(record.getAddTime()).equals(KSUtil.dateToTimestamp(tdRecord.getAddTime()))){
			isTimeFlag = true;
		}
		if(!isTimeFlag && record.getLocalId()!=null&&NumberUtils.isEqualsLong(record.getLocalId(), tdRecord.getLocalId())){
			isTimeFlag = true;
		}
		//多媒体对话不比较名字
		boolean isRecType = NumberUtils.isEqualsInt(tdRecord.getRecType(), 3);
		isRecType = isRecType || KSUtil.getString(record.getSender()).equals(tdRecord.getSender());
		
		if(isRecType&&KSUtil.getString(record.getRecContent()).equals(tdRecord.getRecContent())&&NumberUtils.isEqualsLong(record.getRecId(), tdRecord.getRecId())&&isTimeFlag){
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * 密码校验器
	 * 
	 * @param pwd
	 * @return true:弱；false:中；false:强
	 */
	public static boolean validationPasswordStrength(String pwd) {
		//对密码进行3星校验
		if( pwd==null || "".equals(pwd) ){
			return true;
		}
		// true means weak. It is returned for null or empty input, for input with neither digits
		// nor letters, and for input with only digits or only letters and no listed symbol. So
		// "abc" and "1234" give true, while "abc1" and "abc!" give false.
		int isDigit = 0;//含数字
		int isLetter = 0;//含字母
		Pattern patt_num = Pattern.compile("\\d+");
		Pattern patt_s = Pattern.compile("[a-zA-Z]+");
		Matcher matcher_num = patt_num.matcher(pwd);
		Matcher matcher_s = patt_s.matcher(pwd);		
		if( matcher_num.find() ) isDigit = 1;
		if( matcher_s.find() ) isLetter = 1;
		
		if( isDigit!=0 && isLetter!=0 ){
			return false;//中
		}
		if( isDigit==0 && isLetter==0 ){
			return true;//弱
		}
		
		Pattern patt_character = Pattern.compile("[\\s,， \\<《。\\>》/、\\?？;；:：'‘’\"\"“”\\[\\]【】\\{\\}｛｝｜、=+\\(\\)（）\\*\\&\\^\\%\\$\\#@\\!！￥\\~·]");
		if(patt_character.matcher(pwd).find()){
			return false;//强
		}
		
		return true;
	}
	private static int num=0;
	/**
	 * With a ctrl whose AF_EHT service is not blocked, the cached isYht returns at once.
	 * Otherwise, once isYht is true with a block, or after four probing calls, it only replays
	 * isYht to the callback. Each other call bumps the shared num and starts an async probe, so it
	 * returns the value from before that probe. The first call with isYht false also schedules a
	 * repeating probe on the shared visitor Timer: after 5 s, then every 30 s.
	 */
	public static boolean isDetectionMeical(SaveCardBaseCtrl ctrl,final KsCommCommandImpl kscomImpl){
		
		boolean block = false;
		if(ctrl!=null){
			block = ctrl.memoryService.isVisitorBlocked(IncrementServices.AF_EHT.name());//如果eht没有 就不样查
			if (block == false) return isYht;
		}
		if((isYht && block)|| num>3){//如果为真 就不再检测 //如果最初为假 检测3次
			if(kscomImpl!=null){//保持原来的回调
				kscomImpl.doCallback(isYht);
			}
			return isYht;
		}
		num++;
		queryYhtData(kscomImpl);
		if(num==1 && !isYht){
			final Timer visitorTime = KSUtil.getVisitorTime(); 
			visitorTime.purge();
			int delay = 5000;
			int period = 30000;
			visitorTime.schedule(new TimerTask(){
				@Override  
				public void run() { 
					try{
						queryYhtData(kscomImpl);//负责检测医汇通返回结果
					}catch(Throwable tb){
						PrintInfoUtil.print(tb);
					} 
				}
			}, delay, period);
		}
		return isYht;
	}
	private static void queryYhtData( final KsCommCommandImpl kscomImpl) {
		// Runs as an Eclipse Job that does a GET on the local CheckLogin action and parses the
		// reply as JSON. isYht becomes true only when "success" reads as "true"; any exception
		// sets it false. The callback runs on the SWT UI thread, and only when the value differs
		// from the one seen when the job started.
		Job queryBlockJob = new Job("isDetectionMeical") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				boolean saveYht = isYht;
				try{
					String url = "http://127.0.0.1:35120/?action=CheckLogin";
					String isTest = KSUtil.getString(HttpRequestor.newInstance().doGet(url));
					isTest = KSUtil.getString(isTest);
					PrintInfoUtil.print(" isTest: "+isTest);
					JSONObject parseObject = JSONObject.fromObject(isTest);
					
		        	String success = String.valueOf(parseObject.get("success"));
		        	if("true".equals(success)){
		        		isYht = true;
		        	}else{
		        		isYht = false;
		        	}
				}catch(Exception e){
					isYht = false;
				}finally{
					if(kscomImpl!=null && saveYht!=isYht){
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								kscomImpl.doCallback(isYht);
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		};
		queryBlockJob.schedule();
	}
	/**
	 * 匹配出 aHref 的 地址内容
	 * @param content
	 * @return
	 */
	public static String replaceAHrefValue(String content){
		if(content == null || "".equals(content)) return "";
		try{
			// Routes each href click through defaultOpenTack, with the quote optional. Example:
			// href="a.htm" becomes href="a.htm" onclick="defaultOpenTack('a.htm');return false;"
			// followed by a space.
			content = content.replaceAll("href=\"?([^\\s\"]+)[\\s\"]"
					, "href=\"$1\" onclick=\"defaultOpenTack('$1');return false;\" ");
		}catch(Exception e){
			PrintInfoUtil.print("替换A 标签里的herf 的内容",e);
		}
		
		return content;
	}
	
	public static String createTackLink(String url,String linkText){
		return createTackLink(url, linkText, true);
	}
	
	public static String createTackLink(String url,String linkText,boolean showTitle){
		StringBuffer m = new StringBuffer();
		url = HtmlUtil.trimnull(url);
		linkText = HtmlUtil.trimnull(linkText);
		
		m.append("<a href=\"").append(url).append("\" ")
		.append("onclick=\"defaultOpenTack('")
		.append(url).append("');return false;\" ");
		
		m.append("  target=\"_blank\" ");//默认为新窗口打开
		// The two-argument overload passes true, so the URL also appears as a tooltip.
		if(showTitle) m.append(" title=\"").append(url).append("\"");
		m.append(" >");
		
		m.append(linkText).append("</a>");
		String result = m.toString();
		// If decoding fails, the undecoded markup is returned.
		try{
			result = HtmlUtil.stringDecode(result);
		}catch(Throwable th){
			
		}
		return result;
	}
	private static  LocalMemoryService localMemoryService;
	/**
	 * 生成标记颜色对话html
	 * @param visitorId
	 * @param content
	 * @return
	 */
	public static String colorTagTialogue(Long visitorId,String content){
		try{
			// Fetched once and cached in the static field that both overloads share; any exception
			// yields null.
			if(localMemoryService==null) localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
			BaseVisitorInfoForm visitorForm = localMemoryService.findBaseVisitorInfo(visitorId);
			return colorTagTialogue(visitorForm, content,null);
		}catch(Exception e){
			PrintInfoUtil.print("标记对话颜色",e);
			return null;
		}
		
	}
	
	/**
	 * 生成标记颜色对话html
	 * @param visitorForm
	 * @param content
	 * @param keys 敏感词
	 * @return
	 */
	public static String colorTagTialogue(BaseVisitorInfoForm visitorForm,String content,List<String> keys){
		try{
			if(localMemoryService==null) localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
			// Sensitive-word settings are matched for this visitor under the UNKNOWN channel code.
			OcSensitiveWordsForm sensitiveWordForm = localMemoryService.matchSensitiveWord(visitorForm,OcConstant.ChannelTypeEnum.UNKNOWN.getCode());
			
			boolean isEnable = KSUtil.getBoolean(sensitiveWordForm.getAttentionSWEnable());
			
			// The parsed text only gates the call: highlighting runs on the raw content, so markup
			// is kept. Null is returned when the parsed text is empty (e.g. image messages) or
			// attention is disabled.
			String content_ = KSStringUtil.parseHtmlMessage(content);
			if( content_==null || "".equals(content_) ) return null;
			
			if( !isEnable ) return null;
			
			// Caller-supplied keys take priority over the form's attention words.
			if( keys==null ){
				keys = sensitiveWordForm.getAttentionWords();
			}
			
			String resultTalk = KSStringUtil.colorTagTialogue(content, keys, sensitiveWordForm.getAttentionSWColor(), isEnable, true);
			// If the visitor's settings highlight nothing, it retries with the general
			// sensitive-word settings, forcing enable to true.
			if( KSUtil.isEmpty(resultTalk) ){
				sensitiveWordForm = localMemoryService.getSensitiveWord();
				resultTalk = KSStringUtil.colorTagTialogue(content, sensitiveWordForm.getAttentionWords(), sensitiveWordForm.getAttentionSWColor(), true, true);
			}
			
			return resultTalk;
		}catch(Exception e){
			PrintInfoUtil.print("标记对话颜色 ",e);
			return null;
		}
	}

	public static String colorTagTialogue(String content_old,List<String> keys,String attentionSWColor,boolean isEnable,boolean isHighlightBackground){
		
		try{
			
			String content = content_old;
	        if( KSUtil.isEmpty(content) ) return null; //内容为空，不检测
	        
	        if( !isEnable ) return null;//未开启
	        
	        //内容格式判断
	        if( content.matches("^[\\[\\{].*[\\}\\]]$") ) return null;
	        
	        if( keys==null || keys.size()<=0 ) return null;
	        
	        // Both null and empty colours fall back to #FF0000.
	        if( isHighlightBackground && attentionSWColor==null ) attentionSWColor = "#FF0000";
	        if( KSUtil.isEmpty(attentionSWColor) ) attentionSWColor = "#FF0000";
        
	        StringBuffer sw_sb = new StringBuffer();
			// Only keys present in the content join the alternation, each quoted so regex symbols
			// match literally. For example, keys ["a+b","x"] against "x a+b" give \Qa+b\E|\Qx\E.
			for(String matchStr : keys){
				if(content.contains(matchStr)){
					if(sw_sb.length()>0) sw_sb.append("|");
					sw_sb.append(Pattern.quote(matchStr));
				}
			}
			if(sw_sb.length()<=0) return null;
			
			String objKey =  sw_sb.toString();
			String rex_pre = "";
			
			String colorString;
			//敏感词按背景色或字体颜色标记
			if( isHighlightBackground ){
				colorString = "<span style=\"background-color: " + attentionSWColor + ";\" >$0</span>";
			}else{
				colorString = "<span style=\"color:"+attentionSWColor+";\" >$0</span>";
			}
			// $0 re-inserts each matched word inside the span, so "x a+b" becomes "<span
			// ...>x</span> <span ...>a+b</span>".
			content = content.replaceAll(objKey, colorString);
			return content;
        	
		}catch(Exception e){
			PrintInfoUtil.print("标记对话颜色",e);
			return null;
		}
	}
	
	/**
	 * 解析html消息
	 * @param htmlString
	 * @return
	 */
	public static String parseHtmlMessage(String htmlString){
		// Empty input gives "", while non-text messages and parse exceptions give null.
		if(htmlString == null || "".equals(htmlString)) return "";
		String result = null;
		try{
			// For WeChat XML, only text messages yield text, with emotion tags processed; other
			// types leave null.
			if(htmlString.startsWith("<xml>")){
				Map wx = HtmlUtil.analyzeWxXml2Map(htmlString);
				String msgType = (String)wx.get("MsgType");
				if("text".equals(msgType)){
					result = (String)wx.get("Content");
					result = HtmlUtil.checkWeChatEmotions(result);//标签微信表情
				}else if("image".equalsIgnoreCase(msgType)){
					result = null;
				}else if("voice".equalsIgnoreCase(msgType)){
					result = null;
				}else if("video".equalsIgnoreCase(msgType)){
					result = null;
				}
			}else if(htmlString.startsWith("{") && htmlString.endsWith("}")){
				JSONObject jsonObject = JSONObject.fromObject(htmlString);
				String msgType = "";
				if( jsonObject.containsKey("msgtype") ){
					msgType = jsonObject.getString("msgtype");
				}else if( jsonObject.containsKey("type") ){
					msgType = jsonObject.getString("type");
				}
				if("image".equalsIgnoreCase(msgType)){
					result = null;
				}else if("voice".equalsIgnoreCase(msgType)){
					result = null;
				}else if("video".equalsIgnoreCase(msgType)){
					result = null;
				}else{
					//如果发送的是附件，则不作截屏处理
					if (htmlString != null && htmlString.indexOf("已成功发送了一个文件") > 0) {
						return null;
					} else {
						result = HtmlUtil.Html2Text(htmlString);
					}
				}
			}else {
				// For plain HTML, a file-sent notice, voice-player markup or any img tag gives
				// null, so such messages never count as text.
				if (htmlString != null && htmlString.indexOf("已成功发送了一个文件") > 0) {
					return null;
				}else if (htmlString != null && htmlString.indexOf("playVoice(this") > 0) {
					return null;
				}else if( Pattern.compile("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<]*>)").matcher(htmlString).find() ){
					return null;
				}else{
					result = HtmlUtil.Html2Text(htmlString);
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("消息解析",e);
		}
		return result;
	}
	
	private static String separator;
	/**
	 * 取得系统换行标识，为空时默认为"\r\n"
	 * @return
	 */
	public static String getSeparator(){
		// Read once and cached in a static field; "\r\n" is the fallback.
		if(separator==null || "".equals(separator)){
			try{
				separator = System.getProperty("line.separator", "\r\n");
			}catch(Exception e){
				separator = "\r\n";
			}
		}
		return separator;
	}
	
}
