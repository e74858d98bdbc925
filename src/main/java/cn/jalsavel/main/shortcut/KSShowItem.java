package cn.jalsavel.main.shortcut;

import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import org.eclipse.swt.graphics.Rectangle;

/**
 * 快捷查询列表的一行：标题、ID、数据、行高、位置、点击次数。
 * 各列表用不同的名字读写同一项：title/itemText 与 A() 为标题，id/itemId/phraseId 与 D() 为 ID，
 * form/data 与 B() 为数据，height/limit/type/showType/itemType 与 F() 为行高，bounds 与 A(Rectangle)/C() 为位置
 */
public class KSShowItem {

	private Long id;//ID

	private String title;//标题

	private Object data;//数据

	private int height;//行高

	private Rectangle bounds;//位置

	private long clickCount;//点击次数

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setItemId(Long itemId) {
		this.id = itemId;
	}

	public void setPhraseId(Long phraseId) {
		this.id = phraseId;
	}

	public Long D() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItemText() {
		return title;
	}

	public void setItemText(String itemText) {
		this.title = itemText;
	}

	public String A() {
		return title;
	}

	public Object getData() {
		return data;
	}

	public void setForm(CcCommonLangForm form) {
		this.data = form;
	}

	public Object B() {
		return data;
	}

	public int getHeight() {
		return height;
	}

	public void setLimit(int limit) {
		this.height = limit;
	}

	public void setType(int type) {
		this.height = type;
	}

	public void setShowType(int showType) {
		this.height = showType;
	}

	public void setItemType(int itemType) {
		this.height = itemType;
	}

	public int F() {
		return height;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public void A(Rectangle bounds) {
		this.bounds = bounds;
	}

	public Rectangle C() {
		return bounds;
	}

	public long getClickCount() {
		return clickCount;
	}

	public void setClickCount(long clickCount) {
		this.clickCount = clickCount;
	}

}
