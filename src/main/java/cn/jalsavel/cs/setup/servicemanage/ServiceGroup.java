/*
 * Shows the customer groups for the selected language as a paged, checkable table, and lets the
 * user add, edit and delete groups. buildLayout builds a title bar with the add link and the
 * language combo, then the table and the paging panel, and ends with onSetup, which binds
 * listeners to widgets that must already exist. Every load goes through initData, which reads the
 * paging panel and calls onPageChanged; that queries the groups for the current language and
 * passes the reply to fillTable. Adding and editing both go through openEditor, which shares one
 * editor window. Deleting sends the checked group ids and reloads when the reply arrives.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McCustomerGroupingForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * 咨询分组
 */
public class ServiceGroup extends ServicePublic {
	private Composite container;
	private Combo languageCombo;
	private CLabel addGroupLabel;
	private KSTable groupTable;
	
	/**
	 * Shared add/edit window, kept across clicks so openEditor can reuse it while its frame is
	 * still open.
	 */
	private ServiceGroupingEdite groupEditor;
	
	public ServiceGroup(Composite parent) {
		super(parent);
	}
	/**
	 * 构建显示面板
	 * @param parent
	 */
	@Override
	public void buildLayout(Composite parent){
		this.showSelectBar = true;
		//定义内容区域
		container = new Composite(parent, SWT.NONE);
		container.setLayout(frameUtil.createGridLayout(1));	
		//标题
		Composite logBarContainer = new Composite(container, SWT.NONE);
		{
			final Image backgroudImage = swtResources.getImage(R.code_title2);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// The bar is exactly as tall as its background image, so the whole image height shows.
			gd.heightHint = backgroudImage.getBounds().height;
			logBarContainer.setLayoutData(gd);
			logBarContainer.setBackgroundImage(backgroudImage);
            logBarContainer.setBackgroundMode(SWT.INHERIT_FORCE);
            GridLayout gl = new GridLayout(6, false);
            gl.marginLeft = 10;
            gl.marginRight = 15;
            logBarContainer.setLayout(gl);
		}
		CLabel promptImgLabel = projectGuiUtil.createCLabel(logBarContainer, Messages.base_prompt + "：" + Messages.service_csgp_prompt, R.base_promptGif);
		promptImgLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		//占位
		projectGuiUtil.createLabel(logBarContainer).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
		//新增分组
		addGroupLabel = projectGuiUtil.createCLabelLink(logBarContainer, Messages.service_addgroup);
		addGroupLabel.setImage(swtResources.getImage(R.base_add));
		//语言选择
		projectGuiUtil.createRightLabel(logBarContainer, Messages.base_language + "：");
		languageCombo = frameUtil.createLanguageCombo(logBarContainer, null);
		//定义分组列表
		Composite tableContainer = new Composite(container, SWT.NONE);
		tableContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableContainer.setLayout(new FillLayout());
		// The table must exist before onSetup and fillTable run, because both use groupTable.
		initTable(tableContainer);
		//初始化选择栏
		createPagingPanel(container);
		
		// Called last because it attaches listeners to addGroupLabel and languageCombo, which are
		// still null before they are created above.
		onSetup();
	}
	/**
	 * 初始化表格
	 * @param parent
	 */
	private void initTable(Composite parent){
		groupTable = new KSTable(parent);
		groupTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		groupTable.setRowHeight(28);
		//序号
		KSColumn No = new KSColumn(groupTable, SWT.NONE, " " + Messages.base_autosn);
		No.setWidth(80);
		//分组名称
		KSColumn username = new KSColumn(groupTable, SWT.NONE, Messages.chat_groupingname);
		// The name column takes the spare width; the other columns have fixed widths.
		username.setGrabHorizontal(true);		
		KSColumn realname = new KSColumn(groupTable, SWT.NONE, Messages.service_operator);
		realname.setWidth(100);
		//绑定数量
		KSColumn connAgent = new KSColumn(groupTable, SWT.NONE, Messages.service_boundnum);
		connAgent.setWidth(100);
		//备注
		KSColumn connCustomer = new KSColumn(groupTable, SWT.NONE, Messages.card_remark);
		connCustomer.setWidth(200);
		//操作按钮
		KSColumn operate = new KSColumn(groupTable, SWT.NONE, Messages.base_operate);
		operate.setWidth(120);
		groupTable.refresh();
	}
	/**
	 * 初始化监听器
	 */
	@Override
	protected void onSetup(){
		//新增分组点击
		MouseClickListener mouseListener = new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				if(e.widget == addGroupLabel){
					// A fresh form tagged with the language currently selected in the combo.
					McCustomerGroupingForm groupForm = new McCustomerGroupingForm();
					groupForm.setLanguageType(getLanguageType());
					openEditor(groupForm);
				}
			}
		};
		addGroupLabel.addMouseListener(mouseListener);
		
		//选择语言类型，重新加载数据。
		languageCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Changing the language reloads the paging panel's current page with the new
				// language code.
				initData();
			}
		});
	}

	@Override
	public void setAllSelected(boolean isSelected) {
		groupTable.setAllChecked(isSelected);
		
	}

	@Override
	public void onPageChanged(int curPage,int pageSize){
		this.manageShell.setProgressVisible(true);
		this.getManageCtrl().queryGroups(new KsCommCommandImpl(this.manageShell){
			@Override
			public void onResult(Object result) {
				// The page, size and total come from the reply, not from the method's arguments,
				// so the paging panel shows what the server returned.
				QueryResult queryResult = (QueryResult)result;
				Integer curPage = queryResult.getCurPage();
				Integer pageSize = queryResult.getPageSize();
				Integer totalrecord = queryResult.getTotalrecord();
				// The raw list is passed into fillTable, which treats each element as a
				// McCustomerGroupingForm.
				List sysCusInfoList = queryResult.getResultlist();
				fillTable(sysCusInfoList, curPage, pageSize, totalrecord);
			}
		},curPage, pageSize,getLanguageType());
	}
	/**
	 * 删除选中的
	 */
	@Override
	public void deleteSelected(){
		KsTableItem[] tableItems = groupTable.getCheckedItems();
		// When no rows are checked, the no-selection error is shown and nothing is sent.
		if(tableItems == null || tableItems.length < 1){
			KSPromptDialog.showNoSelectionError(container.getShell());
			return;
		}
		List<Integer> checkedList = new ArrayList<Integer>();
		// Ids are gathered only after the user confirms, so cancelling leaves both the table and
		// the server unchanged.
		if(KSConfirmDialog.confirmMessage(container.getShell())){
			for(KsTableItem item : tableItems){
				// Each row carries its group form under the key "value", which fillTable sets.
				McCustomerGroupingForm groupForm = (McCustomerGroupingForm)item.getData("value");
				checkedList.add(KSUtil.getInteger(groupForm.getGroupId()));
			}
			// After the delete, the current page is queried again, so the rows and serial numbers
			// match the server.
			getManageCtrl().deleteGroups(new KsCommCommandImpl(this.manageShell){
				@Override
				public void onResult(Object result) {
					initData();//重新加载数据。
				}
			}, checkedList);
		}
	}
	
	@Override
	public void initData(){
		// The defaults of page 1 and size 20 apply only when no paging panel exists.
		int curPage = 1;
		int pageSize = 20;
		if(pagingPanel != null) {
			curPage = pagingPanel.getCurPage();
			pageSize = pagingPanel.getPageSize();
		}
		onPageChanged(curPage, pageSize);
	}
	
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	/**
	 * 填充表格
	 */
	public void fillTable(List<McCustomerGroupingForm> groupList,Integer curPage,Integer pageSize,Integer totalRecord) {
		// The paging panel is updated before the rows are rebuilt, even when the list is null.
		if(pagingPanel != null) pagingPanel.computePaging(curPage, pageSize, totalRecord);//更新分页面板
		groupTable.clearItems();
		// A null list leaves the table empty, with its old rows already cleared.
		if(groupList == null) return;
		// Serial numbers continue across pages: page 3 with a page size of 20 starts at (3-1)*20+1
		// = 41.
		int i = (curPage-1)*pageSize + 1;
		for(McCustomerGroupingForm groupForm : groupList){
			KsTableItem item = new KsTableItem(groupTable, SWT.NONE);
			item.setData("value", groupForm);
			//序号
			new KsTableItemCell(item, 32, " " + i);
			//分组名称
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(groupForm.getGroupName()));
			//是否默认
			new KsTableItemCell(item, SWT.NONE, KSUtil.getBooleanChar(groupForm.getIsDefault()));
			//绑定数量
			new KsTableItemCell(item, SWT.NONE, KSUtil.String2ListInteger(groupForm.getCustomerIds()).size()+"");
			//备注
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(groupForm.getGroupDesc()));
			//操作按钮
			KsTableItemCell operateCell = new KsTableItemCell(item, SWT.NONE, KSUtil.getString(""));
			// Every row gets one edit link, and the link finds its row through the cell's parent.
			addOperateLink(operateCell, Messages.service_modifygroup); 
			i++;
		}
		// Column widths and the view are recomputed once, after all rows have been added.
		groupTable.recalculateColumns();
		groupTable.refresh();
	}
	/**
	 * 添加操作连接
	 * @param parentCell
	 * @param text
	 */
	private void addOperateLink(KsTableItemCell parentCell,String text){
		CLabel label = projectGuiUtil.createCLabelLink(parentCell, SWT.NONE
				, text, null);
		label.addMouseListener(new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				//修改
				if(Messages.service_modifygroup.equals(text)){
					// The group edited is the row that holds the clicked link.
					KsTableItem selectItem = (KsTableItem) parentCell.getParent();
					// A cell without a parent row shows the no-selection error instead of opening
					// the editor.
					if(selectItem == null){
						KSPromptDialog.showNoSelectionError(container.getShell());
					}else{
						McCustomerGroupingForm groupForm = (McCustomerGroupingForm)selectItem.getData("value");
						openEditor(groupForm);
					}
				}
				//客服权限
				else if(Messages.service_privileges.equals(text)){
				}
			}
		});
	}
	/**
	 * 获取当前的语言类型
	 * @return
	 */
	private String getLanguageType(){
		// The combo stores each language code as data keyed by the item's index as a string. Any
		// exception while reading it is printed and null is returned, so the query or the new form
		// then carries a null language.
		try{
			int selIndex = languageCombo.getSelectionIndex();
			String code = (String)languageCombo.getData(selIndex + "");
			return code;
		}catch(Exception e){
			PrintInfoUtil.print("", e);
			return null;
		}
	}
	/**
	 * 打开分组编辑窗口
	 * @param groupForm
	 */
	private void openEditor(McCustomerGroupingForm groupForm){
		// A new editor is built only when none exists or the previous window was disposed.
		// Otherwise the existing one is reopened, and the form passed here is not handed to it.
		if(groupEditor == null || groupEditor.isFrameDisposed()){
			groupEditor = new ServiceGroupingEdite(container.getShell(), groupForm, getManageCtrl(), null);
		}
		groupEditor.open();
	}
}
