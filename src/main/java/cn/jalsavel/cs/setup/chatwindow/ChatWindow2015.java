/*
 * Hosts the chat-window settings panels in one window. The window has a header row with a location
 * label and a language selector, a tree on the left, and a StackLayout area on the right that
 * shows one panel at a time. Toggling a tree item resolves its ClientPanel2015, builds that
 * panel's layout on first display, raises it and retitles the window. openWindow reuses a single
 * static instance: it either restores the open window or creates a new one. It then sizes and
 * centers the window, opens it, and selects the tree entry for the requested panel class.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.ui.KSCommunal2015;
import cn.jalsavel.cs.ui.shrink.ShrinkContentItem;
import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.Messages;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

//聊天窗口通用配置

public class ChatWindow2015 extends KSCommunal2015 {

    private StackLayout stackLayout;
    private Composite contentPanel;

    private ShrinkTree treeView;
    /**
     * Shared across openWindow calls and replaced only when it is null or the window has closed.
     */
    private static ChatWindow2015 instance = null;

    public ChatWindow2015(Shell parent, int style) {
        super(parent, style);
    }

    @Override
    public void initWindow(String winTitle){
    	// Only the minimize button is shown.
    	minButtonVisible = true;
		maxButtonVisible = false;
		closeButtonVisible = false;
		super.initWindow(winTitle);
    }
    
    @Override
    public void createBody(Composite parent) {
        //绘制标题
        GridData titleGridData = new GridData(GridData.FILL_HORIZONTAL);
        // The title strip drawn on bodyCanvas is 30 pixels high.
        titleGridData.heightHint = 30;
        bodyCanvas.setLayoutData(titleGridData);
        bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

        //绘制头部区域
        Composite upPanel = new Composite(parent, SWT.DOUBLE_BUFFERED);
        GridData topCompositeGridData = new GridData(GridData.FILL_HORIZONTAL);
        topCompositeGridData.heightHint = 33;
        upPanel.setLayoutData(topCompositeGridData);
        
        GridLayout upPanelLayout = new GridLayout(4, false);
        upPanelLayout.marginLeft=15;
        upPanelLayout.marginRight=15;
        upPanel.setLayout(upPanelLayout);
        // Draws a one-pixel gray line along the bottom row (height - 1) of the header as a
        // separator.
        upPanel.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Composite composite = (Composite) e.widget;
                Rectangle r = composite.getClientArea();
                gc.setForeground(swtResources.getColor(R.color_graycf));
                gc.drawLine(0, r.height - 1, r.width, r.height - 1);
            }
        });
        
        projectGuiUtil.createLabel(upPanel, SWT.NONE, Messages.code_nowplace + "：");

        CLabel label = projectGuiUtil.createCLabel(upPanel, SWT.NONE, Messages.code_nowplace + "：");
        label.setForeground(swtResources.getColor(R.color_gray72));
        // Horizontal fill on this label pushes the language caption and combo to the right edge.
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)); 

        Label licenseInfo=projectGuiUtil.createLabel(upPanel, SWT.NONE, Messages.base_language + "：");
        licenseInfo.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        
        Control lagCombo=frameUtil.createLanguageCombo(upPanel, (String) null);
        lagCombo.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        
        //中间层(包括左侧树形目录栏和右侧详细配置区域)
        Composite bodyComposite = new Composite(parent, SWT.NONE);
        bodyComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Three columns: tree, divider line, content area.
        GridLayout compLayout = frameUtil.createGridLayout(3);
        bodyComposite.setLayout(compLayout);

        //左侧树形目录栏
        treeView = new ShrinkTree(bodyComposite, SWT.V_SCROLL) {
            @Override
            public void onItemToggled(KItem item, boolean isExpanded) {
                super.onItemToggled(item, isExpanded);
                ChatWindow2015.this.showPanelForItem(item);
            }
        };
        GridData leftLayoutData = new GridData(GridData.FILL_VERTICAL);
        leftLayoutData.widthHint = 170;
        treeView.setLayoutData(leftLayoutData);
        
        //右侧详细配置区域左侧的分割线
        GridData lineData = new GridData(GridData.FILL_VERTICAL);
        lineData.widthHint=1;
        Label leftLine = projectGuiUtil.createLabel(bodyComposite);
        leftLine.setLayoutData(lineData);
        leftLine.setBackground(swtResources.getColor(R.color_graycf));

        //右侧详细配置区域
        contentPanel = new Composite(bodyComposite, SWT.NONE);
        contentPanel.setLayoutData(new GridData(1808));
        // A StackLayout shows only its topControl; showPanelForItem sets it.
        stackLayout = new StackLayout();
        contentPanel.setLayout(stackLayout);

        createContentItem(treeView, contentPanel);

        //底部操作区域
        addTwoButtons(parent, Messages.base_save,Messages.base_cancel);
    }

    @Override
    protected ShrinkContentItem createContentItem(ShrinkTree treeView, Composite contentPanel) {
        return null;
    }
    
    private void showPanelForItem(KItem item) {
        if (item == null) return;
        ClientPanel2015 wcp = null;
        KItem parentItem = item.getParentItem();
        Object userObject;
        
        // A child item shows its parent's panel. When the child carries a Composite, that
        // composite is passed to the panel's initExtraUi; either way, the type checks below use
        // the parent's user object.
        if (parentItem != null) {
            //有父节点时按父节点的面板显示，子节点的内容绑定到该面板
            userObject = parentItem.getUserObject();
            Object itemData = item.getUserObject();
            if (itemData instanceof Composite) {
            	wcp = (ClientPanel2015)userObject;
                wcp.initExtraUi((Composite) itemData);
            }
        } else {
            userObject = item.getUserObject();
        }
        
        String labelName="";
        if (userObject != null) {
            // Checked in this order, so the first matching type sets the title label. A plain
            // ClientPanel2015 keeps an empty label, and the title then ends in " - ".
            if (userObject instanceof ChatWindowPc2015) {
                wcp = (ClientPanel2015)userObject;
                labelName="PC对话窗口通用设置";
            } else if (userObject instanceof ChatWindowPhone2015) {
                wcp = (ClientPanel2015)userObject;
                labelName="手机对话窗口通用";
            } else if (userObject instanceof ChatWindowMiniLeave2015) {
            	wcp = (ClientPanel2015)userObject;
            	labelName=Messages.base_desc_messageonline;
            } else if (userObject instanceof ChatWindowPublic2015) {
                wcp = (ClientPanel2015)userObject;
                labelName="对话窗口通用";
            } else if (userObject instanceof ClientPanel2015) {
            	wcp = (ClientPanel2015)userObject;
            }
        }
        
        if (wcp != null) {
            Control[] cs = wcp.getChildren();
            // The layout is built only while the panel has no children, so initLayout runs once
            // per panel. The panel is bound to the top-level item.
            if (cs == null || cs.length < 1) {
                wcp.setTreeItem(parentItem == null ? item : parentItem);
                wcp.initLayout();
                wcp.layout();
            }
            // Setting topControl has no visible effect until the parent is laid out again.
            stackLayout.topControl = wcp;
            wcp.getParent().layout();

            String newTitle = Messages.anti_stemset + " - "+labelName;
            setToolTipText(newTitle);
            setText(newTitle);
            // The title canvas is redrawn so the new text shows.
            bodyCanvas.redraw();
        }
    }
    
    @Override
    public void onClassLoaded(Class panelClz) {
    	try {
    		// Only top-level items are scanned, and only ChatWindowMiniLeave2015 and
    		// ChatWindowPc2015 are matched. For other classes lastItem stays null and nothing is
    		// selected.
    		DefaultMutableTreeNode root = treeView.getRoot();
            KItem lastItem = null;
            for (int i = 0; i < root.getChildCount() && root.getChildCount() > 0; i++) {
            	KItem item = (KItem) root.getChildAt(i);
                Object data = item.getUserObject();
                if (ChatWindowMiniLeave2015.class.equals(panelClz) && data instanceof ChatWindowMiniLeave2015) {
                	lastItem = item;
                	break;
                }else if (ChatWindowPc2015.class.equals(panelClz) && data instanceof ChatWindowPc2015) {
                	lastItem = item;
                	break;
                }
            }
            
            if (lastItem != null) {
            	// Selects the entry's first child, then replays a toggle with its current
            	// expansion state so that showPanelForItem raises the panel. Any exception here is
            	// caught and printed.
            	KItem firstChild = (KItem)lastItem.getChildAt(0);
            	treeView.onItemSelected(firstChild);
            	treeView.onItemToggled(lastItem, lastItem.isExpanded());
            }
        } catch (Exception e) {
            PrintInfoUtil.print("获得要系统保存的数据", e);
        }
	}
    
    public static void openWindow(Shell shell,Class panelClz){
    	// An open instance is only toggled between minimized and restored; otherwise a new window
    	// is built and loaded.
    	if (instance != null && !instance.isClosed()) {
    		instance.toggleMinimized();
        }else{
        	//新建窗口
    		instance = new ChatWindow2015(shell, SWT.NONE);
    		instance.initWindow("对话窗口通用设置");
    		instance.initData();
        }
    	
		// -1: 置顶 (HWND_TOPMOST)
		OS.SetWindowPos(instance.handle, -1, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		// Un-minimized, given a fixed 860 by 620 size and centered each time, whether the window
		// is reused or new.
		instance.setMinimized(false);
		instance.setSize(860, 620);
		frameUtil.centerShell(instance);
		instance.open();
		// The panel is chosen only after open, and topmost is cleared afterwards. The window is
		// brought to the front without staying above other windows.
		instance.onClassLoaded(panelClz);
		// -2: 取消置顶 (HWND_NOTOPMOST)
		OS.SetWindowPos(instance.handle, -2, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
	}
    
}
