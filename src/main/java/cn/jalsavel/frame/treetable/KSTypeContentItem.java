/*
 * Tree row model for content rows. It extends KItem with a second image, a second label, a list of
 * ContentForm entries and an editor Text. The constructors create the row either under a
 * ShrinkTree or as the child of a parent KItem. By default the user object is null and the indent
 * is -1.
 */
package cn.jalsavel.frame.treetable;

import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.main.dialoglist.KTree.KItem;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Text;

public class KSTypeContentItem extends KItem {
	private static final long serialVersionUID = -1806645079068030040L;
	/**
	 * drawContentItem centers this image in the second column.
	 */
	private Image image2;
	private String label2;
	private List<ContentForm> forms;
	private Text editor;
	

	public KSTypeContentItem(ShrinkTree tree)
	{
		// Delegates with a null user object and an indent of -1, which is then passed on to KItem.
		this(tree, null);
	}

	public KSTypeContentItem(ShrinkTree tree, Object userObject)
	{
		this(tree, userObject, -1);
	}

	public KSTypeContentItem(ShrinkTree tree, Object userObject, int indent)
	{
		super(tree, userObject, indent);
	}

	
	
	/**
	 * Creates the row as a child of parent instead of directly under a tree.
	 */
	public KSTypeContentItem(KItem parent)
	{
		this(parent, null);
	}
	
	public KSTypeContentItem(KItem parent,Object userObject)
	{
		this(parent, userObject, -1);
	}
	
	public KSTypeContentItem(KItem parent, Object userObject, int indent)
	{
		super(parent, userObject, indent);
	}
 
	public Image getImage2() {
		return image2;
	}

	public void setImage2(Image image2) {
		this.image2 = image2;
	}

	public String getLabel2() {
		return label2;
	}

	public void setLabel2(String label2) {
		this.label2 = label2;
	}
 

	public List<ContentForm> getForms() {
		return forms;
	}

	public void setForms(List<ContentForm> forms) {
		this.forms = forms;
	}

	public Text getEditor() {
		return editor;
	}

	public void setEditor(Text text) {
		this.editor = text;
	}
	
	
}
