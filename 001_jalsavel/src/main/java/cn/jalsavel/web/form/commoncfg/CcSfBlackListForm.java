package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;
import java.util.Date;

public class CcSfBlackListForm implements Serializable {

	private static final long serialVersionUID = -632605698781142442L;

	private Integer blockCount;
	private Date blockTime;
	private Integer blockType;
	private Integer clickTimes;

	public Integer getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(Integer blockCount) {
		this.blockCount = blockCount;
	}

	public Date getBlockTime() {
		return blockTime;
	}

	public void setBlockTime(Date blockTime) {
		this.blockTime = blockTime;
	}

	public Integer getBlockType() {
		return blockType;
	}

	public void setBlockType(Integer blockType) {
		this.blockType = blockType;
	}

	public Integer getClickTimes() {
		return clickTimes;
	}

	public void setClickTimes(Integer clickTimes) {
		this.clickTimes = clickTimes;
	}

}
