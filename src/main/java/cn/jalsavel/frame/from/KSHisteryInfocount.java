package cn.jalsavel.frame.from;

import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class KSHisteryInfocount implements Serializable {

	private static final long serialVersionUID = -2588507906486547606L;

	private int cardDownTimes;
	private int classifyTimes;
	private int dialogResets;
	private CcDialogQualitySetForm dialogTypeSet;
	private int gradeTimes;
	private List<String> hisDownFileUrls;
	private List<String> hisDownFiles;
	private List<Map<String,String>> newDialogNumByDays;
	private String recordBeginTime;
	private RecordByMonth recordByMonth;
	private int recordDownTimes;
	private int statusTimes;
	private String visitorBeginTime;
	private List<OcVisitorCardForm> visitorCards;
	private int visitorDownTimes;

	public int getCardDownTimes() {
		return cardDownTimes;
	}

	public void setCardDownTimes(int cardDownTimes) {
		this.cardDownTimes = cardDownTimes;
	}

	public int getClassifyTimes() {
		return classifyTimes;
	}

	public void setClassifyTimes(int classifyTimes) {
		this.classifyTimes = classifyTimes;
	}

	public int getDialogResets() {
		return dialogResets;
	}

	public void setDialogResets(int dialogResets) {
		this.dialogResets = dialogResets;
	}

	public CcDialogQualitySetForm getDialogTypeSet() {
		return dialogTypeSet;
	}

	public void setDialogTypeSet(CcDialogQualitySetForm dialogTypeSet) {
		this.dialogTypeSet = dialogTypeSet;
	}

	public int getGradeTimes() {
		return gradeTimes;
	}

	public void setGradeTimes(int gradeTimes) {
		this.gradeTimes = gradeTimes;
	}

	public List<String> getHisDownFileUrls() {
		return hisDownFileUrls;
	}

	public void setHisDownFileUrls(List<String> hisDownFileUrls) {
		this.hisDownFileUrls = hisDownFileUrls;
	}

	public List<String> getHisDownFiles() {
		return hisDownFiles;
	}

	public void setHisDownFiles(List<String> hisDownFiles) {
		this.hisDownFiles = hisDownFiles;
	}

	public List<Map<String,String>> getNewDialogNumByDays() {
		return newDialogNumByDays;
	}

	public void setNewDialogNumByDays(List<Map<String,String>> newDialogNumByDays) {
		this.newDialogNumByDays = newDialogNumByDays;
	}

	public String getRecordBeginTime() {
		return recordBeginTime;
	}

	public void setRecordBeginTime(String recordBeginTime) {
		this.recordBeginTime = recordBeginTime;
	}

	public RecordByMonth getRecordByMonth() {
		return recordByMonth;
	}

	public void setRecordByMonth(RecordByMonth recordByMonth) {
		this.recordByMonth = recordByMonth;
	}

	public int getRecordDownTimes() {
		return recordDownTimes;
	}

	public void setRecordDownTimes(int recordDownTimes) {
		this.recordDownTimes = recordDownTimes;
	}

	public int getStatusTimes() {
		return statusTimes;
	}

	public void setStatusTimes(int statusTimes) {
		this.statusTimes = statusTimes;
	}

	public String getVisitorBeginTime() {
		return visitorBeginTime;
	}

	public void setVisitorBeginTime(String visitorBeginTime) {
		this.visitorBeginTime = visitorBeginTime;
	}

	public List<OcVisitorCardForm> getVisitorCards() {
		return visitorCards;
	}

	public void setVisitorCards(List<OcVisitorCardForm> visitorCards) {
		this.visitorCards = visitorCards;
	}

	public int getVisitorDownTimes() {
		return visitorDownTimes;
	}

	public void setVisitorDownTimes(int visitorDownTimes) {
		this.visitorDownTimes = visitorDownTimes;
	}

}
