package cn.jalsavel.frame.validate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;

/**
 * 控件验证器，挂在控件的"validate"数据上，收集表单数据时调用。
 * 一次收集中不合法控件的提示放在errorMessages中，第一个不合法的控件放在firstInvalidControl中，
 * 提示之后由reset清空。continueOnError为true时遇到不合法的控件继续验证后面的控件。
 */
public abstract class KSValidateText {

	/** 第一个验证不通过的控件 */
	public static Control firstInvalidControl;

	/** 验证不通过的提示信息 */
	public static List<String> errorMessages = new ArrayList<String>();

	/** 验证不通过时是否继续验证其他控件 */
	public boolean continueOnError;

	/** 控件是否有多项 */
	protected Boolean multiple;

	public KSValidateText() {
	}

	public KSValidateText(boolean continueOnError) {
		this.continueOnError = continueOnError;
	}

	/**
	 * 清空上一次验证的结果
	 */
	public static void reset() {
		firstInvalidControl = null;
		errorMessages.clear();
	}

	/**
	 * 验证控件的值，默认由isValid判断
	 */
	public boolean validate(Control control) {
		return isValid(control);
	}

	public boolean isValid(Control control) {
		return true;
	}

	/**
	 * 验证不通过时的提示，默认取getErrorMessage
	 */
	public String getMessage() {
		return getErrorMessage();
	}

	public String getErrorMessage() {
		return null;
	}

}
