/*
 * Builds the role-permission page: a hint bar with an add-role link, a paged role table, and
 * per-row action links. onPageChanged asks the manage controller for a page of roles, and its
 * asynchronous callback passes the list to fillTable, which rebuilds the rows and paging. Each
 * row's actions depend on whether the role is a default one: view and copy for default roles,
 * modify and copy for the others. All of them, like add-role, open the role-privileges editor with
 * a form. fillTable hands the row being built to addOperateLink through the operateItem field, so
 * that field must be set before the links for a row are added.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.cm.CmRoleForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 服务配置--权限管理
 */
public class ServicePermission extends ServicePublic {
	
	public ServicePermission(Composite parent) {
		super(parent);
	}

	private Composite container;
	
	private CLabel addRoleLink;//添加角色
	
	private KSTable table; //表格
	
	/**
	 * Set by fillTable just before addOperateLink is called for a row. addOperateLink copies it at
	 * once, because the field moves on to the next row.
	 */
	private KsTableItem operateItem; //正在填充操作链接的行
	
	/**
	 * 构建内容
	 */
	@Override
	public void buildLayout(Composite parent) {
		
		showSelectBar = true;
		
		container = new Composite(parent, SWT.NONE);
		container.setLayout(frameUtil.createGridLayout(1));

		//搜索项
		Composite searchComp = new Composite(container, SWT.NONE);
		Image image = swtResources.getImage(R.code_title2); 
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = image.getBounds().height;
		searchComp.setLayoutData(gridData);
		searchComp.setBackgroundImage(image);
		searchComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// The filler label between the hint and the add-role link grabs the spare width, pushing
		// the link to the right edge.
		GridLayout tableLayout = new GridLayout(4, false);
		tableLayout.marginLeft = 10;
		tableLayout.marginRight = 15;
		searchComp.setLayout(tableLayout); 

		
		String msg = Messages.base_prompt + "：" + Messages.service_pri_prompt;
		CLabel cLabel = projectGuiUtil.createCLabel(searchComp, msg, R.base_promptGif);
		cLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		
		projectGuiUtil.createLabel(searchComp).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		addRoleLink = projectGuiUtil.createCLabelLink(searchComp, SWT.NONE, Messages.service_addrole, null);
		addRoleLink.setImage(swtResources.getImage(R.base_add)); 
		
		//tableComposite
		Composite tableComposite = new Composite(container, SWT.NONE); 
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComposite.setLayout(new FillLayout());
		
		//创建表格
		createTable(tableComposite);
		//创建分页条
		createPagingPanel(container);
		//增加监听
		onSetup();
	}

	/**
	 * 创建表格
	 * @param parent
	 */
	private void createTable(Composite parent){
		
		table = new KSTable(parent);
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		
		new KSColumn(table,SWT.NONE," " + Messages.base_autosn).setColumnWidth(80);  //自动编号
		new KSColumn(table,SWT.NONE,Messages.service_role).setGrabHorizontal(true);  //角色姓名
		new KSColumn(table,SWT.NONE,Messages.service_rolesource).setColumnWidth(100);  //角色来源
		new KSColumn(table,SWT.NONE,Messages.service_authornum).setColumnWidth(100);  //权限数
		new KSColumn(table,SWT.NONE,Messages.service_allotservice).setColumnWidth(100);  //分配客服
		new KSColumn(table,SWT.NONE,Messages.base_operate).setColumnWidth(150);  //操作
		table.recalculateColumns();
	}
	
	@Override
	protected void onSetup() {

		MouseClickListener mouseClick = new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				
				//添加角色
				if (e.widget == addRoleLink) {
					CmRoleForm zhCustomerForm = new CmRoleForm();
					// A new, empty role form opens the editor for creating a role.
					getManageCtrl().openRolePrivileges(container.getShell(),zhCustomerForm);
				}
			}
		};
		addRoleLink.addMouseListener(mouseClick);
	}

	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// Page 1 with 20 rows is used when the paging panel does not exist yet. Otherwise the
		// panel's current page and size are used.
		Integer curPage = 1;
		Integer pageSize = 20;
		if(pagingPanel != null){
			curPage = pagingPanel.getCurPage();
			pageSize = pagingPanel.getPageSize();
		}
		onPageChanged(curPage, pageSize);
	}


	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	
	@Override
	public void onPageChanged(int page, int pageSize) {
		
		manageShell.setProgressVisible(true);
		// Only the page and size are sent, since there are no filter fields on this page.
		getManageCtrl().queryRoles(new KsCommCommandImpl(manageShell) { //命令模式
			@Override
			public void onResult(Object obj) {
				QueryResult result = (QueryResult)obj;
				Integer curPage = result.getCurPage();
				Integer pageSize = result.getPageSize();
				Integer totalrecord = result.getTotalrecord();
				List<CmRoleForm> list = result.getResultlist();
				fillTable(list, curPage, pageSize, totalrecord);
			}
		},page,  pageSize);
	}
	
	

	/**
	 * 全选改变事件
	 */
	@Override
	public void setAllSelected(boolean selection) {
		table.setAllChecked(selection);
	}
	
	
	/**
	 * 删除菜单
	 */
	@Override
	public void deleteSelected() {
		
		KsTableItem[] items = table.getCheckedItems();
		if (items != null && items.length >= 1) {
			
			List<Integer> roleIds = new ArrayList<Integer>();
			// Ids are collected and deleteRoles is sent only after the user confirms. The result
			// callback reloads the current page.
			if(KSConfirmDialog.confirmMessage(container.getShell())) {
				for (KsTableItem tableItem : items) {
					CmRoleForm cmRoleForm = (CmRoleForm)tableItem.getData("value");
					roleIds.add(cmRoleForm.getRoleId());
				}
				
				getManageCtrl().deleteRoles(new KsCommCommandImpl(manageShell) { //命令模式
					@Override
					public void onResult(Object obj) {
						initData();
					}
				}, roleIds);
			}
		} else {
			KSPromptDialog.openNoSelectionDialog(container.getShell());
		}
		
	}
	
	

	/**
	 * 填冲表格
	 * @param list
	 * @param totalRecord
	 */
	public void fillTable(List<CmRoleForm> list, Integer curPage, Integer curPageSize, Integer totalRecord) {

		if(pagingPanel != null){
			pagingPanel.computePaging(curPage, curPageSize, totalRecord);
		}
		table.clearItems();
		
		if (list != null) {
			
			// Row numbers continue across pages: page 2 with 20 rows per page starts at 21.
			int i = (curPage -1 )* curPageSize + 1;
			for (CmRoleForm cmRoleForm : list) {
				KsTableItem tableItem = new KsTableItem(table, SWT.NONE);
				tableItem.setData("value", cmRoleForm);
				new KsTableItemCell(tableItem, SWT.CHECK, " " + i);  //自动编号
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(cmRoleForm.getRoleName()));  //角色姓名
				// isDefault decides both the source label and which action links the row gets.
				String roleType = KSUtil.isTrue(cmRoleForm.getIsDefault()) ? "系统默认" : "自定义";
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(roleType));  //角色类型
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(cmRoleForm.getPriNum()));  //权限数
				new KsTableItemCell(tableItem, SWT.NONE, KSUtil.getString(cmRoleForm.getCsNum()));   //分配客服
				
				
				//操作-------------------
				operateItem = tableItem;
				KsTableItemCell operateCell = new KsTableItemCell(tableItem, SWT.NONE, "");
				if(KSUtil.isTrue(cmRoleForm.getIsDefault())){
					addOperateLink(operateCell, Messages.base_check);  //查看
					addOperateLink(operateCell, Messages.visitor_copy);  //复制
				}else{
					addOperateLink(operateCell, Messages.base_modify);  //修改
					addOperateLink(operateCell, Messages.visitor_copy);  //复制
				}
				i++;
			}
			table.recalculateColumns();
			table.refresh();
		}
	}
	
	
	/**
	 * 添加操作链接
	 * @param cell
	 * @param key
	 */
	private void addOperateLink(KsTableItemCell cell, final String key) {
		// Copying the field into a final local pins each listener to the row current at creation,
		// not to whichever row operateItem points to when clicked.
		final KsTableItem rowItem = operateItem;
		MouseClickListener mouseClick = new MouseClickListener() {
			public void mouseClick(MouseEvent e) {

				// Modify and view take the same path, opening the editor with the row's own role
				// form.
				if (Messages.base_modify.equals(key) || Messages.base_check.equals(key) ) {  //修改、查看
					
					// The role is taken from the row that holds the clicked link.
					KsTableItem tableItem = rowItem;
					if(tableItem == null){
						KSPromptDialog.openNoSelectionDialog(container.getShell());
					}else{
						CmRoleForm cmRoleForm = (CmRoleForm)tableItem.getData("value");
						getManageCtrl().openRolePrivileges(container.getShell(), cmRoleForm);
					}

				} else if (Messages.visitor_copy.equals(key)) {
					
					KsTableItem tableItem = rowItem;
					if(tableItem == null){
						KSPromptDialog.openNoSelectionDialog(container.getShell());
					}else{
						CmRoleForm value = (CmRoleForm)tableItem.getData("value");
						String tempRoleName = value.getRoleName();
						// The copy is a new form carrying the source role's id and a name made of
						// the copy label, a space, and the original name. The editor is opened
						// with it instead of the stored form, so the row's form is left unchanged.
						CmRoleForm cmRoleForm = new CmRoleForm();
						cmRoleForm.setRoleId(value.getRoleId());
						cmRoleForm.setRoleName(Messages.visitor_copy + " " + tempRoleName);
						getManageCtrl().openRolePrivileges(container.getShell(), cmRoleForm);
					}
				} 
			}
		};
		projectGuiUtil.createCLabelLink(cell, SWT.NONE, key, null).addMouseListener(mouseClick);
	}

}
