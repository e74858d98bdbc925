/*
 * Extends KItem with row data for a list view: a row index, cell and hit rectangles, a caption, a
 * pressed flag, a line color, attachment icons, a badge count, a nickname, a timer task, time
 * text, a progress percent and an item size. The constructors take a KTree, a KSTree or a KItem
 * parent, each with an optional user object and an index that defaults to -1, and pass all three
 * to KItem. Beyond plain accessors, a few convenience methods write shared fields. setDisplayName
 * fills both text and caption, setState writes the percent field, and getTextColor reads the line
 * color.
 */
package cn.jalsavel.main.dialoglist.KTree;

import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.tree.KSTree;

import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

public class KVItem extends KItem {

	private static final long serialVersionUID = -6993742409400010427L;

	private int rowIndex;									// 行索引
	private Rectangle cellBounds;							// 列表行Bounds
	private String caption;									// 列表行 项目标题
	private boolean pressed;								// 鼠标按下
	private Rectangle hitBounds;							// 鼠标命中区域
	private Color lineColor;								// 线条颜色
	private List<KSIconsFrom> attachments;					// 附件图片列表
	/**
	 * Boxed, so getBadgeCount returns null until setBadgeCount is called, which is distinct from a
	 * count of 0.
	 */
	private Integer badgeCount;								// 标识数量
	private String nickname;								// 用户昵称
	private TimerTask blinkTask;							// 闪动任务
	private String timeText;								// 等待时长文字
	/**
	 * setPercent and setState both write this field.
	 */
	private int percent = -1;								// 自动邀请进度，-1表示不显示
	/**
	 * Stays 0 until setItemSize is called.
	 */
	private int itemSize;									// 头像的大小

	public KVItem(KTree parent) {
		this(parent, null);
	}
	
	public KVItem(KTree parent, Object userObject) {
		this(parent, userObject, -1);
	}
	
	public KVItem(KTree parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
	
	public KVItem(KSTree parent) {
		this(parent, null);
	}
	
	public KVItem(KSTree parent, Object userObject) {
		this(parent, userObject, -1);
	}
	
	/**
	 * Registers with the tree through KItem's KSTree constructor and its addItem call.
	 */
	public KVItem(KSTree parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
	
	public KVItem(KItem parent) {
		this(parent, null);
	}
	
	public KVItem(KItem parent, Object userObject) {
		this(parent, userObject, -1);
	}
	
	/**
	 * parent must be non-null; this item becomes its child via insertItem, where -1 appends.
	 */
	public KVItem(KItem parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
	
	public void onEvent(Event event){
		
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public Rectangle getCellBounds() {
		return cellBounds;
	}

	public void setCellBounds(Rectangle cellBounds) {
		this.cellBounds = cellBounds;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public List<KSIconsFrom> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<KSIconsFrom> attachments) {
		this.attachments = attachments;
	}

	public Integer getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(Integer badgeCount) {
		this.badgeCount = badgeCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public TimerTask getBlinkTask() {
		return blinkTask;
	}

	public void setBlinkTask(TimerTask blinkTask) {
		this.blinkTask = blinkTask;
	}

	public Rectangle getHitBounds() {
		return hitBounds;
	}

	public void setHitBounds(Rectangle hitBounds) {
		this.hitBounds = hitBounds;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	/**
	 * The one string goes to both KItem's volatile text and this caption; calling setText or
	 * setCaption alone updates only one of them.
	 */
	public void setDisplayName(String displayName) {
		setText(displayName);
		setCaption(displayName);
	}

	/**
	 * 自动邀请进度，-1表示不显示
	 */
	public void setState(int state) {
		// Same field as setPercent: setState(50) makes getPercent return 50, and setState(-1)
		// restores the not-shown value.
		this.percent = state;
	}

	/**
	 * There is no separate text-color field, so setLineColor changes the value returned here too.
	 */
	public Color getTextColor() {
		return lineColor;
	}

	/**
	 * 头像的大小
	 */
	public void setItemSize(int itemSize) {
		this.itemSize = itemSize;
	}

	public int getItemSize() {
		return itemSize;
	}

}
