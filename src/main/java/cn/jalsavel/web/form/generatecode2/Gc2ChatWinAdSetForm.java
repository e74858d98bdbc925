/*
 * Holds chat-window advertisement settings as a serializable bean, linking a parent
 * Gc2BasicCfgForm and a list of Gc2ChatWinAdSetListForm entries by reference. Four layout fields
 * start with defaults (scroll direction 0, one column, maximum count 0, scroll interval 3), while
 * all other fields start null. Setters store input unchanged, so a null passed in replaces a
 * default.
 */
package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;
import java.util.List;

public class Gc2ChatWinAdSetForm implements Serializable{
	/**
	 * Fixed so that already serialized forms still deserialize after edits to this class.
	 */
	private static final long serialVersionUID = 1955346849237318300L;
	//主键
	private Integer setId;
	//右侧广告类型
	private Integer rightAd1Type;
	//LOGO图片URL
	private String rightAd1Url;
	//LOGO图片链接
	private String rightAd1Link;
	//自定义图片URL
	private String rightAd2Url;
	//自定义图片链接
	private String rightAd2Link;
	//横幅广告LOGO图片URL
	private String logoUrl;
	//横幅广告LOGO图片链接
	private String logoLink;
	//横幅广告1
	private String adMsg1;
	//横幅广告2
	private String adMsg2;
	//广告滚动方向
	private Integer adScrollDir=0;
	//显示列数
	private Integer viewColumn=1;
	//最大显示数量
	private Integer maxViewNum = 0;
	//广告滚动间隔
	private Integer adScrollInterval=3;
	//语言版本
	private String languageType;
	//代码id
	private Integer codeId;
	//企业配置
	private Gc2BasicCfgForm gcBasicCfg;
	//聊天窗口广告设置列表
	private List<Gc2ChatWinAdSetListForm> gcChatWinAdSetList;
	//自定义图片
	private String rightAd1Custom;
	
	
	/**
	 * Returns the linked config object itself, so changes made through it alter what this form
	 * holds.
	 */
	public Gc2BasicCfgForm getGcBasicCfg() {
		return gcBasicCfg;
	}
	/**
	 * The accessor names differ from the field. Under JavaBeans naming this pair exposes a
	 * property called gc2ChatWinAdSetListForm, not gcChatWinAdSetList, so binding must use that
	 * name.
	 */
	public List<Gc2ChatWinAdSetListForm> getGc2ChatWinAdSetListForm() {
		return gcChatWinAdSetList;
	}
	
	/**
	 * Keeps the caller's list by reference with no copy, so later additions to that list are
	 * visible through the getter; null is accepted.
	 */
	public void setGc2ChatWinAdSetListForm(
			List<Gc2ChatWinAdSetListForm> gc2ChatWinAdSetListForm) {
		this.gcChatWinAdSetList = gc2ChatWinAdSetListForm;
	}
	public void setGcBasicCfg(Gc2BasicCfgForm gcBasicCfg) {
		this.gcBasicCfg = gcBasicCfg;
	}
	public Integer getSetId() {
		return setId;
	}
	public void setSetId(Integer setId) {
		this.setId = setId;
	}
	public Integer getRightAd1Type() {
		return rightAd1Type;
	}
	public void setRightAd1Type(Integer rightAd1Type) {
		this.rightAd1Type = rightAd1Type;
	}
	public String getRightAd1Url() {
		return rightAd1Url;
	}
	public void setRightAd1Url(String rightAd1Url) {
		this.rightAd1Url = rightAd1Url;
	}
	public String getRightAd1Link() {
		return rightAd1Link;
	}
	public void setRightAd1Link(String rightAd1Link) {
		this.rightAd1Link = rightAd1Link;
	}
	public String getRightAd2Url() {
		return rightAd2Url;
	}
	public void setRightAd2Url(String rightAd2Url) {
		this.rightAd2Url = rightAd2Url;
	}
	public String getRightAd2Link() {
		return rightAd2Link;
	}
	public void setRightAd2Link(String rightAd2Link) {
		this.rightAd2Link = rightAd2Link;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getLogoLink() {
		return logoLink;
	}
	public void setLogoLink(String logoLink) {
		this.logoLink = logoLink;
	}
	public String getLanguageType() {
		return languageType;
	}
	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
	public String getAdMsg1() {
		return adMsg1;
	}
	public void setAdMsg1(String adMsg1) {
		this.adMsg1 = adMsg1;
	}
	public String getAdMsg2() {
		return adMsg2;
	}
	public void setAdMsg2(String adMsg2) {
		this.adMsg2 = adMsg2;
	}
	public Integer getViewColumn() {
		return viewColumn;
	}
	/**
	 * Stores null too, which overwrites the default of 1, so getViewColumn then returns null.
	 */
	public void setViewColumn(Integer viewColumn) {
		this.viewColumn = viewColumn;
	}
	public Integer getMaxViewNum() {
		return maxViewNum;
	}
	/**
	 * Accepts any value, null included; the initial 0 holds only until this runs.
	 */
	public void setMaxViewNum(Integer maxViewNum) {
		this.maxViewNum = maxViewNum;
	}
	public Integer getAdScrollInterval() {
		return adScrollInterval;
	}
	/**
	 * No check keeps the interval positive, so 0, negatives or null replace the default of 3 as
	 * given.
	 */
	public void setAdScrollInterval(Integer adScrollInterval) {
		this.adScrollInterval = adScrollInterval;
	}
	public Integer getAdScrollDir() {
		return adScrollDir;
	}
	public void setAdScrollDir(Integer adScrollDir) {
		this.adScrollDir = adScrollDir;
	}
	public Integer getCodeId() {
		return codeId;
	}
	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}
	public String getRightAd1Custom() {
		return rightAd1Custom;
	}
	public void setRightAd1Custom(String rightAd1Custom) {
		this.rightAd1Custom = rightAd1Custom;
	}
	
}
