/*
 * Provides an abstract SWT window base for history screens. createBody lays out an optional top
 * panel, a header and a filter toolbar, then a horizontal sash holding a left pane (with an
 * optional paging bar) and a right pane, and finally calls initView and afterInit. Subclasses fill
 * the panes through the abstract build methods and receive button clicks, page changes and tab
 * selections through onActionClick, onPageChange and onTabSelected. The show flags decide which
 * filter combos exist, and the getSelected readers turn those combos' selections back into ids.
 * The shared item field and the table helpers read each selected row's KS.VALUE data, and the
 * status and tag helpers turn records into coloured ContentForm cells.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableColumn;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.KSApi;
import cn.jalsavel.frame.from.KSOcHdVisitorInfoForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.TableHeadForm;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 历史对话框基类
 */
public abstract class HistoryDialog extends KSFrame2015 {

	/**
	 * 站点
	 */
	protected Combo siteCombo;
	
	/**
	 * 访客语言
	 */
	protected Combo languageCombo;
	/**
	 * 坐席性质(服务器)
	 */
	protected Combo serverCombo;
	
	/**
	 * 显示站点
	 */
	protected boolean showSourceSite;

	/**
	 * 开始时间
	 */
	protected CDateTime startTime;

	/**
	 * 结束时间
	 */
	protected CDateTime endTime;
	
	/**
	 * 显示坐席
	 */
	protected boolean showServer;
	
	/**
	 * 显示渠道
	 */
	protected boolean showChannel;
	
	/**
	 * Created only when showChannel is true at toolbar time; its tree holds the web-visitor sites
	 * plus the channel categories built in fillTree.
	 */
	protected KsComboTree channelTree;
	
	/**
	 * 显示时间
	 */
	protected boolean showTime;
	
	/**
	 * 是否显示顶部面板
	 */
	protected boolean showSidePanel;

	/**
	 * 显示语言
	 */
	protected boolean showLanguage;

	/**
	 * 留言类型
	 */
	protected Combo typeCombo;

	/**
	 * 是否显示留言类型
	 */
	protected boolean showType;

	// 查询按钮
	protected KSArrowBtn queryBtn;

	protected Button actionButton;

	protected Label advQueryLink;

	/**
	 * Parent for the per-tab content composites made in createTab, so it must be assigned before
	 * any tab is created.
	 */
	protected Composite tabHolder;

	protected StackLayout stackLayout;

	protected String classKey = "class";

	protected String comKey = "com";

	/**
	 * Holds the same text as the key createTab uses to attach each tab's content composite to its
	 * label.
	 */
	protected String typeKey = "type";
	
	/**
	 * 左右面板
	 */
	protected CSashForm sashForm;
	/**
	 * 左面板
	 */
	protected Composite leftPanel;

	/**
	 * 是否显示分页
	 */
	protected boolean showPaging = true;

	/**
	 * Caption of the site combo; it exists only when showSourceSite was true while the toolbar was
	 * built.
	 */
	protected Label sourceLabel;
	
	protected CLabel toggleLabel;
	
	/**
	 * True while both panes are shown; the toggle link flips it when it maximizes the left pane or
	 * restores the split.
	 */
	boolean leftVisible;
	
	/**
	 * Stays null unless showPaging was true when createBody reached the paging step.
	 */
	private CreatePagingPanel pagingPanel;
	
	/**
	 * 分页栏是否包含全选等按钮
	 */
	protected boolean showSelectBar = false;
	
	/**
	 * 是否分页
	 */
	protected boolean pageable = true;
	
	/**
	 * 删除按钮
	 */
	protected Label delLink;
	
	/**
	 * Created hidden together with the select bar; its clicks reach shiftDelete.
	 */
	protected Label shiftDelLink;
	
	/**
	 * 选中的tab
	 */
	private CLabel selectedTab;

	/**
	 * Attaches the window to the shell that owns parent rather than to parent itself; the widgets
	 * are built later in createBody.
	 */
	protected HistoryDialog(Composite parent) {
		super(parent.getShell(), SWT.NONE);
	}

	@Override
	public void createBody(Composite parentComposite) {
		// The body canvas gets a fixed 30-pixel height hint and a blue background.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		// These toggles are reset on every build, so any value set earlier is overwritten. A
		// subclass that wants other filters must change them in buildTopPanel or buildHeader,
		// which run after this and before createToolbar reads them. showChannel, showPaging and
		// showSelectBar are not reset here.
		showType = false;
		showSourceSite = true;
		showServer = true;
		showSidePanel = true;
		showLanguage = false;
		showTime = true;
		classKey = "class";
		pageable = true;

		Composite mainComposite = new Composite(parentComposite, SWT.NONE);
		mainComposite.setLayout(frameUtil.createLayout(1));
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// showSidePanel was set true just above, so the top panel is always built here;
		// buildTopPanel is empty in this class.
		if (showSidePanel) {
			Composite topPanel = new Composite(mainComposite, SWT.NONE);
			topPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			topPanel.setLayout(new FillLayout());
			buildTopPanel(topPanel);
		}

		Composite headerPanel = new Composite(mainComposite, SWT.NONE);
		headerPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headerPanel.setLayout(frameUtil.createLayout(1));
		
		// buildHeader runs before createToolbar, so a subclass can still adjust the show flags
		// that decide which filter controls get created.
		buildHeader();
		createToolbar(headerPanel);

		// The sash holds the left pane first and the right pane second; the weights and fixed
		// sizes below index them in that order.
		sashForm = new CSashForm(mainComposite, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sashForm.setBackground(swtResources.getColor(R.color_blue6c));

		leftPanel = new Composite(sashForm, SWT.NONE);
		leftPanel.setLayout(frameUtil.createLayout(1));
		leftPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite leftComp = new Composite(leftPanel, SWT.NONE);
		leftComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		leftComp.setLayout(new FillLayout());

		// buildLeftPanel fills an inner FillLayout composite; the paging bar is added to leftPanel
		// after it, so it comes below the table area.
		buildLeftPanel(leftComp);
		
		// 创建分页栏
		if (showPaging) {
			// showPaging is not reset in createBody, so setShowPaging only takes effect if called
			// before this point, at the latest inside buildLeftPanel.
			createPagingPanel(leftPanel);
		}
		
		Composite rightPanel = new KsEnableVisiblePanel(sashForm, SWT.NONE);
		rightPanel.setLayout(frameUtil.createLayout(1));
		rightPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		buildRightPanel(rightPanel);
		
		sashForm.setToolTipText("左右拖动可改变大小");
		
		sashForm.setSashWidth(3);
		// showSidePanel can only be false here if a build hook cleared it after the reset; then
		// the first pane gets the 250 entry instead of the second pane getting 274.
		if (showSidePanel) {
			sashForm.setWeights(new int[] { 1, -1 });
			sashForm.setFixedSizes(new int[] { -1, 274 });
		}else {
			sashForm.setFixedSizes(new int[] { 250, -1 });
		}
		
		// addTwoButtons, initView and afterInit run only after both panes and the paging bar
		// exist, so initView can rely on the widgets the build methods created.
		addTwoButtons(parentComposite, null, null);
		initView();
		afterInit();
	}
	
	protected void buildTopPanel(Composite container) {
		
	}

	// 右边面板
	public abstract void buildRightPanel(Composite container);

	// 左边面板
	public abstract void buildLeftPanel(Composite container);

	public abstract void buildHeader();

	// 创建顶部工具条
	public void createToolbar(Composite parentComp) {
		// The toolbar starts with both panes visible, matching the toggle link's initial
		// right-arrow image.
		leftVisible = true;
		
		Composite barPanel = new Composite(parentComp, SWT.NONE);

		GridLayout layout = frameUtil.createLayout(20);
		layout.marginLeft = 13;
		layout.marginRight = 5;
		barPanel.setLayout(layout);

		// The height hint comes from the toolbar background image, so the bar is as tall as that
		// image.
		Image img = swtResources.getImage(R.insideBar_htoolbar);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = img.getBounds().height;
		barPanel.setLayoutData(gridData);
		barPanel.setBackground(swtResources.getColor(R.color_white));
		barPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// 坐席性质
		if (showServer) {
			// Each optional label and control pair is added only when its flag is set, and the
			// matching getter later needs that control to exist.
			frameUtil.addSpacer(barPanel);
			projectGuiUtil.createLabel(barPanel, SWT.RIGHT, Messages.card_server + "：");
			serverCombo = frameUtil.createCustomerComboFull(barPanel, SWT.NONE, Messages.history_allday, false);
			((GridData) serverCombo.getLayoutData()).widthHint = 90;
		}

		// 访客站点
		if (showSourceSite) {
			frameUtil.addSpacer(barPanel);
			sourceLabel = projectGuiUtil.createLabel(barPanel, SWT.NONE, Messages.mysetup_source_site + "：");
			siteCombo = frameUtil.createSiteCombo(barPanel);
		}
		
		// 来源渠道
		if (showChannel) {
			frameUtil.addSpacer(barPanel);
			projectGuiUtil.createRightLabel(barPanel, "渠道选择：");
			// fillTree rebuilds the tree from the cached company sites each time: a web-visitor
			// root with one child per site carrying its siteId, then fixed sdk and miniapp roots,
			// then optional channel roots. Each item's data string or site id is what callers read
			// back to identify the channel.
			channelTree = new KsComboTree(barPanel, SWT.BORDER | SWT.READ_ONLY) {
				@Override
				protected void fillTree(Tree tree) {
					LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
					List<McCompanySiteInfoForm> mcComList = memoryService.getCompanySites();
					tree.removeAll();
					// With no cached site list the tree stays empty, including the sdk and
					// mini-app entries.
					if (mcComList == null) {
						return;
					}
					TreeItem webItem = new TreeItem(tree, SWT.NONE);
					webItem.setText(Messages.base_webvisiter);
					webItem.setData("online");
					// Each optional channel root below is added only when isVisitorBlocked returns
					// true for that service's enum name; categoryItem just holds the last one
					// created.
					TreeItem categoryItem = null;
					for (McCompanySiteInfoForm mcCompanySiteInfoForm : mcComList) {
						TreeItem tItem = new TreeItem(webItem, SWT.NONE);
						tItem.setText(mcCompanySiteInfoForm.getSiteName());
						tItem.setData(mcCompanySiteInfoForm.getSiteId());
					}
					//SDK
					TreeItem sdkItem = new TreeItem(tree, SWT.NONE);
					sdkItem.setText(Messages.base_sdk);
					sdkItem.setData("sdk");
					
					//微信小程序
					TreeItem widChatItem = new TreeItem(tree, SWT.NONE);
					widChatItem.setText(Messages.base_wechatminiapp);
					widChatItem.setData("miniapp");
					//微博渠道
					if(memoryService.isVisitorBlocked(IncrementServices.AF_MICROBLOG.name())){
						categoryItem = new TreeItem(tree, SWT.NONE);
						categoryItem.setText(Messages.code_mblog);
						categoryItem.setData("microblog");
					}
					//抖音渠道
					if(memoryService.isVisitorBlocked(IncrementServices.AF_DOUYIN.name())){
						categoryItem = new TreeItem(tree, SWT.NONE);
						categoryItem.setText(Messages.base_douyin);
						categoryItem.setData("douyin");
					}
					//微信客服渠道
					if(memoryService.isVisitorBlocked(IncrementServices.AF_WXKF.name())){
						categoryItem = new TreeItem(tree, SWT.NONE);
						categoryItem.setText(Messages.visitor_sourcetype_wxkf);
						categoryItem.setData("wxkf");
					}
					//企业微信渠道
					if(memoryService.isVisitorBlocked(IncrementServices.AF_QYWX.name())){
						categoryItem = new TreeItem(tree, SWT.NONE);
						categoryItem.setText(Messages.visitor_sourcetype_qywx);
						categoryItem.setData("qywx");
					}
				}
			};
			GridData gridData2 = new GridData();
			gridData2.widthHint= 100;
			channelTree.setLayoutData(gridData2);
			// The display text starts as the web-visitor caption, matching the first root item.
			channelTree.setDisplayText(Messages.base_webvisiter);
		}

		// 访客语言
		if (showLanguage) {
			projectGuiUtil.createLabel(barPanel, SWT.RIGHT, Messages.base_languagetype + "：");
			languageCombo = frameUtil.createLanguageCombo(barPanel, null);
		}

		if (showType) {
			projectGuiUtil.createLabel(barPanel, SWT.RIGHT, " " + Messages.leaveword_type + "：");
			typeCombo = projectGuiUtil.createCombo(barPanel);
		}

		if (showTime) {
			frameUtil.addSpacer(barPanel);
			projectGuiUtil.createLabel(barPanel, SWT.RIGHT, Messages.base_time + "：");
			// Both pickers start on the date string from KSUtil.getDate(0), one at 00:00:00 and
			// one at 23:59:59, so the default range covers that whole day.
			startTime = projectGuiUtil.createTime(barPanel, KSUtil.getDate(0) + " 00:00:00");
			projectGuiUtil.createLabel(barPanel, SWT.RIGHT, Messages.base_to);
			endTime = projectGuiUtil.createTime(barPanel, KSUtil.getDate(0) + " 23:59:59");
		}
		// 添加扩展区域
		addToolbarExtras(barPanel);
		frameUtil.addSpacer(barPanel);
		String label = Messages.base_query;
		// Extras from addToolbarExtras sit before this button. Its click reaches onActionClick
		// with Messages.base_query, so subclasses tell it apart from other arrow buttons by that
		// label.
		queryBtn = createArrowButton(barPanel, label);
		GridData gridData3 = (GridData) queryBtn.getLayoutData();
		gridData3.grabExcessVerticalSpace = true;
		gridData3.horizontalAlignment = GridData.CENTER;

		frameUtil.addSpacer(barPanel);
		advQueryLink = projectGuiUtil.createLabelLink(barPanel, Messages.base_advquery);

		// 添加尾部扩展区域
		addToolbarTail(barPanel);
		
		// 左右面板切换
		CLabel toggleLink = projectGuiUtil.createCLabelLink(barPanel, SWT.NONE, "", R.insideBar_hright);
		// The toggle maximizes leftPanel, hiding the right pane, and swaps to the left-arrow
		// image; a second click passes null to restore both panes and the right-arrow image.
		toggleLink.setLayoutData(new GridData(GridData.END, SWT.FILL, true, false));
		toggleLink.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Widget widget = e.widget;
				if (leftVisible) {
					sashForm.setMaximizedControl(leftPanel);
					((CLabel)widget).setImage(swtResources.getImage(R.insideBar_hleft));
					
					leftVisible = false;
				} else {
					sashForm.setMaximizedControl(null);
					
					leftVisible = true;
					((CLabel)widget).setImage(swtResources.getImage(R.insideBar_hright));
				}
			}
		});
	}

	/**
	 * 创建动作按钮
	 * @param input
	 * @param label
	 * @return
	 */
	protected KSArrowBtn createArrowButton(Composite input, String label) {
		// The listener passes the label captured here to onActionClick, so every button made
		// through this method shares that one hook.
		KSArrowBtn actionButton = new KSArrowBtn(input, SWT.NONE);
		actionButton.setLabel(label);
		actionButton.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				onActionClick(label);
			}
		});
		return actionButton;
	}
	
	/**
	 * 按钮点击事件
	 * @param name
	 */
	protected void onActionClick(String name) { }

	// 添加扩展区域
	public void addToolbarExtras(Composite input) {

	}

	public void addToolbarTail(Composite input) {

	}
	
	/**
	 * Runs last in createBody, after initView, as a hook for work that needs the finished view.
	 */
	protected void afterInit() {
		
	}

	public void createPagingPanel(Composite plContainer) {
		// The paging panel's page-change callbacks are forwarded to the abstract onPageChange with
		// the page number and page size it reports.
		pagingPanel = new CreatePagingPanel(plContainer, pageable) {
			
			@Override
			public void onPageChanged(int pageNum, int pageSize) {
				onPageChange(pageNum, pageSize);
			}
		};
		
		//是否包含全选等按钮
		if(showSelectBar) {
			// With showSelectBar, the paging panel switches to a four-column grid holding
			// select-all, select-none, delete and a hidden shift-delete link. All four share one
			// listener that dispatches by widget identity to selectAll2, deleteSelected or
			// shiftDelete.
			Composite panel = pagingPanel.getPanel();
			GridLayout layout = new GridLayout(4,false);
			layout.marginLeft = 10;
			layout.horizontalSpacing=10;
			layout.marginRight = 15;
			panel.setLayout(layout);
			
			final Label selAllLink = projectGuiUtil.createLabelLink(panel, Messages.base_allsel);
			final Label selNoneLink = projectGuiUtil.createLabelLink(panel, Messages.base_selectnone);
			delLink = projectGuiUtil.createLabelLink(panel, Messages.base_del);
			shiftDelLink = projectGuiUtil.createLabelLink(panel, Messages.base_shiftdelete);
			shiftDelLink.setVisible(false);
			
			MouseClickListener mouseClickListener = new MouseClickListener(){
				public void mouseClick(MouseEvent event) {
					Widget widget = event.widget;
					if(widget==selAllLink) {
						selectAll2(true);
					}else if(widget==selNoneLink){
						selectAll2(false);
					}else if(widget==delLink){
						deleteSelected();
					}else if(widget==shiftDelLink){
						shiftDelete();
					}
				}
			};
			selAllLink.addMouseListener(mouseClickListener);
			selNoneLink.addMouseListener(mouseClickListener);
			if(delLink!=null) {
				delLink.addMouseListener(mouseClickListener);
			}
			if(shiftDelLink!=null) {
				shiftDelLink.addMouseListener(mouseClickListener);
			}
		}
	}
	
	/**
	 * 分页事件
	 * @param pageNum
	 * @param pageSize
	 */
	public abstract void onPageChange(int pageNum, int pageSize);

	public void selectAll2(boolean isSelect) {
		
	}
	
	public void deleteSelected() {
		
	}
	
	protected void shiftDelete() {
		
	}

	public abstract void initView();

	public void setShowPaging(boolean showPaging) {
		this.showPaging = showPaging;
	}

	/**
	 * Returns null when there is no site combo, it is disposed, nothing is selected or the stored
	 * value cannot be converted. Site ids are stored as combo data under the item index as a
	 * string, e.g. selection 2 reads getData("2").
	 */
	public Integer getSelectedSiteId() {
		Integer siteId = null;
		if (siteCombo == null || siteCombo.isDisposed()) {
			return siteId;
		}

		int index = siteCombo.getSelectionIndex();
		try {
			if (index >= 0) {
				Object data = siteCombo.getData(index + "");
				siteId = NumberUtils.object2Integer(data);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return siteId;
	}

	/**
	 * Requires languageCombo, which exists only if showLanguage was true when the toolbar was
	 * built. Reads the value stored under the selected index's text key; it is null when nothing
	 * is selected or the data is not a String.
	 */
	public String getSelectedLanguage() {
		int index = languageCombo.getSelectionIndex();
		String langue = null;
		try {
			if (index >= 0) {
				Object data = languageCombo.getData(index + "");
				langue = (String) data;
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return langue;
	}
	
	/**
	 * Uses the same index-keyed lookup as the site combo but without the null or disposed check,
	 * so serverCombo must exist (showServer true at toolbar time); the local named langue holds
	 * the server id.
	 */
	public Integer getSelectedServerId() {
		int index = serverCombo.getSelectionIndex();
		Integer langue = null;
		try {
			if (index >= 0) {
				Object data = serverCombo.getData(index + "");
				langue = NumberUtils.object2Integer(data);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return langue;
	}
	
	/**
	 * Each tab is a CLabel sized to the selected-tab image, with a hover image shown only while it
	 * is not the selected tab. A FillLayout composite is created in tabHolder for the tab's
	 * content and stored on the label under the "type" key; clicking the tab calls selectTab.
	 */
	protected CLabel createTab(Composite parent, String text) {
		final CLabel tabLabel = projectGuiUtil.createCLabel(parent, SWT.CENTER, text);
		Image selImage = swtResources.getImage(R.insideBar_hsel);
		tabLabel.setLayoutData(new GridData(selImage.getBounds().width, selImage.getBounds().height));
		tabLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				selectTab(tabLabel);
			}
		});
		tabLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				if(!tabLabel.equals(selectedTab)) {
					tabLabel.setBackgroundImage(swtResources.getImage(R.insideBar_henter));
				}
			}

			public void mouseExit(MouseEvent e) {
				if(!tabLabel.equals(selectedTab)) {
					tabLabel.setBackgroundImage(null);
				}
			}
		});
		Composite comTab = new Composite(tabHolder, SWT.NONE);
		comTab.setLayout(new FillLayout());
		tabLabel.setData("type", comTab);
		return tabLabel;
	}

	/**
	 * Null is ignored. The previous tab loses its highlight and returns to black text unless it is
	 * the same tab; the new tab gets the selected image and white text, and onTabSelected runs
	 * even when the same tab is clicked again.
	 */
	protected void selectTab(CLabel _tab) {
		if (_tab == null) {
			return;
		}
		if (selectedTab != null && !_tab.equals(selectedTab)) {
			selectedTab.setBackgroundImage(null);
			selectedTab.setForeground(swtResources.getColor(R.color_black));
		}
		selectedTab = _tab;
		_tab.setBackgroundImage(swtResources.getImage(R.insideBar_hsel));
		_tab.setForeground(swtResources.getColor(R.color_white));
		onTabSelected(_tab);
	}

	public abstract void onTabSelected(CLabel _tab);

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

	public CreatePagingPanel getPagingPanel() {
		return pagingPanel;
	}
	
	/**
	 * Table column whose custom control is a 2 by 22 pixel splitter image with a horizontal resize
	 * cursor.
	 */
	public class Column extends KsTableColumn {

		public Column(KSTable table, int columnIndex, String title) {
			super(table, columnIndex, title);
		}

		@Override
		protected Control createCustomControl() {
			PrintInfoUtil.print("-------- 列显示 ------： ");
			Label label = projectGuiUtil.createLabel(this, SWT.CENTER);
			GridData gridData = new GridData(2, 22);
			label.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
			label.setLayoutData(gridData);
			label.setImage(swtResources.getImage(R.insideBar_tableSplit));
			return label;
		}
	}
	
	/**
	 * Clicks on the label are forwarded to onLabelClick with the label itself, so one hook serves
	 * every label made here.
	 */
	protected CLabel createImageLabel(Composite input, String text, String icon) {
		CLabel label = projectGuiUtil.createCLabel(input);
		label.setText(text);
		label.setImage(swtResources.getImage(icon));
		label.addMouseListener(new MouseClickListener() {

			@Override
			public void mouseClick(MouseEvent e) {
				onLabelClick(label);
			}
		});

		return label;
	}
	
	public void onLabelClick(CLabel label) {
		
	}

	public KSArrowBtn getQueryBtn() {
		return queryBtn;
	}

	public CLabel getSelectedTab() {
		return selectedTab;
	}

	/**
	 * Only replaces the reference; unlike selectTab, it changes no tab images and does not call
	 * onTabSelected.
	 */
	public void setSelectedTab(CLabel selectedTab) {
		this.selectedTab = selectedTab;
	}
	
	protected void addColumn(List<TableHeadForm> columns, String text, int width) {
		addColumnWithKey(columns, text, width, null);
	}
	
	/**
	 * The key is set only when non-empty, so addColumn leaves it unset; columns are appended in
	 * call order.
	 */
	protected void addColumnWithKey(List<TableHeadForm> columns, String text, int width, String key) {
		TableHeadForm colForm = new TableHeadForm();
		colForm.setTitle(text);
		colForm.setWidth(width);
		if(KSUtil.isNotEmpty(key)) {
			colForm.setKey(key);
		}
		columns.add(colForm);
	}
	
	/**
	 * Shared by the selection helpers: each one sets it to the row at the first selected index,
	 * then getSelectedItems receives it. getSelectedValue leaves it unchanged when nothing is
	 * selected, while the others reset it to null.
	 */
	protected KsTableItem item;
	
	/**
	 * 获取表格的第一行数据
	 * 
	 * @param table
	 * @return
	 */
	protected cn.jalsavel.cs.view.KsTableItem getFirstItem(KSTable table) {
		// Returns the first visible item, or null for a null table or when no rows are visible.
		cn.jalsavel.cs.view.KsTableItem item = null;
		if (table != null) {
			cn.jalsavel.cs.view.KsTableItem[] allItems = table.getVisibleItems();
			if (allItems != null && allItems.length > 0) {
				item = allItems[0];
			}
		}
		return item;
	}
	
	/**
	 * 得到选中行的值
	 */
	public Object getSelectedValue(cn.jalsavel.frame.ktable.KSTable table) {
		Object value = null;
		try {
			// Only the first selected row is read, and its KS.VALUE data is returned; any error is
			// printed and yields null.
			int[] selections = table.getRowSelection();
			if (selections != null && selections.length > 0) {
				item = table.getItemAt(selections[0]);
			} else {
				return value;
			}
			if (item == null) {
				return value;
			}
			if (item != null) {
				value = item.getData(KS.VALUE);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		return value;
	}
	
	/**
	 * 返回选中多行的field值集合
	 * 
	 * @param fieldName
	 * @return
	 */
	public List<Object> getSelectedFieldValues(cn.jalsavel.frame.ktable.KSTable table, String fieldName) {
		// An empty list comes back for a null table or an empty fieldName; otherwise the list
		// holds one value per selected item, in the order the table returns them.
		List<Object> resultList = new ArrayList<Object>();
		if (table == null || KSUtil.isEmpty(fieldName)) {
			return resultList;
		}
		int[] selections = table.getRowSelection();
		if (selections != null && selections.length > 0) {
			item = table.getItemAt(selections[0]);
		} else {
			item = null;
		}
		
		try {
			KsTableItem[] items =  table.getSelectedItems(item);
			// The getter name is built by upper-casing the first letter, e.g. recId becomes
			// getRecId.
			String getStr = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
			PrintInfoUtil.print(" getStr: " + getStr);
			if (items != null && items.length > 0) {
				for (KsTableItem tItem : items) {
					Object value = tItem.getData(KS.VALUE);
					// Visitor forms skip reflection: the field name visitorId returns
					// getVisitorId, and any other field name returns getRecId.
					if (value instanceof KSOcHdVisitorInfoForm) {
						KSOcHdVisitorInfoForm hdForm = (KSOcHdVisitorInfoForm) value;
						if("visitorId".equals(fieldName)) {
							resultList.add(hdForm.getVisitorId());
						}else {
							resultList.add(hdForm.getRecId());
						}
					} else {
						// getDeclaredMethod finds only methods declared on the value's own class,
						// not inherited ones. A missing getter throws, which ends the loop, and
						// the values gathered so far are returned.
						Method method = value.getClass().getDeclaredMethod(getStr);
						resultList.add(method.invoke(value));
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return resultList;
	}
	
	/**
	 * 收集选中多行的field值，返回是否全部为访客卡
	 * 
	 * @param fieldName
	 * @return
	 */
	public boolean collectFieldValues(cn.jalsavel.frame.ktable.KSTable table, String fieldName, List<Object> visitorIds) {
		// Returns true with nothing added for a null table or an empty fieldName. A visitor form
		// whose isCard is not 1 returns false at once and leaves visitorIds untouched; values of
		// other types never affect the result. Example: two visitor rows with isCard 1 and 1 add
		// both ids and return true; rows with 1 then 0 return false with nothing added.
		boolean isAllCard = true;
		List<Object> tempIds = new ArrayList<Object>();
		if (table == null || KSUtil.isEmpty(fieldName)) {
			return isAllCard;
		}
		int[] selections = table.getRowSelection();
		if (selections != null && selections.length > 0) {
			item = table.getItemAt(selections[0]);
		} else {
			item = null;
		}
		
		try {
			KsTableItem[] items =  table.getSelectedItems(item);
			String getStr = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
			PrintInfoUtil.print(" getStr: " + getStr);
			if (items != null && items.length > 0) {
				for (KsTableItem tItem : items) {
					Object value = tItem.getData(KS.VALUE);
					if (value instanceof KSOcHdVisitorInfoForm) {
						KSOcHdVisitorInfoForm hdForm = (KSOcHdVisitorInfoForm) value;
						if("visitorId".equals(fieldName)) {
							tempIds.add(hdForm.getVisitorId());
						}else {
							tempIds.add(hdForm.getRecId());
						}
						//只要有一个不是访客卡，就不是全部为访客卡
						if (!NumberUtils.isEqualsInt(1, hdForm.getIsCard())) {
							isAllCard = false;
							return isAllCard;
						}
					} else {
						Method method = value.getClass().getDeclaredMethod(getStr);
						tempIds.add(method.invoke(value));
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		// Also reached after a caught exception, so a partial set of ids can be added here.
		visitorIds.addAll(tempIds);
		return isAllCard;
	}
	
	/**
	 * 获取选中行的数据
	 * @param table
	 * @return
	 */
	public <T> List<T> getSelectedItems(final cn.jalsavel.frame.ktable.KSTable table, Class<T> cls) {
		// Returns null only for a null table; otherwise it returns a list, which is empty when
		// nothing is selected. The cast to T is unchecked and cls is not consulted, so a wrong
		// element type surfaces only where the caller uses an element.
		List<T> resultList = null;
		if (table == null) {
			return resultList;
		}
		int[] selections = table.getRowSelection();
		if (selections != null && selections.length > 0) {
			item = table.getItemAt(selections[0]);
		} else {
			item = null;
		}
		
		try {
			resultList = new ArrayList<T>();
			KsTableItem[] items = table.getSelectedItems(item);
			if (items != null && items.length > 0) {
				for (KsTableItem tItem : items) {
					T t = (T) tItem.getData(KS.VALUE);
					resultList.add(t);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return resultList;
	}
	
	/**
	 * 
	 * @param map
	 * @param visitorForm
	 * @param now
	 * @return
	 */
	public Object getPushStatusContent(Map<Long, String> map, OcHdVisitorInfoForm visitorForm, Calendar now) {
		// Returns either a plain dash string or a coloured ContentForm. The status is looked up by
		// the visitor's recId; a missing or empty entry gives a dash when now is after
		// curEnterTime, and otherwise a yellow not-pushed cell.
		if (visitorForm == null) {
			return "—";
		}
		String statusStr = "—";
		try {
			statusStr = map.get(visitorForm.getRecId());
			if(statusStr == null || "".equals(statusStr)) {
				if (now.getTime().after(visitorForm.getCurEnterTime()))
					return "—";
				statusStr = "未推送";
				ContentForm pushStatus = new ContentForm(statusStr, swtResources.getColor(R.color_yellowf9));
				return pushStatus;
			}
			// Codes are compared with KSApi.PushStatus times(): equal to SUCESSE means success,
			// equal to TD_SUCESS means partial, at or above FAIL means failure, and anything else
			// means in progress. The equality tests come first because the FAIL test is a range.
			int pushStatus = NumberUtils.object2int(statusStr);
			if (pushStatus == KSApi.PushStatus.SUCESSE.times()) {
				statusStr = "推送成功";
				ContentForm status = new ContentForm(statusStr, swtResources.getColor(R.color_green0));
				return status;
			} else if (pushStatus == KSApi.PushStatus.TD_SUCESS.times()) {
				statusStr = "部分推送";
				ContentForm status = new ContentForm(statusStr, swtResources.getColor(R.color_green0));
				return status;
			} else if (pushStatus >= KSApi.PushStatus.FAIL.times()) {
				statusStr = "推送失败";
				ContentForm status = new ContentForm(statusStr, swtResources.getColor(R.color_red));
				return status;
			} else {
				statusStr = "推送中";
				ContentForm status = new ContentForm(statusStr, swtResources.getColor(R.color_blue));
				return status;
			}
		} catch (Exception e) {
			// On error the current statusStr is returned as plain text: the dash if the lookup
			// itself threw, otherwise the map's value, which can be null or empty.
			PrintInfoUtil.print("取得推送状态", e);
			return statusStr;
		}
		
	}
	
	/**
	 * 
	 * @param leavewordForm
	 * @param now
	 * @return
	 */
	public Object getLeavewordPushStatus(OcLeavewordForm leavewordForm, Calendar now) {
		// Uses the same mapping as getPushStatusContent minus the partial case, with leaveTime
		// compared against now. Nothing here catches errors, so a null form or a null leaveTime on
		// the not-pushed path throws to the caller.
		String statusStr = "";
		Integer pushStatus = leavewordForm.getPushStatus();
		if(pushStatus == null) {
			if (now.getTime().after(leavewordForm.getLeaveTime()))
				return "—";
			statusStr = "未推送";
			ContentForm status = new ContentForm(statusStr, swtResources.getColor(R.color_yellowf9));
			return status;
		}
		int status = NumberUtils.object2int(pushStatus);
		if (status == KSApi.PushStatus.SUCESSE.times()) {
			statusStr = "推送成功";
			ContentForm statusForm = new ContentForm(statusStr, swtResources.getColor(R.color_green0));
			return statusForm;
		} else if (status >= KSApi.PushStatus.FAIL.times()) {
			statusStr = "推送失败";
			ContentForm statusForm = new ContentForm(statusStr, swtResources.getColor(R.color_red));
			return statusForm;
		} else {
			statusStr = "推送中";
			ContentForm statusForm = new ContentForm(statusStr, swtResources.getColor(R.color_blue));
			return statusForm;
		}
	}
	
	/**
	 * 取得访客标签
	 * @param tableItem
	 * @param tagId
	 * @param tagIds
	 * @return
	 */
	public List<ContentForm> getVisitorTagContents(KsTableItem tableItem, Integer tagId, String tagIds) {
		// With no tag JSON, the single tagId is shown through getClientTypeContent. Otherwise the
		// JSON object's values are read as ids and passed to getClientTypeContents, e.g.
		// {"a":3,"b":7} yields ids 3 and 7. Parse errors are printed and give an empty list.
		List<ContentForm> contentForms = new ArrayList<ContentForm>();
		try {
			String tagInfos = KSUtil.getString(tagIds);
			if (KSUtil.isEmpty(tagInfos)) {
				ContentForm typeForm = getClientTypeContent(tagId);
				contentForms.add(typeForm);
				return contentForms;
			}
			JSONObject jsonObj = JSONObject.fromObject(tagInfos);
			List<Integer> tagIdList = new ArrayList<Integer>();
			Set<Map.Entry<String, Object>> entrySet = jsonObj.entrySet();
			for (Map.Entry<String, Object> entry : entrySet) {
				tagIdList.add(NumberUtils.object2Integer(entry.getValue()));
			}
			return getClientTypeContents(tagIdList);
		} catch (Exception e) {
			PrintInfoUtil.print("查询访客标签", e);
		}
		return contentForms;
	}
	
	/**
	 * 客户类型显示内容
	 * @param tagId
	 * @return
	 */
	public ContentForm getClientTypeContent(Integer tagId) {
		// An unknown tagId still yields a form, with an empty name and no image, so the caller
		// always gets exactly one cell.
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		CrmClientTypeForm tagForm = localMemoryService.getClientType(tagId);//读取缓存的客户类型池子
		String imagePath = "";
		String name = "";
		if(tagForm != null) {
			imagePath = KSUtil.getClientTypeIcon(tagForm.getSignPic());
			name = localMemoryService.getClientTypeName(tagId);
		}
		ContentForm form = new ContentForm(name, KSUtil.isEmpty(imagePath) ? null : swtResources.getImage(imagePath), true, null);
		return form;
	}
	
	/**
	 * 批量获取客户类型显示内容
	 * @param tagIds
	 * @return
	 */
	public List<ContentForm> getClientTypeContents(List<Integer> tagIds) {
		List<ContentForm> contentForms = new ArrayList<ContentForm>();
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		List<CrmClientTypeForm> tagForms = localMemoryService.getClientTypes();//读取缓存的客户类型池子
		// Cached types are keyed by typeid, and Collectors.toMap throws IllegalStateException if
		// two cached types share a typeid. Ids with no cached type are skipped and the rest keep
		// the order of tagIds, so the result can be shorter than the input.
		Map<Integer, CrmClientTypeForm> map = tagForms.stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid, p->p));
		if(MapUtils.isNotEmpty(map)) {
			tagIds.stream().filter(map::containsKey).forEach(tagId->{
				CrmClientTypeForm tform = map.get(tagId);
				String imagePath = KSUtil.getClientTypeIcon(tform.getSignPic());
				String name = localMemoryService.getClientTypeName(tform.getTypeid());
				ContentForm form = new ContentForm(name, KSUtil.isEmpty(imagePath) ? null : swtResources.getImage(imagePath), true, null);
				contentForms.add(form);
			});
		}
		return contentForms;
	}
	
}
