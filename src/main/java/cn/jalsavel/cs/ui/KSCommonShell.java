/*
 * Builds a borderless, self-drawn window that other screens use as their parent. A subclass
 * supplies the body and main content, a border styler wraps them in a drawn title bar and border,
 * and optional bottom bars add a status label, info label, progress bar and OK/Cancel buttons.
 * Setup runs in a fixed order: shell, createBody, styler layout, addMainContent, then the status
 * area. It runs either from the Display constructor or from buildLayout. Status and progress
 * changes are posted to the display thread with asyncExec, and the ProgressBarTask is replaced
 * each time progress visibility changes.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.ProgressBarTask;
import cn.jalsavel.resource.Messages;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 客户端的Shell窗体，一般用来作为其它界面的父窗体。
 */
public abstract class KSCommonShell extends PublicShell {

    /**
     * Filled only by the protected constructor; the Display constructor does not add its instance.
     */
    public static Set<KSCommonShell> instances = new HashSet<KSCommonShell>();
    private Shell shell;
    /**
     * Set by closeShell and the shell-closed event; cleared by setup and open.
     */
    private boolean closed;
    private Composite contentArea;
    private BorderStyler2 borderStyler;
    private boolean showExtraArea;

    protected boolean dialogMode = true;//是否作为对话框模式出现
    protected CLabel okButton;
    protected CLabel cancelButton;
    private Label statusLabel;
    private ProgressBar progressBar;
    private Label infoLabel;
    private GridData progressLayoutData;

    private ProgressBarTask progressTask;

    /**
     * Only registers the instance; no shell exists until buildLayout is called with a non-null
     * parent.
     */
    protected KSCommonShell(Composite parent) {
        super(parent);
        instances.add(this);
    }


    /**
     * Builds the whole window at once on the given display, so the object is ready to open when
     * this returns.
     */
    public KSCommonShell(Display display) {
        super(null);
        initShell(display);
    }

    private void initShell(Display display) {
        closed = false;
        showExtraArea = false;
        dialogMode = true;
        // NO_TRIM removes the native title bar and border, which the styler then draws itself.
        shell = new Shell(display, SWT.NO_TRIM) {
            protected void checkSubclass() {
            }

            /**
             * 最小化状态改变前先通知子类
             */
            public void setMinimized(boolean minimized) {
                // The subclass is told before the state changes; if it throws, the error is logged
                // and the window is neither minimized nor restored.
                try {
                    onMinimizeChanged(minimized);
                    super.setMinimized(minimized);
                } catch (Exception e) {
                    PrintInfoUtil.print(e);
                }
            }

            public void close() {
                // onShellClosing runs after the close event has been sent and, unless it was
                // vetoed, after the shell has been disposed.
                super.close();
                onShellClosing();
            }
        };
        shell.setImage(swtResources.getImage(R.main_ks20));

        shell.setSize(800, 600);
        //把框放在屏幕中央
        frameUtil.centerShell(shell);

        //定义外观
        borderStyler = new BorderStyler2(this);
        // createBody must run before createLayout. Because showExtraArea was reset above, only a
        // setShowExtraArea call made from createBody or addMainContent turns on the status bar
        // added below.
        createBody();

        //设置为无边框的，标题自画
        borderStyler.createLayout(shell);

        //取得内容面板
        contentArea = borderStyler.getContentArea();

        addMainContent(contentArea);

        // The corner shape depends on the size, so it is rebuilt with radius 6 on every resize.
        shell.addControlListener(new ControlListener() {
            public void controlResized(ControlEvent arg0) {
                frameUtil.roundCorners(shell, 6);
            }

            public void controlMoved(ControlEvent arg0) {
            }
        });
        //包含下面的状态条
        if (showExtraArea) {
            Composite bar = new Composite(contentArea, SWT.BORDER);
            bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            addStatusArea(bar);
        }

        addShellCloseListener();
    }


    /**
     * 事件发生在area最小化时
     *
     * @param minimized
     */
    protected void onMinimizeChanged(boolean minimized) {

    }

    /**
     * 放到某个容器内的初始化
     *
     * @param parent
     */
    @Override
    public void buildLayout(Composite parent) {
        // A null parent leaves the instance without a shell, and the shell-dependent methods then
        // cannot be used.
        if (parent == null) {
            return;
        }
        closed = false;
        showExtraArea = false;
        dialogMode = true;
        // Same sequence as initShell, but the shell is owned by the parent's shell instead of
        // standing alone on a display.
        shell = new Shell(parent.getShell(), SWT.NO_TRIM) {
            protected void checkSubclass() {
            }

            /**
             * 最小化状态改变前先通知子类
             */
            public void setMinimized(boolean minimized) {
                try {
                    onMinimizeChanged(minimized);
                    super.setMinimized(minimized);
                } catch (Exception e) {
                    PrintInfoUtil.print(e);
                }
            }

            public void close() {
                super.close();
                onShellClosing();
            }
        };
        shell.setImage(swtResources.getImage(R.main_ks20));

        shell.setSize(800, 600);
        //把框放在屏幕中央
        frameUtil.centerShell(shell);

        //定义外观
        borderStyler = new BorderStyler2(this);
        createBody();

        //设置为无边框的，标题自画
        borderStyler.createLayout(shell);

        //取得内容面板
        contentArea = borderStyler.getContentArea();

        addMainContent(contentArea);

        shell.addControlListener(new ControlListener() {
            public void controlResized(ControlEvent arg0) {
                frameUtil.roundCorners(shell, 6);
            }

            public void controlMoved(ControlEvent arg0) {
            }
        });
        if (showExtraArea) {
            Composite bar = new Composite(contentArea, SWT.BORDER);
            bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            addStatusArea(bar);
        }
        addShellCloseListener();
    }

    /**
     * 创建主体内容
     */
    public abstract void createBody();

    private void addShellCloseListener() {
        // Marks the window closed when the close event arrives, whether it comes from the window
        // manager, the Cancel button or closeShell.
        shell.addShellListener(new org.eclipse.swt.events.ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                onShellClosed(e);
            }
        });
    }

    /**
     * 为有底边状态栏的子类提供的底边栏创建
     */
    protected void addBottomBar(Composite parent) {
        // A 36 px bar holding a status area that includes the info label.
        Composite bar = new Composite(parent, SWT.NONE);
        GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
        gridData1.heightHint = 36;
        bar.setLayoutData(gridData1);
        bar.setBackgroundImage(swtResources.getImage(R.insideBar_bottomback));
        bar.setBackgroundMode(SWT.INHERIT_FORCE);
        bar.setLayout(frameUtil.createGridLayout(1));
        //status label
        addStatusArea(bar);

    }

    /**
     * 为有底边Ok、Cancel按钮的子类提供的底边按钮创建
     */
    protected void addPlainBar(Composite parent) {
        // The grid has three columns: the status area without an info label takes one, and the
        // OK/Cancel bar spans the other two.
        Composite bar = new Composite(parent, SWT.NONE);
        GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
        gridData1.heightHint = 36;
        bar.setLayoutData(gridData1);
        bar.setLayout(frameUtil.createGridLayout(3));
        bar.setBackgroundImage(swtResources.getImage(R.insideBar_bottomback));
        bar.setBackgroundMode(SWT.INHERIT_FORCE);
        addStatusBar(bar, false);
        addOkCancelBar(bar);
    }

    /**
     * 创建ok按钮栏
     *
     * @param parent
     */
    public void addOkCancelBar(final Composite parent) {
        final Composite bar = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // Spans two columns so that, inside addPlainBar's three-column bar, it fills the space
        // beside the status area.
        gridData.horizontalSpan = 2;
        gridData.heightHint = 36;
        bar.setLayoutData(gridData);
        bar.setLayout(frameUtil.createGridLayout(7));
        bar.setBackgroundImage(swtResources.getImage(R.insideBar_bottomback));
        bar.setBackgroundMode(SWT.INHERIT_FORCE);
        // This empty label fills the spare width and pushes the buttons right; fixed labels add a
        // 17 px gap between the buttons and a 28 px right margin.
        Label label1 = projectGuiUtil.createLabel(bar);
        label1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        okButton = projectGuiUtil.createFocusButton(bar, Messages.base_ok, new Listener() {
            @Override
            public void handleEvent(Event event) {
                onOkClicked();
            }
        });
        Label label2 = projectGuiUtil.createLabel(bar);
        GridData gd_label = new GridData();
        gd_label.widthHint = 17;
        label2.setLayoutData(gd_label);


        // Cancel goes through the overridden close, so both onShellClosing and the shell-closed
        // listener run.
        cancelButton = projectGuiUtil.createFocusButton(bar, Messages.base_cancel, new Listener() {
            @Override
            public void handleEvent(Event event) {
                getShell().close();
            }
        });
        Label label3 = projectGuiUtil.createLabel(bar);
        GridData gd_label3 = new GridData();
        gd_label3.widthHint = 28;
        label3.setLayoutData(gd_label3);
        // Runs after both buttons exist, so overrides can use okButton and cancelButton.
        onBarCreated();
        layoutBarExtras();
    }

    private void layoutBarExtras() {

    }

    /**
     * 在ok、cancel按钮创建完之后发生
     */
    public void onBarCreated() {
    }

    protected void onOkClicked() {

    }

    /**
     * 增加状态条
     *
     * @param parent:父对象
     */
    public void addStatusArea(Composite parent) {
        addStatusBar(parent, true);
    }

    /**
     * 增加状态条
     *
     * @param parent:父对象
     */
    public void addStatusBar(final Composite parent, boolean addInfoLabel) {
        // Three columns: a 50 px status label, an optional info label that fills the width, and a
        // 150 x 10 progress bar. Without the info label only two cells are used.
        Composite statusArea = new Composite(parent, SWT.NONE);
        statusArea.setBackgroundMode(SWT.INHERIT_FORCE);
        statusArea.setLayoutData(new org.eclipse.swt.layout.GridData(GridData.FILL, GridData.CENTER, true, true));
        org.eclipse.swt.layout.GridLayout layout = frameUtil.createGridLayout(3);
        layout.marginLeft = 15;
        layout.marginRight = 20;
        layout.marginHeight = 1;
        layout.marginWidth = 2;
        layout.horizontalSpacing = 5;
        statusArea.setLayout(layout);

        //状态标签
        this.statusLabel = projectGuiUtil.createLabel(statusArea, SWT.NONE);
        GridData gridData = new GridData(50, -1);
        statusLabel.setLayoutData(gridData);
        statusLabel.setText(Messages.base_ready);

        if (addInfoLabel) {
            this.infoLabel = projectGuiUtil.createLabel(statusArea, SWT.NONE);
            this.infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        //进度条
        this.progressBar = new ProgressBar(statusArea, SWT.NONE);
        // The range is 0 to 20; the bar starts empty and hidden until setProgressVisible(true).
        progressBar.setMaximum(20);
        progressBar.setMinimum(0);
        this.progressLayoutData = new GridData(150, 10);
        this.progressBar.setLayoutData(progressLayoutData);
        this.progressBar.setSelection(0);
        this.progressBar.setVisible(false);
    }

    public void setProgressVisible(final boolean visible) {

        PrintInfoUtil.print("----------设置进度条面板是否可见---------" + visible);
        // The progress branch runs only when a status bar was built and is still alive.
        if (progressBar != null && !progressBar.isDisposed()) {
            try {
                Shell parentShell = this.getShell();
                // With the window gone, any running task is stopped and nothing else changes.
                if (parentShell == null || parentShell.isDisposed()) {
                    if (progressTask != null) {
                        progressTask.setRunning(false);
                        progressTask.interrupt();
                        progressTask = null;
                    }
                    return;
                }
                // The widget changes run later on the display thread. Content is disabled while
                // progress shows and the status reads wait; any exception there, such as from
                // disposed widgets, is dropped.
                parentShell.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        try {
                            progressBar.setVisible(visible);
                            contentArea.setEnabled(!visible);
                            //进度条可见时状态显示为等待
                            showStatusText(!visible);
                            progressBar.setSelection(0);
                        } catch (Exception e) {
                            return;
                        }
                    }
                });

                // The earlier task is told to stop and interrupted before a new one replaces it,
                // so repeated calls do not leave it driving the bar.
                if (progressTask != null) {
                    progressTask.setRunning(false);
                    progressTask.interrupt();
                    progressTask = null;
                }
                // A new task is made on every call but started only when showing; setRunning(true)
                // is applied in both cases.
                progressTask = new ProgressBarTask(progressBar);
                if (visible) {
                    progressTask.start();
                }
                progressTask.setRunning(true);

            } catch (Exception e) {
                if (progressTask != null) {
                    progressTask.setRunning(false);
                    progressTask.interrupt();
                    progressTask = null;
                }
                PrintInfoUtil.print("设置进度条是否可见", e);
            }
        } else {
            // Without a progress bar, only the content's enabled state and the status text change.
            if (this.getShell() == null || this.getShell().isDisposed()) {
                return;
            }
            this.getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (!contentArea.isDisposed()) {
                        contentArea.setEnabled(!visible);
                    }
                    //进度条可见时状态显示为等待
                    showStatusText(!visible);
                }
            });
        }
    }


    /**
     * 显示或不显示状态条上的文字
     *
     * @param boo
     */
    private void showStatusText(boolean boo) {
        PrintInfoUtil.print("KSCommonShell----showStatusLabelText------" + boo);
        if (statusLabel == null || statusLabel.isDisposed()) {
            return;
        }
        // true shows the ready text and false the wait text.
        if (boo) {
            statusLabel.setText(Messages.base_ready);
        } else {
            statusLabel.setText(Messages.base_wait);
        }
    }

    /**
     * 设置状态条上的文字
     *
     * @param text
     */
    public void setInfoText(final String text) {
        // Does nothing unless the status bar was built with the info label and the window still
        // exists.
        if (this.infoLabel != null && !this.infoLabel.isDisposed()) {
            if (getShell() == null || getShell().isDisposed()) {
                return;
            }
            getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    try {
                        infoLabel.setText(KSUtil.getString(text));
                        // Relays out the parent so the label's width follows the new text.
                        infoLabel.getParent().layout();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * 设置是否显示状态栏区域。
     *
     * @param showExtraArea
     */
    public void setShowExtraArea(boolean showExtraArea) {
        this.showExtraArea = showExtraArea;
    }

    /**
     * 未最小化时强制重绘标题
     */
    public void updateTitleBar() {
        boolean isMined = borderStyler.isWindowMinimized();
        PrintInfoUtil.print("  设置标题 isMined: " + isMined);
        if (!isMined) {
            borderStyler.getTitleBar().redraw();
        }
    }

    /**
     * 创建内容
     *
     * @param contentArea:内容面板
     */
    public abstract void addMainContent(Composite contentArea);

    public void onOpened() {

    }

    public void open() {
        closed = false;
        PrintInfoUtil.print("--KSCommonShell----open------");
        // HWND_TOPMOST raises the window above all others at its current position and size. After
        // it is opened and activated, HWND_NOTOPMOST returns it to normal stacking.
        OS.SetWindowPos(shell.handle, OS.HWND_TOPMOST, shell.getLocation().x, shell.getLocation().y, shell.getBounds().width, shell.getBounds().height, 0);
        shell.setMinimized(false);
        shell.open();
        // The styler records the bounds right after opening as the window's normal size.
        borderStyler.rememberNormalBounds(shell.getBounds());

        boolean isMined = borderStyler.isWindowMinimized();
        PrintInfoUtil.print("  设置标题 isMined: " + isMined);
        if (isMined) {
            borderStyler.getTitleBar().redraw();
        }

        shell.setActive();
        OS.SetWindowPos(shell.handle, OS.HWND_NOTOPMOST, shell.getLocation().x, shell.getLocation().y, shell.getBounds().width, shell.getBounds().height, 0);
    }

    public void resizeShell(int width, int height) {
        shell.setSize(width, height);
        frameUtil.centerShell(shell);
    }

    /**
     * closed is set before closing, so isClosed reports true even if a listener vetoes the close.
     */
    public void closeShell() {
        PrintInfoUtil.print("------------SKCommonShell close()-------------");
        if (shell != null && !shell.isDisposed()) {
            closed = true;
            shell.close();
        }
    }

    public void onShellClosed(ShellEvent e) {
        PrintInfoUtil.print("---------KSCommonShell-doClose-----------");
        closed = true;
    }

    public boolean isClosed() {
        // Needs a shell to exist; true once either flag or disposal says the window is gone.
        return closed || shell.isDisposed();
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * 设置边框可见
     *
     * @param flag
     */
    public void setBorderVisible(boolean flag) {
        borderStyler.setBorderVisible(flag);
    }

    /**
     * 设置阴影是否可见
     *
     * @param flag
     */
    public void setShadowVisible(boolean flag) {
        borderStyler.setShadowVisible(flag);
    }

    /**
     * 设置关闭按钮是否可见
     *
     * @param enabled
     */
    public void setCloseEnabled(boolean enabled) {
        borderStyler.setCloseEnabled(enabled);
    }

    /**
     * 其实是一个CLabel 标题标签用来设置或读取标题
     */
    public CLabel getTitleLabel() {
        return borderStyler.getTitleLabel();
    }

    public Composite getContentPanel() {
        return borderStyler.getContentArea();
    }

    public void setTitleBarVisible(boolean brnResizeVisible) {
        borderStyler.setTitleBarVisible(brnResizeVisible);
    }

    public Label getTitleBarLabel() {
        return borderStyler.getIconLabel();
    }

    public Composite getBottomPanel() {
        // The bottom panel is found as the container of the styler's bottom-left corner control.
        return borderStyler.getBottomLeftCorner().getParent();
    }

    public Composite getClientArea() {
        return borderStyler.getContentArea();
    }

    /**
     * 在shell关闭后发生
     */
    public void onShellClosing() {

    }

}
