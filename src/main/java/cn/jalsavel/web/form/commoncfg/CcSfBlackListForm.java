package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;
import java.util.Date;

public class CcSfBlackListForm implements Serializable {

	private static final long serialVersionUID = -632605698781142442L;

	private Integer blockCount;
	private Date blockTime;
	private Integer blockType;
	private Integer clickTimes;
	private Integer id;
	private Boolean ifBlock;
	private String searchEngine;
	private String source;
	private String visitorId;
	private String visitorIp;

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

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getIfBlock() {
		return ifBlock;
	}

	public void setIfBlock(Boolean ifBlock) {
		this.ifBlock = ifBlock;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getVisitorIp() {
		return visitorIp;
	}

	public void setVisitorIp(String visitorIp) {
		this.visitorIp = visitorIp;
	}

}
