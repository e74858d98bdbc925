/*
 * A dialog that manages knowledge categories. A table has a checkbox serial column, a name column
 * and a remark column, and a side column holds add, modify, delete, check-all and uncheck-all
 * buttons. Loading is delegated: initData calls knowledgeCtrl.initRobotKnowSort, and fillTable
 * rebuilds the rows from a list. Each row keeps its CcRobotKnowTypeForm under the key "obj", which
 * the selection listener, getSelectedType, getAllCategoryIds and selectCategoryItem all read.
 * selectedCategoryId remembers the last clicked row, so selectCategoryItem can highlight it again
 * after a refill.
 */
package cn.jalsavel.cs.maintool.robot;

import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableColumn;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 知识库的分类;
 */
public class RobotKnowSort extends LeaveWordDialog {

	private RobotKnowledgeCtrl knowledgeCtrl;
	
	private KSTable typeTable;// 数据表格

	/**
	 * Set by the table's onItemSelected and never cleared here. selectCategoryItem reads it.
	 */
	private Integer selectedCategoryId;
	
	public RobotKnowSort(Shell parentShell,RobotKnowledgeCtrl knowledgeCtrl) {
		super(parentShell);
        this.knowledgeCtrl = knowledgeCtrl;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.rk_setsort);
		shell.setSize(500, 370);
	}

	/**
	 * 弹出窗体的具体内容;
	 */
	@Override
	public void createContent(Composite container) {
		setCompactTitle(Messages.rk_setsort);
		Composite tipComposite = new Composite(container, SWT.NONE);
		tipComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,1,1));
		GridLayout tipLayout = new GridLayout(1, false);
		tipLayout.marginTop = 3;
		tipLayout.marginLeft = 17;
		tipComposite.setLayout(tipLayout);
		projectGuiUtil.createCLabel(tipComposite, Messages.base_prompt+"："+Messages.rk_setsort_tip, R.base_promptGif).setForeground(swtResources.getColor(R.color_gray72));
		projectGuiUtil.createHSeparator(container, 1);
		
		//主界面
		Composite mainComposite = new Composite(container, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1,1));
		GridLayout mainLayout = new GridLayout(2, false);
		mainLayout.marginLeft = 20;
		mainLayout.marginBottom = 10;
		mainLayout.marginRight = 0;
		mainLayout.marginTop = 10;
		mainComposite.setLayout(mainLayout);
		
		Composite tableComposite = new Composite(mainComposite, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableComposite.setLayout(new FillLayout());
		
		createTable(tableComposite);
		
		//增加、修改、删除  的按钮
		Composite buttonComposite = new Composite(mainComposite, SWT.NONE);
		GridData mainGridData = new GridData(SWT.BEGINNING,SWT.FILL,false,true);
		mainGridData.widthHint = 80;
		buttonComposite.setLayoutData(mainGridData);
		// Three columns: each button sits between empty labels, and the createLabel calls below
		// are those fillers. Adding or removing one shifts every later button into a different
		// column.
		buttonComposite.setLayout(new GridLayout(3, false));
		
		projectGuiUtil.createLabel(buttonComposite);
		//增加
		KSArrowBtn addBtn = new KSArrowBtn(buttonComposite, SWT.NONE);
		addBtn.setLabel(Messages.base_add);
		addBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Opens the category editor with a blank form, using the same 2 as the modify
				// button.
				knowledgeCtrl.openSortEdit(getShell(),2,new CcRobotKnowTypeForm());
			}
		});
		((GridData)addBtn.getLayoutData()).grabExcessVerticalSpace = false;
		
		projectGuiUtil.createLabel(buttonComposite);
		projectGuiUtil.createLabel(buttonComposite);
		//修改
		KSArrowBtn modifyBtn = new KSArrowBtn(buttonComposite, SWT.NONE);
		modifyBtn.setLabel(Messages.base_modify);
		modifyBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Uses getSelectedType, which takes the first visible row, and shows a
				// no-selection prompt when that returns null.
				CcRobotKnowTypeForm selForm = getSelectedType();
				if(selForm == null){
					KSPromptDialog.showNoSelectionError(getShell());
				}else{
					knowledgeCtrl.openSortEdit(getShell(),2,selForm);
				}
			}
		});
		((GridData)modifyBtn.getLayoutData()).grabExcessVerticalSpace = false;
		//删除
		projectGuiUtil.createLabel(buttonComposite);
		projectGuiUtil.createLabel(buttonComposite);
		
		KSArrowBtn delBtn = new KSArrowBtn(buttonComposite,SWT.NONE);
		delBtn.setLabel(Messages.base_del);
		delBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Delete acts on the checked rows, not the highlighted one. An empty list shows a
				// prompt, and otherwise the ids are joined with a comma separator after the user
				// confirms.
				List<Integer> categoryIds  = getAllCategoryIds();
				if(categoryIds==null||categoryIds.size()==0){
					KSPromptDialog.showNoSelectionError(getShell());
				}
				else{
					if (KSConfirmDialog.showConfirm(getShell(), Messages.base_delrobottitle)) {//提示删除
						String categoryIdsStr = KSUtil.list2String(categoryIds, ",");
						knowledgeCtrl.deleteRobotKnowType(categoryIdsStr);
					}
				}
				
			}
		});
		((GridData)delBtn.getLayoutData()).grabExcessVerticalSpace = false;
		//全选
		projectGuiUtil.createLabel(buttonComposite);
		projectGuiUtil.createLabel(buttonComposite);
		
		KSArrowBtn allBtn = new KSArrowBtn(buttonComposite,SWT.NONE);
		allBtn.setLabel(Messages.base_allsel);
		allBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Checks every row, so the next delete covers all categories.
				typeTable.setAllChecked(true);
			}
		});
		((GridData)allBtn.getLayoutData()).grabExcessVerticalSpace = false;
		//全不选
		projectGuiUtil.createLabel(buttonComposite);
		projectGuiUtil.createLabel(buttonComposite);
		
		KSArrowBtn noneBtn = new KSArrowBtn(buttonComposite,SWT.NONE);
		noneBtn.setLabel(Messages.base_selectnone);
		noneBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				typeTable.setAllChecked(false);
			}
		});
		((GridData)noneBtn.getLayoutData()).grabExcessVerticalSpace = false;
		projectGuiUtil.createLabel(buttonComposite);
		
		createButtonBarWith(container, null, null);
		
		initData();
		
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// The dialog only asks the controller here; the rows arrive through fillTable.
		knowledgeCtrl.initRobotKnowSort();
	}
	
	/**
	 * 创建表格; 
	 */
	private void createTable(Composite parent) {
		// The table subclass records the clicked row's category id, and ignores rows that have no
		// "obj" data.
		typeTable = new KSTable(parent, SWT.BORDER) {

			@Override
			public void onItemSelected(KsTableItem tableItem) {
				CcRobotKnowTypeForm typeForm = (CcRobotKnowTypeForm)tableItem.getData("obj");
				if(typeForm != null){
					selectedCategoryId = typeForm.getCategoryId();
				}
				
			}
			
		};
        typeTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		typeTable.setRowHeight(28);
		
		Column sysnIDColumn = new Column(typeTable, SWT.NONE, Messages.base_autosn);
		sysnIDColumn.setSortPriority(50);
		
		Column typeNameColumn = new Column(typeTable, SWT.NONE, Messages.rk_typename);
		typeNameColumn.setSortPriority(100);
		
		Column remarkColumn = new Column(typeTable, SWT.NONE, Messages.card_remark);
		remarkColumn.setSortPriority(100);
		
		// Called after all three columns exist, so their widths are computed together.
		typeTable.recalculateColumns();

	}

	public void fillTable(List<CcRobotKnowTypeForm> typeList) {
		
		// Clears the rows first, so each call replaces the table contents. A null list leaves it
		// empty.
		typeTable.clearItems();
		if(typeList != null){
			
			int sysnID = 1;
			for (CcRobotKnowTypeForm rowForm : typeList) {
				KsTableItem rowItem = new KsTableItem(typeTable, SWT.NONE);
				// The serial number is 1-based and has a leading space; the third row, for
				// example, shows " 3" next to its checkbox.
				new KsTableItemCell(rowItem, SWT.CHECK, " "+sysnID);
				new KsTableItemCell(rowItem, SWT.NONE, KSUtil.getString(rowForm.getCategoryName()));
				new KsTableItemCell(rowItem, SWT.NONE, KSUtil.getString(rowForm.getDescription()));
				sysnID++;
				rowItem.setData("obj", rowForm);
			}
			
		}
		// The columns are recalculated and the table refreshed even when no rows were added.
		typeTable.recalculateColumns();
		typeTable.refresh();
		
	}

	public CcRobotKnowTypeForm getSelectedType() {
		
		// Returns the form of the first visible row. The result is null when the table is not yet
		// created or shows no rows.
		KsTableItem selTableItem = null;
		if(typeTable != null){
			KsTableItem[] tableItems = typeTable.getVisibleItems();
			if(tableItems != null && tableItems.length>0){
				selTableItem = tableItems[0];
			}
		}
		
		if(selTableItem != null){
			return (CcRobotKnowTypeForm)selTableItem.getData("obj");
		}
		return null;
	}
	
	
	public List<Integer> getAllCategoryIds() {
		
		// The result is never null: with nothing checked it is an empty list, and checked rows
		// without "obj" are skipped.
		List<Integer> categoryIds = new ArrayList<Integer>();
		//获取所有被选中的项
		KsTableItem[] checkedItems =typeTable.getCheckedItems();
		if(checkedItems!=null){
			for(KsTableItem checkedItem:checkedItems){
				CcRobotKnowTypeForm ccRobotKnowTypeForm=(CcRobotKnowTypeForm) checkedItem.getData("obj");
				if(ccRobotKnowTypeForm!=null){
					categoryIds.add(ccRobotKnowTypeForm.getCategoryId());
				}
			}
		}
		return categoryIds;
	}

	@Override
	public boolean saveOrUpate() {

		// OK does not save categories, since the buttons do that. It reruns the main knowledge
		// query and closes.
		knowledgeCtrl.queryRobotKnow();// 重新查询知识列表
		close();
		
		return true;
	}

	/**
	 * A column whose custom control is a 2×22 divider image with a horizontal resize cursor. Each
	 * creation prints a debug line.
	 */
	public class Column extends KsTableColumn{

		public Column(KSTable parent, int style, String text) {
			super(parent, style, text);
		}
		
		@Override
		protected Control createCustomControl() {
			
			PrintInfoUtil.print("-------- 列显示 ------： ");
			Label SplitLabel = projectGuiUtil.createLabel(this, SWT.CENTER);
			GridData splitGridData = new GridData(2,22);
			SplitLabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
			SplitLabel.setLayoutData(splitGridData);
			SplitLabel.setImage(swtResources.getImage(R.insideBar_tableSplit));
			return SplitLabel;
		}
		
	}

	
	/**
	 * 重新选中之前选择的知识分类行
	 */
	public void selectCategoryItem() {
		// Nothing happens if no row was clicked before. The loop compares each row's category id
		// with Integer.equals, selects the first match, and leaves the selection unchanged if that
		// category is gone.
		if(selectedCategoryId==null){
			return;
		}
		List<KsTableItem> ksTableItems=typeTable.getItems();
		if(ksTableItems==null){
			return;
		}
		for(KsTableItem ksTableItem:ksTableItems){
			CcRobotKnowTypeForm ccRobotKnowTypeForm=(CcRobotKnowTypeForm) ksTableItem.getData("obj");
			if(selectedCategoryId.equals(ccRobotKnowTypeForm.getCategoryId())){
				typeTable.setSingleSelection(ksTableItem);
				break;
			}
		}
	}
}
