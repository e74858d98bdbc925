/*
 * Right-hand shortcut panel that shows one of several sub-panels (common words, visitor card or
 * micro datum, order invite, lemon, medical card) in a StackLayout, under a toolbar of tabs drawn
 * by hand. Each toolbar paint redraws the tabs and records where they were drawn. A mouse click
 * tests those bounds, marks the hit tab with state 2, and calls openWindow, which passes the
 * stored visitorId to showPanel. showPanel builds the chosen sub-panel on first use, loads it with
 * the current card form, visitorKey and visitor id, and makes it the top control. buildLayout has
 * to run first, since it creates the stack and the content area, and bindShortcut has to run
 * before the toolbar is first painted, since the paint code unboxes lemonTabEnabled, which stays
 * null until bindShortcut sets it.
 */
package cn.jalsavel.main;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.medical.MedicalCardPanel;
import cn.jalsavel.cs.micro.KSMicroDatum;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.micro.KSOrderInvite;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirsirShortcutCtrl;
import cn.jalsavel.dirsir.LemonLove;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.shortcut.KSCommonWord;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Description :右侧快捷面板--面板管理
 */
public class KSShortcut extends KSPanel {

    /**
     * Supplies memoryService, microDb, pending card saves and card columns to the sub-panels; set
     * only by bindShortcut.
     */
    private ShortcutCtrl shortcutCtrl;
    // 右上角的工具 条
    private Composite toolbarComposite;
    /**
     * Only its topControl is visible, so switching panels just means changing topControl and
     * laying out the content composite again.
     */
    private StackLayout stackLayout;
    /**
     * Parent of every lazily created sub-panel; it fills the space below the toolbar.
     */
    private Composite contentComposite;

    // 公用的数据
    private Rectangle wordTabBounds, cardTabBounds;
    // tab 状态: 0 未选中, 2 选中
    private int wordTabState = 2, cardTabState = 0;
    /**
     * Controls whether the card/micro tab and the medical tab are painted; every showPanel call
     * sets it to true, except a call with a null class.
     */
    private boolean tabVisible;

    // 右上预约邀请
    protected Rectangle orderInviteTabBounds;
    /**
     * Uses the same 0/2 convention as the other tab states; setOrderInviteOpen and
     * setMsgPanelVisible read it to decide which panel to restore.
     */
    protected int orderInviteTabState = 0;

    //右上运营中心
    private Rectangle medicalTabBounds;
    /**
     * Can stay 2 while the common words panel is on top, which lets setMsgPanelVisible bring the
     * medical panel back later.
     */
    private int medicalTabState = 0;
    //医播堂的微访客
    private Long medicalVisitorId;
    /**
     * The medical tab is painted only while this is true; setMsgPanelVisible updates it.
     */
    private boolean msgPanelVisible = true;

    // tab 选项卡--常用语面板
    private KSCommonWord commonWordPanel;
    /**
     * Created on the first call that needs it, by showPanel, showVisitorCard or
     * setOrderInviteOpen, or injected through setVisitorCardPanel.
     */
    private KSVisitorCard visitorCardPanel;
    /**
     * Built with buildDefault the first time the micro datum panel is shown, then reloaded with
     * visitorKey and the visitor id on each show.
     */
    private KSMicroDatum microDatumPanel;
    /**
     * tab 选项卡--名片 or 密客资料
     */
    private String tabTitle;
    /**
     * Stays null until the order invite tab is first opened; refreshWxDialog does nothing until
     * then.
     */
    public KSOrderInvite orderInvitePanel;
    /**
     * Created the first time the medical tab is opened, or when order invite is closed while
     * currentClass is MedicalCardPanel.
     */
    private MedicalCardPanel medicalCardPanel;

    //柠檬侠面板
    public LemonLove lemonLovePanel;
    //是否开启了柠檬侠
    private Boolean lemonTabEnabled;
    //柠檬侠开关的按钮边界
    protected Rectangle lemonTabBounds;

    /**
     * Selected state of the lemon tab; resetTabStates clears it, but the null branch of showPanel
     * does not.
     */
    private int lemonTabState = 0;

    /**
     * The order invite tab is painted only when both flags are true: the first comes from the
     * service and privilege checks in bindShortcut, the second from setOrderInviteOpen.
     */
    private boolean orderInviteEnabled, orderInviteOpen;

    /* 是否检测到医惠通 */
    private boolean medicalDetected = false;
    //当前所在面板
    private Class currentClass;

    /**
     * Set by the first normal card load in showVisitorCard; after that, a card panel with no shown
     * record gets an empty form instead of the stored one.
     */
    private boolean cardFormLoaded;
    /**
     * Visitor id tied to visitorCardForm; openWindow forwards it to showPanel, applyVisitorCard
     * sets it, and setVisitorCardForm clears it when the card has no linkman.
     */
    private Long visitorId;
    /**
     * The current visitor card; applyVisitorCard tags its channel type, and resolveTabClass uses
     * it to choose between the card tab and the micro tab.
     */
    private OcVisitorCardForm visitorCardForm;
    /**
     * Used together with the visitor id to find the micro visitor in microDb and to load the micro
     * datum panel.
     */
    private String visitorKey;
    /**
     * Only stored and returned here, through setCardCache and getCardCache.
     */
    private KSVisitorCard cardCache;

    /**
     * Only hands off to KSPanel; the child widgets are created later by buildLayout.
     */
    public KSShortcut(Composite parent, int style) {
        super(parent, style);
    }


    /**
     * Lays out a single grid column: a toolbar row, created only when the shell is a MainShell,
     * above a content area that fills the rest. Finishes by opening the common words panel.
     */
    public void  buildLayout() {

        this.tabVisible = true;
        Shell rootShell = this.getShell();
        this.setLayout(frameUtil.createGridLayout(1));

        // In any other shell, toolbarComposite stays null, so no tabs are painted or clicked and
        // every redraw call in this class is skipped.
        if (rootShell instanceof MainShell) {
            // Decides the label of the second tab: the card title when resolveTabClass gives
            // KSVisitorCard, otherwise the micro datum title when KSKey.ISMICROLIST is set.
            Class tabClass = this.resolveTabClass();
            // 名片标签
            if (KSVisitorCard.class.equals(tabClass)) {
                this.tabTitle = Messages.shortcut_card;
            }
            // 微访客数据 标签
            else if (KSKey.ISMICROLIST) {
                this.tabTitle = Messages.micro_datum;
            }
            this.toolbarComposite = new Composite(this, SWT.DOUBLE_BUFFERED);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            Image barImage = swtResources.getImage(SKINR.message_mBack);
            // Makes the toolbar row exactly as tall as its background image.
            gd.heightHint = barImage.getBounds().height;
            this.toolbarComposite.setLayoutData(gd);
            this.toolbarComposite.setBackgroundImage(barImage);

        }

        // 默认显示常用语面板
        stackLayout = new StackLayout();
        this.contentComposite = new Composite(this, 0);
        this.contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.contentComposite.setLayout(stackLayout);

        // Listeners are attached before the first panel opens, so the first paint already has its
        // tab states in place.
        this.initToolbarListeners();
        this.openWindow(KSCommonWord.class);

    }

    /**
     * Description: 工具栏的监听
     */
    private void initToolbarListeners() {

        if (this.toolbarComposite != null) {

            // 重绘 标签
            this.toolbarComposite.addPaintListener(new PaintListener() {
                @Override
                public void paintControl(PaintEvent paintevent) {

                    // Only the word and card bounds are cleared before each paint, so a card tab
                    // hidden by tabVisible cannot be hit by a click.
                    cardTabBounds = null;
                    wordTabBounds = null;
                    // The flat skin draws tabs with drawTab; any other skin uses
                    // frameUtil.drawSkinTab with the skin's selected-tab image.
                    boolean flatSkin = KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME);

                    GC gc = paintevent.gc;
                    gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
                    Rectangle clientArea = toolbarComposite.getClientArea();
                    // Tabs are laid out left to right starting at x = 5, and each tab moves
                    // region.x along. Example with the flat skin: the word tab is drawn at x 5,
                    // drawTab adds a 5 gap, and the caller adds the width 53, so the next tab
                    // starts at 63 and the one after at 121.
                    Rectangle region = new Rectangle(5, 0, clientArea.width, clientArea.height);

                    // 常用语
                    if (flatSkin) {
                        wordTabBounds = drawTab(gc, clientArea, Messages.shortcut_word, wordTabState, region);
                        region.x += wordTabBounds.width;
                    } else {
                        wordTabBounds = frameUtil.drawSkinTab(gc, Messages.shortcut_word, SKINR.shImg_shortcutSel, wordTabState, region);
                        region.x += wordTabBounds.width;
                    }
                    if (tabVisible) {
                        // 名片 or 微访客
                        if (flatSkin) {
                            cardTabBounds = drawTab(gc, clientArea, tabTitle, cardTabState, region);
                            region.x += cardTabBounds.width;
                        } else {
                            cardTabBounds = frameUtil.drawSkinTab(gc, tabTitle, SKINR.shImg_shortcutSel, cardTabState, region);
                            region.x += cardTabBounds.width;
                        }
                    }
                    // The Boolean is unboxed here, so bindShortcut must have set it before this
                    // paint.
                    if (lemonTabEnabled) {
                        // 柠檬气泡
                        if (flatSkin) {
                            lemonTabBounds = drawTab(gc, clientArea, "柠檬", lemonTabState, region);
                            region.x += lemonTabBounds.width;
                        } else {
                            lemonTabBounds = frameUtil.drawSkinTab(gc, "柠檬", SKINR.shImg_shortcutSel, lemonTabState, region);
                            region.x += lemonTabBounds.width;
                        }
                    }

                    // 检测是否为医播堂--微访客数据
                     if (!medicalDetected) {
                        // Detection runs again on every paint until it reports true. The callback
                        // redraws only when the value changes, so a steady false result does not
                        // start a paint loop.
                        KSStringUtil.isDetectionMeical(shortcutCtrl,new KsCommCommandImpl(KSShortcut.this) {
                            @Override
                            public void onResult(Object result) {
                                //有无变化
                                boolean oldValue = medicalDetected;
                                medicalDetected = (Boolean) result;
                                //有变化
                                if (oldValue != medicalDetected) {
                                    toolbarComposite.redraw();//重绘右上角个按钮
                                }
                            }
                        });
                    }

                    // The medical tab needs all three conditions; a hidden message panel or a
                    // hidden card tab also hides it.
                    if (medicalDetected && tabVisible && msgPanelVisible) {

                        // 是否开启医播堂
                        if (flatSkin) {
                            medicalTabBounds = drawTab(gc, clientArea, Messages.dirsir_yht, medicalTabState, region);
                            region.x += medicalTabBounds.width;
                        } else {
                            medicalTabBounds = frameUtil.drawSkinTab(gc, Messages.dirsir_yht, SKINR.shImg_shortcutSel, medicalTabState, region);
                            region.x += medicalTabBounds.width;
                        }
                    }

                    // 预约邀请--判断 预约 邀请
                    if (orderInviteEnabled && orderInviteOpen) {

                        if (flatSkin) {
                            orderInviteTabBounds = drawTab(gc, clientArea, "预约邀请", orderInviteTabState, region);
                            region.x += orderInviteTabBounds.width;
                        } else {
                            orderInviteTabBounds = frameUtil.drawSkinTab(gc, "预约邀请", SKINR.shImg_shortcutSel, orderInviteTabState, region);
                            region.x += orderInviteTabBounds.width;
                        }
                    }
                }
            });

            // 添加监听器
            MouseAdapter mouseaddapter = new MouseAdapter() {
                // Tabs are checked in order (word, card, lemon, order invite, medical), and only
                // the first tab whose bounds contain the point takes the click.
                public void mouseDown(MouseEvent mouseevent) {
                    Point point = new Point(mouseevent.x, mouseevent.y);
                    // When a tab is hit, all tab states are cleared first, so exactly the clicked
                    // tab holds state 2; a click beside the tabs leaves them as they are.
                    if (wordTabBounds != null && wordTabBounds.contains(point)) {
                        // 显示常用语
                        resetTabStates(0);
                        wordTabState = 2;
                        // showPanel always sets tabVisible to true; restoring the saved flag keeps
                        // the card tab hidden if it was hidden before the word tab was clicked.
                        boolean flag = tabVisible;
                        openWindow(KSCommonWord.class);
                        if (!flag)
                            tabVisible = flag;
                        toolbarComposite.redraw();
                    } else if (cardTabBounds != null && cardTabBounds.contains(point)) {
                        resetTabStates(0);
                        cardTabState = 2;
                        // Setting cardTabState to 2 first is required, because showPanel opens the
                        // card or micro panel only when that state is 2.
                        openWindow(resolveTabClass());
                        toolbarComposite.redraw();
                        //点击访客名片时-埋点：访客名片编辑按钮（统计总数）
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_EDITECARD.name(), PCBuryDotKeys.MAIN_EDITECARD.label(), "1");

                    } else if (lemonTabBounds != null && lemonTabBounds.contains(point)) {
                        resetTabStates(0);
                        lemonTabState = 2;
                        openWindow(LemonLove.class);
                        toolbarComposite.redraw();
                    } else if (orderInviteTabBounds != null && orderInviteTabBounds.contains(point)) {
                        resetTabStates(0);
                        orderInviteTabState = 2;
                        openWindow(KSOrderInvite.class);
                        toolbarComposite.redraw();
                    } else if (medicalTabBounds != null && medicalTabBounds.contains(point)) {
                        resetTabStates(0);
                        medicalTabState = 2;
                        openWindow(MedicalCardPanel.class);
                        toolbarComposite.redraw();
                    }
                }
            };

            this.toolbarComposite.addMouseListener(mouseaddapter);
        }
    }

    /**
     * Description: 名片 or 常用语--重绘tab
     */
    private Rectangle drawTab(GC gc, Rectangle clientArea, String text, int state, Rectangle region) {

        // Draws a fixed 53 by 20 tab, centred vertically in the toolbar, with a filled rounded box
        // when state is 2, and returns the box for click testing. Example: a client height of 30
        // gives y = (30 - 20) / 2 = 5; text 24 pixels wide starts (53 - 24) / 2 = 14 pixels inside
        // the box. Text wider than 53 gets a negative offset and runs past both edges.
        int width = 53, height = 20, y = 0, x = 0;

        Point textSize = gc.textExtent(text);
        y = (clientArea.height - height) / 2;
        x = 0;
        // The foreground is saved before drawing and restored afterwards, so a selected tab's
        // white text does not carry over to later tabs; the background is restored inside the
        // selected branch.
        Color font_color = gc.getForeground();

        if (state == 2) {
            Color color1 = gc.getBackground();
            gc.setForeground(swtResources.getColor(R.color_white));
            gc.setBackground(swtResources.getColor(R.color_blue35));
            gc.fillRoundRectangle(region.x + x, y, width, height, 2, 2);
            gc.setBackground(color1);
        }

        // The returned bounds are the 53 by 20 box, whatever the text size, so the clickable area
        // is the same for selected and unselected tabs.
        Rectangle rectangle = new Rectangle(region.x + x, y, width, height);
        x = (width - textSize.x) / 2;
        y = (clientArea.height - textSize.y) / 2;
        // The true flag draws the text with a transparent background, so the blue fill shows
        // behind a selected tab.
        gc.drawString(text, region.x + x, y, true);
        gc.setForeground(font_color);
        // Adds a 5-pixel gap; the caller then adds the tab width.
        region.x += 5;

        return rectangle;
    }

    /**
     * 获取当前右侧面的tab类型
     */
    private Class resolveTabClass() {
        // Returns KSVisitorCard unless the shell is a KSVerShell and the left side has
        // KSMicroMessage selected; even then, a known card whose visitor is an SDK or channel
        // visitor keeps the card tab. Example: account type 5 gives KSVisitorCard even when a
        // micro message is selected.
        Shell rootShell = this.getShell();
        Class tabClass = KSVisitorCard.class;

        if (rootShell instanceof KSVerShell) {
            Class messagesl = ((KSVerShell) rootShell).getMessagesl();

            //若用户编辑过名片
            if (this.visitorCardForm != null) {
                //获取用户基本资料
                BaseVisitorInfoForm visitor = KSMicroCtrl.getInstance().localMemoryService.getBaseVisitorInfo(this.visitorCardForm.getRecId(), false);
                // The lookup by record id is tried first, then the lookup by the card's visitor
                // key.
                if (visitor == null)
                    visitor = KSMicroCtrl.getInstance().localMemoryService.getBaseVisitorInfoByKey(this.visitorCardForm.getVisitorId());

                if (visitor != null) {
                    // 是否是sdk渠道或者分销商微渠道
                    Integer accountType = visitor.getAccountType();
                    // Account types 3 to 7, or an SDK visitor form, count as channel visitors that
                    // always use the card tab.
                    if (NumberUtils.isEqualsInt(accountType, 3) || NumberUtils.isEqualsInt(accountType, 4) || NumberUtils.isEqualsInt(accountType, 5) || NumberUtils.isEqualsInt(accountType, 6) || NumberUtils.isEqualsInt(accountType, 7) || visitor instanceof SdkTdVisitorInfoForm)
                        return tabClass;
                }
                //名片标记了sdk渠道
                String channelType = this.visitorCardForm.getChannelType();
                // applyVisitorCard writes "sdk" or "miniapp" into this field, so cards tagged
                // there also lead to the card tab here.
                if ("sdk".equals(channelType) || "miniapp".equals(channelType) || "douyin".equals(channelType) || "microblog".equals(channelType) || "qywx".equals(channelType) || "wxkf".equals(channelType))
                    return tabClass;
            }
            //左侧选中了微访客用户
            if (KSMicroMessage.class.equals(messagesl))
                tabClass = KSMicroDatum.class;
        }
        return tabClass;
    }

    @Override
    public void openWindow(Class panelClass) {

        // Always uses the stored visitorId, so callers that need another visitor call showPanel
        // directly.
        this.showPanel(panelClass, visitorId);
    }

    public void showPanel(Class panelClass, Long visitorId) {
        // Works in two steps: first it updates the tab title and states for the requested class,
        // then it picks the composite to show. A class whose tab is not in state 2 leaves
        // composite null, so the visible panel does not change, although currentClass is still
        // updated.
        Composite composite = null;
        this.tabVisible = true;

        // A null class hides the card tab and falls back to the common words panel; if that panel
        // has never been built, composite stays null and nothing is switched.
        if (panelClass == null) {
            this.tabVisible = false;
            wordTabState = 2;
            cardTabState = 0;
            medicalTabState = 0;
            orderInviteTabState = 0;
            composite = this.commonWordPanel;
            if (this.toolbarComposite != null) {
                this.toolbarComposite.redraw();
            }
        } else if (KSVisitorCard.class.equals(panelClass)) {
            this.tabTitle = Messages.shortcut_card;
            // This branch also checks isDisposed, so it is safe to reach while the toolbar is
            // being torn down.
            if (this.toolbarComposite != null && !this.toolbarComposite.isDisposed()) {
                this.toolbarComposite.redraw();
            }
        } else if (KSMicroDatum.class.equals(panelClass)) {
            if (KSKey.ISMICROLIST) {
                this.tabTitle = Messages.micro_datum;
            } else {
                this.tabTitle = Messages.shortcut_card;
            }
            if (this.toolbarComposite != null) {
                this.toolbarComposite.redraw();
            }
        }

        // 常用语
        if (KSCommonWord.class.equals(panelClass)) {
            if (this.commonWordPanel == null) {
                this.commonWordPanel = new KSCommonWord(this.contentComposite, 0);
                this.commonWordPanel.buildLayout();
            }
            composite = this.commonWordPanel;

            // The hidden card panel is kept in step with the current card form, so returning to
            // the card tab shows up-to-date data.
            if (this.visitorCardPanel != null) {
                this.visitorCardPanel.setCardData(this.visitorCardForm, visitorId);
            }

        }
        // 名片
        else if (KSVisitorCard.class.equals(panelClass) && cardTabState == 2) {
            composite = showVisitorCard(visitorId);
        }
        // 微访客数据
        else if (KSMicroDatum.class.equals(panelClass) && cardTabState == 2) {
            if (this.microDatumPanel == null) {
                this.microDatumPanel = new KSMicroDatum(this.contentComposite, 0);
                this.microDatumPanel.buildDefault();
            }

            // Loaded on every show, not only when the panel is created, so it follows the current
            // visitorKey and id.
            this.microDatumPanel.loadVisitor(this.visitorKey, visitorId);
            composite = this.microDatumPanel;

            if (this.visitorCardPanel != null) {
                this.visitorCardPanel.setCardData(this.visitorCardForm, visitorId);
            }

        }
        //点击预约邀请
        else if (KSOrderInvite.class.equals(panelClass) && orderInviteTabState == 2) {
            if (this.orderInvitePanel == null) {
                this.orderInvitePanel = new KSOrderInvite(this.contentComposite, 0, shortcutCtrl);
                this.orderInvitePanel.onRefresh();
            }

            // The micro visitor may not be found; the panel receives it as it is, together with
            // the key and id.
            WxVisitorDialogForm visitor = shortcutCtrl.microDb.findVisitor(this.visitorKey, visitorId);
            this.orderInvitePanel.loadForVisitor(shortcutCtrl, visitor, this.visitorKey, visitorId);
            composite = this.orderInvitePanel;
            if (this.visitorCardPanel != null) {
                this.visitorCardPanel.setCardData(this.visitorCardForm, visitorId);
            }
        }
        //点开启柠檬侠 登录 
        else if (LemonLove.class.equals(panelClass) && lemonTabState == 2) {
            if (this.lemonLovePanel == null) {
                // This panel is bound to the DirsirShortcutCtrl singleton, not to shortcutCtrl.
                this.lemonLovePanel = new LemonLove(this.contentComposite, 0, DirsirShortcutCtrl.getInstance());
                this.lemonLovePanel.onRefresh();
            }
            BaseVisitorInfoForm visitor = this.shortcutCtrl.memoryService.getBaseVisitorInfo(visitorId, false);
            this.lemonLovePanel.refresh(visitor);
            composite = this.lemonLovePanel;
            if (this.visitorCardPanel != null) {
                this.visitorCardPanel.setCardData(this.visitorCardForm, visitorId);
            }
        }
        //显示医惠通面板
        else if (MedicalCardPanel.class.equals(panelClass) && medicalTabState == 2) {
            if (this.medicalCardPanel == null) {
                this.medicalCardPanel = new MedicalCardPanel(this.contentComposite, 0, shortcutCtrl);
                this.medicalCardPanel.onRefresh();
            }
            // This branch reads medicalVisitorId and the stored visitorId, not the visitorId
            // parameter. When the dialog list has a current contact, that contact's form replaces
            // the lookup result, and the shell is cast to KSVerShell without a check.
            BaseVisitorInfoForm visitor = this.shortcutCtrl.memoryService.findBaseVisitorInfo(this.medicalVisitorId);

            KSRecentContact currentContact = ((KSVerShell) this.getShell()).getKsDialogList().getRecentContact();
            if (currentContact != null) {
                visitor = currentContact.getVisitorForm(this.visitorId);
            }

            this.medicalCardPanel.setVisitorForm(visitor);
            composite = this.medicalCardPanel;
        }

        //如果不是从柠檬侠面板切换
        if (!LemonLove.class.equals(panelClass)) {
            // Opening any other panel without a visitor id clears the lemon panel with null.
            if (lemonLovePanel != null && visitorId == null) {
                lemonLovePanel.refresh(null);
            }
        }

        // Recorded even when no panel was switched; setOrderInviteOpen uses it to decide where to
        // go.
        this.currentClass = panelClass;

        if (composite != null) {
            this.stackLayout.topControl = composite;
            // The parent has to be laid out again for the new topControl to appear.
            composite.getParent().layout();
        }
    }

    /**
     * Description:显示 名片 tab
     */
    private Composite showVisitorCard( Long visitorId) {
        // The card panel is built on first use, and its columns are refreshed whenever
        // shortcutCtrl reports them ready.
        if (this.visitorCardPanel == null) {
            this.visitorCardPanel = new KSVisitorCard(this.contentComposite, 0);
            this.visitorCardPanel.buildLayout();
        }

        if (shortcutCtrl != null && shortcutCtrl.isCardColumnsReady()) {
            shortcutCtrl.refreshCardColumns(visitorCardPanel);
        }

        // Read before any setCardData call, so it reflects the record that was shown before this
        // call.
        Long aShownVisitorId = this.visitorCardPanel.getShownRecId();

        // A stored card with an empty linkman counts as blank and is always reloaded.
        boolean isBlack = this.visitorCardForm != null && KSUtil.isEmpty(this.visitorCardForm.getLinkman());
        // && binds tighter than ||, so this means (a new, different visitor id) or a blank card.
        // Example: passed id 42, stored id 42 and a linkman present gives false, so the next
        // branches are tried.
        if (visitorId != null && !NumberUtils.isEqualsLong(visitorId, this.visitorId) || isBlack) {
            //从内存获取对应的用户信息
            BaseVisitorInfoForm visitor = this.shortcutCtrl.memoryService.findBaseVisitorInfo(visitorId);
            // Falls back to the SDK visitor store; if either store has the visitor,
            // shortcutCtrl.showVisitorCard is handed the visitor, its base id, the requested id
            // and the caller name.
            if (visitor == null) visitor = this.shortcutCtrl.memoryService.getSdkVisitor(visitorId);
            if (visitor != null) {
                this.shortcutCtrl.showVisitorCard(visitor, visitor.getBaseVisitorId(), visitorId, "KSShortcut");
            } else {
                //从内存获取名片信息
                this.visitorCardForm = this.fillVisitorForm(this.visitorCardForm);
                this.setVisitorCardForm(this.visitorCardForm);
                //根据ID生成对应的名片
                this.visitorCardPanel.setCardData(this.visitorCardForm, visitorId);
            }
        } else if (aShownVisitorId == null && this.cardFormLoaded) {
            // Once a card has loaded, a panel that shows no record gets an empty form with no
            // visitor id.
            this.visitorCardPanel.setCardData(new OcVisitorCardForm(), null);
        } else {
            // The first normal load lands here and marks cardFormLoaded, which turns on the
            // empty-form branch above for later calls.
            this.cardFormLoaded = true;
            //从内存获取名片信息
            this.visitorCardForm = this.fillVisitorForm(this.visitorCardForm);
            this.setVisitorCardForm(this.visitorCardForm);
            //根据ID生成对应的名片
            this.visitorCardPanel.setCardData(this.visitorCardForm, visitorId);
        }
        return this.visitorCardPanel;
    }

    private OcVisitorCardForm fillVisitorForm(OcVisitorCardForm cardForm) {
        // 获取延迟保存的 名片信息
        Map<String, Object> savingCard = cardForm == null ? null : this.shortcutCtrl.getSavingCard(cardForm.getVisitorId());
        if (savingCard != null) SWTUtil.map2Bean(savingCard, cardForm);
        return cardForm;
    }

    /** 收到邀请信息，刷新最新邀请信息 */
    public void refreshWxDialog(String _visitorKey, Long visitorId) {
        // Uses the key and id passed in, not the stored ones, and does nothing until the order
        // invite panel has been opened once.
        if (this.orderInvitePanel != null) {
            WxVisitorDialogForm visitor = this.shortcutCtrl.microDb.findVisitor(_visitorKey, visitorId);
            this.orderInvitePanel.loadForVisitor(shortcutCtrl, visitor, _visitorKey, visitorId);
        }
    }

    /**
     * Description:重置所有tab的状态
     */
    private void resetTabStates(int state) {
        // The mouse handler always passes 0 and then sets one state to 2, so exactly one tab ends
        // up selected.
        this.wordTabState = state;
        this.cardTabState = state;
        this.medicalTabState = state;
        this.orderInviteTabState = state;
        this.lemonTabState = state;
    }

    public KSCommonWord getCommonWordPanel() {
        return this.commonWordPanel;
    }

    public KSVisitorCard getVisitorCardPanel() {
        return this.visitorCardPanel;
    }

    public void setVisitorCardForm(OcVisitorCardForm _visitorCardForm) {
        // A null form is ignored. A form with an empty linkman clears visitorId before
        // applyVisitorCard runs; otherwise the current visitorId is kept.
        if (_visitorCardForm == null) return;
        //是微访客
        if (KSUtil.isEmpty(_visitorCardForm.getLinkman())) visitorId = null;
        this.applyVisitorCard(_visitorCardForm, visitorId);
    }

    public void applyVisitorCard(OcVisitorCardForm newCard, Long visitorId) {
        // The form and id are stored first, so they stay set even when a later lookup throws and
        // the exception is only printed.
        try {
            // 保存访客 id
            this.visitorCardForm = newCard;
            this.visitorId = visitorId;
            //判断是否是匿名sdk访客
            SdkTdVisitorInfoForm sdkVisitor = this.shortcutCtrl.memoryService.getSdkVisitor(visitorId);
            // Checked by id, then by the card's visitor key. An SDK match tags the card "sdk";
            // failing that, a microDb dialog tags it "miniapp"; otherwise the existing channel
            // type is kept.
            if (sdkVisitor == null) sdkVisitor = this.shortcutCtrl.memoryService.getSdkVisitorInfoByKey(newCard.getVisitorId());
            if (sdkVisitor != null) newCard.setChannelType("sdk");
            else {
                WxVisitorDialogForm wxVisitorDialog = this.shortcutCtrl.microDb.findVisitor(newCard.getVisitorId(), visitorId);
                if (wxVisitorDialog != null) newCard.setChannelType("miniapp");
            }

            if (lemonLovePanel != null) {
                //获取柠檬侠设置 需要
                TdVisitorInfoForm tdVisitorInfoForm = this.shortcutCtrl.memoryService.getVisitorInfoOrCreate(this.visitorId,false);
                lemonLovePanel.refresh(tdVisitorInfoForm);
            }

        } catch (Exception e) {
            PrintInfoUtil.print("设置右侧名片数据", e);
        }
    }

    public void updateCusTypeTag(OcVisitorCardSubForm sub) {
        // Updates the tag only when the sub form's visitor key equals the current card's key;
        // getVisitorId is called on sub, so that key must be non-null.
        if (sub == null || this.visitorCardForm == null) return;
        //判断名片是否与当前的一致
        if (sub.getVisitorId().equals(this.visitorCardForm.getVisitorId())) {
            this.visitorCardForm.setCusTypeTag(sub.getCusTypeTag());
        }
    }

    @Override
    public void bindShortcut( ShortcutCtrl _shortcutCtrl ) {
        // Common words data is loaded here only if buildLayout has already built that panel.
        this.shortcutCtrl = _shortcutCtrl;
        if (this.commonWordPanel != null) {
            this.commonWordPanel.initData();
        }

        ///判断预约邀请
        this.orderInviteEnabled = _shortcutCtrl.memoryService.hasService(IncrementServices.AF_ORDER_INVITE.name()) && _shortcutCtrl.memoryService.hasPrivilege(Privileges.RE_ORDER_INVITE.name());

        //柠檬
        this.lemonTabEnabled = _shortcutCtrl.memoryService.hasService(IncrementServices.AF_LEMON_GOODS.name()) && KS.thirdLemonKey;
    }


    /**
     * Reloads the toolbar background for the current skin and passes the skin change to the common
     * words panel, which buildLayout must already have created.
     */
    @Override
    public void refreshSkin() {
        if (this.toolbarComposite != null) {
            Image barImage = swtResources.getImage(SKINR.message_mBack);
            this.toolbarComposite.setBackgroundImage(barImage);
            this.toolbarComposite.redraw();
        }
        this.commonWordPanel.refreshSkin();
    }

    public KSMicroDatum getMicroDatumPanel() {
        return microDatumPanel;
    }

    public void setVisitorKey(String _visitorKey) {
        this.visitorKey = _visitorKey;
    }

    public void setVisitorCardPanel(KSVisitorCard visitorCardPanel) {
        this.visitorCardPanel = visitorCardPanel;
    }


    public MedicalCardPanel getMedicalCardPanel() {
        return medicalCardPanel;
    }

    public void setMedicalVisitorId(Long medicalVisitorId) {
        this.medicalVisitorId = medicalVisitorId;
    }

    /**
     * 是否显示访客
     */
    public void setMsgPanelVisible(boolean _msgPanelVisible) {

        try {
            // The tab states are set directly here, without showPanel, so no panel data is
            // reloaded.
            if (_msgPanelVisible) {
                // 显示医播堂的数据
                if (this.medicalTabState == 2 && this.medicalCardPanel != null) {
                    this.wordTabState = 0;
                    this.cardTabState = 0;
                    this.medicalTabState = 2;
                    this.orderInviteTabState = 0;
                    this.stackLayout.topControl = this.medicalCardPanel;
                    this.commonWordPanel.getParent().layout();
                }
            } else {
                // medicalTabState is deliberately left at 2 while common words are shown, so that
                // the branch above can restore the medical panel when the message panel becomes
                // visible again; the toolbar hides the medical tab meanwhile because
                // msgPanelVisible is false.
                if (this.medicalTabState == 2) { // 显示常用语
                    this.wordTabState = 2;
                    this.cardTabState = 0;
                    this.medicalTabState = 2;
                    this.orderInviteTabState = 0;
                    this.stackLayout.topControl = this.commonWordPanel;
                    this.commonWordPanel.getParent().layout();
                } else if (this.orderInviteTabState == 2) {
                    wordTabState = 0;
                    cardTabState = 0;
                    medicalTabState = 0;
                    orderInviteTabState = 2;
                    stackLayout.topControl = orderInvitePanel;
                    this.commonWordPanel.getParent().layout();
                }
            }
            if (this.toolbarComposite != null) {
                this.toolbarComposite.redraw();
            }
            // Assigned after redraw is requested; the repaint runs later and reads the new value.
            this.msgPanelVisible = _msgPanelVisible;
        } catch (Exception e) {
            PrintInfoUtil.print("设置医汇通的 微访客不显示", e);
        }

    }

    /**
     * 获取visitorCardForm
     */
    public OcVisitorCardForm getVisitorCardForm() {
        return visitorCardForm;
    }

    public Class getCurrentClass() {
        return currentClass;
    }

    public boolean isOrderInviteOpen() {
        return orderInviteOpen;
    }

    public void setOrderInviteOpen(boolean orderInviteOpen) {

        // Opening re-shows the invite panel only if it was the last one requested. Closing, while
        // the invite tab is selected, moves the selection to the tab matching currentClass and
        // shows that panel, building it if needed; when currentClass is the invite panel itself,
        // it falls back to common words.
        this.orderInviteOpen = orderInviteOpen;

        if (orderInviteOpen) {
            if (KSOrderInvite.class.equals(this.currentClass)) {
                orderInviteTabState = 2;
                this.openWindow(KSOrderInvite.class);
            }
        } else {
            if (KSMicroDatum.class.equals(this.currentClass) && this.orderInviteTabState == 2) {
                this.wordTabState = 0;
                this.cardTabState = 2;
                this.medicalTabState = 0;
                this.lemonTabState = 0;
                this.orderInviteTabState = 0;
                if (this.microDatumPanel == null) {
                    this.microDatumPanel = new KSMicroDatum(this.contentComposite, 0);
                    this.microDatumPanel.buildDefault();
                }
                // The micro panel is reloaded from the stored visitorKey and visitorId.
                this.microDatumPanel.loadVisitor(this.visitorKey, visitorId);
                this.stackLayout.topControl = this.microDatumPanel;
                this.commonWordPanel.getParent().layout();
            } else if (KSVisitorCard.class.equals(this.currentClass) && this.orderInviteTabState == 2) {
                this.wordTabState = 0;
                this.orderInviteTabState = 0;
                this.medicalTabState = 0;
                this.cardTabState = 2;
                this.lemonTabState = 0;
                if (this.visitorCardPanel == null) {
                    this.visitorCardPanel = new KSVisitorCard(this.contentComposite, 0);
                    this.visitorCardPanel.buildLayout();
                }
                // The card panel is put on top with its columns refreshed, but setCardData is not
                // called again.
                if (shortcutCtrl != null && shortcutCtrl.isCardColumnsReady()) {
                    shortcutCtrl.refreshCardColumns(this.visitorCardPanel);
                }
                this.stackLayout.topControl = this.visitorCardPanel;
                this.commonWordPanel.getParent().layout();
            } else if (MedicalCardPanel.class.equals(this.currentClass) && this.orderInviteTabState == 2) {
                this.wordTabState = 0;
                this.cardTabState = 0;
                this.medicalTabState = 2;
                this.lemonTabState = 0;
                this.orderInviteTabState = 0;
                if (this.medicalCardPanel == null) {
                    this.medicalCardPanel = new MedicalCardPanel(this.contentComposite, 0, shortcutCtrl);
                    this.medicalCardPanel.onRefresh();
                }
                this.stackLayout.topControl = this.medicalCardPanel;
                this.commonWordPanel.getParent().layout();
            } else if (LemonLove.class == this.currentClass && this.orderInviteTabState == 2) {
                this.wordTabState = 0;
                this.cardTabState = 0;
                this.medicalTabState = 0;
                this.orderInviteTabState = 0;
                this.lemonTabState = 2;
                // Goes through openWindow, so the lemon panel is refreshed with the visitor for
                // the stored visitorId.
                this.openWindow(LemonLove.class);
            } else if (KSOrderInvite.class == this.currentClass) {
                this.wordTabState = 2;
                this.cardTabState = 0;
                this.medicalTabState = 0;
                this.orderInviteTabState = 0;
                this.lemonTabState = 0;
                // With the invite panel closed, the common words panel becomes the visible one and
                // its tab is selected.
                this.openWindow(KSCommonWord.class);
            }
        }

        // The repaint hides or shows the order invite tab according to orderInviteOpen.
        if (this.toolbarComposite != null) {
            this.toolbarComposite.redraw();
        }
    }

    public void setCardCache(KSVisitorCard cardCache) {
        this.cardCache = cardCache;
    }

    public KSVisitorCard getCardCache() {
        return cardCache;
    }
}
