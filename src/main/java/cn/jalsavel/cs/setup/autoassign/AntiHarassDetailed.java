/*
 * Shows a fixed-size dialog that lists anti-harassment records between two times, one page at a
 * time. createInnerContent builds the time filter, the result table and the paging panel, then
 * calls initData, which copies the paging panel's page and size into the shared query form and
 * runs the first query. Every query, whether from the button, initData or a page change, passes
 * through queryRecords. That method writes the picker times into the same lazily created form and
 * sends it through autoAssignCtrl, and the success callback hands the returned page to fillTable.
 * Because the form is reused, the page and size from the last page change stay in effect for later
 * button queries.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.ktable.TableHeadForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcAntiHarassInfoForm;
import cn.jalsavel.web.form.query.OcAntiHarassInfoQueryForm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.BeanMap;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AntiHarassDetailed extends KSFrameDialog{

	private AutoAssignCtrl autoAssignCtrl;
	
	private CDateTime beginTimePicker;
	
	private CDateTime endTimePicker;
	
	private CreatePagingPanel pagingPanel;
	
	private KSArrowBtn queryButton;
	
	private KSTable resultTable;
	
	private KSTableModel tableModel;

	/**
	 * One form shared by all queries; getQueryForm creates it on first use.
	 */
	private OcAntiHarassInfoQueryForm queryForm;
	
	public AntiHarassDetailed(AntiClientSet2015 parent,AutoAssignCtrl autoAssignCtrl) {
		super(parent);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	@Override
	public void createInnerContent(Composite parent) {
		initDialog();
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(frameUtil.createGridLayout(1));
		container.setBackground(swtResources.getColor(R.color_white));
		
		// 查询条件界面
		Composite tableControlComp = new Composite(container, SWT.NONE);
		tableControlComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl_comp = new GridLayout(6, false);
		gl_comp.marginLeft = 5;
		tableControlComp.setLayout(gl_comp);
		tableControlComp.setBackground(swtResources.getColor(R.color_grayf7));
		tableControlComp.setBackgroundMode(SWT.INHERIT_FORCE);
		projectGuiUtil.createLabel(tableControlComp, SWT.RIGHT, Messages.base_time + "：");
		// The pickers default to today, from 00:00:00 to 23:59:59.
		beginTimePicker = projectGuiUtil.createTime(tableControlComp, KSUtil.getDate(0) + " 00:00:00");
		projectGuiUtil.createLabel(tableControlComp, SWT.RIGHT, Messages.base_to);
		endTimePicker = projectGuiUtil.createTime(tableControlComp, KSUtil.getDate(0) + " 23:59:59");
		
		queryButton = new KSArrowBtn(tableControlComp, SWT.NONE);
		queryButton.setLabel(Messages.base_query);
		queryButton.setHitArea(null);
		queryButton.setForeground(swtResources.getColor(R.color_black));	
		queryButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				queryRecords();
			}
		});
		
		// The table is created before the paging panel, so it sits above it in the one-column
		// layout.
		createResultTable(container);
		
		pagingPanel = new CreatePagingPanel(container, true){
			@Override
			public void onPageChanged(int toPage,int destPageSize) {
				turnPage(toPage,destPageSize);
			}
		};
		pagingPanel.getPanel().setLayout(new GridLayout(1, false));
		
		createDefaultButtonBar(parent);
		// Hides the OK button and gives the close button the Messages.base_ok label.
		okButton.setVisible(false);
		closeActionButton.setLabel(Messages.base_ok);
		// Must run last: initData reads pagingPanel, and queryRecords uses the pickers and the
		// button built above.
		initData();
	}

	/**
	 * Defines two headed columns: time at 130 pixels and details at 290 pixels.
	 */
	private void createResultTable(Composite container) {
		
		List<TableHeadForm> tableHeadForms = new ArrayList<TableHeadForm>();
		TableHeadForm headForm = new TableHeadForm();
		headForm.setTitle(Messages.base_time);
		headForm.setWidth(130);
		tableHeadForms.add(headForm);
		
		headForm = new TableHeadForm();
		headForm.setTitle(Messages.anti_tdetails);
		headForm.setWidth(290);
		tableHeadForms.add(headForm);
		
		Composite tableComp = new Composite(container, SWT.NONE);
		tableComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		FillLayout fl_tableComp = new FillLayout();
		tableComp.setLayout(fl_tableComp);
		
		resultTable = new KSTable(tableComp, 197376);
		Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		resultTable.setBackground(white);
		resultTable.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		resultTable.setColorLeftBorder(white);
		resultTable.setColorRightBorder(white);
		
		tableModel = new KSTableModel();
		tableModel.setCheckboxEnabled(false);
		resultTable.setModel(tableModel);


		//设置列数
		tableModel.setColumnCount(tableHeadForms.size() + 1);
		
		int column=1;
		
		// 设置表头
		if (tableHeadForms != null) {
			for(TableHeadForm tableForm : tableHeadForms){
				KsTableColumn tableNumberColumn = new KsTableColumn(resultTable, SWT.NONE,column,tableForm.getTitle());
				Integer width = tableForm.getWidth();
				// A header without a width falls back to 80 pixels.
				tableNumberColumn.setColumnWidth(column++, (width == null ? 80 : width));
			}
		}
		
	}

	@Override
	public void initData() {
		// The local variable shadows the field, but getQueryForm returns the field's instance, so
		// page and size land on the shared form.
		OcAntiHarassInfoQueryForm queryForm = getQueryForm();
		int curPage = pagingPanel.getInputPage();
		int pageSize = pagingPanel.getPageSize();
		queryForm.setCurPage(curPage);
		queryForm.setPageSize(pageSize);
		
		queryRecords();
	}
	
	
	/*
	 * 按时间条件查询记录
	 */
	private void queryRecords() {
		queryButton.setFocus();
		
		OcAntiHarassInfoQueryForm queryForm = getQueryForm();
		queryForm.setBeginTime(beginTimePicker.getSelection());
		queryForm.setEndTime(endTimePicker.getSelection());
		
		setProgressVisible(true);
		BeanMap beanMap = new BeanMap(queryForm);
		// Sends the form's bean properties as a map under this request name; on success the
		// QueryResult supplies the page, size, total and rows that fillTable uses.
		autoAssignCtrl.loadServerData("nv_2015_antiHarassIngo_query", beanMap, new KsCommCommandImpl(AntiHarassDetailed.this){
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object obj) {
				QueryResult queryResult = (QueryResult)obj;
				
				Integer curPage = queryResult.getCurPage();
				Integer pageSize = queryResult.getPageSize();
				Integer totalrecord = queryResult.getTotalrecord();
				
				List<OcAntiHarassInfoForm> resultList = (List<OcAntiHarassInfoForm>) queryResult.getResultlist();
				fillTable(resultList,curPage,pageSize,totalrecord);
			}
		});
	}
	
	
	/**
	 * 获取查询form
	 */
	private OcAntiHarassInfoQueryForm getQueryForm() {
		if(this.queryForm == null){
			this.queryForm = new OcAntiHarassInfoQueryForm();
		}
		return this.queryForm;
	}
	
	/**
	 * 翻页后重新查询
	 */
	private void turnPage(int topage,int destPageSize) {
		OcAntiHarassInfoQueryForm queryForm = getQueryForm();
		queryForm.setCurPage(topage);
		queryForm.setPageSize(destPageSize);
		
		queryRecords();
	}
	
	
	/**
	 * 填充表格
	 */
	private void fillTable(List<OcAntiHarassInfoForm> resultlist,Integer curPage,Integer pageSize,Integer totalrecord) {
		
		if (pagingPanel != null){
			// Paging controls are updated first, from the page, size and total returned by the
			// server.
			pagingPanel.computePaging(curPage,pageSize,totalrecord);
		}
		
		resultTable.removeAllItems();
		// Serial numbers continue across pages: page 3 with page size 20 starts at (3 - 1) * 20 +
		// 1 = 41.
		int xh = (curPage - 1) * pageSize + 1;
		int row=1;
		
		int column=0;
		if (resultlist != null) {
			// The row count is one more than the result count because data rows are numbered from
			// 1; a null list leaves the count at 1 with no data rows.
			tableModel.setRowCount(resultlist.size() + 1);
			for (OcAntiHarassInfoForm resultForm : resultlist) {
				column=0;
				KsTableItem tableItem = new KsTableItem(resultTable, SWT.NONE);
				resultTable.addItem(row, tableItem);
				tableItem.setData(KS.VALUE, resultForm);
				// Each row gets three cells: the serial number, the update time as a timestamp
				// string, and the anti-harassment info text.
				new KsTableItemCell(tableItem, row, column++, KSUtil.getString(xh));
				//时间
				new KsTableItemCell(tableItem, row, column++, KSUtil.dateToTimestampString(resultForm.getUpdateTime()));
				//反馈详情
				new KsTableItemCell(tableItem, row, column++, KSUtil.getString(resultForm.getAntiInfo()));
				
				row++;
				xh++;
			}
		}else{
			tableModel.setRowCount(1);
		}
		// The model is initialized only after all rows are added, and then the table is repainted.
		tableModel.initialize();
		resultTable.redraw();
	}

	/**
	 * Sets the dialog frame: a centered compact title, no maximize or minimize buttons, and the
	 * shell size fixed by initShellLayout.
	 */
	private void initDialog() {
		super.titleCentered = true;
		super.resizeEdge = 1;
		super.showMaxButton = false;
		super.showMinButton = false;
		
		super.setCompactTitle(Messages.anti_mdetails);
	}
	
	/*
	 * 对话框大小
	 */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(520, 460);
	}

}
