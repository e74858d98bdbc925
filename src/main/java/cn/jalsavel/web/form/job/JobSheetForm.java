package cn.jalsavel.web.form.job;

import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.io.Serializable;
import java.util.List;

public class JobSheetForm implements Serializable {

	private static final long serialVersionUID = -4360168329367988550L;

	private String attachment;
	private int addType;
	private OcVisitorCardForm card;
	private List<JobExtendedColumnRecordForm> extendedColumns;
	private Long recId;
	private String visitorId;
	/** the fields of WorkOrderAdd's form, filled by name (SWTUtil.map2Bean) */
	private String title;
	private String content;
	private Integer sheetPriority;
	private String targetGroupId;
	private Integer targetUserId;

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getAddType() {
		return addType;
	}

	public void setAddType(int addType) {
		this.addType = addType;
	}

	public OcVisitorCardForm getCard() {
		return card;
	}

	public void setCard(OcVisitorCardForm card) {
		this.card = card;
	}

	public List<JobExtendedColumnRecordForm> getExtendedColumns() {
		return extendedColumns;
	}

	public void setExtendedColumns(List<JobExtendedColumnRecordForm> extendedColumns) {
		this.extendedColumns = extendedColumns;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getSheetPriority() {
		return sheetPriority;
	}

	public void setSheetPriority(Integer sheetPriority) {
		this.sheetPriority = sheetPriority;
	}

	public String getTargetGroupId() {
		return targetGroupId;
	}

	public void setTargetGroupId(String targetGroupId) {
		this.targetGroupId = targetGroupId;
	}

	public Integer getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(Integer targetUserId) {
		this.targetUserId = targetUserId;
	}
}
