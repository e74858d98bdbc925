/*
 * Manages custom visitor-card fields in a table dialog. loadColumns asks the controller for field
 * and option lists, and fillTable turns each field into a row of flags plus move-up, move-down and
 * edit links. A single lazily created mouse listener serves all those links and the editable
 * sequence cell. It reads the action code stored on the clicked label: -1 or 1 moves a field, 2
 * sends the typed sequence number and 3 opens the field editor. The move and sort actions go to
 * the controller and reload the table afterwards. setCtrl must be called before the dialog is
 * opened, because building the content starts loading at once.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 访客卡片自定义字段
 */
public class VisitorCardField extends KSFrameDialog {
	
	private KSTable table;
	
	/**
	 * Created once in getMoveListener and shared by every row's links, so the table adds no new
	 * listener object per reload.
	 */
	private MouseClickListener mouseClickListener;
	
	/**
	 * Option lists from the last load for all fields; filterSubForms picks out one field's options
	 * from it for the edit dialog.
	 */
	private List<McVisitorCardColumnSubForm> subForms;
	
	/**
	 * Kept so a second click on an edit link reuses the editor while it is still open instead of
	 * opening another one.
	 */
	private VisitorFieldEdit fieldEditDialog;
	
	/**
	 * Set through setCtrl; every load, move and sort call goes through it.
	 */
	private VisitorCardCtrl ctrl;

	/**
	 * The controller is not passed here; it must be given through setCtrl before the content is
	 * built.
	 */
	public VisitorCardField(Shell shell) {
		super(shell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(800, 590);
	}

	@Override
	public void createInnerContent(Composite composite) {
		// Window options and the title are set before any widgets are created.
		resetState();
		//上方提示
		Composite tipComposite = new Composite(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 38;
		tipComposite.setLayoutData(gridData);
		tipComposite.setBackgroundImage(this.swtResources.getImage(R.history_hTitle2));
		tipComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 8;
		layout.marginRight = 10;
		tipComposite.setLayout(layout);
		CLabel cLabel = projectGuiUtil.createCLabel(tipComposite, SWT.NONE, Messages.base_prompt + "："+Messages.card_column_topic);
		cLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		cLabel.setImage(swtResources.getImage(R.base_promptGif));
		
		Composite temComposite = new Composite(composite, SWT.NONE);
		temComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		temComposite.setLayout(new FillLayout());
	    
		// The table fills the area between the tip bar and the button bar.
		createTable(temComposite);
		
		//渲染按钮
		createButtonBarWith(composite, null, null);
		
		// Loading runs last, after the table exists, because the result callback fills it.
		loadColumns();
	}
	
	/**
	 * Turns off the maximise and minimise buttons and resizing, leaving the fixed 800 by 590 size.
	 */
	private void resetState() {
		showMaxButton = false;
		showMinButton = false;
		resizable = false;
		setCompactTitle(Messages.card_custom);
	}
	
	/**
	 * Also called after each sort or move, so the whole table is rebuilt from server data every
	 * time.
	 */
	public void loadColumns () {
		setProgressVisible(true);
		ctrl.loadCustomFields (
	        new KsCommCommandImpl (this) {
				@Override
				public void onResult (Object data) {
					// Results that arrive after the dialog has closed are dropped, so no disposed
					// table is touched.
					if (!getOwner().isDisposed()) {
						Map<String,Object> resultMap = (Map<String, Object>) data;
						if (resultMap != null) {
							fillTable((List<McVisitorCardColumnForm>) resultMap.get("forms"), (List<McVisitorCardColumnSubForm>)resultMap.get("subForms"));
						}
					}
				}
	        });
	}

	/**
	 * 创建表格所需要的列
	 * @param tableComposite
	 */
	private void createTable(Composite tableComposite) {
		// Rows are 28 pixels high, which leaves room for the link images and the editable sequence
		// cell.
		table = new KSTable (tableComposite, SWT.NONE);
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		//----------创建表格列-------------//
		KSColumn nameColumn=null;
		new KSColumn (table, SWT.NONE, Messages.base_autosn).setSortPriority(50);
        nameColumn=new KSColumn (table, SWT.NONE, Messages.card_fieldnmae);
        nameColumn.setGrabHorizontal(true);
        
        new KSColumn (table, SWT.NONE, Messages.card_formtypes).setSortPriority(100);
        new KSColumn (table, SWT.NONE, Messages.card_systemfiel).setSortPriority(85);
        new KSColumn (table, SWT.NONE, Messages.card_showmethods).setSortPriority(70);
        new KSColumn (table, SWT.NONE, Messages.card_addtowrite).setSortPriority(90);
        new KSColumn (table, SWT.NONE, Messages.card_advancedquery).setSortPriority(90);
        new KSColumn (table, SWT.NONE, Messages.card_sequencenumber).setSortPriority(80);
		new KSColumn (table, SWT.NONE, Messages.card_operate).setSortPriority(100);
        // Column widths are computed once the headers exist; fillTable recomputes them after
        // adding rows.
        table.recalculateColumns (); 
        
	}
	
	/**
	 * The action code lives on each label under KS.NAME and the row under KS.VALUE, so one
	 * listener can serve every row.
	 */
	private MouseListener getMoveListener() {
		if (mouseClickListener == null) {
			mouseClickListener = new MouseClickListener() {
				@Override
				public void mouseClick (MouseEvent e) {
					CLabel clb=(CLabel) e.getSource();
					// Codes come from createRowOperations: -1 up, 1 down and 3 edit; code 2 is
					// expected from the cell made by createEdit.
					Integer moveType=NumberUtils.object2Integer(clb.getData(KS.NAME));
					KsTableItem tableItem=(KsTableItem)clb.getData(KS.VALUE);
					PrintInfoUtil.print("-----------------移动---------------: "+moveType);
					if(tableItem!= null&&!tableItem.isDisposed()){
						McVisitorCardColumnForm columnForm=(McVisitorCardColumnForm)tableItem.getData(KS.VALUE);
						//索引排序
						if(moveType==2){
							setProgressVisible(true);
							Integer colId=columnForm.getColId();
							// The sequence text box is read from the label's "numbear" data; a
							// value that cannot be parsed is passed on as whatever
							// KSUtil.getInteger returns.
							Text text=(Text)clb.getData("numbear");
							Integer indexNo=KSUtil.getInteger(text.getText().trim());
							// After the server re-sorts, the table is reloaded so its numbering
							// and arrows match the new order.
							ctrl.sortCustomField(colId,indexNo,new KsCommCommandImpl(getFrameShell()) {
								@Override
								public void onResult(Object data) {
									loadColumns();
								}
							});
						}//编辑字段
						else if(moveType==3){
							if(columnForm!=null){
								// A new editor is made only when none exists or the previous one
								// was closed; an open one is simply brought up again with its
								// current field.
								if(fieldEditDialog == null || fieldEditDialog.isFrameDisposed()){
									fieldEditDialog=new VisitorFieldEdit(VisitorCardField.this, columnForm,filterSubForms(columnForm.getColId()),ctrl);
								}
								fieldEditDialog.open();
							}
						}
						else{
							setProgressVisible(true);
							PrintInfoUtil.print("-----------------移动---------------");
							Composite composite=clb.getParent();
							while( (composite=composite.getParent())!=null){
								if(composite instanceof KsTableItem){
									break;
								}
							}
							// The move code is added to the row position: for a row at position 2,
							// -1 picks row 1 and 1 picks row 3.
							int index=table.indexOfItem(tableItem);
							// The index stays in range only because the first row's up link and
							// the last row's down link are disabled.
							KsTableItem changeTableItem=table.getItem(index+moveType);
							McVisitorCardColumnForm changeColumnForm=(McVisitorCardColumnForm)changeTableItem.getData(KS.VALUE);
							Integer colId1=columnForm.getColId();
							Integer colId2=changeColumnForm.getColId();
							// The neighbour's id goes first and the clicked row's id second; the
							// reload is placed in doCallback, while onResult does nothing.
							ctrl.moveCustomField(colId2, colId1 , new KsCommCommandImpl(VisitorCardField.this){
								@Override
								public void doCallback (Object data) {
									loadColumns();
								}
								@Override
								public void onResult (Object data) {
									
								}
							});
						}
					}
				}
			};
		}
		return mouseClickListener;
	}
    
	/**
	 * 填充表格
	 */
	public void fillTable (List<McVisitorCardColumnForm> columns, List<McVisitorCardColumnSubForm> subForms) {
		// Options are cached even when columns is null, and old rows are removed before the null
		// check, so a null list leaves an empty table.
		this.subForms=subForms;
		table.clearItems();
		if(columns==null) {
			return;
		}
		// Numbering starts at 1; the same number decides which arrows are disabled.
		int index=1;
		for(McVisitorCardColumnForm column:columns){
			KsTableItem item=new KsTableItem(table, SWT.NONE);
			new KsTableItemCell(item, SWT.NONE, " "+index);
			item.setData(KS.VALUE, column);
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(column.getDisName()));
			new KsTableItemCell(item, SWT.NONE, getFormTypeName(column.getFormType()));
			// The system-field column shows a tick when the field is not an extra form field, the
			// reverse of the other flags.
			new KsTableItemCell(item, SWT.NONE, getCheckMark(!KSUtil.isTrue(column.getIfExtraForm())));
			new KsTableItemCell(item, SWT.NONE, getCheckMark(KSUtil.isTrue(column.getIfDisForm())));
			new KsTableItemCell(item, SWT.NONE, getCheckMark(KSUtil.isTrue(column.getIfDisList())));
			new KsTableItemCell(item, SWT.NONE, getCheckMark(KSUtil.isTrue(column.getIfQuery())));
			
			// The sequence cell and the link cell are added after the seven text cells, so they
			// land under the last two headers.
			createRowOperations(item, column, index, columns.size());  
			index++;
		}
		table.recalculateColumns();
		table.refresh();
	}
	
	/**
	 * Keeps only the options whose colId matches, in their original order; the result is a new
	 * list each call.
	 */
	private List<McVisitorCardColumnSubForm> filterSubForms (Integer colId) {
		List<McVisitorCardColumnSubForm> forms = new ArrayList<McVisitorCardColumnSubForm>();
		for (McVisitorCardColumnSubForm subForm : subForms) {
			if (NumberUtils.isEqualsInt(subForm.getColId(), colId)) {
				forms.add(subForm);
			}
		}
		return forms;
	}
	
	/**
	 * Adds the editable sequence cell via createEdit, then one cell with up, down and edit links,
	 * each storing its action code and row.
	 */
	private void createRowOperations (KsTableItem item, McVisitorCardColumnForm columnForm, int index, int len) {
		projectGuiUtil.createEdit(item, columnForm.getIndexNo(), index, len, getMoveListener());
		KsTableItemCell cell=new KsTableItemCell(item, SWT.NONE, "");
		GridLayout layout = frameUtil.createZeroMarginLayout(4);
		layout.horizontalSpacing = 5;
		cell.setLayout(layout);
		
		CLabel labelTemp = projectGuiUtil.createCLabelLink(cell, SWT.NONE, null, null);
		String imageUrl=R.cad_moveup;
		// The first row cannot move up, so its link gets a greyed image and is disabled.
		if(index==1){
			imageUrl=R.cad_nomoveup;
			labelTemp.setEnabled(false);
		}
		labelTemp.setImage(swtResources.getImage(imageUrl));
		// -1 is both the action code and the row offset used in the listener.
		labelTemp.setData(KS.NAME, Integer.valueOf(-1));
		labelTemp.addMouseListener(getMoveListener());
		labelTemp.setData(KS.VALUE, item);
		
		labelTemp = projectGuiUtil.createCLabelLink(cell, SWT.NONE, null, null);
		labelTemp.setData(KS.NAME, Integer.valueOf(1));
		labelTemp.setData(KS.VALUE, item);
		imageUrl=R.cad_movedown;
		// The last row likewise cannot move down.
		if(index==len){
			imageUrl=R.cad_nomovedown;
			labelTemp.setEnabled(false);
		}
		labelTemp.setImage(swtResources.getImage(imageUrl));
		labelTemp.addMouseListener(getMoveListener());
		
		// Edit link with code 3; it is never disabled.
		labelTemp = projectGuiUtil.createCLabelLink(cell, SWT.NONE, null, null);
		labelTemp.addMouseListener(getMoveListener());
		labelTemp.setData(KS.NAME, Integer.valueOf(3));
		labelTemp.setData(KS.VALUE, item);
		labelTemp.setImage(swtResources.getImage(R.cad_edited));
	}
	
	
	public void onRefresh() {
		
	}
	
	/**
	 * Maps the type codes 0–5 to message text; any other code gives an empty string.
	 */
	private String getFormTypeName (Integer formType) {
		String formTypeName = "";
		switch (formType) {
			case 0:
				formTypeName = Messages.card_textfield;
				break;
			case 1:
				formTypeName = Messages.card_textarea;
				break;
			case 2:
				formTypeName = Messages.card_select;
				break;
			case 3:
				formTypeName = Messages.card_radio;
				break;
			case 4:
				formTypeName = Messages.card_checkbox;
				break;
			case 5:
				formTypeName = Messages.card_checkboxlist;
				break;

		default:
			break;
		}
		return formTypeName;
	}
	
	/**
	 * A tick for true and an empty cell for false.
	 */
	private String getCheckMark (boolean b) {
		return b ? "√" : "";
	}
	

	/**
	 * Must be called before the dialog is opened; loadColumns runs during content creation and
	 * uses this controller.
	 */
	public void setCtrl (VisitorCardCtrl ctrl) {
		this.ctrl = ctrl;
	}

	/**
	 * Only closes the dialog: sorting and moving are already sent to the server as each link is
	 * clicked.
	 */
	@Override
	public boolean saveOrUpate() {
		close();
		return true;
	}
}
