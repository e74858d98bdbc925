/*
 * Validates SWT controls against rules kept in each control's own data and checked later by one
 * shared KSValidateText, and offers static checks for strings. A KSValidateUtil instance binds a
 * control and a field name; each rule method calls attachRule, which ORs a bit flag into the
 * control's rule number, stores the rule's parameters in a map keyed by that flag and hooks the
 * shared validator under the "validate" key. When the validator runs, it reads these entries back,
 * tests the set flags in FLAGS order through applyRule and stops at the first failure, keeping its
 * message. applyRule maps each flag onto one of the static checks and onto a KSValidateDialog
 * message.
 */
package cn.jalsavel.frame.validate;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.utils.NumberUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Control;

/**
 * 对控件内容和字符串进行验证的工具类。
 * 规则以位标识保存在控件的data中，验证时逐条检查。
 */
public class KSValidateUtil implements ResourceInterface{

	//常量--规则标识
	public static final int MIN_LENGTH = 0x1;
	/**
	 * These flags and MIN_LENGTH above are distinct bits, so several rules fit in one int;
	 * MIN_LENGTH with MAX_LENGTH, for example, is 0x5.
	 */
	public static final int MIN_BYTES  = 0x2;
	public static final int MAX_LENGTH = 0x4;
	public static final int MAX_BYTES  = 0x8;
	public static final int MAX_VALUE  = 0x10;
	public static final int MIN_VALUE  = 0x20;
	public static final int PATTERN    = 0x40;
	/**
	 * Fixes the order in which set rules are tested; validation stops at the first failing one, so
	 * its message is the one reported.
	 */
	private static int[] FLAGS = new int[] { MIN_LENGTH, MIN_BYTES, MAX_LENGTH, MAX_BYTES, MAX_VALUE, MIN_VALUE, PATTERN };

	private Control control;   //被验证的控件
	private String fieldName;  //提示中显示的字段名
	/**
	 * Left null by the two-argument create, and attachRule still writes it to the control as null.
	 */
	private Boolean hasMultiple;

	/**
	 * Keys under which rule state lives in the control's data; attachRule writes and the validator
	 * reads by these same names.
	 */
	private final static String FIELD_NAME_KEY     = "vfieldname";
	private final static String HAS_MULTI_KEY      = "vhasMiuti";
	private final static String VALIDATE_NUM_KEY   = "validateNum";
	private final static String PARAMS_KEY         = "validateparams";
	private final static String ERROR_MSG_KEY      = "validateuserErrorMsg";

	/**所有控件共享的验证器*/
	private static KSValidateText validator;

	/**
	 * 创建验证器
	 * @param control
	 * @param fieldName
	 * @param hasMultiple
	 * @return
	 */
	public static KSValidateUtil create(Control control, String fieldName,Boolean hasMultiple){

		// Only stores the three values; no rule is attached until a rule method is called.
		KSValidateUtil frameUtil = new KSValidateUtil();
		frameUtil.control = control;
		frameUtil.fieldName = fieldName;
		frameUtil.hasMultiple = hasMultiple;
		return frameUtil;

	}
	
	/**
	 * 创建验证器
	 * @param control
	 * @param fieldName
	 * @return
	 */
	public static KSValidateUtil create(Control control, String fieldName){

		KSValidateUtil frameUtil = new KSValidateUtil();
		frameUtil.control = control;
		frameUtil.fieldName = fieldName;
		return frameUtil;

	}

	/**
	 * 验证url
	 * @param control
	 * @param fieldName
	 * @param hasMultiple
	 * @return
	 */
	public static KSValidateUtil createUrl(Control control, String fieldName,Boolean hasMultiple){

		// The error message is stored per control, so the invalid-URL text is shown for any rule
		// that fails on this control, not only the URL pattern.
		return create( control,  fieldName, hasMultiple).url().setErrorMessage( KSValidateDialog.invalidUrlMessage(fieldName) );

	}

	/**
	 * 添加规则
	 * @param rule  规则
	 * @param params 参数
	 * @return
	 */
	public KSValidateUtil addRule(int rule,Object... params){
		// A null control throws NullPointerException here, before any data is written.
		checkNotNull(control);
		// Passes this instance's field name and multiple flag each time, so they are rewritten on
		// the control with every rule added.
		attachRule( control,fieldName,hasMultiple, rule, params);


		return this;
	}

	public KSValidateUtil setErrorMessage( String errorMessage ) {
		checkNotNull(control);
		// Once set, this text replaces the generated message for any rule that fails on this
		// control.
		control.setData(ERROR_MSG_KEY, errorMessage);
		return this;
	}

	public KSValidateUtil notEmpty(){
		// The value is trimmed first, so blank or whitespace-only input fails. With n = 1 the
		// message is notEmptyMessage.
		return addRule(MIN_LENGTH, 1 );//为空
	}

	public KSValidateUtil minLength(int n){
		return addRule(MIN_LENGTH, n );
	}

	public KSValidateUtil minBytes(int n){
		return addRule(MIN_BYTES, n );
	}
	
	public KSValidateUtil minLengthAndBytes(int n){
		// Adds two rules with the same bound; n = 2 requires at least two characters and at least
		// two UTF-8 bytes after trimming.
		return addRule(MIN_BYTES, n ).addRule(MIN_LENGTH, n);
	}

	public KSValidateUtil maxLength(int n){
		return addRule(MAX_LENGTH, n );
	}

	public KSValidateUtil maxBytes(int n){
		return addRule(MAX_BYTES, n );
	}
	
	public KSValidateUtil maxLengthAndBytes(int n){
		return addRule(MAX_LENGTH, n ).addRule(MAX_BYTES, n);
	}

	public KSValidateUtil minValue(Object min){
		// A null bound throws at once rather than later when the rule is applied.
		checkNotNull(min);
		return addRule(MIN_VALUE, min );
	}

	public KSValidateUtil maxValue(Object max){

		checkNotNull(max);
		return addRule(MAX_VALUE, max );

	}

	@SuppressWarnings("rawtypes")
	public KSValidateUtil range(Comparable min,Comparable max){
		checkNotNull(min,max);
		if(min.compareTo(max)>0){
			return minValue( min ).maxValue( max );
		}else{
			return minValue( max ).maxValue( min );
		}

	}

	/**
	 *  设置验证规则（正则表达式）
	 * @param regex
	 * @return
	 */
	public KSValidateUtil pattern(String regex){
		checkNotNull(regex);
		return addRule(PATTERN, regex);
	}

	/** 验证Url */
	public KSValidateUtil url()
	{
		// Tested with matches(), so the whole text must be http or https, ://, non-space
		// characters, one or more dots and more non-space characters; an empty value passes.
		return addRule(PATTERN,"^(http|https)://\\S+\\.+\\S+");
	}
	
	/** 验证邮箱 */
	public KSValidateUtil email()
	{
		return addRule(PATTERN,"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	}
	
	/** 验证ip */
	public KSValidateUtil ipAddress()
	{
		// Same pattern as isIpAddress: first part 1 to 223, the other three 0 to 255.
		return addRule(PATTERN,"([1-9]|[1-9]\\d|1\\d{2}|2[0-1]\\d|22[0-3])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
	}
	
	//检查参数非空
	private void checkNotNull( Object...objects ){
		// Throws on the first null argument; a null array given as the whole varargs is caught
		// before the loop.
		if(objects==null){throw new NullPointerException();}
		for(Object o:objects){
			if(o==null){
				throw new NullPointerException();
			}
		}
	}

	/**
	 * 验证字符串是否是一个合格的ip地址<br/>
	 * 如：<br/>
	 * <ul>
	 * 		<li> 192.168.1.1</li>
	 * </ul>
	 * 
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isIpAddress(String input)
	{
		if(input == null)
		{
			return false;
		}

		Pattern p0 = Pattern.compile( "([1-9]|[1-9]\\d|1\\d{2}|2[0-1]\\d|22[0-3])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
		return p0.matcher(input).matches();
	}

	/**
	 * 验证字符串是否是以换行分隔的ip地址列表
	 * 
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isIpList(String input)
	{
		if(input == null)
		{
			return false;
		}

		// Addresses are joined by one or more CR or LF characters, so Windows line breaks and
		// blank lines between entries pass, but a trailing line break or empty input fails.
		Pattern p0 = Pattern.compile( "(([1-9]|[1-9]\\d|1\\d{2}|2[0-1]\\d|22[0-3])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}(\n|\r)+)*([1-9]|[1-9]\\d|1\\d{2}|2[0-1]\\d|22[0-3])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
		return p0.matcher(input).matches();
	}

	/**
	 * 验证一个字符串是否是邮件地址
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isEmail(String input)
	{
		if(input == null)
		{
			return false;
		}
		Pattern p0 = Pattern.compile( "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		return p0.matcher(input).matches();
	}

	/**
	 * 验证一个字符串是否是手机号码
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isMobile(String input)
	{
		if(input == null)
		{
			return false;
		}

		// Eleven digits with the second from 3 to 8, such as 13800000000; the anchors make find()
		// test the whole value.
		Pattern p0 = Pattern.compile( "^1[3-8]\\d{9}$");
		return p0.matcher(input).find();
	}

	/**
	 * 验证手机号码
	 * <li>验证规则：第一位"1"，第2位{"3"|"4"|"5"|"6"|"7"|"8"}，第3位-第11位为数字
	 * @param mobile 待验证的电话号码
	 * @return 验证结果
	 */
	public static boolean isMobileStrict(String mobile) {
		if(mobile == null){
			return false;
		}
		// Accepts second digits 3 to 8 followed by eight more digits, eleven in all, so it takes
		// the same strings as isMobile.
		String pattern = "^(1(([3567]\\d)|(4\\d)|8\\d))\\d{8}$";
		return mobile.matches(pattern);
	}

	/**
	 * 验证一个字符串是否是以http://或https://开头的网址（空判定为true）
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isUrl(String input)
	{
		boolean resultN = true;
		if(input != null && !"".equals( input)){
			Pattern p0 = Pattern.compile( "^(http|https)://([^.\\s]+\\.)+[^.\\s]+");
			resultN = p0.matcher(input).matches();
		}
		return resultN;
	}

	/**
	 * 验证字符串是否是合法的长度,不超过最大长度
	 * @param 被验证的字符串
	 * @param maxLength 最大长度
	 * @return 验证结果
	 */
	public static boolean isMaxLength(String input,int maxLength)
	{
		// Length is counted after trim, so surrounding spaces do not count; null always passes.
		if(input!=null&&input.trim().length()>maxLength){
			return false;
		}
		return true;
	}

	/**
	 * 验证字符串的UTF-8字节数是否不超过最大字节数
	 * @param 被验证的字符串
	 * @param maxLength 最大字节数
	 * @return 验证结果
	 */
	public static boolean isMaxBytes(String input,int maxLength)
	{
		try {
			// Counts UTF-8 bytes of the trimmed text, so with maxLength 5 the value 中文 (6 bytes)
			// fails while abc passes.
			if(input!=null&&input.trim().getBytes("UTF-8").length>maxLength){
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return true;
	}

	/**
	 * 验证字符串是否是合法的长度，不小于最小长度
	 * @param 被验证的字符串
	 * @param minLength 最小长度
	 * @return 验证结果
	 */
	public static boolean isMinLength(String input,int minLength)
	{
		// Null fails, and after trimming "  " has length 0, so it fails a minimum of 1.
		if(input==null||input.trim().length()<minLength){
			return false;
		}
		return true;
	}

	/**
	 * 验证字符串的UTF-8字节数是否不小于最小字节数
	 * @param 被验证的字符串
	 * @param minBytes 最小字节数
	 * @return 验证结果
	 */
	public static boolean isMinBytes(String input,int minBytes)
	{
		try {
			// Null fails; 中 gives 3 bytes, so it passes minBytes 3 but not 4.
			if(input==null||input.trim().getBytes("UTF-8").length<minBytes){
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return true;
	}

	/**
	 * isWordChars only number and letter and '_' and '-' and '.'
	 */
	public static boolean isWordChars(String input)
	{
		if(input == null)
		{
			return false;
		}
		// Needs at least one character; a value with a space or @ fails.
		Pattern p0 = Pattern.compile( "(?ism)[\\w_\\-.]+");
		return p0.matcher(input).matches();
	}

	/**
	 * 验证input不为空且不小于给定值
	 * @param input
	 * @param max
	 * @return
	 */
	public static boolean isMaxValue(Object input, @SuppressWarnings("rawtypes") Comparable max)
	{
		// Passes only for non-null input not below max: with max 10, input 10 or 12 passes and 9
		// fails; compareTo runs on max, so input must be of a type max can compare with.
		if(input==null||max.compareTo(input)>0){
			return false;
		}
		return true;
	}

	/**
	 * 验证input为空或不大于给定值
	 * @param input
	 * @param min
	 * @return
	 */
	public static boolean isMinValue(Object input, @SuppressWarnings("rawtypes") Comparable min)
	{

		// Null input passes; otherwise input must not exceed min: with min 10, input 10 or 8
		// passes and 12 fails.
		if(input!=null&&min.compareTo(input)<0){
			return false;
		}
		return true;
	}

	/**匹配格式（空判定为true）
	 */
	public static boolean matchesPattern(String text,String patternString)
	{
		// Empty text passes every pattern, so a required field also needs a length rule.
		if(text==null||text.length()<=0){
			return true;
		}
		return Pattern.compile(patternString).matcher(text).matches();
	}

	/**
	 * 验证一个字符串是否是Mac列表
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isMacList(String input)
	{
		if(input == null)
		{
			return false;
		}

		// As in isIpList, entries are joined by CR or LF characters and a trailing break fails;
		// each entry is six two-character groups joined by hyphens.
		Pattern p0 = Pattern.compile( "(((\\d|\\w){2}-){5}(\\d|\\w){2}(\n|\r)+)*((\\d|\\w){2}-){5}(\\d|\\w){2}");
		return p0.matcher(input).matches();
	}

	/**
	 * 验证一个字符串是否是Mac地址
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isMac(String input)
	{
		if(input == null)
		{
			return false;
		}
		// Each group is two word characters and hyphens are the only separator, so a
		// colon-separated value fails.
		String regex = "((\\d|\\w){2}-){5}(\\d|\\w){2}";
		return input.matches(regex);
	}


	/**
	 * 验证一个字符串是否是文字（汉字、字母、数字、下划线）
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isWord(String input)
	{
		if(input == null)
		{
			return false;
		}
		// Allows word characters and the CJK range 4E00 to 9FA5; spaces and punctuation fail.
		Pattern p0 = Pattern.compile( "[\\w\\u4e00-\\u9fa5]+");
		return p0.matcher(input).matches();
	}


	public static boolean isNotInteger(String str) {

		// isInteger returns false for null, so null gives true here.
		return !isInteger( str );
	}
	

	/**
	 * 验证一个字符串为只带有数字的正(负)整数（空也判定为true）
	 * @param 被验证的字符串
	 * @return 验证结果
	 */
	public static boolean isInteger(String input)
	{
		if(input == null)
		{
			return false;
		}
		// The digit part may be empty, so "", "-" and "+" all pass along with "-12"; null fails.
		Pattern p0 = Pattern.compile( "^[-\\+]?[\\d]*$");
		return p0.matcher(input).matches();
	}
	
	
	


	/** 设置验证规则，并给控件挂上共享的验证器 */
	public static void attachRule(final Control control,String fieldName,Boolean hasMultiple, final int rule ,final Object...params ){

		//验证组件实例化
		if(validator == null){

			// Created once and shared by all controls, so its single message field holds the
			// result of the latest validate call on any control.
			validator = new KSValidateText(){
				private String message;
				@Override
				public boolean validate( Control control )
				{
					//是否有多项
					multiple = (Boolean)control.getData( HAS_MULTI_KEY );

					// Cleared on every call so a passing control leaves an empty message.
					message = "";
					//规则标识
					Integer validateNum = NumberUtils.object2Integer( control.getData(VALIDATE_NUM_KEY) );
					// A control with no rule bits passes without its value being read.
					if(validateNum == null || validateNum == 0){
						return true;
					}


					//获取各规则的参数
					@SuppressWarnings("unchecked")
					Map<Integer, Object[]> validateparams = (Map<Integer, Object[]>)control.getData( PARAMS_KEY );
					//获取控件的值
					Object value = frameUtil.getControlValue( control );
					String[] errorMsg=new String[1];
					for(int i=0;i<FLAGS.length;i++){
						//是否通过验证
						if( (FLAGS[i]&validateNum) != 0 ){
							// Parameters are looked up by the same flag that attachRule used as
							// the map key.
							if(!applyRule((String)control.getData( FIELD_NAME_KEY ),value,errorMsg, FLAGS[i] , validateparams.get(FLAGS[i]))){
								String userErrorMsg;
								// A message set through setErrorMessage wins over the one
								// applyRule produced.
								if((userErrorMsg = (String)control.getData(ERROR_MSG_KEY))!=null){
									message = userErrorMsg;
								}else{
									message = errorMsg[0];
								}
								return false;
							}
						}
					}
					return true;
				}

				//取出当前错误的提示
				@Override
				public String getErrorMessage(){				
					return message;
				}
			};

		}

		// The same shared validator is stored on every call, so repeating it changes nothing.
		control.setData( "validate", validator );



		//设置规则
		Integer validateNum = NumberUtils.object2Integer( control.getData(VALIDATE_NUM_KEY) );
		// The first rule starts the number and later ones are ORed in, so adding the same rule
		// twice keeps one bit.
		if(validateNum == null){
			validateNum = rule;
		}else{
			validateNum |= rule;
		}
		control.setData(VALIDATE_NUM_KEY, validateNum);

		//设置值
		@SuppressWarnings("unchecked")
		Map<Integer, Object[]> validateparams = (Map<Integer, Object[]>)control.getData( PARAMS_KEY );
		if( validateparams == null){
			validateparams = new HashMap<Integer, Object[]>();
			control.setData( PARAMS_KEY,  validateparams );
		}
		// put replaces earlier parameters for the same rule, so minLength(2) then minLength(5)
		// leaves 5.
		validateparams.put(rule,params);

		//设置名字
		control.setData( FIELD_NAME_KEY,fieldName );

		//设置是否有多项
		control.setData( HAS_MULTI_KEY, hasMultiple);


	}
	
	/**
	 * 按规则验证值，不通过时把提示写入errorMessage[0]
	 * @param fieldName
	 * @param value
	 * @param errorMessage
	 * @param method
	 * @param params
	 * @return
	 */
	public static boolean applyRule( String fieldName,Object value, String[] errorMessage, int method,Object... params ){

		boolean containNum;
		// With a non-empty array its first slot is cleared and later gets the failure text; a null
		// or empty array just skips messages.
		if(containNum = (errorMessage != null&&errorMessage.length>0)){
			errorMessage[0]="";;
		}



		switch(method) {
		case MIN_LENGTH:{
			// For the four length and byte rules params[0] must be an Integer; a missing parameter
			// becomes 0.
			int i = KSUtil.getInt( (Integer)((params != null && params.length>= 1)? params[0]:0) );
			boolean valueOne = isMinLength( KSUtil.getString( value ),i );
			if(containNum&&!valueOne){
				// Bounds of 0 or 1 use the not-empty text; a bound of 3 yields the too-small
				// message naming 3.
				if(i<=1){
					errorMessage[0] =KSValidateDialog.notEmptyMessage( fieldName );
				}else{
					errorMessage[0] =KSValidateDialog.tooSmallMessage( fieldName ,i);
				}
			}
			return valueOne;
		}
		case MIN_BYTES:{
			int i = KSUtil.getInt( (Integer)((params != null && params.length>= 1)? params[0]:0) );
			boolean valueOne = isMinBytes( KSUtil.getString( value ),i );
			if(containNum&&!valueOne){
				errorMessage[0] =KSValidateDialog.tooSmallBytesMessage( fieldName ,i);
			}
			return valueOne;
		}
		case MAX_LENGTH:{
			int i = KSUtil.getInt( (Integer)((params != null && params.length>= 1)? params[0]:0) );
			boolean valueOne = isMaxLength( KSUtil.getString( value ),i );
			if(containNum&&!valueOne){
				errorMessage[0] =KSValidateDialog.tooLargeMessage( fieldName ,i);
			}
			return valueOne;
		}
		case MAX_BYTES:{
			int i = KSUtil.getInt( (Integer)((params != null && params.length>= 1)? params[0]:0) );
			boolean valueOne = isMaxBytes( KSUtil.getString( value ),i );
			if(containNum&&!valueOne){
				errorMessage[0] =KSValidateDialog.tooLargeBytesMessage( fieldName ,i);
			}
			return valueOne;
		}
		case MAX_VALUE:{
			Object comparable = (params != null && params.length>= 1)? params[0]:params;
			boolean valueOne = isMaxValue( value , (Comparable<?>) comparable);

			if(containNum&&!valueOne){
				// isMaxValue fails when the input is below the bound, so a failing MAX_VALUE
				// reports the too-small text.
				errorMessage[0] = KSValidateDialog.tooSmallMessage( fieldName ,comparable);
			}
			return valueOne;
		}
		case MIN_VALUE:{
			Object comparable = (params != null && params.length>= 1)? params[0]:params;
			boolean valueOne = isMinValue( value , (Comparable<?>) comparable);

			if(containNum&&!valueOne){
				// Likewise isMinValue fails when the input is above the bound, so the too-large
				// text is used.
				errorMessage[0] = KSValidateDialog.tooLargeMessage( fieldName ,comparable);
			}
			return valueOne;
		}
		case PATTERN:{
			String o = (String)((params != null && params.length>= 1)? params[0]:"");
			// value is cast to String, so pattern rules suit text values; a missing regex becomes
			// "", which only non-empty text reaches and which it then fails.
			boolean valueOne = matchesPattern( (String)value , o);

			if(containNum&&!valueOne){
				errorMessage[0] =KSValidateDialog.invalidFormatMessage( fieldName );
			}
			return valueOne;
		}
		}

		// Flags without a case pass.
		return true;
	}


	public static  boolean isInvalidIp(String ip) {
		// split drops trailing empty parts, so 1.2.3. gives three parts and is reported invalid.
		String[] split = ip.split("\\.");
		if(split==null|| split.length!=4){
			return true;
		}
		for(int i=0;i<split.length;i++){
			//前两段必须是0-255的数字，后两段还可以是*
			if(i==0||i==1){
				Integer value = KSUtil.getInteger( split[i] );
				if(value==null||value>255){
					return true;
				}
			}else{
				Integer value = KSUtil.getInteger( split[i] );
				// In the last two parts the text * is accepted even when its number check fails.
				if((value==null||value>255)&&!"*".equals( split[i] )){
					return true;
				}
			}
		}
		return false;
	}
	
	

	public static void main(String[] args) {
	}
}
