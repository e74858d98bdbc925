/*
 * A dialog that adds or modifies one user's service area and non-service area, editing the
 * McServiceDistributeDetailForm it is given in place. createInnerContent builds a department
 * combo, a customer combo and two area text boxes, then calls initData. A form with no id is add
 * mode: department and customer lists are requested, and the customer combo is refilled for each
 * chosen department, skipping customers already assigned. A form with an id shows its department
 * and nickname as fixed, disabled entries. saveOrUpate validates the input, writes it into the
 * form and sends it; on success it closes the dialog and reloads the parent dialog.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McServiceDistributeDetailForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 添加服务区域
 */
public class AutoServeAreaEdit extends KSFrameDialog {
	/**
	 * Its initData is called after a successful save so it shows the new data.
	 */
	private AutoAreaDialog parentDialog;
	private AutoAssignCtrl controller;
	/**
	 * A null id means add mode; the form is filled in here and sent as a whole to
	 * saveServeAreaData.
	 */
	private McServiceDistributeDetailForm detailForm;
	/** 不可修改的客服ID，即已设置过的客服 */
	private List<Integer> unUpdateCustIds;
	
	/** 部门 */
	private Combo departmentName;
	/** 属地客服 */
	private Combo naccount;
	/** 服务区域 */
	private Text districtArea;
	/** 非服务区域 */
	private Text noDistrictArea;
	
	/**
	 * The full customer list from the load, kept so fillCustomers can refilter it on each
	 * department change; it stays null until data arrives.
	 */
	private List<BaseCustInfoForm> custList;
	

	public AutoServeAreaEdit(Shell parent,McServiceDistributeDetailForm pdetailForm,AutoAssignCtrl pcontroller,AutoAreaDialog pparentDialog,List<Integer> punUpdateCustIds) {
		super(parent);
		unUpdateCustIds = punUpdateCustIds;
		this.controller = pcontroller;
		this.detailForm = pdetailForm;
		this.parentDialog = pparentDialog;
	}

	@Override
	public void initShellLayout(Shell shell) {
		// The dialog has a fixed size of 500 by 400.
		shell.setSize(500, 400);
	}

	@Override
	public void createInnerContent(Composite innerComposite) {
		innerComposite.setBackground(swtResources.getColor(R.color_white));
		innerComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		Composite midRightComposite = new Composite(innerComposite,SWT.NONE);
		midRightComposite.setLayout(new FillLayout());
		midRightComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// A vertically scrolling container; its content composite holds the two combo rows.
		KSScrollComposite addComposite = new KSScrollComposite(midRightComposite,SWT.NONE,SWT.V_SCROLL);
		Composite middleComposite = addComposite.getContent();
		middleComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout midTitleLayout = new GridLayout(2, false);
		midTitleLayout.marginLeft = 30;
		midTitleLayout.marginRight = 30;
		midTitleLayout.marginTop = 10;
		middleComposite.setLayout(midTitleLayout);
		middleComposite.setBackground(swtResources.getColor(R.color_grayf8));
		middleComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		//部门
		projectGuiUtil.createRightLabel(middleComposite, Messages.auto_choosedepartment+"：");
		departmentName = projectGuiUtil.createCombo(middleComposite);
		GridData data = new GridData();
		data.widthHint = 200;
		departmentName.setLayoutData(data);
		//服务客服
		projectGuiUtil.createRightLabel(middleComposite, Messages.auto_selectservice+"：");
		naccount = projectGuiUtil.createCombo(middleComposite);
		naccount.setLayoutData(data);
		
		//输入区域大小
		Composite areaComposite = new Composite(innerComposite,SWT.NONE);
		GridData areaCompositeData = new GridData(GridData.FILL_BOTH);
		areaCompositeData.horizontalSpan = 2;
		areaComposite.setLayoutData(areaCompositeData);
		GridLayout areaLayout = new GridLayout(1,false);
		areaLayout.marginLeft = 25;
		areaLayout.marginTop = 10;
		areaLayout.marginRight = 15;
		areaComposite.setLayout(areaLayout);
		
		//服务区域
		districtArea = createAreaInput(areaComposite,Messages.auto_servearea,Messages.auto_serveareait);
		// Set after creation, so 200 characters is the limit that applies to this text.
		districtArea.setTextLimit(200);
		//加间距
		frameUtil.createHeightLabel(areaComposite, 10);
		//非服务区域
		noDistrictArea = createAreaInput(areaComposite,Messages.auto_noservearea,Messages.auto_noserveareait);
		noDistrictArea.setTextLimit(200);
		//按钮
		addDefaultButtonBar(innerComposite);
		addKeyListenerRecursive(innerComposite);
		//加载数据
		initData();
		//绑定部门选择事件
		bindDeptSelection();
	}
	
	/**
	 * Stacks a title label, a gray hint label and a wrapping, bordered text box 60 pixels high in
	 * the one-column area layout.
	 */
	private Text createAreaInput(Composite parent,String title,String title2){
		projectGuiUtil.createLabel(parent,SWT.NONE,title+"：");
		projectGuiUtil.createLabel(parent,SWT.NONE,title2).setForeground(swtResources.getColor(R.color_gray72));
		GridData noAreaGridData = new GridData(GridData.FILL_HORIZONTAL);
		noAreaGridData.heightHint = 60;
		Text inputText = projectGuiUtil.createText(parent, SWT.WRAP|SWT.BORDER,Integer.valueOf(500),null);
		inputText.setLayoutData(noAreaGridData);
		return inputText;
	}

	@Override
	public void initData() {
		// Add mode when the form has no id yet.
		if(detailForm.getId()==null){
			//加载客服数据
			controller.sendRequest("nv_cm_customerInfo_listDeptCustomer", (KsCommCommand) new KsCommCommandImpl(this) {
				@Override
				public void onResult(Object obj) {
					@SuppressWarnings("rawtypes")
					final Map resultMap = (Map)obj;
					@SuppressWarnings("unchecked")
					final List<McDepartmentInfoForm> depts = (List<McDepartmentInfoForm>)resultMap.get("deptList");
					@SuppressWarnings("unchecked")
					final List<BaseCustInfoForm> custs = (List<BaseCustInfoForm>)resultMap.get("custList");
					onDataLoaded(depts,custs);
				}
			});
			setCompactTitle(Messages.auto_addservearea);//对话框标题
		}else{
			setCompactTitle(Messages.auto_updateservearea);//对话框标题
			//部门
			departmentName.add(KSUtil.getString(detailForm.getDeptName()));
			departmentName.select(0);
			departmentName.setEnabled(false);
			//置灰下拉框
			naccount.add(KSUtil.getString(detailForm.getNickName()));
			naccount.select(0);
			naccount.setEnabled(false);
			//服务区域
			districtArea.setText(KSUtil.getString(detailForm.getDistrArea()));
			//非服务区域
			noDistrictArea.setText(KSUtil.getString(detailForm.getNoDistrArea()));
		}
	}
	
	public void onDataLoaded(List<McDepartmentInfoForm> depts,List<BaseCustInfoForm> custs){
		// If either list is missing nothing is filled and custList stays null, so later department
		// changes leave the customer combo empty.
		if(depts==null||custs==null){return;}
		custList = custs;
		int indx = 0;
		//部门
		for (McDepartmentInfoForm info : depts) {
			departmentName.add(KSUtil.getString(info.getDeptName()));
			// Each department id is stored under its item index as a string key ("0", "1", ...),
			// which getSelectedDeptId reads back.
			departmentName.setData(indx+"", info.getDeptId());
			indx++;
		}
		// The first department is preselected and its customers are listed at once.
		departmentName.select(0);
		//客服
		Integer deptId = getSelectedDeptId();
		fillCustomers(deptId);
	}
	
	public void bindDeptSelection(){
		departmentName.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Integer deptId = getSelectedDeptId();
				fillCustomers(deptId);
			}
		});
	}

	private void fillCustomers(Integer deptId) {
		// The combo is cleared first, so a previous department's customers never remain, even on
		// the early return.
		naccount.removeAll();
		if(deptId==null||custList==null){return;}
		// indx counts only the entries actually added, so keys match combo positions. For
		// customers A (dept 1), B (dept 2) and C (dept 1) with dept 1 chosen, A gets key "0" and C
		// gets "1".
		int indx = 0;
		//客服
		for (BaseCustInfoForm info : custList) {
			// Only PcCustomerInfo entries carry a department id, so other types are skipped.
			if(!(info instanceof PcCustomerInfo)){continue;}
			if(!NumberUtils.isEqualsInt(deptId, ((PcCustomerInfo)info).getDeptId())){continue;}
			Integer baseCustomerId = info.getBaseCustomerId();
			// Customers already assigned are left out; unUpdateCustIds must not be null here.
			if(unUpdateCustIds.contains(baseCustomerId)){continue;}
			String realName = frameUtil.getCustomerDisplayName(info);
			naccount.add(KSUtil.getString(realName));
			naccount.setData(indx+"", info.getBaseCustomerId());
			indx++;
		}
		// The first listed customer is preselected.
		naccount.select(0);
	}

	@Override
	public boolean saveOrUpate() {
		// In add mode the department and customer choices are copied into the form before
		// validation, so the form carries them even if validation fails.
		if(detailForm.getId()==null){
			detailForm.setDeptId(getSelectedDeptId());
			detailForm.setDeptName(KSUtil.getString(departmentName.getText().trim()));
			detailForm.setCustomerId(getSelectedCustomerId());
			detailForm.setNickName(KSUtil.getString(naccount.getText().trim()));
		}

		// The customer check applies only while the combo is enabled, that is in add mode.
		if(getSelectedCustomerId()==null&&naccount.isEnabled()){
			KSValidateDialog.showPrompt(getShell(), Messages.auto_noselectservice);
			return false;
		}
		String distrArea = KSUtil.getString(districtArea.getText().trim());
		String noDistrArea = KSUtil.getString(noDistrictArea.getText().trim());
		// Non-empty inputs are normalized with KSUtil.str2comma before the checks and before
		// saving.
		if(KSUtil.isNotEmpty(distrArea)){
			distrArea = KSUtil.str2comma(distrArea);
		}
		if(KSUtil.isNotEmpty(noDistrArea)){
			noDistrArea = KSUtil.str2comma(noDistrArea);
		}
		
		// At least one of the two areas must be given.
		if (KSUtil.isEmpty(distrArea)
				&&KSUtil.isEmpty(noDistrArea)) {
			KSValidateDialog.showPrompt(getShell(), Messages.auto_allnullearea);
			return false;
		}
		
		List<String> notAllowArea = new ArrayList<String>();
		// Any area found in both lists is collected; if X is entered as both a service and a
		// non-service area, X lands in notAllowArea.
		if(KSUtil.isNotEmpty(distrArea)&&KSUtil.isNotEmpty(noDistrArea)){
			List<String> distrAreaList = KSUtil.string2ListString(distrArea);
			List<String> noDistrAreaList = KSUtil.string2ListString(noDistrArea);
			for (String area : distrAreaList) {
				if(KSUtil.isNotEmpty(area)&&noDistrAreaList.contains(area)){
					notAllowArea.add(area);
				}
			}
		}
		
		if(notAllowArea.size()>0){
			// One prompt names every conflicting area at once.
			KSValidateDialog.showPrompt(getShell(), KSUtil.getPromptingString(Messages.auto_err_repeate, KSUtil.list2String(notAllowArea)));
			return false;
		}
		
		detailForm.setDistrArea(distrArea);
		detailForm.setNoDistrArea(noDistrArea);
		// The dialog closes only in the save callback; true is returned as soon as the request is
		// sent.
		setProgressVisible(true);
		controller.saveServeAreaData(new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object obj) {
				close();
				parentDialog.initData();
			}
		},detailForm);
		return true;
	}

	private Integer getSelectedCustomerId() {
		// Uses the same index-keyed lookup as the department combo; with nothing selected the key
		// is "-1".
		int index = naccount.getSelectionIndex();
		return KSUtil.getInteger(naccount.getData(index+""));
	}

	private Integer getSelectedDeptId() {
		int index = departmentName.getSelectionIndex();
		return KSUtil.getInteger(departmentName.getData(index+""));
	}
}
