package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcSfWhiteListForm implements Serializable {

	private static final long serialVersionUID = -47659751885670426L;

	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

}
