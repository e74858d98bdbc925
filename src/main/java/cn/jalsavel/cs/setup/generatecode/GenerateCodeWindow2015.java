/*
 * A singleton chat-window settings shell for code generation. A 170-pixel ShrinkTree on the left
 * lists head items, and a StackLayout on the right shows the panel stored as the user object of
 * the head that was clicked. Tree clicks go through onItemToggled to showItemPanel, which builds
 * each panel's layout the first time it is shown and then moves it to the top. Saving walks the
 * top-level items, merges the getValue map of every ClientPanel2015 and sends it through
 * autoAssignCtrl; closing the window while data is pending asks the user first. show creates or
 * restores the single instance and then selects the page for a given class.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.autoassign.AntiHarass2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowMiniLeave2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPc2015;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.setup.generatecode.window.PCWindowSetup2015;
import cn.jalsavel.cs.setup.generatecode.window.PCWinodwServiceSetup2015;
import cn.jalsavel.cs.ui.KSCommunal2015;
import cn.jalsavel.cs.ui.shrink.ShrinkContentItem;
import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.cs.ui.shrink.styleHeadItem;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 代码生成中的PC聊天窗口设置窗口
 */
public class GenerateCodeWindow2015 extends KSCommunal2015 {

	/**
	 * Code generation shell handed in by show; it is passed to both settings panels and returned
	 * by getGenerateCodeShell.
	 */
	private GenerateCodeShell shell;

	/** 功能的页面控制层 */
	private AutoAssignCtrl autoAssignCtrl = new AutoAssignCtrl();

	/** 显示的内容面板，分别指向左侧树形面板的子项 **/
	private StackLayout contentLayout;

	/**
	 * Parent of every settings panel; showItemPanel switches which panel is shown by setting the
	 * topControl of its StackLayout.
	 */
	private Composite contentComposite;
	private ShrinkTree itemTree;
	/**
	 * logoItem and advertItem stay null when their increment service is disabled, so
	 * setCancelEnabled and setSaveEnabled then do nothing.
	 */
	private ShrinkContentItem logoItem;
	private ShrinkContentItem advertItem;

	/** 单例窗口 **/
	private static GenerateCodeWindow2015 instance = null;

	/**
	 * Records the page-entry statistics event with value "1" for each constructed window, and show
	 * constructs one only when no open instance exists.
	 */
	public GenerateCodeWindow2015(Shell parent, int style, GenerateCodeShell shell) {
		super(parent, style);
		this.shell = shell;

		//埋点:进入页面
		LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.CODE_CHATWINDOW.name(), PCBuryDotKeys.CODE_CHATWINDOW.label(), "1");
	}

	/**
	 * Shows the minimize button, hides maximize and makes the shell fixed-size before the base
	 * class builds the window.
	 */
	@Override
	public void initWindow(String titleText) {
		minButtonVisible = true;
		maxButtonVisible = false;
		resizable = false;
		super.initWindow(titleText);
	}

	@Override
	public void createBody(Composite content) {
		// The base body canvas becomes a 30-pixel blue strip across the top. The area below it is
		// a three-column grid holding the tree, a 1-pixel separator and the content area.
		GridData gridDate = new GridData(GridData.FILL_HORIZONTAL);
		gridDate.heightHint = 30;
		bodyCanvas.setLayoutData(gridDate);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		// 这是主菜单及其内容的那个容器
		Composite slideBackComposite = new Composite(content, SWT.NONE);
		slideBackComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		slideBackComposite.setLayout(frameUtil.createGridLayout(3));

		// 最左侧的菜单树
		itemTree = new ShrinkTree(slideBackComposite, SWT.V_SCROLL) {
			/**
			 * 点击每个项时的处理
			 */
			@Override
			public void onItemToggled(KItem item, boolean expand) {
				// 得到父项，可能为空
				KItem parentItem = item.getParentItem();
				// 得到item 的 UserObject,当子项为空时，就不是 super.onItemToggled()
				// 的执行条件，树形的紧缩和打开不对。
				Object objt;
				// A child item is governed by its head's user object. The custom-window head is
				// created with a null user object, so it never expands or collapses; showItemPanel
				// opens a separate window for it instead.
				if (parentItem != null) {
					objt = parentItem.getUserObject();
				} else {
					objt = item.getUserObject();
				}

				if (objt != null) {
					super.onItemToggled(item, expand);
				}

				// 显示每一项的内容面板
				showItemPanel(item);
			}
		};
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 170;
		itemTree.setLayoutData(gridData);

		// 分隔条
		GridData separator = new GridData(GridData.FILL_VERTICAL);
		separator.widthHint = 1;
		Label label = projectGuiUtil.createLabel(slideBackComposite);
		label.setLayoutData(separator);
		label.setBackground(swtResources.getColor(R.color_graycf));

		// 具体内容面板
		contentComposite = new Composite(slideBackComposite, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentLayout = new StackLayout();
		contentComposite.setLayout(contentLayout);

		// 创建具体的内容选项到内容面板
		createContentItem(itemTree, contentComposite);

		// 保存和取消按钮
		addTwoButtons(content, Messages.base_save, Messages.base_cancel);

	}

	/**
	 * 创建左侧主菜单和展开后的子项以及控制的面板
	 * 
	 * @param shrinkTree
	 * @param contentComposite
	 * @return
	 */
	@Override
	protected ShrinkContentItem createContentItem(ShrinkTree shrinkTree, Composite contentComposite) {
		// The returned item is the "pcwin_stype" child when the first head exists, otherwise the
		// "pcwin_delayed" child, so it is never null. The logo service alone also creates the
		// first head, because it is part of this condition.
		ShrinkContentItem firstItem = null;
		// Each flag is read from memoryService for one increment service, and together the six
		// flags decide which child entries exist under the first head.
		boolean isCodeChatWinLogo = autoAssignCtrl.memoryService.isEnabled(IncrementServices.AF_PC_ENTLOGO.name());
		boolean isCodeChatWinAdvert = autoAssignCtrl.memoryService.isEnabled(IncrementServices.AF_OC_ADVERTISINGBAR.name());
		boolean isCodeChatWinAD = autoAssignCtrl.memoryService.isEnabled(IncrementServices.AF_PC_CHATWINAD.name());
		boolean isCodeTimeReply = autoAssignCtrl.memoryService.isEnabled(IncrementServices.AF_OC_TIMEREPLY.name());
		boolean isCodeBottomAd = autoAssignCtrl.memoryService.isEnabled(IncrementServices.AF_PC_BOTTOMAD.name());
		boolean isCodeBotCusUrl = autoAssignCtrl.memoryService.isEnabled(IncrementServices.AF_OC_DIAURL.name());

		// Example: with only the timed-reply service on, the first head gets the style child and
		// the timed-reply child, and logoItem and advertItem stay null.
		if (isCodeChatWinLogo || isCodeChatWinAdvert || isCodeChatWinAD || isCodeTimeReply || isCodeBottomAd || isCodeBotCusUrl) {
			styleHeadItem pc2015Item = null;
			pc2015Item = createHeadItem(shrinkTree, Messages.pcwin_set, R.systemSet_auto);
			PCWindowSetup2015 chatPcWindow = new PCWindowSetup2015(contentComposite, 0, this.autoAssignCtrl, this.shell);
			chatPcWindow.setCommunal(this);
			pc2015Item.setUserObject(chatPcWindow);
			firstItem = createItem(pc2015Item, Messages.pcwin_stype, R.anti_dotBack);
			if (isCodeChatWinLogo) {
				logoItem = createItem(pc2015Item, Messages.pcwin_logo, R.anti_dotBack);
			}
			if (isCodeChatWinAdvert) {
				advertItem = createItem(pc2015Item, Messages.pcwin_advset, R.anti_dotBack);
			}
			if (isCodeChatWinAD) {
				createItem(pc2015Item, Messages.code_sloganset, R.anti_dotBack);
			}
			if (isCodeTimeReply) {
				createItem(pc2015Item, Messages.code_timereply, R.anti_dotBack);
			}
			if (isCodeBottomAd) {
				createItem(pc2015Item, Messages.code_bottomadvadvert, R.anti_dotBack);
			}
			if (isCodeBotCusUrl) {
				createItem(pc2015Item, Messages.code_cusurl, R.anti_dotBack);
			}
		}
		// The delayed-service head and the custom-window head are created whatever services are
		// enabled. The custom-window head keeps a null user object, which showItemPanel treats as
		// a request to open ChatWindowPc2015.
		styleHeadItem pc2015Item = createHeadItem(shrinkTree, Messages.pcwin_delayedset, R.systemSet_free);
		PCWinodwServiceSetup2015 chatPcServiceWindow = new PCWinodwServiceSetup2015(contentComposite, 0, this.autoAssignCtrl, this.shell);
		chatPcServiceWindow.setCommunal(this);
		pc2015Item.setUserObject(chatPcServiceWindow);
		ShrinkContentItem deferredItem = createItem(pc2015Item, Messages.pcwin_delayed, R.anti_dotBack);
		if (firstItem == null)
			firstItem = deferredItem;
		createItem(pc2015Item, Messages.code_callingcenter, R.anti_dotBack);
		createHeadItem(shrinkTree, Messages.code_windowcustom, R.systemSet_general).setUserObject(null);
		return firstItem;
	}

	/**
	 * 显示每一项关联的内容面板
	 * 
	 * @param item
	 */
	private void showItemPanel(KItem item) {
		if (item == null)
			return;

		ClientPanel2015 panel = null;
		String title = "";

		// 得到父项，可能为空
		KItem parentItem = item.getParentItem();
		// The owning panel is taken from the head's user object even when a child was clicked.
		// Only a child whose own user object is a Composite is forwarded to that panel's
		// initExtraUi.
		Object objt;
		if (parentItem != null) {
			objt = parentItem.getUserObject();

			// 做切换处理
			Object objItem = item.getUserObject();
			// This cast requires the head's user object to be a ClientPanel2015.
			if (objItem instanceof Composite) {
				panel = (ClientPanel2015) objt;
				panel.initExtraUi((Composite) objItem);
			}
		} else {
			objt = item.getUserObject();
		}

		// 根据关联的面板对象类型进行显示
		if (objt == null) {
			// The custom-window head opens its own window. panel stays null here, so the stack,
			// the title and the tooltip are left unchanged.
			AntiClientSet2015.openPanel(this.getParentShell(), ChatWindowPc2015.class);
			title = Messages.code_windowcustom;
		} else if (objt instanceof PCWindowSetup2015) {
			panel = (ClientPanel2015) objt;
			// 界面
			Control[] controls = panel.getChildren();
			// These panels build their widgets only while they have no children yet. The first
			// click runs setTreeItem, initLayout and layout, and later clicks reuse the same
			// widgets.
			if (controls == null || controls.length < 1) {
				panel.setTreeItem(parentItem == null ? item : parentItem);
				panel.initLayout();
				panel.layout();
			}
			title = Messages.pcwin_set;
		} else if (objt instanceof PCWinodwServiceSetup2015) {
			panel = (ClientPanel2015) objt;
			// 界面
			Control[] controls = panel.getChildren();
			if (controls == null || controls.length < 1) {
				panel.setTreeItem(parentItem == null ? item : parentItem);
				panel.initLayout();
				panel.layout();
			}
			title = Messages.code_callingcenter;
		} else if (objt instanceof ClientPanel2015) {
			// Any other ClientPanel2015 is shown as it is, with no lazy build and an empty section
			// title, so the window title becomes Messages.pc_code followed by " - ".
			panel = (ClientPanel2015) objt;
		}

		if (panel != null) {
			// 切换项目面板
			contentLayout.topControl = panel;
			panel.getParent().layout();
			// Example: for the delayed-service head the title becomes Messages.pc_code + " - " +
			// Messages.code_callingcenter, and it is used for both the text and the tooltip.
			title = Messages.pc_code + " - " + title;
			setToolTipText(title);
			setText(title);
			this.bodyCanvas.redraw();
		}

	}

	/**
	 * Returns false only when the tree was never built. When there are changes, the window closes
	 * only after the server answers, and not at all when the collected data carries a true
	 * "validate" flag. When there are no changes it is disposed at once.
	 */
	@Override
	public boolean saveOrUpate() {
		// 数据对象不存在，则不用保存。
		if (itemTree == null) {
			return false;
		}

		// 收集界面数据
		Map<String, Object> data = collectPanelData(false);
		// 不为空，执行保存操作
		if (data.size() > 0) {
			saveData(data, true);
		} else {
			// 直接关闭窗口
			this.dispose();
		}
		return true;
	}

	/**
	 * Data is first gathered with validation prompts disabled, only to see whether anything
	 * changed. If something did, the close is cancelled, and answering yes gathers the data again
	 * with validation and saves without closing, because the close then goes ahead. Any early
	 * return leaves the window open; a "no" answer or an exception falls through and closes
	 * without saving.
	 */
	@Override
	public void onShellClose(ShellEvent event) {
		// 数据对象不存在，则不用保存。
		try {
			if (itemTree != null) {
				// 收集界面数据，并设置其不提示验证效果
				Map<String, Object> data = collectPanelData(true);

				// 不为空，执行保存操作
				if (data.size() > 0) {
					event.doit = false;
					// 不通过验证
					if (NumberUtils.object2boolean(data.get("validate")))
						return;

					KSConfirmDialog confirm = new KSConfirmDialog(this.getShell(), Messages.base_changeinfo, Messages.base_changecontent);
					confirm.open();
					if (confirm.isConfirmed()) {// 是
						// 收集界面数据
						data = collectPanelData(false);

						// 不通过验证
						if (NumberUtils.object2boolean(data.get("validate")))
							return;

						// A panel that saved itself (PCWindowSetup2015) leaves nothing to send.
						if (data.size() > 0)
							saveData(data, false);
					}
				}
			}
		} catch (Exception ex) {
			PrintInfoUtil.print("系统设置要保存的数据", ex);
		}

		// 调用父类方法，直接关闭窗口
		super.onShellClose(event);
		event.doit = true;
	}

	/** 收集界面上配置的数据 */
	private Map<String, Object> collectPanelData(boolean isDisableValidate) {
		// Only first-level items whose user object is a ClientPanel2015 contribute, and a null
		// getValue result adds nothing. A later panel's keys overwrite an earlier panel's, and an
		// exception stops the walk but returns what was merged so far.
		Map<String, Object> data = new HashMap<String, Object>();
		try {
			// 根节点，所有项都是子项
			DefaultMutableTreeNode root = itemTree.getRoot();
			for (int i = 0; i < root.getChildCount() && root.getChildCount() > 0; i++) {
				KItem level1 = (KItem) root.getChildAt(i);
				Object levelObj1 = level1.getUserObject();
				if (levelObj1 instanceof ClientPanel2015) {
					ClientPanel2015 panel = (ClientPanel2015) levelObj1;
					Map<String, Object> subData = panel.getValue(isDisableValidate);
					if (subData != null)
						data.putAll(subData);
				}
			}
		} catch (Exception ex) {
			PrintInfoUtil.print("获得要系统保存的数据", ex);
		}
		return data;
	}

	/**
	 * 保存数据
	 * 
	 * @param data
	 *            待保存数据
	 * @param isClose
	 *            保存后，是否关闭窗口,true关闭，false不关闭
	 */
	private void saveData(Map<String, Object> data, final boolean isClose) {
		// Nothing is sent when the merged "validate" flag is true. Otherwise the progress
		// indicator is shown and the map is sent under "nv2015_gc_updateByPanel"; the callback
		// disposes the window only when isClose is true.
		if (!NumberUtils.object2boolean(data.get("validate"))) {
			setProgressVisible(true);
			autoAssignCtrl.updateClientSettings("nv2015_gc_updateByPanel", new KsCommCommandImpl(this) {
				@Override
				public void onResult(Object obj) {
					if (isClose) {
						// 直接关闭窗口
						GenerateCodeWindow2015.this.dispose();
					}
				}
			}, data);
		}
	}

	/**
	 * 通知代码展开和选择
	 */
	@Override
	public void onPanelCreated(ClientPanel2015 clzIns, Composite currentPanel) {

		// 树对象不存在，则暂不处理。
		if (itemTree == null) {
			return;
		}

		// 根节点，所有项都是子项
		DefaultMutableTreeNode root = itemTree.getRoot();

		// 找到指定的界面窗口，使其展开并选择
		KItem findedItem = null;
		// Finds the head whose user object equals clzIns and toggles it to the opposite of its
		// current selected state, then selects the child whose user object equals currentPanel.
		// When no head matches, nothing changes.
		for (int i = 0; i < root.getChildCount() && root.getChildCount() > 0; i++) {
			KItem levelItem = (KItem) root.getChildAt(i);
			Object levelObj = levelItem.getUserObject();

			if (levelObj == null || !levelObj.equals(clzIns))
				continue;

			findedItem = levelItem;
			break;
		}

		if (findedItem == null) {
			// 在根节点下，没有找到指定的项，则不用处理。
			return;
		}

		// 在跟节点下找到指定的父项，则展开节点,因为默认情况下，找到的是第一级父项。
		boolean isExpanded = findedItem.isSelected();
		itemTree.onItemToggled(findedItem, !isExpanded);

		// 展开节点下的项找到指定的窗口，并选中它
		for (int i2 = 0; i2 < findedItem.getChildCount() && findedItem.getChildCount() > 0; i2++) {
			KItem subItem = (KItem) findedItem.getChildAt(i2);
			Object subSbj = subItem.getUserObject();

			if (subSbj == null || !subSbj.equals(currentPanel))
				continue;

			// 选中该项要展示的内容
			itemTree.onItemSelected(subItem);
			break;
		}
	}

	/**
	 * 根据页面类找到对应的项，选中并展开它。
	 */
	@Override
	public void onClassLoaded(Class clz) {
		// Only three class and user-object pairs are matched, and any other class leaves the tree
		// untouched. The first child of the matched head is selected before the head is toggled; a
		// missing tree or a head without children ends in the logged exception.
		try {
			// 根节点，所有项都是子项
			DefaultMutableTreeNode root = itemTree.getRoot();

			// 找到指定的界面窗口，使其展开并选择
			KItem findedItem = null;
			for (int i = 0; i < root.getChildCount() && root.getChildCount() > 0; i++) {
				KItem levelItem = (KItem) root.getChildAt(i);
				Object levelObj = levelItem.getUserObject();

				if (PCWindowSetup2015.class.equals(clz) && levelObj instanceof PCWindowSetup2015) {
					findedItem = levelItem;
					break;
				}

				if (AntiHarass2015.class.equals(clz) && levelObj instanceof AntiHarass2015) {
					findedItem = levelItem;
					break;
				}

				// 聊天小窗-留言
				if (ChatWindowMiniLeave2015.class.equals(clz) && levelObj instanceof ChatWindowMiniLeave2015) {
					findedItem = levelItem;
					break;
				}
			}

			if (findedItem != null) {
				KItem subItem = (KItem) findedItem.getChildAt(0);
				itemTree.onItemSelected(subItem);// 选中该项要展示的内容
				itemTree.onItemToggled(findedItem, findedItem.isSelected());// 展开节点
			}
		} catch (Exception ex) {
			PrintInfoUtil.print("获得要系统保存的数据", ex);
		}

	}

	/**
	 * 显示代码生成的聊天窗口设置
	 * 
	 * @param parent
	 *            父shell
	 * @param clz
	 *            要切换到的配置界面的类
	 * @param shell
	 *            代码生成窗口
	 */
	public static void show(Shell parent, Class clz, GenerateCodeShell shell) {
		// A window is created only when none exists or the last one was closed; an open one is
		// restored with toggleMinimized instead. This method therefore keeps at most one such
		// window.
		if (instance == null || instance.isClosed()) {
			instance = new GenerateCodeWindow2015(parent, SWT.NONE, shell);
			instance.initWindow(Messages.pc_code);
			instance.initData();
		} else {
			instance.toggleMinimized();
		}

		// Setting the window to HWND_TOPMOST and, after it opens, back to HWND_NOTOPMOST brings it
		// in front of other windows without leaving it always on top.
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		instance.setMinimized(false); // 解除最小化效果
		// The size is reset to 935 by 650 on every call, and the shell is then centred before it
		// opens.
		instance.setSize(935, 650);
		frameUtil.centerShell(instance);
		instance.open();
		// Runs after open, so the tree already exists when the page for clz is selected.
		instance.onClassLoaded(clz);
		OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);// 非最前
	}

	public GenerateCodeShell getGenerateCodeShell() {
		return this.shell;
	}

	/**
	 * Shows or hides the advert child entry; does nothing when the advert service is disabled.
	 */
	@Override
	public void setSaveEnabled(boolean enabled) {
		if (advertItem != null) {
			advertItem.setVisible2(enabled);
			itemTree.redraw();
		}
	}

	/**
	 * Shows or hides the logo child entry; does nothing when the logo service is disabled.
	 */
	@Override
	public void setCancelEnabled(boolean enabled) {
		if (logoItem != null) {
			logoItem.setVisible2(enabled);
			itemTree.redraw();
		}
	}

}
