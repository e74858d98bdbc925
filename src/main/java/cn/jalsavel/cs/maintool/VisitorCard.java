/*
 * Builds the visitor-card window: a paged table of visitor cards on the left, a stack of detail
 * tabs on the right, and toolbar buttons that appear only for privileges the current user holds.
 * Data comes from the controller: setColumns fixes the column layout and the parallel key, title
 * and id lists, fillTable fills the rows, and the show* methods put returned results into the info
 * and record views. Selecting a row schedules a refresh that runs onTabSelected for the visible
 * tab, which loads that tab's detail for the selected card. buildQueryForm gathers the date range,
 * server and channel/site into one shared query form that the advanced query, header sorting and
 * paging all reuse.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.maintool.visCard.VisitorCardField;
import cn.jalsavel.cs.maintool.visCard.VisitorCardMinute;
import cn.jalsavel.cs.maintool.visCard.VisitorClientType2018;
import cn.jalsavel.cs.maintool.visCard.VisitorQuery;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.ktable.SortComparatorExample;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.RealtionOrderHtmlTable;
import cn.jalsavel.main.history.VisitorHistoryDialogRecord;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OCVisitorCardAdvQueryForm;
import cn.jalsavel.web.form.query.OcAppointRecordQueryForm;
import cn.jalsavel.web.form.query.OcContactQueryForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableSortOnClick;
import de.kupzog.ktable.KTableSortedModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Overrides the build hooks of HistoryDialog and uses inherited widgets such as startTime,
 * endTime, channelTree, advQueryLink, serverCombo and myDao, which are not created in this class.
 */
public class VisitorCard extends HistoryDialog {
	private Composite exportButton;
	private Composite settingsButton;
	private Composite fieldButton;
	private Composite serviceTypeButton;
	private Composite noteButton;
	private VisitorCardField fieldDialog;
	private Menu exportMenu;
	private KSTable table;
	protected KSTableModel tableModel;
	/**
	 * columnKeys and columnTitles are kept as parallel lists by setColumns, with index 0 for the
	 * row-number column; columnIds holds only keys whose form type is between 2 and 7. All three
	 * go to exportCards, so an export uses the same columns as the table.
	 */
	private List<String> columnKeys = new ArrayList<String>();
	private List<String> columnTitles = new ArrayList<String>();
	private Map<String,Integer> columnIds = new HashMap<String, Integer>();
	private CLabel visitorTab;
	private CLabel recordTab;
	private CLabel infoTab;
	private CLabel relationTab;// 客户历史沟通信息
	private CLabel appointTab;// 预约就诊记录
	/**
	 * Created once and reused, so that timerExec can cancel a pending run of the same Runnable
	 * instance before it schedules a new one.
	 */
	private Runnable refreshTask;
	private VisitorQuery queryDialog;//高级查询
	private VisitorCardMinute minuteView;
	private VisitorHistoryDialogRecord recordView;
	private VisitorHistoryInfo infoView;
	/**
	 * Record id last loaded into the info tab; lastRecId does the same for the record tab. Loading
	 * either tab resets the other tab's id, and the visitor, relation and appointment tabs reset
	 * both, so coming back to a tab after another always reloads it.
	 */
	private Long lastInfoRecId;
	private Long lastRecId;
	/**
	 * Updated whenever a tab refresh finds a selected card; fillTable compares each new row
	 * against it to select the same visitor again after a reload.
	 */
	private String selectedVisitorId;
	private RealtionOrderHtmlTable relationTable;// 客户历史沟通信息
	private RealtionOrderHtmlTable appointTable;
	/**
	 * Created lazily by buildQueryForm and then kept. onPageChange writes into it without a null
	 * check, so buildQueryForm must have run before any page change.
	 */
	private OCVisitorCardAdvQueryForm queryForm;
    private CreatePagingPanel pagingPanel4;
	private VisitorCardCtrl ctrl;
	
	/**
	 * The controller is stored before initWindow runs, and lastRecId starts as null so the first
	 * visit to the record tab always loads.
	 */
	public VisitorCard(Composite parentComposite, VisitorCardCtrl ctrl) {
		super(parentComposite);
		this.ctrl = ctrl;
		titleCentered = true;
		initWindow(Messages.card_visitor);
		lastRecId = null;
	}

	@Override
	public void buildHeader() {
		// Only sets inherited flags; the header controls are built by HistoryDialog.
		showChannel = true;
		showSelectBar = true;
		showSourceSite = true;
	}
	
	@Override
	public void addToolbarExtras(Composite group) {
        
        // Stays null if the base class created no server combo, in which case this whole step is
        // skipped.
        if(serverCombo != null){
            // 如果没有已最高权限访问名片管理，重新加载服务下拉框
            if(!LocalSourceCtrl.getInstance().getMemoryService().isVisitorOnline(Privileges.RE_OCVISITORCARD_MGROTHER.name())){
                serverCombo.removeAll();
                frameUtil.fillSelfCustomerCombo(serverCombo, 1, null);
            }
            // The current customer is appended as the last item, and its base customer id is
            // stored under that item's index as a string key. For example, with 3 existing items
            // the new item has index 3 and its id is stored under "3".
            BaseCustInfoForm currentCust = LocalSourceCtrl.getInstance().getMemoryService().getCurrentCustInfo();
            if(currentCust != null){
                serverCombo.add(frameUtil.getCustomerName(currentCust.getBaseCustomerId()));
                serverCombo.setData((serverCombo.getItemCount()-1) + "", currentCust.getBaseCustomerId());
            }
        }
        // 常用工具高级查询开始时间为每月的第一天
        if(startTime != null){
            // A midnight time is appended to the first-day date string before it is parsed, so the
            // range starts at the beginning of that day.
            Date beginTime = KSUtil.stringDateAndTimeToDate(KSUtil.getFirstDayOfMonth(0)+" 00:00:00");
            startTime.setSelection(beginTime);
        } 
	}

	/**
	 * 创建日常项窗口按钮
	 */
	@Override
	public void buildTopPanel(Composite top) {
		// Each button after the settings button is created only if the user holds its privilege,
		// and stays null otherwise. onToolBarClick compares items by identity, so a null button
		// never matches a clicked item.
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		Composite toolComp = new Composite(top, SWT.NONE);
		toolComp.setLayout(frameUtil.createGridLayout(1));		
		toolComp.setData(KS.NAME, 10);
		KSToolBar toolBar = new KSToolBar(toolComp){
			@Override
			public void onItemClicked(Composite item) {
				onToolBarClick(item);
			}			
		};
		settingsButton = toolBar.addItemOptions(Messages.dialog_cardset, R.history_card, false, true);
		if(memoryService.isVisitorOnline(Privileges.RE_OCVC_EXPORT.name())){
				exportButton = toolBar.addItemOptions(Messages.base_loadout, R.history_exp, true, true);
		}
		if(memoryService.isVisitorOnline(Privileges.RE_OCVISITORCARD.name())){
			fieldButton = toolBar.addItemOptions(Messages.card_preparationfield, R.cad_field, false, true);
		}
		
		if(memoryService.isVisitorOnline(Privileges.RE_MCCRMCUSTTYPE_QUERY.name())){
			serviceTypeButton = toolBar.addItemOptions(Messages.card_servicetype, R.cad_stype, false, true);
		}
		
		if(memoryService.isVisitorOnline(Privileges.RE_SENDSMS.name())){
            noteButton = toolBar.addItemOptions(Messages.note_sendnote, R.history_note, false, true); // 短信
        }
	
	}
    
    /**
     * 创建分页阑元素
     */
    @Override
    public void createPagingPanel(Composite top){
        // The page size is read from the "card_page" setting, which onPageChange writes back
        // whenever the user changes it.
        super.createPagingPanel(top);
        if(pagingPanel4 == null)
            pagingPanel4 = this.getPagingPanel();
        int pageSize = myDao.getIntConfigValue("card_page");
        pagingPanel4.setPageSizeItems(pageSize);
    }

	/**
	 * 工具栏按钮点击事件
	 * @param item
	 */
	public void onToolBarClick(Composite item) {
		if( item == null) return;
		if( exportButton == item ){
			// The menu is built on first use and rebuilt after disposal; the second check returns
			// if no usable menu was produced.
			if(exportMenu == null || exportMenu.isDisposed()){
				createExportMenu(item);
			}
			if(exportMenu == null || exportMenu.isDisposed()) return;
			Rectangle rectangle = item.getBounds();
			// toDisplay turns a point just outside the button's top-left corner into screen
			// coordinates, and adding the button's height places the menu directly below it.
			Point point = item.toDisplay(new Point(-1, -1));
			exportMenu.setLocation(point.x, point.y + rectangle.height);
			exportMenu.setVisible(true);
		}else if( fieldButton == item){
			if(fieldDialog == null || fieldDialog.isDisposed()){
				fieldDialog = new VisitorCardField(getShell());
				fieldDialog.setCtrl(ctrl);
			}			
			// The header, card data and shortcut panel are reloaded once open returns, so field
			// changes made in the dialog appear in the table.
			fieldDialog.open();
			//刷新名片列表
			ctrl.refreshCardHeader();
			ctrl.loadCardData();
			ctrl.refreshShortcut();
		}else if( settingsButton == item){
			//修改按钮
			OcVisitorCardForm form = getSelectedForm();
			if(form == null) {
				KSPromptDialog.showNoSelectionError(getShell());
			}else {
				// The modify dialog receives the selected card together with its linkman; with no
				// selection only an error prompt is shown.
				ctrl.openModify(form, form.getLinkman());
			}
		}else if( serviceTypeButton == item){
			//客户类型设置按钮
			new VisitorClientType2018(getShell(), ctrl).open();
			// After the client-type dialog, the shortcut visitor-card panel, if one exists,
			// rebuilds its type tags so they match the new types.
			KSVisitorCard visitorCard = MainCtrl.getInstance().getMainShell().getKsShortcut().getVisitorCardPanel();
			if(visitorCard != null){
			    visitorCard.afterTagPanelCreated(); // 刷新客户类型标签
			}
		}
        else if( noteButton == item){
            //发送短信
            OcVisitorCardForm form = getSelectedForm();
                
            if(form != null){
                String[] mobileInfo = null;
                if(form != null){
                    // Element 1 of the returned array is read as a flag and element 0 as the
                    // number. A recipient is passed only when the flag is true and the number is
                    // not empty; otherwise the SMS shell receives null.
                    String[] mobiles = ctrl.getMaskedContact(form, "mobile", false);
                    if(NumberUtils.object2boolean(mobiles[1]) &&  KSUtil.isNotEmpty(mobiles[0]))
                        mobileInfo = new String[]{mobiles[0] , form.getLinkman()};
                }
                NoteSendNoteShell.show(this.getShell() , mobileInfo);
            }else{
            	KSPromptDialog.showNoSelectionError(getShell());
            }
            // The event is recorded on every click of the note button, including clicks where no
            // card is selected.
            LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.SENDSMS_MAINCARD.name() , PCBuryDotKeys.SENDSMS_MAINCARD.label(), "1");
        }
	}

	private void createExportMenu(Composite item) {
		advQueryLink.setFocus();
		
		if (exportMenu != null && !exportMenu.isDisposed()) {
			return;
		}
		exportMenu = new Menu(item.getShell());
			MenuItem htmlItem = new MenuItem(exportMenu, SWT.PUSH);   
			
			htmlItem.setText(Messages.base_export_html);
			MenuItem mhtItem = new MenuItem(exportMenu, SWT.PUSH);   
			mhtItem.setText(Messages.base_export_excel);
			// A single listener serves both menu items and tells them apart by event source. The
			// suggested file name joins the export label with the start and end picker dates, both
			// formatted by the same date pattern.
			SelectionAdapter listener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) { 
					FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
					// 0 导出HTML, 1 导出Excel
					int exportType = 0;
					if(event.getSource() == htmlItem){
						exportType = 0;
						dlg.setFilterExtensions(new String[]{"*.html","*.htm"});
					}else if(event.getSource() == mhtItem){
				    	dlg.setFilterExtensions(new String[]{"*.xls"});
				    	exportType = 1;
				    }
					dlg.setFileName(Messages.card_export+" "+KSUtil.getNewDateFormat(KSUtil.dateToTimestampString(startTime.getSelection()), Messages.dialog_record_export_date)+"—"+KSUtil.getNewDateFormat(KSUtil.dateToTimestampString(endTime.getSelection()), Messages.dialog_record_export_date));
					String filePath = dlg.open();
					// open returns null when the user cancels the save dialog, and then nothing is
					// exported.
					if (filePath != null) {
						ctrl.exportCards(filePath, columnKeys, columnTitles, columnIds, exportType);
					}
				}
			};
			
			htmlItem.addSelectionListener(listener);
			mhtItem.addSelectionListener(listener);
			
	}

	@Override
	public void buildLeftPanel(Composite sc) {
		table = new KSTable(sc, 197376);
		Color backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		table.setBackground(backgroundColor);
		
		// The left and right borders are given the white background colour so that only the top
		// border stands out.
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(backgroundColor);
		table.setColorRightBorder(backgroundColor);
		tableModel = new KSTableModel();
		table.setModel(tableModel);
	}
	
	/**
	 * 设置该访客名片的展示列
	 * @param cardColumns
	 */
	public void setColumns(List<McVisitorCardColumnForm> cardColumns){
		// Counting starts at 1 because column 0 is the row-number column. fillTable writes that
		// column through the CheckForm at column 0, so "indexNo" gets a key and title but no
		// KsTableColumn here.
		int currentColumn = 1;
		columnKeys.clear();//列关键字
		columnTitles.clear();//列名
		columnIds.clear();//列关键字-列id
		this.tableModel.clearCellContents();//清空model的内容
		// A null list leaves all three structures empty and returns before the model's column keys
		// and count are set.
		if(cardColumns == null) return;
		
		String autosn = Messages.base_autosn;
		columnKeys.add("indexNo");//序号
		columnTitles.add(autosn);
		
		String csName=Messages.card_server;;
		KsTableColumn col0 = new KsTableColumn(this.table , SWT.NONE, currentColumn, KSUtil.getString(csName));
		col0.setColumnWidth(currentColumn++, 100);
		columnKeys.add("customerId");//服务
		columnTitles.add(csName);
		
		for(McVisitorCardColumnForm col : cardColumns){
			// A configured column is shown only when both flags are true. fillTable applies the
			// same test in the same order, so its cells line up with these headers.
			if(BooleanUtils.isTrue(col.getIfDisForm()) && BooleanUtils.isTrue(col.getIfDisList())){
					String colName = KSUtil.getString(col.getColName());//列名-关键字
					String disName = KSUtil.getString(col.getDisName());//列名-描述
					if("cusType".equals(colName)){
						disName = Messages.cust_type;
					}
					KsTableColumn tableColumn = new KsTableColumn(this.table , SWT.NONE, currentColumn, KSUtil.getString(disName));
					tableColumn.setColumnWidth(currentColumn++, 110);
					columnKeys.add(colName);
					columnTitles.add(disName);
					Integer colFormType = col.getFormType();
					// Only form types 2, 3, 4, 5, 6 and 7 record their column id; a column of form
					// type 1, for example, gets a key and a title but no entry in columnIds.
					if(NumberUtils.isEqualsInt(colFormType, 2) || NumberUtils.isEqualsInt(colFormType, 3) || NumberUtils.isEqualsInt(colFormType, 4) 
							|| NumberUtils.isEqualsInt(colFormType, 5) || NumberUtils.isEqualsInt(colFormType, 7) || NumberUtils.isEqualsInt(colFormType, 6)){
						columnIds.put(colName, col.getColId());
					}
				}
			}
			// The channel and creation-time columns always follow the configured ones, matching
			// the order in which fillTable writes the source and addtime cells at the end of each
			// row.
			String disName="渠道";
			KsTableColumn tableColumn = new KsTableColumn(this.table , SWT.NONE, currentColumn, disName);
			tableColumn.setColumnWidth(currentColumn++, 100);
			columnKeys.add("channelType");//列名-关键字
			columnTitles.add(disName);//列名-描述
			
			String addtime = Messages.base_createtime;
			KsTableColumn addtimeCol = new KsTableColumn(this.table , SWT.NONE, currentColumn, KSUtil.getString(addtime));
			addtimeCol.setColumnWidth(currentColumn++, 120);
			columnKeys.add("addtime");//创建时间
			columnTitles.add(addtime);//创建时间
		// For example, with two visible configured columns the keys are indexNo, customerId, the
		// two column names, channelType and addtime, giving a column count of 6 and table columns
		// 1 to 5.
		tableModel.setColumnKeys(columnKeys);
		tableModel.setColumnCount(columnKeys.size());
	}

	@Override
	public void buildRightPanel(final Composite sc) {
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// The stack shows one tab composite at a time; onTabSelected picks which one by setting
		// topControl.
		stackLayout = new StackLayout();
		//选项卡
		Composite topTabHolder = new Composite(sc, SWT.NONE);
		topTabHolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout topLayout = new GridLayout(4 , false);
		topLayout.horizontalSpacing = 0;
		topTabHolder.setLayout(topLayout);
		//带背景
		topTabHolder.setBackgroundImage(swtResources.getImage(R.history_rightBack));
		topTabHolder.setBackgroundMode(SWT.INHERIT_FORCE);
		//内容区
		tabHolder = new Composite(sc, SWT.NONE);
		tabHolder.setLayout(stackLayout);
		tabHolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//Tab[0]
		visitorTab = createTab(topTabHolder, Messages.card_visitor);
		//Tab[1]
		recordTab = createTab(topTabHolder, Messages.dialog_record);
		if(recordView==null){
			// Each tab label holds its content composite under the data key "type". The record and
			// info views are built here ahead of time, so showRecordHtml and the info loaders have
			// a target before either tab is opened.
			Composite recordComp = (Composite)recordTab.getData("type");
			recordView = new VisitorHistoryDialogRecord(recordComp , SWT.NONE);
			recordView.showNoRecordHtml(true , true , true);
		}
		//Tab[2]
		infoTab = createTab(topTabHolder, Messages.visitor_info);
		if(infoView==null){
			Composite infoComp = (Composite)infoTab.getData("type");
			infoView = new VisitorHistoryInfo(infoComp , SWT.NONE);
			infoView.showNoRecordHtml(true, true, true);
		}
		
		/* 客户历史沟通信息 , 预约就诊记录 */
		//Tab[3]
		relationTab = createTab(topTabHolder, Messages.fu_followup);
		//Tab[4]
		if(memoryService.isVisitorOnline(Privileges.RE_OCAPPOINTRECORD_QUERY.name())
		        && memoryService.isVisitorBlocked(IncrementServices.AF_OC_MEDICALAPPOINT.name())){
            appointTab = createTab(topTabHolder, Messages.history_order);
        }
		//默认选中首个Tab
		selectTab(visitorTab);
	}

	/**
	 * Returns the same Runnable on every call, which lets the timerExec(-1, ...) calls cancel a
	 * refresh that is still pending.
	 */
	private Runnable getRefreshTask(){
		if(refreshTask == null){
			refreshTask = new Runnable(){

				@Override
				public void run() {
					// A refresh queued just before the window closed finds its tabs gone.
					if(table.isDisposed()) return;
					// Runs the tab-selection logic again for the current tab, so it shows the row
					// that is now selected.
					CLabel selectTab = getSelectedTab();
					onTabSelected(selectTab);
				}
				
			};
		}
		return refreshTask;
	}
	
	@Override
	public void initView() {
		// 高级查询事件
		MouseClickListener advListener = new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent event) {
				if(event.getSource() == advQueryLink){
					if(queryDialog == null || queryDialog.isDisposed()){
						queryDialog = new VisitorQuery(VisitorCard.this.getShell(), buildQueryForm(),ctrl);
					}
					queryDialog.open();
				}
			}

			public void mouseDown(MouseEvent event) {
			}
		};
		advQueryLink.addMouseListener(advListener);
		
		table.addCellSelectionListener(new KTableCellSelectionListener(){
			
			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
			}

			@Override
			public void cellSelected(int col, int row, int statemask) {
				// A negative delay cancels any refresh already pending, and the new one runs 200
				// ms later. Selecting rows 3, 4 and 5 within 200 ms therefore causes a single
				// load, for row 5.
				getShell().getDisplay().timerExec(-1, getRefreshTask());
				getShell().getDisplay().timerExec(200, getRefreshTask());

			}
			
		});
		
		// The comparator treats all rows as equal, so row order comes from the orderName and
		// orderDesc sent with ctrl.loadCardData rather than from a local sort.
		SortComparatorExample tableSort = new SortComparatorExample(table , tableModel, -1, -1) {
			@Override
			public int doCompare(Object o1, Object o2, int row1, int row2) {
				return 0;
			}
		};
		table.addCellSelectionListener(new KTableSortOnClick(table, tableSort) {
			
			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				//客户名称、号码做排序时，要向服务器端传对应字段名
				if(VisitorCard.this.table.getModel() instanceof KTableSortedModel && col>0){
					KSTableModel model = (KSTableModel)VisitorCard.this.table.getModel();// tableModel
					String columnKey = (String) model.getColumnKeys().get(col); 
					if(KSUtil.isEmpty(columnKey)) return;
					OCVisitorCardAdvQueryForm queryForm = buildQueryForm();
				    // Repeated clicks on one header cycle through the states. The first click on a
				    // new column sends "desc" with state 1, the next sends "asc" with state 2, and
				    // a third clears the order with state -1.
				    if(row < model.getFixedHeaderRowCount() && col >= model.getFixedHeaderColumnCount()){
						int sortState = 1;
						if(model.getSortColumn() == col && (model.getSortState() == 1 || model.getSortState() == 2)){
                            if(model.getSortState() == 1){
                                sortState = 2;
                                queryForm.setOrderName(columnKey);
                                queryForm.setOrderDesc("asc");
                            }
                            else if(model.getSortState() == 2){
                                sortState = -1;
                                queryForm.setOrderName(null);
                                queryForm.setOrderDesc(null);
                            }
						}else{
                            queryForm.setOrderName(columnKey);
                            queryForm.setOrderDesc("desc");
						}
						// The reload uses the form just updated. The comparator then gets the
						// column and state and the model is sorted, so the model's sort column and
						// state are in place for the next click.
						ctrl.loadCardData();
						((SortComparatorExample)tableSort).setColumnToCompare(col);
						((SortComparatorExample)tableSort).setSortDirection(sortState);
						model.sort((SortComparatorExample)tableSort);
						VisitorCard.this.table.redraw();
					}
				}
			}
		});
	}

	@Override
	public void onTabSelected(CLabel tab) {
		if( tab == null) return;
		// Reads the tab's content composite from the "type" data key. With no row selected,
		// selectedVisitorId keeps its previous value.
		Composite tabComposite = (Composite)tab.getData("type");
		OcVisitorCardForm form = getSelectedForm();
		 
		Long recId = null;
		if(form != null) {
			recId = form.getRecId();
			selectedVisitorId = form.getVisitorId();
		}
		
		if(tab == visitorTab){
			if(minuteView == null){
				minuteView = new VisitorCardMinute(tabComposite);
			}
			// With no selection the minute view is given an empty card form, so it shows a blank
			// card instead of the last visitor's.
			if(form != null){
				minuteView.showCard(form);
				lastInfoRecId = null;
				lastRecId = null;
			}else{
				OcVisitorCardForm _form = new OcVisitorCardForm();
				minuteView.showCard(_form);
				lastInfoRecId = null;
				lastRecId = null;
			}
		}else if(tab == recordTab){
			try{
				if(form != null) {
					advQueryLink.setFocus();
					// Loading is skipped when the same record id was the last one loaded here. For
					// example, reselecting record 42 while lastRecId is 42 does nothing, and a
					// null id always loads.
					if(recId == null || !recId.equals(lastRecId)){ //用户没有刷新当前标签和点击其他标签
						
						lastRecId = recId;
						lastInfoRecId = null;
						String channelType = form.getChannelType();
						// These channels load the dialog history directly. Other channels need the
						// history of the site and the card's year-month kept (not deleted at the
						// server), or they show "no record".
						if("miniapp".equals(channelType) || "douyin".equals(channelType) || "qywx".equals(channelType) || "wxkf".equals(channelType)){
							ctrl.loadDialogHistory(getShell(), form);
						}else{							
							// The kept check uses the card's site id and the year-month of its add
							// time. The query itself uses the current start and end pickers.
							if(ctrl.memoryService.isHistoryMonthKept(form.getSiteId(),KSUtil.getYearAndMonth(form.getAddtime()))){
								ctrl.queryHistoryRecords(getShell(), form, SWTUtil.getdate(startTime), KSUtil.dateToTimestampString(endTime.getSelection()));
							}else{
								// The record id is passed as the askId string, so "null" is passed
								// when the id is missing.
								showRecordHtml(HtmlUtil.getNoRecordHtml(Messages.history_norecord), recId + "");
							}
						}
					}
				}else{
					showRecordHtml(HtmlUtil.getNoRecordHtml(Messages.history_norecord), recId + "");
				}
			}catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		}else if(tab == infoTab){
			if(infoView == null){
				infoView = new VisitorHistoryInfo(tabComposite , SWT.NONE);
				infoView.showNoRecordHtml(true, true, true);
			}
		    if(form != null) {
		    	PrintInfoUtil.print("-------infoRecId: "+lastInfoRecId+"  recId: "+recId);
		    	// Same reload rule as the record tab, keyed on lastInfoRecId.
		    	if(recId == null || !recId.equals(lastInfoRecId)){
		    		lastInfoRecId = recId;
		    		lastRecId = null;
		    		if("sdk".equals(form.getChannelType())){
		    			ctrl.loadSdkVisitorInfo(getShell(), form);
		    		}else{
		    			ctrl.loadVisitorInfo(getShell(), form);
		    		}
		    	}
		    }else{
		    	// Without a selection the info view is cleared and nothing is loaded.
		    	showOcVisitorInfo(null);
		    }
		} else if(tab == relationTab){
            if (relationTable == null){
                relationTable = new RealtionOrderHtmlTable(tabComposite, SWT.NONE);
                relationTable.showNoRecordHtml(true, true, true);
            }
            
            // Contact history is queried again on every visit to this tab. A "finding" page is
            // shown until the callback replaces it with the parsed rows or a no-record page.
            if (form != null) {
                lastInfoRecId = null;
                lastRecId = null;   
                OcContactQueryForm contactQueryForm = new OcContactQueryForm();
                contactQueryForm.setVisitorId(form.getVisitorId());
                contactQueryForm.setOrderName("contactadddate");// 时间
                relationTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.base_finding));
                ctrl.queryData("oc_occontact_query", contactQueryForm.getMap(), new KsCommCommand(){

                    @Override
                    public void doException(Throwable e) {
                        KSPromptDialog.showExceptionDefault(getShell(), e);
                        PrintInfoUtil.print("查询联系记录" , e);
                    }

                    @Override
                    public void doCallback(Object obj) {
                        // An empty HTML result means the query returned no usable rows, so the
                        // no-record page is shown instead.
                        QueryResult qr = (QueryResult)obj;
                        String html = HtmlUtil.parseRealtion2Html(qr.getResultlist(), relationTable);
                        if (KSUtil.isNotEmpty(html)){
                            relationTable.loadUrl(html);
                        } else{
                            relationTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
                        }
                    }
                });
            } else {
                relationTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
            }
        
       } else if(tab == appointTab){
            if (appointTable == null){
                appointTable = new RealtionOrderHtmlTable(tabComposite, SWT.NONE);
                appointTable.showNoRecordHtml(true, true, true);
            }
           
           // Same flow as the contact tab, ordered by appointment time; the callback clears the
           // table before it loads the result.
           if (form != null) {
               lastInfoRecId = null;
               lastRecId = null;
               OcAppointRecordQueryForm appointQueryForm = new OcAppointRecordQueryForm();
               appointQueryForm.setVisitorId(form.getVisitorId());
               appointQueryForm.setOrderName("apptime");// 时间
               appointTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.base_finding));
               ctrl.queryData("oc_appoint_query", appointQueryForm.getMap(), new KsCommCommand(){

                @Override
                public void doException(Throwable e) {
                        KSPromptDialog.showExceptionDefault(getShell(), e);
                        PrintInfoUtil.print("查询预约就诊" , e);
                }

                @Override
                public void doCallback(Object obj) {
                    QueryResult qr = (QueryResult)obj;
                    String html = HtmlUtil.parseOrder2Html(qr.getResultlist(), appointTable);
                    PrintInfoUtil.print("------------查询预约就诊:"+html);
                    appointTable.clearContent();
                    if (KSUtil.isNotEmpty(html)){
                        appointTable.loadUrl(html);
                    }else{
                        appointTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
                    }
                }
               });
           } else{
               appointTable.loadUrl(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
           }
              
          }
        // Every path, including one that matched no branch, ends by laying out the tab's composite
        // and moving it to the top of the stack.
        tabComposite.layout();
        stackLayout.topControl = tabComposite;
        tabHolder.layout();
	}
	
	public OCVisitorCardAdvQueryForm buildQueryForm(){
		advQueryLink.setFocus();
		if(pagingPanel4 == null)
		    pagingPanel4 = this.getPagingPanel();
        // Page size and page number are taken from the paging panel only when the form is first
        // made; after that onPageChange keeps them current.
        if(queryForm == null){
            queryForm = new OCVisitorCardAdvQueryForm(); 
            //初始化分页数据
            queryForm.setMaxSize(pagingPanel4.getPageSize());
            queryForm.setPageNO(pagingPanel4.getInputPage());
        }
        // The date range, server and channel/site are overwritten from the widgets on every call,
        // while the sort fields are kept, so a header sort remains in force across reloads.
        queryForm.setIsAdv(true); // 是否使用高级查询
		queryForm.setBeginTime(KSUtil.dateToTimestampString(startTime.getSelection()));
		queryForm.setEndTime(KSUtil.dateToTimestampString(endTime.getSelection()));
		queryForm.setCustomerId(getSelectedServerId());
		
		// For a child tree item, the parent's data is the channel type and the item's data is the
		// site id. For a top-level item, the channel type is used as the site id too, and when
		// getInteger yields null the site is cleared.
		TreeItem treeItem = channelTree.getSelectedItem();
		if(treeItem == null){
			queryForm.setSiteId(null);
		}else{
			TreeItem parentItem = treeItem.getParentItem();
			String channelType;
			String siteId;
			if(parentItem != null)
			{
				channelType = KSUtil.getString(parentItem.getData());
				siteId = KSUtil.getString(treeItem.getData());
			}
			else{
				channelType = KSUtil.getString(treeItem.getData());
				siteId = channelType;//方法下面如果为空处理
			}
			queryForm.setChannelType(channelType);
			Integer _siteId = KSUtil.getInteger(siteId);
			if(_siteId != null){
				queryForm.setSiteId(_siteId);
			}else{
				queryForm.setSiteId(null);
			}
				
		}
		return queryForm;
	}
	
	public void applyQueryForm(OCVisitorCardAdvQueryForm queryForm){
	}

	protected void onReload(String pageSize){
		ctrl.loadCardData();
	}
	
	public void fillTable(List<OcVisitorCardForm> formList, List<McVisitorCardColumnForm> cardColumns, Integer pageIndex, Integer pageSize, Integer recordCount) {
		pagingPanel4 = this.getPagingPanel();
		if( pagingPanel4 != null) pagingPanel4.computePaging(pageIndex, pageSize, recordCount);
		table.clearItems();
		
		int selectIndex = -1;	
		if(formList != null){
			// Row numbers continue across pages; for example, page 3 with a page size of 20 starts
			// at 41.
			int index = (pageIndex - 1)*pageSize + 1;
			int currentRow = 1 , currentColumn;
			// One extra row is needed for the fixed header row.
			tableModel.setRowCount(formList.size() + 1); // 仅显示行号的固定行
			for(OcVisitorCardForm form : formList){
				currentColumn = 1;
				KsTableItem tableItem = new KsTableItem(this.table, SWT.NONE);
				table.putItem(currentRow, tableItem);
				// Column 0 of each row is a CheckForm cell whose text is the running row number.
				CheckForm cf = (CheckForm)this.tableModel.doGetContentAt(0, currentRow);
				cf.text = String.valueOf(index);
				// The card form is attached to the row item, which getSelectedForm later reads
				// back and casts.
				tableItem.setData(KS.VALUE, form);
				
				//设置所属客户
				new KsTableItemCell(tableItem , currentRow , currentColumn++,ctrl.getCsName(form.getCustomerId()));
				
				//判断是否是同一个访客,选中原来的行
				String _visitorId = form.getVisitorId();
				// If the same visitor appears again after a reload, its row is remembered so it
				// can be selected again below.
				if(_visitorId!=null && _visitorId.equals(selectedVisitorId)){
					selectIndex  = currentRow;
				}
				
				if(cardColumns != null){
					for(McVisitorCardColumnForm col : cardColumns){
						if(BooleanUtils.isTrue(col.getIfDisForm()) && BooleanUtils.isTrue(col.getIfDisList())){
							//客户类型设置多个关键字
						    if("cusType".equals(col.getColName())){
                                // A customer-type cell holds the list of tag contents, or an empty
                                // string when the list is empty.
                                List<?> items =  getVisitorTagContents(tableItem, form.getCusType(),form.getCusTypeTag());
                                Object item = items.size()>0?items:"";
                                new KsTableItemCell(tableItem , currentRow , currentColumn++, item);
						    }else{
                                String value = ctrl.getColumnValue(form, col);
                                PrintInfoUtil.print(" form: "+form+"  value: "+value);
                                new KsTableItemCell(tableItem , currentRow , currentColumn++, KSUtil.getString(value));
						    }
					     }
				    }
				}
				/* 来源列 */
				String channelType = form.getChannelType();
				String source = Messages.base_webvisiter;
				if ("online".equals(channelType)){
					String _source=KSUtil.getString(form.getAddTypeAndPosition());
					if (KSUtil.isEmpty(_source)) {
						source=Messages.base_webvisiter;
					} else {
						source = _source;
					}
				} else if ("sdk".equals(channelType)){
					source = Messages.base_sdk;
				} else if ("douyin".equals(channelType)){
					source = Messages.base_douyin;
				} else if ("miniapp".equals(channelType)){
					source = Messages.base_wechatminiapp;
				} else if("wxkf".equals(channelType)){
					source = Messages.visitor_sourcetype_wxkf;
				} else if("qywx".equals(channelType)){
					source = Messages.visitor_sourcetype_qywx;
				}
				new KsTableItemCell(tableItem , currentRow , currentColumn++,KSUtil.getString(source));
				new KsTableItemCell(tableItem , currentRow , currentColumn++,KSUtil.dateToTimestampString(form.getAddtime()));
				index ++ ;
				currentRow ++;
			}
		}else{
			tableModel.setRowCount(1); // 仅显示行号的固定行
		}
		tableModel.initialize();
		table.redraw();
		table.setFocus();
		// When the previous visitor is found, its row is selected, both last ids are reset and the
		// tab refreshes at once. Otherwise the delayed refresh shows whatever selection remains.
		if(selectIndex != -1){
			table.setSelection(1, selectIndex, true);
			lastInfoRecId = null;
			lastRecId = null;
			onTabSelected(getSelectedTab());
		}else{
			getShell().getDisplay().timerExec(-1, getRefreshTask());
			getShell().getDisplay().timerExec(200, getRefreshTask());
		}
		
	}
	
	@Override
	public void selectAll2(boolean isSelected){
	    table.selectAll(isSelected);
	}
	
	@Override
	public void deleteSelected() {
	    // Collects the visitorId of every selected row; an empty result only shows the
	    // no-selection prompt.
	    List<Object> selectedFieldValues = getSelectedFieldValues(this.table, "visitorId");
		if(selectedFieldValues == null || selectedFieldValues.size() < 1){
			KSPromptDialog.showNoSelectionError(getShell());
		}else{
			if(KSConfirmDialog.confirmMessage(getShell())){
			    OCVisitorCardAdvQueryForm queryForm = buildQueryForm();
				String channelType = queryForm.getChannelType();
				Integer siteId = queryForm.getSiteId();
				// Any site id, or no site and no channel, means "online"; otherwise the channel
				// chosen in the tree is kept. For example, a top-level channel whose data is not a
				// number leaves siteId null and keeps that channel.
				if(siteId == null && channelType == null){
					channelType = "online";
				} else if(siteId!= null){
					//站点是PC网站
					channelType = "online";
				}
				// The report id comes from the stored "select_reportid" setting and is passed to
				// the delete call along with the channel.
				String reportId = myDao.getStringConfigValue("select_reportid");
			    ctrl.deleteCards(selectedFieldValues, channelType, reportId);
			}
		}
	}
    
    @Override
    public void onPageChange(int currentPage, int newPageSize) {
        // The new page and size go into the shared form before the reload, and the size is saved
        // to "card_page" so createPagingPanel restores it next time.
        queryForm.setPageNO(currentPage);
        queryForm.setMaxSize(newPageSize);
        ctrl.loadCardData();
        myDao.updateConfigValue("card_page", String.valueOf(newPageSize));
    }
    
	public void setCtrl(VisitorCardCtrl ctrl) {
		this.ctrl = ctrl;
	}
	
	private OcVisitorCardForm getSelectedForm(){
		// Returns null when nothing is selected and otherwise casts the selected row's value to a
		// card form.
		Object value = getSelectedValue(this.table);
		if(value != null){
			return (OcVisitorCardForm)value;
		}
		return null;
	}
	
	public void showRecordHtml(String html , String askId){
		PrintInfoUtil.print("------设置访客对话记录------html : "+html);
		// The view is cleared before the HTML loads, and callInnerLink is then called with the
		// askId.
		recordView.clearContent();
		recordView.loadUrl(html);
		recordView.callInnerLink(askId);
	}
	
    public void showOcVisitorInfo(OcHdVisitorInfoForm form){
        // The view is cleared first, so a null form leaves it empty; a non-null form is wrapped in
        // a one-item list for the HTML parser.
        if (infoView != null) infoView.clearContent();
        PrintInfoUtil.print("-----访客的信息--OcHdVisitorInfoForm--: "+form);
        if(form != null){
        	List<OcHdVisitorInfoForm> infoFormlist = new ArrayList<OcHdVisitorInfoForm> ();
        	if(form != null) infoFormlist.add(form);
            String html = HtmlUtil.parseVisitorHistoryInfo2Html(infoFormlist , infoView);
            infoView.loadUrl(html);
        }
    }
    /*微信访客详情信息Html*/
    public void showWxVisitorInfo(WxVisitorInfoForm form){
    	// The view is cleared only for a non-null form, but the HTML built from the form is loaded
    	// in both cases.
    	if(form != null){
    		infoView.clearContent();
    	}
    	String wxVisitorInfoHtml = HtmlUtil.parseWxVisitorInfoToHrml(form);
    	infoView.loadUrl(wxVisitorInfoHtml);
    }
    public void showSdkVisitorInfo(SdkHdVisitorInfoForm form) {
        // Same pattern as showOcVisitorInfo, using the SDK parser on a one-item list.
        if (infoView != null)infoView.clearContent();
        PrintInfoUtil.print("-----访客的信息--OcHdVisitorInfoForm--: "+form);
        if (form!=null) {
        	List<SdkHdVisitorInfoForm> formList = new ArrayList<SdkHdVisitorInfoForm>();
        	if(form != null) formList.add(form);
            String html = HtmlUtil.parseSdkHistoryInfo2Html(formList, infoView);
            infoView.loadUrl(html);
        }
    }

}
