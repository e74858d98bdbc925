/*
 * Stores, for an item under a KSStyleTree, a second icon and title, a list of ContentForm entries,
 * a Text editor and an int level on top of what KItem keeps. Items are built either against the
 * tree or against a parent KSTypeHeadItem. The shorter constructors fill a missing data with null
 * and a missing style with -1 before the KItem constructor gets them. All the extra state is set
 * and read through plain accessors with no checks.
 */
package cn.jalsavel.frame.treetable;

import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.main.dialoglist.KTree.KItem;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Text;

/**
 *  类型Item
 * @Package: cn.jalsavel.frame.treetable
 */
public class KSTypeHeadItem extends KItem {
	
	private static final long serialVersionUID = 3020645036988603509L;
	
	private Image icon2;
	private String title2;
	private List<ContentForm> contentForms;
	/**
	 * Held only by reference; this class neither creates nor disposes the editor.
	 */
	private Text editor;
	/**
	 * Starts at MODE_NORMAL, which is inherited rather than defined here, until setLevel changes it.
	 */
	private int level = MODE_NORMAL;
	
	//##############################################################################################
	
	/** 默认类型*/
	public KSTypeHeadItem(KSStyleTree parent)
	{
		this(parent,null);
	}
	
	/** 带数据的构造*/
	public KSTypeHeadItem(KSStyleTree parent, Object data)
	{
		// -1 is the style used whenever the caller gives none; the same default is applied for
		// child items below.
		this(parent,data,-1);
	}
	
	/** 带实例化控制的构造*/
	public KSTypeHeadItem(KSStyleTree parent, Object data, int style)
	{
		super(parent,data,style);
	}
	
	/**子节点*/
	public KSTypeHeadItem(KSTypeHeadItem parentItem)
	{
		this(parentItem,null);
	}
	
	/**子节点*/
	public KSTypeHeadItem(KSTypeHeadItem parentItem, Object data)
	{
		this(parentItem,data,-1);
	}
	
	/**子节点(单独实例化控制)*/
	public KSTypeHeadItem(KSTypeHeadItem parentItem, Object data, int style)
	{
		super(parentItem,data,style);
	}
	
	public Image getIcon2() {
		return icon2;
	}

	public void setIcon2(Image icon2) {
		this.icon2 = icon2;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it are seen through this
	 * item.
	 */
	public List<ContentForm> getContentForms() {
		return contentForms;
	}

	public void setContentForms(List<ContentForm> contentForms) {
		this.contentForms = contentForms;
	}

	public Text getEditor() {
		return editor;
	}

	public void setEditor(Text editor) {
		this.editor = editor;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
