/*
 * Manages client types through a table, a column of buttons and a reused edit dialog, with
 * cardCtrl doing every load, save and delete. initData is the shared refresh: it loads the types,
 * rebuilds the table and replaces the cached list in the memory service. It runs when the dialog
 * opens and again after a delete or a sort index save. Add and modify hand a form to the edit
 * dialog, delete sends the comma-joined type ids of the checked rows after a confirmation, and
 * each row's save link sends that row's form with its new index.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lists client types, except id 100, with add, modify, check-all, check-none, delete and a per-row
 * sort index save.
 */
public class VisitorClientType extends KSFrameDialog {

	/**
	 * Loads, saves and deletes client types, and also gives the current customer and the
	 * memoryService whose client type cache initData refreshes.
	 */
	private VisitorCardCtrl cardCtrl;

	/**
	 * Kept as a field so the row save links can show their tip on it.
	 */
	private Composite contentComposite;

	/**
	 * Each row keeps its CrmClientTypeForm under KS.VALUE. Modify uses the selected row, while
	 * delete uses the checked rows.
	 */
	private KSTable clientTypeTable;
	
	/**
	 * Null until the first add or modify, and reused while it is not disposed.
	 */
	private VisitorClientTypeEdite editDialog;

	public VisitorClientType(Shell shell, VisitorCardCtrl cardCtrl) {
		super(shell);
		this.cardCtrl = cardCtrl;
	}

	@Override	
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.card_servicetype);
		shell.setSize(550, 480);
	}

	@Override
	public void createInnerContent(Composite parent) {
		this.setCompactTitle(Messages.card_servicetype);

		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two grid columns: the table on the left and the button column on the right, with the
		// prompt bar spanning both.
		GridLayout gridLayout = frameUtil.createGridLayout(2);
		contentComposite.setLayout(gridLayout);
		contentComposite.setBackground(swtResources.getColor(R.color_grayf8));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite topComposite = new Composite(contentComposite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed height for the title bar, whose background is an image.
		gridData.heightHint = 38;
		gridData.horizontalSpan = 2;
		topComposite.setLayoutData(gridData);
		topComposite.setBackgroundImage(swtResources.getImage(R.history_hTitle2));
		topComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 10;
		topComposite.setLayout(gridLayout);		
		CLabel promptLabel = this.projectGuiUtil.createCLabel(topComposite, SWT.NONE, Messages.base_prompt + "：" + Messages.card_serviceideti);
		promptLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		promptLabel.setImage(swtResources.getImage(R.base_promptGif));

		Composite leftComposite = new Composite(contentComposite, SWT.NONE);	
		gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 15;
		gridLayout.marginLeft = 15;
		leftComposite.setLayout(gridLayout);
		leftComposite.setLayoutData(new GridData(GridData.FILL_BOTH));	
		
		Composite tabComposite = new Composite(leftComposite, SWT.BORDER);
		tabComposite.setLayout(new FillLayout());
		tabComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.createTable(tabComposite);
			
		Composite buttonComposite = new Composite(contentComposite, SWT.NONE);
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 95;
		buttonComposite.setLayoutData(gridData);	
		gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 15;
		gridLayout.marginRight = 15;
		buttonComposite.setLayout(gridLayout);
					
		KSArrowBtn addBtn = new KSArrowBtn(buttonComposite, SWT.NONE);
		addBtn.setLabel(Messages.base_add);
		addBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {		
			public void handleEvent(Event event) {
				CrmClientTypeForm clientTypeForm = new CrmClientTypeForm();
				// A new type starts tied to the current customer's base id.
				clientTypeForm.setCustomerid(cardCtrl.getCurrentCustomer().getBaseCustomerId());
				openEditDialog(clientTypeForm);
			}
		});
		// KSArrowBtn sets its own GridData. Each button is centred and takes no extra height, so
		// the buttons stack at the top.
		GridData btnGridData = (GridData) addBtn.getLayoutData();
		btnGridData.grabExcessHorizontalSpace = true;
		btnGridData.horizontalAlignment = SWT.CENTER;
		btnGridData.grabExcessVerticalSpace = false;
				
		KSArrowBtn updateBtn = new KSArrowBtn(buttonComposite, SWT.NONE);
		updateBtn.setLabel(Messages.base_modify);
		updateBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {		
			public void handleEvent(Event event) {
				CrmClientTypeForm form = (CrmClientTypeForm) SWTUtil.getTableItem(clientTypeTable);
				if (form == null) {
					KSPromptDialog.showNoSelectionError(VisitorClientType.this.getShell());	
					return;
				}
				openEditDialog(form);
			}
		});
		btnGridData = (GridData) updateBtn.getLayoutData();
		btnGridData.grabExcessHorizontalSpace = true;
		btnGridData.horizontalAlignment = SWT.CENTER;
		btnGridData.grabExcessVerticalSpace = false;
		
		KSArrowBtn selAllBtn = new KSArrowBtn(buttonComposite, SWT.NONE);
		selAllBtn.setLabel(Messages.base_allsel);
		selAllBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {		
			public void handleEvent(Event event) {
				// Checks every row box, which only affects delete. Modify works from the selected
				// row instead.
				clientTypeTable.setAllChecked(true);
			}
		});
		btnGridData = (GridData) selAllBtn.getLayoutData();
		btnGridData.grabExcessHorizontalSpace = true;
		btnGridData.horizontalAlignment = SWT.CENTER;
		btnGridData.grabExcessVerticalSpace = false;
		
		KSArrowBtn selNoneBtn = new KSArrowBtn(buttonComposite, SWT.NONE);
		selNoneBtn.setLabel(Messages.base_selectnone);
		selNoneBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {		
			public void handleEvent(Event event) {
				clientTypeTable.setAllChecked(false);
			}
		});
		btnGridData = (GridData) selNoneBtn.getLayoutData();
		btnGridData.grabExcessHorizontalSpace = true;
		btnGridData.horizontalAlignment = SWT.CENTER;
		btnGridData.grabExcessVerticalSpace = false;
		
		
		KSArrowBtn deleteBtn = new KSArrowBtn(buttonComposite, SWT.NONE);
		deleteBtn.setLabel(Messages.base_del);
		deleteBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {		
			public void handleEvent(Event event) {
				// Type ids of the checked rows. An empty result means nothing is checked.
				String ids = SWTUtil.getTableItems(clientTypeTable, "typeid");
				if(KSUtil.isEmpty(ids)){
					KSPromptDialog.showNoSelectionError(VisitorClientType.this.getShell());	
					return;
				}
				
				// Nothing is sent unless the user confirms, and the progress indicator appears
				// only after that.
				if(KSConfirmDialog.confirmMessage(VisitorClientType.this.getShell())){	
					setProgressVisible(true);
					cardCtrl.deleteCustomerType(ids, new KsCommCommandImpl(VisitorClientType.this) {
						public void execute(Object result) {
							// A delete or save always ends by reloading both the table and the
							// cache through initData.
							initData();
						}
					});
				}
			}
		});
		btnGridData = (GridData) deleteBtn.getLayoutData();
		btnGridData.grabExcessHorizontalSpace = true;
		btnGridData.horizontalAlignment = SWT.CENTER;
		btnGridData.grabExcessVerticalSpace = false;
				
		this.createButtonBarWith(parent, null, null);
		
		// Called last, after the table exists, since fillTable writes into clientTypeTable.
		this.initData();
	}

	private void createTable(Composite parent) {
		this.clientTypeTable = new KSTable(parent);
		this.clientTypeTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		this.clientTypeTable.setRowHeight(28);
		// The four columns must keep the same order as the four cells fillTable adds to each row:
		// running number with check box, icon, name and sort index.
		new KSColumn(clientTypeTable, SWT.NONE, Messages.base_autosn).setSortPriority(50);
		new KSColumn(clientTypeTable, SWT.NONE, Messages.card_serviceide).setSortPriority(130);
		new KSColumn(clientTypeTable, SWT.NONE, Messages.card_servicetype).setSortPriority(130);
		new KSColumn(clientTypeTable, SWT.NONE, Messages.card_sequence).setSortPriority(50);
		this.clientTypeTable.recalculateColumns();
		this.clientTypeTable.refresh();
	}

	@Override
	public void initData() {
		// The table fills only when the asynchronous load calls back, so right after this call it
		// still shows its earlier rows.
		setProgressVisible(true);
		this.cardCtrl.loadCustomerTypes(new KsCommCommandImpl(this) {
			public void execute(Object result) {
				@SuppressWarnings("unchecked")
				List<CrmClientTypeForm> typeList = (List<CrmClientTypeForm>) result;
				fillTable(typeList);
				
				// The memory cache gets the full loaded list, including type 100, so other dialogs
				// reading getClientTypes see the reload.
				cardCtrl.memoryService.setClientTypes(typeList);
			}
		});
	}

	private void fillTable(List<CrmClientTypeForm> dataList) {
		// Rows are cleared before the null check, so a null list leaves an empty table and not
		// stale rows.
		this.clientTypeTable.clearItems();
		if (dataList == null) {
			return;
		}
		// The running number starts at 1. With types 3, 100 and 7 loaded, the rows read 1 and 2.
		Integer index = 1;
		KsTableItem item = null;	
		KsTableItemCell cell = null;
		Image typeImage = null;
		for (final CrmClientTypeForm clientType : dataList) {	
			// Type 100 gets no row, so it can't be edited, deleted or reordered here. The running
			// number counts only shown rows.
			if(clientType.getTypeid().intValue() == 100){
				continue;
			}
			item = new KsTableItem(this.clientTypeTable, SWT.NONE);
			// The row stores the same form object that the save link later changes and sends.
			item.setData(KS.VALUE, clientType);
			new KsTableItemCell(item, SWT.CHECK, " " + index);	
			
			typeImage = null;
			// Types without an icon name get an empty image cell, so the name column stays
			// aligned.
			String signPic = KSUtil.getClientTypeIcon(clientType.getSignPic());
			if (KSUtil.isNotEmpty(signPic)) {
				typeImage = swtResources.getImage(signPic);
			}
			new KsTableItemCell(item, SWT.NONE, typeImage);
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(clientType.getTypename()));
			
			cell = new KsTableItemCell(item, SWT.NONE, "");
			// The sort index input lives inside the fourth cell, next to its save link.
			final Text indexInput = this.projectGuiUtil.createText(cell, SWT.BORDER);
			indexInput.setLayoutData(new GridData(40, -1));
			indexInput.setText(KSUtil.getString(NumberUtils.object2int(clientType.getIndexNo())));
			SWTUtil.setTextDigitsListener(indexInput, 3);
			indexInput.setBackground(swtResources.getColor(R.color_white));
			CLabel saveLabel = this.projectGuiUtil.createCLabelLink(cell, SWT.NONE, null, R.cad_cardSave);
			saveLabel.addMouseListener(new MouseClickListener() {
				public void mouseClick(MouseEvent event) {
					// The tip is shown as soon as the link is clicked, before the save is sent.
					addSimpleTip(contentComposite, Messages.ok_option);
					// Saves only this row's index, using the text as typed after trimming.
					saveSortIndex(clientType, indexInput.getText().trim());
				}
			});
			// Incremented only after a row is added, since skipped types jump to the continue
			// above.
			index++;
		}
		// Column sizes are worked out again after the rows are added so they fit the new content.
		this.clientTypeTable.recalculateColumns();
		this.clientTypeTable.refresh();
	}
	
	private void saveSortIndex(CrmClientTypeForm clientType, String index) {
		try {			
			// Passed to saveCustomerType as false for every sort index save.
			boolean allowBlock = false;
			// Add is the fallback action, used only when the form has no type id.
			String actionName = "nv_visitorCard_custTypeAdd";
			// Rows come from fillTable, which already dereferences getTypeid, so here the update
			// action is the one used.
			if (clientType.getTypeid() != null) {
				actionName = "nv_visitorCard_custTypeUpdate";
			}		
			// The form object is changed in place before saving. The reload after save rebuilds
			// all rows from the server list.
			clientType.setIndexNo(KSUtil.getInt(index));	
			setProgressVisible(true);
			// The reload runs only when the save calls back, and it rebuilds the table and the
			// cache together.
			this.cardCtrl.saveCustomerType(actionName, clientType, allowBlock, new KsCommCommandImpl(this) {
				public void execute(Object result) {
					initData();
				}
			});
		} catch (Exception ex) {
			PrintInfoUtil.print("保存排序号", ex);
		}
	}
	
	private void openEditDialog (CrmClientTypeForm clientType) {
		// One edit dialog is reused while it is open. The passed form is only used when a new
		// dialog is created.
		if(this.editDialog == null || this.editDialog.isFrameDisposed()){ 
			// The edit dialog gets this dialog as its parent, together with the same cardCtrl, so
			// it uses the same controller for loading and saving.
			this.editDialog = new VisitorClientTypeEdite(this, clientType, this.cardCtrl);
		}
		// open is called on every click, including when an existing dialog is reused.
		this.editDialog.open();
	}

	@Override
	public boolean saveOrUpate() {
		// OK only closes the dialog, because changes are already saved per row or in the edit
		// dialog.
		this.close();
		// Always true, since there is nothing left to check or save.
		return true;
	}
	



}
