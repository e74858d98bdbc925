/*
 * Builds a transfer dialog whose tree lists departments and the customer entries held in the
 * controller's local memory, then sends the visitor's dialog to the chosen row. The constructor
 * picks the controller from the visitor form's type. createInnerContent builds the widgets and
 * then calls initData, which fills the tree through refreshDepartments and then refreshCustomers.
 * Those two methods share deptItems and customerItems, which map ids to the rows they created.
 * saveOrUpate reads the selected row's stored form and calls the controller's transfer method,
 * whose callbacks show success or an error hint later.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dialog for picking another agent or the first row to transfer a visitor's dialog to, with an
 * optional note of up to 30 characters.
 */
public class KSMicroTransfer extends KSFrameDialog {
	
	private KSCtrl controller;
	
	private BaseVisitorInfoForm visitorForm;
	
	private Shell parentShell;
	
	private Tree deptTree;
	
	private Image deptIcon;
	private Image onlineIcon;
	
	private Text noteText;
	private Label emptyLabel;
	
	private KsEnableVisiblePanel treePanel;
	
	/**
	 * Maps each department id to its top-level row. refreshCustomers looks up parent rows here, so
	 * it is only filled after refreshDepartments has run.
	 */
	private Map<Integer, TreeItem> deptItems = new HashMap<Integer, TreeItem>();
	/**
	 * Maps base customer ids to the rows made for them, so the next refresh can dispose exactly
	 * those rows.
	 */
	private Map<Integer, TreeItem> customerItems = new HashMap<Integer, TreeItem>();
	
	public KSMicroTransfer(Shell partentShell, BaseVisitorInfoForm visitorForm) {
		super(partentShell);
		this.visitorForm = visitorForm;
		this.parentShell = partentShell;
		// The controller follows the visitor form type. saveOrUpate sends a transfer only for
		// these two controllers.
		if(visitorForm instanceof SdkTdVisitorInfoForm){
			controller = KSSDKCtrl.getInstance();
		}else if(visitorForm instanceof WxVisitorDialogForm){
			controller = KSMicroCtrl.getInstance();
		}
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.micro_tdialog);
		// The size is fixed here; the tree scrolls when the list is longer than the space left.
		shell.setSize(370, 400);
	}

	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle(Messages.micro_tdialog);
		deptIcon = swtResources.getImage(R.DL_dept);
		onlineIcon = swtResources.getImage(R.status_dlOnline);
		
		Composite tipContainer = new Composite(parent, SWT.NONE);
		GridData tipGridData = new GridData(GridData.FILL_HORIZONTAL);
		tipGridData.heightHint = 31;
		tipContainer.setLayoutData(tipGridData);
		tipContainer.setBackgroundImage(swtResources.getImage(R.monitor_left));
		// INHERIT_FORCE makes the tip label draw over the container's background image instead of
		// its own background.
		tipContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout tipLayout = new GridLayout(1, false);
		tipLayout.marginLeft = 30;
		tipContainer.setLayout(tipLayout);
		Label tipLabel = projectGuiUtil.createLabel(tipContainer, SWT.NONE, Messages.base_prompt +"："+ Messages.micro_tdialogtip);
		tipLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		
		// The panel holds both the tree and the empty-list label, so initData can hide one, show
		// the other and lay out only this panel.
		treePanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		treePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		treePanel.setLayout(frameUtil.createGridLayout(1));
		treePanel.setBackground(swtResources.getColor(R.color_white));
		treePanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		deptTree = projectGuiUtil.createTree(treePanel, SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
		deptTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		deptTree.setBackground(swtResources.getColor(R.color_white));
		
		emptyLabel = projectGuiUtil.createLabel(treePanel, SWT.NONE, Messages.micro_dnocuste);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalIndent = 10;
		gridData.horizontalIndent = 15;
		emptyLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		emptyLabel.setForeground(swtResources.getColor(R.color_red));
		emptyLabel.setLayoutData(gridData);
		// Only initData shows this label, when the tree ends up with no top-level rows.
		emptyLabel.setVisible(false);

		Composite noteContainer = new Composite(parent, SWT.NONE);
		noteContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 10;
		noteContainer.setLayout(layout);
		noteContainer.setBackground(swtResources.getColor(R.color_white));
		noteContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		// The 30 shown in this prompt must match the setTextLimit value below.
		projectGuiUtil.createLabel(noteContainer, SWT.NONE, KSUtil.getPromptingString(Messages.micro_posttip, "30"));
		noteText = projectGuiUtil.createText(noteContainer, SWT.WRAP | SWT.BORDER);
		GridData noteGridData = new GridData(GridData.FILL_HORIZONTAL);
		noteGridData.heightHint = 40;
		noteText.setLayoutData(noteGridData);
		noteText.setTextLimit(30);
		
		this.addButtonBar(parent, Messages.micro_mtrans, Messages.base_cancel);
		// Runs last because it fills deptTree and may toggle emptyLabel, and both must already
		// exist.
		initData();
	}
	
	@Override
	public void initData() {
		// Both lists come from the controller's in-memory cache, so the dialog shows what was
		// cached when it opened.
		List<McDepartmentInfoForm> deptList = controller.localMemoryService.getDepartments();
		List<BaseCustInfoForm> customerList = controller.localMemoryService.getCustomerList();
		// Departments must be built first: they clear customerItems and create the rows that
		// customer entries attach under.
		refreshDepartments(deptList);
		refreshCustomers(customerList);
		
		// With a null department list, pruning and the empty check are skipped, and the tree keeps
		// whatever rows the two refresh calls made.
		if(deptList!=null){
			TreeItem[] itemsT = deptTree.getItems();
			int i = 0;
			for (TreeItem item : itemsT) {
				// Every top-level row except the first is removed when it has no children. The
				// first row is always kept and expanded.
				if(item.getItemCount()<1 && i!=0){
					item.dispose();
				}else{
					item.setExpanded(true);
				}
				i++;
			}
			
			// The tree is read again because the earlier array still holds the rows that were just
			// disposed.
			TreeItem[] items = deptTree.getItems();
			if(items==null || items.length<1){
				deptTree.setVisible(false);
				emptyLabel.setVisible(true);
				treePanel.layout();
			}
		}
	}
	
	public void refreshDepartments(List<McDepartmentInfoForm> deptList){
		// Disposing a department row also disposes the customer rows under it. removeAll then
		// clears the first row and any top-level customer rows.
		for (Map.Entry<Integer, TreeItem> entry : deptItems.entrySet()) {
			TreeItem value = entry.getValue();
			if(value!=null && !value.isDisposed()){
				value.dispose();
			}
		}
		deptTree.removeAll();
		deptItems.clear();
		customerItems.clear();
		
		// The first row carries a customer form with id -1, so it can be selected as a transfer
		// target like an agent.
		TreeItem topItem = new TreeItem(deptTree, SWT.NONE);
		topItem.setText("等待应答 ");
		BaseCustInfoForm mainCustForm = new BaseCustInfoForm();
		mainCustForm.setBaseCustomerId(-1);
		topItem.setData(KS.VALUE, mainCustForm);
		
		// A null list leaves the tree with only the first row and an empty deptItems.
		if(deptList==null){
			return;
		}
		for (McDepartmentInfoForm deptInfo : deptList) {
			TreeItem item = new TreeItem(deptTree, SWT.NONE);
			item.setImage(deptIcon);
			item.setText(KSUtil.getString(deptInfo.getDeptName()));
			// If two departments share an id, the later row replaces the earlier one in the map,
			// so customers attach under the later row.
			deptItems.put(deptInfo.getDeptId(), item);
		}
	}
	
	public void refreshCustomers(List<BaseCustInfoForm> customerList){
		// Old customer rows are disposed here too, so this method can re-list customers on its own
		// without rebuilding the departments.
		for (Map.Entry<Integer, TreeItem> entry : customerItems.entrySet()) {
			TreeItem value = entry.getValue();
			if(value!=null && !value.isDisposed()){
				value.dispose();
			}
		}
		customerItems.clear();
		
		if(customerList==null){
			return;
		}
		for (BaseCustInfoForm cc : customerList) {
			// The subtype decides placement: a PcCustomerInfo entry is nested under its
			// department, and any other entry becomes a top-level row.
			if(cc instanceof PcCustomerInfo){
				PcCustomerInfo cc2 = (PcCustomerInfo)cc;
				// These entries go under their department's row and are skipped when that
				// department is not in the tree.
				TreeItem item = deptItems.get(cc2.getDeptId());
				if(item!=null && !item.isDisposed()){
					Integer baseCustomerId = cc.getBaseCustomerId();
					Integer pcCustomerStatus = cc2.getPCCustomerStatus();
					if(NumberUtils.isEqualsInt(cc2.getUserType(), 1)){
						continue;
					}
					// Skips entries whose status is null, 3 or 4, and the one whose id equals the
					// visitor's getBaseCurCsId().
					if(pcCustomerStatus==null || pcCustomerStatus.equals(3) || pcCustomerStatus.equals(4) ||
							NumberUtils.isEqualsInt(visitorForm.getBaseCurCsId(), baseCustomerId)){
						continue;
					}
					// The row's KS.VALUE data is the form that getSelectedCustomer later hands to
					// the transfer call.
					TreeItem item2 = new TreeItem(item, SWT.NONE);
					item2.setText(frameUtil.formatCustomerName(cc, true));
					item2.setImage(onlineIcon);
					item2.setData(KS.VALUE, cc2);
					customerItems.put(baseCustomerId, item2);
				}
			}else{
				// Other customer types are added as top-level rows.
				Integer baseCustomerId = cc.getBaseCustomerId();
				Integer baseStatus = cc.getBaseStatus();
				if(NumberUtils.isEqualsInt(cc.getBaseUserType(), 1)){
					continue;
				}
				// This is the same filter as the nested branch, but it uses the base getters for
				// status and user type.
				if(baseStatus==null || baseStatus.equals(3) || baseStatus.equals(4) ||
						NumberUtils.isEqualsInt(visitorForm.getBaseCurCsId(), baseCustomerId)){
					continue;
				}
				TreeItem item2 = new TreeItem(deptTree, SWT.NONE);
				item2.setText(frameUtil.formatCustomerName(cc, true));
				item2.setImage(onlineIcon);
				item2.setData(KS.VALUE, cc);
				customerItems.put(baseCustomerId, item2);
			}
		}
	}

	@Override
	public boolean saveOrUpate() {
		BaseCustInfoForm selectedCustomer = getSelectedCustomer();
		if(selectedCustomer==null){
			// With nothing usable selected, only the error prompt appears and no transfer request
			// is sent.
			KSPromptDialog.showErrorWithTitle(getShell(), Messages.base_ksprompt, Messages.dl_colleague_selectnone, false);
		}else{
			// The note is passed as typed, and may be empty. The widget limit keeps it to at most
			// 30 characters.
			String note = noteText.getText();
			// Returns true even when the transfer fails. Success and failure are reported later
			// through the callback.
			setProgressVisible(true);
			if(controller instanceof KSMicroCtrl){
				KSMicroCtrl mcCtrl = (KSMicroCtrl)controller;
				this.setProgressVisible(true);
				mcCtrl.transDialog(selectedCustomer, visitorForm, note, false, new KsCommCommandImpl(this){
					@Override
					public void doSuccess(Object data) {
						KSPromptDialog.showPrompt(getCommandShell(), Messages.ok_dialog_tran, true);
						// raise the parent window to topmost, then release it again
						OS.SetWindowPos(parentShell.handle, -1, parentShell.getLocation().x, parentShell.getLocation().y, parentShell.getBounds().width, parentShell.getBounds().height, 0);
						OS.SetWindowPos(parentShell.handle, -2, parentShell.getLocation().x, parentShell.getLocation().y, parentShell.getBounds().width, parentShell.getBounds().height, 0);
					}
					@Override
					public void doException(final Throwable e) {
						// asyncExec adds the hint on the UI thread.
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								// The exception is turned into a code, then into a message, and
								// the message is shown as a hint inside treePanel.
								KSMicroTransfer.this.addHintTip(treePanel, Messages.getErrString(ErrorUtil.getExceptionCode(e)));
							}
						});
					}
				});
			}else if(controller instanceof KSSDKCtrl){
				KSSDKCtrl sdkCtrl = (KSSDKCtrl)controller;
				this.setProgressVisible(true);
				sdkCtrl.transferDialog(selectedCustomer, visitorForm, note, false, new KsCommCommandImpl(this){
					@Override
					public void doSuccess(Object data) {
						KSPromptDialog.showPrompt(getCommandShell(), Messages.ok_dialog_tran, true);
						// raise the parent window to topmost, then release it again
						OS.SetWindowPos(parentShell.handle, -1, parentShell.getLocation().x, parentShell.getLocation().y, parentShell.getBounds().width, parentShell.getBounds().height, 0);
						OS.SetWindowPos(parentShell.handle, -2, parentShell.getLocation().x, parentShell.getLocation().y, parentShell.getBounds().width, parentShell.getBounds().height, 0);
					}
					@Override
					public void doException(final Throwable e) {
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								KSMicroTransfer.this.addHintTip(treePanel, Messages.getErrString(ErrorUtil.getExceptionCode(e)));
							}
						});
					}
				});
			}
		}
		return true;
	}
	
	/**
	 * Department rows carry no data, so selecting one yields null and an error prompt. With
	 * several rows selected, the last one wins.
	 */
	private BaseCustInfoForm getSelectedCustomer(){
		BaseCustInfoForm result = null;
		TreeItem[] selectedItems = deptTree.getSelection();
		if(selectedItems!=null){
			for (TreeItem treeItem : selectedItems) {
				// Rows with data hold a BaseCustInfoForm, either the first row's form with id -1
				// or a customer form, so the cast matches what the refresh methods stored.
				result = (BaseCustInfoForm)treeItem.getData(KS.VALUE);
			}
		}
		return result;
	}
}
