package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcSfBlockActionForm implements Serializable {

	private static final long serialVersionUID = 4495999191663953825L;

	private Integer blockTimes;
	private Integer blockType;

	public Integer getBlockTimes() {
		return blockTimes;
	}

	public void setBlockTimes(Integer blockTimes) {
		this.blockTimes = blockTimes;
	}

	public Integer getBlockType() {
		return blockType;
	}

	public void setBlockType(Integer blockType) {
		this.blockType = blockType;
	}

}
