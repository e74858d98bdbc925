/*
 * Builds the appointment history window: a toolbar, a paged list of appointment records on the
 * left, and a right side whose three tabs show the selected record's material, its visitor card or
 * related records. Queries, edits, exports and deletions are handed to the OrderManageCtrl, whose
 * results come back through showRecords, showVisitorCard and showRecordTab. Clicking a row in the
 * left table re-runs onTabSelected for the current tab, so the right side follows the first
 * selected row. The query form and paging panel are created on first use and reused between
 * searches, and lastVisitorId is shared between tab selection and result loading so the same
 * visitor card is not requested twice.
 */
package cn.jalsavel.cs.maintool.orderdalmedico;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.OrderManageCtrl;
import cn.jalsavel.cs.maintool.HistoryDialog;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.maintool.visCard.VisitorCardMinute;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OcAppointRecordQueryForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class OrderDalMedicoShell extends HistoryDialog
	{
	
	/**
	 * Fetched from getPagingPanel on first use by buildQueryForm or showRecords, then kept.
	 */
	private CreatePagingPanel pagingPanel6; //分页栏;
	
	/**
	 * Created once in buildQueryForm and reused afterwards; onPageChange overwrites its page
	 * fields in place.
	 */
	private OcAppointRecordQueryForm queryForm;
	
	private OrderManageCtrl manageCtrl;
	
	private Composite exportButton, modifyButton, tempButton, sendNoteButton;
	/**
	 * Kept between clicks, so a second click on the template button toggles the open dialog's
	 * minimized state instead of opening another one.
	 */
	private OrderDelyyTemp tempDialog;
	
	/**
	 * The KSTable inside listTable; getSelectedForm reads its first selected row and
	 * deleteSelected reads its checked rows.
	 */
	private KSTable table;
	
	private OrderDalMedicoTable listTable;
	
	private CLabel materialTab, visitorTab, recordTab;
	
	private Menu exportMenu;
	
	private OrderMaterial materialPanel;
	private VisitorCardMinute visitorCardPanel;
	private OrderDalMedicoTable recordTable;
	
	/**
	 * Visitor ID whose card was last requested; set back to null when the material or record tab
	 * is shown or a new page of results arrives.
	 */
	private String lastVisitorId;
	
	public OrderDalMedicoShell(Composite parentComp, OrderManageCtrl manageCtrl)
		{
		super(parentComp);
		this.manageCtrl = manageCtrl;
		this.titleCentered = true;
		initWindow(Messages.ororder_history);
		}
	
	@Override
	public void buildHeader()
		{
		this.showSelectBar = true;
		}
	
	@Override
	public void buildTopPanel(Composite topComp)
		{
		Composite toolbarComp = new Composite(topComp, SWT.NONE);
		toolbarComp.setLayout(frameUtil.createLayout(1));
		toolbarComp.setData(KS.NAME, 10);
		KSToolBar toolbar = new KSToolBar(toolbarComp)
			{
			@Override
			public void onItemClicked(Composite item)
				{
				OrderDalMedicoShell.this.onToolBarClick(item);
				}
			
			};
		modifyButton = toolbar.addItemOptions(Messages.base_modify, R.robot_edit, false, true);
		exportButton = toolbar.addItemOptions(Messages.base_loadout, R.history_exp, true, true);
		tempButton = toolbar.addItemOptions(Messages.base_yytemp, R.order_temp, false, true);
		// The send-note button exists only when the RE_SENDSMS privilege check passes; otherwise
		// sendNoteButton stays null and can never equal a clicked item, because onToolBarClick
		// returns early on a null item.
		if(LocalSourceCtrl.getInstance().getMemoryService().isVisitorOnline(Privileges.RE_SENDSMS.name()))
			{
			sendNoteButton = toolbar.addItemOptions(Messages.note_sendnote, R.history_note, false, true);
			}
		}
	
	@Override
	public void addToolbarExtras(Composite toolbar)
		{
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Without the manage-others privilege the server combo is reduced to a single entry for
		// the logged-in customer, stored under data key "0" with that customer's ID and
		// preselected.
		if(!memoryService.isVisitorOnline(Privileges.RE_OCAPPOINTRECORD_MGROTHER.name()))
			{
			serverCombo.removeAll();
			BaseCustInfoForm form = memoryService.getCustInfo();
			int i = 0;
			String customerLabel = frameUtil.getCustomerDisplayName(form);
			serverCombo.add(customerLabel);
			serverCombo.setData(i + "", form.getBaseCustomerId());
			serverCombo.select(0);
			}
		toolbar.setBackground(null);
		toolbar.setBackgroundImage(swtResources.getImage(R.insideBar_htoolbar));
		}
	
	public void onToolBarClick(Composite item)
		{
		if(item == null)
			return;
		if(exportButton == item)
			{
			// The menu is built on first use and built again if it has been disposed; the second
			// check keeps a missing menu from being shown.
			if(exportMenu == null || exportMenu.isDisposed())
				{
				createExportMenu(item);
				}
			if(exportMenu == null || exportMenu.isDisposed())
				return;
			// The item's top-left point, shifted by one pixel up and left, is turned into display
			// coordinates, and the menu is dropped by the item's height so it opens just under the
			// button.
			Rectangle bounds = item.getBounds();
			Point navPoint = item.toDisplay(new Point(-1, -1));
			exportMenu.setLocation(navPoint.x, navPoint.y + bounds.height);
			exportMenu.setVisible(true);
			}
		else if(modifyButton == item)
			{
			OcAppointRecordForm selectedForm = getSelectedForm();
			if(selectedForm == null)
				{
				KSPromptDialog.showNoSelectionError(getShell());
				return;
				}
			else
				{
				//判断是否需要授权
				if(!manageCtrl.getCurrentCustomer().getBaseCustomerId().equals(selectedForm.getCustomerId())
						 && !manageCtrl.memoryService.isVisitorOnline(Privileges.RE_OCAPPOINTRECORD_MGROTHER.name()))
					{
					KSPromptDialog.showExceptionDefault(getShell(), new ServerException(1301));
					return;
					}
				manageCtrl.openEdit(this, selectedForm);
				}
			}
		else if(tempButton == item)
			{
			// A new template dialog is built, loaded and opened only when none exists or the last
			// one was closed.
			if(tempDialog == null || tempDialog.isClosed())
				{
				tempDialog = new OrderDelyyTemp(getShell(), manageCtrl);
				tempDialog.initData();
				tempDialog.setSize(820, 600);
				tempDialog.centerShellIfValid(tempDialog);
				tempDialog.setMinimized(false);
				tempDialog.open();
				}
			else
				{
				tempDialog.toggleMinimized();
				}
			}
		else if(sendNoteButton == item)
			{
			OcAppointRecordForm selectedForm = getSelectedForm();
			if(selectedForm != null)
				{
				String[] sourceInfor = null;
				if(selectedForm != null)
					{
					// The connect way goes through KSUtil's integer and string conversions; when
					// the result is empty, sourceInfor stays null and the note window opens
					// without a contact.
					String connectWay = KSUtil.getString(KSUtil.getInteger(selectedForm.getConnectWay()));
					if(KSUtil.isNotEmpty(connectWay))
						{
						// Two slots: the contact value first, then the patient's name.
						sourceInfor = new String[2];
						sourceInfor[0] = connectWay;
						sourceInfor[1] = selectedForm.getPatient();
						}
					}
				NoteSendNoteShell.show(getShell(), sourceInfor);
				}
			else
				{
				KSPromptDialog.showNoSelectionError(getShell());
				}
			}
		}
	
	@Override
	public void buildLeftPanel(Composite leftComp)
		{
		// Every row click replays the currently selected tab, so the detail pane is rebuilt for
		// the newly selected record.
		this.listTable = new OrderDalMedicoTable(leftComp)
			{
			@Override
			public void onItemClick(KsTableItem item)
				{
				CLabel tab = OrderDalMedicoShell.this.getSelectedTab();
				OrderDalMedicoShell.this.onTabSelected(tab);
				}
			};
		this.table = listTable.getTable();
		}
	
	@Override
	public void buildRightPanel(Composite rightComp)
		{
		// The stack layout on tabHolder shows one tab page at a time; onTabSelected picks which
		// page is on top.
		this.stackLayout = new StackLayout();
		
		Composite tabComp = new Composite(rightComp, SWT.NONE);
		tabComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 0;
		tabComp.setLayout(layout);
		tabComp.setBackgroundImage(swtResources.getImage(R.history_rightBack));
		tabComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		tabHolder = new Composite(rightComp, SWT.NONE);
		tabHolder.setLayout(stackLayout);
		tabHolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Each tab keeps its page Composite under the "type" key, which onTabSelected reads; the
		// material tab is marked selected and then shown so the window opens on it.
		this.materialTab = createTab(tabComp, Messages.ororder_material);
		selectTab(materialTab);
		this.visitorTab = createTab(tabComp, Messages.card_visitor);
		this.recordTab = createTab(tabComp, Messages.ororder_record);
		onTabSelected(materialTab);
		}
	
	/**
	 * Builds the export drop-down once; a single listener serves both items and tells them apart
	 * by event source, and a cancelled save dialog returns null so nothing is exported.
	 */
	private void createExportMenu(Composite toolbar)
		{
		if(exportMenu != null && !exportMenu.isDisposed())
			return;
		exportMenu = new Menu(toolbar.getShell());
		final MenuItem htmlItem = new MenuItem(exportMenu, SWT.PUSH);
		htmlItem.setText(Messages.base_export_html);
		final MenuItem excelItem = new MenuItem(exportMenu, SWT.PUSH);
		excelItem.setText(Messages.base_export_excel);
		SelectionAdapter listener = new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
					{
					if(event.getSource() == htmlItem)
						{
						FileDialog fileDialog = new FileDialog(OrderDalMedicoShell.this.getShell(), SWT.SAVE);
						fileDialog.setFilterExtensions(new String[] { "*.html", "*.htm" });
						fileDialog.setFileName(Messages.ororder_history_journaling);
						String path = fileDialog.open();
						if(path != null)
							{
							manageCtrl.exportHtml(path);
							}
						}
					else if(event.getSource() == excelItem)
						{
						FileDialog fileDialog = new FileDialog(OrderDalMedicoShell.this.getShell(), SWT.SAVE);
						fileDialog.setFilterExtensions(new String[] { "*.xls" });
						fileDialog.setFileName(Messages.ororder_history_journaling);
						String path = fileDialog.open();
						if(path != null)
							{
							manageCtrl.exportExcel(path);
							}
						}
					}
			};
		htmlItem.addSelectionListener(listener);
		excelItem.addSelectionListener(listener);
		}
	
	@Override
	public void onTabSelected(CLabel selectedTab)
		{
		if(selectedTab == null)
			return;
		// Page Composite stored on the tab under the "type" key; each panel is built into it the
		// first time its tab is shown.
		Composite composite = (Composite) selectedTab.getData("type");
		OcAppointRecordForm selectedForm = getSelectedForm();
		if(materialTab == selectedTab)
			{
			if(materialPanel == null)
				{
				materialPanel = new OrderMaterial(composite, SWT.NONE, manageCtrl);
				composite.layout();
				}
			// Clearing the remembered visitor makes the next visit to the visitor tab request the
			// card again.
			this.lastVisitorId = null;
			materialPanel.showRecord(selectedForm);
			}
		else if(visitorTab == selectedTab)
			{
			if(visitorCardPanel == null)
				{
				visitorCardPanel = new VisitorCardMinute(composite);
				composite.layout();
				}
			// With no selected row the visitor page is shown unchanged.
			if(selectedForm != null)
				{
				String visitorId = selectedForm.getVisitorId();
				// lastVisitorId is cleared whenever the material or record tab is shown. A
				// repeated ID here therefore means the visitor page is already on top, and the
				// early return skips reloading the same card. A null visitor ID clears the
				// card.
				if(visitorId != null && !visitorId.equals(lastVisitorId))
					{
					lastVisitorId = visitorId;
					manageCtrl.showVisitorHistory(visitorId);
					}
				else if(visitorId == null)
					{
					lastVisitorId = null;
					visitorCardPanel.showCard(null);
					}
				else
					{
					return;
					}
				}
			}
		else if(recordTab == selectedTab)
			{
			if(recordTable == null)
				{
				recordTable = new OrderDalMedicoTable(composite);
				composite.layout();
				}
			if(selectedForm != null)
				{
				// Only a selected record triggers loading of related records; otherwise the table
				// keeps its previous rows.
				manageCtrl.loadVisitorHistory(selectedForm);
				}
			this.lastVisitorId = null;
			}
		
		// Puts the chosen page on top and re-lays out the holder so it becomes visible.
		stackLayout.topControl = composite;
		tabHolder.layout();
		}
	
	@Override
	public void onPageChange(int curPage, int pageSize)
		{
		// queryForm is created in buildQueryForm, so that must have run before paging is used.
		queryForm.setPageSize(pageSize);
		queryForm.setCurPage(curPage);
		manageCtrl.loadOrderList();
		}
	
	/**
	 * 删除选中项
	 */
	@Override
	public void deleteSelected()
		{
		// Works on checked rows, not selected rows; the IDs of the stored forms are joined with
		// KSUtil.list2String into one string for deleteOrder.
		KsTableItem[] checkedItems = table.getCheckedItems();
		if(checkedItems != null && checkedItems.length >= 1)
			{
			if(KSConfirmDialog.confirmMessage(getShell()))
				{
				List<Long> delFormIds = new ArrayList<Long>();
				if(checkedItems != null && checkedItems.length > 0)
					{
					for(KsTableItem item : checkedItems)
						{
						delFormIds.add(((OcAppointRecordForm) item.getData(KS.VALUE)).getId());
						}
					}
				String ids = KSUtil.list2String(delFormIds);
				manageCtrl.deleteOrder(ids);
				}
			}
		else
			{
			KSPromptDialog.showNoSelectionError(getShell());
			}
		}
	
	@Override
	public void selectAll2(boolean isSelectedAll)
		{
		// Checks or unchecks every row of the left table.
		table.setAllChecked(isSelectedAll);
		}
	
	@Override
	public void initView()
		{
		// One listener serves both the advanced-query link and the query button, told apart by
		// event source; each is registered only if it exists.
		MouseClickListener mouseClickListener = new MouseClickListener()
			{
				@Override
				public void mouseClick(MouseEvent event)
					{
					if(event.getSource() == advQueryLink)
						{
						manageCtrl.showOrderQuery();
						}
					else if(event.getSource() == queryBtn)
						{
						manageCtrl.loadOrderList();
						}
					}
			};
		if(advQueryLink != null)
			{
			advQueryLink.addMouseListener(mouseClickListener);
			}
		if(queryBtn != null)
			{
			queryBtn.addMouseListener(mouseClickListener);
			}
		}
	
	public OcAppointRecordQueryForm buildQueryForm()
		{
		queryBtn.setFocus();
		if(pagingPanel6 == null)
			pagingPanel6 = getPagingPanel();
		
		//加载分页
		if(queryForm == null)
			{
			queryForm = new OcAppointRecordQueryForm();
			queryForm.setPageSize(pagingPanel6.getPageSize());
			queryForm.setCurPage(pagingPanel6.getInputPage());
			}
		// Each call refreshes site, customer and date range from the header controls on the same
		// form object.
		queryForm.setIsAdv(true);
		queryForm.setSiteId(getSelectedSiteId());
		queryForm.setCustomerId(getSelectedServerId());
		queryForm.setEndDate(endTime.getSelection());
		queryForm.setBeginDate(startTime.getSelection());
		return queryForm;
		}
	
	public void showRecords(List<OcAppointRecordForm> workFormList, Integer curPage, Integer pageSize, Integer totalSize)
		{
		if(pagingPanel6 == null)
			{
			pagingPanel6 = getPagingPanel();
			}
		if(pagingPanel6 != null)
			{
			//设置跳转框
			pagingPanel6.computePaging(curPage, pageSize, totalSize);
			}
		
		// Row numbers continue across pages: page 3 with 20 rows per page starts at (3 - 1) * 20 +
		// 1 = 41.
		int i = (curPage - 1) * pageSize + 1;
		listTable.fillTableFrom(workFormList, i, manageCtrl);
		// New results clear every detail panel and the remembered visitor, so nothing from the
		// previous page stays on the right side.
		materialPanel.showRecord(null);
		if(recordTable != null)
			{
			recordTable.getTable().clearItems();
			}
		if(visitorCardPanel != null)
			{
			visitorCardPanel.showCard(null);
			}
		this.lastVisitorId = null;
		}
	
	public void showVisitorCard(OcVisitorCardForm card)
		{
		this.visitorCardPanel.showCard(card);
		}
	
	public OcAppointRecordForm getSelectedForm()
		{
		// The form was stored on the row under KS.VALUE by OrderDalMedicoTable.fillTableFrom; with
		// no row, null is returned.
		KsTableItem item = getFirstItem(table);
		if(item != null)
			{
			return (OcAppointRecordForm) item.getData(KS.VALUE);
			}
		return null;
		}
	
	public void showRecordTab(List<OcAppointRecordForm> recordList)
		{
		if(recordList != null)
			{
			// Related records are numbered from 1; a null list leaves the table as it was.
			recordTable.fillTableFrom(recordList, 1, manageCtrl);
			}
		}
	}
