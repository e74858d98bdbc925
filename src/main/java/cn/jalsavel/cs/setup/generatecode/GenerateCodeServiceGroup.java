/*
 * Manages, inside an SWT panel, which customer-service groups are chosen, their order, and the
 * order of each chosen group's members, and turns that choice to and from a text spec. Callers set
 * the group list, customer list, language filter and a spec through setSelectedGroups or
 * parseGroupSpec, then call reset. reset fills the left tree with the unchosen groups of the
 * matching language and the chosen tree in spec order. Arrow buttons and move links shift
 * TreeItems between and within the trees, and each chosen item carries its own list of member ids
 * as widget data, which loadMembers shows and member moves reorder. buildGroupString reads the
 * chosen tree back into either a plain id list or a group:members; spec.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSBtn2016;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode.GcCustomerForm;
import cn.jalsavel.web.form.generatecode.GcGroupForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 分组管理
 */
public class GenerateCodeServiceGroup extends PublicShell implements SetData {

    /**
     * Widget data key under which every group TreeItem, in both the ungrouped and the chosen tree,
     * keeps its group id; moves and buildGroupString read the id back from here.
     */
    final private String groupIdKey = "groupId";                //分组id的key
    /**
     * Widget data key for the mutable list of member customer ids kept on a chosen group item;
     * member moves reorder that list in place and buildGroupString writes it out.
     */
    final private String groupCustomersKey = "groupCUS";        //组成员的key

    /**
     * Set through setClientPanel; the button and link handlers call markDirty on it after each
     * change when it is set.
     */
    private ClientPanel2015 clientPanel;

    // 组
    private CLabel selectedGroupLabel;                    // 选中标题

    private Label groupedCountLabel;                    // 已有分组数量
    private Label ungroupedCountLabel;                    // 未分组数量
    private Composite groupPanel;                        //分组面板
    private Tree ungroupedTree;                            // 未分组列表
    private Tree groupedTree;                            // 分组列表
    private Tree memberTree;                            // 成员

    /**
     * Read by reset; while it is null, reset calls initData instead of building the trees.
     */
    private List<GcGroupForm> groupForms;                //所有客服组
    private List<GcCustomerForm> customerForms;            //所有用户
    /**
     * Created only by parseGroupSpec. Its order becomes the order of the chosen tree in reset, and
     * the add-all button rewrites it before rebuilding.
     */
    private List<Integer> selectedGroupIds;                //由外面传进来的已经选择的分组的id
    private GenerateCodeCtrl controller;                //生成代码控制器
    /**
     * Compared case-insensitively with each group's language type; null means groups of every
     * language are shown.
     */
    private String languageType;                        //语言过滤
    private Composite rootPanel;                        //组根容器

    /**
     * Filled by setCustomerForms; loadMembers turns stored ids into forms through it and skips ids
     * that have no entry.
     */
    private Map<Integer, GcCustomerForm> customerFormsById = new HashMap<Integer, GcCustomerForm>();
    /**
     * Member ids per group id, in the order the customers appear in customerForms;
     * resolveCustomerIds works on a copy, so these lists are not changed there.
     */
    private Map<Integer, List<Integer>> customerIdsByGroup = new HashMap<Integer, List<Integer>>();
    private TreeItem currentGroupItem;                                          //当前组，用于在用户间移动的时候找到记录组成员的节点

    /**
     * Created empty by each parseGroupSpec call and filled only from group:members specs;
     * resolveCustomerIds reads it, so parseGroupSpec must run before reset or loadMembers.
     */
    private Map<Integer, List<Integer>> customerOrderOverrides;          //已经选中的组用户排序

    private Composite memberButtonsPanel;			//成员上移下移按钮行

    /**
     * Shorthand for the two-argument constructor that also builds the display-style radio row.
     */
    protected GenerateCodeServiceGroup(Composite parent) {
        this(parent, true);
    }

    /**
     * 初始化
     *
     * @param parent
     */
    public GenerateCodeServiceGroup(Composite parent, boolean renderViewStyle) {
        super(parent);
        // The layout is built straight after the superclass constructor, so all three trees exist
        // before any setter, reset or data call runs.
        buildLayout(parent, renderViewStyle);
    }

    /**
     * GridLayout places children by creation order, so the calls below must stay in on-screen
     * order; moving or adding a widget shifts every later one. The method ends with onSetup, which
     * needs groupedTree.
     */
    private void buildLayout(Composite parent, boolean renderViewStyle) {
        rootPanel = new Composite(parent, SWT.NONE);
        GridData rootGd = new GridData(GridData.FILL_BOTH);
        rootGd.horizontalSpan = 2;
        rootPanel.setLayoutData(rootGd);
        GridLayout rootGl = frameUtil.createGridLayout(1);
        rootGl.marginLeft = 20;
        rootPanel.setLayout(rootGl);

        //显示风格
        if (renderViewStyle) {
            // Only built when requested. The three radios share the data name viewListStyle and
            // differ by their data value 0, 1 or 2, which tells which style is chosen.
            Composite viewStylePanel = new Composite(rootPanel, SWT.NONE);
            viewStylePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            GridLayout groupGl = new GridLayout(4, false);
            groupGl.horizontalSpacing = 50;
            viewStylePanel.setLayout(groupGl);
            Button button = projectGuiUtil.createButton(viewStylePanel, SWT.RADIO, Messages.code_onlygrouping, null);
            button.setData("name", "viewListStyle");
            button.setData("value", Integer.valueOf(0));
            frameUtil.createGridLabel(viewStylePanel, 0);

            Button button2 = projectGuiUtil.createButton(viewStylePanel, SWT.RADIO, Messages.code_onlyserver,
                    null);
            GridData btn2Layout = new GridData();
            btn2Layout.horizontalIndent = 20;
            button2.setLayoutData(btn2Layout);
            button2.setData("name", "viewListStyle");
            button2.setData("value", Integer.valueOf(1));

            Button button3 = projectGuiUtil.createButton(viewStylePanel, SWT.RADIO, Messages.code_onlyall, null);
            button3.setData("name", "viewListStyle");
            GridData btn3Layout = new GridData();
            btn3Layout.horizontalIndent = 10;
            button3.setLayoutData(btn3Layout);
            button3.setData("value", Integer.valueOf(2));
        }

        // 组管理
        groupPanel = new Composite(rootPanel, SWT.NONE);
        groupPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Four columns, filled in creation order by the labels and panels that follow.
        GridLayout groupGl = new GridLayout(4, false);
        groupGl.horizontalSpacing = 10;
        groupPanel.setLayout(groupGl);

        // 未分组数量
        ungroupedCountLabel = projectGuiUtil.createLabel(groupPanel, SWT.NONE, Messages.code_servicegrouping);
        GridData l = new GridData();
        l.widthHint = 136;
        ungroupedCountLabel.setLayoutData(l);
        frameUtil.createGridLabel(groupPanel, 3);

        // Replaced by refreshCounts with the number of chosen groups.
        groupedCountLabel = projectGuiUtil.createLabel(groupPanel, SWT.NONE, Messages.code_selectgroup);
        GridData rl = new GridData();
        rl.widthHint = 136;
        groupedCountLabel.setLayoutData(rl);

        //标题
        selectedGroupLabel = projectGuiUtil.createCLabel(groupPanel, SWT.NONE, Messages.code_selectgroup);
        GridData labelGd = new GridData(GridData.FILL_HORIZONTAL);
        labelGd.widthHint = 260;
        // The title text is replaced by loadMembers with the group name and member count, and goes
        // back to the select-group prompt whenever no members are shown.
        selectedGroupLabel.setLayoutData(labelGd);

        // 未分组
        createUngroupedPanel(groupPanel);

        // 中间按钮log
        Composite logPanel = new Composite(groupPanel, SWT.NONE);
        GridData logPanelGd = new GridData(GridData.FILL_VERTICAL);
        logPanelGd.widthHint = 45;
        logPanel.setLayoutData(logPanelGd);
        GridLayout groupLogGl = frameUtil.createGridLayout(1);
        groupLogGl.marginTop = 10;
        groupLogGl.marginLeft = 5;
        groupLogGl.verticalSpacing = 10;
        logPanel.setLayout(groupLogGl);

        // 全选
        KSBtn2016 doubleRightBtn = addButtonWithStyle(logPanel, "", R.guiset_doubleRight, new Listener() {

            @Override
            public void handleEvent(Event event) {

                // Chooses all groups at once by rewriting selectedGroupIds and rebuilding every
                // tree through reset, instead of moving items one by one.
                if (groupForms != null) {
                    selectedGroupIds.clear();

                    // i counts only groups whose language matches languageType, or every group
                    // when languageType is not set. The cap of 20 is
                    // therefore reached only through those groups, while every visited id is
                    // added. reset later filters out the groups of other languages.
                    int i = 1;
                    // Read before reset, so this is the number of groups still left in the
                    // ungrouped tree.
                    int groupFormsCount = ungroupedTree.getItemCount();

                    for (GcGroupForm groupForm : groupForms) {
                        selectedGroupIds.add(groupForm.getGroupId());
                        // With 25 matching groups and none chosen, the 20th group is added while i
                        // is 20, so exactly 20 ids are kept and 25 - 20 > 0 shows the tip; with
                        // exactly 20 groups, 20 - 20 = 0 and no tip appears.
                        if (i >= 20) {//超出最大数就不添加了
                            if (groupFormsCount - i > 0) {
                                showCenteredTip(rootPanel, "最多只能选择20个分组");
                            }
                            break;
                        }
                        if (languageType == null || languageType.equalsIgnoreCase(groupForm.getLanguageType())) {
                            i++;//服务器端的数除开
                        }
                    }
                }
                // reset runs even when groupForms is null; it then calls initData.
                reset();
                if (clientPanel != null) {
                    clientPanel.markDirty();
                }
            }
        }, SWT.FILL);
        doubleRightBtn.setState(1);
        doubleRightBtn.setForeground(swtResources.getColor(R.color_gray0));

        // 添加组
        addButtonWithStyle(logPanel, "", R.guiset_right, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Moves the selected ungrouped group to the end of the chosen tree.
                addGroup();
                if (clientPanel != null) {
                    clientPanel.markDirty();
                }
            }
        }, SWT.FILL);

        // 去掉组
        addButtonWithStyle(logPanel, "", R.guiset_left, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Moves the selected chosen group back to the end of the ungrouped tree.
                removeGroup();
                if (clientPanel != null) {
                    clientPanel.markDirty();
                }
            }
        }, SWT.FILL);

        // 全移除
        addButtonWithStyle(logPanel, "", R.guiset_doubleLeft, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // After clearing the selection, reset puts every matching group back in the
                // ungrouped tree in groupForms order.
                if (selectedGroupIds != null) {
                    selectedGroupIds.clear();
                }
                reset();
                if (clientPanel != null) {
                    clientPanel.markDirty();
                }
            }
        }, SWT.FILL);

        // 已有的分组
        createGroupedPanel(groupPanel);

        // 成员
        createMemberPanel(groupPanel);

        // Runs last because it attaches a listener to groupedTree, which is created above.
        this.onSetup();
    }

    //成员树
    private void createMemberPanel(Composite gridPanel) {
        Composite treePanel = new KsEnableVisiblePanel(gridPanel, SWT.BORDER);
        GridData treeGd = new GridData(GridData.FILL_VERTICAL);
        treeGd.widthHint = 130;
        treePanel.setLayoutData(treeGd);
        treePanel.setLayout(frameUtil.createGridLayout(1));
        // Shows the members of the group picked in the chosen tree; each item holds its
        // GcCustomerForm under KS.VALUE, which the member moves read.
        memberTree = createTree(treePanel, false);
        memberButtonsPanel = new Composite(treePanel, SWT.NONE);
        // The move links stay hidden until setMemberPanelVisible(true); members can still be
        // viewed without them.
        memberButtonsPanel.setVisible(false);
        memberButtonsPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        memberButtonsPanel.setLayout(new GridLayout(4, false));
        projectGuiUtil.createLabel(memberButtonsPanel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Moving a member swaps both the visible items and the positions in the stored id list of
        // currentGroupItem.
        projectGuiUtil.createCLabelLink(memberButtonsPanel, SWT.CENTER, Messages.base_moveup, null)
                .addMouseListener(new MouseClickListener() {
                    @Override
                    public void mouseClick(MouseEvent e) {
                        moveMemberUp();
                        if (clientPanel != null) {
                            clientPanel.markDirty();
                        }
                    }
                });
        projectGuiUtil.createCLabelLink(memberButtonsPanel, SWT.CENTER, Messages.base_movedown, null)
                .addMouseListener(new MouseClickListener() {
                    @Override
                    public void mouseClick(MouseEvent e) {
                        moveMemberDown();
                        if (clientPanel != null) {
                            clientPanel.markDirty();
                        }
                    }
                });
        projectGuiUtil.createLabel(memberButtonsPanel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    //中间的分组树
    private void createGroupedPanel(Composite gridPanel) {
        Composite treePanel = new Composite(gridPanel, SWT.BORDER);
        GridData treeGd = new GridData(GridData.FILL_VERTICAL);
        treeGd.widthHint = 130;
        treePanel.setLayoutData(treeGd);
        treePanel.setLayout(frameUtil.createGridLayout(1));

        groupedTree = createTree(treePanel, false);
        Composite groupButtons = new Composite(treePanel, SWT.NONE);
        groupButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        groupButtons.setLayout(new GridLayout(5, false));
        projectGuiUtil.createLabel(groupButtons).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The order of the chosen tree is the order buildGroupString writes out, so these links
        // change the produced spec.
        projectGuiUtil.createCLabelLink(groupButtons, SWT.CENTER, Messages.base_moveup, null)
                .addMouseListener(new MouseClickListener() {
                    @Override
                    public void mouseClick(MouseEvent e) {
                        moveGroupUp();
                        if (clientPanel != null) {
                            clientPanel.markDirty();
                        }
                    }
                });
        projectGuiUtil.createCLabelLink(groupButtons, SWT.CENTER, Messages.base_movedown, null)
                .addMouseListener(new MouseClickListener() {
                    @Override
                    public void mouseClick(MouseEvent e) {
                        moveGroupDown();
                        if (clientPanel != null) {
                            clientPanel.markDirty();
                        }
                    }
                });
        projectGuiUtil.createLabel(groupButtons).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    //左边的未分组树
    private void createUngroupedPanel(Composite gridPanel) {
        Composite treePanel = new Composite(gridPanel, SWT.BORDER);
        GridData treeGd = new GridData(GridData.FILL_VERTICAL);
        treeGd.widthHint = 130;
        treePanel.setLayoutData(treeGd);
        treePanel.setLayout(frameUtil.createGridLayout(1));

        ungroupedTree = createTree(treePanel, false);
    }

    /**
     * Left empty; the layout is built by the two-argument overload that the constructor calls.
     */
    @Override
    public void buildLayout(Composite composite) {

    }

    /**
     * 按操作名执行对应操作
     */
    public void dispatchAction(String action) {
        // Actions are matched against the localized message texts, and an unknown action does
        // nothing. Unlike the button handlers, no markDirty call is made here.
        if (Messages.base_moveup.equals(action)) {//上移
            moveGroupUp();
        } else if (Messages.base_adddirection.equals(action)) {//>
            addGroup();
        } else if (Messages.base_removedirection.equals(action)) {//<
            removeGroup();
        } else if (Messages.base_movedown.equals(action)) {//下移
            moveGroupDown();
        }
    }

    @Override
    protected void onSetup() {
        //选中的时候加载
        groupedTree.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TreeItem item = (TreeItem) e.item;
                // Only user selection reaches this listener; code that selects an item with
                // setSelection calls loadMembers itself, as addGroup does.
                loadMembers(item);
            }
        });
    }

    /**
     * The 20-group cap is checked before looking at the selection, so a full chosen tree shows the
     * tip even when nothing is selected.
     */
    private void addGroup() {
        //当前点选的要添加的对象
        TreeItem item = getSelectedItem(ungroupedTree);

        //处理最大显示
        if (groupedTree.getItemCount() >= 20) {
            showCenteredTip(rootPanel, "最多只能选择20个分组");
            return;
        }

        if (item != null) {
            // The id comes from the item's widget data, so moving needs no lookup in groupForms.
            Integer data = NumberUtils.object2Integer(item.getData(groupIdKey));
            //重新添加一个节点
            TreeItem newItem = createGroupItem(groupedTree, data);
            newItem.setText(KSUtil.getString(item.getText().trim()));
            if (newItem != null) {
                //删除原先的节点
                item.dispose();
                //选中该节点
                groupedTree.setSelection(newItem);
                groupedTree.forceFocus();
                // Called directly because setSelection does not fire the selection listener; it
                // also stores a fresh member list on the new item.
                this.loadMembers(newItem);
            }
            refreshCounts();//添加一下数量
        }
    }

    //重新设置数量
    private void refreshCounts() {
        // Exceptions are logged and swallowed, so a failed count update does not abort the move
        // that called it.
        try {
            //可分组数
            int ungroupedCount = ungroupedTree.getItemCount();
            ungroupedCountLabel.setText(KSUtil.getPromptingString(Messages.code_notogroup,
                    String.valueOf(ungroupedCount)));

            //已分组数
            int groupedCount = groupedTree.getItemCount();
            groupedCountLabel.setText(KSUtil.getPromptingString(Messages.code_shasegroup,
                    String.valueOf(groupedCount)));
        } catch (Exception e) {
            PrintInfoUtil.print("设置显示数量 ", e);
        }
    }

    private void removeGroup() {
        ungroupedTree.setFocus();
        TreeItem item = getSelectedItem(groupedTree);
        if (item != null) {
            Integer data = NumberUtils.object2Integer(item.getData(groupIdKey));
            TreeItem newItem = createGroupItem(ungroupedTree, data);
            newItem.setText(KSUtil.getString(item.getText().trim()));
            if (newItem != null) {
                item.dispose();
                ungroupedTree.setSelection(newItem);
                ungroupedTree.forceFocus();
                // Members are cleared because the group they belonged to is no longer chosen.
                memberTree.removeAll();
            }
            refreshCounts();//添加一下数量

            //标题恢复
            int memberCount = memberTree.getItemCount();
            // When the member tree was cleared above, the count is zero and the title falls back
            // to the select-group prompt.
            if (memberCount > 0) {
                selectedGroupLabel.setText(KSUtil.getPromptingString(Messages.code_groupmember,
                        item.getText(), String.valueOf(memberCount)));
            } else {
                selectedGroupLabel.setText(Messages.code_selectgroup);
            }
        }
    }

    /**
     * 上移
     */
    private void moveGroupUp() {
        // Offset 0 is the selected item and -1 the one above; at the top no item is above, so
        // swapGroupItems gets null and nothing moves.
        TreeItem oneself = this.getAdjacentItem(groupedTree, 0);
        TreeItem previousItem = getAdjacentItem(groupedTree, -1);
        swapGroupItems(oneself, previousItem);
    }

    //下移
    private void moveGroupDown() {
        TreeItem oneself = this.getAdjacentItem(groupedTree, 0);
        TreeItem nextItem = getAdjacentItem(groupedTree, 1);
        this.swapGroupItems(oneself, nextItem);
    }

    //成员上移
    private void moveMemberUp() {
        TreeItem oneself = this.getAdjacentItem(memberTree, 0);
        TreeItem previousItem = getAdjacentItem(memberTree, -1);
        swapMemberItems(oneself, previousItem);
    }

    /**
     * Only text and group id trade places, so the items stay where they are while their contents
     * swap; selecting theItem makes the highlight follow the moved group.
     */
    private void swapGroupItems(TreeItem oneself, TreeItem theItem) {
        if (oneself != null && theItem != null) {
            swapItemData(oneself, theItem, groupIdKey);
            //记住选中
            groupedTree.setSelection(theItem);
        }
    }

    private void swapMemberItems(TreeItem oneself, TreeItem theItem) {
        if (oneself != null && theItem != null) {
            // The forms are read before the swap, so swapCustomerOrder gets the ids of the two
            // members as they were and the stored list is reordered in step with the tree.
            GcCustomerForm me = (GcCustomerForm) oneself.getData(KS.VALUE);
            GcCustomerForm theOne = (GcCustomerForm) theItem.getData(KS.VALUE);
            swapItemData(oneself, theItem, KS.VALUE);
            swapCustomerOrder(me.getCustomerId(), theOne.getCustomerId());
            //记住选中
            memberTree.setSelection(theItem);
        }
    }

    /**
     * Trimmed texts trade places, then the value under each given key is exchanged between the two
     * items.
     */
    private void swapItemData(TreeItem oneself, TreeItem theItem, String... dataKey) {
        String oneSelfText = oneself.getText().trim();
        String theItemText = theItem.getText().trim();
        theItem.setText(oneSelfText);
        oneself.setText(theItemText);
        for (String key : dataKey) {
            Object object1 = oneself.getData(key);
            Object object2 = theItem.getData(key);
            theItem.setData(key, object1);
            oneself.setData(key, object2);
        }
    }

    //交换两个成员在组成员列表中的位置
    private void swapCustomerOrder(Integer customerId1, Integer customerId2) {
        // Acts on currentGroupItem, set by loadMembers, so it changes the list of the group whose
        // members are shown; the list is changed in place and is what buildGroupString later
        // writes.
        List<Integer> ids = (List<Integer>) currentGroupItem.getData(groupCustomersKey);
        if (ids != null) {
            // For ids [4, 6, 9], swapping 4 and 9 gives indexes 0 and 2; remove(0) then add(0, 9)
            // yields [9, 6, 9], and remove(2) then add(2, 4) yields [9, 6, 4]. The int indexes
            // make both removes positional.
            int index1 = ids.indexOf(customerId1);
            int index2 = ids.indexOf(customerId2);
            ids.remove(index1);
            ids.add(index1, customerId2);
            ids.remove(index2);
            ids.add(index2, customerId1);
        }
    }

    /**
     * At the last member, offset 1 returns null, so nothing moves.
     */
    private void moveMemberDown() {
        TreeItem oneself = this.getAdjacentItem(memberTree, 0);
        TreeItem nextItem = getAdjacentItem(memberTree, 1);
        this.swapMemberItems(oneself, nextItem);
    }


    //获取选中的分组服务的item
    private TreeItem getSelectedItem(Tree whichTree) {
        // Only the first selected item is used; null is returned when nothing is selected.
        TreeItem[] items = whichTree.getSelection();
        if (items == null || items.length == 0) {
            return null;
        }
        return items[0];
    }

    //获取相邻的item,0自身，-1上一个，1下一个
    private TreeItem getAdjacentItem(Tree whichTree, int offset) {
        // Works on top-level items only, since Tree.indexOf and getItem cover root items.
        if (whichTree.getItemCount() == 0) {
            return null;
        }
        TreeItem oneself = this.getSelectedItem(whichTree);
        if (oneself == null) {
            return null;
        }
        if (offset == 0) {
            return oneself;
        }
        if (offset == -1) {
            int indexOfOneself = whichTree.indexOf(oneself);
            // At the top, index -1 makes getItem throw, which is caught and turned into null.
            try {
                return whichTree.getItem(indexOfOneself - 1);
            } catch (Exception e) {
                return null;
            }
        }
        if (offset == 1) {
            try {
                int indexOfOneself = whichTree.indexOf(oneself);
                // The last item has no successor, so null is returned before getItem could throw.
                if (indexOfOneself + 1 >= whichTree.getItemCount()) {
                    return null;
                }
                return whichTree.getItem(indexOfOneself + 1);
            } catch (Exception e) {
                PrintInfoUtil.print(e);
                return null;
            }
        }
        // Any offset other than -1, 0 or 1 gives null.
        return null;
    }

    /**
     * 创建一颗树
     *
     * @param parent
     * @param hasCheck
     * @return
     */
    private Tree createTree(Composite parent, boolean hasCheck) {
        // Full-row selection, with check boxes added only when hasCheck is true.
        int style = SWT.FULL_SELECTION;
        if (hasCheck) {
            style |= SWT.CHECK;
        }

        Tree tree = projectGuiUtil.createTree(parent, style);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        tree.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
        tree.setLayoutData(gridData);
        tree.setBackground(swtResources.getColor(R.color_white));
        return tree;
    }

    //创建组树节点
    private TreeItem createGroupItem(Tree whichTree, Integer groupId) {
        // Returns null for a null id; otherwise it appends a new item, with no text, at the end of
        // the tree, and the caller sets the text.
        if (groupId == null) {
            return null;
        }
        TreeItem groupItem = new TreeItem(whichTree, SWT.NONE);
        groupItem.setData(groupIdKey, groupId);
        return groupItem;
    }

    //加载成员
    private void loadMembers(TreeItem groupItem) {
        // The member tree and title are cleared first, so every early return below leaves an empty
        // member list under the prompt title.
        memberTree.removeAll();
        selectedGroupLabel.setText(Messages.code_selectgroup);
        if (this.customerForms == null || this.customerForms.size() < 1) {
            return;
        }

        if (groupItem == null || groupItem.isDisposed()) {
            return;
        }
        Integer groupId = NumberUtils.object2Integer(groupItem.getData(groupIdKey));
        if (groupId == null) {
            return;
        }
        // Remembered so that member moves reorder this group's stored id list.
        currentGroupItem = groupItem;

        List<Integer> customerIds = (List<Integer>) currentGroupItem.getData(groupCustomersKey);
        if (customerIds == null) {
            // Items without a stored list, such as ones added with addGroup, get a freshly
            // resolved order, which is then stored on the item.
            customerIds = this.resolveCustomerIds(groupId);
            currentGroupItem.setData(groupCustomersKey, customerIds);
        }

        if (customerIds != null) {
            // Ids without a form in customerFormsById are skipped, so the stored list may hold
            // more ids than the tree shows.
            for (Integer customerId : customerIds) {
                GcCustomerForm customerForm = customerFormsById.get(customerId);
                if (customerForm == null) {
                    continue;
                }
                TreeItem customerItem = new TreeItem(memberTree, SWT.NONE);
                // The display name is looked up through frameUtil by customer id, not taken from
                // the form.
                customerItem.setText(frameUtil.getCustomerName(customerForm.getCustomerId()));
                customerItem.setData(KS.VALUE, customerForm);
            }
        }
        int memberCount = memberTree.getItemCount();
        //标题重新设置
        selectedGroupLabel.setText(KSUtil.getPromptingString(Messages.code_groupmember, groupItem.getText(),
                String.valueOf(memberCount)));
    }

    @Override
    public void initData() {
        // Hands this panel to the controller; nothing happens while no controller is set.
        if (controller != null) {
            controller.showServiceGroup(this);
        }
    }

    @Override
    public boolean saveOrUpate() {
        return false;
    }

    public void reloadData() {
        controller.loadServiceGroup(this, false);
    }

    @Override
    public void reset() {
        // Rebuilds all three trees from groupForms, selectedGroupIds, customerOrderOverrides and
        // languageType. Moves made in the trees since the last rebuild are lost, because they live
        // only in the TreeItems.
        if (selectedGroupLabel != null) {
            selectedGroupLabel.setText(Messages.code_selectgroup);
        }
        if (groupedCountLabel != null) {
            // Overwritten by refreshCounts when groupForms is set.
            groupedCountLabel.setText(Messages.code_selectgroup);
        }
        ungroupedTree.removeAll();
        groupedTree.removeAll();
        memberTree.removeAll();
        if (groupForms != null) {
            TreeItem firstItem = null;
            for (GcGroupForm groupForm : groupForms) {
                // Groups of another language are left out of both trees.
                if (languageType != null && !languageType.equalsIgnoreCase(groupForm.getLanguageType())) {
                    continue;
                }
                if (selectedGroupIds == null || !selectedGroupIds.contains(groupForm.getGroupId())) {
                    TreeItem groupItem = new TreeItem(ungroupedTree, SWT.NONE);
                    groupItem.setText(KSUtil.getString(groupForm.getGroupName()));
                    groupItem.setData(( groupIdKey), groupForm.getGroupId());
                    if (firstItem == null) {
                        firstItem = groupItem;
                    }
                }
                // Runs on every pass but keeps the first ungrouped item selected.
                if (firstItem != null) {
                    ungroupedTree.select(firstItem);
                }
            }
            // The outer loop over selectedGroupIds keeps the spec order in the chosen tree; ids
            // with no group of the current language produce no item.
            if (selectedGroupIds != null) {
                // 遍历指定的组
                for (Integer groupId : selectedGroupIds) {
                    for (GcGroupForm groupForm : groupForms) {
                        // 语言判断
                        if (languageType != null && !languageType.equalsIgnoreCase(groupForm.getLanguageType())) {
                            continue;
                        }
                        // 没有找到指定的组
                        if (!groupForm.getGroupId().equals(groupId)) {
                            continue;
                        }
                        TreeItem groupItem = new TreeItem(groupedTree, SWT.NONE);
                        groupItem.setText(KSUtil.getString(groupForm.getGroupName()));
                        groupItem.setData(groupIdKey, groupForm.getGroupId());
                        // Each chosen item gets its own member list, merged from the spec order
                        // and the current members.
                        groupItem.setData(groupCustomersKey, this.resolveCustomerIds(groupForm.getGroupId()));
                        break;
                    }
                }
            }
            //设置显示数量
            refreshCounts();
        } else {
            // Without group data, initData passes the panel to the controller.
            this.initData();
        }
    }

    //获取分组下的用户id列表，其实还是会被重新排序
    private List<Integer> resolveCustomerIds(Integer groupId) {
        //全员
        List<Integer> groupMembers = this.customerIdsByGroup.get(groupId);
        // A copy is taken, so removing ids below does not change customerIdsByGroup.
        List<Integer> ids = groupMembers == null ? new ArrayList<Integer>() : new ArrayList<Integer>(groupMembers);
        //记录的排序
        List<Integer> customIds = this.customerOrderOverrides.get(groupId);

        // With no stored order, members come in customerForms order.
        if (customIds == null) {
            return ids;
        } else {
            // For members [1, 2, 3] and stored order [3, 9, 1]: 3 is kept and leaves [1, 2], 9 is
            // not a member and is dropped, 1 is kept and leaves [2], so the result is [3, 1, 2].
            List<Integer> newIds = new ArrayList<Integer>(customIds);
            //清除一下不在该组里的
            int i = 0;
            while (i < newIds.size()) {
                // ids.remove is given the Integer as an object, while newIds.remove(i) removes by
                // position.
                if (!ids.remove(newIds.get(i))) {
                    newIds.remove(i);
                    continue;
                }
                i++;
            }
            // Members with no stored position follow the ordered ones, in customerForms order.
            newIds.addAll(ids);
            return newIds;
        }
    }

    public List<GcGroupForm> getGroupForms() {
        return groupForms;
    }

    /**
     * 设置分组表单集合
     */
    public GenerateCodeServiceGroup setGroupForms(List<GcGroupForm> groupForms) {
        // Stores the list reference; the trees change only on the next reset.
        this.groupForms = groupForms;
        return this;
    }

    public List<GcCustomerForm> getCustomerForms() {
        return customerForms;
    }

    public GenerateCodeServiceGroup setCustomerForms(List<GcCustomerForm> customerForms) {
        // A null or empty list keeps both maps as they were. Otherwise the per-group lists are
        // rebuilt, while customerFormsById is only added to, and a later form with the same id
        // replaces the earlier one.
        this.customerForms = customerForms;
        //提取出按分组的结构
        if (customerForms != null && customerForms.size() > 0) {
            if (this.customerIdsByGroup != null) {
                this.customerIdsByGroup.clear();
            }
            if (this.customerIdsByGroup != null) {
                this.customerIdsByGroup.clear();
            }
            for (GcCustomerForm customerForm : customerForms) {
                Integer customerId = customerForm.getCustomerId();
                // Customers whose group id is null are collected under the null key.
                Integer groupId = customerForm.getGroupId();
                List<Integer> ids = this.customerIdsByGroup.get(groupId);
                if (ids == null) {
                    ids = new ArrayList<Integer>();
                    this.customerIdsByGroup.put(groupId, ids);
                }
                ids.add(customerId);
                this.customerFormsById.put(customerId, customerForm);
            }
        }
        return this;
    }

    public GenerateCodeServiceGroup setSelectedGroups(String selectedGroupIds) {
        // Accepts a plain comma list, or the group:members; form when the text contains a colon.
        return this.parseGroupSpec(selectedGroupIds, null);
    }

    //解析组参数
    public GenerateCodeServiceGroup parseGroupSpec(String selectedGroupIds, String split) {
        // Both selectedGroupIds and customerOrderOverrides are replaced on every call, so earlier
        // member orders are dropped.
        this.customerOrderOverrides = new HashMap<Integer, List<Integer>>();

        if (split == null) {
            split = ",";
        }
        this.selectedGroupIds = new ArrayList<Integer>();
        if (selectedGroupIds != null) {
            // Any colon switches to the group:members form, and the split argument is then not
            // used.
            if (selectedGroupIds.contains(":")) {
                // Matches each run of digits followed by ':', ';', ',' or '$', which is literal
                // inside the brackets. For 5:3,7;8:2; it yields group 5 with [3, 7] and group 8
                // with [2]; digits with no mark after them, such as the 2 in a trailing 8:2, are
                // not matched.
                Pattern p = Pattern.compile("(?ims)(\\d+)([:;,$])");
                Matcher m = p.matcher(selectedGroupIds);
                Integer groupId = null;
                List<Integer> customersId = null;
                while (m.find()) {
                    String mark = m.group(2);
                    Integer id = Integer.valueOf(m.group(1));
                    // A colon opens a new group; every other mark adds a member to the group
                    // opened last.
                    if (KSUtil.eq(mark, ":")) {//组
                        groupId = id;
                        this.selectedGroupIds.add(groupId);
                        customersId = new ArrayList<Integer>();
                        this.customerOrderOverrides.put(groupId, customersId);
                    } else {//组成员
                        customersId.add(id);
                    }
                }
            } else {
                // split is a regular expression for String.split; pieces that are not integers are
                // dropped, so 5,8,x gives [5, 8].
                String[] arr = selectedGroupIds.split(split);
                for (String groupId : arr) {
                    try {
                        this.selectedGroupIds.add(Integer.valueOf(groupId));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return this;
    }

    public GenerateCodeCtrl getController() {
        return controller;
    }

    public GenerateCodeServiceGroup setController(GenerateCodeCtrl controller) {
        this.controller = controller;
        return this;
    }

    //拼接分组id
    public String getGroupString() {
        // Plain comma-joined ids, without member orders.
        return this.buildGroupString(",");
    }

    //拼接分组id
    public String buildGroupString(String split) {
        // Returns null for a disposed or empty chosen tree. With ':' each group is written as
        // id:members; from the item's list, e.g. 5:3,7;8:; for group 5 with members 3 and 7 and
        // group 8 with none, which parseGroupSpec reads back. Any other split joins only the ids,
        // e.g. 5,8.
        if (groupedTree == null || groupedTree.isDisposed()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // 选择的分组
        TreeItem children[] = groupedTree.getItems();
        if (children == null || children.length < 1) {
            return null;
        }
        for (int i = 0; i < children.length; i++) {
            TreeItem childItem = children[i];
            Integer groupId = NumberUtils.object2Integer(childItem.getData(groupIdKey));
            if (groupId != null) {//组id
                sb.append(childItem.getData(groupIdKey));
            }
            if (KSUtil.eq(split, ":")) {//需要组里的排序
                sb.append(":");
                // Items whose members were never shown may lack a stored list; it is then resolved
                // here without being stored on the item.
                @SuppressWarnings("unchecked") List<Integer> ids = (List<Integer>) childItem.getData(groupCustomersKey);
                if (ids == null) {
                    ids = this.resolveCustomerIds(groupId);
                }
                if (ids != null && ids.size() > 0) {
                    for (Integer id : ids) {
                        sb.append(id).append(",");
                    }
                    // Drops the comma after the last member.
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append(";");
            } else {//非组内排序
                // The separator goes only between ids, so the result does not end with it.
                if (i < children.length - 1) {//不是最后一个
                    sb.append(split);
                }
            }
        }
        if (sb.length() < 1) {
            return null;
        }
        return sb.toString();
    }

    public GenerateCodeServiceGroup setLanguageType(String languageType) {
        // Takes effect on the next reset.
        this.languageType = languageType;
        return this;
    }

    /**
     * 设置显隐
     *
     * @param visible
     */
    public void setRootVisible(boolean visible) {
        if (rootPanel == null || rootPanel.isDisposed()) {
            return;
        }
        rootPanel.setVisible(visible);
    }

    public Tree getGroupedTree() {
        return groupedTree;
    }

    @Override
    public String getValidationError() {
        return null;
    }

    public GenerateCodeServiceGroup setMemberPanelVisible(boolean visible) {
        // The parent is laid out again so the member tree resizes around the shown or hidden row.
        if (memberButtonsPanel != null && !memberButtonsPanel.isDisposed()) {
            memberButtonsPanel.setVisible(visible);
            memberButtonsPanel.getParent().layout();
        }
        return this;
    }

    public void setClientPanel(ClientPanel2015 clientPanel) {
        // Enables the markDirty calls made by the button and link handlers.
        this.clientPanel = clientPanel;
    }

    public Composite getGroupPanel() {
        return groupPanel;
    }
}
