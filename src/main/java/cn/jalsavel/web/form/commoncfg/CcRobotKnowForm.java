package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;
import java.util.Date;

public class CcRobotKnowForm implements Serializable {

	private static final long serialVersionUID = 2081047875260617256L;

	private String answerContent;
	private Integer askNums;
	private Integer categoryId;
	private Integer compSiteId;
	private Integer id;
	private Integer indexNo;
	private String keywords;
	private String knowledgeTypeName;
	private Date lastModifyDate;
	private String title;
	private Integer usefulNums;
	private Integer uselessNums;
	private int belong;
	private String languageType;

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public Integer getAskNums() {
		return askNums;
	}

	public void setAskNums(Integer askNums) {
		this.askNums = askNums;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getCompSiteId() {
		return compSiteId;
	}

	public void setCompSiteId(Integer compSiteId) {
		this.compSiteId = compSiteId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getKnowledgeTypeName() {
		return knowledgeTypeName;
	}

	public void setKnowledgeTypeName(String knowledgeTypeName) {
		this.knowledgeTypeName = knowledgeTypeName;
	}

	public Date getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(Date lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getUsefulNums() {
		return usefulNums;
	}

	public void setUsefulNums(Integer usefulNums) {
		this.usefulNums = usefulNums;
	}

	public Integer getUselessNums() {
		return uselessNums;
	}

	public void setUselessNums(Integer uselessNums) {
		this.uselessNums = uselessNums;
	}

	public int getBelong() {
		return belong;
	}

	public void setBelong(int belong) {
		this.belong = belong;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

}
