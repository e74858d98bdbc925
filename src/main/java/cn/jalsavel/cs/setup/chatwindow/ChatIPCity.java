/*
 * Builds a panel that lists IP address corrections in a paged table, with a search box, an add
 * button, modify and delete links on each row, and links to check, uncheck or delete many rows.
 * initUi lays out the widgets, creates the table and the paging panel, and then calls initData.
 * initData asks queryPage for the paging panel's current page; queryPage sends the keyword and
 * page to the controller, and the asynchronous result reaches fillTable, which rebuilds the rows
 * and updates the paging. Each row stores its OcIpReviseForm under KS.VALUE, which the click,
 * double-click and getSelectedField code read back. Edits open ChatIPCityEdit on that form, and
 * each delete goes through the controller and then reloads the current page.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcIpReviseForm;

import de.kupzog.ktable.KTableCellDoubleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 客户IP地址修正界面 数据显示列表
 */
public class ChatIPCity extends AntiClientPanel {
	/**
	 * Controller that loads and deletes server data; it is also handed to every ChatIPCityEdit
	 * dialog this panel opens.
	 */
	private AutoAssignCtrl autoAssignCtrl;

	/**
	 * Read on every query; when it still shows its tip text, the keyword sent is empty.
	 */
	private Text searchText;

	/**
	 * Created lazily by getClickListener and shared by the operation cells of every row, so
	 * refilling the table creates no new listener.
	 */
	private KSTableClickListener clickListener;

	private KSTable table;
	/**
	 * Row 0 of the model is the header row and column 0 holds the check cell with the row number,
	 * so data starts at row 1, column 1.
	 */
	protected KSTableModel tableModel;
	protected CreatePagingPanel pagingPanel;
	/**
	 * Both flags are set to true in initPaging before the paging panel is built.
	 */
	protected boolean showPagingLinks = false;
	protected boolean pagingEnabled = true;

	public ChatIPCity(Composite parent, int style, AutoAssignCtrl autoAssignCtrl) {
		super(parent, style);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	@Override
	public void initUi() {
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 15;
		layout.marginBottom = 30;
		this.setLayout(layout);

		projectGuiUtil.createStyledText(this, "说明：由于各大运营商地址库不统一、通过代理服务器访问、手机获取IP归属本身问题等原因，造成IP不准确。IP地址修正帮助解决IP不准问题，协助企业把握目标客户");

		Composite mainContent = new Composite(this, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 410;
		gd.verticalIndent = 16;
		mainContent.setLayoutData(gd);
		GridLayout mainLayout = frameUtil.createGridLayout(1);
		mainLayout.marginTop = 1;
		mainLayout.marginLeft = 1;
		mainLayout.marginRight = 1;
		mainLayout.marginBottom = 1;
		mainContent.setLayout(mainLayout);

		// Draws a one-pixel gray frame; width and height minus one keep the right and bottom edges
		// inside the client area, and the 1-pixel margins above keep children off the frame.
		mainContent.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Composite composite = (Composite) e.widget;
				GC gc = e.gc;
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_graycf));
				Rectangle rec = composite.getClientArea();
				gc.drawRectangle(0, 0, rec.width - 1, rec.height - 1);
			}
		});

		Composite searchGroup = new Composite(mainContent, SWT.NONE);
		GridLayout searchLayout = new GridLayout(4, false);
		searchLayout.marginLeft = 25;
		searchLayout.horizontalSpacing = 10;
		searchGroup.setLayout(searchLayout);

		// The search bar takes the height of its background image, so the image fills the bar.
		Image searchBgImage = swtResources.getImage(R.code_title2);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = searchBgImage.getBounds().height;
		searchGroup.setLayoutData(gd);
		searchGroup.setBackgroundImage(searchBgImage);

		searchText = projectGuiUtil.createText(searchGroup, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 200;
		gd.heightHint = 15;
		searchText.setFont(swtResources.getFont(FontResources.f10, SWT.NORMAL));
		searchText.setLayoutData(gd);
		// This tip text must match the string that queryPage turns into an empty keyword.
		SWTUtil.addTipFocusListener(searchText, "输入IP/来源省市查询");

		KSArrowBtn searchBtn = new KSArrowBtn(searchGroup, SWT.NONE);
		searchBtn.setLabel(Messages.base_query);
		searchBtn.setHitArea(null);
		searchBtn.setForeground(swtResources.getColor(R.color_black));
		// Reruns initData, which reads the page number typed in the paging panel, so a new search
		// stays on that page instead of going back to page 1.
		searchBtn.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				ChatIPCity.this.initData();
			}

		});

		KSArrowBtn addBtn = new KSArrowBtn(searchGroup, SWT.NONE);
		addBtn.setLabel(Messages.base_add);
		addBtn.setHitArea(null);
		addBtn.setForeground(swtResources.getColor(R.color_black));
		addBtn.initImageWithFrames(R.auto_btn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Adding opens the edit dialog on a new, empty form.
				OcIpReviseForm form = new OcIpReviseForm();
				new ChatIPCityEdit(ChatIPCity.this, form, autoAssignCtrl).open();
			}

		});

		Composite tableGroup = new Composite(mainContent, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		tableGroup.setLayoutData(gd);
		tableGroup.setLayout(new FillLayout());
		// Order matters: initData reads pagingPanel and fillTable writes to table and tableModel,
		// so both must exist before the first query.
		this.initTable(tableGroup);
		// 初始化数据导航分页组件
		this.initPaging(this);

		// 初始化数据
		this.initData();
	}

	@Override
	public void initData() {
		this.queryPage(pagingPanel.getInputPage(), pagingPanel.getPageSize());
	}

	/**
	 * Rebuilds all rows from one result page. Row numbers continue across pages: page 3 with page
	 * size 20 starts at (3 - 1) * 20 + 1 = 41.
	 */
	private void fillTable(List<OcIpReviseForm> resultlist, Integer curPage, Integer pageSize, Integer totalrecord) {
		try {
			if (table == null) {
				return;
			}
			table.clearItems();
			// 设置内容
			if (resultlist != null) {
				int rowNo = (curPage - 1) * pageSize + 1;// 行号
				int rowIndex = 1;// 行索引
				int colIndex = 1;// 列索引
				// One extra row for the header; 15 results give a row count of 16.
				tableModel.setRowCount(resultlist.size() + 1);

				for (OcIpReviseForm iprevise : resultlist) {
					// The result arrives asynchronously, so the panel may have been disposed
					// meanwhile; filling stops at once in that case.
					if (table.isDisposed()) {
						return;
					}

					colIndex = 1;
					KsTableItem item = new KsTableItem(table, SWT.NONE);
					table.putItem(rowIndex, item);
					((CheckForm) tableModel.doGetContentAt(0, rowIndex)).text = String.valueOf(rowNo);
					item.setData(KS.VALUE, iprevise);
					String ipaddress = "";
					Integer type = iprevise.getType();
					// A null type or 0 shows only the begin IP, type 1 shows "begin~end", and any
					// other type leaves the cell empty.
					if (type == null || NumberUtils.isEqualsInt(type, 0)) {// 单IP
						ipaddress = iprevise.getBeginIp();
					} else if (NumberUtils.isEqualsInt(type, 1)) {// IP段
						ipaddress = KSUtil.getString(iprevise.getBeginIp()) + "~" + KSUtil.getString(iprevise.getEndIp());
					}
					new KsTableItemCell(item, rowIndex, colIndex++, KSUtil.getString(ipaddress));// IP地址
					new KsTableItemCell(item, rowIndex, colIndex++, KSUtil.getString(iprevise.getIpInfo()));// 来源省市
					new KsTableItemCell(item, rowIndex, colIndex++, KSUtil.getString(iprevise.getRemark()));// IP地址备注
					Integer updateCusId = iprevise.getUpdateCusId();
					// The updater id is turned into a display name through frameUtil.
					String updaterName = this.frameUtil.getCustomerName(updateCusId);
					new KsTableItemCell(item, rowIndex, colIndex++, KSUtil.getString(updaterName));// 操作人

					new KsTableItemCell(item, rowIndex, colIndex++, KSUtil.getString(iprevise.getUpdateIp()));// 操作人IP
					new KsTableItemCell(item, rowIndex, colIndex++, KSUtil.dateToTimestampString(iprevise.getUpdateTime()));// 操作时间

					// Both links share one listener, which tells them apart by their label text.
					List<ContentForm> opList = new ArrayList<ContentForm>();
					opList.add(new ContentForm(Messages.base_modify, null, true, this.getClickListener()));
					opList.add(new ContentForm(Messages.base_del, null, true, this.getClickListener()));
					new KsTableItemCell(item, rowIndex, colIndex++, (opList.size() > 0 ? opList : ""));

					rowIndex++;
					rowNo++;
				}
			} else {
				// 设置内容
				tableModel.setRowCount(1);
			}
			// The model is initialized only after the row count and cells are set, then the table
			// is redrawn.
			tableModel.initialize();
			table.redraw();
			if (pagingPanel != null) {
				// The paging panel gets the page values passed in, which come from the server's
				// result.
				pagingPanel.computePaging(curPage, pageSize, totalrecord);
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the table may be left partly filled.
			PrintInfoUtil.print("设置表格数据", e);
		}
	}

	private KSTableClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new KSTableClickListener() {
				@Override
				public void onClick(Event event, ContentForm form, String actionName, int col, int row) {
					// The event's row picks the item; a missing item shows the no-selection
					// prompt.
					KsTableItem item = table.getItem(row);
					if (item == null) {
						KSPromptDialog.showNoSelectionError(clientSet);
						return;
					}
					OcIpReviseForm iprevise = (OcIpReviseForm) item.getData(KS.VALUE);
					if (iprevise == null) {
						return;
					}
					// The action is matched by label text, so it must equal the labels used in
					// fillTable.
					if (Messages.base_modify.equals(actionName)) {
						new ChatIPCityEdit(ChatIPCity.this, iprevise, autoAssignCtrl).open();
					} else if (Messages.base_del.equals(actionName)) {
						if (KSConfirmDialog.confirmDelete(ChatIPCity.this.getShell())) {
							Map<String, Object> params = new HashMap<String, Object>();
							// A single id goes under "ids", the same key the bulk delete fills
							// with a comma-joined list.
							params.put("ids", iprevise.getId());

							clientSet.setProgressVisible(true);
							autoAssignCtrl.deleteServerData("nv2015_iprevise_delete", new KsCommCommandImpl(clientSet) {
								@Override
								public void onResult(Object obj) {
									// After the delete returns, the current page is queried again
									// so the list reflects the server.
									ChatIPCity.this.initData();
								}
							}, params);
						}
					}
				}
			};
		}
		return clickListener;
	}

	private void initTable(Composite mainContentGroup) {
		table = new KSTable(mainContentGroup, 197376);
		Color whiteColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		table.setBackground(whiteColor);
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(whiteColor);
		table.setColorRightBorder(whiteColor);

		tableModel = new KSTableModel();
		table.setModel(tableModel);

		List<String> columnKeys = new ArrayList<String>();
		// Each column's key is added before its column. The header and the width use the same
		// index because colIndex++ runs only after the constructor has taken the old value: the
		// first column is created at 1 with width 100, then colIndex becomes 2.
		int colIndex = 1;
		columnKeys.add("indexNo");
		String ipaddressTitle = Messages.tdvi_ipaddress;
		new KsTableColumn(table, SWT.NONE, colIndex, KSUtil.getString(ipaddressTitle)).setColumnWidth(colIndex++, 100);
		columnKeys.add("loginName");
		String sourceProvince = Messages.tdvi_source_province;
		new KsTableColumn(table, SWT.NONE, colIndex, KSUtil.getString(sourceProvince)).setColumnWidth(colIndex++, 100);
		columnKeys.add("userName");
		String ipstateTitle = Messages.tdvi_ipstate;
		new KsTableColumn(table, SWT.NONE, colIndex, KSUtil.getString(ipstateTitle)).setColumnWidth(colIndex++, 90);
		columnKeys.add("roleName");
		String longnameTitle = Messages.tdvi_longname;
		new KsTableColumn(table, SWT.NONE, colIndex, longnameTitle).setColumnWidth(colIndex++, 80);
		columnKeys.add("isStopUse");
		String operipTitle = Messages.tdvi_operip;
		new KsTableColumn(table, SWT.NONE, colIndex, operipTitle).setColumnWidth(colIndex++, 80);
		columnKeys.add("status");
		String opertimeTitle = Messages.tdvi_opertime;
		new KsTableColumn(table, SWT.NONE, colIndex, KSUtil.getString(opertimeTitle)).setColumnWidth(colIndex++, 110);

		columnKeys.add("time");
		String operateTitle = Messages.card_operate;
		new KsTableColumn(table, SWT.NONE, colIndex, KSUtil.getString(operateTitle)).setColumnWidth(colIndex++, 110);

		// Double-clicking a data cell opens the same editor as the modify link; fixed cells do
		// nothing.
		table.addCellDoubleClickListener(new KTableCellDoubleClickListener() {
			@Override
			public void fixedCellDoubleClicked(int col, int row, int statemask) {
			}

			@Override
			public void cellDoubleClicked(int col, int row, int statemask) {
				KsTableItem item = table.getItem(row);
				if (item != null) {
					OcIpReviseForm iprevise = (OcIpReviseForm) item.getData(KS.VALUE);
					if (iprevise == null) {
						return;
					}
					new ChatIPCityEdit(ChatIPCity.this, iprevise, autoAssignCtrl).open();
				}
			}
		});

		// Seven keys plus one give eight columns: the check column 0 and the seven cells fillTable
		// writes at 1 to 7.
		tableModel.setColumnCount(columnKeys.size() + 1);
		tableModel.setColumnKeys(columnKeys);
	}

	protected void initPaging(Composite parent) {
		pagingEnabled = true;
		showPagingLinks = true;
		pagingPanel = new CreatePagingPanel(parent, pagingEnabled) {
			@Override
			public void onPageChanged(int curPage, int pageSize) {
				// A page change in the paging panel queries that page directly with the chosen
				// size.
				ChatIPCity.this.queryPage(curPage, pageSize);
			}
		};
		if (showPagingLinks) {
			Composite content = pagingPanel.getPanel();
			// Three columns, one for each link.
			GridLayout gl = new GridLayout(3, false);
			gl.marginLeft = 10;
			gl.horizontalSpacing = 10;
			gl.marginRight = 15;
			content.setLayout(gl);
			final Label allLabel = projectGuiUtil.createLabelLink(content, Messages.base_allsel);
			final Label noneLabel = projectGuiUtil.createLabelLink(content, Messages.base_selectnone);
			final Label deleteLabel = projectGuiUtil.createLabelLink(content, Messages.base_del);
			// One listener serves all three links and picks the action by comparing the clicked
			// widget.
			MouseClickListener listener = new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					Widget widget = e.widget;
					if (widget == allLabel) {
						setAllChecked(true);
					} else if (widget == noneLabel) {
						setAllChecked(false);
					} else if (widget == deleteLabel) {
						deleteSelected();
					}
				}
			};
			allLabel.addMouseListener(listener);
			noneLabel.addMouseListener(listener);
			if (deleteLabel != null) {
				deleteLabel.addMouseListener(listener);
			}
		} else {
			pagingPanel.getPanel().setLayout(new GridLayout());
		}
	}

	private void queryPage(int curPage, int pageSize) {
		Map<String, Object> params = new HashMap<String, Object>();
		String cmdName = "nv2015_iprevise_query";
		String query = searchText.getText().trim();// 搜索关键字
		// The tip text is sent as an empty keyword so that it never filters the results.
		if ("输入IP/来源省市查询".equals(query)) {
			query = "";
		}
		params.put("query", query);
		params.put("curPage", curPage);
		params.put("pageSize", pageSize);

		clientSet.setProgressVisible(true);
		autoAssignCtrl.loadServerData(cmdName, params, new KsCommCommandImpl(clientSet) {
			@Override
			public void onResult(Object obj) {
				// A null result shows an empty table with page 1, size 1 and total 0.
				if (obj == null) {
					fillTable(null, 1, 1, 0);
				} else {
					QueryResult queryResult = (QueryResult) obj;
					// The server's own page values are used, not the requested ones, so the paging
					// shows what was actually returned.
					Integer _curPage = queryResult.getCurPage();
					Integer _pageSize = queryResult.getPageSize();
					Integer _totalrecord = queryResult.getTotalrecord();
					@SuppressWarnings("unchecked")
					List<OcIpReviseForm> _result = queryResult.getResultlist();

					fillTable(_result, _curPage, _pageSize, _totalrecord);
				}
			}
		});
	}

	private void deleteSelected() {
		// Comma-joined ids of the checked rows; null or empty means nothing usable is checked.
		String ids = getSelectedField(table, "id");
		if (ids == null || "".equals(ids)) {
			KSPromptDialog.showNoSelectionError(getShell());
			return;
		}
		if (KSConfirmDialog.confirmDelete(getShell())) {
			table.getCheckedItems((KsTableItem) null);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ids", ids);

			clientSet.setProgressVisible(true);
			autoAssignCtrl.deleteServerData("nv2015_iprevise_delete", new KsCommCommandImpl(clientSet) {
				@Override
				public void onResult(Object obj) {
					ChatIPCity.this.initData();
				}
			}, params);
		}
	}

	/**
	 * 获得表格中选中记录的某个属性值，以逗号分隔
	 */
	public String getSelectedField(final KSTable ksTable, final String fieldName) {
		// A null table or an empty field name gives null.
		if (ksTable == null || KSUtil.isEmpty(fieldName)) {
			return null;
		}
		// The item of the first selected row, if any, is passed to getCheckedItems as the
		// reference item.
		int[] selRows = ksTable.getRowSelection();
		KsTableItem refItem = null;
		if (selRows != null && selRows.length > 0) {
			refItem = ksTable.getItem(selRows[0]);
		}
		try {
			StringBuffer ids = new StringBuffer();
			KsTableItem[] selItems = ksTable.getCheckedItems(refItem);
			// The getter name is built from the field name, for example "id" gives "getId". It is
			// called by reflection on each row's value object, so it must be declared on that
			// object's own class, because getDeclaredMethod does not find inherited methods; the
			// value is cast to Long.
			String methodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
			if (selItems != null && selItems.length > 0) {
				for (KsTableItem item : selItems) {
					Object model = item.getData(KS.VALUE);
					ids.append((Long) (model.getClass().getDeclaredMethod(methodName).invoke(model))).append(",");
				}
				// Drops the trailing comma: ids 5 and 9 give "5,9".
				return ids.substring(0, ids.length() - 1);
			}
		} catch (Exception e) {
			// Any reflection or cast failure is logged and ends in null, which deleteSelected
			// treats as no selection.
			PrintInfoUtil.print(e);
		}
		return null;
	}

	private void setAllChecked(boolean pressed) {
		// Checks or unchecks every row through the table.
		table.selectAll(pressed);
	}

	public void addSaveButton() {
		// Shows the default tip with the save message on this panel.
		showDefaultTip(this, Messages.ok_save);
	}
}
