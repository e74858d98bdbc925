/*
 * Builds the prompt strings shown when input fails validation, and runs the checks for an email
 * account and for an outgoing mail. Most builders wrap a localized text from Messages as
 * 【field】：text and end it with a newline, so several results can be appended into one buffer and
 * shown together. The two email check methods collect every failing rule this way and return an
 * empty string when all pass, while checkIpMessage and checkMd5Message return null on success.
 * showPrompt shows such a combined text in an error dialog, and the methods after it are other
 * names for existing ones.
 */
package cn.jalsavel.frame.validate;

import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.swt.widgets.Shell;

/**
 * 验证相关的对话框提示
 *
 */
public class KSValidateDialog {
	
	
	/**
	 * 返回该字符串按UTF-8编码后的字节长度
	 * @param str  字符串
	 * @return 长度
	 */
	public static int byteLength(String str) {
		// When KSUtil.isEmpty reports the value empty, 0 is returned without encoding; otherwise
		// each character counts its UTF-8 width, so "a中" gives 1 + 3 = 4.
		if(KSUtil.isEmpty(str)) {
			return 0;
		}
		return EncodingUtil.getBytes(str,"UTF-8").length;//计算UTF-8的长度
	}
	
	/**
	 * 【%s】不能为空
	 * */
	public static String notEmptyMessage(String fieldName){
		return "【"+fieldName+"】："+Messages.base_noempty+"\n";
	}
	
	/**
	 * 【%s】不能超过%s
	 * */
	public static String tooLargeMessage(String fieldName,int max){
		// The int bound is turned into text and given, with the localized template, to
		// KSUtil.getPromptingString.
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_nolarge,max+"")+"\n";
	}
	
	/**
	 * 【%s】的长度不能超过%s个字节
	 * */
	public static String tooLargeBytesMessage(String fieldName,int max){
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_bytenolarge,max+"")+"\n";
	}
	
	/**
	 * 【%s】不能小于%s
	 * */
	public static String tooSmallMessage(String fieldName,int min){
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_nosmall,min+"")+"\n";
	}
	
	/**
	 * 【%s】的长度不能小于%s个字节
	 * */
	public static String tooSmallBytesMessage(String fieldName,int min){
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_bytenosmall,min+"")+"\n";
	}
	
	/**
	* 【%s】不能超过%s
	* */
	public static String tooLargeMessage(String fieldName,Object max){
		// The Object overloads turn the bound into text through KSUtil.getString, so values such
		// as decimals or dates can be shown; the too-small Object overload uses base_noless where
		// the int one uses base_nosmall.
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_nolarge,KSUtil.getString(max))+"\n";
	}
	
	/**
	* 【%s】不能小于%s
	* */
	public static String tooSmallMessage(String fieldName,Object min){
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_noless,KSUtil.getString(min))+"\n";
	}
	
	/**
	* 【%s】%s
	* */
	public static String customMessage(String fieldName,String prompting,Object msg) {
		// The caller supplies the template itself; msg is turned into text and given to it as its
		// one argument.
		return "【"+fieldName+"】："+KSUtil.getPromptingString(prompting,KSUtil.getString(msg))+"\n";
	}
	
	/**
	* 【%s】的长度在%s-%s之间
	* */
	public static String lengthRangeMessage(String fieldName,int min,int max) {
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_limite_char,min+"",max+"")+"\n";
	}
	
	/**
	* 【%s】的长度在%s-%s之间
	* */
	public static String charRangeMessage(String fieldName,int min,int max) {
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_limite_char_camel,min+"",max+"")+"\n";
	}
	
	/**
	 * 【%s】值只能在%s-%s之间
	 * */
	public static String numberLimitMessage(String fieldName,String min,String max){
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_limite_num, min,max)+"\n";
	}
	
	/**
	 * 【%s】的数据必须在%s-%s范围内
	 * */
	public static String numberRangeMessage(String fieldName,String min,String max){
		return "【"+fieldName+"】："+KSUtil.getPromptingString(Messages.base_between_num, min,max)+"\n";
	}
	
	
	/**
	 * %s不能晚于%s
	 * */
	public static String notAfterMessage(String field,String defaultName){
		// Unlike the others, no 【】 field prefix is added; both names go into the template.
		return KSUtil.getPromptingString(Messages.base_noafter,field,defaultName)+"\n";
	}
	
	/**
	 * 【%s】不是有效的邮箱
	 * */
	public static String invalidEmailMessage(String fieldName){
		return "【"+fieldName+"】："+Messages.error_email+"\n";
	}
	
	/**
	 * 【%s】格式不正确
	 * */
	public static String invalidFormatMessage(String fieldName){
		return "【"+fieldName+"】："+Messages.error_errorformart+fieldName+"\n";
	}
	
	/**
	 * 【%s】不是有效的IP地址
	 * */
	public static String invalidIpMessage(String fieldName){
		return "【"+fieldName+"】："+Messages.error_ip+"\n";
	}
	
	/**
	 * 【%s】不是有效的Url
	 * */
	public static String invalidUrlMessage(String fieldName){
		return "【"+fieldName+"】："+Messages.error_url+"\n";
	}
	
	/**
	 * 【%s】不是有效的网址。
	 * */
	public static String invalidWebsiteMessage(String fieldName){
		return "【"+fieldName+"】："+Messages.error_website+"\n";
	}
	
	/**自定附加的提示，会在提示前会加上【%s】字段名
	 * */
	public static String formattedMessage(String fieldName,String msg){
		// Takes a message that is already written and only adds the field prefix and the trailing
		// newline.
		return "【"+fieldName+"】："+msg+"\n";
	}


	/**
	 * 校验IP格式，不通过时返回提示，否则返回null
	 */
	public static String checkIpMessage(String fieldName,String value){
		// Empty input is not checked here and gives null, so a required field needs its own empty
		// check.
		if(KSUtil.isEmpty(value)) {
			return null;
		}
		Pattern pattern = Pattern.compile("^(\\d{1,3}\\.){3}\\d{1,3}$");
		Matcher matcher = pattern.matcher(value);
		if(!matcher.find()){
			return "【"+fieldName+"】："+Messages.error_passint+fieldName+"\n";
		}
		return null;
	}

	/**
	 * 校验32位MD5格式，不通过时返回提示，否则返回null
	 */
	public static String checkMd5Message(String fieldName, String value){
		if(KSUtil.isEmpty(value)) {
			return null;
		}
		// Requires exactly 32 hexadecimal characters (digits, a-f, A-F). ^ and $ make find()
		// cover the whole value.
		Pattern pattern = Pattern.compile("^[0-9a-fA-F]{32}$");
		Matcher matcher = pattern.matcher(value);
		if(!matcher.find()){
			return "【"+fieldName+"】："+Messages.error_passint+fieldName+"\n";
		}
		return null;
	}

	/***
	 * 验证 邮箱账号
	 */
	public static String checkEmailAccount(EmailAccount emailAccount){
		// Each failing field adds its own line, so the result lists all problems at once; an empty
		// result means the account passed.
		StringBuffer buffer = new StringBuffer();
		// Read once so the empty check and the connection attempt use the same text.
		String smtp = KSUtil.getString(emailAccount.getSmtp());
		//检查email
		if(!KSValidateUtil.isEmail(KSUtil.getString(emailAccount.getSenderAddress()))) {
			buffer.append(KSValidateDialog.invalidEmailMessage(Messages.email_senderemail));
		}
		//发件人名称不能为空
		if(KSUtil.getString(emailAccount.getSenderName()).length() == 0) {
			buffer.append(KSValidateDialog.notEmptyMessage(Messages.email_sendername));
		}
		//账号不能为空
		if(KSUtil.getString(emailAccount.getLoginName()).length() == 0) {
			buffer.append(KSValidateDialog.notEmptyMessage(Messages.email_senderloginname));
		}
		//密码不能为空
		if(KSUtil.getString(emailAccount.getPassWord()).length() == 0) {
			buffer.append(KSValidateDialog.notEmptyMessage(Messages.email_senderloginpassword));
		}
		//smtp不能为空
		if(smtp.length() == 0) {
			buffer.append(KSValidateDialog.notEmptyMessage(Messages.email_smtp));
		}else {
			// The SMTP server is probed by opening a plain TCP connection to the configured host
			// and port; try-with-resources closes the socket right after a successful connect.
			try (Socket socket = new Socket()) {
				// The connect waits at most 2000 ms, and any exception, such as an unknown host, a
				// refused connection or a timeout, adds the same SMTP message; resolving the host
				// name happens when the InetSocketAddress is built, outside that timeout.
				socket.connect(new InetSocketAddress(smtp,emailAccount.getPort()),2000);
			} catch (Exception e) {
				buffer.append(KSValidateDialog.formattedMessage(Messages.email_smtp,Messages.err_ea_smtp));
			}
		}
		return buffer.toString();
	}

	/***
	 * 验证邮件 发送
	 */
	public static String checkEmailSend(List<String> maillist, String title, String content){
		StringBuffer buffer = new StringBuffer();
		//收件人判断
		if(maillist == null || maillist.size() < 1) {
			buffer.append(KSValidateDialog.notEmptyMessage(Messages.email_receiver));
		}else {
			boolean flag = true;
			// The loop stops at the first bad address, and only one message is added however many
			// addresses fail.
			for(String one : maillist) {
				if(!KSValidateUtil.isEmail(one)) {
					flag = false;
					break;
				}
			}
			if(!flag) {
				buffer.append(KSValidateDialog.invalidEmailMessage(Messages.email_receiver));
			}
		}
		//发信标题判断
		if(KSUtil.isEmpty(title)){
			buffer.append(KSValidateDialog.notEmptyMessage(Messages.email_title));
		}
		//内容判断
		if(KSUtil.isEmpty(content)){
			buffer.append(KSValidateDialog.notEmptyMessage(Messages.base_content));
		}
		return buffer.toString();
	}

	/**
	 * 显示错误弹框 （简化带【】的）
	 * */
	public static void showPrompt(Shell shell,String content){
		// Shows content as given, under the localized base_ksprompt title, through
		// KSPromptDialog.showErrorWithTitle with false as its last argument.
		KSPromptDialog.showErrorWithTitle(shell,Messages.base_ksprompt,content,false);
	}

	/*
	 * 以下为常用提示方法的其他名称，调用处使用这些名称
	 */

	public static String getRequiredMessage(String fieldName){
		// This and the next two names all return the same notEmptyMessage text.
		return notEmptyMessage(fieldName);
	}

	public static String requiredMessage(String fieldName){
		return notEmptyMessage(fieldName);
	}

	public static String getEmptyMessage(String fieldName){
		return notEmptyMessage(fieldName);
	}

	public static String getMaxLengthMessage(String fieldName,int max){
		// Uses the int overload of tooLargeMessage, so the bound appears as a plain integer.
		return tooLargeMessage(fieldName, max);
	}

	public static void showMessage(Shell shell,String content){
		showPrompt(shell, content);
	}
}
