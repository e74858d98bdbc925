/*
 * Carries one site's customer-service group display settings as a plain serializable bean. Every
 * field is a nullable wrapper, and each accessor pair reads or writes its field with no checks,
 * defaults or conversion, so an unset value stays null.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McDisCustomerGroupForm implements Serializable{
	
	private static final long serialVersionUID = -7257773675595533326L;
	
	private Integer id;//会员ID
	
	private Boolean showGroup;//会员信息是否显示客服分组
	
	/**
	 * Held as an Integer, so a null left by an unfilled form throws NullPointerException if it is
	 * unboxed to int; no range is enforced here.
	 */
	private Integer groupCols;//客服分组截取字符位数
	
	private String groupTitle;//站点客服分组配置-客服分组发言框显示标题
	
	private String selectedGroup;//站点客服分组配置-客服工作组默认选中的分组
	
	private String languageType;//语言类型
	
	private Integer siteId;//站点的id

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getShowGroup() {
		return showGroup;
	}

	public void setShowGroup(Boolean showGroup) {
		this.showGroup = showGroup;
	}

	public Integer getGroupCols() {
		return groupCols;
	}

	public void setGroupCols(Integer groupCols) {
		this.groupCols = groupCols;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(String selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}
	
	
	
}
