/*
 * Carries one visitor-track record as a mutable JavaBean whose setters store, and whose getters
 * return, each field unchanged, with no checks or derived values. Its recId field has the same
 * name and Long type as recId in TdVisitorInfoMobileForm.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 * 对象TdVisitorTrack的VactionForm 
 */
public class TdVisitorTrackForm implements Serializable {

	/**
	 * Its own serialization identifier, separate from TdVisitorInfoMobileForm's; changing it
	 * breaks reading instances serialized under the old value.
	 */
	private static final long serialVersionUID = -1843620510143407091L;
	
	//访客跟踪id
	private Long id;
	
	//发送轨迹前，最后访问轨迹时间
	private Date lastTrackSendTime;
	
	//局部停留时间
	private Integer stayTime;
	
	//当前时间
	private Date curTime;
	
	//访问来源类别
	private Integer sourceType;
	
	//关键字
	private String keyword;
	
	//访客来源url
	private String sourceUrl;
	
	//访客来源连接
	private String sourceLink;
	
	//进入url
	private String enterUrl;
	
	//进入连接
	private String enterLink;
	
	//访问轨迹类型
	private Integer trackType;
	
	//会话编号
	private Long recId;

	//构造器，必须要的无参构造器
	public TdVisitorTrackForm() {}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Date getLastTrackSendTime() {
		return lastTrackSendTime;
	}
	
	public void setLastTrackSendTime(Date lastTrackSendTime) {
		this.lastTrackSendTime = lastTrackSendTime;
	}
	
	/**
	 * Returns the stored Date itself, not a copy, so changes a caller makes to it reach this form.
	 */
	public Date getCurTime() {
		return curTime;
	}
	
	public void setCurTime(Date curTime) {
		this.curTime = curTime;
	}
	
	public Integer getSourceType() {
		return sourceType;
	}
	
	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getSourceUrl() {
		return sourceUrl;
	}
	
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	
	public String getSourceLink() {
		return sourceLink;
	}
	
	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}
	
	public String getEnterUrl() {
		return enterUrl;
	}
	
	public void setEnterUrl(String enterUrl) {
		this.enterUrl = enterUrl;
	}
	
	public String getEnterLink() {
		return enterLink;
	}
	
	public void setEnterLink(String enterLink) {
		this.enterLink = enterLink;
	}
	
	public Integer getTrackType() {
		return trackType;
	}
	
	public void setTrackType(Integer trackType) {
		this.trackType = trackType;
	}
	
	public Long getRecId() {
		return recId;
	}
	
	public void setRecId(Long recId) {
		this.recId = recId;
	}

	/**
	 * stayTime's accessors come last although the field is declared third; JavaBeans property
	 * discovery depends on method names, not on their order.
	 */
	public Integer getStayTime() {
		return stayTime;
	}

	/**
	 * A null leaves stayTime unset, and nothing here checks for negative values.
	 */
	public void setStayTime(Integer stayTime) {
		this.stayTime = stayTime;
	}

}
