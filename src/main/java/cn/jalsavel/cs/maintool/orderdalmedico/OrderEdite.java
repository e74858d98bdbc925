/*
 * Appointment create/edit dialog. The constructor stamps a new record with the current time.
 * createContent builds a five-column grid of fields, wires the seen/not-seen radios, then calls
 * initData, which copies the OcAppointRecordForm into the widgets and starts a background Job that
 * loads appointment templates into the combo on the UI thread. On OK, saveOrUpate validates the
 * input and requires a selected template. It then writes the widget values back into the same form
 * object and passes it to the abstract saveRecord, which subclasses implement. The contact field
 * is shown through SaveCardBaseCtrl.getMaskedContact and is written back only when that call
 * reports it readable.
 */
package cn.jalsavel.cs.maintool.orderdalmedico;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcAppointCardTempForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 预约（新建、修改）
 */
public abstract class OrderEdite extends LeaveWordDialog {
	
	/**
	 * Provides getMaskedContact, which decides both the contact text shown and whether the field
	 * may be edited.
	 */
	private SaveCardBaseCtrl cardCtrl;
	/**
	 * Record edited in place: initData reads from it and saveOrUpate writes into it, so whoever
	 * passed it in sees the changes on the same object.
	 */
	private OcAppointRecordForm recordForm;
	
	private Text idText;// 预约号
	private CDateTime timePicker;// 预约时间
	private Text nameText;// 病人姓名
	private Text ageText;// 病人年龄
	private Text divisionText; // 预约科室
	private Text doctorText; // 预约专家
	private Text remarkText; // 病情描述	
	private Button menButton; // 性别：男
	private Button womenButton; // 性别：女
	/**
	 * Seen/not-seen radio pair; bindListeners makes these toggle seeTimePicker's enabled state.
	 */
	private Button seeYesButton;
	private Button seeNoButton;
	private CDateTime seeTimePicker; // 就诊时间
	private Text connectWayText;//联系方式
	/**
	 * Filled by initData's background Job; item i keeps its OcAppointCardTempForm under the data
	 * key "i".
	 */
	private Combo templateCombo; // 预约模板

	public OrderEdite(Shell parentShell,SaveCardBaseCtrl cardCtrl,OcAppointRecordForm recordForm) {
		super(parentShell);
		this.cardCtrl = cardCtrl;
		this.recordForm = recordForm;
		// Only a new record (no id) that has no time yet gets "now", so the time picker starts at
		// the current moment; existing records keep their stored time.
		if(recordForm!=null && recordForm.getId()==null && recordForm.getApptime()==null){
			recordForm.setApptime(KSUtil.dateToTimestampString(new Date()));
		}
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(540, 390);
		shell.setText(Messages.ororder_add);
	}

	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.ororder_add);
		Composite bodyComposite = new Composite(parent,SWT.NONE);
		bodyComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Each row has five cells: label, field, label, field, blank spacer, or a pair plus
		// spacers. The createBlankCell calls keep that rhythm, so adding or removing a field means
		// moving spacers too. The last row is the condition label plus a text area spanning the
		// other four cells.
		GridLayout layout = new GridLayout(5, false);
		layout.marginTop = 10;
		layout.marginLeft =25;
		layout.marginRight = 25;
		layout.marginBottom = 15;
		bodyComposite.setLayout(layout);
		projectGuiUtil.createLabel(bodyComposite, SWT.NONE, "选择模板");
		templateCombo = projectGuiUtil.createCombo(bodyComposite, SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		templateCombo.setLayoutData(gd);
		idText = createTextField(bodyComposite, Messages.ororder_id, 50); // 预约号
		frameUtil.createBlankCell(bodyComposite);
		projectGuiUtil.createRightLabel(bodyComposite, Messages.ororder_time+"：");
		timePicker = projectGuiUtil.createTime(bodyComposite, new Date());
		nameText = createTextField(bodyComposite, Messages.ororder_name, 50);
		frameUtil.createBlankCell(bodyComposite);		
		Button[] radionButton = createRadioButtons(bodyComposite, Messages.ororder_sex, Messages.base_men, Messages.base_women);
		menButton = radionButton[0];
		womenButton = radionButton[1];
		ageText = createTextField(bodyComposite, Messages.ororder_age, 20);
		frameUtil.createBlankCell(bodyComposite);
		divisionText = createTextField(bodyComposite, Messages.ororder_division, 100);
		doctorText = createTextField(bodyComposite, Messages.ororder_expert, 100);
		frameUtil.createBlankCell(bodyComposite);
		Button[] seeRadionButton = createRadioButtons(bodyComposite, Messages.ororder_doctor, Messages.base_yes, Messages.base_no);
		seeYesButton = seeRadionButton[0];
		seeNoButton = seeRadionButton[1];
		projectGuiUtil.createRightLabel(bodyComposite, Messages.ororder_seetime+"：");
		seeTimePicker = projectGuiUtil.createTime(bodyComposite, "");
		frameUtil.createBlankCell(bodyComposite);
		connectWayText = createTextField(bodyComposite, Messages.statustype_contact_way, 30);
		frameUtil.createBlankCell(bodyComposite);
		frameUtil.createBlankCell(bodyComposite);
		frameUtil.createBlankCell(bodyComposite);
		Label label = projectGuiUtil.createRightLabel(bodyComposite, Messages.ororder_condition+"：");
		((GridData) label.getLayoutData()).verticalAlignment = SWT.TOP;
		GridData gridData =new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 4;
		remarkText = projectGuiUtil.createText(bodyComposite, SWT.MULTI|SWT.V_SCROLL|SWT.WRAP|SWT.BORDER, 1000, null);
		remarkText.setLayoutData(gridData);
		remarkText.setBackground(swtResources.getColor(R.color_white));
		// initData runs last because it writes into every widget created above and relies on the
		// button bar and listeners already being in place.
		addKeyListenerRecursive(parent);
		createDefaultButtonBar(parent);
		bindListeners();
		initData();
	}
	
	
	/**
	 * Takes two grid cells: a right-aligned label and a RowLayout composite holding both radios.
	 * Because the radios share one parent, SWT treats them as one exclusive group.
	 */
	private Button[] createRadioButtons(Composite bodyComposite,String labelName,String text1,String text2){
		Button[] radionButton = new Button[2];
		projectGuiUtil.createRightLabel(bodyComposite, labelName+"：");
		Composite composite = new Composite(bodyComposite, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setLayout(new RowLayout());
		radionButton[0] = projectGuiUtil.createButton(composite, SWT.RADIO, text1, null);
		radionButton[1] = projectGuiUtil.createButton(composite, SWT.RADIO, text2, null);
		return radionButton;
	}
	
	/**
	 * 创建文本输入框
	 */
	private Text createTextField(Composite composite,String labelName,int len){
		projectGuiUtil.createRightLabel(composite, labelName+"：");
		Text text = projectGuiUtil.createText(composite, SWT.BORDER, len,null);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setBackground(swtResources.getColor(R.color_white));
		return text;
	}

	@Override
	public void initData() {
		// A record that already has an id switches the title from the "add" caption set in
		// createContent to the "modify" caption.
		if(recordForm.getId()!=null){
			setCompactTitle(Messages.ororder_modify);
		}
		idText.setText(KSUtil.getString(recordForm.getAppId()));
		String apptime = recordForm.getApptime();
		timePicker.setSelection(KSUtil.stringDateAndTimeToDate(apptime));
		nameText.setText(KSUtil.getString(recordForm.getPatient()));
		// Any sex value other than the women caption, including null, leaves the men radio
		// selected.
		if(Messages.base_women.equals(recordForm.getSex())){
			menButton.setSelection(false);
			womenButton.setSelection(true);
		}else{
			menButton.setSelection(true);
		}
		ageText.setText(KSUtil.getString(recordForm.getAge()));
		divisionText.setText(KSUtil.getString(recordForm.getOffice()));
		doctorText.setText(KSUtil.getString(recordForm.getDoctor()));
		// The seen state also decides whether the visit-time picker starts enabled, matching what
		// bindListeners does on later clicks.
		if (KSUtil.isTrue(recordForm.getIfSee())) {
			seeYesButton.setSelection(true);
			seeNoButton.setSelection(false);
			seeTimePicker.setEnabled(true);
		}else if (!KSUtil.isTrue(recordForm.getIfSee())) {
			seeNoButton.setSelection(true);
			seeTimePicker.setEnabled(false);
		}
		String seetime = recordForm.getSeetime();
		seeTimePicker.setSelection(KSUtil.stringDateAndTimeToDate(seetime));
		remarkText.setText(KSUtil.getString(recordForm.getRemark()));
		
		PrintInfoUtil.print("=========way: "+recordForm.getConnectWay());
		// The result is a two-element array: index 0 is the text to display and index 1 is a
		// readability flag. An unreadable contact is disabled and grayed so its masked text can't
		// be edited.
		String[] connWay = cardCtrl.getMaskedContact(recordForm, "connectWay", true);
		connectWayText.setText(KSUtil.getString(connWay[0]));
		Boolean canRead = NumberUtils.object2Boolean(connWay[1]);
		connectWayText.setEnabled(canRead);
		if(!canRead){
			connectWayText.setBackground(swtResources.getColor(R.color_grayd3));
		}else{
			connectWayText.setBackground(null);
		}
		
		
		// Templates are requested off the UI thread. Every widget change is posted back through
		// Display.asyncExec, because SWT widgets may only be touched on the display thread.
		new Job("initData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
				
					Map bean = new HashMap();
					bean.put("recId", recordForm.getRecId());
					bean.put("siteId", recordForm.getSiteId());
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("oc_appoint2018_loadRec", bean);
					// Any reply code other than 8 becomes a ServerException. The outer catch only
					// logs it, so the template combo stays empty.
					if(ksMessage.getCode()!=8){
						throw new ServerException(ksMessage.getCode());
					}
					final List<OcAppointCardTempForm> tempForms = (List<OcAppointCardTempForm>)ksMessage.getBean();
					// With no templates, the user is asked whether to open the template
					// configuration page in the browser, and the combo is left empty.
					if(tempForms == null || tempForms.size()<1){
						
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run() {
								KSConfirmDialog confirmDialog = new KSConfirmDialog(OrderEdite.this.getFrameShell(), Messages.dialog_noerbblock);
								confirmDialog.open();
								if(confirmDialog.isConfirmed()){
									MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.template.name());
								}
							}
						});
						
						return Status.OK_STATUS;
					}
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							try{
								//设置模板
								int selIndex = 0;
								int i=0;
								Long rtId = recordForm.getTempId();
								for(OcAppointCardTempForm tempForm : tempForms){
									templateCombo.add(tempForm.getTempName());
									templateCombo.setData(i+"", tempForm);
									if(NumberUtils.isEqualsLong(tempForm.getId(), rtId)){
										selIndex = i;
									}
									i++;
								}
								
								templateCombo.select(selIndex);
								// A record that already carries a template id has the combo
								// locked, so the template can only be chosen for records without
								// one.
								if(rtId!=null){
									templateCombo.setEnabled(false);
								}
								
							}catch(Throwable e){
								PrintInfoUtil.print("设置预约模板界面数据", e);
							}
						}
					});
				}catch(Exception e){
					PrintInfoUtil.print("", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	
	/**
	 * 保存或更新
	 */
	@Override
	public boolean saveOrUpate() {
		final String patient = KSUtil.getString(nameText.getText().trim()); // 病人姓名
		okButton.setFocus();
		
		String appId = idText.getText().trim(); // 预约号
		final String apptime = KSUtil.getString(KSUtil.dateToTimestampString(timePicker.getSelection())); //预约时间
		final StringBuffer validateMsg = new StringBuffer();
		if(KSUtil.isEmpty(patient)){
			validateMsg.append(KSValidateDialog.notEmptyMessage(Messages.ororder_name));
		}
		if(KSUtil.isEmpty(apptime)){
			validateMsg.append(KSValidateDialog.notEmptyMessage(Messages.ororder_time));
		}
		// No selected template: offer to open the template configuration page, then close the
		// dialog without saving.
		final OcAppointCardTempForm tempForm = (OcAppointCardTempForm)SWTUtil.getComboValue(templateCombo);
		if(tempForm==null){
			KSConfirmDialog confirmDialog = new KSConfirmDialog(this.getFrameShell(), "您还没有预约模版，请先设置后再添加预约，是否立即设置？");
			confirmDialog.open();
			if(confirmDialog.isConfirmed()){
				MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.template.name());
			}
			close();
			return false;
		}
		String numberRule = tempForm.getNumberRule();
		
		// Only a template with the CUSTOM number rule requires the user to type an appointment
		// number; other rules accept a blank one.
		if(OcAppointCardTempForm.NumberRule.CUSTOM.name().equals(numberRule)){ //自定义
			if(KSUtil.isEmpty(appId)){
				validateMsg.append(KSValidateDialog.notEmptyMessage(Messages.ororder_id));
			}
		}
			
		// Messages are gathered in validateMsg so all problems appear in one prompt. recordForm is
		// not touched unless every check passed.
		if (validateMsg.length()!=0) {
			KSValidateDialog.showPrompt(getShell(), validateMsg.toString());
		}else {
			recordForm.setAppId(idText.getText().trim());
			recordForm.setAppId(idText.getText().trim());
			recordForm.setApptime(apptime);
			recordForm.setPatient(patient);
			// If neither radio were selected, the record's sex would keep its previous value.
			if(menButton.getSelection()){
				recordForm.setSex(KSUtil.getString(menButton.getText().trim()));
			}else if (womenButton.getSelection()) {
				recordForm.setSex(KSUtil.getString(womenButton.getText().trim()));
			}
			recordForm.setAge(KSUtil.getString(ageText.getText().trim()));
			recordForm.setOffice(divisionText.getText().trim());
			recordForm.setDoctor(doctorText.getText().trim());
			recordForm.setIfSee(seeYesButton.getSelection());
			// The visit time is copied even when the picker is disabled because "not seen" is
			// chosen.
			recordForm.setSeetime(KSUtil.dateToTimestampString(seeTimePicker.getSelection()));
			recordForm.setRemark(remarkText.getText().trim());
			PrintInfoUtil.print("--------getWay: "+connectWayText.getText().trim());
			// The readability check is repeated. When the contact is unreadable the field holds
			// masked text, so it is not copied back and the stored contact is kept.
			if(NumberUtils.object2boolean(cardCtrl.getMaskedContact(recordForm, "connectWay", true)[1])){
				recordForm.setConnectWay(connectWayText.getText().trim());
			}
			
			// The template id is assigned only to new records, in line with initData locking the
			// combo when a tempId already exists.
			if(recordForm.getId()==null){
				recordForm.setTempId(tempForm.getId());
			}
			
			saveRecord(recordForm);
		}
		return true;
	}
	
	/**
	 * Called only from saveOrUpate once validation passes, with the already updated shared form.
	 */
	public abstract void saveRecord(OcAppointRecordForm recordForm);
	
	/**
	 * Only later clicks are handled here; initData sets the picker's starting enabled state from
	 * the record.
	 */
	public void bindListeners(){
		seeYesButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				seeTimePicker.setEnabled(true);	
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		seeNoButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				seeTimePicker.setEnabled(false);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
}
