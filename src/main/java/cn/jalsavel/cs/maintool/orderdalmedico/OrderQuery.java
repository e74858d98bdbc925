/*
 * Advanced-search dialog that edits the OcAppointRecordQueryForm it is given. createContent builds
 * a five-column grid and calls initData to copy the current criteria into the widgets. On OK,
 * saveOrUpate writes every widget back into the query form, asks OrderManageCtrl to reload the
 * order list from it, and closes. onCancel resets every widget to its empty state without touching
 * the query form.
 */
package cn.jalsavel.cs.maintool.orderdalmedico;

import cn.jalsavel.cs.controller.maintool.OrderManageCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.query.OcAppointRecordQueryForm;

import java.util.Date;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 高级搜索
 */
public class OrderQuery extends LeaveWordDialog {
	
	private OcAppointRecordQueryForm queryForm;
	private OrderManageCtrl manageCtrl;
	
	private Text idText;// 预约号
	private CDateTime timePicker;// 预约时间
	private Text nameText;// 病人姓名
	private Text ageText;// 病人年龄
	private Text divisionText; // 预约科室
	private Text expertText; // 预约专家
	private Text conditionText; // 病情描述
	private Combo sexCombo; // 性别
	private Combo doctorCombo; // 看诊
	private CDateTime seeTimePicker; // 就诊时间
	
	public OrderQuery(Shell parentShell, OrderManageCtrl manageCtrl, OcAppointRecordQueryForm queryForm) {
		super(parentShell);
		
		this.manageCtrl = manageCtrl;
		this.queryForm = queryForm;
		
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.base_advquery);
	}

	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.base_advquery);
		Composite bodyComposite = new Composite(parent,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint=540;
		bodyComposite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(5,false);
		layout.marginTop = 10;
		layout.marginLeft = layout.marginRight=30;
		layout.marginBottom = 20;
		layout.verticalSpacing=7;
		bodyComposite.setLayout(layout);
		// Each row starts with a blank cell followed by two label/field pairs, so the five columns
		// stay aligned.
		frameUtil.createBlankCell(bodyComposite);
		idText = createTextField(bodyComposite, Messages.ororder_id);// 预约号
		projectGuiUtil.createRightLabel(bodyComposite, Messages.ororder_time+"：");
		timePicker = projectGuiUtil.createData(bodyComposite, new Date());
		// Cleared right after creation, so the picker stays empty unless initData finds a time in
		// the query form.
		timePicker.setSelection(null);
		frameUtil.createBlankCell(bodyComposite);
		nameText = createTextField(bodyComposite, Messages.ororder_name);
		sexCombo = createOptionCombo(bodyComposite, Messages.ororder_sex, Messages.base_men, Messages.base_women);
		frameUtil.createBlankCell(bodyComposite);
		ageText = createTextField(bodyComposite, Messages.ororder_age);
		divisionText = createTextField(bodyComposite, Messages.ororder_division);
		frameUtil.createBlankCell(bodyComposite);
		expertText = createTextField(bodyComposite, Messages.ororder_expert);
		doctorCombo = createOptionCombo(bodyComposite, Messages.ororder_doctor, Messages.base_yes, Messages.base_no);
		frameUtil.createBlankCell(bodyComposite);
		projectGuiUtil.createRightLabel(bodyComposite, Messages.ororder_seetime+"：");
		seeTimePicker = projectGuiUtil.createData(bodyComposite, new Date());
		seeTimePicker.setSelection(null);
		conditionText = createTextField(bodyComposite, Messages.ororder_condition);
		createStatusButtonBar(parent, Messages.base_ok,Messages.base_clear,Messages.base_cancel);
		addKeyListenerRecursive(parent);
		initData();
	}
	
	/**
	 * Index 0 is the "all" entry with null data, and indices 1 and 2 hold text1 and text2 under
	 * the keys "1" and "2". saveOrUpate reads the data for the selected index, so choosing "all"
	 * yields null.
	 */
	private Combo createOptionCombo(Composite bodyComposite,String labelName,String text1,String text2){
		projectGuiUtil.createRightLabel(bodyComposite, labelName+"：");
		Combo combo = projectGuiUtil.createCombo(bodyComposite);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		String[] items = {text1,text2};
		int i=0;
		combo.add(Messages.base_all);
		combo.setData(i+"", null);
		i++;
		for(String item : items){
			combo.add(item);
			combo.setData(i+"", item);
			i++;
		}
		combo.select(0);
		return combo;
	}
	
	
	/**
	 * 创建文本输入框
	 */
	private Text createTextField(Composite composite,String labelName){
		projectGuiUtil.createRightLabel(composite, labelName+"：");
		Text text = projectGuiUtil.createText(composite, SWT.BORDER, Integer.valueOf(500),null);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setBackground(swtResources.getColor(R.color_white));
		return text;
	}

	@Override
	public void initData() {
		idText.setText(KSUtil.getString(queryForm.getAppId())); // 预约号
		timePicker.setSelection(KSUtil.stringToDate(queryForm.getApptime()));
		
		nameText.setText(KSUtil.getString(queryForm.getPatient())); // 病人姓名
		// Follows createOptionCombo's indices: men is 1, women is 2, and any other value,
		// including null, is 0 ("all").
		if(Messages.base_men.equals(queryForm.getSex())){
			sexCombo.select(1);
		}else if(Messages.base_women.equals(queryForm.getSex())){
			sexCombo.select(2);
		}else{
			sexCombo.select(0);
		}
		ageText.setText(KSUtil.getString(queryForm.getAge())); // 病人年龄
		divisionText.setText(KSUtil.getString(queryForm.getOffice())); // 预约科室
		expertText.setText(KSUtil.getString(queryForm.getDoctor())); // 预约专家
		Boolean ifSee = queryForm.getIfSee();
		// A null ifSee selects "all" (0), false selects "no" (2) and true selects "yes" (1).
		if(ifSee==null){
			doctorCombo.select(0);
		}else if(!ifSee){
			doctorCombo.select(2);
		}else if(ifSee){
			doctorCombo.select(1);
		}
		seeTimePicker.setSelection(KSUtil.stringToDate(queryForm.getSeetime()));// 就诊时间
		conditionText.setText(KSUtil.getString(queryForm.getRemark())); // 病情描述
		
	}
	
	/**
	 * 保存或更新
	 */
	@Override
	public boolean saveOrUpate() {
		
		queryForm.setAppId(KSUtil.getString(idText.getText().trim()));// 预约号
		queryForm.setApptime(SWTUtil.getdate(timePicker));//预约时间
		
		queryForm.setPatient(KSUtil.getString(nameText.getText().trim()));// 病人姓名			
		queryForm.setSex((String)SWTUtil.getComboValue(sexCombo));// 病人性别
		queryForm.setAge(ageText.getText().trim());// 病人年龄
		queryForm.setOffice(divisionText.getText().trim());// 预约科室
		queryForm.setDoctor(expertText.getText().trim());// 预约专家
		
		// The data is null for "all" or the exact Messages caption object stored by
		// createOptionCombo. The reference comparisons below match those same objects, mapping yes
		// to true, no to false and anything else to null.
		String ifSee = (String)doctorCombo.getData(doctorCombo.getSelectionIndex()+"");
		if(ifSee==Messages.base_yes){
			queryForm.setIfSee(true);															
		}else if(ifSee==Messages.base_no){
			queryForm.setIfSee(false);												
		}else{
			queryForm.setIfSee(null);
		}
		queryForm.setSeetime(SWTUtil.getdate(seeTimePicker));//就诊时间
		queryForm.setRemark(KSUtil.getString(conditionText.getText().trim()));// 病情描述
		// The controller reloads using the query form updated above, so the criteria must be
		// written before this call.
		manageCtrl.loadOrderList();
		close();
		return true;
	}
	
	@Override
	public void onCancel() {
		// Puts every widget back to its empty or "all" state; nothing is written to queryForm
		// until saveOrUpate runs.
		idText.setText("");// 预约号
		timePicker.setSelection(null);// 预约时间
		nameText.setText("");// 病人姓名
		ageText.setText("");// 病人年龄
		divisionText.setText(""); // 预约科室
		expertText.setText(""); // 预约专家
		conditionText.setText(""); // 病情描述
		sexCombo.select(0); // 性别
		doctorCombo.select(0); // 是否看诊
		seeTimePicker.setSelection(null);
	}
	
}
