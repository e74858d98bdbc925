/*
 * Builds the dialog-settings window: a side tree on the left, a one-pixel divider, and a stacked
 * content area on the right that shows one settings panel at a time. buildTree makes one head item
 * per panel, stores the panel as that item's user object and gives it one content item. showItem
 * resolves a toggled item to its panel, builds the panel on first show and brings it to the top of
 * the StackLayout. Every tree toggle reaches showItem through the overridden onItemToggled.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.ui.shrink.ShrinkContentItem;
import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.cs.ui.shrink.styleHeadItem;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.main.dialoglist.KTree.KItem;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DialogueInstallShell extends KSFrameDialog {

	private VisitorHistoryRecordCtrl historyCtrl;
	
	// 控制面板布局管理器
	private StackLayout stackLayout;
	// 控制面板容器
	private Composite contentArea;
	private ShrinkTree tree;
	
	public DialogueInstallShell(Shell parentShell,VisitorHistoryRecordCtrl controller) {
		super(parentShell);	
		this.historyCtrl = controller;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText("设置对话");
		shell.setSize(650, 480);
	}

	@Override
	public void createInnerContent(Composite parent) {
		this.setCompactTitle("设置对话");
		//布局
		Composite content = new Composite(parent,0);
		content.setLayoutData(new GridData(1808));
		// Three columns, in order: tree, divider label, content area.
		content.setLayout(frameUtil.createGridLayout(3));
		//左部菜单树
		tree = new ShrinkTree(content, 524800) {
			@Override
			public void onItemToggled(KItem item, boolean state) {
				super.onItemToggled(item, state);
				showItem(item);
			}
		};
		tree.setCustomColor(swtResources.getColor(R.color_blue28));
		GridData treeLayoutData = new GridData(1040);
		treeLayoutData.widthHint = 170;
		tree.setLayoutData(treeLayoutData);
		
		//左右界线
		GridData rightLayoutData = new GridData(1040);
		rightLayoutData.widthHint = 1;
		Label rightLabel = projectGuiUtil.createLabel(content);
		rightLabel.setLayoutData(rightLayoutData);
		rightLabel.setBackground(swtResources.getColor(R.color_graycf));
		// 右侧面板布局
		contentArea = new Composite(content, 0);
		contentArea.setLayoutData(new GridData(1808));
		stackLayout = new StackLayout();
		contentArea.setLayout(stackLayout);
		//创建树
		ShrinkContentItem selectedItem = buildTree(tree, contentArea);
		//选中
		tree.onItemSelected(selectedItem);
		//显示
		this.showItem(selectedItem);
		//关闭按钮
		createStatusButtonBar(parent, null, null, null);
	}
	
	/**
	 * The validity entry is added only with the RE_OCHDHISTORY_DIALOGUE privilege, and the
	 * classification entry always. The item returned is the first content item created: the
	 * validity item if present, otherwise the classification item.
	 */
	private ShrinkContentItem buildTree(ShrinkTree tree, Composite contentArea) {
		ShrinkContentItem selectedItem = null;
		
		if(historyCtrl.memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_DIALOGUE.name())) {
			// 对话有效性
			styleHeadItem validHeadItem = createHeadItem(tree, "对话有效性", R.systemSet_validdia);
			validHeadItem.setUserObject(new DialogueCustomValid(this, contentArea, 0,historyCtrl));
			ShrinkContentItem validContentItem = createContentItem(validHeadItem, "对话有效性", R.anti_dotBack);
			selectedItem = validContentItem;
		}
		
		// 对话分类
		styleHeadItem dialogueStypeHeadItem = createHeadItem(tree, "对话分类", R.systemSet_classify);
		dialogueStypeHeadItem.setUserObject(new DialogueStype(this, contentArea, 0,historyCtrl));
		ShrinkContentItem dialogueStypeContentItem = createContentItem(dialogueStypeHeadItem, "对话分类", R.anti_dotBack);
		if (selectedItem == null) {
			selectedItem = dialogueStypeContentItem;
		}
		
		return selectedItem;
	}	
	
	/**
	 * 在树中创建新的标题ITEM
	 */
	private styleHeadItem createHeadItem(ShrinkTree tree, String text,String strImage) {
		styleHeadItem item = new styleHeadItem(tree, null);
		item.setIndent(10);
		item.setItemHeight(30);
		item.setText(text);
		if (KSUtil.isNotEmpty(strImage)) {
			item.setIconName(strImage);
		}
		item.setBackground(swtResources.getColor(R.color_grayf4));
		return item;
	}

	/**
	 * 根据指定的父ITEM创建新的子ITEM
	 */
	private ShrinkContentItem createContentItem(styleHeadItem parent,String text,String image) {
		ShrinkContentItem item = new ShrinkContentItem(parent, null);
		item.setIndent(30);
		item.setItemHeight(30);
		item.setText(text);
		if (KSUtil.isNotEmpty(image)) {
			item.setImage(swtResources.getImage(image));
		}
		return item;
	}
	
	/**
	 * For a content item, the panel comes from its parent head item, and the parent is toggled.
	 * That toggle re-enters showItem with the head item, which has no parent, so the recursion
	 * stops after one level.
	 */
	private void showItem(KItem item) {
		if (item == null) return;
		
		try{
			DialoguePublic content = null;
			KItem parent = item.getParentItem();
			Object control = null;
			if (parent != null) {
				control = parent.getUserObject();
				Object userObject = item.getUserObject();
				if (userObject instanceof Composite) {
					content = (DialoguePublic) control;
					content.bindComposite((Composite) userObject);
				}
				tree.onItemToggled(parent, !parent.isSelected());
			} else {
				control = item.getUserObject();
			}
			if (control instanceof DialogueCustomValid) {
				content = (DialogueCustomValid) control;
			} else if (control instanceof DialogueStype) {
				content = (DialogueStype) control;
			}
			if (content != null) {
				Control[] children = content.getChildren();
				// A panel with no children has not been built yet, so it gets its head item and
				// runs onRefresh once; later shows only restack it.
				if (children == null || children.length < 1) {
					content.setItem(parent==null?item:parent);
					content.onRefresh();
					content.layout();
				}
				stackLayout.topControl = content;
				contentArea.layout();
				titleBar.redraw();
			}
		}catch(Exception e){
			PrintInfoUtil.print("设置对话设置选中的界面",e);
		}
	}
}
