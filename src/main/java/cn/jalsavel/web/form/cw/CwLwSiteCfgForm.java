package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwLwSiteCfgForm implements Serializable {

	private static final long serialVersionUID = 3915541125853962119L;

	private String cwLwDis;
	private String cwLwDiyCol;
	private String cwLwReq;
	private String cwMbLwDis;
	private String cwMiniLwDis;
	private Integer siteId;

	public String getCwLwDis() {
		return cwLwDis;
	}

	public void setCwLwDis(String cwLwDis) {
		this.cwLwDis = cwLwDis;
	}

	public String getCwLwDiyCol() {
		return cwLwDiyCol;
	}

	public void setCwLwDiyCol(String cwLwDiyCol) {
		this.cwLwDiyCol = cwLwDiyCol;
	}

	public String getCwLwReq() {
		return cwLwReq;
	}

	public void setCwLwReq(String cwLwReq) {
		this.cwLwReq = cwLwReq;
	}

	public String getCwMbLwDis() {
		return cwMbLwDis;
	}

	public void setCwMbLwDis(String cwMbLwDis) {
		this.cwMbLwDis = cwMbLwDis;
	}

	public String getCwMiniLwDis() {
		return cwMiniLwDis;
	}

	public void setCwMiniLwDis(String cwMiniLwDis) {
		this.cwMiniLwDis = cwMiniLwDis;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
