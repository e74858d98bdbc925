/*
 * Dialog for picking colleagues as recipients of a bulk message or email. Departments are
 * top-level checkable tree items, and agents are either nested under their department or placed at
 * top level. createContent builds the widgets, binds the check-box logic and asks historyCtrl to
 * refresh. fillDepartments must run before fillCustomers, because agents are attached through the
 * deptItems map it builds. On send, the checked agent ids are collected from the tree and passed
 * to historyCtrl as a message with text or as emails.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.maintool.ColleagueHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * "同事榜"列表对话框
 *
 */
public class ColleagueDialogListBulk extends LeaveWordDialog {

	/**同事榜"历史Ctrl类*/
	private ColleagueHistoryRecordCtrl historyCtrl;
	/**联系的客服号ID*/
	private Integer selectedId;
	/**true：留言，false：邮件*/
	private boolean withMessage;
	/**坐席树*/
	private Tree deptTree;
	/**部门图标*/
	private Image deptImage;
	/**客服图标*/
	private Image onlineImage;
	/**全选*/
	private CLabel selectAllLabel;
	/**全不选*/
	private CLabel selectNoneLabel;
	
	
	/**留言内容框*/
	private Text contentText;
	/**部门项Map*/
	private Map<Integer, TreeItem> deptItems = new HashMap<Integer, TreeItem>();
	/**客服项Map*/
	private Map<Integer, TreeItem> customerItems = new HashMap<Integer, TreeItem>();
	
	
	/**
	 * 构造函数
	 * @param parentShell
	 * @param historyCtrl
	 * @param selectedId			联系的客服ID(客服号ID)
	 * @param bSendMessage			true为发留言，false为发邮件
	 */
	public ColleagueDialogListBulk(Shell parentShell, ColleagueHistoryRecordCtrl historyCtrl,
								   Integer selectedId, boolean bSendMessage) {
		super(parentShell);
		this.selectedId = selectedId;
		this.withMessage = bSendMessage;
		this.historyCtrl = historyCtrl;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.auto_selectservice); //选择客服
		shell.setSize(500, 460);
	}
	
	@Override
	public void createContent(Composite parent) {
		this.setCompactTitle(Messages.auto_selectservice);
		// Loaded before the tree is filled, because both fill methods put these images on new
		// items.
		deptImage = swtResources.getImage(R.DL_dept);
		onlineImage = swtResources.getImage(R.status_dlOnline);
		
		Composite topCom = new Composite(parent, SWT.NONE);
		GridData gdatList = new GridData(GridData.FILL_HORIZONTAL);
		gdatList.heightHint = 31;
		topCom.setLayoutData(gdatList);
		topCom.setBackgroundImage(swtResources.getImage(R.monitor_left));
		topCom.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 30;
		topCom.setLayout(gridLayout);
		projectGuiUtil.createLabel(topCom, SWT.NONE, Messages.base_prompt + "：" + Messages.dl_colleague_selectfirst)
				.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		
		// SWT.CHECK gives every item a check box; toggling one fires a selection event with detail
		// SWT.CHECK, which bindListeners handles.
		deptTree = projectGuiUtil.createTree(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
		deptTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		deptTree.setBackground(swtResources.getColor(R.color_white));
		
		Composite bottomCom = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 27;
		bottomCom.setLayoutData(gd);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginLeft = 30;
		bottomCom.setLayout(rowLayout);
		bottomCom.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
		bottomCom.setBackgroundMode(SWT.INHERIT_FORCE);
		
		selectAllLabel = projectGuiUtil.createCLabelLink(bottomCom, Messages.base_selectall);
		selectNoneLabel = projectGuiUtil.createCLabelLink(bottomCom, Messages.base_selectnone);
		
		// The content box exists only in message mode, so contentText stays null when sending
		// emails; saveOrUpate reads it only on the message branch.
		if(withMessage){//留言
			Composite receiveCom = new Composite(parent, SWT.NONE);
			GridLayout gridLayout2 = new GridLayout(2, false);
			gridLayout2.marginLeft = 10;
			gridLayout2.marginRight = 15;
			receiveCom.setLayout(gridLayout2);			
			GridData gdatReceiveCom = new GridData(GridData.FILL_HORIZONTAL);
			receiveCom.setLayoutData(gdatReceiveCom);
			projectGuiUtil.createCLabel(receiveCom, SWT.RIGHT, Messages.robot_sendcont + "："); 
			GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
			gd2.heightHint = 60;
			contentText = projectGuiUtil.createText(receiveCom, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI, 200, null);
			contentText.setLayoutData(gd2);
		}
		
		createButtonBarWith(parent, Messages.base_send, Messages.base_cancel);
		
		this.bindListeners();
		// Comes last because the fill methods write into deptTree and use the images, which must
		// already exist by then.
		historyCtrl.refreshBulkList();
	}

	/**
	 * 填充部门
	 * @param deptList                 部门的列表
	 */
	public void fillDepartments(List<McDepartmentInfoForm> deptList) {

		//清空
		for (Entry<Integer, TreeItem> entry : deptItems.entrySet()) {
			TreeItem treeItem = entry.getValue();
			// In SWT, disposing a department item also disposes its agent children.
			if(treeItem != null && !treeItem.isDisposed()){ //dispose
				treeItem.dispose();
			}
		}
		// removeAll also drops top-level agent items that have no department, and both maps are
		// cleared so no disposed item is looked up again.
		deptTree.removeAll();
		deptItems.clear();
		customerItems.clear();
		// With a null list, the tree is left empty.
		if(deptList == null) return;
		
		TreeItem treeItem = null;
		for (McDepartmentInfoForm dept : deptList) {
			treeItem = new TreeItem(deptTree, SWT.NONE);
			treeItem.setImage(deptImage);
			treeItem.setText(dept.getDeptName());
			// If two departments share an id, the later one replaces the map entry, but both stay
			// in the tree.
			deptItems.put(dept.getDeptId(), treeItem);
		}
	}

	/**
	 * Replaces only the agent items and keeps the departments. PcCustomerInfo agents go under
	 * their department, and any other customer type becomes a top-level item.
	 */
	public void fillCustomers(List<BaseCustInfoForm> customList) {
		for (Entry<Integer, TreeItem> entry : customerItems.entrySet()) {
			TreeItem treeItem = entry.getValue();
			if(treeItem != null && !treeItem.isDisposed()){ //dispose
				treeItem.dispose();
			}
		}
		customerItems.clear();
		if(customList == null) return;

		TreeItem treeItem = null;
		for (BaseCustInfoForm customer : customList) {
			if(customer instanceof PcCustomerInfo){
				PcCustomerInfo obj = (PcCustomerInfo)customer;
				treeItem = deptItems.get(obj.getDeptId());
				// An agent whose department was not filled, or was disposed, is skipped and never
				// shown.
				if(treeItem == null || treeItem.isDisposed())continue;
				Integer customerId = customer.getBaseCustomerId();
				TreeItem agentItem = new TreeItem(treeItem, SWT.NONE);
				agentItem.setText(frameUtil.getDisplayName(customer));
				agentItem.setImage(onlineImage);
				// Agents carry their id under KS.VALUE and departments carry none; the check
				// listener and collectCheckedIds both use this to tell them apart.
				agentItem.setData(KS.VALUE, customerId);
				customerItems.put(customerId, agentItem);
				// Pre-checks the agent being contacted, checks its department too and expands it
				// so the agent can be seen.
				if(NumberUtils.isEqualsInt(selectedId, customer.getBaseCustomerId())){
					agentItem.setChecked(true);
					treeItem.setChecked(true);
					treeItem.setExpanded(true);
				}
			}else{
				treeItem = new TreeItem(deptTree, SWT.NONE);
				treeItem.setText(frameUtil.getDisplayName(customer));
				treeItem.setImage(onlineImage);
				//设置树节点数据值
				Integer customerId = customer.getBaseCustomerId();
				treeItem.setData(KS.VALUE, customerId);
				customerItems.put(customerId, treeItem);
			}
		}
	}

	public void bindListeners() {
		//---------------------------部门和客服---------------------------
		deptTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reacts only to check-box toggles; plain row selection is ignored.
				if(e.detail == SWT.CHECK){
					TreeItem selectedItem = (TreeItem) e.item;
					Integer val = NumberUtils.object2Integer(selectedItem.getData(KS.VALUE));
					boolean checked = selectedItem.getChecked();
					// Checking a department cascades to all its agents. Checking an agent
					// recomputes its parent: with A and B checked, unchecking A keeps the
					// department checked, and unchecking B as well clears it.
					if(val == null){ //val等于null代表部门，非null代表坐席
						selectedItem.setChecked(checked);
						for(TreeItem item : selectedItem.getItems()){
							item.setChecked(checked);
						}
					}else{
						selectedItem.setChecked(checked);
						TreeItem parentItem = selectedItem.getParentItem();
						// Top-level agents have no parent, so there is nothing to update.
						if(parentItem != null){
							boolean newChecked = false;
							for(TreeItem item : parentItem.getItems()){
								if(item.getChecked()){
									newChecked = true;
									break;
								}
							}
							parentItem.setChecked(newChecked);
						}
					}
				}
			}
		});
		
		
		//全选或全不选
		MouseClickListener mouseCilckListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent evt) {
				//只处理鼠标左键事件
				if(evt.button != 1) return;
				if(evt.getSource() == selectAllLabel) {//点击全选
					setAllChecked(true);
				}else if(evt.getSource() == selectNoneLabel) {//点击全不选
					setAllChecked(false);
				}
			}
		};
		
		selectAllLabel.addMouseListener(mouseCilckListener);
		selectNoneLabel.addMouseListener(mouseCilckListener);
	}
	
	/**
	 * 设置全选或全不选
	 * @param b
	 */
	private void setAllChecked(boolean b){
		// Only two levels are walked, which matches the depth the fill methods build.
		TreeItem[] treeItems = deptTree.getItems();
		for (TreeItem item : treeItems) {
			item.setChecked(b);
			for(TreeItem i :  item.getItems()){
				i.setChecked(b);
			}
		}
	}
	
	/**
	 * 收集已选的key值
	 * @return		已选的key集合
	 */
	private List<Integer> collectCheckedIds(){
		List<Integer> checkedIds = new ArrayList<Integer>();
		TreeItem[] treeItems = deptTree.getItems();
		// A checked top-level item adds an id only if it is an agent; departments have no KS.VALUE
		// data, so the null check skips them.
		for (TreeItem item : treeItems) {
			if(item.getChecked()){
				Integer customerId = NumberUtils.object2Integer(item.getData(KS.VALUE));
				if(customerId != null) checkedIds.add(customerId);
			}
			for(TreeItem i :  item.getItems()){
				if(i.getChecked()){
					Integer customerId = NumberUtils.object2Integer(i.getData(KS.VALUE));
					if(customerId != null) checkedIds.add(customerId);
				}
			}
		}
		return checkedIds;
	}
	
	@Override
	public boolean saveOrUpate() {
		//获取已选的id集合
		List<Integer> ids = this.collectCheckedIds();
		// Message mode requires at least one recipient and non-blank text, and shows a prompt
		// otherwise. Email mode sends with whatever ids were collected, even none.
		if(this.withMessage){//留言
			if(ids.size() == 0){
				KSPromptDialog.showErrorWithTitle(getShell(), Messages.err_send, Messages.dl_colleague_selectnone, false);//请选择联系的客服
			}else if(KSUtil.isEmpty(contentText.getText().trim())){
				KSValidateDialog.showPrompt(this.getShell(), KSValidateDialog.notEmptyMessage(Messages.robot_sendcont));
			}else{
				// The text is trimmed both for the blank check and for the content that is sent.
				historyCtrl.sendBulkMessages(contentText.getText().trim(), ids);
			}
		}else{//邮件
			historyCtrl.sendBulkEmails(ids);
		}
		return true;
	}

	public void clearContent() {
		// Empties the message box, which is created only when the dialog was opened in message
		// mode.
		this.contentText.setText("");
	}
}
