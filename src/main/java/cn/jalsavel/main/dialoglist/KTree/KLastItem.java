/*
 * Stores extra display values on top of KItem: message, time, summary, source name and source
 * icon, a list of small icons, unread count, thumbnail, width and a frame rectangle. The
 * constructors take a KTree, a KSTree or a KItem parent, each with an optional user object and an
 * index that defaults to -1. All three values go unchanged to the KItem constructor chain. The
 * sort index accessors are overridden to use this class's own field, so KItem.sortChildren orders
 * these items by the value set here. The inherited sortIndex field stays at 0.
 */
package cn.jalsavel.main.dialoglist.KTree;

import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.tree.KSTree;

import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class KLastItem extends KItem {
	
	private static final long serialVersionUID = 3734887293780114843L;

	private String message;                  				// 首要消息
	private String time;                  				    // 最新消息的时间
	/**
	 * getIcons returns this same list reference, and it is null until setIcons is called.
	 */
	private List<KSIconsFrom> icons;                     	// 用户会话小图标
	private String summary;                          		// 消息摘要
	private String sourceName;                      	 	// 署名行内容
	private TimerTask refreshTask;							// 刷新任务
	/**
	 * Starts at 0; setUnreadCount stores any int, negatives included.
	 */
	private int unreadCount;								// 未读消息数量
	/**
	 * Separate from KItem's sortIndex; only the overridden accessors below read or write it.
	 */
	private int sortIndex2;									// 排序值
	private KSIconsFrom source;								// 来源头像
	private Image thumbnail;								// 图片缩略图
	private int width;										// 宽度
	private Rectangle frame;								// 当前行容器位置

	public KLastItem(KTree parent) {
		this(parent, null);
	}
	
	public KLastItem(KTree parent, Object userObject) {
		this(parent, userObject, -1);
	}
	
	public KLastItem(KTree parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
	
	public KLastItem(KSTree parent) {
		this(parent, null);
	}
	
	public KLastItem(KSTree parent, Object userObject) {
		this(parent, userObject, -1);
	}
	
	/**
	 * Registers with the given tree through KItem's KSTree constructor, which calls the tree's
	 * addItem.
	 */
	public KLastItem(KSTree parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
	
	public KLastItem(KItem parent) {
		this(parent, null);
	}
	
	public KLastItem(KItem parent, Object userObject) {
		this(parent, userObject, -1);
	}
	
	/**
	 * Records parent as parentItem and inserts through parent.insertItem, where -1 appends.
	 */
	public KLastItem(KItem parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public List<KSIconsFrom> getIcons() {
		return icons;
	}

	public void setIcons(List<KSIconsFrom> icons) {
		this.icons = icons;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	/**
	 * setSortIndex(7) makes this return 7, and sortChildren uses that 7, while KItem's own
	 * sortIndex field keeps its old value.
	 */
	@Override
	public int getSortIndex() {
		return sortIndex2;
	}

	@Override
	public void setSortIndex(int sortIndex) {
		this.sortIndex2 = sortIndex;
	}

	public KSIconsFrom getSource() {
		return source;
	}

	public void setSource(KSIconsFrom source) {
		this.source = source;
	}

	public TimerTask getRefreshTask() {
		return refreshTask;
	}

	public void setRefreshTask(TimerTask refreshTask) {
		this.refreshTask = refreshTask;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Rectangle getFrame() {
		return frame;
	}

	public void setFrame(Rectangle frame) {
		this.frame = frame;
	}

	public Image getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Image thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
}
