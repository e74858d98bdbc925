/*
 * Rule list dialog for transferring to another company. A two-column table lists each rule's
 * target company and remark, with Add, Modify and Delete buttons beside it and a transfer/cancel
 * bar below. Rows come in through setItems, which keeps each row's form under the data key "obj".
 * getSelectedForm reads that key back for modify, delete and the transfer button. The actual work
 * goes to the controller's openEditView, deleteCompany and openTransferView.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcCrossCompInfoForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * 多页签转接另一家公司--转接规则设置
 * </p>
 */
public class TransferOtherCompanyManage extends KSFrameDialog {
	/**
	 * Filled by createTable during createInnerContent. setItems and getSelectedItem dereference
	 * it, so they need the content built first.
	 */
	private KSTable table;
	
	/**
	 * 控制器
	 */
	private TransferOtherCompanyCtrl ctrl;
	
	public TransferOtherCompanyManage(Shell parentShell, TransferOtherCompanyCtrl ctrl) {
		super(parentShell);
		this.ctrl = ctrl;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.dialog_transfer_other);
		// Fixed 500 by 390 pixel window holding the table and the button column.
		shell.setSize(500, 390);
	}

	@Override
	public void createInnerContent(Composite parent) {
		super.setCompactTitle(Messages.dialog_transfer_other);
		
		// 标题
		createTitleBar(parent);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(swtResources.getColor(R.color_blueef));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// 布局
		GridLayout gridLayout = new GridLayout(2, false);
		
		gridLayout.marginLeft = 25;
		gridLayout.marginBottom = 10;
		
		composite.setLayout(gridLayout);

		// table
		Composite tableComp = new Composite(composite, SWT.BORDER);
		tableComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComp.setLayout(new FillLayout());
		createTable(tableComp);

		// 按钮区
		Composite btnComposite = new Composite(composite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.widthHint = 90;
		btnComposite.setLayoutData(gridData);
		btnComposite.setLayout(new GridLayout(1, false));
		createButtons(btnComposite);
		
		// The bar's confirm button is labelled as the transfer action, and its handling is in
		// saveOrUpate.
		addButtonBar(parent, Messages.base_transfer, Messages.base_cancel);
	}
	
	private void createButtons(Composite btnComposite) {
		createButton(btnComposite, Messages.base_add);
		createButton(btnComposite, Messages.base_modify);
		createButton(btnComposite, Messages.base_del);
	}

	/**
	 * Each button's listener captures its own label and passes it to handleButtonClick, so the
	 * label doubles as the command name.
	 */
	protected KSArrowBtn createButton(Composite parent, final String text) {
		KSArrowBtn btn = new KSArrowBtn(parent, SWT.CENTER);
		btn.setLabel(text);
		btn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				handleButtonClick(text);
			}
		});

		// The cast assumes KSArrowBtn has already set GridData layout data on itself. Only its
		// grab and alignment flags are adjusted here, centring the button in the 90-pixel column.
		GridData layoutData = (GridData) btn.getLayoutData();
		layoutData.grabExcessVerticalSpace = false;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.CENTER;
		return btn;
	}
	
	/**
	 * 按钮事件
	 */
	public void handleButtonClick(String name){
		// Dispatch compares the clicked label with the same Messages constants used to create the
		// buttons. A label matching none of the three does nothing.
		if (Messages.base_add.equals(name)) {
			// 新增
			ctrl.openEditView(new OcCrossCompInfoForm());
		} else if (Messages.base_modify.equals(name)) {
			// 修改
			OcCrossCompInfoForm selectForm = getSelectedForm();
			if(selectForm == null){
				// 请选择一行数据
				KSPromptDialog.showNoSelectionError(getShell());
			}else{
				ctrl.openEditView(selectForm);
			}
		} else if (Messages.base_del.equals(name)) {
			// 删除
			OcCrossCompInfoForm selectForm = getSelectedForm();
			if(selectForm == null){
				// 请选择一行数据
				KSPromptDialog.showNoSelectionError(getShell());
			}else{
				// Only the id of the selected rule is passed on for deletion; the table itself is
				// not changed here.
				Integer id = selectForm.getId();
				ctrl.deleteCompany(id);
			}
		}
	}

	/**
	 * 创建表格
	 * @param tableComp
	 */
	private void createTable(Composite tableComp) {
		table = new KSTable(tableComp);
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28); // 设置行高
		
		// 企业编号
		KSColumn column = new KSColumn(table, SWT.NONE, Messages.pc_companyid);
		// Sort priorities 100 and 150 go to the company and remark columns. recalculateColumns
		// then runs once both columns exist.
		column.setSortPriority(100);
		// 备注
		column = new KSColumn(table, SWT.NONE, Messages.visitor_otherinfo);
		column.setSortPriority(150);
		
		table.recalculateColumns();
	}

	/**
	 * 标题条
	 * @param parent
	 */
	private CLabel createTitleBar(Composite parent) {
		Composite titleComposite = new Composite(parent, SWT.NONE);
		Image image = swtResources.getImage(R.code_title2);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The strip is as tall as its background image so the image shows at full height.
		gridData.heightHint = image.getBounds().height;
		titleComposite.setLayoutData(gridData);
		titleComposite.setBackgroundImage(image);
		titleComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 15;
		titleComposite.setLayout(gridLayout);
		
		CLabel titleLabel = projectGuiUtil.createCLabel(titleComposite, Messages.base_prompt + "：" + Messages.dialog_transfer_otherti, R.base_promptGif);
		GridData titleLabelGD = new GridData();
		titleLabelGD.grabExcessVerticalSpace = true;
		titleLabelGD.verticalAlignment = SWT.CENTER;
		titleLabel.setLayoutData(titleLabelGD);
		return titleLabel;
	}
	
	/**
	 * 设置表格数据
	 * @param list
	 */
	public void setItems(List<OcCrossCompInfoForm> list){
		// Existing rows are cleared first, so each call replaces the whole list. A null list
		// leaves the table empty.
		table.clearItems();
		
		if(list != null){
			for (OcCrossCompInfoForm form : list) {
				KsTableItem tableItem = new KsTableItem(table, SWT.NONE);
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(form.getAimCompId()));
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(form.getRemark()));
				// The form is stored under "obj", the key getSelectedForm reads back, so the two
				// must stay in step.
				tableItem.setData("obj", form);
			}
		}
		table.recalculateColumns();
		table.refresh();
	}

	@Override
	public boolean saveOrUpate() {
		// 获取选中行记录的目标公司编号
		OcCrossCompInfoForm form = getSelectedForm();
		
		// With no row an error is shown; with a row, its target company id goes to
		// openTransferView. True is returned in both cases.
		if(form == null){
			// 请选择一行数据
			KSPromptDialog.showNoSelectionError(getShell());
		}else{
			Integer aimCompId = form.getAimCompId();
			ctrl.openTransferView(aimCompId);
		}
		
		return true;
	}
	
	/**
	 * 获取选中的行记录
	 * @return
	 */
	public KsTableItem getSelectedItem(){
		KsTableItem item = null;
		// The result is the first entry of getVisibleItems, or null when that array is null or
		// empty.
		KsTableItem[] items = table.getVisibleItems();
		if(items != null && items.length > 0){
			item = items[0];
		}
		return item;
	}
	
	/**
	 * 获取选中的form实体
	 * @return
	 */
	public OcCrossCompInfoForm getSelectedForm(){
		KsTableItem item = getSelectedItem();
		if(item != null){
			// The cast relies on setItems having stored an OcCrossCompInfoForm under "obj" for
			// every row.
			return (OcCrossCompInfoForm)item.getData("obj");
		}else{
			return null;
		}
	}

}
