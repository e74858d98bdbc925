/*
 * Holds one company's distribution switches as a serializable form bean with direct accessors.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

public class WxDistributionForm implements Serializable {

	private static final long serialVersionUID = -3597664446090167704L;

	private Long              id;
	private Boolean           autoLast;             // 复接后自动连接历史客服
	private Integer           autoType;             // 复接自动分配的方式
	private Integer           compId;
	private Boolean           autoKeyWord;
	private Boolean           firstSrb;

	public Boolean getFirstSrb() {
		return firstSrb;
	}

	public void setFirstSrb(Boolean firstSrb) {
		this.firstSrb = firstSrb;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getAutoLast() {
		return autoLast;
	}

	/**
	 * Turns a null argument into false, so after any call getAutoLast returns a real Boolean,
	 * while a form never given this setter still returns null; the other Boolean fields keep null
	 * as passed.
	 */
	public void setAutoLast(Boolean autoLast) {
		if (autoLast == null) {
			autoLast = false;
		}
		this.autoLast = autoLast;
	}

	public Integer getAutoType() {
		return autoType;
	}

	public void setAutoType(Integer autoType) {
		this.autoType = autoType;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Boolean getAutoKeyWord() {
		return autoKeyWord;
	}

	public void setAutoKeyWord(Boolean autoKeyWord) {
		this.autoKeyWord = autoKeyWord;
	}
}
