/*
 * Two-tab card panel: a painted tab bar on top switches a StackLayout host between a visitor card
 * and a medical card. onRefresh builds the bar and the host, then shows the visitor card. The
 * paint listener records where each tab was drawn, and mouse clicks test those rectangles to pick
 * a card through openWindow. Each card is built once on first use and then reused. setVisitorInfo
 * keeps the latest visitor form and pushes it to whichever card is current, and openWindow replays
 * it on every switch, so the newly shown card gets the stored visitor.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.medical.MedicalCardPanel;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import org.eclipse.swt.SWT;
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

public class DirsirCard extends KSPanel {
    private ShortcutCtrl shortcutCtrl;
    private KSShortcut shortcut;
    private StackLayout stackLayout;
    private Composite cardHost;
    private Composite tabBar;
    /**
     * Hit area of the visitor tab from the last paint; null until the bar has painted once.
     */
    private Rectangle visitorTabRect;
    /**
     * Status handed to drawTab. A click sets the clicked tab to 2 and the other to 0, so the
     * visitor tab starts at 2 to match the card onRefresh opens.
     */
    private int visitorTabStatus = 2;
    private Rectangle medicalTabRect;
    private int medicalTabStatus;
    private TdVisitorInfoForm tdVisitorInfoForm;
    /**
     * 访客卡片信息
     */
    private KSVisitorCard visitorCard;
    /**
     * 医疗卡片信息
     */
    private MedicalCardPanel medicalCardPanel;
    private BaseVisitorInfoForm visitorInfo;
    /**
     * Class of the card last requested through openWindow; setVisitorInfo uses it to decide which
     * card receives the visitor form.
     */
    private Class currentCardClass;

    public DirsirCard(Composite parent, int style, KSShortcut shortcut, ShortcutCtrl shortcutCtrl) {
        super(parent, style);
        this.shortcutCtrl = shortcutCtrl;
        this.shortcut = shortcut;
    }

    @Override
    public void onRefresh() {
        setLayout(frameUtil.createGridLayout(1));
        // Single-column grid: the tab bar is added first, so it sits above the card host; its
        // height equals the background image's height.
        tabBar = new Composite(this, SWT.DOUBLE_BUFFERED);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        Image bgImage = swtResources.getImage(SKINR.message_mBack);
        data.heightHint = bgImage.getBounds().height;
        tabBar.setLayoutData(data);
        tabBar.setBackgroundImage(bgImage);
        cardHost = new Composite(this, SWT.NONE);
        stackLayout = new StackLayout();
        cardHost.setLayout(stackLayout);
        cardHost.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Must run after cardHost and its StackLayout exist, because openWindow creates cards
        // inside cardHost and sets the stack's top control.
        openWindow(KSVisitorCard.class);
        addTabListeners();
    }

    /**
     * 添加标签控件事件侦听
     *
     */
    private void addTabListeners() {
        tabBar.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                // Both rectangles are cleared and rebuilt on every paint, so clicks are tested
                // against the latest drawn positions.
                medicalTabRect = null;
                visitorTabRect = null;
                //画图函数
                GC g = e.gc;
                g.setFont(ResourceUiInterface.swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
                //单个标签条的位置大小
                Rectangle clientArea = tabBar.getClientArea();
                // Tabs are laid out left to right from x = 5. drawTab returns the area it used,
                // and the medical tab starts where the visitor tab ended; for example, a visitor
                // tab 80 wide puts the medical tab at x = 85.
                Rectangle rect = new Rectangle(5, 0, clientArea.width, clientArea.height);
                visitorTabRect = ResourceUiInterface.frameUtil.drawTab(g, Messages.shortcut_card, ResourceUiInterface.SKINR.shImg_shortcutSel, visitorTabStatus, rect);
                rect.x += visitorTabRect.width;
                medicalTabRect = ResourceUiInterface.frameUtil.drawTab(g, Messages.dirsir_yht, ResourceUiInterface.SKINR.shImg_shortcutSel, medicalTabStatus, rect);
            }
        });
        MouseAdapter tabMouseListener = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                Point point = new Point(e.x, e.y);
                // When a tab is hit, both tabs are cleared first, then only the clicked one is set to 2.
                if (visitorTabRect != null && visitorTabRect.contains(point)) {
                    setTabStatus(0);
                    visitorTabStatus = 2;
                    openWindow(KSVisitorCard.class);
                    // Repaint so drawTab picks up the new statuses.
                    tabBar.redraw();
                } else if (medicalTabRect != null && medicalTabRect.contains(point)) {
                    setTabStatus(0);
                    medicalTabStatus = 2;
                    openWindow(MedicalCardPanel.class);
                    tabBar.redraw();
                }
            }
        };
        tabBar.addMouseListener(tabMouseListener);
    }

    @Override
    public void openWindow(Class cardType) {
        // A null type is ignored and leaves the current card in place.
        if (cardType == null) return;
        // Recorded before the stored form is replayed below, so setVisitorInfo updates the card
        // being opened. An unknown type is still recorded but leaves topCard null, so the visible
        // card does not change.
        currentCardClass = cardType;
        Composite topCard = null;
        if (KSVisitorCard.class.equals(cardType)) {
            // Built only on first use. Later switches reuse the same instance, and the shortcut
            // receives its reference once.
            if (visitorCard == null) {
                visitorCard = new KSVisitorCard(cardHost, SWT.NONE);
                visitorCard.buildLayout();
                shortcut.setVisitorCardPanel(visitorCard);

                shortcutCtrl.setCardColumnsReady(true);
            }

            if (shortcutCtrl != null && shortcutCtrl.isCardColumnsReady()) {
                shortcutCtrl.refreshCardColumns(visitorCard);
            }

            // Replays the stored visitor form onto the newly shown card.
            setVisitorInfo(visitorInfo);
            topCard = visitorCard;
        } else if (MedicalCardPanel.class.equals(cardType)) {
            if (medicalCardPanel == null) {
                medicalCardPanel = new MedicalCardPanel(cardHost, SWT.NONE, shortcutCtrl);
                medicalCardPanel.onRefresh();
            }
            setVisitorInfo(visitorInfo);
            topCard = medicalCardPanel;
        }

        if (topCard != null) {
            stackLayout.topControl = topCard;
            // A StackLayout only shows a new topControl after its parent, cardHost, is laid out
            // again.
            topCard.getParent().layout();
        }
    }

    /**
     * 设置标签状态
     *
     * @param status
     */
    private void setTabStatus(int status) {
        visitorTabStatus = status;
        medicalTabStatus = status;
    }

    /**
     * 设置访客基本信息----刷新用户在当前显示卡片信息
     *
     * @param visitorInfo 客户基本信息
     */
    public void setVisitorInfo(BaseVisitorInfoForm visitorInfo) {
        // Stored even before any card is current, so a later openWindow can apply it.
        this.visitorInfo = visitorInfo;
        if (KSVisitorCard.class.equals(currentCardClass)) {
            if (shortcutCtrl != null && shortcutCtrl.isCardColumnsReady()) {
                shortcutCtrl.refreshCardColumns(visitorCard);
            }

            // With a form, the controller shows the visitor by its base visitor id and record id,
            // tagged with this panel's name as the source; with null, the visitor card is emptied.
            if (visitorInfo != null) {
                String baseVisitorId = visitorInfo.getBaseVisitorId();
                Long baseRecId = visitorInfo.getBaseRecId();
                shortcutCtrl.showVisitorCard(visitorInfo, baseVisitorId, baseRecId, "DirsirCard");
            } else {
                visitorCard.setCardData(null, null);
            }
        } else if (MedicalCardPanel.class.equals(currentCardClass)) {
            // The medical card receives the form as given, including null.
            medicalCardPanel.setVisitorForm(visitorInfo);
        }
    }
}
