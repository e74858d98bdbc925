/*
 * Groups a company's two prompt flags, an SMS count and a list of McValuationItemForm entries into
 * one serializable bean with plain accessors.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;
import java.util.List;

public class McValuationSetForm implements Serializable{

	private static final long serialVersionUID = -1154614460325330754L;

	/** 主键ID. */
	private Integer id;
	/** 退出提示. */
	private Boolean exitPrompt;
	/** 主动邀请. */
	private Boolean autoPrompt;
	/**短信数量*/
	private Integer smsNum;
	/**所属公司ID*/
	private Integer compId;
	
	/**
	 * The setter stores the caller's list reference itself and the getter returns it, so later
	 * changes to that list show through this form. It stays null until set, and serializing the
	 * form also needs the list and its elements to be serializable.
	 */
	private List<McValuationItemForm> mcValuationItemForms;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getExitPrompt() {
		return exitPrompt;
	}

	public void setExitPrompt(Boolean exitPrompt) {
		this.exitPrompt = exitPrompt;
	}
	
	public Boolean getAutoPrompt() {
		return autoPrompt;
	}

	public void setAutoPrompt(Boolean autoPrompt) {
		this.autoPrompt = autoPrompt;
	}

	public Integer getSmsNum() {
		return smsNum;
	}

	public void setSmsNum(Integer smsNum) {
		this.smsNum = smsNum;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public List<McValuationItemForm> getMcValuationItemForms() {
		return mcValuationItemForms;
	}

	public void setMcValuationItemForms(List<McValuationItemForm> mcValuationItemForms) {
		this.mcValuationItemForms = mcValuationItemForms;
	}
}
