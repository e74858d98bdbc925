package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcSfKeywordForm implements Serializable {

	private static final long serialVersionUID = -1506853022128101009L;

	private String keyword;
	private Double keywordPrice;
	private String priceLeave;
	private Integer seId;
	private String seType;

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

	public String getPriceLeave() {
		return priceLeave;
	}

	public void setPriceLeave(String priceLeave) {
		this.priceLeave = priceLeave;
	}

	public Integer getSeId() {
		return seId;
	}

	public void setSeId(Integer seId) {
		this.seId = seId;
	}

	public String getSeType() {
		return seType;
	}

	public void setSeType(String seType) {
		this.seType = seType;
	}

}
