/*
 * Builds the operation-log page: a filter bar with a log-type combo and a start/end time range, a
 * log table, a paging panel, and an advanced-search link. The query button, initData and page
 * changes all go through onPageChanged. It fills the shared queryForm from the filter widgets and
 * hands it to the manage controller, whose asynchronous result callback refills the table and
 * recomputes paging. The same queryForm is passed to the advanced-search dialog. buildLayout must
 * run before any query, because buildQueryForm and fillTable read the widgets it creates.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcCsOperLogForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 操作日志
 */
public class ServiceOperationDiary extends ServicePublic {

	/**
	 * Maps numeric log-type codes to display names, grouped by area. LinkedHashMap keeps insertion
	 * order, which becomes the combo order, so codes are not sorted (23 follows 8). The same map
	 * labels the type column and the detail tooltip. A code missing from the map yields null from
	 * get.
	 */
	private static Map<Integer,String> logTypeNames = new LinkedHashMap<Integer,String>();
	static{
		
		//客服相关
		logTypeNames.put(1, Messages.operlog_logtype_commonlang);
		logTypeNames.put(2, Messages.operlog_logtype_autoresponse);
		logTypeNames.put(3, Messages.operlog_logtype_robotcfg);
		logTypeNames.put(4, Messages.operlog_logtype_robotknow);
		logTypeNames.put(5, Messages.operlog_logtype_shieldvisitor);
		logTypeNames.put(6, Messages.operlog_logtype_gc_basiccfg);
		logTypeNames.put(7, Messages.operlog_logtype_oc_visitorcard);
		logTypeNames.put(8, Messages.operlog_logtype_oc_leaveword);
		logTypeNames.put(23, Messages.operlog_logtype_oc_appointrecord);
		logTypeNames.put(24, Messages.operlog_logtype_oc_crmcontact);
		logTypeNames.put(25, Messages.operlog_logtype_oc_dialogquality);
		
		//管理中心
		logTypeNames.put(9, Messages.operlog_logtype_cas_companyinfo);
		logTypeNames.put(10, Messages.operlog_logtype_cas_companysiteinfo);
		logTypeNames.put(11, Messages.operlog_logtype_cas_webtitlemgr);
		logTypeNames.put(12, Messages.operlog_logtype_msd_servicedistribute);
		logTypeNames.put(13, Messages.operlog_logtype_msd_autodistribute);
		logTypeNames.put(15, Messages.operlog_logtype_cws_chatwin);
		logTypeNames.put(16, Messages.operlog_logtype_oc_visitorcardcolumn);
		logTypeNames.put(26, Messages.operlog_logtype_mc_crmcusttype);
		logTypeNames.put(17, Messages.operlog_logtype_cm_customerinfo);
		logTypeNames.put(30, Messages.operlog_logtype_initelimit);
		logTypeNames.put(31, Messages.operlog_logtype_personset);
		logTypeNames.put(18, Messages.operlog_logtype_cm_departmentinfo);
		logTypeNames.put(19, Messages.operlog_logtype_cm_customergrouping);
		logTypeNames.put(20, Messages.operlog_logtype_cm_monitorcustomer);
		logTypeNames.put(22, Messages.operlog_logtype_cm_customerloginset);
		logTypeNames.put(32, Messages.operlog_logtype_safety);
		logTypeNames.put(33, Messages.operlog_logtype_oc_hdhis);
		logTypeNames.put(27, Messages.operlog_logtype_sf_malicious);
		logTypeNames.put(110, Messages.operlog_logtype_cm_role);
		
		//营销推广
		logTypeNames.put(120, Messages.operlog_logtype_cc_marketingindex);
		
		//微服务
		logTypeNames.put(130, Messages.operlog_logtype_micro);
	}
	
	
	public ServiceOperationDiary(Composite parent) {
		super(parent);
	}

	private Composite container;
	
	private Combo logTypeCombo;	 //操作类型
	
	private CDateTime startDate; //操作时间-起
	private CDateTime endDate;	 //操作时间-止
	
	private CLabel advQueryLink; //高级搜索，链接
	
	private KSTable table;  //列表
	private OcCsOperLogForm queryForm; //查询
	
	private ServiceOperationAdyQuery advQueryDialog;//高级搜索
	private ServiceOperDiaryToolTip toolTip;
	
	
	
	/**
	 * 构建内容
	 */
	@Override
	public void buildLayout(Composite parent) {
		
		container = new Composite(parent, SWT.NONE);
		container.setLayout(frameUtil.createGridLayout(1));

		//搜索项
		Composite searchComp = new Composite(container, SWT.NONE);
		Image image = swtResources.getImage(R.code_title2); 
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Sizing the bar to the background image's height keeps the image from being cropped or
		// tiled vertically.
		gridData.heightHint = image.getBounds().height;
		searchComp.setLayoutData(gridData);
		searchComp.setBackgroundImage(image);
		// INHERIT_FORCE makes the child labels and fields show the bar's background image instead
		// of painting their own.
		searchComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// Nine columns hold, in order, the type label, combo, spacer, time label, start date, "to"
		// label, end date, query button and advanced link, so everything sits on one row.
		GridLayout tableLayout = new GridLayout(9, false);
		tableLayout.marginLeft = 15;
		tableLayout.marginRight = 25;
		searchComp.setLayout(tableLayout);
		
		GridData logTypeLabelData = (GridData)projectGuiUtil.createRightLabel(searchComp, Messages.service_logstype + "：").getLayoutData();//操作类型
		logTypeLabelData.grabExcessVerticalSpace = true;  //自动填充垂直空间
		logTypeLabelData.verticalAlignment = SWT.CENTER;  //垂直居中
		
		logTypeCombo = projectGuiUtil.createCombo(searchComp);
		logTypeCombo.add(Messages.base_all);
		// The "all" entry at index 0 stores null under key "0", so no type code is attached to it.
		logTypeCombo.setData("0", null);
		int i = 1;
		// Each type is stored under its combo index as a string. Codes 1 to 8 sit at indices 1 to
		// 8, so code 23 lands at index 9 under key "9".
		for(Iterator<Integer> iterator = logTypeNames.keySet().iterator();iterator.hasNext();){
			Integer key = iterator.next();
			logTypeCombo.add(logTypeNames.get(key));
			logTypeCombo.setData(i + "", key);
			i++;
		}
		logTypeCombo.select(0);
		
		
		frameUtil.createHeightLabel(searchComp,8);
		
		projectGuiUtil.createRightLabel(searchComp, Messages.base_operatetimes + "：");  //操作时间
		// The range defaults to all of today, from 00:00:00 to 23:59:59.
		startDate = projectGuiUtil.createTime(searchComp, KSUtil.getDate(0) + " 00:00:00");
		projectGuiUtil.createLabel(searchComp,  SWT.NONE,Messages.base_to);  //至
		endDate = projectGuiUtil.createTime(searchComp, KSUtil.getDate(0) + " 23:59:59");

		//查询按钮
		createQueryButton(searchComp, Messages.base_query);
		advQueryLink = projectGuiUtil.createCLabelLink(searchComp, SWT.NONE, Messages.base_advquery, null);

		//tableComposite
		Composite tableComposite = new Composite(container, SWT.NONE); 
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComposite.setLayout(new FillLayout());
		
		//创建表格
		createTable(tableComposite);
		//创建分页条
		createPagingPanel(container);
		//增加监听
		onSetup();
	}
	
	/**
	 * 创建表格
	 * @param parent
	 */
	private void createTable(Composite parent){
		
		table = new KSTable(parent);
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		
		new KSColumn(table,SWT.NONE,  " " + Messages.base_autosn).setColumnWidth(50);  	//自动编号
		new KSColumn(table,SWT.NONE,  Messages.base_loginname).setColumnWidth(80);  //操作用户
		new KSColumn(table,  SWT.NONE,  Messages.base_operatedescribe).setGrabHorizontal(true);  //操作描述信息
		new KSColumn(table,SWT.NONE,  Messages.base_operatetimes).setColumnWidth(100);  //操作时间
		new KSColumn(table,SWT.NONE,  Messages.service_logstype).setColumnWidth(100);  //操作类型
		
		new KSColumn(table,SWT.NONE,  Messages.service_detail).setColumnWidth(80);   //详情
		table.recalculateColumns();
	}

	
	protected KSArrowBtn createQueryButton(Composite parent,String text) {
		
		KSArrowBtn btn = new KSArrowBtn(parent, SWT.NONE);
		btn.setLabel(text);
		// The button text is captured in the listener and compared in onQueryClick to decide what
		// the click does.
		btn.initImageWithFrames(R.widget_blueBtn, 5,new Listener(){
			public void handleEvent(Event e) {
				onQueryClick(text);
			}
		 });
		return btn;
	}
	
	private void onQueryClick(String key){
		
		// Only the query label triggers a reload, which goes through initData using the paging
		// panel's current page and size.
		if(Messages.base_query.equals(key)){
			initData();
		}
	}
	
	
	/**
	 * 根据页码数和页数据量查询
	 */
	@Override
	public void onPageChanged(int page, int pageSize) {
		
		// buildQueryForm refreshes the filters on the shared form, and the page and size from the
		// paging event then overwrite its stored paging.
		queryForm = buildQueryForm();
		queryForm.setCurPage(page);
		queryForm.setPageSize(pageSize);
		
		manageShell.setProgressVisible(true);
		// The query runs asynchronously. The table is only rebuilt in onResult, from the page,
		// size and total the server reports rather than the values requested.
		getManageCtrl().queryOperLogs(new KsCommCommandImpl(manageShell) { //命令模式
			@Override
			public void onResult(Object obj) {
				QueryResult result = (QueryResult)obj;
				Integer curPage = result.getCurPage();
				Integer pageSize = result.getPageSize();
				Integer totalrecord = result.getTotalrecord();
				List<OcCsOperLogForm> list = result.getResultlist();
				PrintInfoUtil.print("-----------curPage: " + curPage + " curPageSize:" + pageSize + " totalrecord:" + totalrecord);
				fillTable(list, curPage, pageSize, totalrecord);
			}
		}, queryForm);
	}


	/**
	 * 全选改变事件
	 */
	@Override
	public void setAllSelected(boolean selection) {
		table.setAllChecked(selection);
	}
	
	
	/**
	 * 删除菜单
	 */
	@Override
	public void deleteSelected() {
		
		KsTableItem[] items = table.getCheckedItems();
		if (items != null && items.length >= 1) {
			List<Integer> logIds = new ArrayList<Integer>();
			if(KSConfirmDialog.confirmMessage(container.getShell())) {
				for (KsTableItem tableItem : items) {
					// fillTable stores each row's log form under the "value" key, and its id is
					// collected here.
					OcCsOperLogForm csOperLogForm = (OcCsOperLogForm)tableItem.getData("value");
					logIds.add(csOperLogForm.getId());
				}
			}
			getManageCtrl().deleteOperLogs(container.getShell(),logIds);
		} else {
			KSPromptDialog.openNoSelectionDialog(container.getShell());
		}
		
	}
	
	
	
	
	
	/**
	 * 获取查询条件From对象
	 * @return
	 */
	public OcCsOperLogForm buildQueryForm(){
		
		advQueryLink.setFocus();
		// The form is created once and then reused. Paging is seeded from the panel only on that
		// first call, while the dates, type and ordering are rewritten on every call.
		if (queryForm == null) {
			queryForm = new OcCsOperLogForm();
			queryForm.setCurPage(pagingPanel.getCurPage());
			queryForm.setPageSize(pagingPanel.getPageSize());
		}
		queryForm.setLogStartDate(KSUtil.dateToTimestampString(startDate.getSelection()));
		queryForm.setLogEndDate(KSUtil.dateToTimestampString(endDate.getSelection()));
		// For the "all" entry the stored combo data is null, so no type is set on the form in that
		// case.
		queryForm.setLogType((Integer)SWTUtil.getComboValue(logTypeCombo));
		// Sorting by logDate descending lists the newest entries first.
		queryForm.setOrderName("logDate");
		queryForm.setOrderDesc("desc");
		return queryForm;
	}

	@Override
	protected void onSetup() {

		MouseClickListener mouseClick = new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				
				//高级搜索
				if (e.widget == advQueryLink) {
					// One dialog is kept and reused while it is open, and a new one is built once
					// it has been closed. The current queryForm is handed to the new dialog.
					if(advQueryDialog == null || advQueryDialog.isClose()){
						advQueryDialog = new ServiceOperationAdyQuery(container.getShell(), ServiceOperationDiary.this, queryForm);
					}
					advQueryDialog.open();
				}
			}
		};
		advQueryLink.addMouseListener(mouseClick);
	}

	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		onPageChanged(pagingPanel.getCurPage(), pagingPanel.getPageSize());
	}


	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	

	/**
	 * 填冲表格
	 * @param list
	 * @param totalRecord
	 */
	public void fillTable(List<OcCsOperLogForm> list, Integer curPage, Integer curPageSize, Integer totalRecord) {
		PrintInfoUtil.print("====paging:" + pagingPanel);
		if(pagingPanel != null){
			// Paging is recomputed before the rows are rebuilt, so the panel reflects the server's
			// totals even when the list is null.
			pagingPanel.computePaging(curPage, curPageSize, totalRecord);
		}
		table.clearItems();
		if (list != null) {
			// Numbering continues across pages: page 3 with 20 rows per page starts at 41.
			int i = (curPage -1) * curPageSize + 1;
			for (OcCsOperLogForm csOperLogForm : list) {
				KsTableItem tableItem = new KsTableItem(table, SWT.NONE);
				tableItem.setData("value", csOperLogForm);
				new KsTableItemCell(tableItem, SWT.CHECK, " " + i);
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(csOperLogForm.getLoginName()));
				
				String logNote = csOperLogForm.getLogNote();
				if(logNote != null){
					// Line breaks are removed and the note is cut to 100 characters so it fits one
					// table row. The tooltip shows the full note.
					logNote = logNote.replaceAll("\n|\r", "");
				}
				if(logNote != null && logNote.length() > 100){
					logNote = logNote.substring(0, 100);
				}
				
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(logNote));
				
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.dateToTimestampString(csOperLogForm.getLogDate()));
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(logTypeNames.get(csOperLogForm.getLogType())));
				KsTableItemCell detailCell = new KsTableItemCell(tableItem, SWT.NONE, "");  //详情
				// Each row gets its own detail link bound to that row's item.
				addDetailLink(tableItem, detailCell, Messages.base_seedetails);  //查看详情
				
				i++;
			}
			table.recalculateColumns();
			table.refresh();
		}
	}
	
	/**
	 * tableItem is final and captured per row, so each link reads the log form of the row it was
	 * created in.
	 */
	private void addDetailLink(final KsTableItem tableItem, KsTableItemCell parent, final String key){
		
		MouseClickListener mouseClick = new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				
				if(tableItem == null){
					KSPromptDialog.openNoSelectionDialog(container.getShell());
				}else{
					OcCsOperLogForm csOperLogForm = (OcCsOperLogForm)tableItem.getData("value");
					// A single tooltip is reused while it stays open, and a new one is built on
					// the container once it has been closed.
					if(toolTip == null || toolTip.isClosed()){
						toolTip = new ServiceOperDiaryToolTip(container);
					}
					
					// The tooltip receives formatted strings: the type code is turned into its
					// name through logTypeNames, and the date is turned into a timestamp string.
					Map<String,Object> data = new HashMap<String,Object>();
					data.put("loginName", KSUtil.getString(csOperLogForm.getLoginName()));
					data.put("logType", KSUtil.getString(logTypeNames.get(csOperLogForm.getLogType())));
					data.put("logDate", KSUtil.dateToTimestampString(csOperLogForm.getLogDate()));
					data.put("logNote", KSUtil.getString(csOperLogForm.getLogNote()));
					toolTip.fillData(data);
					toolTip.showTip();
				}
			}
		};
		projectGuiUtil.createCLabelLink(parent, SWT.NONE, key, null).addMouseListener(mouseClick);
	}
	

}
