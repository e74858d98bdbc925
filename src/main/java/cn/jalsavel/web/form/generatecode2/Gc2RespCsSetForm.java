/*
 * Holds redirect settings as a serializable bean: the target type, group or agent, the group
 * listing's columns, title and show-all flag, a connection wait time and a backup group, keyed by
 * id, code id and language. Each field has a plain getter and setter that store and return the
 * value unchanged. Every field is a wrapper or String type, so any of them can be null.
 */
package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2RespCsSetForm implements Serializable {

	/**
	 * Stream identifier for Java serialization; altering it stops previously serialized instances
	 * from being read back.
	 */
	private static final long serialVersionUID = -374880011325132234L;
	
	private Integer id;
	/**
	 * 重定向页面 1是接待组，2是客服
	 */
	private Integer respType;
	/**
	 * 重定向接待组
	 */
	private String respGroup;
	/**
	 * 重定向客服id
	 */
	private Integer respCs;
	private String languageType;

	/**
	 * 代码id
	 */
	private Integer codeId;
	/** 接待组列数 */
	private Integer respColumns;
	/** 接待组介绍*/
	private String respTitle;
	/** 连接等待时间*/
	private Integer connWaitTime;
	/**
	 * 是否显示所有接待组（绑定客服的接待组＋未绑定任何客服的接待组）  true显示所有接待组
	 */
	private Boolean showGroups;
	/**
	 * This field is an Integer while respGroup is a String, so one cannot be assigned to the other
	 * without conversion.
	 */
	private Integer backUpGroup;//备用分组
	/**
	 * 是否显示所有接待组（绑定客服的接待组＋未绑定任何客服的接待组）  true显示所有接待组
	 */
	public Boolean getShowGroups() {
		return showGroups;
	}
	public void setShowGroups(Boolean showGroups) {
		this.showGroups = showGroups;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getRespType() {
		return respType;
	}
	public void setRespType(Integer respType) {
		this.respType = respType;
	}
	public String getRespGroup() {
		return respGroup;
	}
	public void setRespGroup(String respGroup) {
		this.respGroup = respGroup;
	}
	public Integer getRespCs() {
		return respCs;
	}
	public void setRespCs(Integer respCs) {
		this.respCs = respCs;
	}
	public String getLanguageType() {
		return languageType;
	}
	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
	public Integer getCodeId() {
		return codeId;
	}
	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}
	public Integer getRespColumns() {
		return respColumns;
	}
	public void setRespColumns(Integer respColumns) {
		this.respColumns = respColumns;
	}
	public String getRespTitle() {
		return respTitle;
	}
	public void setRespTitle(String respTitle) {
		this.respTitle = respTitle;
	}
	public Integer getConnWaitTime() {
		return connWaitTime;
	}
	/**
	 * No unit or range is enforced, so zero, negative or null values are stored exactly as passed.
	 */
	public void setConnWaitTime(Integer connWaitTime) {
		this.connWaitTime = connWaitTime;
	}

	public Integer getBackUpGroup() {
		return backUpGroup;
	}

	public void setBackUpGroup(Integer backUpGroup) {
		this.backUpGroup = backUpGroup;
	}

}
