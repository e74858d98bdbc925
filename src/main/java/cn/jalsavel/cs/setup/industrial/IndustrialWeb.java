/*
 * Panel listing web-title entries, each a title and URL, in a paged KSTable with a modify link per
 * row, plus a switch for automatic adding of web titles. createTopBar builds the title bar, table
 * and paging bar, and createLeftPanel builds the help text and the switch. initData loads the
 * current page through the controller, or hands an attached IndustrialWebShell to the controller
 * instead. fillPageData expects a map holding the auto-add flag and a QueryResult page. Adding and
 * modifying share one IndustrialWebEdit dialog, and deletion collects ids of selected rows by
 * reflection.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McWebTitleMgrForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class IndustrialWeb extends PublicIndustrial {
	//表格部分
	private KSTable table;
	/**
	 * Holds the column keys and row count; fillPageData resets the row count for every page.
	 */
	protected KSTableModel tableModel;
	
	private Label switchLabel;
	/**
	 * Shared by onPreviewClick and the modify links, and recreated only after its frame is
	 * disposed.
	 */
	private IndustrialWebEdit editDialog;
	/**
	 * When set, progress is shown on this shell and initData routes through setShell.
	 */
	private IndustrialWebShell webShell;
	
	private KSTableClickListener clickListener;
	/**
	 * First selected row, set by collectSelectedValues and passed to getSelectedItems.
	 */
	protected KsTableItem selectedItem;
	
	public IndustrialWeb(Composite parent) {
		super(parent);
	}

	@Override
	public void createTopBar(Composite parent) {
		this.inited = true;
		this.showPaging = true;
		
		
		Composite lefComp = new Composite(parent, SWT.NONE);
		lefComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		lefComp.setLayout(frameUtil.createGridLayout(1));
		
		// The preview-style button on this bar is handled by onPreviewClick, which opens the edit
		// dialog for a new entry.
		this.createTitleBarWithPreview(lefComp, Messages.industrial_webtitleti, Messages.industrial_addtitle, true);
		
		Composite tableComp = new Composite(lefComp, SWT.NONE);
		tableComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComp.setLayout(new FillLayout());
		tableComp.setBackground(swtResources.getColor(R.color_white));
		
		this.createTable(tableComp);
		
		this.createPagingBar(lefComp);
	
	}
	
	
	/**
	 * Data columns start at index 1; column 0 holds the row number that fillPageData writes
	 * through the CheckForm in that column. The column count is keyList.size()+1, so the four keys
	 * give five columns.
	 */
	private void createTable(Composite parent) {
		this.table = new KSTable(parent, SWT.FULL_SELECTION|SWT.RIGHT|SWT.V_SCROLL|SWT.H_SCROLL);
		
		Color lineColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		table.setBackground(lineColor);
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(lineColor);
		table.setColorRightBorder(lineColor);
		tableModel = new KSTableModel(); 
		table.setModel(tableModel);
		List<String> keyList = new ArrayList<String>();
		int colIndex = 1;
		keyList.add("indexNo");
		KsTableColumn indexColumn = new KsTableColumn(table, SWT.NONE, colIndex, KSUtil.getString(Messages.industrial_web));
		indexColumn.setColumnWidth(colIndex, 260);
		colIndex++;
		
		keyList.add("leaveTime");
		KsTableColumn starLabe = new KsTableColumn(table, SWT.NONE, colIndex, KSUtil.getString(Messages.card_weburl));
		starLabe.setColumnWidth(colIndex, 260);
		colIndex++;
		
		keyList.add("leaveTime");
		KsTableColumn moveLabe = new KsTableColumn(table, SWT.NONE, colIndex, KSUtil.getString(Messages.base_operate));
		moveLabe.setColumnWidth(colIndex, 100);
		colIndex++;
		
		keyList.add("leaveTime");
		this.tableModel.setColumnCount(keyList.size()+1);
		this.tableModel.setColumnKeys(keyList);
	}

	
	@Override
	public void createLeftPanel(Composite parent) {
		Composite topComp = new Composite(parent, SWT.NONE);
		GridData topGridData = new GridData(GridData.FILL_HORIZONTAL);
		topGridData.heightHint = 136;
		topComp.setLayoutData(topGridData);
		topComp.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		topComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 3;
		gridLayout.marginLeft = 3;
		gridLayout.marginRight = 33;
		gridLayout.marginBottom = 5;
		topComp.setLayout(gridLayout);

		//标题
		CLabel headLabel = projectGuiUtil.createCLabel(topComp, SWT.NONE, Messages.industrial_obtaintitle);
		headLabel.setImage(swtResources.getImage(R.industrial_obtain));
		headLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		headLabel.setForeground(swtResources.getColor(R.color_blue0));
		
		// The "value" data holds the current auto-add state as a Boolean; it starts true with the
		// filter image and is later set by setAutoAdd.
		switchLabel = projectGuiUtil.createLabel(topComp, SWT.RIGHT, "");
		GridData gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gridData.horizontalAlignment = SWT.RIGHT;
		switchLabel.setLayoutData(gridData);
		switchLabel.setData("value", true);
		switchLabel.setImage(swtResources.getImage(R.hiccup_filter));
		bindSwitchLabel(switchLabel);
		
		
		projectGuiUtil.createStyledText(topComp, Messages.industrial_obtainprompt,7,2);
		
		Label line = projectGuiUtil.createLabel(topComp);
		line.setImage(swtResources.getImage(R.industrial_splitline));
		GridData gridData1 = new GridData(GridData.CENTER, SWT.BOTTOM, true, true);
		gridData1.horizontalSpan = 2;
		line.setLayoutData(gridData1);
		
		
		
		Composite buttomComp = new Composite(parent, SWT.NONE);
		buttomComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		buttomComp.setBackground(swtResources.getColor(R.color_white));
		buttomComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout1 = new GridLayout(1,false);
		gridLayout1.marginTop = 3;
		gridLayout1.marginLeft = 8;
		gridLayout1.marginRight = 20;
		gridLayout1.marginBottom = 10;
		buttomComp.setLayout(gridLayout1);
		
		//标题
		CLabel headLabel1 = projectGuiUtil.createCLabel(buttomComp, SWT.NONE, Messages.industrial_setwebprompt);
		headLabel1.setImage(swtResources.getImage(R.industrial_place));
		headLabel1.setFont(swtResources.getBoldFont(FontResources.f10));
		headLabel1.setForeground(swtResources.getColor(R.color_blue0));
		
		
		projectGuiUtil.createStyledText(buttomComp, Messages.industrial_setwebprompttitle,23,1);
		CLabel link = projectGuiUtil.createCLabelLink(buttomComp, SWT.RIGHT, Messages.industrial_setweblink, R.industrial_click);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				// Opens the preview identified by PreviewKeys.IN_WEB_PLACE on the industrial
				// shell.
				MainCtrl.getInstance().openPreview(PreviewKeys.IN_WEB_PLACE.toString(),getIndustrialShell());
			}
		});
		
		frameUtil.createSpacer(buttomComp, 10);
		
		CLabel headLabel2 = projectGuiUtil.createCLabel(buttomComp, SWT.NONE, Messages.industrial_mateprinciple);
		headLabel2.setImage(swtResources.getImage(R.industrial_place));
		headLabel2.setFont(swtResources.getBoldFont(FontResources.f10));
		headLabel2.setForeground(swtResources.getColor(R.color_blue0));
		projectGuiUtil.createStyledText(buttomComp, Messages.industrial_mateprincipletitle,23,1);
	}

	/**
	 * The image shows the state: filter images for true, gray images for false, with pressed and
	 * hover variants. A click sends the opposite state to the controller, and the stored value and
	 * image flip only when the controller runs the callback command.
	 */
	private void bindSwitchLabel(final Label label) {
		label.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseDown(MouseEvent e) {
				// Shows the pressed image for the current state while the button is down.
				boolean checked = (Boolean)label.getData("value");
				if(checked){
					label.setImage(swtResources.getImage(R.hiccup_filterDown));
				}else{
					label.setImage(swtResources.getImage(R.hiccup_down));
				}
			}
			
			@Override
			public void mouseClick(MouseEvent event) {
				
				// Captured as final so the callback flips from the state read at click time.
				final boolean checked = (Boolean)label.getData("value");
				// Progress goes on the attached web shell if there is one, otherwise on the
				// industrial shell.
				if(webShell!=null){
					webShell.setProgressVisible(true);
				}else{
					getIndustrialShell().setProgressVisible(true);
				}
				industrialCtrl.setAutoAddWeb(!checked, new KsCommCommandImpl(webShell) {
					@Override
					public void execute(Object data) {
						if(checked){
							label.setImage(swtResources.getImage(R.hiccup_gray));
						}else{
							label.setImage(swtResources.getImage(R.hiccup_filter));
						}
						label.setData("value", !checked);
					}

				});
			}
		});
		label.addMouseTrackListener(new MouseTrackAdapter(){
			@Override
			public void mouseEnter(MouseEvent e) {
				boolean checked = (Boolean)label.getData("value");
				if(checked){
					label.setImage(swtResources.getImage(R.hiccup_filterEnter));
				}else{
					label.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				boolean checked = (Boolean)label.getData("value");
				if(checked){
					label.setImage(swtResources.getImage(R.hiccup_filter));
				}else{
					label.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}
		});
	}
	
	
	@Override
	protected void onPreviewClick() {
		// A null form makes the dialog create a new entry; an already open dialog is reused as is.
		if(editDialog == null || editDialog.isFrameDisposed()){
			editDialog = new IndustrialWebEdit(this,getParentShell(), null,industrialCtrl);
		}
		editDialog.open();
	}

	@Override
	public void reset() {
	
	}

	@Override
	public void initData() {
		if(this.webShell!=null){
			this.setShell(webShell);
		}else{
			// Defaults: current page 0 becomes 1 and a page size below 1 becomes 20.
			int curPage = this.pagingPanel.getCurPage();
			int pageSize = this.pagingPanel.getPageSize();
			if(curPage==0){
				curPage = 1;
			}
			if(pageSize<1){
				pageSize = 20;
			}
			this.industrialCtrl.loadWebPage(this,curPage,pageSize);
		}
		
		
	}

	/**
	 * Stores the shell, then asks the controller to open it with the same paging defaults initData
	 * uses.
	 */
	public void setShell(IndustrialWebShell webShell) {
		this.webShell = webShell;
		int curPage = this.pagingPanel.getCurPage();
		int pageSize = this.pagingPanel.getPageSize();
		if(curPage==0){
			curPage = 1;
		}
		if(pageSize<1){
			pageSize = 20;
		}
		this.industrialCtrl.openWebShell(webShell,this,curPage,pageSize);
	}
	
	/**
	 * A null map is ignored. The map must contain "wtmAutoAdd", since setAutoAdd takes a primitive
	 * boolean, and "pagesForm".
	 */
	public void fillPageData(Map<String, Object> data) {
		if(data==null) {
			return;
		}
		this.setAutoAdd((Boolean)data.get("wtmAutoAdd"));
		@SuppressWarnings("unchecked")
		QueryResult pagesForm = (QueryResult)data.get("pagesForm");
		Integer curPage = pagesForm.getCurPage();
		Integer pageSize = pagesForm.getPageSize();
		Integer totalPage = pagesForm.getTotalPage();
		Integer totalrecord = pagesForm.getTotalrecord();
		List<McWebTitleMgrForm> wtmForms = (List<McWebTitleMgrForm>)pagesForm.getResultlist();
		
		// Old rows are cleared before paging is applied and the new rows are built.
		table.clearItems();
		
		this.pagingPanel.applyPaging(curPage, pageSize, totalPage, totalrecord);

		// Running row number across pages: curPage 3 with pageSize 20 numbers the first row 41.
		int i = (curPage-1) * pageSize + 1;
		if(wtmForms!=null){
			PrintInfoUtil.print("--forms--: " + wtmForms.size() + "curPage: "+curPage+" tolalPage:  "+totalPage + " tolalrecord: " +totalrecord);
			// d is the table row, starting at 1 below the header row 0; c is the column index,
			// reset to 1 for each row.
			int d = 1;
			int c=1;
			// One extra row for the header; an empty page keeps only that header row.
			tableModel.setRowCount(wtmForms.size()+1);
			for(McWebTitleMgrForm wtmForm: wtmForms){
				c=1;
				final KsTableItem item = new KsTableItem(table, SWT.NONE);
				item.setData(KS.VALUE, wtmForm);
				table.putItem(d, item);
				// Writes the running number into the column-0 cell of row d.
				CheckForm indexForm = (CheckForm)tableModel.doGetContentAt(0, d);
				indexForm.text = String.valueOf(i);
				
				new KsTableItemCell(item, d, c, KSUtil.getString(wtmForm.getTitle())); c++;
				new KsTableItemCell(item, d, c, KSUtil.getString(wtmForm.getUrl())); c++;
				// Every modify link shares one listener, which finds the row's form through
				// KS.VALUE.
				new KsTableItemCell(item, d, c, new ContentForm(Messages.base_modify, null, true, this.getEditClickListener())); c++;
				
				i++;
				d++;
			}
		}else{
			tableModel.setRowCount(1);
		}
		// The model is re-initialized after all cells are set, then the table repaints.
		tableModel.initialize();
		table.redraw();
		
		
	}
	
	/**
	 * Created once on first use. It opens the edit dialog for the clicked row's McWebTitleMgrForm
	 * and ignores rows holding other data.
	 */
	private KSTableClickListener getEditClickListener() {
		if(clickListener==null) {
			clickListener = new KSTableClickListener() {
				@Override
				public void onClick(Event event, ContentForm contentForm, String cursor, int col, int row) {
					KSTable table = (KSTable)event.widget;
					KsTableItem argItem = table.getItem(row);
					Object obj = argItem.getData(KS.VALUE);
					if( obj instanceof McWebTitleMgrForm ){
						McWebTitleMgrForm wtmForm = (McWebTitleMgrForm)obj;
						if(editDialog == null || editDialog.isFrameDisposed()){
							editDialog = new IndustrialWebEdit(IndustrialWeb.this,getParentShell(), wtmForm,industrialCtrl);
						}
						editDialog.open();
					}
				}
			};
		}
		return clickListener;
	}

	/**
	 * Syncs the stored state and image with the flag the server returned, without calling the
	 * controller.
	 */
	private void setAutoAdd(boolean autoAdd) {
		if(autoAdd){
			switchLabel.setData("value", autoAdd);
			switchLabel.setImage(swtResources.getImage(R.hiccup_filter));
		}else{
			switchLabel.setData("value", autoAdd);
			switchLabel.setImage(swtResources.getImage(R.hiccup_gray));
		}
	}

	@Override
	public void onPageChange(int curPage, int pageSize) {
		industrialCtrl.loadWebPage(this,curPage,pageSize);
	}

	@Override
	public void setAllChecked(boolean checked) {
		table.selectAll(checked);
	}

	@Override
	public void onDelete() {
		// Collects each selected row's "id" through its getId method; with no selection an error
		// prompt is shown and nothing is deleted.
		List<Object> idList = this.collectSelectedValues(table, "id");
		if(idList==null || idList.size()<1){
			KSPromptDialog.showNoSelectionError(getParentShell());
			return;
		}
		if(KSConfirmDialog.confirmDelete(getParentShell())){
			// Ids are joined into one string by KSUtil.list2String before the controller call.
			String ids = KSUtil.list2String(idList);
			industrialCtrl.deleteWebTitle(this,getParentShell(),ids);
		}
	}

	/**
	 * Returns null for a null table or empty attrName. The getter name is built from attrName, so
	 * "id" becomes "getId", and getDeclaredMethod finds only methods declared on the form's own
	 * class. Any exception is printed and the values gathered so far are returned.
	 */
	public List<Object> collectSelectedValues(KSTable table, String attrName){
		List<Object> list = null;
		if(table==null || KSUtil.isEmpty(attrName)){
			return list;
		}
        // Only the first selected index is used, as the anchor passed to getSelectedItems.
        int[] selectedIndices = table.getRowSelection();
        if(selectedIndices!=null && selectedIndices.length>0){
             selectedItem = table.getItem(selectedIndices[0]);
        }
		if(list==null){
			try{
				list = new ArrayList<Object>();				         
				KsTableItem[] items = table.getSelectedItems(selectedItem);
				String getStr = "get" + attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
				PrintInfoUtil.print(" getStr: " + getStr);
				if(items!=null && items.length>0){                              
					for(KsTableItem tableItem : items){
						Object formData = tableItem.getData(KS.VALUE);
						Method method = formData.getClass().getDeclaredMethod(getStr);
						Object obj = method.invoke(formData);
						list.add(obj);
					}
				}
			}catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		}
		return list;
	}

	@Override
	public boolean saveOrUpate() {
		// Returns false and saves nothing; edits are saved through IndustrialWebEdit.
		return false;
	}
	
}
