package cn.jalsavel.main.shortcut;

import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import org.eclipse.swt.graphics.Rectangle;

/**
 * 快捷查询列表的一行：标题、ID、数据、行高、位置、点击次数。
 * 数据由 setForm 写入；行高由 setLimit 或 setType 写入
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Object getData() {
		return data;
	}

	public void setForm(CcCommonLangForm form) {
		this.data = form;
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

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public long getClickCount() {
		return clickCount;
	}

	public void setClickCount(long clickCount) {
		this.clickCount = clickCount;
	}

}
