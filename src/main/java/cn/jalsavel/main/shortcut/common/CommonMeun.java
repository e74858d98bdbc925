/*
 * Builds the context menu for the shortcut word tree and runs the chosen command. showMenu picks
 * one of three menus by the kind of item clicked: none, a CommonHeadItem, or a CommonLangItem. It
 * rebuilds that menu on the given control and remembers the item. One shared listener later
 * dispatches on the chosen entry's text and acts on that remembered item through CommonWordTree or
 * ShortcutCtrl. Export entries depend on a privilege read once in the constructor.
 */
package cn.jalsavel.main.shortcut.common;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

public class CommonMeun {
	private Menu langItemMenu;
	private Menu headItemMenu;
	private Menu rootMenu;
	private CommonWordTree tree;
	/**
	 * Item from the latest showMenu call. The listener reads it at selection time, so showMenu
	 * must run before an entry is chosen, and a later call changes what earlier menus act on.
	 */
	private CommonItem currentItem;
	private ShortcutCtrl shortcutCtrl;
	/**
	 * Read once in the constructor, so an existing instance does not see privilege changes.
	 */
	private boolean canExport;
	public CommonMeun(CommonWordTree tree,ShortcutCtrl shortcutCtrl){
		this.tree = tree;
		this.shortcutCtrl = shortcutCtrl;
		canExport=shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_OC_EXPORTCOMMON.name());		
	}
	/**
	 * Each branch disposes its previous menu of the same kind before creating a new one, and the
	 * result is set as the control's menu. An item of any other type leaves menu null, which
	 * removes the control's menu.
	 */
	public void showMenu(Control control,CommonItem currentItem){
		Menu menu = null;
		this.currentItem = currentItem;
		if(currentItem == null){
			if (rootMenu != null && !rootMenu.isDisposed()) {
				rootMenu.dispose();
			}
			rootMenu = new Menu(control);
			// currentItem is always null in this branch, so the controller is asked for root-level
			// entries.
			List<String> words = shortcutCtrl.listAddLevelMenus(currentItem);
			if (words != null && words.size() > 0) {
				for(String word : words) {
					addMenuItem(rootMenu, word);
				}
			}
			addMenuItem(rootMenu, Messages.word_importOrexport);
			addMenuItem(rootMenu, Messages.word_importBusiness);
			addMenuItem(rootMenu, Messages.word_importYichat);
			menu = rootMenu;
		}else if(currentItem instanceof CommonHeadItem){
			if (headItemMenu != null && !headItemMenu.isDisposed()) {
				headItemMenu.dispose();
			}
			headItemMenu = new Menu(control);
			addMenuItem(headItemMenu, Messages.word_add);
			MenuItem menuItem = addMenuItem(headItemMenu, Messages.word_paste);
			// Paste is enabled only while the tree holds a copied item; the same rule applies in
			// the word menu.
			if(tree.getCopied() == null){
				menuItem.setEnabled(false);
			}else{
				menuItem.setEnabled(true);
			}
			
			new MenuItem(headItemMenu, SWT.SEPARATOR);
			List<String> words = shortcutCtrl.listAddLevelMenus(currentItem);
			if (words != null && words.size() > 0) {
				for(String word : words) {
					addMenuItem(headItemMenu, word);
				}
			}
			addMenuItem(headItemMenu, Messages.word_addtypesub);
			addMenuItem(headItemMenu, Messages.word_modifytype);
			addMenuItem(headItemMenu, Messages.word_deletetpe);
			
			new MenuItem(headItemMenu, SWT.SEPARATOR);
			addMenuItem(headItemMenu, Messages.base_moveup);
			addMenuItem(headItemMenu, Messages.base_movedown);
			

			new MenuItem(headItemMenu, SWT.SEPARATOR);
			
			addMenuItem(headItemMenu, Messages.word_import);
			addMenuItem(headItemMenu, Messages.word_importBusiness);
			addMenuItem(headItemMenu, Messages.word_importYichat);
			
			// With the export privilege, the header menu gains both export and derive, while the
			// word menu gains only export.
			if(canExport){
				addMenuItem(headItemMenu, Messages.word_export);
				addMenuItem(headItemMenu, Messages.word_derive);
			}
	
				
			
			menu = headItemMenu;
		}else if(currentItem instanceof CommonLangItem){
			if (langItemMenu != null && !langItemMenu.isDisposed()) {
				langItemMenu.dispose();
			}
			langItemMenu = new Menu(control);
			addMenuItem(langItemMenu, Messages.word_add);
			addMenuItem(langItemMenu, Messages.word_modify);
			addMenuItem(langItemMenu, Messages.word_copy);
			MenuItem menuItem = addMenuItem(langItemMenu, Messages.word_paste);
			if(this.tree.getCopied() == null){
				menuItem.setEnabled(false);
			}else{
				menuItem.setEnabled(true);
			}
			
			addMenuItem(langItemMenu, Messages.word_delete);

			new MenuItem(langItemMenu, SWT.SEPARATOR);
			addMenuItem(langItemMenu, Messages.base_moveup);
			addMenuItem(langItemMenu, Messages.base_movedown);

			new MenuItem(langItemMenu, SWT.SEPARATOR); 

			addMenuItem(langItemMenu, Messages.word_import);
			addMenuItem(langItemMenu, Messages.word_importBusiness);
			addMenuItem(langItemMenu, Messages.word_importYichat);
			
			if(canExport){
				addMenuItem(langItemMenu, Messages.word_export);
			}
			
			
			menu = langItemMenu;
		}
		control.setMenu(menu);
	}
	private MenuItem addMenuItem(Menu menu, String str) {
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(str);
		menuItem.addSelectionListener(getSelectionListener());
		return menuItem;
	}


	private SelectionAdapter selectionListener;
	/**
	 * One instance is created and shared by every entry of all three menus. It takes the user
	 * object from currentItem, which is null for the root menu.
	 */
	private SelectionListener getSelectionListener() {
		if (selectionListener == null) {
			selectionListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Widget w = e.widget;
					String str = "";
					if (w instanceof MenuItem) {
						str = ((MenuItem) w).getText();
					}
					Object userObject = null;
					if(currentItem != null){
						 userObject=currentItem.getUserObject();
					}
					
					if (Messages.word_addtyperoot.equals(str)) {
						// The root-type entry goes through addNewType here, whereas
						// CommonHeadItem's own popup uses insertTypeItem for the same text.
						tree.addNewType(currentItem);
					} else if(Messages.word_addtypelevel_c.equals(str)){
						Integer compId = null;
						Integer currentCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId();

						if(userObject instanceof CcCommonLangTypeForm){
							CcCommonLangTypeForm form = (CcCommonLangTypeForm)userObject;
							compId = form.getCompCsId();
						}

						// Same company rule as the header popup: a matching company id makes
						// currentItem the parent of the level-1 type, and a differing one passes
						// null.
						if(NumberUtils.isEqualsInt(compId, currentCompId)){
							tree.createTypeItem(currentItem, Integer.valueOf(1));
						}else{
							tree.createTypeItem(null, Integer.valueOf(1));
						}
					}
					else if(Messages.word_addtypelevel_m.equals(str)){
						Integer compId = null;
						Integer currentCompId = shortcutCtrl.getCurrentCustomer().getBaseCompId();

						if(userObject instanceof CcCommonLangTypeForm){
							CcCommonLangTypeForm form = (CcCommonLangTypeForm)userObject;
							compId = form.getCompCsId();
						}

						// Reversed for level 0: a matching company id passes null, and a differing
						// one passes currentItem.
						if(NumberUtils.isEqualsInt(compId, currentCompId)){
							tree.createTypeItem(null, Integer.valueOf(0));
						}else{
							tree.createTypeItem(currentItem, Integer.valueOf(0));
						}
					}
					else if (Messages.word_import.equals(str)||Messages.word_importOrexport.equals(str)||Messages.word_importYichat.equals(str)) {//导入
						// Three of the import entries open the same dialog in mode 1 labelled with
						// word_import; only the business import passes its own label.
						shortcutCtrl.openCommonExcel(1, Messages.word_import);
					}else if(Messages.word_importBusiness.equals(str)){
						shortcutCtrl.openCommonExcel(1, Messages.word_importBusiness);
					}
					else if (Messages.word_add.equals(str)) {
						CcCommonLangForm langForm = null;
						String typeName = "";
						Long currentId = 0l;
						
						if(userObject instanceof CcCommonLangTypeForm){
							CcCommonLangTypeForm form = (CcCommonLangTypeForm)userObject;
							langForm = new CcCommonLangForm();
							langForm.setTypeId(form.getTypeId());
							langForm.setBelongType(form.getBelongType());
							typeName = KSUtil.getString(form.getContent());
							// userObject is non-null here, so currentItem is too. The loop keeps
							// the id of the last word child, e.g. ids 3 and 9 give 9, and 0 when
							// there is none.
							int count = currentItem.getChildCount();
							for(int i=0;i<count;i++){
								if(count>0){
									CommonItem item = (CommonItem)currentItem.getChildAt(i);
									if(item instanceof CommonLangItem){
										Object userObj=((CommonLangItem) item).getUserObject();
										if(userObj instanceof CcCommonLangForm){
											currentId=((CcCommonLangForm)userObj).getId();
										}
									}
								}
								
							}
							
						}else if(userObject instanceof CcCommonLangForm){
							CcCommonLangForm form = (CcCommonLangForm)userObject;
							currentId=form.getId();
							langForm = new CcCommonLangForm();
							langForm.setTypeId(form.getTypeId());
							langForm.setBelongType(form.getBelongType());
							KItem parentKItem=currentItem.getParentItem();
							if(parentKItem!=null){
								typeName = parentKItem.getText();
							}
						}
						shortcutCtrl.openWordEditor(tree.getShell(), langForm,currentId,typeName);
					} else if (Messages.word_modify.equals(str)) {
						// Only word items can be modified. The editor opens on the existing form
						// and its own id, with the parent's text as the type name.
						if(userObject instanceof CcCommonLangForm){
							CcCommonLangForm form = (CcCommonLangForm)userObject;
							KItem parentKItem=currentItem.getParentItem();
							String typeName = "";
							if(parentKItem!=null){
								typeName = parentKItem.getText();
							}
							shortcutCtrl.openWordEditor(tree.getShell(), form,form.getId(),typeName);
						}
					} else if (Messages.word_copy.equals(str)) {
						tree.copyItem(currentItem);
					} else if (Messages.word_paste.equals(str)) {
						tree.pasteItem(currentItem);
					} else if (Messages.word_delete.equals(str)) {
						// Deleting a word or a type waits for confirmation; a declined dialog
						// changes nothing.
						if (KSConfirmDialog.confirmMessage(tree.getShell())) {
							tree.deleteItem(currentItem);

						}
					} else if (Messages.word_addtypesub.equals(str)) {//添加下级类型
						tree.insertTypeItem(currentItem, false);
					} else if (Messages.word_modifytype.equals(str)) {//修该类型
						tree.editItem(currentItem);
					} else if (Messages.word_deletetpe.equals(str)) {//删除类型
						if(KSConfirmDialog.confirmMessage(tree.getShell())){
							tree.deleteItem(currentItem);
						}
						
					} else if (Messages.base_moveup.equals(str)) {//上移
						// Moves act on the tree's selected item, not on currentItem.
						KItem item = tree.getSelectedItem();
						tree.moveUp(item);
					} else if (Messages.base_movedown.equals(str)) {//下移
						KItem item = tree.getSelectedItem();
						tree.moveDown(item);
					}else if (Messages.word_export.equals(str)) {
						// Export reuses openCommonExcel with mode 2 and an empty label, while
						// derive hands currentItem to exportCommonWordFile.
						shortcutCtrl.openCommonExcel(2, "");
					}else if(Messages.word_derive.equals(str)){//导出
						shortcutCtrl.exportCommonWordFile(tree.getShell(), currentItem);
					}
					else if(Messages.base_clear.equals(str)){
						
					}
				}
			};
		}
		return selectionListener;
	}

}
