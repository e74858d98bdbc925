package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcSfBlockActionParamForm implements Serializable {

	private static final long serialVersionUID = -819125159542302954L;

	private String alertCharAct;
	private String alertCharAct2;
	private String alertWinAct;
	private Integer blockId;
	private String favActLabel;
	private String favActUrl;
	private String urlDirectAct;

	public String getAlertCharAct() {
		return alertCharAct;
	}

	public void setAlertCharAct(String alertCharAct) {
		this.alertCharAct = alertCharAct;
	}

	public String getAlertCharAct2() {
		return alertCharAct2;
	}

	public void setAlertCharAct2(String alertCharAct2) {
		this.alertCharAct2 = alertCharAct2;
	}

	public String getAlertWinAct() {
		return alertWinAct;
	}

	public void setAlertWinAct(String alertWinAct) {
		this.alertWinAct = alertWinAct;
	}

	public Integer getBlockId() {
		return blockId;
	}

	public void setBlockId(Integer blockId) {
		this.blockId = blockId;
	}

	public String getFavActLabel() {
		return favActLabel;
	}

	public void setFavActLabel(String favActLabel) {
		this.favActLabel = favActLabel;
	}

	public String getFavActUrl() {
		return favActUrl;
	}

	public void setFavActUrl(String favActUrl) {
		this.favActUrl = favActUrl;
	}

	public String getUrlDirectAct() {
		return urlDirectAct;
	}

	public void setUrlDirectAct(String urlDirectAct) {
		this.urlDirectAct = urlDirectAct;
	}

}
