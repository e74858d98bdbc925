package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;
import java.util.Date;

public class CcSfSearchHistoryForm implements Serializable {

	private static final long serialVersionUID = 1028661813938156537L;

	private Date addtime;
	private int id;
	private String keyword;
	private Double keywordPrice;
	private String oraTrack;
	private String searchEngine;
	private String sourceProvince;
	private String visitorId;
	private String visitorIp;

	public Date getAddtime() {
		return addtime;
	}

	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Double getKeywordPrice() {
		return keywordPrice;
	}

	public void setKeywordPrice(Double keywordPrice) {
		this.keywordPrice = keywordPrice;
	}

	public String getOraTrack() {
		return oraTrack;
	}

	public void setOraTrack(String oraTrack) {
		this.oraTrack = oraTrack;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public String getSourceProvince() {
		return sourceProvince;
	}

	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getVisitorIp() {
		return visitorIp;
	}

	public void setVisitorIp(String visitorIp) {
		this.visitorIp = visitorIp;
	}

}
