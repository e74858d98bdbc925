package cn.jalsavel.frame.from;

import org.eclipse.swt.widgets.Control;

/**
 * 名片必填项：显示名、输入控件、字段ID
 */
public class CardRequiredFrom {

	private String disName;//显示名

	private Control control;//输入控件

	private Integer colId;//字段ID

	private Boolean ifExtraForm;//是否扩展字段

	public CardRequiredFrom(String disName, Control control, Integer colId, boolean ifExtraForm) {
		this.disName = disName;
		this.control = control;
		this.colId = colId;
		this.ifExtraForm = ifExtraForm;
	}

	public String getDisName() {
		return disName;
	}

	public Control getControl() {
		return control;
	}

	public Integer getColId() {
		return colId;
	}

	public Boolean getIfExtraForm() {
		return ifExtraForm;
	}

}
