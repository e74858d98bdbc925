/*
 * Dialog to add or edit a link between a free-phone entry and a customer service user, with a
 * department combo, a customer combo filtered by department, a URL and a remark.
 * createInnerContent builds the controls, binds the department listener, starts an asynchronous
 * load of departments and customers, then fills controls from csLinkForm. When data arrives, the
 * departments are filled and the form's department selected, then the matching customers.
 * saveOrUpate collects the named controls and picks an add or update scenario by whether the form
 * has an id. On success it closes and asks the parent ChatFreePhone to reload its links.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.controller.setup.ChatWindowCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateText;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McFreePhoneCsLinkForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 子账号配置->编辑界面
 */
public class ChatCustomerEdite extends KSFrameDialog {
	
	/**
	 * Parent view: its shell owns this dialog and loadServerLinks refreshes it after a save.
	 */
	private ChatFreePhone freePhone;
	
	private ChatWindowCtrl chatWindowCtrl;
	
	/**
	 * Record being edited; a null id marks a new link, which switches the save scenario.
	 */
	private McFreePhoneCsLinkForm csLinkForm;
	
	//定义部门下拉框
	private Combo deptCombo;
	
	//定义客服下拉框
	private Combo csCombo;
	
	//定义内容容器
	private Composite contentComposite;
	
	//保留部门和客服列表
	private List<BaseCustInfoForm> custList;
	/**
	 * Both lists come from the load callback and stay null until it runs.
	 */
	private List<McDepartmentInfoForm> deptList;
	
	/**
	 * 构造
	 * @param freePhone
	 * @param chatWindowCtrl
	 * @param csLinkForm
	 */
	protected ChatCustomerEdite(ChatFreePhone freePhone,ChatWindowCtrl chatWindowCtrl,McFreePhoneCsLinkForm csLinkForm) {
		super(freePhone.getParentShell());
		this.freePhone = freePhone;
		this.chatWindowCtrl = chatWindowCtrl;
		this.csLinkForm = csLinkForm;
	}


	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.service_addserphone);
		shell.setSize(420, 250);
	}

	
	@Override
	public void createInnerContent(final Composite parent) {
		//设置title
		this.setCompactTitle(Messages.service_addserphone);
		
		this.contentComposite = new Composite(parent,SWT.NONE);
		this.contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		final GridLayout glOutputLayout = new GridLayout(2,false);
		glOutputLayout.marginLeft = 15;
		glOutputLayout.marginTop = 10;
		glOutputLayout.marginRight = 20;
		glOutputLayout.verticalSpacing = 10;
		contentComposite.setLayout(glOutputLayout);
		contentComposite.setBackground(swtResources.getColor(R.color_white));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		/********** 选择部门 **********************/
		projectGuiUtil.createRightLabel(contentComposite, Messages.auto_choosedepartment + "：");
		GridData gdDept = new GridData(GridData.FILL_HORIZONTAL);
		deptCombo = projectGuiUtil.createCombo(contentComposite);
		deptCombo.setLayoutData(gdDept);
		// The KS.NAME value is the key collectFormData and setControlValues use for this control.
		deptCombo.setData(KS.NAME,"deptId");
		
		/********** 选择客服 **********************/
		projectGuiUtil.createRightLabel(contentComposite, Messages.auto_selectservice + "：");
		csCombo = projectGuiUtil.createCombo(contentComposite);
		csCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData csGriData = ((GridData)csCombo.getLayoutData());
		csCombo.setData(KS.NAME,"customerId");
		// Save requires a customer; the trimmed combo text must be non-empty.
		csCombo.setData("validate", new KSValidateText() {
			@Override
			public boolean validate(Control control) {
				return StringUtils.isNotEmpty(((Combo)control).getText().trim());
			}
			@Override
			public String getErrorMessage() {
				return KSValidateDialog.notEmptyMessage(Messages.auto_selectservice);
			}
		});
		
		projectGuiUtil.createRightLabel(contentComposite, Messages.chat_phoneurl + "：");
		GridData urlGridData = new GridData(GridData.FILL_HORIZONTAL);
		Text urlText = projectGuiUtil.createText(contentComposite, SWT.BORDER,100,null);
		urlText.setLayoutData(urlGridData);
		urlText.setData(KS.NAME,"url");
		// Only requires a non-blank URL; the format is not checked.
		urlText.setData("validate", new KSValidateText() {
			@Override
			public boolean validate(Control control) {
				return StringUtils.isNotBlank(((Text)control).getText().trim());
			}
			@Override
			public String getErrorMessage() {
				return KSValidateDialog.notEmptyMessage(Messages.chat_phoneurl);
			}
		});
		projectGuiUtil.createRightLabel(contentComposite, Messages.card_remark + "：");
		GridData remarkData = new GridData(GridData.FILL_HORIZONTAL);
		remarkData.heightHint = 50;
		Text remarkText = projectGuiUtil.createText(contentComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER,100,null);
		remarkText.setData(KS.NAME,"remark");
		remarkText.setLayoutData(remarkData);
		//创建默认按钮栏
		this.createDefaultButtonBar(parent);
		// Bound before loading, so a later department change refills the customer combo.
		bindDeptChange();
		this.initData();
		
		///////////////////// 显示界面数据 /////////////////////////
		this.showFormData();
	}
	
	
	/**
	 * 加载数据(加载部门 与 客服列表)
	 */
	@Override
	public void initData() {
		// Loads departments and customers of the form's site in one request, returned as a map
		// with deptList and custList.
		chatWindowCtrl.loadGroupData("nv_cm_customerInfo_listDeptCustomer",csLinkForm.getSiteId(),new KsCommCommandImpl(getFrameShell()) {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onSuccess(Object result) {
				Map<String,Object> resultMap = (Map<String,Object>)result;
				//部门列表
				deptList = (List<McDepartmentInfoForm>)resultMap.get("deptList");
				//客服列表
				custList = (List<BaseCustInfoForm>)resultMap.get("custList");
				//填充部门
				fillDepartments();
			}
		});
	}
	
	/**
	 * 填充部门下拉框
	 */
	private void fillDepartments() {
		// Item position i doubles as the data key, so key "1" holds the second department's id;
		// the last department matching the form's deptId is selected, else index 0, e.g. ids 3, 7,
		// 9 with deptId 7 select index 1.
		int i = 0;
		int defaultIndex = 0;
		if (deptList != null) {
			for (McDepartmentInfoForm deptForm : deptList) {
				Integer deptId = deptForm.getDeptId();
				if(NumberUtils.isEqualsInt(deptId, csLinkForm.getDeptId())){
					defaultIndex = i;
				}
				deptCombo.add(KSUtil.getString(deptForm.getDeptName()));
				deptCombo.setData(i + "", deptId);
				i++;
			}
		}
		//设置选中
		deptCombo.select(defaultIndex);
		// Runs after the select so the customer filter uses the chosen department.
		fillCustomers();
	}
	
	/**
	 * 填充客服下拉框
	 */
	private void fillCustomers() {
		// Only PcCustomerInfo entries in the selected department are added, and i counts added
		// items only, so data keys match combo positions, e.g. departments 7, 3, 7 with 7 selected
		// give keys "0" and "1" for the first and third.
		int i = 0;
		int defaultIndex = 0;
		if (custList != null) {
			//先清空客服列表
			csCombo.removeAll();
			//获取当前选中的部门
			Integer selId = this.getSelectedDeptId();
			for (BaseCustInfoForm custForm : custList) {
				//确保为客服
				if(custForm instanceof PcCustomerInfo){
					Integer deptId = ((PcCustomerInfo)custForm).getDeptId();
					// Debug output for each candidate.
					PrintInfoUtil.print("   selId: "+selId+"  deptId: "+deptId);
					//判断是否属于有当前部门的客服
					if(NumberUtils.isEqualsInt(deptId, selId)){
						if(NumberUtils.isEqualsInt(csLinkForm.getCustomerId(), custForm.getBaseCustomerId())){
							defaultIndex = i;
						}
						String disPlay = frameUtil.getCustomerDisplayName(custForm);
						csCombo.add(disPlay);
						csCombo.setData(i + "", custForm.getBaseCustomerId());
						i++;
					}
				}
			}
		}
		//设置选中
		csCombo.select(defaultIndex);
	}
	
	
	public void bindDeptChange(){
		deptCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				fillCustomers();
			}
		});
	}
	
	
	private void showFormData(){
		// Keys of this map are form property names matched to the KS.NAME values set on the
		// controls.
		Map<String,Object> obj = KSUtil.setBean2Map(csLinkForm);
		frameUtil.setControlValues(contentComposite, obj);
	}
	
	
	/*
	 * 修改保存
	 */
	@Override
	public boolean saveOrUpate() {
		// 从界面收集数据
		Map<String, Object> resultMap = new HashMap<>();
		frameUtil.collectFormData(contentComposite, resultMap);
		// siteId is taken from the form because no control carries it.
		resultMap.put("siteId", csLinkForm.getSiteId());
		String scenarioName = "nv_cw_commCfg_addFcCsLink";
		// A non-null id turns the request into an update, and the id is sent with it.
		if(csLinkForm.getId() != null){
			scenarioName = "nv_cw_commCfg_updateFcCsLink";
			resultMap.put("id", csLinkForm.getId());
		}
		this.setProgressVisible(true);
		// On success the dialog closes and the parent list reloads; the method returns true once
		// the request is sent.
		chatWindowCtrl.saveGroupData(scenarioName, resultMap,new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object result) {
				ChatCustomerEdite.this.close();
				freePhone.loadServerLinks();
			}
		});
		return true;
	}
	

	/**
	 * 获取选中的部门
	 */
	private Integer getSelectedDeptId() {
		// Reads the id stored under the selection index; with no selection the index is -1, whose
		// key fillDepartments never sets, and any exception is printed and yields null.
		Integer selId = null;
		try{
			int index = deptCombo.getSelectionIndex();
			selId = NumberUtils.object2Integer(deptCombo.getData(index + ""));
		}catch(Exception e){
			PrintInfoUtil.print("", e);
		}
		return selId;
	}
	


	
	
}
