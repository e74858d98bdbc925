package cn.jalsavel.frame.from;

import java.io.Serializable;

public class ResultForm implements Serializable {

	private static final long serialVersionUID = 2021682157228624226L;

	private int datasize;
	private String typeName;

	public int getDatasize() {
		return datasize;
	}

	public void setDatasize(int datasize) {
		this.datasize = datasize;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
