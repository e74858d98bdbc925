/*
 * Lays out a settings window: a 30 px coloured strip, a 170 px collapsible menu tree on the left,
 * a 1 px divider, and a stack of panels on the right, followed by Save and Cancel buttons.
 * Toggling a tree item finds the panel stored as the user object of the item or of its parent
 * group. That panel is built on first use, raised to the top of the stack, and used to choose the
 * window title. The helper methods create head items and indented content items with a uniform 30
 * px height.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.setup.autoassign.AntiHarass2015;
import cn.jalsavel.cs.setup.autoassign.AutoAssign2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowMiniLeave2015;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.ui.shrink.ShrinkContentItem;
import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.cs.ui.shrink.styleHeadItem;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class KSCommunal2015 extends KSFrame2015 {

    private StackLayout contentStack;
    private Composite contentPanel3;

    private ShrinkTree menuTree;
    private ShrinkContentItem selectedItem;

    public KSCommunal2015(Display display, int flag) {
        super(display, flag);
    }

    public KSCommunal2015(Shell parent, int flag) {
        super(parent, flag);
    }

    /**
     * 创建窗体内容
     *
     * @param parent
     */
    @Override
    public void createBody(Composite parent) {
        // bodyCanvas is not created in this method; it is reshaped here into a full-width 30 px
        // strip.
        GridData bodyCanvasData = new GridData(GridData.FILL_HORIZONTAL);
        bodyCanvasData.heightHint = 30;
        bodyCanvas.setLayoutData(bodyCanvasData);
        bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
        Composite contentComposite = new Composite(parent, SWT.NONE);
        contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns: the menu tree, the divider line and the panel stack.
        contentComposite.setLayout(frameUtil.createGridLayout(3));
        //创建侧边栏
        menuTree = new ShrinkTree(contentComposite, SWT.V_SCROLL) {
            @Override
            public void onItemToggled(KItem item, boolean expanded) {
                super.onItemToggled(item, expanded);
                onTreeItemSelected(item);
            }
        };
        GridData menuTreeData = new GridData(SWT.LEFT, SWT.FILL, false, true);
        menuTreeData.widthHint = 170;
        menuTree.setLayoutData(menuTreeData);
        //左边竖线
        GridData lineLabelData = new GridData(GridData.FILL_VERTICAL);
        lineLabelData.widthHint = 1;
        Label line = projectGuiUtil.createLabel(contentComposite);
        line.setLayoutData(lineLabelData);
        line.setBackground(swtResources.getColor(R.color_graycf));

        contentPanel3 = new Composite(contentComposite, SWT.NONE);
        contentPanel3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        contentStack = new StackLayout();
        contentPanel3.setLayout(contentStack);

        // Here it returns null and adds nothing; an override is where tree items and their panels
        // are created.
        createContentItem(menuTree, contentPanel3);

        addTwoButtons(parent, Messages.base_save, Messages.base_cancel);
    }

    protected ShrinkContentItem createContentItem(ShrinkTree menuTree, Composite contentArea) {
        return null;
    }

    public void onClassLoaded(Class contentClass) {

    }

    private void onTreeItemSelected(KItem selectedItem) {
        if (selectedItem == null) {
            return;
        }
        AntiClientPanel userClientPanel = null;
        // The tree has two levels: for a child, the parent group holds the panel; a head item
        // holds it directly.
        KItem clientGroup = selectedItem.getParentItem();
        Object content = null;
        if (clientGroup != null) {
            //选中的是子项
            content = clientGroup.getUserObject();
            Object childContent = selectedItem.getUserObject();
            // When the child's user object is a Composite, it is passed to the group's panel
            // through prepareLayout. In that case the group's object must be an AntiClientPanel,
            // or the cast throws.
            if (childContent instanceof Composite) {
                userClientPanel = (AntiClientPanel) content;
                userClientPanel.prepareLayout((Composite) childContent);
            }
        } else {
            //选中的是头项
            content = selectedItem.getUserObject();
        }
        String itemText = "";
        // The title suffix depends on the panel type. A plain AntiClientPanel gets an empty
        // suffix, giving a title that ends in " - ".
        if (content instanceof AutoAssign2015) {
            userClientPanel = (AntiClientPanel) content;
            itemText = Messages.anti_autoassign;
        } else if (content instanceof AntiHarass2015) {
            userClientPanel = (AntiClientPanel) content;
            itemText = Messages.anti_harasset;
        } else if (content instanceof ChatWindowMiniLeave2015) {
            itemText = Messages.base_desc_messageonline;
        } else if (content instanceof AntiClientPanel) {
            userClientPanel = (AntiClientPanel) content;
        }
        //设置要显示的topRight
        if (userClientPanel != null) {
            Control[] controls = userClientPanel.getChildren();
            // Panels are built lazily. On the first selection with no children, the panel receives
            // the group item (or the head item itself) before initUi and layout; later selections
            // reuse the built controls.
            if (controls == null || controls.length < 1) {
                userClientPanel.setTreeItem((clientGroup == null) ? selectedItem : clientGroup);
                userClientPanel.initUi();
                userClientPanel.layout();
            }
            // StackLayout shows only topControl, and the parent must be laid out again for the
            // switch to appear.
            contentStack.topControl = userClientPanel;
            userClientPanel.getParent().layout();
            String title = Messages.anti_stemset + " - " + itemText;
            this.setToolTipText(title);
            this.setText(title);
            bodyCanvas.redraw();
        }
    }

    public void onPanelCreated(ClientPanel2015 clientPanel, Composite panelHolder) {

    }

    public void setSaveEnabled(boolean saveEnabled) {

    }

    public void setCancelEnabled(boolean cancelEnabled) {

    }


    /**
     * Head items use indent 10, height 30 and a light grey background; the icon name is set only
     * when it is not empty.
     */
    protected styleHeadItem createHeadItem(ShrinkTree shrinkTree, String text, String icon) {
        styleHeadItem headItem = new styleHeadItem(shrinkTree, null);
        headItem.setIndent(10);
        headItem.setItemHeight(30);
        headItem.setTitle(text);
        if (KSUtil.isNotEmpty(icon)) {
            headItem.setIconName(icon);
        }
        headItem.setBackground(swtResources.getColor(R.color_grayf4));
        return headItem;
    }


    /**
     * Content items use indent 30 so they sit under their head item; the icon image is looked up
     * only for a non-empty name.
     */
    protected ShrinkContentItem createItem(styleHeadItem parent, String text, String icon) {
        ShrinkContentItem item = new ShrinkContentItem(parent, null);
        item.setIndent(30);
        item.setItemHeight(30);
        item.setTitle(text);
        if (KSUtil.isNotEmpty(icon)) {
            item.setIcon(swtResources.getImage(icon));
        }
        return item;
    }
}
