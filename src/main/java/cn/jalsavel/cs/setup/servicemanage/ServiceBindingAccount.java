/*
 * Lists the accounts bound to devices for dynamic passwords and lets the user unbind one.
 * createInnerContent defines the table's five columns and then calls initData. initData requests
 * "dypswbinds_list" and hands the returned list to fillTable, which rebuilds the rows. Each row's
 * last cell is an unbind link that shares one listener. The listener asks for confirmation, sends
 * "dypswbinds_remove" with that row's customer id, and on reply reloads the whole list through
 * initData.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordBindsForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class ServiceBindingAccount extends KSFrameDialog {  
    private AutoAssignCtrl assignCtrl;
    private KSTable bindingTable;
	/**
	 * Rows and columns are filled from index 1, so the counts set on the model are always one more
	 * than the data.
	 */
	protected KSTableModel tableModel;
	/**
	 * Set from the row that was clicked in the unbind listener.
	 */
	private KsTableItem selectedItem;
	/**
	 * Created on first use by getUnbindListener and shared by every row's unbind link.
	 */
	private KSTableClickListener unbindListener;

    public ServiceBindingAccount(Shell parentShell,AutoAssignCtrl assignCtrl) {
        super(parentShell);
        this.assignCtrl=assignCtrl;
    }

    @Override
    public void initShellLayout(Shell shell) {
    	shell.setSize(620,400);
    }

	@Override
	public void createInnerContent(Composite parent) {
		this.setCompactTitle("查看绑定账号");
		Composite tableComp = new Composite(parent, SWT.NONE);
		tableComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		tableComp.setLayout(new FillLayout());
		bindingTable = new KSTable(tableComp, 197376);
		
		Color whiteColor=Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		bindingTable.setBackground(whiteColor);
		bindingTable.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		bindingTable.setColorLeftBorder(whiteColor);
		bindingTable.setColorRightBorder(whiteColor);

		tableModel = new KSTableModel();
		bindingTable.setModel(tableModel);

		// Keys are added in the same order as the columns. i runs from 1 to 5, so each column's
		// index and width line up with its key.
		List<String> columnKeys = new ArrayList<String>();
			int i = 1;
			columnKeys.add("indexNo");
			(new KsTableColumn(bindingTable, SWT.NONE, i, KSUtil
					.getString(Messages.base_name))).setColumnWidth(i++, 90);
			
			columnKeys.add("userName");
			(new KsTableColumn(bindingTable, SWT.NONE, i, KSUtil
					.getString(Messages.base_loginname))).setColumnWidth(i++, 90);
			
			columnKeys.add("loginName");
			(new KsTableColumn(bindingTable, SWT.NONE, i, KSUtil
					.getString("绑定设备"))).setColumnWidth(i++, 100);
			
			columnKeys.add("roleName");
			(new KsTableColumn(bindingTable, SWT.NONE, i, "绑定时间")).setColumnWidth(i++, 120);
			
			
			columnKeys.add("isStopUse");
			(new KsTableColumn(bindingTable, SWT.NONE, i, KSUtil
					.getString(Messages.card_operate))).setColumnWidth(i++, 60);

		// One extra column, matching the fill from index 1.
		tableModel.setColumnCount(columnKeys.size() + 1);
		tableModel.setColumnKeys(columnKeys);

		// Re-run after counts or rows change; fillTable does the same after filling.
		tableModel.initialize();
		bindingTable.redraw();

		createButtonBarWith(parent, null, null);
		initData();
	}


	
	@Override
	public void initData() {
		// The list request is sent with no parameters.
		String commName = "dypswbinds_list";
		Map<String, Object> params = new HashMap<String, Object>();
		assignCtrl.loadServerData(commName, params,	new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object data) {
				List<OcDynamicPasswordBindsForm> customerConfigList = (List<OcDynamicPasswordBindsForm>) data;
				fillTable(customerConfigList);
			}
		});
	}

	private void fillTable(List<OcDynamicPasswordBindsForm> customerConfigList) {

		// The reply can arrive after the dialog has closed, so a disposed table is left alone.
		if (bindingTable == null || bindingTable.isDisposed())
			return;
		bindingTable.removeAllItems();

		// A null list leaves only the extra row and no data rows.
		if (customerConfigList == null) {
			tableModel.setRowCount(1);
		} else {
			int rowNo = 1, colNo = 1;
			tableModel.setRowCount(customerConfigList.size() + 1);
			
			for (OcDynamicPasswordBindsForm customerConfig : customerConfigList) {
				// Checked for every row, since the table can be disposed while the rows are being
				// filled.
				if (bindingTable.isDisposed())
					return;
					KsTableItem ktitem = new KsTableItem(bindingTable, SWT.NONE);
					bindingTable.putItem(rowNo, ktitem);
					ktitem.setData(KS.VALUE, customerConfig);
					// colNo is reset for each row, so cells fill columns 1 to 5 in header order.
					colNo=1;
					new KsTableItemCell(ktitem, rowNo, colNo++, KSUtil.getString(customerConfig.getUserName()));
					new KsTableItemCell(ktitem, rowNo, colNo++, KSUtil.getString(customerConfig.getLoginName()));
					new KsTableItemCell(ktitem, rowNo, colNo++, KSUtil.getString((customerConfig.getDeviceName())));
					new KsTableItemCell(ktitem, rowNo, colNo++, KSUtil.dateToTimestampString(customerConfig.getAddTime()));
					// Every row's link uses the same listener instance; the clicked row is found
					// from rowIndex.
					new KsTableItemCell(ktitem, rowNo, colNo++, new ContentForm("解绑", null, true, getUnbindListener()));
					rowNo++;
			}
		}

		tableModel.initialize();
		bindingTable.redraw();
	}
	
	
	private KSTableClickListener getUnbindListener() {
		if (unbindListener == null) {
			unbindListener = new KSTableClickListener() {
				@Override
				public void onClick(Event event, ContentForm contentForm,
						String columnKey, int colIndex, int rowIndex) {

					// rowIndex is the row number used with putItem in fillTable.
					selectedItem = bindingTable.getItem(rowIndex);
					if (selectedItem == null) {
						KSPromptDialog.showNoSelectionError(getFrameShell());
						return;
					}
					OcDynamicPasswordBindsForm customerConfig = (OcDynamicPasswordBindsForm) selectedItem.getData(KS.VALUE);
					if (customerConfig == null)
						return;
				    String prompt = "解绑后相应设备将无法获取动态口令,\n确定要解绑该账号吗?";
					KSConfirmDialog confirmDialog = new KSConfirmDialog(getParentShell(), prompt);
					// isConfirmed is read after open returns, so the request is sent only when the
					// user confirmed.
					confirmDialog.open();
					if (confirmDialog.isConfirmed()) {
						String commName = "dypswbinds_remove";
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("customerId", customerConfig.getCustomerId());
						assignCtrl.loadServerData(commName, params,new KsCommCommandImpl(ServiceBindingAccount.this) {
							@Override
							public void onResult(Object data) {
								// After the server removes the binding, the table is rebuilt from
								// a fresh list instead of removing the row locally.
								ServiceBindingAccount.this.initData();
							}
						});
					}
				}
			};
		}
		return unbindListener;
	}
}
