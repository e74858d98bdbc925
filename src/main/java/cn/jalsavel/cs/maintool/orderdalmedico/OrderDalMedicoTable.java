/*
 * Wraps a KSTable that lists appointment records, one row per record: a checkbox with a running
 * number, the record's fields, a masked contact and the owning customer's name. fillTableFrom
 * rebuilds all rows, skipping records of other customers unless the manage-others privilege is
 * present, and stores each form on its row under KS.VALUE for callers to read back. Row selection
 * is passed to onItemClick, which does nothing here and is overridden by users of the table.
 */
package cn.jalsavel.cs.maintool.orderdalmedico;

import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableColumn;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OrderDalMedicoTable extends PublicShell
	{
	
	private KSTable table;
	
	public OrderDalMedicoTable(Composite parent)
		{
		super(parent);
		}
	
	@Override
	public void buildLayout(Composite composite)
		{
		// Selecting a row in the table is passed on to onItemClick.
		this.table = new KSTable(composite, SWT.NONE)
			{
			
			@Override
			public void onItemSelected(KsTableItem item)
				{
				OrderDalMedicoTable.this.onItemClick(item);
				}
			};
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
			
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.base_autosn)).setSortPriority(50);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_id)).setSortPriority(70);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_time)).setSortPriority(90);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_name)).setSortPriority(80);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.base_sex)).setSortPriority(50);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_age_list)).setSortPriority(50);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_division)).setSortPriority(70);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_expert)).setSortPriority(70);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_doctor)).setSortPriority(70);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_seetime)).setSortPriority(70);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.statustype_contact_way)).setSortPriority(70);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_condition)).setSortPriority(100);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.ororder_service)).setSortPriority(70);
		((KsTableColumn) new KSColumn(table, SWT.NONE, "")).setSortPriority(5);
		
		// Fourteen columns are defined above, in the same order as the fourteen cells each row
		// gets in fillTableFrom; adding or moving a column needs the matching cell change there.
		table.recalculateColumns();
		}
	
	/**
	 * Same as fillTableFrom with numbering starting at 1.
	 */
	public void fillTable(List<OcAppointRecordForm> recordList, BaseCtrl ctrl)
		{
		fillTableFrom(recordList, 1, ctrl);
		}
	
	public void fillTableFrom(List<OcAppointRecordForm> recordList, int i, BaseCtrl ctrl)
		{
		// Rows are cleared first, so a null or empty list leaves an empty table.
		table.clearItems();
		if(recordList != null && recordList.size() > 0)
			{
			// The privilege and the current customer ID are read once per fill, not once per
			// record.
			boolean isOtherMgr = LocalSourceCtrl.getInstance().getMemoryService().isVisitorOnline(Privileges.RE_OCAPPOINTRECORD_MGROTHER.name());
			Integer currentCustomerId = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo().getBaseCustomerId();
			for(OcAppointRecordForm form : recordList)
				{
				//只能查看自己的
				if(!(NumberUtils.isEqualsInt(form.getCustomerId(), currentCustomerId) || isOtherMgr))
					{
					continue;
					}
				// Only records that pass the filter get a row, and i grows by one per row, so
				// numbering stays gapless: starting at 41, the kept rows read 41, 42, 43.
				KsTableItem item = new KsTableItem(table, SWT.NONE);
				//自动序号
				new KsTableItemCell(item, SWT.CHECK, " " + i++);
				// OrderDalMedicoShell reads this form back for selection, editing and deletion.
				item.setData(KS.VALUE, form);
				//单据号
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getAppId()));
				//到访时间
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getApptime()));
				//姓名
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getPatient()));
				
				//性别
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getSex()));
				//年龄
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getAge()));	
				//科室
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getOffice()));
				//专家
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getDoctor()));	
				//就诊
				Boolean ifSee = form.getIfSee();
				// A null visit flag gives an empty cell; otherwise KSUtil.getBooleanChar supplies
				// the text.
				String ifSeeStr = "";
				if(ifSee != null)
					{
					ifSeeStr = KSUtil.getBooleanChar(ifSee);
					}
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(ifSeeStr));	
				// 就诊时间
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getSeetime()));
				// The controller supplies the masked contact for the "connectWay" field; only the
				// first element is shown.
				String[] contact = ctrl.getMaskedContact(form, "connectWay", true);
				//联系方式
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(contact[0]));
				//备注
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getRemark()));

				 Integer customerId = form.getCustomerId();
				 // The customer ID is turned into a display name for the service column.
				 String serverName = frameUtil.getCustomerName(customerId);
			     new KsTableItemCell(item, SWT.NONE, KSUtil.getString(serverName));
			     // Empty cell for the blank last column.
			     new KsTableItemCell(item, SWT.NONE, "");
				}
			}
		// Columns are resized and the table redrawn after the rows change, also when it was left
		// empty.
		table.recalculateColumns();
		table.refresh();
		}
	
	/**
	 * Does nothing by default; OrderDalMedicoShell overrides it to refresh the detail tabs.
	 */
	public void onItemClick(KsTableItem item)
		{
		// Implemented by subclasses
		}
	
	public KSTable getTable()
		{
		return table;
		}
	
	}
