/*
 * Shows a window for browsing stored chat records with colleagues. A tree on the left lists
 * departments with their staff beneath, and the right side shows the selected colleague's records
 * page by page under a date range and keyword filter. An outside controller fills the tree through
 * fillTree and answers each findRecords request by calling back showPagingInfo with the page's
 * HTML and counts. Selecting a tree item, pressing the query button or changing page all lead to
 * ctrl.findRecords, and queryRecords snapshots the filter into fields that the paging bar reuses.
 * The toolbar exports the records of a selected colleague, and deletes or mails records for a
 * colleague or for everyone under a selected department.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.maintool.ColleagueHistoryRecordCtrl;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSCToolBar;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.KSRecord;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 同事历史对话记录界面
 */
public class ColleagueHistoryRecordShell extends KSFrame2015 {

	/**
	 * Supplied through setController and used without a null check by every query, page change,
	 * export and delete, so it must be set before the window is used.
	 */
	private ColleagueHistoryRecordCtrl ctrl;
	
	/*
	 * 项目类型   1:部门   2:客服
	 */
	private final static int ITEM_TYPE_DEPT = 1;
	/**
	 * These values are stored under each tree item's "itemType" data, and every toolbar command
	 * and query branches on them.
	 */
	private final static int ITEM_TYPE_CUSTOMER = 2;
	
	private Image deptImage;// 部门图标
	private Image customerImage;// 客服图标
	
	/**
	 * Record viewer that showPagingInfo clears and refills with each page's HTML.
	 */
	private KSRecord record;
	private Tree tree;
	/**
	 * Maps department id to its top-level tree item; rebuilt by fillTree, where departments left
	 * without children are dropped, and walked by selectItem to find users.
	 */
	private Map<Integer, TreeItem> itemMap = new HashMap<Integer, TreeItem>();
	
	private CDateTime beginTime; //开始时间
	
	private CDateTime endTime; //结束时间
	
	private Text keywordText; //关键字查询
	
	/**
	 * Filter snapshot taken by queryRecords; page changes reuse these rather than re-reading the
	 * widgets, so edits to the date or keyword fields take effect only after the next query.
	 */
	private String beginDateStr; //查询开始时间字符串
	private String endDateStr; //查询结束时间字符串
	private String keyword; //关键字
	
	private CreatePagingPanel pagingPanel;
	
	private CLabel offerLabel;//提示信息
	private CLabel countLabel;//聊天对话记录数量提示
	private CLabel emptyLabel;//无聊天记录提示
	
	private KSArrowBtn queryBtn;//查找对话记录按钮
	
	/**
	 * Create the shell.
	 * @param bodyCmp
	 */
	public ColleagueHistoryRecordShell(Composite bodyCmp) {
		super(bodyCmp.getShell(), SWT.NONE);
		this.titleCentered = true;
		this.initWindow(Messages.history_colleaguerecord);
	}
	
	/**
	 * Lays out a 30-pixel navigation strip, a 61-pixel toolbar row and a split pane with the
	 * colleague tree on the left and the record pane on the right; the tree listeners are bound
	 * last because they need the tree to exist.
	 */
	@Override
	public void createBody(Composite parent) {
		//导航部分
		GridData navigatorGD = new GridData(GridData.FILL_HORIZONTAL);
		navigatorGD.heightHint = 30;
		bodyCanvas.setLayoutData(navigatorGD);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		deptImage = swtResources.getImage(R.DL_dept);
		customerImage = swtResources.getImage(R.status_dlOnline);
		
		Composite centerPanel = new Composite(parent, 0);
		centerPanel.setLayout(frameUtil.createGridLayout(1));
		centerPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite topPanel = new Composite(centerPanel, 0);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 61;
		topPanel.setLayoutData(gd);
		// The grid columns hold the toolbar and the search controls that createToolbar adds in a
		// single row.
		topPanel.setLayout(new GridLayout(15, false));
		//设置背景图片
		topPanel.setBackgroundImage(swtResources.getImage(R.colleage_toolbar));
		topPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		createToolbar(topPanel);
		
		Composite bodyPanel = new Composite(centerPanel, 0);
		bodyPanel.setLayout(new FillLayout());
		bodyPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		CSashForm sashForm = new CSashForm(bodyPanel, SWT.HORIZONTAL);
		
		Composite leftPanel = new Composite(sashForm, 0);
		leftPanel.setLayout(frameUtil.createGridLayout(1));
		leftPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite treeTitle = new Composite(leftPanel, 0);
		GridData treeTitleGrid = new GridData(GridData.FILL_HORIZONTAL);
		treeTitleGrid.heightHint = 31;
		treeTitle.setLayoutData(treeTitleGrid);
		treeTitle.setBackgroundImage(swtResources.getImage(R.colleage_right));
		treeTitle.setBackgroundMode(SWT.INHERIT_FORCE);
		treeTitle.setLayout(new GridLayout(1, false));
		
		projectGuiUtil.createLabel(treeTitle, 0, Messages.dl_colleague).setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
		
		tree = projectGuiUtil.createTree(leftPanel, SWT.NONE);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.setBackground(swtResources.getColor(R.color_white));
		
		//创建右边面板
		Composite rightPanel = new Composite(sashForm, 1);
		rightPanel.setLayout(frameUtil.createGridLayout(1));
		rightPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createLeftPanel(rightPanel);
		sashForm.setToolTipText("左右拖动可改变大小");
		sashForm.setSashWidth(1);
		// Gives the tree pane a fixed width of 250 pixels.
		sashForm.setFixedSizes(new int[] {250, -1});
		sashForm.setBackground(swtResources.getColor(R.color_blueb2));
		addTwoButtons(parent, null, null);
		
		this.bindTreeListeners();
	}
	
	/**
	 * 创建左边内容面板
	 * @param rightPanel
	 */
	private void createLeftPanel(Composite rightPanel) {
		// Fills the given panel top to bottom with a hint strip (offerLabel, countLabel and
		// emptyLabel in three columns), the record viewer, a one-pixel divider and the paging bar.
		Composite rightTop = new Composite(rightPanel, 0);
		GridData topGrid = new GridData(GridData.FILL_HORIZONTAL);
		topGrid.heightHint = 30;
		rightTop.setLayoutData(topGrid);
		rightTop.setBackgroundImage(swtResources.getImage(R.colleage_left));
		rightTop.setBackgroundMode(SWT.INHERIT_FORCE);
		rightTop.setLayout(frameUtil.createGridLayout(1));

		Composite remindPanel = new Composite(rightTop, 0);
		remindPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl = frameUtil.createGridLayout(3);//记录条数/分页
		gl.marginLeft = 15;
		gl.marginTop = 5;
		remindPanel.setLayout(gl);
		
		offerLabel = projectGuiUtil.createCLabel(remindPanel, 0, Messages.dl_recentvisitors_norec);
		offerLabel.setImage(swtResources.getImage(R.colleage_offer));
		
		countLabel = projectGuiUtil.createCLabel(remindPanel);
		countLabel.setForeground(swtResources.getColor(R.color_green0));
		
		emptyLabel = projectGuiUtil.createCLabel(remindPanel);
		
		Composite rigihtBottom = new Composite(rightPanel, 1);
		rigihtBottom.setLayout(new FillLayout());
		rigihtBottom.setLayoutData(new GridData(GridData.FILL_BOTH));
		record = new KSRecord(rigihtBottom) ;
		
		//创建下面分割线
		Label sashLabel = projectGuiUtil.createLabel(rightPanel);
		sashLabel.setBackground(swtResources.getColor(R.color_blueb2));
		GridData sashGD = new GridData(GridData.FILL_HORIZONTAL);
		sashGD.heightHint = 1;
		sashLabel.setLayoutData(sashGD);
		
		// onPageChanged runs when the user moves page or changes page size; it reuses the last
		// query's snapshot fields and passes null instead of a blank keyword.
		pagingPanel = new CreatePagingPanel(rightPanel, true) {
			@Override
			public void onPageChanged(int curPage, int curPageSize) {
				String st = null;//搜索关键词
				if (KSUtil.isNotEmpty(keyword)) {
					st = keyword.trim();
				}
				ctrl.findRecords(ColleagueHistoryRecordShell.this.getShell(),getSelectedUserId(), curPage, curPageSize, st, beginDateStr, endDateStr);
			}
		};
		pagingPanel.getPanel().setLayout(new GridLayout());
	}
	
	/**
	 * 创建工具条
	 * @param topPanel
	 */
	private void createToolbar(Composite topPanel) {
		topPanel.setData(KS.NAME, 5);
		// Each toolbar button carries its label under componentKey, and onItemClick dispatches on
		// that text, so the three labels given to addButtonWithLayout must match the branches
		// here.
		KSCToolBar toolbar = new KSCToolBar(topPanel) {

			@Override
			public void onItemClick(Composite btnPanel) {
				if (btnPanel == null)
					return;
				String operation = (String) btnPanel.getData(componentKey);
				if (KSUtil.isEmpty(operation))
					return;
				if (Messages.base_loadout.equals(operation)) {// 导出    
					PrintInfoUtil.print("点击导出！");
					// 导出对话记录
					Integer itemType = getSelectedItemType();
					// Export works only on a colleague item; a department or an empty selection
					// shows the no-selection error instead.
					if(itemType != null && !NumberUtils.isEqualsInt(itemType, ITEM_TYPE_DEPT)){
						FileDialog fileDialog = new FileDialog(ColleagueHistoryRecordShell.this.getShell(), SWT.SAVE);
				        fileDialog.setFilterExtensions(new String[]{"*.html","*.htm"});
				        fileDialog.setFileName(Messages.history_colleaguerecord);
				        // open returns null when the user cancels the dialog, and then nothing is
				        // exported.
				        String filePath = fileDialog.open();
				        if(filePath != null){
				        	ctrl.exportRecords(ColleagueHistoryRecordShell.this.getShell(),getSelectedUserId(), filePath);
				        }
					}else{
						KSPromptDialog.showNoSelectionError(ColleagueHistoryRecordShell.this.getShell());
					}
				}else if(Messages.base_del.equals(operation)){//删除
					//删除和该同事(或部门下所有同事)的对话记录
					PrintInfoUtil.print("点击删除！");
					Integer itemType = getSelectedItemType();
					if(itemType == null){
						KSPromptDialog.showNoSelectionError(ColleagueHistoryRecordShell.this.getShell());
						return;
					}
					// Nothing is deleted unless the user confirms.
					boolean rest = KSConfirmDialog.confirmMessage(ColleagueHistoryRecordShell.this.getShell());
					if(rest){
						List<Integer> userIds = new ArrayList<Integer>();
						Integer userId = getSelectedUserId();
						// For a department, the ids of all its child items are collected; fillTree
						// drops departments without children, so this list normally holds at least
						// one id.
						if(NumberUtils.isEqualsInt(itemType, ITEM_TYPE_DEPT)){//部门
							userIds = getDeptCustomerIds();
						}else{
							userIds.add(userId);
						}
						ctrl.deleteRecords(ColleagueHistoryRecordShell.this.getShell(),userIds);
					}
				}else if(Messages.email_send.equals(operation)){
					List<String> emails = new ArrayList<String>();
					Map<String, Object> initMap = new HashMap<String, Object>();
					Integer itemType = getSelectedItemType();
					if(itemType == null){
						KSPromptDialog.showNoSelectionError(ColleagueHistoryRecordShell.this.getShell());
						return;
					}
					if(NumberUtils.isEqualsInt(itemType, ITEM_TYPE_DEPT)){//部门
						emails = getDeptEmails();
					}else{
						// For a colleague, the list holds that item's email, which is an empty
						// string for users placed at the top level.
						emails.add(getSelectedEmail());
					}
					// The addresses are joined by KSUtil.list2String into the receivers entry
					// passed to openSendmailReply.
					initMap.put("receivers", KSUtil.list2String(emails));
					MainCtrl.getInstance().getEmailCtrl().openSendmailReply(2, initMap);
				}
			}
		};
		
		GridData gd = new GridData(GridData.FILL,GridData.CENTER,false,true);
		gd.heightHint = 55;
		gd.widthHint = 55;
		
		toolbar.addButtonWithLayout(Messages.base_loadout, R.colleage_export, gd);
		toolbar.addButtonWithLayout(Messages.base_del, R.colleage_del, gd);
		toolbar.addButtonWithLayout(Messages.email_send, R.colleage_send, gd);

		toolbar.refreshToolbarLayout();
		
		frameUtil.addSpacer(topPanel, 100);
		//时间标签
		projectGuiUtil.createLabel(topPanel, 0, Messages.base_time+"：");
		//时间框控件
		beginTime = projectGuiUtil.createTime(topPanel, KSUtil.getDate(0) + " 00:00:00");
		
		projectGuiUtil.createLabel(topPanel, 0, Messages.base_to);
		endTime = projectGuiUtil.createTime(topPanel, KSUtil.getDate(0) + " 23:59:59");
		
		frameUtil.addSeparator(topPanel);
		
		projectGuiUtil.createLabel(topPanel, 0, Messages.base_findrecord+"：");
		keywordText = projectGuiUtil.createText(topPanel, SWT.BORDER);
		keywordText.setLayoutData(new GridData(130,15));
		
		frameUtil.addSeparator(topPanel);
		
		queryBtn = new KSArrowBtn(topPanel, SWT.NONE);
		queryBtn.setLabel(Messages.base_query);
        // The button's listener runs queryRecords, the same path that a tree selection takes.
        queryBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
            @Override
            public void handleEvent(Event event) {
            	queryRecords();
            }
        });
        
        frameUtil.addSeparator(topPanel);
	}
	
	/**
	 * 绑定树监听
	 */
	private void bindTreeListeners(){
		//绑定树的Item选中事件
		tree.addSelectionListener(new SelectionAdapter() {
			// Every selection change re-runs the query for the newly selected item; selecting a
			// department only resets the record pane.
			public void widgetSelected(SelectionEvent e) {
				queryRecords();
			}
		});
		
		//绘制选中项的背景
		tree.addListener(SWT.EraseItem, new Listener() {
			// Custom EraseItem painting replaces the native hover and selection look; both colors
			// are the system list-selection color.
			final Color selectionForeground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color selectionBackground = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);

			@Override
			public void handleEvent(Event event) {
				// Clearing HOT suppresses the native hover highlight on every row, selected or
				// not.
				event.detail &= ~SWT.HOT;
				// Unselected rows keep their default background.
				if ((event.detail & SWT.SELECTED) == 0)
					return;

				int clientWidth = tree.getClientArea().width;
				GC gc = event.gc;
				Color whiteColor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
				Color oldBackground = gc.getBackground();
				gc.setForeground(selectionForeground);
				gc.setBackground(selectionBackground);
				// Fills the full client width rather than just the cell, so the whole row appears
				// selected.
				gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
				gc.fillRectangle(0, event.y, clientWidth, event.height);
				// White is left as the GC foreground so the item text drawn afterwards shows white
				// on the selection color; only the background is restored.
				gc.setForeground(whiteColor);
				gc.setBackground(oldBackground);
				// Clearing SELECTED stops SWT from drawing its own selection over this painting.
				event.detail &= ~SWT.SELECTED;
			}
		});
	}
	
	/**
	 * 渲染树
	 * @param selectUserId
	 * @param deptList
	 * @param userList
	 */
	public void fillTree(Integer selectUserId, List<McDepartmentInfoForm> deptList, List<BaseCustInfoForm> userList){
		// Rebuilds the tree from scratch; if the tree is missing or disposed, the call does
		// nothing.
		if(tree == null || tree.isDisposed()) return;
		tree.removeAll();
		itemMap.clear();
		//第一层放部门
		if(deptList != null){
			for(McDepartmentInfoForm dept:deptList){
				TreeItem item = new TreeItem(tree, SWT.NONE);
				item.setText(dept.getDeptName());
				item.setImage(deptImage);
				item.setData("value", dept.getDeptId());
				item.setData("itemType", ITEM_TYPE_DEPT);
				// A repeated department id replaces the map entry, so users found later attach to
				// the later item.
				itemMap.put(dept.getDeptId(), item);
			}
		}
		//第二层放部门下的客服
		if(userList != null){
			for(BaseCustInfoForm info:userList){
				if(info instanceof PcCustomerInfo){
					PcCustomerInfo pcCustomer = (PcCustomerInfo)info;
					Integer deptId = pcCustomer.getDeptId();
					TreeItem deptItem = itemMap.get(deptId);
					// PcCustomerInfo users of type 1, and those whose department has no item, are
					// left out of the tree.
					if(NumberUtils.isEqualsInt(pcCustomer.getUserType(), 1) || deptItem == null)continue;//不显示该类型客服和不在部门下的客服
					TreeItem item = new TreeItem(deptItem, SWT.NONE);
					item.setImage(customerImage);
					item.setText(frameUtil.getDisplayName(info));
					item.setData("value", info.getBaseCustomerId());
					item.setData("email", pcCustomer.getEmail());
					item.setData("itemType", ITEM_TYPE_CUSTOMER);
				}else{
					// Users that are not PcCustomerInfo go at the top level with an empty email,
					// outside any department, so selectItem cannot find them.
					TreeItem item = new TreeItem(tree, SWT.NONE);
					item.setImage(customerImage);
					item.setText(frameUtil.getDisplayName(info));
					item.setData("value", info.getBaseCustomerId());
					item.setData("email", "");
					item.setData("itemType", ITEM_TYPE_CUSTOMER);
				}
			}
		}
		
		//删除没有子节点的父节点
		List<Integer> deleteDepts = new ArrayList<Integer>();
		// Ids are gathered first and disposed in a second loop, because removing from itemMap
		// while iterating its entry set would throw ConcurrentModificationException. Example:
		// departments 3 and 7 with users only under 7 leave just department 7 in the tree and in
		// itemMap.
		Iterator<Entry<Integer, TreeItem>> itemEntry = itemMap.entrySet().iterator();
		while (itemEntry.hasNext()) {
			Map.Entry<Integer, TreeItem> entry = itemEntry.next();
			TreeItem item = entry.getValue();
			if(item.getItemCount() < 1){
				deleteDepts.add(entry.getKey());
			}
		}
		for(Integer deptId:deleteDepts){
			TreeItem item = itemMap.get(deptId);
			item.dispose();
			itemMap.remove(deptId);
		}
        //展开所有的父节点
        Iterator<Entry<Integer, TreeItem>> iterator = itemMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TreeItem> entry = iterator.next();
            TreeItem item = entry.getValue();
            item.setExpanded(true);
        }
        
        //选中指定客服
        if(selectUserId != null){
        	selectItem(selectUserId);
        }
	}
	
	/**
	 * 查询
	 */
	private void queryRecords() {
		// Snapshots the date range and keyword. For a colleague item it updates the hint labels
		// and asks ctrl for a page; for a department or an empty selection it clears the labels
		// and the record pane. Any exception is logged and swallowed.
		try{
			//设置焦点
			queryBtn.setFocus();
			keyword = keywordText.getText().trim();
			if(KSUtil.isNotEmpty(keyword))
				keyword = keyword.trim();
			//开始时间
			beginDateStr = KSUtil.dateToString(beginTime.getSelection());
			//结束时间
			endDateStr = KSUtil.dateToString(endTime.getSelection());
			
			PrintInfoUtil.print("查找记录按钮 keyWords:"+keyword + "  beginDate:"+beginDateStr + "  endDate:"+endDateStr);
			Integer userId = getSelectedUserId();
			// A department or an empty selection takes the else branch.
			if(NumberUtils.isEqualsInt(getSelectedItemType(), ITEM_TYPE_CUSTOMER)){
				countLabel.setText(KSUtil.getString(getSelectedNickname()));
				offerLabel.setText(Messages.base_offer);
				String empty = emptyLabel.getText();
				// The empty-result hint is set only while it is still blank; the else branch
				// blanks it again.
				if(KSUtil.isEmpty(empty)){
					emptyLabel.setText(Messages.dl_recentvisitors_rec);
				}
				countLabel.getParent().pack();
				updateHint(KSUtil.getPromptingString(Messages.dialog_record_object, getSelectedNickname()));
				// Requests the page number currently entered in the paging bar and its page size.
				ctrl.findRecords(getShell(),userId, pagingPanel.getInputPage(), pagingPanel.getPageSize()
						, keyword, beginDateStr, endDateStr);
			}else{
				countLabel.setText("");
				offerLabel.setText(Messages.dl_recentvisitors_norec);
				emptyLabel.setText("");
				countLabel.getParent().pack();
				// Clears the record view and sets the paging bar to page 1 of size 1 with zero
				// records.
				showPagingInfo(null, 1, 1, 0);
				updateHint(null);
			}
			
		}catch (Exception e) {
			PrintInfoUtil.print("查找同事历史对话记录出错！", e);
		}
	}
	
	
	/**
	 * 获得选中客服ID
	 * @return
	 */
	public Integer getSelectedUserId(){
		// Reads the selected item's "value" data: a department id for department items and a base
		// customer id for colleague items. Returns null when nothing is selected or the lookup
		// throws.
		try {
			Integer userId = null;
			TreeItem item = getSelectedItem();
			if(item != null){
				userId = NumberUtils.object2Integer(item.getData("value"));
			}
			return userId;
		} catch (Exception e) {
			PrintInfoUtil.print("获得当前选中的同事ID出错！", e);
		}
		return null;
	}
	
	/**
	 * 获得选中项的类型
	 * @return
	 */
	public Integer getSelectedItemType(){
		// Returns the ITEM_TYPE_DEPT or ITEM_TYPE_CUSTOMER stored on the item, or null when
		// nothing is selected or the lookup throws.
		try {
			Integer itemType = null;
			TreeItem item = getSelectedItem();
			if(item != null){
				itemType = NumberUtils.object2Integer(item.getData("itemType"));
			}
			return itemType;
		} catch (Exception e) {
			PrintInfoUtil.print("获得当前选中的同事ID出错！", e);
		}
		return null;
	}
	
	/**
	 * 获得选中客服昵称
	 * @return
	 */
	public String getSelectedNickname(){
		try {
			String nickname = null;
			TreeItem item = getSelectedItem();
			// Department items carry value data too, so their name is returned here as well.
			if(item != null && item.getData("value") != null){
				nickname = item.getText().trim();
			}
			return nickname;
		} catch (Exception e) {
			PrintInfoUtil.print("获得当前选中的同事昵称出错！", e);
		}
		return null;
	}
	
	/**
	 * 获得当前选中的客服邮箱
	 * @return
	 */
	public String getSelectedEmail(){
		try {
			String email = null;
			TreeItem item = getSelectedItem();
			if(item != null){
				// Department items have no email data, so they yield null.
				email = (String)item.getData("email");
			}
			return email;
		} catch (Exception e) {
			PrintInfoUtil.print("获得当前选中的同事邮箱出错！", e);
		}
		return null;
	}
	
	/**
	 * 获取部门下所有客服ID
	 * @return
	 */
	public List<Integer> getDeptCustomerIds(){
		// Collects the value ids of the selected item's direct children. With a colleague selected
		// there are no children and the list comes back empty; an exception returns whatever was
		// gathered so far.
		List<Integer> ids = new ArrayList<Integer>();
		try {
			TreeItem deptItem = getSelectedItem();
			if(deptItem == null || deptItem.isDisposed())return ids;
			TreeItem[] items = deptItem.getItems();
			for(TreeItem item:items){
				if(item == null || item.isDisposed())continue;
				ids.add(NumberUtils.object2Integer(item.getData("value")));
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获取部门下所有客服id出错！", e);
		}
		return ids;
	}
	
	/**
	 * 获取部门下所有客服email
	 * @return
	 */
	public List<String> getDeptEmails(){
		// Only the selected item's direct children are read, and children with blank addresses are
		// skipped.
		List<String> emailList = new ArrayList<String>();
		try {
			TreeItem deptItem = getSelectedItem();
			if(deptItem == null || deptItem.isDisposed())return emailList;
			TreeItem[] items = deptItem.getItems();
			for(TreeItem item:items){
				if(item == null || item.isDisposed())continue;
				String email = (String)item.getData("email");
				email = KSUtil.getString(email);
				if(KSUtil.isNotEmpty(email)){
					emailList.add(email);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获取部门下所有客服email出错！", e);
		}
		return emailList;
	}
	
	/**
	 * 获得选中的树项目
	 * @return
	 */
	public TreeItem getSelectedItem(){
		TreeItem item = null;
		try{
            // An empty selection makes items[0] throw; the empty catch turns that into a null
            // result, which callers treat as no selection.
            TreeItem[] items = tree.getSelection();
            if(items != null){
            	TreeItem tempItem = items[0];	
                if(tempItem != null){
                	item = tempItem;
                }
            }
		}catch(Exception e){};
		return item;
	}
	
	/**
	 * 更新标题(空实现)
	 */
	public void updateHint(String text){
	}
	
	/**
	 * 显示分页信息
	 * @param html 聊天对话记录内容
	 * @param curPage 当前页
	 * @param curPageSize 分页大小
	 * @param totalRecord 总记录条数
	 */
	public void showPagingInfo(String html,Integer curPage,Integer curPageSize,Integer totalRecord){
		// Callback for ctrl. It replaces the record view's content with html passed through
		// KSUtil.getString, and highlights the keyword currently typed in the box rather than the
		// stored snapshot. It then recomputes the paging bar from the counts.
		PrintInfoUtil.print("同事历史对话记录分页信息 curPage:"+curPage + "  curPageSize:"+curPageSize + "  totalRecord:"+totalRecord);
		boolean b = record.clearMessages();
		PrintInfoUtil.print("同事历史对话记录分页信息 b:"+b+" html:"+html);
		record.appendHtml3(KSUtil.getString(html));
		
		if(this.keywordText.getText().trim().length() > 0){
			record.highlightKeyword(this.keywordText.getText().trim());
		}
		pagingPanel.computePaging(curPage, curPageSize, totalRecord);
	}
	
	/**
	 * 选中指定的用户
	 * @param userId
	 */
	public void selectItem(Integer userId){
		// Looks only among the children of department items. When a child's value equals userId,
		// that child is selected and queryRecords is called explicitly, because setSelection from
		// code fires no selection event. The loop does not stop at the first match, and failures
		// are logged wrapped in a ClientException.
		try{
			Iterator<Entry<Integer, TreeItem>> deptEntry = itemMap.entrySet().iterator();
			while (deptEntry.hasNext()) {
	            Map.Entry<Integer, TreeItem> entry = deptEntry.next();
	            TreeItem deptItem = entry.getValue();
	            if(deptItem != null && deptItem.getItemCount() >= 1){
	            	TreeItem[] items = deptItem.getItems();
	            	if(items != null && items.length >= 1){
	    	            for(TreeItem item:items){
	    	            	if(userId.equals(NumberUtils.object2Integer(item.getData("value")))){
	    	            		tree.setSelection(item);
	    	            		beginDateStr = "";
	    	            		endDateStr = "";
	    	            		keyword = "";
	    	            		queryRecords();
	    	            	}
	    	            }
	            	}
	            }
	        }
		}catch (Exception e) {
			PrintInfoUtil.print("同事历史对话-设置选中",new ClientException(9600, e));
		}
	}

	public void setController(ColleagueHistoryRecordCtrl ctrl) {
		this.ctrl = ctrl;
	}
}
