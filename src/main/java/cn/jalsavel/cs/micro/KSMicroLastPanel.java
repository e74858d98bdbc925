/*
 * Builds the recent-contacts panel: a search bar on top, then the recent list or an empty-state
 * panel in its place, then a pager. A search starts from Enter in the text box or from a click on
 * the button area at the right end of the bar, and both pass the box text to the list. The list
 * then queries the server again and refills itself. The pager forwards page and customer changes
 * to the list's queryPage, and after each load the list pushes the page numbers back to the pager.
 * initUi must run before initData, selectItem and the update methods, because they all work
 * through the list it creates.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * 最近面板
 */
public class KSMicroLastPanel extends KsEnableVisiblePanel implements ResourceUiInterface {

    private Composite searchBar;
    private KSMicroRContactList contactList;    // 最近的表单列表
    private Text searchText;

    private Composite emptyPanel;    // 没有最近对象显示的空面板
    /**
     * Hit area of the button at the right end of the search bar. Its width (40) becomes the bar's
     * right margin. Each paint moves it to the bar's right edge and sets its height, so until the
     * first paint its height is 0 and no point falls inside it.
     */
    private Rectangle clearRect;    // 清除按钮位置
    /**
     * Only the width (10) is used: it is both the left margin of the text box and the width of the
     * left slice of the background image.
     */
    private Rectangle leftMarginRect;    // 输入框离左侧的空间
    /**
     * Picks which third of the search background image is drawn: 0 for normal, 1 for the pointer
     * over the button, 2 for the button pressed.
     */
    private int hoverState = 0;    // 鼠标悬浮状态

    public KSMicroLastPanel(Composite parent, int style) {
        super(parent, style);
    }

    public void initUi() {
        setLayout(frameUtil.createGridLayout(1));

        // Both rectangles must exist before the grid layout below is built, because their widths
        // become the bar's left and right margins.
        leftMarginRect = new Rectangle(0, 0, 10, 0);
        clearRect = new Rectangle(0, 0, 40, 0);

        searchBar = new Composite(this, SWT.DOUBLE_BUFFERED);// DOUBLE_BUFFERED 防止闪烁
        GridData gd_label = new GridData(GridData.FILL_HORIZONTAL);
        Image searchBg = swtResources.getImage(R.microImg_lastquery);
        // The bar is exactly as tall as the background image, so the bottom-aligned image fills
        // it.
        gd_label.heightHint = searchBg.getBounds().height;
        searchBar.setBackground(swtResources.getColor(R.color_white));
        searchBar.setLayoutData(gd_label);
        // 加两个列布局
        GridLayout gridLayout = frameUtil.createGridLayout(2);
        // The text box is inset 10 px on the left and 40 px on the right, which leaves room for
        // the left image slice and the button that the paint listener draws.
        int marginLeft = 0, marginRight = 0;
        if (leftMarginRect != null) {
            marginLeft = leftMarginRect.width;
        }
        if (clearRect != null) {
            marginRight = clearRect.width;
        }
        gridLayout.marginLeft = marginLeft;
        gridLayout.marginRight = marginRight;
        searchBar.setLayout(gridLayout);

        searchText = new Text(searchBar, SWT.NONE);
        searchText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        searchText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
        searchText.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
        SWTUtil.addTipFocusListener(searchText, Messages.visitor_find_tip);// 设置"搜索客户名称"tip文字

        // 添加事件监听 - 当文本框输入有内容后且按下"回车"时 进行筛选
        searchText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                try {
                    super.keyPressed(e);
                    if (e.keyCode == SWT.CR) {
                        String key = ((Text) (e.getSource())).getText().trim();
                        // An empty box shows the tip text, so that text is read as the box
                        // content; it is turned into an empty key here so it is never searched as
                        // a name.
                        if (Messages.visitor_find_tip.equals(key)) {
                            key = "";
                        }
                        contactList.searchByName(key);
                    }
                } catch (Throwable t) {
                    // Errors from the search are printed and swallowed rather than passed on to
                    // the event loop.
                    PrintInfoUtil.print(t);
                }
            }
        });

        // 最近
        contactList = new KSMicroRContactList(this, SWT.NONE) {
            @Override
            public void fillList(List<WxVisitorDialogForm> list) {
                // emptyPanel is created after this list, so this override relies on fillList only
                // running once initUi has finished, which holds for initData and the search
                // handlers. A null or empty result hides the list and shows the empty-state panel;
                // any other result does the reverse.
                if (list == null || list.size() < 1) {
                    // 如果没找到对象
                    emptyPanel.setVisible(true);
                    contactList.setVisible(false);
                } else {
                    emptyPanel.setVisible(false);
                    contactList.setVisible(true);
                }
                super.fillList(list);
                // 重新布局下级组件
                KSMicroLastPanel.this.layout();
            }

        };
        contactList.setLayoutData(new GridData(GridData.FILL_BOTH));
        // 空面板
        emptyPanel = new Composite(this, SWT.NONE);
        emptyPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        emptyPanel.setLayout(new GridLayout(1, false));
        emptyPanel.setBackground(swtResources.getColor(R.color_white));
        CLabel emptyLabel = projectGuiUtil.createCLabel(emptyPanel, Messages.micro_norecord, R.microImg_norecord);
        emptyLabel.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true, false));
        emptyLabel.setForeground(swtResources.getColor(R.color_gray67));
        // Stays hidden until a load comes back empty.
        emptyPanel.setVisible(false);

        // 创建分页面板并设置到“最近”列表
        KSMicroPageLast pageLast = new KSMicroPageLast(this, SWT.NONE) {
            // 切换页码或客服时回调此函数
            @Override
            public void query(Integer curPage, Integer cusId) {
                // Every page or customer change from the pager updates the list's shared query
                // form and reloads from the server.
                contactList.queryPage(curPage, cusId);
            }
        };
        contactList.setPageLast(pageLast);// 设置分页工具栏
        // 安装事件监听 - 放在最后
        installListeners();
    }

    @Override
    public void refreshSkin() {
    }

    @Override
    public void initData() {
        // Loads the first page from the server with the list's default form: page 1, 20 rows,
        // current customer. The result arrives in the overridden fillList above.
        contactList.loadLastLinks();
    }

    @Override
    public boolean saveOrUpate() {
        return false;
    }

    public void updateVisitor(BaseVisitorInfoForm visitorInfo) {
        // Updates the name and avatar of the matching row in place, without a reload.
        contactList.updateItem(visitorInfo);
    }

    public void refreshRecord(Long baseRecId) {
        // Reloads the current page when the record id belongs to a listed row; otherwise does
        // nothing.
        contactList.refreshItem(baseRecId);
    }

    // 安装事件监听
    private void installListeners() {
        // 绘制背景
        searchBar.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Rectangle rect = ((Composite) e.widget).getClientArea();
                Rectangle clientRect = new Rectangle(0, 0, rect.width, rect.height);

                // 绘制背景
                Rectangle searchBgRect = drawSearchBackground(gc, R.microImg_lastquery, hoverState, clientRect);

                // 修改叉叉所在的区域
                if (clearRect != null) {
                    // Moves the button hit area to the right edge at the current width. For
                    // example, a 300 px wide bar puts it at x 260 through 299. It also takes the
                    // image height, so mouse tests can hit it.
                    int clearX = rect.width - clearRect.width;
                    searchBgRect.width = clearX;// 将背景图片的位置修改一下(需要腾出叉的宽度)
                    clearRect.x = clearX;
                    clearRect.height = searchBgRect.height;
                }

                // 修改图片所在的位置（为输入框腾出了字符的位置）
                if (leftMarginRect != null) {
                    searchBgRect.width = searchBgRect.width - leftMarginRect.width;
                    searchBgRect.x = leftMarginRect.width;
                }
            }

            // 绘制背景色 - 左中右合并
            private Rectangle drawSearchBackground(GC gc, String imgName, int hoverState, Rectangle clientRect) {
                Image image = swtResources.getImage(imgName);
                int bgWidth = image.getBounds().width / 3;// 背景图片总宽度的三分之一
                int imageHeight = image.getBounds().height;

                // y is the client height minus the image height, so the image sits at the bottom
                // of the bar.
                Rectangle bgRect = new Rectangle(clientRect.x, clientRect.height - imageHeight, bgWidth, imageHeight);

                int leftMarginImgW = 0;// 图片左边的空间
                int rightMarginImgW = 0;// 图片右边剩余的长度

                if (leftMarginRect != null) {
                    leftMarginImgW = leftMarginRect.width;
                }

                if (clearRect != null) {
                    rightMarginImgW = clearRect.width;
                }

                int srcX = bgRect.x;
                int delX = leftMarginImgW + rightMarginImgW;
                // t 真正搜索框的长度
                int t = clientRect.width - delX;

                // Source x of the chosen variant: 0, bgWidth or 2 * bgWidth for hoverState 0, 1 or
                // 2.
                int xx = bgWidth * hoverState;

                if (image != null) {
                    // 绘图片左边部分
                    gc.drawImage(image, xx, 0, leftMarginImgW, imageHeight, bgRect.x, bgRect.y, leftMarginImgW,
                            imageHeight);
                    srcX += leftMarginImgW;
                    // 图片中间部分
                    int t2 = bgWidth - delX;

                    // For example, with a 100 px variant and a 300 px bar, t is 250 and t2 is 50.
                    // The slice is drawn 5 times with no remainder, and 10 + 250 + 40 fills
                    // exactly 300 px.
                    if (t > t2) {
                        int j = t / t2;// 中间图片的渲染次数
                        if (j > 0) {
                            for (int i = 0; i < j; i++) {
                                gc.drawImage(image, xx + leftMarginImgW, 0, t2, imageHeight, srcX, bgRect.y, t2,
                                        imageHeight);
                                srcX += t2;
                            }
                        }
                        // 把剩下的填充完
                        int s = t % t2;
                        // The remainder covers the gap that is shorter than one slice. For
                        // example, t 260 and t2 50 give 5 tiles plus 10 px.
                        if (s > 0) {
                            gc.drawImage(image, xx + leftMarginImgW, 0, s, imageHeight, srcX, bgRect.y, s, imageHeight);
                            srcX += s;
                        }
                    } else {
                        // A middle part no wider than one slice is cut straight from the slice.
                        gc.drawImage(image, xx + leftMarginImgW, 0, t, imageHeight, srcX, bgRect.y, t, imageHeight);
                        srcX += t;
                    }
                    // 最后绘制叉叉右边部分
                    gc.drawImage(image, xx + bgWidth - rightMarginImgW, 0, rightMarginImgW, imageHeight, srcX, bgRect.y,
                            rightMarginImgW, imageHeight);
                }
                return bgRect;
            }

        });

        // 当图片叉叉被点击时
        MouseAdapter mouseListener = new MouseAdapter() {

            // A press inside the button area switches to the pressed variant.
            public void mouseDown(MouseEvent e) {
                Point pt = new Point(e.x, e.y);

                if (clearRect != null && clearRect.contains(pt)) {
                    hoverState = 2;
                    searchBar.redraw();
                }
            }

            public void mouseUp(MouseEvent e) {
                Point pt = new Point(e.x, e.y);
                // Release goes back to hover over the button, otherwise to normal.
                hoverState = (clearRect != null && clearRect.contains(pt)) ? 1 : 0;
                searchBar.redraw();
                // 当鼠标在叉叉上抬起时,按搜索框的内容触发查询
                if (clearRect != null && clearRect.contains(pt)) {
                    // Behaves like Enter: the box text is searched as it stands, with the tip text
                    // taken as empty.
                    String key = searchText.getText().trim();
                    if (Messages.visitor_find_tip.equals(key)) {
                        key = "";
                    }
                    contactList.searchByName(key);
                }

            }
        };
        searchBar.addMouseListener(mouseListener);

        // 当鼠标悬停在叉叉按钮上方时 显示滑过的图片
        MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter() {

            // No move listener is installed, so hoverState only changes on enter, exit, press and
            // release. Entering the bar outside the button area leaves the state unchanged.
            public void mouseEnter(MouseEvent e) {
                Point pt = new Point(e.x, e.y);

                if (clearRect != null && clearRect.contains(pt)) {
                    hoverState = 1;
                    searchBar.redraw();
                }
            }

            public void mouseExit(MouseEvent e) {
                Point pt = new Point(e.x, e.y);
                // 当鼠标实际位置不在clearRect位置内时将hoverState置为0
                if (clearRect == null || !clearRect.contains(pt)) {
                    hoverState = 0;
                    searchBar.redraw();
                }
            }
        };
        searchBar.addMouseTrackListener(mouseTrackListener);

    }

    /**
     * 选中访客会话项
     */
    public void selectItem(KItem item, boolean directSelect) {
        // Before initUi there is no list, so the call does nothing.
        if (contactList != null) {
            // directSelect is passed on as the list's triggerEvent flag.
            contactList.onItemToggled(item, directSelect);
        }
    }

}
