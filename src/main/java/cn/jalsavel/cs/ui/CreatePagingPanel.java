/*
 * Builds a one-row SWT paging bar and turns user actions into calls of the abstract onPageChanged.
 * Link clicks, Enter or focus loss in the page field, and a page-size change all go through
 * gotoPage, which clamps the page to 1..totalPage and passes page and size to the subclass.
 * Results come back through computePaging or applyPaging, which store the current page and then,
 * on the UI thread, refresh the labels, page field and link states. Both paths share currentPage
 * and totalPage, and totalPage changes only inside applyPaging.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSText;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public abstract class CreatePagingPanel implements ResourceUiInterface{
	/**
	 * Upper bound used by gotoPage; starts at 1 and is replaced only inside the UI-thread task of
	 * applyPaging.
	 */
	private int totalPage = 1;// 总页数
	/**
	 * Last page requested or applied; the key and focus handlers compare the typed page with it so
	 * the same page is not loaded twice.
	 */
	private int currentPage = 1;// 当前页
	Label firstButton;
	Label prevButton;
	Text pageInput;//页码输入框
	Label totalPageLabel;// 合计页
	Label nextButton;
	Label lastButton;
	private Combo pageSizeCombo;

	private Label totalCountLabel;// 合计条

	private CLabel visitorLabel;//用来显示独立访客数量

	/**
	 * Empty composite in the left column of root, returned by getPanel; it is created whether or
	 * not the paging controls are.
	 */
	Composite panel;

	/**
	 * 初始化构造方法
	 * 
	 * @param parent
	 *            父容器
	 * @param visible
	 *            是否创建分页控件
	 */
	public CreatePagingPanel(Composite parent, boolean visible) {
		// Any exception while building the widgets is only printed, so a partly built bar can
		// remain and fields meant to be created after the failure stay null.
		try {
			initUI(parent,visible);
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}
	
	/**
	 * Creates the paging widgets and listeners only when visible is true; otherwise the link,
	 * input, label and combo fields stay null, and the null checks in applyPaging and
	 * setLabelState let callers still report paging without error.
	 */
	public void initUI(Composite parent,boolean visible){
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		root.setLayout(createLayout(2));
		root.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes the child controls draw on the white background of root.
		root.setBackgroundMode(SWT.INHERIT_FORCE);

		panel = new Composite(root,SWT.NONE);
		if(visible){
			Composite composite = new KsEnableVisiblePanel(root, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Seventeen columns leave room for all fourteen controls created below, so they lay
			// out in a single row.
			GridLayout layout = new GridLayout(17, false);
			layout.marginRight = 5;
			composite.setLayout(layout);
			
			firstButton = projectGuiUtil.createLabelLink(composite,  R.insideBar_pagingFirst, Messages.base_firstpage);
			prevButton = projectGuiUtil.createLabelLink(composite,  R.insideBar_pagingUp,Messages.base_previouspage);
			projectGuiUtil.createLabel(composite, SWT.NONE, Messages.base_di);
			KSText tt = new KSText(composite, SWT.NONE);
			GridData gd = new GridData();
			gd.widthHint = 45;
			tt.initText(R.widget_kstext, SWT.BORDER);
			tt.setLayoutData(gd);
			// The plain Text inside the KSText wrapper is what the listeners, applyPaging and
			// getInputPage read and write.
			pageInput = tt.getTextField();
			SWTUtil.setTextDigitsListener(pageInput, 6);
			pageInput.setText("1");
			projectGuiUtil.createLabel(composite, SWT.NONE, Messages.base_page);
			createSpacer(composite);
			// Shows a total of 1 page, matching the initial totalPage field, until applyPaging
			// reports the real count.
			totalPageLabel = projectGuiUtil.createLabel(composite, SWT.NONE,KSUtil.getPromptingString(Messages.base_synpage, "1"));
			GridData gd1 = new GridData(60,13);
			totalPageLabel.setLayoutData(gd1);
			nextButton = projectGuiUtil.createLabelLink(composite,  R.insideBar_pagingNext, Messages.base_nextpage);
			lastButton = projectGuiUtil.createLabelLink(composite,  R.insideBar_pagingEnd,Messages.base_endpage);
			createSpacer(composite);
			projectGuiUtil.createLabel(composite, SWT.NONE, Messages.base_pageshow);
			// Passing null picks the default size list, with 20 preselected.
			pageSizeCombo = createPageSizeCombo(composite, null);
			GridData gd2 = new GridData();
			gd2.widthHint = 30;
			pageSizeCombo.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
			pageSizeCombo.setLayoutData(gd2);
			totalCountLabel = projectGuiUtil.createLabel(composite, SWT.RIGHT,KSUtil.getPromptingString(Messages.base_syntiao, "0"));
			GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
			gd3.minimumWidth = 60;
			// FILL_HORIZONTAL gives the count label the leftover row width, at least 60 pixels,
			// and SWT.RIGHT aligns its text to the right.
			totalCountLabel.setLayoutData(gd3);
			
			
			visitorLabel = projectGuiUtil.createCLabel(composite, SWT.NONE,KSUtil.getPromptingString(Messages.history_uniqueVistor, "0"));
			GridData gd4 = new GridData();
			gd4.horizontalIndent = 5;
			visitorLabel.setLayoutData(gd4);
			// Stays hidden until showVisitorLabel(true) is called.
			visitorLabel.setVisible(false);
			visitorLabel.setForeground(swtResources.getColor(R.color_red));
			// Listeners are attached only here, after every control they reference exists.
			addListeners();
		}
	}
	
	private void addListeners() {
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// One listener serves all four links and picks the action by identity of the
				// clicked widget. Previous and next can ask for 0 or totalPage+1, which gotoPage
				// clamps: previous on page 1 asks for 0, becomes 1, and still triggers
				// onPageChanged(1, size).
				Widget widgets = e.widget;
				if(widgets == null){
					return;
				}else if(widgets == firstButton){//第一页
					gotoPage(1);
				}else if(widgets == prevButton) {//上一页
					gotoPage(currentPage-1);
				}else if(widgets == nextButton){//下一页
					gotoPage(currentPage+1);
				}else if(widgets == lastButton){//最后一页
					gotoPage(totalPage);
				}
			}
		};
		firstButton.addMouseListener(mouseClickListener);
		prevButton.addMouseListener(mouseClickListener);
		nextButton.addMouseListener(mouseClickListener);
		lastButton.addMouseListener(mouseClickListener);
		pageSizeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new page size reloads the page currently typed in the field, even when that
				// number has not changed.
				gotoPage(KSUtil.getInt(pageInput.getText().trim()));
			}
		});
		pageInput.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Key code 13 is the main Enter key and KEYPAD_CR the keypad one; the reload
				// happens only when the typed number differs from currentPage.
				if (e.keyCode == 13 || e.keyCode == SWT.KEYPAD_CR) {
					if(KSUtil.getInt(pageInput.getText().trim()) != currentPage)
						gotoPage(KSUtil.getInt(pageInput.getText().trim()));
				}
			}
		});
		pageInput.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Leaving the field commits a changed page number the same way Enter does.
				if(KSUtil.getInt(pageInput.getText().trim()) != currentPage)
					gotoPage(KSUtil.getInt(pageInput.getText().trim()));
			}
		});
	}
	
	/**
	 * Clamps the request into 1..totalPage, writes the clamped value back into the field only when
	 * clamping happened, stores it as currentPage and calls onPageChanged. With totalPage 3, a
	 * request for 7 shows and loads page 3; until the first applyPaging, totalPage is 1 and every
	 * request becomes page 1.
	 */
	private void gotoPage(int page) {
				int _currentPage = page;
				// Read here rather than passed in, so every navigation path uses the size
				// currently shown in the combo.
				int pageSize = KSUtil.getInt(pageSizeCombo.getText().trim());
				if(_currentPage < 1){
					_currentPage = 1;
					pageInput.setText("1");
				}else if(_currentPage > totalPage){
					_currentPage = totalPage;
					pageInput.setText(totalPage+"");
				}
				currentPage = _currentPage;
				// Only a negative size falls back to 20; zero is passed on unchanged.
				if(pageSize < 0){
					pageSize = 20;
				}
				PrintInfoUtil.print("-------------page: "+_currentPage+"  pageSize:" + pageSize);
				onPageChanged(_currentPage,pageSize);
	}

	/**
	 * Called from gotoPage, which runs only from widget listeners, so it always runs on the UI
	 * thread.
	 */
	public abstract void onPageChanged(int page, int pageSize);

	/**
	 * 计算页码
	 * 
	 * @param page
	 *            当前页
	 * @param pageSize
	 *            一页显示的个数
	 * @param totalCount
	 *            总数
	 */
	public void computePaging(Integer page, Integer pageSize, Integer totalCount) {
		// 总页数
		int totalPage = 0;
		// Total pages is the ceiling of totalCount / pageSize: 45 items at 20 per page leave
		// remainder 5, giving 2 + 1 = 3 pages, while 40 give exactly 2. A zero count, or a
		// negative count with a negative remainder, leaves 0, which becomes 1. All arguments are
		// unboxed, so null throws, and a zero pageSize throws ArithmeticException.
		if((totalCount % pageSize) == 0){
			totalPage = totalCount / pageSize;
		}else if((totalCount % pageSize) > 0){
			totalPage = totalCount / pageSize + 1;
		}
		if(totalPage == 0){
			totalPage = 1;
		}

		// A page past the end is pulled back, e.g. page 5 of 3 becomes 3; a page of 0 is handled
		// in applyPaging.
		if (page > totalPage) {
			page = totalPage;
		}

		this.applyPaging(page, pageSize, totalPage, totalCount);
	}

	/**
	 * 
	 * @param page 当前页面
	 * @param pageSize 页面尺寸
	 * @param totalPage 总页数
	 * @param totalCount 总条数
	 */
	public void applyPaging(Integer page, Integer pageSize, Integer totalPage, Integer totalCount) {
		// Can be called from a worker thread: only currentPage is set at once, while the labels,
		// the page field, totalPage and the link states are updated later through asyncExec on the
		// UI thread. A null or 0 page is treated as page 1.
		if (page == null || page == 0) {
			page = 1;
		}
		currentPage = page;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if (totalCountLabel != null && !totalCountLabel.isDisposed()) {
						String _tip = KSUtil.getPromptingString(Messages.base_syntiao, KSUtil.getInt(totalCount) + "");
						totalCountLabel.setText(_tip);
						totalCountLabel.setToolTipText(_tip);
					}
					// With the page field missing or disposed, totalPage and the link states are
					// left unchanged.
					if (pageInput == null || pageInput.isDisposed())
						return;
					//设置当前页
					pageInput.setText(KSUtil.getString(Integer.valueOf(currentPage)));
					CreatePagingPanel.this.totalPage = totalPage;
					totalPageLabel.setText(KSUtil.getPromptingString(Messages.base_synpage, KSUtil.getInt(Integer.valueOf(CreatePagingPanel.this.totalPage)) + ""));
					// All four links are first disabled with their ash images; the branches below
					// re-enable only the useful ones, so with a single page every link stays
					// disabled.
					updateNavButtons(false);
					PrintInfoUtil.print(" ==totalPage "+totalPage);
					if(CreatePagingPanel.this.totalPage <= 1) {//总页数不超过1
						return;
					}
					// On page 1 only next and last are enabled, on the last page or beyond only
					// first and previous, and in between all four, e.g. page 2 of 3.
					if(currentPage == 1){
						setLabelState(nextButton,true,R.insideBar_pagingNext);
						setLabelState(lastButton,true,R.insideBar_pagingEnd);
					}else if (currentPage == CreatePagingPanel.this.totalPage|| currentPage > CreatePagingPanel.this.totalPage) {// 当前是最后一页
						setLabelState(firstButton,true,R.insideBar_pagingFirst);
						setLabelState(prevButton,true,R.insideBar_pagingUp);
					} else {
						updateNavButtons(true);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("设置显示页", e);
				}
			}
		});
	}

	/**
	 * True enables all four links with their normal images; false disables them and switches to
	 * the ash variants.
	 */
	private void updateNavButtons(boolean visible) {
		setLabelState(firstButton,visible,visible ? R.insideBar_pagingFirst : R.insideBar_pagingFirstash);
		setLabelState(prevButton,visible,visible ? R.insideBar_pagingUp : R.insideBar_pagingUpash);
		setLabelState(nextButton,visible,visible ? R.insideBar_pagingNext : R.insideBar_pagingNextash);
		setLabelState(lastButton,visible,visible ? R.insideBar_pagingEnd : R.insideBar_pagingEndash);
	}
	
	private void setLabelState(Label label,boolean visible,String src){
		// Null or disposed labels are skipped, which covers a bar built with visible set to false.
		if(label != null && !label.isDisposed()){
			label.setEnabled(visible);
			label.setImage(swtResources.getImage(src));
		}
	}

	/**
	 * Returns the number in the page field, not the currentPage field, so a typed but uncommitted
	 * value is what callers get.
	 */
	public int getCurPage() {
		return getInputPage();
	}
	
	/**
	 * Holds the value read inside the syncExec task, because the anonymous Runnable cannot assign
	 * a local; it keeps the last good value when a read fails.
	 */
	private int inputPageValue = 1;
	public int getInputPage() {
		// syncExec blocks the caller until the UI thread has read the field, so this works from a
		// worker thread; on the UI thread the task runs immediately.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					inputPageValue = KSUtil.getInt(pageInput.getText().trim());
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
			}
		});
		return inputPageValue;
	}

	/**
	 * Starts at 20, the default combo selection, and is returned unchanged when the combo is
	 * missing, disposed or the read fails.
	 */
	private int pageSizeValue = 20;
	public int getPageSize() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if(pageSizeCombo != null && !pageSizeCombo.isDisposed()) {
						String s = pageSizeCombo.getText().trim();
						pageSizeValue = KSUtil.getInt(s);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
			}
		});
		return pageSizeValue;
	}
	
	

	/**
	 * 获取外部面板
	 * 
	 * @return 面板
	 */
	public Composite getPanel() {
		return panel;
	}
	
	public GridLayout createLayout(int numColumns) {
		return createZeroMarginLayout(numColumns, false);
	}

	public GridLayout createZeroMarginLayout(int numColumns, boolean equalWidth) {
		// Zero margins and spacing keep the root flush with its parent and the two columns
		// touching.
		GridLayout layout = new GridLayout(numColumns, equalWidth);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		return layout;
	}

	protected Label createSpacer(Composite parent) {
		return createSpacerLabel(parent,Integer.valueOf(10));
	}

	protected Label createSpacerLabel(Composite parent, Integer width) {
		Label label = projectGuiUtil.createLabel(parent);
		if (width != null) {
			// A 10-pixel-wide, 1-pixel-high cell separates groups of controls in the row.
			label.setLayoutData(new GridData(width, 1));
		}
		return label;
	}
	
	private Combo createPageSizeCombo(Composite parent , String[] items) {
		if(items == null || items.length < 1){
			// Default sizes; index 3 below selects 20, matching the fallback size in gotoPage and
			// getPageSize.
			items = new String[]{"5" ,"10" ,"15" ,"20" ,"25" ,"35" ,"50" ,"100"}; 
		}
		// READ_ONLY prevents free typing, so the shown size is always one of the items.
		Combo combo = new Combo(parent , SWT.READ_ONLY | SWT.BORDER);
		combo.setItems(items);
		combo.select(3);
		combo.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		return combo ;
	}
	
	public void setPageSizeItems(int pageSize) {
		if(pageSizeCombo != null) {
			pageSizeCombo.removeAll();
			
			// Replaces the list with larger sizes; selecting from code raises no selection event,
			// so no page reload follows.
			String[] pageSizes = new String[]{"25","50","100","200","300","400","500","1000","2000","3000"};
			pageSizeCombo.setItems(pageSizes);
			if(pageSize < 1) {
				pageSizeCombo.select(0);
			} else {
				// Values of 1 or more are applied through setText, which on a read-only combo
				// takes effect for a listed size such as 200.
				pageSizeCombo.setText(String.valueOf(pageSize));
			}
		}
	}
	
	@Override
	public void refreshSkin() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	public void showVisitorLabel(boolean visible) {
		if(visitorLabel != null) {
			visitorLabel.setVisible(visible);
			// Lays the row out again so the change shows at once.
			visitorLabel.getParent().layout();
		}
	}
	
	public void setVisitorCount(Integer vistorCount) {
		// Null, zero and negative counts are all shown as 0.
		if(vistorCount == null || vistorCount < 1) {
			vistorCount = 0;
		}
		String _tip = KSUtil.getPromptingString(Messages.history_uniqueVistor, String.valueOf(vistorCount));
		visitorLabel.setText(_tip);
		visitorLabel.setToolTipText(_tip);
		// The text width changes with the count, so the row is laid out again.
		visitorLabel.getParent().layout();
	}
}
