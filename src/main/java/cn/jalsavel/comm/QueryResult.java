package cn.jalsavel.comm;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询结果
 */
public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = -1733985264051934071L;

	private Integer curPage;//当前页码

	private Integer pageSize;//每页记录数

	private Integer totalPage;//总页数

	private Integer totalrecord;//总记录数

	private int uniqueVisitors;//独立访客数

	private List<T> resultlist;//当前页数据

	public QueryResult() {

	}

	public QueryResult(int curPage, int pageSize) {
		this.curPage = curPage;
		this.pageSize = pageSize;
	}

	public Integer getCurPage() {
		return curPage;
	}

	public void setCurPage(Integer curPage) {
		this.curPage = curPage;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	public Integer getTotalrecord() {
		return totalrecord;
	}

	/**
	 * 设置总记录数，同时算出总页数，并把当前页码限定在 1 到总页数之间
	 */
	public void setTotalrecord(Integer totalrecord) {
		this.totalrecord = totalrecord;
		if (totalrecord != null && pageSize != null && pageSize > 0) {
			this.totalPage = (totalrecord + pageSize - 1) / pageSize;
			if (curPage != null && curPage > totalPage) {
				this.curPage = totalPage;
			}
			if (curPage == null || curPage < 1) {
				this.curPage = 1;
			}
		}
	}

	public int getUniqueVisitors() {
		return uniqueVisitors;
	}

	public void setUniqueVisitors(int uniqueVisitors) {
		this.uniqueVisitors = uniqueVisitors;
	}

	public List<T> getResultlist() {
		return resultlist;
	}

	public void setResultlist(List<T> resultlist) {
		this.resultlist = resultlist;
	}

}
