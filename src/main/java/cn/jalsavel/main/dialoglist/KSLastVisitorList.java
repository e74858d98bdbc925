/*
 * Shows the recently contacted visitors as a tree and keeps one row per conversation record id in
 * itemMap. fillVisitorItems rebuilds every row from the visitor lists, while onVisitorUpdate
 * replaces or re-keys a single row on the SWT UI thread. selectItemView enlarges the chosen row,
 * shrinks the previous one and sends the visitor on to the message controller, the shortcut card
 * and the main shell. The methods share selectedItem, currentRecId and pendingItem, and one reused
 * runnable delays reselection. Most setters change the stored visitor form, rebuild the item's
 * tags through frameUtil and then redraw.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.VTree.KSHeadItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.main.dialoglist.VTree.KSTree;
import cn.jalsavel.main.dialoglist.VTree.KSVItem;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class KSLastVisitorList extends KSTree implements ResourceInterface {

    /**
     * Supplies the view class that is currently shown; several methods act only when that class is
     * this list.
     */
    private KSDialogList dialogList;
    /**
     * Color for rows where isMyVisitor holds and the status equals 1; it starts as red and
     * getStatusColor may overwrite it.
     */
    private Color listColor;
    private DialogListCtrl dialogListCtrl;
    /**
     * Fixed at construction by whether memoryService has the AF_OC_MARKETSET service; it picks
     * between computed market indexes and the placeholder icon and text.
     */
    private boolean marketEnabled;
    /**
     * Maps a record id to its row; every per-visitor update looks up its row here, and rebuilding
     * a row replaces the old entry so each recId keys one item.
     */
    protected ConcurrentHashMap<Long, KSVItem> itemMap = new ConcurrentHashMap<Long, KSVItem>();
    /**
     * Created once and reused, because SWT's timerExec identifies a timer by its runnable, so
     * timerExec(-1, same runnable) can cancel an earlier schedule.
     */
    private Runnable refreshRunnable;
    /**
     * The row that the delayed runnable reselects; each new schedule overwrites it, so only the
     * latest request takes effect.
     */
    private KSVItem pendingItem;

    /**
     * The row currently drawn enlarged and highlighted; selectItemView shrinks it again when
     * another row is chosen.
     */
    private KSVItem selectedItem;
    private KSVisitorMenu visitorMenu;
    /**
     * Record id of the visitor shown in the message panel; updateMessageCtrl sets it, and
     * onVisitorUpdate moves it when a record id changes.
     */
    private Long currentRecId;

    public KSLastVisitorList(KSDialogList dialogList, Composite parent, int style, DialogListCtrl dialogListCtrl) {
        super(parent, style);
        this.dialogListCtrl = dialogListCtrl;
        this.dialogList = dialogList;
        this.listColor = swtResources.getColor(R.color_red);
        this.marketEnabled = dialogListCtrl.memoryService.hasService(IncrementServices.AF_OC_MARKETSET.name());

        // initPanel has an empty body, so construction ends after the fields are set.
        initPanel();
    }

    public void resetBackground() {
        this.setBackground(swtResources.getColor(R.color_white));
    }

    public void onVisitorsChanged(List<TdVisitorInfoForm> addVisitors, List<TdVisitorInfoForm> allVisitors) {
        Class currentClz = dialogList.getCurrentView();
        // Lists that arrive while another view is shown are dropped, so the hidden tree is not
        // rebuilt.
        if (currentClz == null || !currentClz.equals(KSLastVisitorList.class)) {
            return;
        }
        fillVisitorItems(addVisitors, allVisitors);
    }

    private void fillVisitorItems(List<TdVisitorInfoForm> addVisitors, List<TdVisitorInfoForm> allVisitors) {
        try {
            // A null full list becomes an empty list, so the added visitors alone can still fill
            // the tree.
            if (allVisitors == null) {
                allVisitors = new LinkedList<TdVisitorInfoForm>();
            }
            if (addVisitors != null) {
                for (TdVisitorInfoForm newVisitor : addVisitors) {
                    Integer visitorCsId = newVisitor.getCurCsId();
                    Integer curStatus = newVisitor.getCurStatus();
                    PrintInfoUtil.print("最近联系访客列表 - 添加访客 isMyVisitor:" + isMyVisitor(visitorCsId) + "  curStatus:" + curStatus);
                    // Only the current agent's visitors with status 1 go to the front; removing an
                    // equal entry first keeps the list free of duplicates.
                    if (this.isMyVisitor(visitorCsId) && NumberUtils.isEqualsInt(curStatus, 1)) {
                        if (allVisitors.contains(newVisitor)) {
                            allVisitors.remove(newVisitor);
                        }
                        allVisitors.add(0, newVisitor);
                    }
                }
            }
            // Sorts by status in ascending order. Collections.sort is stable, so front-inserted
            // visitors stay ahead of others with the same status; for example, statuses 2,1,1
            // become 1,1,2.
            Collections.sort(allVisitors, new Comparator<TdVisitorInfoForm>() {
                @Override
                public int compare(TdVisitorInfoForm o1, TdVisitorInfoForm o2) {
                    return KSUtil.getInt(o1.getCurStatus()) - KSUtil.getInt(o2.getCurStatus());
                }
            });
            KSVItem firstItem = null;
            DefaultMutableTreeNode rootTreeNode = this.getRootNode();
            KSVItem item = null;
            for (TdVisitorInfoForm newVisitor : allVisitors) {
                Integer visitorCsId = newVisitor.getCurCsId();
                Integer curStatus = newVisitor.getCurStatus();
                Long recId = newVisitor.getRecId();
                // A row that already exists for this recId is detached from the root and dropped
                // from the map, so the new row gets fresh label, tags and icon.
                item = itemMap.get(recId);
                if (item != null) {
                    if (rootTreeNode.isNodeChild(item)) {
                        rootTreeNode.remove(item);
                    }
                    itemMap.remove(recId);
                    item = null;
                }
                String visitorTitle = KSUtil.getString(newVisitor.getVisitorName());

                // createVisitorItem reads currentRecId, so the current visitor's row gets the big
                // icon during this rebuild.
                item = this.createVisitorItem(this, visitorTitle, newVisitor);
                itemMap.put(recId, item);

                // Applies the same color rule as getVisitorColor: listColor for the agent's own
                // visitors with status 1, black for all others.
                if (this.isMyVisitor(visitorCsId) && NumberUtils.isEqualsInt(curStatus, 1)) {
                    if (item != null) {
                        item.setStatusColor(listColor);
                    }
                } else {
                    item.setStatusColor(swtResources.getColor(R.color_black));
                }

            }
            // Restores the selection. If currentRecId still has a row, that row is reselected and
            // the message panel reloaded; otherwise the panel is cleared and the tree repainted.
            firstItem = null;
            if (currentRecId != null) {
                firstItem = itemMap.get(currentRecId);
            }
            if (firstItem != null) {
                selectItemView(firstItem, !firstItem.isSelected(), true);
            } else {
                updateMessageCtrl(null);
                refresh();
                redraw();
            }

        } catch (Throwable e) {
            PrintInfoUtil.print("最近联系访客列表 - 添加访客出错！", e);
        }
    }

    /**
     * @param ids ids[0] is the new recId, ids[1] the previous recId of the visitor (may be null)
     */
    public void onVisitorUpdate(final Long[] ids) {
        // Only a null array is rejected here; a null new id is checked later, inside the runnable
        // on the UI thread.
        if (ids == null) {
            return;
        }
        // The work runs through asyncExec because it touches widgets and tree nodes, which must
        // happen on the SWT display thread.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current id follows a re-keyed record. For example, with currentRecId 5
                    // and ids [9, 5], currentRecId becomes 9; otherwise it keeps its value.
                    Long oldRecId2 = currentRecId;
                    Long newRecId = ids[0];
                    if (newRecId == null) {
                        return;
                    }
                    Long oldRecId = ids[1];

                    DefaultMutableTreeNode rootNode = KSLastVisitorList.this.getRootNode();

                    KSVItem item = null;

                    // If the visitor form cannot be loaded, the tree and currentRecId are left
                    // unchanged.
                    TdVisitorInfoForm visitorInfo = dialogListCtrl.loadVisitorForm(newRecId);
                    if (visitorInfo == null) {
                        return;
                    }
                    // 如果recId有变化，则重新处理recId
                    if (oldRecId != null && oldRecId > 0l) {
                        // The old map entry is removed, but its row is kept in item so that it is
                        // rebuilt below under the new id.
                        item = itemMap.get(oldRecId);
                        if (oldRecId.equals(currentRecId)) {
                            oldRecId2 = newRecId;
                        }
                        if (item != null) {
                            itemMap.remove(oldRecId);
                        }

                    }
                    currentRecId = oldRecId2;

                    Integer visitorCsId = visitorInfo.getCurCsId();
                    Integer curStatus = visitorInfo.getCurStatus();
                    // If there was no row under the old id, a row already stored under the new id
                    // is used.
                    if (item == null) {
                        item = itemMap.get(newRecId);
                    }
                    // An existing row is detached and rebuilt from the fresh form; addItemAt puts
                    // it at index 0 only when it belongs to the agent with status 1.
                    if (item != null) {
                        if (rootNode.isNodeChild(item)) {
                            rootNode.remove(item);
                        }
                        itemMap.remove(newRecId);
                        String visitorTitle = KSUtil.getString(visitorInfo.getVisitorName());

                        item = KSLastVisitorList.this.createVisitorItem(KSLastVisitorList.this, visitorTitle, visitorInfo);
                        itemMap.put(newRecId, item);

                        if (KSLastVisitorList.this.isMyVisitor(visitorCsId) && NumberUtils.isEqualsInt(curStatus, 1)) {
                            // 当前登录的客服为重新分配的客服
                            item.setStatusColor(listColor);
                            KSLastVisitorList.this.addItemAt(item, 0);
                        } else {
                            item.setStatusColor(ResourceInterface.swtResources.getColor(R.color_black));
                        }

                    } else if (KSLastVisitorList.this.isMyVisitor(visitorCsId) && NumberUtils.isEqualsInt(curStatus, 1)) {
                        String visitorTitle = KSUtil.getString(visitorInfo.getVisitorName());
                        item = KSLastVisitorList.this.createVisitorItem(KSLastVisitorList.this, visitorTitle, visitorInfo);
                        item.setStatusColor(listColor);
                        KSLastVisitorList.this.addItemAt(item, 0);
                        itemMap.put(newRecId, item);

                    }

                    // When the updated visitor is the current one, reselection is delayed by 100
                    // ms. The -1 call cancels any pending run first, so two updates 50 ms apart
                    // lead to one reselection about 100 ms after the second.
                    if (currentRecId != null && currentRecId.equals(newRecId) && item != null) {
                        pendingItem = item;
                        getDisplay().timerExec(-1, getRefreshTaskRunnable());
                        getDisplay().timerExec(100, getRefreshTaskRunnable());
                    } else {
                        refresh();
                        redraw();
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print("最近联系人更新访客树项 ", e);
                }
            }
        });
    }

    private Runnable getRefreshTaskRunnable() {

        // Builds the shared runnable on first use. It reselects pendingItem with refreshMessage
        // false, so the visitor card is not shown again.
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                public void run() {
                    if (pendingItem != null) {
                        KSLastVisitorList.this.selectItemView(pendingItem, !pendingItem.isSelected(), false);
                    }
                }
            };
        }
        return refreshRunnable;
    }

    /**
     * Builds a 25 px row with a 10 px left margin. The big icon is used only when the record is
     * currentRecId; all other rows get the small one.
     */
    protected KSVItem createVisitorItem(KSTree visitorsTree, String title, TdVisitorInfoForm visitorForm) {

        Long recId = visitorForm.getRecId();

        KSVItem item = new KSVItem(visitorsTree, visitorForm);
        item.setLabel(title);
        item.setRowHeight(25);
        item.setMarginLeft(10);
        item.setHighlightColor(colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));

        // The tag list from frameUtil replaces the item's user object only when it is not null.
        List objList = frameUtil.getVisitorTags(visitorForm);
        if (objList != null) {
            item.setUserObject(objList);
        }
        if (marketEnabled) {
            // markers[0] is read as the market number and markers[1] as extra text, which give the
            // hover text "<label>:<number>\n<text>".
            Object[] markers = frameUtil.calcMarketingIndex(visitorForm, dialogListCtrl.memoryService);
            item.setMarketNumber(KSUtil.getInteger(markers[0]));
            item.setMarketText(KSUtil.getString(Messages.market_number + ":" + KSUtil.getInteger(markers[0]) + "\n" + KSUtil.getString(markers[1])));
            if (recId != null && recId.equals(currentRecId)) {
                item.setIcon(MainCtrl.getInstance().getMarketBigImage(flatSkin, marketEnabled));
            } else {
                item.setIcon(MainCtrl.getInstance().getMarketSmallImage(flatSkin, marketEnabled));
            }
        } else {
            // With marketing off, each row gets market number -1, the no-number text and fixed
            // images.
            item.setMarketNumber(-1);
            item.setMarketText(KSUtil.getString(Messages.market_nonumber));
            if (recId != null && recId.equals(currentRecId)) {
                item.setIcon(swtResources.getImage(R.DL_marketAFBig));
            } else {
                item.setIcon(swtResources.getImage(R.DL_marketAFSmall));
            }
        }
        // Sets the highlight again, this time to white from swtResources, which replaces the
        // color-registry white set earlier.
        item.setHighlightColor(swtResources.getColor(R.color_white));

        return item;
    }

    private void initPanel() {
    }

    @Override
    public void mouseUp(MouseEvent event) {

        // Records this list as the main shell's dialog list class before the default mouse
        // handling runs.
        resetDialogListClass();
        super.mouseUp(event);
    }

    @Override
    public void setItemExpanded(KSItem item, boolean isExp) {
        // Switches the shell's selected pane to CSashForm; if this fails, for example because the
        // shell is not a KSVerShell, the exception is ignored and selection goes on.
        try {
            KSVerShell shell = (KSVerShell) this.getShell();
            shell.selectedItem(CSashForm.class);
        } catch (Exception ex) {
        }
        selectItemView(item, isExp, true);
    }

    /**
     * Branches on the item's type. A visitor row is promoted and the previous one demoted; a head
     * item toggles its expansion icon; any other item goes to the superclass. The right panel is
     * notified in all cases.
     */
    public void selectItemView(KSItem item, boolean isExp, boolean refreshMessage) {
        TdVisitorInfoForm curitem = null;
        if (item instanceof KSVItem) {
            // The previous row goes back to 32 px in the flat skin or 25 px otherwise, with a
            // white highlight, the small icon and no current flag.
            if (selectedItem != null) {
                if (flatSkin) {
                    selectedItem.setRowHeight(32, false);
                } else {
                    selectedItem.setRowHeight(25, false);
                }
                selectedItem.setHighlightColor(colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
                selectedItem.setIcon(MainCtrl.getInstance().getMarketSmallImage(flatSkin, marketEnabled));
                selectedItem.setCurrent(false);
            } else {
                // Only when no row was enlarged before are 15 px added to the parent's offset or
                // to the tree height; later selections just move the enlargement.
                KSItem parentItem = item.getParentItem();
                if (parentItem != null) {
                    parentItem.addOffset(15);
                } else {
                    this.increaseHeight(15);
                }
            }
            selectedItem = (KSVItem) item;
            selectedItem.setCurrent(true);

            // Cancels any timer task still pending on the newly selected row.
            TimerTask refreshTask = item.getRefreshTask();
            if (refreshTask != null) {
                refreshTask.cancel();
                item.setRefreshTask(null);
                refreshTask = null;
            }
            // The selected row grows to 50 px in the flat skin or 40 px otherwise, and gets a
            // yellow highlight and the big icon.
            if (flatSkin) {
                item.setRowHeight(50, false);
            } else {
                item.setRowHeight(40, false);
            }

            item.setHighlightColor(colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_D9.getValue()));

            item.setIcon(MainCtrl.getInstance().getMarketBigImage(flatSkin, marketEnabled));

            String visitorId = null;
            Long recId = null;
            // visitorId and recId stay null unless the user object is a visitor form.
            Object userObject = item.getUserObject();
            if (userObject instanceof TdVisitorInfoForm) {
                curitem = (TdVisitorInfoForm) userObject;
                visitorId = curitem.getVisitorId();
                recId = curitem.getRecId();
            }
            Class currentClz = dialogList.getCurrentView();
            // The visitor card is shown only when this list is the current view and refreshMessage
            // is true; the delayed reselection passes false.
            if (currentClz != null && currentClz.equals(KSLastVisitorList.class) && refreshMessage) {
                MainCtrl.getInstance().getShortcutCtrl().showVisitorCard((BaseVisitorInfoForm) userObject, visitorId, recId, "KSLastVisitorList11");
            }
            this.refresh();
            this.redraw();

            // The message panel follows the selection whenever this list is the current view,
            // whatever refreshMessage is.
            if (currentClz != null && currentClz.equals(KSLastVisitorList.class)) {
                this.updateMessageCtrl(item);
            }

            // Fires the row's selection with a synthetic event whose button is -1 rather than a
            // real mouse button.
            Event e = new Event();
            e.button = -1;
            this.selectedItem.fireSelect(e);
        } else if (item instanceof KSHeadItem) {
            // A head item changes only when the requested state differs from its current one, and
            // the icon shows the new expansion state.
            if (item.isSelected() != isExp) {
                item.setSelected(isExp);

                if (isExp) {
                    item.setIcon(swtResources.getImage(R.DL_SIGNNEX));
                } else {
                    item.setIcon(swtResources.getImage(R.DL_SIGNNPX));
                }
                PrintInfoUtil.print(" isExp: " + isExp);
                refresh();
                redraw();
            }
        } else {
            super.setItemExpanded(item, isExp);
        }
        // curitem is null for non-visitor items, so the card is cleared and the shell opens the
        // view with no visitor.
        notifyRightPanel(item, curitem);

    }

    private void notifyRightPanel(KSItem item, TdVisitorInfoForm curitem) {
        try {
            Class currentClz = dialogList.getCurrentView();
            // The card is shown or cleared only for the current view. openView is called whenever
            // the shell is a DirsirMainShell, and any exception is logged.
            if (currentClz != null && currentClz.equals(KSLastVisitorList.class)) {
                ShortcutCtrl shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
                if (shortcutCtrl != null) {
                    if (curitem == null) {
                        shortcutCtrl.showVisitorCard((BaseVisitorInfoForm) null, (String) null, (Long) null, "KSLastVisitorList22");
                    } else {
                        shortcutCtrl.showVisitorCard(curitem, curitem.getVisitorId(), curitem.getRecId(), "KSLastVisitorList33");
                    }
                }
            }
            Shell shell = this.getShell();
            if (shell instanceof DirsirMainShell) {
                ((DirsirMainShell) shell).openView(KSLastVisitorList.class, curitem, "KSLastVisitorList");
            }
        } catch (Exception e) {
            PrintInfoUtil.print("设置右侧数据", e);
        }
    }

    public Color getVisitorColor(String visitorId, Integer visitorCsId, Integer curStatus) {
        Color col = swtResources.getColor(R.color_black);
        // The visitor id is not read; the color depends only on ownership and status 1.
        if (this.isMyVisitor(visitorCsId) && NumberUtils.isEqualsInt(curStatus, 1)) {
            col = listColor;
        }
        return col;
    }

    private void updateMessageCtrl(KSItem item) {
        MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
        // Three cases. A row with a form saves the draft from the controller's recId2 to the new
        // record, shows its record, sets currentRecId and updates the writing state. A row without
        // a form clears the panel. A null row loads a null draft and record, and leaves
        // currentRecId unchanged.
        if (item != null) {
            Object userObject = item.getUserObject();
            if (userObject instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) userObject;
                Long recId = visitorForm.getRecId();
                messageCtrl.loadDraft(messageCtrl.getRecId2(), recId);
                messageCtrl.showVisitorRecord(recId, 1, KSLastVisitorList.class);

                currentRecId = recId;
                messageCtrl.updateWritingState(visitorForm.getCurStatus());
            } else {
                messageCtrl.refreshRecordView();
                messageCtrl.clearMainPanelData(KSLastVisitorList.class, "新版版鼠标跟随");
            }
        } else {
            Long recId = null;
            messageCtrl.loadDraft(messageCtrl.getRecId2(), null);
            messageCtrl.showVisitorRecord(recId, 1, KSLastVisitorList.class);
            messageCtrl.refreshRecordView();
        }
    }

    public void removeVisitor(Long recId) {
        // Null arguments or an unknown recId leave the tree unchanged.
        if (itemMap == null || recId == null) {
            return;
        }
        try {
            KSVItem item = itemMap.get(recId);
            if (item == null) {
                return;
            }
            DefaultMutableTreeNode rootTreeNode = this.getRootNode();
            // The row is removed only when it is a direct child of the root; otherwise the map
            // entry stays. The panel is cleared if the row was current or selected, which can
            // happen twice.
            if (rootTreeNode.isNodeChild(item)) {
                if (recId.equals(currentRecId)) {
                    updateMessageCtrl(null);
                }
                if (selectedItem == item) {
                    updateMessageCtrl(null);
                }
                removeItem(item);
                itemMap.remove(recId);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("LastVistitor 移除访客 ", e);
        }

    }

    @Override
    public void onItemClick(MouseEvent event, KSItem item) {
        // Only button 3, the right mouse button in SWT, opens the menu. The menu is created once
        // and reused.
        if (event.button == 3) {
            if (item != null) {
                Object obj = item.getUserObject();
                if (obj instanceof TdVisitorInfoForm) {
                    TdVisitorInfoForm visitorInfo = (TdVisitorInfoForm) obj;
                    Integer curStatus = visitorInfo.getCurStatus();

                    Integer customerId = dialogListCtrl.currentCustomerId();
                    Integer visitorCsId = visitorInfo.getCurCsId();
                    // A form with no status opens the menu as type 0 with no agent ids; clicks
                    // with no form or no item open it with a null visitor.
                    if (curStatus != null) {
                        if (visitorMenu == null) {
                            visitorMenu = new KSVisitorMenu(this);
                        }
                        visitorMenu.showMenuForType(visitorInfo, curStatus, customerId, visitorCsId, KSLastVisitorList.class);
                    } else {
                        if (visitorMenu == null) {
                            visitorMenu = new KSVisitorMenu(this);
                        }
                        visitorMenu.showMenuForType(visitorInfo, 0, null, null, KSLastVisitorList.class);
                    }
                } else {
                    if (visitorMenu == null) {
                        visitorMenu = new KSVisitorMenu(this);
                    }
                    visitorMenu.showMenuForType(null, 0, null, null, KSLastVisitorList.class);
                }
            } else {
                if (visitorMenu == null) {
                    visitorMenu = new KSVisitorMenu(this);
                }
                visitorMenu.showMenuForType(null, 0, null, null, KSLastVisitorList.class);
            }
        }
    }

    public Color getStatusColor(String visitorId) {
        // The record id found for the visitor id is compared with 1 and 2. Each case uses the
        // configured hex color when its flag is on and the skin default otherwise; any other value
        // gives null.
        Integer recId = dialogListCtrl.getRecIdByVisitorId(visitorId);
        if (NumberUtils.isEqualsInt(recId, 1)) {
            if (myDao.getBooleanConfigValue("a_dsn_my_e")) {
                String a_dsn_my = myDao.getStringConfigValue("a_dsn_my");
                // Case 1 also overwrites listColor, so rows colored later use this configured
                // color.
                listColor = swtResources.getColor(SWTResourceManager.value16ToRgb(a_dsn_my));
            } else {
                listColor = swtResources.getColor(SKINR.dvlisColor_adsnmy);
            }
            return listColor;
        } else if (NumberUtils.isEqualsInt(recId, 2)) {
            if (myDao.getBooleanConfigValue("a_dsn_co_e")) {
                String a_dsn_co = myDao.getStringConfigValue("a_dsn_co");
                return swtResources.getColor(SWTResourceManager.value16ToRgb(a_dsn_co));
            } else {
                return swtResources.getColor(SKINR.dvlisColor_adsnco);
            }

        } else {
            return null;
        }
    }

    private boolean isMyVisitor(Integer csId) {
        return dialogListCtrl.isCurrentCustomer(csId);
    }

    public Long getCurrentRecId() {
        return currentRecId;
    }

    public void setRobotReceive(Long recId, Boolean robotReceive) {
        // Always redraws after the update.
        updateRobotReceive(recId, robotReceive, true);
    }

    /**
     * Sets the robot flag on the stored form and rebuilds the tag list; the redraw depends only on
     * isRefresh, even when the record has no row.
     */
    public void updateRobotReceive(Long recId, Boolean robotReceive, boolean isRefresh) {
        if (recId == null) {
            return;
        }
        KSVItem item = itemMap.get(recId);
        if (item != null) {
            Object obj = item.getUserObject();
            if (obj instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj;
                visitorForm.setIsRobotReceive(robotReceive);
                List objList = frameUtil.getVisitorTags(visitorForm);
                item.setUserObject(objList);
            }
        }
        if (isRefresh) {
            this.redraw();
        }
    }

    /**
     * Changes both the stored form's name and the row label, then repaints only that row.
     */
    public void renameVisitor(Long recId, String newName) {
        if (recId == null) {
            return;
        }
        KSVItem item = itemMap.get(recId);
        if (item != null) {
            Object obj = item.getUserObject();
            if (obj instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj;
                visitorForm.setVisitorName(newName);
                item.setLabel(newName);
                repaintItem(item);
            }
        }
    }

    public void refreshMarketInfo(Long recId) {
        // Returns at once when marketing is disabled or recId is null, so only the market-number
        // branch below can run.
        if (recId == null || !marketEnabled) {
            return;
        }
        KSVItem item = itemMap.get(recId);
        if (item != null) {
            Object objList = item.getUserObject();
            if (objList instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) objList;
                if (marketEnabled) {
                    Object[] markers = frameUtil.calcMarketingIndex(visitorForm, dialogListCtrl.memoryService);
                    item.setMarketNumber(KSUtil.getInteger(markers[0]));
                    item.setMarketText(KSUtil.getString(Messages.market_number + ":" + KSUtil.getInteger(markers[0]) + "\n" + KSUtil.getString(markers[1])));
                } else {
                    item.setMarketNumber(-1);
                }
            }
            this.redraw();
        }
    }

    /**
     * Recomputes the market number and text for every row. ConcurrentHashMap iteration does not
     * throw if rows are added or removed meanwhile.
     */
    public void refreshAllMarketInfo() {
        if (itemMap != null && marketEnabled) {
            for (KSVItem item : itemMap.values()) {
                Object objList = item.getUserObject();
                if (objList instanceof TdVisitorInfoForm) {
                    TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) objList;
                    Object[] markers = frameUtil.calcMarketingIndex(visitorForm, dialogListCtrl.memoryService);
                    item.setMarketNumber(KSUtil.getInteger(markers[0]));
                    item.setMarketText(KSUtil.getString(Messages.market_number + ":" + KSUtil.getInteger(markers[0]) + "\n" + KSUtil.getString(markers[1])));
                }
            }
            this.redraw();
        }
    }

    /**
     * Rebuilds the tag list of every row from its form, then refreshes the layout and repaints.
     */
    public void refreshAllItems() {
        if (itemMap != null) {
            for (Long recId : itemMap.keySet()) {
                KSVItem item = itemMap.get(recId);
                if (item != null) {
                    Object obj = item.getUserObject();
                    if (obj instanceof TdVisitorInfoForm) {
                        TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj;
                        List objList = frameUtil.getVisitorTags(visitorForm);
                        if (objList != null) {
                            item.setUserObject(objList);
                        }
                        item.setUserObject(objList);
                    }
                }
            }
            this.refresh();
            this.redraw();
        }

    }

    /**
     * Stores the new customer type on the form, rebuilds the tags and redraws, but only when a row
     * exists for recId.
     */
    public void setCusType(Long recId, Integer custypeId) {
        if (recId == null) {
            return;
        }
        KSVItem item = itemMap.get(recId);
        if (item != null) {
            Object obj = item.getUserObject();
            if (obj instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj;
                visitorForm.setCusTypeId(custypeId);
                List objList = frameUtil.getVisitorTags(visitorForm);
                if (objList != null) {
                    item.setUserObject(objList);
                }
                item.setUserObject(objList);
            }
            this.redraw();
        }

    }

    /**
     * An empty price level is ignored, and the level is applied only when recId is the current
     * record.
     */
    public void setPriceLevel(Long recId, String priceLevel) {
        if (KSUtil.isEmpty(priceLevel)) {
            return;
        }
        KSVItem item = itemMap.get(recId);
        if (item == null) {
            return;
        }
        boolean equals = NumberUtils.isEqualsLong(recId, currentRecId);
        if (item != null && equals) {
            Object obj = item.getUserObject();
            if (obj instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj;
                visitorForm.setPriceLevel(priceLevel);
                List objList = frameUtil.getVisitorTags(visitorForm);
                item.setUserObject(objList);
            }
            this.redraw();
        }
    }

    /**
     * Rebuilds the tags only for the current record; rows of other records are left unchanged.
     */
    public void refreshCurrentItem(Long recId) {
        KSVItem item = itemMap.get(recId);
        if (item == null) {
            return;
        }
        boolean equals = NumberUtils.isEqualsLong(recId, currentRecId);
        if (item != null && equals) {
            Object obj = item.getUserObject();
            if (obj instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj;
                item.setUserObject(frameUtil.getVisitorTags(visitorForm));
            }
            this.redraw();
        }
    }

    /**
     * Uses the same 100 ms debounce as onVisitorUpdate, and only for the current record that has a
     * row.
     */
    public void scheduleRefresh(Long recId) {
        if (recId == null) {
            return;
        }
        if (recId.equals(currentRecId)) {
            KSVItem item = itemMap.get(recId);
            if (item != null) {
                pendingItem = item;
                getDisplay().timerExec(-1, getRefreshTaskRunnable());
                getDisplay().timerExec(100, getRefreshTaskRunnable());
            }
        }
    }

    /**
     * Has an effect only when the shell is a DirsirMainShell; otherwise nothing is recorded.
     */
    private void resetDialogListClass() {
        Shell shell = this.getShell();
        if (shell instanceof DirsirMainShell) {
            ((DirsirMainShell) shell).setDialogListClass(KSLastVisitorList.class);
        }
    }

}
