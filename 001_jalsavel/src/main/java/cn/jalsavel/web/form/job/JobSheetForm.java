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

}
