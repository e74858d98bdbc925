/*
 * Provides a dialog for browsing and maintaining robot knowledge entries (question, keywords,
 * answer, category and usage counts), built on the HistoryDialog layout hooks. show() keeps one
 * instance, pairs it with a RobotKnowledgeCtrl and asks that controller to load data. Toolbar
 * clicks, combo changes, paging and deletion all call back into the controller. queryRobotKnow is
 * the common refresh step. Filters are gathered by buildQueryParams into one reused map, and
 * results arrive through fillTable and setTypeOptions. Each table row keeps its CcRobotKnowForm
 * under comKey, which is how the selection and checked-row methods recover records.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.maintool.robot.RobotKnowAdvQuery;
import cn.jalsavel.cs.maintool.robot.RobotSearchRecordShell;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RobotKnowShell extends HistoryDialog {
	
	/**
	 * Stays null until setController runs. Every toolbar, query and paging handler dereferences
	 * it, so show() sets it right after construction.
	 */
	private RobotKnowledgeCtrl knowledgeCtrl;		//控制器
	private Composite parentComposite;									//父窗口
	private Composite addButton,modifyButton,importButton;
	private Composite exportButton,sortButton,searchRecordButton;
	private RobotSearchRecordShell searchRecordShell;
	/**
	 * Holds category ids as widget data keyed by the item index as a string. Key "0" is always the
	 * "all" entry with value -1.
	 */
	private Combo typeCombo2;											//分类下拉
	
	private List<CcRobotKnowTypeForm> typeForms;							//分类
	/**
	 * Created lazily by buildQueryParams and then reused for every query. onPageChange writes into
	 * it, so it must already exist by then.
	 */
	private Map<String,Object> queryParams;
	
	private KSTable table;
	
	private RobotKnowAdvQuery advQueryShell;			//高级查询窗口
	private CreatePagingPanel pagingPanel3;
	
	/**
	 * The single window reused by show() until it is closed.
	 */
	private static RobotKnowShell instance;
	
	public RobotKnowShell(Composite parent) {
		super(parent);
		//父窗口
		this.parentComposite = parent;
		//居中显示
		titleCentered = true;
		//初始化基础信息
		initWindow(Messages.common_rk);
	}
	
	public void buildHeader(){
		//是否显示服务列表，是否显示语言下拉，是否显示时间控件，是否节点选择下拉
		this.showServer = false;
		this.showLanguage = true;
		this.showTime = false;
		this.showSelectBar = true;
	}

	public void buildTopPanel(Composite parent){
		parent = new Composite(parent,SWT.NONE);
		parent.setLayout(frameUtil.createGridLayout(1));
		parent.setData(KS.NAME, 10);
		KSToolBar toolBar = new KSToolBar(parent){
			@Override
			public void onItemClicked(Composite composite) {
				onToolBarClick(composite);
			}
		};
		this.addButton = toolBar.addItemOptions(Messages.base_add, R.robot_add,false,true);
		this.modifyButton = toolBar.addItemOptions(Messages.base_modify, R.robot_edit,false,true);
		this.importButton = toolBar.addItemOptions(Messages.base_loadin, R.robot_import,false,true);
		this.exportButton = toolBar.addItemOptions(Messages.base_loadout, R.history_exp,false,true);
		this.sortButton = toolBar.addItemOptions(Messages.rk_setsort, R.robot_catalog,false,true);
		// The search-record button exists only when that increment service is enabled. Otherwise
		// the field stays null, and because composite is never null in onToolBarClick, that branch
		// can never match.
		if(LocalSourceCtrl.getInstance().getMemoryService().hasIncrementService(IncrementServices.AF_OC_ROBOTREC.name())){
			this.searchRecordButton = toolBar.addItemOptions(Messages.rk_searchrecord, R.history_relation,false,true);
		}
	}
	
	/**点击工具栏*/
	public void onToolBarClick(Composite composite){
		if(composite==null){
			return;
		}
		//系统标准，添加
		if(addButton == composite){
			// The new record is pre-filled from the current site, belong, language and category
			// filters, so the add dialog starts with what the list shows.
			CcRobotKnowForm robotKnowForm = new CcRobotKnowForm();
			robotKnowForm.setCompSiteId(getSelectedSiteId());
			robotKnowForm.setBelong(getBelongType());
			robotKnowForm.setLanguageType(this.getSelectedLanguage());
			robotKnowForm.setCategoryId(this.getCategoryId());
			knowledgeCtrl.openAddRobotKnow(getShell(), getSelectedSiteId(), robotKnowForm,typeForms);
		}
		//系统标准，修改
		else if(modifyButton == composite){
			// Editing needs a selected row. Without one, an error prompt is shown and no dialog
			// opens.
			if(getSelectedForm()==null){
				showNoSelectionError();
				return;
			}
			knowledgeCtrl.openAddRobotKnow(getShell(), getSelectedSiteId(), getSelectedForm(),typeForms);
		}
		//系统标准，导入
		else if(importButton == composite){
			// The second argument selects the Excel mode: 1 here for import, 2 below for export.
			knowledgeCtrl.openRobotExcel(getShell(), 1);
		}
		//系统标准导出
		else if(exportButton == composite){
			knowledgeCtrl.openRobotExcel(getShell(), 2);
		}
		//机器人知识库,分类设置
		else if(sortButton == composite){
			knowledgeCtrl.openRobotKnowSort(getShell());
		}
		//机器人查询记录
		else if(searchRecordButton == composite){
			// A closed or never-created window is rebuilt and centred. A live one is only
			// minimized or restored instead of being opened twice.
			if(searchRecordShell == null || searchRecordShell.isClosed()){
				searchRecordShell = new RobotSearchRecordShell(parentComposite.getShell(),knowledgeCtrl);
				searchRecordShell.initData();
				searchRecordShell.setSize(1000,740);
				searchRecordShell.centerShellIfValid(searchRecordShell);
				searchRecordShell.open();
			}else{
				searchRecordShell.toggleMinimized();
			}
		}
	}
	
	public void addToolbarExtras(Composite parent){
		sourceLabel.setText(Messages.rk_belongtype+"：");
		GridData selectorGd = new GridData();
		selectorGd.widthHint = 100;
		
		// Appends a company entry at the end of the site list with null data under its index key,
		// then selects it. That entry carries no site id, which makes getBelongType return 0.
		if(this.siteCombo != null){
			int index = siteCombo.getItemCount();
			siteCombo.add(Messages.base_company);
			siteCombo.setData(index+"", null);
			siteCombo.select(index);
		}
		siteCombo.setLayoutData(selectorGd);
		
		frameUtil.createSpacer(parent);
		projectGuiUtil.createRightLabel(parent,Messages.rk_typename+"：");
		typeCombo2 = projectGuiUtil.createCombo(parent);
		typeCombo2.setBackground(this.swtResources.getColor(R.color_white));
		GridData typeGd = new GridData();
		// The type combo reuses the site selector's 100-pixel width, so both filters line up.
		typeGd.widthHint = selectorGd.widthHint;
		typeCombo2.setLayoutData(typeGd);
		parent.setBackground(null);
		parent.setBackgroundImage(swtResources.getImage(R.insideBar_htoolbar));
	}

	public void buildLeftPanel(Composite parent){
		table = new KSTable(parent, SWT.NONE);
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		// The column order here must match the order of cells created per row in fillTable.
		new Column(table,SWT.NONE,Messages.base_autosn).setSortPriority(50);
		new Column(table,SWT.NONE,Messages.base_question).setSortPriority(120);
		new Column(table,SWT.NONE,Messages.base_keywords).setSortPriority(130);
		// Only the answer column takes spare width; the others use the given sort priorities.
		new Column(table,SWT.NONE,Messages.base_answer).setGrabHorizontal(true);
		new Column(table,SWT.NONE,Messages.rk_type).setSortPriority(90);
		new Column(table,SWT.NONE,Messages.rk_askNums).setSortPriority(80);
		new Column(table,SWT.NONE,Messages.rk_usefulNums).setSortPriority(80);
		new Column(table,SWT.NONE,Messages.rk_uselessNums).setSortPriority(90);
		new Column(table,SWT.NONE,Messages.base_createtime).setSortPriority(120);
		table.recalculateColumns();
	}
	
	/**此方法创建右边面板*/
	public void buildRightPanel(Composite parent){
		// The cast assumes the parent was given GridData by the inherited layout. The right panel
		// is pinned to 260 pixels and does not grow.
		GridData rightCpsGd = (GridData)parent.getLayoutData();
		rightCpsGd.widthHint = 260;
		rightCpsGd.grabExcessHorizontalSpace = false;
		parent.setBackground(swtResources.getColor(R.color_white));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		
		{
			Composite comp = new Composite(parent,SWT.NONE);
			GridData headCompGd = new GridData(GridData.FILL_HORIZONTAL);
			headCompGd.heightHint = 180;
			comp.setLayoutData(headCompGd);
			comp.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
			comp.setBackgroundMode(SWT.INHERIT_FORCE);
			comp.setLayoutData(headCompGd);
			GridLayout headCompGl = frameUtil.createGridLayout(1);
			headCompGl.marginTop = 15;
			comp.setLayout(headCompGl);
		
			{
				Composite comp2 = new Composite(comp,SWT.NONE);
				GridData headGd = new GridData();
				Image headImg = swtResources.getImage(R.industrial_hishu);
				headGd.widthHint = headImg.getBounds().width;
				headGd.heightHint = headImg.getBounds().height;
				comp2.setLayoutData(headGd);
				// The header composite is clipped to the shape of its background image.
				Region region = KSUtil.getRegion(headImg);
				comp2.setRegion(region);
				region.dispose();
				comp2.setBackgroundImage(headImg);
				comp2.setBackgroundMode(SWT.INHERIT_FORCE);
				GridLayout headGl = frameUtil.createGridLayout(1);
				headGl.marginLeft = 10;
				comp2.setLayout(headGl);
				
				CLabel tipLabel = projectGuiUtil.createCLabel(comp2, SWT.NONE, Messages.code_rebecochishu);
				tipLabel.setFont(swtResources.getBoldFont(FontResources.f11));
				tipLabel.setForeground(swtResources.getColor(R.color_white));
				
				GridData tipLabelGd = new GridData(GridData.FILL, GridData.CENTER, false, true);
				tipLabel.setLayoutData(tipLabelGd);
			}
			
			createLinkSection(comp,Messages.rk_knowledgebase,Messages.rk_knowledgebaseti,Messages.rk_knowllink);
		}
		{
			Composite comp = new Composite(parent,SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			comp.setLayoutData(gd);
			{
				GridLayout layout = new GridLayout(1, false);
				layout.marginLeft = 10;
				layout.marginRight = 20;
				comp.setLayout(layout);
				comp.setBackground(swtResources.getColor(R.color_white));
				comp.setBackgroundMode(SWT.INHERIT_FORCE);
				
				Label label = projectGuiUtil.createLabel(comp);
				label.setImage(swtResources.getImage(R.industrial_splitline));
				GridData labelGd = new GridData(GridData.CENTER, SWT.TOP, true, false);
				label.setLayoutData(labelGd);
			}
		}
		//用户权益
		{
			createLinkSection(parent,Messages.rk_authority,Messages.rk_authorityti,Messages.rk_authoritylink);
		}
	}
	
	/**
	 * Builds one titled tip block with a clickable link. The click action is chosen by comparing
	 * the title with the two message constants, and any other title gets a link that does nothing.
	 */
	private void createLinkSection(Composite parent,String title,String tipMsg,String linkMsg){

		Composite subComp = new Composite(parent,SWT.NONE);
		GridData subCompGd = new GridData(GridData.FILL_BOTH);
		subComp.setLayoutData(subCompGd);
		{
			
			GridLayout scl = new GridLayout(1, false);
			scl.marginTop = 10;
			scl.marginLeft = 10;
			scl.marginRight = 20;
			scl.marginBottom = 10;
			subComp.setLayout(scl);
			
			createTipLabel(subComp,title,tipMsg);
			
			CLabel linkLabel = projectGuiUtil.createCLabelLink(subComp,SWT.RIGHT,linkMsg,R.industrial_click);
			GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
			linkLabel.setLayoutData(gd2);
			
			linkLabel.addMouseListener(new MouseClickListener(){
				@Override
				public void mouseClick(MouseEvent e) {
					if(Messages.rk_knowledgebase.equals(title)){
						MainCtrl.getInstance().openPreview(PreviewKeys.RK_CAPACITY.toString(), RobotKnowShell.this);
					}else if(Messages.rk_authority.equals(title)){
						MainCtrl.getInstance().openPreview(PreviewKeys.RK_SERVICE.toString(), RobotKnowShell.this);
					}
				}
			});
		}
	}
	
	
	private void createTipLabel(Composite parent,String title,String tipMsg){
		CLabel titleLabel = projectGuiUtil.createCLabel(parent, SWT.NONE,title);
		titleLabel.setImage(swtResources.getImage(R.industrial_place));
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		titleLabel.setForeground(swtResources.getColor(R.color_blue0));
		
		projectGuiUtil.createStyledText(parent,tipMsg, 22,1);
	}
	
	/**初始化界面*/
	public void initView(){
		
		// One listener serves both buttons and dispatches on the event source: the query button
		// refreshes, and the advanced link opens the advanced query window.
		MouseClickListener handler = new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				if(e.getSource() == queryBtn){
					knowledgeCtrl.queryRobotKnow();
				}else if(e.getSource() == advQueryLink){
					// An existing advanced window is closed first. Only when close() reports true
					// is a new one built from the current buildQueryParams result; otherwise the
					// old instance is opened again.
					if(advQueryShell == null || advQueryShell.close()){
						advQueryShell = new RobotKnowAdvQuery(getShell(),buildQueryParams(),knowledgeCtrl);
					}
					advQueryShell.open();
				}
			}
		};

		if(this.queryBtn != null){
			this.queryBtn.addMouseListener(handler);
		}
		if(this.advQueryLink != null){
			this.advQueryLink.addMouseListener(handler);
		}
		SelectionAdapter selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A change of site or language re-runs the query at once.
				if(e.getSource()==siteCombo || e.getSource() == languageCombo){
					knowledgeCtrl.queryRobotKnow();
				}
			}
		};
		
		if(siteCombo!=null){
			siteCombo.addSelectionListener(selectionListener);
		}
		if(languageCombo!=null){
			languageCombo.addSelectionListener(selectionListener);
		}
	}
	
	/**分页*/
	public void onPageChange(int currPage,int pageSize){
		// Only the page and size change here. The other filters stay as the last buildQueryParams
		// left them, until the controller rebuilds them.
		queryParams.put("currentpage", currPage);
		queryParams.put("maxresult", pageSize);
		knowledgeCtrl.queryRobotKnow();
	}
	
	/**选中所有*/
	public void selectAll2(boolean isChecked){
		table.setAllChecked(isChecked);
	}
	
	/**删除选中*/
	public void deleteSelected(){

		// Acts on checked rows (the checkbox cells), not on the highlighted row.
		KsTableItem[] items = table.getCheckedItems();
		if(items==null || items.length<1){
			KSPromptDialog.showNoSelectionError(getShell());
			return;
		}
		if(KSConfirmDialog.confirmMessage(getShell())){
			List markList = new ArrayList();
			if(items!=null && items.length>0){
				for(KsTableItem it : items){
					CcRobotKnowForm temp = (CcRobotKnowForm)it.getData(comKey);
					markList.add(temp.getId());
				}
			}
			// The ids are sent both as one joined string and as the raw list. Once the controller
			// runs the callback, the table is queried again.
			String markString = KSUtil.list2String(markList);
			setProgressVisible(true);
			knowledgeCtrl.deleteKnowWords(markString, markList, new KsCommCommandImpl(this){
				@Override
				public void execute(Object ret) {
					knowledgeCtrl.queryRobotKnow();
				}
			});
		}
	
	}
	
	public void onTabSelected(CLabel tabLabel){
		//不需要实现
	}
	
	/**设置机器人知识分类选项*/
	public void setTypeOptions(List<CcRobotKnowTypeForm> typeForms){
		typeCombo2.removeAll();
		this.typeForms = typeForms;
		if(typeForms !=null && typeForms.size()>0){
			int index = 0;
			typeCombo2.add(Messages.base_all);
			typeCombo2.setData(index+"", -1);
			for (CcRobotKnowTypeForm form : typeForms) {
				// Entries without an id are skipped before index is incremented, so each key stays
				// equal to its combo position. For example, types A(id 5), B(no id) and C(id 7)
				// give "0"→-1, "1"→5 and "2"→7.
				if(form.getCategoryId()==null) continue;
				index ++;
				typeCombo2.add(KSUtil.getString(form.getCategoryName()));
				typeCombo2.setData(index+"", form.getCategoryId());
			}
			typeCombo2.select(0);
			knowledgeCtrl.queryRobotKnow();
		}
		
	}
	
	public void fillTable(Integer currPage,Integer pageSize,Integer totalCount,List<CcRobotKnowForm> list){
		CreatePagingPanel certainPanel = getPagingPanel();
		if(certainPanel !=null){
			certainPanel.computePaging(currPage, pageSize, totalCount);
		}
		
		// Row numbers continue across pages. Page 3 with 20 rows per page starts at (3-1)*20+1 =
		// 41. currPage and pageSize must be non-null because they are unboxed here.
		int index = (currPage - 1) * pageSize + 1;
		table.clearItems();
		if(list != null){
			for (CcRobotKnowForm form : list) {
				KsTableItem item = new KsTableItem(table, SWT.NONE);
				new KsTableItemCell(item, SWT.CHECK, " "+index);
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getTitle()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getKeywords()));
				// Answers are stored as HTML and converted to plain text for the cell.
				new KsTableItemCell(item, SWT.NONE,  HtmlUtil.Html2Text(KSUtil.getString(form.getAnswerContent())));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getKnowledgeTypeName()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getAskNums()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getUsefulNums()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getUselessNums()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.dateToTimestampString(form.getLastModifyDate()));
				index ++;
				// getSelectedForm and deleteSelected read this stored form back through comKey.
				item.setData(comKey, form);
			}
		}
		// The first row is selected after each refill, so modify has a default target.
		table.selectItemAt(0,true);
		table.recalculateColumns();
		table.refresh();
	}
	
	/**获取查询条件*/
	public Map<String,Object> buildQueryParams(){
		if(pagingPanel3==null){
			pagingPanel3 = getPagingPanel();
		}
		// Only the first call seeds the page, the page size and the three search-field flags.
		// Later calls keep those values, including any paging set by onPageChange, and refresh
		// only the site, belong, language and category entries. pagingPanel3 must be available by
		// this first call.
		if(queryParams==null){
			queryParams = new HashMap<String,Object>();
			queryParams.put("currentpage", pagingPanel3.getInputPage());
			queryParams.put("maxresult", pagingPanel3.getPageSize());
			queryParams.put("title", "true");
			queryParams.put("answerContent", "true");
			queryParams.put("keywords", "true");
		}
		queryParams.put("compSiteId", getSelectedSiteId());
		queryParams.put("belong", getBelongType());
		queryParams.put("languageType", this.getSelectedLanguage());
		queryParams.put("categroyId", this.getCategoryId());
		return queryParams;
	}
	
	/**获取分类id*/
	public Integer getCategoryId(){
		// "All" yields -1, not null. Null comes back only when the selected index has no data, for
		// example no selection (index -1 reads key "-1").
		int index = typeCombo2.getSelectionIndex();
		Object data = typeCombo2.getData(index+"");
		if(data==null){
			return null;
		}
		return NumberUtils.object2Integer(data);
	}
	
	/**获取知识库归属：站点值为空时为0，否则为1*/
	public Integer getBelongType(){
		Integer belong = null;
		try {
			// Any exception while reading the combo leaves the result null, not 0 or 1.
			if(NumberUtils.object2Integer(SWTUtil.getComboValue(siteCombo))==null){
				belong = 0;
			}else{
				belong = 1;
			}
		} catch (Exception e) {}
		return belong;
	}
	
	/**显示错误信息*/
	private void showNoSelectionError(){
		KSPromptDialog.showErrorShort(getShell(),Messages.err_noselect);
	}
	
	/**设置控制器*/
	public void setController(RobotKnowledgeCtrl ctrl){
		this.knowledgeCtrl = ctrl;
	}
	
	/**得到选择的记录*/
	public CcRobotKnowForm getSelectedForm(){
		// The record comes from the row that getFirstItem returns. If there is no such row, the
		// result is null.
		KsTableItem item = getFirstItem(table);
		if(item!=null){
			return (CcRobotKnowForm)item.getData(comKey);
		}
		return null;
	}
	
	public static void show(Composite parent){
		if(instance == null || instance.isClosed()){
			instance = new RobotKnowShell(parent);
			// The controller is built around the new instance and attached before
			// loadRobotKnowData, so any callback into the window already finds knowledgeCtrl set.
			// A still-open window is only minimized or restored.
			RobotKnowledgeCtrl knowledgeCtrl = new RobotKnowledgeCtrl(instance);
			instance.setController(knowledgeCtrl);
			knowledgeCtrl.loadRobotKnowData();
			instance.setSize(1000,740);
			instance.centerShellIfValid(instance);
			instance.open();
		}else{
			instance.toggleMinimized();
		}
	}
	
}
