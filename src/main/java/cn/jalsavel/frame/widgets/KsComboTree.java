/*
 * Implements a combo-like SWT control: a white row holding an icon label, a text field and a
 * drop-down arrow. The arrow, or a click on a read-only field, opens a borderless on-top Shell
 * with a Tree, placed directly under the control. Subclasses fill the tree through fillTree, and
 * the class can also build it from client-type forms or dialog-classification forms, keeping each
 * item's id in its KS.VALUE data. A single selection flows from the tree through applySelection
 * into the text field and icon, while check styles are read back as id strings or lists and shown
 * as comma-separated names. Typing searches item text and pinyin initials, and the shared
 * selectionPending flag decides whether a mouse click in the tree commits the selection.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.HistoryRecord;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.jboss.netty.util.internal.ConcurrentHashMap;

public abstract class KsComboTree extends KsEnableVisiblePanel implements ResourceInterface{

	/**
	 * Accepted values for setDataType. When one of them is set, the checked-item text is built
	 * from memory-service path descriptions instead of the raw item labels.
	 */
	public final static String CLIENT_TYPE_KEY = "clientType";
	public final static String CLAZZ_TYPE_KEY = "clazzType";

	/**
	 * Compared against HistoryRecord.class in the tree's selection listener; for that class a
	 * checkbox click applies the selection immediately.
	 */
	private Class targetClass;
	/**
	 * Optional item images swapped in on collapse and expand. While either is set, applySelection
	 * stops copying the item image to iconLabel, because item images then reflect expand state.
	 */
	private Image collapsedImage;
	private Image expandedImage;

	private Label iconLabel; /* 图标 */
	private Text textField; /* 文字框 */
	private Control arrowControl; /* 箭头 */
	private Shell popupShell; /* 弹出菜单 */
	private Tree tree; /* 树形结构 */
	/**
	 * Listeners registered through the overridden addKeyListener are kept here. They only receive
	 * events that the text field's key handler forwards to them.
	 */
	private List<KeyListener> keyListeners;

	/**
	 * Tree style bits are OR-ed with SWT.FULL_SELECTION when the tree is created. The check-style
	 * values also cause the popup to be built eagerly in init.
	 */
	private int style; /* 树的样式 */

	private List<CrmClientTypeForm> clientTypeForms; /* 客户分类的列表 */
	private boolean includeHidden; /* 是否包含隐藏的名片标签 */
	private int displayMode; /* 默认项 0:不设置名片标签 1:顶级分类 2:无默认项 其他:全部 */

	private List<OcDialogClassificationCfgForm> classificationForms; /* 对话分类的列表 */
	private Long selectedClassificationId; /* 选中的分类ID */
	private Integer selectedTypeId; /* 选中的名片标签ID */
	/**
	 * Set by tree selections and the select-all button. It is cleared by clicks in the tree, by a
	 * timer after expand or collapse, and at the end of the load and select methods. A click only
	 * commits the selection while this flag is true.
	 */
	private boolean selectionPending; /* 是否有待应用的选择 */

	/**
	 * A single shared Runnable created lazily by getHidePopupTask. Because the same instance is
	 * reused, timerExec(-1, task) can cancel a hide scheduled earlier.
	 */
	Runnable hidePopupTask;

	/**
	 * Changes select-all into a check-all-then-apply action, and enables parent/child check
	 * propagation in setChildrenChecked.
	 */
	private boolean multiSelect = false; /* 是否多选  */
	private String dataType = null; /* 数据类型 */



	public KsComboTree(Composite composite, int swtStyle) {
		this(composite, swtStyle, 0);
	}

	public KsComboTree(Composite composite, int swtStyle, int style) {
		this(composite, swtStyle, style, null);
	}

	/**
	 * The layout is applied through super.setLayout because this class overrides setLayout as a
	 * no-op. The grid has three columns with no margins or spacing, and init fills them in order:
	 * icon, text, arrow.
	 */
	public KsComboTree(Composite composite, int swtStyle, int style, Class c) {
		super(composite, swtStyle);
		this.targetClass = c;
		final GridLayout gridlayout = new GridLayout(3, false);
		gridlayout.marginHeight = 0;
		gridlayout.marginWidth = 0;
		gridlayout.verticalSpacing = 0;
		gridlayout.horizontalSpacing = 0;
		super.setLayout(gridlayout);

		init(swtStyle, style);
	}

	/**
	 * Left empty and final so that neither callers nor subclasses can replace the three-column
	 * grid that the constructor installs.
	 */
	@Override
	public final void setLayout(Layout layout) {
	}

	/**
	 * The text style starts from a fixed value. Only the READ_ONLY and FLAT bits of the caller's
	 * style are passed on to the Text.
	 */
	private void init(int swtStyle, int style) {
		this.style = style;
		int textStyle = 4;
		if((swtStyle & SWT.READ_ONLY) != 0){
			textStyle |= SWT.READ_ONLY;
		}
		if((swtStyle & SWT.FLAT) != 0){
			textStyle |= SWT.FLAT;
		}

		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9, 0));
		iconLabel.setAlignment(SWT.RIGHT);
		iconLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		iconLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, true));

		textField = new Text(this, textStyle);
		textField.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9, 0));
		textField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		textField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));

		arrowControl = createArrowControl(this, swtStyle);

		// For the two check styles, the popup and tree are built and filled now and then hidden.
		// Without this, calls such as setCheckedIds or getCheckedIdsString would find no tree
		// before the popup is first opened.
		if(this.style == SWT.CHECK || this.style == (SWT.FULL_SELECTION | SWT.CHECK)){
			getPopupShell();
			/* 填充内容*/
			fillTree(tree);

			popupShell.setVisible(false);
		}

		bindListeners();
	}

	/**
	 * Protected so that subclasses can supply a different arrow. It both assigns the field and
	 * returns it, and init stores the return value, so an override must return the control to be
	 * used.
	 */
	protected Control createArrowControl(final KsComboTree parent, int swtStyle) {
		int buttonStyle = SWT.ARROW | SWT.DOWN;
		if((swtStyle & SWT.FLAT) != 0){
			buttonStyle |= SWT.FLAT;
		}
		arrowControl = new Button(this, buttonStyle);
		arrowControl.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9, 0));
		arrowControl.setLayoutData(new GridData(GridData.END, SWT.FILL, false, true));
		return arrowControl;
	}

	private void bindListeners() {
		// The popup shell's parent is the top-level shell, not this composite, so it has to be
		// disposed explicitly together with the combo.
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if(popupShell != null && !popupShell.isDisposed()){
					popupShell.dispose();
				}
			}
		});
		addFocusListener(new FocusAdapter() {//焦点获得到下拉框的时候，也就焦点到下拉框文本框上。
			public void focusGained(final FocusEvent focusEvent) {
				textField.setFocus();
			}
		});

		// Toggles the popup: it hides a visible popup, and otherwise rebuilds and refills a
		// missing or disposed one, positions it under the control and opens it. It is attached to
		// the arrow, and to the text field only for read-only combos.
		MouseClickListener clickListener = new MouseClickListener() {
			public void mouseDown(final MouseEvent mouseEvent) {
				/* 主要用来显示和隐藏下拉框 */
				boolean hideFlag = popupShell != null && !popupShell.isDisposed() && popupShell.getVisible();
				if(hideFlag){//如果弹窗可视，则隐藏
					popupShell.setVisible(false);
				}else{
					/* 有些情况,重新把列表刷新一下 */
					if(popupShell == null || popupShell.isDisposed()){
						getPopupShell();
						fillTree(tree);
					}
					if(positionPopup()){// 调整弹窗的位置
						popupShell.open();
					}
				}
			}
		};

		if(arrowControl != null && !arrowControl.isDisposed()){
			arrowControl.addMouseListener(clickListener);
		}

		// This checks the composite's own style, i.e. the swtStyle passed to the constructor. An
		// editable combo gets the search, focus and key handlers instead of the toggle.
		if((this.getStyle() & SWT.READ_ONLY) != 0){
			textField.addMouseListener(clickListener);
		}else{
			/* 不是只读的情况，丢失焦点回收弹窗 */
			textField.addFocusListener(new FocusAdapter() {
				public void focusLost(final FocusEvent focusEvent) {
					// The popup stays open when focus moved into it, because the popup is then the
					// active shell; this is what lets the user click into the tree.
					if(popupShell != null && !popupShell.isDisposed() && popupShell != getDisplay().getActiveShell()){//焦点不在弹窗上，隐藏树结构信息。
						popupShell.setVisible(false);
					}
				}
			});
			// Key presses go to the registered listeners in order, and forwarding stops as soon as
			// one of them sets doit to false.
			textField.addKeyListener(new KeyAdapter() {
				public void keyPressed(final KeyEvent keyEvent) {
					if(keyListeners != null){
						for(final KeyListener keyListener : keyListeners){
							if(!keyEvent.doit)
								break;
							keyListener.keyPressed(keyEvent);
						}
					}
				}

				private void fireKeyReleased(KeyEvent keyEvent){
					if(keyListeners != null){
						for(final KeyListener keyListener : keyListeners){
							if(!keyEvent.doit)
								break;
							keyListener.keyReleased(keyEvent);
						}
					}
				}


				// Enter with no visible popup goes straight to the listeners. In the other cases
				// an empty field hides the popup, and a live popup is repositioned and shown after
				// cancelling any pending hide; that key release is then not forwarded.
				public void keyReleased(final KeyEvent keyEvent) {
					if(keyEvent.keyCode == SWT.CR || keyEvent.keyCode == SWT.KEYPAD_CR){
						if(popupShell == null || !popupShell.getVisible()){
							fireKeyReleased(keyEvent);
							return;
						}
					}else if(keyEvent.keyCode == SWT.ARROW_DOWN || keyEvent.keyCode == SWT.ARROW_UP){
						if(popupShell != null && !popupShell.getVisible()){

						}
					}
					if(((Text)keyEvent.widget).getText().trim().length() < 1 
							&& popupShell != null && popupShell.getVisible()){
						popupShell.setVisible(false);
					}else if(positionPopup()){
						// A negative delay cancels the hide that a shell deactivation may have
						// scheduled, so the popup does not vanish while the user is typing.
						popupShell.getDisplay().timerExec(-1, getHidePopupTask());
						popupShell.setVisible(true);
						return;
					}else if(popupShell != null){
						popupShell.setVisible(false);
					}
					fireKeyReleased(keyEvent);
				}
			});

			// A left click selects all text so the next keystroke replaces it. It also recreates
			// the popup if needed, so that the modify listener has a tree to search, but it does
			// not open the popup.
			textField.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					if(e.button == 1){
						textField.selectAll();
						/* 有些情况,重新把列表刷新一下 */
						if(popupShell == null || popupShell.isDisposed()){
							getPopupShell();
							fillTree(tree);
						}
					}
				}
			});

			// Rejects an inserted text that is exactly one space. For example, typing a space is
			// blocked, while pasting "a b" is let through.
			textField.addListener(SWT.Verify, new Listener() {

				public void handleEvent(Event event) {
					if(" ".equals(event.text)){
						event.doit = false;
						return;
					}
				}
			});

			textField.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					Text text = (Text)e.widget;
					String str = text.getText().trim();
					// The default-item labels and empty text are skipped, so setting the field to
					// one of them programmatically does not start a search or show an error tip.
					if("".equals(str) || "不设置名片标签".equals(str) || "全部".equals(str)){
						return;
					}

					try{
						//自动选中
						if(tree != null && !selectionPending){
							iconLabel.setImage(null);
							iconLabel.setVisible(false);
							iconLabel.getParent().layout();


							TreeItem[] items = tree.getItems();
							if(items!=null && items.length>0){
								// When the first top-level item is the "不设置名片标签" default, later
								// entries are copied one slot to the left, so that default item is
								// not searched.
								if(items[0].getText().equals("不设置名片标签")){
									for(int i=0; i < items.length-1; i++){
										items[i]=items[i+1];
									}
								}
							}

							// When nothing matches, an error tip is shown for three seconds and
							// focus is returned to the field so the user can correct the input.
							if(!findItemByText(str, items)){
								SWTUtil.show3SecondErrorTip(getParent(), "未能找到相关信息");
								text.setFocus();
							}

						}
					}catch (Exception e2) {
						PrintInfoUtil.print("查输入的客户内容 ", e2);
					}
				}

			});
		}
	}

	/**
	 * Searches depth-first, pre-order, and stops at the first item whose text contains str
	 * ignoring case, or whose pinyin initials contain it. That item and all its ancestors are
	 * expanded and it becomes the tree selection. Returns false for a null array or when nothing
	 * matches.
	 */
	private boolean findItemByText(String str, TreeItem[] items) {
		if (items == null) {
			return false;
		}

		for (int i = 0; i < items.length; i++) {
			TreeItem item = items[i];
			String text = item.getText();

			String upperStr = str.toUpperCase();
			if (text.toUpperCase().contains(upperStr) || toPinyinAbbr(text).toUpperCase().contains(upperStr)) {
				item.setExpanded(true); /* 让其展开 */

				// 把父级也展开
				TreeItem parentItem = item.getParentItem();
				expandParents(parentItem);
				tree.setSelection(item);
				return true;
			}

			TreeItem[] subItems = item.getItems();
			
			if(subItems!=null && subItems.length>0){
				boolean isFind = findItemByText(str, subItems);
				
				if(isFind){
					return true;
				}
			}
		}


		return false;
	}

	/**
	 * For each character, pinyin4j returns its readings or null for non-Chinese characters. The
	 * first letter of the first reading is taken, and other characters are kept as they are. For
	 * example, "北京A" gives "bjA". Multi-reading characters always use their first reading.
	 */
	public static String toPinyinAbbr(String str) {
		String pinyinAbbr = "";
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);

			if (pinyins != null) {
				// 取第一个拼音的首字母
				pinyinAbbr += pinyins[0].charAt(0);
			} else {
				pinyinAbbr += c; // 不是汉字直接加入
			}
		}
		return pinyinAbbr;

	}

	/**
	 * Expands the given item and then recurses up through getParentItem until the root, so a
	 * nested match becomes visible.
	 */
	private void expandParents(TreeItem parentItem) {
		if(parentItem==null){
			return;
		}
		parentItem.setExpanded(true);
		this.expandParents(parentItem.getParentItem());
	}


	abstract protected void fillTree(Tree tree);


	/**
	 * 刷新客户分类列表
	 */
	public void reloadClientTypes(){
		// Replays the last arguments stored by loadClientTypes. It is useful after the popup has
		// been recreated, because loadClientTypes saves its arguments even when there is no tree
		// yet.
		loadClientTypes(clientTypeForms, includeHidden, displayMode);
	}
	/**
	 * 设置客户分类列表
	 * @param clientTypeForms 客户分类列表
	 * @param includeHidden 是否包含隐藏的名片标签
	 */
	public void setClientTypes(List<CrmClientTypeForm> clientTypeForms, boolean includeHidden){
		loadClientTypes(clientTypeForms, includeHidden, 0);
	}

	/**
	 * 加载客户分类列表
	 * @param clientTypeForms 客户分类列表
	 * @param includeHidden 是否包含隐藏的名片标签
	 * @param displayMode 默认项 0:不设置名片标签 1:顶级分类 2:无默认项 其他:全部
	 */
	@SuppressWarnings("unchecked")
	public void loadClientTypes(List<CrmClientTypeForm> clientTypeForms, boolean includeHidden, int displayMode){
		try{
			// The arguments are stored before the null checks, so a call made before the popup
			// exists still takes effect on the next reloadClientTypes.
			this.clientTypeForms = clientTypeForms;
			this.includeHidden = includeHidden;
			this.displayMode = displayMode;

			if(this.tree == null || clientTypeForms == null){
				return;
			}

			(this.tree).removeAll();
			// Maps each type id to its created TreeItem. Children are placed under these items, so
			// a form can only attach directly if its parent appears earlier in the list; the rest
			// are left for attachOrphans.
			Map<Integer,TreeItem> allItems = new ConcurrentHashMap<Integer,TreeItem>();
			List<CrmClientTypeForm> orphans = new ArrayList<CrmClientTypeForm>(); /* 子类型找不到父类型的情况 */
			boolean selected = false; /* 选中某一项 */

			/* 建立默认项 */
			TreeItem defaultTreeItem = null;
			// The default item is created first and carries a null value, so getSelectedTypeId
			// returns null when it is selected.
			if(0 == displayMode){//0:不设置名片标签
				defaultTreeItem = new TreeItem(this.tree, SWT.CHECK);
				defaultTreeItem.setData(KS.VALUE, null);
				defaultTreeItem.setText("不设置名片标签");
			}else if(1 == displayMode){// 1:顶级分类
				defaultTreeItem = new TreeItem(this.tree, SWT.CHECK);
				defaultTreeItem.setData(KS.VALUE, null);
				defaultTreeItem.setText("顶级分类");
			}else if(2 == displayMode){// 2:无默认项
				//
			}else{
				defaultTreeItem = new TreeItem(this.tree, SWT.CHECK);
				defaultTreeItem.setData(KS.VALUE, null);
				defaultTreeItem.setText(Messages.base_all);
			}
			TreeItem newItem = null;
			
			for(CrmClientTypeForm clientTypeForm : clientTypeForms){
				Integer parentId = clientTypeForm.getParentId();
				Integer typeId = clientTypeForm.getTypeid();
				/* 类型ID为100且不包含隐藏的名片标签时跳过 */
				if(typeId.intValue() == 100 && !includeHidden){
					continue;
				}

				// A null parent id or -1 marks a top-level type. Any other parent id must already
				// be in allItems at this point.
				if(parentId == null || NumberUtils.isEqualsInt(parentId, -1)){
					newItem = new TreeItem(this.tree, SWT.CHECK); /* 顶级 */
				}else{
					TreeItem item = (TreeItem)allItems.get(parentId);
					if(item != null){
						/* 子类,限定显示层数 */
						if(displayMode == 1){//如果是 1:顶级分类
							// countDepth counts the parent item and all its ancestors. In mode 1 a
							// parent with depth 4 or more gets no children, so items sit at most
							// four levels deep. For example, parent depth 3 gives a child at depth
							// 4, and parent depth 4 means the child is skipped. Skipped items are
							// not registered, so their own children go to the orphan list.
							int count = countDepth(item);

							if(count > 3){
								continue; /* 层数过深,不显示 */
							}else{
								newItem = new TreeItem(item, SWT.CHECK);
							}
						}else{
							newItem = new TreeItem(item, SWT.CHECK);
						}
					}else{
						/* 没有找到父类的 */
						orphans.add(clientTypeForm);
						continue;
					}
				}
				// fillItem sets the text, value and icon and registers the item. It returns true
				// when the item matches selectedTypeId, and that item is then already selected.
				if(newItem != null && fillItem(newItem, clientTypeForm, allItems)){
					selected = true;
				}
			}

			if(orphans.size() > 0){
				attachOrphans(orphans, allItems, 1);
			}
			/* 如果没有选中的,把默认项选中 */
			if(!selected && defaultTreeItem != null){
				(this.tree).setSelection(defaultTreeItem);
			}
		}catch (Exception e) {
			PrintInfoUtil.print(" 设置名片标签数据", e);
		}
	}


	public void reloadClassifications(){
		loadClassifications(classificationForms,selectedClassificationId);
	}
	@SuppressWarnings("unchecked")
	public void loadClassifications(List<OcDialogClassificationCfgForm> classificationForms, Long selectedId){
		this.classificationForms = classificationForms;
		this.selectedClassificationId = selectedId;

		// Without a tree or forms, the field just shows the "all" message. The arguments are still
		// stored so that reloadClassifications can rebuild the tree later.
		if(this.tree == null || classificationForms == null){
			textField.setText(Messages.base_all);
			return;
		}

		(this.tree).removeAll();
		List<OcDialogClassificationCfgForm> orphans = new ArrayList<OcDialogClassificationCfgForm>(); /* 子类型找不到父类型的情况 */
		Map<Long,TreeItem> itemMap = new ConcurrentHashMap<Long,TreeItem>();

		TreeItem selected = null;
		for(OcDialogClassificationCfgForm form : classificationForms){
			Long pid = form.getPid();
			TreeItem newItem = null;

			if(pid != null && pid >= 1){
				TreeItem parentItem = itemMap.get(pid);
				if(parentItem != null){
					newItem = new TreeItem(parentItem, SWT.CHECK);
					String parentName = (String)parentItem.getData(KS.NAME);
					newItem.setData(KS.NAME, parentName+"-"+form.getClassificationName());
					itemMap.put(form.getId(), newItem);
				}else{
					orphans.add(form);
				}

			}else{
				newItem = new TreeItem(this.tree, SWT.CHECK); /* 顶级 */
				newItem.setData(KS.NAME, form.getClassificationName()); //设置数据名称
				// Only top-level forms with a non-null id are registered, so forms whose pid
				// points at an unregistered id become orphans.
				if(form.getId() != null){
					itemMap.put(form.getId(), newItem);
				}
			}

			if(NumberUtils.isEqualsLong(selectedId, form.getId())){
				selected = newItem;
			}

			if(newItem != null){
				String signPic = form.getSignPic();
				// The signPic string is converted to an Integer before it is mapped to an icon id.
				// When no icon id results, the item image is set to null.
				String iconId = KSUtil.getClientTypeIcon(KSUtil.getInteger(signPic));
				Image image = null;
				if(KSUtil.isNotEmpty(iconId)){
					image = swtResources.getImage(iconId);
				}
				newItem.setImage(image);
				newItem.setText(form.getClassificationName());
				newItem.setData(KS.VALUE, form.getId());
			}
		}

		if(orphans.size() > 0){
			for(OcDialogClassificationCfgForm form : orphans){
				Long pid = form.getPid();
				TreeItem newItem = null;
				TreeItem parentItem = itemMap.get(pid);
				if(parentItem != null){
					newItem = new TreeItem(parentItem, SWT.CHECK);
					String parentName = (String) parentItem.getData(KS.NAME);
					newItem.setData(KS.NAME, parentName+"-"+form.getClassificationName());
					itemMap.put(form.getId(), newItem);
				}
				if(NumberUtils.isEqualsLong(selectedId, form.getId())){
					selected = newItem;
				}
				if(newItem != null){
					String signPic = form.getSignPic();
					String iconId = KSUtil.getClientTypeIcon(KSUtil.getInteger(signPic));
					Image image = null;
					if(KSUtil.isNotEmpty(iconId)){
						image = swtResources.getImage(iconId);
					}
					newItem.setImage(image);
					newItem.setText(form.getClassificationName());
					newItem.setData(KS.VALUE, form.getId());
				}
			}
		}

		// The matched item's plain name, not its KS.NAME path, is written to the field. Without a
		// match the field keeps its current text.
		if(selected != null){
			(this.tree).setSelection(selected);
			textField.setText(selected.getText());
		}

		/* 让光标定位的末尾 */
		SWTUtil.setTextFocusToLast(textField);

		this.selectionPending = false;
	}

	/**
	 * 统计层数
	 */
	private int countDepth(TreeItem item){
		if(item == null){
			return 0;
		}
		int count = 0;
		while(item != null){
			++count;
			item = item.getParentItem();
		}
		return count;
	}

	/**
	 * Each call is one more pass over the forms that still lack a parent, since earlier passes may
	 * have created it. The depth parameter starts at 1 and is raised before each pass. In mode 1,
	 * passes run at depths 2 to 5. Otherwise at most nine passes run, at depths 2 to 10. Items
	 * attached here are created with SWT.NONE, and the selection result of fillItem is not used.
	 */
	private void attachOrphans(List<CrmClientTypeForm> orphans, Map<Integer,TreeItem> allItems, int depth){
		try{
			++depth;
			List<CrmClientTypeForm> newOrphans = new ArrayList<CrmClientTypeForm>();
			for(CrmClientTypeForm clientTypeListForm : orphans){
				//获得父分类ID
				Integer parentId = clientTypeListForm.getParentId();
				
				TreeItem item = allItems.get(parentId );

				if(item != null){
					fillItem(new TreeItem(item, SWT.NONE), clientTypeListForm,allItems);
				}else{
					newOrphans.add(clientTypeListForm);
				}
			}

			if(displayMode == 1 && depth > 4){
				/* 层数过深,不再继续 */
			}else if(newOrphans.size() > 0 && depth < 10){
				attachOrphans(newOrphans, allItems, depth);
			}

		}catch (Exception e) {
			PrintInfoUtil.print("没有找到父类的,重新查一次", e);
		}
	}

	/**
	 * 设置选中的名片标签
	 * @param typeId 等待选中的名片标签ID
	 */
	public void setSelectedTypeId(Integer typeId){
		try{
			this.selectedTypeId = typeId;

			if(this.tree != null){
				selectItemById(typeId);
			}else{
				boolean selected = false;
				if(this.clientTypeForms != null){
					for(CrmClientTypeForm clientTypeForm : this.clientTypeForms){
						if(NumberUtils.isEqualsInt(clientTypeForm.getTypeid(), typeId)){
							String iconId = KSUtil.getClientTypeIcon(clientTypeForm.getSignPic());
							Image image = null;
							if(KSUtil.isNotEmpty(iconId)){
								image = swtResources.getImage(iconId);
							}
							iconLabel.setImage(image);
							iconLabel.setVisible(true);
							textField.setText(clientTypeForm.getTypename());
							selected = true;
							break;
						}
					}
				}
				if(!selected){
					if(displayMode == 1){//1:顶级分类
						textField.setText("顶级分类");
					}else if(displayMode == 0){//0:不设置名片标签
						textField.setText("不设置名片标签");
					}else if(displayMode == 2){//2:无默认项
						//
					}else{
						textField.setText(Messages.base_all);
					}
					iconLabel.setImage(null);
					iconLabel.setVisible(true);
				}
			}

			iconLabel.getParent().layout();
			this.selectionPending = false;
		}catch (Exception e) {
			PrintInfoUtil.print("设置名片标签选中", e);
		}
	}

	/**
	 * findItemById also sets the tree selection as a side effect. When nothing is found, mode 0
	 * clears the text and deselects, and the other modes show the "all" label and select the first
	 * top-level item.
	 */
	private void selectItemById(Integer typeId){
		TreeItem[] items = this.tree.getItems();
		TreeItem targetItem = findItemById(items,typeId);

		if(targetItem != null){
			textField.setText(targetItem.getText());
			iconLabel.setImage(targetItem.getImage());
			iconLabel.setVisible(true);
		}else{
			if(displayMode == 0){//不设置名片标签
				textField.setText("");
				TreeItem[] olds = this.tree.getSelection();
				if(olds!=null && olds.length>0){
					this.tree.deselect(olds[0]);
				}
			}else{
				textField.setText(Messages.base_all);
				this.tree.setSelection(items[0]);
			}
			iconLabel.setImage(null);
			iconLabel.setVisible(false);
		}

	}

	/**
	 * Searches pre-order. A direct match selects the item and ends the loop. Once a subtree has
	 * found the item, later siblings' subtrees are no longer searched.
	 */
	private TreeItem findItemById(TreeItem[] items, Integer typeId){
		if(items == null){
			return null;
		}
		TreeItem targetItem = null;
		for(TreeItem treeItem : items){

			if(NumberUtils.isEqualsInt(typeId, NumberUtils.object2Integer(treeItem.getData(KS.VALUE)))){
				this.tree.setSelection(treeItem);
				targetItem = treeItem;
				break;
			}

			TreeItem[] subItems = treeItem.getItems();
			if(targetItem == null && subItems != null && subItems.length > 0){
				targetItem = findItemById(subItems,typeId);
			}
		}

		return targetItem;
	}

	/**
	 * 获得选中的名片标签
	 */
	public Integer getSelectedTypeId(){

		TreeItem[] items = null;
		try{
			if(tree != null){
				items = (this.tree ).getSelection();

				if(items != null && items.length > 0){
					this.selectedTypeId = NumberUtils.object2Integer(items[0].getData(KS.VALUE));
				}
			}
		}catch (Exception e) {
			PrintInfoUtil.print("取名片标签选择的数据", e);
		}
		return this.selectedTypeId;
	}

	/**
	 * 获得选中的分类
	 */
	public OcDialogClassificationCfgForm getSelectedClassification(){
		OcDialogClassificationCfgForm cf = new OcDialogClassificationCfgForm();
		if(tree == null){
			return cf;
		}
		TreeItem[] items = (this.tree ).getSelection();

		if(items != null && items.length > 0){
			TreeItem treeItem = items[0];
			Long id = NumberUtils.object2Long(treeItem.getData(KS.VALUE));
			String name = (String)treeItem.getData(KS.NAME);
			cf.setId(id);
			cf.setClassificationName(name);
		}else{
			return cf;
		}

		return cf;
	}

	/**
	 * Every item is registered in allItems under its type id whether or not it matches. A match
	 * also resets the horizontal scrollbar to 0 so the selected row is shown from its left edge.
	 */
	private boolean fillItem(TreeItem newItem, CrmClientTypeForm clientTypeForm, Map<Integer,TreeItem> allItems){

		Integer typeId = clientTypeForm.getTypeid();
		newItem.setText(clientTypeForm.getTypename());
		newItem.setData(KS.VALUE, typeId);

		String iconId = KSUtil.getClientTypeIcon(clientTypeForm.getSignPic());
		Image image = null;
		if(KSUtil.isNotEmpty(iconId)){
			image = swtResources.getImage(iconId);
		}
		newItem.setImage(image);

		if(NumberUtils.isEqualsInt(this.selectedTypeId, typeId)){
			this.tree.setSelection(newItem);
			ScrollBar horizontalBar = this.tree.getHorizontalBar(); //获得水平滚动条。
			if(horizontalBar != null){
				horizontalBar.setSelection(0);
			}
			allItems.put(typeId,newItem);
			return true;
		}

		allItems.put(typeId,newItem);
		return false;
	}

	/**
	 * Builds the popup lazily and again after disposal: a 230×210 on-top, borderless shell with a
	 * bordered container and the tree. The listeners attached to the tree here work together with
	 * selectionPending and applySelection. A deactivated popup is hidden 100 ms later through the
	 * shared hide task.
	 */
	public Shell getPopupShell() {
		if(popupShell == null || popupShell.isDisposed()){
			popupShell = new Shell(getShell(), SWT.ON_TOP | SWT.BORDER | SWT.NO_TRIM);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			popupShell.setLayout(layout);
			popupShell.setSize(230, 210);

			popupShell.addShellListener(new ShellAdapter() {
				public void shellDeactivated(final ShellEvent shellEvent) {
					PrintInfoUtil.print("=================popup==============");
					popupShell.getDisplay().timerExec(100, getHidePopupTask());
				}
			});

			final Composite treeContainer = new Composite(popupShell, SWT.BORDER);
			treeContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

			GridLayout treeLayout = new GridLayout(1, false);
			treeLayout.marginWidth = 0;
			treeLayout.marginHeight = 0;
			treeLayout.horizontalSpacing = 0;
			treeLayout.verticalSpacing = 0;
			treeContainer.setLayout(treeLayout);

			tree = new Tree(treeContainer, SWT.FULL_SELECTION | style);

			tree.setLayoutData(new GridData(GridData.FILL_BOTH));
			tree.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9, 0));

			tree.addTreeListener(new TreeListener() {

				// When a custom expanded image is set, it replaces the item's image.
				// selectionPending is cleared 100 ms later, after the events of that click have
				// run.
				public void treeExpanded(TreeEvent treeEvent) {
					if (expandedImage != null) {
						((TreeItem) treeEvent.item).setImage(expandedImage);
					}
					getDisplay().timerExec(100, new Runnable() {
						public void run() {
							selectionPending = false;
						}
					});
				}


				public void treeCollapsed(TreeEvent treeEvent) {
					if (collapsedImage != null) {
						((TreeItem) treeEvent.item).setImage(collapsedImage);
					}
					getDisplay().timerExec(100, new Runnable() {
						public void run() {
							selectionPending = false;
						}
					});
				}
			});

			// Paints the selection colour across the full client width instead of just the cell.
			// Clearing SELECTED afterwards stops the native selection from being drawn as well.
			// Both gradient ends use the same colour, so the result is a solid fill. The GC
			// foreground is left as white afterwards.
			tree.addListener(SWT.EraseItem, new Listener() {

				final Color gradientStart = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
				final Color gradientEnd = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);

				public void handleEvent(Event event) {
					/* 只考虑背景颜色,不负责高亮的渐变 */
					event.detail &= ~(SWT.HOT);
					if ((event.detail & SWT.SELECTED) == 0) {
						return;
					}
					int clientWidth = tree.getClientArea().width;

					GC gc = event.gc;
					Color oldForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
					Color oldBackground = gc.getBackground();

					gc.setForeground(gradientStart);
					gc.setBackground(gradientEnd);
					gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
					gc.fillRectangle(0, event.y, clientWidth, event.height);

					gc.setForeground(oldForeground);
					gc.setBackground(oldBackground);

					event.detail &= ~SWT.SELECTED;
				}
			});

			// The select-all and clear buttons are added only for this one tree-style value,
			// placed between two filler labels that keep them centred.
			if(style == 32){
				Composite composite = new Composite(treeContainer, 0);
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.heightHint = 30;
				composite.setLayoutData(gd);

				GridLayout layout2 = frameUtil.createGridLayout(4);
				layout2.horizontalSpacing = 5;
				composite.setLayout(layout2);

				Label label = new Label(composite, 0);
				/* 占位,使按钮居中 */
				label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				

				KSArrowBtn btn_selall = new KSArrowBtn(composite, 0);
				btn_selall.setLabel(Messages.base_allsel);
				btn_selall.setHitArea(null);
				btn_selall.setForeground(swtResources.getColor(R.color_black));
				btn_selall.initImageWithFrames(R.auto_btn, 5, new Listener() {
					public void handleEvent(final Event event) {
						selectionPending = true;
						StringBuffer buffer = new StringBuffer();
						
						// There are three behaviours here. Multi-select checks every top-level
						// item, lets setChildrenChecked check its direct children, and applies the
						// current selection. Without a known dataType, every item is checked and
						// the field lists all names in pre-order, separated by commas. With a
						// known dataType, the ids of all items are collected and shown as
						// memory-service paths.
						if(multiSelect){
							TreeItem[] items =  tree.getItems();
							for(TreeItem item : items){//顶级分类
								item.setChecked(true);
								setChildrenChecked(item, true);	
							}
							
							applySelection();
							selectionPending = true;
							
						}else if(dataType == null || (!dataType.equals(CLAZZ_TYPE_KEY) && !dataType.equals(CLIENT_TYPE_KEY))){					
							TreeItem[] items =  tree.getItems();
							for(TreeItem item : items ){//顶级分类
								item.setChecked(true);
								buffer.append(item.getText()).append(",");
								
								appendSubItemNames(buffer,item);
							}
							// The trailing comma is removed. If no item has text, the field falls
							// back to the "all" message.
							String finalText = Messages.base_all;
							int strLen = buffer.length();
							if(strLen > 0){
								finalText = buffer.substring(0, strLen-1);
							}
							textField.setText(finalText);
							onCheckChanged();
						}else{
							List<Long> selectedTypeIds = new ArrayList<Long>();
							TreeItem[] items =  tree.getItems();
							for(TreeItem item : items ){//顶级分类
								item.setChecked(true);
								Object data = item.getData(KS.VALUE);
								if(data instanceof Long || data instanceof Integer){
									selectedTypeIds.add(NumberUtils.object2Long(data));
								}
								collectSubItemIds(selectedTypeIds,item);
							}
							
							if(CLAZZ_TYPE_KEY.equals(dataType)){
								//显示分类名称
								appendClassificationNames(selectedTypeIds, buffer);
							}else if(CLIENT_TYPE_KEY.equals(dataType)){
								//显示分类名称
								appendClientTypeNames(selectedTypeIds, buffer);
							}
							String finalText = Messages.base_all;
							int strLen = buffer.length();
							if(strLen > 0){
								finalText = buffer.substring(0, strLen-1);
							}
							textField.setText(finalText);
						}
					
					}
					
					private void appendSubItemNames(StringBuffer buffer, TreeItem treeItem) {
						
						TreeItem[] subItems = treeItem.getItems();
						if (subItems != null && subItems.length > 0) {
							int subLen = subItems.length;
							for(int i=0;i<subLen;i++){
								TreeItem subItem = subItems[i];
								subItem.setChecked(true);
								buffer.append(subItem.getText()).append(",");
								
								appendSubItemNames(buffer, subItem);
							}
						}
				
					}

					private void collectSubItemIds(List<Long> selectedTypeIds, TreeItem treeItem) {
						TreeItem[] subItems = treeItem.getItems();
						if (subItems != null && subItems.length > 0) {
							int subLen = subItems.length;
							for(int i=0;i<subLen;i++){
								TreeItem subItem = subItems[i];
								subItem.setChecked(true);
								
								Object data = subItem.getData(KS.VALUE);
								if(data instanceof Long || data instanceof Integer){
									selectedTypeIds.add(NumberUtils.object2Long(data));
								}
								collectSubItemIds(selectedTypeIds,subItem);
							}
								
						}
				
					}
				});

				KSArrowBtn btn_sel_empty = new KSArrowBtn(composite, 0);
				btn_sel_empty.setLabel(Messages.base_clempty);
				btn_sel_empty.setHitArea(null);
				btn_sel_empty.setForeground(swtResources.getColor(R.color_black));
				// Unchecks every item at every level and resets the field to the "all" message.
				// The onCheckChanged hook is then called so that subclasses can react.
				btn_sel_empty.initImageWithFrames(R.auto_btn, 5, new Listener() {
					public void handleEvent(final Event event) {
						TreeItem[] items =  tree.getItems();
						for(TreeItem item : items){//顶级分类
							item.setChecked(false);
							clearSubItems(item);						
						}					
						String finalText = Messages.base_all;
						textField.setText(finalText);
						onCheckChanged();
					}
					private void clearSubItems(TreeItem subItem) {
						if(subItem == null){
							return;
						}
						TreeItem[] items = subItem.getItems();
						if(items!=null && items.length>0){
							for(TreeItem item : items ){
								item.setChecked(false);
								clearSubItems(item);
							}
						}
						
					}
				});

				Label label2 = new Label(composite, SWT.NULL);
				/* 占位,使按钮居中 */
				label2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}

			tree.addSelectionListener(new SelectionAdapter() {//组件事件
				public void widgetSelected(final SelectionEvent selectionEvent) {
					Widget item = selectionEvent.item;
					// Only a checkbox toggle propagates checks, which happens in multi-select mode
					// only. Any selection at all marks the selection as pending.
					if(item instanceof TreeItem && SWT.CHECK == selectionEvent.detail){
						TreeItem treeItem = (TreeItem)item;
						setChildrenChecked(treeItem, treeItem.getChecked());
						
						if(targetClass != null && targetClass.equals(HistoryRecord.class)){
							applySelection();
						}
					}
					selectionPending = true;
				}
			});

			tree.addMouseListener(new MouseClickListener() {
				@Override//鼠标事件
				public void mouseClick(final MouseEvent mouseEvent) {
					/* 有待应用的选择且不是点在勾选框区域时,应用选择 */
					if(selectionPending && mouseEvent.x > 10){
						applySelection();
					}
					selectionPending = false;
				}
			});

			tree.addKeyListener(new KeyAdapter() {//按键
				@Override
				public void keyReleased(KeyEvent keyEvent) {
					PrintInfoUtil.print("  keyCode: " + keyEvent.keyCode);
					if(keyEvent.keyCode == SWT.CR || keyEvent.keyCode == SWT.KEYPAD_CR){
						applySelection();
					}
				}
			});
		}

		return popupShell;
	}

	/**
	 * Does nothing unless multiSelect is set. For a child, the parent is checked exactly when at
	 * least one of its children is checked. For a top-level item, its direct children take its
	 * state, and a childless item is unchecked unless it holds a BaseCustInfoForm. Exceptions are
	 * swallowed.
	 */
	private void setChildrenChecked(TreeItem treeItem, boolean checked) {
		try{
			if(treeItem == null){
				return;
			}
			
			
			
			if(multiSelect){
				TreeItem parenItem = treeItem.getParentItem();
				if(parenItem != null){
					TreeItem[] items = parenItem.getItems();
					boolean canChecked = false;
					
					if(items!=null && items.length>0){
						for(TreeItem item : items){
							boolean checked2 = item.getChecked();
							
							if(checked2){
								canChecked = true;
								break;
							}
						}
					}
					parenItem.setChecked(canChecked);
					
					
				}else{
					
					TreeItem[] subItems = treeItem.getItems();
					
					Object data = treeItem.getData(KS.VALUE);

					if(subItems != null && subItems.length > 0){
						for(TreeItem subItem : subItems ){
							subItem.setChecked(checked);
						}
					}else if(data instanceof BaseCustInfoForm){

					}else{
						treeItem.setChecked(false);
					}
					
					
				}
			}
		}catch (Exception e) {
		}

	}

	/**
	 * This assumes the popup and tree exist. The first selected item's trimmed text goes to the
	 * field, and the popup is hidden. With nothing selected, the field and popup are left
	 * unchanged.
	 */
	public void applySelection() {
		TreeItem[] items = (this.tree ).getSelection();
		TreeItem item = items.length < 1 ? null : items[0];
		if (item != null) {
			String finalText = KSUtil.getString(item.getText().trim());
			textField.setText(finalText);

			if (expandedImage == null && collapsedImage == null) {
				iconLabel.setImage(item.getImage());
				// An empty label hides the icon, so a blank selection does not leave an orphaned
				// icon.
				if ("".equals(finalText)) {
					iconLabel.setVisible(false);
				} else {
					iconLabel.setVisible(true);
				}

				iconLabel.getParent().layout();
			}
			popupShell.setVisible(false);
		}
	}
	
	/**
	 * 勾选状态改变后调用
	 */
	public void onCheckChanged(){
		
	}
	/**
	 * 重新根据checked更新文本框的显示
	 */
	public void updateTextFromTree() {
		try{
			TreeItem[] items;
			if(tree == null){
				return;
			}
			items = (this.tree ).getItems();
			StringBuffer buffer = new StringBuffer();
			if(items != null){
				appendCheckedLabels(buffer ,items);
				String finalText = Messages.base_all;
				int strLen = buffer.length();
				if(strLen > 0){
					finalText = buffer.substring(0, strLen-1);
				}
				textField.setText(finalText);
			}
		}catch (Exception e) {
			PrintInfoUtil.print("设置选中多个信息", e);
		}
	}
	/**
	 * 递归所有元素，显示其选择的信息
	 */
	private boolean appendCheckedLabels(StringBuffer buffer, TreeItem[] items ) {
		if(items == null || items.length < 1){
			return false;
		}
		boolean isFindChecked = false;//默认没有选中
		 
		for(TreeItem item : items ){
			TreeItem[] subItems = item.getItems();//节点下子节点
			if(subItems!=null && subItems.length>0){
				appendCheckedLabels(buffer ,subItems);
			}

			Object data = item.getData(KS.VALUE);
			// Only items whose value is a BaseCustInfoForm, Integer or Long count, so default
			// items with a null value never show up even when checked.
			if(item.getChecked() && (data instanceof BaseCustInfoForm || data instanceof Integer || data instanceof Long)){
				isFindChecked = true;
				buffer.append(item.getText()).append(",");
			}
		}
		return isFindChecked;
	}

	/**
	 * Collects the checked ids pre-order and shows their memory-service paths. When dataType is
	 * neither key, the buffer stays empty and the field shows the "all" message.
	 */
	public void refreshSelectedText() {
		try{
			TreeItem[] items;
			if(tree == null){
				return;
			}
			items = (this.tree ).getItems();
			StringBuffer buffer = new StringBuffer();
			if(items != null){
				
				List<Long> selectedIds = new ArrayList<Long>();
				collectCheckedIds(selectedIds,items);
				
				if(CLAZZ_TYPE_KEY.equals(dataType)){
					//显示分类名称
					appendClassificationNames(selectedIds, buffer);
				}else if(CLIENT_TYPE_KEY.equals(dataType)){
					//显示分类名称
					appendClientTypeNames(selectedIds, buffer);
				}
				
				
				
				String finalText = Messages.base_all;
				int strLen = buffer.length();
				if(strLen > 0){
					finalText = buffer.substring(0, strLen-1);
				}
				textField.setText(finalText);
			}
		}catch (Exception e) {
			PrintInfoUtil.print("设置选中多个信息", e);
		}
	}

	private void appendClassificationNames(List<Long> selectedIds,StringBuffer buffer ) {
		// The id-to-form map is rebuilt from the memory service on each call. Collectors.toMap
		// throws IllegalStateException if two forms share an id.
		Map<Long,OcDialogClassificationCfgForm> classfiMap = LocalSourceCtrl.getInstance().getMemoryService().getDialogClassifications().stream().collect(Collectors.toMap(OcDialogClassificationCfgForm::getId, Function.identity()));
		for(Long id : selectedIds){
			if(classfiMap.containsKey(id)){
				String classficationPath =  LocalSourceCtrl.getInstance().getMemoryService().describeDialogClassification(classfiMap, classfiMap.get(id));

				if(!StringUtils.isEmpty(classficationPath)){
					buffer.append(classficationPath).append(",");
				}
			}
		}		
	}
	private void appendClientTypeNames(List<Long> selectedIds,StringBuffer buffer ) {
		Map<Integer,CrmClientTypeForm> clientMap = LocalSourceCtrl.getInstance().getMemoryService().getClientTypes().stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid, Function.identity()));
		for(Long id : selectedIds){
			// Tree ids are Longs at this point and are converted to Integer, because client types
			// are keyed by an Integer type id.
			if(clientMap.containsKey(NumberUtils.object2Integer(id))){
				String classficationPath =  LocalSourceCtrl.getInstance().getMemoryService().describeClientType(clientMap , clientMap.get(NumberUtils.object2Integer(id)));

				if(!StringUtils.isEmpty(classficationPath)){
					buffer.append(classficationPath).append(",");
				}
			}
		}		
	}

	/**
	 * Walks pre-order, so a checked parent's id comes before its children's. Only Long or Integer
	 * values are collected.
	 */
	private boolean collectCheckedIds(List<Long> checkedIds, TreeItem[] items ) {
		if(items == null || items.length < 1){
			return false;
		}
		boolean isFindChecked = false;//默认没有选中
		for(TreeItem item : items ){
			
			Object data = item.getData(KS.VALUE);
			if(item.getChecked() && (data instanceof Long || data instanceof Integer)){
				isFindChecked = true;
				checkedIds.add(NumberUtils.object2Long(data));
			}
			
			TreeItem[] subItems = item.getItems();//节点下子节点
			if(subItems!=null && subItems.length>0){
				collectCheckedIds(checkedIds ,subItems);
			}


			
		}
		return isFindChecked;
	}
	/**
	 * 根据ID字符串设置选中项
	 * @param ids
	 */
	@SuppressWarnings("unchecked")
	public void setCheckedIds(String ids){
		TreeItem[] items;
		try{
			if(tree == null){
				return;
			}

			String finalText = "";
			List<Integer> intList = KSUtil.String2ListInteger(ids);

			items = (this.tree ).getItems();
			StringBuffer buffer = new StringBuffer();

			if(CLIENT_TYPE_KEY.equals(dataType) || CLAZZ_TYPE_KEY.equals(dataType)){

				markMatchingItems(items,intList,buffer);

				if(buffer.length() > 0){
					buffer.deleteCharAt(buffer.length() - 1);
					finalText = buffer.toString();
				}else{
					finalText = Messages.base_all;
				}
				textField.setText(finalText);

			}else{

				for(TreeItem item : items ){
					Object data = item.getData(KS.VALUE);
					boolean isFound = false;
					if(data instanceof BaseCustInfoForm && intList.size()>0){
						Integer id = ((BaseCustInfoForm)data).getBaseCustomerId(); 	
						
						for(Integer id2 : intList){
							if(NumberUtils.isEqualsInt(id, id2)){
								isFound = true;
								item.setChecked(true);
								buffer.append(item.getText()).append(",");
							}
						}
					}else if(data instanceof Integer){
						Integer pId = NumberUtils.object2Integer(data);
						for(Integer id2 : intList){
							if(NumberUtils.isEqualsInt(pId, id2)){
								isFound = true;
								item.setChecked(true);
								buffer.append(item.getText()).append(",");
							}
						}
					}else if(data instanceof Long){
						Long catId = NumberUtils.object2Long(data);
						// Long values are matched against the raw ids string by containsId, not
						// against the parsed integer list.
						if(containsId(ids, catId)){
							isFound = true;
							item.setChecked(true);
							buffer.append(item.getText()).append(",");
						}
					}
					if(!isFound){
						boolean hasChecked = false;//子节点是否有选中
						TreeItem[] subItems = item.getItems();//节点下子节点
						if(subItems!=null && subItems.length>0){
							hasChecked = markItemsFromList(buffer, intList, subItems,ids);
						}
						// hasChecked is only set by BaseCustInfoForm matches in markItemsFromList,
						// so only those mark the parent as checked.
						if(hasChecked){
							item.setChecked(hasChecked);
							
						}
					}
				}

				int strLen = buffer.length();
				if(strLen > 0){
					finalText = buffer.substring(0, strLen-1);
				}else{
					finalText = Messages.base_all;
				}
				textField.setText(finalText);
			}
		}catch (Exception e) {
			PrintInfoUtil.print("设置选中的数据", e);
		}
	}

	/**
	 * Visits every item and recurses into its children whether or not it matched. A match is
	 * labelled with its memory-service path, or with the item text if no path exists.
	 */
	private void markMatchingItems(TreeItem[] items, final List<Integer> selectedTypeIds,StringBuffer buffer) {
		if(items==null || items.length<=0){
			return;
		}
		for(TreeItem item : items ){
			Object data = item.getData(KS.VALUE);
			if(CLIENT_TYPE_KEY.equals(dataType)){
				Integer selectDItemId = NumberUtils.object2Integer(data);
				selectedTypeIds.stream().filter(id->NumberUtils.isEqualsInt(selectDItemId , id)).forEach(selectedId->{
					item.setChecked(true);
					String clazzName = getClientTypeName(NumberUtils.object2Integer(data));
					buffer.append(StringUtils.isEmpty(clazzName)?item.getText():clazzName).append(",");
				});
			}else if(CLAZZ_TYPE_KEY.equals(dataType)){
				Long selectDItemId = NumberUtils.object2Long(data);
				selectedTypeIds.stream().filter(id->NumberUtils.isEqualsLong(selectDItemId , NumberUtils.object2Long(id) )).forEach(selectedId->{
					item.setChecked(true);
					String clazzName = getClassificationName(NumberUtils.object2Long(data));
					buffer.append(StringUtils.isEmpty(clazzName)?item.getText():clazzName).append(",");
				});
			}
			
			markMatchingItems(item.getItems(),selectedTypeIds,buffer);
		}
		
	}
	private String getClassificationName(Long categoryId) {
		Map<Long,OcDialogClassificationCfgForm> classficationMap = LocalSourceCtrl.getInstance().getMemoryService().getDialogClassifications().stream().collect(Collectors.toMap(OcDialogClassificationCfgForm::getId, Function.identity()));
		if(classficationMap.containsKey(categoryId)){
			return LocalSourceCtrl.getInstance().getMemoryService().describeDialogClassification(classficationMap, classficationMap.get(categoryId));
		}
		return null;
	}

	private String getClientTypeName(Integer typeId) {
		Map<Integer,CrmClientTypeForm> clientTypeMap = LocalSourceCtrl.getInstance().getMemoryService().getClientTypes().stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid, Function.identity()));
		if(clientTypeMap.containsKey(typeId)){
			return LocalSourceCtrl.getInstance().getMemoryService().describeClientType(clientTypeMap, clientTypeMap.get(typeId));
		}
		return null;
	}
	
	
	/**
	 * Compares each trimmed comma part exactly with the id's decimal text. For example, " 12" in
	 * "3, 12,5" matches 12, but 1 does not match "12". A null string or id gives false.
	 */
	private static boolean containsId(String ids, Long id) {
		if(ids == null || id == null){
			return false;
		}
		String target = String.valueOf(id);
		for(String part : ids.split(",")){
			if(part.trim().equals(target)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks at one level of child items only. Long and Integer matches are checked, labelled and
	 * their parent expanded. Other values are treated as BaseCustInfoForm when the list is
	 * non-empty, and with an empty list the item is unchecked. Only BaseCustInfoForm matches set
	 * the return value.
	 */
	private boolean markItemsFromList(StringBuffer buffer, List<Integer> intList, TreeItem[] items,String ids) {
		if(intList ==null && items == null){
			return false;
		}
		boolean hasChecked = false;
		for(TreeItem item : items){
			Object data = item.getData(KS.VALUE);

			if(data instanceof Long){
				Long catId = NumberUtils.object2Long(data);
				if(containsId(ids, catId)){
					item.setChecked(true);
					TreeItem parentItem = item.getParentItem();
					parentItem.setExpanded(true);
					buffer.append(item.getText()).append(",");
				}
				continue;
			}else if(data instanceof Integer){
				Integer pId = NumberUtils.object2Integer(data);
				for(Integer id2 : intList){
					if(NumberUtils.isEqualsInt(pId, id2)){
						item.setChecked(true);
						buffer.append(item.getText()).append(",");
						
						TreeItem parentItem = item.getParentItem();
						parentItem.setExpanded(true);
					}
				}
			}else if(intList != null && intList.size()>0){
				Integer baseCustomerId = ((BaseCustInfoForm)data).getBaseCustomerId();
				
				
				if(intList.contains(baseCustomerId)){
					item.setChecked(true);
					buffer.append(item.getText()).append(",");
					if(!hasChecked){
						hasChecked = true;
					}
				}
			}else{
				item.setChecked(false);
			}
		}
		return hasChecked;
	}

	/**
	 * Compares two lists as multisets. Both lists are sorted in place, so callers see their own
	 * lists reordered. Lists of different size return false at once.
	 */
	public <T extends Comparable<T>> boolean sameElements(List<T> a, List<T> b) {
		if (a.size() != b.size()) {
			return false;
		}
		Collections.sort(a);
		Collections.sort(b);
		for (int i = 0; i < a.size(); i++) {
			if (!a.get(i).equals(b.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 取得选中的数据
	 */
	public String getCheckedIdsString(){
		TreeItem[] items;
		String ids = "";
		try{
			items = (this.tree ).getItems();
			StringBuffer buffer = new StringBuffer();
			appendCheckedIds(buffer,items);
			int strLen = buffer.length();
			if(strLen > 0){
				ids = buffer.substring(0, strLen-1);
			}
		}catch (Exception e) {
			PrintInfoUtil.print("取得选中的数据 ", e);
		}
		return ids;
	}

	/**
	 * 取得选中的ID列表
	 */
	public List<Integer> getCheckedIdList(){
		TreeItem[] items;
		List<Integer> intList = new ArrayList<Integer>();
		try{
			items = (this.tree ).getItems();
			if(items != null){
				for(TreeItem item : items){
					if(item.getChecked()){
						intList.add(NumberUtils.object2Integer(item.getData(KS.VALUE)));
					}
				}
			}
			
			if(intList.size() < 1){//如果选中内容为空，则返回tree绑定的数据列表
				List<Integer> linkedSites = (List<Integer>) this.tree.getData(KS.VALUE);
				if(linkedSites!=null && linkedSites.size()>0){
					intList.addAll(linkedSites);
				}
			}

		}catch (Exception e) {
			PrintInfoUtil.print("取得选中站点数据", e);
		}
		return intList;
	}

	private boolean appendCheckedIds(StringBuffer buffer, TreeItem[] items ) {
		if(items == null || items.length < 1){
			return false;
		}
		boolean isFindChecked = false;//默认没有选中
		for(TreeItem item : items ){
			TreeItem[] subItems = item.getItems();//节点下子节点
			if(subItems!=null && subItems.length>0){
				// The flag only ever takes the result of a recursive call, and those calls bottom
				// out at false. So each checked item with a usable value is appended, parents
				// after their children.
				isFindChecked = appendCheckedIds(buffer,subItems);
			}
			if(item.getChecked() && !isFindChecked){
				Object data = item.getData(KS.VALUE);
				if(data instanceof BaseCustInfoForm){
					Integer id = ((BaseCustInfoForm)data).getBaseCustomerId(); 
					buffer.append(id).append(",");
				}else if(data instanceof Integer){
					buffer.append(data).append(",");
				}else if(data instanceof Long){
					buffer.append(data).append(",");
				}
			}
		}
		return isFindChecked;
	}

	/**
	 * Created once and reused, because SWT can only cancel a scheduled runnable when it is given
	 * the same instance.
	 */
	private Runnable getHidePopupTask(){
		if(hidePopupTask == null){
			hidePopupTask = new Runnable() {
				public void run() {
					if (popupShell != null && !popupShell.isDisposed()){
						popupShell.setVisible(false);
					}
				}
			};
		}
		return hidePopupTask;
	}

	/**
	 * 设置文本值
	 * @param name
	 */
	public void setDisplayText(String name){
		textField.setText(KSUtil.getString(name));
	}

	/**
	 * Maps this control's client area to display coordinates and places the popup directly below
	 * it. For example, a control at (100,200) with height 24 and no border puts the popup at
	 * (100,224). It returns false when there is no live popup, so callers do not show it.
	 */
	private boolean positionPopup(){
		if(popupShell != null && !popupShell.isDisposed()){
			Rectangle textBounds = getClientArea();
			Rectangle d = getDisplay().map(this, null, textBounds);//获得控件相对屏幕位置

			popupShell.setLocation(//设置下拉框位置
					d.x - getBorderWidth(),
					d.y + d.height + getBorderWidth());
			return true;
		}
		return false;
	}

	/**
	 * Does not call super. Listeners are kept in keyListeners and receive only what the text
	 * field's key handler forwards.
	 */
	@Override
	public void addKeyListener(KeyListener keyListener) {
		if(keyListeners == null){
			keyListeners = new ArrayList<KeyListener>();
		}
		keyListeners.add(keyListener);
	}

	@Override
	public void removeKeyListener(KeyListener keyListener) {
		if(keyListeners != null){
			keyListeners.remove(keyListener);
		}
	}

	public void setCollapsedImage(final Image image) {
		collapsedImage = image;
	}

	public void setExpandedImage(final Image image) {
		expandedImage = image;
	}

	/**
	 * Returns the first selected item, or null when there is no tree or nothing is selected.
	 */
	public TreeItem getSelectedItem(){
		TreeItem[] items;
		if(tree != null){
			items = (this.tree ).getSelection();
			return (items.length < 1 ? null : items[0]);
		}
		return null;
	}

	/**
	 * Returns the KS.VALUE of the first top-level item converted to a string, not its label. The
	 * tree must already exist.
	 */
	public String getFirstItemText(){
		TreeItem item = tree.getItem(0);
		String str = "";
		if(item != null){
			str = KSUtil.getString(item.getData(KS.VALUE));
		}
		return str;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}
	
	public Text getTextField() {
		return textField;
	}
	
	public void setSelectionPending(boolean selectionPending) {
		this.selectionPending = selectionPending;
	}
	
}
