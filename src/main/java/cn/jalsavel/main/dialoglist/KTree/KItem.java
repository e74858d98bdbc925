/*
 * Swing tree node that holds the display state of one entry in a custom-drawn tree: text, images,
 * colors, bounds, spacing, a render mode, visibility and a sort value. An item is linked in when
 * it is constructed. A top-level item registers itself through its KSTree's addItem. A child item
 * records its parent item, takes that parent's tree, and is placed by the parent's insertItem.
 * Child order lives in the inherited children list, which insertItem, addChildItem and removeItem
 * change and sortChildren reorders. Most remaining members are plain accessors with no side
 * effects.
 */
package cn.jalsavel.main.dialoglist.KTree;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.main.dialoglist.tree.KSTree;

import java.util.Comparator;
import java.util.TimerTask;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class KItem extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 4543456748236925875L;

	/**
	 * Owning tree; a child item copies it from its parent item, so every item built under one
	 * top-level item reports the same tree.
	 */
	private KSTree parent;
	
	/**
	 * Null for items built directly on a tree; set by the KItem-parent constructor and by
	 * positional addChildItem, while insertItem and removeItem leave it untouched.
	 */
	private KItem parentItem;

	private int itemHeight = 20;							// 项目高度

	// 自定义属性
	private boolean selected;								// 是否处于选中状态
	private Rectangle bounds;								// ITEM 所在项目Bounds
	/**
	 * Volatile so that a text written on one thread is seen by threads reading getText.
	 */
	private volatile String text;							// ITEM 显示的文字
	private Image image;									// ITEM 显示的图片
	private String name;									// ITEM名称
	private int indent = 0;									// 缩进距离,默认为0
	private int offset = 0;									// 偏移度,默认为0
	private int spacing = 0;								// 文本与图片的间隔距离,默认为0
	private int priority = 0;								// 优先级
	private Color background;								// 背景颜色
	private Color foreground;								// 前景颜色

	private TimerTask timerTask;							// 定时任务

	private String title;									// 标题
	private Color highlightColor;      						// 突出显示的颜色
	private String hint;									// 提示消息
	private int sortIndex;									// 排序值
	private String label;									// 标签文字
	private Image icon;										// 标签前面的图片


	// 渲染模式
	public int MODE_NORMAL = 0;                            // 正常
	/**
	 * These mode values, like MODE_NORMAL, are per-instance public fields; mode starts at 0 and
	 * setMode stores any int unchecked.
	 */
	public int MODE_OPEN = 1;                              // 展开
	public int MODE_CLOSED = 2;                            // 折叠
	public int MODE_HIDDEN = 3;                            // 隐藏
	private int mode = MODE_NORMAL;                       // 渲染模式

	/**
	 * Boolean.TRUE is auto-unboxed, so every item starts visible.
	 */
	private boolean visible = Boolean.TRUE;

	public KItem(KSTree parent) {
		this(parent, null);
	}

	public KItem(KSTree parent, Object userObject) {
		this(parent, userObject, -1);
	}

	/**
	 * The trailing true lets this node hold children; this.parent is assigned before addItem runs,
	 * so getTree already answers during registration, and a null tree throws NullPointerException.
	 */
	public KItem(KSTree parent, Object userObject, int index) {
		super(userObject, true);		// 允许作为父项目（有子树）
		this.parent = parent;
		parent.addItem(this, index);
	}

	public KItem(KItem parent) {
		this(parent, null);
	}

	public KItem(KItem parent, Object userObject) {
		this(parent, userObject, -1);
	}

	/**
	 * parent must be non-null; the tree is copied from it before insertItem, and the default index
	 * -1 appends this item as the last child.
	 */
	public KItem(KItem parent, Object userObject, int index) {
		super(userObject, true);		// 允许作为父项目（有子树）

		this.parentItem = parent;
		this.parent = parent.getTree();
		parent.insertItem(this, index);
	}

	/**
	 * Index rule, with 3 children: -1 appends, 1 makes the item second, 3 or 7 appends. The
	 * inherited insert first detaches an item that has another parent. If the insert throws, the
	 * error is logged and the item is appended instead.
	 */
	public void insertItem(KItem item, int index) {
		if (item == null)
			return;

		try {
			int iMax = getChildCount();
			if (index < 0) {
				this.add(item);
			} else if (index >= iMax) {
				add(item);
			} else {
				if (item != null && item.getParent() == this) {
					insert(item, index);
				} else {
					insert(item, index);

				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" setSonItem 添加子项", e);
			add(item);
		}
	}

	/**
	 * children stays null until a first child is added, hence the early return. The comparator
	 * subtracts o1's index from o2's, giving descending order: indices 1, 5, 3 become 5, 3, 1.
	 * Pairs that are not both KItem compare equal and keep their order, because List.sort is
	 * stable. Each comparison is printed to standard output.
	 */
	public void sortChildren() {
		if (children == null)
			return;
		children.sort(new Comparator(){

			@Override
			public int compare(Object o1, Object o2) {
				if(o1 instanceof KItem && o2 instanceof KItem){
					System.out.println(" o2 num " + ((KItem) o2).getSortIndex() + "  o1 " + ((KItem) o1).getSortIndex());
					return ((KItem) o2).getSortIndex() - ((KItem) o1).getSortIndex();
				}

				return  0;
			}
		});
	}

	/**
	 * A null item is ignored; the inherited remove throws IllegalArgumentException when the item
	 * is not a child of this node.
	 */
	public void removeItem(KItem item) {
		if (item == null) {
			return;
		}
		remove(item);
	}

	public KItem getParentItem() {
		return parentItem;
	}

	public KSTree getTree() {
		return parent;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * 分组项的选中状态即展开状态
	 */
	public boolean isExpanded() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public TimerTask getTimerTask() {
		return timerTask;
	}

	public void setTimerTask(TimerTask timerTask) {
		this.timerTask = timerTask;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setParentItem(KItem parentItem) {
		this.parentItem = parentItem;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Uses the same index rule as insertItem, but first logs this item's text. Only a positional
	 * insert sets parentItem: with 2 children, index 0 inserts first and sets it, while index 2
	 * appends and leaves it unchanged, as does the fallback append after an exception.
	 */
	public void addChildItem(KItem item, int index) {
		if (item == null)
			return;

		try {
			PrintInfoUtil.print("  : " + getText());
			int iMax = getChildCount();
			if (index < 0) {
				this.add(item);
			} else if (index >= iMax) {
				add(item);
			} else {
				if (item != null && item.getParent() == this) {
					insert(item, index);
					item.setParentItem(this);
				} else {
					insert(item, index);
					item.setParentItem(this);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" addSonItem 添加子项", e);
			add(item);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}
	
	/**
	 * KLastItem overrides this pair of accessors, so sortChildren reads the subclass's own value
	 * for those items.
	 */
	public int getSortIndex() {
		return sortIndex;
	}
	
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	
}
