/*
 * Shows a borderless-style window that loads a session-specific web page in an embedded browser,
 * with an animated loading panel until the page finishes. The constructor sizes the shell to its
 * background skin image, builds the content and centres it on the primary monitor. The top bar
 * carries the title and the minimise and close buttons, and it doubles as a drag handle.
 * Mouse-down on the bar records a start point, and a later move hands off to an SWT Tracker that
 * lets the user place the window. The dragStart and tracker fields are shared between those
 * listeners.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.swt.widgets.Widget;

/**
 * 微型网站 视图
 *
 */
public class Minisite extends Shell implements ResourceUiInterface {

	/**
	 * Hidden until the first page load completes, and disposed when the shell closes.
	 */
	private Browser browser;

	private Composite topBar;
	private Label logoLabel;

	/**
	 * Press point relative to the pressed widget, set only for the left button. Null means no drag
	 * is pending; it is cleared after a drag or a click.
	 */
	private Point dragStart;
	/**
	 * Reused across drags and recreated only when it is missing or has been disposed.
	 */
	Tracker tracker; //SWT提供的弹性拖曳器

	public Minisite(Shell parent, int style) {
		// The shell size is taken from the background image bounds so the skin picture covers it
		// exactly. INHERIT_FORCE makes the child widgets draw over that image.
		super(parent.getDisplay(), style);
		setImages(new Image[] {
				swtResources.getImage(R.main_ks16),
				swtResources.getImage(R.main_ks32),
				swtResources.getImage(R.main_ks48) });
		setText(Messages.minisite);
		Image _bgImage = swtResources.getImage(R.main_minisite);
		Rectangle _rect = _bgImage.getBounds();
		setSize(_rect.width, _rect.height);
		setBackgroundImage(_bgImage);
		setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginLeft = 2;
		gridLayout.marginRight = 2;
		gridLayout.marginBottom = 2;
		setLayout(gridLayout);
		// centerShell reads getBounds, so it has to run after setSize above.
		initContent();
		centerShell(this);
	}

	/**
	 * Empty override that SWT requires before Shell may be subclassed; without it the constructor
	 * throws.
	 */
	@Override
	protected void checkSubclass() {}

	private void initContent() {

		// A 47-pixel bar with five grid columns: logo, title, a stretching filler, minimise and
		// close.
		topBar = new Composite(this, SWT.NONE);
		GridData _topBarLd = new GridData(GridData.FILL_HORIZONTAL);
		_topBarLd.heightHint = 47;
		topBar.setLayoutData(_topBarLd);
		GridLayout _twtlt = frameUtil.createGridLayout(5);
		_twtlt.marginRight = 10;
		topBar.setLayout(_twtlt);

		logoLabel = projectGuiUtil.createLabel(topBar, SWT.NONE);
		GridData _logoLabelLeftLd = new GridData();
		_logoLabelLeftLd.widthHint = 215;
		logoLabel.setLayoutData(_logoLabelLeftLd);

		Label minisiteTitleLabel = projectGuiUtil.createLabel(topBar, SWT.NONE, Messages.minisite);
		GridData _titleLabelLd = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		_titleLabelLd.verticalIndent = 15;
		minisiteTitleLabel.setLayoutData(_titleLabelLd);
		minisiteTitleLabel.setForeground(swtResources.getColor(R.color_white));

		// Reassigns the field, so from here on logoLabel is the stretching filler label. The drag
		// listeners therefore attach to this label and to topBar, not to the 215-pixel logo label.
		logoLabel = projectGuiUtil.createLabel(topBar, SWT.NONE);
		logoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final KSArrowBtn _minTopArrow = new KSArrowBtn(topBar, SWT.UP);
		_minTopArrow.initImageWithFrames(R.main_min, 3, new Listener(){
			@Override
			public void handleEvent(Event arg0) {
				Minisite.this.getShell().setMinimized(true);
			}
		});
		// Keeps the button's own width and height hints but swaps in top-aligned layout data.
		GridData _minTopArrowLd = (GridData)_minTopArrow.getLayoutData();
		GridData _minTopArrowNewLd = new GridData(SWT.FILL, SWT.BEGINNING, false, true);
		_minTopArrowNewLd.widthHint = _minTopArrowLd.widthHint;
		_minTopArrowNewLd.heightHint = _minTopArrowLd.heightHint;
		_minTopArrow.setLayoutData(_minTopArrowNewLd);

		final KSArrowBtn _closeTopArrow = new KSArrowBtn(topBar, SWT.UP);
		_closeTopArrow.initImageWithFrames(R.main_close, 3, new Listener(){
			@Override
			public void handleEvent(Event arg0) {
				Minisite.this.getShell().close();
			}
		});
		GridData _closeTopArrowLd = (GridData)_closeTopArrow.getLayoutData();
		GridData _closeTopArrowNewLd = new GridData(SWT.FILL, SWT.BEGINNING, false, true);
		_closeTopArrowNewLd.widthHint = _closeTopArrowLd.widthHint;
		_closeTopArrowNewLd.heightHint = _closeTopArrowLd.heightHint;
		_closeTopArrow.setLayoutData(_closeTopArrowNewLd);

		// Occupies the body of the window while the page loads and is disposed on completion.
		final Composite loadingPanel = new Composite(this, SWT.NONE);
		loadingPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		loadingPanel.setLayout(new GridLayout(1, false));
		loadingPanel.setBackground(swtResources.getColor(R.color_white));
		loadingPanel.setBackgroundMode(SWT.INHERIT_FORCE);

		final ImageLoader loader = new ImageLoader();
		// Loads every frame of the animated loading image so ImageViewer can play it repeatCount
		// times.
		ImageData[] datas = loader.load(FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading));
		final ImageViewer loadingViewer = new ImageViewer(loadingPanel,SWT.NONE);
		loadingViewer.setImages(datas,loader.repeatCount);
		loadingViewer.setLayoutData(new GridData(GridData.CENTER,GridData.END,true,true));

		Label tipLabel = projectGuiUtil.createLabel(loadingPanel, SWT.NONE, "正在加载页面，请稍候...");
		tipLabel.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING,true,true));

		// Gets FILL_BOTH layout data only in the completed handler, after the loading panel is
		// gone.
		final KsEnableVisiblePanel browserPanel = new KsEnableVisiblePanel(this, SWT.NONE);
		browserPanel.setLayout(new FillLayout());

		browser = new Browser(browserPanel, SWT.NONE);
		browser.setVisible(false);

		// 页面加载完成后移除加载提示并显示浏览器
		browser.addProgressListener(new ProgressAdapter() {

			@Override
			public void completed(ProgressEvent event) {

				if (!loadingViewer.isDisposed()) {
					loadingViewer.dispose();
				}
				if (!loadingPanel.isDisposed()) {
					loadingPanel.dispose();
				}
				browserPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
				browser.setVisible(true);
				browserPanel.layout();
				Minisite.this.getShell().layout();
			}

		});

		addDragListeners();

		// Disposes the browser as the shell closes.
		getShell().addShellListener(new ShellAdapter(){
			@Override
			public void shellClosed(ShellEvent e) {
				browser.dispose();
			}
		});

		getShell().addControlListener(new ControlListener(){
			public void controlResized(ControlEvent e) {
				// Rounded corners with radius 3 are re-applied on every resize.
				frameUtil.roundCorners(Minisite.this.getShell(), 3);
			}

			public void controlMoved(ControlEvent e) {
				PrintInfoUtil.print("------------MainShell--controlMoved--------------");
			}
		});

		MainCtrl mainCtrl = MainCtrl.getInstance();
		// The session token string gets a lang query parameter for the current skin. For example,
		// token T with skin S becomes T?lang=S.
		String sessionToken = KSUtil.getString(mainCtrl.getSessionToken()) + "?lang=" + SWTResourceManager.SKIN_NAME;
		browser.setUrl(sessionToken);

	}

	private void addDragListeners(){

		// A single listener instance serves both the bar and the label, and the widget check below
		// separates them from any other source.
		MouseClickListener _topListener =new MouseClickListener() {

			public void mouseDown(MouseEvent e) {
				Widget w = e.widget;
				if (w == topBar || w == logoLabel) {
					if (e.button == 1) {
						dragStart = new Point(e.x, e.y);
					}
				}
			}

			@Override
			public void mouseClick(MouseEvent e) {
				Widget w = e.widget;
				// A click without a sufficient move cancels the pending drag.
				dragStart = null;
			}
		};
		logoLabel.addMouseListener(_topListener);
		topBar.addMouseListener(_topListener);

		MouseMoveListener _topMoveListener = new MouseMoveListener()  {

			@Override
			public void mouseMove(MouseEvent e) {
				Widget w = e.widget;
				if (w == topBar || w == logoLabel) {
					// Ignores moves when no left-button press was recorded.
					if (dragStart == null) return;
					int deltaX = dragStart.x - e.x;
					int deltaY = dragStart.y - e.y;
					// Movement under 8 pixels on both axes is ignored as jitter. A press at (10,5)
					// followed by a move to (15,9) gives deltas (-5,-4) and does nothing, while a
					// move to (20,5) gives deltaX -10 and starts the drag.
					if (Math.abs(deltaX) < 8 && Math.abs(deltaY) < 8) return;
					moveWindow(deltaX, deltaY);
					dragStart = null;
				}
			}

		};
		logoLabel.addMouseMoveListener(_topMoveListener);
		topBar.addMouseMoveListener(_topMoveListener);

	}

	/**
	 * 移动窗口
	 * @param deltaX
	 * @param deltaY
	 */
	protected void moveWindow(int deltaX, int deltaY) {
		// Guards against a drag that was already consumed.
		if (dragStart == null) return;
		Rectangle clientArea = getClientArea();
		// The tracker works in display coordinates, so the client area is mapped from shell
		// coordinates first.
		Rectangle rectScreen = getDisplay().map(this, null, clientArea);
		if(tracker == null || tracker.isDisposed()){
			tracker = new Tracker(this.getDisplay(), SWT.NONE);
		}else{
			// Strips any SWT.Move listeners left on a reused tracker.
			clearTrackerListeners();
		}
		tracker.setStippled(true);
		tracker.setRectangles(new Rectangle[] { rectScreen });
		// open blocks until the user releases the mouse. It returns false when the drag is
		// cancelled, for example with Esc, and the window then stays where it is.
		if (!tracker.open()) return;
		rectScreen = tracker.getRectangles()[0];
		getShell().setLocation(rectScreen.x, rectScreen.y);
		dragStart = null;
	}

	private void clearTrackerListeners(){
		Listener[] ls = tracker.getListeners(SWT.Move);
		if(ls != null){
			for (int i = 0; i < ls.length; i++) {
				tracker.removeListener(SWT.Move,ls[i]);
			}
		}
	}

	/**
	 * Uses only the width and height of the primary monitor, not its origin. A 600x400 shell on a
	 * 1920x1080 screen lands at (660,340).
	 */
	public static void centerShell(Shell aShell){
		if(aShell == null || aShell.isDisposed()) return;

		Display display = aShell.getDisplay();
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		int screenWidth = bounds.width;
		int screenHeight = bounds.height;

		aShell.setLocation(screenWidth/2 - aShell.getBounds().width/2, screenHeight/2 - aShell.getBounds().height/2);
	}

	@Override
	public void refreshSkin() { }

	@Override
	public void initData() { }

	@Override
	public boolean saveOrUpate() {
		return false;
	}

}
