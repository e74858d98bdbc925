/*
 * Shows leave-word records in a KSTable with eight data columns and a blank last column that takes
 * up the spare width. fillRows rebuilds all rows from a list of OcLeavewordForm, one row per form
 * in list order, and stores each form on its row under componentKey for later lookup.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableColumn;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 留言表格
 */
public class LeaveWordTable extends PublicShell {

	private KSTable table;
	
	public LeaveWordTable(Composite parent) {
		super(parent);
	}

	@Override
	public void buildLayout(Composite panel) {
		table = new KSTable(panel, SWT.NONE);
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		// Every row is 28 pixels high.
		table.setRowHeight(28);
		KsTableColumn autotNoColumn   		     = new KSColumn(table, SWT.NONE, Messages.base_autosn);
		// The sequence-number column has sort priority 50; each other data column uses 100.
		autotNoColumn.setSortPriority(50);
		
		KsTableColumn visitorNameColumn         = new KSColumn(table, SWT.NONE, Messages.visitor_truename);
		visitorNameColumn.setSortPriority(100);
		
		KsTableColumn visitorPhoneColumn         = new KSColumn(table, SWT.NONE, Messages.visitor_phone);
		visitorPhoneColumn.setSortPriority(100);
		
		KsTableColumn visitorEmailColumn         = new KSColumn(table, SWT.NONE, Messages.visitor_email);
		visitorEmailColumn.setSortPriority(100);
		
		KsTableColumn leaveWordTopicColumn      = new KSColumn(table, SWT.NONE, Messages.leaveword_title);
		leaveWordTopicColumn.setSortPriority(100);

		KsTableColumn leaveWordContentColumn    = new KSColumn(table, SWT.NONE, Messages.leaveword_content);
		leaveWordContentColumn.setSortPriority(100);

		KsTableColumn dealTimeColumn       = new KSColumn(table, SWT.NONE, Messages.leaveword_processing_time);
		dealTimeColumn.setSortPriority(100);

		KsTableColumn dealServerColumn      = new KSColumn(table, SWT.NONE, Messages.leaveword_processing_server);
		dealServerColumn.setSortPriority(100);

		// This empty-titled column grabs the extra horizontal space, so the data columns keep
		// their computed widths.
		KsTableColumn fillColumn = new KSColumn(table, SWT.NONE, "");
		fillColumn.setGrabHorizontal(true);
		
		table.recalculateColumns();
		
	}

	public void fillRows(List<OcLeavewordForm> list) {
		
		// Existing rows are always cleared, so a null or empty list leaves the table empty.
		table.clearItems();
		
		if(list != null){
			
			int i =1;
			for(OcLeavewordForm leaveForm : list){
				KsTableItem tableItem = new KsTableItem(table, SWT.NONE);
				
				// Cells must be created in the same order as the columns in buildLayout. The
				// number column counts from 1 in list order, so the third form shows "3".
				KsTableItemCell autoNoCell = new KsTableItemCell(tableItem, SWT.NONE, i +"");
				KsTableItemCell visitorNameCell = new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(leaveForm.getUsername()));
				
				KsTableItemCell visitorPhoneCell = new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(leaveForm.getPhone()));
				KsTableItemCell visitorEmailCell = new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(leaveForm.getEmail()));
				
				KsTableItemCell leaveWordCell = new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(leaveForm.getLeaveTopic()));
				KsTableItemCell leaveWordContentCell = new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(leaveForm.getLeaveContent()));
				// The processing time is formatted by KSUtil.dateToTimestampString; the other text
				// cells go through KSUtil.getString.
				KsTableItemCell dealTimeCell = new KsTableItemCell(tableItem, SWT.NONE, KSUtil.dateToTimestampString(leaveForm.getDealTime()));
				KsTableItemCell dealServerCell = new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(leaveForm.getCusName()));
				
				tableItem.setData(componentKey, leaveForm);
				
				i++;
			}
			
		}
		
		// Column widths are recalculated after filling so they fit the new cell contents.
		table.recalculateColumns();
		table.refresh();
		
	}

	public KSTable getTable(){
		return table;
	}
}
