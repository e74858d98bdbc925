/*
 * Builds a custom window frame around an SWT Shell and returns the composite that callers fill
 * with their own widgets. The frame has a title bar with image buttons for minimize, maximize and
 * close, one-pixel side separators, top and bottom borders, and corner pieces. createLayout reads
 * the enable flags to decide which buttons and resize handles to create, so the setters must be
 * called before it; it ends by installing the hover, click, double-click and drag listeners.
 * Border pieces and the title label share the dragStart field, which drives Tracker-based resizing
 * and moving. Minimize and maximize are emulated by resizing the shell: to a 160x30 strip, or to
 * the display client area.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.resource.FontResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;

public class BorderStyler2 extends PublicShell implements IBorderControlProvider{
	/**
	 * Used for system cursors, mapping coordinates to the display and reading the client area;
	 * only the public constructors set it.
	 */
	private Display display;
    /**
     * Lower bounds on width and height, applied when a resize ends; initDefaults sets both to 100.
     */
    private int minWidth;
    private int minHeight;
    private KSCommonShell ksShell;
    /**
     * Specifies whether the ExtrudeListener(s) applied to shell
     * trim controls are initialized.
     */
    private boolean extrudeEnabled;
    /**
     * Specifies whether the maximize button is initialized.
     */
    private boolean maxEnabled;
    /**
     * Specifies whether the close button is initialized.
     */
    private boolean closeEnabled;
    /**
     * Specifies whether the minimize button is initialized.
     */
    private boolean minEnabled;
    /**
     * Specifies whether the window is maximized when titlebar is double
     * clicked.
     */
    private boolean maximizeOnDoubleClick;
    /**
     * The window dragging threshold.
     */
    private int dragThreshold = 8;
    private MainShell mainShell;
    /**
     * When non-empty, this text is shown in the title label instead of the shell's own text.
     */
    private String title;
    /**
     * Press point shared by the title-label drag and the ExtrudeListener resize; null means no
     * drag is in progress. A title press stores it relative to the label, and ExtrudeListener
     * converts it to display coordinates before resizeWithTracker reads it. Each finished move or
     * resize sets it back to null.
     */
    private Point dragStart = null;
    /**
     * Bounds the shell returns to when it leaves the minimized strip or the maximized state.
     */
    private Rectangle restoreBounds;
    /**
     * createLayout stores this instance on the shell under this key, so code holding only the
     * Shell can get the styler back with getData.
     */
    public static final String STYLER_KEY = "styler"; //$NON-NLS-1$
    /*
     * Widgets
     */
    private Shell shell;
    private Label topBorder;
    private Label separatorLeft;
    private Composite wrapper;
    /**
     * Besides showing the title, this label is the drag handle for moving the window and the
     * double-click target for maximizing.
     */
    private CLabel titleLabel;
    private Label separatorRight;
    private Composite contentArea;
    private Label bottomBorder;
    private Composite bottomLeftCorner;
    private Composite bottomRightCorner;
    private Composite titleBar;
    private boolean showMenu = false;
    private Label helpLabel;
    private boolean showHelp = false;
    private Label iconLabel;
    private Label minButton;
    private Label maxButton;
    private Label closeButton;
    
    /*
     * Minimized windows locations
     */
    private static Set<Shell> minimizedShells;
    /**
     * Window state is tracked here rather than read from the shell. These flags choose the button
     * images and the branch taken by toggleMinimize and toggleMaximize; toggleMaximize always
     * clears minimized.
     */
    private boolean maximized = false;
    private boolean minimized = false;
    
    /**
     * Sets neither display nor the defaults, so every enable flag stays false and display stays
     * null until a subclass assigns them.
     */
    protected BorderStyler2(Composite parent)
    {
    	super(parent);
    }
    
    /**
     * Creates a new BorderStyler2 whose title is set explicitly
     * instead of inherited from the decorated shell.
     * @param windowTitle The title to display in the title bar.
     */
    public BorderStyler2(String windowTitle)
    {
        // The explicit title overrides the shell text when createLayout builds the title label.
        super(null);
        // Display.getCurrent returns null off the UI thread, so this constructor has to run on the
        // thread that owns the display.
        display = Display.getCurrent();
        title = windowTitle;
        initDefaults();
    }

    /**
     * Creates a new BorderStyler2 and leaves the window text uninitialized.
     */
    public BorderStyler2()
    {
    	super(null);
        display = Display.getCurrent();
        
        initDefaults();
    }

    /**
     * Creates a new BorderStyler2 that is associated with the given window.
     * @param window A <code>KSCommonShell</code> object that is the window being decorated.
     */
    public BorderStyler2(KSCommonShell window)
    {
    	super(null);
        display = Display.getCurrent();
        ksShell = window;
        initDefaults();
    }
    
    /**
     * Creates a new BorderStyler2 that is associated with the given main window.
     * @param editor A <code>MainShell</code> object that is the window being decorated.
     */
    public BorderStyler2(MainShell editor)
    {
    	super(null);
        mainShell = editor;
        // Takes the display from the editor, so this constructor does not depend on which thread
        // calls it.
        display = editor.getDisplay();
        initDefaults();
    }

    /**
     * Initializes all the default behavior for the BorderStyler.
     */
    protected void initDefaults()
    {
        // default values for various boolean properties
        extrudeEnabled = true;
        maxEnabled = true;
        minEnabled = true;
        closeEnabled = true;
        maximizeOnDoubleClick = true;
        // These minimums only come into force when a resize ends, through applyMinBounds.
        minHeight=100;
        minWidth = 100;
    }

    /**
     * Creates and initializes the layout for the decorated window.
     *
     * @param newShell The <code>Shell</code> to decorate
     * @return The composite to use for the contents of the window.
     */
    public Composite createLayout(Shell newShell)
    {
    	// Every later toggle, drag and resize method acts on this shell, so createLayout must run
    	// before any of them.
    	shell = newShell;

        //动态绑定该类
        shell.setData(STYLER_KEY, this);

        // The shell stacks three rows in one column: the title bar, the middle row with the
        // content, and the bottom border row.
        shell.setLayout(frameUtil.createZeroMarginLayout(1));

        titleBar = new Composite(newShell, SWT.NONE);
        // Three columns: iconBar fills the width, and buttonBar and iconBar2 take only what they
        // need on the right.
        titleBar.setLayout(frameUtil.createZeroMarginLayout(3));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        Image btImage = swtResources.getImage(R.insideBar_wtop);
        
        //设置标题栏的高度等于背景图片高度
        gd.heightHint = btImage.getBounds().height;
        titleBar.setLayoutData(gd);
        titleBar.setBackgroundImage(btImage);
        // INHERIT_FORCE makes every child of the title bar, even a Composite, show the bar's
        // background image.
        titleBar.setBackgroundMode(SWT.INHERIT_FORCE);
        Composite iconBar = new Composite(titleBar, SWT.NONE);
        // Two columns. Row one holds the NW corner and the top border; row two holds a left
        // separator and the title label.
        iconBar.setLayout(frameUtil.createZeroMarginLayout(2));
        iconBar.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite cornerNW = new Composite(iconBar, SWT.NONE);

        Image corner = swtResources.getImage(R.insideBar_wnw);
        GridData data = new GridData();
        // The corner is a square whose side equals the height of its image.
        data.widthHint = data.heightHint = corner.getBounds().height;

        cornerNW.setLayoutData(data);
        cornerNW.setBackgroundImage(corner);
        
        //绑定缩放大小事件监听器
        if (extrudeEnabled)
            bindExtrudeListener(
                cornerNW,
                SWT.CURSOR_SIZENWSE,
                new ExtrudeListener(
                    new boolean[] { true, true, true, true, false, false }
                )
            );

        topBorder = projectGuiUtil.createLabel(iconBar, SWT.LEFT);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 5;
        topBorder.setLayoutData(gd);

        // The top edge moves with the pointer and the height changes against it, while x and width
        // stay fixed.
        if (extrudeEnabled)
            bindExtrudeListener(
                topBorder,
                SWT.CURSOR_SIZENS,
                new ExtrudeListener(
                    new boolean[] { false, true, false, true, false, false }
                )
            );

        // This separator sits in the title row under the corner. The second createSeparatorLeft
        // call, for the content row, overwrites the separatorLeft field.
        createSeparatorLeft(iconBar);

        titleLabel = projectGuiUtil.createCLabel(iconBar, SWT.NONE);
		// A non-empty explicit title wins. Otherwise the shell text is copied, trimmed, at this
		// moment, so a later setText on the shell does not reach the label.
		if(KSUtil.isNotEmpty(title)){
			titleLabel.setText(title);
		}else{
			titleLabel.setText(shell.getText().trim());
		}
        titleLabel.setForeground(swtResources.getColor(R.color_bluec));
        titleLabel.setImage(shell.getImage());
        // Grabbing both directions lets the label take the rest of iconBar beside the separator.
        titleLabel.setLayoutData(
            new GridData(SWT.FILL, SWT.BEGINNING, true, true)
        );
        titleLabel.setTopMargin(0);
        titleLabel.setFont(swtResources.getBoldFont(FontResources.f10));
        
        Composite buttonBar = new Composite(titleBar, SWT.NONE);

        buttonBar.setLayoutData(
            new GridData(GridData.FILL_VERTICAL)
        );

        // All margins and spacing are zero, so the buttons sit flush against each other and the
        // bar edges.
        RowLayout rowLayout = new RowLayout();
        rowLayout.marginTop = 0;
        rowLayout.marginLeft = 0;
        rowLayout.marginWidth = 0;
        rowLayout.marginBottom = 0;
        rowLayout.marginHeight = 0;
        rowLayout.spacing = 0;
        buttonBar.setLayout(rowLayout);

        // Only buttons whose flag is true at this point are created; the others stay null.
        createWindowButtons(buttonBar);

        // Two columns: the NE corner spans both, and the next row holds a filler and the right
        // separator.
        Composite iconBar2 = new Composite(titleBar, SWT.NONE);
        iconBar2.setLayout(frameUtil.createZeroMarginLayout(2));
        iconBar2.setLayoutData(
            new GridData(GridData.FILL_VERTICAL)
        );

        Composite cornerNE = new Composite(iconBar2, SWT.NONE);
        
        corner = swtResources.getImage(R.insideBar_wne);
        gd = new GridData();
        gd.heightHint = 5;
        gd.widthHint = 5;
        // Spanning both columns lets the corner sit above the filler and the separator.
        gd.horizontalSpan = 2;
        
        cornerNE.setLayoutData(gd);
        cornerNE.setBackgroundImage(corner);

        // The top moves with the pointer. flipX makes the width grow as the pointer goes right, so
        // the right edge follows it.
        if (extrudeEnabled)
            bindExtrudeListener(
                cornerNE,
                SWT.CURSOR_SIZENESW,
                new ExtrudeListener(
                    new boolean[] { false, true, true, true, true, false }
                )
            );

        //占位符
        Label fillerl = projectGuiUtil.createLabel(iconBar2, SWT.NONE);
        // A blank column 4 px wide to the left of the right separator.
        gd = new GridData(GridData.FILL_VERTICAL);
        gd.widthHint = 4;
        fillerl.setLayoutData(gd);

        // Assigns separatorRight, which the call for the content row below replaces.
        createSeparatorRight(iconBar2);

        // Middle row with three columns: a separator, the growing content area, and another
        // separator.
        Composite outerContainer = new Composite(shell, SWT.NONE);
        outerContainer.setLayout(frameUtil.createZeroMarginLayout(3));
        outerContainer.setLayoutData(
            new GridData(SWT.FILL, SWT.FILL, true, true)
        );

        createSeparatorLeft(outerContainer);

        // The content area grabs all extra space in both directions and has a single-column
        // layout; createLayout returns it.
        contentArea = new Composite(outerContainer, SWT.NONE);
        contentArea.setLayoutData(
            new GridData(SWT.FILL, SWT.FILL, true, true)
        );
        contentArea.setLayout(frameUtil.createZeroMarginLayout(1));

        createSeparatorRight(outerContainer);

        // Bottom row with three columns: the SW corner, the bottom border and the SE corner.
        Composite bottomContainer = new Composite(shell, SWT.NONE);
        bottomContainer.setLayout(frameUtil.createZeroMarginLayout(3));
        bottomContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // SWT.NULL is 0, the same as SWT.NONE.
        bottomLeftCorner = new Composite(bottomContainer, SWT.NULL);
        
        corner = swtResources.getImage(R.insideBar_wsw);
        gd = new GridData();
        gd.heightHint = 5;
        gd.widthHint = 5;
        
        bottomLeftCorner.setLayoutData(gd);
        bottomLeftCorner.setBackgroundImage(corner);
        // x follows the pointer and the width shrinks as it goes right; flipY makes the height
        // grow as the pointer goes down.
        if (extrudeEnabled)
            bindExtrudeListener(
                bottomLeftCorner,
                SWT.CURSOR_SIZENESW,
                new ExtrudeListener(
                    new boolean[] { true, false, true, true, false, true }
                )
            );

        bottomBorder = projectGuiUtil.createLabel(bottomContainer, SWT.LEFT);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 5;
        bottomBorder.setLayoutData(gd);
        
        bottomBorder.setBackgroundImage(
        		swtResources.getImage(R.insideBar_ws)
        );
        // Only the height changes, growing as the pointer moves down; the top, x and width stay
        // fixed.
        if (extrudeEnabled)
            bindExtrudeListener(
                bottomBorder,
                SWT.CURSOR_SIZENS,
                new ExtrudeListener(
                    new boolean[] {false, false, false, true, false, true }
                )
            );

        // we also need to append the size grip
        bottomRightCorner = new Composite(bottomContainer, SWT.NULL);
        
        corner = swtResources.getImage(R.insideBar_wse);
        gd = new GridData();
        gd.heightHint = 5;
        gd.widthHint = 5;
        
        bottomRightCorner.setLayoutData(gd);
        bottomRightCorner.setBackgroundImage(corner);
        // Both flips are set, so width and height grow with the pointer and the top-left corner
        // stays fixed.
        if (extrudeEnabled)
            bindExtrudeListener(
                bottomRightCorner,
                SWT.CURSOR_SIZENWSE,
                new ExtrudeListener(
                    new boolean[] { false, false, true, true, true, true }
                )
            );
        // This runs last because installListeners skips any button that is still null.
        installListeners();
        return contentArea;
    }
    
    /**
     * Adds a 1-px black column whose handle resizes the width: with flipX, dragging right by 20
     * widens the window by 20.
     */
    private void createSeparatorRight(Composite parent)
    {
        separatorRight = projectGuiUtil.createLabel(parent, SWT.LEFT);
        GridData gd = new GridData(GridData.FILL_VERTICAL);
        gd.widthHint = 1;
        separatorRight.setLayoutData(gd);
        separatorRight.setBackground(swtResources.getColor(R.color_black2));

        if (extrudeEnabled)
            bindExtrudeListener(
                separatorRight,
                SWT.CURSOR_SIZEWE,
                new ExtrudeListener(
                    new boolean[] { false, false, true, false, true, false }
                )
            );
    }

    /**
     * Adds a 1-px black column whose handle moves x with the pointer and shrinks the width by the
     * same amount.
     */
    private void createSeparatorLeft(Composite parent)
    {
        separatorLeft = projectGuiUtil.createLabel(parent, SWT.LEFT);
        GridData gd = new GridData(GridData.FILL_VERTICAL);
        gd.widthHint = 1;
        separatorLeft.setLayoutData(gd);
        separatorLeft.setBackground(swtResources.getColor(R.color_black2));

        if (extrudeEnabled)
            bindExtrudeListener(
                separatorLeft,
                SWT.CURSOR_SIZEWE,
                new ExtrudeListener(
                    new boolean[] { true, false, true, false, false, false }
                )
            );
    }

    /**
     * The RowLayout places the buttons left to right in the order minimize, maximize, close.
     */
    private void createWindowButtons(Composite buttonbar)
    {
    	if(showMenu){
    		
    	}
    	if(showHelp){
    		
    	}
        if (minEnabled)
            minButton = createButton(
            	buttonbar,
                R.insideBar_min
            );

        if (maxEnabled)
            maxButton = createButton(
            	buttonbar,
                R.insideBar_max
            );

        if (closeEnabled)
            closeButton = createButton(
            	buttonbar,
               R.insideBar_cls
            );
    }

    /**
     * Buttons are plain Labels showing an image; the mouse listeners added later supply all of
     * their behavior.
     */
    private Label createButton(Composite buttonbar, String image)
    {
        Label button = projectGuiUtil.createLabel(buttonbar, SWT.TOP);
        button.setImage(swtResources.getImage(image));
        return button;
    }

    /**
     * The same listener receives both press and move events, so on a move it can still see the
     * point recorded at the press.
     */
    private void bindExtrudeListener(
        Control control,
        int cursorId,
        ExtrudeListener elistener)
    {
        control.setCursor(display.getSystemCursor(cursorId));
        control.addMouseListener(elistener);
        control.addMouseMoveListener(elistener);
    }

    /**
     * Swaps button images as the pointer enters, leaves and presses each button. For the minimize
     * and maximize buttons, the minimized and maximized flags choose between the normal image set
     * and the restore image set.
     */
    private void installListeners()
    {
        // automatically configure button
        // image swapping on-the-fly
        MouseTrackAdapter trackListener = new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e)
            {
                // The cast holds because only Label buttons are registered with this listener.
                Label button = (Label) e.getSource();

                if (button == helpLabel)
                    ;
                else if (button == minButton)
                    setButtonImage(
                        button,
                        minimized
                            ? R.insideBar_revc
                            : R.insideBar_minc
                    );
                else if (button == maxButton)
                    setButtonImage(
                        button,
                        maximized
                            ? R.insideBar_revc
                            : R.insideBar_maxc
                    );
                else if (button == closeButton)
                    setButtonImage(
                        button,
                        R.insideBar_clsc
                    );
            }

            public void mouseExit(MouseEvent e)
            {
                Label button = (Label) e.getSource();

                if (button == helpLabel)
                    ;
                else if (button == minButton)
                    setButtonImage(
                        button,
                        minimized
                            ? R.insideBar_rev
                            : R.insideBar_min
                    );
                else if (button == maxButton)
                    setButtonImage(
                        button,
                        maximized
                            ? R.insideBar_rev
                            : R.insideBar_max
                    );
                else if (button == closeButton)
                    setButtonImage(
                        button,
                        R.insideBar_cls
                    );
            }
        };

        if (helpLabel != null)
            helpLabel.addMouseTrackListener(trackListener);
        if (minButton != null)
            minButton.addMouseTrackListener(trackListener);
        if (maxButton != null)
            maxButton.addMouseTrackListener(trackListener);
        if (closeButton != null)
            closeButton.addMouseTrackListener(trackListener);

        // mouseDown handles the title press and pressed-button images, mouseClick (from
        // MouseClickListener) performs the button actions, and mouseDoubleClick toggles maximize
        // from the title.
        MouseClickListener clickListener = new MouseClickListener() {
            public void mouseDown(MouseEvent e)
            {
                Object source = e.getSource();
                if(e.getSource() == BorderStyler2.this.titleLabel)
                {
                	// Only the left button starts a title drag; the point is stored relative to
                	// the title label.
                	if(e.button == 1) dragStart = new Point(e.x, e.y);
                }
                else if (source == helpLabel)
                {}
                else if (source == minButton)
                {
                    setButtonImage(
                    	minButton,
                    	minimized
                            ? R.insideBar_revh
                            : R.insideBar_minh
                    );
                }
                else if (source == maxButton)
                {
                    setButtonImage(
                    	maxButton,
                    	maximized
                            ? R.insideBar_revh
                            : R.insideBar_maxh
                    );
                }
                else if (source == closeButton)
                {
                    setButtonImage(
                        closeButton,
                        R.insideBar_clsh
                    );
                }
                else if (source == iconLabel)
                    onIconClick(iconLabel);
            }

            @Override
            public void mouseClick(MouseEvent e)
            {
                Object source = e.getSource();

                if (source == helpLabel)
                    ;
                else if (source == minButton)
                {
                    setButtonImage(
                        minButton,
                        R.insideBar_minh
                    );
                    // The image is set here first, but toggleMinimize then sets the minimize
                    // button's image again for the new state.
                    toggleMinimize();
                }
                else if (source == maxButton)
                    toggleMaximize();
                else if (source == closeButton)
                    closeWindow();
                else if(source == titleLabel){
                	// Clearing the point means a plain click on the title does not leave a drag
                	// waiting for the next move.
                	dragStart = null;
                }
            }
            public void mouseDoubleClick(MouseEvent e){
            	PrintInfoUtil.print("mouseDoubleClick.getSource():"+e.getSource());
            	if(e.getSource() == titleLabel){
            		PrintInfoUtil.print("mouseDoubleClick.getSource():"+e.getSource());
            		// Both flags must be true. dragStart is cleared first so the press that began
            		// the double-click does not also start a drag.
            		if(maximizeOnDoubleClick && maxEnabled){
            			PrintInfoUtil.print("begin:maximizeWhenDoubleClick");
            			dragStart = null;
            			toggleMaximize();
            			PrintInfoUtil.print("end:maximizeWhenDoubleClick");
            		}
            	}
            }
        };

        if (titleLabel != null)
            titleLabel.addMouseListener(clickListener);

        if (helpLabel != null)
            helpLabel.addMouseListener(clickListener);
        if (minButton != null)
            minButton.addMouseListener(clickListener);
        if (maxButton != null)
            maxButton.addMouseListener(clickListener);
        if (closeButton != null)
            closeButton.addMouseListener(clickListener);

        if (iconLabel != null){
            iconLabel.addMouseListener(clickListener);
        }

        // Moves of less than 8 px in both directions are ignored. For example, a press at (50,10)
        // and a move to (55,12) do nothing, while a move to (58,10) gives |deltax| = 8, which is
        // not below 8, so the Tracker move starts.
        MouseMoveListener moveListener = new MouseMoveListener() {
            public void mouseMove(MouseEvent e)
            {
            	if(e.getSource() == titleLabel){
            		// A maximized window cannot be dragged from its title.
            		if (dragStart == null || maximized)
            			return;

            		int deltax = dragStart.x - e.x;
            		int deltay = dragStart.y - e.y;

            		if (Math.abs(deltax) < dragThreshold &&
            		Math.abs(deltay) < dragThreshold)
            			return;

            		dragMove(deltax, deltay);
            		// Each press allows only one Tracker move; another drag needs a new press.
            		dragStart = null;
            	}
            }
        };
        
        if (titleLabel != null)
            titleLabel.addMouseMoveListener(moveListener);
    }

    /**
     * Called when icon label is clicked. Default is to do nothing.
     */
    public void onIconClick(Label iconLabel)
    {
        
    }

    /**
     * Simply toggles, so calling it while not minimized minimizes the window.
     */
    public void doRestoreMinimized()
    {
    	PrintInfoUtil.print("  doRevMinimized 111");
        toggleMinimize();
    }
    
    /**
     * Minimizing does not leave the shell minimized by the OS: it calls setMinimized(true),
     * reshapes the shell into a 160x30 strip placed by arrangeMinimized, then calls
     * setMinimized(false). Restoring returns to restoreBounds and takes the shell out of the
     * static strip set.
     */
    public synchronized void toggleMinimize()
    {
    	PrintInfoUtil.print("  最小化时还原  111");
        if (minimized)
        {
            shell.setBounds(restoreBounds);
            shell.setLocation(restoreBounds.x, restoreBounds.y);

            if(minimizedShells != null){
            	minimizedShells.remove(shell);
            }
            setButtonImage(minButton,R.insideBar_min);
        }
        else
        {
            // When maximized, the window is restored first, then restoreBounds is replaced with
            // normalBounds, if set. Un-minimizing later then returns to the normal size, not the full
            // client area. toggleMaximize resets minimized to false, and the flip at the end then
            // sets it to true.
            if (maximized)
            {
                toggleMaximize();
                if (normalBounds != null) restoreBounds = normalBounds;
                setButtonImage(maxButton,R.insideBar_max);
            }
            else
            	restoreBounds = shell.getBounds();
            shell.setMinimized(true);
            PrintInfoUtil.print("shell.getClientArea():"+display.map(shell,null,shell.getClientArea())+"  shell.getBounds():"+display.map(shell,null,shell.getBounds())+"  display.getBounds():"+display.getBounds()+"  display.getClientArea():"+display.getClientArea());
            Rectangle smallRect = display.map(shell,null,shell.getClientArea());
            // The strip keeps the top-left of the client area in display coordinates and takes a
            // fixed size of 160 by 30.
            smallRect.width = 160;
            smallRect.height = 30;
            // May shift rect so it does not overlap other strips, and registers the shell in the
            // static set.
            arrangeMinimized(shell, smallRect);
            shell.setBounds(smallRect);
            
            shell.setMinimized(false);

            PrintInfoUtil.print("shell.getClientArea():"+display.map(shell,null,shell.getClientArea())+"  shell.getBounds():"+display.map(shell,null,shell.getBounds())+"  display.getBounds():"+display.getBounds()+"  display.getClientArea():"+display.getClientArea());
            setButtonImage(minButton,R.insideBar_rev);
        }
        minimized = !minimized;
    }
    
    /**
     * Ensures recently minimized shells don't overlap already minimized shells.
     */
    public static void arrangeMinimized(Shell shell, Rectangle rect) {
        
        // The set is static, so strips from every styler instance avoid one another.
        if (minimizedShells == null) {
            minimizedShells = new HashSet<Shell>();
        }

        if (minimizedShells.size() > 0) {
            List<Rectangle> visibleMinimized = new ArrayList<Rectangle>();
            List<Shell> deadShells = new ArrayList<Shell>();
            
            for (Shell aShell : minimizedShells) {
                // Disposed shells are gathered first and removed after the loop, because removing
                // from the HashSet while iterating it would throw ConcurrentModificationException.
                if (aShell == null || aShell.isDisposed()) {
                    deadShells.add(aShell);
                    continue;
                }

                // add valid bounds to check against
                visibleMinimized.add(aShell.getBounds());
            }

            // The shell is added after its neighbours' bounds are collected, so it is never
            // checked against itself.
            minimizedShells.add(shell);
            
            if (deadShells.size() > 0) {
                minimizedShells.removeAll(deadShells);
            }

            if (visibleMinimized.size() > 0) {
                // sort minimized by y,
                // then by x
                Collections.sort(visibleMinimized, new Comparator<Rectangle>() {
                        @Override
                        public int compare(Rectangle o1, Rectangle o2) {
                            int offset = o2.y - o1.y;
                            return (offset == 0) ? o1.x - o2.x : offset;
                        }
                    });

                // find valid location
                Rectangle bounds = shell.getDisplay().getClientArea();
                // Each overlap moves rect to 2 px right of the strip it hit, and the scan restarts
                // from the first strip until nothing overlaps. For example, with a display width
                // of 1000 and a rect width of 160, any x above 840 wraps to x = 0 and moves the
                // strip up by its height plus 2 (30 + 2 = 32 px).
                OUTER: while (true) {
                    for (Rectangle avoid : visibleMinimized) {
                        if (!avoid.intersection(rect).isEmpty()) {

                            // adjust bounds
                            rect.x = avoid.x + avoid.width + 2;

                            // wrap when bounds is reached
                            if (rect.x > bounds.width - rect.width) {
                                rect.x = 0;
                                rect.y -= rect.height + 2;
                            }

                            continue OUTER;
                        }
                    }

                    break;
                }
            }
        }
        else {
            // first minimized shell
            minimizedShells.add(shell);
        }
    }
    
    /**
     * Removes the specified shell from the list of minimized shells.
     */
    public static void removeMinimized(Shell shell) {
        // Does nothing when no shell has been minimized yet.
        if (minimizedShells != null) {
            minimizedShells.remove(shell);
        }
    }

    /**
     * Maximizing saves the current bounds and fills the display client area; restoring prefers
     * normalBounds, when set, over the saved bounds.
     */
    public void toggleMaximize()
    {
    	if (maximized)
        {   //最大化时的还原
    		PrintInfoUtil.print("  最大化或还原: "+normalBounds);
    		if(normalBounds != null){
    			restoreBounds = normalBounds;
    		}
            shell.setBounds(restoreBounds);
            shell.setLocation(restoreBounds.x, restoreBounds.y);
        }
        else
        {
            removeMinimized(shell);
            restoreBounds = shell.getBounds();
            shell.setLocation(0, 0);
            shell.setBounds(display.getClientArea());
        }
        // Always leaves the window not minimized and resets the minimize button, whichever way it
        // toggled.
        minimized = false;
        maximized = !maximized;
        setButtonImage(minButton, R.insideBar_min);
        setButtonImage(maxButton, maximized?R.insideBar_rev:R.insideBar_max);
    }

    /**
     * Anything that is not a Label, null included, is ignored, so calls for buttons that were
     * never created do nothing.
     */
    private void setButtonImage(Object obj, String imageName)
    {
    	if(obj instanceof Label){
    		((Label)obj).setImage(swtResources.getImage(imageName));	
    	}
    }
    
    /**
     * Shows a stippled outline of the client area, in display coordinates, that the user drags.
     * tracker.open blocks until release and returns false if the drag is cancelled. The result is
     * clamped so the top stays at or below 0 and at least 33 px from the bottom of the client
     * area.
     */
    protected void dragMove(int deltax, int deltay)
    {
        if(dragStart == null || shell.isDisposed() || display.isDisposed())
        	return;
        
        Rectangle clientRect = shell.getClientArea();
        Rectangle realRectangle = display.map(shell,null,clientRect);
        // The Tracker is reused; SWT.Move listeners left by a previous resize are removed so they
        // don't reshape the outline during a move.
        if(tracker != null && !tracker.isDisposed()){
        	clearTrackerListeners();
        }else{
        	tracker = new Tracker (display, SWT.NONE);
        }
        tracker.setStippled (true);
        tracker.setRectangles (new Rectangle [] {realRectangle});
        if (!tracker.open ()) return;
        Rectangle rect = tracker.getRectangles() [0];
		if(rect.y < 0){
			rect.y = 0;
		}
		// This local variable shadows the display field with the shell's own display.
		Display display = shell.getDisplay();
		Rectangle area = display.getClientArea();
		//限制上面不能低的地方
		if(area.height-rect.y < 33){
			rect.y = area.height - 33;
		}
		//限制左边越界的地方
		int leftMin = -(shell.getBounds().width-125);
		//限制右边越界的地方
		int rightMax = area.width - 125;
		if(rect.x<leftMin){
			rect.x = leftMin;
		}
		if(rect.x>rightMax){
			rect.x = rightMax;
		}
		shell.setLocation(rect.x,rect.y);

        dragStart = null;
    }
	
	/**
	 * Empty because the frame is built in createLayout instead.
	 */
	@Override
	public void buildLayout(Composite parent)
	{
	}
	
	/**
	 * This setter and the ones below only take effect if called before createLayout.
	 */
	public void setShowHelp(boolean show)
	{
		showHelp = show;
	}

	public void setShowMenu(boolean show)
	{
		showMenu = show;
	}

	public void setMinEnabled(boolean enabled)
	{
		minEnabled = enabled;
	}

	public void setMaxEnabled(boolean enabled)
	{
		maxEnabled = enabled;
	}

	public void setCloseEnabled(boolean enabled)
	{
		closeEnabled = enabled;
	}

	public void setExtrudeEnabled(boolean enabled)
	{
		extrudeEnabled = enabled;
	}

	public void setMaximizeOnDoubleClick(boolean enabled)
	{
		maximizeOnDoubleClick = enabled;
	}

	/**
	 * Removes all internal listeners on the Tracker object so that it can be re-used
	 */
	private void clearTrackerListeners(){
	    // Only SWT.Move listeners are removed, which is the only event type resizeWithTracker
	    // adds.
	    Listener[] listeners = tracker.getListeners (SWT.Move);
	    if (listeners != null) {
	        for (int i = 0; i < listeners.length; i++) {
	            tracker.removeListener (SWT.Move, listeners [i]);
	        }
	    }
	}

	//缩放编辑区
	protected void resizeWithTracker(
				final boolean moveLeft, final boolean moveTop,
				final boolean resizeRight, final boolean resizeBottom,
				final boolean flipX, final boolean flipY)
	{
		// dragStart must already be in display coordinates here, because each Move event compares
		// it with display positions.
		if (dragStart == null)
			return;

		Rectangle clientRect = shell.getClientArea();
		Rectangle realRectangle = display.map(shell, null, clientRect);
		if(tracker != null && !tracker.isDisposed()){
			clearTrackerListeners();
		}else{
			tracker = new Tracker(display, SWT.NONE);
		}
		tracker.setStippled(true);
		tracker.setRectangles(new Rectangle[] { realRectangle });

		// chk is the fixed starting rectangle; each Move event recomputes the outline from chk and
		// the total offset since the press, not from the previous step.
		final Rectangle chk = display.map(shell, null, shell.getClientArea());

		tracker.addListener(SWT.Move, new Listener() {
			@Override
			public void handleEvent(Event e)
			{
				Rectangle trect = tracker.getRectangles() [0];

				if (resizeRight) {
					// Example: chk.width 400, dragStart.x 900 and e.x 930 give dx = 30. With flipX
					// the width becomes 430; without it, dx is -30 and the width becomes 370.
					int dx = e.x - dragStart.x;
					if (!flipX) dx = -dx;
					trect.width = chk.width + dx;
				}
				else {
					trect.width = chk.width;
				}
				if (resizeBottom) {
					int dy = e.y - dragStart.y;
					if (!flipY) dy = -dy;
					trect.height = chk.height + dy;
				}
				else {
					trect.height = chk.height;
				}
				if (moveLeft) {
					// With moveLeft, x moves by the same offset, so at e.x 930 x becomes chk.x +
					// 30 while the width shrinks by 30.
					trect.x = chk.x + e.x - dragStart.x;
				}
				else {
					trect.x = chk.x;
				}
				if (moveTop) {
					trect.y = chk.y + e.y - dragStart.y;
				}
				else {
					trect.y = chk.y;
				}
				// The outline's top is never allowed above the top of the display.
				if(trect.y < 0){
					trect.y = 0;
				}
				tracker.setRectangles(new Rectangle[] { trect });
			}
		});

		if (!tracker.open())
			return;

		// The minimum size is applied only on release, so the outline can be smaller than it
		// during the drag.
		applyMinBounds(tracker.getRectangles() [0]);

		dragStart = null;
	}

	/**
	 * The tracked rectangle becomes the shell's full bounds; a width of 60, for example, is raised
	 * to minWidth (100 by default).
	 */
	private void applyMinBounds(Rectangle rect)
	{
		rect.width = Math.max(minWidth, rect.width);
		rect.height = Math.max(minHeight, rect.height);
		shell.setBounds(rect);
	}

	private void applyMinSize(Point size)
	{
		size.x = Math.max(minWidth, size.x);
		size.y = Math.max(minHeight, size.y);
		shell.setSize(size);
	}

    /**
     * Goes through Shell.close, so close listeners on the shell still see the request.
     */
    public void closeWindow()
    {
        shell.close();
    }

    /**
     * Created on first use and reused by later moves and resizes.
     */
    Tracker tracker;

   /**
    * Once set, these bounds take priority whenever the window leaves the maximized state,
    * including when it is minimized from maximized.
    */
   public void rememberNormalBounds(Rectangle normalBounds) { 
	   PrintInfoUtil.print(" size: "+normalBounds);
	   this.normalBounds = normalBounds;
   }
   private Rectangle normalBounds;

	/**
	 * Reports the strip state kept by toggleMinimize, not the OS minimized state.
	 */
	public boolean isWindowMinimized() {
		return minimized;
	}
	public Composite getContentArea()
	{
		return contentArea;
	}
	public CLabel getTitleLabel()
	{
		return titleLabel;
	}
	
	/**
	 * Requires closeEnabled to have been true during createLayout; otherwise closeButton is null.
	 */
	public void setCloseButtonEnabled(boolean enabled)
	{
		closeButton.setEnabled(enabled);
	}
	
	public Label getIconLabel()
	{
		return iconLabel;
	}
	
	/**
	 * 边框：内容区两侧的分隔线
	 */
	public void setBorderVisible(boolean visible)
	{
		// After createLayout the two fields refer to the separators beside the content area, so
		// the title-row separators are not affected.
		separatorLeft.setVisible(visible);
		separatorRight.setVisible(visible);
	}
	
	/**
	 * 阴影：上下边框及底部两角的背景图
	 */
	public void setShadowVisible(boolean visible)
	{
		// The top corners are not affected.
		topBorder.setVisible(visible);
		bottomBorder.setVisible(visible);
		bottomLeftCorner.setVisible(visible);
		bottomRightCorner.setVisible(visible);
	}
	
	public void setTitleBarVisible(boolean visible)
	{
		((GridData) titleBar.getLayoutData()).exclude = !visible;
		titleBar.setVisible(visible);
		shell.layout();
	}
	
	public Composite getTitleBar()
	{
		return titleBar;
	}
	@Override
	public void refreshSkin() {
	}
	@Override
	public void initData() {
	}
	@Override
	public boolean saveOrUpate() {
		// Always returns false.
		return false;
	}
	@Override
	public Control getLeftControl() {
		// These accessors give the content-row separators and the two border labels to code
		// working through IBorderControlProvider.
		return separatorLeft;
	}
	@Override
	public Control getRightControl() {
		return separatorRight;
	}
	@Override
	public Control getTopControl() {
		return topBorder;
	}
	@Override
	public Control getBottomControl() {
		return bottomBorder;
	}
	public Composite getBottomLeftCorner() {
		return bottomLeftCorner;
	}
	public Composite getBottomRightCorner() {
		return bottomRightCorner;
	}

	/**
	 * Handles resizing from one border piece; as an inner class it shares dragStart and the
	 * Tracker with the styler.
	 */
	class ExtrudeListener extends MouseAdapter implements MouseMoveListener
    {
        /**
         * Six flags in the order resizeWithTracker takes them: moveLeft, moveTop, resizeRight,
         * resizeBottom, flipX, flipY.
         */
        boolean[] edges = new boolean[6];

        public ExtrudeListener(boolean[] settings)
        {
            // At most six values are copied; a shorter array leaves the remaining flags false.
            for (int i = 0; i < settings.length; i ++)
            {
                if (i >= edges.length)
                    break;

                edges[i] = settings[i];
            }
        }

        public void mouseDown(MouseEvent e)
        {
            // The press point is relative to the border piece that was pressed.
            dragStart = new Point(e.x, e.y);
        }

        public void mouseUp(MouseEvent e)
        {
            dragStart = null;
        }

        public void mouseMove(MouseEvent e)
        {
            // The first move after a press starts the resize. resizeWithTracker then blocks inside
            // the Tracker until release, so later moves from the same press find dragStart null.
            if (dragStart != null) {
                 // convert coordinates back to the display size
                dragStart = display.map(
                    (Control) e.widget, null, dragStart
                );

                resizeWithTracker(
                	edges[0], edges[1],
                	edges[2], edges[3],
                	edges[4], edges[5]
                );
                dragStart = null;
            }
        }
    };
}
