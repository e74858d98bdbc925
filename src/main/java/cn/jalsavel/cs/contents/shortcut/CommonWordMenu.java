/*
 * Builds the right-click menus for the common-phrase category tree and sends each choice to the
 * owning CommonWord. createContents makes three popup menus: one for category nodes, one for
 * phrase nodes and one for blank space. It must run before updateMenu, which needs menuHost and
 * the menus. updateMenu is called with the clicked TreeItem, reads its "type" and "obj" data into
 * selectedItem and selectedData, and puts the matching menu on the host. The listeners act on that
 * stored selection, and for move up or down they first ask the neighbor lookups for the sibling
 * form to swap with.
 */
package cn.jalsavel.cs.contents.shortcut;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 常用语分类树右键菜单
 *
 */
public class CommonWordMenu extends PublicShell {

    /** 右键类型 ： 分类Item */
    public static final char TYPE_KIND_TYPE = 't';
    /** 右键类型 ： 常用语Item */
    public static final char TYPE_KIND_WORD = 'w';
    /** 右键类型 ： 空白Item */
    public static final char TYPE_KIND_EMPTY = 'e';

    /** 分组树 */
    private Tree tree;
    /** 常用语容器 */
    private CommonWord commonWord;

    /** 分类菜单 */
    private Menu typeMenu;
    /** 常用语菜单 */
    private Menu wordMenu;
    /** 空白菜单 */
    private Menu emptyMenu;

    /** 菜单项-新加常用语 */
    private MenuItem addTypeItem;
    /** 菜单项-新加根分类 */
    private MenuItem addRootTypeItem;
    /** 菜单项-新加子分类 */
    private MenuItem addSubTypeItem;
    /** 菜单项-修改分类 */
    private MenuItem modifyTypeItem;
    /** 菜单项-删除分类 */
    private MenuItem deleteTypeItem;
    /** 菜单项-分类上移 */
    private MenuItem moveUpTypeItem;
    /** 菜单项-分类下移 */
    private MenuItem moveDownTypeItem;
    /** 菜单项-导入 */
    private MenuItem importTypeItem;
    /** 菜单项-导出 */
    private MenuItem exportTypeItem;

    /** 菜单项-新加常用语 */
    private MenuItem addWordItem;
    /** 菜单项-修改常用语 */
    private MenuItem modifyWordItem;
    /** 菜单项-删除常用语 */
    private MenuItem deleteWordItem;
    /** 菜单项-常用语上移 */
    private MenuItem moveUpWordItem;
    /** 菜单项-常用语下移 */
    private MenuItem moveDownWordItem;
    /** 菜单项-导入 */
    private MenuItem importWordItem;
    /** 菜单项-导出 */
    private MenuItem exportWordItem;

    /** 空白菜单项-新加根分类 */
    private MenuItem addRootEmptyItem;
    /** 空白菜单项-导入 */
    private MenuItem importEmptyItem;

    /** 菜单宿主容器 */
    private Composite menuHost;

    /** 当前选中节点 */
    private TreeItem selectedItem;
    /** 当前选中数据 */
    private Object selectedData;

    /**
     * 构造方法.
     * @param parent 父容器，即分组树
     */
    protected CommonWordMenu(Composite parent, CommonWord commonWord) {
        super(parent);
        // The parent must be the Tree itself, since the cast fails for any other Composite. The
        // same tree is later used for top-level index lookups of root categories.
        tree = (Tree) parent;
        this.commonWord = commonWord;
    }

    /**
     * All three menus are created on the given parent, which is kept as menuHost so updateMenu can
     * switch which menu it shows. Separators only group items and get no listener.
     */
    @Override
    public void createContents(Composite parent) {
        menuHost = parent;

        typeMenu = new Menu(parent);
        wordMenu = new Menu(parent);
        emptyMenu = new Menu(parent);

        // The category menu's first item adds a phrase, not a category; its listener opens the
        // phrase dialog with no form and no id.
        addTypeItem = createMenuItem(typeMenu, "WORD_ADD");
        new MenuItem(typeMenu, SWT.SEPARATOR);
        addRootTypeItem = createMenuItem(typeMenu, "WORD_ADDTYPEROOT");
        addSubTypeItem = createMenuItem(typeMenu, "WORD_ADDTYPESUB");
        modifyTypeItem = createMenuItem(typeMenu, "WORD_MODIFYTYPE");
        deleteTypeItem = createMenuItem(typeMenu, "WORD_DELETETPE");
        new MenuItem(typeMenu, SWT.SEPARATOR);
        moveUpTypeItem = createMenuItem(typeMenu, "BASE_MOVEUP");
        moveDownTypeItem = createMenuItem(typeMenu, "BASE_MOVEDOWN");
        new MenuItem(typeMenu, SWT.SEPARATOR);
        importTypeItem = createMenuItem(typeMenu, "WORD_IMPORT");
        exportTypeItem = createMenuItem(typeMenu, "WORD_EXPORT");

        addWordItem = createMenuItem(wordMenu, "WORD_ADD");
        modifyWordItem = createMenuItem(wordMenu, "WORD_MODIFY");
        deleteWordItem = createMenuItem(wordMenu, "WORD_DELETE");
        new MenuItem(wordMenu, SWT.SEPARATOR);
        moveUpWordItem = createMenuItem(wordMenu, "BASE_MOVEUP");
        moveDownWordItem = createMenuItem(wordMenu, "BASE_MOVEDOWN");
        new MenuItem(wordMenu, SWT.SEPARATOR);
        importWordItem = createMenuItem(wordMenu, "WORD_IMPORT");
        exportWordItem = createMenuItem(wordMenu, "WORD_EXPORT");

        // The blank-space menu offers only a new root category and import, since no node is
        // selected to act on.
        addRootEmptyItem = createMenuItem(emptyMenu, "WORD_ADDTYPEROOT");
        importEmptyItem = createMenuItem(emptyMenu, "WORD_IMPORT");

        // Listeners are bound last because they compare event sources against the item fields
        // assigned above.
        bindListeners();
    }

    /**
     * 创建一条菜单项.
     *
     * @param menu 菜单项所属的菜单
     * @param key 菜单显示的国际化语言的KEY
     * @return 新创建的菜单项
     */
    private MenuItem createMenuItem(Menu menu, String key) {
        // Every item is a plain push item; config, inherited from the superclass, turns the key
        // into the shown text.
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(config.getText(key));
        return item;
    }

    /**
     * 根据选中的Item不同而呈现对应的右键菜单
     *
     * @param item TreeItem
     * @param originalType 原始菜单类型
     */
    public void updateMenu(TreeItem item, String originalType) {
        // The item is stored even when null, but selectedData is only replaced for a non-null
        // item, so after a click on blank space it still holds the last node's form.
        selectedItem = item;
        // Blank space defaults to 'e'. A non-null item must carry a Character under "type", and
        // any value other than 't' or 'w' also falls to the blank-space menu.
        char kind = TYPE_KIND_EMPTY;
        if (item != null) {
            kind = (Character) item.getData("type");
            selectedData = item.getData("obj");
        }

        // Errors while setting the menu are logged rather than thrown, so the host keeps whichever
        // menu it had before.
        try {
            switch (kind) {
                case TYPE_KIND_TYPE:
                    menuHost.setMenu(typeMenu);
                    break;
                case TYPE_KIND_WORD:
                    menuHost.setMenu(wordMenu);
                    break;
                default:
                    menuHost.setMenu(emptyMenu);
                    break;
            }
        } catch (Exception e1) {
            PrintInfoUtil.printError("设置常用语显示的右键菜单项出错！", e1);
        }
    }

    /**
     * 当前表单的下一项分类
     *
     * @return CcCommonLangTypeForm
     */
    public CcCommonLangTypeForm getNextTypeForm() {
        // Returns the form of the category just below the selected one at the same level, or null
        // when there is none. selectedData must hold a CcCommonLangTypeForm.
        if (selectedItem == null) {
            return null;
        }

        TreeItem nextTreeItem = null; // 下一项分类

        CcCommonLangTypeForm thisForm = (CcCommonLangTypeForm) selectedData;
        int thisLevelNo = thisForm.getLevelNo();
        // Level 1 categories are top-level tree items, so their siblings come from the tree;
        // deeper levels look among the children of the parent item. A level below 1 matches
        // neither branch and yields null.
        if (thisLevelNo == 1) { // 当前项为第一级
            int thisTreeIndex = tree.indexOf(selectedItem);
            // The last root has no next item.
            if (thisTreeIndex == tree.getItemCount() - 1) {
                return null;
            }
            try {
                nextTreeItem = tree.getItem(thisTreeIndex + 1);
                if (nextTreeItem == null) {
                    return null;
                } else {
                    // 判断下个同级Item是否与当前选择的同属一个服务类别，如果不是，则不让下移
                    CcCommonLangTypeForm nextForm = (CcCommonLangTypeForm) nextTreeItem.getData("obj");
                    Integer thisTreeBelong = thisForm.getBelongType();
                    Integer nextTreeBelong = nextForm.getBelongType();
                    PrintInfoUtil.printInfo("常用语分类下移 thisTreeBelong：" + thisTreeBelong + "  nextTreeItem：" + nextTreeBelong);
                    // Root categories with different belong types are kept apart. With roots A and
                    // B of belong 1 and C of belong 2, B's next item is C; the types differ, so
                    // null is returned and B cannot move down out of its group.
                    if (!NumberUtils.isEqual(thisTreeBelong, nextTreeBelong)) {
                        return null;
                    }
                }
            } catch (Exception e) {
                // Any failure in the lookup counts as having no neighbor.
                return null;
            }

        } else if (thisLevelNo > 1) { // 当前项为子集
            TreeItem sourceParentItem = selectedItem.getParentItem();
            int thisItemIndex = sourceParentItem.indexOf(selectedItem);
            if (thisItemIndex == sourceParentItem.getItemCount() - 1) {
                return null;
            }
            try {
                nextTreeItem = sourceParentItem.getItem(thisItemIndex + 1);
            } catch (Exception e) {
                return null;
            }
        }
        if (nextTreeItem == null) {
            return null;
        }
        CcCommonLangTypeForm nextForm = (CcCommonLangTypeForm) nextTreeItem.getData("obj");
        return nextForm;
    }

	/**
	 * 当前表单的上一项分类
	 *
	 * @return CcCommonLangTypeForm
	 */
	public CcCommonLangTypeForm getPreviousTypeForm() {
		// Mirrors getNextTypeForm for the item just above. There is no explicit first-item check:
		// at index 0, getItem(-1) throws an IllegalArgumentException, which the catch turns into
		// null.
		if (selectedItem == null) {
			return null;
		}

		TreeItem previousTreeItem = null; // 上一项分类

		CcCommonLangTypeForm thisForm = (CcCommonLangTypeForm) selectedData;

		int thisLevelNo = thisForm.getLevelNo();
		if (thisLevelNo == 1) { // 当前项为第一级
			int thisTreeIndex = tree.indexOf(selectedItem);
			try {
				previousTreeItem = tree.getItem(thisTreeIndex - 1);
				if (previousTreeItem == null) {
					return null;
				} else {
					// 判断前个同级Item是否与当前选择的同属一个服务类别，如果不是，则不让上移
					CcCommonLangTypeForm previousForm = (CcCommonLangTypeForm) previousTreeItem.getData("obj");
					Integer thisTreeBelong = thisForm.getBelongType();
					Integer previousTreeBelong = previousForm.getBelongType();
					PrintInfoUtil.printInfo("常用语分类上移 thisTreeBelong：" + thisTreeBelong + "  previousTreeBelong：" + previousTreeBelong);
					// Same belong-type rule as for moving down: a root category does not move up
					// into a group with another belong type.
					if (!NumberUtils.isEqual(thisTreeBelong, previousTreeBelong)) {
						return null;
					}
				}
			} catch (Exception e) {
				return null;
			}
		} else if (thisLevelNo > 1) { // 当前项为子集
			TreeItem sourceParentItem = selectedItem.getParentItem();
			int thisItemIndex = sourceParentItem.indexOf(selectedItem);
			try {
				// For a first child, index -1 throws the same way and null results.
				previousTreeItem = sourceParentItem.getItem(thisItemIndex - 1);
			} catch (Exception e) {
				return null;
			}
		}
		if (previousTreeItem == null) {
			return null;
		}
		CcCommonLangTypeForm previousForm = (CcCommonLangTypeForm) previousTreeItem.getData("obj");
		return previousForm;
	}

    /**
     * 当前表单的下一项常用语
     *
     * @return CcCommonLangForm
     */
    public CcCommonLangForm getNextWordForm() {
        // Returns the phrase form just below the selected phrase among the children of its parent
        // category. It returns null at the last position or when the lookup fails.
        if (selectedItem == null) {
            return null;
        }
        TreeItem nextTreeItem = null; // 下一项常用语
        TreeItem sourceParentItem = selectedItem.getParentItem();
        int thisItemIndex = sourceParentItem.indexOf(selectedItem); // 当前项在上一级中的序号
        if (thisItemIndex == sourceParentItem.getItemCount() - 1) {
            return null;
        }
        try {
            nextTreeItem = sourceParentItem.getItem(thisItemIndex + 1);
        } catch (Exception e) {
            return null;
        }
        PrintInfoUtil.printInfo("获得当前选中的下一个常用语 nextsTreeItem:" + nextTreeItem);
        if (nextTreeItem == null) {
            return null;
        }
        CcCommonLangForm nextForm = (CcCommonLangForm) nextTreeItem.getData("obj");
        return nextForm;
    }

    /**
     * 当前表单的上一项常用语
     *
     * @return CcCommonLangForm
     */
    public CcCommonLangForm getPreviousWordForm() {
        // Mirrors getNextWordForm for the phrase above; the first phrase reaches getItem(-1),
        // whose exception yields null.
        if (selectedItem == null) {
            return null;
        }
        TreeItem previousTreeItem = null; // 上一项常用语
        TreeItem sourceParentItem = selectedItem.getParentItem();
        int thisItemIndex = sourceParentItem.indexOf(selectedItem); // 当前项在上一级中的序号
        try {
            previousTreeItem = sourceParentItem.getItem(thisItemIndex - 1);
        } catch (Exception e) {
            return null;
        }
        PrintInfoUtil.printInfo("获得当前选中的上一个常用语 previousTreeItem:" + previousTreeItem);
        if (previousTreeItem == null) {
            return null;
        }
        CcCommonLangForm previousForm = (CcCommonLangForm) previousTreeItem.getData("obj");
        return previousForm;
    }

    /**
     * 为各菜单项绑定选择事件
     */
    private void bindListeners() {

        // One listener serves every category-menu item, plus the import items of the phrase and
        // blank menus and the phrase menu's export item. It tells them apart by comparing the
        // event source with the item fields.
        SelectionAdapter typeListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // Adding a phrase from a category only needs some category to be selected; the
                    // dialog is opened without a form or id.
                    if (e.getSource() == addTypeItem) { // 新加常用语
                        CcCommonLangTypeForm selectedForm = (CcCommonLangTypeForm) selectedData;
                        if (selectedForm == null) {
                            return;
                        } else {
                            commonWord.getHandler().openWordDialog(commonWord.getOwnerShell(), null, null);
                        }
                    } else if (e.getSource() == addRootTypeItem) { // 新加根分类
                        // A null TreeItem is passed for a root category, while the sub-category
                        // item below passes the selected node instead.
                        commonWord.getHandler().openTypeDialog((Shell) commonWord.getOwnerShell(), (TreeItem) null);
                    } else if (e.getSource() == addSubTypeItem) { // 新加子分类
                        commonWord.getHandler().openTypeDialog(commonWord.getOwnerShell(), selectedItem);
                    } else if (e.getSource() == modifyTypeItem) { // 修改分类
                        commonWord.modifyType(selectedItem);
                    } else if (e.getSource() == deleteTypeItem) { // 删除分类
                    	CcCommonLangTypeForm selectedForm = (CcCommonLangTypeForm) selectedData;
                        if (selectedForm != null) {
                            // Deletion goes ahead only when the confirm dialog on the host's shell
                            // returns true.
                            if (KSConfirmDialog.confirmMessage(menuHost.getShell())) {
                                commonWord.deleteSelected();
                            }
                        } else {
                            return;
                        }
                    } else if (e.getSource() == moveUpTypeItem) { // 分类上移
                        CcCommonLangTypeForm thisForm = (CcCommonLangTypeForm) selectedData;
                        // The neighbor may be null at the top, at a belong-type boundary or after
                        // a failed lookup, and is passed to moveType unchanged.
                        CcCommonLangTypeForm previousForm = getPreviousTypeForm(); // 上一项分类
                        commonWord.getHandler().moveType(thisForm, previousForm);
                    } else if (e.getSource() == moveDownTypeItem) { // 分类下移
                        CcCommonLangTypeForm thisForm = (CcCommonLangTypeForm) selectedData;
                        CcCommonLangTypeForm nextForm = getNextTypeForm(); // 下一项分类
                        commonWord.getHandler().moveType(thisForm, nextForm);
                    } else if (e.getSource() == importTypeItem || e.getSource() == importWordItem || e.getSource() == importEmptyItem) { // 导入
                        // Import and export share one handler call and are told apart by its
                        // argument: 1 for import, 2 for export.
                        commonWord.getHandler().transfer(1);
                    } else if (e.getSource() == exportTypeItem || e.getSource() == exportWordItem) { // 导出
                        commonWord.getHandler().transfer(2);
                    }
                } catch (Exception e1) {
                    // Any exception from the handler calls is logged here, so it does not leave
                    // the listener.
                    PrintInfoUtil.printError("常用语类别 - 菜单事件出错！", e1);
                }
            }
        };
        addTypeItem.addSelectionListener(typeListener);
        addRootTypeItem.addSelectionListener(typeListener);
        addSubTypeItem.addSelectionListener(typeListener);
        modifyTypeItem.addSelectionListener(typeListener);
        deleteTypeItem.addSelectionListener(typeListener);
        moveUpTypeItem.addSelectionListener(typeListener);
        moveDownTypeItem.addSelectionListener(typeListener);
        importTypeItem.addSelectionListener(typeListener); 
        importWordItem.addSelectionListener(typeListener); 
        importEmptyItem.addSelectionListener(typeListener); 
        exportTypeItem.addSelectionListener(typeListener);
        exportWordItem.addSelectionListener(typeListener); 


        // The phrase listener needs selectedData to be a phrase form; a null selection ends the
        // event with no action.
        SelectionAdapter wordListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    CcCommonLangForm selectedForm = (CcCommonLangForm) selectedData;
                    if (selectedForm == null) {
                        return;
                    }

                    if (e.getSource() == addWordItem) { // 新加常用语
                        // New and modify both pass the selected phrase's id as the third argument;
                        // only modify also passes the form itself.
                        commonWord.getHandler().openWordDialog(commonWord.getOwnerShell(), null, selectedForm.getId());
                    } else if (e.getSource() == modifyWordItem) { // 修改常用语
                        commonWord.getHandler().openWordDialog(commonWord.getOwnerShell(), selectedForm, selectedForm.getId());
                    } else if (e.getSource() == deleteWordItem) { // 删除常用语
                        // Phrase deletion uses the delete-confirm dialog on the owner shell,
                        // unlike category deletion.
                        if (KSConfirmDialog.openDelKSConfirm(commonWord.getOwnerShell())) {
                            commonWord.deleteSelected();
                        }
                    } else if (e.getSource() == moveUpWordItem) { // 常用语上移
                        // At the first or last phrase the neighbor is null and is passed on as is.
                        CcCommonLangForm previousForm = getPreviousWordForm(); // 上一项常用语
                        commonWord.getHandler().moveWord(selectedForm, previousForm);
                    } else if (e.getSource() == moveDownWordItem) { // 常用语下移
                        CcCommonLangForm nextForm = getNextWordForm(); // 下一项常用语
                        commonWord.getHandler().moveWord(selectedForm, nextForm);
                    }
                } catch (Exception e1) {
                    PrintInfoUtil.printError("常用语 - 菜单事件出错！", e1);
                }
            }
        };
        addWordItem.addSelectionListener(wordListener);
        modifyWordItem.addSelectionListener(wordListener);
        deleteWordItem.addSelectionListener(wordListener);
        moveUpWordItem.addSelectionListener(wordListener);
        moveDownWordItem.addSelectionListener(wordListener);

        // The blank-space listener handles only the root-category item; the blank menu's import
        // item is bound to the category listener above.
        SelectionAdapter emptyListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    if (e.getSource() == addRootEmptyItem) { // 新加根分类
                        commonWord.getHandler().openTypeDialog((Shell) commonWord.getOwnerShell(), (TreeItem) null);
                    }
                } catch (Exception e1) {
                    PrintInfoUtil.printError("空白项 - 菜单事件出错！", e1);
                }
            }
        };
        addRootEmptyItem.addSelectionListener(emptyListener);
    }

}
