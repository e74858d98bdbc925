/*
 * Serializable base for query forms holding paging, ordering and a company code, where the page
 * getters supply defaults of page 1 and 25 rows whenever the stored value is null.
 */
package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class BaseQueryForm implements Serializable {

	/**-----------------------------相关属性---------------------------------------**/	
	private static final long serialVersionUID = -2377162993947574851L;
	
	//分页属性
	private Integer curPage;//当前页码
	private Integer pageSize;//每页记录数
	private String orderName;//排序字段
	private String orderDesc;//排序 DESC,ASC
	private String registCode;//公司编号
	
	public Integer getCurPage() {
		return (curPage==null)?1:curPage;
	}
	public void setCurPage(Integer curPage) {
		// A negative page such as -3 is stored as null, so getCurPage then returns 1; zero is kept
		// and read back as 0.
		this.curPage = (curPage != null && 0>curPage)?null:curPage;
	}
	public Integer getPageSize() {
		//默认每页25条
		return (pageSize==null)?25:pageSize;
	}
	public void setPageSize(Integer pageSize) {
		// Same rule as setCurPage: -5 becomes null and reads back as the default 25, while 0 is
		// kept as 0.
		this.pageSize = (pageSize != null && 0>pageSize)?null:pageSize;
	}
	public String getOrderName() {
		return orderName;
	}
	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}
	public String getOrderDesc() {
		return orderDesc;
	}
	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}
	public String getRegistCode() {
		return registCode;
	}
	public void setRegistCode(String registCode) {
		this.registCode = registCode;
	}
	
}
