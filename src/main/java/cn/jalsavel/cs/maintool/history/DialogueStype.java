/*
 * Shows the dialog classifications in a three-column table with add, modify, select-all,
 * select-none and delete buttons, and lets each row save its sequence number from an inline text
 * box. onRefresh builds the widgets and then calls initData, which queries the list asynchronously
 * and passes it to fillTable and to the controller's memory service. Add and modify open
 * DialogueStypeEditor, which calls back into initData after a save; delete and the inline save
 * also end in initData, so every change reloads the whole table. The installShell progress
 * indicator is switched on before each server call and off in both callbacks.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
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
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;

import java.util.List;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 设置对话分类
 * 
 */
public class DialogueStype extends DialoguePublic {

	/**
	 * Owning shell; its progress indicator is driven from here and it is handed to every editor
	 * opened from this panel.
	 */
	private DialogueInstallShell installShell;
	/**
	 * Controller through which every query, save and delete for classifications is sent by command
	 * name.
	 */
	private VisitorHistoryRecordCtrl recordCtrl;
	/**
	 * Created by createTable, which onRefresh calls before any button handler or initData can use
	 * it.
	 */
	private KSTable table;

	/**
	 * Only stores references; widgets are built later in onRefresh, so table stays null until
	 * then.
	 */
	public DialogueStype(DialogueInstallShell ivrInstallShell, Composite parent, int style, VisitorHistoryRecordCtrl recordCtrl) {
		super(parent, style);
		this.installShell = ivrInstallShell;
		this.recordCtrl = recordCtrl;
	}

	/**
	 * 创建内部组件内容
	 */
	@Override
	public void onRefresh() {
		// Two columns: the tip row spans both, then the table takes the left column and the button
		// bar the right one.
		setLayout(frameUtil.createGridLayout(2));
		setBackground(swtResources.getColor(R.color_grayf8));
		setBackgroundMode(SWT.INHERIT_FORCE);

		Composite sgripPoint = new Composite(this, SWT.NONE);
		GridData sgripPointData = new GridData(GridData.FILL_HORIZONTAL);
		sgripPointData.horizontalSpan = 2;
		sgripPoint.setLayoutData(sgripPointData);
		GridLayout sgripPointLayout = new GridLayout(1, false);
		sgripPointLayout.marginTop = 5;
		sgripPointLayout.marginLeft = 5;
		sgripPointLayout.marginRight = 5;
		sgripPoint.setLayout(sgripPointLayout);
		projectGuiUtil.createStyledText(sgripPoint, "所设置分类将出现在对话列表或查看历史记录界面进行对话标签设置；同时相关字段可在查看历史、营销诊断中查询", 1);

		Composite tableParent = new Composite(this, SWT.NONE);
		GridLayout tableParentLayout = new GridLayout(1, false);
		tableParentLayout.marginBottom = 15;
		tableParentLayout.marginLeft = 15;
		tableParent.setLayout(tableParentLayout);
		tableParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite tableComposite = new Composite(tableParent, SWT.BORDER);
		tableComposite.setLayout(new FillLayout());
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Must run before the initData call at the end of this method, because fillTable writes
		// into the table field created here.
		createTable(tableComposite);

		Composite buttonBar = new Composite(this, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_VERTICAL);
		// The fixed width hint keeps the button column narrow while the table side absorbs the
		// rest through FILL_BOTH.
		layoutData.widthHint = 95;
		buttonBar.setLayoutData(layoutData);
		GridLayout buttonBarLayout = new GridLayout(1, false);
		buttonBarLayout.marginTop = 10;
		buttonBarLayout.marginBottom = 15;
		buttonBarLayout.marginRight = 15;
		buttonBar.setLayout(buttonBarLayout);

		KSArrowBtn arrowBtnAdd = new KSArrowBtn(buttonBar, SWT.NONE);
		arrowBtnAdd.setLabel(Messages.base_add);
		arrowBtnAdd.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// A new form has a null id, so saving it from the editor sends dialogClassify_add
				// rather than an update.
				OcDialogClassificationCfgForm form = new OcDialogClassificationCfgForm();
				new DialogueStypeEditor(installShell, DialogueStype.this, form, recordCtrl).open();
			}
		});
		// The cast assumes KSArrowBtn has already installed GridData as its layout data; the same
		// pattern repeats for each button below.
		GridData arrowBtnAddData = (GridData) arrowBtnAdd.getLayoutData();
		arrowBtnAddData.grabExcessHorizontalSpace = true;
		arrowBtnAddData.horizontalAlignment = SWT.CENTER;
		arrowBtnAddData.grabExcessVerticalSpace = false;

		KSArrowBtn arrowBtnModify = new KSArrowBtn(buttonBar, SWT.NONE);
		arrowBtnModify.setLabel(Messages.base_modify);
		arrowBtnModify.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The returned object is cast to the form, which relies on fillTable storing each
				// row's form as its data.
				Object obj = SWTUtil.getTableItem(table);
				if (obj == null) {
					KSPromptDialog.showNoSelectionError(getShell());
				} else {
					// The editor gets the row's own form instance, so its edits write into that
					// object until the reload replaces it.
					OcDialogClassificationCfgForm form = (OcDialogClassificationCfgForm) obj;
					new DialogueStypeEditor(installShell, DialogueStype.this, form, recordCtrl).open();
				}
			}
		});
		GridData arrowBtnModifyData = (GridData) arrowBtnModify.getLayoutData();
		arrowBtnModifyData.grabExcessHorizontalSpace = true;
		arrowBtnModifyData.horizontalAlignment = SWT.CENTER;
		arrowBtnModifyData.grabExcessVerticalSpace = false;

		KSArrowBtn arrowBtnSelectAll = new KSArrowBtn(buttonBar, SWT.NONE);
		arrowBtnSelectAll.setLabel(Messages.base_allsel);
		arrowBtnSelectAll.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Checks every row's checkbox cell; checked rows are what the delete button
				// collects ids from.
				table.setAllChecked(true);
			}
		});
		GridData arrowBtnSelectAllData = (GridData) arrowBtnSelectAll.getLayoutData();
		arrowBtnSelectAllData.grabExcessHorizontalSpace = true;
		arrowBtnSelectAllData.horizontalAlignment = SWT.CENTER;
		arrowBtnSelectAllData.grabExcessVerticalSpace = false;

		KSArrowBtn arrowBtnUnselectAll = new KSArrowBtn(buttonBar, SWT.NONE);
		arrowBtnUnselectAll.setLabel(Messages.base_selectnone);
		arrowBtnUnselectAll.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				table.setAllChecked(false);
			}
		});
		GridData arrowBtnUnselectAllData = (GridData) arrowBtnUnselectAll.getLayoutData();
		arrowBtnUnselectAllData.grabExcessHorizontalSpace = true;
		arrowBtnUnselectAllData.horizontalAlignment = SWT.CENTER;
		arrowBtnUnselectAllData.grabExcessVerticalSpace = false;

		KSArrowBtn arrowBtnDel = new KSArrowBtn(buttonBar, SWT.NONE);
		arrowBtnDel.setLabel(Messages.base_del);
		arrowBtnDel.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Ids of the checked rows come back as one string; an empty result means nothing
				// is checked and no request is sent.
				String classificationId = SWTUtil.getTableItems(table, "id");
				if (KSUtil.isEmpty(classificationId)) {
					KSPromptDialog.showNoSelectionError(getShell());
				} else {
					boolean ok = KSConfirmDialog.confirmMessage(getShell());
					if (ok) {
						installShell.setProgressVisible(true);
						// The delete is sent through saveCustomerServiceType with the
						// dialogClassify_del command and the id string, only after the user
						// confirms.
						recordCtrl.saveCustomerServiceType("dialogClassify_del", classificationId, new KsCommCommandImpl(DialogueStype.this) {

							@Override
							public void doResult(Object rt) {
								// Rows are not removed locally; the table and the cached list are
								// rebuilt from the server's current data.
								initData();
								installShell.setProgressVisible(false);
							}

							@Override
							public void doException(Throwable exception) {
								installShell.setProgressVisible(false);
								super.doException(exception);
							}
						});
					}
				}
			}
		});
		GridData arrowBtnDelData = (GridData) arrowBtnDel.getLayoutData();
		arrowBtnDelData.grabExcessHorizontalSpace = true;
		arrowBtnDelData.horizontalAlignment = SWT.CENTER;
		arrowBtnDelData.grabExcessVerticalSpace = false;

		// Loads data once the table exists; later reloads come from saves, deletes and the editor.
		initData();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		installShell.setProgressVisible(true);
		// The query sends no parameters; the progress indicator stays on until one of the two
		// callbacks runs.
		recordCtrl.queryData("dialogClassify_query", null, new KsCommCommandImpl(this) {

			@SuppressWarnings("unchecked")
			@Override
			public void doResult(Object rt) {
				installShell.setProgressVisible(false);
				// The unchecked cast trusts the controller to return a list of classification
				// forms for this command.
				List<OcDialogClassificationCfgForm> list = (List<OcDialogClassificationCfgForm>) rt;
				fillTable(list);
				// The cache receives the unfiltered list, so the entry with id 100 that fillTable
				// skips is still present there.
				recordCtrl.memoryService.setDialogClassifications(list);
			}

			@Override
			public void doException(Throwable exception) {
				installShell.setProgressVisible(false);
				super.doException(exception);
			}
		});
	}

	private void fillTable(List<OcDialogClassificationCfgForm> allList) {
		// Old rows are cleared first, so a null list leaves an empty table rather than stale rows.
		table.clearItems();
		if (allList == null) {
			return;
		}
		KsTableItem tableItem;
		// Displayed row numbers start at 1 and count only rows actually added.
		int index = 1;
		for (final OcDialogClassificationCfgForm form : allList) {
			// The row with id 100 is skipped without advancing index: for ids 5, 100, 7 the
			// visible numbers are 1 and 2.
			if(form.getId().longValue() == 100){
				continue;
			}
			tableItem = new KsTableItem(table, SWT.NONE);
			// The form stored under KS.VALUE is what the modify and delete handlers read back from
			// the table.
			tableItem.setData(KS.VALUE, form);
			// Cells are created in the same order as the columns in createTable: checkbox with row
			// number, name, then the sequence editor.
			new KsTableItemCell(tableItem, SWT.CHECK, " " + index);
			new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(form.getClassificationName()));
			KsTableItemCell cell = new KsTableItemCell(tableItem, SWT.NONE, "");
			final Text indexText = projectGuiUtil.createText(cell, SWT.BORDER);
			indexText.setLayoutData(new GridData(40, -1));
			indexText.setText(KSUtil.getString(NumberUtils.object2int(form.getIndexNo())));
			SWTUtil.setTextDigitsListener(indexText, 3);
			indexText.setBackground(swtResources.getColor(R.color_white));
			// The save link in the same cell sends this box's text for this row's form only; edits
			// typed into other rows are not saved by it.
			CLabel link = projectGuiUtil.createCLabelLink(cell, SWT.NONE, null, R.cad_cardSave);
			link.addMouseListener(new MouseClickListener() {

				@Override
				public void mouseClick(MouseEvent event) {
					// The tip is shown as soon as the link is clicked, before the asynchronous
					// save has answered.
					showControlTip(DialogueStype.this, Messages.ok_option);
					saveClassification(form, indexText.getText().trim());
				}
			});
			index++;
		}
		table.recalculateColumns();
		table.refresh();

	}

	/**
	 * 保存分类
	 * 
	 * @param form
	 * @param newIndex
	 */
	private void saveClassification(OcDialogClassificationCfgForm form, String newIndex) {
		try {
			// A form without an id is added and one with an id is updated, the same rule the
			// editor uses.
			String commandName = "dialogClassify_add";
			if (form.getId() != null) {
				commandName = "dialogClassify_update";
			}
			// The form is changed in place before sending, so the new index stays on this instance
			// even if the save fails, until initData reloads the list.
			form.setIndexNo(KSUtil.getInt(newIndex));
			installShell.setProgressVisible(true);
			// BeanMap exposes the form's bean properties as a map, which is the shape saveData
			// takes.
			this.recordCtrl.saveData(commandName, new BeanMap(form), new KsCommCommandImpl(DialogueStype.this) {

				@Override
				public void doResult(Object rt) {
					installShell.setProgressVisible(false);
					// On success the whole table is rebuilt, which also discards unsaved text in
					// other rows' boxes.
					initData();
				}

				@Override
				public void doException(Throwable exception) {
					installShell.setProgressVisible(false);
					super.doException(exception);
				}
			});
		} catch (Exception e) {
			// Only exceptions raised while preparing or dispatching the request land here;
			// failures reported by the controller arrive in doException.
			PrintInfoUtil.print("保存排序号", e);
		}
	}

	private void createTable(Composite tableComposite) {
		table = new KSTable(tableComposite);
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		// These three columns must stay in step with the three cells fillTable creates for each
		// row.
		KSColumn column = new KSColumn(table, SWT.NONE, Messages.base_autosn);
		column.setSortPriority(50);
		column = new KSColumn(table, SWT.NONE, "对话分类");
		column.setSortPriority(130);
		column = new KSColumn(table, SWT.NONE, Messages.card_sequence);
		column.setSortPriority(50);
		table.recalculateColumns();
		table.refresh();
	}
}
