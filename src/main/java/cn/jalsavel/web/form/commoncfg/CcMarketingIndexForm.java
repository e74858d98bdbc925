package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcMarketingIndexForm implements Serializable {

	private static final long serialVersionUID = 1177656774037501999L;

	private Integer compId;
	private Integer zsOpChat;
	private Integer zsOpViewPage5;
	private Integer zsSrcBbs;
	private Integer zsSrcBlog;
	private Integer zsSrcEmail;
	private Integer zsSrcFriendly;
	private Integer zsSrcSearch;
	private Integer zsViCrm;
	private Integer zsViNew;
	private Integer zsViTime25;
	private Integer zsViTime5;

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getZsOpChat() {
		return zsOpChat;
	}

	public void setZsOpChat(Integer zsOpChat) {
		this.zsOpChat = zsOpChat;
	}

	public Integer getZsOpViewPage5() {
		return zsOpViewPage5;
	}

	public void setZsOpViewPage5(Integer zsOpViewPage5) {
		this.zsOpViewPage5 = zsOpViewPage5;
	}

	public Integer getZsSrcBbs() {
		return zsSrcBbs;
	}

	public void setZsSrcBbs(Integer zsSrcBbs) {
		this.zsSrcBbs = zsSrcBbs;
	}

	public Integer getZsSrcBlog() {
		return zsSrcBlog;
	}

	public void setZsSrcBlog(Integer zsSrcBlog) {
		this.zsSrcBlog = zsSrcBlog;
	}

	public Integer getZsSrcEmail() {
		return zsSrcEmail;
	}

	public void setZsSrcEmail(Integer zsSrcEmail) {
		this.zsSrcEmail = zsSrcEmail;
	}

	public Integer getZsSrcFriendly() {
		return zsSrcFriendly;
	}

	public void setZsSrcFriendly(Integer zsSrcFriendly) {
		this.zsSrcFriendly = zsSrcFriendly;
	}

	public Integer getZsSrcSearch() {
		return zsSrcSearch;
	}

	public void setZsSrcSearch(Integer zsSrcSearch) {
		this.zsSrcSearch = zsSrcSearch;
	}

	public Integer getZsViCrm() {
		return zsViCrm;
	}

	public void setZsViCrm(Integer zsViCrm) {
		this.zsViCrm = zsViCrm;
	}

	public Integer getZsViNew() {
		return zsViNew;
	}

	public void setZsViNew(Integer zsViNew) {
		this.zsViNew = zsViNew;
	}

	public Integer getZsViTime25() {
		return zsViTime25;
	}

	public void setZsViTime25(Integer zsViTime25) {
		this.zsViTime25 = zsViTime25;
	}

	public Integer getZsViTime5() {
		return zsViTime5;
	}

	public void setZsViTime5(Integer zsViTime5) {
		this.zsViTime5 = zsViTime5;
	}

}
