/*
 * Group management dialog that lists groups in a table and offers add, modify, select-all,
 * select-none and delete buttons. initData queries the groups asynchronously through the shared
 * tag controller, and fillTable rebuilds the rows, each carrying its WxGroupForm under KS.VALUE.
 * Add and modify open the edit dialog, which calls initData again after saving. Delete collects
 * the groupId of every selected row through a reflective getter, asks for confirmation, sends the
 * joined ids and reloads on success.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.weixin.WxGroupForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 分组管理界面
 *
 */
public class KSMicroGroupManage extends KSFrameDialog {
	
	/**
	 * Shared controller instance used to send every command.
	 */
	private KSMicroTagCtrl tagCtrl;
	private String queryCommand = null;
	private String updateCommand = null;
	private String deleteCommand = null;
	
	/**
	 * Rows keep their WxGroupForm under KS.VALUE, which the selection helpers read back.
	 */
	private KSTable table; //列表数据源
	protected KSTableModel tableModel; //列表模式
	/**
	 * Row item found by the last getSelectedData call; reset to null at the start of each call.
	 */
	private KsTableItem selectedItem;
	
	/**
	 * 构造放法
	 * 
	 * @param parent
	 */
	public KSMicroGroupManage(Shell parent){
		super(parent);
		this.tagCtrl = KSMicroTagCtrl.getInstance();
		this.queryCommand = "wx_queryGroups";
		this.updateCommand = "wx_updateGroup";
		this.deleteCommand = "wx_deleteGroup";
	}
	
	/**
	 * 初始化界面
	 */
	public void initShellLayout(Shell shell){
		shell.setText(Messages.micro_groupm);
		shell.setSize(390, 400);
	}
	
	/**
	 * 创建客户端内容
	 * 
	 * @param parent
	 */
	public void createInnerContent(Composite parent) {
		setCompactTitle(Messages.micro_groupm);
		
		Composite top = new Composite(parent,SWT.NONE);
		GridData topData = new GridData(GridData.FILL_BOTH);
		top.setLayoutData(topData);
		top.setLayout(new GridLayout(2,false));
		top.setBackground(swtResources.getColor(R.color_grayf8));
		top.setBackgroundMode(SWT.INHERIT_FORCE);
		{
			createTable(top);//创建表格区域
			Composite operationComposite = new Composite(top,SWT.NONE);
			GridData operationCompositeLayoutData = new GridData(GridData.FILL_VERTICAL);
			operationCompositeLayoutData.widthHint = 95;
			operationComposite.setLayoutData(operationCompositeLayoutData);
			
			GridLayout operationCompositeLayout = new GridLayout(1, false);
			operationCompositeLayout.marginTop = 10;
			operationCompositeLayout.marginBottom = 15;
			operationCompositeLayout.marginRight = 15;
			operationComposite.setLayout(operationCompositeLayout);

			//添加
			KSArrowBtn btn1 = new KSArrowBtn(operationComposite, SWT.NONE);
			btn1.setLabel(Messages.base_add);
			btn1.initImageWithFrames(R.widget_blueBtn, 5,new Listener(){
				public void handleEvent(Event event) {
					WxGroupForm groupForm = new WxGroupForm();
					// Add passes a new empty form together with the update command, the same
					// command modify uses.
					new KSMicroGroupEdite(KSMicroGroupManage.this, groupForm, KSMicroGroupManage.this.tagCtrl, updateCommand).open();
				}
				
			});
			
			GridData btn1LayoutData = (GridData)btn1.getLayoutData();
			btn1LayoutData.grabExcessHorizontalSpace = true;
			btn1LayoutData.horizontalAlignment = SWT.CENTER;
			btn1LayoutData.grabExcessVerticalSpace = false;
			//修改
			KSArrowBtn btn2 = new KSArrowBtn(operationComposite, SWT.NONE);
			btn2.setLabel(Messages.base_modify);
			btn2.initImageWithFrames(R.widget_blueBtn, 5,new Listener(){
				public void handleEvent(Event event) {
					// Modify uses only the first selected row; if there is no selection or the row
					// data is not a WxGroupForm, a no-selection error is shown.
					Object dto = getSelectedData(table);
					if (dto instanceof WxGroupForm) {
						WxGroupForm groupForm = (WxGroupForm)dto;
						new KSMicroGroupEdite(KSMicroGroupManage.this, groupForm, KSMicroGroupManage.this.tagCtrl, updateCommand).open();
					}else{
						KSPromptDialog.showNoSelectionError(getShell());
					}
				}
				
			});
			
			GridData btn2LayoutData = (GridData)btn2.getLayoutData();
			btn2LayoutData.grabExcessHorizontalSpace = true;
			btn2LayoutData.horizontalAlignment = SWT.CENTER;
			btn2LayoutData.grabExcessVerticalSpace = false;
			
			//全选
			KSArrowBtn btn3 = new KSArrowBtn(operationComposite, SWT.NONE);
			btn3.setLabel(Messages.base_allsel);
			btn3.initImageWithFrames(R.widget_blueBtn, 5,new Listener(){
				public void handleEvent(Event event) {
					table.selectAll(true);
				}
				
			});
			GridData btn3LayoutData = (GridData)btn3.getLayoutData();
			btn3LayoutData.grabExcessHorizontalSpace = true;
			btn3LayoutData.horizontalAlignment = SWT.CENTER;
			btn3LayoutData.grabExcessVerticalSpace = false;
			//取消全选
			KSArrowBtn btn4 = new KSArrowBtn(operationComposite, SWT.NONE);
			btn4.setLabel(Messages.base_selectnone);
			btn4.initImageWithFrames(R.widget_blueBtn, 5,new Listener(){
				public void handleEvent(Event event) {
					table.selectAll(false);
				}
				
			});
			
			GridData btn4LayoutData = (GridData)btn4.getLayoutData();
			btn4LayoutData.grabExcessHorizontalSpace = true;
			btn4LayoutData.horizontalAlignment = SWT.CENTER;
			btn4LayoutData.grabExcessVerticalSpace = false;
			//删除
			KSArrowBtn btn5 = new KSArrowBtn(operationComposite, SWT.NONE);
			btn5.setLabel(Messages.base_del);
			btn5.initImageWithFrames(R.widget_blueBtn, 5,new Listener(){
				public void handleEvent(Event event) {
					// Collects groupId from every selected row; an empty or null result shows the
					// no-selection error instead of the confirmation.
					List<Object> ids = getSelectedFieldValues(table, "groupId");
					if(ids != null && ids.size()>=1){
						if(KSConfirmDialog.confirmDeleteItem(getShell(), ids.size())){
							setProgressVisible(true);
							Map<String, String> param = new HashMap<String, String>();
							// The ids are joined into the single "ids" parameter by
							// KSUtil.list2String.
							param.put("ids", KSUtil.list2String(ids));
							tagCtrl.queryTagsAsync(deleteCommand, param, new KsCommCommandImpl(KSMicroGroupManage.this){
								public void onResult(Object result){
									KSPromptDialog.showDeleteSuccessDefault(getOwner());
									initData();
								}
							});
						}
					}else{
						KSPromptDialog.showNoSelectionError(getShell());
					}
				}
				
			});
			
			GridData btn5LayoutData = (GridData)btn5.getLayoutData();
			btn5LayoutData.grabExcessHorizontalSpace = true;
			btn5LayoutData.horizontalAlignment = SWT.CENTER;
			btn5LayoutData.grabExcessVerticalSpace = false;
		}

		createDefaultButtonBar(parent);
		// Hides OK; the dialog acts only through its own buttons.
		okButton.setVisible(false);
		initData();
	}
	

/**
 * 创建表格
 * 
 * @param parent
 */
private void createTable(Composite parent){
	// Column 0 is keyed "indexNo" and holds the row number; column 1 shows the group name at width
	// 125. The size of the key list sets the column count, here 2.
	table = new KSTable(parent, 199424);
	table.setLayoutData(new GridData(GridData.FILL_BOTH));

	Color borderDefaultColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	table.setBackground(borderDefaultColor);
	table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
	table.setColorLeftBorder(borderDefaultColor);
	table.setColorRightBorder(borderDefaultColor);
	tableModel = new KSTableModel();
	table.setModel(tableModel);
	List<String> tableColumnKeys = new ArrayList<String>();
	int columnIndex = 1;
	
	tableColumnKeys.add("indexNo"); //操作

	String titleName = null;//标题名称
	
		titleName = Messages.micro_gname;
		KsTableColumn secondColumn = new KsTableColumn(table, SWT.NONE,columnIndex,KSUtil.getString(titleName));
		// Sets width 125 on column 1 and then advances columnIndex to 2.
		secondColumn.setWidth(columnIndex++,125);
		tableColumnKeys.add("leaveTime");
	

	tableModel.setColumnCount(tableColumnKeys.size());
	tableModel.setColumnKeys(tableColumnKeys);
}
	
	
	/**
	 * 初始化数据源
	 */
	public void initData(){
		setProgressVisible(true);
		tagCtrl.queryTagsAsync(queryCommand, null, new KsCommCommandImpl(this){
			public void onResult(Object result) {
				// The async result is cast, unchecked, to a list of group forms.
				List<WxGroupForm> groups = (List<WxGroupForm>)result;
				fillTable(groups);
			}
			
		});
	}
	
	private void fillTable(List<WxGroupForm> groups){
		if(groups != null){
			int j = 1, kvposition = 1;
			// Row 0 is the header, so data rows start at 1: for 3 groups the row count is 4 and
			// the index cells read "1" to "3". A null list leaves only the header row.
			tableModel.setRowCount(groups.size() + 1);
			for (WxGroupForm group: groups) {
				int rowNo = j;
				int colIndex = 1;
				KsTableItem item = new KsTableItem(this.table, SWT.NONE);
				this.table.putItem(rowNo, item);
				((CheckForm)tableModel.doGetContentAt(0, rowNo)).text = String.valueOf(kvposition++);
				item.setData(KS.VALUE, group);
				new KsTableItemCell(item, rowNo, colIndex++,  KSUtil.getString(group.getGroupName()));
				new KsTableItemCell(item, rowNo, colIndex++,  new ContentForm(null, swtResources.getImage(R.cad_type1)));
				j++;
			}
		}else{
			tableModel.setRowCount(1);
		}
		
		// The model must be reinitialised after the rows change and before the redraw.
		tableModel.initialize();
		table.redraw();
	}
	
	
	/**
	 * <取出选中行的对象 , 方法功能描述: >
	 * 
	 * @param table
	 * @return 根据表格选中相的选中ID 查取数据
	 */
	public Object getSelectedData(KSTable table) {
		// Reads the first selected row's item and returns its KS.VALUE data, or null when nothing
		// is selected. Any throwable is printed and whatever data was found so far is returned.
		Object data = null;
		try {
			int[] selectedRows = table.getRowSelection();
			selectedItem = null;
			if (selectedRows != null && selectedRows.length > 0)selectedItem = table.getItem(selectedRows[0]);
			if (selectedItem == null) return data ;
			KsTableItem ksItem =  (KsTableItem) selectedItem;
			if (ksItem != null ){
				data = ksItem.getData(KS.VALUE);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		return data;
	}
	
	/**
	 * <选择多个的行对应的列，比如 IDS>方法功能描述:>
	 * 
	 * @param table
	 * @param fieldName
	 *            字段名
	 * @return 返回对应字段的列表 <String>
	 */

	public List<Object> getSelectedFieldValues(KSTable table, String fieldName) {
		// Builds a getter name from the field name, so "groupId" becomes "getGroupId", and calls
		// it with no arguments on the row data of each item returned by getSelectedItems.
		// getDeclaredMethod finds only methods declared in the data's own class, not inherited
		// ones. A null table or empty field name returns null; an exception is printed and the
		// values gathered so far are returned.
		List<Object> fieldsList = null;
		if (table == null || KSUtil.isEmpty(fieldName))
			return fieldsList;
		int index = 0; // 首字母索引
		int[] selectedRows = table.getRowSelection();

		KsTableItem selectedItem = null;
		if (selectedRows != null && selectedRows.length > 0) {
			selectedItem = table.getItem(selectedRows[0]);
		}
		try {
			fieldsList = new ArrayList<Object>();
			KsTableItem[] items = table.getSelectedItems(selectedItem);
			String getStr = "get"
					+ String.valueOf(fieldName.charAt(index)).toUpperCase()
					+ fieldName.substring(index + 1);
			PrintInfoUtil.print(" getStr: " + getStr);
			if (items != null && items.length > 0) {
				for (KsTableItem tableItem : items) {
					Object dto = tableItem.getData(KS.VALUE);
					Method getMethod = dto.getClass().getDeclaredMethod(getStr);
					fieldsList.add(getMethod.invoke(dto));
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}

		return fieldsList;
	}
	
}
