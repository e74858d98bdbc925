package cn.jalsavel.frame.from;

import java.io.Serializable;

public class CsMissDialogForm implements Serializable {

	private static final long serialVersionUID = 2670894887403255320L;

	private Integer all;
	private Integer miss;

	public Integer getAll() {
		return all;
	}

	public void setAll(Integer all) {
		this.all = all;
	}

	public Integer getMiss() {
		return miss;
	}

	public void setMiss(Integer miss) {
		this.miss = miss;
	}

}
