/*
 * Builds a dialog that edits one visitor-card column: its display name, whether it is shown on the
 * card, in lists and in queries, and, for extra fields only, its form type, default value, remark
 * and a table of value/label options. createContent creates and names every input, then initData
 * fills them from the column bean, and only then are the linkman overrides, the option-table
 * visibility and the form-type listener applied. The option table is created lazily the first time
 * a list-style form type is chosen, and later selections only show or hide it. saveOrUpate
 * collects the named inputs plus the option rows into one map and hands it to the controller; on
 * success the dialog closes and the parent reloads its columns.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 编辑界面
 */
public class VisitorFieldEdit extends LeaveWordDialog {
	/**
	 * Parent view; supplies the shell and is asked to reload its columns after a successful save.
	 */
	private VisitorCardField cardField;				//主窗口
	/**
	 * Column being edited; source for initData and for the identity fields written back on save.
	 */
	private McVisitorCardColumnForm columnForm;		//编辑字段对象
	/**
	 * Option rows loaded into the sub table; may be null, which gives an empty table.
	 */
	private List<McVisitorCardColumnSubForm> subForms;				//子表单对象
	private VisitorCardCtrl cardCtrl;		//控制对象
	
	/**
	 * Null unless the column is an extra field, in which case getSelectedFormType returns -1 and
	 * no option table is ever built.
	 */
	private Combo formTypeCombo;	//表单提交方式
	
	/**
	 * Holds the extra-field inputs and, once created, the option table panel; null for non-extra
	 * columns.
	 */
	private Composite paramPanel;
	private Composite contentPanel;
	/**
	 * Null until toggleSubTable first builds the panel, so saveOrUpate must check it before
	 * reading rows.
	 */
	private KSTable subTable;			//子表单对象table对象
	/**
	 * Created once and afterwards only shown or hidden, so rows typed before a form-type change
	 * survive it.
	 */
	private Composite subTablePanel;	//表格面板
	/**
	 * The dialog is parented to the column view's shell.
	 */
	protected VisitorFieldEdit(VisitorCardField field, McVisitorCardColumnForm form, List<McVisitorCardColumnSubForm> list, VisitorCardCtrl ctrl) {
		super(field.getShell());
		this.cardField = field;
		this.columnForm = form;
		this.subForms = list;
		this.cardCtrl = ctrl;
	}
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.card_modify);
	}
	@Override
	public void createContent(final Composite parent) {
		setCompactTitle(Messages.card_modify);
		contentPanel = new Composite(parent, SWT.NONE);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		contentPanel.setLayoutData(gdata);
		contentPanel.setLayout(frameUtil.createGridLayout(1));
		
		Composite bcComposite = new Composite(contentPanel, SWT.NONE);
		bcComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 40;
		layout.marginRight = 40;
		layout.marginBottom = 10;
		bcComposite.setLayout(layout);
		
		projectGuiUtil.createLabel(bcComposite, SWT.NONE, Messages.card_fieldnmae+"：");
		// Both branches tag their control "disName", so initData fills whichever exists and only
		// the editable text feeds a real value back on save.
		if (KSUtil.isTrue(columnForm.getIfExtraForm())) {	//对于扩展字段则显示输入框，其他地方显示标签
			Text nameText = projectGuiUtil.createText(bcComposite, SWT.BORDER, 50, "disName");
			nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			tagControl(nameText, "disName");
			nameText.setBackground(swtResources.getColor(R.color_white));
		} else {
			Label colNameLabel = projectGuiUtil.createLabel(bcComposite, "");
			colNameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			tagControl(colNameLabel, "disName");
		}
		
		createSectionTitle(contentPanel, Messages.card_fieldtitle);
		Composite viewsetComposite = new Composite(contentPanel, SWT.NONE);
		viewsetComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout viewLayout = new GridLayout(1, false);
		viewLayout.marginLeft = 50;
		viewLayout.marginRight = 40;
		viewLayout.marginBottom = 10;
		viewsetComposite.setLayout(viewLayout);
		
		// 对于系统默认的联系人数据则班定设置为必须 要显示在访客卡片中
		String colName= columnForm.getColName();
		PrintInfoUtil.print("=====colName: "+colName);
		// The linkman column is forced onto the card and its checkbox locked, so the user cannot
		// remove it.
		Button cardButton = createCheckItem(viewsetComposite, Messages.card_visitorcard, Messages.card_visitorcardtitle);
		tagControl(cardButton, "ifDisForm");
		if("linkman".equals(colName)) {
			cardButton.setSelection(true);
			cardButton.setEnabled(false);
		}
		
		final Button listButton = createCheckItem(viewsetComposite, Messages.card_lookcard, Messages.card_lookcardtitle);
		tagControl(listButton, "ifDisList");
		final Button queryButton = createCheckItem(viewsetComposite, Messages.card_querycard, Messages.card_querycardtitle);
		tagControl(queryButton, "ifQuery");
		
		// The list and query options only make sense for a field shown on the card, so they follow
		// the card checkbox.
		cardButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				boolean selection = button.getSelection();
				listButton.setEnabled(selection);
				queryButton.setEnabled(selection);
			}
		});
		
		PrintInfoUtil.print("-----22-------from: "+ columnForm);
		if (KSUtil.isTrue(columnForm.getIfExtraForm())) {
			createSectionTitle(contentPanel, Messages.card_parametertitle);
			// Returns only visible children, so a layout that asks for them skips the hidden
			// option-table panel and leaves no gap.
			paramPanel = new Composite(contentPanel, SWT.NONE) {
				@Override
				public Control[] getChildren() {
					List<Control> ctrls = new ArrayList<Control>();
					Control[] children = super.getChildren();
					for (Control child : children) {
						if (child.getVisible()) {
							ctrls.add(child);
						}
					}
					return ctrls.toArray(new Control[ctrls.size()]);
				}
			};
			paramPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout playout = new GridLayout(2, false);
			playout.marginLeft = 50;
			playout.marginRight = 40;
			playout.marginBottom = 20;
			playout.verticalSpacing = 10;
			paramPanel.setLayout(playout);
			
			projectGuiUtil.createRightLabel(paramPanel, Messages.card_formtypes+"：");
			formTypeCombo = projectGuiUtil.createCombo(paramPanel);
			formTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			tagControl(formTypeCombo, "formType");
			// HashMap iteration order is not the code order, so combo position and form-type code
			// can differ; each position i stores its real code under the key "i". For example, if
			// radio is iterated third, setData("2", 3) is stored.
			Map<String, Integer> formTypeMap = getFormTypeMap();
			Integer currentIndex = columnForm.getFormType();//表单提交方式
			if (formTypeMap != null) {
				int i = 0;
				for (Object key : formTypeMap.keySet()) {
					formTypeCombo.add(KSUtil.getString(key));
					Integer value = NumberUtils.object2Integer(formTypeMap.get(key));
					formTypeCombo.setData(i+"", value);
					// Selects the entry whose stored code matches the column's saved form type; no
					// match leaves the combo unselected.
					if (NumberUtils.isEqualsInt(currentIndex,value)) {
						formTypeCombo.select(i);
					}
					i++;
				}
			}
			
			projectGuiUtil.createRightLabel(paramPanel, Messages.card_default+"：");
			Text defText = projectGuiUtil.createText(paramPanel, SWT.BORDER, 50, "defVal");
			defText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			defText.setBackground(swtResources.getColor(R.color_white));
			
			// Hint spans both grid columns so it sits on its own row under the default input.
			Label defLabel = projectGuiUtil.createLabel(paramPanel, SWT.NONE, "  "+Messages.card_deflyprice);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			defLabel.setLayoutData(gridData);
			defLabel.setForeground(swtResources.getColor(R.color_gray72));
			
			projectGuiUtil.createRightLabel(paramPanel, Messages.card_remark+"：");
			Text remarkText = projectGuiUtil.createText(paramPanel, SWT.BORDER, 100, "remark");
			remarkText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			remarkText.setBackground(swtResources.getColor(R.color_white));
		}
		// All inputs must exist before initData, because values are matched to controls by their
		// tagged names.
		createDefaultButtonBar(contentPanel);
		initData();
		// Reapplied after initData, which may have set the card checkbox from a stored value of
		// false.
		if("linkman".equals(colName)) {
			cardButton.setSelection(true);
		}
		// The initial option-table state is taken directly from the loaded form type, since the
		// listener is not bound yet.
		toggleSubTable(getSelectedFormType());
		// Uses the stored flag rather than the checkbox, with linkman always counting as shown.
		boolean selection = BooleanUtils.isTrue(columnForm.getIfDisForm()) || "linkman".equals(colName);
		listButton.setEnabled(selection);
		queryButton.setEnabled(selection);
		
		addKeyListenerRecursive(parent);
		bindFormTypeListener();
	}
	
	/**
	 * Stores the field name under KS.NAME, the key the form utilities use to match controls with
	 * map entries; null or disposed controls are skipped.
	 */
	private void tagControl(Control control, String name) {
		if (control == null || control.isDisposed()) {
			return;
		}
		control.setData(KS.NAME, name);
	}
	
	/**
	 * 创建表格面板
	 * @param container
	 */
	private void createTablePanel(Composite container) {
		// Left grid cell holds the bordered table with sequence, stored-value and display-value
		// columns; right cell is a 53-pixel-wide strip with the add and delete buttons.
		Composite tablePanel =  new Composite(container, SWT.NONE);
		tablePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		tablePanel.setLayout(new FillLayout());
		subTable = new KSTable(tablePanel, SWT.BORDER);
		subTable.setHeaderImage(swtResources.getImage(R.history_hTitle));
		subTable.setRowHeight(28);
		KSColumn column = new KSColumn(subTable, SWT.NONE, Messages.base_autosn);
		column.setSortPriority(50);
		KSColumn column1 = new KSColumn(subTable, SWT.NONE, Messages.card_systemvalue);
		column1.setSortPriority(100);
		KSColumn column2 = new KSColumn(subTable, SWT.NONE, Messages.card_showvalue);
		column2.setSortPriority(100);
		
		Composite labelComposite = new Composite(container, SWT.NONE);
		GridData ldata = new GridData(GridData.FILL_VERTICAL);
		ldata.widthHint = 53;
		labelComposite.setLayoutData(ldata);
		labelComposite.setLayout(new GridLayout(1, false));
		createOperateLabel(labelComposite, Messages.base_add);
		createOperateLabel(labelComposite, Messages.base_del);
		subTable.recalculateColumns();
	}
	/**
	 * Clears existing items first so a second call does not duplicate rows.
	 */
	private void fillTable(){
		subTable.clearItems();
		if (subForms != null) {
			for (McVisitorCardColumnSubForm subForm : subForms) {
				addRow(subForm);
			}
		}
		subTable.recalculateColumns();
		subTable.refresh();
	}
	/**
	 * 操作标签
	 * @param parent
	 * @param operation
	 * @return
	 */
	CLabel createOperateLabel(Composite parent, final String operation){
		// Button drawn from an image: the label is sized and clipped to the image's shape and
		// swaps images on enter, press and exit to act as a hover/pressed button.
		final CLabel opeLabel = projectGuiUtil.createCLabel(parent, SWT.CENTER);
		opeLabel.setText(operation);
		Image showImage = swtResources.getImage(R.leave_warnigShow);
		opeLabel.setLayoutData(new GridData(showImage.getBounds().width, showImage.getBounds().height));
		opeLabel.setBackgroundImage(showImage);
		Region region = KSUtil.getRegion(showImage);
		opeLabel.setRegion(region);
		region.dispose();
		MouseClickListener clickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent arg0) {
				// The label text itself selects the action in handleOperate.
				handleOperate(operation);
			}
			@Override
			public void mouseDown(MouseEvent e) {
				CLabel label = (CLabel) e.getSource();
				label.setBackgroundImage(swtResources.getImage(R.leave_warnigDown));
			}
		};
		MouseTrackAdapter trackListener = new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				CLabel label = (CLabel) e.getSource();
				label.setBackgroundImage(swtResources.getImage(R.leave_warnigShow));
			}
			@Override
			public void mouseEnter(MouseEvent e) {
				CLabel label = (CLabel) e.getSource();
				label.setBackgroundImage(swtResources.getImage(R.leave_warnigEnter));
			}
		};
		opeLabel.addMouseListener(clickListener);
		opeLabel.addMouseTrackListener(trackListener);
		return opeLabel;
	}
	/**
	 * 处理
	 * @param operation
	 */
	private void handleOperate(String operation){
		// Matches the operation string against the same message constants used as label texts; any
		// other text does nothing.
		if(Messages.base_add.equals(operation)){
			addRow(null);
		}else if(Messages.base_del.equals(operation)){
			deleteRow();
		}
	}
	/**
	 * 添加行
	 */
	private void addRow(McVisitorCardColumnSubForm subForm){
		//行索引号 
		int size = subTable.getItems().size();
		int indexNo = size + 1;
		
		GridData gridData = new GridData(SWT.FILL, GridData.CENTER, false, true);
		gridData.widthHint = 80;
		gridData.heightHint = 13;
		KsTableItem newItem = new KsTableItem(subTable, SWT.NONE);
		//显示序号
		new KsTableItemCell(newItem, SWT.NONE, " "+indexNo);
		
		KsTableItemCell saveCell = new KsTableItemCell(newItem, SWT.NONE);
		Text saveText = projectGuiUtil.createText(saveCell, SWT.BORDER, 30, null);
		saveText.setLayoutData(gridData);
		saveText.setBackground(swtResources.getColor(R.color_white));
		
		KsTableItemCell showCell = new KsTableItemCell(newItem, SWT.NONE);
		Text showText = projectGuiUtil.createText(showCell, SWT.BORDER, 30, null);
		showText.setBackground(swtResources.getColor(R.color_white));
		showText.setLayoutData(gridData);
		
		// The two text boxes are stored on the item under "save" and "show"; saveOrUpate reads
		// them back by these keys.
		newItem.setData("save", saveText);
		newItem.setData("show", showText);
		
		// A null sub form adds a blank row for the user to fill.
		if(subForm != null) {
			saveText.setText(KSUtil.getString(subForm.getSubValue()));
			showText.setText(KSUtil.getString(subForm.getSubName()));
		}
		subTable.recalculateColumns();
		subTable.refresh();
	}
	/**
	 * 删除选中行
	 */
	private void deleteRow(){
		// Removes the item returned by getSelectedItem, which may be null when the table has no
		// visible rows.
		KsTableItem selectedItem = getSelectedItem();//获取当前选中行
		subTable.removeItem(selectedItem);
		subTable.recalculateColumns();
		subTable.refresh();
	}
	
	/**
	 * Returns the first visible item, or null when there is none.
	 */
	public KsTableItem getSelectedItem() {
		KsTableItem ksItem = null;
		KsTableItem[] visibleItems = subTable.getVisibleItems();
		if (visibleItems != null && visibleItems.length > 0) {
			ksItem = visibleItems[0];
		}
		return ksItem;
	}
	
	private void createSectionTitle(Composite parent, String text){
		Composite bcComposite = new Composite(parent, SWT.NONE);
		bcComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 40;
		layout.marginRight = 45;
		layout.marginBottom = 10;
		bcComposite.setLayout(layout);
		projectGuiUtil.createLabel(bcComposite, SWT.NONE, text);
	}
	/**
	 * Check box followed by its explanatory label in the same parent, so with a one-column layout
	 * the label sits under the box.
	 */
	private Button createCheckItem(Composite parent, String text, String info){
		Button button = projectGuiUtil.createButton(parent, SWT.CHECK, text, null);
		projectGuiUtil.createLabel(parent, SWT.NONE, info);
		return button;
	}

	/**
	 * Maps each localized form-type name to its stored code 0 to 5; codes 2 to 5 (select, radio,
	 * checkbox, checkbox list) are the ones that show the option table.
	 */
	private Map<String, Integer> getFormTypeMap(){
		Map<String, Integer> formTypeMap = new HashMap<String, Integer>();
		formTypeMap.put(Messages.card_textfield, 0);
		formTypeMap.put(Messages.card_textarea, 1);
		formTypeMap.put(Messages.card_select, 2);
		formTypeMap.put(Messages.card_radio, 3);
		formTypeMap.put(Messages.card_checkbox, 4);
		formTypeMap.put(Messages.card_checkboxlist, 5);
		return formTypeMap;
	}
	
	public void bindFormTypeListener(){
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source == formTypeCombo) {
					Integer index = getSelectedFormType();
					PrintInfoUtil.print("----------11---tablePanel:----------: "+subTablePanel +"  index:"+index);
					toggleSubTable(index);
				}
			}
		};
		// Non-extra columns have no combo, so nothing is bound.
		if (formTypeCombo != null) {
			formTypeCombo.addSelectionListener(selectionAdapter);
		}
	}
	
	/**
	 * Index 2 to 5 builds the panel on first use or reshows it; any other value, including -1 or
	 * null, hides it if present. The shell is repacked on each visibility change so the dialog
	 * resizes to fit.
	 */
	private void toggleSubTable(Integer index){
		if(NumberUtils.isEqualsInt(index, 3) || NumberUtils.isEqualsInt(index, 4) || NumberUtils.isEqualsInt(index, 2)|| NumberUtils.isEqualsInt(index, 5)) {
			if (subTablePanel == null) {
				// Placed in paramPanel, which exists whenever a form type can be selected, since
				// both come from the extra-field branch.
				subTablePanel = new Composite(paramPanel, SWT.NONE);
				GridData pgridData = new GridData(GridData.FILL_VERTICAL);
				pgridData.heightHint = 140;
				pgridData.horizontalSpan = 2;
				subTablePanel.setLayoutData(pgridData);
				subTablePanel.setLayout(new GridLayout(2, false));
				createTablePanel(subTablePanel);
				fillTable();
				subTablePanel.setVisible(true);
				getShell().pack();
			}
			if (!subTablePanel.getVisible()) {
				subTablePanel.setVisible(true);
				getShell().pack();
			}
		} else if (subTablePanel != null && subTablePanel.getVisible()) {
			subTablePanel.setVisible(false);
			getShell().pack();
		}
	}
	
	@Override
	public void initData() {
		if(columnForm != null) {
			// Bean properties become map keys, and setControlValues writes each value into the
			// control tagged with the same name.
			Map<String,Object> map = KSUtil.setBean2Map(columnForm);
			frameUtil.setControlValues(contentPanel, map);
		}
	}
	
	@Override
	public boolean saveOrUpate() {
		// Each non-empty row becomes "colId§value§label"; rows that are disposed or have a blank
		// value or label are skipped. For colId 7 with rows m/Male and f/Female the result is
		// "7§m§Male|7§f§Female".
		List<String> subFormList = new ArrayList<String>();
		if (subTable != null) {
			List<KsTableItem> items = subTable.getItems();
			for (KsTableItem item : items) {
				if (item == null || item.isDisposed()) {
					continue;
				}
				Text saveText = (Text) item.getData("save");
				Text showText = (Text) item.getData("show");
				String saveStr = KSUtil.getString(saveText.getText().trim());
				String showStr = KSUtil.getString(showText.getText().trim());
				if(saveStr.length() == 0 || showStr.length() == 0) {
					continue;
				}
				String subForm = columnForm.getColId() + "§" + saveStr + "§" + showStr;
				subFormList.add(subForm);
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Inputs are collected by tagged name, then the column's identity fields are copied from
		// the bean so they always match the edited column.
		frameUtil.collectFormData(contentPanel, map);
		map.put("colId", columnForm.getColId());
		map.put("colName", columnForm.getColName());
		map.put("colLen", columnForm.getColLen());
		map.put("ifExtraForm", columnForm.getIfExtraForm());
		map.put("colBelong", columnForm.getColBelong());
		map.put("compId", columnForm.getCompId());
		map.put("indexNo", columnForm.getIndexNo());
		map.put("subForms", KSUtil.list2String(subFormList, "|"));
		
		String disName = (String) map.get("disName");
		// An extra field needs a display name; otherwise a prompt is shown and nothing is sent.
		if (KSUtil.isTrue(columnForm.getIfExtraForm()) && KSUtil.isEmpty(disName.trim())) {
			KSValidateDialog.showPrompt(getShell(), KSValidateDialog.notEmptyMessage(Messages.card_fieldnmae));
		} else {
			// Shows progress before the asynchronous save; onSuccess then closes the dialog before
			// asking the parent to reload its column list.
			this.setProgressVisible(true);
			cardCtrl.saveCustomField(map, new KsCommCommandImpl(this) {
				@Override
				public void onSuccess(Object result) {
					VisitorFieldEdit.this.close();
					cardField.loadColumns();
				}
			});
		}
		// Returns true whether validation passed or the prompt was shown.
		return true;
	}
	
	/**
	 * Reads the code stored for the current combo position; with no combo the result stays -1, and
	 * any exception is printed and also leaves -1. With no selection the lookup uses the key "-1",
	 * which was never set.
	 */
	private Integer getSelectedFormType(){
		Integer index = -1;
		try {
			if (formTypeCombo != null) {
				int selectionIndex = formTypeCombo.getSelectionIndex();
				index = NumberUtils.object2Integer(formTypeCombo.getData(selectionIndex+""));
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		return index;
	}
}
