package cn.jalsavel.cs.func.spiteclick;

import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.io.Serializable;
import java.util.List;

/**
 * 恶意点击分析：按关键词统计的点击次数
 */
public class MaClickNumOrderForm implements Serializable {

	private static final long serialVersionUID = 4203859128375610954L;

	private String keyword;//关键词

	private int clickNum;//点击次数

	private Double price;//关键词价格

	private List<OcHdDialogRecordForm> records;//访问记录

	public MaClickNumOrderForm(String keyword, int clickNum) {
		this.keyword = keyword;
		this.clickNum = clickNum;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getClickNum() {
		return clickNum;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public List<OcHdDialogRecordForm> getRecords() {
		return records;
	}

	public void setRecords(List<OcHdDialogRecordForm> records) {
		this.records = records;
	}

}
