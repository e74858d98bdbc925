/*
 * Models one row of a virtual tree as a Swing DefaultMutableTreeNode that allows children, adding
 * drawing attributes such as label, colours, icons, margins and bounds. A constructor either
 * registers the item with a KSTree as a top-level row, or attaches it under a parent item and
 * takes that parent's tree. Each item keeps an offset, a running pixel total: addSonItem and
 * removeSonItem change it by the child's row height, and setRowHeight grows it on the parent,
 * while top-level items grow the tree's height instead. The parentItem field is set by the child
 * constructors, setParentItem and addSonItem, but not by insertSonItem, appendSonItem or
 * removeSonItem.
 */
package cn.jalsavel.main.dialoglist.VTree;

import cn.jalsavel.cs.util.PrintInfoUtil;

import java.util.TimerTask;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * VTree列表中的每一项
 */
public class KSItem extends  DefaultMutableTreeNode{

	private static final long serialVersionUID = 1L;
	
	/** VTree对象 */
	private KSTree tree;

	/** 父Item对象 */
	private KSItem parentItem;
	
	/** 列表项的高度 */
	private int rowHeight = 20;

	/** 是否选中 */
	private boolean selected;

	/**
	 * 累计偏移量<br>
	 * 添加或移除子项时按子项的行高增减
	 */
	private int offset;

	/** 列表项的标题 */
	private volatile String label;
	
	/** Label背景颜色 */
	private Color background;

	/** 图标 */
	private Image icon;

	/** 提示文字 */
	private String hint;

	/** 显示选项在Item中的位置(左侧预留位置) */
	private int marginLeft = 0;
	
	/** 显示选项在Item中的位置(上方预留位置) */
	private int marginTop = 0;

	/** 显示选项在Item中的位置(右侧预留位置) */
	private int marginRight = 0;

	/** 显示选项在Item中的位置(下方预留位置) */
	private int marginBottom = 0;

	/** 列表Item的位置 */
	private Rectangle bounds;

	/** 高亮颜色 */
	private Color highlightColor;

	/** 定时刷新任务 */
	private TimerTask refreshTask;

	/** 排序字段 */
	private String sortKey;

	/** 文字前景颜色 */
	private Color foreground;

	/** 展示文字 */
	private String displayText;

	/** item关联的对象 */
	private Object relatedObject;

	/** 是否显示 */
	private boolean visible = true;
	
	/** 鼠标Hover图标 */
	private Image hoverIcon;
	
	/** 所在树的层 */
	private int treeLevel;


	public KSItem(KSTree tree) {
		this(tree,null);
	}

	/**
	 * 头部
	 * @param tree
	 * @param userObject
	 */
	public KSItem(KSTree tree,Object userObject){
		// The true argument lets the node accept children; tree must be non-null, since addItem is
		// called on it at once.
		super(userObject,true);
		this.tree = tree;
		tree.addItem(this);
	}

	/**
	 * 设置头部
	 * @param tree
	 * @param userObject
	 * @param position
	 */

	public KSItem(KSTree tree,Object userObject, int position) {
		// Hands position to the tree's addItemAt; parentItem stays null, which makes setRowHeight
		// grow the tree's height.
		super(userObject,true);
		this.tree = tree;
		tree.addItemAt(this, position);
	}

	
	public KSItem(KSItem parentItem) {
		this(parentItem, null);
	}

	/**
	 * 上层数据的子项
	 * @param parentItem
	 * @param userObject
	 */
	public KSItem(KSItem parentItem,Object userObject){
		// parentItem must be non-null. appendSonItem adds the node but leaves the parent's offset
		// unchanged, unlike addSonItem.
		super(userObject,true);
		this.parentItem = parentItem;
		this.tree = parentItem.getTree();
		parentItem.appendSonItem(this);
	}

	/**
	 * 上层数据的子项
	 * @param parentItem
	 * @param userObject
	 * @param position
	 */
	public KSItem(KSItem parentItem, Object userObject, int position) {
		super(userObject,true);
		this.parentItem = parentItem;
		this.tree = parentItem.getTree();
		// insertSonItem does not add this row's height to the parent's offset either.
		this.parentItem.insertSonItem(this,position);
	}

	/**
	 * 添加子Item
	 * @param sonItem
	 * @param position 此子节点在父节点中的序号
	 */
	public void insertSonItem(KSItem sonItem, int position){
		if(sonItem == null){
			return;
		}
		try {
			// Example with 3 children: position -1 or 4 appends. Position 3 goes to insert at
			// index 3, which DefaultMutableTreeNode accepts as an append. Position 1 inserts
			// before the old second child.
			int size = getChildCount();
			if(position < 0){
				// 序号无效，追加到末尾
				this.add(sonItem);
			}else if(position > size){
				// 作为最后一个
				this.add(sonItem);
			}else{
				// 插入到某个位置
				if(sonItem != null && sonItem.getParent() == this) {
					// DefaultMutableTreeNode.insert first detaches sonItem from any current
					// parent, including this one, so the indices of the remaining children shift
					// before the insert.
					this.insert(sonItem, position);
				} else {
					this.insert(sonItem, position);
				}
			}
		} catch (Exception e) {
			// Failures such as an index error or inserting an ancestor are only logged; the caller
			// gets no sign that nothing was added.
			PrintInfoUtil.print("setSonItem 添加子项", e);
		}
	}
	
	/**
	 * 添加子节点
	 * @param sonItem
	 */
	public void appendSonItem(KSItem sonItem){
		if(sonItem == null){
			return;
		}
		this.add(sonItem);
	}
	
	/**
	 * 添加子节点
	 * @param sonItem
	 * @param position 此子节点在父节点中的序号
	 */
	public void addSonItem(KSItem sonItem, int position){
		
		if(sonItem == null){
			return;
		}
		try {
			
			PrintInfoUtil.print("  : " + getLabel());
			
			// Here a position equal to the child count takes the add branch, so with 3 children a
			// position of 3 appends.
			int size = getChildCount();
			if(position < 0){
				// 序号无效，追加到末尾
				this.add(sonItem);
			}else if(position >= size){
				// 作为最后一个
				this.add(sonItem);
			}else{
				// 插入到某个位置
				if(sonItem != null && sonItem.getParent() == this) {
					this.insert(sonItem, position);
					sonItem.setParentItem(this);
				} else {
					this.insert(sonItem, position);
					sonItem.setParentItem(this);
				}
			}
			// Keeps the parentItem field in step with the node's parent, whichever branch ran.
			sonItem.setParentItem(this);
			PrintInfoUtil.print("  : " + sonItem.getParent());
			
			// Adds the child's current row height, for example the default 20, to this item's
			// offset; removeSonItem subtracts it again.
			this.addOffset(sonItem.getRowHeight());
		} catch (Exception e) {
			PrintInfoUtil.print("addSonItem", e);
		}
		
	}

	
	/**
	 * 移除子项
	 * @param sonItem
	 */
	public void removeSonItem(KSItem sonItem){
		if(sonItem == null){
			return;
		}

		// DefaultMutableTreeNode.remove throws IllegalArgumentException for a node that is not a
		// child. That is not caught here, so the offset is then left unchanged. The removed item's
		// parentItem field is not cleared.
		this.remove(sonItem);
		this.subtractOffset(sonItem.getRowHeight());
	}

	public KSTree getTree() {
		return tree;
	}

	public KSItem getParentItem() {
		return parentItem;
	}

	public int getRowHeight() {
		return rowHeight;
	}
	
	public void setRowHeight(int rowHeight) {
		setRowHeight(rowHeight, true);
	}

	/**
	 * With isChange false the height is only stored. Otherwise the whole new height, not the
	 * difference from the old one, is added: a child going from 20 to 30 adds 30 to its parent's
	 * offset, and a top-level item adds 30 to the tree's height.
	 */
	public void setRowHeight(int rowHeight, boolean isChange) {
		
		//增加Item高度
		if(this.parentItem != null && isChange){
			this.parentItem.addOffset(rowHeight);
		}else if(this.tree != null && isChange){
			this.tree.increaseHeight(rowHeight);
		}
		this.rowHeight = rowHeight;
	}

	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLabel() {
		return label;
	}
	
	/**
	 * label is volatile, so a value set here is seen by other threads that read getLabel.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public void addOffset(int unit){
		this.offset = this.offset + unit;
	}

	public void subtractOffset(int unit){
		this.offset = this.offset - unit;
	}

	public TimerTask getRefreshTask() {
		return refreshTask;
	}

	public void setRefreshTask(TimerTask refreshTask) {
		this.refreshTask = refreshTask;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public Shell getShell() {
		return tree.getShell();
	}

	public void setParentItem(KSItem parentItem) {
		this.parentItem = parentItem;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Object getRelatedObject() {
		return relatedObject;
	}

	public void setRelatedObject(Object relatedObject) {
		this.relatedObject = relatedObject;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Image getHoverIcon() {
		return hoverIcon;
	}

	public void setHoverIcon(Image hoverIcon) {
		this.hoverIcon = hoverIcon;
	}

	public int getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(int treeLevel) {
		this.treeLevel = treeLevel;
	}

	
}
