/*
 * Shows quick-reply phrases as an SWT tree: category heads, possibly nested, with phrase leaves
 * under them, and keeps two id-to-node maps in step with the nodes. loadWords rebuilds everything
 * from server lists, while addLangItem, updateLangItem, createTypeItem, insertTypeItem, deleteItem
 * and the move methods change single nodes. Server-side changes go through ShortcutCtrl, and the
 * tree is changed either at once (moves, new categories) or only in the callback (deletes).
 * Right-click permission checks pick which context menu appears. Double-clicking a phrase sends
 * its content to the active chat editor. A centered add-category button appears when the tree has
 * no top-level nodes and is parked off-screen otherwise.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.message.KSMessageEditor;
import cn.jalsavel.main.message.KSMessageEditorIE;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.common.CommonHeadItem;
import cn.jalsavel.main.shortcut.common.CommonItem;
import cn.jalsavel.main.shortcut.common.CommonLangItem;
import cn.jalsavel.main.shortcut.common.CommonMeun;
import cn.jalsavel.main.shortcut.common.CommonTree;
import cn.jalsavel.main.shortcut.common.CommonTypeBtn;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CommonWordTree extends CommonTree{

	/**
	 * Maps a category typeId to its head node. loadWords uses it to find parents while building
	 * and to attach phrases. Deleting a type removes its entry, and the map is also handed to
	 * saveCommonWordType when a name is saved.
	 */
	private Map<Integer, CommonHeadItem> headItems = new HashMap<Integer, CommonHeadItem>();
	/**
	 * Maps a phrase id to its node. It lets a later phrase with a preId be placed right after its
	 * predecessor, and lets update and move find nodes by id. A duplicate id overwrites the
	 * earlier entry.
	 */
	private Map<Long, CommonLangItem> langItems = new HashMap<Long, CommonLangItem>();
	// 快捷回复
	private KSCommonWord commonWord;
	
	/**
	 * Filled lazily by getShortcutCtrl from the MainCtrl singleton.
	 */
	private ShortcutCtrl shortcutCtrl;
	
	/**
	 * Created once by getAddButton. Hiding it means moving it to y = -200 rather than disposing
	 * it.
	 */
	private CommonTypeBtn typeBtn;
	/**
	 * Extra indent for phrases whose category level plus one is above 2; loadWords sets it to 10.
	 */
	private int indentStep;
	/**
	 * Type ids that hold at least one phrase, either directly or in a descendant category. It is
	 * rebuilt on each load and used to prune empty categories when showAll is set.
	 */
	private Set<Integer> loadedTypeIds;
	/**
	 * Last showAll passed to loadWords, reused when the add button is laid out after deletes and
	 * resizes.
	 */
	private boolean showAll;
	/**
	 * Built on the first right-click. It is set back to null whenever permission denies the menu,
	 * so the next allowed right-click builds a new one.
	 */
	private CommonMeun popupMenu;
	// 提示使用话术搜索的次数
	private int queryTipCount;
	
	/**
	 * Keeps the owning panel, which supplies the selected scope, keyword and language and receives
	 * menu and progress updates.
	 */
	public CommonWordTree(KSCommonWord commonWord, Composite parent, int style) {
		super(parent, style);
		this.commonWord = commonWord;
	}

	/**
	 * 加载常用语
	 * @param types
	 * @param words
	 * @param showAll
	 */
	public void loadWords(List<CcCommonLangTypeForm> types, List<CcCommonLangForm> words, boolean showAll) {
		// Rebuilds the tree from scratch: clears both maps and all nodes, builds heads in list
		// order, then attaches phrases, then prunes empty categories when showAll is set, and
		// finally shows or hides the add button. When types is null the existing tree is left
		// untouched.
		indentStep = 10;
		if (null == types) {
			return;
		}
		// Reloaded on each load so mouseDoubleClick works from the stored count of search tips
		// already shown.
		queryTipCount = myDao.getIntConfigValue("a_wsNum");
		
		if (headItems != null) {
			headItems.clear();
		}
		if (langItems != null) {
			langItems.clear();
		}
		this.clearItems();
		selectedItem = null;
		
		this.showAll = showAll;
		
		Image arrow3 = swtResources.getImage(R.shImg_wordArrow);
		// A non-empty list builds nodes; an empty one skips to showing the add button.
		if (types.size() >0) {
			for (CcCommonLangTypeForm form : types) {
				CommonHeadItem head = null;
				int indent = 10;
				
				// Heads are created in list order and a child is looked up by pid in headItems. A
				// child listed before its parent therefore finds no parent and is skipped: a
				// level-2 type with pid 5 that comes before type 5 gets no node.
				Integer levelNo = form.getLevelNo();
				if (levelNo == null) {
					levelNo = 1;
				}
				
				if (levelNo == 1) {
					head = new CommonHeadItem(this, form);
				} else {
					CommonHeadItem parentHeadItem = headItems.get(form.getPid());
					if (parentHeadItem != null) {
						int hLevel = parentHeadItem.getLevel();
						hLevel++;
						// Indent is 10 times the parent's level plus one; under a level-1 parent
						// the child gets 10 * 2 = 20.
						indent *= hLevel;
						head = new CommonHeadItem(parentHeadItem, form);
						head.setIndent(indent);
					}
				}
				if (head != null) {
					// Line breaks are removed so a title always draws on one row.
					String title = KSUtil.getString(form.getContent()).replaceAll("\n|\r", "");
					head.setText(title);
					head.setItemHeight(25);
					
					head.setIcon3(arrow3);
					
					Image head1 = swtResources.getImage(R.shImg_wordOpen);
					head.setImage(head1);
					head.setAltIcon(swtResources.getImage(R.shImg_wordPlus));
					
					// With showAll every head starts expanded and aligned with value 2; otherwise
					// collapsed with align 0.
					if (showAll) {
						head.setAlign(2);
					} else {
						head.setAlign(0);
					}
					head.setSelected(showAll);
					
					Integer typeId = form.getTypeId();
					// Keyed by typeId. A later type with the same id replaces the map entry, but
					// both nodes stay in the tree.
					headItems.put(typeId, head);
				}
			}
			// A fresh set per load, so ids from a previous scope never keep a category alive.
			if (loadedTypeIds != null) {
				loadedTypeIds.clear();
				loadedTypeIds = null;
			}
			loadedTypeIds = new HashSet<Integer>();
			if (words != null) {
				for (CcCommonLangForm form : words) {
					Integer typeId = form.getTypeId();
					Long wordId = form.getId();
					Long preWordId = form.getPreId();
					
					// Phrases whose type has no head node are skipped.
					CommonHeadItem head = headItems.get(typeId);
					if (head != null) {
						// 记录含有常用语的类别及其上级类别ID
						markTypeVisited(loadedTypeIds, typeId, head);
						//---------------- 组织树形结构
						CommonLangItem langItem = null;
						// Placement by preId: null or 0 appends to the head; -1 inserts at
						// position 0; any other value places the phrase right after that
						// predecessor when it is already loaded and in the same type, and appends
						// otherwise.
						if (preWordId != null&&preWordId != 0) {
							if (preWordId == -1) {
								langItem = new CommonLangItem(head, form, 0);
							} else {
								CommonItem pre = langItems.get(preWordId);
								if (pre == null) {
									langItem = new CommonLangItem(head, form);
								} else {
									Object preUserObject = pre.getUserObject();
									if (preUserObject instanceof CcCommonLangForm) {
										Integer preTypeId = ((CcCommonLangForm)preUserObject).getTypeId();
										Integer currTypeId = typeId;
										if (NumberUtils.isEqualsInt(preTypeId, currTypeId)) {
											KItem parentItem = pre.getParentItem();
											// Example: the predecessor sits at index 2, so the new
											// phrase goes to index 3. The index is capped at the
											// head's child count so the insert stays in range.
											int index = parentItem.getIndex(pre);
											index += 1;
											int size = head.getChildCount();
											if (size < index) {
												index = size;
											}
											langItem = new CommonLangItem(head, form, index);
										} else {
											langItem = new CommonLangItem(head, form);
										}
									}
								}
							}
						} else {
							langItem = new CommonLangItem(head, form);
						}
						
						String wordName = KSUtil.getString(form.getTitle());
						langItem.setText(wordName);
						
						// Indent is 10 times the head level plus one, plus indentStep when that
						// sum is above 2. A level-1 head gives 20; a level-2 head gives 30 + 10 =
						// 40.
						Integer hLevels = head.getLevel();
						hLevels++;
						int indent = 10*hLevels;
						if (hLevels > 2) {
							indent += indentStep;
						}
						langItem.setIndent(indent);
						langItem.setItemHeight(25);
						langItem.setImage(swtResources.getImage(R.shImg_wordLeaf));
						langItems.put(wordId, langItem);
					}
				}
			}
			// With showAll, categories with no phrase anywhere below them are taken out of the
			// tree. Only the tree is changed while iterating, not the map, so the key iterator
			// stays valid.
			if (showAll) {
				// 移除不包含常用语的类别
				Set<Integer> keySet = headItems.keySet();
				Iterator<Integer> iter = keySet.iterator();
				while (iter.hasNext()) {
					Integer typekey = iter.next();
					if (!loadedTypeIds.contains(typekey)) {
						removeHeadItem(headItems.get(typekey));
					}
				}
			}
			// Any top-level node left hides the button. An empty tree lays the button out and puts
			// it in its no-phrase state.
			if (this.getRoot().getChildCount() > 0) {
				hideAddButton();
			} else {
				CommonTypeBtn noWordTip = layoutAddButton(showAll);
				noWordTip.setNoWordState(showAll);
			}
		} else {
			layoutAddButton(showAll);
		}
		// The caller's lists are emptied here, so callers must not reuse them after this call.
		if (words != null) {
			words.clear();
			words = null;
		}
		if (types != null ) {
			types.clear();
			types =null;
		}
		// Scroll range and drawing are refreshed only after all nodes exist.
		updateScroll();
		this.redraw();
	}
	
	/**
	 * Records typeId and then walks up the parent heads, adding each type id. It stops at the
	 * first parent that is not a category, such as the root, or at an id already recorded, because
	 * that id's ancestors were recorded along with it. Example: a phrase in 7 under 3 under 1 adds
	 * {7,3,1}; a later phrase in 4 under 3 adds 4 and stops at 3.
	 */
	private void markTypeVisited(Set<Integer> loadedTypeIds, Integer typeId, CommonHeadItem head) {
		if (loadedTypeIds.contains(typeId)) {
			return;
		}
		loadedTypeIds.add(typeId);
		KItem pItem = head.getParentItem();
		while (pItem != null) {
			Object userObject = pItem.getUserObject();
			if (!(userObject instanceof CcCommonLangTypeForm)) {
				break;
			} else {
				Integer tId = ((CcCommonLangTypeForm)userObject).getTypeId();
				if (loadedTypeIds.contains(tId)) {
					break;
				}
				loadedTypeIds.add(tId);
				pItem = pItem.getParentItem();
			}
		}
	}
	/**
	 * 移除不包含常用语的类别
	 * @param head
	 */
	private void removeHeadItem(CommonHeadItem head) {
		// Top-level heads have no parent item and are removed through the tree; nested heads are
		// removed from their parent. The selection is cleared in both cases. The headItems entry
		// is kept.
		KItem pItem = head.getParentItem();
		if (pItem == null) {
			this.removeItem(head);
			this.setSelectedItem(null);
		} else {
			pItem.remove(head);
			this.setSelectedItem(null);
		}
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		// forceFocus and then setFocus give the tree keyboard focus on every press.
		super.mouseDown(e);
		this.forceFocus();
		this.setFocus();
	}
	
	@Override
	public void onItemToggled(KItem item, boolean itemOpened) {
		
    	// Phrase items never toggle open or closed. A head toggles only when the mouse is outside
    	// its hit bounds, or when those bounds or the mouse position are unknown. Any other item
    	// kind toggles normally.
    	if(!(item instanceof CommonLangItem)){
    		if(item instanceof CommonHeadItem) {
    			Rectangle bt = ((CommonHeadItem) item).getHitBounds();
    			if (bt == null || mousePos == null || !bt.contains(mousePos)) {
    				super.onItemToggled(item, itemOpened);
    			}
        	}else{
        		super.onItemToggled(item, itemOpened);
        	}
    	}
		
		Object userObject = item.getUserObject();
		// A positive result from checkCommonLangRight enables the panel's edit and remove actions
		// for this item.
		int editOrRemoveRight = checkCommonLangRight(userObject);
		if (editOrRemoveRight > 0) {
			commonWord.updateMenu(item, true);
		} else {
			commonWord.updateMenu(item, false);
		}
		hideAddButton();
	}

	@Override
	public void onItemMouseDown(MouseEvent e, KItem item) {
		// Right-click only. The clicked item is run through the toggle and select handlers first,
		// so the menu acts on it.
		if (e.button == 3) {
			CommonItem clickedItem = null;
			if (item instanceof CommonItem) {
				clickedItem = (CommonItem)item;
				onItemToggled(clickedItem, clickedItem.isSelected());
				onItemSelected(clickedItem);
			}
			
			if (popupMenu == null) {
				popupMenu = new CommonMeun(this, getShortcutCtrl());
			}
			Integer selectedScopeId = KSUtil.getInteger(commonWord.getSelectedScopeId());
			BaseCustInfoForm custForm = shortcutCtrl.getCurrentCustomer();
			// With no scope selected, permission comes from the item's own belongType and owner. A
			// click on blank space shows the menu with either the personal or the shared right,
			// and otherwise sets an empty Menu so no stale menu appears.
			if (selectedScopeId == null) {
				if (clickedItem == null) {
					if(shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name())||shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name())){
						popupMenu.showMenu(this, clickedItem);
					}else{
						this.setMenu(new Menu(this));
					}
					return;
				}
				boolean showMenu = false;
				Object userObject = clickedItem.getUserObject();
				if (userObject instanceof CcCommonLangTypeForm) {
					CcCommonLangTypeForm form = (CcCommonLangTypeForm)userObject;
					Integer belongType = form.getBelongType();
					Integer belongId = form.getCompCsId();
					
					// Rules: belongType 0 owned by the current customer needs
					// RE_CCCOMMONLANG_SELF_UP; belongType 1 needs RE_CCCOMMONLANG_HIDECOMP. A
					// missing owner or type, or any other case, gets an empty menu and drops
					// popupMenu.
					if (belongId == null || belongType == null) {
						this.setMenu(new Menu(this));
						popupMenu = null;
					} else if (NumberUtils.isEqualsInt(0, belongType) && belongId.equals(custForm.getBaseCustomerId())
							&& shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name())) {
						showMenu = true;
					} else if (NumberUtils.isEqualsInt(1, belongType)
							&& shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name())) {
						showMenu = true;
					} else {
						this.setMenu(new Menu(this));
						popupMenu = null;
					}
				}else if (userObject instanceof CcCommonLangForm) {
					// The same ownership rules apply to phrase items.
					CcCommonLangForm form = (CcCommonLangForm)userObject;
					Integer belongType = form.getBelongType();
					Integer belongId = form.getCompCsId();
					
					if (belongId == null || belongType == null) {
						this.setMenu(new Menu(this));
						popupMenu = null;
					} else if (NumberUtils.isEqualsInt(0, belongType) && belongId.equals(custForm.getBaseCustomerId())
							&& shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name())) {
						showMenu = true;
					} else if (NumberUtils.isEqualsInt(1, belongType)
							&& shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name())) {
						showMenu = true;
					} else {
						this.setMenu(new Menu(this));
						popupMenu = null;
					}
				}
				if (showMenu) {
					popupMenu.showMenu(this, clickedItem);
				}
				return;
			} else {
				// With a scope selected, the scope id decides: equal to the customer id needs the
				// personal right, equal to the company id needs the shared right, and any other id
				// needs RE_CCCOMMONLANG_OTHER_UP. Example: a company scope without the shared
				// right gets an empty menu.
				boolean showMenu = false;
				if (selectedScopeId.equals(custForm.getBaseCustomerId())
						&& shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name())) {
					showMenu = true;
				} else if(selectedScopeId.equals(custForm.getBaseCompId())
						&& shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name())){
					showMenu = true;
				}else if (!selectedScopeId.equals(custForm.getBaseCustomerId())&&!selectedScopeId.equals(custForm.getBaseCompId())
						&& shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_OTHER_UP.name())) {
					showMenu = true;
				}
				if (showMenu) {
					popupMenu.showMenu(this, clickedItem);
				} else {
					this.setMenu(new Menu(this));
					popupMenu = null;
				}
			}
		}
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Only phrase items react; heads and blank space return at once.
		KItem item = this.getItemAt(new Point(e.x, e.y));
		if (item == null) return;
		Object userObject = item.getUserObject();
		
		if (!(userObject instanceof CcCommonLangForm)) return;
		
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		CcCommonLangForm form = (CcCommonLangForm) userObject;
		KSVerShell shell = (KSVerShell) getShell();
		// The shell's message class picks the target editor, defaulting to KSMessage when unset.
		Class<?> messagesl = shell.getMessagesl();
		if (messagesl == null) messagesl = KSMessage.class;
		final String content = form.getContent();
		// 更新点击量
		getShortcutCtrl().recordClickCount(commonWord.getClickCounts(), form);
		
		final Long id = form.getId();
		if (KSMessage.class.equals(messagesl) || DirSirMessage.class.equals(messagesl)) {
			// The search tip is shown while the stored count is below 3, and the count is saved
			// each time. Example: a stored 2 shows the tip and saves 3, so later double-clicks
			// skip it.
			if (queryTipCount < 3) {
				KSPanel panel = messageCtrl.getEditorPanel();
				IMessageEditor mssageEditor = panel.getEditor();
				Composite mEditor = null;
				if (mssageEditor instanceof KSMessageEditor) {
					mEditor = (KSMessageEditor)mssageEditor;
				} else {
					mEditor = (KSMessageEditorIE)mssageEditor;
				}
				panel.showComposeTip(mEditor, Messages.word_querytip);
				queryTipCount +=1;
				myDao.updateConfigValue("a_wsNum",
						String.valueOf(queryTipCount));
			}
			// After 200 ms on the UI thread the content goes into the editor, which then takes
			// focus. It is also sent when the boolean config flag is true.
			getDisplay().timerExec(200, new Runnable() {
				@Override
				public void run() {
					final MessageCtrl ctrl = MainCtrl.getInstance().getMessageCtrl();
					ctrl.setEditorContent(content);
					ctrl.focusEditorDefault();
					if(ResourceInterface.myDao.getBooleanConfigValue("a_dcds_e")){
						ctrl.sendMessage2();
					}
				}
			});
		} else if (KSMicroMessage.class.equals(messagesl)) {
			// For micro messages the content is loaded at once. The second argument is false when
			// the visitor form is an SdkTdVisitorInfoForm.
			KSMicroMessage microMessage = shell.getMicroMessage();
			BaseVisitorInfoForm visitorForm = null;
			if(microMessage != null) {
				visitorForm = microMessage.getVisitorForm();
			}
			boolean sdk = visitorForm instanceof SdkTdVisitorInfoForm;
			// 加载到编辑器
			messageCtrl.setMicroEditorContent(content, !sdk);
			
			// The phrase id and content are recorded as track context only when the id is known.
			if (id != null) {
				// 记录需要回传的话术信息
				messageCtrl.setTrackContext(content, id, "", null);
			}
			if (shell != null) {
				if(myDao.getBooleanConfigValue("a_dcds_e")){
					if(microMessage != null){
						messageCtrl.sendMessage(microMessage.getVisitorForm());
					}
				}
			}
			// Focus is moved back to the editor after 200 ms. Other message classes get only the
			// click count update.
			getDisplay().timerExec(200, new Runnable() {
				@Override
				public void run() {
					MainCtrl.getInstance().getMessageCtrl().focusEditorDefault();
				}
			});
		}
	}

	/**
	 * 添加一个常用语
	 * @param wordForm
	 */
	public void addLangItem(CcCommonLangForm wordForm) {
		// Adds one phrase under its category, using the same preId placement and indent rules as
		// loadWords. It returns quietly for a null form or a type with no head node.
		if (wordForm == null) return;
		Integer typeId = wordForm.getTypeId();
		CommonHeadItem head = headItems.get(typeId);
		if (head == null) return;
		CcCommonLangTypeForm headForm = (CcCommonLangTypeForm)head.getUserObject();
		
		Long wordId = wordForm.getId();
		Long preWordId = wordForm.getPreId();
		
		int count0 = head.getChildCount();
		KItem prevItem = this.getSelectedItem();
		if (prevItem != null) {
			KItem parentItem = prevItem.getParentItem();
			if (parentItem != null) {
				count0 = parentItem.getIndex(prevItem);
			} else {
				DefaultMutableTreeNode rootItem = this.getRoot();
				count0 = rootItem.getIndex(prevItem);
			}
		}
		
		//------------- 组织树形结构
		CommonLangItem langItem = null;
		if (preWordId != null&&preWordId != 0) {
			if (preWordId == -1) {
				langItem = new CommonLangItem(head, wordForm, 0);
			} else {
				CommonItem pre = langItems.get(preWordId);
				if (pre == null) {
					langItem = new CommonLangItem(head, wordForm);
				} else {
					Object preUserObject = pre.getUserObject();
					if (preUserObject instanceof CcCommonLangForm) {
						Integer preTypeId = ((CcCommonLangForm)preUserObject).getTypeId();
						Integer currTypeId = typeId;
						if (NumberUtils.isEqualsInt(preTypeId, currTypeId)) {
							KItem parentItem = pre.getParentItem();
							int index = parentItem.getIndex(pre);
							index += 1;
							int size = head.getChildCount();
							if (size < index) {
								index = size;
							}
							langItem = new CommonLangItem(head, wordForm, index);
						} else {
							langItem = new CommonLangItem(head, wordForm);
						}
					}
				}
			}
		} else {
			langItem = new CommonLangItem(head, wordForm);
		}
		
		head.setSelected(true);//保证新加的item一直是展开
		head.setAlign(2);
		
		String wordName = KSUtil.getString(wordForm.getTitle());
		langItem.setText(wordName);
		
		// Indent comes from the head form's levelNo, not from the node level. Example: levelNo 2
		// gives 30 plus indentStep.
		Integer levels = headForm.getLevelNo();
		// A missing level is treated as top level, as in loadWords.
		Integer hLevels = levels == null ? 1 : levels;
		hLevels++;
		int indent = 10*hLevels;
		if (hLevels > 2) {
			indent += indentStep;
		}
		langItem.setIndent(indent);
		langItem.setItemHeight(25);
		langItem.setImage(swtResources.getImage(R.shImg_wordLeaf));
		// Registering the node lets later phrases use it as predecessor and lets update and move
		// find it.
		langItems.put(wordId, langItem);
		
		updateScroll();
		this.redraw();
	}
	
	/**
	 * 修改常用语
	 * @param wordForm
	 */
	public void updateLangItem(CcCommonLangForm wordForm) {
		// Looks the node up by id and ignores unknown ids. It replaces the bound form and title
		// and moves the node when the type id changed. Exceptions are logged, not thrown.
		if (wordForm == null) return;
		try {
			Long wordId = wordForm.getId();
			CommonLangItem langItem = langItems.get(wordId);
			if (langItem == null) {
				return;
			}
			langItem.setUserObject(wordForm);
			String wordName = KSUtil.getString(wordForm.getTitle());
			langItem.setText(wordName);
			
			KItem parentItem = langItem.getParentItem();
			Integer typeId = wordForm.getTypeId();
			if (parentItem != null) {
				// A phrase's parent is taken to be a category head.
				CcCommonLangTypeForm typeForm = (CcCommonLangTypeForm) parentItem.getUserObject();
				Integer belongTypeId = typeForm.getTypeId();
				if (!NumberUtils.isEqualsInt(typeId, belongTypeId)) {
					// If the new type has no head node, the phrase stays under its old category
					// even though its form now carries the new type id.
					CommonHeadItem newParent = headItems.get(typeId);
					if (newParent != null) {
						CcCommonLangTypeForm belongTypeForm = (CcCommonLangTypeForm)newParent.getUserObject();
						Integer levels = belongTypeForm.getLevelNo();
						Integer hLevels = levels == null ? 1 : levels;
						hLevels++;
						int indent = 10*hLevels;
						if (hLevels > 2) {
							indent += indentStep;
						}
						langItem.setIndent(indent);
						
						// Order matters: the node is detached from the old head and its parent
						// link cleared before it is added at the end of the new head. The new head
						// is then expanded.
						parentItem.removeItem(langItem);
						langItem.setParentItem(null);
						
						newParent.add(langItem);
						langItem.setParent(newParent);
						langItem.setParentItem(newParent);
						newParent.setSelected(true);
					}
				}
			}
			
			this.redraw();
		} catch (Exception e) {
			PrintInfoUtil.print("修改常用语出错！", e);
		}
	}
	
	/**
	 * A null parent creates a top-level category; otherwise a sibling of the given item.
	 */
	public void addNewType(CommonItem parentItem) {
		createTypeItem(parentItem, null);
	}
	
	/**
	 * 添加一个类别
	 * @param parentItem 父级项目
	 * @param belongType 归属类别，为空时由选中范围或开启的权限决定
	 */
	public void createTypeItem(CommonItem parentItem, Integer belongType) {
		// For a top-level type, this decides the owner (belongType and compCsId), the insert
		// position count and the next indexNo. When belongType is null the choice falls back from
		// the selected scope to the stored config value, and then to the user's rights.
		if (parentItem == null) { // 在顶级目录新建分类
			CcCommonLangTypeForm typeForm = new CcCommonLangTypeForm();
			BaseCustInfoForm custForm = getShortcutCtrl().getCurrentCustomer();
			int nextIndexNo = 0;
			int count = 0;
			if (belongType == null) {
				String selectedScope = commonWord.getSelectedScopeId();
				if (KSUtil.isEmpty(selectedScope)) {
					selectedScope = myDao.getStringConfigValue("a_cl_f");
				}
				if (KSUtil.isEmpty(selectedScope)) {
					boolean hasMyRight = getShortcutCtrl().memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name());
					boolean hasGroupRight = getShortcutCtrl().memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name());
					// With both rights a dialog asks for the scope, and cancelling creates
					// nothing.
					if(hasMyRight && hasGroupRight){
						WordTypeRoot wordType = new WordTypeRoot(this.getShell());
						wordType.open();
						PrintInfoUtil.print("wordType.getOptionStatus() : "+wordType.isConfirmed());
						if(!wordType.isConfirmed()) return;
						int belong = wordType.getScopeType();
						PrintInfoUtil.print("wordType.getOptionStatus() belong: "+belong);
						if(belong == 1){// 创建 共享的
							typeForm.setBelongType(1);
							typeForm.setCompCsId(custForm.getBaseCompId());
							// 计算该租户下有多少 共享 的顶级目录类别
							int rootNum[] = getShortcutCtrl().countTypeNodes(rootNode, 1);
							count = rootNum[0];
							nextIndexNo = rootNum[1];
						}else{
							// 个人类别
							typeForm.setBelongType(0);
							typeForm.setCompCsId(custForm.getBaseCustomerId());
							// A personal type uses the whole top-level count as position, so it
							// goes last, with the last node's indexNo plus one.
							count = rootNode.getChildCount();
							if (count > 0) {
								nextIndexNo = nextIndexNo(rootNode);
							}
						}
						
					}else if(hasGroupRight){
						typeForm.setBelongType(1);
						typeForm.setCompCsId(custForm.getBaseCompId());
						// 计算该租户下有多少 共享 的顶级目录类别
						int rootNum[] = getShortcutCtrl().countTypeNodes(rootNode, 1);
						count = rootNum[0];
						nextIndexNo = rootNum[1];
					} else if(hasMyRight) {
						// With neither right, the form keeps no owner and both count and index
						// stay 0.
						typeForm.setBelongType(0);
						typeForm.setCompCsId(custForm.getBaseCustomerId());
						count = rootNode.getChildCount();
						if (count > 0) {
							nextIndexNo = nextIndexNo(rootNode);
						}
					}
				} else {
					// The scope string is read as an integer id. The company id means shared; any
					// other id becomes the owner of a personal type.
					Integer scopeCompId = KSUtil.getInteger(selectedScope);
					Integer baseCompId = custForm.getBaseCompId();
					if(NumberUtils.isEqualsInt(baseCompId, scopeCompId)) {//创建 共享 的
						typeForm.setBelongType(1);
						typeForm.setCompCsId(baseCompId);
						// 计算该租户下有多少 共享 的顶级目录类别
						int rootNum[] = getShortcutCtrl().countTypeNodes(rootNode, 1);
						count = rootNum[0];
						nextIndexNo = rootNum[1];
						
					} else { // 在个人名下创建
						typeForm.setBelongType(0);
						typeForm.setCompCsId(scopeCompId);
						count = rootNode.getChildCount();
						if (count > 0) {
							nextIndexNo = nextIndexNo(rootNode);
						}
					}
				}
			} else {
				// An explicit belongType of 1 gives shared and 0 gives personal. Any other value
				// leaves the owner unset.
				if (belongType.intValue() == 1) {
					typeForm.setBelongType(1);
					typeForm.setCompCsId(custForm.getBaseCompId());
					// 计算该租户下有多少 共享 的顶级目录类别
					int rootNum[] = getShortcutCtrl().countTypeNodes(rootNode, 1);
					count = rootNum[0];
					nextIndexNo = rootNum[1];
				} else if (belongType.intValue() == 0) {
					Integer csId = custForm.getBaseCustomerId();
					typeForm.setBelongType(0);
					typeForm.setCompCsId(csId);
					count = rootNode.getChildCount();
					// 查找该用户下个人类别数量
					if (count > 0) {
						nextIndexNo = nextIndexNo(rootNode);
					}
				}
			}
			
			typeForm.setLevelNo(1);
			typeForm.setIndexNo(nextIndexNo);
			typeForm.setCompId(custForm.getBaseCompId());
			
			CommonHeadItem head = new CommonHeadItem(this, typeForm, count);
			head.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			head.setItemHeight(25);
			head.setIcon3(swtResources.getImage(R.shImg_wordArrow));

			head.setAlign(0);
			Image head1 = swtResources.getImage(R.shImg_wordOpen);
			head.setImage(head1);
			
			head.setAltIcon(swtResources.getImage(R.shImg_wordPlus));
			
			// A new form's type id is registered only if already set; headItems is also passed on
			// to saveCommonWordType when the name is saved.
			Integer typeId = typeForm.getTypeId();
			if (typeId != null) {
				headItems.put(typeId, head);
			}
			if (head != null) {
				// The new head opens straight into an inline name editor.
				startEdit(head);
			}
		} else { // 在已选中的类别下新建分类
			this.insertTypeItem(parentItem, true);
		}
	}
	
	/**
	 * 添加同级或子级分类
	 * @param selectedItem
	 * @param siblingShip 是否为同级节点
	 */
	public void insertTypeItem(CommonItem selectedItem, boolean siblingShip) {
		// siblingShip true adds a category beside the selected one, and false adds a child inside
		// it. When a phrase is selected, its category is the reference: a sibling of that
		// category, or a child of it.
		if (selectedItem == null) return;
		Object userObject = selectedItem.getUserObject();
		CcCommonLangTypeForm parentForm = null;
		CommonItem parentItem = null;
		int count = 0;
		int indexNo = 0;
		
		if (userObject instanceof CcCommonLangTypeForm) {
			parentForm = (CcCommonLangTypeForm)userObject;
			if (siblingShip) {
				// A top-level type has no parent item, so parentItem stays null here.
				parentItem = (CommonItem) selectedItem.getParentItem();
			} else {
				parentItem = selectedItem;
			}
		} else if (userObject instanceof CcCommonLangForm) {
			// 选中的是常用语
			KItem pSItem = selectedItem.getParentItem();
			Object pUserObject = pSItem.getUserObject();
			if (pUserObject instanceof CcCommonLangTypeForm) {
				parentForm = (CcCommonLangTypeForm)pUserObject;
				parentItem = (CommonItem) (siblingShip ? pSItem.getParentItem() : pSItem);
			}
		}
		
		if (parentForm == null) return;
		
		CcCommonLangTypeForm siblingTypeForm = new CcCommonLangTypeForm();
		Integer originBelongType = parentForm.getBelongType();
		// 计算同级类别数量及下一个排序号
		if (siblingShip) {
			// A top-level sibling counts shared top-level types if the reference is shared, and
			// otherwise all top-level nodes plus the last node's indexNo + 1. A nested sibling or
			// a child counts the head children of the parent.
			if (parentItem == null) {
				// 共享类别按共享的顶级类别计数
				if (NumberUtils.isEqualsInt(originBelongType, 1)) {
					int preT[] = getShortcutCtrl().countTypeNodes(rootNode, 1);
					count = preT[0];
					indexNo = preT[1];
				} else {
					count = rootNode.getChildCount();
					if (count > 0) {
						indexNo = nextIndexNo(rootNode);
					}
				}
			} else {
				int preT[] = countChildrenOfClass(parentItem, CommonHeadItem.class);
				count = preT[0];
				indexNo = preT[1];
			}
		} else {
			int preT[] = countChildrenOfClass(parentItem, CommonHeadItem.class);
			count = preT[0];
			indexNo = preT[1];
		}
		
		// 计算新类别的层级
		Integer levelNo = KSUtil.getInteger(parentForm.getLevelNo());
		
		siblingTypeForm.setBelongType(parentForm.getBelongType());
		siblingTypeForm.setCompCsId(parentForm.getCompCsId());
		if (siblingShip) {
			// A sibling shares the reference's pid; a child takes the reference's typeId as pid
			// and one level deeper.
			siblingTypeForm.setPid(parentForm.getPid());
		} else {
			siblingTypeForm.setPid(parentForm.getTypeId());
			levelNo++;
		}
		siblingTypeForm.setLevelNo(levelNo);
		siblingTypeForm.setIndexNo(indexNo);
		siblingTypeForm.setBelongType(originBelongType);
		
		CommonHeadItem head = null;
		// A child needs a parent node; only a sibling may go at the top level.
		if (parentItem != null) {
			head = new CommonHeadItem(parentItem, siblingTypeForm, count); 
		} else if (siblingShip) {
			head = new CommonHeadItem(this, siblingTypeForm, count);
		} else {
			return;
		}
		// Levels above 1 get 10 per level, so level 3 indents by 30.
		if (levelNo > 1) {
			int indent = levelNo * 10;
			head.setIndent(indent);
		}
		
		head.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		head.setItemHeight(25);
		head.setIcon3(swtResources.getImage(R.shImg_wordArrow));
		
		head.setAlign(0);
		Image headIcon = swtResources.getImage(R.shImg_wordOpen);
		head.setImage(headIcon);
		
		head.setAltIcon(swtResources.getImage(R.shImg_wordPlus));
		
		Integer typeId = siblingTypeForm.getTypeId();
		if (typeId != null) {
			headItems.put(typeId, head);
		}
		if (head != null) {
			startEdit(head);
		}
		// Scrolls by one 25-pixel row before the redraw.
		scrollBy(25);
		this.redraw();
	}
	
	/**
	 * Returns the last child's indexNo plus one. It returns 0 for a null node, a last child that
	 * is not a category, or any exception (getLastChild throws on an empty node). Example: last
	 * indexNo 4 gives 5.
	 */
	private int nextIndexNo(DefaultMutableTreeNode rootNode) {
		if (rootNode == null) {
			return 0;
		}
		int childCount = 0;
		try{
			KItem lastItem = (KItem)rootNode.getLastChild();
			if(lastItem != null){
				Object obj = lastItem.getUserObject();
				if(obj instanceof CcCommonLangTypeForm){
					CcCommonLangTypeForm dirTypeForm = (CcCommonLangTypeForm)obj;
					childCount = KSUtil.getInt(dirTypeForm.getIndexNo());
					childCount++;
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print(" 获取最后一IndexNo", e);
		}
		return childCount;
	}
	/**
	 * 统计父节点下某一类型节点的数量
	 * @param parentItem
	 * @param headItemClass
	 * @return
	 */
	public int[] countChildrenOfClass(KItem parentItem, Class<?> headItemClass) {
		// Counts children whose class equals the given one exactly, so subclasses are not counted.
		// The returned index is the last match's indexNo plus one, not the largest: indices 0, 5,
		// 2 give {3, 3}.
		int childCount = parentItem.getChildCount();
		
		int count = 0;
		int indexNo = 0;
		for (int i=0; i<childCount; i++) {
			KItem childItem = (KItem)parentItem.getChildAt(i);
			if (childItem != null && childItem.getClass().equals(headItemClass)) {
				count++;
				Object userObject = childItem.getUserObject();
				if (userObject instanceof CcCommonLangTypeForm) {
					CcCommonLangTypeForm dirTypeForm = (CcCommonLangTypeForm)userObject;
					indexNo = KSUtil.getInt(dirTypeForm.getIndexNo());
					indexNo++;
				}
			}
		}
		int[] ct = {count, indexNo};
		return ct;
	}
	
	
	/**
	 * 修改快捷回复类别名称
	 * @param selectedItem
	 */
	public void editItem(CommonItem selectedItem) {
		// Opens the inline editor; startEdit acts only on category items.
		if (selectedItem == null) return;
		
		startEdit(selectedItem);
	}
	
	/**
	 * Cleared while an empty name is being reverted, so the text reset and refocus do not run the
	 * commit logic again.
	 */
	private boolean handlingEdit = true;
	/**
	 * Only category items get an editor; phrases are ignored. The parent head is expanded, the
	 * item's Text is reused or created, and it is filled with the title or the default type name
	 * and selected. Enter or loss of focus commits; a blank value warns and restores the saved
	 * content.
	 */
	private void startEdit(final CommonItem selectedItem) {
		hideAddButton();
		
		Object userObject = selectedItem.getUserObject();
		if (userObject instanceof CcCommonLangTypeForm) {
			KItem parentItem = selectedItem.getParentItem();
			if (parentItem instanceof CommonHeadItem) {
				CommonHeadItem head = (CommonHeadItem)parentItem;
				head.setSelected(true);
				head.setAlign(2);
			}
			final CcCommonLangTypeForm typeForm = (CcCommonLangTypeForm)userObject;
			Text editor = selectedItem.getEditor();
			if (editor == null || editor.isDisposed()) {
				editor = new Text(this, SWT.BORDER);
				
				selectedItem.setEditor(editor);
			}
			String title = selectedItem.getText();
			editor.setFocus();
			
			if (KSUtil.isEmpty(title)) {
				title = Messages.word_excel_typename;
			}
			// Names are limited to 200 characters.
			editor.setTextLimit(200);
			editor.setText(KSUtil.getString(title));
			editor.selectAll();
			
			editor.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					Text editor = (Text)e.widget;
					
					int keyCode = e.keyCode;
					// Both the main Enter key and the keypad Enter commit.
					if (SWT.CR == keyCode || SWT.KEYPAD_CR == keyCode) {
						if (handlingEdit) {
							String value = editor.getText().trim();
							if (KSUtil.isEmpty(value)) {
								handlingEdit = false;
								showEmptyWarning();
								String content = typeForm.getContent();
								if (KSUtil.isEmpty(content)) {
									content = Messages.word_excel_typename;
								}
								editor.setText(KSUtil.getString(content));
								handlingEdit = true;
							} else {
								saveTypeName(selectedItem, editor, typeForm);
							}
						}
					}
				}
			});
			
			editor.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
				}
				@Override
				public void focusLost(FocusEvent e) {
					// Loss of focus commits like Enter. A blank value also returns focus to the
					// editor, so it cannot be left empty.
					Text editor = (Text)e.widget;
					if (handlingEdit) {
						String value = editor.getText().trim();
						if (KSUtil.isEmpty(value)) {
							handlingEdit = false;
							showEmptyWarning();
							String content = typeForm.getContent();
							if (KSUtil.isEmpty(content)) {
								content = Messages.word_excel_typename;
							}
							editor.setText(KSUtil.getString(content));
							editor.setFocus();
							handlingEdit = true;
						} else {
							saveTypeName(selectedItem, editor, typeForm);
						}
					}
				}
			});
			
			redraw();
		}
	}
	
	/**
	 * The untrimmed text goes into both the node and the form, and the editor is detached from the
	 * item. The local store is updated only for types that already have an id, then the controller
	 * saves the form. The editor is disposed last, after its text has been read.
	 */
	private void saveTypeName(CommonItem selectedItem, Text editor, CcCommonLangTypeForm typeForm) {
		if (editor == null) return;
		
		String value = editor.getText();
		// Only the empty string is caught here; the listeners have already rejected
		// whitespace-only names after trimming.
		if (value == null || "".equals(value)) {
			showEmptyWarning();
			return;
		}
		selectedItem.setText(value);
		selectedItem.setEditor(null);
		typeForm.setContent(value);
		// 更新本地数据
		LocalDBCommonLangImpl local = LocalDBCommonLangImpl.getInstance();
		if (typeForm.getTypeId() != null) {
			local.updateType(typeForm);
		}
		selectedItem.setUserObject(typeForm);
		
		getShortcutCtrl().saveCommonWordType(typeForm,selectedItem,headItems);
		
		this.redraw();
		editor.dispose();
	}
	
	
	/**
	 * 删除常用语或常用语分类
	 * @param target
	 */
	public void deleteItem(final CommonItem target) {
		// The tree changes only in the controller's result callback, so a failed delete leaves the
		// node in place.
		if (target == null) return;
		Object userObject = target.getUserObject();
		if (userObject instanceof CcCommonLangTypeForm) {
			final CcCommonLangTypeForm typeForm = (CcCommonLangTypeForm)userObject;
			getShortcutCtrl().deleteCommonWordType(typeForm,new KsCommCommandImpl((Shell) getShell()){
				@Override
				public void handleResult(Object result) {
					headItems.remove(typeForm.getTypeId());
					
					DefaultMutableTreeNode rootItem = getRoot();
					KItem parentItem = target.getParentItem();
					if (parentItem == null) {
						rootItem.remove(target);
					} else {
						parentItem.remove(target);
					}
					// 判断要删除的项目是否被选中
					KItem selectedItem2 = getSelectedItem();
					// Selection is compared before setSelectedItem(null) below; afterwards the
					// check could never match.
					if (target.equals(selectedItem2)) {
						commonWord.hideMenu(false);
					}
					
					setSelectedItem(null);
					// Deleting the last top-level category brings the add button back.
					if (rootItem.getChildCount() < 1) {
						layoutAddButton(showAll);
					}
					
					redraw();
				}
			});
		} else if (userObject instanceof CcCommonLangForm) {
			final CcCommonLangForm langForm = (CcCommonLangForm)userObject;
			getShortcutCtrl().deleteCommonWord(langForm,new KsCommCommandImpl((Shell) getShell()){
				@Override
				public void handleResult(Object result) {
					// A deleted phrase is dropped from langItems so it can no longer serve as a
					// predecessor or be found by update.
					langItems.remove(langForm.getId());
					
					KItem parentItem = target.getParentItem();
					if (parentItem == null) {
						DefaultMutableTreeNode rootItem = getRoot();
						rootItem.remove(target);
					} else {
						parentItem.remove(target);
					}
					// 判断要删除的项目是否被选中
					KItem selectedItem2 = getSelectedItem();
					if (target.equals(selectedItem2)) {
						commonWord.hideMenu(false);
					}
					setSelectedItem(null);
					redraw();
				}
			});
		}
	}

	/**
	 * Joins the type ids of the top-level nodes with commas and asks the controller to delete
	 * everything in the given scopes. On both success and failure the progress text and tip are
	 * queued to the UI thread, progress is hidden and the phrases are refreshed. Exceptions while
	 * building the request are logged.
	 */
	public void clearTypes(final KSCommonWord word,final String scopeIds) {
		try {
			StringBuffer sbf = new StringBuffer();
			for(int index=0; index < rootNode.getChildCount() && rootNode.getChildCount()>0; index ++){
				DefaultMutableTreeNode Item= (DefaultMutableTreeNode) rootNode.getChildAt(index);
				if(Item instanceof KItem){
					Object usrObj = Item.getUserObject();
					// The comma is added before the category check, so each top-level KItem after
					// the first adds a separator.
					if(sbf.length() > 0) sbf.append(",");
					if(usrObj instanceof CcCommonLangTypeForm){
						CcCommonLangTypeForm typeForm =(CcCommonLangTypeForm)usrObj; 
						sbf.append(typeForm.getTypeId());
					}
				}
			}
			getShortcutCtrl().deleteAllCommonWords(scopeIds,sbf.toString(),new KsCommCommandImpl((Shell) getShell()){
				@Override
				public void handleResult(Object result) {
					if(word != null){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
		        			public void run() {
		                		word.setProgressText(Messages.word_pace);
		                		word.createPlainTip(word, Messages.ok_del);
		                	}
		        		});
						word.showProgress(false);
						getShortcutCtrl().refreshCommonWords(false);
					}
				}
				@Override
				public void doException(Throwable t) {
					if(word != null){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
		        			public void run() {
		                		word.setProgressText(Messages.word_pace);
		                		word.createPlainTip(word, "当前处理数据量较大，请稍候刷新重试");
		                	}
		        		});
						word.showProgress(false);
						getShortcutCtrl().refreshCommonWords(false);
					}
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("清除常用语", e);
		}
	}
	
	private void showEmptyWarning() {
		// The prompt is shown asynchronously, so key and focus handlers return without blocking.
		KSPromptDialog.showAsync(getShell(), Messages.err_title, Messages.err_base_thisnoempty, 4, false);
	}
	
	public ShortcutCtrl getShortcutCtrl() {
		// Fetched from the MainCtrl singleton on first use and cached.
		if (shortcutCtrl == null) {
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}
	
	/**
	 * The synchronized keyword does not stop a nested call on the same thread, so this flag
	 * rejects a move that starts while another is running.
	 */
	private boolean moving;
	/**
	 * Swaps the selected node with its previous sibling of the same kind. The server request is
	 * started first with progress shown, and its callbacks hide progress and the menu. The local
	 * tree is shifted at once without waiting. Returns the previous item, or null when nothing
	 * moved or an exception occurred.
	 */
	public synchronized CommonItem moveUp(KItem selectedItem) {
		if (selectedItem == null) {
			return null;
		}
		if (moving) {
			return null;
		}
		CommonItem preItem = null;
		try {
			moving = true;
			
			Object userObject = selectedItem.getUserObject();
			preItem = getPreviousItem(selectedItem);
			
			if (selectedItem instanceof CommonHeadItem) {
				CcCommonLangTypeForm selectedTypeForm = (CcCommonLangTypeForm)userObject;
				CcCommonLangTypeForm preForm = null;
				if (preItem != null) {
					Object preUserObject = preItem.getUserObject();
					if(preUserObject instanceof CcCommonLangTypeForm){
						preForm = (CcCommonLangTypeForm)preUserObject;
					}
				}
				// A first category, or one whose previous sibling is not a category, is not moved
				// and no request is sent.
				if (preForm == null) return null;
				// 同步常用语类型顺序
				commonWord.showProgress(true);
				getShortcutCtrl().moveCommonWordType(selectedTypeForm, preForm, new KsCommCommand() {
					@Override
					public void doException(Throwable t) {
						commonWord.showProgress(false);
						commonWord.hideMenu(true);
					}
					@Override
					public void doCallback(Object result) {
						commonWord.showProgress(false);
						commonWord.hideMenu(true);
					}
				});
				shiftItem(selectedItem, preItem, -1);
			} else if (selectedItem instanceof CommonLangItem) {
				CcCommonLangForm preForm;
				CcCommonLangForm selectedLangForm = (CcCommonLangForm)userObject;
				preForm = null;
				PrintInfoUtil.print(" 上移常用语 111： "+ selectedLangForm.getId());
				if (preItem != null) {
					Object preUserObject = preItem.getUserObject();
					if(preUserObject instanceof CcCommonLangForm){
						preForm = (CcCommonLangForm)preUserObject;
					}
					Long preWordId = selectedLangForm.getId();
					// A previous sibling bound to the same phrase id is treated as no move.
					if (preForm != null && NumberUtils.isEqualsLong(preWordId, preForm.getId())) {
						return null;
					}
				}
				if (preForm != null) {
					// 同步常用语顺序
					commonWord.showProgress(true);
					getShortcutCtrl().moveCommonWord(selectedLangForm, preForm, new KsCommCommand() {
						@Override
						public void doException(Throwable t) {
							commonWord.showProgress(false);
							commonWord.hideMenu(true);
						}
						@Override
						public void doCallback(Object result) {
							commonWord.showProgress(false);
							commonWord.hideMenu(true);
						}
					});
					shiftItem(selectedItem, preItem, -1);
					PrintInfoUtil.print(" 上移常用语222： "+ preForm.getId() + " thisWord " + selectedLangForm.getId());
					// 保证item与form绑定
					selectedItem.setUserObject(selectedLangForm);
					langItems.put(selectedLangForm.getId(), (CommonLangItem)selectedItem);
					preItem.setUserObject(preForm);
					langItems.put(preForm.getId(), (CommonLangItem)preItem);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("上移item ", e);
			preItem = null;
		} finally {
			moving = false;
		}
		return preItem;
	}

	/**
	 * Returns the previous sibling only when it is a CommonItem, and null at the first position.
	 */
	public CommonItem getPreviousItem(KItem selectedItem) {
		if (selectedItem == null) {
			return null;
		}
		CommonItem preItem = null;
		DefaultMutableTreeNode preNode = selectedItem.getPreviousSibling();
		if (preNode instanceof CommonItem) {
			preItem = (CommonItem)preNode;
		}
		return preItem;
	}
	
	private boolean movingDown;
	
	/**
	 * Mirror of moveUp toward the next sibling, with its own guard flag, so a move down is not
	 * blocked by a move up.
	 */
	public synchronized CommonItem moveDown(KItem selectedItem) {
		if (selectedItem == null) {
			return null;
		}
		if (movingDown) {
			return null;
		}
		CommonItem nextItem = null;
		try {
			movingDown = true;
			Object userObject = selectedItem.getUserObject();
			nextItem = getNextItem(selectedItem);
			if (selectedItem instanceof CommonHeadItem) {
				CcCommonLangTypeForm selectedTypeForm = (CcCommonLangTypeForm)userObject;
				CcCommonLangTypeForm nextForm = null;
				if (nextItem != null) {
					Object nextUserObject = nextItem.getUserObject();
					if (nextUserObject instanceof CcCommonLangTypeForm) {
						nextForm = (CcCommonLangTypeForm)nextUserObject;
					}
				}
				if (nextForm == null) return null;
				// 同步常用语类型顺序
				commonWord.showProgress(true);
				getShortcutCtrl().moveCommonWordType(selectedTypeForm, nextForm, new KsCommCommand() {
					@Override
					public void doException(Throwable t) {
						commonWord.showProgress(false);
						commonWord.hideMenu(true);
					}
					@Override
					public void doCallback(Object result) {
						commonWord.showProgress(false);
						commonWord.hideMenu(true);
					}
				});
				
				shiftItem(selectedItem, nextItem, +1);
			} else if (selectedItem instanceof CommonLangItem){
				CcCommonLangForm nextForm;
				CcCommonLangForm selectedLangForm = (CcCommonLangForm)userObject;
				nextForm = null;
				if (nextItem != null) {
					Object nextUserObject = nextItem.getUserObject();
					if (nextUserObject instanceof CcCommonLangForm) {
						nextForm = (CcCommonLangForm)nextUserObject;
					}
					Long preLangTypeId = selectedLangForm.getId();
					if (NumberUtils.isEqualsLong(preLangTypeId, nextForm.getId())) {
						return null;
					}
				}
				if (nextForm != null) {
					// 同步常用语顺序
					commonWord.showProgress(true);
					getShortcutCtrl().moveCommonWord(selectedLangForm, nextForm, new KsCommCommand() {
						@Override
						public void doException(Throwable t) {
							commonWord.showProgress(false);
							commonWord.hideMenu(true);
						}
						@Override
						public void doCallback(Object result) {
							commonWord.showProgress(false);
							commonWord.hideMenu(true);
						}
					});
					shiftItem(selectedItem, nextItem, +1);
					selectedItem.setUserObject(selectedLangForm);
					langItems.put(selectedLangForm.getId(), (CommonLangItem)selectedItem);
					nextItem.setUserObject(nextForm);
					langItems.put(nextForm.getId(), (CommonLangItem)nextItem);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("下移Item ", e);
			nextItem = null;
		} finally {
			movingDown = false;
		}
		return nextItem;
	}
	
	/**
	 * Returns the next sibling only when it is a CommonItem, and null at the last position.
	 */
	public CommonItem getNextItem(KItem selectedItem) {
		if (selectedItem == null) {
			return null;
		}
		CommonItem nextItem = null;
		DefaultMutableTreeNode nextNode = selectedItem.getNextSibling();
		if (nextNode instanceof CommonItem) {
			nextItem = (CommonItem)nextNode;
		}
		return nextItem;
	}
	
	/**
	 * 按偏移量移动项目的位置
	 * @param target
	 * @param offset 负数表示上移，正数表示下移
	 */
	private void shiftItem(KItem target, CommonItem ref, int offset) {
		// Re-inserts the node at its current index plus offset. Example: a phrase at index 3 moved
		// up is inserted at 2. Top-level nodes move through the tree's addItem only when a
		// reference node is given and the new index is not negative.
		KItem parentItem = target.getParentItem();
		if (parentItem == null && ref != null) {
			DefaultMutableTreeNode rootItem = this.getRoot();
			int index = rootItem.getIndex(target);
			index += offset;
			if (index >= 0) {
				this.addItem(target, index);
			}
		} else {
			int index = parentItem.getIndex(target);
			index += offset;
			parentItem.insertItem(target, index);
		}
		this.redraw();
	}
	
	/**
	 * Holds the user object of the last copied item by reference; the form's later changes show
	 * through.
	 */
	private Object copiedValue;
	/**
	 * Set by pasteItem; while true, getCopied returns null. Only setPasting clears it.
	 */
	private boolean pasting;
	public void copyItem(CommonItem selectedItem) {
		if (selectedItem == null) {
			return;
		}
		Object userObject = selectedItem.getUserObject();
		copiedValue = userObject;
	}
	
	/**
	 * Builds a new phrase from the copied title and content and saves it through the controller
	 * with no editor. The target type is the selected category, or the selected phrase's category,
	 * and the language is the panel's. Only copied phrases are pasted; a copied category saves
	 * nothing, though the pasting flag is still set.
	 */
	public void pasteItem(CommonItem selectedItem) {
		if (selectedItem == null || copiedValue == null) {
			return;
		}
		pasting = true;
		
		//---复制类别内容
		Object userObject = selectedItem.getUserObject();
		Integer typeId = null;
		CcCommonLangTypeForm headForm = null;
		if (userObject instanceof CcCommonLangForm) {
			CcCommonLangForm langForm = (CcCommonLangForm)userObject;
			KItem pItem = selectedItem.getParentItem();
			Object pObs = pItem.getUserObject();
			// When the phrase's parent has no user object, the phrase's own type id is used.
			if (pObs == null) {
				typeId = langForm.getTypeId();
			} else if (pObs instanceof CcCommonLangTypeForm) {
				headForm = (CcCommonLangTypeForm)pObs;
				typeId = headForm.getTypeId();
			}
		} else if (userObject instanceof CcCommonLangTypeForm) {
			headForm = (CcCommonLangTypeForm)userObject;
			typeId = headForm.getTypeId();
		}
		
		if (typeId != null) {
			//---复制常用语属性
			CcCommonLangForm langForm = new CcCommonLangForm();
			langForm.setTypeId(typeId);
			langForm.setBelongType(headForm.getBelongType());
			// 添加语言类型
			langForm.setLanguageType(commonWord.getSelectedLang());
			if (copiedValue instanceof CcCommonLangForm) {
				CcCommonLangForm copiedForm = (CcCommonLangForm)copiedValue;
				
				langForm.setTitle(copiedForm.getTitle());
				langForm.setContent(copiedForm.getContent());
				
				getShortcutCtrl().saveCommonWord((CommonWordEditor) null, langForm);
			}
		}
	}
	
	@Override
	public void onControlResized(ControlEvent e) {
		// Re-lays the add button after a resize so it stays centered while the tree is empty.
		super.onControlResized(e);
		if (this.getRoot().getChildCount() > 0) {
			hideAddButton();
		} else {
			layoutAddButton(showAll);
		}
	}
	
	private CommonTypeBtn layoutAddButton(boolean showAll) {
		// Centers the button horizontally at y = 50. Example: client width 300 and button width
		// 160 give x = 70. Adding is allowed by scope: company scope needs the shared right, the
		// user's own scope needs the personal right, and any other scope needs
		// RE_CCCOMMONLANG_OTHER_UP.
		CommonTypeBtn addTypeButton = getAddButton();
		
		Rectangle bounds = addTypeButton.getBounds();
		if (bounds == null) {
			bounds = new Rectangle(0, -200, 160, 28);
			addTypeButton.setBounds(bounds);
		}
		Rectangle clientArea = this.getClientArea();
		bounds.x = (clientArea.width - bounds.width) / 2;//居中
		bounds.y = 50;
		addTypeButton.setBounds(bounds);
		
		boolean canAdd = false;
		// 查找新加类别权限
		boolean hasHideComp = getShortcutCtrl().memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_HIDECOMP.name());// 共享
		boolean hasSelfUp = getShortcutCtrl().memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_SELF_UP.name());// 个人
		boolean hasOtherUp = getShortcutCtrl().memoryService.hasPrivilege(Privileges.RE_CCCOMMONLANG_OTHER_UP.name());
		BaseCustInfoForm custForm = getShortcutCtrl().getCurrentCustomer();
		
		String selectedScope = commonWord.getSelectedScopeId();
		// 查看 selected Scope
		if (KSUtil.isEmpty(selectedScope)) {
			// With no scope selected, the shared right or the personal right is enough to add.
			if (hasHideComp || hasSelfUp) { // 只要有一个就可以
				canAdd = true;
			}
		} else {
			if (selectedScope.equals(String.valueOf(custForm.getBaseCompId()))) {
				if(hasHideComp){// 共享类别
					canAdd = true;
				}
			} else if (selectedScope.equals(String.valueOf(custForm.getBaseCustomerId()))) { // 选中的是自己
				if (hasSelfUp) {
					canAdd = true;
				}
			} else {
				if ( hasOtherUp) {
					canAdd = true;
				}
			}
		}
		
		boolean noWord = false;
		int nodeCount = this.getRoot().getChildCount();
		String keyword = commonWord.getKeyword();
		// Every caller reaches this only with no top-level nodes, so noWord is false just when a
		// search keyword is active.
		if (nodeCount < 1 && KSUtil.isEmpty(keyword)) {
			noWord = true;
		}
		if (noWord) {
			addTypeButton.setNoWord(false);//重置项目状态
		}
		addTypeButton.setShowTip(canAdd);
		// The no-phrase state is set only for an empty search result while adding is allowed.
		// Otherwise the no-phrase flag is cleared and the button redrawn.
		if (!noWord && canAdd) {
			addTypeButton.setNoWordState(showAll);
		} else {
			addTypeButton.setNoWord(false);
			addTypeButton.redraw();
		}
		return addTypeButton;
	}
	
	private CommonTypeBtn getAddButton() {
		// Created once. An event with doit true schedules a refresh; one with doit false starts a
		// new top-level category. It starts parked at y = -200 with size 160 by 130.
		if (typeBtn == null) {
			typeBtn = new CommonTypeBtn(this, SWT.DOUBLE_BUFFERED, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (event.doit) {
						commonWord.scheduleRefresh();
					} else {
						addNewType(null);
					}
				}
			});
			typeBtn.setBackground(swtResources.getColor(R.color_white));
			typeBtn.setKeyword(Messages.word_addtyperoot);
			Rectangle bounds = typeBtn.getBounds();
			if (bounds == null) {
				bounds = new Rectangle(0, -200, 160, 130);
				typeBtn.setBounds(bounds);
			} else {
				bounds.y = -200;
				bounds.width = 160;
				bounds.height = 130;
				typeBtn.setBounds(bounds);
			}
			typeBtn.setLayoutData(new GridData(bounds.width, bounds.height));
		}
		return typeBtn;
	}
	
	/**
	 * When refreshing, both maps and all nodes are cleared and the button is centered at y = 50
	 * with its active tip on. Otherwise the button is hidden.
	 */
	public void resetTree(boolean refreshing) {
		CommonTypeBtn addTypeButton = getAddButton();
		addTypeButton.setActiveTip(refreshing);
		
		if (refreshing) {
			if (headItems != null) {
				headItems.clear();
			}
			if (langItems != null) {
				langItems.clear();
			}
			this.clearItems();
			
			Rectangle bounds = addTypeButton.getBounds();
			if (bounds == null) {
				bounds = new Rectangle(0, -200, 160, 28);
				addTypeButton.setBounds(bounds);
			}
			Rectangle clientArea = this.getClientArea();
			bounds.x = (clientArea.width - bounds.width) / 2;//居中
			bounds.y = 50;
			addTypeButton.setBounds(bounds);
		} else {
			hideAddButton();
		}
	}
	
	public void hideAddButton() {
		moveAddButton(false);
	}
	
	public void moveAddButton(boolean active) {
		// Parks the button at y = -200 only when it exists and the tree has top-level nodes, so an
		// empty tree keeps it visible. Passing true also redraws.
		int size = this.getRoot().getChildCount();
		if (typeBtn != null && size > 0) {
			Rectangle bounds = typeBtn.getBounds();
			if (bounds != null) {
				bounds.y = -200;
			}
			typeBtn.setBounds(bounds);
			if (active) {
				this.redraw();
			}
		}
	}

	/**
	 * Returns null while a paste is marked as in progress, and otherwise the copied form.
	 */
	public Object getCopied() {
		if (pasting == true){
			return null;
		}
		return copiedValue;
	}

	public void setPasting(boolean pasting) {
		this.pasting = pasting;
	}
	
}
