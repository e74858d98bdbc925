package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CcDialogQualitySetForm implements Serializable {

	private static final long serialVersionUID = -179373456733038585L;

	private Integer betterCs;
	private Integer betterCus;
	private Integer goodCs;
	private Integer goodCus;
	private Integer normalCs;
	private Integer normalCus;

	public Integer getBetterCs() {
		return betterCs;
	}

	public void setBetterCs(Integer betterCs) {
		this.betterCs = betterCs;
	}

	public Integer getBetterCus() {
		return betterCus;
	}

	public void setBetterCus(Integer betterCus) {
		this.betterCus = betterCus;
	}

	public Integer getGoodCs() {
		return goodCs;
	}

	public void setGoodCs(Integer goodCs) {
		this.goodCs = goodCs;
	}

	public Integer getGoodCus() {
		return goodCus;
	}

	public void setGoodCus(Integer goodCus) {
		this.goodCus = goodCus;
	}

	public Integer getNormalCs() {
		return normalCs;
	}

	public void setNormalCs(Integer normalCs) {
		this.normalCs = normalCs;
	}

	public Integer getNormalCus() {
		return normalCus;
	}

	public void setNormalCus(Integer normalCus) {
		this.normalCus = normalCus;
	}

	/**
	 * 保存时提交的参数，只放非空的值
	 */
	public Map<String,Object> getMap() {
		Map<String,Object> map = new HashMap<String,Object>();
		if(normalCs!=null) map.put("normalCs", normalCs);
		if(normalCus!=null) map.put("normalCus", normalCus);
		if(goodCs!=null) map.put("goodCs", goodCs);
		if(goodCus!=null) map.put("goodCus", goodCus);
		if(betterCs!=null) map.put("betterCs", betterCs);
		if(betterCus!=null) map.put("betterCus", betterCus);
		return map;
	}

}
