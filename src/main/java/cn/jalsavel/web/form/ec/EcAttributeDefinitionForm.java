package cn.jalsavel.web.form.ec;

import java.io.Serializable;

public class EcAttributeDefinitionForm implements Serializable {

	private static final long serialVersionUID = -387855018209672193L;

	private Boolean displayEnable;
	private String displayName;
	private boolean editable;
	private String inputType;
	private String keyName;

	public Boolean getDisplayEnable() {
		return displayEnable;
	}

	public void setDisplayEnable(Boolean displayEnable) {
		this.displayEnable = displayEnable;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

}
