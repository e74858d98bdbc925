package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcPreviewMgrForm implements Serializable {

	private static final long serialVersionUID = -849314412976178340L;

	private String preCode;
	private Integer preType;

	public String getPreCode() {
		return preCode;
	}

	public void setPreCode(String preCode) {
		this.preCode = preCode;
	}

	public Integer getPreType() {
		return preType;
	}

	public void setPreType(Integer preType) {
		this.preType = preType;
	}

}
