/*
 * Shows a chat visitor's shopping data in a panel with hand-painted tabs: a goods tab (the goods
 * being asked about, today's goods track and an earlier track), an order details tab, and a third
 * panel that is painted only when `lemonEnabled` is set. The goods and order tabs are local HTML
 * pages in SWT browsers stacked in one holder. Java clears them through `execute` and pushes
 * markup through `appendHtml('...')`, and the pages send commands back by setting
 * `document.title`. Data comes from asynchronous `shortcutCtrl.requestData` calls and is cached in
 * `LocalDBGoodsTrackImpl` and in memory maps keyed by VIP id. `onRefresh` must build the widgets
 * before `setVisitorInfo` or a tab click can load anything, and visitor changes are debounced by
 * rescheduling shared Runnables.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBGoodsTrackImpl;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.ec.EcGoodsInfoForm;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.ec.EcOrderDetailForm;
import cn.jalsavel.web.form.ec.EcOrderMasterForm;
import cn.jalsavel.web.form.ec.OcEcGoodsTrackForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * 轨迹
 */
public class DirsirTrack extends KSPanel {

    /**
     * Shared controller that supplies the service checks, server requests, VIP and source-type
     * lookups, order status markup and goods sending that this panel uses.
     */
    private DirsirShortcutCtrl shortcutCtrl;
    
    /**
     * Fixed once in the constructor. When false, the third tab is never painted, so
     * `lemonTabBounds` stays null and clicks can never select it.
     */
    private boolean lemonEnabled = false;
    
    /**
     * Holds both browsers and the lazily made panel. Because of `stackLayout`, only the control
     * set as `topControl` is shown.
     */
    private org.eclipse.swt.widgets.Composite browserHolder;
    private org.eclipse.swt.custom.StackLayout stackLayout;
    
    /**
     * Has no child widgets. The paint listener draws the tabs on it, and the mouse listener
     * hit-tests them against the bounds recorded during that paint.
     */
    private org.eclipse.swt.widgets.Composite tabBar;
    
    /**
     * Area of the goods tab from the last paint, or null before the first paint. Clicks are tested
     * against it.
     */
    private Rectangle goodsTabBounds;
    /**
     * Passed to `drawTab` as the look of the tab. The code uses 2 for the selected tab and 0 for
     * the others, and the goods tab starts selected.
     */
    private int goodsTabState = 2;
    
    private Rectangle detailsTabBounds;
    private int detailsTabState = 0;
    
    private Rectangle lemonTabBounds;
    private int lemonTabState = 0;
    
    /**
     * Created on the first click of its tab and then kept, so its own state survives tab switches.
     */
    private LemonLove lemonPanel;
    
    /**
     * Visitor of the current chat, or null when the chat is not with a visitor. It is read when a
     * loader, title listener or `isSendable` runs, not when the load was scheduled.
     */
    private BaseVisitorInfoForm visitorInfo;
    
    /**
     * Created in `onRefresh` and shown first. It receives the goods card and both track sections.
     */
    private Browser goodsBrowser;
    /**
     * Stays null until the order details tab is first clicked. The details refresh task is
     * scheduled only while this browser is the current one, so `loadOrders` never runs before it
     * exists.
     */
    private Browser detailsBrowser;
    
    // 当前的浏览器 
    private org.eclipse.swt.widgets.Composite currentBrowser;

    /**
     * One Runnable instance is reused, so `timerExec(-1, task)` can cancel a load that is still
     * pending. A new instance each time would leave the old timer running.
     */
    private Runnable goodsRefreshTask;
    private Runnable detailsRefreshTask;
    
    // 历史的订单详情记录
    private Map<Long, EcOrderMasterForm> ordersById = new HashMap<Long, EcOrderMasterForm>();
    // 已经加载过商品足迹的访客VIP列表（避免重复请求服务端）
    private List<Long> trackedVipIds = new ArrayList<Long>();
    
    /**
     * Only stores the controller and decides whether the third tab exists. The lemon service must
     * be enabled and `KS.thirdLemonKey` must be set. No widgets are built until `onRefresh`.
     */
    public DirsirTrack(org.eclipse.swt.widgets.Composite parent, int style, DirsirShortcutCtrl shortcutCtrl) {
        super(parent, style);
        this.shortcutCtrl = shortcutCtrl;
        //是否支持柠檬之心
        this.lemonEnabled = shortcutCtrl.memoryService.isServiceEnabled(IncrementServices.AF_LEMON_GOODS.name()) && KS.thirdLemonKey;
    }

    /**
     * Builds the one-column layout: a tab bar on top, then the stacked browser holder filling the
     * rest. The goods page loads from the application's plugins folder, listeners are attached,
     * and the goods tab is made the visible one.
     */
    @Override
    public void onRefresh() {
        setLayout(frameUtil.createGridLayout(1));

        tabBar = new org.eclipse.swt.widgets.Composite(this, SWT.DOUBLE_BUFFERED);
        GridData tabGD = new GridData(GridData.FILL_HORIZONTAL);
        Image tabBgImg = swtResources.getImage(SKINR.message_mBack);
        // The bar is exactly one background image tall, so the skin image is never stretched
        // vertically.
        tabGD.heightHint = tabBgImg.getBounds().height;
        tabBar.setLayoutData(tabGD);
        tabBar.setBackgroundImage(tabBgImg);
        
        //创建浏览器并堆叠
        browserHolder = new Composite(this,SWT.NONE);
        // Stacks the tab contents in one cell. Switching tabs only changes `topControl` and relays
        // out the holder, and the widgets are never disposed.
        stackLayout = new StackLayout(); 
        browserHolder.setLayout(stackLayout);
        GridData bodyGD = new GridData(GridData.FILL_BOTH);
        browserHolder.setLayoutData(bodyGD);
        
        goodsBrowser = new Browser(browserHolder,SWT.NONE);
        // Local page for the goods tab. The Java code later calls `clearMessageHistory`, `hideMsg`
        // and `appendHtml` in it, and the markup it generates calls `showDivId` and
        // `sendGoodsTrack`.
        String path = "file://"+FileUtil.getAppPath() + "/plugins/dirsirTrack.html";
        goodsBrowser.setUrl(path);
        SWTUtil.appendContextMenuJs(goodsBrowser);
        
        // Must run after `tabBar` and `goodsBrowser` exist, because it adds listeners to both.
        addListeners();
        
        // Starting state matches the default `goodsTabState` of 2. `setVisitorInfo` uses
        // `currentBrowser` to decide which tab to reload.
        currentBrowser = goodsBrowser;
        goodsTabState = 2;
        stackLayout.topControl = goodsBrowser;
        browserHolder.layout();
    }

    /**
     * Wires three listeners: painting the tabs, choosing a tab by mouse-down, and handling title
     * commands from the goods page.
     */
    private void addListeners() {
        tabBar.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                // Bounds are cleared before each paint, so a tab that is not drawn this time
                // cannot be hit with an area left over from an earlier paint.
                detailsTabBounds = null;
                goodsTabBounds = null;
                lemonTabBounds = null;
                GC gc = e.gc;
                gc.setFont(ResourceUiInterface.swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));
                Rectangle clientArea = tabBar.getClientArea();
                // Tabs are laid out left to right from x = 10. After each `drawTab`, x moves right
                // by the returned width. For example, a goods tab 80 pixels wide makes the details
                // tab start at x = 90.
                Rectangle paintRect = new Rectangle(10, 0, clientArea.width, clientArea.height);
                
                goodsTabBounds = ResourceUiInterface.frameUtil
                    .drawTab(gc, Messages.dirsir_tBrowsegoods, ResourceUiInterface.SKINR.shImg_shortcutSel, goodsTabState, paintRect);
                paintRect.x += goodsTabBounds.width;
                
                detailsTabBounds =ResourceUiInterface.frameUtil
                    .drawTab(gc, Messages.dirsir_tdetails, ResourceUiInterface.SKINR.shImg_shortcutSel, detailsTabState, paintRect);
                paintRect.x += detailsTabBounds.width;
                
                // When the service is off, nothing is drawn here and `lemonTabBounds` stays null
                // from the reset above.
                if(lemonEnabled){
                    //柠檬之心
                    lemonTabBounds = ResourceUiInterface.frameUtil
                        .drawTab(gc, Messages.dirsir_lemon, ResourceUiInterface.SKINR.shImg_shortcutSel, lemonTabState, paintRect);
                }
            }
        });

        // A hit tab clears all states, marks itself 2, repaints the bar and loads its content. It
        // also makes its control the top of the stack. A click outside every tab changes nothing.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Point point = new Point(e.x, e.y);
                // When a tab is hit, all tabs go back to 0. Only the tab that was hit is set to 2
                // and redrawn.
                Composite targetBrowser = null;
                // Tabs are tested in painted order. The areas do not overlap, so at most one
                // branch runs.
                if(goodsTabBounds != null && goodsTabBounds.contains(point)){
                    resetTabStates(0);
                    goodsTabState = 2;
                    tabBar.redraw();
                    currentBrowser = goodsBrowser;
                    targetBrowser = goodsBrowser;
                    // Clicking the goods tab reloads at once, without the 200 ms debounce, even
                    // when that tab was already selected. A usage event is then recorded.
                    loadGoodsTrack(visitorInfo);
                    LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_GOODS.name(),
                            PCBuryDotKeys.MAIN_GOODS.label(), "1");
                }else if(detailsTabBounds != null && detailsTabBounds.contains(point)){
                    resetTabStates(0);
                    detailsTabState = 2;
                    tabBar.redraw();
                    // The details browser and its title listener are created together on the first
                    // click, so the listener is attached exactly once.
                    if(detailsBrowser == null){
                        detailsBrowser = new Browser(browserHolder, SWT.NONE);
                        String path = "file://"+FileUtil.getAppPath() + "/plugins/dirsirDetails.html";
                        detailsBrowser.setUrl(path);
                        SWTUtil.appendContextMenuJs(detailsBrowser);
                        addDetailsTitleListener();
                    }
                    currentBrowser = detailsBrowser;
                    targetBrowser = detailsBrowser;
                    // Reloads the orders for the current visitor on every click of this tab.
                    loadOrders(visitorInfo);
                    LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_ORDERDETAILS.name(),
                            PCBuryDotKeys.MAIN_ORDERDETAILS.label(), "1");
                }else if(lemonTabBounds != null && lemonTabBounds.contains(point)){
                    //点击了柠檬之心
                    resetTabStates(0);
                    lemonTabState = 2;
                    tabBar.redraw();
                    // The panel's own `onRefresh` builds its contents once. Later clicks only
                    // refresh it with the current visitor.
                    if(lemonPanel == null){
                        lemonPanel = new LemonLove(browserHolder, SWT.NONE,shortcutCtrl);
                        lemonPanel.onRefresh();
                    }
                    lemonPanel.refresh(visitorInfo);
                    currentBrowser = lemonPanel;
                    targetBrowser = lemonPanel;
                }
                // `StackLayout` shows a new top control only after its parent is laid out again,
                // so `layout()` on the holder is needed.
                if(targetBrowser != null){
                    stackLayout.topControl = targetBrowser;
                    targetBrowser.getParent().layout();
                }
                
            }
        };
        tabBar.addMouseListener(mouseAdapter);
        
        // The goods page talks to Java by setting `document.title` to a command string. Each
        // handled command resets the title to an empty string, so the page can send the same
        // command again.
        goodsBrowser.addTitleListener(new TitleListener(){

            @Override
            public void changed(TitleEvent event) {
                String title = event.title;
                // Only clears the title and logs it. No Java action follows this command.
                if(title != null && title.equals("ECPROPERTY")){
                    //单击了查看商品信息的扩展属性(展开详细)
                    if(goodsBrowser!= null && !goodsBrowser.isDisposed()){
                        goodsBrowser.execute("document.title=''");
                    }
                    PrintInfoUtil.print("轨迹 title   ：" + title);
                }else if(title != null && title.startsWith("SENDGOODSTRACK§")){
                    if(goodsBrowser!= null && !goodsBrowser.isDisposed()){
                        goodsBrowser.execute("document.title=''");
                    }
                    String splitStr = "SENDGOODSTRACK§";
                    String keyRight = title.substring(splitStr.length());
                    if(KSUtil.isNotEmpty(keyRight) && visitorInfo != null){
                        // When the visitor's status is 4 (the status `isSendable` marks as
                        // awaiting acceptance), the chat is accepted before the goods are sent.
                        if(NumberUtils.isEqualsInt(visitorInfo.getBaseCurStatus(), 4)){
                            SocketCtrl.getInstance().acceptChat(visitorInfo.getBaseRecId());
                        }
                        Map<String, Object> dataParam = new HashMap<String, Object>();
                        dataParam.put("goodsId", keyRight);
                        dataParam.put("recId", visitorInfo.getBaseRecId());
                        dataParam.put("siteId", visitorInfo.getBaseSiteId());
                        dataParam.put("channelType", shortcutCtrl.getSourceType(visitorInfo));
                        shortcutCtrl.postServiceDataJson("ec_goodsinfo_sendtovisitor", dataParam, null);
                    }
                }else if(title != null && title.equals("ECSEND")){
                    if(goodsBrowser!= null && !goodsBrowser.isDisposed()){
                        goodsBrowser.execute("document.title=''");
                    }
                    PrintInfoUtil.print("发送 title   ：" + title);
                    if(currentGoods != null && visitorInfo != null){
                        if(NumberUtils.isEqualsInt(visitorInfo.getBaseCurStatus(), 4)){
                            SocketCtrl.getInstance().acceptChat(visitorInfo.getBaseRecId());
                        }
                        shortcutCtrl.sendGoodsToVisitor(currentGoods,visitorInfo);
                    }
                }
            }
        });
    }


    /**
     * Handles the two commands that the order links send through the details page title. Both
     * carry an order id after their marker and look it up in `ordersById`.
     */
    private void addDetailsTitleListener() {
        detailsBrowser.addTitleListener(new TitleListener(){
            @Override
            public void changed(TitleEvent event) {
                String title = event.title;
                // For example, "SENDADDRESS=§42" splits into "" and "42", and `object2Long` gives
                // 42. An id that does not convert, or an order that is not in `ordersById`, is
                // ignored. A found order is posted to `ec_orderinfo_sendtovisitor`.
                if(title != null && title.startsWith("SENDADDRESS=§")){
                    if(detailsBrowser!= null && !detailsBrowser.isDisposed()){
                        detailsBrowser.execute("document.title=''");
                    }
                    String splitStr = "SENDADDRESS=§";
                    String keyRight = title.split(splitStr)[1];
                    Long key =  NumberUtils.object2Long(keyRight);
                    if(key != null){
                        EcOrderMasterForm target = ordersById.get(key);
                        if(target != null && visitorInfo != null){
                            // Same acceptance step as the goods commands: status 4 accepts the
                            // chat before the order is sent.
                            if(NumberUtils.isEqualsInt(visitorInfo.getBaseCurStatus(), 4)){
                                SocketCtrl.getInstance().acceptChat(visitorInfo.getBaseRecId());
                            }
                            Map<String, Object> dataParam = new HashMap<String, Object>();
                            dataParam.put("orderId", target.getOrderId());
                            dataParam.put("recId", visitorInfo.getBaseRecId());
                            dataParam.put("siteId", visitorInfo.getBaseSiteId());
                            dataParam.put("channelType", shortcutCtrl.getSourceType(visitorInfo));
                            shortcutCtrl.postServiceDataJson("ec_orderinfo_sendtovisitor", dataParam, null);
                        }
                    }
                }else if(title != null && title.startsWith("COPYADDRESS=§")){
                    if(detailsBrowser!= null && !detailsBrowser.isDisposed()){
                        detailsBrowser.execute("document.title=''");
                    }
                    String splitStr = "COPYADDRESS=§";
                    String keyRight = title.split(splitStr)[1];
                    Long key =  NumberUtils.object2Long(keyRight);
                    if(key != null){
                        EcOrderMasterForm target = ordersById.get(key);
                        if(target != null){
                            StringBuffer info = new StringBuffer();
                            info.append("收货人：").append(KSUtil.getString(target.getRecName())).append("\n");
                            info.append("电话：").append(KSUtil.getString(target.getRecPhone())).append("\n");
                            info.append(Messages.dirsir_tpayway).append("：").append(KSUtil.getString(target.getPayWay())).append("\n");
                            info.append(Messages.dirsir_tbuteWay).append("：").append(KSUtil.getString(target.getDistributeWay())).append("\n");
                            info.append("收货地址：").append(KSUtil.getString(target.getRecAddress())).append("\n");
                            SWTUtil.copyToClipboard(info.toString());
                            //提示：复制成功
                            showControlTip(detailsBrowser,Messages.base_copysucc);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds an inline-styled HTML card with the same five order fields and places it in the chat
     * editor through `MessageCtrl`, leaving it to the agent to send. Any exception is logged and
     * the editor may stay unchanged.
     */
    @SuppressWarnings("unused")
    private void sendAddressMessage(EcOrderMasterForm target) {
        try{
            StringBuffer sendStr = new StringBuffer();
            sendStr.append(" <div style=\"width:100%;max-width:400px;background:#fff;font-size:14px;line-height:18px;border:1px solid #efefef;margin-top:5px;margin-bottom:5px;\"> ");
            sendStr.append("  <div style=\"padding:10px 13px 9px;box-sizing:border-box;color:#ababab;\">亲，请您核对收货地址</div> ");
            sendStr.append("  <div style=\"color:#020202;padding:8px 13px;box-sizing:border-box;border-top:1px solid #efefef;\"> ");
            // Each field goes through `escapeHtml`, so markup in customer data shows as text in
            // the editor.
            sendStr.append("    <div style=\"padding:0px 0 4px;box-sizing:border-box;\">收货人：<span>").append(escapeHtml(KSUtil.getString(target.getRecName()))).append("</span></div> ");
            sendStr.append("  <div style=\"padding:0px 0 4px;box-sizing:border-box;\">电话：<span>").append(escapeHtml(KSUtil.getString(target.getRecPhone()))).append("</span></div> ");
            sendStr.append("  <div style=\"padding:0px 0 4px;box-sizing:border-box;\">付款方式：<span>").append(escapeHtml(KSUtil.getString(target.getPayWay()))).append("</span></div> ");
            sendStr.append("  <div style=\"padding:0px 0 4px;box-sizing:border-box;\">配送方式：<span>").append(escapeHtml(KSUtil.getString(target.getDistributeWay()))).append("</span></div> ");
            sendStr.append(" <div style=\"padding:0px 0 2px;box-sizing:border-box;\">收货地址：<span>").append(escapeHtml(KSUtil.getString(target.getRecAddress()))).append("</span></div> ");
            sendStr.append(" </div> ");
            sendStr.append(" </div> ");
            
            MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
            messageCtrl.focusEditorDefault();
            messageCtrl.setEditorContent(sendStr.toString());
        }catch (Exception e) {
            PrintInfoUtil.print("发送收货信息",e);
        }
    }

    @Override
    public void openWindow(Class cls) {
        
    }

    /**
     * Sets all three tab states to one value. Callers pass 0 and then mark the chosen tab 2 before
     * repainting.
     */
    private void resetTabStates(int stateUp) {
        this.goodsTabState = stateUp;
        this.detailsTabState = stateUp;
        this.lemonTabState = stateUp;
    }
    

    /**
     * Stores the visitor and reloads only the visible tab. Goods and details loads cancel any
     * pending run of the same Runnable and schedule a new one in 200 ms. Quick visitor switches
     * therefore produce one load, which reads the latest `visitorInfo` when it runs. Before
     * `onRefresh`, `currentBrowser` is null and nothing loads.
     */
    public void setVisitorInfo(BaseVisitorInfoForm visitorInfo) {
        this.visitorInfo = visitorInfo;
        if(currentBrowser != null && currentBrowser.equals(goodsBrowser)){
            goodsTabState = 2;
            getDisplay().timerExec(-1, getGoodsRefreshTask());
            getDisplay().timerExec(200, getGoodsRefreshTask());
        }else if(currentBrowser != null && currentBrowser.equals(detailsBrowser)){
            detailsTabState = 2;
            getDisplay().timerExec(-1, getDetailsRefreshTask());
            getDisplay().timerExec(200, getDetailsRefreshTask());
        }else if(currentBrowser != null && currentBrowser.equals(lemonPanel)){
            lemonTabState = 2;
            // The third panel is refreshed directly, with no delay.
            lemonPanel.refresh(visitorInfo);
        }
    }

    /**
     * Created once and reused. The cancel in `setVisitorInfo` relies on getting the same instance
     * each time.
     */
    private Runnable getGoodsRefreshTask() {
        if(goodsRefreshTask == null){
            goodsRefreshTask = new Runnable(){
                @Override
                public void run() {
                    loadGoodsTrack(visitorInfo);
                }
            };
        }
        return goodsRefreshTask; 
    }
    
    /**
     * Same lazy single instance as the goods task, for the same cancel-then-reschedule reason.
     */
    private Runnable getDetailsRefreshTask() {
        if(detailsRefreshTask == null){
            detailsRefreshTask = new Runnable(){
                @Override
                public void run() {
                    loadOrders(visitorInfo);
                }
            };
        }
        return detailsRefreshTask; 
    }

    /**
     * Clears the page, then shows a placeholder for a non-visitor chat or a visitor who is not
     * logged in. Otherwise it shows a loading image and asks `ec_orderinfo_query` for that VIP's
     * orders. Only a List response reaches `renderOrders`. Any other response leaves the loading
     * image on the page.
     */
    private void loadOrders(BaseVisitorInfoForm _visitorInfo) {
        //首先清除缓存的记录
        detailsBrowser.execute("clearMessageHistory();hideMsg()");
        if(_visitorInfo == null){
            //当前聊天：不是访客
            String isnotvisitorHtml = HtmlUtil.getNoDirsirHtml(Messages.history_isnotvisitor);
            appendBrowserHtml(detailsBrowser, isnotvisitorHtml);
            return;
        }
        
        // A null VIP id is treated as not logged in, so no request is made.
        Long vipId = shortcutCtrl.getVipId2(_visitorInfo);
        Map<String, Object> dataParmam = new HashMap<String, Object>();
        if(vipId == null) {
            PrintInfoUtil.print(" 设置订单详细 vipId: " + vipId);
            //未登录
            String notLogged = HtmlUtil.getNoDirsirHtml(Messages.dirsir_Notlogged);
            appendBrowserHtml(detailsBrowser, notLogged);
            return;
        }
        dataParmam.put("vipId", vipId);
        dataParmam.put("channelType", shortcutCtrl.getSourceType(_visitorInfo));
        //加载中
        String loading = "<div style=\"width:100%;margin-top: 150px;text-align:center;vertical-align:middle;\"><img style=\"border: 0;\" src=\"images/dirsirLoading.gif\" align=\"center\" style=\"border:0px;\"/></div>";
        detailsBrowser.execute("appendHtml('" + loading + "')");
        shortcutCtrl.requestData("ec_orderinfo_query", dataParmam, new KsCommCommandImpl(this) {
            @Override
            public void onResponse(Object bean) {

                PrintInfoUtil.print("  bean: " + bean);
                if(bean instanceof List){
                    @SuppressWarnings("unchecked")
                    List<EcOrderMasterForm> newhistorys = (List<EcOrderMasterForm>) bean;
                    renderOrders(newhistorys);
                }
            }
        });
    }
    
    /**
     * Redraws the order list from scratch. The page and `ordersById` are cleared first, so send
     * and copy commands can only match orders from the latest response. Each order's markup is
     * built in one reused buffer and appended with its own `appendHtml` call.
     */
    private void renderOrders(List<EcOrderMasterForm> orders){
        detailsBrowser.execute("clearMessageHistory()");
        ordersById.clear();
        
        if (orders != null && orders.size() > 0) {
            
            StringBuffer html = new StringBuffer();
            for (EcOrderMasterForm order : orders) {
                Long orderId = order.getOrderId();
                // The buffer is reused across orders, so it is emptied here. Without this, each
                // append would repeat all earlier orders.
                html.setLength(0);
                html.append("	<div class=\"cont1\"><div class=\"top\"; style=\" overflow: hidden;\">");
                //上半部分内容（订单信息）
                html.append("<div class=\"top-left\"; >");
                html.append("<p>").append(Messages.dirsir_tnumber).append("：").append(escapeHtml(KSUtil.getString(order.getOrderNo()))).append("</p>");
                html.append("<p>").append(Messages.dirsir_ttimes).append("：").append(KSUtil.dateToTimestampString(order.getAddTime())).append("</p>");
                
                // Status markup comes from the controller and is not escaped here.
                html.append(shortcutCtrl.buildOrderStatusHtml(order));
                
                //关闭
                html.append("<div id=\"top-more-").append(orderId).append("\" style=\"display: none\">");
                if(!StringUtils.isEmpty(order.getPayWay())){
                    html.append("<p>").append(Messages.dirsir_tpayway).append("：").append(escapeHtml(KSUtil.getString(order.getPayWay()))).append("</p>");
                }
                if(order.getPayTime()!=null){
                    html.append("<p>").append(Messages.dirsir_paytimes).append("：").append(KSUtil.dateToTimestampString(order.getPayTime())).append("</p>");
                }
                
                // p:{"活动方式":"优惠券"}
                if(!StringUtils.isEmpty(order.getAttribute())){
                    try {
                        // Each JSON key and its string value become one paragraph. A parse failure
                        // is logged, and the order is still shown without these lines.
                        JSONObject j_attr = JSONObject.fromObject(order.getAttribute());
                        
                        JSONObject j_attr2 = JSONObject.fromObject(order.getAttribute());
                        Iterator<String> it_attr = j_attr2.keys();
                        while (it_attr.hasNext()) {
                          String key = it_attr.next();
                          String attrval = j_attr.getString(key);
                          html.append("<p>").append(escapeHtml(key)).append("：").append(escapeHtml(attrval)).append("</p>");
                        }
                    } catch (Exception e) {
                        PrintInfoUtil.print("解析属性失败"+order.getAttribute());
                    }
                }
               
                html.append("</div>");
                html.append("</div>"); 
                
                html.append("<div style=\"clear:both\"></div>");
                html.append("</div>"); 
                
                
                StringBuffer moreBuffer = new StringBuffer();
                moreBuffer.append("<div class=\"bot-right-line\" style=\"margin-left:0px\" ");
                // In Java source, `\\'` yields `\'` in the JavaScript that `appendHtml` receives,
                // and that becomes a plain quote inside the inserted markup. For example, order 42
                // gives `sendMore(\'42\')` in the script and `sendMore('42')` in the page.
                moreBuffer.append(" id=\"send-more-click-").append(orderId).append("\" onclick =\"sendMore(\\'").append(orderId).append("\\')\" >");
                moreBuffer.append("<span>更多</span><i class=\"bot-right-line-show\"></i>");
                moreBuffer.append("</div>"); 
                
                html.append(moreBuffer); 
                
                //底部内容（商品内容）
                List<EcOrderDetailForm> details = order.getGoods();
                // Only orders with a non-null goods list are put in `ordersById`. Send and copy
                // commands for other orders find nothing and do nothing.
                if(details != null ){
                    ordersById.put(orderId, order);
                    for (EcOrderDetailForm detail : details) {
                        
                        html.append("<div class=\"bot\" ; style=\" overflow: hidden;\">"); 
                            String goodsPhoto = detail.getGoodsPhoto();
                            // Items with no photo show the bundled placeholder image instead of a
                            // broken image.
                            if(KSUtil.isEmpty(goodsPhoto)){
                                goodsPhoto = "images/noChanpin.jpg";
                            }
                            html.append("<div class=\"bot-left\">").append("<img style=\"border: 0;\" src=\"").append(escapeHtml(goodsPhoto)).append("\"/> </div>");
                            html.append("<div class=\"bot-right\" style=\"margin: 15px;\"><h3 style=\"white-space: nowrap\" >")
                                .append(escapeHtml(KSUtil.getString(detail.getGoodsName()))).append("</h3>");
                                html.append("<p> ").append(Messages.dirsir_tnum).append("：").append(escapeHtml(KSUtil.getString(KSUtil.getString(detail.getGoodsNum())))).append("</p>");
                                html.append("<p>").append(Messages.dirsir_tprice).append("：  <span style=\"color:#c60808;\">").append(escapeHtml(formatPrice(detail.getGoodsPrice(),detail.getStrPrice()))).append("<span></p>");
                                html.append(" <div>");
                            html.append(" </div>"); 
                        html.append("</div>"); 
                        
                        html.append("<div style=\"clear:both\"></div>");
                        html.append("</div>"); 
                    }
                }
                
                html.append("<div class=\"top\" style=\"overflow: hidden;\" ;=\"\">");
                html.append("<div class=\"top-left\" ;=\"\">");
                html.append(" <div class=\"bot-right\" style=\"margin-left:0px\">");
                if(!StringUtils.isEmpty(order.getOrderLinks()) && StringUtils.isNotEquals(order.getOrderLinks(), "null")){
                    if(!order.getOrderLinks().startsWith("https://") && !order.getOrderLinks().startsWith("http://")){
                        order.setOrderLinks("http://"+order.getOrderLinks());
                    }
                    html.append(" <a href=\"").append(escapeHtml(order.getOrderLinks())).append("\"  target=\"_blank\"> ").append("订单链接").append("</a>");         
                }
                // Hovering over or clicking this link calls the page's `showDivId` with the
                // order's hidden details table `EC_<id>` and its top and bottom arrow images.
                html.append("<a   onmouseover =\"showDivId(this,\\'EC_").append(orderId)
                                .append("\\' ,\\'top_").append(orderId)
                                .append("\\' ,\\'dow_").append(orderId)
                                .append("\\'); \"  onclick= \"showDivId(this,\\'EC_").append(orderId)
                                .append("\\' ,\\'top_").append(orderId)
                                .append("\\' ,\\'dow_").append(orderId)
                                .append("\\'); \"  href=\"javascript:void(0);\"  >").append(Messages.dirsir_tinformation).append("</a>");
                // Send links are written only while `isSendable` holds at render time. Markup
                // already in the page is not updated when the visitor's status changes later.
                if(isSendable()){
                    html.append(" <a href=\"javascript:void(0);\"  onclick=\"sendAddress(\\'")
                            .append(orderId)
                            .append("\\'); \" > ")
                             .append("发送") 
                             .append("</a>  ");
                }
                html.append("</div>"); 
                html.append("</div>");
                html.append("</div>");
                
                
                // The id attribute is quoted with escaped single quotes, so in the page it reads
                // `id='EC_<id>'`, the id that the `showDivId` call passes.
                html.append("<div  id=\\'EC_").append(orderId).append("\\' class=\"tb-bar\";   style=\"display:none; word-break:break-all; \" >");
                html.append(" 	<div  style=\" height:10px;\"></div> ");
                html.append("  <img  id =\"top_").append(orderId).append("\"  src=\"images/sanj.png\" style=\" position:absolute; display:block; left:110px; top:2px;\"/> <div class=\"tb\">");
                html.append("	<table width=\"100%\" border=\"0\">");
                
                html.append("<tr><td width=\"55\" class=\"tb-l\" >").append(Messages.dirsir_tconsignee).append(":</td><td class=\"tb-r\">").append(escapeHtml(KSUtil.getString(order.getRecName()))).append("</td></tr>");
                html.append("<tr><td width=\"55\" class=\"tb-l\" >").append(Messages.dirsir_vipphone).append(":</td><td class=\"tb-r\">").append(escapeHtml(KSUtil.getString(order.getRecPhone()))).append("</td></tr>");
                html.append("<tr><td width=\"55\" class=\"tb-l\" >").append(Messages.dirsir_tpayway).append(":</td><td class=\"tb-r\">").append(escapeHtml(KSUtil.getString(order.getPayWay()))).append("</td></tr>");
                html.append("<tr><td width=\"55\" class=\"tb-l\" >").append(Messages.dirsir_tbuteWay).append(":</td><td class=\"tb-r\">").append(escapeHtml(KSUtil.getString(order.getDistributeWay()))).append("</td></tr>");
                html.append("<tr><td width=\"55\" class=\"tb-l\" >").append(Messages.dirsir_trecAddress).append(":</td><td class=\"tb-r\">").append(escapeHtml(KSUtil.getString(order.getRecAddress()))).append("</td></tr>");
                
                html.append("<tr> <td class=\"tb-r\" colspan=\"2\">");
                // When the copy link is alone it gets a 22% left margin. When the send link comes
                // first, the send link carries a 15% margin instead.
                boolean isAlone = true;
                if(isSendable()){
                    html.append(" <a href=\"javascript:void(0);\" style=\"margin-left: 15%\" onclick=\"sendAddress(\\'")
                    .append(orderId)
                    .append("\\'); \" > ")
                     .append("发送") 
                     .append("</a>  ");
                    isAlone = false;
                }
                html.append(" <a  href=\"javascript:void(0);\"");
                if(isAlone){
                    html.append(" style=\"margin-left: 22%\" ");
                }
                html.append(" onclick=\"copyAddress(\\'")
                    .append(orderId)
                    .append("\\');\"  >")
                     .append("复制地址") 
                     .append(" </a> </td></tr>");
                
                html.append("</table></div>");
                
                html.append(" 	<div  style=\" height:10px;\"></div> ");
                html.append("  <img  id =\"dow_").append(orderId).append("\"  src=\"images/sanj2.png\"  style=\" position:absolute; display:none; left:70px; bottom:2px;\" />");
                html.append("<div style=\"clear:both\"></div>");
                html.append(" </div></div>");
                
                html.append("<div style=\"width:100%; height:1px; background:#e5e5e5;\"></div>");
                String _html = html.toString();
                // The result of `execute` is only logged. A failed append leaves that order off
                // the page, and the loop goes on.
                boolean bool = detailsBrowser.execute("appendHtml('"+_html+"')");
                PrintInfoUtil.print("设置订单详细 数据  bool： " + bool + "  _html: " + _html);
            }
        }else{
            //无记录
            String noAttentionHtml = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
            // An empty or null order list shows the "no record" placeholder.
            appendBrowserHtml(detailsBrowser, noAttentionHtml);
        }
        
    }

    /**
     * Records the visitor in `currentVisitor` for the track loader and the goods card, then clears
     * the page. The checks run in this order: a non-visitor chat, the goods track service being
     * off, then a missing VIP id. Each shows its own placeholder and stops.
     */
    private void loadGoodsTrack(BaseVisitorInfoForm _visitorInfo) {
        currentVisitor = _visitorInfo;
        //首先清除缓存的记录
        goodsBrowser.execute("clearMessageHistory();hideMsg()");
        if(_visitorInfo != null){
            Long vipId = shortcutCtrl.getVipId2(_visitorInfo);
            boolean isdirsir = shortcutCtrl.memoryService.isServiceEnabled(IncrementServices.AF_EC_GOODSTRACK.name());
            if(!isdirsir){
                //未开通商品足迹服务
                String otherCsRecordHtml = HtmlUtil.getNoDirsirHtml(Messages.base_othercsrecord);
                appendBrowserHtml(goodsBrowser, otherCsRecordHtml);
                return;
            }
            if(vipId == null){
                //未登录
                String notLogged = HtmlUtil.getNoDirsirHtml(Messages.dirsir_Notlogged);
                appendBrowserHtml(goodsBrowser, notLogged);
                return;
            }
            
            // All checks passed. Goods and tracks are loaded for this VIP.
            loadTrackForVip(vipId);
        }else{
            //当前聊天：不是访客
            String isnotvisitorHtml = HtmlUtil.getNoDirsirHtml(Messages.history_isnotvisitor);
            appendBrowserHtml(goodsBrowser, isnotvisitorHtml);
            return;
        }
    }

    /**
     * Chooses where the goods card comes from. A local asking record for this VIP and chat comes
     * first, then the goods id remembered in `goodsIdByVip`, then the server. After that it loads
     * tracks: from the server the first time for each VIP, and from the local cache once
     * `trackedVipIds` holds that VIP.
     */
    private void loadTrackForVip(Long vipId){
        try {
            // May stay null when no visitor was recorded. It is then sent as a null `recId`.
            Long currrntRecId = null;
            if (currentVisitor != null) {
                currrntRecId = currentVisitor.getBaseRecId();
            }

            if (goodsIdByVip == null) {
                goodsIdByVip = new HashMap<Long, Long>();
            }

            LocalDBGoodsTrackImpl localDbImpl = LocalDBGoodsTrackImpl.getInstance();

            // Local asking records for this VIP and record. Only the first entry is used, to pick
            // the goods to show.
            List<EcGoodsTrackForm> tracks = localDbImpl.queryAskingGoods(vipId, currrntRecId, 0);
            if (tracks == null || tracks.size() < 1) {
                // 判断是否之前获取过商品信息，先从内存读取
                Long showgoodsId = goodsIdByVip.get(vipId);
                // -1 means the server was already asked and returned no goods. The goods request
                // is skipped, and only the tracks are loaded or reused.
                if (NumberUtils.isEqualsLong(showgoodsId, -1L)) {
                    // 从服务端获取过，但没有获取到
                    if (!trackedVipIds.contains(vipId)) {
                        scheduleTrackLoad(vipId, false);
                    } else {
                        renderTrackFromCache(vipId, false);
                    }
                    return;
                }
                // The remembered goods id is read back from the local store. A miss there falls
                // through to a server request, as if the goods id were unknown.
                if (showgoodsId != null) {
                    // 接着从本地读取
                    currentGoods = localDbImpl.queryGoodsInfo(vipId, showgoodsId);
                } else {
                    currentGoods = null;
                }

                // `ec_vipinfo_getlastgoods` runs with a loading image. Returned goods are saved,
                // shown and remembered, and tracks load with a goods card present. A non-goods
                // answer stores -1 so later loads skip the request. After an exception nothing is
                // stored, so the next load asks again.
                if (currentGoods == null) {// 没有获取过，则需要向服务端请求一下
                    Map<String, Object> dataParam = new HashMap<>();
                    dataParam.put("vipId", vipId);
                    dataParam.put("recId", currrntRecId);
                    String loading = "<div style=\"width:100%;margin-top: 150px;text-align:center;vertical-align:middle;\"><img src=\"images/dirsirLoading.gif\" align=\"center\" style=\"border:0px;\"/></div>";
                    appendBrowserHtml(goodsBrowser, loading);
                    shortcutCtrl.requestData("ec_vipinfo_getlastgoods", dataParam, new KsCommCommandImpl(this) {
                        @Override
                        public void onResponse(Object bean) {
                            PrintInfoUtil.print(" 查商品信息属性 内容  111 bean: " + bean);
                            // Removes the loading image before anything is rendered in its place.
                            goodsBrowser.execute("clearMessageHistory();hideMsg()");
                            if (bean instanceof EcGoodsInfoForm) {
                                currentGoods = (EcGoodsInfoForm) bean;
                                // 商品信息保存到本地库
                                localDbImpl.saveGoodsInfo(vipId, currentGoods);
                                renderGoodsInfo(currentGoods);
                                goodsIdByVip.put(vipId, currentGoods.getGoodsId());
                                // 查询咨询记录
                                scheduleTrackLoad(vipId, true);
                            }else{
                                goodsIdByVip.put(vipId, -1L);
                                scheduleTrackLoad(vipId, false);
                            }
                        }

                        @Override
                        public void doException(Throwable throwable) {
                            super.doException(throwable);
                            scheduleTrackLoad(vipId, false);
                        }
                    });
                    return;
                }

                // Goods were found locally. The card is shown and then tracks are appended: from
                // the server on the first load for this VIP, and from the local cache after that.
                renderGoodsInfo(currentGoods);
                if(!trackedVipIds.contains(vipId)){
                    scheduleTrackLoad(vipId, true);
                }else {
                    renderTrackFromCache(vipId,true);
                }
            } else {
                // A local asking record exists. When its goods id matches the remembered one, the
                // card comes from local storage with no request. Otherwise `ec_goodsinfo_load`
                // fetches that goods item. Unlike the branch above, no -1 is stored when it
                // returns nothing.
                EcGoodsTrackForm t = tracks.get(0);
                Long showgoodsId = goodsIdByVip.get(vipId);
                if(NumberUtils.isEqualsLong(showgoodsId, t.getGoodsId())){
                    currentGoods = localDbImpl.queryGoodsInfo(vipId, showgoodsId);
                    renderGoodsInfo(currentGoods);
                    if(!trackedVipIds.contains(vipId)){
                        scheduleTrackLoad(vipId, true);
                    }else {
                        renderTrackFromCache(vipId,true);
                    }
                }else{
                    Map<String, Object> dataParam = new HashMap<>();
                    dataParam.put("goodsId", t.getGoodsId());
                    shortcutCtrl.requestData("ec_goodsinfo_load", dataParam, new KsCommCommandImpl(this) {
                        @Override
                        public void onResponse(Object bean) {
                            PrintInfoUtil.print(" 查商品信息属性 内容 222 bean: " + bean);
                            if (bean instanceof EcGoodsInfoForm) {
                                currentGoods = (EcGoodsInfoForm) bean;
                                // 先保存到本地
                                localDbImpl.saveGoodsInfo(vipId, currentGoods);
                                renderGoodsInfo(currentGoods);
                                goodsIdByVip.put(vipId, currentGoods.getGoodsId());
                                if(!trackedVipIds.contains(vipId)){
                                    scheduleTrackLoad(vipId, true);
                                }else {
                                    renderTrackFromCache(vipId,true);
                                }
                            }else if(!trackedVipIds.contains(vipId)){
                                scheduleTrackLoad(vipId, false);
                            }else {
                                renderTrackFromCache(vipId,false);
                            }
                        }

                        @Override
                        public void doException(Throwable throwable) {
                            super.doException(throwable);
                            scheduleTrackLoad(vipId, false);
                        }
                    });
                }
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("设置咨询的商品信 setTrackBlurb :", e);
        }
    }

    /**
     * Renders both track sections from local storage without a request. The "no record"
     * placeholder can appear only when no goods card was shown and both stored lists are empty.
     * For example: false, an empty list and an empty list gives the placeholder, while one stored
     * track removes it.
     */
    private void renderTrackFromCache(Long vipId,boolean hasGoodsInfo){
        LocalDBGoodsTrackImpl localDbImpl = LocalDBGoodsTrackImpl.getInstance();
        List<EcGoodsTrackForm> tracks = localDbImpl.queryGoodsTracks(vipId);
        List<OcEcGoodsTrackForm> recentTracks = localDbImpl.queryHistoryTracks(vipId);
        boolean hasValidGoodsInfo = hasGoodsInfo || (tracks != null && tracks.size() > 0) || (recentTracks != null && recentTracks.size() > 0);
        renderGoodsTrack(vipId,tracks);
        renderRecentTrack(recentTracks, hasValidGoodsInfo);
    }
    
    /**
     * Appends the goods card, or does nothing for null goods. The heading reads "being consulted"
     * when the visitor's status is 1 (marked in the code as consulting now), and plain "product"
     * otherwise. A hidden `GD_<goodsId>` table under the card lists the attributes.
     */
    private void renderGoodsInfo(EcGoodsInfoForm currentGoods) {
        try {
            if (currentGoods == null) {
                return;
            }
            String goodsInfoTitle = Messages.dirsir_tproduct;
            if( this.currentVisitor != null && NumberUtils.isEqualsInt(this.currentVisitor.getBaseCurStatus(), 1) ){
                //当前正在咨询
                goodsInfoTitle = Messages.dirsir_tbeingproduct;
            }
            StringBuffer html = new StringBuffer();
            html.append("<div style=\"clear:both\"></div>");
            html.append("<div class=\"cont1\"> ").append("<div class=\"cont2-top\">").append(goodsInfoTitle).append("：</div>");// 商品信息
            html.append(" <div class=\"bot\"  style=\" overflow: hidden;\" > ");//整个div
                String goodsPhoto = currentGoods.getGoodsPhoto();
                if(KSUtil.isEmpty(goodsPhoto)){
                    goodsPhoto = "images/noChanpin.jpg";
                }
                html.append("<div class=\"bot-left\"><img style=\"border: 0;\" width src=\"").append(escapeHtml(goodsPhoto)).append("\" /></div>");
                html.append(" <div class=\"bot-right\"> <h3 style=\"white-space: nowrap\"  >").append(escapeHtml(KSUtil.getString(currentGoods.getGoodsName()))).append("</h3>");
                    html.append("<p>").append(Messages.dirsir_tprice).append(" ")
                    .append(" <span style=\"color:#c60808;\">").append("  ").append(escapeHtml(formatPrice(currentGoods.getGoodsPrice(),currentGoods.getStrPrice()))).append("<span></p> ");
    
                        // Hovering shows the `GD_` attribute table through `showDivId`, and moving
                        // away hides it through `hideMsg`.
                        html.append(" 	<a class=\"but2\"  onmouseover=\"showDivId(this,\\'GD_").append(currentGoods.getGoodsId()).append("\\')\" href=\"javascript:void(0)\"; onmouseout=\"hideMsg()\" ; >")
                        .append(Messages.dirsir_tattribute).append("</a>  ");  
                        if(isSendable()){
                            // The send link sets the page title to ECSEND. The goods title
                            // listener then sends the `currentGoods` field to the visitor.
                            html.append("	<a class=\"but\" onclick=\"document.title=\\'ECSEND\\'\" href=\"javascript:void(0)\" >")
                            .append(Messages.dirsir_tsend).append("</a>  ");
                        }
                        html.append("</div>");
                html.append("</div>"); 
            String attribute = currentGoods.getAttribute();
            // An empty attribute string or an empty JSON object shows one "no data" row instead of
            // an empty table.
            if(KSUtil.isEmpty(attribute) || "{}".equals(attribute)){
                html.append("<div  id=\\'GD_").append(currentGoods.getGoodsId()).append("\\' class=\"tb-bar\";  style=\"display:none ; word-break:break-all;\" >");//表格
                html.append(" 	<div  style=\" height:10px;\"></div> ");
                html.append("  <img src=\"images/sanj.png\" style=\" position:absolute; left:130px; top:2px;\"> <div class=\"tb\">");
                html.append("	<table width=\"100%\" border=\"0\">");
                
                html.append("<tr><td  class=\"tb-l\" >").append("").append("</td><td class=\"tb-r\">").append(Messages.dirsir_notdata).append("</td></tr>");
                
                html.append("</table></div></div>");
            }else{
                html.append("<div  id=\\'GD_").append(currentGoods.getGoodsId()).append("\\' class=\"tb-bar\";  style=\"display:none ; word-break:break-all;\" >");//表格
                html.append(" 	<div  style=\" height:10px;\"></div> ");
                html.append("  <img src=\"images/sanj.png\" style=\" position:absolute; left:130px; top:2px;\"> <div class=\"tb\">");
                html.append("	<table width=\"100%\" border=\"0\">");

                try {
                    // Each JSON key becomes one escaped row. When the text does not parse, a
                    // single row shows the raw attribute text, escaped.
                    JSONObject attributeJson = JSONObject.fromObject(attribute);
                    Iterator keys = attributeJson.keys();
                    while (keys.hasNext()) {
                        String key = KSUtil.getString(keys.next());
                        Object value = attributeJson.get(key);
                        
                        html.append("<tr><td  class=\"tb-l\" >").append(escapeHtml(key)).append("：</td><td class=\"tb-r\">").append(escapeHtml(String.valueOf(value))).append("</td></tr>");
                    }
                }catch (Exception e) {
                    PrintInfoUtil.print("设置商品信息的数据",e);
                    html.append("<tr><td  class=\"tb-l\" >").append("：</td><td class=\"tb-r\">").append(escapeHtml(attribute)).append("</td></tr>");
                }
                
                
                html.append("</table></div></div>");
            }
            String _html = html.toString();
            boolean bool = goodsBrowser.execute("appendHtml('"+_html+"')");
            PrintInfoUtil.print(" 设置当前咨询的商品   111  bool： " + bool + "  _html: " + _html);
        } catch (Exception e) {
            PrintInfoUtil.print(" 设置商品信息的数据",e);
        }
    }

    /**
     * Stores the VIP and whether a goods card was shown in fields read by the shared track task.
     * The task's pending run is cancelled and scheduled again in 200 ms. Several calls within that
     * time become one `ec_goodstrack_query` for the last VIP given.
     */
    private void scheduleTrackLoad(Long vipId,boolean hasGoodsInfo){
        currentVipId = vipId;
        historyLoaded = hasGoodsInfo;
        getDisplay().timerExec(-1, getTrackRefreshTask());
        getDisplay().timerExec(200, getTrackRefreshTask());
    }
    
    //当前轨迹正在显示的VIP
    private Long currentVipId;
    //当前咨询的商品信息
    private EcGoodsInfoForm currentGoods;
    /**
     * 轨迹 ：（上一次轨迹、本次轨迹）
     */
    private Runnable trackRefreshTask;
    
    /**
     * The task does nothing without a VIP. It shows a loading image when no goods card is on the
     * page and queries today's track by VIP id. A List response is saved locally, read back,
     * rendered, and the VIP is marked as tracked. The earlier track is then queried whatever the
     * response was.
     */
    private Runnable getTrackRefreshTask() {
        if(trackRefreshTask == null){
            trackRefreshTask = new Runnable(){
                @Override
                public void run() {
                    try{
                        if(currentVipId==null ){
                            return;
                        }
                        Map<String, Object> dataParam = new HashMap<String, Object>();
                        
                        // The record id is read from the visitor at run time and passed on to the
                        // earlier-track query.
                        Long recId = visitorInfo.getBaseRecId();
                        
                        dataParam.put("vipId", currentVipId);
                        
                        if(!historyLoaded){//没有获取到商品信息
                            String loading = "<div style=\"width:100%;margin-top: 150px;text-align:center;vertical-align:middle;\"><img src=\"images/dirsirLoading.gif\" align=\"center\" style=\"border:0px;\"/></div>";
                            appendBrowserHtml(goodsBrowser, loading);
                        }
                        
                        shortcutCtrl.requestData("ec_goodstrack_query", dataParam, new KsCommCommandImpl(DirsirTrack.this){
                            @Override
                            public void onResponse(Object bean) {
                                PrintInfoUtil.print(" 商品足迹-列表   bean: " + bean);
                                // Without a goods card the page holds only the loading image, so
                                // it is cleared. With a card, the card stays and the track is
                                // appended below it.
                                if(!historyLoaded){//没有获取到商品信息
                                    //清除缓存
                                    goodsBrowser.execute("clearMessageHistory();hideMsg()");
                                }
                                
                                boolean gotHistory = false;
                                LocalDBGoodsTrackImpl localDbImpl = LocalDBGoodsTrackImpl.getInstance();
                                if(bean instanceof List){
                                    @SuppressWarnings("unchecked")
                                    List<EcGoodsTrackForm> newtracks = (List<EcGoodsTrackForm>)bean;
                                    localDbImpl.saveGoodsTracks(newtracks);
                                    
                                    //成功显示商品足迹
                                    List<EcGoodsTrackForm> tracks = localDbImpl.queryGoodsTracks(currentVipId);
                                    renderGoodsTrack(currentVipId,tracks);
                                    
                                    trackedVipIds.add(currentVipId);
                                    
                                    // Decides whether the earlier-track section may show the "no
                                    // record" placeholder. For example, no goods card and three
                                    // new tracks gives true, so no placeholder. No goods card and
                                    // zero tracks gives false.
                                    gotHistory = historyLoaded || (newtracks.size() > 0);
                                }
                                queryPreviousTrack(currentVipId,recId,gotHistory);
                                
                            }
                        });
                    }catch(Exception e){
                        PrintInfoUtil.print("下载当次的轨迹",e);
                    }
                }
            };
        }
        return trackRefreshTask;
    }
    
    
    //是否已经获取到商品信息
    private boolean historyLoaded;
    //每个VIP对应的商品ID，-1 表示服务端没有返回商品
    private Map<Long,Long> goodsIdByVip = null;

    /**
     * Requests the VIP's earlier track for this record from `ec_goodstrack_prequery`, saves it
     * locally, then renders everything stored for the VIP. A response that is not a List renders
     * nothing, and no placeholder either.
     */
    private void queryPreviousTrack(final Long vipId,final Long recId,final boolean gotHistory){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("vipId", vipId);//vipId
        params.put("recId", recId);//recId

        shortcutCtrl.requestData("ec_goodstrack_prequery",params,new KsCommCommandImpl(this){
            @Override
            public void onResponse(Object bean) {

                PrintInfoUtil.print(" 查找上次足迹记录   bean: " + bean);
                if (bean instanceof List) {
                    LocalDBGoodsTrackImpl localDbImpl = LocalDBGoodsTrackImpl.getInstance();
                    List<OcEcGoodsTrackForm> newTracks = (List<OcEcGoodsTrackForm>)bean;
                    localDbImpl.saveHistoryTracks(newTracks);

                    List<OcEcGoodsTrackForm> recentTracks = localDbImpl.queryHistoryTracks(vipId);
                    renderRecentTrack(recentTracks,gotHistory);
                }
            }
        });
    }
    
    /**
     * Appends today's track section: a heading, a "today" time row, then one column per track
     * item, all in one `appendHtml` call. An empty or null list appends nothing.
     */
    private void renderGoodsTrack(Long vipId, List<EcGoodsTrackForm> tracks) {
        if (tracks == null || tracks.size() < 1) {
            return;
        }
        StringBuffer html = new StringBuffer();
        html.append("<div style=\"clear:both\"></div>");
        html.append(" <div  class=\"cont2\"> <div class=\"cont2-top\">").append(Messages.dirsir_ttrack).append("：").append("</div>");//顶部
        html.append("	<div class=\"cont2-mid\">  <div class=\"cont2-mid-l\"></div>   <div class=\"cont2-mid-r\"> <img src=\"images/time.png\" />");
        html.append(Messages.dirsir_tToday).append(" </div>").append("<div style=\"clear:both\"></div> </div>");//发送时间
        
        html.append(" <div class=\"cont2-bot\"   style=\" overflow: hidden;\" >");//商品主要内容
            for (EcGoodsTrackForm t : tracks) {
                html.append(goodsTrackItemHtml(t));
            }
        html.append(" </div></div>");  
        
        html.append("<div style=\"clear: both;\"/>");
        
        html.append("<div style=\"width:100%; height:1px; background:#e5e5e5;\"></div>");
        String _html = html.toString();
        boolean bool = goodsBrowser.execute("appendHtml('" + _html + "')");
        PrintInfoUtil.print(" 设置足迹信息 添加内容  bool： " + bool + "  _html: " + _html);
    }
    
    /**
     * Appends the earlier track, using the first entry's last read time as the section time. An
     * empty or null list shows the "no record" placeholder, but only when `hasValidGoodsInfo` is
     * false.
     */
    private void renderRecentTrack(List<OcEcGoodsTrackForm> recentTracks, boolean hasValidGoodsInfo) {
        if (recentTracks == null || recentTracks.size() < 1) {
            //历史足迹信息：无历史
            if(!hasValidGoodsInfo){
                String noAttentionHtml = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
                appendBrowserHtml(goodsBrowser, noAttentionHtml);
            }
            return;
        }

        StringBuffer html = new StringBuffer();
        OcEcGoodsTrackForm first = recentTracks.get(0);
        html.append("<div style=\"clear:both\"></div>");
        html.append(" <div  class=\"cont2\"> ");//顶部
        html.append("	<div class=\"cont2-mid\">  <div class=\"cont2-mid-l\"></div>   <div class=\"cont2-mid-r\"> <img src=\"images/time.png\" />");
        html.append(KSUtil.dateToString(first.getLastReadTime())).append(" </div>").append("<div style=\"clear:both\"></div> </div>");//发送时间
        
        html.append(" <div class=\"cont2-bot\"   style=\" overflow: hidden;\" >");//商品主要内容
            for (OcEcGoodsTrackForm t : recentTracks) {
                html.append(recentTrackItemHtml(t));
            }
        html.append(" </div></div>");  
        
        html.append("<div style=\"clear: both;\"/>");
        
        html.append("<div style=\"width:100%; height:1px; background:#e5e5e5;\"></div>");
        String _html = html.toString();
        boolean bool = goodsBrowser.execute("appendHtml('" + _html + "')");
        PrintInfoUtil.print(" 设置足迹信息 添加内容  bool： " + bool + "  _html: " + _html);
    }
    
    /**
     * One column for an earlier-track item: photo or placeholder, escaped name, formatted price.
     * When `isSendable` holds, it also gets a send link that calls the page's `sendGoodsTrack`
     * with the goods id, the same id the `SENDGOODSTRACK§` title command carries.
     */
    private String recentTrackItemHtml(OcEcGoodsTrackForm t) {
        String goodsPhoto = t.getGoodsPhoto();
        if(KSUtil.isEmpty(goodsPhoto)){
            goodsPhoto = "images/noChanpin.jpg";
        }
        StringBuffer html = new StringBuffer();
        html.append("<div class=\"Column\">").append("<img style=\"border: 0;\" src=\"")
            .append(escapeHtml(goodsPhoto))
            .append("\">");
        html.append("<h3 style=\"white-space: nowrap\">").append(escapeHtml(KSUtil.getString(t.getGoodsName()))).append("</h3>");
        html.append("<p>").append(escapeHtml(formatPrice(t.getGoodsPrice(),t.getStrPrice()))).append("</p>");
        
        if(isSendable()){
            html.append(" <a  class=\"sendbut\"   href=\"javascript:void(0);\"  onclick=\"sendGoodsTrack(\\'")
                .append(t.getGoodsId()) 
                .append("\\'); \" > ")
                 .append("发送") 
                 .append("</a> ");
        }
        
        html.append("</div>");
        return html.toString();
    }

    /**
     * Same column layout as `recentTrackItemHtml`, built from a today's-track record.
     */
    private String goodsTrackItemHtml(EcGoodsTrackForm t) {
        StringBuffer html = new StringBuffer();
        
        String goodsPhoto = t.getGoodsPhoto();
        if(KSUtil.isEmpty(goodsPhoto)){
            goodsPhoto = "images/noChanpin.jpg";
        }
        
        html.append("<div class=\"Column\">").append("<img src=\"")
            .append(escapeHtml(goodsPhoto))
            .append("\" style=\"border: 0;\" >");
        html.append("<h3 style=\"white-space: nowrap\" >").append(escapeHtml(KSUtil.getString(t.getGoodsName()))).append("</h3>");
        html.append("<p>").append(escapeHtml(formatPrice(t.getGoodsPrice(), t.getStrPrice()))).append("</p>");
        
        if(isSendable()){
            html.append(" <a class=\"sendbut\"  href=\"javascript:void(0);\"  onclick=\"sendGoodsTrack(\\'")
                .append(t.getGoodsId()) 
                .append("\\'); \" > ")
                 .append("发送") 
                 .append("</a> ");
        }
        
        
        html.append("</div>");
        return html.toString();
    }

    /**
     * Prefers the display price string. Without one, a numeric price is shown with a yen sign
     * using `Double`'s text form, so 12.5 gives "¥12.5" and 30 gives "¥30.0". With neither, the
     * "no quotation" message is returned, so the result is never empty.
     */
    private String formatPrice(Double price, String strPrice) {
        String priceStr = strPrice;
        if(KSUtil.isEmpty(strPrice) && price != null){
            priceStr = "\u00A5"+price;
        }
        if(KSUtil.isEmpty(priceStr)){
            priceStr = Messages.dirsir_Noquotation;
        }
        
        return priceStr;
    }

    //文本转为HTML实体，可放入 appendHtml('...') 的单引号字符串中
    private static String escapeHtml(String text) {
        // Every dynamic value goes through here before it is placed inside appendHtml('...'). A
        // raw single quote or backslash would end or alter that JavaScript string. A raw \n, \r,
        // U+2028 or U+2029 is a line terminator that a string literal may not contain. Each of
        // these becomes an HTML entity, which the page shows as the original character. Null
        // becomes an empty string. For example, O'Neil & Co becomes O&#39;Neil &amp; Co.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '\\': sb.append("&#92;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\u2028': sb.append("&#8232;"); break;
                case '\u2029': sb.append("&#8233;"); break;
                // Other characters, including Chinese text, are copied unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Visitor recorded by the last `loadGoodsTrack`. It supplies the record id for the goods
     * lookups and the status for the goods card heading. It is separate from `visitorInfo`, which
     * `setVisitorInfo` replaces at once.
     */
    private BaseVisitorInfoForm currentVisitor;
    /**
     * Decides whether send links are rendered. The result is false for no visitor and for a
     * `TdVisitorInfoForm` whose source type is 17. It is true for statuses 2, 1 and 4, and false
     * for any other status or any exception.
     */
    private boolean isSendable() {
        try{
            if(visitorInfo == null){
                return false;
            }
            if(visitorInfo instanceof TdVisitorInfoForm){
                TdVisitorInfoForm td = (TdVisitorInfoForm) visitorInfo;
                if(NumberUtils.isEqualsInt(td.getSourceType(), 17)){
                    return false;
                }
            }
            
            Integer curStatus = visitorInfo.getBaseCurStatus();

            
            if(NumberUtils.isEqualsInt(curStatus, 2)){
                return true;
            }else if(NumberUtils.isEqualsInt(curStatus, 1)){
                    //正在聊天
                return true;
            }else if(NumberUtils.isEqualsInt(curStatus, 4)){
                    //待接受
                return true;
            }
            
        }catch(Exception e){
            PrintInfoUtil.print("判断访客状态 ",e);
        }
        return false;
    }
    
}
