package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcRecommendSensitiveWordsForm implements Serializable {

	private static final long serialVersionUID = 2039989161293962001L;

	private Integer compId;
	private Long id;
	private String recommendSWReply;
	private String recommendSWWords;
	private Date updateTime;
	private Integer usedCount;

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRecommendSWReply() {
		return recommendSWReply;
	}

	public void setRecommendSWReply(String recommendSWReply) {
		this.recommendSWReply = recommendSWReply;
	}

	public String getRecommendSWWords() {
		return recommendSWWords;
	}

	public void setRecommendSWWords(String recommendSWWords) {
		this.recommendSWWords = recommendSWWords;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(Integer usedCount) {
		this.usedCount = usedCount;
	}

}
