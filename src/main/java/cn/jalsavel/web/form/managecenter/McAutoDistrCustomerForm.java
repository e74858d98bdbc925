package cn.jalsavel.web.form.managecenter;

public class McAutoDistrCustomerForm extends SadDistrCustomerForm {

	private static final long serialVersionUID = 732075184242592172L;

	private Integer deptId;
	private String receiveArea;
	private String receiveDialogUrl;
	private String receiveTag;
	private String receiveType;
	private String receiveUrl;
	private Integer receiveWeight;
	private String unserviceArea;
	private String unserviceDialogUrl;
	private String unserviceTag;
	private String unserviceUrl;

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public String getReceiveArea() {
		return receiveArea;
	}

	public void setReceiveArea(String receiveArea) {
		this.receiveArea = receiveArea;
	}

	public String getReceiveDialogUrl() {
		return receiveDialogUrl;
	}

	public void setReceiveDialogUrl(String receiveDialogUrl) {
		this.receiveDialogUrl = receiveDialogUrl;
	}

	public String getReceiveTag() {
		return receiveTag;
	}

	public void setReceiveTag(String receiveTag) {
		this.receiveTag = receiveTag;
	}

	public String getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	public String getReceiveUrl() {
		return receiveUrl;
	}

	public void setReceiveUrl(String receiveUrl) {
		this.receiveUrl = receiveUrl;
	}

	public Integer getReceiveWeight() {
		return receiveWeight;
	}

	public void setReceiveWeight(Integer receiveWeight) {
		this.receiveWeight = receiveWeight;
	}

	public String getUnserviceArea() {
		return unserviceArea;
	}

	public void setUnserviceArea(String unserviceArea) {
		this.unserviceArea = unserviceArea;
	}

	public String getUnserviceDialogUrl() {
		return unserviceDialogUrl;
	}

	public void setUnserviceDialogUrl(String unserviceDialogUrl) {
		this.unserviceDialogUrl = unserviceDialogUrl;
	}

	public String getUnserviceTag() {
		return unserviceTag;
	}

	public void setUnserviceTag(String unserviceTag) {
		this.unserviceTag = unserviceTag;
	}

	public String getUnserviceUrl() {
		return unserviceUrl;
	}

	public void setUnserviceUrl(String unserviceUrl) {
		this.unserviceUrl = unserviceUrl;
	}

}
