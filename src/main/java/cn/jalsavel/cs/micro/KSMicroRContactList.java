/*
 * Shows one page of recent visitor conversations as selectable tree rows and keeps the right-hand
 * panels in step with the selection. Every load goes through one lazily built query form.
 * queryPage changes its page and customer, searchByName changes its name, and loadLastLinks posts
 * it to the server and hands the result to the pager and then to fillList. fillList rebuilds all
 * rows and reselects the visitor last clicked if it is still present; otherwise it clears the
 * message panel, visitor card and dialog. itemMap indexes the current rows for later single-row
 * updates and refreshes.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalRecentContactImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.Micro.KSMTree;
import cn.jalsavel.main.dialoglist.Micro.KSMicroMenu;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.dialoglist.tree.KSTree;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.query.WxLastLinkQueryForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.BeanMap;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jboss.netty.util.internal.ConcurrentHashMap;

/**
 * 最近列表
 */
public class KSMicroRContactList extends KSMTree {
    private KSMicroCtrl ctrl;
    /**
     * Row height in pixels given to every created item.
     */
    int itemHeight = 40;
    /**
     * Rebuilt on every fillList from each row's lastRecId; a later duplicate id replaces the
     * earlier entry.
     */
    private Map<Long, KVItem> itemMap;// 使用最近会话记录id做为索引
    private KSMicroMessage messageService;
    /**
     * Set on each visitor selection and kept across reloads, so fillList can reselect the same
     * visitor in the next page or search result.
     */
    private String selectedWxId = null;// 默认选中的项的微信ID
    private WxLastLinkQueryForm queryForm;// 查询最近使用访客会话时候的querForm对象，同一个

    private KSMicroMenu popupMenu;
    /**
     * The row currently highlighted; its colors are reset when another row is selected.
     */
    private KVItem selectedItem3;
    private KSMicroPageLast pageLast;// 分页加载工具栏

    public KSMicroRContactList(Composite parent, int style) {
        super(parent, style);
        ctrl = KSMicroCtrl.getInstance();

    }

    /**
     * 加载最近链接(wx_queryLastLinks)
     */
    public void loadLastLinks() {
        // The form's properties are sent as a map. The result comes back through onResult rather
        // than as a return value, and it updates the pager first and then replaces the rows.
        ctrl.postRequest("wx_queryLastLinks", new BeanMap(getQueryForm()), new KsCommCommandImpl((Shell) getShell()) {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object obj0) {
                QueryResult qr = (QueryResult) obj0;
                Integer curPage = qr.getCurPage();
                Integer totalPage = qr.getTotalPage();

                if (pageLast != null) {
                    pageLast.updatePageInfo(curPage, totalPage);
                }
                List<WxVisitorDialogForm> list = qr.getResultlist();
                fillList(list);
            }
        });
    }

    private WxLastLinkQueryForm getQueryForm() {
        // One form is shared by every load, so filters persist: a name search keeps the current
        // page and customer, and a page change keeps the last name. On first use it defaults to
        // page 1, 20 rows and the current customer.
        if (queryForm == null) {
            queryForm = new WxLastLinkQueryForm();
            queryForm.setCurPage(1);
            queryForm.setPageSize(20);
            queryForm.setCusId(ctrl.currentCustomerId());
        }
        return queryForm;
    }

    /**
     * 分页查询,由分页工具控制
     * 
     * @param curPage 当前页码
     * @param curCusId 客服所属的客户
     */
    public void queryPage(Integer curPage, Integer curCusId) {
        getQueryForm().setCurPage(curPage);
        getQueryForm().setCusId(curCusId);
        loadLastLinks();

    }

    /**
     * 通过客户名称搜索
     * 
     * @param queryName
     */
    public void searchByName(String queryName) {
        getQueryForm().setQueryName(queryName);
        loadLastLinks();
    }

    public void fillList(List<WxVisitorDialogForm> datalist) {
        // All old rows and index entries are removed before the new ones are built, so itemMap
        // only holds rows from the latest result.
        if (itemMap != null) {
            itemMap.clear();
        }
        clearItems();

        KVItem selectedItem = null;
        if (datalist != null) {
            // A non-null result is also written to the local recent-contact store before its rows
            // are built.
            LocalRecentContactImpl.getInstance().saveAll(datalist);
            PrintInfoUtil.print(" 初始化数据:" + datalist.size());
            for (WxVisitorDialogForm visitor : datalist) {
                String wxId = visitor.getWxId();
                KVItem item = createItem(this, visitor);// 创建一个列表项
                // 如果存在，则找到默认选中项
                if (wxId != null && wxId.equals(selectedWxId)) {
                    selectedItem = item;
                }
            }
        }

        // 选中其中一个默认对象
        if (selectedItem != null) {
            // Passes the inverse of the row's current selection as the triggerEvent flag.
            onItemToggled(selectedItem, !selectedItem.isSelected());
        } else {

            // 取消其他选中
            try {
                // With no match, the selection-driven panels are reset to empty. An error here is
                // printed and does not stop the scroll update and redraw that follow.
                getMicroMessage2().switchVisitor(null, false, "intitData");
                MainCtrl.getInstance().getShortcutCtrl().showVisitorCard((BaseVisitorInfoForm) null, (String) null,
                        (Long) null, "KSMicroRContactList11");

                showDialog(null);

            } catch (Exception e) {
                PrintInfoUtil.print(e);
            }
            updateScroll();
            redraw();// 默认不选中，补充重绘效果
        }
    }

    @Override
    public void handleItemMouse(MouseEvent e, KItem item) {
        // Only the right button (3) acts. A visitor row opens the lazily created popup menu. A
        // right-click on any other row or on empty space dismisses an open menu and drops it, so
        // the next right-click builds a new one.
        if (e.button == 3) {
            if (item != null) {
                Object object = item.getUserObject();
                if (object instanceof WxVisitorDialogForm) {
                    WxVisitorDialogForm visitor = (WxVisitorDialogForm) object;
                    if (popupMenu == null) {
                        popupMenu = new KSMicroMenu(this);
                    }
                    popupMenu.showDialogMenu(visitor, 6, true);
                } else if (popupMenu != null) {
                    popupMenu.showDialogMenu(null, 0, true);// 取消显示
                    popupMenu = null;
                }
            } else if (popupMenu != null) {
                popupMenu.showDialogMenu(null, 0, true);// 取消显示
                popupMenu = null;
            }
        }
    }

    /**
     * 点击列表项事件
     */
    @Override
    public void onItemToggled(KItem item, boolean triggerEvent) {

        // A null item clears the dialog only when nothing is highlighted; otherwise the current
        // selection stays as it is.
        if (item == null) {
            if (selectedItem3 == null) {
                showDialog(null);
            }
            return;
        }

        WxVisitorDialogForm visitor = null;
        ((KSVerShell) getShell()).selectedItem(CSashForm.class);

        if (item instanceof KVItem) {
            KVItem selItem = (KVItem) item;

            // 修正选中的格式(取消上一个选中的格式)
            if (selectedItem3 != null) {
                // Returns the previously highlighted row to the normal colors before the new row
                // takes the highlight colors.
                selectedItem3.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
                selectedItem3.setLineColor(colorRegistry.getColor(KTreeConstant.KTreeColor.BLACK.getValue()));
            }
            selectedItem3 = selItem;

            selItem.setLineColor(colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
            selItem.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_D9.getValue()));

            updateScroll();
            redraw();// 选中项重绘

            Object object = item.getUserObject();
            if (object instanceof WxVisitorDialogForm) {
                visitor = (WxVisitorDialogForm) object;
                // 保存默认选中项id
                selectedWxId = visitor.getWxId();

                // 这里需要通知右侧面板数据
                getMicroMessage2().switchVisitor(visitor, false, "RContactList updateExpanded");
                MainCtrl.getInstance().getShortcutCtrl().showVisitorCard(visitor, visitor.getWxId(),
                        visitor.getLastRecId(), "KSMicroRContactList22");
            }

        }
        // super runs after the panels have been switched. showDialog then opens the dialog for
        // this visitor, or with null when the row holds no visitor form.
        super.onItemToggled(item, triggerEvent);

        showDialog(visitor);
    }

    private void showDialog(WxVisitorDialogForm visitor) {
        KSVerShell shell = ((KSVerShell) this.getShell());
        // Only a DirsirMainShell shows the dialog; any other shell ignores the call.
        if (shell instanceof DirsirMainShell) {
            ((DirsirMainShell) shell).openMicroDialog(KSMicroList.class, visitor, true);
        }
    }

    private KVItem createItem(KSTree ksTree, WxVisitorDialogForm visitor) {
        KVItem item = new KVItem(ksTree, visitor);
        item.setItemHeight(itemHeight);
        item.setPressed(true);
        bindVisitor(item, visitor, ctrl, new Rectangle(0, 0, 32, 32));// 绑定访客(同时,设置访客名称和头像显示)

        Integer curCusId = visitor.getCurCusId();
        String hint = "";
        String title = "";
        // Status comes from two fields. If hasInHis is not true and curCusId is set, the
        // conversation is in progress; the hint names "me" when curCusId is the local customer's
        // id, and otherwise names that customer's display name, with no hint if the customer is
        // unknown locally. If curCusId is null, the visitor is awaiting. If hasInHis is true, the
        // conversation is closed and uses the offline color.
        if (!KSUtil.isTrue(visitor.getHasInHis())) {
            if (curCusId != null) {
                // 会话进行中......
                if (ctrl.localMemoryService.getCustInfo().getBaseCustomerId().equals(curCusId)) {
                    item.setHint(KSUtil.getPromptingString(Messages.micro_give, Messages.base_me));
                } else {
                    // 显示 XXX正在为访客服务
                    BaseCustInfoForm customer = ctrl.localMemoryService.getCustomer(curCusId);
                    if (customer != null) {
                        String fullName = frameUtil.getCustomerDisplayName(customer);
                        item.setHint(KSUtil.getPromptingString(Messages.micro_offer, fullName));
                    }
                }
                title = Messages.micro_dialoguec;
                item.setHighlightColor(swtResources.getColor(R.color_green0));
                item.setTitle(title);
            } else {
                // 待接入
                title = Messages.micro_await;
                item.setHighlightColor(swtResources.getColor(R.color_green0));
                item.setTitle(title);
                item.setHint(hint);
            }
        } else {
            // 对话关闭
            title = Messages.micro_pencil;
            item.setHighlightColor(swtResources.getColor(R.dvListColor_offline));
            item.setTitle(title);
            item.setHint(hint);
        }
        // 最近链接
        Long lastRecId = visitor.getLastRecId();
        if (itemMap == null) {
            itemMap = new ConcurrentHashMap<Long, KVItem>();
        }
        // Indexed by lastRecId so that updateItem and refreshItem can find the row later.
        itemMap.put(lastRecId, item);
        return item;
    }

    /**
     * 设置分页加载工具栏
     * 
     * @param pageLast
     */
    public void setPageLast(KSMicroPageLast pageLast) {
        this.pageLast = pageLast;
    }

    public KSMicroMessage getMicroMessage2() {
        if (messageService == null) {
            // Taken from the shell on first use and cached afterwards.
            messageService = ((KSVerShell) getShell()).getMicroMessage();
        }
        return messageService;
    }

    public void updateItem(BaseVisitorInfoForm visitor) {
        if (visitor == null) {
            return;
        }

        if (visitor instanceof WxVisitorDialogForm) {
            WxVisitorDialogForm obj = (WxVisitorDialogForm) visitor;
            // Only visitor-dialog forms are handled. The row is looked up in itemMap by the form's
            // baseRecId, and nothing happens if there is no map or no id.
            Long baseRecId = obj.getBaseRecId();
            if (itemMap == null || baseRecId == null) {
                return;
            }
            KVItem item = itemMap.get(baseRecId);
            if (item != null) {
                // Replaces the row's data and redraws its name and avatar in place.
                item.setUserObject(obj);
                bindVisitor(item, obj, ctrl, new Rectangle(0, 0, 32, 32));// 绑定访客(仅用于更新名称显示)
            }

        }

    }

    public void refreshItem(Long baseRecId) {
        if (itemMap == null) {
            return;
        }

        KVItem item = itemMap.get(baseRecId);
        if (item != null) {
            // A known id reloads the whole current page rather than a single row.
            loadLastLinks();
        }

    }

}
