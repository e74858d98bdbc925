/*
 * Shows an untrimmed tool shell for picking emoticons: one tab of 60 built-in images and one paged
 * tab of user-added images, each laid out as a 13-column grid of 65 cells. Clicking a cell hides
 * the popup and passes the emoticon name to the message controller, which inserts it into the
 * editor. Each grid is filled the first time its tab is selected. The custom grid keeps its 65
 * labels, and refreshGrid swaps their images, data and listeners for each page of files from
 * KSEmoticonCtrl. Toolbar labels and per-cell context menus add, sync, delete and page through
 * custom images, and all of them share currentPage and totalPages.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.dialogList.KSEmoticonCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 表情选择弹出窗口
 */
public class KSEmoticon extends KSEmoticonBase {

	/**
	 * Receives chosen emoticons; each insert first focuses the editor, then inserts the name.
	 */
	private MessageCtrl	messageCtrl	;
	
	/**
	 * Supplies custom emoticon files one page of pageSize at a time, and saves, deletes and syncs
	 * them.
	 */
	private KSEmoticonCtrl	emoticonCtrl;
	
	/**
	 * Vertical offset used by showAt: the popup's top edge is placed this many pixels above the
	 * given y.
	 */
	private int						popupHeight	;

	/**主题**/
	private String mainVer;
	
	/**
	 * Set in initView before the tabs are built, because createTab and selectTab read it to pick
	 * images, indents and fonts.
	 */
	private boolean isDirStyle=false;
	
	/**自定义表情的分页大小*/
	private int pageSize = 65;
	
	//表情分类导航一
	private Composite defaultTab;
	
	//表情分类导航二
	private Composite customTab;
	
	//工具导航栏
	private CLabel addButton;
	private CLabel syncButton;
	private CLabel prevButton;
	private CLabel nextButton;
	private CLabel pageLabel;

	//内容区域
	private Composite contentArea;
	private StackLayout stackLayout;
	
	//关闭区
	private Rectangle closeArea;
	
	/**
	 * Frame index into the three-frame close sprite: 0 normal, 1 hover, 2 pressed.
	 */
	private int closeButtonState = 0;
	
	//当前选中
	private Composite selectedTab;
	
	/**
	 * Custom-grid cells keyed 0 to pageSize-1; stays empty until the custom tab is first shown,
	 * and refreshGrid does nothing while it is empty.
	 */
	private Map<Integer, Label> pageLabels = new HashMap<Integer, Label>();
	private Composite gridPanel;
	private MouseListener defaultClickHandler;
	private MouseTrackListener hoverListener;
	private Menu contextMenu;
	private MenuItem addMenuItem;
	private MenuItem refreshMenuItem;
	/**
	 * Sized from pageSize, which works only because pageSize is declared and initialised above
	 * this field; field initialisers run in textual order. Indexed by custom cell position.
	 */
	private MenuItem[] deleteMenuItems = new MenuItem[pageSize];
	private MenuItem deleteMenuItem;
	private MenuItem closeMenuItem;
	private int totalPages;
	private MouseListener customClickListener;
	
	private Shell parentShell;
	
	/**
	 * One-based page of the custom grid; updateNavButtons rewrites it after every redraw.
	 */
	private int currentPage = 1;
	
	/**
	 * Tracks the last value passed to setVisible, which isVisible returns instead of asking the
	 * widget.
	 */
	private boolean visible;
	
	private Map<Integer, Image> defaultImages = new HashMap<Integer, Image>();
	
	/**
	 * Holds the 60 default emoticon images under keys "1" to "60"; it is disposed when the shell
	 * closes.
	 */
	private ImageRegistry imageRegistry = new ImageRegistry();
	
	/**
	 * Widget data keys: default cells store their number under nameKey, custom cells store their
	 * file name under cnameKey.
	 */
	private final String nameKey = "name";
	private final String cnameKey = "cname";
	
	/**
	 * 构造方法
	 * @param parent
	 */
	public KSEmoticon(Shell parent) {
		// TOOL with NO_TRIM gives a popup without a title bar or border, so its shape comes from
		// the region set in initView.
		super(parent,SWT.TOOL | SWT.NO_TRIM);
		this.messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		this.parentShell = parent;
		// The controller splits the custom files into pages of the same size as the grid, so one
		// page fills the grid exactly.
		this.emoticonCtrl = new KSEmoticonCtrl(pageSize);
		// initView has to run before popupHeight is set only if it used popupHeight, and it does
		// not, so this order is not required.
		initView();
		popupHeight = 260;
	}
	
	private void initView(){
		
		mainVer = myDao.getBaseConfigValue("mainver");
		
		Image image;
		// The flat look is chosen either by the "mainver" setting or by the active skin; either
		// one switches every background and tab image to the dir variants.
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainVer) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME) ){
			isDirStyle=true;
			image = swtResources.getImage(R.main_emdirBack);
		}else{
			isDirStyle=false;
			image = swtResources.getImage(R.main_emBack);
		}
		// The shell takes the exact size of the background image, and its region is cut from that
		// image so transparent parts fall outside the window.
		setSize(image.getBounds().width, image.getBounds().height);
		setLayout(new FillLayout());
		Region region = KSUtil.getRegion(image);
		setRegion(region);
		region.dispose();
		setBackgroundImage(image);
		setBackgroundMode(SWT.INHERIT_FORCE);
		// Builds the widgets first; registerListeners dereferences the toolbar labels that
		// createToolbar creates inside buildPanels.
		buildPanels(this);
		registerListeners();
	}
		
	//构建导航栏
	private void buildPanels(Composite parent) {
		//创建一个栈布局对象
		stackLayout = new StackLayout();
		
		//创建一个Composite对象
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		composite.setLayout(gridLayout);
		
		Composite tabPanel = new Composite(composite, SWT.NONE);
		GridLayout tabLayout = frameUtil.createGridLayout(3);
		tabLayout.horizontalSpacing = 10;
		tabLayout.marginBottom=3;
		tabLayout.marginTop=5;
		tabLayout.marginLeft=15;
		tabLayout.marginRight=9;
		tabPanel.setLayout(tabLayout);
		GridData tabGridata = new GridData(GridData.FILL_HORIZONTAL);
		tabPanel.setLayoutData(tabGridata);
		
		Composite gridPanel = new Composite(composite, SWT.NONE);
		GridLayout tableLayout = new GridLayout(1,false);
		tableLayout.marginLeft=5;
		tableLayout.marginRight=7;
		// The flat skin gets an extra bottom margin under the emoticon grid.
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainVer) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME) ){
			tableLayout.marginBottom=7;
		}
		gridPanel.setLayout(tableLayout);
		gridPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// contentArea stacks one grid panel per tab; selectTab brings the chosen one to the top.
		contentArea = new Composite(gridPanel, SWT.NONE);
		contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contentArea.setLayout(stackLayout);
		
		//标签一
		defaultTab = createTab(tabPanel, Messages.base_defaultexpression, contentArea);
		
		//标签二
		customTab = createTab(tabPanel, Messages.base_customavatars, contentArea);
		
		//底部功能栏
		createToolbar(composite);
		
		//将标签一置为的选中状态.
		selectTab(defaultTab);
		
		// The close button is not a widget: it is painted onto the tab row and hit-tested against
		// closeArea.
		addCloseButtonListeners(tabPanel);
	}
	
	/**
	 * Makes the painted close button work: hovering and pressing change closeButtonState and
	 * trigger a repaint, and a release inside the area hides the popup.
	 */
	private void addCloseButtonListeners(final Composite target){
		if(null == target)
			return;
		target.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				int padding = 0;
				fillCloseButton(target, e.gc, padding, padding + 0, 10);
			}
		});
		target.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				// Resets to the normal frame when the pointer leaves the row, so the button does
				// not stay highlighted.
				if (closeButtonState != 0) {
					closeButtonState = 0;
					target.redraw();
				}
			}

			public void mouseHover(MouseEvent e) {
			}
		});
		target.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				Point clickedAt = new Point(e.x, e.y);
				// closeArea is null until the first paint, so moves before that never highlight
				// the button.
				if(closeArea != null && closeArea.contains(clickedAt)) {
					closeButtonState = 1;
					target.redraw();
				}else if (closeButtonState != 0) {
					closeButtonState = 0;
					target.redraw();
				}
			}
		});
		target.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Point clickedAt = new Point(e.x, e.y);
				if(closeArea != null && closeArea.contains(clickedAt)) {
					closeButtonState = 2;
					target.redraw();
				}
			}

			public void mouseUp(MouseEvent e) {
				Point clickedAt = new Point(e.x, e.y);
				// The popup hides only when the release also falls inside the button; pressing
				// inside and releasing outside keeps state 2 until the next move or exit.
				if(closeArea != null && closeArea.contains(clickedAt)) {
					closeButtonState = 0;
					target.redraw();
					if(KSEmoticon.this != null && !KSEmoticon.this.isDisposed()){
						KSEmoticon.this.setVisible(false);
					}
				}
			}
		});
	}
	
	/**
	 * Draws one frame of a sprite that holds three equal frames side by side. For example, with a
	 * 60-px-wide sprite and a 300-px client width, w=20 and x=300-20-2=278; state 1 copies source
	 * x 20 to 40 to (278, y). The hit area is recomputed on every paint so it follows resizes.
	 */
	private void fillCloseButton(final Composite parent, GC gc, int x, int y, int round) {
		Image arrows = ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.main_close);
		int w = arrows.getBounds().width / 3;
		int h = arrows.getBounds().height;
		int clipPoint = parent.getClientArea().width - w - 2;
		closeArea = new Rectangle(clipPoint, y, w, h);
		gc.drawImage(arrows, w * closeButtonState , 0, w, h, clipPoint, y,w, h);
	}
	
	/**
	 * Creates a tab header sized to the selected-tab image and, when content is given, a 13-column
	 * grid panel inside the stack. The label is stored under KS.VALUE and the grid under KS.NAME,
	 * and selectTab reads both keys.
	 */
	private Composite createTab(Composite parent, String name, Composite content){
		Composite panel = new Composite(parent, SWT.NONE);

		Image image = swtResources.getImage(R.main_emSel);
		final int tipH = image.getBounds().height;
		GridData layoutData = new GridData(image.getBounds().width, tipH);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		//平面皮肤
		if(isDirStyle){
			layoutData.verticalIndent=0;
			layoutData.heightHint=tipH+2;
		}else{
			layoutData.verticalIndent = 8;
		}
		panel.setLayoutData(layoutData);
		panel.setLayout(gridLayout);
		CLabel nameLabel = projectGuiUtil.createCLabel(panel, SWT.NONE, name);
		GridData fillGridData = new GridData(GridData.CENTER, GridData.CENTER, true, false);
		fillGridData.verticalIndent = 2;
		nameLabel.setLayoutData(fillGridData);
		if(isDirStyle){
			nameLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));
			nameLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		}
		panel.setData(KS.VALUE, nameLabel);
		// Only the label reacts to clicks, so clicking the tab's padding outside the label does
		// not switch tabs.
		nameLabel.addMouseListener(new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				selectTab(panel);
			}
		});
		if (content != null) {
			Composite gridPanel = new Composite(content, SWT.DOUBLE_BUFFERED);
			// 13 columns with 65 cells gives five rows per page.
			GridLayout tableLayout = frameUtil.createGridLayout(13);
			tableLayout.horizontalSpacing = 1;
			tableLayout.verticalSpacing = 1;
			tableLayout.marginLeft = 1;
			tableLayout.marginRight = 1;
			tableLayout.marginTop = 1;
			tableLayout.marginBottom = 1;
			gridPanel.setLayout(tableLayout);
			gridPanel.setBackground(swtResources.getColor(R.color_blued7));
			gridPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			panel.setData(KS.NAME, gridPanel);
		}
		return panel;
	}
	
	/**
	 * Switches tabs: resets the old tab's look, gives the new one the selected image, a matching
	 * region and label colours, fills its grid on the first visit, and raises its grid in the
	 * stack. Selecting the tab that is already selected does nothing.
	 */
	private void selectTab(Composite group) {
		if (group == null || group.equals(selectedTab))
			return;
		if (selectedTab != null && !selectedTab.isDisposed()) {
			selectedTab.setBackgroundImage(null);
			CLabel nameLabel = (CLabel) selectedTab.getData(KS.VALUE);
			nameLabel.setForeground(swtResources.getColor(R.color_black));
			if(isDirStyle){
				nameLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
			}
		}
		selectedTab = group;
		Image image ;
		if(isDirStyle){
			image = swtResources.getImage(R.main_emdirSel);
		}else{
			image = swtResources.getImage(R.main_emSel);
		}
		group.setBackgroundImage(image);
		
		// The tab is reshaped to the selection image, so its corners follow that image.
		Region region = KSUtil.getRegion(image);
		
		group.setRegion(region);
		region.dispose();
		
		CLabel tabLabel = (CLabel) group.getData(KS.VALUE);
		if(isDirStyle){
			tabLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.BOLD));
			tabLabel.setForeground(swtResources.getColor(R.color_black));
		}else{
			tabLabel.setForeground(swtResources.getColor(R.color_white));
		}
		Composite gridPanel = (Composite) group.getData(KS.NAME);
		Control[] children = gridPanel.getChildren();
		// An empty grid means this tab has not been visited yet; filling only once keeps the
		// loaded images and cells across tab switches.
		if (children == null || children.length < 1) {
			if (group == defaultTab) {
				fillDefaultGrid(gridPanel);
				gridPanel.layout();
			} else if (group == customTab) {
				fillCustomGrid(gridPanel);
				gridPanel.layout();
			}
		}
		// Add, sync and paging only apply to custom emoticons, so the toolbar is hidden on the
		// default tab.
		if (group == defaultTab) {
			setToolbarVisible(false);
		} else if (group == customTab) {
			setToolbarVisible(true);
		}
		stackLayout.topControl = gridPanel;
		contentArea.layout();
	}
	
	//边框
	private void styleFrame(Composite frame) {
		frame.setBackground(swtResources.getColor(R.color_white));
		frame.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {

				Image infoTip = ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.main_newface);
				GC gc = e.gc;
				Composite field = (Composite) e.widget;
				Rectangle bounds = field.getClientArea();
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_graydc));
				gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
				gc.drawImage(infoTip, 0, 0);
			}
		});
	}
	
	/**
	 * Creates the 65 reusable custom cells, each with its own context menu whose delete item
	 * starts disabled. It then builds the click listener and shows the current page without
	 * jumping to a new last page.
	 */
	private void fillCustomGrid(Composite gridPanel) {
		this.gridPanel = gridPanel;
		for (int i = 0; i < pageSize; i++) {
			Label imageCell = projectGuiUtil.createLabel(this.gridPanel, SWT.NONE);
			imageCell.addMouseTrackListener(hoverCursorListener());
			pageLabels.put(i, imageCell);
			createContextMenu(i, imageCell, false);
			imageCell.setBackground(swtResources.getColor(R.color_white));
			imageCell.setLayoutData(new GridData(32, 35));
		}
		// The listener must exist before refreshGrid, because refreshGrid attaches it to every
		// cell that gets an image.
		initCustomListeners();
		refreshGrid(currentPage, false);
	}
	
	/**
	 * Fills cells 1 to 65 with the default images in order; cells past the number of loaded images
	 * stay blank and get no listeners. With 60 images, cells 61 to 65 are empty white squares.
	 */
	private void fillDefaultGrid(Composite gridPanel) {
		Map<Integer, Image> images = loadDefaultImages();
		for (int i = 1; i <= pageSize; i++) {
			Label imageCell = projectGuiUtil.createLabel(gridPanel, SWT.NONE);
			if(i<=images.size()){
				imageCell.setImage(images.get(i));
				// The stored number is the name handed to insertEmoticon when the cell is clicked.
				imageCell.setData(nameKey, i+"");
				imageCell.addMouseTrackListener(hoverCursorListener());
				imageCell.addMouseListener(defaultClickListener());
			}
			imageCell.setBackground(swtResources.getColor(R.color_white));
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			layoutData.widthHint = 32;
			layoutData.heightHint = 34;
			imageCell.setLayoutData(layoutData);
		}
	}
	
	private void createToolbar(Composite composite) {
		Composite thirdRow = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(10, false);
		gridLayout.marginLeft = 8;
		thirdRow.setLayout(gridLayout);
		GridData thirdGridData = new GridData(GridData.FILL_HORIZONTAL);
		thirdRow.setLayoutData(thirdGridData);
		
		addButton = createToolLabel(thirdRow, Messages.base_add);
		syncButton = createToolLabel(thirdRow, Messages.base_synchro);
		// The empty centred label expands to fill the row, which pushes the previous and next
		// labels to the right edge; refreshGrid later writes "page/total" into it.
		pageLabel = createStyledLabel(thirdRow, "", SWT.CENTER);
		pageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		prevButton = createToolLabel(thirdRow, Messages.base_previouspage);
		nextButton = createToolLabel(thirdRow, Messages.base_nextpage);
	}
	
	private void setToolbarVisible(boolean enabled) {
		if (addButton != null && !addButton.isDisposed()) {
			addButton.setVisible(enabled);
		}
		if (syncButton != null && !syncButton.isDisposed()) {
			syncButton.setVisible(enabled);
		}
		if (pageLabel != null && !pageLabel.isDisposed()) {
			pageLabel.setVisible(enabled);
		}
		if (prevButton != null && !prevButton.isDisposed()) {
			prevButton.setVisible(enabled);
		}
		if (nextButton != null && !nextButton.isDisposed()) {
			nextButton.setVisible(enabled);
			// Relayout is done once, after the last label changes, so the row reflows around the
			// shown or hidden labels.
			nextButton.getParent().layout();
		}
	}
	
	private CLabel createToolLabel(Composite parent, String name) {
		return createStyledLabel(parent, name, SWT.NONE);
	}

	private CLabel createStyledLabel(Composite parent, String name, int alignment) {
		CLabel cLabel = projectGuiUtil.createCLabel(parent, alignment, name);
		cLabel.setForeground(swtResources.getColor(R.color_blue00));
		return cLabel;
	}
	
	@Override
	public void emptyHook() {
		showPage(currentPage);
	}
	
	/**
	 * Greys out and disables the custom toolbar, custom grid and refresh item, for example while a
	 * sync runs. Re-enabling restores the previous and next labels from currentPage rather than
	 * turning both on. It does nothing until the custom grid has created its menus.
	 */
	public void setToolbarEnabled(boolean enabled) {
		if (refreshMenuItem == null || syncButton == null) {
			return;
		}
		if (enabled) {
			syncButton.setForeground(swtResources.getColor(R.color_blue00));
			addButton.setForeground(swtResources.getColor(R.color_blue00));
			updateNavButtons(currentPage);
		} else {
			syncButton.setForeground(swtResources.getColor(R.color_gray72));
			addButton.setForeground(swtResources.getColor(R.color_gray72));
			prevButton.setForeground(swtResources.getColor(R.color_gray72));
			nextButton.setForeground(swtResources.getColor(R.color_gray72));
			prevButton.setEnabled(enabled);
			nextButton.setEnabled(enabled);
		}
		if (gridPanel != null) {
			gridPanel.setEnabled(enabled);
		}
		addButton.setEnabled(enabled);
		syncButton.setEnabled(enabled);
		// refreshMenuItem is the field createContextMenu assigns last, so this affects the refresh
		// item of the most recently created cell menu.
		refreshMenuItem.setEnabled(enabled);
	}
	
	/**插入默认表情*/
	private void sendNamedEmoticon(String emoticon) {
		messageCtrl.focusEditorDefault();
		messageCtrl.insertEmoticon(emoticon);
	}
	
	/**插入自定义表情*/
	private void sendCustomEmoticon(String emoticon){
		messageCtrl.focusEditorDefault();
		messageCtrl.insertCustomEmoticon(emoticon);
	}
	
	/**
	 * One lazily created listener is shared by every default cell. It reacts only to the left
	 * button and hides the popup before inserting the stored number.
	 */
	private MouseListener defaultClickListener() {
		if (defaultClickHandler == null) {
			defaultClickHandler = new MouseClickListener() {
				public void mouseClick(MouseEvent e) {
					if (e.button != 1) {
						return;
					}
					String name = (String) ((Label) e.getSource()).getData(nameKey);
					if (name!=null) {
						setVisible(false);
						sendNamedEmoticon(name);
					}
				}
			};
		}
		return defaultClickHandler;
	}
	
	/**
	 * Builds the add, refresh, delete and close menu for one cell. The shared menu fields are
	 * reassigned on every call, so only deleteMenuItems keeps each cell's own delete item, by
	 * index; a negative id skips that store.
	 */
	private void createContextMenu(int id, final Control control, boolean enabled) {
		contextMenu = new Menu(control);
		addMenuItem = new MenuItem(contextMenu, SWT.PUSH);
		addMenuItem.setText(Messages.base_add);
		refreshMenuItem = new MenuItem(contextMenu, SWT.PUSH);
		refreshMenuItem.setText(Messages.base_refresh);
		deleteMenuItem = new MenuItem(contextMenu, SWT.PUSH);
		deleteMenuItem.setText(Messages.base_del);
		if (!enabled) {
			deleteMenuItem.setEnabled(false);
		} else {
			deleteMenuItem.setEnabled(true);
		}
		
		if (id >= 0) {
			deleteMenuItems[id] = deleteMenuItem;
		}
		new MenuItem(contextMenu, SWT.SEPARATOR);
		closeMenuItem = new MenuItem(contextMenu, SWT.PUSH);
		closeMenuItem.setText(Messages.base_close);
		control.setMenu(contextMenu);
		addMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The page is redrawn right after the dialog so a newly added image can appear;
				// refreshGrid jumps to the last page if the page count grew.
				addCustomEmoticon();
				showPage(currentPage);
			}
		});
		refreshMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disables the whole popup shell, not just the toolbar, while the sync is handed
				// to the controller together with this view.
				setEnabled(false);
				emoticonCtrl.syncEmoticons(getEmoticonView());
			}
		});
		deleteMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// Reads the file name from the cell this menu belongs to; an empty cell has
					// none, and then nothing is deleted.
					String cname = (String) ((Label)control).getData(KSEmoticon.this.cnameKey);
					if(KSUtil.isNotEmpty(cname)){
						emoticonCtrl.deleteImage(KSEmoticon.this.parentShell,cname);
						showPage(currentPage);
					}
				} catch (Exception ex) {
					// Failures are logged and the page is still redrawn, so the grid matches
					// whatever files remain.
					PrintInfoUtil.print("删除自定义表情出错！",ex);
					showPage(currentPage);
				}
			}
		});
		closeMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setVisible(false);
			}
		});
	}
	
	/**
	 * Shared listener that switches the whole popup's cursor to a hand while the pointer is over
	 * an emoticon cell and back to the default on exit.
	 */
	private MouseTrackListener hoverCursorListener() {
		if (hoverListener == null) {
			hoverListener = new MouseTrackAdapter() {
				public void mouseEnter(MouseEvent e) {
					//手型
					KSEmoticon.this.setCursor(ResourceUiInterface.swtResources.getCursor(KS.HAND));
				}

				public void mouseExit(MouseEvent e) {
					//箭头
					KSEmoticon.this.setCursor(null);
				}
			};
		}
		return hoverListener;
	}
	
	//监听
	private void registerListeners() {
		this.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Releases the default emoticon images when the popup is closed.
				defaultImages.clear();
				imageRegistry.dispose();
			}
		});
		
		final Cursor handCursor = swtResources.getCursor(KS.HAND);
		// Unlike the cell listener, this one sets the cursor on the hovered toolbar label itself;
		// errors from disposed widgets are ignored.
		MouseTrackAdapter cursorListener = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				try {
					((Control) e.widget).setCursor(handCursor);
				} catch (Exception ex) {
				}
			}

			public void mouseExit(MouseEvent e) {
				try {
					((Control) e.widget).setCursor(null);
				} catch (Exception ex) {
				}
			}
		};
		addButton.addMouseTrackListener(cursorListener);
		syncButton.addMouseTrackListener(cursorListener);
		prevButton.addMouseTrackListener(cursorListener);
		nextButton.addMouseTrackListener(cursorListener);
		
		// One handler serves all four toolbar labels and tells them apart by event source.
		MouseClickListener clickListener = new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				if (e.getSource() == addButton) {
					addCustomEmoticon();
					showPage(currentPage);
				} else if (e.getSource() == syncButton) {
					setToolbarEnabled(false);
					emoticonCtrl.syncEmoticons(getEmoticonView());
				} else if (e.getSource() == prevButton) {
					// Paging stays within 1 and totalPages. For example, with page 2 of 3, next
					// moves to 3, updateNavButtons disables next, and showPage(3) loads that page.
					if (currentPage > 1) {
						currentPage = currentPage - 1;
					}
					updateNavButtons(currentPage);
					if (currentPage <= 1) {
						currentPage = 1;
					}
					showPage(currentPage);
				} else if (e.getSource() == nextButton) {
					if (currentPage < totalPages) {
						currentPage = currentPage + 1;
					}
					updateNavButtons(currentPage);
					if (currentPage >= totalPages) {
						currentPage = totalPages;
					}
					showPage(currentPage);
				}
			}
		};
		addButton.addMouseListener(clickListener);
		syncButton.addMouseListener(clickListener);
		prevButton.addMouseListener(clickListener);
		nextButton.addMouseListener(clickListener);
	}
	
	/**
	 * Builds the listener that refreshGrid attaches only to custom cells holding an image, so a
	 * left click always finds a file name.
	 */
	public void initCustomListeners() {
		customClickListener = new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				if (e.button != 1) {
					return;
				}
				String cname = (String) ((Label) e.getSource()).getData(cnameKey);
				if (cname != null) {
					if(KSEmoticon.this != null && !KSEmoticon.this.isDisposed()){
						KSEmoticon.this.setVisible(false);
					}
					sendCustomEmoticon(cname);
				}
			}

			// mouseDown fires for any button, including the right button before the context menu
			// opens, so the cell's own delete item is enabled just in time.
			public void mouseDown(MouseEvent e) {
				Integer ex = NumberUtils.object2Integer(((Label) e.getSource()).getData("id"));
				if (ex != null) {
					deleteMenuItems[ex].setEnabled(true);
				}
			}
		};
	}
	
	
	/**
	 * Redraws with pagination on, so a rise in page count moves the view to the new last page.
	 */
	private void showPage(int pageNo) {
		refreshGrid(pageNo, true);
	}
	
	/**
	 * Loads one page of custom files into the 65 cells, after clamping pageNo to 1..totalPages and
	 * updating the page label and navigation. When pagination is on and the page count has grown
	 * past the last known total, it shows the new last page instead. For example, with 1 full
	 * page, adding one file makes the count 2 and page 2 is shown.
	 */
	private void refreshGrid(int pageNo, boolean pagination) {
		if(null == pageLabels || pageLabels.size()<1){
			return;
		}
		if (pageNo <= 1) {
			pageNo = 1;
		}
		List<File> pageFiles = emoticonCtrl.getPageFiles(pageNo);
		int count = emoticonCtrl.getPageCount();
		// totalPages starts at 0, so the first fill with pagination off keeps the requested page.
		if (count > totalPages) {
			if (pagination) {
				pageNo = count;
				pageFiles = emoticonCtrl.getPageFiles(pageNo);
			}
		}
		totalPages = count;
		// With no custom files and a page count of 0, pageNo becomes 0 and the label reads "0/0".
		if (pageNo > totalPages) {
			pageNo = totalPages;
		}
		for (int index = 0; index < pageSize; index++) {
			try {
				Label imageLabel = pageLabels.get(index);
				// Each cell owns the image it shows, so the previous page's image is disposed
				// before the cell is reused.
				Image image = imageLabel.getImage();
				if (image != null && !image.isDisposed()) {
					image.dispose();
					image = null;
				}
				imageLabel.setImage(null);
				imageLabel.setData(null);
				imageLabel.removeMouseListener(customClickListener);
				// The dispose hook of the old image is removed so it cannot run later against an
				// image that is already gone.
				DisposeListener oldDisposer = (DisposeListener) imageLabel.getData("disposer");
				if (oldDisposer != null) {
					imageLabel.removeDisposeListener(oldDisposer);
					imageLabel.setData("disposer", null);
				}
				if(pageFiles != null && pageFiles.size() > index) {
					File file = pageFiles.get(index);
					// A listed file that no longer exists leaves a blank cell with delete
					// disabled.
					if(!file.exists()){
						imageLabel.setData(cnameKey, null);
						imageLabel.setData("id", null);
						deleteMenuItems[index].setEnabled(false);
						continue;
					}
					final String cname = file.getName();
					PrintInfoUtil.print(" name: "+cname);
					// A new Image is created for each visible file on every redraw and is freed
					// either at the next redraw or by the dispose hook below when the label is
					// destroyed.
					final Image ex = new Image(Display.getDefault(), file.getAbsolutePath());
					imageLabel.setImage(ex);
					imageLabel.setData(cnameKey, cname);
					// The cell index lets mouseDown find this cell's delete item.
					imageLabel.setData("id", index);
					imageLabel.addMouseListener(customClickListener);
					DisposeListener disposer = new DisposeListener() {

						@Override
						public void widgetDisposed(DisposeEvent e) {
							if (ex != null && !ex.isDisposed()) {
								ex.dispose();
							}
						}
					};
					imageLabel.setData("disposer", disposer);
					imageLabel.addDisposeListener(disposer);
				} else {
					imageLabel.setData(cnameKey, null);
					imageLabel.setData("id", null);
					deleteMenuItems[index].setEnabled(false);
				}
			} catch (Exception ex) {
				PrintInfoUtil.print("显示自定义表情出错！",ex);
			}
		}
		gridPanel.layout();
		String pageText = pageNo + "/" + totalPages;
		pageLabel.setText(pageText);
		updateNavButtons(pageNo);
	}
	
	/**
	 * Stores pageNo as the current page and enables previous only above page 1 and next only below
	 * totalPages; with 0 pages both stay disabled.
	 */
	private void updateNavButtons(int pageNo) {
		currentPage = pageNo;
		if (pageNo <= 1) {
			prevButton.setForeground(swtResources.getColor(R.color_gray72));
			prevButton.setEnabled(false);
		} else {
			prevButton.setForeground(swtResources.getColor(R.color_blue00));
			prevButton.setEnabled(true);
		}
		if (pageNo >= totalPages) {
			nextButton.setForeground(swtResources.getColor(R.color_gray72));
			nextButton.setEnabled(false);
		} else {
			nextButton.setForeground(swtResources.getColor(R.color_blue00));
			nextButton.setEnabled(true);
		}
	}
	
	/**添加自定义表情**/
	private void addCustomEmoticon() {
		int style = SWT.OPEN;
		FileDialog filedlg = new FileDialog(this, style);
		// The first filter offers all three image types at once; the others narrow the list to one
		// type.
		filedlg.setFilterExtensions(new String[] { "*.jpg;*.png;*.gif", "*.jpg", "*.png", "*.gif" });
		String fn = filedlg.open();
		if (fn != null) {
			// After the controller saves the image, the callback redraws the current page through
			// emptyHook; errors are ignored here.
			emoticonCtrl.saveCustomImage(this,fn,new KsCommCommand(){
				public void doCallback(Object result) {
					emptyHook();
				}
				public void doException(Throwable e) {
				}
			});
		}
		// The popup is made visible again after the dialog closes, whether or not a file was
		// picked.
		if(this != null && !this.isDisposed()){
			this.setVisible(true);
		}
	}

	/**
	 * Places the popup so its top edge is popupHeight above y, meaning it opens upward from that
	 * point: y=700 puts the top at 440. The location is set only when showing, and the shell is
	 * activated in both cases.
	 */
	public void showAt(boolean bShow,int x,int y){
		if (bShow ) {
			setLocation(x, y - popupHeight);
		}
		if(this != null && !this.isDisposed()){
			setVisible(bShow);
		}
		if(this != null && !this.isDisposed()){
			setActive();
		}
	}
	
	/**重写父类的setVisible方法，用于获取当前界面是否隐藏**/
	@Override
	public void setVisible(boolean visible) {
		// Records the requested state as well, so isVisible reflects what was asked for.
		super.setVisible(visible);
		this.visible = visible;
	}
	
	/**返回当前看到的界面**/
	public KSEmoticon getEmoticonView(){
		return this;
	}
	
	/**加载默认表情**/
	public Map<Integer, Image> loadDefaultImages() {
		Image image;
		if (defaultImages.size() == 0) {
			for (int i = 1; i <= 60; i++) {
				String path = FileUtil.getAppPath() + "/images/emoticons/"+i+".gif";
				image = new Image(Display.getDefault(), path);
				// The registry entry and the map value are the same image object, keyed by the
				// same number as text.
				imageRegistry.put(i+"", image);
				defaultImages.put(i, imageRegistry.get(i+""));
			}
		}
		return defaultImages;
	}

	/**返回当前窗口**/
	public Shell getOwnerShell() {
		return this;
	}
	
	/**返回当前界面的隐藏状态**/
	@Override
	public boolean isVisible() {
		// Returns the flag saved by setVisible rather than the widget's own state.
		return visible;
	}
}
