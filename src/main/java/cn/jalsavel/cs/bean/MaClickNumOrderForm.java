package cn.jalsavel.cs.bean;

import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.io.Serializable;
import java.util.List;

/**
 * 恶意点击分析：按关键词统计的点击次数
 */
public class MaClickNumOrderForm implements Serializable {

	private static final long serialVersionUID = -6470839104783623950L;

	private String key;//关键词

	private int num;//点击次数

	private Double price;//关键词价格

	private List<OcHdDialogRecordForm> oraTracks;//访问记录

	public MaClickNumOrderForm(String key, int num) {
		this.key = key;
		this.num = num;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public List<OcHdDialogRecordForm> getOraTracks() {
		return oraTracks;
	}

	public void setOraTracks(List<OcHdDialogRecordForm> oraTracks) {
		this.oraTracks = oraTracks;
	}

}
