/*
 * Holds one incoming call notice for a site: caller number, call record ID, tip type, current and
 * previous times, dial track, source province and call length in seconds. Besides plain accessors
 * it offers getHiddenTelNum, a derived read-only view that masks part of the number without
 * changing the stored telNum.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 * 400电话显示列表
 */
public class OcFreePhoneRecordForm implements Serializable {

	/**
	 * Fixed serialization version; changing it breaks deserialization of existing serialized
	 * instances.
	 */
	private static final long serialVersionUID = 6280125529971603647L;

	/** 站点ID */
	private Integer siteId;

	/** 当前聊天ID */
	private Long recId;

	/** 提醒类型 */
	private Integer tipType;

	/** 来电号码 */
	private String telNum;

	/** 呼入记录ID */
	private Integer telRecordId;

	/** 当前时间 */
	private Date curTime;

	/** 拨号记录 */
	private String recordTrack;

	/** 来电省份地理信息 */
	private String sourceProvince;

	/** 上次时间 */
	private Date lastTime;

	/** 来电时长（秒） */
	private Integer telLong;

	/** 隐藏号码中间四位后的来电号码 */
	public String getHiddenTelNum() {
		// Masks only values longer than 7 characters, keeping the first two and everything from
		// index 6 on; for 12345678901 this yields 12****78901, the same length as the input. Null
		// and shorter values come back unchanged.
		if (telNum != null && telNum.length() > 7) {
			return telNum.substring(0, 2) + "****" + telNum.substring(6);
		} else {
			return telNum;
		}
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Integer getTipType() {
		return tipType;
	}

	public void setTipType(Integer tipType) {
		this.tipType = tipType;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public Integer getTelRecordId() {
		return telRecordId;
	}

	public void setTelRecordId(Integer telRecordId) {
		this.telRecordId = telRecordId;
	}

	public Date getCurTime() {
		return curTime;
	}

	public void setCurTime(Date curTime) {
		this.curTime = curTime;
	}

	public String getRecordTrack() {
		return recordTrack;
	}

	public void setRecordTrack(String recordTrack) {
		this.recordTrack = recordTrack;
	}

	public String getSourceProvince() {
		return sourceProvince;
	}

	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public Integer getTelLong() {
		return telLong;
	}

	public void setTelLong(Integer telLong) {
		this.telLong = telLong;
	}

}
