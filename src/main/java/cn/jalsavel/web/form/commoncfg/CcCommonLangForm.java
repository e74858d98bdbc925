package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcCommonLangForm implements Serializable {

	private static final long serialVersionUID = 4316913000623406421L;

	private String assistHotKey;
	private Integer belongType;
	private Long clickNum;
	private Integer compCsId;
	private String content;
	private String hotkey;
	private Long id;
	private String languageType;
	private Long preId;
	private String title;
	private Integer typeId;
	private String typeNmName;

	public String getAssistHotKey() {
		return assistHotKey;
	}

	public void setAssistHotKey(String assistHotKey) {
		this.assistHotKey = assistHotKey;
	}

	public Integer getBelongType() {
		return belongType;
	}

	public void setBelongType(Integer belongType) {
		this.belongType = belongType;
	}

	public Long getClickNum() {
		return clickNum;
	}

	public void setClickNum(Long clickNum) {
		this.clickNum = clickNum;
	}

	public Integer getCompCsId() {
		return compCsId;
	}

	public void setCompCsId(Integer compCsId) {
		this.compCsId = compCsId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHotkey() {
		return hotkey;
	}

	public void setHotkey(String hotkey) {
		this.hotkey = hotkey;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public Long getPreId() {
		return preId;
	}

	public void setPreId(Long preId) {
		this.preId = preId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public String getTypeNmName() {
		return typeNmName;
	}

	public void setTypeNmName(String typeNmName) {
		this.typeNmName = typeNmName;
	}

}
