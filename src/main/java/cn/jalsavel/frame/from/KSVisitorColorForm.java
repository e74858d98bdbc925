package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSVisitorColorForm implements Serializable {

	private static final long serialVersionUID = -420514460534310396L;

	private Long recid;
	private int visitorNum;
	private int custNum;

	public Long getRecid() {
		return recid;
	}

	public void setRecid(Long recid) {
		this.recid = recid;
	}

	public int getVisitorNum() {
		return visitorNum;
	}

	public void setVisitorNum(int visitorNum) {
		this.visitorNum = visitorNum;
	}

	public int getCustNum() {
		return custNum;
	}

	public void setCustNum(int custNum) {
		this.custNum = custNum;
	}

}
