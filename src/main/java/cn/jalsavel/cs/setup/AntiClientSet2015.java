/*
 * Builds a single reusable settings window: a tree of head items on the left, each holding an
 * AntiClientPanel as its user object, and a stack-layout area on the right that shows the selected
 * panel. Which head items exist depends on privileges and enabled services, read through the
 * AutoAssignCtrl's memoryService. Tree toggles go into selectItem, which builds a panel's UI the
 * first time it is shown, raises it and retitles the window. Saving and closing both gather every
 * head panel's data through collectData, stop when the merged map has a truthy "validate" entry,
 * and send the map through updateClientSettings.
 */
package cn.jalsavel.cs.setup;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.setup.autoassign.AntiHarass2015;
import cn.jalsavel.cs.setup.autoassign.AutoAssign2015;
import cn.jalsavel.cs.setup.chatwindow.ChatFreefone2015;
import cn.jalsavel.cs.setup.chatwindow.ChatIPCity;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowMiniLeave2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPc2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPhone2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPublic2015;
import cn.jalsavel.cs.setup.robot.RobotDialogue;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.ui.shrink.ShrinkContentItem;
import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.cs.ui.shrink.styleHeadItem;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AntiClientSet2015 extends KSFrame2015 {

	/**
	 * Shared by every panel built in buildItems; its memoryService answers the privilege and
	 * service checks, and it sends the save request.
	 */
	private AutoAssignCtrl autoAssignCtrl;
	/**
	 * selectItem swaps its topControl to raise one panel at a time inside contentComposite.
	 */
	private StackLayout stackLayout;
	private Composite contentComposite;
	private ShrinkTree tree;
	private ShrinkContentItem contentItem;

	/**
	 * Each window gets its own controller, which its panels then share.
	 */
	public AntiClientSet2015(Shell parent, int style) {
		super(parent, style);
		autoAssignCtrl = new AutoAssignCtrl();
	}

	public AntiClientSet2015(Display display, int style) {
		super(display, style);
		autoAssignCtrl = new AutoAssignCtrl();
	}

	/**
	 * 记录当前哪个panel是显示的
	 */
	private Class selectedClass = null;

	/**
	 * The one window reused by openPanelAt until it is closed.
	 */
	private static AntiClientSet2015 instance;

	/**
	 * 初始化窗口
	 * 
	 * @param setTitle
	 */
	@Override
	public void initWindow(String setTitle) {
		// These flags are assigned before the base setup runs.
		this.titleCentered = true;//文字是否居中
		this.maxButtonVisible = false; //是否显示最大化按钮
		this.resizable = false; //拖动边缘是否能改变窗口大小

		super.initWindow(setTitle);
	}

	@Override
	public void createBody(Composite bodyComposite) {
		GridData gridData = null;

		//添加标题
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The body canvas serves as a 30-pixel title strip; selectItem redraws it after changing
		// the title.
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		Composite mainComposite = new Composite(bodyComposite, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: tree, separator line, content area.
		mainComposite.setLayout(frameUtil.createLayout(3));

		//构建左侧列表
		tree = new ShrinkTree(mainComposite, SWT.NO_FOCUS | SWT.V_SCROLL) {
			// Every expand or collapse also routes into selectItem, so toggling a head item shows
			// its panel.
			@Override
			public void onItemToggled(KItem item, boolean expand) {
				super.onItemToggled(item, expand);

				AntiClientSet2015.this.selectItem(item);
			}
		};
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 170;
		tree.setLayoutData(gridData);

		//分割线
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 1;
		Label separateLb = projectGuiUtil.createLabel(mainComposite);
		separateLb.setLayoutData(gridData);
		separateLb.setBackground(swtResources.getColor(R.color_graycf));

		//构建右侧操作区
		contentComposite = new Composite(mainComposite, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackLayout = new StackLayout();
		contentComposite.setLayout(stackLayout);

		// The first head item created, or null when no head item was built.
		final styleHeadItem headItem = this.buildItems(tree, contentComposite);

		//默认选中第一个
		getDisplay().timerExec(500, new Runnable() {

			@Override
			public void run() {
				// Runs 500 ms later; only when the first head's panel is a RobotDialogue with a
				// capacity panel is that section laid out. Any exception is printed, not thrown.
				try {
					//默认选中第一个
					AntiClientPanel panel = (AntiClientPanel) headItem.getUserObject();
					if (panel instanceof RobotDialogue) {
						final RobotDialogue rd = (RobotDialogue) panel;

						Composite capacityPanel = rd.getCapacityPanel();
						if (capacityPanel != null) {
							rd.prepareLayout(capacityPanel);
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("AntiClientSet2015 设置选中第一个", e);
				}
			}
		});

		/* 构建底部按钮 */
		buildButtonBar(bodyComposite, Messages.base_save, Messages.base_default, Messages.base_cancel, null);
	}

	/**
	 * A child item's model is its parent's panel, and if the child holds a Composite, the panel
	 * first prepares that section. A head item's model is its own user object. The panel type then
	 * picks the title, whether the footer button shows, and selectedClass.
	 */
	private void selectItem(KItem item) {
		if (item == null) {
			return;
		}

		AntiClientPanel panel = null;
		Object model = null;
		KItem parentItem = item.getParentItem();

		if (parentItem != null) {
			model = parentItem.getUserObject();

			Object obj = item.getUserObject();
			if (obj instanceof Composite) {//有预留结构内容
				Composite contentPanel = (Composite) obj;
				panel = (AntiClientPanel) model;
				panel.prepareLayout(contentPanel);
			}
		} else {
			model = item.getUserObject();
		}

		String title = "";
		if (model instanceof AutoAssign2015) {
			panel = (AntiClientPanel) model;

			// Same service check buildItems uses for the head item's name, so the title matches
			// the tree.
			if (this.autoAssignCtrl.memoryService.isServiceEnabled(IncrementServices.AF_WISDOMROBOT.name())) {
				title = Messages.anti_serversign;
			} else {
				title = Messages.anti_autoassign;
			}

			// The footer button is shown only for the five chat-window panels (mini leave, PC,
			// phone, public, freefone) and hidden for the other four named types.
			this.setFooterVisible(false);
			this.selectedClass = AutoAssign2015.class;
		} else if (model instanceof AntiHarass2015) {
			panel = (AntiClientPanel) model;
			title = Messages.anti_harasset;
			this.setFooterVisible(false);
			this.selectedClass = AntiHarass2015.class;
		} else if (model instanceof RobotDialogue) {
			panel = (AntiClientPanel) model;
			title = Messages.anti_robotsign;
			this.setFooterVisible(false);
			this.selectedClass = RobotDialogue.class;
		} else if (model instanceof ChatWindowMiniLeave2015) {
			panel = (AntiClientPanel) model;
			title = Messages.base_desc_messageonline;
			this.setFooterVisible(true);
			this.selectedClass = ChatWindowMiniLeave2015.class;
		} else if (model instanceof ChatIPCity) {
			panel = (AntiClientPanel) model;
			title = Messages.chat_ipcity;
			this.setFooterVisible(false);
			this.selectedClass = ChatIPCity.class;
		} else if (model instanceof ChatWindowPc2015) {
			panel = (AntiClientPanel) model;
			title = Messages.chat_pcwindow;
			this.setFooterVisible(true);
			this.selectedClass = ChatWindowPc2015.class;
		} else if (model instanceof ChatWindowPhone2015) {
			panel = (AntiClientPanel) model;
			title = Messages.chat_mbwindow;
			this.setFooterVisible(true);
			this.selectedClass = ChatWindowPhone2015.class;
		} else if (model instanceof ChatWindowPublic2015) {
			panel = (AntiClientPanel) model;
			title = Messages.chat_publicwindow;
			this.setFooterVisible(true);
			this.selectedClass = ChatWindowPublic2015.class;
		} else if (model instanceof ChatFreefone2015) {
			panel = (AntiClientPanel) model;
			title = Messages.chat_phoneset;
			this.setFooterVisible(true);
			this.selectedClass = ChatFreefone2015.class;
		} else if (model instanceof AntiClientPanel) {
			panel = (AntiClientPanel) model;
		}

		if (panel != null) {
			Control[] cs = panel.getChildren();

			// A panel with no child controls has not built its UI yet, so initUi runs once, after
			// the panel learns its head item. Example: the first click on a child of the PC head
			// passes that head to setTreeItem.
			if ((cs == null || cs.length < 1)) {
				panel.setTreeItem(parentItem == null ? item : parentItem);
				panel.initUi();
				panel.layout();
			}

			// Runs on every display, not just the first.
			panel.checkContainer();

			stackLayout.topControl = panel;

			// The parent must be laid out again for the new topControl to become visible.
			panel.getParent().layout();

			// With an empty title, the text ends in " - ".
			String toolTipText = Messages.anti_stemset + " - " + title;

			this.setToolTipText(toolTipText);
			this.setText(toolTipText);

			bodyCanvas.redraw();
		}

	}

	/**
	 * Finds the head item whose user object equals panel and toggles it to the opposite of its
	 * selected state. It then selects the child whose user object equals contentPanel. It returns
	 * silently if either is missing.
	 */
	public void focusPanel(AntiClientPanel panel, Composite contentPanel) {
		if (tree == null) {
			return;
		}
		DefaultMutableTreeNode root = tree.getRoot();
		//获得所有的一级节点
		int length = root.getChildCount();
		KItem item = null;
		for (int i = 0; i < length && root.getChildCount() > 0; i++) {
			KItem subItem = (KItem) root.getChildAt(i);
			Object obj = subItem.getUserObject();
			if (obj == null || !obj.equals(panel)) {//不是当前面板
			} else {
				item = subItem;
				break;
			}

		}

		if (item != null) {
			tree.onItemToggled(item, !item.isSelected());
			length = item.getChildCount();
			for (int i = 0; i < length && item.getChildCount() > 0; i++) {
				KItem subItem = (KItem) item.getChildAt(i);
				Object obj = subItem.getUserObject();

				if (obj == null || !obj.equals(contentPanel)) {//不是当前面板
				} else {
					tree.onItemSelected(subItem);
					return;
				}
			}
		}
	}

	/**
	 * Head items are added in a fixed order. Auto assign needs the RE_MCSYSDISTRIBUTE privilege,
	 * AF_OC_AUTODISTRIBUTE on and AF_NEWBASIC_DISTRIBUTE off. The robot head needs AF_WISDOMROBOT.
	 * Five chat heads need RE_MCCHATWINSET. The first head created is returned, or null when none
	 * is. Every panel is made a child of contentComposite so the stack layout can raise it.
	 */
	private styleHeadItem buildItems(ShrinkTree tree, Composite contentComposite) {
		styleHeadItem headItem = null;
		styleHeadItem rootItem = null;//默认展开的节点
		//构建分类
		boolean aruto = this.autoAssignCtrl.memoryService.isServiceEnabled(IncrementServices.AF_WISDOMROBOT.name());
		boolean oldRule = autoAssignCtrl.memoryService.isServiceEnabled(IncrementServices.AF_NEWBASIC_DISTRIBUTE.name());
		if (autoAssignCtrl.memoryService.hasPrivilege(Privileges.RE_MCSYSDISTRIBUTE.toString()) && autoAssignCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_AUTODISTRIBUTE.name()) && !oldRule) {
			String headName = null;
			if (aruto) {
				headName = Messages.anti_serversign;
			} else {
				headName = Messages.anti_autoassign;
			}
			headItem = this.createHeadItem(tree, headName, R.systemSet_auto);
			AutoAssign2015 autoAssign = new AutoAssign2015(contentComposite, SWT.NONE,autoAssignCtrl);
			autoAssign.setClientSet(this);
			headItem.setUserObject(autoAssign);
			rootItem = headItem;

			// Child order matters: showPanel selects a head's child by index 0 or 1.
			this.createContentItem(headItem, Messages.anti_custom, R.anti_dotBack);
			this.createContentItem(headItem, Messages.anti_priorityset, R.anti_dotBack);
			this.createContentItem(headItem, Messages.anti_autorul, R.anti_dotBack);
		}
		
		if(aruto){
			headItem = this.createHeadItem(tree, Messages.anti_robotsign, R.systemSet_robot);
			RobotDialogue robot = new RobotDialogue(contentComposite, SWT.NONE,autoAssignCtrl);
			robot.setClientSet(this);
			headItem.setUserObject(robot);
			
			this.createContentItem(headItem, Messages.robot_capacity, R.anti_dotBack);
			if (rootItem == null) {
				rootItem = headItem;
			}
			this.createContentItem(headItem, Messages.robot_reply, R.anti_dotBack);
			this.createContentItem(headItem, Messages.robot_sendcontent, R.anti_dotBack);
		}

		if (autoAssignCtrl.memoryService.hasPrivilege(Privileges.RE_MCCHATWINSET.toString())) {

			headItem = this.createHeadItem(tree, Messages.chat_pcwindow, R.systemSet_pcwind);
			ChatWindowPc2015 pcWindow = new ChatWindowPc2015(contentComposite, SWT.NONE, autoAssignCtrl);

			pcWindow.setClientSet(this);
			headItem.setUserObject(pcWindow);

			this.createContentItem(headItem, Messages.chat_pctitle, R.anti_dotBack);
			if (rootItem == null) {
				rootItem = headItem;
			}
			this.createContentItem(headItem, Messages.chat_pcoffline, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_embeddedscripting, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_pcbtn, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_pcsound, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_pcway, R.anti_dotBack);

			// The advertising child is appended last only when AF_PC_CHATWINAD is enabled.
			boolean isUseAd = this.autoAssignCtrl.memoryService.isServiceEnabled(IncrementServices.AF_PC_CHATWINAD.name());
			if (isUseAd) {
				this.createContentItem(headItem, Messages.chat_pcadvertising, R.anti_dotBack);
			}

			headItem = this.createHeadItem(tree, Messages.chat_mbwindow, R.systemSet_phonewind);
			ChatWindowPhone2015 mbWindow = new ChatWindowPhone2015(contentComposite, SWT.NONE,autoAssignCtrl);
			mbWindow.setClientSet(this);
			headItem.setUserObject(mbWindow);

			this.createContentItem(headItem, Messages.chat_pcoffline, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_embeddedscripting, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_newsway, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_inputplace, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_invitedshow, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_effectvibration, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_prompt, R.anti_dotBack);

			headItem = this.createHeadItem(tree, Messages.chat_publicwindow, R.systemSet_general);
			ChatWindowPublic2015 publicWindow = new ChatWindowPublic2015(contentComposite, SWT.NONE, autoAssignCtrl);
			publicWindow.setClientSet(this);
			headItem.setUserObject(publicWindow);

			this.createContentItem(headItem, Messages.chat_publicname, R.anti_dotBack);
			// When AF_PC_ENTLOGO is enabled, the logo child becomes the second child and shifts
			// the later ones down by one.
			if (autoAssignCtrl.memoryService.isServiceEnabled(IncrementServices.AF_PC_ENTLOGO.name())) {
				this.createContentItem(headItem, Messages.phone_firmlogo, R.anti_dotBack);
			}
			this.createContentItem(headItem, Messages.chat_assistdianame, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_scriptcolour, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_publicevaluate, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_toleave, R.anti_dotBack);

			// The https title child is added when the host is unknown or lacks that fragment.
			String bsHost = Httptools.getBsHost();
			if (bsHost == null || !bsHost.contains("chatvendor.example")) {
				this.createContentItem(headItem, Messages.chat_httpstitle, R.anti_dotBack);
			}

			headItem = this.createHeadItem(tree, Messages.chat_phoneset, R.systemSet_free);
			ChatFreefone2015 freeFoneSet = new ChatFreefone2015(contentComposite, SWT.NONE,autoAssignCtrl);
			freeFoneSet.setClientSet(this);
			headItem.setUserObject(freeFoneSet);
			this.createContentItem(headItem, Messages.chat_phoneset, R.anti_dotBack);

			headItem = this.createHeadItem(tree, Messages.chat_leaveset, R.systemSet_leave);
			ChatWindowMiniLeave2015 miniWindow = new ChatWindowMiniLeave2015(contentComposite, SWT.NONE,autoAssignCtrl);
			miniWindow.setClientSet(this);
			headItem.setUserObject(miniWindow);
			this.createContentItem(headItem, Messages.chat_leavepc, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_leavephone, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_leaveemail, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_leavemobile, R.anti_dotBack);
			this.createContentItem(headItem, Messages.chat_leavefiled, R.anti_dotBack);
		}

		return rootItem;
	}

	/**
	 * Top-level tree rows: indent 10, height 30, icon only for a non-empty name, and a light gray
	 * foreground.
	 */
	private styleHeadItem createHeadItem(ShrinkTree tree, String itemName, String imageName) {
		styleHeadItem headItem = new styleHeadItem(tree, null);
		headItem.setIndent(10);
		headItem.setItemHeight(30);
		headItem.setText(itemName);
		if (KSUtil.isNotEmpty(imageName)) {
			headItem.setIconName(imageName);
		}
		Color foreColor = swtResources.getColor(R.color_grayf4);
		headItem.setForeground(foreColor);
		return headItem;
	}

	/**
	 * Child rows: indent 30, height 30, image loaded from resources; no user object is set, so
	 * selectItem resolves them through their parent.
	 */
	private ShrinkContentItem createContentItem(styleHeadItem headItem, String itemName, String imageName) {
		ShrinkContentItem contentItem = new ShrinkContentItem(headItem, null);
		contentItem.setIndent(30);
		contentItem.setItemHeight(30);
		contentItem.setText(itemName);
		if (KSUtil.isNotEmpty(imageName)) {
			contentItem.setImage(swtResources.getImage(imageName));
		}
		return contentItem;
	}

	@Override
	public boolean saveOrUpate() {
		if (tree == null) {
			return false;
		}

		Map<String, Object> data = collectData(false);
		if (data.size() > 0) {
			this.saveData(data, true);
		} else {
			this.dispose();
		}

		return true;
	}

	@Override
	public void onShellClose(ShellEvent event) {
		try {
			if (this.tree != null) {

				// Check mode gathers every panel without stopping at a validate flag.
				Map<String, Object> collectData = this.collectData(true);
				if (collectData.size() > 0) {
					//先输入校验
					event.doit = false;//不允许关闭窗口

					if (NumberUtils.object2boolean(collectData.get("validate"))) {
						return;
					}

					//询问是否保存
					KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), Messages.base_changeinfo, Messages.base_changecontent);
					confirmDialog.open();
					if (confirmDialog.isConfirmed()) {
						//保存数据
						Map<String, Object> data = collectData(false);
						if (NumberUtils.object2boolean(data.get("validate"))) {
							return;
						}

						this.saveData(data, false);
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("系统设置要保存的数据", e);
		}
		super.onShellClose(event);
		//刷新自动回复内容
		MainCtrl.getInstance().getAutoResponseCtrl().clearCaches();

		event.doit = true;
	}

	private Map<String, Object> collectData(boolean onlyCheck) {
		// Merges each head panel's map in tree order, so a later panel's key overwrites an earlier
		// one. In save mode, a panel whose map has a truthy "validate" ends the walk at once.
		// Example: A gives {x:1}, B gives {validate:true}, so C is never asked and {x:1,
		// validate:true} is returned. An exception is printed and the data gathered so far is
		// returned.
		Map<String, Object> data = new HashMap<String, Object>();
		try {
			DefaultMutableTreeNode root = tree.getRoot();
			//获得所有的一级节点
			int length = root.getChildCount();

			for (int i = 0; i < length && root.getChildCount() > 0; i++) {
				KItem headItem = (KItem) root.getChildAt(i);
				Object obj = headItem.getUserObject();
				if (obj instanceof AntiClientPanel) {
					AntiClientPanel panel = (AntiClientPanel) obj;

					Map<String, Object> map = panel.collectData(onlyCheck);

					if (map != null) {
						if (NumberUtils.object2boolean(map.get("validate")) && !onlyCheck) {
							data.putAll(map);
							return data;
						}

						data.putAll(map);
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获得要系统保存的数据", e);
		}

		return data;
	}

	private void saveData(Map<String, Object> data, final boolean closeAfter) {
		// Guards the saveOrUpate path, which does not check validate itself.
		if (NumberUtils.object2boolean(data.get("validate"))) {
			return;
		}

		// Shows progress, then sends the map under that command name; the window is disposed in
		// the completion callback only when closeAfter is true.
		setProgressVisible(true);
		autoAssignCtrl.updateClientSettings("nv_2015_distrCustomer_update", new KsCommCommandImpl(this) {
			@Override
			public void onComplete(Object result) {
				if (closeAfter) {
					AntiClientSet2015.this.dispose();
				}
			}
		}, data);
	}

	public void showPanel(Class selectedClass) {
		this.showPanel(selectedClass, null);
	}

	public void showPanel(Class selectedClass, String showSettingServiceOperClass) {
		try {
			// Returns early when that panel class is already the one shown.
			if (this.selectedClass != null && this.selectedClass.equals(selectedClass)) {
				return;
			}
			DefaultMutableTreeNode root = tree.getRoot();
			//获得所有的一级节点
			int length = root.getChildCount();
			KItem item = null;
			// Finds the first head item whose panel is an instance of the requested class.
			for (int i = 0; i < length && root.getChildCount() > 0; i++) {
				KItem subItem = (KItem) root.getChildAt(i);
				Object obj = subItem.getUserObject();

				if (AutoAssign2015.class.equals(selectedClass) && obj instanceof AutoAssign2015) {
					item = subItem;
					break;
				} else if (AntiHarass2015.class.equals(selectedClass) && obj instanceof AntiHarass2015) {
					item = subItem;
					break;
				} else if (ChatWindowMiniLeave2015.class.equals(selectedClass) && obj instanceof ChatWindowMiniLeave2015) {
					item = subItem;
				} else if (ChatIPCity.class.equals(selectedClass) && obj instanceof ChatIPCity) {
					item = subItem;
				} else if (ChatWindowPc2015.class.equals(selectedClass) && obj instanceof ChatWindowPc2015) {
					item = subItem;
					break;
				} else if (ChatWindowPhone2015.class.equals(selectedClass) && obj instanceof ChatWindowPhone2015) {
					item = subItem;
					break;
				} else if (ChatFreefone2015.class.equals(selectedClass) && obj instanceof ChatFreefone2015) {
					item = subItem;
					break;
				} else if (RobotDialogue.class.equals(selectedClass) && obj instanceof RobotDialogue) {
					item = subItem;
					break;
				}
			}

			// Any non-null showSettingServiceOperClass selects the second child instead of the
			// first; only its nullness is checked here.
			if (item != null) {
				final KItem 目标受服务处理方式;
				if (showSettingServiceOperClass != null) {
					目标受服务处理方式 = (KItem) item.getChildAt(1);
				} else {
					目标受服务处理方式 = (KItem) item.getChildAt(0);
				}
				tree.onItemSelected(目标受服务处理方式);

				// Toggling the head item goes through the tree override, so selectItem also runs
				// for the head.
				tree.onItemToggled(item, item.isSelected());

				if (showSettingServiceOperClass != null) {
					// After 100 ms the chosen child is passed to selectItem again, so its parent
					// panel prepares that child's section.
					Display.getDefault().timerExec(100, new Runnable() {
						@Override
						public void run() {
							selectItem(目标受服务处理方式);
						}
					});
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获得要系统保存的数据", e);
		}
	}

	public void setContentItemVisible(boolean visible) {
		if (this.contentItem != null) {
			this.contentItem.setVisible2(visible);
			this.tree.redraw();
		}
	}

	/**
	 * The cancel button is changed only when its visibility differs, and its parent is laid out
	 * again so the button bar reflows.
	 */
	private void setFooterVisible(boolean visible) {

		if (this.cancelButton != null && cancelButton.getVisible() != visible) {
			this.cancelButton.setVisible(visible);

			this.cancelButton.getParent().layout();
		}

	}

	@Override
	public void onCancel() {
		KItem mainItem = this.tree.getSelectedItem().getParentItem();

		if (mainItem != null) {
			Object obj = mainItem.getUserObject();

			if (obj instanceof ChatWindowMiniLeave2015) {
				ChatWindowMiniLeave2015 miniLeave = (ChatWindowMiniLeave2015) obj;
				miniLeave.loadDefaultData();
			} else if (obj instanceof ChatWindowPc2015) {
				ChatWindowPc2015 pcChat = (ChatWindowPc2015) obj;
				pcChat.loadDefault();
			} else if (obj instanceof ChatWindowPhone2015) {
				ChatWindowPhone2015 phoneChat = (ChatWindowPhone2015) obj;
				phoneChat.loadDefaultConfig();
			} else if (obj instanceof ChatWindowPublic2015) {
				ChatWindowPublic2015 publicChat = (ChatWindowPublic2015) obj;
				publicChat.loadDefaultConfig();
			} else if (obj instanceof ChatFreefone2015) {
				ChatFreefone2015 freefoneChat = (ChatFreefone2015) obj;
				freefoneChat.loadDefault();
			}
		}
	}

	/**
	 * 打开单例窗口
	 * 
	 * @param shell
	 */
	public static void openPanel(Shell shell, Class selectedClass) {
		// Opens without targeting any particular child item.
		AntiClientSet2015.openPanelAt(shell, selectedClass, null);
	}

	public static void openPanelAt(Shell shell, Class selectedClass, String showSettingServiceOperClass) {
		// A new window is built and loaded only when none exists or the old one is closed;
		// otherwise the existing one is restored.
		if (instance == null || instance.isClosed()) {
			instance = new AntiClientSet2015(shell, SWT.NONE);
			instance.initWindow(Messages.anti_stemset);

			instance.initData();
		} else {
			instance.toggleMinimized();
		}

		// The Win32 call makes the window topmost at its current bounds so it appears above other
		// windows while it is sized, centred and opened.
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);

		instance.setMinimized(false);

		instance.setSize(860, 620);

		frameUtil.centerShell(instance);

		instance.open();

		// Runs after open so the tree exists and the window is visible before the selection
		// changes.
		instance.showPanel(selectedClass, showSettingServiceOperClass);

		//restore
		OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);

	}
}
