/*
 * Wraps a KSTable that lists contact follow-up records in five columns: sequence number, time, a
 * name looked up from the customer id, content, and an empty trailing column. buildLayout must run
 * before fillTable, because fillTable assumes the table exists and rebuilds every row from the
 * given list. Row selection is forwarded to onItemClick, which does nothing in this class.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableColumn;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.crm.CrmContactForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class RealtionTable extends PublicShell {
	
	private KSTable table;

	public RealtionTable(Composite parent) {
		super(parent);
	}

	@Override
	public void buildLayout(Composite composite) {
		table = new KSTable(composite,SWT.NONE){
			@Override
			public void onItemSelected(KsTableItem item) {
				onItemClick(item);
			}
		};
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));		
		table.setRowHeight(28);
		
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.base_autosn)).setSortPriority(50);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.fu_followup_time)).setSortPriority(130);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.fu_followup_service)).setSortPriority(100);
		((KsTableColumn) new KSColumn(table, SWT.NONE, Messages.fu_followup_content)).setGrabHorizontal(true);
		((KsTableColumn) new KSColumn(table, SWT.NONE, "")).setSortPriority(15);

		table.recalculateColumns();
	}
	
	
	public void fillTable(List<CrmContactForm> list){
		table.clearItems();
		// A null list leaves the table empty; otherwise rows are numbered from 1 in list order, so
		// three forms give " 1", " 2" and " 3".
		if (list != null) {
			int number = 1;
			for (CrmContactForm contactForm : list) {
				KsTableItem item = new KsTableItem(table, SWT.NONE);
				new KsTableItemCell(item, 32,  " "+number);
				// Each row keeps its CrmContactForm under KS.VALUE, so selection handlers can get
				// the record back from the item.
				item.setData(KS.VALUE, contactForm);
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(KSUtil.dateToTimestampString(contactForm.getContactadddate())));
				
				// The third column shows frameUtil.getCustomerName for the form's customer id.
				Integer contacttype = contactForm.getCustomerid();
				String contacttypeName = frameUtil.getCustomerName(contacttype);
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(contacttypeName));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(contactForm.getContactcontent()));
				new KsTableItemCell(item, SWT.NONE, "");
				number++;
			}
		}
		// Columns are recalculated and the table refreshed after the rows change, including after
		// clearing for a null list.
		table.recalculateColumns();
		table.refresh();
	}
	
	
	public void onItemClick(KsTableItem item){
		
	}
	

	public KSTable getTable() {
		return table;
	}

	
	

}
