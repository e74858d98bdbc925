package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcAppointCardTempForm implements Serializable {

	private static final long serialVersionUID = 3994422677485743560L;

	private Long id;
	private String numberRule;
	private OcAppointRecordForm recordForm;
	private String tempContent;
	private String tempName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumberRule() {
		return numberRule;
	}

	public void setNumberRule(String numberRule) {
		this.numberRule = numberRule;
	}

	public OcAppointRecordForm getRecordForm() {
		return recordForm;
	}

	public void setRecordForm(OcAppointRecordForm recordForm) {
		this.recordForm = recordForm;
	}

	public String getTempContent() {
		return tempContent;
	}

	public void setTempContent(String tempContent) {
		this.tempContent = tempContent;
	}

	public String getTempName() {
		return tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}

	/** 编号规则 */
	public enum NumberRule {
		CUSTOM, SYSTEM
	}

}
