/*
 * Tree header item that, on a left click inside its hit area, pops up its own menu of
 * type-creation commands just below that area and handles the chosen command. onMouseUp checks the
 * level, the user object type, the button and hitBounds, then rebuildMenu replaces any earlier
 * popup with a fresh one, and popupMenu places it on screen. The entries come from
 * ShortcutCtrl.listAddLevelMenus. Every entry shares one lazily created listener that dispatches
 * on the item's text and calls back into the owning CommonWordTree or ShortcutCtrl. hitBounds must
 * be set through setHitBounds before any click can open the menu, because a null value keeps it
 * closed.
 */
package cn.jalsavel.main.shortcut.common;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.shortcut.CommonWordTree;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

public class CommonHeadItem extends CommonItem {

	/** serialVersionUID */
	private static final long serialVersionUID = 7702997800049350813L;
	private Image icon3;
	/**
	 * Starts at the inherited STATE_NORMAL value, 0. Superclass field initializers run before this
	 * class's, so that value is already set when it is read here.
	 */
	private int align = STATE_NORMAL;
	/**
	 * Area relative to the tree control that a left click must land in. popupMenu adds its x and y
	 * to the tree's screen origin, and null keeps the popup closed.
	 */
	private Rectangle hitBounds;

	private Image altIcon;
	/** the popup menu is only shown for levels of 1 and above */
	private int level = STATE_NORMAL;

	/**
	 * Rebuilt on each qualifying click; rebuildMenu disposes the previous instance first, so old
	 * menus do not pile up on the tree.
	 */
	private Menu popupMenu;

	/**
	 * Created once by getMenuListener and attached to every item of every rebuilt popup.
	 */
	private SelectionAdapter menuListener;

	public CommonHeadItem(CommonTree parent) {
		this(parent, null);
	}

	public CommonHeadItem(CommonTree parent, Object userObject) {
		this(parent, userObject, -1);
	}

	public CommonHeadItem(CommonTree parent, Object userObject, int style) {
		super(parent, userObject, style);
	}
	
	public CommonHeadItem(CommonItem parentItem) {
		this(parentItem, null);
	}

	public CommonHeadItem(CommonItem parentItem, Object userObject) {
		this(parentItem, userObject, -1);
	}

	public CommonHeadItem(CommonItem parentItem, Object userObject, int style) {
		super(parentItem, userObject, style);
	}

	public Image getIcon3() {
		return icon3;
	}

	public void setIcon3(Image icon3) {
		this.icon3 = icon3;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public Rectangle getHitBounds() {
		return hitBounds;
	}

	public void setHitBounds(Rectangle hitBounds) {
		this.hitBounds = hitBounds;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Image getAltIcon() {
		return altIcon;
	}

	public void setAltIcon(Image altIcon) {
		this.altIcon = altIcon;
	}

	/**
	 * All four gates must pass: level at least 1, a CcCommonLangTypeForm user object, button 1
	 * released, and the point inside hitBounds. For example, level 0 or a right click (button 3)
	 * does nothing.
	 */
	public void onMouseUp(Event e) {
		Object obj = getUserObject();
		if(level < 1)return;
		int button = e.button;
		if(obj instanceof CcCommonLangTypeForm){

			if(hitBounds != null && button == 1 && hitBounds.contains(new Point(e.x, e.y))){
				rebuildMenu();
				popupMenu(popupMenu, e);
			}
		}

	}

	/**
	 * Disposes the old popup, then fills a new one on the tree: the level entries from
	 * ShortcutCtrl first, then add-subtype and add. If the controller returns null or an empty
	 * list, the new menu stays empty and the two add entries are not added either.
	 */
	private void rebuildMenu() {
		if (popupMenu != null && !popupMenu.isDisposed()) {
			popupMenu.dispose();
		}

		popupMenu = new Menu(getTree());
		List<String> words = MainCtrl.getInstance().getShortcutCtrl().listAddLevelMenus(this);
		if (words != null && words.size() > 0) {
			for(String word : words) {
				addMenuItem(popupMenu, word);
			}
			addMenuItem(popupMenu, Messages.word_addtypesub); 
			addMenuItem(popupMenu, Messages.word_add);



		}
	}

	/**
	 * Repeats the button and bounds checks and skips a null or disposed menu. It then shows the
	 * menu under the hit area at origin.x + rect.x and origin.y + rect.y + rect.height; for
	 * example, origin (99,199) and rect (10,5,40,16) give (109,220). The menu also becomes the
	 * tree's context menu.
	 */
	private void popupMenu(Menu menu, Event e) {
		if (e.button == 1) {
			Rectangle rect = getHitBounds();
			if (menu != null && !menu.isDisposed() && rect != null && rect.contains(e.x, e.y)) {


				Point pt = getScreenOrigin();
				menu.setLocation(pt.x + rect.x, pt.y + rect.y + rect.height);
				menu.setVisible(true);
				getTree().setMenu(menu);
			}
		}
	}

	/**
	 * Maps the tree-relative point (-1, -1) to display coordinates, so the result lies one pixel
	 * up and left of the tree's client origin on screen.
	 */
	private Point getScreenOrigin() {
		Point pt = new Point(-1, -1);
		return getTree().toDisplay(pt);
	}

	private MenuItem addMenuItem(Menu menu, String str) {
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(str);
		menuItem.addSelectionListener(getMenuListener());
		return menuItem;
	}

	/**
	 * The shared listener reads the clicked MenuItem's text and compares it with the Messages
	 * strings, so an entry acts only when its text equals one of them exactly.
	 */
	private SelectionListener getMenuListener() {
		if (menuListener == null) {
			menuListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Widget w = e.widget;
					String str = "";
					// This cast runs before any branch, so every entry needs the owning tree to be
					// a CommonWordTree.
					CommonWordTree tree = (CommonWordTree)getTree();
					if (w instanceof MenuItem) {
						str = ((MenuItem) w).getText();
					}

					if (Messages.word_addtyperoot.equals(str)) {
						tree.insertTypeItem(CommonHeadItem.this, true);
					} else if (Messages.word_import.equals(str)) {

					}else if(Messages.word_addtypelevel_c.equals(str)){
						ShortcutCtrl shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
						Integer compId = null;
						Integer currentCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId();
						Object obj = CommonHeadItem.this.getUserObject();
						if(obj instanceof CcCommonLangTypeForm){
							CcCommonLangTypeForm form = (CcCommonLangTypeForm)obj;
							compId = form.getCompCsId();
						}

						// This item is passed as parent for a level-1 type only when the form's
						// company id matches the current customer's base company id; otherwise
						// null is passed.
						if(NumberUtils.isEqualsInt(compId, currentCompId)){
							tree.createTypeItem(CommonHeadItem.this, Integer.valueOf(1));
						}else{
							tree.createTypeItem(null, Integer.valueOf(1));
						}
					}
					else if(Messages.word_addtypelevel_m.equals(str)){
						ShortcutCtrl shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
						Integer compId = null;
						Integer currentCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId();
						Object obj = CommonHeadItem.this.getUserObject();
						if(obj instanceof CcCommonLangTypeForm){
							CcCommonLangTypeForm form = (CcCommonLangTypeForm)obj;
							compId = form.getCompCsId();
						}

						// Mirror of the branch above, for level 0: a matching company id passes
						// null and a differing one passes this item.
						if(NumberUtils.isEqualsInt(compId, currentCompId)){
							tree.createTypeItem(null, Integer.valueOf(0));
						}else{
							tree.createTypeItem(CommonHeadItem.this, Integer.valueOf(0));
						}
					}
					else if (Messages.word_add.equals(str)) {
						CcCommonLangForm langForm = null;
						String typeName = "";
						Long currentId = 0l;
						Object obj = CommonHeadItem.this.getUserObject();
						if(obj instanceof CcCommonLangTypeForm){
							CcCommonLangTypeForm form = (CcCommonLangTypeForm)obj;
							langForm = new CcCommonLangForm();
							langForm.setTypeId(form.getTypeId());
							langForm.setBelongType(form.getBelongType());
							typeName = KSUtil.getString(form.getContent());
							// Walks all children and keeps the id of the last CommonLangItem that
							// holds a CcCommonLangForm. Children with ids 5, 8 and 12 give 12;
							// with no such child, currentId stays 0.
							int count = CommonHeadItem.this.getChildCount();
							for(int i=0;i<count;i++){
								if(count>0){
									CommonItem item = (CommonItem)CommonHeadItem.this.getChildAt(i);
									if(item instanceof CommonLangItem){
										Object userObject=((CommonLangItem) item).getUserObject();
										if(userObject instanceof CcCommonLangForm){
											currentId=((CcCommonLangForm)userObject).getId();
										}
									}
								}
							}

						}else if(obj instanceof CcCommonLangForm){
							// For a word form, currentId is the form's own id, and the type name
							// is the parent item's text; without a parent the name stays empty.
							CcCommonLangForm form = (CcCommonLangForm)obj;
							currentId=form.getId();
							langForm = new CcCommonLangForm();
							langForm.setTypeId(form.getTypeId());
							langForm.setBelongType(form.getBelongType());
							KItem parentKItem=CommonHeadItem.this.getParentItem();
							if(parentKItem!=null){
								typeName = parentKItem.getText();
							}
						}
						// langForm is still null when the user object is neither form type, and it
						// is handed to the editor unchanged.
						MainCtrl.getInstance().getShortcutCtrl().openWordEditor(tree.getShell(), langForm,currentId,typeName);
					} else if (Messages.word_modify.equals(str)) {
					} else if (Messages.word_copy.equals(str)) {
					} else if (Messages.word_paste.equals(str)) {
					} else if (Messages.word_delete.equals(str)) {
					} else if (Messages.word_addtypesub.equals(str)) {// 添加下级
						tree.insertTypeItem(CommonHeadItem.this, false);
					} else if (Messages.word_modifytype.equals(str)) {// 修改
						tree.editItem(CommonHeadItem.this);
					} else if (Messages.word_deletetpe.equals(str)) {// 删除
					} else if (Messages.base_moveup.equals(str)) {// 上移
					} else if (Messages.base_movedown.equals(str)) {// 下移
					} else if (Messages.word_export.equals(str)) {// 导出
					} else if (Messages.word_derive.equals(str)) {//导出
					}
				}
			};
		}
		return menuListener;
	}
}
